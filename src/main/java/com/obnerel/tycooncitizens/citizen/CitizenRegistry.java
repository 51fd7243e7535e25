/*
 * Keeps a saved record, stored with the overworld, of every known citizen's UUID, dimension, last
 * block position and role. NeoForge entity join and leave events keep it current: a join records
 * or updates the entry, and unloading stores the last position. A removal reason that destroys the
 * entity deletes the entry and posts a Removed event, while a dimension change or a missing reason
 * leaves it untouched. `get` caches one instance per server in two static volatile fields, which
 * `onServerStopped` clears. `save` and `load` round-trip the entries through a "Citizens" list
 * tag.
 */
package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncitizens.api.CitizenEvent;
import com.obnerel.tycooncitizens.api.KnownCitizen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.ApiStatus;

/**
 * Alle bekannten Menschen mit Dimension, letzter Position und Rolle. Entities werden mit
 * ihren Chunks entladen; dieses SavedData merkt sich, wo sie zuletzt waren.
 *
 * <p>Nur ein {@code RemovalReason}, der die Entity zerstoert, entfernt einen Eintrag;
 * beim Entladen wird die letzte Position gemerkt.
 *
 * <p>Gespeichert wird in der Overworld.
 */
@EventBusSubscriber(modid = "tycooncitizens")
@ApiStatus.Internal
public final class CitizenRegistry extends SavedData {

    private static final String ID = "tycooncitizens_registry";

    /**
     * These two fields form a per-server cache and are checked together in get, so an instance
     * belonging to an earlier server is never handed to a new one.
     */
    private static volatile MinecraftServer cachedServer;
    private static volatile CitizenRegistry cached;

    /**
     * Mutable so that seen can update an existing entry in place; pos holds BlockPos.asLong
     * packing, which lastKnown turns back with BlockPos.of.
     */
    private static final class Entry {
        private ResourceKey<Level> dimension;
        private long pos;
        private ResourceLocation role;

        private Entry(ResourceKey<Level> dimension, long pos, ResourceLocation role) {
            this.dimension = dimension;
            this.pos = pos;
            this.role = role;
        }
    }

    private final Map<UUID, Entry> citizens = new HashMap<>();

    /**
     * Returns the cached instance when the server matches; otherwise computeIfAbsent either loads
     * the stored data under ID through load or creates an empty registry through the no-argument
     * constructor, and the result becomes the new cache.
     */
    public static CitizenRegistry get(MinecraftServer server) {
        CitizenRegistry registry = cached;
        if (registry != null && cachedServer == server) {
            return registry;
        }
        registry = server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CitizenRegistry::new, CitizenRegistry::load), ID);
        cachedServer = server;
        cached = registry;
        return registry;
    }

    /** Merkt sich, wo der Mensch gerade ist. Markiert dirty nur bei echter Aenderung. */
    public void seen(CitizenEntity citizen) {
        ResourceKey<Level> dimension = citizen.level().dimension();
        long pos = citizen.blockPosition().asLong();
        ResourceLocation role = citizen.roleId();
        Entry entry = citizens.get(citizen.getUUID());
        // An unknown UUID is always added and marked dirty; a known one is marked dirty only if
        // block position, dimension or role changed, so moving inside the same block (same asLong
        // value) causes no save.
        if (entry == null) {
            citizens.put(citizen.getUUID(), new Entry(dimension, pos, role));
            setDirty();
        } else if (entry.pos != pos || !entry.dimension.equals(dimension) || !entry.role.equals(role)) {
            entry.dimension = dimension;
            entry.pos = pos;
            entry.role = role;
            setDirty();
        }
    }

    /** Ausgeloescht bleibt ausgeloescht. */
    public void forget(UUID id) {
        // remove returns null for an unknown UUID, so forgetting the same citizen twice marks
        // dirty only once.
        if (citizens.remove(id) != null) {
            setDirty();
        }
    }

    public boolean contains(UUID id) {
        return citizens.containsKey(id);
    }

    /** Wo der Mensch zuletzt war, oder {@code null} wenn es ihn nicht (mehr) gibt. */
    @Nullable
    public KnownCitizen lastKnown(MinecraftServer server, UUID id) {
        Entry entry = citizens.get(id);
        if (entry == null) {
            return null;
        }
        // loaded is true only if the stored dimension exists, an entity with this UUID is present
        // there as a CitizenEntity, and it is alive; the returned position still comes from the
        // stored entry.
        ServerLevel level = server.getLevel(entry.dimension);
        boolean loaded = level != null
                && level.getEntity(id) instanceof CitizenEntity citizen
                && citizen.isAlive();
        return new KnownCitizen(id, entry.dimension, BlockPos.of(entry.pos), entry.role, loaded);
    }

    public int count() {
        return citizens.size();
    }

    @SubscribeEvent
    static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side joins count; joins in a client level are ignored.
        if (event.getEntity() instanceof CitizenEntity citizen
                && event.getLevel() instanceof ServerLevel level) {
            get(level.getServer()).seen(citizen);
        }
    }

    @SubscribeEvent
    static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof CitizenEntity citizen)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Checked before get so that a dimension change neither forgets nor rewrites the entry;
        // the join in the new level then updates it through onJoin.
        Entity.RemovalReason reason = citizen.getRemovalReason();
        // Ohne Grund oder beim Dimensionswechsel bleibt der Eintrag, wie er ist.
        if (reason == null || reason == Entity.RemovalReason.CHANGED_DIMENSION) {
            return;
        }
        CitizenRegistry registry = get(level.getServer());
        // A destroying reason such as a kill or discard deletes the entry; any other non-null
        // reason, such as unloading with the chunk, stores the current position instead.
        if (reason.shouldDestroy()) {
            registry.forget(citizen.getUUID());
            // Nur beim echten Entfernen feuert Removed mit demselben Grund.
            NeoForge.EVENT_BUS.post(new CitizenEvent.Removed(citizen, reason));
        } else {
            registry.seen(citizen); // Entladen: letzte Position merken
        }
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        // Clearing both fields forces the next get to load from the next server's storage instead
        // of reusing this registry.
        cached = null;
        cachedServer = null;
    }

    private static CitizenRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        CitizenRegistry data = new CitizenRegistry();
        // Each element is cast to CompoundTag because the list is requested with the compound tag
        // type.
        for (Tag t : tag.getList("Citizens", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            ResourceLocation dim = ResourceLocation.tryParse(c.getString("Dim"));
            ResourceLocation role = ResourceLocation.tryParse(c.getString("Role"));
            // An entry without a UUID or whose dimension or role string does not parse as a
            // ResourceLocation is dropped, and the rest still load.
            if (!c.hasUUID("Id") || dim == null || role == null) {
                continue; // kaputter Eintrag wird uebersprungen, der Rest bleibt
            }
            data.citizens.put(c.getUUID("Id"),
                    new Entry(ResourceKey.create(Registries.DIMENSION, dim), c.getLong("Pos"), role));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes the same keys that load reads: Id, Dim as the dimension's location string, Pos as
        // the packed long and Role.
        ListTag list = new ListTag();
        citizens.forEach((id, entry) -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("Id", id);
            c.putString("Dim", entry.dimension.location().toString());
            c.putLong("Pos", entry.pos);
            c.putString("Role", entry.role.toString());
            list.add(c);
        });
        tag.put("Citizens", list);
        return tag;
    }
}
