import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable,
		PlayerListener {
	private static byte[][] tileRows;
	private static byte[][][] mapLayers;
	private static byte[] dataBytes;
	private static int[] dataInts;
	private static char[] charBuffer;
	private static byte subState;
	private static short[] indexTable;
	private static short[] offsetTable;
	private static short[] sizeTable;
	private static short[] posTable;
	private static short[] lookupTable;
	public static int[] actionQueue = new int[1];
	public static int eventCount;
	public static Image backBuffer;
	public static Graphics backGraphics;
	private static byte phase2 = 0;
	private static short cameraY;
	private static boolean showAnimation;
	private static byte phase3 = -1;
	private static int mapTextureCount = -1;
	private static int nodeCount = -1;
	private static int routeCount;
	private static short[][] layoutTable;
	private static byte gameState;
	private static short[][] frameLayout;
	private static short[] rowTable;
	private static short[] colTable;
	private static int separators;
	private static int pendingRows;
	public static int state;
	private static boolean paused;
	private static int[][] enemyTypes = { { 2, 200, 0, 0 }, { 3, 200, 0, 0 },
			{ 0, 200, 0, 0 }, { 1, 200, 0, 0 }, { 5, -1, 0, 0 },
			{ 4, 1000, 0, 0 }, { 6, 1000, 0, 0 } };
	private static int[][] costTable = { { 2, 52, -3 }, { 3, 54, -4 },
			{ 0, 50, -1 }, { 1, 56, -2 }, { 5, -6 }, { 4, -7, 53, 53, -5 },
			{ 6, 48 } };
	public static int selectedIndex;
	private static Image arrowUp;
	private static Image arrowDown;
	private static Image frameImage;
	private static int tickCount;
	private static byte panelStyle;
	private static boolean flagG;
	private static boolean flagH;
	private static boolean canLeft;
	private static boolean canPlay;
	private static boolean statsVisible;
	public static boolean dirty;
	private static boolean refreshPending;
	private static long frameMs;
	private static long timerMs;
	public static int angle;
	public static int[] angleTable;
	public static int[] distTable;
	public static byte[][][] bgData;
	public static byte[][][] fgData;
	public static boolean[][] walkable;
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
	public static int fxVol = 0;
	public static int mapHeight2 = 0;
	public static byte[] playCycle = { 5, 2, 3, 4, 6 };
	public static int loadIndex = 0;
	public static int page = 0;
	public static Image[] bossImages;
	public static Image[] enemyImages;
	public static Sprite cursorSprite;
	public static Sprite infoPanel;
	public static byte fontSize;
	public static byte battleState;
	public static byte cursorMode = 1;
	public static String levelName;
	private static int panelX;
	private static int panelY;
	private static int boxY;
	private static int boxH;
	private static int pageIdx;
	private static int baseY;
	private static int scrollMax;
	private static Image imgHud;
	private static boolean doneFlag;
	private static int defaultCursorCol;
	private static int money;
	private static int baseScore;
	private static int bombsLeft;
	private static int bestStreak;
	private static int bonusValue;
	private static int reserveValue;
	private static int spareValue;
	private static boolean buttonL;
	private static Image heartFull;
	private static Image heartThreeQuarter;
	private static Image heartHalf;
	private static Image heartEmpty;
	private static Image coinIcon;
	private static Image coinIconAlt;
	private static Image coinIconShadow;
	private static Image bulletIcon;
	private static Image iconRight;
	private static Image blankImage;
	private static Image gameBackground;
	public static Image currentImage2;
	public static int cursorCol;
	private static int buttonCode;
	private static boolean fadeOut;
	private static short[] imageStar;
	private static short[] listTokens;
	private static boolean blinkOn;
	private static long blinkTimer2;
	private static boolean running;
	private static boolean bonusFlag;
	private static boolean busy3;
	private static int animFrames;
	private static int lastIndex;
	private static int lastCycleIndex;
	private static Image co1Image;
	private static Image co3Image;
	private static Image co4Image;
	private static Image co2Image;
	private static Image imgAJ;
	private static boolean alertVisible;
	private static boolean panelShown;
	private static boolean pauseOnClose;
	private static int scrollPos;
	private static int elapsedTime2;
	public static int pendingMessage;

	private static final int nextFlashColor() {
		animFrames = animFrames % 100;
		animFrames = Math.abs(animFrames);
		if (lastIndex == 4) {
			busy3 = false;
			lastIndex = 0;
			selectSlot(lastCycleIndex);
		}
		if (animFrames < 50) {
			lastIndex++;
			return 0x94AAA4;
		} else {
			return 0xFFF5BF;
		}
	}

	private static final int pickSize() {
		int size = 0;
		animFrames = animFrames % 500;
		animFrames = Math.abs(animFrames);
		if (animFrames > 200) {
			bonusFlag = true;
			size = 30;
		} else if (animFrames > 80) {
			size = 29;
		} else if (animFrames > 50) {
			size = 26;
		} else {
			size = 24;
		}
		return size;

	}

	private static final void loadCoImages() {
		try {

			co1Image = Image.createImage("/CO1");
			co2Image = Image.createImage("/CO2");
			co3Image = Image.createImage("/CO3");
			co4Image = Image.createImage("/CO4");
			imgHud = loadSpriteImage((short) 0x5F01, (byte) -1, null);

		} catch (Exception x) {
		}
		panelShown = false;
	}

	private static final void releaseCoImages() {

		co1Image = null;
		co4Image = null;
		co3Image = null;
		co2Image = null;
		panelShown = false;
	}

	private static final void resetPanel() {

		panelX = 10;
		panelY = 143;
		boxY = 142;
		boxH = 46;
		
		scrollPos = 0;
		setScreenState(pageIdx);
		boxY = boxY - 6;
		boxH = boxH - 2;
	}

	private static final int pickOffset() {
		int offset = 0;
		animFrames = elapsedTime2 % 500;
		animFrames = Math.abs(animFrames);
		if (animFrames > 300) {
			panelShown = true;
			offset = 0;
		} else if (animFrames > 200) {
			offset = 69;
		} else if (animFrames > 100) {
			offset = 138;
		} else {
			offset = 208;
		}

		return offset;
	}

	private static final void paintAlert(Graphics graphics) {
		paintPanel(graphics);
	}

	// Handles scrolling and closing of the text panel for the queued actions.
	private static final void updateTextPanel(long l) {
		if (pageIdx != 139) {
			currentImage2 = null;
		} else {
			currentImage2 = blankImage;
		}
		elapsedTime2 += l;
		if (scrollMax < baseY) {
			dirty = false;
			cursorCol = 84;
		}

		for (int i = 0; i < eventCount; i++)
			switch (actionQueue[i]) {
			case 0:
				if (scrollPos != 0)
					scrollPos--;
				break;
			case 1:
				if (scrollPos < scrollMax - baseY)
					scrollPos++;
				else {
					dirty = false;
					if (cursorCol != 121)
						cursorCol = 84;
				}
				break;
			case 4:
				if (elapsedTime2 > 1500) {
					if ((pageIdx < 166 || pageIdx > 175) && pageIdx != 163)
						showHint("/s02");

					if (dirty && pendingMessage != -1)
						break;
					elapsedTime2 = 0;
					panelShown = false;
					alertVisible = false;
					cursorCol = defaultCursorCol;
					if (state == 9) {
						clearSelection();
						addClipRect(0, 0, 208, 208);
						if (panelStyle == 0)
							currentImage2 = gameBackground;
						else
							currentImage2 = blankImage;
					} else {
						currentImage2 = gameBackground;
					}
					if (pauseOnClose)
						paused = true;
					if (pageIdx == 235) {
						timerMs = 0L;
						frameMs = 0L;
						doneFlag = true;
					}
					resetInput();
					if (state == 9)
						updateViewport();
				}
				break;

			case 5:
				showHint("/s03");
				if (pageIdx == 139) {
					elapsedTime2 = 0;
					panelShown = false;
					alertVisible = false;
					cursorCol = defaultCursorCol;
					releaseSelection();
					if (state == 9) {
						addClipRect(0, 0, 208, 208);
						if (panelStyle == 0)
							currentImage2 = gameBackground;
						else
							currentImage2 = blankImage;
					} else {
						currentImage2 = gameBackground;
					}
					if (pauseOnClose)
						paused = true;
					if (pageIdx == 235) {
						timerMs = 0L;
						doneFlag = true;
					}
					if (state == 9)
						updateViewport();

				}
				resetInput();
				break;
			default:
				break;
			}

	}

	private static final void setOverlayImage(Image overlay) {
		imgAJ = overlay;
	}

	private static final void paintPanel(Graphics graphics) {
		int count2 = pickOffset();
		if (!panelShown) {
			shadeBackground(graphics);
			graphics.setColor(0xFFF5BF);
			graphics.fillRect(6 + count2, 144, 196, 46);
			drawFrame(graphics, 3 + count2, 141, 202, 52);

			graphics.drawImage(imgAJ, 205 + count2, 188,
					Graphics.BOTTOM | Graphics.RIGHT);
			if (state == 9) {
				addClipRect(0, 0, 208, 169);
			}
		} else {
			shadeBackground(graphics);
			graphics.setColor(0xFFF5BF);
			graphics.fillRect(6, 144, 196, 46);
			drawFrame(graphics, 3, 141, 202, 52);
			graphics.drawImage(imgAJ, 208, 188,
					Graphics.BOTTOM | Graphics.RIGHT);

			if (scrollPos != 0)
				graphics.drawImage(arrowUp,
						(boxY + 6), panelY + count2 / 50,
						Graphics.TOP | Graphics.LEFT);
			if (scrollPos < scrollMax - baseY)
				graphics.drawImage(arrowDown, (boxY + 6), panelY + 52 - 4
						- count2 / 50,
						Graphics.BOTTOM | Graphics.LEFT);

			drawWrapped(graphics, pageIdx, panelX, panelY + 2,
					boxY, boxH, scrollPos,
					Graphics.TOP | Graphics.LEFT);

		}
		graphics.setClip(0, 0, 208, 208);
	}

	private static final void loadHudImages() {

		bulletIcon = loadSpriteImage((short) 0x6209, (byte) -1, null);
		iconRight = loadSpriteImage((short) 0x620E, (byte) -1, null);
		coinIcon = loadSpriteImage((short) 0x6304, (byte) -1, null);
		coinIconAlt = loadSpriteImage((short) 0x6305, (byte) -1, null);
		coinIconShadow = loadSpriteImage((short) 0x6306, (byte) -1, null);
		heartFull = loadSpriteImage((short) 0x6300, (byte) -1, null);
		heartThreeQuarter = loadSpriteImage((short) 0x6301, (byte) -1, null);
		heartHalf = loadSpriteImage((short) 0x6302, (byte) -1, null);
		heartEmpty = loadSpriteImage((short) 0x6303, (byte) -1, null);
		gameBackground = loadSpriteImage((short) 0x6307, (byte) -1, null);
		blankImage = loadSpriteImage((short) 0x6309, (byte) -1, null);
		fadeOut = true;
		imageStar = encodeText("-");
		listTokens = encodeText(",");
		buttonCode = -1;
	}

	public static final void paintHud(Graphics graphics) {
		graphics.setClip(0, 0, 208, 208);
		if (state != 15 && state != 20 && state != 22) {
			graphics.setColor(0xFFF5BF);
			graphics.setClip(0, 0, 208, 208);

			graphics.fillRect(0, 0, 208, 21);
			graphics.fillRect(23, 195, 185, 208);
			graphics.setColor(0x5C667C);

			graphics.fillRect(0, 21, 208, 2);
			graphics.fillRect(23, 193, 185, 2);

			graphics.setColor(0x000000);
			graphics.drawLine(0, 23, 208, 23);

			graphics.setColor(0xFFFFFF);
			graphics.fillRect(4, 3, 48, 13);
			graphics.drawImage(bulletIcon, 1, 0,
					0x10 | 0x04);
			graphics.drawImage(iconRight, 45, 0,
					0x10 | 0x04);

			graphics.setColor(0xD7A157);
			graphics.drawLine(6, 0, 47, 0);
			graphics.drawLine(6, 2, 47, 2);
			graphics.drawLine(6, 16, 47, 16);
			graphics.drawLine(6, 18, 47, 18);
			graphics.setColor(0x5C667C);
			graphics.drawLine(6, 19, 47, 19);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(152, 3, 49, 13);
			graphics.drawImage(bulletIcon, 148, 0,
					0x10 | 0x04);
			graphics.drawImage(iconRight, 197, 0,
					0x10 | 0x04);
			graphics.setColor(0xD7A157);
			graphics.drawLine(153, 0, 202, 0);
			graphics.drawLine(153, 2, 202, 2);
			graphics.drawLine(153, 16, 202, 16);
			graphics.drawLine(153, 18, 202, 18);
			graphics.setColor(0x5C667C);
			graphics.drawLine(153, 19, 202, 19);

			if (bombsLeft >= 80)
				graphics.drawImage(heartFull, 6, 3,
						Graphics.TOP | Graphics.LEFT);
			else if (bombsLeft >= 60)
				graphics.drawImage(heartThreeQuarter, 6, 3,
						Graphics.TOP | Graphics.LEFT);
			else if (bombsLeft >= 39)
				graphics.drawImage(heartHalf, 6, 3, Graphics.TOP
						| Graphics.LEFT);
			else
				graphics.drawImage(heartEmpty, 6, 3,
						Graphics.TOP | Graphics.LEFT);

			if (money >= 0)
				graphics.drawImage(coinIcon, 90, 1,
						0x8 | 0x10);
			else if (blinkOn)
				graphics.drawImage(coinIcon, 90, 1,
						0x8 | 0x10);

			if (money >= 0)
				graphics.drawImage(coinIconAlt, 100, 5,
						0x8 | 0x10);
			else if (blinkOn)
				graphics.drawImage(coinIconShadow, 98, 8,
						0x8 | 0x10);
			graphics.setColor(0x000000);
			
			drawNumber(graphics, baseScore, 45, 3,
					Graphics.TOP | Graphics.RIGHT);
			if (money >= 0)
				drawNumber(graphics, Math.abs(money), 102, 4,
						Graphics.TOP | Graphics.LEFT);
			else if (blinkOn)
				drawNumber(graphics, Math.abs(money), 100, 4,
						Graphics.TOP | Graphics.LEFT);

			graphics.setClip(0, 0, 208, 208);

			if (fadeOut)
				drawAlignedRun(graphics, imageStar, 157, 2,
						Graphics.TOP | Graphics.RIGHT);
			drawAlignedRun(graphics, listTokens, 176, 3,
					Graphics.TOP | Graphics.RIGHT);
			drawNumber(graphics, Math.abs(bestStreak), 172, 3,
					Graphics.TOP | Graphics.RIGHT);
			drawTokens(graphics, 87 + bonusValue - 1, 178, 3,
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 208, 208);

			if (state == 10 && battleState == 0
					&& cursorCol == -1)
				drawText(graphics, labels[page], 208, 204,
						Graphics.RIGHT | Graphics.BOTTOM);
			else if (cursorCol != -1) {
				graphics.setClip(0, 0, 208, 208);
				drawTokens(graphics, cursorCol, 208, 204,
						Graphics.RIGHT | Graphics.BOTTOM);
			}
		} else {
			graphics.setColor(0xFFF5BF);
			graphics.fillRect(23, 195, 185, 208);
			graphics.setColor(0x5C667C);
			graphics.fillRect(23, 193, 185, 2);
			if (state == 22
					|| (state == 15 && cursorCol != -1)) {
				graphics.setClip(0, 0, 208, 208);
				drawTokens(graphics, cursorCol, 208, 204,
						Graphics.RIGHT | Graphics.BOTTOM);

			}
		}
		if (dirty && pendingMessage != -1) {
			cursorCol = -1;
		}

	}

	private static final void updateBlink(long l) {
		int i2 = 0;
		blinkTimer2 += l;
		if (blinkOn)
			i2 = 1000;
		if (blinkTimer2 > i2) {
			blinkOn = !blinkOn;
			blinkTimer2 = 0L;
		}
		if (bestStreak == 0) {
			fadeOut = false;
		}
	}

	// Returns the byte as an unsigned value.
	public static final int toUnsigned(byte b) {
		if (b < 0)
			return b + 256;
		else
			return b;
	}

	// Reads the map, label and icon tables from the "DM" resource.
	public static final void loadLevelData() {

		try {

			DataInputStream din = new DataInputStream(Class.forName("M")
					.getResourceAsStream("DM"));
			{
				loadIndex = 0;
				angle = toUnsigned(din.readByte());

				angleTable = new int[angle];
				walkable = new boolean[angle][];
				bgData = new byte[angle][][];
				fgData = new byte[angle][][];
				distTable = new int[angle];

				for (int i = 0; i < angle; i++) {
					distTable[i] = din.readInt();
					angleTable[i] = toUnsigned(din.readByte());
					bgData[i] = new byte[angleTable[i]][];
					fgData[i] = new byte[angleTable[i]][];
					walkable[i] = new boolean[angleTable[i]];
					for (int j = 0; j < angleTable[i]; j++) {
						byte byte1;
						if ((byte1 = din.readByte()) == 1) {
							walkable[i][j] = true;
						} else {
							walkable[i][j] = false;
						}
						short short4 = din.readShort();
						bgData[i][j] = new byte[short4];
						fgData[i][j] = new byte[short4];
						for (int k = 0; k < short4; k++) {
							bgData[i][j][k] = din.readByte();
							fgData[i][j][k] = din.readByte();

							if (bgData[i][j][k] < 0) {
								if (bgData[i][j][k] + 256 > fxVol) {
									fxVol = bgData[i][j][k] + 256;
								} else {
									if (bgData[i][j][k] > fxVol) {
										fxVol = bgData[i][j][k];
									}
								}

							}
							if (fgData[i][j][k] < 0) {
								if (fgData[i][j][k] + 256 > mapHeight2) {
									mapHeight2 = fgData[i][j][k] + 256;
								} else {
									if (fgData[i][j][k] > mapHeight2) {
										mapHeight2 = fgData[i][j][k];
									}
								}

							}

						}

					}

				}

				cursorX = toUnsigned(din.readByte());

				labels = new String[cursorX];
				labelX = new byte[cursorX];
				itemData = new byte[cursorX];
				for (int i1 = 0; i1 < cursorX; i1++) {
					int i4 = toUnsigned(din.readByte());
					byte[] bt = new byte[i4 + 1];
					for (int i5 = 0; i5 <= i4; i5++) {
						bt[i5] = din.readByte();
					}

					labels[i1] = new String(bt, 1, i4);
					labelX[i1] = din.readByte();
					itemData[i1] = din.readByte();

					if (labelX[i1] < 0) {
						if (labelX[i1] + 256 > fxVol) {
							fxVol = labelX[i1] + 256;
						} else {
							if (labelX[i1] > fxVol) {
								fxVol = labelX[i1];
							}
						}

					}
					if (itemData[i1] < 0) {
						if (itemData[i1] + 256 > mapHeight2) {
							mapHeight2 = itemData[i1] + 256;
						} else {
							if (itemData[i1] > mapHeight2) {
								mapHeight2 = itemData[i1];
							}
						}

					}
				}
				itemCount = toUnsigned(din.readByte());
				iconType = new byte[itemCount];
				iconX = new byte[itemCount];
				dataA = new byte[itemCount];

				for (int i3 = 0; i3 < itemCount; i3++) {

					iconType[i3] = din.readByte();
					iconX[i3] = din.readByte();
					dataA[i3] = din.readByte();

					if (iconX[i3] < 0) {
						if (iconX[i3] + 256 > fxVol) {
							fxVol = iconX[i3] + 256;
						} else {
							if (iconX[i3] > fxVol) {
								fxVol = iconX[i3];
							}
						}

					}
					if (dataA[i3] < 0) {
						if (dataA[i3] + 256 > mapHeight2) {
							mapHeight2 = dataA[i3] + 256;
						} else {
							if (dataA[i3] > mapHeight2) {
								mapHeight2 = dataA[i3];
							}
						}

					}
				}

				labelCount = toUnsigned(din.readByte());
				dataB = new byte[labelCount];
				dataC = new byte[labelCount];
				highScores = new byte[labelCount];

				for (int i3 = 0; i3 < labelCount; i3++) {

					highScores[i3] = din.readByte();
					dataB[i3] = din.readByte();
					dataC[i3] = din.readByte();

					if (dataB[i3] < 0) {
						if (dataB[i3] + 256 > fxVol) {
							fxVol = dataB[i3] + 256;
						} else {
							if (dataB[i3] > fxVol) {
								fxVol = iconX[i3];
							}
						}

					}
					if (dataC[i3] < 0) {
						if (dataC[i3] + 256 > mapHeight2) {
							mapHeight2 = dataC[i3] + 256;
						} else {
							if (dataC[i3] > mapHeight2) {
								mapHeight2 = dataC[i3];
							}
						}

					}
				}

				din.close();
			}

			bossImages = new Image[6];

			short[] is = { 0, 1, 2, 3, 4, 5 };
			short[][] is1 = new short[bossImages.length][4];
			is1[0][0] = 0;
			is1[0][1] = 0;
			is1[0][2] = -1;
			is1[0][3] = -1;
			is1[1][0] = 1;
			is1[1][1] = 0;
			is1[1][2] = -1;
			is1[1][3] = -1;
			is1[2][0] = 2;
			is1[2][1] = 0;
			is1[2][2] = -1;
			is1[2][3] = -1;
			is1[3][0] = 3;
			is1[3][1] = 0;
			is1[3][2] = -1;
			is1[3][3] = -1;
			is1[4][0] = 4;
			is1[4][1] = 0;
			is1[4][2] = -1;
			is1[4][3] = -1;
			is1[5][0] = 5;
			is1[5][1] = 0;
			is1[5][2] = -1;
			is1[5][3] = -1;
			loadSpriteSheet((byte) 94, bossImages, is, is1,
					(byte) -1, null);
			is = (new short[] { 0, 1, 2, 3, 4 });
			is1 = new short[is.length][4];
			enemyImages = new Image[is.length];
			is1[0][0] = 3;
			is1[0][1] = 0;
			is1[0][2] = -1;
			is1[0][3] = -1;
			is1[1][0] = 4;
			is1[1][1] = 0;
			is1[1][2] = -1;
			is1[1][3] = -1;
			is1[2][0] = 5;
			is1[2][1] = 0;
			is1[2][2] = -1;
			is1[2][3] = -1;
			is1[3][0] = 6;
			is1[3][1] = 0;
			is1[3][2] = -1;
			is1[3][3] = -1;
			is1[4][0] = 7;
			is1[4][1] = 0;
			is1[4][2] = -1;
			is1[4][3] = -1;
			loadSpriteSheet((byte) 96, enemyImages, is, is1,
					(byte) -1, null);
			cursorSprite = Sprite.create(2, null, null);
			cursorSprite.setType(21);
			infoPanel = Sprite.create(2, null, null);
			infoPanel.setType(15);

			cursorSprite.reset();
			infoPanel.reset();
			focusFirst();
			setKeyMaps(costTable, enemyTypes);
			requestRedraw();
			fontSize = 1;

			battleState = 0;
			System.gc();
		} catch (Exception exception1) {
			return;
		}

	}

	public static final void clearLevelData() {
		angleTable = null;
		walkable = null;
		distTable = null;
		bgData = null;
		fgData = null;
		labels = null;
		labelX = null;
		itemData = null;
		iconType = null;
		iconX = null;
		dataA = null;
		dataB = null;
		dataC = null;
		highScores = null;
		playCycle = null;
		bossImages = null;
		enemyImages = null;
		cursorSprite = null;
		infoPanel = null;
		levelName = null;
		loadIndex = 0;

	}

	private static final void resetPanelFor(int screenState) {

		panelX = 27;
		panelY = 29;
		boxY = 153;
		boxH = 56;
		setScreenState(screenState);
	}

	private static final void resetPanelDefault() {

		panelX = 27;
		panelY = 29;
		boxY = 153;
		boxH = 28;
		setScreenState(183);
	}

	public static final void paintFrame2(Graphics graphics) {

		Graphics mg = backGraphics;
		paintFrame(mg);
		if (fontSize == 1 || cursorMode == 1) {

			cursorMode = 0;
			mg.setClip(0, 0, 208, 208);
			drawTerrain(mg);

			drawRoutes(mg);
			drawLinks(mg);

			drawIcons(mg);
			drawLabels(mg);
			mg.setClip(0, 0, 208, 208);
			drawNodes(graphics);
			graphics.drawImage(backBuffer, 0, 24, 0);
			drawSelectionMarks(graphics);

		} else {
			graphics.drawImage(backBuffer, 0, 24, 0);
			drawSelectionMarks(graphics);
			drawNodes(graphics);
		}
		if (running) {
			graphics.drawImage(backBuffer, 0, 24, 0);
			switch (battleState) {

			case 5:
				layoutSlots();
				drawSlots(graphics);
				drawBattleMenu(graphics);
				break;
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
				layoutSlots();
				drawSlots(graphics);
				drawBattleResult(graphics);
				break;
			case 1:
				drawBattleIntro(graphics);
				break;
			default:
				layoutSlots();
				drawSlots(graphics);
				break;
			}
		} else {
			if (alertVisible) {
				paintAlert(graphics);

			} else {
				if (statsVisible)
					drawStatsPanel(graphics);
			}
		}
		mg.setClip(0, 0, 208, 208);

	}

}
