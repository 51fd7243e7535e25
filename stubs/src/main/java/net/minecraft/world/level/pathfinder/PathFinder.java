// Stand-in: A* over the nodes its evaluator accepts; without a reachable target the path ends nearest to it.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathFinder {
    private final WalkNodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(WalkNodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    @Nullable
    public Path findPath(Level level, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        nodeEvaluator.prepare(level, mob);
        try {
            Node start = nodeEvaluator.getStart();
            PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(node -> node.cost + node.estimate));
            // The start gets the 1.5-weighted estimate too; Minecraft leaves the start's estimate
            // unweighted.
            start.estimate = estimate(start, targets);
            open.add(start);
            Node best = start;
            Node reached = null;
            Node[] neighbors = new Node[4];
            for (int visited = 0; !open.isEmpty() && visited < maxVisitedNodes * searchDepthMultiplier; visited++) {
                Node node = open.poll();
                if (node.closed) {
                    continue;
                }
                node.closed = true;
                if (targets.stream().anyMatch(target -> target.distManhattan(node.asBlockPos()) <= accuracy)) {
                    reached = node;
                    break;
                }
                if (node.estimate < best.estimate) {
                    best = node;
                }
                for (int i = nodeEvaluator.getNeighbors(neighbors, node) - 1; i >= 0; i--) {
                    Node next = neighbors[i];
                    float cost = node.cost + node.distanceTo(next) + next.costMalus;
                    // Range is the straight-line distance from the start; Minecraft limits the
                    // distance walked along the path so far.
                    if (next.distanceTo(start) < maxRange && (next.cameFrom == null && next != start || cost < next.cost)) {
                        open.remove(next);
                        next.cameFrom = node;
                        next.cost = cost;
                        next.estimate = estimate(next, targets);
                        open.add(next);
                    }
                }
            }
            Node end = reached != null ? reached : best;
            List<Node> nodes = new ArrayList<>();
            for (Node node = end; node != null; node = node.cameFrom) {
                nodes.add(node);
            }
            Collections.reverse(nodes);
            BlockPos target = targets.stream().min(Comparator.comparingInt(t -> t.distManhattan(end.asBlockPos()))).orElseThrow();
            return new Path(nodes, target, reached != null);
        } finally {
            nodeEvaluator.done();
        }
    }

    // The weight of 1.5 makes the search head for the target rather than spread out evenly.
    private static float estimate(Node node, Set<BlockPos> targets) {
        float best = Float.MAX_VALUE;
        for (BlockPos target : targets) {
            float dx = target.getX() - node.x;
            float dy = target.getY() - node.y;
            float dz = target.getZ() - node.z;
            best = Math.min(best, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
        }
        return best * 1.5F;
    }
}
