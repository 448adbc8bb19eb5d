/*
 * Turns on the dark title bar for a GLFW window on Windows: it gets the window's native HWND from
 * GLFW and sets DWM attribute 20 (DWMWA_USE_IMMERSIVE_DARK_MODE) to 1 through JNA.
 */
package dev.cynenix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lwjgl.glfw.GLFWNativeWin32;

public final class WindowsTitleBar {
    private static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;
    private static final AtomicBoolean APPLIED = new AtomicBoolean(false);

    private WindowsTitleBar() {
    }

    public static void tryEnableDarkMode(long glfwWindowHandle) {
        // Returns early when os.name lacks "win" or the handle is 0; the once-only flag is claimed
        // only after both of those checks pass.
        if (!isWindows() || glfwWindowHandle == 0L || !APPLIED.compareAndSet(false, true)) {
            return;
        }

        long hwndValue = GLFWNativeWin32.glfwGetWin32Window(glfwWindowHandle);
        if (hwndValue == 0L) {
            return;
        }

        WinDef.HWND hwnd = new WinDef.HWND();
        hwnd.setPointer(Pointer.createConstant(hwndValue));
        IntByReference enabled = new IntByReference(1);
        // The value is a 4-byte int 1 passed by reference together with its size. The dwmapi
        // library is loaded when INSTANCE is first touched, which happens only on this path.
        DwmApi.INSTANCE.DwmSetWindowAttribute(hwnd, DWMWA_USE_IMMERSIVE_DARK_MODE, enabled, Integer.BYTES);
    }

    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    private interface DwmApi extends Library {
        DwmApi INSTANCE = Native.load("dwmapi", DwmApi.class);

        int DwmSetWindowAttribute(WinDef.HWND hwnd, int attribute, IntByReference value, int size);
    }
}
