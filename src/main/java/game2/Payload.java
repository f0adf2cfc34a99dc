/*
 * Turns chat-style messages into blocks of line entries and draws them as a stacked, scrollable
 * list. Each builder wraps the message and appends a block: a header (the title, or a blank
 * 7-pixel spacer when the owner is the local player), one entry per wrapped line with a fill
 * color, an elapsed-time entry, and a 2-pixel footer. The header's span counts every entry in its
 * block. heightBefore, heightOfGroup and drawAll sum and chain entry heights, and findSelectable
 * steps between headers by looking for a positive span. The kind codes, indent and size cap are
 * static values set by cinitclone from the static initializer and zeroed by clears, so builders
 * and drawing depend on them being set.
 */
package game2;

public final class Payload {
	/**
	 * Kind codes, set to 1 through 5 by cinitclone; drawAll and getItems branch on them, and kind
	 * 0 falls through to the plain drawing path.
	 */
	public static byte KIND_HEADER;
	public static byte KIND_PAGE;
	private static byte KIND_TOOL;
	private static byte KIND_PLAIN;
	public static byte KIND_TAB;
	private byte kind;
	private String text;
	/**
	 * Number of entries in the block that starts at this header, e.g. 5 for a two-line message; 0
	 * on body lines, and -1 on time lines from buildLines, addPopupLines and addLines, so only
	 * headers pass findSelectable's span > 0 test.
	 */
	private int span;
	/**
	 * Written by drawAll on every pass; the next entry's y is this value plus this entry's height.
	 */
	public int posY;
	private int height;
	private int align;
	/**
	 * Used by drawAll as a fill color behind the text; -1 means no fill.
	 */
	private int iconId;
	public short groupId;
	/**
	 * -1 keeps text fixed; any other value is a time that drawAll reformats into text each time
	 * the entry is visible.
	 */
	private long textKey;
	private Font label;
	private boolean highlighted;
	/**
	 * Horizontal indent in pixels (30), also used to narrow the wrap width and to inset fills.
	 */
	private static int INDENT;
	public PageRecord popup;
	private ObjectList children;
	/**
	 * Cap (80) on the rolling lists kept by buildLines, addPopupLines and addLines.
	 */
	private static int MAX_SIZE;

	static {
		Static.regClass(13);
		cinitclone();
	}

	/**
	 * Height is the given value when positive, otherwise the font's line height; a fill color
	 * (iconId other than -1) adds 2 pixels. highlighted is set only when the owner is the local
	 * player.
	 */
	private Payload(short groupId, int span, byte kind, int ownerId, String text, int fontId, int fontStyle, int align,
			int height, int iconId) {
		this.textKey = -1L;
		this.highlighted = false;
		this.groupId = groupId;
		this.span = span;
		this.kind = kind;
		if (ownerId == Effects.player.mobId) {
			this.highlighted = true;
		}

		this.text = text;
		this.label = Hud.getFont(fontId, fontStyle);
		if (height > 0) {
			this.height = height;
		} else {
			this.height = this.label.lineHeight();
		}

		this.align = align;
		this.iconId = iconId;
		if (iconId != -1) {
			this.height += 2;
		}

		this.popup = null;
		this.children = null;
	}

