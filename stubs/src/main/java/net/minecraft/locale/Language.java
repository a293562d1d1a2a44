// Stand-in for Minecraft's Language: the en_us translations read from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Language {
    private static volatile Language instance;
    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) { this.entries = entries; }

    /** getInstance */
    public static Language m_128107_() {
        // Unlike Minecraft, whose default instance holds only the minecraft namespace's en_us.json
        // and can be swapped by inject, this loads en_us.json from every namespace on the
        // classpath once and never replaces it.
        Language lang = instance;
        if (lang == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(loadFromClasspath());
                lang = instance;
            }
        }
        return lang;
    }

    public String m_6834_(String key) { return entries.getOrDefault(key, key); }
    public boolean m_6722_(String key) { return entries.containsKey(key); }

    private static Map<String, String> loadFromClasspath() {
        Map<String, String> out = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = Language.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                    if (namespaces == null) continue;
                    for (File ns : namespaces) {
                        File f = new File(ns, "lang/en_us.json");
                        if (f.isFile()) try (InputStream in = new java.io.FileInputStream(f)) { read(in, out); }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    Enumeration<JarEntry> all = jar.entries();
                    while (all.hasMoreElements()) {
                        JarEntry e = all.nextElement();
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(e)) { read(in, out); }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Missing or unreadable language files leave keys untranslated.
        }
        return out;
    }

    private static void read(InputStream in, Map<String, String> out) {
        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (!(json instanceof JsonObject obj)) return;
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            // Values are kept as read; Minecraft rewrites %d and %f style placeholders to %s when
            // loading.
            if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
