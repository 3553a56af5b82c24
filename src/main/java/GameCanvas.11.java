import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] tileRows;
    private static byte[] cacheA;
    private static byte[] cacheB;
    private static int[] cellFlags3;
    private static byte phase2;
    private static short[] cellFlags;
    private static short[] cellFlags2;
    private static short[] cellCounts;
    private static short[] cellIndices;
    public static int[] actionQueue = new int[1];
    public static int eventCount;
    private static boolean paused2 = false;
    private static boolean flashing = false;
    public static Graphics backGraphics;
    private static short bufferWidth;
    private static boolean paused3;
    private static byte[] soundStates = new byte[21];
    private static char[] punctuation = {'.', ',', ';', ':', '?', '!'};
    private static char pendingChar;
    private static byte[] cityFlags;
    private static byte[] buffer;
    private static short[] activeStates;
    private static short[] hudSteps;
    private static int activeRowIndex = -1;
    private static Display display;
    public static int gameState;
    private static boolean optionFlag = false;
    private static boolean modeFlag;
    private static long lastTime = 0L;
    public static int stepCount;
    private static Image arrowLeft;
    private static Image arrowImage;
    private static int activeColumnIndex;
    private static int boardY;
    private static int cursorRow;
    private static int cursorCol;
    private static long elapsed;
    private static boolean dirtyFlag;
    private static boolean exiting;
    public static int routeCount;
    public static int[] angleTable;
    public static int[] distTable;
    public static byte[][][] bgData;
    public static byte[][][] fgData;
    public static int cursorX;
    public static String[] labels;
    public static byte[] labelX;
    public static byte[] itemData;
    public static int itemCount;
    public static byte[] iconType;
    public static byte[] iconX;
    public static byte[] dataA;
    public static int labelCount;
    public static byte[] highScores;
    public static byte[] dataB;
    public static byte[] dataC;
    public static int soundVol = 0;
    public static int musicVol = 0;
    public static int fxVol = 0;
    public static int mapHeight2 = 0;
    public static byte[] playCycle = {5, 2, 3, 4, 6};
    public static int targetX;
    public static int targetY;
    public static int loadIndex = 0;
    public static int pageCount = 0;
    public static Image[] bossImages;
    public static Image[] enemyImages;
    public static Sprite cursorSprite;
    public static Sprite infoPanel;
    public static byte fontSize;
    public static byte battleState;
    public static int cursorMax = 30;
    public static byte blinkPhase = 0;
    public static int coinCount = 0;
    public static byte cursorMode = 1;
    public static String levelName;
    public static byte capitalType;
    private static int money;
    private static int bombsLeft;
    private static int bonusScore2;
    private static int cooldownValue;
    private static int bonusPoints;
    private static int cash;
    private static int difficultyLevel;
    private static int budget;
    private static int[] boostTimers = {0, 0, 0, 0, 6};
    private static int[] delayTimers = {0, 0, 0, 0, 0};
    private static short[] deltas = {-5, 5, 2, 4, 6};
    private static byte[] deltaSides = {1, 0, 1, 1, 0};
    private static byte[] flagsC = {0, 0, 0, 0, 0};
    private static int[] cooldownA = {0, 0, 0, 0, 0};
    private static int[] cooldownB = {0, 0, 0, 0, 0};
    private static int[] attackLevels = {5, 2, 3, 4, 6};
    private static int[] costs = {0, 0, 0, 0, 0};
    private static byte[] rates = {3, 1, 25, 4, 12};
    private static int[] itemLimit = {5, 2, 3, 4, 6};
    private static byte[] flagBytes = {64, 16, 64, 20, 64};
    private static boolean buildModeOn;
    private static Image blankImage;
    public static Image currentImage2;
    public static int buttonX;
    private static boolean assetsLoaded;
    private static int lastIndex2;
    private static boolean animationPending;

    public static final void drawFrame(Graphics g) {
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

    public static final void drawPoints(Graphics g) {
        g.setColor(10843210);
        for (int index = 0; index < itemCount; ++index) {
            byte icon;
            if ((icon = iconType[index]) == 1) {
                drawCrosshair(g, toUnsigned(iconX[index]) * 4, toUnsigned(dataA[index]) * 2 + 0);
            }
        }

    }

    public static final void drawRoutes(Graphics g) {
        for (int route = 0; route < routeCount; ++route) {
            g.setColor(distTable[route]);
            for (int line = 0; line < angleTable[route]; ++line) {
                for (int point = 0; point < bgData[route][line].length - 1; ++point) {
                    int x1 = toUnsigned(bgData[route][line][point]);
                    int y1 = toUnsigned(fgData[route][line][point]);
                    int x2 = toUnsigned(bgData[route][line][point + 1]);
                    int y2 = toUnsigned(fgData[route][line][point + 1]);
                    x1 *= 4;
                    x2 *= 4;
                    y1 = y1 * 2 + 0;
                    y2 = y2 * 2 + 0;
                    if (x1 < soundVol + 208 && x1 >= soundVol && y1 < musicVol + 208 && y1 >= musicVol
                            || x2 < soundVol + 208 && x2 >= soundVol && y2 < musicVol + 208 && y2 >= musicVol) {
                        g.drawLine(x1 - soundVol, y1 - musicVol, x2 - soundVol, y2 - musicVol);
                        g.drawLine(x1 - soundVol - 1, y1 - musicVol, x2 - soundVol, y2 - musicVol + 1);
                    }
                }
            }
        }

    }

    public static final void drawIcons(Graphics g) {
        for (int index = 0; index < itemCount; ++index) {
            byte icon;
            Image image;
            if ((icon = iconType[index]) < 6 && icon >= 0) {
                image = bossImages[icon];
            } else {
                image = null;
            }

            if (image != null) {
                int x = toUnsigned(iconX[index]);
                int y = toUnsigned(dataA[index]);
                x *= 4;
                y = y * 2 + 0;
                if (x < soundVol + 208 && x + image.getWidth() >= soundVol && y < musicVol + 208 && y + image.getHeight() >= musicVol) {
                    g.drawImage(image, x - soundVol, y - musicVol, 20);
                }
            }
        }

    }

    public static final void drawNodes(Graphics g) {
        g = backGraphics;
        g.setColor(0);

        for (int index = 0; index < labelCount; ++index) {
            int x = toUnsigned(dataB[index]) * 4;
            int y = toUnsigned(dataC[index]) * 2 + 0;
            if (x < soundVol + 208 && x >= soundVol && y < musicVol + 208 && y >= musicVol) {
                g.fillRect(x - soundVol - 1, y - musicVol, 4, 2);
                g.fillRect(x - soundVol, y - musicVol - 1, 2, 4);
                if (highScores[index] == playCycle[loadIndex]) {
                    if (playCycle[loadIndex] == capitalType) {
                        infoPanel.paint(g, x - soundVol, y - musicVol);
                    }

                    drawStatusIcons(g, x, y, loadIndex);
                } else {
                    for (int slot = 0; slot < playCycle.length; ++slot) {
                        if (highScores[index] == playCycle[slot]) {
                            if (playCycle[slot] == capitalType) {
                                infoPanel.paint(g, x - soundVol, y - musicVol);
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

        for (int index = 0; index < labelCount; ++index) {
            int x = toUnsigned(dataB[index]);
            int y = toUnsigned(dataC[index]);
            x *= 4;
            y = y * 2 + 0;
            if (x < soundVol + 208 && x >= soundVol && y < musicVol + 208 && y >= musicVol) {
                g2.fillRect(x - soundVol - 1, y - musicVol, 4, 2);
                g2.fillRect(x - soundVol, y - musicVol - 1, 2, 4);
                if (highScores[index] == playCycle[loadIndex] && fontSize != 1) {
                    int shake = nextShakeOffset();
                    int leftX = x - soundVol - 4 - arrowImage.getWidth() + shake;
                    int arrowY = y - musicVol - (arrowImage.getHeight() >> 1) + 24;
                    int rightX = x - soundVol + 4 - shake + 2;
                    g.drawImage(arrowImage, leftX, arrowY, 20);
                    g.drawImage(arrowLeft, rightX, arrowY, 20);
                }
            }
        }

    }

    public static final void drawLabels(Graphics g) {
        for (int index = 0; index < cursorX; ++index) {
            int x = toUnsigned(labelX[index]);
            int y = toUnsigned(itemData[index]);
            x *= 4;
            y = y * 2 + 0;
            if (x < soundVol + 208 && x + cursorMax >= soundVol && y <= musicVol + 169 + 0 && y >= musicVol + 0) {
                drawTextDefault(g, labels[index], x - soundVol, y - musicVol);
            }
        }

    }

    public static final void drawCrosshair(Graphics g, int x, int y) {
        x = x - soundVol + (bossImages[1].getWidth() >> 1);
        y = y - musicVol + (bossImages[1].getHeight() >> 1);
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
        byte[] flags = flagBytes;
        if ((flags[slot] & 64) >> 6 == 1) {
            cursorSprite.paint(g, x - soundVol, y - musicVol);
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

        x -= (enemyImages[0].getWidth() * iconCount + 2 * (iconCount - 1) >> 1);
        y += 6;
        if ((flags[slot] & 1) == 1) {
            g.drawImage(enemyImages[0], x - soundVol, y - musicVol, 20);
            x += enemyImages[0].getWidth() + 2;
        }

        if ((flags[slot] & 8) >> 3 == 1) {
            g.drawImage(enemyImages[2], x - soundVol, y - musicVol, 20);
            x += enemyImages[2].getWidth() + 2;
        }

        if ((flags[slot] & 4) >> 2 == 1) {
            g.drawImage(enemyImages[3], x - soundVol, y - musicVol, 20);
            enemyImages[3].getWidth();
        } else if ((flags[slot] & 2) >> 1 == 1) {
            g.drawImage(enemyImages[1], x - soundVol, y - musicVol, 20);
            enemyImages[1].getWidth();
        } else if ((flags[slot] & 16) >> 4 == 1) {
            g.drawImage(enemyImages[4], x - soundVol, y - musicVol, 20);
        }
    }

    public static final void focusFirst() {
        loadIndex = 0;

        for (int index = 0; index < labelCount; ++index) {
            if (highScores[index] == playCycle[loadIndex]) {
                pageCount = index;
                clampView();
                soundVol = targetX;
                musicVol = targetY;
                buttonX = -1;
                levelName = labels[pageCount];
                return;
            }
        }

    }

    public static final void selectNext() {
        ++loadIndex;
        buttonX = -1;
        if (loadIndex >= playCycle.length) {
            loadIndex = 0;
        }

        for (int index = 0; index < labelCount; ++index) {
            if (highScores[index] == playCycle[loadIndex]) {
                pageCount = index;
                levelName = labels[index];
                break;
            }
        }

    }

    public static final void selectPrevious() {
        --loadIndex;
        buttonX = -1;
        if (loadIndex < 0) {
            loadIndex = playCycle.length - 1;
        }

        for (int index = 0; index < labelCount; ++index) {
            if (highScores[index] == playCycle[loadIndex]) {
                pageCount = index;
                levelName = labels[index];
                break;
            }
        }

    }

    public static final void clampView() {
        targetX = toUnsigned(dataB[pageCount]) * 2 * 2 - 104;
        targetY = toUnsigned(dataC[pageCount]) * 2 - 104;
        if (targetX + 208 > fxVol * 2 * 2) {
            targetX = fxVol * 2 * 2 - 208;
        }

        if (targetY + 169 > mapHeight2 * 2) {
            targetY = mapHeight2 * 2 - 169;
        }

        if (targetX < 0) {
            targetX = 0;
        }

        if (targetY < 0) {
            targetY = 0;
        }

    }

    public static final void scrollView() {
        if (targetX == soundVol && targetY == musicVol) {
            fontSize = 0;
        } else {
            fontSize = 1;
            if ((targetX - soundVol) / 4 == 0) {
                soundVol = targetX;
            } else {
                soundVol += (targetX - soundVol) / 4;
            }

            if ((targetY - musicVol) / 4 == 0) {
                musicVol = targetY;
            } else {
                musicVol += (targetY - musicVol) / 4;
            }

        }
    }

    // Advances the map screen by the elapsed time and handles the queued key actions.
    public static final void update(long delta) {
        cursorSprite.tick(delta);
        infoPanel.tick(delta);
        if (cursorMode == -1) {
            cursorMode = 1;
        }

        if (animationPending) {
            cursorMode = -1;
            updateTimers(delta);
        } else if (exiting) {
            tick2(delta);
        } else if (assetsLoaded) {
            if (battleState == 1) {
                elapsed += delta;
                for (int index = 0; index < eventCount; ++index) {
                    switch (actionQueue[index]) {
                        case 0:
                        case 1:
                            blinkPhase ^= 1;
                            showHint("/s04");
                            break;
                        case 5:
                            battleState = 0;
                            assetsLoaded = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if (battleState == 5) {
                advanceTimer(delta);
                tickSlots(delta);
            } else {
                tickSlots(delta);
            }

            if (battleState != 5) {
                advanceTimer(delta - (delta >> 2));
            } else {
                advanceTimer(1L);
            }
        } else {
            elapsed += delta;
            buttonX = -1;
            for (int index = 0; index < eventCount; ++index) {
                switch (actionQueue[index]) {
                    case 2:
                        selectNext();
                        clampView();
                        showHint("/s04");
                        break;
                    case 3:
                        selectPrevious();
                        clampView();
                        showHint("/s04");
                        break;
                    case 4:
                        showHint("/s02");
                        soundVol = targetX;
                        musicVol = targetY;
                        cursorMode = 1;
                        if (playCycle[loadIndex] == capitalType) {
                            exiting = true;
                            currentImage2 = blankImage;
                        } else {
                            lastIndex2 = -1;
                            assetsLoaded = true;
                            startTransition();
                        }
                        break;
                    case 5:
                        showHint("/s02");
                        gameState = 9;
                        cursorMode = 1;
                        soundVol = targetX;
                        musicVol = targetY;
                        requestRedraw();
                        updateScroll();
                        updateViewport();
                        addClipRect(0, 0, 208, 208);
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

    private static final void tickRecharge() {
        for (int slot = 0; slot < itemLimit.length; ++slot) {
            if ((flagBytes[slot] & 64) >> 6 == 1 && itemLimit[slot] > 0) {
                --itemLimit[slot];
                bombsLeft += 35;
            }
        }

        if (bombsLeft > 100) {
            bombsLeft = 100;
        }

    }

    // Counts down the per-slot effect timers and applies what they do when they run out.
    private static final void tickEffects() {
        for (int slot = 0; slot < boostTimers.length; ++slot) {
            if (boostTimers[slot] > 0) {
                --boostTimers[slot];
                if (boostTimers[slot] == 0 && (flagBytes[slot] & 4) >> 2 == 1) {
                    for (int index = 0; index < labelCount; ++index) {
                        if (highScores[index] == playCycle[slot]) {
                            levelName = labels[index];
                            queueEvent(2, 154, -1);
                            showHint("/s10");
                            break;
                        }
                    }

                    flagBytes[slot] &= ~7;
                }
            } else if ((flagBytes[slot] & 4) >> 2 == 1) {
                flagBytes[slot] &= ~7;
            }
        }

        for (int slot = 0; slot < cooldownA.length; ++slot) {
            if (cooldownA[slot] > 0) {
                --cooldownA[slot];
                if (cooldownA[slot] == 0 && flagsC[loadIndex] == 1) {
                    for (int index = 0; index < labelCount; ++index) {
                        if (highScores[index] == playCycle[slot]) {
                            levelName = labels[index];
                            flagsC[slot] = 0;
                            queueEvent(2, 146, -1);
                            showHint("/s09");
                            break;
                        }
                    }
                }
            } else if (flagsC[slot] == 1) {
                flagsC[loadIndex] = 0;
            }
        }

        for (int slot = 0; slot < delayTimers.length; ++slot) {
            if (delayTimers[slot] > 0) {
                --delayTimers[slot];
                if ((flagBytes[slot] & 1) == 1) {
                    if (delayTimers[slot] == 0) {
                        for (int index = 0; index < labelCount; ++index) {
                            if (highScores[index] == playCycle[slot]) {
                                levelName = labels[index];
                                queueEventWithIcon(2, 147, -1, 9);
                                showHint("/s09");
                                break;
                            }
                        }

                        flagBytes[slot] &= ~1;
                        continue;
                    }

                    if (deltaSides[slot] == 1) {
                        if (deltas[slot] <= 0 || cooldownValue >= 500) {
                            if (flagsC[slot] != 1 && (flagBytes[slot] & 64) >> 6 != 1) {
                                money += deltas[slot];
                            } else if (deltas[slot] < 0) {
                                money += deltas[slot] + 20;
                            } else {
                                money += deltas[slot] - 20;
                            }

                            if (deltas[slot] > 0) {
                                cooldownValue -= 500;
                                if (cooldownValue < 0) {
                                    cooldownValue = 0;
                                }
                            } else {
                                cooldownValue += 500;
                                if (cooldownValue > bonusScore2) {
                                    cooldownValue = bonusScore2;
                                }
                            }
                        }
                    } else if (deltas[slot] <= 0 || cash >= 500) {
                        if (flagsC[loadIndex] != 1 && (flagBytes[slot] & 64) >> 6 != 1) {
                            money += deltas[slot];
                        } else if (deltas[slot] > 0) {
                            money += deltas[slot] - 20;
                        } else {
                            money += deltas[slot] + 20;
                        }

                        if (deltas[slot] > 0) {
                            cash -= 500;
                            if (cash < 0) {
                                cash = 0;
                            }
                        } else {
                            cash += 500;
                            if (cash > bonusPoints) {
                                cash = bonusPoints;
                            }
                        }
                    }
                }
            } else if ((flagBytes[slot] & 1) == 1) {
                flagBytes[slot] &= ~1;
            }
        }

        for (int slot = 0; slot < cooldownB.length; ++slot) {
            if (cooldownB[slot] > 0 && (flagBytes[slot] & 8) >> 3 == 1) {
                --cooldownB[slot];
                if (cooldownB[slot] == 0) {
                    for (int index = 0; index < labelCount; ++index) {
                        if (highScores[index] == playCycle[slot]) {
                            levelName = labels[index];
                            break;
                        }
                    }

                    flagBytes[slot] &= ~0xf;
                    queueEventWithIcon(2, 156, 3, 6);
                    showHint("/s11");
                }
            } else if ((flagBytes[slot] & 8) >> 3 == 1) {
                flagBytes[slot] &= ~0xf;
            }
        }

        for (int slot = 0; slot < itemLimit.length; ++slot) {
            if (itemLimit[slot] > 0 && (flagBytes[slot] & 4) >> 2 != 1 && (flagBytes[slot] & 64) >> 6 != 1) {
                --itemLimit[slot];
                if (itemLimit[slot] == 0) {
                    if ((flagBytes[slot] & 2) >> 1 != 1) {
                        for (int index = 0; index < labelCount; ++index) {
                            if (highScores[index] == playCycle[slot]) {
                                levelName = labels[index];
                                break;
                            }
                        }

                        flagBytes[slot] |= 32;
                        itemLimit[slot] = rates[slot];
                        coinCount = attackLevels[slot];
                        revealFlags();
                        queueEventWithIcon(2, 143, 1, 7);
                        continue;
                    }

                    for (int index = 0; index < labelCount; ++index) {
                        if (highScores[index] == playCycle[slot]) {
                            levelName = labels[index];
                            resolveItem(slot);
                            break;
                        }
                    }
                }
            } else if ((flagBytes[slot] & 2) >> 1 == 1) {
                flagBytes[slot] &= ~3;
            }
        }

        runNextTask();
    }

    private static final void applyDelay() {
        if (rollHit(loadIndex) == 1) {
            flagBytes[loadIndex] |= 1;
            delayTimers[loadIndex] = 12;
            levelName = labels[pageCount];
            queueEventWithIcon(2, 150, -1, 9);
        } else {
            delayTimers[loadIndex] = 2;
            levelName = labels[pageCount];
            showHint("/s09");
            queueEvent(2, 151, -1);
        }

    }

    private static final void applyBoost() {
        if (rollAttack(loadIndex) == 1) {
            flagBytes[loadIndex] |= 4;
            boostTimers[loadIndex] = 18;
            levelName = labels[pageCount];
            queueEventWithIcon(2, 152, -1, 10);
        } else {
            boostTimers[loadIndex] = 2;
            levelName = labels[pageCount];
            if (difficultyLevel >= 2) {
                itemLimit[loadIndex] = 1;
            }

            showHint("/s10");
            queueEvent(2, 153, -1);
        }

    }

    private static final void applyHit(int amount) {
        costs[loadIndex] = amount;
        budget -= amount;
        itemLimit[loadIndex] = 3;
        flagBytes[loadIndex] |= 2;
        flagBytes[loadIndex] &= ~1;
        levelName = labels[pageCount];
        showHint("/s12");
        queueEventWithIcon(2, 148, 1, 7);
    }

    private static final void resolveItem(int slot) {
        flagBytes[slot] &= ~3;
        if (rollDefense(costs[slot], slot) == 1) {
            flagBytes[slot] |= 64;
            flagBytes[slot] &= ~0xf;
            flagBytes[slot] &= ~0x1f;
            flagsC[loadIndex] = 0;
            if (dirtyFlag) {
                budget += costs[slot];
            }

            itemLimit[slot] = 6;
            showHint("/s17");
            queueEventWithIcon(2, 144, 1, 8);
        } else {
            delayTimers[slot] = 2;
            boostTimers[slot] = 2;
            if (dirtyFlag) {
                budget += costs[slot] / 50 * 100;
            }

            itemLimit[slot] = rates[slot];
            queueEvent(2, 149, -1);
        }

        costs[slot] = 0;
    }
}