	/**
	 * Creates the list when null and returns it, so callers can start a new list or keep appending
	 * to one they already hold. Each add is followed by trimming the oldest entry, so the list
	 * never holds more than MAX_SIZE, and the front of an older block can be dropped.
	 */
	public static ObjectList buildLines(int ownerId, String title, String message, byte fontKind, long time, int width,
			ObjectList lines) {
		if (lines == null) {
			lines = new ObjectList();
		}

		byte kind = KIND_PLAIN;
		int fontId = Hud.toSlot(fontKind);
		// Wrap width leaves room for the indent plus 10 pixels: with width 200 and INDENT 30,
		// lines wrap at 160.
		String[] wrapped = Font.defaultFont.wrap(message, width - INDENT - 10);
		byte extraLines = 3;
		// Header, wrapped lines, time line and footer: 3 fixed entries plus one per wrapped line.
		int span = extraLines + wrapped.length;
		byte own = 0;
		if (ownerId == Effects.player.mobId) {
			own = 1;
		}

		// every add drops the oldest entry once the list grows past MAX_SIZE
		if (own == 0) {
			lines.add(new Payload((short) 0, span, kind, ownerId, title, fontId, 2, 0, 0, -1));
			if (lines.size() > MAX_SIZE) {
				lines.removeAt(0);
			}
		} else {
			// The player's own messages get no title, only a 7-pixel blank header, which still
			// carries the block's span.
			lines.add(new Payload((short) 0, span, kind, ownerId, "", fontId, 2, 0, 7, -1));
			if (lines.size() > MAX_SIZE) {
				lines.removeAt(0);
			}
		}

		for (int index = 0; index < wrapped.length; ++index) {
			// Body lines use font slot 0 and a fixed fill color, which drawAll paints behind the
			// text.
			lines.add(new Payload((short) 0, 0, kind, ownerId, wrapped[index], 0, 0, 0, 0, -12698050));
			if (lines.size() > MAX_SIZE) {
				lines.removeAt(0);
			}
		}

		String timeText = MathUtils.formatElapsed(time);
		// Font 4 with align 1, so the elapsed time is drawn against the right edge.
		Payload timeLine = new Payload((short) 0, -1, kind, ownerId, timeText, 4, 0, 1, 0, -1);
		// Storing the raw time lets drawAll refresh the text as it ages.
		timeLine.textKey = time;
		lines.add(timeLine);
		if (lines.size() > MAX_SIZE) {
			lines.removeAt(0);
		}

		lines.add(new Payload((short) 0, 0, kind, ownerId, "", fontId, 2, 0, 2, -1));
		if (lines.size() > MAX_SIZE) {
			lines.removeAt(0);
		}

		return lines;
	}

	/**
	 * Same block layout as buildLines, but it appends to Effects.hud.entries with KIND_TOOL. Only a
	 * non-player header keeps the popup. A fontKind of -1 forces font 1.
	 */
	public static void addPopupLines(PageRecord source, int ownerId, String title, String message, byte fontKind, long time,
			int width) {
		byte kind = KIND_TOOL;
		int fontId = Hud.toSlot(fontKind);
		if (fontKind == -1) {
			fontId = 1;
		}

		String[] wrapped = Font.defaultFont.wrap(message, width - INDENT - 10);
		byte extraLines = 3;
		int span = extraLines + wrapped.length;
		byte own = 0;
		if (ownerId == Effects.player.mobId) {
			own = 1;
		}

		Payload entry;
		if (own == 0) {
			entry = new Payload((short) 0, span, kind, ownerId, title, fontId, 2, 0, 0, -1);
			Effects.hud.entries.add(entry);
			if (Effects.hud.entries.size() > MAX_SIZE) {
				Effects.hud.entries.removeAt(0);
			}

			// entry is still the header just added, since trimming only removes from the front.
			entry.popup = source;
		} else {
			entry = new Payload((short) 0, span, kind, ownerId, "", fontId, 2, 0, 7, -1);
			Effects.hud.entries.add(entry);
			if (Effects.hud.entries.size() > MAX_SIZE) {
				Effects.hud.entries.removeAt(0);
			}
		}

		for (int index = 0; index < wrapped.length; ++index) {
			entry = new Payload((short) 0, 0, kind, ownerId, wrapped[index], 0, 0, 0, 0, -12698050);
			Effects.hud.entries.add(entry);
			if (Effects.hud.entries.size() > MAX_SIZE) {
				Effects.hud.entries.removeAt(0);
			}
		}

		String timeText = MathUtils.formatElapsed(time);
		entry = new Payload((short) 0, -1, kind, ownerId, timeText, 4, 0, 1, 0, -1);
		entry.textKey = time;
		Effects.hud.entries.add(entry);
		if (Effects.hud.entries.size() > MAX_SIZE) {
			Effects.hud.entries.removeAt(0);
		}

		Payload footer = new Payload((short) 0, 0, kind, ownerId, "", fontId, 2, 0, 2, -1);
		Effects.hud.entries.add(footer);
		if (Effects.hud.entries.size() > MAX_SIZE) {
			Effects.hud.entries.removeAt(0);
		}

	}

