package ru.dordaria.kuix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class StartTest {

	@Test
	void firstStartMakesGuidCatalogAndMenuThenTheNextStartKeepsTheGuid() throws Exception {
		Phone.reset();
		Phone phone = Phone.start();
		String text = phone.waitText("разрешить работу с файлами");
		String guid = (String) phone.setting("getAppGuid");
		assertEquals(32, guid.length());
		assertTrue(new File(Phone.CARD, "E:/books").isDirectory());
		phone.action("scrollable_alert_ok");
		phone.waitText("Мои книги");

		phone = Phone.start();
		phone.waitText("разрешить работу с файлами");
		phone.action("scrollable_alert_ok");
		phone.waitText("Мои книги");
		assertEquals(guid, phone.setting("getAppGuid"));
	}
}
