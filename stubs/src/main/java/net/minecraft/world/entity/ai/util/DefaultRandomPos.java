// Stand-in: a random standable spot near a mob, anywhere or within an angle toward a point.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        return find(mob, radius, yRange, mob.getRandom().nextDouble() * Math.PI * 2, Math.PI);
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int yRange, Vec3 towards, double spread) {
        return find(mob, radius, yRange, Math.atan2(towards.z - mob.getZ(), towards.x - mob.getX()), spread);
    }

    @Nullable
    private static Vec3 find(PathfinderMob mob, int radius, int yRange, double direction, double spread) {
        RandomSource random = mob.getRandom();
        // The first walkable spot wins in this stub, while the library scores up to ten candidates
        // by the mob's walk target value, keeps the best, and skips spots outside the mob's
        // restriction.
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = direction + (random.nextDouble() * 2 - 1) * spread;
            double distance = 1 + random.nextDouble() * (radius - 1);
            BlockPos column = BlockPos.containing(mob.getX() + Math.cos(angle) * distance, mob.getY(), mob.getZ() + Math.sin(angle) * distance);
            for (int dy = yRange; dy >= -yRange; dy--) {
                BlockPos pos = column.above(dy);
                if (WalkNodeEvaluator.getPathTypeStatic(mob, pos) == PathType.WALKABLE) {
                    return Vec3.atBottomCenterOf(pos);
                }
            }
        }
        return null;
    }
}
