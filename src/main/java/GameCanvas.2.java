import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
        implements Runnable {
    public static boolean enabled = true;
    public static long lastTime = 0L;
    public static int menuMode = 3;
    public static int counter = 0;
    private static boolean paused = false;
    public static boolean exitRequested = false;
    public static int counter2 = 0;
    public static boolean m_loginPending = false;
    private static byte statusCode = 0;
    private static int lastIndex = -1;
    private static String message = null;
    private static String title = null;
    private static String damagedMessage = "Unfortunately, the game is damaged. Please select the following menu 'Refresh' or download the original version of the game from the site m.games.example. If you paid the registration fee - please write us at support@games.example to get a new registration key.";
    private static HttpFetcher request;
    private boolean busy = false;
    private String requestUrl;
    private String requestParams = "";
    private static String checkUpdateUrl = "http://www.online.example/online/ver2/chkupd.php?";
    private static String menuUrl = "http://www.online.example/online/ver2/menu.php?";
    private static String emptyUrl = "http://www.online.example/online/ver2/empty.php";
    private String login = "";
    private String password = "";
    private boolean authDone = false;
    private boolean statusUpdated = false;
    private String statusText = "info";
    private int lineHeight = 39;
    private boolean animating = false;
    private int offset = 0;
    private int padding = 4;
    private boolean loginMode;
    private int posX;
    private int posY;
    private int targetX;
    private int targetY;
    private int stepX;
    private int stepY;
    private int frames;
    private static String headerText;
    private static String[] menuItems;
    private static Image downloadedImage;
    private static int requestType;
    private static int shownType;
    private static int requestParam;
    private static int previousType;
    private static int previousParam;
    private static boolean loading;
    private static boolean requestFailed;
    private static boolean fromMainMenu;
    private static boolean imageReady;
    private static int savedSelection;
    private static int restoreSelection;
    private boolean startOnReady = false;
    private boolean upHeld = false;
    private boolean downHeld = false;
    private int ticks = 0;
    private String[] mainMenu = {Game.textStart, Game.textOnline, Game.textSettings, Game.textHelp, Game.textAbout,
            Game.textMore, Game.textExit};
    private String[] offlineMenu = {Game.textContinue, Game.textRegister, Game.textRecords, Game.textSound,
            Game.textLanguage, Game.textRules, Game.textBack};
    public String[] confirmMenu = {Game.textYes, Game.textNo};
    private String[] waitMenu = {Game.textRetry, Game.textBack};
    public int selected = 0;
    public int nextSelected = 0;
    public int screen = 0;
    public int nextScreen = 0;
    public String[] items = mainMenu;
    public String[] nextItems = mainMenu;
    public int scrollY = 0;
    public int targetScrollY = 0;
    private int contentBottom = 0;
    private int savedScrollY = 0;
    private int highlightY = -100;
    public int highlightTargetY = 0;
    private int menuX = 0;
    public int targetMenuX = 0;
    public int baseScrollY = 0;
    private static int listScrollY = 0;
    private boolean redrawRequested = false;
    private int loopMode = 0;
    private boolean scrollPaused = false;
    private int delayTicks = 0;
    private String infoText;
    public Thread thread;

    public final void run() {
        while ((this.loopMode > 0) && (this.thread != null) && (this.thread.isAlive())) {
            Thread.yield();
            while ((this.loopMode == 1) && (this.thread != null) && (this.thread.isAlive())) {
                if ((this.screen == 19) || (Game.levelLoaded))
                    processPending();
                if ((Game.blinkCount > 0) && (Game.blinkMode != -1)) {
                    for (int ii = 0; ii < Game.blinkCount; ii++) {
                        if (this.screen != Game.blinkScreens[ii])
                            continue;
                        if (System.currentTimeMillis() - Game.blinkTime < 0L)
                            continue;
                        Game.blinkTime = System.currentTimeMillis() + 500L;
                        Game.blinkOn = (!Game.blinkOn);
                        repaint();
                    }
                } else
                    Game.blinkOn = false;
                this.ticks += 1;

                boolean repaintNeeded = false;
                long startTime = System.currentTimeMillis();
                if (request != null)
                    request.abortIfTimedOut();
                if ((Game.numbersRequest != null) && (Game.numbersState == 0)) {
                    Game.numbersRequest.abortIfTimedOut();
                    if (Game.numbersRequest.done) {
                        if (Game.numbersRequest.data == null) {
                            this.infoText = ("^j " + Game.textNoConnection);
                            loading = false;
                            repaint();
                        } else {
                            Game.numbersData = null;
                            if (Game.numbersRequest.data.length >= 100) {
                                Game.numbersRequest.decodeText();
                                Game.numbersData = new String(Game.numbersRequest.text.substring(1));
                            }
                            Game.numbersState = -1;
                            if (Game.numbersData != null) {
                                Game.saveString("numbersdat", 1, Game.numbersData);
                                Game.numbersState = 1;
                            }
                            Game.numbersRequest = null;
                            loading = false;
                            if (Game.numbersState == 1) {
                                this.infoText = Game.textNumbersSaved;
                                repaint();
                            } else {
                                this.infoText = Game.textNumbersFailed;
                                repaint();
                            }
                        }
                    }
                }
                if (this.screen == 21) {
                    if (this.animating) {
                        if ((this.posX != this.targetX) || (this.posY != this.targetY)) {
                            if (this.posX < this.targetX) {
                                this.posX += this.stepX;
                                if (this.posX >= this.targetX)
                                    this.posX = this.targetX;
                            } else if (this.posX > this.targetX) {
                                this.posX -= this.stepX;
                                if (this.posX <= this.targetX)
                                    this.posX = this.targetX;
                            }
                            if (this.posY < this.targetY) {
                                this.posY += this.stepY;
                                if (this.posY >= this.targetY)
                                    this.posY = this.targetY;
                            } else if (this.posY > this.targetY) {
                                this.posY -= this.stepY;
                                if (this.posY <= this.targetY)
                                    this.posY = this.targetY;
                            }
                            repaint();
                        }
                    } else if ((request != null) && (request.done)) {
                        if (request.text == null)
                            this.statusText = ("^A " + Game.textConnectionError);
                        else {
                            boolean accepted = false;
                            if (request.text.compareTo("nouser") == 0) {
                                if (this.loginMode) {
                                    this.statusText = ("^A " + Game.textUserNotFound);
                                } else {
                                    accepted = true;
                                    this.statusText = Game.textUserCreated;
                                }
                            } else if (request.text.compareTo("authok") == 0) {
                                accepted = true;
                                this.statusText = Game.textLoginOk;
                            } else if (request.text.compareTo("badpass") == 0)
                                this.statusText = ("^A " + Game.textBadPassword);
                            else if (request.text.compareTo("userok") == 0)
                                this.statusText = ("^A " + Game.textUserExists);
                            if (accepted) {
                                this.nextScreen = 18;
                                this.requestUrl = (menuUrl + "sec=1&vr=" + Game.version + "&");
                                this.nextItems = this.waitMenu;
                                this.scrollY = listScrollY;
                                this.targetScrollY = listScrollY;
                                this.nextSelected = -1;
                                this.targetMenuX = -176;
                                this.delayTicks = 5;
                            }
                        }
                        this.statusUpdated = true;
                        repaint();
                        if (this.nextScreen == 18) {
                            this.requestParams = appendDeviceInfo("lg=" + this.login + "&pw=" + this.password + "&m=1&a=0");
                            request = new HttpFetcher(this.requestUrl + this.requestParams, 20000L, false, null);
                        } else
                            request = null;
                    }
                } else if (this.screen == 18) {
                    if (request != null) {
                        if (!Game.updateCheckDisabled) {
                            damagedMessage.equals("This game");
                            if ((!Game.updateChecked) && (Game.updateRequest == null))
                                Game.updateRequest = new HttpFetcher(buildUrl(checkUpdateUrl), 10000L, false, null);
                            if (Game.updateChecked)
                                Game.updateRequest = null;
                        }
                        startLoad();
                        if (request.done) {
                            if (request.text != null) {
                                request.decodeText();
                                String[] parts = HttpFetcher.splitString(request.text, ';');
                                headerText = parts[0];
                                // the last part is the end marker
                                menuItems = new String[parts.length - 2];
                                for (int k = 0; k < menuItems.length; k++)
                                    menuItems[k] = parts[(k + 1)];
                                for (int k = 0; k < menuItems.length; k++) {
                                    int first;
                                    if (((first = menuItems[k].indexOf("|")) != -1) && (menuItems[k].indexOf("|", first + 1) == -1))
                                        menuItems[k] = ("_" + menuItems[k]);
                                }
                                this.nextItems = menuItems;
                                this.nextScreen = 19;
                                this.nextSelected = 0;
                                this.selected = 0;
                                this.scrollY = listScrollY;
                                this.targetScrollY = listScrollY;
                                this.targetMenuX = -176;
                                shownType = 0;
                                requestParam = 0;
                                requestType = 0;
                            } else if (fromMainMenu) {
                                this.nextScreen = 0;
                                this.nextSelected = 0;
                                this.nextItems = this.mainMenu;
                                this.targetMenuX = -176;
                            } else {
                                this.nextScreen = 1;
                                this.nextSelected = 2;
                                this.nextItems = this.offlineMenu;
                                this.targetMenuX = -176;
                            }
                            request = null;
                        }
                    }
                } else if (this.screen == 19) {
                    if ((!Game.updateChecked) && (Game.updateRequest != null)) {
                        Game.updateRequest.abortIfTimedOut();
                        if ((Game.updateRequest.done) && (Game.updateRequest.data != null)) {
                            Game.updateRequest.decodeText();
                            String answer;
                            if ((answer = Game.updateRequest.text) != null) {
                                if (answer.equals("1"))
                                    Game.updateAvailable = true;
                                else {
                                    if (!answer.equals("0")) {
                                        int stored = Game.loadInt("options", 20, 36);
                                        if ((answer.startsWith("2-")) && (stored == 36)) {
                                            Game.saveInt("options", 20,
                                                    Integer.parseInt(answer.substring(2, answer.length()), 10) | 0x80);
                                        }
                                    }
                                    Game.updateAvailable = false;
                                }
                            }
                            Game.saveBoolean("options", 19, Game.updateAvailable);
                            Game.updateRequest = null;
                            Game.updateChecked = true;
                        }
                    }
                    if ((request != null) && (request.done)) {
                        imageReady = false;
                        boolean failed = true;
                        if ((request.text != null) && (request.data != null)) {
                            if ((requestType != 0) && (requestType != 3)) {
                                if (requestType == 2) {
                                    if (request.data.length > 1) {
                                        savedSelection = this.selected;
                                        Game.levelLoaded = true;
                                        // header fields end at the 0xFF marker, the map data follows it
                                        ByteArrayInputStream stream = new ByteArrayInputStream(request.data);
                                        int fieldCount = 0;
                                        int headerLength = 0;
                                        char[] chars = new char[stream.available()];
                                        char ch;
                                        while ((ch = (char) stream.read()) != '\u00ff') {
                                            chars[headerLength] = ch;
                                            headerLength++;
                                            if (ch == ';')
                                                fieldCount++;
                                        }
                                        String header = String.valueOf(chars).substring(0, headerLength);
                                        try {
                                            stream.close();
                                        } catch (Exception e) {
                                        }
                                        byte[] mapBytes = new byte[request.data.length - headerLength];
                                        for (int k = 0; k < mapBytes.length; k++)
                                            mapBytes[k] = request.data[(k + headerLength)];
                                        Game.world.loadMap(mapBytes);
                                        request = null;
                                        failed = false;
                                        Game.gameStarted = false;
                                        Game.mapId = 0;
                                        Game.gameMode = 0;
                                        for (int pass = 0; pass < 2; pass++) {
                                            int start = 0;
                                            for (int field = 1; field <= fieldCount; field++) {
                                                int value = -1;
                                                char[] list = null;
                                                int end;
                                                if ((end = header.indexOf(";", start)) == -1)
                                                    break;
                                                String token;
                                                if ((token = header.substring(start, end)).indexOf(",") != -1) {
                                                    list = Game.parseChars(token);
                                                } else
                                                    value = Integer.parseInt(token, 10);
                                                start = end + 1;
                                                if ((pass == 0) && (field == 10)) {
                                                    Game.upgradeFlags = list;
                                                    Game.world.player.reset();
                                                    Game.resetState(false, false, false);
                                                    break;
                                                }
                                                if (pass == 1)
                                                    switch (field) {
                                                        case 1:
                                                            Game.mapId = value;
                                                            break;
                                                        case 2:
                                                            Game.world.player.tileX = value;
                                                            PlayerTank.spawnX = value;
                                                            break;
                                                        case 3:
                                                            Game.world.player.tileY = value;
                                                            PlayerTank.spawnY = value;
                                                            break;
                                                        case 4:
                                                            Game.gameMode = value;
                                                            break;
                                                        case 5:
                                                            Game.world.player.health = value;
                                                            break;
                                                        case 6:
                                                            Game.world.player.speed = value;
                                                            break;
                                                        case 7:
                                                            Game.world.player.reloadTime = value;
                                                            break;
                                                        case 8:
                                                            Game.world.player.bulletSpeed = value;
                                                            break;
                                                        case 9:
                                                            Game.world.player.weapons = list;
                                                            break;
                                                        case 10:
                                                            Game.world.player.upgrades = list;
                                                            break;
                                                        case 11:
                                                            ((PlayerTank) Game.world.player).lives = value;
                                                            break;
                                                        case 12:
                                                            Game.world.player.armorBonus = value;
                                                            break;
                                                        case 13:
                                                            Game.world.player.shieldBonus = value;
                                                            break;
                                                        case 14:
                                                            Game.world.player.damage = value;
                                                            break;
                                                        case 15:
                                                            Game.world.player.ammo = value;
                                                            break;
                                                        case 16:
                                                            Game.world.player.score = value;
                                                            break;
                                                        case 17:
                                                            Game.world.player.kills = value;
                                                            break;
                                                        case 18:
                                                            Game.world.player.deaths = value;
                                                            break;
                                                        case 19:
                                                            Game.world.player.money = value;
                                                            break;
                                                        case 20:
                                                            Game.world.player.experience = value;
                                                            break;
                                                        case 21:
                                                            Game.world.player.rank = value;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                            }
                                        }
                                        Game.world.player.maxHealth = (5 + Game.world.player.armorBonus + Game.world.player.shieldBonus
                                                + (Game.world.player.upgrades[0] >= '\u0001' ? 2 : 0));
                                        Game.world.player.damage = 0;
                                        Game.world.player.health = Game.world.player.maxHealth;
                                        Game.world.player.applyStats();
                                    }
                                } else if (requestType == 5) {
                                    if (request.data.length > 1) {
                                        savedSelection = this.selected;
                                        loading = false;
                                        ByteArrayInputStream stream = null;
                                        try {
                                            downloadedImage = Image.createImage(stream = new ByteArrayInputStream(request.data));
                                            stream.close();
                                            imageReady = true;
                                        } catch (Exception e) {
                                            downloadedImage = null;
                                            try {
                                                if (stream != null)
                                                    stream.close();
                                            } catch (Exception e1) {
                                            }
                                            advanceState();
                                        }
                                        failed = false;
                                    }
                                } else if ((requestType == 7) && (request.data.length > 1)) {
                                    request.decodeText();
                                    String reply;
                                    if (((reply = request.text) != null) && (reply.length() > 1)
                                            && ((reply.charAt(0) == '1') || (reply.charAt(0) == '0'))) {
                                        showServerMessage(reply.substring(1, reply.length()), reply.charAt(0) == '1');
                                        failed = false;
                                    }
                                }
                            } else if (request.text.length() > 1) {
                                request.decodeText();
                                previousType = requestType;
                                previousParam = requestParam;
                                String[] parts;
                                if ((parts = HttpFetcher.splitString(request.text, ';'))[(parts.length - 1)].compareTo("#") == 0) {
                                    headerText = parts[0];
                                    menuItems = new String[parts.length - 2];
                                    for (int k = 0; k < menuItems.length; k++)
                                        menuItems[k] = parts[(k + 1)];
                                    for (int k = 0; k < menuItems.length; k++) {
                                        int first;
                                        if (((first = menuItems[k].indexOf("|")) != -1) && (menuItems[k].indexOf("|", first + 1) == -1))
                                            menuItems[k] = ("_" + menuItems[k]);
                                    }
                                    this.items = menuItems;
                                    this.nextItems = menuItems;
                                    this.scrollY = listScrollY;
                                    this.targetScrollY = listScrollY;
                                    this.menuX = getWidth() + 126;
                                    shownType = requestType;
                                    loading = false;
                                    if (restoreSelection != -1)
                                        this.nextSelected = restoreSelection;
                                    else
                                        this.nextSelected = getPickerState(this.nextItems, -1, true);
                                    this.selected = this.nextSelected;
                                    restoreSelection = -1;
                                    failed = false;
                                }
                            }
                        }
                        request = null;
                        loading = false;
                        if (failed)
                            requestFailed = true;
                        else
                            requestFailed = false;
                    }
                }
                // slide the menu towards its target position, switching screens once it is off screen
                if (Math.abs(this.menuX - this.targetMenuX) > 0) {
                    if (this.screen == this.nextScreen)
                        this.highlightY = this.highlightTargetY;
                    if (Math.abs(this.menuX - this.targetMenuX) >= 2)
                        this.menuX += (this.targetMenuX - this.menuX) / 2;
                    else
                        this.menuX = this.targetMenuX;
                    if (((this.delayTicks <= 0) || (this.screen != 4)) && ((this.menuX > getWidth()) || (this.menuX < -146))) {
                        if ((this.menuX > getWidth()) && (this.targetMenuX > this.menuX)) {
                            this.menuX = -146;
                            this.targetMenuX = (getWidth() / 2 - 63);
                            if (this.nextScreen != 100) {
                                if ((this.screen == 16) && (this.nextScreen != 17)) {
                                    this.targetScrollY = this.savedScrollY;
                                    this.scrollY = this.savedScrollY;
                                } else if ((this.nextScreen != 15) && (this.nextScreen != 19) && (this.nextScreen != 4)) {
                                    this.targetScrollY = this.baseScrollY;
                                    this.scrollY = this.baseScrollY;
                                }
                                this.selected = this.nextSelected;
                                this.screen = this.nextScreen;
                                this.items = this.nextItems;
                            }
                        } else if ((this.menuX < -146) && (this.targetMenuX < this.menuX)) {
                            this.menuX = (getWidth() + (getWidth() / 2 - 63));
                            this.targetMenuX = (getWidth() / 2 - 63);
                            if (this.nextScreen == 100) {
                                Game.world.launch(false, true, false, true, 0);
                                return;
                            }
                            if ((this.screen == 16) && (this.nextScreen != 17)) {
                                this.targetScrollY = this.savedScrollY;
                                this.scrollY = this.savedScrollY;
                            } else if ((this.nextScreen != 15) && (this.nextScreen != 19) && (this.nextScreen != 4)) {
                                this.targetScrollY = this.baseScrollY;
                                this.scrollY = this.baseScrollY;
                            }
                            this.selected = this.nextSelected;
                            this.screen = this.nextScreen;
                            this.items = this.nextItems;
                        }
                    }
                    repaintNeeded = true;
                } else {
                    if (this.delayTicks > 0) {
                        this.delayTicks -= 1;
                        if (this.delayTicks == 0)
                            switch (this.screen) {
                                case 4:
                                    if (this.startOnReady)
                                        Game.launcher.startGame(Game.world.currentMap, false, false, true);
                                    break;
                                case 18:
                                    request = new HttpFetcher(this.requestUrl + this.requestParams, 10000L, false, null);
                                    break;
                                default:
                                    break;
                            }
                    }
                    int target = this.highlightTargetY;
                    if (Math.abs(this.highlightY - target) > 0) {
                        if (Math.abs(this.highlightY - target) >= 2)
                            this.highlightY += (target - this.highlightY) / 2;
                        else
                            this.highlightY = this.highlightTargetY;
                        repaintNeeded = true;
                    }
                }
                if ((Math.abs(this.scrollY - this.targetScrollY) > 2)
                        && ((this.contentBottom == 0) || (this.contentBottom >= getHeight()) || (this.targetScrollY - this.scrollY >= 0))) {
                    this.scrollY += (this.targetScrollY - this.scrollY) / 2;
                    repaintNeeded = true;
                }
                if (Game.showSpinner) {
                    Game.spinnerFrame += 1;
                    if (Game.spinnerFrame > 11)
                        Game.spinnerFrame = 0;
                }
                if (Math.abs(Game.barValue - Game.barTarget) >= 2)
                    repaintNeeded = true;
                if ((repaintNeeded) || (Game.showSpinner))
                    repaint();
                // repeat held up/down keys
                if (this.screen == 16) {
                    if (this.downHeld) {
                        if ((this.ticks > 7) && (this.ticks % 2 == 1)) {
                            if ((Game.wrapMenu) && (this.selected == -1))
                                navigate(Game.keyDown, true);
                            else
                                handleKey(Game.keyDown);
                            repaint();
                        }
                    } else if ((this.upHeld) && (this.ticks > 7) && (this.ticks % 2 == 1)) {
                        if ((Game.wrapMenu) && ((this.selected == -1) || (this.selected == 0)))
                            navigate(Game.keyUp, true);
                        else
                            handleKey(Game.keyUp);
                        repaint();
                    }
                } else if (this.upHeld) {
                    if (this.ticks > 7) {
                        if (this.contentBottom == 0) {
                            if (this.ticks % 2 == 1) {
                                handleKey(Game.keyUp);
                                repaint();
                            }
                        } else {
                            this.targetScrollY += 10;
                            if ((this.screen != 19) && (this.screen != 18)) {
                                if (this.targetScrollY > this.baseScrollY)
                                    this.targetScrollY = this.baseScrollY;
                            } else if (this.targetScrollY > listScrollY)
                                this.targetScrollY = listScrollY;
                        }
                    }
                } else if ((this.downHeld) && (this.ticks > 7)) {
                    if (this.contentBottom == 0) {
                        if (this.ticks % 2 == 1) {
                            handleKey(Game.keyDown);
                            repaint();
                        }
                    } else {
                        this.targetScrollY -= 10;
                        if (this.contentBottom < getHeight()) {
                            this.targetScrollY += 10;
                        }
                    }
                }
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - startTime) < 35L)
                    synchronized (this) {
                        try {
                            Thread.sleep(35L - elapsed);
                        } catch (Exception e) {
                        }
                    }
                else {
                    Thread.yield();
                }
            }
            while ((this.loopMode == 2) && (this.thread != null) && (this.thread.isAlive())) {
                long startTime = System.currentTimeMillis();
                if ((this.redrawRequested) || (!this.scrollPaused)) {
                    repaint();
                    this.redrawRequested = false;
                }
                if (((this.screen == 6) || (this.screen == 24)) && (!this.scrollPaused)) {
                    this.scrollY -= 2;
                    if (this.contentBottom < this.baseScrollY)
                        this.scrollY = getHeight();
                }
                this.targetScrollY = this.scrollY;
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - startTime) < 100L)
                    synchronized (this) {
                        try {
                            wait(100L - elapsed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                else {
                    Thread.yield();
                }
            }
        }
    }
}
