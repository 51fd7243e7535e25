package com.obnerel.tycooncitizens.citizen;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Fuehrt den aktuellen Auftrag des Menschen aus: zum Ziel gehen, ein Wesen anschauen,
 * bis die Frist abgelaufen oder das Ziel erreicht ist.
 */
final class ErrandGoal extends Goal {

    private final CitizenEntity citizen;
    private int repath;
    private int retry;

    ErrandGoal(CitizenEntity citizen) {
        this.citizen = citizen;
        // Claims MOVE and LOOK, so other goals that need them wait while the errand runs.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Im Schlaf ruht der Auftrag, er bleibt aber bestehen.
        return citizen.errand() != null && !citizen.isSleeping();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        repath = 0;
        retry = 0;
        // Der Auftrag geht vor: ein laufendes Gespraech wird beendet.
        if (citizen.isChatting()) {
            // Both sides of the chat are ended so the partner is not left waiting on this citizen.
            citizen.endChatBoth();
        }
    }

    @Override
    public void tick() {
        CitizenErrand errand = citizen.errand();
        if (errand == null) {
            return;
        }
        Vec3 target = errand.target();
        // An errand without a target or past its game-time deadline is removed rather than
        // retried.
        if (target == null || citizen.level().getGameTime() >= errand.until()) {
            citizen.clearErrand();
            return;
        }
        if (errand.entity() != null) {
            citizen.getLookControl().setLookAt(errand.entity(), 30.0F, 30.0F);
        }
        // Squared distances avoid a square root; reach 2 means within 4 squared blocks.
        boolean there = citizen.position().distanceToSqr(target) <= errand.reach() * errand.reach();
        if (!errand.move() || there) {
            citizen.getNavigation().stop();
            // Ein erreichtes Ortsziel ist erledigt; ein Wesen wird bis zur Frist begleitet.
            if (there && errand.move() && errand.entity() == null) {
                citizen.clearErrand();
            }
            return;
        }
        // Both counters count down every tick, because requiresUpdateEveryTick returns true.
        repath--;
        retry--;
        if (repath <= 0 || (citizen.getNavigation().isDone() && retry <= 0)) {
            // Einem Wesen wird oefter nachgeplant als einem festen Ort; ein gescheiterter Pfad wird spaeter erneut versucht.
            boolean going = citizen.getNavigation().moveTo(target.x, target.y, target.z, errand.speed());
            repath = errand.entity() != null ? 10 : 40;
            // A failed path on the ground waits 20 ticks before retrying; in the air only 2, so
            // navigation resumes soon after landing.
            retry = going ? 3 : (citizen.onGround() ? 20 : 2);
        }
    }

    @Override
    public void stop() {
        // Der Auftrag bleibt bestehen; nur die Bewegung endet.
        citizen.getNavigation().stop();
    }
}
