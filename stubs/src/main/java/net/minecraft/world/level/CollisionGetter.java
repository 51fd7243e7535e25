// Stand-in: a block source that entities collide with.
package net.minecraft.world.level;

public interface CollisionGetter extends BlockGetter {
}
