import java.io.*;
import java.util.*;

import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.*;
import javax.microedition.media.*;
import javax.microedition.rms.*;

/**
 * The static holder of the game's shared state: the midlet and its screens, the options kept in the
 * record store, the texts, the key bindings, the level being played, and the helpers that draw text
 * and menus, read and write records, play music and load levels. Every file reaches it as Game.
 */
public final class Game {

    // ---- Runtime objects ----
    public static tanksMidlet midlet;
    public static Display display;
    /** The menu canvas (state 3). */
    public static GameCanvas canvas;
    /** The play screen (state 2). */
    public static GameScreen screen;
    /** The intro and loading screen (state 1). */
    public static SplashScreen splash;
    /** The code and number entry screen (state 5). */
    public static OverlayScreen overlayScreen;
    /** The between-levels screen (state 4). */
    public static Menu menu;
    public static Player musicPlayer;
    public static Vector queue;
    public static int alphaLevels;

    // ---- Screen state ----
    /** 1 intro, 2 play, 3 menu canvas, 4 between-levels screen, 5 code entry, 7 black loading screen. */
    public static int gameState;
    /** Set while the MIDlet is hidden. */
    public static boolean paused;
    public static boolean quitting;
    public static int screenWidth;
    public static int screenHeight;

    // ---- Options, kept in the "options" record store (slot in brackets) ----
    /** [2] first run: the intro cannot be skipped and the sound question is asked. */
    public static boolean skipIntro = true;
    /** [3] vibration on or off. */
    public static boolean buzzEnabled = true;
    /** [4] graphics detail 1..7 (-1 = never saved). */
    public static int detailLevel = -1;
    /** [6] hints on or off. */
    public static boolean hintsOn = true;
    /** [7] volume 0..100. */
    public static int volume = 50;
    /** [8] the last level played. */
    public static int lastLevel = -1;
    /** [14] the detail level adapts itself to the speed of the phone. */
    public static boolean autoDetail = true;
    /** [19] an update or other games are offered. */
    public static boolean updateAvailable;
    /** Sound chosen on the intro screen. */
    public static boolean soundAllowed;
    public static String language = "rus";

    // ---- Key bindings: action i has a primary (bindAi) and a secondary (bindBi) key ----
    // Actions: 0 left, 1 right, 2 up, 3 down, 4 fire, 5 back, 6 accept, 7..15 the game's other actions.
    public static int bindA0, bindA1, bindA2, bindA3, bindA4, bindA5, bindA6, bindA7, bindA8, bindA9, bindA10,
            bindA11, bindA12, bindA13, bindA14, bindA15;
    public static int bindB0, bindB1, bindB2, bindB3, bindB4, bindB5, bindB6, bindB7, bindB8, bindB9, bindB10,
            bindB11, bindB12, bindB13, bindB14, bindB15;
    public static int bindExtra;
    /** Fixed keys that the menus read beside the bindings. */
    public static int keyOk, keyAlt, keyBack, keyUp, keyDown, keyLeft, keyRight;

    // ---- Record stores: record n of a store holds one value; missing stores and records read as the default ----

    private static byte[] readBytes(String store, int slot) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            if (slot < rs.getNextRecordID()) {
                return rs.getRecord(slot);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
        return null;
    }

