// Stand-in for Minecraft's splash overlay (intermediary class_425): resources load on a worker thread for a few
// seconds while it draws a progress bar; when the load is done it removes itself from the client.
package net.minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class class_425 extends class_4071 {
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static final int STEPS = 10;

    private final class_310 client;
    private final Thread reload;
    private volatile int loaded;

    public class_425(class_310 client) {
        this.client = client;
        reload = new Thread(() -> {
            for (int step = 1; step <= STEPS; step++) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException exception) {
                    return;
                }

                loaded = step;
                LOGGER.info("Reloading resource packs: {}%", step * 100 / STEPS);
            }
        }, "Worker-Main-1");
        reload.setDaemon(true);
        reload.start();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        context.method_25294(0, 0, width, height, 0xFFEF323D);
        context.method_25294(width / 4, height * 3 / 4, width / 4 + width / 2 * loaded / STEPS, height * 3 / 4 + 10, 0xFFFFFFFF);
        if (!reload.isAlive()) {
            client.method_18502(null);
        }
    }
}
