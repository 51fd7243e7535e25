// Stand-in: draws one frame: every entity with a renderer within 64 blocks of the client's player, recording per entity its texture, model, scale and the text drawn over it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<Object, EntityRenderer<Entity>> renderers = new HashMap<>();
    private List<Drawn> frame = List.of();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double distanceToSqr(Entity entity) {
        // This stub measures from the player's eye, while the game measures from the camera's
        // position.
        return entity.distanceToSqr(minecraft.player.getX(), minecraft.player.getEyeY(), minecraft.player.getZ());
    }

    public Quaternionf cameraOrientation() {
        // Only the player's yaw is used in this stub, while the game returns the camera's full
        // rotation, pitch included.
        return new Quaternionf().rotationY((float) Math.toRadians(-minecraft.player.getYRot()));
    }

    @SuppressWarnings("unchecked")
    public void renderFrame() {
        List<Drawn> drawn = new ArrayList<>();
        for (Entity entity : ((ServerLevel) minecraft.level).getAllEntities()) {
            EntityRendererProvider<?> provider = EntityRenderersEvent.RegisterRenderers.provider(entity.getType());
            if (provider == null || distanceToSqr(entity) > 64 * 64) {
                continue;
            }
            EntityRenderer<Entity> renderer = renderers.computeIfAbsent(entity.getType(),
                    type -> (EntityRenderer<Entity>) provider.create(new EntityRendererProvider.Context()));
            Drawn record = new Drawn(entity, new ArrayList<>());
            renderer.render(entity, entity.getYRot(), 0.0F, new PoseStack(), record, 0xF000F0);
            drawn.add(record);
        }
        frame = drawn;
    }

    public List<Drawn> lastFrame() {
        return frame;
    }

    public static final class Drawn implements MultiBufferSource, VertexConsumer {
        private final Entity entity;
        private final List<String> text;
        private ResourceLocation texture;
        private boolean slim;
        private float scale;

        private Drawn(Entity entity, List<String> text) {
            this.entity = entity;
            this.text = text;
        }

        void body(ResourceLocation texture, boolean slim, float scale) {
            this.texture = texture;
            this.slim = slim;
            this.scale = scale;
        }

        public List<String> text() {
            return text;
        }

        public Entity entity() {
            return entity;
        }

        public ResourceLocation texture() {
            return texture;
        }

        public boolean slim() {
            return slim;
        }

        public float scale() {
            return scale;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Every render type gets this one record in this stub, and vertices, colour and light
            // are dropped, while the game hands out real buffers.
            return this;
        }

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public String toString() {
            return String.format("%s: texture %s, model %s, scale %.3f%s", entity.getDisplayName().getString(), texture,
                    slim ? "slim" : "wide", scale, text.isEmpty() ? "" : ", text \"" + String.join(" ", text) + "\"");
        }
    }
}
