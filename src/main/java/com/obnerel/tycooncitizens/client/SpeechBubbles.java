/*
 * Holds at most one speech bubble per entity id on the client and draws it as a camera-facing text
 * box above a citizen's head. show records the text, colour and an expiry game time in the shared
 * SHOWN map, or sends the line to chat instead when bubbles are off in ClientConfig. render, which
 * CitizenRenderer calls after drawing the body, reads that map and drops an entry once its time
 * has passed. The tick handler purges expired entries whose speakers are no longer drawn, and
 * logout empties the map.
 */
package com.obnerel.tycooncitizens.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycooncitizens.citizen.SpeechBubble;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Matrix4f;

/**
 * Current speech bubbles keyed by entity id, drawn over the speaker's head.
 * With speech bubbles turned off in the client config, speech goes to the chat instead.
 */
@EventBusSubscriber(modid = "tycooncitizens", value = Dist.CLIENT)
public final class SpeechBubbles {

    /** Max. line width before wrapping into several lines. */
    private static final int WRAP = 150;
    /** Translucent bubble background color in ARGB. */
    private static final int BACKGROUND = 0xC0101010;

    /**
     * until is an absolute level game time; the bubble shows while the current game time is at
     * most this value.
     */
    private record Shown(Component text, int color, long until) {
    }

    /**
     * Keyed by Entity.getId, so a new bubble from the same speaker replaces the old one.
     */
    private static final Map<Integer, Shown> SHOWN = new HashMap<>();

    private SpeechBubbles() {
    }

    public static void show(SpeechBubble bubble) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Entity entity = mc.level.getEntity(bubble.entity());
        if (!ClientConfig.bubbles()) {
            // The speaker may not be loaded on this client, so the chat line falls back to "?" as
            // the name.
            String name = entity == null ? "?" : entity.getDisplayName().getString();
            mc.gui.getChat().addMessage(Component.literal("<" + name + "> ").append(bubble.text()));
            return;
        }
        int letters = bubble.text().getString().length();
        // Two ticks per character on top of 60, capped at 160: 20 letters give 100 ticks, and 50
        // or more letters hit the cap.
        long ticks = Math.min(160L, 60L + 2L * letters); // ~3-8 s depending on text length
        SHOWN.put(bubble.entity(), new Shown(bubble.text(), bubble.color(),
                mc.level.getGameTime() + ticks));
    }

    /** Draws the current bubble over a citizen. Called by the renderer. */
    static void render(CitizenEntity citizen, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        Shown shown = SHOWN.get(citizen.getId());
        Minecraft mc = Minecraft.getInstance();
        if (shown == null || mc.level == null) {
            return;
        }
        // Expired entries are removed here only when their speaker is rendered; the tick handler
        // removes the rest.
        if (mc.level.getGameTime() > shown.until()) {
            SHOWN.remove(citizen.getId());
            return;
        }
        // Both sides are squared, so no square root is needed.
        if (mc.getEntityRenderDispatcher().distanceToSqr(citizen) > SpeechBubble.RANGE * SpeechBubble.RANGE) {
            return;
        }
        Font font = mc.font;
        List<FormattedCharSequence> lines = font.split(shown.text(), WRAP);
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (FormattedCharSequence line : lines) {
            width = Math.max(width, font.width(line));
        }
        // Each line takes the font height plus one pixel of spacing, which matches the step in the
        // draw loop below.
        int height = lines.size() * (font.lineHeight + 1);

        poseStack.pushPose();
        poseStack.translate(0.0D, citizen.getBbHeight() + 0.85D, 0.0D);
        poseStack.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // The negative Y scale flips text space so that y grows downward, which is why the lines
        // run from -height up to 0 above the anchor.
        poseStack.scale(0.025F, -0.025F, 0.025F);
        Matrix4f pose = poseStack.last().pose();
        float left = -width / 2.0F - 2.0F;
        float right = width / 2.0F + 2.0F;
        // Two units of padding on the top and sides, and one below the last line.
        float top = -height - 2.0F;
        float bottom = 1.0F;
        VertexConsumer box = buffer.getBuffer(RenderType.textBackground());
        box.addVertex(pose, left, top, 0.0F).setColor(BACKGROUND).setLight(packedLight);
        box.addVertex(pose, left, bottom, 0.0F).setColor(BACKGROUND).setLight(packedLight);
        box.addVertex(pose, right, bottom, 0.0F).setColor(BACKGROUND).setLight(packedLight);
        box.addVertex(pose, right, top, 0.0F).setColor(BACKGROUND).setLight(packedLight);
        // A colour of 0 means white; the alpha byte is forced opaque so that an RGB-only colour
        // still shows.
        int color = 0xFF000000 | (shown.color() == 0 ? 0xFFFFFF : shown.color());
        float y = -height;
        for (FormattedCharSequence line : lines) {
            font.drawInBatch(line, -font.width(line) / 2.0F, y, color, false, pose, buffer,
                    Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
            y += font.lineHeight + 1;
        }
        poseStack.popPose();
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs only every 20 game ticks, once per second, and skips the work when nothing is
        // shown.
        if (mc.level == null || SHOWN.isEmpty() || mc.level.getGameTime() % 20 != 0) {
            return;
        }
        long now = mc.level.getGameTime();
        SHOWN.values().removeIf(shown -> now > shown.until());
    }

    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids belong to the level being left, so stale bubbles must not carry over to the
        // next one.
        SHOWN.clear();
    }
}
