// Stand-in for Minecraft's SectionStorage: per-section records keyed by section position.
package net.minecraft.world.level.chunk.storage;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.Optional;

public class SectionStorage<R> {
    protected final Long2ObjectOpenHashMap<Optional<R>> f_63780_ = new Long2ObjectOpenHashMap<>();

    public SectionStorage() {}

    protected Optional<R> m_63818_(long section) { return f_63780_.getOrDefault(section, Optional.empty()); }
}
