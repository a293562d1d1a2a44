// Stand-in for Minecraft's Component: styled chat text made of contents and sibling components.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;

public interface Component extends FormattedText, com.mojang.brigadier.Message {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();

    /** The text of the contents and all siblings, in order. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }
    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_(), new java.util.ArrayList<>(m_7360_()), m_7383_());
        return copy;
    }
    /**
     * Flattens the whole tree to one string under the root style only, so sibling styles are
     * dropped; Minecraft builds this sequence from each styled part through the current language.
     */
    default FormattedCharSequence m_7532_() { return FormattedCharSequence.m_13714_(getString(), m_7383_()); }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }
    static MutableComponent m_264568_(String key, String fallback) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, new Object[0])); }
    static MutableComponent m_264642_(String key, String fallback, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, args)); }
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }
    static MutableComponent m_237117_(String keybind) { return MutableComponent.m_237204_(new KeybindContents(keybind)); }
    static Component m_130674_(String text) { return text != null ? m_237113_(text) : CommonComponents.f_237098_; }

    /** JSON form of components (text, translate/with, keybind, extra, and the style fields). */
    class Serializer {
        private Serializer() {}

        public static String m_130703_(Component c) { return toTree(c).toString(); }
        public static MutableComponent m_130701_(String json) {
            return json == null ? null : fromTree(com.google.gson.JsonParser.parseString(json));
        }

        public static com.google.gson.JsonElement toTree(Component c) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            ComponentContents contents = c.m_214077_();
            if (contents instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_264577_() != null) o.addProperty("fallback", t.m_264577_());
                if (t.m_237523_().length > 0) {
                    com.google.gson.JsonArray with = new com.google.gson.JsonArray();
                    for (Object arg : t.m_237523_()) {
                        if (arg instanceof Component ac) with.add(toTree(ac));
                        else with.add(String.valueOf(arg));
                    }
                    o.add("with", with);
                }
            } else if (contents instanceof KeybindContents k) {
                o.addProperty("keybind", k.m_237354_());
            } else {
                o.addProperty("text", contents.text());
            }
            Style s = c.m_7383_();
            if (s.m_131135_() != null) o.addProperty("color", s.m_131135_().m_131274_());
            if (s.m_131154_()) o.addProperty("bold", true);
            if (s.m_131161_()) o.addProperty("italic", true);
            if (s.m_131171_()) o.addProperty("underlined", true);
            if (s.m_131168_()) o.addProperty("strikethrough", true);
            if (s.m_131176_()) o.addProperty("obfuscated", true);
            if (s.m_131194_() != null) o.addProperty("insertion", s.m_131194_());
            if (!s.m_131192_().equals(Style.f_131100_)) o.addProperty("font", s.m_131192_().toString());
            if (s.m_131182_() != null) {
                com.google.gson.JsonObject click = new com.google.gson.JsonObject();
                click.addProperty("action", s.m_131182_().m_130622_().name().toLowerCase(java.util.Locale.ROOT));
                click.addProperty("value", s.m_131182_().m_130623_());
                o.add("clickEvent", click);
            }
            if (s.m_131186_() != null) {
                // Only show_text hover events are written; other hover actions are left out,
                // whereas Minecraft also serializes show_item and show_entity.
                Component shown = s.m_131186_().m_130823_(HoverEvent.Action.f_130831_);
                if (shown != null) {
                    com.google.gson.JsonObject hover = new com.google.gson.JsonObject();
                    hover.addProperty("action", "show_text");
                    hover.add("contents", toTree(shown));
                    o.add("hoverEvent", hover);
                }
            }
            if (!c.m_7360_().isEmpty()) {
                com.google.gson.JsonArray extra = new com.google.gson.JsonArray();
                for (Component sib : c.m_7360_()) extra.add(toTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        public static MutableComponent fromTree(com.google.gson.JsonElement json) {
            if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent out = null;
                for (com.google.gson.JsonElement e : json.getAsJsonArray()) {
                    MutableComponent part = fromTree(e);
                    if (out == null) out = part; else out.m_7220_(part);
                }
                // An empty array gives an empty component here, where Minecraft's deserializer
                // throws a JsonParseException.
                return out == null ? Component.m_237119_() : out;
            }
            com.google.gson.JsonObject o = json.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    com.google.gson.JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < with.size(); i++) {
                        com.google.gson.JsonElement a = with.get(i);
                        args[i] = a.isJsonPrimitive() ? a.getAsString() : fromTree(a);
                    }
                }
                String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
                c = MutableComponent.m_237204_(new TranslatableContents(o.get("translate").getAsString(), fallback, args));
            } else if (o.has("keybind")) {
                c = Component.m_237117_(o.get("keybind").getAsString());
            } else {
                // An object with none of these keys becomes empty literal text here; Minecraft
                // also reads score, selector and nbt contents and throws when no content key is
                // present.
                c = Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.f_131099_;
            if (o.has("color")) s = s.m_131148_(TextColor.m_131268_(o.get("color").getAsString()));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.m_178522_(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.m_178524_(o.get("obfuscated").getAsBoolean());
            if (o.has("insertion")) s = s.m_131138_(o.get("insertion").getAsString());
            if (o.has("font")) s = s.m_131150_(new net.minecraft.resources.ResourceLocation(o.get("font").getAsString()));
            if (o.has("clickEvent")) {
                com.google.gson.JsonObject click = o.getAsJsonObject("clickEvent");
                // An unknown action name throws IllegalArgumentException here, and open_file is
                // accepted; Minecraft skips unknown actions and those not allowed from servers.
                s = s.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)),
                        click.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) {
                com.google.gson.JsonObject hover = o.getAsJsonObject("hoverEvent");
                if ("show_text".equals(hover.get("action").getAsString())) {
                    s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, fromTree(hover.get("contents"))));
                }
            }
            c.m_130948_(s);
            if (o.has("extra")) for (com.google.gson.JsonElement e : o.getAsJsonArray("extra")) c.m_7220_(fromTree(e));
            return c;
        }
    }
}
