package com.obnerel.tycooncitizens.citizen;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Families, kept in the overworld's saved data so they survive restarts. A family is an id, a
 * last name and a roster of (member, relation).
 */
public final class CitizenFamilies extends SavedData {

  private static final String ID = "tycooncitizens_families";

  /** A family: its id, shared last name, and each member's relation. */
  public record Family(UUID id, String lastName, Map<UUID, String> members) {
    public Family snapshot() {
      // A LinkedHashMap copy keeps join order, which is also the order the roster is saved in.
      return new Family(id, lastName, Collections.unmodifiableMap(new LinkedHashMap<>(members)));
    }
  }

  private final Map<UUID, Family> families = new HashMap<>();

  public static CitizenFamilies get(MinecraftServer server) {
    // Always stored on the overworld, so every dimension shares one family table.
    return server.overworld().getDataStorage()
        .computeIfAbsent(new SavedData.Factory<>(CitizenFamilies::new, CitizenFamilies::load), ID);
  }

  /** Found a new family named {@code lastName}, returning its id. */
  public UUID create(String lastName) {
    UUID id = UUID.randomUUID();
    // Each new family starts with no members and only goes away through leave.
    families.put(id, new Family(id, lastName, new LinkedHashMap<>()));
    setDirty();
    return id;
  }

  @Nullable
  public Family get(UUID id) {
    return families.get(id);
  }

  /** Enroll {@code member} in {@code family} with the given relation, replacing any earlier one. */
  void join(UUID family, UUID member, String relation) {
    Family f = families.get(family);
    // An unknown family id is ignored without an error.
    if (f != null) {
      f.members().put(member, relation);
      setDirty();
    }
  }

  /** Drop {@code member} from {@code family}, removing the family outright once it is empty. */
  void leave(UUID family, UUID member) {
    Family f = families.get(family);
    if (f == null) {
      return;
    }
    f.members().remove(member);
    // Emptying a family deletes it, so its id no longer resolves through get.
    if (f.members().isEmpty()) {
      families.remove(family);
    }
    // Marked dirty even when the member was not on the roster.
    setDirty();
  }

  /** The id of the family {@code member} belongs to, or {@code null} if they belong to none. */
  @Nullable
  public UUID familyOf(UUID member) {
    // A linear scan that returns the first family found; if a member is enrolled in several
    // families, which one comes back depends on map order.
    for (Family f : families.values()) {
      if (f.members().containsKey(member)) {
        return f.id();
      }
    }
    return null;
  }

  /** The number of live families. */
  public int count() {
    return families.size();
  }

  private static CitizenFamilies load(CompoundTag tag, HolderLookup.Provider registries) {
    CitizenFamilies data = new CitizenFamilies();
    // Entries without an Id are dropped, and so are members without a Citizen UUID.
    for (Tag t : tag.getList("Families", Tag.TAG_COMPOUND)) {
      CompoundTag f = (CompoundTag) t;
      if (!f.hasUUID("Id")) {
        continue;
      }
      Map<UUID, String> members = new LinkedHashMap<>();
      for (Tag m : f.getList("Members", Tag.TAG_COMPOUND)) {
        CompoundTag member = (CompoundTag) m;
        if (member.hasUUID("Citizen")) {
          members.put(member.getUUID("Citizen"), member.getString("Relation"));
        }
      }
      UUID id = f.getUUID("Id");
      data.families.put(id, new Family(id, f.getString("LastName"), members));
    }
    return data;
  }

  @Override
  public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
    ListTag list = new ListTag();
    for (Family f : families.values()) {
      CompoundTag entry = new CompoundTag();
      entry.putUUID("Id", f.id());
      entry.putString("LastName", f.lastName());
      ListTag members = new ListTag();
      f.members().forEach((citizen, relation) -> {
        CompoundTag member = new CompoundTag();
        member.putUUID("Citizen", citizen);
        member.putString("Relation", relation);
        members.add(member);
      });
      entry.put("Members", members);
      list.add(entry);
    }
    tag.put("Families", list);
    return tag;
  }
}
