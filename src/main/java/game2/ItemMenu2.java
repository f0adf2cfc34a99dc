/*
 * An inventory grid menu that turns the focused entry into a set of action buttons and then turns
 * each pressed button's action code into a server request or a local screen change. createButtons
 * pairs labels with action codes 2 to 16, all with this menu passed in. getItemList resolves the
 * focused slot into selectedItem, asks that entry for its sub-item buttons for the current layout,
 * and rebuilds extras from it. onRelease switches on the pressed code, and the cases that break
 * instead of returning then pass the action on to the superclass. The layout byte chooses which
 * shared list onOpen clears and is sent with most requests.
 */
package game2;

public final class ItemMenu2 extends InventoryGrid {

	public Button buttonUse;

	public Button buttonInspect;

	public Button buttonDrop;

	public Button buttonEquip;

	public Button buttonStatusA;

	public Button buttonStatusB;

	public Button buttonSort;

	public Button buttonDiscard;

	public Button buttonAttack;

	public Button buttonSwap;

	public Button buttonRename;

	public Button buttonBack;

	public Button buttonConfirm;

	public Button buttonCancel;

	// quantities offered when choosing how many of a stack to move
	private int[] amountOptions;

	/**
	 * Passes Config.hpMax to the superclass as its third argument; the same value caps itemList in
	 * action 15. Layout 4 uses icon 9 and every other layout uses icon 6.
	 */
	public ItemMenu2(final String s, final ObjectList list, final byte layout) {
		super(s, list, Config.hpMax);
		// Index 1 (10) is also the threshold in action 4: only stacks larger than it get the
		// quantity picker.
		this.amountOptions = new int[] { 1, 10, 999 };
		this.tickFlag = 1;
		this.layout = layout;
		this.iconIndex = 6;
		if (layout == 4) {
			this.iconIndex = 9;
		}
	}

	/**
	 * Only while the world screen is current, clears pending messages on each non-null entry of
	 * the list that matches the layout: monsterList for 1, spriteList for 4, itemList for any
	 * other value. The superclass opening logic runs afterwards in every case.
	 */
	public final void onOpen() {
		if (GameCanvas.currentScreen == GameCanvas.world) {
			InventoryItem item;
			if (this.layout == 1) {
				for (int i = 0; i < Config.monsterList.size(); ++i) {
					if ((item = (InventoryItem) Config.monsterList.get(i)) != null) {
						item.clearPendingMessages();
					}
				}
			} else if (this.layout == 4) {
				for (int i = 0; i < Config.spriteList.size(); ++i) {
					if ((item = (InventoryItem) Config.spriteList.get(i)) != null) {
						item.clearPendingMessages();
					}
				}
			} else {
				for (int i = 0; i < Config.itemList.size(); ++i) {
					if ((item = (InventoryItem) Config.itemList.get(i)) != null) {
						item.clearPendingMessages();
					}
				}
			}
		}
		super.onOpen();
	}

	/**
	 * checkIdle runs only while an entry is selected.
	 */
	public final void update() {
		super.update();
		if (this.selectedItem != null) {
			this.checkIdle();
		}
	}

	/**
	 * Returns null unless a screen is current and GameScreen2 is in state 1. Otherwise it re-reads
	 * the slot at focusArea into selectedItem, which becomes null for an empty slot. For a
	 * non-null entry it sizes the cursor to the entry's panel height, fetches its sub-items for
	 * this layout and rebuilds extras. The list view's scroll target is reset to 0 whenever state
	 * 1 holds, even with nothing selected.
	 */
	public final ObjectList getItemList() {
		ObjectList subItems = null;
		if (GameCanvas.currentScreen != null && GameScreen2.isState((byte) 1)) {
			InventoryItem item;
			if ((item = (InventoryItem) this.items.get(super.focusArea)) != null) {
				this.selectedItem = item;
			} else {
				this.selectedItem = null;
			}
			if (this.selectedItem != null) {
				this.updateCursor(this.selectedItem.panelHeight, 2);
				subItems = this.selectedItem.getSubItems(this.layout);
				// In the bag a tradable item can be locked (12), a locked one unlocked (13).
				if (this.layout == 0 && subItems != null) {
					// Hidden entries get the code-12 button and all others the code-13 button,
					// added after the entry's own sub-items.
					subItems.add(this.selectedItem.hidden ? this.buttonSwap : this.buttonRename);
				}
				super.extras = InventoryItem.createList(this.selectedItem);
			}
			listView.targetOffset = 0;
		}
		return subItems;
	}

