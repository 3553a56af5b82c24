import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static int slidePlatform;

    private static short[] bodyCells;
    private static short[] cellFlags;
    private static int jumpTick;
    private static int avatarY;

    public static int[] actionQueue = new int[1];
    public static int eventCount;

    private static int keyTimer;

    private static int codeValue = 0,  codeDigits = 0;

    private static int animTick;
    private static byte subPhase = 0;

    private static int blinkTimer;
    private static int dragY;
    private static int bonus;

    public static int offsetX;

    private static int minX = 208;

    private static byte[] soundStates = new byte[21];

    private static byte[] cityFlags;
    private static byte[] buffer;

    private static short[][][] battleData;

    public static int gameState;

    private static boolean active;

    private static boolean busy,  paused,  musicOn = true;

    private static Image arrowUp,  arrowDown, arrowRight;

    private static Image arrowLeft;

    private static boolean bonusActive;
    public static boolean fastMode;

    private static boolean busy2;

    public static int levelNumber = 1;

    private static Image imgStar;

    private static int panelX,  panelY,  boxY,  boxH, boxIndex,  clearedCells,  hitPad, scrollMax;

    private static long elapsed2;

    private static Image imgHud;

    private static int bombsLeft, energy2, bonusLevel, lastTickTime;

    private static Image imageBackdrop,  imageSideTab;

    private static Sprite cursorItem;

    private static int slotA,  slotB,  slotC,  bodyTextId,  tipTextId,  slotD,  slotE;

    private static boolean buildModeOn;
    private static boolean finished;

    private static Image gameBackground;

    public static Image currentImage2;

    public static int buttonX;

    private static int buttonCode;

    private static int phase;
    public static int currentLevel, levelCount;
    public static byte rankD, rankC, rankA, rankB;
    public static short currentTime;

    private static Image bonusResultImage,  normalResultImage;

    private static int btnLeftIcon,  btnRightIcon;
    private static int rowIconA;
    private static int labelRowA,  labelRowB,  labelRowC,  labelRowD;
    private static int bannerIconA,  bannerIconB;
    private static int footerIconA,  footerIconB,  backIcon;

    private static int menuMode,  labelId,  labelIdSub,  scrollIndex,  cursorIndex;

    private static Image menuImage;

    public static boolean bonusPending;

    private static int detailTitleId;

    private static int detailIconId;

    private static short[] detailRows;
    private static int detailTextId;
    private static int detailScroll;

    private static Image splashImage;

    private static int splashTitleId;

    // ── Frames and panels ──────────────────────────────────────────────────
    private static final void drawFrame(Graphics gfx, int x, int y, int w, int h, int bt) {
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
        drawFrame(gfx, x, y, w, h, bt);
        gfx.setColor(0xFFF5BF);
        gfx.fillRect(x + bt, y + bt, w - bt * 2, h - bt * 2);
        if (gameState == 10) {
            // In this state the text sits 2 px lower.
            drawWrapped(gfx, titleId, x + 5, y + 1 + 2 ,w, h, 0, 20);
        } else {
            drawWrapped(gfx, titleId, x + 5, y + 1,w, h, 0, 20);
        }
        gfx.setClip(0, 0, 208, 208);
    }

    private static final void drawCorners(Graphics gfx, int x, int y, int w, int h) {
        // Four 4x4 corners cut out of the corner image.
        gfx.setClip(x, y, 4, 4);
        gfx.drawImage(imgStar, x, y, 20);
        int right = x - 8 + w;
        gfx.setClip(right + 4, y, 4, 4);
        gfx.drawImage(imgStar, right, y, 20);
        int bottom = y - 8 + h;
        gfx.setClip(right + 4, bottom + 4, 4, 4);
        gfx.drawImage(imgStar, right, bottom, 20);
        gfx.setClip(x, bottom + 4, 4, 4);
        gfx.drawImage(imgStar, x, bottom, 20);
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
        gfx.drawImage(img, x + 1, y + 1, 20);
    }

    private static final void updateAutoScroll(long loc) {
        // Every 3 seconds advance by one step, wrapping at the end.
        elapsed2 += loc;
        if (elapsed2 > 3000L) {
            clearedCells += hitPad;
            if (clearedCells >= scrollMax) {
                clearedCells = 0;
            }
            elapsed2 %= 3000L;
        }
    }

    // ── Asset (sprite/image) loaders ───────────────────────────────────────
    private static final void loadImages4() {
        initPositions2();
        try {
            if (bonusActive) bonusResultImage = Image.createImage("/VI");
            else             normalResultImage = Image.createImage("/DF");
            Image.createImage("/L09");
            menuMode = 0;
        } catch (Exception ignored) {}
    }

    private static final void clearImages() {
        bonusResultImage = normalResultImage = null;
    }

    private static final void initPositions2() {
        btnLeftIcon = 201;
        btnRightIcon = 202;
        rowIconA = 204;
        labelRowA = 205;
        labelRowB = 207;
        labelRowC = 206;
        labelRowD = 208;
        bannerIconA = 209;
        bannerIconB = 210;
        footerIconA = 113;
        footerIconB = 114;
        backIcon = 211;
    }

    private static final void drawMainMenu(Graphics gfx) {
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

        if (menuMode == 0) {
            // Result picture
            if (bonusActive) gfx.drawImage(bonusResultImage, (208 - bonusResultImage.getWidth()) / 2, (208 - bonusResultImage.getHeight()) / 2, 20);
            else             gfx.drawImage(normalResultImage, (208 - normalResultImage.getWidth()) / 2, (208 - normalResultImage.getHeight()) / 2, 20);

            // Frame around the picture
            if (bonusActive) drawChromeFrame(gfx, (208 - bonusResultImage.getWidth()) / 2 - 3 + 1, (208 - bonusResultImage.getHeight()) / 2 - 3 + 1, bonusResultImage.getWidth() + 6, bonusResultImage.getHeight() + 6);
            else             drawChromeFrame(gfx, (208 - normalResultImage.getWidth()) / 2 - 3 + 1, (208 - normalResultImage.getHeight()) / 2 - 3 + 1, normalResultImage.getWidth() + 6, normalResultImage.getHeight() + 6);

            if (bonusActive) drawTokens(gfx, btnLeftIcon, 104, 2, 17);
            else             drawTokens(gfx, btnRightIcon, 104, 2, 17);

            if (currentLevel != -1) drawTokens(gfx, backIcon, 208, 204, 40);
            else              drawTokens(gfx, 291, 208, 204, 40);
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
                drawTokens(gfx, slotA, 99, 2, 17);
                drawNumber(gfx, currentLevel + 1, 124, 2, 17);
                drawTokens(gfx, slotB, 104, 14, 17);
            }
            // Stats panel rows
            drawTokens(gfx, rowIconA,  15,  66, 6);
            drawNumber(gfx, currentTime, 193, 66, 10);

            drawTokens(gfx, labelRowA, 15, 86, 6);
            if (rankA >= 2) drawTokens(gfx, 203, 104, 86, 3);
            drawNumber(gfx, bombsLeft, 193, 86, 10);

            drawTokens(gfx, labelRowB, 15, 96, 6);
            if (rankB >= 2) drawTokens(gfx, 203, 104, 96, 3);
            drawNumber(gfx, energy2,   193, 96, 10);

            drawTokens(gfx, labelRowC, 15, 106, 6);
            if (rankC >= 2) drawTokens(gfx, 203, 104, 106, 3);
            drawNumber(gfx, bonusLevel, 193, 106, 10);

            drawTokens(gfx, labelRowD, 15, 116, 6);
            if (rankD >= 2) drawTokens(gfx, 203, 104, 116, 3);
            drawNumber(gfx, lastTickTime, 193, 116, 10);
            if (currentLevel != 9) {
                if (bonusActive) drawWrapped(gfx, bannerIconA, 0, 146, 208, 27, 0, 3);
                else             drawWrapped(gfx, bannerIconB, 0, 146, 208, 27, 0, 3);
                // Soft-key labels
                drawTokens(gfx, footerIconB, 2, 204, 36);
                drawTokens(gfx, footerIconA, 208,                  204, 40);
            } else {
                drawTokens(gfx, 291, 208, 204, 40);
            }
        }
    }

    private static final void handleMenuInput(long loc) {
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 4:
                    if (currentLevel == -1) {  gameState = 13; finished = true; clearImages(); }
                    else                       { menuMode++;   if (menuMode == 2) finishLevel(true); resetInput(); }
                    break;
                case 5:
                    if (menuMode == 1) finishLevel(false);
                    resetInput();
                    break;
            }
        }
    }

    private static final void finishLevel(boolean success) {
        if (bonusActive) {
            if (levelNumber != 10 && levelNumber < currentLevel + 2) levelNumber = currentLevel + 2;
            persistState(true, true);
            if (success) {
                currentLevel++;
                if (currentLevel >= levelCount) { gameState = 16; buildModeOn = false; }
                else { selectStage((byte) currentLevel); gameState = 13; }
            } else { gameState = 13; finished = true; }
        } else {
            if (success) { selectStage((byte) currentLevel); gameState = 13; finished = false; }
            else         { gameState = 13; finished = true; }
        }
        clearImages();
    }

    private static final void setSelection() {
        if (gameState == 9) { cursorIndex = 0; labelId = 232; labelIdSub = 234+currentLevel; }
        else                { cursorIndex = 2; labelId = 58;  labelIdSub = 65; }
        setCursorRect();
    }

    private static final void drawLevelSelect(Graphics gfx) {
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
        drawChromeFrame(gfx, 0, 24, 208, 167);

        if (gameState == 9) {
            gfx.drawImage(imgHud, 3, 193 - imgHud.getHeight() - 7, 20);
            gfx.setColor(6186617);
            gfx.fillRect(3, 193 - imgHud.getHeight() - 10, imgHud.getWidth(), 3);
            gfx.fillRect(3 + imgHud.getWidth(), 193 - imgHud.getHeight() - 10, 3, imgHud.getHeight() + 3);
        }

        // Arrow icons on either side (flicker-offset)
        gfx.drawImage(arrowLeft, 13 - flicker, 44, 10);
        gfx.drawImage(arrowRight,  204 + flicker, 44, 10);

        // Up/down scroll arrows around the text area
        if (labelIdSub != -1) {
            if (scrollIndex != 0) gfx.drawImage(arrowUp,
                                                104 - arrowUp.getWidth() / 2, 71 - flicker, 36);
            if (scrollIndex < scrollMax - hitPad) gfx.drawImage(arrowDown,
                                                104 - arrowUp.getWidth() / 2, 140 + flicker, 20);
        }

        if (labelId != -1) drawTokens(gfx, labelId, 104, 37, 17);

        if (boxIndex != 0) {
            if (labelIdSub != -1) drawWrapped(gfx, boxIndex, panelX, panelY + 2, boxY, boxH, scrollIndex, 20);
            else {
                if (bodyTextId != -1) drawWrapped(gfx, boxIndex, panelX, panelY + 2, boxY, boxH, 0, 3);
                if (tipTextId != -1) drawWrapped(gfx, tipTextId, 0, 75 + 15 * scrollMax, 208, 50, 0, 3);
            }
        }
    }

    public static final void updateMenu(long loc) {
        phase = (int) (phase + loc);
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 0:   if (labelIdSub != -1 && scrollIndex > 0) scrollIndex--; break;
                case 1:   if (labelIdSub != -1 && scrollIndex < scrollMax - hitPad) scrollIndex++; break;
                case 2:
                    if (gameState != 9) {
                        if (cursorIndex == 2) cursorIndex = 8;
                        else cursorIndex--;
                    } else if (cursorIndex > 0) cursorIndex--;
                    else cursorIndex = 8;
                    scrollIndex = 0;
                    setCursorRect();
                    break;
                case 3:
                    if (cursorIndex < 8) cursorIndex++;
                    else if (gameState != 9) { if (cursorIndex == 8) cursorIndex = 2; }
                    else cursorIndex = 0;
                    scrollIndex = 0;
                    setCursorRect();
                    break;
                case 5:
                    scrollIndex = 0;
                    finishTurn();
                    busy2 = false;
                    currentImage2 = gameBackground;
                    break;
            }
        }
        switch (cursorIndex) {
            case 0:
                if (gameState == 9) { labelId = 232;
                    if (currentLevel != -1) labelIdSub = 234+currentLevel;
                    else labelIdSub = 234;
                }
                break;
            case 1:
                if (gameState == 9) {
                    labelId = 233;
                    labelIdSub = -1;
                    if (!fastMode) {
                        bodyTextId = 312;
                        tipTextId = -1;
                        // Pick a single visible footer tip from the highest flag
                        if      (rankD >= 2) tipTextId = 316;
                        else if (rankC >= 2) tipTextId = 314;
                        else if (rankB >= 2) tipTextId = 315;
                        else if (rankA >= 2) tipTextId = 313;
                    } else {
                        bodyTextId = 311;
                        tipTextId = -1;
                    }
                }
                break;
            case 2: labelId = 58; labelIdSub = 65; break;
            case 3: labelId = 59; labelIdSub = 66; break;
            case 4: labelId = 60; labelIdSub = 67; break;
            case 5: labelId = 61; labelIdSub = 68; break;
            case 6: labelId = 62; labelIdSub = 69; break;
            case 7: labelId = 63; labelIdSub = 70; break;
            case 8: labelId = 64; labelIdSub = 71; break;
        }
        if (labelIdSub == -1) boxIndex = bodyTextId;
        else                  boxIndex = labelIdSub;
        boxY += 6;
        boxH += 2;
        setScreenState(boxIndex);
        boxY -= 6;
        boxH -= 2;
    }

    private static final int getBlinkPhase() {
        phase = Math.abs(phase % 400);
        if (phase > 200) return 0;
        if (phase > 100) return 1;
        return 2;
    }

    private static final void setCursorRect() {
        if (cursorIndex == 1) {
            boxY = 204;
            boxH = 50;
            panelX = 0;
            panelY = 75;
        } else {
            boxY = 152;
            boxH = 69;
            panelX = 30;
            panelY = 71;
        }
    }

    // ── Splash / intro ─────────────────────────────────────────────────────
    private static final void loadSplash() {
        try { splashImage = Image.createImage("/Splash.png"); splashTitleId = 287; }
        catch (Exception ignored) {}
    }

    private static final void drawSplash(Graphics gfx) {
        gfx.setClip(0, 0, 208, 208);

        gfx.setClip(0, 0, 208, 208);
        gfx.setColor(0x90A8A1);
        gfx.fillRect(0, 0, 208, 208);
        gfx.drawImage(splashImage, (208 - splashImage.getWidth()) / 2, (193 - splashImage.getHeight()) / 2, 20);
        // Frame around the splash picture
        drawChromeFrame(gfx, (208 - splashImage.getWidth()) / 2 - 2, (193 - splashImage.getHeight()) / 2 - 2, splashImage.getWidth() + 5, splashImage.getHeight() + 5);
        drawTokens(gfx, splashTitleId, 104, (193 - splashImage.getHeight()) / 2 - 6, 33);

        currentImage2 = null;
        buttonCode    = -1;
        drawCorner(gfx);
        buttonX = 291;
        paintHud(gfx);
    }

    private static final void updateIntro(long loc) {
        phase = (int) (phase + loc);
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 4:  gameState = 12; break;
            }
        }
    }

    // ── Details screen ─────────────────────────────────────────────────────
    private static final void resetSelection() {
        detailScroll = 0; boxIndex = detailTextId; boxY = 202; boxH = 109; panelX = 6; panelY = 72; boxY += 6;
        boxH += 2; setScreenState(boxIndex); boxY -= 6; boxH -= 2; buttonX = -1;
    }

    private static final void drawDetails(Graphics gfx) {
        // Cream panel + frame
        gfx.setColor(0xFFF5BF);
        gfx.fillRect(3, 27, 202, 163);
        drawChromeFrame(gfx, 0, 24, 208, 167);
        // Scroll arrows
        if (detailScroll != 0) gfx.drawImage(arrowUp,   204, 72, 24);
        if (detailScroll < scrollMax - hitPad) gfx.drawImage(arrowDown, 204, 188, 40);
        // Header + optional label/value row
        drawTokens(gfx, detailTitleId, 104, 29, 17);
        if (detailRows != null) {
            drawTokens(gfx, detailIconId, 6, 53, 20);
            drawAlignedRun(gfx, detailRows, 202, 53, 24);
        }
        drawWrapped(gfx, boxIndex, panelX, panelY + 2 - 4, boxY, boxH, detailScroll, 20);
    }

    public static final void updateDetails(long loc) {
        for (int i = 0; i < eventCount; i++) {
            switch (actionQueue[i]) {
                case 0:   if (detailScroll > 0)                      detailScroll--; break;
                case 1:   if (detailScroll < scrollMax - hitPad)     detailScroll++; break;
                case 5:   bonusPending = false; busy2 = false; addClipRect(0, 0, 208, 208); break;
            }
        }
    }

    // ── Level loading helpers ──────────────────────────────────────────────
    private static final void loadLevelAssets() {
        try {
            imageBackdrop = Image.createImage("/L09");
            Image.createImage("/L01");
            imageSideTab  = Image.createImage("/L02");
            cursorItem = Sprite.create(1, null, null);
            cursorItem.setFrame(0);
            cursorItem.reset();
            if (finished)        setLevelSlotsA();
            else if (fastMode)   setLevelSlotsA();
            else                 setLevelSlotsB();
            buildModeOn = false;
        } catch (Exception ignored) {}
    }

    private static final void releaseLevelAssets() {
        imageBackdrop = null;
    }

    private static final void setLevelSlotsA() {
        slotA  = 290;
        slotB  = -1;
        slotC  = -1;
        bodyTextId = 289;
        tipTextId = -1;
        slotD = 288;
        slotE = 291;
    }

    private static final void setLevelSlotsB() {
        slotA  = 297;
        slotB  = 298 + currentLevel;
        slotC  = 296;
        bodyTextId = 312;
        tipTextId = -1;
        if      (rankD >= 2) tipTextId = 316;
        else if (rankC >= 2) tipTextId = 314;
        else if (rankB >= 2) tipTextId = 315;
        else if (rankA >= 2) tipTextId = 313;
        slotD = 288;
        slotE = 291;
    }
}
