// Stand-in for brigadier: a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    // A node with a known name replaces the old one in place and keeps the old children it lacks.
    public void addChild(CommandNode<S> node) {
        // The new node stays, with its own requirement; Brigadier keeps the existing node and
        // merges the new one's command and children into it.
        CommandNode<S> old = children.put(node.name, node);
        if (old != null && old != node && old.getClass() == node.getClass()) {
            node.absorb(old);
        }
    }

    private void absorb(CommandNode<S> old) {
        if (command == null) {
            command = old.command;
        }
        Map<String, CommandNode<S>> own = new LinkedHashMap<>(children);
        children.clear();
        children.putAll(old.children);
        own.values().forEach(this::addChild);
    }
}
