/*
 * Hands out fixed items the first time a chest inside a listed structure is opened, at most once
 * per structure start in a level. onFirstOpen looks up each Guarantee's structure in the level's
 * registry and finds the start that holds the chest. It records a key for that start in the Given
 * saved data, so the record survives restarts, and only a newly added key yields items. insert
 * then places the returned stacks into the chest's empty slots.
 */
package com.lorrato.abyssalascentcore.items.lore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public final class LoreChestGuarantee {

  public record Guarantee(ResourceLocation structure, ResourceLocation item) {}

  /**
   * Each entry pairs a structure id with the item guaranteed inside it; an empty list makes
   * onFirstOpen return at once.
   */
  private static final List<Guarantee> GUARANTEES = List.of(
      new Guarantee(new ResourceLocation("abyssal_ascent", "evoker_fort_undergarden"),
          new ResourceLocation("abyssal_ascent", "bloody_crown")));

  // Extra item handed out alongside a guaranteed item, looked up by that item's id.
  private static final Map<ResourceLocation, ResourceLocation> COMPANIONS = Map.of(
      new ResourceLocation("abyssal_ascent", "bloody_crown"),
      new ResourceLocation("abyssal_ascent", "discarded_page_1"));

  private LoreChestGuarantee() {}

  /** The guaranteed items this chest should hold, the first time it's opened under each structure. */
  public static List<ItemStack> onFirstOpen(ServerLevel level, BlockPos chest) {
    if (GUARANTEES.isEmpty()) {
      return List.of();
    }
    Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
    // Given is read from the level's saved data under Given.NAME, or created empty, so every chest
    // in the level shares one record of handed-out keys.
    Given given = level.m_8895_().m_164861_(Given::load, Given::new, Given.NAME);
    List<ItemStack> add = new ArrayList<>();
    for (Guarantee guarantee : GUARANTEES) {
      Structure structure = structures.m_7745_(guarantee.structure());
      // A structure id absent from the registry gives null, and that guarantee is skipped.
      if (structure == null) {
        continue;
      }
      StructureStart start = level.m_215010_().m_220524_(chest, structure);
      // The chest lies outside any start of this structure, so nothing is owed for it.
      if (!start.m_73603_()) {
        continue;
      }
      // The key joins the structure id with the start's two coordinates, e.g.
      // "abyssal_ascent:evoker_fort_undergarden@3,-7"; a second chest in the same start builds the
      // same key and gets nothing.
      String key =
          guarantee.structure() + "@" + start.m_163625_().f_45578_ + "," + start.m_163625_().f_45579_;
      // add returns false for a key already present; marking the data dirty only for a new key is
      // what gets it written out.
      if (given.keys.add(key)) {
        given.m_77762_();
        addWithCompanion(add, guarantee.item());
      }
    }
    return add;
  }

  /**
   * An item id that is not registered adds no stack, but its companion is still looked up and
   * added if registered.
   */
  private static void addWithCompanion(List<ItemStack> add, ResourceLocation id) {
    Item item = ForgeRegistries.ITEMS.getValue(id);
    if (item != null) {
      add.add(new ItemStack(item));
    }
    ResourceLocation companion = COMPANIONS.get(id);
    Item other = companion == null ? null : ForgeRegistries.ITEMS.getValue(companion);
    if (other != null) {
      add.add(new ItemStack(other));
    }
  }

  /** Put the guarantees into empty slots, starting from the last slot; stops once the chest is full. */
  public static void insert(Container chest, List<ItemStack> items) {
    // Filling runs backwards from the last slot. slot is not moved after a placement because the
    // while loop then sees the filled slot and steps past it. Example: with 27 slots, slot 26 full
    // and 25 and 24 empty, the first stack goes to 25 and the second to 24.
    int slot = chest.m_6643_() - 1;
    for (ItemStack stack : items) {
      while (slot >= 0 && !chest.m_8020_(slot).m_41619_()) {
        slot--;
      }
      // Once no empty slot is left, the remaining stacks are dropped, not returned.
      if (slot < 0) {
        return;
      }
      chest.m_6836_(slot, stack);
    }
  }

  private static final class Given extends SavedData {
    static final String NAME = "abyssal_ascent_lore_given";
    final Set<String> keys = new HashSet<>();

    static Given load(CompoundTag tag) {
      Given given = new Given();
      // Reads the list stored under "keys", asking for string entries (NBT type 8), back into the
      // set.
      for (Tag entry : tag.m_128437_("keys", 8)) {
        given.keys.add(entry.m_7916_());
      }
      return given;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
      ListTag list = new ListTag();
      for (String key : keys) {
        list.add(StringTag.m_129297_(key));
      }
      tag.m_128365_("keys", list);
      return tag;
    }
  }
}
