package com.obnerel.tycooncitizens.gametest;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.api.KnownCitizen;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycooncitizens.citizen.CitizenFamilies;
import com.obnerel.tycooncitizens.citizen.CitizenRole;
import com.obnerel.tycooncitizens.citizen.LifeClock;
import com.obnerel.tycooncitizens.citizen.ai.CitizenNavigation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Play tests: real citizens in a real level, through the public API.
 *
 * <p>What is covered: templates through save and load, broken saved citizens, ageing against the
 * calendar and time commands, the registry of who is alive, family snapshots, portals and unknown
 * roles, and finding a free spot near a target.
 */
@GameTestHolder("tycooncitizens")
@PrefixGameTestTemplate(false)
public final class CitizenGameTests {

    /** Structure template all tests run in. */
    private static final String TEMPLATE = "gametest_walk";

    private static final ResourceLocation PASSERBY =
            ResourceLocation.fromNamespaceAndPath("tycooncitizens", "passerby");

    private CitizenGameTests() {}

    private static void check(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    private static CitizenEntity spawn(GameTestHelper helper, int x, int z, long seed) {
        CitizenEntity citizen = CitizenAPI.spawn(
                helper.getLevel(), helper.absolutePos(new BlockPos(x, 2, z)), PASSERBY, seed);
        check(citizen != null, "passerby not spawned");
        return citizen;
    }

    /**
     * A citizen out of saved data, as a save file or a structure would give her back.
     */
    private static CitizenEntity fromTag(ServerLevel level, CompoundTag tag) {
        // A null from creation fails the next check with a message instead of a cast error.
        Entity made = EntityType.create(tag, level).orElse(null);
        check(made instanceof CitizenEntity, "not a citizen: " + made);
        return (CitizenEntity) made;
    }

    private static void made(CitizenEntity citizen, String how) {
        check(!citizen.unborn(), how + ": still a template");
        // Zero is the seed of a broken or unmade citizen, so a made one must have another.
        check(citizen.seed() != 0L, how + ": no seed");
        check(citizen.hasCustomName(), how + ": no name");
        check(!citizen.look().layers().isEmpty(), how + ": no look");
    }

    /**
     * A template stays a template through save and load, keeps other mods' data, and is made
     * into a person once added to the level.
     */
    @GameTest(template = TEMPLATE)
    public static void templateSurvivesSaveAndLoad(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "tycooncitizens:citizen");
        tag.putString("Role", PASSERBY.toString());
        // What another mod stored on her must survive both ways.
        CompoundTag mine = new CompoundTag();
        mine.putInt("Shop", 7);
        CompoundTag all = new CompoundTag();
        all.put("testmod", mine);
        tag.put("ModData", all);

        // Out of a save file.
        CitizenEntity fromFile = fromTag(level, tag);
        check(fromFile.unborn(), "structure person not a template");

        // Back into a save file.
        CompoundTag resaved = new CompoundTag();
        check(fromFile.save(resaved), "not saved");
        // A template must not be written out with Seed, Look or Age, or loading it would give a
        // person instead of a template.
        check(!resaved.contains("Seed") && !resaved.contains("Look") && !resaved.contains("Age"),
                "template saved as a person: " + resaved);
        check(resaved.getCompound("ModData").getCompound("testmod").getInt("Shop") == 7,
                "mod data lost: " + resaved);

        // And out of that file a second time.
        CitizenEntity loaded = fromTag(level, resaved);
        check(loaded.unborn(), "saved template loaded as a person");

        BlockPos at = helper.absolutePos(new BlockPos(4, 2, 4));
        // Half a block is added on x and z to set her in the centre of the block.
        loaded.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        level.addFreshEntity(loaded);

        helper.succeedWhen(() -> {
            made(loaded, "structure person");
            // The data another mod stored must still be there after she is made into a person.
            check(CitizenAPI.data(loaded, "testmod").getInt("Shop") == 7,
                    "mod data gone after birth");
            // She is discarded inside the success check so she leaves the level before the test
            // ends.
            loaded.discard();
        });
    }

    /**
     * A broken saved person — zero seed, empty look — is treated as a template and made
     * properly once added to the level.
     */
    @GameTest(template = TEMPLATE)
    public static void brokenTemplateIsMadeOnLoad(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        CompoundTag broken = new CompoundTag();
        broken.putString("id", "tycooncitizens:citizen");
        broken.putString("Role", PASSERBY.toString());
        // Seed 0 and an empty Look mark a saved person as broken, even with an Age and Tone
        // present, so she must load as a template.
        broken.putLong("Seed", 0L);
        broken.put("Look", new CompoundTag());
        broken.putDouble("Age", 30.0);
        broken.putString("Tone", "curt");

        CitizenEntity citizen = fromTag(level, broken);
        check(citizen.unborn(), "broken person not recognised");

        BlockPos at = helper.absolutePos(new BlockPos(6, 2, 4));
        citizen.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        level.addFreshEntity(citizen);

        helper.succeedWhen(() -> {
            made(citizen, "broken person");
            citizen.discard();
        });
    }

