// Stand-in: finds paths for a mob and walks it along them node by node; gives up a path it makes no headway on.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected int tick;
    protected WalkNodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    private float maxVisitedNodesMultiplier = 1.0F;
    @Nullable
    private BlockPos targetPos;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        pathFinder = createPathFinder(Mth.floor(mob.getAttributeValue(Attributes.FOLLOW_RANGE) * 16.0));
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public void setMaxVisitedNodesMultiplier(float multiplier) {
        maxVisitedNodesMultiplier = multiplier;
    }

    public void resetMaxVisitedNodesMultiplier() {
        maxVisitedNodesMultiplier = 1.0F;
    }

    @Nullable
    public BlockPos getTargetPos() {
        return targetPos;
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), 8, false, accuracy, (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE));
    }

    @Nullable
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty()) {
            return null;
        }
        if (path != null && !path.isDone() && targets.contains(targetPos)) {
            return path;
        }
        // regionOffset and offsetUpward are ignored in this stub, while the library uses them to
        // size the block region it searches around the mob and targets.
        Path found = pathFinder.findPath(level, mob, targets, followRange, accuracy, maxVisitedNodesMultiplier);
        if (found != null) {
            targetPos = found.getTarget();
        }
        return found;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity.blockPosition(), 1), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        if (path == null || isDone()) {
            this.path = null;
            return false;
        }
        speedModifier = speed;
        lastStuckCheck = tick;
        lastStuckCheckPos = mob.position();
        return true;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        tick++;
        if (isDone()) {
            return;
        }
        Vec3 pos = mob.position();
        Node next = path.getNextNode();
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        // This stub reaches nodes strictly one at a time, while the library may skip ahead to a
        // later node the mob can walk straight to.
        if (Math.abs(pos.x - (next.x + 0.5)) < reach && Math.abs(pos.z - (next.z + 0.5)) < reach && Math.abs(pos.y - next.y) < 1.0) {
            path.advance();
        }
        doStuckDetection(pos);
        if (isDone()) {
            return;
        }
        next = path.getNextNode();
        BlockPos at = next.asBlockPos();
        double ground = level.getBlockState(at.below()).isAir() ? next.y : WalkNodeEvaluator.getFloorLevel(level, at);
        mob.getMoveControl().setWantedPosition(next.x + 0.5, ground, next.z + 0.5, speedModifier);
    }

    /**
     * This stuck check is the only way this stub gives up, while the library also drops a path
     * whose current node takes too long to reach.
     */
    protected void doStuckDetection(Vec3 pos) {
        if (tick - lastStuckCheck > 100) {
            float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
            double needed = speed * 100 * 0.25F;
            if (pos.distanceToSqr(lastStuckCheckPos) < needed * needed) {
                stop();
            }
            lastStuckCheck = tick;
            lastStuckCheckPos = pos;
        }
    }
}
