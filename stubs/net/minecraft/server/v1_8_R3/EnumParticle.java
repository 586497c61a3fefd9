// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public enum EnumParticle {
    EXPLOSION_NORMAL("explode"), SMOKE_NORMAL("smoke");

    private final String name;

    EnumParticle(String name) {
        this.name = name;
    }

    public String b() {
        return name;
    }
}
