/*
 * Builds and runs a row of bubble slots placed over the hero's area, with each slot tied to one
 * skill slot in Controls. The constructor lays out the bubbles and switches every skill slot off.
 * placeItem attaches an item and icon to a bubble that has not popped, and lockSlot pops a bubble.
 * Each update pops, drops and settles bubbles, then frees a slot once its item signals
 * notifyVisible, and resetAll runs after every slot has been free for a while. render loads its
 * static images lazily.
 */
package game;

public final class Lane {

	public Lane(int x, int y, int slotCount) {
		// Every skill slot starts inactive; update turns slot i back on only when bubble i is
		// ready and has no item.
		for (int i = 0; i < Controls.skillSlots.length; i++) {
			SkillSlot slot = Controls.skillSlots[i];
			slot.active = false;
		}
		this.slotCount = slotCount;
		slotWidth = 40;
		int slotsWidth = this.slotCount * slotWidth;

		// Example: 3 slots give 120 + 5 = 125 px, centred on x, so left = x - 62.
		laneWidth = slotsWidth + 5;
		this.left = x - (laneWidth / 2);
		laneHeight = 100;
		this.top = y - laneHeight;
		this.lanes = new ObjectList((byte) 0);
		for (int i = 0; i < this.slotCount; i++) {
			Bubble bubble = new Bubble();
			bubble.random = MathUtil.randomInt(5);
			// An even or odd random value staggers the resting height by 8 px and picks the
			// matching background in render.
			if (bubble.random % 2 == 0) {
				bubble.y = top + 41;
			} else {
				bubble.y = top + 33;
			}
			// Example: with slotWidth 40 the offset is 15 + 7, so slot 0 sits at left + 22 and
			// slot 1 at left + 62.
			bubble.x = left + (slotWidth / 2 - 10 / 2) + i * slotWidth + 10 - 3;
			bubble.popped = false;
			bubble.ready = false;
			// delay is how many ticks a popped bubble waits before it starts to fall.
			bubble.delay = MathUtil.randomInt(15);
			// -1 means the item has not yet been seen at rest.
			bubble.startTick = -1;
			lanes.add(bubble);
		}
		locked = false;
		// endTime is static, so each new Lane overwrites it, and skills stay disabled until 1500
		// game-time units have passed.
		endTime = Game.gameTime + 1500;
		finishTicks = 0;
	}

	public final void placeItem(short slot, Item item, Actor icon) {
		Bubble bubble = (Bubble) lanes.get(slot);
		// Items can only attach to bubbles that have not popped yet, and they are placed at the
		// lane's bottom edge.
		if (bubble != null && !bubble.popped) {
			item.setPosition(bubble.x, top + laneHeight);
			bubble.target = item;
			bubble.iconSprite = icon;
		}
	}

	public final void lockSlot(int slot, boolean lock) {
		Bubble bubble = (Bubble) lanes.get(slot);
		if (bubble != null) {
			if (!bubble.popped) {
				bubble.popped = true;
			}
		}
		// A set lock keeps skills disabled, and it makes update pop every remaining bubble once
		// any item signals notifyVisible.
		locked = lock;
	}

	public static void resetAll() {
		World.hero.busy = false;
		Controls.skillsEnabled = true;
		if (Controls.camera != null)
			Controls.camera = null;
		for (int i = 0; i < Controls.skillSlots.length; i++) {
			SkillSlot slot = Controls.skillSlots[i];
			slot.active = false;
		}
	}

	public final void update() {
		// While endTime is not -1, skills stay enabled only if endTime has passed, the hero is
		// within 20 px of the lane's sides and the lane is not locked; the later checks can only
		// clear the flag.
		if (endTime != -1) {
			if (Game.gameTime - endTime > 0L) {
				Controls.skillsEnabled = true;
			} else {
				Controls.skillsEnabled = false;
			}
			if (World.hero.posX < left - 20 || World.hero.posX > left + laneWidth + 20) {
				Controls.skillsEnabled = false;
			}
			if (locked)
				Controls.skillsEnabled = false;
		}
		int counter = 0;
		for (int i = 0; i < lanes.size(); i++) {
			Bubble bubble = (Bubble) lanes.get(i);
			if (bubble != null) {
				if (bubble.popped) {
					bubble.age++;
					// Example: with a delay of 4 the bubble first moves on the fifth tick after
					// popping, falling 1, 2, 3 px per tick until it hits the bottom.
					if (bubble.age > bubble.delay) {
						// fall with increasing speed until the bottom of the lane
						bubble.speed++;
						bubble.y += bubble.speed;
						if (bubble.y >= top + laneHeight) {
							bubble.y = top + laneHeight;
							if (!bubble.ready)
								bubble.ready = true;
						}
					}
				}
				if (bubble.ready) {
					if (bubble.target != null) {
						bubble.target.tick();
						if (bubble.target.velX == 0 && bubble.target.velY == 0) {
							// The first tick at rest records the age; after more than 20 further
							// ticks, the icon is shown, the item is launched upward, and casting
							// stops this from repeating.
							if (bubble.startTick == -1) {
								bubble.startTick = bubble.age;
							} else {
								if (bubble.age - bubble.startTick > 20 && !bubble.target.casting) {
									if (bubble.iconSprite != null) {
										bubble.target.overlaySprite = bubble.iconSprite;
										bubble.target.velY = -10;
									}
									bubble.target.casting = true;
								}
							}
						}
						if (bubble.target.notifyVisible) {
							bubble.target = null;
							if (locked) {
								for (int j = 0; j < lanes.size(); j++) {
									Bubble other = (Bubble) lanes.get(j);
									if (other != null && !other.popped) {
										other.popped = true;
									}
								}
							}
						}
					}
					// counter can reach lanes.size() only when every bubble is ready and empty;
					// finishTicks then grows once per update, and resetAll runs after 21 such
					// updates.
					if (bubble.target == null) {
						counter++;
						SkillSlot slot = Controls.skillSlots[i];
						slot.active = true;
					}
					if (counter >= lanes.size()) {
						finishTicks++;
						if (finishTicks > 20)
							resetAll();
					}
				}
			}
		}
	}

