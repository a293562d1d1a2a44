// Stand-in for Embeddium's OptionGUIConstructionEvent: posted while the video settings screen collects its pages.
package org.embeddedt.embeddium.api;

import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import org.embeddedt.embeddium.api.eventbus.EventHandlerRegistrar;

import java.util.List;

public class OptionGUIConstructionEvent {
    public static final EventHandlerRegistrar<OptionGUIConstructionEvent> BUS = new EventHandlerRegistrar<>();

    private final List<OptionPage> pages;

    public OptionGUIConstructionEvent(List<OptionPage> pages) {
        this.pages = pages;
    }

    public List<OptionPage> getPages() { return pages; }

    public void addPage(OptionPage page) { pages.add(page); }
}
