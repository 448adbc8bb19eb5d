// Stand-in for Minecraft's window settings (intermediary class_543), handed to the window.
package net.minecraft;

public final class class_543 {
}
