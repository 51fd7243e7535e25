/*
 * A town resident mob whose look, name, tone, age and daily schedule all come from a role id and a
 * seed, and which keeps that identity across saves. assign builds the identity once; a citizen
 * loaded with only a role is instead built lazily in aiStep. Role, look and whole-year age live in
 * synced entity data so clients can render them. On the server, aiStep runs every PLAN_INTERVAL
 * ticks, offset per entity: it ages the citizen against the calendar and then calls planDay.
 * planDay picks an activity from the role's day, restricts movement to a target for the goals, and
 * claims or releases beds through the POI manager. sayLine, talkLine, experience and gossip read
 * and update each citizen's CitizenMemory of players.
 */
package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncitizens.Config;
import com.obnerel.tycooncitizens.TycoonCitizens;
import com.obnerel.tycooncitizens.api.CitizenActivity;
import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.api.CitizenStage;
import com.obnerel.tycooncitizens.citizen.ai.CitizenNavigation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.ApiStatus;

/** Ein Bürger: einheitliche Hülle plus rollengetriebener Eigensinn. */
public class CitizenEntity extends PathfinderMob {

    /**
     * Role id as a string; an empty string means no role yet, and roleId() turns it into
     * UNKNOWN_ROLE.
     */
    private static final EntityDataAccessor<String> ROLE =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.STRING);
    /**
     * Whole years only, so the client can size and grey the citizen; it reads 30 until setAge
     * writes the real value.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.INT);
    /**
     * Saved look compound; look() reparses it only when the tag instance changes.
     */
    private static final EntityDataAccessor<CompoundTag> LOOK =
            SynchedEntityData.defineId(CitizenEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * NBT keys; addAdditionalSaveData and readAdditionalSaveData must use the same names for a
     * citizen to survive a reload.
     */
    private static final String TAG_ROLE = "Role";
    private static final String TAG_SEED = "Seed";
    private static final String TAG_LOOK = "Look";
    private static final String TAG_ANCHOR = "Anchor";
    private static final String TAG_HOME = "Home";
    private static final String TAG_WORK = "Work";
    private static final String TAG_TONE = "Tone";
    private static final String TAG_MOOD = "Mood";
    private static final String TAG_MEMORY = "Memory";
    private static final String TAG_ROAM = "Roam";
    private static final String TAG_MOD_DATA = "ModData";
    private static final String TAG_AGE = "Age";
    private static final String TAG_FAMILY = "Family";

    /**
     * Born and AgedAt keep growOlder's reference point, so a reload does not replay or skip days
     * of aging.
     */
    private static final String TAG_BORN = "Born";
    private static final String TAG_AGED_AT = "AgedAt";
    /** Getrennt von Namen und Look, damit Gesichter und Geburtstage keine Korrelation zeigen. */
    private static final long AGE_SALT = 0x4147455F43495459L;

    /**
     * Drives the look, name, tone, age, pace and lateness; readAdditionalSaveData leaves it at 0
     * when the tag has no seed.
     */
    private long seed;
    /**
     * The tag instance that look was last parsed from; it is compared by reference, not by
     * content.
     */
    private CompoundTag lookTag;
    /** Rolle bekannt, aber noch nicht angelegt: noch kein Aussehen, kein Name, kein Alter. */
    private boolean unborn;
    /**
     * Parsed form of lookTag, valid only while lookTag is still the synced instance.
     */
    private CitizenLook look = CitizenLook.NONE;
    @Nullable
    private BlockPos anchor;
    @Nullable
    private BlockPos home;
    @Nullable
    private BlockPos work;
    private CitizenActivity activity = CitizenActivity.FREE;
    /**
     * Position last passed to aim; walkSpeed and unstick measure distance to it, and it stays null
     * until planDay has run on the server.
     */
    @Nullable
    private BlockPos planTarget;

    /**
     * Used to inflate the bounding box, so gossip reaches a box of 32 blocks each way, not a
     * sphere.
     */
    private static final double GOSSIP_RANGE = 32.0;

    // === soziales ========================================

    private int planRadius = 12;
    /**
     * Empty until assigned or loaded; sayLine replaces an empty tone with "curt" for good.
     */
    private String tone = "";
    /**
     * changeMood keeps it within -100..100, and driftMood pulls it toward baseline() one point per
     * call.
     */
    private int mood;
    /**
     * Texts of the most recent lines spoken, oldest first and at most RECENT entries, passed to
     * CitizenSpeech.pick.
     */
    private final List<String> recent = new ArrayList<>();
    private final CitizenMemory memory = new CitizenMemory();
    /**
     * Friendly greetings can raise a player's relation no higher than this value.
     */
    private static final int CHAT_RELATION_CAP = 30;

    private static final int RECENT = 6;
    /**
     * Window in game ticks within which a second talk counts as a repeat and gets smalltalk
     * instead of a new greeting.
     */
    private static final int GREETED_TICKS = 6_000;
    /**
     * Search radius for a free bed around the anchor in keepHome.
     */
    private static final int BED_SEARCH = 32;
    /**
     * Planning runs when (tickCount + id) is a multiple of 20; bed, mood and stuck checks need a
     * multiple of 200, so they run on every tenth planning pass.
     */
    private static final int PLAN_INTERVAL = 20;
    private static final int HOME_INTERVAL = 200;

    /**
     * Xor'ed into the seed so the tone comes from a different random stream than the name drawn
     * from the plain seed.
     */
    private static final long TONE_SALT = 0x544F4E455F434954L;
    /** Spieler in diesem Umkreis sehen einen festsitzenden Bürger; dann wird er nicht versetzt. */
    private static final double UNSEEN = 24.0;
    @Nullable
    private BlockPos stuckAt;
    private int stuckSince;
    /**
     * Minimum ticks stuck before a move; since unstick runs only with the 200-tick checks, the
     * real wait can be longer.
     */
    private static final int STUCK_TICKS = 2_400;
    /**
     * Minute-of-day span during which babies and children sleep whatever their role's day says;
     * planDay tests it against the lateness-shifted minute.
     */
    private static final CitizenDay.Span CHILD_BEDTIME = new CitizenDay.Span(1230, 420);

    // === Helfer-Aufträge und Rollenumbau =====================================

    @Nullable
    private CitizenErrand errand;
    /** Geborgte Streuweite für Helfer-Aufträge; 0 = die Rolle bestimmt. */
    private int roam;
    /**
     * Absolute tickCount at which the current chat is due to end, set by startChat.
     */
    private int chatUntil;
    /**
     * Absolute tickCount before which no new chat should start; endChat pushes it forward.
     */
    private int chatCooldown;
    @Nullable
    private BlockPos visiting;

    @Nullable
    private CitizenEntity chatPartner;
    private boolean chatLeader;
    @Nullable
    private UUID family;

    /**
     * Precise age in years, -1 while unset; then age() falls back to the synced whole number.
     */
    private double age = -1;
    /**
     * One compound per mod id, created on demand by data() and saved only when non-empty.
     */
    private CompoundTag modData = new CompoundTag();
    /** Geburtstag in Kalendertagen (Epochentage). NaN = noch einzuordnen. */
    private double born = Double.NaN;
    /**
     * Game time of the last growOlder call; -1 makes the next call recompute born instead of
     * catching up.
     */
    private long agedAt = -1;
    /**
     * Cached result of base.aged(years), rebuilt by shownLook.
     */
    private CitizenLook shown;

    public CitizenEntity(EntityType<? extends CitizenEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        // A high water cost and a smaller cost at the water's edge make paths keep to land where
        // they can.
        setPathfindingMalus(PathType.WATER, 16.0f);
        setPathfindingMalus(PathType.WATER_BORDER, 4.0f);
        // Frisch erschienen redet er nicht sofort mit anderen Bürgern.
        chatCooldown = 600;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Swaps in CitizenNavigation for the default ground navigation.
        return new CitizenNavigation(this, level);
    }

    /** Springt höchstens eine Stufe hinunter. */
    @Override
    public int getMaxFallDistance() {
        return 1;
    }

    // === Attribute ================================================

    public static AttributeSupplier.Builder createAttributes() {
        // Base mob attributes plus health, speed and a follow range of 48 blocks for pathfinding.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    // === Gehirn ================================================

    @Override
    protected void registerGoals() {
        // In the goal selector a lower number takes precedence, so swimming, doors and panic come
        // before errands, places, chats and idle looking.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        // Nur wer eine Rolle mit Furcht hat, rennt um sein Leben.
        goalSelector.addGoal(1, new PanicGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                // Fleeing depends on the current role, checked each time the goal asks to start.
                return role().flees() && super.canUse();
            }
        });
        // ErrandGoal ranks above GoToPlaceGoal, so a helper errand overrides the daily plan while
        // one is set.
        goalSelector.addGoal(2, new ErrandGoal(this));
        goalSelector.addGoal(3, new GoToPlaceGoal(this));
        goalSelector.addGoal(4, new ChatGoal(this));
        goalSelector.addGoal(5, new VisitSpotGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults before any role is set: empty role, empty look and age 30.
        builder.define(ROLE, "");
        builder.define(LOOK, new CompoundTag());
        builder.define(AGE, 30);
    }

    // === Rolle anlegen ================================================

    /** Legt den Bürger aus Rolle und Seed an: Aussehen, Name, Ton und Alter. */
    @ApiStatus.Internal
    public void assign(ResourceLocation role, long seed) {
        // The seed is stored first because later reads such as pace and lateness use the field.
        // Name, tone and age each use their own RandomSource, so one seed gives repeatable but
        // uncorrelated values.
        this.seed = seed;
        entityData.set(ROLE, role.toString());
        CitizenRole data = CitizenRoles.role(role);
        CitizenLook rolled = LookCatalog.roll(seed, data.look());
        setLook(rolled);
        RandomSource own = RandomSource.create(seed);
        // The name list receives the rolled look's slim flag, so the chosen name matches the body
        // type.
        setCustomName(Component.literal(CitizenRoles.names(data.names()).pick(own, rolled.slim())));
        anchor = blockPosition();
        // Picks one of the role's tones uniformly from the salted stream.
        tone = data.tones().get(RandomSource.create(seed ^ TONE_SALT).nextInt(data.tones().size()));
        // baseline() reads tone, so mood has to be set after the tone.
        mood = baseline();
        // Age is uniform in [20, 60); for example a draw of 0.5 gives 40 years.
        setAge(20 + RandomSource.create(seed ^ AGE_SALT).nextDouble() * 40);
    }

    @Nullable
    public UUID family() {
        return family;
    }

    /** Tritt einer Familie bei und übernimmt deren Nachnamen. */
    @ApiStatus.Internal
    public void joinFamily(UUID id, String relation) {
        // Only the server holds the family store; an unknown family id changes nothing.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        CitizenFamilies families = CitizenFamilies.get(server.getServer());
        CitizenFamilies.Family f = families.get(id);
        if (f == null) {
            return;
        }
        // Leaves the previous family first, so the citizen is never listed in two families.
        if (family != null && !family.equals(id)) {
            families.leave(family, getUUID());
        }
        family = id;
        families.join(id, getUUID(), relation);
        // Keeps the first word and appends the family's last name: "Anna Berg" joining a family
        // named "Kohl" becomes "Anna Kohl", and a one-word "Anna" also becomes "Anna Kohl".
        String name = getName().getString();
        int space = name.indexOf(' ');
        String first = space > 0 ? name.substring(0, space) : name;
        setCustomName(Component.literal(first + " " + f.lastName()));
    }

    /**
     * The last word of the name, or the whole name if it has no inner space; "Anna Maria Kohl"
     * gives "Kohl".
     */
    public String lastName() {
        String name = getName().getString();
        int space = name.lastIndexOf(' ');
        return space > 0 ? name.substring(space + 1) : name;
    }

    /** Übernimmt die Farben von Körper, Gesicht, Haar und Bart vom Elternteil, wo beide die Schicht haben. */
    @ApiStatus.Internal
    public void inheritFrom(CitizenEntity parent) {
        // Maps the parent's slots to their colours; if the parent has a slot twice, its last layer
        // wins.
        Map<String, Integer> theirs = new HashMap<>();
        for (CitizenLook.Layer l : parent.look().layers()) {
            theirs.put(l.slot(), l.color());
        }
        List<CitizenLook.Layer> mixed = new ArrayList<>();
        for (CitizenLook.Layer mine : look().layers()) {
            Integer theirColor = theirs.get(mine.slot());
            // Nur Körpermerkmale werden vererbt, Kleider bleiben die eigenen.
            boolean keep = mine.slot().equals("body") || mine.slot().equals("face")
                    || mine.slot().equals("hair") || mine.slot().equals("beard");
            // Keeps this citizen's own part but takes the parent's colour: a hair layer with this
            // citizen's style and the parent's colour. Slots the parent lacks stay unchanged.
            mixed.add(theirColor != null && keep
                    ? new CitizenLook.Layer(mine.slot(), mine.part(), theirColor)
                    : mine);
        }
        CitizenLook own = look();
        // Builds a new look with the own slim flag and height, so only colours change.
        setLook(new CitizenLook(
                own.slim(), own.height(), List.copyOf(mixed)));
    }

    /** Das genaue Alter in Jahren; solange keines gesetzt ist, der synchronisierte ganze Wert. */
    public double age() {
        // Works on both sides: the client has no precise age and gets the synced whole number.
        return age < 0 ? entityData.get(AGE) : age;
    }

    /**
     * Synced whole years, truncated from the precise age, e.g. 34.9 gives 34.
     */
    public int ageYears() {
        return entityData.get(AGE);
    }

    public CitizenStage stage() {
        return CitizenStage.of(age());
    }

    /** Der Geburtstag; ohne festen Geburtstag rückwärts aus dem Alter gerechnet. */
    public LocalDate birthday() {
        // born and calendarDay() share one scale, calendar epoch days, possibly fractional; floor
        // turns day 19500.7 into epoch day 19500.
        double day = Double.isNaN(born)
                ? calendarDay() - LifeClock.daysLived(age())
                : born;
        return LocalDate.ofEpochDay((long) Math.floor(day));
    }

    private double calendarDay() {
        // Calendar start date as an epoch day plus the calendar's day counter for this level.
        return CalendarAPI.start(level()).toEpochDay() + CalendarAPI.day(level());
    }

    @ApiStatus.Internal
    public void setAge(double years) {
        // A citizen whose age was unset has no earlier stage, so applyAge fires no stage change on
        // the first assignment.
        CitizenStage before = age < 0 ? null : stage();
        // Negative input clamps to 0; the synced value truncates, so 2.8 years reads as 2.
        age = Math.max(0, years);
        entityData.set(AGE, (int) age);
        // Geburtstag neu einordnen lassen, sonst holte er beim nächsten Tick die Differenz nach.
        born = Double.NaN;
        agedAt = -1;
        applyAge(before);
    }

    /**
     * Die Körpergröße folgt dem Alter: Kinder wachsen bis 18 auf volle Größe,
     * sehr Alte schrumpfen ein wenig.
     */
    static double sizeFor(double years) {
        // Worked values: 0 years gives 0.42, 2 gives 0.52, 3 gives 0.60, 10.5 gives 0.79, 18 up to
        // 69 gives 1.0, and 70 on gives 0.97.
        if (years < 3) {
            return 0.42 + years * 0.05;
        }
        if (years < 18) {
            return 0.60 + ((years - 3) / 15) * 0.38;
        }
        // Das höchste Alter schrumpft, nur ein bisschen.
        return years < 70 ? 1.0 : 0.97;
    }

    private void applyAge(@Nullable CitizenStage before) {
        // The scale attribute may be absent from this entity's attribute map, so it is checked
        // before use.
        if (getAttribute(Attributes.SCALE) != null) {
            getAttribute(Attributes.SCALE).setBaseValue(sizeFor(age));
        }
        CitizenStage now = stage();
        // Only a real stage change on the server drops the job, posts StageChanged and replans;
        // loading and first assignment pass a null earlier stage and skip this.
        if (before != null && before != now && !level().isClientSide()) {
            // Ruheständler arbeiten nicht mehr.
            if (now == CitizenStage.SENIOR && work != null) {
                work = null;
            }
            NeoForge.EVENT_BUS.post(new CitizenEvent.StageChanged(this, before, now));
            // Der neue Lebensabschnitt hat nun andere Gewohnheiten.
            planDay(true);
        }
    }

    /** Wahrscheinlichkeit, im gegebenen Lebensjahr zu sterben. */
    static double yearlyDeathChance(double years) {
        // Under 60 gives 0 and 60 to 74 gives 1%. From 75, 3% grows by a quarter each year: 80
        // gives about 9.2%, 90 about 85%, and 91 already reaches the cap of 1.
        if (years < 75) {
            return years < 60 ? 0 : 0.01;
        }
        if (years >= 105) {
            return 1;
        }
        // Ab 75 von drei Prozent an immer steiler.
        return Math.min(1, 0.03 * Math.pow(1.25, years - 75));
    }

    /**
     * PassedAway is posted while the citizen is still alive and in the world, before kill() runs.
     */
    private void passAway() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new CitizenEvent.PassedAway(this));
        // Angehörige trauern.
        if (family != null) {
            CitizenFamilies.Family f
                    = CitizenFamilies.get(server.getServer()).get(family);
            if (f != null) {
                for (UUID kin : f.members().keySet()) {
                    // Only relatives loaded in this same level, and not this citizen itself, lose
                    // 40 mood.
                    if (!kin.equals(getUUID()) && server.getEntity(kin) instanceof CitizenEntity c) {
                        c.changeMood(-40);
                    }
                }
            }
        }
        TycoonCitizens.LOGGER.debug("{} ist mit {} Jahren gestorben", getName().getString(), (int) age);
        // Removes the citizen through the normal death path.
        kill();
    }

    private void growOlder() {
        // Turns the synced whole number into a precise age first, so the lines below never work
        // with -1.
        if (age < 0) {
            setAge(age());
        }
        double now = calendarDay();
        long ticks = level().getGameTime();
        double lived = LifeClock.daysLived(age);
        // The first call after creation, load or setAge only sets born so that age matches today;
        // nothing is caught up.
        if (Double.isNaN(born) || agedAt < 0) {
            // Erster Aufruf: Geburtstag einordnen, nichts nachholen.
            born = now - lived;
            agedAt = ticks;
            return;
        }
        // Game ticks since the last call, never negative even if game time went back.
        long elapsed = Math.max(0, ticks - agedAt);
        agedAt = ticks;
        // Calendar days not yet reflected in the age. A positive value means the calendar has
        // moved ahead of the stored age.
        double passed = now - born - lived;
        // Ohne Altern oder bei einem Sprung zurück nur den Geburtstag neu einordnen.
        if (!Config.AGING.get() || !role().ages() || passed < 0) {
            born = now - lived;
            return;
        }
        // Höchstens so viele Tage nachholen, wie seit dem letzten Mal vergangen sein können;
        // der Rest verschiebt den Geburtstag.
        double allowed = CalendarAPI.daysPerMcDay()
                * (1 + 2 * (elapsed / 24_000.0)) + 1;
        if (passed > allowed) {
            born += passed - allowed;
            passed = allowed;
        }
        if (passed <= 0) {
            return;
        }
        // Whole years before advancing, so each birthday crossed can be rolled below.
        int years = (int) age;
        CitizenStage before = stage();
        // LifeClock.advance turns the passed calendar days into years.
        age = LifeClock.advance(age, passed);
        if ((int) age != years) {
            entityData.set(AGE, (int) age);
            applyAge(before);
            // Für jedes übersprungene Jahr einzeln würfeln.
            for (int year = years + 1; year <= (int) age; year++) {
                if (getRandom().nextDouble() < yearlyDeathChance(year)) {
                    passAway();
                    return;
                }
            }
        }
    }

    // === Aussehen generieren ================================================

    private int shownKey = -1;

    /**
     * Das angezeigte Aussehen mit Alterung; neu berechnet nur, wenn sich das Grundaussehen,
     * die Graustufe oder die Kindheit ändert.
     */
    public CitizenLook shownLook() {
        // The key packs the grey step and a child flag (under 16) into one int. A change in either
        // one, or a new base look instance, rebuilds the aged look.
        CitizenLook base = look();
        int years = ageYears();
        int key = CitizenLook.greyStep(years) * 2
                + (years < 16 ? 1 : 0);
        // base is compared by reference: look() returns the same instance until the synced tag
        // changes.
        if (base != shownFrom || key != shownKey) {
            shownFrom = base;
            shownKey = key;
            shown = base.aged(years);
        }
        return shown;
    }

    private CitizenLook shownFrom;

    /** Das Aussehen wird nur neu gelesen, wenn sich der synchronisierte Tag ändert. */
    public CitizenLook look() {
        // entityData keeps the same tag instance until someone sets a new one, so a reference
        // check is enough to skip reparsing.
        CompoundTag tag = entityData.get(LOOK);
        if (tag != lookTag) {
            lookTag = tag;
            look = CitizenLook.load(tag);
        }
        return look;
    }

    private CitizenRole roleCache;
    /** Der Generationszähler zum Zeitpunkt des letzten Auflösens. */
    private int roleGeneration = -1;

    /**
     * Writes a fresh tag; the next look() call sees a new instance and reparses it.
     */
    private void setLook(CitizenLook look) {
        entityData.set(LOOK, look.save());
    }

    // === Rolle aufrufen ================================================

    public ResourceLocation roleId() {
        // The raw string is compared by reference. A new string from set or sync triggers a
        // reparse, and an empty or malformed id falls back to UNKNOWN_ROLE.
        String raw = entityData.get(ROLE);
        if (raw != roleRaw || roleIdCache == null) {
            ResourceLocation parsed = raw.isEmpty() ? null : ResourceLocation.tryParse(raw);
            roleIdCache = parsed != null ? parsed : UNKNOWN_ROLE;
            roleRaw = raw;
            // Clearing the resolved role makes role() look up the new id.
            roleCache = null;
        }
        return roleIdCache;
    }

    @ApiStatus.Internal
    public CitizenRole role() {
        ResourceLocation id = roleId();
        CitizenRole cached = roleCache;
        // Resolves again when the id changed or the roles' generation counter moved away from the
        // one stored at the last lookup.
        if (cached == null || roleGeneration != CitizenRoles.generation()) {
            cached = CitizenRoles.role(id);
            roleCache = cached;
            roleGeneration = CitizenRoles.generation();
        }
        return cached;
    }

    private static final ResourceLocation UNKNOWN_ROLE =
            ResourceLocation.fromNamespaceAndPath("tycooncitizens", "unknown");
    /** Der String, von dem {@link #roleIdCache} gebaut wurde. */
    @Nullable
    private String roleRaw;

    private ResourceLocation roleIdCache;
    @Nullable
    private Component lastBubble;

    public long seed() {
        return seed;
    }

    /** Wechselt die Rolle und plant den Tag sofort neu. */
    @ApiStatus.Internal
    public void setRole(ResourceLocation role) {
        // The old id is read before the write so RoleChanged can report both.
        ResourceLocation before = roleId();
        entityData.set(ROLE, role.toString());
        // Tells the registry only if this entity is the one the level holds under its UUID.
        if (level() instanceof ServerLevel s && s.getEntity(getUUID()) == this) {
            CitizenRegistry.get(s.getServer()).seen(this);
        }
        // Rollen ohne Betten geben das Bett frei.
        if (!role().day().beds()) {
            releaseHome();
        }
        // Replans at once so the new schedule applies this tick; RoleChanged is posted only when
        // the id actually differs.
        planDay(true);
        if (!before.equals(role)) {
            NeoForge.EVENT_BUS.post(new CitizenEvent.RoleChanged(this, before, role));
        }
    }

    // === Begleitmods =======================================================

    @ApiStatus.Internal
    public CompoundTag data(String modId) {
        // Creates the mod's compound on first use. getCompound returns the stored instance, so a
        // caller's edits are kept and saved.
        if (!modData.contains(modId, Tag.TAG_COMPOUND)) {
            modData.put(modId, new CompoundTag());
        }
        return modData.getCompound(modId);
    }

    // === Den Auftrag ansehen =================================================

    @Nullable
    @ApiStatus.Internal
    public CitizenErrand errand() {
        return errand;
    }

    @ApiStatus.Internal
    public void setErrand(@Nullable CitizenErrand errand) {
        this.errand = errand;
    }

    @ApiStatus.Internal
    public void clearErrand() {
        // Stops the current path as well, so the citizen does not keep walking to the old errand's
        // target.
        errand = null;
        getNavigation().stop();
    }

    @ApiStatus.Internal
    public void setRoam(int radius) {
        // Clamps to 0..64 (100 becomes 64, -5 becomes 0) and replans, so the new radius applies at
        // once.
        roam = Math.max(0, Math.min(64, radius));
        planDay(true);
    }

    public int roam() {
        // A borrowed radius above 0 overrides the role's own roam distance.
        return roam > 0 ? roam : role().day().roam();
    }

    /** Mit einer Leine lässt er sich nicht durch die Gegend zerren. */
    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /** Steigt nur auf, wenn es erzwungen wird. */
    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        // Refuses mounting unless the caller forces it, and then mounts with force.
        return force && super.startRiding(vehicle, true);
    }

    /** Benutzt keine Portale. */
    @Override
    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }

    // === Stimmung ======================================================

    public String tone() {
        return tone;
    }

    public int mood() {
        return mood;
    }

    /**
     * Boundaries are inclusive: 30 is "good", 29 is "neutral", -30 is "bad".
     */
    public String moodWord() {
        return mood >= 30 ? "good" : mood <= -30 ? "bad" : "neutral";
    }

    @ApiStatus.Internal
    public void changeMood(int delta) {
        // Example: mood 90 plus 30 gives 100; mood -95 minus 40 gives -100.
        mood = Math.max(-100, Math.min(100, mood + delta));
    }

    private int baseline() {
        // Resting mood for each tone; any other tone rests at 0.
        return switch (tone) {
            case "friendly" -> 25;
            case "boastful" -> 15;
            case "tired" -> -10;
            default -> 0;
        };
    }

    // === Sprechen ======================================================

    @ApiStatus.Internal
    public String say(String occasion, @Nullable Player player) {
        // Without a player there is no bond and the player name is empty.
        return player == null ? say(occasion, null, "")
                : say(occasion, player.getUUID(), player.getName().getString());
    }

    @ApiStatus.Internal
    public String say(String occasion, @Nullable UUID player, String playerName) {
        Component line = sayLine(occasion, player, playerName);
        return line == null ? "" : line.getString();
    }

    /** Was er sagt, übersetzt dort, wo es gelesen wird; null, wenn ihm nichts einfällt. */
    @Nullable
    @ApiStatus.Internal
    public Component sayLine(String occasion, @Nullable UUID player, String playerName, Object... extra) {
        // Stores "curt" into the field, so the citizen keeps it and saves it from then on.
        if (tone.isEmpty()) {
            tone = "curt";
        }
        String bond = null;
        // A player with no memory entry counts as "stranger"; with no player at all the bond stays
        // null.
        if (player != null) {
            CitizenMemory.Entry entry = memory.get(player);
            bond = entry != null ? entry.bond(level().getGameTime()) : "stranger";
        }
        String time = CitizenSpeech.timeOfDay(CitizenDay.minuteOfDay(level().getDayTime()));
        // Candidates come from the role for this occasion and are filtered by tone, mood word,
        // time of day, bond and life stage, with recent lines passed along.
        CitizenLine line = CitizenSpeech.pick(CitizenSpeech.candidates(role(), occasion), tone, moodWord(), time,
                bond, stage().id(), recent, getRandom());
        if (line == null) {
            return null;
        }
        // Zuletzt Gesagtes merken, damit es sich nicht gleich wiederholt.
        recent.remove(line.text());
        recent.add(line.text());
        if (recent.size() > RECENT) {
            recent.remove(0);
        }
        // Only the first word of the display name is passed on as the speaker's name.
        String name = getDisplayName().getString();
        int space = name.indexOf(' ');
        String first = space > 0 ? name.substring(0, space) : name;
        if (line.key() != null) {
            // Translation arguments are player name first, then speaker first name, then any extra
            // values, in that order.
            Object[] args = new Object[2 + extra.length];
            args[0] = playerName;
            args[1] = first;
            System.arraycopy(extra, 0, args, 2, extra.length);
            return Component.translatable(line.key(), args);
        }
        // Literal lines fill in the {player} and {name} placeholders directly.
        return Component.literal(line.text().replace("{player}", playerName).replace("{name}", first));
    }

    @ApiStatus.Internal
    public boolean sayTo(ServerPlayer player, String occasion) {
        // The bubble uses colour 0; false means there was no fitting line and nothing was shown.
        Component line = sayLine(occasion, player.getUUID(), player.getName().getString());
        if (line == null) {
            return false;
        }
        bubble(line, 0);
        return true;
    }

    /** Die zuletzt gezeigte Sprechblase. */
    @Nullable
    @ApiStatus.Internal
    public Component lastBubble() {
        return lastBubble;
    }

    @ApiStatus.Internal
    public void bubble(Component text, int color) {
        // Clients only receive bubbles; lastBubble is set even when no player is close enough.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        lastBubble = text;
        SpeechBubble payload = new SpeechBubble(getId(), text, color);
        for (ServerPlayer p : server.players()) {
            // Squared distances avoid a square root; only players in this level within
            // SpeechBubble.RANGE get the packet.
            if (p.distanceToSqr(this) <= SpeechBubble.RANGE * SpeechBubble.RANGE) {
                try {
                    PacketDistributor.sendToPlayer(p, payload);
                } catch (RuntimeException e) {
                    // Etwa ein Spieler ohne fertige Verbindung.
                    TycoonCitizens.LOGGER.debug("Speech bubble not sent to {}", p.getName().getString(), e);
                }
            }
        }
    }

    @ApiStatus.Internal
    public CitizenMemory memory() {
        return memory;
    }

    @ApiStatus.Internal
    public String talk(UUID player, String playerName) {
        Component line = talkLine(player, playerName);
        return line == null ? "" : line.getString();
    }

    /** Antwort auf einen Spieler, der ihn anspricht; pflegt dabei die Erinnerung an ihn. */
    @Nullable
    @ApiStatus.Internal
    public Component talkLine(UUID player, String playerName) {
        // memory.of creates the entry on first contact, so even a woken citizen remembers the
        // player.
        CitizenMemory.Entry entry = memory.of(player, playerName);
        // Waking a sleeper costs 15 mood and 2 relation and does not count as a visit.
        if (isSleeping()) {
            changeMood(-15);
            entry.changeRelation(-2);
            return sayLine("woken", player, playerName);
        }
        long now = level().getGameTime();
        Component line;
        // A repeat within GREETED_TICKS of the last counted visit gets smalltalk, or a greeting if
        // there is none. It changes no mood or relation and does not move lastSeen.
        if (entry.visits() != 0 && now - entry.lastSeen() <= GREETED_TICKS) {
            line = sayLine("smalltalk", player, playerName);
            if (line == null) {
                line = sayLine("greeting", player, playerName);
            }
        } else {
            line = sayLine("greeting", player, playerName);
            changeMood(3);
            // Relation rises by at most 2 and never past the cap: 29 becomes 30, 30 stays, and -40
            // or lower stays.
            if (entry.relation() > -40 && entry.relation() < CHAT_RELATION_CAP) {
                entry.changeRelation(Math.min(2, CHAT_RELATION_CAP - entry.relation()));
            }
            // Records the visit time, which opens the smalltalk window for the next talk.
            entry.visit(playerName, now);
        }
        return line;
    }

    private void talkTo(ServerPlayer player) {
        Component line = talkLine(player.getUUID(), player.getName().getString());
        if (line != null) {
            bubble(line, 0);
        }
    }

    /** Merkt sich ein Erlebnis mit einem Spieler; Bürger in der Nähe hören die Hälfte davon. */
    @ApiStatus.Internal
    public void experience(UUID player, String playerName, int delta) {
        // The citizen takes the full change; nearby citizens take half, rounded toward zero. -25
        // becomes -12, and 1 becomes 0, so nobody hears.
        memory.of(player, playerName).changeRelation(delta);
        long now = level().getGameTime();
        int heard = delta / 2;
        if (heard == 0) {
            return;
        }
        // Every living citizen in the inflated box hears it, except this one.
        for (CitizenEntity other : level().getEntitiesOfClass(
                CitizenEntity.class, getBoundingBox().inflate(GOSSIP_RANGE),
                c -> c != this && c.isAlive())) {
            other.memory.of(player, playerName).hear(heard, now);
        }
    }

    // === Schaden ================================================

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Reacts only when damage was actually applied on the server and a player caused it.
        boolean hurt = super.hurt(source, amount);
        if (hurt && !level().isClientSide() && source.getEntity() instanceof ServerPlayer player) {
            changeMood(-30);
            // Neighbours hear -12 through experience.
            experience(player.getUUID(), player.getName().getString(), -25);
            // A killed citizen says nothing.
            if (isAlive()) {
                sayTo(player, "hurt");
            }
        }
        return hurt;
    }

    // === Wohin er geht ==============================================

    /** Eigenes Schritttempo aus Seed und Lebensabschnitt. */
    private double pace() {
        // Nicht für alle gleich, sonst ziehen sie wie eine Rekrutenschule am Spieler vorbei.
        double own = 0.90 + (seed >>> 24) % 21 / 100.0;
        // Ein Baby kriecht, ein Kind rennt, ein Ruheständler schlurft.
        return own * switch (stage()) {
            // A child with own 0.97 ends up at about 1.02.
            case BABY -> 0.5;
            case CHILD -> 1.05;
            case SENIOR -> 0.8;
            default -> 1.0;
        };
    }

    double strollSpeed() {
        // Slow strolling speed, scaled by the citizen's own pace.
        return 0.38 * pace();
    }

    /**
     * Speed for walking to the plan target; the late case can only arise while working.
     */
    double walkSpeed() {
        // Wer sieht, dass er gleich zu spät zur Arbeit kommt, pfeift nicht, sondern rennt.
        // Aber nur, wenn er weit genug weg ist, als dass Rennen etwas nützt.
        boolean late = activity == CitizenActivity.WORK && planTarget != null
                && distanceToSqr(planTarget.getX(), planTarget.getY(), planTarget.getZ()) > 20 * 20;
        // With pace 1.0 a late worker moves at 0.7 instead of 0.52.
        return (late ? 0.7 : 0.52) * pace();
    }

    @Nullable
    @ApiStatus.Internal
    public BlockPos visiting() {
        return visiting;
    }

    void setVisiting(@Nullable BlockPos stand) {
        visiting = stand;
    }

    public boolean isChatting() {
        // True as long as a partner is set; chatUntil is not checked here.
        return chatPartner != null;
    }

    /**
     * Der Bürger, mit dem er gerade redet. Beide bleiben eine Weile stehen und
     * taugen danach wieder eine Weile nicht mehr zum Reden.
     */
    @Nullable
    @ApiStatus.Internal
    public CitizenEntity chatPartner() {
        return chatPartner;
    }

    boolean leadsChat() {
        return chatLeader;
    }

    int chatUntil() {
        return chatUntil;
    }

    int chatCooldown() {
        return chatCooldown;
    }

    // === Das Gespräch =============================================================

    void startChat(CitizenEntity partner, boolean leader, int length) {
        // length counts ticks from now; chatUntil is absolute.
        chatPartner = partner;
        chatLeader = leader;
        chatUntil = tickCount + length;
    }

    void endChatBoth() {
        CitizenEntity partner = chatPartner;
        endChat();
        // The partner is ended only if it still points back here, so a partner already in another
        // chat keeps that chat.
        if (partner != null && partner.chatPartner == this) {
            partner.endChat();
        }
    }

    void endChat() {
        chatPartner = null;
        chatLeader = false;
        // Wer gerade einmal geredet hat, redet nicht gleich wieder los.
        chatCooldown = tickCount + 1_200 + getRandom().nextInt(1_800);
    }

    // === Was in der Stadt von Mund zu Mund geht =========================================

    /** Zwei Bürger tauschen aus, was sie über Spieler denken. */
    void gossipWith(CitizenEntity other) {
        // Each side passes on its strongest opinions. The second call reads the other's memory
        // after it has already heard from this one.
        tell(this, other);
        tell(other, this);
        changeMood(2);
        other.changeMood(2);
    }

    private static void tell(CitizenEntity from, CitizenEntity to) {
        // Only attitudes of magnitude 20 or more pass, the two strongest go first, and each
        // arrives at a quarter: -60 is heard as -15.
        long now = from.level().getGameTime();
        from.memory.all().stream()
                .filter(e -> Math.abs(e.attitude(now)) >= 20)
                // Nur die zwei auffälligsten Meinungen, sonst weiß morgen jeder von jedem.
                .sorted((a, b) -> Integer.compare(
                        Math.abs(b.attitude(now)), Math.abs(a.attitude(now))))
                .limit(2)
                .forEach(e -> to.memory.of(e.player(), e.name()).hear(e.attitude(now) / 4, now));
    }

    public CitizenActivity activity() {
        return activity;
    }

    @Nullable
    public BlockPos anchor() {
        return anchor;
    }

    /** Kopfende des eigenen Betts. */
    @Nullable
    public BlockPos home() {
        return home;
    }

    @Nullable
    public BlockPos work() {
        return work;
    }

    @ApiStatus.Internal
    public void setAnchor(BlockPos pos) {
        // Stored as an immutable copy so later changes to a mutable pos passed in cannot move it;
        // planning follows at once.
        anchor = pos.immutable();
        planDay(true);
    }

    /** Setzt den Arbeitsplatz; null nimmt ihn weg. */
    public void setWork(@Nullable BlockPos pos) {
        // null removes the job; any change replans at once.
        work = pos == null ? null : pos.immutable();
        planDay(true);
    }

    /** Belegt das Bett an dieser Stelle, falls es frei ist. */
    @ApiStatus.Internal
    public boolean setHome(BlockPos pos) {
        // Works only on the server; a position with no bed fails.
        if (!(level() instanceof ServerLevel server)) {
            return false;
        }
        // Reduced to the head block so both halves of a bed name the same home.
        BlockPos bed = bedHead(pos);
        if (bed == null) {
            return false;
        }
        // Re-claiming the current bed succeeds without touching the POI.
        if (bed.equals(home)) {
            return true;
        }
        // Über den POI-Manager belegen, damit nicht zwei Leute dasselbe Bett bekommen.
        var taken = server.getPoiManager().take(
                t -> t.is(PoiTypes.HOME),
                (t, p) -> p.equals(bed),
                bed, 1);
        if (taken.isEmpty()) {
            return false;
        }
        // The old bed is freed only after the new claim succeeded, so a failed claim keeps the old
        // bed.
        releaseHome();
        home = taken.get().immutable();
        // The bed also becomes the anchor, so free time centres on it.
        anchor = home;
        planDay(true);
        return true;
    }

    // === Die Uhr in ihm ======================================================

    @Nullable
    BlockPos planTarget() {
        return planTarget;
    }

    int planRadius() {
        return planRadius;
    }

    /** Persönliche Verspätung gegenüber dem Tagesplan, von -20 bis +20 Minuten. */
    private int lateness() {
        // Gives -20..20 minutes, fixed per seed; a remainder of 5 gives -15, which means 15
        // minutes early.
        return Math.floorMod(seed >>> 16, 41) - 20;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Eine ungeschlüpfte Seele wird angelegt, sobald ihre Rolle bekannt ist.
        if (unborn && level() instanceof ServerLevel server && CitizenRoles.has(roleId())) {
            unborn = false;
            assign(roleId(), getRandom().nextLong());
            CitizenRegistry.get(server.getServer()).seen(this);
        }
        // The client and dead citizens skip everything below; the client only gets synced data.
        if (level().isClientSide() || !isAlive()) {
            return;
        }
        // Je Bürger versetzt, damit nicht alle im selben Tick planen.
        if ((tickCount + getId()) % PLAN_INTERVAL == 0) {
            // Eine ungeschlüpfte Seele hat noch kein Gesicht und altert nicht.
            if (!unborn) {
                // growOlder can kill the citizen, hence the alive check after it.
                growOlder();
            }
            // Wer eben gestorben ist, dem wird nicht noch eine Aufgabe gestellt.
            if (!isAlive()) {
                return;
            }
            planDay(false);
            NeoForge.EVENT_BUS.post(new CitizenEvent.Tick(this));
        }
    }

    /**
     * force comes from setters that must apply at once: it runs the bed, mood and stuck checks
     * now, but does not report to the registry.
     */
    private void planDay(boolean force) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if (anchor == null) {
            anchor = blockPosition();
        }
        // Bett, Stimmung und Festsitzen nur selten prüfen.
        if (force || (tickCount + getId()) % HOME_INTERVAL == 0) {
            keepHome(server);
            driftMood(server);
            unstick(server);
            if (!force) {
                CitizenRegistry.get(server.getServer()).seen(this);
            }
        }
        // Die eigene Verspätung verschiebt den Tagesplan.
        int clock = CitizenDay.minuteOfDay(server.getDayTime());
        // Subtracting lateness shifts the schedule: with lateness +10 the clock minute 480 reads
        // as 470, so this citizen does everything 10 minutes late.
        int minute = Math.floorMod(clock - lateness(), CitizenDay.DAY);
        CitizenActivity now = role().day().activity(minute);
        // Ohne Arbeitsplatz, oder wer nicht erwachsen ist, arbeitet nicht.
        CitizenStage stage = stage();
        // WORK and BREAK need a workplace and an adult, so the aims below never get a null work
        // position.
        if ((now == CitizenActivity.WORK || now == CitizenActivity.BREAK)
                && (work == null || stage != CitizenStage.ADULT)) {
            now = CitizenActivity.FREE;
        }
        // Kinder schlafen nachts.
        if (stage.compareTo(CitizenStage.CHILD) <= 0 && CHILD_BEDTIME.contains(minute)) {
            now = CitizenActivity.SLEEP;
        }
        if (now != activity) {
            CitizenActivity before = activity;
            activity = now;
            NeoForge.EVENT_BUS.post(new CitizenEvent.ActivityChanged(this, before, now));
        }
        // The bed wins over the anchor as the place for sleeping and free time.
        BlockPos place = home != null ? home : anchor;
        switch (activity) {
            // Radii in blocks: 1 at a bed, 2 at the anchor without one, 3 at work, 12 around work
            // on a break. Free time allows 4 for a baby, at most 16 for a child, or the full roam.
            case SLEEP -> aim(place, home != null ? 1 : 2);
            case WORK -> aim(work, 3);
            case BREAK -> aim(work, 12);
            case FREE -> {
                // Wer klein ist, bleibt näher am Zuhause.
                aim(place, stage == CitizenStage.BABY ? 4
                        : stage == CitizenStage.CHILD ? Math.min(roam(), 16) : roam());
            }
            // Any other activity keeps the previous target and radius.
            default -> {
            }
        }
        if (activity == CitizenActivity.SLEEP) {
            trySleep();
        } else if (isSleeping()) {
            // Leaving sleep for any other activity gets the citizen up with 10 extra mood.
            stopSleeping();
            changeMood(10);
        }
    }

    /** Die Stimmung nähert sich der Grundlaune; Regen drückt sie. */
    private void driftMood(ServerLevel server) {
        // Rain above the head lowers the target by 10; mood moves one point per call. A friendly
        // citizen at -40 needs 65 calls, about 13000 ticks at one call per 200.
        int target = baseline() - (server.isRainingAt(blockPosition().above()) ? 10 : 0);
        if (mood != target) {
            mood += mood < target ? 1 : -1;
        }
    }

    /** Wer lange ungesehen fern vom Ziel festsitzt, wird an einen freien Platz am Ziel versetzt. */
    private void unstick(ServerLevel server) {
        // Asleep, on an errand, riding or with no target: the watch resets.
        if (planTarget == null || isSleeping() || errand != null || isPassenger()) {
            stuckAt = null;
            return;
        }
        // Counts as away only beyond the plan radius plus 2 blocks from the target block's centre.
        double reach = planRadius + 2;
        boolean away = distanceToSqr(planTarget.getX() + 0.5, planTarget.getY(), planTarget.getZ() + 0.5)
                > reach * reach;
        BlockPos here = blockPosition();
        // A citizen that arrived, just started being away, or moved more than one block from where
        // it stood restarts the clock.
        if (!away || stuckAt == null || here.distManhattan(stuckAt) > 1) {
            stuckAt = away ? here : null;
            stuckSince = tickCount;
            return;
        }
        if (tickCount - stuckSince < STUCK_TICKS) {
            return;
        }
        // Nur versetzen, wenn kein Spieler in der Nähe ist.
        if (server.getNearestPlayer(this, UNSEEN) != null) {
            return;
        }
        // A sleeper goes to the bed itself, otherwise to the plan target.
        BlockPos to = activity == CitizenActivity.SLEEP && home != null ? home : planTarget;
        Vec3 spot = CitizenNavigation.freeSpotNear(this, to, 2);
        // The watch resets even when no free spot is found, so the next try waits a full
        // STUCK_TICKS again.
        stuckAt = null;
        if (spot == null) {
            TycoonCitizens.LOGGER.debug("{} sass bei {} fest, bei {} ist kein Platz", getName().getString(), here, to);
            return;
        }
        TycoonCitizens.LOGGER.debug("{} sass bei {} fest und geht nach {}", getName().getString(), here, spot);
        getNavigation().stop();
        teleportTo(spot.x, spot.y, spot.z);
    }

    private void aim(BlockPos target, int radius) {
        planTarget = target;
        planRadius = radius;
        // restrictTo sets the mob's home restriction that goals use to stay within the radius;
        // planTarget and planRadius hold the same values for this class's goals.
        restrictTo(target, radius);
    }

    /** Legt sich ins eigene Bett, wenn er davor steht und es frei ist. */
    private void trySleep() {
        if (home == null || isSleeping() || isPassenger()) {
            return;
        }
        // Must be within 2 blocks of the bed head's centre (squared 4.0) to lie down.
        if (distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) > 4.0) {
            return;
        }
        BlockState state = level().getBlockState(home);
        // The block must still be a bed and not already occupied.
        if (!(state.getBlock() instanceof BedBlock) || state.getValue(BedBlock.OCCUPIED)) {
            return;
        }
        getNavigation().stop();
        startSleeping(home);
    }

    /** Vergisst verschwundene Betten und sucht sich bei Bedarf ein freies in der Nähe. */
    private void keepHome(ServerLevel server) {
        PoiManager pois = server.getPoiManager();
        // A bed is forgotten only if its chunk is loaded and the home POI is gone, so an unloaded
        // chunk never costs the citizen its bed.
        if (home != null && server.isLoaded(home) && !pois.existsAtPosition(PoiTypes.HOME, home)) {
            TycoonCitizens.LOGGER.debug("{} hat das Bett bei {} verloren", getUUID(), home);
            home = null;
        }
        // Claims any free home POI within BED_SEARCH of the anchor; unlike setHome this does not
        // move the anchor.
        if (home == null && anchor != null && role().day().beds()) {
            pois.take(t -> t.is(PoiTypes.HOME), (t, p) -> true, anchor, BED_SEARCH)
                    .ifPresent(h -> home = h.immutable());
        }
    }

    /** Gibt das Bett wieder frei. */
    private void releaseHome() {
        // The POI is released only if it still exists, but home is cleared either way.
        if (home != null && level() instanceof ServerLevel server
                && server.getPoiManager().existsAtPosition(PoiTypes.HOME, home)) {
            server.getPoiManager().release(home);
        }
        home = null;
    }

    /** Das Kopfende des Betts an dieser Stelle, oder null, wenn dort keines steht. */
    @Nullable
    private BlockPos bedHead(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return null;
        }
        // A foot block steps one block in its FACING direction to reach the head.
        return state.getValue(BedBlock.PART) == BedPart.HEAD
                ? pos.immutable()
                : pos.relative(state.getValue(BedBlock.FACING)).immutable();
    }

    @Override
    protected boolean isImmobile() {
        // A sleeper is held in place on top of any reason the base class has.
        return super.isImmobile() || isSleeping();
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only destroying removals on the server, not chunk unloads, free the bed and leave the
        // family.
        if (reason.shouldDestroy() && !level().isClientSide()) {
            releaseHome();
            if (family != null && level() instanceof ServerLevel s) {
                CitizenFamilies.get(s.getServer()).leave(family, getUUID());
            }
        }
        super.remove(reason);
    }

    // === Anfassen =======================================================

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the server's main-hand click talks; a cancelled Interact event still returns
        // SUCCESS, so the click counts as handled.
        if (!level().isClientSide() && hand == InteractionHand.MAIN_HAND) {
            // Andere Mods können das Ansprechen abbrechen.
            CitizenEvent.Interact event = new CitizenEvent.Interact(this, player);
            NeoForge.EVENT_BUS.post(event);
            if (event.isCanceled()) {
                return InteractionResult.SUCCESS;
            }
            if (player instanceof ServerPlayer sp) {
                talkTo(sp);
            }
            return InteractionResult.SUCCESS;
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so an off-hand click
        // on the server does nothing further.
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    // === Speichern ==============================================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString(TAG_ROLE, entityData.get(ROLE));
        // Eine ungeschlüpfte Seele speichert nur Rolle und Mod-Daten.
        if (unborn) {
            if (!modData.isEmpty()) {
                tag.put(TAG_MOD_DATA, modData.copy());
            }
            return;
        }
        tag.putLong(TAG_SEED, seed);
        tag.put(TAG_LOOK, entityData.get(LOOK).copy());
        if (anchor != null) {
            tag.put(TAG_ANCHOR, NbtUtils.writeBlockPos(anchor));
        }
        if (home != null) {
            tag.put(TAG_HOME, NbtUtils.writeBlockPos(home));
        }
        if (work != null) {
            tag.put(TAG_WORK, NbtUtils.writeBlockPos(work));
        }
        tag.putString(TAG_TONE, tone);
        tag.putInt(TAG_MOOD, mood);
        tag.put(TAG_MEMORY, memory.save());
        if (roam > 0) {
            tag.putInt(TAG_ROAM, roam);
        }
        // age() saves the synced whole number if no precise age was ever set.
        tag.putDouble(TAG_AGE, age());
        if (!Double.isNaN(born)) {
            tag.putDouble(TAG_BORN, born);
        }
        // born and agedAt are saved only when set, and a load keeps born only if agedAt is also
        // present.
        if (agedAt >= 0) {
            tag.putLong(TAG_AGED_AT, agedAt);
        }
        if (family != null) {
            tag.putUUID(TAG_FAMILY, family);
        }
        if (!modData.isEmpty()) {
            tag.put(TAG_MOD_DATA, modData.copy());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(ROLE, tag.getString(TAG_ROLE));
        // A missing seed reads as 0; neverMade relies on that to tell an empty citizen from a
        // built one.
        seed = tag.getLong(TAG_SEED);
        modData = tag.getCompound(TAG_MOD_DATA).copy();
        // Eine Rolle steht, aber noch keine Identität: er ist eine ungeschlüpfte Seele.
        unborn = !tag.getString(TAG_ROLE).isEmpty() && (!tag.contains(TAG_SEED) || neverMade(tag));
        if (unborn) {
            // Der Rest entsteht beim Schlüpfen.
            return;
        }
        // Fehlt das Aussehen, wird es aus dem Seed gewürfelt.
        if (tag.contains(TAG_LOOK, Tag.TAG_COMPOUND)) {
            entityData.set(LOOK, tag.getCompound(TAG_LOOK));
        } else if (!level().isClientSide() && !entityData.get(ROLE).isEmpty()) {
            setLook(LookCatalog.roll(seed, role().look()));
        }
        // An anchor missing from the tag falls back to the current block.
        anchor = NbtUtils.readBlockPos(tag, TAG_ANCHOR).orElseGet(this::blockPosition);
        home = NbtUtils.readBlockPos(tag, TAG_HOME).orElse(null);
        work = NbtUtils.readBlockPos(tag, TAG_WORK).orElse(null);
        memory.load(tag.getList(TAG_MEMORY, Tag.TAG_COMPOUND));
        roam = tag.getInt(TAG_ROAM);
        family = tag.hasUUID(TAG_FAMILY) ? tag.getUUID(TAG_FAMILY) : null;
        // Fehlt das Alter, wird es aus dem Seed gewürfelt.
        if (tag.contains(TAG_AGE)) {
            // age is reset first so setAge sees no earlier stage: no StageChanged event and no
            // replan fire while loading.
            age = -1;
            setAge(tag.getDouble(TAG_AGE));
        } else if (!entityData.get(ROLE).isEmpty()) {
            age = -1;
            setAge(20 + RandomSource.create(seed ^ AGE_SALT).nextDouble() * 40);
        }
        // born is read after setAge, because setAge clears born and agedAt.
        if (tag.contains(TAG_BORN, Tag.TAG_DOUBLE)) {
            born = tag.getDouble(TAG_BORN);
            agedAt = tag.contains(TAG_AGED_AT, Tag.TAG_LONG) ? tag.getLong(TAG_AGED_AT) : -1;
            // A born value without agedAt is dropped, and the next growOlder places the birthday
            // again.
            if (agedAt < 0) {
                // Ohne Zeitpunkt des letzten Alterns wird der Geburtstag neu eingeordnet.
                born = Double.NaN;
            }
        }
        if (tag.contains(TAG_TONE, Tag.TAG_STRING)) {
            tone = tag.getString(TAG_TONE);
            mood = tag.getInt(TAG_MOOD);
        } else if (!entityData.get(ROLE).isEmpty()) {
            // Ohne gespeicherten Ton aus dem Seed würfeln.
            List<String> tones = role().tones();
            tone = tones.get(RandomSource.create(seed ^ TONE_SALT).nextInt(tones.size()));
            mood = baseline();
        }
    }

    private static boolean neverMade(CompoundTag tag) {
        // getCompound returns an empty tag when the key is missing, so a missing look and an empty
        // look both count.
        return tag.getLong(TAG_SEED) == 0
                && tag.getCompound(TAG_LOOK).isEmpty()
                && !tag.contains("CustomName");
    }

    @ApiStatus.Internal
    public boolean unborn() {
        return unborn;
    }

    /** Ein Bürger verschwindet nicht, weil gerade alle Spieler weit weg sind. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        // Kept loaded however far away the players are, as setPersistenceRequired in the
        // constructor also does.
        return false;
    }

    // === Sounds ======================================================

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Uses the vanilla villager sounds for being hurt and for dying.
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }
}
