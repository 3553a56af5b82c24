import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends FullCanvas implements Runnable, PlayerListener
{
	private static byte[][] resourceBlocks;
	private static short[] frameData;
	private static short[] layoutData;
	public static int tickCount;
	private static boolean loading = false;
	private static boolean loaded = false;
	private static byte gameMode = 0;
	private static boolean running;
	public static byte mapWidth;
	public static byte mapHeight;
	public static int offsetX;
	public static int offsetY;
	private static byte selectedSlot = -1;
	public static short[] cellFlags = null;
	private static Player[] players = new Player[21];
	private static boolean[] playerActive = new boolean[21];
	public static boolean isPaused = false;
	private static char[] punctuation = {'.', ',', ';', ':', '?', '!'};
	private static char lastChar;
	private static int messageTimer;
	private static short[][] textLines;
	private static byte[] eventData;
	private static short textIndex;
	private static short[] lineStarts;
	private static short[] lineEnds;
	private static int selectedMenu = -1;
	private static Display display;
	private static long lastTime;
	public static boolean gameOver = false;
	public static Random random;
	private static boolean soundBusy;
	public static boolean soundOn = false;
	private static boolean firstRun = true;

	// per-building data, indexed by building slot
	private static byte[] buildingTypes;
	private static byte[] buildingX;
	private static byte[] buildingY;
	private static byte[] buildingFlags;
	private static byte[] buildingHealth;
	private static byte[][] typeInfo;
	private static byte[] linkedTypes;

	public static int negativeVotes;
	public static int positiveVotes;
	private static Image backgroundImage;
	private static Image panelImage;
	private static Image iconsImage;
	private static Image cursorImage;
	private static Image fontImage;
	private static int menuScroll;
	private static boolean soundLoaded;
	private static boolean musicLoaded;
	private static boolean showGrid;
	public static int scrollX;
	public static int scrollY;
	public static int cursorX;
	public static int cursorY;
	public static int screenWidth;
	public static int screenHeight;
	private static int keyState;
	private static int keyRepeat;
	private static boolean messageBlocking;
	private static boolean refundCrews;
	public static int levelNumber;
	public static boolean[][] walkable;
	public static String[] messages;
	public static byte[] levelFlags;
	public static byte[] levelGoals;
	public static byte[] levelData;
	public static String currentMessage;
	private static int textX;
	private static int textY;
	private static int textWidth;
	private static int textHeight;
	private static int scrollOffset;
	private static int scrollMax;
	private static int messageId;
	private static int eventsThisWeek;
	private static boolean weekChanged = true;
	private static boolean hasQueuedEvents = true;
	private static int previousState;

	// pending event queue; -2 marks a free slot
	private static byte[] queueTypes = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static int[] queueIds = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static byte[] queueArgs = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static byte[] queuePortraits = {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
	private static String[] queueTexts = {"", "", "", "", "", "", "", "", "", ""};
	private static int queueIndex = 0;

	private static int balance;
	private static int population;
	private static int happiness;
	private static int policeLevel;
	private static int healthLevel;
	private static int educationLevel;
	private static int upkeep;

	// calendar: 3000 ms per week, 4 weeks per month, 12 months per year
	private static int year;
	private static int month;
	private static int week;
	private static long weekTimer;
	private static int elapsedYears;
	private static int elapsedMonths;
	private static int elapsedWeeks;
	private static long elapsedTime;

	private static int jobsBonus;
	private static int housingBonus;
	private static int bonusPoints;
	private static int crimeCount;
	private static int illnessCount;
	private static int protestCount;
	private static int strikeCount;
	private static int growthStage;
	private static int maxGrowthStage;
	private static int debtStartWeek;
	private static boolean goalWarningShown;
	private static int incomePerStage;
	private static int availableCrews;
	private static int busyCrews;
	private static byte[] baseOutbreakChance = {1, 0, 1, 1, 0};
	private static byte[] highRiskFlags = {0, 0, 0, 0, 0};
	private static int[] requiredCrews = {5, 2, 3, 4, 6};
	private static byte[] eventFlags = {64, 16, 64, 20, 64};
	private static int fireStartMonth;
	private static int incidentStartMonth;
	private static int eventCooldown;
	private static boolean menuOpen;
	public static int gameState;
	private static boolean selectionActive;
	private static Image frameWarning;
	private static Image frameInfo;
	private static Image frameNormal;
	private static Image frameAlert;
	private static boolean messageActive;
	private static boolean messageShown;

	// burning buildings and the crews sent to them
	private static int fireCount;
	private static Animation[] fireSprites;
	private static int[] fireBuildings;
	private static Animation[] crewSprites;
	private static byte[] crewTimers;
	private static byte fireAlertDelay;

	private static int incidentCount;
	private static Animation[] incidentSprites;
	private static int[] incidentBuildings;
	private static byte[] incidentTimers;
	private static byte incidentAlertDelay;
	private static int incidentLimit;

	public static int levelIndex;
	public static int nextEventWeek;
	public static int eventInterval;
	public static int targetPopulation;
	public static int educationBonus;
	public static int healthBonus;
	public static int policeBonus;
	private static Image mapImage;

	public static final void processEventQueue() {
		queueIndex = 0;
		while (queueIndex < queueTypes.length - 1 && queueTypes[queueIndex] == -2) {
			queueIndex++;
		}
		if (queueIndex == 9 && queueTypes[queueIndex] == -2) {
			hasQueuedEvents = false;
			return;
		}
		byte type;
		if ((type = queueTypes[queueIndex]) == 2 && messageActive) {
			return;
		}
		int id = queueIds[queueIndex];
		byte frame = queueArgs[queueIndex];
		byte portrait = queuePortraits[queueIndex];
		currentMessage = queueTexts[queueIndex];
		queueTypes[queueIndex] = -2;
		switch (type) {
			case 0:
				queueEvent(2, id, frame, portrait);
				messageShown = true;
				messageBlocking = false;
				return;
			case 1:
				messageShown = true;
				messageBlocking = true;
				queueEvent(2, id, frame, portrait);
				break;
			case 2:
				if (soundOn && !soundBusy) {
					playSound("/s18");
				}
				setAdvisor(portrait);
				if (id == 166) {
					id = 166 + levelIndex;
				}
				if (id == 164 && levelIndex == 9) {
					id = 165;
				}
				messageId = id;
				layoutMessage();
				messageActive = true;
				previousState = gameState;
				gameState = 84;
				if (isCompactLayout()) {
					gameState = 121;
				}
				switch (frame) {
					case 1:
						showMessageFrame(frameInfo);
						return;
					case 2:
						showMessageFrame(frameWarning);
						return;
					case 3:
						showMessageFrame(frameAlert);
						return;
					default:
						showMessageFrame(frameNormal);
						return;
				}
			case 3:
				startElection();
				return;
			case 4:
				startCensus();
				return;
			case 5:
				startInspection();
				return;
			case 6:
				startStorm();
				return;
			case 7:
				startCelebration();
				return;
			default:
				break;
		}
	}

	private static final int resetCityState(int level) {
		debtStartWeek = -1;
		growthStage = 0;
		maxGrowthStage = 0;
		goalWarningShown = false;
		population = 0;
		educationLevel = 0;
		healthLevel = 0;
		policeLevel = 0;
		illnessCount = 0;
		crimeCount = 0;
		housingBonus = 0;
		jobsBonus = 0;
		bonusPoints = 0;
		strikeCount = 0;
		protestCount = 0;
		incomePerStage = 4;
		availableCrews = 0;
		busyCrews = 0;
		fireStartMonth = -1;
		incidentStartMonth = -1;
		eventCooldown = 0;
		return loadLevel(level);
	}

	private static final void applyUpkeep(byte type, boolean add) {
		if (type > 0) {
			if (add) {
				upkeep += typeInfo[type][5];
				return;
			}
			upkeep -= typeInfo[type][5];
		}
	}

	private static final void applyBuildingBonus(byte type, boolean add) {
		if (type != 0) {
			int sign;
			if (add) {
				sign = 1;
			} else {
				sign = -1;
			}
			byte linked;
			if ((linked = linkedTypes[type]) > 0) {
				byte bonusKind;
				switch (bonusKind = typeInfo[linked][7]) {
					case 1:
						jobsBonus += sign * typeInfo[linkedTypes[type]][8];
						break;
					case 2:
						housingBonus += sign * typeInfo[linkedTypes[type]][8];
						return;
					default:
						break;
				}
			}
			return;
		}
	}

	private static final void advanceClock(long delta) {
		weekTimer += delta;
		if (weekTimer >= 3000L) {
			weekTimer -= 3000L;
			week++;
			elapsedWeeks++;
			onWeekPassed();
			if (week > 4) {
				week = 1;
				month++;
				elapsedMonths++;
				onMonthPassed();
				if (month > 12) {
					month = 1;
					year++;
				}
			}
		}
	}

	private static final void onWeekPassed() {
		weekChanged = true;
		eventsThisWeek = 0;
		// growth stage follows the population thresholds
		if (population > 4000) {
			growthStage = 4;
			maxGrowthStage = 4;
			incomePerStage = 22;
		} else if (population > 1500) {
			growthStage = 3;
			if (maxGrowthStage < 3) {
				maxGrowthStage = 3;
			}
			incomePerStage = 15;
		} else if (population > 800) {
			growthStage = 2;
			if (maxGrowthStage < 2) {
				maxGrowthStage = 2;
			}
			incomePerStage = 9;
		} else if (population > 350) {
			growthStage = 1;
			if (maxGrowthStage < 1) {
				maxGrowthStage = 1;
			}
			incomePerStage = 4;
		} else {
			growthStage = 0;
			incomePerStage = 4;
		}
		updateBudget();
	}

	private static final void onMonthPassed() {
		updateStatistics();
		updateHappiness();
		collectTaxes();
	}

	private static final boolean isInDebt() {
		if (balance < -250) {
			return true;
		}
		return false;
	}

	// true once the balance has stayed below -3000 for 32 weeks
	private static final boolean isBankrupt() {
		if (balance < -3000) {
			if (debtStartWeek == -1) {
				debtStartWeek = elapsedWeeks;
			} else if (elapsedWeeks - debtStartWeek >= 32) {
				return true;
			}
		} else {
			debtStartWeek = -1;
		}
		return false;
	}

	private static final boolean isOutOfStock() {
		if (!hasResource(1, true)) {
			return true;
		}
		return false;
	}

	private static final boolean needsHealthCare() {
		if (healthLevel + healthBonus < 35 && maxGrowthStage >= 2) {
			return true;
		}
		return false;
	}

	private static final boolean needsEducation() {
		if (educationLevel + educationBonus < 35 && population > 0 && maxGrowthStage >= 2) {
			return true;
		}
		return false;
	}

	private static final boolean needsPolice() {
		if (policeLevel + policeBonus < 35 && maxGrowthStage >= 1) {
			return true;
		}
		return false;
	}

	private static final boolean isFireOutOfControl() {
		if (fireCount <= 0) {
			fireStartMonth = -1;
		}
		if (fireStartMonth == -1) {
			return false;
		}
		if (elapsedMonths - fireStartMonth > 6 && fireCount > 0) {
			return true;
		}
		return false;
	}

	private static final boolean isUnhappy() {
		if (happiness < 39) {
			return true;
		}
		return false;
	}

	private static final boolean isIncidentOutOfControl() {
		if (incidentCount <= 0) {
			incidentStartMonth = -1;
		}
		if (incidentStartMonth == -1) {
			return false;
		}
		if (elapsedMonths - incidentStartMonth > 6 && incidentCount > 0) {
			return true;
		}
		return false;
	}

	private static final boolean isEducationCritical() {
		if (educationLevel + educationBonus < 15) {
			return true;
		}
		return false;
	}

	private static final boolean isEventWeek() {
		if (elapsedWeeks == nextEventWeek) {
			nextEventWeek += eventInterval;
			return true;
		}
		return false;
	}

	private static final boolean isGoalReached() {
		if (population >= targetPopulation) {
			return true;
		}
		return false;
	}

	// reports once when three quarters of the target population is reached
	private static final boolean isGoalNear() {
		if (!goalWarningShown && population >= 75 * targetPopulation / 100) {
			goalWarningShown = true;
			return true;
		}
		return false;
	}

	private static final boolean isApprovalLow() {
		int percent;
		if (negativeVotes > 15 && (percent = positiveVotes * 100 / (positiveVotes + negativeVotes)) <= 12) {
			return true;
		}
		return false;
	}

	private static final byte rollOutbreak(int kind) {
		if ((eventFlags[kind] & 0x40) >> 6 == 1) {
			return 1;
		}
		int roll = Math.abs(random.nextInt()) % 100;
		if (highRiskFlags[kind] == 0) {
			if (roll <= baseOutbreakChance[kind] + policeLevel / 5) {
				return 1;
			}
		} else if (roll <= baseOutbreakChance[kind] + policeLevel / 5 + 30) {
			return 1;
		}
		return 0;
	}

	private static final byte rollResponse(int kind) {
		int roll = Math.abs(random.nextInt()) % 100;
		if (availableCrews > requiredCrews[kind]) {
			if (happiness >= 50) {
				if (roll <= 100) {
					return 1;
				}
			} else if (roll <= 80) {
				return 1;
			}
		} else if (availableCrews == requiredCrews[kind]) {
			if (happiness >= 50) {
				if (roll <= 50) {
					return 1;
				}
			} else if (roll <= 30) {
				return 1;
			}
		} else if (happiness >= 50) {
			if (roll <= 20) {
				return 1;
			}
		} else if (roll <= 0) {
			return 1;
		}
		return 0;
	}

	private static final byte rollDispatch(int crews, int kind) {
		int roll = Math.abs(random.nextInt()) % 100;
		int surplus = crews - requiredCrews[kind];
		if (requiredCrews[kind] / crews >= 5) {
			return 0;
		}
		if (surplus >= 2) {
			if (happiness < 50) {
				if (roll <= 100) {
					return 1;
				}
			} else if (roll <= 100) {
				return 1;
			}
		} else if (surplus == 1) {
			if (happiness < 50) {
				if (roll <= 80) {
					return 1;
				}
			} else if (roll <= 100) {
				return 1;
			}
		} else if (surplus == 0) {
			if (happiness < 50) {
				if (roll <= 40) {
					return 1;
				}
			} else if (roll <= 60) {
				return 1;
			}
		} else if (surplus == -1) {
			if (happiness < 50) {
				if (roll <= 20) {
					return 1;
				}
			} else if (roll <= 30) {
				return 1;
			}
		} else if (surplus <= -2) {
			if (happiness < 50) {
				if (roll <= 10) {
					return 1;
				}
			} else if (roll <= 20) {
				return 1;
			}
		}
		return 0;
	}

	// derives the calendar from the total elapsed time and the start date
	private static final void setClock(int startYear, int startMonth, int startWeek, long time) {
		elapsedYears = (int) (time / 144000L);
		elapsedMonths = (int) (time / 36000L);
		elapsedWeeks = (int) (time / 3000L);
		elapsedTime = time;
		weekTimer = time % 3000L;
		week = (elapsedWeeks + startWeek - 1) % 4 + 1;
		int monthCarry = (elapsedWeeks + startWeek - 1) / 4;
		month = (elapsedMonths + startMonth + monthCarry - 1) % 12 + 1;
		int yearCarry = (elapsedMonths + startMonth + monthCarry - 1) / 12;
		year = startYear + elapsedYears + yearCarry;
	}

	private static final boolean tryRandomFire() {
		int count = countBuildings();
		boolean started = false;
		for (int attempt = -1; !started && attempt < count; attempt++) {
			int building;
			if ((started = startFire(building = randomInRange(0, count))) && growthStage >= 3) {
				spreadFire(building);
			}
		}
		return started;
	}

	private static final int findFireSlot(int building) {
		for (int slot = 0; slot < 10; slot++) {
			if (fireBuildings[slot] == building) {
				return slot;
			}
		}
		return -1;
	}

	private static final void removeFire(int slot) {
		int building;
		if ((building = fireBuildings[slot]) == -1) {
			return;
		}
		short[] rect;
		markDirty((rect = fireSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
		short[] crewRect;
		markDirty((crewRect = crewSprites[slot].bounds)[0], crewRect[1] - 24, crewRect[2], crewRect[3]);
		fireBuildings[slot] = -1;
		crewTimers[slot] = 0;
		fireCount--;
		buildingFlags[building] &= ~1;
		buildingFlags[building] &= ~0x20;
	}

	private static final void initFires() {
		fireCount = 0;
		fireSprites = null;
		fireSprites = new Animation[10];
		fireBuildings = null;
		fireBuildings = new int[10];
		crewSprites = null;
		crewSprites = new Animation[10];
		crewTimers = null;
		crewTimers = new byte[10];
		for (int slot = 0; slot < 10; slot++) {
			fireSprites[slot] = Animation.create(2, null, null);
			fireBuildings[slot] = -1;
			crewSprites[slot] = Animation.create(2, null, null);
			crewTimers[slot] = 0;
		}
		fireAlertDelay = 0;
	}

	private static final void clearFires() {
		fireCount = 0;
		fireSprites = null;
		fireBuildings = null;
		crewSprites = null;
		crewTimers = null;
		fireAlertDelay = 0;
	}

	private static final boolean startFire(int building) {
		if (fireCount == 10) {
			return false;
		}
		if (buildingTypes[building] != 0 && (buildingFlags[building] & 1) == 0 && (buildingFlags[building] & 0x20) == 0 && (buildingFlags[building] & 4) == 0 && (buildingFlags[building] & 0x40) == 0
				&& typeInfo[buildingTypes[building]][10] != 0) {
			for (int slot = 0; slot < 10; slot++) {
				if (fireBuildings[slot] == -1) {
					buildingFlags[building] |= 1;
					fireBuildings[slot] = building;
					byte size;
					switch (size = typeInfo[buildingTypes[building]][0]) {
						case 0:
							fireSprites[slot].setAnimation(6);
							break;
						case 1:
							fireSprites[slot].setAnimation(6);
							break;
						case 2:
							fireSprites[slot].setAnimation(6);
							break;
						case 3:
							fireSprites[slot].setAnimation(19);
							break;
						default:
							break;
					}
					fireSprites[slot].restart();
					if (fireCount == 0) {
						fireAlertDelay = 1;
					}
					fireCount++;
					playSound("/s14");
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private static final void restartFireAnimations() {
		for (int slot = 0; slot < 10; slot++) {
			if (fireBuildings[slot] != -1) {
				byte size;
				switch (size = typeInfo[buildingTypes[fireBuildings[slot]]][0]) {
					case 0:
						fireSprites[slot].setAnimation(6);
						break;
					case 1:
						fireSprites[slot].setAnimation(6);
						break;
					case 2:
						fireSprites[slot].setAnimation(6);
						break;
					case 3:
						fireSprites[slot].setAnimation(19);
						break;
					default:
						break;
				}
				fireSprites[slot].restart();
				if (crewTimers[slot] > 0) {
					crewSprites[slot].setAnimation(9);
					crewSprites[slot].restart();
				}
			}
		}
	}

	private static final void dispatchCrew(int x, int y) {
		if (availableCrews <= 0) {
			return;
		}
		int building = -1;
		for (int index = 0; index < buildingTypes.length; index++) {
			if (buildingX[index] == x && buildingY[index] == y && buildingHealth[index] > 0) {
				building = index;
				break;
			}
		}
		if (building == -1) {
			return;
		}
		if ((buildingFlags[building] & 1) == 0) {
			return;
		}
		if ((buildingFlags[building] & 0x20) != 0) {
			return;
		}
		buildingFlags[building] |= 0x20;
		availableCrews--;
		busyCrews++;
		int slot = findFireSlot(building);
		crewTimers[slot] = 20;
		crewSprites[slot].setAnimation(9);
		crewSprites[slot].restart();
	}

	private static final int updateFireAnimations(long delta) {
		if (fireCount == 0) {
			return 0;
		}
		for (int slot = 0; slot < 10; slot++) {
			if (fireBuildings[slot] != -1) {
				if (fireSprites[slot].update(delta)) {
					short[] rect;
					markDirty((rect = fireSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
				}
				if (crewTimers[slot] > 0 && crewSprites[slot].update(delta)) {
					short[] rect;
					markDirty((rect = crewSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
				}
			}
		}
		return 0;
	}

	private static final void updateFires() {
		if (fireCount == 0) {
			return;
		}
		if (fireAlertDelay > 0) {
			fireAlertDelay--;
			if (fireAlertDelay == 0) {
				if (fireBuildings[0] != -1 && availableCrews > 0) {
					centerOn(buildingX[fireBuildings[0]], buildingY[fireBuildings[0]]);
				}
				closeMenus();
				clearSelection();
				queueEvent(2, 139, 0, 3);
				processEventQueue();
				fireStartMonth = elapsedMonths;
			}
		}
		for (int slot = 0; slot < 10; slot++) {
			int building;
			if ((building = fireBuildings[slot]) != -1) {
				if (crewTimers[slot] == 0) {
					// no crew on site: the building burns down
					buildingHealth[building] -= 3;
					if (buildingHealth[building] <= 0) {
						spreadFire(building);
						removeFire(slot);
						demolish(buildingX[building], buildingY[building]);
						refreshMap();
					}
				} else {
					crewTimers[slot]--;
					if (crewTimers[slot] <= 0) {
						removeFire(slot);
						refreshMap();
						if (refundCrews) {
							availableCrews++;
						}
						busyCrews--;
					}
				}
			}
		}
	}

	// sets the tiles around a building on fire; the ring depends on the building size
	private static void spreadFire(int building) {
		byte x = buildingX[building];
		byte y = buildingY[building];
		byte size;
		switch (size = typeInfo[buildingTypes[building]][0]) {
			case 0:
				igniteAt(x, y - 1);
				igniteAt(x, y + 1);
				igniteAt(x - 1, y);
				igniteAt(x + 1, y);
				return;
			case 1:
				igniteAt(x, y - 1);
				igniteAt(x, y + 2);
				igniteAt(x - 1, y);
				igniteAt(x + 1, y);
				igniteAt(x - 1, y + 1);
				igniteAt(x + 1, y + 1);
				return;
			case 3:
				igniteAt(x, y - 1);
				igniteAt(x, y + 2);
				igniteAt(x + 1, y - 1);
				igniteAt(x + 1, y + 2);
				igniteAt(x - 1, y);
				igniteAt(x + 2, y);
				igniteAt(x - 1, y + 1);
				igniteAt(x + 2, y + 1);
				break;
			default:
				break;
		}
	}

	private static final void igniteAt(int x, int y) {
		if (x >= 0 && y >= 0 && x <= mapHeight && y <= mapHeight) {
			short cell;
			if ((cell = cellAt(x, y)) == 0) {
				return;
			}
			int originX = x;
			int originY = y;
			// negative cells are parts of a larger building and encode the offset to its origin
			if (cell < 0) {
				originX = x - (-cell >> 1 & 1);
				originY = y - (-cell >> 3 & 1);
				cell = cellAt(x, y);
			}
			if (isProtectedCell(cell)) {
				return;
			}
			byte buildingId;
			if ((buildingId = buildingAt(originX, originY)) != -1) {
				for (int index = 0; index < buildingX.length; index++) {
					if (buildingX[index] == originX && buildingY[index] == originY && buildingY[index] > 0) {
						startFire(index);
						return;
					}
				}
			}
			return;
		}
	}

	private static final void paintFires(Graphics graphics) {
		for (int slot = 0; slot < 10; slot++) {
			int building;
			if ((building = fireBuildings[slot]) != -1) {
				fireSprites[slot].paint(graphics, buildingX[building] * 24 + offsetX, buildingY[building] * 24 + offsetY + 24);
				if (crewTimers[slot] > 0) {
					byte size = typeInfo[buildingTypes[building]][0];
					int drawY = buildingY[building] * 24 + offsetY + 24;
					int drawX = buildingX[building] * 24 + offsetX;
					if (size == 1) {
						drawY += 24;
					}
					if (size == 3) {
						drawY += 24;
						drawX += 24;
					}
					crewSprites[slot].paint(graphics, drawX, drawY);
				}
			}
		}
	}

	private static final boolean tryRandomIncident() {
		int count = countBuildings();
		int attempt = -1;
		boolean started;
		for (started = false; !started && attempt < count; started = startIncident(randomInRange(0, count)), attempt++) {}
		return started;
	}

	private static final void removeIncident(int slot) {
		int building;
		if ((building = incidentBuildings[slot]) == -1) {
			return;
		}
		short[] rect;
		markDirty((rect = incidentSprites[slot].bounds)[0], rect[1] - 24, rect[2], rect[3]);
		incidentBuildings[slot] = -1;
		incidentTimers[slot] = 0;
		incidentCount--;
		buildingFlags[building] &= ~4;
	}

	private static final void initIncidents() {
		incidentCount = 0;
		incidentSprites = null;
		incidentSprites = new Animation[10];
		incidentBuildings = null;
		incidentBuildings = new int[10];
		incidentTimers = null;
		incidentTimers = new byte[10];
		for (int slot = 0; slot < 10; slot++) {
			incidentSprites[slot] = Animation.create(2, null, null);
			incidentBuildings[slot] = -1;
			incidentTimers[slot] = 0;
		}
		incidentAlertDelay = 0;
		incidentLimit = 10;
	}

	private static final void clearIncidents() {
		incidentCount = 0;
		incidentSprites = null;
		incidentBuildings = null;
		incidentTimers = null;
		incidentAlertDelay = 0;
		incidentLimit = 10;
	}
}
