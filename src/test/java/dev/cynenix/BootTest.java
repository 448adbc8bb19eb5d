/*
 * Launches the game and mod once, with defaults, then checks what they show and keep: the window's
 * clear colour, the console frame and its lines, and the written config. Further tests cover
 * printed and logged text, the trimming and capping of kept lines, and the splash-overlay pixels.
 * Every test shares that one launch and the PRINTED buffer, so JUnit runs @Order(1) and @Order(2)
 * first, then the unannotated tests, and the hand-off test last, because it closes the console the
 * others read.
 */
package dev.cynenix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.opengl.GL11;

/** The game started with no config file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BootTest extends GameTestSupport {
    /**
     * Installed before launch, so text printed later through any stream the mod puts in front of
     * it still lands here, as the printing test checks.
     */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        PrintStream original = new PrintStream(PRINTED, true, StandardCharsets.UTF_8);
        System.setOut(original);
        System.setErr(original);
        launch(null);
    }

    /**
     * Runs before any test renders a frame; {0, 0, 0, 1} is opaque black in RGBA, readable here
     * because the window made its GL context current on the thread that ran launch.
     */
    @Test
    @Order(1)
    void gameWindowIsClearedToBlackWhenCreated() {
        float[] clearColor = new float[4];
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor);
        assertArrayEquals(new float[] {0, 0, 0, 1}, clearColor);
    }

    @Test
    void consoleOpensAtPreLaunchWithEarlierLines() throws Exception {
        assertTrue(console().isUndecorated());
        assertEquals(List.of("CyneNix", "BOOT"), onEdt(() -> parts(console(), JLabel.class).stream().map(JLabel::getText).toList()));
        assertEquals("X", onEdt(() -> parts(console(), AbstractButton.class).get(0).getText()));
        List<String> lines = consoleLines();
        String reached = "[CyneNix] Client initializer reached.";
        assertTrue(lines.indexOf("[CyneNix] Pre-launch hook started.") < lines.indexOf(reached));
        assertEquals(lines.indexOf(reached), lines.lastIndexOf(reached));
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("[main/INFO] Launching Minecraft client")));
    }

    @Test
    void configIsWrittenWithDefault() throws Exception {
        assertTrue(Files.readString(gameDir.resolve("config/cynenix.properties")).contains("keep_window_open_after_boot=false"));
    }

    @Test
    void printedLinesReachOriginalStreamsAndConsole() throws Exception {
        // The raw text, CRLF and unterminated fragment included, must reach PRINTED unchanged,
        // while the console shows each finished line without its carriage return and holds back
        // the unfinished "partial".
        System.out.print("out line\r\n");
        System.err.print("err line\npartial");
        String printed = PRINTED.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("out line\r\n") && printed.contains("err line\npartial"));
        List<String> lines = consoleLines();
        assertTrue(lines.contains("out line") && lines.contains("err line"));
        assertTrue(lines.stream().noneMatch(line -> line.contains("\r") || line.contains("partial")));
    }

    @Test
    void log4jEventsFromInfoUpReachConsole() throws Exception {
        Logger logger = LogManager.getLogger("cynenix.test");
        // DEBUG makes log4j really emit the debug event, so its absence shows the console itself
        // drops events below INFO.
        Configurator.setLevel("cynenix.test", Level.DEBUG);
        logger.debug("debug event");
        logger.warn("warn event");
        List<String> lines = consoleLines();
        assertTrue(lines.stream().anyMatch(line -> line.matches("\\[\\d\\d:\\d\\d:\\d\\d] \\[main/WARN] warn event")));
        assertTrue(lines.stream().noneMatch(line -> line.contains("debug event")));
    }

    @Test
    void logKeepsNewest200ShortNonBlankLines() throws Exception {
        // The whitespace-only line must be dropped; 140 characters stay whole, while 141 are cut
        // to 137 plus "..." so the line is 140 again.
        call("dev.cynenix.LoadingConsole", "log", " \t");
        call("dev.cynenix.LoadingConsole", "log", "x".repeat(140));
        call("dev.cynenix.LoadingConsole", "log", "y".repeat(141));
        List<String> lines = consoleLines();
        assertTrue(lines.contains("x".repeat(140)) && lines.contains("y".repeat(137) + "..."));
        // The last element is skipped because splitting with -1 leaves an empty string after the
        // final line break.
        assertTrue(lines.subList(0, lines.size() - 1).stream().noneMatch(String::isBlank));

        for (int index = 0; index < 250; index++) {
            call("dev.cynenix.LoadingConsole", "log", "line " + index);
        }

        Deque<?> kept = (Deque<?>) field(null, "dev.cynenix.LoadingConsole", "LINES");
        assertEquals(200, kept.size());
        assertEquals("line 249", kept.getLast());
        assertFalse(kept.contains("line 49"));
    }

    @Test
    void titleBarIsLeftAloneOffWindows() throws Exception {
        assertFalse(((AtomicBoolean) field(null, "dev.cynenix.WindowsTitleBar", "APPLIED")).get());
    }

    @Test
    @Order(2)
    void overlayDrawsLogOverSplash() throws Exception {
        frame();
        int[] shown = shownFrame();
        assertEquals(0xFF061906, shown[0]);
        assertTrue(green(shown, 10, 8, 70, 30));
        assertTrue(green(shown, 10, 40, 300, 100));
        // Bottom-right pixel of the 854-wide frame: its red byte must lie between 1 and 0x1F, so
        // it is neither the splash's own 0xEF red nor pure black.
        int coverRed = shown[479 * 854 + 853] >> 16 & 0xFF;
        assertTrue(coverRed > 0 && coverRed < 0x20);
    }

    private static boolean green(int[] shown, int x1, int y1, int x2, int y2) {
        return IntStream.range(y1, y2).anyMatch(y -> IntStream.range(x1, x2).anyMatch(x -> shown[y * 854 + x] == 0xFF00FF66));
    }

    /**
     * Runs last because it ends the overlay and closes the console that the other tests read.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void handOffHidesOverlayAndClosesConsole() throws Exception {
        playUntilHandOff();
        assertFalse((boolean) call("dev.cynenix.LoadingConsole", "isOverlayVisible"));
        assertNull(console());
    }
}
