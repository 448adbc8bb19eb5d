/*
 * Launches the game and mod through the stub Launcher into a fresh temporary game directory, and
 * keeps the client for later calls. Game and mod classes are defined by the game class loader, so
 * call and field look classes up through the client's own loader rather than the test's copies.
 * frame drives rendering by invoking the client's private per-frame method, and shownFrame reads
 * the pixels of the frame the window showed last. Swing state is read on the event thread through
 * onEdt.
 */
package dev.cynenix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.fabricmc.loader.stub.Launcher;

/** Starts the mod once in this JVM as the stand-in host does, and reads what the console and the game window show. */
abstract class GameTestSupport {
    static Path gameDir;
    static Object client;

    static void launch(String config) throws Exception {
        gameDir = Files.createTempDirectory("cynenix");
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/cynenix.properties"), config);
        }

        client = Launcher.launch(gameDir);
    }

    /** Calls a static method of the mod's own copy of a class, the one that the game's class loader holds. */
    static Object call(String className, String method, Object... args) throws Exception {
        // Only public methods, inherited ones included, are searched; the first with a matching
        // name and argument count is invoked as static, so overloads with the same arity cannot be
        // told apart.
        for (Method candidate : Class.forName(className, true, client.getClass().getClassLoader()).getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(null, args);
            }
        }

        throw new NoSuchMethodException(method);
    }

    static Object field(Object target, String className, String name) throws Exception {
        Field field = Class.forName(className, true, client.getClass().getClassLoader()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Renders one game frame, as the game's loop does. */
    static void frame() throws Exception {
        Method render = client.getClass().getDeclaredMethod("method_1523", boolean.class);
        render.setAccessible(true);
        render.invoke(client, true);
    }

    static void playUntilHandOff() throws Exception {
        // Renders frames until the overlay is gone or 30 seconds pass; a timeout does not fail
        // here, so a later assertion has to report it.
        long deadline = System.currentTimeMillis() + 30_000;
        while ((boolean) call("dev.cynenix.LoadingConsole", "isOverlayVisible") && System.currentTimeMillis() < deadline) {
            frame();
        }

        // An empty task queued behind earlier Swing events returns only after those events, such
        // as the console closing, have run.
        onEdt(() -> null);
    }

    /** The ARGB pixels, top row first, of the frame that class_332 drew and the game window showed last. */
    static int[] shownFrame() throws Exception {
        Object window = field(client, "net.minecraft.class_310", "window");
        return (int[]) field(field(window, "net.minecraft.class_1041", "shown"), "net.minecraft.class_332", "pixels");
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        // FutureTask keeps the task's result so that get can return it or rethrow its failure;
        // invokeAndWait cannot be called from the event thread itself.
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    static JFrame console() {
        for (Frame frame : Frame.getFrames()) {
            // Disposed frames stay in getFrames, so the isDisplayable check keeps a closed console
            // from being found.
            if (frame.isDisplayable() && "CyneNix".equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }

        return null;
    }

    static <T extends Component> List<T> parts(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }

            if (component instanceof Container child) {
                found.addAll(parts(child, type));
            }
        }

        return found;
    }

    static List<String> consoleLines() throws Exception {
        // Splitting with -1 keeps trailing empty strings, so text ending in a line break gives a
        // final empty element.
        return onEdt(() -> List.of(parts(console(), JTextArea.class).get(0).getText().split("\n", -1)));
    }
}
