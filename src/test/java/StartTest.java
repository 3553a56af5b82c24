/*
 * Starts the MIDlet in the headless emulator, polls gameState every 5 ms until it leaves 0 or 10 s
 * pass, then checks that the canvas exists and the first state after 0 is 2, and that state 20
 * follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest {

	static int gameState() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("gameState");
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void startAppBuildsTheCanvasAndItsLoopShowsTheSplashScreen() throws Exception {
		// as the emulator starts a MIDlet: it creates MainMidlet and calls startApp
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "MainMidlet"});
		long end = System.currentTimeMillis() + 10000;
		while (gameState() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertNotNull(MainMidlet.screen);
		assertEquals(2, gameState());
		assertTrue(Phone.waitFor(20, 20000)); // past the loading, at the sound question
		// The message says a first run reads no save, so the frame clock and paint-gap check stay
		// on.
		assertEquals("no save to read on a first run: the frame clock and paint-gap check stay on", true, Phone.get("timingEnabled"));
	}
}
