package com.obnerel.tycooncitizens.citizen.ai;

import com.obnerel.tycooncitizens.TycoonCitizens;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Navigation for citizens.
 * <p>
 * Walkways are free, open ground costs a little, farmland and furniture cost
 * more, and a node only counts as standable if the whole body fits there.
 * When he is stuck, he is first nudged toward the next node, then sent on a
 * detour around it, and finally moved onto it.
 */
public class CitizenNavigation extends GroundPathNavigation {

    /** Blocks that count as paths. */
    public static final TagKey<Block> WALKWAYS =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("tycooncitizens", "walkways"));

    /** What it costs to run across an ordinary block. */
    private static final float OFF_ROAD = 0.6F;

    /** What it costs to cross farmland. */
    private static final float FIELD = 6.0F;

    /** Furniture is expensive, so he keeps away from it. */
    private static final float FURNITURE = 12.0F;

    /** Path types he can stand on; only these get the extra checks. */
    private static final Set<PathType> STANDING = EnumSet.of(
            PathType.OPEN, PathType.WALKABLE, PathType.TRAPDOOR,
            PathType.DANGER_TRAPDOOR, PathType.DANGER_OTHER, PathType.DANGER_FIRE,
            PathType.DANGER_POWDER_SNOW, PathType.WATER_BORDER, PathType.STICKY_HONEY,
            PathType.RAIL);

    /** Ticks standing still before he is nudged, sent on a detour, or moved onto the next node. */
    public static final int NUDGE = 20;
    public static final int DETOUR = 50;
    public static final int HOP = 160;

    /** Spots he couldn't get past stay blocked for so long. */
    private static final int AVOID_TICKS = 600;

    /** Distance he has to move between readings to count as moving. */
    private static final double PROGRESS = 0.2;

    /** Ticks between two readings of his position. */
    private static final int WATCH = 10;

    /** Spots he couldn't get past, with the game time until which they are avoided. */
    private final Long2LongOpenHashMap avoid = new Long2LongOpenHashMap();

    /** Where he was at the last reading. */
    @Nullable
    private Vec3 watchedAt;

    /** When the last reading was taken. */
    private int watchedTick = -1000;

    public CitizenNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Computes a path to the target, searching no farther than followRange, with a smaller
     *  search budget than usual. */
    @Nullable
    public Path pathNear(BlockPos target,
                         float followRange) {
        // A quarter of the usual node budget; the finally block restores it even if path creation
        // throws.
        setMaxVisitedNodesMultiplier(0.25F);
        try {
            return createPath(Set.of(target), 8, false, 0, followRange);
        } finally {
            resetMaxVisitedNodesMultiplier();
        }
    }

    /** For how long it hasn't been noticeably moving. */
    public int stuckTicks() {
        return still;
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // Replaces the evaluator with the one that adds body fit, avoided spots and ground costs;
        // doors can be passed and opened.
        this.nodeEvaluator = new Evaluator();
        this.nodeEvaluator.setCanPassDoors(true);
        this.nodeEvaluator.setCanOpenDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    /** Ticks he has hardly moved in a row while following a path. */
    private int still;

    @Override
    protected void doStuckDetection(Vec3 pos) {
        // Only counts while there is a path to follow.
        Node next =
                path != null && !path.isDone() ? path.getNextNode() : null;

        // Vanilla's own stuck check first.
        super.doStuckDetection(pos);

        // Readings every WATCH ticks, not every tick.
        if (next == null || tick - watchedTick < WATCH) {
            return;
        }
        // Only counts while he stays at about the same spot between
        // consecutive readings.
        int before = still;
        // A gap of more than two intervals means readings were skipped, so the count restarts
        // instead of adding the gap.
        if (watchedAt == null || tick - watchedTick > WATCH * 2
                || pos.distanceToSqr(watchedAt) > PROGRESS * PROGRESS) {
            still = 0;
        } else {
            // Adds the real elapsed ticks, normally WATCH, so still is measured in ticks.
            still += tick - watchedTick;
        }
        watchedAt = pos;
        watchedTick = tick;

        // Order matters: the detour fires only once, on the reading that crosses DETOUR; between
        // the detour and HOP, nudges go on.
        if (still >= HOP) {
            hop(next);
        } else if (before < DETOUR && still >= DETOUR) {
            detour(next);
        } else if (still >= NUDGE) {
            nudge(next);
        }
    }

    /**
     * A small push toward the next node, and a jump if that node is higher
     * than he can step.
     */
    private void nudge(Node next) {
        double dx = next.x + 0.5 - mob.getX();
        double dz = next.z + 0.5 - mob.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 0.001) {
            // Adds 0.08 blocks per tick along the unit horizontal direction to the node centre;
            // the length check avoids dividing by zero.
            mob.setDeltaMovement(mob.getDeltaMovement().add(dx / len * 0.08, 0, dz / len * 0.08));
        }
        // Jump only from the ground and only if the next node is too high to step onto.
        if (mob.onGround()
                && WalkNodeEvaluator.getFloorLevel(level, next.asBlockPos()) > mob.getY() + mob.maxUpStep()) {
            mob.getJumpControl().jump();
        }
    }

    /**
     * Didn't get through: the next node is avoided for a while and the path
     * to the same target is computed again, so it leads around it.
     */
    private void detour(Node next) {
        long now = level.getGameTime();
        // Expired entries are removed before adding, so the map does not grow without bound.
        avoid.long2LongEntrySet().removeIf(entry -> entry.getLongValue() <= now);
        avoid.put(next.asBlockPos().asLong(), now + AVOID_TICKS);

        // Recompute the path to the same target at the same speed.
        BlockPos target = path != null ? path.getTarget() : getTargetPos();
        if (target == null) {
            return;
        }
        // The speed is saved before stop(), which may reset it.
        double speed = speedModifier;
        stop();
        // The new path is built while the node is in avoid, so the evaluator marks it BLOCKED and
        // the route goes around it.
        Path around = createPath(target, 1);
        if (around != null) {
            moveTo(around, speed);
        }
        TycoonCitizens.LOGGER.debug(
                "{} kam bei {} nicht weiter und sucht einen anderen Weg",
                mob.getName().getString(), next.asBlockPos());
    }

    /**
     * Last resort: move him straight onto the next node, if it is close and
     * his body fits there, and go on with the path from there.
     */
    private void hop(Node next) {
        BlockPos cell = next.asBlockPos();
        double floorY = standingHeight(level, cell, mob.maxUpStep());
        Vec3 spot = new Vec3(
                cell.getX() + 0.5, floorY, cell.getZ() + 0.5);

        // Only within 2.5 blocks, and only if his bounding box moved there collides with nothing.
        boolean free = spot.distanceToSqr(mob.position()) <= 2.5 * 2.5
                && level.noCollision(mob, mob.getBoundingBox().move(spot.subtract(mob.position())));
        if (free) {
            TycoonCitizens.LOGGER.debug(
                    "{} sass bei {} fest und tritt auf {}",
                    mob.getName().getString(), mob.blockPosition(), cell);
            mob.teleportTo(spot.x, spot.y, spot.z);
            if (path != null && !path.isDone()) {
                // He now stands on the node, so the path goes on from the node after it.
                path.advance();
            }
        }
        // Start counting again, whether the move worked or not.
        still = 0;
    }

    /** Whether this position is currently to be avoided. */
    private boolean avoided(long pos) {
        if (avoid.isEmpty()) {
            return false;
        }
        long until = avoid.get(pos);
        // The map's default value is 0, so 0 means no entry.
        if (until == 0L) {
            return false;
        }
        if (until <= level.getGameTime()) {
            avoid.remove(pos);
            return false;
        }
        return true;
    }

    /**
     * Finds a place near the given position where he can stand — not a
     * navigable node, just a free spot over standable ground.
     *
     * @param radius how far out to look, in blocks
     */
    @Nullable
    public static Vec3 freeSpotNear(Mob mob, BlockPos center, int radius) {
        Level level = mob.level();
        // Checks the whole square plus one block margin, so the search does not load chunks; if
        // any chunk is missing it returns null.
        if (!level.hasChunksAt(center.offset(-radius - 1, 0, -radius - 1), center.offset(radius + 1, 0, radius + 1))) {
            return null;
        }
        // Ring by ring outward; in each ring the same height first, then one above and one below.
        for (int r = 0; r <= radius; r++) {
            for (int y : new int[]{0, 1, -1}) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only cells on the ring edge at Chebyshev distance r; the inner cells
                        // were checked in earlier rings.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                            continue;
                        }
                        BlockPos at = center.offset(dx, y, dz);
                        Vec3 spot = standOn(mob, at);
                        if (spot != null) {
                            return spot;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private static Vec3 standOn(Mob mob, BlockPos at) {
        Level level = mob.level();
        double floor = standingHeight(level, at, mob.maxUpStep());
        // Floor not above the block below: nothing to stand on.
        if (floor <= at.getY() - 1 + 0.001) {
            return null;
        }
        Vec3 spot = new Vec3(
                at.getX() + 0.5, floor, at.getZ() + 0.5);
        AABB box = mob.getBoundingBox().move(spot.subtract(mob.position()));
        // Neither inside blocks nor in liquid.
        if (level.noCollision(mob, box) && !level.containsAnyLiquid(box)) {
            return spot;
        }
        return null;
    }

    /**
     * How high he stands on a position: {@link WalkNodeEvaluator#getFloorLevel
     * getFloorLevel}, raised to the top of the block's own collision shape if
     * that is low enough to step onto.
     */
    static double standingHeight(BlockGetter level,
                                 BlockPos pos, double maxUp) {
        double floor = WalkNodeEvaluator.getFloorLevel(level, pos);
        VoxelShape own =
                level.getBlockState(pos).getCollisionShape(level, pos);
        if (!own.isEmpty()) {
            double top = own.max(Direction.Axis.Y);
            // Only raised for shapes no higher than the step height, e.g. a slab with top 0.5
            // raises the floor to y+0.5; taller blocks are run into, not stood on.
            if (top <= maxUp) {
                floor = Math.max(floor, pos.getY() + top);
            }
        }
        return floor;
    }

    /**
     * Is this block to be treated like furniture?
     * <p>
     * Beds, fences, walls, trapdoors, blocks with a block entity, crafting
     * tables and wooden pressure plates always are; stairs never are;
     * anything else is if its top is not flat.
     */
    static boolean isFurniture(BlockState state,
                               VoxelShape shape) {
        if (state.is(BlockTags.BEDS)
                || state.is(BlockTags.FENCES)
                || state.is(BlockTags.WALLS)
                || state.is(BlockTags.TRAPDOORS)
                || state.hasBlockEntity()
                || state.is(Blocks.CRAFTING_TABLE)
                || state.is(BlockTags.WOODEN_PRESSURE_PLATES)) {
            return true;
        }
        // Stairs are for walking on.
        if (state.is(BlockTags.STAIRS)) {
            return false;
        }
        return !flatTop(shape);
    }

    /** Whether the top of the shape covers the whole block surface. */
    static boolean flatTop(VoxelShape shape) {
        // An empty shape counts as flat, so air never counts as furniture here.
        if (shape.isEmpty()) {
            return true;
        }
        double top = shape.max(Direction.Axis.Y);
        // A thin slab just under the top must be fully covered by the shape; any part outside
        // means the top is not flat.
        return !Shapes.joinIsNotEmpty(
                Shapes.box(0, top - 0.001, 0, 1, top, 1),
                shape, BooleanOp.ONLY_FIRST);
    }

    private final class Evaluator extends WalkNodeEvaluator {

        @Override
        public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob who) {
            PathType vanilla = super.getPathTypeOfMob(context, x, y, z, who);
            // Only standable types get the extra checks.
            if (!STANDING.contains(vanilla)) {
                return vanilla;
            }
            // His own position stays as it is; elsewhere avoided spots and
            // spots where his body doesn't fit are blocked.
            BlockPos here = who.blockPosition();
            // His current cell is never blocked, otherwise a path could not start from where he
            // already overlaps something.
            if ((here.getX() != x || here.getY() != y || here.getZ() != z)
                    && (avoided(BlockPos.asLong(x, y, z)) || !bodyFits(context, x, y, z, who))) {
                return PathType.BLOCKED;
            }
            return vanilla;
        }

        /**
         * Whether his body, standing on this position, is free of all
         * collision shapes in the column.
         */
        private boolean bodyFits(PathfindingContext context, int x, int y, int z, Mob who) {
            CollisionGetter level = context.level();
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, y, z);
            VoxelShape own =
                    context.getBlockState(at).getCollisionShape(level, at);
            double floor = WalkNodeEvaluator.getFloorLevel(level, at);
            // A low block at this position is stood on, not run into.
            if (!own.isEmpty()) {
                double top = own.max(Direction.Axis.Y);
                if (top <= who.maxUpStep()) {
                    floor = Math.max(floor, y + top);
                }
            }
            // Half width is capped at 0.5, so wide bodies are still checked only inside their own
            // column.
            double half = Math.min(0.5, who.getBbWidth() / 2.0);
            // Shrunk by 0.001 at both ends, so the floor and a ceiling touching the box exactly do
            // not count as collisions.
            double lowest = floor + 0.001;
            double head = floor + who.getBbHeight() - 0.001;
            AABB body = new AABB(
                    x + 0.5 - half, lowest, z + 0.5 - half,
                    x + 0.5 + half, head, z + 0.5 + half);

            VoxelShape cell = null;
            for (int by = Mth.floor(lowest); by <= Mth.floor(head); by++) {
                VoxelShape shape;
                // The block at y was already read as own and is reused.
                if (by == y) {
                    shape = own;
                } else {
                    at.set(x, by, z);
                    shape = context.getBlockState(at).getCollisionShape(level, at);
                }
                if (shape.isEmpty()) {
                    continue;
                }
                if (cell == null) {
                    // Created only when needed: this runs for every checked node.
                    cell = Shapes.create(body);
                }
                if (Shapes.joinIsNotEmpty(
                        shape.move(x, by, z), cell,
                        BooleanOp.AND)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        @Nullable
        protected Node findAcceptedNode(int x, int y, int z, int dy,
                                        double prevFeetY, Direction dir,
                                        PathType type) {
            Node node =
                    super.findAcceptedNode(x, y, z, dy, prevFeetY, dir, type);
            // Walkable nodes get at least the cost of their ground.
            if (node != null && node.costMalus >= 0.0F && node.type == PathType.WALKABLE) {
                node.costMalus = Math.max(node.costMalus, groundCost(node.x, node.y, node.z));
            }
            return node;
        }

        /**
         * What it costs to tread at this point: nothing on walkways, a little
         * on open ground, more on farmland and the most on furniture.
         */
        private float groundCost(int x, int y, int z) {
            CollisionGetter level = currentContext.level();
            BlockPos pos = new BlockPos(x, y, z);
            BlockState top = currentContext.getBlockState(pos);
            VoxelShape topShape = top.getCollisionShape(level, pos);
            // A low block he steps onto: furniture if it has a block entity or no flat top.
            if (!topShape.isEmpty() && topShape.max(Direction.Axis.Y) <= mob.maxUpStep()) {
                if (top.hasBlockEntity() || !flatTop(topShape)) {
                    return FURNITURE;
                }
            }

            BlockPos below = pos.below();
            BlockState state = currentContext.getBlockState(below);
            if (state.is(WALKWAYS)
                    || (!topShape.isEmpty() && top.is(WALKWAYS))) {
                return 0.0F; // On a walkway.
            }
            if (state.is(Blocks.FARMLAND)) {
                return FIELD;
            }
            if (isFurniture(state, state.getCollisionShape(level, below))) {
                return FURNITURE;
            }
            return OFF_ROAD;
        }
    }
}
