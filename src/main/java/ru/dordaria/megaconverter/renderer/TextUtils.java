package ru.dordaria.megaconverter.renderer;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks a block's text into lines for RenderingElementParagraph and RenderingElementTitle.
 */
public class TextUtils {

    /**
     * Returns the lines, each an Object[] { Vector words, int[] steps, Boolean continues }.
     * steps[j] is the x step from word j's left edge to the next word's; in a one-word line
     * steps[0] is the word's x offset (0). Lines are justified to width, except the last one and
     * one ended by '\n' (verse). Words are the text between spaces and '\n', whatever the width,
     * so the descriptors (word counts) keep their place after a relayout. A word wider than a
     * line is cut by characters into lines of its own; continues is TRUE on each line whose last
     * word goes on in the next line, and the descriptor code then counts that word once.
     */
    public static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        Vector words = new Vector();
        int lineWidth = 0;
        int space = font.charWidth(' ');
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\n') {
                if (c == '\n' && words.size() > 0) {
                    addLine(lines, words, font, width, false, false);
                    words = new Vector();
                }
                i++;
                continue;
            }
            int end = i + 1;
            while (end < length && (c = text.charAt(end)) != ' ' && c != '\n') {
                end++;
            }
            String word = text.substring(i, end);
            i = end;
            int w = font.stringWidth(word);
            if (words.size() > 0 && lineWidth + space + w > width) {
                addLine(lines, words, font, width, true, false);
                words = new Vector();
            }
            while (w > width && word.length() > 1) {
                // as many characters as fit, at least one
                int k = 1;
                while (k < word.length() && font.substringWidth(word, 0, k + 1) <= width) {
                    k++;
                }
                words.addElement(word.substring(0, k));
                addLine(lines, words, font, width, false, true);
                words = new Vector();
                word = word.substring(k);
                w = font.stringWidth(word);
            }
            lineWidth = words.size() == 0 ? w : lineWidth + space + w;
            words.addElement(word);
        }
        if (words.size() > 0) {
            addLine(lines, words, font, width, false, false);
        }
        return lines;
    }

    private static void addLine(Vector lines, Vector words, Font font, int width, boolean justify,
            boolean continues) {
        int n = words.size();
        int[] steps = new int[n];
        int free = width;
        for (int j = 0; j < n; j++) {
            steps[j] = font.stringWidth((String) words.elementAt(j));
            free -= steps[j];
        }
        if (n == 1) {
            steps[0] = 0;
        } else {
            // Justified lines share the free room among the gaps, the first gaps taking the
            // remainder; other lines keep one space per gap.
            int gaps = n - 1;
            if (!justify) {
                free = gaps * font.charWidth(' ');
            }
            for (int j = 0; j < gaps; j++) {
                steps[j] += free / gaps + (j < free % gaps ? 1 : 0);
            }
        }
        lines.addElement(new Object[] { words, steps, continues ? Boolean.TRUE : Boolean.FALSE });
    }

}
