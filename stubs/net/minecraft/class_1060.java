// Stand-in for Minecraft's texture manager (intermediary class_1060): textures by their identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    /** Registers a dynamic texture under a new identifier made from the prefix. */
    public class_2960 method_4617(String prefix, class_1043 texture) {
        // The number counts all textures, whatever the prefix; Minecraft counts per prefix.
        class_2960 id = new class_2960("dynamic/" + prefix + "_" + (textures.size() + 1));
        textures.put(id, texture);
        return id;
    }

    public class_1043 method_4619(class_2960 id) {
        return textures.get(id);
    }
}
