// Stand-in for FML's mod loading: constructs the @Mod classes and runs the host's start-up in the game's order.
package net.neoforged.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.GhostDragging;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.TankBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private static ModContainer container;
    private static GhostDragging jei;

    private ModLoader() {
    }

    /** The loaded mod, or null before load. */
    public static ModContainer container() {
        return container;
    }

    /** JEI's ghost-ingredient dragging on a client, or null. */
    public static GhostDragging jei() {
        return jei;
    }

    /**
     * Loads the mod of META-INF/neoforge.mods.toml once per run: vanilla content, the mod's constructors (the CLIENT
     * one only on a client), the registry events, data map types, capabilities, payloads, creative tabs, menu screens
     * and JEI plugins (client), then the configs from gameDir/config, language files, tags and data maps.
     */
    public static synchronized ModContainer load(Path gameDir, boolean client) {
        if (container != null) {
            return container;
        }
        bootstrapVanilla();
        ClassLoader loader = ModLoader.class.getClassLoader();
        Path root = modRoot(loader);
        container = new ModContainer(modId(root));
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> jeiPlugins = new ArrayList<>();
        for (Class<?> type : classesUnder(root, loader)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(container.getModId()) && List.of(mod.dist()).contains(client ? Dist.CLIENT : Dist.DEDICATED_SERVER)) {
                construct(type, modBus);
            }
            if (type.isAnnotationPresent(JeiPlugin.class)) {
                jeiPlugins.add(type);
            }
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            modBus.post(new RegisterEvent(registry));
        }
        List<DataMapType<?, ?>> dataMaps = modBus.post(new RegisterDataMapTypesEvent()).types();
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        capabilities.registerBlockEntity(Capabilities.Item.BLOCK, ChestBlockEntity.TYPE, (be, side) -> be.items);
        capabilities.registerBlockEntity(Capabilities.Fluid.BLOCK, TankBlockEntity.TYPE, (be, side) -> be.fluids);
        modBus.post(capabilities);
        modBus.post(new RegisterPayloadHandlersEvent());
        CreativeModeTabs.TABS.forEach((key, tab) -> modBus.post(new BuildCreativeModeTabContentsEvent(key, tab)));
        if (client) {
            Minecraft.start();
            modBus.post(new RegisterMenuScreensEvent());
            jei = new GhostDragging();
            // Only registerGuiHandlers is called on each plugin here, while JEI also calls its
            // other hooks such as registerRecipes.
            for (Class<?> plugin : jeiPlugins) {
                ((IModPlugin) newInstance(plugin)).registerGuiHandlers(jei);
            }
        }
        for (ModConfig config : container.getConfigs()) {
            config.load(gameDir.resolve("config"));
        }
        readLanguages(loader);
        readTags(loader, "item", BuiltInRegistries.ITEM);
        readTags(loader, "block", BuiltInRegistries.BLOCK);
        for (DataMapType<?, ?> type : dataMaps) {
            readDataMap(loader, type);
        }
        return container;
    }

    private static void bootstrapVanilla() {
        Fluids.EMPTY.getClass();
        Items.AIR.getClass();
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace("custom_name"), DataComponents.CUSTOM_NAME);
    }

    private static void construct(Class<?> type, IEventBus modBus) {
        try {
            // Only a public constructor taking exactly (IEventBus, ModContainer) works here, while
            // FML accepts constructors taking any of its allowed parameters, such as Dist, in any
            // order, or none at all.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod constructor failed: " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod class without an (IEventBus, ModContainer) constructor: " + type.getName(), e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }

    private static Path modRoot(ClassLoader loader) {
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        // Path.of on the toml's URL works only when the mod is a directory on the class path, and
        // only the first toml is used, while FML discovers every mod file, jars included.
        return path(toml).getParent().getParent();
    }

    private static String modId(Path root) {
        try {
            // The first modId match is taken by regex, while FML parses the TOML and can load
            // several mods declared in one file.
            Matcher m = MOD_ID.matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
            if (!m.find()) {
                throw new IllegalStateException("neoforge.mods.toml names no modId");
            }
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Class<?>> classesUnder(Path root, ClassLoader loader) {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Every class under the root is loaded to read its annotations, while FML reads
            // annotations from the class files without loading them.
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    private static void readLanguages(ClassLoader loader) {
        // Only en_us from the minecraft namespace and the mod's namespace is read, while Minecraft
        // loads the chosen language over en_us for every namespace.
        for (String namespace : List.of("minecraft", container.getModId())) {
            forEachResource(loader, "assets/" + namespace + "/lang/en_us.json", json -> Language.addAll(
                    new com.google.gson.Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType())));
        }
    }

    /** data/<ns>/tags/<kind>/<path>.json: {"values": [ids]} binds the tag <ns>:<path> to those entries. */
    private static <T> void readTags(ClassLoader loader, String kind, Registry<T> registry) {
        forEachDataFile(loader, "tags/" + kind, (id, json) -> {
            TagKey<T> tag = TagKey.create(registry.key(), id);
            // Each value must be a plain id, and an unknown id is skipped silently. Minecraft also
            // resolves #tag references and object entries with required false, and it fails a tag
            // that is missing a required entry.
            for (JsonElement value : json.getAsJsonArray("values")) {
                Holder.Reference<T> holder = registry.getHolder(Identifier.parse(value.getAsString()));
                if (holder != null) {
                    holder.addTag(tag);
                }
            }
        });
    }

    /** data/<ns>/data_maps/item/<path>.json: {"values": {"<item id>": value}} for the data map type <ns>:<path>. */
    private static <T> void readDataMap(ClassLoader loader, DataMapType<?, T> type) {
        // Only item data maps are read here, while NeoForge loads data maps for any registry.
        if (!type.registryKey().equals(Registries.ITEM)) {
            return;
        }
        @SuppressWarnings("unchecked")
        DataMapType<net.minecraft.world.item.Item, T> itemType = (DataMapType<net.minecraft.world.item.Item, T>) type;
        forEachDataFile(loader, "data_maps/item", (id, json) -> {
            if (id.equals(type.id())) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("values").entrySet()) {
                    Holder.Reference<net.minecraft.world.item.Item> holder = BuiltInRegistries.ITEM.getHolder(Identifier.parse(entry.getKey()));
                    if (holder != null) {
                        holder.setData(itemType, type.codec().decode(entry.getValue()));
                    }
                }
            }
        });
    }

    private interface DataFile {
        void accept(Identifier id, JsonObject json);
    }

    /** Every data/<ns>/<folder>/<path>.json on the class path, with its id <ns>:<path>. */
    private static void forEachDataFile(ClassLoader loader, String folder, DataFile action) {
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                Path data = path(roots.nextElement());
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String rel = dir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                                Identifier id = Identifier.fromNamespaceAndPath(ns.getFileName().toString(), rel.substring(0, rel.length() - 5));
                                action.accept(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void forEachResource(ClassLoader loader, String name, java.util.function.Consumer<InputStreamReader> action) {
        try {
            Enumeration<URL> urls = loader.getResources(name);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    action.accept(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path path(URL url) {
        try {
            return Path.of(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
