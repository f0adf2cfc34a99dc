/*
 * Shows a slide-in bar for a bound mob: a name button that opens the mob's menu and a small button
 * that clears the selection. Gauges queue in the static instances list, and only the first one is
 * updated by resetTimer and drawn by drawAll. The first gauge slides out once another is queued
 * and is removed when done. remaining is the horizontal offset added to both buttons: it counts
 * down to 0 to slide in, and up past maxRemaining to slide out.
 */
package game2;

import game2.main.Display;

public final class GaugeBar extends Hud {

	private int trackLength;

	private int phase;

	private int labelWidth;

	private int padding;

	private int remaining;

	private int maxRemaining;

	private int marginTop;

	private int marginBottom;

	private int iconOffset;

	private Mob target;

	private Font label;

	private boolean done;

	private Button leftBar;

	private Button rightBar;

	public static ObjectList instances;

	// 0 = sliding in, 1 = sliding out
	private byte state = 0;

	private int step;

	static {
		Static.regClass(41);
		initStatics();
	}

	public GaugeBar() {
		this.leftBar = new Button(Ids.close, 0, this);
		this.rightBar = new Button(Ids.cancel, 1, this);
	}

	/**
	 * Event 0 comes from leftBar and event 1 from rightBar, matching the ids given in the
	 * constructor.
	 */
	public final void onRelease(int battleEvent, int row) {
		switch (battleEvent) {
			case 0:
				if (this.target != null) {
					this.target.openMenu();
				}
				break;
			case 1:
				if (Effects.selectedObject != null) {
					Effects.setSelectedObject(null);
				}
				break;
			default:
				break;
		}
		super.onRelease(battleEvent, row);
	}

	public final void bind(Mob target) {
		// A null target, or a mobType 0 target with an empty name, marks the gauge done and clears
		// the selection instead of binding.
		if (target == null || (target.mobType == 0 && target.displayName.equals(""))) {
			this.done = true;
			Effects.setSelectedObject(null);
			return;
		}
		this.target = target;
		this.label = Hud.getFont(target.relationKind(), 0);
		this.marginTop = 21;
		this.marginBottom = 2;
		this.trackLength = Display.screenWidth - this.marginTop - this.marginBottom - GameCanvas.getDefaultIndex();
		GameCanvas.getDefaultIndex();
		this.phase = 1;
		this.labelWidth = this.label.stringWidth(target.displayName) + 15;
		this.padding = (target.mobType == 0 ? 20 : 0);
		this.iconOffset = (target.mobType == 0 ? 0 : 2);
		// The full offset equals both buttons plus the margins. A 60 px label width with 20 px
		// padding gives 60+20+21+2 = 103, so the bar starts pushed off to the right.
		this.maxRemaining = this.labelWidth + this.padding + this.marginTop + this.marginBottom;
		this.remaining = this.maxRemaining;
		int leftX = this.trackLength - this.labelWidth - this.padding;
		this.leftBar.setBounds(leftX, this.phase, this.labelWidth + this.padding, this.marginTop, target.displayName);
		this.rightBar.setBounds(this.trackLength + this.marginBottom, this.phase, this.marginTop, this.marginTop, BattleScreen2.buttonIcons[1], BattleScreen2.buttonFocusIcons[1]);
		this.state = 0;
		this.step = 0;
	}

	public final void update() {
		// Nothing advances while a battle or minimap screen is current, a menu is open or controls
		// are hidden.
		if (GameCanvas.currentScreen == GameCanvas.battleScreen || GameCanvas.currentScreen == GameCanvas.minimapScreen || GameCanvas.messageBox.menus.size() > 0 || !BattleScreen2.canShowControls()) {
			return;
		}
		if (this.target == null) {
			this.done = true;
		}
		if (this.state == 0) {
			if (this.remaining > 0) {
				this.remaining -= this.step;
				if (this.remaining < 0) {
					this.remaining = 0;
				}
			}
			// Halving with a floor of 2 eases the bar in. From 103, the offsets run 103, 52, 26,
			// 13, 7, 4, 2, 0, reaching 0 on the eighth tick because step starts at 0.
			this.step = this.remaining / 2;
			if (this.step < 2) {
				this.step = 2;
			}
			// fully shown: start sliding out once another gauge is queued
			if (this.remaining == 0) {
				this.leftBar.reset();
				this.rightBar.reset();
				if (GaugeBar.instances.size() > 1) {
					this.state = 1;
					this.step = 5;
				}
			}
		}
		// This is not an else, so sliding out begins in the same tick. The step grows 5, 7, 9 and
		// so on, so the offset runs 5, 12, 21 until it passes maxRemaining.
		if (this.state == 1) {
			this.remaining += this.step;
			this.step += 2;
			if (this.remaining > this.maxRemaining) {
				this.done = true;
			}
		}
		// Holding key 13 in the world view, with no overlay and no active HUD panel, clears the
		// selection and all held keys.
		if (GameCanvas.currentScreen == GameCanvas.world && GameCanvas.overlay == null && !Effects.hud.hudPanel.isActive() && GameCanvas.keyHeld[13]) {
			if (Effects.selectedObject != null) {
				Effects.setSelectedObject(null);
			}
			GameCanvas.clearAllKeyHeld();
		}
	}

	public final void draw(Canvas2 renderer) {
		// A mobType 1 target is still updated but never drawn.
		if (GameCanvas.tileMap.needsLoad || GameCanvas.currentScreen == GameCanvas.battleScreen || GameCanvas.currentScreen == GameCanvas.minimapScreen || GameCanvas.messageBox.menus.size() > 0 || !BattleScreen2.canShowControls() || this.target == null || this.target.mobType == 1) {
			return;
		}
		this.leftBar.draw(renderer, this.leftBar.x + this.remaining, this.leftBar.y, this.padding, this.iconOffset);
		if (this.target.mobType == 0) {
			int offset = 0;
			if (this.leftBar.hovered) {
				offset = 1;
			}
			// The overlay drops 1 px while the name button is hovered, following the button's
			// pressed look.
			this.target.drawOverlay(renderer, this.leftBar.x + 15 + this.remaining, this.phase + 28 + offset);
		}
		this.rightBar.draw(renderer, this.rightBar.x + this.remaining, this.rightBar.y);
	}

	public static void drawAll(Canvas2 renderer) {
		if (GaugeBar.instances.size() > 0) {
			((GaugeBar) GaugeBar.instances.get(0)).draw(renderer);
		}
	}

	// updates the front gauge and drops it once it is done
	public static void resetTimer() {
		if (GaugeBar.instances.size() > 0) {
			GaugeBar gauge = (GaugeBar) GaugeBar.instances.get(0);
			gauge.update();
			if (gauge.done) {
				GaugeBar.instances.remove(gauge);
			}
		}
	}

	public static void reset() {
		GaugeBar.instances.clear();
	}

	public static void initStatics() {
		GaugeBar.instances = new ObjectList((byte) 0);
	}

	public static void clearStatics() {
		GaugeBar.instances = null;
	}
}
