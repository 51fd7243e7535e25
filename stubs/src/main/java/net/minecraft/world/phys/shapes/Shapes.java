// Stand-in: shape factory and combination helpers.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // An inverted box gives EMPTY here; Minecraft throws IllegalArgumentException and returns
        // empty only when a side is below its epsilon.
        if (!(minX < maxX && minY < maxY && minZ < maxZ)) return EMPTY;
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape create(AABB box) {
        return box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    /**
     * Just appends the boxes, which may overlap; Minecraft merges them into one voxel shape.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) boxes.addAll(other.toAabbs());
        return boxes.isEmpty() ? EMPTY : new VoxelShape(boxes);
    }

    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        double[] xs = coords(a, b, Direction.Axis.X), ys = coords(a, b, Direction.Axis.Y), zs = coords(a, b, Direction.Axis.Z);
        for (int i = 0; i + 1 < xs.length; i++) {
            double x = (xs[i] + xs[i + 1]) / 2;
            for (int j = 0; j + 1 < ys.length; j++) {
                double y = (ys[j] + ys[j + 1]) / 2;
                for (int k = 0; k + 1 < zs.length; k++) {
                    double z = (zs[k] + zs[k + 1]) / 2;
                    if (op.apply(contains(a, x, y, z), contains(b, x, y, z))) return true;
                }
            }
        }
        return false;
    }

    private static double[] coords(VoxelShape a, VoxelShape b, Direction.Axis axis) {
        TreeSet<Double> set = new TreeSet<>();
        for (VoxelShape shape : new VoxelShape[]{a, b}) {
            for (AABB box : shape.toAabbs()) {
                set.add(box.min(axis) + 0.0); // + 0.0 turns -0.0 into 0.0
                set.add(box.max(axis) + 0.0);
            }
        }
        return set.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static boolean contains(VoxelShape shape, double x, double y, double z) {
        for (AABB box : shape.toAabbs()) {
            if (x > box.minX && x < box.maxX && y > box.minY && y < box.maxY && z > box.minZ && z < box.maxZ) return true;
        }
        return false;
    }
}
