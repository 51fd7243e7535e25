// Stand-in: one entity, by UUID, player name, @s, @n (nearest to the source) or @e[name="..."].
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));

    public static EntityArgument entity() {
        return new EntityArgument();
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '@') {
            return new Selector('p', reader.readUnquotedString());
        }
        int start = reader.getCursor();
        reader.skip();
        char kind = reader.canRead() ? reader.read() : ' ';
        if (kind == 's' || kind == 'n') {
            return new Selector(kind, null);
        }
        if (kind == 'e' && reader.canRead() && reader.peek() == '[') {
            reader.skip();
            String key = reader.readUnquotedString();
            reader.expect('=');
            String name = reader.readString();
            reader.expect(']');
            if (key.equals("name")) {
                return new Selector(kind, name);
            }
        }
        reader.setCursor(start);
        // @p, @a, @r and any filter other than name are rejected in this stub, while the game
        // accepts them.
        throw new SimpleCommandExceptionType(new LiteralMessage("Unknown selector, expected @s, @n or @e[name=\"...\"]"))
                .createWithContext(reader);
    }

    public record Selector(char kind, @Nullable String text) {
        private Entity find(CommandSourceStack source) throws CommandSyntaxException {
            // Only the overworld is searched in this stub, while the game's @e looks in every
            // dimension.
            Stream<Entity> alive = source.getLevel().getAllEntities().stream().filter(Entity::isAlive);
            Comparator<Entity> nearest = Comparator.comparingDouble(entity -> entity.distanceToSqr(source.getPosition()));
            Optional<Entity> found = switch (kind) {
                case 's' -> Optional.ofNullable(source.getEntity());
                case 'n' -> alive.min(nearest);
                // In this stub @e[name=...] resolves to the nearest match, while the game rejects
                // @e for a single-entity argument unless it is limited to one.
                case 'e' -> alive.filter(entity -> entity.getName().getString().equals(text)).min(nearest);
                default -> alive.filter(entity -> entity.getUUID().toString().equals(text)
                        || entity instanceof Player && entity.getName().getString().equals(text)).findFirst();
            };
            return found.orElseThrow(NO_ENTITY::create);
        }
    }
}
