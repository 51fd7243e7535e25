/*
 * Registers a `citizen` command tree for permission level 2. Its subcommands list the loaded
 * roles, spawn citizens, and read or change one citizen's work place, home bed, age, mood, memory
 * and speech; two more give level-wide statistics and a raw path probe. Every entity argument goes
 * through citizen(), which stops the command with an error before any handler runs if the entity
 * is not a citizen. Handlers act through CitizenAPI or the entity's own methods and report with
 * sendSuccess or sendFailure. Their int result becomes the command result: usually 1 on success
 * and 0 on refusal, or a count where they list something.
 */
package com.obnerel.tycooncitizens.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncitizens.TycoonCitizens;
import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.api.CitizenActivity;
import com.obnerel.tycooncitizens.citizen.CitizenDay;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycooncitizens.citizen.CitizenFamilies;
import com.obnerel.tycooncitizens.citizen.CitizenMemory;
import com.obnerel.tycooncitizens.citizen.CitizenRoles;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/// Das `citizen`-Sammelkommando: Rollen aufzaehlen und Buerger setzen sowie
/// beobachten (Berechtigungsstufe 2).
public final class CitizenCommands {

    /**
     * Created by citizen() whenever a selected entity is not a CitizenEntity; Brigadier shows the
     * message to the source as a command error.
     */
    private static final SimpleCommandExceptionType NOT_A_CITIZEN =
            new SimpleCommandExceptionType(Component.literal("Das ist kein Buerger."));

    /**
     * Holds only static members and is never instantiated.
     */
    private CitizenCommands() {
    }

    /**
     * Builds every subcommand on one root literal and hands it to the event's dispatcher at the
     * end. The requires check on the root gates all children, so no subcommand needs its own
     * permission check.
     */
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("citizen")
                .requires(source -> source.hasPermission(2));

