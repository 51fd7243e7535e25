// Stand-in: the points of interest of a level, each free or taken.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public class PoiManager {
    private final Map<BlockPos, PoiType> pois = new LinkedHashMap<>();
    /**
     * One taker per point here; Minecraft gives each type its own ticket count.
     */
    private final Set<BlockPos> taken = new HashSet<>();

    public void add(BlockPos pos, PoiType type) {
        pois.put(pos.immutable(), type);
    }

    public void remove(BlockPos pos) {
        pois.remove(pos);
        taken.remove(pos);
    }

    public boolean existsAtPosition(PoiType type, BlockPos pos) {
        return type.is(pois.get(pos));
    }

    public Optional<BlockPos> take(Predicate<PoiType> type, BiPredicate<PoiType, BlockPos> where, BlockPos center, int radius) {
        Optional<BlockPos> found = pois.entrySet().stream()
                .filter(e -> !taken.contains(e.getKey()) && type.test(e.getValue()) && e.getKey().distSqr(center) <= radius * radius
                        && where.test(e.getValue(), e.getKey()))
                .map(Map.Entry::getKey)
                .min(Comparator.comparingDouble(pos -> pos.distSqr(center)));
        found.ifPresent(taken::add);
        return found;
    }

    public void release(BlockPos pos) {
        taken.remove(pos);
    }

    public Set<BlockPos> taken() {
        return taken;
    }
}
