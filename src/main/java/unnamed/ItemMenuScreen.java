/*
 * Lists the hero's items for one mode and turns menu commands on the selected item into messages,
 * dialogs or local hero changes. The mode picks which Hero list updateLogic scans (heroes for 1,
 * pickups for 4, effects otherwise) and is sent with most messages. selectEntry takes the focused
 * item from pendingList at tick, positions its detail panel and returns its entries. onCommand
 * then acts on selectedItem by command number; these are the numbers createButtons gives its
 * buttons, plus 5 for quantity choices. Many cases return early, skipping the superclass handler.
 */
package unnamed;

public final class ItemMenuScreen extends ListScreen
{
    // menu buttons
    public MenuItem primaryButton;
    public MenuItem tertiaryButton;
    public MenuItem secondaryButton;
    public MenuItem exitButton;
    public MenuItem buyButton;
    public MenuItem sellButton;
    public MenuItem upgradeButton;
    public MenuItem repairButton;
    public MenuItem moveButton;
    public MenuItem infoButton;
    public MenuItem dismissButton;
    public MenuItem moveAltButton;
    public MenuItem renameButton;
    public MenuItem deleteButton;

    /**
     * Quantity steps offered in the count menu; the middle one, 10, is also the quantity above
     * which that menu appears.
     */
    private int[] thresholds;

    public ItemMenuScreen(final String name, final ObjectList entries, final byte mode)
    {
        // Hero.baseSpeed goes to the superclass here and is reused by command 15 as the
        // effects-list limit.
        super(name, entries, Hero.baseSpeed);
        thresholds = new int[] { 1, 10, 999 };
        this.screenKind = 1;
        this.mode = mode;
        this.menuLayout = 6;
        // Mode 4 uses menu layout 9, every other mode 6.
        if (mode == 4)
        {
            this.menuLayout = 9;
        }
    }

    public final void updateLogic()
    {
        // Markers are cleared only while the current scene is the expected one; the superclass
        // update runs either way.
        if (GameScreen.currentScene == GameScreen.expectedScene)
        {
            if (mode == 1)
            {
                for (int index = 0; index < Hero.heroes.size(); index++)
                {
                    GameItem item;
                    if ((item = (GameItem) Hero.heroes.get(index)) != null)
                    {
                        item.removeMarkers();
                    }
                }
            }
            else if (mode == 4)
            {
                for (int index = 0; index < Hero.pickups.size(); index++)
                {
                    GameItem item;
                    if ((item = (GameItem) Hero.pickups.get(index)) != null)
                    {
                        item.removeMarkers();
                    }
                }
            }
            else
            {
                for (int index = 0; index < Hero.effects.size(); index++)
                {
                    GameItem item;
                    if ((item = (GameItem) Hero.effects.get(index)) != null)
                    {
                        item.removeMarkers();
                    }
                }
            }
        }
        super.updateLogic();
    }

    public final void onFrame()
    {
        super.onFrame();
        // checkReopen runs only while an item is selected.
        if (selectedItem != null)
        {
            checkReopen();
        }
    }

    public final ObjectList selectEntry()
    {
        ObjectList result = null;
        if (GameScreen.currentScene != null && Camera.isMode((byte) 1))
        {
            GameItem item;
            // A null slot clears the selection.
            if ((item = (GameItem) pendingList.get(super.tick)) != null)
            {
                selectedItem = item;
            }
            else
            {
                selectedItem = null;
            }
            if (selectedItem != null)
            {
                positionItem(selectedItem.panelHeight, 2);
                result = selectedItem.createEntries(mode);
                super.visibleList = GameItem.wrapList(selectedItem);
            }
            // The detail scroll bar returns to the top even when nothing is selected.
            scrollBar.position = 0;
        }
        return result;
    }

    public final void setActive(final boolean active)
    {
        super.setActive(active);
        // State is reset whenever the active flag is set, whichever way.
        resetState();
    }

