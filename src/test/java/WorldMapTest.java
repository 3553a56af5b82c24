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
		while (Phone.getInt("selectedFaction") != 0) {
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
		int[] queued = (int[]) Phone.get("queueMessageIds");
		for (int i = 0; i < types.length; i++) {
			if (types[i] != -2) {
				ids.add(queued[i]);
			}
		}
		return ids;
	}

	/** The last week of the month runs out in the city: the month's hooks run (tickConquestBonus, tickFactionTimers). */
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
		assertEquals("Capital", Phone.get("messagePlaceName"));
		Phone.press(Phone.LEFT);
		assertEquals(1, Phone.getInt("selectedFaction"));
		assertEquals("North", Phone.get("messagePlaceName"));
		Thread.sleep(1000);
		// North lies east of the first screen: the view eases to it, within the map's extent (72 * 4 px)
		assertEquals(72 * 4 - 208, Phone.getInt("mapViewX"));
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.getInt("selectedFaction"));
		Thread.sleep(1000);
		assertEquals(0, Phone.getInt("mapViewX"));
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
		Phone.set("idleCrews", 2);
		int money = Phone.getInt("money");
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("actionRingOpen"));
		assertEquals(0, Phone.getInt("diplomacyState"));
		choose(Phone.RIGHT); // information, two pages
		assertEquals(1, Phone.getInt("diplomacyState"));
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.getInt("factionInfoPage"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, Phone.getInt("diplomacyState"));
		choose(Phone.UP); // military
		assertEquals(2, Phone.getInt("diplomacyState"));
		choose(Phone.UP); // pay, then its confirmation
		assertEquals(4, Phone.getInt("diplomacyState"));
		choose(Phone.RIGHT);
		assertEquals(money - 500, Phone.getInt("money"));
		assertEquals(8, at("factionFlags", 1) & 8);
		assertEquals(12, at("tributeTimers", 1));
		assertTrue(messages().contains(155));
		Phone.closeMessage();
		assertFalse((Boolean) Phone.get("actionRingOpen"));

		Phone.press(Phone.FIRE);
		choose(Phone.UP);
		choose(Phone.RIGHT); // attack: up and down choose the troops, no more than the idle ones
		assertEquals(5, Phone.getInt("diplomacyState"));
		for (int i = 0; i < 3; i++) {
			choose(Phone.UP);
		}
		assertEquals(2, Phone.getInt("troopCount"));
		choose(Phone.DOWN);
		assertEquals(1, Phone.getInt("troopCount"));
		choose(Phone.RIGHT);
		assertEquals(1, Phone.getInt("idleCrews"));
		assertEquals(1, at("troopsSent", 1));
		assertEquals(2, at("factionFlags", 1) & 2);
		assertEquals(3, at("attackTimers", 1));
		assertTrue(messages().contains(148));
		Phone.closeMessage();
		back();
	}

	@Test
	public void aTradeRouteSellsGoodsAtThePriceOfItsOwnProvince() throws Exception {
		toMap(); // the capital chosen; time stands still on the map
		put("factionFlags", 1, 1); // North: an export route, paid up for a better trade chance
		put("tradeTimers", 1, 5);
		put("tradeBonusPaid", 1, 1);
		put("tradeBonusTimers", 1, 5);
		put("attackTimers", 1, 0);
		Phone.set("sideTwoStock", 1000);
		int money = Phone.getInt("money");
		Phone.call("tickFactionTimers");
		assertEquals(500, Phone.getInt("sideTwoStock"));
		assertEquals(money + at("tradeAmounts", 1) - 20, Phone.getInt("money"));
		put("factionFlags", 1, 0);
		put("tradeBonusPaid", 1, 0);
		back();
	}

	@Test
	public void theMonthsRunOutPaymentsAndRaidTheCity() throws Exception {
		toMap();
		back();
		// province 1 (North): its payment and its raise of the trade chance end this month, and its raid comes
		Phone.set("selectedFaction", 0);
		put("factionFlags", 1, 8);
		put("tributeTimers", 1, 1);
		put("tradeBonusPaid", 1, 1);
		put("tradeBonusTimers", 1, 1);
		put("attackTimers", 1, 1);
		monthPasses();
		assertEquals(32, at("factionFlags", 1));
		assertEquals(0, at("tradeBonusPaid", 1));
		assertEquals(at("factionArmies", 1), Phone.getInt("troopCount"));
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
		Phone.set("idleCrews", troops);
		Phone.press(Phone.FIRE);
		choose(Phone.UP);
		choose(Phone.RIGHT);
		for (int i = 0; i < troops; i++) {
			choose(Phone.UP);
		}
		assertEquals(troops, Phone.getInt("troopCount"));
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
		put("factionFlags", 1, 0);
		put("factionArmies", 1, 5); // North's army: five legions
		attack(1);
		assertEquals(149, resolved()); // one against five: lost
		attack(7);
		assertEquals(144, resolved()); // two more than the army: won
		assertEquals(64, at("factionFlags", 1));
		// a conquered province makes the city happier each month
		Phone.set("happiness", 20);
		monthPasses();
		assertTrue(Phone.getInt("happiness") >= 55);
		put("factionFlags", 1, 0);
	}
}
