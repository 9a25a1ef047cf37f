/*
 * Tests the web library frames from a fresh start against CatalogServer. They cover genre,
 * subgenre and author pages, search with paging, and the new and popular lists. They also cover
 * login and download into E:/books/downloaded, and registration with a captcha. The version policy
 * and marketing text the server sends are tested too. Tests read the server's state through
 * Phone.server() and change its settings, setting them back in a finally so later tests run
 * without them. library, search, toLogin and awaitPolicy are the shared steps the tests chain.
 */
package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;
import stubs.catalog.CatalogServer;

/** The web library's jobs, from the MIDlet's start, against the catalog server stand-in. */
class WebcatalogTest {

	/** A new phone in the web library with the genres loaded. */
	private static Phone library() throws Exception {
		// Resets the card, reaches the main menu and opens the library, waiting until the genre
		// list has loaded.
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.choose("Библиотека");
		phone.waitText("Детская литература");
		return phone;
	}

	private static void search(Phone phone, String query) {
		// Types the query into the field with id search, then presses the find button.
		phone.type("search", query);
		phone.choose("Найти");
	}

	/** From the login alert of a download: the login form. */
	private static void toLogin(Phone phone, String book) {
		// Choosing a book offers a download that first asks the user to log in; OK on that alert
		// opens the login form.
		phone.waitText(book);
		phone.choose(book);
		phone.waitText("авторизоваться");
		phone.choose("OK");
		phone.waitText("Логин:");
	}

