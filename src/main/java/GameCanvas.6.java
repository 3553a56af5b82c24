import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static byte[] cacheA;
    private static byte[] flagBytes2;
    private static int[] cellFlags3;
    private static byte phase2;
    private static short[] cellFlags;
    private static short[] cellFlags2;
    private static short[] cellCounts;
    private static short[] cellIndices;
    public static int[] actionQueue = new int[1];
    public static int frameCounter;
    public static int eventCount;
    private static int keyTimer;
    private static boolean paused2 = false;
    public static int backgroundColor;
    private static boolean flashing = false;
    private static byte phase3 = 0;
    private static short bufferWidth;
    private static short bufferHeight;
    private static short cameraX;
    private static boolean paused3;
    public static short[][] cellData;
    public static short cellOffset;
    public static int[][] boardCells;
    public static byte mapWidth;
    public static byte mapHeight;
    public static int offsetX, offsetY;
    private static byte currentPanel = -1;
    public static short[] bonusTable3 = null;
    private static byte[] soundStates = new byte[21];
    private static byte[] cityFlags;
    private static byte difficulty2;
    private static byte[] buffer;
    private static short[] activeStates;
    public static int gameState;
    private static boolean active;
    private static boolean busy;
    private static boolean paused;
    private static byte[] activeFlags;
    private static byte[] cellXs;
    private static byte[] cellYs;
    private static byte[] cellState;
    private static byte[] unitHealth;
    private static byte[][] bonusTable2;
    private static byte[] effectIds;
    public static byte[] cellData2;
    public static int attemptCount;
    public static int selectedIndex;
    private static Image cursorImage, arrowUp, arrowDown, arrowLeft, arrowImage, imageBanner, logoImage;
    private static int activeColumnIndex;
    private static int boardY;
    private static int cursorRow;
    private static int cursorCol;
    private static int blockWidth;
    private static int blockHeight;
    private static int cursorFlags;
    private static long elapsed;
    private static byte gameState2;
    private static boolean flagE, flagG;
    private static int bonusTimer;
    private static int bonusCount2;
    private static int bonusMax;
    private static boolean flagH;
    private static boolean flagI;
    private static boolean flagJ;
    private static boolean canLeft;
    private static int pivotX;
    private static int comboCount2;
    private static int bestMoves;
    public static byte[] levelMarks;
    public static int screenWidth;
    public static int screenHeight;
    private static byte[] keyData;
    public static int bonusPoints2;
    private static int actionType;
    private static boolean dirtyFlag;
    private static boolean allDone;
    private static boolean exiting;
    public static boolean dirty;
    private static boolean flagR;
    private static long elapsedMs;
    private static long frameMs;
    private static byte drawState = 1;
    private static boolean clipDirty;
    private static boolean busy2;
    private static boolean flagU;
    private static boolean drawingHud;
    private static boolean doneFlag;
    private static boolean autoSave;
    private static boolean allowRender = true;
    private static int expenses;
    private static int budget;
    private static byte defaultItem = 0;
    private static boolean buildModeOn;
    private static boolean finished;
    private static Image blankImage;
    private static Image gameBackground;
    public static Image currentImage2;
    public static int buttonX;
    private static boolean fadeOut;
    private static boolean blinkOn;
    private static Image emptyBlock;
    private static Image imageMenuB, imageMenuC, imageMenuD;
    private static Image floorBlock;
    private static Image doorBlock;
    private static Image hintBlock;
    private static boolean assetsLoaded;
    private static boolean bonusFlag;
    private static boolean busy3;
    private static Image[] actionImages;
    private static boolean animationPending;
    private static boolean flagAM;
    private static boolean endFlag;
    private static byte[] attackTarget;
    private static byte attackDelay;
    public static int currentLevel;
    public static int posS;
    public static boolean bonusRound;

    private static final void processMoveQueue(long delta) {
        int moved = 0;
        for (int index = 0; index < eventCount; index++) {
            switch (actionQueue[index]) {
                case 0:
                    if (gameState2 == 0) {
                        if (cursorCol == comboCount2) {
                            cursorCol--;
                        } else {
                            cursorCol -= (1 & (-cursorFlags >> 3)) + 1;
                        }
                    } else if (gameState2 == 3) {
                        if (flagH) {
                            cursorCol--;
                        }
                    } else {
                        cursorCol--;
                    }
                    moved = 1;
                    break;
                case 1:
                    if (gameState2 == 0) {
                        if (cursorCol == comboCount2) {
                            cursorCol += blockHeight;
                        } else {
                            cursorCol += (1 & (-cursorFlags >> 2)) + 1;
                        }
                    } else if (gameState2 == 3) {
                        if (flagI) {
                            cursorCol++;
                        }
                    } else {
                        cursorCol++;
                    }
                    moved = 1;
                    break;
                case 2:
                    if (gameState2 == 0) {
                        if (cursorRow == pivotX) {
                            cursorRow--;
                        } else {
                            cursorRow -= (1 & (-cursorFlags >> 1)) + 1;
                        }
                    } else if (gameState2 == 3) {
                        if (canLeft) {
                            cursorRow--;
                        }
                    } else {
                        cursorRow--;
                    }
                    moved = 1;
                    break;
                case 3:
                    if (gameState2 == 0) {
                        if (cursorRow == pivotX) {
                            cursorRow += blockWidth;
                        } else {
                            cursorRow += (1 & -cursorFlags) + 1;
                        }
                    } else if (gameState2 == 3) {
                        if (flagJ) {
                            cursorRow++;
                        }
                    } else {
                        cursorRow++;
                    }
                    moved = 1;
                    break;
                case 4:
                    if (gameState2 == 1) {
                        if (flagE) {
                            showHint("/s05");
                            addUnit(bonusTimer, cursorRow, cursorCol);
                            requestRedraw();
                            if (!flagG) {
                                enterEditMode();
                            } else if (attemptCount >= 512) {
                                enterEditMode();
                            }
                            moved = 1;
                        }
                    } else if (gameState2 == 2) {
                        if (flagE) {
                            enterTargetMode();
                            moved = 1;
                        }
                    } else if (gameState2 == 3) {
                        drawDragPath(false, null);
                        requestRedraw();
                        clearLastCell();
                        enterStatusMode();
                    } else {
                        showHint("/s02");
                        if (!allowRender) {
                            updateTargetSprites();
                        }
                    }
                    break;
                case 5:
                    showHint("/s03");
                    if (gameState2 == 0) {
                        gameState = 10;
                    } else if (gameState2 == 3) {
                        clearLastCell();
                        enterStatusMode();
                    } else {
                        enterEditMode();
                        moved = 1;
                    }
                    break;
            }
        }
        if (moved != 0) {
            elapsed = 0;
            updateViewport();
        } else {
            elapsed += delta;
        }
    }

    private static final void updateViewport() {
        if (cursorCol < 0) {
            cursorCol = 0;
        }
        if (cursorRow < 0) {
            cursorRow = 0;
        }
        if (gameState2 == 0) {
            if (cursorRow >= mapHeight) {
                cursorRow = mapHeight - 1;
            }
            if (cursorCol >= mapWidth) {
                cursorCol = mapWidth - 1;
            }
        } else {
            if (cursorRow + blockWidth - 1 >= mapHeight) {
                cursorRow = mapHeight - blockWidth;
            }
            if (cursorCol + blockHeight - 1 >= mapWidth) {
                cursorCol = mapWidth - blockHeight;
            }
        }
        if (gameState2 == 2) {
            flagH = cellBlockFlags(cursorRow, cursorCol - 1) == 0;
            flagI = cellBlockFlags(cursorRow, cursorCol + 1) == 0;
            canLeft = cellBlockFlags(cursorRow - 1, cursorCol) == 0;
            flagJ = cellBlockFlags(cursorRow + 1, cursorCol) == 0;
            flagE = isCellWalkable(cursorRow, cursorCol);
            buttonX = 118;
        } else if (gameState2 == 3) {
            buttonX = 119;
            if (bonusCount2 == -1) {
                bonusCount2 = cursorRow;
                bonusMax = cursorCol;
            }
            if (bonusCount2 == cursorRow && bonusMax == cursorCol) {
                flagH = isCellWalkable(cursorRow, cursorCol - 1);
                flagI = isCellWalkable(cursorRow, cursorCol + 1);
                canLeft = isCellWalkable(cursorRow - 1, cursorCol);
                flagJ = isCellWalkable(cursorRow + 1, cursorCol);
            } else if (bonusMax == cursorCol) {
                canLeft = isCellWalkable(cursorRow - 1, cursorCol);
                flagJ = isCellWalkable(cursorRow + 1, cursorCol);
                flagH = false;
                flagI = false;
            } else {
                flagH = isCellWalkable(cursorRow, cursorCol - 1);
                flagI = isCellWalkable(cursorRow, cursorCol + 1);
                canLeft = false;
                flagJ = false;
            }
        } else if (gameState2 == 0) {
            cursorFlags = getCellCode(cursorRow, cursorCol);
        } else {
            flagE = canPlaceBlock();
            buttonX = 119;
        }
        // A negative code marks a cell covered by a larger block; step back to its corner.
        if (cursorFlags < 0) {
            pivotX = cursorRow - (1 & (-cursorFlags >> 1));
            comboCount2 = cursorCol - (1 & (-cursorFlags >> 3));
        } else {
            pivotX = cursorRow;
            comboCount2 = cursorCol;
        }
        if (gameState2 == 0) {
            bestMoves = getCellCode(pivotX, comboCount2);
            if (bestMoves > 0) {
                if (isFoodCode(bestMoves)) {
                    setBlockSize(0);
                    int group;
                    if ((group = tileGroup(bestMoves)) == 2) {
                        buttonX = 56;
                    } else if (group == 1) {
                        buttonX = 54;
                    } else {
                        buttonX = 0;
                    }
                } else {
                    byte effect;
                    if ((effect = effectIds[bestMoves]) != -1) {
                        setBlockSize(bonusTable2[effect][0]);
                        buttonX = 0 + ((bonusTable2[effect][6]) << 1);
                    } else {
                        blockWidth = 1;
                        blockHeight = 1;
                        if (bestMoves == 49) {
                            buttonX = 4;
                        } else if (bestMoves == 51) {
                            buttonX = 6;
                        } else if (bestMoves == 53) {
                            buttonX = 8;
                        } else {
                            buttonX = 117;
                        }
                    }
                }
            } else {
                blockWidth = 1;
                blockHeight = 1;
                buttonX = 117;
            }
        }
        activeColumnIndex = pivotX * 24 + offsetX;
        boardY = comboCount2 * 24 + offsetY;
        int blockPx = blockWidth * 24;
        int blockPy = blockHeight * 24;
        // Scroll the board so the cursor keeps a one-cell margin inside the view.
        int scrollX = 0;
        if (screenWidth > 208) {
            if (activeColumnIndex > 208 - (24 + blockPx)) {
                scrollX = activeColumnIndex - (208 - (24 + blockPx));
                if (-offsetX + scrollX + 208 > screenWidth) {
                    scrollX = offsetX - 208 + screenWidth;
                }
            } else if (activeColumnIndex < 24) {
                scrollX = activeColumnIndex - 24;
                if (offsetX - scrollX > 0) {
                    scrollX = offsetX;
                }
            }
        }
        int scrollY = 0;
        if (screenHeight > 169) {
            if (boardY > 169 - (24 + blockPy)) {
                scrollY = boardY - (169 - (24 + blockPy));
                if (-offsetY + scrollY + 169 > screenHeight) {
                    scrollY = offsetY - 169 + screenHeight;
                }
            } else if (boardY < 24) {
                scrollY = boardY - 24;
                if (offsetY - scrollY > 0) {
                    scrollY = offsetY;
                }
            }
        }
        scrollBy(scrollX, scrollY);
        activeColumnIndex -= scrollX;
        boardY -= scrollY;
        boardY += 24;
    }

    private static final void enterLevel(int levelIndex) {
        bonusTimer = levelIndex;
        byte block;
        setBlockSize(block = bonusTable2[bonusTimer][0]);
        cursorFlags = block;
        gameState2 = 1;
        flagE = canPlaceBlock();
        currentImage2 = blankImage;
        updateViewport();
    }

    private static final void enterEditMode() {
        gameState2 = 0;
        currentImage2 = gameBackground;
        flagG = false;
        updateViewport();
    }

    private static final void enterStatusMode() {
        gameState2 = 2;
        setBlockSize(0);
        updateViewport();
        currentImage2 = blankImage;
    }

    private static final void enterTargetMode() {
        gameState2 = 3;
        setBlockSize(0);
        currentImage2 = blankImage;
    }

    private static final void clearLastCell() {
        bonusCount2 = -1;
        bonusMax = -1;
    }

    // Bit 1 of the code doubles the width, bit 0 doubles the height.
    private static final void setBlockSize(int code) {
        blockWidth = (1 & (code >> 1)) + 1;
        blockHeight = (1 & code) + 1;
    }

    private static final boolean canPlaceBlock() {
        int expected;
        if (flagR) {
            expected = 7;
        } else {
            expected = 0;
        }
        if (classifyCell(cursorRow, cursorCol) != expected) {
            return false;
        }
        if (blockWidth == 2) {
            if (classifyCell(cursorRow + 1, cursorCol) != expected) {
                return false;
            }
            if (blockHeight == 2 && classifyCell(cursorRow + 1, cursorCol + 1) != expected) {
                return false;
            }
        }
        if (blockHeight == 2 && classifyCell(cursorRow, cursorCol + 1) != expected) {
            return false;
        }
        return true;
    }

    private static final void updateTargetSprites() {
        currentImage2 = blankImage;
        buttonX = -1;
        actionImages[0] = floorBlock;
        actionImages[2] = imageMenuB;
        actionImages[1] = null;
        actionImages[3] = doorBlock;
        switch (classifyCell(pivotX, comboCount2)) {
            case 0:
            case 7: {
                actionImages[1] = emptyBlock;
                actionType = 0;
                break;
            }
            case 1:
            case 5: {
                if (attackTarget[0] == pivotX && attackTarget[1] == comboCount2) {
                    actionImages[3] = null;
                    if (attackDelay > 0) {
                        actionType = 4;
                    } else if (budget > 0) {
                        actionImages[1] = hintBlock;
                        actionType = 8;
                    } else {
                        actionType = 4;
                    }
                } else {
                    actionImages[1] = emptyBlock;
                    actionImages[3] = imageMenuD;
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
                for (int i = 0; i < activeFlags.length; i++) {
                    if (activeFlags[i] != 0 && cellXs[i] == pivotX && cellYs[i] == comboCount2) {
                        if ((cellState[i] & 1) != 0) {
                            found = 1;
                            if ((cellState[i] & 32) != 32) {
                                if (budget > 0) {
                                    actionImages[1] = hintBlock;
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
                        if ((cellState[i] & 4) != 0) {
                            found = 1;
                            actionImages[3] = null;
                            break;
                        }
                    }
                }
                if (found == 0) {
                    actionImages[1] = imageMenuC;
                    actionImages[3] = imageMenuD;
                    actionType = 6;
                }
                break;
            }
        }
        requestRedraw();
        assetsLoaded = true;
    }

    // Reads the block table from the "/sb" resource.
    private static final void loadLevelTable() {
        try {
            DataInputStream stream;
            byte count;
            bonusTable2 = new byte[count = (stream = new DataInputStream(Class.forName("M").getResourceAsStream("/sb"))).readByte()][15];
            effectIds = new byte[127];
            for (int i = 0; i < 127; i++) {
                effectIds[i] = -1;
            }
            for (int i = 0; i < count; i++) {
                byte code = stream.readByte();
                effectIds[code] = (byte) i;
                bonusTable2[i][0] = stream.readByte();
                bonusTable2[i][1] = stream.readByte();
                bonusTable2[i][2] = stream.readByte();
                bonusTable2[i][3] = stream.readByte();
                bonusTable2[i][4] = stream.readByte();
                bonusTable2[i][5] = stream.readByte();
                bonusTable2[i][6] = stream.readByte();
                bonusTable2[i][7] = stream.readByte();
                bonusTable2[i][8] = stream.readByte();
                bonusTable2[i][9] = stream.readByte();
                bonusTable2[i][10] = stream.readByte();
                bonusTable2[i][11] = stream.readByte();
                bonusTable2[i][14] = stream.readByte();
            }
            stream.close();
            System.gc();
        } catch (ClassNotFoundException ex) {
        } catch (IOException ex) {
        }
    }

    private static final void resetGameState() {
        setBoardArea(0, 24, 208, 169, 0, 24);
        cellData2 = new byte[bonusTable2.length];
        activeFlags = new byte[512];
        cellState = new byte[512];
        unitHealth = new byte[512];
        cellXs = new byte[512];
        cellYs = new byte[512];
        clipDirty = false;
        active = false;
        busy = false;
        pivotX = 0;
        comboCount2 = 0;
        elapsed = 0;
    }

    private static final void releaseLevel() {
        activeFlags = null;
        cellState = null;
        cellXs = null;
        cellYs = null;
        unitHealth = null;
        reset();
        resetGame();
        clearLevelData();
        clearStageArrays();
    }

    private static final void setupLevel(int stage) {
        if (posS == 0) {
            bonusTable3 = null;
        } else {
            bonusTable3 = new short[1];
            if (posS == 1) {
                bonusTable3[0] = 0;
            } else if (posS == 2) {
                bonusTable3[0] = 1024;
            } else if (posS == 3) {
                bonusTable3[0] = 256;
            } else if (posS == 4) {
                bonusTable3[0] = 512;
            } else if (posS == 5) {
                bonusTable3[0] = 768;
            } else if (posS == 6) {
                bonusTable3[0] = 1536;
            } else if (posS == 7) {
                bonusTable3[0] = 1280;
            }
        }
        offsetX = 0;
        offsetY = 0;
        setProgress(70);
        loadLevel(stage, 0);
        screenWidth = mapHeight * 24;
        screenHeight = mapWidth * 24;
        if (screenWidth < 208) {
            offsetX = (208 - screenWidth) / 2;
        }
        if (screenHeight < 169) {
            offsetY = (169 - screenHeight) / 2;
        }
        setProgress(75);
        loadTileMap("b");
        levelMarks = new byte[boardCells.length];
        for (byte index = 0; index < boardCells.length; index++) {
            short code;
            if (((code = (short) effectIds[keyData[cellData[(boardCells[index][0] >>> 16 & 65535) + cellOffset][0]]]) != -1)) {
                bonusTable2[code][12] = index;
            }
            levelMarks[index] = (byte) code;
        }
        setProgress(80);
        cursorFlags = getCellCode(cursorRow, cursorCol);
        setBlockSize(cursorFlags);
        bonusCount2 = -1;
        bonusMax = -1;
        cursorRow = mapHeight / 2;
        cursorCol = mapWidth / 2;
        updateViewport();
        currentImage2 = gameBackground;
        paused = false;
        endFlag = false;
        dirtyFlag = false;
        allDone = false;
        flagR = false;
        setProgress(85);
        attemptCount = 0;
        selectedIndex = 0;
        bonusPoints2 = 0;
        expenses = 0;
        dirty = true;
        setBlockSize(0);
        doneFlag = false;
        gameState2 = 0;
        clearLastCell();
        resetFlags2();
        setProgress(90);
    }

    private static final void paintScreen(Graphics graphics) {
        if (assetsLoaded) {
            paintFrame(graphics);
            paintBoard(graphics);
            drawCollectibles(graphics);
            if (((defaultItem & 2) >> 1) == 1) {
                drawWanderers(graphics);
            }
            if ((defaultItem & 1) == 1) {
                drawFloaters(graphics);
            }
            drawSlots(graphics);
            return;
        }
        if (active) {
            if (drawState != 0) {
                addClipRect(0, 0, 208, 208);
                drawState = 0;
                paintFrame(graphics);
            }
            drawMenuScreen(graphics);
            return;
        }
        if (animationPending) {
            paintFrame(graphics);
            paintBoard(graphics);
            drawCollectibles(graphics);
            if (((defaultItem & 2) >> 1) == 1) {
                drawWanderers(graphics);
            }
            if ((defaultItem & 1) == 1) {
                drawFloaters(graphics);
            }
            paintAlert(graphics);
            return;
        }
        if (bonusRound) {
            paintFrame(graphics);
            drawLevelSelect(graphics);
            return;
        }
        if (allDone) {
            paintFrame(graphics);
            drawBoard(graphics);
            return;
        }
        if (exiting) {
            paintFrame(graphics);
            drawStatsPanel(graphics);
            return;
        }
        paintFrame(graphics);
        paintBoard(graphics);
        drawCollectibles(graphics);
        if (((defaultItem & 2) >> 1) == 1) {
            drawWanderers(graphics);
        }
        if ((defaultItem & 1) == 1) {
            drawFloaters(graphics);
        }
        paintCursor(graphics);
    }

    private static final void paintCursor(Graphics graphics) {
        int shake = cursorOffset();
        int blockW = blockWidth * 24;
        int blockH = blockHeight * 24;
        if (gameState2 == 1) {
            if (flagE) {
                paintMarker(graphics, activeColumnIndex, boardY);
                if (blockWidth == 2) {
                    paintMarker(graphics, activeColumnIndex + 24, boardY);
                    if (blockHeight == 2) {
                        paintMarker(graphics, activeColumnIndex + 24, boardY + 24);
                        paintMarker(graphics, activeColumnIndex, boardY + 24);
                    }
                } else {
                    if (blockHeight == 2) {
                        paintMarker(graphics, activeColumnIndex, boardY + 24);
                    }
                }
            } else {
                paintBlockedMarker(graphics);
            }
        } else if (gameState2 == 3) {
            drawDragPath(true, graphics);
            paintWalls(graphics, activeColumnIndex, boardY, shake);
        } else if (gameState2 == 2) {
            if (flagE) {
                paintMarker(graphics, activeColumnIndex, boardY);
            } else {
                paintBlockedMarker(graphics);
            }
        }
        if (gameState2 != 3) {
            // Four cursor corners, each clipped to a 12x12 quarter of the image.
            graphics.setClip(activeColumnIndex + shake, boardY + shake, 12, 12);
            graphics.drawImage(cursorImage, activeColumnIndex + shake, boardY + shake, 20);
            int mx = activeColumnIndex - 24 + blockW;
            graphics.setClip(mx + 12 - shake, boardY + shake, 12, 12);
            graphics.drawImage(cursorImage, mx - shake, boardY + shake, 20);
            int my = boardY - 24 + blockH;
            graphics.setClip(mx + 12 - shake, my + 12 - shake, 12, 12);
            graphics.drawImage(cursorImage, mx - shake, my - shake, 20);
            graphics.setClip(activeColumnIndex + shake, my + 12 - shake, 12, 12);
            graphics.drawImage(cursorImage, activeColumnIndex + shake, my - shake, 20);
            graphics.setClip(0, 0, 208, 208);
        }
        addClipRect(activeColumnIndex - 8, boardY - 8 - 24 - 2, blockW + 16, blockH + 16);
    }

    private static final void paintBlockedMarker(Graphics graphics) {
        graphics.drawImage(logoImage, activeColumnIndex + 12 * blockWidth - 5, boardY + 12 * blockHeight - 5, 20);
    }

    private static final void paintMarker(Graphics graphics, int x, int y) {
        x += 7;
        y += 7;
        graphics.drawImage(imageBanner, x, y, 20);
    }

    private static final void paintWalls(Graphics graphics, int x, int y, int shift) {
        x += 12;
        y += 12;
        if (flagH) {
            graphics.drawImage(arrowUp, x - 5, y - 14 + shift, 20);
        }
        if (flagI) {
            graphics.drawImage(arrowDown, x - 5, y + 7 - shift, 20);
        }
        if (flagJ) {
            graphics.drawImage(arrowLeft, x + 7 - shift, y - 5, 20);
        }
        if (canLeft) {
            graphics.drawImage(arrowImage, x - 14 + shift, y - 5, 20);
        }
    }

    private static final void updateFrame(long delta) {
        if (assetsLoaded) {
            tickSlots(delta);
        } else if (active) {
            advanceTimer(delta);
            handleEvents(delta);
        } else if (animationPending) {
            updateTimers(delta);
        } else if (bonusRound) {
            updateMenu(delta);
        } else if (allDone) {
            tick(delta);
            addTime(delta);
        } else if (exiting) {
            tick2(delta);
        } else {
            if (doneFlag) {
                elapsedMs += delta;
                frameMs += delta;
                if (frameMs > 200) {
                    autoSave = !autoSave;
                    requestRedraw();
                    frameMs = 0;
                }
                if (elapsedMs > 2000) {
                    doneFlag = false;
                }
            }
            busy = tickFrame(delta, busy);
            if (!busy) {
                advanceClock(delta);
                updateAnimation(delta);
                processMoveQueue(delta);
                runNextTask();
            } else {
                allowRender = true;
            }
            if (((defaultItem & 2) >> 1) == 1) {
                updateWanderers(delta);
            }
            if (((defaultItem & 1) == 1)) {
                updateFloaters(delta);
            }
            updateCollectibles(delta);
            updateScroll();
            if (dirty) {
                if (currentLevel != -1) {
                    if (!clipDirty) {
                        queueEvent(2, 234 + currentLevel, 0);
                        clipDirty = true;
                    }
                }
            }
        }
        updateBlink(delta);
    }

    private static final void handleInput(int cmd) {
        if (cmd == -2) {
            currentImage2 = gameBackground;
        } else {
            currentImage2 = blankImage;
        }
        buttonX = -1;
        if (cmd == -2) {
            updateViewport();
        } else if (cmd == 0) {
            exiting = true;
        } else if (cmd == 2) {
            openPage(0);
            allDone = true;
        } else {
            switch (actionType) {
                case 0: {
                    if (cmd == 1) {
                        setGameMode(false);
                    } else if (cmd == 3) {
                        finishLevel();
                    }
                    break;
                }
                case 1: {
                    if (cmd == 1) {
                        setGameMode(false);
                    } else if (cmd == 3) {
                        removeUnit(pivotX, comboCount2);
                        requestRedraw();
                        updateViewport();
                        currentImage2 = gameBackground;
                    }
                    break;
                }
                case 6: {
                    if (cmd == 1) {
                        setGameMode(true);
                    } else if (cmd == 3) {
                        removeUnit(pivotX, comboCount2);
                        requestRedraw();
                        updateViewport();
                        currentImage2 = gameBackground;
                    }
                    break;
                }
                case 7: {
                    if (cmd == 1) {
                        handleHit(pivotX, comboCount2);
                        requestRedraw();
                        currentImage2 = gameBackground;
                    } else if (cmd == 3) {
                        finishLevel();
                    }
                    break;
                }
                case 8: {
                    if (cmd == 1) {
                        startAttack();
                        requestRedraw();
                        currentImage2 = gameBackground;
                    } else if (cmd == 3) {
                        finishLevel();
                    }
                    break;
                }
                default: {
                    if (cmd == 3) {
                        finishLevel();
                    }
                    break;
                }
            }
        }
        addClipRect(0, 0, 208, 208);
        updateScroll();
    }

    private static final void finishLevel() {
        assetsLoaded = false;
        requestRedraw();
        setSelection();
        buttonX = -1;
        bonusRound = true;
    }
}
