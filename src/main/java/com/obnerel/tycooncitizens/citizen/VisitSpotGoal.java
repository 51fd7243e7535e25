package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncitizens.api.CitizenActivity;
import com.obnerel.tycooncitizens.citizen.ai.CitizenNavigation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wandert zu einem freien Platz in der Nähe des Zielorts und bleibt eine Weile
 * stehen — mal zum Arbeiten, mal nur zum Herumstehen.
 */
final class VisitSpotGoal extends Goal {

    /** Wie lange die Plätze in der Nähe des Zielorts als gültig gelten, bevor
     *  sie neu gesucht werden. */
    private static final int SPOTS_KEPT = 600;

    private final CitizenEntity citizen;

    /** Der gerade angesteuerte Platz mit dem Block, auf den er blickt. */
    @Nullable
    private PlaceSpots.Spot spot;

    /** Wo er zuletzt stand — er sucht sich beim nächsten Mal einen anderen. */
    @Nullable
    private BlockPos lastStand;

    private boolean arrived;
    private int stayUntil;
    private int nextChoice;
    private int giveUpAt;

    private List<PlaceSpots.Spot> spots = List.of();
    @Nullable
    private String spotsFor;
    private int spotsUntil;

    /** Plätze, auf die er nicht hinkommt — erst nach einer Weile probiert er sie wieder. */
    private final Map<BlockPos, Integer> unreachable = new HashMap<>();

    /** So lange gilt ein Platz als unerreichbar, bevor er es erneut versucht. */
    private static final int UNREACHABLE_FOR = 1200;

    VisitSpotGoal(CitizenEntity citizen) {
        this.citizen = citizen;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Throttles choosing: after a failed or finished visit, nextChoice pushes the next try
        // back.
        if (citizen.tickCount < nextChoice || citizen.isSleeping() || citizen.isChatting()) {
            return false;
        }
        BlockPos target = citizen.planTarget();
        if (target == null) {
            // Der Bürger hat gar keinen Zielort — er bleibt einfach, wo er steht.
            return false;
        }
        // Nur wenn er schon im Umkreis des Zielorts ist.
        double reach = citizen.planRadius() + 1.0;
        // Compared as squared distances, so with radius 5 he must be within 6 blocks (36 squared)
        // of the target.
        if (citizen.distanceToSqr(Vec3.atBottomCenterOf(target)) > reach * reach) {
            return false;
        }
        spot = choose(target);
        if (spot == null) {
            // Eingeschlossen (oder alles schon besetzt) — wir probieren
            // es erst etwas später wieder.
            nextChoice = citizen.tickCount + 100 + citizen.getRandom().nextInt(100);
        }
        return spot != null;
    }

    /** Die Plätze — nur selten neu gesucht, denn das Suchen ist teuer. */
    private List<PlaceSpots.Spot> spotsAround(BlockPos target) {
        CitizenActivity activity = citizen.activity();
        boolean roofFirst = citizen.level().isRaining() && activity != CitizenActivity.SLEEP;
        // The cache key holds everything that changes the result; when rain starts or the activity
        // or radius changes, the spots are searched again at once.
        String key = target.asLong() + "/" + citizen.planRadius() + "/" + activity + "/" + roofFirst;
        if (key.equals(spotsFor) && citizen.tickCount < spotsUntil) {
            return spots;
        }
        List<PlaceSpots.Spot> found = new ArrayList<>();
        if (activity == CitizenActivity.WORK) {
            // Spots beside the target itself come first at work, then the spots in the wider area.
            found.addAll(PlaceSpots.beside(citizen, target, 12));
            found.addAll(PlaceSpots.around(citizen, target, citizen.planRadius(), false));
        } else {
            found.addAll(PlaceSpots.around(citizen, target, citizen.planRadius(), roofFirst));
            // In rain, if no roofed spot is found, the search falls back to open spots, so he
            // still goes somewhere.
            if (found.isEmpty() && roofFirst) {
                found.addAll(PlaceSpots.around(citizen, target, citizen.planRadius(), false));
            }
        }
        spots = List.copyOf(found);
        spotsFor = key;
        spotsUntil = citizen.tickCount + SPOTS_KEPT;
        return spots;
    }

