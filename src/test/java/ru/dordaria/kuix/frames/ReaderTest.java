package ru.dordaria.kuix.frames;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class ReaderTest {

	/** A new phone with the book imported, open in the reader (the first start's tip closed). */
	static Phone open(String fb2, String title) throws Exception {
		Phone.reset();
		Phone phone = Phone.start().toMenu();
		phone.importBook(fb2);
		read(phone, title);
		return phone;
	}

	/** From "my books", opens the book. */
	static void read(Phone phone, String title) {
		phone.choose(title);
		reader(phone, title);
	}

	/** Waits for the reader of that book. */
	static void reader(Phone phone, String title) {
		Phone.waitFor("the reader", () -> phone.text().startsWith(title));
		if (phone.text().contains("Справка")) {
			phone.choose("OK");
		}
	}

	/** Waits until the page drawn stays the same, and returns it. */
	static int[] page(Phone phone) throws Exception {
		int[] last = phone.screenshot();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(150);
			int[] now = phone.screenshot();
			if (Arrays.equals(now, last)) {
				return now;
			}
			last = now;
		}
		throw new AssertionError("the page keeps changing");
	}

	/** The same text at the top of the page, maybe a few pixels lower or higher. */
	static boolean same(int[] a, int[] b) {
		int w = a[0], h = a[1];
		for (int dy = -4; dy <= 4; dy++) {
			boolean equal = true;
			for (int y = h / 10 + 4; equal && y < h * 6 / 10; y++) {
				equal = Arrays.equals(Arrays.copyOfRange(a, 2 + y * w, 2 + y * w + w),
						Arrays.copyOfRange(b, 2 + (y + dy) * w, 2 + (y + dy) * w + w));
			}
			if (equal) {
				return true;
			}
		}
		return false;
	}

	/** The reading position in the .des of the only imported book: block id, descriptor. */
	static int[] position() throws Exception {
		File dir = new File(Phone.CARD, "E:/books/imported").listFiles()[0];
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, dir.getName() + ".des")))) {
			assertEquals(dir.getName(), String.valueOf(in.readInt()));
			in.readUTF();
			in.readUTF();
			in.readInt();
			in.readInt();
			return new int[] { in.readInt(), in.readInt() };
		}
	}

	@Test
	void pagesFollowTheKeysAndTheBookReopensAfterARestartWhereItWasClosed() throws Exception {
		Phone phone = open("book1.fb2", "Дом у реки");
		int[] first = page(phone);
		phone.key(Phone.DOWN);
		int[] second = page(phone);
		phone.key(Phone.DOWN);
		int[] third = page(phone);
		phone.key(Phone.UP);
		assertFalse(same(first, second));
		assertFalse(same(second, third));
		assertTrue(same(second, page(phone)));

		phone.action("showmainmenu");
		phone.choose("Вернуться в каталог");
		phone.waitText("Закрыть книгу?");
		phone.choose("Да");
		phone.waitText("Главное меню");
		int[] position = position();
		assertTrue(position[0] > 0, Arrays.toString(position));

		Phone again = Phone.start().toMenu();
		again.action("localcatalog");
		read(again, "Дом у реки");
		assertTrue(same(second, page(again)));
	}

	@Test
	void settingsFromTheReaderShowInItsNextPage() throws Exception {
		Phone phone = open("book1.fb2", "Дом у реки");
		int[] before = page(phone);
		phone.key('5');
		phone.waitText("Настройки");
		phone.action("fontsizechanged(large)");
		phone.action("textcolorchanged(ffffff)");
		phone.action("backgroundcolorchanged(000000)");
		phone.action("rotatemodechanged(90)");
		phone.action("save");
		reader(phone, "Дом у реки");
		int[] after = page(phone);
		// white on black, the lines turned to columns, thicker, the first (the short book title) at
		// the right from the top (turned clockwise)
		int[] b = look(before, false), a = look(after, true);
		assertEquals(0xFFFFFF, b[0]);
		assertEquals(0x000000, a[0]);
		assertEquals(0xFFFFFF, a[1]);
		assertTrue(b[2] > 40 && b[3] < 15 && a[2] < 15 && a[3] > 40, Arrays.toString(b) + Arrays.toString(a));
		assertTrue(a[4] > b[4] + 2, b[4] + " " + a[4]);
		assertEquals(1, a[5]);
	}

	@Test
	void quitFromTheReaderSavesThePositionThenEnds() throws Exception {
		Phone phone = open("book1.fb2", "Дом у реки");
		phone.key(Phone.DOWN);
		page(phone);
		phone.key('0');
		phone.waitText("Закрыть программу?");
		phone.choose("Да");
		Phone.waitFor("the end", () -> !phone.isRunning());
		assertTrue(position()[0] > 0);
	}

	/**
	 * Of the page between the title and bottom bars: background, brightest pixel, blank rows, blank
	 * columns, the thickest band of text lines (columns if turned) and, if turned, 1 when the
	 * rightmost band has text in its top quarter and none in its bottom one.
	 */
	static int[] look(int[] s, boolean turned) {
		int w = s[0], h = s[1], y0 = h / 10, y1 = h * 9 / 10;
		java.util.Map<Integer, Integer> count = new java.util.HashMap<>();
		int bright = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < w; x++) {
				int p = s[2 + y * w + x] & 0xFFFFFF;
				count.merge(p, 1, Integer::sum);
				bright = Math.max(bright, p);
			}
		}
		int bg = count.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).get().getKey();
		boolean[] rowBlank = new boolean[h], colBlank = new boolean[w];
		Arrays.fill(rowBlank, true);
		Arrays.fill(colBlank, true);
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < w; x++) {
				if ((s[2 + y * w + x] & 0xFFFFFF) != bg) {
					rowBlank[y] = colBlank[x] = false;
				}
			}
		}
		int blankRows = 0, blankCols = 0, band = 0, thickest = 0;
		for (int y = y0; y < y1; y++) {
			blankRows += rowBlank[y] ? 1 : 0;
		}
		for (int x = 0; x < w; x++) {
			blankCols += colBlank[x] ? 1 : 0;
		}
		boolean[] across = turned ? colBlank : rowBlank;
		for (int i = turned ? 0 : y0; i < (turned ? w : y1); i++) {
			band = across[i] ? 0 : band + 1;
			thickest = Math.max(thickest, band);
		}
		int right = w - 1, top = 0, bottom = 0;
		while (turned && colBlank[right]) {
			right--;
		}
		for (int x = right; turned && !colBlank[x]; x--) {
			for (int y = y0; y < y1; y++) {
				if ((s[2 + y * w + x] & 0xFFFFFF) != bg) {
					top |= y < y0 + (y1 - y0) / 4 ? 1 : 0;
					bottom |= y >= y1 - (y1 - y0) / 4 ? 1 : 0;
				}
			}
		}
		return new int[] { bg, bright, blankRows, blankCols, thickest, top & ~bottom };
	}
}
