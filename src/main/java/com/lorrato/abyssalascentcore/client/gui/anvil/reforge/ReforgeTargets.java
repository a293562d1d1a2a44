/*
 * Client-side state for the reforge panel. It asks the server which tiers the shown item can reach
 * and remembers which tiers the player ticked. A press becomes a plain reforge request, a refusal,
 * or a run that continues toward the ticked tiers. showing() and options() pair a request with its
 * reply, press(), toggle() and release() send target sets, and stopped() handles the server's stop
 * messages. All state is static and shared by every caller.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;

public final class ReforgeTargets {
    /**
     * Ticks survive forget() and item changes; only ticks that are also in options count.
     */
    private static final Set<ResourceLocation> TICKED = new HashSet<>();

    private static List<ResourceLocation> options = List.of();
    private static Item askedFor;
    private static boolean answered;
    private static boolean open;
    private static boolean running;
    /**
     * Counts empty target sets sent and not yet acknowledged, so stopped() can tell an echo of a
     * client stop from the server stopping on its own.
     */
    private static int stopsPending;
    private static ResourceLocation holdingTier;

    private ReforgeTargets() {
    }

    public static void forget() {
        holdingTier = null;
        options = List.of();
        askedFor = null;
        answered = false;
        open = false;
        running = false;
        stopsPending = 0;
    }

    /**
     * Compares by identity, so showing the same item again sends no new request and keeps the
     * current options until forget() clears askedFor.
     */
    public static void showing(Item item) {
        if (item != askedFor) {
            askedFor = item;
            answered = false;
            options = List.of();
            AbyssalNetwork.sendReforgeOptionsAsk();
        }
    }

    /**
     * List.copyOf keeps its own copy, so later changes to the caller's list do not leak in.
     */
    public static void options(List<ResourceLocation> tiers) {
        options = List.copyOf(tiers);
        answered = true;
    }

    public static List<ResourceLocation> options() {
        return options;
    }

    public static boolean answered() {
        return answered;
    }

    public static boolean ticked(ResourceLocation tier) {
        return TICKED.contains(tier);
    }

    public static void toggle(ResourceLocation tier) {
        if (!TICKED.remove(tier)) {
            TICKED.add(tier);
        }

        if (running) {
            sendUntil(tickedHere());
        }
    }

    public static void holding(ResourceLocation tier) {
        holdingTier = tier;
    }

    /**
     * Keeps the order of options; a tier ticked for an earlier item but absent now is left out.
     */
    public static Set<ResourceLocation> tickedHere() {
        Set<ResourceLocation> here = new LinkedHashSet<>();
        for (ResourceLocation tier : options) {
            if (TICKED.contains(tier)) {
                here.add(tier);
            }
        }

        return here;
    }

    public static boolean open() {
        return open;
    }

    public static void toggleOpen() {
        open = !open;
    }

    public static boolean running() {
        return running;
    }

    /**
     * If the item already holds one of the ticked tiers, the press is refused rather than started.
     */
    public static void press() {
        Set<ResourceLocation> targets = tickedHere();
        if (targets.isEmpty()) {
            AbyssalNetwork.sendReforgePressed();
        } else if (holdingTier != null && targets.contains(holdingTier)) {
            refuse();
        } else {
            running = true;
            sendUntil(targets);
        }
    }

    public static void release() {
        if (running) {
            running = false;
            sendUntil(Set.of());
        }
    }

    private static void sendUntil(Set<ResourceLocation> targets) {
        // An empty set asks the server to stop; its acknowledgement is swallowed in stopped().
        if (targets.isEmpty()) {
            stopsPending++;
        }

        AbyssalNetwork.sendReforgeUntil(targets);
    }

    private static void refuse() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11704_, 1.0F));
        ReforgeButtonLabel.reached();
    }

    /**
     * After two unanswered releases, stopsPending is 2 and the next two calls only count down. A
     * further call means the server stopped by itself, so running is cleared.
     */
    public static void stopped() {
        if (stopsPending > 0) {
            stopsPending--;
        } else {
            running = false;
        }
    }
}
