/*
 * Loads the "citizen_parts" JSON files from data packs into static state and rolls citizen
 * appearances from it. Listener.apply reads the files in sorted id order, parses each known slot
 * and merges it into one definition per slot, where later files override the values they set. At
 * the end it replaces the static slots, slim chance and height range. roll reads that state with a
 * seeded random, so the same seed and catalog give the same look, and a role's LookRules can fix
 * the build and pin parts, colours and chance per slot. knows checks a part id against the current
 * catalog.
 */
package com.obnerel.tycooncitizens.citizen;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnerel.tycooncitizens.TycoonCitizens;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Die Teile, aus denen das Aussehen gewuerfelt wird, aus den Datenpaketen.
 *
 * <p>Ein Teil und eine Schicht koennen auf Bauformen - breit oder schlank - beschraenkt sein.
 */
public final class LookCatalog {
    private LookCatalog() {}

    /**
     * One weighted choice within a slot. Empty builds means it fits every build, and its colours,
     * when given, take the place of the slot's colours.
     */
    private record Part(int weight, List<Integer> colors, Set<String> builds) {}

    /**
     * Merged definition of one slot across all loaded files. chance starts at 1, so a slot named
     * in a file without a chance is always tried, and empty builds means every build.
     */
    private static final class SlotDef {
        float chance = 1f;

        /** Nimmt die Farbe einer anderen Schicht mit, statt eigene zu wuerfeln. */
        @Nullable String colorFrom;

        Set<String> builds = Set.of();
        final Set<Integer> colors = new LinkedHashSet<>();
        /**
         * Sorted by id, so candidates come out in a fixed order and the same seed picks the same
         * part.
         */
        final Map<ResourceLocation, Part> parts = new TreeMap<>();
    }

    /**
     * Replaced as a whole by the listener after each load and read by roll and knows.
     */
    private static Map<String, SlotDef> slots = Map.of();
    private static float slimChance = 0.5f;
    private static float heightMin = 1f;
    private static float heightMax = 1f;

    /** Wird mit dem Startwert verknuepft, damit das Aussehen eigene Zufallszahlen bekommt. */
    private static final long LOOK_SALT = 0x4C4F4F4B5F434954L;

    static final class Listener extends SimpleJsonResourceReloadListener {
        // Markiert eine nicht angegebene Chance.
        private static final float UNSET = Float.NaN;

        Listener() {
            super(new Gson(), "citizen_parts");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                ProfilerFiller profiler) {
            // Built fresh on each load, so slots and parts dropped from the packs disappear.
            Map<String, SlotDef> loaded = new HashMap<>();
            float slim = 0.5f;
            float min = 1f;
            float max = 1f;
            int count = 0;

            // Where two files set the same value, the file with the later id wins.
            for (var file : new TreeMap<>(files).entrySet()) {
                try {
                    JsonObject root = GsonHelper.convertToJsonObject(file.getValue(), "citizen_parts");
                    String pack = file.getKey().getNamespace();

                    Map<String, SlotDef> defs = new HashMap<>();
                    JsonObject byName = GsonHelper.getAsJsonObject(root, "slots", new JsonObject());
                    for (var entry : byName.entrySet()) {
                        if (!CitizenLook.SLOTS.contains(entry.getKey())) {
                            TycoonCitizens.LOGGER.warn("{}: unbekannte Schicht '{}'", file.getKey(),
                                    entry.getKey());
                            continue;
                        }
                        defs.put(entry.getKey(), parseSlot(pack,
                                GsonHelper.convertToJsonObject(entry.getValue(), entry.getKey())));
                    }
                    // A file without slim_chance keeps the value from earlier files. It is stored
                    // only after the height has been read, so a file that fails on its height
                    // changes neither value.
                    float fileSlim = root.has("slim_chance") ? GsonHelper.getAsFloat(root, "slim_chance") : slim;
                    if (root.has("height")) {
                        JsonArray range = GsonHelper.getAsJsonArray(root, "height");
                        // A height array with fewer than two entries throws before this file's
                        // values are taken, and the rest of that file is skipped.
                        float low = range.get(0).getAsFloat();
                        max = range.get(1).getAsFloat();
                        min = low;
                    }
                    slim = fileSlim;

                    // Parts are counted and merged only once the whole file has parsed, so a
                    // skipped file adds nothing.
                    for (var def : defs.entrySet()) {
                        count += def.getValue().parts.size();
                        merge(loaded.computeIfAbsent(def.getKey(), k -> new SlotDef()), def.getValue());
                    }
                } catch (RuntimeException e) {
                    // A malformed file is logged and skipped, and the values from earlier files
                    // stay.
                    TycoonCitizens.LOGGER.error("Teilekatalog {} uebersprungen: {}", file.getKey(), e.getMessage());
                }
            }

            slots = Map.copyOf(loaded);
            slimChance = slim;
            // Ein umgekehrt angegebener Bereich wird geordnet.
            heightMin = Math.min(min, max);
            // With height [1.2, 0.9], heightMin becomes 0.9 and heightMax 1.2.
            heightMax = Math.max(min, max);
            TycoonCitizens.LOGGER.info("{} Teile fuer das Aussehen geladen", count);
        }

