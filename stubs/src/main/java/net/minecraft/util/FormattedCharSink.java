// Stand-in for Minecraft's FormattedCharSink: receives styled code points one at a time.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean m_6411_(int index, Style style, int codePoint);
}