	/**
	 * onDismiss runs after every refresh, once the superclass refresh has finished.
	 */
	public final void refresh(final boolean b) {
		super.refresh(b);
		this.onDismiss();
	}

	/**
	 * onRelease looks only at the code, so changing a code here changes what the button does
	 * whatever its label. Codes 11 and 14 share the storeIn label.
	 */
	public final void createButtons() {
		this.buttonUse = new Button(Ids.sellShort, 2, this);
		this.buttonDrop = new Button(Ids.use, 6, this);
		this.buttonInspect = new Button(Ids.wear, 3, this);
		this.buttonEquip = new Button(Ids.discard, 4, this);
		this.buttonStatusA = new Button(new StringBuffer().append(Ids.useSelf).append(": ").append(Ids.on).toString(), 7, this);
		this.buttonStatusB = new Button(new StringBuffer().append(Ids.useSelf).append(": ").append(Ids.off).toString(), 8, this);
		this.buttonSort = new Button(Ids.bindKey, 9, this);
		this.buttonDiscard = new Button(Ids.unbindKey, 10, this);
		this.buttonAttack = new Button(Ids.storeIn, 11, this);
		this.buttonSwap = new Button(Ids.lock, 12, this);
		this.buttonRename = new Button(Ids.open, 13, this);
		this.buttonBack = new Button(Ids.storeIn, 14, this);
		this.buttonConfirm = new Button(Ids.upgrade, 15, this);
		this.buttonCancel = new Button(Ids.cancel, 16, this);
	}

