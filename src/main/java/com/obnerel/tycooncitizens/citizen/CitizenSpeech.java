package com.obnerel.tycooncitizens.citizen;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnerel.tycooncitizens.TycoonCitizens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Satzbausteine: {@code data/<ns>/citizen_lines/<pfad>.json}, je Datei ein Objekt
 * "lines" mit Gelegenheiten und ihren Saetzen ({@link CitizenLine}).
 *
 * <p>{@link #pick} waehlt einen passenden Satz nach Gewicht aus, frische Saetze zuerst.
 */
public final class CitizenSpeech {

    /** Grundausstattung, die jede Rolle ohne eigenes "speech" bekommt. */
    public static final ResourceLocation COMMON = ResourceLocation.fromNamespaceAndPath(
            "tycooncitizens", "common");

    private static Map<ResourceLocation, Map<String, List<CitizenLine>>> pools = Map.of();

    private CitizenSpeech() {}

    /**
     * Ein "lines"-Objekt -> Gelegenheiten mit je ihren Saetzen. Schluessel mit "_" am Anfang
     * werden uebersprungen, Gelegenheiten ohne Saetze fehlen in der Karte.
     */
    static Map<String, List<CitizenLine>> parseLines(JsonObject block) {
        Map<String, List<CitizenLine>> lines = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : block.entrySet()) {
            // Keys beginning with "_" can hold notes inside the JSON without becoming an occasion.
            if (entry.getKey().startsWith("_")) {
                continue;
            }
            // A value that is not an array throws and discards the whole file at the caller.
            JsonArray array = GsonHelper.convertToJsonArray(entry.getValue(), entry.getKey());
            List<CitizenLine> sentences = new ArrayList<>(array.size());
            for (JsonElement line : array) {
                sentences.add(CitizenLine.parse(line));
            }
            if (!sentences.isEmpty()) {
                lines.put(entry.getKey(), List.copyOf(sentences));
            }
        }
        return Map.copyOf(lines);
    }

    /** Alle Saetze, die gerade in Frage kommen: die der Rolle zuerst, die der Listen danach. */
    static List<CitizenLine> candidates(CitizenRole role, String occasion) {
        // A copy, so adding pool lines never changes the role's immutable list; pool IDs missing
        // from the loaded data add nothing.
        List<CitizenLine> all = new ArrayList<>(role.linesFor(occasion));
        for (ResourceLocation pool : role.speech()) {
            Map<String, List<CitizenLine>> lines = pools.get(pool);
            if (lines != null) {
                all.addAll(lines.getOrDefault(occasion, List.of()));
            }
        }
        return all;
    }

    /**
     * Genau ein Satz, nach Gewicht gewuerfelt, oder {@code null}, wenn keiner passt.
     * Frische Saetze gehen vor; notfalls wird nur der letzte Satz vermieden, zuletzt
     * auch das nicht.
     *
     * @param bond     Art der Beziehung, sonst {@code null}
     * @param recent   Was das Wesen zuletzt gesagt hat
     */
    static CitizenLine pick(List<CitizenLine> candidates, String tone, String mood, String time,
            @Nullable String bond, String age, List<String> recent, RandomSource random) {
        List<CitizenLine> fitting = new ArrayList<>();
        for (CitizenLine line : candidates) {
            // Lines that address someone are skipped whenever bond is null, even if fits would
            // allow them.
            if (line.fits(tone, mood, time, bond, age)
                    && (bond != null || !line.addressed())) {
                // Ein Satz, der jemanden anspricht, braucht eine Beziehung.
                fitting.add(line);
            }
        }
        List<CitizenLine> fresh = new ArrayList<>();
        for (CitizenLine line : fitting) {
            if (!recent.contains(line.text())) {
                fresh.add(line);
            }
        }
        if (fresh.isEmpty()) {
            // Nichts Frisches: wenigstens den letzten Satz nicht wiederholen.
            String last = recent.isEmpty() ? null : recent.get(recent.size() - 1);
            for (CitizenLine line : fitting) {
                if (!line.text().equals(last)) {
                    fresh.add(line);
                }
            }
        }
        if (fresh.isEmpty()) {
            // If every fitting line equals the last one, repetition is allowed instead of saying
            // nothing.
            fresh = fitting;
        }

        int total = 0;
        for (CitizenLine line : fresh) {
            total += line.score(mood);
        }
        // Returns null when no line fits or all scores are zero or negative.
        if (total <= 0) {
            return null;
        }
        // Example: scores 3 and 1 give total 4; rolls 0-2 pick the first line, roll 3 the second.
        int roll = random.nextInt(total);
        for (CitizenLine line : fresh) {
            roll -= line.score(mood);
            if (roll < 0) {
                return line;
            }
        }
        return null;
    }

    /** Tageszeit zur Minute des Tages ("morning", "day", "evening", "night"). */
    static String timeOfDay(int minute) {
        // Example: minute 660 (11:00) is "day", 1320 (22:00) and 299 (04:59) are "night".
        if (minute >= 5 * 60 && minute < 11 * 60) {
            return "morning";
        }
        if (minute >= 11 * 60 && minute < 18 * 60) {
            return "day";
        }
        if (minute >= 18 * 60 && minute < 22 * 60) {
            return "evening";
        }
        return "night";
    }

    static final class Listener extends SimpleJsonResourceReloadListener {

        Listener() {
            super(new Gson(), "citizen_lines");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                ProfilerFiller profiler) {
            Map<ResourceLocation, Map<String, List<CitizenLine>>> loaded = new HashMap<>();
            int count = 0;
            for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
                try {
                    // A missing "lines" object gives an empty pool, which is still registered
                    // under its ID.
                    JsonObject root = GsonHelper.convertToJsonObject(file.getValue(), "citizen_lines");
                    Map<String, List<CitizenLine>> lines = parseLines(
                            GsonHelper.getAsJsonObject(root, "lines", new JsonObject()));
                    loaded.put(file.getKey(), lines);
                    for (List<CitizenLine> list : lines.values()) {
                        count += list.size();
                    }
                } catch (RuntimeException failure) {
                    TycoonCitizens.LOGGER.error("Satzbausteine {} uebersprungen: {}",
                            file.getKey(), failure.getMessage());
                }
            }
            // The count covers only files that parsed; skipped files are logged and left out of
            // the map.
            pools = Map.copyOf(loaded);
            TycoonCitizens.LOGGER.info("{} Saetze in {} Listen geladen", count, pools.size());
        }
    }
}
