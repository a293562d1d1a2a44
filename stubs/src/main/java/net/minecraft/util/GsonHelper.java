// Stand-in for Minecraft's GsonHelper: typed reads from JSON objects with clear errors.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    /** getAsString(object, member) */
    public static String m_13906_(JsonObject o, String member) {
        if (!o.has(member)) throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        return m_13805_(o.get(member), member);
    }
    /** convertToString(element, name) */
    public static String m_13805_(JsonElement e, String name) {
        if (e.isJsonPrimitive()) return e.getAsString();
        // The message prints the element itself; Minecraft's GsonHelper names the element's JSON
        // kind instead.
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + e);
    }
    /** convertToJsonObject(element, name) */
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    }
    /** getAsJsonArray(object, member, fallback) */
    public static JsonArray m_13832_(JsonObject o, String member, JsonArray fallback) {
        if (!o.has(member)) return fallback;
        JsonElement e = o.get(member);
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + member + " to be a JsonArray, was " + e);
    }
    /** getAsJsonArray(object, member) */
    public static JsonArray m_13933_(JsonObject o, String member) {
        if (!o.has(member)) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonArray");
        return m_13832_(o, member, null);
    }
    /** parse(reader) */
    public static JsonObject m_13859_(Reader reader) {
        JsonElement e = JsonParser.parseReader(reader);
        if (!e.isJsonObject()) throw new JsonParseException("Expected a JSON object, was " + e);
        return e.getAsJsonObject();
    }
    /** getAsInt(object, member, fallback) */
    public static int m_13824_(JsonObject o, String member, int fallback) { return o.has(member) ? o.get(member).getAsInt() : fallback; }
    /** getAsBoolean(object, member, fallback) */
    public static boolean m_13855_(JsonObject o, String member, boolean fallback) { return o.has(member) ? o.get(member).getAsBoolean() : fallback; }
}
