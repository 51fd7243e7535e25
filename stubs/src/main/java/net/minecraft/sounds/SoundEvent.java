// Stand-in: a sound by name; the stand-in plays no sounds.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
