/*
 * Inventory-style command menu that tracks the highlighted GameItem, builds its option buttons and
 * turns each chosen button into a server request, a dialog or a local player action. pickItem
 * records the item under the selection and returns its option sub-list. initButtons creates the
 * MenuItems whose command ids (2 to 16) come back through onCommand with a value. onCommand reads
 * selectedItem, so pickItem must have run for the current selection first. menuType picks which
 * Player list refreshAll walks and is sent with most server commands.
 */
package game;

public final class CommandMenu extends Screen {

	public MenuItem firstButton;
	public MenuItem thirdButton;
	public MenuItem secondButton;
	public MenuItem fourthButton;
	public MenuItem firstLabelButton;
	public MenuItem secondLabelButton;
	public MenuItem fifthButton;
	public MenuItem sixthButton;
	public MenuItem seventhButton;
	public MenuItem eighthButton;
	public MenuItem ninthButton;
	public MenuItem tenthButton;
	public MenuItem eleventhButton;
	public MenuItem twelfthButton;
	/**
	 * Preset drop quantities offered by command 4. Index 1 (10) also sets the stack size above
	 * which the quantity choice appears.
	 */
	private int[] levelThresholds = {1, 10, 999};

	/**
	 * menuType 4 uses icon 9 instead of 6. The same value selects the effect list in refreshAll
	 * and is passed to getSubList and the server.
	 */
	public CommandMenu(String menuTitle, ObjectList items, byte menuType) {
		super(menuTitle, items, Player.baseHpScale);
		((MenuPanel)this).align = 1;
		this.menuType = menuType;
		this.iconIndex = 6;
		if (menuType == (byte)4) {
			this.iconIndex = 9;
		}
	}

	public final void refreshAll() {
		int index;
		GameItem item;
		// Items are refreshed only while the inventory screen is showing, but the parent refresh
		// runs either way. Null slots are skipped. menuType 1 walks recipes, 4 walks effects, and
		// any other value walks the bag.
		if (GameScreen.screen == GameScreen.inventoryScreen) {
			if (this.menuType == 1) {
				for (index = 0; index < Player.recipeList.size(); ++index) {
					if ((item = (GameItem)Player.recipeList.get(index)) != null) {
						item.refresh();
					}
				}
			} else if (this.menuType == 4) {
				for (index = 0; index < Player.effectList.size(); ++index) {
					if ((item = (GameItem)Player.effectList.get(index)) != null) {
						item.refresh();
					}
				}
			} else {
				for (index = 0; index < Player.bagItems.size(); ++index) {
					if ((item = (GameItem)Player.bagItems.get(index)) != null) {
						item.refresh();
					}
				}
			}
		}

		super.refreshAll();
	}

	public final void tick() {
		super.tick();
		// updateIdle runs only while an item is selected.
		if (this.selectedItem != null) {
			this.updateIdle();
		}

	}

	/**
	 * Returns null when no screen is active, focus 1 is not held, or the slot is empty. Otherwise
	 * it sets selectedItem, lays out its detail, returns its options for this menuType and scrolls
	 * the detail back to the top, so later commands act on this item.
	 */
	public final ObjectList pickItem() {
		ObjectList options = null;
		if (GameScreen.screen != null && Camera.isFocus((byte)1)) {
			GameItem item;
			if ((item = (GameItem)this.itemList.get(super.selection)) != null) {
				this.selectedItem = item;
			} else {
				this.selectedItem = null;
			}

			if (this.selectedItem != null) {
				this.layoutDetail(this.selectedItem.height, 2);
				options = this.selectedItem.getSubList(this.menuType);
				this.itemInfo = GameItem.wrapList(this.selectedItem);
			}

			this.scrollBar.target = 0;
		}

		return options;
	}

	public final void onFocus(boolean focused) {
		super.onFocus(focused);
		this.reset();
	}

