import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save from the in-game menu, quit to the main menu, continue the save (records 1 and 2 of "CAESAR"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	static int firstSliderEntry;

	@BeforeClass
	public static void toCity() throws Exception {
		Phone.toMainMenu(); // sound off at the first run
		Phone.press(Phone.SOFT_RIGHT); // "Play": the level slider
		firstSliderEntry = entry();
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(5, 20000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(9, 5000));
	}

	static int entry() throws Exception {
		return ((short[][]) Phone.get("screenElements"))[Phone.getInt("currentRow")][1];
	}

	/** Moves right to the entry of the menu's line and chooses it. */
	static void choose(int e) throws Exception {
		for (int i = 0; i < 10 && entry() != e; i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
	}

	/** In the city: fire until the action ring opens, right and fire: the in-game menu. */
	static void openInGameMenu() throws Exception {
		while (!(Boolean) Phone.get("actionRingOpen")) {
			Phone.press(Phone.FIRE);
		}
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Thread.sleep(700);
		assertEquals(true, Phone.get("gameMenuOpen"));
	}

	static String city() throws Exception {
		StringBuilder s = new StringBuilder();
		for (String a : new String[] {"unitTypes", "unitFlags", "unitHealth", "cellXs", "cellYs", "tradeBonusPaid"}) {
			s.append(a).append(Arrays.toString((byte[]) Phone.get(a))).append('\n');
		}
		for (String a : new String[] {"fireBuildings", "incidentBuildings", "pactTimers"}) {
			s.append(a).append(Arrays.toString((int[]) Phone.get(a))).append('\n');
		}
		s.append("cells").append(Arrays.toString((short[]) Phone.get("cellIds"))).append('\n');
		s.append("bomb").append(Arrays.toString((byte[]) Phone.get("bombCell"))).append('\n');
		for (String f : new String[] {"money", "population", "unitCount", "roadCount", "week", "month", "currentYear",
				"elapsedWeeks", "fireCount", "incidentCount", "currentLevel"}) {
			s.append(f).append('=').append(Phone.get(f)).append(' ');
		}
		return s.toString();
	}

	/** A free cell with a free cell right of it. */
	static int[] freeCells() throws Exception {
		for (int x = 1; x < 20; x++) {
			for (int y = 1; y < 20; y++) {
				if (((Number) Phone.call("getCellCode", x, y)).intValue() == 1 && ((Number) Phone.call("getCellCode", x + 1, y)).intValue() == 1
						&& ((Number) Phone.call("getCellCode", x, y + 1)).intValue() == 1) {
					return new int[] {x, y};
				}
			}
		}
		throw new AssertionError("no free cells");
	}

	@Test
	public void a_saveFromTheInGameMenuAndContinueFromTheMainMenu() throws Exception {
		assertEquals("no save yet: the slider starts after Continue", 1, firstSliderEntry);
		openInGameMenu(); // time stands still while the menu is open
		// a city: two houses, a road beside them, a fire, an incident, a bomb, a pact, a date
		int[] c = freeCells();
		Phone.call("addUnit", 1, c[0], c[1]);
		Phone.call("addUnit", 1, c[0], c[1] + 1);
		Phone.call("updateNeighbours", c[0] + 1, c[1], 0);
		Phone.call("startFire", 0);
		((byte[]) Phone.get("unitFlags"))[1] |= 2;
		Phone.call("startIncident", 1);
		Phone.call("placeBombNear", 0);
		((byte[]) Phone.get("tradeBonusPaid"))[1] = 5;
		Phone.set("month", 7);
		Phone.set("elapsedWeeks", 27);
		Phone.set("money", 1234);
		String saved = city();

		Phone.press(Phone.RIGHT); // menu entry "Save game" (language is skipped)
		Phone.press(Phone.FIRE);
		assertEquals(100, Phone.getInt("saveBarPercent")); // the save's progress bar ran to its end

		Phone.press(Phone.RIGHT); // "Main menu", yes
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(15, 20000));
		for (int i = 0; i < 20 && Phone.getInt("currentScreen") != 1; i++) {
			Phone.press(Phone.FIRE); // "Play" once the menu takes keys: the slider now starts on Continue
		}
		assertEquals(0, entry());
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(5, 20000));
		assertEquals(saved, city());
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(9, 5000));
	}

	/** In-game menu, "Main menu": no stays in the menu, yes goes to the main menu; the save is kept. */
	@Test
	public void b_quitFromTheInGameMenu() throws Exception {
		openInGameMenu();
		choose(3); // "Main menu"
		choose(1); // no
		assertEquals(9, Phone.state());
		assertEquals(0, Phone.getInt("currentScreen"));
		choose(3); // "Main menu"
		choose(0); // yes
		assertTrue(Phone.waitFor(15, 20000));
		assertEquals(1, Phone.getInt("menuSet"));
		assertEquals(null, Phone.get("unitTypes")); // the level is let go
		assertEquals((byte) 1, Phone.get("hasSavedGame")); // the save is still there
	}

	/** Main menu, options, sound on (record 1), then the MIDlet is destroyed and started again. */
	@Test
	public void c_optionsAndProgressSurviveARestart() throws Exception {
		Phone.set("unlockedLevels", 3); // as a won second level leaves them
		((short[]) Phone.get("bestScores"))[1] = 321;
		while (Phone.getInt("introStep") != -1) {
			Thread.sleep(50);
		}
		choose(5); // "Options"
		Phone.press(Phone.FIRE); // "Sound"
		Phone.press(Phone.LEFT); // on
		Phone.press(Phone.FIRE);
		assertEquals(true, Phone.get("soundOn"));

		MainMidlet.midlet.destroyApp(true);
		Thread.sleep(300);
		// a new start of the program: the class's fields as they are declared
		MainMidlet.screen = null;
		Phone.set("gameState", 0);
		Phone.set("soundOn", false);
		Phone.set("unlockedLevels", 1);
		Phone.set("bestScores", null);
		Phone.set("hasSavedGame", (byte) 0);
		Phone.set("currentLevel", 0);
		MainMidlet.midlet.startApp();
		assertTrue(Phone.waitFor(3, 20000));
		assertEquals(true, Phone.get("soundOn"));
		assertEquals(3, Phone.getInt("unlockedLevels"));
		assertEquals(321, ((short[]) Phone.get("bestScores"))[1]);
		assertEquals((byte) 1, Phone.get("hasSavedGame"));
		assertEquals(0, Phone.getInt("savedLevel"));
	}

	/** A save cut short, its end marker lost, still continues to its city. */
	@Test
	public void d_aSaveCutShortStillContinues() throws Exception {
		RecordStore store = RecordStore.openRecordStore("CAESAR", false);
		byte[] save = store.getRecord(2);
		store.setRecord(2, save, 0, save.length - 1);
		store.closeRecordStore();
		assertTrue(Phone.waitFor(20, 20000)); // the restart's sound question
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(15, 20000));
		for (int i = 0; i < 40 && Phone.getInt("currentScreen") != 1; i++) {
			Phone.press(Phone.FIRE); // "Play" once the menu takes keys: the slider starts on Continue
		}
		assertEquals(0, entry());
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(5, 20000));
	}
}