	/**
	 * Writes into the local player's message list with kind 0, which matches no kind code and so
	 * draws through drawAll's plain branch.
	 */
	public static void addLines(int ownerId, String title, String message, byte fontKind, long time, int width) {
		int fontId = Hud.toSlot(fontKind);
		String[] wrapped = Font.defaultFont.wrap(message, width - INDENT - 10);
		byte extraLines = 3;
		int span = extraLines + wrapped.length;
		byte own = 0;
		if (ownerId == Effects.player.mobId) {
			own = 1;
		}

		Payload entry;
		if (own == 0) {
			entry = new Payload((short) 0, span, (byte) 0, ownerId, title, fontId, 2, 0, 0, -1);
			Effects.player.entry.messages.add(entry);
		} else {
			entry = new Payload((short) 0, span, (byte) 0, ownerId, "", fontId, 2, 0, 7, -1);
			Effects.player.entry.messages.add(entry);
			if (Effects.player.entry.messages.size() > MAX_SIZE) {
				Effects.player.entry.messages.removeAt(0);
			}
		}

		for (int index = 0; index < wrapped.length; ++index) {
			entry = new Payload((short) 0, 0, (byte) 0, ownerId, wrapped[index], 0, 0, 0, 0, -12698050);
			Effects.player.entry.messages.add(entry);
			if (Effects.player.entry.messages.size() > MAX_SIZE) {
				Effects.player.entry.messages.removeAt(0);
			}
		}

		String timeText = MathUtils.formatElapsed(time);
		entry = new Payload((short) 0, -1, (byte) 0, ownerId, timeText, 4, 0, 1, 0, -1);
		entry.textKey = time;
		Effects.player.entry.messages.add(entry);
		if (Effects.player.entry.messages.size() > MAX_SIZE) {
			Effects.player.entry.messages.removeAt(0);
		}

		Payload footer = new Payload((short) 0, 0, (byte) 0, ownerId, "", fontId, 2, 0, 2, -1);
		Effects.player.entry.messages.add(footer);
		if (Effects.player.entry.messages.size() > MAX_SIZE) {
			Effects.player.entry.messages.removeAt(0);
		}

	}

	/**
	 * Unlike the rolling builders, this appends without a size cap and tags every entry with
	 * groupId so removeByGroup can later remove the whole block; the time line's span is 0 here.
	 */
	public static void addSimpleLines(short groupId, ObjectList lines, byte kind, int ownerId, String title,
			String message, long time, int width, int fontId, int extra) {
		String[] wrapped = Font.defaultFont.wrap(message, width - INDENT - 10);
		byte extraLines = 3;
		int span = extraLines + wrapped.length;
		byte own = 0;
		if (ownerId == Effects.player.mobId) {
			own = 1;
		}

		if (own == 0) {
			lines.add(new Payload(groupId, span, kind, ownerId, title, fontId, 2, 0, 0, -1));
		} else {
			lines.add(new Payload(groupId, span, kind, ownerId, "", fontId, 2, 0, 7, -1));
		}

		for (int index = 0; index < wrapped.length; ++index) {
			lines.add(new Payload(groupId, 0, kind, ownerId, wrapped[index], 0, 0, 0, 0, -12698050));
		}

		String timeText = MathUtils.formatElapsed(time);
		Payload timeLine = new Payload(groupId, 0, kind, ownerId, timeText, 4, 0, 1, 0, -1);
		timeLine.textKey = time;
		lines.add(timeLine);
		Payload footer = new Payload(groupId, 0, kind, ownerId, "", fontId, 2, 0, 2, -1);
		lines.add(footer);
	}