	/**
	 * value is read only by code 5, where it carries the amount picked in the quantity list.
	 */
	public final void onRelease(final int action, final int value) {
		switch (action) {
		case 2:
			if (this.selectedItem == null) {
				return;
			}
			// A hidden entry whose equipSlot is 1 to 4 and equal to the player's rank gets a
			// target list holding only the message box's down button, and no request is sent.
			if (this.selectedItem.hidden && this.selectedItem.equipSlot > 0 && this.selectedItem.equipSlot < 5
					&& this.selectedItem.equipSlot == Effects.player.rank) {
				final ObjectList options = new ObjectList();
				options.add(GameCanvas.messageBox.downButton);
				GameCanvas.showTargetList(Ids.usingMount, this.selectedItem, (short) this.layout, options);
				break;
			}
			MessageSender.getInstance().sendItemDrop(this.layout, ((InventoryItem) this.selectedItem).type, this.selectedItem.serial);
			break;
		case 3:
			if (this.selectedItem == null) {
				return;
			}
			// Entries that are not hidden get a notice with the up button; only hidden entries
			// send the order request.
			if (!this.selectedItem.hidden) {
				final ObjectList options = new ObjectList();
				options.add(GameCanvas.messageBox.upButton);
				GameCanvas.showTargetList(Ids.usageNotice, this.selectedItem, (short) this.layout, options);
				break;
			}
			MessageSender.getInstance().sendItemOrder(this.layout, ((InventoryItem) this.selectedItem).type, this.selectedItem.serial);
			break;
		case 4:
			GameCanvas.showText(Ids.wait);
			if (this.selectedItem != null) {
				// A type-4 stack of more than 10 gets a picker with one button per option it can
				// cover, plus one for the whole stack. For example, a stack of 50 offers 1 and 10,
				// skips 999 because 50 < 999, then adds 50. Each of these buttons reports code 5
				// with its amount.
				if (((InventoryItem) this.selectedItem).type == 4) {
					if (this.selectedItem.quantity > this.amountOptions[1]) {
						final short quantity = this.selectedItem.quantity;
						final ObjectList options = new ObjectList((byte) 0);
						for (int i = 0; i < this.amountOptions.length; ++i) {
							if (quantity >= this.amountOptions[i]) {
								options.add(new Button(new StringBuffer().append(this.amountOptions[i]).toString(), 5,
										this.amountOptions[i], this));
							}
						}
						options.add(new Button(Ids.classFilters[0], 5, quantity, this));
						GameCanvas.showListMessage(new StringBuffer().append(Ids.choose).append(" ").append(Ids.quantity).toString(),
								options);
						break;
					}
					// Type-4 stacks of 10 or fewer send a fixed amount of 1.
					MessageSender.getInstance().sendSlotValue(this.layout, this.selectedItem.serial, 1);
					GameCanvas.clearOverlayIfClosed();
					GameCanvas.showText(Ids.wait);
					break;
				} else {
					// Entries of any other type send a slot request without an amount.
					MessageSender.getInstance().sendSlotRequest(this.layout, this.selectedItem.serial);
					GameCanvas.clearOverlayIfClosed();
					GameCanvas.showText(Ids.wait);
				}
			}
			break;
		case 5:
			GameCanvas.showText(Ids.wait);
			if (this.selectedItem == null) {
				return;
			}
			// Sends the amount chosen from the picker built in case 4.
			MessageSender.getInstance().sendSlotValue(this.layout, this.selectedItem.serial, value);
			GameCanvas.clearOverlayIfClosed();
			GameCanvas.showText(Ids.wait);
			break;
		case 6:
			// Use and the status and quick-slot actions below apply only to category-4 items.
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).type != 4) {
				return;
			}
			this.selectedItem.onStateChange(this.layout);
			break;
		case 7:
			// Codes 7 to 10 also need a player; 7 goes to Config.bindPotion, 8 to
			// Config.onItemRemoved, 9 and 10 to QuickSlot.
			if (Effects.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).type != 4) {
				return;
			}
			Config.bindPotion(this.selectedItem);
			break;
		case 8:
			if (Effects.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).type != 4) {
				return;
			}
			Config.onItemRemoved(this.selectedItem);
			break;
		case 9:
			if (Effects.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).type != 4) {
				return;
			}
			QuickSlot.assign(this.selectedItem);
			break;
		case 10:
			if (Effects.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).type != 4) {
				return;
			}
			QuickSlot.unassign(this.selectedItem);
			break;
		case 11:
			if (this.selectedItem == null) {
				return;
			}
			this.selectedItem.showItemInfo(this.selectedItem.serial);
			break;
		case 12:
			if (this.selectedItem == null) {
				return;
			}
			// Codes 12 and 13 send the same request and differ only in the leading byte, 0 or 1.
			MessageSender.getInstance().sendItemCode((byte) 0, ((InventoryItem) this.selectedItem).type, this.selectedItem.serial);
			break;
		case 13:
			if (this.selectedItem == null) {
				return;
			}
			MessageSender.getInstance().sendItemCode((byte) 1, ((InventoryItem) this.selectedItem).type, this.selectedItem.serial);
			break;
		case 14:
			if (this.selectedItem == null) {
				return;
			}
			InventoryItem.showLevelRequirement((int) this.selectedItem.serial, (int) this.selectedItem.quantity);
			break;
		case 15:
			if (this.selectedItem == null) {
				return;
			}
			// Refused once itemList holds Config.hpMax entries or more.
			if (Config.itemList.size() >= Config.hpMax) {
				GameCanvas.playerController.showMessage(Ids.bagFull, Effects.player, false);
				return;
			}
			final ObjectList entries = new ObjectList((byte) 0);
			// Starts the defense screen for the selection, makes it the only entry of state2's
			// list with index 0, sets world as state2's return screen and switches to state 1
			// before calling onEnter.
			GameCanvas.defenseScreen.startStage(this.selectedItem);
			entries.add(GameCanvas.defenseScreen);
			GameCanvas.state2.setList(entries);
			GameCanvas.state2.selectedIndex = 0;
			GameCanvas.state2.gameScreen = GameCanvas.world;
			GameScreen2.setState((byte) 1);
			GameCanvas.state2.onEnter();
			break;
		case 16:
			if (Effects.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).type != 4) {
				return;
			}
			// Removes Config.autoPotionSlot; the selection only decides whether the action is
			// allowed. A refresh is requested only for a local player.
			Config.onItemRemoved(Config.autoPotionSlot);
			if (Effects.player.local) {
				MessageSender.getInstance().sendRefresh();
			}
			break;
		default:
			break;
		}
		// Reached only by the cases that break rather than return.
		super.onRelease(action, value);
	}
}