        // Lists role ids sorted by ResourceLocation order, one message each, and returns their
        // count; with no roles loaded it reports that and returns 0.
        root.then(Commands.literal("rollen")
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    if (CitizenRoles.ids().isEmpty()) {
                        source.sendSuccess(() -> Component.literal("Keine Rollen geladen."), false);
                        return 0;
                    }
                    CitizenRoles.ids().stream()
                            .sorted(ResourceLocation::compareTo)
                            .forEach(id -> source.sendSuccess(() -> Component.literal("- " + id), false));
                    return CitizenRoles.ids().size();
                }));

        // Suggestions come from the loaded role ids, but the argument accepts any id; spawn()
        // rejects unknown ones with a failure message.
        root.then(Commands.literal("spawn")
                .then(Commands.argument("rolle", ResourceLocationArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                CitizenRoles.ids(), builder))
                        .executes(context -> spawn(
                                context.getSource(),
                                ResourceLocationArgument.getId(context, "rolle")))));

        root.then(Commands.literal("info")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .executes(context -> info(
                                context.getSource(),
                                citizen(EntityArgument.getEntity(context, "buerger"))))));

        // A position sets the work place, while the literal `keine` passes null, which work()
        // reports as working nowhere. getLoadedBlockPos fails the command when the position lies
        // in an unloaded chunk.
        root.then(Commands.literal("arbeit")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("ort", BlockPosArgument.blockPos())
                                .executes(context -> work(
                                        context.getSource(),
                                        citizen(EntityArgument.getEntity(context, "buerger")),
                                        BlockPosArgument.getLoadedBlockPos(context, "ort"))))
                        .then(Commands.literal("keine")
                                .executes(context -> work(
                                        context.getSource(),
                                        citizen(EntityArgument.getEntity(context, "buerger")),
                                        null)))));

        // Occasion and player are single words (StringArgumentType.word), so a name containing
        // spaces cannot be given. Without the player argument say() gets null and uses the generic
        // line for the occasion.
        root.then(Commands.literal("sag")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("anlass", StringArgumentType.word())
                                .executes(context -> say(
                                        context.getSource(),
                                        citizen(EntityArgument.getEntity(context, "buerger")),
                                        StringArgumentType.getString(context, "anlass"),
                                        null))
                                .then(Commands.argument("spieler", StringArgumentType.word())
                                        .executes(context -> say(
                                                context.getSource(),
                                                citizen(EntityArgument.getEntity(context, "buerger")),
                                                StringArgumentType.getString(context, "anlass"),
                                                StringArgumentType.getString(context, "spieler")))))));

        root.then(Commands.literal("ansprechen")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("spieler", StringArgumentType.word())
                                .executes(context -> talk(
                                        context.getSource(),
                                        citizen(EntityArgument.getEntity(context, "buerger")),
                                        StringArgumentType.getString(context, "spieler"))))));

        // Brigadier enforces the range -100 to 100 before experience() runs.
        root.then(Commands.literal("erlebnis")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("spieler", StringArgumentType.word())
                                .then(Commands.argument("wert", IntegerArgumentType.integer(-100, 100))
                                        .executes(context -> experience(
                                                context.getSource(),
                                                citizen(EntityArgument.getEntity(context, "buerger")),
                                                StringArgumentType.getString(context, "spieler"),
                                                IntegerArgumentType.getInteger(context, "wert")))))));

        root.then(Commands.literal("gedaechtnis")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .executes(context -> memory(
                                context.getSource(),
                                citizen(EntityArgument.getEntity(context, "buerger"))))));

        // Sets mood to an absolute value by passing the difference to changeMood. For example, a
        // current mood of 30 and a requested -20 give a delta of -50. info() then shows whatever
        // mood changeMood actually left.
        root.then(Commands.literal("laune")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("wert", IntegerArgumentType.integer(-100, 100))
                                .executes(context -> {
                                    CitizenEntity citizen = citizen(EntityArgument.getEntity(context, "buerger"));
                                    CitizenAPI.changeMood(citizen,
                                            IntegerArgumentType.getInteger(context, "wert") - citizen.mood());
                                    return info(context.getSource(), citizen);
                                }))));

        root.then(Commands.literal("statistik")
                .executes(context -> stats(context.getSource())));

        root.then(Commands.literal("weg")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .executes(context -> path(
                                context.getSource(),
                                citizen(EntityArgument.getEntity(context, "buerger")), null))
                        .then(Commands.argument("ziel", BlockPosArgument.blockPos())
                                .executes(context -> path(
                                        context.getSource(),
                                        citizen(EntityArgument.getEntity(context, "buerger")),
                                        BlockPosArgument.getLoadedBlockPos(context, "ziel"))))));

        // Age is limited to 0 to 110 years, written directly through setAge, and the result is
        // shown through info().
        root.then(Commands.literal("alter")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("jahre", IntegerArgumentType.integer(0, 110))
                                .executes(context -> {
                                    CitizenEntity citizen = citizen(EntityArgument.getEntity(context, "buerger"));
                                    citizen.setAge(IntegerArgumentType.getInteger(context, "jahre"));
                                    return info(context.getSource(), citizen);
                                }))));

        // The bed position must be loaded; home() reports a failure when CitizenAPI.setHome
        // refuses it.
        root.then(Commands.literal("zuhause")
                .then(Commands.argument("buerger", EntityArgument.entity())
                        .then(Commands.argument("bett", BlockPosArgument.blockPos())
                                .executes(context -> home(
                                        context.getSource(),
                                        citizen(EntityArgument.getEntity(context, "buerger")),
                                        BlockPosArgument.getLoadedBlockPos(context, "bett"))))));

        event.getDispatcher().register(root);
    }

    /**
     * Narrows the entity to CitizenEntity; anything else throws NOT_A_CITIZEN, which Brigadier
     * reports as a failed command without calling the handler.
     */
    private static CitizenEntity citizen(Entity entity) throws CommandSyntaxException {
        if (entity instanceof CitizenEntity citizen) {
            return citizen;
        }
        throw NOT_A_CITIZEN.create();
    }

    /**
     * Sends the status line from infoText, then a second line with the birthday formatted by
     * CalendarAPI. It always returns 1, and the mood and age setters reuse it to show their
     * result.
     */
    private static int info(CommandSourceStack source, CitizenEntity citizen) {
        infoText(source, citizen);
        source.sendSuccess(() -> Component.literal("  geboren am ")
                .append(CalendarAPI.formatShort(citizen.birthday())), false);
        return 1;
    }

    private static void infoText(CommandSourceStack source, CitizenEntity citizen) {
        // Converts the level's day time into a minute of the day, which CitizenDay.clock formats
        // for the status line.
        int clock = CitizenDay.minuteOfDay(source.getLevel().getDayTime());
        // Family, the sleeping flag, the visit target and the chat partner are appended only when
        // present; missing home, anchor or work positions show as "-" through place().
        source.sendSuccess(() -> Component.literal(
                citizen.getDisplayName().getString()
                        + " (" + citizen.roleId() + ")"
                        + " um " + CitizenDay.clock(clock) + ": " + citizen.activity().id()
                        + ", Zuhause " + place(citizen.home())
                        + ", Anker " + place(citizen.anchor())
                        + ", Arbeit " + place(citizen.work())
                        + ", " + citizen.ageYears() + " Jahre (" + citizen.stage().id() + ")"
                        + familyText(source, citizen)
                        + ", Ton " + citizen.tone()
                        + ", Laune " + citizen.mood()
                        + (citizen.isSleeping() ? ", schlaeft" : "")
                        + (citizen.visiting() != null ? ", geht zu " + place(citizen.visiting()) : "")
                        + (citizen.chatPartner() != null
                                ? ", plaudert mit " + citizen.chatPartner().getDisplayName().getString()
                                : "")), false);
    }

    /// Mit Spielername spricht der Buerger wie im Spiel zu diesem Spieler,
    /// ohne nur die Zeile zum Anlass.
    private static int say(CommandSourceStack source, CitizenEntity citizen, String occasion,
            @Nullable String playerName) {
        // With a player name, the citizen speaks as in play to that player's resolved UUID;
        // without one, CitizenAPI.line gives the plain line for the occasion.
        String line = playerName != null
                ? citizen.say(occasion, playerId(source, playerName), playerName)
                : CitizenAPI.line(citizen, occasion);
        // An empty line means the citizen has nothing for this occasion; this is reported as a
        // failure with result 0.
        if (line.isEmpty()) {
            source.sendFailure(Component.literal(
                    citizen.getDisplayName().getString() + " hat zu '" + occasion + "' nichts zu sagen."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("<" + citizen.getDisplayName().getString() + "> " + line), false);
        return 1;
    }

    private static int stats(CommandSourceStack source) {
        // The box spans plus or minus 3.0E7 horizontally and -2048 to 2048 vertically, so it
        // covers the whole level, and the predicate accepts every citizen. Only entities currently
        // loaded are found.
        List<CitizenEntity> all = source.getLevel().getEntitiesOfClass(
                CitizenEntity.class, new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7),
                e -> true);
        // TreeMaps keep keys sorted, so activities, stages and reasons print in a stable
        // alphabetical order.
        Map<String, Integer> activity = new TreeMap<>();
        Map<String, Integer> stages = new TreeMap<>();
        // Families are counted as distinct UUIDs, so several members of one family add only one.
        Set<UUID> families = new HashSet<>();
        int sleeping = 0, noBed = 0;
        int[] far = new int[4]; // Abstand zum Bett: <3, <10, <40, weiter weg
        Map<String, Integer> sleepless = new TreeMap<>();
        for (CitizenEntity c : all) {
            activity.merge(c.activity().id(), 1, Integer::sum);
            stages.merge(c.stage().id(), 1, Integer::sum);
            if (c.family() != null) {
                families.add(c.family());
            }
            if (c.isSleeping()) {
                sleeping++;
            }
            if (c.home() == null) {
                noBed++;
            }
            // Diagnoses citizens that should be asleep but are not: activity SLEEP, not sleeping,
            // and a home bed set. Citizens without a bed are counted only under noBed.
            if (c.activity() == CitizenActivity.SLEEP && !c.isSleeping() && c.home() != null) {
                // Measures the distance from the citizen to the bed block's horizontal centre
                // (x+0.5, z+0.5, same y). For example, a distance of 7.2 falls into bucket 1
                // (<10).
                double d = Math.sqrt(c.distanceToSqr(c.home().getX() + 0.5, c.home().getY(), c.home().getZ() + 0.5));
                far[d < 3 ? 0 : d < 10 ? 1 : d < 40 ? 2 : 3]++;
                // Within 3 blocks the reason is being at the bed. Further away, a finished
                // navigation means no active path, so the citizen stands still; otherwise it is
                // still walking.
                String why = d < 3 ? "am Bett"
                        : c.getNavigation().isDone() ? "steht (Weg aus)" : "unterwegs";
                // Adds a different-floor note when the vertical gap is at least 3 blocks. For
                // example, a citizen at y 70 with a bed at y 64 gives "unterwegs, anderes
                // Stockwerk".
                sleepless.merge(why + (Math.abs(c.getY() - c.home().getY()) >= 3 ? ", anderes Stockwerk" : ""), 1,
                        Integer::sum);
            }
        }
        // The message lambdas need effectively final locals, so the mutated counters are copied
        // first.
        int sleepingCount = sleeping;
        int noBedCount = noBed;
        source.sendSuccess(() -> Component.literal(
                all.size() + " Buerger, " + activity + ", schlafen: " + sleepingCount
                        + ", ohne Bett: " + noBedCount + ", Alter " + stages
                        + ", Familien: " + families.size()), false);
        source.sendSuccess(() -> Component.literal(
                "Wach in der Schlafenszeit, Abstand zum Bett <3/<10/<40/weiter: "
                        + far[0] + "/" + far[1] + "/" + far[2] + "/" + far[3]
                        + " " + sleepless), false);
        // The command result is the number of citizens found.
        return all.size();
    }

    /// Die rohe Wegberechnung: ohne Ziel zum Bett des Buergers, sonst zur
    /// angegebenen Stelle.
    private static int path(CommandSourceStack source, CitizenEntity citizen, @Nullable BlockPos target) {
        // An explicit target wins over the home bed; with neither there is nothing to path to, so
        // it fails with result 0.
        BlockPos goal = target != null ? target : citizen.home();
        if (goal == null) {
            source.sendFailure(Component.literal("Kein Ziel."));
            return 0;
        }
        // createPath is given accuracy 1, so a path may end up to one block from the goal. A null
        // result means no path could be built at all, which is reported as a message and result 0.
        Path path = citizen.getNavigation().createPath(goal, 1);
        if (path == null) {
            source.sendSuccess(() -> Component.literal(
                    "Kein Weg von " + place(citizen.blockPosition()) + " nach " + place(goal)), false);
            return 0;
        }
        // Lists every node as "x,y,z " in path order.
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < path.getNodeCount(); i++) {
            Node n = path.getNode(i);
            nodes.append(n.x).append(',').append(n.y).append(',').append(n.z).append(' ');
        }
        // canReach tells whether the path's end actually reaches the goal, and getTarget shows the
        // position the path was built for.
        source.sendSuccess(() -> Component.literal(
                "Weg " + place(citizen.blockPosition()) + " -> " + place(goal) + ": "
                        + path.getNodeCount() + " Knoten, erreicht: " + path.canReach()
                        + ", Ende " + place(path.getTarget())
                        + " | " + nodes), false);
        // Returns the node count, so an existing path of length zero would also yield 0.
        return path.getNodeCount();
    }

    /// Zeigt, was der Buerger dem Spieler beim Ansprechen sagen wuerde.
    private static int talk(CommandSourceStack source, CitizenEntity citizen, String playerName) {
        // talkLine may return null, which is shown as "..."; the command still returns 1.
        Component said = citizen.talkLine(playerId(source, playerName), playerName);
        source.sendSuccess(() -> Component.literal("<" + citizen.getDisplayName().getString() + "> ")
                .append(said == null ? Component.literal("...") : said), false);
        return 1;
    }

    private static int experience(CommandSourceStack source, CitizenEntity citizen,
            String playerName, int delta) {
        // Records the delta for the resolved player. Passing true to sendSuccess also shows the
        // message to other operators and the server log.
        citizen.experience(playerId(source, playerName), playerName, delta);
        source.sendSuccess(() -> Component.literal(citizen.getDisplayName().getString()
                + " merkt sich " + playerName + " mit " + delta + "; die Nachbarn hoeren davon."), true);
        return 1;
    }

    private static int memory(CommandSourceStack source, CitizenEntity citizen) {
        // The current game time is passed to bond, rumor and attitude, so time-dependent values
        // are evaluated for now.
        long now = source.getLevel().getGameTime();
        List<CitizenMemory.Entry> entries = citizen.memory().all();
        // With no entries the citizen knows nobody; this is reported and the result is 0,
        // otherwise the number of entries.
        if (entries.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    citizen.getDisplayName().getString() + " kennt niemanden."), false);
            return 0;
        }
        // Sends one message per remembered player; counts are appended only when non-empty.
        for (CitizenMemory.Entry entry : entries) {
            source.sendSuccess(() -> Component.literal(
                    "- " + entry.name() + ": " + entry.bond(now)
                            + ", Besuche " + entry.visits()
                            + ", selbst " + entry.relation()
                            + ", gehoert " + entry.rumor(now)
                            + ", Haltung " + entry.attitude(now)
                            + (entry.counts().isEmpty() ? "" : ", " + entry.counts())), false);
        }
        return entries.size();
    }

    /**
     * Looks up an online player by exact name. Otherwise it derives the offline-mode UUID from the
     * name, so an absent or unknown name still maps to a stable id, though on an online-mode
     * server it differs from that player's real UUID.
     */
    private static UUID playerId(CommandSourceStack source, String name) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
        return online != null ? online.getUUID() : UUIDUtil.createOfflinePlayerUUID(name);
    }

    /**
     * A null position clears the work place; the result is also broadcast to operators.
     */
    private static int work(CommandSourceStack source, CitizenEntity citizen, @Nullable BlockPos pos) {
        CitizenAPI.setWork(citizen, pos);
        source.sendSuccess(() -> Component.literal(
                citizen.getDisplayName().getString() + " arbeitet "
                        + (pos == null ? "nirgends." : "bei " + place(pos) + ".")), true);
        return 1;
    }

    /**
     * The success message reads home() back after setHome, so it shows the bed position as stored
     * on the citizen.
     */
    private static int home(CommandSourceStack source, CitizenEntity citizen, BlockPos pos) {
        if (!CitizenAPI.setHome(citizen, pos)) {
            source.sendFailure(Component.literal("Dort steht kein freies Bett."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                citizen.getDisplayName().getString() + " wohnt jetzt bei " + place(citizen.home()) + "."), true);
        return 1;
    }

    /**
     * Returns an empty string when the citizen has no family id or the server-wide CitizenFamilies
     * store has no such family. Otherwise it gives the last name, this citizen's member entry ("?"
     * if absent) and the member count.
     */
    private static String familyText(CommandSourceStack source, CitizenEntity citizen) {
        if (citizen.family() == null) {
            return "";
        }
        CitizenFamilies.Family f = CitizenFamilies.get(source.getServer()).get(citizen.family());
        if (f == null) {
            return "";
        }
        return ", Familie " + f.lastName() + " (" + f.members().getOrDefault(citizen.getUUID(), "?")
                + ", " + f.members().size() + " Personen)";
    }

    /**
     * Formats a position as "x y z", or "-" when it is null.
     */
    private static String place(@Nullable BlockPos pos) {
        return pos == null ? "-" : pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /**
     * Rejects unknown role ids before spawning anything. Otherwise it spawns at the block
     * containing the source position; for example, 10.7, 64.0, -3.2 becomes 10 64 -4. A null
     * result from CitizenAPI.spawn is reported as a failure with result 0.
     */
    private static int spawn(CommandSourceStack source, ResourceLocation role) {
        if (!CitizenRoles.has(role)) {
            source.sendFailure(Component.literal("Unbekannte Rolle: " + role));
            return 0;
        }
        ServerLevel level = source.getLevel();
        BlockPos pos = BlockPos.containing(source.getPosition());
        CitizenEntity citizen = CitizenAPI.spawn(level, pos, role);
        if (citizen == null) {
            source.sendFailure(Component.literal("Konnte niemanden setzen."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(
                citizen.getDisplayName().getString() + " (" + role + ") steht da."), true);
        TycoonCitizens.LOGGER.debug("Buerger {} als {} gesetzt", citizen.getUUID(), role);
        return 1;
    }
}
