// Stand-in: opens a closed door on the mob's path when it comes near, and closes it once it has passed.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    @Nullable
    private BlockPos door;
    private double fromX;
    private double fromZ;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        Path path = mob.getNavigation().getPath();
        if (path == null || path.isDone()) {
            return false;
        }
        for (int i = path.getNextNodeIndex(); i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
            BlockPos pos = path.getNode(i).asBlockPos();
            BlockState state = mob.level().getBlockState(pos);
            // Unlike the library's door goal, this one needs no horizontal collision with the
            // door, and it takes any closed door block, not only wooden ones.
            if (state.getBlock() instanceof DoorBlock && !state.getValue(DoorBlock.OPEN)
                    && mob.distanceToSqr(pos.getX() + 0.5, mob.getY(), pos.getZ() + 0.5) < 2.25) {
                door = pos;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return closeDoor && forgetTime > 0 && !passed();
    }

    private boolean passed() {
        return (door.getX() + 0.5 - mob.getX()) * fromX + (door.getZ() + 0.5 - mob.getZ()) * fromZ < 0;
    }

    @Override
    public void start() {
        fromX = door.getX() + 0.5 - mob.getX();
        fromZ = door.getZ() + 0.5 - mob.getZ();
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void tick() {
        forgetTime--;
    }

    @Override
    public void stop() {
        if (closeDoor) {
            setOpen(false);
        }
    }

    private void setOpen(boolean open) {
        BlockState state = mob.level().getBlockState(door);
        if (state.getBlock() instanceof DoorBlock block) {
            block.setOpen(mob.level(), state, door, open);
        }
    }
}
