import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Drives the game as the emulator does: starts MainMidlet headless, delivers keys, reads the canvas's state. */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "MainMidlet"});
	}

	static Field field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(null);
	}

	static int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	static Object call(String name, Object... args) throws Exception {
		for (Method m : GameCanvas.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static int state() throws Exception {
		return getInt("gameState");
	}

	/** Waits until the game reaches the state; false on time-out. */
	static boolean waitFor(int state, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (state() != state && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		return state() == state;
	}

	/** A key held for a few frames and let go, as a player presses it. */
	static void press(int keyCode) throws Exception {
		MainMidlet.screen.keyPressed(keyCode);
		Thread.sleep(150);
		MainMidlet.screen.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Start, answer the first-run sound question (off), let the title scene reach the main menu. */
	static void toMainMenu() throws Exception {
		start();
		waitFor(20, 20000);
		press(DOWN);
		press(SOFT_RIGHT);
		waitFor(15, 20000);
		long end = System.currentTimeMillis() + 20000;
		while (getInt("introStep") != -1 && System.currentTimeMillis() < end) {
			if (getInt("introStep") >= 0) press(SOFT_RIGHT); else Thread.sleep(20);
		}
	}

	/** From the main menu: the level slider, its first level, the intro; then the city (state 9) with its message read. */
	static void toCity() throws Exception {
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor(5, 20000);
		press(SOFT_RIGHT);
		waitFor(9, 5000);
		closeMessage();
	}

	/** Waits for the message box and closes it with the soft key, as a player does after reading it. */
	static void closeMessage() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!(Boolean) get("alertOpen") && System.currentTimeMillis() < end) Thread.sleep(5);
		if (!(Boolean) get("alertOpen")) return;
		Thread.sleep(1600);
		press(SOFT_RIGHT);
	}

	/** As the README starts it: with the MIDlet's descriptor (its version and name). */
	static void startWithJad() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "MainMidlet", "--propertiesjad", "Caesar.jad"});
	}
}
