// Stand-in for Brigadier's Suggestion: one completion text for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

/**
 * Defines no equals or hashCode, unlike Brigadier's Suggestion, so two suggestions with the same
 * range, text and tooltip stay distinct in sets.
 */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) { this(range, text, null); }
    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }
    public Message getTooltip() { return tooltip; }
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + (range.getEnd() < input.length() ? input.substring(range.getEnd()) : "");
    }
    @Override public int compareTo(Suggestion o) { return text.compareTo(o.text); }
    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
