/*
 * Declares the state behind a final MIDP Canvas that also implements Runnable, so the Thread kept
 * in gameThread can run it while the Canvas receives key and pointer events. Static fields hold
 * state shared by every instance for as long as the class stays loaded: pause and exit flags,
 * difficulty, server progress, bonus timing and drag tracking. Instance fields hold the menu,
 * scroll, cursor and input state of one canvas. Each menu screen is a String array filled from
 * Game text fields, and currentLabels and activeItems point at the array in use.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Static, so the pause state is shared by every GameCanvas instance rather than kept per
	 * canvas, and it starts cleared when the class loads.
	 */
	private static boolean paused =  false;

	/**
     * Stays true until the first press in play state 2; pointerPressed then clears it, and sets it
     * true again when it sends a reset key.
	 */
	public static boolean active = true;

	/**
     * Set to GameScreen.tickCount plus 25 on the first press, and set back to 0 when a reset key
     * is sent.
	 */
	public static long startTime = 0L;

	public static int difficulty = 3;
	public static int counter = 0;
	/**
	 * Starts at -1, which is outside every array index range, so it cannot be mistaken for a real
	 * index until something assigns it.
     * Index of the top-strip zone hit last: 2 for left, 1 for middle, 0 for right, and -1 after
     * the first press resets it.
	 */
	public static int focusedField = -1;
	public static boolean pointerSupported = false;
	/**
     * Change flags read by case 3 of advanceState; each one that is set writes one "options"
     * record and is then cleared: volumeChanged writes slot 7 (volume), vibrationChanged slot 3,
     * difficultyChanged slot 4, autoDetailChanged slot 14 and hintsChanged slot 6.
	 */
	private static boolean volumeChanged = false;
	private static boolean vibrationChanged = false;
	private static boolean difficultyChanged = false;
	private static boolean autoDetailChanged = false;
	private static boolean hintsChanged = false;
	public static boolean exitRequested = false;
	/**
     * Read only by screen 1. While it is false, entry 0 of the label array is blanked on every
     * paint, so that entry shows only when this is true.
	 */
	private static boolean firstItemHidden = false;
	public  static int counter2 = 0;
	public static boolean descText = false;
	private static boolean blankScreen = false;

	private static byte frameIndex = 0;

	/**
	 * Also starts at -1, a value no array index can take, until a key is recorded.
    * Holds the 1-based slot number of the entry last opened with left or right in handleKeyPress.
	 */
	private static int openedSlot = -1;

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
     * Built lazily on the first paint of screen 29 from a char array plus a trailing "~". Being
     * static, it is built at most once per run unless reset.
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
	private static GameScreen engine;

	/**
    * While non-null, the settings screen hides its two corner icons.
	 */
	private static HttpFetcher request;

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
	private static String authUrl = "https://www.arcade.example/online/ver2/auth.php?";
	private static String checkUpdateUrl = "http://www.arcade.example/online/ver2/chkupd.php?";
	private static String menuUrl = "https://www.arcade.example/online/ver2/menu.php?";
	private static String numbersDataUrl = "http://www.arcade.example/online/ver2/getnumbersdat.php?";
	/**
	 * The only endpoint without a trailing '?', so nothing is meant to be appended to it as a
	 * query.
	 */
	private static String emptyUrl = "http://www.arcade.example/online/ver2/empty.php";
	
	public static int selectedLevel = 0;

	private String login = "";
	private String accountPassword = "";

	private int optionIndex = 0;

	private boolean loginValid = false;

	private boolean passwordValid = false;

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

	private int lastKeyIndex = 39;

	private boolean editing = false;

	private int formRow = 0;
	
	private int formRowCount = 4;
	
	private int maxTextLength = 20;

	private boolean loginExisting;

	private int posX, posY;
	private int targetX, targetY;
	private int stepX, stepY;

	private int markerFrame;
	
	/**
     * Screen 19 draws this as a single header line when lastType is 0 and as a wrapped text block
     * when lastType is 3.
	 */
	private static String headerText;
	
	/**
     * Drawn near the bottom of screen 19 only when it is non-null and non-empty. It is painted
     * once for each of the last five rows, always at the same spot.
	 */
	private static String statusText = "";
	
	/**
     * Rows that case 19 searches for "-1" markers; set to null when that screen falls back to a
     * menu.
	 */
	private static String[] menuItems;

	/**
     * When non-null, screen 19 draws only this image, centred. The selection highlight is also
     * suppressed on every screen while it is set.
     * While non-null, case 19 only closes the overlay and stays on the same screen.
	 */
	private static Image overlayImage;

	/**
	 * None of these statics has an initializer, so each starts at 0 or false, and all instances
	 * share them.
	 */
	private static int area;
	/**
     * Chooses the body layout of screen 19: 0 gives a header plus list, 3 gives a text block plus
     * options. Any other value leaves only the corner icons.
	 */
	private static int lastType;
	private static int lastMode;
	private static int accountId;
	private static int mode;
	/**
     * Screen 19 shows the animated loading sprite when this is set, unless aborted is also set,
     * which takes precedence. Screen 25 checks only this flag.
	 */
	private static boolean connecting;
	private static boolean aborted;
	private static boolean guestOnly;
	/**
     * When set, screen 19 paints icon frame 31 in the bottom-left corner, whatever else is shown.
	 */
	private static boolean imageLoaded;
	private static int serverRow;
	private static int extra;

	public static boolean connectionActive = false;

	private static boolean pioneersDone;

	private boolean exitPending = false;

	private boolean atExit = false;

	private boolean firing = false;

	private boolean downHeld = false;

	private static boolean busy2 = false;

	private int frameCount = 0;

	private byte pointerMode = 0;

	/**
	 * The three bonus fields are public and static, so other classes can read and reset the bonus
	 * state without a canvas reference.
	 */
	public static boolean bonusReady = false;
	public static int bonusCount = 0;
	public static long bonusTimeout = 0L;

	private static boolean coinsAwarded = false;

	public static int coinAmount = 1;

	/**
    * Passed to Game.drawTextBlock as the main menu's title text.
	 */
	private static String lastUrl = "";

	/**
	 * Index 0 starts disabled and indices 1 to 4 start enabled. The last entry copies
	 * Game.hintsOn when the canvas is constructed, so a later change to that Game field
	 * does not reach this array.
     * Screen 3 reads index 1 (volume shown or off text) and index 2 (on or off text). The last of
     * the six entries starts from Game.hintsOn.
     * Index 2 is saved as option slot 3 and index 5 as slot 6; index 5 starts from
     * Game.hintsOn.
	 */
	private boolean[] buttonEnabled = {false,
			true,
			true,
			true,
			true,
			Game.hintsOn};

	private boolean buttonPressed = false; 

	// Menu item arrays
	private String[] mainMenuLabels = {
		Game.textNewGame, Game.textOnlineGame, Game.textSettings, Game.textAbout, Game.textHelp, Game.textOnline, Game.textQuit};
	/**
	 * Like the other label arrays, this one is filled when the canvas is constructed, so it holds
	 * whatever Game text strings exist at that moment. Changing a Game text field afterwards does
	 * not change the labels already stored.
	 */
	private String[] levelMenuItems={
			Game.textContinue, Game.textSelectLevel, Game.textOnlineAccount, Game.textLoadGame, Game.textExtras, Game.textCustomMap, Game.textBack};

	private String[] gameOverItems={
			Game.textVolume, Game.textVibration, Game.textDetail, Game.textHintsOn, Game.textControls, Game.textBack
	};
	
	/**
	 * Holds 21 entries: 20 help page labels followed by Back as the last item.
    * Twenty slot titles at indices 0 to 19, for records 1 to 20, plus a last entry at index 20
    * that handleKeyPress hands to advanceState instead of treating as a slot.
     * Twenty empty-slot rows followed by Back; case 28 shows this list after loadSaveSlots(false)
     * has run.
	 */
	private String[] helpItems2 = {
			Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot,  Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot,
			Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot,  Game.textEmptySlot, Game.textEmptySlot, Game.textEmptySlot,
			Game.textBack
	};

	/**
	 * Also holds 21 entries, so any index that is valid in helpItems2 is valid here too.
     * Holds 21 entries, indexed by cursor2 on screen 4 to fill the header bar. The bounds check
     * there means cursor2 values 0 to 20 produce header text and others skip the bar.
    * Stats line for each entry, kept parallel to helpItems2 and filled by loadSaveSlots.
	 */
	private String[] slotStats =  {
		"", "","", "", "", "", "", "",  "","", "", "", "",
		"", "", "", "",  "", "", "",
		""
	};

	/**
	 * A two-choice list, yes then no.
	 */
	private  String[] yesNoLabels = {
			Game.textYes, Game.textNo
	};

	private String[] optionLabels = {
			Game.textContinue, Game.textSaveProgress, Game.textSettings, Game.textHelp, Game.textExitToMenu};
	
	public  String[]  alertItems = {
			Game.textRegister, Game.textEnterKey, Game.textBuyKey, Game.textAboutGame, Game.textBack};

	public String[]  exitTexts = {
			Game.textExitConfirm, Game.textBack};
	
	public String[]  helpItems = {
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
     * Case 5 opens this list on its second-to-last row, textHelpMore (row 17 of 19).
	 */
	private String[] controlsMenu =   {
		Game.textKeyLeft, Game.textKeyRight,
		Game.textKeyUp,
		Game.textKeyDown,
		Game.textKeyFire,
		Game.textKeyBack, Game.textKeySelect,
		Game.textKeyWeapon, Game.textKeyBonus,
		Game.textKeySound, Game.textKeySpeed,
		Game.textKeyZoom, Game.textKeyStats,
		Game.textKeyChat, Game.textKeyMenu,
		Game.textKeyHelp,
		Game.textControlsReset,
		Game.textControlsSave, Game.textNo},
	
	confirmItems = {Game.textLogIn, Game.textNewAccount, Game.textBack};
	
	private String[] aboutMenu =  {
		Game.textBack};

	/**
    * The two-item list that handleKeyPress switches activeItems to when left or right is pressed
    * on a filled slot.
	 */
	public String[] helpLabels = {
			Game.textDelete, Game.textKeep};

	/**
     * Index of the selected row, or -1 for none. Several text screens switch -1 to 0 once bottomY
     * fits within getHeight() - 5. The value is compared against raw array indices, so blanked
     * entries still count.
    * Selected row in the slot list and the main menu; -1 means no row is selected yet.
	 */
	public int cursor2 = 0;

	/**
     * Row of activeItems that is highlighted; cases 16 and 25 set it to -1, and case 19 restores
     * it from serverRow.
	 */
	public int confirmState = 0;

	private int pressedItem = 0;

	/**
	 * Both screen ids start at 0, so the current and the next screen agree when the canvas is
	 * created.
	 */
	public int screenId = 0;
	/**
     * screenId is the screen being left; advanceState writes the screen to go to into nextScreen.
	 */
	public int nextScreen = 0;
	/**
	 * Both fields start as references to the mainMenuLabels array itself, not copies. A write to
	 * an element through either field shows up in mainMenuLabels as well.
     * Entries set to "" are hidden. Because the array itself is written, a blanked entry stays
     * blank until this field points at a new array.
	 */
	public String[] currentLabels = mainMenuLabels;
	public String[] activeItems = mainMenuLabels;
	/**
     * On screen 15 it selects which key column of the selected row is highlighted: 0 for the
     * primary column, 1 for the secondary column.
	 */
	private int keyColumn = 0;
	/**
     * Cases 3, 4 and 7 copy this into nextScreen, so it picks the screen those cases go back to: 0
     * means the main menu, and any other value means another list.
	 */
	private int prevState = 0;
	/**
	 * scrollY and scrollTarget both start at 0, so no scrolling happens until one of them is
	 * changed.
     * Offset added to content y on scrolling screens. In this method it is written only on screens
     * 24 (set to getHeight()) and 29 (pinned each frame).
    * Vertical scroll offset passed with panelHeight to Game.drawScrollBar and Game.drawTextBlock.
	 */
	public int scrollY = 0;
	/**
     * This method only nudges it by fixed steps when the cursor row is too close to the top or
     * bottom. Each screen has its own clamp.
	 */
	public int scrollTarget = 0;

	/**
     * Total height of the content from the last paint. It is 0 on screens whose content does not
     * scroll.
	 */
	private int contentHeight = 0;

	private int dragStartY = 0;
	/**
     * Y just below the first line after the text, used to decide when a hidden cursor can become
     * 0.
	 */
	private int bottomY = 0;
	/**
	 * The only offset here that starts negative, at -100, while the other layout fields start at
	 * 0.
     * -100 is a sentinel. Screen 0 replaces it once with the first selected row y minus 1, and the
     * highlight is then drawn at this value minus 3.
	 */
	private int minOffset = -100;
	/**
     * Y of the selected row. Set to screenHeight + 5 when nothing is selected, which puts it just
     * below the visible area.
    * Screen y of the selected main-menu row, recorded while that row is drawn.
	 */
	public int cursorLineY = 0;

	/**
     * Horizontal offset of centred menus, which are drawn at listStart + 63. Screen 24 sets it to
     * getWidth()/2 - 63, so the centre lands at getWidth()/2.
	 */
	private int listStart = 0;
	/**
     * Horizontal slide offset: a successful advanceState sets it to getWidth() + 50, and some
     * cases set -176.
	 */
	public int baseX = 0;
	/**
     * Upper bound passed to text blocks and scrollbars. Screen 24 recomputes it every frame from
     * the ending frame's result plus 10.
	 */
	public int panelHeight = 0;

	/**
	 * Static, so one scroll limit is shared by all instances instead of being stored per canvas.
	 */
	private static int maxScroll = 0;

	private boolean anyKeyPressed = false;

	private int introPhase = 0;
	/**
     * Screens 6 and 24 draw their scrollbar only while this is true.
	 */
	private boolean idleMode = false;

	private boolean awaitingKey = false;

	private int delay = 0;
	
	/**
     * Body text of screen 25.
	 */
	private String infoText;

	/**
	 * Public, so other classes can reach the thread that runs this Runnable. It is null until a
	 * Thread is assigned.
	 */
	public  Thread gameThread;

	/**
	 * The drag flag and press coordinates are static, so one pointer gesture is tracked for all
	 * instances together. pressX, pressY and dragDistance start at 0.
     * Drag tracking shared by the three pointer handlers and reset on every release.
	 */
	private static boolean dragged = false;

	private static int pressX;

	private static int pressY;

	private static int dragDistance;

	/**
	 * Starts at 0L, the same starting value as startTime, until a ping time is stored.
	 */
	private static long lastPingTime = 0L;

    public final void run() {
        while ((this.introPhase > 0) && (this.gameThread != null) && (this.gameThread.isAlive())) {
            Thread.yield();
            while ((this.introPhase == 1) && (this.gameThread != null) && (this.gameThread.isAlive())) {
                if ((this.screenId == 19) || (Game.challengeMode))
                    pingServer();
                if ((Game.blinkCount > 0) && (Game.blinkMode != -1)) {
                    for (int ii = 0; ii < Game.blinkCount; ii++) {
                        if (this.screenId != Game.blinkScreens[ii])
                            continue;
                        if (System.currentTimeMillis() - Game.blinkTime < 0L)
                            continue;
                        Game.blinkTime = System.currentTimeMillis() + 500L;
                        Game.blinkOn = (!Game.blinkOn);
                        repaint();
                    }
                } else
                    Game.blinkOn = false;
                this.frameCount += 1;

                boolean repaintNeeded = false;
                long startTime = System.currentTimeMillis();
                if (request != null)
                    request.abortIfTimedOut();
                if ((Game.numbersRequest != null) && (Game.numbersState == 0)) {
                    Game.numbersRequest.abortIfTimedOut();
                    if (Game.numbersRequest.done) {
                        if (Game.numbersRequest.data == null) {
                            this.infoText = ("^j " + Game.textNoConnection);
                            connecting = false;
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
                            connecting = false;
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
                if (this.screenId == 21) {
                    if (this.editing) {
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
                            this.infoTab = ("^A " + Game.textConnectionError);
                        else {
                            boolean accepted = false;
                            if (request.text.compareTo("nouser") == 0) {
                                if (this.loginExisting) {
                                    this.infoTab = ("^A " + Game.textUserNotFound);
                                } else {
                                    accepted = true;
                                    this.infoTab = Game.textUserCreated;
                                }
                            } else if (request.text.compareTo("authok") == 0) {
                                accepted = true;
                                this.infoTab = Game.textLoginOk;
                            } else if (request.text.compareTo("badpass") == 0)
                                this.infoTab = ("^A " + Game.textBadPassword);
                            else if (request.text.compareTo("userok") == 0)
                                this.infoTab = ("^A " + Game.textUserExists);
                            if (accepted) {
                                this.nextScreen = 18;
                                this.baseUrl = (menuUrl + "sec=1&vr=" + Game.version + "&");
                                this.activeItems = this.aboutTexts;
                                this.scrollY = maxScroll;
                                this.scrollTarget = maxScroll;
                                this.confirmState = -1;
                                this.baseX = -176;
                                this.delay = 5;
                            }
                        }
                        this.responseReady = true;
                        repaint();
                        if (this.nextScreen == 18) {
                            this.password = appendDeviceInfo("lg=" + this.login + "&pw=" + this.accountPassword + "&m=1&a=0");
                            request = new HttpFetcher(this.baseUrl + this.password, 20000L, false, null);
                        } else
                            request = null;
                    }
                } else if (this.screenId == 18) {
                    if (request != null) {
                        if (!Game.updateCheckDisabled) {
                            corruptedMessageEn.equals("This game");
                            if ((!Game.updateChecked) && (Game.updateRequest == null))
                                Game.updateRequest = new HttpFetcher(signUrl(checkUpdateUrl), 10000L, false, null);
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
                                this.activeItems = menuItems;
                                this.nextScreen = 19;
                                this.confirmState = 0;
                                this.cursor2 = 0;
                                this.scrollY = maxScroll;
                                this.scrollTarget = maxScroll;
                                this.baseX = -176;
                                lastType = 0;
                                lastMode = 0;
                                area = 0;
                            } else if (guestOnly) {
                                this.nextScreen = 0;
                                this.confirmState = 0;
                                this.activeItems = this.mainMenuLabels;
                                this.baseX = -176;
                            } else {
                                this.nextScreen = 1;
                                this.confirmState = 2;
                                this.activeItems = this.levelMenuItems;
                                this.baseX = -176;
                            }
                            request = null;
                        }
                    }
                } else if (this.screenId == 19) {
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
                        imageLoaded = false;
                        boolean failed = true;
                        if ((request.text != null) && (request.data != null)) {
                            if ((area != 0) && (area != 3)) {
                                if (area == 2) {
                                    if (request.data.length > 1) {
                                        serverRow = this.cursor2;
                                        Game.challengeMode = true;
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
                                        Game.screen.loadSavedGame(mapBytes);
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
                                                    Game.screen.player.reset();
                                                    Game.prepareLevel(false, false, false);
                                                    break;
                                                }
                                                if (pass == 1)
                                                    switch (field) {
                                                        case 1:
                                                            Game.mapId = value;
                                                            break;
                                                        case 2:
                                                            Game.screen.player.tileX = value;
                                                            Character.spawnX = value;
                                                            break;
                                                        case 3:
                                                            Game.screen.player.tileY = value;
                                                            Character.spawnY = value;
                                                            break;
                                                        case 4:
                                                            Game.gameMode = value;
                                                            break;
                                                        case 5:
                                                            Game.screen.player.health = value;
                                                            break;
                                                        case 6:
                                                            Game.screen.player.speed = value;
                                                            break;
                                                        case 7:
                                                            Game.screen.player.reloadTime = value;
                                                            break;
                                                        case 8:
                                                            Game.screen.player.bulletSpeed = value;
                                                            break;
                                                        case 9:
                                                            Game.screen.player.weapons = list;
                                                            break;
                                                        case 10:
                                                            Game.screen.player.upgrades = list;
                                                            break;
                                                        case 11:
                                                            Game.screen.player.lives = value;
                                                            break;
                                                        case 12:
                                                            Game.screen.player.armorBonus = value;
                                                            break;
                                                        case 13:
                                                            Game.screen.player.shieldBonus = value;
                                                            break;
                                                        case 14:
                                                            Game.screen.player.damage = value;
                                                            break;
                                                        case 15:
                                                            Game.screen.player.ammo = value;
                                                            break;
                                                        case 16:
                                                            Game.screen.player.score = value;
                                                            break;
                                                        case 17:
                                                            Game.screen.player.kills = value;
                                                            break;
                                                        case 18:
                                                            Game.screen.player.deaths = value;
                                                            break;
                                                        case 19:
                                                            Game.screen.player.money = value;
                                                            break;
                                                        case 20:
                                                            Game.screen.player.experience = value;
                                                            break;
                                                        case 21:
                                                            Game.screen.player.rank = value;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                            }
                                        }
                                        Game.screen.player.maxHealth = (5 + Game.screen.player.armorBonus + Game.screen.player.shieldBonus
                                                + (Game.screen.player.upgrades[0] >= '\u0001' ? 2 : 0));
                                        Game.screen.player.damage = 0;
                                        Game.screen.player.health = Game.screen.player.maxHealth;
                                        Game.screen.player.applyStats();
                                    }
                                } else if (area == 5) {
                                    if (request.data.length > 1) {
                                        serverRow = this.cursor2;
                                        connecting = false;
                                        ByteArrayInputStream stream = null;
                                        try {
                                            overlayImage = Image.createImage(stream = new ByteArrayInputStream(request.data));
                                            stream.close();
                                            imageLoaded = true;
                                        } catch (Exception e) {
                                            overlayImage = null;
                                            try {
                                                if (stream != null)
                                                    stream.close();
                                            } catch (Exception e1) {
                                            }
                                            advanceState();
                                        }
                                        failed = false;
                                    }
                                } else if ((area == 7) && (request.data.length > 1)) {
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
                                accountId = area;
                                mode = lastMode;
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
                                    this.currentLabels = menuItems;
                                    this.activeItems = menuItems;
                                    this.scrollY = maxScroll;
                                    this.scrollTarget = maxScroll;
                                    this.listStart = getWidth() + 126;
                                    lastType = area;
                                    connecting = false;
                                    if (extra != -1)
                                        this.confirmState = extra;
                                    else
                                        this.confirmState = findNextItem(this.activeItems, -1, true);
                                    this.cursor2 = this.confirmState;
                                    extra = -1;
                                    failed = false;
                                }
                            }
                        }
                        request = null;
                        connecting = false;
                        if (failed)
                            aborted = true;
                        else
                            aborted = false;
                    }
                }
                // slide the menu towards its target position, switching screens once it is off screen
                if (Math.abs(this.listStart - this.baseX) > 0) {
                    if (this.screenId == this.nextScreen)
                        this.minOffset = this.cursorLineY;
                    if (Math.abs(this.listStart - this.baseX) >= 2)
                        this.listStart += (this.baseX - this.listStart) / 2;
                    else
                        this.listStart = this.baseX;
                    if (((this.delay <= 0) || (this.screenId != 4)) && ((this.listStart > getWidth()) || (this.listStart < -146))) {
                        if ((this.listStart > getWidth()) && (this.baseX > this.listStart)) {
                            this.listStart = -146;
                            this.baseX = (getWidth() / 2 - 63);
                            if (this.nextScreen != 100) {
                                if ((this.screenId == 16) && (this.nextScreen != 17)) {
                                    this.scrollTarget = this.dragStartY;
                                    this.scrollY = this.dragStartY;
                                } else if ((this.nextScreen != 15) && (this.nextScreen != 19) && (this.nextScreen != 4)) {
                                    this.scrollTarget = this.panelHeight;
                                    this.scrollY = this.panelHeight;
                                }
                                this.cursor2 = this.confirmState;
                                this.screenId = this.nextScreen;
                                this.currentLabels = this.activeItems;
                            }
                        } else if ((this.listStart < -146) && (this.baseX < this.listStart)) {
                            this.listStart = (getWidth() + (getWidth() / 2 - 63));
                            this.baseX = (getWidth() / 2 - 63);
                            if (this.nextScreen == 100) {
                                Game.screen.startLevel(false, true, false, true, 0);
                                return;
                            }
                            if ((this.screenId == 16) && (this.nextScreen != 17)) {
                                this.scrollTarget = this.dragStartY;
                                this.scrollY = this.dragStartY;
                            } else if ((this.nextScreen != 15) && (this.nextScreen != 19) && (this.nextScreen != 4)) {
                                this.scrollTarget = this.panelHeight;
                                this.scrollY = this.panelHeight;
                            }
                            this.cursor2 = this.confirmState;
                            this.screenId = this.nextScreen;
                            this.currentLabels = this.activeItems;
                        }
                    }
                    repaintNeeded = true;
                } else {
                    if (this.delay > 0) {
                        this.delay -= 1;
                        if (this.delay == 0)
                            switch (this.screenId) {
                                case 4:
                                    if (this.exitPending)
                                        Game.menu.loadLevel(Game.screen.levelIndex, false, false, true);
                                    break;
                                case 18:
                                    request = new HttpFetcher(this.baseUrl + this.password, 10000L, false, null);
                                    break;
                                default:
                                    break;
                            }
                    }
                    int target = this.cursorLineY;
                    if (Math.abs(this.minOffset - target) > 0) {
                        if (Math.abs(this.minOffset - target) >= 2)
                            this.minOffset += (target - this.minOffset) / 2;
                        else
                            this.minOffset = this.cursorLineY;
                        repaintNeeded = true;
                    }
                }
                if ((Math.abs(this.scrollY - this.scrollTarget) > 2)
                        && ((this.contentHeight == 0) || (this.contentHeight >= getHeight()) || (this.scrollTarget - this.scrollY >= 0))) {
                    this.scrollY += (this.scrollTarget - this.scrollY) / 2;
                    repaintNeeded = true;
                }
                if (Game.loadingIconShown) {
                    Game.frameCounter += 1;
                    if (Game.frameCounter > 11)
                        Game.frameCounter = 0;
                }
                if (Math.abs(Game.barValue - Game.barTarget) >= 2)
                    repaintNeeded = true;
                if ((repaintNeeded) || (Game.loadingIconShown))
                    repaint();
                // repeat held up/down keys
                if (this.screenId == 16) {
                    if (this.downHeld) {
                        if ((this.frameCount > 7) && (this.frameCount % 2 == 1)) {
                            if ((Game.wrapMenu) && (this.cursor2 == -1))
                                navigate(Game.keyDown, true);
                            else
                                handleNavKey(Game.keyDown);
                            repaint();
                        }
                    } else if ((this.firing) && (this.frameCount > 7) && (this.frameCount % 2 == 1)) {
                        if ((Game.wrapMenu) && ((this.cursor2 == -1) || (this.cursor2 == 0)))
                            navigate(Game.keyUp, true);
                        else
                            handleNavKey(Game.keyUp);
                        repaint();
                    }
                } else if (this.firing) {
                    if (this.frameCount > 7) {
                        if (this.contentHeight == 0) {
                            if (this.frameCount % 2 == 1) {
                                handleNavKey(Game.keyUp);
                                repaint();
                            }
                        } else {
                            this.scrollTarget += 10;
                            if ((this.screenId != 19) && (this.screenId != 18)) {
                                if (this.scrollTarget > this.panelHeight)
                                    this.scrollTarget = this.panelHeight;
                            } else if (this.scrollTarget > maxScroll)
                                this.scrollTarget = maxScroll;
                        }
                    }
                } else if ((this.downHeld) && (this.frameCount > 7)) {
                    if (this.contentHeight == 0) {
                        if (this.frameCount % 2 == 1) {
                            handleNavKey(Game.keyDown);
                            repaint();
                        }
                    } else {
                        this.scrollTarget -= 10;
                        if (this.contentHeight < getHeight()) {
                            this.scrollTarget += 10;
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
            while ((this.introPhase == 2) && (this.gameThread != null) && (this.gameThread.isAlive())) {
                long startTime = System.currentTimeMillis();
                if ((this.anyKeyPressed) || (!this.idleMode)) {
                    repaint();
                    this.anyKeyPressed = false;
                }
                if (((this.screenId == 6) || (this.screenId == 24)) && (!this.idleMode)) {
                    this.scrollY -= 2;
                    if (this.contentHeight < this.panelHeight)
                        this.scrollY = getHeight();
                }
                this.scrollTarget = this.scrollY;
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

    /**
     * Shows a message the server sent (reply type 7) on the server screen: always on the status line, and as the
     * page text above the rows when page is set.
     */
    private void showServerMessage(String text, boolean page) {
        statusText = text;
        if (page) {
            headerText = text;
            lastType = 3;
        }
        connecting = false;
        repaint();
    }

/*
 * Runs the game's full-screen menu canvas and the login request sent from it. The constructor
 * records the screen size and, on each construction, advances a bonus countdown kept in setting
 * slot 20. enterState reloads every menu label array from Game's current strings, picks the line
 * heights, chooses the options, saved-slot or main menu, sets the layout offsets and starts one
 * worker thread through startLoop. reconnect first runs enterState for the main menu, then builds
 * a query URL from the login fields (percent-encoded by encodeParam) and stores a new HttpFetcher
 * in the shared static request. Connection status is kept in static fields, so every instance
 * sees the same values.
 */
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
		contentHeight = 0;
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
		
		pointerSupported = hasPointerEvents();
		
		// The constructor reads setting slot 20 with 36 passed as the third argument; a stored
		// value equal to 36 skips the bonus logic entirely.
		int saveState = Game.loadInt("options", 20, 36);
		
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
				Game.saveInt("options", 20, saveState - 1);
				return;
			}
			
			bonusReady = true;
			bonusCount = Game.random(100, 300);
			// The timeout is the random value times 25, so it falls between 2250 and 7500 when
			// randomBetween stays within its bounds.
			bonusTimeout = Game.random(90, 300) * 25;
			
			Game.saveInt("options", 20, saveState);
		}
	}
	/**
	 * optionsMode takes priority over resumeGame. With both false, the main menu is shown. atExit
	 * (the player stands on the exit tile) is only stored, for the pause menu's way to the base.
	 */
	public final void enterState(boolean optionsMode, boolean resumeGame, boolean atExit)
	{
		exitPending = resumeGame;
		this.atExit = atExit;
		
		Game.gameState = 3;
		
		// Cancels the running music task and drops its target. The current track keeps playing
		// only if it is final.mid.
		if (Game.musicTask != null)
		{
			Game.musicTask.cancelled = true;
			Game.musicTask.target = null;
			
			if (!Game.currentMusic.equals("final.mid"))
			{
				Game.stopMusic();
			}
		}
		
		// A pending change from GameScreen is written to setting slot 15 and then cleared, so it
		// is saved only once.
		if (GameScreen.viewChanged)
		{
			Game.saveInt("options", 15, GameScreen.viewMode);
			GameScreen.viewChanged = false;
		}
		
		// The array initializers copied Game's string references when the instance was built.
		// Reassigning every slot here lets later changes to those strings show up in the menus.
		mainMenuLabels[0] = Game.textNewGame;
		mainMenuLabels[1] = Game.textOnlineGame;
		mainMenuLabels[2] = Game.textSettings;
		mainMenuLabels[3] = Game.textAbout;
		mainMenuLabels[4] = Game.textHelp;
		mainMenuLabels[5] = Game.textOnline;
		mainMenuLabels[6] = Game.textQuit;
		levelMenuItems[0] = Game.textContinue;
		levelMenuItems[1] = Game.textSelectLevel;
		levelMenuItems[2] = Game.textOnlineAccount;
		levelMenuItems[3] = Game.textLoadGame;
		levelMenuItems[4] = Game.textExtras;
		levelMenuItems[5] = Game.textCustomMap;
		levelMenuItems[6] = Game.textBack;
		gameOverItems[0] = Game.textVolume;
		gameOverItems[1] = Game.textVibration;
		gameOverItems[2] = Game.textDetail;
		gameOverItems[3] = Game.textHintsOn;
		gameOverItems[4] = Game.textControls;
		gameOverItems[5] = Game.textBack;
		helpItems2[0] = Game.textEmptySlot;
		helpItems2[1] = Game.textEmptySlot;
		helpItems2[2] = Game.textEmptySlot;
		helpItems2[3] = Game.textEmptySlot;
		helpItems2[4] = Game.textEmptySlot;
		helpItems2[5] = Game.textEmptySlot;
		helpItems2[6] = Game.textEmptySlot;
		helpItems2[7] = Game.textEmptySlot;
		helpItems2[8] = Game.textEmptySlot;
		helpItems2[9] = Game.textEmptySlot;
		helpItems2[10] = Game.textEmptySlot;
		helpItems2[11] = Game.textEmptySlot;
		helpItems2[12] = Game.textEmptySlot;
		helpItems2[13] = Game.textEmptySlot;
		helpItems2[14] = Game.textEmptySlot;
		helpItems2[15] = Game.textEmptySlot;
		helpItems2[16] = Game.textEmptySlot;
		helpItems2[17] = Game.textEmptySlot;
		helpItems2[18] = Game.textEmptySlot;
		helpItems2[19] = Game.textEmptySlot;
		helpItems2[20] = Game.textBack;
		yesNoLabels[0] = Game.textYes;
		yesNoLabels[1] = Game.textNo;
		optionLabels[0] = Game.textContinue;
		optionLabels[1] = Game.textSaveProgress;
		optionLabels[2] = Game.textSettings;
		optionLabels[3] = Game.textHelp;
		optionLabels[4] = Game.textExitToMenu;
		alertItems[0] = Game.textRegister;
		alertItems[1] = Game.textEnterKey;
		alertItems[2] = Game.textBuyKey;
		alertItems[3] = Game.textAboutGame;
		alertItems[4] = Game.textBack;
		exitTexts[0] = Game.textExitConfirm;
		exitTexts[1] = Game.textBack;
		helpItems[0] = Game.textAccept;
		helpItems[1] = Game.textDecline;
		backTexts[0] = Game.textBack;
		exitItems[0] = Game.textClose;
		buttonLabels[0] = Game.textSend;
		buttonLabels[1] = Game.textBack;
		aboutTexts[0] = Game.textRetry;
		aboutTexts[1] = Game.textBack;
		closeLabels[0] = Game.textBack;
		levelMenu[0] = Game.textBack;
		controlsMenu[0] = Game.textKeyLeft;
		controlsMenu[1] = Game.textKeyRight;
		controlsMenu[2] = Game.textKeyUp;
		controlsMenu[3] = Game.textKeyDown;
		controlsMenu[4] = Game.textKeyFire;
		controlsMenu[5] = Game.textKeyBack;
		controlsMenu[6] = Game.textKeySelect;
		controlsMenu[7] = Game.textKeyWeapon;
		controlsMenu[8] = Game.textKeyBonus;
		controlsMenu[9] = Game.textKeySound;
		controlsMenu[10] = Game.textKeySpeed;
		controlsMenu[11] = Game.textKeyZoom;
		controlsMenu[12] = Game.textKeyStats;
		controlsMenu[13] = Game.textKeyChat;
		controlsMenu[14] = Game.textKeyMenu;
		controlsMenu[15] = Game.textKeyHelp;
		controlsMenu[16] = Game.textControlsReset;
		controlsMenu[17] = Game.textControlsSave;
		controlsMenu[18] = Game.textNo;
		aboutMenu[0] = Game.textBack;
		confirmItems[0] = Game.textLogIn;
		confirmItems[1] = Game.textNewAccount;
		confirmItems[2] = Game.textBack;
		helpLabels[0] = Game.textDelete;
		helpLabels[1] = Game.textKeep;
		
		// Slot 3 of the game-over list shows the on or off text to match Game.settingEnabled.
		if (Game.hintsOn)
		{
			gameOverItems[3] = Game.textHintsOn;
		}
		else
		{
			gameOverItems[3] = Game.textHintsOff;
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
		contentHeight = 0;
		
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
		confirmState = serverRow;
		
		// maxScroll was set to 15 by enterState just above, so both scroll values become 15.
		scrollY = maxScroll;
		scrollTarget = maxScroll;
		
		baseX = -176;
		
		// A pending score report (built by buildReport) is sent first and the flag cleared. The URL
		// request below is built either way.
		if (Game.pendingLogin)
		{
			connecting = true;
			extra = serverRow;
			statusText = "" + Game.connectingText + "...";
			
			sendRequest();
			Game.pendingLogin = false;
		}
		
		// baseUrl is joined directly to "lg=", so it must already end in the query separator. Only
		// login and password are encoded; mode and accountId are added as decimal integers.
		String url = "" + baseUrl + "lg=" + encodeParam(login) + "&pw=" + encodeParam(accountPassword) + "&m=" + mode + "&a=" + accountId;
		
		// area and lastType both store the account id sent, and lastMode stores the mode, so the
		// values of the last request are kept.
		area = (lastType = accountId);
		lastMode = mode;
		connecting = true;
		aborted = false;
		// request is static, so this fetcher replaces any earlier one for every instance.
		request = new HttpFetcher(url, 10000L, false, null);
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

/*
 * Draws one frame of a menu-driven canvas, picking the page to paint from screenId. Each frame
 * draws a background frame first, then a selection highlight, then a body made of text blocks,
 * labelled rows, a key-binding table or status icons. The static Game helpers lay out text and
 * return the y just below what they drew, and paintScreen chains those results to stack prompts,
 * options and scrollbars. Along the way it records cursorLineY, contentHeight and bottomY, and
 * shifts scrollTarget when the cursor nears an edge. Entries are hidden by writing "" into the
 * label array in place.
 */
/**
 * Canvas that also implements Runnable. Per-screen layout state is kept in instance fields, while
 * overlay, connection and title state is static and so outlives any one instance.
 */
    /**
     * Paints the body of the current screen. The layout depends only on screenId and the shared
     * Game state. Besides drawing, it leaves cursorLineY, contentHeight, bottomY and scrollTarget
     * set for the next frame, and may change cursor2, minOffset and label entries.
     */
    private void paintScreen(Graphics graphics) {
        int top;
        int y = 0;
        int count = 0;
        int keyCode = 0;
        // Cleared every frame so that only the branches that paint the loading sprite mark it as
        // shown.
        Game.loadingIconShown = false;
        // Picks the background frame. Scrolling text screens and screen 21 pass false as the fifth
        // argument, while plain menus get true. The returned y is where list rows begin.
        switch(this.screenId) {
        case 4:
        case 6:
        case 7:
        case 9:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 19:
        case 22:
        case 23:
        case 24:
        case 25:
        case 30:
            top = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, false);
            break;
        case 21:
            top = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, false);
            break;
        default:
            top = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, true, false);
            break;
        }

        // Selection highlight: the scrolling list screens draw it shifted to the left edge
        if (this.screenId != 4 && this.screenId != 15 && this.screenId != 19 && this.screenId != 16 || this.screenId == 21 || overlayImage != null) {
            if (this.screenId != 21 && overlayImage == null) {
                Game.drawCursor(graphics, this.listStart, this.minOffset - 3, false);
            }
        } else {
            Game.drawCursor(graphics, this.listStart - (this.getWidth() / 2 - 63), this.minOffset - 3, true);
        }

        switch(this.screenId) {
        case 0:
            // The GameScreen is created lazily on the first paint of screen 0.
            if (Game.screen == null) {
                Game.screen = new GameScreen();
            }

            // Entry 1 is hidden while checking is on and the GameScreen reports not ready.
            if (Game.checkGameScreen && !Game.screen.isLoading()) {
                this.currentLabels[1] = "";
            }

            if (Game.menuItem5Hidden) {
                this.currentLabels[5] = "";
            }

            count = 0;

            // Rows are compacted: count advances only for non-empty labels. For example, if entry
            // 1 is blank, entry 2 is drawn on row 1.
            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (this.currentLabels[i].compareTo("") != 0) {
                    // Style 0 marks the selected entry and style 1 the others. The y comes from
                    // the compacted row count, not from i.
                    Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, top + count * Game.lineHeight, i == this.cursor2 ? 0 : 1, false, true);
                    if (Game.markerEnabled && this.currentLabels[i].equals(Game.markedLabel)) {
                        // Anchor 3 is HCENTER|VCENTER, so the marker is centred 44 px from the
                        // right edge, on the row of the entry whose text matches markedLabel.
                        graphics.drawImage(Game.markerImage, Game.screenWidth - 32 - 12, top + count * Game.lineHeight + 5, Graphics.VCENTER | Graphics.HCENTER);
                    }

                    if (i == this.cursor2) {
                        this.cursorLineY = top + count * Game.lineHeight;
                        // Runs only while the sentinel is still -100, so later cursor moves do not
                        // change minOffset here.
                        if (this.minOffset == -100) {
                            this.minOffset = this.cursorLineY - 1;
                        }
                    }

                    ++count;
                }
            }

            this.contentHeight = 0;
            break;
        case 1:
        case 8:
            // Screen 8 shares this layout but never blanks entries.
            if (this.screenId == 1) {
                if (!firstItemHidden) {
                    this.currentLabels[0] = "";
                }

                if (Game.menuItem2Hidden) {
                    this.currentLabels[2] = "";
                }

                // On screen 1, entry 4 is always hidden.
                this.currentLabels[4] = "";
            }

            count = 0;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (this.currentLabels[i].compareTo("") != 0) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, top + count * Game.lineHeight, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = top + count * Game.lineHeight;
                    }

                    ++count;
                }
            }

            this.contentHeight = 0;
            break;
        case 3:
            // Settings rows are placed by index, without compaction, and a value suffix is added
            // to rows 0 to 2.
            for(int i = 0; i < this.currentLabels.length; ++i) {
                String label = this.currentLabels[i];
                switch(i) {
                case 0:
                    if (this.buttonEnabled[1]) {
                        // The volume is shown in tenths using integer division, so 70 shows "7"
                        // and 75 also shows "7".
                        label = label + ": " + String.valueOf(Game.volume / 10);
                    } else {
                        label = label + ": " + Game.offText;
                    }
                    break;
                case 1:
                    label = label + ": " + (this.buttonEnabled[2] ? Game.onText : Game.offText);
                    break;
                case 2:
                    // Shows either a fixed text or the numeric detail level, depending on
                    // Game.autoDetail.
                    if (Game.autoDetail) {
                        label = label + ": " + Game.valueText;
                    } else {
                        label = label + ": " + String.valueOf(Game.detailLevel);
                    }
                }

                Game.drawText(label, graphics, 0, this.listStart + 63, top + i * Game.lineHeight, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = top + i * Game.lineHeight;
                }
            }

            this.contentHeight = 0;
            break;
        case 4:
            // Screen 4 is a numbered list scrolled by scrollY. The content height adds a 30 px
            // margin to one line per label.
            y = this.scrollY;
            this.contentHeight = y + 30 + Game.lineHeight * this.currentLabels.length;
            this.bottomY = y + Game.lineHeight + 14;
            // Auto-selects the first row once the top of the list has scrolled into view.
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            // set once a regular (non-bracketed) item has been drawn
            count = 0;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                String label = this.currentLabels[i];
                // Only rows whose y is below the header band are drawn. With lineHeight 15, a row
                // is skipped while its y is 10 or less.
                if (y + i * Game.lineHeight + 5 > 25 - Game.lineHeight) {
                    // The bracketed label is drawn twice: in style 0 when it is selected, then
                    // again in style 2 over the same spot.
                    if (label.equals(Game.bracketedLabel)) {
                        if (i == this.cursor2) {
                            Game.drawText((i + 1) + ".", graphics, 240, 5, y + i * Game.lineHeight + 5, 0, false, false);
                        }

                        Game.drawText((i + 1) + ".", graphics, 240, 5, y + i * Game.lineHeight + 5, 2, false, false);
                        if (i == this.cursor2) {
                            Game.drawText("[" + label + "]", graphics, 240, 25, y + i * Game.lineHeight + 5, 0, false, false);
                        }

                        Game.drawText("[" + label + "]", graphics, 240, 25, y + i * Game.lineHeight + 5, 2, false, false);
                    } else {
                        // The last row is drawn without its number prefix.
                        if (i != this.currentLabels.length - 1) {
                            Game.drawText((i + 1) + ".", graphics, 240, 5, y + i * Game.lineHeight + 5, i == this.cursor2 ? 0 : 1, false, false);
                        }

                        Game.drawText(label, graphics, 240, 25, y + i * Game.lineHeight + 5, i == this.cursor2 ? 0 : 1, false, false);
                        count = 1;
                    }
                }
            }

            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), this.currentLabels.length * Game.lineHeight, this.scrollY, 25);
            // Recomputed from the cursor index even when that row was not drawn. With cursor2 at
            // -1 this gives y - lineHeight + 5.
            this.cursorLineY = y + Game.lineHeight * this.cursor2 + 5;
            // Scrolls down by 2 × scrollStep when the cursor is below getHeight() - 20 and past
            // row 1. Otherwise it scrolls up by 3 × scrollStep when above 40, capped at 30. With
            // scrollStep 4 the steps are -8 and +12.
            if (this.cursorLineY > this.getHeight() - 20 && this.cursor2 > 1) {
                this.scrollTarget -= Game.scrollStep << 1;
            } else if (this.cursorLineY < 40) {
                this.scrollTarget += Game.scrollStep * 3;
                if (this.scrollTarget > 30) {
                    this.scrollTarget = 30;
                }
            }

            // The header bar is drawn only if at least one regular (non-bracketed) row was drawn
            // and cursor2 indexes slotStats.
            if (count != 0 && this.cursor2 >= 0 && this.cursor2 < this.slotStats.length) {
                int tileX = 0;

                // Tiles headerTile across the top at y 21 from x 0 until tileAreaWidth is covered.
                // Anchor 20 is TOP|LEFT.
                while(true) {
                    if (tileX < Game.tileAreaWidth) {
                        graphics.drawImage(Game.headerTile, tileX, 21, Graphics.TOP | Graphics.LEFT);
                        tileX += Game.headerTile.getWidth();
                        continue;
                    }

                    // A red box as wide as headerImage is drawn over the top 21 px. A lighter top
                    // and left line gives it a raised edge, and the selected entry's header text
                    // is centred in it.
                    graphics.setColor(150, 66, 66);
                    graphics.fillRect(0, 0, Game.headerImage.getWidth() - 1, 20);
                    graphics.setColor(130, 45, 45);
                    graphics.drawRect(0, 0, Game.headerImage.getWidth() - 1, 20);
                    graphics.setColor(170, 90, 90);
                    graphics.drawLine(1, 1, Game.headerImage.getWidth(), 1);
                    graphics.drawLine(1, 1, 1, 19);
                    Game.drawText(this.slotStats[this.cursor2], graphics, Game.headerImage.getWidth(), Game.headerImage.getWidth() / 2, 6, 0, false, true);
                    // Nothing follows the switch, so returning here ends the frame the same way a
                    // break would.
                    return;
                }
            }
            break;
        case 5:
        case 28:
            // The prompt wraps at no more than 200 px. drawText returns the y below it, and the
            // options start 20 px lower.
            y = this.screenId == 28 ? Game.drawText(Game.confirmPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true) : Game.drawText(Game.questionPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true);

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }
            break;
        case 6:
            // No row is selectable here, so the cursor is parked below the screen.
            this.cursorLineY = Game.screenHeight + 5;
            y = Game.drawTextBlock(Game.helpText, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            // The frame is redrawn after the text so it paints over any text scrolled beneath the
            // header area.
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            if (this.idleMode) {
                Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.panelHeight);
                this.getWidth();
            }

            // The content height is the text block's bottom y with no extra margin.
            this.contentHeight = y;
            break;
        case 7:
            y = Game.drawTextBlock(Game.aboutText, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, this.panelHeight);
            // The content height is 30 px taller than the text, leaving room for the options below
            // it.
            this.contentHeight = y + 30;
            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            // Options are centred one line apart, starting 14 px below the text.
            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 9:
            y = Game.drawTextBlock(Game.rulesText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // Screens 9 and 23 draw the same rules text, but this one reserves 120 px below it
            // while screen 23 reserves 90.
            this.contentHeight = y + 120;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            // count is reused here as the running y of the option rows.
            count = y + 14;
            // Entry 0 is hidden when the first option is locked or any lock level is set.
            if (this.screenId == 9 && (Game.firstOptionLocked || Game.lockLevel != 0)) {
                this.currentLabels[0] = "";
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (!this.currentLabels[i].equals("")) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, count, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = count;
                    }

                    count += Game.lineHeight;
                    // After entry 2 an extra 8 px gap is added, but only if entry 2 itself was
                    // drawn.
                    if (i == 2) {
                        count += 8;
                    }
                }
            }
            break;
        case 10:
        case 26:
            // Screens 10 and 26 share the prompt-plus-options layout of screens 5 and 28, using
            // their own prompt text.
            y = this.screenId == 10 ? Game.drawText(Game.warningPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true) : Game.drawText(Game.choicePromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth(), this.listStart + 63, top, 1, true, true);

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }
            break;
        case 11:
            // The info message is drawn with a 35 px gap below it, and its last flag is true,
            // unlike the story screen.
            y = Game.drawTextBlock(Game.infoMessage, graphics, this.getWidth(), this.getHeight(), 35, this.scrollY, 7, this.panelHeight, true, false, true);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 35, this.scrollY, this.panelHeight);
            this.contentHeight = y + 35;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 12:
            // The wrap width is 200 on wide screens and getWidth() - 7 otherwise. So a 180 px
            // screen wraps at 173.
            y = Game.drawText(Game.narrowPromptText, graphics, this.getWidth() > 200 ? 200 : this.getWidth() - 7, this.listStart + 63, top, 1, true, true);

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }
            break;
        // Screen 13 and any unknown id draw only the frame and highlight.
        case 13:
        default:
            break;
        case 14:
            y = Game.drawTextBlock(Game.noticeText, graphics, this.getWidth(), this.getHeight(), 50, this.scrollY, 7, this.panelHeight, true, false, true);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 50, this.scrollY, this.panelHeight);
            this.contentHeight = y + 50;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 15:
            // The key-binding table has a section header, then one row per action with two key
            // columns.
            y = this.scrollY + 0 * Game.lineHeight + 14;
            Game.drawText(Game.controlsHeader, graphics, this.getWidth(), 5, y, 2, false, false);
            y += Game.lineHeight;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, this.getWidth(), 5, y, i == this.cursor2 ? 0 : 1, false, false);
                // The last three rows are plain entries with no key columns.
                if (i < this.currentLabels.length - 3) {
                    // Rows past index 15 keep this value and show "-".
                    keyCode = -10000;
                    String keyText;
                    switch(i) {
                    case 0:
                        keyCode = Game.bindA0;
                        break;
                    case 1:
                        keyCode = Game.bindA1;
                        break;
                    case 2:
                        keyCode = Game.bindA2;
                        break;
                    case 3:
                        keyCode = Game.bindA3;
                        break;
                    case 4:
                        keyCode = Game.bindA4;
                        break;
                    case 5:
                        keyCode = Game.bindA5;
                        break;
                    case 6:
                        keyCode = Game.bindA6;
                        break;
                    case 7:
                        keyCode = Game.bindA7;
                        break;
                    case 8:
                        keyCode = Game.bindA8;
                        break;
                    case 9:
                        keyCode = Game.bindA9;
                        break;
                    case 10:
                        keyCode = Game.bindA10;
                        break;
                    case 11:
                        keyCode = Game.bindA11;
                        break;
                    case 12:
                        keyCode = Game.bindA12;
                        break;
                    case 13:
                        keyCode = Game.bindA13;
                        break;
                    case 14:
                        keyCode = Game.bindA14;
                        break;
                    case 15:
                        keyCode = Game.bindA15;
                    }

                    // keypad codes ('#', '*', '0'..'9') are shown with a '#' prefix
                    keyText = String.valueOf(Math.abs(keyCode));
                    switch(keyCode) {
                    case -10000:
                        keyText = "-";
                        break;
                    case Canvas.KEY_POUND:
                        keyText = "##";
                        break;
                    case Canvas.KEY_STAR:
                        keyText = "#*";
                        break;
                    case Canvas.KEY_NUM0:
                        keyText = "#0";
                        break;
                    case Canvas.KEY_NUM1:
                        keyText = "#1";
                        break;
                    case Canvas.KEY_NUM2:
                        keyText = "#2";
                        break;
                    case Canvas.KEY_NUM3:
                        keyText = "#3";
                        break;
                    case Canvas.KEY_NUM4:
                        keyText = "#4";
                        break;
                    case Canvas.KEY_NUM5:
                        keyText = "#5";
                        break;
                    case Canvas.KEY_NUM6:
                        keyText = "#6";
                        break;
                    case Canvas.KEY_NUM7:
                        keyText = "#7";
                        break;
                    case Canvas.KEY_NUM8:
                        keyText = "#8";
                        break;
                    case Canvas.KEY_NUM9:
                        keyText = "#9";
                    }

                    // A binding of -20000 suppresses this cell.
                    if (keyCode != -20000) {
                        // The primary column sits at getWidth() - 35, and is highlighted only for
                        // the selected row while keyColumn is 0.
                        Game.drawText(keyText, graphics, this.getWidth(), this.getWidth() - 42 - 5 + 12, y, this.keyColumn == 0 && i == this.cursor2 ? 0 : 1, false, true);
                    }

                    switch(i) {
                    case 0:
                        keyCode = Game.bindB0;
                        break;
                    case 1:
                        keyCode = Game.bindB1;
                        break;
                    case 2:
                        keyCode = Game.bindB2;
                        break;
                    case 3:
                        keyCode = Game.bindB3;
                        break;
                    case 4:
                        keyCode = Game.bindB4;
                        break;
                    case 5:
                        keyCode = Game.bindB5;
                        break;
                    case 6:
                        keyCode = Game.bindB6;
                        break;
                    case 7:
                        keyCode = Game.bindB7;
                        break;
                    case 8:
                        keyCode = Game.bindB8;
                        break;
                    case 9:
                        keyCode = Game.bindB9;
                        break;
                    case 10:
                        keyCode = Game.bindB10;
                        break;
                    case 11:
                        keyCode = Game.bindB11;
                        break;
                    case 12:
                        keyCode = Game.bindB12;
                        break;
                    case 13:
                        keyCode = Game.bindB13;
                        break;
                    case 14:
                        keyCode = Game.bindB14;
                        break;
                    case 15:
                        keyCode = Game.bindB15;
                    }

                    keyText = String.valueOf(Math.abs(keyCode));
                    switch(keyCode) {
                    case -10000:
                        keyText = "-";
                        break;
                    case Canvas.KEY_POUND:
                        keyText = "##";
                        break;
                    case Canvas.KEY_STAR:
                        keyText = "#*";
                        break;
                    case Canvas.KEY_NUM0:
                        keyText = "#0";
                        break;
                    case Canvas.KEY_NUM1:
                        keyText = "#1";
                        break;
                    case Canvas.KEY_NUM2:
                        keyText = "#2";
                        break;
                    case Canvas.KEY_NUM3:
                        keyText = "#3";
                        break;
                    case Canvas.KEY_NUM4:
                        keyText = "#4";
                        break;
                    case Canvas.KEY_NUM5:
                        keyText = "#5";
                        break;
                    case Canvas.KEY_NUM6:
                        keyText = "#6";
                        break;
                    case Canvas.KEY_NUM7:
                        keyText = "#7";
                        break;
                    case Canvas.KEY_NUM8:
                        keyText = "#8";
                        break;
                    case Canvas.KEY_NUM9:
                        keyText = "#9";
                    }

                    if (keyCode != -20000) {
                        // The secondary column sits at getWidth() - 11, and is highlighted only
                        // for the selected row while keyColumn is 1.
                        Game.drawText(keyText, graphics, this.getWidth(), this.getWidth() - 18 - 5 + 12, y, this.keyColumn == 1 && i == this.cursor2 ? 0 : 1, false, true);
                    }
                }

                if (i == this.cursor2) {
                    this.cursorLineY = y;
                    // Scrolls up one line while the selected row is above y 30, never past 0. So
                    // scrollTarget stays at or below 0 on this screen.
                    if (y < 30) {
                        this.scrollTarget += Game.lineHeight;
                        if (this.scrollTarget > 0) {
                            this.scrollTarget = 0;
                        }
                    }

                    if (y > this.getHeight() - 40) {
                        this.scrollTarget -= Game.lineHeight;
                    }
                }

                y += Game.lineHeight;
                // After rows 6 and 12 a blank line, a section header and its line are added, three
                // line heights in all. After row 15 one blank line is added.
                if (i == 6) {
                    y += Game.lineHeight;
                    Game.drawText(Game.secondControlsHeader, graphics, this.getWidth(), 5, y, 2, false, false);
                    y += Game.lineHeight;
                } else if (i == 12) {
                    y += Game.lineHeight;
                    Game.drawText(Game.thirdControlsHeader, graphics, this.getWidth(), 5, y, 2, false, false);
                    y += Game.lineHeight;
                } else if (i == 15) {
                    y += Game.lineHeight;
                }
            }

            this.contentHeight = 0;
            break;
        case 16:
            // The text block reserves one line per label beneath it for the option rows.
            y = Game.drawTextBlock(Game.useAltListText ? Game.altListText : Game.listText, graphics, this.getWidth(), this.getHeight(), this.currentLabels.length * Game.lineHeight, this.scrollY, 7, this.panelHeight, true, false, false);
            this.contentHeight = y + 30 + Game.lineHeight * this.currentLabels.length;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }
            {
                for (int i = 0; i < this.currentLabels.length; ++i) {
                    // Rows are drawn only while below panelHeight minus 35 relative to their y, so
                    // they do not overlap the frame header.
                    if (y + i * Game.lineHeight + 35 > this.panelHeight) {
                        Game.drawText(this.currentLabels[i], graphics, 240, 5, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, false);
                    }

                    if (i == this.cursor2) {
                        this.cursorLineY = y + i * Game.lineHeight + 14;
                    }
                }
            }
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), this.currentLabels.length * Game.lineHeight, this.scrollY, this.panelHeight);
            // The check allows cursor2 equal to the label count, which places the cursor one line
            // below the last row.
            if (this.cursor2 >= 0 && this.cursor2 <= this.currentLabels.length) {
                this.cursorLineY = y + Game.lineHeight * this.cursor2 + 14;
            } else {
                this.cursorLineY = Game.screenHeight + 5;
            }

            // The same scroll rule as screen 4, except that upward scrolling is capped at
            // panelHeight instead of 30.
            if (this.cursorLineY > this.getHeight() - 20 && this.cursor2 > 1) {
                this.scrollTarget -= Game.scrollStep << 1;
            } else if (this.cursorLineY < this.panelHeight + 20) {
                this.scrollTarget += Game.scrollStep * 3;
                if (this.scrollTarget > this.panelHeight) {
                    this.scrollTarget = this.panelHeight;
                }
            }
            break;
        case 17:
            y = Game.drawTextBlock(Game.storyText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // Screens 17 and 7 leave the same 30 px margin below the text.
            this.contentHeight = y + 30;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 18:
            // The loading text is formatted with the "[C]" placeholder and formatArgument. The
            // sprite's frame advances once every two frame counts, and it sits centred 10 px above
            // the text's bottom y.
            y = Game.drawText(Game.replaceToken("[C]", Game.loadingText, Game.formatArgument), graphics, this.getWidth(), this.listStart + 63, top + 15, 1, true, true);
            Game.loadingSprite.setFrame(Game.frameCounter / 2);
            Game.loadingSprite.setPosition(this.listStart + 63 - Game.loadingSprite.getWidth() / 2, y - 10);
            Game.loadingSprite.paint(graphics);
            Game.loadingIconShown = true;
            // The loading screen has no selectable rows, so the cursor is parked off-screen.
            this.contentHeight = y + 30;
            this.cursorLineY = Game.screenHeight + 5;
            break;
        case 19:
            // An overlay image, when present, replaces every list layout of this screen.
            if (overlayImage != null) {
                graphics.drawImage(overlayImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            } else if (lastType == 0) {
                y = this.scrollY + 0 * Game.lineHeight + 14;
                Game.drawText(headerText, graphics, this.getWidth(), 5, y, 2, false, false);
                // Extra line count > 0 pushes the list down by that many lines, plus two more
                // lines for the header.
                y += Game.extraLineCount > 0 ? Game.lineHeight * Game.extraLineCount : 0;
                y += Game.lineHeight << 1;
                if (this.currentLabels != null) {
                    for(int i = 0; i < this.currentLabels.length; ++i) {
                        // The last five rows are passed through replaceToken, and each of them
                        // repaints statusText at getHeight() - 15.
                        if (i < this.currentLabels.length - 5) {
                            Game.drawText(this.currentLabels[i], graphics, this.getWidth(), 5, y, i == this.cursor2 ? 0 : 1, false, false);
                        } else {
                            Game.drawText(Game.replaceToken("[C]", this.currentLabels[i], Game.formatArgument), graphics, this.getWidth(), 5, y, i == this.cursor2 ? 0 : 1, false, false);
                            if (statusText != null && !statusText.equals("")) {
                                Game.drawText(statusText, graphics, this.getWidth(), 5, this.getHeight() - 15, 0, false, false);
                            }
                        }

                        if (i == this.cursor2) {
                            this.cursorLineY = y;
                            if (y < 30) {
                                this.scrollTarget += Game.lineHeight;
                                if (this.scrollTarget > 0) {
                                    this.scrollTarget = 0;
                                }
                            }

                            if (y > this.getHeight() - 40) {
                                this.scrollTarget -= Game.lineHeight;
                            }
                        }

                        // Each row takes lineHeight + 3 px, plus the extra lines.
                        y += Game.extraLineCount > 0 ? Game.lineHeight * Game.extraLineCount : 0;
                        y += Game.lineHeight + 3;
                    }
                }

                this.contentHeight = 0;
                int contentBottom = y;
                int thumbHeight = 0;
                int thumbY = 0;
                // The thumb height is getHeight() divided by the integer number of screens the
                // content spans. With height 320 and 960 px of content the ratio is 3, giving a
                // 106 px thumb. It is then clamped to between 10 and getHeight() - 20.
                if ((contentBottom - this.scrollY) / this.getHeight() != 0) {
                    thumbHeight = this.getHeight() / ((contentBottom - this.scrollY) / this.getHeight());
                }

                if (thumbHeight > this.getHeight() - 20) {
                    thumbHeight = this.getHeight() - 20;
                }

                if (thumbHeight < 10) {
                    thumbHeight = 10;
                }

                if (contentBottom > this.getHeight()) {
                    // The thumb y grows with -scrollY. With scrollY -100, contentBottom 860,
                    // height 320 and thumb 106: 100 × 214 / 640 = 33. Negative values clamp to 0,
                    // and values past the screen also reset to 0.
                    thumbY = -this.scrollY * (this.getHeight() - thumbHeight) / (contentBottom - this.scrollY - this.getHeight());
                    if (thumbY < 0) {
                        thumbY = 0;
                    }

                    if (thumbY > this.getHeight()) {
                        thumbY = 0;
                    }
                } else {
                    // Content that fits on the screen parks the thumb at the bottom.
                    thumbY = this.getHeight() - thumbHeight;
                }

                // The custom bar is painted only when the content overflows or has been scrolled.
                if (contentBottom > this.getHeight() || this.scrollY < 0) {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(this.getWidth() - 4, 0, 4, this.getHeight());
                    graphics.setColor(Game.accentRed, Game.accentGreen, Game.accentBlue);
                    graphics.fillRect(this.getWidth() - 3, thumbY, 2, thumbHeight);
                }
            } else if (lastType == 3) {
                y = Game.drawTextBlock(headerText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 10, 0, true, false, true);
                // The content height adds 40 px plus one line per option to the text block.
                this.contentHeight = y + 40 + Game.lineHeight * this.currentLabels.length;
                this.bottomY = y + Game.lineHeight + 25;
                if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                    this.cursor2 = 0;
                }

                if (this.cursor2 == -1) {
                    this.cursorLineY = Game.screenHeight + 5;
                }

                for(int i = 0; i < this.currentLabels.length; ++i) {
                    // Options are spaced lineHeight + 3 apart, starting 25 px below the text.
                    Game.drawText(this.currentLabels[i], graphics, this.getWidth(), 5, y + i * (Game.lineHeight + 3) + 25, i == this.cursor2 ? 0 : 1, false, false);
                    if (i == this.cursor2) {
                        this.cursorLineY = y + i * (Game.lineHeight + 3) + 25;
                    }
                }
            }

            // The bottom-right corner shows icon frame 21 if aborted, the animated loader if
            // connecting, and otherwise a right-aligned hint.
            if (aborted) {
                Game.iconSprite.setFrame(21);
                Game.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
                Game.iconSprite.paint(graphics);
            } else if (connecting) {
                Game.loadingSprite.setFrame(Game.frameCounter / 2);
                Game.loadingSprite.setPosition(this.getWidth() - 25, this.getHeight() - 22);
                Game.loadingSprite.paint(graphics);
                Game.loadingIconShown = true;
            } else {
                String hint = Game.replaceToken("[C]", "[C]", Game.formatArgument);
                // The hint width is estimated at 5 px per character, so a 6-character hint starts
                // at getWidth() - 35.
                y = hint.length() * 5;
                Game.drawText(hint, graphics, this.getWidth(), this.getWidth() - 5 - y, this.getHeight() - 12, 2, false, false);
            }

            if (imageLoaded) {
                Game.iconSprite.setFrame(31);
                Game.iconSprite.setPosition(2, this.getHeight() - 20);
                Game.iconSprite.paint(graphics);
            }
            break;
        case 21:
            this.drawSettingsScreen(graphics);
            break;
        case 22:
            y = Game.drawTextBlock(Game.bonusText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, true);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // The bonus screen reserves 70 px below its text.
            this.contentHeight = y + 70;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            // Options start 14 px below the text, one line apart, without compaction.
            y += 14;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y;
                }

                y += Game.lineHeight;
            }
            break;
        case 23:
            y = Game.drawTextBlock(Game.rulesText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            // Unlike screen 9, empty entries are skipped without locking, and the extra 8 px gap
            // comes after entry 1.
            this.contentHeight = y + 90;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            y += 14;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (!this.currentLabels[i].equals("")) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = y;
                    }

                    y += Game.lineHeight;
                    if (i == 1) {
                        y += 8;
                    }
                }
            }
            break;
        case 24:
            // Runs once per run, on the first ending frame. It resets the cursor and centres the
            // list, starts the content at getHeight() so it enters from below, then creates a
            // BackgroundTask with "final.mid" and calls startLoop(false).
            if (!Game.endingStarted) {
                Game.endingStarted = true;
                this.cursorLineY = this.getHeight() + 5;
                this.minOffset = this.cursorLineY;
                this.baseX = this.getWidth() / 2 - 63;
                this.listStart = this.baseX;
                this.cursor2 = 0;
                this.panelHeight = this.getHeight();
                this.scrollY = this.getHeight();
                this.scrollTarget = this.getHeight();
                new BackgroundTask(2, 0L, "final.mid");
                this.startLoop(false);
            }

            this.cursorLineY = Game.screenHeight + 5;
            y = Game.drawTextBlock(Game.endingText, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            // panelHeight is recomputed every frame from drawFrame plus 10, so the text's
            // top limit follows that frame.
            this.panelHeight = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true) + 10;
            if (this.idleMode) {
                Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.panelHeight);
                this.getWidth();
            }

            this.contentHeight = y;
            break;
        case 25:
            // The frame is drawn first, and its returned y is used both by the scrollbar and as
            // the text block's top limit.
            y = Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
            y = Game.drawTextBlock(this.infoText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, y, true, false, false);
            this.contentHeight = y + 90;
            this.bottomY = y + Game.lineHeight + 14;
            if (this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
                this.cursor2 = 0;
            }

            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            // Options start 34 px below the text, skipping empty entries.
            y = y + 14 + 20;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                if (!this.currentLabels[i].equals("")) {
                    Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y, i == this.cursor2 ? 0 : 1, false, true);
                    if (i == this.cursor2) {
                        this.cursorLineY = y;
                    }

                    y += Game.lineHeight;
                }
            }

            // The loader is shown while connecting, with nothing drawn in its place otherwise.
            if (connecting) {
                Game.loadingSprite.setFrame(Game.frameCounter / 2);
                Game.loadingSprite.setPosition(this.getWidth() - 25, this.getHeight() - 22);
                Game.loadingSprite.paint(graphics);
                Game.loadingIconShown = true;
            }
            break;
        case 27:
            // Uses a fixed literal text with the same layout as screen 7.
            y = Game.drawTextBlock("~Хуй, гавно и муравей~", graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, 7, this.panelHeight, true, false, false);
            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, this.panelHeight);
            this.contentHeight = y + 30;
            if (this.cursor2 == -1) {
                this.cursorLineY = Game.screenHeight + 5;
            }

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.getWidth() / 2, y + i * Game.lineHeight + 14, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 14;
                }
            }
            break;
        case 29:
            // scrollY is pinned to the frame height every frame, so this screen never scrolls.
            this.scrollY = 7 * Game.lineHeight + 3;
            // The language code "rus" picks the Russian title, and any other value the English
            // one.
            if (Game.language.equals("rus")) {
                if (errorText == null) {
                    errorText = String.valueOf(registrationMessageRu) + "~";
                }

                y = Game.drawTextBlock(errorText, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            } else {
                if (englishTitle == null) {
                    englishTitle = String.valueOf(corruptedMessageChars) + "~";
                }

                y = Game.drawTextBlock(englishTitle, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.panelHeight, true, true, false);
            }

            Game.drawFrame(graphics, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
            // The content height adds one line per option plus one spare line below the title.
            this.contentHeight = y + (this.currentLabels.length + 1) * Game.lineHeight;

            for(int i = 0; i < this.currentLabels.length; ++i) {
                Game.drawText(this.currentLabels[i], graphics, 0, this.listStart + 63, y + i * Game.lineHeight + 20, i == this.cursor2 ? 0 : 1, false, true);
                if (i == this.cursor2) {
                    this.cursorLineY = y + i * Game.lineHeight + 20;
                }
            }

            // The scrollbar gets the label lines plus one as its bottom margin and 0 as its upper
            // bound.
            Game.drawScrollBar(y, graphics, this.getWidth(), this.getHeight(), (this.currentLabels.length + 1) * Game.lineHeight, this.scrollY, 0);
            break;
        case 30:
            // Screen 30 delegates all of its body to drawMainMenu.
            this.drawMainMenu(graphics);
        }

    }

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
        switch (Game.gameState) {
            case 1: Game.splash.paint(graphics); return;
            case 2: Game.screen.paint(graphics); return;
            case 3: paintScreen(graphics); return;
            case 4: Game.menu.draw(graphics); return;
            case 5: Game.overlayScreen.paint(graphics); return;
            case 7: graphics.setColor(0, 0, 0); graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight); return;
        }
    }

    private void handleNavKey(int keyCode) {
        int gameAction;
        if ((gameAction = getGameAction(keyCode)) == Canvas.UP || keyCode == Game.keyUp || keyCode == Game.bindA2 || keyCode == Game.bindB2) {
            if (cursor2 > 0) { cursor2--; }
            else if (screenId == 19) { cursor2 = 0; }
            else if (screenId != 16 || !Game.headerSelectable) { cursor2 = currentLabels.length - 1; }
            else { cursor2 = -1; minOffset = cursorLineY = getHeight() + 50; navigate(keyCode, true); repaint(); return; }
            while (currentLabels[cursor2].compareTo("") == 0 || currentLabels[cursor2].length() == 0 || (currentLabels[cursor2].length() > 0 && (currentLabels[cursor2].charAt(0) == ' ' || currentLabels[cursor2].charAt(0) == '_'))) {
                cursor2--;
                if (cursor2 < 0) { if (screenId == 19) { cursor2 = 0; } else { cursor2 = currentLabels.length - 1; } }
            }
        } else if (gameAction == Canvas.DOWN || keyCode == Game.keyDown || keyCode == Game.bindA3 || keyCode == Game.bindB3) {
            if (cursor2 < currentLabels.length - 1) { cursor2++; }
            else if (screenId == 19) { cursor2 = currentLabels.length - 1; }
            else { cursor2 = 0; }
            while (currentLabels[cursor2].equals("") || (currentLabels[cursor2].length() == 0) || (currentLabels[cursor2].length() > 0 && (currentLabels[cursor2].charAt(0) == ' ' || currentLabels[cursor2].charAt(0) == '_'))) {
                cursor2++;
                if (cursor2 > currentLabels.length - 1) { cursor2 = 0; }
            }
        }
        else if (gameAction == Canvas.LEFT || keyCode == Game.keyLeft || keyCode == Game.bindA0 || keyCode == Game.bindB0)
            { keyColumn = 0; }
            else if (gameAction == Canvas.RIGHT || keyCode == Game.keyRight || keyCode == Game.bindA1 || keyCode == Game.bindB1)
                { keyColumn = 1; }
    }

    private void onNavigate(int keyCode) {
        navigate(keyCode, true);
    }

        private void toggleMusic() {
        buttonEnabled[1] = !buttonEnabled[1];
        Game.soundAllowed = buttonEnabled[1];
        if (buttonEnabled[1]) {
            if (Game.gameState == 2) {
                String trackName = Game.levelMusic(Game.screen.levelIndex);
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
        if (gameAction == Canvas.UP || keyCode == Game.keyUp || keyCode == Game.bindA2 || keyCode == Game.bindB2) {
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
            } else if (gameAction == Canvas.DOWN || keyCode == Game.keyDown || keyCode == Game.bindA3 || keyCode == Game.bindB3) {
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
            } else if (gameAction == Canvas.LEFT || keyCode == Game.keyLeft || keyCode == Game.bindA0 || keyCode == Game.bindB0) {
                if (screenId == 19 || screenId == 4) return;
                int previous = cursor2;
                if (screenId == 19 || screenId == 18) scrollTarget = maxScroll;
                else scrollTarget = panelHeight;
                do { previous = cursor2; cursor2 = findPrevItem(currentLabels, cursor2, true); } while (previous != cursor2);
            } else if (gameAction == Canvas.RIGHT || keyCode == Game.keyRight || keyCode == Game.bindA1 || keyCode == Game.bindB1) {
                if (screenId == 19 || screenId == 4) return;
                if (contentHeight != 0) { scrollTarget -= contentHeight - (getHeight()); if (scrollTarget > maxScroll) scrollTarget = maxScroll; }
                int previous = cursor2;
                do { previous = cursor2; cursor2 = findNextItem(currentLabels, cursor2, true); } while (previous != cursor2);
            }
    }

        private int findNextItem(String[] items, int current, boolean wrap) {
        if (items != null) {
            if (current + 1 > items.length - 1) { if (screenId != 19) return current; current = -1; }
            for (int i = current + 1; i < items.length; i++)
                if (items[i] != null && items[i].length() > 0 && items[i].charAt(0) != '_') { return i; }
            }
        return current;
    }

        private int findPrevItem(String[] items, int current, boolean wrap) {
        if (items != null) {
            if (current - 1 < 0) { if (screenId != 19) return current; current = items.length; }
            for (int i = current - 1; i >= 0; i--)
                if (items[i] != null && items[i].length() > 0 && items[i].charAt(0) != '_') { return i; }
            }
        return current;
    }

    public final void loadMenuItems() {
        dragStartY = panelHeight;
        Game.countFilledSlots();
        activeItems = null;
        activeItems = new String[Game.itemCount + 2];
        for (int i = 0; i < Game.itemCount; ++i) activeItems[i] = (String)Game.menuItems.elementAt(i);
        activeItems[Game.itemCount] = Game.addLabel;
        activeItems[Game.itemCount + 1] = Game.textBack;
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
        if (gameAction == 8 || x == Game.keyOk || x == Game.bindA4 || x == Game.bindB4 || x == Game.bindA6 || x == Game.bindB6 || x == Game.keyBack) {
            switch (cursor2) {
                case 0:
                {
                    Game.startRequested = false;
                    final int storedCode = Game.loadInt("temp", 2, 0);
                    if (storedCode != 0) {
                        Game.licenseInvalid = true;
                        if (Game.platform == 3) {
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
                                    Game.saveInt("temp", 1, code);
                                    Game.deviceCode = code;
                                    }
                                }
                            else Game.deviceCode = Game.loadInt("temp", 1, 0);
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
                                if (expected.substring(1, 7).compareTo(String.valueOf(storedCode).substring(1, 7)) == 0) Game.licenseInvalid = false;
                                }
                            }
                        }
                    if (firstItemHidden) {
                        cursor2 = loadSaveSlots(false);
                        handleKeyPress(Game.keyOk, false);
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
                activeItems = confirmItems;
                confirmState = 0;
                scrollY = maxScroll;
                scrollTarget = maxScroll;
                baseX = -176;
                delay = 50;
                guestOnly = false; return;
                case 3:
                    loadSaveSlots(false);
                    prevState = screenId;
                    nextScreen = 4;
                    confirmState = 0;
                    activeItems = helpItems2;
                    buttonPressed = false;
                    baseX = -176;
                    scrollY = 30;
                    scrollTarget = scrollY; return;
                case 4: nextScreen = 27; activeItems = closeLabels;
                    confirmState = -1;
                    baseX = -176; return;
                case 5: Game.screen.startLevel(false, true, false, false, 0); return;
                case 6: advanceState(); return;
                default: return;
                }
        if (firstItemHidden) {
            activeItems = helpItems;
            nextScreen = 26;
            confirmState = 1;
            baseX = -176; return;
            }
        Game.startRequested = true;
        boolean success = Game.startGame(0, null);
        int i = 5;
        while (success == false && i > 0 && Game.headerText.compareTo("") == 0) {
            i--;
            Thread.yield();
            try { Thread.sleep(150L); } catch (Exception e2) { e2.printStackTrace(); }
            Game.startGame(0, null);
            }
        nextScreen = 11;
        confirmState = -1;
        activeItems = exitItems;
        baseX = -176;
        scrollY = panelHeight;
        scrollTarget = panelHeight;
        Game.dataReady = false;
        }
    }

        private void selectServer(int keycode) {
        if (request != null || this.busy) return;
        if (lastType != 0 && lastType != 3 && cursor2 != -1)
            { handleNavKey(keycode); }
            else {
                navigate(keycode, true);
            }
        int gameAction = getGameAction(keycode);
        if (gameAction == Canvas.FIRE || keycode == Game.keyOk || keycode == Game.bindA4 || keycode == Game.bindB4 || keycode == Game.bindA6 || keycode == Game.bindB6 || keycode == Game.keyBack) {
            if (overlayImage != null)  {
                if (gameAction == Canvas.FIRE || keycode == Game.keyOk) {
                    advanceState();
                    }
                    } else {
                        int barIndex;
                        if (cursor2 >= 0 && cursor2 < currentLabels.length && (barIndex = currentLabels[cursor2].indexOf("|")) > 0) {
                            String[] fields;
                            int fieldCount;
                            if ((fields = HttpFetcher.splitString(currentLabels[cursor2].substring(barIndex, currentLabels[cursor2].length()), '|')) != null && (fieldCount = fields.length) >= 2) {
                                area = Integer.parseInt(fields[0], 10);
                                lastMode = Integer.parseInt(fields[1], 10);
                                if (fieldCount == 3) extra = Integer.parseInt(fields[2], 10);
                            }
                            if (area == -1 && lastMode == -1) {
                                advanceState();
                                return;
                                }
                            if (area == -1) area = 0;
                            password = new StringBuffer().append("lg=").append(login).append("&pw=").append(accountPassword).append("&m=").append(lastMode).append("&a=").append(area).toString();
                            connecting = true;
                            aborted = false;
                            request = new HttpFetcher(new StringBuffer().append(baseUrl).append(password).toString(), 8000 + ((area == 5) ? 15000 : 0), false, null);
                            if (area == 6) area = 3;
                        }
                    }
            }
    }

/*
 * Reads the "saves" record store into two parallel label arrays, a title line and a stats line per
 * slot, and treats record 20 as a special slot. Key presses on that slot list either load a level,
 * save into a slot, or open a two-item choice list. The class also draws a centred main-menu list
 * and a settings screen with two bevelled input fields, an option row and an on-screen keyboard
 * marker. The marker glides from posX/posY toward the target that layoutCursor computes. Much of
 * the drawing reads Game.lastTextWidth right after a Game.drawText call, so the order of draws and
 * reads matters.
 */
   /**
    * Returns 19 when record 20 holds data, otherwise -1, and also -1 when the store cannot be
    * opened. With keepTitles true, only the stats lines are rebuilt and the titles of filled
    * records are left as they were.
    */
   byte loadSaveSlots(boolean keepTitles) {
      byte lastSlot = -1;
      Game.prepareStorage();
      RecordStore store;
      try {
         store = RecordStore.openRecordStore("saves", true);
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }

      // Only the twenty slot titles are reset; the last entry at index 20 keeps its text.
      if(!keepTitles) {
         for(int i = 0; i < 20; ++i) {
            this.helpItems2[i] = Game.textEmptySlot;
         }
      }

      try {
         for(int i = 0; i < this.slotStats.length; ++i) {
            this.slotStats[i] = "";
         }

         boolean found = false;
         int numRecords = store.getNumRecords();

         // Record IDs start at 1, so record n fills index n-1 of both arrays.
         for(int recordId = 1; recordId <= numRecords; ++recordId) {
            int recordSize;
            if((recordSize = store.getRecordSize(recordId)) > 0) {
               ByteArrayInputStream byteStream;
               DataInputStream in = new DataInputStream(byteStream = new ByteArrayInputStream(store.getRecord(recordId)));

               boolean legacyFormat;
               int saveVersion;
               try {
                  String header;
                  // A versioned record starts with a UTF string such as save_version=1. A missing
                  // prefix or any read or parse failure sends the record down the legacy path.
                  if((header = in.readUTF()) == null || !header.startsWith("save_version=")) {
                     throw new Exception();
                  }

                  legacyFormat = false;
                  saveVersion = Integer.parseInt(Game.extractValue("save_version=", header, 0), 10);
               } catch (Exception e) {
                  // records without a version header use the old layout
                  legacyFormat = true;
                  saveVersion = 0;
                  // The stream wraps a ByteArrayInputStream whose mark sits at position 0, so
                  // reset rewinds to the first byte for the legacy read.
                  in.reset();
               }

               String scoreText = "";
               int level = 0;
               int cValue = 0;
               int pValue = 0;
               int sValue = 0;
               int timeValue = 0;
               // Any version other than 1 reads nothing more, so that record shows level 0 and
               // zero stats but still counts as found.
               if(saveVersion == 1) {
                  int score = in.readInt();
                  level = in.readInt();
                  if(Game.verbosity > 1) {
                     scoreText = new StringBuffer().append(Game.scoreLabel).append(": ").append(String.valueOf(Math.abs(score))).append("  ").toString();
                  }

                  cValue = in.readInt();
                  pValue = in.readInt();
                  sValue = in.readInt();
                  in.readInt();
                  // The skipped block is 44 + 2*nameChars.length + 2*unitNames.length + 12 bytes.
                  // For example, 10 and 5 entries give 44+20+10+12 = 86 bytes before the time
                  // value.
                  in.skip(44 + (Game.nameChars.length << 1) + (Game.unitNames.length << 1) + 12);
                  timeValue = in.readInt();
               } else if(legacyFormat) {
                  int score;
                  // A legacy first int of zero or less is a score followed by the level. For
                  // example, -1500 gives the text "Score: 1500" when verbosity is above 1. A
                  // positive first int, such as 7, is the level itself and carries no score.
                  if((score = in.readInt()) <= 0) {
                     level = in.readInt();
                     if(Game.verbosity > 1) {
                        scoreText = new StringBuffer().append(Game.scoreLabel).append(": ").append(String.valueOf(Math.abs(score))).append("  ").toString();
                     }
                  } else {
                     level = score;
                     scoreText = "";
                  }

                  cValue = in.readInt();
                  pValue = in.readInt();
                  sValue = in.readInt();
                  in.readInt();
                  timeValue = 0;

                  // Older legacy records may end before the time field. The read then fails here,
                  // timeValue stays 0 and the stats line omits the time.
                  try {
                     in.skip(44 + (Game.nameChars.length << 1) + (Game.unitNames.length << 1) + 12);
                     timeValue = in.readInt();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               if(recordId != 20) {
                  if(!keepTitles) {
                     if(this.getWidth() <= 144) {
                        this.helpItems2[recordId - 1] = new StringBuffer().append(scoreText).append(Game.levelLabel).append(": ").append(level).append("").toString();
                     } else {
                        this.helpItems2[recordId - 1] = new StringBuffer().append(scoreText).append(Game.levelLabel).append(": ").append(level).append("").toString();
                     }
                  }
               } else {
                  // the twentieth record is the special slot
                  if(!keepTitles) {
                     // The special slot never shows a level below 1. On screens 144 px wide or
                     // less it uses the shorter bracketed form.
                     if(level < 1) {
                        level = 1;
                     }

                     if(this.getWidth() <= 144) {
                        this.helpItems2[recordId - 1] = new StringBuffer().append("[").append(Game.slotLabel).append(" ").append(level).append("]").toString();
                     } else {
                        this.helpItems2[recordId - 1] = new StringBuffer().append("[").append(Game.slotLabel).append("] ").append(Game.levelWord).append(": ").append(level).toString();
                     }
                  }

                  lastSlot = (byte)(recordId - 1);
               }

               // Screens 170 px wide or less drop the ^p value. A time is appended only when it is
               // above 1.
               if(this.getWidth() <= 170) {
                  this.slotStats[recordId - 1] = new StringBuffer().append("#C").append(String.valueOf(cValue)).append("  ").append("#S").append(String.valueOf(sValue)).toString();
                  if(timeValue > 1) {
                     this.slotStats[recordId - 1] = new StringBuffer().append(this.slotStats[recordId - 1]).append("  ^L").append(Game.formatTime(timeValue, false)).toString();
                  }
               } else {
                  this.slotStats[recordId - 1] = new StringBuffer().append("#C").append(String.valueOf(cValue)).append("  ").append("#S").append(String.valueOf(sValue)).append("  ").append("^p").append(String.valueOf(pValue)).toString();
                  if(timeValue > 1) {
                     this.slotStats[recordId - 1] = new StringBuffer().append(this.slotStats[recordId - 1]).append("  ^L").append(Game.formatTime(timeValue, false)).toString();
                  }
               }

               found = true;
               in.close();
               byteStream.close();
            } else {
               // Zero-size records blank both lines even when keepTitles is true.
               this.helpItems2[recordId - 1] = Game.textEmptySlot;
               this.slotStats[recordId - 1] = "";
            }
         }

         store.closeRecordStore();
         // When no record holds data, including an empty store, every stats line, index 20
         // included, shows noSaveText.
         if(!found) {
            for(int i = 0; i < this.slotStats.length; ++i) {
               this.slotStats[i] = Game.noSaveText;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return lastSlot;
   }

   /**
    * Returns -1 when a branch acts on the key or advanceState reports -1, and 0 when the key
    * changes nothing here.
    */
   private int handleKeyPress(int keyCode, boolean saveMode) {
      // navigate runs before cursor2 is read, so any cursor change it makes applies to the
      // decision below.
      this.navigate(keyCode, true);
      int gameAction = this.getGameAction(keyCode);
      // Game action 8 is Canvas.FIRE. The three game key codes are accepted as the same select
      // action.
      if(gameAction == Canvas.FIRE || keyCode == Game.keyOk || keyCode == Game.bindA4 || keyCode == Game.bindB4) {
         if(this.cursor2 == 20) {
            if(this.advanceState() == -1) {
               return -1;
            }
         } else if(!saveMode) {
            if(this.helpItems2[this.cursor2].indexOf(Game.textEmptySlot) == -1) {
               Game.loadSlot(this.cursor2 + 1);
               Game.screen.resumingSlot = true;
               Game.menu.loadLevel(Game.screen.pendingLevel, false, true, false);
               return -1;
            }
         } else if(Game.screen != null) {
            // Saves into slot cursor2+1, then reloads the titles so the list shows the new save
            // before advanceState moves on.
            Game.saveSlot(this.cursor2 + 1);
            this.loadSaveSlots(false);
            if(this.advanceState() == -1) {
               return -1;
            }
         }
      } else if(keyCode == Game.keyLeft || keyCode == Game.keyRight) {
         if(this.cursor2 == 20) {
            if(this.advanceState() == -1) {
               return -1;
            }
         } else if(this.cursor2 < 19 && this.helpItems2[this.cursor2].indexOf(Game.textEmptySlot) == -1) {
            this.nextScreen = 28;
            this.pressedItem = this.cursor2;
            this.confirmState = 1;
            this.activeItems = this.helpLabels;
            this.baseX = -176;
            openedSlot = this.cursor2 + 1;
            return -1;
         }
      }

      return 0;
   }

   private void drawMainMenu(Graphics g) {
      int frameTop;
      // The frame is seven text lines plus 3 px tall. Its top edge positions both the scroll panel
      // and the title bar.
      Game.drawScrollBar(frameTop = Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true), g, this.getWidth(), this.getHeight(), 60, this.scrollY, this.panelHeight);
      int titleBottom = Game.drawTextBlock(lastUrl, g, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, frameTop, true, false, false);
      this.contentHeight = titleBottom + 90;
      this.bottomY = titleBottom + Game.lineHeight + 14;
      // With nothing selected, the first row is chosen once the layout fits above the bottom 5 px.
      // Otherwise cursorLineY parks just under the top margin.
      if(this.cursor2 == -1 && this.bottomY < this.getHeight() - 5) {
         this.cursor2 = 0;
      }

      if(this.cursor2 == -1) {
         this.cursorLineY = Game.topMargin + 5;
      }

      int y = titleBottom + 14 + 20;

      for(int i = 0; i < this.currentLabels.length; ++i) {
         // Empty labels take no vertical space, but the remaining rows keep their indices, so
         // cursor2 still matches currentLabels.
         if(!this.currentLabels[i].equals("")) {
            Game.drawText(this.currentLabels[i], g, 0, this.getWidth() / 2, y, i == this.cursor2?0:1, false, true);
            if(i == this.cursor2) {
               this.cursorLineY = y;
            }

            y += Game.lineHeight;
         }
      }

      if(busy2) {
         // The arrow animates at half the frame rate. Setting repaintNeeded keeps frames coming
         // while the busy indicator is visible.
         Game.loadingSprite.setFrame(Game.frameCounter / 2);
         Game.loadingSprite.setPosition(this.getWidth() - 25, this.getHeight() - 22);
         Game.loadingSprite.paint(g);
         Game.loadingIconShown = true;
      } else if(!coinsAwarded) {
         Game.iconSprite.setFrame(21);
         Game.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
         Game.iconSprite.paint(g);
      }

   }

   // Works out where the marker moves to for the key at cursorPos and its step per frame.
   private void layoutCursor() {
      // Screens under 200 px tall place the keyboard image 5 px lower, instead of 10 px above the
      // bottom edge. The same base is used when drawing it in drawSettingsScreen.
      byte margin = 10;
      if(this.getHeight() < 200) {
         margin = -5;
      }

      int y = this.getHeight() - Game.selectorSprite.getHeight() - margin;
      int left = this.getWidth() / 2 - Game.selectorSprite.getWidth() / 2;
      int x = left;
      this.markerFrame = 0;
      // Keys lie in rows 13 px apart: 1-10, 11-20, 21-29 shifted 3 px, and 31-38 shifted 6 px. For
      // example, 24 lands at left+42, 39 px below the base.
      if(this.cursorPos >= 1 && this.cursorPos <= 10) {
         x = left + (this.cursorPos - 1) * 13;
         y += 13;
      } else if(this.cursorPos >= 11 && this.cursorPos <= 20) {
         x = left + (this.cursorPos - 11) * 13;
         y += 26;
      } else if(this.cursorPos >= 21 && this.cursorPos <= 29) {
         x = left + (this.cursorPos - 21) * 13 + 3;
         y += 39;
      } else if(this.cursorPos >= 31 && this.cursorPos <= 38) {
         x = left + (this.cursorPos - 31) * 13 + 6;
         y += 52;
      } else if(this.cursorPos == 30) {
         x = left + 104 + 7;
         y += 39;
         this.markerFrame = 3;
      } else if(this.cursorPos == 39) {
         x = left + (this.cursorPos - 36) * 13;
         y += 66;
         this.markerFrame = 1;
      } else if(this.cursorPos == 0) {
         x = left + 104;
         y += -1;
         this.markerFrame = 2;
      }

      this.targetX = x - 4;
      this.targetY = y - 1;
      // Each step is one third of the remaining distance, truncated. For example, posX 100 and
      // targetX 40 give 20 px per step, and a gap under 3 px gives a step of 0.
      this.stepX = Math.abs(this.posX - this.targetX) / 3;
      this.stepY = Math.abs(this.posY - this.targetY) / 3;
   }

   private void drawSettingsScreen(Graphics g) {
      boolean existingAccount = this.loginExisting;
      // Row style 0 marks the focused row (formRow 0, 1 or 2) and style 1 the others.
      // labelWidth keeps the wider of the first two labels, so both fields start at the same x.
      Game.drawText(new StringBuffer().append(Game.labelPlayer).append(":").toString(), g, this.getWidth(), 10, 30, this.formRow == 0?0:1, false, false);
      int labelWidth = Game.lastTextWidth;
      Game.drawText(new StringBuffer().append(Game.labelPassword).append(":").toString(), g, this.getWidth(), 10, 50, this.formRow == 1?0:1, false, false);
      if(labelWidth < Game.lastTextWidth) {
         labelWidth = Game.lastTextWidth;
      }

      // When logging in to an existing account the help row is hidden, and the info text moves up
      // from y 97 to 77 to take its place.
      if(!existingAccount) {
         Game.drawText(new StringBuffer().append(Game.labelGender).append(":").toString(), g, this.getWidth(), 10, 70, this.formRow == 2?0:1, false, false);
         if(this.responseReady) {
            int infoX = 10;
            // When infoTab equals either info label, an animated arrow is drawn and the text
            // shifts 24 px right to clear it.
            if(this.infoTab.compareTo(Game.labelInfoA) == 0 || this.infoTab.compareTo(Game.labelInfoB) == 0) {
               infoX = infoX + 24;
               Game.loadingSprite.setFrame(Game.frameCounter / 2);
               Game.loadingSprite.setPosition(10, 92);
               Game.loadingSprite.paint(g);
               Game.loadingIconShown = true;
            }

            Game.drawText(this.infoTab, g, this.getWidth(), infoX, 97, 0, false, false);
         }
      } else if(this.responseReady) {
         int infoX = 10;
         if(this.infoTab.compareTo(Game.labelInfoA) == 0 || this.infoTab.compareTo(Game.labelInfoB) == 0) {
            infoX = infoX + 24;
            Game.loadingSprite.setFrame(Game.frameCounter / 2);
            Game.loadingSprite.setPosition(10, 72);
            Game.loadingSprite.paint(g);
            Game.loadingIconShown = true;
         }

         Game.drawText(this.infoTab, g, this.getWidth(), infoX, 77, 0, false, false);
      }

      String title;
      if(existingAccount) {
         title = new StringBuffer().append(Game.labelLogIn).append(":").toString();
      } else {
         title = Game.labelNewAccount;
      }

      Game.drawText(title, g, 240, 10, 10, 2, false, false);
      // Each field runs from just past the widest label to 25 px before the right edge. That gap
      // holds the status icons drawn at fieldX+fieldWidth+4.
      int fieldX = labelWidth + 10;
      int fieldWidth = this.getWidth() - 25 - fieldX;
      if(this.formRow == 0) {
         g.setColor(140, 40, 40);
      } else {
         g.setColor(100, 0, 0);
      }

      g.fillRect(fieldX, 28, fieldWidth, 14);
      if(this.formRow == 1) {
         g.setColor(140, 40, 40);
      } else {
         g.setColor(100, 0, 0);
      }

      g.fillRect(fieldX, 48, fieldWidth, 14);
      if(this.formRow == 0) {
         g.setColor(170, 70, 70);
      } else {
         g.setColor(130, 30, 30);
      }

      // The light top and left lines and the dark right and bottom lines give the fields a bevel.
      // The focused field is drawn in brighter shades.
      g.drawLine(fieldX, 28, fieldX + fieldWidth, 28);
      g.drawLine(fieldX, 28, fieldX, 42);
      if(this.formRow == 1) {
         g.setColor(170, 70, 70);
      } else {
         g.setColor(130, 30, 30);
      }

      g.drawLine(fieldX, 48, fieldX + fieldWidth, 48);
      g.drawLine(fieldX, 48, fieldX, 62);
      g.setColor(40, 0, 0);
      g.drawLine(fieldX + fieldWidth, 28, fieldX + fieldWidth, 42);
      g.drawLine(fieldX, 42, fieldX + fieldWidth, 42);
      g.drawLine(fieldX + fieldWidth, 48, fieldX + fieldWidth, 62);
      g.drawLine(fieldX, 62, fieldX + fieldWidth, 62);
      // Cleared so a width left over from drawing the labels is not taken as the login text's
      // extent.
      Game.lastTextWidth = 0;
      String loginText = this.login;
      if(loginText.length() > 0) {
         // Only the displayed copy gets a capital first letter; login itself is not changed.
         loginText = new StringBuffer().append(loginText.substring(0, 1).toUpperCase()).append(loginText.substring(1)).toString();
         Game.clipText = true;
         Game.drawText(loginText, g, this.getWidth(), fieldX + 2, 30, 0, false, false);
         // cut the front of a text that does not fit into the field
         if(Game.lastTextWidth > fieldX + fieldWidth - 3 && Game.lastTextWidth > 30) {
            // First guess drops about one character per 5 px of overflow. For example, a right
            // edge of 160 and a text extent of 190 drop (190+7-160)/5 = 7 characters. The loop
            // then trims one more character per pass until the "..."-prefixed text ends before
            // fieldX+fieldWidth-3.
            String tail = loginText.substring((Game.lastTextWidth + 7 - (fieldX + fieldWidth)) / 5);
            Game.clipText = true;
            Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 30, 0, false, false);

            while(Game.lastTextWidth > fieldX + fieldWidth - 3) {
               Game.clipText = true;
               Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 30, 0, false, false);
               tail = tail.substring(1);
            }

            loginText = new StringBuffer().append("...").append(tail).toString();
         }
      }

      Game.drawText(loginText, g, this.getWidth(), fieldX + 2, 30, 0, false, false);
      // The login text's extent is kept for placing the caret later.
      int loginEnd = Game.lastTextWidth;
      Game.lastTextWidth = 0;
      // The password is shown in plain text only while it is focused and being edited. Otherwise a
      // fixed five-dot mask stands in for any non-empty password, so its length is not shown.
      if(this.formRow == 1 && this.editing) {
         String passwordText = this.accountPassword;
         if(passwordText.length() > 0) {
            Game.clipText = true;
            Game.drawText(passwordText, g, this.getWidth(), fieldX + 2, 50, 0, false, false);
            if(Game.lastTextWidth > fieldX + fieldWidth - 3 && Game.lastTextWidth > 30) {
               String tail = passwordText.substring((Game.lastTextWidth + 7 - (fieldX + fieldWidth)) / 5);
               Game.clipText = true;
               Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 50, 0, false, false);

               while(Game.lastTextWidth > fieldX + fieldWidth - 3) {
                  Game.clipText = true;
                  Game.drawText(new StringBuffer().append("...").append(tail).toString(), g, this.getWidth(), fieldX + 2, 50, 0, false, false);
                  tail = tail.substring(1);
               }

               passwordText = new StringBuffer().append("...").append(tail).toString();
            }
         }

         Game.drawText(passwordText, g, this.getWidth(), fieldX + 2, 50, 0, false, false);
      } else {
         String mask = ".....";
         if(this.accountPassword.length() == 0) {
            mask = "";
         }

         Game.drawText(mask, g, this.getWidth(), fieldX + 2, 50, 0, false, false);
      }

      int passwordEnd = Game.lastTextWidth;
      // For a new account, each non-empty field gets an icon: frame 30 or 31, chosen by loginValid
      // for the login field and by passwordValid for the password field.
      if(this.login.length() > 0 && !existingAccount) {
         if(this.loginValid) {
            Game.iconSprite.setFrame(30);
         } else {
            Game.iconSprite.setFrame(31);
         }

         Game.iconSprite.setPosition(fieldX + fieldWidth + 4, 24);
         Game.iconSprite.paint(g);
      }

      if(this.accountPassword.length() > 0 && !existingAccount) {
         if(this.passwordValid) {
            Game.iconSprite.setFrame(30);
         } else {
            Game.iconSprite.setFrame(31);
         }

         Game.iconSprite.setPosition(fieldX + fieldWidth + 4, 44);
         Game.iconSprite.paint(g);
      }

      if(!existingAccount) {
         String optionText;
         // optionIndex 0 shows labelBack and 1 shows labelMale. Every other value shows labelFemale.
         if(this.optionIndex == 0) {
            optionText = Game.labelBack;
         } else if(this.optionIndex == 1) {
            optionText = Game.labelMale;
         } else {
            optionText = Game.labelFemale;
         }

         Game.drawText(optionText, g, this.getWidth(), fieldX, 70, this.formRow == 2?0:1, false, false);
      }

      if(this.editing) {
         int margin = 10;
         if(this.getHeight() < 200) {
            margin = -5;
         }

         // Uses the same base position as layoutCursor, so the marker's targets line up with the
         // keyboard image.
         int selectorY = this.getHeight() - Game.selectorSprite.getHeight() - margin;
         int selectorX = this.getWidth() / 2 - Game.selectorSprite.getWidth() / 2;
         Game.selectorSprite.setFrame(0);
         Game.selectorSprite.setPosition(selectorX, selectorY);
         Game.selectorSprite.paint(g);
         Game.markerSprite.setFrame(this.markerFrame);
         Game.markerSprite.setPosition(this.posX, this.posY);
         Game.markerSprite.paint(g);
      }

      if(this.editing) {
         // text caret after the edited field's text
         int caretY = 30;
         int textEnd = loginEnd;
         if(this.formRow == 1) {
            caretY = 50;
            textEnd = passwordEnd;
         }

         // A non-zero text end is used as an absolute x for the caret. An empty field puts the
         // caret at fieldX+1 instead.
         if(textEnd > 0) {
            fieldX = 0;
         }

         // 16777215 is 0xFFFFFF, white, so the caret is a 4 by 10 px white block.
         g.setColor(16777215);
         g.fillRect(fieldX + textEnd + 1, caretY, 4, 10);
      }

      // The bottom-right icon needs both flags set, and neither editing nor a dialog in progress.
      if(this.passwordValid && this.loginValid && !this.editing && request == null) {
         Game.iconSprite.setFrame(2);
         Game.iconSprite.setPosition(this.getWidth() - 21, this.getHeight() - 21);
         Game.iconSprite.paint(g);
      }

      if(!this.editing && request == null) {
         Game.iconSprite.setFrame(3);
         Game.iconSprite.setPosition(3, this.getHeight() - 20);
         Game.iconSprite.paint(g);
      }

   }

/*
 * Drives the game's menus and touch input. advanceState leaves the current screenId by choosing
 * the follow-up screen (nextScreen), the menu list (activeItems) and its highlighted row
 * (confirmState), and on the way out of the settings screen it writes changed options through
 * Game. Pointer handlers turn touches into key events: presses in the top strip become zone
 * keys while gameState is 2, releases in the bottom quarter fire the left or right soft key, and
 * drags longer than 25 pixels mark a gesture that cancels soft keys in states 3 and 4. Most state
 * is static and is shared with GameScreen and Game through public fields.
 */
    /**
     * Makes the back or leave transition for screenId and returns 0. It returns -1 only for case 4
     * when exitPending is set; that path changes only baseX and delay and skips the common slide
     * at the end. Screen 0 and any unlisted id leave all state as it is.
     */
    public final int advanceState() {
        boolean advanced = true;
        switch (screenId) {
            case 0:
            default:
                advanced = false;
                break;
            case 1:
                nextScreen = 0;
                confirmState = 0;
                activeItems = mainMenuLabels;
                break;
            case 2:
                nextScreen = 1;
                break;
            case 3:
                if (difficultyChanged) {
                    // Saving difficulty also writes autoDetail to slot 14 and clears
                    // Game.difficultyPending.
                    Game.saveInt("options", 4, Game.detailLevel);
                    Game.saveBoolean("options", 14, Game.autoDetail);
                    Game.difficultyPending = false;
                    difficultyChanged = false;
                }
                if (autoDetailChanged) {
                    Game.saveBoolean("options", 14, Game.autoDetail);
                    autoDetailChanged = false;
                }
                if (hintsChanged) {
                    Game.saveBoolean("options", 6, buttonEnabled[5]);
                    hintsChanged = false;
                }
                if (vibrationChanged) {
                    Game.saveBoolean("options", 3, buttonEnabled[2]);
                    vibrationChanged = false;
                }
                if (volumeChanged) {
                    Game.saveInt("options", 7, Game.volume);
                    volumeChanged = false;
                }
                // Both branches highlight row 2; prevState only decides whether that row is in
                // optionLabels or in mainMenuLabels.
                nextScreen = prevState;
                if (prevState != 0) {
                    confirmState = 2;
                    activeItems = optionLabels;
                } else {
                    confirmState = 2;
                    activeItems = mainMenuLabels;
                }
                break;
            case 4:
                if (!exitPending) {
                    nextScreen = prevState;
                    // A prevState of 1 goes back to the level menu at row 3; any other value goes
                    // to optionLabels at row 2.
                    if (prevState == 1) {
                        activeItems = levelMenuItems;
                        confirmState = 3;
                    } else {
                        activeItems = optionLabels;
                        confirmState = 2;
                    }
                } else {
                    // Puts baseX one screen width plus (getWidth()/2 - 63) to the right; with a
                    // width of 240 that gives 240 + 57 = 297.
                    baseX = getWidth() + (getWidth() / 2 - 63);
                    delay = 4;
                    return -1;
                }
                break;
            case 5:
                nextScreen = 15;
                confirmState = controlsMenu.length - 2;
                activeItems = controlsMenu;
                scrollY = 14;
                scrollTarget = 14;
                baseX = -176;
                break;
            case 6:
            case 24:
                introPhase = 1;
                idleMode = true;
                nextScreen = 0;
                // Both ids go to the main menu: case 6 highlights row 3 and case 24 highlights row
                // 0.
                confirmState = screenId == 6 ? 3 : 0;
                activeItems = mainMenuLabels;
                // The BackgroundTask is built with "intro.mid" and is not stored.
                new BackgroundTask(2, 0L, "intro.mid");
                break;
            case 7:
                nextScreen = prevState;
                if (prevState != 0) {
                    confirmState = 3;
                    activeItems = optionLabels;
                } else {
                    confirmState = 4;
                    activeItems = mainMenuLabels;
                }
                break;
            case 8:
                // Leaves play: ends the game, stops music only when detailLevel is 4 or more,
                // drops the thread reference, and goes back to state 2 with the engine idle and
                // reset.
                Game.stopMusic();
                if (Game.detailLevel >= 4) {
                    Game.playMusic();
                }
                gameThread = null;
                Game.gameState = 2;
                Game.screen.stopGame(true);
                Game.screen.startThread();
                break;
            case 9:
            case 23:
                // Row 0 is highlighted only when a saved game exists and the engine has not
                // finished; otherwise row 1 is.
                if (Game.hasSavedGame && !Game.gameFinished) {
                    confirmState = 0;
                } else {
                    confirmState = 1;
                }
                nextScreen = 0;
                activeItems = mainMenuLabels;
                break;
            case 10:
                confirmState = 4;
                nextScreen = 8;
                activeItems = optionLabels;
                break;
            case 11:
            case 26:
                confirmState = 1;
                nextScreen = 1;
                activeItems = levelMenuItems;
                break;
            case 12:
                nextScreen = 8;
                confirmState = 1;
                activeItems = optionLabels;
                break;
            case 13:
                nextScreen = 1;
                confirmState = 2;
                activeItems = levelMenuItems;
                break;
            case 14:
                corruptedMessageRu = corruptedMessageRu + "!!!";
                nextScreen = 0;
                confirmState = 1;
                activeItems = mainMenuLabels;
                break;
            case 15:
                nextScreen = 3;
                confirmState = 4;
                activeItems = gameOverItems;
                // The game-over list opens at row 4 once progress has been saved.
                Game.saveSettings();
                break;
            case 16:
                // A chosenSlot of -1 goes back to the main menu. Any other result clears the
                // highlight and moves the scroll to panelHeight, then either resets the menu
                // (online) or shows alertItems.
                if (Game.chosenSlot == -1) {
                    nextScreen = 0;
                    confirmState = 1;
                    activeItems = mainMenuLabels;
                    dragStartY = panelHeight;
                } else {
                    confirmState = -1;
                    scrollY = panelHeight;
                    scrollTarget = panelHeight;
                    dragStartY = panelHeight;
                    if (Game.hasProgress) {
                        resetMenu();
                    } else {
                        nextScreen = 9;
                        activeItems = alertItems;
                    }
                }
                break;
            case 17:
                nextScreen = 16;
                // Builds the list as the entries, then New Entry, then Back, and highlights New
                // Entry. For example, 3 entries give 5 rows with row 3 highlighted. Each element
                // of the Vector is cast to String.
                confirmState = Game.itemCount;
                activeItems = null;
                activeItems = new String[Game.itemCount + 2];
                for (int i = 0; i < Game.itemCount; i++) {
                    activeItems[i] = (String) Game.menuItems.elementAt(i);
                }
                activeItems[Game.itemCount] = Game.addLabel;
                activeItems[Game.itemCount + 1] = Game.textBack;
                break;
            case 19:
                // Without an overlay, the screen falls back to a menu unless it picks a server
                // automatically; with an overlay, it only closes the overlay.
                if (overlayImage == null) {
                    boolean hasSpecial = false;
                    if (menuItems != null) {
                        for (int i = menuItems.length - 1; i >= 0; --i) {
                            // indexOf must be above 0, so a marker at the very start of a row does
                            // not count.
                            if (menuItems[i].indexOf("|-1|-1;") > 0) {
                                hasSpecial = true;
                                break;
                            }
                        }
                    }
                    // Tries to pick a server only when lastMode or area is set and no row has the
                    // "|-1|-1;" marker.
                    if ((lastMode != -1 || area != -1) && !hasSpecial) {
                        boolean selected = false;
                        if (menuItems != null) {
                            for (int i = menuItems.length - 1; i >= 0; --i) {
                                if (menuItems[i].indexOf("-1") > 0) {
                                    // cursor2 is set to the matching row only while
                                    // selectServer(Game.keyOk) runs, then set back
                                    // to 0; the search goes from the last row back and stops at
                                    // the first match.
                                    cursor2 = i;
                                    selectServer(Game.keyOk);
                                    cursor2 = 0;
                                    selected = true;
                                    break;
                                }
                            }
                        }
                        // If no row matched, guests go to main-menu row 5; other users lose their
                        // session name and key and go to level-menu row 2.
                        if (!selected) {
                            if (guestOnly) {
                                nextScreen = 0;
                                cursor2 = 5;
                                confirmState = 5;
                                activeItems = mainMenuLabels;
                            } else {
                                Game.sessionName = null;
                                Game.sessionKey = null;
                                nextScreen = 1;
                                cursor2 = 2;
                                confirmState = 2;
                                activeItems = levelMenuItems;
                            }
                            menuItems = null;
                            request = null;
                        }
                    } else {
                        if (guestOnly) {
                            nextScreen = 0;
                            cursor2 = 5;
                            confirmState = 5;
                            activeItems = mainMenuLabels;
                        } else {
                            Game.sessionName = null;
                            Game.sessionKey = null;
                            nextScreen = 1;
                            cursor2 = 2;
                            confirmState = 2;
                            activeItems = levelMenuItems;
                        }
                        menuItems = null;
                        request = null;
                    }
                } else {
                    // Closing the overlay restores the highlight saved in serverRow and puts
                    // listStart 5 pixels past the right edge.
                    imageLoaded = false;
                    overlayImage = null;
                    confirmState = serverRow;
                    listStart = getWidth() + 5;
                    baseX = 0;
                }
                break;
            case 21:
                nextScreen = 22;
                confirmState = 0;
                activeItems = confirmItems;
                baseX = -176;
                break;
            case 22:
                // Logs out by clearing the session name and key, then shows the level menu at row
                // 2 with delay set to 4.
                Game.sessionName = null;
                Game.sessionKey = null;
                nextScreen = 1;
                confirmState = 2;
                activeItems = levelMenuItems;
                delay = 4;
                break;
            case 25:
                // A resetChoice of 1 clears the entries, all level scores and stars, deselects the
                // level and reloads the menu items. Any other choice shows alertItems with no row
                // highlighted.
                if (Game.resetChoice == 1) {
                    Game.menuItems = new Vector();
                    for (int i = 0; i < Game.slotStamps.length; ++i) {
                        Game.slotStamps[i] = 0;
                    }
                    for (int i = 0; i < Game.slotBases.length; ++i) {
                        Game.slotBases[i] = 0;
                    }
                    Game.selectSlot(-1);
                    loadMenuItems();
                    confirmState = 0;
                    baseX = -176;
                    scrollY = panelHeight;
                    scrollTarget = panelHeight;
                } else {
                    nextScreen = 9;
                    activeItems = alertItems;
                    confirmState = -1;
                }
                break;
            case 27:
                nextScreen = 1;
                activeItems = levelMenuItems;
                confirmState = 4;
                baseX = -176;
                break;
            case 28:
                // The slot list is filled first, then opened on the item that was pressed
                // (pressedItem), scrolled to 30.
                loadSaveSlots(false);
                nextScreen = 4;
                confirmState = pressedItem;
                activeItems = helpItems2;
                baseX = -176;
                scrollY = 30;
                scrollTarget = scrollY;
                break;
            case 30:
                // With coinsAwarded set this behaves like case 9; otherwise the menu is reset.
                if (coinsAwarded) {
                    if (Game.hasSavedGame && !Game.gameFinished) {
                        confirmState = 0;
                    } else {
                        confirmState = 1;
                    }
                    nextScreen = 0;
                    activeItems = mainMenuLabels;
                } else {
                    resetMenu();
                }
                break;
        }
        // Every listed case ends here and slides the panel in from 50 pixels past the right edge.
        if (advanced) {
            baseX = getWidth() + 50;
        }
        return 0;
    }

    /**
     * Fills Game.rulesText by replacing tokens in a template. Online, [LVL] becomes the
     * level name and [P] the server URL. Offline, [LVL], [N], [P] and [X] are filled first. [M] is
     * filled next with amountTemplate, whose own [X] already holds priceText, so the earlier [X]
     * pass does not touch it. [Y] is filled last.
     */
    protected static void updateStatusText() {
        if (Game.hasProgress) {
            Game.rulesText = Game.replaceToken("[LVL]", Game.onlineStatusTemplate, Game.levelName);
            Game.rulesText = Game.replaceToken("[P]", Game.rulesText, ServerLoader.buildServerUrl());
        } else {
            Game.rulesText = Game.replaceToken("[LVL]", Game.statusTemplate, Game.levelName);
            Game.rulesText = Game.replaceToken("[N]", Game.rulesText, Game.nameText);
            Game.rulesText = Game.replaceToken("[P]", Game.rulesText, Game.pointsText);
            Game.rulesText = Game.replaceToken("[X]", Game.rulesText, Game.amountText);
            String marker = Game.replaceToken("[X]", Game.amountTemplate, Game.priceText);
            Game.rulesText = Game.replaceToken("[M]", Game.rulesText, marker);
            String credits = "";
            // A null prefix adds nothing, and a space is added after a prefix that lacks one; for
            // example, prefix "$", price "5" and suffix "EUR" give "$ 5 EUR".
            if (Game.currencyPrefix != null) {
                credits = Game.currencyPrefix;
                if (!credits.endsWith(" ")) {
                    credits = credits + " ";
                }
            }
            // currencySuffix is read without a null check, so it must be non-null; an empty suffix
            // adds neither a space nor text.
            String currency = Game.currencySuffix.length() > 0 ? " " : "";
            currency = currency + Game.currencySuffix;
            Game.rulesText = Game.replaceToken("[Y]", Game.rulesText, credits + Game.priceText + currency);
        }
    }

    // Maps a touch in the top strip (split into thirds) to a key code and focus index.
    private static int hitTestZone(int x, int y) {
        int zone = 0;
        // The strip is twice the header image height. Bounds are inclusive and the left test runs
        // first, so with a width of 240 (step 80) x = 80 goes left and x = 81 goes middle. Outside
        // the strip it returns 0 and focusedField is not changed.
        int step = Game.screenWidth / 3;
        if (x >= 0 && x <= step && y >= 0 && y <= Game.headerImage.getHeight() << 1) {
            zone = Game.keyZoneLeft;
            focusedField = 2;
        } else if (x >= step && x <= step * 2 && y >= 0 && y <= Game.headerImage.getHeight() << 1) {
            zone = Game.keyZoneMiddle;
            focusedField = 1;
        } else if (x >= step * 2 && x <= step * 3 && y >= 0 && y <= Game.headerImage.getHeight() << 1) {
            zone = Game.keyZoneRight;
            focusedField = 0;
        }
        return zone;
    }

    /**
     * Saves the press position so pointerDragged can measure movement. Only play state 2 goes
     * further; every other state records the position and returns.
     */
    public final void pointerPressed(int screenX, int screenY) {
        pressX = screenX;
        pressY = screenY;
        if (Game.gameState != 2) {
            return;
        }
        // focusedField is read before the first-press reset sets it to -1, so that reset cannot
        // trigger the branch below.
        int prevFocus = focusedField;
        if (active) {
            startTime = GameScreen.tickCount + 25L;
            active = false;
            counter = 0;
            difficulty = 3;
            focusedField = -1;
        }
        int button = hitTestZone(screenX, screenY);
        // If the right zone was focused and this press is anywhere else, a full press and release
        // of keyZoneReset is sent instead of the zone key, and active is set again.
        if (prevFocus == 0 && button != Game.keyZoneRight) {
            keyPressed(Game.keyZoneReset);
            keyReleased(Game.keyZoneReset);
            active = true;
            startTime = 0;
        } else if (button != 0) {
            keyPressed(button);
        }
    }

    /**
     * A release in the bottom quarter fires a soft key: the left half gives the left key and the
     * right half the right key, with x = width/2 going left because that test runs first. For
     * example, with a height of 320 this needs y of 240 or more. After a drag, soft keys are
     * skipped in states 3 and 4.
     */
    public final void pointerReleased(int screenX, int screenY) {
        int button;
        if (screenX >= 0 && screenX <= (Game.screenWidth >> 1)
                && screenY >= (Game.screenHeight * 3 / 4) && screenY <= Game.screenHeight) {
            boolean allow = !((Game.gameState == 3 || Game.gameState == 4) && dragged);
            if (allow) {
                keyPressed(Game.keySoftLeft);
                keyReleased(Game.keySoftLeft);
            }
        } else if (screenX >= (Game.screenWidth >> 1) && screenX <= Game.screenWidth
                && screenY >= (Game.screenHeight * 3 / 4) && screenY <= Game.screenHeight) {
            boolean allow = !((Game.gameState == 3 || Game.gameState == 4) && dragged);
            if (allow) {
                keyPressed(Game.keySoftRight);
                keyReleased(Game.keySoftRight);
            }
        } else if (Game.gameState == 2 && (button = hitTestZone(screenX, screenY)) != 0) {
            keyReleased(button);
        }
        // Resetting here means each press and release pair starts a fresh drag test.
        dragged = false;
        dragDistance = 0;
    }

    /**
     * Adds up the horizontal plus vertical distance between successive move events. Once the total
     * passes 25, dragged is set; for example, moves of 10 + 8 and then 9 add up to 27. The saved
     * position is updated on every call, so each delta counts only the latest move.
     */
    public final void pointerDragged(int screenX, int screenY) {
        int dx = screenX - pressX;
        int dy = screenY - pressY;
        if (!dragged && (dx != 0 || dy != 0)) {
            dragDistance += Math.abs(dx) + Math.abs(dy);
            if (dragDistance > 25) {
                dragged = true;
                dragDistance = 0;
            }
        }
        pressX = screenX;
        pressY = screenY;
    }

    protected final void keyPressed(int key) {
        switch (Game.gameState) {
            case 1:
                Game.splash.handleKey(key);
                return;

            case 2:
                Game.screen.keyPressed(key);
                return;

            case 4:
                Game.menu.handleKey(key);
                return;

            case 5:
                Game.overlayScreen.keyPressed(key);
                return;
        }
        if (Game.blinkCount > 0 && Game.blinkMode != -1 && screenId == Game.blinkScreens[Game.blinkMode] 
                && (key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4)) {
            navigate(Game.slotKeys[Game.blinkMode], false);
        }
        // Login form: an on-screen keyboard edits the login and password fields
        if (screenId == 21) {
            if (request != null) {
                return;
            }
            String text = "";
            int update = 0;
            boolean erase = false;
            boolean editBefore = this.editing;
            if (!this.loginExisting) {
                this.formRowCount = 3;
            } else {
                this.formRowCount = 2;
            }
            if (this.editing) {
                if (this.formRow == 0) {
                    text = this.login;
                } else if (this.formRow == 1) {
                    text = this.accountPassword;
                }
            }
            if (key == Game.keyUp || key == Game.bindA2 || key == Game.bindB2) {
                if (!this.editing) {
                    this.formRow--;
                    if (this.formRow < 0) {
                        this.formRow = 0;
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
                    this.formRow++;
                    if (this.formRow >= this.formRowCount) {
                        this.formRow = this.formRowCount - 1;
                    }
                } else if (this.cursorPos == 29) {
                    this.cursorPos = 38;
                } else {
                    this.cursorPos += 10;
                    if (this.cursorPos > this.lastKeyIndex) {
                        this.cursorPos = this.lastKeyIndex;
                    }
                }
            } else if (key == Game.keyLeft || key == Game.bindA0 || key == Game.bindB0) {
                if (!this.editing) {
                    if (this.formRow == 2 && !this.loginExisting) {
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
                    if (this.formRow == 2 && !this.loginExisting) {
                        this.optionIndex++;
                        if (this.optionIndex >= 3) {
                            this.optionIndex = 0;
                        }
                    }
                } else if (this.editing) {
                    if (this.cursorPos == 38) {
                        this.cursorSection = 2;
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
                        if (this.cursorPos > this.lastKeyIndex) {
                            this.cursorPos = this.lastKeyIndex;
                        }
                    }
                }
            } else if (key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4) {
                if (!this.editing) {
                    if (this.formRow <= 1) {
                        this.cursorPos = 30;
                        this.editing = true;
                        if (this.formRow == 1) {
                            this.accountPassword = "";
                        }
                    } else if (this.formRow == 2) {
                        if (!this.loginExisting) {
                            this.optionIndex++;
                            if (this.optionIndex >= 3) {
                                this.optionIndex = 0;
                            }
                        } else {
                            this.loginExisting = false;
                            this.formRow = 0;
                            this.login = this.accountPassword = "";
                            this.optionIndex = 0;
                            this.loginValid = this.passwordValid = false;
                            Game.saveString("options", 18, this.login);
                            Game.saveString("options", 16, this.accountPassword);
                            Game.saveInt("options", 17, this.optionIndex);
                        }
                    } else if (this.formRow == 3) {
                        this.loginExisting = true;
                        this.formRow = 0;
                    }
                    this.responseReady = false;
                } else if (this.cursorPos == 0) {
                    erase = true;
                } else if (this.cursorPos == 30) {
                    this.editing = false;
                    if (this.formRow == 0) {
                        this.formRow = 1;
                    }
                } else if (text.length() < this.maxTextLength) {
                    text = text.concat(new StringBuffer().append("_1234567890qwertyuiopasdfghjkl_zxcvbnm- ".charAt(this.cursorPos)).append("").toString());
                }
            } else if (key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                if (!this.editing && this.passwordValid && this.loginValid) {
                    Game.saveString("options", 18, this.login);
                    Game.saveString("options", 16, this.accountPassword);
                    Game.saveInt("options", 17, this.optionIndex);
                    String url = new StringBuffer().append(authUrl).append("lg=")
                            .append(this.login).append("&pw=").append(this.accountPassword)
                            .append("&sx=").append(this.optionIndex).append("&rg=")
                            .append(this.loginExisting ? "0" : "1").toString();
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
                    request = new HttpFetcher(url, 20000L, false, null);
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
                if (this.formRow == 0) {
                    this.login = text;
                    this.loginValid = this.login.length() >= 4;
                } else if (this.formRow == 1) {
                    this.accountPassword = text;
                    this.passwordValid = this.accountPassword.length() >= 4;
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
            } else if (cursor2 >= 13 && cursor2 <= 15) {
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
            if (this.keyColumn == 0) {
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
        if (gameAction == Canvas.UP || key == Game.keyUp || key == Game.bindA2 || key == Game.bindB2) {
            this.firing = true;
            this.frameCount = 0;
        } else if (gameAction == Canvas.DOWN || key == Game.keyDown || key == Game.bindA3 || key == Game.bindB3) {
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
                            this.buttonEnabled[2] = Game.loadBoolean("options", 3, this.buttonEnabled[2]);
                            this.buttonEnabled[3] = Game.loadBoolean("options", 4, this.buttonEnabled[3]);
                            this.buttonEnabled[3] = Game.loadBoolean("options", 4, this.buttonEnabled[3]);
                            Game.autoDetail = Game.loadBoolean("options", 14, Game.autoDetail);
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
                            Game.saveState();
                            Game.midlet.notifyDestroyed();
                            break;
                    }
                }
                break;

            case 1:
                handleAction(key);
                break;

            case 2:
                this.screenId = 1;
                break;

            case 3:
                handleNavKey(key);
                if (Game.screen.cheatEnabled && key == Canvas.KEY_POUND) {
                    new DeviceInfoCanvas(this);
                }
                if (gameAction != Canvas.FIRE && key != Game.keyOk && key != Game.bindA4 && key != Game.bindB4 && key != Game.bindA6 && key != Game.bindB6 && key != Game.keyBack) {
                    if (this.cursor2 == 0) {
                        if (key == Game.bindA0 || key == Game.bindB0) {
                            if ((Game.volume -= 10) < 0) {
                                Game.volume = 0;
                            }
                            if (Game.volume == 0 && this.buttonEnabled[1]) {
                                toggleMusic();
                            } else {
                                Game.setVolume(Game.volume);
                            }
                            volumeChanged = true;
                        } else if (key == Game.bindA1 || key == Game.bindB1) {
                            if ((Game.volume += 10) > 100) {
                                Game.volume = 100;
                            }
                            if (Game.volume > 0 && !this.buttonEnabled[1]) {
                                toggleMusic();
                            }
                            Game.setVolume(Game.volume);
                            volumeChanged = true;
                        }
                    } else if (this.cursor2 == 2 && !Game.autoDetail) {
                        if (key == Game.bindA0 || key == Game.bindB0) {
                            if (--Game.detailLevel < 1) {
                                Game.detailLevel = 1;
                            }
                            difficultyChanged = true;
                        } else if (key == Game.bindA1 || key == Game.bindB1) {
                            if (++Game.detailLevel > 7) {
                                Game.detailLevel = 7;
                            }
                            difficultyChanged = true;
                        }
                    }
                    break;
                }
                switch (this.cursor2) {
                    case 0:
                        toggleMusic();
                        break;

                    case 1:
                        this.buttonEnabled[2] = !this.buttonEnabled[2];
                        vibrationChanged = true;
                        Game.buzzEnabled = this.buttonEnabled[2];
                        if (this.buttonEnabled[2]) {
                            Game.display.vibrate(500);
                        }
                        break;

                    case 2:
                        Game.autoDetail = !Game.autoDetail;
                        autoDetailChanged = true;
                        break;

                    case 3:
                        this.buttonEnabled[5] = !this.buttonEnabled[5];
                        Game.hintsOn = this.buttonEnabled[5];
                        hintsChanged = true;
                        if (this.buttonEnabled[5]) {
                            this.gameOverItems[3] = Game.textHintsOn;
                        } else {
                            this.gameOverItems[3] = Game.textHintsOff;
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
                if (handleKeyPress(key, this.buttonPressed) == -1) {
                    return;
                }
                break;

            case 24:
            case 6:
                if (this.idleMode) {
                    onNavigate(key);
                    if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                        this.introPhase = 1;
                        advanceState();
                    }
                } else if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack || key == Game.bindA5 || key == Game.bindB5 || key == Game.keyAlt) {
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
                onNavigate(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        advanceState();
                    }
                }
                break;

            case 5:
                handleNavKey(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        Game.deleteStore("controls");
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
                if ((gameAction = this.getGameAction(key)) == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            Game.stopMusic();
                            if (Game.detailLevel >= 4) {
                                Game.playMusic();
                            }
                            this.gameThread = null;
                            Game.gameState = 2;
                            Game.screen.stopGame(true);
                            Game.screen.startThread();
                            break;

                        case 1:
                            if (this.atExit) {
                                Game.suspendLevel();
                                this.gameThread = null;
                                Game.menu.loadLevel(Game.screen.levelIndex, true, false, false);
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
                            this.buttonEnabled[2] = Game.loadBoolean("options", 3, this.buttonEnabled[2]);
                            this.buttonEnabled[3] = Game.loadBoolean("options", 4, this.buttonEnabled[3]);
                            Game.autoDetail = Game.loadBoolean("options", 14, Game.autoDetail);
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
                            Game.saveInt("options", 4, Game.detailLevel);
                            Game.saveBoolean("options", 14, Game.autoDetail);
                            this.activeItems = this.helpItems;
                            this.nextScreen = 10;
                            this.confirmState = 0;
                            this.baseX = -176 - 0;
                            break;
                    }
                }
                break;

            case 9:
                onNavigate(key);
                if (this.currentLabels[0].equals("") && this.cursor2 == 0) {
                    this.cursor2 = 1;
                }
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            this.startLoad();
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
                onNavigate(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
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
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        System.gc();
                        if (!Game.challengeMode) {
                            new BackgroundTask(2, 0L, "intro.mid");
                            this.activeItems = this.mainMenuLabels;
                            this.nextScreen = 0;
                            this.confirmState = 0;
                            this.baseX = -176 - 0;
                        } else {
                            if (Game.pendingLogin) {
                                sendRequest();
                            }
                            Game.challengeMode = false;
                            connecting = false;
                            this.activeItems = menuItems;
                            this.nextScreen = 19;
                            this.confirmState = serverRow;
                            this.baseX = -176 - 0;
                            this.scrollY = maxScroll;
                            this.scrollTarget = maxScroll;
                        }
                        exitRequested = false;
                    } else if (exitRequested) {
                        exitRequested = false;
                        Game.menu.keyHeld = 0;
                        Game.menu.timer = 0;
                        Game.gameState = 4;
                    } else {
                        advanceState();
                    }
                }
                break;

            case 11:
                onNavigate(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        this.baseX = -176 - 0;
                        this.nextScreen = 100;
                        return;
                    }
                }
                break;

            case 12:
                handleNavKey(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    advanceState();
                }
                break;

            case 14:
                onNavigate(key);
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
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 <= 15) {
                        this.awaitingKey = true;
                    }
                    switch (this.cursor2) {
                        case 0:
                            if (this.keyColumn == 0) {
                                Game.bindA0 = -20000;
                            } else {
                                Game.bindB0 = -20000;
                            }
                            break;

                        case 1:
                            if (this.keyColumn == 0) {
                                Game.bindA1 = -20000;
                            } else {
                                Game.bindB1 = -20000;
                            }
                            break;

                        case 2:
                            if (this.keyColumn == 0) {
                                Game.bindA2 = -20000;
                            } else {
                                Game.bindB2 = -20000;
                            }
                            break;

                        case 3:
                            if (this.keyColumn == 0) {
                                Game.bindA3 = -20000;
                            } else {
                                Game.bindB3 = -20000;
                            }
                            break;

                        case 4:
                            if (this.keyColumn == 0) {
                                Game.bindA4 = -20000;
                            } else {
                                Game.bindB4 = -20000;
                            }
                            break;

                        case 5:
                            if (this.keyColumn == 0) {
                                Game.bindA5 = -20000;
                            } else {
                                Game.bindB5 = -20000;
                            }
                            break;

                        case 6:
                            if (this.keyColumn == 0) {
                                Game.bindA6 = -20000;
                            } else {
                                Game.bindB6 = -20000;
                            }
                            break;

                        case 7:
                            if (this.keyColumn == 0) {
                                Game.bindA7 = -20000;
                            } else {
                                Game.bindB7 = -20000;
                            }
                            break;

                        case 8:
                            if (this.keyColumn == 0) {
                                Game.bindA8 = -20000;
                            } else {
                                Game.bindB8 = -20000;
                            }
                            break;

                        case 9:
                            if (this.keyColumn == 0) {
                                Game.bindA9 = -20000;
                            } else {
                                Game.bindB9 = -20000;
                            }
                            break;

                        case 10:
                            if (this.keyColumn == 0) {
                                Game.bindA10 = -20000;
                            } else {
                                Game.bindB10 = -20000;
                            }
                            break;

                        case 11:
                            if (this.keyColumn == 0) {
                                Game.bindA11 = -20000;
                            } else {
                                Game.bindB11 = -20000;
                            }
                            break;

                        case 12:
                            if (this.keyColumn == 0) {
                                Game.bindA12 = -20000;
                            } else {
                                Game.bindB12 = -20000;
                            }
                            break;

                        case 13:
                            if (this.keyColumn == 0) {
                                Game.bindA13 = -20000;
                            } else {
                                Game.bindB13 = -20000;
                            }
                            break;

                        case 14:
                            if (this.keyColumn == 0) {
                                Game.bindA14 = -20000;
                            } else {
                                Game.bindB14 = -20000;
                            }
                            break;

                        case 15:
                            if (this.keyColumn == 0) {
                                Game.bindA15 = -20000;
                            } else {
                                Game.bindB15 = -20000;
                            }
                            break;

                        case 16:
                            Game.setDefaultKeys();
                            advanceState();
                            break;

                        case 17:
                            this.nextScreen = 5;
                            this.confirmState = 1;
                            this.activeItems = this.yesNoLabels;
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
                    onNavigate(key);
                } else {
                    handleNavKey(key);
                }
                if ((this.getGameAction(key) == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) && this.cursor2 != -1) {
                    if (this.cursor2 < Game.slotLimit) {
                        Game.selectSlot(this.cursor2);
                        updateStatusText();
                        Game.countFilledSlots();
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
                onNavigate(key);
                if (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (this.cursor2 == 0) {
                        String url;
                        if (Game.language.equals("rus")) {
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
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    if (openedSlot != -1 && this.cursor2 == 0) {
                        Game.clearSlot(openedSlot);
                    }
                    advanceState();
                }
                break;

            case 19:
                selectServer(key);
                break;

            case 22:
                onNavigate(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
                    switch (this.cursor2) {
                        case 0:
                            this.cursorPos = 25;
                            request = null;
                            this.login = Game.loadString("options", 18, "");
                            this.accountPassword = Game.loadString("options", 16, "");
                            this.optionIndex = Game.loadInt("options", 17, 0);
                            this.loginValid = true;
                            this.passwordValid = true;
                            if (this.login.length() < 4 || this.login.length() > 12) {
                                this.loginValid = false;
                            }
                            if (this.accountPassword.length() < 4 || this.accountPassword.length() > 12) {
                                this.passwordValid = false;
                            }
                            this.loginExisting = true;
                            this.responseReady = false;
                            layoutCursor();
                            this.posX = this.targetX;
                            this.posY = this.targetY;
                            this.screenId = 21;
                            this.formRow = 0;
                            break;

                        case 1:
                            this.cursorPos = 25;
                            request = null;
                            this.login = "";
                            this.accountPassword = "";
                            this.optionIndex = 0;
                            this.loginValid = false;
                            this.passwordValid = false;
                            this.loginExisting = false;
                            this.responseReady = false;
                            layoutCursor();
                            this.posX = this.targetX;
                            this.posY = this.targetY;
                            this.screenId = 21;
                            this.formRow = 0;
                            break;

                        case 2:
                            advanceState();
                            break;
                    }
                }
                break;

            case 30:
                if (!busy2) {
                    onNavigate(key);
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
                    onNavigate(key);
                }
                gameAction = getGameAction(key);
                if (!busy2 && (gameAction == 8 || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack)) {
                    switch (this.cursor2) {
                        case 0:
                            if (!Game.busyFlag) {
                                busy2 = true;
                                lastUrl = Game.defaultInfo;
                                ServerLoader.startLoad(true);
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
                onNavigate(key);
                if (gameAction == Canvas.FIRE || key == Game.keyOk || key == Game.bindA4 || key == Game.bindB4 || key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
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
                        handleAction(Game.keyOk);
                        firstItemHidden = savedHidden;
                    } else {
                        advanceState();
                    }
                }
                break;
        }
        repaint();
    }

    protected final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);

        switch (Game.gameState) {
            case 1:
                Game.splash.clearKey();
                return;
            case 2:
                Game.screen.keyReleased(keyCode);
                return;
            case 4:
                Game.menu.keyReleased(keyCode);
                return;
            default:
                // keys 7 and 9 release one level of the held pointer mode
                if ((keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9) && this.pointerMode > 0) {
                    pointerMode--;
                }

                if (gameAction != Canvas.UP && keyCode != Game.keyUp && keyCode != Game.bindA2 && keyCode != Game.bindB2) {
                    if (gameAction == Canvas.DOWN || keyCode == Game.keyDown || keyCode == Game.bindA3 || keyCode == Game.bindB3) {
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
            launched = Game.midlet.platformRequest(url);
        } catch (Exception e) {
            launched = false;
        }
        if (launched && tankFlag != 0) {
            Game.updateAvailable = false;
            Game.saveBoolean("options", 19, Game.updateAvailable);
        }
        if (launched || exitAfter) {
            Game.midlet.Exit();
        }
    }

    private void startLoad() {
        if (Game.offlineMode) {
            return;
        }
        if (Game.numbersState == 0 && Game.numbersRequest == null) {
            String builtUrl = new StringBuffer().append(numbersDataUrl).append("&dn=").append(Game.deviceName).append("&cd=").append(Game.clientCode).append("&vr=").append(Game.version).append("&lg=").append(Game.language).toString();
            String fullUrl = builtUrl.replace(' ', '-');
            Game.numbersRequest = new HttpFetcher(fullUrl, 10000L, false, null);
            connecting = true;
        }
        if (Game.numbersState != 0) {
            Game.numbersRequest = null;
        }
    }

    public static void buildReport(boolean ended) {
        if (Game.screen.player.score < 0) {
            Game.screen.player.score = 0;
        }
        if (!ended) {
            Game.screen.player.level = Game.levelNumber;
        }
        int cnsValue = ended ? Character.totalCoins : Game.screen.player.coins;
        int strsValue = ended ? Character.totalStars : Game.screen.player.stars;
        Game.reportQuery = new StringBuffer().append("&endm=").append(ended ? "t" : (Game.challengeWon ? "y" : "n")).append("&exp=").append(Game.experience).append("&cns=").append(cnsValue).append("&strs=").append(strsValue).append("&oid=").append(Game.opponentId).append("&tlvl=").append(Game.tankLevel).toString();
        Game.reportData = new StringBuffer().append("").append(Game.screen.player.level).append(";").append(Game.screen.player.score).append(";").append(Game.screen.player.kills).append(";").append(Game.screen.player.deaths).append(";").append(Game.encode(Game.screen.player.weapons)).append(";").append(Game.encode(Game.screen.player.upgrades)).append(";").append(Game.screen.player.rank).append(";").append(Game.screen.player.armor).append(";").append(Game.screen.player.speed).append(";").append(Game.screen.player.firepower).append(";").append(Game.screen.player.reload).append(";").append(Game.screen.player.shotsFired).append(";").append(Game.screen.player.shotsHit).append(";").append(Game.screen.player.bonuses).append(";").append(Game.screen.player.lives).append(";").append(Game.screen.player.bombs).append(";").append(Game.screen.player.shields).append(";").toString();
        Game.pendingLogin = true;
    }

    public final void sendRequest() {
        HttpFetcher request = new HttpFetcher(new StringBuffer().append(baseUrl).append(password).append(Game.reportQuery).toString(), 12000L, true, Game.reportData);
        // wait for the request to finish, then pause before returning
        while (true) {
            if (!request.done) {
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
            result = new StringBuffer().append(result).append("&lng=").append(Game.language).toString();
            String locale = System.getProperty("microedition.locale");
            result = new StringBuffer().append(result).append("&llg=").append(locale != null ? locale : "0").toString();
            result = new StringBuffer().append(result).append("&cd=").append(Game.clientCode).toString();
            result = new StringBuffer().append(result).append("&rk=").append((new Integer(Game.loadInt("temp", 2, 0))).toString()).toString();
            int fps = Game.loadInt("stat", 2, 0);
            result = new StringBuffer().append(result).append("&fps=").append(fps).toString();
            int csr = Game.loadInt("stat", 3, 0);
            result = new StringBuffer().append(result).append("&csr=").append(csr).toString();
            int csm = Game.loadInt("stat", 4, 0);
            result = new StringBuffer().append(result).append("&csm=").append(csm).toString();
            int csf = Game.loadInt("stat", 5, 0);
            result = new StringBuffer().append(result).append("&csf=").append(csf).toString();
            int cso = Game.loadInt("stat", 6, 0);
            result = new StringBuffer().append(result).append("&cso=").append(cso).toString();
            String prefix = "";
            result = new StringBuffer().append(result).append("&sr=").append(prefix).append(getWidth()).append("x").append(getHeight()).toString();
            return result.replace(' ', '-');
        } catch (Exception e) {
            return url;
        }
    }

    private static String signUrl(String baseUrl) {
        String builtUrl = new StringBuffer().append(baseUrl).append("sec=2").append("&dn=").append(Game.deviceName).append("&cd=").append(Game.clientCode).append("&vr=").append(Game.version).append("&lg=").append(Game.language).append("&").toString();
        return builtUrl.replace(' ', '-');
    }

    public static void pingServer() {
        if (System.currentTimeMillis() - lastPingTime >= 0L) {
            lastPingTime = System.currentTimeMillis() + 10000L;
            new HttpFetcher(emptyUrl, 50L, true, null);
        }
    }

    public static void requestRepaint() {
        if (Game.canvas != null) {
            frameIndex++;
            blankScreen = true;
            Game.canvas.repaint();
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
                        if (!java.lang.Character.isDigit(code.charAt(i))) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        Game.saveInt("temp", 2, Integer.parseInt(code));
                        Game.registered = true;
                        lastUrl = Game.codeAcceptedText;
                    }
                }
            } else if (code.equals("coins") && Game.menu != null) {
                Game.menu.addCoins(coinAmount);
                granted = true;
            }
        }
        if (!granted) {
            if (fromSms) {
                if (purchaseType == 2) {
                    lastUrl = Game.smsErrorText;
                } else {
                    lastUrl = Game.codeInvalidText;
                }
            } else if (Game.menu != null) {
                Game.menu.purchaseFailed();
            }
        }
        coinsAwarded = granted;
        Game.canvas.repaint();
        busy2 = false;
    }
}
