/*
 * Pre-launch startup loads the config first so later calls see it, then opens the console window
 * and hooks the standard streams and Log4j. Lines logged earlier, such as config errors, are
 * replayed once the window appears.
 */
package dev.cynenix;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class CyneNixPreLaunch implements PreLaunchEntrypoint {
    @Override
    public void onPreLaunch() {
        LoadingConsole.setConfig(CyneNixConfig.load());
        LoadingConsole.openBootstrapWindow();
        LoadingConsole.attachSystemStreams();
        LoadingConsole.attachLog4j();
        LoadingConsole.log("[CyneNix] Pre-launch hook started.");
    }
}
