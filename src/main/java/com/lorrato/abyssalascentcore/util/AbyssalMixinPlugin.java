/*
 * Controls which mixins from the mod's mixin config are applied. When the config loads, it runs
 * the two startup helpers and starts MixinExtras. Each mixin is then checked in shouldApplyMixin,
 * and it is kept unless OFF_WHEN_PRESENT names it and one of its listed mod ids is already in the
 * loader's mod list. The remaining hooks are empty or return null, so the plugin adds no mixins
 * beyond the config and leaves the refmap to it.
 */
package com.lorrato.abyssalascentcore.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Decides which of the mod's mixins apply, and silences the mod's own logger when the
 * mixin config loads.
 */
public final class AbyssalMixinPlugin implements IMixinConfigPlugin {

    private static final String PACKAGE = "com.lorrato.abyssalascentcore.mixins.";

    /**
     * Mixins applied only while none of the listed mods is present.
     */
    private static final Map<String, List<String>> OFF_WHEN_PRESENT = Map.of(
            PACKAGE + "optimisations.world_loading.MixinPalettedContainerPackOnce",
            List.of("radium", "lithium", "canary"));

    @Override
    public void onLoad(final String mixinPackage) {
        MacAwtHeadless.apply();
        ModLogSilence.silence();
        // Many mixins use MixinExtras injectors (@WrapMethod, @WrapOperation, ...): start it here.
        MixinExtrasBootstrap.init();
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // Keys are full mixin class names, so any mixin outside the map gets null here and always
        // applies. For example, MixinPalettedContainerPackOnce is dropped as soon as a mod file
        // with id lithium is found, whatever the target class is.
        final List<String> blockers = OFF_WHEN_PRESENT.get(mixinClassName);
        if (blockers == null) return true;
        for (final String modId : blockers) {
            if (FMLLoader.getLoadingModList().getModFileById(modId) != null) return false;
        }
        return true;
    }

    @Override
    public void acceptTargets(
            final Set<String> myTargets, final Set<String> otherTargets
    ) {}

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(
            final String targetClassName,
            final ClassNode targetClass,
            final String mixinClassName,
            final IMixinInfo mixinInfo
    ) {}

    @Override
    public void postApply(
            final String targetClassName,
            final ClassNode targetClass,
            final String mixinClassName,
            final IMixinInfo mixinInfo
    ) {}

}