        private static SlotDef parseSlot(String pack, JsonObject json) {
            SlotDef def = new SlotDef();
            // NaN marks an unset chance, so merge can tell it apart from any number given.
            def.chance = json.has("chance") ? GsonHelper.getAsFloat(json, "chance") : UNSET;
            def.colorFrom = json.has("color_from") ? GsonHelper.getAsString(json, "color_from") : null;
            // Null, unlike an empty list, leaves the builds from earlier files in place during
            // merge.
            def.builds = json.has("builds") ? strings(GsonHelper.getAsJsonArray(json, "builds")) : null;
            def.colors.addAll(LookRules.colors(json));

            JsonObject parts = GsonHelper.getAsJsonObject(json, "parts", new JsonObject());
            for (var part : parts.entrySet()) {
                JsonObject partJson = GsonHelper.convertToJsonObject(part.getValue(), part.getKey());
                Set<String> builds = partJson.has("builds")
                        ? strings(GsonHelper.getAsJsonArray(partJson, "builds"))
                        : Set.of();
                // Part ids take the namespace of the file they come from, so the same name in the
                // same namespace in a later file replaces the earlier part.
                def.parts.put(ResourceLocation.fromNamespaceAndPath(pack, part.getKey()),
                        new Part(GsonHelper.getAsInt(partJson, "weight", 1), LookRules.colors(partJson), builds));
            }
            return def;
        }

        private static void merge(SlotDef into, SlotDef from) {
            // Nicht angegebene Werte ueberschreiben nichts.
            if (!Float.isNaN(from.chance)) into.chance = from.chance;
            if (from.colorFrom != null) into.colorFrom = from.colorFrom;
            if (from.builds != null) into.builds = from.builds;
            // Colours from all files are joined in insertion order, without duplicates.
            into.colors.addAll(from.colors);
            // A part with the same id is replaced by the later file's version.
            into.parts.putAll(from.parts);
        }

        private static Set<String> strings(JsonArray array) {
            Set<String> out = new LinkedHashSet<>();
            for (var e : array) out.add(e.getAsString());
            return Set.copyOf(out);
        }
    }

    /** Ob dieses Teil in dieser Schicht wirklich zum Katalog gehoert. */
    public static boolean knows(String slot, ResourceLocation part) {
        // Only the catalog counts here: a part pinned by role rules but absent from the catalog
        // gives false.
        SlotDef def = slots.get(slot);
        return def != null && def.parts.containsKey(part);
    }

