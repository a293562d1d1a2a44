/*
 * Calls listener methods through method handles cached per Method, each adapted to take the
 * receiver and an Object[] of arguments and to return Object. A method whose handle cannot be
 * built, or whose handle does not fit that shape at call time, is recorded in UNSUPPORTED. From
 * then on it gets null, so the caller falls back to reflection.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fast path for invoking listener methods through cached method handles
 * instead of reflection. Any failure returns null and the caller falls back
 * to its own reflective invoke.
 */
public final class FastListenerInvoke {

    private static final Map<Method, MethodHandle> HANDLES = new ConcurrentHashMap<>();
    private static final Map<Method, Boolean> UNSUPPORTED = new ConcurrentHashMap<>();
    private static final Object[] NO_ARGS = new Object[0];

    private FastListenerInvoke() {
    }

    public record Result(Object value) {
    }

    /**
     * Invoke `method` on `listener`. Returns non-null (possibly Result(null)
     * for a void method) on success, null when the fast path cannot handle
     * it -- the caller must then run its own reflective invoke.
     */
    public static Result invoke(Object listener, Method method, Object[] args) {
        if (UNSUPPORTED.containsKey(method)) {
            return null;
        }
        MethodHandle handle = HANDLES.get(method);
        if (handle == null) {
            handle = build(method);
            if (handle == null) {
                UNSUPPORTED.put(method, Boolean.TRUE);
                return null;
            }
            HANDLES.put(method, handle);
        }
        // A null args array is passed as the shared empty array, which fits a method with no
        // parameters.
        Object[] a = args == null ? NO_ARGS : args;
        try {
            // invokeExact needs the call site type to be exactly (Object, Object[]) returning
            // Object, and a void method comes back as null. A static method's handle has no
            // receiver slot, so it throws WrongMethodTypeException here and is marked unsupported.
            Object value = handle.invokeExact(listener, a);
            return new Result(value);
        } catch (WrongMethodTypeException wrong) {
            // The handle does not fit this call shape; leave it to reflection.
            HANDLES.remove(method);
            UNSUPPORTED.put(method, Boolean.TRUE);
            return null;
        } catch (Throwable ex) {
            // Listener-thrown exceptions reach here; rethrow as-is.
            throw sneaky(ex);
        }
    }

    private static MethodHandle build(Method method) {
        try {
            // Example: an instance method of type (Foo, String) void becomes (Object, Object)
            // Object through generic(), then (Object, Object[]) Object after spreading its one
            // parameter.
            MethodHandle raw = MethodHandles.publicLookup().unreflect(method);
            // (Object, Object[]) -> Object.
            return raw.asType(raw.type().generic())
                    .asSpreader(Object[].class, method.getParameterCount());
        } catch (IllegalAccessException | RuntimeException ex) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        // Rethrows any Throwable, checked ones included, without wrapping, so callers see the
        // listener's own exception.
        throw (T) t;
    }
}