    public final void createButtons()
    {
        // Each button's number is the command onCommand receives; 11 and 14 share a label but act
        // differently.
        primaryButton = new MenuItem(Labels.primaryLabel, 2, this);
        secondaryButton = new MenuItem(Labels.secondaryLabel, 6, this);
        tertiaryButton = new MenuItem(Labels.tertiaryLabel, 3, this);
        exitButton = new MenuItem(Labels.exitLabel, 4, this);
        buyButton = new MenuItem(Labels.actionPrefix + ": "
            + Labels.buyLabel, 7, this);
        sellButton = new MenuItem(Labels.actionPrefix + ": "
            + Labels.sellLabel, 8, this);
        upgradeButton = new MenuItem(Labels.upgradeLabel, 9, this);
        repairButton = new MenuItem(Labels.repairLabel, 10, this);
        moveButton = new MenuItem(Labels.moveLabel, 11, this);
        infoButton = new MenuItem(Labels.infoLabel, 12, this);
        dismissButton = new MenuItem(Labels.dismissLabel, 13, this);
        moveAltButton = new MenuItem(Labels.moveLabel, 14, this);
        renameButton = new MenuItem(Labels.renameLabel, 15, this);
        deleteButton = new MenuItem(Labels.deleteLabel, 16, this);
    }

