import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** How a level ends: won, lost, the last level; then free play. The tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityEndTest {

	@BeforeClass
	public static void city() throws Exception {
		Phone.toMainMenu();
		Phone.toCity();
	}

	/** Lets a week pass; the advisor's rules run; the player reads each message until the level ends. */
	static void weekUntilTheResults() throws Exception {
		Phone.set("weekTimer", 2999L);
		for (int i = 0; i < 8 && Phone.state() == 9; i++) {
			Phone.closeMessage();
			Thread.sleep(200);
		}
		assertTrue(Phone.waitFor(8, 3000));
	}

	static void intoTheCity() throws Exception {
		assertTrue(Phone.waitFor(5, 20000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(9, 3000));
		Phone.closeMessage();
	}

	@Test
	public void a_theGoalReachedWinsTheLevelAndOpensTheNext() throws Exception {
		Phone.set("population", Phone.getInt("targetPopulation")); // the population the stage asks for
		weekUntilTheResults();
		assertTrue((Boolean) Phone.get("won"));
		Phone.press(Phone.SOFT_RIGHT); // the second page, the score
		Phone.press(Phone.SOFT_RIGHT);
		intoTheCity();
		assertEquals(1, Phone.getInt("currentLevel"));
		assertEquals(2, Phone.getInt("unlockedLevels")); // unlocked and saved
		assertEquals(0, Phone.getInt("population")); // a new city
	}

	/** Two houses by the build menu in the map's far corner, outside the ending scene's smaller map; residents move in. */
	static void houses() throws Exception {
		CityTest.moveTo(14, 14);
		CityTest.ring(Phone.UP);
		for (int i = 0; i < 6 && Phone.getInt("menuCategory") != 1; i++) Phone.press(Phone.DOWN); // housing
		for (int i = 0; i < 6 && Phone.getInt("selectedBuildType") != 1; i++) Phone.press(Phone.LEFT); // the house
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT); // houses are placed one after another until the soft key goes back
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(1, (int) (Integer) Phone.call("lastActiveIndex"));
		// months end until a family lives in each house: one moves in each month in a content city
		for (int m = 0; m < 4 && !inhabited(); m++) {
			while ((Boolean) Phone.get("alertOpen")) Phone.closeMessage();
			WorldMapTest.monthPasses();
		}
		assertTrue(inhabited());
	}

	static boolean inhabited() throws Exception {
		byte[] state = (byte[]) Phone.get("unitFlags");
		return (state[0] & state[1] & 2) != 0;
	}

	/** Held in debt, the city hears of it every fourth week (rule 0 of /V), whichever rule the weekly check stood at. */
	@Test
	public void b0_inDebtTheAdvisorSaysSoEveryFourthWeek() throws Exception {
		int debt = 0, weeks = Phone.getInt("elapsedWeeks") + 9;
		long end = System.currentTimeMillis() + 120000;
		while (Phone.getInt("elapsedWeeks") < weeks && System.currentTimeMillis() < end) {
			Phone.set("money", -1000);
			if ((Boolean) Phone.get("alertOpen")) {
				if (Phone.getInt("panelTextId") == 124) debt++;
				Phone.closeMessage();
			}
			Thread.sleep(20);
		}
		assertTrue("in debt " + debt + " times", debt >= 2);
	}

	@Test
	public void b_bankruptcyLosesTheLevelWhichIsPlayedAgain() throws Exception {
		Phone.set("money", -5000);
		Phone.set("debtStartWeek", Phone.getInt("elapsedWeeks") - 40);
		weekUntilTheResults();
		assertFalse((Boolean) Phone.get("won"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		intoTheCity();
		assertEquals(1, Phone.getInt("currentLevel"));
		assertEquals(2, Phone.getInt("unlockedLevels"));
		assertTrue(Phone.getInt("money") > 0);
	}

	@Test
	public void c_afterTheLastLevelTheEndingPlaysAndTheMenuFollows() throws Exception {
		Phone.set("currentLevel", 9); // the last level, every level unlocked
		Phone.set("unlockedLevels", 10);
		houses();
		Phone.set("population", Phone.getInt("targetPopulation"));
		weekUntilTheResults();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(17, 5000));
		long end = System.currentTimeMillis() + 60000;
		while (Phone.state() != 15 && System.currentTimeMillis() < end) Phone.press(Phone.SOFT_RIGHT);
		assertEquals(15, Phone.state());
		assertTrue(((short[]) Phone.get("bestScores"))[9] > 0); // the level's best score, kept
		assertEquals(10, Phone.getInt("unlockedLevels"));
	}
}
