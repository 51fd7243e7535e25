// Stand-in: a baked model layer (the stand-in draws no geometry).
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}
