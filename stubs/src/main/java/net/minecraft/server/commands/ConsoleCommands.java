// Stand-in: the vanilla commands the stand-in offers at its console, and the console verbs of the game client: time, tick sprint, setblock, tp, kill, weather, reload, stop; player <name> join|use|attack|leave; screen.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;

public final class ConsoleCommands {
    private ConsoleCommands() {
    }

    private static int say(CommandContext<CommandSourceStack> context, String text) {
        context.getSource().sendSuccess(() -> Component.literal(text), true);
        return 1;
    }

    private static CommandSyntaxException error(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text)).create();
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Time takes only a plain tick count here; vanilla /time set also accepts day, noon, night
        // and midnight, and both subcommands accept d, s and t unit suffixes.
        dispatcher.register(Commands.literal("time")
                .then(Commands.literal("set").then(Commands.argument("ticks", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                        .executes(c -> time(c, IntegerArgumentType.getInteger(c, "ticks")))))
                .then(Commands.literal("add").then(Commands.argument("ticks", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                        .executes(c -> time(c, c.getSource().getLevel().getDayTime() + IntegerArgumentType.getInteger(c, "ticks"))))));
        dispatcher.register(Commands.literal("tick").then(Commands.literal("sprint")
                .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 1_000_000)).executes(c -> {
                    int ticks = IntegerArgumentType.getInteger(c, "ticks");
                    // Every tick runs inside this loop before the command returns, whereas vanilla
                    // /tick sprint only starts a sprint that the server loop works through and
                    // reports when it ends.
                    for (int i = 0; i < ticks; i++) {
                        server.tickServer();
                    }
                    return say(c, "Sprinted " + ticks + " ticks");
                }))));
        // There is no destroy, keep or replace mode as in vanilla /setblock, and the block comes
        // from BlockState.parse on the next space-free word rather than from a block state
        // argument.
        dispatcher.register(Commands.literal("setblock").then(Commands.argument("pos", BlockPosArgument.blockPos())
                .then(Commands.<BlockState>argument("block", reader -> {
                    int start = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ' ') {
                        reader.skip();
                    }
                    try {
                        return BlockState.parse(reader.getString().substring(start, reader.getCursor()));
                    } catch (IllegalArgumentException e) {
                        reader.setCursor(start);
                        throw new SimpleCommandExceptionType(new LiteralMessage(e.getMessage())).createWithContext(reader);
                    }
                }).executes(c -> {
                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
                    c.getSource().getLevel().setBlockAndUpdate(pos, c.getArgument("block", BlockState.class));
                    return say(c, "Changed the block at " + pos.toShortString());
                }))));
        // Takes one target and a block position only; vanilla /tp also takes several targets,
        // exact decimal coordinates and rotations.
        dispatcher.register(Commands.literal("tp").then(Commands.argument("target", EntityArgument.entity())
                .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    Entity entity = EntityArgument.getEntity(c, "target");
                    BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
                    entity.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    return say(c, "Teleported " + entity.getDisplayName().getString() + " to " + pos.toShortString());
                }))));
        // The target here is required and single; vanilla /kill takes several targets and kills
        // the source when given none.
        dispatcher.register(Commands.literal("kill").then(Commands.argument("target", EntityArgument.entity()).executes(c -> {
            Entity entity = EntityArgument.getEntity(c, "target");
            entity.kill();
            return say(c, "Killed " + entity.getDisplayName().getString());
        })));
        // Offers no thunder and no duration, both of which vanilla /weather has.
        dispatcher.register(Commands.literal("weather")
                .then(Commands.literal("clear").executes(c -> weather(c, level, false)))
                .then(Commands.literal("rain").executes(c -> weather(c, level, true))));
        dispatcher.register(Commands.literal("reload").executes(c -> {
            say(c, "Reloading!");
            server.reloadResources();
            return 1;
        }));
        dispatcher.register(Commands.literal("stop").executes(c -> {
            server.halt();
            return say(c, "Stopping the server");
        }));
        dispatcher.register(Commands.literal("player").then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.literal("join").executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    if (server.getPlayerList().getPlayerByName(name) != null) {
                        throw error(name + " is already in the game");
                    }
                    ServerPlayer player = new ServerPlayer(level, name);
                    player.moveTo(0.5, 1, 0.5, 0, 0);
                    level.addFreshEntity(player);
                    Minecraft.join(player);
                    return say(c, name + " joined the game");
                }))
                .then(Commands.literal("use").then(Commands.argument("target", EntityArgument.entity())
                        .executes(c -> act(c, (player, target) -> {
                            if (!(target instanceof Mob mob)) {
                                throw error("Nothing happens");
                            }
                            return "used " + mob.getDisplayName().getString() + ": "
                                    + mob.interact(player, InteractionHand.MAIN_HAND).name().toLowerCase();
                        }))))
                .then(Commands.literal("attack").then(Commands.argument("target", EntityArgument.entity())
                        .executes(c -> act(c, (player, target) -> {
                            if (!(target instanceof LivingEntity living) || !living.hurt(new DamageSource(player), 1.0F)) {
                                throw error("Nothing happens");
                            }
                            return "hit " + living.getDisplayName().getString() + ", health " + living.getHealth();
                        }))))
                .then(Commands.literal("leave").executes(c -> {
                    ServerPlayer player = player(c);
                    Minecraft client = Minecraft.getInstance();
                    if (client != null) {
                        client.leave(player);
                    }
                    player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
                    return say(c, player.getName().getString() + " left the game");
                }))));
        dispatcher.register(Commands.literal("screen").executes(c -> {
            Minecraft client = Minecraft.getInstance();
            if (client == null || client.player == null) {
                throw error("No client player has joined");
            }
            client.screen(server.getGameDir().resolve("screen")).forEach(line -> say(c, line));
            return 1;
        }));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "name");
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw error(name + " is not in the game");
        }
        return player;
    }

    private interface Action {
        String apply(ServerPlayer player, Entity target) throws CommandSyntaxException;
    }

    private static int act(CommandContext<CommandSourceStack> context, Action action) throws CommandSyntaxException {
        ServerPlayer player = player(context);
        return say(context, player.getName().getString() + " " + action.apply(player, EntityArgument.getEntity(context, "target")));
    }

    private static int time(CommandContext<CommandSourceStack> context, long time) {
        context.getSource().getLevel().setDayTime(time);
        return say(context, "Set the time to " + time);
    }

    private static int weather(CommandContext<CommandSourceStack> context, ServerLevel level, boolean rain) {
        level.setRaining(rain);
        return say(context, "Set the weather to " + (rain ? "rain" : "clear"));
    }
}
