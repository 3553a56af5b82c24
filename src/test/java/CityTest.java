import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One player's session in the first level's city, one task after another; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityTest {

	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.toMainMenu();
	}

	/** Fire in browse mode, a direction, the soft key; waits until the ring's flash has handed on the choice. */
	static void ring(int direction) throws Exception {
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("actionRingOpen"));
		Phone.press(direction);
		Phone.press(Phone.SOFT_RIGHT);
		long end = System.currentTimeMillis() + 3000;
		while ((Boolean) Phone.get("actionRingOpen") && System.currentTimeMillis() < end) Thread.sleep(5);
	}

	/** Steps the cursor there as a player does (in browse mode it jumps over larger buildings). */
	static void moveTo(int x, int y) throws Exception {
		for (int i = 0; i < 40; i++) {
			int cx = Phone.getInt("cursorCellX"), cy = Phone.getInt("cursorCellY");
			if (cx != x) Phone.press(cx < x ? Phone.RIGHT : Phone.LEFT);
			else if (cy != y) Phone.press(cy < y ? Phone.DOWN : Phone.UP);
			else break;
		}
		assertEquals(x, Phone.getInt("cursorCellX"));
		assertEquals(y, Phone.getInt("cursorCellY"));
	}

	static int cell(int x, int y) throws Exception {
		return ((Number) Phone.call("getCellCode", x, y)).intValue();
	}

	@Test
	public void job1_theLevelChoiceLoadsTheLevelAndItsIntroLeadsToTheCity() throws Exception {
		Phone.press(Phone.SOFT_RIGHT); // the level slider
		Phone.press(Phone.SOFT_RIGHT); // its first level
		assertTrue(Phone.waitFor(5, 20000));
		assertEquals(0, Phone.getInt("currentLevel"));
		assertTrue((Boolean) Phone.get("loadingDone")); // loaded: the soft key goes on
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(9, 3000));
		Phone.closeMessage(); // the level's mission text, 234 + level
		assertEquals(234, Phone.getInt("panelTextId"));
		assertFalse((Boolean) Phone.get("alertOpen"));
		assertEquals(5000, Phone.getInt("money"));
		assertEquals(0, Phone.getInt("population"));
		assertEquals(1, Phone.getInt("month"));
		assertEquals(117, Phone.getInt("rightKeyTextId"));
		// the calendar is held still for the tests that follow, so no month's accounts or advisor fall inside one
		Phone.set("weekTimer", -1000000000L);
	}

	@Test
	public void job2_theCursorMovesAndTheViewFollows() throws Exception {
		int x = Phone.getInt("cursorCellX"), view = Phone.getInt("offsetX");
		for (int i = 0; i < 5; i++) Phone.press(Phone.RIGHT);
		assertEquals(x + 5, Phone.getInt("cursorCellX"));
		assertTrue(Phone.getInt("offsetX") < view);
		for (int i = 0; i < 10; i++) Phone.press(Phone.RIGHT);
		assertEquals(19, Phone.getInt("cursorCellX")); // held at the map's edge, the view too
		assertEquals(208 - 20 * 24, Phone.getInt("offsetX"));
		assertEquals(117, Phone.getInt("rightKeyTextId"));
		moveTo(3, 3);
	}

	@Test
	public void job3_theRingOpensTheBuildMenuAndTheInGameMenu() throws Exception {
		ring(Phone.UP);
		assertTrue((Boolean) Phone.get("buildMenuOpen"));
		assertEquals(99, Phone.getInt("rightKeyTextId")); // an item that can be built
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get("buildMenuOpen"));
		ring(Phone.RIGHT);
		assertTrue((Boolean) Phone.get("gameMenuOpen"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get("gameMenuOpen"));
		assertEquals(9, Phone.state());
	}

	@Test
	public void job4_aFarmIsBuiltChargedAndCounted_aTakenPlaceIsRefused() throws Exception {
		ring(Phone.UP);
		for (int i = 0; i < 6 && Phone.getInt("menuCategory") != 2; i++) Phone.press(Phone.UP); // work
		assertEquals(5, Phone.getInt("selectedBuildType")); // the farm, 2x2, 200
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, Phone.getInt("mapCursorMode"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4800, Phone.getInt("money"));
		assertEquals(1, Phone.getInt("unitCount"));
		assertEquals(1, ((byte[]) Phone.get("unitTypeCounts"))[5]);
		assertEquals(2, Phone.getInt("expenses"));
		assertEquals(37, cell(3, 3));
		assertEquals(-10, cell(4, 4));
		ring(Phone.UP); // on the farm: its information, not the build menu
		assertTrue((Boolean) Phone.get("purchaseMode"));
		Phone.press(Phone.SOFT_LEFT);
		moveTo(6, 3);
		ring(Phone.UP);
		for (int i = 0; i < 6 && Phone.getInt("menuCategory") != 2; i++) Phone.press(Phone.UP);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT); // half onto the farm
		assertFalse((Boolean) Phone.get("canConfirm"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4800, Phone.getInt("money"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, Phone.getInt("mapCursorMode"));
	}

	@Test
	public void job5_aRoadIsLaidPerTileAndJoinsUp() throws Exception {
		moveTo(3, 7);
		ring(Phone.UP);
		for (int i = 0; i < 6 && Phone.getInt("menuCategory") != 0; i++) Phone.press(Phone.DOWN);
		for (int i = 0; i < 6 && Phone.getInt("selectedBuildType") != 0; i++) Phone.press(Phone.LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.getInt("mapCursorMode"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, Phone.getInt("mapCursorMode"));
		int money = Phone.getInt("money");
		for (int i = 0; i < 3; i++) Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(money - 40, Phone.getInt("money"));
		assertEquals(4, Phone.getInt("roadCount"));
		for (int x = 3; x <= 6; x++) assertTrue((Boolean) Phone.call("isRoadCode", (short) cell(x, 7)));
		Phone.press(Phone.SOFT_LEFT);
		moveTo(4, 7);
		assertEquals(0, Phone.getInt("rightKeyTextId")); // a plain road
	}

	@Test
	public void job6_demolishingTakesBackTheRoadTileAndTheFarm() throws Exception {
		moveTo(4, 7);
		ring(Phone.DOWN);
		assertTrue(cell(4, 7) < 8);
		assertEquals(3, Phone.getInt("roadCount"));
		moveTo(4, 3); // a cell of the farm
		ring(Phone.DOWN);
		assertEquals(1, Phone.getInt("activeFlashes")); // the dust
		assertEquals(0, Phone.getInt("unitCount"));
		assertEquals(0, ((byte[]) Phone.get("unitTypeCounts"))[5]);
		assertEquals(0, Phone.getInt("expenses"));
		assertEquals(0, Phone.getInt("sideOneOutput"));
		assertTrue(cell(3, 3) < 8 && cell(4, 4) < 8);
	}

	static void buildWell(int x, int y) throws Exception {
		moveTo(x, y);
		ring(Phone.UP);
		for (int i = 0; i < 6 && Phone.getInt("menuCategory") != 1; i++) Phone.press(Phone.DOWN);
		for (int i = 0; i < 6 && Phone.getInt("selectedBuildType") != 6; i++) Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
	}

	static void demolish(int x, int y) throws Exception {
		moveTo(x, y);
		ring(Phone.DOWN);
		Thread.sleep(1500); // the dust settles and frees the slot
	}

	@Test
	public void job6b_aBuildingOnAPlaceWhereAnotherStoodIsTakenBackOnce() throws Exception {
		buildWell(3, 3);
		buildWell(5, 3);
		demolish(3, 3);
		demolish(5, 3);
		buildWell(5, 3); // takes the first free slot; the second still names this place
		assertEquals(1, Phone.getInt("unitCount"));
		demolish(5, 3);
		assertEquals(0, Phone.getInt("unitCount"));
		assertEquals(0, ((byte[]) Phone.get("unitTypeCounts"))[6]);
	}

	@Test
	public void job7_theFireStationSellsCrewsUpToTheLimit() throws Exception {
		moveTo(3, 8); // beside the road
		ring(Phone.UP);
		for (int i = 0; i < 6 && Phone.getInt("menuCategory") != 3; i++) Phone.press(Phone.UP); // services
		for (int i = 0; i < 6 && Phone.getInt("selectedBuildType") != 7; i++) Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.getInt("idleCrews")); // its crews
		int money = Phone.getInt("money");
		ring(Phone.UP);
		assertEquals(82, Phone.getInt("panelTextId"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, Phone.getInt("idleCrews")); // the limit of the first growth stage
		assertEquals(money - 1000, Phone.getInt("money"));
		assertEquals(83, Phone.getInt("panelTextId"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, Phone.getInt("idleCrews"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get("buildMenuOpen"));
	}

	@Test
	public void job8_theStatisticsPanelAndTheHelpPages() throws Exception {
		ring(Phone.LEFT);
		assertTrue((Boolean) Phone.get("statsOpen"));
		Phone.press(Phone.SOFT_RIGHT); // the second page
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get("statsOpen"));
		moveTo(12, 12);
		ring(Phone.DOWN); // empty land: help
		assertTrue((Boolean) Phone.get("helpOpen"));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get("helpOpen"));
		assertEquals(9, Phone.state());
	}

	@Test
	public void job9_theMonthsAndTheYearPassAndTheEconomyRuns() throws Exception {
		int money = Phone.getInt("money"), year = Phone.getInt("currentYear");
		Phone.set("month", 12);
		Phone.set("week", 4);
		Phone.set("weekTimer", 2990L); // the last moments of the year's last week
		Thread.sleep(300);
		assertEquals(1, Phone.getInt("month"));
		assertEquals(1, Phone.getInt("week"));
		assertEquals(year + 1, Phone.getInt("currentYear"));
		assertTrue(Phone.getInt("money") < money); // the month's upkeep of the fire station
	}
}
