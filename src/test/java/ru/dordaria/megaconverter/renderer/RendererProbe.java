package ru.dordaria.megaconverter.renderer;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Test-only, run inside the MIDlet's class loader through phone.invoke (the emulator's fonts): lays
 * a text out as the reader does.
 */
public class RendererProbe {

	/**
	 * Lays the text out as a title or a paragraph at width1 and, for each top line from 1 on, draws
	 * it with that line first and lays it out again at width2: per top line, its words at width1,
	 * then those of the line its descriptor finds at width2.
	 */
	public static String[] topLines(boolean title, String text, int width1, int width2) {
		RenderingElement first = element(title, text, width1);
		Font font = title ? first.getRenderingSettings().getTitleFont() : first.getRenderingSettings().getParagraphFont();
		int lineHeight = font.getHeight();
		int lines = first.getHeight() / lineHeight;
		String[] found = new String[lines * 2 - 2];
		for (int top = 1; top < lines; top++) {
			first.render(Image.createImage(width1, 400).getGraphics(), 4, 5 - top * lineHeight);
			int descriptor = first.getDescriptorOfTopVisibleAreaY();
			int line = element(title, text, width2).getTopVisibleAreaYbyDescriptor(descriptor) / lineHeight;
			found[top * 2 - 2] = words(text, font, width1, top);
			found[top * 2 - 1] = words(text, font, width2, line);
		}
		return found;
	}

	private static RenderingElement element(boolean title, String text, int width) {
		RenderingLayoutSettings settings = new RenderingLayoutSettings();
		settings.setElementsRenderingWidth(width);
		settings.setParagraphFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		settings.setTitleFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		RenderingElement element = title ? (RenderingElement) new RenderingElementTitle(settings)
				: new RenderingElementParagraph(settings);
		element.setText(text);
		return element;
	}

	private static String words(String text, Font font, int width, int line) {
		Vector words = (Vector) ((Object[]) TextUtils.wrap(text, font, width - 8).elementAt(line))[0];
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < words.size(); i++) {
			b.append(words.elementAt(i)).append(' ');
		}
		return b.toString();
	}
}
