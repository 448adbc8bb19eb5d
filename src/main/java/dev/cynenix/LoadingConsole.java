/*
 * Collects early startup output into a bounded shared line buffer and shows it in two places: a
 * Swing window opened before the game starts, and an in-game overlay drawn glyph by glyph from a
 * font atlas built with AWT. log() is the single entry point: the System.out/System.err tee and
 * the Log4j appender both feed it, and it trims each line, keeps the newest 200 in LINES and
 * forwards each to the window if one exists. The overlay stays on until markGameRendered() turns
 * it off and, unless the config says otherwise, closes the window. Swing work always runs on the
 * event thread through invokeLater, and LINES is guarded by its own monitor.
 */
package dev.cynenix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public final class LoadingConsole {
    /**
     * When full, log() drops the oldest line before adding, so the 201st line evicts the first.
     */
    private static final int MAX_LINES = 200;
    /**
     * Longer messages are cut by trimLine to this total length, ellipsis included.
     */
    private static final int MAX_CHARS_PER_LINE = 140;
    /**
     * FIRST_CHAR..LAST_CHAR is the printable ASCII range baked into the atlas: 126 - 32 + 1 = 95
     * glyphs.
     */
    private static final int FIRST_CHAR = 32;
    private static final int LAST_CHAR = 126;
    /**
     * Glyph cells per atlas row; 95 glyphs need (95 + 15) / 16 = 6 rows.
     */
    private static final int ATLAS_COLUMNS = 16;
    /**
     * Each flag lets its attach or open method run only once, and compareAndSet keeps this true
     * when threads race.
     */
    private static final AtomicBoolean STREAMS_ATTACHED = new AtomicBoolean(false);
    private static final AtomicBoolean LOG4J_ATTACHED = new AtomicBoolean(false);
    /**
     * Shared by logging threads, the event thread and the overlay renderer; every access
     * synchronizes on this deque itself.
     */
    private static final Deque<String> LINES = new ArrayDeque<>();
    private static final AtomicBoolean WINDOW_OPENED = new AtomicBoolean(false);

    /**
     * Starts true so the overlay draws from the first frame; only markGameRendered writes it,
     * setting it false.
     */
    private static volatile boolean overlayVisible = true;
    /**
     * Null until ensureFontTexture finishes; it is written after the glyph and atlas sizes, so a
     * thread that reads it as non-null also sees those sizes through volatile ordering.
     */
    private static volatile class_2960 fontTextureId;
    private static volatile int glyphWidth;
    private static volatile int glyphHeight;
    private static volatile int atlasWidth;
    private static volatile int atlasHeight;
    /**
     * Set on the event thread and cleared by closeBootstrapWindow; while they are null, log lines
     * are kept only in LINES.
     */
    private static volatile JFrame bootstrapFrame;
    private static volatile JTextArea bootstrapTextArea;
    private static volatile JLabel bootstrapStatusLabel;
    /**
     * Until setConfig supplies the loaded file, this default makes the window close after boot.
     */
    private static volatile CyneNixConfig config = CyneNixConfig.defaults();

    private LoadingConsole() {
    }

    public static void setConfig(CyneNixConfig loadedConfig) {
        config = loadedConfig;
    }

    /**
     * Null or blank messages are dropped. Trimming, eviction and the hand-off to the window all
     * happen under the LINES lock, which openBootstrapWindow also takes for its snapshot, so no
     * line is missed or shown twice.
     */
    public static void log(String message) {
        if (message == null || message.isBlank()) {
            return;
        }

        String line = trimLine(message);
        synchronized (LINES) {
            if (LINES.size() >= MAX_LINES) {
                LINES.removeFirst();
            }

            LINES.addLast(line);
            appendToWindow(line);
        }
    }

    public static void openBootstrapWindow() {
        // Only the first call builds a window; later calls return at once.
        if (!WINDOW_OPENED.compareAndSet(false, true)) {
            return;
        }

        // Components are built and shown on the event thread, so this method returns before the
        // window exists.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("CyneNix");
            frame.setUndecorated(true);
            // Window close requests are ignored; the frame is closed only through
            // closeBootstrapWindow, reached from the X button or markGameRendered.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            JPanel root = new JPanel(new BorderLayout());
            root.setBackground(new Color(3, 5, 3));
            root.setBorder(BorderFactory.createLineBorder(new Color(23, 66, 23), 1));

            JPanel header = new JPanel(new BorderLayout());
            header.setBackground(new Color(7, 22, 7));
            header.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

            JLabel title = new JLabel("CyneNix");
            title.setForeground(new Color(125, 255, 158));
            title.setFont(new Font("Dialog", Font.BOLD, 12));
            header.add(title, BorderLayout.WEST);

            // Replaced by markGameRendered with DONE or CLOSE.
            JLabel status = new JLabel("BOOT");
            status.setForeground(new Color(62, 217, 103));
            status.setFont(new Font("Dialog", Font.BOLD, 11));

            JButton closeButton = new JButton("X");
            closeButton.setForeground(new Color(166, 255, 184));
            closeButton.setBackground(new Color(7, 22, 7));
            closeButton.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
            closeButton.setFocusPainted(false);
            closeButton.addActionListener(event -> closeBootstrapWindow());

            JPanel headerRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
            headerRight.setOpaque(false);
            headerRight.add(status);
            headerRight.add(closeButton);
            header.add(headerRight, BorderLayout.EAST);

            // Read-only and unwrapped, so long lines scroll sideways instead of wrapping.
            JTextArea area = new JTextArea();
            area.setEditable(false);
            area.setLineWrap(false);
            area.setWrapStyleWord(false);
            area.setBackground(Color.BLACK);
            area.setForeground(new Color(0x00, 0xFF, 0x66));
            area.setCaretColor(area.getForeground());
            area.setFont(new Font("Consolas", Font.PLAIN, 11));
            area.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JScrollPane scrollPane = new JScrollPane(area);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.getViewport().setBackground(Color.BLACK);

            root.add(header, BorderLayout.NORTH);
            root.add(scrollPane, BorderLayout.CENTER);

            frame.setContentPane(root);
            frame.setSize(780, 420);
            frame.setLocationRelativeTo(null);

            // The frame is undecorated, so the header acts as the drag handle.
            DragController dragController = new DragController(frame);
            header.addMouseListener(dragController);
            header.addMouseMotionListener(dragController);

            // Published on the event thread; close and status tasks queued earlier still run after
            // this task, so they find these set.
            bootstrapFrame = frame;
            bootstrapStatusLabel = status;
            frame.setVisible(true);

            List<String> snapshot;
            // Taking the snapshot and publishing the area under one lock splits the lines cleanly:
            // any line logged before is in the snapshot, and any line logged after is queued by
            // appendToWindow to run after this task, so order is kept.
            synchronized (LINES) {
                snapshot = new ArrayList<>(LINES);
                bootstrapTextArea = area;
            }

            for (String line : snapshot) {
                area.append(line);
                area.append(System.lineSeparator());
            }

            // Moving the caret to the end scrolls the view to the newest line.
            area.setCaretPosition(area.getDocument().getLength());
        });
    }

    public static void closeBootstrapWindow() {
        // Fields are cleared before dispose, so queued appendToWindow tasks find a null area and
        // skip. A second call is harmless because it sees a null frame. LINES is untouched, so the
        // overlay keeps its history.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = bootstrapFrame;
            bootstrapFrame = null;
            bootstrapTextArea = null;
            bootstrapStatusLabel = null;
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    /**
     * Draws nothing while the overlay is hidden, when class_310.method_1551() yields null, or when
     * the font texture is missing. Otherwise it calls method_25294 twice with fixed colors, writes
     * two header lines at y 8 and 18, then the newest lines that fit, starting at y 40.
     */
    public static void renderOverlay(class_332 context, int width, int height) {
        if (!overlayVisible) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        ensureFontTexture(client);
        if (fontTextureId == null) {
            return;
        }

        context.method_25294(0, 0, width, height, 0xF5000000);
        context.method_25294(0, 0, width, 30, 0xFF061906);
        drawLine(context, 10, 8, "CyneNix");
        drawLine(context, 10, 18, "> early startup log");

        // Copying under the lock lets drawing proceed without blocking loggers.
        List<String> snapshot;
        synchronized (LINES) {
            snapshot = new ArrayList<>(LINES);
        }

        // Rows are at least 8 pixels apart. With height 300 and glyphHeight 12, (300 - 46) / 12 =
        // 21 rows fit, so with 200 stored lines drawing starts at index 179.
        int lineStep = Math.max(8, glyphHeight);
        int maxVisibleLines = Math.max(1, (height - 46) / lineStep);
        int start = Math.max(0, snapshot.size() - maxVisibleLines);
        int y = 40;

        for (int index = start; index < snapshot.size(); index++) {
            drawLine(context, 10, y, snapshot.get(index));
            y += lineStep;
        }
    }

    /**
     * Clears the whole framebuffer to opaque black and presents it with glfwSwapBuffers on the
     * handle from method_4490. The sizes from method_4489 and method_4506 are clamped to at least
     * 1 for glViewport. The GL calls need the window's context to be current on the calling
     * thread.
     */
    public static void drawBootstrapFrame(class_1041 window) {
        int width = Math.max(1, window.method_4489());
        int height = Math.max(1, window.method_4506());
        GL11.glViewport(0, 0, width, height);
        GL11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GLFW.glfwSwapBuffers(window.method_4490());
    }

    public static boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * The overlay is hidden at once, while the label change goes through the event thread. With
     * keep_window_open_after_boot true the label reads DONE and the window stays; otherwise it
     * reads CLOSE and the close task is queued after the label task.
     */
    public static void markGameRendered() {
        overlayVisible = false;
        SwingUtilities.invokeLater(() -> {
            JLabel status = bootstrapStatusLabel;
            if (status != null) {
                status.setText(config.keepWindowOpenAfterBoot() ? "DONE" : "CLOSE");
            }
        });

        if (!config.keepWindowOpenAfterBoot()) {
            closeBootstrapWindow();
        }
    }

    /**
     * Wraps whatever System.out and System.err are at call time, so output still reaches them
     * while complete lines are copied into log(). The new streams autoflush and encode text as
     * UTF-8.
     */
    public static void attachSystemStreams() {
        if (!STREAMS_ATTACHED.compareAndSet(false, true)) {
            return;
        }

        PrintStream teeOut = new PrintStream(new ConsoleOutputStream(System.out), true, StandardCharsets.UTF_8);
        PrintStream teeErr = new PrintStream(new ConsoleOutputStream(System.err), true, StandardCharsets.UTF_8);

        System.setOut(teeOut);
        System.setErr(teeErr);
    }

    /**
     * The cast needs the Log4j core implementation behind LogManager. The appender is started,
     * added to the configuration and to the root logger, and then updateLoggers makes the existing
     * loggers pick it up.
     */
    public static void attachLog4j() {
        if (!LOG4J_ATTACHED.compareAndSet(false, true)) {
            return;
        }

        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Each event renders as time, thread, level and message; stripTrailing later removes the
        // newline added by %n.
        PatternLayout layout = PatternLayout.newBuilder()
            .withPattern("[%d{HH:mm:ss}] [%t/%level] %msg%n")
            .build();

        AbstractAppender appender = new AbstractAppender("CyneNixAppender", null, layout, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // Only INFO and more severe levels pass; DEBUG and TRACE events never reach the
                // console.
                if (event.getLevel().isMoreSpecificThan(Level.INFO)) {
                    LoadingConsole.log(new String(getLayout().toByteArray(event), StandardCharsets.UTF_8).stripTrailing());
                }
            }
        };

        appender.start();
        context.getConfiguration().addAppender(appender);
        context.getRootLogger().addAppender(appender);
        context.updateLoggers();
    }

    /** Passes output through to the original stream and collects complete lines for the console. */
    private static final class ConsoleOutputStream extends OutputStream {
        private final PrintStream delegate;
        /**
         * Holds the current partial line; only a newline ends it, so text without a trailing
         * newline stays here.
         */
        private final StringBuilder buffer = new StringBuilder();

        private ConsoleOutputStream(PrintStream delegate) {
            this.delegate = delegate;
        }

        @Override
        public void write(int value) throws IOException {
            // Forwarding comes first, so the original stream gets every byte unchanged, carriage
            // returns included.
            delegate.write(value);
            char character = (char) value;
            // Each byte becomes one char; for \r\n endings the \r is dropped and the \n ends the
            // line.
            if (character == '\r') {
                return;
            }

            if (character == '\n') {
                flushBuffer();
                return;
            }

            buffer.append(character);
        }

        private void flushBuffer() {
            // Empty lines, such as the one between two consecutive newlines, are skipped.
            if (buffer.isEmpty()) {
                return;
            }

            LoadingConsole.log(buffer.toString());
            buffer.setLength(0);
        }
    }

    /**
     * A 200-character message becomes its first 137 characters plus "...", 140 in total; a
     * 140-character message is kept whole.
     */
    private static String trimLine(String message) {
        return message.length() <= MAX_CHARS_PER_LINE ? message : message.substring(0, MAX_CHARS_PER_LINE - 3) + "...";
    }

    /**
     * Double-checked: the volatile read skips the lock on every later frame, and the recheck
     * inside the lock stops two threads from building the atlas twice.
     */
    private static void ensureFontTexture(class_310 client) {
        if (fontTextureId != null) {
            return;
        }

        synchronized (LoadingConsole.class) {
            if (fontTextureId != null) {
                return;
            }

            Font font = new Font("Consolas", Font.PLAIN, 10);
            // When Consolas is not installed, the Font reports another family and the logical
            // Monospaced font is used instead.
            if (!"Consolas".equals(font.getFamily())) {
                font = new Font("Monospaced", Font.PLAIN, 10);
            }

            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D probeGraphics = probe.createGraphics();
            probeGraphics.setFont(font);
            FontMetrics metrics = probeGraphics.getFontMetrics();
            // Each cell gets two extra pixels in each direction, and the glyph is drawn one pixel
            // in from the cell corner so neighbours do not touch. With a W 6 pixels wide and a
            // height of 13, a cell is 8 by 15, and the atlas is 8 * 16 = 128 by 15 * 6 = 90.
            glyphWidth = metrics.charWidth('W') + 2;
            glyphHeight = metrics.getHeight() + 2;
            int ascent = metrics.getAscent();
            probeGraphics.dispose();

            int glyphCount = LAST_CHAR - FIRST_CHAR + 1;
            int atlasRows = (glyphCount + ATLAS_COLUMNS - 1) / ATLAS_COLUMNS;
            atlasWidth = glyphWidth * ATLAS_COLUMNS;
            atlasHeight = glyphHeight * atlasRows;

            BufferedImage atlas = new BufferedImage(atlasWidth, atlasHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = atlas.createGraphics();
            graphics.setFont(font);
            graphics.setColor(new Color(0x00FF66));
            // With a transparent background, clearRect leaves alpha 0 wherever no glyph is drawn.
            graphics.setBackground(new Color(0, 0, 0, 0));
            graphics.clearRect(0, 0, atlasWidth, atlasHeight);
            // With antialiasing off, glyph pixels are solid green and never blended edges.
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            for (int codePoint = FIRST_CHAR; codePoint <= LAST_CHAR; codePoint++) {
                // Cell position of a code point: 'A' (65) has index 33, which puts it in column 33
                // % 16 = 1 and row 33 / 16 = 2.
                int index = codePoint - FIRST_CHAR;
                int x = (index % ATLAS_COLUMNS) * glyphWidth;
                int y = (index / ATLAS_COLUMNS) * glyphHeight;
                graphics.drawString(String.valueOf((char) codePoint), x + 1, y + ascent + 1);
            }

            graphics.dispose();

            // Pixels are copied one by one into the class_1011 image, each converted by
            // argbToAbgr.
            class_1011 image = new class_1011(atlasWidth, atlasHeight, true);
            for (int y = 0; y < atlasHeight; y++) {
                for (int x = 0; x < atlasWidth; x++) {
                    image.method_4305(x, y, argbToAbgr(atlas.getRGB(x, y)));
                }
            }

            class_1043 texture = new class_1043(image);
            // The identifier returned by method_4617 is stored last, and that store is what marks
            // the atlas as ready.
            fontTextureId = client.method_1531().method_4617("cynenix_font", texture);
        }
    }

    /**
     * Moves one fixed cell width per character. Characters outside 32..126 draw nothing but still
     * take a cell, so columns stay aligned. Each visible glyph passes its cell (u, v), the cell
     * size and the atlas size to method_25290; for 'A' that is u = glyphWidth and v = 2 *
     * glyphHeight. It relies on ensureFontTexture having set the sizes.
     */
    private static void drawLine(class_332 context, int x, int y, String text) {
        int drawX = x;

        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character < FIRST_CHAR || character > LAST_CHAR) {
                drawX += glyphWidth;
                continue;
            }

            int glyphIndex = character - FIRST_CHAR;
            int u = (glyphIndex % ATLAS_COLUMNS) * glyphWidth;
            int v = (glyphIndex / ATLAS_COLUMNS) * glyphHeight;
            context.method_25290(fontTextureId, drawX, y, u, v, glyphWidth, glyphHeight, atlasWidth, atlasHeight);
            drawX += glyphWidth;
        }
    }

    // The native image stores pixels with red and blue swapped relative to AWT's ARGB.
    private static int argbToAbgr(int argb) {
        // 0xFF00FF66 (alpha FF, red 00, green FF, blue 66) becomes 0xFF66FF00.
        int alpha = (argb >>> 24) & 0xFF;
        int red = (argb >>> 16) & 0xFF;
        int green = (argb >>> 8) & 0xFF;
        int blue = argb & 0xFF;
        return (alpha << 24) | (blue << 16) | (green << 8) | red;
    }

    /**
     * Runs with the LINES lock held. The quick null check avoids queuing when no window exists,
     * and the recheck on the event thread covers a window closed after the task was queued.
     */
    private static void appendToWindow(String line) {
        JTextArea area = bootstrapTextArea;
        if (area == null) {
            return;
        }

        SwingUtilities.invokeLater(() -> {
            JTextArea liveArea = bootstrapTextArea;
            if (liveArea == null) {
                return;
            }

            liveArea.append(line);
            liveArea.append(System.lineSeparator());
            liveArea.setCaretPosition(liveArea.getDocument().getLength());
        });
    }

    /**
     * Records the press point in header coordinates and, on each drag, moves the frame by the
     * pointer's offset from that point. Since the header moves with the frame, the point stays
     * valid: pressing at (50, 10) and dragging to (60, 15) shifts the frame by (10, 5).
     */
    private static final class DragController extends MouseAdapter {
        private final JFrame frame;
        private Point clickPoint;

        private DragController(JFrame frame) {
            this.frame = frame;
        }

        @Override
        public void mousePressed(MouseEvent event) {
            clickPoint = event.getPoint();
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            // A drag that arrives before any press moves nothing.
            if (clickPoint == null) {
                return;
            }

            Point location = frame.getLocation();
            frame.setLocation(location.x + event.getX() - clickPoint.x, location.y + event.getY() - clickPoint.y);
        }
    }
}
