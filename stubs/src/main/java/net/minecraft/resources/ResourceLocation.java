// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> f_135803_ = Codec.STRING.comapFlatMap(
            s -> {
                ResourceLocation id = m_135820_(s);
                return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid resource location: " + s);
            },
            ResourceLocation::toString);
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // An empty or null namespace becomes minecraft here; Minecraft's two-argument constructor
        // keeps an empty namespace as it is.
        String ns = namespace == null || namespace.isEmpty() ? DEFAULT_NAMESPACE : namespace;
        // This stub throws IllegalArgumentException for bad characters, where Minecraft throws its
        // ResourceLocationException, which is not an IllegalArgumentException.
        if (!m_135843_(ns)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + ns + ":" + path);
        if (!m_135841_(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + ns + ":" + path);
        this.namespace = ns;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        if (i < 0) return new String[] {DEFAULT_NAMESPACE, id};
        return new String[] {i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1)};
    }

    /** tryParse: null when the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String[] parts = split(id);
        if (!m_135843_(parts[0]) || !m_135841_(parts[1])) return null;
        return new ResourceLocation(parts[0], parts[1]);
    }

    /** isValidPath */
    public static boolean m_135841_(String path) {
        if (path == null) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** isValidNamespace */
    public static boolean m_135843_(String ns) {
        if (ns == null) return false;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }

    /** toLanguageKey */
    public String m_214296_(String type) { return type + "." + namespace + "." + path.replace('/', '.'); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
