package ru.dordaria.megaconverter.renderer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.Test;

import ru.dordaria.Phone;

class RenderingTest {

	@Test
	void linesKeepEveryWordInTheWidthAndTheTopLinesDescriptorFindsItAgainAtAnotherWidth() throws Exception {
		Phone.reset();
		Phone phone = Phone.start();
		// a word wider than a line, then numbered words; "с19" ends a verse line
		StringBuffer text = new StringBuffer("Длинноесловокотороеневлезаетводнустрокуэкрана");
		for (int i = 1; i <= 40; i++) {
			text.append(i % 3 == 0 ? " слово" : i == 20 ? "\nс" : " с").append(i);
		}
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Vector<?> lines = (Vector<?>) phone.invoke(TextUtils.class.getName(), "wrap", text.toString(), font, 122);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			Object[] line = (Object[]) lines.get(i);
			Vector<?> words = (Vector<?>) line[0];
			int[] steps = (int[]) line[1];
			String last = (String) words.lastElement();
			int end = font.stringWidth(last);
			for (int j = 0; j < words.size() - 1; j++) {
				end += steps[j];
				assertTrue(steps[j] >= font.stringWidth((String) words.get(j)) + font.charWidth(' '), "a space between words");
			}
			// a line broken for the width is justified to it; the others end within it
			boolean split = (Boolean) line[2], full = !split && i < lines.size() - 1 && !last.equals("с19");
			assertTrue(full && words.size() > 1 ? end == 122 : end <= 122, i + " " + words);
			for (Object word : words) {
				joined.append(word).append(' ');
			}
			// a split word goes on in the next line
			joined.setLength(joined.length() - (split ? 1 : 0));
			joined.append(last.equals("с19") ? "\n" : "");
		}
		assertEquals(text.toString().replace("\n", " \n") + " ", joined.toString());

		for (boolean title : new boolean[] { false, true }) {
			String[] same = (String[]) phone.invoke(RendererProbe.class.getName(), "topLines", title, text.toString(), 176, 176);
			String[] other = (String[]) phone.invoke(RendererProbe.class.getName(), "topLines", title, text.toString(), 176, 120);
			for (int i = 0; i < same.length; i += 2) {
				assertEquals(same[i], same[i + 1], title + " " + i);
				// the first top line starts with the rest of the long word, cut elsewhere at 120
				String firstWord = other[i].split(" ")[0];
				assertTrue(i == 0 || Arrays.asList(other[i + 1].split(" ")).contains(firstWord), title + " " + firstWord + ": " + other[i + 1]);
			}
		}
	}
}
