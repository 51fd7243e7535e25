package com.obnerel.tycooncitizens.citizen;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * One errand-goal target: a block position or an entity.
 */
public record CitizenErrand(@Nullable BlockPos place, @Nullable Entity entity,
                          double reach, double speed, boolean move, long until) {

  /** Where the errand points right now, or {@code null} when the entity is gone. */
  @Nullable
  Vec3 target() {
    // An entity target wins over a block position, and a dead entity yields null rather than its
    // last position.
    if (entity != null) {
      return entity.isAlive() ? entity.position() : null;
    }
    return place != null ? Vec3.atBottomCenterOf(place) : null;
  }
}
