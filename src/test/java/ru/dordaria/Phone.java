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

	/** A phone never used: no record stores, an empty card E:. The MIDlet still running ends first. */
	public static void reset() throws Exception {
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		if (running != null && !MIDletBridge.getMIDletContext(running).isLauncher()) {
			MIDletBridge.getMIDletAccess(running).destroyApp(true);
			waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != running);
		}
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
				"--appclassloader", "relaxed", "--appclasspath", System.getProperty("phone.appcp",
						new File("target/classes") + File.pathSeparator + new File("target/test-classes")), midletClass });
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

	/** Waits for the text, focuses what shows it, then presses FIRE on it. */
	public void choose(String text) {
		waitText(text);
		call("focus", text);
		key(FIRE);
	}

	/** From the main menu: a new phone's reader gets past the file notice to the main menu. */
	public Phone toMenu() {
		waitText("разрешить работу с файлами");
		action("scrollable_alert_ok");
		waitText("Главное меню");
		return this;
	}

	/**
	 * From the main menu, imports a book of the catalog stand-in's data through the file browser
	 * and ends on "my books".
	 */
	public void importBook(String fb2) throws IOException {
		Files.copy(new File("stubs/catalog/data", fb2).toPath(), new File(CARD, "E:/" + fb2).toPath());
		action("localcatalog");
		if (waitText("Перейти в Библиотеку?|Назад").contains("Перейти в Библиотеку?")) {
			choose("Нет");
		}
		action("import");
		choose("E:/");
		choose(fb2);
		waitText("Книга успешно добавлена");
		choose("OK");
		new File(CARD, "E:/" + fb2).delete();
		action("return");
		waitText("Мои книги");
	}

	/** Types into the text field of that id (in the top popup, else on the screen). */
	public void type(String id, String text) {
		call("type", id + "=" + text);
	}

	/** The current screen's text, then the top popup's. */
	public String text() {
		return (String) call("text", null);
	}

	/** The canvas as drawn: width, height, then the RGB pixels. */
	public int[] screenshot() {
		return (int[]) call("screenshot", null);
	}

	/** Waits until the screen shows the text (or one of the texts parted by '|'). */
	public String waitText(String expected) {
		String[] last = { "" };
		waitFor("\"" + expected + "\" on the screen",
				() -> Stream.of(expected.split("\\|")).anyMatch((last[0] = text())::contains), last);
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
