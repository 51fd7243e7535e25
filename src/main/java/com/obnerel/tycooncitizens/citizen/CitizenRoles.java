/*
 * Loads citizen roles and name pools from datapack JSON through reload listeners and holds them in
 * static maps that the lookup methods read. Each apply parses its files one by one, logs and skips
 * any that throw, then replaces the whole map with an immutable copy. role and names never return
 * null: unknown IDs get CitizenRole.unknown or CitizenNames.FALLBACK. generation rises after each
 * roles load so callers can notice a reload.
 */
package com.obnerel.tycooncitizens.citizen;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obnerel.tycooncitizens.TycoonCitizens;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Liest Rollen aus {@code data/<ns>/citizens/} und Namenslisten aus {@code citizen_names/}
 * und haelt sie bereit. Was hier nicht parst, wird uebersprungen.
 */
public final class CitizenRoles {

    private static final Gson GSON = new Gson();

    /**
     * Swapped as a whole on every reload and never changed in place, so a reader sees either the
     * old or the new complete map.
     */
    private static Map<ResourceLocation, CitizenRole> roles = Map.of();
    /**
     * Changed only inside RolesListener.apply.
     */
    private static volatile int generation;

    private static Map<ResourceLocation, CitizenNames> names = CitizenNames.emptyMap();

    private CitizenRoles() {}

    /**
     * Adds the names, speech, look catalog and roles listeners, in that order.
     */
    public static void register(AddReloadListenerEvent event) {
        event.addListener(new NamesListener());
        event.addListener(new CitizenSpeech.Listener());
        event.addListener(new LookCatalog.Listener());
        event.addListener(new RolesListener());
    }

    /** Rolle per ID; unbekannte IDs bekommen {@link CitizenRole#unknown} statt eines harten Fehlers. */
    public static CitizenRole role(ResourceLocation id) {
        CitizenRole role = roles.get(id);
        // Each call for an unknown ID builds a new fallback role object.
        return role != null ? role : CitizenRole.unknown(id);
    }

    /** Zaehlt bei jedem Laden der Rollen hoch. */
    public static int generation() {
        return generation;
    }

    public static boolean has(ResourceLocation id) {
        return roles.containsKey(id);
    }

    public static Set<ResourceLocation> ids() {
        // The key set belongs to the map current at call time; a later reload swaps in a new map
        // and does not change a set already returned.
        return roles.keySet();
    }

    /** Namensliste per ID; unbekannte IDs bekommen {@link CitizenNames#FALLBACK}. */
    public static CitizenNames names(ResourceLocation id) {
        CitizenNames pool = names.get(id);
        return pool != null ? pool : CitizenNames.FALLBACK;
    }

    private static final class RolesListener extends SimpleJsonResourceReloadListener {

        private RolesListener() {
            // Files come from the citizens directory; each key is the file's path relative to it,
            // which becomes the role's ID.
            super(GSON, "citizens");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, CitizenRole> loaded = new HashMap<>();
            for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
                try {
                    // Parse failures such as an invalid tone or malformed JSON surface as
                    // RuntimeException and skip only this file.
                    loaded.put(entry.getKey(), CitizenRole.parse(entry.getKey(), entry.getValue()));
                } catch (RuntimeException failure) {
                    // Fehlerhafte Datei wird gemeldet, kein Absturz.
                    TycoonCitizens.LOGGER.error("Rolle {} uebersprungen: {}",
                            entry.getKey(), failure.getMessage());
                }
            }
            // generation is incremented after the new map is assigned, so a changed generation
            // means the new roles are already in place.
            roles = Map.copyOf(loaded);
            generation++;
            TycoonCitizens.LOGGER.info("{} Rollen geladen", roles.size());
        }
    }

    private static final class NamesListener extends SimpleJsonResourceReloadListener {

        private NamesListener() {
            super(GSON, "citizen_names");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, CitizenNames> loaded = new HashMap<>();
            for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
                try {
                    loaded.put(entry.getKey(), CitizenNames.parse(entry.getKey(), entry.getValue()));
                } catch (RuntimeException failure) {
                    TycoonCitizens.LOGGER.error("Namensliste {} uebersprungen: {}",
                            entry.getKey(), failure.getMessage());
                }
            }
            // A pool that failed to parse is missing here, so roles naming it get
            // CitizenNames.FALLBACK from names.
            names = Map.copyOf(loaded);
        }
    }
}
