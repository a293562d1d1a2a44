/*
 * Looks up, through reflection, the caching parser wrapped inside two AST parser objects, the one
 * stored in Iris' transform patcher and the shared static instance, and calls
 * setParseCacheSizeAndClear on each with a fixed size. trim drives it: the first call runs find,
 * which fills the static parsers list and the clear method, then invokes clear on every entry.
 * Because find always leaves parsers non-null, later calls skip all of it. Any lookup failure
 * leaves parsers empty, so trim does nothing instead of throwing.
 */
package com.lorrato.abyssalascentcore.client.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Caps the parse caches of the GLSL parsers Iris uses.
 *
 * <p>The parsers are reached through reflection: the one held by Iris' transform
 * patcher and the shared AST parser instance. Each one found is given a fixed
 * cache size and cleared.
 */
public final class ShaderParseCache {
    /**
     * The same cache size is applied to every parser found.
     */
    private static final int SIZE = 120;
    private static final String TRANSFORM_PATCHER = "net.irisshaders.iris.pipeline.transform.TransformPatcher";
    private static final String AST_PARSER = "io.github.douira.glsl_transformer.ast.transform.ASTParser";
    private static final String CACHING_PARSER = "io.github.douira.glsl_transformer.parser.CachingParser";

    // the parsers whose caches get trimmed, and the method that trims them
    private static List<Object> parsers;
    private static Method clear;

    private ShaderParseCache() {
    }

    /**
     * Trims the parsers, as far as they can be found.
     * This only runs once; later calls do nothing.
     */
    public static synchronized void trim() {
        // parsers doubles as the run-once flag: find never leaves it null, even on failure, so
        // this branch runs on the first call only.
        if (parsers == null) {
            find();
            for (Object parser : parsers) {
                try {
                    // clear is set whenever parsers has entries, since find assigns it before
                    // adding any; a failure on one parser does not stop the others.
                    clear.invoke(parser, SIZE);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // that one is built differently, leave it
                }
            }
        }
    }

    private static void find() {
        parsers = new ArrayList<>();
        try {
            Class<?> astParser = Class.forName(AST_PARSER);
            // the caching parser wrapped inside each AST parser
            Field inner = astParser.getDeclaredField("parser");
            inner.setAccessible(true);
            // Looked up before any parser is collected, so a missing method sends the whole search
            // into the catch with nothing added.
            clear = Class.forName(CACHING_PARSER).getMethod("setParseCacheSizeAndClear", int.class);
            // the AST parser held by Iris' transform patcher
            Field transformer = Class.forName(TRANSFORM_PATCHER).getDeclaredField("transformer");
            transformer.setAccessible(true);
            // the shared AST parser instance
            Field shared = astParser.getDeclaredField("INSTANCE");
            shared.setAccessible(true);
            // Both fields are static, hence the null receiver; a null owner is skipped instead of
            // being read.
            for (Object owner : new Object[]{transformer.get(null), shared.get(null)}) {
                Object parser = owner == null ? null : inner.get(owner);
                // Only objects that setParseCacheSizeAndClear can be invoked on are kept.
                if (parser != null && clear.getDeclaringClass().isInstance(parser)) {
                    parsers.add(parser);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // missing or changed classes: quietly trim nothing
            parsers = List.of();
        }
    }
}
