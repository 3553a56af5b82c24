import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static byte[] cacheA;
    private static byte[] cacheB;
    private static int[] lookup;
    // PNG signature followed by the start of an IHDR chunk
    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 3, 0, 0, 0};
    private static short[] activeStates;
    private static short[] hudSteps;
    private static short[] stepBuffer;
    private static short[] valueBuffer;
    private static short[] indexBuffer;
    private static boolean stopped = false;
    private static int animTick;
    public static boolean cheatA = false;
    public static boolean cheatB = false;
    private static byte tickPhase = 0;
    private static short[][] mapRows;
    public static int frameCounter2 = 0;
    public static boolean hasRetry = false;
    private static short[][] bullets;
    public static byte mode;
    private static short[][][] battleData;
    private static short currentIndex;
    private static short[] rowIndices;
    private static short[] columnIndices;
    private static short[][] boardRows;
    private static int currentStage;
    private static int currentRow;
    private static boolean canPull;
    private static boolean canUndo;
    public static GameCanvas instance;
    public static int gameState;
    public static Random random;
    private static boolean initialized;
    public static boolean soundOn = false;
    public static int attemptCount;
    public static int selectedIndex;
    private static Image arrowUp;
    private static Image arrowDown;
    private static Image arrowLeft;
    private static Image arrowImage;
    private static Image imageBanner;
    private static Image logoImage;
    private static int blockHeight;
    private static int bonusTimer;
    private static int bonusCount2;
    private static int dragType;
    private static int pivotX;
    private static int comboCount2;
    private static int bestMoves;
    private static int actionType;
    private static int frameDelay;
    public static int goldValue;
    public static int bonusPoints2;
    public static int silverValue;
    public static int stockCount;
    public static int waveCount;
    public static int targetCount;
    private static int pendingFrames;
    public static boolean fastMode;
    public static int halfTargetCount;
    public static byte[] dataA;
    public static byte[] dataB;
    public static byte[] playCycle = {5, 2, 3, 4, 6};
    public static String levelName;
    public static byte capitalType;
    private static boolean busy2;
    public static short[] bestTimes;
    public static int levelNumber = 1;
    public static byte musicFlag;
    public static byte aiFlag;
    private static byte defaultAction;
    private static int bonusA;
    private static int bonusB;
    private static int bonusC;
    private static boolean flagU;
    private static int fadeStep;
    private static boolean drawingHud;
    private static int bossHp;
    private static boolean flagW;
    private static byte bossPhase;
    private static short[] keyBuffer;
    private static boolean exitRequested;
    private static int bombCount;
    private static int flagCount;
    private static byte colorIdx;
    private static boolean flagY = false;
    private static int panelX;
    private static int panelY;
    private static int boxY;
    private static int boxH;
    private static int boxIndex;
    private static int pageLines;
    private static int bonusMax;
    private static int cbCounter;
    private static byte[][] hudData;
    private static short[] hudValues;
    private static boolean allowInput = true;
    public static boolean canRewardA;
    public static boolean canRewardB;
    public static boolean canRewardC;
    public static boolean canRewardD;
    public static int bestScore;
    public static int gridH;
    private static int money;
    private static int baseScore;
    private static int bombsLeft;
    private static int energy;
    private static int bonusLevel;
    private static int lastTickTime;
    private static int comboCount;
    private static int defenseBonus;
    private static int difficultyLevel;
    private static int[] boostTimers = {0, 0, 0, 0, 6};
    private static int[] delayTimers = {0, 0, 0, 0, 0};
    private static short[] deltas = {-5, 5, 2, 4, 6};
    private static byte[] deltaSides = {1, 0, 1, 1, 0};
    private static byte[] flagsB = {1, 0, 1, 1, 0};
    private static byte[] flagsC = {0, 0, 0, 0, 0};
    private static short[] damage = {10, 20, 20, 40, 2};
    private static int[] cooldownA = {0, 0, 0, 0, 0};
    private static int[] cooldownB = {0, 0, 0, 0, 0};
    private static int[] attackLevels = {5, 2, 3, 4, 6};
    private static int[] orderB = {6, 4, 3, 2, 5};
    private static int[] costs = {0, 0, 0, 0, 0};
    private static byte[] rates = {3, 1, 25, 4, 12};
    private static int[] itemLimit = {5, 2, 3, 4, 6};
    private static byte[] flagBytes = {64, 16, 64, 20, 64};
    private static int eventCounter;
    private static byte defaultItem = 0;
    private static boolean finished;
    public static int buttonX;
    private static int buttonCode;
    private static int phase;
    private static boolean flagAM;
    private static boolean endFlag;
    public static int currentLevel;
    public static int normalScore;
    public static int levelCount;
    public static int randomLevel;
    public static int posQ;
    public static int posR;
    public static int posS;
    public static int posT;
    public static int maxMoney;
    public static byte byteO;
    public static byte byteP;
    public static byte byteQ;
    public static byte byteR;
    public static int statStartA;
    public static int statGrowthA;
    public static int statLimitA;
    public static int statStartB;
    public static int statGrowthB;
    public static int statLimitB;
    public static int statStartC;
    public static int statLimitC;
    public static int statStartD;
    public static int statGrowthD;
    public static int statLimitD;
    public static boolean flagAQ;
    private static int cursorFlags;
    public static boolean bonusPending;
    private static int detailTitleId;
    private static int detailIconId;
    private static short[] detailRows;
    private static int detailFooterId;
    private static int layoutHeight;
    private static int currentValue;
    private static int lastIndexMax;

    private static final void beginRound(short[] p_set) {
        busy2 = true;
        lastIndexMax = (boardRows[currentRow].length - 2) / 3;
        if (((musicFlag == 1 && aiFlag == 1) || musicFlag == 0) && currentStage == 1 && p_set[1] == 0) {
            applyStep(p_set, 1, 0);
        }
        canPull = true;
        canUndo = true;
        buttonCode = -1;
    }

    private static final void handleAttack(short[] p_set) {
        int v_index = p_set[1] * 3 + 2;
        if (p_set[v_index + 2] >= 0) {
            if (currentStage == 2 && p_set[1] == 1) {
                if (musicFlag != 0) {
                    defaultAction = -1;
                    exitRequested = false;
                    loadStage(4);
                    return;
                }
                runCommand(p_set[v_index + 2]);
                return;
            }
            flagU = true;
            runCommand(p_set[v_index + 2]);
        }
    }

    private static final void handleDefend(short[] p_set) {
        flagU = false;
        defaultAction = (byte)(p_set[1] - 1);
        if (cheatA || cheatB) {
            levelNumber = 10;
        }
        if (bonusC != 0) {
            busy2 = true;
        }
        int v_index = p_set[1] * 3 + 2;
        if (p_set[v_index + 2] >= 0) {
            runCommand(p_set[v_index + 2]);
        }
        if (levelNumber < 3 && currentStage == 0 && p_set[1] == 1 && bonusC == 1) {
            exitRequested = false;
            loadStage(p_set[v_index + 1] + 1);
        } else {
            exitRequested = false;
            loadStage(p_set[v_index + 1]);
        }
    }

    private static final void runResultSequence(short[] p_set) {
        mode = colorIdx;
        if (gameState == 20) {
            drawingHud = true;
            setProgress2(20);
            initTextTables();
            setProgress2(40);
            loadStrings();
            setProgress2(60);
            loadStringPage(4);
            setProgress2(80);
            setProgress2(100);
        } else if (gameState == 15) {
            drawingHud = true;
            setProgress2(20);
            initTextTables();
            setProgress2(40);
            loadStrings();
            loadStringPage(4);
            setProgress2(60);
            loadStringPage(3);
            setProgress2(80);
            loadStringPage(1);
            setProgress2(100);
        } else {
            initTextTables();
            loadStrings();
            loadStringPage(4);
            drawingHud = true;
            setProgress2(0);
            loadStringPage(3);
            setProgress2(25);
            loadStringPage(2);
            setProgress2(50);
            loadStringPage(0);
            setProgress2(75);
            loadStringPage(1);
            setProgress2(100);
        }
        drawingHud = false;
        flagW = true;
        persistState(true, true);
        flagW = false;
        if (gameState == 20) {
            loadStage(1);
            busy2 = true;
        }
    }

    private static final void drawBattleBackdrop(Graphics p_gfx, short[] p_set) {
        exitRequested = false;
        p_gfx.setClip(0, 0, 208, 208);
        int v_index2 = nextShakeOffset2();
        layoutHeight = 182;
        if (bonusB != 0) {
            p_gfx.drawImage(arrowUp, 104 - arrowUp.getWidth() / 2, 139 - v_index2 / 2, 36);
        } else {
            addClipRect(0, 0, 208, 208);
        }
        if (bonusB < bonusMax - pageLines) {
            p_gfx.drawImage(arrowDown, 104 - arrowUp.getWidth() / 2, 191 + v_index2 / 2, 20);
        } else {
            addClipRect(0, 0, 208, 208);
        }
        drawWrapped(p_gfx, boxIndex, panelX, panelY + 2, boxY, boxH, bonusB, 20);
        if (currentStage == 3 && bonusC == 1 && p_set[1] == 0 || currentStage == 6 && bonusC == 2 && p_set[1] == 0 || currentStage == 8 && bonusC == 2 && p_set[1] == 0) {
            buttonCode = -1;
            buttonX = 291;
            busy2 = false;
        } else {
            buttonCode = 295;
            buttonX = 294;
        }
        drawTokens(p_gfx, buttonX, 208, 204, 40);
        if (flagW) {
            // progress bar
            p_gfx.setClip(0, 0, 208, 208);
            p_gfx.setColor(16711680);
            p_gfx.drawLine(34, 126, 172, 126);
            p_gfx.drawLine(34, 131, 172, 131);
            p_gfx.drawLine(34, 126, 34, 131);
            p_gfx.drawLine(172, 126, 172, 131);
            p_gfx.fillRect(34, 126, 138 * bossHp / 100, 5);
        }
    }

    private static final void drawHeader(Graphics p_gfx, short[] p_set) {
        currentValue = p_set[p_set[1] * 3 + 2];
        drawTokens(p_gfx, currentValue, 6, 9, 6);
        busy2 = true;
    }

    private static final void drawRanking(Graphics p_gfx, short[] p_set) {
        int v_index2 = nextShakeOffset2();
        currentValue = p_set[p_set[1] * 3 + 2];
        p_gfx.setColor(16774591);
        p_gfx.fillRect(3, 3, 202, 187);
        drawFrame(p_gfx, 0, 0, 208, 193);
        p_gfx.setColor(6186617);
        p_gfx.fillRect(0, 22, 206, 2);
        p_gfx.fillRect(0, 168, 206, 2);
        if (bonusA != 1) {
            p_gfx.drawImage(arrowUp, 104 - arrowUp.getWidth() / 2, 23 - v_index2 / 2, 36);
        }
        if (bonusA < 10 - bombCount + 1) {
            p_gfx.drawImage(arrowDown, 104 - arrowUp.getWidth() / 2, 168 + v_index2 / 2 + 2, 20);
        }
        p_gfx.setColor(0);
        for (int v_count2 = 0; v_count2 < bombCount; v_count2++) {
            drawGlyphRun(p_gfx, keyBuffer, 12, 22 + arrowUp.getHeight() / 2 + v_count2 * 22 + 1, 20);
        }
        for (int v_count2 = 0; v_count2 < bombCount; v_count2++) {
            drawTokens(p_gfx, currentValue, 17, 22 + arrowUp.getHeight() / 2 + v_count2 * 22 + 1, 20);
            drawNumber(p_gfx, bonusA + v_count2, 57, 22 + arrowUp.getHeight() / 2 + v_count2 * 22 + 1, 20);
            drawNumber(p_gfx, bestTimes[bonusA - 1 + v_count2], 190, 22 + arrowUp.getHeight() / 2 + v_count2 * 22 + 1, 24);
        }
        buttonX = -1;
    }

    private static final void drawTotal(Graphics p_gfx, short[] p_set) {
        currentValue = p_set[p_set[1] * 3 + 2];
        drawTokens(p_gfx, currentValue, 6, 168, 20);
        flagCount = 0;
        for (int v_count2 = 0; v_count2 < 10; v_count2++) {
            flagCount += bestTimes[v_count2];
        }
        drawNumber(p_gfx, flagCount, 190, 168, 24);
    }

    private static final void scrollList(short[] p_set, int p_type, int p_value) {
        if (p_value > 0) {
            if (bonusA < 10 - bombCount + 1) {
                bonusA++;
            }
            if (bonusB < bonusMax - pageLines) {
                bonusB++;
                return;
            }
        } else if (p_value < 0) {
            if (bonusA > 1) {
                bonusA--;
            }
            if (bonusB > 0) {
                bonusB--;
            }
        }
    }

    private static final void openMenu(short[] p_set) {
        bonusB = 0;
        canPull = true;
        currentValue = p_set[p_set[1] * 3 + 2];
        boxIndex = currentValue;
        boxY = 146;
        boxH = 45;
        panelX = 32;
        panelY = 142;
        boxY += 6;
        boxH += 2;
        setScreenState(boxIndex);
        boxY -= 6;
        boxH -= 2;
        bombCount = 6;
        if (currentStage == 3 && bonusC == 1 && p_set[1] == 0 || currentStage == 6 && bonusC == 2 && p_set[1] == 0 || currentStage == 8 && bonusC == 2 && p_set[1] == 0) {
            canUndo = false;
        } else {
            canUndo = true;
        }
        busy2 = false;
        if (musicFlag == 0 && bonusC == 1) {
            if ((currentStage == 4 && p_set[1] == 0) || (currentStage == 3 && p_set[1] == 0)) {
                runCommand(p_set[p_set[1] * 3 + 2 + 2]);
            }
        }
    }

    private static final void openSubMenu(short[] p_set) {
        busy2 = false;
        openMenu(p_set);
    }

    private static final void handleSelect(short[] p_set) {
        int v_index = p_set[1] * 3 + 2;
        if (p_set[v_index + 2] >= 0) {
            runCommand(p_set[v_index + 2]);
        }
        if (currentStage == 3 && bonusC == 1 && p_set[1] == 0) {
            flagY = true;
            loadStage(0);
        } else {
            loadStage(p_set[v_index + 1]);
        }
    }

    private static final void finishMatch(boolean p_flag) {
        flagW = true;
        setProgress2(10);
        soundOn = p_flag;
        if (gameState == 15) {
            if (!p_flag) {
                closePlayer(0);
            }
        } else if (p_flag) {
            hasRetry = false;
        }
        persistState(true, true);
        if (gameState == 20) {
            finished = true;
            gameState = 13;
        }
        flagW = false;
    }

    public static final void setProgress2(int p_progress) {
        bossHp = p_progress;
        fadeStep = p_progress;
        repaintCanvas();
    }

    private static final void selectStage(byte p_value) {
        gameState = 13;
        flagAQ = false;
        finished = false;
        if (p_value != -1) {
            fastMode = false;
            currentLevel = p_value;
            normalScore = initRound(currentLevel);
        } else {
            fastMode = true;
            if (flagU) {
                initStage(randomLevel);
                flagU = false;
            } else {
                normalScore = initStage(-1);
            }
            currentLevel = p_value;
        }
        if (cheatA) {
            money = 5000;
        }
    }

    private static final void restartStage() {
        if (currentLevel != -1) {
            fastMode = false;
        } else {
            fastMode = true;
        }
        bossHp = 1;
        flagW = true;
        persistState(false, true);
        flagW = false;
        selectStage((byte)currentLevel);
        flagAQ = true;
    }

    private static final void enableRetry() {
        bossPhase = 1;
        if (bonusC == 1) {
            gameState = 21;
        }
    }

    private static final void disableRetry() {
        bossPhase = 0;
    }

    private static final void resumeFromRetry() {
        if (bossPhase == 1) {
            gameState = 21;
        } else if (bossPhase == 0) {
            gameState = 13;
            flagW = true;
            repaintCanvas();
            releaseLevel();
            gameState = 13;
            finished = true;
        }
    }

    private static final void resetPoints() {
        bossHp = 0;
        flagW = true;
        storeState(true);
        flagW = false;
    }

    private static final void loadVersion() {
        String v_version = null;
        try {
            v_version = ((MIDlet) M.midlet).getAppProperty("MIDlet-Version");
        } catch (Exception e) {
        }
        detailTitleId = 283;
        detailIconId = 284;
        if (v_version != null) {
            detailRows = encodeText(v_version);
        } else {
            detailRows = null;
        }
        detailFooterId = 285;
        resetSelection();
        addClipRect(0, 0, 208, 208);
        bonusPending = true;
    }

    private static final void initNewGame() {
        cursorFlags = 2;
        boxIndex = 65;
        finishLevel();
    }

    private static final void startLevel(int p_bonusLevel) {
        bonusB = 0;
        bonusA = 1;
        defaultAction = -1;
        buttonX = -1;
        bossPhase = -1;
        keyBuffer = encodeText(".");
        flagU = false;
        fadeStep = 0;
        drawingHud = false;
        bossHp = 0;
        flagW = false;
        bonusC = p_bonusLevel;
        loadState(p_bonusLevel);
        loadStage(0);
    }

    public static final void addTime(long p_delta) {
        phase = (int)(phase + p_delta);
    }

    private static final int nextShakeOffset2() {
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

    private static final int readFlagByte() {
        byte v_value = -1;
        try {
            DataInputStream v_stream;
            v_value = (v_stream = new DataInputStream(Class.forName("M").getResourceAsStream("/Z"))).readByte();
            v_stream.close();
            System.gc();
        } catch (ClassNotFoundException | IOException e) {
            v_value = -1;
        }
        return v_value;
    }

    private static final int loadStageData(int p_index) {
        int v_level;
        try {
            DataInputStream v_dis;
            (v_dis = new DataInputStream(Class.forName("M").getResourceAsStream("/Z"))).readByte();
            // skip the offset table entry, then jump to this stage's record
            v_dis.skip((long)(p_index * 2));
            v_dis.skip((long)v_dis.readShort());
            v_level = v_dis.readByte();
            posS = v_dis.readByte();
            applyHeader(v_dis.readShort(), v_dis.readByte(), v_dis.readByte(), 0L);
            capitalType = v_dis.readByte();
            posT = v_dis.readByte();
            defaultItem = (byte)posT;
            posQ = v_dis.readByte() * 4;
            posR = v_dis.readByte() * 4;
            maxMoney = v_dis.readShort();
            byteO = v_dis.readByte();
            byteP = v_dis.readByte();
            byteQ = v_dis.readByte();
            byteR = v_dis.readByte();
            money = v_dis.readShort() * 10;
            statGrowthA = statStartA = v_dis.readByte();
            statLimitA = v_dis.readByte();
            statGrowthB = statStartB = v_dis.readByte();
            statLimitB = v_dis.readByte();
            bombsLeft = statStartC = v_dis.readByte();
            statLimitC = v_dis.readByte();
            statGrowthD = statStartD = v_dis.readByte();
            statLimitD = v_dis.readByte();
            byte v_count;
            playCycle = new byte[v_count = v_dis.readByte()];
            boostTimers = new int[v_count];
            delayTimers = new int[v_count];
            deltas = new short[v_count];
            deltaSides = new byte[v_count];
            flagsB = new byte[v_count];
            flagsC = new byte[v_count];
            damage = new short[v_count];
            cooldownA = new int[v_count];
            cooldownB = new int[v_count];
            attackLevels = new int[v_count];
            orderB = new int[v_count];
            costs = new int[v_count];
            rates = new byte[v_count];
            itemLimit = new int[v_count];
            flagBytes = new byte[v_count];
            for (int v_i = 0; v_i < v_count; v_i++) {
                playCycle[v_i] = v_dis.readByte();
                damage[v_i] = (short) (v_dis.readShort() * 10);
                deltaSides[v_i] = v_dis.readByte();
                deltas[v_i] = (short) (v_dis.readByte() * 10);
                attackLevels[v_i] = v_dis.readByte();
                orderB[v_i] = v_dis.readByte();
                itemLimit[v_i] = v_dis.readByte();
                rates[v_i] = v_dis.readByte();
                flagBytes[v_i] = v_dis.readByte();
                if (fastMode) {
                    flagBytes[v_i] &= ~0x1f;
                    itemLimit[v_i] = 0;
                }
                flagsB[v_i] = v_dis.readByte();
            }
            v_dis.close();
            System.gc();
        } catch (ClassNotFoundException e) {
            v_level = -1;
        } catch (IOException e) {
            v_level = -1;
        }
        return v_level;
    }

    private static final int initStage(int p_seed) {
        int v_result;
        if (p_seed == -1) {
            randomLevel = Math.abs(random.nextInt()) % (levelCount - 3) + 2;
            v_result = initRound(randomLevel);
        } else {
            normalScore = initRound(p_seed);
            v_result = normalScore;
        }
        posS = Math.abs(random.nextInt()) % 8;
        money = 2500;
        statStartA = 40;
        lastTickTime = 40;
        statLimitA = 36;
        statStartB = 80;
        bonusLevel = 80;
        statLimitB = 28;
        statStartC = 40;
        bombsLeft = 40;
        statLimitC = 36;
        statStartD = 60;
        energy = 60;
        statLimitD = 32;
        maxMoney = 99999;
        return v_result;
    }

    private static final short computeScore() {
        energy = Math.min(energy + statGrowthD, 100);
        bonusLevel = Math.min(bonusLevel + statGrowthB, 100);
        lastTickTime = Math.min(lastTickTime + statGrowthA, 100);
        return (short)(bombsLeft * byteQ + (energy * byteR + (bonusLevel * byteP + lastTickTime * byteO)));
    }

    private static final void clearStageArrays() {
        playCycle = null;
        boostTimers = null;
        delayTimers = null;
        deltas = null;
        deltaSides = null;
        flagsB = null;
        flagsC = null;
        damage = null;
        cooldownA = null;
        cooldownB = null;
        attackLevels = null;
        orderB = null;
        costs = null;
        rates = null;
        itemLimit = null;
        flagBytes = null;
    }

    private static final void loadTileTable() {
        try {
            DataInputStream v_stream;
            byte v_count;
            hudData = new byte[v_count = (v_stream = new DataInputStream(Class.forName("M").getResourceAsStream("/V"))).readByte()][3];
            hudValues = new short[v_count];
            for (int v_i = 0; v_i < v_count; v_i++) {
                hudData[v_i][1] = v_stream.readByte();
                hudData[v_i][0] = v_stream.readByte();
                hudValues[v_i] = v_stream.readShort();
                hudData[v_i][2] = v_stream.readByte();
            }
            v_stream.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    private static final void resetFlags2() {
        cbCounter = 0;
        canRewardA = false;
        canRewardB = false;
        canRewardC = false;
        canRewardD = false;
        bestScore = 0;
        gridH = 0;
    }

    private static final void updateAnimation(long p_time) {
        byte v_interval;
        if ((v_interval = hudData[cbCounter][1]) == 0 || (comboCount + 1) % v_interval == 0 && allowInput) {
            if (checkCondition(cbCounter)) {
                queueEvent(hudData[cbCounter][0], hudValues[cbCounter], hudData[cbCounter][2]);
            }
        }

        if (++cbCounter >= hudData.length) {
            cbCounter = 0;
            allowInput = false;
        }
    }

    private static final boolean checkCondition(int p_index) {
        switch(p_index) {
            case 0:
                return checkTimeout();
            case 1:
                return isDefeatThreshold();
            case 2:
                return isBlocked();
            case 3:
                return hasEnergyDeficit();
            case 4:
                return needsRefill();
            case 5:
                return needsAmmo();
            case 6:
                return true;
            case 7:
                return isCooldownActive();
            case 8:
                return isLowMorale();
            case 10:
                return true;
            case 11:
                return isSecondCooldown();
            case 12:
                return canRewardC;
            case 13:
                if (currentLevel != 0 && currentLevel != 9) {
                    if (canRewardD) {
                        for (int v_count = 0; v_count < delayTimers.length; v_count++) {
                            if (delayTimers[v_count] > 0 && (flagBytes[v_count] & 1) == 1 && deltaSides[v_count] == 1 && deltas[v_count] > 0) {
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
                return canRewardB;
            case 15:
                if (currentLevel == 0) {
                    return false;
                } else {
                    if (canRewardA) {
                        for (int v_count = 0; v_count < delayTimers.length; v_count++) {
                            if (delayTimers[v_count] > 0 && (flagBytes[v_count] & 1) == 1 && deltaSides[v_count] == 0 && deltas[v_count] > 0) {
                                return false;
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            case 16:
                if (defenseBonus >= 1 * baseScore) {
                    return false;
                } else {
                    return true;
                }
            case 17:
                return isLowStock();
            case 18:
                return shouldAdvanceWave();
            case 19:
                return reachedTarget();
            case 20:
                return reachedHalfTarget();
            case 21:
                if (difficultyLevel > bestScore) {
                    queueEvent(2, 158 + difficultyLevel - 1, 0);
                    gridH = bestScore = difficultyLevel;
                } else if (difficultyLevel < gridH && baseScore > 0) {
                    if (bombsLeft <= 39) {
                        queueEvent(2, 162, 0);
                    }
                    gridH = difficultyLevel;
                }
                return false;
            case 22:
                return isLosing();
            default:
                return false;
        }
    }

    public static final void queueEvent(int p_eventType, int p_state, int p_data) {
        enqueueEvent(p_eventType, p_state, p_data, -1);
    }

    public static final void enqueueEvent(int p_eventType, int p_state, int p_data, int p_extra) {
        if (p_eventType == 2) {
            allowRender = true;
        }
        // find the first free slot (-2), falling back to the last one
        lineMax = 0;
        while (lineMax < lineCount.length - 1 && lineCount[lineMax] != -2) {
            lineMax++;
        }
        lineCount[lineMax] = (byte)p_eventType;
        lineIndex[lineMax] = p_state;
        lineState[lineMax] = (byte)p_data;
        lineFlag[lineMax] = (byte)p_extra;
        lines[lineMax] = levelName;
        if (lineMax != lineCount.length - 1) {
            lineMax++;
        } else {
            lineMax = 0;
        }
    }

}