    public final void onCommand(final int cmd, final int param)
    {
        switch (cmd)
        {
            case 2:
                if (selectedItem == null)
                {
                    return;
                }
                // Hidden items whose rank is 1 to 4 and equals the local player's level get a
                // dialog with split options; all others are sent directly with mode, type and key.
                if (selectedItem.hidden && selectedItem.rank > 0 && selectedItem.rank < 5 && selectedItem.rank == EffectSpawner.localPlayer.level)
                {
                    final ObjectList dialogOptions = new ObjectList();
                    dialogOptions.add(GameScreen.messageBox.splitOptions);
                    GameScreen.showItemDialog(Labels.useDialogTitle, selectedItem, (short) mode, dialogOptions);
                }
                else
                {
                    MessageSender.getInstance().sendModeTargetShort(mode, ((GameItem) selectedItem).type, selectedItem.itemKey);
                }
                break;

            case 3:
                if (selectedItem == null)
                {
                    return;
                }
                // Hidden items are sent at once; others go through a dialog with drop options.
                if (selectedItem.hidden)
                {
                    MessageSender.getInstance().sendByteByteShort(mode, ((GameItem) selectedItem).type, selectedItem.itemKey);
                }
                else
                {
                    final ObjectList dropOptions = new ObjectList();
                    dropOptions.add(GameScreen.messageBox.dropOptions);
                    GameScreen.showItemDialog(Labels.dropDialogTitle, selectedItem, (short) mode, dropOptions);
                }
                break;

            case 4:
                GameScreen.showStatus(Labels.pendingStatus);
                if (selectedItem == null)
                {
                    break;
                }
                // Type 4 items with quantity above 10 get a count menu. Smaller type 4 stacks send
                // a count of 1, and other types a plain select.
                if (((GameItem) selectedItem).type == 4)
                {
                    if (selectedItem.quality > thresholds[1])
                    {
                        // offer every threshold up to the held quantity, plus the full quantity
                        final short maxCount = selectedItem.quality;
                        // Example: quality 50 gives choices 1 and 10 plus the max entry for 50;
                        // 999 appears only from 999 up. Each choice issues command 5 with its
                        // count as param.
                        final ItemMenuScreen itemMenuScreen = this;
                        final ObjectList countChoices = new ObjectList((byte) 0);
                        for (int index = 0; index < itemMenuScreen.thresholds.length; index++)
                        {
                            if (maxCount >= itemMenuScreen.thresholds[index])
                            {
                                countChoices.add(new MenuItem(itemMenuScreen.thresholds[index] + "", 5, itemMenuScreen.thresholds[index], itemMenuScreen));
                            }
                        }
                        countChoices.add(new MenuItem(Labels.maxCountLabel, 5, maxCount, itemMenuScreen));
                        GameScreen.openList(Labels.countTitle + " " + Labels.countTitleSuffix, countChoices);
                    }
                    else
                    {
                        MessageSender.getInstance().sendByteShortInt(mode, selectedItem.itemKey, 1);
                        // The pending status is shown before the send and again after the overlay
                        // is cleared.
                        GameScreen.clearOverlayIfIdle();
                        GameScreen.showStatus(Labels.pendingStatus);
                    }
                }
                else
                {
                    MessageSender.getInstance().sendSelectShort(mode, selectedItem.itemKey);
                    GameScreen.clearOverlayIfIdle();
                    GameScreen.showStatus(Labels.pendingStatus);
                }
                break;

            case 5:
                GameScreen.showStatus(Labels.pendingStatus);
                if (selectedItem == null)
                {
                    return;
                }
                // param is the count picked in the menu built under command 4.
                MessageSender.getInstance().sendByteShortInt(mode, selectedItem.itemKey, param);
                GameScreen.clearOverlayIfIdle();
                GameScreen.showStatus(Labels.pendingStatus);
                break;

            case 6:
                // Commands 6 to 10 and 16 accept only type 4 items.
                if (selectedItem == null || ((GameItem) selectedItem).type != 4)
                {
                    return;
                }
                selectedItem.onTick(mode);
                break;

            case 7:
                // Commands 7 to 10 and 16 also need a local player.
                if (EffectSpawner.localPlayer == null)
                {
                    return;
                }
                if (selectedItem == null || ((GameItem) selectedItem).type != 4)
                {
                    return;
                }
                Hero.equipBuff(selectedItem);
                break;

            case 8:
                if (EffectSpawner.localPlayer == null)
                {
                    return;
                }
                if (selectedItem == null || ((GameItem) selectedItem).type != 4)
                {
                    return;
                }
                Hero.removeSlot(selectedItem);
                break;

            case 9:
                if (EffectSpawner.localPlayer == null)
                {
                    return;
                }
                if (selectedItem == null || ((GameItem) selectedItem).type != 4)
                {
                    return;
                }
                QuickSlot.assign(selectedItem);
                break;

            case 10:
                if (EffectSpawner.localPlayer == null)
                {
                    return;
                }
                if (selectedItem == null || ((GameItem) selectedItem).type != 4)
                {
                    return;
                }
                QuickSlot.unassign(selectedItem);
                break;

            case 11:
                if (selectedItem == null)
                {
                    return;
                }
                selectedItem.showInfo(selectedItem.itemKey);
                break;

            case 12:
                if (selectedItem == null)
                {
                    return;
                }
                // Commands 12 and 13 send the same message and differ only in the first byte, 0 or
                // 1.
                MessageSender.getInstance().sendByteByteShortC((byte) 0, ((GameItem) selectedItem).type, selectedItem.itemKey);
                break;

            case 13:
                if (selectedItem == null)
                {
                    return;
                }
                MessageSender.getInstance().sendByteByteShortC((byte) 1, ((GameItem) selectedItem).type, selectedItem.itemKey);
                break;

            case 14:
                if (selectedItem == null)
                {
                    return;
                }
                GameItem.showPopup((int) selectedItem.itemKey, (int) selectedItem.quality);
                break;

            case 15:
                if (selectedItem == null)
                {
                    return;
                }
                // Refuses when the effects list already holds Hero.baseSpeed items.
                if (Hero.effects.size() >= Hero.baseSpeed)
                {
                    GameScreen.hudManager.showItemPanel(Labels.listFullMessage, EffectSpawner.localPlayer, false);
                    return;
                }
                final ObjectList pickSlotList = new ObjectList((byte) 0);
                // The item is appended to the shared selectionList, which is not cleared here, and
                // that list becomes the single entry given to itemGrid.
                GameScreen.selectionList.add(selectedItem);
                pickSlotList.add(GameScreen.selectionList);
                GameScreen.itemGrid.setItems(pickSlotList);
                GameScreen.itemGrid.selectedIndex = 0;
                GameScreen.itemGrid.setSource(GameScreen.pendingSource);
                // Focus switches to the list before itemGrid opens on index 0.
                Camera.setMode((byte) 1);
                GameScreen.itemGrid.open();
                break;

            case 16:
                if (EffectSpawner.localPlayer == null)
                {
                    return;
                }
                if (selectedItem == null || ((GameItem) selectedItem).type != 4)
                {
                    return;
                }
                // Removes Hero.petItem rather than the selected item, then sends a sync command
                // when the local player needs one.
                Hero.removeSlot(Hero.petItem);
                if (EffectSpawner.localPlayer.needsSync)
                {
                    MessageSender.getInstance().sendCommandK();
                }
                break;
        }

        // Reached only after a case breaks or for an unmatched command; early returns skip it.
        super.onCommand(cmd, param);
    }
}
