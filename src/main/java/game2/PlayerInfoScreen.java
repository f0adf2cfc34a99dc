/*
 * Shows one ServerEntry as a scrollable ListMenu page. The page has a header with tag and name,
 * the host's name, population beside a rank badge, players out of the maximum, level with a bar
 * filled by load over capacity, a slogan, and the entry's title text wrapped into clipped lines.
 * The constructor fixes the text area and wraps the text, wrapText sets the scroll range, and draw
 * shifts everything by the scroll offset. release installs the buttons: pointer devices get them
 * laid out in the panel, and key devices get them in firstWidget, secondWidget and thirdWidget.
 * onRelease maps button ids 1 to 5 to overlays, dialogs or a sent command. The four static buttons
 * are shared by all instances, clears nulls them, and cinitclone sets nothing.
 */
package game2;

public final class PlayerInfoScreen extends ListMenu {
    private ScrollBar scroll;
    private ObjectList items;
    private ServerEntry server;
    private String[] lines;
    private int textX, textY, textWidth, textHeight, padding;
    public static Button btnEnter;
    public static Button btnBack;
    public static Button btnRetry;
    public static Button btnClose;

    static {
        // The class registers itself with Static under id 60.
        Static.regClass(60);
        cinitclone();
    }

    public PlayerInfoScreen(final ServerEntry entry) {
        this.items = new ObjectList((byte) 0);
        this.iconIndex = 7;
        this.server = entry;
        this.title = Ids.tribe;
        this.padding = 5;
        this.textX = ListMenu.leftX + 3;
        // The text block starts below five header lines, since padding is 5, plus a few pixels of
        // gap.
        this.textY = ListMenu.topY + 2 + this.padding * GameCanvas.lineHeight + 3;
        this.textWidth = ListMenu.innerWidth - 6;
        // The scroll bar must exist before wrapText runs, because wrapText sets its maximum
        // offset.
        this.scroll = new ScrollBar(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight, 10);
        this.wrapText(entry.title);
    }

    public final void wrapText(final String text) {
        // The wrap width leaves a 3-pixel margin on each side, matching the textX + 3 drawing
        // offset.
        this.lines = Font.defaultFont.wrap(text, this.textWidth - 6);
        this.textHeight = this.lines.length * GameCanvas.lineHeight;
        // Short text is padded to fill the rest of the panel, which makes the maximum offset 0 so
        // the page does not scroll.
        if (this.textHeight < ListMenu.innerHeight - this.padding * GameCanvas.lineHeight - 7) {
            this.textHeight = ListMenu.innerHeight - this.padding * GameCanvas.lineHeight - 7;
        }
        // The scroll range is the header height plus the text height, minus the visible height.
        // With a lineHeight of 12, an innerHeight of 200 and 20 lines, this is 67 + 240 - 200 =
        // 107.
        final int maxOffset = this.padding * GameCanvas.lineHeight + 7 + this.textHeight - ListMenu.innerHeight;
        this.scroll.setMaxOffset(maxOffset);
    }

    public final void update() {
        super.update();
        this.scroll.applyMomentum();
    }

    public final void reset() {
        super.reset();
        this.items.clear();
        // Rebuilds the button set from a fresh list before restoring the saved state.
        this.release(getInstance());
        this.restoreState();
    }

