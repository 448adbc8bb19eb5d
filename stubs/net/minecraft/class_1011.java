// Stand-in for Minecraft's native image (intermediary class_1011): pixels in ABGR.
package net.minecraft;

public final class class_1011 {
    final int width;
    final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void method_4305(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }
}