	/**
	 * Command ids are fixed here and decoded by onCommand. The two buttons sharing the details
	 * label map to different actions, 11 and 14.
	 */
	public final void initButtons() {
		this.firstButton = new MenuItem(Strings.useLabel, 2, this);
		this.secondButton = new MenuItem(Strings.applyLabel, 6, this);
		this.thirdButton = new MenuItem(Strings.removeLabel, 3, this);
		this.fourthButton = new MenuItem(Strings.dropLabel, 4, this);
		this.firstLabelButton = new MenuItem(new StringBuffer().append(Strings.slotLabel).append(": ").append(Strings.slotAssignLabel).toString(), 7, this);
		this.secondLabelButton = new MenuItem(new StringBuffer().append(Strings.slotLabel).append(": ").append(Strings.slotClearLabel).toString(), 8, this);
		this.fifthButton = new MenuItem(Strings.shortcutAddLabel, 9, this);
		this.sixthButton = new MenuItem(Strings.shortcutRemoveLabel, 10, this);
		this.seventhButton = new MenuItem(Strings.detailsLabel, 11, this);
		this.eighthButton = new MenuItem(Strings.lockLabel, 12, this);
		this.ninthButton = new MenuItem(Strings.unlockLabel, 13, this);
		this.tenthButton = new MenuItem(Strings.detailsLabel, 14, this);
		this.eleventhButton = new MenuItem(Strings.transferLabel, 15, this);
		this.twelfthButton = new MenuItem(Strings.arrangeLabel, 16, this);
	}

