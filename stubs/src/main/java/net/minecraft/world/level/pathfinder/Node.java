// Stand-in: one position of a path search.
package net.minecraft.world.level.pathfinder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x;
    public final int y;
    public final int z;
    public float costMalus;
    public PathType type = PathType.BLOCKED;
    float cost;
    float estimate;
    boolean closed;
    @Nullable
    Node cameFrom;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() {
        return new BlockPos(x, y, z);
    }

    public float distanceTo(Node other) {
        float dx = other.x - x;
        float dy = other.y - y;
        float dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
