// Stand-in for FML's ModConfig: a config spec bound to its file config/<modid>-<type>.toml, reloaded when the file changes.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;
    private Path file;
    private String loadedStamp;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Loads the values from configDir/fileName (defaults where the file or a key is missing or invalid). */
    public void load(Path configDir) {
        file = configDir.resolve(fileName);
        spec.setConfig(this);
        reload();
    }

    /** Loads again if the file changed since the last load. */
    public void reloadIfChanged() {
        // ConfigValue.get calls this on every read, so a changed file is picked up lazily; FML
        // reloads through a file watcher instead.
        if (file != null && !stamp().equals(loadedStamp)) {
            reload();
        }
    }

    private void reload() {
        loadedStamp = stamp();
        Map<String, String> raw = new HashMap<>();
        try {
            // With no file, every value keeps its default and nothing is written, whereas FML
            // creates the file with the defaults.
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    int eq = line.indexOf('=');
                    if (!line.isBlank() && !line.trim().startsWith("#") && eq > 0) {
                        raw.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        spec.load(raw);
    }

    private String stamp() {
        try {
            return Files.exists(file) ? Files.getLastModifiedTime(file) + "/" + Files.size(file) : "none";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
