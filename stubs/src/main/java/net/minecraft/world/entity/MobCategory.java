// Stand-in: the spawn category an entity type belongs to (the stand-in spawns nothing by itself).
package net.minecraft.world.entity;

/**
 * Only three of the game's categories.
 */
public enum MobCategory {
    CREATURE,
    MONSTER,
    MISC
}