    private static void writeBytes(String store, int slot, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            while (rs.getNextRecordID() <= slot) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(slot, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static int loadInt(String store, int slot, int def) {
        byte[] data = readBytes(store, slot);
        if (data == null || data.length < 4) {
            return def;
        }
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }

    public static void saveInt(String store, int slot, int value) {
        writeBytes(store, slot, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /** Booleans are stored as the ints 1 and 0, so an int record reads as a boolean too. */
    public static boolean loadBoolean(String store, int slot, boolean def) {
        return loadInt(store, slot, def ? 1 : 0) != 0;
    }

    public static void saveBoolean(String store, int slot, boolean value) {
        saveInt(store, slot, value ? 1 : 0);
    }

    public static String loadString(String store, int slot, String def) {
        byte[] data = readBytes(store, slot);
        if (data == null || data.length < 2) {
            return def;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException e) {
            return def;
        }
    }

    public static void saveString(String store, int slot, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(value == null ? "" : value);
            writeBytes(store, slot, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- Small helpers ----
    private static final Random RANDOM = new Random();

    /** A random number from lo up to, not including, hi. */
    public static int random(int lo, int hi) {
        return hi <= lo ? lo : lo + (RANDOM.nextInt() >>> 1) % (hi - lo);
    }

    /** The text with every occurrence of token replaced by value. */
    public static String replaceToken(String token, String text, String value) {
        if (text == null || token == null || value == null) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(token, from)) >= 0) {
            out.append(text.substring(from, at)).append(value);
            from = at + token.length();
        }
        return out.append(text.substring(from)).toString();
    }

    // ==== The menu canvas: texts, drawing helpers, key bindings, save slots, online ====

    // ---- Menu texts. The built-in language is Russian; these plain labels say what each row does ----
    // Main menu (screen 0)
    public static String textNewGame = "Play", textOnlineGame = "Register", textSettings = "Settings", textAbout = "About",
            textHelp = "Help", textOnline = "Online", textQuit = "Exit";
    // Play menu (screen 1) and pause menu (screen 8)
    public static String textContinue = "Continue", textSelectLevel = "New game", textOnlineAccount = "Online account",
            textLoadGame = "Load game", textExtras = "Extras", textCustomMap = "Custom map", textBack = "Back";
    public static String textSaveProgress = "To the base", textExitToMenu = "Quit";
    // Settings (screen 3)
    public static String textVolume = "Volume", textVibration = "Vibration", textDetail = "Detail", textHintsOn = "Hints: on",
            textHintsOff = "Hints: off", textControls = "Controls";
    public static String onText = "on", offText = "off", valueText = "auto";
    // Save slots (screen 4)
    public static String textEmptySlot = "Empty", bracketedLabel = "Autosave", noSaveText = "No saved games",
            scoreLabel = "Score", levelLabel = "Level", levelWord = "level", slotLabel = "Autosave";
    // Confirmations (screens 5, 10, 26, 28) and notices
    public static String textYes = "Yes", textNo = "Back", textAccept = "Yes", textDecline = "No", textDelete = "Delete",
            textKeep = "Keep";
    public static String questionPromptText = "Save the keys?", warningPromptText = "Leave the game?",
            choicePromptText = "Start a new game? The autosave will be lost.", confirmPromptText = "Delete this save?",
            narrowPromptText = "Only on the base's tile.";
    // Registration (screens 9, 16, 17, 23, 25, 30)
    public static String textRegister = "SMS", textEnterKey = "Buy on the web", textBuyKey = "Enter code",
            textAboutGame = "Other ways", textExitConfirm = "Buy", addLabel = "New";
    public static String rulesText = "", statusTemplate = "[LVL]: send [P] to [N] ([X], [Y]) to register the game.", onlineStatusTemplate = "Register the game at [P].",
            amountTemplate = "[X]", nameText = "", pointsText = "", amountText = "", priceText = "0", currencyPrefix = null,
            currencySuffix = "";
    public static String storyText = "Register the game to unlock it.", menuTitle = "Send an SMS to register.",
            defaultInfo = "Please wait...", listText = "Ways to register:", altListText = "Ways to register:";
    // Long texts: about (6), help (7), new-game story (11), notice (12, 13, 14), ending (24), online account (22)
    public static String helpText = "Tanks~~A tank game.~~[WEB]", aboutText = "Version [VER]~~Drive with the arrows, fire with the centre key.",
            infoMessage = "Your tank is ready. Destroy the enemy.", noticeText = "Not available.", endingText = "The end.",
            bonusText = "Online account";
    // New-game text for level 0, set by startGame
    public static String headerText = "";
    // Controls (screen 15): actions 0..15, then reset, save, back
    public static String textKeyLeft = "Left", textKeyRight = "Right", textKeyUp = "Up", textKeyDown = "Down", textKeyFire = "Fire",
            textKeyBack = "Back", textKeySelect = "Select", textKeyWeapon = "Action 8", textKeyBonus = "Action 9",
            textKeySound = "Action 10", textKeySpeed = "Action 11", textKeyZoom = "Action 12", textKeyStats = "Action 13",
            textKeyChat = "Action 14", textKeyMenu = "Action 15", textKeyHelp = "Action 16", textControlsReset = "Default keys",
            textControlsSave = "Save keys";
    public static String controlsHeader = "Moves", secondControlsHeader = "Game", thirdControlsHeader = "More";
    // Online (screens 18, 19, 21, 22)
    public static String textClose = "Start", textSend = "Send", textRetry = "Retry", textLogIn = "Log in",
            textNewAccount = "New account", loadingText = "Connecting [C]", connectingText = "Connecting",
            markedLabel = "", formatArgument = "";
    public static String labelPlayer = "Login", labelPassword = "Password", labelGender = "Gender", labelBack = "-",
            labelMale = "Male", labelFemale = "Female", labelLogIn = "Log in", labelNewAccount = "New account",
            labelInfoA = "Please wait...", labelInfoB = "Connecting...";
    public static String textConnectionError = "No connection", textUserNotFound = "User not found",
            textUserCreated = "Account created", textLoginOk = "Logged in", textBadPassword = "Wrong password",
            textUserExists = "The name is taken", textNoConnection = "No connection", textNumbersSaved = "Numbers saved",
            textNumbersFailed = "No numbers received";
    // The unlock text with [LVL] and [CODE], wrapped by formatText when hasUnlockText
    public static String unlockText = "", unlockCode = "", levelName = "";
    public static boolean hasUnlockText;

    // ---- Menu flags ----
    public static boolean checkGameScreen, menuItem2Hidden, menuItem5Hidden, markerEnabled, firstOptionLocked,
            endingStarted, useAltListText, pendingLogin, difficultyPending, busyFlag;
    public static int lockLevel, resetChoice;
    /** Key-repeat and blink list of the run loop: screens whose label blinks, and a key sent by fire there. */
    public static int blinkCount, blinkMode = -1;
    public static int[] blinkScreens = new int[0], slotKeys = new int[0];
    public static long blinkTime;
    public static boolean blinkOn, wrapMenu;
    public static int barValue, barTarget;
    /** The registration entries (screen 16): texts, the chosen one and its state. */
    public static Vector menuItems = new Vector();
    public static int itemCount, slotLimit, selectedItem = -1, chosenSlot = -1;
    public static int[] slotStamps = new int[1], slotBases = new int[1];
    public static boolean headerSelectable, saveExists, hasProgress, gameFinished, hasSavedGame, startRequested, dataReady;
    public static String sessionName, sessionKey;

    // ---- Drawing state ----
    public static int lineHeight, smallLineHeight, scrollStep = 4, topMargin = 20, extraLineCount, tileAreaWidth,
            accentRed = 200, accentGreen = 60, accentBlue = 60;
    /** The right edge (x) of the last text drawn; clipText or measureOnly measure without drawing. */
    public static int lastTextWidth;
    public static boolean clipText, measureOnly;
    public static int frameCounter;
    public static boolean loadingIconShown;
    public static int verbosity = 2;
    /** Lengths of the saved name and unit blocks of a save record; the name block holds Game.progress. */
    public static char[] nameChars = new char[64];
    public static String[] unitNames = new String[4];
    public static Object resources;
    public static Image titleImage, barImage, headerImage, headerTile;
    public static Sprite selectorSprite, markerSprite, keyboardSprite, keyButtonsSprite;

    // ---- Keys the touch screen sends ----
    public static int keySoftLeft = -6, keySoftRight = -7, keyZoneLeft = 49, keyZoneMiddle = 50, keyZoneRight = 51,
            keyZoneReset = 51;

    // ---- Online ----
    public static String helpUrl = "http://www.tanks.example/register";
    public static boolean offlineMode, updateChecked, updateCheckDisabled, gameStarted;
    public static HttpFetcher numbersRequest, updateRequest;
    public static int numbersState;
    public static String numbersData;
    public static int mapId, levelNumber, experience, opponentId, tankLevel;
    public static char[] upgradeFlags;
    public static String reportQuery = "", reportData = "";

    /** Loads the menu art once. */
    public static void loadResources() {
        initResources();
        try {
            titleImage = Image.createImage("/title.png");
            barImage = Image.createImage("/bar.png");
            headerImage = Image.createImage("/header.png");
            headerTile = Image.createImage("/header_tile.png");
            selectorSprite = new Sprite(Image.createImage("/keyboard_small.png"));
            markerSprite = new Sprite(Image.createImage("/keyboard_marker.png"), 16, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tileAreaWidth = 176;
        resources = titleImage;
    }

    // ---- Drawing helpers (default font) ----

    private static String plain(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '^') {
                i++;
            } else if (c == '|') {
                break; // a server row "Text|a|m": only the text is shown
            } else if (c == '_' && i == 0) {
                // the mark of a row that cannot be chosen
            } else if (c != '#' || i + 1 >= text.length()) {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int from = 0;
        text = plain(text);
        while (from <= text.length()) {
            int end = text.indexOf('~', from);
            String part = text.substring(from, end < 0 ? text.length() : end);
            while (width > 0 && font.stringWidth(part) > width && part.indexOf(' ') > 0) {
                int cut = part.length();
                while ((cut = part.lastIndexOf(' ', cut - 1)) > 0 && font.stringWidth(part.substring(0, cut)) > width) {
                }
                if (cut <= 0) {
                    break;
                }
                lines.addElement(part.substring(0, cut));
                part = part.substring(cut + 1);
            }
            lines.addElement(part);
            if (end < 0) {
                break;
            }
            from = end + 1;
        }
        return lines;
    }

    private static int rowHeight(Font font) {
        return lineHeight > 0 ? lineHeight : font.getHeight();
    }

    /**
     * Draws text at x (centred on x when centered), wrapped to maxWidth when wrapped. Style 0 is the selected
     * row, 1 a plain row, 2 a heading. Returns the y below the text and keeps its right edge in lastTextWidth.
     */
    public static int drawText(String text, Graphics g, int maxWidth, int x, int y, int style, boolean wrapped,
            boolean centered) {
        Font font = Font.getDefaultFont();
        boolean draw = !clipText && !measureOnly;
        clipText = false;
        if (text == null) {
            return y;
        }
        Vector lines = wrapped ? wrap(text, font, maxWidth) : wrap(text, font, 0);
        if (draw) {
            g.setFont(font);
            g.setColor(style == 0 ? 0xffffff : style == 2 ? 0xffc850 : 0xb4b4b4);
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int w = font.stringWidth(line);
            int left = centered ? x - w / 2 : x;
            if (draw) {
                g.drawString(line, left, y, Graphics.TOP | Graphics.LEFT);
            }
            lastTextWidth = left + w;
            y += rowHeight(font);
        }
        return y;
    }

    /**
     * Draws a page of text that starts at scrollY, at x (centred when centered), skipping lines above top.
     * Returns the y below the text.
     */
    public static int drawTextBlock(String text, Graphics g, int width, int height, int below, int scrollY, int x, int top,
            boolean wrapped, boolean centered, boolean heading) {
        Font font = Font.getDefaultFont();
        Vector lines = wrap(text == null ? "" : text, font, centered ? width - 10 : width - 2 * x);
        int y = scrollY;
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (y + rowHeight(font) > top && y < height) {
                g.setColor(heading && i == 0 ? 0xffc850 : 0xdcdcdc);
                g.drawString(line, centered ? x - font.stringWidth(line) / 2 : x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += rowHeight(font);
        }
        return y;
    }

    /**
     * Draws the menu background (clear) and the title at the top; headerOnly redraws just the title over scrolled
     * text. Returns the y of the first menu row: under the title, or centred for a plain menu (centred).
     */
    public static int drawFrame(Graphics g, int frameHeight, int width, int height, boolean clear, boolean centred,
            boolean headerOnly) {
        int titleHeight = titleImage == null ? 0 : titleImage.getHeight();
        int barHeight = barImage == null ? 0 : barImage.getHeight();
        if (clear) {
            g.setColor(0x301010);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(0x501818);
        g.fillRect(0, 0, width, titleHeight + barHeight);
        if (titleImage != null && height > 210) {
            g.drawImage(titleImage, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
        int top = (height > 210 ? titleHeight : 0) + barHeight;
        if (centred && height - top > frameHeight) {
            return top + (height - top - frameHeight) / 2;
        }
        return top + 10;
    }

    /** A scroll bar at the right edge for content from scrollY down to contentBottom plus below. */
    public static void drawScrollBar(int contentBottom, Graphics g, int width, int height, int below, int scrollY, int top) {
        int content = contentBottom + below - scrollY;
        int visible = height - top;
        if (content <= visible || content <= 0) {
            return;
        }
        int barHeight = Math.max(10, visible * visible / content);
        int barY = top + (top - scrollY) * (visible - barHeight) / Math.max(1, content - visible);
        g.setColor(0);
        g.fillRect(width - 4, top, 4, visible);
        g.setColor(accentRed, accentGreen, accentBlue);
        g.fillRect(width - 3, Math.max(top, Math.min(barY, height - barHeight)), 2, barHeight);
    }

    /** The highlight of the selected row: a 126 px column at x, or the whole width when wide. */
    public static void drawCursor(Graphics g, int x, int y, boolean wide) {
        g.setColor(accentRed, accentGreen, accentBlue);
        if (wide) {
            g.fillRect(0, y, screenWidth, rowHeight(Font.getDefaultFont()) + 4);
        } else {
            g.fillRect(x, y, 126, rowHeight(Font.getDefaultFont()) + 4);
        }
    }

    /** An entry field with its text and, when caret, a caret after it. */
    public static void drawInputText(String text, int width, Graphics g, int x, int y, boolean caret) {
        Font font = Font.getDefaultFont();
        g.setColor(0x640000);
        g.fillRect(x - 2, y - 2, Math.min(width - 2 * x, font.stringWidth(text) + 12) + 4, font.getHeight() + 4);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        if (caret) {
            g.fillRect(x + font.stringWidth(text) + 1, y, 4, font.getHeight());
        }
    }

    /** Breaks the text with '~' so that no line is longer than width characters. */
    public static String formatText(String text, int width) {
        StringBuffer out = new StringBuffer();
        int lineStart = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c);
            if (c == '~') {
                lineStart = out.length();
                lastSpace = -1;
            } else if (c == ' ') {
                lastSpace = out.length() - 1;
            }
            if (out.length() - lineStart > width && lastSpace >= 0) {
                out.setCharAt(lastSpace, '~');
                lineStart = lastSpace + 1;
                lastSpace = -1;
            }
        }
        return out.toString();
    }

    // ---- Key bindings ----

    /** The default keys: arrows, fire (-5), soft keys (-6 accept, -7 back) and the digits of a keypad. */
    public static void setDefaultKeys() {
        bindA0 = -3; bindA1 = -4; bindA2 = -1; bindA3 = -2; bindA4 = -5; bindA5 = -7; bindA6 = -6;
        bindA7 = Canvas.KEY_NUM1; bindA8 = Canvas.KEY_NUM3; bindA9 = Canvas.KEY_NUM7; bindA10 = Canvas.KEY_NUM9;
        bindA11 = Canvas.KEY_NUM0; bindA12 = Canvas.KEY_STAR; bindA13 = Canvas.KEY_POUND;
        bindA14 = -10000; bindA15 = -10000;
        bindB0 = Canvas.KEY_NUM4; bindB1 = Canvas.KEY_NUM6; bindB2 = Canvas.KEY_NUM2; bindB3 = Canvas.KEY_NUM8;
        bindB4 = Canvas.KEY_NUM5; bindB5 = -10000; bindB6 = -10000;
        bindB7 = -10000; bindB8 = -10000; bindB9 = -10000; bindB10 = -10000; bindB11 = -10000; bindB12 = -10000;
        bindB13 = -10000; bindB14 = -10000; bindB15 = -10000;
        bindExtra = -10000;
        keyOk = -5; keyAlt = -8; keyBack = -10000; keyUp = -1; keyDown = -2; keyLeft = -3; keyRight = -4;
    }

    private static int[] bindings() {
        return new int[] {bindA0, bindA1, bindA2, bindA3, bindA4, bindA5, bindA6, bindA7, bindA8, bindA9, bindA10, bindA11,
                bindA12, bindA13, bindA14, bindA15, bindB0, bindB1, bindB2, bindB3, bindB4, bindB5, bindB6, bindB7, bindB8,
                bindB9, bindB10, bindB11, bindB12, bindB13, bindB14, bindB15, bindExtra};
    }

    /** Keeps the key bindings in the "controls" record store, records 1..33. */
    public static void saveSettings() {
        int[] keys = bindings();
        for (int i = 0; i < keys.length; i++) {
            saveInt("controls", i + 1, keys[i]);
        }
    }

    /** Reads the key bindings kept by saveSettings; a missing record keeps the current key. */
    public static void loadSettings() {
        int[] k = bindings();
        for (int i = 0; i < k.length; i++) {
            k[i] = loadInt("controls", i + 1, k[i]);
        }
        bindA0 = k[0]; bindA1 = k[1]; bindA2 = k[2]; bindA3 = k[3]; bindA4 = k[4]; bindA5 = k[5]; bindA6 = k[6];
        bindA7 = k[7]; bindA8 = k[8]; bindA9 = k[9]; bindA10 = k[10]; bindA11 = k[11]; bindA12 = k[12];
        bindA13 = k[13]; bindA14 = k[14]; bindA15 = k[15];
        bindB0 = k[16]; bindB1 = k[17]; bindB2 = k[18]; bindB3 = k[19]; bindB4 = k[20]; bindB5 = k[21]; bindB6 = k[22];
        bindB7 = k[23]; bindB8 = k[24]; bindB9 = k[25]; bindB10 = k[26]; bindB11 = k[27]; bindB12 = k[28];
        bindB13 = k[29]; bindB14 = k[30]; bindB15 = k[31]; bindExtra = k[32];
    }

    /** Starts the record store afresh (its records are dropped). */
    public static void deleteStore(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }

    // ---- Save slots: the "saves" record store, records 1..20 (20 is the autosave) ----

    /** Makes sure the store holds its 20 records, empty ones for free slots. */
    public static void prepareStorage() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("saves", true);
            while (rs.getNextRecordID() <= 20) {
                rs.addRecord(null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /**
     * Saves the level being played (from 1) and the score into slot n, with the player's coins, points, lives
     * and health, then x, y, direction and armor at the head of the 44-byte block, and its kept state
     * (Game.progress: items, coins...) in the name block.
     */
    public static void saveSlot(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Character hero = screen == null ? null : screen.player;
            if (hero != null) {
                hero.storeProgress();
            }
            int[] state = hero == null ? new int[8] : new int[] {hero.coins, hero.bonusPoints, hero.lives, hero.health,
                    hero.x, hero.y, hero.direction, hero.armor};
            out.writeUTF("save_version=1");
            out.writeInt(hero == null ? 0 : hero.score);
            out.writeInt(screen == null ? 0 : screen.levelIndex + 1);
            for (int i = 0; i < state.length; i++) {
                out.writeInt(state[i]);
            }
            out.write(new byte[44 - 16]);
            for (int i = 0; i < nameChars.length; i++) {
                out.writeChar(progress[i]);
            }
            out.write(new byte[(unitNames.length << 1) + 12]);
            out.writeInt(playedTime);
            prepareStorage();
            writeBytes("saves", slot, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads slot n: its level becomes the screen's pending level, its kept state (with the player's score) the
     * campaign's, and the player's place waits in slotPlace for resumeSlot.
     */
    public static void loadSlot(int slot) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBytes("saves", slot)));
            if (in.readUTF().startsWith("save_version=")) {
                in.readInt(); // the score shown in the slot list
                screen.pendingLevel = in.readInt() - 1;
                in.skipBytes(12);
                for (int i = 0; i < slotPlace.length; i++) {
                    slotPlace[i] = in.readInt();
                }
                in.skipBytes(44 - 16);
                for (int i = 0; i < nameChars.length; i++) {
                    campaignProgress[i] = in.readChar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Empties slot n. */
    public static void clearSlot(int slot) {
        writeBytes("saves", slot, new byte[0]);
    }

    /** The value after key in text (from index from), up to the next ';' or '&'. */
    public static String extractValue(String key, String text, int from) {
        int start = text.indexOf(key, from);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = start;
        while (end < text.length() && text.charAt(end) != ';' && text.charAt(end) != '&') {
            end++;
        }
        return text.substring(start, end);
    }

    /** Seconds as m:ss, or h:mm:ss with hours. */
    public static String formatTime(int seconds, boolean hours) {
        int m = hours ? seconds / 60 % 60 : seconds / 60;
        String s = m + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
        return hours ? seconds / 3600 + ":" + (m < 10 ? "0" : "") + s : s;
    }

    /** "1,0,2" as the chars 1, 0, 2. */
    public static char[] parseChars(String list) {
        Vector parts = new Vector();
        int from = 0;
        int end;
        while ((end = list.indexOf(',', from)) >= 0) {
            parts.addElement(list.substring(from, end));
            from = end + 1;
        }
        parts.addElement(list.substring(from));
        char[] chars = new char[parts.size()];
        for (int i = 0; i < chars.length; i++) {
            String p = ((String) parts.elementAt(i)).trim();
            chars[i] = (char) (p.length() == 0 ? 0 : Integer.parseInt(p));
        }
        return chars;
    }

    /** The chars as "1,0,2" (the form parseChars reads). */
    public static String encode(char[] chars) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; chars != null && i < chars.length; i++) {
            out.append(i > 0 ? "," : "").append((int) chars[i]);
        }
        return out.toString();
    }

    // ---- Registration entries (screen 16) and the new game ----

    /** The numbers data that menuItems was read from, and the fields of each entry. */
    private static String entriesSource;
    private static Vector entryFields = new Vector();

    /**
     * Counts the registration entries, read first from the numbers data (getnumbersdat.php, kept in record
     * "numbersdat") when it is new. The format: each entry ends with ';' and each of its fields with '|':
     * label|number|text|amount|price|currency prefix|currency suffix|stamp|base|billing address|
     * The label names the entry (screen 16, [LVL]); an SMS entry (no billing address) shows the text [P] to send
     * to the number [N], the amount [X] and the price; an entry with a billing address is bought through WAP
     * billing there (hasProgress). stamp and base are the entry's check values.
     */
    public static void countFilledSlots() {
        if (numbersData != null && numbersData != entriesSource) {
            entriesSource = numbersData;
            String[] entries = HttpFetcher.splitString(numbersData, ';');
            menuItems = new Vector();
            entryFields = new Vector();
            for (int i = 0; i < entries.length; i++) {
                String[] f = HttpFetcher.splitString(entries[i], '|');
                if (f.length >= 10) {
                    menuItems.addElement(f[0]);
                    entryFields.addElement(f);
                }
            }
            slotStamps = new int[entryFields.size()];
            slotBases = new int[entryFields.size()];
            for (int i = 0; i < entryFields.size(); i++) {
                String[] f = (String[]) entryFields.elementAt(i);
                slotStamps[i] = Integer.parseInt(f[7].trim());
                slotBases[i] = Integer.parseInt(f[8].trim());
            }
        }
        itemCount = menuItems.size();
        slotLimit = itemCount;
    }

    /** Chooses registration entry n (-1: none) and takes its texts, price and way of payment. */
    public static void selectSlot(int n) {
        chosenSlot = n >= 0 && n < itemCount ? n : -1;
        if (chosenSlot != -1) {
            String[] f = (String[]) entryFields.elementAt(chosenSlot);
            levelName = f[0];
            nameText = f[1];
            pointsText = f[2];
            amountText = f[3];
            priceText = f[4];
            currencyPrefix = f[5].length() == 0 ? null : f[5];
            currencySuffix = f[6];
            configuredServer = f[9];
            hasProgress = f[9].length() > 0;
        }
        saveExists = false;
    }

    /** Prepares a new campaign from level; its story is infoMessage. */
    public static boolean startGame(int level, String map) {
        lastLevel = level;
        headerText = levelName + (level + 1);
        return true;
    }

    /** The licence check of the play menu and GameScreen failed (no valid key). */
    public static boolean licenseInvalid;

    // ==== The game world: the level model, mission script, spawning and rules ====

    // ---- Map and sprites ----
    /** All sprites of the level, in bands marked by TaggedSprites; the tiled layers at the bottom. */
    public static LayerManager layers;
    /** Ground tiles (20x20): 1..90; craters 50-55, 80-82. */
    public static TiledLayer groundLayer;
    /** Walls 1..18: 1-8 brick stages, 9-13 hard (12, 13 block sight), 14.. soft. Shells collide with it. */
    public static TiledLayer wallLayer;
    /** Water 1..3. */
    public static TiledLayer waterLayer;
    /** Map size in tiles. */
    public static int mapWidth;
    public static int mapHeight;

    // ---- Level contents ----
    /** Tanks (Character); element 0 is the player. */
    public static Vector characters = new Vector();
    /** Fixed guns; a slot is taken in Unit.register. */
    public static Unit[] units = new Unit[40];
    /** Buildings with health, with their tiles in towerCol/towerRow. */
    public static Tower[] towers = new Tower[20];
    public static int[] towerCol = new int[20];
    public static int[] towerRow = new int[20];
    /** Mines and bombs; a slot is taken in Turret.register. */
    public static int turretCount = 40;
    public static Turret[] turrets = new Turret[turretCount];
    /** Upper bounds of the used slots of units and turrets. */
    public static int lastUnit;
    public static int lastTurret;
    public static Vector projectiles = new Vector();
    public static Vector removedProjectiles = new Vector();
    public static Vector explosions = new Vector();
    /** Pickups (Creature). */
    public static Vector creatures = new Vector();
    public static Vector puffs = new Vector();
    /** Spawn points (Trigger); element 0 is the exit or home tile. */
    public static Vector triggers = new Vector();
    /** Map markers: [0] yellow, [3] red, the others blue. */
    public static GameSprite[] flags = new GameSprite[9];

    // ---- Mission script: one entry per object, 'd' in objState ends the list ----
    public static char[] objX = new char[0];
    public static char[] objY = new char[0];
    /** Action in the low 7 bits; 70 and up toggle. */
    public static char[] objType = new char[0];
    /** 0 off, 1 armed, 3 fire now, 4 toggle, 'd' end. */
    public static char[] objState = new char[0];
    public static char[] objParam = new char[0];
    /** bit0 initial state, bit1 toggle phase, bit2 re-arm, bit3 fired by shells, bit4 fired by explosions. */
    public static char[] objFlags = new char[0];
    /** Delay before firing; bit7 set counts seconds, else ticks. */
    public static char[] objTimer = new char[0];
    public static char[] objTimerReset = new char[0];
    /** The pressed look of a fired object, counting down. */
    public static char[] objHighlight = new char[0];
    /** Strike targets (tiles) and the target of a scripted strike (pixels). */
    public static int markX1, markY1, markX2, markY2, markX3, markY3;
    public static int strikeX, strikeY;
    /** Script messages 21-27 and the custom victory texts. */
    public static String[] messages = new String[8];
    /** Music files for script 45 (track 1..10): the four level tracks in turn. */
    public static String[] tracks = {"level0.mid", "level1.mid", "level2.mid", "level3.mid", "level0.mid", "level1.mid",
            "level2.mid", "level3.mid", "level0.mid", "level1.mid"};

    // ---- Mission ----
    public static String customVictoryText = "";
    public static String victoryText = "Mission complete!", introVictoryText = "Mission complete! Left key: go on.",
            secondVictoryText = "Mission complete! Well done.", failedText = "Mission failed.", defeatText = "Defeat",
            retryText = "Left key: retry";
    /** Repair cursor texts: already full, not yours, nothing to repair. */
    public static String notDamagedText = "Not damaged.", notOwnText = "Only your own can be repaired.",
            nothingToRepairText = "Nothing to repair here.";
    public static boolean forceVictory;
    public static boolean victoryAllowed = true;
    /** 0 running, below 0 lost, above 0 won (2: the whole screen fades). */
    public static int missionState;
    /** 'B': a done mission counts as failed; 30..42: the timer runs during a freeze too. */
    public static char missionType;
    /** Seconds left, -1 for no timer. */
    public static int timeLeft = -1;
    /** bit0, bit1: whether the freeze bonus stops the timer. */
    public static int timerFlags;
    public static int aiLevel = 4;

    // ---- Spawning: tanks of kinds 1..8 still to come ----
    public static char enemyPool0, enemyPool1, enemyPool2, enemyPool3, enemyPool4, enemyPool5, enemyPool6, enemyPool7;
    public static char allyPool0, allyPool1, allyPool2, allyPool3, allyPool4, allyPool5, allyPool6, allyPool7;
    public static boolean randomSpawns;
    public static boolean rapidSpawn;

    // ---- Rules ----
    /** Gun sight in tiles. */
    public static int searchRange = 6;
    public static boolean passAll, wallsOnly, keepTerrain, teamsEnabled, bonusScoring, showRewards;
    public static int blockerCount;
    public static int score;
    /** Upgrade levels used when there is no player. */
    public static char[] defaultStats = new char[9];
    public static boolean easyMode;

    // ---- Graphics ----
    public static boolean frameSkipping = true;
    public static boolean cloudsDisabled;
    public static boolean overlayForced;
    /** 1..3 clouds. */
    public static int cloudDensity = 2;
    public static int displayColors;
    public static Image unitImage, playerImage, enemyImage, bulletImage, explosionImage, bigExplosionImage, plasmaImage,
            bigPlasmaImage, bigRedImage, smallPuffImage, largePuffImage, markerImage, creatureImage, turretImage,
            triggerImage, overlayImage, cloudsImage, hudImage, bannerImage;
    public static Sprite digitSprite, healthSprite, iconSprite, hudIconSprite, cursorSprite, hintSprite, fadeSprite;
    /** The vignette overlay at the highest detail, loaded when first drawn. */
    public static Sprite overlayCorner, overlayHoriz, overlayVert;

    // ---- Session ----
    /** 0 campaign; others set by a downloaded map; 10 turns into 9 after a restore. */
    public static int gameMode;
    /** The level to return to after a side level, -1 for none. */
    public static int returnLevel = -1;
    /** The player's kept state (items, coins...) of the campaign or of a custom map. */
    public static char[] campaignProgress = new char[64];
    public static char[] customProgress = new char[64];
    public static char[] progress = campaignProgress;
    public static int customWidth = 20, customHeight = 20;
    public static boolean challengeMode, challengeWon;
    public static int challengeCounter, challengeSeconds;
    /** The level time is still to be taken. */
    public static boolean timingPending;
    public static long levelTimestamp;
    public static long pauseTime;
    /** Frames per second measured on this phone ("stat" record 2). */
    public static int avgFps;
    public static boolean absoluteControls;
    /** Drifts the clouds and smoke with the wind and keeps the obstacles' parallax, once a frame. */
    public static GameTimerTask scheduler;

    // ---- Mission rules ----

    /** Ground tiles of a script object's plate: off, armed, pressed. Only tiles that show a plate change. */
    public static final int PLATE_OFF = 87, PLATE_ARMED = 88, PLATE_PRESSED = 89;

    /**
     * The state of the mission: -1 lost (the player destroyed with no respawn to wait for, or the timer ran
     * out), 1 won (no enemy left: none still to come, no enemy tank, gun or building on the map), 0 running.
     */
    public static int evaluateMission() {
        GameScreen s = screen;
        if (s == null || s.player == null) {
            return 0;
        }
        if (s.player.destroyed && !s.delayedActive || timeLeft == 0) {
            return -1;
        }
        if (s.reserveCount > 0 && enemyPool0 + enemyPool1 + enemyPool2 + enemyPool3 + enemyPool4 + enemyPool5 + enemyPool6
                + enemyPool7 > 0) {
            return 0;
        }
        for (int k = 0; k < characters.size(); k++) {
            if (!((Character) characters.elementAt(k)).active) {
                return 0;
            }
        }
        for (int k = 0; k < units.length; k++) {
            if (units[k] != null && !units[k].active) {
                return 0;
            }
        }
        for (int k = 0; k < towers.length; k++) {
            if (towers[k] != null && !towers[k].active) {
                return 0;
            }
        }
        return 1;
    }

    /** Whether the tile is the exit or home tile (the first trigger). */
    public static boolean isHomeTile(int col, int row) {
        if (triggers.size() == 0) {
            return false;
        }
        GameSprite home = (GameSprite) triggers.elementAt(0);
        return home.x / 20 == col && home.y / 20 == row;
    }

    /** Shows the state of script object idx on its plate tile: pressed while highlighted, else armed or off. */
    public static void refreshObject(int idx) {
        if (groundLayer == null || idx < 0 || idx >= objX.length) {
            return;
        }
        int cell = groundLayer.getCell(objX[idx], objY[idx]);
        if (cell < PLATE_OFF || cell > PLATE_PRESSED) {
            return;
        }
        if (objHighlight[idx] > 0) {
            cell = PLATE_PRESSED;
        } else if (objState[idx] == 0) {
            cell = PLATE_OFF;
        } else {
            cell = PLATE_ARMED;
        }
        groundLayer.setCell(objX[idx], objY[idx], cell);
    }

    /**
     * Whether a glow may be put on the tile: no glow in Marker2.glows other than except, showing frame f1, f2 or f3
     * (-1 for none), lies within a quarter of its size of the tile's centre.
     */
    public static boolean canPlaceGlow(int col, int row, Marker2 except, int f1, int f2, int f3) {
        if (Marker2.glows == null) {
            return true;
        }
        int cx = col * 20 + 10;
        int cy = row * 20 + 10;
        for (int k = 0; k < Marker2.glows.size(); k++) {
            Marker2 m = (Marker2) Marker2.glows.elementAt(k);
            int frame = m.getFrame();
            if (m != except && (frame == f1 || frame == f2 || frame == f3)
                    && Math.abs(m.getX() + m.getWidth() / 2 - cx) <= m.getHeight() >> 2
                    && Math.abs(m.getY() + m.getHeight() / 2 - cy) <= m.getHeight() >> 2) {
                return false;
            }
        }
        return true;
    }

    /** Extra gold for the player (a level rule rewards destroyed guns). */
    public static void addGold(int amount) {
        if (screen != null && screen.player != null) {
            screen.player.coins += amount;
        }
    }

    /** A short buzz of the phone, length in tens of ms; callers check the vibration option. */
    public static void vibrate(int length) {
        if (display != null) {
            display.vibrate(length * 10);
        }
    }

    /** Keeps the best (shortest) time of a won challenge, in ms. */
    public static void recordChallengeTime(int ms) {
        int best = loadInt("challenge", 1, 0);
        if (best <= 0 || ms < best) {
            saveInt("challenge", 1, ms);
        }
    }

    /** The level is left for the base and resumed later: the music stops and the time of leaving is kept. */
    public static void suspendLevel() {
        pauseTime = System.currentTimeMillis();
        stopMusic();
    }

    /** Heap in use and heap size, in kilobytes. */
    public static long usedMemory() {
        Runtime r = Runtime.getRuntime();
        return (r.totalMemory() - r.freeMemory()) / 1024;
    }

    public static long totalMemory() {
        return Runtime.getRuntime().totalMemory() / 1024;
    }

    // ---- Licence state read by GameScreen ----
    /** A copy of the game was detected. */
    public static boolean copyDetected;
    /** Text built up while the licence check fails. */
    public static String warningText = "";

    /** The detail went up: the images are loaded again, so those a shortage of memory left out come back. */
    public static void reloadGraphics() {
        System.gc();
        resourcesLoaded = false;
        initResources();
    }

    // ==== The level loader: built-in levels, downloaded maps and random maps ====
    // A level is a map body (the part of a downloaded map after its header, from the 0xFF marker on).
    // Built-in levels are the files /levels/level1.map ... /levels/level40.map; restore reads every body.

    /** Layer bands, top to bottom: sprites are inserted above the marker of their tag. */
    private static final int[] LAYER_BANDS = {16, 14, 15, 13, 12, 11, 10, 9, 8, 7, 6, 17, 5, 4, 3, 18};
    /** Tile sets of the ground, wall and water layers (20x20 tiles). */
    private static Image groundTiles, wallTiles, waterTiles;
    /** Sheet of the tall parallax objects (88x88 frames: 3 objects, 2 shadows). */
    private static Image obstacleImage;
    /** The script part of the last body read by restore, for loadScript. */
    private static byte[] scriptData;
    /** The body made by generateMap, for buildMap. */
    private static byte[] generatedMap;

    /**
     * Empties the world before a level is read: new layers with their band markers, no sprites, no
     * script. GameScreen sizes its mini-map right after this, before the level is read, so the empty
     * world has the size of a custom map, which every built-in level has too.
     */
    public static void resetLevelState() {
        mapWidth = customWidth;
        mapHeight = customHeight;
        layers = new LayerManager();
        Image band = Image.createImage(1, 1);
        for (int i = 0; i < LAYER_BANDS.length; i++) {
            layers.append(new TaggedSprite(LAYER_BANDS[i], band));
        }
        characters = new Vector();
        projectiles = new Vector();
        removedProjectiles = new Vector();
        explosions = new Vector();
        creatures = new Vector();
        puffs = new Vector();
        triggers = new Vector();
        for (int i = 0; i < units.length; i++) {
            units[i] = null;
        }
        for (int i = 0; i < towers.length; i++) {
            towers[i] = null;
        }
        for (int i = 0; i < turrets.length; i++) {
            turrets[i] = null;
        }
        for (int i = 0; i < flags.length; i++) {
            flags[i] = null;
        }
        Marker.markers = null;
        Marker2.glows = null;
        Unit.occupancy = null;
        Unit.playerCount = 0;
        Unit.enemyCount = 0;
        lastUnit = 0;
        lastTurret = 0;
        if (screen != null) {
            screen.strike = null;
        }
        scriptData = null;
        objX = objY = objType = objState = objParam = objFlags = objTimer = objTimerReset = objHighlight = new char[0];
        customVictoryText = "";
    }

    /** Reads built-in level number level (from 0) and builds it; the flag (false at the call) changes nothing. */
    public static void loadLevelData(int level, boolean unused) throws IOException {
        InputStream in = Game.class.getResourceAsStream("/levels/level" + (level + 1) + ".map");
        if (in == null) {
            throw new IOException("no level " + (level + 1));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) > 0) {
            data.write(buffer, 0, n);
        }
        in.close();
        restore(data.toByteArray());
    }

    /**
     * Builds the world from a map body: the three tile layers, the player, spawn points (the first one
     * is the exit or home tile), guns, towers, pickups, mines, flags, obstacles and the mission; the
     * script objects are kept for loadScript. The body, in unsigned bytes (u16/s16 big-endian):
     * 0xFF, w, h; ground[w*h], walls[w*h], water[w*h] row by row; start x, y, direction;
     * spawn points n, {x, y, bits (1 player's side, 2 armed), stage}; guns n, {x, y, level, direction,
     * bits (1 player's side, 2 raised)}; towers n, {x, y, bits (1 player's side), health}; pickups n,
     * {x, y, kind}; mines n, {x, y}; flags n, {index, x, y}; obstacles n, {x, y, type};
     * s16 timeLeft (-1 none), timerFlags, missionType, aiLevel, searchRange, markX1, markY1 .. markY3;
     * enemy pools [8], ally pools [8], u16 reserveCount, otherLimit, u16 spawnBudget, targetCount,
     * allyQuota1..3; rules (1 randomSpawns, 2 rapidSpawn, 4 passAll, 8 wallsOnly, 16 keepTerrain,
     * 32 teamsEnabled, 64 bonusScoring, 128 showRewards); 1 when the exit must be reached to win;
     * then the script: n, {x, y, type, param, flags, timer}; messages n, {UTF}.
     */
    public static void restore(byte[] body) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            in.readUnsignedByte(); // the 0xFF marker
            mapWidth = in.readUnsignedByte();
            mapHeight = in.readUnsignedByte();
            if (groundTiles == null) {
                groundTiles = Image.createImage("/ground.png");
                wallTiles = Image.createImage("/walls.png");
                waterTiles = Image.createImage("/water.png");
            }
            groundLayer = readLayer(in, groundTiles);
            wallLayer = readLayer(in, wallTiles);
            waterLayer = readLayer(in, waterTiles);
            layers.append(wallLayer);
            layers.append(waterLayer);
            layers.append(groundLayer);

            int col = in.readUnsignedByte();
            int row = in.readUnsignedByte();
            Character hero = new Character(unitImage, col * 20, row * 20, 24, 24, 16, 0, true);
            hero.setDirection(in.readUnsignedByte());
            screen.player = hero;
            screen.focused = hero;

            int count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                int bits = in.readUnsignedByte();
                Trigger spawn = Trigger.create(col * 20, row * 20, (bits & 1) != 0);
                spawn.armed = (bits & 2) != 0;
                spawn.stage = in.readUnsignedByte();
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                int level = in.readUnsignedByte();
                int dir = in.readUnsignedByte();
                int bits = in.readUnsignedByte();
                Unit.spawn(level, col, row, (bits & 2) != 0, dir, (bits & 1) != 0);
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                new Tower(col, row, (in.readUnsignedByte() & 1) != 0, in.readUnsignedByte());
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                Creature.spawnAt(col, row, in.readUnsignedByte());
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                new Turret(turretImage, col * 20, row * 20, 0, 0, 20, 20, 0, null, false, false, true);
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                int index = in.readUnsignedByte();
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                flags[index] = new GameSprite(triggerImage, col * 20, row * 20, 0, 0, false, 20, 20, 0);
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                col = in.readUnsignedByte();
                row = in.readUnsignedByte();
                int type = in.readUnsignedByte();
                if (obstacleImage == null) {
                    obstacleImage = Image.createImage("/obstacles.png");
                }
                Obstacle.registry.addElement(new Obstacle(obstacleImage, type, col, row));
            }

            timeLeft = in.readShort();
            timerFlags = in.readUnsignedByte();
            missionType = (char) in.readUnsignedByte();
            aiLevel = in.readUnsignedByte();
            searchRange = in.readUnsignedByte();
            markX1 = in.readUnsignedByte();
            markY1 = in.readUnsignedByte();
            markX2 = in.readUnsignedByte();
            markY2 = in.readUnsignedByte();
            markX3 = in.readUnsignedByte();
            markY3 = in.readUnsignedByte();
            enemyPool0 = (char) in.readUnsignedByte();
            enemyPool1 = (char) in.readUnsignedByte();
            enemyPool2 = (char) in.readUnsignedByte();
            enemyPool3 = (char) in.readUnsignedByte();
            enemyPool4 = (char) in.readUnsignedByte();
            enemyPool5 = (char) in.readUnsignedByte();
            enemyPool6 = (char) in.readUnsignedByte();
            enemyPool7 = (char) in.readUnsignedByte();
            allyPool0 = (char) in.readUnsignedByte();
            allyPool1 = (char) in.readUnsignedByte();
            allyPool2 = (char) in.readUnsignedByte();
            allyPool3 = (char) in.readUnsignedByte();
            allyPool4 = (char) in.readUnsignedByte();
            allyPool5 = (char) in.readUnsignedByte();
            allyPool6 = (char) in.readUnsignedByte();
            allyPool7 = (char) in.readUnsignedByte();
            screen.reserveCount = in.readUnsignedShort();
            screen.otherLimit = (char) in.readUnsignedByte();
            screen.spawnBudget = in.readUnsignedShort();
            screen.targetCount = (char) in.readUnsignedByte();
            hero.allyQuota1 = in.readUnsignedByte();
            hero.allyQuota2 = in.readUnsignedByte();
            hero.allyQuota3 = in.readUnsignedByte();
            int rules = in.readUnsignedByte();
            randomSpawns = (rules & 1) != 0;
            rapidSpawn = (rules & 2) != 0;
            passAll = (rules & 4) != 0;
            wallsOnly = (rules & 8) != 0;
            keepTerrain = (rules & 16) != 0;
            teamsEnabled = (rules & 32) != 0;
            bonusScoring = (rules & 64) != 0;
            showRewards = (rules & 128) != 0;
            victoryAllowed = (in.readUnsignedByte() & 1) == 0;

            scriptData = new byte[in.available()];
            in.readFully(scriptData);
            Character.rebuildIndex();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static TiledLayer readLayer(DataInputStream in, Image tiles) throws IOException {
        TiledLayer layer = new TiledLayer(mapWidth, mapHeight, tiles, 20, 20);
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                layer.setCell(col, row, in.readUnsignedByte());
            }
        }
        return layer;
    }

    /**
     * Fills the script objects and messages from the script that restore kept (level is the level
     * that was read, -1 for a restored game or map). With arm false every object starts switched off.
     */
    public static void loadScript(int level, boolean arm) {
        if (scriptData == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(scriptData));
            int count = in.readUnsignedByte();
            objX = new char[count];
            objY = new char[count];
            objType = new char[count];
            objParam = new char[count];
            objFlags = new char[count];
            objTimer = new char[count];
            objTimerReset = new char[count];
            objState = new char[count];
            objHighlight = new char[count];
            for (int i = 0; i < count; i++) {
                objX[i] = (char) in.readUnsignedByte();
                objY[i] = (char) in.readUnsignedByte();
                objType[i] = (char) in.readUnsignedByte();
                objParam[i] = (char) in.readUnsignedByte();
                objFlags[i] = (char) in.readUnsignedByte();
                objTimer[i] = objTimerReset[i] = (char) in.readUnsignedByte();
                objState[i] = arm ? (char) (objFlags[i] & 1) : '\0';
            }
            count = in.readUnsignedByte();
            for (int i = 0; i < messages.length; i++) {
                messages[i] = i < count ? in.readUTF() : "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a random map body of w x h tiles for buildMap: grass with brick, hard walls and water,
     * the player at the bottom, the exit and two enemy spawn points at the top, a few mines, and
     * enemies to destroy. Every kept tile is reachable from the start.
     */
    public static void generateMap(int w, int h) {
        int[] keep = {w / 2, h - 1, w - 2, 1, 1, 0, w / 2, 0};
        int[][] walls;
        int[][] water;
        do {
            walls = new int[h][w];
            water = new int[h][w];
            for (int n = w * h / 8; n > 0; n--) {
                int x = random(0, w);
                int y = random(1, h - 1);
                if (!nearKept(keep, x, y)) {
                    if (random(0, 6) == 0) {
                        water[y][x] = random(1, 4);
                    } else {
                        walls[y][x] = random(0, 4) == 0 ? random(9, 12) : 1;
                    }
                }
            }
        } while (!reachable(walls, water, w, h, keep));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0xff);
        body.write(w);
        body.write(h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                body.write(random(0, 5) == 0 ? random(34, 40) : random(1, 7));
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                body.write(walls[y][x]);
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                body.write(water[y][x]);
            }
        }
        body.write(keep[0]);
        body.write(keep[1]);
        body.write(2);
        body.write(3); // spawn points: the exit, then two of the enemy's
        writeBytes(body, new int[] {keep[2], keep[3], 1, 0, keep[4], keep[5], 2, 0, keep[6], keep[7], 2, 0});
        body.write(0); // guns and pickups come with buildMap
        body.write(0); // towers
        body.write(0);
        int mines = w * h / 100;
        body.write(mines);
        while (mines > 0) {
            int x = random(0, w);
            int y = random(0, h);
            if (walls[y][x] == 0 && water[y][x] == 0 && !nearKept(keep, x, y) && (Math.abs(x - keep[0]) > 3 || Math.abs(y - keep[1]) > 3)) {
                body.write(x);
                body.write(y);
                mines--;
            }
        }
        body.write(0); // flags
        body.write(0); // obstacles
        int enemies = 4 + w * h / 60;
        writeBytes(body, new int[] {0xff, 0xff, 0, 0, 4, 6, keep[2], keep[3], w / 2, h / 2, keep[0], 0,
                enemies, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, enemies, 3, 0, 0, 0, 0, 0, 0, 0, 0});
        body.write(0); // no script
        body.write(0);
        generatedMap = body.toByteArray();
    }

    private static void writeBytes(ByteArrayOutputStream out, int[] values) {
        for (int i = 0; i < values.length; i++) {
            out.write(values[i]);
        }
    }

    private static boolean nearKept(int[] keep, int x, int y) {
        for (int i = 0; i < keep.length; i += 2) {
            if (Math.abs(x - keep[i]) <= 1 && Math.abs(y - keep[i + 1]) <= 1) {
                return true;
            }
        }
        return false;
    }

    /** True when every kept tile can be reached from the first one over free tiles. */
    private static boolean reachable(int[][] walls, int[][] water, int w, int h, int[] keep) {
        boolean[][] seen = new boolean[h][w];
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        queue[tail++] = keep[1] * w + keep[0];
        seen[keep[1]][keep[0]] = true;
        while (head < tail) {
            int x = queue[head] % w;
            int y = queue[head++] / w;
            for (int d = 0; d < 4; d++) {
                int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0);
                int ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
                if (nx >= 0 && ny >= 0 && nx < w && ny < h && !seen[ny][nx] && walls[ny][nx] == 0 && water[ny][nx] == 0) {
                    seen[ny][nx] = true;
                    queue[tail++] = ny * w + nx;
                }
            }
        }
        for (int i = 2; i < keep.length; i += 2) {
            if (!seen[keep[i + 1]][keep[i]]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the map made by generateMap, then puts enemy guns (withGuns) and pickups (withPickups)
     * on free tiles of its upper half.
     */
    public static void buildMap(boolean withGuns, boolean withPickups) {
        restore(generatedMap);
        for (int n = withGuns ? mapWidth * mapHeight / 120 + 1 : 0; n > 0; n--) {
            int col = random(0, mapWidth);
            int row = random(1, mapHeight / 2);
            if (wallLayer.getCell(col, row) == 0 && waterLayer.getCell(col, row) == 0
                    && (Unit.occupancy == null || Unit.occupancy[col][row] == -1)) {
                Unit.spawn(random(1, 5), col, row, false, 0, false);
            }
        }
        for (int n = withPickups ? 2 : 0; n > 0; n--) {
            screen.spawnRandomPickup();
            Creature.spawnAt(screen.pickupX, screen.pickupY, random(0, 6));
        }
    }

    /**
     * Readies the screen for the loaded level: HUD and map switches, black bars around a map smaller
     * than the screen (the HUD is drawn inside them), and with centreView the camera on the player.
     */
    public static void prepareLevel(boolean strikeCursorActive, boolean healCursorActive, boolean centreView) {
        screen.strikeCursorActive = strikeCursorActive;
        screen.healCursorActive = healCursorActive;
        int width = mapWidth * 20;
        int height = mapHeight * 20;
        screen.leftBarWidth = width < screenWidth ? (screenWidth - width) / 2 : 0;
        screen.rightBarX = width < screenWidth ? screen.leftBarWidth + width : screenWidth;
        screen.topBarHeight = height < screenHeight ? (screenHeight - height) / 2 : 0;
        screen.bottomBarY = height < screenHeight ? screen.topBarHeight + height : screenHeight;
        screen.hudX = screen.leftBarWidth;
        screen.hudRight = screen.rightBarX;
        screen.hudTop = screen.topBarHeight;
        screen.hudBottom = screen.bottomBarY;
        if (centreView) {
            screen.viewX = 10 * (width < screenWidth ? -screen.leftBarWidth
                    : Math.max(0, Math.min(width - screenWidth, screen.player.x - screenWidth / 2)));
            screen.viewY = 10 * (height < screenHeight ? -screen.topBarHeight
                    : Math.max(0, Math.min(height - screenHeight, screen.player.y - screenHeight / 2)));
            layers.setViewWindow(screen.viewX / 10, screen.viewY / 10, screenWidth, screenHeight);
        }
    }

    // ==== Sprites ====
    /** The music job that is waiting or playing (BackgroundTask kind 2); GameCanvas cancels it. */
    public static BackgroundTask musicTask;

    // ==== Start, screens, music, licence and network ====

    /** Played time in seconds ("stat" record 1). */
    public static int playedTime;
    public static String version = "1.0";
    public static String webAddress = "www.tanks.example";
    public static String wapAddress = "wap.tanks.example";
    public static String moreGamesText = "More games: [WAP]", creditsText = "Tanks~[WEB]";
    /** The device code sent with requests (&cd=) and shown in the registration text. */
    public static String clientCode = "0";
    /** The distributor name sent with requests (&dn=). */
    public static String deviceName = "";
    /** The address of the key purchase (WAP billing) of the chosen registration entry. */
    public static String configuredServer;
    public static String billingText = "";
    /** Bytes sent and received over HTTP. */
    public static int bytesTransferred;
    /** The text of the language file read by loadLanguage. */
    public static String languageText;

    // ---- Licence: the device number (temp 1), the key check and its texts ----
    /** 3 once the splash has derived the device number: the key checks run only then. */
    public static int platform;
    public static int deviceCode;
    /** A valid key is stored in temp 2. */
    public static boolean registered;
    public static boolean demoMode;
    public static int serialNumber = 10000;
    public static String keyString = "";
    public static String prefix = "";
    public static String basePrefix = "";
    public static String signature = "Code: X";
    public static String registrationText = "Your device ";
    /** Coupon codes of temp 3 and the coins a coupon gives. */
    public static String couponCodes = "";
    public static int couponReward = 100;
    /** A digit key was used, so the arrow keys stop picking digits in the code entry. */
    public static boolean numericKeysUsed;
    public static String numberPromptText = "Enter the phone number";
    public static String unlockCodePromptText = "Enter the unlock code";
    public static String couponPromptText = "Enter the coupon";
    public static String codeAcceptedText = "Code accepted. Thank you!";
    public static String codeRejectedText = "Wrong code";
    public static String codeInvalidText = "The purchase failed: no code was received.";
    public static String smsErrorText = "The message could not be sent";
    public static String purchaseFailedText = "Purchase failed";
    public static String menuCoinsText = "Coins: ";
    public static String shopHeldText = "Held: ", shopPriceText = "Price: ", shopTooFewCoinsText = "Not enough coins";

    // ---- Art shared by the screens ----
    /** The loading badge: 6 frames of 19x19. */
    public static Sprite loadingSprite;
    private static boolean resourcesLoaded;

    // ---- Music ----
    public static String currentMusic = "";

    /** Defaults that the loads in the midlet's constructor start from. */
    public static void init() {
        setDefaultKeys();
    }

    /** Applies the options just loaded from the record store. */
    public static void applyOptions() {
        setVolume(volume);
    }

    public static void initScreen() {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

    /** Loads the game's images once. */
    public static void initResources() {
        if (resourcesLoaded) {
            return;
        }
        resourcesLoaded = true;
        try {
            loadingSprite = new Sprite(Image.createImage("/loading.png"), 19, 19);
            iconSprite = new Sprite(Image.createImage("/icons.png"), 18, 18);
            digitSprite = new Sprite(Image.createImage("/digits.png"), 8, 10);
            healthSprite = new Sprite(Image.createImage("/health.png"), 6, 6);
            hudIconSprite = new Sprite(Image.createImage("/hud_icons.png"), 16, 16);
            cursorSprite = new Sprite(Image.createImage("/cursor.png"), 22, 21);
            hintSprite = new Sprite(Image.createImage("/hints.png"), 20, 20);
            fadeSprite = new Sprite(Image.createImage("/fade.png"), 22, 22);
            unitImage = Image.createImage("/units.png");
            playerImage = Image.createImage("/bar_player.png");
            enemyImage = Image.createImage("/bar_enemy.png");
            bulletImage = Image.createImage("/shells.png");
            explosionImage = Image.createImage("/expl_small.png");
            bigExplosionImage = Image.createImage("/expl_big.png");
            smallPuffImage = Image.createImage("/puff_small.png");
            largePuffImage = Image.createImage("/puff_big.png");
            markerImage = Image.createImage("/marks.png");
            creatureImage = Image.createImage("/pickups.png");
            turretImage = Image.createImage("/guns.png");
            triggerImage = Image.createImage("/triggers.png");
            hudImage = Image.createImage("/hud.png");
            bannerImage = Image.createImage("/banner.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the language file (UTF-16) of the given language; a missing file keeps the built-in texts. */
    public static void loadLanguage(String lang) {
        try {
            languageText = Resources.readResource("/" + lang + ".lng");
        } catch (Throwable e) {
            languageText = null;
        }
    }

    /** The texts that depend on the language and the descriptor: no prefix until the descriptor gives one. */
    public static void initLocale() {
        basePrefix = language;
        prefix = "";
    }

    /** Free heap in kilobytes. */
    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory() / 1024;
    }

    /** Keeps the options and statistics that the game changed. */
    public static void saveState() {
        saveBoolean("options", 3, buzzEnabled);
        saveInt("options", 4, detailLevel);
        saveBoolean("options", 6, hintsOn);
        saveInt("options", 7, volume);
        saveInt("options", 8, lastLevel);
        saveBoolean("options", 14, autoDetail);
        saveInt("options", 15, GameScreen.viewMode);
        saveBoolean("options", 19, updateAvailable);
        saveInt("stat", 1, playedTime);
    }

    /** Removes a used coupon from temp 3. */
    public static void redeemCoupon(String code) {
        int at = couponCodes.indexOf(code);
        couponCodes = couponCodes.substring(0, at) + couponCodes.substring(at + code.length());
        saveString("temp", 3, couponCodes);
    }

    // ---- Music through MMAPI; music plays only when chosen on the intro ----

    /** Plays a MIDI file of the resources ("intro.mid") in a loop. */
    public static void playMusic(String name) {
        stopMusic();
        currentMusic = name;
        if (!soundAllowed || name == null) {
            return;
        }
        try {
            musicPlayer = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + name), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
            setVolume(volume);
            musicPlayer.start();
        } catch (Exception e) {
            System.out.println("no music " + name);
            musicPlayer = null;
        }
    }

    /** Plays the last music again. */
    public static void playMusic() {
        playMusic(currentMusic);
    }

    public static void stopMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
                musicPlayer.close();
            } catch (Exception e) {
            }
            musicPlayer = null;
        }
    }

    /** Volume 0..100 of the music playing. */
    public static void setVolume(int level) {
        if (musicPlayer != null) {
            javax.microedition.media.control.VolumeControl control =
                    (javax.microedition.media.control.VolumeControl) musicPlayer.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    /** The music of a level: four tracks in turn; a custom map (-1) plays the first. */
    public static String levelMusic(int level) {
        return "level" + (level < 0 ? 0 : level % 4) + ".mid";
    }

    // ==== Save slots: a loaded game puts the player back where it was saved ====

    /** Health, x, y, direction and armor of the player in the slot read last by loadSlot. */
    public static int[] slotPlace = new int[5];
    /** Shown on a visit to the base (the between-levels screen). */
    public static String saveHintText = "Left soft key: save";

    /** The level of a loaded slot has started (GameScreen.resumingSlot): the player takes the saved place. */
    public static void resumeSlot() {
        Character hero = screen.player;
        screen.resumingSlot = false;
        hero.setPosition(slotPlace[1], slotPlace[2]);
        hero.setDirection(slotPlace[3]);
        hero.setHealth(slotPlace[0]);
        hero.armor = slotPlace[4];
        prepareLevel(false, false, true);
    }
}
