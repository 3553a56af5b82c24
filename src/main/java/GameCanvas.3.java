import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
    private static byte[][] tileRows;
    private static byte[][][] mapLayers;
    private static int[] cellFlags3;
    private static char[] charBuffer;
    private static short[] bodyCells;
    private static short[] cellFlags2;
    private static short[] cellIndices;
    private static Image[] glyphImages;
    public static int[][] keyMap;
    public static int[][] levelData;
    public static int[] actionQueue = new int[1];
    public static int frameCounter;
    public static boolean isRunning = false;
    public static boolean cheatB = false;
    public static int backgroundColor;
    public static Image backBuffer;
    public static Graphics backGraphics;
    private static int bonus;
    private static short[][] bullets;
    public static Image[] digitImages;
    public static short[][] cellData;
    public static short cellOffset;
    public static int[][] boardCells;
    public static short[] cellIds;
    public static byte mapWidth;
    public static byte mapHeight;
    public static int offsetX;
    public static int offsetY;
    private static int musicTrack = -1;
    private static int lastEvent = -1;
    private static Player[] players = new Player[21];
    private static boolean[] playerActive = new boolean[21];
    private static byte[] soundStates = new byte[21];
    public static int currentDevice = -1;
    public static boolean hasRetry = false;
    private static char[] punctuation = new char[] { '.', ',', ';', ':', '?', '!' };
    private static char bulletChar;
    private static char charB;
    private static short[][] animationRects;
    private static int pendingRows;
    private static short[][] frameTable;
    private static byte[] cityFlags;
    private static byte difficulty2;
    private static short[][] mapRows;
    private static byte[] buffer;
    public static byte mode;
    private static short[][] layoutTable;
    private static short[][][] battleData;
    private static short currentIndex;
    private static short[] activeStates;
    private static short[] hudSteps;
    private static short[][] boardRows;
    private static int currentRow;
    private static int activeRowIndex = -1;
    public static GameCanvas instance;
    private static byte[] animSeq = new byte[] { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    public static int selectedIndex;
    private static Image logoImage;
    private static boolean busy2;
    private static boolean flagU;
    private static boolean drawingHud;
    private static boolean flagW;
    private static boolean exitRequested;

    private static final void drawCell(int x, int y, int cellIndex, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        short[] cell = cellData[cellIndex];
        g.setClip(x, y, 24, 24);
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
        if (cell[0] != 255) {
            Image image = digitImages[cell[0]];
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), remapBitFlag(bullets[cell[0]][1]), x, y, 20);
        }
    }

    private static final void loadEntryTable() {
        DataInputStream dis;
        try {
            dis = new DataInputStream(Class.forName("M").getResourceAsStream("/t"));
            byte b = dis.readByte();
            bonus = dis.readUnsignedByte();
            bullets = new short[bonus][4];
            byte[] helperBytes = new byte[bonus];
            for (int i = 0; i < bonus; i++) {
                bullets[i][0] = (short) dis.readUnsignedByte();
                bullets[i][1] = (short) dis.readUnsignedByte();
                b = dis.readByte();
                bullets[i][2] = -1;
                bullets[i][3] = -1;
                for (int j = 0; j < b; j += 2) {
                    bullets[i][2] = (short) dis.readUnsignedByte();
                    bullets[i][3] = (short) dis.readUnsignedByte();
                }
                dis.readShort();
                helperBytes[i] = (byte) dis.readShort();
            }
            dis.close();
            System.gc();
            setKeyData(helperBytes);
        } catch (ClassNotFoundException e) {
            // empty catch block
        } catch (IOException e) {
            // empty catch block
        }
    }

    private static final void drawMap(Graphics g, int x, int y, int width, int height, int offx, int offy) {
        int startWidth = 0;
        int startHeight = 0;
        int startX = x - 24;
        int startY = y - 24;
        int endX = x + width;
        int endY = y + height;
        g.setColor(backgroundColor);
        g.setClip(x, y, width, height);
        g.fillRect(x, y, width, height);
        int drawX = offx + offsetX - 24;
        int drawY = offy - 24 + offsetY;
        int line = 0;
        int column = 0;
        drawX += line;
        for (column = 0; column < mapHeight; ++column) {
            drawX += 24;
            drawY = offy - 24;
            drawY += offsetY;
            line = 0;
            while (line < mapWidth) {
                drawY += 24;
                if (drawX > endX) {
                    line = mapWidth;
                    column = mapHeight;
                    continue;
                }
                if (drawY > endY) {
                    line = mapWidth;
                    continue;
                }
                if (drawX >= startX && drawY >= startY) {
                    GameCanvas.drawCell(drawX, drawY, cellIds[column * mapWidth + line] & 255, x, y, width, height, g);
                }
                ++line;
            }
        }
    }

    public static final void loadLevel(int level, int entryId) {
        String s = "/m" + level + "";
        try {
            DataInputStream dis = new DataInputStream(Class.forName("M").getResourceAsStream(s));
            byte b = dis.readByte();
            GameCanvas.readMapHeader(dis);
            GameCanvas.skipEntries(dis, entryId, true);
            short[] trailingIds = new short[dis.readUnsignedByte()];
            for (int i = 0; i < trailingIds.length; ++i) {
                trailingIds[i] = dis.readShort();
            }
            dis.close();
            dis = null;
            System.gc();
            GameCanvas.loadEntryTable();
            s = "/ts" + level + "";
            DataInputStream tileSetDis = null;
            DataInputStream tileTableDis = null;
            tileSetDis = new DataInputStream(Class.forName("M").getResourceAsStream(s));
            b = tileSetDis.readByte();
            tileTableDis = new DataInputStream(Class.forName("M").getResourceAsStream("/bt"));
            b = tileTableDis.readByte();
            GameCanvas.loadTileTable(tileSetDis, tileTableDis);
            tileTableDis.close();
            tileTableDis = null;
            tileSetDis.close();
            tileSetDis = null;
            System.gc();
            requestRedraw();
        } catch (ClassNotFoundException e) {
            // empty catch block
        } catch (IOException e) {
            // empty catch block
        }
    }

    public static final void reset() {
        mapWidth = 0;
        mapHeight = 0;
        backgroundColor = 0;
        clearTileImages();
        cellIds = null;
    }

    private static final void skipEntries(DataInputStream dis, int entryId, boolean include) {
        try {
            int entries = dis.readUnsignedByte();
            int i = 0;
            while (i < entries) {
                dis.readShort();
                dis.readByte();
                int first = 0;
                dis.readByte();
                int second = 0;
                ++i;
            }
        } catch (IOException e) {
            // empty catch block
        }
    }

    private static final void readMapHeader(DataInputStream dis) {
        try {
            mapHeight = dis.readByte();
            mapWidth = dis.readByte();
            backgroundColor = 0;
            byte b = dis.readByte();
            b = dis.readByte();
            b = dis.readByte();
            cellIds = new short[mapWidth * mapHeight];
            for (int i = 0; i < mapHeight; ++i) {
                for (int j = 0; j < mapWidth; ++j) {
                    cellIds[i * mapWidth + mapWidth - j - 1] = (short) ((cellIds[i * mapWidth + mapWidth - j - 1] & 65280) + dis.readUnsignedByte());
                    b = dis.readByte();
                }
            }
        } catch (IOException e) {
            // empty catch block
        }
    }

    private static final void setCell(int y, int x, int cellValue, boolean reverse) {
        if (reverse) {
            cellIds[y * mapWidth + x] = (short) ((cellIds[y * mapWidth + x] & 65280) + (cellValue + cellOffset));
        } else {
            cellIds[y * mapWidth + x] = (short) ((cellIds[y * mapWidth + x] & 65280) + cellValue);
        }
    }

    public static final void loadTileMap(String s) {
        if (boardCells != null) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(Class.forName("M").getResourceAsStream(s));
            boardCells = new int[dis.readByte()][];
            int i = 0;
            while (i < boardCells.length) {
                int count = dis.readByte();
                boardCells[i] = new int[count];
                int j = 0;
                while (j < boardCells[i].length) {
                    // Packed as: bits 0-7 row, bits 8-15 column, bits 16+ cell value
                    boardCells[i][j] = (boardCells[i][j] & -256) + dis.readByte();
                    boardCells[i][j] = (boardCells[i][j] & -65281) + ((byte) (-dis.readByte()) << 8);
                    boardCells[i][j] = (boardCells[i][j] & 65535) + (dis.readByte() << 16);
                    ++j;
                }
                ++i;
            }
            dis.close();
            dis = null;
            System.gc();
        } catch (ClassNotFoundException e) {
            // empty catch block
        } catch (IOException e) {
            // empty catch block
        }
    }

    public static final void applyTiles(int pattern, int y, int x) {
        int i = 0;
        while (i < boardCells[pattern].length) {
            GameCanvas.setCell((boardCells[pattern][i] & 255) + y, (boardCells[pattern][i] >>> 8 & 255) + x, boardCells[pattern][i] >>> 16 & 65535, true);
            ++i;
        }
    }

    public static final void playMusic(int slot, String name, boolean play) {
        GameCanvas.createPlayer(slot, name, "audio/midi", true, play);
        if (musicTrack == -1) {
            musicTrack = slot;
        } else if (lastEvent == -1) {
            lastEvent = slot;
        }
    }

    public static final void releasePlayer(int slot) {
        if (soundStates[slot] > 0) {
            soundStates[slot]--;
            if (soundStates[slot] == 0) {
                try {
                    players[slot].close();
                    players[slot] = null;
                } catch (Exception e) {
                    // empty catch block
                }
                playerActive[slot] = false;
            }
            if (slot == musicTrack) {
                musicTrack = -1;
            } else if (lastEvent == slot) {
                lastEvent = -1;
            }
        }
    }

    public static final void stopAllPlayers() {
        for (int i = 0; i < players.length; ++i) {
            if (players[i] == null) continue;
            soundStates[i] = 1;
            GameCanvas.closePlayer(i);
            GameCanvas.releasePlayer(i);
            players[i] = null;
        }
        musicTrack = -1;
        lastEvent = -1;
    }

    public static final void startPlayer(int device) {
        if (device != -1 && device != currentDevice && players[device] != null) {
            if (players[device].getState() != 400) {
                try {
                    players[device].start();
                } catch (Exception e) {
                    // empty catch block
                }
            }
            hasRetry = true;
        }
    }

    private static final void stopPlayer(int device) {
        try {
            players[device].stop();
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void restartPlayer(int device) {
        try {
            players[device].start();
        } catch (Exception e) {
            // empty catch block
        }
    }

    public static final void closePlayer(int device) {
        GameCanvas.releasePlayerResources(device, false);
    }

    public static final void releasePlayerResources(int device, boolean deallocate) {
        try {
            if (players[device] != null) {
                players[device].stop();
            }
            if (deallocate) {
                players[device].deallocate();
            }
        } catch (Exception e) {
            // empty catch block
        }
        currentDevice = -1;
        hasRetry = false;
    }

    private static final void onPlayerEvent(Player player, String event, Object data) {
        try {
            if (event.equals("deviceAvailable")) {
                GameCanvas.startPlayer(currentDevice);
            } else if (event.equals("deviceUnavailable")) {
                GameCanvas.closePlayer(currentDevice);
            } else if (event.equals("endOfMedia")) {
                if (player.equals(players[musicTrack])) {
                    if (lastEvent != -1) {
                        GameCanvas.releasePlayer(musicTrack);
                        musicTrack = lastEvent;
                        lastEvent = -1;
                        GameCanvas.startPlayer(musicTrack);
                    } else {
                        try {
                            player.start();
                        } catch (Exception e) {
                            // empty catch block
                        }
                    }
                } else {
                    GameCanvas.restartPlayer(musicTrack);
                }
            } else if (event.equals("recordStopped") || event.equals("stopped")) {
                player.deallocate();
            }
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void createPlayer(int slot, String path, String contentType, boolean ignored, boolean active) {
        try {
            if (soundStates[slot] == 0) {
                playerActive[slot] = active;
                InputStream inputStream = Class.forName("M").getClass().getResourceAsStream(path);
                players[slot] = Manager.createPlayer(inputStream, contentType);
                players[slot].realize();
                // Wait until the player reaches the REALIZED state
                while (players[slot].getState() != 200) {
                    Thread.currentThread();
                    Thread.yield();
                }
                VolumeControl volumeControl = (VolumeControl) ((Controllable) players[slot]).getControl("VolumeControl");
                volumeControl.setLevel(65);
                players[slot].addPlayerListener(instance);
            }
            soundStates[slot]++;
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void initTextTables() {
        short[] spaceRun = GameCanvas.encodeText(" ");
        difficulty2 = (byte) GameCanvas.measureRun(spaceRun);
        frameTable = new short[1024][];
        cityFlags = new byte[1024];
        buffer = new byte[punctuation.length];
        mapRows = new short[punctuation.length][];
        pendingRows = 0;
        int i = 0;
        while (i < buffer.length) {
            String s = "" + punctuation[i];
            mapRows[i] = GameCanvas.encodeText(s);
            ++i;
        }
        resetWidths();
        animationRects = new short[317][];
    }

    private static final int punctuationIndex(char c) {
        int i = -1;
        int i2 = 0;
        while (i2 < punctuation.length) {
            if (punctuation[i2] == c) {
                i = i2 + 1;
            }
            ++i2;
        }
        return i;
    }

    private static final int charIndex(String s) {
        int index = -1;
        if (s.length() == 1) {
            char c = s.charAt(0);
            index = c - bulletChar;
            if (index < 0 || index > charB - bulletChar) {
                index = -1;
            }
        }
        return index;
    }

    private static final int internTokens(short[] run) {
        int i = -1;
        int i2 = 0;
        while (i2 < pendingRows) {
            if (GameCanvas.sameIndices(run, frameTable[i2])) {
                i = i2;
                break;
            }
            ++i2;
        }
        if (i == -1) {
            i = pendingRows++;
            frameTable[i] = run;
        }
        return i;
    }

    private static final String readUtfString(DataInputStream dis) {
        String s = null;
        try {
            s = dis.readUTF();
        } catch (IOException e) {
            // empty catch block
        }
        return s;
    }

    private static String[] splitWords(String s) {
        int count = 0;
        for (int i = 0; i != -1; i = s.indexOf(" ", i)) {
            ++i;
            ++count;
        }
        for (int i = 0; i != -1; i = s.indexOf("\n", i)) {
            ++i;
            ++count;
        }
        if (--count == 0) {
            count = 1;
        }
        String[] words = new String[count];
        int i = 0;
        int i2 = 0;
        while (i2 < count) {
            int i3 = s.indexOf("\n", i);
            int i4 = s.indexOf(" ", i);
            if (i3 == -1) {
                i3 = 9999999;
            }
            if (i4 == -1) {
                i4 = 9999999;
            }
            int i5 = i4;
            if (i3 < i4) {
                i5 = i3;
            }
            if (++i5 == 10000000) {
                words[i2] = s.substring(i);
            } else {
                words[i2] = s.substring(i, i5);
                i = i5;
            }
            ++i2;
        }
        return words;
    }

    private static final int punctuationWidthAt(int punctuationId) {
        byte value = 0;
        if (punctuationId != 0) {
            value = buffer[punctuationId - 1];
        }
        return value;
    }

    private static final int tokenWidth(short token) {
        int index = token & 1023;
        int width = cityFlags[index];
        if ((token & 16384) != 0) {
            short[] label = GameCanvas.buildLabelArray(index);
            int width2 = GameCanvas.measureRun(label) + punctuationWidthAt((token & 15360) >> 10);
            width = width2 + difficulty2;
        } else if (width == 0) {
            int width3 = GameCanvas.measureRun(frameTable[index]) + punctuationWidthAt((token & 15360) >> 10);
            width = width3 + difficulty2;
        }
        return width;
    }

    private static final void resetWidths() {
        int i = 0;
        while (i < cityFlags.length) {
            cityFlags[i] = (byte) 0;
            ++i;
        }
        i = 0;
        while (i < buffer.length) {
            buffer[i] = (byte) GameCanvas.measureRun(mapRows[i]);
            ++i;
        }
    }

    private static final void loadStrings() {
        try {
            DataInputStream dis = new DataInputStream(Class.forName("M").getResourceAsStream("/I"));
            layoutTable = new short[dis.readByte()][];
            int i = 0;
            while (i < layoutTable.length) {
                String s = GameCanvas.readUtfString(dis);
                layoutTable[i] = GameCanvas.encodeText(s);
                ++i;
            }
            dis.close();
        } catch (Exception e) {
            // empty catch block
        }
    }

    private static final void loadStringPage(int page) {
        try {
            DataInputStream dis = new DataInputStream(Class.forName("M").getResourceAsStream(new StringBuffer().append("/P").append(mode).toString()));
            dis.skip(2 * page);
            dis.skip(dis.readShort());
            short count = 0;
            int line = 0;
            try {
                line = dis.readShort();
                count = dis.readShort();
            } catch (IOException e) {
                // empty catch block
            }
            int i = 0;
            while (i < count) {
                String text = GameCanvas.readUtfString(dis);
                GameCanvas.encodeLine(line, text);
                ++line;
                ++i;
            }
            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            // empty catch block
        }
    }

    // Token layout: bits 0-9 word index, bits 10-13 trailing punctuation,
    // bit 14 single character, bit 15 line break.
    private static final void encodeLine(int line, String text) {
        int suffix;
        String word;
        int index;
        String[] words = GameCanvas.splitWords(text);
        animationRects[line] = new short[words.length];
        int i = 0;
        while (i < words.length) {
            String s = words[i];
            int token = 0;
            if (s.length() != 1 || i == words.length - 1) {
                suffix = 2;
                if (s.charAt(s.length() - 1) == '\n') {
                    token |= 32768;
                }
                if (i == words.length - 1) {
                    suffix = 1;
                }
                if ((index = GameCanvas.punctuationIndex(s.charAt(s.length() - suffix))) != -1) {
                    token |= index << 10 & 15360;
                    word = s.substring(0, s.length() - suffix);
                } else {
                    word = s.substring(0, s.length() - (suffix - 1));
                }
                if ((index = GameCanvas.charIndex(word)) != -1) {
                    token |= index | 16384;
                } else {
                    short[] run = GameCanvas.encodeText(word);
                    int tokenIndex = GameCanvas.internTokens(run);
                    token |= tokenIndex;
                }
            } else {
                if (s.charAt(s.length() - 1) == '\n') {
                    token |= 32768;
                }
                token |= 1023;
            }
            animationRects[line][i] = (short) (token & 65535);
            ++i;
        }
    }

    private static final int countLines(int line, int maxWidth) {
        short[] tokens = animationRects[line];
        int i = 0;
        int width = 0;
        int lines = 0;
        while (i < tokens.length) {
            int w = GameCanvas.tokenWidth(tokens[i]);
            width += w;
            if (width > maxWidth || (tokens[i] & 32768) != 0) {
                if ((tokens[i] & 32768) != 0) {
                    if (width > maxWidth) {
                        ++lines;
                    }
                    ++i;
                } else if (width == GameCanvas.tokenWidth(tokens[i])) {
                    ++i;
                }
                ++lines;
                width = 0;
                continue;
            }
            ++i;
        }
        if (width != 0) {
            ++lines;
        }
        return lines;
    }

    public static final void drawTokens(Graphics g, int line, int x, int y, int anchor) {
        GameCanvas.drawTokensAligned(g, line, 0, animationRects[line].length, x, y, anchor);
    }

    public static final void drawTokensAligned(Graphics g, int line, int from, int to, int startX, int y, int anchor) {
        short[] tokens = animationRects[line];
        int x = startX;
        int flags = anchor;
        // Horizontal centre or right alignment is applied here; runs are then drawn top-anchored
        if ((anchor & 1) != 0) {
            int width = 0;
            int i = from;
            while (i < to) {
                width += GameCanvas.tokenWidth(tokens[i]);
                ++i;
            }
            x -= width - difficulty2 >> 1;
            flags &= -2;
        } else if ((anchor & 8) != 0) {
            int width = 0;
            int j = from;
            while (j < to) {
                width += GameCanvas.tokenWidth(tokens[j]);
                ++j;
            }
            x -= width - difficulty2;
            flags &= -9;
        }
        int anchorFlags = flags | 16;
        int k = from;
        while (k < to) {
            short tokenValue = (short) (tokens[k] & 1023);
            if ((tokens[k] & 16384) != 0) {
                short[] label = GameCanvas.buildLabelArray(tokenValue);
                GameCanvas.drawAlignedRun(g, label, x, y, anchorFlags);
            } else if (tokenValue != 1023 && frameTable[tokenValue] != null) {
                GameCanvas.drawAlignedRun(g, frameTable[tokenValue], x, y, anchorFlags);
            }
            x += GameCanvas.tokenWidth(tokens[k]);
            short punctuationId = (short) ((tokens[k] & 15360) >> 10);
            if (punctuationId != 0) {
                GameCanvas.drawAlignedRun(g, mapRows[punctuationId - 1], x - GameCanvas.punctuationWidthAt(punctuationId) - difficulty2, y, anchorFlags);
            }
            ++k;
        }
    }

    public static final boolean drawWrapped(Graphics g, int line, int left, int top, int width, int height, int scroll, int anchor) {
        short[] tokens = animationRects[line];
        int x = left;
        int y = top - scroll * (GameCanvas.getBaseline() + 3);
        int lineHeight = GameCanvas.getBaseline() + 3;
        if ((anchor & 1) != 0) {
            x += width >> 1;
        } else if ((anchor & 8) != 0) {
            x += width;
        }
        int i = 0;
        int rowWidth = 0;
        int rowStart = 0;
        while (i < tokens.length) {
            int w = GameCanvas.tokenWidth(tokens[i]);
            rowWidth += w;
            if (rowWidth > width || (tokens[i] & 32768) != 0) {
                if ((tokens[i] & 32768) != 0 && rowWidth <= width) {
                    ++i;
                }
                if (y >= top) {
                    GameCanvas.drawTokensAligned(g, line, rowStart, i, x, y, anchor);
                }
                rowWidth = 0;
                rowStart = i;
                if ((y += lineHeight) + lineHeight <= top + height) continue;
                return false;
            }
            ++i;
        }
        if (i != rowStart && y >= top) {
            GameCanvas.drawTokensAligned(g, line, rowStart, i, x, y, anchor);
        }
        return true;
    }

    private static final void moveMenuCursor(int delta) {
        if (activeRowIndex == -1) {
            activeRowIndex = currentRow;
        }
        currentRow += delta;
        currentRow %= boardRows.length;
        if (currentRow < 0) {
            currentRow += boardRows.length;
        }
        // Skip disabled rows; stop once the starting row is reached again
        if (animSeq[boardRows[currentRow][0]] == 0) {
            if (activeRowIndex == currentRow) {
                if (delta == 0) {
                    activeRowIndex = -1;
                    return;
                }
                delta = 0;
            }
            GameCanvas.moveMenuCursor(delta);
        } else {
            activeRowIndex = -1;
        }
    }

    private static final void loadState(int index) {
        GameCanvas.loadStateTable(new StringBuffer().append("mn").append(index).toString());
    }

    private static final void loadStateTable(String path) {
        try {
            DataInputStream dis = new DataInputStream(Class.forName("M").getResourceAsStream(path));
            battleData = new short[dis.readShort()][][];
            hudSteps = new short[battleData.length];
            currentIndex = -1;
            activeStates = new short[8];
            int i = 0;
            while (i < activeStates.length) {
                activeStates[i] = -1;
                ++i;
            }
            i = 0;
            while (i < battleData.length) {
                hudSteps[i] = dis.readShort();
                short value = dis.readShort();
                battleData[i] = new short[value][];
                int j = 0;
                while (j < value) {
                    short key = dis.readShort();
                    short length = dis.readShort();
                    battleData[i][j] = new short[length + 2];
                    battleData[i][j][0] = key;
                    battleData[i][j][1] = 0;
                    int k = 2;
                    while (k < length + 2) {
                        battleData[i][j][k] = dis.readShort();
                        ++k;
                    }
                    ++j;
                }
                ++i;
            }
            dis.close();
        } catch (Exception e) {
            // empty catch block
        }
    }
}
