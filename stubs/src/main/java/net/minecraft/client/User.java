// Stand-in for Minecraft's User: the signed-in player's name and id.
package net.minecraft.client;

public class User {
    private final String name;
    private final java.util.UUID uuid;

    public User(String name, java.util.UUID uuid) { this.name = name; this.uuid = uuid; }

    public java.util.UUID m_240411_() { return uuid; }
    /** getGameProfile */
    public com.mojang.authlib.GameProfile m_92548_() { return new com.mojang.authlib.GameProfile(uuid, name); }
}
