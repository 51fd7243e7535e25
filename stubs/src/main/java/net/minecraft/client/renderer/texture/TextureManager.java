// Stand-in: the registered dynamic textures by id.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new LinkedHashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) {
        // Replacing an id leaves the old texture open in this stub, while the game closes it.
        textures.put(id, texture);
    }

    public void release(ResourceLocation id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) {
            texture.getPixels().close();
        }
    }

    public Map<ResourceLocation, DynamicTexture> textures() {
        return textures;
    }
}
