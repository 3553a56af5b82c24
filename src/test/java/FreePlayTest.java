import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** Free play (menu action 3): open once three levels are won; a random stage's map from /Z. */
public class FreePlayTest {

	@Test
	public void freePlayStartsACityOnARandomStagesMap() throws Exception {
		Phone.toMainMenu();
		Phone.set("unlockedLevels", 3); // three levels won
		MenuTest.choose(1); // main list: free play
		assertEquals(2, MenuTest.screen()); // not the "locked" screen
		MenuTest.choose(1); // a new game
		assertTrue(Phone.waitFor(5, 20000));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.waitFor(9, 3000));
		assertEquals(-1, Phone.getInt("currentLevel"));
		assertEquals(Boolean.TRUE, Phone.get("freePlay"));
		assertEquals(2500, Phone.getInt("money"));
		int stage = Phone.getInt("freePlayStage");
		assertTrue(stage >= 2 && stage <= Phone.getInt("levelCount") - 2);
		DataInputStream z = new DataInputStream(FreePlayTest.class.getResourceAsStream("/Z"));
		z.readByte();
		z.skipBytes(stage * 2);
		z.skipBytes(z.readShort());
		assertEquals(z.readByte(), Phone.getInt("stageMapId")); // the map that stage names was loaded
	}
}
