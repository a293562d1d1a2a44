// Stand-in for Minecraft's TicketType: a named kind of chunk-loading ticket.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    protected TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    /** Ticks a ticket of this type lasts after it was last added; 0 for one that lasts until removed. */
    long lifespan() { return timeout; }

    @Override
    public String toString() { return name; }
}
