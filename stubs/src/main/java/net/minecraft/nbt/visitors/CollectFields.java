// Stand-in for Minecraft's CollectFields: keeps only the selected fields of a scanned compound tag.
package net.minecraft.nbt.visitors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import java.util.List;

public class CollectFields implements net.minecraft.nbt.StreamTagVisitor {
    private final List<FieldSelector> wanted;
    private Tag result;

    public CollectFields(FieldSelector... wanted) { this.wanted = List.of(wanted); }

    /** Scans a whole tag, keeping the selected fields (the scan a chunk storage runs). */
    public void visit(CompoundTag root) {
        CompoundTag out = null;
        for (FieldSelector f : wanted) {
            CompoundTag at = root;
            for (String step : f.path()) at = at == null ? null : (at.m_128423_(step) instanceof CompoundTag c ? c : null);
            if (at == null) continue;
            Tag value = at.m_128423_(f.name());
            if (value == null || value.m_6458_() != f.type()) continue;
            if (out == null) out = new CompoundTag();
            CompoundTag into = out;
            for (String step : f.path()) {
                if (!(into.m_128423_(step) instanceof CompoundTag)) into.m_128365_(step, new CompoundTag());
                into = (CompoundTag) into.m_128423_(step);
            }
            into.m_128365_(f.name(), value.m_6426_());
        }
        result = out;
    }

    /** getResult */
    public Tag m_197713_() { return result; }
}
