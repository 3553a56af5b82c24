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
}
