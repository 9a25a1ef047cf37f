package ru.dordaria;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.catalog.CatalogServer;

/**
 * The phone of the tests: MicroEmulator's Headless mode in this JVM, each start with a fresh
 * MIDlet class loader (as a real restart), the memory card and record stores under target/phone
 * (user.home, set by the build), the catalog server stand-in reached through the HTTP proxy
 * setting.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	public static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
	public static final File CARD = new File(HOME, "filesystem");
	public static CatalogServer server;

	private MIDlet midlet;
	private Function<Object[], Object> driver;

	/** A phone never used: no record stores, an empty card E:. */
	public static void reset() throws IOException {
		if (HOME.exists()) {
			try (Stream<Path> files = Files.walk(HOME.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		new File(CARD, "E:").mkdirs();
	}

	public static CatalogServer server() throws IOException {
		if (server == null) {
			server = CatalogServer.start(0, new File("stubs/catalog/data"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		return server;
	}

	public static Phone start() throws Exception {
		return start("ru.dordaria.kuix.Dordaria");
	}

	@SuppressWarnings("unchecked")
	public static Phone start(String midletClass) throws Exception {
		server();
		Phone phone = new Phone();
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "relaxed", "--appclasspath", new File("target/classes").getAbsolutePath()
						+ File.pathSeparator + new File("target/test-classes").getAbsolutePath(), midletClass });
		waitFor("the MIDlet to start", () -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m != null && m != before && m.getClass().getName().equals(midletClass);
		});
		phone.midlet = MIDletBridge.getCurrentMIDlet();
		phone.driver = (Function<Object[], Object>) phone.midlet.getClass().getClassLoader()
				.loadClass("ru.dordaria.PhoneDriver").getDeclaredConstructor().newInstance();
		return phone;
	}

	public boolean isRunning() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	public Object call(String command, Object argument) {
		return driver.apply(new Object[] { command, argument });
	}

	/** Sends an action the way a screen's widget sends it. */
	public void action(String method) {
		call("action", method);
	}

	public void key(int keyCode) {
		call("key", Integer.valueOf(keyCode));
	}

	/** Focuses what shows the text, then presses FIRE on it. */
	public void choose(String text) {
		call("focus", text);
		key(FIRE);
	}

	/** The current screen's text, then the top popup's. */
	public String text() {
		return (String) call("text", null);
	}

	public String waitText(String expected) {
		String[] last = { "" };
		waitFor("\"" + expected + "\" on the screen", () -> (last[0] = text()).contains(expected), last);
		return last[0];
	}

	/** A static method of the running MIDlet's own classes, e.g. a setting. */
	public Object invoke(String className, String method, Object... args) throws Exception {
		Class<?> c = midlet.getClass().getClassLoader().loadClass(className);
		for (java.lang.reflect.Method m : c.getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	public Object setting(String getter) throws Exception {
		return invoke("ru.dordaria.main.AppGlobalSettings", getter);
	}

	public static void waitFor(String what, BooleanSupplier condition, String... shown) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + String.join("", shown));
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
