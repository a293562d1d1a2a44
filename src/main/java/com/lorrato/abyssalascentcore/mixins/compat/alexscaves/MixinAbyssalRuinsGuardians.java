/*
 * After an AC abyssal ruin piece finishes its m_213694_ pass, tries to spawn a small group of mine
 * guardians near the ruin. Only one call spawns: the one in the right level whose chunk box
 * contains the ruin's centre column. Each try picks a column inside the chunk box and a height
 * relative to the ruin, and skips spots whose fluids fail the tag test. The loop gives up after
 * TRIES attempts, even if fewer mobs were placed.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// In the abyssal sea, this drops a few mine guardians into the water of an AC abyssal ruin
/// once the piece is placed, in the chunk holding the ruin's centre.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.level.structure.piece.AbyssalRuinsStructurePiece", remap = false)
public abstract class MixinAbyssalRuinsGuardians {
    /**
     * Looked up in the Forge entity registry at spawn time; if nothing is registered under this
     * id, no guardians spawn.
     */
    @Unique private static final ResourceLocation MINE_GUARDIAN = new ResourceLocation("alexscaves", "mine_guardian");
    /**
     * LEAST and MOST bound the group size. TRIES caps the attempts per call, so fewer than LEAST
     * mobs can appear when spots keep failing.
     */
    @Unique private static final int LEAST = 2;
    @Unique private static final int MOST  = 4;
    @Unique private static final int TRIES = 12;

    @Inject(method = "m_213694_", at = @At("TAIL"), remap = false)
    private void aacore$guardians(
        WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
        RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot, CallbackInfo ci
    ) {
        if (level.m_6018_().m_46472_() != PackLevels.ABYSSAL_SEA) {
            return;
        }
        StructurePiece self = (StructurePiece) (Object) this;
        BoundingBox ruin = self.m_73547_();

        BlockPos middle = ruin.m_162394_();
        // The centre's x and z must lie within the chunk box, inclusive on both ends. For example,
        // a centre at x=40, z=-5 passes a box spanning x 32 to 47 and z -16 to -1.
        if (middle.m_123341_() < chunkBox.m_162395_() || middle.m_123341_() > chunkBox.m_162399_()
                || middle.m_123343_() < chunkBox.m_162398_() || middle.m_123343_() > chunkBox.m_162401_()) {
            return;
        }

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(MINE_GUARDIAN);
        // The reverse key check rejects any type that getValue returned under a different id, so
        // only the exact MINE_GUARDIAN entry is used.
        if (type == null || !MINE_GUARDIAN.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) {
            return;
        }

        // With LEAST 2 and MOST 4, the bound passed is 4 - 2 + 1 = 3, and the draw is added to a
        // base of 2.
        int wanted = LEAST + random.m_188503_(MOST - LEAST + 1);
        // Stops at TRIES attempts or once wanted reaches 0, whichever comes first. A skipped spot
        // still uses up an attempt.
        for (int i = 0; i < TRIES && wanted > 0; i++) {
            // Column offsets are drawn with bound 16 from the chunk box's minimum x and z.
            int x = chunkBox.m_162395_() + random.m_188503_(16);
            int z = chunkBox.m_162398_() + random.m_188503_(16);
            // The height starts 4 above the ruin box's m_162396_ value. Math.max keeps the bound
            // at least 1 even when m_71057_() + 8 is zero or negative.
            int y = ruin.m_162396_() + 4 + random.m_188503_(Math.max(1, ruin.m_71057_() + 8));
            BlockPos at = new BlockPos(x, y, z);
            // Both the spot and the position from m_7494_ must hold a fluid in FluidTags.f_13131_;
            // otherwise the attempt is spent.
            if (!level.m_6425_(at).m_205070_(FluidTags.f_13131_)
                    || !level.m_6425_(at.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                continue;
            }

            // If creation yields something that is not a Mob, including null, the whole method
            // returns and drops the remaining count instead of retrying.
            if (!(type.m_20615_(level.m_6018_()) instanceof Mob guardian)) {
                return;
            }
            // Adding 0.5 to x and z centres the mob on the chosen block column.
            guardian.m_7678_(x + 0.5, y, z + 0.5, random.m_188501_() * 360.0f, 0.0f);
            guardian.m_6518_(level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, null);
            guardian.m_21530_();
            level.m_7967_(guardian);
            // Only a mob that has been added to the level counts against wanted.
            wanted--;
        }
    }
}
