/*
 * At the end of the window constructor, requests a dark title bar and then draws a first frame
 * through LoadingConsole, so something appears before normal rendering starts.
 */
package dev.cynenix.mixin;

import dev.cynenix.LoadingConsole;
import dev.cynenix.WindowsTitleBar;

import net.minecraft.class_1041;
import net.minecraft.class_323;
import net.minecraft.class_3678;
import net.minecraft.class_543;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1041.class)
public abstract class WindowMixin {
	@Inject(method = "<init>", at = @At("TAIL"))
	private void cynenix$showBootstrapFrame(
		class_3678 eventHandler,
		class_323 monitorTracker,
		class_543 settings,
		String videoMode,
		String title,
		CallbackInfo ci
	) {
		// The cast through Object lets the mixin reach the target type it is merged into.
		class_1041 window = (class_1041) (Object) this;
		// Done before the frame is drawn, so the title bar styling is requested first.
		WindowsTitleBar.tryEnableDarkMode(window.method_4490());
		LoadingConsole.drawBootstrapFrame(window);
	}
}
