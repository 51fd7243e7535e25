// Stand-in: a level's saved data by name, read from the world file on first use.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final CompoundTag stored;

    public DimensionDataStorage(CompoundTag stored) {
        this.stored = stored;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Passes null for the registries, as save does below; Minecraft passes the level's
        // registry lookup.
        return (T) cache.computeIfAbsent(name, key -> stored.contains(key)
                ? factory.deserializer().apply(stored.getCompound(key), null) : factory.constructor().get());
    }

    public CompoundTag save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                stored.put(name, data.save(new CompoundTag(), null));
                data.setDirty(false);
            }
        });
        return stored;
    }
}
