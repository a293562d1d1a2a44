/*
 * Answers two Iris questions by finding IrisApi and its methods once, on first use, and invoking
 * them on the cached instance. A failure in either the lookup or a call reads as false.
 */
package com.lorrato.abyssalascentcore.client.helper;

import java.lang.reflect.Method;

/**
 * Asks Iris through reflection, so it is not needed at runtime.
 */
public final class ShaderPacks {

    private static boolean looked;
    private static Object api;
    private static Method inUse;
    private static Method shadowPass;

    private ShaderPacks() {}

    /**
     * Whether an Iris shader pack is in use.
     */
    public static boolean inUse() {
        look();
        return ask(inUse);
    }

    /**
     * Whether Iris is rendering its shadow pass.
     */
    public static boolean renderingShadowPass() {
        look();
        return ask(shadowPass);
    }

    private static void look() {
        // looked is set before the attempt, so a failed lookup is never retried.
        if (looked) {
            return;
        }
        looked = true;
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = iris.getMethod("getInstance").invoke(null);
            inUse = iris.getMethod("isShaderPackInUse");
            shadowPass = iris.getMethod("isRenderingShadowPass");
        } catch (ReflectiveOperationException | LinkageError e) {
            // Iris missing or its API differs: treat as no shader pack.
            api = null;
        }
    }

    private static boolean ask(Method method) {
        if (api == null || method == null) {
            return false;
        }
        try {
            // A result that is not a Boolean throws ClassCastException, which is caught and read
            // as false.
            return (boolean) method.invoke(api);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }
}
