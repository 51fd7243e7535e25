package com.obnerel.tycooncitizens.citizen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;

/**
 * Eine Namensliste — {@code data/<ns>/citizen_names/<pfad>.json}.
 *
 * <p>Rollen waehlen ihre Liste ueber {@code names}; eine Rolle ohne {@code names} nimmt
 * {@link #DEFAULT_POOL}.
 */
public record CitizenNames(
        /** ID der Liste — gleichzeitig der Name, mit dem eine Rolle sie auswaehlt. */
        ResourceLocation id,
        /** Vornamen fuer beide Modelle. */
        List<String> first,
        /** Vornamen nur fuer das schmale Modell (3-px-Arm), zusaetzlich zu {@link #first}. */
        List<String> firstSlim,
        /** Vornamen nur fuer das breite Modell (4-px-Arm), zusaetzlich zu {@link #first}. */
        List<String> firstWide,
        /** Nachnamen. */
        List<String> last) {

    /** Liste, auf die jede Rolle zurueckfaellt, die ohne {@code names} auskommt. */
    public static final ResourceLocation DEFAULT_POOL =
            ResourceLocation.fromNamespaceAndPath("tycooncitizens", "default");

    /** Eiserne Reserve, wenn eine Liste fehlt oder kaputt ist. */
    public static final CitizenNames FALLBACK = new CitizenNames(
            DEFAULT_POOL, List.of("Alex"), List.of(), List.of(), List.of("Neumann"));

    /**
     * Builds a pool from the JSON object; throws IllegalArgumentException when the pool could not
     * name both builds, which the loader logs and skips.
     */
    public static CitizenNames parse(ResourceLocation id, JsonElement element) {
        JsonObject root = GsonHelper.convertToJsonObject(element, "names");
        List<String> first = strings(root, "first");
        List<String> firstSlim = strings(root, "first_slim");
        List<String> firstWide = strings(root, "first_wide");
        List<String> last = strings(root, "last");
        // Jede Liste muss fuer beide Modelle einen Vornamen und immer einen Nachnamen liefern koennen.
        if (last.isEmpty() || (first.isEmpty() && (firstSlim.isEmpty() || firstWide.isEmpty()))) {
            throw new IllegalArgumentException(
                    "name pool " + id + " needs last names and first names for both builds");
        }
        return new CitizenNames(id, first, firstSlim, firstWide, last);
    }

    private static List<String> strings(JsonObject root, String key) {
        // A missing key counts as an empty array, so each of the four lists is optional on its
        // own.
        JsonArray array = GsonHelper.getAsJsonArray(root, key, new JsonArray());
        List<String> names = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            names.add(GsonHelper.convertToString(element, key));
        }
        // The stored lists are immutable copies, so a parsed pool cannot change after loading.
        return List.copyOf(names);
    }

    /** Vorname + Nachname in einem Wurf. */
    public String pick(RandomSource random, boolean slim) {
        // Both per-build lists are always non-null; parse guarantees that own plus first is never
        // empty for either build.
        List<String> own = slim ? firstSlim : firstWide;
        // Der eigene Bestand und first bilden gemeinsam einen Topf, jeder Name mit gleicher Chance.
        int size = own.size() + first.size();
        // Example: own has 2 names, first has 3, so roll is 0..4; rolls 0-1 take own, 2-4 take
        // first[0..2].
        int roll = random.nextInt(size);
        String given = roll < own.size() ? own.get(roll) : first.get(roll - own.size());
        // last is never empty after parse, so nextInt never sees zero.
        return given + " " + last.get(random.nextInt(last.size()));
    }

    /** Leere Karte bis zum ersten Laden. */
    static Map<ResourceLocation, CitizenNames> emptyMap() {
        return Map.of();
    }
}
