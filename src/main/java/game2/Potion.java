/*
 * Builds and caches potion item definitions and decides how each one is shown, offered in menus
 * and used. loadPotions reads a count-prefixed list of records and loadOne reads a single record;
 * both build each potion through build and store it, marked locked, in effectCache under its item
 * id as a decimal string. getPotion returns a cached entry, or caches a bare placeholder and asks
 * the server for it. getBadgeIcon copies loaded data into registry entries once their cached
 * template is locked, and the category predicates decide label, slot index, menu buttons and the
 * checks onStateChange makes before sending a use.
 */
package game2;

import java.io.DataInputStream;

public final class Potion extends InventoryItem {
	
	static {
		Static.regClass(86);
		cinitclone();
	}
	public static ObjectList registry;
	public static String pendingName;

	public Potion(short itemId, short serial, boolean unique) {
		super.type = 4;
		this.itemId = itemId;
		this.serial = serial;
		this.unique = unique;
	}

	public Potion(byte kind, short itemId, short serial) {
		// The item type is always 4 here; clearing source makes getIcon load the image by template
		// id.
		super((byte)4, itemId, serial);
		this.source = null;
	}

	public final void create(short templateId, String name, short tint, String effectText, String description, byte category, int ammoCount, short maxStack, int flags, short secondaryTemplateId) {
		this.templateId = templateId;
		this.name = name;
		this.tint = tint;
		this.effectText = effectText;
		this.description = description;
		this.category = category;
		this.ammoCount = ammoCount;
		this.maxStack = maxStack;
		this.flags = flags;
		this.secondaryTemplateId = secondaryTemplateId;
		// For example, name Elixir with tint 3 gives Elixir +3; a tint of 0 or below leaves the
		// bare name, and equip kinds always use the bare name.
		this.label = name + (this.tint > 0 ? " +" + this.tint : "");
		if(isEquipKind(this.category)) {
			this.label = name;
		}

		// Categories 1 and 5 get slot 6 and categories 2 and 6 get slot 4; any other category
		// keeps its current slot index.
		if(lookupLabel(this.category)) {
			this.slotIndex = 6;
		} else if(isKindTwo(this.category)) {
			this.slotIndex = 4;
		}

		if(pendingName.equals("") && isKindThirty(category) && this.itemId == 126) {
			pendingName = name;
		}

	}

	public final void setTimings(short quantity, int minDamage, int maxDamage, int price, byte iconVariant, String extraNote) {
		this.quantity = quantity;
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
		this.price = price;
		this.iconVariant = iconVariant;
		// A variant of 0 marks the item hidden, which getSubItems requires before it offers the
		// equip button.
		if(iconVariant == 0) {
			this.hidden = true;
		} else {
			this.hidden = false;
		}

		this.extraNote = extraNote;
	}

	private static Potion build(short itemId, short templateId, String name, short tint, String effectText, String description, byte category, int ammoCount, short maxStack, int flags, short secondaryTemplateId) {
		Potion potion = new Potion((byte)4, itemId, (short)0);
		potion.create(templateId, name, tint, effectText, description, category, ammoCount, maxStack, flags, secondaryTemplateId);
		return potion;
	}

	private Potion(short itemId) {
		super.type = 4;
		this.itemId = itemId;
	}

	public static Potion getPotion(short itemId) {
		Potion potion;
		// A miss caches a placeholder holding only type and item id before sending the request, so
		// repeat lookups of the same id reuse it without a second request; loadOne or loadPotions
		// later put a new object under that key.
		if((potion = (Potion)effectCache.get(itemId + "")) == null) {
			potion = new Potion(itemId);
			effectCache.put(itemId + "", potion);
			MessageSender.getInstance().questListSend((byte)1, itemId);
		}

		return potion;
	}

