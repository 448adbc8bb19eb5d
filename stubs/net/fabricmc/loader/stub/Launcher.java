// Stand-in for Fabric Loader's launcher: reads every fabric.mod.json on the class path, bootstraps the real Mixin,
// loads game and mod classes through one class loader that applies the mixins, calls the preLaunch entrypoints
// and starts the stand-in game (net.minecraft.class_310). Usage: Launcher [--gameDir DIR]
package net.fabricmc.loader.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher implements FabricLoader {
    private static final Logger LOGGER = LogManager.getLogger("FabricLoader");
    public static volatile Launcher instance;

    private final Path gameDir;
    private final Map<String, List<String>> entrypoints = new HashMap<>();
    private ClassLoader gameLoader;

    private Launcher(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static void main(String[] args) throws Exception {
        Object client = launch(Path.of(args.length > 1 && "--gameDir".equals(args[0]) ? args[1] : "."));
        client.getClass().getMethod("run").invoke(client);
    }

    /** Loads the mods, calls their preLaunch entrypoints and creates the game client (class_310), which it answers. */
    public static Object launch(Path gameDir) throws Exception {
        Launcher launcher = new Launcher(gameDir.toAbsolutePath());
        instance = launcher;
        List<String> mixinConfigs = new ArrayList<>();
        Enumeration<URL> mods = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = new Gson().fromJson(reader, JsonObject.class);
            }

            LOGGER.info("Loading mod {} {}", mod.get("id").getAsString(), mod.get("version").getAsString());
            if (mod.has("mixins")) {
                mod.getAsJsonArray("mixins").forEach(config -> mixinConfigs.add(config.getAsString()));
            }

            if (mod.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> entry : mod.getAsJsonObject("entrypoints").entrySet()) {
                    List<String> names = launcher.entrypoints.computeIfAbsent(entry.getKey(), key -> new ArrayList<>());
                    entry.getValue().getAsJsonArray().forEach(name -> names.add(name.getAsString()));
                }
            }
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        mixinConfigs.forEach(Mixins::addConfiguration);
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoDefaultPhase();
        launcher.gameLoader = new GameClassLoader(service.createTransformer());

        for (PreLaunchEntrypoint entrypoint : launcher.getEntrypoints("preLaunch", PreLaunchEntrypoint.class)) {
            entrypoint.onPreLaunch();
        }

        LOGGER.info("Launching Minecraft client");
        return Class.forName("net.minecraft.class_310", true, launcher.gameLoader).getConstructor().newInstance();
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                // In this stub each name must be a plain string naming a class with a public
                // no-argument constructor, built anew on every call; Fabric Loader also accepts
                // entry objects that name a language adapter, as well as "Class::member"
                // references.
                instances.add(type.cast(Class.forName(name, true, gameLoader).getConstructor().newInstance()));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entrypoint " + name, exception);
            }
        }

        return instances;
    }

    /** The untransformed bytes of a class on the class path. */
    static byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream input = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) {
                throw new ClassNotFoundException(name);
            }

            return input.readAllBytes();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    /** Defines game and mod classes itself, through Mixin's transformer; everything else comes from the parent. */
    private static final class GameClassLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        private GameClassLoader(IMixinTransformer transformer) {
            super("game", Launcher.class.getClassLoader());
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("net.minecraft.") && !name.startsWith("dev.cynenix.")) {
                return super.loadClass(name, resolve);
            }

            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }

                return loaded;
            }
        }
    }
}
