package game2;

/**
 * A button of the battle controls (BattleScreen2): a fixed one (attack, jump, the page toggle,
 * potion, elixir, item, target) draws one frame, its style, of the icon strip it is given; a skill
 * or quick-slot button draws the round base and the skill or item of the QuickSlot it shows. The
 * three base images (normal, pressed, cooling down) are loaded from the icon folder that suits
 * the screen (GameCanvas).
 */
public class ButtonIcons {

	/**
	 * Shared by every slot button; while the needed one is still null, no base is drawn.
	 */
	public static Bitmap normalIcon;

	public static Bitmap focusIcon;

	public static Bitmap cooldownIcon;

	/** The top left corner and size, 21 by 21 as the icon strips' frames. */
	public int x;
	public int y;
	public int width = 21;
	public int height = 21;

	/** Held down by a finger (BattleScreen2); drawn with the pressed image. */
	public boolean pressed;

	/** Set while the lane game has no target left in this button's lane: it is drawn lit, and pressing it does nothing. */
	public boolean highlighted;

	/** The frame of the icon strip drawn. */
	private byte style;
	private Animation icon;
	private Animation pressedIcon;

	/** A button the compact layout only places is never drawn. */
	private boolean visible;

	/** The skill or item slot shown, or null. */
	private QuickSlot slot;

	public ButtonIcons(int x, int y, byte style, Animation icon, Animation pressedIcon, boolean visible) {
		this.x = x;
		this.y = y;
		this.visible = visible;
		setStyle(style, icon, pressedIcon);
	}

	/** Shows frame style of icon (of pressedIcon while pressed or lit). */
	public final void setStyle(byte style, Animation icon, Animation pressedIcon) {
		this.style = style;
		this.icon = icon;
		this.pressedIcon = pressedIcon;
	}

	/** Shows what slot holds, as long as it holds it. */
	public final void setSlot(QuickSlot slot) {
		this.slot = slot;
	}

	/** Empties the button: no slot, no icon, not pressed and not lit. */
	public final void clear() {
		this.slot = null;
		this.icon = null;
		this.pressedIcon = null;
		this.style = 0;
		this.pressed = false;
		this.highlighted = false;
	}

	public final void draw(Canvas2 g) {
		if (!this.visible) {
			return;
		}
		// A lit button is drawn as if held, so it shows the pressed frame or the focus base.
		boolean down = this.pressed || this.highlighted;
		// A fixed button draws only its strip frame, never the round base, but a slot is still
		// drawn over it.
		if (this.icon != null) {
			(down && this.pressedIcon != null ? this.pressedIcon : this.icon).drawFrame(this.style, this.x, this.y, 0, g);
		} else {
			// A slot whose skill or item is cooling down gets the cooldown base.
			Bitmap base = down ? focusIcon : normalIcon;
			// forId makes a ready cooldown the first time an id is asked for, so a skill or item
			// never used gets the normal base.
			if (this.slot != null && this.slot.skill != null && !CharData.forId(this.slot.skill.skillId).isReady()
					|| this.slot != null && this.slot.item != null && !CharData.forId(this.slot.item.itemId).isReady()) {
				base = cooldownIcon;
			}
			if (base != null) {
				// Anchor 3 centres the base on the button: for 21 by 21 at (x, y) that is x + 10,
				// y + 10.
				g.drawImage(base, this.x + this.width / 2, this.y + this.height / 2, 3);
			}
		}
		if (this.slot != null) {
			if (this.slot.skill != null && this.slot.skill.source != null) {
				// A skill with no source falls through to the slot's item, if there is one.
				this.slot.skill.source.drawIcon(g, (byte) 4, this.x, this.y, this.width);
			} else if (this.slot.item != null) {
				this.slot.item.draw(g, this.x, this.y, this.width, false, true);
			}
		}
	}
}