	public final ObjectList getSubItems(byte mode) {
		ObjectList options = new ObjectList((byte)0);
		// Mode 0 builds the full bag menu from category and player state; modes 1 to 5 return
		// fixed buttons, and any other mode returns an empty list.
		if(mode == 0) {
			if(CharData.forId(this.itemId).isReady()) {
				options.add(GameCanvas.bagMenu.buttonDrop);
			}

			// Categories outside 1, 2, 5, 6 and 26 offer equip only at player level 10 or above,
			// when the item is hidden and the player is not restricted.
			if(!lookupLabel(this.category) && !isKindTwo(this.category) && !isKindTwentySix(this.category)) {
				if(Effects.player.level >= 10 && this.hidden && !Effects.player.restricted) {
					options.add(GameCanvas.bagMenu.buttonEquip);
				}
			} else {
				if(!this.showBadge) {
					options.add(GameCanvas.bagMenu.buttonStatusA);
				} else {
					options.add(GameCanvas.bagMenu.buttonStatusB);
				}

				if(!isKindTwentySix(this.category)) {
					if(!this.isUpdated) {
						options.add(GameCanvas.bagMenu.buttonSort);
					} else {
						options.add(GameCanvas.bagMenu.buttonDiscard);
					}
				} else {
					if(Effects.player.hasCoin) {
						options.add(GameCanvas.bagMenu.buttonCancel);
					}

					if(Effects.player.level >= 10 && this.hidden && !Effects.player.restricted) {
						options.add(GameCanvas.bagMenu.buttonEquip);
					}
				}
			}

			if(!Effects.player.restricted && isEquipKind(this.category)) {
				options.add(GameCanvas.bagMenu.buttonConfirm);
			}

			options.add(GameCanvas.bagMenu.buttonAttack);
		} else if(mode == 2) {
			options.add(GameCanvas.bagMenu.buttonUse);
		} else if(mode == 1) {
			options.add(GameCanvas.bagMenu.buttonUse);
			options.add(GameCanvas.bagMenu.buttonInspect);
		} else if(mode == 3) {
			options.add(GameCanvas.bagMenu.buttonInspect);
		} else if(mode == 4) {
			options.add(GameCanvas.chestMenu.buttonEquip);
		} else if(mode == 5) {
			options.add(GameCanvas.bagMenu.buttonBack);
		}

		return options;
	}

	public final ObjectList getAttachments(byte mode) {
		ObjectList options = new ObjectList((byte)0);
		if(mode == 3) {
			options.add(GameCanvas.bagMenu.buttonDrop);
		} else {
			options.add(GameCanvas.bagMenu.buttonInspect);
		}

		return options;
	}

	public final void draw(Canvas2 canvas, int x, int y, int size, boolean active, boolean focused) {
		super.draw(canvas, x, y, size, active, focused);
		// The badge overlay is drawn one unit inside the cell on each side, after the base item
		// drawing.
		if(this.showBadge) {
			drawOrbitals(x + 1, y + 1, size - 2, 2, 0, canvas);
		}

	}

