// Stand-in: one line of text as the font lays it out.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
