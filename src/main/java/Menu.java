import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The between-levels screen (state 4): shows the level that comes next and the player's coins, then
 * starts that level. After a win or a retry it starts by itself; on a visit to the base it is the shop, where
 * bought coins arrive and the player's items are sold for coins, and it waits for a key; then the level left
 * for the base goes on.
 */
public final class Menu implements Runnable {
    /** Repaints the screen and counts its frames while it is shown. */
    public Thread workerThread;
    /** A picture for this screen; the game only ever drops it (sets it to null) when a level stops. */
    public Image pendingScreen;
    /** 1 while a key is held down. */
    public int keyHeld;
    /** Frames the screen has been shown. */
    public int timer;
    private int level;
    private boolean shop;
    private boolean custom;
    /** The level was left for the base (suspended): it goes on instead of starting again. */
    private boolean resume;
    private boolean failed;
    private String levelText;
    private String coinsText;
    /** The price in coins of one of each item sold: shells 2-6, the items of Character.useItem 7-19, the map 20. */
    private static final int[] PRICES = {0, 0, 5, 10, 15, 20, 25, 10, 15, 20, 25, 30, 35, 40, 45, 30, 20, 25, 20, 25, 40};
    /** The item chosen in the shop. */
    private int choice = 2;
    private boolean tooFewCoins;

    public Menu() {
        setLanguage(Game.language);
    }

    /** Takes the texts of the language loaded last. */
    public void setLanguage(String language) {
        levelText = Game.levelLabel + " ";
        coinsText = Game.menuCoinsText;
    }

    /**
     * Shows this screen, then starts the level: a campaign level, or the custom map for a level below 0.
     * shop = a visit to the base, which waits for a key; retry only tells a lost level again; resume is
     * set on the way back from the save list, which was opened from the shop.
     */
    public void loadLevel(int level, boolean shop, boolean retry, boolean resume) {
        if (level >= 0 && Game.class.getResourceAsStream("/levels/level" + (level + 1) + ".map") == null) {
            // the campaign is over: the ending text (screen 24, with final.mid) leads to the main menu
            Game.endingStarted = false;
            Game.canvas.enterState(false, false, false);
            Game.canvas.screenId = 24;
            return;
        }
        this.level = level;
        this.shop = shop;
        this.custom = level < 0;
        this.resume = shop || resume;
        failed = false;
        tooFewCoins = false;
        keyHeld = 0;
        timer = 0;
        Game.gameState = 4;
        if (workerThread == null) {
            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    public void run() {
        while (workerThread == Thread.currentThread() && Game.gameState == 4) {
            timer++;
            if (!shop && keyHeld == 0 && timer > 40) {
                startLevel();
            }
            Game.canvas.repaint();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (workerThread == Thread.currentThread()) {
            workerThread = null;
        }
    }

    private synchronized void startLevel() {
        if (Game.gameState != 4) {
            return;
        }
        workerThread = null;
        if (resume) {
            // as the pause menu's Continue: the music plays again and the game thread goes on
            Game.gameState = 2;
            Game.screen.stopGame(true);
            Game.screen.startThread();
            return;
        }
        Game.screen.startLevel(false, true, false, !custom, level);
    }

    public void handleKey(int key) {
        if (shop && (key == Game.bindA6 || key == Game.bindB6)) {
            // the save list (screen 4 in save mode); leaving it comes back here with custom set
            Game.canvas.enterState(false, true, false);
            return;
        }
        if (shop && (key == Game.bindA2 || key == Game.bindB2 || key == Game.bindA3 || key == Game.bindB3)) {
            int step = key == Game.bindA2 || key == Game.bindB2 ? PRICES.length - 3 : 1;
            choice = 2 + (choice - 2 + step) % (PRICES.length - 2);
            return;
        }
        if (shop && (key == Game.bindA4 || key == Game.bindB4)) {
            buy(choice);
            return;
        }
        keyHeld = 1;
    }

    /** Buys one of the item for its price; too few coins buy nothing. */
    public void buy(int item) {
        Character player = Game.screen.player;
        tooFewCoins = player.coins < PRICES[item];
        if (!tooFewCoins) {
            player.coins -= PRICES[item];
            player.items[item]++;
        }
    }

    /** A key pressed and let go on this screen starts the level. */
    public void keyReleased(int key) {
        if (keyHeld == 1) {
            startLevel();
        }
        keyHeld = 0;
    }

    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int y = Game.drawText(levelText + (custom ? "" : String.valueOf(level + 1)), g, Game.screenWidth - 15, Game.screenWidth / 2, shop ? 5 : Game.screenHeight / 3, 1, true, true);
        if (Game.screen.player != null) {
            y = Game.drawText(coinsText + Game.screen.player.coins, g, Game.screenWidth - 15, Game.screenWidth / 2, y + Game.lineHeight, 1, true, true);
        }
        if (shop) {
            y = Game.drawText(Game.saveHintText, g, Game.screenWidth - 15, Game.screenWidth / 2, y, 1, true, true) + 5;
            // five rows around the chosen item: its icon, the count held and the price
            int first = Math.max(2, Math.min(choice - 2, PRICES.length - 5));
            for (int item = first; item < first + 5; item++, y += 20) {
                if (item == choice) {
                    g.setColor(0xffffff);
                    g.drawRect(5, y, Game.screenWidth - 11, 19);
                }
                GameScreen.setItemIcon(Game.screen.player, item);
                Game.iconSprite.setPosition(7, y + 1);
                Game.iconSprite.paint(g);
                int style = item == choice ? 0 : 1;
                Game.drawText(Game.shopHeldText + (int) Game.screen.player.items[item], g, 0, 30, y + 3, style, false, false);
                Game.drawText(Game.shopPriceText + PRICES[item], g, 0, 95, y + 3, style, false, false);
            }
            if (tooFewCoins) {
                y = Game.drawText(Game.shopTooFewCoinsText, g, Game.screenWidth - 15, Game.screenWidth / 2, y + 5, 1, true, true);
            }
        }
        if (failed) {
            Game.drawText(Game.purchaseFailedText, g, Game.screenWidth - 15, Game.screenWidth / 2, y + Game.lineHeight, 1, true, true);
        }
    }

    /** Coins bought in the shop. */
    public void addCoins(int coins) {
        Game.addGold(coins);
        failed = false;
    }

    public void purchaseFailed() {
        failed = true;
    }
}
