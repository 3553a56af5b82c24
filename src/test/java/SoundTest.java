import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sound effects /sNN through MMAPI: GameCanvas.playSound and the player pool (slot 0). No sound device here:
 * the player is made (MidiUnavailableException is printed) but never reports its end, so the test does. */
public class SoundTest {
	@BeforeClass
	public static void toCity() throws Exception {
		Phone.toMainMenu(); // sound off at the first run
		Phone.toCity();
	}

	static Player player() throws Exception {
		for (int i = 0; i < 40 && ((Player[]) Phone.get("players"))[0] == null; i++) {
			Thread.sleep(50);
		}
		return ((Player[]) Phone.get("players"))[0];
	}

	/** In-game menu, "Sound", then On (entry 0) or Off (entry 1). */
	static void setSound(boolean on) throws Exception {
		SaveTest.openInGameMenu();
		Phone.press(Phone.FIRE);
		Phone.press(on ? Phone.LEFT : Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(on, Phone.get("soundOn"));
		Phone.press(Phone.SOFT_LEFT); // close the menu (/s03)
	}

	@Test
	public void effectsPlayOneAtATimeWithSoundOnAndNoneWithSoundOff() throws Exception {
		Phone.press(Phone.FIRE); // the action ring opens (/s02), silent
		Phone.press(Phone.LEFT); // (/s04)
		assertEquals(true, Phone.get("actionRingOpen"));
		assertNull(((Player[]) Phone.get("players"))[0]);

		setSound(true);
		Player first = player();
		assertNotNull(first);
		assertEquals(true, Phone.get("soundPlaying")); // playing: the next effect waits
		Phone.press(Phone.FIRE); // the action ring opens (/s02) while the first one plays
		assertSame(first, player());
		MainMidlet.screen.playerUpdate(first, "endOfMedia", null); // as the platform reports its end
		Phone.press(Phone.LEFT); // a choice in the ring (/s04)
		assertNotSame(first, player());
		assertNotNull(player());
	}
}
