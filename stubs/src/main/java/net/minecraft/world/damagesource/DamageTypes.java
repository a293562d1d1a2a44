// Stand-in for Minecraft's DamageTypes: vanilla's damage types by name, as vanilla's data gives them to every world.
package net.minecraft.world.damagesource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DamageTypes {
    /**
     * Keeps only message id and exhaustion; the game's types also carry difficulty scaling, hurt
     * effects and death message kinds, so here the explosions, sonic_boom and bad_respawn_point
     * lose their always-scaling, freeze, thorns and sweet_berry_bush their own hurt effects, and
     * fall its varied death messages.
     */
    private static final Map<String, DamageType> VANILLA = new LinkedHashMap<>();

    static {
        // Every type the game's DamageSources hands out (generic is also the plain one of any other harm).
        VANILLA.put("in_fire", new DamageType("inFire", 0.1F));
        VANILLA.put("lightning_bolt", new DamageType("lightningBolt", 0.1F));
        VANILLA.put("on_fire", new DamageType("onFire", 0.0F));
        VANILLA.put("lava", new DamageType("lava", 0.1F));
        VANILLA.put("hot_floor", new DamageType("hotFloor", 0.1F));
        VANILLA.put("in_wall", new DamageType("inWall", 0.0F));
        VANILLA.put("cramming", new DamageType("cramming", 0.0F));
        VANILLA.put("drown", new DamageType("drown", 0.0F));
        VANILLA.put("starve", new DamageType("starve", 0.0F));
        VANILLA.put("cactus", new DamageType("cactus", 0.1F));
        VANILLA.put("fall", new DamageType("fall", 0.0F));
        VANILLA.put("fly_into_wall", new DamageType("flyIntoWall", 0.0F));
        VANILLA.put("out_of_world", new DamageType("outOfWorld", 0.0F));
        VANILLA.put("generic", new DamageType("generic", 0.0F));
        VANILLA.put("magic", new DamageType("magic", 0.0F));
        VANILLA.put("wither", new DamageType("wither", 0.0F));
        VANILLA.put("dragon_breath", new DamageType("dragonBreath", 0.0F));
        VANILLA.put("dry_out", new DamageType("dryout", 0.1F));
        VANILLA.put("sweet_berry_bush", new DamageType("sweetBerryBush", 0.1F));
        VANILLA.put("freeze", new DamageType("freeze", 0.0F));
        VANILLA.put("stalagmite", new DamageType("stalagmite", 0.0F));
        VANILLA.put("falling_block", new DamageType("fallingBlock", 0.1F));
        VANILLA.put("falling_anvil", new DamageType("anvil", 0.1F));
        VANILLA.put("falling_stalactite", new DamageType("fallingStalactite", 0.1F));
        VANILLA.put("sting", new DamageType("sting", 0.1F));
        VANILLA.put("mob_attack", new DamageType("mob", 0.1F));
        VANILLA.put("mob_attack_no_aggro", new DamageType("mob", 0.1F));
        VANILLA.put("player_attack", new DamageType("player", 0.1F));
        VANILLA.put("arrow", new DamageType("arrow", 0.1F));
        VANILLA.put("trident", new DamageType("trident", 0.1F));
        VANILLA.put("mob_projectile", new DamageType("mob", 0.1F));
        VANILLA.put("fireworks", new DamageType("fireworks", 0.1F));
        VANILLA.put("fireball", new DamageType("fireball", 0.1F));
        VANILLA.put("unattributed_fireball", new DamageType("onFire", 0.1F));
        VANILLA.put("wither_skull", new DamageType("witherSkull", 0.1F));
        VANILLA.put("thrown", new DamageType("thrown", 0.1F));
        VANILLA.put("indirect_magic", new DamageType("indirectMagic", 0.0F));
        VANILLA.put("thorns", new DamageType("thorns", 0.1F));
        VANILLA.put("explosion", new DamageType("explosion", 0.1F));
        VANILLA.put("player_explosion", new DamageType("explosion.player", 0.1F));
        VANILLA.put("sonic_boom", new DamageType("sonic_boom", 0.0F));
        VANILLA.put("bad_respawn_point", new DamageType("badRespawnPoint", 0.1F));
        VANILLA.put("outside_border", new DamageType("outsideBorder", 0.0F));
        VANILLA.put("generic_kill", new DamageType("genericKill", 0.0F));
    }

    private DamageTypes() {
    }

    /** Vanilla's own damage types by path (minecraft namespace); the host puts them in the registry at boot. */
    public static Map<String, DamageType> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }
}
