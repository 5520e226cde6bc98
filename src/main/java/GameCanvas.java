/*
 * Declares the state behind a final MIDP Canvas that also implements Runnable, so the Thread kept
 * in gameThread can run it while the Canvas receives key and pointer events. Static fields hold
 * state shared by every instance for as long as the class stays loaded: pause and exit flags,
 * difficulty, server progress, bonus timing and drag tracking. Instance fields hold the menu,
 * scroll, cursor and input state of one canvas. Each menu screen is a String array filled from
 * Game text fields, and currentLabels and activeItems point at the array in use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Static, so the pause state is shared by every GameCanvas instance rather than kept per
	 * canvas, and it starts cleared when the class loads.
	 */
	private static boolean paused =  false;

	public static boolean active = true;

	public static long startTime = 0L;

	public static int difficulty = 3;
	public static int counter = 0;
	/**
	 * Starts at -1, which is outside every array index range, so it cannot be mistaken for a real
	 * index until something assigns it.
	 */
	public static int focusedField = -1;
	public static boolean needsRedraw = false;
	private static boolean loadingDone = false;
	private static boolean musicEnabled = false;
	private static boolean difficultyChanged = false;
	private static boolean fullScreen = false;
	private static boolean connected2 = false;
	public static boolean exitRequested = false;
	private static boolean firstItemHidden = false;
	public  static int counter2 = 0;
	public static boolean descText = false;
	private static boolean blankScreen = false;

	private static byte frameIndex = 0;

	/**
	 * Also starts at -1, a value no array index can take, until a key is recorded.
	 */
	private static int lastKey = -1;

	/**
	 * Rows differ in length (the first holds 8 values, the second 18), so code that walks a row
	 * must use that row's own length, not a fixed width.
	 */
	public static int[][] encodedTable = {
	    		{102, 111, 110, 116, 46, 112, 110, 103},
	    		{105, 110, 116, 114, 111, 95, 108, 111, 103, 111, 95, 98, 105, 103, 46, 112, 110, 103},
	    		{105, 110, 116, 114, 111, 95, 108, 111, 103, 111, 95, 115, 109, 97, 108, 108, 46, 112, 110, 103},
	    		{105, 110, 116, 114, 111, 95, 108, 111, 103, 111, 95, 115, 111, 117, 110, 100, 46, 112, 110, 103},
	    		{105, 110, 116, 114, 111, 49, 46, 112, 110, 103},
	    		{105, 110, 116, 114, 111, 50, 46, 112, 110, 103},
	    		{109, 101, 110, 117, 95, 112, 105, 99, 116, 46, 112, 110, 103},
	    		{109, 101, 110, 117, 95, 112, 105, 99, 116, 95, 115, 109, 97, 108, 108, 46, 112, 110, 103},
	    		{48, 48, 48, 46, 109, 97, 112},
	    		{48, 48, 49, 46, 109, 97, 112},
	    		{48, 48, 50, 46, 109, 97, 112},
	    		{48, 48, 51, 46, 109, 97, 112},
	    		{48, 48, 52, 46, 109, 97, 112},
	    		{48, 48, 53, 46, 109, 97, 112},
	    		{48, 48, 54, 46, 109, 97, 112},
	    		{48, 48, 55, 46, 109, 97, 112},
	    		{48, 48, 56, 46, 109, 97, 112},
	    		{48, 48, 57, 46, 109, 97, 112}
	    };

	 /**
	  * final fixes only the array reference, so the elements can still be written. Several values
	  * are above 255, so the elements need int or char storage and would not fit in a byte.
	  */
	 public static final int[] encodedText = {
			84, 104, 105, 115, 32, 103, 97, 109, 101, 32, 105, 115, 32, 99, 111, 114, 
			114, 117, 112, 116, 101, 100, 46, 32, 80, 108, 101, 97, 115, 101, 44, 32, 
			100, 111, 119, 110, 108, 111, 97, 100, 32, 103, 97, 109, 101, 32, 102, 114, 
			111, 109, 32, 111, 102, 102, 105, 99, 105, 97, 108, 32, 119, 101, 98, 45, 
			115, 105, 116, 101, 58, 32, 119, 119, 119, 46, 116, 97, 110, 107, 122, 111, 
			114, 115, 46, 99, 111, 109, 32, 111, 114, 32, 119, 97, 112, 46, 116, 97, 
			110, 107, 122, 111, 114, 115, 46, 99, 111, 109, 
			32, 126, 126,
			1069, 1090, 1072, 32, 1080, 1075, 1088, 1072, 32, 1087, 1086, 1074, 1088, 
			1077, 1078, 1076, 1077, 1085, 1072, 46, 32, 1055, 1086, 1078, 1072, 1083, 
			1091, 1081, 1089, 1090, 1072, 44, 32, 1079, 1072, 1075, 1088, 1091, 1079, 
			1080, 1090, 1077, 32, 1080, 1075, 1088, 1091, 32, 1089, 32, 1086, 1092, 
			1080, 1094, 1080, 1072, 1083, 1100, 1085, 1086, 1075, 1086, 32, 1089, 1072, 
			1081, 1090, 1072, 58, 32, 119, 119, 119, 46, 116, 97, 110, 99, 104, 105, 
			107, 105, 46, 114, 117, 32, 1080, 1083, 1080, 32, 119, 97, 112, 46, 116, 
			97, 110, 99, 104, 105, 107, 105, 46, 114, 117
			};

	 /**
	  * Starts null, so any read before assignment has to handle null.
	  */
	 private static String errorText = null;
	 
	 /**
	  * Also null until assigned.
	  */
	 private static String englishTitle = null;
	 
	 /**
	  * Nearly every letter is written as a Unicode escape, so the array's content does not depend
	  * on the encoding the source is compiled with. new String(char[]) turns it into a String.
	  */
	 private static char[] registrationMessageRu = { 
			'\u041a', ' ', '\u0441', '\u043e', '\u0436', '\u0430', '\u043b', '\u0435', '\u043d',
			'\u0438', '\u044e', ',', ' ', '\u0438', '\u0433', '\u0440', '\u0430', ' ', '\u043f', '\u043e', '\u0432',
			'\u0440', '\u0435', '\u0436', '\u0434', '\u0435', '\u043d', '\u0430', '.', ' ', '\u041f', '\u043e',
			'\u0436', '\u0430', '\u043b', '\u0443', '\u0439', '\u0441', '\u0442', '\u0430', ' ', '\u0432', '\u044b',
			'\u0431', '\u0435', '\u0440', '\u0438', '\u0442', '\u0435', ' ', '\u043d', '\u0438', '\u0436', '\u0435',
			' ', '\u043c', '\u0435', '\u043d', '\u044e', ' ', '\'', '\u041e', '\u0431', '\u043d', '\u043e', '\u0432',
			'\u0438', '\u0442', '\u044c', '\'', ' ', '\u0438', '\u043b', '\u0438', ' ', '\u0441', '\u043a', '\u0430',
			'\u0447', '\u0430', '\u0439', '\u0442', '\u0435', ' ', '\u043e', '\u0440', '\u0438', '\u0433', '\u0438',
			'\u043d', '\u0430', '\u043b', '\u044c', '\u043d', '\u0443', '\u044e', ' ', '\u0432', '\u0435', '\u0440',
			'\u0441', '\u0438', '\u044e', ' ', '\u0438', '\u0433', '\u0440', '\u044b', ' ', '\u0441', ' ', '\u0441',
			'\u0430', '\u0439', '\u0442', '\u0430', ' ',
			'm', '.', 'a', 'r', 'c', 'a', 'd', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
			'.', ' ', '\u0415', '\u0441', '\u043b', '\u0438', ' ', '\u0432', '\u044b', ' ', '\u043e', '\u043f',
			'\u043b', '\u0430', '\u0447', '\u0438', '\u0432', '\u0430', '\u043b', '\u0438', ' ', '\u0440', '\u0435',
			'\u0433', '\u0438', '\u0441', '\u0442', '\u0440', '\u0430', '\u0446', '\u0438', '\u044e', ' ', '-', ' ',
			'\u043d', '\u0430', '\u043f', '\u0438', '\u0448', '\u0438', '\u0442', '\u0435', ',', ' ', '\u043f',
			'\u043e', '\u0436', '\u0430', '\u043b', '\u0443', '\u0439', '\u0441', '\u0442', '\u0430', ',', ' ',
			'\u043f', '\u0438', '\u0441', '\u044c', '\u043c', '\u043e', ' ', '\u043d', '\u0430', ' ',
			'm', 'a', 'i', 'l', '@', 'a', 'r', 'c', 'a', 'd', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
			' ', '\u0434', '\u043b', '\u044f',
			' ', '\u043f', '\u043e', '\u043b', '\u0443', '\u0447', '\u0435', '\u043d', '\u0438', '\u044f', ' ',
			'\u043d', '\u043e', '\u0432', '\u043e', '\u0433', '\u043e', ' ', '\u043a', '\u043b', '\u044e', '\u0447',
			'\u0430', '.'
	};
	 /**
	  * Mixes char literals with int constants. Java narrows constant ints that fit in char inside
	  * an array initializer, so every element still ends up a char.
	  */
	 private static char[] corruptedMessageChars = { 
		'U', 'n', 'f', 'o', 'r', 't', 'u', 'n', 'a', 't', 'e', 'l', 'y', ',', ' ',
		't', 'h', 'e', ' ', 'g', 'a', 'm', 'e', ' ', 'i', 's', ' ', 'd', 'a', 'm', 'a', 'g', 'e', 'd', '.', ' ', 
		'P', 'l', 'e', 'a', 's', 'e', ' ', 's', 'e', 'l', 'e', 'c', 't', ' ',
		't', 'h', 'e', ' ', 'f', 'o', 'l', 'l', 'o', 'w', 'i', 'n', 'g', ' ',
		'm', 'e', 'n', 'u', ' ', 
		39, 'R', 'e', 'f', 'r', 'e', 's', 'h', 39, ' ',
		'o', 'r', ' ', 
		'd', 'o', 'w', 'n', 'l', 'o', 'a', 'd', ' ',
		't', 'h', 'e', ' ', 'o', 'r', 'i', 'g', 'i', 'n', 'a', 'l', ' ',   
		'v', 'e', 'r', 's', 'i', 'o', 'n', ' ',
		'o', 'f', ' ', 't', 'h', 'e', ' ', 'g', 'a', 'm', 'e', ' ', 
		'f', 'r', 'o', 'm', ' ', 't', 'h', 'e', ' ', 's', 'i', 't', 'e', ' ',
		'm', '.', 'b', 'a', 't', 't', 'l', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '.', ' ', 
		'I', 'f', ' ', 
		'y', 'o', 'u', ' ', 'p', 'a', 'i', 'd', ' ',
		't', 'h', 'e', ' ', 'r', 'e', 'g', 'i', 's', 't', 'r', 'a', 't', 'i', 'o', 'n', ' ',
		'f', 'e', 'e', ' ', '-', ' ',
		'p', 'l', 'e', 'a', 's', 'e', ' ', 'w', 'r', 'i', 't', 'e', ' ', 'u', 's', ' ',
		'a', 't', ' ', 
		'm', 'a', 'i', 'l', '@', 'b', 'a', 't', 't', 'l', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', ' ',
		't', 'o', ' ', 'g', 'e', 't', ' ', 'a', ' ',
		'n', 'e', 'w', ' ', 
		'r', 'e', 'g', 'i', 's', 't', 'r', 'a', 't', 'i', 'o', 'n', ' ', 
		'k', 'e', 'y', '.'
		};

	 /**
	  * Holds Russian text as a plain literal, not as escapes, so it compiles correctly only when
	  * the compiler reads the source in a matching encoding.
	  */
	 private static String corruptedMessageRu = 
			"К сожалению, игра повреждена. Пожалуйста выберите ниже меню 'Обновить' или скачайте оригинальную версию игры с сайта m.arcade.example. Если вы оплачивали регистрацию - напишите, пожалуйста, письмо на mail@arcade.example для получения нового ключа.";

	 private static String corruptedMessageEn = 
		"Unfortunately, the game is damaged. Please select the following menu 'Refresh' or download the original version of the game from the site m.battle.example. If you paid the registration fee - please write us at mail@battle.example to get a new registration key.";

	/**
	 * Static, so every canvas instance shares one engine reference. It stays null until assigned.
	 */
	private static GameEngine engine;

	private boolean busy = false;

	/**
	 * Has no initializer, so it is null until assigned, unlike password and login, which start as
	 * empty strings and can be appended without a null check.
	 */
	private String baseUrl;

	private String password = "";

	/**
	 * Each endpoint prefix ends in '?', so query parameters can be joined straight onto it.
	 */
	private static String authUrl = "http://www.arcade.example/online/ver2/auth.php?";
	private static String checkUpdateUrl = "http://www.arcade.example/online/ver2/chkupd.php?";
	private static String menuUrl = "http://www.arcade.example/online/ver2/menu.php?";
	private static String numbersDataUrl = "http://www.arcade.example/online/ver2/getnumbersdat.php?";
	/**
	 * The only endpoint without a trailing '?', so nothing is meant to be appended to it as a
	 * query.
	 */
	private static String emptyUrl = "http://www.arcade.example/online/ver2/empty.php";
	
	public static int selectedLevel = 0;

	private String login = "";
	private String password2 = "";

	private int optionIndex = 0;

	private boolean gameOver = false;

	private boolean levelComplete = false;

	private boolean responseReady = false;

	private String infoTab = "info";

	/**
	 * Kept in an instance field instead of a constant, so it can be reassigned at run time.
	 */
	private int cancelKey = -8;

	/**
	 * Has no initializer, so Java sets it to 0.
	 */
	private int cursorPos;
	private int cursorSection = 1;

	private int itemHeight = 39;

	private boolean editing = false;

	private int bulletCount = 0;
	
	private int columns = 4;
	
	private int enemyCount = 20;

	private boolean bonusActive;

	private int curX, curY;
	private int targetX, targetY;
	private int stepX, stepY;

	private int cursor;
	
	private static String headerText;
	
	private static String statusText = "";
	
	private static String[] menuItems;

	private static Image splashImage;

	/**
	 * None of these statics has an initializer, so each starts at 0 or false, and all instances
	 * share them.
	 */
	private static int area;
	private static int accountId;
	private static int mode;
	private static int serverState;
	private static int serverResult;
	private static boolean connecting;
	private static boolean guestOnly;
	private static boolean authorized;
	private static boolean updatePending;
	private static int baseLevel;
	private static int extra;

	public static boolean connectionActive = false;

	private static boolean pioneersDone;

	private boolean connected = false;

	private boolean keyPressed = false;

	private boolean prevKeyHeld = false;

	private boolean busy2 = false;

	private int frameCount = 0;

	private byte pointerMode = 0;

	/**
	 * The three bonus fields are public and static, so other classes can read and reset the bonus
	 * state without a canvas reference.
	 */
	public static boolean bonusReady = false;
	public static int bonusCount = 0;
	public static long bonusTimeout = 0L;

	private static boolean invalidStartButton = false;

	public static int speedLevel = 1;

	private static String lastUrl = "";

	/**
	 * Index 0 starts disabled and indices 1 to 4 start enabled. The last entry copies
	 * Game.extraButtonEnabled when the canvas is constructed, so a later change to that Game field
	 * does not reach this array.
	 */
	private boolean[] buttonEnabled = {false,
			true,
			true,
			true,
			true,
			Game.extraButtonEnabled};

	private boolean buttonPressed = false; 

	// Menu item arrays
	private String[] mainMenuLabels = {
		Game.textNewGame, Game.textOnlineGame, Game.textSettings, Game.textRecords, Game.textHelp, Game.textMoreGames, Game.textQuit};
	/**
	 * Like the other label arrays, this one is filled when the canvas is constructed, so it holds
	 * whatever Game text strings exist at that moment. Changing a Game text field afterwards does
	 * not change the labels already stored.
	 */
	private String[] levelMenuItems={
			Game.textContinue, Game.textSelectLevel, Game.textRestart, Game.textSound, Game.textVibration, Game.textMainMenu, Game.textBack};

	private String[] gameOverItems={
			Game.textEasy, Game.textNormal, Game.textHard, Game.textCustomMap, Game.textEditor, Game.textBack
	};
	
	/**
	 * Holds 21 entries: 20 help page labels followed by Back as the last item.
	 */
	private String[] helpItems2 = {
			Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage,  Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage,
			Game.textHelpPage, Game.textHelpPage, Game.textHelpPage, Game.textHelpPage,  Game.textHelpPage, Game.textHelpPage, Game.textHelpPage,
			Game.textBack
	};

	/**
	 * Also holds 21 entries, so any index that is valid in helpItems2 is valid here too.
	 */
	private String[] emptyLabels =  {
		"", "","", "", "", "", "", "",  "","", "", "", "",
		"", "", "", "",  "", "", "",
		""
	};

	/**
	 * A two-choice list, yes then no.
	 */
	private  String[] helpLabels2 = {
			Game.textYes, Game.textNo
	};

	private String[] optionLabels = {
			Game.textContinue, Game.textSaveProgress, Game.textSettings, Game.textHelp, Game.textExitToMenu};
	
	public  String[]  alertItems = {
			Game.textRegister, Game.textEnterKey, Game.textBuyKey, Game.textAboutGame, Game.textBack};

	public String[]  exitTexts = {
			Game.textExitConfirm, Game.textBack};
	
	public String[]  fadingIn = {
			Game.textAccept, Game.textDecline};
	
	public String[]  blankTexts = {
			"", ""};
	
	/**
	 * A zero-length array, not null, so code can read its length or loop over it without a null
	 * check, and the loop body simply never runs.
	 */
	private String[] emptyMenu = new String[0];

	private String[] backTexts = {
			Game.textBack};

	private String[] exitItems =  {
			Game.textClose};

	private String[] buttonLabels = {
			Game.textSend, Game.textBack};
	private String[] aboutTexts =  {
			Game.textRetry, Game.textBack};

	private String[] closeLabels =  {
			Game.textBack};

	private String[] levelMenu =  {
			Game.textBack};

	/**
	 * The first 16 entries name one control each. Reset, save and a final No make 19 entries in
	 * all. confirmItems is declared in the same statement and is also private String[], with three
	 * entries.
	 */
	private String[] controlsMenu =   {
		Game.textKeyUp, Game.textKeyDown,
		Game.textKeyLeft,
		Game.textKeyRight,
		Game.textKeyFire,
		Game.textKeyPause, Game.textKeyMap,
		Game.textKeyWeapon, Game.textKeyBonus,
		Game.textKeySound, Game.textKeySpeed,
		Game.textKeyZoom, Game.textKeyStats,
		Game.textKeyChat, Game.textKeyMenu,
		Game.textKeyHelp,
		Game.textControlsReset,
		Game.textControlsSave, Game.textNo},
	
	confirmItems = {Game.textConfirmYes, Game.textConfirmNo, Game.textBack};
	
	private String[] aboutMenu =  {
		Game.textBack};

	public String[] helpLabels = {
			Game.textKeyboardHelp, Game.textKeyboardHide};

	public int cursor2 = 0;

	public int confirmState = 0;

	private int pressedItem = 0;

	/**
	 * Both screen ids start at 0, so the current and the next screen agree when the canvas is
	 * created.
	 */
	public int screenId = 0;
	public int nextScreen = 0;
	/**
	 * Both fields start as references to the mainMenuLabels array itself, not copies. A write to
	 * an element through either field shows up in mainMenuLabels as well.
	 */
	public String[] currentLabels = mainMenuLabels;
	public String[] activeItems = mainMenuLabels;
	private int scrollDir = 0;
	private int prevState = 0;
	/**
	 * scrollY and scrollTarget both start at 0, so no scrolling happens until one of them is
	 * changed.
	 */
	public int scrollY = 0;
	public int scrollTarget = 0;

	private int scrollOrigin = 0;

	private int dragStartY = 0;
	private int bottomY = 0;
	/**
	 * The only offset here that starts negative, at -100, while the other layout fields start at
	 * 0.
	 */
	private int minOffset = -100;
	public int cursorLineY = 0;

	private int listStart = 0;
	public int baseX = 0;
	public int panelHeight = 0;

	/**
	 * Static, so one scroll limit is shared by all instances instead of being stored per canvas.
	 */
	private static int maxScroll = 0;

	private boolean anyKeyPressed = false;

	private int introPhase = 0;
	private boolean idleMode = false;

	private boolean awaitingKey = false;

	private int delay = 0;
	
	private String infoText;

	/**
	 * Public, so other classes can reach the thread that runs this Runnable. It is null until a
	 * Thread is assigned.
	 */
	public  Thread gameThread;

	/**
	 * The drag flag and press coordinates are static, so one pointer gesture is tracked for all
	 * instances together. pressX, pressY and dragDistance start at 0.
	 */
	private static boolean dragged = false;

	private static int pressX;

	private static int pressY;

	private static int dragDistance;

	/**
	 * Starts at 0L, the same starting value as startTime, until a ping time is stored.
	 */
	private static long lastPingTime = 0L;
}
