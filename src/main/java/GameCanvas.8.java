import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    private static boolean startupFlag = false;

    public static boolean active = true;

    public static long startTime = 0L;

    public static int difficulty = 3;

    public static int counter = 0;

    private static boolean loadingDone = false;

    private static boolean musicEnabled = false;

    private static boolean difficultyChanged = false;

    private static boolean fullScreen = false;

    private static boolean connected2 = false;

    public static boolean exitRequested = false;

    private static boolean firstItemHidden = false;

    public static int counter2 = 0;

    private static boolean blankScreen = false;

    private static int lastKey = -1;

    private static String errorText = null;

    private static String englishTitle = null;

    private static HttpFetcher activeDialog;

    private String baseUrl;

    private String password = "";

    private static String authUrl = "http://www.portal.example/online/ver2/auth.php?";

    private static String menuUrl = "http://www.portal.example/online/ver2/menu.php?";

    private String login = "";

    private String password2 = "";

    private int optionIndex = 0;

    private boolean gameOver = false;

    private boolean levelComplete = false;

    private boolean responseReady = false;

    private String infoTab = "info";

    private int cancelKey = -8;

    private int cursorPos;

    private int cursorSection = 1;

    private int itemHeight = 39;

    private boolean editing = false;

    private int bulletCount = 0;

    private int columns = 4;

    private int enemyCount = 20;

    private boolean bonusActive;

    private int curX;

    private int curY;

    private int targetX;

    private int targetY;

    private static String[] menuItems;

    private static boolean connecting;

    private static boolean guestOnly;

    private static int baseLevel;

    private static boolean busy2;

    private boolean connected = false;

    private boolean firing = false;

    private boolean downHeld = false;

    private int frameCount = 0;

    public static boolean bonusReady = false;

    private static String lastUrl = "";

    private boolean[] buttonEnabled = new boolean[] { 
      false, 
      true, 
      true, 
      true, 
      true, 
      Game.hintsOn
    };

    private boolean buttonPressed = false;

    private String[] mainMenuLabels = new String[] { 
      Game.label1, 
      Game.label2, 
      Game.label3, 
      Game.label4, 
      Game.label5, 
      Game.label6, 
      Game.label7 
    };

    private String[] levelMenuItems = new String[] { 
      Game.label8, 
      Game.label9, 
      Game.label10, 
      Game.label11, 
      Game.label12, 
      Game.label13, 
      Game.label14 
    };

    private String[] gameOverItems = new String[] { 
      Game.label15, 
      Game.label16, 
      Game.label17, 
      Game.label18, 
      Game.label19, 
      Game.label14 
    };

    private String[] helpLabels2 = new String[] { Game.label20, Game.label21 };

    public String[] alertItems = new String[] { 
      Game.label22, 
      Game.label23, 
      Game.label24, 
      Game.label25, 
      Game.label14 
    };

    public String[] helpItems = new String[] { Game.label26, Game.label27 };

    private String[] emptyMenu = new String[0];

    private String[] backTexts = new String[] { Game.label14 };

    private String[] buttonLabels = new String[] { Game.label28, Game.label14 };

    private String[] closeLabels = new String[] { Game.label14 };

    private String[] levelMenu = new String[] { Game.label14 };

    private String[] controlsMenu = new String[] { 
      Game.label29, 
      Game.label30, 
      Game.label31, 
      Game.label32, 
      Game.label33, 
      Game.label34, 
      Game.label35, 
      Game.label36, 
      Game.label37, 
      Game.label38, 
      Game.label39, 
      Game.label40, 
      Game.label41, 
      Game.label42, 
      Game.label43, 
      Game.label44, 
      Game.label45, 
      Game.label46, 
      Game.label21 
    };

    private String[] aboutMenu = new String[] { Game.label14 };

    public int cursor2 = 0;

    public int confirmState = 0;

    public int screenId = 0;

    public int nextScreen = 0;

    public String[] currentLabels = mainMenuLabels;

    public String[] activeItems = mainMenuLabels;

    private int scrollDir = 0;

    private int prevState = 0;

    public int scrollY = 0;

    public int scrollTarget = 0;

    private int contentHeight = 0;

    private int dragStartY = 0;

    private int minOffset = -100;

    public int cursorLineY = 0;

    private int listStart = 0;

    public int baseX = 0;

    public int panelHeight = 0;

    private static int maxScroll = 0;

    private boolean anyKeyPressed = false;

    private int introPhase = 0;

    private boolean idleMode = false;

    private boolean awaitingKey = false;

    private int delay = 0;

    private String infoText;

    public Thread gameThread;

    protected final void keyPressed(int key) {
        switch (Game.gameState) {
            case 1:
                Game.menuScreen.handleKey(key);
                return;

            case 2:
                Game.optionsScreen.handleKey(key);
                return;

            case 4:
                Game.gameScreen.handleKey(key);
                return;

            case 5:
                Game.overlayScreen.keyPressed(key);
                return;
        }
        if (Game.slotCount > 0 && Game.selectedSlot != -1 && screenId == Game.slotIds[Game.selectedSlot] 
                && (key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4)) {
            navigate(Game.slotKeys[Game.selectedSlot], false);
        }
        // Login form: an on-screen keyboard edits the login and password fields
        if (screenId == 21) {
            if (activeDialog != null) {
                return;
            }
            String text = "";
            int update = 0;
            boolean erase = false;
            boolean editBefore = this.editing;
            if (!this.bonusActive) {
                this.columns = 3;
            } else {
                this.columns = 2;
            }
            if (this.editing) {
                if (this.bulletCount == 0) {
                    text = this.login;
                } else if (this.bulletCount == 1) {
                    text = this.password2;
                }
            }
            if (key == Game.keyUp || key == Game.bindA2 || key == Game.bindB2) {
                if (!this.editing) {
                    this.bulletCount--;
                    if (this.bulletCount < 0) {
                        this.bulletCount = 0;
                    }
                } else if (this.cursorPos == 39) {
                    this.cursorPos = 35;
                } else {
                    this.cursorPos -= 10;
                    if (this.cursorPos < 0) {
                        this.cursorPos = 0;
                    }
                }
            } else if (key == Game.keyDown || key == Game.bindA3 || key == Game.bindB3) {
                if (!this.editing) {
                    this.bulletCount++;
                    if (this.bulletCount >= this.columns) {
                        this.bulletCount = this.columns - 1;
                    }
                } else if (this.cursorPos == 29) {
                    this.cursorPos = 38;
                } else {
                    this.cursorPos += 10;
                    if (this.cursorPos > this.itemHeight) {
                        this.cursorPos = this.itemHeight;
                    }
                }
            } else if (key == Game.keyLeft || key == Game.bindA0 || key == Game.bindB0) {
                if (!this.editing) {
                    if (this.bulletCount == 2 && !this.bonusActive) {
                        this.optionIndex--;
                        if (this.optionIndex < 0) {
                            this.optionIndex = 2;
                        }
                    }
                } else if (this.editing) {
                    if (this.cursorPos == 39) {
                        this.cursorPos = 31;
                    } else if (this.cursorPos == 0) {
                        this.cursorPos = 1;
                    } else if (this.cursorPos == 1) {
                        this.cursorPos = 10;
                    } else if (this.cursorPos == 11) {
                        this.cursorPos = 20;
                    } else if (this.cursorPos == 21) {
                        this.cursorSection = 1;
                        this.cursorPos = 30;
                    } else if (this.cursorPos == 31) {
                        this.cursorSection = 2;
                        this.cursorPos = 30;
                    } else if (this.cursorPos == 30) {
                        if (this.cursorSection == 2) {
                            this.cursorPos = 38;
                        } else {
                            this.cursorPos = 29;
                        }
                    } else {
                        this.cursorPos--;
                        if (this.cursorPos < 0) {
                            this.cursorPos = 0;
                        }
                    }
                }
            } else if (key == Game.keyRight || key == Game.bindA1 || key == Game.bindB1) {
                if (!this.editing) {
                    if (this.bulletCount == 2 && !this.bonusActive) {
                        this.optionIndex++;
                        if (this.optionIndex >= 3) {
                            this.optionIndex = 0;
                        }
                    }
                } else if (this.editing) {
                    if (this.cursorPos == 38) {
                        this.cursorPos = 30;
                    } else if (this.cursorPos == 10) {
                        this.cursorPos = 1;
                    } else if (this.cursorPos == 20) {
                        this.cursorPos = 11;
                    } else if (this.cursorPos == 29) {
                        this.cursorSection = 1;
                        this.cursorPos = 30;
                    } else if (this.cursorPos == 38) {
                        this.cursorSection = 2;
                        this.cursorPos = 30;
                    } else if (this.cursorPos == 30) {
                        if (this.cursorSection == 2) {
                            this.cursorPos = 31;
                        } else {
                            this.cursorPos = 21;
                        }
                    } else {
                        this.cursorPos++;
                        if (this.cursorPos > this.itemHeight) {
                            this.cursorPos = this.itemHeight;
                        }
                    }
                }
            } else if (key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4) {
                if (!this.editing) {
                    if (this.bulletCount <= 1) {
                        this.cursorPos = 30;
                        this.editing = true;
                        if (this.bulletCount == 1) {
                            this.password2 = "";
                        }
                    } else if (this.bulletCount == 2) {
                        if (!this.bonusActive) {
                            this.optionIndex++;
                            if (this.optionIndex >= 3) {
                                this.optionIndex = 0;
                            }
                        } else {
                            this.bonusActive = false;
                            this.bulletCount = 0;
                            this.login = this.password2 = "";
                            this.optionIndex = 0;
                            this.gameOver = this.levelComplete = false;
                            Game.saveString("options", 18, this.login);
                            Game.saveString("options", 16, this.password2);
                            Game.saveInt("options", 17, this.optionIndex);
                        }
                    } else if (this.bulletCount == 3) {
                        this.bonusActive = true;
                        this.bulletCount = 0;
                    }
                    this.responseReady = false;
                } else if (this.cursorPos == 0) {
                    erase = true;
                } else if (this.cursorPos == 30) {
                    this.editing = false;
                    if (this.bulletCount == 0) {
                        this.bulletCount = 1;
                    }
                } else if (text.length() < this.enemyCount) {
                    text = text.concat(new StringBuffer().append("_1234567890qwertyuiopasdfghjkl_zxcvbnm- ".charAt(this.cursorPos)).append("").toString());
                }
            } else if (key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                if (!this.editing && this.levelComplete && this.gameOver) {
                    Game.saveString("options", 18, this.login);
                    Game.saveString("options", 16, this.password2);
                    Game.saveInt("options", 17, this.optionIndex);
                    String url = new StringBuffer().append(authUrl).append("lg=")
                            .append(this.login).append("&pw=").append(this.password2)
                            .append("&sx=").append(this.optionIndex).append("&rg=")
                            .append(this.bonusActive ? "0" : "1").toString();
                    url = new StringBuffer().append(url).append("&cd=")
                            .append(Game.clientCode).toString();
                    url = new StringBuffer().append(url).append("&rk=")
                            .append(new Integer(Game.loadInt("temp", 2, 0)).toString())
                            .toString();
                    url = new StringBuffer().append(url).append("&dn=")
                            .append(Game.deviceName).toString().replace(' ', '-');
                    this.infoTab = Game.defaultInfo;
                    this.responseReady = true;
                    repaint();
                    activeDialog = new HttpFetcher(url, 20000L, false, null);
                    return;
                }
                this.editing = false;
            } else if (key == this.cancelKey) {
                erase = true;
            } else if (key == Game.bindA5 || key == Game.bindB5 || key == Game.keyAlt || key == -11) {
                if (!this.editing) {
                    if (advanceState() != -1) {
                        repaint();
                    }
                    return;
                }
                update = 1;
                editBefore = true;
            }
            layoutCursor();
            if (this.editing && editBefore) {
                if (erase && text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                if (update != 0) {
                    text = "";
                    this.editing = false;
                }
                if (this.bulletCount == 0) {
                    this.login = text;
                    this.gameOver = this.login.length() >= 4;
                } else if (this.bulletCount == 1) {
                    this.password2 = text;
                    this.levelComplete = this.password2.length() >= 4;
                }
            }
            repaint();
            return;
        }
        if (screenId == 25) {
            if ((key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4) && cursor2 == 0) {
                advanceState();
            }
            return;
        }
        if (screenId == 18) {
            advanceState();
            return;
        }
        // Waiting for a key to bind: the key is first removed from every other binding of the group
        if (awaitingKey) {
            awaitingKey = false;
            if (cursor2 >= 0 && cursor2 <= 6) {
                if (Game.bindA0 == key) {
                    Game.bindA0 = -10000;
                }
                if (Game.bindA1 == key) {
                    Game.bindA1 = -10000;
                }
                if (Game.bindA2 == key) {
                    Game.bindA2 = -10000;
                }
                if (Game.bindA3 == key) {
                    Game.bindA3 = -10000;
                }
                if (Game.bindA4 == key) {
                    Game.bindA4 = -10000;
                }
                if (Game.bindA5 == key) {
                    Game.bindA5 = -10000;
                }
                if (Game.bindA6 == key) {
                    Game.bindA6 = -10000;
                }
                if (Game.bindB0 == key) {
                    Game.bindB0 = -10000;
                }
                if (Game.bindB1 == key) {
                    Game.bindB1 = -10000;
                }
                if (Game.bindB2 == key) {
                    Game.bindB2 = -10000;
                }
                if (Game.bindB3 == key) {
                    Game.bindB3 = -10000;
                }
                if (Game.bindB4 == key) {
                    Game.bindB4 = -10000;
                }
                if (Game.bindB5 == key) {
                    Game.bindB5 = -10000;
                }
                if (Game.bindB6 == key) {
                    Game.bindB6 = -10000;
                }
                if (Game.keyAlt == key) {
                    Game.keyAlt = -10000;
                }
                if (Game.keyBack == key) {
                    Game.keyBack = -10000;
                }
            } else if (cursor2 >= 7 && cursor2 <= 12) {
                if (Game.bindA7 == key) {
                    Game.bindA7 = -10000;
                }
                if (Game.bindA8 == key) {
                    Game.bindA8 = -10000;
                }
                if (Game.bindA9 == key) {
                    Game.bindA9 = -10000;
                }
                if (Game.bindA10 == key) {
                    Game.bindA10 = -10000;
                }
                if (Game.bindA11 == key) {
                    Game.bindA11 = -10000;
                }
                if (Game.bindA12 == key) {
                    Game.bindA12 = -10000;
                }
                if (Game.bindB7 == key) {
                    Game.bindB7 = -10000;
                }
                if (Game.bindB8 == key) {
                    Game.bindB8 = -10000;
                }
                if (Game.bindB9 == key) {
                    Game.bindB9 = -10000;
                }
                if (Game.bindB10 == key) {
                    Game.bindB10 = -10000;
                }
                if (Game.bindB11 == key) {
                    Game.bindB11 = -10000;
                }
                if (Game.bindB12 == key) {
                    Game.bindB12 = -10000;
                }
            } else if (cursor2 >= 13 && cursor2 <= 14) {
                if (Game.bindA13 == key) {
                    Game.bindA13 = -10000;
                }
                if (Game.bindA14 == key) {
                    Game.bindA14 = -10000;
                }
                if (Game.bindA15 == key) {
                    Game.bindA15 = -10000;
                }
                if (Game.bindB13 == key) {
                    Game.bindB13 = -10000;
                }
                if (Game.bindB14 == key) {
                    Game.bindB14 = -10000;
                }
                if (Game.bindB15 == key) {
                    Game.bindB15 = -10000;
                }
                if (Game.bindExtra == key) {
                    Game.bindExtra = -10000;
                }
            }
            if (this.scrollDir == 0) {
                switch (this.cursor2) {
                    case 0:
                        Game.bindA0 = key;
                        break;

                    case 1:
                        Game.bindA1 = key;
                        break;

                    case 2:
                        Game.bindA2 = key;
                        break;

                    case 3:
                        Game.bindA3 = key;
                        break;

                    case 4:
                        Game.bindA4 = key;
                        break;

                    case 5:
                        Game.bindA5 = key;
                        break;

                    case 6:
                        Game.bindA6 = key;
                        break;

                    case 7:
                        Game.bindA7 = key;
                        break;

                    case 8:
                        Game.bindA8 = key;
                        break;

                    case 9:
                        Game.bindA9 = key;
                        break;

                    case 10:
                        Game.bindA10 = key;
                        break;

                    case 11:
                        Game.bindA11 = key;
                        break;

                    case 12:
                        Game.bindA12 = key;
                        break;

                    case 13:
                        Game.bindA13 = key;
                        break;

                    case 14:
                        Game.bindA14 = key;
                        break;

                    case 15:
                        Game.bindA15 = key;
                        break;
                }
            } else {
                switch (this.cursor2) {
                    case 0:
                        Game.bindB0 = key;
                        break;

                    case 1:
                        Game.bindB1 = key;
                        break;

                    case 2:
                        Game.bindB2 = key;
                        break;

                    case 3:
                        Game.bindB3 = key;
                        break;

                    case 4:
                        Game.bindB4 = key;
                        break;

                    case 5:
                        Game.bindB5 = key;
                        break;

                    case 6:
                        Game.bindB6 = key;
                        break;

                    case 7:
                        Game.bindB7 = key;
                        break;

                    case 8:
                        Game.bindB8 = key;
                        break;

                    case 9:
                        Game.bindB9 = key;
                        break;

                    case 10:
                        Game.bindB10 = key;
                        break;

                    case 11:
                        Game.bindB11 = key;
                        break;

                    case 12:
                        Game.bindB12 = key;
                        break;

                    case 13:
                        Game.bindB13 = key;
                        break;

                    case 14:
                        Game.bindB14 = key;
                        break;

                    case 15:
                        Game.bindB15 = key;
                        break;
                }
            }
            repaint();
            return;
        }
        int gameAction = getGameAction(key);
        this.anyKeyPressed = true;
        if (key == Game.bindA5 || key == Game.bindB5 || key == Game.keyAlt || key == -11) {
            if (advanceState() == -1) {
                return;
            }
            repaint();
            return;
        }
        if (gameAction == 1 || key == Game.keyUp || key == Game.bindA2 || key == Game.bindB2) {
            this.firing = true;
            this.frameCount = 0;
        } else if (gameAction == 6 || key == Game.keyDown || key == Game.bindA3 || key == Game.bindB3) {
            this.downHeld = true;
            this.frameCount = 0;
        }
        switch (screenId) {
            case 0:
                System.gc();
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            this.nextScreen = 1;
                            this.confirmState = firstItemHidden ? 0 : 1;
                            this.activeItems = this.levelMenuItems;
                            this.baseX = -176 - 0;
                            break;

                        case 1:
                            Game.selectSlot(Game.chosenSlot);
                            this.activeItems = null;
                            if (Game.chosenSlot != -1 && (Game.saveExists 
                                    || Game.slotStamps[Game.chosenSlot] == Game.slotBases[Game.chosenSlot] + 255 << 3)) {
                                updateStatusText();
                                if (Game.hasProgress) {
                                    resetMenu();
                                } else {
                                    this.nextScreen = 9;
                                    this.activeItems = this.alertItems;
                                }
                                this.confirmState = -1;
                            } else {
                                loadMenuItems();
                            }
                            this.baseX = -176 - 0;
                            this.scrollY = this.panelHeight;
                            this.scrollTarget = this.panelHeight;
                            break;

                        case 2:
                            this.buttonEnabled[1] = Game.soundAllowed;
                            this.buttonEnabled[2] = Game.loadBool("options", 3, this.buttonEnabled[2]);
                            this.buttonEnabled[3] = Game.loadBool("options", 4, this.buttonEnabled[3]);
                            this.buttonEnabled[3] = Game.loadBool("options", 4, this.buttonEnabled[3]);
                            Game.vibrationOn = Game.loadBool("options", 14, Game.vibrationOn);
                            this.prevState = this.screenId;
                            this.nextScreen = 3;
                            this.confirmState = 0;
                            this.activeItems = this.gameOverItems;
                            this.baseX = -176 - 0;
                            break;

                        case 3:
                            this.minOffset = (this.cursorLineY = getHeight() + 5);
                            this.listStart = (this.baseX = getWidth() / 2 - 63);
                            this.screenId = 6;
                            this.cursor2 = 0;
                            this.currentLabels = this.emptyMenu;
                            this.scrollY = getHeight();
                            this.scrollTarget = getHeight();
                            this.idleMode = false;
                            new BackgroundTask(2, 0L, "about.mid");
                            this.startLoop(false);
                            break;

                        case 4:
                            this.prevState = this.screenId;
                            this.confirmState = 0;
                            this.activeItems = this.closeLabels;
                            this.nextScreen = 7;
                            this.baseX = -176 - 0;
                            this.scrollY = this.panelHeight;
                            this.scrollTarget = this.panelHeight;
                            break;

                        case 5:
                            guestOnly = true;
                            this.baseUrl = signUrl(menuUrl);
                            this.password = "a=1&m=97";
                            this.baseUrl = this.baseUrl.replace(' ', '-');
                            this.nextScreen = 18;
                            this.activeItems = this.buttonLabels;
                            this.scrollY = maxScroll;
                            this.scrollTarget = maxScroll;
                            this.confirmState = -1;
                            this.baseX = -176 - 0;
                            this.delay = 50;
                            break;

                        case 6:
                            Game.releaseResources();
                            Game.midlet.notifyDestroyed();
                            break;
                    }
                }
                break;

            case 1:
                selectSlot2(key);
                break;

            case 2:
                this.screenId = 1;
                break;

            case 3:
                handleNavKey(key);
                if (Game.optionsScreen.debugEnabled && key == 35) {
                    new DebugScreen(this);
                }
                if (gameAction != 8 && key != Game.keyOk && key != Game.bindA4 && key != Game.bindB4 && key != Game.bindA6 && key != Game.bindB6 && key != Game.keyBack) {
                    if (this.cursor2 == 0) {
                        if (key == Game.bindA0 || key == Game.bindB0) {
                            if ((Game.volume -= 10) < 0) {
                                Game.volume = 0;
                            }
                            if (Game.volume == 0 && this.buttonEnabled[1]) {
                                toggleSound();
                            } else {
                                Game.setVolume(Game.volume);
                            }
                            loadingDone = true;
                        } else if (key == Game.bindA1 || key == Game.bindB1) {
                            if ((Game.volume += 10) > 100) {
                                Game.volume = 100;
                            }
                            if (Game.volume > 0 && !this.buttonEnabled[1]) {
                                toggleSound();
                            }
                            Game.setVolume(Game.volume);
                            loadingDone = true;
                        }
                    } else if (this.cursor2 == 2 && !Game.vibrationOn) {
                        if (key == Game.bindA0 || key == Game.bindB0) {
                            if (--Game.soundLevel < 1) {
                                Game.soundLevel = 1;
                            }
                            difficultyChanged = true;
                        } else if (key == Game.bindA1 || key == Game.bindB1) {
                            if (++Game.soundLevel > 7) {
                                Game.soundLevel = 7;
                            }
                            difficultyChanged = true;
                        }
                    }
                    break;
                }
                switch (this.cursor2) {
                    case 0:
                        toggleSound();
                        break;

                    case 1:
                        this.buttonEnabled[2] = !this.buttonEnabled[2];
                        musicEnabled = true;
                        Game.buzzEnabled = this.buttonEnabled[2];
                        if (this.buttonEnabled[2]) {
                            Game.display.vibrate(500);
                        }
                        break;

                    case 2:
                        Game.vibrationOn = !Game.vibrationOn;
                        fullScreen = true;
                        break;

                    case 3:
                        this.buttonEnabled[5] = !this.buttonEnabled[5];
                        Game.hintsOn = this.buttonEnabled[5];
                        connected2 = true;
                        if (this.buttonEnabled[5]) {
                            this.gameOverItems[3] = Game.label18;
                        } else {
                            this.gameOverItems[3] = Game.labelHintsOff;
                        }
                        break;

                    case 4:
                        this.nextScreen = 15;
                        this.confirmState = 0;
                        this.activeItems = this.controlsMenu;
                        this.scrollY = 14;
                        this.scrollTarget = 14;
                        this.baseX = -176 - 0;
                        break;

                    case 5:
                        advanceState();
                        break;
                }
                break;

            case 4:
                if (handleConfirmKey(key, this.buttonPressed) == -1) {
                    return;
                }
                break;

            case 24:
            case 6:
                if (this.idleMode) {
                    navigateKey(key);
                    if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                        this.introPhase = 1;
                        advanceState();
                    }
                } else if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack || key == Game.bindA5 || key == Game.bindB5 || key == Game.keyAlt) {
                    this.idleMode = true;
                    if (this.scrollY > 0) {
                        this.scrollTarget = this.panelHeight;
                        startLoop(true);
                    }
                    if (this.contentHeight < getHeight()) {
                        this.scrollTarget = this.scrollY + getHeight() - this.contentHeight;
                        startLoop(true);
                    }
                }
                break;

            case 7:
            case 27:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        advanceState();
                    }
                }
                break;

            case 5:
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        Game.openScreen("controls");
                        Game.saveSettings();
                    }
                    advanceState();
                    if (this.cursor2 == 0) {
                        this.confirmState = 0;
                    }
                }
                break;

            case 8:
                handleNavKey(key);
                if ((gameAction = this.getGameAction(key)) == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            Game.stopMusic();
                            if (Game.soundLevel >= 4) {
                                Game.playMusic();
                            }
                            this.gameThread = null;
                            Game.gameState = 2;
                            Game.optionsScreen.prepare(true);
                            Game.optionsScreen.prepare();
                            break;

                        case 1:
                            if (this.connected) {
                                Game.optionsScreen.dialog.close();
                                this.gameThread = null;
                                Game.gameScreen.startLevel(Game.optionsScreen.levelComplete, true, false, false);
                                return;
                            }
                            this.nextScreen = 12;
                            this.confirmState = 0;
                            this.activeItems = this.backTexts;
                            this.baseX = -176 - 0;
                            this.scrollY = this.panelHeight;
                            this.scrollTarget = this.panelHeight;
                            break;

                        case 2:
                            this.buttonEnabled[1] = Game.soundAllowed;
                            this.buttonEnabled[2] = Game.loadBool("options", 3, this.buttonEnabled[2]);
                            this.buttonEnabled[3] = Game.loadBool("options", 4, this.buttonEnabled[3]);
                            Game.vibrationOn = Game.loadBool("options", 14, Game.vibrationOn);
                            this.prevState = this.screenId;
                            this.nextScreen = 3;
                            this.confirmState = 0;
                            this.activeItems = this.gameOverItems;
                            this.baseX = -176 - 0;
                            break;

                        case 3:
                            this.prevState = this.screenId;
                            this.confirmState = 0;
                            this.activeItems = this.closeLabels;
                            this.nextScreen = 7;
                            this.baseX = -176 - 0;
                            this.scrollY = this.panelHeight;
                            this.scrollTarget = this.panelHeight;
                            break;

                        case 4:
                            Game.saveInt("options", 4, Game.soundLevel);
                            Game.saveBool("options", 14, Game.vibrationOn);
                            this.activeItems = this.helpItems;
                            this.nextScreen = 10;
                            this.confirmState = 0;
                            this.baseX = -176 - 0;
                            break;
                    }
                }
                break;

            case 9:
                navigateKey(key);
                if (this.currentLabels[0].equals("") && this.cursor2 == 0) {
                    this.cursor2 = 1;
                }
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            this.prepareInfoScreen();
                            this.infoText = Game.menuTitle;
                            this.nextScreen = 25;
                            this.activeItems = this.aboutMenu;
                            this.baseX = -176 - 0;
                            this.confirmState = -1;
                            break;

                        case 1:
                            new BackgroundTask(7, 0L, Game.helpUrl);
                            break;

                        case 2:
                            Game.overlayScreen = new OverlayScreen(this, true, false);
                            break;

                        case 3:
                            this.dragStartY = this.scrollY;
                            Game.selectSlot(Game.chosenSlot);
                            loadMenuItems();
                            if (Game.gameFinished) {
                                this.cursor2 = -1;
                                this.confirmState = -1;
                            }
                            this.baseX = -176 - 0;
                            break;

                        case 4:
                            advanceState();
                            break;
                    }
                }
                break;

            case 13:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            try {
                                Game.midlet.platformRequest("http://m.portal.example");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            advanceState();
                            break;

                        case 1:
                            advanceState();
                    }
                }
                break;

            case 10:
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        System.gc();
                        if (!Game.introPlayed) {
                            new BackgroundTask(2, 0L, "intro.mid");
                            this.activeItems = this.mainMenuLabels;
                            this.nextScreen = 0;
                            this.confirmState = 0;
                            this.baseX = -176 - 0;
                        } else {
                            if (Game.pendingSave) {
                                sendRequest();
                            }
                            connecting = false;
                            this.activeItems = menuItems;
                            this.nextScreen = 19;
                            this.confirmState = baseLevel;
                            this.baseX = -176 - 0;
                            this.scrollY = maxScroll;
                            this.scrollTarget = maxScroll;
                        }
                        exitRequested = false;
                    } else if (exitRequested) {
                        exitRequested = false;
                        Game.gameScreen.paused = 0;
                        Game.gameScreen.timer = 0;
                        Game.gameState = 4;
                    } else {
                        advanceState();
                    }
                }
                break;

            case 11:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        this.baseX = -176 - 0;
                        this.nextScreen = 100;
                        return;
                    }
                }
                break;

            case 12:
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    advanceState();
                }
                break;

            case 14:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            Game.overlayScreen = new OverlayScreen(this, false, false);
                            break;

                        case 1:
                            advanceState();
                            break;
                    }
                }
                break;

            case 15:
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 <= 15) {
                        this.awaitingKey = true;
                    }
                    switch (this.cursor2) {
                        case 0:
                            if (this.scrollDir == 0) {
                                Game.bindA0 = -20000;
                            } else {
                                Game.bindB0 = -20000;
                            }
                            break;

                        case 1:
                            if (this.scrollDir == 0) {
                                Game.bindA1 = -20000;
                            } else {
                                Game.bindB1 = -20000;
                            }
                            break;

                        case 2:
                            if (this.scrollDir == 0) {
                                Game.bindA2 = -20000;
                            } else {
                                Game.bindB2 = -20000;
                            }
                            break;

                        case 3:
                            if (this.scrollDir == 0) {
                                Game.bindA3 = -20000;
                            } else {
                                Game.bindB3 = -20000;
                            }
                            break;

                        case 4:
                            if (this.scrollDir == 0) {
                                Game.bindA4 = -20000;
                            } else {
                                Game.bindB4 = -20000;
                            }
                            break;

                        case 5:
                            if (this.scrollDir == 0) {
                                Game.bindA5 = -20000;
                            } else {
                                Game.bindB5 = -20000;
                            }
                            break;

                        case 6:
                            if (this.scrollDir == 0) {
                                Game.bindA6 = -20000;
                            } else {
                                Game.bindB6 = -20000;
                            }
                            break;

                        case 7:
                            if (this.scrollDir == 0) {
                                Game.bindA7 = -20000;
                            } else {
                                Game.bindB7 = -20000;
                            }
                            break;

                        case 8:
                            if (this.scrollDir == 0) {
                                Game.bindA8 = -20000;
                            } else {
                                Game.bindB8 = -20000;
                            }
                            break;

                        case 9:
                            if (this.scrollDir == 0) {
                                Game.bindA9 = -20000;
                            } else {
                                Game.bindB9 = -20000;
                            }
                            break;

                        case 10:
                            if (this.scrollDir == 0) {
                                Game.bindA10 = -20000;
                            } else {
                                Game.bindB10 = -20000;
                            }
                            break;

                        case 11:
                            if (this.scrollDir == 0) {
                                Game.bindA11 = -20000;
                            } else {
                                Game.bindB11 = -20000;
                            }
                            break;

                        case 12:
                            if (this.scrollDir == 0) {
                                Game.bindA12 = -20000;
                            } else {
                                Game.bindB12 = -20000;
                            }
                            break;

                        case 13:
                            if (this.scrollDir == 0) {
                                Game.bindA13 = -20000;
                            } else {
                                Game.bindB13 = -20000;
                            }
                            break;

                        case 14:
                            if (this.scrollDir == 0) {
                                Game.bindA14 = -20000;
                            } else {
                                Game.bindB14 = -20000;
                            }
                            break;

                        case 15:
                            if (this.scrollDir == 0) {
                                Game.bindA15 = -20000;
                            } else {
                                Game.bindB15 = -20000;
                            }
                            break;

                        case 16:
                            Game.endGame();
                            advanceState();
                            break;

                        case 17:
                            this.nextScreen = 5;
                            this.confirmState = 1;
                            this.activeItems = this.helpLabels2;
                            this.baseX = -176 - 0;
                            break;

                        case 18:
                            Game.saveSettings();
                            advanceState();
                            break;
                    }
                }
                break;

            case 16:
                if (this.cursor2 == -1) {
                    navigateKey(key);
                } else {
                    handleNavKey(key);
                }
                if ((this.getGameAction(key) == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) && this.cursor2 != -1) {
                    if (this.cursor2 < Game.slotLimit) {
                        Game.selectSlot(this.cursor2);
                        updateStatusText();
                        Loader.countFilledSlots();
                        if (!Game.saveExists && Game.slotStamps[Game.chosenSlot] != Game.slotBases[Game.chosenSlot] + 255 << 3) {
                            Game.chosenSlot = -1;
                        }
                        advanceState();
                    } else if (this.cursor2 == Game.slotLimit) {
                        this.activeItems = this.levelMenu;
                        this.nextScreen = 17;
                        this.confirmState = -1;
                        this.baseX = -176 - 0;
                    } else {
                        advanceState();
                    }
                }
                break;

            case 29:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        String url;
                        if (Game.locale.equals("rus")) {
                            url = String.valueOf(new char[] { 
                                          'h', 't', 't', 'p', ':', '/', '/', 'm', '.', 'p', 
                                          'o', 'r', 't', 'a', 'l', '.', 'e', 'x', 'a', 'm', 
                                          'p', 'l', 'e', '/' 
                                      });
                        } else {
                            url = String.valueOf(new char[] { 
                                          'h', 't', 't', 'p', ':', '/', '/', 'm', '.', 'p', 
                                          'o', 'r', 't', 'a', 'l', '-', 'i', 'n', 't', 'l', 
                                          '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/' 
                                      });
                        }
                        launchUrl(url, true);
                    } else if (this.cursor2 == 1) {
                        Game.midlet.Exit();
                    }
                }
                break;

            case 28:
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (lastKey != -1 && this.cursor2 == 0) {
                        Game.unlockSlot(lastKey);
                    }
                    advanceState();
                }
                break;

            case 19:
                selectServer(key);
                break;

            case 22:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            this.cursorPos = 25;
                            activeDialog = null;
                            this.login = Game.loadString("options", 18, "");
                            this.password2 = Game.loadString("options", 16, "");
                            this.optionIndex = Game.loadInt("options", 17, 0);
                            this.gameOver = true;
                            this.levelComplete = true;
                            if (this.login.length() < 4 || this.login.length() > 12) {
                                this.gameOver = false;
                            }
                            if (this.password2.length() < 4 || this.password2.length() > 12) {
                                this.levelComplete = false;
                            }
                            this.bonusActive = true;
                            this.responseReady = false;
                            layoutCursor();
                            this.curX = this.targetX;
                            this.curY = this.targetY;
                            this.screenId = 21;
                            this.bulletCount = 0;
                            break;

                        case 1:
                            this.cursorPos = 25;
                            activeDialog = null;
                            this.login = "";
                            this.password2 = "";
                            this.optionIndex = 0;
                            this.gameOver = false;
                            this.levelComplete = false;
                            this.bonusActive = false;
                            this.responseReady = false;
                            layoutCursor();
                            this.curX = this.targetX;
                            this.curY = this.targetY;
                            this.screenId = 21;
                            this.bulletCount = 0;
                            break;

                        case 2:
                            advanceState();
                            break;
                    }
                }
                break;

            case 30:
                if (!busy2) {
                    navigateKey(key);
                    if (this.getGameAction(key) == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                        switch (this.cursor2) {
                            case 0:
                                advanceState();
                                break;
                        }
                    }
                }
                break;

            case 23:
                if (!busy2) {
                    navigateKey(key);
                }
                gameAction = getGameAction(key);
                if (!busy2 && gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            if (!Game.busyFlag) {
                                busy2 = true;
                                ServerLoader.startLoad(true);
                                lastUrl = Game.defaultInfo;
                                this.nextScreen = 30;
                                this.confirmState = 0;
                                this.baseX = -176 - 0;
                                this.activeItems = this.aboutMenu;
                                repaint();
                            }
                            break;

                        case 1:
                            advanceState();
                            break;
                    }
                }
                break;

            case 17:
                navigateKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        advanceState();
                    }
                }
                break;

            case 26:
                handleNavKey(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        this.confirmState = 1;
                        boolean savedHidden = firstItemHidden;
                        firstItemHidden = false;
                        selectSlot2(Game.keyOk);
                        firstItemHidden = savedHidden;
                    } else {
                        advanceState();
                    }
                }
                break;
        }
        repaint();
    }

}
