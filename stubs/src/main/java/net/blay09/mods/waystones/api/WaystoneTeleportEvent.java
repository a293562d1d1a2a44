// Stand-in for Waystones' WaystoneTeleportEvent: posted around a waystone teleport; Pre can cancel it.
package net.blay09.mods.waystones.api;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class WaystoneTeleportEvent extends Event {
    private final IWaystoneTeleportContext context;

    protected WaystoneTeleportEvent(IWaystoneTeleportContext context) {
        this.context = context;
    }

    public IWaystoneTeleportContext getContext() { return context; }

    @Cancelable
    public static class Pre extends WaystoneTeleportEvent {
        public Pre(IWaystoneTeleportContext context) {
            super(context);
        }
    }

    public static class Post extends WaystoneTeleportEvent {
        public Post(IWaystoneTeleportContext context) {
            super(context);
        }
    }
}
