/*
 * Starts the MIDlet on a reset card and checks its first-start work. That work is a 32-character
 * app guid kept across a restart and the E:/books catalog. With the card root gone, an error shows
 * over the main menu. A debug MIDlet converts a book placed at E/3 into four non-empty side files.
 */
package ru.dordaria.kuix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class StartTest {

	@Test
	void firstStartMakesGuidCatalogAndMenuThenTheNextStartKeepsTheGuid() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		String guid = (String) phone.setting("getAppGuid");
		assertEquals(32, guid.length());
		assertTrue(new File(Phone.CARD, "E:/books").isDirectory());

		phone = Phone.start().toMenu();
		assertEquals(guid, phone.setting("getAppGuid"));
	}

	@Test
	void withNoCardTheCatalogCannotBeMade() throws Exception {
		Phone.reset();
		// Deleting the card's E: folder leaves nowhere for the catalog to be made.
		new File(Phone.CARD, "E:").delete();
		Phone phone = Phone.start();
		assertTrue(phone.waitText("Не удалось создать служебные файлы").contains("Главное меню"));
		assertEquals("Card", phone.setting("getSdCardName"));
	}

	@Test
	void debugMidletConvertsTheBookAtE3() throws Exception {
		Phone.reset();
		File dir = new File(Phone.CARD, "E");
		dir.mkdirs();
		Files.copy(new File("stubs/catalog/data/book1.fb2").toPath(), new File(dir, "3").toPath());
		// System.err is swapped for a buffer because the converter's outcome is seen only in its
		// log; the finally restores it even if the wait fails.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true, "UTF-8"));
		try {
			Phone.start("ru.dordaria.debug.DebugMidlet");
			// The pattern accepts "error" too, so the wait ends either way, and the assertion
			// below tells which outcome came.
			Phone.waitFor("the converter", () -> log.toString().matches("(?s).*Converter operation (success|error).*"));
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Converter operation success"), log.toString());
		for (String end : new String[] { ".data", ".index", ".des", ".toc" }) {
			assertTrue(new File(dir, "3" + end).length() > 0, end);
		}
	}
}
