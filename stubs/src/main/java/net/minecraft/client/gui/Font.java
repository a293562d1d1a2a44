// Stand-in for Minecraft's Font: a fixed-width font of 6 pixels a character, 9 pixels a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92711_ = 9;

    /**
     * § formatting codes count as two characters here, while Minecraft's Font skips them when it
     * measures text.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return m_92895_(net.minecraft.client.gui.GuiGraphics.text(text)); }

    /** Breaks the text into lines no wider than maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                lines.add(FormattedCharSequence.m_13714_(rest.substring(0, cut), Style.f_131099_));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.m_13714_(rest, Style.f_131099_));
        }
        return lines;
    }
}
