// Stand-in for Minecraft's PackSource: where a pack came from (built in, world, server...).
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource f_10527_ = () -> "default";
    PackSource f_10528_ = () -> "built-in";
    PackSource f_10529_ = () -> "world";
    PackSource f_10530_ = () -> "server";

    String name();
}
