// Stand-in for Fabric Loader's ClientModInitializer: the client entrypoint that the game calls once its client exists.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
