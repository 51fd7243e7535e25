package com.obnerel.tycooncitizens.citizen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A rendered look: layered parts, one per {@code slot}. An empty look renders the bare base.
 *
 * @param slim whether the arms take the slim modelling
 * @param height the uniform model scale
 * @param layers the parts to draw
 */
public record CitizenLook(boolean slim, float height, List<Layer> layers) {

  /** The slots a layer may name. Anything else is ignored on load. */
  public static final List<String> SLOTS =
      List.of("body", "face", "legs", "feet", "torso", "beard", "hair", "outfit");

  /** Bare base, no layers. */
  public static final CitizenLook NONE = new CitizenLook(false, 1.0F, List.of());

  /**
   * One drawn part in a slot, tinted by {@code color} (RGB).
   */
  public record Layer(String slot, ResourceLocation part, int color) {}

  public boolean isEmpty() {
    return layers.isEmpty();
  }

  private static final String TAG_SLIM = "Slim";
  private static final String TAG_HEIGHT = "Height";
  private static final String TAG_LAYERS = "Layers";
  private static final String TAG_SLOT = "Slot";
  private static final String TAG_PART = "Part";
  private static final String TAG_COLOR = "Color";

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.putBoolean(TAG_SLIM, slim);
    tag.putFloat(TAG_HEIGHT, height);
    ListTag list = new ListTag();
    for (Layer layer : layers) {
      CompoundTag entry = new CompoundTag();
      entry.putString(TAG_SLOT, layer.slot());
      entry.putString(TAG_PART, layer.part().toString());
      entry.putInt(TAG_COLOR, layer.color());
      list.add(entry);
    }
    tag.put(TAG_LAYERS, list);
    return tag;
  }

  public static CitizenLook load(CompoundTag tag) {
    // Without a layer list the tag is read as no look at all, and Slim and Height are ignored.
    if (!tag.contains(TAG_LAYERS, Tag.TAG_LIST)) {
      return CitizenLook.NONE;
    }
    List<Layer> layers = new ArrayList<>();
    ListTag list = tag.getList(TAG_LAYERS, Tag.TAG_COMPOUND);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.getCompound(i);
      ResourceLocation part = ResourceLocation.tryParse(entry.getString(TAG_PART));
      // Unparsable parts and unknown slots are skipped one by one; the rest of the look still
      // loads.
      if (part == null || !SLOTS.contains(entry.getString(TAG_SLOT))) {
        continue;
      }
      layers.add(new Layer(entry.getString(TAG_SLOT), part, entry.getInt(TAG_COLOR)));
    }
    // Height defaults to 1.0 when absent, since a plain read would give 0.
    float height = tag.contains(TAG_HEIGHT) ? tag.getFloat(TAG_HEIGHT) : 1.0F;
    return new CitizenLook(tag.getBoolean(TAG_SLIM), height, List.copyOf(layers));
  }

  /**
   * How many grey steps an age carries: none below 45, then one more every eight years, up to
   * four.
   */
  public static int greyStep(int years) {
    // For example, age 45 gives 1, 53 gives 2, 69 gives 4, and anything older stays at 4.
    return years < 45 ? 0 : Math.min(4, (years - 45) / 8 + 1);
  }

  // the grey that hair and beards fade toward
  private static final int GREY = 0xC4C2BE;

  /**
   * The look as it shows at an age: from 45 the hair and beard grey one notch per step, and below
   * sixteen a beard is not worn. Only those layers are touched; the layer order is preserved.
   *
   * @param years the citizen's age in years
   * @return the adjusted look, or {@code this} when nothing changes
   */
  public CitizenLook aged(int years) {
    int grey = greyStep(years);
    // This returns the same instance only when the look is neither grey nor too young for a beard.
    if (grey == 0 && years >= 16) {
      return this;
    }
    List<Layer> shown = new ArrayList<>(layers.size());
    for (Layer layer : layers) {
      if (layer.slot().equals("beard") && years < 16) {
        continue;
      }
      if (grey > 0 && (layer.slot().equals("hair") || layer.slot().equals("beard"))) {
        // Each step moves 22% toward grey, so step 4 lands 88% of the way there.
        shown.add(new Layer(layer.slot(), layer.part(), toward(layer.color(), GREY, grey * 0.22F)));
        continue;
      }
      shown.add(layer);
    }
    return new CitizenLook(slim, height, List.copyOf(shown));
  }

  /** A colour blended the given share of the way to the target. */
  private static int toward(int rgb, int target, float share) {
    int r = mix((rgb >> 16) & 0xFF, (target >> 16) & 0xFF, share);
    int g = mix((rgb >> 8) & 0xFF, (target >> 8) & 0xFF, share);
    int b = mix(rgb & 0xFF, target & 0xFF, share);
    return (r << 16) | (g << 8) | b;
  }

  private static int mix(int from, int to, float share) {
    // For example, a channel going from 0 toward 196 with share 0.22 gives 43.12, rounded to 43.
    return Math.round(from + (to - from) * share);
  }

  /**
   * The skin-composition cache key, deterministic over arm width and the drawn layers (colour
   * included).
   */
  public String textureKey() {
    StringBuilder key = new StringBuilder(slim ? "slim" : "wide");
    for (Layer layer : layers) {
      key.append('|').append(layer.slot()).append('=').append(layer.part()).append('#')
          .append(Integer.toHexString(layer.color() & 0xFFFFFF));
    }
    return key.toString();
  }
}
