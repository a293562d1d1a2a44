// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to its data folder.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    @Nullable
    private final File dataFolder;

    public DimensionDataStorage(@Nullable File dataFolder) { this.dataFolder = dataFolder; }

    private File file(String name) { return new File(dataFolder, name + ".dat"); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        // Minecraft caches a missing or unreadable entry as null and upgrades old data with its
        // fixers; this stub retries the file on each call and reads the tag as written.
        if (data == null && dataFolder != null && file(name).isFile()) {
            try {
                CompoundTag root = NbtIo.m_128937_(file(name));
                data = load.apply(root == null ? new CompoundTag() : root.m_128469_("data"));
                cache.put(name, data);
            } catch (IOException e) {
                return null;
            }
        }
        return (T) data;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T found = m_164858_(load, name);
        if (found != null) return found;
        T created = create.get();
        m_164855_(name, created);
        return created;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    public void m_78151_() {
        if (dataFolder == null) return;
        dataFolder.mkdirs();
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }
}
