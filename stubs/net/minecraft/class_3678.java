// Stand-in for Minecraft's window event handler (intermediary class_3678), which the client is.
package net.minecraft;

public interface class_3678 {
}
