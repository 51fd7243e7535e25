// Stand-in: takes the vertices of what is drawn (the stand-in draws no geometry).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(int color);

    VertexConsumer setLight(int light);
}
