/*
 * Shows a full-screen, three-page readout of device facts: maker, model, heap, identifiers and
 * software version; MIDP/CLDC, screen and display capabilities; locale and record-store totals.
 * The constructor gathers the Bluetooth address and the summed record-store figures once, makes
 * the canvas current and asks for a paint. paint draws whichever page the page field selects.
 * keyPressed moves that field around the three pages, or hands the display back to the screen
 * saved at construction.
 */
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class DeviceInfoCanvas
        extends Canvas {
    
    private Displayable returnScreen;
    // Bluetooth
    private String bluetoothAddress = null;
    // RMS
    private String[] storeNames = null;
    private long rmsUsed = 0;
    private long rmsAvailable = 0;
    private int rmsRecords = 0;
    // current page
    private int page = 0;
    
    public DeviceInfoCanvas(Displayable returnScreen) {
    
    	// Full-screen mode is set before the canvas is made current, so getWidth and getHeight in
    	// paint report the whole display.
    	this.setFullScreenMode(true);
    	
        // remember return screen
        this.returnScreen = returnScreen;
        // show this canvas
        Game.display.setCurrent(this);

        // --- collect info ---
        // bluetooth
        boolean bluetoothPresent;
        // Loading the class by name first means LocalDevice is only touched where the Bluetooth
        // API exists. Catching Throwable also covers the NoClassDefFoundError a device without it
        // would raise.
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            bluetoothPresent = true;
        } catch (Throwable e) {
            bluetoothPresent = false;
        }

        
  
        if (bluetoothPresent){
            try {
                // If the lookup fails, bluetoothAddress stays null, and page 0 then prints the
                // text "null".
                bluetoothAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
            } catch (final Exception ex) {
                bluetoothAddress = null;
            }
        }
     
        // RMS
        storeNames = RecordStore.listRecordStores();
        // listRecordStores returns null when this suite owns no record stores, so the loop is
        // skipped and page 2 reports 0 storages.
        if (storeNames != null) {
            for (int i = 0; i < storeNames.length; ++i) {
                try {
                    // Passing false keeps the survey from creating stores. Each store's size, free
                    // space and record count is added to the running totals, and a store that
                    // fails to open is left out of them.
                    final RecordStore rs = RecordStore.openRecordStore(storeNames[i], false);
                    rmsUsed += rs.getSize();
                    rmsAvailable += rs.getSizeAvailable();
                    rmsRecords += rs.getNumRecords();
                    rs.closeRecordStore();
                } catch (final RecordStoreNotOpenException ex) {
                    ex.printStackTrace();
                } catch (final RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The figures are collected only here, so the pages show values from when the canvas was
        // opened.
        this.repaint();
    }
    
    /**
     * Clears to black, then draws each page's lines at y = 1 + n × font height. For example, with
     * a 12-pixel font the fourth line (n = 3) sits at y = 37. Any exception thrown while drawing
     * is swallowed, so the screen stays up with whatever was drawn.
     */
    public final void paint(final Graphics g) {
        try {
            g.setColor(0x000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            
            String firstLine = null;
            int lineHeight;
            // Each line below sits one font height lower.
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            g.setColor(0xffffff);
            switch (page) {
                case 0:
                    firstLine = "Manuf.: " + DeviceInfo.getPlatform();
                    lineHeight = font.getHeight();
                    g.drawString(firstLine, 5, 0 + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Model: " + DeviceInfo.getDeviceModel(), 5, 1 + lineHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Heap: " + Game.totalMemory() + "k", 5, 1 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
                    g.drawString("IMEI: " + DeviceInfo.getImei(), 5, 1 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
                    g.drawString("BlueTooth: " + bluetoothAddress, 5, 1 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
                    // System.getProperty returns null for keys the device does not define, so such
                    // lines read "null".
                    g.drawString("SoftVer.: " + System.getProperty("software.version"), 5, 1 + lineHeight * 5, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    firstLine = "MIDP:" + System.getProperty("microedition.profiles");
                    lineHeight = font.getHeight();
                    g.drawString(firstLine, 5, 0 + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawString("CLDC:" + System.getProperty("microedition.configuration"), 5, 1 + lineHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Screen: " + this.getWidth() + "x" + this.getHeight(), 5, 1 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Colors: " + Game.display.numColors(), 5, 1 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
                    g.drawString("Aplha: " + Game.display.numAlphaLevels(), 5, 1 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
                    // Display.vibrate(0) switches the vibrator off and returns false when no
                    // vibrator control is available, so this line shows the capability without
                    // buzzing.
                    g.drawString("VibraCtrl: " + Game.display.vibrate(0), 5, 1 + lineHeight * 5, Graphics.TOP | Graphics.LEFT);
                    g.drawString("DoubleBuffered: " + this.isDoubleBuffered(), 5, 1 + lineHeight * 6, Graphics.TOP | Graphics.LEFT);
					g.drawString(
							"SoundMixing: " + System.getProperty("supports.mixing"),
							5, 1 + lineHeight * 7, Graphics.TOP | Graphics.LEFT);

                    break;
                case 2:
                    firstLine = "Locale: " + System.getProperty("microedition.locale");
                    lineHeight = font.getHeight();
                    g.drawString(firstLine, 5, 0 + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawString("RMS Used: " + String.valueOf(rmsUsed), 5, 1 + lineHeight, Graphics.TOP | Graphics.LEFT);
                    g.drawString("RMS Available: " + String.valueOf(rmsAvailable), 5, 1 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
                    g.drawString("RMS #Records: " + String.valueOf(rmsRecords), 5, 1 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
                    g.drawString("RMS #Storages: " + String.valueOf(storeNames == null ? 0 : storeNames.length), 5, 1 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        } catch (final Exception ex) {
        }
    }
    
    /**
     * Up or bindA2 moves back a page and down or bindA3 forward, with wrap-around: pressing up on
     * page 0 gives -1, which becomes 2. The exit keys return to the saved screen; any other key
     * repaints.
     */
    protected final void keyPressed(final int keyCode) {
        if ((keyCode == Game.keyUp) || (keyCode == Game.bindA2)) {
            --page;
        }
        if ((keyCode == Game.keyDown) || (keyCode == Game.bindA3)) {
            ++page;
        }
        if (page < 0) {
            page = 2;
        }
        if (page > 2) {
            page = 0;
        }
        if ((keyCode == Game.bindA5) || (keyCode == Game.keyOk) || (keyCode == Game.bindA4) ) {
            Game.display.setCurrent(returnScreen);
        } 
        else {
            this.repaint();
        }
    }

    
}
