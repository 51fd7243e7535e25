// Stand-in: hands out a level's chunks; every chunk counts as loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    /**
     * Never null here; Minecraft gives null for unloaded chunks.
     */
    public LevelChunk getChunkNow(int x, int z) {
        return new LevelChunk(level);
    }
}
