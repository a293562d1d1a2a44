// Stand-in for Forge's VanillaGuiOverlay: the ids of the built-in HUD overlays.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    AIR_LEVEL("air_level"),
    EXPERIENCE_BAR("experience_bar"),
    DEBUG_TEXT("debug_text");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
        // Draws nothing here, where Forge's vanilla overlays draw those HUD parts.
        this.type = new NamedGuiOverlay(this.id, (gui, graphics, partialTick, width, height) -> {});
    }

    public ResourceLocation id() { return id; }

    public NamedGuiOverlay type() { return type; }
}
