/*
 * Reads the single boolean setting keep_window_open_after_boot from cynenix.properties in Fabric's
 * config directory, then writes the file back so the key is present for editing. Instances are
 * immutable: load() builds the live value, and defaults() gives the fallback used before loading.
 */
package dev.cynenix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CyneNixConfig {
    private static final String FILE_NAME = "cynenix.properties";
    private static final String KEEP_OPEN_KEY = "keep_window_open_after_boot";

    private final boolean keepWindowOpenAfterBoot;

    private CyneNixConfig(boolean keepWindowOpenAfterBoot) {
        this.keepWindowOpenAfterBoot = keepWindowOpenAfterBoot;
    }

    public static CyneNixConfig defaults() {
        return new CyneNixConfig(false);
    }

    /**
     * An absent key, a missing file, or any value other than true (case ignored) yields false.
     * Other keys read from the file are written back with it. A failed write is only logged, and
     * the value read is still returned.
     */
    public static CyneNixConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties properties = new Properties();

        if (Files.exists(path)) {
            try (InputStream input = Files.newInputStream(path)) {
                properties.load(input);
            } catch (IOException exception) {
                LoadingConsole.log("[CyneNix] Failed to read config, using defaults: " + exception.getMessage());
            }
        }

        boolean keepOpen = Boolean.parseBoolean(properties.getProperty(KEEP_OPEN_KEY, "false"));
        // Storing the normalized value is what creates the file on the first run.
        properties.setProperty(KEEP_OPEN_KEY, Boolean.toString(keepOpen));

        try {
            // The config directory may not exist yet, and newOutputStream would fail without it.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "CyneNix configuration");
            }
        } catch (IOException exception) {
            LoadingConsole.log("[CyneNix] Failed to write config: " + exception.getMessage());
        }

        return new CyneNixConfig(keepOpen);
    }

    public boolean keepWindowOpenAfterBoot() {
        return keepWindowOpenAfterBoot;
    }
}
