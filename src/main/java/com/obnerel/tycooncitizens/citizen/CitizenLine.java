package com.obnerel.tycooncitizens.citizen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.GsonHelper;

/**
 * One line a citizen may say, from {@code citizens.json}. An empty filter means "all" (except
 * for age, see {@link #fits}), so a line states only what sets it apart from the bare line
 * ({@code {"text": "Phew."}}). {@code key} is a translation key instead of literal text.
 */
public record CitizenLine(String text, @Nullable String key, boolean addressed,
    Set<String> tones, Set<String> moods, Set<String> times, Set<String> bonds, Set<String> ages,
    int weight) {

  public static final Set<String> TONES = Set.of("curt", "friendly", "boastful", "tired");
  public static final Set<String> MOODS = Set.of("good", "neutral", "bad");
  public static final Set<String> TIMES = Set.of("morning", "day", "evening", "night");
  public static final Set<String> BONDS = Set.of("stranger", "known", "friend", "enemy");
  public static final Set<String> AGES = Set.of("baby", "child", "teen", "adult", "senior");

  public static CitizenLine parse(JsonElement element) {
    // A bare string line carries no filters and weight 1, and is addressed when it mentions
    // {player}.
    if (element.isJsonPrimitive()) {
      String text = element.getAsString();
      return new CitizenLine(text, null, text.contains("{player}"),
          Set.of(), Set.of(), Set.of(), Set.of(), Set.of(), 1);
    }
    JsonObject object = GsonHelper.convertToJsonObject(element, "line");
    String key = object.has("key") ? GsonHelper.getAsString(object, "key") : null;
    // With a key the stored text is the key itself, and addressing must be set with "player"
    // because no text is available to scan.
    String text = key != null ? key : GsonHelper.getAsString(object, "text");
    boolean addressed = key != null
        ? GsonHelper.getAsBoolean(object, "player", false)
        : text.contains("{player}");
    return new CitizenLine(text, key, addressed,
        words(object, "tone", TONES), words(object, "mood", MOODS), words(object, "time", TIMES),
        words(object, "bond", BONDS), words(object, "age", AGES),
        Math.max(1, GsonHelper.getAsInt(object, "weight", 1)));
  }

  private static Set<String> words(JsonObject object, String key, Set<String> allowed) {
    if (!object.has(key)) {
      return Set.of();
    }
    JsonArray array;
    // A single word is taken as a one-element list, so "tone": "curt" means ["curt"].
    if (object.get(key).isJsonArray()) {
      array = object.getAsJsonArray(key);
    } else {
      array = new JsonArray();
      array.add(object.get(key));
    }
    Set<String> out = new LinkedHashSet<>();
    for (JsonElement word : array) {
      String value = GsonHelper.convertToString(word, key);
      // An unknown word rejects the whole line, which surfaces typos in pack data.
      if (!allowed.contains(value)) {
        throw new IllegalArgumentException(key + " must be one of " + allowed + ", not " + value);
      }
      out.add(value);
    }
    return Set.copyOf(out);
  }

  /**
   * Whether the line may be said now. A line naming no age is never said by a baby; a baby only
   * says lines tagged "baby".
   */
  public boolean fits(String tone, String mood, String time,
                      @Nullable String bond, String age) {
    // Unlike the other filters, an empty age set does not mean all ages, because babies are left
    // out.
    boolean ageFits = ages.isEmpty() ? !age.equals("baby") : ages.contains(age);
    return ageFits
        && (tones.isEmpty() || tones.contains(tone))
        && (moods.isEmpty() || moods.contains(mood))
        && (times.isEmpty() || times.contains(time))
        && (bonds.isEmpty() || bond != null && bonds.contains(bond));
  }

  /**
   * Selection weight within one say: the base weight, raised for each filter the line sets,
   * boosted 5x for a mood-tagged line when the mood is not neutral, 5x more for a bond-tagged line,
   * and 6x more for an age-tagged line.
   */
  public int score(String mood) {
    int specific = (tones.isEmpty() ? 0 : 1) + (moods.isEmpty() ? 0 : 1)
        + (times.isEmpty() ? 0 : 1) + (bonds.isEmpty() ? 0 : 1);
    int strongMood = moods.isEmpty() || mood.equals("neutral") ? 1 : 5;
    int strongBond = bonds.isEmpty() ? 1 : 5;
    int strongAge = ages.isEmpty() ? 1 : 6;
    // For example, weight 1 with mood and bond tags under a bad mood gives 1 * 5 * 5 * 5 * 1 =
    // 125, against 1 for a bare line.
    return weight * (1 + 2 * specific) * strongMood * strongBond * strongAge;
  }
}
