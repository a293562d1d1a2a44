// Stand-in for Forge's Event: the base of every Forge event, carried by the real neoforged bus.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.bus.api.ICancellableEvent;

public abstract class Event extends net.neoforged.bus.api.Event implements ICancellableEvent {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface HasResult {}

    public enum Result { DENY, DEFAULT, ALLOW }

    private Result result = Result.DEFAULT;

    public Event() {}

    /** Whether each event class is @Cancelable (itself or a superclass below Event), worked out once per class. */
    private static final ClassValue<Boolean> CANCELABLE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
                if (c.isAnnotationPresent(Cancelable.class)) return true;
            }
            return false;
        }
    };

    public boolean isCancelable() { return CANCELABLE.get(getClass()); }

    @Override
    public boolean isCanceled() { return ICancellableEvent.super.isCanceled(); }

    @Override
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        ICancellableEvent.super.setCanceled(cancel);
    }

    public Result getResult() { return result; }

    public void setResult(Result value) { result = value; }
}
