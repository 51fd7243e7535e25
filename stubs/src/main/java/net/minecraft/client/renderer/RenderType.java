// Stand-in: a kind of geometry to draw.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background");

    public static RenderType textBackground() {
        return TEXT_BACKGROUND;
    }
}