	/**
	 * Same block as addSimpleLines, but the header keeps source in both branches; for KIND_PAGE
	 * entries drawAll draws that record's item sprite beside the text.
	 */
	public static void addPopupEntries(short groupId, ObjectList lines, byte kind, PageRecord source, int ownerId,
			String title, String message, long time, int width, int fontId, int extra) {
		String[] wrapped = Font.defaultFont.wrap(message, width - INDENT - 10);
		byte extraLines = 3;
		int span = extraLines + wrapped.length;
		byte own = 0;
		if (ownerId == Effects.player.mobId) {
			own = 1;
		}

		Payload entry;
		if (own == 0) {
			entry = new Payload(groupId, span, kind, ownerId, title, fontId, 2, 0, 0, -1);
			entry.popup = source;
			lines.add(entry);
		} else {
			entry = new Payload(groupId, span, kind, ownerId, "", fontId, 2, 0, 7, -1);
			entry.popup = source;
			lines.add(entry);
		}

		for (int index = 0; index < wrapped.length; ++index) {
			lines.add(new Payload(groupId, 0, kind, ownerId, wrapped[index], 0, 0, 0, 0, -12698050));
		}

		String timeText = MathUtils.formatElapsed(time);
		entry = new Payload(groupId, 0, kind, ownerId, timeText, 4, 0, 1, 0, -1);
		entry.textKey = time;
		lines.add(entry);
		Payload footer = new Payload(groupId, 0, kind, ownerId, "", fontId, 2, 0, 2, -1);
		lines.add(footer);
	}

	/**
	 * Same block as addSimpleLines, but the header carries childItems, which drawAll draws as
	 * inventory items for KIND_TAB entries.
	 */
	public static void addChildEntries(short groupId, ObjectList lines, byte kind, ObjectList childItems, int ownerId,
			String title, String message, long time, int width, int fontId, int extra) {
		String[] wrapped = Font.defaultFont.wrap(message, width - INDENT - 10);
		byte extraLines = 3;
		int span = extraLines + wrapped.length;
		byte own = 0;
		if (ownerId == Effects.player.mobId) {
			own = 1;
		}

		Payload entry;
		if (own == 0) {
			entry = new Payload(groupId, span, kind, ownerId, title, fontId, 2, 0, 0, -1);
			entry.children = childItems;
			lines.add(entry);
		} else {
			entry = new Payload(groupId, span, kind, ownerId, "", fontId, 2, 0, 7, -1);
			entry.children = childItems;
			lines.add(entry);
		}

		for (int index = 0; index < wrapped.length; ++index) {
			lines.add(new Payload(groupId, 0, kind, ownerId, wrapped[index], 0, 0, 0, 0, -12698050));
		}

		String timeText = MathUtils.formatElapsed(time);
		entry = new Payload(groupId, 0, kind, ownerId, timeText, 4, 0, 1, 0, -1);
		entry.textKey = time;
		lines.add(entry);
		Payload footer = new Payload(groupId, 0, kind, ownerId, "", fontId, 2, 0, 2, -1);
		lines.add(footer);
	}

	/**
	 * Sums the heights of entries 0 to count-1, skipping nulls, giving the y offset of entry count
	 * from the top of the list; count 0 gives 0.
	 */
	public static int heightBefore(int count, ObjectList entries) {
		int total = 0;
		Payload entry = null;

		for (int index = 0; index < count; ++index) {
			entry = (Payload) entries.get(index);
			if (entry != null) {
				total += entry.height;
			}
		}

		return total;
	}

	/**
	 * Sums the heights of the block whose header is at start, using that entry's span: a header at
	 * 10 with span 5 covers entries 10 to 14. A span of 0 or below leaves the range empty and
	 * returns 0.
	 */
	public static int heightOfGroup(int start, ObjectList entries) {
		int total = 0;
		int end = 0;
		Payload entry = null;
		if ((entry = (Payload) entries.get(start)) != null) {
			end = start + entry.span;
		}

		if (end > 0) {
			for (int index = start; index < end; ++index) {
				entry = (Payload) entries.get(index);
				if (entry != null) {
					total += entry.height;
				}
			}
		}

		return total;
	}

