package com.obnerel.tycooncitizens.citizen;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

/**
 * What a citizen remembers of players: per player, a personal relation (-100..100), a rumor
 * standing (-100..100) that eases back toward neutral over time, the two folded into one read on
 * the player, visit counts and numeric counters whose keys are owned by addons. Forgetting is
 * bounded: past 64 players the least recently touched goes, rumor included.
 */
public final class CitizenMemory {

  private static final int LIMIT = 64;

  /** Rumor fades to half its strength after this many game ticks (three in-game days). */
  private static final double RUMOR_HALF_LIFE = 72000.0;

  private static final String TAG_PLAYER = "Player";
  private static final String TAG_NAME = "Name";
  private static final String TAG_VISITS = "Visits";
  private static final String TAG_LAST_SEEN = "LastSeen";
  private static final String TAG_RELATION = "Relation";
  private static final String TAG_RUMOR = "Rumor";
  private static final String TAG_RUMOR_TIME = "RumorTime";
  private static final String TAG_COUNTS = "Counts";

  /** One remembered player. */
  public static final class Entry {
    private final UUID player;
    private String name;
    private int visits;
    private long lastSeen;
    private int relation;
    private double rumor;
    private long rumorTime;
    private final Map<String, Integer> counts = new HashMap<>();

    Entry(UUID player, String name) {
      this.player = player;
      this.name = name;
    }

    public UUID player() {
      return player;
    }

    public String name() {
      return name;
    }

    public int visits() {
      return visits;
    }

    public long lastSeen() {
      return lastSeen;
    }

    /** The personal relation. */
    public int relation() {
      return relation;
    }

    public void changeRelation(int delta) {
      relation = clamp(relation + delta);
    }

    /** The rumor standing, fading back to neutral. */
    public int rumor(long now) {
      // Decay is worked out from rumorTime on every read, and the stored value changes only when
      // hear is called; a now earlier than rumorTime counts as no time passed.
      double faded = rumor * Math.pow(0.5, Math.max(0L, now - rumorTime) / RUMOR_HALF_LIFE);
      return (int) Math.round(faded);
    }

    void hear(int delta, long now) {
      // The faded value is committed first, then the delta is added and clamped, so the clock
      // restarts from now.
      rumor = Math.max(-100.0, Math.min(100.0, (double) rumor(now) + delta));
      rumorTime = now;
    }

    /** The read the citizen acts on: rumor counts half as much as the relation. */
    public int attitude(long now) {
      // Integer division truncates toward zero, so a rumor of -3 adds only -1.
      return clamp(relation + rumor(now) / 2);
    }

    /** The bond word for this player, from the read the citizen acts on. */
    public String bond(long now) {
      int attitude = attitude(now);
      if (attitude >= 40) {
        return "friend";
      }
      if (attitude <= -40) {
        return "enemy";
      }
      // Below the friend and enemy thresholds, a player with no visits is a stranger even when
      // their standing is not zero.
      return visits == 0 ? "stranger" : "known";
    }

    /** An addon-owned counter, zero unless something counted here. */
    public int count(String key) {
      return counts.getOrDefault(key, 0);
    }

    public void add(String key, int amount) {
      // Counters are summed without any bound, so very large totals can overflow int.
      counts.merge(key, amount, Integer::sum);
    }

    public Map<String, Integer> counts() {
      return Map.copyOf(counts);
    }

    void visit(String name, long now) {
      this.name = name;
      visits++;
      lastSeen = now;
    }

    private static int clamp(int value) {
      return Math.max(-100, Math.min(100, value));
    }
  }

  private final Map<UUID, Entry> entries = new HashMap<>();

  /** The existing entry for a player, without creating one. */
  @Nullable
  public Entry get(UUID player) {
    return entries.get(player);
  }

  /** The entry for a player, created empty on first sight. */
  public Entry of(UUID player, String name) {
    Entry entry = entries.computeIfAbsent(player, id -> new Entry(id, name));
    // Over 64 entries, the one with the oldest lastSeen or rumorTime, whichever is later, is
    // evicted; the entry just fetched is never the one dropped.
    if (entries.size() > LIMIT) {
      entries.values().stream()
          .filter(other -> other != entry)
          .min(Comparator.comparingLong(other -> Math.max(other.lastSeen, other.rumorTime)))
          .ifPresent(oldest -> entries.remove(oldest.player));
    }
    return entry;
  }

  public List<Entry> all() {
    return List.copyOf(entries.values());
  }

  public ListTag save() {
    ListTag list = new ListTag();
    for (Entry entry : entries.values()) {
      CompoundTag tag = new CompoundTag();
      tag.put(TAG_PLAYER, NbtUtils.createUUID(entry.player));
      tag.putString(TAG_NAME, entry.name);
      tag.putInt(TAG_VISITS, entry.visits);
      tag.putLong(TAG_LAST_SEEN, entry.lastSeen);
      tag.putInt(TAG_RELATION, entry.relation);
      // The raw rumor and its timestamp are saved rather than the faded value, so decay resumes
      // from the same point after loading.
      tag.putDouble(TAG_RUMOR, entry.rumor);
      tag.putLong(TAG_RUMOR_TIME, entry.rumorTime);
      CompoundTag counts = new CompoundTag();
      entry.counts.forEach(counts::putInt);
      tag.put(TAG_COUNTS, counts);
      list.add(tag);
    }
    return list;
  }

  public void load(ListTag list) {
    entries.clear();
    for (int i = 0; i < list.size(); i++) {
      CompoundTag tag = list.getCompound(i);
      if (!tag.hasUUID(TAG_PLAYER)) {
        continue;
      }
      Entry entry = new Entry(tag.getUUID(TAG_PLAYER), tag.getString(TAG_NAME));
      entry.visits = tag.getInt(TAG_VISITS);
      entry.lastSeen = tag.getLong(TAG_LAST_SEEN);
      entry.relation = tag.getInt(TAG_RELATION);
      entry.rumor = tag.getDouble(TAG_RUMOR);
      entry.rumorTime = tag.getLong(TAG_RUMOR_TIME);
      CompoundTag counts = tag.getCompound(TAG_COUNTS);
      for (String key : counts.getAllKeys()) {
        // Only integer values are kept, and other tag types are skipped.
        if (counts.contains(key, Tag.TAG_INT)) {
          entry.counts.put(key, counts.getInt(key));
        }
      }
      entries.put(entry.player, entry);
    }
  }
}
