/*
 * Runs the game's full-screen menu canvas and the login request sent from it. The constructor
 * records the screen size and, on each construction, advances a bonus countdown kept in setting
 * slot 20. enterState reloads every menu label array from Game's current strings, picks the line
 * heights, chooses the options, saved-slot or main menu, sets the layout offsets and starts one
 * worker thread through startLoop. reconnect first runs enterState for the main menu, then builds
 * a query URL from the login fields (percent-encoded by encodeParam) and stores a new HttpFetcher
 * in the shared static activeDialog. Connection status is kept in static fields, so every instance
 * sees the same values.
 */
import java.io.UnsupportedEncodingException;
import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable
{
	public static boolean active = true;
	public static int counter = 0;
	public static boolean needsRedraw = false;
	public static boolean exitRequested = false;
	private static boolean firstItemHidden = false;
	public static int counter2 = 0;
	private static int lastKey = -1;
	private static String errorText = null;
	private static HttpFetcher activeDialog;
	private boolean busy = false;
	private String baseUrl;
	private String login = "";
	private String password = "";
	private static String statusText = "";
	private static String[] menuItems;
	private static int area;
	private static int lastType;
	private static int lastMode;
	private static int accountId;
	private static int mode;
	private static boolean connecting;
	private static boolean aborted;
	private static int baseLevel;
	private static int extra;
	private boolean exitPending = false;
	private boolean connected = false;
	
	public static boolean bonusReady = false;
	public static int bonusCount = 0;
	public static long bonusTimeout = 0;
	private boolean buttonPressed = false;
	private String[] mainMenuLabels = { Game.mainMenuItem1, Game.mainMenuItem2, Game.mainMenuItem3, Game.mainMenuItem4, Game.mainMenuItem5, Game.mainMenuItem6, Game.mainMenuItem7 };
	private String[] levelMenuItems = { Game.levelMenuItem1, Game.levelMenuItem2, Game.levelMenuItem3, Game.levelMenuItem4, Game.levelMenuItem5, Game.levelMenuItem6, Game.backText };
	private String[] gameOverItems = { Game.gameOverItem1, Game.gameOverItem2, Game.gameOverItem3, Game.settingOnText, Game.gameOverItem5, Game.backText };
	private String[] helpItems2 = { Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.emptySlotText, Game.backText };
	private String[] helpLabels2 = { Game.helpLabel1, Game.doneText };
	private String[] optionLabels = { Game.levelMenuItem1, Game.optionLabel2, Game.mainMenuItem3, Game.mainMenuItem5, Game.optionLabel5 };
	public String[] alertItems = { Game.alertItem1, Game.alertItem2, Game.alertItem3, Game.alertItem4, Game.backText };
	public String[] exitTexts = { Game.exitText, Game.backText };
	public String[] helpItems = { Game.helpItem1, Game.helpItem2 };
	private String[] backTexts = { Game.backText };
	private String[] exitItems = { Game.exitItemText };
	private String[] buttonLabels = { Game.buttonLabelText, Game.backText };
	private String[] aboutTexts = { Game.aboutText, Game.backText };
	private String[] closeLabels = { Game.backText };
	private String[] levelMenu = { Game.backText };
	private String[] controlsMenu = { Game.controlsLine1, Game.controlsLine2, Game.controlsLine3, Game.controlsLine4, Game.controlsLine5, Game.controlsLine6, Game.controlsLine7, Game.controlsLine8, Game.controlsLine9, Game.controlsLine10, Game.controlsLine11, Game.controlsLine12, Game.controlsLine13, Game.controlsLine14, Game.controlsLine15, Game.controlsLine16, Game.controlsLine17, Game.controlsLine18, Game.doneText };
	private String[] confirmItems = { Game.confirmItem1, Game.confirmItem2, Game.backText };
	private String[] aboutMenu = { Game.backText };
	public String[] helpLabels = { Game.hintLabel1, Game.hintLabel2 };
	public int cursor2 = 0;
	public int confirmState = 0;
	public int screenId = 0;
	public int nextScreen = 0;
	public String[] currentLabels = mainMenuLabels;
	public String[] activeItems = mainMenuLabels;
	private int prevState = 0;
	public int scrollY;
	public int scrollTarget;
	private int scrollStart;
	private int minOffset;
	public int cursorLineY;
	private int listStart;
	public int baseX;
	public int panelHeight;
	private static int maxScroll = 0;
	private int introPhase;
	private boolean idleMode;
	public Thread gameThread;
	/**
	 * Sets introPhase to 1 with idleMode on when loading, otherwise to 2 with idleMode off. Only
	 * the first call per instance starts a thread running this canvas; later calls just change the
	 * two flags.
	 */
	private void startLoop(boolean loading)
	{
		if (loading)
		{
			introPhase = 1;
			idleMode = true;
		}
		else
		{
			introPhase = 2;
			idleMode = false;
		}
		
		// Stops a second thread from being started once gameThread is set.
		if (gameThread != null)
		{
			return;
		}
		
		gameThread = new Thread(this);
		gameThread.start();
	}
	public GameCanvas()
	{
		super();
		
		introPhase = 0;
		idleMode = false;
		scrollY = 0;
		scrollTarget = 0;
		scrollStart = 0;
		minOffset = -100;
		cursorLineY = 0;
		listStart = 0;
		baseX = 0;
		panelHeight = 0;
		
		// Full-screen mode is switched on before getHeight and getWidth are read below, so the
		// stored size is read only after the switch.
		setFullScreenMode(true);
		
		if (Game.resources == null)
		{
			Game.loadResources();
		}
		
		if (Game.display != null)
		{
			Game.display.setCurrent(this);
		}
		
		Game.screenHeight = getHeight();
		Game.screenWidth = getWidth();
		
		// needsRedraw holds whether the device reports pointer support.
		needsRedraw = hasPointerEvents();
		
		// The constructor reads setting slot 20 with 36 passed as the third argument; a stored
		// value equal to 36 skips the bonus logic entirely.
		int saveState = Game.readSetting("options", 20, 36);
		
		// A stored value with bit 0x80 set counts down until the bonus is granted
		if (saveState != 36 && (saveState & 128) == 128)
		{
			// The countdown is the stored value minus 164. Stored 166 gives 2, so 165 is written
			// and the constructor returns; next time 165 gives 1 and 164 is written. At 164 the
			// count is 0 and the bonus is granted. The value is written back unchanged, so the
			// bonus is granted again on every later construction. A flagged value below 164 gives
			// a negative count and grants it at once.
			int remaining = saveState - 128 - 36;
			
			if (remaining > 0)
			{
				Game.writeSetting("options", 20, saveState - 1);
				return;
			}
			
			bonusReady = true;
			bonusCount = Game.randomBetween(100, 300);
			// The timeout is the random value times 25, so it falls between 2250 and 7500 when
			// randomBetween stays within its bounds.
			bonusTimeout = Game.randomBetween(90, 300) * 25;
			
			Game.writeSetting("options", 20, saveState);
		}
	}
	/**
	 * optionsMode takes priority over resumeGame. With both false, the main menu is shown. online
	 * is only stored in connected.
	 */
	public final void enterState(boolean optionsMode, boolean resumeGame, boolean online)
	{
		exitPending = resumeGame;
		connected = online;
		
		Game.gameState = 3;
		
		// Cancels the running music task and drops its target. The current track keeps playing
		// only if it is final.mid.
		if (Game.musicTask != null)
		{
			Game.musicTask.cancelled = true;
			Game.musicTask.target = null;
			
			if (!Game.currentTrack.equals("final.mid"))
			{
				Game.stopMusic();
			}
		}
		
		// A pending change from GameScreen is written to setting slot 15 and then cleared, so it
		// is saved only once.
		if (GameScreen.settingChanged)
		{
			Game.writeSetting("options", 15, GameScreen.settingValue);
			GameScreen.settingChanged = false;
		}
		
		// The array initializers copied Game's string references when the instance was built.
		// Reassigning every slot here lets later changes to those strings show up in the menus.
		mainMenuLabels[0] = Game.mainMenuItem1;
		mainMenuLabels[1] = Game.mainMenuItem2;
		mainMenuLabels[2] = Game.mainMenuItem3;
		mainMenuLabels[3] = Game.mainMenuItem4;
		mainMenuLabels[4] = Game.mainMenuItem5;
		mainMenuLabels[5] = Game.mainMenuItem6;
		mainMenuLabels[6] = Game.mainMenuItem7;
		levelMenuItems[0] = Game.levelMenuItem1;
		levelMenuItems[1] = Game.levelMenuItem2;
		levelMenuItems[2] = Game.levelMenuItem3;
		levelMenuItems[3] = Game.levelMenuItem4;
		levelMenuItems[4] = Game.levelMenuItem5;
		levelMenuItems[5] = Game.levelMenuItem6;
		levelMenuItems[6] = Game.backText;
		gameOverItems[0] = Game.gameOverItem1;
		gameOverItems[1] = Game.gameOverItem2;
		gameOverItems[2] = Game.gameOverItem3;
		gameOverItems[3] = Game.settingOnText;
		gameOverItems[4] = Game.gameOverItem5;
		gameOverItems[5] = Game.backText;
		helpItems2[0] = Game.emptySlotText;
		helpItems2[1] = Game.emptySlotText;
		helpItems2[2] = Game.emptySlotText;
		helpItems2[3] = Game.emptySlotText;
		helpItems2[4] = Game.emptySlotText;
		helpItems2[5] = Game.emptySlotText;
		helpItems2[6] = Game.emptySlotText;
		helpItems2[7] = Game.emptySlotText;
		helpItems2[8] = Game.emptySlotText;
		helpItems2[9] = Game.emptySlotText;
		helpItems2[10] = Game.emptySlotText;
		helpItems2[11] = Game.emptySlotText;
		helpItems2[12] = Game.emptySlotText;
		helpItems2[13] = Game.emptySlotText;
		helpItems2[14] = Game.emptySlotText;
		helpItems2[15] = Game.emptySlotText;
		helpItems2[16] = Game.emptySlotText;
		helpItems2[17] = Game.emptySlotText;
		helpItems2[18] = Game.emptySlotText;
		helpItems2[19] = Game.emptySlotText;
		helpItems2[20] = Game.backText;
		helpLabels2[0] = Game.helpLabel1;
		helpLabels2[1] = Game.doneText;
		optionLabels[0] = Game.levelMenuItem1;
		optionLabels[1] = Game.optionLabel2;
		optionLabels[2] = Game.mainMenuItem3;
		optionLabels[3] = Game.mainMenuItem5;
		optionLabels[4] = Game.optionLabel5;
		alertItems[0] = Game.alertItem1;
		alertItems[1] = Game.alertItem2;
		alertItems[2] = Game.alertItem3;
		alertItems[3] = Game.alertItem4;
		alertItems[4] = Game.backText;
		exitTexts[0] = Game.exitText;
		exitTexts[1] = Game.backText;
		helpItems[0] = Game.helpItem1;
		helpItems[1] = Game.helpItem2;
		backTexts[0] = Game.backText;
		exitItems[0] = Game.exitItemText;
		buttonLabels[0] = Game.buttonLabelText;
		buttonLabels[1] = Game.backText;
		aboutTexts[0] = Game.aboutText;
		aboutTexts[1] = Game.backText;
		closeLabels[0] = Game.backText;
		levelMenu[0] = Game.backText;
		controlsMenu[0] = Game.controlsLine1;
		controlsMenu[1] = Game.controlsLine2;
		controlsMenu[2] = Game.controlsLine3;
		controlsMenu[3] = Game.controlsLine4;
		controlsMenu[4] = Game.controlsLine5;
		controlsMenu[5] = Game.controlsLine6;
		controlsMenu[6] = Game.controlsLine7;
		controlsMenu[7] = Game.controlsLine8;
		controlsMenu[8] = Game.controlsLine9;
		controlsMenu[9] = Game.controlsLine10;
		controlsMenu[10] = Game.controlsLine11;
		controlsMenu[11] = Game.controlsLine12;
		controlsMenu[12] = Game.controlsLine13;
		controlsMenu[13] = Game.controlsLine14;
		controlsMenu[14] = Game.controlsLine15;
		controlsMenu[15] = Game.controlsLine16;
		controlsMenu[16] = Game.controlsLine17;
		controlsMenu[17] = Game.controlsLine18;
		controlsMenu[18] = Game.doneText;
		aboutMenu[0] = Game.backText;
		confirmItems[0] = Game.confirmItem1;
		confirmItems[1] = Game.confirmItem2;
		confirmItems[2] = Game.backText;
		helpLabels[0] = Game.hintLabel1;
		helpLabels[1] = Game.hintLabel2;
		
		// Slot 3 of the game-over list shows the on or off text to match Game.settingEnabled.
		if (Game.settingEnabled)
		{
			gameOverItems[3] = Game.settingOnText;
		}
		else
		{
			gameOverItems[3] = Game.settingOffText;
		}
		
		// Line heights are chosen only while Game.lineHeight is still 0. Above 210 px they are 16
		// and 14; from 160 to 210 px they are 14 and 12; below that both are 12. A 208-px screen,
		// for example, gets 14 and 12.
		if (Game.lineHeight == 0)
		{
			if (getHeight() > 210)
			{
				Game.lineHeight = 16;
				Game.smallLineHeight = 14;
			}
			else if (getHeight() >= 160)
			{
				Game.lineHeight = 14;
				Game.smallLineHeight = 12;
			}
			else
			{
				Game.lineHeight = 12;
				Game.smallLineHeight = 12;
			}
		}
		
		if (optionsMode)
		{
			currentLabels = optionLabels;
			screenId = 8;
			cursor2 = 0;
		}
		else if (resumeGame)
		{
			loadSaveSlots(false);
			
			// The old screenId is saved in prevState before switching to screen 4.
			prevState = screenId;
			screenId = 4;
			// The saved-slot list starts at the right edge of the screen (listStart equals the
			// width). baseX centres a 126-pixel column, so a 240-pixel screen gives 57.
			listStart = getWidth();
			baseX = getWidth() / 2 - 63;
			scrollY = 30;
			scrollTarget = scrollY;
			// The cursor line starts 5 px below scrollY, at 35.
			minOffset = scrollY + 5;
			cursorLineY = minOffset;
			cursor2 = 0;
			currentLabels = helpItems2;
			buttonPressed = true;
		}
		else
		{
			// Intro music is started only when no exit has been requested.
			if (!exitRequested)
			{
				new BackgroundTask(2, 0L, "intro.mid");
			}
			
			currentLabels = mainMenuLabels;
			screenId = 0;
			cursor2 = 0;
		}
		
		// The title image adds to panelHeight only on screens taller than 210 px.
		if (getHeight() > 210)
		{
			panelHeight = Game.titleImage.getHeight() + Game.barImage.getHeight();
		}
		else
		{
			panelHeight = Game.barImage.getHeight();
		}
		
		maxScroll = 15;
		scrollStart = 0;
		
		// On the non-resume paths, listStart is set to the centred column too. On the resume path
		// it stays at the right edge.
		if (!resumeGame)
		{
			baseX = getWidth() / 2 - 63;
			listStart = getWidth() / 2 - 63;
		}
		
		System.gc();
		
		// firstItemHidden becomes true whenever loadSaveSlots(true) returns 0 or more.
		firstItemHidden = loadSaveSlots(true) > -1;
		
		// The [LVL] and [CODE] tokens are replaced before formatText runs, so the text is wrapped
		// with its final contents.
		if (Game.hasUnlockText)
		{
			Game.unlockText = Game.replaceToken("[LVL]", Game.unlockText, Game.levelName);
			Game.unlockText = Game.replaceToken("[CODE]", Game.unlockText, Game.unlockCode);
			Game.unlockText = Game.formatText(Game.unlockText, 16);
		}
		
		startLoop(true);
		
		repaint();
	}
	/**
	 * busy stays true for the whole rebuild. enterState resets the screen to the main menu, and
	 * the assignments after it override its list, scroll and offset values.
	 */
	public final void reconnect()
	{
		busy = true;
		
		enterState(false, false, false);
		
		activeItems = menuItems;
		
		nextScreen = 19;
		confirmState = baseLevel;
		
		// maxScroll was set to 15 by enterState just above, so both scroll values become 15.
		scrollY = maxScroll;
		scrollTarget = maxScroll;
		
		baseX = -176;
		
		// A pending login sends its request first and clears the flag, so it runs once. The URL
		// request below is built either way.
		if (Game.pendingLogin)
		{
			connecting = true;
			extra = baseLevel;
			statusText = "" + Game.connectingText + "...";
			
			sendRequest();
			Game.pendingLogin = false;
		}
		
		// baseUrl is joined directly to "lg=", so it must already end in the query separator. Only
		// login and password are encoded; mode and accountId are added as decimal integers.
		String url = "" + baseUrl + "lg=" + encodeParam(login) + "&pw=" + encodeParam(password) + "&m=" + mode + "&a=" + accountId;
		
		// area and lastType both store the account id sent, and lastMode stores the mode, so the
		// values of the last request are kept.
		area = (lastType = accountId);
		lastMode = mode;
		connecting = true;
		aborted = false;
		// activeDialog is static, so this fetcher replaces any earlier one for every instance.
		activeDialog = new HttpFetcher(url, 10000L, false, null);
		statusText = "";
		busy = false;
	}
	/**
	 * Encodes the UTF-8 bytes of value, falling back to the platform default charset. Letters,
	 * digits and the four characters - _ . ~ are kept as they are; every other byte becomes % plus
	 * two uppercase hex digits. "a b" gives "a%20b", and "é" (bytes C3 A9) gives "%C3%A9".
	 */
	private static String encodeParam(String value)
	{
		StringBuffer out = new StringBuffer();
		byte[] bytes;
		
		try
		{
			bytes = value.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			bytes = value.getBytes();
		}
		
		for (int i = 0; i < bytes.length; i++)
		{
			// Java bytes are signed; without the 0xFF mask, 0xC3 would be -61, and b >> 4 would be
			// negative and fail in charAt.
			int b = bytes[i] & 0xFF;
			
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '~')
			{
				out.append((char) b);
			}
			else
			{
				out.append('%');
				// High nibble first, then low nibble: 0xC3 gives 'C' and then '3'.
				out.append("0123456789ABCDEF".charAt(b >> 4));
				out.append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		
		return out.toString();
	}
}
