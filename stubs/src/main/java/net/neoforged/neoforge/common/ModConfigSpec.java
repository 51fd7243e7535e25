// Stand-in: a mod's settings: read from a TOML file (written with defaults and comments when absent); a missing or invalid value takes its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(Path file) {
        try {
            if (Files.notExists(file)) {
                CommentedConfig defaults = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
                for (ConfigValue<?> value : values) {
                    defaults.set(value.path, value.defaultValue);
                    defaults.setComment(value.path, value.comment);
                }
                Files.createDirectories(file.getParent());
                new TomlWriter().write(defaults, file, WritingMode.REPLACE, StandardCharsets.UTF_8);
            }
            Config toml = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR, StandardCharsets.UTF_8);
            for (ConfigValue<?> value : values) {
                // A missing or invalid value falls back to its default only in memory; the file is
                // not rewritten, unlike NeoForge, which corrects the file and saves it.
                value.read(toml.get(value.path));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read config file " + file, e);
        }
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * The key is ignored here; NeoForge stores it as the value's translation key for the
         * config screen.
         */
        public Builder translation(String key) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = "";
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> valid;
        String comment;
        ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        @SuppressWarnings("unchecked")
        void read(Object raw) {
            if (raw != null && !valid.test(raw)) {
                LogUtils.getLogger().warn("Config value {} = {} is invalid, using {}", path, raw, defaultValue);
            }
            value = raw != null && valid.test(raw) ? (T) raw : defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value " + path + " before config is loaded");
            }
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max);
        }
    }
}
