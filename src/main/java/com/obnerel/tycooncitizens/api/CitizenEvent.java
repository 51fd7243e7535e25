/*
 * Event types that citizens post on the event bus for other mods to hear. Each holds the citizen
 * and, where a change happened, the value before and the value now, or the removal reason. Only
 * Interact implements ICancellableEvent, so a listener can cancel a player's right-click on a
 * citizen; the other events only report. The role() and isRole helpers read the citizen's role
 * when a listener calls them rather than storing a copy.
 */
package com.obnerel.tycooncitizens.api;

import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Citizen events. */
public final class CitizenEvent {

    /**
     * Never instantiated; the class only groups the nested event types.
     */
    private CitizenEvent() {
    }

    /** The right-click of a player on a citizen. Cancellable. */
    public static class Interact extends Event implements ICancellableEvent {

        private final CitizenEntity citizen;
        private final Player player;

        public Interact(CitizenEntity citizen, Player player) {
            this.citizen = citizen;
            this.player = player;
        }

        public CitizenEntity citizen() {
            return citizen;
        }

        public Player player() {
            return player;
        }

        /** The citizen's role. */
        public ResourceLocation role() {
            return citizen.roleId();
        }

        /**
         * ResourceLocation equality needs both namespace and path to match, and a null argument
         * gives false.
         */
        public boolean isRole(ResourceLocation role) {
            return citizen.roleId().equals(role);
        }
    }

    /** A tick of a citizen. */
    public static class Tick extends Event {

        private final CitizenEntity citizen;

        public Tick(CitizenEntity citizen) {
            this.citizen = citizen;
        }

        public CitizenEntity citizen() {
            return citizen;
        }

        public ResourceLocation role() {
            return citizen.roleId();
        }

        /**
         * Lets a listener heard on every citizen tick pick out its own role before doing any
         * further work.
         */
        public boolean isRole(ResourceLocation role) {
            return citizen.roleId().equals(role);
        }
    }

    /** A life stage passed. */
    public static class StageChanged extends Event {

        private final CitizenEntity citizen;
        private final CitizenStage before;
        private final CitizenStage now;

        /**
         * before and now are the stages on either side of the passage; CitizenStage.of maps an age
         * in years to such a stage.
         */
        public StageChanged(CitizenEntity citizen, CitizenStage before, CitizenStage now) {
            this.citizen = citizen;
            this.before = before;
            this.now = now;
        }

        public CitizenEntity citizen() {
            return citizen;
        }

        public CitizenStage before() {
            return before;
        }

        public CitizenStage now() {
            return now;
        }
    }

    /** The citizen passed away. */
    public static class PassedAway extends Event {

        private final CitizenEntity citizen;

        public PassedAway(CitizenEntity citizen) {
            this.citizen = citizen;
        }

        public CitizenEntity citizen() {
            return citizen;
        }
    }

    /** The citizen left the world, with the reason of its removal. */
    public static class Removed extends Event {

        private final CitizenEntity citizen;
        private final Entity.RemovalReason reason;

        public Removed(CitizenEntity citizen, Entity.RemovalReason reason) {
            this.citizen = citizen;
            this.reason = reason;
        }

        public CitizenEntity citizen() {
            return citizen;
        }

        public Entity.RemovalReason reason() {
            return reason;
        }

        /** True if the citizen was removed as killed. */
        public boolean died() {
            // Only KILLED counts; DISCARDED, CHANGED_DIMENSION and both unload reasons give false,
            // so a citizen whose chunk unloads does not read as dead.
            return reason == Entity.RemovalReason.KILLED;
        }

        /**
         * Read from the removed citizen at call time, so it gives the role the entity held when it
         * left.
         */
        public ResourceLocation role() {
            return citizen.roleId();
        }
    }

    /** The role changed. */
    public static class RoleChanged extends Event {

        private final CitizenEntity citizen;
        private final ResourceLocation before;
        private final ResourceLocation now;

        /**
         * before is the role given up, now the role taken; both are role ids as ResourceLocations.
         */
        public RoleChanged(CitizenEntity citizen, ResourceLocation before, ResourceLocation now) {
            this.citizen = citizen;
            this.before = before;
            this.now = now;
        }

        public CitizenEntity citizen() {
            return citizen;
        }

        public ResourceLocation before() {
            return before;
        }

        public ResourceLocation now() {
            return now;
        }
    }

    /** The daily routine changed the citizen's activity. */
    public static class ActivityChanged extends Event {

        private final CitizenEntity citizen;
        private final CitizenActivity before;
        private final CitizenActivity now;

        /**
         * before and now are the daily-routine activities on either side of the change: sleep,
         * free, work or break.
         */
        public ActivityChanged(CitizenEntity citizen, CitizenActivity before, CitizenActivity now) {
            this.citizen = citizen;
            this.before = before;
            this.now = now;
        }

        public CitizenEntity citizen() {
            return citizen;
        }

        public CitizenActivity before() {
            return before;
        }

        public CitizenActivity now() {
            return now;
        }

        public ResourceLocation role() {
            return citizen.roleId();
        }
    }
}
