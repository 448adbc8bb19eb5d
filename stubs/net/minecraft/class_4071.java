// Stand-in for Minecraft's overlay (intermediary class_4071): drawn over everything while it is set on the client.
package net.minecraft;

public abstract class class_4071 {
    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
