// Stand-in: the model layers the mod names.
package net.minecraft.client.model.geom;

public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation("player");
    public static final ModelLayerLocation PLAYER_SLIM = new ModelLayerLocation("player_slim");

    private ModelLayers() {
    }
}
