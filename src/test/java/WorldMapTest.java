import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The world map (state 10) of level 1, opened from the city with the left soft key, and the provinces' time. */
public class WorldMapTest {

	@BeforeClass
	public static void toCity() throws Exception {
		Phone.toMainMenu();
		Phone.toCity();
		assertEquals(9, Phone.state());
	}

	/** The city in browse mode with nothing open, then the left soft key: the world map, the capital chosen. */
	static void toMap() throws Exception {
		while ((Boolean) Phone.get("alertOpen")) {
			Phone.closeMessage();
		}
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(10, 2000));
		while (Phone.getInt("loadIndex") != 0) {
			Phone.press(Phone.RIGHT);
		}
	}

	static void back() throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(9, 2000));
	}

	/** Fire on the panel flashes the chosen slot, then runs it. */
	static void choose(int key) throws Exception {
		Phone.press(key);
		Phone.press(Phone.FIRE);
		long end = System.currentTimeMillis() + 3000;
		while ((Boolean) Phone.get("ringFlashing") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	static int at(String array, int i) throws Exception {
		return java.lang.reflect.Array.getInt(Phone.get(array), i);
	}

	static void put(String array, int i, int value) throws Exception {
		Object a = Phone.get(array);
		if (a instanceof byte[]) {
			((byte[]) a)[i] = (byte) value;
		} else if (a instanceof short[]) {
			((short[]) a)[i] = (short) value;
		} else {
			((int[]) a)[i] = value;
		}
	}

	/** The message shown and those waiting in the queue. */
	static List<Integer> messages() throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		if ((Boolean) Phone.get("alertOpen")) {
			ids.add(Phone.getInt("panelTextId"));
		}
		byte[] types = (byte[]) Phone.get("queueTypes");
		int[] queued = (int[]) Phone.get("resultScores");
		for (int i = 0; i < types.length; i++) {
			if (types[i] != -2) {
				ids.add(queued[i]);
			}
		}
		return ids;
	}

	/** The last week of the month runs out in the city: the month's hooks run (tickRecharge, tickEffects). */
	static void monthPasses() throws Exception {
		int month = Phone.getInt("month");
		Phone.set("week", 4);
		Phone.set("weekTimer", 2990L);
		long end = System.currentTimeMillis() + 2000;
		while (Phone.getInt("month") == month && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		Thread.sleep(200);
	}

	@Test
	public void theMapChoosesProvincesTheViewFollowsAndTheSoftKeyGoesBack() throws Exception {
		toMap();
		assertEquals("Capital", Phone.get("levelName"));
		Phone.press(Phone.LEFT);
		assertEquals(1, Phone.getInt("loadIndex"));
		assertEquals("North", Phone.get("levelName"));
		Thread.sleep(1000);
		// North lies east of the first screen: the view eases to it, within the map's extent (72 * 4 px)
		assertEquals(72 * 4 - 208, Phone.getInt("soundVol"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.getInt("loadIndex"));
		Thread.sleep(1000);
		assertEquals(0, Phone.getInt("soundVol"));
		back();
	}

	@Test
	public void fireOnTheCapitalOpensTheStatisticsPanel() throws Exception {
		toMap();
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("statsOpen"));
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.getInt("statsPage"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get("statsOpen"));
		assertEquals(10, Phone.state());
		Thread.sleep(500); // closing cleared the key clock (resetInput): a press at the clock the closing press had would read as still held
		back();
	}

	@Test
	public void theActionPanelShowsInfoPaysAndAttacksWithTheIdleTroops() throws Exception {
		toMap();
		Phone.press(Phone.LEFT);
		Phone.set("budget", 2);
		int money = Phone.getInt("money");
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("assetsLoaded"));
		assertEquals(0, Phone.getInt("battleState"));
		choose(Phone.RIGHT); // information, two pages
		assertEquals(1, Phone.getInt("battleState"));
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.getInt("blinkPhase"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, Phone.getInt("battleState"));
		choose(Phone.UP); // military
		assertEquals(2, Phone.getInt("battleState"));
		choose(Phone.UP); // pay, then its confirmation
		assertEquals(4, Phone.getInt("battleState"));
		choose(Phone.RIGHT);
		assertEquals(money - 500, Phone.getInt("money"));
		assertEquals(8, at("flagBytes", 1) & 8);
		assertEquals(12, at("cooldownB", 1));
		assertTrue(messages().contains(155));
		Phone.closeMessage();
		assertFalse((Boolean) Phone.get("assetsLoaded"));

		Phone.press(Phone.FIRE);
		choose(Phone.UP);
		choose(Phone.RIGHT); // attack: up and down choose the troops, no more than the idle ones
		assertEquals(5, Phone.getInt("battleState"));
		for (int i = 0; i < 3; i++) {
			choose(Phone.UP);
		}
		assertEquals(2, Phone.getInt("coinCount"));
		choose(Phone.DOWN);
		assertEquals(1, Phone.getInt("coinCount"));
		choose(Phone.RIGHT);
		assertEquals(1, Phone.getInt("budget"));
		assertEquals(1, at("costs", 1));
		assertEquals(2, at("flagBytes", 1) & 2);
		assertEquals(3, at("itemLimit", 1));
		assertTrue(messages().contains(148));
		Phone.closeMessage();
		back();
	}

	@Test
	public void aTradeRouteSellsGoodsAtThePriceOfItsOwnProvince() throws Exception {
		toMap(); // the capital chosen; time stands still on the map
		put("flagBytes", 1, 1); // North: an export route, paid up for a better trade chance
		put("delayTimers", 1, 5);
		put("flagsC", 1, 1);
		put("cooldownA", 1, 5);
		put("itemLimit", 1, 0);
		Phone.set("cash", 1000);
		int money = Phone.getInt("money");
		Phone.call("tickEffects");
		assertEquals(500, Phone.getInt("cash"));
		assertEquals(money + at("deltas", 1) - 20, Phone.getInt("money"));
		put("flagBytes", 1, 0);
		put("flagsC", 1, 0);
		back();
	}

	@Test
	public void theMonthsRunOutPaymentsAndRaidTheCity() throws Exception {
		toMap();
		back();
		// province 1 (North): its payment and its raise of the trade chance end this month, and its raid comes
		Phone.set("loadIndex", 0);
		put("flagBytes", 1, 8);
		put("cooldownB", 1, 1);
		put("flagsC", 1, 1);
		put("cooldownA", 1, 1);
		put("itemLimit", 1, 1);
		monthPasses();
		assertEquals(32, at("flagBytes", 1));
		assertEquals(0, at("flagsC", 1));
		assertEquals(at("attackLevels", 1), Phone.getInt("coinCount"));
		List<Integer> ids = messages();
		assertTrue(ids.toString(), ids.contains(156) && ids.contains(146) && ids.contains(143));
		while (!messages().isEmpty()) {
			Phone.closeMessage();
		}
	}

	/** From the capital's map: the action panel on North, military, attack, with this many troops. */
	static void attack(int troops) throws Exception {
		toMap();
		Phone.press(Phone.LEFT);
		Phone.set("budget", troops);
		Phone.press(Phone.FIRE);
		choose(Phone.UP);
		choose(Phone.RIGHT);
		for (int i = 0; i < troops; i++) {
			choose(Phone.UP);
		}
		assertEquals(troops, Phone.getInt("coinCount"));
		choose(Phone.RIGHT);
		Phone.closeMessage(); // the troops are on their way (148)
		back();
	}

	/** The three months until an attack is resolved; its message, 144 won or 149 lost, or -1. */
	static int resolved() throws Exception {
		int result = -1;
		for (int i = 0; i < 3; i++) {
			monthPasses();
			while (!messages().isEmpty()) {
				int id = messages().get(0);
				if (id == 144 || id == 149) {
					result = id;
				}
				Phone.closeMessage();
			}
		}
		return result;
	}

	@Test
	public void anAttackIsWonOrLostByTheTroopsAgainstTheProvincesArmy() throws Exception {
		put("flagBytes", 1, 0);
		put("attackLevels", 1, 5); // North's army: five legions
		attack(1);
		assertEquals(149, resolved()); // one against five: lost
		attack(7);
		assertEquals(144, resolved()); // two more than the army: won
		assertEquals(64, at("flagBytes", 1));
		// a conquered province makes the city happier each month
		Phone.set("happiness", 20);
		monthPasses();
		assertTrue(Phone.getInt("happiness") >= 55);
		put("flagBytes", 1, 0);
	}
}
