// Stand-in: what a position is to a walker, with the cost of stepping there (negative: never).
package net.minecraft.world.level.pathfinder;

/**
 * Minecraft has more types, LAVA and LEAVES among them.
 */
public enum PathType {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WALKABLE_DOOR(0.0F),
    TRAPDOOR(0.0F),
    FENCE(-1.0F),
    DOOR_WOOD_CLOSED(-1.0F),
    DOOR_OPEN(0.0F),
    WATER(8.0F),
    WATER_BORDER(8.0F),
    RAIL(0.0F),
    STICKY_HONEY(8.0F),
    DANGER_FIRE(8.0F),
    DANGER_OTHER(8.0F),
    DANGER_POWDER_SNOW(8.0F),
    DANGER_TRAPDOOR(0.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
