import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
	private static byte[][] palettes;
	private static byte[][][] colorStyles;
	private static byte[] pngBuffer;
	private static byte[] imageRecord;
	private static int pngPos;
	private static int chunkStart;
	private static int[] crcTable;
	public static byte[] pngHeader = {(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0 };
	public static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, (byte) 174, 66, 96, (byte) 130 };
	private static char[] fontChars;
	private static int fontImageIndex;
	private static int fontCharCount;
	private static int glyphCount;
	private static byte spaceWidth;
	private static short[] glyphWidths;
	private static short[] glyphHeights;
	private static short[] glyphSrcX;
	private static short[] glyphSrcY;
	private static short[] glyphOffsetY;
	private static Image[] fontImages;
	private static int fontBaseline;
	public static int fontHeight;
	public static int[][] keyMap;
	public static int[][] keyTiming;
	public static int[] heldKeys = new int[1];
	public static int[] actionQueue = new int[1];
	public static int heldKeyCount;
	public static int eventCount;
	public static int keyClock;
	public static boolean inputPaused = false;
	public static boolean skipNextKey = false;
	private static int cheatCode = 0;
	private static int cheatDigits = 0;
	public static int cheatModulus;
	public static boolean fullCheat = false;
	public static boolean levelCheat = false;
	public static int backgroundColor;
	private static boolean fullRedraw = false;
	public static Image backBuffer;
	public static Graphics backGraphics;
	private static short[][] dirtyRects = new short[30][4];
	private static byte dirtyCount = 0;
	private static short bufferWidth;
	public static short bufferHeight;
	private static short scrollX;
	private static short scrollY;
	private static boolean needsRebuild;
	private static int pendingDx;
	private static int pendingDy;
	private static int tileImageCount;
	private static short[][] tileImageInfo;
	public static Image[] tileImages;
	public static short[][] tileDefs;
	public static short firstTileCount;
	public static int[][] tilePatterns;
	public static short[] cellIds;
	public static byte mapRows;
	public static byte mapColumns;
	public static int offsetX;
	public static int offsetY;
	public static int viewX = 0;
	public static int viewY = 0;
	private static int viewWidth = 208;
	private static int viewHeight = 208;
	private static int drawX = 0;
	private static int drawY = 0;
	private static int wrapDrawX = 208;
	private static int wrapDrawY = 208;
	private static byte tilePaletteIndex = -1;
	public static short[] tileRecolors = null;
	private static int musicTrack = -1;
	private static int queuedTrack = -1;
	private static Player[] players = new Player[21];
	private static boolean[] playerActive = new boolean[21];
	private static byte[] playerRefCounts = new byte[21];
	public static int playingSlot = -1;
	public static boolean soundPlaying = false;
	private static char[] punctuation = {'.', ',', ';', ':', '?', '!'};
	private static char firstLabelChar;
	private static char lastLabelChar;
	private static short[][] textLines;
	private static int wordCount;
	private static short[][] wordGlyphs;
	private static byte[] wordWidths;
	private static byte wordSpacing;
	private static short[][] punctuationGlyphs;
	private static byte[] punctuationWidths;
	public static byte languageIndex;
	private static short[][] languageNames;
	private static short[][][] menuScreens;
	private static short historyPos;
	private static short[] screenHistory;
	private static short[] parentScreens;
	private static short[][] screenElements;
	private static int currentScreen;
	private static int currentRow;
	private static boolean canSelect;
	private static boolean canGoBack;
	private static int searchStartRow = -1;
	public static GameCanvas instance;
	private static Display display;
	public static int gameState;
	private static boolean canvasActive = true;
	private static boolean repaintEnabled = true;
	private static long lastFrameTime = 0L;
	private static long frameStartTime = System.currentTimeMillis();
	public static boolean isPaused = false;
	public static boolean resumed = false;
	public static Random random;
	private static boolean buildMenuOpen;
	private static boolean effectsPlaying;
	private static boolean roundOver;
	public static boolean soundOn = false;
	private static boolean firstMenuEntry = true;
	private static byte[] elementSelectable = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private static long splashTime = 0L;
	private static Image bootSplashImage = null;
	private static int[][] keyTimings = {{2, 200, 0, 0}, {3, 200, 0, 0}, {0, 200, 0, 0}, {1, 200, 0, 0}, {5, -1, 0, 0},
			{4, 1000, 0, 0}, {6, 1000, 0, 0}};
	private static int[][] keyCodes = {{2, KEY_NUM4, -3}, {3, KEY_NUM6, -4}, {0, KEY_NUM2, -1}, {1, KEY_NUM8, -2}, {5, -6}, {4, -7, KEY_NUM5, KEY_NUM5, -5},
			{6, KEY_NUM0}};
	private static byte[] unitTypes;
	private static byte[] cellXs;
	private static byte[] cellYs;
	private static byte[] unitFlags;
	private static byte[] unitHealth;
	private static byte[][] buildingDefs;
	private static byte[] typeByCode;
	public static byte[] unitTypeCounts;
	public static int unitCount;
	public static int roadCount;
	private static Image cursorImage;
	private static Image arrowUp;
	private static Image arrowDown;
	private static Image rightArrow;
	private static Image leftArrow;
	private static Image markerImage;
	private static Image blockedImage;
	private static int cursorScreenX;
	private static int cursorScreenY;
	private static int cursorCellX;
	private static int cursorCellY;
	private static int blockWidth;
	private static int blockHeight;
	private static int cursorCellCode;
	private static long bounceTime = 0L;
	private static byte mapCursorMode;
	private static boolean canConfirm;
	private static boolean flagF;
	private static boolean placedHousing;
	private static int placingType;
	private static int dragStartX;
	private static int dragStartY;
	private static boolean canUp;
	private static boolean canDown;
	private static boolean canRight;
	private static boolean canLeft;
	public static int anchorX;
	public static int anchorY;
	public static int dragType;
	public static int anchorCode;
	public static byte[] patternUnitTypes;
	public static int boardPixelWidth;
	public static int boardPixelHeight;
	private static byte[] tileImageCodes;
	public static int goldValue2;
	public static int bonusPoints22;
	public static int silverValue;
	public static int pattern22Units;
	public static int happinessBonus;
	private static boolean canBuyCrew;
	public static int menuCategory;
	private static int selectedBuildType;
	private static boolean hasCrewStation;
	private static Image[] categoryIcons;
	private static Image[] itemIcons;
	private static boolean gameMenuOpen;
	private static boolean statsOpen;
	public static boolean freePlay;
	public static boolean hintActive;
	private static boolean stateFlag5;
	public static boolean introUnread;
	private static boolean needsSpecialLand;
	private static long keyBlinkElapsed;
	private static long keyBlinkTimer;
	private static byte menuRedrawPending = 1;
	private static boolean introQueued;
	public static int routeCount;
	public static int[] routeLineCounts;
	public static int[] routeColors;
	public static byte[][][] routePointX;
	public static byte[][][] routePointY;
	public static boolean[][] walkable;
	public static int mapLabelCount;
	public static String[] mapLabels;
	public static byte[] mapLabelX;
	public static byte[] mapLabelY;
	public static int mapIconCount;
	public static byte[] mapIconTypes;
	public static byte[] mapIconX;
	public static byte[] mapIconY;
	public static int cityCount;
	public static byte[] cityOwners;
	public static byte[] cityX;
	public static byte[] cityY;
	public static int mapViewX = 0;
	public static int mapViewY = 0;
	public static int mapMaxX = 0;
	public static int mapMaxY = 0;
	public static byte[] factionIds = {5, 2, 3, 4, 6};
	public static int viewTargetX;
	public static int viewTargetY;
	public static int selectedFaction = 0;
	public static int selectedCity = 0;
	public static Image[] mapIconImages;
	public static Image[] statusIcons;
	public static Sprite conqueredMarker;
	public static Sprite capitalMarker;
	public static byte mapScrolling;
	public static byte diplomacyState;
	public static int mapLabelWidth = 30;
	public static byte factionInfoPage = 0;
	public static int troopCount = 0;
	public static byte mapDirty = 1;
	public static String messagePlaceName;
	public static byte playerFaction;
	public static boolean silentFlash = false;
	private static boolean leftKeyImageShown;
	public static short[] bestScores;
	public static int unlockedLevels = 1;
	public static byte hasSavedGame;
	public static byte savedFastMode;
	private static byte chosenLevel;
	private static int menuSet;
	private static int scrollTextOffset;
	private static int textWidth;
	private static boolean fromFreePlayChoice;
	private static int loadingPercent;
	private static boolean showLoadingBar;
	private static int saveBarPercent;
	private static boolean showSaveBar;
	private static byte exitChoice;
	public static byte hasSettingsRecord = 0;
	private static short[] dotGlyphs;
	private static boolean captionShown;
	private static int rankingRows;
	private static int rankingTotal;
	private static byte languageChoice;
	private static boolean stepBackOnReturn = false;
	private static Image cornerImage;
	private static Image borderImage;
	private static Image smallCornerImage;
	private static int panelTextX;
	private static int panelTextY;
	private static int panelTextWidth;
	private static int panelTextHeight;
	private static int panelTextId;
	private static int autoScrollLine;
	private static int panelVisibleLines;
	private static int panelLineCount;
	private static long autoScrollTimer;
	private static Image panelPicture;
	private static boolean keyBlinkActive;
	private static boolean keyBlinkVisible;
	private static int adviceRuleIndex;
	private static byte[][] adviceRules;
	private static short[] adviceMessageIds;
	private static boolean weeklyAdviceDue = true;
	private static boolean eventsPending = true;
	public static boolean sideTwoSurplus;
	public static boolean sideTwoShortage;
	public static boolean sideOneShortage;
	public static boolean sideOneSurplus;
	public static int bestAnnouncedStage;
	public static int lastCheckedStage;
	public static int savedRightKeyTextId;
	private static byte[] queueTypes = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static int[] queueMessageIds = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static byte[] queuePortraits = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static byte[] queuePictures = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static String[] queuePlaceNames = {"", "", "", "", "", "", "", "", "", ""};
	private static int queueIndex = 0;
	private static int money;
	private static int population;
	private static int happiness;
	private static int policeLevel;
	private static int healthLevel;
	private static int educationLevel;
	private static int expenses;
	private static int currentYear;
	private static int month;
	private static int week;
	private static long weekTimer;
	private static int elapsedYears;
	private static int elapsedMonths;
	private static int elapsedWeeks;
	private static long elapsedTime;
	private static int sideOneOutput;
	private static int thirdSupply;
	private static int sideTwoOutput;
	private static int sideOneCapacity;
	private static int sideOneStock;
	private static int sideTwoCapacity;
	private static int sideTwoStock;
	private static int growthStage;
	private static int maxGrowthStage;
	private static int debtStartWeek;
	private static boolean goalWarningShown;
	private static int crewLimit;
	private static int idleCrews;
	private static int busyCrews;
	private static int[] pactTimers = {0, 0, 0, 0, 6};
	private static int[] tradeTimers = {0, 0, 0, 0, 0};
	private static short[] tradeAmounts = {-5, 5, 2, 4, 6};
	private static byte[] tradeGoods = {1, 0, 1, 1, 0};
	private static byte[] tradeChances = {1, 0, 1, 1, 0};
	private static byte[] tradeBonusPaid = {0, 0, 0, 0, 0};
	private static short[] tradeBonusPrices = {10, 20, 20, 40, 2};
	private static int[] tradeBonusTimers = {0, 0, 0, 0, 0};
	private static int[] tributeTimers = {0, 0, 0, 0, 0};
	private static int[] factionArmies = {5, 2, 3, 4, 6};
	private static int[] factionDefenses = {6, 4, 3, 2, 5};
	private static int[] troopsSent = {0, 0, 0, 0, 0};
	private static byte[] attackIntervals = {3, 1, 25, 4, 12};
	private static int[] attackTimers = {5, 2, 3, 4, 6};
	private static byte[] factionFlags = {64, 16, 64, 20, 64};
	private static int cycleCount;
	private static int[] floaterX;
	private static int[] floaterY;
	private static byte[] floaterSpeed;
	private static long floaterTimer;
	private static Sprite floaterSprite;
	private static int[] wandererX;
	private static int[] wandererY;
	private static byte[] wandererSpeed;
	private static long wandererTimer;
	private static Sprite[] wandererSprites;
	private static byte ambientFlags = 0;
	private static Sprite[] collectibleSprites;
	private static byte[] collectibleX;
	private static byte[] collectibleY;
	private static Image imageBackdrop;
	private static Image imageSideTab;
	private static Sprite progressMarker;
	private static int fireStartMonth;
	private static int incidentStartMonth;
	private static int defenseStrength;
	private static int bodyTextId;
	private static int tipTextId;
	private static int loadingKeyTextId;
	private static int loadedKeyTextId;
	private static int titleTextId;
	private static int stageNameTextId;
	private static int goalHeadingTextId;
	private static boolean loadingDone;
	private static boolean startAtMenu;
	private static byte redrawBackground = 0;
	private static Image heartFull;
	private static Image heartThreeQuarter;
	private static Image heartHalf;
	private static Image heartEmpty;
	private static Image coinIcon;
	private static Image coinIconAlt;
	private static Image coinIconShadow;
	private static Image hudLeftCap;
	private static Image hudRightCap;
	private static Image leftKeyCancelIcon;
	private static Image leftKeyDefaultIcon;
	public static Image leftKeyImage;
	public static int rightKeyTextId;
	private static int leftKeyTextId;
	private static boolean showYearMinus;
	private static short[] minusGlyphs;
	private static short[] commaGlyphs;
	private static boolean blinkOn;
	private static long hudBlinkTimer;
	private static Image buildIcon;
	private static Image gameMenuIcon;
	private static Image purchaseIcon;
	private static Image demolishIcon;
	private static Image imageMenuE;
	private static Image infoIcon;
	private static Image helpIcon;
	private static Image militaryIcon;
	private static Image tradeIcon;
	private static Image sideOneTradeIcon;
	private static Image sideTwoTradeIcon;
	private static Image thirdColumnIcon;
	private static Image tradeBonusIcon;
	private static Image dispatchIcon;
	private static Image tributeIcon;
	private static Image pactIcon;
	private static Image confirmIcon;
	private static Image cancelIcon;
	private static Image increaseIcon;
	private static Image decreaseIcon;
	private static boolean actionRingOpen;
	private static boolean ringFullyOpen;
	private static boolean ringFlashing;
	private static int phase;
	private static int flashCount;
	private static Image[] actionImages;
	private static int selectedRingSlot;
	private static Image co1Image;
	private static Image co3Image;
	private static Image co4Image;
	private static Image co2Image;
	private static Image alertImage;
	private static boolean alertOpen;
	private static boolean alertSlidIn;
	private static boolean pauseOnClose;
	private static int scrollPos;
	private static int alertTime;
	public static int fireCount;
	private static Sprite[] fireSprites;
	private static int[] fireBuildings;
	private static Sprite[] crewSprites;
	private static byte[] crewTimers;
	private static byte fireAlertDelay;
	private static int incidentCount;
	private static Sprite[] incidentSprites;
	private static int[] incidentBuildings;
	private static byte[] incidentTimers;
	private static byte incidentAlertDelay;
	private static int incidentLimit;
	private static Sprite bombSprite;
	private static byte[] bombCell;
	private static byte bombFuse;
	private static Sprite defuseSprite;
	private static byte defuseTimer;
	private static Sprite strikeSprite;
	private static int strikeX;
	private static int strikeY;
	private static short[] strikeBounds;
	public static byte strikePhase;
	private static int[] strikeTargets;
	private static int strikeTargetCount;
	public static boolean strikeHidden;
	public static byte shakeX;
	public static byte shakeY;
	private static int quakeTimer;
	private static int[] quakeTargets;
	private static int quakeTargetCount;
	private static int[] wipeTargets;
	private static int wipeTargetCount;
	public static long tickAccumulator = 0L;
	public static int selectionX;
	public static int selectionY;
	public static boolean titleLoaded = false;
	private static byte activeFlashes;
	private static Sprite[] flashSprites;
	private static int[] flashUnits;
	private static byte pendingFlashes;
	private static int activeWalkers;
	private static Sprite[] walkerSprites;
	private static byte[][] walkerStates;
	private static long walkerTimer;
	public static int currentLevel;
	public static int savedLevel;
	public static int stageMapId;
	public static int levelCount;
	public static int freePlayStage;
	public static int nextEventWeek;
	public static int eventInterval;
	public static int mapRecolorId;
	public static int stageAmbientFlags;
	public static int targetPopulation;
	public static byte educationWeight;
	public static byte healthWeight;
	public static byte happinessWeight;
	public static byte policeWeight;
	public static int educationBase;
	public static int educationBonus;
	public static int educationDecayMonth;
	public static int healthBase;
	public static int healthBonus;
	public static int healthDecayMonth;
	public static int happinessBase;
	public static int happinessDecayMonth;
	public static int policeBase;
	public static int policeBonus;
	public static int policeDecayMonth;
	public static boolean resumeSaved;
	public static short lastScore;
	private static Image victoryImage;
	private static Image defeatImage;
	private static int victoryTitleId;
	private static int defeatTitleId;
	private static int scoreLabelId;
	private static int happinessLabelId;
	private static int policeLabelId;
	private static int healthLabelId;
	private static int educationLabelId;
	private static int bannerIconA;
	private static int bannerIconB;
	private static int footerIconA;
	private static int footerIconB;
	private static int nextLabelId;
	private static int resultPage;
	public static boolean helpOpen;
	private static int helpTitleId;
	private static int helpTextId;
	private static int scrollIndex;
	private static int helpTopic;
	private static Image eventPicture;
	private static int eventPictureId = -1;
	private static Image eventPicture2;
	private static Image eventPicture1;
	private static Image eventPicture0;
	private static Image eventPicture3;
	private static Image eventPicture4;
	private static Image eventPicture5;
	private static Image eventPicture6;
	private static Image eventPicture7;
	private static Image eventPicture8;
	private static Image eventPicture9;
	private static Image imageOverlay;
	private static int titlePixelWidth;
	private static int titlePixelHeight;
	private static int titleScrollX;
	private static int titleScrollY;
	public static int[] cloudX;
	public static int[] cloudY;
	public static int flyerX;
	public static int flyerY;
	public static int firstBirdX;
	public static int firstBirdY;
	public static int secondBirdX;
	public static int secondBirdY;
	private static Sprite cloudSprite;
	private static Sprite firstBirdSprite;
	private static Sprite secondBirdSprite;
	private static Sprite flyerSprite;
	private static int slideOffset;
	private static byte slideSide;
	private static int titleBlinkTimer;
	private static int titleScrollEndY;
	private static Image chestImage;
	public static byte introStep;
	private static int slideDuration;
	private static int slideIndex;
	private static int slideTimer;
	private static Image titleSplashImage;
	public static int stageTimer;
	public static byte endingStage;
	public static byte scrollStep;
	public static int scrollTarget;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	public static Sprite leftSideSprite;
	public static Sprite bodySprite;
	public static Sprite legSprite;
	public static Sprite columnSprite;
	public static Image titleImage;
	public static Image bubbleImage;
	public static int[] enemyX;
	public static int[] enemyY;
	public static int bodyX;
	public static int bodyY;
	public static Sprite rightSideSprite;
	public static Sprite frogSprite;
	public static Sprite endingCloudSprite;
	public static Sprite birdSprite;
	public static Sprite sparkleSprite;
	public static int[] endingCloudX;
	public static int[] endingCloudY;
	public static int[] birdX;
	public static int[] birdY;
	private static int sideOneGain;
	private static int sideTwoGain;
	private static int subtotalLabel;
	private static int totalLabel;
	private static int thirdRowLabel;
	private static int rankLabel;
	private static int armyLabel;
	private static int statsPage;
	private static int statsRow;
	private static int statsColumn;
	private static String capitalName;
	public static boolean aboutOpen;
	private static int detailTitleId;
	private static int detailLabelId;
	private static short[] detailValueGlyphs;
	private static int detailTextId;
	private static int layoutHeight;
	private static Image splashImage;
	private static int currentTextId;
	private static int elementItemCount;
	private static boolean timingEnabled = true;
	private static long lastPaintTime = 0L;
	private static int actionType;
	public static int pattern24Units;
	private static int rankingFirstLevel;
	public static int pattern23Units;
	private static boolean purchaseMode;
	private static int sideOneLoss;
	private static int sideTwoLoss;
	private static int captionTextId;
	private static boolean won;

	private static final void buildCrcTable() {
		if (crcTable != null) {
			return;
		}
		crcTable = new int[256];
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int j = 8; --j >= 0;) {
				if ((crc & 1) != 0) {
					crc = 0xedb88320 ^ (crc >>> 1);
				} else {
					crc >>>= 1;
				}
			}
			crcTable[i] = crc;
		}
	}

	private static final void loadPalettes() {
		if (palettes != null) {
			return;
		}
		try {
			DataInputStream is = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/Pal.bin"));
			int palCount = is.read();
			palettes = new byte[palCount][];
			for (int i = 0; i < palCount; i++) {
				short palLen = is.readShort();
				palettes[i] = new byte[palLen];
				int size = 0;
				for (int remaining = palLen; (size = is.read(palettes[i], palLen - remaining, remaining)) < remaining; remaining -= size)
					;
			}
			is.close();
		} catch (Exception e) {
			// loading failures are ignored
		}
	}

	private static final void loadStyles() {
		if (colorStyles != null) {
			return;
		}
		try {
			DataInputStream is = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/Sty.bin"));
			int stylesCount = is.read();
			colorStyles = new byte[stylesCount][][];
			for (int i = 0; i < stylesCount; i++) {
				int pairsNum = is.read();
				colorStyles[i] = new byte[pairsNum][];
				int pairLen = is.read();
				for (int j = 0; j < pairsNum; j++) {
					int size = 0;
					int extra = pairLen;
					if (j == 0) {
						extra++;
					}
					colorStyles[i][j] = new byte[extra];
					for (; (size = is.read(colorStyles[i][j], colorStyles[i][j].length - extra, extra)) < extra; extra -= size)
						;
				}
			}
			is.close();
		} catch (Exception e) {
			// loading failures are ignored
		}
	}

	private static byte[] remapPalette(byte palIndex, short[] recolors) {
		byte[] tmpPal = new byte[palettes[palIndex].length - 4];
		System.arraycopy(palettes[palIndex], 0, tmpPal, 0, tmpPal.length);
		for (int i = 0; i < recolors.length; i++) {
			if (recolors[i] == -1) {
				continue;
			}
			int styleIndex = (recolors[i] >>> (6 + 2)) & 0xFF;
			int index = recolors[i] & 0xFF;
			byte[] ref = colorStyles[styleIndex][0];
			if (ref[0] != palIndex) {
				continue;
			}
			byte[] newPal = colorStyles[styleIndex][index + 1];
			for (int j = 1; j < ref.length - 1; j += 3) {
				for (int k = 0; k < tmpPal.length; k += 3) {
					if (tmpPal[k] == ref[j] && tmpPal[k + 1] == ref[j + 1] && tmpPal[k + 2] == ref[j + 2]) {
						System.arraycopy(newPal, j - 1, tmpPal, k, 3);
					}
				}
			}
		}
		return tmpPal;
	}

	private static final void writeInt(long val) {
		pngBuffer[pngPos++] = (byte) ((val >>> 24) & 0xFF);
		pngBuffer[pngPos++] = (byte) ((val >>> 16) & 0xFF);
		pngBuffer[pngPos++] = (byte) ((val >>> 8) & 0xFF);
		pngBuffer[pngPos++] = (byte) ((val) & 0xFF);
	}

	private static long crc32(byte[] buf, int pos, int len) {
		int crc = 0xffffffff;
		while (--len >= 0) {
			crc = crcTable[(crc ^ buf[pos++]) & 0xff] ^ (crc >>> 8);
		}
		return ~crc & 0xffffffffL;
	}

	private static final Image createPngImage(byte paletteIndex, short[] recolors) {
		int w = imageRecord[0] & 0xFF;
		int h = imageRecord[1] & 0xFF;
		// -1 selects the palette stored in the image (byte 2), falling back to palette 0
		if (paletteIndex == -1) {
			paletteIndex = imageRecord[2];
		}
		if (paletteIndex == -1) {
			paletteIndex = 0;
		}

		int crc;
		int len = palettes[paletteIndex].length - 4;
		pngPos = 0;

		System.arraycopy(pngHeader, 0, pngBuffer, 0, pngHeader.length);
		pngPos += pngHeader.length;
		pngBuffer[19] = (byte) w;
		pngBuffer[23] = (byte) h;
		crc = (int) crc32(pngBuffer, 12, 17);
		writeInt(crc);

		writeInt(len);
		chunkStart = pngPos;
		//write PLTE chunk header
		pngBuffer[pngPos++] = (byte) 80;
		pngBuffer[pngPos++] = (byte) 76;
		pngBuffer[pngPos++] = (byte) 84;
		pngBuffer[pngPos++] = (byte) 69;
		if (recolors == null) {
			System.arraycopy(palettes[paletteIndex], 0, pngBuffer, pngPos, len + 4);
			pngPos += len + 4;
		} else {
			System.arraycopy(remapPalette(paletteIndex, recolors), 0, pngBuffer, pngPos, len);
			pngPos += len;
			crc = (int) crc32(pngBuffer, chunkStart, pngPos - chunkStart);
			writeInt(crc);
		}
		writeInt(1);
		//write tRNS chunk: palette entry 0 is fully transparent
		chunkStart = pngPos;
		pngBuffer[pngPos++] = (byte) 116;
		pngBuffer[pngPos++] = (byte) 82;
		pngBuffer[pngPos++] = (byte) 78;
		pngBuffer[pngPos++] = (byte) 83;
		pngBuffer[pngPos++] = (byte) 0;
		crc = (int) crc32(pngBuffer, chunkStart, pngPos - chunkStart);
		writeInt(crc);
		len = (w + 1) * h;
		writeInt(len + 11);
		//write IDAT chunk header
		chunkStart = pngPos;
		pngBuffer[pngPos++] = (byte) 73;
		pngBuffer[pngPos++] = (byte) 68;
		pngBuffer[pngPos++] = (byte) 65;
		pngBuffer[pngPos++] = (byte) 84;
		// zlib header followed by a single stored deflate block
		pngBuffer[pngPos++] = (byte) 0x78;
		pngBuffer[pngPos++] = (byte) 0xda;
		pngBuffer[pngPos++] = (byte) 0x01;
		// little-endian block length and its one's complement
		pngBuffer[pngPos++] = (byte) (len & 255);
		pngBuffer[pngPos++] = (byte) ((len >>> 8) & 255);
		pngBuffer[pngPos] = (byte) ~pngBuffer[pngPos - 2];
		pngPos++;
		pngBuffer[pngPos] = (byte) ~pngBuffer[pngPos - 2];
		pngPos++;
		int row = 0;
		int srcPos = 4;
		while (row < h) {
			pngBuffer[pngPos++] = (byte) 0;
			System.arraycopy(imageRecord, srcPos, pngBuffer, pngPos, w);
			pngPos += w;
			srcPos += w;
			row++;
		}
		// precomputed Adler-32 and IDAT CRC stored after the pixels
		System.arraycopy(imageRecord, srcPos, pngBuffer, pngPos, 8);
		pngPos += 8;
		System.arraycopy(pngTrailer, 0, pngBuffer, pngPos, pngTrailer.length);
		pngPos += pngTrailer.length;
		return Image.createImage(pngBuffer, 0, pngPos);
	}

	private static final boolean sameShorts(short[] a, short[] b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	private static short[] copyShorts(short[] s) {
		if (s == null) {
			return null;
		}
		short[] copy = new short[s.length];
		System.arraycopy(s, 0, copy, 0, s.length);
		return copy;
	}

	public static final void initImageBuilder() {
		allocBuffers(7000);
	}

	public static final void allocBuffers(int imgsBufferSize) {
		loadPalettes();
		loadStyles();
		if (pngBuffer == null) {
			pngBuffer = new byte[imgsBufferSize + 861];
		}
		if (imageRecord == null) {
			imageRecord = new byte[imgsBufferSize];
		}
		buildCrcTable();
	}

    public static final void releaseBuffers() {
        pngBuffer = null;
        imageRecord = null;
        crcTable = null;
    }

    public static final Image loadImage(short packed, byte paletteIndex, short[] recolors) {
        return loadImageFromPack(packed, paletteIndex, recolors);
    }

    public static final Image loadImageFromPack(short packed, byte paletteIndex, short[] recolors) {
        int pack = packed >>> 8 & 255;
        int entry = packed & 255;

        try {
            String path = pack > 0 && pack < 10 ? "/0" + pack : "/" + pack;
            DataInputStream in = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(path));
            int position = in.skipBytes(1 + 2 * entry);
            int imageOffset = in.readUnsignedShort();
            position += 2;
            in.skipBytes(imageOffset - position);

            short length = in.readShort();
            int bytesRead = 0;
            for (int remaining = length; (bytesRead = in.read(imageRecord, length - remaining, remaining)) < remaining; remaining -= bytesRead) {
            }

            in.close();
        } catch (Exception ignored) {
        }

        return createPngImage(paletteIndex, recolors);
    }

    public static final Image[] loadImages(byte pack, Image[] images, short[] ids, short[][] info, byte paletteIndex, short[] recolors) {
        return loadImagesFromPack(pack, images, ids, info, paletteIndex, recolors);
    }

    public static final Image[] loadImagesFromPack(byte pack, Image[] images, short[] ids, short[][] info, byte paletteIndex, short[] recolors) {
        try {
            String path = pack > 0 && pack < 10 ? "/0" + pack : "/" + pack;
            DataInputStream in = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(path));
            in.skipBytes(1);
            in.skipBytes(in.readUnsignedShort() - 3);

            int entry = 0;
            short prevIndex = -1;
            Image prevImage = null;
            short[] prevRecolors = null;

            for (short id : ids) {
                if (id != -1 && images[id] == null) {
                    short index = info[id][0];
                    short[] imageRecolors = recolors;
                    if (recolors == null && info[id][2] != -1 && info[id][3] != -1) {
                        imageRecolors = new short[1];
                        imageRecolors[0] = (short) ((info[id][2] << 8) + info[id][3]);
                    }

                    if (index == prevIndex && sameShorts(imageRecolors, prevRecolors)) {
                        images[id] = prevImage;
                    } else if (index == prevIndex && !sameShorts(imageRecolors, prevRecolors)) {
                        images[id] = createPngImage(paletteIndex, imageRecolors);
                        prevImage = images[id];
                        prevRecolors = copyShorts(imageRecolors);
                    } else if (index != prevIndex) {
                        prevIndex = index;
                        for (; entry != index; ++entry) {
                            in.skipBytes(in.readShort());
                        }

                        short length = in.readShort();
                        int bytesRead = 0;
                        for (int remaining = length; (bytesRead = in.read(imageRecord, length - remaining, remaining)) < remaining; remaining -= bytesRead) {
                        }

                        ++entry;
                        images[id] = createPngImage(paletteIndex, imageRecolors);
                        prevImage = images[id];
                        prevRecolors = copyShorts(imageRecolors);
                    }
                }
            }
            in.close();
        } catch (Exception ignored) {
        }
        return images;
    }

    public static final int toSpriteTransform(int flags) {
        switch (flags) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 7;
            case 8:
                return 3;
            case 16:
                return 6;
            default:
                return 0;
        }
    }

    private static final void allocateGlyphArrays() {
        glyphWidths = new short[glyphCount];
        glyphHeights = new short[glyphCount];
        glyphSrcX = new short[glyphCount];
        glyphSrcY = new short[glyphCount];
        glyphOffsetY = new short[glyphCount];
        fontImages = new Image[1];
    }

    private static final void loadFontImage(String file, int idx) {
        if (fontImages[idx] == null) {
            try {
                fontImages[idx] = Image.createImage(file);
            } catch (IOException io) {
            }
        }
    }

    private static final void readFontGlyphs(String file, int idx, DataInputStream in) {
        try {
            glyphCount = in.readShort() + 1;
            initFont();

            for (int i = 1; i < glyphCount; ++i) {
                int glyph = glyphIndex(in.readChar());
                glyphWidths[glyph] = (short) in.readUnsignedByte();
                glyphHeights[glyph] = (short) in.readUnsignedByte();
                glyphSrcX[glyph] = (short) in.readUnsignedByte();
                glyphSrcY[glyph] = (short) in.readUnsignedByte();
                glyphOffsetY[glyph] = (short) in.readUnsignedByte();
            }
        } catch (IOException io) {
        }

        loadFontImage(file, idx);
    }

    private static final void drawGlyph(Graphics g, int idx, int x, int y) {
        y -= glyphOffsetY[idx];
        short width = glyphWidths[idx];
        short height = glyphHeights[idx];
        int srcX = glyphSrcX[idx] & 255;
        int srcY = glyphSrcY[idx] & 255;

        g.setClip(x, y, width, height);
        g.drawImage(fontImages[fontImageIndex], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    private static final void resetGlyphArrays() {
        fontImages = new Image[1];
        glyphWidths = new short[glyphCount];
        glyphHeights = new short[glyphCount];
        glyphSrcX = new short[glyphCount];
        glyphSrcY = new short[glyphCount];
        glyphOffsetY = new short[glyphCount];
    }

    private static final void initCharTable() {
        fontChars = new char[glyphCount];
        fontCharCount = 0;
        if (glyphCount >= 10) {
            for (int i = 0; i < 10; ++i) {
                fontChars[i] = (char) (48 + i);
            }
            fontCharCount = 10;
        }
    }

    private static final int glyphIndex(char c) {
        for (int i = 0; i < fontCharCount; ++i) {
            if (fontChars[i] == c) {
                return i;
            }
        }
        fontChars[fontCharCount] = c;
        ++fontCharCount;
        return fontCharCount - 1;
    }

    private static final void initFont() {
        if (glyphCount != 0) {
            allocateGlyphArrays();
            initCharTable();
            fontImageIndex = 0;
            resetGlyphArrays();
        }
    }

    private static final void loadFont(String dataFile, String imageFile, int idx) {
        try {
            DataInputStream in = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(dataFile));
            byte height = in.readByte();
            byte baseline = in.readByte();
            spaceWidth = in.readByte();
            fontBaseline = baseline;
            fontHeight = height;
            readFontGlyphs(imageFile, idx, in);
            int space = glyphIndex(' ');
            glyphWidths[space] = spaceWidth;

            in.close();
            System.gc();
        } catch (Exception e) {
        }
        System.gc();
    }

    private static final void loadFontNumber(int number, int idx) {
        String path = '/' + "fn" + number;
        loadFont(path, path + ".png", idx);
    }

    private static final void drawGlyphs(Graphics g, short[] glyphs, int x, int y) {
        int penX = x;
        int penY = y + fontBaseline;
        for (int i = 0; i < glyphs.length; ++i) {
            drawGlyph(g, glyphs[i], penX, penY);
            penX += glyphWidths[glyphs[i]] + 1;
        }
    }

    private static final void drawGlyphsAnchored(Graphics g, short[] glyphs, int x, int y, int anchor) {
        if ((anchor & Graphics.BASELINE) != 0) {
            y -= fontBaseline;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getFontHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= getFontHeight() >> 1;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            x -= glyphsWidth(glyphs) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= glyphsWidth(glyphs);
        }

        drawGlyphs(g, glyphs, x, y);
    }

    private static final void drawNumber(Graphics g, int value, int x, int y, int anchor) {
        short[] digits;

        if (value == 0) {
            digits = new short[1];
            digits[0] = 0;
        } else {
            int count = 0;
            int rest;
            for (rest = value; rest > 0; rest /= 10) {
                ++count;
            }

            digits = new short[count];
            rest = value;
            for (int i = count - 1; i >= 0; --i) {
                digits[i] = (short) (rest % 10);
                rest /= 10;
            }
        }
        drawGlyphsAnchored(g, digits, x, y, anchor);
    }

    private static final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawGlyphsAnchored(g, toGlyphs(text), x, y, anchor);
    }

    private static final void drawString(Graphics g, String text, int x, int y) {
        drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static final int glyphsWidth(short[] glyphs) {
        if (glyphs == null) {
            return 0;
        }

        int length = glyphs.length;
        int width = 0;
        for (int i = 0; i < length; ++i) {
            width += glyphWidths[glyphs[i]] + 1;
        }

        return width;
    }

    private static final int getFontHeight() {
        return fontHeight;
    }

    private static short[] toGlyphs(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        short[] glyphs = new short[length];

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            int slot;
            for (slot = 0; slot < fontCharCount; ++slot) {
                if (c == fontChars[slot]) {
                    glyphs[i] = (short) (slot & 255);
                    break;
                }
            }
            if (slot == fontCharCount) {
                return null;
            }
        }

        return glyphs;
    }

    private static final boolean glyphsEqual(short[] first, short[] second) {
        boolean equal = false;
        if (first != null && second != null) {
            int length = first.length;
            if (length == second.length) {
                equal = true;
                for (int i = length - 1; i >= 0; --i) {
                    if (first[i] != second[i]) {
                        equal = false;
                        i = -1;
                    }
                }
            }
            return equal;
        }
        return false;
    }

    private static final void pressKey(int key) {
        if (heldKeyCount < 1) {
            heldKeys[heldKeyCount] = key;
            ++heldKeyCount;
        }
    }

    private static final void releaseKey(int key) {
        for (int i = 0; i < heldKeyCount; ++i) {
            if (heldKeys[i] == key) {
                System.arraycopy(heldKeys, i + 1, heldKeys, i, heldKeyCount - 1 - i);
                if (heldKeyCount > 0) {
                    --heldKeyCount;
                }
                --i;
            }
        }
    }

    private static final boolean isKeyHeld(int key) {
        return heldKeyIndex(key) >= 0;
    }

    private static final int heldKeyIndex(int key) {
        for (int i = 0; i < heldKeyCount; ++i) {
            if (heldKeys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    public final void keyPressed(int keyCode) {
        if (skipNextKey) {
            skipNextKey = false;
            return;
        }
        if (inputPaused) {
            resetInput();
            return;
        }

        int found = 0;
        int action = -1;

        if (keyMap == null) {
            return;
        }

        // The last eight digits typed in state 15 are checked against the cheat codes.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 && gameState == 15) {
            if (cheatDigits == 8) {
                cheatCode %= cheatModulus;
                --cheatDigits;
            }

            cheatCode = cheatCode * 10 + (keyCode - KEY_NUM0);
            ++cheatDigits;

            if (cheatDigits == 8 && eventCount < 1) {
                if (cheatCode == 84836316) {
                    fullCheat = true;
                }
                if (cheatCode == 61363848) {
                    levelCheat = true;
                }
            }
        }

        for (int row = 0; row < keyMap.length; ++row) {
            for (int i = 1; i < keyMap[row].length; ++i) {
                if (keyCode == keyMap[row][i]) {
                    found = 1;
                    action = keyMap[row][0];
                    break;
                }
            }
            if (found == 1) {
                break;
            }
        }

        if (action != -1) {
            pressKey(action);
        }
    }

    public final void keyReleased(int keyCode) {
        if (inputPaused) {
            resetInput();
            return;
        }

        int found = 0;
        int action = -1;

        if (keyMap == null) {
            return;
        }

        for (int row = 0; row < keyMap.length; ++row) {
            for (int i = 1; i < keyMap[row].length; ++i) {
                if (keyCode == keyMap[row][i]) {
                    found = 1;
                    action = keyMap[row][0];
                    break;
                }
            }
            if (found == 1) {
                break;
            }
        }

        if (action != -1) {
            releaseKey(action);
        }
    }

    public static final void initCheatModulus() {
        cheatModulus = 1;
        for (int i = 1; i < 8; ++i) {
            cheatModulus *= 10;
        }
    }

    public static final void resetInput() {
        heldKeyCount = 0;
        eventCount = 0;
        cheatCode = 0;
        cheatDigits = 0;
        keyClock = 0;
        // the key clock starts again: start + held = -1, which it never reaches, so no earlier press reads as still held
        for (int row = 0; keyTiming != null && row < keyTiming.length; ++row) {
            keyTiming[row][2] = -1;
            keyTiming[row][3] = 0;
        }
    }

    private static final void setKeyMap(int[][] map, int[][] timing) {
        keyMap = map;
        keyTiming = timing;
        resetInput();
    }

    public static final void updateKeys(long timeDelta) {
        int prevClock = keyClock;
        keyClock += (int) timeDelta;
        eventCount = 0;

        if (keyTiming == null) {
            eventCount = heldKeyCount;
            System.arraycopy(heldKeys, 0, actionQueue, 0, heldKeyCount);
            return;
        }

        for (int row = 0; row < keyTiming.length; ++row) {
            int action = keyTiming[row][0];
            int interval = keyTiming[row][1];
            int start = keyTiming[row][2];
            int held = keyTiming[row][3];
            if (isKeyHeld(action)) {
                boolean fire;
                if (start + held == prevClock) {
                    keyTiming[row][3] += (int) timeDelta;
                    fire = held >= interval && interval >= 0;
                } else {
                    keyTiming[row][2] = keyClock;
                    keyTiming[row][3] = 0;
                    fire = true;
                }
                if (fire && eventCount < 1) {
                    actionQueue[eventCount++] = action;
                }
            }
        }
    }

    public static final void setViewport(int x, int y, int width, int height, int dx, int dy) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        createBackBuffer(viewWidth, viewHeight);
    }

    public static final void flushBuffer(Graphics g) {
        drawDirtyRects(g);
    }

    private static final void createBackBuffer(int width, int height) {
        backBuffer = null;
        while (backBuffer == null) {
            try {
                backBuffer = Image.createImage(width, height);
            } catch (Exception exception) {
            }
        }

        backGraphics = backBuffer.getGraphics();
        bufferWidth = (short) width;
        bufferHeight = (short) height;
    }

    public static final void releaseBackBuffer() {
        backGraphics = null;
        backBuffer = null;
        bufferWidth = 0;
        bufferHeight = 0;
    }

    private static final void drawDirtyRects(Graphics g) {
        for (int i = 0; i < dirtyCount; ++i) {
            short[] rect = dirtyRects[i];
            int x0 = rect[0] + scrollX;
            int y0 = rect[1] + scrollY;
            short width = rect[2];
            short height = rect[3];
            g.setClip(viewX + rect[0], viewY + rect[1], width, height);
            int right = x0 + width;
            g.drawImage(backBuffer, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            if (scrollX != 0 || scrollY != 0) {
                if (right > bufferWidth) {
                    g.drawImage(backBuffer, wrapDrawX, drawY, Graphics.TOP | Graphics.LEFT);
                }
                if (y0 + height > bufferHeight) {
                    g.drawImage(backBuffer, drawX, wrapDrawY, Graphics.TOP | Graphics.LEFT);
                    if (right > bufferWidth) {
                        g.drawImage(backBuffer, wrapDrawX, wrapDrawY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        dirtyCount = 0;
        fullRedraw = false;
    }

    public static final void requestRebuild() {
        needsRebuild = true;
    }

    private static final void resetScroll() {
        scrollX = 0;
        scrollY = 0;
        drawX = viewX;
        drawY = viewY;
        wrapDrawX = drawX + viewWidth;
        wrapDrawY = drawY + viewHeight;
        drawMap(backGraphics, 0, 0, bufferWidth, bufferHeight, 0, 0);
    }

    private static final void scrollBuffer(int deltaX, int deltaY) {
        if (deltaX != 0) {
            if (scrollX + deltaX > bufferWidth) {
                deltaX = scrollX + deltaX - bufferWidth;
                scrollBuffer(bufferWidth - scrollX, 0);
                scrollX = 0;
            } else if (scrollX + deltaX < 0) {
                deltaX += scrollX;
                scrollBuffer(-scrollX, 0);
                scrollX = bufferWidth;
            }

            short oldX = scrollX;
            scrollX += deltaX;
            short srcX;
            int width;
            int destX;
            if (deltaX < 0) {
                srcX = scrollX;
                width = -deltaX;
                destX = scrollX;
            } else {
                srcX = oldX;
                width = deltaX;
                destX = -((bufferWidth - scrollX) % bufferWidth);
            }

            offsetX -= deltaX;
            drawMap(backGraphics, srcX, scrollY, width, bufferHeight - scrollY, destX, scrollY);
            if (scrollY != 0) {
                drawMap(backGraphics, srcX, 0, width, scrollY, destX, scrollY - bufferHeight);
            }
        }
        if (deltaY != 0) {
            if (scrollY + deltaY > bufferHeight) {
                deltaY = scrollY + deltaY - bufferHeight;
                scrollBuffer(0, bufferHeight - scrollY);
                scrollY = 0;
            } else if (scrollY + deltaY < 0) {
                deltaY += scrollY;
                scrollBuffer(0, -scrollY);
                scrollY = bufferHeight;
            }

            short oldY = scrollY;
            scrollY += deltaY;
            short srcY;
            int height;
            int destY;
            if (deltaY < 0) {
                srcY = scrollY;
                height = -deltaY;
                destY = scrollY;
            } else {
                srcY = oldY;
                height = deltaY;
                destY = -((bufferHeight - scrollY) % bufferHeight);
            }

            offsetY -= deltaY;
            drawMap(backGraphics, scrollX, srcY, bufferWidth - scrollX, height, scrollX, destY);
            if (scrollX != 0) {
                drawMap(backGraphics, 0, srcY, scrollX, height, scrollX - bufferWidth, destY);
            }
        }
    }

    public static final void applyScroll() {
        if (pendingDx != 0 || pendingDy != 0) {
            if (!needsRebuild) {
                if (Math.abs(pendingDx) < bufferWidth && Math.abs(pendingDy) < bufferHeight) {
                    scrollBuffer(pendingDx, pendingDy);
                } else {
                    offsetX -= pendingDx;
                    offsetY -= pendingDy;
                    requestRebuild();
                }
                drawX = viewX - scrollX;
                drawY = viewY - scrollY;
                wrapDrawX = drawX + viewWidth;
                wrapDrawY = drawY + viewHeight;
            } else {
                offsetX -= pendingDx;
                offsetY -= pendingDy;
            }
            pendingDx = 0;
            pendingDy = 0;
        }
        if (needsRebuild) {
            needsRebuild = false;
            rebuildBuffer();
        }
    }

    private static final void rebuildBuffer() {
        resetScroll();
        markAllDirty();
    }

    public static final void addDirtyRect(int x, int y, int width, int height) {
        if (!fullRedraw) {
            boolean visible = true;
            if (x < 0) {
                if (-x >= width) {
                    visible = false;
                }
                x = 0;
            }
            if (y < 0) {
                if (-y >= height) {
                    visible = false;
                }
                y = 0;
            }
            if (x + width > viewWidth) {
                if (x >= viewWidth) {
                    visible = false;
                }
                width = viewWidth - x;
            }
            if (y + height > viewHeight) {
                if (y >= viewHeight) {
                    visible = false;
                }
                height = viewHeight - y;
            }
            if (visible) {
                ++dirtyCount;
                if (dirtyCount > dirtyRects.length) {
                    width = viewWidth;
                    height = viewHeight;
                    x = 0;
                    y = 0;
                }

                if (x == 0 && y == 0 && width == viewWidth && height == viewHeight) {
                    dirtyCount = 1;
                    fullRedraw = true;
                }

                dirtyRects[dirtyCount - 1][0] = (short) x;
                dirtyRects[dirtyCount - 1][1] = (short) y;
                dirtyRects[dirtyCount - 1][2] = (short) width;
                dirtyRects[dirtyCount - 1][3] = (short) height;
            }
        }
    }

    private static final void markAllDirty() {
        if (!fullRedraw) {
            addDirtyRect(0, 0, viewWidth, viewHeight);
        }
    }

    public static final void scroll(int dx, int dy) {
        pendingDx += dx;
        pendingDy += dy;
        markAllDirty();
    }

    private static final void loadTileDefs(DataInputStream firstIn, DataInputStream secondIn) {
        try {
            int firstCount = firstIn.readUnsignedByte();
            firstTileCount = (short) firstCount;
            int totalTiles = firstCount + secondIn.readUnsignedByte();
            tileDefs = new short[totalTiles][];

            boolean[] usedImages = new boolean[tileImageCount];
            readTileDefs(firstIn, 0, firstTileCount, usedImages);
            readTileDefs(secondIn, firstTileCount, totalTiles - firstTileCount, usedImages);

            if (tileImages == null) {
                tileImages = new Image[tileImageCount];
            }

            int usedCount = 0;
            for (int idx = 0; idx < tileImageCount; ++idx) {
                if (usedImages[idx]) {
                    ++usedCount;
                } else {
                    tileImages[idx] = null;
                }
            }

            short[] ids = new short[usedCount];
            short next = 0;
            for (short idx = 0; idx < tileImageCount; ++idx) {
                if (usedImages[idx]) {
                    ids[next] = idx;
                    ++next;
                }
            }

            loadImages((byte) 0, tileImages, ids, tileImageInfo, tilePaletteIndex, tileRecolors);
        } catch (IOException ex) {
        }
    }

    private static final void readTileDefs(DataInputStream in, int offset, int count, boolean[] usedImages) {
        try {
            for (int i = 0; i < count; ++i) {
                short image = (short) in.readUnsignedByte();
                if (image != 255) {
                    usedImages[image] = true;
                }

                short first = (short) in.readUnsignedByte();
                short second = (short) in.readUnsignedByte();
                tileDefs[i + offset] = new short[3 + first + second];
                tileDefs[i + offset][0] = image;
                tileDefs[i + offset][1] = first;
                tileDefs[i + offset][2] = second;
                in.readByte();
            }
        } catch (IOException ex) {
        }
    }

    private static final void releaseTileImages() {
        tileImages = null;
    }

    private static final void drawCell(int x, int y, int cellIndex, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        short[] cell = tileDefs[cellIndex];
        g.setClip(x, y, 24, 24);
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
        if (cell[0] != 255) {
            Image image = tileImages[cell[0]];
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toSpriteTransform(tileImageInfo[cell[0]][1]), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static final void loadTileImageTable() {
        DataInputStream dis;
        try {
            dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/t"));
            byte b = dis.readByte();
            tileImageCount = dis.readUnsignedByte();
            tileImageInfo = new short[tileImageCount][4];
            byte[] tileTypes = new byte[tileImageCount];
            for (int i = 0; i < tileImageCount; i++) {
                tileImageInfo[i][0] = (short) dis.readUnsignedByte();
                tileImageInfo[i][1] = (short) dis.readUnsignedByte();
                b = dis.readByte();
                tileImageInfo[i][2] = -1;
                tileImageInfo[i][3] = -1;
                for (int j = 0; j < b; j += 2) {
                    tileImageInfo[i][2] = (short) dis.readUnsignedByte();
                    tileImageInfo[i][3] = (short) dis.readUnsignedByte();
                }
                dis.readShort();
                tileTypes[i] = (byte) dis.readShort();
            }
            dis.close();
            System.gc();
            setTileImageCodes(tileTypes);
        } catch (ClassNotFoundException e) {
            // empty catch block
        } catch (IOException e) {
            // empty catch block
        }
    }

    private static final void drawMap(Graphics g, int x, int y, int width, int height, int offx, int offy) {
        int startWidth = 0;
        int startHeight = 0;
        int startX = x - 24;
        int startY = y - 24;
        int endX = x + width;
        int endY = y + height;
        g.setColor(backgroundColor);
        g.setClip(x, y, width, height);
        g.fillRect(x, y, width, height);
        int drawX = offx + offsetX - 24;
        int drawY = offy - 24 + offsetY;
        int line = 0;
        int column = 0;
        drawX += line;
        for (column = 0; column < mapColumns; ++column) {
            drawX += 24;
            drawY = offy - 24;
            drawY += offsetY;
            line = 0;
            while (line < mapRows) {
                drawY += 24;
                if (drawX > endX) {
                    line = mapRows;
                    column = mapColumns;
                    continue;
                }
                if (drawY > endY) {
                    line = mapRows;
                    continue;
                }
                if (drawX >= startX && drawY >= startY) {
                    drawCell(drawX, drawY, cellIds[column * mapRows + line] & 255, x, y, width, height, g);
                }
                ++line;
            }
        }
    }

    public static final void loadLevel(int level, int entryId) {
        String path = "/m" + level + "";
        try {
            DataInputStream dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(path));
            byte b = dis.readByte();
            readMapGrid(dis);
            skipEntries(dis, entryId, true);
            short[] trailingIds = new short[dis.readUnsignedByte()];
            for (int i = 0; i < trailingIds.length; ++i) {
                trailingIds[i] = dis.readShort();
            }
            dis.close();
            dis = null;
            System.gc();
            loadTileImageTable();
            path = "/ts" + level + "";
            DataInputStream tileSetDis = null;
            DataInputStream tileTableDis = null;
            tileSetDis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(path));
            b = tileSetDis.readByte();
            tileTableDis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/bt"));
            b = tileTableDis.readByte();
            loadTileDefs(tileSetDis, tileTableDis);
            tileTableDis.close();
            tileTableDis = null;
            tileSetDis.close();
            tileSetDis = null;
            System.gc();
            requestRebuild();
        } catch (ClassNotFoundException e) {
            // empty catch block
        } catch (IOException e) {
            // empty catch block
        }
    }

    public static final void clearMap() {
        mapRows = 0;
        mapColumns = 0;
        backgroundColor = 0;
        releaseTileImages();
        cellIds = null;
    }

    private static final void skipEntries(DataInputStream dis, int entryId, boolean include) {
        try {
            int entries = dis.readUnsignedByte();
            int i = 0;
            while (i < entries) {
                dis.readShort();
                dis.readByte();
                int first = 0;
                dis.readByte();
                int second = 0;
                ++i;
            }
        } catch (IOException e) {
            // empty catch block
        }
    }

    private static final void readMapGrid(DataInputStream dis) {
        try {
            mapColumns = dis.readByte();
            mapRows = dis.readByte();
            backgroundColor = 0;
            byte b = dis.readByte();
            b = dis.readByte();
            b = dis.readByte();
            cellIds = new short[mapRows * mapColumns];
            for (int i = 0; i < mapColumns; ++i) {
                for (int j = 0; j < mapRows; ++j) {
                    cellIds[i * mapRows + mapRows - j - 1] = (short) ((cellIds[i * mapRows + mapRows - j - 1] & 65280) + dis.readUnsignedByte());
                    b = dis.readByte();
                }
            }
        } catch (IOException e) {
            // empty catch block
        }
    }

    private static final void setCell(int y, int x, int cellValue, boolean secondTileSet) {
        if (secondTileSet) {
            cellIds[y * mapRows + x] = (short) ((cellIds[y * mapRows + x] & 65280) + (cellValue + firstTileCount));
        } else {
            cellIds[y * mapRows + x] = (short) ((cellIds[y * mapRows + x] & 65280) + cellValue);
        }
    }

    public static final void loadTilePatterns(String path) {
        if (tilePatterns != null) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(path));
            tilePatterns = new int[dis.readByte()][];
            int i = 0;
            while (i < tilePatterns.length) {
                int count = dis.readByte();
                tilePatterns[i] = new int[count];
                int j = 0;
                while (j < tilePatterns[i].length) {
                    // Packed as: bits 0-7 row, bits 8-15 column, bits 16+ cell value
                    tilePatterns[i][j] = (tilePatterns[i][j] & -256) + dis.readByte();
                    tilePatterns[i][j] = (tilePatterns[i][j] & -65281) + ((byte) (-dis.readByte()) << 8);
                    tilePatterns[i][j] = (tilePatterns[i][j] & 65535) + (dis.readByte() << 16);
                    ++j;
                }
                ++i;
            }
            dis.close();
            dis = null;
            System.gc();
        } catch (ClassNotFoundException e) {
            // empty catch block
        } catch (IOException e) {
            // empty catch block
        }
    }

    public static final void applyTiles(int pattern, int y, int x) {
        int i = 0;
        while (i < tilePatterns[pattern].length) {
            setCell((tilePatterns[pattern][i] & 255) + y, (tilePatterns[pattern][i] >>> 8 & 255) + x, tilePatterns[pattern][i] >>> 16 & 65535, true);
            ++i;
        }
    }

    public static final void playMusic(int slot, String name, boolean play) {
        createPlayer(slot, name, "audio/midi", true, play);
        if (musicTrack == -1) {
            musicTrack = slot;
        } else if (queuedTrack == -1) {
            queuedTrack = slot;
        }
    }

    public static final void releasePlayer(int slot) {
        if (playerRefCounts[slot] > 0) {
            playerRefCounts[slot]--;
            if (playerRefCounts[slot] == 0) {
                try {
                    players[slot].close();
                    players[slot] = null;
                } catch (Exception e) {
                    // empty catch block
                }
                playerActive[slot] = false;
            }
            if (slot == musicTrack) {
                musicTrack = -1;
            } else if (queuedTrack == slot) {
                queuedTrack = -1;
            }
        }
    }

    public static final void stopAllPlayers() {
        for (int i = 0; i < players.length; ++i) {
            if (players[i] == null) continue;
            playerRefCounts[i] = 1;
            closePlayer(i);
            releasePlayer(i);
            players[i] = null;
        }
        musicTrack = -1;
        queuedTrack = -1;
    }

    public static final void startPlayer(int slot) {
        if (slot != -1 && slot != playingSlot && players[slot] != null) {
            if (players[slot].getState() != Player.STARTED) {
                try {
                    players[slot].start();
                } catch (Exception e) {
                    // empty catch block
                }
            }
            soundPlaying = true;
        }
    }

    private static final void stopPlayer(int slot) {
        try {
            players[slot].stop();
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void restartPlayer(int slot) {
        try {
            players[slot].start();
        } catch (Exception e) {
            // empty catch block
        }
    }

    public static final void closePlayer(int slot) {
        releasePlayerResources(slot, false);
    }

    public static final void releasePlayerResources(int slot, boolean deallocate) {
        try {
            if (players[slot] != null) {
                players[slot].stop();
            }
            if (deallocate) {
                players[slot].deallocate();
            }
        } catch (Exception e) {
            // empty catch block
        }
        playingSlot = -1;
        soundPlaying = false;
    }

    private static final void onPlayerEvent(Player player, String event, Object data) {
        try {
            if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
                startPlayer(playingSlot);
            } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                closePlayer(playingSlot);
            } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
                if (player.equals(players[musicTrack])) {
                    if (queuedTrack != -1) {
                        releasePlayer(musicTrack);
                        musicTrack = queuedTrack;
                        queuedTrack = -1;
                        startPlayer(musicTrack);
                    } else {
                        try {
                            player.start();
                        } catch (Exception e) {
                            // empty catch block
                        }
                    }
                } else {
                    restartPlayer(musicTrack);
                }
            } else if (event.equals("recordStopped") || event.equals(PlayerListener.STOPPED)) {
                player.deallocate();
            }
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void createPlayer(int slot, String path, String contentType, boolean ignored, boolean active) {
        try {
            if (playerRefCounts[slot] == 0) {
                playerActive[slot] = active;
                players[slot] = Manager.createPlayer(Class.forName("MainMidlet").getResourceAsStream(path), contentType);
                players[slot].realize();
                // Wait until the player reaches the REALIZED state
                while (players[slot].getState() != Player.REALIZED) {
                    Thread.currentThread();
                    Thread.yield();
                }
                VolumeControl volumeControl = (VolumeControl) players[slot].getControl("VolumeControl");
                volumeControl.setLevel(65);
                players[slot].addPlayerListener(instance);
            }
            playerRefCounts[slot]++;
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void initTextTables() {
        wordSpacing = (byte) glyphsWidth(toGlyphs(" "));
        wordGlyphs = new short[1024][];
        wordWidths = new byte[1024];
        punctuationWidths = new byte[punctuation.length];
        punctuationGlyphs = new short[punctuation.length][];
        wordCount = 0;
        int i = 0;
        while (i < punctuationWidths.length) {
            punctuationGlyphs[i] = toGlyphs("" + punctuation[i]);
            ++i;
        }
        resetWidths();
        textLines = new short[317][];
    }

    private static final int punctuationIndex(char c) {
        int punctuationId = -1;
        int pos = 0;
        while (pos < punctuation.length) {
            if (punctuation[pos] == c) {
                punctuationId = pos + 1;
            }
            ++pos;
        }
        return punctuationId;
    }

    private static final int labelIndex(String s) {
        int index = -1;
        if (s.length() == 1) {
            char c = s.charAt(0);
            index = c - firstLabelChar;
            if (index < 0 || index > lastLabelChar - firstLabelChar) {
                index = -1;
            }
        }
        return index;
    }

    private static final int internWord(short[] run) {
        int index = -1;
        int pos = 0;
        while (pos < wordCount) {
            if (glyphsEqual(run, wordGlyphs[pos])) {
                index = pos;
                break;
            }
            ++pos;
        }
        if (index == -1) {
            index = wordCount++;
            wordGlyphs[index] = run;
        }
        return index;
    }

    private static final String readUtfString(DataInputStream dis) {
        String s = null;
        try {
            s = dis.readUTF();
        } catch (IOException e) {
            // empty catch block
        }
        return s;
    }

    private static String[] splitWords(String s) {
        int count = 0;
        for (int i = 0; i != -1; i = s.indexOf(" ", i)) {
            ++i;
            ++count;
        }
        for (int i = 0; i != -1; i = s.indexOf("\n", i)) {
            ++i;
            ++count;
        }
        if (--count == 0) {
            count = 1;
        }
        String[] words = new String[count];
        int i = 0;
        int wordIndex = 0;
        while (wordIndex < count) {
            int newlineAt = s.indexOf("\n", i);
            int spaceAt = s.indexOf(" ", i);
            if (newlineAt == -1) {
                newlineAt = 9999999;
            }
            if (spaceAt == -1) {
                spaceAt = 9999999;
            }
            int end = spaceAt;
            if (newlineAt < spaceAt) {
                end = newlineAt;
            }
            if (++end == 10000000) {
                words[wordIndex] = s.substring(i);
            } else {
                words[wordIndex] = s.substring(i, end);
                i = end;
            }
            ++wordIndex;
        }
        return words;
    }

    private static final int punctuationWidthAt(int punctuationId) {
        byte value = 0;
        if (punctuationId != 0) {
            value = punctuationWidths[punctuationId - 1];
        }
        return value;
    }

    private static final int tokenWidth(short token) {
        int index = token & 1023;
        int width = wordWidths[index];
        if ((token & 16384) != 0) {
            short[] label = getLabelGlyphs(index);
            width = glyphsWidth(label) + punctuationWidthAt((token & 15360) >> 10) + wordSpacing;
        } else if (width == 0) {
            width = glyphsWidth(wordGlyphs[index]) + punctuationWidthAt((token & 15360) >> 10) + wordSpacing;
        }
        return width;
    }

    private static final void resetWidths() {
        int i = 0;
        while (i < wordWidths.length) {
            wordWidths[i] = (byte) 0;
            ++i;
        }
        i = 0;
        while (i < punctuationWidths.length) {
            punctuationWidths[i] = (byte) glyphsWidth(punctuationGlyphs[i]);
            ++i;
        }
    }

    private static final void loadLanguageNames() {
        try {
            DataInputStream dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/I"));
            languageNames = new short[dis.readByte()][];
            int i = 0;
            while (i < languageNames.length) {
                languageNames[i] = toGlyphs(readUtfString(dis));
                ++i;
            }
            dis.close();
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void loadStringPage(int page) {
        try {
            DataInputStream dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/P" + languageIndex));
            dis.skipBytes(2 * page);
            dis.skipBytes(dis.readShort());
            short count = 0;
            int line = 0;
            try {
                line = dis.readShort();
                count = dis.readShort();
            } catch (IOException e) {
                // empty catch block
            }
            int i = 0;
            while (i < count) {
                encodeLine(line, readUtfString(dis));
                ++line;
                ++i;
            }
            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void encodeLine(int line, String text) {
        int suffix;
        String word;
        int index;
        String[] words = splitWords(text);
        textLines[line] = new short[words.length];
        int i = 0;
        while (i < words.length) {
            String s = words[i];
            int token = 0;
            if (s.length() != 1 || i == words.length - 1) {
                suffix = 2;
                if (s.charAt(s.length() - 1) == '\n') {
                    token |= 32768;
                }
                if (i == words.length - 1) {
                    suffix = 1;
                }
                if ((index = punctuationIndex(s.charAt(s.length() - suffix))) != -1) {
                    token |= index << 10 & 15360;
                    word = s.substring(0, s.length() - suffix);
                } else {
                    word = s.substring(0, s.length() - (suffix - 1));
                }
                if ((index = labelIndex(word)) != -1) {
                    token |= index | 16384;
                } else {
                    token |= internWord(toGlyphs(word));
                }
            } else {
                if (s.charAt(s.length() - 1) == '\n') {
                    token |= 32768;
                }
                token |= 1023;
            }
            textLines[line][i] = (short) (token & 65535);
            ++i;
        }
    }

    private static final int countLines(int line, int maxWidth) {
        short[] tokens = textLines[line];
        int i = 0;
        int width = 0;
        int lines = 0;
        while (i < tokens.length) {
            width += tokenWidth(tokens[i]);
            if (width > maxWidth || (tokens[i] & 32768) != 0) {
                if ((tokens[i] & 32768) != 0) {
                    if (width > maxWidth) {
                        ++lines;
                    }
                    ++i;
                } else if (width == tokenWidth(tokens[i])) {
                    ++i;
                }
                ++lines;
                width = 0;
                continue;
            }
            ++i;
        }
        if (width != 0) {
            ++lines;
        }
        return lines;
    }

    public static final void drawTokens(Graphics g, int line, int x, int y, int anchor) {
        drawTokensAligned(g, line, 0, textLines[line].length, x, y, anchor);
    }

    public static final void drawTokensAligned(Graphics g, int line, int from, int to, int startX, int y, int anchor) {
        short[] tokens = textLines[line];
        int x = startX;
        int flags = anchor;
        // Horizontal centre or right alignment is applied here; runs are then drawn top-anchored
        if ((anchor & Graphics.HCENTER) != 0) {
            int width = 0;
            int i = from;
            while (i < to) {
                width += tokenWidth(tokens[i]);
                ++i;
            }
            x -= width - wordSpacing >> 1;
            flags &= ~Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            int width = 0;
            int j = from;
            while (j < to) {
                width += tokenWidth(tokens[j]);
                ++j;
            }
            x -= width - wordSpacing;
            flags &= ~Graphics.RIGHT;
        }
        int anchorFlags = flags | Graphics.TOP;
        int k = from;
        while (k < to) {
            short tokenValue = (short) (tokens[k] & 1023);
            if ((tokens[k] & 16384) != 0) {
                short[] label = getLabelGlyphs(tokenValue);
                drawGlyphsAnchored(g, label, x, y, anchorFlags);
            } else if (tokenValue != 1023 && wordGlyphs[tokenValue] != null) {
                drawGlyphsAnchored(g, wordGlyphs[tokenValue], x, y, anchorFlags);
            }
            x += tokenWidth(tokens[k]);
            short punctuationId = (short) ((tokens[k] & 15360) >> 10);
            if (punctuationId != 0) {
                drawGlyphsAnchored(g, punctuationGlyphs[punctuationId - 1], x - punctuationWidthAt(punctuationId) - wordSpacing, y, anchorFlags);
            }
            ++k;
        }
    }

    public static final boolean drawWrapped(Graphics g, int line, int left, int top, int width, int height, int scroll, int anchor) {
        short[] tokens = textLines[line];
        int x = left;
        int y = top - scroll * (getFontHeight() + 3);
        int lineHeight = getFontHeight() + 3;
        if ((anchor & Graphics.HCENTER) != 0) {
            x += width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += width;
        }
        int i = 0;
        int rowWidth = 0;
        int rowStart = 0;
        while (i < tokens.length) {
            int w = tokenWidth(tokens[i]);
            rowWidth += w;
            if (rowWidth > width || (tokens[i] & 32768) != 0) {
                if ((tokens[i] & 32768) != 0 && rowWidth <= width || rowWidth == w) {
                    ++i;
                }
                if (y >= top) {
                    drawTokensAligned(g, line, rowStart, i, x, y, anchor);
                }
                rowWidth = 0;
                rowStart = i;
                if ((y += lineHeight) + lineHeight <= top + height) continue;
                return false;
            }
            ++i;
        }
        if (i != rowStart && y >= top) {
            drawTokensAligned(g, line, rowStart, i, x, y, anchor);
        }
        return true;
    }

    private static final void moveMenuCursor(int delta) {
        if (searchStartRow == -1) {
            searchStartRow = currentRow;
        }
        currentRow += delta;
        currentRow %= screenElements.length;
        if (currentRow < 0) {
            currentRow += screenElements.length;
        }
        // Skip disabled rows; stop once the starting row is reached again
        if (elementSelectable[screenElements[currentRow][0]] == 0) {
            if (searchStartRow == currentRow) {
                if (delta == 0) {
                    searchStartRow = -1;
                    return;
                }
                delta = 0;
            }
            moveMenuCursor(delta);
        } else {
            searchStartRow = -1;
        }
    }

    private static final void loadMenuSet(int index) {
        loadMenuTable("mn" + index);
    }

    private static final void loadMenuTable(String path) {
        try {
            DataInputStream dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream(path));
            menuScreens = new short[dis.readShort()][][];
            parentScreens = new short[menuScreens.length];
            historyPos = -1;
            screenHistory = new short[8];
            int i = 0;
            while (i < screenHistory.length) {
                screenHistory[i] = -1;
                ++i;
            }
            i = 0;
            while (i < menuScreens.length) {
                parentScreens[i] = dis.readShort();
                short elementCount = dis.readShort();
                menuScreens[i] = new short[elementCount][];
                int j = 0;
                while (j < elementCount) {
                    short elementType = dis.readShort();
                    short length = dis.readShort();
                    menuScreens[i][j] = new short[length + 2];
                    menuScreens[i][j][0] = elementType;
                    menuScreens[i][j][1] = 0;
                    int k = 2;
                    while (k < length + 2) {
                        menuScreens[i][j][k] = dis.readShort();
                        ++k;
                    }
                    ++j;
                }
                ++i;
            }
            dis.close();
        } catch (Exception e) {
            // empty catch block
        }
    }

   public static final void processInput(long elapsed) {
      handleKeyQueue();
   }

   private static final void drawScreen(Graphics graphics) {
      drawMenuPanel(graphics);
      for (int i = 0; i < screenElements.length; i++) {
         drawElement(graphics, screenElements[i]);
      }
   }

   private static final void openScreen(int screenId) {
      if (screenId < 0) {
         if (screenId != -1) {
            gameState = 666;
            return;
         }
         if (historyPos < 0) {
            return;
         }
         screenHistory[historyPos] = -1;
         if (historyPos == 0) {
            historyPos = 7;
         } else {
            historyPos--;
         }
         if (screenHistory[historyPos] == -1) {
            historyPos = -1;
            return;
         }
         screenId = screenHistory[historyPos];
      } else {
         if (screenId == 0) {
            historyPos = 0;
         } else if (++historyPos == screenHistory.length) {
            historyPos = 0;
         }
         screenHistory[historyPos] = (short) screenId;
      }
      screenElements = menuScreens[screenId];
      currentScreen = screenId;
      for (int i = 0; i < screenElements.length; i++) {
         currentRow = i;
         initElement(screenElements[i]);
      }
      currentRow = -1;
      moveMenuCursor(1);
   }

   private static final void handleKeyQueue() {
      for (int i = 0; i < eventCount; i++) {
         int key;
         if ((key = actionQueue[i]) == 0) {
            moveFocus(0, -1);
         }
         if (key == 1) {
            moveFocus(0, 1);
         }
         if (key == 2) {
            moveFocus(-1, 0);
         }
         if (key == 3) {
            moveFocus(1, 0);
         }
         if (key == 4) {
            selectFocused();
            eventCount = 0;
         }
         if (key == 5) {
            goBack();
            eventCount = 0;
         }
      }
      eventCount = 0;
   }

   private static final void moveFocus(int dx, int dy) {
      playSound("/s04");
      moveInElement(screenElements[currentRow], dx, dy);
   }

   private static final void selectFocused() {
      if (canSelect) {
         playSound("/s02");
         activateElement(screenElements[currentRow]);
      }
   }

   private static final void goBack() {
      if (!canGoBack) {
         return;
      }
      playSound("/s03");
      if (parentScreens[currentScreen] < -1) {
         historyPos = -1;
         closeMenus();
         return;
      }
      openScreen(parentScreens[currentScreen]);
   }

   private static final ByteArrayInputStream readRecord(int recordId) {
      ByteArrayInputStream stream = null;
      String storeName = "CAESAR";
      String[] storeNames = null;
      try {
         storeNames = RecordStore.listRecordStores();
      } catch (Exception e1) {}
      if (storeNames != null) {
         try {
            for (int i = 0; i < storeNames.length; i++) {
               if (storeNames[i].compareTo(storeName) == 0) {
                  RecordStore store;
                  byte[] record;
                  if ((record = (store = RecordStore.openRecordStore(storeName, false)).getRecord(recordId)) != null) {
                     stream = new ByteArrayInputStream(record);
                  }
                  store.closeRecordStore();
                  return stream;
               }
            }
            return stream;
         } catch (Exception e1) {}
      }
      return stream;
   }

   private static final boolean writeRecord(int recordId, ByteArrayOutputStream stream) {
      boolean written = false;
      try {
         byte[] data = stream.toByteArray();
         RecordStore store;
         // a fresh store gets its two record slots first
         if ((store = RecordStore.openRecordStore("CAESAR", true)).getNextRecordID() <= 1) {
            store.addRecord(null, 0, 0);
            store.addRecord(null, 0, 0);
         }
         store.setRecord(recordId, data, 0, data.length);
         store.closeRecordStore();
         written = true;
      } catch (Exception e1) {}
      return written;
   }

   private static final void drawElement(Graphics graphics, short[] element) {
      switch (element[0]) {
         case 0:
            drawCaption(graphics, element);
            return;
         case 1:
            drawChoiceButton(graphics, element);
            return;
         case 2:
            drawChoiceButton(graphics, element);
            return;
         case 3:
            drawRanking(graphics, element);
            return;
         case 4:
            drawLevelSlider(graphics, element);
            return;
         case 5:
            drawLanguageOption(graphics, element);
            return;
         case 6:
            drawTitle(graphics, element);
            return;
         case 7:
            drawScrollText(graphics, element);
            return;
         case 8:
            drawRankingTotal(graphics, element);
            return;
         case 9:
            drawRanking(graphics, element);
            return;
         default:
            return;
      }
   }

   private static final void initElement(short[] element) {
      switch (element[0]) {
         case 0:
            return;
         case 1:
            initChoiceButton(element);
            return;
         case 2:
            initFreePlayChoice(element);
            return;
         case 3:
            initScrollable(element);
            return;
         case 4:
            initLevelSlider(element);
            return;
         case 5:
            initLanguageOption(element);
            return;
         case 6:
            initScrollable(element);
            return;
         case 7:
            initScrollable(element);
            return;
         case 8:
            return;
         case 9:
            initRankingList(element);
            return;
         default:
            return;
      }
   }

   private static final void activateElement(short[] element) {
      switch (element[0]) {
         case 0:
            return;
         case 1:
            activateChoice(element);
            return;
         case 2:
            activateFreePlayChoice(element);
            return;
         case 3:
            activateList(element);
            return;
         case 4:
            activateChoice(element);
            return;
         case 5:
            applyLanguage(element);
            return;
         case 6:
            return;
         case 7:
            return;
         case 8:
            return;
         case 9:
            activateList(element);
            return;
         default:
            return;
      }
   }

   private static final void moveInElement(short[] element, int dx, int dy) {
      switch (element[0]) {
         case 0:
            return;
         case 1:
            stepChoice(element, dx, dy);
            return;
         case 2:
            stepFreePlayChoice(element, dx, dy);
            return;
         case 3:
            scrollList(element, dx, dy);
            return;
         case 4:
            stepLevelSlider(element, dx, dy);
            return;
         case 5:
            cycleLanguage(element, dx, dy);
            return;
         case 6:
            return;
         case 7:
            scrollList(element, dx, dy);
            return;
         case 8:
            return;
         case 9:
            scrollList(element, dx, dy);
            return;
         default:
            return;
      }
   }

   private static final void runMenuAction(int action) {
      switch (action) {
         case 0:
            setSoundOption(true);
            return;
         case 1:
            setSoundOption(false);
            return;
         case 2:
            selectStage(chosenLevel);
            return;
         case 3:
            selectStage((byte) -1);
            return;
         case 4:
            startNewGame();
            return;
         case 5:
            continueGame();
            return;
         case 6:
            showHelp();
            return;
         case 7:
            showAbout();
            return;
         case 8:
            saveGame();
            return;
         case 9:
            return;
         case 10:
            chooseQuit();
            return;
         case 11:
            chooseMainMenu();
            return;
         default:
            return;
      }
   }

   private static final void update(long elapsed) {
      updateKeys(elapsed);
      if (resumed) {
         resumed = false;
      }
      switch (gameState) {
         case 2:
            advanceSplash(elapsed, 19);
            return;
         case 3:
            advanceSplash(elapsed, 20);
            if (gameState == 20) {
               setRepaint(true);
               return;
            }
            break;
         case 4:
            setRepaint(false);
            releaseTitleScene();
            setProgress(1);
            releaseLevelAssets();
            System.gc();
            tileImages = null;
            random = new Random();
            random.setSeed(elapsed);
            setProgress(10);
            loadImageSet(2);
            setProgress(13);
            loadImageSet(0);
            setProgress(17);
            loadImageSet(1);
            setProgress(18);
            loadImageSet(3);
            setProgress(20);
            resetGameState();
            loadBuildMenuImages();
            setProgress(25);
            loadAdviceRules();
            initEffects();
            setProgress(45);
            loadPlayerSprites();
            cursorScreenX = 0;
            cursorScreenY = 24;
            setProgress(50);
            loadWorldMap();
            setProgress(55);
            initStatsPanel();
            setProgress(60);
            resetCamera();
            loadGameMenus();
            setProgress(65);
            selectSoundBank(2);
            setupLevel(stageMapId);
            setProgress(95);
            if ((ambientFlags & 2) >> 1 == 1) {
               initWanderers();
            }
            if ((ambientFlags & 1) == 1) {
               initFloaters();
            }
            initCollectibles();
            setProgress(100);
            finishLoading();
            loadingDone = true;
            if (resumeSaved) {
               persistState(false);
               restartEffectAnimations();
            }
            resetInput();
            resetTimers();
            addDirtyRect(0, 0, 208, 208);
            gameState = 5;
            setRepaint(true);
            return;
         case 5:
            updateLoadingDone();
            System.gc();
            return;
         case 13:
            showLoadingBar = true;
            repaintCanvas();
            setRepaint(false);
            loadingPercent = 10;
            repaintCanvas();
            releaseEventPictures();
            loadCommonData();
            loadingPercent = 30;
            repaintCanvas();
            loadLevelAssets();
            loadingPercent = 40;
            repaintCanvas();
            loadSounds();
            loadingPercent = 60;
            repaintCanvas();
            loadTexts();
            System.gc();
            loadingPercent = 90;
            setProgress(10);
            loadImageSet(4);
            loadingPercent = 100;
            gameState = 7;
            showLoadingBar = false;
            setRepaint(true);
            // falls through to the loaded state
         case 7:
            repaintCanvas();
            System.gc();
            if (startAtMenu) {
               gameState = 14;
               return;
            }
            gameState = 4;
            return;
         case 8:
            updateResults(elapsed);
            return;
         case 9:
            if (!roundOver) {
               updateFrame(elapsed);
               return;
            }
            queueIndex = 0;
            while (queueIndex < queueTypes.length - 1) {
               queueTypes[queueIndex] = -2;
               queueMessageIds[queueIndex] = -2;
               queuePortraits[queueIndex] = -2;
               queuePictures[queueIndex] = -2;
               queuePlaceNames[queueIndex] = "";
               queueIndex++;
            }
            queueIndex = 0;
            lastScore = computeScore();
            if (currentLevel != -1 && lastScore > bestScores[currentLevel]) {
               bestScores[currentLevel] = lastScore;
            }
            saveProgress();
            gameState = 8;
            loadResultScreen();
            if (won) {
               playSound("/s19");
               return;
            }
            playSound("/s20");
            return;
         case 10:
            updateWorldMap(elapsed);
            return;
         case 12:
            closePlayer(0);
            releasePlayer(0);
            MainMidlet.quit();
            return;
         case 14:
            setRepaint(false);
            releaseGameData();
            releaseCategoryIcons();
            clearMap();
            System.gc();
            stopAllPlayers();
            releaseLevelAssets();
            System.gc();
            setProgress(10);
            if (!titleLoaded) {
               loadTitleAssets();
               titleLoaded = true;
            }
            tileImages = null;
            selectSoundBank(1);
            setKeyMap(keyCodes, keyTimings);
            setProgress(40);
            loadTitleImages();
            loadImageSet(3);
            setProgress(50);
            loadImageSet(1);
            setProgress(55);
            loadImageSet(4);
            setProgress(60);
            loadMenuTexts();
            setProgress(70);
            loadMenuSounds();
            startTitleScene();
            setProgress(90);
            buildMenus();
            finishLoading();
            setProgress(100);
            gameState = 15;
            if (firstMenuEntry) {
               introStep = 0;
               skipNextKey = true;
               firstMenuEntry = false;
            } else {
               playSound("/s01");
            }
            resetInput();
            resetTimers();
            addDirtyRect(0, 0, 208, 208);
            setRepaint(true);
            return;
         case 15:
            updateTitleScene(elapsed);
            return;
         case 16:
            closePlayer(0);
            releaseTitleScene();
            releaseLevelAssets();
            releaseLevel();
            System.gc();
            initImageBuilder();
            setProgress(1);
            setKeyMap(keyCodes, keyTimings);
            setProgress(10);
            loadEndingMap();
            setProgress(30);
            loadEndingSprites();
            setProgress(60);
            loadEndingExtras();
            setProgress(80);
            initEndingPositions();
            startEnding();
            setProgress(100);
            playSound("/s22");
            gameState = 17;
            return;
         case 17:
            updateEnding(elapsed);
            return;
         case 19:
            setRepaint(false);
            advanceSplash(elapsed, 19);
            System.gc();
            initImageBuilder();
            levelCount = readStageCount();
            bestScores = new short[levelCount];
            languageIndex = 0;
            loadCommonData();
            initCheatModulus();
            setOrigin(0, 0);
            persistSettings(false, true);
            setRepaint(false);
            firstLabelChar = '\u25e6';
            lastLabelChar = '\u266b';
            random = new Random();
            random.setSeed(elapsed);
            loadTexts();
            startAtMenu = true;
            loadSounds();
            loadBuildingDefs();
            resetProgress();
            initMenus();
            loadImageSet(4);
            selectSoundBank(0);
            setKeyMap(keyCodes, keyTimings);
            gameState = 3;
            return;
         case 20:
            processInput(elapsed);
            addTime(elapsed);
            return;
         case 21:
            setRepaint(false);
            saveProgress();
            loadSplash();
            gameState = 22;
            setRepaint(true);
            return;
         case 22:
            updateSplash(elapsed);
            return;
         default:
            setRepaint(false);
            gameState = 2;
            break;
      }
   }

   private static final void onShow() {
      if (isPaused) {
         resumed = true;
      }
      mapDirty = 1;
      menuRedrawPending = 1;
      redrawBackground = 1;
      if (gameState != 10) {
         addDirtyRect(0, 0, 208, 208);
         repaintCanvas();
      }
      resetTimers();
      if (gameState == 15 && soundOn) {
         startPlayer(3);
      }
      if (gameState == 9 || gameState == 10) {
         loadCommonData();
         loadBuildMenuImages();
         finishLoading();
      }
   }

   private static final void onHide() {
      if (gameState == 9 || gameState == 10) {
         releaseCategoryIcons();
         stopAllPlayers();
         System.gc();
      }
      if (gameState == 9) {
         if (!actionRingOpen && !buildMenuOpen && !alertOpen && !helpOpen && !statsOpen && !hintActive && !effectsPlaying) {
            openCellActionRing();
            stopAnimations();
            buildPauseMenu();
            actionRingOpen = true;
            leftKeyImage = leftKeyDefaultIcon;
            rightKeyTextId = -1;
         }
         if (soundOn) {
            closePlayer(0);
         }
      } else if (gameState == 10) {
         if (soundOn) {
            closePlayer(0);
         }
      } else if (gameState == 15 && soundOn) {
         stopPlayer(3);
      }
      releasePlayer(0);
   }

   public final void playerUpdate(Player player, String event, Object eventData) {
      if (soundOn) {
         try {
            if (event.equals(PlayerListener.END_OF_MEDIA)) {
               soundPlaying = false;
               musicTrack = -1;
               if (playingSlot != -1) {
                  closePlayer(playingSlot);
               }
            } else {
               onPlayerEvent(player, event, eventData);
            }
            return;
         } catch (Exception e1) {
            return;
         }
      }
   }

   private static final void paintState(Graphics graphics) {
      switch (gameState) {
         case 2:
            drawSplash(graphics, "/B.png");
            break;
         case 3:
         case 19:
            drawSplash(graphics, "/D.png");
            break;
         case 4:
            if (redrawBackground != 0) {
               loadLevelAssets();
               drawLoadingBackground(graphics);
               releaseLevelAssets();
               System.gc();
               redrawBackground = 0;
            }
            drawLoadingProgress(graphics);
            break;
         case 5:
            if (redrawBackground != 0) {
               loadLevelAssets();
               drawLoadingBackground(graphics);
               releaseLevelAssets();
               System.gc();
               redrawBackground = 0;
               loadingDone = true;
            }
            drawLoadingProgress(graphics);
            break;
         case 7:
            drawLoadingBackground(graphics);
            break;
         case 8:
            drawResults(graphics);
            break;
         case 9:
            paintScreen(graphics);
            if (!fromFreePlayChoice) {
               paintHud(graphics);
            }
            drawLeftKey(graphics);
            break;
         case 10:
            paintWorldMap(graphics);
            paintHud(graphics);
            drawLeftKey(graphics);
            break;
         case 13:
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
            break;
         case 14:
            if (redrawBackground != 0) {
               loadLevelAssets();
               drawLoadingBackground(graphics);
               releaseLevelAssets();
               System.gc();
               redrawBackground = 0;
            }
            drawLoadingProgress(graphics);
            break;
         case 15:
            paintTitleScene(graphics);
            if (introStep == -1) {
               if (helpOpen) {
                  drawHelpPages(graphics);
                  leftKeyImage = leftKeyDefaultIcon;
                  drawLeftKey(graphics);
                  paintHud(graphics);
                  break;
               }
               if (aboutOpen) {
                  drawDetails(graphics);
                  leftKeyImage = leftKeyDefaultIcon;
                  drawLeftKey(graphics);
                  paintHud(graphics);
                  break;
               }
               drawScreen(graphics);
               drawLeftKey(graphics);
            }
            break;
         case 16:
            if (redrawBackground != 0) {
               loadLevelAssets();
               drawLoadingBackground(graphics);
               releaseLevelAssets();
               System.gc();
               redrawBackground = 0;
            }
            drawLoadingProgress(graphics);
            break;
         case 17:
            paintEnding(graphics);
            break;
         case 20:
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(9480353);
            graphics.fillRect(0, 0, 208, 208);
            drawScreen(graphics);
            drawLeftKey(graphics);
            break;
         case 22:
            drawSplash(graphics);
            break;
         default:
            break;
      }
      if (showLoadingBar) {
         graphics.setClip(0, 0, 208, 208);
         graphics.setColor(16711680);
         graphics.drawLine(34, 126, 172, 126);
         graphics.drawLine(34, 131, 172, 131);
         graphics.drawLine(34, 126, 34, 131);
         graphics.drawLine(172, 126, 172, 131);
         graphics.fillRect(34, 126, 138 * loadingPercent / 100, 5);
      }
   }

   private static final void advanceSplash(long elapsed, int nextState) {
      splashTime += elapsed;
      if (splashTime > 2000L) {
         gameState = (byte) nextState;
         bootSplashImage = null;
         splashTime = 0L;
      }
   }

   private static final void drawSplash(Graphics graphics, String imagePath) {
      if (bootSplashImage == null) {
         try {
            bootSplashImage = Image.createImage(imagePath);
         } catch (Exception e1) {}
      }
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 208, 208);
      graphics.drawImage(bootSplashImage, 104, 104, Graphics.HCENTER | Graphics.VCENTER);
   }

   public static final void setTileImageCodes(byte[] data) {
      tileImageCodes = data;
   }

   private static final String getLabelText(int labelId) {
      String text = "";
      switch (labelId) {
         case 0:
            text += tradeBonusPrices[selectedFaction];
            break;
         case 84:
            text += troopCount;
            break;
         case 85:
            text += 12 - tradeTimers[selectedFaction];
            break;
         case 86:
            text += 3 - attackTimers[selectedFaction];
            break;
         case 90:
            text += pactTimers[selectedFaction];
            break;
         case 92:
            if (tradeBonusPaid[selectedFaction] != 1 && (factionFlags[selectedFaction] & 0x40) >> 6 != 1) {
               text += Math.abs(tradeAmounts[selectedFaction]);
               break;
            }
            if (tradeAmounts[selectedFaction] < 0) {
               text += Math.abs(tradeAmounts[selectedFaction]) - 20;
               break;
            }
            text += Math.abs(tradeAmounts[selectedFaction]) + 20;
            break;
         case 122:
            text += 12 - tributeTimers[selectedFaction];
            break;
         case 125:
            text += tradeBonusTimers[selectedFaction];
            break;
         case 127:
            text += messagePlaceName;
            break;
         case 128:
            {
               int total = idleCrews;
               for (int i = 0; i < troopsSent.length; i++) {
                  total += troopsSent[i];
               }
               text += total;
               break;
            }
         case 132:
            {
               int total = 0;
               for (int i = 0; i < troopsSent.length; i++) {
                  total += troopsSent[i];
               }
               text += total;
               break;
            }
         case 133:
            text += freePlayStage;
            break;
         default:
            break;
      }
      return text;
   }

   private static short[] getLabelGlyphs(int labelId) {
      return toGlyphs(getLabelText(labelId));
   }

   private static final void drawMenuPanel(Graphics graphics) {
      graphics.setClip(0, 0, 208, 208);
      if (currentScreen == 0 && menuSet == 0) {
         graphics.setColor(16774591);
         graphics.fillRect(29, 166, 150, 21);
         drawFrame(graphics, 26, 163, 156, 27);
      } else {
         graphics.setColor(16774591);
         graphics.fillRect(29, 139, 150, 49);
         drawFrame(graphics, 26, 136, 156, 55);
         if (captionShown) {
            graphics.setColor(6186617);
            graphics.drawLine(26, 163, 179, 163);
         }
      }

      if (leftKeyImageShown) {
         leftKeyImage = leftKeyCancelIcon;
      } else {
         leftKeyImage = null;
      }

      if (!showLoadingBar || gameState == 20) {
         paintHud(graphics);
      }

   }

   private static final void addUnit(int type, int x, int y) {
      if (unitCount >= 512) {
         return;
      } else {
         int placed = 0;

         int i;
         for(i = 0; i < unitTypes.length; ++i) {
            if (unitTypes[i] == 0 && (unitFlags[i] & 64) == 0) {
               unitTypes[i] = (byte)type;
               cellXs[i] = (byte)x;
               cellYs[i] = (byte)y;
               unitFlags[i] = 0;
               unitHealth[i] = buildingDefs[type][1];
               placed = 1;
               ++unitCount;
               break;
            }
         }

         if (placed != 0) {
            money -= buildingDefs[type][4] * 10;
            ++unitTypeCounts[type];
            applyUpkeep((byte)type, true);
            applyBuildingBonus((byte)type, true);
            byte patternId = buildingDefs[type][12];
            if (houseLevel(patternId) != -1) {
               placedHousing = true;
            } else {
               placedHousing = false;
            }

            switch(buildingDefs[type][7]) {
            case 1:
               sideOneCapacity += 1000;
               sideOneOutput += buildingDefs[type][8] * 20;
               break;
            case 2:
               thirdSupply += buildingDefs[type][8] * 20;
               break;
            case 3:
            default:
               break;
            case 4:
               happinessBonus += buildingDefs[type][8];
               break;
            case 5:
               sideTwoCapacity += 250;
               if (patternId == 24) {
                  ++pattern24Units;
                  sideTwoOutput += buildingDefs[patternUnitTypes[24]][8] * 20;
               } else if (patternId == 23) {
                  ++pattern23Units;
                  sideTwoOutput += buildingDefs[patternUnitTypes[23]][8] * 20;
               } else {
                  ++pattern22Units;
                  sideTwoOutput += buildingDefs[patternUnitTypes[22]][8] * 20;
               }
               break;
            case 6:
               policeLevel += buildingDefs[type][8];
               break;
            case 7:
               educationLevel += buildingDefs[type][8];
               break;
            case 8:
               hasCrewStation = true;
               idleCrews = buildingDefs[type][8];
               break;
            case 9:
               healthLevel += buildingDefs[type][8];
               break;
            case 10:
               defenseStrength += buildingDefs[type][8];
            }

            applyTiles(buildingDefs[type][12], x, y);
         }
      }
   }

   public static final void redrawUnits() {
      for(int i = 0; i < unitTypes.length; ++i) {
         if (unitTypes[i] != 0) {
            applyTiles(buildingDefs[unitTypes[i]][12], cellXs[i], cellYs[i]);
         }
      }

   }

   private static final void placeOrUpgrade(int tile, int x, int y) {
      short code;
      if ((code = getCellCode(x, y)) == 4 || code == 33) {
         applyTiles(34, x, y);
      } else if (code == 5 || code == 32) {
         applyTiles(33, x, y);
      } else {
         applyTiles(tile, x, y);
      }

   }

   private static final void drawDragPath(boolean previewOnly, Graphics graphics) {
      boolean horizontal = false;
      if (cursorCellY == dragStartY) {
         horizontal = true;
      }

      int step = 0;
      int length;
      if (horizontal) {
         length = Math.abs(cursorCellX - dragStartX);
         step = 1;
         if (cursorCellX - dragStartX < 0) {
            step = -1;
         }
      } else {
         length = Math.abs(cursorCellY - dragStartY);
         step = 1;
         if (cursorCellY - dragStartY < 0) {
            step = -1;
         }
      }

      for(int i = 0; i <= length; ++i) {
         int col;
         int row;
         if (horizontal) {
            col = dragStartX + i * step;
            row = dragStartY;
         } else {
            col = dragStartX;
            row = dragStartY + i * step;
         }

         if (previewOnly) {
            paintMarker(graphics, col * 24 + offsetX, row * 24 + offsetY + 24);
         } else {
            money -= buildingDefs[selectedBuildType][4] * 10;
            updateNeighbours(col, row, dragType);
         }
      }

      if (!previewOnly) {
         dragStartX = -1;
         dragStartY = -1;
      }

   }

   private static final void updateNeighbours(int x, int y, int level) {
      ++roadCount;
      short up = getCellCode(x, y - 1);
      short down = getCellCode(x, y + 1);
      short left = getCellCode(x - 1, y);
      short right = getCellCode(x + 1, y);
      boolean hasUp = false;
      boolean hasDown = false;
      boolean hasLeft = false;
      boolean hasRight = false;
      if (isRoadCode(up)) {
         hasUp = true;
         int group = roadLevel(up);
         if (roadShape(up) == 15) {
            if (group == 2) {
               placeOrUpgrade(61, x, y - 1);
            } else if (group == 1) {
               placeOrUpgrade(60, x, y - 1);
            } else {
               short center = getCellCode(x, y);
               if (level <= 0 && center != 5 && center != 32 && roadLevel(getCellCode(x, y - 2)) <= 0) {
                  placeOrUpgrade(10, x, y - 1);
               } else {
                  placeOrUpgrade(13, x, y - 1);
               }
            }
         } else if (roadShape(up) == 8) {
            if (group == 2) {
               placeOrUpgrade(49, x, y - 1);
            } else if (group == 1) {
               placeOrUpgrade(48, x, y - 1);
            } else {
               placeOrUpgrade(9, x, y - 1);
            }
         } else if (roadShape(up) == 10 || roadShape(up) == 13) {
            if (up == 34 && level == 0 && roadLevel(getCellCode(x, y - 2)) == 0) {
               placeOrUpgrade(10, x, y - 1);
            } else if (roadShape(up) == 10 && group == 0 && (level == 0 && roadLevel(getCellCode(x, y - 2)) > 0 || level > 0 && roadLevel(getCellCode(x, y - 2)) == 0)) {
               placeOrUpgrade(13, x, y - 1);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x, y - 1);
         } else if (group == 1) {
            placeOrUpgrade(58, x, y - 1);
         } else {
            placeOrUpgrade(59, x, y - 1);
         }
      }

      if (isRoadCode(down)) {
         hasDown = true;
         int group = roadLevel(down);
         if (roadShape(down) == 13) {
            if (group == 2) {
               placeOrUpgrade(61, x, y + 1);
            } else if (group == 1) {
               placeOrUpgrade(60, x, y + 1);
            } else {
               short center = getCellCode(x, y);
               if (level <= 0 && center != 5 && center != 32 && roadLevel(getCellCode(x, y + 2)) <= 0) {
                  placeOrUpgrade(10, x, y + 1);
               } else {
                  placeOrUpgrade(13, x, y + 1);
               }
            }
         } else if (roadShape(down) == 8) {
            if (group == 2) {
               placeOrUpgrade(53, x, y + 1);
            } else if (group == 1) {
               placeOrUpgrade(52, x, y + 1);
            } else {
               placeOrUpgrade(8, x, y + 1);
            }
         } else if (roadShape(down) == 10 || roadShape(down) == 15) {
            if (down == 34 && level == 0 && roadLevel(getCellCode(x, y + 2)) == 0) {
               placeOrUpgrade(10, x, y + 1);
            } else if (roadShape(down) == 10 && group == 0 && (level == 0 && roadLevel(getCellCode(x, y + 2)) > 0 || level > 0 && roadLevel(getCellCode(x, y + 2)) == 0)) {
               placeOrUpgrade(13, x, y + 1);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x, y + 1);
         } else if (group == 1) {
            placeOrUpgrade(58, x, y + 1);
         } else {
            placeOrUpgrade(59, x, y + 1);
         }
      }

      if (isRoadCode(left)) {
         hasLeft = true;
         int group = roadLevel(left);
         if (roadShape(left) != 15 && roadShape(left) != 13 && roadShape(left) != 10) {
            if (roadShape(left) == 12) {
               if (group == 2) {
                  placeOrUpgrade(63, x - 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(62, x - 1, y);
               } else {
                  short center = getCellCode(x, y);
                  if (level <= 0 && center != 4 && center != 33 && roadLevel(getCellCode(x - 2, y)) <= 0) {
                     placeOrUpgrade(11, x - 1, y);
                  } else {
                     placeOrUpgrade(14, x - 1, y);
                  }
               }
            } else if (roadShape(left) == 8) {
               if (group == 2) {
                  placeOrUpgrade(51, x - 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(50, x - 1, y);
               } else {
                  placeOrUpgrade(6, x - 1, y);
               }
            } else if (left == 35 && level == 0 && roadLevel(getCellCode(x - 2, y)) == 0) {
               placeOrUpgrade(11, x - 1, y);
            } else if (roadShape(left) == 11 && group == 0 && (level == 0 && roadLevel(getCellCode(x - 2, y)) > 0 || level > 0 && roadLevel(getCellCode(x - 2, y)) == 0)) {
               placeOrUpgrade(14, x - 1, y);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x - 1, y);
         } else if (group == 1) {
            placeOrUpgrade(58, x - 1, y);
         } else {
            placeOrUpgrade(59, x - 1, y);
         }
      }

      if (isRoadCode(right)) {
         hasRight = true;
         int group = roadLevel(right);
         if (roadShape(right) != 15 && roadShape(right) != 13 && roadShape(right) != 10) {
            if (roadShape(right) == 14) {
               if (group == 2) {
                  placeOrUpgrade(63, x + 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(62, x + 1, y);
               } else {
                  short center = getCellCode(x, y);
                  if (level <= 0 && center != 4 && center != 33 && roadLevel(getCellCode(x + 2, y)) <= 0) {
                     placeOrUpgrade(11, x + 1, y);
                  } else {
                     placeOrUpgrade(14, x + 1, y);
                  }
               }
            } else if (roadShape(right) == 8) {
               if (group == 2) {
                  placeOrUpgrade(55, x + 1, y);
               } else if (group == 1) {
                  placeOrUpgrade(54, x + 1, y);
               } else {
                  placeOrUpgrade(7, x + 1, y);
               }
            } else if (right == 35 && level == 0 && roadLevel(getCellCode(x + 2, y)) == 0) {
               placeOrUpgrade(11, x + 1, y);
            } else if (roadShape(right) == 11 && group == 0 && (level == 0 && roadLevel(getCellCode(x + 2, y)) > 0 || level > 0 && roadLevel(getCellCode(x + 2, y)) == 0)) {
               placeOrUpgrade(14, x + 1, y);
            }
         } else if (group == 0) {
            placeOrUpgrade(5, x + 1, y);
         } else if (group == 1) {
            placeOrUpgrade(58, x + 1, y);
         } else {
            placeOrUpgrade(59, x + 1, y);
         }
      }

      if (!hasUp && !hasDown && hasLeft && hasRight) {
         if (level == 2) {
            placeOrUpgrade(63, x, y);
         } else if (level == 1) {
            placeOrUpgrade(62, x, y);
         } else if (roadLevel(right) <= 0 && roadLevel(left) <= 0) {
            placeOrUpgrade(11, x, y);
         } else {
            placeOrUpgrade(14, x, y);
         }
      } else if (hasUp && !hasDown && !hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(53, x, y);
         } else if (level == 1) {
            placeOrUpgrade(52, x, y);
         } else {
            placeOrUpgrade(8, x, y);
         }
      } else if (!hasUp && hasDown && !hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(49, x, y);
         } else if (level == 1) {
            placeOrUpgrade(48, x, y);
         } else {
            placeOrUpgrade(9, x, y);
         }
      } else if (!hasUp && !hasDown && !hasLeft && hasRight) {
         if (level == 2) {
            placeOrUpgrade(51, x, y);
         } else if (level == 1) {
            placeOrUpgrade(50, x, y);
         } else {
            placeOrUpgrade(6, x, y);
         }
      } else if (!hasUp && !hasDown && hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(55, x, y);
         } else if (level == 1) {
            placeOrUpgrade(54, x, y);
         } else {
            placeOrUpgrade(7, x, y);
         }
      } else if (hasUp && hasDown && !hasLeft && !hasRight) {
         if (level == 2) {
            placeOrUpgrade(61, x, y);
         } else if (level == 1) {
            placeOrUpgrade(60, x, y);
         } else if (roadLevel(up) > 0 || roadLevel(down) > 0) {
            placeOrUpgrade(13, x, y);
         } else {
            placeOrUpgrade(10, x, y);
         }
      } else if (!hasUp && !hasDown && !hasLeft && !hasRight) {
         if (level == 0) {
            placeOrUpgrade(12, x, y);
         } else if (level == 1) {
            placeOrUpgrade(56, x, y);
         } else {
            placeOrUpgrade(57, x, y);
         }
      } else if (level == 0) {
         placeOrUpgrade(5, x, y);
      } else if (level == 1) {
         placeOrUpgrade(58, x, y);
      } else {
         placeOrUpgrade(59, x, y);
      }

   }

   private static final void refreshAround(int x, int y) {
      refreshCell(x, y, 0);
      int roads = --roadCount;
      short code = getCellCode(x, y - 1);
      if (isRoadCode(code)) {
         updateNeighbours(x, y - 1, roadLevel(code));
      }

      code = getCellCode(x, y + 1);
      if (isRoadCode(getCellCode(x, y + 1))) {
         updateNeighbours(x, y + 1, roadLevel(code));
      }

      if (isRoadCode(code = getCellCode(x - 1, y))) {
         updateNeighbours(x - 1, y, roadLevel(code));
      }

      if (isRoadCode(code = getCellCode(x + 1, y))) {
         updateNeighbours(x + 1, y, roadLevel(code));
      }

      // re-tiling the neighbours goes through updateNeighbours, which counts a laid tile
      roadCount = roads;
   }

   private static final void clearFootprint(byte type, int x, int y) {
      byte shape = buildingDefs[type][0];
      int tile = buildingDefs[type][12] == 18 ? 1 : 2;
      refreshCell(x, y, tile);
      switch(shape) {
      case 1:
         refreshCell(x, y + 1, tile);
         break;
      case 2:
      default:
         break;
      case 3:
         refreshCell(x, y + 1, tile);
         refreshCell(x + 1, y, tile);
         refreshCell(x + 1, y + 1, tile);
      }

   }

   private static final int roadLevel(int code) {
      for(int offset = 0; offset <= 16; offset += 8) {
         if (code == 8 + offset || code == 9 + offset || code == 10 + offset || code == 11 + offset || code == 13 + offset || code == 15 + offset || code == 12 + offset || code == 14 + offset) {
            return offset / 8;
         }
      }

      if (code == 32) {
         return 2;
      } else if (code == 33) {
         return 2;
      } else if (code == 34) {
         return 0;
      } else {
         return code == 35 ? 0 : 0;
      }
   }

   private static final int roadShape(int code) {
      for(int offset = 0; offset <= 16; offset += 8) {
         if (code == 8 + offset) {
            return 8;
         }

         if (code == 9 + offset) {
            return 9;
         }

         if (code == 10 + offset) {
            return 10;
         }

         if (code == 11 + offset) {
            return 11;
         }

         if (code == 13 + offset) {
            return 13;
         }

         if (code == 15 + offset) {
            return 15;
         }

         if (code == 12 + offset) {
            return 12;
         }

         if (code == 14 + offset) {
            return 14;
         }
      }

      if (code == 32) {
         return 10;
      } else if (code == 33) {
         return 11;
      } else if (code == 34) {
         return 10;
      } else {
         return code == 35 ? 11 : -1;
      }
   }

   private static final void refreshCell(int x, int y, int tile) {
      short code;
      if ((code = getCellCode(x, y)) == 32) {
         applyTiles(4, x, y);
      } else if (code == 33) {
         applyTiles(3, x, y);
      } else {
         applyTiles(tile, x, y);
      }

   }

   private static final void removeUnit(int x, int y) {
      int cellClass;
      if ((cellClass = classifyCell(x, y)) != 1 && cellClass != 5) {
         for(int i = 0; i < cellXs.length; ++i) {
            if (unitTypes[i] != 0 && cellXs[i] == x && cellYs[i] == y) {
               queueFlash(i);
               unitTypes[i] = 0;
               --unitCount;
               byte state;
               if (((state = unitFlags[i]) & 2) == 2) {
                  removeResidents(state);
                  unitFlags[i] = (byte)(unitFlags[i] & ~2);
                  clearFootprint(typeByCode[49], x, y);
                  updateViewport();
                  return;
               }
            }
         }

         byte type;
         if ((type = getCellType(x, y)) != -1) {
            applyUpkeep(type, false);
            applyBuildingBonus(type, false);
            --unitTypeCounts[type];
            short patternId = getCellItemId(x, y);
            switch(buildingDefs[type][7]) {
            case 1:
               sideOneCapacity -= 1000;
               sideOneOutput -= buildingDefs[type][8] * 20;
               break;
            case 2:
               thirdSupply -= buildingDefs[type][8] * 20;
               break;
            case 3:
            default:
               break;
            case 4:
               happinessBonus -= buildingDefs[type][8];
               break;
            case 5:
               sideTwoCapacity -= 250;
               if (patternId == 24) {
                  --pattern24Units;
                  sideTwoOutput -= buildingDefs[patternUnitTypes[24]][8] * 20;
               } else if (patternId == 23) {
                  --pattern23Units;
                  sideTwoOutput -= buildingDefs[patternUnitTypes[23]][8] * 20;
               } else {
                  --pattern22Units;
                  sideTwoOutput -= buildingDefs[patternUnitTypes[22]][8] * 20;
               }
               break;
            case 6:
               policeLevel -= buildingDefs[type][8];
               if (policeLevel < 0) {
                  policeLevel = 0;
               }
               break;
            case 7:
               educationLevel -= buildingDefs[type][8];
               if (educationLevel < 0) {
                  educationLevel = 0;
               }
               break;
            case 8:
               hasCrewStation = false;
               idleCrews = 0;
               busyCrews = 0;
               break;
            case 9:
               healthLevel -= buildingDefs[type][8];
               if (healthLevel < 0) {
                  healthLevel = 0;
               }
               break;
            case 10:
               defenseStrength -= buildingDefs[type][8];
            }

            clearFootprint(type, x, y);
         }
      } else {
         refreshAround(x, y);
      }
   }

   private static final void removeResidents(int flags) {
      if ((flags & 8) == 8) {
         if ((flags & 16) == 16) {
            population -= 30;
         } else {
            population -= 20;
         }
      } else if ((flags & 16) == 16) {
         population -= 15;
      }

      if (population < 0) {
         population = 0;
      }

   }

   public static final int mapTileCode(int code) {
      switch(code) {
      case 8:
         return 12;
      case 9:
         return 5;
      case 10:
         return 10;
      case 11:
         return 11;
      case 12:
         return 7;
      case 13:
         return 9;
      case 14:
         return 6;
      case 15:
         return 8;
      case 16:
         return 56;
      case 17:
         return 58;
      case 18:
         return 60;
      case 19:
         return 62;
      case 20:
         return 54;
      case 21:
         return 48;
      case 22:
         return 50;
      case 23:
         return 52;
      case 24:
         return 57;
      case 25:
         return 59;
      case 26:
         return 61;
      case 27:
         return 63;
      case 28:
         return 55;
      case 29:
         return 49;
      case 30:
         return 51;
      case 31:
         return 53;
      case 32:
         return 33;
      case 33:
         return 34;
      case 34:
         return 13;
      case 35:
         return 14;
      default:
         return -1;
      }
   }

   private static final void loadCursorImages() {
      try {
         cursorImage = loadImage((short)25100, (byte)-1, null);
         markerImage = loadImage((short)25092, (byte)-1, null);
         blockedImage = loadImage((short)25099, (byte)-1, null);
         arrowUp = loadImage((short)25103, (byte)-1, null);
         arrowDown = loadImage((short)25106, (byte)-1, null);
         leftArrow = loadImage((short)25105, (byte)-1, null);
         rightArrow = loadImage((short)25098, (byte)-1, null);
      } catch (Exception e) {
         // images that fail to load are left as they are
      }

   }

    private static final void processMoveQueue(long delta) {
        int moved = 0;
        for (int index = 0; index < eventCount; index++) {
            switch (actionQueue[index]) {
                case 0:
                    if (mapCursorMode == 0) {
                        if (cursorCellY == anchorY) {
                            cursorCellY--;
                        } else {
                            cursorCellY -= (1 & (-cursorCellCode >> 3)) + 1;
                        }
                    } else if (mapCursorMode == 3) {
                        if (canUp) {
                            cursorCellY--;
                        }
                    } else {
                        cursorCellY--;
                    }
                    moved = 1;
                    break;
                case 1:
                    if (mapCursorMode == 0) {
                        if (cursorCellY == anchorY) {
                            cursorCellY += blockHeight;
                        } else {
                            cursorCellY += (1 & (-cursorCellCode >> 2)) + 1;
                        }
                    } else if (mapCursorMode == 3) {
                        if (canDown) {
                            cursorCellY++;
                        }
                    } else {
                        cursorCellY++;
                    }
                    moved = 1;
                    break;
                case 2:
                    if (mapCursorMode == 0) {
                        if (cursorCellX == anchorX) {
                            cursorCellX--;
                        } else {
                            cursorCellX -= (1 & (-cursorCellCode >> 1)) + 1;
                        }
                    } else if (mapCursorMode == 3) {
                        if (canLeft) {
                            cursorCellX--;
                        }
                    } else {
                        cursorCellX--;
                    }
                    moved = 1;
                    break;
                case 3:
                    if (mapCursorMode == 0) {
                        if (cursorCellX == anchorX) {
                            cursorCellX += blockWidth;
                        } else {
                            cursorCellX += (1 & -cursorCellCode) + 1;
                        }
                    } else if (mapCursorMode == 3) {
                        if (canRight) {
                            cursorCellX++;
                        }
                    } else {
                        cursorCellX++;
                    }
                    moved = 1;
                    break;
                case 4:
                    if (mapCursorMode == 1) {
                        if (canConfirm) {
                            playSound("/s05");
                            addUnit(placingType, cursorCellX, cursorCellY);
                            requestRebuild();
                            if (!placedHousing) {
                                enterBrowseMode();
                            } else if (unitCount >= 512) {
                                enterBrowseMode();
                            }
                            moved = 1;
                        }
                    } else if (mapCursorMode == 2) {
                        if (canConfirm) {
                            enterRoadDragMode();
                            moved = 1;
                        }
                    } else if (mapCursorMode == 3) {
                        drawDragPath(false, null);
                        requestRebuild();
                        clearDragStart();
                        enterRoadStartMode();
                    } else {
                        playSound("/s02");
                        if (!eventsPending) {
                            openCellActionRing();
                        }
                    }
                    break;
                case 5:
                    playSound("/s03");
                    if (mapCursorMode == 0) {
                        gameState = 10;
                    } else if (mapCursorMode == 3) {
                        clearDragStart();
                        enterRoadStartMode();
                    } else {
                        enterBrowseMode();
                        moved = 1;
                    }
                    break;
            }
        }
        if (moved != 0) {
            bounceTime = 0;
            updateViewport();
        } else {
            bounceTime += delta;
        }
    }

    private static final void updateViewport() {
        if (cursorCellY < 0) {
            cursorCellY = 0;
        }
        if (cursorCellX < 0) {
            cursorCellX = 0;
        }
        if (mapCursorMode == 0) {
            if (cursorCellX >= mapColumns) {
                cursorCellX = mapColumns - 1;
            }
            if (cursorCellY >= mapRows) {
                cursorCellY = mapRows - 1;
            }
        } else {
            if (cursorCellX + blockWidth - 1 >= mapColumns) {
                cursorCellX = mapColumns - blockWidth;
            }
            if (cursorCellY + blockHeight - 1 >= mapRows) {
                cursorCellY = mapRows - blockHeight;
            }
        }
        if (mapCursorMode == 2) {
            canUp = outOfBoundsFlags(cursorCellX, cursorCellY - 1) == 0;
            canDown = outOfBoundsFlags(cursorCellX, cursorCellY + 1) == 0;
            canLeft = outOfBoundsFlags(cursorCellX - 1, cursorCellY) == 0;
            canRight = outOfBoundsFlags(cursorCellX + 1, cursorCellY) == 0;
            canConfirm = canHoldRoad(cursorCellX, cursorCellY);
            rightKeyTextId = 118;
        } else if (mapCursorMode == 3) {
            rightKeyTextId = 119;
            if (dragStartX == -1) {
                dragStartX = cursorCellX;
                dragStartY = cursorCellY;
            }
            if (dragStartX == cursorCellX && dragStartY == cursorCellY) {
                canUp = canHoldRoad(cursorCellX, cursorCellY - 1);
                canDown = canHoldRoad(cursorCellX, cursorCellY + 1);
                canLeft = canHoldRoad(cursorCellX - 1, cursorCellY);
                canRight = canHoldRoad(cursorCellX + 1, cursorCellY);
            } else if (dragStartY == cursorCellY) {
                canLeft = canHoldRoad(cursorCellX - 1, cursorCellY);
                canRight = canHoldRoad(cursorCellX + 1, cursorCellY);
                canUp = false;
                canDown = false;
            } else {
                canUp = canHoldRoad(cursorCellX, cursorCellY - 1);
                canDown = canHoldRoad(cursorCellX, cursorCellY + 1);
                canLeft = false;
                canRight = false;
            }
        } else if (mapCursorMode == 0) {
            cursorCellCode = getCellCode(cursorCellX, cursorCellY);
        } else {
            canConfirm = canPlaceBlock();
            rightKeyTextId = 119;
        }
        // A negative code marks a cell covered by a larger block; step back to its corner.
        if (cursorCellCode < 0) {
            anchorX = cursorCellX - (1 & (-cursorCellCode >> 1));
            anchorY = cursorCellY - (1 & (-cursorCellCode >> 3));
        } else {
            anchorX = cursorCellX;
            anchorY = cursorCellY;
        }
        if (mapCursorMode == 0) {
            anchorCode = getCellCode(anchorX, anchorY);
            if (anchorCode > 0) {
                if (isRoadCode(anchorCode)) {
                    setBlockSize(0);
                    int group;
                    if ((group = roadLevel(anchorCode)) == 2) {
                        rightKeyTextId = 56;
                    } else if (group == 1) {
                        rightKeyTextId = 54;
                    } else {
                        rightKeyTextId = 0;
                    }
                } else {
                    byte effect;
                    if ((effect = typeByCode[anchorCode]) != -1) {
                        setBlockSize(buildingDefs[effect][0]);
                        rightKeyTextId = buildingDefs[effect][6] << 1;
                    } else {
                        blockWidth = 1;
                        blockHeight = 1;
                        if (anchorCode == 49) {
                            rightKeyTextId = 4;
                        } else if (anchorCode == 51) {
                            rightKeyTextId = 6;
                        } else if (anchorCode == 53) {
                            rightKeyTextId = 8;
                        } else {
                            rightKeyTextId = 117;
                        }
                    }
                }
            } else {
                blockWidth = 1;
                blockHeight = 1;
                rightKeyTextId = 117;
            }
        }
        cursorScreenX = anchorX * 24 + offsetX;
        cursorScreenY = anchorY * 24 + offsetY;
        int blockPx = blockWidth * 24;
        int blockPy = blockHeight * 24;
        // Scroll the board so the cursor keeps a one-cell margin inside the view.
        int scrollX = 0;
        if (boardPixelWidth > 208) {
            if (cursorScreenX > 208 - (24 + blockPx)) {
                scrollX = cursorScreenX - (208 - (24 + blockPx));
                if (-offsetX + scrollX + 208 > boardPixelWidth) {
                    scrollX = offsetX - 208 + boardPixelWidth;
                }
            } else if (cursorScreenX < 24) {
                scrollX = cursorScreenX - 24;
                if (offsetX - scrollX > 0) {
                    scrollX = offsetX;
                }
            }
        }
        int scrollY = 0;
        if (boardPixelHeight > 169) {
            if (cursorScreenY > 169 - (24 + blockPy)) {
                scrollY = cursorScreenY - (169 - (24 + blockPy));
                if (-offsetY + scrollY + 169 > boardPixelHeight) {
                    scrollY = offsetY - 169 + boardPixelHeight;
                }
            } else if (cursorScreenY < 24) {
                scrollY = cursorScreenY - 24;
                if (offsetY - scrollY > 0) {
                    scrollY = offsetY;
                }
            }
        }
        scroll(scrollX, scrollY);
        cursorScreenX -= scrollX;
        cursorScreenY -= scrollY;
        cursorScreenY += 24;
    }

    private static final void enterPlaceMode(int buildType) {
        placingType = buildType;
        byte block;
        setBlockSize(block = buildingDefs[placingType][0]);
        cursorCellCode = block;
        mapCursorMode = 1;
        canConfirm = canPlaceBlock();
        leftKeyImage = leftKeyCancelIcon;
        updateViewport();
    }

    private static final void enterBrowseMode() {
        mapCursorMode = 0;
        leftKeyImage = leftKeyDefaultIcon;
        placedHousing = false;
        updateViewport();
    }

    private static final void enterRoadStartMode() {
        mapCursorMode = 2;
        setBlockSize(0);
        updateViewport();
        leftKeyImage = leftKeyCancelIcon;
    }

    private static final void enterRoadDragMode() {
        mapCursorMode = 3;
        setBlockSize(0);
        leftKeyImage = leftKeyCancelIcon;
    }

    private static final void clearDragStart() {
        dragStartX = -1;
        dragStartY = -1;
    }

    private static final void setBlockSize(int code) {
        blockWidth = (1 & (code >> 1)) + 1;
        blockHeight = (1 & code) + 1;
    }

    private static final boolean canPlaceBlock() {
        int expected;
        if (needsSpecialLand) {
            expected = 7;
        } else {
            expected = 0;
        }
        if (classifyCell(cursorCellX, cursorCellY) != expected) {
            return false;
        }
        if (blockWidth == 2) {
            if (classifyCell(cursorCellX + 1, cursorCellY) != expected) {
                return false;
            }
            if (blockHeight == 2 && classifyCell(cursorCellX + 1, cursorCellY + 1) != expected) {
                return false;
            }
        }
        if (blockHeight == 2 && classifyCell(cursorCellX, cursorCellY + 1) != expected) {
            return false;
        }
        return true;
    }

    private static final void openCellActionRing() {
        leftKeyImage = leftKeyCancelIcon;
        rightKeyTextId = -1;
        actionImages[0] = infoIcon;
        actionImages[2] = gameMenuIcon;
        actionImages[1] = null;
        actionImages[3] = helpIcon;
        switch (classifyCell(anchorX, anchorY)) {
            case 0:
            case 7: {
                actionImages[1] = buildIcon;
                actionType = 0;
                break;
            }
            case 1:
            case 5: {
                if (bombCell[0] == anchorX && bombCell[1] == anchorY) {
                    actionImages[3] = null;
                    if (defuseTimer > 0) {
                        actionType = 4;
                    } else if (idleCrews > 0) {
                        actionImages[1] = dispatchIcon;
                        actionType = 8;
                    } else {
                        actionType = 4;
                    }
                } else {
                    actionImages[1] = buildIcon;
                    actionImages[3] = demolishIcon;
                    actionType = 1;
                }
                break;
            }
            case 2:
            case 4: {
                actionType = 4;
                break;
            }
            case 6: {
                int found = 0;
                for (int i = 0; i < unitTypes.length; i++) {
                    if (unitTypes[i] != 0 && cellXs[i] == anchorX && cellYs[i] == anchorY) {
                        if ((unitFlags[i] & 1) != 0) {
                            found = 1;
                            if ((unitFlags[i] & 32) != 32) {
                                if (idleCrews > 0) {
                                    actionImages[1] = dispatchIcon;
                                    actionType = 7;
                                } else {
                                    actionImages[1] = null;
                                    actionType = 4;
                                }
                            } else {
                                actionImages[1] = null;
                                actionType = 4;
                            }
                            actionImages[3] = null;
                            break;
                        }
                        if ((unitFlags[i] & 4) != 0) {
                            found = 1;
                            actionImages[3] = null;
                            break;
                        }
                    }
                }
                if (found == 0) {
                    actionImages[1] = purchaseIcon;
                    actionImages[3] = demolishIcon;
                    actionType = 6;
                }
                break;
            }
        }
        requestRebuild();
        actionRingOpen = true;
    }

    private static final void loadBuildingDefs() {
        try {
            DataInputStream stream;
            byte count;
            buildingDefs = new byte[count = (stream = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/sb"))).readByte()][15];
            typeByCode = new byte[127];
            for (int i = 0; i < 127; i++) {
                typeByCode[i] = -1;
            }
            for (int i = 0; i < count; i++) {
                byte code = stream.readByte();
                typeByCode[code] = (byte) i;
                buildingDefs[i][0] = stream.readByte();
                buildingDefs[i][1] = stream.readByte();
                buildingDefs[i][2] = stream.readByte();
                buildingDefs[i][3] = stream.readByte();
                buildingDefs[i][4] = stream.readByte();
                buildingDefs[i][5] = stream.readByte();
                buildingDefs[i][6] = stream.readByte();
                buildingDefs[i][7] = stream.readByte();
                buildingDefs[i][8] = stream.readByte();
                buildingDefs[i][9] = stream.readByte();
                buildingDefs[i][10] = stream.readByte();
                buildingDefs[i][11] = stream.readByte();
                buildingDefs[i][14] = stream.readByte();
            }
            stream.close();
            System.gc();
        } catch (ClassNotFoundException ex) {
        } catch (IOException ex) {
        }
    }

    private static final void resetGameState() {
        setViewport(0, 24, 208, 169, 0, 24);
        unitTypeCounts = new byte[buildingDefs.length];
        unitTypes = new byte[512];
        unitFlags = new byte[512];
        unitHealth = new byte[512];
        cellXs = new byte[512];
        cellYs = new byte[512];
        introQueued = false;
        buildMenuOpen = false;
        effectsPlaying = false;
        anchorX = 0;
        anchorY = 0;
        bounceTime = 0;
    }

    private static final void releaseLevel() {
        unitTypes = null;
        unitFlags = null;
        cellXs = null;
        cellYs = null;
        unitHealth = null;
        clearMap();
        releaseBackBuffer();
        releaseWorldMap();
        clearStageArrays();
    }

    private static final void setupLevel(int stage) {
        if (mapRecolorId == 0) {
            tileRecolors = null;
        } else {
            tileRecolors = new short[1];
            if (mapRecolorId == 1) {
                tileRecolors[0] = 0;
            } else if (mapRecolorId == 2) {
                tileRecolors[0] = 1024;
            } else if (mapRecolorId == 3) {
                tileRecolors[0] = 256;
            } else if (mapRecolorId == 4) {
                tileRecolors[0] = 512;
            } else if (mapRecolorId == 5) {
                tileRecolors[0] = 768;
            } else if (mapRecolorId == 6) {
                tileRecolors[0] = 1536;
            } else if (mapRecolorId == 7) {
                tileRecolors[0] = 1280;
            }
        }
        offsetX = 0;
        offsetY = 0;
        setProgress(70);
        loadLevel(stage, 0);
        boardPixelWidth = mapColumns * 24;
        boardPixelHeight = mapRows * 24;
        if (boardPixelWidth < 208) {
            offsetX = (208 - boardPixelWidth) / 2;
        }
        if (boardPixelHeight < 169) {
            offsetY = (169 - boardPixelHeight) / 2;
        }
        setProgress(75);
        loadTilePatterns("b");
        patternUnitTypes = new byte[tilePatterns.length];
        for (byte index = 0; index < tilePatterns.length; index++) {
            short code;
            if (((code = typeByCode[tileImageCodes[tileDefs[(tilePatterns[index][0] >>> 16 & 65535) + firstTileCount][0]]]) != -1)) {
                buildingDefs[code][12] = index;
            }
            patternUnitTypes[index] = (byte) code;
        }
        setProgress(80);
        cursorCellCode = getCellCode(cursorCellX, cursorCellY);
        setBlockSize(cursorCellCode);
        dragStartX = -1;
        dragStartY = -1;
        cursorCellX = mapColumns / 2;
        cursorCellY = mapRows / 2;
        updateViewport();
        leftKeyImage = leftKeyDefaultIcon;
        roundOver = false;
        pauseOnClose = false;
        hasCrewStation = false;
        gameMenuOpen = false;
        needsSpecialLand = false;
        setProgress(85);
        unitCount = 0;
        roadCount = 0;
        happinessBonus = 0;
        expenses = 0;
        introUnread = true;
        setBlockSize(0);
        keyBlinkActive = false;
        mapCursorMode = 0;
        clearDragStart();
        resetAdviceState();
        setProgress(90);
    }

    private static final void paintScreen(Graphics graphics) {
        if (actionRingOpen) {
            flushBuffer(graphics);
            paintEffects(graphics);
            drawCollectibles(graphics);
            if (((ambientFlags & 2) >> 1) == 1) {
                drawWanderers(graphics);
            }
            if ((ambientFlags & 1) == 1) {
                drawFloaters(graphics);
            }
            drawSlots(graphics);
            return;
        }
        if (buildMenuOpen) {
            if (menuRedrawPending != 0) {
                addDirtyRect(0, 0, 208, 208);
                menuRedrawPending = 0;
                flushBuffer(graphics);
            }
            drawBuildMenu(graphics);
            return;
        }
        if (alertOpen) {
            flushBuffer(graphics);
            paintEffects(graphics);
            drawCollectibles(graphics);
            if (((ambientFlags & 2) >> 1) == 1) {
                drawWanderers(graphics);
            }
            if ((ambientFlags & 1) == 1) {
                drawFloaters(graphics);
            }
            paintAlert(graphics);
            return;
        }
        if (helpOpen) {
            flushBuffer(graphics);
            drawHelpPages(graphics);
            return;
        }
        if (gameMenuOpen) {
            flushBuffer(graphics);
            drawScreen(graphics);
            return;
        }
        if (statsOpen) {
            flushBuffer(graphics);
            drawStatsPanel(graphics);
            return;
        }
        flushBuffer(graphics);
        paintEffects(graphics);
        drawCollectibles(graphics);
        if (((ambientFlags & 2) >> 1) == 1) {
            drawWanderers(graphics);
        }
        if ((ambientFlags & 1) == 1) {
            drawFloaters(graphics);
        }
        paintCursor(graphics);
    }

    private static final void paintCursor(Graphics graphics) {
        int shake = nextShakeOffset();
        int blockW = blockWidth * 24;
        int blockH = blockHeight * 24;
        if (mapCursorMode == 1) {
            if (canConfirm) {
                paintMarker(graphics, cursorScreenX, cursorScreenY);
                if (blockWidth == 2) {
                    paintMarker(graphics, cursorScreenX + 24, cursorScreenY);
                    if (blockHeight == 2) {
                        paintMarker(graphics, cursorScreenX + 24, cursorScreenY + 24);
                        paintMarker(graphics, cursorScreenX, cursorScreenY + 24);
                    }
                } else {
                    if (blockHeight == 2) {
                        paintMarker(graphics, cursorScreenX, cursorScreenY + 24);
                    }
                }
            } else {
                paintBlockedMarker(graphics);
            }
        } else if (mapCursorMode == 3) {
            drawDragPath(true, graphics);
            paintDragArrows(graphics, cursorScreenX, cursorScreenY, shake);
        } else if (mapCursorMode == 2) {
            if (canConfirm) {
                paintMarker(graphics, cursorScreenX, cursorScreenY);
            } else {
                paintBlockedMarker(graphics);
            }
        }
        if (mapCursorMode != 3) {
            // Four cursor corners, each clipped to a 12x12 quarter of the image.
            graphics.setClip(cursorScreenX + shake, cursorScreenY + shake, 12, 12);
            graphics.drawImage(cursorImage, cursorScreenX + shake, cursorScreenY + shake, Graphics.TOP | Graphics.LEFT);
            int mx = cursorScreenX - 24 + blockW;
            graphics.setClip(mx + 12 - shake, cursorScreenY + shake, 12, 12);
            graphics.drawImage(cursorImage, mx - shake, cursorScreenY + shake, Graphics.TOP | Graphics.LEFT);
            int my = cursorScreenY - 24 + blockH;
            graphics.setClip(mx + 12 - shake, my + 12 - shake, 12, 12);
            graphics.drawImage(cursorImage, mx - shake, my - shake, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(cursorScreenX + shake, my + 12 - shake, 12, 12);
            graphics.drawImage(cursorImage, cursorScreenX + shake, my - shake, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 208, 208);
        }
        addDirtyRect(cursorScreenX - 8, cursorScreenY - 8 - 24 - 2, blockW + 16, blockH + 16);
    }

    private static final void paintBlockedMarker(Graphics graphics) {
        graphics.drawImage(blockedImage, cursorScreenX + 12 * blockWidth - 5, cursorScreenY + 12 * blockHeight - 5, Graphics.TOP | Graphics.LEFT);
    }

    private static final void paintMarker(Graphics graphics, int x, int y) {
        x += 7;
        y += 7;
        graphics.drawImage(markerImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static final void paintDragArrows(Graphics graphics, int x, int y, int shift) {
        x += 12;
        y += 12;
        if (canUp) {
            graphics.drawImage(arrowUp, x - 5, y - 14 + shift, Graphics.TOP | Graphics.LEFT);
        }
        if (canDown) {
            graphics.drawImage(arrowDown, x - 5, y + 7 - shift, Graphics.TOP | Graphics.LEFT);
        }
        if (canRight) {
            graphics.drawImage(rightArrow, x + 7 - shift, y - 5, Graphics.TOP | Graphics.LEFT);
        }
        if (canLeft) {
            graphics.drawImage(leftArrow, x - 14 + shift, y - 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static final void updateFrame(long delta) {
        if (actionRingOpen) {
            tickSlots(delta);
        } else if (buildMenuOpen) {
            updateAutoScroll(delta);
            handleBuildMenuKeys(delta);
        } else if (alertOpen) {
            updateTextPanel(delta);
        } else if (helpOpen) {
            updateHelpPages(delta);
        } else if (gameMenuOpen) {
            processInput(delta);
            addTime(delta);
        } else if (statsOpen) {
            updateStatsPanel(delta);
        } else {
            if (keyBlinkActive) {
                keyBlinkElapsed += delta;
                keyBlinkTimer += delta;
                if (keyBlinkTimer > 200) {
                    keyBlinkVisible = !keyBlinkVisible;
                    requestRebuild();
                    keyBlinkTimer = 0;
                }
                if (keyBlinkElapsed > 2000) {
                    keyBlinkActive = false;
                }
            }
            effectsPlaying = updateEffects(delta, effectsPlaying);
            if (!effectsPlaying) {
                advanceClock(delta);
                checkNextAdviceRule(delta);
                processMoveQueue(delta);
                processEventQueue();
            } else {
                eventsPending = true;
            }
            if (((ambientFlags & 2) >> 1) == 1) {
                updateWanderers(delta);
            }
            if (((ambientFlags & 1) == 1)) {
                updateFloaters(delta);
            }
            updateCollectibles(delta);
            applyScroll();
            if (introUnread) {
                if (currentLevel != -1) {
                    if (!introQueued) {
                        queueEvent(2, 234 + currentLevel, 0);
                        introQueued = true;
                    }
                }
            }
        }
        updateBlink(delta);
    }

    private static final void handleActionChoice(int popupChoice) {
        if (popupChoice == -2) {
            leftKeyImage = leftKeyDefaultIcon;
        } else {
            leftKeyImage = leftKeyCancelIcon;
        }
        rightKeyTextId = -1;
        if (popupChoice == -2) {
            updateViewport();
        } else if (popupChoice == 0) {
            statsOpen = true;
        } else if (popupChoice == 2) {
            openScreen(0);
            gameMenuOpen = true;
        } else {
            switch (actionType) {
                case 0: {
                    if (popupChoice == 1) {
                        openBuildMenu(false);
                    } else if (popupChoice == 3) {
                        openHelpPages();
                    }
                    break;
                }
                case 1: {
                    if (popupChoice == 1) {
                        openBuildMenu(false);
                    } else if (popupChoice == 3) {
                        removeUnit(anchorX, anchorY);
                        requestRebuild();
                        updateViewport();
                        leftKeyImage = leftKeyDefaultIcon;
                    }
                    break;
                }
                case 6: {
                    if (popupChoice == 1) {
                        openBuildMenu(true);
                    } else if (popupChoice == 3) {
                        removeUnit(anchorX, anchorY);
                        requestRebuild();
                        updateViewport();
                        leftKeyImage = leftKeyDefaultIcon;
                    }
                    break;
                }
                case 7: {
                    if (popupChoice == 1) {
                        dispatchCrew(anchorX, anchorY);
                        requestRebuild();
                        leftKeyImage = leftKeyDefaultIcon;
                    } else if (popupChoice == 3) {
                        openHelpPages();
                    }
                    break;
                }
                case 8: {
                    if (popupChoice == 1) {
                        startDefuse();
                        requestRebuild();
                        leftKeyImage = leftKeyDefaultIcon;
                    } else if (popupChoice == 3) {
                        openHelpPages();
                    }
                    break;
                }
                default: {
                    if (popupChoice == 3) {
                        openHelpPages();
                    }
                    break;
                }
            }
        }
        addDirtyRect(0, 0, 208, 208);
        applyScroll();
    }

    private static final void openHelpPages() {
        actionRingOpen = false;
        requestRebuild();
        initHelpPages();
        rightKeyTextId = -1;
        helpOpen = true;
    }

   private static final void closeHelpPages() {
      if (gameState == 9) {
         updateViewport();
      }

      requestRebuild();
      helpOpen = false;
   }

   private static final int outOfBoundsFlags(int x, int y) {
      int flags = 0;
      if (x < 0) {
         ++flags;
      } else if (x >= mapColumns) {
         ++flags;
      }

      if (y < 0) {
         flags += 4;
      } else if (y >= mapRows) {
         flags += 8;
      }

      return flags;
   }

   private static final short getCellCode(int x, int y) {
      return outOfBoundsFlags(x, y) == 0
              ? tileImageCodes[tileDefs[cellIds[x * mapRows + y] & 255][0]]
              : 0;
   }

   private static final byte getCellType(int x, int y) {
      short code;
      return (code = getCellCode(x, y)) != 0 ? typeByCode[code] : -1;
   }

   private static final short getCellItemId(int x, int y) {
      short code;
      byte type;
      return outOfBoundsFlags(x, y) == 0 && (code = getCellCode(x, y)) > 0 && (type = typeByCode[code]) != -1
              ? buildingDefs[type][12]
              : -1;
   }

   private static int classifyCell(int x, int y) {
      short code;
      if ((code = getCellCode(x, y)) == 0) {
         return 4;
      } else if (code != 1 && code != 3) {
         if (code == 2) {
            return 7;
         } else if (code != 4 && code != 5) {
            if (isRoadCode(code)) {
               return 1;
            } else {
               return code != 32 && code != 33 ? 6 : 5;
            }
         } else {
            return 2;
         }
      } else {
         return 0;
      }
   }

   private static boolean canHoldRoad(int x, int y) {
      int cls;
      return (cls = classifyCell(x, y)) == 2 || cls == 0 || cls == 1;
   }

   private static final boolean isRoadCode(int code) {
      return code >= 8 && code <= 35;
   }

   private static final int nextShakeOffset() {
      bounceTime = Math.abs(bounceTime % 500L);
      return bounceTime > 400L ? -3 : (bounceTime > 300L ? -4 : (bounceTime > 200L ? -3 : -2));
   }

   private static final void stampPatternAt(int tilePattern, int col, int row) {
      applyTiles(tilePattern, col, row);
      addDirtyRect(col * 24 + offsetX, row * 24 + 24 + offsetY, 48, 48);
      requestRebuild();
   }

   private static final void updateEconomy() {
      sideTwoStock += sideTwoOutput;
      money -= expenses;
      if (population > sideTwoStock) {
         sideTwoShortage = true;
      } else {
         sideTwoShortage = false;
      }

      int min = Math.min(population, sideTwoStock);
      if (money + 10 * min / 16 < 99999) {
         money += 10 * min / 16;
      } else {
         money = 99999;
      }

      sideTwoStock -= min;
      if (sideTwoStock > sideTwoCapacity) {
         sideTwoSurplus = true;
      } else {
         sideTwoSurplus = false;
      }

      sideTwoStock = Math.min(sideTwoStock, sideTwoCapacity);
      sideOneStock += sideOneOutput;
      if (sideOneStock < population || sideOneStock == 0) {
         sideOneShortage = true;
      } else {
         sideOneShortage = false;
      }

      sideOneStock -= population;
      if (sideOneStock < 0) {
         sideOneStock = 0;
      }

      if (sideOneStock > sideOneCapacity) {
         sideOneSurplus = true;
         sideOneStock = sideOneCapacity;
      } else {
         sideOneSurplus = false;
      }

      if (elapsedMonths < happinessDecayMonth) {
         happiness = happinessBase;
      } else {
         happiness = happinessBase - (elapsedMonths - happinessDecayMonth) * 6;
         if (happiness < 0) {
            happiness = 0;
         }
      }

      if (!sideOneShortage) {
         happiness += 20;
      }

      if (thirdSupply >= population && thirdSupply > 0) {
         happiness += 20;
      }

      happiness += happinessBonus;
      if (happiness > 100) {
         happiness = 100;
      }

      if (happiness >= 80) {
         upgradeHouses(3 * (growthStage + 1));
         moveResidents(2 * (growthStage + 1), false);
      } else if (happiness >= 60) {
         upgradeHouses(1 * (growthStage + 1));
         moveResidents(1 * (growthStage + 1), false);
      } else if (happiness >= 50) {
         upgradeHouses(0 * (growthStage + 1));
         moveResidents(1 * (growthStage + 1), false);
      } else if (happiness >= 39) {
         moveResidents(1 * (growthStage + 1), false);
      } else {
         moveResidents(-1 * (growthStage + 1), false);
      }

      if (elapsedMonths < educationDecayMonth) {
         educationBonus = educationBase;
      } else {
         educationBonus = educationBase - (elapsedMonths - educationDecayMonth) * 6;
         if (educationBonus < 0) {
            educationBonus = 0;
         }
      }

      if (elapsedMonths < policeDecayMonth) {
         policeBonus = policeBase;
      } else {
         policeBonus = policeBase - (elapsedMonths - policeDecayMonth) * 6;
         if (policeBonus < 0) {
            policeBonus = 0;
         }
      }

      if (elapsedMonths < healthDecayMonth) {
         healthBonus = healthBase;
      } else {
         healthBonus = healthBase - (elapsedMonths - healthDecayMonth) * 6;
         if (healthBonus < 0) {
            healthBonus = 0;
         }
      }

   }

   private static final void upgradeHouses(int count) {
      for(int n = 0; n < count; ++n) {
         int start;
         int slot;
         if ((slot = (start = Math.abs(random.nextInt()) % 512) + 1) >= 512) {
            slot = 0;
         }

         while(slot != start) {
            byte kind;
            int category;
            if ((kind = unitTypes[slot]) <= 0 || (category = houseLevel(buildingDefs[kind][12])) == -1 || category >= 3 || category < 1) {
               if (++slot >= 512) {
                  slot = 0;
               }
               continue;
            }

            ++category;
            stampPatternAt(pickHousePattern(category), cellXs[slot], cellYs[slot]);
            unitFlags[slot] &= -9;
            unitFlags[slot] &= -17;
            unitFlags[slot] |= 16;
            if (category == 3) {
               unitFlags[slot] |= 8;
               population += 10;
               unitTypes[slot] = typeByCode[51 + 2];
            } else {
               population += 5;
               unitTypes[slot] = typeByCode[51];
            }

            if (++slot >= 512) {
            }
            break;
         }
      }
   }

   private static final int pickHousePattern(int targetLevel) {
      if (targetLevel == 3) {
         switch (Math.abs(random.nextInt()) % 4) {
         case 0:
            return 26;
         case 1:
            return 43;
         case 2:
            return 46;
         default:
            return 47;
         }
      } else if (targetLevel == 2) {
         return Math.abs(random.nextInt()) % 2 == 0 ? 44 : 29;
      } else if (targetLevel == 1) {
         return Math.abs(random.nextInt()) % 2 == 0 ? 45 : 25;
      } else {
         return 21;
      }
   }

   private static final int houseLevel(int patternId) {
      switch(patternId) {
      case 21:
         return 0;
      case 25:
      case 45:
         return 1;
      case 26:
      case 43:
      case 46:
      case 47:
         return 3;
      case 29:
      case 44:
         return 2;
      default:
         return -1;
      }
   }

   private static final boolean moveResidents(int count, boolean preview) {
      int n;
      int slot;
      int found;
      byte state;
      if (count > 0) {
         for(n = 0; n < count; ++n) {
            found = 0;
            slot = 0;

            while(slot < 512) {
               if (houseLevel(buildingDefs[unitTypes[slot]][12]) == -1 || ((state = unitFlags[slot]) & 2) == 2) {
                  ++slot;
                  continue;
               }

               if (!preview) {
                  unitFlags[slot] |= 2;
                  unitFlags[slot] &= -17;
                  unitFlags[slot] |= 8;
                  unitTypes[slot] = typeByCode[49];
                  population += 15;
                  stampPatternAt(pickHousePattern(1), cellXs[slot], cellYs[slot]);
               }

               found = 1;
               break;
            }

            if (found == 0) {
               return false;
            }
         }
      } else if (count < 0) {
         for(n = 0; n < -count; ++n) {
            found = 1;
            slot = 0;

            while(slot < 512) {
               if (((state = unitFlags[slot]) & 2) != 2) {
                  ++slot;
                  continue;
               }

               if (!preview) {
                  removeResidents(state);
                  unitFlags[slot] &= -3;
                  unitFlags[slot] &= -9;
                  unitFlags[slot] &= -17;
                  stampPatternAt(pickHousePattern(0), cellXs[slot], cellYs[slot]);
               }

               found = 0;
               break;
            }

            if (found != 0) {
               return false;
            }
         }
      }

      return true;
   }

   private static final void loadBuildMenuImages() {
      try {
         categoryIcons = new Image[6];
         categoryIcons[0] = loadImage((short) 25088, (byte)(-1), null);
         categoryIcons[1] = loadImage((short) 25094, (byte)(-1), null);
         categoryIcons[2] = loadImage((short) 25090, (byte)(-1), null);
         categoryIcons[3] = loadImage((short) 25095, (byte)(-1), null);
         categoryIcons[4] = loadImage((short) 25093, (byte)(-1), null);
         categoryIcons[5] = loadImage((short) 25089, (byte)(-1), null);
      } catch (Exception e) {
      }

      resetPanelLayout();

      try {
         short[] indices = new short[29];
         short[][] rects = new short[29][4];
         itemIcons = new Image[29];

         for(short index = 0; index < itemIcons.length; ++index) {
            indices[index] = index;
            rects[index][0] = index;
            rects[index][1] = 0;
            rects[index][2] = 255;
            rects[index][3] = 255;
         }

         itemIcons = loadImages((byte) 97, itemIcons, indices, rects, (byte)(-1), null);
      } catch (Exception e) {
      }

      initMenu();
   }

   private static final void initMenu() {
      menuCategory = 1;
      selectedBuildType = 0;
      selectMenuItem(1);
   }

   private static final void resetPanelLayout() {
      panelTextX = 70;
      panelTextY = 123;
      panelTextWidth = 114;
      panelTextHeight = 44;
   }

   private static final void selectMenuItem(int step) {
      byte limit;
      int index = selectedBuildType + step;
      while(index != selectedBuildType) {
         // Step through the table, wrapping at both ends, until an entry of the current category turns up
         int wrapped;
         if (index >= buildingDefs.length) {
            index = 0;
            wrapped = 0;
         } else if (index < 0) {
            index = buildingDefs.length - 1;
            wrapped = 0;
         } else {
            wrapped = 1;
         }

         if (buildingDefs[index][3] == menuCategory && buildingDefs[index][11] != 99) {
            selectedBuildType = index;
            break;
         }

         if (wrapped != 0) {
            index += step;
         }
      }


      canConfirm = true;
      limit = buildingDefs[selectedBuildType][9];
      if (maxGrowthStage < buildingDefs[selectedBuildType][11] && !fullCheat) {
         panelTextId = 80;
         canConfirm = false;
         rightKeyTextId = -1;
      } else if (unitTypeCounts[selectedBuildType] >= limit && limit != -1 || unitCount >= 512) {
         panelTextId = 81;
         canConfirm = false;
         rightKeyTextId = -1;
      } else {
         panelTextId = 1 + buildingDefs[selectedBuildType][6] * 2;
         rightKeyTextId = 99;
      }

      setPanelText(panelTextId);
   }

   private static final void showBuildingInfo() {
      byte kind = typeByCode[anchorCode];
      menuCategory = buildingDefs[kind][3];
      if (menuCategory == -1) {
         menuCategory = 0;
      }

      selectedBuildType = kind;
      if (purchaseMode) {
         int total;
         if (buildingDefs[selectedBuildType][12] == 17) {
            total = idleCrews + busyCrews;

            for(int index = 0; index < troopsSent.length; ++index) {
               total += troopsSent[index];
            }

            if (total < crewLimit) {
               canBuyCrew = true;
               rightKeyTextId = 120;
               panelTextId = 82;
            } else {
               canBuyCrew = false;
               rightKeyTextId = -1;
               panelTextId = 83;
            }
         } else {
            panelTextId = 1 + buildingDefs[selectedBuildType][6] * 2;
            canBuyCrew = false;
         }
      } else {
         panelTextId = 1 + buildingDefs[selectedBuildType][6] * 2;
         rightKeyTextId = -1;
      }

      setPanelText(panelTextId);
   }

   private static final void releaseCategoryIcons() {
      categoryIcons = null;
   }

   private static final void openBuildMenu(boolean purchase) {
      purchaseMode = purchase;
      rightKeyTextId = -1;
      resetPanelLayout();
      if (purchaseMode) {
         showBuildingInfo();
      } else {
         selectMenuItem(0);
      }

      leftKeyImage = leftKeyCancelIcon;
      buildMenuOpen = true;
   }

   private static final void handleBuildMenuKeys(long elapsedDelta) {
      for(int i = 0; i < eventCount; ++i) {
         if (purchaseMode) {
            switch(actionQueue[i]) {
            case 4:
               playSound("/s02");
               if (canBuyCrew) {
                  money -= 500;
                  ++idleCrews;
                  showBuildingInfo();
                  resetInput();
               }
               break;
            case 5:
               playSound("/s03");
               buildMenuOpen = false;
               enterBrowseMode();
               leftKeyImage = leftKeyDefaultIcon;
               showBuildingInfo();
               initMenu();
               updateViewport();
               requestRebuild();
               applyScroll();
               addDirtyRect(0, 0, 208, 208);
               updateViewport();
            }
         } else {
            switch(actionQueue[i]) {
            case 0:
               ++menuCategory;
               if (menuCategory >= 6) {
                  menuCategory = 0;
               }

               selectedBuildType = 0;
               selectMenuItem(1);
               playSound("/s04");
               break;
            case 1:
               --menuCategory;
               if (menuCategory < 0) {
                  menuCategory = 5;
               }

               selectedBuildType = 0;
               selectMenuItem(1);
               playSound("/s04");
               break;
            case 2:
               playSound("/s04");
               selectMenuItem(-1);
               break;
            case 3:
               playSound("/s04");
               selectMenuItem(1);
               break;
            case 4:
               if (canConfirm) {
                  byte code;
                  playSound("/s02");
                  buildMenuOpen = false;
                  needsSpecialLand = false;
                  leftKeyImage = leftKeyDefaultIcon;
                  rightKeyTextId = -1;
                  if ((code = buildingDefs[selectedBuildType][12]) == 10) {
                     enterRoadStartMode();
                     dragType = 0;
                  } else if (code == 60) {
                     enterRoadStartMode();
                     dragType = 1;
                  } else if (code == 61) {
                     enterRoadStartMode();
                     dragType = 2;
                  } else {
                     if (code == 18) {
                        needsSpecialLand = true;
                     }

                     enterPlaceMode(selectedBuildType);
                  }
               }

               requestRebuild();
               applyScroll();
               addDirtyRect(0, 0, 208, 208);
               updateViewport();
               break;
            case 5:
               playSound("/s03");
               buildMenuOpen = false;
               enterBrowseMode();
               leftKeyImage = leftKeyDefaultIcon;
               rightKeyTextId = -1;
               requestRebuild();
               applyScroll();
               addDirtyRect(0, 0, 208, 208);
               updateViewport();
            }
         }
      }

      bounceTime += elapsedDelta;

   }

   private static final void drawMenuIcon(Graphics graphics, int x, int y) {
      byte icon;
      int iconX = 110 + x;
      int iconY = 4 + categoryIcons[menuCategory].getHeight() / 2 + 11 + y;
      if (panelTextId != 80 && panelTextId != 81) {
         if ((icon = buildingDefs[selectedBuildType][14]) != -1) {
            graphics.drawImage(itemIcons[icon], iconX, iconY, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         graphics.setColor(16769408);
         graphics.fillRect(110 + x, 4 + categoryIcons[menuCategory].getHeight() / 2 + 11 + y, 48, 48);
      }

      if (panelTextId == 80 || panelTextId == 81) {
         graphics.drawImage(blockedImage, iconX + 24 - blockedImage.getWidth() / 2, iconY + 24 - blockedImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      }

   }

   private static final void drawBuildMenu(Graphics graphics) {
      int shake;
      int x = 0;
      fillPanel(graphics, 20, 35, 168, 137, 9480353, 137 - panelPicture.getHeight() - 6 - 2, 6186617);
      drawPanel(graphics, 20 + categoryIcons[menuCategory].getWidth() + 3, 45, 133, categoryIcons[menuCategory].getHeight() / 2 + 1, 74 + menuCategory, 1);
      drawPanel(graphics, 20 + categoryIcons[menuCategory].getWidth() + 3, 45 + (categoryIcons[menuCategory].getHeight() / 2 + 2), 77, categoryIcons[menuCategory].getHeight() / 2, buildingDefs[selectedBuildType][6] * 2, 1);
      drawFramedImage(graphics, categoryIcons[menuCategory], 23, 45, 6186617, 16777215);
      drawBorderPanel(graphics, 23 + x, 87, 81, 72);
      if (panelTextId != 80) {
         drawNumber(graphics, buildingDefs[selectedBuildType][4] * 10, 91, 87, Graphics.TOP | Graphics.RIGHT);
      }

      graphics.setClip(0, 0, 208, 208);
      drawBorderPanel(graphics, 23 + x, 103, 81, 73);
      if (panelTextId != 80) {
         drawNumber(graphics, buildingDefs[selectedBuildType][5], 91, 103, Graphics.TOP | Graphics.RIGHT);
      }

      graphics.setClip(0, 0, 208, 208);
      graphics.drawImage(panelPicture, 23, 172 - panelPicture.getHeight() - 3 - 2, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(16774591);
      graphics.fillRect(70 + x, 123, 114, 44);
      drawPanelText(graphics);
      drawCorners(graphics, 126, 35 + categoryIcons[menuCategory].getHeight() / 2 + 11, 56, 56);
      drawMenuIcon(graphics, 20 + x, 35);
      drawFrame(graphics, 20 + x, 35, 168, 137);
      if (!purchaseMode) {
         shake = nextShakeOffset();
         graphics.drawImage(arrowUp, 20 + 14, 21 + 20 + shake, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(arrowDown, 20 + 14, 21 + 52 - shake, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(leftArrow, 20 + 103 + shake, 65 + 20, Graphics.TOP | Graphics.LEFT);
         graphics.drawImage(rightArrow, 20 + 156 - shake, 65 + 20, Graphics.TOP | Graphics.LEFT);
      }

   }

   private static final void loadCornerImages() {
      try {
         cornerImage = loadImage((short) 25096, (byte)(-1), null);
         borderImage = loadImage((short) 25091, (byte)(-1), null);
         smallCornerImage = loadImage((short) 25101, (byte)(-1), null);
      } catch (Exception e) {
      }

   }

   private static final void setPanelText(int textId) {
      panelTextId = textId;
      autoScrollLine = 0;
      panelLineCount = countLines(textId, panelTextWidth - 6);
      autoScrollTimer = 0L;
      panelVisibleLines = (panelTextHeight - 2) / (getFontHeight() + 3);
   }

   private static final void drawFrame(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x, y, 6, 7);
      graphics.drawImage(cornerImage, x, y, Graphics.TOP | Graphics.LEFT);
      int cornerW = cornerImage.getWidth() - 6;
      int cornerH = cornerImage.getHeight() - 7;
      int rightX = x + width - cornerW;
      int bottomY = y + height - cornerH;
      graphics.setClip(rightX, y, cornerW, 8);
      graphics.drawImage(cornerImage, rightX - 6, y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(x, bottomY, 6, cornerH);
      graphics.drawImage(cornerImage, x, bottomY - 7, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(rightX, bottomY, cornerW, cornerH);
      graphics.drawImage(cornerImage, rightX - 6, bottomY - 7, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, 208, 208);
      graphics.setColor(6186617);
      graphics.fillRect(x + 6, y, width - cornerImage.getWidth(), 3);
      graphics.fillRect(x, y + 7, 3, height - cornerImage.getHeight());
      graphics.fillRect(x + width - 2 - 3, y + 7, 3, height - cornerImage.getHeight());
      graphics.fillRect(x + 6, y + height - 2 - 3, width - cornerImage.getWidth(), 3);
      graphics.setColor(0);
      graphics.fillRect(x + width - 2, y + 7, 2, height - cornerImage.getHeight());
      graphics.fillRect(x + 6, y + height - 2, width - cornerImage.getWidth(), 2);
      graphics.setClip(0, 0, 208, 208);
   }

   private static final void fillPanel(Graphics graphics, int x, int y, int width, int height, int topColor, int splitY, int bottomColor) {
      graphics.setColor(topColor);
      graphics.fillRect(x + 3, y + 3, width - 6, splitY - 3);
      graphics.setColor(bottomColor);
      graphics.fillRect(x + 3, y + splitY, width - 6, height - splitY - 3);
   }

   private static final void drawPanelText(Graphics graphics) {
      drawWrapped(graphics, panelTextId, panelTextX + 3, panelTextY + 1, panelTextWidth - 6, panelTextHeight - 2, autoScrollLine, Graphics.TOP | Graphics.LEFT);
   }

   private static final void drawBorderPanel(Graphics graphics, int x, int y, int width, int textId) {
      int borderWidth = borderImage.getWidth();
      int drawY = y;
      int bandH = borderImage.getHeight() - 6;
      graphics.drawImage(borderImage, x + width - borderWidth, y, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(14131543);
      graphics.fillRect(x, drawY, width - borderWidth, 2);
      drawY += 2;
      graphics.setColor(16769408);
      graphics.fillRect(x, drawY, width - borderWidth, bandH);
      int lowY = drawY + bandH;
      graphics.setColor(14131543);
      graphics.fillRect(x, lowY, width - borderWidth, 2);
      lowY += 2;
      graphics.setColor(0);
      graphics.fillRect(x, lowY, width - borderWidth, 2);
      drawTokens(graphics, textId, x + 9, y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, 208, 208);
   }

    private static final void drawTwoToneBorder(Graphics gfx, int x, int y, int w, int h, int bt) {
        // Draws a bt-thick two-tone border around (x,y,w,h).

        // Outer highlight (white).
        gfx.setColor(0xFFFFFF);
        gfx.fillRect(x, y - bt, w, bt);         // top
        gfx.fillRect(x - bt, y, bt, h);         // left
        gfx.fillRect(x + w, y, bt, h);          // right
        gfx.fillRect(x, y + h, w, bt);          // bottom

        // Inner shadow.
        gfx.setColor(0x5E6679);
        gfx.fillRect(x, y, w, bt);              // top
        gfx.fillRect(x, y, bt, h);              // left
        gfx.fillRect(x + w - bt, y, bt, h);     // right
        gfx.fillRect(x, y + h - bt, w, bt);     // bottom
    }

    private static final void drawPanel(Graphics gfx, int x, int y, int w, int h, int titleId, int bt) {
        // Framed cream panel with wrapped text inside it.
        drawTwoToneBorder(gfx, x, y, w, h, bt);
        gfx.setColor(0xFFF5BF);
        gfx.fillRect(x + bt, y + bt, w - bt * 2, h - bt * 2);
        if (gameState == 10) {
            // In this state the text sits 2 px lower.
            drawWrapped(gfx, titleId, x + 5, y + 1 + 2 ,w, h, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            drawWrapped(gfx, titleId, x + 5, y + 1,w, h, 0, Graphics.TOP | Graphics.LEFT);
        }
        gfx.setClip(0, 0, 208, 208);
    }

    private static final void drawCorners(Graphics gfx, int x, int y, int w, int h) {
        // Four 4x4 corners cut out of the corner image.
        gfx.setClip(x, y, 4, 4);
        gfx.drawImage(smallCornerImage, x, y, Graphics.TOP | Graphics.LEFT);
        int right = x - 8 + w;
        gfx.setClip(right + 4, y, 4, 4);
        gfx.drawImage(smallCornerImage, right, y, Graphics.TOP | Graphics.LEFT);
        int bottom = y - 8 + h;
        gfx.setClip(right + 4, bottom + 4, 4, 4);
        gfx.drawImage(smallCornerImage, right, bottom, Graphics.TOP | Graphics.LEFT);
        gfx.setClip(x, bottom + 4, 4, 4);
        gfx.drawImage(smallCornerImage, x, bottom, Graphics.TOP | Graphics.LEFT);
        gfx.setClip(0, 0, 208, 208);

        // Edges: white outer line, 2 px shadow, white inner line.
        gfx.setColor(0xFFFFFF);
        gfx.fillRect(x + 4, y, w - 8, 1);
        gfx.fillRect(x + 4, y + h - 1, w - 8, 1);
        gfx.fillRect(x, y + 4, 1, h - 8);
        gfx.fillRect(x + w - 1, y + 4, 1, h - 8);
        gfx.setColor(0x5E6679);
        gfx.fillRect(x + 4, y + 1, w - 8, 2);
        gfx.fillRect(x + 4, y + h - 1 - 2, w - 8, 2);
        gfx.fillRect(x + 1, y + 4, 2, h - 8);
        gfx.fillRect(x + w - 1 - 2, y + 4, 2, h - 8);
        gfx.setColor(0xFFFFFF);
        gfx.fillRect(x + 4, y + 1 + 2, w - 8, 1);
        gfx.fillRect(x + 4, y + h - 1 - 2 - 1, w - 8, 1);
        gfx.fillRect(x + 1 + 2, y + 4, 1, h - 8);
        gfx.fillRect(x + w - 1 - 2 - 1, y + 4, 1, h - 8);
    }

    private static final void drawFramedImage(Graphics gfx, Image img, int x, int y, int color, int shadowColor) {
        int right = x + img.getWidth() + 1;
        int bottom = y + img.getHeight() + 1;
        gfx.setColor(color);
        gfx.drawLine(x, y, right, y);
        gfx.drawLine(x, bottom, right, bottom);
        gfx.drawLine(x, y, x, bottom);
        gfx.drawLine(right, y, right, bottom);
        gfx.setColor(shadowColor);
        gfx.drawLine(x, y - 1, right, y - 1);
        gfx.drawLine(x, bottom + 1, right, bottom + 1);
        gfx.drawImage(img, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    private static final void updateAutoScroll(long delta) {
        // Every 3 seconds advance by one step, wrapping at the end.
        autoScrollTimer += delta;
        if (autoScrollTimer > 3000L) {
            autoScrollLine += panelVisibleLines;
            if (autoScrollLine >= panelLineCount) {
                autoScrollLine = 0;
            }
            autoScrollTimer %= 3000L;
        }
    }

    private static final void loadResultScreen() {
        initResultLabels();
        try {
            if (won) victoryImage = Image.createImage("/VI");
            else             defeatImage = Image.createImage("/DF");
            Image.createImage("/L09");
            resultPage = 0;
        } catch (Exception ignored) {}
    }

    private static final void releaseResultImages() {
        victoryImage = defeatImage = null;
    }

    private static final void initResultLabels() {
        victoryTitleId = 201;
        defeatTitleId = 202;
        scoreLabelId = 204;
        happinessLabelId = 205;
        policeLabelId = 207;
        healthLabelId = 206;
        educationLabelId = 208;
        bannerIconA = 209;
        bannerIconB = 210;
        footerIconA = 113;
        footerIconB = 114;
        nextLabelId = 211;
    }

    private static final void drawResults(Graphics gfx) {
        gfx.setClip(0, 0, 208, 208);

        // Background fill (orange)
        gfx.setColor(0xFF862E);
        gfx.fillRect(0, 0, 208, 208);

        // Top and bottom strips
        gfx.setColor(0xFFDD68);
        gfx.fillRect(0, 0, 208, 15);
        gfx.drawLine(0, 17, 208, 17);
        gfx.fillRect(0, 193, 208, 15);
        gfx.setColor(0xFFDA38);  gfx.fillRect(0, 15, 208, 2);
        gfx.setColor(0x8B270B);  gfx.fillRect(0, 191, 208, 3);

        // Decoration bands
        gfx.setColor(0xFFC538);  gfx.fillRect(0, 18, 208, 6);   gfx.drawLine(0,  25, 208,  25);
        gfx.setColor(0xFF9F38);  gfx.fillRect(0, 26, 208, 5);   gfx.drawLine(0, 24, 208,  24); gfx.drawLine(0, 32, 208, 32);
        gfx.fillRect(0, 178, 208, 13);                                                      gfx.drawLine(0, 176, 208, 176);

        if (resultPage == 0) {
            // Result picture
            if (won) gfx.drawImage(victoryImage, (208 - victoryImage.getWidth()) / 2, (208 - victoryImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            else             gfx.drawImage(defeatImage, (208 - defeatImage.getWidth()) / 2, (208 - defeatImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

            // Frame around the picture
            if (won) drawFrame(gfx, (208 - victoryImage.getWidth()) / 2 - 3 + 1, (208 - victoryImage.getHeight()) / 2 - 3 + 1, victoryImage.getWidth() + 6, victoryImage.getHeight() + 6);
            else             drawFrame(gfx, (208 - defeatImage.getWidth()) / 2 - 3 + 1, (208 - defeatImage.getHeight()) / 2 - 3 + 1, defeatImage.getWidth() + 6, defeatImage.getHeight() + 6);

            if (won) drawTokens(gfx, victoryTitleId, 104, 2, Graphics.TOP | Graphics.HCENTER);
            else             drawTokens(gfx, defeatTitleId, 104, 2, Graphics.TOP | Graphics.HCENTER);

            if (currentLevel != -1) drawTokens(gfx, nextLabelId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
            else              drawTokens(gfx, 291, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            // Band #1 (y 62..74)
            gfx.setColor(0xFF9F38);
            gfx.fillRect(0, 64, 208, 9);
            gfx.drawLine(0, 62, 208, 62);
            gfx.drawLine(0, 74, 208, 74);

            // Band #2 (y 141..164)
            gfx.fillRect(0, 143, 208, 20);
            gfx.drawLine(0, 141, 208, 141);
            gfx.drawLine(0, 164, 208, 164);
            // Level header (shown only when a level is in play)
            if (currentLevel != -1) {
                drawTokens(gfx, titleTextId, 99, 2, Graphics.TOP | Graphics.HCENTER);
                drawNumber(gfx, currentLevel + 1, 124, 2, Graphics.TOP | Graphics.HCENTER);
                drawTokens(gfx, stageNameTextId, 104, 14, Graphics.TOP | Graphics.HCENTER);
            }
            // Stats panel rows
            drawTokens(gfx, scoreLabelId,  15,  66, Graphics.VCENTER | Graphics.LEFT);
            drawNumber(gfx, lastScore, 193, 66, Graphics.VCENTER | Graphics.RIGHT);

            drawTokens(gfx, happinessLabelId, 15, 86, Graphics.VCENTER | Graphics.LEFT);
            if (happinessWeight >= 2) drawTokens(gfx, 203, 104, 86, Graphics.HCENTER | Graphics.VCENTER);
            drawNumber(gfx, happiness, 193, 86, Graphics.VCENTER | Graphics.RIGHT);

            drawTokens(gfx, policeLabelId, 15, 96, Graphics.VCENTER | Graphics.LEFT);
            if (policeWeight >= 2) drawTokens(gfx, 203, 104, 96, Graphics.HCENTER | Graphics.VCENTER);
            drawNumber(gfx, policeLevel,   193, 96, Graphics.VCENTER | Graphics.RIGHT);

            drawTokens(gfx, healthLabelId, 15, 106, Graphics.VCENTER | Graphics.LEFT);
            if (healthWeight >= 2) drawTokens(gfx, 203, 104, 106, Graphics.HCENTER | Graphics.VCENTER);
            drawNumber(gfx, healthLevel, 193, 106, Graphics.VCENTER | Graphics.RIGHT);

            drawTokens(gfx, educationLabelId, 15, 116, Graphics.VCENTER | Graphics.LEFT);
            if (educationWeight >= 2) drawTokens(gfx, 203, 104, 116, Graphics.HCENTER | Graphics.VCENTER);
            drawNumber(gfx, educationLevel, 193, 116, Graphics.VCENTER | Graphics.RIGHT);
            if (currentLevel != 9) {
                if (won) drawWrapped(gfx, bannerIconA, 0, 146, 208, 27, 0, Graphics.HCENTER | Graphics.VCENTER);
                else             drawWrapped(gfx, bannerIconB, 0, 146, 208, 27, 0, Graphics.HCENTER | Graphics.VCENTER);
                // Soft-key labels
                drawTokens(gfx, footerIconB, 2, 204, Graphics.BOTTOM | Graphics.LEFT);
                drawTokens(gfx, footerIconA, 208,                  204, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                drawTokens(gfx, 291, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    private static final void updateResults(long delta) {
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 4:
                    if (currentLevel == -1) {  gameState = 13; startAtMenu = true; releaseResultImages(); }
                    else                       { resultPage++;   if (resultPage == 2) finishLevel(true); resetInput(); }
                    break;
                case 5:
                    if (resultPage == 1) finishLevel(false);
                    resetInput();
                    break;
            }
        }
    }

    private static final void finishLevel(boolean success) {
        if (won) {
            if (unlockedLevels != 10 && unlockedLevels < currentLevel + 2) unlockedLevels = currentLevel + 2;
            persistSettings(true, true);
            if (success) {
                currentLevel++;
                if (currentLevel >= levelCount) { gameState = 16; loadingDone = false; }
                else { selectStage((byte) currentLevel); gameState = 13; }
            } else { gameState = 13; startAtMenu = true; }
        } else {
            if (success) { selectStage((byte) currentLevel); gameState = 13; startAtMenu = false; }
            else         { gameState = 13; startAtMenu = true; }
        }
        releaseResultImages();
    }

    private static final void initHelpPages() {
        if (gameState == 9) { helpTopic = 0; helpTitleId = 232; helpTextId = 234+currentLevel; }
        else                { helpTopic = 2; helpTitleId = 58;  helpTextId = 65; }
        layoutHelpText();
    }

    private static final void drawHelpPages(Graphics gfx) {
        gfx.setClip(0, 0, 208, 208);
        int flicker = getBlinkPhase();

        // List panel background
        gfx.setColor(0x94AAA4);
        gfx.fillRect(3, 27, 202, 163);
        // Title box with corners
        drawCorners(gfx, 12, 33, 184, 20);
        gfx.setColor(0xFCF6BC);
        gfx.fillRect(14, 35, 180, 16);

        // Text area with 2-pixel borders
        gfx.setColor(0xFCE284);
        gfx.fillRect(3, 71, 202, 69);
        gfx.setColor(0xD4A254);
        gfx.fillRect(3, 69, 202, 2);
        gfx.fillRect(3, 140, 202, 2);
        gfx.setColor(0x000000);
        gfx.drawLine(3, 142, 205, 142);
        // Frame around the whole screen area
        drawFrame(gfx, 0, 24, 208, 167);

        if (gameState == 9) {
            gfx.drawImage(panelPicture, 3, 193 - panelPicture.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
            gfx.setColor(6186617);
            gfx.fillRect(3, 193 - panelPicture.getHeight() - 10, panelPicture.getWidth(), 3);
            gfx.fillRect(3 + panelPicture.getWidth(), 193 - panelPicture.getHeight() - 10, 3, panelPicture.getHeight() + 3);
        }

        // Arrow icons on either side (flicker-offset)
        gfx.drawImage(leftArrow, 13 - flicker, 44, Graphics.VCENTER | Graphics.RIGHT);
        gfx.drawImage(rightArrow,  204 + flicker, 44, Graphics.VCENTER | Graphics.RIGHT);

        // Up/down scroll arrows around the text area
        if (helpTextId != -1) {
            if (scrollIndex != 0) gfx.drawImage(arrowUp,
                                                104 - arrowUp.getWidth() / 2, 71 - flicker, Graphics.BOTTOM | Graphics.LEFT);
            if (scrollIndex < panelLineCount - panelVisibleLines) gfx.drawImage(arrowDown,
                                                104 - arrowUp.getWidth() / 2, 140 + flicker, Graphics.TOP | Graphics.LEFT);
        }

        if (helpTitleId != -1) drawTokens(gfx, helpTitleId, 104, 37, Graphics.TOP | Graphics.HCENTER);

        if (panelTextId != 0) {
            if (helpTextId != -1) drawWrapped(gfx, panelTextId, panelTextX, panelTextY + 2, panelTextWidth, panelTextHeight, scrollIndex, Graphics.TOP | Graphics.LEFT);
            else {
                if (bodyTextId != -1) drawWrapped(gfx, panelTextId, panelTextX, panelTextY + 2, panelTextWidth, panelTextHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
                if (tipTextId != -1) drawWrapped(gfx, tipTextId, 0, 75 + 15 * panelLineCount, 208, 50, 0, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public static final void updateHelpPages(long delta) {
        phase = (int) (phase + delta);
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 0:   if (helpTextId != -1 && scrollIndex > 0) scrollIndex--; break;
                case 1:   if (helpTextId != -1 && scrollIndex < panelLineCount - panelVisibleLines) scrollIndex++; break;
                case 2:
                    if (gameState != 9) {
                        if (helpTopic == 2) helpTopic = 8;
                        else helpTopic--;
                    } else if (helpTopic > 0) helpTopic--;
                    else helpTopic = 8;
                    scrollIndex = 0;
                    layoutHelpText();
                    break;
                case 3:
                    if (helpTopic < 8) helpTopic++;
                    else if (gameState != 9) { if (helpTopic == 8) helpTopic = 2; }
                    else helpTopic = 0;
                    scrollIndex = 0;
                    layoutHelpText();
                    break;
                case 5:
                    scrollIndex = 0;
                    closeHelpPages();
                    leftKeyImageShown = false;
                    leftKeyImage = leftKeyDefaultIcon;
                    break;
            }
        }
        switch (helpTopic) {
            case 0:
                if (gameState == 9) { helpTitleId = 232;
                    if (currentLevel != -1) helpTextId = 234+currentLevel;
                    else helpTextId = 234;
                }
                break;
            case 1:
                if (gameState == 9) {
                    helpTitleId = 233;
                    helpTextId = -1;
                    if (!freePlay) {
                        bodyTextId = 312;
                        tipTextId = -1;
                        // Pick one tip: the first of education, health, police, happiness whose score weight is >= 2
                        if      (educationWeight >= 2) tipTextId = 316;
                        else if (healthWeight >= 2) tipTextId = 314;
                        else if (policeWeight >= 2) tipTextId = 315;
                        else if (happinessWeight >= 2) tipTextId = 313;
                    } else {
                        bodyTextId = 311;
                        tipTextId = -1;
                    }
                }
                break;
            case 2: helpTitleId = 58; helpTextId = 65; break;
            case 3: helpTitleId = 59; helpTextId = 66; break;
            case 4: helpTitleId = 60; helpTextId = 67; break;
            case 5: helpTitleId = 61; helpTextId = 68; break;
            case 6: helpTitleId = 62; helpTextId = 69; break;
            case 7: helpTitleId = 63; helpTextId = 70; break;
            case 8: helpTitleId = 64; helpTextId = 71; break;
        }
        if (helpTextId == -1) panelTextId = bodyTextId;
        else                  panelTextId = helpTextId;
        panelTextWidth += 6;
        panelTextHeight += 2;
        setPanelText(panelTextId);
        panelTextWidth -= 6;
        panelTextHeight -= 2;
    }

    private static final int getBlinkPhase() {
        phase = Math.abs(phase % 400);
        if (phase > 200) return 0;
        if (phase > 100) return 1;
        return 2;
    }

    private static final void layoutHelpText() {
        if (helpTopic == 1) {
            panelTextWidth = 204;
            panelTextHeight = 50;
            panelTextX = 0;
            panelTextY = 75;
        } else {
            panelTextWidth = 152;
            panelTextHeight = 69;
            panelTextX = 30;
            panelTextY = 71;
        }
    }

    private static final void loadSplash() {
        try { splashImage = Image.createImage("/Splash.png"); currentTextId = 287; }
        catch (Exception ignored) {}
    }

    private static final void drawSplash(Graphics gfx) {
        gfx.setClip(0, 0, 208, 208);

        gfx.setClip(0, 0, 208, 208);
        gfx.setColor(0x90A8A1);
        gfx.fillRect(0, 0, 208, 208);
        gfx.drawImage(splashImage, (208 - splashImage.getWidth()) / 2, (193 - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        // Frame around the splash picture
        drawFrame(gfx, (208 - splashImage.getWidth()) / 2 - 2, (193 - splashImage.getHeight()) / 2 - 2, splashImage.getWidth() + 5, splashImage.getHeight() + 5);
        drawTokens(gfx, currentTextId, 104, (193 - splashImage.getHeight()) / 2 - 6, Graphics.BOTTOM | Graphics.HCENTER);

        leftKeyImage = null;
        leftKeyTextId    = -1;
        drawLeftKey(gfx);
        rightKeyTextId = 291;
        paintHud(gfx);
    }

    private static final void updateSplash(long delta) {
        phase = (int) (phase + delta);
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 4:  gameState = 12; break;
            }
        }
    }

    private static final void initDetails() {
        layoutHeight = 0; panelTextId = detailTextId; panelTextWidth = 202; panelTextHeight = 109; panelTextX = 6; panelTextY = 72; panelTextWidth += 6;
        panelTextHeight += 2; setPanelText(panelTextId); panelTextWidth -= 6; panelTextHeight -= 2; rightKeyTextId = -1;
    }

    private static final void drawDetails(Graphics gfx) {
        // Cream panel + frame
        gfx.setColor(0xFFF5BF);
        gfx.fillRect(3, 27, 202, 163);
        drawFrame(gfx, 0, 24, 208, 167);
        // Scroll arrows
        if (layoutHeight != 0) gfx.drawImage(arrowUp,   204, 72, Graphics.TOP | Graphics.RIGHT);
        if (layoutHeight < panelLineCount - panelVisibleLines) gfx.drawImage(arrowDown, 204, 188, Graphics.BOTTOM | Graphics.RIGHT);
        // Header + optional label/value row
        drawTokens(gfx, detailTitleId, 104, 29, Graphics.TOP | Graphics.HCENTER);
        if (detailValueGlyphs != null) {
            drawTokens(gfx, detailLabelId, 6, 53, Graphics.TOP | Graphics.LEFT);
            drawGlyphsAnchored(gfx, detailValueGlyphs, 202, 53, Graphics.TOP | Graphics.RIGHT);
        }
        drawWrapped(gfx, panelTextId, panelTextX, panelTextY + 2 - 4, panelTextWidth, panelTextHeight, layoutHeight, Graphics.TOP | Graphics.LEFT);
    }

    public static final void updateDetails(long delta) {
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 0:   if (layoutHeight > 0)                      layoutHeight--; break;
                case 1:   if (layoutHeight < panelLineCount - panelVisibleLines)     layoutHeight++; break;
                case 5:   aboutOpen = false; leftKeyImageShown = false; addDirtyRect(0, 0, 208, 208); break;
            }
        }
    }

    private static final void loadLevelAssets() {
        try {
            imageBackdrop = Image.createImage("/L09");
            Image.createImage("/L01");
            imageSideTab  = Image.createImage("/L02");
            progressMarker = Sprite.create(1, null, null);
            progressMarker.setSequence(0);
            progressMarker.restart();
            if (startAtMenu)        setFreePlayTexts();
            else if (freePlay)   setFreePlayTexts();
            else                 setCampaignTexts();
            loadingDone = false;
        } catch (Exception ignored) {}
    }

    private static final void releaseLevelAssets() {
        imageBackdrop = null;
    }

    private static final void setFreePlayTexts() {
        titleTextId  = 290;
        stageNameTextId  = -1;
        goalHeadingTextId  = -1;
        bodyTextId = 289;
        tipTextId = -1;
        loadingKeyTextId = 288;
        loadedKeyTextId = 291;
    }

    private static final void setCampaignTexts() {
        titleTextId  = 297;
        stageNameTextId  = 298 + currentLevel;
        goalHeadingTextId  = 296;
        bodyTextId = 312;
        tipTextId = -1;
        if      (educationWeight >= 2) tipTextId = 316;
        else if (healthWeight >= 2) tipTextId = 314;
        else if (policeWeight >= 2) tipTextId = 315;
        else if (happinessWeight >= 2) tipTextId = 313;
        loadingKeyTextId = 288;
        loadedKeyTextId = 291;
    }

    private static final void drawLoadingBackground(Graphics g) {
	g.setClip(0, 0, 208, 208);
	g.setColor(0xFFB22D);

	g.fillRect(0, 0, 208, 104);

	g.setColor(0xFF8E2D);
	g.fillRect(0, 104, 208, 104);

	// --- Top UI ---
	g.setColor(0xFDF37D);
	g.fillRect(0, 0, 208, 15);

	g.drawLine(0, 17, 208, 17);

	g.setColor(0xFFDD68);
	g.fillRect(0, 15, 208, 2);
	g.fillRect(0, 191, 208, 2);

	g.setColor(0xFFDD68);
	g.fillRect(0, 18, 208, 6);

	g.drawLine(0, 25, 208, 25);
	g.setColor(0xFFC62D);
	g.fillRect(0, 26, 208, 5);
	g.drawLine(0, 24, 208, 24);

	g.drawLine(0, 32, 208, 32);

	g.setColor(0xFF9F2D);
	g.fillRect(0, 85, 208, 75);

	g.drawLine(0, 83, 208, 83);
	g.drawLine(0, 161, 208, 161);

	// --- Bottom UI ---
	g.setColor(0xFFDD68);
	g.fillRect(0, 193, 208, 15);

	g.setColor(0x8B2C2C);
	g.fillRect(0, 191, 208, 3);

	if (currentLevel > 10)
	    return;

	if (startAtMenu) {
	    g.drawImage(imageSideTab, 206, 34, Graphics.TOP | Graphics.RIGHT);
	    drawWrapped(g, bodyTextId, 0, 100, 208, 50, 0, Graphics.TOP | Graphics.HCENTER);
	} else {
	    if (currentLevel < 10) {
		g.drawImage(imageSideTab, 206, 120, Graphics.VCENTER | Graphics.RIGHT);
		if (imageBackdrop != null) {
		    g.drawImage(imageBackdrop, 104, 35, Graphics.TOP | Graphics.HCENTER);
		}
		if (!freePlay) {
		    drawTokens(g, titleTextId, 99, 35 + imageBackdrop.getHeight() * 4 / 5, Graphics.HCENTER | Graphics.VCENTER);
		} else {
		    drawTokens(g, titleTextId, 104, 35 + imageBackdrop.getHeight() + 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (!freePlay) {
		    // Level number
		    drawNumber(g, currentLevel + 1, 124, 35 + imageBackdrop.getHeight() * 4 / 5, Graphics.HCENTER | Graphics.VCENTER);

		}

		if (stageNameTextId != -1) {

		    drawTokens(g, stageNameTextId, 104, 35 + imageBackdrop.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		if (freePlay) {
		    if (bodyTextId != -1) {
			drawWrapped(g, bodyTextId, 0, 108, 208, 50, 0, Graphics.HCENTER | Graphics.VCENTER);
		    }
		} else {
		    if (goalHeadingTextId != -1) {
			drawTokens(g, goalHeadingTextId, 104, 85, Graphics.TOP | Graphics.HCENTER);
		    }

		    if (bodyTextId != -1) {
			drawWrapped(g, bodyTextId, 0, 105, 208, 50, 0, Graphics.HCENTER | Graphics.VCENTER);
		    }
		    if (tipTextId != -1) {
			drawWrapped(g, tipTextId, 0, 105 + 13 * countLines(bodyTextId, 208), 208, 50, 0, Graphics.HCENTER | Graphics.VCENTER);
		    }
		}

	    }

	}

    }

    private static final void drawLoadingProgress(Graphics g) {
	g.setClip(0, 0, 208, 208);
	g.setColor(0xEC7724);

	g.fillRect(0, 191, 208, 208);
	g.setColor(0xEC7724);
	g.fillRect(0, 178, 208, 20);

	g.drawLine(0, 176, 208, 176);

	g.setColor(0xFFDD68);
	g.fillRect(0, 193, 208, 15);
	g.setColor(0x8B2C2C);
	g.fillRect(0, 191, 208, 3);

	// progress bar
	progressMarker.drawAt(g, phase, 178);

	if (loadingDone) {
	    drawTokens(g, loadedKeyTextId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
	} else {
	    drawTokens(g, loadingKeyTextId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
	}
    }

    public static final void setProgress(int percent) {
	if (phase < 198) {
	    phase = 198 * percent / 100;
	} else {
	    phase = 0;
	}
	repaintCanvas();

    }

    private static final void updateLoadingDone() {
	for (int i = 0; i < eventCount; i++) {

	    switch (actionQueue[i]) {
	    case 4:
		gameState = 9;

		resetInput();
		break;

	    default:
		break;
	    }
	}

    }

    private static final void initStatsPanel() {
	loadStatsLabels();

	statsPage = 0;
	statsRow = 0;
	statsColumn = 0;
    }

    private static final void loadStatsLabels() {

	bannerIconA = 0xe1;
	bannerIconB = 0xe2;
	subtotalLabel = 0xe6;
	totalLabel = 0xe7;
	thirdRowLabel = 0xe4;
	rankLabel = 0xd4;
	armyLabel = 0xc2;
	footerIconA = 0xe3;
	footerIconB = 0xe5;

	for (int cityIndex = 0; cityIndex < cityCount; cityIndex++) {
	    if (cityOwners[cityIndex] == playerFaction) {

		capitalName = mapLabels[cityIndex];
		break;

	    }
	}

	initResultLabels();

    }

    private static final void drawStatsPanel(Graphics g) {
	g.setClip(0, 0, 208, 208);
	// Sum the trade flows: 500 per active trade route (flag bit 0, trade timer running), as gain or loss per side
	for (int i = 0; i < tradeTimers.length; i++) {

	    if ((factionFlags[i] & 0x01) == 1 && tradeTimers[i] > 0) {

		if (tradeGoods[i] == 1) {
		    if (tradeAmounts[i] > 0) {
			sideOneGain += 500;
		    } else {

			sideOneLoss += 500;
		    }
		} else {
		    if (tradeAmounts[i] > 0) {
			sideTwoGain += 500;
		    } else {

			sideTwoLoss += 500;
		    }
		}

	    }
	}
	if (statsPage == 0) {
	    g.setColor(0x94AAA4);

	    g.fillRect(3, 27, 202, 163);

	    drawCorners(g, 12, 9 + 24, 184, 20);

	    g.setColor(0xFCF6BC);
	    g.fillRect(12 + 2, 11 + 24, 180, 16);

	    g.setColor(0x5E6679);
	    g.fillRect(3, 39 + 24, 154, 33);
	    g.setColor(0xFFFFFF);

	    g.drawLine(3, 38 + 24, 156, 38 + 24);

	    g.drawLine(3, 72 + 24, 156, 72 + 24);

	    g.drawLine(157, 63, 157, 94);

	    g.setColor(0xFCF6BC);
	    g.fillRect(3, 40 + 24, 153, 31);

	    for (int i = 1; i < 5; i++) {
		g.setColor(0xFCE284);
		g.fillRect(6, 152 + 24 - i * 16, 208 - 6, 13);
		g.setColor(0xD4A254);
		g.fillRect(6, 152 + 24 - i * 16, 200, 1);
		g.fillRect(6, 164 + 24 - i * 16, 200, 1);
		// Left edge
		g.fillRect(5, 153 + 24 - i * 16, 1, 11);
		g.setColor(0x0);
		g.fillRect(7, 165 + 24 - i * 16, 199, 1);

	    }
	    drawFrame(g, 0, 24, 208, 167);

	    drawGlyphsAnchored(g, toGlyphs(capitalName), 104, 36, Graphics.TOP | Graphics.HCENTER);
	    drawTokens(g, rankLabel, 6, 39 + 24, Graphics.TOP | Graphics.LEFT);

	    drawTokens(g, (0xd5 + growthStage), 154, 39 + 24, Graphics.TOP | Graphics.RIGHT);
	    drawTokens(g, armyLabel, 6, 69 + 24, Graphics.BOTTOM | Graphics.LEFT);
	    drawGlyphsAnchored(g, toGlyphs(idleCrews + "/" + getLabelText(0x80)), 154, 69 + 24, Graphics.BOTTOM | Graphics.RIGHT);

	    drawTokens(g, happinessLabelId, 8, 88 + 24, Graphics.TOP | Graphics.LEFT);
	    drawNumber(g, happiness, 203, 88 + 24, Graphics.TOP | Graphics.RIGHT);
	    drawTokens(g, policeLabelId, 8, 104 + 24, Graphics.TOP | Graphics.LEFT);
	    drawNumber(g, Math.min(policeLevel + policeBonus, 100), 203, 104 + 24, Graphics.TOP | Graphics.RIGHT);
	    drawTokens(g, healthLabelId, 8, 120 + 24, Graphics.TOP | Graphics.LEFT);
	    drawNumber(g, Math.min(healthLevel + healthBonus, 100), 203, 120 + 24, Graphics.TOP | Graphics.RIGHT);
	    drawTokens(g, educationLabelId, 8, 136 + 24, Graphics.TOP | Graphics.LEFT);
	    drawNumber(g, Math.min(educationLevel + educationBonus, 100), 203, 136 + 24, Graphics.TOP | Graphics.RIGHT);

	    rightKeyTextId = 0xdb;

	} else if (statsPage == 1) {

	    g.setColor(0xFFE180);

	    g.fillRect(3, 27, 202, 163);

	    g.setColor(0xFFF5BF);
	    g.fillRect(3, 27, 202, 23);

	    g.setColor(0xD4A254);

	    g.fillRect(3, 70, 202, 1);

	    g.fillRect(3, 24 + 3 + 58, 208 - 6, 14);

	    g.fillRect(3, 117, 202, 1);
	    g.fillRect(3, 24 + 3 + 104, 208 - 6, 14);

	    g.fillRect(3, 24 + 3 + 128, 208 - 6, 14);

	    drawFrame(g, 0, 24, 208, 167);

	    g.setColor(0x5C667C);

	    g.fillRect(3, 24 + 3 + 23, 208 - 6, 2);
	    g.fillRect(3, 24 + 3 + 58, 208 - 6, 1);

	    g.fillRect(3, 24 + 3 + 104, 208 - 6, 1);
	    g.fillRect(3, 24 + 3 + 128, 208 - 6, 1);

	    // Column separators
	    g.fillRect(82, 27, 1, 163);
	    g.fillRect(123, 27, 1, 163);
	    g.fillRect(164, 27, 1, 163);

	    // Column header icons
	    g.drawImage(sideTwoTradeIcon, 102, 28, Graphics.TOP | Graphics.HCENTER);
	    g.drawImage(sideOneTradeIcon, 143, 28, Graphics.TOP | Graphics.HCENTER);
	    g.drawImage(thirdColumnIcon, 184, 32, Graphics.TOP | Graphics.HCENTER);

	    drawTokens(g, bannerIconA, 5, 32, Graphics.TOP | Graphics.LEFT);
	    drawTokens(g, bannerIconB, 5, 68, Graphics.BOTTOM | Graphics.LEFT);

	    drawTokens(g, footerIconA, 5, 83, Graphics.BOTTOM | Graphics.LEFT);
	    drawTokens(g, subtotalLabel, 80, 86, Graphics.TOP | Graphics.RIGHT);
	    drawTokens(g, subtotalLabel, 80, 132, Graphics.TOP | Graphics.RIGHT);

	    drawTokens(g, thirdRowLabel, 5, 115, Graphics.BOTTOM | Graphics.LEFT);

	    drawTokens(g, footerIconB, 5, 129, Graphics.BOTTOM | Graphics.LEFT);

	    drawTokens(g, totalLabel, 80, 156, Graphics.TOP | Graphics.RIGHT);

	    drawNumber(g, sideTwoOutput, 120, 68, Graphics.BOTTOM | Graphics.RIGHT);
	    drawNumber(g, sideOneOutput, 161, 68, Graphics.BOTTOM | Graphics.RIGHT);
	    drawNumber(g, thirdSupply, 202, 68, Graphics.BOTTOM | Graphics.RIGHT);

	    drawNumber(g, sideTwoLoss, 120, 83, Graphics.BOTTOM | Graphics.RIGHT);
	    drawNumber(g, sideOneLoss, 161, 83, Graphics.BOTTOM | Graphics.RIGHT);
	    drawGlyphsAnchored(g, minusGlyphs, 202, 83, Graphics.BOTTOM | Graphics.RIGHT);

	    drawNumber(g, sideTwoOutput + sideTwoLoss, 120, 86, Graphics.TOP | Graphics.RIGHT);
	    drawNumber(g, sideOneOutput + sideOneLoss, 161, 86, Graphics.TOP | Graphics.RIGHT);
	    drawGlyphsAnchored(g, minusGlyphs, 202, 86, Graphics.TOP | Graphics.RIGHT);

	    drawNumber(g, population, 120, 115, Graphics.BOTTOM | Graphics.RIGHT);
	    drawNumber(g, population, 161, 115, Graphics.BOTTOM | Graphics.RIGHT);
	    drawNumber(g, population, 202, 115, Graphics.BOTTOM | Graphics.RIGHT);

	    drawNumber(g, sideTwoGain, 120, 129, Graphics.BOTTOM | Graphics.RIGHT);
	    drawNumber(g, sideOneGain, 161, 129, Graphics.BOTTOM | Graphics.RIGHT);
	    drawGlyphsAnchored(g, minusGlyphs, 202, 129, Graphics.BOTTOM | Graphics.RIGHT);

	    drawNumber(g, population + sideTwoGain, 120, 132, Graphics.TOP | Graphics.RIGHT);
	    drawNumber(g, population + sideOneGain, 161, 132, Graphics.TOP | Graphics.RIGHT);
	    drawGlyphsAnchored(g, minusGlyphs, 202, 132, Graphics.TOP | Graphics.RIGHT);

	    drawNumber(g, sideTwoStock, 120, 156, Graphics.TOP | Graphics.RIGHT);
	    drawNumber(g, sideOneStock, 161, 156, Graphics.TOP | Graphics.RIGHT);
	    drawGlyphsAnchored(g, minusGlyphs, 202, 156, Graphics.TOP | Graphics.RIGHT);

	    rightKeyTextId = 0xdc;
	}
	g.setClip(0, 0, 208, 208);

	drawTokens(g, rightKeyTextId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);

	sideTwoGain = 0;
	sideTwoLoss = 0;
	sideOneGain = 0;
	sideOneLoss = 0;

	return;
    }

    private static final void updateStatsPanel(long diff) {

	phase += diff;

	for (int i = 0; i < eventCount; i++) {

	    switch (actionQueue[i]) {
	    case 0:

		if (statsRow > 0)
		    statsRow--;

		break;
	    case 1:

		if ((statsRow < 2 && statsPage == 1) || (statsRow < 1 && statsPage == 0))
		    statsRow++;

		break;

	    case 2:

		if (statsPage == 1 && statsColumn > 0) {
		    statsColumn--;

		} else {
		    statsColumn = 2;

		}
		break;
	    case 3:

		if (statsPage == 1 && statsColumn < 2) {
		    statsColumn++;

		} else {
		    statsColumn = 0;

		}
		break;
	    case 4:

		// switch between the two pages
		if (statsPage == 1) {
		    statsPage--;
		} else {
		    statsPage++;
		}
		statsRow = 0;
		statsColumn = 0;

		resetInput();

		break;

	    case 5:
		// leave the stats panel
		statsPage = 0;
		statsRow = 0;
		statsColumn = 0;
		statsOpen = false;
		mapDirty = 1;
		if(gameState != 10)requestRebuild();
		updateViewport();
		leftKeyImage = leftKeyDefaultIcon;

		resetInput();
		break;

	    default:

		break;

	    }

	}
    }

    public static final void drawLeftKey(Graphics g) {
	g.setClip(0, 0, 208, 208);
	g.setColor(0x5C667C);
	g.fillRect(0, 193, 23, 15);

	if (leftKeyImage != null && canGoBack) {
	    if (keyBlinkActive && leftKeyImage == leftKeyDefaultIcon) {
		if (keyBlinkVisible) {
		    g.drawImage(leftKeyImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
		} else {
		    g.setColor(0xFFF5BF);
		    g.fillRect(0, 195, 23, 13);
		}
	    } else {
		g.drawImage(leftKeyImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
	    }
	} else {
	    g.setColor(0xFFF5BF);
	    g.fillRect(0, 195, 23, 13);

	    if (leftKeyTextId != -1 && menuSet != 0) {
		drawTokens(g, leftKeyTextId, 2, 204, Graphics.BOTTOM | Graphics.LEFT);

	    }
	}
    }

    private static final void loadRingIcons() {
	try {

	    buildIcon = loadImage((short) 25352, (byte) -1, null);
	    gameMenuIcon = loadImage((short) 25354, (byte) -1, null);
	    helpIcon = loadImage((short) 25355, (byte) -1, null);
	    demolishIcon = loadImage((short) 25356, (byte) -1, null);
	    infoIcon = loadImage((short) 25357, (byte) -1, null);
	    purchaseIcon = loadImage((short) 25365, (byte) -1, null);
	    militaryIcon = loadImage((short) 25351, (byte) -1, null);
	    tradeIcon = loadImage((short) 25359, (byte) -1, null);
	    tradeBonusIcon = loadImage((short) 25368, (byte) -1, null);
	    tributeIcon = loadImage((short) 25363, (byte) -1, null);
	    pactIcon = loadImage((short) 25360, (byte) -1, null);
	    confirmIcon = loadImage((short) 25367, (byte) -1, null);
	    cancelIcon = loadImage((short) 25366, (byte) -1, null);
	    sideOneTradeIcon = loadImage((short) 25362, (byte) -1, null);
	    sideTwoTradeIcon = loadImage((short) 25361, (byte) -1, null);
	    thirdColumnIcon = loadImage((short) 25364, (byte) -1, null);
	    dispatchIcon = loadImage((short) 25358, (byte) -1, null);
	    loadImage((short) 25353, (byte) -1, null);
	    increaseIcon = loadImage((short) 25349, (byte) -1, null);
	    decreaseIcon = loadImage((short) 25350, (byte) -1, null);
	    selectedRingSlot = -1;
	    ringFullyOpen = false;
	    actionImages = new Image[5];
	    ringFlashing = false;
	    flashCount = 0;
	} catch (Exception localException) {
	}
    }

    private static final void releaseRingIcons() {
	buildIcon = null;
	gameMenuIcon = null;
	purchaseIcon = null;
	demolishIcon = null;
	infoIcon = null;
	helpIcon = null;
	militaryIcon = null;
	tradeIcon = null;
	tradeBonusIcon = null;
	tributeIcon = null;
	pactIcon = null;
	confirmIcon = null;
	cancelIcon = null;
	sideOneTradeIcon = null;
	sideTwoTradeIcon = null;
	dispatchIcon = null;
	increaseIcon = null;
	decreaseIcon = null;
	selectedRingSlot = -1;
	ringFullyOpen = false;
	actionImages = null;
	ringFlashing = false;
	flashCount = 0;

    }

    private final static void selectSlot(int slot) {

	if (slot == -1 || ((slot != -2) && actionImages[slot] == null) || ringFlashing) {
	    // block action
	    return;
	}

	if (diplomacyState == 5 && (slot != 0 && slot != 2)) {

	    selectedRingSlot = slot;
	} else {
	    actionRingOpen = false;
	    ringFullyOpen = false;
	    selectedRingSlot = -1;
	}

	if (gameState == 9) {
	    handleActionChoice(slot);

	} else {
	    handleDiplomacyChoice(slot);
	}

    }

    private final static void setLabelForIcon(Image img) {
	if (img == buildIcon) {
	    rightKeyTextId = 0x63;

	} else if (img == gameMenuIcon) {
	    rightKeyTextId = 0x64;

	} else if (img == purchaseIcon) {
	    rightKeyTextId = 0x65;
	} else if (img == demolishIcon) {
	    rightKeyTextId = 0x66;
	} else if (img == imageMenuE) {
	    rightKeyTextId = 0x67;
	} else if (img == infoIcon) {
	    rightKeyTextId = 0x68;
	} else if (img == militaryIcon) {
	    rightKeyTextId = 0x69;
	} else if (img == tradeIcon) {
	    rightKeyTextId = 0x6A;
	} else if (img == tradeBonusIcon) {
	    rightKeyTextId = 0x6D;
	} else if (img == tributeIcon) {
	    rightKeyTextId = 0x6E;
	} else if (img == pactIcon) {
	    rightKeyTextId = 0x70;
	} else if (img == confirmIcon) {
	    rightKeyTextId = 0x71;
	} else if (img == cancelIcon) {
	    rightKeyTextId = 0x72;
	} else if (img == sideOneTradeIcon) {
	    rightKeyTextId = 0x6B;
	} else if (img == sideTwoTradeIcon) {
	    rightKeyTextId = 0x6C;
	} else if (img == dispatchIcon) {

	    if (actionType == 8 && gameState == 9) {

		rightKeyTextId = 0x7b;
	    } else if (actionType == 7 && gameState == 9) {

		rightKeyTextId = 0x7a;
	    } else
		rightKeyTextId = 0x6f;
	} else if (img == increaseIcon) {
	    rightKeyTextId = 0x73;
	} else if (img == decreaseIcon) {
	    rightKeyTextId = 0x74;
	} else if (img == helpIcon) {
	    rightKeyTextId = 0x67;
	}
    }

    private static final void drawSlots(Graphics g) {

	drawSlotGrid(g);

    }

    private static final void drawSlotGrid(Graphics g) {

	if ((actionImages[0] == null) && (actionImages[1] == null) && (actionImages[2] == null)
		&& (actionImages[3] == null))
	    return;
	int offset = pickSize();
	if (!ringFullyOpen) {

	    g.setColor(0xFFF5BF);

	    if (actionImages[0] != null) {
		g.fillRect(92 - offset, 92, 23, 23);
		drawFrame(g, 89 - offset, 89, 30, 30);
	    }

	    g.setColor(0xFFF5BF);
	    if (actionImages[2] != null) {
		g.fillRect(92 + offset, 92, 23, 23);
		drawFrame(g, 89 + offset, 89, 30, 30);
	    }

	    g.setColor(0xFFF5BF);
	    if (actionImages[1] != null) {
		g.fillRect(92, 92 - offset, 23, 23);
		drawFrame(g, 89, 89 - offset, 30, 30);
	    }

	    g.setColor(0xFFF5BF);
	    if (actionImages[3] != null) {
		g.fillRect(92, 92 + offset, 23, 23);
		drawFrame(g, 89, 89 + offset, 30, 30);
	    }
	    if (gameState == 9)
		addDirtyRect(89 - offset, 89 - offset - 24, 90, 90);

	} else {

	    if (actionImages[0] != null) {

		if (selectedRingSlot != 0) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(61, 91, 23, 23);
		drawFrame(g, 59, 89, 30, 30);
		g.drawImage(actionImages[0], 73, 103, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(leftArrow, 72 + 16 + ((offset - 30) / 3 + 1), 103, Graphics.VCENTER | Graphics.LEFT);
	    }

	    if (actionImages[2] != null) {
		if (selectedRingSlot != 2) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(121, 91, 23, 23);
		drawFrame(g, 119, 89, 30, 30);
		g.drawImage(actionImages[2], 133, 103, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(rightArrow, 120 - ((offset - 30) / 3 + 1), 103, Graphics.VCENTER | Graphics.RIGHT);

	    }

	    if (actionImages[1] != null) {
		if (selectedRingSlot != 1) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(91, 61, 23, 23);
		drawFrame(g, 89, 59, 30, 30);
		g.drawImage(actionImages[1], 103, 73, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(arrowUp, 104, 88 + ((offset - 30) / 3 + 1), Graphics.TOP | Graphics.HCENTER);

	    }

	    if (actionImages[3] != null) {
		if (selectedRingSlot != 3) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(91, 121, 23, 23);
		drawFrame(g, 89, 119, 30, 30);
		g.drawImage(actionImages[3], 103, 133, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(arrowDown, 104, 118 - ((offset - 30) / 3 + 1), Graphics.BOTTOM | Graphics.HCENTER);

	    }
	}

	g.setColor(0x5C667C);
	g.fillRect(23, 208 - 15, 208 - 23, 2);

	if (gameState == 9)
	    addDirtyRect(89 - offset, 89 - offset - 24, 90, 90);
    }

    private final static void setSlotColor(Graphics g) {

	if (!ringFlashing) {
	    g.setColor(0x94AAA4);
	} else {

	    g.setColor(nextFlashColor());
	}

    }

    private final static void tickSlots(long diff) {

	phase += diff;

	for (int i = 0; i < eventCount; i++) {

	    if (!ringFlashing) {
		switch (actionQueue[i]) {

		case 0:
		    if (actionImages[1] != null) {
			selectedRingSlot = 1;
			setLabelForIcon(actionImages[1]);
			playSound("/s04");
		    }

		    break;
		case 1:
		    if (actionImages[3] != null) {
			selectedRingSlot = 3;
			setLabelForIcon(actionImages[3]);
			playSound("/s04");
		    }
		    break;
		case 2:
		    if (actionImages[0] != null) {
			selectedRingSlot = 0;
			setLabelForIcon(actionImages[0]);
			playSound("/s04");
		    }
		    break;
		case 3:
		    if (actionImages[2] != null) {
			selectedRingSlot = 2;
			setLabelForIcon(actionImages[2]);
			playSound("/s04");
		    }
		    break;
		case 4:
		    if (selectedRingSlot != -1) {

			phase = 0;
			ringFlashing = true;
			playSound("/s02");
		    }

		    break;

		case 5:
		    phase = 0;
		    ringFlashing = false;

		    selectSlot(-2);
		    playSound("/s03");

		    break;
		default:
		    break;

		}
	    }
	}

    }

	private static final int nextFlashColor() {
		phase = phase % 100;
		phase = Math.abs(phase);
		if (flashCount == 4) {
			ringFlashing = false;
			flashCount = 0;
			selectSlot(selectedRingSlot);
		}
		if (phase < 50) {
			flashCount++;
			return 0x94AAA4;
		} else {
			return 0xFFF5BF;
		}
	}

	private static final int pickSize() {
		int size = 0;
		phase = phase % 500;
		phase = Math.abs(phase);
		if (phase > 200) {
			ringFullyOpen = true;
			size = 30;
		} else if (phase > 80) {
			size = 29;
		} else if (phase > 50) {
			size = 26;
		} else {
			size = 24;
		}
		return size;

	}

	private static final void loadCoImages() {
		try {

			co1Image = Image.createImage("/CO1");
			co2Image = Image.createImage("/CO2");
			co3Image = Image.createImage("/CO3");
			co4Image = Image.createImage("/CO4");
			panelPicture = loadImage((short) 0x5F01, (byte) -1, null);

		} catch (Exception x) {
		}
		alertSlidIn = false;
	}

	private static final void releaseCoImages() {

		co1Image = null;
		co4Image = null;
		co3Image = null;
		co2Image = null;
		alertSlidIn = false;
	}

	private static final void layoutAlert() {

		panelTextX = 10;
		panelTextY = 143;
		panelTextWidth = 142;
		panelTextHeight = 46;
		
		scrollPos = 0;
		setPanelText(panelTextId);
		panelTextWidth = panelTextWidth - 6;
		panelTextHeight = panelTextHeight - 2;
	}

	private static final int pickOffset() {
		int offset = 0;
		phase = alertTime % 500;
		phase = Math.abs(phase);
		if (phase > 300) {
			alertSlidIn = true;
			offset = 0;
		} else if (phase > 200) {
			offset = 69;
		} else if (phase > 100) {
			offset = 138;
		} else {
			offset = 208;
		}

		return offset;
	}

	private static final void paintAlert(Graphics graphics) {
		paintAlertBox(graphics);
	}

	private static final void updateTextPanel(long delta) {
		if (panelTextId != 139) {
			leftKeyImage = null;
		} else {
			leftKeyImage = leftKeyCancelIcon;
		}
		alertTime += delta;
		if (panelLineCount < panelVisibleLines) {
			introUnread = false;
			rightKeyTextId = 84;
		}

		for (int i = 0; i < eventCount; i++)
			switch (actionQueue[i]) {
			case 0:
				if (scrollPos != 0)
					scrollPos--;
				break;
			case 1:
				if (scrollPos < panelLineCount - panelVisibleLines)
					scrollPos++;
				else {
					introUnread = false;
					if (rightKeyTextId != 121)
						rightKeyTextId = 84;
				}
				break;
			case 4:
				if (alertTime > 1500) {
					if ((panelTextId < 166 || panelTextId > 175) && panelTextId != 163)
						playSound("/s02");

					if (introUnread && fireCount != -1)
						break;
					alertTime = 0;
					alertSlidIn = false;
					alertOpen = false;
					rightKeyTextId = savedRightKeyTextId;
					if (gameState == 9) {
						clearSelection();
						addDirtyRect(0, 0, 208, 208);
						if (mapCursorMode == 0)
							leftKeyImage = leftKeyDefaultIcon;
						else
							leftKeyImage = leftKeyCancelIcon;
					} else {
						leftKeyImage = leftKeyDefaultIcon;
					}
					if (pauseOnClose)
						roundOver = true;
					if (panelTextId == 235) {
						keyBlinkTimer = 0L;
						keyBlinkElapsed = 0L;
						keyBlinkActive = true;
					}
					resetInput();
					if (gameState == 9)
						updateViewport();
				}
				break;

			case 5:
				playSound("/s03");
				if (panelTextId == 139) {
					alertTime = 0;
					alertSlidIn = false;
					alertOpen = false;
					rightKeyTextId = savedRightKeyTextId;
					commitSelection();
					if (gameState == 9) {
						addDirtyRect(0, 0, 208, 208);
						if (mapCursorMode == 0)
							leftKeyImage = leftKeyDefaultIcon;
						else
							leftKeyImage = leftKeyCancelIcon;
					} else {
						leftKeyImage = leftKeyDefaultIcon;
					}
					if (pauseOnClose)
						roundOver = true;
					if (panelTextId == 235) {
						keyBlinkTimer = 0L;
						keyBlinkActive = true;
					}
					if (gameState == 9)
						updateViewport();

				}
				resetInput();
				break;
			default:
				break;
			}

	}

	private static final void setAlertImage(Image overlay) {
		alertImage = overlay;
	}

	private static final void paintAlertBox(Graphics graphics) {
		int slideX = pickOffset();
		if (!alertSlidIn) {
			drawEventPicture(graphics);
			graphics.setColor(0xFFF5BF);
			graphics.fillRect(6 + slideX, 144, 196, 46);
			drawFrame(graphics, 3 + slideX, 141, 202, 52);

			graphics.drawImage(alertImage, 205 + slideX, 188,
					Graphics.BOTTOM | Graphics.RIGHT);
			if (gameState == 9) {
				addDirtyRect(0, 0, 208, 169);
			}
		} else {
			drawEventPicture(graphics);
			graphics.setColor(0xFFF5BF);
			graphics.fillRect(6, 144, 196, 46);
			drawFrame(graphics, 3, 141, 202, 52);
			graphics.drawImage(alertImage, 208, 188,
					Graphics.BOTTOM | Graphics.RIGHT);

			if (scrollPos != 0)
				graphics.drawImage(arrowUp,
						(panelTextWidth + 6), panelTextY + slideX / 50,
						Graphics.TOP | Graphics.LEFT);
			if (scrollPos < panelLineCount - panelVisibleLines)
				graphics.drawImage(arrowDown, (panelTextWidth + 6), panelTextY + 52 - 4
						- slideX / 50,
						Graphics.BOTTOM | Graphics.LEFT);

			drawWrapped(graphics, panelTextId, panelTextX, panelTextY + 2,
					panelTextWidth, panelTextHeight, scrollPos,
					Graphics.TOP | Graphics.LEFT);

		}
		graphics.setClip(0, 0, 208, 208);
	}

	private static final void loadHudImages() {

		hudLeftCap = loadImage((short) 0x6209, (byte) -1, null);
		hudRightCap = loadImage((short) 0x620E, (byte) -1, null);
		coinIcon = loadImage((short) 0x6304, (byte) -1, null);
		coinIconAlt = loadImage((short) 0x6305, (byte) -1, null);
		coinIconShadow = loadImage((short) 0x6306, (byte) -1, null);
		heartFull = loadImage((short) 0x6300, (byte) -1, null);
		heartThreeQuarter = loadImage((short) 0x6301, (byte) -1, null);
		heartHalf = loadImage((short) 0x6302, (byte) -1, null);
		heartEmpty = loadImage((short) 0x6303, (byte) -1, null);
		leftKeyDefaultIcon = loadImage((short) 0x6307, (byte) -1, null);
		leftKeyCancelIcon = loadImage((short) 0x6309, (byte) -1, null);
		showYearMinus = true;
		minusGlyphs = toGlyphs("-");
		commaGlyphs = toGlyphs(",");
		leftKeyTextId = -1;
	}

	public static final void paintHud(Graphics graphics) {
		graphics.setClip(0, 0, 208, 208);
		if (gameState != 15 && gameState != 20 && gameState != 22) {
			graphics.setColor(0xFFF5BF);
			graphics.setClip(0, 0, 208, 208);

			graphics.fillRect(0, 0, 208, 21);
			graphics.fillRect(23, 195, 185, 208);
			graphics.setColor(0x5C667C);

			graphics.fillRect(0, 21, 208, 2);
			graphics.fillRect(23, 193, 185, 2);

			graphics.setColor(0x000000);
			graphics.drawLine(0, 23, 208, 23);

			graphics.setColor(0xFFFFFF);
			graphics.fillRect(4, 3, 48, 13);
			graphics.drawImage(hudLeftCap, 1, 0,
					0x10 | 0x04);
			graphics.drawImage(hudRightCap, 45, 0,
					0x10 | 0x04);

			graphics.setColor(0xD7A157);
			graphics.drawLine(6, 0, 47, 0);
			graphics.drawLine(6, 2, 47, 2);
			graphics.drawLine(6, 16, 47, 16);
			graphics.drawLine(6, 18, 47, 18);
			graphics.setColor(0x5C667C);
			graphics.drawLine(6, 19, 47, 19);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(152, 3, 49, 13);
			graphics.drawImage(hudLeftCap, 148, 0,
					0x10 | 0x04);
			graphics.drawImage(hudRightCap, 197, 0,
					0x10 | 0x04);
			graphics.setColor(0xD7A157);
			graphics.drawLine(153, 0, 202, 0);
			graphics.drawLine(153, 2, 202, 2);
			graphics.drawLine(153, 16, 202, 16);
			graphics.drawLine(153, 18, 202, 18);
			graphics.setColor(0x5C667C);
			graphics.drawLine(153, 19, 202, 19);

			if (happiness >= 80)
				graphics.drawImage(heartFull, 6, 3,
						Graphics.TOP | Graphics.LEFT);
			else if (happiness >= 60)
				graphics.drawImage(heartThreeQuarter, 6, 3,
						Graphics.TOP | Graphics.LEFT);
			else if (happiness >= 39)
				graphics.drawImage(heartHalf, 6, 3, Graphics.TOP
						| Graphics.LEFT);
			else
				graphics.drawImage(heartEmpty, 6, 3,
						Graphics.TOP | Graphics.LEFT);

			if (money >= 0)
				graphics.drawImage(coinIcon, 90, 1,
						0x8 | 0x10);
			else if (blinkOn)
				graphics.drawImage(coinIcon, 90, 1,
						0x8 | 0x10);

			if (money >= 0)
				graphics.drawImage(coinIconAlt, 100, 5,
						0x8 | 0x10);
			else if (blinkOn)
				graphics.drawImage(coinIconShadow, 98, 8,
						0x8 | 0x10);
			graphics.setColor(0x000000);
			
			drawNumber(graphics, population, 45, 3,
					Graphics.TOP | Graphics.RIGHT);
			if (money >= 0)
				drawNumber(graphics, Math.abs(money), 102, 4,
						Graphics.TOP | Graphics.LEFT);
			else if (blinkOn)
				drawNumber(graphics, Math.abs(money), 100, 4,
						Graphics.TOP | Graphics.LEFT);

			graphics.setClip(0, 0, 208, 208);

			if (showYearMinus)
				drawGlyphsAnchored(graphics, minusGlyphs, 157, 2,
						Graphics.TOP | Graphics.RIGHT);
			drawGlyphsAnchored(graphics, commaGlyphs, 176, 3,
					Graphics.TOP | Graphics.RIGHT);
			drawNumber(graphics, Math.abs(currentYear), 172, 3,
					Graphics.TOP | Graphics.RIGHT);
			drawTokens(graphics, 87 + month - 1, 178, 3,
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 208, 208);

			if (gameState == 10 && diplomacyState == 0
					&& rightKeyTextId == -1)
				drawString(graphics, mapLabels[selectedCity], 208, 204,
						Graphics.RIGHT | Graphics.BOTTOM);
			else if (rightKeyTextId != -1) {
				graphics.setClip(0, 0, 208, 208);
				drawTokens(graphics, rightKeyTextId, 208, 204,
						Graphics.RIGHT | Graphics.BOTTOM);
			}
		} else {
			graphics.setColor(0xFFF5BF);
			graphics.fillRect(23, 195, 185, 208);
			graphics.setColor(0x5C667C);
			graphics.fillRect(23, 193, 185, 2);
			if (gameState == 22
					|| (gameState == 15 && rightKeyTextId != -1)) {
				graphics.setClip(0, 0, 208, 208);
				drawTokens(graphics, rightKeyTextId, 208, 204,
						Graphics.RIGHT | Graphics.BOTTOM);

			}
		}
		if (introUnread && fireCount != -1) {
			rightKeyTextId = -1;
		}

	}

	private static final void updateBlink(long delta) {
		int blinkDelay = 0;
		hudBlinkTimer += delta;
		if (blinkOn)
			blinkDelay = 1000;
		if (hudBlinkTimer > blinkDelay) {
			blinkOn = !blinkOn;
			hudBlinkTimer = 0L;
		}
		if (currentYear == 0) {
			showYearMinus = false;
		}
	}

	public static final int toUnsigned(byte b) {
		if (b < 0)
			return b + 256;
		else
			return b;
	}

	public static final void loadWorldMap() {

		try {

			DataInputStream din = new DataInputStream(Class.forName("MainMidlet")
					.getResourceAsStream("DM"));
			{
				selectedFaction = 0;
				routeCount = toUnsigned(din.readByte());

				routeLineCounts = new int[routeCount];
				walkable = new boolean[routeCount][];
				routePointX = new byte[routeCount][][];
				routePointY = new byte[routeCount][][];
				routeColors = new int[routeCount];

				for (int i = 0; i < routeCount; i++) {
					routeColors[i] = din.readInt();
					routeLineCounts[i] = toUnsigned(din.readByte());
					routePointX[i] = new byte[routeLineCounts[i]][];
					routePointY[i] = new byte[routeLineCounts[i]][];
					walkable[i] = new boolean[routeLineCounts[i]];
					for (int j = 0; j < routeLineCounts[i]; j++) {
						if (din.readByte() == 1) {
							walkable[i][j] = true;
						} else {
							walkable[i][j] = false;
						}
						short pointCount = din.readShort();
						routePointX[i][j] = new byte[pointCount];
						routePointY[i][j] = new byte[pointCount];
						for (int k = 0; k < pointCount; k++) {
							routePointX[i][j][k] = din.readByte();
							routePointY[i][j][k] = din.readByte();

							if (routePointX[i][j][k] < 0) {
								if (routePointX[i][j][k] + 256 > mapMaxX) {
									mapMaxX = routePointX[i][j][k] + 256;
								}
							} else if (routePointX[i][j][k] > mapMaxX) {
								mapMaxX = routePointX[i][j][k];
							}
							if (routePointY[i][j][k] < 0) {
								if (routePointY[i][j][k] + 256 > mapMaxY) {
									mapMaxY = routePointY[i][j][k] + 256;
								}
							} else if (routePointY[i][j][k] > mapMaxY) {
								mapMaxY = routePointY[i][j][k];
							}

						}

					}

				}

				mapLabelCount = toUnsigned(din.readByte());

				mapLabels = new String[mapLabelCount];
				mapLabelX = new byte[mapLabelCount];
				mapLabelY = new byte[mapLabelCount];
				for (int i1 = 0; i1 < mapLabelCount; i1++) {
					int textLength = toUnsigned(din.readByte());
					byte[] textBytes = new byte[textLength + 1];
					for (int i5 = 0; i5 <= textLength; i5++) {
						textBytes[i5] = din.readByte();
					}

					mapLabels[i1] = new String(textBytes, 1, textLength);
					mapLabelX[i1] = din.readByte();
					mapLabelY[i1] = din.readByte();

					if (mapLabelX[i1] < 0) {
						if (mapLabelX[i1] + 256 > mapMaxX) {
							mapMaxX = mapLabelX[i1] + 256;
						}
					} else if (mapLabelX[i1] > mapMaxX) {
						mapMaxX = mapLabelX[i1];
					}
					if (mapLabelY[i1] < 0) {
						if (mapLabelY[i1] + 256 > mapMaxY) {
							mapMaxY = mapLabelY[i1] + 256;
						}
					} else if (mapLabelY[i1] > mapMaxY) {
						mapMaxY = mapLabelY[i1];
					}
				}
				mapIconCount = toUnsigned(din.readByte());
				mapIconTypes = new byte[mapIconCount];
				mapIconX = new byte[mapIconCount];
				mapIconY = new byte[mapIconCount];

				for (int i3 = 0; i3 < mapIconCount; i3++) {

					mapIconTypes[i3] = din.readByte();
					mapIconX[i3] = din.readByte();
					mapIconY[i3] = din.readByte();

					if (mapIconX[i3] < 0) {
						if (mapIconX[i3] + 256 > mapMaxX) {
							mapMaxX = mapIconX[i3] + 256;
						}
					} else if (mapIconX[i3] > mapMaxX) {
						mapMaxX = mapIconX[i3];
					}
					if (mapIconY[i3] < 0) {
						if (mapIconY[i3] + 256 > mapMaxY) {
							mapMaxY = mapIconY[i3] + 256;
						}
					} else if (mapIconY[i3] > mapMaxY) {
						mapMaxY = mapIconY[i3];
					}
				}

				cityCount = toUnsigned(din.readByte());
				cityX = new byte[cityCount];
				cityY = new byte[cityCount];
				cityOwners = new byte[cityCount];

				for (int i3 = 0; i3 < cityCount; i3++) {

					cityOwners[i3] = din.readByte();
					cityX[i3] = din.readByte();
					cityY[i3] = din.readByte();

					if (cityX[i3] < 0) {
						if (cityX[i3] + 256 > mapMaxX) {
							mapMaxX = cityX[i3] + 256;
						}
					} else if (cityX[i3] > mapMaxX) {
						mapMaxX = cityX[i3];
					}
					if (cityY[i3] < 0) {
						if (cityY[i3] + 256 > mapMaxY) {
							mapMaxY = cityY[i3] + 256;
						}
					} else if (cityY[i3] > mapMaxY) {
						mapMaxY = cityY[i3];
					}
				}

				din.close();
			}

			mapIconImages = new Image[6];

			short[] imageIds = { 0, 1, 2, 3, 4, 5 };
			short[][] imageInfo = new short[mapIconImages.length][4];
			imageInfo[0][0] = 0;
			imageInfo[0][1] = 0;
			imageInfo[0][2] = -1;
			imageInfo[0][3] = -1;
			imageInfo[1][0] = 1;
			imageInfo[1][1] = 0;
			imageInfo[1][2] = -1;
			imageInfo[1][3] = -1;
			imageInfo[2][0] = 2;
			imageInfo[2][1] = 0;
			imageInfo[2][2] = -1;
			imageInfo[2][3] = -1;
			imageInfo[3][0] = 3;
			imageInfo[3][1] = 0;
			imageInfo[3][2] = -1;
			imageInfo[3][3] = -1;
			imageInfo[4][0] = 4;
			imageInfo[4][1] = 0;
			imageInfo[4][2] = -1;
			imageInfo[4][3] = -1;
			imageInfo[5][0] = 5;
			imageInfo[5][1] = 0;
			imageInfo[5][2] = -1;
			imageInfo[5][3] = -1;
			loadImages((byte) 94, mapIconImages, imageIds, imageInfo,
					(byte) -1, null);
			imageIds = (new short[] { 0, 1, 2, 3, 4 });
			imageInfo = new short[imageIds.length][4];
			statusIcons = new Image[imageIds.length];
			imageInfo[0][0] = 3;
			imageInfo[0][1] = 0;
			imageInfo[0][2] = -1;
			imageInfo[0][3] = -1;
			imageInfo[1][0] = 4;
			imageInfo[1][1] = 0;
			imageInfo[1][2] = -1;
			imageInfo[1][3] = -1;
			imageInfo[2][0] = 5;
			imageInfo[2][1] = 0;
			imageInfo[2][2] = -1;
			imageInfo[2][3] = -1;
			imageInfo[3][0] = 6;
			imageInfo[3][1] = 0;
			imageInfo[3][2] = -1;
			imageInfo[3][3] = -1;
			imageInfo[4][0] = 7;
			imageInfo[4][1] = 0;
			imageInfo[4][2] = -1;
			imageInfo[4][3] = -1;
			loadImages((byte) 96, statusIcons, imageIds, imageInfo,
					(byte) -1, null);
			conqueredMarker = Sprite.create(2, null, null);
			conqueredMarker.setSequence(21);
			capitalMarker = Sprite.create(2, null, null);
			capitalMarker.setSequence(15);

			conqueredMarker.restart();
			capitalMarker.restart();
			focusFirst();
			setKeyMap(keyCodes, keyTimings);
			requestRebuild();
			mapScrolling = 1;

			diplomacyState = 0;
			System.gc();
		} catch (Exception exception1) {
			return;
		}

	}

	public static final void releaseWorldMap() {
		routeLineCounts = null;
		walkable = null;
		routeColors = null;
		routePointX = null;
		routePointY = null;
		mapLabels = null;
		mapLabelX = null;
		mapLabelY = null;
		mapIconTypes = null;
		mapIconX = null;
		mapIconY = null;
		cityX = null;
		cityY = null;
		cityOwners = null;
		factionIds = null;
		mapIconImages = null;
		statusIcons = null;
		conqueredMarker = null;
		capitalMarker = null;
		messagePlaceName = null;
		selectedFaction = 0;

	}

	private static final void setConfirmText(int textId) {

		panelTextX = 27;
		panelTextY = 29;
		panelTextWidth = 153;
		panelTextHeight = 56;
		setPanelText(textId);
	}

	private static final void setTroopCountText() {

		panelTextX = 27;
		panelTextY = 29;
		panelTextWidth = 153;
		panelTextHeight = 28;
		setPanelText(183);
	}

	public static final void paintWorldMap(Graphics graphics) {

		Graphics mg = backGraphics;
		flushBuffer(mg);
		if (mapScrolling == 1 || mapDirty == 1) {

			mapDirty = 0;
			mg.setClip(0, 0, 208, 208);
			drawMapBackground(mg);

			drawRoutes(mg);
			drawIconCrosshairs(mg);

			drawIcons(mg);
			drawLabels(mg);
			mg.setClip(0, 0, 208, 208);
			graphics.drawImage(backBuffer, 0, 24, 0);
			drawSelectionMarks(graphics);
			drawNodes(graphics);

		} else {
			graphics.drawImage(backBuffer, 0, 24, 0);
			drawSelectionMarks(graphics);
			drawNodes(graphics);
		}
		if (actionRingOpen) {
			graphics.drawImage(backBuffer, 0, 24, 0);
			switch (diplomacyState) {

			case 5:
				selectActionImages();
				drawSlots(graphics);
				drawTroopCountBox(graphics);
				break;
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
				selectActionImages();
				drawSlots(graphics);
				drawConfirmBox(graphics);
				break;
			case 1:
				drawFactionInfo(graphics);
				break;
			default:
				selectActionImages();
				drawSlots(graphics);
				break;
			}
		} else {
			if (alertOpen) {
				paintAlert(graphics);

			} else {
				if (statsOpen)
					drawStatsPanel(graphics);
			}
		}
		mg.setClip(0, 0, 208, 208);

	}

    public static final void drawMapBackground(Graphics g) {
        g.setColor(13936235);
        g.fillRect(0, 0, 208, 169);
        g.setColor(14926962);
        g.fillRect(0, 0, 208, 8);
        g.fillRect(0, 161, 208, 8);
        g.fillRect(0, 9, 208, 1);
        g.fillRect(0, 159, 208, 1);
        g.setColor(15917704);
        g.fillRect(0, 0, 208, 3);
        g.fillRect(0, 166, 208, 3);
        g.fillRect(0, 4, 208, 1);
        g.fillRect(0, 164, 208, 1);
    }

    public static final void drawIconCrosshairs(Graphics g) {
        g.setColor(10843210);
        for (int index = 0; index < mapIconCount; ++index) {
            if (mapIconTypes[index] == 1) {
                drawCrosshair(g, toUnsigned(mapIconX[index]) * 4, toUnsigned(mapIconY[index]) * 2);
            }
        }

    }

    public static final void drawRoutes(Graphics g) {
        for (int route = 0; route < routeCount; ++route) {
            g.setColor(routeColors[route]);
            for (int line = 0; line < routeLineCounts[route]; ++line) {
                for (int point = 0; point < routePointX[route][line].length - 1; ++point) {
                    int x1 = toUnsigned(routePointX[route][line][point]);
                    int y1 = toUnsigned(routePointY[route][line][point]);
                    int x2 = toUnsigned(routePointX[route][line][point + 1]);
                    int y2 = toUnsigned(routePointY[route][line][point + 1]);
                    x1 *= 4;
                    x2 *= 4;
                    y1 = y1 * 2;
                    y2 = y2 * 2;
                    if (x1 < mapViewX + 208 && x1 >= mapViewX && y1 < mapViewY + 208 && y1 >= mapViewY
                            || x2 < mapViewX + 208 && x2 >= mapViewX && y2 < mapViewY + 208 && y2 >= mapViewY) {
                        g.drawLine(x1 - mapViewX, y1 - mapViewY, x2 - mapViewX, y2 - mapViewY);
                        g.drawLine(x1 - mapViewX - 1, y1 - mapViewY, x2 - mapViewX, y2 - mapViewY + 1);
                    }
                }
            }
        }

    }

    public static final void drawIcons(Graphics g) {
        for (int index = 0; index < mapIconCount; ++index) {
            byte icon;
            Image image;
            if ((icon = mapIconTypes[index]) < 6 && icon >= 0) {
                image = mapIconImages[icon];
            } else {
                image = null;
            }

            if (image != null) {
                int x = toUnsigned(mapIconX[index]);
                int y = toUnsigned(mapIconY[index]);
                x *= 4;
                y = y * 2;
                if (x < mapViewX + 208 && x + image.getWidth() >= mapViewX && y < mapViewY + 208 && y + image.getHeight() >= mapViewY) {
                    g.drawImage(image, x - mapViewX, y - mapViewY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

    }

    public static final void drawNodes(Graphics g) {
        g = backGraphics;
        g.setColor(0);

        for (int index = 0; index < cityCount; ++index) {
            int x = toUnsigned(cityX[index]) * 4;
            int y = toUnsigned(cityY[index]) * 2;
            if (x < mapViewX + 208 && x >= mapViewX && y < mapViewY + 208 && y >= mapViewY) {
                g.fillRect(x - mapViewX - 1, y - mapViewY, 4, 2);
                g.fillRect(x - mapViewX, y - mapViewY - 1, 2, 4);
                if (cityOwners[index] == factionIds[selectedFaction]) {
                    if (factionIds[selectedFaction] == playerFaction) {
                        capitalMarker.drawAt(g, x - mapViewX, y - mapViewY);
                    }

                    drawStatusIcons(g, x, y, selectedFaction);
                } else {
                    for (int slot = 0; slot < factionIds.length; ++slot) {
                        if (cityOwners[index] == factionIds[slot]) {
                            if (factionIds[slot] == playerFaction) {
                                capitalMarker.drawAt(g, x - mapViewX, y - mapViewY);
                            }

                            drawStatusIcons(g, x, y, slot);
                        }
                    }
                }
            }
        }

    }

    public static final void drawSelectionMarks(Graphics g) {
        Graphics g2 = backGraphics;

        for (int index = 0; index < cityCount; ++index) {
            int x = toUnsigned(cityX[index]);
            int y = toUnsigned(cityY[index]);
            x *= 4;
            y = y * 2;
            if (x < mapViewX + 208 && x >= mapViewX && y < mapViewY + 208 && y >= mapViewY) {
                g2.fillRect(x - mapViewX - 1, y - mapViewY, 4, 2);
                g2.fillRect(x - mapViewX, y - mapViewY - 1, 2, 4);
                if (cityOwners[index] == factionIds[selectedFaction] && mapScrolling != 1) {
                    int shake = nextShakeOffset();
                    int leftX = x - mapViewX - 4 - leftArrow.getWidth() + shake;
                    int arrowY = y - mapViewY - (leftArrow.getHeight() >> 1) + 24;
                    int rightX = x - mapViewX + 4 - shake + 2;
                    g.drawImage(leftArrow, leftX, arrowY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rightArrow, rightX, arrowY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

    }

    public static final void drawLabels(Graphics g) {
        for (int index = 0; index < mapLabelCount; ++index) {
            int x = toUnsigned(mapLabelX[index]);
            int y = toUnsigned(mapLabelY[index]);
            x *= 4;
            y = y * 2;
            if (x < mapViewX + 208 && x + mapLabelWidth >= mapViewX && y <= mapViewY + 169 && y >= mapViewY) {
                drawString(g, mapLabels[index], x - mapViewX, y - mapViewY);
            }
        }

    }

    public static final void drawCrosshair(Graphics g, int x, int y) {
        x = x - mapViewX + (mapIconImages[1].getWidth() >> 1);
        y = y - mapViewY + (mapIconImages[1].getHeight() >> 1);
        int fallingStart = y - x;
        int risingStart = y + x;
        g.drawLine(0, y, 208, y);
        g.drawLine(x, 0, x, 208);
        g.drawLine(0, fallingStart, 208, 208 + fallingStart);
        g.drawLine(0, risingStart, 208, -208 + risingStart);
        fallingStart = y - (x >> 1);
        risingStart = y + (x >> 1);
        int steepFallingStart = y - (x << 1);
        y += x << 1;
        g.drawLine(0, fallingStart, 208, 104 + fallingStart);
        g.drawLine(0, risingStart, 208, -104 + risingStart);
        g.drawLine(0, steepFallingStart, 208, 416 + steepFallingStart);
        g.drawLine(0, y, 208, -416 + y);
    }

    public static final void drawStatusIcons(Graphics g, int x, int y, int slot) {
        int iconCount = 0;
        byte[] flags = factionFlags;
        if ((flags[slot] & 64) >> 6 == 1) {
            conqueredMarker.drawAt(g, x - mapViewX, y - mapViewY);
        }

        if ((flags[slot] & 1) == 1) {
            ++iconCount;
        }

        if ((((flags[slot] & 2) >> 1 == 1 ? 1 : 0) | ((flags[slot] & 4) >> 2 == 1 ? 1 : 0) | ((flags[slot] & 16) >> 4 == 1 ? 1 : 0)) != 0) {
            ++iconCount;
        }

        if ((flags[slot] & 8) >> 3 == 1) {
            ++iconCount;
        }

        x -= (statusIcons[0].getWidth() * iconCount + 2 * (iconCount - 1) >> 1);
        y += 6;
        if ((flags[slot] & 1) == 1) {
            g.drawImage(statusIcons[0], x - mapViewX, y - mapViewY, Graphics.TOP | Graphics.LEFT);
            x += statusIcons[0].getWidth() + 2;
        }

        if ((flags[slot] & 8) >> 3 == 1) {
            g.drawImage(statusIcons[2], x - mapViewX, y - mapViewY, Graphics.TOP | Graphics.LEFT);
            x += statusIcons[2].getWidth() + 2;
        }

        if ((flags[slot] & 4) >> 2 == 1) {
            g.drawImage(statusIcons[3], x - mapViewX, y - mapViewY, Graphics.TOP | Graphics.LEFT);
            statusIcons[3].getWidth();
        } else if ((flags[slot] & 2) >> 1 == 1) {
            g.drawImage(statusIcons[1], x - mapViewX, y - mapViewY, Graphics.TOP | Graphics.LEFT);
            statusIcons[1].getWidth();
        } else if ((flags[slot] & 16) >> 4 == 1) {
            g.drawImage(statusIcons[4], x - mapViewX, y - mapViewY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final void focusFirst() {
        selectedFaction = 0;

        for (int index = 0; index < cityCount; ++index) {
            if (cityOwners[index] == factionIds[selectedFaction]) {
                selectedCity = index;
                aimViewAtCity();
                mapViewX = viewTargetX;
                mapViewY = viewTargetY;
                rightKeyTextId = -1;
                messagePlaceName = mapLabels[selectedCity];
                return;
            }
        }

    }

    public static final void selectNext() {
        ++selectedFaction;
        rightKeyTextId = -1;
        if (selectedFaction >= factionIds.length) {
            selectedFaction = 0;
        }

        for (int index = 0; index < cityCount; ++index) {
            if (cityOwners[index] == factionIds[selectedFaction]) {
                selectedCity = index;
                messagePlaceName = mapLabels[index];
                break;
            }
        }

    }

    public static final void selectPrevious() {
        --selectedFaction;
        rightKeyTextId = -1;
        if (selectedFaction < 0) {
            selectedFaction = factionIds.length - 1;
        }

        for (int index = 0; index < cityCount; ++index) {
            if (cityOwners[index] == factionIds[selectedFaction]) {
                selectedCity = index;
                messagePlaceName = mapLabels[index];
                break;
            }
        }

    }

    public static final void aimViewAtCity() {
        viewTargetX = toUnsigned(cityX[selectedCity]) * 2 * 2 - 104;
        viewTargetY = toUnsigned(cityY[selectedCity]) * 2 - 104;
        if (viewTargetX + 208 > mapMaxX * 2 * 2) {
            viewTargetX = mapMaxX * 2 * 2 - 208;
        }

        if (viewTargetY + 169 > mapMaxY * 2) {
            viewTargetY = mapMaxY * 2 - 169;
        }

        if (viewTargetX < 0) {
            viewTargetX = 0;
        }

        if (viewTargetY < 0) {
            viewTargetY = 0;
        }

    }

    public static final void scrollView() {
        if (viewTargetX == mapViewX && viewTargetY == mapViewY) {
            mapScrolling = 0;
        } else {
            mapScrolling = 1;
            if ((viewTargetX - mapViewX) / 4 == 0) {
                mapViewX = viewTargetX;
            } else {
                mapViewX += (viewTargetX - mapViewX) / 4;
            }

            if ((viewTargetY - mapViewY) / 4 == 0) {
                mapViewY = viewTargetY;
            } else {
                mapViewY += (viewTargetY - mapViewY) / 4;
            }

        }
    }

    public static final void updateWorldMap(long delta) {
        conqueredMarker.updateFrame(delta);
        capitalMarker.updateFrame(delta);
        if (mapDirty == -1) {
            mapDirty = 1;
        }

        if (alertOpen) {
            mapDirty = -1;
            updateTextPanel(delta);
        } else if (statsOpen) {
            updateStatsPanel(delta);
        } else if (actionRingOpen) {
            if (diplomacyState == 1) {
                bounceTime += delta;
                for (int index = 0; index < eventCount; ++index) {
                    switch (actionQueue[index]) {
                        case 0:
                        case 1:
                            factionInfoPage ^= 1;
                            playSound("/s04");
                            break;
                        case 5:
                            diplomacyState = 0;
                            actionRingOpen = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if (diplomacyState == 5) {
                updateAutoScroll(delta);
                tickSlots(delta);
            } else {
                tickSlots(delta);
            }

            if (diplomacyState != 5) {
                updateAutoScroll(delta - (delta >> 2));
            } else {
                updateAutoScroll(1L);
            }
        } else {
            bounceTime += delta;
            rightKeyTextId = -1;
            for (int index = 0; index < eventCount; ++index) {
                switch (actionQueue[index]) {
                    case 2:
                        selectNext();
                        aimViewAtCity();
                        playSound("/s04");
                        break;
                    case 3:
                        selectPrevious();
                        aimViewAtCity();
                        playSound("/s04");
                        break;
                    case 4:
                        playSound("/s02");
                        mapViewX = viewTargetX;
                        mapViewY = viewTargetY;
                        mapDirty = 1;
                        if (factionIds[selectedFaction] == playerFaction) {
                            statsOpen = true;
                            leftKeyImage = leftKeyCancelIcon;
                        } else {
                            selectedRingSlot = -1;
                            actionRingOpen = true;
                            openActionPanel();
                        }
                        break;
                    case 5:
                        playSound("/s02");
                        gameState = 9;
                        mapDirty = 1;
                        mapViewX = viewTargetX;
                        mapViewY = viewTargetY;
                        requestRebuild();
                        applyScroll();
                        updateViewport();
                        addDirtyRect(0, 0, 208, 208);
                        break;
                    default:
                        break;
                }
            }

            scrollView();
        }

        updateBlink(delta);
        eventCount = 0;
    }

    private static final void tickConquestBonus() {
        for (int slot = 0; slot < attackTimers.length; ++slot) {
            if ((factionFlags[slot] & 64) >> 6 == 1 && attackTimers[slot] > 0) {
                --attackTimers[slot];
                happiness += 35;
            }
        }

        if (happiness > 100) {
            happiness = 100;
        }

    }

    private static final void tickFactionTimers() {
        for (int slot = 0; slot < pactTimers.length; ++slot) {
            if (pactTimers[slot] > 0) {
                --pactTimers[slot];
                if (pactTimers[slot] == 0 && (factionFlags[slot] & 4) >> 2 == 1) {
                    for (int index = 0; index < cityCount; ++index) {
                        if (cityOwners[index] == factionIds[slot]) {
                            messagePlaceName = mapLabels[index];
                            queueEvent(2, 154, -1);
                            playSound("/s10");
                            break;
                        }
                    }

                    factionFlags[slot] &= ~7;
                }
            } else if ((factionFlags[slot] & 4) >> 2 == 1) {
                factionFlags[slot] &= ~7;
            }
        }

        for (int slot = 0; slot < tradeBonusTimers.length; ++slot) {
            if (tradeBonusTimers[slot] > 0) {
                --tradeBonusTimers[slot];
                if (tradeBonusTimers[slot] == 0 && tradeBonusPaid[slot] == 1) {
                    for (int index = 0; index < cityCount; ++index) {
                        if (cityOwners[index] == factionIds[slot]) {
                            messagePlaceName = mapLabels[index];
                            tradeBonusPaid[slot] = 0;
                            queueEvent(2, 146, -1);
                            playSound("/s09");
                            break;
                        }
                    }
                }
            } else if (tradeBonusPaid[slot] == 1) {
                tradeBonusPaid[slot] = 0;
            }
        }

        for (int slot = 0; slot < tradeTimers.length; ++slot) {
            if (tradeTimers[slot] > 0) {
                --tradeTimers[slot];
                if ((factionFlags[slot] & 1) == 1) {
                    if (tradeTimers[slot] == 0) {
                        for (int index = 0; index < cityCount; ++index) {
                            if (cityOwners[index] == factionIds[slot]) {
                                messagePlaceName = mapLabels[index];
                                enqueueEvent(2, 147, -1, 9);
                                playSound("/s09");
                                break;
                            }
                        }

                        factionFlags[slot] &= ~1;
                        continue;
                    }

                    if (tradeGoods[slot] == 1) {
                        if (tradeAmounts[slot] <= 0 || sideOneStock >= 500) {
                            if (tradeBonusPaid[slot] != 1 && (factionFlags[slot] & 64) >> 6 != 1) {
                                money += tradeAmounts[slot];
                            } else if (tradeAmounts[slot] < 0) {
                                money += tradeAmounts[slot] + 20;
                            } else {
                                money += tradeAmounts[slot] - 20;
                            }

                            if (tradeAmounts[slot] > 0) {
                                sideOneStock -= 500;
                                if (sideOneStock < 0) {
                                    sideOneStock = 0;
                                }
                            } else {
                                sideOneStock += 500;
                                if (sideOneStock > sideOneCapacity) {
                                    sideOneStock = sideOneCapacity;
                                }
                            }
                        }
                    } else if (tradeAmounts[slot] <= 0 || sideTwoStock >= 500) {
                        if (tradeBonusPaid[slot] != 1 && (factionFlags[slot] & 64) >> 6 != 1) {
                            money += tradeAmounts[slot];
                        } else if (tradeAmounts[slot] > 0) {
                            money += tradeAmounts[slot] - 20;
                        } else {
                            money += tradeAmounts[slot] + 20;
                        }

                        if (tradeAmounts[slot] > 0) {
                            sideTwoStock -= 500;
                            if (sideTwoStock < 0) {
                                sideTwoStock = 0;
                            }
                        } else {
                            sideTwoStock += 500;
                            if (sideTwoStock > sideTwoCapacity) {
                                sideTwoStock = sideTwoCapacity;
                            }
                        }
                    }
                }
            } else if ((factionFlags[slot] & 1) == 1) {
                factionFlags[slot] &= ~1;
            }
        }

        for (int slot = 0; slot < tributeTimers.length; ++slot) {
            if (tributeTimers[slot] > 0 && (factionFlags[slot] & 8) >> 3 == 1) {
                --tributeTimers[slot];
                if (tributeTimers[slot] == 0) {
                    for (int index = 0; index < cityCount; ++index) {
                        if (cityOwners[index] == factionIds[slot]) {
                            messagePlaceName = mapLabels[index];
                            break;
                        }
                    }

                    factionFlags[slot] &= ~0xf;
                    enqueueEvent(2, 156, 3, 6);
                    playSound("/s11");
                }
            } else if ((factionFlags[slot] & 8) >> 3 == 1) {
                factionFlags[slot] &= ~0xf;
            }
        }

        for (int slot = 0; slot < attackTimers.length; ++slot) {
            if (attackTimers[slot] > 0 && (factionFlags[slot] & 4) >> 2 != 1 && (factionFlags[slot] & 64) >> 6 != 1) {
                --attackTimers[slot];
                if (attackTimers[slot] == 0) {
                    if ((factionFlags[slot] & 2) >> 1 != 1) {
                        for (int index = 0; index < cityCount; ++index) {
                            if (cityOwners[index] == factionIds[slot]) {
                                messagePlaceName = mapLabels[index];
                                break;
                            }
                        }

                        factionFlags[slot] |= 32;
                        attackTimers[slot] = attackIntervals[slot];
                        troopCount = factionArmies[slot];
                        startWipe();
                        enqueueEvent(2, 143, 1, 7);
                        continue;
                    }

                    for (int index = 0; index < cityCount; ++index) {
                        if (cityOwners[index] == factionIds[slot]) {
                            messagePlaceName = mapLabels[index];
                            resolveAttack(slot);
                            break;
                        }
                    }
                }
            } else if ((factionFlags[slot] & 2) >> 1 == 1) {
                factionFlags[slot] &= ~3;
            }
        }

        processEventQueue();
    }

    private static final void tryOpenTradeRoute() {
        if (rollTradeRoute(selectedFaction) == 1) {
            factionFlags[selectedFaction] |= 1;
            tradeTimers[selectedFaction] = 12;
            messagePlaceName = mapLabels[selectedCity];
            enqueueEvent(2, 150, -1, 9);
        } else {
            tradeTimers[selectedFaction] = 2;
            messagePlaceName = mapLabels[selectedCity];
            playSound("/s09");
            queueEvent(2, 151, -1);
        }

    }

    private static final void tryOfferPact() {
        if (rollPact(selectedFaction) == 1) {
            factionFlags[selectedFaction] |= 4;
            pactTimers[selectedFaction] = 18;
            messagePlaceName = mapLabels[selectedCity];
            enqueueEvent(2, 152, -1, 10);
        } else {
            pactTimers[selectedFaction] = 2;
            messagePlaceName = mapLabels[selectedCity];
            if (growthStage >= 2) {
                attackTimers[selectedFaction] = 1;
            }

            playSound("/s10");
            queueEvent(2, 153, -1);
        }

    }

    private static final void sendTroops(int troops) {
        troopsSent[selectedFaction] = troops;
        idleCrews -= troops;
        attackTimers[selectedFaction] = 3;
        factionFlags[selectedFaction] |= 2;
        factionFlags[selectedFaction] &= ~1;
        messagePlaceName = mapLabels[selectedCity];
        playSound("/s12");
        enqueueEvent(2, 148, 1, 7);
    }

    private static final void resolveAttack(int slot) {
        factionFlags[slot] &= ~3;
        if (rollConquest(troopsSent[slot], slot) == 1) {
            factionFlags[slot] |= 64;
            factionFlags[slot] &= ~0xf;
            factionFlags[slot] &= ~0x1f;
            tradeBonusPaid[slot] = 0;
            if (hasCrewStation) {
                idleCrews += troopsSent[slot];
            }

            attackTimers[slot] = 6;
            playSound("/s17");
            enqueueEvent(2, 144, 1, 8);
        } else {
            tradeTimers[slot] = 2;
            pactTimers[slot] = 2;
            if (hasCrewStation) {
                idleCrews += troopsSent[slot] / 100 * 50;
            }

            attackTimers[slot] = attackIntervals[slot];
            queueEvent(2, 149, -1);
        }

        troopsSent[slot] = 0;
    }

    private static final void handleDiplomacyChoice(int choice)
    {
        ringFullyOpen = true;
        factionInfoPage = 0;
        rightKeyTextId = -1;

        switch (diplomacyState)
        {
            case 0:
                switch (choice)
                {
                    case 0:
                        diplomacyState = 6;
                        actionRingOpen = true;
                        break;
                    case 1:
                        diplomacyState = 2;
                        actionRingOpen = true;
                        break;
                    case 2:
                        diplomacyState = 1;
                        actionRingOpen = true;
                        break;
                    default:
                        ringFullyOpen = false;
                        leftKeyImage = leftKeyDefaultIcon;
                        playSound("/s03");
                        break;
                }
                break;
            case 2:
                switch (choice)
                {
                    case 0:
                        diplomacyState = 3;
                        actionRingOpen = true;
                        setConfirmText(182);
                        break;
                    case 1:
                        diplomacyState = 4;
                        actionRingOpen = true;
                        setConfirmText(176);
                        break;
                    case 2:
                        diplomacyState = 5;
                        setTroopCountText();
                        troopCount = 0;
                        actionRingOpen = true;
                        break;
                    default:
                        diplomacyState = 0;
                        actionRingOpen = true;
                        playSound("/s03");
                        break;
                }
                break;
            case 3:
                switch (choice)
                {
                    case 2:
                        tryOfferPact();
                        diplomacyState = 0;
                        break;
                    default:
                        diplomacyState = 2;
                        actionRingOpen = true;
                        playSound("/s03");
                        break;
                }
                break;
            case 4:
                switch (choice)
                {
                    case 2:
                        diplomacyState = 0;
                        factionFlags[selectedFaction] |= (1 << 3);
                        tributeTimers[selectedFaction] = 12;
                        messagePlaceName = mapLabels[selectedCity];
                        money -= 500;
                        if (soundOn)
                        {
                            playSound("/s21");
                        }
                        queueEvent(2, 155, 3);
                        break;
                    default:
                        diplomacyState = 2;
                        actionRingOpen = true;
                        playSound("/s03");
                        break;
                }
                break;
            case 5:
                switch (choice)
                {
                    case 1: // raise the troop count, clamped to the idle crews
                        troopCount++;
                        if (troopCount > idleCrews)
                        {
                            troopCount = idleCrews;
                        }
                        actionRingOpen = true;
                        rightKeyTextId = 115;
                        break;
                    case 3: // lower the amount, clamped to 0
                        troopCount--;
                        if (troopCount < 0)
                        {
                            troopCount = 0;
                        }
                        actionRingOpen = true;
                        rightKeyTextId = 116;
                        break;
                    case 2:
                        if (troopCount > 0)
                        {
                            sendTroops(troopCount);
                        }
                        troopCount = 0;
                        diplomacyState = 0;
                        layoutAlert();
                        break;
                    default:
                        diplomacyState = 2;
                        actionRingOpen = true;
                        playSound("/s03");
                        break;
                }
                break;
            case 6:
                switch (choice)
                {
                    case 0:
                        diplomacyState = 7;
                        actionRingOpen = true;
                        if (tradeAmounts[selectedFaction] < 0)
                        {
                            setConfirmText(177);
                            break;
                        }
                        setConfirmText(178);
                        break;
                    case 1:
                        diplomacyState = 9;
                        actionRingOpen = true;
                        setConfirmText(181);
                        break;
                    case 2:
                        diplomacyState = 8;
                        actionRingOpen = true;
                        if (tradeAmounts[selectedFaction] < 0)
                        {
                            setConfirmText(179);
                            break;
                        }
                        setConfirmText(180);
                        break;
                    default:
                        diplomacyState = 0;
                        actionRingOpen = true;
                        playSound("/s03");
                        break;
                }
                break;
            case 7:
                switch (choice)
                {
                    case 2:
                        diplomacyState = 0;
                        tryOpenTradeRoute();
                        break;
                    default:
                        diplomacyState = 6;
                        actionRingOpen = true;
                        break;
                }
                break;
            case 8:
                switch (choice)
                {
                    case 2:
                        diplomacyState = 0;
                        tryOpenTradeRoute();
                        break;
                    default:
                        diplomacyState = 6;
                        actionRingOpen = true;
                        break;
                }
                break;
            case 9:
                switch (choice)
                {
                    case 2:
                        tradeBonusPaid[selectedFaction] = 1;
                        tradeBonusTimers[selectedFaction] = 18;
                        money -= tradeBonusPrices[selectedFaction];
                        diplomacyState = 0;
                        messagePlaceName = mapLabels[selectedCity];
                        queueEvent(2, 145, -1);
                        diplomacyState = 0;
                        break;
                    default:
                        diplomacyState = 6;
                        actionRingOpen = true;
                        break;
                }
                break;
            default:
                break;
        }

        if (!actionRingOpen)
        {
            mapDirty = 1;
            leftKeyImage = leftKeyDefaultIcon;
        }

        processEventQueue();
    }

    private static final void selectActionImages()
    {
        leftKeyImage = leftKeyCancelIcon;
        actionImages[0] = null;
        actionImages[2] = null;
        actionImages[1] = null;
        actionImages[3] = null;

        switch (diplomacyState)
        {
            case 0:
                actionImages[2] = infoIcon;
                if (factionIds[selectedFaction] != playerFaction)
                {
                    if ((factionFlags[selectedFaction] & (1 << 1)) >> 1 == 1)
                    {
                        return;
                    }
                    if (((factionFlags[selectedFaction] & (1 << 0)) != 1 && tradeTimers[selectedFaction] == 0
                            || tradeBonusPaid[selectedFaction] != 1 && (factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1)
                            && ((factionFlags[selectedFaction] & (1 << 4)) >> 4 == 1 && (factionFlags[selectedFaction] & (1 << 2)) >> 2 == 1
                            || (factionFlags[selectedFaction] & (1 << 4)) >> 4 != 1))
                    {
                        if (tradeGoods[selectedFaction] == 1)
                        {
                            if (tradeAmounts[selectedFaction] > 0 && sideOneStock != 0 || tradeAmounts[selectedFaction] < 0)
                            {
                                actionImages[0] = tradeIcon;
                            }
                        }
                        else if (tradeAmounts[selectedFaction] > 0 && sideTwoStock != 0 || tradeAmounts[selectedFaction] < 0)
                        {
                            actionImages[0] = tradeIcon;
                        }
                    }
                    if ((factionFlags[selectedFaction] & (1 << 2)) >> 2 != 1 && (factionFlags[selectedFaction] & (1 << 4)) >> 4 == 1
                            || (factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1 && (factionFlags[selectedFaction] & (1 << 2)) >> 2 != 1 && idleCrews > 0
                            || (factionFlags[selectedFaction] & (1 << 3)) >> 3 != 1 && (factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1)
                    {
                        actionImages[1] = militaryIcon;
                        return;
                    }
                }
                break;

            case 2:
                if ((factionFlags[selectedFaction] & (1 << 2)) >> 2 != 1 && (factionFlags[selectedFaction] & (1 << 4)) >> 4 == 1)
                {
                    actionImages[0] = pactIcon;
                }
                if ((factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1 && (factionFlags[selectedFaction] & (1 << 2)) >> 2 != 1 && idleCrews > 0)
                {
                    actionImages[2] = dispatchIcon;
                }
                if ((factionFlags[selectedFaction] & (1 << 3)) >> 3 != 1 && (factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1)
                {
                    actionImages[1] = tributeIcon;
                }
                actionImages[3] = null;
                return;

            case 3:
            case 4:
            case 9:
            case 7:
            case 8:
                actionImages[0] = cancelIcon;
                actionImages[2] = confirmIcon;
                actionImages[1] = null;
                actionImages[3] = null;
                return;

            case 5:
                actionImages[0] = cancelIcon;
                actionImages[2] = confirmIcon;
                actionImages[1] = increaseIcon;
                actionImages[3] = decreaseIcon;
                return;

            case 6:
                if ((factionFlags[selectedFaction] & (1 << 0)) != 1 && tradeTimers[selectedFaction] == 0)
                {
                    if (tradeGoods[selectedFaction] == 1)
                    {
                        if (tradeAmounts[selectedFaction] > 0 && sideOneStock != 0 || tradeAmounts[selectedFaction] < 0)
                        {
                            actionImages[0] = sideOneTradeIcon;
                        }
                    }
                    else if (tradeAmounts[selectedFaction] > 0 && sideTwoStock != 0 || tradeAmounts[selectedFaction] < 0)
                    {
                        actionImages[2] = sideTwoTradeIcon;
                    }
                }
                if (tradeBonusPaid[selectedFaction] != 1 && (factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1)
                {
                    actionImages[1] = tradeBonusIcon;
                }
                break;

            default:
                break;
        }
    }

    public static final void drawTroopCountBox(Graphics graphics)
    {
        graphics.setColor(16774591);
        graphics.fillRect(27, 32, 153, 28);
        drawFrame(graphics, 24, 29, 160, 35);
        drawPanelText(graphics);
    }

    public static final void drawConfirmBox(Graphics graphics)
    {
        graphics.setColor(16774591);
        graphics.fillRect(24, 29, 156, 56);
        drawFrame(graphics, 24, 29, 160, 60);
        drawPanelText(graphics);
    }

    public static final void drawFactionInfo(Graphics graphics)
    {
        int column = 0;
        int row = 0;

        fillPanel(graphics, 24, 29, 160, 150, 6186617, 150, 16777215);
        graphics.setColor(9480353);
        graphics.fillRect(27, 51, 153, 125);
        graphics.setColor(16774591);
        graphics.fillRect(27, 29, 153, 18);
        if (factionInfoPage == 0)
        {
            drawPanel(graphics, 24 + categoryIcons[5].getWidth() + 3 + 1, 57, 100, categoryIcons[5].getHeight() + 2, 197, 1);
            drawFramedImage(graphics, categoryIcons[5], 27, 57, 6186617, 16777215);
            if ((factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1)
            {
                if ((factionFlags[selectedFaction] & (1 << 3)) >> 3 == 1)
                {
                    graphics.drawImage(statusIcons[2], 29, 97, Graphics.TOP | Graphics.LEFT);
                }
                if ((factionFlags[selectedFaction] & (1 << 1)) >> 1 == 1)
                {
                    graphics.drawImage(statusIcons[1], 29, 117, Graphics.TOP | Graphics.LEFT);
                }
                else if ((factionFlags[selectedFaction] & (1 << 2)) >> 2 == 1)
                {
                    graphics.drawImage(statusIcons[3], 29, 117, Graphics.TOP | Graphics.LEFT);
                }
                else if ((factionFlags[selectedFaction] & (1 << 4)) >> 4 == 1)
                {
                    graphics.drawImage(statusIcons[4], 29, 117, Graphics.TOP | Graphics.LEFT);
                }
            }
            if ((factionFlags[selectedFaction] & (1 << 3)) >> 3 == 1 || (factionFlags[selectedFaction] & (1 << 6)) >> 6 == 1)
            {
                drawBorderPanel(graphics, 27, 142, 140, 194);
                drawBorderPanel(graphics, 27, 157, 140, 195);
            }
            drawString(graphics, mapLabels[selectedCity], 30, 34);
            if ((factionFlags[selectedFaction] & (1 << 6)) >> 6 != 1)
            {
                if ((factionFlags[selectedFaction] & (1 << 3)) >> 3 == 1)
                {
                    drawTokens(graphics, 191, 29 + statusIcons[2].getWidth() + 2, 97, Graphics.TOP | Graphics.LEFT);
                }
                if ((factionFlags[selectedFaction] & (1 << 1)) >> 1 == 1)
                {
                    drawWrapped(graphics, 186, 29 + statusIcons[3].getWidth() + 2, 117, 120, 40, 0, Graphics.TOP | Graphics.LEFT);
                }
                else if ((factionFlags[selectedFaction] & (1 << 2)) >> 2 == 1)
                {
                    drawWrapped(graphics, 187, 29 + statusIcons[3].getWidth() + 2, 117, 120, 40, 0, Graphics.TOP | Graphics.LEFT);
                }
                else if ((factionFlags[selectedFaction] & (1 << 4)) >> 4 == 1)
                {
                    drawWrapped(graphics, 188, 29 + statusIcons[3].getWidth() + 2, 117, 120, 40, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                drawWrapped(graphics, 193, 29, 97, 154, 40, 0, Graphics.TOP | Graphics.LEFT);
            }
            if ((factionFlags[selectedFaction] & (1 << 3)) >> 3 == 1 || (factionFlags[selectedFaction] & (1 << 6)) >> 6 == 1)
            {
                if (factionArmies[selectedFaction] < 0)
                {
                    drawNumber(graphics, 0, 147, 142, Graphics.TOP | Graphics.RIGHT);
                }
                else
                {
                    drawNumber(graphics, factionArmies[selectedFaction], 147, 142, Graphics.TOP | Graphics.RIGHT);
                }
                if (factionDefenses[selectedFaction] < 0)
                {
                    drawNumber(graphics, 0, 147, 157, Graphics.TOP | Graphics.RIGHT);
                }
                else
                {
                    drawNumber(graphics, factionDefenses[selectedFaction], 147, 157, Graphics.TOP | Graphics.RIGHT);
                }
            }
            graphics.setClip(0, 0, 208, 208);
        }
        else
        {
            drawPanel(graphics, 24 + categoryIcons[3].getWidth() + 3 + 1, 57, 100, categoryIcons[3].getHeight() + 2, 199, 1);
            drawFramedImage(graphics, categoryIcons[3], 27, 57, 6186617, 16777215);
            if ((factionFlags[selectedFaction] & (1 << 0)) == 1)
            {
                graphics.drawImage(statusIcons[0], 29, 117, Graphics.TOP | Graphics.LEFT);
                if (tradeGoods[selectedFaction] == 1)
                {
                    drawBorderPanel(graphics, 27, 142, 157, 189);
                }
                else
                {
                    drawBorderPanel(graphics, 27, 142, 157, 190);
                }
            }
            drawString(graphics, mapLabels[selectedCity], 30, 34);
            if ((factionFlags[selectedFaction] & (1 << 0)) == 1)
            {
                if (tradeAmounts[selectedFaction] < 0)
                {
                    drawWrapped(graphics, 184, 29 + statusIcons[2].getWidth() + 2, 117, 120, 40, 0, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    drawWrapped(graphics, 185, 29 + statusIcons[2].getWidth() + 2, 117, 120, 40, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (tradeBonusPaid[selectedFaction] == 1 && tradeBonusTimers[selectedFaction] > 0)
            {
                drawTokens(graphics, 196, 29, 97, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, 208, 208);
        }

        drawFrame(graphics, 24, 29, 160, 150);
        int offset = nextShakeOffset();
        graphics.drawImage(arrowUp, 38, 54 + offset, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(arrowDown, 38, 82 - offset, Graphics.TOP | Graphics.LEFT);
    }

    private static final void drawCaption(Graphics graphics, short[] entry)
    {
        captionShown = true;
        graphics.setClip(0, 0, 208, 208);
        captionTextId = entry[2];
        if (!showLoadingBar)
        {
            // a single line of text sits a little lower
            if (countLines(captionTextId, 150) == 1)
            {
                drawWrapped(graphics, captionTextId, 31, 139, 156, 30, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            drawWrapped(graphics, captionTextId, 31, 136, 156, 30, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static final void closeMenus()
    {
        if (gameState == 20)
        {
            gameState = 13;
            return;
        }
        gameMenuOpen = false;
        updateViewport();
        leftKeyImage = leftKeyDefaultIcon;
        addDirtyRect(0, 0, 208, 208);
        applyScroll();
    }

    private static final void drawChoiceButton(Graphics graphics, short[] entry)
    {
        graphics.setClip(0, 0, 208, 208);
        int shake = arrowBobOffset();
        layoutHeight = 177;
        currentTextId = entry[entry[1] * 3 + 2];

        if (languageNames.length != 1 || languageNames.length == 1 && (currentScreen != 5 || menuSet != 1 || entry[1] != 0))
        {
            graphics.drawImage(leftArrow, 38 + shake, layoutHeight - 9, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(rightArrow, 170 - shake, layoutHeight - 9, Graphics.TOP | Graphics.LEFT);
        }

        if (currentTextId != 297 && currentTextId != 264)
        {
            drawTokens(graphics, currentTextId, 104, layoutHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
        else
        {
            drawTokens(graphics, currentTextId, 99, layoutHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }

        rightKeyTextId = 291;
        drawTokens(graphics, rightKeyTextId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);

        if (showSaveBar)
        {
            // progress bar
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0xff0000);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * saveBarPercent / 100, 5);
        }
    }

    private static final void drawLevelSlider(Graphics graphics, short[] entry)
    {
        drawChoiceButton(graphics, entry);
        if (entry[1] != 0)
        {
            drawNumber(graphics, entry[1], 127, layoutHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private static final void drawLanguageOption(Graphics graphics, short[] entry)
    {
        graphics.setClip(0, 0, 208, 208);

        if (showLoadingBar)
        {
            graphics.setColor(0xff0000);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * loadingPercent / 100, 5);
        }

        if (loadingPercent == 100)
        {
            addDirtyRect(0, 0, 208, 208);
        }

        if (showSaveBar)
        {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0xff0000);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * saveBarPercent / 100, 5);
        }

        int shake = arrowBobOffset();
        layoutHeight = 177;

        graphics.drawImage(leftArrow, 38 + shake, layoutHeight - 9, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(rightArrow, 170 - shake, layoutHeight - 9, Graphics.TOP | Graphics.LEFT);

        if (!showSaveBar)
        {
            drawGlyphsAnchored(graphics, languageNames[languageChoice], 104, layoutHeight, Graphics.BOTTOM | Graphics.HCENTER);
            rightKeyTextId = 291;

            if (!showLoadingBar || showLoadingBar && loadingPercent > 0 && gameState == 9)
            {
                drawTokens(graphics, rightKeyTextId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    private static final void stepChoice(short[] entry, int step, int dy)
    {
        if (step != 0)
        {
            short next = (short) ((short) (entry[1] + step) % elementItemCount);
            if (next < 0)
            {
                next += elementItemCount;
            }
            if (languageNames.length == 1)
            {
                if ((currentScreen != 5 || menuSet != 1 || entry[1] != 0)
                        && (currentScreen != 0 || menuSet != 2 || entry[1] != 0)
                        && (currentScreen != 0 || menuSet != 2 || entry[1] != 2))
                {
                    entry[1] = next;
                    return;
                }

                if (currentScreen == 0 && menuSet == 2)
                {
                    short current = entry[1];

                    // jump over entry 1
                    if (step > 0 && entry[1] == 0)
                    {
                        step++;
                    }
                    else if (step < 0 && entry[1] == 2)
                    {
                        step--;
                    }

                    next = (short) ((short) (current + step) % elementItemCount);
                    if (next < 0)
                    {
                        next += elementItemCount;
                    }
                    entry[1] = next;
                    return;
                }
            }
            else
            {
                entry[1] = next;
            }
        }
    }

    private static final void stepFreePlayChoice(short[] entry, int step, int dy)
    {
        if (hasSavedGame == 1 && savedFastMode == 0 || hasSavedGame == 0)
        {
            entry[1] = 1;
            return;
        }

        stepChoice(entry, step, dy);
    }

    private static final void stepLevelSlider(short[] entry, int step, int dy)
    {
        if (hasSavedGame == 1 && savedFastMode == 0)
        {
            if (entry[1] == unlockedLevels && step > 0 && currentScreen == 1)
            {
                entry[1] = 0;
                chosenLevel = -1;
                return;
            }
            if (entry[1] == 0 && step < 0 && currentScreen == 1)
            {
                entry[1] = (short) unlockedLevels;
                chosenLevel = (byte) (unlockedLevels - 1);
                return;
            }

            if (step != 0)
            {
                short next = (short) ((short) (entry[1] + step) % elementItemCount);
                if (next < 0)
                {
                    next += elementItemCount;
                }
                entry[1] = next;

                if (step > 0)
                {
                    chosenLevel++;
                }
                else
                {
                    chosenLevel--;
                }

                if (entry[1] == 0 && step > 0)
                {
                    chosenLevel = -1;
                }
                return;
            }
        }
        else
        {
            if (entry[1] == unlockedLevels && step > 0 && currentScreen == 1)
            {
                entry[1] = 1;
                chosenLevel = 0;
                return;
            }
            if (entry[1] == 1 && step < 0 && currentScreen == 1)
            {
                entry[1] = (short) unlockedLevels;
                chosenLevel = (byte) (unlockedLevels - 1);
                return;
            }

            if (step != 0)
            {
                short next = (short) ((short) (entry[1] + step) % elementItemCount);
                if (next < 0)
                {
                    next += elementItemCount;
                }
                entry[1] = next;

                if (step > 0)
                {
                    chosenLevel++;
                    return;
                }
                chosenLevel--;
            }
        }
    }

    private static final void cycleLanguage(short[] entry, int step, int dy)
    {
        if (step > 0)
        {
            if (languageChoice < languageNames.length - 1)
            {
                languageChoice++;
            }
            else
            {
                languageChoice = 0;
            }
        }

        if (step < 0)
        {
            if (languageChoice != 0)
            {
                languageChoice--;
                return;
            }
            languageChoice = (byte) (languageNames.length - 1);
        }
    }

    private static final void initChoiceButton(short[] entry)
    {
        elementItemCount = screenElements[currentRow].length - 2;
        elementItemCount /= 3;

        if (currentScreen == 0 && menuSet != 2 || currentScreen == 1 && languageIndex != -1 && menuSet == 0)
        {
            leftKeyImageShown = false;
        }
        else
        {
            leftKeyImageShown = true;
        }

        if (currentScreen == 0 && menuSet == 2 && (entry[1] == 3 || entry[1] == 4))
        {
            performExitChoice();
        }

        if (currentScreen == 1 && menuSet == 0 || currentScreen == 6 && menuSet == 1 || currentScreen == 1 && menuSet == 2)
        {
            if (soundOn)
            {
                entry[1] = 0;
            }
            else
            {
                entry[1] = 1;
            }
        }

        if (currentScreen == 1 && menuSet == 0)
        {
            canGoBack = false;
        }
        else
        {
            canGoBack = true;
        }

        canSelect = true;
        leftKeyTextId = -1;

        if (stepBackOnReturn)
        {
            stepBackOnReturn = false;
            stepChoice(entry, -1, 0);
        }

        addDirtyRect(0, 0, 208, 208);
    }

    private static final void initLanguageOption(short[] entry)
    {
        leftKeyImageShown = true;
        if (menuSet == 0)
        {
            if (languageNames.length == 1)
            {
                openScreen(1);
            }

            persistSettings(false, true);
            if (hasSettingsRecord == 1)
            {
                openScreen(1);
            }
            else
            {
                initChoiceButton(entry);
                canGoBack = false;
            }
        }
        else
        {
            initChoiceButton(entry);
        }

        languageChoice = languageIndex;
    }

    private static final void initFreePlayChoice(short[] entry)
    {
        leftKeyImageShown = true;

        elementItemCount = screenElements[currentRow].length - 2;
        elementItemCount /= 3;

        if ((hasSavedGame == 1 && savedFastMode == 0 || hasSavedGame == 0) && currentScreen == 2 && entry[1] == 0)
        {
            stepFreePlayChoice(entry, 1, 0);
        }

        canSelect = true;
        canGoBack = true;
        leftKeyTextId = -1;
    }

    private static final void initLevelSlider(short[] entry) {
        leftKeyImageShown = true;
        elementItemCount = (screenElements[currentRow].length - 2) / 3;
        if (((hasSavedGame == 1 && savedFastMode == 1) || hasSavedGame == 0) && currentScreen == 1 && entry[1] == 0) {
            stepLevelSlider(entry, 1, 0);
        }
        canSelect = true;
        canGoBack = true;
        leftKeyTextId = -1;
    }

    private static final void activateFreePlayChoice(short[] entry) {
        int itemPos = entry[1] * 3 + 2;
        if (entry[itemPos + 2] >= 0) {
            if (currentScreen == 2 && entry[1] == 1) {
                if (hasSavedGame != 0) {
                    chosenLevel = -1;
                    captionShown = false;
                    openScreen(4);
                    return;
                }
                runMenuAction(entry[itemPos + 2]);
                return;
            }
            fromFreePlayChoice = true;
            runMenuAction(entry[itemPos + 2]);
        }
    }

    private static final void activateChoice(short[] entry) {
        fromFreePlayChoice = false;
        chosenLevel = (byte)(entry[1] - 1);
        if (fullCheat || levelCheat) {
            unlockedLevels = 10;
        }
        if (menuSet != 0) {
            leftKeyImageShown = true;
        }
        int itemPos = entry[1] * 3 + 2;
        if (entry[itemPos + 2] >= 0) {
            runMenuAction(entry[itemPos + 2]);
        }
        if (unlockedLevels < 3 && currentScreen == 0 && entry[1] == 1 && menuSet == 1) {
            captionShown = false;
            openScreen(entry[itemPos + 1] + 1);
        } else {
            captionShown = false;
            openScreen(entry[itemPos + 1]);
        }
    }

    private static final void applyLanguage(short[] entry) {
        languageIndex = languageChoice;
        if (gameState == 20) {
            showLoadingBar = true;
            setProgressBars(20);
            initTextTables();
            setProgressBars(40);
            loadLanguageNames();
            setProgressBars(60);
            loadStringPage(4);
            setProgressBars(80);
            setProgressBars(100);
        } else if (gameState == 15) {
            showLoadingBar = true;
            setProgressBars(20);
            initTextTables();
            setProgressBars(40);
            loadLanguageNames();
            loadStringPage(4);
            setProgressBars(60);
            loadStringPage(3);
            setProgressBars(80);
            loadStringPage(1);
            setProgressBars(100);
        } else {
            initTextTables();
            loadLanguageNames();
            loadStringPage(4);
            showLoadingBar = true;
            setProgressBars(0);
            loadStringPage(3);
            setProgressBars(25);
            loadStringPage(2);
            setProgressBars(50);
            loadStringPage(0);
            setProgressBars(75);
            loadStringPage(1);
            setProgressBars(100);
        }
        showLoadingBar = false;
        showSaveBar = true;
        persistSettings(true, true);
        showSaveBar = false;
        if (gameState == 20) {
            openScreen(1);
            leftKeyImageShown = true;
        }
    }

    private static final void drawScrollText(Graphics graphics, short[] entry) {
        captionShown = false;
        graphics.setClip(0, 0, 208, 208);
        int shake = arrowBobOffset();
        layoutHeight = 182;
        if (scrollTextOffset != 0) {
            graphics.drawImage(arrowUp, 104 - arrowUp.getWidth() / 2, 139 - shake / 2, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            addDirtyRect(0, 0, 208, 208);
        }
        if (scrollTextOffset < panelLineCount - panelVisibleLines) {
            graphics.drawImage(arrowDown, 104 - arrowUp.getWidth() / 2, 191 + shake / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            addDirtyRect(0, 0, 208, 208);
        }
        drawWrapped(graphics, panelTextId, panelTextX, panelTextY + 2, panelTextWidth, panelTextHeight, scrollTextOffset, Graphics.TOP | Graphics.LEFT);
        if (currentScreen == 3 && menuSet == 1 && entry[1] == 0 || currentScreen == 6 && menuSet == 2 && entry[1] == 0 || currentScreen == 8 && menuSet == 2 && entry[1] == 0) {
            leftKeyTextId = -1;
            rightKeyTextId = 291;
            leftKeyImageShown = false;
        } else {
            leftKeyTextId = 295;
            rightKeyTextId = 294;
        }
        drawTokens(graphics, rightKeyTextId, 208, 204, Graphics.BOTTOM | Graphics.RIGHT);
        if (showSaveBar) {
            // progress bar
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(16711680);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * saveBarPercent / 100, 5);
        }
    }

    private static final void drawTitle(Graphics graphics, short[] entry) {
        currentTextId = entry[entry[1] * 3 + 2];
        drawTokens(graphics, currentTextId, 6, 9, Graphics.VCENTER | Graphics.LEFT);
        leftKeyImageShown = true;
    }

    private static final void drawRanking(Graphics graphics, short[] entry) {
        int shake = arrowBobOffset();
        currentTextId = entry[entry[1] * 3 + 2];
        graphics.setColor(16774591);
        graphics.fillRect(3, 3, 202, 187);
        drawFrame(graphics, 0, 0, 208, 193);
        graphics.setColor(6186617);
        graphics.fillRect(0, 22, 206, 2);
        graphics.fillRect(0, 168, 206, 2);
        if (rankingFirstLevel != 1) {
            graphics.drawImage(arrowUp, 104 - arrowUp.getWidth() / 2, 23 - shake / 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rankingFirstLevel < 10 - rankingRows + 1) {
            graphics.drawImage(arrowDown, 104 - arrowUp.getWidth() / 2, 168 + shake / 2 + 2, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0);
        for (int row = 0; row < rankingRows; row++) {
            drawGlyphsAnchored(graphics, dotGlyphs, 12, 22 + arrowUp.getHeight() / 2 + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
        }
        for (int row = 0; row < rankingRows; row++) {
            drawTokens(graphics, currentTextId, 17, 22 + arrowUp.getHeight() / 2 + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
            drawNumber(graphics, rankingFirstLevel + row, 57, 22 + arrowUp.getHeight() / 2 + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
            drawNumber(graphics, bestScores[rankingFirstLevel - 1 + row], 190, 22 + arrowUp.getHeight() / 2 + row * 22 + 1, Graphics.TOP | Graphics.RIGHT);
        }
        rightKeyTextId = -1;
    }

    private static final void drawRankingTotal(Graphics graphics, short[] entry) {
        currentTextId = entry[entry[1] * 3 + 2];
        drawTokens(graphics, currentTextId, 6, 168, Graphics.TOP | Graphics.LEFT);
        rankingTotal = 0;
        for (int level = 0; level < 10; level++) {
            rankingTotal += bestScores[level];
        }
        drawNumber(graphics, rankingTotal, 190, 168, Graphics.TOP | Graphics.RIGHT);
    }

    private static final void scrollList(short[] entry, int dx, int dy) {
        if (dy > 0) {
            if (rankingFirstLevel < 10 - rankingRows + 1) {
                rankingFirstLevel++;
            }
            if (scrollTextOffset < panelLineCount - panelVisibleLines) {
                scrollTextOffset++;
                return;
            }
        } else if (dy < 0) {
            if (rankingFirstLevel > 1) {
                rankingFirstLevel--;
            }
            if (scrollTextOffset > 0) {
                scrollTextOffset--;
            }
        }
    }

    private static final void initScrollable(short[] entry) {
        scrollTextOffset = 0;
        canSelect = true;
        currentTextId = entry[entry[1] * 3 + 2];
        panelTextId = currentTextId;
        panelTextWidth = 146;
        panelTextHeight = 45;
        panelTextX = 32;
        panelTextY = 142;
        panelTextWidth += 6;
        panelTextHeight += 2;
        setPanelText(panelTextId);
        panelTextWidth -= 6;
        panelTextHeight -= 2;
        rankingRows = 6;
        if (currentScreen == 3 && menuSet == 1 && entry[1] == 0 || currentScreen == 6 && menuSet == 2 && entry[1] == 0 || currentScreen == 8 && menuSet == 2 && entry[1] == 0) {
            canGoBack = false;
        } else {
            canGoBack = true;
        }
        leftKeyImageShown = false;
        if (hasSavedGame == 0 && menuSet == 1) {
            if ((currentScreen == 4 && entry[1] == 0) || (currentScreen == 3 && entry[1] == 0)) {
                runMenuAction(entry[entry[1] * 3 + 2 + 2]);
            }
        }
    }

    private static final void initRankingList(short[] entry) {
        leftKeyImageShown = false;
        initScrollable(entry);
    }

    private static final void activateList(short[] entry) {
        int itemPos = entry[1] * 3 + 2;
        if (entry[itemPos + 2] >= 0) {
            runMenuAction(entry[itemPos + 2]);
        }
        if (currentScreen == 3 && menuSet == 1 && entry[1] == 0) {
            stepBackOnReturn = true;
            openScreen(0);
        } else {
            openScreen(entry[itemPos + 1]);
        }
    }

    private static final void setSoundOption(boolean soundWanted) {
        showSaveBar = true;
        setProgressBars(10);
        soundOn = soundWanted;
        if (gameState == 15) {
            if (!soundWanted) {
                closePlayer(0);
            }
        } else if (soundWanted) {
            soundPlaying = false;
        }
        persistSettings(true, true);
        if (gameState == 20) {
            startAtMenu = true;
            gameState = 13;
        }
        showSaveBar = false;
    }

    public static final void setProgressBars(int percent) {
        saveBarPercent = percent;
        loadingPercent = percent;
        repaintCanvas();
    }

    private static final void selectStage(byte level) {
        gameState = 13;
        resumeSaved = false;
        startAtMenu = false;
        if (level != -1) {
            freePlay = false;
            currentLevel = level;
            stageMapId = resetCityState(currentLevel);
        } else {
            freePlay = true;
            if (fromFreePlayChoice) {
                initFreePlay(freePlayStage);
                fromFreePlayChoice = false;
            } else {
                stageMapId = initFreePlay(-1);
            }
            currentLevel = level;
        }
        if (fullCheat) {
            money = 5000;
        }
    }

    private static final void continueGame() {
        if (currentLevel != -1) {
            freePlay = false;
        } else {
            freePlay = true;
        }
        saveBarPercent = 1;
        showSaveBar = true;
        persistSettings(false, true);
        showSaveBar = false;
        selectStage((byte)currentLevel);
        resumeSaved = true;
    }

    private static final void chooseQuit() {
        exitChoice = 1;
        if (menuSet == 1) {
            gameState = 21;
        }
    }

    private static final void chooseMainMenu() {
        exitChoice = 0;
    }

    private static final void performExitChoice() {
        if (exitChoice == 1) {
            gameState = 21;
        } else if (exitChoice == 0) {
            gameState = 13;
            showSaveBar = true;
            repaintCanvas();
            releaseLevel();
            gameState = 13;
            startAtMenu = true;
        }
    }

    private static final void saveGame() {
        saveBarPercent = 0;
        showSaveBar = true;
        persistState(true);
        showSaveBar = false;
    }

    private static final void showAbout() {
        String version = null;
        try {
            version = MainMidlet.midlet.getAppProperty("MIDlet-Version");
        } catch (Exception e) {
        }
        detailTitleId = 283;
        detailLabelId = 284;
        if (version != null) {
            detailValueGlyphs = toGlyphs(version);
        } else {
            detailValueGlyphs = null;
        }
        detailTextId = 285;
        initDetails();
        addDirtyRect(0, 0, 208, 208);
        aboutOpen = true;
    }

    private static final void showHelp() {
        helpTopic = 2;
        panelTextId = 65;
        openHelpPages();
    }

    private static final void openMenuSet(int menuIndex) {
        scrollTextOffset = 0;
        rankingFirstLevel = 1;
        chosenLevel = -1;
        rightKeyTextId = -1;
        exitChoice = -1;
        dotGlyphs = toGlyphs(".");
        fromFreePlayChoice = false;
        loadingPercent = 0;
        showLoadingBar = false;
        saveBarPercent = 0;
        showSaveBar = false;
        menuSet = menuIndex;
        loadMenuSet(menuIndex);
        openScreen(0);
    }

    public static final void addTime(long delta) {
        phase = (int)(phase + delta);
    }

    private static final int arrowBobOffset() {
        phase = phase % 700;
        phase = Math.abs(phase);
        if (phase > 500) {
            return -2;
        } else if (phase > 400) {
            return -3;
        } else if (phase > 200) {
            return -2;
        } else {
            return -1;
        }
    }

    private static final int readStageCount() {
        byte stageCount = -1;
        try {
            DataInputStream dis;
            stageCount = (dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/Z"))).readByte();
            dis.close();
            System.gc();
        } catch (ClassNotFoundException | IOException e) {
            stageCount = -1;
        }
        return stageCount;
    }

    private static final int loadStageData(int stage) {
        int mapId;
        try {
            DataInputStream dis;
            (dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/Z"))).readByte();
            // skip the offset table entry, then jump to this stage's record
            dis.skipBytes(stage * 2);
            dis.skipBytes(dis.readShort());
            mapId = dis.readByte();
            mapRecolorId = dis.readByte();
            setClock(dis.readShort(), dis.readByte(), dis.readByte(), 0L);
            playerFaction = dis.readByte();
            stageAmbientFlags = dis.readByte();
            ambientFlags = (byte)stageAmbientFlags;
            nextEventWeek = dis.readByte() * 4;
            eventInterval = dis.readByte() * 4;
            targetPopulation = dis.readShort();
            educationWeight = dis.readByte();
            healthWeight = dis.readByte();
            happinessWeight = dis.readByte();
            policeWeight = dis.readByte();
            money = dis.readShort() * 10;
            educationBonus = educationBase = dis.readByte();
            educationDecayMonth = dis.readByte();
            healthBonus = healthBase = dis.readByte();
            healthDecayMonth = dis.readByte();
            happiness = happinessBase = dis.readByte();
            happinessDecayMonth = dis.readByte();
            policeBonus = policeBase = dis.readByte();
            policeDecayMonth = dis.readByte();
            byte factionCount;
            factionIds = new byte[factionCount = dis.readByte()];
            pactTimers = new int[factionCount];
            tradeTimers = new int[factionCount];
            tradeAmounts = new short[factionCount];
            tradeGoods = new byte[factionCount];
            tradeChances = new byte[factionCount];
            tradeBonusPaid = new byte[factionCount];
            tradeBonusPrices = new short[factionCount];
            tradeBonusTimers = new int[factionCount];
            tributeTimers = new int[factionCount];
            factionArmies = new int[factionCount];
            factionDefenses = new int[factionCount];
            troopsSent = new int[factionCount];
            attackIntervals = new byte[factionCount];
            attackTimers = new int[factionCount];
            factionFlags = new byte[factionCount];
            for (int i = 0; i < factionCount; i++) {
                factionIds[i] = dis.readByte();
                tradeBonusPrices[i] = (short) (dis.readShort() * 10);
                tradeGoods[i] = dis.readByte();
                tradeAmounts[i] = (short) (dis.readByte() * 10);
                factionArmies[i] = dis.readByte();
                factionDefenses[i] = dis.readByte();
                attackTimers[i] = dis.readByte();
                attackIntervals[i] = dis.readByte();
                factionFlags[i] = dis.readByte();
                if (freePlay) {
                    factionFlags[i] &= ~0x1f;
                    attackTimers[i] = 0;
                }
                tradeChances[i] = dis.readByte();
            }
            dis.close();
            System.gc();
        } catch (ClassNotFoundException e) {
            mapId = -1;
        } catch (IOException e) {
            mapId = -1;
        }
        return mapId;
    }

    private static final int initFreePlay(int stage) {
        int mapId;
        if (stage == -1) {
            freePlayStage = Math.abs(random.nextInt()) % (levelCount - 3) + 2;
            mapId = resetCityState(freePlayStage);
        } else {
            stageMapId = resetCityState(stage);
            mapId = stageMapId;
        }
        mapRecolorId = Math.abs(random.nextInt()) % 8;
        money = 2500;
        educationBase = 40;
        educationLevel = 40;
        educationDecayMonth = 36;
        healthBase = 80;
        healthLevel = 80;
        healthDecayMonth = 28;
        happinessBase = 40;
        happiness = 40;
        happinessDecayMonth = 36;
        policeBase = 60;
        policeLevel = 60;
        policeDecayMonth = 32;
        targetPopulation = 99999;
        return mapId;
    }

    private static final short computeScore() {
        policeLevel = Math.min(policeLevel + policeBonus, 100);
        healthLevel = Math.min(healthLevel + healthBonus, 100);
        educationLevel = Math.min(educationLevel + educationBonus, 100);
        return (short)(happiness * happinessWeight + (policeLevel * policeWeight + (healthLevel * healthWeight + educationLevel * educationWeight)));
    }

    private static final void clearStageArrays() {
        factionIds = null;
        pactTimers = null;
        tradeTimers = null;
        tradeAmounts = null;
        tradeGoods = null;
        tradeChances = null;
        tradeBonusPaid = null;
        tradeBonusPrices = null;
        tradeBonusTimers = null;
        tributeTimers = null;
        factionArmies = null;
        factionDefenses = null;
        troopsSent = null;
        attackIntervals = null;
        attackTimers = null;
        factionFlags = null;
    }

    private static final void loadAdviceRules() {
        try {
            DataInputStream dis;
            byte ruleCount;
            adviceRules = new byte[ruleCount = (dis = new DataInputStream(Class.forName("MainMidlet").getResourceAsStream("/V"))).readByte()][3];
            adviceMessageIds = new short[ruleCount];
            for (int i = 0; i < ruleCount; i++) {
                adviceRules[i][1] = dis.readByte();
                adviceRules[i][0] = dis.readByte();
                adviceMessageIds[i] = dis.readShort();
                adviceRules[i][2] = dis.readByte();
            }
            dis.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    private static final void resetAdviceState() {
        adviceRuleIndex = 0;
        sideTwoSurplus = false;
        sideTwoShortage = false;
        sideOneShortage = false;
        sideOneSurplus = false;
        bestAnnouncedStage = 0;
        lastCheckedStage = 0;
    }

    private static final void checkNextAdviceRule(long delta) {
        byte interval;
        if ((interval = adviceRules[adviceRuleIndex][1]) == 0 || (elapsedWeeks + 1) % interval == 0 && weeklyAdviceDue) {
            if (checkCondition(adviceRuleIndex)) {
                queueEvent(adviceRules[adviceRuleIndex][0], adviceMessageIds[adviceRuleIndex], adviceRules[adviceRuleIndex][2]);
            }
        }

        if (++adviceRuleIndex >= adviceRules.length) {
            adviceRuleIndex = 0;
            weeklyAdviceDue = false;
        }
    }

    private static final boolean checkCondition(int rule) {
        switch(rule) {
            case 0:
                return isInDebt();
            case 1:
                return isBankrupt();
            case 2:
                return isHousingFull();
            case 3:
                return needsHealthCare();
            case 4:
                return needsEducation();
            case 5:
                return needsPolice();
            case 6:
                return true;
            case 7:
                return isFireOutOfControl();
            case 8:
                return isUnhappy();
            case 10:
                return true;
            case 11:
                return isIncidentOutOfControl();
            case 12:
                return sideOneShortage;
            case 13:
                if (currentLevel != 0 && currentLevel != 9) {
                    if (sideOneSurplus) {
                        for (int faction = 0; faction < tradeTimers.length; faction++) {
                            if (tradeTimers[faction] > 0 && (factionFlags[faction] & 1) == 1 && tradeGoods[faction] == 1 && tradeAmounts[faction] > 0) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case 14:
                return sideTwoShortage;
            case 15:
                if (currentLevel == 0) {
                    return false;
                } else {
                    if (sideTwoSurplus) {
                        for (int faction = 0; faction < tradeTimers.length; faction++) {
                            if (tradeTimers[faction] > 0 && (factionFlags[faction] & 1) == 1 && tradeGoods[faction] == 0 && tradeAmounts[faction] > 0) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            case 16:
                if (thirdSupply >= population) {
                    return false;
                } else {
                    return true;
                }
            case 17:
                return isEducationCritical();
            case 18:
                return isEventWeek();
            case 19:
                return isGoalReached();
            case 20:
                return isGoalNear();
            case 21:
                if (growthStage > bestAnnouncedStage) {
                    queueEvent(2, 158 + growthStage - 1, 0);
                    lastCheckedStage = bestAnnouncedStage = growthStage;
                } else if (growthStage < lastCheckedStage && population > 0) {
                    if (happiness <= 39) {
                        queueEvent(2, 162, 0);
                    }
                    lastCheckedStage = growthStage;
                }
                return false;
            case 22:
                return needsRoads();
            default:
                return false;
        }
    }

    public static final void queueEvent(int eventType, int messageId, int portraitId) {
        enqueueEvent(eventType, messageId, portraitId, -1);
    }

    public static final void enqueueEvent(int eventType, int messageId, int portraitId, int pictureId) {
        if (eventType == 2) {
            eventsPending = true;
        }
        // find the first free slot (-2), falling back to the last one
        queueIndex = 0;
        while (queueIndex < queueTypes.length - 1 && queueTypes[queueIndex] != -2) {
            queueIndex++;
        }
        queueTypes[queueIndex] = (byte)eventType;
        queueMessageIds[queueIndex] = messageId;
        queuePortraits[queueIndex] = (byte)portraitId;
        queuePictures[queueIndex] = (byte)pictureId;
        queuePlaceNames[queueIndex] = messagePlaceName;
        if (queueIndex != queueTypes.length - 1) {
            queueIndex++;
        } else {
            queueIndex = 0;
        }
    }

	public static final void processEventQueue() {
		queueIndex = 0;
		while (queueIndex < queueTypes.length - 1 && queueTypes[queueIndex] == -2) {
			queueIndex++;
		}
		if (queueIndex == 9 && queueTypes[queueIndex] == -2) {
			eventsPending = false;
			return;
		}
		byte type;
		if ((type = queueTypes[queueIndex]) == 2 && alertOpen) {
			return;
		}
		int id = queueMessageIds[queueIndex];
		byte portraitId = queuePortraits[queueIndex];
		byte pictureId = queuePictures[queueIndex];
		messagePlaceName = queuePlaceNames[queueIndex];
		queueTypes[queueIndex] = -2;
		switch (type) {
			case 0:
				enqueueEvent(2, id, portraitId, pictureId);
				pauseOnClose = true;
				won = false;
				return;
			case 1:
				pauseOnClose = true;
				won = true;
				enqueueEvent(2, id, portraitId, pictureId);
				break;
			case 2:
				if (soundOn && !buildMenuOpen) {
					playSound("/s18");
				}
				loadEventPicture(pictureId);
				if (id == 166) {
					id = 166 + currentLevel;
				}
				if (id == 164 && currentLevel == 9) {
					id = 165;
				}
				panelTextId = id;
				layoutAlert();
				alertOpen = true;
				savedRightKeyTextId = rightKeyTextId;
				rightKeyTextId = 84;
				if (hasSelection()) {
					rightKeyTextId = 121;
				}
				switch (portraitId) {
					case 1:
						setAlertImage(co3Image);
						return;
					case 2:
						setAlertImage(co1Image);
						return;
					case 3:
						setAlertImage(co2Image);
						return;
					default:
						setAlertImage(co4Image);
						return;
				}
			case 3:
				startFireEvent();
				return;
			case 4:
				startQuakeEvent();
				return;
			case 5:
				startIncidentEvent();
				return;
			case 6:
				startStrikeEvent();
				return;
			case 7:
				startBombEvent();
				return;
			default:
				break;
		}
	}

	private static final int resetCityState(int level) {
		debtStartWeek = -1;
		growthStage = 0;
		maxGrowthStage = 0;
		goalWarningShown = false;
		population = 0;
		educationLevel = 0;
		healthLevel = 0;
		policeLevel = 0;
		sideOneStock = 0;
		sideOneCapacity = 0;
		thirdSupply = 0;
		sideOneOutput = 0;
		sideTwoOutput = 0;
		sideTwoStock = 0;
		sideTwoCapacity = 0;
		crewLimit = 4;
		idleCrews = 0;
		busyCrews = 0;
		fireStartMonth = -1;
		incidentStartMonth = -1;
		defenseStrength = 0;
		return loadStageData(level);
	}

	private static final void applyUpkeep(byte type, boolean add) {
		if (type > 0) {
			if (add) {
				expenses += buildingDefs[type][5];
				return;
			}
			expenses -= buildingDefs[type][5];
		}
	}

	private static final void applyBuildingBonus(byte type, boolean add) {
		if (type != 0) {
			int sign;
			if (add) {
				sign = 1;
			} else {
				sign = -1;
			}
			byte linked;
			if ((linked = typeByCode[type]) > 0) {
				switch (buildingDefs[linked][7]) {
					case 1:
						sideOneOutput += sign * buildingDefs[typeByCode[type]][8];
						break;
					case 2:
						thirdSupply += sign * buildingDefs[typeByCode[type]][8];
						return;
					default:
						break;
				}
			}
			return;
		}
	}

	private static final void advanceClock(long delta) {
		weekTimer += delta;
		if (weekTimer >= 3000L) {
			weekTimer -= 3000L;
			week++;
			elapsedWeeks++;
			onWeekPassed();
			if (week > 4) {
				week = 1;
				month++;
				elapsedMonths++;
				onMonthPassed();
				if (month > 12) {
					month = 1;
					currentYear++;
				}
			}
		}
	}

	private static final void onWeekPassed() {
		weeklyAdviceDue = true;
		adviceRuleIndex = 0;
		// growth stage follows the population thresholds
		if (population > 4000) {
			growthStage = 4;
			maxGrowthStage = 4;
			crewLimit = 22;
		} else if (population > 1500) {
			growthStage = 3;
			if (maxGrowthStage < 3) {
				maxGrowthStage = 3;
			}
			crewLimit = 15;
		} else if (population > 800) {
			growthStage = 2;
			if (maxGrowthStage < 2) {
				maxGrowthStage = 2;
			}
			crewLimit = 9;
		} else if (population > 350) {
			growthStage = 1;
			if (maxGrowthStage < 1) {
				maxGrowthStage = 1;
			}
			crewLimit = 4;
		} else {
			growthStage = 0;
			crewLimit = 4;
		}
		refreshRoadWalkers();
	}

	private static final void onMonthPassed() {
		updateEconomy();
		tickConquestBonus();
		tickFactionTimers();
	}

	private static final boolean isInDebt() {
		if (money < -250) {
			return true;
		}
		return false;
	}

	private static final boolean isBankrupt() {
		if (money < -3000) {
			if (debtStartWeek == -1) {
				debtStartWeek = elapsedWeeks;
			} else if (elapsedWeeks - debtStartWeek >= 32) {
				return true;
			}
		} else {
			debtStartWeek = -1;
		}
		return false;
	}

	private static final boolean isHousingFull() {
		if (!moveResidents(1, true)) {
			return true;
		}
		return false;
	}

	private static final boolean needsHealthCare() {
		if (healthLevel + healthBonus < 35 && maxGrowthStage >= 2) {
			return true;
		}
		return false;
	}

	private static final boolean needsEducation() {
		if (educationLevel + educationBonus < 35 && population > 0 && maxGrowthStage >= 2) {
			return true;
		}
		return false;
	}

	private static final boolean needsPolice() {
		if (policeLevel + policeBonus < 35 && maxGrowthStage >= 1) {
			return true;
		}
		return false;
	}

	private static final boolean isFireOutOfControl() {
		if (fireCount <= 0) {
			fireStartMonth = -1;
		}
		if (fireStartMonth == -1) {
			return false;
		}
		if (elapsedMonths - fireStartMonth > 6 && fireCount > 0) {
			return true;
		}
		return false;
	}

	private static final boolean isUnhappy() {
		if (happiness < 39) {
			return true;
		}
		return false;
	}

	private static final boolean isIncidentOutOfControl() {
		if (incidentCount <= 0) {
			incidentStartMonth = -1;
		}
		if (incidentStartMonth == -1) {
			return false;
		}
		if (elapsedMonths - incidentStartMonth > 6 && incidentCount > 0) {
			return true;
		}
		return false;
	}

	private static final boolean isEducationCritical() {
		if (educationLevel + educationBonus < 15) {
			return true;
		}
		return false;
	}

	private static final boolean isEventWeek() {
		if (elapsedWeeks == nextEventWeek) {
			nextEventWeek += eventInterval;
			return true;
		}
		return false;
	}

	private static final boolean isGoalReached() {
		if (population >= targetPopulation) {
			return true;
		}
		return false;
	}

	private static final boolean isGoalNear() {
		if (!goalWarningShown && population >= 75 * targetPopulation / 100) {
			goalWarningShown = true;
			return true;
		}
		return false;
	}

	private static final boolean needsRoads() {
		if (unitCount > 15 && roadCount * 100 / (roadCount + unitCount) <= 12) {
			return true;
		}
		return false;
	}

	private static final byte rollTradeRoute(int faction) {
		if ((factionFlags[faction] & 0x40) >> 6 == 1) {
			return 1;
		}
		int roll = Math.abs(random.nextInt()) % 100;
		if (tradeBonusPaid[faction] == 0) {
			if (roll <= tradeChances[faction] + policeLevel / 5) {
				return 1;
			}
		} else if (roll <= tradeChances[faction] + policeLevel / 5 + 30) {
			return 1;
		}
		return 0;
	}

	private static final byte rollPact(int faction) {
		int roll = Math.abs(random.nextInt()) % 100;
		if (idleCrews > factionArmies[faction]) {
			if (happiness >= 50) {
				if (roll <= 100) {
					return 1;
				}
			} else if (roll <= 80) {
				return 1;
			}
		} else if (idleCrews == factionArmies[faction]) {
			if (happiness >= 50) {
				if (roll <= 50) {
					return 1;
				}
			} else if (roll <= 30) {
				return 1;
			}
		} else if (happiness >= 50) {
			if (roll <= 20) {
				return 1;
			}
		} else if (roll <= 0) {
			return 1;
		}
		return 0;
	}

	private static final byte rollConquest(int troops, int faction) {
		int roll = Math.abs(random.nextInt()) % 100;
		int surplus = troops - factionArmies[faction];
		if (factionArmies[faction] / troops >= 5) {
			return 0;
		}
		if (surplus >= 2) {
			if (happiness < 50) {
				if (roll <= 100) {
					return 1;
				}
			} else if (roll <= 100) {
				return 1;
			}
		} else if (surplus == 1) {
			if (happiness < 50) {
				if (roll <= 80) {
					return 1;
				}
			} else if (roll <= 100) {
				return 1;
			}
		} else if (surplus == 0) {
			if (happiness < 50) {
				if (roll <= 40) {
					return 1;
				}
			} else if (roll <= 60) {
				return 1;
			}
		} else if (surplus == -1) {
			if (happiness < 50) {
				if (roll <= 20) {
					return 1;
				}
			} else if (roll <= 30) {
				return 1;
			}
		} else if (surplus <= -2) {
			if (happiness < 50) {
				if (roll <= 10) {
					return 1;
				}
			} else if (roll <= 20) {
				return 1;
			}
		}
		return 0;
	}

	private static final void setClock(int startYear, int startMonth, int startWeek, long time) {
		elapsedYears = (int) (time / 144000L);
		elapsedMonths = (int) (time / 36000L);
		elapsedWeeks = (int) (time / 3000L);
		elapsedTime = time;
		weekTimer = time % 3000L;
		week = (elapsedWeeks + startWeek - 1) % 4 + 1;
		int monthCarry = (elapsedWeeks + startWeek - 1) / 4;
		month = (elapsedMonths + startMonth + monthCarry - 1) % 12 + 1;
		int yearCarry = (elapsedMonths + startMonth + monthCarry - 1) / 12;
		currentYear = startYear + elapsedYears + yearCarry;
	}

	private static final boolean tryRandomFire() {
		int count = lastActiveIndex();
		boolean started = false;
		for (int attempt = -1; !started && attempt < count; attempt++) {
			int building;
			if ((started = startFire(building = randomInRange(0, count))) && growthStage >= 3) {
				spreadFire(building);
			}
		}
		return started;
	}

	private static final int findFireSlot(int building) {
		for (int slot = 0; slot < 10; slot++) {
			if (fireBuildings[slot] == building) {
				return slot;
			}
		}
		return -1;
	}

	private static final void removeFire(int slot) {
		int building;
		if ((building = fireBuildings[slot]) == -1) {
			return;
		}
		short[] rect;
		addDirtyRect((rect = fireSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
		short[] crewRect;
		addDirtyRect((crewRect = crewSprites[slot].bounds)[0], crewRect[1] - 24, crewRect[2], crewRect[3]);
		fireBuildings[slot] = -1;
		crewTimers[slot] = 0;
		fireCount--;
		unitFlags[building] &= ~1;
		unitFlags[building] &= ~0x20;
	}

	private static final void initFires() {
		fireCount = 0;
		fireSprites = null;
		fireSprites = new Sprite[10];
		fireBuildings = null;
		fireBuildings = new int[10];
		crewSprites = null;
		crewSprites = new Sprite[10];
		crewTimers = null;
		crewTimers = new byte[10];
		for (int slot = 0; slot < 10; slot++) {
			fireSprites[slot] = Sprite.create(2, null, null);
			fireBuildings[slot] = -1;
			crewSprites[slot] = Sprite.create(2, null, null);
			crewTimers[slot] = 0;
		}
		fireAlertDelay = 0;
	}

	private static final void clearFires() {
		fireCount = 0;
		fireSprites = null;
		fireBuildings = null;
		crewSprites = null;
		crewTimers = null;
		fireAlertDelay = 0;
	}

	private static final boolean startFire(int building) {
		if (fireCount == 10) {
			return false;
		}
		if (unitTypes[building] != 0 && (unitFlags[building] & 1) == 0 && (unitFlags[building] & 0x20) == 0 && (unitFlags[building] & 4) == 0 && (unitFlags[building] & 0x40) == 0
				&& buildingDefs[unitTypes[building]][10] != 0) {
			for (int slot = 0; slot < 10; slot++) {
				if (fireBuildings[slot] == -1) {
					unitFlags[building] |= 1;
					fireBuildings[slot] = building;
					switch (buildingDefs[unitTypes[building]][0]) {
						case 0:
							fireSprites[slot].setSequence(6);
							break;
						case 1:
							fireSprites[slot].setSequence(6);
							break;
						case 2:
							fireSprites[slot].setSequence(6);
							break;
						case 3:
							fireSprites[slot].setSequence(19);
							break;
						default:
							break;
					}
					fireSprites[slot].restart();
					if (fireCount == 0) {
						fireAlertDelay = 1;
					}
					fireCount++;
					playSound("/s14");
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private static final void restartFireAnimations() {
		for (int slot = 0; slot < 10; slot++) {
			if (fireBuildings[slot] != -1) {
				switch (buildingDefs[unitTypes[fireBuildings[slot]]][0]) {
					case 0:
						fireSprites[slot].setSequence(6);
						break;
					case 1:
						fireSprites[slot].setSequence(6);
						break;
					case 2:
						fireSprites[slot].setSequence(6);
						break;
					case 3:
						fireSprites[slot].setSequence(19);
						break;
					default:
						break;
				}
				fireSprites[slot].restart();
				if (crewTimers[slot] > 0) {
					crewSprites[slot].setSequence(9);
					crewSprites[slot].restart();
				}
			}
		}
	}

	private static final void dispatchCrew(int x, int y) {
		if (idleCrews <= 0) {
			return;
		}
		int building = -1;
		for (int index = 0; index < unitTypes.length; index++) {
			if (cellXs[index] == x && cellYs[index] == y && unitHealth[index] > 0) {
				building = index;
				break;
			}
		}
		if (building == -1) {
			return;
		}
		if ((unitFlags[building] & 1) == 0) {
			return;
		}
		if ((unitFlags[building] & 0x20) != 0) {
			return;
		}
		unitFlags[building] |= 0x20;
		idleCrews--;
		busyCrews++;
		int slot = findFireSlot(building);
		crewTimers[slot] = 20;
		crewSprites[slot].setSequence(9);
		crewSprites[slot].restart();
	}

	private static final int updateFireAnimations(long delta) {
		if (fireCount == 0) {
			return 0;
		}
		for (int slot = 0; slot < 10; slot++) {
			if (fireBuildings[slot] != -1) {
				if (fireSprites[slot].updateFrame(delta)) {
					short[] rect;
					addDirtyRect((rect = fireSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
				}
				if (crewTimers[slot] > 0 && crewSprites[slot].updateFrame(delta)) {
					short[] rect;
					addDirtyRect((rect = crewSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
				}
			}
		}
		return 0;
	}

	private static final void updateFires() {
		if (fireCount == 0) {
			return;
		}
		if (fireAlertDelay > 0) {
			fireAlertDelay--;
			if (fireAlertDelay == 0) {
				if (fireBuildings[0] != -1 && idleCrews > 0) {
					setSelection(cellXs[fireBuildings[0]], cellYs[fireBuildings[0]]);
				}
				closeMenus();
				enqueueEvent(2, 139, 0, 3);
				processEventQueue();
				fireStartMonth = elapsedMonths;
			}
		}
		for (int slot = 0; slot < 10; slot++) {
			int building;
			if ((building = fireBuildings[slot]) != -1) {
				if (crewTimers[slot] == 0) {
					// no crew on site: the building burns down
					unitHealth[building] -= 3;
					if (unitHealth[building] <= 0) {
						spreadFire(building);
						removeFire(slot);
						removeUnit(cellXs[building], cellYs[building]);
						requestRebuild();
					}
				} else {
					crewTimers[slot]--;
					if (crewTimers[slot] <= 0) {
						removeFire(slot);
						requestRebuild();
						if (hasCrewStation) {
							idleCrews++;
						}
						busyCrews--;
					}
				}
			}
		}
	}

	private static void spreadFire(int building) {
		byte x = cellXs[building];
		byte y = cellYs[building];
		switch (buildingDefs[unitTypes[building]][0]) {
			case 0:
				igniteAt(x, y - 1);
				igniteAt(x, y + 1);
				igniteAt(x - 1, y);
				igniteAt(x + 1, y);
				return;
			case 1:
				igniteAt(x, y - 1);
				igniteAt(x, y + 2);
				igniteAt(x - 1, y);
				igniteAt(x + 1, y);
				igniteAt(x - 1, y + 1);
				igniteAt(x + 1, y + 1);
				return;
			case 3:
				igniteAt(x, y - 1);
				igniteAt(x, y + 2);
				igniteAt(x + 1, y - 1);
				igniteAt(x + 1, y + 2);
				igniteAt(x - 1, y);
				igniteAt(x + 2, y);
				igniteAt(x - 1, y + 1);
				igniteAt(x + 2, y + 1);
				break;
			default:
				break;
		}
	}

	private static final void igniteAt(int x, int y) {
		if (x >= 0 && y >= 0 && x <= mapColumns && y <= mapColumns) {
			short cell;
			if ((cell = getCellCode(x, y)) == 0) {
				return;
			}
			int originX = x;
			int originY = y;
			// negative cells are parts of a larger building and encode the offset to its origin
			if (cell < 0) {
				originX = x - (-cell >> 1 & 1);
				originY = y - (-cell >> 3 & 1);
				cell = getCellCode(x, y);
			}
			if (isRoadCode(cell)) {
				return;
			}
			if (getCellType(originX, originY) != -1) {
				for (int index = 0; index < cellXs.length; index++) {
					if (cellXs[index] == originX && cellYs[index] == originY && unitHealth[index] > 0) {
						startFire(index);
						return;
					}
				}
			}
			return;
		}
	}

	private static final void paintFires(Graphics graphics) {
		for (int slot = 0; slot < 10; slot++) {
			int building;
			if ((building = fireBuildings[slot]) != -1) {
				fireSprites[slot].drawAt(graphics, cellXs[building] * 24 + offsetX, cellYs[building] * 24 + offsetY + 24);
				if (crewTimers[slot] > 0) {
					byte size = buildingDefs[unitTypes[building]][0];
					int drawY = cellYs[building] * 24 + offsetY + 24;
					int drawX = cellXs[building] * 24 + offsetX;
					if (size == 1) {
						drawY += 24;
					}
					if (size == 3) {
						drawY += 24;
						drawX += 24;
					}
					crewSprites[slot].drawAt(graphics, drawX, drawY);
				}
			}
		}
	}

	private static final boolean tryRandomIncident() {
		int count = lastActiveIndex();
		int attempt = -1;
		boolean started;
		for (started = false; !started && attempt < count; started = startIncident(randomInRange(0, count)), attempt++) {}
		return started;
	}

	private static final void removeIncident(int slot) {
		int building;
		if ((building = incidentBuildings[slot]) == -1) {
			return;
		}
		short[] rect;
		addDirtyRect((rect = incidentSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
		incidentBuildings[slot] = -1;
		incidentTimers[slot] = 0;
		incidentCount--;
		unitFlags[building] &= ~4;
	}

	private static final void initIncidents() {
		incidentCount = 0;
		incidentSprites = null;
		incidentSprites = new Sprite[10];
		incidentBuildings = null;
		incidentBuildings = new int[10];
		incidentTimers = null;
		incidentTimers = new byte[10];
		for (int slot = 0; slot < 10; slot++) {
			incidentSprites[slot] = Sprite.create(2, null, null);
			incidentBuildings[slot] = -1;
			incidentTimers[slot] = 0;
		}
		incidentAlertDelay = 0;
		incidentLimit = 10;
	}

	private static final void clearIncidents() {
		incidentCount = 0;
		incidentSprites = null;
		incidentBuildings = null;
		incidentTimers = null;
		incidentAlertDelay = 0;
		incidentLimit = 10;
	}

	public static final int lastActiveIndex() {
        if (unitTypes == null) {
            return -1;
        }
        int count = 0;
        for (int index = 511; index > -1; --index) {
            if (unitTypes[index] != 0) {
                return index;
            }
        }
        return -1;
    }

    public static final int randomInRange(int min, int max) {

        if (max - min + 1 == 0) return min;

        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public static final boolean isRoadCell(int x, int y) {
        if (x < 0 || y < 0 || x >= mapColumns || y >= mapRows) return false;

        short code;
        if ((code = getCellCode(x, y)) == 0) return false;

        int neighborX = 0;
        int neighborY = 0;
        if (code < 0) {
            code = getCellCode(x, y);
        }
        if (isRoadCode(code)) {
            return true;
        }else return false;
    }

    private static final boolean hasSelection() {

        return selectionX != -1;
    }

    private static final void setSelection(int x, int y) {

        selectionX = x;
        selectionY = y;
    }

    private static final void clearSelection() {

        selectionX = -1;
        selectionY = -1;
    }

    private static final void commitSelection() {
        if (selectionX == -1) return;
        cursorCellX = selectionX;
        cursorCellY = selectionY;
        cursorScreenX = selectionX;
        cursorScreenY = selectionY;
        updateViewport();
        requestRebuild();
        applyScroll();
        addDirtyRect(0, 0, 208, 208);
        selectionX = -1;
        selectionY = -1;
    }

    private static final void startFireEvent() {
        if (population >= 1000 + 200) {
            tryRandomFire();
        }
    }

    private static final void startQuakeEvent() {
        startQuake();
    }

    private static final void startIncidentEvent() {
        if (population < 1200) return;
        int count = 0;
        if (healthLevel + healthBonus < 25) {
            count = 5 * (growthStage + 1);
        } else if (healthLevel + healthBonus < 40) {
            count = 2 * (growthStage + 1);
        } else if (healthLevel + healthBonus < 55) {
            count = 0 * (growthStage + 1);
        }
        for (int i = 0; i < count; ++i) {
            tryRandomIncident();
        }
    }

    private static final void startStrikeEvent() {
        startStrike();
    }

    private static final void startBombEvent() {

        tryPlaceBomb();
    }

    private static final void loadEventPicture(int pictureId) {
        eventPictureId = pictureId;
        if (eventPictureId == -1) return;
        try {
            switch (eventPictureId) {
                case 1:
                    if (eventPicture0 == null)
                        eventPicture0 = Image.createImage("/l0.png");
                    eventPicture = eventPicture0;
                    break;
                case 2:
                    if (eventPicture1 == null)
                        eventPicture1 = Image.createImage("/l1.png");
                    eventPicture = eventPicture1;
                    break;
                case 3:
                    if (eventPicture2 == null)
                        eventPicture2 = Image.createImage("/l2.png");
                    eventPicture = eventPicture2;
                    break;
                case 4:
                    if (eventPicture3 == null)
                        eventPicture3 = Image.createImage("/l3.png");
                    eventPicture = eventPicture3;
                    break;
                case 5:
                    if (eventPicture4 == null)
                        eventPicture4 = Image.createImage("/l4.png");
                    eventPicture = eventPicture4;
                    break;
                case 6:
                    if (eventPicture5 == null)
                        eventPicture5 = Image.createImage("/l5.png");
                    eventPicture = eventPicture5;
                    break;
                case 7:
                    if (eventPicture6 == null)
                        eventPicture6 = Image.createImage("/l6.png");
                    eventPicture = eventPicture6;
                    break;
                case 8:
                    if (eventPicture7 == null)
                        eventPicture7 = Image.createImage("/l7.png");
                    eventPicture = eventPicture7;
                    break;
                case 9:
                    if (eventPicture8 == null)
                        eventPicture8 = Image.createImage("/l8.png");
                    eventPicture = eventPicture8;
                    break;
                case 10:
                    if (eventPicture9 == null)
                        eventPicture9 = Image.createImage("/l9.png");
                    eventPicture = eventPicture9;
            }
        } catch (Exception ignored) {
        }
    }

    private static final void releaseEventPictures() {
        eventPicture = null;
        eventPictureId = -1;
        eventPicture2 = null;
        eventPicture1 = null;
        eventPicture0 = null;
        eventPicture3 = null;
        eventPicture4 = null;
        eventPicture5 = null;
        eventPicture6 = null;
        eventPicture7 = null;
        eventPicture8 = null;
        eventPicture9 = null;
    }

    private static final void drawEventPicture(Graphics g) {
        if (eventPictureId == -1) {
            return;
        }
        g.drawImage(eventPicture, 44, 22, Graphics.TOP | Graphics.LEFT);
        drawFrame(g, 41, 19, 126, 126);
    }

    private static final void resetWalkerCount() {
        activeWalkers = 0;
    }

    private static final void initWalkers() {
        walkerTimer = 0L;
        activeWalkers = 0;
        walkerSprites = null;
        walkerSprites = new Sprite[20];
        walkerStates = null;
        walkerStates = new byte[20][6];

        for (int i = 0; i < 20; ++i) {
            short[] palette = null;
            int roll;
            if ((roll = randomInRange(0, 5)) < 4) {
                (palette = new short[1])[0] = (short)(1792 + roll);
            }
            setProgress(20 + i);
            walkerSprites[i] = Sprite.create(2, null, palette);
            walkerStates[i][0] = -1;
            walkerStates[i][1] = -1;
            walkerStates[i][2] = -1;
            walkerStates[i][3] = -1;
            walkerStates[i][4] = -1;
            walkerStates[i][5] = -1;
        }

    }

    private static final void resetWalkers() {
        walkerTimer = 0L;
        activeWalkers = 0;

        for (int i = 0; i < 20; ++i) {
            walkerStates[i][0] = -1;
            walkerStates[i][1] = -1;
            walkerStates[i][2] = -1;
            walkerStates[i][3] = -1;
            walkerStates[i][4] = -1;
            walkerStates[i][5] = -1;
        }
    }

    private static final void setWalkerCount(int target) {
        if (target == activeWalkers) return;

        for (int i = 0; i < 20; ++i) {
            if (target == activeWalkers) return;
            if (activeWalkers > target) removeWalker(i);
            else addWalker();
        }
    }

    private static final boolean addWalker() {
        if (activeWalkers == 20) {
            return false;
        } else {
            for (int slot = 0; slot < 20; ++slot) {
                if (walkerStates[slot][0] == -1) {
                    return placeWalker(slot);
                }
            }
            return false;
        }
    }

    private static final boolean placeWalker(int slot) {
        int lastBuilding = lastActiveIndex();
        int attempts = -1;
        boolean placed = false;
        while (!placed && attempts < lastBuilding) {
            placed = tryPlaceWalker(slot, randomInRange(0, lastBuilding));
            ++attempts;
        }
        return placed;
    }

    private static final boolean tryPlaceWalker(int slot, int building) {
        if (unitTypes[building] == 0) return false;
        if (walkerStates[slot][0] != -1) return false;
        byte cellX = cellXs[building];
        byte cellY;
        if (isRoadCell(cellX, (cellY = cellYs[building]) - 1)) {
            --cellY;
        } else if (isRoadCell(cellX, cellY + 1)) {
            ++cellY;
        } else if (isRoadCell(cellX - 1, cellY)) {
            --cellX;
        } else {
            if (!isRoadCell(cellX + 1, cellY)) {
                return false;
            }
            ++cellX;
        }

        walkerStates[slot][2] = cellX;
        walkerStates[slot][3] = cellY;
        walkerStates[slot][4] = 0;
        walkerStates[slot][5] = 0;
        walkerStates[slot][1] = 0;
        int kind = randomInRange(0, 3);
        if (idleCrews <= 0) {
            kind = randomInRange(0, 2);
        }
        switch (kind) {
            case 0:
                walkerStates[slot][0] = 0;
                walkerSprites[slot].setSequence(0);
                break;
            case 1:
                walkerStates[slot][0] = 1;
                walkerSprites[slot].setSequence(10);
                break;
            case 2:
                walkerStates[slot][0] = 2;
                walkerSprites[slot].setSequence(24);
                break;
            case 3:
                walkerStates[slot][0] = 3;
                walkerSprites[slot].setSequence(8);
        }

        walkerSprites[slot].restart();
        ++activeWalkers;
        return true;
    }

    private static final void removeWalker(int slot) {
        if (walkerStates[slot][0] == -1) return;
        walkerStates[slot][0] = -1;
        walkerStates[slot][2] = -1;
        walkerStates[slot][3] = -1;
        walkerStates[slot][4] = -1;
        walkerStates[slot][5] = -1;
        walkerStates[slot][1] = -1;
        --activeWalkers;
    }

    private static final void adjustWalkersToStage() {
        removeOffscreenWalker();
        switch (growthStage) {
            case 0:
                if (population > 0) setWalkerCount(2);
                else removeAllWalkers();
                break;
            case 1:
                setWalkerCount(5);
                break;
            case 2:
                setWalkerCount(10);
                break;
            case 3:
                setWalkerCount(15);
                break;
            case 4:
                setWalkerCount(20);
        }

    }

    private static final void removeOffscreenWalker() {
        for (int slot = 0; slot < 20; ++slot) {
            if (walkerStates[slot][0] != -1) {
                int screenX = walkerStates[slot][4] + walkerStates[slot][2] * 24 + offsetX;
                int screenY;
                if (screenX + 24 < 0 || (screenY = walkerStates[slot][5] + walkerStates[slot][3] * 24 + offsetY + 24) + 24 < 0 || screenY > 208 || screenX > 208) {
                    removeWalker(slot);
                    slot = 20;
                }
            }
        }

    }

    private static final void removeAllWalkers() {
        for (int slot = 0; slot < 20; ++slot) {
            removeWalker(slot);
        }
    }

    private static final void updateWalkers(long elapsed) {
        if (activeWalkers == 0) return;
        if ((walkerTimer += elapsed) <= 100L) return;
        walkerTimer = 0L;

        for (int slot = 0; slot < 20; ++slot) {
            if (!isRoadCell(walkerStates[slot][2], walkerStates[slot][3])) {
                removeWalker(slot);
            } else if (walkerStates[slot][1] != 0) {
                stepWalker(slot);
            } else {
                chooseDirection(slot);
            }
        }

    }

    private static final void stepWalker(int slot) {
        short[] box;
        addDirtyRect((box = walkerSprites[slot].bounds)[0], box[1] - 24, box[2], box[3]);
        switch (walkerStates[slot][1]) {
            case 1:
                --walkerStates[slot][5];
                if (walkerStates[slot][5] <= -24) {
                    --walkerStates[slot][3];
                    walkerStates[slot][5] = 0;
                    walkerStates[slot][1] = 0;
                }
                break;
            case 2:
                ++walkerStates[slot][4];
                if (walkerStates[slot][4] >= 24) {
                    ++walkerStates[slot][2];
                    walkerStates[slot][4] = 0;
                    walkerStates[slot][1] = 0;
                }
                break;
            case 4:
                ++walkerStates[slot][5];
                if (walkerStates[slot][5] >= 24) {
                    ++walkerStates[slot][3];
                    walkerStates[slot][5] = 0;
                    walkerStates[slot][1] = 0;
                }
                break;
            case 8:
                --walkerStates[slot][4];
                if (walkerStates[slot][4] <= -24) {
                    --walkerStates[slot][2];
                    walkerStates[slot][4] = 0;
                    walkerStates[slot][1] = 0;
                }
        }

    }

    private static final void chooseDirection(int slot) {
        if (walkerStates[slot][1] != 0) {
            return;
        } else {
            byte cellX = walkerStates[slot][2];
            byte cellY = walkerStates[slot][3];
            // Bit mask of open neighbours: 1 up, 2 right, 4 down, 8 left
            byte open = 0;
            if (isRoadCell(cellX, cellY - 1)) {
                open = 1;
            }
            if (isRoadCell(cellX, cellY + 1)) {
                open |= 4;
            }
            if (isRoadCell(cellX - 1, cellY)) {
                open |= 8;
            }
            if (isRoadCell(cellX + 1, cellY)) {
                open |= 2;
            }
            if (open == 0) {
                removeWalker(slot);
                return;
            } else {
                int choice = randomInRange(0, 4);
                walkerStates[slot][1] = 0;
                short[] box;
                addDirtyRect((box = walkerSprites[slot].bounds)[0], box[1] - 24, box[2], box[3]);
                switch (choice) {
                    case 1:
                        if ((open & 1) != 0) {
                            walkerStates[slot][1] = 1;
                            switch (walkerStates[slot][0]) {
                                case 0:
                                    walkerSprites[slot].setSequence(1);
                                    break;
                                case 1:
                                    walkerSprites[slot].setSequence(11);
                                    break;
                                case 2:
                                default:
                                    break;
                                case 3:
                                    walkerSprites[slot].setSequence(17);
                            }
                        }
                        break;
                    case 2:
                        if ((open & 4) != 0) {
                            walkerStates[slot][1] = 4;
                            switch (walkerStates[slot][0]) {
                                case 0:
                                    walkerSprites[slot].setSequence(0);
                                    break;
                                case 1:
                                    walkerSprites[slot].setSequence(10);
                                    break;
                                case 2:
                                default:
                                    break;
                                case 3:
                                    walkerSprites[slot].setSequence(8);
                            }
                        }
                        break;
                    case 3:
                        if ((open & 8) != 0) {
                            walkerStates[slot][1] = 8;
                            switch (walkerStates[slot][0]) {
                                case 0:
                                    walkerSprites[slot].setSequence(0);
                                    break;
                                case 1:
                                    walkerSprites[slot].setSequence(10);
                                    break;
                                case 2:
                                    walkerSprites[slot].setSequence(14);
                                    break;
                                case 3:
                                    walkerSprites[slot].setSequence(8);
                            }
                        }
                        break;
                    case 4:
                        if ((open & 2) != 0) {
                            walkerStates[slot][1] = 2;
                            switch (walkerStates[slot][0]) {
                                case 0:
                                    walkerSprites[slot].setSequence(0);
                                    break;
                                case 1:
                                    walkerSprites[slot].setSequence(10);
                                    break;
                                case 2:
                                    walkerSprites[slot].setSequence(24);
                                    break;
                                case 3:
                                    walkerSprites[slot].setSequence(8);
                            }
                        }
                }

                walkerSprites[slot].restart();
                walkerStates[slot][4] = 0;
                walkerStates[slot][5] = 0;
            }
        }
    }

    private static final void animateWalkers(long elapsed) {
        for (int slot = 0; slot < 20; ++slot) {
            if (walkerStates[slot][2] != -1 && walkerSprites[slot].updateFrame(elapsed)) {
                short[] box;
                addDirtyRect((box = walkerSprites[slot].bounds)[0], box[1] - 24, box[2], box[3]);
            }
        }

    }

    private static final void drawWalkers(Graphics g) {
        for (int slot = 0; slot < 20; ++slot) {
            byte cellX = walkerStates[slot][2];
            byte cellY = walkerStates[slot][3];
            byte pixelX = walkerStates[slot][4];
            byte pixelY = walkerStates[slot][5];
            if (cellX != -1) {
                walkerSprites[slot].drawAt(g, pixelX + cellX * 24 + offsetX, pixelY + cellY * 24 + offsetY + 24);
            }
        }
    }

    private static final void initWanderers() {
        wandererX = new int[6];
        wandererY = new int[6];
        wandererSpeed = new byte[6];
        wandererSprites = new Sprite[6];

        for (int i = 0; i < 6; ++i) {
            wandererX[i] = Math.abs(random.nextInt()) % (boardPixelWidth >> 2) << 1;
            wandererY[i] = Math.abs(random.nextInt()) % (boardPixelHeight >> 2) << 1;
            wandererSpeed[i] = (byte)(Math.abs(random.nextInt()) % 4 + 1);
            wandererSprites[i] = Sprite.create(2, null, null);
            wandererSprites[i].setSequence(7);
            wandererSprites[i].restart();
        }

        wandererTimer = 0L;
    }

    private static final void drawWanderers(Graphics g) {
        for (int i = 0; i < 6; ++i) {
            int x = wandererX[i] + offsetX;
            int y = wandererY[i] + offsetY;
            wandererSprites[i].drawAt(g, x, y);
            addDirtyRect(x, y - 24, wandererSprites[i].bounds[2] + (wandererSpeed[i] << 1), wandererSprites[i].bounds[3] * 2);
        }

    }

    private static final void updateWanderers(long elapsed) {
        if ((wandererTimer += elapsed) <= 100L) return;

        for (int i = 0; i < 6; ++i) {
            wandererSprites[i].updateFrame(elapsed);
            wandererX[i] = wandererX[i] + wandererSpeed[i];
            wandererY[i] = wandererY[i] - wandererSpeed[i];
            if (wandererX[i] >= boardPixelWidth) {
                wandererX[i] = -wandererSprites[i].bounds[2];
            }

            if (wandererY[i] <= -wandererSprites[i].bounds[3] + 24) {
                wandererY[i] = boardPixelHeight;
            }
        }
        wandererTimer -= 100L;
    }

    private static final void initFloaters() {
        floaterX = new int[8];
        floaterY = new int[8];
        floaterSpeed = new byte[8];

        for (int i = 0; i < 8; ++i) {
            floaterX[i] = Math.abs(random.nextInt()) % (boardPixelWidth >> 2) << 2;
            floaterY[i] = Math.abs(random.nextInt()) % (boardPixelHeight >> 2) << 2;
            floaterSpeed[i] = (byte)(Math.abs(random.nextInt()) % 2 + 1);
        }
        floaterSprite = Sprite.create(2, null, null);
        floaterSprite.setSequence(13);
        floaterTimer = 0L;
    }

    private static final void drawFloaters(Graphics g) {
        for (int i = 0; i < 8; ++i) {
            int x = floaterX[i] + offsetX;
            int y = floaterY[i] + offsetY;
            floaterSprite.drawAt(g, x, y);
            addDirtyRect(x, y - 24, floaterSprite.bounds[2] + (floaterSpeed[i] << 1), floaterSprite.bounds[3] * 2);
        }

    }

    private static final void updateFloaters(long elapsed) {
        if ((floaterTimer += elapsed) <= 500L) return;

        for (int i = 0; i < 8; ++i) {
            floaterX[i] = floaterX[i] - floaterSpeed[i];
            floaterY[i] = floaterY[i] - floaterSpeed[i];
            if (floaterX[i] <= -floaterSprite.bounds[2]) {
                floaterX[i] = boardPixelWidth;
            }

            if (floaterY[i] <= -floaterSprite.bounds[3] + 24) {
                floaterY[i] = boardPixelHeight;
            }
        }
        floaterTimer -= 500L;
    }

    private static final void initCollectibles() {
        int count = 0;

        int x;
        int y;
        for (x = 0; x < mapColumns; ++x) {
            for (y = 0; y < mapRows; ++y) {
                if (getCellCode(x, y) == -20) {
                    ++count;
                }
            }
        }

        collectibleX = new byte[count];
        collectibleY = new byte[count];
        collectibleSprites = new Sprite[count];
        int index = 0;

        for (x = 0; x < mapColumns; ++x) {
            for (y = 0; y < mapRows; ++y) {
                if (getCellCode(x, y) == -20) {
                    collectibleX[index] = (byte)x;
                    collectibleY[index] = (byte)y;
                    collectibleSprites[index] = Sprite.create(2, null, null);
                    collectibleSprites[index].setSequence(22);
                    collectibleSprites[index].restart();
                    ++index;
                }
            }
        }

    }

    private static final void drawCollectibles(Graphics g) {
        for (int i = 0; i < collectibleX.length; ++i) {
            collectibleSprites[i].drawAt(g, collectibleX[i] * 24 + offsetX + 3, collectibleY[i] * 24 + offsetY + 24);
            addDirtyRect(collectibleX[i] * 24 + offsetX + 3, collectibleY[i] * 24 + offsetY, collectibleSprites[i].bounds[2], collectibleSprites[i].bounds[3]);
        }

    }

    private static final void updateCollectibles(long elapsed) {
        for (int i = 0; i < collectibleX.length; ++i) {
            collectibleSprites[i].updateFrame(elapsed);
        }

    }

    public static final void startTitleScene() {
        setViewport(0, 0, 208, 208, 0, 22 + 2);
        resetInput();
        introStep = 1;
        titleScrollEndY = -128;
        titleBlinkTimer = 0;
    }

    public static final void initTitleSprites() {
        cloudSprite = Sprite.create(2, null, null);
        cloudSprite.setSequence(13);
        cloudX = new int[5];
        cloudY = new int[5];

        for (int i = 0; i < 5; ++i) {
            cloudX[i] = Math.abs(random.nextInt()) % (titlePixelWidth >> 2) << 2;
            cloudY[i] = titlePixelHeight - i * cloudSprite.bounds[3];
        }

        firstBirdSprite = Sprite.create(2, null, null);
        firstBirdSprite.setSequence(7);
        firstBirdSprite.restart();
        secondBirdSprite = Sprite.create(2, null, null);
        secondBirdSprite.setSequence(7);
        secondBirdSprite.restart();
        flyerSprite = Sprite.create(2, null, null);
        flyerSprite.setSequence(20);
        flyerSprite.restart();
        flyerSprite.restart();
        flyerX = 208;
        flyerY = 104;
        firstBirdX = -firstBirdSprite.bounds[2];
        firstBirdY = 104;
        secondBirdX = -secondBirdSprite.bounds[2];
        secondBirdY = (208 >> 1) - secondBirdSprite.bounds[3] - (secondBirdSprite.bounds[3] >> 1);
    }

    public static final void loadTitleMap() {
        loadLevel(1, 0);
        boardPixelWidth = mapColumns * 24;
        boardPixelHeight = mapRows * 24;
        if (boardPixelWidth < 208) {
            offsetX = (208 - boardPixelWidth) / 2;
        }
        if (boardPixelHeight < 208) {
            offsetY = (208 - boardPixelHeight) / 2;
        }
    }

    public static final void loadTitleImages() {
        try {
            imageOverlay = Image.createImage("/L09");
            chestImage = Image.createImage("/L01");
            titleSplashImage = Image.createImage("/C.png");
        } catch (Exception e) {
            ;
        }
    }

    public static final void resetTitleView() {
        titlePixelWidth = mapColumns * 24;
        titlePixelHeight = mapRows * 24;
        titleScrollX = titlePixelWidth - 208 >> 1;
        titleScrollY = titlePixelHeight - 208;
        offsetY = -titleScrollY;
        offsetX = -titleScrollX;
        slideDuration = (titleScrollY + titleScrollEndY) / 4;
        slideOffset = 208;
        slideTimer = 0;
        slideIndex = 277;
    }

    public static final void releaseTitleScene() {
        titleSplashImage = null;
        cloudX = null;
        cloudY = null;
        cloudSprite = null;
        firstBirdSprite = null;
        flyerSprite = null;
        imageOverlay = null;
        chestImage = null;
        stopAllPlayers();
        clearMap();
        releaseBuffers();
    }

    public static final void paintTitleScene(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        if (introStep == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
            graphics.drawImage(titleSplashImage, (208 - titleSplashImage.getWidth()) / 2, (193 - titleSplashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            leftKeyImage = null;
            drawLeftKey(graphics);
            rightKeyTextId = 292;
            paintHud(graphics);
        } else {
            flushBuffer(graphics);
            if (introStep <= -2) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 208, 208);
            } else {
                if (introStep == -1) {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.drawImage(chestImage, 104 + (imageOverlay.getWidth() >> 1) + (chestImage.getWidth() >> 2), 52 - (imageOverlay.getHeight() >> 1) - chestImage.getHeight() / 3, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(imageOverlay, 104, 52, Graphics.TOP | Graphics.HCENTER);
                    flyerSprite.drawAt(graphics, flyerX, flyerY);
                    firstBirdSprite.drawAt(graphics, firstBirdX, firstBirdY);
                    secondBirdSprite.drawAt(graphics, secondBirdX, secondBirdY);
                    return;
                }

                graphics.setClip(0, 0, 208, 208);

                for (int i = 0; i < 5; ++i) {
                    cloudSprite.drawAt(graphics, cloudX[i], cloudY[i] + offsetY);
                }

                graphics.setColor(16774591);
                graphics.fillRect(0, 163, 208, 45);
                graphics.setColor(6055548);
                graphics.fillRect(0, 161, 208, 2);
                if (slideIndex < 281) {
                    drawWrapped(graphics, slideIndex, slideOffset, 163, 208, 45, 0, Graphics.TOP | Graphics.HCENTER);
                }

                if (titleBlinkTimer < 10 && introStep != -1) {
                    drawTokens(graphics, 256, 208, 206, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        }
    }

    public static final void updateTitleScene(long elapsed) {
        if (introStep == 0) {
            if (!skipNextKey) {
                introStep = 1;
                playSound("/s01");
            }

        } else if (introStep <= -2) {
            ++introStep;
            requestRebuild();
            applyScroll();
            addDirtyRect(0, 0, 208, 208);
        } else {
            titleBlinkTimer = (titleBlinkTimer + 1) % 20;
            if (offsetY < titleScrollEndY && introStep > -1) {
                for (int i = 0; i < eventCount; ++i) {
                    switch (actionQueue[i]) {
                        case 4:
                            introStep = -5;
                            offsetY = titleScrollEndY - introStep;
                            break;
                        default:
                            break;
                    }
                }
                scroll(0, -introStep);
            } else {
                if (introStep < -1) {
                    return;
                }

                if (introStep != -1) {
                    requestRebuild();
                    applyScroll();
                    addDirtyRect(0, 0, 208, 208);
                }

                introStep = -1;
            }

            for (int i = 0; i < 5; ++i) {
                --cloudX[i];
                if (cloudX[i] <= -cloudSprite.bounds[2]) {
                    cloudX[i] = 208;
                }
            }

            if (introStep == -1) {
                addDirtyRect(104 + (imageOverlay.getWidth() >> 1) + (chestImage.getWidth() >> 2) - chestImage.getWidth(), 52 - (imageOverlay.getHeight() >> 1) - chestImage.getHeight() / 3, chestImage.getWidth(), chestImage.getHeight());
                addDirtyRect(104 - (imageOverlay.getWidth() >> 1), 52, imageOverlay.getWidth(), imageOverlay.getHeight());
                addDirtyRect(flyerSprite.bounds[0], flyerSprite.bounds[1], flyerSprite.bounds[2], flyerSprite.bounds[3]);
                addDirtyRect(firstBirdSprite.bounds[0], firstBirdSprite.bounds[1], firstBirdSprite.bounds[2], firstBirdSprite.bounds[3]);
                addDirtyRect(secondBirdSprite.bounds[0], secondBirdSprite.bounds[1], secondBirdSprite.bounds[2], secondBirdSprite.bounds[3]);
                flyerSprite.updateFrame(elapsed);
                firstBirdSprite.updateFrame(elapsed);
                secondBirdSprite.updateFrame(elapsed);
                flyerX -= 2;
                flyerY -= 2;
                if (flyerX <= -flyerSprite.bounds[2] && flyerY <= -flyerSprite.bounds[3]) {
                    flyerX = 624;
                    flyerY = 416;
                }

                firstBirdX += 2;
                firstBirdY -= 2;
                if (firstBirdX >= 208 && firstBirdY <= -firstBirdSprite.bounds[3]) {
                    firstBirdX = -firstBirdSprite.bounds[2] - 416;
                    firstBirdY = 416;
                }

                secondBirdX += 2;
                secondBirdY -= 2;
                if (secondBirdX >= 208 && secondBirdY <= -secondBirdSprite.bounds[3]) {
                    secondBirdX = -(secondBirdSprite.bounds[2] << 1) - 416;
                    secondBirdY = 416 + secondBirdSprite.bounds[3];
                }
            }

            if (introStep == -1) {
                if (helpOpen) {
                    updateHelpPages(elapsed);
                } else if (aboutOpen) {
                    updateDetails(elapsed);
                } else {
                    processInput(elapsed);
                    addTime(elapsed);
                }
            }
            slideTimer += introStep;
            slideOffset >>= 1;

            if (slideTimer >= slideDuration) {
                slideTimer = 0;
                ++slideIndex;
                if (slideIndex < 281) {
                    slideOffset = -208;
                    if (slideSide == 1) {
                        slideOffset = 208;
                        slideSide = 0;
                    } else {
                        slideOffset = -208;
                        slideSide = 1;
                    }
                }
            }

            applyScroll();
            eventCount = 0;
        }
    }

    public static final void startEnding() {
        resetInput();
        setViewport(0, 0, 208, 208, 0, 24);
        scrollStep = 1;
        scrollTarget = -104;
        shakeX = 1;
        shakeY = -1;
        loadStringPage(4);
        stageTimer = 0;
    }

    public static final void releaseEndingAssets() {
        resetStrike();
        clearMap();
        releaseBuffers();
        leftSideSprite = null;
        bodySprite = null;
        legSprite = null;
        columnSprite = null;
        enemyX = null;
        enemyY = null;
        bubbleImage = null;
        rightSideSprite = null;
        frogSprite = null;
        endingCloudSprite = null;
        birdSprite = null;
        sparkleSprite = null;
        endingCloudX = null;
        endingCloudY = null;
        birdX = null;
        birdY = null;
        stopAllPlayers();
    }

    public static final void loadEndingMap() {
        tileRecolors = null;
        tileRecolors = new short[1];
        tileRecolors[0] = 256;
        loadLevel(2, 0);
    }

    public static final void initEndingPositions() {
        endingStage = 0;
        stageTimer = 0;
        mapPixelWidth = mapColumns * 24;
        mapPixelHeight = mapRows * 24;
        offsetX = -(mapPixelWidth - 208 >> 1);
        offsetY = -(mapPixelHeight - 208);
        bodyX = 104 - (bodySprite.bounds[2] >> 1);
        bodyY = 104 - (bodySprite.bounds[3] >> 1);
        enemyX = new int[6];
        enemyY = new int[6];
        enemyX[0] = -leftSideSprite.bounds[2];
        enemyY[0] = 52 + leftSideSprite.bounds[3];
        enemyX[1] = -leftSideSprite.bounds[2];
        enemyY[1] = 26 + (leftSideSprite.bounds[3] << 1);
        enemyX[2] = -leftSideSprite.bounds[2];
        enemyY[2] = 78;
        enemyX[3] = 208;
        enemyY[3] = 52 + leftSideSprite.bounds[3];
        enemyX[4] = 208;
        enemyY[4] = 26 + (leftSideSprite.bounds[3] << 1);
        enemyX[5] = 208;
        enemyY[5] = 78;
        endingCloudX = new int[6];
        endingCloudY = new int[6];

        for (int i = 0; i < 6; ++i) {
            endingCloudX[i] = Math.abs(random.nextInt()) % (mapPixelWidth >> 2) << 2;
            endingCloudY[i] = mapPixelHeight - i * endingCloudSprite.bounds[3];
        }

        birdX = new int[14];
        birdY = new int[14];

        for (int i = 0; i < 14; ++i) {
            birdX[i] = Math.abs(random.nextInt()) % (mapPixelWidth >> 2) << 2;
            birdY[i] = mapPixelHeight - i * birdSprite.bounds[3];
        }

    }

    public static final void loadEndingSprites() {
        leftSideSprite = Sprite.create(2, null, null);
        rightSideSprite = Sprite.create(2, null, null);
        rightSideSprite.setSequence(14);
        rightSideSprite.restart();
        leftSideSprite.setSequence(24);
        leftSideSprite.restart();
        bodySprite = Sprite.create(2, null, null);
        bodySprite.setSequence(17);
        bodySprite.restart();
        legSprite = Sprite.create(2, null, null);
        legSprite.setSequence(8);
        legSprite.restart();
        columnSprite = Sprite.create(2, null, null);
        columnSprite.setSequence(10);
        columnSprite.restart();
        bubbleImage = loadImage((short) 25355, (byte) -1, null);

        try {
            titleImage = Image.createImage("/J.png");
        } catch (IOException e) {
            ;
        }

        initStrike();
    }

    public static final void loadEndingExtras() {
        Object emptyRef = null;
        short[] sparklePalette = new short[1];
        frogSprite = Sprite.create(2, null, null);
        frogSprite.setSequence(5);
        frogSprite.restart();
        endingCloudSprite = Sprite.create(2, null, null);
        endingCloudSprite.setSequence(13);
        birdSprite = Sprite.create(2, null, null);
        birdSprite.setSequence(7);
        birdSprite.restart();
        sparklePalette[0] = 2048;
        sparkleSprite = Sprite.create(2, null, sparklePalette);
        sparkleSprite.setSequence(16);
        sparkleSprite.restart();
    }

    public static final void paintEnding(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        if (strikePhase == 0 && endingStage == 4) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 208, 208);
            int y = 0;
            int i = 0;

            for (i = 0; i < 6; ++i) {
                y = i * columnSprite.bounds[3];
                columnSprite.drawAt(graphics, bodyX >> 1, y + bodyY);
            }

            y += legSprite.bounds[3] << 1;
            legSprite.drawAt(graphics, bodyX >> 1, y + bodyY);
            drawWrapped(graphics, 309, 0, 104, 208, 104, 0, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            flushBuffer(graphics);
            if (titleImage != null) {
                graphics.drawImage(titleImage, 104 - (titleImage.getWidth() >> 1), offsetY - scrollTarget + 25, Graphics.TOP | Graphics.LEFT);
            }

            sparkleSprite.drawAt(graphics, 104 - (titleImage.getWidth() >> 1) - 4, offsetY - scrollTarget + 25 - sparkleSprite.bounds[3] + 4);
            sparkleSprite.drawAt(graphics, 104 + (titleImage.getWidth() >> 1) - 4 - (sparkleSprite.bounds[2] >> 1), offsetY - scrollTarget + 25 - sparkleSprite.bounds[3] + 4);
            sparkleSprite.drawAt(graphics, 52 - (sparkleSprite.bounds[2] >> 1), offsetY - scrollTarget + 30);
            sparkleSprite.drawAt(graphics, 156 - (sparkleSprite.bounds[2] >> 1), offsetY - scrollTarget + 30);
            if (scrollStep == -1) {
                graphics.setClip(0, 0, 208, 208);
                int i;
                if (endingStage == 0) {
                    for (i = 0; i < 6; ++i) {
                        if (i < 3) {
                            leftSideSprite.drawAt(graphics, enemyX[i], enemyY[i]);
                        } else {
                            rightSideSprite.drawAt(graphics, enemyX[i], enemyY[i]);
                        }
                    }
                } else if (endingStage == 1) {
                    for (i = 0; i < 6; ++i) {
                        frogSprite.drawAt(graphics, enemyX[i], enemyY[i]);
                    }
                } else if (endingStage == 2) {
                    for (i = 0; i < 6; ++i) {
                        columnSprite.drawAt(graphics, enemyX[i], enemyY[i]);
                    }
                } else if (endingStage == 3) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 208, 208);
                    drawWrapped(graphics, 308, 0, 104, 208, 104, 0, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    paintStrike(graphics);
                }

                if (endingStage < 3) {
                    if (endingStage == 0 && stageTimer < 800 && stageTimer != 0) {
                        graphics.drawImage(bubbleImage, bodyX + (legSprite.bounds[2] >> 1) - (bubbleImage.getWidth() >> 1), bodyY, Graphics.BOTTOM | Graphics.LEFT);
                        legSprite.drawAt(graphics, bodyX, bodyY);
                    } else {
                        bodySprite.drawAt(graphics, bodyX, bodyY);
                    }
                }

                requestRebuild();
            } else {
                bodySprite.drawAt(graphics, bodyX, bodyY);

                int i;
                for (i = 0; i < 6; ++i) {
                    endingCloudSprite.drawAt(graphics, endingCloudX[i], endingCloudY[i] + offsetY);
                }

                for (i = 0; i < 14; ++i) {
                    birdSprite.drawAt(graphics, birdX[i], birdY[i] + offsetY);
                }
            }
        }
    }

    public static final void updateEnding(long elapsed) {
        if (offsetY < scrollTarget && scrollStep != -1) {
            scroll(0, -scrollStep);
        } else {
            scrollStep = -1;
        }

        updateEndingStage(elapsed);
        updateClouds(elapsed);
        applyScroll();
    }

    public static final void updateEndingStage(long elapsed) {
        if (scrollStep != -1) {
            bodySprite.updateFrame(elapsed);
        } else if (endingStage == 0) {
            leftSideSprite.updateFrame(elapsed);
            rightSideSprite.updateFrame(elapsed);
            if (enemyX[0] < 52) {
                ++enemyX[0];
            }

            if (enemyX[1] < 69) {
                ++enemyX[1];
            }

            if (enemyX[2] < 26) {
                ++enemyX[2];
            }

            if (enemyX[3] > 156 - leftSideSprite.bounds[2]) {
                --enemyX[3];
            }

            if (enemyX[4] > 139 - leftSideSprite.bounds[2]) {
                --enemyX[4];
            }

            if (enemyX[5] > 182 - leftSideSprite.bounds[2]) {
                --enemyX[5];
            }

            if (enemyX[0] >= 52 && enemyX[1] >= 69) {
                stageTimer = (int) (stageTimer + elapsed);
                if (stageTimer > 800) {
                    endingStage = 1;
                    stageTimer = 0;
                }
            }
        } else if (endingStage == 1) {
            stageTimer = (int) (stageTimer + elapsed);
            frogSprite.updateFrame(elapsed);
            if (stageTimer > 600) {
                endingStage = 2;
                stageTimer = 0;
            }
        } else if (endingStage == 2) {
            columnSprite.updateFrame(elapsed);
            stageTimer = (int) (stageTimer + elapsed);
            if (stageTimer > 1200) {
                for (int i = 0; i < 6; ++i) {
                    enemyX[i] += bodyX - enemyX[i] >> 2;
                    enemyY[i] += bodyY - enemyY[i] >> 2;
                }

                if (bodyX - enemyX[0] >> 2 == 0) {
                    endingStage = 3;
                    stageTimer = 0;
                }
            }
        } else if (endingStage == 3) {
            stageTimer = (int) (stageTimer + elapsed);
            if (stageTimer > 2400) {
                endingStage = 4;
                stageTimer = 0;
                offsetX = -(mapPixelWidth - 208 >> 1);
                offsetY = -(mapPixelHeight - 208);
                bodyY = -832;
                startStrike();
                strikeHidden = true;
            }
        } else {
            updateStrike(elapsed);
            if (strikePhase == 0 && endingStage == 4 && shakeX > 0) {
                bodyY += 8;
                columnSprite.updateFrame(elapsed);
                legSprite.updateFrame(elapsed);
                if (bodyY >= 416) {
                    startAtMenu = true;
                    gameState = 13;
                }
            } else {
                scroll(shakeX, shakeY);
                shakeY = (byte) (-shakeY);
                shakeX = (byte) (-shakeX);
            }
        }
    }

    public static final void updateClouds(long elapsed) {
        int i;
        for (i = 0; i < 6; ++i) {
            --endingCloudX[i];
            if (endingCloudX[i] <= -endingCloudSprite.bounds[2]) {
                endingCloudX[i] = 208;
            }
        }

        birdSprite.updateFrame(elapsed);

        for (i = 0; i < 14; ++i) {
            ++birdX[i];
            if (birdX[i] >= 208) {
                birdX[i] = -birdSprite.bounds[2];
            }
        }

        sparkleSprite.updateFrame(elapsed);
    }

    public static final void persistSettings(boolean saving, boolean keepFlags) {
        setTimingEnabled(false);
        if (!saving) {
            introUnread = false;
        }

        ByteArrayOutputStream byteOut = null;
        DataOutputStream out = null;
        ByteArrayInputStream byteIn = null;
        DataInputStream in = null;

        try {
            if (saving) {
                byteOut = new ByteArrayOutputStream();
                out = new DataOutputStream(byteOut);
            } else {
                if ((byteIn = readRecord(1)) == null) {
                    setTimingEnabled(true);
                    return;
                }
                in = new DataInputStream(byteIn);
            }

            hasSettingsRecord = 1;
            setProgressBars(20);
            int packed = 0;
            if (saving) {
                // languageIndex in the low four bits, level number above them
                packed = languageIndex + (unlockedLevels << 4);
            }

            int restored = toUnsigned2(transferByte((byte) packed, out, in));
            if (!saving) {
                languageIndex = (byte) (restored & 15);
                unlockedLevels = restored >> 4;
            }

            setProgressBars(40);
            byte flags = 0;
            if (hasSavedGame == 1) {
                flags = 1;
            }

            if (savedFastMode == 1) {
                flags |= 2;
            }

            if (soundOn) {
                flags |= 4;
            }

            if (saving && !keepFlags) {
                if (gameState != 20 && gameState != 6 && gameState != 19 && gameState != 8 && gameState != 15) {
                    byte savedGameBit;
                    if (gameState != 10 && gameState != 9) {
                        hasSavedGame = 0;
                        savedGameBit = 0;
                    } else {
                        hasSavedGame = 1;
                        savedGameBit = 1;
                    }

                    if (freePlay) {
                        savedFastMode = 1;
                        flags = (byte) (savedGameBit | 2);
                    } else {
                        flags = (byte) (savedGameBit & -3);
                        savedFastMode = 0;
                    }
                }

                if (soundOn) {
                    flags |= 4;
                }
            }

            setProgressBars(60);
            flags = transferByte(flags, out, in);
            if (!saving) {
                if ((flags & 1) == 1) {
                    hasSavedGame = 1;
                } else {
                    hasSavedGame = 0;
                }

                if ((flags & 2) >> 1 == 1) {
                    savedFastMode = 1;
                } else {
                    savedFastMode = 0;
                }

                if ((flags & 4) >> 2 == 1) {
                    soundOn = true;
                } else {
                    soundOn = false;
                }
            }

            for (int i = 0; i < bestScores.length; ++i) {
                bestScores[i] = (short) transferInt(bestScores[i], out, in);
            }

            if (!keepFlags && saving) {
                if (!freePlay) {
                    savedLevel = currentLevel;
                } else {
                    savedLevel = freePlayStage;
                }
            }

            savedLevel = transferByte((byte) savedLevel, out, in);
            if (!saving) {
                if (savedFastMode == 1) {
                    freePlayStage = savedLevel;
                    currentLevel = -1;
                } else {
                    stageMapId = savedLevel;
                    currentLevel = savedLevel;
                }
            }

            setProgressBars(80);
            if (saving) {
                out.flush();
                writeRecord(1, byteOut);
                out.close();
                byteOut.close();
                System.gc();
            } else {
                in.close();
                byteIn.close();
                System.gc();
            }

            setProgressBars(100);
        } catch (IOException e) {
            ;
        }

        setTimingEnabled(true);
    }

	public static final void persistState(boolean save) {
		setTimingEnabled(false);
		persistSettings(save, false);
		ByteArrayOutputStream byteOut = null;
		DataOutputStream out = null;
		ByteArrayInputStream byteIn = null;
		DataInputStream in = null;

		try {
			if(save) {
				byteOut = new ByteArrayOutputStream();
				out = new DataOutputStream(byteOut);
			} else {
				if((byteIn = readRecord(2)) == null) {
					setTimingEnabled(true);
					return;
				}

				in = new DataInputStream(byteIn);
			}

			setProgressBars(0);
			short[] tileCodes = new short[512];

			for(int i = 0; i < 512; ++i) {
				unitTypes[i] = transferByte(unitTypes[i], out, in);
				unitFlags[i] = transferByte(unitFlags[i], out, in);
				unitHealth[i] = transferByte(unitHealth[i], out, in);
				cellXs[i] = transferByte(cellXs[i], out, in);
				cellYs[i] = transferByte(cellYs[i], out, in);
				tileCodes[i] = (short)transferInt(tileDefs[cellIds[cellXs[i] * mapRows + cellYs[i]] & 255][0], out, in);
			}

			if(!save) {
				redrawUnits();

				for(int i = 0; i < 512; ++i) {
					switch(tileCodes[i]) {
					case 133:
						applyTiles(45, cellXs[i], cellYs[i]);
						break;
					case 137:
						applyTiles(43, cellXs[i], cellYs[i]);
						break;
					case 141:
						applyTiles(44, cellXs[i], cellYs[i]);
						break;
					case 167:
						applyTiles(46, cellXs[i], cellYs[i]);
						break;
					case 168:
						applyTiles(47, cellXs[i], cellYs[i]);
					}
				}
			}

			for(int i = 0; i < unitTypeCounts.length; ++i) {
				unitTypeCounts[i] = transferByte(unitTypeCounts[i], out, in);
			}

			unitCount = transferInt(unitCount, out, in);
			roadCount = transferInt(roadCount, out, in);
			pattern24Units = transferInt(pattern24Units, out, in);
			pattern23Units = transferInt(pattern23Units, out, in);
			pattern22Units = transferInt(pattern22Units, out, in);
			happinessBonus = transferInt(happinessBonus, out, in);
			setProgressBars(25);
			population = transferInt(population, out, in);
			happiness = transferInt(happiness, out, in);
			policeLevel = transferInt(policeLevel, out, in);
			healthLevel = transferInt(healthLevel, out, in);
			educationLevel = transferInt(educationLevel, out, in);
			educationBonus = transferInt(educationBonus, out, in);
			healthBonus = transferInt(healthBonus, out, in);
			policeBonus = transferInt(policeBonus, out, in);
			expenses = transferInt(expenses, out, in);
			currentYear = transferInt(currentYear, out, in);
			month = transferInt(month, out, in);
			week = transferInt(week, out, in);
			weekTimer = transferLong(weekTimer, out, in);
			elapsedYears = transferInt(elapsedYears, out, in);
			elapsedMonths = transferInt(elapsedMonths, out, in);
			elapsedWeeks = transferInt(elapsedWeeks, out, in);
			elapsedTime = transferLong(elapsedTime, out, in);
			sideOneOutput = transferInt(sideOneOutput, out, in);
			thirdSupply = transferInt(thirdSupply, out, in);
			sideTwoOutput = transferInt(sideTwoOutput, out, in);
			sideOneCapacity = transferInt(sideOneCapacity, out, in);
			sideOneStock = transferInt(sideOneStock, out, in);
			sideTwoCapacity = transferInt(sideTwoCapacity, out, in);
			sideTwoStock = transferInt(sideTwoStock, out, in);
			growthStage = transferInt(growthStage, out, in);
			maxGrowthStage = transferInt(maxGrowthStage, out, in);
			bestAnnouncedStage = transferInt(bestAnnouncedStage, out, in);
			lastCheckedStage = transferInt(lastCheckedStage, out, in);
			debtStartWeek = transferInt(debtStartWeek, out, in);
			crewLimit = transferInt(crewLimit, out, in);
			idleCrews = transferInt(idleCrews, out, in);
			busyCrews = transferInt(busyCrews, out, in);
			hasCrewStation = transferBoolean(hasCrewStation, out, in);
			goalWarningShown = transferBoolean(goalWarningShown, out, in);
			fireStartMonth = transferInt(fireStartMonth, out, in);
			incidentStartMonth = transferInt(incidentStartMonth, out, in);
			defenseStrength = transferInt(defenseStrength, out, in);

			for(int i = 0; i < pactTimers.length; ++i) {
				pactTimers[i] = transferInt(pactTimers[i], out, in);
			}

			for(int i = 0; i < tradeTimers.length; ++i) {
				tradeTimers[i] = transferInt(tradeTimers[i], out, in);
			}

			for(int i = 0; i < tradeBonusPaid.length; ++i) {
				tradeBonusPaid[i] = transferByte(tradeBonusPaid[i], out, in);
			}

			for(int i = 0; i < tradeBonusTimers.length; ++i) {
				tradeBonusTimers[i] = transferInt(tradeBonusTimers[i], out, in);
			}

			for(int i = 0; i < tributeTimers.length; ++i) {
				tributeTimers[i] = transferInt(tributeTimers[i], out, in);
			}

			for(int i = 0; i < troopsSent.length; ++i) {
				troopsSent[i] = transferInt(troopsSent[i], out, in);
			}

			for(int i = 0; i < attackTimers.length; ++i) {
				attackTimers[i] = transferInt(attackTimers[i], out, in);
			}

			for(int i = 0; i < factionFlags.length; ++i) {
				factionFlags[i] = transferByte(factionFlags[i], out, in);
			}

			setProgressBars(50);
			activeFlashes = transferByte(activeFlashes, out, in);

			for(int i = 0; i < flashUnits.length; ++i) {
				flashUnits[i] = transferInt(flashUnits[i], out, in);
			}

			pendingFlashes = transferByte(pendingFlashes, out, in);
			fireCount = transferInt(fireCount, out, in);

			for(int i = 0; i < fireBuildings.length; ++i) {
				fireBuildings[i] = transferInt(fireBuildings[i], out, in);
			}

			for(int i = 0; i < crewTimers.length; ++i) {
				crewTimers[i] = transferByte(crewTimers[i], out, in);
			}

			fireAlertDelay = transferByte(fireAlertDelay, out, in);
			incidentCount = transferInt(incidentCount, out, in);

			for(int i = 0; i < incidentBuildings.length; ++i) {
				incidentBuildings[i] = transferInt(incidentBuildings[i], out, in);
			}

			for(int i = 0; i < incidentTimers.length; ++i) {
				incidentTimers[i] = transferByte(incidentTimers[i], out, in);
			}

			incidentAlertDelay = transferByte(incidentAlertDelay, out, in);
			incidentLimit = transferInt(incidentLimit, out, in);

			for(int i = 0; i < bombCell.length; ++i) {
				bombCell[i] = transferByte(bombCell[i], out, in);
			}

			bombFuse = transferByte(bombFuse, out, in);
			defuseTimer = transferByte(defuseTimer, out, in);
			money = transferInt(money, out, in);
			setProgressBars(75);
			if(save) {
				// Special cells are stored as (code, row, column) triples ending with -1.
				for(int row = 0; row < mapColumns; ++row) {
					for(int col = 0; col < mapRows; ++col) {
						short code;
						if(isRoadCode(code = getCellCode(row, col))) {
							transferByte((byte)code, out, in);
							transferByte((byte)row, out, in);
							transferByte((byte)col, out, in);
						}
					}
				}

				transferByte((byte)-1, out, in);
				out.flush();
				writeRecord(2, byteOut);
				out.close();
				byteOut.close();
				System.gc();
				setProgressBars(100);
			} else {
				byte code = 0;

				while((code = transferByte((byte)-1, out, in)) != -1) {
					byte x = transferByte(code, out, in);
					byte y = transferByte(code, out, in);
					int tileType;
					if((tileType = mapTileCode(code)) != -1) {
						applyTiles(tileType, x, y);
					}
				}

				in.close();
				byteIn.close();
				System.gc();
			}
		} catch(IOException e) {
			;
		}

		setTimingEnabled(true);
	}

	public static final int toUnsigned2(byte value) {
		if(value < 0) {
			return value + 256;
		}
		return value;
	}

	private static final byte transferByte(byte value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeByte(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readByte();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	private static final int transferInt(int value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeInt(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readInt();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	private static final long transferLong(long value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeLong(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readLong();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	private static final boolean transferBoolean(boolean value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeBoolean(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readBoolean();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	public static final void playSound(String name) {
		if(gameState == 20) {
			return;
		} else {
			if(soundOn && !isPaused) {
				setTimingEnabled(false);
				int slot = 0;
				playingSlot = -1;
				if(playingSlot == -1) {
					if(!soundPlaying) {
						releasePlayer(slot);
						playMusic(slot, name, false);
						startPlayer(slot);
						playingSlot = slot;
					}
				}

				setTimingEnabled(true);
			}

		}
	}

	public static final void setTimingEnabled(boolean enabled) {
		timingEnabled = enabled;
		if(enabled) {
			lastFrameTime = System.currentTimeMillis();
			lastPaintTime = System.currentTimeMillis();
		}

	}

	public GameCanvas(Display targetDisplay) {
		instance = this;
		display = targetDisplay;
		canvasActive = true;
	}

	public final void run() {
		if(canvasActive) {
			try {
				Thread.sleep(1L);
			} catch(Exception e) {
				;
			}

			frameStartTime = System.currentTimeMillis();
			if(lastFrameTime == 0L) {
				lastFrameTime = frameStartTime;
			}

			long elapsed = frameStartTime - lastFrameTime;
			lastFrameTime = frameStartTime;
			// Stretch short frames to at least 65 ms.
			if(elapsed > 0L && elapsed < 65L) {
				try {
					Thread.sleep(65L - elapsed);
					lastFrameTime += 65L - elapsed;
					elapsed += 65L - elapsed;
				} catch(Exception e) {
					;
				}
			}

			update(elapsed);
			if(canvasActive && repaintEnabled) {
				repaint();
			}

			display.callSerially(this);
		}
	}

	private static final void repaintCanvas() {
		if(isPaused) {
			return;
		} else {
			MainMidlet.screen.repaint();
			MainMidlet.screen.serviceRepaints();
		}
	}

	public static final void stopRunning() {
		canvasActive = false;
	}

	public static final void resumeGame() {
		if(isPaused) {
			onShow();
			isPaused = false;
		}

	}

	public final void showNotify() {
	}

	public static final void pauseGame() {
		if(!isPaused) {
			onHide();
			isPaused = true;
		}

	}

	public final void hideNotify() {
	}

	public final void paint(Graphics graphics) {
		long now;
		if(timingEnabled) {
			long elapsed;
			if(lastPaintTime == 0L) {
				elapsed = 0L;
				lastPaintTime = now = System.currentTimeMillis();
			} else {
				elapsed = (now = System.currentTimeMillis()) - lastPaintTime;
			}

			// A gap of more than a second between paints pauses and resumes the game.
			if(elapsed > 1000L && !isPaused) {
				pauseGame();
				resumeGame();
			}

			lastPaintTime = now;
		}

		paintState(graphics);
	}

    /** 在一个单位上开始事件，成功时占用一个事件槽位 */
    private static final boolean startIncident(int unit) {
        if (incidentCount == 10) {
            return false;
        }
        if (unitTypes[unit] != 0 && (unitFlags[unit] & 2) != 0 && (unitFlags[unit] & 4) == 0 && (unitFlags[unit] & 0x40) == 0 && (unitFlags[unit] & 1) == 0
                && (unitFlags[unit] & 0x20) == 0) {
            for (int slot = 0; slot < 10; slot++) {
                if (incidentBuildings[slot] == -1) {
                    unitFlags[unit] |= 4;
                    incidentBuildings[slot] = unit;
                    incidentTimers[slot] = 20;
                    incidentSprites[slot].setSequence(2);
                    incidentSprites[slot].restart();
                    if (incidentCount == 0) {
                        incidentAlertDelay = 2;
                        incidentLimit = 10;
                    }
                    incidentCount++;
                    incidentLimit--;
                    playSound("/s07");
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static final void restartIncidentAnimations() {
        for (int slot = 0; slot < 10; slot++) {
            if (incidentBuildings[slot] != -1) {
                incidentSprites[slot].setSequence(2);
                incidentSprites[slot].restart();
            }
        }
    }

    private static final int updateIncidentSprites(long elapsed) {
        if (incidentCount == 0) {
            return 0;
        }
        for (int slot = 0; slot < 10; slot++) {
            if (incidentBuildings[slot] != -1 && incidentSprites[slot].updateFrame(elapsed)) {
                short[] bounds = incidentSprites[slot].bounds;
                addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
            }
        }
        return 0;
    }

    private static final void tickIncidents() {
        if (incidentCount == 0) {
            return;
        }
        if (incidentAlertDelay > 0) {
            incidentAlertDelay--;
            if (incidentAlertDelay == 0) {
                enqueueEvent(2, 142, 0, 2);
                processEventQueue();
                incidentStartMonth = elapsedMonths;
            }
        }
        for (int slot = 0; slot < 10; slot++) {
            int unit;
            if ((unit = incidentBuildings[slot]) != -1) {
                incidentTimers[slot] -= 2;
                if (incidentTimers[slot] <= 0) {
                    spreadIncident(unit);
                    removeIncident(slot);
                    if ((unitFlags[unit] & 2) != 0) {
                        unitFlags[unit] &= ~2;
                        removeResidents(unitFlags[unit]);
                        removeUnit(cellXs[unit], cellYs[unit]);
                    }
                    requestRebuild();
                }
            }
        }
    }

    /** 按单位的形状把事件蔓延到四周的格子 */
    private static void spreadIncident(int unit) {
        byte x = cellXs[unit];
        byte y = cellYs[unit];
        switch (buildingDefs[unitTypes[unit]][0]) {
            case 0:
                startIncidentAt(x, y - 1);
                startIncidentAt(x, y + 1);
                startIncidentAt(x - 1, y);
                startIncidentAt(x + 1, y);
                return;
            case 1:
                startIncidentAt(x, y - 1);
                startIncidentAt(x, y + 2);
                startIncidentAt(x - 1, y);
                startIncidentAt(x + 1, y);
                startIncidentAt(x - 1, y + 1);
                startIncidentAt(x + 1, y + 1);
                return;
            case 3:
                startIncidentAt(x, y - 1);
                startIncidentAt(x, y + 2);
                startIncidentAt(x + 1, y - 1);
                startIncidentAt(x + 1, y + 2);
                startIncidentAt(x - 1, y);
                startIncidentAt(x + 2, y);
                startIncidentAt(x - 1, y + 1);
                startIncidentAt(x + 2, y + 1);
                break;
            default:
                break;
        }
    }

    private static final void startIncidentAt(int x, int y) {
        if (x >= 0 && y >= 0 && x <= mapColumns && y <= mapColumns) {
            if (incidentLimit == 0) {
                return;
            }
            short cell;
            if ((cell = getCellCode(x, y)) == 0) {
                return;
            }
            int originX = x;
            int originY = y;
            if (cell < 0) {
                // 负值格子指向大块单位的左上角
                originX = x - (-cell >> 1 & 1);
                originY = y - (-cell >> 3 & 1);
                cell = getCellCode(x, y);
            }
            if (isRoadCode(cell)) {
                return;
            }
            if (getCellType(originX, originY) != -1) {
                for (int unit = 0; unit < cellXs.length; unit++) {
                    if (cellXs[unit] == originX && cellYs[unit] == originY) {
                        startIncident(unit);
                        return;
                    }
                }
            }
            return;
        }
    }

    private static final void paintIncidents(Graphics graphics) {
        for (int slot = 0; slot < 10; slot++) {
            int unit;
            if ((unit = incidentBuildings[slot]) != -1) {
                incidentSprites[slot].drawAt(graphics, cellXs[unit] * 24 + offsetX, cellYs[unit] * 24 + offsetY + 24);
            }
        }
    }

    private static final void clearBomb() {
        if (bombCell[0] == -1) {
            return;
        }
        short[] bombBounds = bombSprite.bounds;
        bombSprite.stop();
        addDirtyRect(bombBounds[0], bombBounds[1] - 24, bombBounds[2], bombBounds[3]);
        short[] defuseBounds = defuseSprite.bounds;
        defuseSprite.stop();
        addDirtyRect(defuseBounds[0], defuseBounds[1] - 24, defuseBounds[2], defuseBounds[3]);
        bombCell[0] = -1;
        bombCell[1] = -1;
        bombFuse = 0;
        defuseTimer = 0;
    }

    private static final void initBomb() {
        bombSprite = null;
        bombSprite = Sprite.create(2, null, null);
        bombSprite.setSequence(18);
        defuseSprite = null;
        defuseSprite = Sprite.create(2, null, null);
        defuseSprite.setSequence(9);
        bombCell = null;
        bombCell = new byte[2];
        bombCell[0] = -1;
        bombCell[1] = -1;
        bombFuse = 0;
        defuseTimer = 0;
    }

    private static final void releaseBomb() {
        bombSprite = null;
        defuseSprite = null;
        bombCell = null;
        bombFuse = 0;
        defuseTimer = 0;
    }

    /** 随机挑选单位，在其旁边的空格放置炸弹 */
    public static final boolean tryPlaceBomb() {
        if (population <= 0) {
            return false;
        }
        int lastUnit = lastActiveIndex();
        int tries = -1;
        boolean placed;
        for (placed = false; !placed && tries < lastUnit; placed = placeBombNear(randomInRange(0, lastUnit)), tries++) {}
        return placed;
    }

    private static final boolean placeBombNear(int unit) {
        if (unitTypes[unit] < 1) {
            return false;
        }
        if (buildingDefs[unitTypes[unit]][10] == 0) {
            return false;
        }
        if (bombCell[0] != -1) {
            return false;
        }
        byte x = cellXs[unit];
        byte y = cellYs[unit];
        if (isRoadCell(x, y - 1)) {
            y--;
        } else if (isRoadCell(x, y + 1)) {
            y++;
        } else if (isRoadCell(x - 1, y)) {
            x--;
        } else {
            if (!isRoadCell(x + 1, y)) {
                return false;
            }
            x++;
        }
        bombCell[0] = x;
        bombCell[1] = y;
        bombSprite.restart();
        bombFuse = 20;
        playSound("/s15");
        return true;
    }

    private static final boolean startDefuse() {
        byte x = bombCell[0];
        int steps = 0;
        if (x == -1) {
            return false;
        }
        defuseSprite.restart();
        defuseTimer = 20;
        if (hasCrewStation) {
            idleCrews--;
            busyCrews++;
        }
        return true;
    }

    private static final int updateBombSprites(long elapsed) {
        if (bombCell[0] != -1) {
            if (bombSprite.updateFrame(elapsed)) {
                short[] bounds = bombSprite.bounds;
                addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
            }
            if (defuseTimer > 0 && defuseSprite.updateFrame(elapsed)) {
                short[] bounds = defuseSprite.bounds;
                addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
            }
        }
        return 0;
    }

    private static final void tickBomb() {
        if (bombCell[0] != -1) {
            if (defuseTimer <= 0) {
                bombFuse--;
                if (bombFuse == 16) {
                    centerOn(bombCell[0], bombCell[1]);
                    closeMenus();
                    clearSelection();
                    enqueueEvent(2, 138, 0, 1);
                    processEventQueue();
                }
                if (bombFuse <= 0) {
                    byte x = bombCell[0];
                    byte y = bombCell[1];
                    igniteAt(x, y - 1);
                    igniteAt(x, y + 1);
                    igniteAt(x - 1, y);
                    igniteAt(x + 1, y);
                    clearBomb();
                    requestRebuild();
                    return;
                }
            } else {
                defuseTimer--;
                if (defuseTimer <= 0) {
                    clearBomb();
                    requestRebuild();
                    idleCrews++;
                    busyCrews--;
                }
            }
        }
    }

    private static final void paintBomb(Graphics graphics) {
        byte x = bombCell[0];
        byte y = bombCell[1];
        if (x != -1) {
            bombSprite.drawAt(graphics, x * 24 + offsetX, y * 24 + offsetY + 24);
            if (defuseTimer > 0) {
                defuseSprite.drawAt(graphics, x * 24 + offsetX, y * 24 + offsetY + 24);
            }
        }
    }

    public static final void resetStrike() {
        strikePhase = 0;
        strikeSprite = null;
        strikeX = -1;
        strikeY = -1;
        strikeTargets = null;
        strikeTargetCount = -1;
    }

    public static final void initStrike() {
        strikePhase = 0;
        strikeSprite = null;
        strikeSprite = Sprite.create(2, null, null);
        strikeSprite.setSequence(12);
        strikeBounds = strikeSprite.bounds;
        strikeX = -1;
        strikeY = -1;
        strikeTargets = new int[96];
        for (int i = 0; i < 96; i++) {
            strikeTargets[i] = -1;
        }
        strikeTargetCount = 0;
    }

    /** 大约每两个单位挑一个作为落雷目标 */
    private static final void pickStrikeTargets() {
        int lastUnit;
        strikeTargetCount = lastUnit = lastActiveIndex();
        if (strikeTargetCount > 96) {
            strikeTargetCount = 96;
        }
        for (int i = 0; i < strikeTargetCount && i < 96; i += 2) {
            strikeTargets[i] = i;
            if (strikeTargets[i] < lastUnit) {
                strikeTargets[i] += randomInRange(0, 1);
            }
        }
    }

    public static final boolean startStrike() {
        if (strikePhase != 0) {
            return false;
        }
        strikeHidden = false;
        strikeX = randomInRange(0, 208 - strikeBounds[2]);
        strikeY = randomInRange(24, 169 - strikeBounds[3]);
        strikePhase = 6;
        strikeSprite.play(true);
        pickStrikeTargets();
        playSound("/s13");
        return true;
    }

    public static final int updateStrike(long elapsed) {
        if (strikePhase > 0) {
            if (!strikeSprite.isPlaying()) {
                strikePhase--;
                short[] bounds = strikeSprite.bounds;
                addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                if (5 == strikePhase && !strikeHidden) {
                    enqueueEvent(2, 141, 2, 5);
                    processEventQueue();
                    strikeHidden = true;
                    requestRebuild();
                    return 1;
                }
                if (strikePhase > 0) {
                    strikeHidden = false;
                    strikeX = randomInRange(0, 208 - strikeBounds[2]);
                    strikeY = randomInRange(24, 169 - strikeBounds[3]);
                    strikeSprite.play(true);
                    short[] newBounds = strikeSprite.bounds;
                    addDirtyRect(newBounds[0], newBounds[1] - 24, newBounds[2], newBounds[3]);
                    return 1;
                }
                // 最后一个阶段结束，对目标造成伤害
                for (int i = 0; i < strikeTargetCount; i++) {
                    int unit;
                    if ((unit = strikeTargets[i]) != -1) {
                        if (unitHealth[unit] > 0) {
                            unitHealth[unit] -= 125;
                        }
                        if (unitHealth[unit] < 1) {
                            strikeTargets[i] = -1;
                            removeUnit(cellXs[unit], cellYs[unit]);
                        }
                    }
                }
                requestRebuild();
                return 0;
            }
            if (strikeSprite.updateFrame(elapsed)) {
                short[] bounds = strikeSprite.bounds;
                addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                return 1;
            }
        }
        return 0;
    }

    public static final void paintStrike(Graphics graphics) {
        if (strikePhase > 0 && !strikeHidden) {
            strikeSprite.drawAt(graphics, strikeX, strikeY);
        }
    }

    private static final void releaseQuake() {
        shakeX = 0;
        shakeY = 0;
        quakeTargets = null;
        quakeTargetCount = -1;
    }

    private static final void initQuake() {
        shakeX = 0;
        shakeY = 3;
        quakeTimer = -1;
        quakeTargets = new int[20];
        for (int i = 0; i < 20; i++) {
            quakeTargets[i] = -1;
        }
        quakeTargetCount = 0;
    }

    private static final boolean isQuakeTarget(int unit) {
        for (int i = 0; i < quakeTargetCount; i++) {
            if (unit == quakeTargets[i]) {
                return true;
            }
        }
        return false;
    }

    /** 随机挑选约三分之一的单位作为震动目标 */
    private static final void pickQuakeTargets() {
        int lastUnit;
        if ((lastUnit = lastActiveIndex()) == -1) {
            return;
        }
        quakeTargetCount = (lastUnit + 1) * 33 / 100;
        if (quakeTargetCount > 20) {
            quakeTargetCount = 20;
        }
        int low = 0;
        int high = lastUnit;
        for (int i = 0; i < quakeTargetCount; i++) {
            int candidate = randomInRange(0, high);
            quakeTargets[i] = -1;
            if (unitTypes[candidate] != 0 && !isQuakeTarget(candidate)) {
                quakeTargets[i] = candidate;
            }
        }
    }

    public static final boolean startQuake() {
        if (quakeTimer != -1) {
            return false;
        }
        shakeX = 0;
        shakeY = 3;
        quakeTimer = 10;
        pickQuakeTargets();
        playSound("/s08");
        return true;
    }

    private static final int updateQuake(long elapsed) {
        if (quakeTimer != -1) {
            scroll(shakeX, shakeY);
            shakeY = (byte) -shakeY;
            return 1;
        }
        return 0;
    }

    private static final void tickQuake() {
        if (quakeTimer != -1) {
            quakeTimer--;
            if (quakeTimer == 6) {
                enqueueEvent(2, 140, 0, 4);
                processEventQueue();
            }
            if (quakeTimer < 0) {
                quakeTimer = -1;
                for (int i = 0; i < quakeTargetCount; i++) {
                    int unit;
                    if ((unit = quakeTargets[i]) != -1) {
                        unitHealth[unit] -= 65;
                        if (unitHealth[unit] < 1) {
                            quakeTargets[i] = -1;
                            removeUnit(cellXs[unit], cellYs[unit]);
                        }
                    }
                }
                requestRebuild();
            }
        }
    }

    private static final void releaseWipe() {
        wipeTargets = null;
        wipeTargetCount = -1;
    }

    private static final void initWipe() {
        wipeTargets = new int[64];
        for (int i = 0; i < 64; i++) {
            wipeTargets[i] = -1;
        }
        wipeTargetCount = 0;
    }

    private static final boolean isWipeTarget(int unit) {
        for (int i = 0; i < wipeTargetCount; i++) {
            if (unit == wipeTargets[i]) {
                return true;
            }
        }
        return false;
    }

    /** 根据清除等级决定要清除的单位数量并随机挑选 */
    private static final void pickWipeTargets() {
        int lastUnit;
        if ((lastUnit = lastActiveIndex()) == -1) {
            return;
        }
        int limit = defenseStrength + idleCrews;
        if (troopCount <= limit) {
            wipeTargetCount = 0;
        } else if (troopCount <= 2 * limit) {
            wipeTargetCount = troopCount * 2;
        } else {
            wipeTargetCount = troopCount * 2 * 2;
        }
        if (wipeTargetCount > 64) {
            wipeTargetCount = 64;
        }
        int low = 0;
        int high = lastUnit;
        for (int i = 0; i < wipeTargetCount; i++) {
            int candidate = randomInRange(0, high);
            wipeTargets[i] = -1;
            if (unitTypes[candidate] != 0 && !isWipeTarget(candidate)) {
                wipeTargets[i] = candidate;
            }
        }
    }

    public static final boolean startWipe() {
        pickWipeTargets();
        playSound("/s16");
        for (int i = 0; i < wipeTargetCount; i++) {
            int unit;
            if ((unit = wipeTargets[i]) != -1) {
                unitHealth[unit] = 0;
                if (unitHealth[unit] < 1) {
                    wipeTargets[i] = -1;
                    removeUnit(cellXs[unit], cellYs[unit]);
                }
            }
        }
        requestRebuild();
        return true;
    }

    private static final void initFlashes() {
        pendingFlashes = 0;
        activeFlashes = 0;
        flashSprites = new Sprite[4];
        flashUnits = new int[4];
        for (int i = 0; i < 4; i++) {
            flashSprites[i] = null;
            flashSprites[i] = Sprite.create(2, null, null);
            flashUnits[i] = -1;
        }
    }

    private static final void releaseFlashes() {
        flashSprites = null;
        flashUnits = null;
        pendingFlashes = 0;
        activeFlashes = 0;
    }

    private static final boolean queueFlash(int unit) {
        if (unitTypes[unit] != 0 && (unitFlags[unit] & 0x40) == 0) {
            unitFlags[unit] |= 0x40;
            pendingFlashes++;
            return startFlash(unit);
        }
        return false;
    }

    private static final boolean startFlash(int unit) {
        for (int slot = 0; slot < 4; slot++) {
            if (flashUnits[slot] == -1) {
                flashUnits[slot] = unit;
                switch (buildingDefs[unitTypes[unit]][0]) {
                    case 0:
                        flashSprites[slot].setSequence(3);
                        break;
                    case 1:
                        flashSprites[slot].setSequence(3);
                        break;
                    case 2:
                        flashSprites[slot].setSequence(3);
                        break;
                    case 3:
                        flashSprites[slot].setSequence(4);
                        break;
                    default:
                        break;
                }
                flashSprites[slot].play(true);
                activeFlashes++;
                if (!silentFlash) {
                    playSound("/s06");
                }
                return true;
            }
        }
        return false;
    }

    private static final void restartFlashAnimations() {
        for (int slot = 0; slot < 4; slot++) {
            if (flashUnits[slot] != -1) {
                switch (buildingDefs[unitTypes[flashUnits[slot]]][0]) {
                    case 0:
                        flashSprites[slot].setSequence(3);
                        break;
                    case 1:
                        flashSprites[slot].setSequence(3);
                        break;
                    case 2:
                        flashSprites[slot].setSequence(3);
                        break;
                    case 3:
                        flashSprites[slot].setSequence(4);
                        break;
                    default:
                        break;
                }
                flashSprites[slot].play(true);
            }
        }
    }

    private static final int updateFlashes(long elapsed) {
        if (activeFlashes == 0) {
            return 0;
        }
        for (int slot = 0; slot < 4; slot++) {
            if (flashUnits[slot] != -1) {
                if (!flashSprites[slot].isPlaying()) {
                    activeFlashes--;
                    pendingFlashes--;
                    short[] bounds = flashSprites[slot].bounds;
                    addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                    unitFlags[flashUnits[slot]] &= ~0x40;
                    flashUnits[slot] = -1;
                    requestRebuild();
                    // 所有槽位空闲后，继续处理仍在排队的单位
                    if (activeFlashes == 0 && pendingFlashes > 0) {
                        for (int i = 0; i < 512; i++) {
                            if ((unitFlags[i] & 0x40) != 0) {
                                startFlash(i);
                            }
                            if (activeFlashes == 512) {
                                break;
                            }
                        }
                    }
                } else if (flashSprites[slot].updateFrame(elapsed)) {
                    short[] bounds = flashSprites[slot].bounds;
                    addDirtyRect(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                    requestRebuild();
                }
            }
        }
        return 0;
    }

    private static final void paintFlashes(Graphics graphics) {
        for (int slot = 0; slot < 4; slot++) {
            int unit;
            if ((unit = flashUnits[slot]) != -1 && flashSprites[slot].isPlaying()) {
                flashSprites[slot].drawAt(graphics, cellXs[unit] * 24 + offsetX, cellYs[unit] * 24 + offsetY + 24);
            }
        }
    }

    private static final void initEffects() {
        selectionX = -1;
        selectionY = -1;
        initFires();
        setProgress(27);
        initIncidents();
        setProgress(29);
        initBomb();
        setProgress(30);
        initStrike();
        setProgress(33);
        initQuake();
        setProgress(35);
        initWipe();
        initFlashes();
        setProgress(38);
        initWalkers();
        setProgress(40);
    }

    private static final void releaseEffects() {
        selectionX = -1;
        selectionY = -1;
        clearFires();
        clearIncidents();
        releaseBomb();
        resetStrike();
        releaseQuake();
        releaseWipe();
        releaseFlashes();
        releaseOverlayEffects();
    }

    private static final void restartEffectAnimations() {
        restartFireAnimations();
        restartIncidentAnimations();
        restartFlashAnimations();
    }

    private static final int updateEffectSprites(long elapsed) {
        updateFireAnimations(elapsed);
        updateIncidentSprites(elapsed);
        updateBombSprites(elapsed);
        animateWalkers(elapsed);
        if (updateQuake(elapsed) == 0 && updateStrike(elapsed) == 0 && updateFlashes(elapsed) == 0) {
            return 0;
        }
        return 1;
    }

    private static final void refreshRoadWalkers() {
        adjustWalkersToStage();
    }

    /** 推进所有特效，effectsBusy 为 true 时只推进震动；返回是否需要重绘 */
    private static final boolean updateEffects(long elapsed, boolean effectsBusy) {
        if (!effectsBusy) {
            updateWalkers(elapsed);
            tickAccumulator += elapsed;
            if (tickAccumulator > 500L) {
                updateFires();
                tickIncidents();
                tickBomb();
                tickQuake();
                tickAccumulator = 0L;
            }
        } else {
            tickAccumulator += elapsed;
            if (tickAccumulator > 500L) {
                tickQuake();
                tickAccumulator = 0L;
            }
        }
        if (0 == updateEffectSprites(elapsed)) {
            return false;
        }
        return true;
    }

    private static final void paintEffects(Graphics graphics) {
        graphics.setClip(0, 24, 208, 169);
        paintFires(graphics);
        paintBomb(graphics);
        drawWalkers(graphics);
        paintIncidents(graphics);
        paintStrike(graphics);
        paintFlashes(graphics);
    }

	// menu loading: the title scene (backdrop map /m1, its scroll limits, clouds and figures) and the
	// main menu set mn1; after startTitleScene(), whose slide start resetTitleView uses
	private static final void buildMenus() {
		loadTitleMap();
		resetTitleView();
		initTitleSprites();
		openMenuSet(1);
	}

	// hide in play, after the popup is opened: nothing to build, openCellActionRing fills the popup
	private static final void buildPauseMenu() {
	}

	// bring the map cursor and the view to cell (x, y): the bomb (tickBomb) uses it right before its
	// message; store the spot, then jump there (the fire only stores it for its message's "go to" key)
	private static final void centerOn(int x, int y) {
		setSelection(x, y);
		commitSelection();
	}

	// end of a load (game, menu) and after show: rebuild the map buffer and redraw the whole screen
	private static final void finishLoading() {
		requestRebuild();
		applyScroll();
		addDirtyRect(0, 0, 208, 208);
	}

	// boot: load the first-run menu set mn0 (language, sound on/off) and open its screen 0
	private static final void initMenus() {
		openMenuSet(0);
	}

	// boot (19), common loading (13) and show in play: the font (texts are encoded with it, so it comes
	// before loadTexts) and the panel corners that every screen's frames use (state 20 draws them at once)
	private static final void loadCommonData() {
		loadFontNumber(0, 0);
		loadCornerImages();
	}

	// image groups of the loaders: 0 and 2 game only, 1 and 3 game and menus, 4 always (boot, 13, 14)
	private static final void loadImageSet(int set) {
		initImageBuilder();                      // the release steps before it free the image buffers
		switch (set) {
			case 0:
				loadRingIcons();        // action-ring icons
				break;
			case 1:
				loadHudImages();     // HUD and soft-key icons
				break;
			case 2:
				loadCoImages();      // advisor frames /CO1-4 and the help portrait
				break;
			case 4:
				loadCursorImages();       // menu arrows, cursor, cell marker, blocked marker
				break;
			default:
				break;               // set 3: no loader left (the corners come with loadCommonData)
		}
	}

	// menu loading: nothing to preload, the effects are created when played (playSound)
	private static final void loadMenuSounds() {
	}

	// menu loading: only the menu pages, as a language change in the menu does (applyLanguage)
	private static final void loadMenuTexts() {
		initTextTables();
		loadLanguageNames();
		loadStringPage(4);
		loadStringPage(3);
		loadStringPage(1);
	}

	// game loading: nothing left to load here; the board sprites come with initEffects,
	// the map cursors with loadWorldMap
	private static final void loadPlayerSprites() {
	}

	// boot and common loading: nothing to preload, the effects (/sNN) are created when played (playSound)
	private static final void loadSounds() {
	}

	// boot and common loading: language names and every text page, as a language change in play does
	// (applyLanguage); the font must be loaded first
	private static final void loadTexts() {
		initTextTables();
		loadLanguageNames();
		loadStringPage(4);
		loadStringPage(3);
		loadStringPage(2);
		loadStringPage(0);
		loadStringPage(1);
	}

	// first menu loading only (titleLoaded): nothing; the title images and sprites are freed by
	// releaseTitleScene and so are loaded every time (loadTitleImages, buildMenus)
	private static final void loadTitleAssets() {
	}

	// game loading: load the in-game menu set mn2 (menuSet 2), whose screen 0 the menu key opens
	private static final void loadGameMenus() {
		openMenuSet(2);
	}

	// menu loading after a game or the ending: drop the level (units, map, world map, stage arrays),
	// the board effects, the ending scene and the advisor frames
	private static final void releaseGameData() {
		releaseLevel();
		releaseEffects();
		releaseEndingAssets();
		releaseCoImages();
	}

	// drop the road walkers built by initWalkers (effects manager release, like releaseFlashes)
	private static final void releaseOverlayEffects() {
		walkerTimer = 0L;
		activeWalkers = 0;
		walkerSprites = null;
		walkerStates = null;
	}

	// game load: view back to the map origin (setupLevel then centres a map smaller than the screen)
	private static final void resetCamera() {
		setOrigin(0, 0);
	}

	// boot: nothing to reset here (records are read by persistSettings and persistState, the building table by loadBuildingDefs)
	private static final void resetProgress() {
	}

	// after a long load (and on show): restart the frame clocks so the load does not count as one long frame
	private static final void resetTimers() {
		setTimingEnabled(true);
	}

	// round end (best score just updated) and exit with save (state 21): write record 1, options and
	// best scores, keeping the stored flags and saved level
	private static final void saveProgress() {
		persistSettings(true, true);
	}

	// sound bank 0 boot, 1 menu, 2 game: no bank table exists, every effect is one /sNN file (playSound)
	private static final void selectSoundBank(int bank) {
	}

	// map view origin (offsetX, offsetY)
	private static final void setOrigin(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	// the loaders switch the run loop's repaint() off while they load and back on when done (run())
	private static final void setRepaint(boolean enabled) {
		repaintEnabled = enabled;
	}

	// MIDlet startApp after a pause (after resumeGame): restart the frame clock so the pause does not count
	// as one long frame, and set run() going again through callSerially if the loop had stopped
	public static final void start() {
		setTimingEnabled(true);
		if (!canvasActive) {
			canvasActive = true;
			display.callSerially(instance);
		}
	}

	// menu action 4: nothing to do here (level start is action 2, fast game 3, continue 5)
	private static final void startNewGame() {
	}

	// open the action panel on the faction chosen on the world map (caller set actionRingOpen, selectedRingSlot = -1):
	// start on the top cross (state 0) with the slots growing in again, and pick the slot images for that faction
	private static final void openActionPanel() {
		diplomacyState = 0;
		ringFullyOpen = false;
		phase = 0;
		selectActionImages();
	}

	// hide in play, after the popup is opened: no animation runs then to stop
	private static final void stopAnimations() {
	}
}