    public final void draw(final Canvas2 g) {
        super.draw(g);
        g.setColor(-11646386);
        g.fillRect(ListMenu.leftX, ListMenu.topY, ListMenu.innerWidth, ListMenu.innerHeight);
        // Everything drawn after this moves with the scroll offset, header rows included.
        g.translate(0, -this.scroll.currentOffset);
        final int centerX = ListMenu.leftX + ListMenu.innerWidth / 2;
        final int topLineY = ListMenu.topY + 2;
        if (this.server != null) {
            final String header = new StringBuffer().append("[").append(this.server.tag).append("] ").append(this.server.name).toString();
            Font.defaultFont.drawString(g, header, centerX, topLineY, 2);
            Font.defaultFont.drawString(g, new StringBuffer().append(Ids.chief).append(": ").append(this.server.getHost().name).toString(), centerX, topLineY + 1 * GameCanvas.lineHeight, 2);
            final int rowY = topLineY + 3;
            final String address = new StringBuffer().append(this.server.population).toString();
            // The row is split around centerX: population text and badge on the left, players icon
            // and count on the right.
            final int addressRight = centerX - 3;
            Font.defaultFont.drawString(g, address, addressRight, rowY + 2 * GameCanvas.lineHeight, 1);
            // Subtracting the population text's width places the badge just left of that text,
            // which ends at addressRight.
            final int iconX = addressRight - Font.defaultFont.stringWidth(address) - Hud.rankBadgeSprite.width - 2;
            Hud.rankBadgeSprite.draw(0, iconX, topLineY + 2 * GameCanvas.lineHeight, 0, 0, g);
            final String players = new StringBuffer().append(this.server.players).append("/").append(this.server.maxPlayers).toString();
            final int playersX = centerX + 3;
            g.drawRegion(Hud.sprites[5], 0, 16, 14, 16, 0, playersX, rowY + 2 * GameCanvas.lineHeight - 4, 20);
            final int playersIconX = playersX + 14;
            Font.defaultFont.drawString(g, players, playersIconX, rowY + 2 * GameCanvas.lineHeight, 0);
            final String levelText = new StringBuffer().append(Ids.levelShort).append(".").append(this.server.level).toString();
            // Centers the level text, a 5-pixel gap and the medal sprite together as one unit
            // around centerX.
            final int levelX = centerX - (Font.defaultFont.stringWidth(levelText) + 5 + Hud.medalSprite.width) / 2;
            Font.defaultFont.drawString(g, levelText, levelX, topLineY + 3 * GameCanvas.lineHeight, 0);
            final int afterLevelX = levelX + Font.defaultFont.stringWidth(levelText) + 5;
            final int barY = topLineY + 3 * GameCanvas.lineHeight + 4;
            final int barX = afterLevelX;
            final int barWidth = Hud.medalSprite.width;
            final int barHeight = Hud.medalSprite.height;
            Hud.medalSprite.draw(1, barX, barY, 0, 0, g);
            if (this.server.load > 0) {
                // The fill width is proportional to load over capacity and clamped to 5..barWidth.
                // For example, load 30 of 100 on a 40-pixel bar gives 12, and load 1 gives 0,
                // raised to 5.
                int barFill = this.server.load * barWidth / this.server.capacity;
                if (barFill <= 5) {
                    barFill = 5;
                } else if (barFill > barWidth) {
                    barFill = barWidth;
                }
                // The clip exposes only the left barFill pixels of frame 0, drawn over the frame-1
                // background.
                g.setClip(barX, barY, barFill, barHeight);
                Hud.medalSprite.draw(0, barX, barY, 0, 0, g);
                GameCanvas.resetClip(g);
            }
            Font.defaultFont.drawString(g, Ids.slogan, centerX, topLineY + 4 * GameCanvas.lineHeight, 2);
            g.setColor(-12698050);
            g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
            for (int i = 0; i < this.lines.length; ++i) {
                Font.defaultFont.drawString(g, this.lines[i], this.textX + 3, this.textY + i * GameCanvas.lineHeight, 0);
            }
        }
        GameCanvas.resetClip(g);
        // Buttons are drawn only on pointer devices and only when a menu may be opened. Key
        // devices use the widgets instead.
        if (GameCanvas.hasPointerEvents && this.items != null && GameCanvas.canOpenMenu()) {
            for (int i = 0; i < this.items.size(); ++i) {
                final Button button;
                (button = (Button) this.items.get(i)).draw(g, button.x, button.y);
            }
        }
    }

    public final void activate() {
        super.activate();
        // Clearing the key after switching state stops the same press from being handled again.
        if (GameCanvas.isDirectionPressed(2)) {
            GameScreen2.setState((byte) 0);
            GameCanvas.clearDirectionKey(2);
        }
    }

