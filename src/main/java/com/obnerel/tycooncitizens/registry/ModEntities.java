/*
 * Declares the citizen entity type in a deferred register. Calling register with the mod event bus
 * attaches both that register and the attribute listener to the bus. The listener reads CITIZEN,
 * so it depends on that registration having been wired first.
 */
package com.obnerel.tycooncitizens.registry;

import com.obnerel.tycooncitizens.TycoonCitizens;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entity types. */
public final class ModEntities {

    /**
     * Entries added here are created only once the register has been attached to a bus in
     * register.
     */
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, TycoonCitizens.MODID);

    /** The citizen, sized like a player. */
    public static final DeferredHolder<EntityType<?>, EntityType<CitizenEntity>> CITIZEN = ENTITY_TYPES.register("citizen",
            () -> EntityType.Builder.of(CitizenEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).build("citizen"));

    private ModEntities() {
    }

    /** Registers the entity types and hands over the citizen's attributes, both on the mod event bus. */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ModEntities::onAttributes);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Each citizen needs this attribute set, built fresh from CitizenEntity.createAttributes
        // for the registered citizen type.
        event.put(CITIZEN.get(), CitizenEntity.createAttributes().build());
    }
}
