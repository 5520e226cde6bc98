import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {

    private static boolean connected = false;

    public static boolean active = true;

    public static long startTime = 0L;

    public static int difficulty = 3;

    public static int counter = 0;

    private static boolean firstItemHidden = false;

    public static int counter2 = 0;

    private static boolean blankScreen = false;

    private static byte frameIndex = 0;

    private static int lastKey = -1;

    private static HttpFetcher activeDialog;

    private boolean busy = false;

    private String baseUrl;

    private String password = "";

    private static String menuUrl = "http://www.game-server.example/online/ver2/menu.php?";

    private String login = "";

    private String password2 = "";

    private static Image overlayImage;

    private static int area;

    private static int lastType;

    private static int lastMode;

    private static boolean connecting;

    private static boolean aborted;

    private static boolean guestOnly;

    private static int extra;

    private boolean[] buttonEnabled = { false, true, true, true, true, Game.vibrationEnabled };

    private boolean buttonPressed = false;

    private String[] helpItems2 = { Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine,
            Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine,
            Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine, Game.blankLine,
            Game.blankLine, Game.blankLine, Game.blankLine, Game.backLabel };

    public String[] helpItems = { Game.yesLabel, Game.noLabel };

    private String[] exitItems = { Game.waitLabel };

    private String[] closeLabels = { Game.backLabel };

    private String[] confirmItems = { Game.loginLabel, Game.passwordLabel, Game.backLabel };

    public int cursor2 = 0;

    public int confirmState = 0;

    public int screenId = 0;

    public int nextScreen = 0;

    public String[] currentLabels = mainMenuLabels;

    public String[] nextLabels = mainMenuLabels;

    private int scrollDir = 0;

    private int prevState = 0;

    public int scrollY = 0;

    public int scrollTarget = 0;

    private int contentHeight = 0;

    private int dragStartY = 0;

    private int bottomY = 0;

    private int minOffset = -100;

    public int startOffset = 0;

    public int cursorLineY = 0;

    public int panelHeight = 0;

    private static int maxScroll = 0;

    private int delay = 0;

    public final void paint(Graphics graphics) {
        if (blankScreen) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            if (frameIndex > 5) frameIndex = 0;
            Game.loadingSprite.setFrame(frameIndex);
            Game.loadingSprite.setPosition(Game.screenWidth - 19 - 5, Game.screenHeight - 19 - 5);
            Game.loadingSprite.paint(graphics);
            blankScreen = false;
            return;
        }
        switch (Game.state) {
            case 1: Game.introView.draw(graphics); return;
            case 2: Game.gameView.draw(graphics); return;
            case 3: paintScreen(graphics); return;
            case 4: Game.infoView.draw(graphics); return;
            case 5: Game.pauseView.paint(graphics); return;
            case 7: graphics.setColor(0, 0, 0); graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight); return;
        }
    }

    private void handleNavKey(int keyCode) {
        int gameAction;
        if ((gameAction = getGameAction(keyCode)) == 1 || keyCode == Game.upKey || keyCode == Game.upKeyAlt || keyCode == Game.upKeyExtra) {
            if (cursor2 > 0) { cursor2--; }
            else if (screenId == 19) { cursor2 = 0; }
            else if (screenId != 16 || !Game.headerSelectable) { cursor2 = currentLabels.length - 1; }
            else { cursor2 = -1; minOffset = startOffset = getHeight() + 50; navigate(keyCode, true); repaint(); return; }
            while (currentLabels[cursor2].compareTo("") == 0 || currentLabels[cursor2].length() == 0 || (currentLabels[cursor2].length() > 0 && (currentLabels[cursor2].charAt(0) == ' ' || currentLabels[cursor2].charAt(0) == '_'))) {
                cursor2--;
                if (cursor2 < 0) { if (screenId == 19) { cursor2 = 0; } else { cursor2 = currentLabels.length - 1; } }
            }
        } else if (gameAction == 6 || keyCode == Game.downKey || keyCode == Game.downKeyAlt || keyCode == Game.downKeyExtra) {
            if (cursor2 < currentLabels.length - 1) { cursor2++; }
            else if (screenId == 19) { cursor2 = currentLabels.length - 1; }
            else { cursor2 = 0; }
            while (currentLabels[cursor2].equals("") || (currentLabels[cursor2].length() == 0) || (currentLabels[cursor2].length() > 0 && (currentLabels[cursor2].charAt(0) == ' ' || currentLabels[cursor2].charAt(0) == '_'))) {
                cursor2++;
                if (cursor2 > currentLabels.length - 1) { cursor2 = 0; }
            }
        }
        else if (gameAction == 2 || keyCode == Game.leftKey || keyCode == Game.leftKeyAlt || keyCode == Game.leftKeyExtra)
            { scrollDir = 0; }
            else if (gameAction == 5 || keyCode == Game.rightKey || keyCode == Game.rightKeyAlt || keyCode == Game.rightKeyExtra)
                { scrollDir = 1; }
    }

    private void onNavigate(int keyCode) {
        navigate(keyCode, true);
    }

        private void toggleMusic() {
        buttonEnabled[1] = !buttonEnabled[1];
        Game.musicEnabled = buttonEnabled[1];
        if (buttonEnabled[1]) {
            if (Game.state == 2) {
                String trackName = Game.trackName(Game.gameView.trackIndex);
                new BackgroundTask(2, 0L, trackName);
                }
            else {
                new BackgroundTask(2, 0L, "intro.mid");
                }
            }
            else { Game.stopMusic(); }
        }

            private void navigate(int keyCode, boolean letSound) {
        int gameAction = getGameAction(keyCode);
        if (gameAction == 1 || keyCode == Game.upKey || keyCode == Game.upKeyAlt || keyCode == Game.upKeyExtra) {
            if (screenId == 4) {
                cursor2--;
                if (cursor2 < 0) cursor2 = currentLabels.length - 1;
                return;
                }
            if (contentHeight < getHeight() && (cursor2 > 0 || screenId == 19)) {
                if (screenId == 19) {
                    cursor2 = findPrevItem(currentLabels, cursor2, true);
                    return;
                    }
                cursor2--;
                if (screenId == 16) {
                    if (cursor2 == 0) {
                        if (contentHeight < 2 * getHeight() / 3) { cursor2 = -1; return; }
                        } else if (cursor2 == -1) { return; }
                    }
                if (cursor2 == 0) { if (currentLabels[cursor2].equals("")) cursor2 = 1; }
                if (cursor2 != -1) while (cursor2 > 0 && (currentLabels[cursor2].equals("") || (currentLabels[cursor2].length() == 0) || (currentLabels[cursor2].length() > 0 && currentLabels[cursor2].charAt(0) == ' '))) { cursor2--; }
                } else {
                    scrollTarget += Game.scrollStep << 1;
                    if (screenId == 19 || screenId == 18) { if (scrollTarget > maxScroll) scrollTarget = maxScroll; }
                    else { if (scrollTarget > panelHeight) scrollTarget = panelHeight; }
                    if (screenId == 16) { cursor2 = -1; }
                }
            } else if (gameAction == 6 || keyCode == Game.downKey || keyCode == Game.downKeyAlt || keyCode == Game.downKeyExtra) {
                if (screenId == 4) {
                    cursor2++;
                    if (cursor2 >= currentLabels.length) cursor2 = 0;
                    return;
                    }
                if (contentHeight > getHeight()) {
                    scrollTarget -= Game.scrollStep << 1;
                    if (screenId == 16) { if (cursor2 == -1) { if (bottomY < getHeight() - 5) { cursor2 = 0; } } }
                    } else {
                        if (cursor2 < currentLabels.length - 1 || screenId == 19) {
                            if (screenId == 19) { cursor2 = findNextItem(currentLabels, cursor2, true); return; }
                            cursor2++;
                            if (cursor2 == 0) { if (currentLabels[cursor2].equals("")) cursor2 = 1; }
                            if (cursor2 != -1) while (cursor2 < currentLabels.length - 1 && (currentLabels[cursor2].equals("") || (currentLabels[cursor2].length() == 0) || (currentLabels[cursor2].length() > 0 && currentLabels[cursor2].charAt(0) == ' '))) { cursor2++; }
                        }
                    }
            } else if (gameAction == 2 || keyCode == Game.leftKey || keyCode == Game.leftKeyAlt || keyCode == Game.leftKeyExtra) {
                if (screenId == 19) return;
                int num = cursor2;
                if (screenId == 19 || screenId == 18) scrollTarget = maxScroll;
                else scrollTarget = panelHeight;
                do { num = cursor2; cursor2 = findPrevItem(currentLabels, cursor2, true); } while (num != cursor2);
            } else if (gameAction == 5 || keyCode == Game.rightKey || keyCode == Game.rightKeyAlt || keyCode == Game.rightKeyExtra) {
                if (screenId == 19) return;
                if (contentHeight != 0) { scrollTarget -= contentHeight - (getHeight()); if (scrollTarget > maxScroll) scrollTarget = maxScroll; }
                int num = cursor2;
                do { num = cursor2; cursor2 = findNextItem(currentLabels, cursor2, true); } while (num != cursor2);
            }
    }

        private int findNextItem(String[] items, int current, boolean z) {
        if (items != null) {
            if (current + 1 > items.length - 1) { if (screenId != 19) return current; current = -1; }
            for (int i = current + 1; i < items.length; i++)
                if (items[i] != null && items[i].length() > 0 && items[i].charAt(0) != '_') { return i; }
            }
        return current;
    }

        private int findPrevItem(String[] items, int i, boolean wrap) {
        if (items != null) {
            if (i - 1 < 0) { if (screenId != 19) return i; i = items.length; }
            for (int i2 = i - 1; i2 >= 0; i2--)
                if (items[i2] != null && items[i2].length() > 0 && items[i2].charAt(0) != '_') { return i2; }
            }
        return i;
    }

    public final void loadMenuItems() {
        dragStartY = panelHeight;
        Loader.countFilledSlots();
        nextLabels = null;
        nextLabels = new String[Game.itemCount + 2];
        for (int i = 0; i < Game.itemCount; ++i) nextLabels[i] = (String)Game.menuItems.elementAt(i);
        nextLabels[Game.itemCount] = Game.addLabel;
        nextLabels[Game.itemCount + 1] = Game.backLabel;
        nextScreen = 16;
        if (Game.selectedItem > -1) { confirmState = Game.selectedItem;
            }
            else {
                if (Game.headerSelectable) { cursor2 = -1; confirmState = -1; }
                else { confirmState = 0; }
                }
    }

        private void handleAction(int x) {
        handleNavKey(x);
        int gameAction = getGameAction(x);
        if (gameAction == 8 || x == Game.fireKey || x == Game.fireKeyAlt || x == Game.fireKeyExtra || x == Game.selectKey || x == Game.selectKeyAlt || x == Game.selectKeyExtra) {
            switch (cursor2) {
                case 0:
                {
                    Game.startRequested = false;
                    final int storedCode = Game.readRecord("temp", 2, 0);
                    if (storedCode != 0) {
                        Game.locked = true;
                        if (Game.deviceType == 3) {
                            // The device code is built from the last seven digits of the IMEI
                            String imei = DeviceInfo.getImei();
                            int code = 0;
                            if (imei != null) {
                                String digits = "";
                                for (int i = 0; i < imei.length(); ++i) {
                                    switch (imei.charAt(i)) {
                                        default: break;
                                        case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': digits = new StringBuffer().append(digits).append(imei.charAt(i)).toString(); break;
                                        }
                                    }
                                final String shifted = String.valueOf(Integer.parseInt(digits.substring(digits.length() - 7)) + 80000000);
                                code = Integer.parseInt(new StringBuffer().append(shifted.substring(0, 3)).append("6").append(shifted.substring(3, 8)).toString(), 10);
                                if (Game.deviceCode != code) {
                                    Game.writeRecord("temp", 1, code);
                                    Game.deviceCode = code;
                                    }
                                }
                            else Game.deviceCode = Game.readRecord("temp", 1, 0);
                            if (Game.deviceCode > 0) {
                                // Derives the expected activation code from the device code and compares it with the stored one
                                final String deviceDigits = String.valueOf(Game.deviceCode);
                                final long base = Integer.parseInt(new StringBuffer().append(deviceDigits.substring(1, 3)).append(deviceDigits.substring(4)).toString(), 10);
                                String padded = String.valueOf(base);
                                if (padded.length() < 7) {
                                    for (int i = 0; i <= 7 - padded.length(); padded = new StringBuffer().append("0").append(padded).toString(), i++) {}
                                    }
                                final long digitSum = (Integer.parseInt(padded.substring(0, 1)) + Integer.parseInt(padded.substring(1, 2)) + Integer.parseInt(padded.substring(2, 3)) + Integer.parseInt(padded.substring(3, 4)) + Integer.parseInt(padded.substring(4, 5)) + Integer.parseInt(padded.substring(5, 6)) + Integer.parseInt(padded.substring(6, 7))) * 829L + 673L & 0xffL;
                                final long mixed = (((base ^ 0x42785bL ^ digitSum ^ digitSum << 8 ^ digitSum << 16) << 3) << 3) + 7162L;
                                String prefix;
                                if (String.valueOf(mixed).length() >= 8) prefix = String.valueOf(mixed).substring(0, 8);
                                else prefix = String.valueOf(mixed).substring(0, String.valueOf(mixed).length());
                                long tail;
                                if (prefix.length() > 4 && prefix.length() < 8) tail = Integer.parseInt(prefix.substring(4, prefix.length()));
                                else tail = Integer.parseInt(prefix.substring(4, 8));
                                final long tailMixed = ((tail ^ 389L) << 3) * 7L + 872L;
                                final String joined = new StringBuffer().append(String.valueOf(mixed).substring(0, 4)).append(String.valueOf(tailMixed).substring(0, 4)).toString();
                                final long check = ((Integer.parseInt(joined.substring(6, 8)) ^ 145L) << 5) * 3L + 2873L;
                                final String expected = new StringBuffer().append(joined.substring(0, 6)).append(String.valueOf(check).substring(0, 2)).toString();
                                if (expected.substring(1, 7).compareTo(String.valueOf(storedCode).substring(1, 7)) == 0) Game.locked = false;
                                }
                            }
                        }
                    if (firstItemHidden) {
                        cursor2 = loadSaveSlots(false);
                        processKey(Game.fireKey, false);
                        return;
                        }
                    break;
                }
                case 1: break;
                case 2:
    	            {
    		            Image image1 = null;
    		            try {
    		                if (Game.keyboardSprite == null) {
    				            image1 = Image.createImage("/keyboard.png");
    				            Game.keyboardSprite = new Sprite(image1);
    			            }
    		                if (Game.keyButtonsSprite == null) {
    			            image1 = Image.createImage("/keyb2.png");
    			            Game.keyButtonsSprite = new Sprite(image1, 65, 37);
    			            }
    		            } catch (Exception ne){}
    	            }
                baseUrl = menuUrl;
                password = "";
                nextScreen = 22;
                nextLabels = confirmItems;
                confirmState = 0;
                scrollY = maxScroll;
                scrollTarget = maxScroll;
                cursorLineY = -176;
                delay = 50;
                guestOnly = false; return;
                case 3:
                    loadSaveSlots(false);
                    prevState = screenId;
                    nextScreen = 4;
                    confirmState = 0;
                    nextLabels = helpItems2;
                    buttonPressed = false;
                    cursorLineY = -176;
                    scrollY = 30;
                    scrollTarget = scrollY; return;
                case 4: nextScreen = 27; nextLabels = closeLabels;
                    confirmState = -1;
                    cursorLineY = -176; return;
                case 5: Game.gameView.setup(false, true, false, false, 0); return;
                case 6: advanceState(); return;
                default: return;
                }
        if (firstItemHidden) {
            nextLabels = helpItems;
            nextScreen = 26;
            confirmState = 1;
            cursorLineY = -176; return;
            }
        Game.startRequested = true;
        boolean success = Game.startGame(0, null);
        int i = 5;
        while (success == false && i > 0 && Loader.headerText.compareTo("") == 0) {
            i--;
            Thread.yield();
            try { Thread.sleep(150L); } catch (Exception e2) { e2.printStackTrace(); }
            Game.startGame(0, null);
            }
        nextScreen = 11;
        confirmState = -1;
        nextLabels = exitItems;
        cursorLineY = -176;
        scrollY = panelHeight;
        scrollTarget = panelHeight;
        Game.dataReady = false;
        }
    }

        private void selectServer(int keycode) {
        if (activeDialog != null || this.busy) return;
        if (lastType != 0 && lastType != 3 && cursor2 != -1)
            { handleNavKey(keycode); }
            else {
                navigate(keycode, true);
            }
        int gameAction = getGameAction(keycode);
        if (gameAction == 8 || keycode == Game.fireKey || keycode == Game.fireKeyAlt || keycode == Game.fireKeyExtra || keycode == Game.selectKey || keycode == Game.selectKeyAlt || keycode == Game.selectKeyExtra) {
            if (overlayImage != null)  {
                if (gameAction == 8 || keycode == Game.fireKey) {
                    advanceState();
                    }
                    } else {
                        int indexOf;
                        if (cursor2 >= 0 && cursor2 < currentLabels.length && (indexOf = currentLabels[cursor2].indexOf("|")) > 0) {
                            String[] splitString;
                            int length;
                            if ((splitString = HttpFetcher.splitString(currentLabels[cursor2].substring(indexOf, currentLabels[cursor2].length()), '|')) != null && (length = splitString.length) >= 2) {
                                area = Integer.parseInt(splitString[0], 10);
                                lastMode = Integer.parseInt(splitString[1], 10);
                                if (length == 3) extra = Integer.parseInt(splitString[2], 10);
                            }
                            if (area == -1 && lastMode == -1) {
                                advanceState();
                                return;
                                }
                            if (area == -1) area = 0;
                            password = new StringBuffer().append("lg=").append(login).append("&pw=").append(password2).append("&m=").append(lastMode).append("&a=").append(area).toString();
                            connecting = true;
                            aborted = false;
                            activeDialog = new HttpFetcher(new StringBuffer().append(baseUrl).append(password).toString(), 8000 + ((area == 5) ? 15000 : 0), false, null);
                            if (area == 6) area = 3;
                        }
                    }
            }
    }

}
