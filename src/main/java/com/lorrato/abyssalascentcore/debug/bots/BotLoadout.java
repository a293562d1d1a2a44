/*
 * Readies a bot's inventory for combat and food. prepare runs once per bot: it swaps the best
 * melee weapon, the first bow with ammo and the first staff into fixed hotbar slots, then reads
 * those slots to choose a style. Melee scores come from flat modifiers, enchantment bonus and
 * attack speed; attackDelay turns speed into swing spacing for BotCombat. bestFood scores
 * harmless, currently edible food for the healing path, and foodStacks feeds the status line.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Survey a freshly-equipped bot and move its best weapon of each type to a fixed hotbar slot,
 * then pick its fighting style; also food choice for eating.
 */
final class BotLoadout {

    /**
     * Fixed hotbar indices; BotCombat selects these slots directly each tick, so they must match
     * where prepare put the weapons.
     */
    static final int MELEE_SLOT = 0;
    static final int BOW_SLOT = 1;
    static final int STAFF_SLOT = 2;

    /** Melee score an item must beat to count as a weapon. */
    private static final double WEAPON_SCORE = 6.0;

    private BotLoadout() {
    }

    /** Pick a style from what the bot actually carries and put each weapon class in its slot. */
    static BotState.Style prepare(final ServerPlayer bot) {
        Inventory inv = bot.m_150109_();
        // Each search runs after the previous swap, so it sees the inventory as already
        // rearranged; a -1 result leaves the inventory untouched.
        moveTo(inv, bestMelee(inv), MELEE_SLOT);
        moveTo(inv, find(inv, BotLoadout::isBowWithArrows, bot), BOW_SLOT);
        moveTo(inv, find(inv, BotLoadout::isStaff, bot), STAFF_SLOT);

        // A real melee weapon wins over a bow, a bow over a staff; melee is the fallback.
        if (meleeScore(inv.f_35974_.get(MELEE_SLOT)) > WEAPON_SCORE) {
            return BotState.Style.MELEE;
        }
        if (isBowWithArrows(inv.f_35974_.get(BOW_SLOT), bot)) {
            return BotState.Style.BOW;
        }
        if (isStaff(inv.f_35974_.get(STAFF_SLOT), bot)) {
            return BotState.Style.CASTER;
        }
        return BotState.Style.MELEE;
    }

