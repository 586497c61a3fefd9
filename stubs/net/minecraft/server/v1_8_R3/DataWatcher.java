// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

import java.util.Map;
import java.util.TreeMap;

/** An entity's metadata: numbered values that a metadata packet carries. */
public class DataWatcher {
    private final Map<Integer, Object> values = new TreeMap<>();

    public DataWatcher(Entity owner) {
    }

    public void a(int index, Object value) {
        values.put(index, value);
    }
}
