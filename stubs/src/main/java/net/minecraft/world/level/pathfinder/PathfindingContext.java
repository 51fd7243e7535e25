// Stand-in: the world a path search reads blocks from.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.state.BlockState;

public class PathfindingContext {
    private final CollisionGetter level;

    /**
     * The mob is ignored; Minecraft records its position here.
     */
    public PathfindingContext(CollisionGetter level, Mob mob) {
        this.level = level;
    }

    public CollisionGetter level() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }
}