	public final CachedImage getIcon() {
		CachedImage cachedImage = null;

		try {
			// Without a source image the icon is loaded by template id; a failure prints the trace
			// and returns null.
			if(this.source == null) {
				cachedImage = ImageCache.loadImage((byte)2, this.templateId, ImageCache.petCache);
			} else {
				cachedImage = new CachedImage(this.source);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cachedImage;
	}

	public static void loadPotions(DataInputStream stream, boolean log) {
		if(stream == null) {
			MessageSender.getInstance().sendCode((byte)1);
		} else {
			try {
				short count = stream.readShort();
				int index = 0;

				while(true) {
					if(index >= count) {
						// The loaded flag is set only after every record is read; an exception
						// partway stops reading, keeps the potions already cached and leaves the
						// flag unset.
						MessageSender.getInstance().checklist[1] = true;
						if(log) {
							Logger.log(MessageSender.dataVersion2, "verdataPotion");
						}
						break;
					}

					short itemId = stream.readShort();
					String name = stream.readUTF();
					String effectText = stream.readUTF();
					String description = stream.readUTF();
					short templateId = stream.readShort();
					byte category = stream.readByte();
					int ammoCount = stream.readInt();
					short maxStack = stream.readShort();
					int flags = stream.readInt();
					short secondaryTemplateId = -1;
					byte tint = 0;

					// the trailing fields are optional
					try {
						// Only equip categories carry the extra template id; if reading either
						// trailing field fails, the defaults -1 and 0 stay for whatever was not
						// read.
						if(isEquipKind(category)) {
							secondaryTemplateId = stream.readShort();
						}

						tint = stream.readByte();
					} catch (Exception ignored) {
					}

					Potion potion = build(itemId, templateId, name, (short)tint, effectText, description, category, ammoCount, maxStack, flags, secondaryTemplateId);
					potion.locked = true;
					effectCache.put(itemId + "", potion);
					++index;
				}
			} catch (Exception ignored) {
			}
		}

	}

	public static boolean lookupLabel(byte kind) {
		return kind == 1 || kind == 5;
	}

	public static boolean isKindTwo(byte kind) {
		return kind == 2 || kind == 6;
	}

	public static boolean isKindTwentySix(byte kind) {
		return kind == 26;
	}

	public static boolean isEquipKind(byte kind) {
		return kind == 14 || kind == 11 || kind == 12 || kind == 13;
	}

	public static boolean isKindTwentyNine(byte kind) {
		return kind == 29;
	}

	public static boolean isKindThirty(byte kind) {
		return kind == 30;
	}

	public final void onStateChange(byte mode) {
		if(isEquipKind(this.category)) {
			new ObjectList();
			ObjectList matches;
			if((matches = this.collectMatchingItems()).size() > 0) {
				GameCanvas.chatScreen.show(GameCanvas.currentScreen, this, Ids.inlay, matches);
			} else {
				String message = Ids.noFittingEquip;
				Config player = null;
				if(GameCanvas.currentScreen == GameCanvas.world && Effects.player != null) {
					player = Effects.player;
				}

				GameCanvas.playerController.showMessage(message, player, false);
				return;
			}
		} else {
			Config player = null;
			if(GameCanvas.currentScreen == GameCanvas.world && Effects.player != null) {
				player = Effects.player;
			}

			// Nothing happens when the player is in state 4 and the item is a category 1, 2, 5 or
			// 6 item, or when the item's data is not ready.
			if(((Mob)Effects.player).state != 4 || !lookupLabel(this.category) && !isKindTwo(this.category)) {
				if(CharData.forId(this.itemId).isReady()) {
					// Each check below shows its message and returns before anything is sent, so
					// the use request goes out only when none apply; messages are tied to the
					// player only on the world screen.
					if(lookupLabel(this.category) && Effects.player.hp == Effects.player.maxHp) {
						GameCanvas.playerController.showMessage(Ids.hpFull, player, false);
						return;
					}

					if(isKindTwo(this.category) && Effects.player.mp == Effects.player.maxMp) {
						GameCanvas.playerController.showMessage(Ids.energyFull, player, false);
						return;
					}

					if(isKindTwentySix(this.category) && Effects.player.hasCoin) {
						GameCanvas.playerController.showMessage(Ids.usingMount, player, false);
						return;
					}

					if(this.quantity <= 0) {
						GameCanvas.playerController.showMessage(Ids.itemsUsedUp, player, false);
						return;
					}

					// The cooldown value is 1, or 8 for a badged item, and is set locally before
					// the use is sent with the item's serial.
					this.durability = 1;
					if(this.showBadge) {
						this.durability = 8;
					}

					Config.setItemCooldown(this.itemId, this.durability);
					MessageSender.getInstance().sendSlotDrop(mode, this.serial);
					return;
				}
			}
		}

	}

	public static void getBadgeIcon() {
		// Entries whose cached template is locked get its data copied in, have their attachments
		// and description rebuilt, and are removed and rebound; the others wait for a later call.
		for(int index = 0; index < registry.size(); ++index) {
			Potion pending = (Potion)registry.get(index);
			InventoryItem cached;
			if((cached = (Potion)effectCache.get(pending.itemId + "")).locked) {
				pending.create(cached.templateId, cached.name, cached.tint, cached.effectText, cached.description, cached.category, cached.ammoCount, cached.maxStack, cached.flags, cached.secondaryTemplateId);
				pending.setAttachments(pending.attachedItems, pending.attachedEffects, pending.bonusItems);
				pending.addDescription(pending.description, pending.attachedItems, pending.attachedEffects, pending.bonusItems);
				registry.removeAt(index);
				Config.rebindPotion(pending);
				--index;
			}
		}

	}

	/**
	 * Reads one record in the same layout as loadPotions but without a count, caches it locked and
	 * closes the stream; any failure prints its trace.
	 */
	public static void loadOne(DataInputStream stream) {
		try {
			short itemId = stream.readShort();
			String name = stream.readUTF();
			String effectText = stream.readUTF();
			String description = stream.readUTF();
			short templateId = stream.readShort();
			byte category = stream.readByte();
			int ammoCount = stream.readInt();
			short maxStack = stream.readShort();
			int flags = stream.readInt();
			short secondaryTemplateId = -1;
			byte tint = 0;

			Potion potion;
			// the trailing fields are optional
			try {
				if(isEquipKind(category)) {
					secondaryTemplateId = stream.readShort();
				}

				tint = stream.readByte();
			} catch (Exception ignored) {
			}

			(potion = build(itemId, templateId, name, (short)tint, effectText, description, category, ammoCount, maxStack, flags, secondaryTemplateId)).locked = true;
			effectCache.put(itemId + "", potion);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void cinitclone() {
		registry = new ObjectList((byte)0);
		pendingName = "";
	}

	/**
	 * Nulls the shared state, so cinitclone must run again before registry or pendingName are
	 * used.
	 */
	public static void clears() {
		registry = null;
		pendingName = null;
	}
}
