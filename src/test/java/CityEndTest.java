import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** How a level ends (issue 5, job 10): won, lost, the last level; then free play. The tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityEndTest {

	@BeforeClass
	public static void city() throws Exception {
		Phone.toMainMenu();
		Phone.toCity();
	}

	/** Lets a week pass; the advisor's rules run; the player reads each message until the level ends. */
	static void weekUntilTheResults() throws Exception {
		// the rules are looked at one a frame, from the first, in the frames after a week turns
		long end = System.currentTimeMillis() + 3000;
		while (Phone.getInt("cbCounter") != 0 && System.currentTimeMillis() < end) Thread.sleep(1);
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
		Phone.set("baseScore", Phone.getInt("maxMoney")); // the population the stage asks for
		weekUntilTheResults();
		assertTrue((Boolean) Phone.get("won"));
		Phone.press(Phone.SOFT_RIGHT); // the second page, the score
		Phone.press(Phone.SOFT_RIGHT);
		intoTheCity();
		assertEquals(1, Phone.getInt("currentLevel"));
		assertEquals(2, Phone.getInt("levelNumber")); // unlocked and saved
		assertEquals(0, Phone.getInt("baseScore")); // a new city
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
		assertEquals(2, Phone.getInt("levelNumber"));
		assertTrue(Phone.getInt("money") > 0);
	}

	@Test
	public void c_afterTheLastLevelTheEndingPlaysAndTheMenuFollows() throws Exception {
		Phone.set("currentLevel", 9);
		Phone.set("baseScore", Phone.getInt("maxMoney"));
		weekUntilTheResults();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(17, 5000));
		long end = System.currentTimeMillis() + 60000;
		while (Phone.state() != 15 && System.currentTimeMillis() < end) Phone.press(Phone.SOFT_RIGHT);
		assertEquals(15, Phone.state());
	}
}
