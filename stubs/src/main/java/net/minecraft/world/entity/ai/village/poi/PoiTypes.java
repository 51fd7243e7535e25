// Stand-in: the kinds of points of interest; a bed's head is a home.
package net.minecraft.world.entity.ai.village.poi;

public final class PoiTypes {
    public static final PoiType HOME = new PoiType("home");

    private PoiTypes() {
    }
}
