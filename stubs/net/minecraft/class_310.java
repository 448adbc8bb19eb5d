// Stand-in for Minecraft's client (intermediary class_310): opens the game window, calls the client entrypoints,
// shows the splash overlay while resources load, then renders a plain game screen until the window is closed.
package net.minecraft;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.Version;
import org.lwjgl.glfw.GLFW;

public class class_310 implements class_3678 {
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static class_310 instance;

    private final class_1041 window;
    private final class_1060 textureManager = new class_1060();
    private class_4071 field_18175;

    public class_310() {
        instance = this;
        LOGGER.info("Backend library: LWJGL version {}", Version.getVersion());
        window = new class_1041(this, new class_323(), new class_543(), null, "Minecraft 1.20.1");
        for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }

        field_18175 = new class_425(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    /** Sets or, with null, removes the overlay. */
    public void method_18502(class_4071 overlay) {
        field_18175 = overlay;
    }

    public void run() {
        while (!GLFW.glfwWindowShouldClose(window.method_4490())) {
            method_1523(true);
        }

        window.close();
    }

    /**
     * The tick argument is ignored here; Minecraft's render uses it to decide whether to run game
     * ticks.
     */
    private void method_1523(boolean tick) {
        class_332 context = new class_332(window.method_4489(), window.method_4506());
        if (field_18175 != null) {
            field_18175.method_25394(context, 0, 0, 0.0f);
        } else {
            context.method_25294(0, 0, context.width, context.height, 0xFF3D6E9E);
        }

        window.swapBuffers(context);
    }
}
