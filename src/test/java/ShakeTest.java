import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ending's lightning shakes the view; when the shake ends the view is back where it was. */
public class ShakeTest {

	@Test
	public void theViewIsBackAfterTheEndingsShake() throws Exception {
		Phone.toMainMenu();
		Phone.toCity();
		Phone.set("currentLevel", 9); // the last level, won, with buildings in the city
		CityEndTest.houses();
		Phone.set("population", Phone.getInt("targetPopulation"));
		CityEndTest.weekUntilTheResults();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(17, 5000));
		long end = System.currentTimeMillis() + 30000;
		while (Phone.getInt("strikePhase") == 0 && System.currentTimeMillis() < end) Thread.sleep(1);
		// where the last scene put the view before the lightning
		int x = -(Phone.getInt("mapPixelWidth") - 208 >> 1), y = -(Phone.getInt("mapPixelHeight") - 208);
		while (Phone.getInt("strikePhase") != 0 && System.currentTimeMillis() < end) Thread.sleep(1);
		while (Phone.getInt("bodyY") == -832 && System.currentTimeMillis() < end) Thread.sleep(1); // the columns fall
		assertNotEquals(-832, Phone.getInt("bodyY"));
		assertEquals(x, Phone.getInt("offsetX"));
		assertEquals(y, Phone.getInt("offsetY"));
	}
}
