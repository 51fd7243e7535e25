// Stand-in: decides for a walker what each position is and which neighbours it can step, jump or drop to, from the collision boxes of the blocks.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WalkNodeEvaluator {
    protected PathfindingContext currentContext;
    protected Mob mob;
    private boolean canPassDoors;
    private boolean canOpenDoors;
    private final Map<Long, Node> nodes = new HashMap<>();

    public void prepare(Level level, Mob mob) {
        currentContext = new PathfindingContext(level, mob);
        this.mob = mob;
        nodes.clear();
    }

    public void done() {
        currentContext = null;
        mob = null;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    private Node node(int x, int y, int z, PathType type, float malus) {
        Node node = nodes.computeIfAbsent(BlockPos.asLong(x, y, z), key -> new Node(x, y, z));
        node.type = type;
        node.costMalus = Math.max(node.costMalus, malus);
        return node;
    }

    public Node getStart() {
        BlockPos pos = mob.blockPosition();
        PathType type = getPathTypeOfMob(currentContext, pos.getX(), pos.getY(), pos.getZ(), mob);
        return node(pos.getX(), pos.getY(), pos.getZ(), type, 0);
    }

    public int getNeighbors(Node[] out, Node node) {
        int count = 0;
        double floor = getFloorLevel(currentContext.level(), node.asBlockPos());
        // A step up needs room above the head of the current node.
        int up = mob.getPathfindingMalus(getPathTypeOfMob(currentContext, node.x, node.y + 1, node.z, mob)) >= 0 ? 1 : 0;
        // Only the four sides; Minecraft also tries diagonals and steps up floor(max(1,
        // maxUpStep)) blocks, not at most one.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            Node next = findAcceptedNode(node.x + side.getStepX(), node.y, node.z + side.getStepZ(), up, floor, side, node.type);
            if (next != null && !next.closed && next.costMalus >= 0) {
                out[count++] = next;
            }
        }
        return count;
    }

    @Nullable
    protected Node findAcceptedNode(int x, int y, int z, int dy, double prevFeetY, Direction dir, PathType type) {
        if (getFloorLevel(currentContext.level(), new BlockPos(x, y, z)) - prevFeetY > Math.max(1.125, mob.maxUpStep())) {
            return null;
        }
        PathType here = getPathTypeOfMob(currentContext, x, y, z, mob);
        float malus = mob.getPathfindingMalus(here);
        if (here == PathType.OPEN) {
            for (int drop = 1; drop <= mob.getMaxFallDistance(); drop++) {
                PathType below = getPathTypeOfMob(currentContext, x, y - drop, z, mob);
                if (below != PathType.OPEN) {
                    float belowMalus = mob.getPathfindingMalus(below);
                    return belowMalus >= 0 ? node(x, y - drop, z, below, belowMalus) : null;
                }
            }
            return null;
        }
        if (malus >= 0) {
            return node(x, y, z, here, malus);
        }
        return dy > 0 && here != PathType.FENCE && here != PathType.TRAPDOOR
                ? findAcceptedNode(x, y + 1, z, dy - 1, prevFeetY, dir, type) : null;
    }

    /**
     * Reads one block; Minecraft checks every block the mob's width and height cover and keeps the
     * worst type.
     */
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        PathType type = getPathType(context, x, y, z);
        if (type == PathType.DOOR_WOOD_CLOSED && canOpenDoors && canPassDoors) {
            return PathType.WALKABLE_DOOR;
        }
        return type == PathType.DOOR_OPEN && !canPassDoors ? PathType.BLOCKED : type;
    }

    /**
     * Only doors, trapdoors, fences, walls, gates and collision shapes are known, so WATER, RAIL,
     * STICKY_HONEY and the DANGER types never come back, unlike in Minecraft.
     */
    private static PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = context.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            // Every door counts as wooden; Minecraft gives doors that cannot be opened by hand
            // DOOR_IRON_CLOSED.
            return state.getValue(DoorBlock.OPEN) ? PathType.DOOR_OPEN : PathType.DOOR_WOOD_CLOSED;
        }
        if (state.getBlock() instanceof TrapDoorBlock) {
            return PathType.TRAPDOOR;
        }
        if (fence(state)) {
            return PathType.FENCE;
        }
        if (!state.isPathfindable(PathComputationType.LAND)) {
            return PathType.BLOCKED;
        }
        BlockState below = context.getBlockState(pos.below());
        if (fence(below)) {
            return PathType.BLOCKED;
        }
        return state.getCollisionShape(context.level(), pos).isEmpty()
                && below.getCollisionShape(context.level(), pos.below()).isEmpty() ? PathType.OPEN : PathType.WALKABLE;
    }

    private static boolean fence(BlockState state) {
        return state.is(BlockTags.FENCES) || state.is(BlockTags.WALLS)
                || state.getBlock() instanceof FenceGateBlock && !state.getValue(FenceGateBlock.OPEN);
    }

    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        return getPathType(new PathfindingContext(mob.level(), mob), pos.getX(), pos.getY(), pos.getZ());
    }

    public static double getFloorLevel(BlockGetter level, BlockPos pos) {
        BlockPos below = pos.below();
        VoxelShape shape = level.getBlockState(below).getCollisionShape(level, below);
        return below.getY() + (shape.isEmpty() ? 0 : shape.max(Direction.Axis.Y));
    }
}
