// Stand-in for Minecraft's IntegratedServer: the server a singleplayer client runs in-process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public abstract class IntegratedServer extends MinecraftServer {
}
