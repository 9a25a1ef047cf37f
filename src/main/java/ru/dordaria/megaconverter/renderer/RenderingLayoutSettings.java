package ru.dordaria.megaconverter.renderer;

import javax.microedition.lcdui.Font;

/**
 * Plain settings holder. Defaults are white background, black text and margins of 5, 10 and 4
 * pixels. Width stays 0 and fonts stay null until set, and layout reads them as soon as element
 * text is set.
 */
public class RenderingLayoutSettings {

	// ширина отображения в пикселях
	private int elementsRenderingWidth;

    // цвет фона
    private int backgroundColor = 0xFFFFFF;

    // цвет текста книги
    private int textColor = 0x000000;

    private int interline = 0;

    // шрифт, которым печатаются параграфы
    private Font paragraphFont;

    // шрифт, которым печатаются заголовки
    private Font titleFont;

	// верхний отступ параграфа
	private int paragraphMarginTop = 5;

	// верхний отступ заголовка
	private int titleMarginTop = 10;

	// отступ, с которого и до которого идет рисование
	private int layoutElementsMargin = 4;
	
	public RenderingLayoutSettings () {
	}

	// получает ширину отображения в пикселях
	public int getElementsRenderingWidth() {
		return elementsRenderingWidth;
	}

	// устанавливает ширину отображения в пикселях
	public void setElementsRenderingWidth(int width) {
		elementsRenderingWidth = width;
	}

    // получает шрифт, которым печатаются параграфы
    public Font getParagraphFont() {
        return paragraphFont;
    }

    // устанавливает шрифт, которым печатаются параграфы
    public void setParagraphFont(Font font) {
        paragraphFont = font;
    }

    // получает шрифт, которым рисуются заголовки
    public Font getTitleFont() {
        return titleFont;
    }

    // устанавливает шрифт, которым рисуются заголовки
    public void setTitleFont(Font font) {
        titleFont = font;
    }

    // получает цвет задника
    public int getBackgroundColor() {
        return backgroundColor;
    }

    // устанавливает цвет заднего фона
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    // получает цвет текста книги
    public int getTextColor() {
        return textColor;
    }

    // устанавливает цвет текста книги
    public void setTextColor(int color) {
        textColor = color;
    }

    public int getInterline() {
        return 0;
    }

	public int getParagraphMarginTop() {
		return paragraphMarginTop;
	}

	public int getTitleMarginTop() {
		return titleMarginTop;
	}

	/**
	 * Used as the left x of every element and subtracted twice from the width before wrapping.
	 * Titles also keep it as an empty band at the clip's top and bottom.
	 */
	public int getLayoutElementsMargin() {
		return layoutElementsMargin;
	}
}
