import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start and the main menu, driven with keys; one game for the class, the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	// main list (mn1 screen 0): 0 play, 1 free play, 2 help, 3 about, 4 ranking, 5 options, 6 exit
	static final int HELP = 2, ABOUT = 3, RANKING = 4, OPTIONS = 5, EXIT = 6;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.startWithJad();
	}

	static int screen() throws Exception {
		return Phone.getInt("currentScreen");
	}

	static short[] focused() throws Exception {
		return ((short[][]) Phone.get("screenElements"))[Phone.getInt("currentRow")];
	}

	/** Moves the focused element's choice with the right key to entry k, then chooses it. */
	static void choose(int k) throws Exception {
		for (int i = 0; i < 12 && focused()[1] != k; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(k, focused()[1]);
		Phone.press(Phone.FIRE);
	}

	static byte[] record1() throws Exception {
		RecordStore store = RecordStore.openRecordStore("CAESAR", false);
		byte[] r = store.getRecord(1);
		store.closeRecordStore();
		return r;
	}

	@Test
	public void job1StartRunsTheSplashesTheSoundQuestionAndTheTitleSceneToTheMainMenu() throws Exception {
		StringBuilder seen = new StringBuilder();
		long end = System.currentTimeMillis() + 15000;
		while (Phone.state() != 20 && System.currentTimeMillis() < end) {
			String s = " " + Phone.state();
			if (!seen.toString().endsWith(s)) {
				seen.append(s);
			}
			Thread.sleep(5);
		}
		assertTrue(seen.toString(), seen.toString().matches("( 0)? 2( 19)? 3"));
		assertEquals(0, Phone.getInt("menuSet")); // first-run set mn0; one language: straight to the sound question
		assertEquals(1, screen());
		choose(0); // "On"
		assertTrue(Phone.waitFor(15, 15000));
		assertEquals(Boolean.TRUE, Phone.get("soundOn"));
		Thread.sleep(200);
		assertEquals(0, Phone.getInt("introStep")); // the intro waits for a key
		Sprite bird = (Sprite) Phone.get("secondBirdSprite");
		int h = bird.bounds[3];
		assertEquals(104 - h - h / 2, Phone.getInt("secondBirdY")); // second bird above the first, not at the top edge
		Phone.press(Phone.FIRE);
		int top = Phone.getInt("offsetY");
		assertEquals(1, Phone.getInt("introStep"));
		assertTrue(Phone.getInt("slideIndex") <= 278);
		end = System.currentTimeMillis() + 15000;
		while (Phone.getInt("introStep") != -1 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue(Phone.getInt("offsetY") > top); // the map scrolled
		assertEquals(281, Phone.getInt("slideIndex")); // after the four title texts
		assertEquals(1, Phone.getInt("menuSet"));
		assertEquals(0, screen());
	}

	@Test
	public void job2SoundOffIsSavedAndSilencesTheEffects() throws Exception {
		Object[] players = (Object[]) Phone.get("players");
		Object before = players[0];
		Phone.set("soundPlaying", false); // the last effect has ended (the headless phone has no audio line to end it)
		Phone.press(Phone.RIGHT);
		assertNotSame(before, players[0]); // sound on: the move effect played
		choose(OPTIONS);
		choose(0); // sound
		assertEquals(6, screen());
		choose(1); // "Off"
		assertEquals(Boolean.FALSE, Phone.get("soundOn"));
		assertEquals(0, record1()[1] & 4);
		before = players[0];
		Phone.set("soundPlaying", false);
		Phone.press(Phone.RIGHT);
		assertSame(before, players[0]);
		choose(0);
		choose(0); // "On"
		assertEquals(Boolean.TRUE, Phone.get("soundOn"));
		assertEquals(4, record1()[1] & 4);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen());
	}

	@Test
	public void job3HelpPagesAndAboutBoxOpenChangeAndClose() throws Exception {
		choose(HELP);
		assertEquals(Boolean.TRUE, Phone.get("helpOpen"));
		assertEquals(58, Phone.getInt("helpTitleId"));
		Phone.press(Phone.RIGHT);
		assertEquals(59, Phone.getInt("helpTitleId"));
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals(64, Phone.getInt("helpTitleId")); // wraps to the last topic
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(Boolean.FALSE, Phone.get("helpOpen"));
		choose(ABOUT);
		assertEquals(Boolean.TRUE, Phone.get("aboutOpen"));
		assertEquals(283, Phone.getInt("detailTitleId"));
		assertNotNull(MainMidlet.midlet.getAppProperty("MIDlet-Version"));
		assertArrayEquals((short[]) Phone.call("toGlyphs", MainMidlet.midlet.getAppProperty("MIDlet-Version")),
				(short[]) Phone.get("detailValueGlyphs"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(Boolean.FALSE, Phone.get("aboutOpen"));
		assertEquals(0, screen());
	}

	@Test
	public void job4RankingListsTheBestScoresAndTheirTotal() throws Exception {
		short[] best = (short[]) Phone.get("bestScores");
		best[0] = 120;
		best[9] = 30;
		choose(RANKING);
		assertEquals(7, screen());
		assertEquals(9, focused()[0]); // the score list
		Thread.sleep(300);
		assertEquals(150, Phone.getInt("rankingTotal")); // the total drawn under it
		assertEquals(1, Phone.getInt("rankingFirstLevel"));
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(5, Phone.getInt("rankingFirstLevel")); // scrolls until level 10 shows in the 6 rows
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen());
		best[0] = 0;
		best[9] = 0;
	}

	@Test
	public void job6BackGoesToTheParentAndTheHistoryKeepsEightSteps() throws Exception {
		choose(OPTIONS);
		choose(0);
		assertEquals(6, screen());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(5, screen());
		for (int i = 0; i < 3; i++) {
			choose(0);
			choose(0);
		}
		// 0 5 6 5 6 5 6 5 6 5: ten screens opened, the ring holds the last eight
		assertEquals(1, Phone.getInt("historyPos"));
		short[] history = (short[]) Phone.get("screenHistory");
		assertEquals(5, history[1]);
		assertEquals(6, history[0]);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen());
		assertEquals(0, Phone.getInt("historyPos"));
		Phone.press(Phone.SOFT_LEFT); // no parent above the main list
		assertEquals(0, screen());
		assertEquals(15, Phone.state());
	}

	@Test
	public void job7CheatCodeOnTheMainMenuAndOtherDigitsKeepTheKeysWorking() throws Exception {
		for (char c : "9184836316".toCharArray()) {
			MainMidlet.screen.keyPressed(c);
			Thread.sleep(60);
			MainMidlet.screen.keyReleased(c);
			Thread.sleep(150); // a frame sees the key let go ('6' is right too: pressed again within a frame it reads as held)
		}
		assertEquals(Boolean.TRUE, Phone.get("fullCheat"));
		assertEquals(Boolean.FALSE, Phone.get("levelCheat"));
		int before = focused()[1];
		Phone.press(Phone.RIGHT);
		assertEquals((before + 1) % 7, focused()[1]);
		choose(0); // play: the cheat unlocks every level
		assertEquals(10, Phone.getInt("unlockedLevels"));
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen());
	}

	@Test
	public void lastJob5ExitAsksNoGoesBackYesSavesSaysGoodbyeAndQuits() throws Exception {
		choose(EXIT);
		assertEquals(8, screen());
		choose(1); // "No"
		assertEquals(0, screen());
		assertEquals(15, Phone.state());
		choose(EXIT);
		for (int i = 0; i < 2 && focused()[1] != 0; i++) {
			Phone.press(Phone.LEFT);
		}
		short[] best = (short[]) Phone.get("bestScores");
		best[3] = 77;
		Phone.press(Phone.FIRE); // "Yes"
		assertTrue(Phone.waitFor(22, 3000));
		assertNotNull(Phone.get("splashImage"));
		assertEquals(287, Phone.getInt("currentTextId"));
		assertEquals(77, record1()[2 + 4 * 3 + 3]); // best score of level 4 saved
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(12, 3000));
		assertFalse((Boolean) Phone.get("canvasActive")); // destroyApp ran
	}
}
