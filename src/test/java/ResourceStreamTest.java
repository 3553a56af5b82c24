/*
 * GameCanvas, MainMidlet and Sprite are defined afresh by ChunkLoader, so every resource they open
 * passes through its getResourceAsStream. That method records the name in the shared list and
 * wraps the stream so each bulk read returns at most 3 bytes. Each test calls private static
 * methods of the reloaded class by reflection and compares the fields they fill with the same
 * bytes read directly from the test's classpath.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The game's resource reading: GameCanvas (and the MIDlet it looks its resources up through) is loaded anew by a
 * class loader that notes each resource asked for and whose streams give at most 3 bytes per read(byte[], int, int),
 * as a phone's JAR stream may deliver them.
 */
public class ResourceStreamTest {
	/**
	 * Served in place of Sty.bin; the test expects bytes 3 to 12 as the first style set's first
	 * entry and bytes 13 to 21 as its second, and does not compare the leading three.
	 */
	static final byte[] STYLES = {1, 2, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

	/**
	 * Static and never cleared, so names accumulate across both tests and every loader instance.
	 */
	static final List<String> asked = new ArrayList<String>();

	static final class ChunkLoader extends ClassLoader {
		ChunkLoader() {
			super(ResourceStreamTest.class.getClassLoader());
		}

		/**
		 * Only these three classes are defined here; all others are delegated, so platform and
		 * test classes stay shared with the parent loader.
		 */
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.equals("GameCanvas") && !name.equals("MainMidlet") && !name.equals("Sprite")) {
				return super.loadClass(name, resolve);
			}
			// Reusing an already defined class matters because defining the same name twice in one
			// loader throws LinkageError.
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] b = bytes(getParent().getResourceAsStream(name + ".class"));
				c = defineClass(name, b, 0, b.length);
			}
			return c;
		}

		public InputStream getResourceAsStream(String name) {
			asked.add(name);
			// Only Sty.bin is replaced; every other name is read from the parent loader.
			InputStream in = name.equals("Sty.bin") ? new ByteArrayInputStream(STYLES) : getParent().getResourceAsStream(name);
			return new FilterInputStream(in) {
				public int read(byte[] b, int off, int len) throws IOException {
					// Only the three-argument read is capped, so a reader that expects one call to
					// fill its buffer gets partial data.
					return super.read(b, off, Math.min(len, 3));
				}
			};
		}
	}

	static byte[] bytes(InputStream in) {
		try {
			// readFully loops over the capped reads until the array is full; an IOException
			// becomes an AssertionError so the test fails.
			byte[] b = new byte[in.available()];
			new DataInputStream(in).readFully(b);
			return b;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void call(Class<?> c, String name, Object... args) throws Exception {
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					m.invoke(null, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// the image made from the read bytes needs the emulator's device; the bytes are what is checked
				}
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void resourcesArrivingInSmallChunksAreReadWhole() throws Exception {
		// A new loader per test gives the class's static fields their declared values again.
		Class<?> game = new ChunkLoader().loadClass("GameCanvas");
		call(game, "allocBuffers", 4096); // palettes and styles
		byte[] pal = bytes(getClass().getResourceAsStream("/Pal.bin"));
		assertArrayEquals(Arrays.copyOfRange(pal, 3, 13), ((byte[][]) field(game, "palettes"))[0]);
		byte[][] style = ((byte[][][]) field(game, "colorStyles"))[0];
		assertArrayEquals(Arrays.copyOfRange(STYLES, 3, 13), style[0]);
		assertArrayEquals(Arrays.copyOfRange(STYLES, 13, 22), style[1]);

		byte[] pack = bytes(getClass().getResourceAsStream("/99"));
		byte[] entry11 = Arrays.copyOfRange(pack, 2667 + 2, 2667 + 2 + 412); // offset and length of entry 11
		// The key puts the pack number in the high byte and the entry in the low byte: 99 << 8 |
		// 11 = 25355.
		call(game, "loadImageFromPack", (short) (99 << 8 | 11), (byte) 0, null);
		assertArrayEquals(entry11, Arrays.copyOf((byte[]) field(game, "imageRecord"), 412));
		// Clearing the record means the second load must write the entry's bytes itself; leftovers
		// from the first call cannot pass the check.
		Arrays.fill((byte[]) field(game, "imageRecord"), (byte) 0);
		call(game, "loadImagesFromPack", (byte) 99, new javax.microedition.lcdui.Image[1], new short[] {0},
				new short[][] {{11, 0, -1, -1}}, (byte) 0, null);
		assertArrayEquals(entry11, Arrays.copyOf((byte[]) field(game, "imageRecord"), 412));
	}

	@Test
	public void soundEffectsAreLookedUpAmongTheMidletsResources() throws Exception {
		Class<?> game = new ChunkLoader().loadClass("GameCanvas");
		set(game, "soundOn", true);
		// Class.getResourceAsStream drops the leading slash before asking the loader, so the list
		// holds "s02".
		call(game, "playSound", "/s02");
		assertTrue(asked.toString(), asked.contains("s02"));
	}
}
