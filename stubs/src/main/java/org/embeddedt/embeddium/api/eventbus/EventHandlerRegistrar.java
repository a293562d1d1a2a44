// Stand-in for Embeddium's EventHandlerRegistrar: the listeners of one Embeddium event type.
package org.embeddedt.embeddium.api.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventHandlerRegistrar<T> {
    private final List<Consumer<T>> handlers = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<T> handler) {
        handlers.add(handler);
    }

    public void post(T event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
