// Stand-in for Minecraft's draw context (intermediary class_332): draws into one frame of ARGB pixels, top row first.
package net.minecraft;

public final class class_332 {
    final int width;
    final int height;
    final int[] pixels;

    class_332(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2), exclusive, with an ARGB colour. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        for (int y = y1; y < y2; y++) {
            for (int x = x1; x < x2; x++) {
                blend(x, y, color);
            }
        }
    }

    /** Draws the region at (u, v) of the registered texture, of the given size, at (x, y). */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        class_1011 image = class_310.method_1551().method_1531().method_4619(texture).image;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int abgr = image.pixels[((int) v + row) * image.width + (int) u + column];
                blend(x + column, y + row, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
            }
        }
    }

    private void blend(int x, int y, int color) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }

        int alpha = color >>> 24;
        int index = y * width + x;
        int blended = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int source = (color >> shift) & 0xFF;
            int target = (pixels[index] >> shift) & 0xFF;
            blended |= (source * alpha + target * (255 - alpha)) / 255 << shift;
        }

        pixels[index] = blended;
    }
}
