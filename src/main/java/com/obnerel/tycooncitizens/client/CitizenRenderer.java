package com.obnerel.tycooncitizens.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side renderer for {@link CitizenEntity}: a player shape whose texture is composed from the
 * citizen's look at runtime (like a player's skin), with a wide or slim model, scaled by the look's
 * height. Speech bubbles are drawn above the head after the body.
 */
public class CitizenRenderer extends HumanoidMobRenderer<CitizenEntity, PlayerModel<CitizenEntity>> {

    /**
     * The constructor's wide model is kept here because render() overwrites this.model each frame;
     * without this handle the wide model would be lost after the first slim citizen.
     */
    private final PlayerModel<CitizenEntity> wide = this.model;
    private final PlayerModel<CitizenEntity> slim;

    public CitizenRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    @Override
    public void render(CitizenEntity citizen, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Arms by model: slim for thin bodies, wide for all others.
        this.model = citizen.look().slim() ? this.slim : this.wide;
        // The model must be chosen before super.render, which draws with whatever this.model holds
        // at that moment.
        super.render(citizen, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // Drawn after the body with the same pose stack, so the bubble sits relative to the
        // entity's origin.
        SpeechBubbles.render(citizen, poseStack, buffer, packedLight);
    }

    @Override
    protected void scale(CitizenEntity citizen, PoseStack poseStack, float partialTickTime) {
        // One factor for all three axes keeps proportions; 1.0 gives the normal player size.
        float height = citizen.look().height();
        poseStack.scale(height, height, height);
    }

    @Override
    public ResourceLocation getTextureLocation(CitizenEntity citizen) {
        // Uses shownLook, not look, so the skin can differ from the look that picks model and
        // scale.
        return CitizenSkins.texture(citizen.shownLook());
    }
}
