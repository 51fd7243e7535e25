// Stand-in: the overworld of the server: ticks its entities, keeps points of interest and saved data, and writes itself to a tag for the world file.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, CompoundTag saved) {
        this.server = server;
        gameTime = saved.getLong("GameTime");
        dayTime = saved.getLong("DayTime");
        raining = saved.getBoolean("Raining");
        for (Tag tag : saved.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) tag;
            setBlockAndUpdate(BlockPos.of(block.getLong("Pos")), BlockState.parse(block.getString("State")));
        }
        for (Tag tag : saved.getList("TakenPoi", Tag.TAG_COMPOUND)) {
            BlockPos pos = BlockPos.of(((CompoundTag) tag).getLong("Pos"));
            poiManager.take(type -> true, (type, at) -> at.equals(pos), pos, 0);
        }
        dataStorage = new DimensionDataStorage(saved.getCompound("Data"));
    }

    public void loadEntities(CompoundTag saved) {
        for (Tag tag : saved.getList("Entities", Tag.TAG_COMPOUND)) {
            EntityType.create((CompoundTag) tag, this).ifPresent(this::addFreshEntity);
        }
    }

    public CompoundTag save() {
        CompoundTag saved = new CompoundTag();
        saved.putLong("GameTime", gameTime);
        saved.putLong("DayTime", dayTime);
        saved.putBoolean("Raining", raining);
        ListTag blockList = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", pos);
            block.putString("State", state.toString());
            blockList.add(block);
        });
        saved.put("Blocks", blockList);
        ListTag taken = new ListTag();
        for (BlockPos pos : poiManager.taken()) {
            CompoundTag poi = new CompoundTag();
            poi.putLong("Pos", pos.asLong());
            taken.add(poi);
        }
        saved.put("TakenPoi", taken);
        ListTag entityList = new ListTag();
        for (Entity entity : entities.values()) {
            CompoundTag tag = new CompoundTag();
            if (!(entity instanceof ServerPlayer) && entity.save(tag)) {
                entityList.add(tag);
            }
        }
        saved.put("Entities", entityList);
        return saved;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (isBedHead(getBlockState(pos)) && !isBedHead(state)) {
            poiManager.remove(pos);
        } else if (isBedHead(state) && !isBedHead(getBlockState(pos))) {
            poiManager.add(pos, PoiTypes.HOME);
        }
        super.setBlockAndUpdate(pos, state);
    }

    private static boolean isBedHead(BlockState state) {
        return state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.HEAD;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        entities.values().forEach(entity -> {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        });
        return players;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        return entities.values().stream().filter(entity -> entity.getUUID().equals(id)).findFirst().orElse(null);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public void tick() {
        gameTime++;
        // Day time advances on every tick here; vanilla leaves it still while the doDaylightCycle
        // game rule is off.
        dayTime++;
        // Only entities are ticked, passengers among them; vanilla also ticks weather, blocks and
        // chunks, and ticks passengers through their vehicle.
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
