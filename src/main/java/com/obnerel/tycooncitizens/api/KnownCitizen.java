package com.obnerel.tycooncitizens.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A citizen snapshot from the citizen registry index that works even when the
 * entity is unloaded.
 *
 * @param loaded    whether the entity is currently loaded
 * @param dimension the last known dimension
 */
public record KnownCitizen(UUID id, ResourceKey<Level> dimension, BlockPos pos, ResourceLocation role, boolean loaded) {
}
