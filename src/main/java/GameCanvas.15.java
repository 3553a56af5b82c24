import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static char[] charBuffer;
    private static short[] bodyCells;
    private static short[] cellFlags2;
    private static short[] cellCounts;
    public static int frameCounter;
    private static boolean flashing = false;
    private static byte phase3 = 0;
    private static boolean paused3;
    public static byte mapWidth;
    public static byte mapHeight;
    public static int offsetX;
    public static int offsetY;
    private static byte currentPanel = -1;
    public static short[] bonusTable3 = null;
    private static byte difficulty2;
    public static byte mode;
    private static boolean canPull;
    private static long currentTime2 = System.currentTimeMillis();
    private static boolean loaded = false;
    public static Random random;
    private static boolean active;
    private static boolean busy;
    private static boolean paused;
    private static byte[] activeFlags;
    private static byte[] cellXs;
    private static byte[] cellYs;
    private static byte[][] bonusTable2;
    private static Image logoImage;
    private static int activeColumnIndex;
    private static int boardY;
    private static int cursorRow;
    private static int cursorCol;
    private static boolean flagH;
    private static boolean flagI;
    private static boolean flagJ;
    private static boolean canLeft;
    public static int screenWidth;
    public static int screenHeight;
    private static boolean canPlay;
    private static boolean flagR;
    private static boolean clipDirty;
    public static boolean[][] walkable;
    public static String[] labels;
    public static AnimSprite cursorSprite;
    private static boolean busy2;
    private static boolean flagU;
    private static boolean drawingHud;
    public static byte keyRepeat = 0;
    private static int baseScore;
    private static int bonusLevel;
    private static int clockTicks;
    private static int elapsedYears;
    private static int dayCount;
    private static int comboCount;
    private static int attackBonus;
    private static int defenseBonus;
    private static int castleBonus;
    private static int bonusScore2;
    private static int cooldownValue;
    private static int bonusPoints;
    private static int cash;
    private static int difficultyLevel;
    private static int animPhase;
    private static int shakeTimer;
    private static int dataVersion;
    private static int budget;
    private static int activeUnits;
    private static int[] floaterX;
    private static int[] floaterY;
    private static byte[] floaterSpeed;
    private static long floaterTimer;
    private static AnimSprite floaterSprite;
    private static int[] wandererX;
    private static int[] wandererY;
    private static byte[] typeTable;
    private static long wandererTimer;
    private static AnimSprite[] items;
    private static AnimSprite[] collectibleSprites;
    private static byte[] codeData;
    private static byte[] codeTable;
    private static boolean buildModeOn;
    public static int lastIndex;
    public static int lastSubIndex;
    private static int activeItems;
    private static AnimSprite[] itemSprites;
    // Per item: [0] kind, [1] moving direction (1 up, 2 right, 4 down, 8 left, 0 idle),
    // [2] cell x, [3] cell y, [4] pixel offset x, [5] pixel offset y; -1 marks a free slot.
    private static byte[][] itemStates;
    private static long itemTimer;
    public static int bonusCount;
    private static Image tileImage;
    private static int tileImageSlot = -1;
    private static Image tileImage2;
    private static Image tileImage1;
    private static Image tileImage0;
    private static Image tileImage3;
    private static Image tileImage4;
    private static Image tileImage5;
    private static Image tileImage6;
    private static Image tileImage7;
    private static Image tileImage8;
    private static Image tileImage9;
    private static int hudWidth;
    private static int hudY;
    public static int[] cloudX;
    public static int[] cloudY;
    public static int panelWidth;
    public static int panelCenterX;
    public static int leftIconX;
    public static int panelCenterY;
    public static int secondHillX;
    public static int centerIconX;
    private static AnimSprite cloudSprite;
    private static AnimSprite hillSprite;
    private static AnimSprite secondHillSprite;
    private static AnimSprite centerIcon;
    private static int blinkTimer2;
    private static int slideOffset2;
    public static byte startState;
	public static final int lastActiveIndex() {
        if (activeFlags == null) {
            return -1;
        }
        int count = 0;
        for (int index = 511; index > -1; --index) {
            if (activeFlags[index] != 0) {
                return index;
            }
        }
        return -1;
    }
    public static final int randomInRange(int min, int max) {

        if (max - min + 1 == 0) return min;

        int offset;
        return (offset = Math.abs(random.nextInt()) % (max - min + 1)) + min;
    }
    public static final boolean isFoodCell(int x, int y) {
        if (x < 0 || y < 0 || x > mapHeight || y > mapHeight) return false;

        short code;
        if ((code = getCellCode(x, y)) == 0) return false;

        int neighborX = 0;
        int neighborY = 0;
        if (code < 0) {
            code = getCellCode(x, y);
        }
        if (isFoodCode(code)) {
            return true;
        }else return false;
    }
    private static final boolean hasSelection() {

        return lastIndex != -1;
    }
    private static final void setSelection(int index, int subIndex) {

        lastIndex = index;
        lastSubIndex = subIndex;
    }
    private static final void clearSelection() {

        lastIndex = -1;
        lastSubIndex = -1;
    }
    private static final void commitSelection() {
        if (lastIndex == -1) return;
        cursorRow = lastIndex;
        cursorCol = lastSubIndex;
        activeColumnIndex = lastIndex;
        boardY = lastSubIndex;
        updateViewport();
        requestRedraw();
        updateScroll();
        addClipRect(0, 0, 208, 208);
        lastIndex = -1;
        lastSubIndex = -1;
    }
    private static final void updateCounter() {
        if (baseScore >= 1000 + 200) {
            tryDeployAll();
        }
    }
    private static final void processPending() {
        pickRandomTarget();
    }
    private static final void spawnByLevel() {
        if (baseScore < 1200) return;
        int count = 0;
        if (bonusLevel + bonusCount < 25) {
            count = 5 * (difficultyLevel + 1);
        } else if (bonusLevel + bonusCount < 40) {
            count = 2 * (difficultyLevel + 1);
        } else if (bonusLevel + bonusCount < 55) {
            count = 0 * (difficultyLevel + 1);
        }
        for (int i = 0; i < count; ++i) {
            tryRelease();
        }
    }
    private static final void advanceBonus() {
        startRandomHint();
    }
    private static final void advanceEffects() {

        startBombs();
    }
    private static final void loadTileImage(int slot) {
        tileImageSlot = slot;
        if (tileImageSlot == -1) return;
        try {
            switch (tileImageSlot) {
                case 1:
                    if (tileImage0 == null)
                        tileImage0 = Image.createImage("/l0.png");
                    tileImage = tileImage0;
                    break;
                case 2:
                    if (tileImage1 == null)
                        tileImage1 = Image.createImage("/l1.png");
                    tileImage = tileImage1;
                    break;
                case 3:
                    if (tileImage2 == null)
                        tileImage2 = Image.createImage("/l2.png");
                    tileImage = tileImage2;
                    break;
                case 4:
                    if (tileImage3 == null)
                        tileImage3 = Image.createImage("/l3.png");
                    tileImage = tileImage3;
                    break;
                case 5:
                    if (tileImage4 == null)
                        tileImage4 = Image.createImage("/l4.png");
                    tileImage = tileImage4;
                    break;
                case 6:
                    if (tileImage5 == null)
                        tileImage5 = Image.createImage("/l5.png");
                    tileImage = tileImage5;
                    break;
                case 7:
                    if (tileImage6 == null)
                        tileImage6 = Image.createImage("/l6.png");
                    tileImage = tileImage6;
                    break;
                case 8:
                    if (tileImage7 == null)
                        tileImage7 = Image.createImage("/l7.png");
                    tileImage = tileImage7;
                    break;
                case 9:
                    if (tileImage8 == null)
                        tileImage8 = Image.createImage("/l8.png");
                    tileImage = tileImage8;
                    break;
                case 10:
                    if (tileImage9 == null)
                        tileImage9 = Image.createImage("/l9.png");
                    tileImage = tileImage9;
            }
        } catch (Exception ignored) {
        }
    }
    private static final void releaseImages3() {
        tileImage = null;
        tileImageSlot = -1;
        tileImage2 = null;
        tileImage1 = null;
        tileImage0 = null;
        tileImage3 = null;
        tileImage4 = null;
        tileImage5 = null;
        tileImage6 = null;
        tileImage7 = null;
        tileImage8 = null;
        tileImage9 = null;
    }
    private static final void drawSelectionIcon(Graphics g) {
        if (tileImageSlot == -1) {
            return;
        }
        g.drawImage(tileImage, 44, 22, 20);
        drawFrame(g, 41, 19, 126, 126);
    }
    private static final void resetActiveCount() {
        activeItems = 0;
    }
    private static final void initItems() {
        itemTimer = 0L;
        activeItems = 0;
        itemSprites = null;
        itemSprites = new AnimSprite[20];
        itemStates = (byte[][])null;
        itemStates = new byte[20][6];

        for (int i = 0; i < 20; ++i) {
            short[] palette = (short[])null;
            int roll;
            if ((roll = randomInRange(0, 5)) < 4) {
                (palette = new short[1])[0] = (short)(1792 + roll);
            }
            setProgress(20 + i);
            itemSprites[i] = AnimSprite.create(2, (AnimSprite)null, palette);
            itemStates[i][0] = -1;
            itemStates[i][1] = -1;
            itemStates[i][2] = -1;
            itemStates[i][3] = -1;
            itemStates[i][4] = -1;
            itemStates[i][5] = -1;
        }

    }
    private static final void resetItemStates() {
        itemTimer = 0L;
        activeItems = 0;

        for (int i = 0; i < 20; ++i) {
            itemStates[i][0] = -1;
            itemStates[i][1] = -1;
            itemStates[i][2] = -1;
            itemStates[i][3] = -1;
            itemStates[i][4] = -1;
            itemStates[i][5] = -1;
        }
    }
    private static final void setActiveCount(int target) {
        if (target == activeItems) return;

        for (int i = 0; i < target; ++i) {
            if (target == activeItems) return;
            if (activeItems > target) deactivateItem(i);
             activateFreeItem();
        }
    }
    private static final boolean activateFreeItem() {
        if (activeItems == 20) {
            return false;
        } else {
            for (int slot = 0; slot < 20; ++slot) {
                if (itemStates[slot][0] == -1) {
                    return placeItem(slot);
                }
            }
            return false;
        }
    }
    private static final boolean placeItem(int slot) {
        int lastCell = lastActiveIndex();
        int attempts = -1;
        boolean placed = false;
        while (!placed && attempts < lastCell) {
            placed = tryPlaceItem(slot, randomInRange(0, lastCell));
            ++attempts;
        }
        return placed;
    }
    private static final boolean tryPlaceItem(int slot, int cell) {
        if (activeFlags[cell] == 0) return false;
        if (itemStates[slot][0] != -1) return false;
        byte cellX = cellXs[cell];
        byte cellY;
        if (isFoodCell(cellX, (cellY = cellYs[cell]) - 1)) {
            --cellY;
        } else if (isFoodCell(cellX, cellY + 1)) {
            ++cellY;
        } else if (isFoodCell(cellX - 1, cellY)) {
            --cellX;
        } else {
            if (!isFoodCell(cellX + 1, cellY)) {
                return false;
            }
            ++cellX;
        }

        itemStates[slot][2] = cellX;
        itemStates[slot][3] = cellY;
        itemStates[slot][4] = 0;
        itemStates[slot][5] = 0;
        itemStates[slot][1] = 0;
        int kind = randomInRange(0, 3);
        if (budget <= 0) {
            kind = randomInRange(0, 2);
        }
        switch (kind) {
            case 0:
                itemStates[slot][0] = 0;
                itemSprites[slot].setSequence(0);
                break;
            case 1:
                itemStates[slot][0] = 1;
                itemSprites[slot].setSequence(10);
                break;
            case 2:
                itemStates[slot][0] = 2;
                itemSprites[slot].setSequence(24);
                break;
            case 3:
                itemStates[slot][0] = 3;
                itemSprites[slot].setSequence(8);
        }

        itemSprites[slot].restart();
        ++activeItems;
        return true;
    }
    private static final void deactivateItem(int slot) {
        if (itemStates[slot][0] == -1) return;
        itemStates[slot][0] = -1;
        itemStates[slot][2] = -1;
        itemStates[slot][3] = -1;
        itemStates[slot][4] = -1;
        itemStates[slot][5] = -1;
        itemStates[slot][1] = -1;
        --activeItems;
    }
    private static final void adjustItemsByLevel() {
        removeOffscreenItems();
        switch (difficultyLevel) {
            case 0:
                if (baseScore > 0) setActiveCount(2);
                else deactivateAllItems();
                break;
            case 1:
                setActiveCount(5);
                break;
            case 2:
                setActiveCount(10);
                break;
            case 3:
                setActiveCount(15);
                break;
            case 4:
                setActiveCount(20);
        }

    }
    private static final void removeOffscreenItems() {
        for (int slot = 0; slot < 20; ++slot) {
            if (itemStates[slot][0] != -1) {
                int screenX = itemStates[slot][4] + itemStates[slot][2] * 24 + offsetX;
                int screenY;
                if (screenX + 24 < 0 || (screenY = itemStates[slot][5] + itemStates[slot][3] * 24 + offsetY + 24) + 24 < 0 || screenY > 208 || screenX > 208) {
                    deactivateItem(slot);
                    slot = 20;
                }
            }
        }

    }
    private static final void deactivateAllItems() {
        for (int slot = 0; slot < 20; ++slot) {
            deactivateItem(slot);
        }
    }
    private static final void updateItems(long elapsed) {
        if (activeItems == 0) return;
        if ((itemTimer += elapsed) <= 100L) return;
        itemTimer = 0L;

        for (int slot = 0; slot < 20; ++slot) {
            if (!isFoodCell(itemStates[slot][2], itemStates[slot][3])) {
                deactivateItem(slot);
            } else if (itemStates[slot][1] != 0) {
                moveItem(slot);
            } else {
                chooseDirection(slot);
            }
        }

    }
    private static final void moveItem(int slot) {
        short[] box;
        addClipRect((box = itemSprites[slot].box)[0], box[1] - 24, box[2], box[3]);
        switch (itemStates[slot][1]) {
            case 1:
                --itemStates[slot][5];
                if (itemStates[slot][5] <= -24) {
                    --itemStates[slot][3];
                    itemStates[slot][5] = 0;
                    itemStates[slot][1] = 0;
                }
                break;
            case 2:
                ++itemStates[slot][4];
                if (itemStates[slot][4] >= 24) {
                    ++itemStates[slot][2];
                    itemStates[slot][4] = 0;
                    itemStates[slot][1] = 0;
                }
                break;
            case 4:
                ++itemStates[slot][5];
                if (itemStates[slot][5] >= 24) {
                    ++itemStates[slot][3];
                    itemStates[slot][5] = 0;
                    itemStates[slot][1] = 0;
                }
                break;
            case 8:
                --itemStates[slot][4];
                if (itemStates[slot][4] <= -24) {
                    --itemStates[slot][2];
                    itemStates[slot][4] = 0;
                    itemStates[slot][1] = 0;
                }
        }

    }
    private static final void chooseDirection(int slot) {
        if (itemStates[slot][1] != 0) {
            return;
        } else {
            byte cellX = itemStates[slot][2];
            byte cellY = itemStates[slot][3];
            // Bit mask of open neighbours: 1 up, 2 right, 4 down, 8 left
            byte open = 0;
            if (isFoodCell(cellX, cellY - 1)) {
                open = 1;
            }
            if (isFoodCell(cellX, cellY + 1)) {
                open |= 4;
            }
            if (isFoodCell(cellX - 1, cellY)) {
                open |= 8;
            }
            if (isFoodCell(cellX + 1, cellY)) {
                open |= 2;
            }
            if (open == 0) {
                deactivateItem(slot);
                return;
            } else {
                int choice = randomInRange(0, 4);
                itemStates[slot][1] = 0;
                short[] box;
                addClipRect((box = itemSprites[slot].box)[0], box[1] - 24, box[2], box[3]);
                switch (choice) {
                    case 1:
                        if ((open & 1) != 0) {
                            itemStates[slot][1] = 1;
                            switch (itemStates[slot][0]) {
                                case 0:
                                    itemSprites[slot].setSequence(1);
                                    break;
                                case 1:
                                    itemSprites[slot].setSequence(11);
                                    break;
                                case 2:
                                default:
                                    break;
                                case 3:
                                    itemSprites[slot].setSequence(17);
                            }
                        }
                        break;
                    case 2:
                        if ((open & 4) != 0) {
                            itemStates[slot][1] = 4;
                            switch (itemStates[slot][0]) {
                                case 0:
                                    itemSprites[slot].setSequence(0);
                                    break;
                                case 1:
                                    itemSprites[slot].setSequence(10);
                                    break;
                                case 2:
                                default:
                                    break;
                                case 3:
                                    itemSprites[slot].setSequence(8);
                            }
                        }
                        break;
                    case 3:
                        if ((open & 8) != 0) {
                            itemStates[slot][1] = 8;
                            switch (itemStates[slot][0]) {
                                case 0:
                                    itemSprites[slot].setSequence(0);
                                    break;
                                case 1:
                                    itemSprites[slot].setSequence(10);
                                    break;
                                case 2:
                                    itemSprites[slot].setSequence(14);
                                    break;
                                case 3:
                                    itemSprites[slot].setSequence(8);
                            }
                        }
                        break;
                    case 4:
                        if ((open & 2) != 0) {
                            itemStates[slot][1] = 2;
                            switch (itemStates[slot][0]) {
                                case 0:
                                    itemSprites[slot].setSequence(0);
                                    break;
                                case 1:
                                    itemSprites[slot].setSequence(10);
                                    break;
                                case 2:
                                    itemSprites[slot].setSequence(24);
                                    break;
                                case 3:
                                    itemSprites[slot].setSequence(8);
                            }
                        }
                }

                itemSprites[slot].restart();
                itemStates[slot][4] = 0;
                itemStates[slot][5] = 0;
            }
        }
    }
    private static final void updateSprites(long elapsed) {
        for (int slot = 0; slot < 20; ++slot) {
            if (itemStates[slot][2] != -1 && itemSprites[slot].advance(elapsed)) {
                short[] box;
                addClipRect((box = itemSprites[slot].box)[0], box[1] - 24, box[2], box[3]);
            }
        }

    }
    private static final void drawItems(Graphics g) {
        for (int slot = 0; slot < 20; ++slot) {
            byte cellX = itemStates[slot][2];
            byte cellY = itemStates[slot][3];
            byte pixelX = itemStates[slot][4];
            byte pixelY = itemStates[slot][5];
            if (cellX != -1) {
                itemSprites[slot].draw(g, pixelX + cellX * 24 + offsetX, pixelY + cellY * 24 + offsetY + 24);
            }
        }
    }
    private static final void initWanderers() {
        wandererX = new int[6];
        wandererY = new int[6];
        typeTable = new byte[6];
        items = new AnimSprite[6];

        for (int i = 0; i < 6; ++i) {
            wandererX[i] = Math.abs(random.nextInt()) % (screenWidth >> 2) << 1;
            wandererY[i] = Math.abs(random.nextInt()) % (screenHeight >> 2) << 1;
            typeTable[i] = (byte)(Math.abs(random.nextInt()) % 4 + 1);
            items[i] = AnimSprite.create(2, (AnimSprite)null, (short[])null);
            items[i].setSequence(7);
            items[i].restart();
        }

        wandererTimer = 0L;
    }
    private static final void drawWanderers(Graphics g) {
        for (int i = 0; i < 6; ++i) {
            int x = wandererX[i] + offsetX;
            int y = wandererY[i] + offsetY;
            items[i].draw(g, x, y);
            addClipRect(x, y - 24, items[i].box[2] + (typeTable[i] << 1), items[i].box[3] * 2);
        }

    }
    private static final void updateWanderers(long elapsed) {
        if ((wandererTimer += elapsed) <= 100L) return;

        for (int i = 0; i < 6; ++i) {
            items[i].advance(elapsed);
            wandererX[i] = wandererX[i] + typeTable[i];
            wandererY[i] = wandererY[i] - typeTable[i];
            if (wandererX[i] >= screenWidth) {
                wandererX[i] = -items[i].box[2];
            }

            if (wandererY[i] <= -items[i].box[3] + 24) {
                wandererY[i] = screenHeight;
            }
        }
        wandererTimer -= 100L;
    }
    private static final void initFloaters() {
        floaterX = new int[8];
        floaterY = new int[8];
        floaterSpeed = new byte[8];

        for (int i = 0; i < 8; ++i) {
            floaterX[i] = Math.abs(random.nextInt()) % (screenWidth >> 2) << 2;
            floaterY[i] = Math.abs(random.nextInt()) % (screenHeight >> 2) << 2;
            floaterSpeed[i] = (byte)(Math.abs(random.nextInt()) % 2 + 1);
        }
        floaterSprite = AnimSprite.create(2, (AnimSprite)null, (short[])null);
        floaterSprite.setSequence(13);
        floaterTimer = 0L;
    }
    private static final void drawFloaters(Graphics g) {
        for (int i = 0; i < 8; ++i) {
            int x = floaterX[i] + offsetX;
            int y = floaterY[i] + offsetY;
            floaterSprite.draw(g, x, y);
            addClipRect(x, y - 24, floaterSprite.box[2] + (floaterSpeed[i] << 1), floaterSprite.box[3] * 2);
        }

    }
    private static final void updateFloaters(long elapsed) {
        if ((floaterTimer += elapsed) <= 500L) return;

        for (int i = 0; i < 8; ++i) {
            floaterX[i] = floaterX[i] - floaterSpeed[i];
            floaterY[i] = floaterY[i] - floaterSpeed[i];
            if (floaterX[i] <= -floaterSprite.box[2]) {
                floaterX[i] = screenWidth;
            }

            if (floaterY[i] <= -floaterSprite.box[3] + 24) {
                floaterY[i] = screenHeight;
            }
        }
        floaterTimer -= 500L;
    }
    private static final void initCollectibles() {
        int count = 0;

        int x;
        int y;
        for (x = 0; x < mapHeight; ++x) {
            for (y = 0; y < mapWidth; ++y) {
                short code;
                if ((code = getCellCode(x, y)) == -20) {
                    ++count;
                }
            }
        }

        codeData = new byte[count];
        codeTable = new byte[count];
        collectibleSprites = new AnimSprite[count];
        int index = 0;

        for (x = 0; x < mapHeight; ++x) {
            for (y = 0; y < mapWidth; ++y) {
                short code;
                if ((code = getCellCode(x, y)) == -20) {
                    codeData[index] = (byte)x;
                    codeTable[index] = (byte)y;
                    collectibleSprites[index] = AnimSprite.create(2, (AnimSprite)null, (short[])null);
                    collectibleSprites[index].setSequence(22);
                    collectibleSprites[index].restart();
                    ++index;
                }
            }
        }

    }
    private static final void drawCollectibles(Graphics g) {
        for (int i = 0; i < codeData.length; ++i) {
            collectibleSprites[i].draw(g, codeData[i] * 24 + offsetX + 3, codeTable[i] * 24 + offsetY + 24);
            addClipRect(codeData[i] * 24 + offsetX + 3, codeTable[i] * 24 + offsetY, collectibleSprites[i].box[2], collectibleSprites[i].box[3]);
        }

    }
    private static final void updateCollectibles(long elapsed) {
        for (int i = 0; i < codeData.length; ++i) {
            collectibleSprites[i].advance(elapsed);
        }

    }
    public static final void startLevel() {
        setViewport(0, 0, 208, 208, 0, 22 + 2);
        resetInput();
        startState = 1;
        slideOffset2 = -128;
        blinkTimer2 = 0;
    }
    public static final void initHud() {
        cloudSprite = AnimSprite.create(2, (AnimSprite)null, (short[])null);
        cloudSprite.setSequence(13);
        cloudX = new int[5];
        cloudY = new int[5];

        for (int i = 0; i < 5; ++i) {
            cloudX[i] = Math.abs(random.nextInt()) % (hudWidth >> 2) << 2;
            cloudY[i] = hudY - i * cloudSprite.box[3];
        }

        hillSprite = AnimSprite.create(2, (AnimSprite)null, (short[])null);
        hillSprite.setSequence(7);
        hillSprite.restart();
        secondHillSprite = AnimSprite.create(2, (AnimSprite)null, (short[])null);
        secondHillSprite.setSequence(7);
        secondHillSprite.restart();
        centerIcon = AnimSprite.create(2, (AnimSprite)null, (short[])null);
        centerIcon.setSequence(20);
        centerIcon.restart();
        centerIcon.restart();
        panelWidth = 208;
        panelCenterX = 104;
        leftIconX = -hillSprite.box[2];
        panelCenterY = 104;
        secondHillX = -secondHillSprite.box[2];
        centerIconX = 208 >> 1 - secondHillSprite.box[3] - secondHillSprite.box[3] >> 1;
    }
}
