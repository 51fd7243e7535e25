// Stand-in for brigadier: registers command trees and runs input against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs the found command only; Brigadier's execute also follows redirects and forks.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse parse = new Parse(new StringReader(input), source);
        if (!parse.walk(root, new HashMap<>())) {
            throw parse.error;
        }
        return parse.command.run(new CommandContext<>(source, input, parse.arguments));
    }

    // One depth-first search over the tree; the error reported is the one found furthest into the input.
    private final class Parse {
        private final StringReader reader;
        private final S source;
        private CommandSyntaxException error;
        private int errorAt = -1;
        private Command<S> command;
        private Map<String, Object> arguments;

        private Parse(StringReader reader, S source) {
            this.reader = reader;
            this.source = source;
        }

        private boolean walk(CommandNode<S> node, Map<String, Object> args) {
            int start = reader.getCursor();
            if (!reader.canRead()) {
                if (node.getCommand() == null) {
                    fail(UNKNOWN_COMMAND.createWithContext(reader), start);
                    return false;
                }
                command = node.getCommand();
                arguments = args;
                return true;
            }
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode && child.canUse(source)
                        && reader.getString().startsWith(child.getName(), start)) {
                    reader.setCursor(start + child.getName().length());
                    if (next(child, args)) {
                        return true;
                    }
                }
            }
            // Argument children are still tried after a matching literal fails further on;
            // Brigadier then tries only that literal.
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                    reader.setCursor(start);
                    try {
                        Map<String, Object> parsed = new HashMap<>(args);
                        parsed.put(argument.getName(), argument.getType().parse(reader));
                        if (next(child, parsed)) {
                            return true;
                        }
                    } catch (CommandSyntaxException e) {
                        fail(e, start);
                    }
                }
            }
            reader.setCursor(start);
            fail((node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader), start);
            return false;
        }

        // A matched child must be followed by the end of input or a space.
        private boolean next(CommandNode<S> child, Map<String, Object> args) {
            if (reader.canRead()) {
                if (reader.peek() != ' ') {
                    // Trailing text just ends this branch with no error of its own; Brigadier
                    // reports a missing argument separator.
                    return false;
                }
                reader.skip();
            }
            return walk(child, args);
        }

        private void fail(CommandSyntaxException e, int at) {
            if (at > errorAt) {
                error = e;
                errorAt = at;
            }
        }
    }
}
