// Stand-in for Iron's Spellbooks' ISpellContainer: the spells an item (scroll, spell book) holds, in its NBT.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    String TAG = "ISB_Spells";

    List<SpellData> getActiveSpells();

    default SpellData getSpellAtIndex(int index) {
        List<SpellData> spells = getActiveSpells();
        return index >= 0 && index < spells.size() ? spells.get(index) : null;
    }

    /** Writes a one-spell container (a scroll) into the stack's tag and returns it. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", spell.getSpellId());
        tag.m_128405_("level", level);
        stack.m_41784_().m_128365_(TAG, tag);
        return () -> List.of(new SpellData(spell, level));
    }

    /** Reads back the container written into a stack, or an empty one. */
    static ISpellContainer get(ItemStack stack) {
        List<SpellData> spells = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG)) {
            CompoundTag entry = tag.m_128469_(TAG);
            spells.add(new SpellData(SpellRegistry.getSpell(new ResourceLocation(entry.m_128461_("id"))), entry.m_128451_("level")));
        }
        return () -> spells;
    }
}
