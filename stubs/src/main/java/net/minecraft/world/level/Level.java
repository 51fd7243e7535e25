// Stand-in: a world: stone up to y 0 and air above unless a block was set, its entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements CollisionGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    protected final Map<Long, BlockState> blocks = new HashMap<>();
    private int highestBlock;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();
    private final ChunkSource chunkSource = new ChunkSource(this);
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        // An unset position reads as stone at or below y 0 and air above, where the library reads
        // it from the loaded chunk.
        return state != null ? state : (pos.getY() <= 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        // This only stores the state, while the library also runs neighbour and shape updates.
        blocks.put(pos.asLong(), state);
        highestBlock = Math.max(highestBlock, pos.getY());
    }

    public List<AABB> collisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        // One block lower, for shapes that rise above their block such as fences.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY - 1, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
                if (box.intersects(area)) {
                    boxes.add(box);
                }
            }
        }
        return boxes;
    }

    public boolean noCollision(Entity entity, AABB area) {
        // The entity argument is ignored and only block boxes count, while the library also checks
        // collisions with entities such as boats and shulkers, and the world border.
        return collisionBoxes(area).isEmpty();
    }

    public boolean containsAnyLiquid(AABB area) {
        // The stand-in has no liquid blocks.
        return false;
    }

    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= Math.max(0, highestBlock); y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isRainingAt(BlockPos pos) {
        return raining && canSeeSky(pos);
    }

    public boolean isClientSide() {
        // The single-player client reads the server's own level, so every level here is the server's.
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        // The join event is posted but a cancel is not honoured, so the entity stays and true
        // comes back, while the library drops a cancelled entity.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Nullable
    public Player getNearestPlayer(Entity from, double distance) {
        Player nearest = null;
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && (distance < 0 || from.distanceToSqr(player) < distance * distance)
                    && (nearest == null || from.distanceToSqr(player) < from.distanceToSqr(nearest))) {
                nearest = player;
            }
        }
        return nearest;
    }
}
