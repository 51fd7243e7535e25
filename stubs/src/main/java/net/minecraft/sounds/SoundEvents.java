// Stand-in: the sounds the mod names.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_HURT = new SoundEvent("entity.villager.hurt");
    public static final SoundEvent VILLAGER_DEATH = new SoundEvent("entity.villager.death");

    private SoundEvents() {
    }
}
