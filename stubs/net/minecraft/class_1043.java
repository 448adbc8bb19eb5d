// Stand-in for Minecraft's dynamic texture (intermediary class_1043): a texture over a native image.
package net.minecraft;

public final class class_1043 {
    final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }
}
