// Stand-in: how a path is travelled; the stand-in knows walking only.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    /**
     * Minecraft also has WATER and AIR.
     */
    LAND
}
