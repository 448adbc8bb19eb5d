/*
 * Hooks the start of a client method so that every call requests a dark title bar. It also tells
 * LoadingConsole, once per run, that the game is being rendered. That signal is sent when the
 * overlay field turns null while the loading overlay is still visible.
 */
package dev.cynenix.mixin;

import dev.cynenix.LoadingConsole;
import dev.cynenix.WindowsTitleBar;

import net.minecraft.class_310;
import net.minecraft.class_4071;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
	@Shadow
	@Nullable
	private class_4071 field_18175;

	/**
	 * Static, so it is shared by all instances; once set, every later call skips the overlay
	 * check.
	 */
	@Unique
	private static boolean cynenix$completed;

	@Inject(method = "method_1523", at = @At("HEAD"))
	private void cynenix$finishOverlay(boolean tick, CallbackInfo ci) {
		// The cast through Object is needed because the mixin class is not a subtype of the target
		// at compile time.
		class_310 client = (class_310) (Object) this;
		WindowsTitleBar.tryEnableDarkMode(client.method_22683().method_4490());
		if (cynenix$completed || !LoadingConsole.isOverlayVisible()) {
			return;
		}

		// No overlay left on the client: the game itself is being rendered now
		if (field_18175 == null) {
			// Set before notifying, so later calls return early even if the overlay stays visible.
			cynenix$completed = true;
			LoadingConsole.markGameRendered();
		}
	}
}
