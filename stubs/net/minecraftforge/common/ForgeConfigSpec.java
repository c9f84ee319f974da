/*
 * Stand-in for Forge's ForgeConfigSpec: options in sections, each with its comment, default and
 * check, read from a night-config TOML config that the host loads and corrects.
 */
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(value -> value.spec = this);
    }

    /** (host) The values are read from this config from now on. */
    public void setConfig(CommentedConfig config) {
        this.config = config;
    }

    /**
     * (host) Writes the nearest bound of each number out of its range, the default of each other
     * missing or invalid value, and each comment that is not as defined; returns how many were
     * written.
     */
    public int correct(CommentedConfig data) {
        int corrections = 0;
        for (ConfigValue<?> value : values) {
            if (!value.check.test(data.get(value.path))) {
                data.set(value.path, value.corrected(data.get(value.path)));
                corrections++;
            }
            corrections += correctComment(data, value.path, value.comment);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            corrections += correctComment(data, section.getKey(), section.getValue());
        }
        return corrections;
    }

    private static int correctComment(CommentedConfig data, List<String> path, String comment) {
        if (comment == null || Objects.equals(data.getComment(path), comment)) {
            return 0;
        }
        data.setComment(path, comment);
        return 1;
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> check;
        String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.check = check;
        }

        /** The loaded value; the default while none is loaded or the loaded one is invalid. */
        public T get() {
            // Gives the default before any config is set, where Forge throws, and reads the config
            // again on each call instead of caching the value until a reload.
            CommentedConfig config = spec == null ? null : spec.config;
            Object raw = config == null ? null : config.get(path);
            return check.test(raw) ? convert(raw) : defaultValue;
        }

        /** What the host writes in place of raw, which failed the check. */
        Object corrected(Object raw) {
            return defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object corrected(Object raw) {
            if (raw instanceof Integer || raw instanceof Long) {
                return ((Number) raw).longValue() < min ? min : max;
            }
            return super.corrected(raw);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, raw -> raw instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object corrected(Object raw) {
            if (raw instanceof Number number) {
                return number.doubleValue() < min ? min : max;
            }
            return super.corrected(raw);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            // Each line is written as "# line" in the file.
            comment = Arrays.stream(lines).map(line -> " " + line).collect(Collectors.joining("\n"));
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop with no section pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, raw -> defaultValue.getClass().isInstance(raw)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // A list with an invalid element is replaced whole by the default here; Forge's
            // correction drops only the invalid elements and falls back to the default only if
            // none remain.
            return add(new ConfigValue<>(path(name), defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Sections left unpopped: " + currentPath);
            }
            return new ForgeConfigSpec(List.copyOf(values), sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }
}
