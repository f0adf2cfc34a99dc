/*
 * Holds the fields of one item and does three jobs with them: drawing it into a square slot,
 * building the text lines of its detail panel, and searching, removing, sorting and copying items
 * in an ObjectList. Drawing chooses an icon from an image cache by type, then layers highlight,
 * badge, corner frame, quality text and an animated ring of dots. Description builders append
 * MessageLine objects to entries, and each append recomputes panelHeight. Info and effect lines
 * look up two static tables filled from a stream by readInfoTable and readEffectTable, so those
 * reads must come first; clears empties the tables and the caches.
 */
package unnamed;

import java.io.DataInputStream;

public class GameItem {

	public byte type, slotType, subType, category, count, slotLevel, rank;
	/**
	 * iconId and altIconId start at -1; getAltIcon only loads an alternate icon when altIconId is
	 * above 0.
	 */
	public short itemId, itemKey, iconId = -1, number, quality, defense, maxCount, currentCount, power, enchant, resistance, altIconId = -1, minValue;
	public int weight, attackMin, attackMax, hitRate, durability, amount, cooldown;
	/**
	 * Starts at 40 and is replaced by entries.size() times the font height as soon as any line is
	 * added.
	 */
	public int panelHeight = 40;
	public boolean equipped = false;
	public String name = "", description = "", notes = "", effectText = "", tooltip = "";
	public short[] spriteIndices = {-1, -1, -1, -1, -1, -1};
	/**
	 * Detail-panel lines in display order; addDetailLines inserts at the front, every other adder
	 * appends.
	 */
	public ObjectList entries = new ObjectList((byte) 0);
	/**
	 * Shared by all items and indexed by the idx or index of an info entry, so any index used
	 * later must be below the count read from the stream.
	 */
	public static ItemStack[] infoTable;
	private static EffectDef[] effectTable;
	public ItemStack[] primaryInfos;
	public EffectDef[] effects;
	public ItemStack[] extraInfos;
	public static Defaults cacheA, cacheB, cacheC;
	public boolean showLevel, updated, hidden, compact = false;
	public Image owner;

	static {
		// Registration runs before the caches are built by cinitclone.
		Static.regClass(77);
		cinitclone();
	}
	
	/**
	 * Maps 0 to 5, 3 to 6, 2 to 3 and every other value to 4.
	 */
	public static byte toNetType(byte b) {
		if (b == 0) {
			return 5;
		}
		if (b == 3) {
			return 6;
		}
		return (byte) ((b == 2) ? 3 : 4);
	}

	/**
	 * Maps 5 to 0, 6 to 3, 3 to 2 and every other value to 1; for example 4 becomes 1.
	 */
	public static byte fromNetType(byte b) {
		if (b == 5) {
			return 0;
		}
		if (b == 6) {
			return 3;
		}
		return (byte) ((b == 3) ? 2 : 1);
	}


	public GameItem() {
	}

	public GameItem(byte type, short itemId, short itemKey) {
		this.type = type;
		this.itemId = itemId;
		this.itemKey = itemKey;
	}

	public final void setOwner(Image img) {
		owner = img;
	}

