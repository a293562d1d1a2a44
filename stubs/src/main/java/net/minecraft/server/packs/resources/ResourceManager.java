// Stand-in for Minecraft's ResourceManager: finds files across the loaded packs (later packs on top).
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface ResourceManager extends ResourceProvider {
    /** getNamespaces */
    Set<String> m_7187_();
    /** getResource: the top-most pack's file */
    @Override Optional<Resource> m_213713_(ResourceLocation id);
    /** getResourceStack: the file from every pack, bottom to top */
    List<Resource> m_213829_(ResourceLocation id);
    /** listResources(path, filter): the top-most file for each id below path */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
    /** listPacks */
    Stream<PackResources> m_7536_();

    /** A manager over a fixed list of packs, the last on top. */
    static ResourceManager of(PackType type, List<PackResources> packs) {
        return new ResourceManager() {
            public Set<String> m_7187_() {
                Set<String> out = new LinkedHashSet<>();
                for (PackResources p : packs) out.addAll(p.m_5698_(type));
                return out;
            }
            public Optional<Resource> m_213713_(ResourceLocation id) {
                for (ListIterator<PackResources> it = packs.listIterator(packs.size()); it.hasPrevious(); ) {
                    PackResources p = it.previous();
                    try (InputStream probe = p.open(type, id)) {
                        if (probe != null) return Optional.of(new Resource(p, () -> p.open(type, id)));
                    } catch (IOException ignored) {
                        // Unreadable files are skipped.
                    }
                }
                return Optional.empty();
            }
            public List<Resource> m_213829_(ResourceLocation id) {
                List<Resource> out = new ArrayList<>();
                for (PackResources p : packs) {
                    try (InputStream probe = p.open(type, id)) {
                        if (probe != null) out.add(new Resource(p, () -> p.open(type, id)));
                    } catch (IOException ignored) {
                        // Unreadable files are skipped.
                    }
                }
                return out;
            }
            public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                for (PackResources p : packs) {
                    for (String ns : p.m_5698_(type)) {
                        p.m_8031_(type, ns, path, (id, opener) -> {
                            if (filter.test(id)) out.put(id, new Resource(p, opener));
                        });
                    }
                }
                return out;
            }
            public Stream<PackResources> m_7536_() { return packs.stream(); }
        };
    }

    /** A manager with no packs. */
    static ResourceManager empty() { return of(PackType.SERVER_DATA, Collections.emptyList()); }
}
