/*
 * Imports books through the file browser of "Мои книги". An fb2 chosen on the card is copied into
 * its own folder under E:/books/imported, converted into .des, .data, .index and .toc files, and
 * listed with its author. A large generated book is imported twice and cancelled each time. One
 * cancel comes right after the loading popup appears and the other once conversion passes 10%.
 * Each cancel must leave the folder empty and no popup open.
 */
package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class FileBrowserFrameTest {

	static final File IMPORTED = new File(Phone.CARD, "E:/books/imported");

	/**
	 * Starts on a reset card, refuses the offer to go to the library, and opens the browser from
	 * the empty book list.
	 */
	private static Phone browser() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.action("localcatalog");
		phone.choose("Нет");
		phone.waitText("Мои книги");
		phone.action("import");
		return phone;
	}

	@Test
	void aChosenFb2IsCopiedConvertedAndListed() throws Exception {
		Phone phone = browser();
		File fb2 = new File(Phone.CARD, "E:/fb/book2.fb2");
		fb2.getParentFile().mkdirs();
		Files.copy(new File("stubs/catalog/data/book2.fb2").toPath(), fb2.toPath());
		phone.choose("E:/");
		phone.choose("fb/");
		phone.waitText("book2.fb2");
		// Going up twice and back down checks "../" navigation before the file is picked.
		phone.choose("../");
		phone.waitText("books/");
		phone.choose("../");
		phone.choose("E:/");
		phone.choose("fb/");
		phone.choose("book2.fb2");
		phone.waitText("Книга успешно добавлена");
		phone.choose("OK");
		phone.action("return");
		String list = phone.waitText("Ветрова Мария Андреевна");
		assertTrue(list.startsWith("Мои книги\nДорога домой"), list);
		File[] dirs = IMPORTED.listFiles();
		assertEquals(1, dirs.length);
		String id = dirs[0].getName();
		// The copy in the book's folder must match the chosen file byte for byte and is named as
		// its folder.
		assertArrayEquals(Files.readAllBytes(fb2.toPath()), Files.readAllBytes(new File(dirs[0], id).toPath()));
		for (String end : new String[] { ".des", ".data", ".index", ".toc" }) {
			assertTrue(new File(dirs[0], id + end).length() > 0, end);
		}
	}

	/** A book of a few MB, so that both steps take a while. */
	private static void bigBook(String name) throws Exception {
		// The text is cut at the first <section> and at the last </body>. The part between is
		// repeated 2000 times, with the head and the tail kept once each.
		String book = new String(Files.readAllBytes(new File("stubs/catalog/data/book1.fb2").toPath()), "UTF-8");
		int from = book.indexOf("<section>"), to = book.lastIndexOf("</body>");
		StringBuilder sb = new StringBuilder(book.substring(0, from));
		for (int i = 0; i < 2000; i++) {
			sb.append(book, from, to);
		}
		Files.write(new File(Phone.CARD, "E:/" + name).toPath(), sb.append(book.substring(to)).toString().getBytes("UTF-8"));
	}

	private static int progress(Phone phone) {
		String t = phone.text();
		int end = t.indexOf('%');
		// Reads the number between the line start and the first '%': text "Загрузка книги...\n42%"
		// gives 42, and -1 while no percent sign shows.
		return end < 0 ? -1 : Integer.parseInt(t.substring(t.lastIndexOf('\n', end) + 1, end));
	}

	@Test
	void importShowsProgressAndCancelLeavesNothingInCopyOrConversion() throws Exception {
		Phone phone = browser();
		bigBook("big.fb2");
		phone.choose("E:/");
		// Step 0 cancels as soon as the popup shows; step 1 waits until conversion is past 10%.
		for (int step = 0; step < 2; step++) {
			phone.choose("big.fb2");
			String popup = phone.waitText("Загрузка книги...");
			assertTrue(popup.contains("Отмена"), popup);
			if (step == 1) {
				Phone.waitFor("the conversion", () -> progress(phone) > 10);
			}
			phone.choose("Отмена");
			Phone.waitFor("nothing left of the book", () -> IMPORTED.list().length == 0,
					" after a cancel in step " + step, phone.text());
			// The extra half second checks that nothing reappears after the folder first empties.
			Thread.sleep(500);
			assertEquals(0, IMPORTED.list().length);
			assertFalse(phone.text().contains("[popup]"), phone.text());
		}
		phone.action("return");
		assertEquals("Мои книги\nНазад\nМеню", phone.waitText("Мои книги"));
	}
}
