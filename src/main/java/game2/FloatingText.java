package game2;

/**
 * A number or word that floats up from a mob for a moment (damage, healing, misses): its text,
 * its style (the colour of the outlined font: 1 plain hits, 5 critical ones) and optionally a
 * sprite frame shown before the text. It lives in Layers.textLayer, which advances and draws it
 * every tick until it is done (isWaiting).
 */
public final class FloatingText extends BattleActor {

	/** Ticks a text stays on screen. */
	private static final int LIFETIME = 20;
	/** Ticks it keeps rising, one pixel a tick. */
	private static final int RISE = 10;

	public String text;
	public int type;
	public Animation sprite;
	public int frame;

	public FloatingText(String text, int x, int y, byte type) {
		this(text, x, y, type, null, 0);
	}

	public FloatingText(String text, int x, int y, int type, Animation sprite, int frame) {
		this.text = text;
		this.posX = x;
		this.posY = y;
		this.type = type;
		this.sprite = sprite;
		this.frame = frame;
	}

	public final void advance() {
		// The tick counts before the checks, so a text rises on ticks 1 to 10, 10 pixels in all,
		// and is done at tick 20.
		this.tick++;
		if (this.tick <= RISE) {
			this.posY--;
		}
		if (this.tick >= LIFETIME) {
			this.isWaiting = true;
		}
	}

	public final void render(Canvas2 g) {
		Font font = Hud.getFont(this.type, 2);
		if (this.sprite != null) {
			// The text is centred on posX, so the sprite starts at its left edge less 2 pixels.
			this.sprite.draw(this.frame, this.posX - font.stringWidth(this.text) / 2 - 2, this.posY, 0, 24, g);
		}
		font.drawString(g, this.text, this.posX, this.posY, 2);
	}
}
