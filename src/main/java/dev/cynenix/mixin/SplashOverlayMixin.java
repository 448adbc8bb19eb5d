/*
 * Draws the loading console's logs after each render of the splash overlay. It passes the two
 * window dimensions read from the current client instance.
 */
package dev.cynenix.mixin;

import dev.cynenix.LoadingConsole;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_425.class)
public abstract class SplashOverlayMixin {
	/**
	 * TAIL injection puts the console on top of whatever the splash has already drawn.
	 */
	@Inject(method = "method_25394", at = @At("TAIL"))
	private void cynenix$renderLogs(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		// Without a client instance there is no window to size against, so nothing is drawn.
		if (client == null) {
			return;
		}

		LoadingConsole.renderOverlay(context, client.method_22683().method_4486(), client.method_22683().method_4502());
	}
}
