import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener
{
    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static byte[] cacheA;
    private static int[] cellFlags3;
    private static short[] cellFlags;
    private static short[] cellCounts;
    private static short[] bodyCells;
    public static int[] actionQueue = new int[0x1];
    private static short bufferWidth;
    private static char offY2;
    private static int pendingRows;
    private static byte bulletChar;
    private static byte[] buffer;
    public static byte mode;
    private static short[][] layoutTable;
    private static short[][] boardRows;
    private static int currentStage;
    private static int currentRow;
    private static boolean canPull;
    private static boolean canUndo;
    public static int gameState;
    private static boolean loaded = false;
    private static boolean busy;
    public static boolean soundOn = false;
    private static Image arrowUp;
    private static Image arrowDown;
    private static Image arrowRight;
    private static Image arrowLeft;
    private static Image overlayImage;
    private static int boardY;
    private static int bonusCount2;
    private static int cursorCol;
    private static int cursorRow;
    private static int slotDy2;
    private static Image[] iconImages;
    private static boolean allDone;
    public static String[] labels;
    public static byte[] playCycle = new byte[] {5, 2, 3, 4, 6};
    public static int loadIndex = 0;
    public static int pageCount = 0;
    public static Image[] enemyImages;
    public static byte battleState;
    public static byte blinkPhase = 0;
    public static int coinCount = 0;
    public static byte cursorMode = 1;
    public static String levelName;
    public static byte capitalType;
    private static boolean busy2;
    public static int levelNumber = 1;
    public static byte musicFlag;
    public static byte aiFlag;
    private static byte defaultAction;
    private static int bonusC;
    private static int fadeStep;
    private static boolean drawingHud;
    private static int bossHp;
    private static boolean flagW;
    public static byte keyRepeat = 0;
    private static boolean exitRequested;
    private static byte colorIdx;
    private static boolean flagY = false;
    private static int money;
    private static int cooldownValue;
    private static int cash;
    private static int budget;

    // per-slot stat block, indexed by loadIndex
    private static int[] delayTimers = {0, 0, 0, 0, 0};
    private static short[] deltas = {-5, 5, 2, 4, 6};
    private static byte[] deltaSides = {1, 0, 1, 1, 0};
    private static byte[] flagsC = {0, 0, 0, 0, 0};
    private static short[] damage = {10, 20, 20, 40, 2};
    private static int[] cooldownA = {0, 0, 0, 0, 0};
    private static int[] cooldownB = {0, 0, 0, 0, 0};
    private static int[] attackLevels = {5, 2, 3, 4, 6};
    private static int[] orderB = {6, 4, 3, 2, 5};
    private static byte[] flagBytes = {64, 16, 64, 20, 64};

    private static boolean buildModeOn;
    private static Image blankImage;
    private static Image gameBackground;
    public static Image currentImage2;
    public static int buttonX;
    private static int buttonCode;
    private static Image floorBlock;
    private static Image imageMenuG;
    private static Image imageMenuH;
    private static Image imageMenuI;
    private static Image imageMenuJ;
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
    private static Image[] actionImages;
    private static int slotDy;
    private static int layoutHeight;
    private static int currentValue;
    private static int lastIndexMax;

    private static final void handleButton(int choice)
    {
        bonusFlag = true;
        blinkPhase = 0;
        buttonX = -1;

        switch (battleState)
        {
            case 0:
                switch (choice)
                {
                    case 0:
                        battleState = 6;
                        assetsLoaded = true;
                        break;
                    case 1:
                        battleState = 2;
                        assetsLoaded = true;
                        break;
                    case 2:
                        battleState = 1;
                        assetsLoaded = true;
                        break;
                    default:
                        bonusFlag = false;
                        currentImage2 = gameBackground;
                        showHint("/s03");
                        break;
                }
                break;
            case 2:
                switch (choice)
                {
                    case 0:
                        battleState = 3;
                        assetsLoaded = true;
                        resetPanelFor(182);
                        break;
                    case 1:
                        battleState = 4;
                        assetsLoaded = true;
                        resetPanelFor(176);
                        break;
                    case 2:
                        battleState = 5;
                        resetPanelDefault();
                        coinCount = 0;
                        assetsLoaded = true;
                        break;
                    default:
                        battleState = 0;
                        assetsLoaded = true;
                        showHint("/s03");
                        break;
                }
                break;
            case 3:
                switch (choice)
                {
                    case 2:
                        applyBoost();
                        battleState = 0;
                        break;
                    default:
                        battleState = 2;
                        assetsLoaded = true;
                        showHint("/s03");
                        break;
                }
                break;
            case 4:
                switch (choice)
                {
                    case 2:
                        battleState = 0;
                        flagBytes[loadIndex] |= (1 << 3);
                        cooldownB[loadIndex] = 12;
                        levelName = labels[pageCount];
                        money -= 500;
                        if (soundOn)
                        {
                            showHint("/s21");
                        }
                        queueEvent(2, 155, 3);
                        break;
                    default:
                        battleState = 2;
                        assetsLoaded = true;
                        showHint("/s03");
                        break;
                }
                break;
            case 5:
                switch (choice)
                {
                    case 1: // raise the amount, clamped to the budget
                        coinCount++;
                        if (coinCount > budget)
                        {
                            coinCount = budget;
                        }
                        assetsLoaded = true;
                        buttonX = 115;
                        break;
                    case 3: // lower the amount, clamped to 0
                        coinCount--;
                        if (coinCount < 0)
                        {
                            coinCount = 0;
                        }
                        assetsLoaded = true;
                        buttonX = 116;
                        break;
                    case 2:
                        if (coinCount > 0)
                        {
                            applyHit(coinCount);
                        }
                        coinCount = 0;
                        battleState = 0;
                        resetPanel();
                        break;
                    default:
                        battleState = 2;
                        assetsLoaded = true;
                        showHint("/s03");
                        break;
                }
                break;
            case 6:
                switch (choice)
                {
                    case 0:
                        battleState = 7;
                        assetsLoaded = true;
                        if (deltas[loadIndex] < 0)
                        {
                            resetPanelFor(177);
                            break;
                        }
                        resetPanelFor(178);
                        break;
                    case 1:
                        battleState = 9;
                        assetsLoaded = true;
                        resetPanelFor(181);
                        break;
                    case 2:
                        battleState = 8;
                        assetsLoaded = true;
                        if (deltas[loadIndex] < 0)
                        {
                            resetPanelFor(179);
                            break;
                        }
                        resetPanelFor(180);
                        break;
                    default:
                        battleState = 0;
                        assetsLoaded = true;
                        showHint("/s03");
                        break;
                }
                break;
            case 7:
                switch (choice)
                {
                    case 2:
                        battleState = 0;
                        applyDelay();
                        break;
                    default:
                        battleState = 6;
                        assetsLoaded = true;
                        break;
                }
                break;
            case 8:
                switch (choice)
                {
                    case 2:
                        battleState = 0;
                        applyDelay();
                        break;
                    default:
                        battleState = 6;
                        assetsLoaded = true;
                        break;
                }
                break;
            case 9:
                switch (choice)
                {
                    case 2:
                        flagsC[loadIndex] = 1;
                        cooldownA[loadIndex] = 18;
                        money -= damage[loadIndex];
                        battleState = 0;
                        levelName = labels[pageCount];
                        queueEvent(2, 145, -1);
                        battleState = 0;
                        break;
                    default:
                        battleState = 6;
                        assetsLoaded = true;
                        break;
                }
                break;
            default:
                break;
        }

        if (!assetsLoaded)
        {
            cursorMode = 1;
            currentImage2 = gameBackground;
        }

        runNextTask();
    }

    // picks the soft-key images for the current panel state
    private static final void selectActionImages()
    {
        currentImage2 = blankImage;
        actionImages[0] = null;
        actionImages[2] = null;
        actionImages[1] = null;
        actionImages[3] = null;

        switch (battleState)
        {
            case 0:
                actionImages[2] = floorBlock;
                if (playCycle[loadIndex] != capitalType)
                {
                    if ((flagBytes[loadIndex] & (1 << 1)) >> 1 == 1)
                    {
                        return;
                    }
                    if (((flagBytes[loadIndex] & (1 << 0)) != 1 && delayTimers[loadIndex] == 0
                            || flagsC[loadIndex] != 1 && (flagBytes[loadIndex] & (1 << 6)) >> 6 != 1)
                            && ((flagBytes[loadIndex] & (1 << 4)) >> 4 == 1 && (flagBytes[loadIndex] & (1 << 2)) >> 2 == 1
                            || (flagBytes[loadIndex] & (1 << 4)) >> 4 != 1))
                    {
                        if (deltaSides[loadIndex] == 1)
                        {
                            if (deltas[loadIndex] > 0 && cooldownValue != 0 || deltas[loadIndex] < 0)
                            {
                                actionImages[0] = imageMenuH;
                            }
                        }
                        else if (deltas[loadIndex] > 0 && cash != 0 || deltas[loadIndex] < 0)
                        {
                            actionImages[0] = imageMenuH;
                        }
                    }
                    if ((flagBytes[loadIndex] & (1 << 2)) >> 2 != 1 && (flagBytes[loadIndex] & (1 << 4)) >> 4 == 1
                            || (flagBytes[loadIndex] & (1 << 6)) >> 6 != 1 && (flagBytes[loadIndex] & (1 << 2)) >> 2 != 1 && budget > 0
                            || (flagBytes[loadIndex] & (1 << 3)) >> 3 != 1 && (flagBytes[loadIndex] & (1 << 6)) >> 6 != 1)
                    {
                        actionImages[1] = imageMenuG;
                        return;
                    }
                }
                break;

            case 2:
                if ((flagBytes[loadIndex] & (1 << 2)) >> 2 != 1 && (flagBytes[loadIndex] & (1 << 4)) >> 4 == 1)
                {
                    actionImages[0] = imageMenuO;
                }
                if ((flagBytes[loadIndex] & (1 << 6)) >> 6 != 1 && (flagBytes[loadIndex] & (1 << 2)) >> 2 != 1 && budget > 0)
                {
                    actionImages[2] = hintBlock;
                }
                if ((flagBytes[loadIndex] & (1 << 3)) >> 3 != 1 && (flagBytes[loadIndex] & (1 << 6)) >> 6 != 1)
                {
                    actionImages[1] = imageMenuN;
                }
                actionImages[3] = null;
                return;

            case 3:
            case 4:
            case 9:
            case 7:
            case 8:
                actionImages[0] = imageMenuQ;
                actionImages[2] = imageMenuP;
                actionImages[1] = null;
                actionImages[3] = null;
                return;

            case 5:
                actionImages[0] = imageMenuQ;
                actionImages[2] = imageMenuP;
                actionImages[1] = imageMenuR;
                actionImages[3] = imageMenuS;
                return;

            case 6:
                if ((flagBytes[loadIndex] & (1 << 0)) != 1 && delayTimers[loadIndex] == 0)
                {
                    if (deltaSides[loadIndex] == 1)
                    {
                        if (deltas[loadIndex] > 0 && cooldownValue != 0 || deltas[loadIndex] < 0)
                        {
                            actionImages[0] = imageMenuI;
                        }
                    }
                    else if (deltas[loadIndex] > 0 && cash != 0 || deltas[loadIndex] < 0)
                    {
                        actionImages[2] = imageMenuJ;
                    }
                }
                if (flagsC[loadIndex] != 1 && (flagBytes[loadIndex] & (1 << 6)) >> 6 != 1)
                {
                    actionImages[1] = imageMenuL;
                }
                break;

            default:
                break;
        }
    }

    public static final void drawHeaderBox(Graphics graphics)
    {
        graphics.setColor(16774591);
        graphics.fillRect(27, 32, 153, 28);
        drawFrame(graphics, 24, 29, 160, 35);
        drawPanelText(graphics);
    }

    public static final void drawShortBox(Graphics graphics)
    {
        graphics.setColor(16774591);
        graphics.fillRect(24, 29, 156, 56);
        drawFrame(graphics, 24, 29, 160, 60);
        drawPanelText(graphics);
    }

    public static final void drawBattlePanel(Graphics graphics)
    {
        int column = 0;
        int row = 0;

        drawShadedBox(graphics, 24, 29, 160, 150, 6186617, 150, 16777215);
        graphics.setColor(9480353);
        graphics.fillRect(27, 51, 153, 125);
        graphics.setColor(16774591);
        graphics.fillRect(27, 29, 153, 18);
        if (blinkPhase == 0)
        {
            drawPanel(graphics, 24 + iconImages[5].getWidth() + 3 + 1, 57, 100, iconImages[5].getHeight() + 2, 197, 1);
            drawImageBox(graphics, iconImages[5], 27, 57, 6186617, 16777215);
            if ((flagBytes[loadIndex] & (1 << 6)) >> 6 != 1)
            {
                if ((flagBytes[loadIndex] & (1 << 3)) >> 3 == 1)
                {
                    graphics.drawImage(enemyImages[2], 29, 97, 20);
                }
                if ((flagBytes[loadIndex] & (1 << 1)) >> 1 == 1)
                {
                    graphics.drawImage(enemyImages[1], 29, 117, 20);
                }
                else if ((flagBytes[loadIndex] & (1 << 2)) >> 2 == 1)
                {
                    graphics.drawImage(enemyImages[3], 29, 117, 20);
                }
                else if ((flagBytes[loadIndex] & (1 << 4)) >> 4 == 1)
                {
                    graphics.drawImage(enemyImages[4], 29, 117, 20);
                }
            }
            if ((flagBytes[loadIndex] & (1 << 3)) >> 3 == 1 || (flagBytes[loadIndex] & (1 << 6)) >> 6 == 1)
            {
                drawBorderPanel(graphics, 27, 142, 140, 194);
                drawBorderPanel(graphics, 27, 157, 140, 195);
            }
            drawText(graphics, labels[pageCount], 30, 34);
            if ((flagBytes[loadIndex] & (1 << 6)) >> 6 != 1)
            {
                if ((flagBytes[loadIndex] & (1 << 3)) >> 3 == 1)
                {
                    drawTokens(graphics, 191, 29 + enemyImages[2].getWidth() + 2, 97, 20);
                }
                if ((flagBytes[loadIndex] & (1 << 1)) >> 1 == 1)
                {
                    drawWrapped(graphics, 186, 29 + enemyImages[3].getWidth() + 2, 117, 120, 40, 0, 20);
                }
                else if ((flagBytes[loadIndex] & (1 << 2)) >> 2 == 1)
                {
                    drawWrapped(graphics, 187, 29 + enemyImages[3].getWidth() + 2, 117, 120, 40, 0, 20);
                }
                else if ((flagBytes[loadIndex] & (1 << 4)) >> 4 == 1)
                {
                    drawWrapped(graphics, 188, 29 + enemyImages[3].getWidth() + 2, 117, 120, 40, 0, 20);
                }
            }
            else
            {
                drawWrapped(graphics, 193, 29, 97, 154, 40, 0, 20);
            }
            if ((flagBytes[loadIndex] & (1 << 3)) >> 3 == 1 || (flagBytes[loadIndex] & (1 << 6)) >> 6 == 1)
            {
                if (attackLevels[loadIndex] < 0)
                {
                    drawNumber(graphics, 0, 147, 142, 24);
                }
                else
                {
                    drawNumber(graphics, attackLevels[loadIndex], 147, 142, 24);
                }
                if (orderB[loadIndex] < 0)
                {
                    drawNumber(graphics, 0, 147, 157, 24);
                }
                else
                {
                    drawNumber(graphics, orderB[loadIndex], 147, 157, 24);
                }
            }
            graphics.setClip(0, 0, 208, 208);
        }
        else
        {
            drawPanel(graphics, 24 + iconImages[3].getWidth() + 3 + 1, 57, 100, iconImages[3].getHeight() + 2, 199, 1);
            drawImageBox(graphics, iconImages[3], 27, 57, 6186617, 16777215);
            if ((flagBytes[loadIndex] & (1 << 0)) == 1)
            {
                graphics.drawImage(enemyImages[0], 29, 117, 20);
                if (deltaSides[loadIndex] == 1)
                {
                    drawBorderPanel(graphics, 27, 142, 157, 189);
                }
                else
                {
                    drawBorderPanel(graphics, 27, 142, 157, 190);
                }
            }
            drawText(graphics, labels[pageCount], 30, 34);
            if ((flagBytes[loadIndex] & (1 << 0)) == 1)
            {
                if (deltas[loadIndex] < 0)
                {
                    drawWrapped(graphics, 184, 29 + enemyImages[2].getWidth() + 2, 117, 120, 40, 0, 20);
                }
                else
                {
                    drawWrapped(graphics, 185, 29 + enemyImages[2].getWidth() + 2, 117, 120, 40, 0, 20);
                }
            }
            if (flagsC[loadIndex] == 1 && cooldownA[loadIndex] > 0)
            {
                drawTokens(graphics, 196, 29, 97, 20);
            }
            graphics.setClip(0, 0, 208, 208);
        }

        drawFrame(graphics, 24, 29, 160, 150);
        int offset = nextShakeOffset();
        graphics.drawImage(arrowUp, 38, 54 + offset, 20);
        graphics.drawImage(arrowDown, 38, 82 - offset, 20);
    }

    private static final void drawHeader(Graphics graphics, short[] entry)
    {
        exitRequested = true;
        graphics.setClip(0, 0, 208, 208);
        slotDy = entry[2];
        if (!drawingHud)
        {
            // a single line of text sits a little lower
            if (countLines(slotDy, 150) == 1)
            {
                drawWrapped(graphics, slotDy, 31, 139, 156, 30, 0, 20);
                return;
            }
            drawWrapped(graphics, slotDy, 31, 136, 156, 30, 0, 20);
        }
    }

    private static final void resetBattleView()
    {
        if (gameState == 20)
        {
            gameState = 13;
            return;
        }
        allDone = false;
        updateViewport();
        currentImage2 = gameBackground;
        addClipRect(0, 0, 208, 208);
        updateScroll();
    }

    private static final void drawTargetStatus(Graphics graphics, short[] entry)
    {
        graphics.setClip(0, 0, 208, 208);
        int shake = nextShakeOffset2();
        layoutHeight = 177;
        currentValue = entry[entry[1] * 3 + 2];

        if (layoutTable.length != 1 || layoutTable.length == 1 && (currentStage != 5 || bonusC != 1 || entry[1] != 0))
        {
            graphics.drawImage(arrowLeft, 38 + shake, layoutHeight - 9, 24);
            graphics.drawImage(arrowRight, 170 - shake, layoutHeight - 9, 20);
        }

        if (currentValue != 297 && currentValue != 264)
        {
            drawTokens(graphics, currentValue, 104, layoutHeight, 33);
        }
        else
        {
            drawTokens(graphics, currentValue, 99, layoutHeight, 33);
        }

        buttonX = 291;
        drawTokens(graphics, buttonX, 208, 204, 40);

        if (flagW)
        {
            // progress bar
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0xff0000);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * bossHp / 100, 5);
        }
    }

    private static final void drawTargetWithIcon(Graphics graphics, short[] entry)
    {
        drawTargetStatus(graphics, entry);
        if (entry[1] != 0)
        {
            drawNumber(graphics, entry[1], 127, layoutHeight, 33);
        }
    }

    private static final void drawSelectionHud(Graphics graphics, short[] entry)
    {
        graphics.setClip(0, 0, 208, 208);

        if (drawingHud)
        {
            graphics.setColor(0xff0000);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * fadeStep / 100, 5);
        }

        if (fadeStep == 100)
        {
            addClipRect(0, 0, 208, 208);
        }

        if (flagW)
        {
            graphics.setClip(0, 0, 208, 208);
            graphics.setColor(0xff0000);
            graphics.drawLine(34, 126, 172, 126);
            graphics.drawLine(34, 131, 172, 131);
            graphics.drawLine(34, 126, 34, 131);
            graphics.drawLine(172, 126, 172, 131);
            graphics.fillRect(34, 126, 138 * bossHp / 100, 5);
        }

        int shake = nextShakeOffset2();
        layoutHeight = 177;

        graphics.drawImage(arrowLeft, 38 + shake, layoutHeight - 9, 24);
        graphics.drawImage(arrowRight, 170 - shake, layoutHeight - 9, 20);

        if (!flagW)
        {
            drawAlignedRun(graphics, layoutTable[colorIdx], 104, layoutHeight, 33);
            buttonX = 291;

            if (!drawingHud || drawingHud && fadeStep > 0 && gameState == 9)
            {
                drawTokens(graphics, buttonX, 208, 204, 40);
            }
        }
    }

    // moves the cursor of entry by step, wrapping around; some stages skip entries
    private static final void stepSelection(short[] entry, int step, int keyCode)
    {
        if (step != 0)
        {
            short next = (short) ((short) (entry[1] + step) % lastIndexMax);
            if (next < 0)
            {
                next += lastIndexMax;
            }
            if (layoutTable.length == 1)
            {
                if ((currentStage != 5 || bonusC != 1 || entry[1] != 0)
                        && (currentStage != 0 || bonusC != 2 || entry[1] != 0)
                        && (currentStage != 0 || bonusC != 2 || entry[1] != 2))
                {
                    entry[1] = next;
                    return;
                }

                if (currentStage == 0 && bonusC == 2)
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

                    next = (short) ((short) (current + step) % lastIndexMax);
                    if (next < 0)
                    {
                        next += lastIndexMax;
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

    private static final void stepOrDefault(short[] entry, int step, int keyCode)
    {
        if (musicFlag == 1 && aiFlag == 0 || musicFlag == 0)
        {
            entry[1] = 1;
            return;
        }

        stepSelection(entry, step, keyCode);
    }

    private static final void stepFlagSelection(short[] entry, int step, int keyCode)
    {
        if (musicFlag == 1 && aiFlag == 0)
        {
            if (entry[1] == levelNumber && step > 0 && currentStage == 1)
            {
                entry[1] = 0;
                defaultAction = -1;
                return;
            }
            if (entry[1] == 0 && step < 0 && currentStage == 1)
            {
                entry[1] = (short) levelNumber;
                defaultAction = (byte) (levelNumber - 1);
                return;
            }

            if (step != 0)
            {
                short next = (short) ((short) (entry[1] + step) % lastIndexMax);
                if (next < 0)
                {
                    next += lastIndexMax;
                }
                entry[1] = next;

                if (step > 0)
                {
                    defaultAction++;
                }
                else
                {
                    defaultAction--;
                }

                if (entry[1] == 0 && step > 0)
                {
                    defaultAction = -1;
                }
                return;
            }
        }
        else
        {
            if (entry[1] == levelNumber && step > 0 && currentStage == 1)
            {
                entry[1] = 1;
                defaultAction = 0;
                return;
            }
            if (entry[1] == 1 && step < 0 && currentStage == 1)
            {
                entry[1] = (short) levelNumber;
                defaultAction = (byte) (levelNumber - 1);
                return;
            }

            if (step != 0)
            {
                short next = (short) ((short) (entry[1] + step) % lastIndexMax);
                if (next < 0)
                {
                    next += lastIndexMax;
                }
                entry[1] = next;

                if (step > 0)
                {
                    defaultAction++;
                    return;
                }
                defaultAction--;
            }
        }
    }

    private static final void cycleLayoutIndex(short[] entry, int step, int keyCode)
    {
        if (step > 0)
        {
            if (colorIdx < layoutTable.length - 1)
            {
                colorIdx++;
            }
            else
            {
                colorIdx = 0;
            }
        }

        if (step < 0)
        {
            if (colorIdx != 0)
            {
                colorIdx--;
                return;
            }
            colorIdx = (byte) (layoutTable.length - 1);
        }
    }

    private static final void enterLevelSelect(short[] entry)
    {
        lastIndexMax = boardRows[currentRow].length - 2;
        lastIndexMax /= 3;

        if (currentStage == 0 && bonusC != 2 || currentStage == 1 && mode != -1 && bonusC == 0)
        {
            busy2 = false;
        }
        else
        {
            busy2 = true;
        }

        if (currentStage == 0 && bonusC == 2 && (entry[1] == 3 || entry[1] == 4))
        {
            resumeFromRetry();
        }

        if (currentStage == 1 && bonusC == 0 || currentStage == 6 && bonusC == 1 || currentStage == 1 && bonusC == 2)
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

        if (currentStage == 1 && bonusC == 0)
        {
            canUndo = false;
        }
        else
        {
            canUndo = true;
        }

        canPull = true;
        buttonCode = -1;

        if (flagY)
        {
            flagY = false;
            stepSelection(entry, -1, 0);
        }

        addClipRect(0, 0, 208, 208);
    }

    private static final void confirmSelection(short[] entry)
    {
        busy2 = true;
        if (bonusC == 0)
        {
            if (layoutTable.length == 1)
            {
                loadStage(1);
            }

            persistState(false, true);
            if (keyRepeat == 1)
            {
                loadStage(1);
            }
            else
            {
                enterLevelSelect(entry);
                canUndo = false;
            }
        }
        else
        {
            enterLevelSelect(entry);
        }

        colorIdx = mode;
    }

    private static final void enterSubSelect(short[] entry)
    {
        busy2 = true;

        lastIndexMax = boardRows[currentRow].length - 2;
        lastIndexMax /= 3;

        if ((musicFlag == 1 && aiFlag == 0 || musicFlag == 0) && currentStage == 2 && entry[1] == 0)
        {
            stepOrDefault(entry, 1, 0);
        }

        canPull = true;
        canUndo = true;
        buttonCode = -1;
    }
}
