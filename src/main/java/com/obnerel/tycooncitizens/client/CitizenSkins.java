package com.obnerel.tycooncitizens.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.obnerel.tycooncitizens.TycoonCitizens;
import com.obnerel.tycooncitizens.citizen.CitizenLook;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Composes each citizen's look from 64x64 part images (textures/entity/citizen/&lt;slot&gt;/&lt;part&gt;.png)
 * into a player skin and registers it as a dynamic texture. Greyscale pixels of a part are tinted
 * with the layer colour while keeping their grey shading.
 */
public final class CitizenSkins {

    /**
     * Returned for an empty look, so no blank dynamic texture is built and registered for it.
     */
    private static final ResourceLocation PLACEHOLDER = ResourceLocation.withDefaultNamespace(
            "textures/entity/player/wide/steve.png");
    /** Grey level that maps to the full layer colour. */
    private static final int BASE_GREY = 200;

    /** textureKey → registered texture. */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    /** part → image (empty = none); input images stay untouched and are only read. */
    private static final Map<ResourceLocation, Optional<NativeImage>> PARTS = new HashMap<>();
    /** Parts that already produced a warning — only warn once, instead of every frame. */
    private static final Set<ResourceLocation> REPORTED = new HashSet<>();
    /**
     * Counter for unique texture ids; it is not reset in clear(), so ids registered earlier are
     * not reused.
     */
    private static int next;

    private CitizenSkins() {
    }

    /** Texture for a look (placeholder for empty look); memoized by textureKey. */
    public static ResourceLocation texture(CitizenLook look) {
        if (look.isEmpty()) {
            return PLACEHOLDER;
        }
        // Looks sharing a textureKey share one texture, so the key must cover every layer, colour
        // and the slim flag; otherwise two looks would show the same skin.
        return TEXTURES.computeIfAbsent(look.textureKey(), key -> build(look));
    }

    /**
     * Releases all registered textures and loaded part images.
     */
    public static void clear() {
        Minecraft minecraft = Minecraft.getInstance();
        // Textures are released before the maps are emptied; clearing first would leave them
        // registered with no way to reach them.
        TEXTURES.values().forEach(minecraft.getTextureManager()::release);
        TEXTURES.clear();
        // Part images are native memory and must be closed explicitly; empty entries hold nothing
        // to close.
        PARTS.values().forEach(image -> image.ifPresent(NativeImage::close));
        PARTS.clear();
        REPORTED.clear();
    }

    private static ResourceLocation build(CitizenLook look) {
        // Starts fully transparent, so layers blend over nothing and uncovered pixels stay
        // see-through.
        NativeImage skin = new NativeImage(64, 64, true);
        // Layer order is paint order: later layers cover earlier ones.
        for (CitizenLook.Layer layer : look.layers()) {
            NativeImage part = part(layer, look.slim());
            if (part != null) {
                paint(skin, part, layer.color());
            }
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tycooncitizens",
                "citizen_skin/" + next++);
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(skin));
        return id;
    }

    /**
     * The image for a layer: for slim bodies a variant with the suffix _slim is tried first,
     * then the regular part file. Missing parts just stay empty.
     */
    @Nullable
    private static NativeImage part(CitizenLook.Layer layer, boolean slim) {
        String base = "textures/entity/citizen/" + layer.slot() + "/" + layer.part().getPath();
        // For slim looks, "_slim" is tried first, e.g. .../shirt/plain_slim.png before
        // .../shirt/plain.png.
        ResourceLocation candidate = layer.part().withPath(base + (slim ? "_slim" : "") + ".png");
        NativeImage image = load(candidate);
        if (image == null && slim) {
            image = load(layer.part().withPath(base + ".png"));
        }
        // REPORTED is keyed by part, not by file, so a part missing in both variants warns only
        // once.
        if (image == null && REPORTED.add(layer.part())) {
            TycoonCitizens.LOGGER.warn("Kein Bild fuer Teil {} ({}), Schicht bleibt leer",
                    layer.part(), layer.slot());
        }
        return image;
    }

    /** Loads and memoizes a part image (missing, unreadable, or wrong-size → empty). */
    @Nullable
    private static NativeImage load(ResourceLocation candidate) {
        // Failures are cached as empty too, so a missing or bad file is looked up and logged only
        // once until clear().
        return PARTS.computeIfAbsent(candidate, key -> {
            // Missing parts stay in the cache as "empty".
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(key);
            if (resource.isEmpty()) {
                return Optional.empty();
            }
            try (InputStream in = resource.get().open()) {
                NativeImage image = NativeImage.read(in);
                // paint walks a fixed 64x64 grid; other sizes are rejected here rather than read
                // out of range.
                if (image.getWidth() != 64
                        || image.getHeight() != 64) {
                    TycoonCitizens.LOGGER.warn("Teil {} ist nicht 64x64, uebersprungen", key);
                    image.close();
                    return Optional.empty();
                }
                return Optional.of(image);
            } catch (IOException failure) {
                TycoonCitizens.LOGGER.warn("Teil {} nicht lesbar: {}", key, failure.getMessage());
                return Optional.empty();
            }
        }).orElse(null);
    }

    /**
     * Paints onto the skin with alpha-weighted merging (higher layers over the result).
     * Greyscale pixels take the layer colour: grey/BASE_GREY scales the colour,
     * so the base grey gives the colour itself and lighter greys brighten it.
     */
    private static void paint(NativeImage skin, NativeImage part, int rgb) {
        int dyeR = (rgb >> 16) & 0xFF;
        int dyeG = (rgb >> 8) & 0xFF;
        int dyeB = rgb & 0xFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int src = part.getPixelRGBA(x, y);
                // Unsigned shift, so alpha comes out as 0..255 and not negative.
                int a = src >>> 24;
                if (a == 0) {
                    continue;
                }
                // getPixelRGBA packs as ABGR: red is the low byte, blue bits 16-23.
                int r = src & 0xFF;
                int g = (src >> 8) & 0xFF;
                int b = (src >> 16) & 0xFF;
                if (r == g && g == b) {
                    // E.g. dye red 100 on grey 200 gives 100; on grey 255 it gives 127; the cap at
                    // 255 keeps bright dyes on light greys in range.
                    r = Math.min(255, dyeR * r / BASE_GREY);
                    g = Math.min(255, dyeG * g / BASE_GREY);
                    b = Math.min(255, dyeB * b / BASE_GREY);
                }
                int dst = skin.getPixelRGBA(x, y);
                int da = dst >>> 24;
                // Standard "over" blending: the part covers a/255 of the pixel and the existing
                // pixel fills the rest.
                int under = da * (255 - a) / 255;
                int outA = a + under;
                // outA is never 0 here, because a > 0 after the skip above.
                int outR = (r * a + (dst & 0xFF) * under) / outA;
                int outG = (g * a + ((dst >> 8) & 0xFF) * under) / outA;
                int outB = (b * a + ((dst >> 16) & 0xFF) * under) / outA;
                // Packed back in the same ABGR order the pixels were read in.
                skin.setPixelRGBA(x, y, (outA << 24) | (outB << 16) | (outG << 8) | outR);
            }
        }
    }
}
