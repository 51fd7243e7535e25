// Stand-in: turns a mob's head toward what it wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedZ;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Ignores maxYaw, maxPitch and height; the game limits turn speed and sets pitch.
     */
    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedZ = z;
        looking = true;
    }

    public void tick() {
        if (looking) {
            looking = false;
            mob.setYHeadRot(Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(wantedZ - mob.getZ(), wantedX - mob.getX())) - 90.0F));
        }
    }
}
