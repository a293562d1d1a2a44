// Stand-in for Forge's EventPriority: the order listeners run in, highest first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;

    net.neoforged.bus.api.EventPriority toNeo() { return net.neoforged.bus.api.EventPriority.valueOf(name()); }
}
