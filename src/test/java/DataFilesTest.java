/*
 * Boots the game once and waits for the first-run menu, then calls the game's own loaders by name
 * through Phone.call and checks the sizes of the tables they fill. All tests share that one
 * running game, so each load replaces fields that the next lines read at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each data file, read by the game's own readers in a running game. */
public class DataFilesTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
		// Every test reads tables filled at boot, so the class stops here if state 20 does not
		// come within 15 s.
		assertTrue("boot reaches the first-run menu", Phone.waitFor(20, 15000));
	}

	@Test
	public void palettesStylesFontTextsAndStagesLoadAtBoot() throws Exception {
		assertEquals(1, ((byte[][]) Phone.get("palettes")).length);
		assertEquals(9, ((byte[][][]) Phone.get("colorStyles")).length);
		assertNotNull(Phone.call("toGlyphs", " 0123456789ABCxyz~"));
		short[][] lines = (short[][]) Phone.get("textLines");
		for (int id = 0; id < lines.length; id++) {
			assertNotNull("text " + id, lines[id]);
		}
		assertEquals(1, ((short[][]) Phone.get("languageNames")).length);
		assertTrue(Phone.getInt("levelCount") >= 10);
		assertTrue(((byte[][]) Phone.get("buildingDefs")).length > 0);
	}

	@Test
	public void imagePacksBuildTheirImages() throws Exception {
		// The same request Sprite builds: pack entries 0 to 24, with no per-image palette.
		short[] ids = new short[25];
		short[][] info = new short[25][];
		for (short i = 0; i < 25; i++) {
			ids[i] = i;
			info[i] = new short[] {i, 0, -1, -1};
		}
		Image[] frames = (Image[]) Phone.call("loadImages", (byte) 2, new Image[25], ids, info, (byte) -1, null);
		// Reading frames[24] requires pack 2 to hold at least 25 images.
		assertEquals(24, frames[24].getWidth());
		Image cursor = (Image) Phone.call("loadImage", (short) 0x620C, (byte) -1, null);
		assertEquals(24, cursor.getHeight());
	}

	@Test
	public void menusMapsRulesAndTheWorldMapLoad() throws Exception {
		for (int set = 0; set < 3; set++) {
			Phone.call("loadMenuSet", set);
			// Each set replaces menuScreens, so it is read straight after its own load.
			short[][][] screens = (short[][][]) Phone.get("menuScreens");
			assertTrue(screens.length > 0 && screens[0].length > 0);
		}
		Phone.call("loadLevel", 3, 0);
		assertEquals(20, Phone.getInt("mapRows"));
		// 400 ids over 20 rows is 20 × 20.
		assertEquals(400, ((short[]) Phone.get("cellIds")).length);
		Phone.call("loadAdviceRules");
		assertEquals(23, ((byte[][]) Phone.get("adviceRules")).length);
		Phone.call("loadWorldMap");
		assertEquals(3, Phone.getInt("routeCount"));
	}
}
