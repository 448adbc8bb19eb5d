// Stand-in for Minecraft's identifier (intermediary class_2960): names a texture.
package net.minecraft;

public final class class_2960 {
    private final String path;

    class_2960(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "minecraft:" + path;
    }
}
