/*
 * Client entrypoint whose only action is to note in the loading console that it ran.
 */
package dev.cynenix;

import net.fabricmc.api.ClientModInitializer;

public final class CyneNixClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        LoadingConsole.log("[CyneNix] Client initializer reached.");
    }
}
