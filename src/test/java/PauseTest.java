import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pause: the platform hides the MIDlet (pauseApp) and shows it again (startApp); a long gap between paints. */
public class PauseTest {
	@BeforeClass
	public static void toCity() throws Exception {
		Phone.toMainMenu();
		Phone.toCity();
	}

	static long weekTimer() throws Exception {
		return (Long) Phone.get("weekTimer");
	}

	/** Closes the popup with its back key, then checks that the city's time runs. */
	static void closePopupAndRun() throws Exception {
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(false, Phone.get("actionRingOpen"));
		assertEquals(9, Phone.state());
		long t = weekTimer();
		Thread.sleep(400);
		assertTrue(weekTimer() != t);
	}

	@Test
	public void hidingALevelOpensItsMenuAndStopsItsTimeShowingGoesOn() throws Exception {
		long t0 = weekTimer();
		Thread.sleep(400);
		assertTrue(weekTimer() != t0);
		MainMidlet.midlet.pauseApp();
		assertEquals(true, Phone.get("isPaused"));
		assertEquals(true, Phone.get("actionRingOpen")); // the popup with the in-game menu
		long t = weekTimer();
		Thread.sleep(400);
		assertEquals(t, weekTimer());

		MainMidlet.midlet.startApp();
		assertEquals(false, Phone.get("isPaused"));
		assertEquals(9, Phone.state());
		closePopupAndRun();

		Phone.set("lastPaintTime", System.currentTimeMillis() - 2000); // the phone was busy for 2 s
		Thread.sleep(300);
		assertEquals(true, Phone.get("actionRingOpen"));
		assertEquals(false, Phone.get("isPaused"));
		closePopupAndRun();
	}
}
