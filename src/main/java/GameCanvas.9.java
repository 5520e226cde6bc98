import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    private static boolean paused = false;
    public static boolean active = true;
    public static int counter = 0;
    public static int counter2 = 0;
    private static boolean blankScreen = false;
    private static byte frameIndex = 0;
    private static int lastKey = -1;
    private String baseUrl;
    private String password = "";
    private static String numbersDataUrl = "http://www.game-server.example/online/ver2/getnumbersdat.php?";
    private static String emptyUrl = "http://www.game-server.example/online/ver2/empty.php";
    private static boolean connecting;
    private static boolean busy;
    private boolean firing = false;
    private boolean downHeld = false;
    private int frameCount = 0;
    private byte pointerMode = 0;
    private static boolean coinsAwarded = false;
    public static int coinAmount = 1;
    private static String lastUrl = "";
    public String[] exitTexts = {Globals.confirmLabel, Globals.cancelLabel};
    public int confirmState = 0;
    public int nextScreen = 0;
    public String[] activeItems = mainMenuLabels;
    private static long lastPingTime = 0L;

    protected final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);

        switch (Globals.screenMode) {
            case 1:
                Globals.introScreen.skip();
                return;
            case 2:
                Globals.gameScreen.keyReleased(keyCode);
                return;
            case 4:
                Globals.shopScreen.keyReleased(keyCode);
                return;
            default:
                // keys 7 and 9 release one level of the held pointer mode
                if ((keyCode == 55 || keyCode == 57) && this.pointerMode > 0) {
                    pointerMode--;
                }

                if (gameAction != 1 && keyCode != Globals.keyUp && keyCode != Globals.keyUpSecondary && keyCode != Globals.keyUpTertiary) {
                    if (gameAction == 6 || keyCode == Globals.keyDown || keyCode == Globals.keyDownSecondary || keyCode == Globals.keyDownTertiary) {
                        downHeld = false;
                        frameCount = 0;
                    }
                } else {
                    firing = false;
                    frameCount = 0;
                }
        }
    }
    private static void launchUrl(String url, boolean exitAfter) {
        int tankFlag = 0;
        if (url.endsWith(".jad")) {
            String pageName = url.substring(url.lastIndexOf(47) + 1);
            if (pageName.indexOf("tanch") != -1 || pageName.indexOf("tank") != -1) {
                tankFlag = 1;
            }
        }
        boolean launched;
        try {
            launched = Globals.midlet.platformRequest(url);
        } catch (Exception e) {
            return;
        }
        if (launched && tankFlag != 0) {
            Globals.offerOtherGames = false;
            Globals.saveBoolean("options", 19, Globals.offerOtherGames);
        }
        if (launched || exitAfter) {
            Globals.midlet.Exit();
        }
    }

    private void startLoad() {
        if (Globals.offlineMode) {
            return;
        }
        if (Globals.loadState == 0 && Globals.numbersRequest == null) {
            String builtUrl = new StringBuffer().append(numbersDataUrl).append("&dn=").append(Globals.distributor).append("&cd=").append(Globals.clientCode).append("&vr=").append(Globals.version).append("&lg=").append(Globals.language).toString();
            String fullUrl = builtUrl.replace(' ', '-');
            Globals.numbersRequest = new HttpFetcher(fullUrl, 10000L, false, null);
            connecting = true;
        }
        if (Globals.loadState != 0) {
            Globals.numbersRequest = null;
        }
    }

    public static void buildReport(boolean ended) {
        if (Globals.gameScreen.player.score < 0) {
            Globals.gameScreen.player.score = 0;
        }
        if (!ended) {
            Globals.gameScreen.player.level = Globals.levelNumber;
        }
        int cnsValue = ended ? PlayerTank.totalCoins : Globals.gameScreen.player.coins;
        int strsValue = ended ? PlayerTank.totalStars : Globals.gameScreen.player.stars;
        Globals.reportQuery = new StringBuffer().append("&endm=").append(ended ? "t" : (Globals.won ? "y" : "n")).append("&exp=").append(Globals.experience).append("&cns=").append(cnsValue).append("&strs=").append(strsValue).append("&oid=").append(Globals.opponentId).append("&tlvl=").append(Globals.tankLevel).toString();
        Globals.reportData = new StringBuffer().append("").append(Globals.gameScreen.player.level).append(";").append(Globals.gameScreen.player.score).append(";").append(Globals.gameScreen.player.kills).append(";").append(Globals.gameScreen.player.deaths).append(";").append(Globals.encode(Globals.gameScreen.player.weapons)).append(";").append(Globals.encode(Globals.gameScreen.player.upgrades)).append(";").append(((PlayerTank) Globals.gameScreen.player).rank).append(";").append(Globals.gameScreen.player.armor).append(";").append(Globals.gameScreen.player.speed).append(";").append(Globals.gameScreen.player.firepower).append(";").append(Globals.gameScreen.player.reload).append(";").append(Globals.gameScreen.player.shotsFired).append(";").append(Globals.gameScreen.player.shotsHit).append(";").append(Globals.gameScreen.player.bonuses).append(";").append(Globals.gameScreen.player.lives).append(";").append(Globals.gameScreen.player.bombs).append(";").append(Globals.gameScreen.player.shields).append(";").toString();
    }

    public final void sendRequest() {
        HttpFetcher request = new HttpFetcher(new StringBuffer().append(baseUrl).append(password).append(Globals.reportQuery).toString(), 12000L, true, Globals.reportData);
        // wait for the request to finish, then pause before returning
        while (true) {
            if (request.done) {
                try {
                    Thread.yield();
                    Thread.sleep(20L);
                } catch (Exception e) {
                }
            } else {
                try {
                    Thread.yield();
                    Thread.sleep(10000L);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
    private String appendDeviceInfo(String url) {
        try {
            String result = url;
            String platform = DeviceInfo.getPlatform();
            result = new StringBuffer().append(result).append("&pm=").append(platform != null ? platform : "0").toString();
            String model = DeviceInfo.getDeviceModel();
            if(model != null && model.length() > 50) {
               model = model.substring(0, 49);
            }

            result = new StringBuffer().append(result).append("&md=").append(model != null ? model : "0").toString();
            String imei = DeviceInfo.getImei();
            result = new StringBuffer().append(result).append("&im=").append(imei != null ? imei : "0").toString();
            result = new StringBuffer().append(result).append("&lng=").append(Globals.language).toString();
            String locale = System.getProperty("microedition.locale");
            result = new StringBuffer().append(result).append("&llg=").append(locale != null ? locale : "0").toString();
            result = new StringBuffer().append(result).append("&cd=").append(Globals.clientCode).toString();
            result = new StringBuffer().append(result).append("&rk=").append((new Integer(Globals.loadInt("temp", 2, 0))).toString()).toString();
            int fps = Globals.loadInt("stat", 2, 0);
            result = new StringBuffer().append(result).append("&fps=").append(fps).toString();
            int csr = Globals.loadInt("stat", 3, 0);
            result = new StringBuffer().append(result).append("&csr=").append(csr).toString();
            int csm = Globals.loadInt("stat", 4, 0);
            result = new StringBuffer().append(result).append("&csm=").append(csm).toString();
            int csf = Globals.loadInt("stat", 5, 0);
            result = new StringBuffer().append(result).append("&csf=").append(csf).toString();
            int cso = Globals.loadInt("stat", 6, 0);
            result = new StringBuffer().append(result).append("&cso=").append(cso).toString();
            String prefix = "";
            result = new StringBuffer().append(result).append("&sr=").append(prefix).append(getWidth()).append("x").append(getHeight()).toString();
            String encoded = result.replace(' ', '-');
            return encoded;
        } catch (Exception e) {
            return url;
        }
    }

    private static String signUrl(String baseUrl) {
        String builtUrl = new StringBuffer().append(baseUrl).append("sec=2").append("&dn=").append(Globals.distributor).append("&cd=").append(Globals.clientCode).append("&vr=").append(Globals.version).append("&lg=").append(Globals.language).toString();
        String fullUrl = builtUrl.replace(' ', '-');
        return fullUrl;
    }

    public static void pingServer() {
        if (System.currentTimeMillis() - lastPingTime >= 0L) {
            lastPingTime = System.currentTimeMillis() + 10000L;
            new HttpFetcher(emptyUrl, 50L, true, null);
        }
    }

    public static void requestRepaint() {
        if (Globals.canvas != null) {
            frameIndex++;
            blankScreen = true;
            Globals.canvas.repaint();
        }
    }

    public final void showNotify() {
        if (!paused) {
            return;
        }
        paused = false;
        new MenuResumeThread(this).start();
    }

    public final void hideNotify() {
        if (paused) {
            return;
        }
        paused = true;
        new MenuWakeThread(this).start();
    }

    private void resetMenu() {
        this.nextScreen = 23;
        this.confirmState = -1;
        this.activeItems = this.exitTexts;
    }

    public static void applyPurchase(byte purchaseType, String code, boolean fromSms) {
        boolean granted = false;
        if (code != null && !code.equals("0")) {
            if (fromSms) {
                // a valid code is exactly eight digits
                if (code.length() == 8) {
                    granted = true;
                    for (int i = 0; i < code.length(); i++) {
                        if (!Character.isDigit(code.charAt(i))) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        Globals.saveInt("temp", 2, Integer.parseInt(code));
                        Globals.registered = true;
                        lastUrl = Globals.codeAcceptedText;
                    }
                }
            } else if (code.equals("coins") && Globals.shopScreen != null) {
                Globals.shopScreen.addCoins(coinAmount);
                granted = true;
            }
        }
        if (!granted) {
            if (fromSms) {
                if (purchaseType == 2) {
                    lastUrl = Globals.smsErrorText;
                } else {
                    lastUrl = Globals.codeInvalidText;
                }
            } else if (Globals.shopScreen != null) {
                Globals.shopScreen.purchaseFailed();
            }
        }
        coinsAwarded = granted;
        Globals.canvas.repaint();
        busy = false;
    }
}