	/**
	 * Cases that end in return skip super.onCommand. Cases that break, and unknown ids, fall
	 * through to it. Most cases need a selected item and do nothing without one.
	 */
	public final void onCommand(int command, int value) {
		switch(command) {
		case 2:
			if (this.selectedItem == null) {
				return;
			}

			// Only an active item whose rank is 1 to 4 and equals the hero's rank waits behind a
			// confirmation dialog. Any other active item, and every inactive item, is sent at
			// once.
			if (this.selectedItem.active) {
				if (this.selectedItem.rank <= 0 || this.selectedItem.rank >= 5 || this.selectedItem.rank != GameScreen2.hero.rank) {
					ServerCommands.getInstance().sendCommandTargetShort(this.menuType, this.selectedItem.type, this.selectedItem.code);
					break;
				}

				ObjectList options;
				(options = new ObjectList()).add(GameScreen.message.classConfirmOption);
				GameScreen.showItemDialog(Strings.classConfirmMessage, this.selectedItem, (short)this.menuType, options);
				break;
			}

			ServerCommands.getInstance().sendCommandTargetShort(this.menuType, this.selectedItem.type, this.selectedItem.code);
			break;
		case 3:
			if (this.selectedItem == null) {
				return;
			}

			// The opposite of case 2: an inactive item needs confirmation before removal, while an
			// active one is sent directly.
			if (this.selectedItem.active) {
				ServerCommands.getInstance().sendTargetedCommand(this.menuType, this.selectedItem.type, this.selectedItem.code);
			} else {
				ObjectList options;
				(options = new ObjectList()).add(GameScreen.message.confirmOption);
				GameScreen.showItemDialog(Strings.removeConfirmMessage, this.selectedItem, (short)this.menuType, options);
			}
			break;
		case 4:
			GameScreen.showMessage(Strings.waitMessage);
			if (this.selectedItem != null) {
				// Type 4 stacks larger than 10 get a quantity picker, and smaller ones drop a
				// single unit straight away. Other types are sent by code alone, with no quantity.
				if (this.selectedItem.type == 4) {
					if (this.selectedItem.amount > this.levelThresholds[1]) {
						short amount = this.selectedItem.amount;
						CommandMenu menu = this;
						ObjectList options = new ObjectList((byte)0);

						// Offer each preset quantity the stack can cover, then the whole stack
						for (int i = 0; i < menu.levelThresholds.length; ++i) {
							if (amount >= menu.levelThresholds[i]) {
								options.add(new MenuItem((new StringBuffer()).append(menu.levelThresholds[i]).toString(), 5, menu.levelThresholds[i], menu));
							}
						}

						// Each choice carries command 5 with its quantity as the value, handled by
						// case 5. Amount 25 yields 1, 10 and All (25); amount 1000 yields 1, 10,
						// 999 and All.
						options.add(new MenuItem(Strings.allLabel, 5, amount, menu));
						GameScreen.showChoice((new StringBuffer()).append(Strings.quantityTitle).append(" ").append(Strings.quantityPrompt).toString(), options);
						break;
					}

					ServerCommands.getInstance().sendCommandShortInt(this.menuType, this.selectedItem.code, 1);
					GameScreen.closeDialog();
					GameScreen.showMessage(Strings.waitMessage);
				} else {
					ServerCommands.getInstance().sendCommandShort(this.menuType, this.selectedItem.code);
					GameScreen.closeDialog();
					GameScreen.showMessage(Strings.waitMessage);
				}
			}
			break;
		case 5:
			GameScreen.showMessage(Strings.waitMessage);
			if (this.selectedItem == null) {
				return;
			}

			// value is the quantity attached to the choice picked in case 4.
			ServerCommands.getInstance().sendCommandShortInt(this.menuType, this.selectedItem.code, value);
			GameScreen.closeDialog();
			GameScreen.showMessage(Strings.waitMessage);
			break;
		case 6:
			// Cases 6 to 10 and 16 act only on type 4 items. Cases 7 to 10 and 16 also need a
			// hero.
			if (this.selectedItem != null && this.selectedItem.type == 4) {
				this.selectedItem.onUse(this.menuType);
				break;
			}
			return;
		case 7:
			if (GameScreen2.hero == null) {
				return;
			}

			if (this.selectedItem != null && this.selectedItem.type == 4) {
				Player.equipPotion(this.selectedItem);
				break;
			}
			return;
		case 8:
			if (GameScreen2.hero == null) {
				return;
			}

			if (this.selectedItem != null && this.selectedItem.type == 4) {
				Player.unequipPotion(this.selectedItem);
				break;
			}
			return;
		case 9:
			if (GameScreen2.hero == null) {
				return;
			}

			if (this.selectedItem != null && this.selectedItem.type == 4) {
				HotbarSlot.addItem(this.selectedItem);
				break;
			}
			return;
		case 10:
			if (GameScreen2.hero == null) {
				return;
			}

			if (this.selectedItem != null && this.selectedItem.type == 4) {
				HotbarSlot.removeItem(this.selectedItem);
				break;
			}
			return;
		case 11:
			if (this.selectedItem == null) {
				return;
			}

			this.selectedItem.showDetail(this.selectedItem.code);
			break;
		case 12:
			if (this.selectedItem == null) {
				return;
			}

			ServerCommands.getInstance().sendTargetedByteShort((byte)0, this.selectedItem.type, this.selectedItem.code);
			break;
		case 13:
			if (this.selectedItem == null) {
				return;
			}

			ServerCommands.getInstance().sendTargetedByteShort((byte)1, this.selectedItem.type, this.selectedItem.code);
			break;
		case 14:
			if (this.selectedItem == null) {
				return;
			}

			GameItem.showRequirement((int)this.selectedItem.code, (int)this.selectedItem.amount);
			break;
		case 15:
			if (this.selectedItem == null) {
				return;
			}

			// Transfer is refused once the bag holds Player.baseHpScale items, the same value the
			// constructor passes to its parent.
			if (Player.bagItems.size() >= Player.baseHpScale) {
				GameScreen.notifier.show(Strings.bagFullMessage, GameScreen2.hero, false);
				return;
			}

			ObjectList options = new ObjectList((byte)0);
			GameScreen.transferEntry.setItem(this.selectedItem);
			options.add(GameScreen.transferEntry);
			GameScreen.popup.setOptions(options);
			GameScreen.popup.selectedIndex = 0;
			GameScreen.popup.setOwner(GameScreen.gameView);
			// The popup lists only the transfer entry, preselected and owned by the game view.
			// Focus 1 is set before it opens.
			Camera.setFocus((byte)1);
			GameScreen.popup.open();
			break;
		case 16:
			if (GameScreen2.hero == null) {
				return;
			}

			if (this.selectedItem != null && this.selectedItem.type == 4) {
				// Reapplies the player's current layout. The server is told only when the hero is
				// synced.
				Player.applyLayout(Player.layout);
				if (GameScreen2.hero.synced) {
					ServerCommands.getInstance().sendSubFour();
				}
				break;
			}
			return;
		default:
			break;
		}

		super.onCommand(command, value);
	}

}
