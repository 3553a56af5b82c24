import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Disasters and city events in a loaded level: the last stage, whose goal (4000) no test reaches. */
public class EventsTest {

	/** Runs game code on the game's own thread (between two frames of its loop). */
	static Object game(final Callable<Object> c) throws Exception {
		final Object[] out = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		javax.microedition.lcdui.Display.getDisplay(MainMidlet.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					out[0] = c.call();
				} catch (Throwable t) {
					out[1] = t;
				} finally {
					done.countDown();
				}
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		if (out[1] != null) {
			throw new RuntimeException((Throwable) out[1]);
		}
		return out[0];
	}

	static Object call(final String name, final Object... args) throws Exception {
		return game(new Callable<Object>() {
			public Object call() throws Exception {
				return Phone.call(name, args);
			}
		});
	}

	static final List<Integer> messages = new ArrayList<Integer>();

	/** Lets the game run; each advisor message that opens is read and closed with the OK soft key. */
	static boolean playUntil(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end) {
			if ((Boolean) Phone.get("alertOpen")) {
				messages.add(Phone.getInt("panelTextId"));
				Thread.sleep(1600); // the panel takes keys after 1.5 s
				Phone.press(Phone.SOFT_RIGHT);
			}
			Thread.sleep(20);
		}
		return done.call();
	}

	/** Plays until the advisor message opens; other messages that open first are read and closed. */
	static boolean messageOpen(int id, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if ((Boolean) Phone.get("alertOpen")) {
				if (Phone.getInt("panelTextId") == id) {
					return true;
				}
				messages.add(Phone.getInt("panelTextId"));
				Thread.sleep(1600);
				Phone.press(Phone.SOFT_RIGHT);
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Plays until the week's advisor rules have been looked at and no message is open or waiting, then holds the
	 * calendar for ten seconds of play: no advisor message comes before the one a test awaits.
	 */
	@Before
	public void quietWeek() throws Exception {
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (byte type : bytes("queueTypes")) {
					if (type != -2) {
						return false;
					}
				}
				return !(Boolean) Phone.get("weeklyAdviceDue") && !(Boolean) Phone.get("alertOpen");
			}
		}, 20000));
		game(new Callable<Object>() {
			public Object call() throws Exception {
				Phone.set("weekTimer", -10000L);
				return null;
			}
		});
	}

	static byte[] bytes(String name) throws Exception {
		return (byte[]) Phone.get(name);
	}

	/** Index of the building whose origin is (x, y), or -1. */
	static int unitAt(int x, int y) throws Exception {
		byte[] types = bytes("unitTypes");
		for (int i = 0; i < types.length; i++) {
			if (types[i] != 0 && bytes("cellXs")[i] == x && bytes("cellYs")[i] == y) {
				return i;
			}
		}
		return -1;
	}

	static int flags(int x, int y) throws Exception {
		return bytes("unitFlags")[unitAt(x, y)];
	}

	/** Places buildings as the build menu does (addUnit); each pair is x, y. */
	static void build(final int type, final int... xy) throws Exception {
		game(new Callable<Object>() {
			public Object call() throws Exception {
				for (int i = 0; i < xy.length; i += 2) {
					Phone.call("addUnit", type, xy[i], xy[i + 1]);
				}
				Phone.call("requestRebuild");
				return null;
			}
		});
	}

	@After
	public void clearCity() throws Exception {
		game(new Callable<Object>() {
			public Object call() throws Exception {
				byte[] types = bytes("unitTypes");
				for (int i = 0; i < types.length; i++) {
					if (types[i] != 0 && types[i] != 7) {
						Phone.call("removeUnit", (int) bytes("cellXs")[i], (int) bytes("cellYs")[i]);
					}
				}
				Phone.call("requestRebuild");
				return null;
			}
		});
		playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("activeFlashes") == 0 && Phone.getInt("fireCount") == 0 && Phone.getInt("incidentCount") == 0;
			}
		}, 15000);
		if (unitAt(8, 18) == -1) {
			build(7, 8, 18); // the raid may have taken the fire station
		}
	}

	@BeforeClass
	public static void startLevel() throws Exception {
		Phone.start();
		long end = System.currentTimeMillis() + 20000;
		while (Phone.state() != 20 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		call("selectStage", (byte) 9); // as the level slider's choice does (menu action 2)
		assertTrue(Phone.waitFor(5, 20000));
		Thread.sleep(300);
		for (int k = 0; k < 5 && Phone.state() == 5; k++) {
			Phone.press(Phone.SOFT_RIGHT);
		}
		assertTrue(Phone.waitFor(9, 5000));
		build(7, 8, 18); // a fire station: two crews
		assertEquals(2, Phone.getInt("idleCrews"));
	}

	@Test
	public void fireIsPutOutByACrewSentFromTheActionRing() throws Exception {
		build(1, 3, 16);
		Phone.set("population", 1200);
		boolean started = false;
		for (int tries = 0; tries < 5 && !started; tries++) {
			quietWeek(); // what the advisor has to say comes first
			call("queueEvent", 3, 0, 0); // what advisor rule 6 queues: a fire in a random building
			started = messageOpen(139, 6000);
		}
		assertTrue(started);
		assertEquals(1, flags(3, 16) & 1);
		assertEquals(121, Phone.getInt("rightKeyTextId")); // "go to" on the left soft key
		Phone.set("population", 0);
		Thread.sleep(1600);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(3, Phone.getInt("anchorX"));
		assertEquals(16, Phone.getInt("anchorY"));
		Phone.press(Phone.FIRE); // the action ring; up: send a crew, fire: do it
		assertEquals(7, Phone.getInt("actionType"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return (flags(3, 16) & 0x20) != 0;
			}
		}, 3000));
		assertEquals(1, Phone.getInt("idleCrews"));
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("fireCount") == 0;
			}
		}, 20000));
		assertNotEquals(-1, unitAt(3, 16)); // saved
		assertEquals(0, flags(3, 16) & 0x21);
		assertEquals(2, Phone.getInt("idleCrews"));
		assertEquals(0, Phone.getInt("busyCrews"));
	}

	static Callable<Boolean> gone(final int x, final int y) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return unitAt(x, y) == -1;
			}
		};
	}

	@Test
	public void fireWithoutACrewBurnsTheBuildingDownAndSpreadsButNotOverRoads() throws Exception {
		build(1, 1, 0, 1, 1, 2, 1);
		call("updateNeighbours", 0, 1, 0); // a road beside the burning house
		short road = (Short) call("getCellCode", 0, 1);
		call("startFire", unitAt(1, 1));
		assertTrue(playUntil(gone(1, 1), 25000));
		assertEquals(1, flags(2, 1) & 1);
		assertEquals(1, flags(1, 0) & 1); // row 0 burns too
		assertEquals(road, ((Short) call("getCellCode", 0, 1)).shortValue());
	}

	@Test
	public void incidentInAnInhabitedHouseSpreadsAndRemovesItWithItsResidents() throws Exception {
		build(1, 5, 12, 6, 12);
		call("moveResidents", 2, false); // residents move in, as each month does
		assertEquals(2, flags(5, 12) & 2);
		assertEquals(2, flags(6, 12) & 2);
		Phone.set("population", 1200);
		Phone.set("healthLevel", 0);
		Phone.set("healthBonus", 0); // poor health: more incidents
		boolean started = false;
		for (int tries = 0; tries < 5 && !started; tries++) {
			call("queueEvent", 5, 0, 0); // what advisor rule 10 queues: an incident in a random house
			started = messageOpen(142, 6000);
		}
		assertTrue(started);
		int pop = Phone.getInt("population");
		int first = (flags(5, 12) & 4) != 0 ? 5 : 6;
		int other = 11 - first;
		assertTrue(playUntil(gone(first, 12), 15000));
		assertTrue(Phone.getInt("population") < pop);
		assertTrue(unitAt(other, 12) == -1 || (flags(other, 12) & 4) != 0); // spread
		Phone.set("population", 0);
	}

	/** Queues advisor event type 7 until the game has found a building beside a road (it tries random ones). */
	static void placeBomb() throws Exception {
		for (int i = 0; i < 20 && bytes("bombCell")[0] == -1; i++) {
			call("queueEvent", 7, 0, 0);
			Thread.sleep(200);
		}
		assertNotEquals(-1, bytes("bombCell")[0]);
	}

	@Test
	public void bombBesideABuildingIsDefusedByACrew() throws Exception {
		for (int x = 0; x < 6; x++) {
			call("updateNeighbours", x, 15, 0);
		}
		build(1, 3, 16);
		Phone.set("population", 100);
		placeBomb();
		assertTrue(messageOpen(138, 20000));
		byte[] bomb = bytes("bombCell");
		assertEquals(15, bomb[1]); // on the road, beside the house
		Thread.sleep(1600);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(bomb[0], Phone.getInt("anchorX")); // the view was brought to it
		Phone.press(Phone.FIRE);
		assertEquals(8, Phone.getInt("actionType"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("defuseTimer") > 0;
			}
		}, 3000));
		assertEquals(1, Phone.getInt("idleCrews"));
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return bytes("bombCell")[0] == -1;
			}
		}, 20000));
		assertEquals(2, Phone.getInt("idleCrews"));
		assertEquals(0, Phone.getInt("busyCrews"));
		assertNotEquals(-1, unitAt(3, 16));
		// a second bomb, left alone, hits the cells around it: the house catches fire
		placeBomb();
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("fireCount") > 0;
			}
		}, 30000));
		assertEquals(-1, bytes("bombCell")[0]);
		assertEquals(1, flags(3, 16) & 1);
	}

	static int buildings() throws Exception {
		int n = 0;
		for (byte t : bytes("unitTypes")) {
			if (t != 0) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void lightningStormFlashesThenDamagesBuildings() throws Exception {
		build(1, 12, 12, 14, 12, 16, 12, 12, 14, 14, 14, 16, 14);
		int before = buildings();
		call("queueEvent", 6, 0, 0); // advisor rule 18
		assertTrue(messageOpen(141, 20000));
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("strikePhase") == 0;
			}
		}, 15000));
		assertTrue(buildings() < before);
	}

	@Test
	public void earthquakeShakesTheViewThenDamagesBuildings() throws Exception {
		build(1, 12, 12, 14, 12, 16, 12, 12, 14, 14, 14, 16, 14, 12, 16, 14, 16, 16, 16, 12, 10, 14, 10, 16, 10); // a third of them are shaken
		int before = buildings();
		call("queueEvent", 4, 0, 0); // advisor event type 4
		assertTrue(messageOpen(140, 20000));
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("quakeTimer") == -1;
			}
		}, 10000));
		assertTrue(buildings() < before);
	}

	/** The centre of the picture above the message box, as the message panel paints it. */
	static int pictureCentre() throws Exception {
		return (Integer) game(new Callable<Object>() {
			public Object call() throws Exception {
				javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(208, 208);
				Phone.call("paintAlertBox", screen.getGraphics());
				int[] rgb = new int[1];
				screen.getRGB(rgb, 0, 1, 104, 82, 1, 1);
				return rgb[0] & 0xFFFFFF;
			}
		});
	}

	@Test
	public void aMessageShowsItsPictureFramedAboveTheBoxOrNone() throws Exception {
		call("enqueueEvent", 2, 139, 0, 3); // as a fire queues its message: picture 3, /l2.png
		assertTrue(messageOpen(139, 5000));
		assertEquals(0xD0D0D0, pictureCentre());
		Thread.sleep(1600);
		Phone.press(Phone.SOFT_RIGHT);
		call("queueEvent", 2, 124, 2); // as an advisor rule queues its message: no picture
		assertTrue(messageOpen(124, 5000));
		assertNotEquals(0xD0D0D0, pictureCentre());
		Thread.sleep(1600);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void raidFromTheWorldMapDestroysBuildingsByItsStrength() throws Exception {
		build(1, 12, 12, 14, 12, 16, 12, 12, 14, 14, 14, 16, 14);
		int before = buildings();
		final int[] timers = (int[]) Phone.get("attackTimers");
		game(new Callable<Object>() {
			public Object call() throws Exception {
				for (int i = 0; i < timers.length; i++) {
					if (timers[i] > 0) {
						timers[i] = 1; // the raid is due this month
					}
				}
				Phone.call("tickFactionTimers");
				return null;
			}
		});
		assertTrue(messageOpen(143, 20000));
		assertTrue(buildings() < before);
	}

	@Test
	public void demolitionDustPlaysOnFourBuildingsAtOnceTheRestWait() throws Exception {
		build(1, 12, 12, 13, 12, 14, 12, 15, 12, 16, 12, 17, 12);
		game(new Callable<Object>() {
			public Object call() throws Exception {
				for (int x = 12; x < 18; x++) {
					Phone.call("removeUnit", x, 12);
				}
				assertEquals(4, Phone.getInt("activeFlashes"));
				assertEquals(6, Phone.getInt("pendingFlashes"));
				return null;
			}
		});
		assertTrue(playUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Phone.getInt("pendingFlashes") == 0;
			}
		}, 10000));
		for (byte f : bytes("unitFlags")) {
			assertEquals(0, f & 0x40);
		}
	}

	@Test
	public void advisorRulesQueueTheirMessageWhenTheirConditionHolds() throws Exception {
		List<?> queued = (List<?>) game(new Callable<Object>() {
			public Object call() throws Exception {
				Phone.set("money", -300); // debt
				Phone.set("happiness", 30); // unhappy
				Phone.set("population", 100);
				Phone.set("maxGrowthStage", 2);
				for (String care : new String[] {"healthLevel", "healthBonus", "educationLevel", "educationBonus", "policeLevel", "policeBonus"}) {
					Phone.set(care, 0); // health, education and police needed
				}
				Phone.set("elapsedWeeks", 119); // a week when every rule of 4, 6, 8 and 10 weeks runs
				Phone.set("weeklyAdviceDue", true);
				Phone.set("adviceRuleIndex", 0);
				int n = ((byte[][]) Phone.get("adviceRules")).length;
				for (int i = 0; i < n; i++) {
					Phone.call("checkNextAdviceRule", 0L); // one rule a frame, as the city loop does
				}
				List<Integer> ids = new ArrayList<Integer>();
				byte[] types = bytes("queueTypes");
				for (int i = 0; i < types.length; i++) {
					if (types[i] != -2) {
						ids.add(((int[]) Phone.get("queueMessageIds"))[i]);
						types[i] = -2;
					}
				}
				Phone.set("money", 2000);
				Phone.set("happiness", 60);
				return ids;
			}
		});
		assertTrue(queued.toString(), queued.containsAll(java.util.Arrays.asList(124, 126, 127, 128, 130)));
		assertFalse(queued.contains(166)); // the goal is far
	}
}
