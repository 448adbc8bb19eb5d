// Stand-in for Minecraft's monitor tracker (intermediary class_323), handed to the window.
package net.minecraft;

public final class class_323 {
}
