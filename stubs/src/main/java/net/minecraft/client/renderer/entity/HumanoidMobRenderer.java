// Stand-in: draws a mob with a player-shaped model: records the texture, the model and the scale it draws with.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Mob;

import org.joml.Vector3f;

public abstract class HumanoidMobRenderer<T extends Mob, M extends PlayerModel<T>> extends EntityRenderer<T> {
    protected M model;

    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Draws nothing in this stub: it only records the texture, the arm model and the Y scale
        // of the pose after scaling, and only into a Drawn record.
        poseStack.pushPose();
        poseStack.scale(entity.getScale(), entity.getScale(), entity.getScale());
        scale(entity, poseStack, partialTicks);
        if (buffer instanceof EntityRenderDispatcher.Drawn drawn) {
            drawn.body(getTextureLocation(entity), model.slim(), poseStack.last().pose().getScale(new Vector3f()).y);
        }
        poseStack.popPose();
    }

    protected void scale(T entity, PoseStack poseStack, float partialTickTime) {
    }
}
