package ru.dordaria.megaconverter.renderer;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.dordaria.main.AppGlobalSettings;

/**
 * Paragraph element: wrapped lines drawn in the paragraph font, with extra spacing between lines
 * taken from the global interline setting.
 */
public class RenderingElementParagraph extends RenderingElement {

    // список строк
    // каждая строка массив, состоящий:
    // 0 - List содержащий слова
    // 1 - ширина пробелов в пикселях
    // 2 - булевая переменная.Если true - строка заканчивается словом,завершающимся переводом строки
    //     перенос строки предыдущей строки определяется содержимым #2 предыдущего массива
    private Vector lines;
    private int height;
    private int topVisibleLineIndex;

    public RenderingElementParagraph(RenderingLayoutSettings settings) {
        super(RenderingElement.TYPE_PARAGRAPH, settings);
    }

    public int getHeight() {
        return height;
    }

    public void doLayout() {
        RenderingLayoutSettings settings = getRenderingSettings();
        Font font = settings.getParagraphFont();
        lines = TextUtils.wrap(getText(), font, settings.getElementsRenderingWidth() -
                settings.getLayoutElementsMargin()*2);

        // The same spacing is used for height, drawing and descriptor lookup, so line positions
        // agree in all three.
        int interline = computeLineSpacing(font);

        // Each line counts font height plus spacing. Example: 3 lines, font height 12, spacing 2
        // give 3 * 14 = 42 pixels.
        height = lines.size() * (interline + getRenderingSettings().getParagraphFont().getHeight());
    }

    // Compute the space between lines
    private static final int computeLineSpacing(Font font) {
        // -1 turns extra spacing off. Otherwise spacing is baseline + interline - font height.
        // Example: baseline 10, interline 4, height 12 give 2 pixels; a negative result draws
        // lines closer together.
        int interline = AppGlobalSettings.getInterline();
        if(interline == -1) {
            return 0;
        } else {
            return font.getBaselinePosition() + interline - font.getHeight();
        }
    }

    public void render(Graphics g, int xOffset, int yOffset) {
        RenderingLayoutSettings settings = getRenderingSettings();
        Font font = settings.getParagraphFont();
        int clipHeight = g.getClipHeight();

        g.setColor(settings.getTextColor()); // set color for paragraph
        g.setFont(font); // set font for paragraph

        int interline = computeLineSpacing(font);

        if (lines != null) {

            //--------------- Boundaries of the visible area
            int top = -1;
            int bottom = -1;
            //-----------------------------------------------------

            mVisibleTopY = -1;
            mVisibleBottomY = -1;
            topVisibleLineIndex = -1;

            final int size = lines.size();

            for (int i = 0; i < size; i++) {

                // Line i starts i * (font height + spacing) below yOffset; for i == 0 the product
                // is zero either way. Example: height 12, spacing 2, yOffset 30 put line 3 at 72.
                int topY = i * (font.getHeight() + (i == 0 ? 0 : interline)) + yOffset;
                int bottomY = topY + font.getHeight();

                // Only lines strictly inside the clip are drawn and tracked. A line starting at
                // row 0 or ending exactly at the clip height is skipped.
                if (topY > 0 && bottomY < clipHeight) {

                    Vector strings = (Vector) ((Object[])lines.elementAt(i))[0];
                    int wordCount = strings.size();

                    // Space between words
                    int[] spaceSize = (int[]) ((Object[]) lines.elementAt(i))[1];

                    // Specify the current x value
                    int curX = xOffset;

                    // x advances only by spaceSize[j], so each entry is the full step to the next
                    // word's left edge.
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
                    // The first drawn line fixes the visible top and the index later turned into a
                    // descriptor.
                    if (top < 0) {
                        top = topY;
                        topVisibleLineIndex = i; // сохраняем текущий дескриптор верхней видимой строки
                    }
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
        // Example: lines of 5, 4 and 6 words with flags false, true and topVisibleLineIndex 2 sum
        // the two lines above it, 5 + 4 - 1 = 8, giving descriptor 9. With no drawn line (index -1)
        // or index 0, the result is 1.
        int topVisibleAreaY = 0;

        if (lines != null) {
            final int size = lines.size();
            int visLineIndex = topVisibleLineIndex - 1; // так как отображается строка,
                                                        // которая находится ниже верхней видимой области

            int countOfWords = 0;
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
        // A descriptor no line reaches leaves index 0, so the offset is 0.
        int yOffset = 0;
        if (lines != null) {
            final int size = lines.size();
            int countOfWords = 0;
            int visibleLineIndex = 0;
            // Stops on the first line whose running word count reaches the descriptor, using the
            // same flag deduction as the forward count.
            for (int i = 0; i < size; i++) {
                countOfWords += ((Vector) ((Object[]) lines.elementAt(i))[0]).size();
                countOfWords -= (((Boolean) ((Object[]) lines.elementAt(i))[2]).booleanValue()) ? 1 : 0;
                if (countOfWords >= topVisibleAreaY) {
                    visibleLineIndex = i;
                    break;
                }
            }

            RenderingLayoutSettings settings = getRenderingSettings();
            Font font = settings.getParagraphFont();
            int interline = computeLineSpacing(font);

            // Matches render's placement. Example: index 3, height 12, spacing 2 give 42.
            yOffset = visibleLineIndex * (font.getHeight() + interline);
        }
        return yOffset;
    }

}
