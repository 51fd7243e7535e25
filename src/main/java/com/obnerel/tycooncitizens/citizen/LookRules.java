/*
 * Holds a role's appearance limits read from JSON: an optional fixed build and, per known slot,
 * pinned parts, colours and a chance, which LookCatalog.roll applies on top of the catalog. parse
 * throws on a build other than wide or slim and on a malformed colour. colors and parseColor are
 * shared with the catalog loader.
 */
package com.obnerel.tycooncitizens.citizen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnerel.tycooncitizens.TycoonCitizens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Die Regeln, die ein Beruf fuers Aussehen mitbringt.
 */
public record LookRules(@Nullable String build, Map<String, Slot> slots) {

    /**
     * No limits, so roll takes everything from the catalog.
     */
    public static final LookRules NONE = new LookRules(null, Map.of());

    /**
     * Was fuer eine Schicht erlaubt ist.
     *
     * @param parts alle, aus denen gewuerfelt werden darf - je mit dem Gewicht, das sie im Katalog
     *     haben.
     * @param colors woraus sie gefaerbt sind.
     */
    public record Slot(List<ResourceLocation> parts, List<Integer> colors, @Nullable Float chance) {
    }

    @Nullable
    public Slot slot(String name) {
        // Null when the role says nothing about this slot.
        return slots.get(name);
    }

    public static LookRules parse(ResourceLocation role, JsonObject json) {
        String build = null;
        if (json.has("build")) {
            build = GsonHelper.getAsString(json, "build");
            // Without this check, roll would treat any other string as the wide build.
            if (!build.equals("wide") && !build.equals("slim"))
                throw new IllegalArgumentException("build must be wide or slim, not " + build);
        }

        Map<String, Slot> slots = new HashMap<>();
        for (var entry : json.entrySet()) {
            String slot = entry.getKey();
            // The build key and keys starting with an underscore are not slots.
            if (slot.equals("build") || slot.startsWith("_")) continue;

            if (!CitizenLook.SLOTS.contains(slot)) {
                TycoonCitizens.LOGGER.warn("Rolle {}: unbekannte Schicht '{}' im Aussehen", role, slot);
                continue;
            }

            JsonObject def = GsonHelper.convertToJsonObject(entry.getValue(), slot);
            List<ResourceLocation> parts = new ArrayList<>();
            for (var e : GsonHelper.getAsJsonArray(def, "parts", new JsonArray())) {
                // ResourceLocation.parse puts an id without a namespace into the minecraft
                // namespace, while catalog parts carry their pack's namespace, so pinned ids must
                // match that namespace to get catalog weights and colours.
                parts.add(ResourceLocation.parse(GsonHelper.convertToString(e, "part")));
            }

            // Null heisst: die Chance aus dem Katalog gilt, bei vorgegebenen Teilen 1.
            Float chance = def.has("chance") ? GsonHelper.getAsFloat(def, "chance") : null;

            // Empty parts leave the slot unpinned, and empty colours leave the colours to the
            // catalog.
            slots.put(slot, new Slot(List.copyOf(parts), colors(def), chance));
        }
        return new LookRules(build, Map.copyOf(slots));
    }

    static List<Integer> colors(JsonObject json) {
        List<Integer> out = new ArrayList<>();
        for (var e : GsonHelper.getAsJsonArray(json, "colors", new JsonArray())) {
            out.add(parseColor(GsonHelper.convertToString(e, "color")));
        }
        return List.copyOf(out);
    }

    /**
     * The leading # is optional, but exactly six hex digits are required, so "#ff8800" gives
     * 0xFF8800. Non-hex digits make parseInt throw NumberFormatException.
     */
    static int parseColor(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        if (digits.length() != 6)
            throw new IllegalArgumentException("colour must be #rrggbb, not " + hex);
        return Integer.parseInt(digits, 16);
    }
}
