// Stand-in: a mob that can be kept within a radius of a point.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    @Nullable
    private BlockPos restrictCenter;
    private float restrictRadius = -1;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1 || restrictCenter.distSqr(pos) < restrictRadius * restrictRadius;
    }
}
