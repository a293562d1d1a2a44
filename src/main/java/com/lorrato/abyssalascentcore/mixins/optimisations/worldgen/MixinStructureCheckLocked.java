/*
 * Wraps three StructureCheck methods so that, on one instance, a structure check, a structure load
 * and a reference increment never overlap. Each wrapper runs the original method while holding
 * that instance's monitor and passes the arguments through unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Serialises {@link StructureCheck}'s {@code checkStart}, {@code onStructureLoad} and
 * {@code incrementReference} per instance.
 */
@Mixin(StructureCheck.class)
public abstract class MixinStructureCheckLocked {

	@WrapMethod(method = "checkStart")
	private StructureCheckResult aacore$lockedCheck(ChunkPos pos, Structure structure, boolean skipKnown, Operation<StructureCheckResult> original) {
		// All three wrappers lock the same object. Java monitors are reentrant, so if one wrapped
		// method calls another on the same thread, that call does not deadlock.
		synchronized (this) {
			return original.call(pos, structure, skipKnown);
		}
	}

	@WrapMethod(method = "onStructureLoad")
	private void aacore$lockedLoad(ChunkPos pos, Map<Structure, StructureStart> starts, Operation<Void> original) {
		synchronized (this) {
			original.call(pos, starts);
		}
	}

	@WrapMethod(method = "incrementReference")
	private void aacore$lockedReference(ChunkPos pos, Structure structure, Operation<Void> original) {
		// This uses the same lock as checkStart and onStructureLoad, so an increment waits for any
		// check or load already running on this instance.
		synchronized (this) {
			original.call(pos, structure);
		}
	}

}
