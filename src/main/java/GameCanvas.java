import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
	private static byte[][] tileRows;
	private static byte[][][] mapLayers;
	private static byte[] cacheA;
	private static byte[] flagBytes2;
	private static int pngPos;
	private static int chunkStart;
	private static int[] cellFlags3;
	public static byte[] pngHeader = {(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0 };
	public static byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, (byte) 174, 66, 96, (byte) 130 };
	private static char[] charBuffer;
	private static int previousImage;
	private static int previousColor;
	private static int textOffset;
	private static byte defaultPriority;
	private static short[] highPriorities;
	private static short[] iconStates2;
	private static short[] iconStates4;
	private static short[] iconStates6;
	private static short[] iconStates9;
	private static Image[] systemIcons;
	private static int previousLineRise;
	private static int previousTopDist;
	public static int[][] iconStates3;
	public static int[][] iconStates14;
	public static int[] iconStates17 = new int[1];
	public static int[] iconStates16 = new int[1];
	public static int tickCount;
	public static int currentBadChar;
	private static int currentBadCharOffset;
	private static boolean isShieldActivated = false;
	public static boolean isQuiting = false;
	private static int brightnessLevel = 0;
	private static int templeQuests = 0;
	private static int currentRow;
	public static boolean gatherProps = false;
	public static boolean footprintShot = false;
	public static int backgroundColor;
	private static boolean badCharsInitialized = false;
	public static Image backBuffer;
	public static Graphics backGraphics;
	private static short[][] regions = new short[30][4];
	private static byte dataTable = 0;
	private static short seesawLevel1;
	private static short seesawLevel2;
	private static short pivotLevel1;
	private static short pivotLevel2;
	private static boolean iconStatesVisible;
	private static int iconStates8;
	private static int currentCampaign;
	private static int lastMethod;
	private static short[][] iconStates18;
	public static Image[] borderImages;
	public static short[][] iconStates19;
	public static short displayLevel;
	public static int[][] iconStates25;
	public static short[] currentQuestProgress;
	public static byte mode;
	public static byte difficultyLevel;
	public static int iconStates10;
	public static int selectedRow;
	public static int eventFlags = 0;
	public static int dockerType = 0;
	private static int viewWidth = 208;
	private static int viewHeight = 208;
	private static int viewX = 0;
	private static int viewY = 0;
	private static int clipWidth = 208;
	private static int clipHeight = 208;
	private static byte currentSound = -1;
	public static short[] soundQueue = null;
	private static int playingSound = -1;
	private static int queuedSound = -1;
	private static Player[] soundPlayers = new Player[21];
	private static boolean[] soundPrefetched = new boolean[21];
	private static byte[] soundStates = new byte[21];
	public static int musicState = -1;
	public static boolean soundPaused = false;
	private static char[] punctuation = {'.', ',', ';', ':', '?', '!'};
	private static char wrapChar;
	private static char breakChar;
	private static short[][] iconStates27;
	private static int activeProps;
	private static short[][] activeGraphs;
	private static byte[] iconStateBytes;
	private static byte difficulty;
	private static short[][] iconStates20;
	private static byte[] attackableMonsters;
	public static byte gameMode;
	private static short[][] fruits;
	private static short[][][] iconStates24;
	private static short previousRoom;
	private static short[] iconStates32;
	private static short[] emptyChars;
	private static short[][] listFruits;
	private static int activeEvents;
	private static int townChestsCount;
	private static boolean suspended;
	private static boolean inputLocked;
	private static int iconStates46 = -1;
	public static GameCanvas instance;
	private static Display display;
	public static int gameState;
	private static boolean canvasActive = true;
	private static boolean musicEnabled = true;
	private static long lastTickTime;
	private static long lastCallTime = System.currentTimeMillis();
	public static boolean restartOnFail = false;
	private static boolean loaded = false;
	public static Random random;
	private static boolean active;
	private static boolean busy;
	private static boolean paused;
	public static boolean assetsLoaded = false;
	private static boolean firstFrame = true;
	private static byte[] defaultFrames = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	private static long frameCountInitial = 0L;
	private static Image splashImage = null;
	private static int[][] keyRepeat = {{2, 200, 0, 0}, {3, 200, 0, 0}, {0, 200, 0, 0}, {1, 200, 0, 0}, {5, -1, 0, 0},
			{4, 1000, 0, 0}, {6, 1000, 0, 0}};
	private static int[][] keyBindings = {{2, 52, -3}, {3, 54, -4}, {0, 50, -1}, {1, 56, -2}, {5, -6}, {4, -7, 53, 53, -5},
			{6, 48}};
	private static byte[] keyStates;
	private static byte[] keyPressedStates;
	private static byte[] keyReleasedStates;
	private static byte[] keyHeldStates;
	private static byte[] keyRepeatStates;
	private static byte[][] textLines;
	private static byte[] textBuffer;
	public static byte[] saveData;
	public static int screenW;
	public static int screenH;
	private static Image titleImage;
	private static Image logoImage;
	private static Image frameImage;
	private static Image arrowImage;
	private static Image cursorImage;
	private static Image panelImage;
	private static Image iconImage;
	private static int menuX;
	private static int menuY;
	private static int menuWidth;
	private static int menuHeight;
	private static int menuSelection;
	private static int menuScroll;
	private static int menuCount;
	private static long menuTime;
	private static byte menuType;
	private static boolean menuVisible;
	private static boolean menuChanged;
	private static boolean menuLocked;
	private static int cursorX;
	private static int cursorY;
	private static int cursorFrame;
	private static boolean upHeld;
	private static boolean downHeld;
	private static boolean leftHeld;
	private static boolean rightHeld;
	private static int scrollX;
	private static int scrollY;
	private static int scrollTargetX;
	private static int scrollTargetY;
	public static byte[] mapData;
	public static int mapWidth;
	public static int mapHeight;
	private static byte[] collisionData;
	public static int cameraX;
	public static int cameraY;
	public static int cameraTargetX;
	public static int cameraTargetY;
	private static int shakeTime;
	private static boolean shaking;
	private static int shakeX;
	private static int shakeY;
	private static boolean fading;
	private static Image[] fadeImages;
	private static Image[] overlayImages;
	private static boolean soundLoaded;
	private static boolean vibrationEnabled;
	private static boolean lightsOn;
	public static boolean helpShown;
	private static boolean hintShown;
	public static boolean tutorialDone;
	private static boolean tutorialActive;
	private static long pauseTime;
	private static long resumeTime;
	private static byte speedFactor = 1;
	private static boolean levelComplete;
	public static int score;
	public static int[] scores;
	public static int[] highScores;
	public static byte[][][] levelLayers;
	public static byte[][][] levelObjects;
	public static boolean[][] levelUnlocked;
	public static int levelCount;
	public static String[] levelNames;
	public static byte[] levelStars;
	public static byte[] levelMedals;
	public static int currentLevel;
	public static byte[] itemCounts;
	public static byte[] itemTypes;
	public static byte[] itemFlags;
	public static int itemCount;
	public static byte[] upgradeLevels;
	public static byte[] upgradeCosts;
	public static byte[] upgradeMax;
	public static int coins = 0;
	public static int gems = 0;
	public static int bonusCoins = 0;
	public static int bonusGems = 0;
	public static byte[] weaponOrder = {5, 2, 3, 4, 6};
	public static int weaponIndex;
	public static int weaponAmmo;
	public static int killCount = 0;
	public static int shotCount = 0;
	public static Image[] weaponImages;
	public static Image[] enemyImages;
	public static Entity player;
	public static Entity boss;
	public static byte playerState;
	public static byte bossState;
	public static int lifeBarWidth = 30;
	public static byte waveIndex = 0;
	public static int waveTimer = 0;
	public static byte lives = 1;
	public static String message;
	public static byte messageType;
	public static boolean messageShown = false;
	private static boolean messagePending;
	public static short[] messageIds;
	public static int multiplier = 1;
	public static byte comboLevel;
	public static byte comboCount;
	private static byte hitFlash;
	private static int hitX;
	private static int hitY;
	private static int hitTime;
	private static boolean bonusActive;
	private static int bonusTime;
	private static boolean shieldOn;
	private static int shieldTime;
	private static boolean warpActive;
	private static byte warpState;
	public static byte gameSpeed = 0;
	private static short[] stageData;
	private static boolean stageLoaded;
	private static int stageX;
	private static int stageY;
	private static byte stageType;
	private static boolean bossWarning = false;
	private static Image hudImage;
	private static Image lifeImage;
	private static Image bombImage;
	private static int hudX;
	private static int hudY;
	private static int lifeX;
	private static int lifeY;
	private static int bombX;
	private static int bombY;
	private static int scoreX;
	private static int scoreY;
	private static long hudTime;
	private static Image pauseImage;
	private static boolean pauseShown;
	private static boolean pauseChanged;
	private static int pauseSelection;
	private static byte[][] fontData;
	private static short[] fontWidths;
	private static boolean drawBackground = true;
	private static boolean drawForeground = true;
	public static boolean upPressed;
	public static boolean downPressed;
	public static boolean leftPressed;
	public static boolean rightPressed;
	private static int keyCode;
	public static int pointerX;
	public static int pointerY;
	private static byte[] rankLevels = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static int[] rankScores = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static byte[] rankStages = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static byte[] rankLives = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static String[] rankNames = {"", "", "", "", "", "", "", "", "", ""};
	private static int rankCount = 0;
	private static int tableX;
	private static int tableY;
	private static int tableWidth;
	private static int tableHeight;
	private static int rowHeight;
	private static int columnWidth;
	private static int highlightRow;
	private static int highlightColumn;
	private static int blinkRow;
	private static int blinkState;
	private static long tableTime;
	private static int entryIndex;
	private static int entryChar;
	private static int entryLength;
	private static long entryTime;
	private static int effectX;
	private static int effectY;
	private static int effectWidth;
	private static int effectHeight;
	private static int effectFrame;
	private static int effectCount;
	private static int effectSpeed;
	private static int effectColor;
	private static int effectDelay;
	private static int effectPhase;
	private static boolean effectActive;
	private static int explosionX;
	private static int explosionY;
	private static int explosionFrame;
	private static int[] weaponAmmoCounts = {0, 0, 0, 0, 6};
	private static int[] weaponTimers = {0, 0, 0, 0, 0};
	private static short[] weaponOffsets = {-5, 5, 2, 4, 6};
	private static byte[] whichStarSide = {1, 0, 1, 1, 0};
	private static byte[] isDasher = {1, 0, 1, 1, 0};
	private static byte[] isShooter = {0, 0, 0, 0, 0};
	private static short[] progressiveDamage = {10, 20, 20, 40, 2};
	private static int[] currentShootFrame = {0, 0, 0, 0, 0};
	private static int[] previousShooterFrame = {0, 0, 0, 0, 0};
	private static int[] idles = {5, 2, 3, 4, 6};
	private static int[] engineOrder = {6, 4, 3, 2, 5};
	private static int[] hurtShootDelay = {0, 0, 0, 0, 0};
	private static byte[] basicCost = {3, 1, 25, 4, 12};
	private static int[] shotType = {5, 2, 3, 4, 6};
	private static byte[] combo = {64, 16, 64, 20, 64};
	private static int shotX;
	private static int shotY;
	private static int shotFrame;
	private static int[] shotXs;
	private static int[] shotYs;
	private static byte[] shotStates;
	private static long shotTime;
	private static Entity shotEntity;
	private static int[] enemyXs;
	private static int[] enemyYs;
	private static byte[] enemyStates;
	private static long enemyTime;
	private static Entity[] enemies;
	private static byte enemyCount = 0;
	private static Entity[] bullets;
	private static byte[] bulletStates;
	private static byte[] bulletTypes;
	private static Image bulletImage;
	private static Image enemyBulletImage;
	private static Entity explosion;
	private static int bossX;
	private static int bossY;
	private static int bossHealth;
	private static int bossMaxHealth;
	private static int bossPhase;
	private static int bossTimer;
	private static int bossFrame;
	private static boolean bossActive;
	private static boolean bossDefeated;
	private static byte bossType = 0;
	private static Image backgroundImage;
	private static Image cloudImage;
	private static Image groundImage;
	private static Image treeImage;
	private static Image rockImage;
	private static Image skyImage;
	private static Image sunImage;
	private static Image starImage;
	private static Image waterImage;
	private static Image bridgeImage;
	private static Image signImage;
	public static Image shadowImage;
	public static int shadowOffset;
	private static int shadowAlpha;
	private static boolean shadowVisible;
	private static short[] paletteLayers;
	private static short[] previousPaletteLayers;
	private static boolean paletteChanged;
	private static long paletteTime;
	private static Image menuBackground;
	private static Image menuFrame;
	private static Image menuArrowLeft;
	private static Image menuArrowRight;
	private static Image menuArrowUp;
	private static Image menuArrowDown;
	private static Image menuCursor;
	private static Image menuTitle;
	private static Image menuLogo;
	private static Image menuButton;
	private static Image menuButtonSelected;
	private static Image menuCheck;
	private static Image menuCheckSelected;
	private static Image menuSlider;
	private static Image menuSliderKnob;
	private static Image menuIconSound;
	private static Image menuIconMusic;
	private static Image menuIconVibra;
	private static Image menuIconHelp;
	private static Image menuIconExit;
	private static boolean menuOpen;
	private static boolean menuAnimating;
	private static boolean menuDirty;
	private static int menuIndex;
	private static int menuOffset;
	private static Image[] menuIcons;
	private static int menuIconCount;
	private static Image dialogImage;
	private static Image dialogCorner;
	private static Image dialogEdge;
	private static Image dialogArrow;
	private static Image dialogIcon;
	private static boolean dialogOpen;
	private static boolean dialogConfirm;
	private static boolean dialogWaiting;
	private static int dialogX;
	private static int dialogY;
	private static int dialogWidth;
	private static Entity[] pickups;
	private static int[] pickupTimes;
	private static Entity[] powerUps;
	private static byte[] powerUpStates;
	private static byte powerUpCount;
	private static int powerUpTimer;
	private static Entity[] particles;
	private static int[] particleTimes;
	private static byte[] particleStates;
	private static byte particleCount;
	private static int particleTimer;
	private static Entity cursorEntity;
	private static byte[] cursorStates;
	private static byte cursorState;
	private static Entity markerEntity;
	private static byte markerState;
	private static Entity arrowEntity;
	private static int arrowX;
	private static int arrowY;
	private static short[] arrowPath;
	public static byte arrowDirection;
	private static int[] waypoints;
	private static int waypointIndex;
	public static boolean pathDone;
	public static byte targetColumn;
	public static byte targetRow;
	private static int targetTimer;
	private static int[] targetXs;
	private static int targetCount;
	private static int[] targetYs;
	private static int targetIndex;
	public static long sessionStart = 0L;
	public static int sessionScore;
	public static int sessionTime;
	public static boolean sessionActive = false;
	private static byte trailLength;
	private static Entity[] trailEntities;
	private static int[] trailTimes;
	private static byte trailCount;
	private static int trailTimer;
	private static Entity[] decorations;
	private static byte[][] decorationData;
	private static long decorationTime;
	public static int statKills;
	public static int statShots;
	public static int statHits;
	public static int statDeaths;
	public static int statBonuses;
	public static int statCoins;
	public static int statTime;
	public static int statLevel;
	public static int statBest;
	public static int statTotal;
	public static byte statRank;
	public static byte statMedal;
	public static byte statStars;
	public static byte statGrade;
	public static int resultX;
	public static int resultY;
	public static int resultWidth;
	public static int resultHeight;
	public static int resultLine;
	public static int resultScroll;
	public static int resultFrame;
	public static int resultCount;
	public static int resultTarget;
	public static int resultSpeed;
	public static int resultDelay;
	public static boolean resultShown;
	public static short resultId;
	private static Image resultImage;
	private static Image medalImage;
	private static int tickerX;
	private static int tickerY;
	private static int tickerWidth;
	private static int tickerSpeed;
	private static int tickerOffset;
	private static int tickerLength;
	private static int tickerIndex;
	private static int tickerDelay;
	private static int tickerColor;
	private static int tickerTimer;
	private static int tickerState;
	private static int tickerStart;
	private static int tickerEnd;
	public static boolean tickerActive;
	private static int loaderStep;
	private static int loaderTotal;
	private static int loaderX;
	private static int loaderY;
	private static Image loaderImage;
	private static int loaderState = -1;
	private static Image itemIconImage;
	private static Image keyImage;
	private static Image doorImage;
	private static Image chestImage;
	private static Image coinImage;
	private static Image gemImage;
	private static Image heartImage;
	private static Image clockImage;
	private static Image bombIconImage;
	private static Image starIconImage;
	private static Image lockImage;
	private static int iconX;
	private static int iconY;
	private static int iconFrame;
	private static int iconCount;
	public static int[] iconXs;
	public static int[] iconYs;
	public static int areaLeft;
	public static int areaTop;
	public static int areaRight;
	public static int areaBottom;
	public static int areaWidth;
	public static int areaHeight;
	private static Entity leftDoor;
	private static Entity rightDoor;
	private static Entity upperDoor;
	private static Entity lowerDoor;
	private static int doorTimer;
	private static byte doorState;
	private static int doorX;
	private static int doorY;
	private static Image doorOverlay;
	public static byte doorType;
	private static int warpX;
	private static int warpY;
	private static int warpTimer;
	private static Image warpImage;
	public static int warpTarget;
	public static byte warpColumn;
	public static byte warpRow;
	public static int bonusX;
	public static int bonusY;
	public static int bonusValue;
	public static Entity bonusEntity;
	public static Entity starEntity;
	public static Entity heartEntity;
	public static Entity keyEntity;
	public static Image bonusImage;
	public static Image rewardImage;
	public static int[] rewardXs;
	public static int[] rewardYs;
	public static int rewardCount;
	public static int rewardIndex;
	public static Entity guardEntity;
	public static Entity scoutEntity;
	public static Entity turretEntity;
	public static Entity droneEntity;
	public static Entity mineEntity;
	public static int[] guardXs;
	public static int[] guardYs;
	public static int[] turretXs;
	public static int[] turretYs;
	private static int panelX;
	private static int panelY;
	private static int panelWidth;
	private static int panelHeight;
	private static int panelLeft;
	private static int panelTop;
	private static int panelRight;
	private static int panelBottom;
	private static int panelScroll;
	private static int panelLines;
	private static int panelLine;
	private static int panelPage;
	private static int panelPages;
	private static int panelSpeed;
	private static int panelDelay;
	private static int panelState;
	private static String panelText;
	public static boolean panelVisible;
	private static int panelFrame;
	private static int panelTimer;
	private static short[] panelIds;
	private static int popupX;
	private static int popupY;
	private static Image popupImage;
	private static int popupWidth;
	private static int popupHeight;
	private static int popupFrame;
	private static int popupTimer;
	private static int popupState;
	private static boolean firstPaint = true;
	private static long lastPaintTime = 0L;

	private static final void buildCrcTable() {
		if (cellFlags3 != null) {
			return;
		}
		cellFlags3 = new int[256];
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int j = 8; --j >= 0;) {
				if ((crc & 1) != 0) {
					crc = 0xedb88320 ^ (crc >>> 1);
				} else {
					crc >>>= 1;
				}
			}
			cellFlags3[i] = crc;
		}
	}

	private static final void loadPalettes() {
		if (tileRows != null) {
			return;
		}
		try {
			DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream("/Pal.bin"));
			int palCount = is.read();
			tileRows = new byte[palCount][];
			for (int i = 0; i < palCount; i++) {
				short palLen = is.readShort();
				tileRows[i] = new byte[palLen];
				int size = 0;
				for (int remaining = palLen; (size = is.read(tileRows[i], size, remaining)) < remaining; remaining -= size)
					;
			}
			is.close();
		} catch (Exception e) {
			// loading failures are ignored
		}
	}

	private static final void loadStyles() {
		if (mapLayers != null) {
			return;
		}
		try {
			DataInputStream is = new DataInputStream(Class.forName("M").getResourceAsStream("/Sty.bin"));
			int stylesCount = is.read();
			mapLayers = new byte[stylesCount][][];
			for (int i = 0; i < stylesCount; i++) {
				int pairsNum = is.read();
				mapLayers[i] = new byte[pairsNum][];
				int pairLen = is.read();
				for (int j = 0; j < pairsNum; j++) {
					int size = 0;
					int extra = pairLen;
					if (j == 0) {
						extra++;
					}
					mapLayers[i][j] = new byte[extra];
					for (; (size = is.read(mapLayers[i][j], size, extra)) < extra; extra -= size)
						;
				}
			}
			is.close();
		} catch (Exception e) {
			// loading failures are ignored
		}
	}

	// Returns a copy of a palette whose colours are swapped by the style entries in layer
	private static byte[] remapPalette(byte palIndex, short[] layer) {
		byte[] tmpPal = new byte[tileRows[palIndex].length - 4];
		System.arraycopy(tileRows[palIndex], 0, tmpPal, 0, tmpPal.length);
		for (int i = 0; i < layer.length; i++) {
			if (layer[i] == -1) {
				continue;
			}
			int styleIndex = (layer[i] >>> (6 + 2)) & 0xFF;
			int index = layer[i] & 0xFF;
			byte[] ref = mapLayers[styleIndex][0];
			if (ref[0] != palIndex) {
				continue;
			}
			byte[] newPal = mapLayers[styleIndex][index + 1];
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
		cacheA[pngPos++] = (byte) ((val >>> 24) & 0xFF);
		cacheA[pngPos++] = (byte) ((val >>> 16) & 0xFF);
		cacheA[pngPos++] = (byte) ((val >>> 8) & 0xFF);
		cacheA[pngPos++] = (byte) ((val) & 0xFF);
	}

	private static long crc32(byte[] buf, int pos, int len) {
		int crc = 0xffffffff;
		while (--len >= 0) {
			crc = cellFlags3[(crc ^ buf[pos++]) & 0xff] ^ (crc >>> 8);
		}
		return ~crc & 0xffffffffL;
	}

	// Builds an indexed PNG from the raw image held in flagBytes2, using the chosen palette
	private static final Image createPngImage(byte palColor, short[] layer) {
		int w = flagBytes2[0] & 0xFF;
		int h = flagBytes2[1] & 0xFF;
		// -1 selects the palette stored in the image (byte 2), falling back to palette 0
		if (palColor == -1) {
			palColor = (byte) flagBytes2[2];
		}
		if (palColor == -1) {
			palColor = 0;
		}

		int crc;
		int len = tileRows[palColor].length - 4;
		pngPos = 0;

		System.arraycopy(pngHeader, 0, cacheA, 0, pngHeader.length);
		pngPos += pngHeader.length;
		cacheA[19] = (byte) w;
		cacheA[23] = (byte) h;
		crc = (int) crc32(cacheA, 12, 17);
		writeInt(crc);

		writeInt(len);
		chunkStart = pngPos;
		//write PLTE chunk header
		cacheA[pngPos++] = (byte) 80;
		cacheA[pngPos++] = (byte) 76;
		cacheA[pngPos++] = (byte) 84;
		cacheA[pngPos++] = (byte) 69;
		if (layer == null) {
			System.arraycopy(tileRows[palColor], 0, cacheA, pngPos, len + 4);
			pngPos += len + 4;
		} else {
			byte[] data = remapPalette(palColor, layer);
			System.arraycopy(data, 0, cacheA, pngPos, len);
			pngPos += len;
			crc = (int) crc32(cacheA, chunkStart, pngPos - chunkStart);
			writeInt(crc);
		}
		writeInt(1);
		//write tRNS chunk: palette entry 0 is fully transparent
		chunkStart = pngPos;
		cacheA[pngPos++] = (byte) 116;
		cacheA[pngPos++] = (byte) 82;
		cacheA[pngPos++] = (byte) 78;
		cacheA[pngPos++] = (byte) 83;
		cacheA[pngPos++] = (byte) 0;
		crc = (int) crc32(cacheA, chunkStart, pngPos - chunkStart);
		writeInt(crc);
		len = (w + 1) * h;
		writeInt(len + 11);
		//write IDAT chunk header
		chunkStart = pngPos;
		cacheA[pngPos++] = (byte) 73;
		cacheA[pngPos++] = (byte) 68;
		cacheA[pngPos++] = (byte) 65;
		cacheA[pngPos++] = (byte) 84;
		// zlib header followed by a single stored deflate block
		cacheA[pngPos++] = (byte) 0x78;
		cacheA[pngPos++] = (byte) 0xda;
		cacheA[pngPos++] = (byte) 0x01;
		// little-endian block length and its one's complement
		cacheA[pngPos++] = (byte) (len & 255);
		cacheA[pngPos++] = (byte) ((len >>> 8) & 255);
		cacheA[pngPos] = (byte) ~cacheA[pngPos - 2];
		pngPos++;
		cacheA[pngPos] = (byte) ~cacheA[pngPos - 2];
		pngPos++;
		int z = 0;
		int y = 4;
		while (z < h) {
			cacheA[pngPos++] = (byte) 0;
			System.arraycopy(flagBytes2, y, cacheA, pngPos, w);
			pngPos += w;
			y += w;
			z++;
		}
		// precomputed Adler-32 and IDAT CRC stored after the pixels
		System.arraycopy(flagBytes2, y, cacheA, pngPos, 8);
		pngPos += 8;
		System.arraycopy(pngTrailer, 0, cacheA, pngPos, pngTrailer.length);
		pngPos += pngTrailer.length;
		Image ret = Image.createImage(cacheA, 0, pngPos);
		return ret;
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

	public static final void init() {
		allocBuffers(7000);
	}

	public static final void allocBuffers(int imgsBufferSize) {
		loadPalettes();
		loadStyles();
		if (cacheA == null) {
			cacheA = new byte[imgsBufferSize + 861];
		}
		if (flagBytes2 == null) {
			flagBytes2 = new byte[imgsBufferSize];
		}
		buildCrcTable();
	}
}
