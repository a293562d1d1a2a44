/*
 * Adapts one PurescaleConfig field to the Sodium/Embeddium Option interface through a setter and
 * getter pair. value holds what was last read or applied, and modified holds the staged edit the
 * control shows. hasChanged compares the two, and applyChanges writes modified through the setter.
 * setValue also notifies onChangedByPlayer, while setQuietly stages a value without notifying.
 */
package com.lorrato.abyssalascentcore.compat.purescale;

import com.purescale.config.PurescaleConfig;

import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import me.jellysquid.mods.sodium.client.gui.options.Option;
import me.jellysquid.mods.sodium.client.gui.options.OptionFlag;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpact;
import me.jellysquid.mods.sodium.client.gui.options.control.Control;
import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.embeddedt.embeddium.client.gui.options.OptionIdentifier;

/** Minimal {@link Option} over one field of {@link PurescaleConfig}. */
final class UpscalingOption<T> implements Option<T> {
    private final OptionStorage<PurescaleConfig> storage;
    private final OptionIdentifier<T> id;
    private final Component name;
    private final Component tooltip;
    private final OptionImpact impact;
    private final BiConsumer<PurescaleConfig, T> set;
    private final Function<PurescaleConfig, T> get;
    private final Control<T> control;
    private final Consumer<UpscalingOption<T>> onChangedByPlayer;
    /**
     * Last value read from or written to the config; hasChanged compares against it.
     */
    private T value;
    /**
     * Staged value that the control shows and edits. It equals value when no edit is pending.
     */
    private T modified;

    UpscalingOption(OptionStorage<PurescaleConfig> storage, String id, Class<T> type,
                    Component name, Component tooltip, OptionImpact impact,
                    BiConsumer<PurescaleConfig, T> set, Function<PurescaleConfig, T> get,
                    Function<Option<T>, Control<T>> control,
                    Consumer<UpscalingOption<T>> onChangedByPlayer) {
        this.storage = storage;
        // Becomes abyssalascentcore:upscaling/ followed by the id, so the id must be valid in a
        // resource path and unique among these options.
        this.id = OptionIdentifier.create(new ResourceLocation("abyssalascentcore", "upscaling/" + id), type);
        this.name = name;
        this.tooltip = tooltip;
        this.impact = impact;
        this.set = set;
        this.get = get;
        this.onChangedByPlayer = onChangedByPlayer;
        // Reads the config once here. The control is built last because its factory receives this
        // option and may call getValue.
        this.value = get.apply(storage.getData());
        this.modified = this.value;
        this.control = control.apply(this);
    }

    @Override public OptionIdentifier<T> getId() { return id; }
    @Override public Component getName() { return name; }
    @Override public Component getTooltip() { return tooltip; }
    @Override public OptionImpact getImpact() { return impact; }
    @Override public Control<T> getControl() { return control; }
    @Override public T getValue() { return modified; }

    @Override
    public void setValue(T newValue) {
        this.modified = newValue;
        // Fires after modified is updated, so the listener sees the new value.
        this.onChangedByPlayer.accept(this);
    }

    /** Updates the staged value without firing onChangedByPlayer, for changes made by code rather
     *  than by the player. */
    void setQuietly(T newValue) {
        this.modified = newValue;
    }

    @Override
    public void reset() {
        // Drops the staged edit and rereads the config, picking up any change made to the field
        // elsewhere.
        this.value = this.get.apply(this.storage.getData());
        this.modified = this.value;
    }

    @Override
    public OptionStorage<?> getStorage() { return storage; }

    /** Unavailable while upscaling is locked. */
    @Override public boolean isAvailable() { return !UpscalingLock.locked(); }

    @Override
    public boolean hasChanged() {
        // Calls equals on value, so the getter must never return null.
        return !this.value.equals(this.modified);
    }

    @Override
    public void applyChanges() {
        // Writes only into the config object returned by the storage; this method saves nothing.
        this.set.accept(this.storage.getData(), this.modified);
        this.value = this.modified;
    }

    @Override
    public Collection<OptionFlag> getFlags() {
        // No flags, so applying this option asks for no renderer reload or other follow-up.
        return List.of();
    }
}
