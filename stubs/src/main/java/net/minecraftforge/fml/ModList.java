// Stand-in for Forge's ModList: which mods are loaded, their containers and mod files.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Map<String, IModFileInfo> files = new LinkedHashMap<>();
    private final Set<String> presentIds = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return presentIds.contains(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public IModFileInfo getModFileById(String modId) { return files.get(modId); }

    public List<IModFileInfo> getModFiles() {
        return new ArrayList<>(new LinkedHashSet<>(files.values()));
    }

    /** The host adds a mod (with a container when it is one of the jar's @Mod classes). */
    public void add(String modId, IModFileInfo file, ModContainer container) {
        presentIds.add(modId);
        if (file != null) files.put(modId, file);
        if (container != null) containers.put(modId, container);
    }

    /** Forgets every mod (used by the host before booting again). */
    public void clear() {
        containers.clear();
        files.clear();
        presentIds.clear();
    }
}
