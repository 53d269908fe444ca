// Stand-in for NeoForge's ModConfigSpec: named config values with defaults and ranges.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private ModConfig config;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public void setConfig(ModConfig config) {
        this.config = config;
    }

    /** Sets every value from its raw text; a missing or invalid one takes its default. */
    public void load(Map<String, String> raw) {
        for (ConfigValue<?> value : values) {
            value.load(raw.get(value.name));
        }
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String translation;

        /**
         * Ignored here, so no comment reaches any file; NeoForge writes these lines above the
         * entry in the TOML file.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(name, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).translation = translation;
            translation = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String name;
        private final T defaultValue;
        private String translation;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        /** The value; throws IllegalStateException while the config is not loaded. */
        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + name);
            }
            // Each read checks the file's stamp and reloads a changed file; NeoForge reloads
            // through a file watcher instead.
            if (spec.config != null) {
                spec.config.reloadIfChanged();
            }
            return value;
        }

        public String getName() {
            return name;
        }

        public String getTranslationKey() {
            return translation;
        }

        private void load(String raw) {
            T parsed = raw == null ? null : parse(raw);
            value = parsed == null ? defaultValue : parsed;
        }

        /** The value of the text, or null when it is not valid. */
        abstract T parse(String raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue);
        }

        @Override
        Boolean parse(String raw) {
            return raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String name, int defaultValue, int min, int max) {
            super(name, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String raw) {
            try {
                int value = Integer.parseInt(raw);
                // Out of range falls back to the default: with range 1 to 64 and default 16, text
                // 100 gives 16 here, where NeoForge clamps it to 64.
                return value >= min && value <= max ? value : null;
            } catch (NumberFormatException invalid) {
                return null;
            }
        }
    }
}
