// Stand-in for Fabric Loader's FabricLoader: the running loader (net.fabricmc.loader.stub.Launcher) answers.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.stub.Launcher;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Launcher.instance;
    }

    /** The game directory's config/ folder. */
    Path getConfigDir();

    /** New instances of the classes that the mods name under this entrypoint key. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
