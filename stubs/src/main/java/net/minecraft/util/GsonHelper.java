// Stand-in: typed reads from JSON objects that fail with a readable message.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonSyntaxException wrong(String name, String type, JsonElement element) {
        // The message quotes the element itself, where vanilla describes its kind, such as an
        // array.
        return new JsonSyntaxException("Expected " + name + " to be a " + type + ", was " + element);
    }

    private static JsonElement member(JsonObject object, String name) {
        if (!object.has(name)) {
            throw new JsonSyntaxException("Missing " + name);
        }
        return object.get(name);
    }

    public static JsonObject convertToJsonObject(JsonElement element, String name) {
        if (!element.isJsonObject()) {
            throw wrong(name, "JsonObject", element);
        }
        return element.getAsJsonObject();
    }

    public static JsonArray convertToJsonArray(JsonElement element, String name) {
        if (!element.isJsonArray()) {
            throw wrong(name, "JsonArray", element);
        }
        return element.getAsJsonArray();
    }

    public static String convertToString(JsonElement element, String name) {
        if (!element.isJsonPrimitive()) {
            throw wrong(name, "string", element);
        }
        return element.getAsString();
    }

    private static JsonElement primitive(JsonObject object, String name, String type) {
        JsonElement element = member(object, name);
        // A boolean here must be a JSON true or false; vanilla accepts any primitive and reads it
        // with getAsBoolean, so the string "true" passes there.
        if (!element.isJsonPrimitive() || type.equals("boolean") != element.getAsJsonPrimitive().isBoolean()
                || type.equals("number") && !element.getAsJsonPrimitive().isNumber()) {
            throw wrong(name, type, element);
        }
        return element;
    }

    public static String getAsString(JsonObject object, String name) {
        return convertToString(member(object, name), name);
    }

    public static boolean getAsBoolean(JsonObject object, String name, boolean fallback) {
        return object.has(name) ? primitive(object, name, "boolean").getAsBoolean() : fallback;
    }

    public static int getAsInt(JsonObject object, String name, int fallback) {
        return object.has(name) ? primitive(object, name, "number").getAsInt() : fallback;
    }

    public static float getAsFloat(JsonObject object, String name) {
        return primitive(object, name, "number").getAsFloat();
    }

    public static JsonArray getAsJsonArray(JsonObject object, String name) {
        return convertToJsonArray(member(object, name), name);
    }

    public static JsonArray getAsJsonArray(JsonObject object, String name, JsonArray fallback) {
        return object.has(name) ? getAsJsonArray(object, name) : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject object, String name) {
        return convertToJsonObject(member(object, name), name);
    }

    public static JsonObject getAsJsonObject(JsonObject object, String name, JsonObject fallback) {
        return object.has(name) ? getAsJsonObject(object, name) : fallback;
    }
}
