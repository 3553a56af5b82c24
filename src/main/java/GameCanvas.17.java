import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
	private static byte[][] tileRows;
	public static boolean cheatA = false;
	public static boolean cheatB = false;
	private static boolean flashing = false;
	public static Image[] digitImages;
	public static short[][] cellData;
	public static short[] cellIds;
	public static byte mapWidth;
	public static byte mapHeight;
	public static int frameCounter2 = 0;
	public static short[] bonusTable3 = null;
	public static int currentDevice = -1;
	public static boolean hasRetry = false;
	private static short[] hudSteps;
	public static GameCanvas instance;
	private static Display display;
	public static int gameState;
	private static boolean canvasActive = true;
	private static boolean repaintEnabled = true;
	private static long clockTicks2;
	private static long currentTime2 = System.currentTimeMillis();
	public static boolean isPaused = false;
	public static boolean soundOn = false;
	private static byte[] activeFlags;
	private static byte[] cellXs;
	private static byte[] cellYs;
	private static byte[] cellState;
	private static byte[] unitHealth;
	public static byte[] cellData2;
	public static int attemptCount;
	public static int selectedIndex;
	private static Image logoImage;
	private static boolean drawPending;
	private static boolean layoutPending;
	private static boolean resetPending;
	public static int ammoCount;
	public static int cameraY2;
	public static int goldValue;
	public static int bonusPoints2;
	private static boolean dirtyFlag;
	private static boolean allowInput = true;
	private static boolean allowRender = true;
	public static int bestScore;
	public static int gridH;
	private static int money;
	private static int baseScore;
	private static int bombsLeft;
	private static int energy;
	private static int bonusLevel;
	private static int lastTickTime;
	private static int expenses;
	private static int bestStreak;
	private static int bonusValue;
	private static int clockTicks;
	private static long counter;
	private static int elapsedYears;
	private static int dayCount;
	private static int comboCount;
	private static long counterB;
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
	private static boolean animating;
	private static int dataVersion;
	private static int budget;
	private static int activeUnits;
	private static int[] boostTimers = new int[] {0, 0, 0, 0, 6};
	private static int[] delayTimers = new int[] {0, 0, 0, 0, 0};
	private static byte[] flagsC = new byte[] {0, 0, 0, 0, 0};
	private static int[] cooldownA = new int[] {0, 0, 0, 0, 0};
	private static int[] cooldownB = new int[] {0, 0, 0, 0, 0};
	private static int[] costs = new int[] {0, 0, 0, 0, 0};
	private static int[] itemLimit = new int[] {5, 2, 3, 4, 6};
	private static byte[] flagBytes = new byte[] {64, 16, 64, 20, 64};
	private static int roundCounter;
	private static int lastSpecialRound;
	private static int bonusBase;
	private static int slotCount;
	private static int[] bonusTable;
	private static byte[] bonusFlags;
	private static byte flagByte;
	private static int activeUnits2;
	private static int[] animFrames;
	private static byte[] animFlags;
	private static byte animIndex;
	private static int slotTotal;
	private static byte[] attackTarget;
	private static byte attackTimer;
	private static byte attackDelay;
	private static byte activePieces;
	private static int[] fontWidths;
	private static byte fontIndex;
	public static int bonusLevelB;
	public static int bonusCount;
	public static int bonusLevelC;
	private static boolean timingEnabled = true;
	private static long lastPaintTime = 0L;

	// Saves the game state to record 2 when save is true, otherwise loads it from there.
	public static final void persistState(boolean save) {
		setTimingEnabled(false);
		persistOptions(save, false);
		ByteArrayOutputStream byteOut = null;
		DataOutputStream out = null;
		ByteArrayInputStream byteIn = null;
		DataInputStream in = null;

		try {
			if(save) {
				byteOut = new ByteArrayOutputStream();
				out = new DataOutputStream(byteOut);
			} else {
				if((byteIn = readRecord(2)) == null) {
					return;
				}

				in = new DataInputStream(byteIn);
			}

			setProgress2(0);
			short[] tileCodes = new short[512];

			for(int i = 0; i < 512; ++i) {
				activeFlags[i] = transferByte(activeFlags[i], out, in);
				cellState[i] = transferByte(cellState[i], out, in);
				unitHealth[i] = transferByte(unitHealth[i], out, in);
				cellXs[i] = transferByte(cellXs[i], out, in);
				cellYs[i] = transferByte(cellYs[i], out, in);
				tileCodes[i] = (short)transferInt(cellData[cellIds[cellXs[i] * mapWidth + cellYs[i]] & 255][0], out, in);
			}

			if(!save) {
				redrawUnits();

				for(int i = 0; i < 512; ++i) {
					switch(tileCodes[i]) {
					case 133:
						applyTiles(45, cellXs[i], cellYs[i]);
						break;
					case 137:
						applyTiles(43, cellXs[i], cellYs[i]);
						break;
					case 141:
						applyTiles(44, cellXs[i], cellYs[i]);
						break;
					case 167:
						applyTiles(46, cellXs[i], cellYs[i]);
						break;
					case 168:
						applyTiles(47, cellXs[i], cellYs[i]);
					}
				}
			}

			for(int i = 0; i < cellData2.length; ++i) {
				cellData2[i] = transferByte(cellData2[i], out, in);
			}

			attemptCount = transferInt(attemptCount, out, in);
			selectedIndex = transferInt(selectedIndex, out, in);
			ammoCount = transferInt(ammoCount, out, in);
			cameraY2 = transferInt(cameraY2, out, in);
			goldValue = transferInt(goldValue, out, in);
			bonusPoints2 = transferInt(bonusPoints2, out, in);
			setProgress2(25);
			baseScore = transferInt(baseScore, out, in);
			bombsLeft = transferInt(bombsLeft, out, in);
			energy = transferInt(energy, out, in);
			bonusLevel = transferInt(bonusLevel, out, in);
			lastTickTime = transferInt(lastTickTime, out, in);
			bonusLevelB = transferInt(bonusLevelB, out, in);
			bonusCount = transferInt(bonusCount, out, in);
			bonusLevelC = transferInt(bonusLevelC, out, in);
			expenses = transferInt(expenses, out, in);
			bestStreak = transferInt(bestStreak, out, in);
			bonusValue = transferInt(bonusValue, out, in);
			clockTicks = transferInt(clockTicks, out, in);
			counter = transferLong(counter, out, in);
			elapsedYears = transferInt(elapsedYears, out, in);
			dayCount = transferInt(dayCount, out, in);
			comboCount = transferInt(comboCount, out, in);
			counterB = transferLong(counterB, out, in);
			attackBonus = transferInt(attackBonus, out, in);
			defenseBonus = transferInt(defenseBonus, out, in);
			castleBonus = transferInt(castleBonus, out, in);
			bonusScore2 = transferInt(bonusScore2, out, in);
			cooldownValue = transferInt(cooldownValue, out, in);
			bonusPoints = transferInt(bonusPoints, out, in);
			cash = transferInt(cash, out, in);
			difficultyLevel = transferInt(difficultyLevel, out, in);
			animPhase = transferInt(animPhase, out, in);
			bestScore = transferInt(bestScore, out, in);
			gridH = transferInt(gridH, out, in);
			shakeTimer = transferInt(shakeTimer, out, in);
			dataVersion = transferInt(dataVersion, out, in);
			budget = transferInt(budget, out, in);
			activeUnits = transferInt(activeUnits, out, in);
			dirtyFlag = transferBoolean(dirtyFlag, out, in);
			animating = transferBoolean(animating, out, in);
			roundCounter = transferInt(roundCounter, out, in);
			lastSpecialRound = transferInt(lastSpecialRound, out, in);
			bonusBase = transferInt(bonusBase, out, in);

			for(int i = 0; i < boostTimers.length; ++i) {
				boostTimers[i] = transferInt(boostTimers[i], out, in);
			}

			for(int i = 0; i < delayTimers.length; ++i) {
				delayTimers[i] = transferInt(delayTimers[i], out, in);
			}

			for(int i = 0; i < flagsC.length; ++i) {
				flagsC[i] = transferByte(flagsC[i], out, in);
			}

			for(int i = 0; i < cooldownA.length; ++i) {
				cooldownA[i] = transferInt(cooldownA[i], out, in);
			}

			for(int i = 0; i < cooldownB.length; ++i) {
				cooldownB[i] = transferInt(cooldownB[i], out, in);
			}

			for(int i = 0; i < costs.length; ++i) {
				costs[i] = transferInt(costs[i], out, in);
			}

			for(int i = 0; i < itemLimit.length; ++i) {
				itemLimit[i] = transferInt(itemLimit[i], out, in);
			}

			for(int i = 0; i < flagBytes.length; ++i) {
				flagBytes[i] = transferByte(flagBytes[i], out, in);
			}

			setProgress2(50);
			activePieces = transferByte(activePieces, out, in);

			for(int i = 0; i < fontWidths.length; ++i) {
				fontWidths[i] = transferInt(fontWidths[i], out, in);
			}

			fontIndex = transferByte(fontIndex, out, in);
			slotCount = transferInt(slotCount, out, in);

			for(int i = 0; i < bonusTable.length; ++i) {
				bonusTable[i] = transferInt(bonusTable[i], out, in);
			}

			for(int i = 0; i < bonusFlags.length; ++i) {
				bonusFlags[i] = transferByte(bonusFlags[i], out, in);
			}

			flagByte = transferByte(flagByte, out, in);
			activeUnits2 = transferInt(activeUnits2, out, in);

			for(int i = 0; i < animFrames.length; ++i) {
				animFrames[i] = transferInt(animFrames[i], out, in);
			}

			for(int i = 0; i < animFlags.length; ++i) {
				animFlags[i] = transferByte(animFlags[i], out, in);
			}

			animIndex = transferByte(animIndex, out, in);
			slotTotal = transferInt(slotTotal, out, in);

			for(int i = 0; i < attackTarget.length; ++i) {
				attackTarget[i] = transferByte(attackTarget[i], out, in);
			}

			attackTimer = transferByte(attackTimer, out, in);
			attackDelay = transferByte(attackDelay, out, in);
			money = transferInt(money, out, in);
			setProgress2(75);
			if(save) {
				// Special cells are stored as (code, row, column) triples ending with -1.
				for(int row = 0; row < mapHeight; ++row) {
					for(int col = 0; col < mapWidth; ++col) {
						short code;
						if(isFoodCode(code = getCellCode(row, col))) {
							transferByte((byte)code, out, in);
							transferByte((byte)row, out, in);
							transferByte((byte)col, out, in);
						}
					}
				}

				transferByte((byte)-1, out, in);
				out.flush();
				writeRecord(2, byteOut);
				out.close();
				byteOut.close();
				System.gc();
				setProgress2(100);
			} else {
				byte code = 0;

				while((code = transferByte(code, out, in)) != -1) {
					byte x = transferByte(code, out, in);
					byte y = transferByte(code, out, in);
					int tileType;
					if((tileType = mapTileCode(code)) != -1) {
						applyTiles(tileType, x, y);
					}
				}

				in.close();
				byteIn.close();
				System.gc();
			}
		} catch(IOException e) {
			;
		}

		setTimingEnabled(true);
	}

	public static final int toUnsigned2(byte value) {
		if(value < 0) {
			return value + 256;
		}
		return value;
	}

	// Writes the value when an output stream is given, otherwise reads it from the input stream if any.
	private static final byte transferByte(byte value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeByte(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readByte();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	private static final int transferInt(int value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeInt(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readInt();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	private static final long transferLong(long value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeLong(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readLong();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	private static final boolean transferBoolean(boolean value, DataOutputStream out, DataInputStream in) {
		try {
			if(out != null) {
				out.writeBoolean(value);
			} else {
				if(in == null) {
					return value;
				}

				value = in.readBoolean();
			}
		} catch(IOException e) {
			;
		}

		return value;
	}

	public static final void showHint(String name) {
		if(gameState == 20) {
			return;
		} else {
			if(soundOn && !isPaused) {
				setTimingEnabled(false);
				int slot = 0;
				currentDevice = -1;
				if(currentDevice == -1) {
					if(!hasRetry) {
						releasePlayer(slot);
						playMusic(slot, name, false);
						startPlayer(slot);
						currentDevice = slot;
					}
				}

				setTimingEnabled(true);
			}

		}
	}

	public static final void setTimingEnabled(boolean enabled) {
		timingEnabled = enabled;
		if(enabled) {
			clockTicks2 = System.currentTimeMillis();
			lastPaintTime = System.currentTimeMillis();
		}

	}

	public GameCanvas(Display targetDisplay) {
		instance = this;
		display = targetDisplay;
		canvasActive = true;
	}

	public final void run() {
		if(canvasActive) {
			try {
				Thread.sleep(1L);
			} catch(Exception e) {
				;
			}

			currentTime2 = System.currentTimeMillis();
			if(clockTicks2 == 0L) {
				clockTicks2 = currentTime2;
			}

			long elapsed = currentTime2 - clockTicks2;
			clockTicks2 = currentTime2;
			// Stretch short frames to at least 65 ms.
			if(elapsed > 0L && elapsed < 65L) {
				try {
					Thread.sleep(65L - elapsed);
					clockTicks2 += 65L - elapsed;
					elapsed += 65L - elapsed;
				} catch(Exception e) {
					;
				}
			}

			runState(elapsed);
			if(canvasActive && repaintEnabled) {
				repaint();
			}

			display.callSerially(this);
		}
	}

	private static final void repaintCanvas() {
		if(isPaused) {
			return;
		} else {
			MainMidlet.canvas.repaint();
			MainMidlet.canvas.serviceRepaints();
		}
	}

	public static final void stopRunning() {
		canvasActive = false;
	}

	public static final void resumeGame() {
		if(isPaused) {
			beginFrame();
			isPaused = false;
		}

	}

	public final void showNotify() {
	}

	public static final void pauseGame() {
		if(!isPaused) {
			endFrame();
			isPaused = true;
		}

	}

	public final void hideNotify() {
	}

	public final void paint(Graphics graphics) {
		long now;
		if(timingEnabled) {
			long elapsed;
			if(lastPaintTime == 0L) {
				elapsed = 0L;
				lastPaintTime = now = System.currentTimeMillis();
			} else {
				elapsed = (now = System.currentTimeMillis()) - lastPaintTime;
			}

			// A gap of more than a second between paints pauses and resumes the game.
			if(elapsed > 1000L && !isPaused) {
				pauseGame();
				resumeGame();
			}

			lastPaintTime = now;
		}

		paintState(graphics);
	}
}
