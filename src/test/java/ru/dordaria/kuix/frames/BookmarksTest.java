/*
 * Tests bookmarks and contents in the reader. Key 2 asks for a bookmark title and refuses an empty
 * one. Key 3 lists the bookmarks, and choosing one reopens the reader on the page where it was
 * made, judged by ReaderTest's page and same. Key 4 lists the chapters named "Глава" and says so
 * when a book has none. block reads the book's .toc, so the reading position saved after a chapter
 * jump can be checked against it.
 */
package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;
import static ru.dordaria.kuix.frames.ReaderTest.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class BookmarksTest {

	/**
	 * Opens the title dialog, types into the bookmarkname field, and confirms both the dialog and
	 * the saved notice.
	 */
	private static void bookmark(Phone phone, String title) {
		phone.key('2');
		phone.waitText("Название закладки");
		phone.type("bookmarkname", title);
		phone.choose("OK");
		phone.waitText("Закладка сохранена");
		phone.choose("OK");
	}

	@Test
	void aBookmarkNeedsATitleAndOpensTheReaderWhereItWasMade() throws Exception {
		Phone phone = open("book1.fb2", "Дом у реки");
		phone.key(Phone.DOWN);
		int[] marked = page(phone);
		phone.key('2');
		// OK with no title typed must be refused.
		phone.choose("OK");
		phone.waitText("Название закладки не должно быть пустым");
		phone.choose("Да");
		bookmark(phone, "У калитки");
		phone.key(Phone.DOWN);
		int[] later = page(phone);
		bookmark(phone, "Тетрадь бабушки");
		// Moving on after the second bookmark means the page shown when the list opens is neither
		// marked page.
		phone.key(Phone.DOWN);
		assertFalse(same(marked, later));

		phone.key('3');
		assertTrue(phone.waitText("Тетрадь бабушки").contains("У калитки"));
		phone.choose("У калитки");
		reader(phone, "Дом у реки");
		assertTrue(same(marked, page(phone)));
	}

	@Test
	void chaptersNamedGlavaAreTheContentsAndABookWithoutThemHasNone() throws Exception {
		Phone phone = open("book1.fb2", "Дом у реки");
		phone.key('4');
		String contents = phone.waitText("Оглавление");
		assertTrue(contents.matches("(?s).*Глава 1.*Глава 2.*Глава 3.*"), contents);
		assertFalse(contents.contains("Приезд"));
		phone.choose("Глава 2");
		reader(phone, "Дом у реки");
		page(phone);
		phone.key('1');
		phone.choose("Да");
		phone.waitText("Главное меню");
		// Closing the book stores its position, whose block must equal the .toc block of "Глава
		// 2", which shows that the jump went to that chapter.
		assertEquals(block("Глава 2"), position()[0]);

		phone = open("book3.fb2", "Летний дождь");
		phone.key('4');
		phone.waitText("У книги нет оглавления");
	}

	/** The block of the entry of the imported book's .toc. */
	private static int block(String entry) throws Exception {
		// Each .toc record is a UTF name, an int block, another int and two UTF strings; only the
		// name and block are used. With no match, reading runs past the end and throws.
		File dir = new File(Phone.CARD, "E:/books/imported").listFiles()[0];
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, dir.getName() + ".toc")))) {
			while (true) {
				String name = in.readUTF();
				int block = in.readInt();
				in.readInt();
				in.readUTF();
				in.readUTF();
				if (name.contains(entry)) {
					return block;
				}
			}
		}
	}
}
