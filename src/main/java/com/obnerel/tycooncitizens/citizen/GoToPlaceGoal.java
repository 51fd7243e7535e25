package com.obnerel.tycooncitizens.citizen;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Geht zu seinem Ort.
 *
 * <p>Der Pfad wird spaetestens alle zwei Sekunden neu bestimmt. Scheitert die Planung zu oft,
 * gibt er eine Weile auf.
 */
final class GoToPlaceGoal extends Goal {
    /** Ab dieser Naehe geht er direkt auf den Ort zu, sonst ueber Zwischenziele. */
    private static final double DIRECT = 40.0;

    /** Fehlgeschlagene Plaene, nach denen er aufgibt. */
    private static final int TRIES = 4;

    /** Zehn Sekunden, bevor ein aufgegebener Weg wieder versucht wird. */
    private static final int PAUSE = 200;

    /**
     * Only the MOVE flag is set, so goals that use only look or jump can run alongside this one.
     */
    private final CitizenEntity citizen;

    private int repath;
    private int failed;
    private int pausedUntil;

    GoToPlaceGoal(CitizenEntity citizen) {
        this.citizen = citizen;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // After a give-up, canUse stays false until the pause has passed, even when the citizen is
        // still too far away.
        return citizen.tickCount >= pausedUntil && tooFar();
    }

    @Override
    public boolean canContinueToUse() {
        // Once failed reaches TRIES the goal stops, and stop() then starts the pause.
        return tooFar() && failed < TRIES;
    }

    @Override
    public void start() {
        // Each run starts with a fresh failure count, and repath 0 makes the first tick plan at
        // once.
        failed = 0;
        repath = 0;
    }

    @Override
    public void stop() {
        citizen.getNavigation().stop();
        // The pause is set only after a give-up; a normal arrival can start again right away.
        if (failed >= TRIES) pausedUntil = citizen.tickCount + PAUSE;
    }

    @Override
    public void tick() {
        // A new plan is made every 40 ticks, or sooner once the navigation has finished its path.
        if (--repath > 0 && !citizen.getNavigation().isDone()) return;
        repath = 40;

        BlockPos target = citizen.planTarget();
        // Without a target this tick neither plans nor counts a failure.
        if (target == null) return;

        Vec3 goal = waypoint(target);
        // Both a missing waypoint and a refused path count as one failed plan.
        if (goal == null || !citizen.getNavigation().moveTo(goal.x, goal.y, goal.z, citizen.walkSpeed())) {
            failed++;
        }
    }

    /**
     * Wohin es jetzt gehen soll: nah am Ort direkt zu dessen Mitte, weiter weg zu einer
     * zufaelligen Stelle in Richtung des Ortes.
     */
    @Nullable
    private Vec3 waypoint(BlockPos target) {
        Vec3 center = Vec3.atBottomCenterOf(target);
        if (citizen.position().closerThan(center, DIRECT)) return center;

        // Far away, a random point up to 16 blocks out and 7 up or down, within a quarter turn of
        // the direction to the center, keeps each path short; it may be null.
        return DefaultRandomPos.getPosTowards(citizen, 16, 7, center, Math.PI / 2);
    }

    /** Ob er ausserhalb des Radius um sein Ziel steht; schlafend oder ohne Ziel nie. */
    private boolean tooFar() {
        BlockPos target = citizen.planTarget();
        if (target == null || citizen.isSleeping()) return false;

        // Half a block is added so that standing on the edge block still counts as arrived; radius
        // 3 means arrived within a distance of 3.5.
        double reach = citizen.planRadius() + 0.5;
        return citizen.distanceToSqr(Vec3.atBottomCenterOf(target)) > reach * reach;
    }
}
