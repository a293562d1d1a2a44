// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, rendered through the loaded language.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String m_237508_() { return key; }
    public String m_264577_() { return fallback; }
    public Object[] m_237523_() { return args; }

    private static String argText(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    @Override public String text() {
        Language lang = Language.m_128107_();
        String pattern = lang.m_6722_(key) ? lang.m_6834_(key) : fallback;
        if (pattern == null) {
            // With no translation and no fallback, this returns the key plus its arguments in
            // brackets; Minecraft formats the key itself as the pattern.
            if (args.length == 0) return key;
            StringBuilder b = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) b.append(i > 0 ? ", " : "").append(argText(args[i]));
            return b.append(']').toString();
        }
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) { out.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index out of range is skipped and any letter acts like s; Minecraft rejects both
            // and shows the raw pattern.
            if (index >= 0 && index < args.length) out.append(argText(args[index]));
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
