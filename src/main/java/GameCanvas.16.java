import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static byte[] flagBytes2;
    private static char[] charBuffer;
    private static short[] bodyCells;
    private static short[] cellFlags;
    private static short[] cellFlags2;
    private static short[] cellCounts;
    private static short[] cellIndices;
    public static int[] actionQueue = new int[1];
    public static int frameCounter;
    public static int eventCount;
    public static boolean isRunning = false;
    public static Image[] digitImages;
    public static byte mapHeight;
    public static byte mapWidth;
    public static int offsetX;
    public static int offsetY;
    public static int frameCounter2 = 0;
    public static short[] bonusTable3 = null;
    private static byte[] soundStates = new byte[21];
    private static byte[] cityFlags;
    private static byte difficulty2;
    public static byte mode;
    private static short[] auxCells;
    private static short[] auxCellFlags;
    private static boolean waitFlag;
    public static int gameState;
    private static boolean firstRun = true;
    private static boolean busy = false;
    public static Random random;
    private static boolean inputLocked;
    private static boolean redrawAll;
    private static boolean overlayShown;
    public static boolean soundOn = false;
    private static boolean autoSave = true;
    private static byte[] animSeq = new byte[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static byte[] activeFlags;
    private static byte[][] bonusTable2;
    public static int selectedIndex;
    private static boolean holdFlag;
    private static boolean skipFlag;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean fastMode;
    public static boolean dirty;
    public static byte[][][] bgData;
    public static short[] bestTimes;
    public static int levelNumber = 1;
    public static byte musicFlag;
    public static byte aiFlag;
    public static byte keyRepeat = 0;
    private static boolean finished;
    public static Image currentImage2;
    public static int buttonX;
    public static byte hintPhase;
    public static boolean hintActive;
    public static byte bombDirection;
    public static int currentLevel;
    public static int savedLevel;
    public static int normalScore;
    public static int bonusScore;
    public static boolean bonusRound;
    private static Image imageOverlay;
    private static int hudWidth;
    private static int hudY;
    private static int scrollMarginX;
    private static int scrollMarginY;
    public static int[] cloudX;
    public static int[] cloudY;
    public static int panelWidth;
    public static int panelCenterX;
    public static int leftIconX;
    public static int panelCenterY;
    public static int driftX;
    public static int centerIconX;
    private static Sprite cloudSprite;
    private static Sprite hillSprite;
    private static Sprite driftSprite;
    private static Sprite centerIcon;
    private static int slideOffset;
    private static byte slideSide;
    private static int blinkTimer2;
    private static int slideOffset2;
    private static Image chestImage;
    public static byte introStep;
    private static int slideMax;
    private static int slideIndex;
    private static int slideTimer;
    private static Image bagImage;
    public static int stageTimer;
    public static byte endingStage;
    public static byte scrollStep;
    public static int scrollTarget;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static Sprite headSprite;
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
    public static Sprite fishSprite;
    public static Sprite birdSprite;
    public static Sprite sparkleSprite;
    public static int[] fishX;
    public static int[] fishY;
    public static int[] birdX;
    public static int[] birdY;
    public static boolean bonusPending;

    public static final void computeLayout() {
        loadLevel(1, 0);
        screenWidth = mapWidth * 24;
        screenHeight = mapHeight * 24;
        if (screenWidth < 208) {
            offsetX = (208 - screenWidth) / 2;
        }
        if (screenHeight < 208) {
            offsetY = (208 - screenHeight) / 2;
        }
    }

    public static final void loadImages5() {
        try {
            imageOverlay = Image.createImage("/L09");
            chestImage = Image.createImage("/L01");
            bagImage = Image.createImage("/C.png");
        } catch (Exception e) {
            ;
        }
    }

    public static final void resetView() {
        hudWidth = mapWidth * 24;
        hudY = mapHeight * 24;
        scrollMarginX = hudWidth - 208 >> 1;
        scrollMarginY = hudY - 208;
        offsetY = -scrollMarginY;
        offsetX = -scrollMarginX;
        slideMax = (scrollMarginY + slideOffset2) / 4;
        slideOffset = 208;
        slideTimer = 0;
        slideIndex = 277;
    }

    public static final void releaseResources() {
        bagImage = null;
        cloudX = null;
        cloudY = null;
        cloudSprite = null;
        hillSprite = null;
        centerIcon = null;
        imageOverlay = null;
        chestImage = null;
        stopAllPlayers();
        reset();
        releaseBuffers();
    }

    public static final void paintScene(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        if (introStep == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 208, 208);
            graphics.drawImage(bagImage, (208 - bagImage.getWidth()) / 2, (193 - bagImage.getHeight()) / 2, 20);
            currentImage2 = null;
            drawCorner(graphics);
            buttonX = 292;
            paintHud(graphics);
        } else {
            paintFrame(graphics);
            if (introStep <= -2) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 208, 208);
            } else {
                if (introStep == -1) {
                    graphics.setClip(0, 0, 208, 208);
                    graphics.drawImage(chestImage, 104 + (imageOverlay.getWidth() >> 1) + (chestImage.getWidth() >> 2), 52 - (imageOverlay.getHeight() >> 1) - chestImage.getHeight() / 3, 24);
                    graphics.drawImage(imageOverlay, 104, 52, 17);
                    centerIcon.drawAt(graphics, panelWidth, panelCenterX);
                    hillSprite.drawAt(graphics, leftIconX, panelCenterY);
                    driftSprite.drawAt(graphics, driftX, centerIconX);
                    return;
                }

                graphics.setClip(0, 0, 208, 208);

                for (int i = 0; i < 5; ++i) {
                    int x = cloudX[i];
                    int y = cloudY[i] + offsetY;
                    cloudSprite.drawAt(graphics, x, y);
                }

                graphics.setColor(16774591);
                graphics.fillRect(0, 163, 208, 45);
                graphics.setColor(6055548);
                graphics.fillRect(0, 161, 208, 2);
                if (slideIndex < 281) {
                    drawWrapped(graphics, slideIndex, slideOffset, 163, 208, 45, 0, 17);
                }

                if (blinkTimer2 < 10 && introStep != -1) {
                    drawTokens(graphics, 256, 208, 206, 40);
                }
            }
        }
    }

    public static final void updateScene(long elapsed) {
        if (introStep == 0) {
            if (!isRunning) {
                introStep = 1;
                showHint("/s01");
            }

        } else if (introStep <= -2) {
            ++introStep;
            requestRedraw();
            updateScroll();
            addClipRect(0, 0, 208, 208);
        } else {
            blinkTimer2 = (blinkTimer2 + 1) % 20;
            if (offsetY < slideOffset2 && introStep > -1) {
                for (int i = 0; i < eventCount; ++i) {
                    switch (actionQueue[i]) {
                        case 4:
                            introStep = -5;
                            offsetY = slideOffset2 - introStep;
                            break;
                        default:
                            break;
                    }
                }
                moveDrag(0, -introStep);
            } else {
                if (introStep < -1) {
                    return;
                }

                if (introStep != -1) {
                    requestRedraw();
                    updateScroll();
                    addClipRect(0, 0, 208, 208);
                }

                introStep = -1;
            }

            for (int i = 0; i < 5; ++i) {
                --cloudX[i];
                if (cloudX[i] <= -cloudSprite.frameSizes[2]) {
                    cloudX[i] = 208;
                }
            }

            if (introStep == -1) {
                addClipRect(104 + (imageOverlay.getWidth() >> 1) + (chestImage.getWidth() >> 2) - chestImage.getWidth(), 52 - (imageOverlay.getHeight() >> 1) - chestImage.getHeight() / 3, chestImage.getWidth(), chestImage.getHeight());
                addClipRect(104 - (imageOverlay.getWidth() >> 1), 52, imageOverlay.getWidth(), imageOverlay.getHeight());
                addClipRect(centerIcon.frameSizes[0], centerIcon.frameSizes[1], centerIcon.frameSizes[2], centerIcon.frameSizes[3]);
                addClipRect(hillSprite.frameSizes[0], hillSprite.frameSizes[1], hillSprite.frameSizes[2], hillSprite.frameSizes[3]);
                addClipRect(driftSprite.frameSizes[0], driftSprite.frameSizes[1], driftSprite.frameSizes[2], driftSprite.frameSizes[3]);
                centerIcon.updateFrame(elapsed);
                hillSprite.updateFrame(elapsed);
                driftSprite.updateFrame(elapsed);
                panelWidth -= 2;
                panelCenterX -= 2;
                if (panelWidth <= -centerIcon.frameSizes[2] && panelCenterX <= -centerIcon.frameSizes[3]) {
                    panelWidth = 624;
                    panelCenterX = 416;
                }

                leftIconX += 2;
                panelCenterY -= 2;
                if (leftIconX >= 208 && panelCenterY <= -hillSprite.frameSizes[3]) {
                    leftIconX = -hillSprite.frameSizes[2] - 416;
                    panelCenterY = 416;
                }

                driftX += 2;
                centerIconX -= 2;
                if (driftX >= 208 && centerIconX <= -driftSprite.frameSizes[3]) {
                    driftX = -(driftSprite.frameSizes[2] << 1) - 416;
                    centerIconX = 416 + driftSprite.frameSizes[3];
                }
            }

            if (introStep == -1) {
                if (bonusRound) {
                    updateMenu(elapsed);
                } else if (bonusPending) {
                    updateDetails(elapsed);
                } else {
                    updateFloaters(elapsed);
                    addTime(elapsed);
                }
            }
            slideTimer += introStep;
            slideOffset >>= 1;

            if (slideTimer >= slideMax) {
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

            updateScroll();
            eventCount = 0;
        }
    }

    public static final void startStage() {
        prepareStage();
        setRegion(0, 0, 208, 208, 0, 24);
        scrollStep = 1;
        scrollTarget = -104;
        bombDirection = 1;
        bombDirection = -1;
        loadStringPage(4);
        stageTimer = 0;
    }

    public static final void releaseStageAssets() {
        resetHint();
        reset();
        releaseBuffers();
        headSprite = null;
        bodySprite = null;
        legSprite = null;
        columnSprite = null;
        enemyX = null;
        enemyY = null;
        bubbleImage = null;
        rightSideSprite = null;
        frogSprite = null;
        fishSprite = null;
        birdSprite = null;
        sparkleSprite = null;
        fishX = null;
        fishY = null;
        birdX = null;
        birdY = null;
        stopAllPlayers();
    }

    public static final void resetBonusTable() {
        bonusTable3 = null;
        bonusTable3 = new short[1];
        bonusTable3[0] = 256;
        loadLevel(2, 0);
    }

    public static final void initPositions() {
        endingStage = 0;
        stageTimer = 0;
        mapPixelWidth = mapWidth * 24;
        mapPixelHeight = mapHeight * 24;
        offsetX = -(mapPixelWidth - 208 >> 1);
        offsetY = -(mapPixelHeight - 208);
        bodyX = 104 - (bodySprite.frameSizes[2] >> 1);
        bodyY = 104 - (bodySprite.frameSizes[3] >> 1);
        enemyX = new int[6];
        enemyY = new int[6];
        enemyX[0] = -headSprite.frameSizes[2];
        enemyY[0] = 52 + headSprite.frameSizes[3];
        enemyX[1] = -headSprite.frameSizes[2];
        enemyY[1] = 26 + (headSprite.frameSizes[3] << 1);
        enemyX[2] = -headSprite.frameSizes[2];
        enemyY[2] = 78;
        enemyX[3] = 208;
        enemyY[3] = 52 + headSprite.frameSizes[3];
        enemyX[4] = 208;
        enemyY[4] = 26 + (headSprite.frameSizes[3] << 1);
        enemyX[5] = 208;
        enemyY[5] = 78;
        fishX = new int[6];
        fishY = new int[6];

        for (int i = 0; i < 6; ++i) {
            fishX[i] = Math.abs(random.nextInt()) % (mapPixelWidth >> 2) << 2;
            fishY[i] = mapPixelHeight - i * fishSprite.frameSizes[3];
        }

        birdX = new int[14];
        birdY = new int[14];

        for (int i = 0; i < 14; ++i) {
            birdX[i] = Math.abs(random.nextInt()) % (mapPixelWidth >> 2) << 2;
            birdY[i] = mapPixelHeight - i * birdSprite.frameSizes[3];
        }

    }

    public static final void loadSprites() {
        headSprite = Sprite.create(2, null, null);
        rightSideSprite = Sprite.create(2, null, null);
        rightSideSprite.setSequence(14);
        rightSideSprite.resetFrame();
        headSprite.setSequence(24);
        headSprite.resetFrame();
        bodySprite = Sprite.create(2, null, null);
        bodySprite.setSequence(17);
        bodySprite.resetFrame();
        legSprite = Sprite.create(2, null, null);
        legSprite.setSequence(8);
        bodySprite.resetFrame();
        columnSprite = Sprite.create(2, null, null);
        columnSprite.setSequence(10);
        columnSprite.resetFrame();
        bubbleImage = loadSpriteImage((short) 25355, (byte) -1, null);

        try {
            titleImage = Image.createImage("/J.png");
        } catch (IOException e) {
            ;
        }

        initHint();
    }

    public static final void loadExtraSprites() {
        Object emptyRef = null;
        short[] flags = new short[1];
        frogSprite = Sprite.create(2, null, null);
        frogSprite.setSequence(5);
        frogSprite.resetFrame();
        fishSprite = Sprite.create(2, null, null);
        fishSprite.setSequence(13);
        birdSprite = Sprite.create(2, null, null);
        birdSprite.setSequence(7);
        birdSprite.resetFrame();
        flags[0] = 2048;
        sparkleSprite = Sprite.create(2, null, flags);
        sparkleSprite.setSequence(16);
        sparkleSprite.resetFrame();
    }

    public static final void paintGame(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        if (hintPhase == 0 && endingStage == 4) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 208, 208);
            int y = 0;
            int i = 0;

            for (i = 0; i < 6; ++i) {
                y = i * columnSprite.frameSizes[3];
                columnSprite.drawAt(graphics, bodyX >> 1, y + bodyY);
            }

            y += legSprite.frameSizes[3] << 1;
            legSprite.drawAt(graphics, bodyX >> 1, y + bodyY);
            drawWrapped(graphics, 309, 0, 104, 208, 104, 0, 3);
        } else {
            paintFrame(graphics);
            if (titleImage != null) {
                graphics.drawImage(titleImage, 104 - (titleImage.getWidth() >> 1), offsetY - scrollTarget + 25, 20);
            }

            sparkleSprite.drawAt(graphics, 104 - (titleImage.getWidth() >> 1) - 4, offsetY - scrollTarget + 25 - sparkleSprite.frameSizes[3] + 4);
            sparkleSprite.drawAt(graphics, 104 + (titleImage.getWidth() >> 1) - 4 - (sparkleSprite.frameSizes[2] >> 1), offsetY - scrollTarget + 25 - sparkleSprite.frameSizes[3] + 4);
            sparkleSprite.drawAt(graphics, 52 - (sparkleSprite.frameSizes[2] >> 1), offsetY - scrollTarget + 30);
            sparkleSprite.drawAt(graphics, 156 - (sparkleSprite.frameSizes[2] >> 1), offsetY - scrollTarget + 30);
            if (scrollStep == -1) {
                graphics.setClip(0, 0, 208, 208);
                int i;
                if (endingStage == 0) {
                    for (i = 0; i < 6; ++i) {
                        if (i < 3) {
                            headSprite.drawAt(graphics, enemyX[i], enemyY[i]);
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
                    drawWrapped(graphics, 308, 0, 104, 208, 104, 0, 3);
                } else {
                    paintHint(graphics);
                }

                if (endingStage < 3) {
                    if (endingStage == 0 && stageTimer < 800 && stageTimer != 0) {
                        graphics.drawImage(bubbleImage, bodyX + (legSprite.frameSizes[2] >> 1) - (bubbleImage.getWidth() >> 1), bodyY, 36);
                        legSprite.drawAt(graphics, bodyX, bodyY);
                    } else {
                        bodySprite.drawAt(graphics, bodyX, bodyY);
                    }
                }

                requestRedraw();
            } else {
                bodySprite.drawAt(graphics, bodyX, bodyY);

                int i;
                for (i = 0; i < 6; ++i) {
                    fishSprite.drawAt(graphics, fishX[i], fishY[i] + offsetY);
                }

                for (i = 0; i < 14; ++i) {
                    birdSprite.drawAt(graphics, birdX[i], birdY[i] + offsetY);
                }
            }
        }
    }

    public static final void updateTransition(long elapsed) {
        if (offsetY < scrollTarget && scrollStep != -1) {
            moveDrag(0, -scrollStep);
        } else {
            scrollStep = -1;
        }

        updateState(elapsed);
        updateClouds(elapsed);
        updateScroll();
    }

    public static final void updateState(long elapsed) {
        if (scrollStep != -1) {
            bodySprite.updateFrame(elapsed);
        } else if (endingStage == 0) {
            headSprite.updateFrame(elapsed);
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

            if (enemyX[3] > 156 - headSprite.frameSizes[2]) {
                --enemyX[3];
            }

            if (enemyX[4] > 139 - headSprite.frameSizes[2]) {
                --enemyX[4];
            }

            if (enemyX[5] > 182 - headSprite.frameSizes[2]) {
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
                startRandomHint();
                hintActive = true;
            }
        } else {
            updateHint(elapsed);
            if (hintPhase == 0 && endingStage == 4) {
                bodyY += 8;
                columnSprite.updateFrame(elapsed);
                legSprite.updateFrame(elapsed);
                if (bodyY >= 416) {
                    finished = true;
                    gameState = 13;
                }
            } else {
                moveDrag(bombDirection, bombDirection);
                bombDirection = (byte) (-bombDirection + bombDirection);
                bombDirection = (byte) (-bombDirection);
            }
        }
    }

    public static final void updateClouds(long elapsed) {
        int i;
        for (i = 0; i < 6; ++i) {
            --fishX[i];
            if (fishX[i] <= -fishSprite.frameSizes[2]) {
                fishX[i] = 208;
            }
        }

        birdSprite.updateFrame(elapsed);

        for (i = 0; i < 14; ++i) {
            ++birdX[i];
            if (birdX[i] >= 208) {
                birdX[i] = -birdSprite.frameSizes[2];
            }
        }

        sparkleSprite.updateFrame(elapsed);
    }

    public static final void persistState(boolean saving, boolean keepFlags) {
        setTimingEnabled(false);
        if (!saving) {
            dirty = false;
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
                    return;
                }
                in = new DataInputStream(byteIn);
            }

            keyRepeat = 1;
            setProgress2(20);
            int packed = 0;
            if (saving) {
                // mode in the low four bits, level number above them
                packed = mode + (levelNumber << 4);
            }

            int restored = toUnsigned2(transferByte((byte) packed, out, in));
            if (!saving) {
                mode = (byte) (restored & 15);
                levelNumber = restored >> 4;
            }

            setProgress2(40);
            byte flags = 0;
            if (musicFlag == 1) {
                flags = 1;
            }

            if (aiFlag == 1) {
                flags |= 2;
            }

            if (soundOn) {
                flags |= 4;
            }

            if (saving && !keepFlags) {
                if (gameState != 20 && gameState != 6 && gameState != 19 && gameState != 8 && gameState != 15) {
                    byte musicBit;
                    if (gameState != 10 && gameState != 9) {
                        musicFlag = 0;
                        musicBit = 0;
                    } else {
                        musicFlag = 1;
                        musicBit = 1;
                    }

                    if (fastMode) {
                        aiFlag = 1;
                        flags = (byte) (musicBit | 2);
                    } else {
                        flags = (byte) (musicBit & -3);
                        aiFlag = 0;
                    }
                }

                if (soundOn) {
                    flags |= 4;
                }
            }

            setProgress2(60);
            flags = transferByte(flags, out, in);
            if (!saving) {
                if ((flags & 1) == 1) {
                    musicFlag = 1;
                } else {
                    musicFlag = 0;
                }

                if ((flags & 2) >> 1 == 1) {
                    aiFlag = 1;
                } else {
                    aiFlag = 0;
                }

                if ((flags & 4) >> 2 == 1) {
                    soundOn = true;
                } else {
                    soundOn = false;
                }
            }

            for (int i = 0; i < bestTimes.length; ++i) {
                bestTimes[i] = (short) transferInt(bestTimes[i], out, in);
            }

            if (!keepFlags && saving) {
                if (!fastMode) {
                    savedLevel = currentLevel;
                } else {
                    savedLevel = bonusScore;
                }
            }

            savedLevel = transferByte((byte) savedLevel, out, in);
            if (!saving) {
                if (aiFlag == 1) {
                    bonusScore = savedLevel;
                    currentLevel = -1;
                } else {
                    normalScore = savedLevel;
                    currentLevel = savedLevel;
                }
            }

            setProgress2(80);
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

            setProgress2(100);
        } catch (IOException e) {
            ;
        }

        setTimingEnabled(true);
    }

}
