/*
 * Client-only half of the mod entry point, loaded only on the physical client. Its constructor
 * offers NeoForge's standard configuration screen for this mod and registers the client config
 * spec. Its mod-bus subscriber logs client setup and binds the citizen renderer to the citizen
 * entity type. It also adds a resource reload listener that empties the cached citizen skins, so
 * each resource pack reload starts with no stored faces.
 */
package com.obnerel.tycooncitizens;

import com.obnerel.tycooncitizens.client.CitizenRenderer;
import com.obnerel.tycooncitizens.client.CitizenSkins;
import com.obnerel.tycooncitizens.client.ClientConfig;
import com.obnerel.tycooncitizens.registry.ModEntities;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// Only loaded on the physical client.
@Mod(value = TycoonCitizens.MODID, dist = Dist.CLIENT)
public class TycoonCitizensClient {

    public TycoonCitizensClient(ModContainer container) {
        // The standard config screen, and the client-side settings.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Registered only in this client entry point, so the client settings exist only on the
        // physical client, beside the common config the shared entry point registers.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }

    @EventBusSubscriber(modid = TycoonCitizens.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModBusEvents {

        @SubscribeEvent
        static void onClientSetup(FMLClientSetupEvent event) {
            TycoonCitizens.LOGGER.info("{} client setup", TycoonCitizens.MODID);
        }

        @SubscribeEvent // The renderer for the citizen entity
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The entity type is read from its registry holder when the event fires;
            // CitizenRenderer::new serves as the provider, taking the renderer context the event
            // supplies.
            event.registerEntityRenderer(ModEntities.CITIZEN.get(), CitizenRenderer::new);
        }

        @SubscribeEvent // A resource pack reload puts the faces away for new ones
        static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
            // The cast makes the lambda a ResourceManagerReloadListener, so it runs as that
            // listener's single reload method; it ignores the manager and only clears the skin
            // cache.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> CitizenSkins.clear());
        }
    }
}
