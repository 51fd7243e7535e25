/*
 * Entry point for the mod on both physical sides. The constructor registers the citizen entity
 * type on the mod event bus, registers the common config spec and logs once. A nested subscriber
 * then passes the server reload-listener event to the role definitions and the
 * command-registration event to the citizen commands.
 */
package com.obnerel.tycooncitizens;

import com.mojang.logging.LogUtils;
import com.obnerel.tycooncitizens.citizen.CitizenRoles;
import com.obnerel.tycooncitizens.command.CitizenCommands;
import com.obnerel.tycooncitizens.registry.ModEntities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

@Mod(TycoonCitizens.MODID)
public class TycoonCitizens {
    public static final String MODID = "tycooncitizens";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TycoonCitizens(IEventBus modEventBus, ModContainer modContainer) {
        // The entity type (mod event bus)
        ModEntities.register(modEventBus);

        // Load config file
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("{} loaded", MODID);
    }

    /**
     * With no bus given, this subscriber listens on the game bus, where reload listeners and
     * commands are registered; the entity type instead goes through the mod bus handed to the
     * constructor.
     */
    @EventBusSubscriber(modid = MODID)
    public static class GameBusEvents {

        @SubscribeEvent // Citizen roles
        static void onAddReloadListener(AddReloadListenerEvent event) {
            CitizenRoles.register(event);
        }

        @SubscribeEvent // Citizen commands
        static void onRegisterCommands(RegisterCommandsEvent event) {
            CitizenCommands.register(event);
        }
    }
}
