// Stand-in for Fabric Loader's PreLaunchEntrypoint: called by the loader before the game starts.
package net.fabricmc.loader.api.entrypoint;

public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
