// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

/** One client's connection: it keeps every packet sent to that client, in order. */
public class PlayerConnection {
    private final CraftPlayer player;
    private final List<Packet> sent = new ArrayList<>();

    public PlayerConnection(CraftPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        sent.add(packet);
    }

    public List<Packet> getSentPackets() {
        return sent;
    }

    /** A client command from this client; PERFORM_RESPAWN brings a dead player back where it stands. */
    public void a(PacketPlayInClientCommand packet) {
        if (packet.command == EnumClientCommand.PERFORM_RESPAWN && player.isDead()) {
            player.respawn();
        }
    }
}