    /**
     * Flat attack damage modifiers plus the enchantment bonus against undefined mobs, weighted by
     * attack speed; percentage modifiers stay out of the measure.
     */
    static double meleeScore(final ItemStack stack) {
        double base = 1.0; // bare-hand floor
        double speed = 4.0;
        // Only additive modifiers count. Example: +5 damage and -2.4 speed give (1 + 5) * (4 -
        // 2.4) = 9.6, which beats WEAPON_SCORE; an empty hand scores 1 * 4 = 4.
        for (var mod : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                base += mod.m_22218_();
            }
        }
        for (var mod : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_)) {
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                speed += mod.m_22218_();
            }
        }
        base += EnchantmentHelper.m_44833_(stack, MobType.f_21640_);
        // The 0.1 floor keeps a large speed penalty from making the score zero or negative.
        return base * Math.max(0.1, speed);
    }

    /** Base attack speed incl. item modifiers (4.0 for hands), in swings/second. */
    static double attackSpeed(final ItemStack stack) {
        double speed = 4.0;
        for (var mod : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_)) {
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                speed += mod.m_22218_();
            }
        }
        return Math.max(0.1, speed);
    }

    /** Ticks between swings for a fully charged attack. */
    static int attackDelay(final ItemStack stack) {
        // Example: speed 1.6 gives ceil(20 / 1.6) = 13 ticks; an empty hand at 4.0 gives 5.
        return (int) Math.ceil(20.0 / attackSpeed(stack));
    }

    private static int bestMelee(final Inventory inv) {
        int best = -1;
        // Starting at WEAPON_SCORE means only an item scoring above it counts, and -1 is returned
        // when none does.
        double bestScore = WEAPON_SCORE;
        for (int slot = 0; slot < inv.f_35974_.size(); slot++) {
            double score = meleeScore(inv.f_35974_.get(slot));
            if (score > bestScore) {
                bestScore = score;
                best = slot;
            }
        }
        return best;
    }

    /** A bow the bot has ammo for. */
    static boolean isBowWithArrows(final ItemStack stack, final ServerPlayer bot) {
        return stack.m_41720_() instanceof BowItem && !bot.m_6298_(stack).m_41619_();
    }

    static boolean isStaff(final ItemStack stack, final ServerPlayer bot) {
        // by registry id: an Iron's Spellbooks item whose id contains "staff"
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return "irons_spellbooks".equals(id.m_135827_()) && id.m_135815_().contains("staff");
    }

    private interface Match {

        boolean test(ItemStack stack, ServerPlayer bot);
    }

    /**
     * Returns the lowest-numbered slot that matches, or -1.
     */
    private static int find(final Inventory inv, final Match match, final ServerPlayer bot) {
        for (int slot = 0; slot < inv.f_35974_.size(); slot++) {
            if (match.test(inv.f_35974_.get(slot), bot)) {
                return slot;
            }
        }
        return -1;
    }

    /** Swap (not copy), so no stack is duplicated or lost. */
    private static void moveTo(final Inventory inv, final int from, final int to) {
        // A -1 source, or a stack already in place, is a no-op.
        if (from >= 0 && from != to) {
            ItemStack held = inv.f_35974_.get(from);
            inv.f_35974_.set(from, inv.f_35974_.get(to));
            inv.f_35974_.set(to, held);
        }
    }

    /**
     * Select an inventory slot; a slot outside the hotbar is first swapped into the last hotbar
     * slot.
     */
    static void select(final ServerPlayer bot, int slot) {
        Inventory inv = bot.m_150109_();
        // The stack in slot 8 moves to the old slot of the selected item, so nothing is lost.
        if (slot >= 9) {
            moveTo(inv, slot, 8);
            slot = 8;
        }
        inv.f_35977_ = slot;
    }

    /**
     * Inventory slot of the best food that can be eaten right now and has no harmful effect, or
     * -1. Scored by nutrition and saturation, with a bonus for food that is edible even when full.
     */
    static int bestFood(final ServerPlayer bot) {
        Inventory inv = bot.m_150109_();
        int best = -1;
        double bestScore = 0.0;
        for (int s = 0; s < inv.f_35974_.size(); s++) {
            ItemStack stack = inv.f_35974_.get(s);
            FoodProperties food = stack.m_41614_() ? stack.getFoodProperties(bot) : null;
            // Skips stacks with no food properties, those the edibility check rejects, and those
            // with any harmful effect.
            if (food == null || !bot.m_36391_(food.m_38747_()) || harmful(food)) {
                continue;
            }
            // Example: values 6 and 0.6 give 6 + 6 * 0.6 * 2 = 13.2, plus 12 when the food is
            // always edible; a score of 0 never wins, since bestScore starts at 0.
            double score = food.m_38744_() + food.m_38744_() * food.m_38745_() * 2.0
                    + (food.m_38747_() ? 12.0 : 0.0); // edible even when full
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }

    /** Foods with any harmful effect (e.g. rotten flesh) are never eaten. */
    private static boolean harmful(final FoodProperties food) {
        for (Pair<MobEffectInstance, Float> entry : food.m_38749_()) {
            if (entry.getFirst().m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                return true;
            }
        }
        return false;
    }

    /** Count edible stacks in the inventory. */
    static int foodStacks(final ServerPlayer bot) {
        int n = 0;
        for (ItemStack stack : bot.m_150109_().f_35974_) {
            // Counts stacks, not items, and includes harmful food that bestFood would skip.
            if (stack.m_41614_()) {
                n++;
            }
        }
        return n;
    }
}
