import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static short[] cellFlags;
    private static short[] cellFlags2;
    private static short[] bodyCells;
    private static int baseline;

    // Event queue: tick methods walk [0, eventCount) and act on the action identifier.
    public static int[] actionQueue = new int[1];
    public static int eventCount;

    private static boolean paused = false;
    private static boolean flashing = false;
    private static short cameraY;
    public static short offsetX;
    public static int offsetY;
    private static int clipW = 208;
    private static int drawY = 0;
    private static int cellOffset = 0;
    private static int clipH = 208;
    private static int maxX = 208;
    private static byte currentPanel = -1;
    private static short[][] frameTable;
    private static boolean canUndo;
    public static int gameState;
    private static boolean optionEnabled;
    private static Image arrowUp;
    private static Image arrowDown;
    private static Image arrowLeft;
    private static Image arrowImage;
    private static boolean flagE;
    private static boolean flagF;
    private static boolean flagG;
    private static boolean flagH;
    private static boolean flagI;
    private static boolean flagJ;
    private static int actionType;
    public static boolean fastMode;
    private static boolean exiting;
    public static String[] labels;
    public static int labelCount;
    public static byte[] highScores;

    // 5 disables the slot highlighting on selection
    public static byte battleState;
    public static byte cursorMode = 1;
    public static byte capitalType;
    private static int bonusC;
    private static boolean doneFlag;
    private static boolean autoSave;
    private static int baseScore;
    private static int bombsLeft;
    private static int energy;
    private static int bonusLevel;
    private static int lastTickTime;
    private static int attackBonus;
    private static int defenseBonus;
    private static int castleBonus;
    private static int cooldownValue;
    private static int cash;
    private static int labelOffset;
    private static int budget;
    private static int[] delayTimers = {0, 0, 0, 0, 0};
    private static short[] deltas = {-5, 5, 2, 4, 6};
    private static byte[] deltaSides = {1, 0, 1, 1, 0};
    // Bit 0 marks entries that count toward the stats panel bonuses
    private static byte[] flagBytes = {64, 16, 64, 20, 64};
    private static int cbCounter;
    private static Image imageBackdrop;
    private static Image imageSideTab;
    private static Sprite cursorItem;
    private static int slotA;
    private static int slotB;
    private static int slotC;
    private static int mainText;
    private static int extraText;
    private static int softKeyLabel;
    private static int buildSoftKeyLabel;
    private static boolean buildModeOn;
    private static boolean finished;
    private static Image gameBackground;
    public static Image currentImage2;
    public static int buttonX;
    private static int buttonCode;
    private static short[] imageStar;
    private static Image emptyBlock;
    private static Image imageMenuB;
    private static Image imageMenuC;
    private static Image imageMenuD;
    private static Image imageMenuE;
    private static Image floorBlock;
    private static Image doorBlock;
    private static Image imageMenuG;
    private static Image imageMenuH;
    private static Image imageMenuI;
    private static Image imageMenuJ;
    private static Image imageMenuK;
    private static Image imageMenuL;
    private static Image hintBlock;
    private static Image imageMenuN;
    private static Image imageMenuO;
    private static Image imageMenuP;
    private static Image imageMenuQ;
    private static Image imageMenuR;
    private static Image imageMenuS;
    private static boolean assetsLoaded;
    private static boolean bonusFlag;
    private static boolean busy3;
    private static int phase;
    private static int countdown;
    private static Image[] actionImages;
    private static int lastIndex2;
    public static int currentLevel;
    public static int bonusLevelB;
    public static int bonusCount;
    public static int bonusLevelC;
    private static int labelRowA;
    private static int labelRowB;
    private static int labelRowC;
    private static int labelRowD;
    private static int headerLabel;
    private static int firstRowLabel;
    private static int secondRowLabel;
    private static int fourthRowLabel;
    private static int sideOneLoss;
    private static int sideTwoLoss;
    private static int sideOneGain;
    private static int sideTwoGain;
    private static int subtotalLabel;
    private static int totalLabel;
    private static int thirdRowLabel;
    private static int infoLabelTop;
    private static int infoLabelBottom;

    // Stats panel navigation: page (0 or 1), row and column
    private static int statsPage;
    private static int statsRow;
    private static int statsColumn;
    private static String selectedLabel;

    private static final void drawBackground(Graphics g) {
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

	if (finished) {
	    g.drawImage(imageSideTab, 206, 34, 24);
	    drawWrapped(g, mainText, 0, 100, 208, 50, 0, 17);
	} else {
	    if (currentLevel < 10) {
		g.drawImage(imageSideTab, 206, 120, 10);
		if (imageBackdrop != null) {
		    g.drawImage(imageBackdrop, 104, 35, 17);
		}
		if (!fastMode) {
		    drawTokens(g, slotA, 99, 35 + imageBackdrop.getHeight() * 4 / 5, 3);
		} else {
		    drawTokens(g, slotA, 104, 35 + imageBackdrop.getHeight() + 2, 3);
		}
		if (!fastMode) {
		    // Level number
		    drawNumber(g, currentLevel + 1, 124, 35 + imageBackdrop.getHeight() * 4 / 5, 3);

		}

		if (slotB != -1) {

		    drawTokens(g, slotB, 104, 35 + imageBackdrop.getHeight(), 17);
		}
		if (fastMode) {
		    if (mainText != -1) {
			drawWrapped(g, mainText, 0, 108, 208, 50, 0, 3);
		    }
		} else {
		    if (slotC != -1) {
			drawTokens(g, slotC, 104, 85, 17);
		    }

		    if (mainText != -1) {
			drawWrapped(g, mainText, 0, 105, 208, 50, 0, 3);
		    }
		    if (extraText != -1) {
			drawWrapped(g, extraText, 0, 105 + 13 * countLines(mainText, 208), 208, 50, 0, 3);
		    }
		}

	    }

	}

    }

    private static final void drawBottomBar(Graphics g) {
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
	cursorItem.draw(g, phase, 178);

	if (buildModeOn) {
	    drawTokens(g, buildSoftKeyLabel, 208, 204, 40);
	} else {
	    drawTokens(g, softKeyLabel, 208, 204, 40);
	}
    }

    public static final void setProgress(int p) {
	if (phase < 198) {
	    phase = 198 * p / 100;
	} else {
	    phase = 0;
	}
	refreshProgress();

    }

    private static final void updateScreenOne() {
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

    private static final void resetTabs() {
	loadLabels();

	statsPage = 0;
	statsRow = 0;
	statsColumn = 0;
    }

    private static final void loadLabels() {

	headerLabel = 0xe1;
	firstRowLabel = 0xe2;
	subtotalLabel = 0xe6;
	totalLabel = 0xe7;
	thirdRowLabel = 0xe4;
	infoLabelTop = 0xd4;
	infoLabelBottom = 0xc2;
	secondRowLabel = 0xe3;
	fourthRowLabel = 0xe5;

	for (int abilIdx = 0; abilIdx < labelCount; abilIdx++) {
	    if (highScores[abilIdx] == capitalType) {

		selectedLabel = labels[abilIdx];
		break;

	    }
	}

	initPositions2();

    }

    private static final void drawStatsPanel(Graphics g) {
	g.setClip(0, 0, 208, 208);
	// Collect bonuses from active timers whose flag has bit 0 set
	for (int i = 0; i < delayTimers.length; i++) {

	    if ((flagBytes[i] & 0x01) == 1 && delayTimers[i] > 0) {

		if (deltaSides[i] == 1) {
		    if (deltas[i] > 0) {
			sideOneGain += 500;
		    } else {

			sideOneLoss += 500;
		    }
		} else {
		    if (deltas[i] > 0) {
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

	    drawCorners(g, 0 + 12, 9 + 24, 184, 20);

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

	    drawText(g, encodeText(selectedLabel), 104, 36, 17);
	    drawTokens(g, infoLabelTop, 6, 39 + 24, 20);

	    drawTokens(g, (0xd5 + labelOffset), 154, 39 + 24, 24);
	    drawTokens(g, infoLabelBottom, 6, 69 + 24, 36);
	    drawText(g, encodeText(budget + "/" + buildLabel(0x80)), 154, 69 + 24, 40);

	    drawTokens(g, labelRowA, 8, 88 + 24, 20);
	    drawNumber(g, bombsLeft, 203, 88 + 24, 24);
	    drawTokens(g, labelRowB, 8, 104 + 24, 20);
	    drawNumber(g, Math.min(energy + bonusLevelC, 100), 203, 104 + 24, 24);
	    drawTokens(g, labelRowC, 8, 120 + 24, 20);
	    drawNumber(g, Math.min(bonusLevel + bonusCount, 100), 203, 120 + 24, 24);
	    drawTokens(g, labelRowD, 8, 136 + 24, 20);
	    drawNumber(g, Math.min(lastTickTime + bonusLevelB, 100), 203, 136 + 24, 24);

	    buttonX = 0xdb;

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
	    g.drawImage(imageMenuJ, 102, 28, 17);
	    g.drawImage(imageMenuI, 143, 28, 17);
	    g.drawImage(imageMenuK, 184, 32, 17);

	    drawTokens(g, headerLabel, 5, 32, 20);
	    drawTokens(g, firstRowLabel, 5, 68, 36);

	    drawTokens(g, secondRowLabel, 5, 83, 36);
	    drawTokens(g, subtotalLabel, 80, 86, 24);
	    drawTokens(g, subtotalLabel, 80, 132, 24);

	    drawTokens(g, thirdRowLabel, 5, 115, 36);

	    drawTokens(g, fourthRowLabel, 5, 129, 36);

	    drawTokens(g, totalLabel, 80, 156, 24);

	    drawNumber(g, castleBonus, 120, 68, 40);
	    drawNumber(g, attackBonus, 161, 68, 40);
	    drawNumber(g, defenseBonus, 202, 68, 40);

	    drawNumber(g, sideTwoLoss, 120, 83, 40);
	    drawNumber(g, sideOneLoss, 161, 83, 40);
	    drawText(g, imageStar, 202, 83, 40);

	    drawNumber(g, castleBonus + sideTwoLoss, 120, 86, 24);
	    drawNumber(g, attackBonus + sideOneLoss, 161, 86, 24);
	    drawText(g, imageStar, 202, 86, 24);

	    drawNumber(g, baseScore * 1, 120, 115, 40);
	    drawNumber(g, baseScore * 1, 161, 115, 40);
	    drawNumber(g, baseScore * 1, 202, 115, 40);

	    drawNumber(g, sideTwoGain, 120, 129, 40);
	    drawNumber(g, sideOneGain, 161, 129, 40);
	    drawText(g, imageStar, 202, 129, 40);

	    drawNumber(g, baseScore * 1 + sideTwoGain, 120, 132, 24);
	    drawNumber(g, baseScore * 1 + sideOneGain, 161, 132, 24);
	    drawText(g, imageStar, 202, 132, 24);

	    drawNumber(g, cash, 120, 156, 24);
	    drawNumber(g, cooldownValue, 161, 156, 24);
	    drawText(g, imageStar, 202, 156, 24);

	    buttonX = 0xdc;
	}
	g.setClip(0, 0, 208, 208);

	drawTokens(g, buttonX, 208, 204, 40);

	sideTwoGain = 0;
	sideTwoLoss = 0;
	sideOneGain = 0;
	sideOneLoss = 0;

	return;
    }

    private static final void tick2(long diff) {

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
		exiting = false;
		cursorMode = 1;
		if(gameState != 10)requestRedraw();
		updateViewport();
		currentImage2 = gameBackground;

		resetInput();
		break;

	    default:

		break;

	    }

	}
    }

    public static final void drawCorner(Graphics g) {
	g.setClip(0, 0, 208, 208);
	g.setColor(0x5C667C);
	g.fillRect(0, 193, 23, 15);

	if (currentImage2 != null && canUndo) {
	    if (doneFlag && currentImage2 == gameBackground) {
		if (autoSave) {
		    g.drawImage(currentImage2, 0, 208, 36);
		} else {
		    g.setColor(0xFFF5BF);
		    g.fillRect(0, 195, 23, 13);
		}
	    } else {
		g.drawImage(currentImage2, 0, 208, 36);
	    }
	} else {
	    g.setColor(0xFFF5BF);
	    g.fillRect(0, 195, 23, 13);

	    if (buttonCode != -1 && bonusC != 0) {
		drawTokens(g, buttonCode, 2, 204, 36);

	    }
	}
    }

    private static final void loadImages() {
	try {

	    emptyBlock = loadSpriteImage((short) 25352, (byte) -1, null);
	    imageMenuB = loadSpriteImage((short) 25354, (byte) -1, null);
	    doorBlock = loadSpriteImage((short) 25355, (byte) -1, null);
	    imageMenuD = loadSpriteImage((short) 25356, (byte) -1, null);
	    floorBlock = loadSpriteImage((short) 25357, (byte) -1, null);
	    imageMenuC = loadSpriteImage((short) 25365, (byte) -1, null);
	    imageMenuG = loadSpriteImage((short) 25351, (byte) -1, null);
	    imageMenuH = loadSpriteImage((short) 25359, (byte) -1, null);
	    imageMenuL = loadSpriteImage((short) 25368, (byte) -1, null);
	    imageMenuN = loadSpriteImage((short) 25363, (byte) -1, null);
	    imageMenuO = loadSpriteImage((short) 25360, (byte) -1, null);
	    imageMenuP = loadSpriteImage((short) 25367, (byte) -1, null);
	    imageMenuQ = loadSpriteImage((short) 25366, (byte) -1, null);
	    imageMenuI = loadSpriteImage((short) 25362, (byte) -1, null);
	    imageMenuJ = loadSpriteImage((short) 25361, (byte) -1, null);
	    imageMenuK = loadSpriteImage((short) 25364, (byte) -1, null);
	    hintBlock = loadSpriteImage((short) 25358, (byte) -1, null);
	    loadSpriteImage((short) 25353, (byte) -1, null);
	    imageMenuR = loadSpriteImage((short) 25349, (byte) -1, null);
	    imageMenuS = loadSpriteImage((short) 25350, (byte) -1, null);
	    lastIndex2 = -1;
	    bonusFlag = false;
	    actionImages = new Image[5];
	    busy3 = false;
	    countdown = 0;
	} catch (Exception localException) {
	}
    }

    private static final void releaseImages() {
	emptyBlock = null;
	imageMenuB = null;
	imageMenuC = null;
	imageMenuD = null;
	floorBlock = null;
	doorBlock = null;
	imageMenuG = null;
	imageMenuH = null;
	imageMenuL = null;
	imageMenuN = null;
	imageMenuO = null;
	imageMenuP = null;
	imageMenuQ = null;
	imageMenuI = null;
	imageMenuJ = null;
	hintBlock = null;
	imageMenuR = null;
	imageMenuS = null;
	lastIndex2 = -1;
	bonusFlag = false;
	actionImages = null;
	busy3 = false;
	countdown = 0;

    }

    private final static void selectSlot(int i) {

	if (i == -1 || ((i != -2) && actionImages[i] == null) || busy3) {
	    // block action
	    return;
	}

	if (battleState == 5 && (i != 0 && i != 2)) {

	    lastIndex2 = i;
	} else {
	    assetsLoaded = false;
	    bonusFlag = false;
	    lastIndex2 = -1;
	}

	if (gameState == 9) {
	    handleInput(i);

	} else {
	    selectItem(i);
	}

    }

    private final static void setIndexForImage(Image img) {
	if (img == emptyBlock) {
	    buttonX = 0x63;

	} else if (img == imageMenuB) {
	    buttonX = 0x64;

	} else if (img == imageMenuC) {
	    buttonX = 0x65;
	} else if (img == imageMenuD) {
	    buttonX = 0x66;
	} else if (img == imageMenuE) {
	    buttonX = 0x67;
	} else if (img == floorBlock) {
	    buttonX = 0x68;
	} else if (img == imageMenuG) {
	    buttonX = 0x69;
	} else if (img == imageMenuH) {
	    buttonX = 0x6A;
	} else if (img == imageMenuL) {
	    buttonX = 0x6D;
	} else if (img == imageMenuN) {
	    buttonX = 0x6E;
	} else if (img == imageMenuO) {
	    buttonX = 0x70;
	} else if (img == imageMenuP) {
	    buttonX = 0x71;
	} else if (img == imageMenuQ) {
	    buttonX = 0x72;
	} else if (img == imageMenuI) {
	    buttonX = 0x6B;
	} else if (img == imageMenuJ) {
	    buttonX = 0x6C;
	} else if (img == hintBlock) {

	    if (actionType == 8 && gameState == 9) {

		buttonX = 0x7b;
	    } else if (actionType == 7 && gameState == 9) {

		buttonX = 0x7a;
	    } else
		buttonX = 0x6f;
	} else if (img == imageMenuR) {
	    buttonX = 0x73;
	} else if (img == imageMenuS) {
	    buttonX = 0x74;
	} else if (img == doorBlock) {
	    buttonX = 0x67;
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
	if (!bonusFlag) {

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
		addClipRect(89 - offset, 89 - offset - 24, 90, 90);

	} else {

	    if (actionImages[0] != null) {

		if (lastIndex2 != 0) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(61, 91, 23, 23);
		drawFrame(g, 59, 89, 30, 30);
		g.drawImage(actionImages[0], 73, 103, 3);
		g.drawImage(arrowImage, 72 + 16 + ((offset - 30) / 3 + 1), 103, 6);
	    }

	    if (actionImages[2] != null) {
		if (lastIndex2 != 2) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(121, 91, 23, 23);
		drawFrame(g, 119, 89, 30, 30);
		g.drawImage(actionImages[2], 133, 103, 3);
		g.drawImage(arrowLeft, 120 - ((offset - 30) / 3 + 1), 103, 10);

	    }

	    if (actionImages[1] != null) {
		if (lastIndex2 != 1) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(91, 61, 23, 23);
		drawFrame(g, 89, 59, 30, 30);
		g.drawImage(actionImages[1], 103, 73, 3);
		g.drawImage(arrowUp, 104, 88 + ((offset - 30) / 3 + 1), 17);

	    }

	    if (actionImages[3] != null) {
		if (lastIndex2 != 3) {
		    g.setColor(0xFFF5BF);
		} else {
		    setSlotColor(g);
		}
		g.fillRect(91, 121, 23, 23);
		drawFrame(g, 89, 119, 30, 30);
		g.drawImage(actionImages[3], 103, 133, 3);
		g.drawImage(arrowDown, 104, 118 - ((offset - 30) / 3 + 1), 33);

	    }
	}

	g.setColor(0x5C667C);
	g.fillRect(23, 208 - 15, 208 - 23, 2);

	if (gameState == 9)
	    addClipRect(89 - offset, 89 - offset - 24, 90, 90);
    }

    private final static void setSlotColor(Graphics g) {

	if (!busy3) {
	    g.setColor(0x94AAA4);
	} else {

	    g.setColor(nextFlashColor());
	}

    }

    private final static void tickSlots(long diff) {

	phase += diff;

	for (int i = 0; i < eventCount; i++) {

	    if (!busy3) {
		switch (actionQueue[i]) {

		case 0:
		    if (actionImages[1] != null) {
			lastIndex2 = 1;
			setIndexForImage(actionImages[1]);
			showHint("/s04");
		    }

		    break;
		case 1:
		    if (actionImages[3] != null) {
			lastIndex2 = 3;
			setIndexForImage(actionImages[3]);
			showHint("/s04");
		    }
		    break;
		case 2:
		    if (actionImages[0] != null) {
			lastIndex2 = 0;
			setIndexForImage(actionImages[0]);
			showHint("/s04");
		    }
		    break;
		case 3:
		    if (actionImages[2] != null) {
			lastIndex2 = 2;
			setIndexForImage(actionImages[2]);
			showHint("/s04");
		    }
		    break;
		case 4:
		    if (lastIndex2 != -1) {

			phase = 0;
			busy3 = true;
			showHint("/s02");
		    }

		    break;

		case 5:
		    phase = 0;
		    busy3 = false;

		    selectSlot(-2);
		    showHint("/s03");

		    break;
		default:
		    break;

		}
	    }
	}

    }

}
