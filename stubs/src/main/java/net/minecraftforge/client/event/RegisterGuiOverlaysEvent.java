// Stand-in for Forge's RegisterGuiOverlaysEvent: places the mod's HUD overlays among the vanilla ones.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    /** The overlays of the last registration, which the HUD draws. */
    private static volatile List<NamedGuiOverlay> registered = List.of();
    /** The overlays in drawing order, the vanilla ones first. */
    private final List<NamedGuiOverlay> ordered = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) ordered.add(overlay.type());
        registered = ordered;
    }

    /** The overlays in drawing order, as the last posted event left them. */
    public static List<NamedGuiOverlay> registered() { return registered; }

    private NamedGuiOverlay named(String id, IGuiOverlay overlay) {
        return new NamedGuiOverlay(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), overlay);
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < ordered.size(); i++) if (ordered.get(i).id().equals(other)) return i;
        throw new IllegalArgumentException("Unknown overlay " + other);
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) { ordered.add(0, named(id, overlay)); }
    public void registerAboveAll(String id, IGuiOverlay overlay) { ordered.add(named(id, overlay)); }
    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) { ordered.add(indexOf(other), named(id, overlay)); }
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { ordered.add(indexOf(other) + 1, named(id, overlay)); }

    public List<NamedGuiOverlay> ordered() { return ordered; }
}
