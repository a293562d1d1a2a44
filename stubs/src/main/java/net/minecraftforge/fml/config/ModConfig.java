// Stand-in for Forge's ModConfig: a registered config spec, its type, owner and file name.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this(type, spec, modId, modId + "-" + type.extension() + ".toml");
    }

    public Type getType() { return type; }

    public IConfigSpec<?> getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    /**
     * Always under config here; in Forge, the loaded file's path, which for SERVER configs is the
     * world's serverconfig folder.
     */
    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }

    /** Loads the spec from config/<file name>. */
    public void load() { spec.load(getFullPath()); }
}