	/**
	 * Lays out and paints entries in order. Positions chain: each entry's posY is the previous
	 * entry's posY plus its height, starting from y, and is recorded even when the entry is off
	 * screen, so later entries still line up.
	 */
	public static void drawAll(Canvas2 canvas, ObjectList entries, int x, int y, int width, int viewTop,
			int viewBottom) {
		int lineY = y;

		for (int index = 0; index < entries.size(); ++index) {
			Payload entry = (Payload) entries.get(index);
			Payload previous = (Payload) entries.get(index - 1);
			if (previous != null) {
				lineY = previous.posY + previous.height;
			}

			entry.posY = lineY;
			// Entries are drawn only when their top lies within 20 pixels beyond viewTop or
			// viewBottom.
			boolean visible = lineY > viewTop - 20;
			boolean aboveBottom = lineY < viewBottom + 20;
			visible = visible && aboveBottom;
			if (visible) {
				if (entry.kind == KIND_TAB) {
					if (entry.textKey != -1L) {
						entry.text = MathUtils.formatElapsed(entry.textKey);
					}

					if (entry.children != null) {
						for (int child = 0; child < entry.children.size(); ++child) {
							InventoryItem item = (InventoryItem) entry.children.get(child);
							int itemX = x + 5;
							// Children stack down the entry, spaced by sprite 4's height plus 4; a
							// lone child is placed 10 pixels below the line top instead.
							int itemY = lineY + child * (Bitmap.heightOf(Hud.sprites[4].source) + 4);
							if (entry.children.size() < 2) {
								itemY = lineY + 10;
							}

							item.draw(canvas, itemX, itemY, Bitmap.heightOf(Hud.sprites[4].source), true, true);
						}
					}

					int textX = x + INDENT;
					if (entry.iconId != -1) {
						int fillWidth = width - INDENT;
						canvas.setColor(entry.iconId);
						canvas.fillRect(textX, lineY, fillWidth, entry.height);
					}

					// Align 1 anchors text at the right edge and 2 at the center; anything else
					// starts at the indent.
					if (entry.align == 1) {
						textX = x + width;
					} else if (entry.align == 2) {
						textX = x + width / 2;
					}

					entry.label.drawString(canvas, entry.text, textX + 3, lineY, entry.align);
				} else if (entry.kind == KIND_PAGE) {
					if (entry.textKey != -1L) {
						entry.text = MathUtils.formatElapsed(entry.textKey);
					}

					if (entry.popup != null) {
						entry.popup.item.drawSprite(canvas, x + 10, lineY + 30, 0, true, false);
					}

					int textX = x + INDENT;
					if (entry.iconId != -1) {
						int fillWidth = width - INDENT;
						canvas.setColor(entry.iconId);
						canvas.fillRect(textX, lineY, fillWidth, entry.height);
					}

					if (entry.align == 1) {
						textX = x + width;
					} else if (entry.align == 2) {
						textX = x + width / 2;
					}

					entry.label.drawString(canvas, entry.text, textX + 3, lineY, entry.align);
				} else {
					int textX = x;
					// With INDENT 30 the inset is 7, so a fill starts at x+7, or at x+23 for the
					// player's own lines.
					int inset = INDENT / 4;
					if (entry.textKey != -1L) {
						entry.text = MathUtils.formatElapsed(entry.textKey);
					}

					if (entry.iconId != -1) {
						int fillWidth = width - INDENT;
						int fillX = x + inset;
						// highlighted entries are inset from the opposite side
						if (entry.highlighted) {
							fillX = x + INDENT - inset;
						}

						canvas.setColor(entry.iconId);
						// The fill is widened 3 pixels on each side of the text position.
						canvas.fillRect(fillX - 3, lineY, fillWidth + 6, entry.height);
						entry.label.drawString(canvas, entry.text, fillX, lineY, entry.align);
					} else {
						if (entry.align == 1) {
							textX = x + width;
						} else if (entry.align == 2) {
							textX = x + width / 2;
						}

						entry.label.drawString(canvas, entry.text, textX, lineY, entry.align);
					}
				}
			}
		}

	}