    /** Wuerfelt ein Aussehen. Dieselbe Zahl liefert bei gleichem Katalog dasselbe Aussehen. */
    public static CitizenLook roll(long seed, LookRules rule) {
        // Every draw below happens in a fixed order, so adding or moving a draw changes the look
        // of every existing seed.
        RandomSource random = RandomSource.create(seed ^ LOOK_SALT);

        // Erst der Bauplan, denn die Auswahl der Teile haengt davon ab.
        boolean slim = rule.build() != null
                ? rule.build().equals("slim")
                : random.nextFloat() < slimChance;
        String build = slim ? "slim" : "wide";
        // Uniform between heightMin and heightMax: with 0.9 and 1.1 and a draw of 0.5 the height
        // is 1.0.
        float height = heightMin + random.nextFloat() * (heightMax - heightMin);

        Map<String, CitizenLook.Layer> layers = new LinkedHashMap<>();
        Map<String, String> followers = new HashMap<>();

        for (String slot : CitizenLook.SLOTS) {
            SlotDef def = slots.get(slot);
            LookRules.Slot limit = rule.slot(slot);
            // A slot is pinned only when the rule lists parts; a rule giving just colours or a
            // chance still rolls from the catalog.
            boolean pinned = limit != null && !limit.parts().isEmpty();

            // The chance comes first from the rule, then 1 for pinned slots, then the catalog. A
            // slot with neither a rule nor a catalog entry gets 0 and is never filled.
            float chance = limit != null && limit.chance() != null ? limit.chance()
                    : pinned ? 1f : (def != null ? def.chance : 0f);

            // Vorgegebene Teile gelten unabhaengig von den Bauformen der Schicht.
            if (!pinned && def != null && !def.builds.isEmpty() && !def.builds.contains(build)) continue;
            // nextFloat is below 1, so chance 1 always passes and chance 0 never does.
            if (random.nextFloat() >= chance) continue;

            Map<ResourceLocation, Integer> candidates = new LinkedHashMap<>();
            if (pinned) {
                for (ResourceLocation id : limit.parts()) {
                    // Pinned parts keep their catalog weight; a part unknown to the catalog weighs
                    // 1.
                    Part part = def != null ? def.parts.get(id) : null;
                    candidates.put(id, part != null ? part.weight() : 1);
                }
            } else if (def != null) {
                // Parts limited to other builds are left out. If none fits, pick returns null and
                // the slot stays empty.
                def.parts.forEach((id, part) -> {
                    if (part.builds().isEmpty() || part.builds().contains(build))
                        candidates.put(id, part.weight());
                });
            }

            ResourceLocation part = pick(candidates, random);
            if (part == null) continue;

            List<Integer> colors;
            // Rule colours take precedence, and a slot coloured by the rule is not registered to
            // follow color_from.
            if (limit != null && !limit.colors().isEmpty()) {
                colors = limit.colors();
            } else {
                Part known = def != null ? def.parts.get(part) : null;
                // Otherwise the part's own colours are used, and failing those the slot's.
                colors = known != null && !known.colors().isEmpty()
                        ? known.colors()
                        : def != null ? List.copyOf(def.colors) : List.of();
                if (def != null && def.colorFrom != null) followers.put(slot, def.colorFrom);
            }
            // With no colours at all the layer gets a fixed fallback colour and no index is drawn.
            int color = colors.isEmpty() ? 0xC8C8C8 : colors.get(random.nextInt(colors.size()));
            layers.put(slot, new CitizenLook.Layer(slot, part, color));
        }

        // Schichten mit color_from uebernehmen die Farbe ihrer Quellschicht.
        followers.forEach((slot, source) -> {
            // This runs after all slots are rolled, so a slot may follow one that comes later in
            // SLOTS. If the source slot stayed empty, the layer keeps its own colour.
            var from = layers.get(source);
            var layer = layers.get(slot);
            if (from != null && layer != null)
                layers.put(slot, new CitizenLook.Layer(slot, layer.part(), from.color()));
        });

        return new CitizenLook(slim, height, List.copyOf(layers.values()));
    }

    /** Waehlt nach Gewicht, oder gar nicht, wenn nichts wiegt. */
    @Nullable
    private static ResourceLocation pick(Map<ResourceLocation, Integer> candidates, RandomSource random) {
        int total = 0;
        // Negative weights count as 0. Weights 3, 0 and 2 give a total of 5: draws 0 to 2 pick the
        // first part, and 3 to 4 the third.
        for (int weight : candidates.values()) total += Math.max(0, weight);
        if (total <= 0) return null;

        int pick = random.nextInt(total);
        for (var entry : candidates.entrySet()) {
            pick -= Math.max(0, entry.getValue());
            if (pick < 0) return entry.getKey();
        }
        return null;
    }
}
