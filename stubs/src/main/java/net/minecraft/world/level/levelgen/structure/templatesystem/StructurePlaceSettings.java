// Stand-in for Minecraft's StructurePlaceSettings: rotation, mirror, random and processors for placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.f_121853_;
    @Nullable
    private BoundingBox boundingBox;
    @Nullable
    private RandomSource random;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74377_(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }
    // The stand-in's templates hold no entities and keep no shapes, so these two settings change nothing.
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) { return this; }
    public StructurePlaceSettings m_74381_(BoundingBox box) { this.boundingBox = box; return this; }
    public StructurePlaceSettings m_230324_(@Nullable RandomSource random) { this.random = random; return this; }
    public StructurePlaceSettings m_163782_(boolean knownShape) { return this; }
    public StructurePlaceSettings m_74383_(StructureProcessor processor) { processors.add(processor); return this; }

    public Rotation m_74404_() { return rotation; }
    public Mirror m_74401_() { return mirror; }
    public BlockPos m_74407_() { return rotationPivot; }
    @Nullable public BoundingBox m_74409_() { return boundingBox; }
    public List<StructureProcessor> m_74411_() { return processors; }

    /** The settings' random, or one seeded from the position when none was set. */
    public RandomSource m_230326_(@Nullable BlockPos pos) {
        if (random != null) return random;
        return pos == null ? RandomSource.m_216335_(0L) : RandomSource.m_216335_(pos.m_121878_());
    }

}
