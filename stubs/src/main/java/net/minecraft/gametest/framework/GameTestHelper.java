// Stand-in: what a game test works with; the stand-in has no game test runner, so nothing implements it.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class GameTestHelper {
    public abstract ServerLevel getLevel();

    public abstract BlockPos absolutePos(BlockPos relative);

    public abstract BlockPos relativePos(BlockPos absolute);

    public abstract void setBlock(BlockPos relative, BlockState state);

    public abstract void setBlock(BlockPos relative, Block block);

    public abstract <E extends Entity> E spawn(EntityType<E> type, BlockPos relative);

    public abstract long getTick();

    public abstract void runAfterDelay(long ticks, Runnable action);

    public abstract void succeedWhen(Runnable check);

    public abstract void succeed();
}
