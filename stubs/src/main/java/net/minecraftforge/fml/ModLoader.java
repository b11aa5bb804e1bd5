// Stand-in for Forge 47 (not the real loader): finds the mods on the class path and loads them into a server.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    /**
     * Finds only a double-quoted modId at a line's start; Forge parses mods.toml as full TOML.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private record Subscriber(Class<?> type, Mod.EventBusSubscriber info, String rootModId) {}

    public static void load(MinecraftServer server) {
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        ForgeRegistries.ITEMS.clear();
        ForgeRegistries.MOB_EFFECTS.clear();
        Language.clear();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        try {
            Map<String, Class<?>> modClasses = new LinkedHashMap<>();
            List<Subscriber> subscribers = new ArrayList<>();
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                List<String> ids = modIds(toml);
                ids.removeIf(modClasses::containsKey);
                if (ids.isEmpty()) continue;
                ids.forEach(id -> modClasses.put(id, null));
                for (String name : classNames(toml)) {
                    Class<?> type;
                    try {
                        // Mod classes are loaded uninitialised to read their annotations, and ones
                        // that fail are skipped; Forge reads annotations from class bytes without
                        // loading them.
                        type = Class.forName(name, false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && ids.contains(mod.value())) modClasses.put(mod.value(), type);
                    Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (sub != null) subscribers.add(new Subscriber(type, sub, ids.get(0)));
                }
            }
            ModList.get().setMods(new ArrayList<>(modClasses.keySet()));
            List<IEventBus> modBuses = new ArrayList<>();
            for (Map.Entry<String, Class<?>> mod : modClasses.entrySet()) {
                if (mod.getValue() == null) throw new IllegalStateException("No @Mod class found for mod " + mod.getKey());
                IEventBus modBus = new EventBus();
                modBuses.add(modBus);
                FMLJavaModLoadingContext.setModEventBus(modBus);
                try {
                    mod.getValue().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + mod.getKey(), e);
                }
                for (Subscriber s : subscribers) {
                    String owner = s.info().modid().isEmpty() ? s.rootModId() : s.info().modid();
                    if (!owner.equals(mod.getKey())) continue;
                    (s.info().bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(s.type());
                }
            }
            FMLJavaModLoadingContext.setModEventBus(null);
            // One RegisterEvent goes to each mod bus after all mods are built; Forge posts one per
            // registry, each naming its registry key.
            modBuses.forEach(bus -> bus.post(new RegisterEvent()));
            for (var info : ModList.get().getMods()) {
                for (URL lang : Collections.list(loader.getResources("assets/" + info.getModId() + "/lang/en_us.json"))) {
                    try (InputStream in = lang.openStream()) {
                        Language.load(in);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
    }

    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (line.trim().startsWith("[")) section = line.trim();
                Matcher m = MOD_ID.matcher(line);
                if (section.equals("[[mods]]") && m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            URL jar = ((JarURLConnection) toml.openConnection()).getJarFileURL();
            try (JarFile file = new JarFile(new File(jar.toURI()))) {
                return file.stream().map(JarEntry::getName).filter(ModLoader::isClass).map(ModLoader::className).toList();
            }
        }
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(ModLoader::isClass).map(ModLoader::className).toList();
        }
    }

    private static boolean isClass(String path) {
        return path.endsWith(".class") && !path.endsWith("-info.class");
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
