/*
 * A client reload listener that prepares nothing and, when the reload is applied, runs the clear it
 * was given, so a cache of what the loaded resources hold is looked up again after a reload.
 */
package com.lorrato.abyssalascentcore.client.helper;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Clears a cache each time the client's resources reload. */
public final class ClearOnReload extends SimplePreparableReloadListener<Void> {

    private final Runnable clear;

    public ClearOnReload(Runnable clear) {
        this.clear = clear;
    }

    @Override
    protected Void m_5944_(ResourceManager resources, ProfilerFiller profiler) {
        return null;
    }

    @Override
    protected void m_5787_(Void nothing, ResourceManager resources, ProfilerFiller profiler) {
        clear.run();
    }
}