	/**
	 * A set owner image takes priority and is wrapped whatever the type. Otherwise types 4 and 5
	 * share one cache, 3, 6 and 8 each have their own, and any other type returns null. A load
	 * exception is printed and also yields null.
	 */
	public Sprite getIcon() {
		Sprite sp = null;
		try {
			if (owner == null) {
				if (type == 5 || type == 4) {
					sp = ImageCache.getMonsterImage((byte) 2, this.iconId, ImageCache.level2Images);
				} else if (type == 3) {
					sp = ImageCache.getMonsterImage((byte) 3, this.iconId, ImageCache.level3Images);
				} else if (type == 6) {
					sp = ImageCache.getMonsterImage((byte) 9, this.iconId, ImageCache.level9Images);
				} else if (type == 8) {
					sp = ImageCache.getMonsterImage((byte) 15, this.iconId, ImageCache.level17Images);
				}
			} else {
				sp = new Sprite(owner);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sp;
	}

	/**
	 * Types 4, 6 and 8 read the alternate icon from the same cache, type 3 from its own; other
	 * types and non-positive ids give null.
	 */
	private Sprite getAltIcon() {
		Sprite sp = null;
		try {
			if (this.altIconId > 0) {
				if (type == 4 || type == 6 || type == 8) {
					sp = ImageCache.getMonsterImage((byte) 2, this.altIconId, ImageCache.level2Images);
				} else if (type == 3) {
					sp = ImageCache.getMonsterImage((byte) 3, this.altIconId, ImageCache.level3Images);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sp;
	}

	/**
	 * Draws count star frames in a row, each cellWidth - 1 pixels past the previous, then the
	 * tooltip text just after the last one. If the frames are not loaded yet, this call only
	 * starts the load and draws nothing, so the stars appear from the next call on.
	 */
	public final void drawAt(Graphics2 g, int px, int py, int length) {
		if (HudPanel.numberFrames != null && HudPanel.numberFrames.frames != null) {
			int offX = HudPanel.numberFrames.cellWidth - 1;
			for (int i = 0; i < count; i++) {
				HudPanel.numberFrames.drawFrame(slotLevel, (px + (i * offX)), py + 1, 0, g);
			}
			HudPanel.fontFor(slotLevel, 1).drawString(g, tooltip, (px + 1) + (count * offX), py, length);
		}		 
		else
		{
			HudPanel.numberFrames = HudPanel.loadFrames("/misc/", "star_icon", 8);
		}
	}

	/**
	 * py2 is the side of the square slot, and rx, ry are its centre; with px 10, py 20 and py2 40
	 * the icon is centred at 30, 40. Layers go from back to front: highlight fill, alternate icon,
	 * main icon or a fallback indicator, badge, corner frame, text, ring.
	 */
	public void draw(Graphics2 g, int px, int py, int py2, boolean highlight, boolean showCount) {
		int rx = px + py2 / 2;
		int ry = py + py2 / 2;
		Sprite sp = getIcon();
		if (type == 3 && highlight) {
			if (rank < 5) {
				g.setColor(HudPanel.colorFor(slotLevel));
				g.fillRect(px + 1, py + 1, py2 - 2, py2 - 2);
			}
		}
		if (type == 4) {
			// Drawn before the main icon so the main icon sits on top of it.
			Sprite sp2 = getAltIcon();
			if (sp2 != null && sp2.image != null) {
				g.drawImage(sp2.image, rx, ry, 3);
			}
		}
		if (sp != null && sp.image != null) {
			g.drawImage(sp.image, rx, ry, 3);
		} else {
			HudPanel.drawIndicator(g, -1, rx,ry, 3);
		}
		// The badge image is loaded lazily the first time it is missing, so the badge is skipped
		// on that call.
		if (!this.hidden) {
			if (HudPanel.badgeImage != null && HudPanel.badgeImage.image != null) {
				g.drawImage(HudPanel.badgeImage, px + 1, py + 1, 0);
			} else {
				HudPanel.badgeImage = HudPanel.loadImage("/misc/", "item_bound");
			}
		}
		if (this.type == 3 && rank > 0 && rank < 5 && EffectSpawner.state != null && EffectSpawner.state.tier != rank) {
			HudPanel.scoreFrames.drawFrame(1, px + py2 - HudPanel.scoreFrames.cellWidth - 1, py + py2 - HudPanel.scoreFrames.cellHeight - 1, 0, g);
		}
		// With showLevel off, quality is written only from 2 upward; with it on the threshold
		// drops to 0, and quality 0 also draws a 16 by 16 cursor region at the centre.
		if (showCount) {
			if (type != 5) {
				if (type != 3) {
					int q = 2;
					if (showLevel) {
						q = 0;
						if (quality == 0) {
							g.drawImageRegion(HudPanel.cursorImage, 0, 0, 16, 16, 0, rx, ry, 3);
						}
					}
					if (quality >= q) {
						Font.defaultFont.drawString(g, MathUtil.qualityName(quality), (px + py2) - 2, ((py + py2) - GameScreen.fontHeight) + 4, 1);
					}
				}
			} else if (type == 5) {
				Font.defaultFont.drawString(g, name, ((px + py2) - 2), ((py + py2) - GameScreen.fontHeight) + 4, 1);
			}
		}
		if (enchant > 0) {
            // Even enchant values draw one ring and odd values two.
            final byte frame = HudPanel.toFrameIndex(enchant);
            drawRing(px + 1, py + 1, py2 - 2, ((enchant % 2 == 0) ? 1 : 2), frame, g);
        }
	}

	/** X offset of a point moving around the edge of a square of the given side. */
	private static int wobbleX(int t, int side, int dot) {
		// Walks the perimeter of 4 * side steps clockwise from the top-left corner. With side 10
		// and dot 2: 0 to 9 run along the top (x = pos), 10 to 19 hold x at 8, 20 to 29 come back
		// along the bottom, and 30 to 39 hold x at 0. For t = 25 that gives x = 10 - 5 - 2 = 3.
		int pos = t % (side << 2);
		if (pos < 0 || pos >= side) {
			return (side <= pos && pos < (side << 1)) ? (side - dot) : ((side << 1) <= pos && pos < side * 3) ? (side - pos % side - dot) : 0;
		}
		return pos % side;	
	}

	/** Y offset of a point moving around the edge of a square of the given side. */
	private static int wobbleY(int t, int side, int dot) {
		// Same walk as wobbleX: y stays 0 along the top, follows pos % side down the right side,
		// holds at side - dot along the bottom and climbs back on the left. For t = 25, side 10,
		// dot 2, y = 8.
		int pos = t % (side << 2);
		if (pos < 0 || pos >= side) {
			return (side <= pos && pos < (side << 1)) ? (pos % side) : ((side << 1) <= pos && pos < side * 3) ? (side - dot) : (side - pos % side - dot);
		}
		return 0;				
	}

	/**
	 * Each ring draws one square dot per cellSpans entry, each trailing the previous by 4 steps of
	 * the frame counter, so the dots form a moving tail. The inset keeps wider dots inside the
	 * square: a span of 4 gives an inset of 3, spans of 1 or less give 1.
	 */
	public static void drawRing(int x, int y, int size, int rings, int frame, Graphics2 g) {
		try {
            for (int i = 0; i < HudPanel.cellSpans.length; ++i) {
                final int inset = (HudPanel.cellSpans[i] > 1) ? (HudPanel.cellSpans[i] / 2 + 1) : 1;
                final int dx = x + wobbleX(GameScreen.frameCounter - (i << 2), size, inset);
                final int dy = y + wobbleY(GameScreen.frameCounter - (i << 2), size, inset);
                g.setColor(HudPanel.colorTable[frame][i]);
                g.fillRect(dx, dy, HudPanel.cellSpans[i], HudPanel.cellSpans[i]);
            }
            if (rings > 1) {
                for (int i = 0; i < HudPanel.cellSpans.length; ++i) {
                    final int inset = (HudPanel.cellSpans[i] > 1) ? (HudPanel.cellSpans[i] / 2 + 1) : 1;
                    // The second ring runs 2 * size steps behind the first, half of the 4 * size
                    // perimeter, so it sits on the opposite side.
                    final int dx = x + wobbleX(GameScreen.frameCounter - (size << 1) - (i << 2), size, inset);
                    final int dy = y + wobbleY(GameScreen.frameCounter - (size << 1) - (i << 2), size, inset);
                    g.setColor(HudPanel.colorTable[frame][i]);
                    g.fillRect(dx, dy, HudPanel.cellSpans[i], HudPanel.cellSpans[i]);
                }
            }
            if (rings > 2) {
                for (int i = 0; i < HudPanel.cellSpans.length; ++i) {
                    final int inset = (HudPanel.cellSpans[i] > 1) ? (HudPanel.cellSpans[i] / 2 + 1) : 1;
                    // The third and fourth rings are a quarter and three quarters of the perimeter
                    // behind the first. draw only passes 1 or 2, so these run only for other
                    // callers.
                    final int dx = x + wobbleX(GameScreen.frameCounter - size - (i << 2), size, inset);
                    final int dy = y + wobbleY(GameScreen.frameCounter - size - (i << 2), size, inset);
                    g.setColor(HudPanel.colorTable[frame][i]);
                    g.fillRect(dx, dy, HudPanel.cellSpans[i], HudPanel.cellSpans[i]);
                }
            }
            if (rings <= 3) {
                return;
            }
            for (int i = 0; i < HudPanel.cellSpans.length; ++i) {
                final int inset = (HudPanel.cellSpans[i] > 1) ? (HudPanel.cellSpans[i] / 2 + 1) : 1;
                final int dx = x + wobbleX(GameScreen.frameCounter - size * 3 - (i << 2), size, inset);
                final int dy = y + wobbleY(GameScreen.frameCounter - size * 3 - (i << 2), size, inset);
                g.setColor(HudPanel.colorTable[frame][i]);
                g.fillRect(dx, dy, HudPanel.cellSpans[i], HudPanel.cellSpans[i]);
            }
        } catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens an option dialog naming this item for the local player and stores it as the active
	 * overlay, replacing any overlay already there.
	 */
	public final void showInfo(int i) {
		MenuItem ms = new MenuItem(Profile.localPlayer.id, Profile.localPlayer.name, i);
		GameScreen.activeOverlay = GameScreen.showOptionDialog(Labels.labelUse + " " + this.name + " (" + Labels.labelLevel + " " + Labels.labelMax + ")", ms, true, Labels.labelCancel, 8);
	}

	/**
	 * Like showInfo but built for Profile.target, with two options of which the first shows the
	 * limit as "<=limit".
	 */
	public static void showPopup(int i, int limit) {
		MenuItem ms = new MenuItem(Profile.target.id, Profile.target.name, i);
		GameScreen.activeOverlay = GameScreen.showOptionMenu(new MenuOption[]{
					new MenuOption(Labels.labelQuality + " <=" + limit, 1), new MenuOption(Labels.labelUse, 1)}, Labels.labelCancel, ms, "*" + Labels.labelMarked + " (" + Labels.labelLevel + " " + Labels.labelMax + ")");
	}
	
	public void onTick(byte time) {		
	}

	public ObjectList createEntries(byte state) {
		return null;
	}

	public ObjectList getSubList(int py) {
		return null;
	}

	public ObjectList getBySlot(byte a) {
		return null;
	}

	/**
	 * Returns null for a null item; otherwise a new empty list, without the item added.
	 */
	public static ObjectList wrapList(GameItem ob) {
		ObjectList el = new ObjectList((byte) 0);
		if (ob == null) {
			return null;
		}
		return el;
	}

	/**
	 * Removes every item matching both type and itemKey; i-- steps back after each removal so the
	 * element shifted into that slot is still checked. When decrement is 0, each removed item also
	 * has its buff timer reset, and any skill slot holding an item of the same type and itemId
	 * gets quality 0 and a rebound view, with the removed item marked updated.
	 */
	public static void removeMatching(byte type, short itemKey, ObjectList objects, byte decrement) {
		for (int i = 0; i < objects.size(); i++) {
			GameItem fa = (GameItem) objects.get(i);
			if (fa != null && fa.type == type && fa.itemKey == itemKey) {
				if (decrement == 0) {
					Hero.resetBuffTimer(fa);
					GameItem updated = fa;
					if (updated != null) {
						for (int j = 0; j < Hero.skillSlots.length; j++) {
							if (Hero.skillSlots[j].item != null && ((GameItem) Hero.skillSlots[j].item).type == updated.type && Hero.skillSlots[j].item.itemId == updated.itemId) {
								Hero.skillSlots[j].item.quality = 0;
								BattleScreen2.slotViews[j].bind(Hero.skillSlots[j]);
								updated.updated = true;
							}
						}
					}
				}
				objects.remove(fa);
				i--;
			}
		}
	}

	/**
	 * Returns the first item matching type, itemId and itemKey; an itemKey of -1 matches nothing,
	 * so the result is then always null.
	 */
	public static GameItem findMatch(byte type, short itemId, short itemKey, ObjectList objects) {
		for (int i = 0; i < objects.size(); i++) {
			GameItem fa = (GameItem) objects.get(i);
			if (fa.type == type && fa.itemId == itemId) {
				if (itemKey != -1 && fa.itemKey == itemKey) {
					return fa;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first item matching type and itemKey, ignoring itemId, or null.
	 */
	public static GameItem findByType(byte type, short itemKey, ObjectList objects) {
		for (int i = 0; i < objects.size(); i++) {
			GameItem fa = (GameItem) objects.get(i);
			if (fa.type == type && fa.itemKey == itemKey) {
				return fa;
			}
		}
		return null;
	}

	/**
	 * A null stream only asks MessageSender about table 2 and leaves the table as it was. Each
	 * record is a byte code, a UTF string that is skipped, the UTF name, a color byte and a format
	 * byte. flags[2] is set only after every record is read; a read exception is swallowed and
	 * leaves the flag unset.
	 */
	public static void readInfoTable(DataInputStream dis, boolean save) {
		if (dis == null) {
			MessageSender.getInstance().markFlagOrSend((byte) 2);
			return;
		}
		try {
			short len = dis.readShort();
			infoTable = new ItemStack[len];
			for (int i = 0; i < len; i++) {
				byte code = dis.readByte();
				dis.readUTF();
				String name = dis.readUTF();
				byte infoColor = dis.readByte();
				byte infoFormat = dis.readByte();
				infoTable[i] = new ItemStack(code, name, infoColor, infoFormat);
			}
			MessageSender.getInstance().flags[2] = true;
			if (save) {
				SaveManager.saveField(MessageSender.attributeVersion, "verdataNameAttribute");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same flow as readInfoTable for effects: records are a short id, a UTF text, a kind byte and
	 * a format byte, and success sets flags[10].
	 */
	public static void readEffectTable(DataInputStream dis, boolean save) {
		if (dis == null) {
			MessageSender.getInstance().markFlagOrSend((byte) 10);
			return;
		}
		try {
			short len = dis.readShort();
			effectTable = new EffectDef[len];
			for (int i = 0; i < len; i++) {
				short id = dis.readShort();
				String text = dis.readUTF();
				byte textKind = dis.readByte();
				byte formatStyle = dis.readByte();
				effectTable[i] = new EffectDef(id, text, textKind, formatStyle);
			}
			MessageSender.getInstance().flags[10] = true;
			if (save) {
				SaveManager.saveField(MessageSender.effectVersion, "verdataEff");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Format 0 prints the raw number. Format 1 divides by 10 and format 2 by 100, adding a comma
	 * digit part only when the remainder is not zero: 125 in format 1 gives "12,5%", 120 gives
	 * "12%", and 1250 in format 2 gives "12,50%". Format 10 is like format 1 with a text suffix.
	 * Any other format gives an empty string.
	 */
	public static String formatValue(int i, byte format) {
		String str = "";
		if (format == 0) {
			str += i;
			return str;
		}
		if (format == 1) {
			str += (i / 10) + (((MathUtil.abs(i) % 10) > 0) ? ("," + (MathUtil.abs(i) % 10)) : "") + "%";
			return str;
		}
		if (format == 2) {
			str += (i / 100) + (((MathUtil.abs(i) % 100) > 0) ? ("," + (MathUtil.abs(i) % 100)) : "") + "%";
			return str;
		}
		if (format == 10) {
			str += (i / 10) + (((MathUtil.abs(i) % 10) > 0) ? ("," + (MathUtil.abs(i) % 10)) : "") + "Tuan_s";
			return str;
		}
		return str;
	}

	/**
	 * A code outside Labels.kindNames, or any other lookup failure, gives an empty string.
	 */
	private static String getKindName(byte code) {
		String c2 = "";
		try {
			c2 = Labels.kindNames[code];
		} catch (Exception exception) {
		}
		return c2;
	}

	/**
	 * The line's text is the table name plus a space, and its color comes from the same table
	 * entry.
	 */
	public final void addInfoLine(short idx, int val) {
		String nvl = infoTable[idx].infoName + " ";
		entries.add(new MessageLine(idx, val, nvl, infoTable[idx].infoColor, 3));
		updatePanelHeight();
	}

	/**
	 * Finds the effect whose id equals op by linear search; with no match nothing is added. The
	 * text is the formatted value and the effect name, plus a label and the format-10 duration
	 * when offsetH is above 0. It is wrapped to px - 2 and each wrapped line becomes one entry.
	 */
	public final void addEffectLine(short op, short offsetL, short offsetH, int px) {
		int idx = -1;
		for (int i = 0; i < effectTable.length; i++) {
			if (effectTable[i].id == op) {
				idx = i;
				break;
			}
		}
		if (idx != -1) {
			String str1 = formatValue(offsetL, effectTable[idx].valueFormat);
			String str2 = formatValue(offsetH, (byte) 10);
			String nvl =  str1 + " " + effectTable[idx].effectName + ((offsetH > 0) ? (" " + Labels.labelFor + " " + str2) : "");

			String[] lines = Font.textWrapper.wrap(nvl, px - 2);
			for (int i = 0; i < lines.length; i++) {
				this.addTextLine(lines[i], effectTable[idx].textKind, 0);
			}
			updatePanelHeight();
		}
	}

	public final void addLine(int v, String c, String k) {
		entries.add(new MessageLine(v, c, k, (byte) 0, 3, null, 0));
		updatePanelHeight();
	}

	public final void addTextLine(String text, byte b, int px) {
		entries.add(new MessageLine(-1, 0, text, b, px));
		updatePanelHeight();
	}

	/**
	 * Inserts at the top of entries rather than appending; when py2 is above 0 a second line goes
	 * at index 1, right after the first.
	 */
	public final void addDetailLines(byte b, String s, byte v, byte align, int py2) {
		FrameSheet fr = HudPanel.scrollFrames;
		entries.insert(new MessageLine(b, s, v, 1, fr, align), 0);
		if (py2 > 0) {
			entries.insert(new MessageLine(py2, Labels.labelNone, "", v, 3, fr, align), 1);
		}
		updatePanelHeight();
	}

	public final void removeMarkers() {
		for (int i = 0; i < entries.size(); i++) {
			MessageLine line = (MessageLine) entries.get(i);
			if (line != null && line.tag == -10) {
				entries.remove(line);
			}
		}
	}

	/**
	 * With 5 entries and a font height of 12 the panel is 60 high.
	 */
	private void updatePanelHeight() {
		panelHeight = entries.size() * GameScreen.fontHeight;
	}

	/**
	 * Selection sort by ascending itemId, in place, returning the same list. The inner loop scans
	 * from the end toward i, and a pair with a null element is never treated as smaller.
	 */
	public static ObjectList sortByLevel(ObjectList array) {
		final int size = array.size();
		for (int i = 0; i < size - 1; i++) {
			int min = i;
			for (int j = size - 1; j > i; --j) {
				final GameItem fax = (GameItem) array.get(min);
				final GameItem fay = (GameItem) array.get(j);
				if (fax != null && fay != null && fay.itemId < fax.itemId) {
					min = j;
				}
			}
			if (min != i) {
				MathUtil.swap(array, i, min);
			}
		}
		return array;
	}

	/** Adds a hint line, the wrapped description and the quality line. */
	public final void addWrappedText(String desc) {
		// Text is wrapped two pixels narrower than the detail panel.
		String[] splitLines = Font.textWrapper.wrap(desc, GameScreen2.detailWidth - 2);
		addTextLine(Labels.labelHint, (byte) 6, 1);
		for (int i = 0; i < splitLines.length; i++) {
			addTextLine(splitLines[i], (byte) 0, 0);
		}
		addTextLine(Labels.labelQuality + ": " + quality, (byte) 0, 0);
	}

	/** Stores the info and effect tables used by the descriptions. */
	public final void setInfoTables(ItemStack[] items, EffectDef[] effects, ItemStack[] extras) {
		this.primaryInfos = items;
		this.effects = effects;
		this.extraInfos = extras;
	}

	/** Builds the detailed description lines. */
	public final void addFullDescription(String desc, ItemStack[] items, EffectDef[] effects, ItemStack[] extras) {
		// The weight line is inserted at the top of entries, ahead of any lines already there.
		if (weight > 0) {
			addDetailLines((byte) -11, String.valueOf(weight), (byte) 5, (byte) 0, 0);
		}
		// A rank from 1 to 4 that Hero.matchesClass rejects adds the slot name as a kind 6 line.
		if (rank < 5 && rank > 0 && !Hero.matchesClass(rank)) {
			addTextLine(Labels.slotNames[rank], (byte) 6, 0);
		}
		String[] splitLines = Font.textWrapper.wrap(desc, GameScreen2.detailWidth - 2);
		for (int i = 0; i < splitLines.length; i++) {
			addTextLine(splitLines[i], (byte) 0, 0);
		}
		// Skipped only when compact is set and quality is 1 or lower.
		if (!compact || quality > 1) {
			addTextLine(Labels.labelQuality + ": " + quality, (byte) 0, 0);
		}
		// Everything below is added only when an info array is given; a null items leaves just the
		// lines above.
		if (items != null) {
			if (rank < 5 && rank > 0 && !Hero.matchesClass(rank)) {
				addTextLine(Labels.slotNames[rank], (byte) 6, 0);
			}
			// Kind 4 is used when number is within the level cap and kind 6 otherwise: with a cap
			// of 20, number 25 gives kind 6. For subType 2 the cap comes from bonusRule, and with
			// no rule it is always kind 6. Needs EffectSpawner.state to be set whenever number is
			// above 0.
			if (number > 0) {
				String lead = "";
				int kind = 4;
				if (number <= EffectSpawner.state.levelCap) {
					kind = 4;
				} else {
					kind = 6;
				}
				if (subType == 2) {
					lead = Labels.labelFrom + " ";
					if (EffectSpawner.state.bonusRule != null) {
						if (number <= EffectSpawner.state.bonusRule.cap) {
							kind = 4;
						} else {
							kind = 6;
						}
					} else {
						kind = 6;
					}
				}
				addTextLine(lead + Labels.labelNumber + "." + number, (byte) kind, 0);
			}
			if (amount > 0 && Potion.isStackable(slotType)) {
				addTextLine(Labels.labelCharges + " " + amount + " " + Labels.labelUses + ".", (byte) 6, 0);
			}
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					addInfoLine(items[i].index, items[i].value);
				}
			}
			addEffects(effects);
			addInfos(extras);

			if (!hidden) {
				addTextLine("(" + Labels.labelBound + ")", (byte) 6, 1);
			}
			if (!this.notes.equals("")) {
				addTextLine(Labels.labelNotes + ": " + this.notes, (byte) 6, 1);
			}
		}
	}

	/** Builds the short description lines. */
	public final void addShortDescription(ItemStack[] items, EffectDef[] effects, ItemStack[] extras) {
		if (weight > 0) {
			addDetailLines((byte) -11, String.valueOf(weight), (byte) 5, (byte) 0, 0);
		}
		if (rank < 5 && rank > 0 && !Hero.matchesClass(rank)) {
			addTextLine(Labels.slotNames[rank], (byte) 6, 0);
		}
		// Uses the item's own description field, not a passed-in text.
		String[] splitLines = Font.textWrapper.wrap(description, GameScreen2.detailWidth - 2);
		for (int i = 0; i < splitLines.length; i++) {
			addTextLine(splitLines[i], (byte) 0, 0);
		}
		if (number > 0) {
			String lead = "";
			int kind = 4;
			if (number <= EffectSpawner.state.levelCap) {
				kind = 4;
			} else {
				kind = 6;
			}
			if (subType == 2) {
				lead = Labels.labelFrom + " ";
				if (EffectSpawner.state.bonusRule != null) {
					if (number <= EffectSpawner.state.bonusRule.cap) {
						kind = 4;
					} else {
						kind = 6;
					}
				} else {
					kind = 6;
				}
			}
			addTextLine(lead + Labels.labelNumber + "." + number, (byte) kind, 0);
		}
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				addInfoLine(items[i].index, items[i].value);
			}
		}
		addEffects(effects);
		addInfos(extras);
		if (!hidden) {
			addTextLine("(" + Labels.labelBound + ")", (byte) 6, 1);
		}
		// Shown as current/max, for example "3/10", only when maxCount is above 0.
		if (maxCount > 0) {
			addTextLine(Labels.labelCount + ":" + currentCount + "/" + maxCount, (byte) 5, 1);
		}
		if (!this.notes.equals("")) {
			addTextLine(Labels.labelNotes + ": " + this.notes, (byte) 6, 1);
		}
	}

	private void addEffects(EffectDef[] efs) {
		if (efs != null) {
			for (int i = 0; i < efs.length; i++) {
				EffectDef e = efs[i];
				// The effect's value is passed as the displayed amount and its duration as the
				// "for" part, which is shown only when above 0.
				addEffectLine(e.id, e.value, e.duration, GameScreen2.detailWidth);
			}
		}
	}

	private void addInfos(ItemStack[] items) {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				ItemStack fae = items[i];

				final int length = GameScreen2.detailWidth;
				final short value = fae.value;
				final short index = fae.index;
				// Each line reads "value name kind": the value uses the info entry's format, so it
				// needs the info table loaded.
				final String valueText = formatValue(value, infoTable[index].infoFormat);
				final String kindName = getKindName(fae.kind);
				final String nvl = valueText + " "
						+ infoTable[index].infoName + " " + kindName;
				final String[] array = Font.textWrapper.wrap(nvl, length - 2);
				for (int k = 0; k < array.length; ++k) {
					addTextLine(array[k], infoTable[index].infoColor, 0);
				}
				updatePanelHeight();
			}
		}
	}

	/** Collects the hero's type 3 items with a maximum count that fit this item's slot type. */
	public final ObjectList getTargetsForSlot() {
		ObjectList result = new ObjectList();
		for (int j = 0; j < Hero.effects.size(); ++j) {
			GameItem t;
			if ((t = (GameItem) Hero.effects.get(j)) != null
					&& t.type == 3 && t.maxCount > 0) {
				// Slot type 14 takes every candidate; 11 takes subType 3, 12 takes subType 1 or 4,
				// and 13 takes subType 6 or 7. Any other slot type returns an empty list.
				if (slotType == 14) {
					result.add(t);
				} else if (slotType == 11) {
					if (t.subType == 3) {
						result.add(t);
					}
				} else if (slotType == 12) {
					if (t.subType == 1 || t.subType == 4) {
						result.add(t);
					}
				} else if (slotType == 13) {
					if (t.subType == 6 || t.subType == 7) {
						result.add(t);
					}
				}
			}
		}
		return result;
	}

	/** Copies an item into a new instance of the subclass matching its type; a positive level replaces the copied quality. */
	public static GameItem cloneAs(GameItem src, short level) {
		// Types 4, 3 and 6 each build a different class; any other type returns null.
		if (src == null) {
			return null;
		}
		GameItem result = null;
		if (src.type == 4) {
			Potion newPot = new Potion((byte) 4, src.itemId, src.itemKey);
			newPot.configure(src.iconId, src.name, src.enchant, src.effectText, src.description, src.slotType, src.amount, src.minValue, src.cooldown, src.altIconId);
			// For type 4, a level of 0 or below keeps the source quality.
			if (level <= 0) {
				level = src.quality;
			}
			newPot.setMeta(level, src.attackMin, src.attackMax, src.weight, src.category, src.notes);
			newPot.setInfoTables(src.primaryInfos, src.effects, src.extraInfos);
			newPot.addFullDescription(src.description, src.primaryInfos, src.effects, src.extraInfos);
			newPot.hidden = src.hidden;
			result = newPot;
		} else if (src.type == 3) {
			// The level argument is not used for type 3, and this branch builds the short
			// description rather than the full one.
			ItemTemplate newTemp = new ItemTemplate((byte) 3, src.itemId, src.itemKey);
			newTemp.create(src.iconId, src.name, src.description, src.number, src.enchant, src.rank, src.slotLevel, src.power, src.subType);
			newTemp.setExtra(src.attackMin, src.attackMax, src.weight, src.count, src.currentCount, src.maxCount, src.category, src.notes);
			newTemp.setInfoTables(src.primaryInfos, src.effects, src.extraInfos);
			newTemp.addShortDescription(src.primaryInfos, src.effects, src.extraInfos);
			newTemp.hidden = src.hidden;
			result = newTemp;
		} else if (src.type == 6) {
			PotionItem newQuiv = new PotionItem((byte) 6, src.itemId, src.itemKey);
			// For type 6, a level of 0 or below keeps the source quality, and the description is
			// passed as a plain text instead of being built from tables.
			if (level <= 0) {
				level = src.quality;
			}
			newQuiv.configure(src.iconId, src.name, src.enchant, src.effectText, src.description, src.slotType, level, src.attackMin, src.attackMax);
			newQuiv.setDescription(src.description);
			newQuiv.hidden = src.hidden;
			result = newQuiv;
		}
		return result;
	}

	/**
	 * Runs from the static initializer and fills the three shared caches with new Defaults.
	 */
	public static void cinitclone() {
		cacheA = new Defaults();
		cacheB = new Defaults();
		cacheC = new Defaults();
		new Defaults();
	}

	/**
	 * After this call, info and effect lines need readInfoTable and readEffectTable again, and the
	 * caches stay null until cinitclone runs.
	 */
	public static void clears() {
		infoTable = null;
		effectTable = null;
		cacheA = null;
		cacheB = null;
		cacheC = null;
	}
}
