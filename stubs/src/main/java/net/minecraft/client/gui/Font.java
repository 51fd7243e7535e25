// Stand-in: a font of fixed-width glyphs, 6 pixels wide and 9 high; it wraps text and records what it draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    private static final int GLYPH = 6;
    public final int lineHeight = 9;

    public int width(FormattedCharSequence text) {
        // Every character counts as 6 pixels in this stub, while the game's font measures each
        // glyph's own width.
        return text.text().length() * GLYPH;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && (line.length() + 1 + word.length()) * GLYPH > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) {
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        // Nothing is drawn in this stub: the text is only recorded when the buffer is a Drawn
        // record.
        if (buffer instanceof EntityRenderDispatcher.Drawn drawn) {
            drawn.text().add(text.text());
        }
        return (int) x + width(text);
    }

    public enum DisplayMode {
        POLYGON_OFFSET
    }
}