    /**
     * Age follows the calendar: skipped time is counted, winding time back does not make her
     * younger, and a large jump forward ages her only within a cap.
     */
    @GameTest(template = TEMPLATE, batch = "age", timeoutTicks = 400)
    public static void ageKeepsUpWithTheCalendar(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Every change to the day time below is measured from this value, and the last step puts
        // it back.
        long day = level.getDayTime();
        CitizenEntity citizen = spawn(helper, 8, 8, 4242L);
        citizen.setAge(30.0);

        double[] holding = new double[2];
        LocalDate[] on = new LocalDate[1];

        // Each step waits 45 ticks so the citizen has ticked and caught up with the last change
        // before the next check reads her age.
        helper.runAfterDelay(45, () -> {
            holding[0] = citizen.age();
            on[0] = citizen.birthday();

            // Jump half a day forward.
            level.setDayTime(day + 12000);
        });

        helper.runAfterDelay(90, () -> {
            double grown = citizen.age() - holding[0];
            // What the calendar says half a day is worth of her life.
            double owed = LifeClock.advance(holding[0],
                    12000L * CalendarAPI.daysPerMcDay() / 24000.0) - holding[0];

            // Five percent of slack allows for ticks that fall between the jump and this check.
            check(grown >= owed * 0.95, "slept night not counted: " + grown + " of " + owed + " years");
            check(citizen.birthday().equals(on[0]), "birthday moved: " + on[0] + " -> " + citizen.birthday());

            // Winding time back must not make her younger.
            holding[1] = citizen.age();
            level.setDayTime(day);
        });

        helper.runAfterDelay(135, () -> {
            // A millionth of a year absorbs rounding in the age value, so only a real step
            // backwards fails.
            check(citizen.age() >= holding[1] - 1.0e-6,
                    "younger after /time set: " + holding[1] + " -> " + citizen.age());

            // A large jump forward ages her, but by no more than a capped amount.
            holding[1] = citizen.age();
            // 480000 ticks is twenty Minecraft days, far beyond the cap checked next, so only the
            // cap can hold the ageing to that bound.
            level.setDayTime(day + 480000);
        });

        helper.runAfterDelay(180, () -> {
            try {
                double jumped = citizen.age() - holding[1];
                // The cap is what the calendar gives for 1.1 Minecraft days plus two more calendar
                // days, turned into years by the same clock the citizen uses.
                double max = LifeClock.advance(holding[1], CalendarAPI.daysPerMcDay() * 1.1 + 2.0) - holding[1];
                check(jumped > 0 && jumped <= max, "time jump aged her " + jumped + " years (cap " + max + ")");
                check(citizen.isAlive(), "died of a time command");
            } finally {
                // Whatever it said, leave the world as it found it.
                level.setDayTime(day);
                citizen.discard();
            }
            helper.succeed();
        });
    }

    /** Every {@link CitizenEvent.Removed} seen, in order. */
    private static final List<CitizenEvent.Removed> REMOVED = new ArrayList<>();
    /** Who had a Tick fired while no longer alive. */
    private static final List<UUID> TICKED = new ArrayList<>();
    private static boolean listening;

    private static void listen() {
        // The listeners go on the global bus, which outlives a single test, so they are added once
        // per run; REMOVED and TICKED keep growing, and checks look for a matching UUID, never for
        // a count.
        if (listening) return;
        listening = true;
        NeoForge.EVENT_BUS.addListener(CitizenEvent.Removed.class, REMOVED::add);
        NeoForge.EVENT_BUS.addListener(CitizenEvent.Tick.class, tick -> {
            // Only ticks fired after she stopped being alive are recorded; a dying citizen must
            // never be in this list.
            if (!tick.citizen().isAlive()) TICKED.add(tick.citizen().getUUID());
        });
    }