    public final void updateWidgets() {
        super.updateWidgets();
        this.scroll.update();
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                ((Button) this.items.get(i)).update();
            }
        }
    }

    public final void release(final ObjectList list) {
        this.firstWidget = null;
        this.secondWidget = null;
        this.items.clear();
        if (list != null) {
            // If the list has more buttons than the layout slots allow, only sideButton is used:
            // it is laid out and shown on pointer devices, or becomes secondWidget on key devices.
            if (list.size() > ListMenu.layoutMode - 1) {
                if (GameCanvas.hasPointerEvents) {
                    this.sideButton = ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, -12, this.sideButton, 1, ListMenu.layoutMode - 1, 1);
                    this.items.add(this.sideButton);
                } else {
                    this.secondWidget = this.sideButton;
                }
            } else {
                // The given list itself becomes items, so later clears of items also empty it.
                this.items = list;
                for (int i = 0; i < this.items.size(); ++i) {
                    final Button button = (Button) this.items.get(i);
                    int offset = 0;
                    // The first button is laid out with offset 0 and each later one with offset 2.
                    if (i > 0) {
                        offset = 2;
                    }
                    if (GameCanvas.hasPointerEvents) {
                        ListMenu.layoutButton(ListMenu.panelX, ListMenu.panelY, ListMenu.panelWidth, ListMenu.panelHeight, -12, button, offset, ListMenu.layoutMode - 1, this.items.size());
                    } else {
                        // On key devices only the first three buttons are bound to widgets.
                        if (i == 0) {
                            this.firstWidget = button;
                        }
                        if (i == 1) {
                            this.secondWidget = button;
                        }
                        if (i == 2) {
                            this.thirdWidget = button;
                        }
                    }
                }
            }
        }
    }

    public final void onRelease(final int n, final int n2) {
        switch (n) {
            // Id 5 opens a hero dialog for changing the slogan, labelled with the secondary hero.
            case 5: {
                final Button button = new Button(Hero.secondaryHero.label, Hero.secondaryHero.id);
                GameCanvas.dialogScreen = GameCanvas.createHeroWithText(Ids.changeSlogan, button, false, Ids.slogan, 200);
                break;
            }
            // Id 1 opens an overlay menu with the same buttons getInstance builds.
            case 1: {
                final ObjectList instance = getInstance();
                GameCanvas.overlayLayer.show(instance, Ids.menu);
                break;
            }
            case 2: {
                final ObjectList list = new ObjectList((byte) 0);
                list.add(PlayerInfoScreen.btnBack);
                list.add(PlayerInfoScreen.btnRetry);
                GameCanvas.overlayLayer.show(list, Ids.donate);
                break;
            }
            // Ids 3 and 4 close the overlay first. They then open the donate dialog or send
            // command 22 only when the matching Config stat is above zero, and otherwise show the
            // not-enough message.
            case 3:
                GameCanvas.overlayLayer.close();
                final MessageSender instance2;
                if (Config.intelligenceStat > 0) {
                    final Button button2 = new Button(Hero.defaultHero.label, Hero.defaultHero.id);
                    GameCanvas.dialogScreen = GameCanvas.createHeroWithText(Ids.donateHint, button2, true, Ids.donate, 4);
                    break;
                }
                GameCanvas.playerController.showMessage(Ids.notEnoughCoinDonate, null, false);
                break;
            case 4:
                GameCanvas.overlayLayer.close();
                if (Config.dexterityStat > 0) {
                    instance2 = MessageSender.getInstance();
                    instance2.sendCommand((byte) 22, "", 0, (byte) 2);
                    break;
                }
                GameCanvas.playerController.showMessage(Ids.notEnoughGemDonate, null, false);
        }
        // Every id, handled or not, is also passed to the base handler.
        super.onRelease(n, n2);
    }

    /**
     * Builds a new list on each call. btnClose comes first only when Config.lastMode is 0 or 1,
     * and btnEnter is always added last.
     */
    private static ObjectList getInstance() {
        final ObjectList list = new ObjectList();
        if (Config.lastMode == 0 || Config.lastMode == 1) {
            list.add(PlayerInfoScreen.btnClose);
        }
        list.add(PlayerInfoScreen.btnEnter);
        return list;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        PlayerInfoScreen.btnEnter = null;
        PlayerInfoScreen.btnBack = null;
        PlayerInfoScreen.btnRetry = null;
        PlayerInfoScreen.btnClose = null;
    }
}
