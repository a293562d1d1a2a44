// Stand-in for Minecraft's StructureTemplateManager: templates by id, loaded from data packs on first use.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> structureRepository = new ConcurrentHashMap<>();
    @Nullable
    private ResourceManager resourceManager;
    private final HolderGetter<Block> blockLookup;
    // The world's generated folder, where saved templates are written; null for a manager with no world.
    @Nullable
    private final Path generatedDir;

    public StructureTemplateManager(@Nullable ResourceManager resourceManager, HolderGetter<Block> blockLookup) {
        this(resourceManager, null, blockLookup);
    }

    public StructureTemplateManager(@Nullable ResourceManager resourceManager, @Nullable Path generatedDir, HolderGetter<Block> blockLookup) {
        this.resourceManager = resourceManager;
        this.generatedDir = generatedDir;
        this.blockLookup = blockLookup;
    }

    public void m_230370_(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        structureRepository.clear();
    }

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return structureRepository.computeIfAbsent(id, this::load);
    }

    public StructureTemplate m_230359_(ResourceLocation id) {
        Optional<StructureTemplate> found = m_230407_(id);
        if (found.isPresent()) return found.get();
        StructureTemplate created = new StructureTemplate();
        structureRepository.put(id, Optional.of(created));
        return created;
    }

    /** Registers a template under an id, as if it had been loaded. */
    public void put(ResourceLocation id, StructureTemplate template) { structureRepository.put(id, Optional.of(template)); }

    public Stream<ResourceLocation> m_230355_() {
        // Minecraft also lists templates that sit in data packs or the generated folder but were
        // never loaded. Here only ids already looked up or put, and found, are listed.
        return structureRepository.entrySet().stream().filter(e -> e.getValue().isPresent()).map(Map.Entry::getKey);
    }

    /** save: writes the template to generated/<namespace>/structures/<path>.nbt in the world; false when there is none or it can't be written. */
    public boolean m_230416_(ResourceLocation id) {
        Optional<StructureTemplate> template = structureRepository.getOrDefault(id, Optional.empty());
        if (template.isEmpty() || generatedDir == null) return false;
        Path file = generatedDir.resolve(id.m_135827_()).resolve("structures").resolve(id.m_135815_() + ".nbt");
        try {
            Files.createDirectories(file.getParent());
            NbtIo.m_128944_(template.get().m_74618_(new CompoundTag()), file.toFile());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike Minecraft, the world's generated folder is never read. Only data-pack resources are
     * searched, so a saved template is seen again only while it stays in the map, and a reload
     * clears it.
     */
    private Optional<StructureTemplate> load(ResourceLocation id) {
        if (resourceManager == null) return Optional.empty();
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt");
        Optional<Resource> resource = resourceManager.m_213713_(file);
        if (resource.isEmpty()) return Optional.empty();
        try (InputStream in = resource.get().m_215507_()) {
            StructureTemplate template = new StructureTemplate();
            template.m_246595_(blockLookup, NbtIo.m_128939_(in));
            return Optional.of(template);
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
