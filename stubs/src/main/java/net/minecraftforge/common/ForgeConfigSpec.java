// Stand-in for Forge's ForgeConfigSpec: typed config values with defaults, ranges and validators, read from TOML.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private Path file;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    @Override
    public synchronized void load(Path file) {
        this.file = file;
        for (ConfigValue<?> v : values) v.reset();
        if (file != null && Files.isRegularFile(file)) {
            try (CommentedFileConfig config = CommentedFileConfig.builder(file).build()) {
                config.load();
                for (ConfigValue<?> v : values) {
                    Object raw = config.get(v.path);
                    // A missing or invalid entry just keeps the default in memory; Forge instead
                    // corrects the file and writes the default back.
                    if (raw != null) v.accept(raw);
                }
            }
        }
        loaded = true;
    }

    /** Writes every value (and its comment) to the file the spec was loaded from. */
    public synchronized void save() {
        if (file == null) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).build()) {
            if (Files.isRegularFile(file)) config.load();
            for (Map.Entry<List<String>, String> c : comments.entrySet()) {
                if (config.get(c.getKey()) == null && values.stream().noneMatch(v -> v.path.equals(c.getKey()))) continue;
                config.setComment(c.getKey(), c.getValue());
            }
            for (ConfigValue<?> v : values) {
                config.set(v.path, v.stored());
                if (v.comment != null) config.setComment(v.path, v.comment);
            }
            config.save();
        }
    }

    public List<ConfigValue<?>> getValues() { return Collections.unmodifiableList(values); }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = this.comment == null ? comment : this.comment + "\n" + comment;
            return this;
        }

        public Builder comment(String... lines) {
            for (String line : lines) comment(line);
            return this;
        }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) comments.put(List.copyOf(currentPath), comment);
            clearContext();
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }

        private void clearContext() {
            comment = null;
        }

        private <T, V extends ConfigValue<T>> V add(V value) {
            value.comment = comment;
            values.add(value);
            clearContext();
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, validator, Function.identity()));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, validator, Function.identity()));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> listValidator = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), () -> defaultValue, listValidator, Function.identity()));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(comments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final Function<Object, Object> converter;
        ForgeConfigSpec spec;
        String comment;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, Function<Object, Object> converter) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.converter = converter;
        }

        public List<String> getPath() { return path; }

        /** The current value; throws IllegalStateException before the config is loaded. */
        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded. Path: " + path);
            }
            return value;
        }

        public T getDefault() { return defaultSupplier.get(); }

        public void set(T newValue) { this.value = newValue; }

        public void save() {
            if (spec != null) spec.save();
        }

        void reset() { value = getDefault(); }

        Object stored() { return value instanceof Enum<?> e ? e.name() : value; }

        @SuppressWarnings("unchecked")
        void accept(Object raw) {
            Object converted;
            try {
                converted = converter.apply(raw);
            } catch (RuntimeException e) {
                return;
            }
            if (converted != null && validator.test(converted)) value = (T) converted;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, () -> defaultValue, o -> o instanceof Boolean, o -> o instanceof String s ? Boolean.valueOf(s) : o);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, o -> o instanceof Integer i && i >= min && i <= max,
                    o -> o instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue()) ? (Object) n.intValue() : o);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, () -> defaultValue, o -> o instanceof Long l && l >= min && l <= max,
                    o -> o instanceof Number n ? (Object) n.longValue() : o);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, o -> o instanceof Double d && d >= min && d <= max,
                    o -> o instanceof Number n ? (Object) n.doubleValue() : o);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, () -> defaultValue, o -> defaultValue.getDeclaringClass().isInstance(o), o -> {
                if (o instanceof String s) {
                    for (T c : defaultValue.getDeclaringClass().getEnumConstants()) {
                        if (c.name().equalsIgnoreCase(s)) return c;
                    }
                    return null;
                }
                return o;
            });
        }
    }
}
