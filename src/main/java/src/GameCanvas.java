import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 游戏核心画布类，这一部分负责棋盘上的各种特效（燃烧、炸弹、落雷、震动、清除、闪烁）。
 */
public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] byteGrid;
    private static byte[] byteData;
    /** PNG 文件头（含 IHDR 块开头） */
    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 3, 0, 0, 0};
    private static byte flagByte;
    private static short[] shortData;
    private static short[] shortBuffer;
    private static short[] shortList;
    public static int globalValue;
    public static int[][] intGrid;
    public static byte stateCode;
    /** 棋盘格子坐标的最大值 */
    public static byte boardMax;
    /** 棋盘绘制的左上角X坐标 */
    public static int boardX;
    /** 棋盘绘制的左上角Y坐标 */
    public static int boardY;
    public static short[] shortArray = null;
    private static Player[] players = new Player[21];
    private static byte[] playerStates = new byte[21];
    private static short[][] shortGrid;
    private static byte modeByte;
    private static byte[] byteTable;
    public static byte statusByte;
    private static short[] shortValues;
    private static long lastTime;
    public static boolean enabledFlag = false;
    private static boolean pendingFlag = false;
    /** 随机数实例 */
    public static Random random;
    public static boolean activeFlag = false;
    private static byte[] slotFlags = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static long timestamp = 0L;
    private static Image cachedImage = null;
    /** 每个单位的类型，0 表示空 */
    private static byte[] unitTypes;
    /** 每个单位所在的格子X坐标 */
    private static byte[] unitX;
    /** 每个单位所在的格子Y坐标 */
    private static byte[] unitY;
    /** 每个单位的状态位 */
    private static byte[] unitFlags;
    /** 每个单位的耐久值 */
    private static byte[] unitHealth;
    /** 按类型索引的属性表，[0] 为形状，[10] 为能否引出炸弹 */
    private static byte[][] typeInfo;
    public static int intCounter;
    private static Image firstImage;
    private static Image secondImage;
    private static Image thirdImage;
    private static boolean firstSwitch;
    private static boolean secondSwitch;
    private static boolean thirdSwitch;
    /** 拆弹时是否计数 */
    private static boolean countDefuses;
    private static boolean fourthSwitch;
    private static boolean fifthSwitch;
    public static boolean sixthSwitch;
    private static boolean seventhSwitch;
    public static byte[][][] byteCube;
    public static boolean[][] boolGrid;
    public static String[] texts;
    public static byte[] byteList;
    public static Sprite mainSprite;
    /** 清除效果的强度等级 */
    public static int wipeLevel = 0;
    /** 为 true 时闪烁效果不播放音效 */
    public static boolean silentFlash = false;
    private static int tally;
    private static int quota;
    private static int margin;
    private static int stride;
    private static int span;
    private static int reach;
    private static int depth;
    private static int extent;
    private static int spread;
    private static int weight;
    private static int bias;
    private static int scale;
    private static int pitch;
    private static int slack;
    private static int gap;
    private static int lead;
    private static int lag;
    private static int carry = 0;
    private static int surplus;
    /** 剩余可放置炸弹的次数 */
    private static int bombStock;
    private static int reserve;
    private static int backlog;
    private static int ceiling;
    private static int floorValue;
    private static int threshold;
    private static int cutoff;
    private static int allowance;
    private static int defaultDelay;
    private static int peak;
    private static int trough;
    private static int baseline;
    private static int spareCount;
    private static int busyCount;
    private static int currentDelay;
    private static int baseCount;
    private static boolean firstMarker;
    private static boolean secondMarker;
    /** 正在燃烧的单位数量 */
    private static int burningCount;
    private static Sprite[] burnSprites;
    /** 燃烧槽位对应的单位下标，-1 表示空槽 */
    private static int[] burningUnits;
    private static byte[] burnTimers;
    private static byte burnMessageDelay;
    /** 本轮火势还能蔓延的次数 */
    private static int spreadBudget;
    private static Sprite bombSprite;
    /** 炸弹所在格子坐标，[0] 为 -1 表示没有炸弹 */
    private static byte[] bombCell;
    private static byte bombFuse;
    private static Sprite defuseSprite;
    private static byte defuseTimer;
    private static Sprite strikeSprite;
    private static int strikeX;
    private static int strikeY;
    private static short[] strikeBounds;
    /** 落雷剩余的阶段数，0 表示未进行 */
    public static byte strikePhase;
    private static int[] strikeTargets;
    private static int strikeTargetCount;
    public static boolean strikeHidden;
    public static byte shakeX;
    public static byte shakeY;
    /** 震动剩余的节拍数，-1 表示未进行 */
    private static int quakeTimer;
    private static int[] quakeTargets;
    private static int quakeTargetCount;
    private static int[] wipeTargets;
    private static int wipeTargetCount;
    /** 累计的毫秒数，满 500 毫秒推进一次特效节拍 */
    public static long tickAccumulator = 0L;
    public static int highlightX;
    public static int highlightY;
    private static byte activeFlashes;
    private static Sprite[] flashSprites;
    private static int[] flashUnits;
    private static byte pendingFlashes;

    /** 点燃一个单位，成功时占用一个燃烧槽位 */
    private static final boolean igniteUnit(int unit) {
        if (burningCount == 10) {
            return false;
        }
        if (unitTypes[unit] != 0 && (unitFlags[unit] & 2) != 0 && (unitFlags[unit] & 4) == 0 && (unitFlags[unit] & 0x40) == 0 && (unitFlags[unit] & 1) == 0
                && (unitFlags[unit] & 0x20) == 0) {
            for (int slot = 0; slot < 10; slot++) {
                if (burningUnits[slot] == -1) {
                    unitFlags[unit] |= 4;
                    burningUnits[slot] = unit;
                    burnTimers[slot] = 20;
                    burnSprites[slot].setAnimation(2);
                    burnSprites[slot].restart();
                    if (burningCount == 0) {
                        burnMessageDelay = 2;
                        spreadBudget = 10;
                    }
                    burningCount++;
                    spreadBudget--;
                    playSound("/s07");
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static final void restartBurnAnimations() {
        for (int slot = 0; slot < 10; slot++) {
            if (burningUnits[slot] != -1) {
                burnSprites[slot].setAnimation(2);
                burnSprites[slot].restart();
            }
        }
    }

    private static final int updateBurnSprites(long elapsed) {
        if (burningCount == 0) {
            return 0;
        }
        for (int slot = 0; slot < 10; slot++) {
            if (burningUnits[slot] != -1 && burnSprites[slot].update(elapsed)) {
                short[] bounds = burnSprites[slot].bounds;
                repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
            }
        }
        return 0;
    }

    private static final void tickBurning() {
        if (burningCount == 0) {
            return;
        }
        if (burnMessageDelay > 0) {
            burnMessageDelay--;
            if (burnMessageDelay == 0) {
                setMessage(2, 142, 0, 2);
                showMessage();
                currentDelay = defaultDelay;
            }
        }
        for (int slot = 0; slot < 10; slot++) {
            int unit;
            if ((unit = burningUnits[slot]) != -1) {
                burnTimers[slot] -= 2;
                if (burnTimers[slot] <= 0) {
                    spreadFire(unit);
                    freeBurnSlot(slot);
                    if ((unitFlags[unit] & 2) != 0) {
                        unitFlags[unit] &= ~2;
                        applyFlags(unitFlags[unit]);
                        removeUnitAt(unitX[unit], unitY[unit]);
                    }
                    requestRepaint();
                }
            }
        }
    }

    /** 按单位的形状把火势蔓延到四周的格子 */
    private static void spreadFire(int unit) {
        byte x = unitX[unit];
        byte y = unitY[unit];
        switch (typeInfo[unitTypes[unit]][0]) {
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
        if (x >= 0 && y >= 0 && x <= boardMax && y <= boardMax) {
            if (spreadBudget == 0) {
                return;
            }
            short cell;
            if ((cell = cellAt(x, y)) == 0) {
                return;
            }
            int originX = x;
            int originY = y;
            if (cell < 0) {
                // 负值格子指向大块单位的左上角
                originX = x - (-cell >> 1 & 1);
                originY = y - (-cell >> 3 & 1);
                cell = cellAt(x, y);
            }
            if (isProtectedCell(cell)) {
                return;
            }
            byte typeAtOrigin;
            if ((typeAtOrigin = unitTypeAt(originX, originY)) != -1) {
                for (int unit = 0; unit < unitX.length; unit++) {
                    if (unitX[unit] == originX && unitY[unit] == originY) {
                        igniteUnit(unit);
                        return;
                    }
                }
            }
            return;
        }
    }

    private static final void paintBurning(Graphics graphics) {
        for (int slot = 0; slot < 10; slot++) {
            int unit;
            if ((unit = burningUnits[slot]) != -1) {
                burnSprites[slot].paint(graphics, unitX[unit] * 24 + boardX, unitY[unit] * 24 + boardY + 24);
            }
        }
    }

    private static final void clearBomb() {
        if (bombCell[0] == -1) {
            return;
        }
        short[] bombBounds = bombSprite.bounds;
        bombSprite.stop();
        repaintArea(bombBounds[0], bombBounds[1] - 24, bombBounds[2], bombBounds[3]);
        short[] defuseBounds = defuseSprite.bounds;
        defuseSprite.stop();
        repaintArea(defuseBounds[0], defuseBounds[1] - 24, defuseBounds[2], defuseBounds[3]);
        bombCell[0] = -1;
        bombCell[1] = -1;
        bombFuse = 0;
        defuseTimer = 0;
    }

    private static final void initBomb() {
        bombSprite = null;
        bombSprite = Sprite.create(2, null, null);
        bombSprite.setAnimation(18);
        defuseSprite = null;
        defuseSprite = Sprite.create(2, null, null);
        defuseSprite.setAnimation(9);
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
        if (bombStock <= 0) {
            return false;
        }
        int lastIndex = lastUnitIndex();
        int tries = -1;
        boolean placed;
        for (placed = false; !placed && tries < lastIndex; placed = placeBombNear(randomBetween(0, lastIndex)), tries++) {}
        return placed;
    }

    private static final boolean placeBombNear(int unit) {
        if (unitTypes[unit] < 1) {
            return false;
        }
        if (typeInfo[unitTypes[unit]][10] == 0) {
            return false;
        }
        if (bombCell[0] != -1) {
            return false;
        }
        byte x = unitX[unit];
        byte y = unitY[unit];
        if (isFreeCell(x, y - 1)) {
            y--;
        } else if (isFreeCell(x, y + 1)) {
            y++;
        } else if (isFreeCell(x - 1, y)) {
            x--;
        } else {
            if (!isFreeCell(x + 1, y)) {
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
        if (countDefuses) {
            spareCount--;
            busyCount++;
        }
        return true;
    }

    private static final int updateBombSprites(long elapsed) {
        if (bombCell[0] != -1) {
            if (bombSprite.update(elapsed)) {
                short[] bounds = bombSprite.bounds;
                repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
            }
            if (defuseTimer > 0 && defuseSprite.update(elapsed)) {
                short[] bounds = defuseSprite.bounds;
                repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
            }
        }
        return 0;
    }

    private static final void tickBomb() {
        if (bombCell[0] != -1) {
            if (defuseTimer <= 0) {
                bombFuse--;
                if (bombFuse == 16) {
                    explodeAt(bombCell[0], bombCell[1]);
                    refreshBoard();
                    refreshCounters();
                    setMessage(2, 138, 0, 1);
                    showMessage();
                }
                if (bombFuse <= 0) {
                    byte x = bombCell[0];
                    byte y = bombCell[1];
                    damageAt(x, y - 1);
                    damageAt(x, y + 1);
                    damageAt(x - 1, y);
                    damageAt(x + 1, y);
                    clearBomb();
                    requestRepaint();
                    return;
                }
            } else {
                defuseTimer--;
                if (defuseTimer <= 0) {
                    clearBomb();
                    requestRepaint();
                    spareCount++;
                }
                busyCount--;
            }
        }
    }

    private static final void paintBomb(Graphics graphics) {
        byte x = bombCell[0];
        byte y = bombCell[1];
        if (x != -1) {
            bombSprite.paint(graphics, x * 24 + boardX, y * 24 + boardY + 24);
            if (defuseTimer > 0) {
                defuseSprite.paint(graphics, x * 24 + boardX, y * 24 + boardY + 24);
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
        strikeSprite.setAnimation(12);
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
        int lastIndex;
        strikeTargetCount = lastIndex = lastUnitIndex();
        if (strikeTargetCount > 96) {
            strikeTargetCount = 96;
        }
        for (int i = 0; i < strikeTargetCount && i < 96; i += 2) {
            strikeTargets[i] = i;
            if (strikeTargets[i] < lastIndex) {
                strikeTargets[i] += randomBetween(0, 1);
            }
        }
    }

    public static final boolean startStrike() {
        if (strikePhase != 0) {
            return false;
        }
        strikeHidden = false;
        strikeX = randomBetween(0, 208 - strikeBounds[2]);
        strikeY = randomBetween(24, 169 - strikeBounds[3]);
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
                repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                if (5 == strikePhase && !strikeHidden) {
                    setMessage(2, 141, 2, 5);
                    showMessage();
                    strikeHidden = true;
                    requestRepaint();
                    return 1;
                }
                if (strikePhase > 0) {
                    strikeHidden = false;
                    strikeX = randomBetween(0, 208 - strikeBounds[2]);
                    strikeY = randomBetween(24, 169 - strikeBounds[3]);
                    strikeSprite.play(true);
                    short[] newBounds = strikeSprite.bounds;
                    repaintArea(newBounds[0], newBounds[1] - 24, newBounds[2], newBounds[3]);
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
                            removeUnitAt(unitX[unit], unitY[unit]);
                        }
                    }
                }
                requestRepaint();
                return 0;
            }
            if (strikeSprite.update(elapsed)) {
                short[] bounds = strikeSprite.bounds;
                repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                return 1;
            }
        }
        return 0;
    }

    public static final void paintStrike(Graphics graphics) {
        if (strikePhase > 0 && !strikeHidden) {
            strikeSprite.paint(graphics, strikeX, strikeY);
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
        int lastIndex;
        if ((lastIndex = lastUnitIndex()) == -1) {
            return;
        }
        quakeTargetCount = (lastIndex + 1) * 33 / 100;
        if (quakeTargetCount > 20) {
            quakeTargetCount = 20;
        }
        int low = 0;
        int high = lastIndex;
        for (int i = 0; i < quakeTargetCount; i++) {
            int candidate = randomBetween(0, high);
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
            offsetScreen(shakeX, shakeY);
            shakeY = (byte) -shakeY;
            return 1;
        }
        return 0;
    }

    private static final void tickQuake() {
        if (quakeTimer != -1) {
            quakeTimer--;
            if (quakeTimer == 6) {
                setMessage(2, 140, 0, 4);
                showMessage();
            }
            if (quakeTimer < 0) {
                quakeTimer = -1;
                for (int i = 0; i < quakeTargetCount; i++) {
                    int unit;
                    if ((unit = quakeTargets[i]) != -1) {
                        unitHealth[unit] -= 65;
                        if (unitHealth[unit] < 1) {
                            quakeTargets[i] = -1;
                            removeUnitAt(unitX[unit], unitY[unit]);
                        }
                    }
                }
                requestRepaint();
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
        int lastIndex;
        if ((lastIndex = lastUnitIndex()) == -1) {
            return;
        }
        int limit = baseCount + spareCount;
        if (wipeLevel <= limit) {
            wipeTargetCount = 0;
        } else if (wipeLevel <= 2 * limit) {
            wipeTargetCount = wipeLevel * 2;
        } else {
            wipeTargetCount = wipeLevel * 2 * 2;
        }
        if (wipeTargetCount > 64) {
            wipeTargetCount = 64;
        }
        int low = 0;
        int high = lastIndex;
        for (int i = 0; i < wipeTargetCount; i++) {
            int candidate = randomBetween(0, high);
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
                    removeUnitAt(unitX[unit], unitY[unit]);
                }
            }
        }
        requestRepaint();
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
                switch (typeInfo[unitTypes[unit]][0]) {
                    case 0:
                        flashSprites[slot].setAnimation(3);
                        break;
                    case 1:
                        flashSprites[slot].setAnimation(3);
                        break;
                    case 2:
                        flashSprites[slot].setAnimation(3);
                        break;
                    case 3:
                        flashSprites[slot].setAnimation(4);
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
                switch (typeInfo[unitTypes[flashUnits[slot]]][0]) {
                    case 0:
                        flashSprites[slot].setAnimation(3);
                        break;
                    case 1:
                        flashSprites[slot].setAnimation(3);
                        break;
                    case 2:
                        flashSprites[slot].setAnimation(3);
                        break;
                    case 3:
                        flashSprites[slot].setAnimation(4);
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
                    repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                    int unit = flashUnits[slot];
                    unitFlags[unit] &= ~0x40;
                    flashUnits[slot] = -1;
                    requestRepaint();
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
                } else if (flashSprites[slot].update(elapsed)) {
                    short[] bounds = flashSprites[slot].bounds;
                    repaintArea(bounds[0], bounds[1] - 24, bounds[2], bounds[3]);
                    requestRepaint();
                }
            }
        }
        return 0;
    }

    private static final void paintFlashes(Graphics graphics) {
        for (int slot = 0; slot < 4; slot++) {
            int unit;
            if ((unit = flashUnits[slot]) != -1 && flashSprites[slot].isPlaying()) {
                flashSprites[slot].paint(graphics, unitX[unit] * 24 + boardX, unitY[unit] * 24 + boardY + 24);
            }
        }
    }

    private static final void initEffects() {
        highlightX = -1;
        highlightY = -1;
        initTileEffects();
        setLoadProgress(27);
        initCellEffects();
        setLoadProgress(29);
        initBomb();
        setLoadProgress(30);
        initStrike();
        setLoadProgress(33);
        initQuake();
        setLoadProgress(35);
        initWipe();
        initFlashes();
        setLoadProgress(38);
        initOverlayEffects();
        setLoadProgress(40);
    }

    private static final void releaseEffects() {
        highlightX = -1;
        highlightY = -1;
        releaseTileEffects();
        releaseCellEffects();
        releaseBomb();
        resetStrike();
        releaseQuake();
        releaseWipe();
        releaseFlashes();
        releaseOverlayEffects();
    }

    private static final void restartEffectAnimations() {
        restartTileEffects();
        restartBurnAnimations();
        restartFlashAnimations();
    }

    private static final int updateEffectSprites(long elapsed) {
        updateTileEffects(elapsed);
        updateBurnSprites(elapsed);
        updateBombSprites(elapsed);
        updateOverlayEffects(elapsed);
        if (updateQuake(elapsed) == 0 && updateStrike(elapsed) == 0 && updateFlashes(elapsed) == 0) {
            return 0;
        }
        return 1;
    }

    private static final void updateExtras() {
        updateExtraEffect();
    }

    /** 推进所有特效，paused 为 true 时只推进震动；返回是否需要重绘 */
    private static final boolean updateEffects(long elapsed, boolean paused) {
        if (!paused) {
            advanceGame(elapsed);
            tickAccumulator += elapsed;
            if (tickAccumulator > 500L) {
                tickTileEffects();
                tickBurning();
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
        paintTileEffects(graphics);
        paintBomb(graphics);
        paintOverlayEffects(graphics);
        paintBurning(graphics);
        paintStrike(graphics);
        paintFlashes(graphics);
    }
}