	private static void awaitPolicy(Phone phone, String policy) {
		// The policy is read again on each poll; an exception from reading it is rethrown
		// unchecked, which ends the wait.
		Phone.waitFor("version policy " + policy, () -> {
			try {
				return policy.equals(phone.setting("getLastVersionPolicy"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void browseGenreSubgenreAuthorsPageTwoAndAnAuthorsBooks() throws Exception {
		Phone phone = library();
		phone.choose("Детская литература");
		phone.waitText("Приключения");
		phone.choose("Сказки");
		phone.waitText("Авторы 1–20 из 22");
		// A page flip left before its wait is over loads nothing over the subgenres.
		phone.action("nextpage");
		phone.action("return");
		phone.waitText("Приключения");
		// After two and a half seconds the screen must still show the subgenres, not a late author
		// page.
		Thread.sleep(2500);
		assertFalse(phone.text().contains("Авторы"), phone.text());
		phone.choose("Сказки");
		String page = phone.waitText("Авторы 1–20 из 22");
		assertTrue(page.contains("Гусев Николай") && !page.contains("Щеглов"), page);
		phone.action("nextpage");
		page = phone.waitText("Щеглов Борис");
		// Page two holds the last two of 22 authors and none from page one.
		assertTrue(page.contains("Авторы 21–22 из 22") && page.contains("Юдина Зоя") && !page.contains("Гусев"), page);
		// A network error says so and lets the user try again.
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the next request fail to connect; the finally puts the old port back even
		// if the wait fails.
		System.setProperty("http.proxyPort", "1");
		try {
			phone.choose("Юдина");
			phone.waitText("Ошибка:");
			phone.choose("OK");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After OK no popup may stay, and the same choice then loads the author's single book.
		assertFalse(phone.text().contains("[popup]"), phone.text());
		phone.choose("Юдина");
		assertTrue(phone.waitText("Книги 1–1 из 1").contains("Сказка о ночной грозе"));
	}

	@Test
	void searchPagesOnOrSaysNothingFoundAndUploadsTheStatistic() throws Exception {
		Phone phone = library();
		search(phone, "сказка");
		// Twenty results fit on a page, so 22 matches make two pages.
		assertTrue(phone.waitText("Книги 1–20 из 22").contains("Сказка о медном ключе"));
		phone.choose("Следующие");
		String page = phone.waitText("Книги 21–22 из 22");
		assertTrue(page.contains("Сказка о ночной грозе") && !page.contains("Сказка о медном ключе"), page);
		phone.action("return");
		phone.waitText("Детская литература");
		search(phone, "нет такой книги");
		phone.waitText("ничего не найдено");
		// The search also uploads a statistic carrying the app guid, and the answer sets the
		// stored version policy.
		assertEquals(phone.setting("getAppGuid"), Phone.server().lastStatistic().get("guid"));
		assertEquals("uptodate", phone.setting("getLastVersionPolicy"));
	}

	@Test
	void newAndPopularBooks() throws Exception {
		Phone phone = library();
		phone.choose("Новинки");
		String list = phone.waitText("Книги 1–10 из 10");
		// The new and popular lists hold ten books each and are told apart by one title each.
		assertTrue(list.contains("Станция на Луне") && !list.contains("Башня ветров"), list);
		phone.action("return");
		phone.waitText("Детская литература");
		phone.choose("Популярные");
		list = phone.waitText("Книги 1–10 из 10");
		assertTrue(list.contains("Башня ветров") && !list.contains("Станция на Луне"), list);
	}

	@Test
	void downloadAfterLoginOpensInTheReaderThenOffersToOpenAndCancelLeavesNothing() throws Exception {
		Phone phone = library();
		phone.choose("Новинки");
		toLogin(phone, "Станция на Луне");
		phone.type("login", "reader");
		phone.type("password", "secret");
		phone.choose("Войти");
		// After logging in, the interrupted download is offered again.
		phone.waitText("Продолжить загрузку книги?");
		phone.choose("Да");
		phone.waitText("Книга успешно загружена на флэш карту. Хотите открыть книгу?");
		// The book lands in its own folder named by its id; the fb2 must match book3.fb2, no .zip
		// may remain, and index and data must be written.
		File dir = new File(Phone.CARD, "E:/books/downloaded/13");
		assertArrayEquals(Files.readAllBytes(new File("stubs/catalog/data/book3.fb2").toPath()),
				Files.readAllBytes(new File(dir, "13").toPath()));
		assertFalse(new File(dir, "13.zip").exists());
		assertTrue(new File(dir, "13.index").length() > 0 && new File(dir, "13.data").length() > 0);
		phone.choose("Да");
		phone.waitText("Справка по программе");
		assertNotNull(phone.call("widget", "renderer"));

		phone.choose("OK");
		phone.action("return");
		phone.waitText("Закрыть книгу?");
		phone.choose("Да");
		phone.waitText("Мои книги");
		phone.choose("Библиотека");
		phone.waitText("Детская литература");
		phone.choose("Новинки");
		phone.waitText("Станция на Луне");
		// A book that fails to open stays on the card.
		new File(dir, "13.index").delete();
		phone.choose("Станция на Луне");
		// A book already on the card is offered for opening instead of a new download.
		phone.waitText("Книга уже загружена на флэш карту. Хотите открыть книгу?");
		phone.choose("Да");
		phone.waitText("Ошибка:");
		phone.choose("OK");
		assertTrue(new File(dir, "13").exists());
		// The stand-in answers at once, so the cancel comes right after the start.
		phone.choose("Стихи о дороге");
		phone.action("cancelloading");
		Thread.sleep(1000);
		// The cancelled download must leave no folder of its own and no popup behind.
		assertFalse(new File(Phone.CARD, "E:/books/downloaded/9").exists());
		assertFalse(phone.text().contains("[popup]"), phone.text());
	}

	@Test
	void registrationShowsTheCaptchaRefusesAWrongAnswerThenRegistersAndLogsIn() throws Exception {
		Phone phone = library();
		phone.choose("Популярные");
		toLogin(phone, "Башня ветров");
		phone.choose("Регистрация");
		phone.waitText("Число с картинки");
		// Counts pixels of the captcha's digit colour over the whole canvas; more than 100 show
		// that the image was drawn.
		int[] shot = phone.screenshot();
		int ink = 0;
		for (int i = 2; i < shot.length; i++) {
			ink += (shot[i] & 0xffffff) == 0x28286e ? 1 : 0; // the captcha's digits
		}
		assertTrue(ink > 100, "captcha pixels: " + ink);
		phone.type("login", "novice");
		phone.type("password", "pass");
		phone.choose("Зарегистрироваться");
		phone.waitText("Введите число с картинки цифрами");
		phone.choose("OK");
		// "0" is sent as a wrong answer so that the server refuses it with an error popup.
		phone.type("captcha", "0");
		phone.choose("Зарегистрироваться");
		phone.waitText("Произошла ошибка: Неверно введено число с картинки");
		phone.choose("OK");
		CatalogServer server = Phone.server();
		// The right answer comes from the server's record of the captcha it last issued.
		phone.type("captcha", server.captchaAnswer(server.lastCaptchaId()));
		phone.choose("Зарегистрироваться");
		phone.waitText("Авторизация прошла успешно");
		// A logged-in phone holds a non-empty session id.
		assertNotEquals("", phone.setting("getCurrentSessionId"));
	}

	@Test
	void versionPolicyAtStartAsksToUpdateShowsAMarketingTextOnceAndForceCloses() throws Exception {
		CatalogServer server = Phone.server();
		try {
			Phone phone = library();
			// The phone learns the policy only from a server answer, so a search is made and the
			// stored policy awaited before restarting.
			server.setSetting("versionpolicy", "updatenotify");
			search(phone, "сказка");
			awaitPolicy(phone, "updatenotify");
			// A start without toMenu lets the update question show first.
			phone = Phone.start();
			phone.waitText("Доступна новая версия программы!");
			phone.choose("Нет");
			phone.waitText("Мои книги");

			server.setSetting("versionpolicy", "uptodate");
			server.setSetting("marketingalert", "Скидки недели");
			phone.choose("Библиотека");
			phone.waitText("Детская литература");
			search(phone, "сказка");
			awaitPolicy(phone, "uptodate");
			// The marketing text shows on the first start after it is set, and the start after
			// that shows the file access prompt without it.
			Phone.start().waitText("Скидки недели");
			phone = Phone.start();
			assertFalse(phone.waitText("разрешить работу с файлами").contains("Скидки"));

			server.setSetting("versionpolicy", "forceclose");
			phone.toMenu().choose("Библиотека");
			phone.waitText("Детская литература");
			search(phone, "сказка");
			// p is a separate variable because phone is reassigned and a lambda can capture only
			// an effectively final one.
			Phone p = phone;
			Phone.waitFor("the MIDlet to end", () -> !p.isRunning());
			Phone next = Phone.start();
			// The forceclose policy stored from the last answer ends even a new start on its own.
			Phone.waitFor("the MIDlet to end at start", () -> !next.isRunning());
		} finally {
			// Both settings go back to null even when an assertion fails, so later tests start
			// without them.
			server.setSetting("versionpolicy", null);
			server.setSetting("marketingalert", null);
		}
	}

	@Test
	void aGenreWithoutSubgenresListsItsAuthorsEachWithItsOwnName() throws Exception {
		Phone phone = library();
		// A genre without subgenres leads straight to its author page.
		phone.choose("Поэзия");
		String page = phone.waitText("Авторы 1–2 из 2");
		// the second author has no middle name in the answer
		assertTrue(page.contains("Ветрова Мария Андреевна") && page.contains("Яковлев Кирилл")
				&& !page.contains("Кирилл Андреевна"), page);
	}
}