	public final void render(Graphics2 graphics) {
		if (borderSprite != null) {
			graphics.drawRegion(borderSprite, 0, 0, 15, 15, 0, left, top, 0);
			graphics.drawRegion(borderSprite, 0, 0, 15, 15, 2, left + laneWidth - 15, top, 0);

			// Example: a width of 125 leaves 95 px between the corners, which is 6 tiles plus a
			// remainder, so 7; the last tile is right-aligned so it overlaps instead of
			// overrunning.
			int m = (laneWidth - 15 - 15) / 15;
			if ((laneWidth - 15 - 15) % 15 != 0)
				m++;
			for (int j = 0; j < m; j++) {
				if (j == m - 1) {
					graphics.drawRegion(borderSprite, 0, 30, 15, 15, 0, left + laneWidth - 15 - 15, top, 0);
				} else
					graphics.drawRegion(borderSprite, 0, 30, 15, 15, 0, left + (j + 1) * 15, top, 0);
			}

			int n = (laneHeight - 15) / 15;
			if ((laneHeight - 15) % 15 != 0)
				n++;
			for (int j = 0; j < n; j++) {
				if (j == n - 1) {
					graphics.drawRegion(borderSprite, 0, 15, 15, 15, 0, left, top + laneHeight - 15, 0);
					graphics.drawRegion(borderSprite, 0, 15, 15, 15, 2, left + laneWidth - 15, top + laneHeight - 15, 0);
				} else {
					graphics.drawRegion(borderSprite, 0, 15, 15, 15, 0, left, top + (j + 1) * 15, 0);
					graphics.drawRegion(borderSprite, 0, 15, 15, 15, 2, left + laneWidth - 15, top + (j + 1) * 15, 0);
				}
			}
		} else {
			// On the first call the image is only loaded and no border is drawn; drawing starts on
			// the next render.
			borderSprite = Image.load("/interface/dapnieu_0.png");
		}

		if (titleSprite != null) {
			graphics.drawRegion(titleSprite, 0, 0, titleSprite.getWidth(), titleSprite.getHeight(), 0, left + laneWidth / 2, top + 4, 33);
		} else {
			titleSprite = Image.load("/interface/dapnieu_1.png");
		}

		if (itemSprite != null) {
			for (int i = 0; i < lanes.size(); i++) {
				Bubble bubble = (Bubble) lanes.get(i);
				if (bubble != null) {
					int sprite = 0;
					if (bubble.ready)
						sprite = 1;
					// Frame 1 is drawn once the bubble has landed, frame 0 while it is still up.
					itemSprite.drawFrame(sprite, bubble.x, bubble.y, 0, 33, graphics);
					if (!bubble.ready) {
						Image bakground = null;
						if (bubble.random % 2 == 0) {
							if (laneSpriteEven != null) {
								bakground = laneSpriteEven;
							} else {
								laneSpriteEven = Image.load("/interface/dapnieu_4.png");
							}
						} else {
							if (laneSpriteOdd != null) {
								bakground = laneSpriteOdd;
							} else {
								laneSpriteOdd = Image.load("/interface/dapnieu_3.png");
							}
						}
						if (bakground != null) {
							graphics.drawRegion(bakground, 0, 0, bakground.getWidth(), bakground.getHeight(), 0, bubble.x, bubble.y - 8, 33);
						}
						Font font = Font.defaultFont;
						String text = String.valueOf(i + 1);
						// Without pointer input, hotkey labels replace the slot numbers, and more
						// than five slots switch to the small font.
						if (!Game.pointerEnabled) {
							if (i < Controls.hotkeyLabels.length)
								text = Controls.hotkeyLabels[i];
							if (lanes.size() > 5) {
								font = Font.smallFont;
							}
						}
						font.drawText(graphics, text, bubble.x, bubble.y - 7, 2);
					} else if (bubble.target != null) {
						bubble.target.draw(graphics);
					}
				}
			}
		} else if (itemSprite == null) {
			itemSprite = new Sprite(Image.load("/interface/dapnieu_2.png"), 21, 11);
		}
	}

	private int slotCount;

	private int slotWidth;

	private int left;

	private int top;

	private int laneWidth;

	private int laneHeight;

	private ObjectList lanes;

	private boolean locked;

	public static long endTime;

	private int finishTicks;

	private static Image borderSprite;

	private static Image titleSprite;

	private static Image laneSpriteOdd;

	private static Image laneSpriteEven;

	public static Sprite itemSprite;

	public static byte cycle;

	static {
		Static.regClass(0x1c);
		cinitclone();
	}

	public static void cinitclone() {
		cycle = 57;
	}

	/**
	 * Nulling the cached images makes render load them again, and endTime returns to 0.
	 */
	public static void clears() {
		cycle = 0;
		endTime = 0L;
		borderSprite = null;
		titleSprite = null;
		laneSpriteOdd = null;
		laneSpriteEven = null;
		itemSprite = null;
	}

}
