// Stand-in for FTB Library's SNBT: reads the text NBT files FTB mods keep their data in (entries split by commas or new lines).
package dev.ftb.mods.ftblibrary.snbt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class SNBT {
    private final String text;
    private int at;

    private SNBT(String text) {
        this.text = text;
    }

    /** The file's compound, or null when it is missing or not SNBT. */
    public static CompoundTag read(Path path) {
        try {
            return new SNBT(Files.readString(path)).value() instanceof CompoundTag tag ? tag : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private Tag value() {
        skip();
        char c = text.charAt(at);
        if (c == '{') {
            at++;
            CompoundTag tag = new CompoundTag();
            while (!next('}')) {
                String key = word();
                if (!next(':')) throw new IllegalArgumentException("':' expected at " + at);
                tag.m_128365_(key, value());
            }
            return tag;
        }
        if (c == '[') {
            at++;
            ListTag list = new ListTag();
            while (!next(']')) list.add(value());
            return list;
        }
        String word = word();
        if (c == '"') return StringTag.m_129297_(word);
        if (word.equals("true") || word.equals("false")) return ByteTag.m_128273_(word.equals("true"));
        String digits = word.substring(0, word.length() - 1);
        try {
            return switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                case 'b' -> ByteTag.m_128266_(Byte.parseByte(digits));
                case 's' -> ShortTag.m_129258_(Short.parseShort(digits));
                case 'l' -> LongTag.m_128882_(Long.parseLong(digits));
                case 'f' -> FloatTag.m_128566_(Float.parseFloat(digits));
                case 'd' -> DoubleTag.m_128500_(Double.parseDouble(digits));
                default -> word.contains(".") ? DoubleTag.m_128500_(Double.parseDouble(word)) : IntTag.m_128679_(Integer.parseInt(word));
            };
        } catch (NumberFormatException e) {
            return StringTag.m_129297_(word);   // a bare word that is no number
        }
    }

    /** A quoted string (with backslash escapes) or a bare word. */
    private String word() {
        skip();
        StringBuilder out = new StringBuilder();
        if (text.charAt(at) == '"') {
            for (at++; text.charAt(at) != '"'; at++) out.append(text.charAt(at) == '\\' ? text.charAt(++at) : text.charAt(at));
            at++;
        } else {
            while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "_-.+".indexOf(text.charAt(at)) >= 0)) out.append(text.charAt(at++));
        }
        return out.toString();
    }

    /** Whether the next character is c, stepping past it when it is. */
    private boolean next(char c) {
        skip();
        if (text.charAt(at) != c) return false;
        at++;
        return true;
    }

    /**
     * Comment lines starting with # make this stub's read return null, since skip steps over only
     * whitespace and commas, so the # reaches word and then the ':' check throws; FTB Library's
     * own reader passes over such comments, which its config files carry.
     */
    private void skip() {
        while (Character.isWhitespace(text.charAt(at)) || text.charAt(at) == ',') at++;
    }
}