    @Nullable
    private PlaceSpots.Spot choose(BlockPos target) {
        // Expired entries are dropped first, so a spot that timed out can be chosen again.
        unreachable.values().removeIf(until -> until <= citizen.tickCount);

        // Plätze, auf denen andere Bürger stehen oder zu denen sie unterwegs
        // sind, gelten als besetzt.
        Set<BlockPos> taken = new HashSet<>();
        // The box reaches 4 blocks past the radius, so citizens just outside still count when they
        // stand on or head for an edge spot.
        for (CitizenEntity other : citizen.level().getEntitiesOfClass(CitizenEntity.class,
                new AABB(target).inflate(citizen.planRadius() + 4.0),
                e -> e != citizen)) {
            taken.add(other.blockPosition());
            if (other.visiting() != null) {
                taken.add(other.visiting());
            }
        }

        List<PlaceSpots.Spot> candidates = new ArrayList<>();
        for (PlaceSpots.Spot candidate : spotsAround(target)) {
            BlockPos stand = candidate.stand();
            // A spot is skipped if he stood there last time, another citizen claims it, or it
            // recently failed.
            if (!stand.equals(lastStand) && !taken.contains(stand) && !unreachable.containsKey(stand)) {
                candidates.add(candidate);
            }
        }
        return PlaceSpots.pick(candidates, citizen.getRandom());
    }

    @Override
    public void start() {
        arrived = false;
        // Claimed before walking, so other citizens treat this spot as taken while he is on his
        // way.
        citizen.setVisiting(spot.stand());
        // He gets 600 ticks to arrive before canContinueToUse ends the goal.
        giveUpAt = citizen.tickCount + 600;
        if (citizen.blockPosition().equals(spot.stand())) {
            // Er steht schon da.
            return;
        }
        // Mit der eigenen Navigation genügt ein Weg in die Nähe des Platzes.
        Path path =
                citizen.getNavigation() instanceof CitizenNavigation nav
                        ? nav.pathNear(spot.stand(), citizen.planRadius() + 8)
                        : citizen.getNavigation().createPath(spot.stand(), 0);
        if (path != null && path.canReach()) {
            citizen.getNavigation().moveTo(path, citizen.strollSpeed());
        } else {
            unreachable.put(spot.stand(), citizen.tickCount + UNREACHABLE_FOR);
            // Makes canContinueToUse return false on the next check, which runs stop() and records
            // lastStand.
            giveUpAt = citizen.tickCount; // gleich im canContinueToUse abbrechen
        }
    }

    @Override
    public boolean canContinueToUse() {
        if (spot == null || citizen.isSleeping() || citizen.isChatting()) {
            return false;
        }
        // Ends the goal if the spot has since fallen outside his allowed area.
        if (!citizen.isWithinRestriction(spot.stand())) {
            return false;
        }
        // Before arrival the deadline is giveUpAt; after it, the stay length.
        return arrived ? citizen.tickCount < stayUntil : citizen.tickCount < giveUpAt;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (spot == null) {
            return;
        }
        Vec3 stand = Vec3.atBottomCenterOf(spot.stand());
        if (!arrived) {
            // Knapp daneben reicht: die Mitte des Platzes trifft er selten genau.
            if (citizen.position().distanceToSqr(stand) < 0.6) {
                arrived = true;
                citizen.getNavigation().stop();
                stayUntil = citizen.tickCount + stay();
            } else if (citizen.getNavigation().isDone()) {
                // Die Navigation ist fertig, er aber noch nicht da. Ist er
                // nah genug, bleibt er hier; sonst gibt er auf.
                if (citizen.position().distanceToSqr(stand) < 2.5) {
                    arrived = true;
                    stayUntil = citizen.tickCount + stay();
                } else {
                    // Der Platz ist nicht erreichbar — er probiert ihn nicht
                    // sofort wieder.
                    unreachable.put(spot.stand(), citizen.tickCount + UNREACHABLE_FOR);
                    giveUpAt = citizen.tickCount;
                }
            }
            return;
        }
        // Checks once a second, and two times in three he turns to the spot's look block.
        if (citizen.tickCount % 20 == 0 && citizen.getRandom().nextInt(3) > 0) {
            BlockPos look = spot.look();
            citizen.getLookControl().setLookAt(look.getX() + 0.5, look.getY() + 0.5, look.getZ() + 0.5);
        }
    }

    /** Wie lange an einem Platz, in Ticks — je nach Tätigkeit. */
    private int stay() {
        int base = switch (citizen.activity()) {
            case WORK -> 500;
            case SLEEP -> 1200;
            default -> 300;
        };
        // Stay lies in [base, 3*base): for work, 500 to 1499 ticks.
        return base + citizen.getRandom().nextInt(base * 2);
    }

    @Override
    public void stop() {
        citizen.getNavigation().stop();
        if (spot != null) {
            lastStand = spot.stand();
        }
        spot = null;
        citizen.setVisiting(null);
        // Pause of 20 to 79 ticks before he looks for the next spot.
        nextChoice = citizen.tickCount + 20 + citizen.getRandom().nextInt(60);
    }
}
