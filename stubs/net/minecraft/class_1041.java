// Stand-in for Minecraft's game window (intermediary class_1041): a real GLFW window with a current GL context,
// which shows each frame that class_332 drew.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;

public final class class_1041 {
    private final long handle;
    private class_332 shown;

    public class_1041(class_3678 eventHandler, class_323 monitorTracker, class_543 settings, String videoMode, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialised");
        }

        // The size is fixed at 854 by 480, and the handler, monitor tracker, settings and video
        // mode are ignored, while Minecraft's window takes its size from its settings and monitor.
        handle = GLFW.glfwCreateWindow(854, 480, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("The game window could not be created");
        }

        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    public long method_4490() {
        return handle;
    }

    public int method_4489() {
        int[] width = new int[1];
        GLFW.glfwGetFramebufferSize(handle, width, new int[1]);
        return width[0];
    }

    public int method_4506() {
        int[] height = new int[1];
        GLFW.glfwGetFramebufferSize(handle, new int[1], height);
        return height[0];
    }

    /** The scaled width, here the framebuffer's. */
    public int method_4486() {
        return method_4489();
    }

    /** The scaled height, here the framebuffer's. */
    public int method_4502() {
        return method_4506();
    }

    void swapBuffers(class_332 frame) {
        GL11.glViewport(0, 0, frame.width, frame.height);
        GL14.glWindowPos2i(0, frame.height);
        GL11.glPixelZoom(1.0f, -1.0f);
        GL11.glDrawPixels(frame.width, frame.height, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, frame.pixels);
        GLFW.glfwSwapBuffers(handle);
        shown = frame;
        GLFW.glfwPollEvents();
    }

    void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
