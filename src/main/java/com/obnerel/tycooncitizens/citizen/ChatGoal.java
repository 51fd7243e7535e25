package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncitizens.api.CitizenActivity;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Two free citizens that are close stop for a chat: the one who starts it walks to the other,
 * both face each other and swing now and then; both keep chatting for the same length, and a
 * finished chat lets the pair gossip, whichever of the two ends it first.
 *
 * Citizens still on their chat cooldown are not picked, so the same two do not stand talking
 * forever.
 */
final class ChatGoal extends Goal {

  private static final double RANGE = 10.0;
  private static final double TALK = 2.2;

  private final CitizenEntity citizen;

  ChatGoal(CitizenEntity citizen) {
    this.citizen = citizen;
    setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
  }

  @Override
  public boolean canUse() {
    // An ongoing chat started by the partner's goal keeps this goal running, so both sides tick it
    // even though only one side searched.
    if (citizen.isChatting()) {
      return true;
    }
    // A 1-in-300 roll per check keeps free citizens from opening a chat the moment their cooldown
    // ends.
    if (!free(citizen) || citizen.tickCount < citizen.chatCooldown()
        || citizen.getRandom().nextInt(reducedTickDelay(300)) != 0) {
      return false;
    }
    CitizenEntity partner = findPartner();
    if (partner == null) {
      return false;
    }
    // Both sides get the same length, 200 to 499 ticks, so they reach chatUntil together.
    int length = 200 + citizen.getRandom().nextInt(300);
    // Only the caller is marked as leading, which decides who walks.
    citizen.startChat(partner, true, length);
    partner.startChat(citizen, false, length);
    return true;
  }

  @Nullable
  private CitizenEntity findPartner() {
    // The filter repeats the caller's own checks so a busy, sleeping or cooling-down citizen is
    // never pulled in.
    List<CitizenEntity> near = citizen.level().getEntitiesOfClass(
        CitizenEntity.class,
        citizen.getBoundingBox().inflate(RANGE),
        other -> other != citizen
            && free(other)
            && !other.isChatting()
            && other.tickCount >= other.chatCooldown()
            && citizen.hasLineOfSight(other));
    // The nearest candidate wins; an empty list leaves best null and no chat starts.
    CitizenEntity best = null;
    double bestDistance = Double.MAX_VALUE;
    for (CitizenEntity other : near) {
      double distance = citizen.distanceToSqr(other);
      if (distance < bestDistance) {
        best = other;
        bestDistance = distance;
      }
    }
    return best;
  }

  private static boolean free(CitizenEntity someone) {
    CitizenActivity activity = someone.activity();
    return someone.isAlive()
        && !someone.isSleeping()
        && (activity == CitizenActivity.FREE || activity == CitizenActivity.BREAK);
  }

  @Override
  public boolean canContinueToUse() {
    CitizenEntity partner = citizen.chatPartner();
    // The chat ends as soon as the link is one-sided, the time is up, the citizen sleeps, or the
    // pair drifts 16 blocks apart.
    return partner != null
        && partner.isAlive()
        && partner.chatPartner() == citizen
        && citizen.tickCount < citizen.chatUntil()
        && !citizen.isSleeping()
        && citizen.distanceToSqr(partner) < 16 * 16;
  }

  @Override
  public boolean requiresUpdateEveryTick() {
    return true;
  }

  @Override
  public void tick() {
    CitizenEntity partner = citizen.chatPartner();
    if (partner == null) {
      return;
    }
    // Both sides keep turning to face each other, including while the leader walks.
    citizen.getLookControl().setLookAt(partner, 30.0F, 30.0F);
    boolean close = citizen.distanceToSqr(partner) < TALK * TALK;
    // Only the leader closes the gap; the other side stops and waits.
    if (!close && citizen.leadsChat()) {
      // Repathing every 10 ticks follows a moving partner without a new path each tick.
      if (citizen.tickCount % 10 == 0) {
        citizen.getNavigation().moveTo(partner, citizen.strollSpeed());
      }
      return;
    }
    // Any leftover path is cancelled so the partner does not wander off during the chat.
    citizen.getNavigation().stop();
    if (close && citizen.getRandom().nextInt(60) == 0) {
      citizen.swing(InteractionHand.MAIN_HAND);
    }
  }

  @Override
  public void stop() {
    CitizenEntity partner = citizen.chatPartner();
    // A chat counts as finished only if it ran its full length and the pair is still near, within
    // TALK times the square root of 2, about 3.1 blocks.
    boolean finished = partner != null
        && citizen.tickCount >= citizen.chatUntil()
        && citizen.distanceToSqr(partner) < TALK * TALK * 2;
    if (finished) {
      citizen.gossipWith(partner);
    }
    citizen.getNavigation().stop();
    citizen.endChat();
    // The partner is released only while it still points back here, so a partner already chatting
    // with someone else is left alone.
    if (partner != null && partner.chatPartner() == citizen) {
      partner.endChat();
    }
  }
}
