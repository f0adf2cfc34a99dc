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

	public ItemMenu2(final String s, final ObjectList list, final byte layout) {
		super(s, list, Backpack.capacity);
		// Offered move amounts in ascending order; the option loop lists only those not above the
		// stack's quantity, then always adds an "all" entry.
		this.amountOptions = new int[] { 1, 10, 999 };
		this.menuType = 1;
		this.layout = layout;
		this.menuSize = 6;
		// Layout 4 gets a larger menu size (9 instead of 6); onOpen also treats layout 4 as the
		// trade list.
		if (layout == 4) {
			this.menuSize = 9;
		}
	}

	/**
	 * Clears pending messages on every item of the list this layout shows, but only while the
	 * world screen is current. Layout 1 maps to stored items, layout 4 to trade items, any other
	 * layout to the backpack. Null entries are skipped.
	 */
	public final void onOpen() {
		if (GameCanvas.currentScreen == GameCanvas.worldScreen) {
			InventoryItem item;
			if (this.layout == 1) {
				for (int i = 0; i < Backpack.storedItems.size(); ++i) {
					if ((item = (InventoryItem) Backpack.storedItems.get(i)) != null) {
						item.clearPendingMessages();
					}
				}
			} else if (this.layout == 4) {
				for (int i = 0; i < Backpack.tradeItems.size(); ++i) {
					if ((item = (InventoryItem) Backpack.tradeItems.get(i)) != null) {
						item.clearPendingMessages();
					}
				}
			} else {
				for (int i = 0; i < Backpack.items.size(); ++i) {
					if ((item = (InventoryItem) Backpack.items.get(i)) != null) {
						item.clearPendingMessages();
					}
				}
			}
		}
		super.onOpen();
	}

	public final void update() {
		super.update();
		if (this.selectedItem != null) {
			this.clearOverlayIfClosed();
		}
	}

	/**
	 * Selects the item under the cursor and returns its sub-items (the action buttons), or null
	 * when the slot is empty or focus is not on the list. Scroll inertia is reset only on the
	 * focused path.
	 */
	public final ObjectList takeSelection() {
		ObjectList subItems = null;
		if (GameCanvas.currentScreen != null && GameScreen2.isFocused((byte) 1)) {
			InventoryItem item;
			if ((item = (InventoryItem) this.items.get(super.cursor)) != null) {
				this.selectedItem = item;
			} else {
				this.selectedItem = null;
			}
			if (this.selectedItem != null) {
				this.setPanelHeight(this.selectedItem.detailHeight, 2);
				subItems = this.selectedItem.getSubItems(this.layout);
				super.detailList = InventoryItem.createList(this.selectedItem);
			}
			infoScroll.inertia = 0;
		}
		return subItems;
	}

	/**
	 * The base refresh runs first, then onDismiss.
	 */
	public final void refresh(final boolean b) {
		super.refresh(b);
		this.onDismiss();
	}

	public final void createButtons() {
		this.buttonUse = new Button(Strings.useText, 2, this);
		this.buttonDrop = new Button(Strings.dropText, 6, this);
		this.buttonInspect = new Button(Strings.inspectText, 3, this);
		this.buttonEquip = new Button(Strings.equipText, 4, this);
		this.buttonStatusA = new Button(new StringBuffer().append(Strings.statusText).append(": ").append(Strings.statusAText).toString(), 7, this);
		this.buttonStatusB = new Button(new StringBuffer().append(Strings.statusText).append(": ").append(Strings.statusBText).toString(), 8, this);
		this.buttonSort = new Button(Strings.sortText, 9, this);
		this.buttonDiscard = new Button(Strings.discardText, 10, this);
		this.buttonAttack = new Button(Strings.attackText, 11, this);
		this.buttonSwap = new Button(Strings.swapText, 12, this);
		this.buttonRename = new Button(Strings.renameText, 13, this);
		this.buttonBack = new Button(Strings.attackText, 14, this);
		this.buttonConfirm = new Button(Strings.confirmText, 15, this);
		this.buttonCancel = new Button(Strings.cancelText, 16, this);
	}

	/**
	 * Every action ends by calling the base onRelease, except the early returns, which skip it.
	 */
	public final void onRelease(final int action, final int value) {
		switch (action) {
		case 2:
			if (this.selectedItem == null) {
				return;
			}
			// A hidden item whose equip slot is 1 to 4 and equals the player's active slot is not
			// used. A notice dialog is shown instead.
			if (this.selectedItem.hidden && this.selectedItem.equipSlot > 0 && this.selectedItem.equipSlot < 5
					&& this.selectedItem.equipSlot == World.player.activeSlot) {
				final ObjectList options = new ObjectList();
				options.add(GameCanvas.messageBox.confirmButton);
				GameCanvas.showItemDialog(Strings.equippedText, this.selectedItem, (short) this.layout, options);
				break;
			}
			MessageSender.getInstance().sendUse(this.layout, ((InventoryItem) this.selectedItem).category, this.selectedItem.serial);
			break;
		case 3:
			if (this.selectedItem == null) {
				return;
			}
			// A visible item only gets an inspect prompt. The equip request is sent only for
			// hidden items.
			if (!this.selectedItem.hidden) {
				final ObjectList options = new ObjectList();
				options.add(GameCanvas.messageBox.acceptButton);
				GameCanvas.showItemDialog(Strings.inspectPromptText, this.selectedItem, (short) this.layout, options);
				break;
			}
			MessageSender.getInstance().sendEquip(this.layout, ((InventoryItem) this.selectedItem).category, this.selectedItem.serial);
			break;
		case 4:
			// The waiting indicator is shown before the null check, so it also appears when
			// nothing is selected.
			GameCanvas.showWaiting(Strings.waitText);
			if (this.selectedItem != null) {
				if (((InventoryItem) this.selectedItem).category == 4) {
					// Only category-4 stacks larger than the middle option (10) get an amount
					// chooser. For example, quantity 50 offers 1, 10 and "all" (50), and 999 is
					// left out.
					if (this.selectedItem.quantity > this.amountOptions[1]) {
						final short quantity = this.selectedItem.quantity;
						final ObjectList options = new ObjectList((byte) 0);
						for (int i = 0; i < this.amountOptions.length; ++i) {
							if (quantity >= this.amountOptions[i]) {
								options.add(new Button(new StringBuffer().append(this.amountOptions[i]).toString(), 5,
										this.amountOptions[i], this));
							}
						}
						options.add(new Button(Strings.allText, 5, quantity, this));
						GameCanvas.showChoice(new StringBuffer().append(Strings.chooseText).append(" ").append(Strings.amountText).toString(),
								options);
						break;
					}
					// A category-4 stack of 10 or fewer always moves exactly one unit.
					MessageSender.getInstance().sendMoveAmount(this.layout, this.selectedItem.serial, 1);
					GameCanvas.closeDialog();
					GameCanvas.showWaiting(Strings.waitText);
					break;
				} else {
					MessageSender.getInstance().sendMove(this.layout, this.selectedItem.serial);
					GameCanvas.closeDialog();
					GameCanvas.showWaiting(Strings.waitText);
				}
			}
			break;
		// Amount chosen from the case-4 chooser: value is the count carried by the pressed button.
		case 5:
			GameCanvas.showWaiting(Strings.waitText);
			if (this.selectedItem == null) {
				return;
			}
			MessageSender.getInstance().sendMoveAmount(this.layout, this.selectedItem.serial, value);
			GameCanvas.closeDialog();
			GameCanvas.showWaiting(Strings.waitText);
			break;
		case 6:
			// Drop and the status and quick-slot actions below apply only to category-4 items.
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).category != 4) {
				return;
			}
			this.selectedItem.drop(this.layout);
			break;
		case 7:
			if (World.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).category != 4) {
				return;
			}
			Backpack.setStatusA(this.selectedItem);
			break;
		case 8:
			if (World.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).category != 4) {
				return;
			}
			Backpack.setStatusB(this.selectedItem);
			break;
		case 9:
			if (World.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).category != 4) {
				return;
			}
			QuickSlot.assign(this.selectedItem);
			break;
		case 10:
			if (World.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).category != 4) {
				return;
			}
			QuickSlot.unassign(this.selectedItem);
			break;
		case 11:
			if (this.selectedItem == null) {
				return;
			}
			this.selectedItem.applyAction(this.selectedItem.serial);
			break;
		case 12:
			if (this.selectedItem == null) {
				return;
			}
			MessageSender.getInstance().sendToggle((byte) 0, ((InventoryItem) this.selectedItem).category, this.selectedItem.serial);
			break;
		case 13:
			if (this.selectedItem == null) {
				return;
			}
			MessageSender.getInstance().sendToggle((byte) 1, ((InventoryItem) this.selectedItem).category, this.selectedItem.serial);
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
			// Refused when the backpack already holds capacity items, before the popup is built.
			if (Backpack.items.size() >= Backpack.capacity) {
				GameCanvas.playerController.showMessage(Strings.bagFullText, World.player, false);
				return;
			}
			final ObjectList entries = new ObjectList((byte) 0);
			GameCanvas.itemSlot.setItem(this.selectedItem);
			entries.add(GameCanvas.itemSlot);
			GameCanvas.popupMenu.setEntries(entries);
			GameCanvas.popupMenu.selectedIndex = 0;
			GameCanvas.popupMenu.setReturnScreen(GameCanvas.returnScreen);
			GameScreen2.setFocus((byte) 1);
			GameCanvas.popupMenu.open();
			break;
		case 16:
			if (World.player == null) {
				return;
			}
			if (this.selectedItem == null || ((InventoryItem) this.selectedItem).category != 4) {
				return;
			}
			// Resets status B to the default instead of the selected item. The item check only
			// gates the action.
			Backpack.setStatusB(Backpack.defaultStatus);
			if (World.player.syncEnabled) {
				MessageSender.getInstance().sendRefresh();
			}
			break;
		default:
			break;
		}
		super.onRelease(action, value);
	}
}