    /**
     * The registry knows a citizen while she is in the world and forgets her once discarded or
     * dead, firing Removed each time.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void registryKnowsWhoIsAlive(GameTestHelper helper) {
        listen();
        MinecraftServer server = helper.getLevel().getServer();

        CitizenEntity leaving = spawn(helper, 3, 12, 1L);
        CitizenEntity dying = spawn(helper, 6, 12, 2L);
        UUID leaver = leaving.getUUID();
        UUID deceased = dying.getUUID();

        check(CitizenAPI.exists(server, leaver) && CitizenAPI.exists(server, deceased),
                "spawned but not known");
        KnownCitizen seen = CitizenAPI.lastKnown(server, leaver);
        check(seen != null && seen.loaded() && seen.role().equals(PASSERBY)
                && seen.dimension().equals(helper.getLevel().dimension())
                && seen.pos().closerThan(leaving.blockPosition(), 2),
                "last known: " + seen);
        check(CitizenAPI.lastKnown(server, UUID.randomUUID()) == null, "a stranger is known");

        // Walked away rather than dead: gone from the world, known no longer.
        leaving.discard();
        // Removal from the registry is checked straight after discard, with no tick in between.
        check(!CitizenAPI.exists(server, leaver), "discarded but still known");
        check(REMOVED.stream().anyMatch(e ->
                e.citizen().getUUID().equals(leaver) && !e.died()), "no Removed on discard");

        // Dies rather than walks: her Tick must never fire while she does.
        dying.kill();
        // Death is checked after some ticks because a killed entity is removed only when its death
        // finishes.
        helper.succeedWhen(() -> {
            check(dying.isRemoved(), "not yet removed");
            check(!CitizenAPI.exists(server, deceased), "dead but still known");
            check(REMOVED.stream().anyMatch(e ->
                    e.citizen().getUUID().equals(deceased) && e.died()), "no Removed on death");
            check(!TICKED.contains(deceased), "Tick fired while dying");
        });
    }

    /**
     * A family handed out is an unmodifiable snapshot that does not follow later changes.
     */
    @GameTest(template = TEMPLATE)
    public static void familyIsASnapshot(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        CitizenEntity mother = spawn(helper, 3, 16, 11L);
        CitizenEntity child = spawn(helper, 5, 16, 12L);

        UUID family = CitizenAPI.newFamily(server, "Test");
        CitizenAPI.joinFamily(mother, family, "parent");

        // The snapshot cannot be changed from outside.
        CitizenFamilies.Family asked = CitizenAPI.familyOf(server, family);
        check(asked != null && asked.members().size() == 1, "family: " + asked);
        boolean changed = false;
        try {
            // Only an unmodifiable map throws here; a successful put means the snapshot can be
            // changed from outside.
            asked.members().put(UUID.randomUUID(), "stranger");
        } catch (UnsupportedOperationException e) {
            changed = true;
        }
        check(changed, "family members can be changed from outside");

        // Newly fetched, not kept — so it is what it was when asked.
        CitizenAPI.joinFamily(child, family, "child");
        // The old snapshot must still have one member after the child joins.
        check(asked.members().size() == 1, "snapshot followed a change");
        CitizenFamilies.Family now = CitizenAPI.familyOf(server, family);
        check(now.members().size() == 2
                && "child".equals(now.members().get(child.getUUID())), "family now: " + now);
        // Joining a family gives the member its name as surname.
        check(child.lastName().equals("Test"), "surname: " + child.lastName());

        mother.discard();
        child.discard();
        helper.succeed();
    }

    /**
     * A citizen never uses a portal, and an unknown role is safe.
     */
    @GameTest(template = TEMPLATE)
    public static void noPortalsAndSafeUnknownRole(GameTestHelper helper) {
        CitizenEntity citizen = spawn(helper, 12, 4, 21L);
        check(!citizen.canUsePortal(false), "she can use portals");
        check(!citizen.canUsePortal(true), "she can use portals");

        // An unknown role neither ages nor takes beds.
        CitizenRole unknown = CitizenRole.unknown(
                ResourceLocation.fromNamespaceAndPath("gone", "role"));
        check(!unknown.ages(), "unknown role ages");
        check(!unknown.day().beds(), "unknown role takes beds");

        // Asked twice, the same instance: not reparsed on every call.
        check(citizen.roleId() == citizen.roleId(), "role id parsed on every call");
        citizen.discard();
        helper.succeed();
    }

    /**
     * A free spot near a target is never inside a block, and there is none where all is stone.
     */
    @GameTest(template = TEMPLATE)
    public static void unstickNeverIntoAWall(GameTestHelper helper) {
        CitizenEntity citizen = spawn(helper, 2, 2, 31L);

        // Stone at the target itself: the spot must be beside it.
        BlockPos near = new BlockPos(14, 2, 14);
        helper.setBlock(near, Blocks.STONE);
        // Two blocks of stone fill the block at the target and the one above it, so she cannot
        // stand on the target itself.
        helper.setBlock(near.above(), Blocks.STONE);

        Vec3 spot = CitizenNavigation.freeSpotNear(citizen, helper.absolutePos(near), 2);
        check(spot != null, "no spot beside a stone block");
        check(!BlockPos.containing(spot).equals(helper.absolutePos(near)), "spot inside the stone");
        // The spot must be free for her whole bounding box once moved there, not only for the
        // block it falls in.
        check(helper.getLevel().noCollision(citizen,
                citizen.getBoundingBox().move(spot.subtract(citizen.position()))), "spot not free");

        // A solid block of stone: nowhere, rather than somewhere inside.
        BlockPos far = new BlockPos(14, 2, 5);
        // A 7 by 7 by 5 solid cube reaches past the search radius of 2 on every side, so no free
        // spot can exist within reach.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = -1; y <= 3; y++) {
            helper.setBlock(far.offset(x, y, z), Blocks.STONE);
        }
        check(CitizenNavigation.freeSpotNear(citizen, helper.absolutePos(far), 2) == null,
                "spot inside solid stone");
        citizen.discard();
        helper.succeed();
    }
}
