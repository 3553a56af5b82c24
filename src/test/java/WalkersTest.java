import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walkers on the roads: their number follows the city's growth stage, down as well as up. */
public class WalkersTest {

	/** Lets a week pass (the growth stage is reckoned each week), reads the advisor, waits for n walkers. */
	static boolean weekUntilWalkers(int n) throws Exception {
		Phone.set("weekTimer", 2999L);
		long end = System.currentTimeMillis() + 8000;
		while (Phone.getInt("activeWalkers") != n && System.currentTimeMillis() < end) {
			if ((Boolean) Phone.get("alertOpen")) Phone.closeMessage();
			Thread.sleep(5);
		}
		return Phone.getInt("activeWalkers") == n;
	}

	@Test
	public void fewerWalkersWhenTheGrowthStageDrops() throws Exception {
		Phone.toMainMenu();
		Phone.toCity();
		for (int x = 4; x < 12; x++) EventsTest.call("updateNeighbours", x, 8, 0); // a road in view
		for (int x = 4; x < 12; x++) EventsTest.build(1, x, 7, x, 9); // houses on both sides
		Phone.set("population", 1600); // growth stage 3: fifteen walkers
		assertTrue(weekUntilWalkers(15));
		Phone.set("population", 400); // stage 1: five, ten fewer at once
		assertTrue(weekUntilWalkers(5));
	}
}
