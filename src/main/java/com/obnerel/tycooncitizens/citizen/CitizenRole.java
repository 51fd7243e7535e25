package com.obnerel.tycooncitizens.citizen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Eine Rolle — {@code data/<ns>/citizens/<pfad>.json}, Registry-Key = Dateipfad.
 */
public record CitizenRole(
        ResourceLocation id,
        /** Namensliste ({@code citizen_names/}) — wo Vor- und Nachnamen herkommen. */
        ResourceLocation names,
        /** Was die Rolle sagen kann: Gelegenheit -> Saetze. */
        Map<String, List<CitizenLine>> lines,
        /** Satzbausteine aus {@code citizen_lines}, zusaetzlich zum rolleneigenen Bestand. */
        List<ResourceLocation> speech,
        /** Welche Toene das Wesen haben kann. Fehlt "tone", sind es alle. */
        List<String> tones,
        /** Wie das Wesen aussieht. */
        LookRules look,
        /** Der Tagesablauf, siehe {@link CitizenDay#parse}. */
        CitizenDay day,
        /** Ob das Wesen flieht. */
        boolean flees,
        /** Ob das Wesen altert. */
        boolean ages) {

    /**
     * Must match the tones accepted by CitizenLine.TONES, because an explicit "tone" is checked
     * against that set.
     */
    private static final List<String> ALL_TONES = List.of("curt", "friendly", "boastful", "tired");

    /**
     * Ersatz fuer eine unbekannte Rolle: Standardnamen, nur {@link CitizenSpeech#COMMON}, alle Toene,
     * keine Look-Regeln, Standardzeiten des Tagesablaufs; flieht, altert nicht.
     */
    public static CitizenRole unknown(ResourceLocation id) {
        CitizenDay day = CitizenDay.DEFAULT;
        // Unlike a parsed role, this one never ages; the day keeps default times but its last flag
        // is false.
        return new CitizenRole(id, CitizenNames.DEFAULT_POOL, Map.of(), List.of(CitizenSpeech.COMMON), ALL_TONES, LookRules.NONE,
                new CitizenDay(day.sleep(), day.work(), day.lunch(), day.roam(), false), true, false);
    }

    /**
     * Every key is optional; invalid values throw, and the loader then skips the whole role file.
     */
    public static CitizenRole parse(ResourceLocation id, JsonElement element) {
        JsonObject root = GsonHelper.convertToJsonObject(element, "role");
        // ResourceLocation.parse throws on a malformed ID instead of falling back to the default
        // pool.
        ResourceLocation names = root.has("names")
                ? ResourceLocation.parse(GsonHelper.getAsString(root, "names"))
                : CitizenNames.DEFAULT_POOL;
        Map<String, List<CitizenLine>> lines = root.has("lines")
                ? CitizenSpeech.parseLines(GsonHelper.getAsJsonObject(root, "lines"))
                : Map.of();
        // "speech" ersetzt die Standardliste (nur common) durch ein eigenes Array.
        List<ResourceLocation> speech = List.of(CitizenSpeech.COMMON);
        if (root.has("speech")) {
            List<ResourceLocation> pools = new ArrayList<>();
            for (JsonElement pool : GsonHelper.getAsJsonArray(root, "speech")) {
                pools.add(ResourceLocation.parse(GsonHelper.convertToString(pool, "speech")));
            }
            speech = List.copyOf(pools);
        }
        // "tone" darf ein einzelner String oder ein Array sein.
        List<String> tones = ALL_TONES;
        if (root.has("tone")) {
            JsonElement raw = root.get("tone");
            // A single string is wrapped into a one-element array so both forms go through the
            // same check.
            JsonArray array = raw.isJsonArray() ? raw.getAsJsonArray() : new JsonArray();
            if (!raw.isJsonArray()) {
                array.add(raw);
            }
            List<String> picked = new ArrayList<>();
            for (JsonElement tone : array) {
                String value = GsonHelper.convertToString(tone, "tone");
                if (!CitizenLine.TONES.contains(value)) {
                    throw new IllegalArgumentException(
                            "tone must be one of " + CitizenLine.TONES + ", not " + value);
                }
                picked.add(value);
            }
            if (!picked.isEmpty()) {
                tones = List.copyOf(picked); // leeres Array: alle Toene
            }
        }
        LookRules look = root.has("look")
                ? LookRules.parse(id, GsonHelper.getAsJsonObject(root, "look"))
                : LookRules.NONE;
        CitizenDay day = root.has("day")
                ? CitizenDay.parse(id, GsonHelper.getAsJsonObject(root, "day"))
                : CitizenDay.DEFAULT;
        // Both flags default to true when absent.
        boolean flees = GsonHelper.getAsBoolean(root, "flees", true);
        boolean ages = GsonHelper.getAsBoolean(root, "ages", true);
        return new CitizenRole(id, names, lines, speech, tones, look, day, flees, ages);
    }

    /** Saetze fuer eine Gelegenheit — nie {@code null}. */
    public List<CitizenLine> linesFor(String occasion) {
        return lines.getOrDefault(occasion, Collections.emptyList());
    }
}
