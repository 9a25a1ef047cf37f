package ru.dordaria.megaconverter.renderer;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Title element: same line structure as a paragraph, but drawn in the title font with no extra
 * line spacing.
 */
public class RenderingElementTitle extends RenderingElement {

    // список строк
    // каждая строка массив, состоящий:
    // 0 - List содержащий слова
    // 1 - ширина пробелов в пикселях
    // 2 - булевая переменная.Если true - строка заканчивается словом,завершающимся переводом строки
    //     перенос строки предыдущей строки определяется содержимым #2 предыдущего массива
    private Vector lines;
    private int height;
    private int topVisibleLineIndex;

    public RenderingElementTitle(RenderingLayoutSettings settings) {
        super(RenderingElement.TYPE_TITLE, settings);
    }

    public int getHeight() {
        return height;
    }

    public void doLayout() {

        RenderingLayoutSettings settings = getRenderingSettings();
        Font font = settings.getTitleFont();
        lines = TextUtils.wrap(getText(), font, settings.getElementsRenderingWidth() -
                settings.getLayoutElementsMargin()*2);
        // Example: 2 lines in a 16-pixel title font give 32.
        height = lines.size() * getRenderingSettings().getTitleFont().getHeight();
    }

    public void render(Graphics g, int xOffset, int yOffset) {
        RenderingLayoutSettings settings = getRenderingSettings();
        final Font font = settings.getTitleFont();
        final int layoutElementsMargin = settings.getLayoutElementsMargin();

        int clipHeight = g.getClipHeight();

        g.setColor(settings.getTextColor()); // set color for title
        g.setFont(font); // set font for title

        if (lines != null) {

            int top = -1;
            int bottom = -1;

            mVisibleTopY = -1;
            mVisibleBottomY = -1;
            topVisibleLineIndex = -1; // идентификатор верхней видимой строки

            final int size = lines.size();

            for (int row = 0; row < size; row++) {

                // Rows are packed by font height alone, so row n starts n * height below yOffset.
                int topY = row * font.getHeight() + yOffset;
                // The bottom bound includes the layout margin, so it is also what is stored as the
                // visible bottom.
                int bottomY = topY + font.getHeight() + layoutElementsMargin;
                // Keeps a band of layoutElementsMargin empty at the top and bottom of the clip.
                // Example: margin 4, font 16, clip 320 draw a row at topY 300, since 300 + 16 + 4
                // = 320, but not at 301.
                if ((topY >= layoutElementsMargin) && (bottomY <= clipHeight)) {

                    Vector strings = (Vector) ((Object[]) lines.elementAt(row))[0];
                    int wordCount = strings.size();

                    // Space between words
                    int[] spaceSize = (int[]) ((Object[]) lines.elementAt(row))[1];

                    // Specify the current x value
                    int curX = xOffset;

                    if (wordCount > 1) {
                        for (int j = 0; j < wordCount; j++) {

                            // Draw the current string at the good position
                            g.drawString((String) strings.elementAt(j), curX, topY, Graphics.TOP | Graphics.LEFT);
                            // Don't forget to add the space ;)
                            curX += spaceSize[j];
                        }
                    } else {
                        // a single word is shifted by spaceSize[0]
                        g.drawString((String) strings.elementAt(0), (curX + spaceSize[0]), topY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (top < 0) {
                        top = topY;
                        topVisibleLineIndex = row; // сохраняем текущий дескриптор верхней видимой строки
                    }
                    // The last drawn row wins, so the bottom bound ends at the lowest visible row
                    // plus the margin.
                    bottom = bottomY;
                }
            }

            // запоминаем границы видимой области, если они положительны
            if (top > 0)
                mVisibleTopY = top;
            if (bottom > 0)
                mVisibleBottomY = bottom;
        }
    }

    // получает дескриптор верхней отображенной строки
    // (количество слов до неё, отсчитываемое от единицы)
    public int getDescriptorOfTopVisibleAreaY() {
        int topVisibleAreaY = 0;

        if (lines != null) {
            final int size = lines.size();
            int visLineIndex = topVisibleLineIndex - 1; // так как отображается строка,
            // которая находится ниже верхней видимой области

            int countOfWords = 0;
            // Same counting rule as in paragraphs. A line whose flag is true takes one word off
            // the running count.
            if (visLineIndex < size) {
                for (int i = 0; i <= visLineIndex; i++) {
                    countOfWords += ((Vector) ((Object[]) lines.elementAt(i))[0]).size();
                    countOfWords -= (((Boolean) ((Object[]) lines.elementAt(i))[2]).booleanValue()) ? 1 : 0;
                }
                topVisibleAreaY = countOfWords + 1; // так как дескриптор считается от единицы
            }
        }
        return topVisibleAreaY;
    }


    // получает Y-смещение указанной строки по дескриптору строки
    // topVisibleAreaY - дескриптор строки
    // return value: y-offset of top visible line
    public int getTopVisibleAreaYbyDescriptor(final int topVisibleAreaY) {
        int yOffset = 0;
        if (lines != null) {
            final int size = lines.size();
            int countOfWords = 0;
            int visibleLineIndex = 0;
            // Stops on the first line whose running count reaches the descriptor, as in paragraphs.
            for (int i = 0; i < size; i++) {
                countOfWords += ((Vector) ((Object[]) lines.elementAt(i))[0]).size();
                countOfWords -= (((Boolean) ((Object[]) lines.elementAt(i))[2]).booleanValue()) ? 1 : 0;
                if (countOfWords >= topVisibleAreaY) {
                    visibleLineIndex = i;
                    break;
                }
            }

            // Example: index 2 with a 16-pixel title font gives 32.
            yOffset = visibleLineIndex * getRenderingSettings().getTitleFont().getHeight();
        }
        return yOffset;
    }
}
