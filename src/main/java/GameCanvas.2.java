import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {

    private static byte[][] byteArrays;
    private static byte[][][] byteArrayGroups;
    private static byte[] auxBytes;
    private static byte[] imageData;
    private static int[] intBuffer;

    public static byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
    private static char[] fontChars;
    private static int fontImageIndex;
    private static int fontCharCount;
    private static int glyphCount;
    private static byte spaceWidth;
    private static short[] glyphWidths;
    private static short[] glyphHeights;
    private static short[] glyphSrcX;
    private static short[] glyphSrcY;
    private static short[] glyphOffsetY;
    private static Image[] fontImages;
    private static int fontBaseline;
    private static int fontHeight;
    public static int[][] keyMap;
    public static int[][] keyTiming;
    public static int[] heldKeys = new int[1];
    public static int[] activeKeys = new int[1];
    public static int heldKeyCount;
    public static int activeKeyCount;
    private static int keyClock;
    private static boolean paused = false;
    public static boolean skipNextKey = false;
    private static int cheatCode = 0;
    private static int cheatDigits = 0;
    private static int cheatModulus;
    public static boolean cheatOneEnabled = false;
    public static boolean cheatTwoEnabled = false;
    private static boolean fullRedraw = false;
    public static Image backBuffer;
    public static Graphics backGraphics;
    private static short[][] dirtyRects = new short[30][4];
    private static byte dirtyCount = 0;
    private static short bufferWidth;
    private static short bufferHeight;
    private static short scrollX;
    private static short scrollY;
    private static boolean needsRebuild;
    private static int pendingDx;
    private static int pendingDy;
    private static int tileImageCount;
    private static short[][] tileImageInfo;
    public static Image[] tileImages;
    public static short[][] tileDefs;
    public static short firstTileCount;
    public static int cameraX;
    public static int cameraY;
    public static int viewX = 0;
    public static int viewY = 0;
    private static int viewWidth = 208;
    private static int viewHeight = 208;
    private static int drawX = 0;
    private static int drawY = 0;
    private static int drawX2 = 208;
    private static int drawY2 = 208;

    private static byte tileImageType = -1;
    public static short[] tilePalette = null;
    private static byte[] buffer;

    public static int gameState;
    private static boolean stateFlag1;
    private static boolean stateFlag2;
    private static boolean stateFlag3;
    private static boolean stateFlag4;
    private static boolean stateFlag5;
    private static boolean stateFlag6;
    private static boolean stateFlag7;

    public static final void releaseBuffers() {
        auxBytes = null;
        imageData = null;
        intBuffer = null;
    }

    public static final Image loadImage(short packed, byte type, short[] palette) {
        return loadImageFromPack(packed, type, palette);
    }

    // High byte of packed selects the resource pack, low byte the entry in it.
    public static final Image loadImageFromPack(short packed, byte type, short[] palette) {
        int pack = packed >>> 8 & 255;
        int entry = packed & 255;

        try {
            String path = pack > 0 && pack < 10 ? "/0" + pack : "/" + pack;
            DataInputStream in = new DataInputStream(Class.forName("M").getResourceAsStream(path));
            int position = (int) in.skip((long) (1 + 2 * entry));
            int imageOffset = in.readUnsignedShort();
            position += 2;
            in.skip((long) (imageOffset - position));

            short length = in.readShort();
            int bytesRead = 0;
            for (int remaining = length; (bytesRead = in.read(imageData, bytesRead, remaining)) < remaining; remaining -= bytesRead) {
            }

            in.close();
        } catch (Exception ignored) {
        }

        return createPngImage(type, palette);
    }

    public static final Image[] loadImages(byte pack, Image[] images, short[] ids, short[][] info, byte type, short[] palette) {
        return loadImagesFromPack(pack, images, ids, info, type, palette);
    }

    public static final Image[] loadImagesFromPack(byte pack, Image[] images, short[] ids, short[][] info, byte type, short[] palette) {
        try {
            String path = pack > 0 && pack < 10 ? "/0" + pack : "/" + pack;
            DataInputStream in = new DataInputStream(Class.forName("M").getResourceAsStream(path));
            in.skip(1L);
            in.skip((long) (in.readUnsignedShort() - 3));

            int entry = 0;
            short prevIndex = -1;
            Image prevImage = null;
            short[] prevPal = null;

            for (short id : ids) {
                if (id != -1 && images[id] == null) {
                    short index = info[id][0];
                    short[] pal = palette;
                    if (palette == null && info[id][2] != -1 && info[id][3] != -1) {
                        pal = new short[1];
                        pal[0] = (short) ((info[id][2] << 8) + info[id][3]);
                    }

                    if (index == prevIndex && samePalette(pal, prevPal)) {
                        images[id] = prevImage;
                    } else if (index == prevIndex && !samePalette(pal, prevPal)) {
                        images[id] = createPngImage(type, pal);
                        prevImage = images[id];
                        prevPal = copyPalette(pal);
                    } else if (index != prevIndex) {
                        prevIndex = index;
                        for (; entry != index; ++entry) {
                            in.skip(in.readShort());
                        }

                        short length = in.readShort();
                        int bytesRead = 0;
                        for (int remaining = length; (bytesRead = in.read(imageData, bytesRead, remaining)) < remaining; remaining -= bytesRead) {
                        }

                        ++entry;
                        images[id] = createPngImage(type, pal);
                        prevImage = images[id];
                        prevPal = copyPalette(pal);
                    }
                }
            }
            in.close();
        } catch (Exception ignored) {
        }
        return images;
    }

    public static final int actionIndex(int in) {
        switch (in) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 7;
            case 8:
                return 3;
            case 16:
                return 6;
            default:
                return 0;
        }
    }

    private static final void allocateGlyphArrays() {
        glyphWidths = new short[glyphCount];
        glyphHeights = new short[glyphCount];
        glyphSrcX = new short[glyphCount];
        glyphSrcY = new short[glyphCount];
        glyphOffsetY = new short[glyphCount];
        fontImages = new Image[1];
    }

    private static final void loadFontImage(String file, int idx) {
        if (fontImages[idx] == null) {
            try {
                fontImages[idx] = Image.createImage(file);
            } catch (IOException io) {
            }
        }
    }

    private static final void readFontGlyphs(String file, int idx, DataInputStream in) {
        try {
            glyphCount = in.readShort() + 1;
            initFont();

            for (int i = 1; i < glyphCount; ++i) {
                int glyph = glyphIndex(in.readChar());
                glyphWidths[glyph] = (short) in.readUnsignedByte();
                glyphHeights[glyph] = (short) in.readUnsignedByte();
                glyphSrcX[glyph] = (short) in.readUnsignedByte();
                glyphSrcY[glyph] = (short) in.readUnsignedByte();
                glyphOffsetY[glyph] = (short) in.readUnsignedByte();
            }
        } catch (IOException io) {
        }

        loadFontImage(file, idx);
    }

    private static final void drawGlyph(Graphics g, int idx, int x, int y) {
        y -= glyphOffsetY[idx];
        short width = glyphWidths[idx];
        short height = glyphHeights[idx];
        int srcX = glyphSrcX[idx] & 255;
        int srcY = glyphSrcY[idx] & 255;

        g.setClip(x, y, width, height);
        g.drawImage(fontImages[fontImageIndex], x - srcX, y - srcY, 20);
    }

    private static final void resetGlyphArrays() {
        fontImages = new Image[1];
        glyphWidths = new short[glyphCount];
        glyphHeights = new short[glyphCount];
        glyphSrcX = new short[glyphCount];
        glyphSrcY = new short[glyphCount];
        glyphOffsetY = new short[glyphCount];
    }

    // Digits always take the first ten glyph slots.
    private static final void initCharTable() {
        fontChars = new char[glyphCount];
        if (glyphCount >= 10) {
            for (int i = 0; i < 10; ++i) {
                fontChars[i] = (char) (48 + i);
            }
            fontCharCount = 10;
        }
    }

    // Returns the slot of the character, adding it if it is new.
    private static final int glyphIndex(char c) {
        for (int i = 0; i < fontCharCount; ++i) {
            if (fontChars[i] == c) {
                return i;
            }
        }
        fontChars[fontCharCount] = c;
        ++fontCharCount;
        return fontCharCount - 1;
    }

    private static final void initFont() {
        if (glyphCount != 0) {
            allocateGlyphArrays();
            initCharTable();
            fontImageIndex = 0;
            resetGlyphArrays();
        }
    }

    private static final void loadFont(String dataFile, String imageFile, int idx) {
        try {
            DataInputStream in = new DataInputStream(Class.forName("M").getResourceAsStream(dataFile));
            byte height = in.readByte();
            byte baseline = in.readByte();
            spaceWidth = in.readByte();
            fontBaseline = baseline;
            fontHeight = height;
            readFontGlyphs(imageFile, idx, in);
            int space = glyphIndex(' ');
            glyphWidths[space] = (short) spaceWidth;

            in.close();
            System.gc();
        } catch (Exception e) {
        }
        System.gc();
    }

    private static final void loadFontNumber(int number, int idx) {
        String path = '/' + "fn" + number;
        loadFont(path, path + ".png", idx);
    }

    private static final void drawGlyphs(Graphics g, short[] glyphs, int x, int y) {
        int penX = x;
        int penY = y + fontBaseline;
        for (int i = 0; i < glyphs.length; ++i) {
            drawGlyph(g, glyphs[i], penX, penY);
            penX += glyphWidths[glyphs[i]] + 1;
        }
    }

    private static final void drawGlyphsAnchored(Graphics g, short[] glyphs, int x, int y, int anchor) {
        if ((anchor & 64) != 0) {
            y -= fontBaseline;
        } else if ((anchor & 32) != 0) {
            y -= getFontHeight();
        } else if ((anchor & 2) != 0) {
            y -= getFontHeight() >> 1;
        }

        if ((anchor & 1) != 0) {
            x -= glyphsWidth(glyphs) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= glyphsWidth(glyphs);
        }

        drawGlyphs(g, glyphs, x, y);
    }

    private static final void drawNumber(Graphics g, int value, int x, int y, int anchor) {
        short[] digits;

        if (value == 0) {
            digits = new short[1];
            digits[0] = 0;
        } else {
            int count = 0;
            int rest;
            for (rest = value; rest > 0; rest /= 10) {
                ++count;
            }

            digits = new short[count];
            rest = value;
            for (int i = count - 1; i >= 0; --i) {
                digits[i] = (short) ((byte) (rest % 10));
                rest /= 10;
            }
        }
        drawGlyphsAnchored(g, digits, x, y, anchor);
    }

    private static final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawGlyphsAnchored(g, toGlyphs(text), x, y, anchor);
    }

    private static final void drawString(Graphics g, String text, int x, int y) {
        drawString(g, text, x, y, 20);
    }

    private static final int glyphsWidth(short[] glyphs) {
        if (glyphs == null) {
            return 0;
        }

        int length = glyphs.length;
        int width = 0;
        for (int i = 0; i < length; ++i) {
            width += glyphWidths[glyphs[i]] + 1;
        }

        return width;
    }

    private static final int getFontHeight() {
        return fontHeight;
    }

    // Returns null when the text holds a character the font lacks.
    private static short[] toGlyphs(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        short[] glyphs = new short[length];

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            int slot;
            for (slot = 0; slot < fontCharCount; ++slot) {
                if (c == fontChars[slot]) {
                    glyphs[i] = (short) (slot & 255);
                    break;
                }
            }
            if (slot == fontCharCount) {
                return null;
            }
        }

        return glyphs;
    }

    private static final boolean glyphsEqual(short[] first, short[] second) {
        boolean equal = false;
        if (first != null && second != null) {
            int length = first.length;
            if (length == second.length) {
                equal = true;
                for (int i = length - 1; i >= 0; --i) {
                    if (first[i] != second[i]) {
                        equal = false;
                        i = -1;
                    }
                }
            }
            return equal;
        }
        return false;
    }

    private static final void pressKey(int key) {
        if (heldKeyCount < 1) {
            heldKeys[heldKeyCount] = key;
            ++heldKeyCount;
        }
    }

    private static final void releaseKey(int key) {
        for (int i = 0; i < heldKeyCount; ++i) {
            if (heldKeys[i] == key) {
                int length = heldKeyCount - 1 - i;
                System.arraycopy(heldKeys, i + 1, heldKeys, i, length);
                if (heldKeyCount > 0) {
                    --heldKeyCount;
                }
                --i;
            }
        }
    }

    private static final boolean isKeyHeld(int key) {
        return heldKeyIndex(key) >= 0;
    }

    private static final int heldKeyIndex(int key) {
        for (int i = 0; i < heldKeyCount; ++i) {
            if (heldKeys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    public final void keyPressed(int keyCode) {
        if (skipNextKey) {
            skipNextKey = false;
            return;
        }
        if (paused) {
            resetInput();
            return;
        }

        int found = 0;
        int action = -1;

        if (keyMap == null) {
            return;
        }

        // The last eight digits typed in state 15 are checked against the cheat codes.
        if (keyCode >= 48 && keyCode <= 57 && gameState == 15) {
            if (cheatDigits == 8) {
                cheatCode %= cheatModulus;
                --cheatDigits;
            }

            cheatCode = cheatCode * 10 + (keyCode - 48);
            ++cheatDigits;

            if (cheatDigits == 8 && activeKeyCount < 1) {
                if (cheatCode == 84836316) {
                    cheatOneEnabled = true;
                }
                if (cheatCode == 61363848) {
                    cheatTwoEnabled = true;
                }
            }
        }

        for (int row = 0; row < keyMap.length; ++row) {
            for (int i = 1; i < keyMap[row].length; ++i) {
                if (keyCode == keyMap[row][i]) {
                    found = 1;
                    action = keyMap[row][0];
                    break;
                }
            }
            if (found == 1) {
                break;
            }
        }

        if (action != -1) {
            pressKey(action);
        }
    }

    public final void keyReleased(int keyCode) {
        if (paused) {
            resetInput();
            return;
        }

        int found = 0;
        int action = -1;

        if (keyMap == null) {
            return;
        }

        for (int row = 0; row < keyMap.length; ++row) {
            for (int i = 1; i < keyMap[row].length; ++i) {
                if (keyCode == keyMap[row][i]) {
                    found = 1;
                    action = keyMap[row][0];
                    break;
                }
            }
            if (found == 1) {
                break;
            }
        }

        if (action != -1) {
            releaseKey(action);
        }
    }

    public static final void initCheatModulus() {
        cheatModulus = 1;
        for (int i = 1; i < 8; ++i) {
            cheatModulus *= 10;
        }
    }

    public static final void resetInput() {
        heldKeyCount = 0;
        activeKeyCount = 0;
        cheatCode = 0;
        cheatDigits = 0;
        keyClock = 0;
    }

    private static final void setKeyMap(int[][] map, int[][] timing) {
        keyMap = map;
        keyTiming = timing;
        resetInput();
    }

    // Each timing row: action, repeat interval, press start, time held.
    public static final void updateKeys(long timeDelta) {
        int prevClock = keyClock;
        keyClock += (int) timeDelta;
        activeKeyCount = 0;

        if (keyTiming == null) {
            activeKeyCount = heldKeyCount;
            System.arraycopy(heldKeys, 0, activeKeys, 0, heldKeyCount);
            return;
        }

        for (int row = 0; row < keyTiming.length; ++row) {
            int action = keyTiming[row][0];
            int interval = keyTiming[row][1];
            int start = keyTiming[row][2];
            int held = keyTiming[row][3];
            if (isKeyHeld(action)) {
                boolean fire;
                if (start + held == prevClock) {
                    keyTiming[row][3] += (int) timeDelta;
                    fire = held >= interval && interval >= 0;
                } else {
                    keyTiming[row][2] = keyClock;
                    keyTiming[row][3] = 0;
                    fire = true;
                }
                if (fire && activeKeyCount < 1) {
                    activeKeys[activeKeyCount++] = action;
                }
            }
        }
    }

    public static final void setViewport(int x, int y, int width, int height, int dx, int dy) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        createBackBuffer(viewWidth, viewHeight);
    }

    public static final void flushBuffer(Graphics g) {
        drawDirtyRects(g);
    }

    private static final void createBackBuffer(int width, int height) {
        backBuffer = null;
        while (backBuffer == null) {
            try {
                backBuffer = Image.createImage(width, height);
            } catch (Exception exception) {
            }
        }

        backGraphics = backBuffer.getGraphics();
        bufferWidth = (short) width;
        bufferHeight = (short) height;
    }

    public static final void releaseBackBuffer() {
        backGraphics = null;
        backBuffer = null;
        bufferWidth = 0;
        bufferHeight = 0;
    }

    // The back buffer wraps around, so a rect may need up to four draws.
    private static final void drawDirtyRects(Graphics g) {
        for (int i = 0; i < dirtyCount; ++i) {
            short[] rect = dirtyRects[i];
            int x0 = rect[0] + scrollX;
            int y0 = rect[1] + scrollY;
            short width = rect[2];
            short height = rect[3];
            g.setClip(viewX + rect[0], viewY + rect[1], width, height);
            int right = x0 + width;
            g.drawImage(backBuffer, drawX, drawY, 20);
            if (scrollX != 0 || scrollY != 0) {
                if (right > bufferWidth) {
                    g.drawImage(backBuffer, drawX2, drawY, 20);
                }
                if (y0 + height > bufferHeight) {
                    g.drawImage(backBuffer, drawX, drawY2, 20);
                    if (right > bufferWidth) {
                        g.drawImage(backBuffer, drawX2, drawY2, 20);
                    }
                }
            }
        }

        dirtyCount = 0;
        fullRedraw = false;
    }

    public static final void requestRebuild() {
        needsRebuild = true;
    }

    private static final void resetScroll() {
        scrollX = 0;
        scrollY = 0;
        drawX = viewX;
        drawY = viewY;
        drawX2 = drawX + viewWidth;
        drawY2 = drawY + viewHeight;
        redrawRegion(backGraphics, 0, 0, bufferWidth, bufferHeight, 0, 0);
    }

    private static final void scrollBuffer(int deltaX, int deltaY) {
        if (deltaX != 0) {
            if (scrollX + deltaX > bufferWidth) {
                deltaX = scrollX + deltaX - bufferWidth;
                scrollBuffer(bufferWidth - scrollX, 0);
                scrollX = 0;
            } else if (scrollX + deltaX < 0) {
                deltaX += scrollX;
                scrollBuffer(-scrollX, 0);
                scrollX = bufferWidth;
            }

            short oldX = scrollX;
            scrollX += deltaX;
            short srcX;
            int width;
            int destX;
            if (deltaX < 0) {
                srcX = scrollX;
                width = -deltaX;
                destX = scrollX;
            } else {
                srcX = oldX;
                width = deltaX;
                destX = -((bufferWidth - scrollX) % bufferWidth);
            }

            cameraX -= deltaX;
            redrawRegion(backGraphics, srcX, scrollY, width, bufferHeight - scrollY, destX, scrollY);
            if (scrollY != 0) {
                redrawRegion(backGraphics, srcX, 0, width, scrollY, destX, scrollY - bufferHeight);
            }
        }
        if (deltaY != 0) {
            if (scrollY + deltaY > bufferHeight) {
                deltaY = scrollY + deltaY - bufferHeight;
                scrollBuffer(0, bufferHeight - scrollY);
                scrollY = 0;
            } else if (scrollY + deltaY < 0) {
                deltaY += scrollY;
                scrollBuffer(0, -scrollY);
                scrollY = bufferHeight;
            }

            short oldY = scrollY;
            scrollY += deltaY;
            short srcY;
            int height;
            int destY;
            if (deltaY < 0) {
                srcY = scrollY;
                height = -deltaY;
                destY = scrollY;
            } else {
                srcY = oldY;
                height = deltaY;
                destY = -((bufferHeight - scrollY) % bufferHeight);
            }

            cameraY -= deltaY;
            redrawRegion(backGraphics, scrollX, srcY, bufferWidth - scrollX, height, scrollX, destY);
            if (scrollX != 0) {
                redrawRegion(backGraphics, 0, srcY, scrollX, height, scrollX - bufferWidth, destY);
            }
        }
    }

    public static final void applyScroll() {
        if (pendingDx != 0 || pendingDy != 0) {
            if (!needsRebuild) {
                if (Math.abs(pendingDx * 1) < bufferWidth && Math.abs(pendingDy * 1) < bufferHeight) {
                    scrollBuffer(pendingDx * 1, pendingDy * 1);
                } else {
                    cameraX -= pendingDx * 1;
                    cameraY -= pendingDy * 1;
                    requestRebuild();
                }
                drawX = viewX - scrollX;
                drawY = viewY - scrollY;
                drawX2 = drawX + viewWidth;
                drawY2 = drawY + viewHeight;
            } else {
                cameraX -= pendingDx * 1;
                cameraY -= pendingDy * 1;
            }
            pendingDx = 0;
            pendingDy = 0;
        }
        if (needsRebuild) {
            needsRebuild = false;
            rebuildBuffer();
        }
    }

    private static final void rebuildBuffer() {
        resetScroll();
        markAllDirty();
    }

    // Clips the rect to the view; too many rects collapse into one full redraw.
    public static final void addDirtyRect(int x, int y, int width, int height) {
        if (!fullRedraw) {
            boolean visible = true;
            if (x < 0) {
                if (-x >= width) {
                    visible = false;
                }
                x = 0;
            }
            if (y < 0) {
                if (-y >= height) {
                    visible = false;
                }
                y = 0;
            }
            if (x + width > viewWidth) {
                if (x >= viewWidth) {
                    visible = false;
                }
                width = viewWidth - x;
            }
            if (y + height > viewHeight) {
                if (y >= viewHeight) {
                    visible = false;
                }
                height = viewHeight - y;
            }
            if (visible) {
                ++dirtyCount;
                if (dirtyCount > dirtyRects.length) {
                    width = viewWidth;
                    height = viewHeight;
                    x = 0;
                    y = 0;
                }

                if (x == 0 && y == 0 && width == viewWidth && height == viewHeight) {
                    dirtyCount = 1;
                    fullRedraw = true;
                }

                dirtyRects[dirtyCount - 1][0] = (short) x;
                dirtyRects[dirtyCount - 1][1] = (short) y;
                dirtyRects[dirtyCount - 1][2] = (short) width;
                dirtyRects[dirtyCount - 1][3] = (short) height;
            }
        }
    }

    private static final void markAllDirty() {
        if (!fullRedraw) {
            addDirtyRect(0, 0, viewWidth, viewHeight);
        }
    }

    public static final void scroll(int dx, int dy) {
        pendingDx += dx;
        pendingDy += dy;
        markAllDirty();
    }

    private static final void loadTileDefs(DataInputStream firstIn, DataInputStream secondIn) {
        try {
            int firstCount = firstIn.readUnsignedByte();
            firstTileCount = (short) firstCount;
            int totalTiles = firstCount + secondIn.readUnsignedByte();
            tileDefs = new short[totalTiles][];

            boolean[] usedImages = new boolean[tileImageCount];
            readTileDefs(firstIn, 0, firstTileCount, usedImages);
            readTileDefs(secondIn, firstTileCount, totalTiles - firstTileCount, usedImages);

            if (tileImages == null) {
                tileImages = new Image[tileImageCount];
            }

            int usedCount = 0;
            for (int idx = 0; idx < tileImageCount; ++idx) {
                if (usedImages[idx]) {
                    ++usedCount;
                } else {
                    tileImages[idx] = null;
                }
            }

            short[] ids = new short[usedCount];
            short next = 0;
            for (short idx = 0; idx < tileImageCount; ++idx) {
                if (usedImages[idx]) {
                    ids[next] = idx;
                    ++next;
                }
            }

            loadImages((byte) 0, tileImages, ids, tileImageInfo, tileImageType, tilePalette);
        } catch (IOException ex) {
        }
    }

    private static final void readTileDefs(DataInputStream in, int offset, int count, boolean[] usedImages) {
        try {
            for (int i = 0; i < count; ++i) {
                short image = (short) in.readUnsignedByte();
                if (image != 255) {
                    usedImages[image] = true;
                }

                short first = (short) in.readUnsignedByte();
                short second = (short) in.readUnsignedByte();
                tileDefs[i + offset] = new short[3 + first + second];
                tileDefs[i + offset][0] = image;
                tileDefs[i + offset][1] = first;
                tileDefs[i + offset][2] = second;
                in.readByte();
            }
        } catch (IOException ex) {
        }
    }

    private static final void releaseTileImages() {
        tileImages = null;
    }
}
