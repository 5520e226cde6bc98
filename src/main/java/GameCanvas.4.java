/*
 * Draws one frame of a menu-driven canvas, picking the page to paint from screenId. Each frame
 * draws a background frame first, then a selection highlight, then a body made of text blocks,
 * labelled rows, a key-binding table or status icons. The static Game helpers lay out text and
 * return the y just below what they drew, and paintScreen chains those results to stack prompts,
 * options and scrollbars. Along the way it records cursorLineY, contentHeight and bottomY, and
 * shifts scrollTarget when the cursor nears an edge. Entries are hidden by writing "" into the
 * label array in place.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also implements Runnable. Per-screen layout state is kept in instance fields, while
 * overlay, connection and title state is static and so outlives any one instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean enabled = true;
    public static int counter = 0;
    /**
     * Read only by screen 1. While it is false, entry 0 of the label array is blanked on every
     * paint, so that entry shows only when this is true.
     */
    private static boolean firstItemHidden;
    public static int counter2 = 0;
    private static int lastKey = -1;
    /**
     * Built lazily on the first paint of screen 29 from a char array plus a trailing "~". Being
     * static, it is built at most once per run unless reset.
     */
    private static String russianTitle = null;
    private static String englishTitle = null;
    /**
     * Screen 19 draws this as a single header line when lastType is 0 and as a wrapped text block
     * when lastType is 3.
     */
    private static String headerText;
    /**
     * Drawn near the bottom of screen 19 only when it is non-null and non-empty. It is painted
     * once for each of the last five rows, always at the same spot.
     */
    private static String statusText = "";
    /**
     * When non-null, screen 19 draws only this image, centred. The selection highlight is also
     * suppressed on every screen while it is set.
     */
    private static Image overlayImage;
    /**
     * Chooses the body layout of screen 19: 0 gives a header plus list, 3 gives a text block plus
     * options. Any other value leaves only the corner icons.
     */
    private static int lastType;
    /**
     * Screen 19 shows the animated loading sprite when this is set, unless aborted is also set,
     * which takes precedence. Screen 25 checks only this flag.
     */
    private static boolean connecting;
    private static boolean aborted;
    /**
     * When set, screen 19 paints icon frame 31 in the bottom-left corner, whatever else is shown.
     */
    private static boolean imageLoaded;
    /**
     * Screen 3 reads index 1 (volume shown or off text) and index 2 (on or off text). The last of
     * the six entries starts from Game.extraSettingDefault.
     */
    private boolean[] settingsFlags = new boolean[]{false, true, true, true, true, Game.extraSettingDefault};
    /**
     * Holds 21 entries, indexed by cursor2 on screen 4 to fill the header bar. The bounds check
     * there means cursor2 values 0 to 20 produce header text and others skip the bar.
     */
    private String[] emptyLabels = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Index of the selected row, or -1 for none. Several text screens switch -1 to 0 once bottomY
     * fits within getHeight() - 5. The value is compared against raw array indices, so blanked
     * entries still count.
     */
    public int cursor2;
    public int screenId;
    /**
     * Entries set to "" are hidden. Because the array itself is written, a blanked entry stays
     * blank until this field points at a new array.
     */
    public String[] currentLabels = defaultLabels;
    /**
     * On screen 15 it selects which key column of the selected row is highlighted: 0 for the
     * primary column, 1 for the secondary column.
     */
    private int scrollDir;
    /**
     * Offset added to content y on scrolling screens. In this method it is written only on screens
     * 24 (set to getHeight()) and 29 (pinned each frame).
     */
    public int scrollY;
    /**
     * This method only nudges it by fixed steps when the cursor row is too close to the top or
     * bottom. Each screen has its own clamp.
     */
    public int scrollTarget;
    /**
     * Total height of the content from the last paint. It is 0 on screens whose content does not
     * scroll.
     */
    private int contentHeight;
    /**
     * Y just below the first line after the text, used to decide when a hidden cursor can become
     * 0.
     */
    private int bottomY;
    /**
     * -100 is a sentinel. Screen 0 replaces it once with the first selected row y minus 1, and the
     * highlight is then drawn at this value minus 3.
     */
    private int minOffset = -100;
    /**
     * Y of the selected row. Set to displayHeight + 5 when nothing is selected, which puts it just
     * below the visible area.
     */
    public int cursorLineY;
    /**
     * Horizontal offset of centred menus, which are drawn at listStart + 63. Screen 24 sets it to
     * getWidth()/2 - 63, so the centre lands at getWidth()/2.
     */
    private int listStart;
    public int baseX;
    /**
     * Upper bound passed to text blocks and scrollbars. Screen 24 recomputes it every frame from
     * the ending frame's result plus 10.
     */
    public int panelHeight;
    /**
     * Screens 6 and 24 draw their scrollbar only while this is true.
     */
    private boolean idleMode;
    /**
     * Body text of screen 25.
     */
    private String infoText;

    /**
     * Paints the body of the current screen. The layout depends only on screenId and the shared
     * Game state. Besides drawing, it leaves cursorLineY, contentHeight, bottomY and scrollTarget
     * set for the next frame, and may change cursor2, minOffset and label entries.
     */
    private void paintScreen(Graphics graphics) {
        int top;
        int y = 0;
        int count = 0;
        int keyCode = 0;
        // Cleared every frame so that only the branches that paint the loading sprite mark it as
        // shown.
        Game.loadingIconShown = false;
        // Picks the background frame. Scrolling text screens and screen 21 pass false as the fifth
        // argument, while plain menus get true. The returned y is where list rows begin.
        switch(this.screenId) {
        case 4:
        case 6:
        case 7:
        case 9:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 19:
        case 22:
        case 23:
        case 24:
        case 25:
        case 30:
            top = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, false);
            break;
        case 21:
            top = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, false);
            break;
        default:
            top = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, true, false);
            break;
        }

        // Selection highlight: the scrolling list screens draw it shifted to the left edge
        if (this.screenId != 4 && this.screenId != 15 && this.screenId != 19 && this.screenId != 16 || this.screenId == 21 || overlayImage != null) {
            if (this.screenId != 21 && overlayImage == null) {
                Game.drawCursor(graphics, this.listStart, this.minOffset - 3, false);
            }
        } else {
            Game.drawCursor(graphics, this.listStart - (this.getWidth() / 2 - 63), this.minOffset - 3, true);
        }

        switch(this.screenId) {
        case 0:
            // The GameScreen is created lazily on the first paint of screen 0.
            if (Game.gameScreen == null) {
                Game.gameScreen = new GameScreen();
            }

            // Entry 1 is hidden while checking is on and the GameScreen reports not ready.
            if (Game.checkGameScreen && !Game.gameScreen.isReady()) {
                this.currentLabels[1] = "";
            }

            if (Game.menuItem5Hidden) {
                this.currentLabels[5] = "";
            }

            count = 0;

            // Rows are compacted: count advances only for non-empty labels. For example, if entry
            // 1 is blank, entry 2 is drawn on row 1.
            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (this.currentLabels[i].compareTo("") != 0) {
                    // Style 0 marks the selected entry and style 1 the others. The y comes from
                    // the compacted row count, not from i.
                    Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, top + count * Game.lineHeight, i == this.cursor2 ? 0 : 1, false, true);
                    if (Game.markerEnabled && this.currentLabels[i].equals(Game.markedLabel)) {
                        // Anchor 3 is HCENTER|VCENTER, so the marker is centred 44 px from the
                        // right edge, on the row of the entry whose text matches markedLabel.
                        graphics.drawImage(Game.markerImage, Game.displayWidth - 32 - 12, top + count * Game.lineHeight + 5, 3);
                    }

                    if (i == this.cursor2) {
                        this.cursorLineY = top + count * Game.lineHeight;
                        // Runs only while the sentinel is still -100, so later cursor moves do not
                        // change minOffset here.
                        if (this.minOffset == -100) {
                            this.minOffset = this.cursorLineY - 1;
                        }
                    }

                    ++count;
                }
            }

            this.contentHeight = 0;
            break;
        case 1:
        case 8:
            // Screen 8 shares this layout but never blanks entries.
            if (this.screenId == 1) {
                if (!firstItemHidden) {
                    this.currentLabels[0] = "";
                }

                if (Game.menuItem2Hidden) {
                    this.currentLabels[2] = "";
                }

                // On screen 1, entry 4 is always hidden.
                this.currentLabels[4] = "";
            }

            count = 0;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (this.currentLabels[i].compareTo("") != 0) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, top + count * Game.lineHeight, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = top + count * Game.lineHeight;
                    }

                    ++count;
                }
            }

            this.contentHeight = 0;
            break;
        case 3:
            // Settings rows are placed by index, without compaction, and a value suffix is added
            // to rows 0 to 2.
            for(int i = 0; i < this.currentLabels.length; ++i) {
                String label = this.currentLabels[i];
                switch(i) {
                case 0:
                    if (this.settingsFlags[1]) {
                        // The volume is shown in tenths using integer division, so 70 shows "7"
                        // and 75 also shows "7".
                        label = label + ": " + String.valueOf(Game.soundVolume / 10);
                    } else {
                        label = label + ": " + Game.offText;
                    }
                    break;
                case 1:
                    label = label + ": " + (this.settingsFlags[2] ? Game.onText : Game.offText);
                    break;
                case 2:
                    // Shows either a fixed text or the numeric settingValue, depending on
                    // Game.useValueText.
                    if (Game.useValueText) {
                        label = label + ": " + Game.valueText;
                    } else {
                        label = label + ": " + String.valueOf(Game.settingValue);
                    }
                }

                Game.drawText(label, graphics, 0, this.listStart + 63, top + i * Game.lineHeight, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = top + i * Game.lineHeight;
                }
            }

            this.contentHeight = 0;
            break;
        case 4:
            // Screen 4 is a numbered list scrolled by scrollY. The content height adds a 30 px
            // margin to one line per label.
            y = this.scrollY;
            this.contentHeight = y + 30 + Game.lineHeight * this.currentLabels.length;
            this.bottomY = y + Game.lineHeight + 14;
            // Auto-selects the first row once the top of the list has scrolled into view.
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            // set once a regular (non-bracketed) item has been drawn
            count = 0;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                String label = this.currentLabels[i];
                // Only rows whose y is below the header band are drawn. With lineHeight 15, a row
                // is skipped while its y is 10 or less.
                if (y + i * Game.lineHeight + 5 > 25 - Game.lineHeight) {
                    // The bracketed label is drawn twice: in style 0 when it is selected, then
                    // again in style 2 over the same spot.
                    if (label.equals(Game.bracketedLabel)) {
                        if (i == this.cursor2) {
                            Game.drawText((i + 1) + ".", graphics, 240, 5, y + i * Game.lineHeight + 5, 0, false, false);
                        }

                        Game.drawText((i + 1) + ".", graphics, 240, 5, y + i * Game.lineHeight + 5, 2, false, false);
                        if (i == this.cursor2) {
                            Game.drawText("[" + label + "]", graphics, 240, 25, y + i * Game.lineHeight + 5, 0, false, false);
                        }

                        Game.drawText("[" + label + "]", graphics, 240, 25, y + i * Game.lineHeight + 5, 2, false, false);
                    } else {
                        // The last row is drawn without its number prefix.
                        if (i != this.currentLabels.length - 1) {
                            Game.drawText((i + 1) + ".", graphics, 240, 5, y + i * Game.lineHeight + 5, i == this.cursor2 ? 0 : 1, false, false);
                        }

                        Game.drawText(label, graphics, 240, 25, y + i * Game.lineHeight + 5, i == this.cursor2 ? 0 : 1, false, false);
                        count = 1;
                    }
                }
            }

            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), this.currentLabels.length * Game.lineHeight, this.scrollY, 25);
            // Recomputed from the cursor index even when that row was not drawn. With cursor2 at
            // -1 this gives y - lineHeight + 5.
            this.cursorLineY = y + Game.lineHeight * this.cursor2 + 5;
            // Scrolls down by 2 × scrollStep when the cursor is below getHeight() - 20 and past
            // row 1. Otherwise it scrolls up by 3 × scrollStep when above 40, capped at 30. With
            // scrollStep 4 the steps are -8 and +12.
            if (this.cursorLineY > this.getHeight() - 20 && this.cursor2 > 1) {
                this.scrollTarget -= Game.scrollStep << 1;
            } else if (this.cursorLineY < 40) {
                this.scrollTarget += Game.scrollStep * 3;
                if (this.scrollTarget > 30) {
                    this.scrollTarget = 30;
                }
            }

            // The header bar is drawn only if at least one regular (non-bracketed) row was drawn
            // and cursor2 indexes emptyLabels.
            if (count != 0 && this.cursor2 >= 0 && this.cursor2 < this.emptyLabels.length) {
                int tileX = 0;

                // Tiles headerTile across the top at y 21 from x 0 until tileAreaWidth is covered.
                // Anchor 20 is TOP|LEFT.
                while(true) {
                    if (tileX < Game.tileAreaWidth) {
                        graphics.drawImage(Game.headerTile, tileX, 21, 20);
                        tileX += Game.headerTile.getWidth();
                        continue;
                    }

                    // A red box as wide as headerImage is drawn over the top 21 px. A lighter top
                    // and left line gives it a raised edge, and the selected entry's header text
                    // is centred in it.
                    graphics.setColor(150, 66, 66);
                    graphics.fillRect(0, 0, Game.headerImage.getWidth() - 1, 20);
                    graphics.setColor(130, 45, 45);
                    graphics.drawRect(0, 0, Game.headerImage.getWidth() - 1, 20);
                    graphics.setColor(170, 90, 90);
                    graphics.drawLine(1, 1, Game.headerImage.getWidth(), 1);
                    graphics.drawLine(1, 1, 1, 19);
                    Game.drawText(this.emptyLabels[this.cursor2], graphics, Game.headerImage.getWidth(), Game.headerImage.getWidth() / 2, 6, 0, false, true);
                    // Nothing follows the switch, so returning here ends the frame the same way a
                    // break would.
                    return;
                }
            }
            break;
        case 5:
        case 28:
            // The prompt wraps at no more than 200 px. drawText returns the y below it, and the
            // options start 20 px lower.
            y = this.screenId == 28 ? Game.drawText(Game.confirmPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true) : Game.drawText(Game.questionPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true);

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }
            break;
        case 6:
            // No row is selectable here, so the cursor is parked below the screen.
            this.cursorLineY = Game.displayHeight + 5;
            y = Game.drawTextBlock(Game.helpText, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            // The frame is redrawn after the text so it paints over any text scrolled beneath the
            // header area.
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            if (this.idleMode) {
                Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.panelHeight);
                this.getWidth();
            }

            // The content height is the text block's bottom y with no extra margin.
            this.contentHeight = y;
            break;
        case 7:
            y = Game.drawTextBlock(Game.aboutText, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, this.panelHeight);
            // The content height is 30 px taller than the text, leaving room for the options below
            // it.
            this.contentHeight = y + 30;
            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            // Options are centred one line apart, starting 14 px below the text.
            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 9:
            y = Game.drawTextBlock(Game.rulesText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // Screens 9 and 23 draw the same rules text, but this one reserves 120 px below it
            // while screen 23 reserves 90.
            this.contentHeight = y + 120;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            // count is reused here as the running y of the option rows.
            count = y + 14;
            // Entry 0 is hidden when the first option is locked or any lock level is set.
            if (this.screenId == 9 && (Game.firstOptionLocked || Game.lockLevel != 0)) {
                this.currentLabels[0] = "";
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (!this.currentLabels[i].equals("")) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, count, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = count;
                    }

                    count += Game.lineHeight;
                    // After entry 2 an extra 8 px gap is added, but only if entry 2 itself was
                    // drawn.
                    if (i == 2) {
                        count += 8;
                    }
                }
            }
            break;
        case 10:
        case 26:
            // Screens 10 and 26 share the prompt-plus-options layout of screens 5 and 28, using
            // their own prompt text.
            y = this.screenId == 10 ? Game.drawText(Game.warningPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true) : Game.drawText(Game.choicePromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true);

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }
            break;
        case 11:
            // The info message is drawn with a 35 px gap below it, and its last flag is true,
            // unlike the story screen.
            y = Game.drawTextBlock(MessageData.infoMessage, graphics, this.getWidth(), this.getHeight(), 35, this.scrollY, 7, this.panelHeight, true, false, true);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 35, this.scrollY, this.panelHeight);
            this.contentHeight = y + 35;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 12:
            // The wrap width is 200 on wide screens and getWidth() - 7 otherwise. So a 180 px
            // screen wraps at 173.
            y = Game.drawText(Game.narrowPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth() - 7, this.listStart + 63, top, 1, true, true);

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }
            break;
        // Screen 13 and any unknown id draw only the frame and highlight.
        case 13:
        default:
            break;
        case 14:
            y = Game.drawTextBlock(Game.noticeText, graphics, this.getWidth(), this.getHeight(), 50, this.scrollY, 7, this.panelHeight, true, false, true);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 50, this.scrollY, this.panelHeight);
            this.contentHeight = y + 50;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 15:
            // The key-binding table has a section header, then one row per action with two key
            // columns.
            y = this.scrollY + 0 * Game.lineHeight + 14;
            Game.drawText(Game.controlsHeader, graphics, this.getWidth(), 5, y, 2, false, false);
            y += Game.lineHeight;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, this.getWidth(), 5, y, i == this.cursor2 ? 0 : 1, false, false);
                // The last three rows are plain entries with no key columns.
                if (i < this.currentLabels.length - 3) {
                    // Rows past index 15 keep this value and show "-".
                    keyCode = -10000;
                    String keyText;
                    switch(i) {
                    case 0:
                        keyCode = Game.primaryKey0;
                        break;
                    case 1:
                        keyCode = Game.primaryKey1;
                        break;
                    case 2:
                        keyCode = Game.primaryKey2;
                        break;
                    case 3:
                        keyCode = Game.primaryKey3;
                        break;
                    case 4:
                        keyCode = Game.primaryKey4;
                        break;
                    case 5:
                        keyCode = Game.primaryKey5;
                        break;
                    case 6:
                        keyCode = Game.primaryKey6;
                        break;
                    case 7:
                        keyCode = Game.primaryKey7;
                        break;
                    case 8:
                        keyCode = Game.primaryKey8;
                        break;
                    case 9:
                        keyCode = Game.primaryKey9;
                        break;
                    case 10:
                        keyCode = Game.primaryKey10;
                        break;
                    case 11:
                        keyCode = Game.primaryKey11;
                        break;
                    case 12:
                        keyCode = Game.primaryKey12;
                        break;
                    case 13:
                        keyCode = Game.primaryKey13;
                        break;
                    case 14:
                        keyCode = Game.primaryKey14;
                        break;
                    case 15:
                        keyCode = Game.primaryKey15;
                    }

                    // keypad codes ('#', '*', '0'..'9') are shown with a '#' prefix
                    keyText = String.valueOf(Math.abs(keyCode));
                    switch(keyCode) {
                    case -10000:
                        keyText = "-";
                        break;
                    case 35:
                        keyText = "##";
                        break;
                    case 42:
                        keyText = "#*";
                        break;
                    case 48:
                        keyText = "#0";
                        break;
                    case 49:
                        keyText = "#1";
                        break;
                    case 50:
                        keyText = "#2";
                        break;
                    case 51:
                        keyText = "#3";
                        break;
                    case 52:
                        keyText = "#4";
                        break;
                    case 53:
                        keyText = "#5";
                        break;
                    case 54:
                        keyText = "#6";
                        break;
                    case 55:
                        keyText = "#7";
                        break;
                    case 56:
                        keyText = "#8";
                        break;
                    case 57:
                        keyText = "#9";
                    }

                    // A binding of -20000 suppresses this cell.
                    if (keyCode != -20000) {
                        // The primary column sits at getWidth() - 35, and is highlighted only for
                        // the selected row while scrollDir is 0.
                        Game.drawText(keyText, graphics, this.getWidth(), this.getWidth() - 42 - 5 + 12, y, this.scrollDir == 0 && i == this.cursor2 ? 0 : 1, false, true);
                    }

                    switch(i) {
                    case 0:
                        keyCode = Game.secondaryKey0;
                        break;
                    case 1:
                        keyCode = Game.secondaryKey1;
                        break;
                    case 2:
                        keyCode = Game.secondaryKey2;
                        break;
                    case 3:
                        keyCode = Game.secondaryKey3;
                        break;
                    case 4:
                        keyCode = Game.secondaryKey4;
                        break;
                    case 5:
                        keyCode = Game.secondaryKey5;
                        break;
                    case 6:
                        keyCode = Game.secondaryKey6;
                        break;
                    case 7:
                        keyCode = Game.secondaryKey7;
                        break;
                    case 8:
                        keyCode = Game.secondaryKey8;
                        break;
                    case 9:
                        keyCode = Game.secondaryKey9;
                        break;
                    case 10:
                        keyCode = Game.secondaryKey10;
                        break;
                    case 11:
                        keyCode = Game.secondaryKey11;
                        break;
                    case 12:
                        keyCode = Game.secondaryKey12;
                        break;
                    case 13:
                        keyCode = Game.secondaryKey13;
                        break;
                    case 14:
                        keyCode = Game.secondaryKey14;
                        break;
                    case 15:
                        keyCode = Game.secondaryKey15;
                    }

                    keyText = String.valueOf(Math.abs(keyCode));
                    switch(keyCode) {
                    case -10000:
                        keyText = "-";
                        break;
                    case 35:
                        keyText = "##";
                        break;
                    case 42:
                        keyText = "#*";
                        break;
                    case 48:
                        keyText = "#0";
                        break;
                    case 49:
                        keyText = "#1";
                        break;
                    case 50:
                        keyText = "#2";
                        break;
                    case 51:
                        keyText = "#3";
                        break;
                    case 52:
                        keyText = "#4";
                        break;
                    case 53:
                        keyText = "#5";
                        break;
                    case 54:
                        keyText = "#6";
                        break;
                    case 55:
                        keyText = "#7";
                        break;
                    case 56:
                        keyText = "#8";
                        break;
                    case 57:
                        keyText = "#9";
                    }

                    if (keyCode != -20000) {
                        // The secondary column sits at getWidth() - 11, and is highlighted only
                        // for the selected row while scrollDir is 1.
                        Game.drawText(keyText, graphics, this.getWidth(), this.getWidth() - 18 - 5 + 12, y, this.scrollDir == 1 && i == this.cursor2 ? 0 : 1, false, true);
                    }
                }

                if (i == this.cursor2) {
                    this.cursorLineY = y;
                    // Scrolls up one line while the selected row is above y 30, never past 0. So
                    // scrollTarget stays at or below 0 on this screen.
                    if (y < 30) {
                        this.scrollTarget += Game.lineHeight;
                        if (this.scrollTarget > 0) {
                            this.scrollTarget = 0;
                        }
                    }

                    if (y > this.getHeight() - 40) {
                        this.scrollTarget -= Game.lineHeight;
                    }
                }

                y += Game.lineHeight;
                // After rows 6 and 12 a blank line, a section header and its line are added, three
                // line heights in all. After row 15 one blank line is added.
                if (i == 6) {
                    y += Game.lineHeight;
                    Game.drawText(Game.secondControlsHeader, graphics, this.getWidth(), 5, y, 2, false, false);
                    y += Game.lineHeight;
                } else if (i == 12) {
                    y += Game.lineHeight;
                    Game.drawText(Game.thirdControlsHeader, graphics, this.getWidth(), 5, y, 2, false, false);
                    y += Game.lineHeight;
                } else if (i == 15) {
                    y += Game.lineHeight;
                }
            }

            this.contentHeight = 0;
            break;
        case 16:
            // The text block reserves one line per label beneath it for the option rows.
            y = Game.drawTextBlock(Game.useAltListText ? Game.altListText : Game.listText, graphics, this.getWidth(), this.getHeight(), this.currentLabels.length * Game.lineHeight, this.scrollY, 7, this.panelHeight, true, false, false);
            this.contentHeight = y + 30 + Game.lineHeight * this.currentLabels.length;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }
            {
                for (int i = 0; i < this.currentLabels.length; ++i) {
                    // Rows are drawn only while below panelHeight minus 35 relative to their y, so
                    // they do not overlap the frame header.
                    if (y + i * Game.lineHeight + 35 > this.panelHeight) {
                        Game.drawText(this.currentLabels[i], graphics, 240, 5, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, false);
                    }

                    if (i == this.cursor2) {
                        this.cursorLineY = y + i * Game.lineHeight + 14;
                    }
                }
            }
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), this.currentLabels.length * Game.lineHeight, this.scrollY, this.panelHeight);
            // The check allows cursor2 equal to the label count, which places the cursor one line
            // below the last row.
            if (this.cursor2 >= 0 && this.cursor2 <= this.currentLabels.length) {
                this.cursorLineY = y + Game.lineHeight * this.cursor2 + 14;
            } else {
                this.cursorLineY = Game.displayHeight + 5;
            }

            // The same scroll rule as screen 4, except that upward scrolling is capped at
            // panelHeight instead of 30.
            if (this.cursorLineY > this.getHeight() - 20 && this.cursor2 > 1) {
                this.scrollTarget -= Game.scrollStep << 1;
            } else if (this.cursorLineY < this.panelHeight + 20) {
                this.scrollTarget += Game.scrollStep * 3;
                if (this.scrollTarget > this.panelHeight) {
                    this.scrollTarget = this.panelHeight;
                }
            }
            break;
        case 17:
            y = Game.drawTextBlock(Game.storyText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // Screens 17 and 7 leave the same 30 px margin below the text.
            this.contentHeight = y + 30;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 18:
            // The loading text is formatted with the "[C]" placeholder and formatArgument. The
            // sprite's frame advances once every two frame counts, and it sits centred 10 px above
            // the text's bottom y.
            y = Game.drawText(Game.formatText("[C]", Game.loadingText, Game.formatArgument), graphics, this.getWidth(), this.listStart + 63, top + 15, 1, true, true);
            Game.loadingSprite.setFrame(Game.frameCounter / 2);
            Game.loadingSprite.setPosition(this.listStart + 63 - Game.loadingSprite.getWidth() / 2, y - 10);
            Game.loadingSprite.paint(graphics);
            Game.loadingIconShown = true;
            // The loading screen has no selectable rows, so the cursor is parked off-screen.
            this.contentHeight = y + 30;
            this.cursorLineY = Game.displayHeight + 5;
            break;
        case 19:
            // An overlay image, when present, replaces every list layout of this screen.
            if (overlayImage != null) {
                graphics.drawImage(overlayImage, this.getWidth() / 2, this.getHeight() / 2, 3);
            } else if (lastType == 0) {
                y = this.scrollY + 0 * Game.lineHeight + 14;
                Game.drawText(headerText, graphics, this.getWidth(), 5, y, 2, false, false);
                // Extra line count > 0 pushes the list down by that many lines, plus two more
                // lines for the header.
                y += Game.extraLineCount > 0 ? Game.lineHeight * Game.extraLineCount : 0;
                y += Game.lineHeight << 1;
                if (this.currentLabels != null) {
                    for(int i = 0; i < this.currentLabels.length; ++i) {
                        // The last five rows are passed through formatText, and each of them
                        // repaints statusText at getHeight() - 15.
                        if (i < this.currentLabels.length - 5) {
                            Game.drawText(this.currentLabels[i], graphics, this.getWidth(), 5, y, i == this.cursor2 ? 0 : 1, false, false);
                        } else {
                            Game.drawText(Game.formatText("[C]", this.currentLabels[i], Game.formatArgument), graphics, this.getWidth(), 5, y, i == this.cursor2 ? 0 : 1, false, false);
                            if (statusText != null && !statusText.equals("")) {
                                Game.drawText(statusText, graphics, this.getWidth(), 5, this.getHeight() - 15, 0, false, false);
                            }
                        }

                        if (i == this.cursor2) {
                            this.cursorLineY = y;
                            if (y < 30) {
                                this.scrollTarget += Game.lineHeight;
                                if (this.scrollTarget > 0) {
                                    this.scrollTarget = 0;
                                }
                            }

                            if (y > this.getHeight() - 40) {
                                this.scrollTarget -= Game.lineHeight;
                            }
                        }

                        // Each row takes lineHeight + 3 px, plus the extra lines.
                        y += Game.extraLineCount > 0 ? Game.lineHeight * Game.extraLineCount : 0;
                        y += Game.lineHeight + 3;
                    }
                }

                this.contentHeight = 0;
                int contentBottom = y;
                int thumbHeight = 0;
                int thumbY = 0;
                // The thumb height is getHeight() divided by the integer number of screens the
                // content spans. With height 320 and 960 px of content the ratio is 3, giving a
                // 106 px thumb. It is then clamped to between 10 and getHeight() - 20.
                if ((contentBottom - this.scrollY) / this.getHeight() != 0) {
                    thumbHeight = this.getHeight() / ((contentBottom - this.scrollY) / this.getHeight());
                }

                if (thumbHeight > this.getHeight() - 20) {
                    thumbHeight = this.getHeight() - 20;
                }

                if (thumbHeight < 10) {
                    thumbHeight = 10;
                }

                if (contentBottom > this.getHeight()) {
                    // The thumb y grows with -scrollY. With scrollY -100, contentBottom 860,
                    // height 320 and thumb 106: 100 × 214 / 640 = 33. Negative values clamp to 0,
                    // and values past the screen also reset to 0.
                    thumbY = -this.scrollY * (this.getHeight() - thumbHeight) / (contentBottom - this.scrollY - this.getHeight());
                    if (thumbY < 0) {
                        thumbY = 0;
                    }

                    if (thumbY > this.getHeight()) {
                        thumbY = 0;
                    }
                } else {
                    // Content that fits on the screen parks the thumb at the bottom.
                    thumbY = this.getHeight() - thumbHeight;
                }

                // The custom bar is painted only when the content overflows or has been scrolled.
                if (contentBottom > this.getHeight() || this.scrollY < 0) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(this.getWidth() - 4, 0, 4, this.getHeight());
                    graphics.setColor(Game.accentRed, Game.accentGreen, Game.accentBlue);
                    graphics.fillRect(this.getWidth() - 3, thumbY, 2, thumbHeight);
                }
            } else if (lastType == 3) {
                y = Game.drawTextBlock(headerText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 10, 0, true, false, true);
                // The content height adds 40 px plus one line per option to the text block.
                this.contentHeight = y + 40 + Game.lineHeight * this.currentLabels.length;
                this.bottomY = y + Game.lineHeight + 25;
                if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                    this.cursor2 = 0;
                }

                if (this.cursor2 == -1) {
                    this.cursorLineY = Game.displayHeight + 5;
                }

                for(int i = 0; i < this.currentLabels.length; ++i) {
                    // Options are spaced lineHeight + 3 apart, starting 25 px below the text.
                    Game.drawText(this.currentLabels[i], graphics, this.getWidth(), 5, y + i * (Game.lineHeight + 3) + 25, i == this.cursor2 ? 0 : 1, false, false);
                    if (i == this.cursor2) {
                        this.cursorLineY = y + i * (Game.lineHeight + 3) + 25;
                    }
                }
            }

            // The bottom-right corner shows icon frame 21 if aborted, the animated loader if
            // connecting, and otherwise a right-aligned hint.
            if (aborted) {
                Game.iconSprite.setFrame(21);
                Game.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
                Game.iconSprite.paint(graphics);
            } else if (connecting) {
                Game.loadingSprite.setFrame(Game.frameCounter / 2);
                Game.loadingSprite.setPosition(this.getWidth() - 25, this.getHeight() - 22);
                Game.loadingSprite.paint(graphics);
                Game.loadingIconShown = true;
            } else {
                String hint = Game.formatText("[C]", "[C]", Game.formatArgument);
                // The hint width is estimated at 5 px per character, so a 6-character hint starts
                // at getWidth() - 35.
                y = hint.length() * 5;
                Game.drawText(hint, graphics, this.getWidth(), this.getWidth() - 5 - y, this.getHeight() - 12, 2, false, false);
            }

            if (imageLoaded) {
                Game.iconSprite.setFrame(31);
                Game.iconSprite.setPosition(2, this.getHeight() - 20);
                Game.iconSprite.paint(graphics);
            }
            break;
        case 21:
            this.drawSettingsScreen(graphics);
            break;
        case 22:
            y = Game.drawTextBlock(Game.bonusText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, true);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // The bonus screen reserves 70 px below its text.
            this.contentHeight = y + 70;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            // Options start 14 px below the text, one line apart, without compaction.
            y += 14;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y;
                }

                y += Game.lineHeight;
            }
            break;
        case 23:
            y = Game.drawTextBlock(Game.rulesText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // Unlike screen 9, empty entries are skipped without locking, and the extra 8 px gap
            // comes after entry 1.
            this.contentHeight = y + 90;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            y += 14;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (!this.currentLabels[i].equals("")) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = y;
                    }

                    y += Game.lineHeight;
                    if (i == 1) {
                        y += 8;
                    }
                }
            }
            break;
        case 24:
            // Runs once per run, on the first ending frame. It resets the cursor and centres the
            // list, starts the content at getHeight() so it enters from below, then creates a
            // BackgroundTask with "final.mid" and calls startLoop(false).
            if (!Game.endingStarted) {
                Game.endingStarted = true;
                this.cursorLineY = this.getHeight() + 5;
                this.minOffset = this.cursorLineY;
                this.baseX = this.getWidth() / 2 - 63;
                this.listStart = this.baseX;
                this.cursor2 = 0;
                this.panelHeight = this.getHeight();
                this.scrollY = this.getHeight();
                this.scrollTarget = this.getHeight();
                new BackgroundTask(2, 0L, "final.mid");
                this.startLoop(false);
            }

            this.cursorLineY = Game.displayHeight + 5;
            y = Game.drawTextBlock(Game.endingText, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            // panelHeight is recomputed every frame from drawEndingFrame plus 10, so the text's
            // top limit follows that frame.
            this.panelHeight = Game.drawEndingFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true) + 10;
            if (this.idleMode) {
                Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.panelHeight);
                this.getWidth();
            }

            this.contentHeight = y;
            break;
        case 25:
            // The frame is drawn first, and its returned y is used both by the scrollbar and as
            // the text block's top limit.
            y = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            y = Game.drawTextBlock(this.infoText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, y, true, false, false);
            this.contentHeight = y + 90;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            // Options start 34 px below the text, skipping empty entries.
            y = y + 14 + 20;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (!this.currentLabels[i].equals("")) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = y;
                    }

                    y += Game.lineHeight;
                }
            }

            // The loader is shown while connecting, with nothing drawn in its place otherwise.
            if (connecting) {
                Game.loadingSprite.setFrame(Game.frameCounter / 2);
                Game.loadingSprite.setPosition(this.getWidth() - 25, this.getHeight() - 22);
                Game.loadingSprite.paint(graphics);
                Game.loadingIconShown = true;
            }
            break;
        case 27:
            // Uses a fixed literal text with the same layout as screen 7.
            y = Game.drawTextBlock("~Хуй, гавно и муравей~", graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, this.panelHeight);
            this.contentHeight = y + 30;
            if (this.cursor2 == -1) {
                this.cursorLineY = Game.displayHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 29:
            // scrollY is pinned to the frame height every frame, so this screen never scrolls.
            this.scrollY = 7 * Game.lineHeight + 3;
            // The language code "rus" picks the Russian title, and any other value the English
            // one.
            if (Game.language.equals("rus")) {
                if (russianTitle == null) {
                    russianTitle = String.valueOf(russianTitleChars) + "~";
                }

                y = Game.drawTextBlock(russianTitle, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            } else {
                if (englishTitle == null) {
                    englishTitle = String.valueOf(englishTitleChars) + "~";
                }

                y = Game.drawTextBlock(englishTitle, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            }

            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            // The content height adds one line per option plus one spare line below the title.
            this.contentHeight = y + (this.currentLabels.length + 1) * Game.lineHeight;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }

            // The scrollbar gets the label lines plus one as its bottom margin and 0 as its upper
            // bound.
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), (this.currentLabels.length + 1) * Game.lineHeight, this.scrollY, 0);
            break;
        case 30:
            // Screen 30 delegates all of its body to drawMainMenu.
            this.drawMainMenu(graphics);
        }

    }

}
