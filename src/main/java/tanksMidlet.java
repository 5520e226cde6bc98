/*
 * MIDlet entry point for the game, with all shared state kept in static Game fields. The
 * constructor stores the display, reads saved options and statistics with fallback values, and
 * picks a detail level and key layout from the platform string when no detail level has been
 * saved. startApp builds the canvas, screen, resources, language texts and menu only when all four
 * of canvas, screen, menu and overlay are null, so later calls just clear the paused flag.
 * destroyApp interrupts the worker threads, saves state and releases the music player, and Exit
 * runs it before telling the system the MIDlet is done.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tanksMidlet
        extends MIDlet {
    
    public boolean start_menu_when_awake = false;
    
    /**
     * Runs before startApp; stores the display and midlet in Game, loads persisted options from
     * the record store and chooses a key layout. Game.init must run before any load call that
     * may depend on its defaults.
     */
    public tanksMidlet() {
        Game.midlet = this;
        Game.display = Display.getDisplay(this);
        
        Game.alphaLevels = Game.display.numAlphaLevels();
        Game.queue = new Vector();
        
        Game.init();
        
        if (getAppProperty("MIDlet-Version") != null) {
            Game.version = getAppProperty("MIDlet-Version");
            // versions starting with '0' are pre-releases
            if (Game.version.charAt(0) == 48) {
                Game.version +=  " beta";
            }
            
            // Replaces the [VER] token in the about text with the version, which by now includes
            // any " beta" suffix.
            Game.aboutText = Game.replaceToken("[VER]", Game.aboutText, Game.version);
        }
        Game.skipIntro = Game.loadBoolean("options", 2, true);
        
        Game.detailLevel = Game.loadInt("options", 4, -1);
        Game.autoDetail = Game.loadBoolean("options", 14, true);
        Game.updateAvailable = Game.loadBoolean("options", 19, false);
        
        Game.numbersData = Game.loadString("numbersdat", 1, null);
        
        GameScreen.viewMode = Game.loadInt("options", 15, 1);
        Game.playedTime = Game.loadInt("stat", 1, 0);

        DeviceInfo.getDeviceModel();
        // A detail level of -1 triggers platform detection. It falls back to 1, uses 6 when the
        // platform contains "sonyericsson", and remaps every key binding when it contains
        // "motorola". Because this runs only when the loaded level is -1, the key remap is skipped
        // once a detail level has been stored.
        if (Game.detailLevel == -1) {
            Game.detailLevel = 1;
            
            String deviceClass = DeviceInfo.getPlatform();
            if (deviceClass != null) {
                if (deviceClass.indexOf("sonyericsson") > -1) {
                    Game.detailLevel = 6;
                } else if (deviceClass.indexOf("motorola") > -1) {
                    Game.bindA0 = 2;
                    Game.bindA1 = 5;
                    Game.bindA2 = 1;
                    Game.bindA3 = 6;
                    Game.bindA4 = 20;
                    Game.bindA5 = -21;
                    Game.bindA6 = -22;
                    Game.keyOk = 5;
                    Game.bindB0 = -2;
                    Game.bindB1 = -5;
                    Game.bindB2 = -1;
                    Game.bindB3 = -6;
                    Game.bindB4 = -20;
                    Game.bindB5 = -10;
                    Game.bindB6 = -11;
                    
                    
                    Game.keyDown = -5;
                    Game.keyBack = -20;
                    Game.keyAlt = -21;
                }
            }
        }
        Game.hintsOn = Game.loadBoolean("options", 6, true);
        Game.volume = Game.loadInt("options", 7, 50);
        Game.lastLevel = Game.loadInt("options", 8, -1);
        
        Game.buzzEnabled = Game.loadBoolean("options", 3, true);
        
        
        Game.applyOptions();
    }
    
    public void startApp() {
        
        // Setup runs only when canvas, screen, menu and overlay are all null; on a resume after
        // pauseApp, control goes straight to clearing the paused flag.
        if (Game.canvas == null && Game.screen == null && Game.menu == null && Game.overlayScreen == null) {
            
            // gameState is 7 while the canvas, screen, resources, splash and menu are built, and
            // becomes 3 just before enterState.
            Game.gameState = 7;
            Game.canvas = new GameCanvas();
            Game.initScreen();
            Game.initResources();
            
            Display.getDisplay(this);
            Game.splash = new SplashScreen();
            GameCanvas.requestRepaint();
            // Language texts are loaded, and later applied to the menu, only for a language other
            // than "rus". The menu is built after loadLanguage so it is created after the texts
            // are in place.
            if (!Game.language.equals("rus")) {
                Game.loadLanguage(Game.language);
            }
            GameCanvas.requestRepaint();
            Game.menu = new Menu();
            
            
            GameCanvas.requestRepaint();
            if (!Game.language.equals("rus")) {
                Game.menu.setLanguage(Game.language);
            }
            GameCanvas.requestRepaint();
            // Each placeholder is replaced once here, at first start, with the web or WAP address
            // held in Game.
            Game.helpText = Game.replaceToken("[WEB]", Game.helpText, Game.webAddress);
            Game.moreGamesText = Game.replaceToken("[WAP]", Game.moreGamesText, Game.wapAddress);
            Game.creditsText = Game.replaceToken("[WEB]", Game.creditsText, Game.webAddress);
            GameCanvas.requestRepaint();
            
            Game.gameState = 3;
            Game.canvas.enterState(false, false, false);
            Game.screen = new GameScreen();
        }
        Game.paused = false;
    }
    
    public void pauseApp() {
    }
    
    /**
     * Any exception during teardown is printed, not thrown, so the remaining steps after it are
     * skipped but the call still returns.
     */
    public void destroyApp(boolean unconditional) {
        try {
            if (Game.canvas != null && Game.canvas.gameThread != null) {
                Game.canvas.gameThread.interrupt();
                Game.canvas.gameThread = null;
            }
        
            GameScreen.aborted = true;
            if (Game.menu != null && Game.menu.workerThread != null) {
                Game.menu.workerThread.interrupt();
                Game.menu.workerThread = null;
            }
        
            Game.saveState();
            if (Game.musicPlayer != null) {
                Game.musicPlayer.stop();
                Game.musicPlayer.close();
                Game.musicPlayer = null;
            }
        
            Game.musicPlayer = null;
            Game.canvas = null;
            Game.screen = null;
            Game.menu = null;
            Game.overlayScreen = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Calls destroyApp itself before notifyDestroyed, because under MIDP the application manager
     * does not call destroyApp when a MIDlet ends itself.
     */
    public void Exit() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
