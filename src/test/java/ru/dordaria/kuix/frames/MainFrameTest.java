/*
 * Walks each main-menu entry to its frame and back. It checks that Exit asks first only while
 * askExit is on and that the MIDlet ends either way. With open-last-book saved, the next start
 * goes straight to the book last read.
 */
package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class MainFrameTest {

	@Test
	void eachEntryOpensItsFrameAndQuitAsksOnlyWhenAskExitIsOn() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.choose("Мои книги");
		phone.waitText("Перейти в Библиотеку?");
		phone.choose("Нет");
		phone.waitText("Мои книги");
		phone.action("return");
		phone.choose("Библиотека");
		phone.waitText("Детская литература");
		phone.action("return");
		phone.choose("Настройки");
		phone.waitText("Спрашивать о выходе");
		phone.action("return");
		phone.choose("Выход");
		phone.waitText("Закрыть программу?");
		// The MIDlet must still run while the exit question is open.
		assertTrue(phone.isRunning());
		phone.choose("Да");
		Phone.waitFor("the MIDlet to end", () -> !phone.isRunning());

		Phone quiet = Phone.start().toMenu();
		// askExit is switched off through the settings class directly, so the next Exit ends
		// without a question.
		quiet.invoke("ru.dordaria.main.AppGlobalSettings", "setAskExit", false);
		quiet.choose("Выход");
		Phone.waitFor("the MIDlet to end", () -> !quiet.isRunning());
	}

	@Test
	void withOpenLastBookOnTheNextStartOpensTheLastBookRead() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.importBook("book1.fb2");
		phone.importBook("book2.fb2");
		phone.action("return");
		phone.action("settings");
		// The option is set by its action rather than through a focused choice, and is then saved.
		phone.action("onopenlastbookchanged(true)");
		phone.action("save");
		phone.action("localcatalog");
		phone.choose("Дорога домой");
		// Waiting for the help popup shows that the reader opened the book.
		phone.waitText("Справка");
		phone.action("quit");
		phone.choose("Да");
		Phone.waitFor("the MIDlet to end", () -> !phone.isRunning());

		Phone next = Phone.start();
		Phone.waitFor("the reader", () -> next.call("widget", "renderer") != null);
		assertTrue(next.text().startsWith("Дорога домой"), next.text());
	}
}
