// Stand-in for Forge's event bus implementation: hands listeners and posts on to the real neoforged bus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.neoforged.bus.api.BusBuilder;

public class EventBus implements IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();
    private final Map<Object, List<Consumer<?>>> registered = new IdentityHashMap<>();

    private static net.neoforged.bus.api.EventPriority neo(EventPriority p) {
        return net.neoforged.bus.api.EventPriority.valueOf(p.name());
    }

    /** A Class registers its static @SubscribeEvent methods, any other object its instance methods. */
    @Override
    public synchronized void register(Object target) {
        if (registered.containsKey(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Consumer<?>> added = new ArrayList<>();
        // Scans only the methods declared on this class, at any access level. Forge scans public
        // methods, including inherited ones, so here private listeners are registered and
        // inherited ones are not.
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            Consumer<Event> call = e -> invoke(m, receiver, e);
            add(sub.priority(), sub.receiveCanceled(), params[0], call);
            added.add(call);
        }
        registered.put(target, added);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<?> consumer) {
        bus.addListener(neo(priority), receiveCanceled, (Class) type, (Consumer) consumer);
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        bus.addListener(neo(priority), receiveCanceled, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        bus.addListener(neo(priority), receiveCanceled, eventType, consumer);
    }

    @Override
    public synchronized void unregister(Object target) {
        List<Consumer<?>> added = registered.remove(target);
        if (added != null) {
            for (Consumer<?> c : added) bus.unregister(c);
        } else {
            bus.unregister(target);
        }
    }

    @Override
    public boolean post(Event event) {
        bus.post(event);
        return event.isCanceled();   // only a cancelable event can be canceled (setCanceled throws on the rest)
    }
}
