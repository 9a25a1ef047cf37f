/*
 * Tests the "Мои книги" list. After a restart it shows the titles and authors of imported books.
 * On an empty list, an alert leads either to the library or to the empty list. Opening a book
 * brings up the reader, seen by its renderer widget. Deleting one book must remove its folder and
 * its row and leave the other book's file intact.
 */
package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class LocalCatalogFrameTest {

	static final File IMPORTED = new File(Phone.CARD, "E:/books/imported");

	/**
	 * Resets the card and imports two books in the same session.
	 */
	private static Phone twoBooks() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.importBook("book1.fb2");
		phone.importBook("book2.fb2");
		return phone;
	}

	@Test
	void withBooksOnTheCardTheListShowsTheirTitlesAndAuthors() throws Exception {
		twoBooks();
		// A fresh start reads the list back from the card rather than from the session that
		// imported.
		Phone phone = Phone.start().toMenu();
		phone.choose("Мои книги");
		String list = phone.waitText("Дорога домой");
		for (String s : new String[] { "Дом у реки", "Березин Иван Петрович", "Ветрова Мария Андреевна" }) {
			assertTrue(list.contains(s), list);
		}
	}

	@Test
	void withNoBooksTheAlertOffersTheLibraryOrTheEmptyList() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.action("localcatalog");
		phone.choose("Да");
		phone.waitText("Детская литература");
		phone.action("return");
		phone.action("localcatalog");
		phone.choose("Нет");
		assertEquals("Мои книги\nНазад\nМеню", phone.waitText("Мои книги"));
	}

	@Test
	void openingABookBringsUpTheReader() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.importBook("book1.fb2");
		phone.choose("Дом у реки");
		// The reader counts as open once a widget with id renderer is on the screen.
		Phone.waitFor("the reader", () -> phone.call("widget", "renderer") != null);
		assertTrue(phone.text().startsWith("Дом у реки"), phone.text());
	}

	@Test
	void deletingABookRemovesItsFolderAndItsRowOnly() throws Exception {
		Phone phone = twoBooks();
		assertEquals(2, IMPORTED.listFiles().length);
		// Focusing the row that shows the title makes deleteask act on that book.
		phone.call("focus", "Дорога домой");
		phone.action("deleteask");
		phone.choose("Да");
		String list = phone.waitText("Мои книги");
		assertFalse(list.contains("Дорога домой"), list);
		assertTrue(list.contains("Дом у реки"), list);
		File[] left = IMPORTED.listFiles();
		assertEquals(1, left.length);
		// The book left must still be book1's file, unchanged.
		assertArrayEquals(Files.readAllBytes(new File("stubs/catalog/data/book1.fb2").toPath()),
				Files.readAllBytes(new File(left[0], left[0].getName()).toPath()));
	}
}
