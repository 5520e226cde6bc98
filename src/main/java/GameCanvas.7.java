/*
 * Drives the game's menus and touch input. advanceState leaves the current screenId by choosing
 * the follow-up screen (nextScreen), the menu list (activeItems) and its highlighted row
 * (confirmState), and on the way out of the settings screen it writes changed options through
 * GameMidlet. Pointer handlers turn touches into key events: presses in the top strip become zone
 * keys while gameState is 2, releases in the bottom quarter fire the left or right soft key, and
 * drags longer than 25 pixels mark a gesture that cancels soft keys in states 3 and 4. Most state
 * is static and is shared with GameScreen and GameMidlet through public fields.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Stays true until the first press in play state 2; pointerPressed then clears it, and sets it
     * true again when it sends a reset key.
     */
    public static boolean active = true;
    /**
     * Set to GameScreen.tickCount plus 25 on the first press, and set back to 0 when a reset key
     * is sent.
     */
    public static long startTime = 0;
    public static int difficulty = 3;
    public static int counter = 0;
    /**
     * Index of the top-strip zone hit last: 2 for left, 1 for middle, 0 for right, and -1 after
     * the first press resets it.
     */
    public static int focusedField = -1;
    /**
     * Change flags read by case 3 of advanceState; each one that is set writes one "options"
     * record and is then cleared: loadingDone writes slot 7 (language), musicEnabled slot 3,
     * difficultyChanged slot 4, fullScreen slot 14 and connected2 slot 6.
     */
    private static boolean loadingDone = false;
    private static boolean musicEnabled = false;
    private static boolean difficultyChanged = false;
    private static boolean fullScreen = false;
    private static boolean connected2 = false;
    public static int counter2 = 0;
    private static int lastKey = -1;
    private static HttpFetcher activeDialog;
    /**
     * Rows that case 19 searches for "-1" markers; set to null when that screen falls back to a
     * menu.
     */
    private static String[] menuItems;
    /**
     * While non-null, case 19 only closes the overlay and stays on the same screen.
     */
    private static Image overlayImage;
    private static int area;
    private static int lastMode;
    private static boolean guestOnly;
    private static boolean imageLoaded;
    private static int baseLevel;
    private boolean exitPending = false;
    private static boolean coinsAwarded = false;
    /**
     * Index 2 is saved as option slot 3 and index 5 as slot 6; index 5 starts from
     * GameMidlet.extraOptionDefault.
     */
    private boolean[] buttonEnabled = new boolean[]{false, true, true, true, true, GameMidlet.extraOptionDefault};
    private String[] mainMenuLabels = new String[]{GameMidlet.textNewGame, GameMidlet.textContinue, GameMidlet.textOptions, GameMidlet.textAbout, GameMidlet.textInstructions, GameMidlet.textOnline, GameMidlet.textExit};
    private String[] levelMenuItems = new String[]{GameMidlet.textResume, GameMidlet.textLevels, GameMidlet.textRanking, GameMidlet.textSettings, GameMidlet.textRecords, GameMidlet.textShop, GameMidlet.textBack};
    private String[] gameOverItems = new String[]{GameMidlet.textRetry, GameMidlet.textNextLevel, GameMidlet.textSubmitScore, GameMidlet.textLevelSelect, GameMidlet.textMainMenu, GameMidlet.textBack};
    /**
     * Twenty empty-slot rows followed by Back; case 28 shows this list after loadSaveSlots(false)
     * has run.
     */
    private String[] helpItems2 = new String[]{GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textEmptySlot, GameMidlet.textBack};
    private String[] optionLabels = new String[]{GameMidlet.textResume, GameMidlet.textRestart, GameMidlet.textOptions, GameMidlet.textInstructions, GameMidlet.textQuit};
    public String[] alertItems = new String[]{GameMidlet.textSendScore, GameMidlet.textSendLater, GameMidlet.textShowTable, GameMidlet.textNoThanks, GameMidlet.textBack};

    /**
     * Case 5 opens this list on its second-to-last row, textHelpMore (row 17 of 19).
     */
    private String[] controlsMenu = new String[]{
            GameMidlet.helpText1, GameMidlet.helpText2, GameMidlet.helpText3, GameMidlet.helpText4, GameMidlet.helpText5, GameMidlet.helpText6, GameMidlet.helpText7, GameMidlet.helpText8, GameMidlet.helpText9, GameMidlet.helpText10, GameMidlet.helpText11, GameMidlet.helpText12, GameMidlet.helpText13, GameMidlet.helpText14, GameMidlet.helpText15, GameMidlet.helpText16, GameMidlet.helpText17, GameMidlet.textHelpMore, GameMidlet.textHelpClose
    };
    private String[] confirmItems = new String[]{GameMidlet.textYes, GameMidlet.textNo, GameMidlet.textBack};

    public int cursor2 = 0;
    /**
     * Row of activeItems that is highlighted; cases 16 and 25 set it to -1, and case 19 restores
     * it from baseLevel.
     */
    public int confirmState = 0;
    private int pressedItem = 0;
    public int screenId = 0;
    /**
     * screenId is the screen being left; advanceState writes the screen to go to into nextScreen.
     */
    public int nextScreen = 0;
    public String[] activeItems = mainMenuLabels;
    /**
     * Cases 3, 4 and 7 copy this into nextScreen, so it picks the screen those cases go back to: 0
     * means the main menu, and any other value means another list.
     */
    private int scrollDir = 0;
    public int scrollY = 0;
    public int scrollTarget = 0;
    private int dragStartY = 0;
    private int listStart = 0;
    /**
     * Horizontal slide offset: a successful advanceState sets it to getWidth() + 50, and some
     * cases set -176.
     */
    public int baseX = 0;
    public int panelHeight = 0;
    private int introPhase = 0;
    private boolean idleMode = false;
    private int delay = 0;
    public Thread gameThread;
    /**
     * Drag tracking shared by the three pointer handlers and reset on every release.
     */
    private static boolean dragged = false;
    private static int pressX;
    private static int pressY;
    private static int dragDistance;

    /**
     * Makes the back or leave transition for screenId and returns 0. It returns -1 only for case 4
     * when exitPending is set; that path changes only baseX and delay and skips the common slide
     * at the end. Screen 0 and any unlisted id leave all state as it is.
     */
    public final int advanceState() {
        boolean advanced = true;
        switch (screenId) {
            case 0:
            default:
                advanced = false;
                break;
            case 1:
                nextScreen = 0;
                confirmState = 0;
                activeItems = mainMenuLabels;
                break;
            case 2:
                nextScreen = 1;
                break;
            case 3:
                if (difficultyChanged) {
                    // Saving difficulty also writes fullScreenMode to slot 14 and clears
                    // GameMidlet.difficultyPending.
                    GameMidlet.saveIntOption("options", 4, GameMidlet.difficultyLevel);
                    GameMidlet.saveBoolOption("options", 14, GameMidlet.fullScreenMode);
                    GameMidlet.difficultyPending = false;
                    difficultyChanged = false;
                }
                if (fullScreen) {
                    GameMidlet.saveBoolOption("options", 14, GameMidlet.fullScreenMode);
                    fullScreen = false;
                }
                if (connected2) {
                    GameMidlet.saveBoolOption("options", 6, buttonEnabled[5]);
                    connected2 = false;
                }
                if (musicEnabled) {
                    GameMidlet.saveBoolOption("options", 3, buttonEnabled[2]);
                    musicEnabled = false;
                }
                if (loadingDone) {
                    GameMidlet.saveIntOption("options", 7, GameMidlet.languageIndex);
                    loadingDone = false;
                }
                // Both branches highlight row 2; scrollDir only decides whether that row is in
                // optionLabels or in mainMenuLabels.
                nextScreen = scrollDir;
                if (scrollDir != 0) {
                    confirmState = 2;
                    activeItems = optionLabels;
                } else {
                    confirmState = 2;
                    activeItems = mainMenuLabels;
                }
                break;
            case 4:
                if (!exitPending) {
                    nextScreen = scrollDir;
                    // A scrollDir of 1 goes back to the level menu at row 3; any other value goes
                    // to optionLabels at row 2.
                    if (scrollDir == 1) {
                        activeItems = levelMenuItems;
                        confirmState = 3;
                    } else {
                        activeItems = optionLabels;
                        confirmState = 2;
                    }
                } else {
                    // Puts baseX one screen width plus (getWidth()/2 - 63) to the right; with a
                    // width of 240 that gives 240 + 57 = 297.
                    baseX = getWidth() + (getWidth() / 2 - 63);
                    delay = 4;
                    return -1;
                }
                break;
            case 5:
                nextScreen = 15;
                confirmState = controlsMenu.length - 2;
                activeItems = controlsMenu;
                scrollY = 14;
                scrollTarget = 14;
                baseX = -176;
                break;
            case 6:
            case 24:
                introPhase = 1;
                idleMode = true;
                nextScreen = 0;
                // Both ids go to the main menu: case 6 highlights row 3 and case 24 highlights row
                // 0.
                confirmState = screenId == 6 ? 3 : 0;
                activeItems = mainMenuLabels;
                // The BackgroundTask is built with "intro.mid" and is not stored.
                new BackgroundTask(2, 0L, "intro.mid");
                break;
            case 7:
                nextScreen = scrollDir;
                if (scrollDir != 0) {
                    confirmState = 3;
                    activeItems = optionLabels;
                } else {
                    confirmState = 4;
                    activeItems = mainMenuLabels;
                }
                break;
            case 8:
                // Leaves play: ends the game, stops music only when difficultyLevel is 4 or more,
                // drops the thread reference, and goes back to state 2 with the engine idle and
                // reset.
                GameMidlet.endGame();
                if (GameMidlet.difficultyLevel >= 4) {
                    GameMidlet.stopMusic();
                }
                gameThread = null;
                GameMidlet.gameState = 2;
                GameMidlet.engine.setIdle(true);
                GameMidlet.engine.reset();
                break;
            case 9:
            case 23:
                // Row 0 is highlighted only when a saved game exists and the engine has not
                // finished; otherwise row 1 is.
                if (GameMidlet.hasSavedGame && !GameMidlet.engine.isFinished()) {
                    confirmState = 0;
                } else {
                    confirmState = 1;
                }
                nextScreen = 0;
                activeItems = mainMenuLabels;
                break;
            case 10:
                confirmState = 4;
                nextScreen = 8;
                activeItems = optionLabels;
                break;
            case 11:
            case 26:
                confirmState = 1;
                nextScreen = 1;
                activeItems = levelMenuItems;
                break;
            case 12:
                nextScreen = 8;
                confirmState = 1;
                activeItems = optionLabels;
                break;
            case 13:
                nextScreen = 1;
                confirmState = 2;
                activeItems = levelMenuItems;
                break;
            case 14:
                corruptedMessageRu = corruptedMessageRu + "!!!";
                nextScreen = 0;
                confirmState = 1;
                activeItems = mainMenuLabels;
                break;
            case 15:
                nextScreen = 3;
                confirmState = 4;
                activeItems = gameOverItems;
                // The game-over list opens at row 4 once progress has been saved.
                GameMidlet.saveProgress();
                break;
            case 16:
                // An uploadResult of -1 goes back to the main menu. Any other result clears the
                // highlight and moves the scroll to panelHeight, then either resets the menu
                // (online) or shows alertItems.
                if (GameMidlet.uploadResult == -1) {
                    nextScreen = 0;
                    confirmState = 1;
                    activeItems = mainMenuLabels;
                    dragStartY = panelHeight;
                } else {
                    confirmState = -1;
                    scrollY = panelHeight;
                    scrollTarget = panelHeight;
                    dragStartY = panelHeight;
                    if (GameMidlet.onlineMode) {
                        resetMenu();
                    } else {
                        nextScreen = 9;
                        activeItems = alertItems;
                    }
                }
                break;
            case 17:
                nextScreen = 16;
                // Builds the list as the entries, then New Entry, then Back, and highlights New
                // Entry. For example, 3 entries give 5 rows with row 3 highlighted. Each element
                // of the Vector is cast to String.
                confirmState = GameMidlet.entryCount;
                activeItems = null;
                activeItems = new String[GameMidlet.entryCount + 2];
                for (int i = 0; i < GameMidlet.entryCount; i++) {
                    activeItems[i] = (String) GameMidlet.entries.elementAt(i);
                }
                activeItems[GameMidlet.entryCount] = GameMidlet.textNewEntry;
                activeItems[GameMidlet.entryCount + 1] = GameMidlet.textBack;
                break;
            case 19:
                // Without an overlay, the screen falls back to a menu unless it picks a server
                // automatically; with an overlay, it only closes the overlay.
                if (overlayImage == null) {
                    boolean hasSpecial = false;
                    if (menuItems != null) {
                        for (int i = menuItems.length - 1; i >= 0; --i) {
                            // indexOf must be above 0, so a marker at the very start of a row does
                            // not count.
                            if (menuItems[i].indexOf("|-1|-1;") > 0) {
                                hasSpecial = true;
                                break;
                            }
                        }
                    }
                    // Tries to pick a server only when lastMode or area is set and no row has the
                    // "|-1|-1;" marker.
                    if ((lastMode != -1 || area != -1) && !hasSpecial) {
                        boolean selected = false;
                        if (menuItems != null) {
                            for (int i = menuItems.length - 1; i >= 0; --i) {
                                if (menuItems[i].indexOf("-1") > 0) {
                                    // cursor2 is set to the matching row only while
                                    // selectServer(GameMidlet.defaultServer) runs, then set back
                                    // to 0; the search goes from the last row back and stops at
                                    // the first match.
                                    cursor2 = i;
                                    selectServer(GameMidlet.defaultServer);
                                    cursor2 = 0;
                                    selected = true;
                                    break;
                                }
                            }
                        }
                        // If no row matched, guests go to main-menu row 5; other users lose their
                        // session name and key and go to level-menu row 2.
                        if (!selected) {
                            if (guestOnly) {
                                nextScreen = 0;
                                cursor2 = 5;
                                confirmState = 5;
                                activeItems = mainMenuLabels;
                            } else {
                                GameMidlet.sessionName = null;
                                GameMidlet.sessionKey = null;
                                nextScreen = 1;
                                cursor2 = 2;
                                confirmState = 2;
                                activeItems = levelMenuItems;
                            }
                            menuItems = null;
                            activeDialog = null;
                        }
                    } else {
                        if (guestOnly) {
                            nextScreen = 0;
                            cursor2 = 5;
                            confirmState = 5;
                            activeItems = mainMenuLabels;
                        } else {
                            GameMidlet.sessionName = null;
                            GameMidlet.sessionKey = null;
                            nextScreen = 1;
                            cursor2 = 2;
                            confirmState = 2;
                            activeItems = levelMenuItems;
                        }
                        menuItems = null;
                        activeDialog = null;
                    }
                } else {
                    // Closing the overlay restores the highlight saved in baseLevel and puts
                    // listStart 5 pixels past the right edge.
                    imageLoaded = false;
                    overlayImage = null;
                    confirmState = baseLevel;
                    listStart = getWidth() + 5;
                    baseX = 0;
                }
                break;
            case 21:
                nextScreen = 22;
                confirmState = 0;
                activeItems = confirmItems;
                baseX = -176;
                break;
            case 22:
                // Logs out by clearing the session name and key, then shows the level menu at row
                // 2 with delay set to 4.
                GameMidlet.sessionName = null;
                GameMidlet.sessionKey = null;
                nextScreen = 1;
                confirmState = 2;
                activeItems = levelMenuItems;
                delay = 4;
                break;
            case 25:
                // A resetChoice of 1 clears the entries, all level scores and stars, deselects the
                // level and reloads the menu items. Any other choice shows alertItems with no row
                // highlighted.
                if (GameMidlet.resetChoice == 1) {
                    GameMidlet.entries = new Vector();
                    for (int i = 0; i < GameMidlet.levelScores.length; ++i) {
                        GameMidlet.levelScores[i] = 0;
                    }
                    for (int i = 0; i < GameMidlet.levelStars.length; ++i) {
                        GameMidlet.levelStars[i] = 0;
                    }
                    GameMidlet.selectLevel(-1);
                    loadMenuItems();
                    confirmState = 0;
                    baseX = -176;
                    scrollY = panelHeight;
                    scrollTarget = panelHeight;
                } else {
                    nextScreen = 9;
                    activeItems = alertItems;
                    confirmState = -1;
                }
                break;
            case 27:
                nextScreen = 1;
                activeItems = levelMenuItems;
                confirmState = 4;
                baseX = -176;
                break;
            case 28:
                // The slot list is filled first, then opened on the item that was pressed
                // (pressedItem), scrolled to 30.
                loadSaveSlots(false);
                nextScreen = 4;
                confirmState = pressedItem;
                activeItems = helpItems2;
                baseX = -176;
                scrollY = 30;
                scrollTarget = scrollY;
                break;
            case 30:
                // With coinsAwarded set this behaves like case 9; otherwise the menu is reset.
                if (coinsAwarded) {
                    if (GameMidlet.hasSavedGame && !GameMidlet.engine.isFinished()) {
                        confirmState = 0;
                    } else {
                        confirmState = 1;
                    }
                    nextScreen = 0;
                    activeItems = mainMenuLabels;
                } else {
                    resetMenu();
                }
                break;
        }
        // Every listed case ends here and slides the panel in from 50 pixels past the right edge.
        if (advanced) {
            baseX = getWidth() + 50;
        }
        return 0;
    }

    /**
     * Fills GameMidlet.statusText by replacing tokens in a template. Online, [LVL] becomes the
     * level name and [P] the server URL. Offline, [LVL], [N], [P] and [X] are filled first. [M] is
     * filled next with amountTemplate, whose own [X] already holds priceText, so the earlier [X]
     * pass does not touch it. [Y] is filled last.
     */
    protected static void updateStatusText() {
        if (GameMidlet.onlineMode) {
            GameMidlet.statusText = GameMidlet.replaceToken("[LVL]", GameMidlet.onlineStatusTemplate, GameMidlet.levelName);
            GameMidlet.statusText = GameMidlet.replaceToken("[P]", GameMidlet.statusText, ServerLoader.buildServerUrl());
        } else {
            GameMidlet.statusText = GameMidlet.replaceToken("[LVL]", GameMidlet.statusTemplate, GameMidlet.levelName);
            GameMidlet.statusText = GameMidlet.replaceToken("[N]", GameMidlet.statusText, GameMidlet.nameText);
            GameMidlet.statusText = GameMidlet.replaceToken("[P]", GameMidlet.statusText, GameMidlet.pointsText);
            GameMidlet.statusText = GameMidlet.replaceToken("[X]", GameMidlet.statusText, GameMidlet.amountText);
            String marker = GameMidlet.replaceToken("[X]", GameMidlet.amountTemplate, GameMidlet.priceText);
            GameMidlet.statusText = GameMidlet.replaceToken("[M]", GameMidlet.statusText, marker);
            String credits = "";
            // A null prefix adds nothing, and a space is added after a prefix that lacks one; for
            // example, prefix "$", price "5" and suffix "EUR" give "$ 5 EUR".
            if (GameMidlet.currencyPrefix != null) {
                credits = GameMidlet.currencyPrefix;
                if (!credits.endsWith(" ")) {
                    credits = credits + " ";
                }
            }
            // currencySuffix is read without a null check, so it must be non-null; an empty suffix
            // adds neither a space nor text.
            String currency = GameMidlet.currencySuffix.length() > 0 ? " " : "";
            currency = currency + GameMidlet.currencySuffix;
            GameMidlet.statusText = GameMidlet.replaceToken("[Y]", GameMidlet.statusText, credits + GameMidlet.priceText + currency);
        }
    }

    // Maps a touch in the top strip (split into thirds) to a key code and focus index.
    private static int hitTestZone(int x, int y) {
        int zone = 0;
        // The strip is twice the header image height. Bounds are inclusive and the left test runs
        // first, so with a width of 240 (step 80) x = 80 goes left and x = 81 goes middle. Outside
        // the strip it returns 0 and focusedField is not changed.
        int step = GameMidlet.screenWidth / 3;
        if (x >= 0 && x <= step && y >= 0 && y <= GameMidlet.headerImage.getHeight() << 1) {
            zone = GameMidlet.keyZoneLeft;
            focusedField = 2;
        } else if (x >= step && x <= step * 2 && y >= 0 && y <= GameMidlet.headerImage.getHeight() << 1) {
            zone = GameMidlet.keyZoneMiddle;
            focusedField = 1;
        } else if (x >= step * 2 && x <= step * 3 && y >= 0 && y <= GameMidlet.headerImage.getHeight() << 1) {
            zone = GameMidlet.keyZoneRight;
            focusedField = 0;
        }
        return zone;
    }

    /**
     * Saves the press position so pointerDragged can measure movement. Only play state 2 goes
     * further; every other state records the position and returns.
     */
    public final void pointerPressed(int screenX, int screenY) {
        pressX = screenX;
        pressY = screenY;
        if (GameMidlet.gameState != 2) {
            return;
        }
        // focusedField is read before the first-press reset sets it to -1, so that reset cannot
        // trigger the branch below.
        int prevFocus = focusedField;
        if (active) {
            startTime = GameScreen.tickCount + 25L;
            active = false;
            counter = 0;
            difficulty = 3;
            focusedField = -1;
        }
        int button = hitTestZone(screenX, screenY);
        // If the right zone was focused and this press is anywhere else, a full press and release
        // of keyZoneReset is sent instead of the zone key, and active is set again.
        if (prevFocus == 0 && button != GameMidlet.keyZoneRight) {
            keyPressed(GameMidlet.keyZoneReset);
            keyReleased(GameMidlet.keyZoneReset);
            active = true;
            startTime = 0;
        } else if (button != 0) {
            keyPressed(button);
        }
    }

    /**
     * A release in the bottom quarter fires a soft key: the left half gives the left key and the
     * right half the right key, with x = width/2 going left because that test runs first. For
     * example, with a height of 320 this needs y of 240 or more. After a drag, soft keys are
     * skipped in states 3 and 4.
     */
    public final void pointerReleased(int screenX, int screenY) {
        int button;
        if (screenX >= 0 && screenX <= (GameMidlet.screenWidth >> 1)
                && screenY >= (GameMidlet.screenHeight * 3 / 4) && screenY <= GameMidlet.screenHeight) {
            boolean allow = !((GameMidlet.gameState == 3 || GameMidlet.gameState == 4) && dragged);
            if (allow) {
                keyPressed(GameMidlet.keySoftLeft);
                keyReleased(GameMidlet.keySoftLeft);
            }
        } else if (screenX >= (GameMidlet.screenWidth >> 1) && screenX <= GameMidlet.screenWidth
                && screenY >= (GameMidlet.screenHeight * 3 / 4) && screenY <= GameMidlet.screenHeight) {
            boolean allow = !((GameMidlet.gameState == 3 || GameMidlet.gameState == 4) && dragged);
            if (allow) {
                keyPressed(GameMidlet.keySoftRight);
                keyReleased(GameMidlet.keySoftRight);
            }
        } else if (GameMidlet.gameState == 2 && (button = hitTestZone(screenX, screenY)) != 0) {
            keyReleased(button);
        }
        // Resetting here means each press and release pair starts a fresh drag test.
        dragged = false;
        dragDistance = 0;
    }

    /**
     * Adds up the horizontal plus vertical distance between successive move events. Once the total
     * passes 25, dragged is set; for example, moves of 10 + 8 and then 9 add up to 27. The saved
     * position is updated on every call, so each delta counts only the latest move.
     */
    public final void pointerDragged(int screenX, int screenY) {
        int dx = screenX - pressX;
        int dy = screenY - pressY;
        if (!dragged && (dx != 0 || dy != 0)) {
            dragDistance += Math.abs(dx) + Math.abs(dy);
            if (dragDistance > 25) {
                dragged = true;
                dragDistance = 0;
            }
        }
        pressX = screenX;
        pressY = screenY;
    }
}
