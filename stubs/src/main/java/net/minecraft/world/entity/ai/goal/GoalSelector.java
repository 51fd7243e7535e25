// Stand-in: runs a mob's goals: a goal starts when it can and its flags are free or held by a less important goal.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<Goal.Flag, Wrapped> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        // Sorted by priority here, so goals are checked most important first; the game keeps them
        // in the order they were added.
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(wrapped -> wrapped.priority));
    }

    public void tick() {
        for (Wrapped wrapped : goals) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) {
                wrapped.stop();
            }
        }
        for (Wrapped wrapped : goals) {
            // Unlike the game, no flag can be disabled here, so no goal is held back that way.
            if (!wrapped.running && wrapped.goal.getFlags().stream().allMatch(flag -> free(flag, wrapped)) && wrapped.goal.canUse()) {
                for (Goal.Flag flag : wrapped.goal.getFlags()) {
                    Wrapped holder = locks.put(flag, wrapped);
                    if (holder != null && holder.running) {
                        holder.stop();
                    }
                }
                wrapped.running = true;
                wrapped.goal.start();
            }
        }
        tickRunningGoals(true);
    }

    private boolean free(Goal.Flag flag, Wrapped wanting) {
        Wrapped holder = locks.get(flag);
        return holder == null || !holder.running || holder.goal.isInterruptable() && wanting.priority < holder.priority;
    }

    public void tickRunningGoals(boolean all) {
        for (Wrapped wrapped : goals) {
            if (wrapped.running && (all || wrapped.goal.requiresUpdateEveryTick())) {
                wrapped.goal.tick();
            }
        }
    }

    private static final class Wrapped {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void stop() {
            running = false;
            goal.stop();
        }
    }
}
