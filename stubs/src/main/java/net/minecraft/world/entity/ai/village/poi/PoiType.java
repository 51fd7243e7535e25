// Stand-in: a kind of point of interest.
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(String name) {
    public boolean is(PoiType other) {
        return equals(other);
    }
}
