package unnamed;

import main.GameCanvasBase;
import main.GameMidlet;

public final class Spawner extends Effect {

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
		boolean flag = GameMidlet.flag;
	}

	public final void draw(Graphics g, byte profile) {
		try {
			// once a particle of the requested layer is found, every following one is drawn as well
			boolean blocked = false;
			if(profile == -1) {
				blocked = true;
			}
			for(int index = 0; index < shards.size(); index++) {
				FragmentBubble si = (FragmentBubble) shards.get(index);
				if (si.tolerance == profile)
					blocked = true;
				if(blocked) {
					// currentFrame is shared and holds whatever update() last computed, so every
					// particle drawn here uses the same frame.
					si.rect.draw(currentFrame, si.x, si.y, 0, 3, g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void update() {
		try {
			windTimer++;
			// a new gust of wind is applied to all falling particles at random intervals
			boolean gust = false;
			if(windTimer > windInterval) {
				windTimer = 0;
				// The next gust comes 50 to 150 ticks later; windTimer counts up to it and is
				// reset here.
				windInterval = MathUtil.randomBetween(50, 150);
				windVariation = 1;
				// Force is always negative, from -2 to -5, so gusts push the same way every time.
				windForce = -MathUtil.randomBetween(2, 5);
				gust = true;
			}
			for(int i = 0; i < shards.size(); i++) {
				FragmentBubble fragment = (FragmentBubble) shards.get(i);
				// A particle that passed the camera's left edge or fell below the screen is reused
				// rather than replaced, so the list never grows or shrinks.
				if(fragment.x < Camera.position.x || fragment.y > Camera.position.y + GameCanvasBase.screenHeight) {
					fragment = respawn(fragment);
				}
				if(fragment.x > Camera.position.x + GameCanvasBase.screenWidth) {
					// A particle past the right edge is pulled back one screen width.
					fragment.x -= GameCanvasBase.screenWidth;
				}
			}

			for(int i = 0; i < shards.size(); i++) {
				FragmentBubble fragment = (FragmentBubble) shards.get(i);
				if(gust) {
					fragment.windForce = windForce;
					fragment.windVariation = windVariation;
				}
				fragment.update();
				// Roughly a 1 in 80 chance per tick to switch to the second animation row; at tick
				// 7 of that row there is a 1 in 3 chance to switch back.
				if(fragment.currentStep == 0 && MathUtil.random(80) == 0) {
					fragment.currentStep = 1;
					// totalSteps must follow the row change, otherwise the modulo below could
					// index past the shorter row, which has 16 entries against 20.
					fragment.totalSteps = particleFrames[fragment.currentStep].length;
				} else
				if (fragment.currentStep == 1 && fragment.timer == 7 && MathUtil.random(3) == 0) {
					fragment.currentStep = 0;
					fragment.totalSteps = particleFrames[fragment.currentStep].length;
				}
				// Example: timer 23, offset 5, row 0 of length 20 gives index 8, value 0.
				currentFrame = particleFrames[fragment.currentStep][(fragment.timer + fragment.frameOffset) % fragment.totalSteps];
				if(currentFrame > fragment.rect.frameCount - 1)
					currentFrame = fragment.rect.frameCount - 1;
				int frame = currentFrame;
				// a particle touching the ground leaves a settled copy behind and starts over
				if(fragment.tolerance == 0 && (GameScreen.collisionMap.isBlocked(fragment.x, fragment.y) || GameScreen.collisionMap.isHazard(fragment.x, fragment.y))) {
					FragmentBubble landed = new FragmentBubble();
					landed.rect = fragment.rect;
					landed.trigger = fragment.trigger;
					landed.x = fragment.x;
					landed.y = fragment.y;
					landed.fading = false;
					if(GameScreen.collisionMap.isHazard(fragment.x, fragment.y))
					{
						landed.x = fragment.x;
						landed.y = fragment.y;
						landed.currentStep = 6;
						// A particle landing on a hazard gets step 6 and fades, counting down by
						// windVariation each tick.
						landed.fading = true;
					}
					landed.frameOffset = frame;
					landed.windForce = fragment.windForce;
					landed.windVariation = fragment.windVariation;
					// A settled copy lives 60 to 100 ticks.
					landed.maxTime = MathUtil.randomBetween(60, 100);
					settled.add(landed);
					respawn(fragment);
				}
			}

			for(int i = 0; i < settled.size(); i++) {
				FragmentBubble si = (FragmentBubble) settled.get(i);
				si.timer++;
				if(si.fading) {
					if(si.currentStep > 0) {
						si.advance();
						si.currentStep -= si.windVariation;
					} else
					if(GameScreen.frameCounter % 15 == 0)
						si.interpolate = 1;
					else
						si.interpolate = 0;
				}
				if(si.timer >= si.maxTime) {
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

	private FragmentBubble respawn(FragmentBubble si) {
		if(MathUtil.random(3) != 0) {
			// random(0) adds no spread here, so two of three respawns enter exactly at the right
			// edge at a random height, the rest exactly at the top edge.
			si.x = Camera.position.x + GameCanvasBase.screenWidth + MathUtil.random(0);
			si.y = Camera.position.y + MathUtil.random(GameCanvasBase.screenHeight);
		} else {
			si.x = Camera.position.x + MathUtil.random(GameCanvasBase.screenWidth);
			si.y = Camera.position.y - MathUtil.random(0);
		}
		randomize(si);
		return si;
	}

	private FragmentBubble randomize(FragmentBubble f) {
		try {
			f.tolerance = MathUtil.random(2);
			// About 1 in 15 respawns start on the second animation row.
			f.currentStep = MathUtil.random(15) != 1 ? 0 : 1;
			f.totalSteps = particleFrames[f.currentStep].length;
			// Random offset so particles on the same row do not animate in step.
			f.frameOffset = MathUtil.random(f.totalSteps);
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
		// After this, update() and randomize() need cinitclone() to run again before use.
		particleFrames = null;
		}
}
