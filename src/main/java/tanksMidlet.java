import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tanksMidlet
        extends MIDlet {
    
    public boolean start_menu_when_awake = false;
    
    /**
     * Runs before startApp; stores the display and midlet in Globals, loads persisted options from
     * the record store and chooses a key layout. Globals.init must run before any load call that
     * may depend on its defaults.
     */
    public tanksMidlet() {
        Globals.midlet = this;
        Globals.display = Display.getDisplay(this);
        
        Globals.alphaLevels = Globals.display.numAlphaLevels();
        Globals.queue = new Vector();
        
        Globals.init();
        
        if (getAppProperty("MIDlet-Version") != null) {
            Globals.version = getAppProperty("MIDlet-Version");
            // versions starting with '0' are pre-releases
            if (Globals.version.charAt(0) == 48) {
                Globals.version +=  " beta";
            }
            
            // Only done when the MIDlet-Version attribute exists, so without it the about text
            // keeps the "[VER]" placeholder.
            Globals.aboutText = Globals.replace("[VER]", Globals.aboutText, Globals.version);
        }
        Globals.musicEnabled = Globals.loadBoolean("options", 2, true);
        
        Globals.deviceProfile = Globals.loadInt("options", 4, -1);
        Globals.showTips = Globals.loadBoolean("options", 14, true);
        Globals.tutorialSeen = Globals.loadBoolean("options", 19, false);
        
        Globals.numbersData = Globals.loadRecord("numbersdat", 1, null);
        
        Game.difficulty = Globals.loadInt("options", 15, 1);
        Globals.playedTime = Globals.loadInt("stat", 1, 0);

        DeviceInfo.getDeviceModel();
        // -1 is the stored default meaning no profile was ever saved; detection runs only then, so
        // a saved profile always wins over the platform string.
        if (Globals.deviceProfile == -1) {
            Globals.deviceProfile = 1;
            
            String deviceClass = DeviceInfo.getPlatform();
            if (deviceClass != null) {
                // The platform string is matched in lower case; any platform that matches neither
                // branch keeps profile 1 and the default keys.
                if (deviceClass.indexOf("sonyericsson") > -1) {
                    Globals.deviceProfile = 6;
                } else if (deviceClass.indexOf("motorola") > -1) {
                    // Motorola layouts report their own key codes, so every game key, its
                    // alternate and the menu keys are replaced together; leaving one out mixes two
                    // layouts.
                    Globals.keyUp = 2;
                    Globals.keyDown = 5;
                    Globals.keyLeft = 1;
                    Globals.keyRight = 6;
                    Globals.keyFire = 20;
                    Globals.keyLeftSoft = -21;
                    Globals.keyRightSoft = -22;
                    Globals.keySelect = 5;
                    Globals.keyUpAlt = -2;
                    Globals.keyDownAlt = -5;
                    Globals.keyLeftAlt = -1;
                    Globals.keyRightAlt = -6;
                    Globals.keyFireAlt = -20;
                    Globals.keyLeftSoftAlt = -10;
                    Globals.keyRightSoftAlt = -11;
                    
                    
                    Globals.menuKeyDown = -5;
                    Globals.menuKeySelect = -20;
                    Globals.menuKeyBack = -21;
                }
            }
        }
        Globals.vibrationEnabled = Globals.loadBoolean("options", 6, true);
        Globals.volume = Globals.loadInt("options", 7, 50);
        Globals.lastLevel = Globals.loadInt("options", 8, -1);
        
        Globals.soundEnabled = Globals.loadBoolean("options", 3, true);
        
        
        // Must come after every option above has been loaded, since it applies the loaded values.
        Globals.applyOptions();
    }
    
    public void startApp() {
        
        // startApp is called again after each pause; resources are built only on the first call,
        // when every screen object is still null.
        if (Globals.mainScreen == null && Globals.game == null && Globals.menu == null && Globals.overlay == null) {
            
            Globals.loadingStage = 7;
            Globals.mainScreen = new MainScreen();
            Globals.initScreen();
            Globals.initResources();
            
            Display.getDisplay(this);
            Globals.assets = new Assets();
            MainScreen.requestRepaint();
            // "rus" is the built-in language, so a language file is loaded only for other
            // languages.
            if (!Globals.language.equals("rus")) {
                Globals.loadLanguage(Globals.language);
            }
            MainScreen.requestRepaint();
            Globals.menu = new Menu();
            
            
            MainScreen.requestRepaint();
            if (!Globals.language.equals("rus")) {
                Globals.menu.setLanguage(Globals.language);
            }
            MainScreen.requestRepaint();
            Globals.helpText = Globals.replace("[WEB]", Globals.helpText, Globals.webAddress);
            Globals.moreGamesText = Globals.replace("[WAP]", Globals.moreGamesText, Globals.wapAddress);
            Globals.creditsText = Globals.replace("[WEB]", Globals.creditsText, Globals.webAddress);
            MainScreen.requestRepaint();
            
            // The loading stage is lowered only after the menu and the text substitutions are
            // ready, before the main screen enters its state.
            Globals.loadingStage = 3;
            Globals.mainScreen.enterState(false, false, false);
            Globals.game = new Game();
        }
        Globals.paused = false;
    }
    
    public void pauseApp() {
    }
    
    /**
     * Stops both threads before saving, so the saved state is not changed by a running tick; any
     * exception is printed and swallowed, so shutdown always finishes.
     */
    public void destroyApp(boolean condition) {
        try {
            if (Globals.mainScreen != null && Globals.mainScreen.gameThread != null) {
                Globals.mainScreen.gameThread.interrupt();
                Globals.mainScreen.gameThread = null;
            }
        
            Game.stopped = true;
            if (Globals.menu != null && Globals.menu.workerThread != null) {
                Globals.menu.workerThread.interrupt();
                Globals.menu.workerThread = null;
            }
        
            Globals.saveState();
            if (Globals.musicPlayer != null) {
                Globals.musicPlayer.stop();
                Globals.musicPlayer.close();
                Globals.musicPlayer = null;
            }
        
            Globals.musicPlayer = null;
            Globals.mainScreen = null;
            Globals.game = null;
            Globals.menu = null;
            Globals.overlay = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void Exit() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
