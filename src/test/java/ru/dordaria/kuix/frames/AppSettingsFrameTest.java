/*
 * Changes the font size, text colour, background and exit question in the settings frame and
 * checks that the example area turns to white text on a black box. It saves with the left soft key
 * and restarts to read the stored values. A later change left with the right soft key must be
 * dropped. change focuses a choice by its shown label and steps it with RIGHT presses.
 * blackBoxWithWhiteText inspects the screenshot taken by bottom.
 */
package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class AppSettingsFrameTest {

	/** Focuses the first choice showing the label, then steps it right. */
	private static void change(Phone phone, String label, int steps) {
		phone.call("focus", label);
		for (int i = 0; i < steps; i++) {
			phone.key(Phone.RIGHT);
		}
	}

	/** Rows of the canvas painted all black, and whether white pixels lie between them. */
	private static boolean blackBoxWithWhiteText(int[] shot) {
		// first and last are the first and last rows that are black across the whole width; both
		// stay -1 when no row is.
		int w = shot[0], first = -1, last = -1;
		for (int y = 0; y < shot[1]; y++) {
			boolean black = true;
			for (int x = 0; x < w && black; x++) {
				black = (shot[2 + y * w + x] & 0xFFFFFF) == 0;
			}
			if (black) {
				first = first < 0 ? y : first;
				last = y;
			}
		}
		// Scans every pixel from the first black row up to the start of the last one. The first >=
		// 0 test ends the loop at once when no row is black, and a single black row gives an empty
		// range and false.
		for (int i = 2 + first * w; first >= 0 && i < 2 + last * w; i++) {
			if ((shot[i] & 0xFFFFFF) == 0xFFFFFF) {
				return true;
			}
		}
		return false;
	}

	/** The screen scrolled to its end (the example area). */
	private static int[] bottom(Phone phone) {
		// Twenty DOWN presses are taken as enough to reach the end of the settings list.
		for (int i = 0; i < 20; i++) {
			phone.key(Phone.DOWN);
		}
		return phone.screenshot();
	}

	@Test
	void savedChangesHoldAfterARestartReturnDropsThemAndTheExampleTakesTheColours() throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.action("settings");
		phone.waitText("Спрашивать о выходе");
		// Before any change, the default colours must not show the black box.
		assertFalse(blackBoxWithWhiteText(bottom(phone)));
		change(phone, "Мелкий", 2);
		change(phone, "Белый", 1);
		change(phone, "Черный", 1);
		change(phone, "Да", 1);
		assertTrue(blackBoxWithWhiteText(bottom(phone)));
		phone.key(Phone.SOFT_LEFT);
		phone.waitText("Главное меню");

		phone = Phone.start().toMenu();
		assertEquals(16, phone.setting("getParagraphFontSize"));
		assertEquals(0xFFFFFF, phone.setting("getTextColor"));
		assertEquals(0, phone.setting("getBackgroundColor"));
		assertEquals(false, phone.setting("getAskExit"));
		phone.action("settings");
		change(phone, "Крупный", 1);
		phone.waitText("Мелкий");
		// The right soft key leaves without saving, so the size read below is still the one saved
		// earlier.
		phone.key(Phone.SOFT_RIGHT);
		phone.waitText("Главное меню");
		assertEquals(16, phone.setting("getParagraphFontSize"));
	}
}
