package game2;

import game2.main.Display;
import game2.main.GameMidlet;

public final class Spawner extends BattleActor {

	private ObjectList shards = new ObjectList();
	private ObjectList settled = new ObjectList();
	private int windForce = 0;
	private int windVariation;
	private int windInterval = 0;
	private int windTimer;
	private static byte[][] particleFrames;
	private short color = -1;

	static {
		Static.regClass(47);
		cinitclone();
	}

	public Spawner() {
		boolean flag = GameMidlet.paused;
	}

	public final void renderLayer(Canvas2 g, byte profile) {
		try {
			// once a particle of the requested layer is found, every following one is drawn as well
			boolean blocked = false;
			if(profile == -1) {
				blocked = true;
			}
			for(int index = 0; index < shards.size(); index++) {
				Particle si = (Particle) shards.get(index);
				if (si.kind == profile)
					blocked = true;
				if(blocked) {
					// imageIndex is shared and holds whatever advance() last computed, so every
					// particle drawn here uses the same frame.
					si.sprite.draw(imageIndex, si.x, si.y, 0, 3, g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void advance() {
		try {
			windTimer++;
			// a new gust of wind is applied to all falling particles at random intervals
			boolean gust = false;
			if(windTimer > windInterval) {
				windTimer = 0;
				// The next gust comes 50 to 150 ticks later; windTimer counts up to it and is
				// reset here.
				windInterval = MathUtils.randomRange(50, 150);
				windVariation = 1;
				// Force is always negative, from -2 to -5, so gusts push the same way every time.
				windForce = -MathUtils.randomRange(2, 5);
				gust = true;
			}
			for(int i = 0; i < shards.size(); i++) {
				Particle fragment = (Particle) shards.get(i);
				// A particle that passed the camera's left edge or fell below the screen is reused
				// rather than replaced, so the list never grows or shrinks.
				if(fragment.x < GameScreen2.camera.x || fragment.y > GameScreen2.camera.y + Display.screenHeight) {
					fragment = respawn(fragment);
				}
				if(fragment.x > GameScreen2.camera.x + Display.screenWidth) {
					// A particle past the right edge is pulled back one screen width.
					fragment.x -= Display.screenWidth;
				}
			}

			for(int i = 0; i < shards.size(); i++) {
				Particle fragment = (Particle) shards.get(i);
				if(gust) {
					fragment.vx = windForce;
					fragment.vy = windVariation;
				}
				fragment.update();
				// Roughly a 1 in 80 chance per tick to switch to the second animation row; at tick
				// 7 of that row there is a 1 in 3 chance to switch back.
				if(fragment.currentStep == 0 && MathUtils.nextInt(80) == 0) {
					fragment.currentStep = 1;
					// totalSteps must follow the row change, otherwise the modulo below could
					// index past the shorter row, which has 16 entries against 20.
					fragment.totalSteps = particleFrames[fragment.currentStep].length;
				} else
				if (fragment.currentStep == 1 && fragment.age == 7 && MathUtils.nextInt(3) == 0) {
					fragment.currentStep = 0;
					fragment.totalSteps = particleFrames[fragment.currentStep].length;
				}
				// Example: timer 23, offset 5, row 0 of length 20 gives index 8, value 0.
				imageIndex = particleFrames[fragment.currentStep][(fragment.age + fragment.frameOffset) % fragment.totalSteps];
				if(imageIndex > fragment.sprite.frameCount - 1)
					imageIndex = fragment.sprite.frameCount - 1;
				int frame = imageIndex;
				// a particle touching the ground leaves a settled copy behind and starts over
				if(fragment.kind == 0 && (GameCanvas.tileMap.isPassableAt(fragment.x, fragment.y) || GameCanvas.tileMap.isType3Tile(fragment.x, fragment.y))) {
					Particle landed = new Particle();
					landed.sprite = fragment.sprite;
					landed.trigger = fragment.trigger;
					landed.x = fragment.x;
					landed.y = fragment.y;
					landed.fading = false;
					if(GameCanvas.tileMap.isType3Tile(fragment.x, fragment.y))
					{
						landed.x = fragment.x;
						landed.y = fragment.y;
						landed.currentStep = 6;
						// A particle landing on a hazard gets step 6 and fades, counting down by
						// windVariation each tick.
						landed.fading = true;
					}
					landed.frameOffset = frame;
					landed.vx = fragment.vx;
					landed.vy = fragment.vy;
					// A settled copy lives 60 to 100 ticks.
					landed.life = MathUtils.randomRange(60, 100);
					settled.add(landed);
					respawn(fragment);
				}
			}

			for(int i = 0; i < settled.size(); i++) {
				Particle si = (Particle) settled.get(i);
				si.age++;
				if(si.fading) {
					if(si.currentStep > 0) {
						si.drift();
						si.currentStep -= si.vy;
					} else
					if(GameCanvas.frameCounter % 15 == 0)
						si.interpolate = 1;
					else
						si.interpolate = 0;
				}
				if(si.age >= si.life) {
					// Removal takes two passes: the first tick at maxTime only marks expired, the
					// next removes it; i-- keeps the following element from being skipped.
					if(si.expired) {
						settled.remove(si);
						i--;
					} else {
						si.expired = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Particle respawn(Particle si) {
		if(MathUtils.nextInt(3) != 0) {
			// No spread is added here, so two of three respawns enter exactly at the right
			// edge at a random height, the rest exactly at the top edge.
			si.x = GameScreen2.camera.x + Display.screenWidth;
			si.y = GameScreen2.camera.y + MathUtils.nextInt(Display.screenHeight);
		} else {
			si.x = GameScreen2.camera.x + MathUtils.nextInt(Display.screenWidth);
			si.y = GameScreen2.camera.y;
		}
		randomize(si);
		return si;
	}

	private Particle randomize(Particle f) {
		try {
			f.kind = MathUtils.nextInt(2);
			// About 1 in 15 respawns start on the second animation row.
			f.currentStep = MathUtils.nextInt(15) != 1 ? 0 : 1;
			f.totalSteps = particleFrames[f.currentStep].length;
			// Random offset so particles on the same row do not animate in step.
			f.frameOffset = MathUtils.nextInt(f.totalSteps);
		} catch (Exception ex) {
		}
		return f;
	}

	public static void cinitclone() {
  		particleFrames = new byte[][] {

		{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1},
		{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7}
		
		};
	}

	public static void clears () {
		// After this, advance() and randomize() need cinitclone() to run again before use.
		particleFrames = null;
		}
}