	// direction 0 searches forward, 1 backward from the previous entry, 2 backward from the current one
	public static int findSelectable(int direction, ObjectList entries, int current) {
		// Each direction returns the first header found, or current when none is found.
		int index;
		Payload entry;
		if (direction == 0) {
			// Forward search starts one past current, clamped to the last index: from 4 in a list
			// of 10 it starts at 5.
			if ((index = current + 1) > entries.size() - 1) {
				index = entries.size() - 1;
			}

			for (; index < entries.size(); ++index) {
				if ((entry = (Payload) entries.get(index)) != null && entry.span > 0) {
					return index;
				}
			}
		} else if (direction == 1) {
			// Clamping to 0 means a search from 0 can return entry 0 itself.
			if ((index = current - 1) < 0) {
				index = 0;
			}

			for (; index >= 0; --index) {
				if ((entry = (Payload) entries.get(index)) != null && entry.span > 0) {
					return index;
				}
			}
		} else if (direction == 2) {
			if ((index = current) < 0) {
				index = 0;
			}

			for (; index >= 0; --index) {
				if ((entry = (Payload) entries.get(index)) != null && entry.span > 0) {
					return index;
				}
			}
		}

		return current;
	}

	/**
	 * Returns null for an index outside the list or a null slot, so callers need no bounds check.
	 */
	public static Payload itemAt(ObjectList entries, int index) {
		if (index >= 0 && index < entries.size()) {
			Payload entry;
			if ((entry = (Payload) entries.get(index)) != null) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Builds the action buttons for this entry's kind: page entries get three history buttons only
	 * while Config.lastMode is below 3, tab entries one clan button, tool entries two world-news
	 * buttons, and other kinds an empty list.
	 */
	public final ObjectList getItems() {
		ObjectList items = new ObjectList((byte) 0);
		if (this.kind == KIND_PAGE) {
			if (Config.lastMode < 3) {
				items.add(GameCanvas.historyScreen.confirmButton);
				items.add(GameCanvas.historyScreen.cancelButton);
				items.add(GameCanvas.historyScreen.infoButton);
			}
		} else if (this.kind == KIND_TAB) {
			items.add(GameCanvas.clanScreen.receiveButton);
		} else if (this.kind == KIND_TOOL) {
			items.add(GameCanvas.worldNewsScreen.btnInfo);
			items.add(GameCanvas.worldNewsScreen.btnMessage);
		}

		return items;
	}

	public static void removeByGroup(ObjectList entries, short groupId) {
		for (int index = 0; index < entries.size(); ++index) {
			Payload entry;
			if ((entry = (Payload) entries.get(index)) != null && entry.groupId == groupId) {
				entries.remove(entry);
				// Stepping back after a removal re-checks the slot that the next entry shifted
				// into, so adjacent entries of the same group are all removed.
				--index;
			}
		}

	}

	/**
	 * Called from the static initializer; the builders' wrap widths, size caps and kind tests
	 * depend on these values.
	 */
	public static void cinitclone() {
		KIND_HEADER = 1;
		KIND_PAGE = 2;
		KIND_TOOL = 3;
		KIND_PLAIN = 4;
		KIND_TAB = 5;
		INDENT = 30;
		MAX_SIZE = 80;
	}

	/**
	 * Zeroes every static value, after which all kind codes equal 0, INDENT is 0 and MAX_SIZE is
	 * 0.
	 */
	public static void clears() {
		KIND_HEADER = 0;
		KIND_PAGE = 0;
		KIND_TOOL = 0;
		KIND_PLAIN = 0;
		KIND_TAB = 0;
		INDENT = 0;
		MAX_SIZE = 0;
	}
}
