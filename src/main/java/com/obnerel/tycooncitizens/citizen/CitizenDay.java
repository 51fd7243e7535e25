/*
 * Turns a pack's JSON schedule into three minute spans plus a roam radius and bed flag, then
 * answers which activity a given minute falls in. minuteOfDay converts raw game time into that
 * minute, so callers convert first and then ask activity. Missing keys fall back to DEFAULT field
 * by field, and malformed values throw IllegalArgumentException.
 */
package com.obnerel.tycooncitizens.citizen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnerel.tycooncitizens.api.CitizenActivity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * A pack's daily map, from {@code citizens.json}. Minutes of the day on the vanilla 24000-tick
 * clock, read dial-style: tick 0 is 06:00, 12:00 noon, 18:00 dusk. A span with
 * {@code from > to} wraps midnight; {@code from == to} contains no minutes.
 */
public record CitizenDay(Span sleep, Span work, Span lunch, int roam, boolean beds) {

  /**
   * Minutes in a day; spans, parsing and minuteOfDay all use this unit, so 24:00 is 1440.
   */
  public static final int DAY = 1440;

  /** Sleep 22:00-06:00, work 08:00-17:00 with lunch at noon, roam 12, beds used. */
  public static final CitizenDay DEFAULT = new CitizenDay(
      new Span(22 * 60, 6 * 60),
      new Span(8 * 60, 17 * 60),
      new Span(12 * 60, 13 * 60),
      12, true);

  public record Span(int from, int to) {
    public static final Span NONE = new Span(0, 0);

    public boolean contains(int minute) {
      if (from == to) {
        return false;
      }
      // Wrapping case: 22:00-06:00 is 1320..360, so 23:20 (1400) passes the first test and 01:40
      // (100) the second.
      return from < to ? minute >= from && minute < to : minute >= from || minute < to;
    }
  }

  public CitizenActivity activity(int minute) {
    // Sleep is checked first, so it wins any overlap. Lunch only turns a minute into BREAK when it
    // also lies inside work, so a lunch outside work hours reads as FREE.
    if (sleep.contains(minute)) {
      return CitizenActivity.SLEEP;
    }
    return work.contains(minute)
        ? (lunch.contains(minute) ? CitizenActivity.BREAK : CitizenActivity.WORK)
        : CitizenActivity.FREE;
  }

  /** The minute of the day for this game time. Tick 0 reads as 06:00, tick 18000 as 00:00. */
  public static int minuteOfDay(long dayTime) {
    // Adding 6000 ticks puts tick 0 at (0+6000)*1440/24000 = 360, which is 06:00; floorMod keeps
    // negative times in range.
    long ticks = Math.floorMod(dayTime + 6000L, 24000L);
    return (int) (ticks * DAY / 24000L);
  }

  public static CitizenDay parse(ResourceLocation role, JsonObject root) {
    int roam = GsonHelper.getAsInt(root, "roam", DEFAULT.roam);
    if (roam < 1 || roam > 64) {
      throw new IllegalArgumentException("roam must be 1..64, not " + roam);
    }
    return new CitizenDay(
        span(root, "sleep", DEFAULT.sleep),
        span(root, "work", DEFAULT.work),
        span(root, "break", DEFAULT.lunch),
        roam,
        GsonHelper.getAsBoolean(root, "beds", DEFAULT.beds));
  }

  private static Span span(JsonObject root, String key, Span fallback) {
    if (!root.has(key)) {
      return fallback;
    }
    // An explicit JSON null disables the span, while a missing key keeps the default.
    if (root.get(key).isJsonNull()) {
      return Span.NONE;
    }
    JsonArray pair = GsonHelper.getAsJsonArray(root, key);
    if (pair.size() != 2) {
      throw new IllegalArgumentException(key + " needs [\"HH:MM\", \"HH:MM\"]");
    }
    int from = clock(pair.get(0).getAsString()) % DAY;
    int to = clock(pair.get(1).getAsString());
    // Both ends fold 24:00 to 0, except ["00:00","24:00"], kept as 0..1440 so it covers the whole
    // day instead of becoming empty; ["06:00","24:00"] becomes 360..0 and wraps to midnight.
    return new Span(from, from == 0 && to == DAY ? DAY : to % DAY);
  }

  static int clock(String raw) {
    String[] parts = raw.split(":");
    if (parts.length != 2) {
      throw new IllegalArgumentException("time must be HH:MM, not " + raw);
    }
    int hours = Integer.parseInt(parts[0]);
    int minutes = Integer.parseInt(parts[1]);
    if (hours < 0 || hours > 24 || minutes < 0 || minutes > 59) {
      throw new IllegalArgumentException("time must be HH:MM, not " + raw);
    }
    int minute = hours * 60 + minutes;
    // Hour 24 passes the check above, so this rejects 24:01 and later, leaving 24:00 as the only
    // time past 23:59.
    if (minute > DAY) {
      throw new IllegalArgumentException("time must be HH:MM up to 24:00, not " + raw);
    }
    return minute;
  }

  public static String clock(int minute) {
    return String.format("%02d:%02d", minute / 60, minute % 60);
  }
}
