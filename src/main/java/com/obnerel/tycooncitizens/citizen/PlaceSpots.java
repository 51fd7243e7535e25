/*
 * Collects weighted places to stand, each paired with a point to look at, near a place for a
 * citizen. around scans loaded chunks within the radius, two blocks up and down, for tagged blocks
 * and adds standing spots beside them, then adds random plain spots. beside does the same for a
 * single block and also tries standing on it. Every candidate passes through fits, and pick draws
 * one spot by weight.
 */
package com.obnerel.tycooncitizens.citizen;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Findet im Umfeld eines Platzes Stellen zum Stehen und etwas, wohin er dort schaut.
 */
final class PlaceSpots {
    /** Bloecke, um die man sich versammelt; am staerksten gewichtet. */
    static final TagKey<Block> GATHERING = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("tycooncitizens", "gathering"));

    /** Bloecke, die einen Blick wert sind. */
    static final TagKey<Block> INTERESTING = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("tycooncitizens", "interesting"));

    /** Wie weit er nach oben und unten sucht. */
    private static final int HEIGHT = 2;

    /** Stichproben fuer Stellen ohne besonderen Block. */
    private static final int PLAIN_TRIES = 16;

    /**
     * Where to stand, which block to face, and how often it is chosen compared with the other
     * spots.
     */
    record Spot(BlockPos stand, BlockPos look, int weight) {}

    private PlaceSpots() {}

    /** Was in seinem Umkreis interessant ist - nur aus den geladenen Stuecken der Welt. */
    static List<Spot> around(CitizenEntity citizen, BlockPos center, int radius, boolean roof) {
        Level level = citizen.level();
        List<Spot> spots = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // The area is a square: with center x 100 and radius 8, x runs from 92 to 108.
        int x0 = center.getX() - radius;
        int x1 = center.getX() + radius;
        int z0 = center.getZ() - radius;
        int z1 = center.getZ() + radius;

        // The loops walk the chunk columns that cover the square, including negative coordinates.
        for (int cx = SectionPos.blockToSectionCoord(x0); cx <= SectionPos.blockToSectionCoord(x1); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(z0); cz <= SectionPos.blockToSectionCoord(z1); cz++) {
                // getChunkNow returns only chunks that are already loaded, so the scan never loads
                // or generates chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue; // nicht geladene Chunks werden uebersprungen

                // The square is clamped to this chunk's 16 block columns, so each column is read
                // once and only from this chunk.
                int bx0 = Math.max(x0, SectionPos.sectionToBlockCoord(cx));
                int bx1 = Math.min(x1, SectionPos.sectionToBlockCoord(cx, 15));
                int bz0 = Math.max(z0, SectionPos.sectionToBlockCoord(cz));
                int bz1 = Math.min(z1, SectionPos.sectionToBlockCoord(cz, 15));

                for (int x = bx0; x <= bx1; x++) {
                    for (int z = bz0; z <= bz1; z++) {
                        for (int dy = -HEIGHT; dy <= HEIGHT; dy++) {
                            cursor.set(x, center.getY() + dy, z);
                            var state = chunk.getBlockState(cursor);
                            // A block in both tags counts as gathering. Weight 5 makes a spot
                            // beside it five times as likely as a plain spot.
                            int weight = state.is(GATHERING) ? 5 : state.is(INTERESTING) ? 2 : 0;
                            if (weight == 0) continue;

                            // immutable is needed because the cursor is reused for the next block.
                            addBeside(citizen, cursor.immutable(), weight, roof, spots);
                        }
                    }
                }
            }
        }

        // Dazu einige zufaellige freie Stellen mit geringem Gewicht.
        RandomSource random = citizen.getRandom();
        // Samples that don't fit are dropped, so fewer than 16 plain spots may be added. A
        // negative radius would make nextInt throw.
        for (int i = 0; i < PLAIN_TRIES; i++) {
            BlockPos stand = center.offset(
                    random.nextInt(radius * 2 + 1) - radius,
                    random.nextInt(HEIGHT * 2 + 1) - HEIGHT,
                    random.nextInt(radius * 2 + 1) - radius);
            if (!fits(citizen, stand, roof)) continue;

            BlockPos look = stand.relative(Direction.Plane.HORIZONTAL.getRandomDirection(random), 4);
            spots.add(new Spot(stand, look, 1));
        }
        return spots;
    }

    /**
     * Stellen auf dem Block selbst und neben ihm.
     */
    static List<Spot> beside(CitizenEntity citizen, BlockPos block, int weight) {
        List<Spot> spots = new ArrayList<>();
        // Auf dem Block selbst, mit Blick in eine zufaellige Richtung.
        if (fits(citizen, block, false)) spots.add(new Spot(block,
                block.relative(Direction.Plane.HORIZONTAL.getRandomDirection(citizen.getRandom()), 3), weight));

        // The neighbouring spots here never require a roof either.
        addBeside(citizen, block, weight, false, spots);
        return spots;
    }

    private static void addBeside(CitizenEntity citizen, BlockPos block, int weight, boolean roof,
            List<Spot> spots) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Each horizontal side gives at most one spot: level with the block if that fits,
            // otherwise one lower.
            BlockPos stand = block.relative(side);
            // Auch eine Stufe tiefer suchen.
            for (int drop = 0; drop <= 1; drop++) {
                BlockPos at = stand.below(drop);
                if (!fits(citizen, at, roof)) continue;

                // A spot beside a block always faces the block itself.
                spots.add(new Spot(at, block, weight));
                break;
            }
        }
    }

    private static boolean fits(CitizenEntity citizen, BlockPos stand, boolean roof) {
        if (!citizen.isWithinRestriction(stand)) return false;
        // The area one block around the stand must be loaded before its path type is queried,
        // since that query reads nearby blocks.
        if (!citizen.level().hasChunksAt(stand.offset(-1, 0, -1), stand.offset(1, 0, 1))) return false;

        if (WalkNodeEvaluator.getPathTypeStatic(citizen, stand) != PathType.WALKABLE) return false;
        // With roof set, the block above the stand must not see the sky.
        return !roof || !citizen.level().canSeeSky(stand.above());
    }

    /** Waehlt eine Stelle nach Gewicht, oder keine, wenn nichts wiegt. */
    @Nullable
    static Spot pick(List<Spot> spots, RandomSource random) {
        int total = 0;
        // Weights 5, 2 and 1 give a total of 8: draws 0 to 4 pick the first spot, 5 to 6 the
        // second, and 7 the third. An empty list gives null.
        for (Spot spot : spots) total += spot.weight();
        if (total <= 0) return null;

        int pick = random.nextInt(total);
        for (Spot spot : spots) {
            pick -= spot.weight();
            if (pick < 0) return spot;
        }
        return null;
    }
}
