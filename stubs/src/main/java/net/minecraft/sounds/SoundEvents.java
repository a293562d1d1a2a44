// Stand-in for Minecraft's SoundEvents: the vanilla sound events the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11675_ = vanilla("item.armor.equip_generic");
    public static final SoundEvent f_11676_ = vanilla("item.armor.equip_chain");
    public static final SoundEvent f_11704_ = vanilla("block.beacon.activate");
    public static final SoundEvent f_11713_ = vanilla("block.beacon.deactivate");
    public static final SoundEvent f_11811_ = vanilla("entity.horse.armor");
    public static final SoundEvent f_11914_ = vanilla("block.fire.extinguish");
    public static final SoundEvent f_11937_ = vanilla("block.flintandsteel.use");
    public static final Holder<SoundEvent> f_12167_ = Holder.m_205709_(vanilla("ui.button.click"));
    public static final SoundEvent f_12286_ = vanilla("entity.wither.spawn");
    public static final SoundEvent f_12376_ = vanilla("entity.player.levelup");
    public static final Holder<SoundEvent> f_12377_ = Holder.m_205709_(vanilla("block.note_block.pling"));
    public static final SoundEvent f_144129_ = vanilla("block.amethyst_block.chime");
    public static final SoundEvent f_215771_ = vanilla("entity.warden.sonic_boom");

    /**
     * These events are plain objects and never registered; Minecraft's SoundEvents registers each
     * one in the sound event registry.
     */
    private static SoundEvent vanilla(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
