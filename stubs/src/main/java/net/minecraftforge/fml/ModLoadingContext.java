// Stand-in for Forge's ModLoadingContext: the mod being constructed, and where its configs are registered.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Tracks the mod being loaded; with none active, getActiveContainer throws here, whereas Forge
 * falls back to minecraft's container.
 */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() {
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    public String getActiveNamespace() { return active == null ? "minecraft" : active.getModId(); }

    public void setActiveContainer(ModContainer container) { this.active = container; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ModContainer c = getActiveContainer();
        c.addConfig(new ModConfig(type, spec, c.getModId()));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ModContainer c = getActiveContainer();
        c.addConfig(new ModConfig(type, spec, c.getModId(), fileName));
    }
}
