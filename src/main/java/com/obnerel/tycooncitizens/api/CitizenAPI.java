package com.obnerel.tycooncitizens.api;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycooncitizens.citizen.CitizenErrand;
import com.obnerel.tycooncitizens.citizen.CitizenFamilies;
import com.obnerel.tycooncitizens.citizen.CitizenMemory;
import com.obnerel.tycooncitizens.citizen.CitizenRegistry;
import com.obnerel.tycooncitizens.citizen.CitizenRoles;
import com.obnerel.tycooncitizens.citizen.LifeClock;
import com.obnerel.tycooncitizens.registry.ModEntities;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * The facade for other mods: spawn citizens, put them to work and read their
 * state. Everything here is also reachable through the regular entity API; the
 * facade only saves you the ceremony.
 */
public final class CitizenAPI {

    private CitizenAPI() {
    }

    /**
     * Spawns a citizen doing the given role.
     *
     * @return the citizen, or {@code null} if the role is not defined or the entity could not be created
     */
    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos pos, ResourceLocation role, long seed) {
        // An unknown role yields null before any entity is created, so nothing is added to the
        // level.
        if (!CitizenRoles.has(role)) return null;
        CitizenEntity citizen = ModEntities.CITIZEN.get().create(level);
        if (citizen == null) return null;
        // The 0.5 offsets stand the citizen in the middle of the block; the yaw is random in 0 to
        // 360 degrees.
        citizen.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360F, 0);
        // The role and seed are assigned before the entity joins the level, so it never appears
        // without a role.
        citizen.assign(role, seed);
        level.addFreshEntity(citizen);
        return citizen;
    }

    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos pos, ResourceLocation role) {
        // A random seed makes each call a different citizen; pass a fixed seed to get the same
        // one.
        return spawn(level, pos, role, level.getRandom().nextLong());
    }

    /** Changes the role of a citizen. */
    public static void setRole(CitizenEntity citizen, ResourceLocation role) {
        citizen.setRole(role);
    }

    /**
     * The alive citizens inside a box, optionally only of one role.
     *
     * @param role {@code null} for all roles
     */
    public static List<CitizenEntity> find(ServerLevel level, AABB box, @Nullable ResourceLocation role) {
        // Dead citizens still in the box are filtered out.
        return level.getEntitiesOfClass(CitizenEntity.class, box,
                c -> c.isAlive() && (role == null || c.roleId().equals(role)));
    }

    /** The citizen with this UUID in the level, or {@code null} if it is not loaded. */
    @Nullable
    public static CitizenEntity get(ServerLevel level, UUID id) {
        Entity entity = level.getEntity(id);
        // A loaded entity of another type with this id also yields null.
        return entity instanceof CitizenEntity citizen ? citizen : null;
    }

    /** True if the citizen is known to this world, loaded or not. */
    public static boolean exists(MinecraftServer server, UUID id) {
        return CitizenRegistry.get(server).contains(id);
    }

    /**
     * The citizen as the index remembers it: place, role, dimension - a snapshot
     * that works even when the chunk is not loaded.
     */
    @Nullable
    public static KnownCitizen lastKnown(MinecraftServer server, UUID id) {
        // May return null, as for an id the registry does not know.
        return CitizenRegistry.get(server).lastKnown(server, id);
    }

    /**
     * The data drawer of another mod: a sub-tag of the citizen. See
     * {@link CitizenEntity#data(String)}.
     */
    public static CompoundTag data(CitizenEntity citizen, String modId) {
        return citizen.data(modId);
    }

    // === Handling ===

    /** The citizen walks to the position. */
    public static void goTo(CitizenEntity citizen, BlockPos pos, double speed, int ticks) {
        // The immutable copy keeps a mutable position changed by the caller afterwards from moving
        // the target. Reach 1.5 counts as arrived.
        citizen.setErrand(new CitizenErrand(pos.immutable(), null, 1.5, speed, true,
                citizen.level().getGameTime() + ticks));
    }

    /** The citizen follows a moving target. */
    public static void follow(CitizenEntity citizen, Entity target, double reach, double speed, int ticks) {
        citizen.setErrand(new CitizenErrand(null, target, reach, speed, true,
                citizen.level().getGameTime() + ticks));
    }

    /** The citizen stands still and turns towards the target. */
    public static void attend(CitizenEntity citizen, Entity target, int ticks) {
        // Speed 0 and the false flag keep the citizen in place while it only turns towards the
        // target.
        citizen.setErrand(new CitizenErrand(null, target, 0, 0, false, citizen.level().getGameTime() + ticks));
    }

    /** Releases the citizen from its errand. */
    public static void release(CitizenEntity citizen) {
        citizen.clearErrand();
    }

    /** True if the citizen is under an errand's orders. */
    public static boolean busy(CitizenEntity citizen) {
        return citizen.errand() != null;
    }

    // === Roaming ===

    /** How far the citizen roams on its own. */
    public static void setRoam(CitizenEntity citizen, int radius) {
        citizen.setRoam(radius);
    }

    /** Where the citizen roams around and lingers. */
    public static void setAnchor(CitizenEntity citizen, BlockPos pos) {
        citizen.setAnchor(pos);
    }

    // === Age ===

    /** The exact age in years. */
    public static double age(CitizenEntity citizen) {
        return citizen.age();
    }

    /** The citizen's birthday as a calendar date. */
    public static LocalDate birthday(CitizenEntity citizen) {
        return citizen.birthday();
    }

    /** How many life years {@code ticks} of the given stage are worth. */
    public static double lifeYearsIn(CitizenStage stage, long ticks) {
        // Example: with 24000 ticks per calendar day, 12000 ticks are worth half of the stage's
        // yearly rate per day.
        return LifeClock.yearsPerDay(stage) * ticks / CalendarAPI.ticksPerDay();
    }

    /** The life stage derived from the age. */
    public static CitizenStage stage(CitizenEntity citizen) {
        return citizen.stage();
    }

    /** Sets the age by hand. */
    public static void setAge(CitizenEntity citizen, double years) {
        citizen.setAge(years);
    }

    // === Families ===

    /**
     * Founds a new family with the given last name and returns its id. The
     * members join through {@link #joinFamily}.
     */
    public static UUID newFamily(MinecraftServer server, String lastName) {
        return CitizenFamilies.get(server).create(lastName);
    }

    /** Puts the citizen into a family, as a relation word (husband, wife, son, daughter, ...). */
    public static void joinFamily(CitizenEntity citizen, UUID family, String relation) {
        citizen.joinFamily(family, relation);
    }

    /** The id of the citizen's family, or {@code null} if it has none. */
    @Nullable
    public static UUID family(CitizenEntity citizen) {
        return citizen.family();
    }

    /** A snapshot of the family, or {@code null}. */
    @Nullable
    public static CitizenFamilies.Family familyOf(MinecraftServer server, UUID family) {
        CitizenFamilies.Family f = CitizenFamilies.get(server).get(family);
        // A snapshot, so callers read the family without holding the registry's own object.
        return f == null ? null : f.snapshot();
    }

    /** The family a member belongs to, or {@code null} if the member is unknown. */
    @Nullable
    public static UUID familyOfMember(MinecraftServer server, UUID member) {
        return CitizenFamilies.get(server).familyOf(member);
    }

    /** The child inherits from the parent. */
    public static void inherit(CitizenEntity child, CitizenEntity parent) {
        child.inheritFrom(parent);
    }

    // === Role ===

    /** The citizen's role. */
    public static ResourceLocation role(CitizenEntity citizen) {
        return citizen.roleId();
    }

    /** True if the role is defined. */
    public static boolean knows(ResourceLocation role) {
        return CitizenRoles.has(role);
    }

    // === Mind ===

    /** What the citizen would say on the occasion, without saying it. */
    public static String line(CitizenEntity citizen, String occasion) {
        // A null addressee gives the line without it being spoken.
        return citizen.say(occasion, null);
    }

    /** The line directly into the player's chat; returns whether it was said. */
    public static boolean say(CitizenEntity citizen, ServerPlayer player, String occasion) {
        return citizen.sayTo(player, occasion);
    }

    /**
     * The citizen's line for an occasion, addressed to {@code to}, or to nobody
     * when {@code to} is {@code null}.
     *
     * @param extra     further placeholder / value pairs
     * @return the line, or {@code null} if the citizen says nothing
     */
    @Nullable
    public static Component speech(CitizenEntity citizen, String occasion, @Nullable Player to,
            Object... extra) {
        // Without a listener the name placeholder is an empty string and no UUID is remembered.
        return to == null
                ? citizen.sayLine(occasion, null, "", extra)
                : citizen.sayLine(occasion, to.getUUID(), to.getName().getString(), extra);
    }

    /** Shows a speech bubble above the citizen. */
    public static void bubble(CitizenEntity citizen, Component text, int color) {
        citizen.bubble(text, color);
    }

    /**
     * {@link #speech} plus {@link #bubble} in one: the citizen speaks the line
     * and shows it above its head.
     *
     * @return the spoken line, or {@code null} if the citizen stays silent
     */
    @Nullable
    public static Component speak(CitizenEntity citizen, String occasion, @Nullable Player to,
            int color, Object... extra) {
        Component line = speech(citizen, occasion, to, extra);
        // A silent citizen shows no bubble.
        if (line != null) citizen.bubble(line, color);
        return line;
    }

    /** The citizen's last bubble line, or {@code null}. */
    @Nullable
    public static Component lastBubble(CitizenEntity citizen) {
        return citizen.lastBubble();
    }

    /** The current tone as used in speech lines. */
    public static String tone(CitizenEntity citizen) {
        return citizen.tone();
    }

    /** The current mood as a raw number. */
    public static int mood(CitizenEntity citizen) {
        return citizen.mood();
    }

    /** Changes the mood by {@code delta}. */
    public static void changeMood(CitizenEntity citizen, int delta) {
        citizen.changeMood(delta);
    }

    /** The citizen's memory of a player. */
    public static CitizenMemory.Entry memory(CitizenEntity citizen, Player player) {
        return citizen.memory().of(player.getUUID(), player.getName().getString());
    }

    /** An experience with the player that touches the citizen by {@code delta}. */
    public static void experience(CitizenEntity citizen, Player player, int delta) {
        citizen.experience(player.getUUID(), player.getName().getString(), delta);
    }

    /** The citizen's current attitude towards the player (0 for strangers). */
    public static int attitude(CitizenEntity citizen, Player player) {
        CitizenMemory.Entry entry = citizen.memory().get(player.getUUID());
        // Attitude depends on the current game time, so the same memory can read differently
        // later; no entry means 0.
        return entry == null ? 0 : entry.attitude(citizen.level().getGameTime());
    }

    // === Daily routine ===

    /** The current activity: sleep, free, work or break. */
    public static CitizenActivity activity(CitizenEntity citizen) {
        return citizen.activity();
    }

    /** Sets the workplace, or {@code null} for none. */
    public static void setWork(CitizenEntity citizen, @Nullable BlockPos pos) {
        citizen.setWork(pos);
    }

    /**
     * The workplace, or null if none is set.
     */
    @Nullable
    public static BlockPos work(CitizenEntity citizen) {
        return citizen.work();
    }

    /** A bed becomes the citizen's home; returns whether that worked. */
    public static boolean setHome(CitizenEntity citizen, BlockPos bed) {
        return citizen.setHome(bed);
    }

    /** The assigned home (bed), or {@code null}. */
    @Nullable
    public static BlockPos home(CitizenEntity citizen) {
        return citizen.home();
    }
}
