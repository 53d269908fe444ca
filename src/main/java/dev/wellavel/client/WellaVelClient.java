/*
 * Client-only entry point for the same mod id. It registers the client config and the generic
 * configuration screen, binds the gate menu type to WellaVelScreen, and attaches the tooltip
 * handler to the game event bus.
 */
package dev.wellavel.client;

import dev.wellavel.WellaVel;
import dev.wellavel.config.QGClientConfig;
import dev.wellavel.registry.QGRegistries;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = WellaVel.MOD_ID, dist = Dist.CLIENT)
public final class WellaVelClient {
    public WellaVelClient(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, QGClientConfig.SPEC);
        // NeoForge's ConfigurationScreen builds its UI from the registered config specs, so the
        // client settings need no hand-written screen.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modBus.addListener(WellaVelClient::registerScreens);

        NeoForge.EVENT_BUS.addListener(TooltipHandler::onItemTooltip);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // A menu type must be bound to a screen during RegisterMenuScreensEvent. Without this
        // binding, the client has no screen to show when the gate menu is opened.
        event.register(QGRegistries.QUOTA_GATE_MENU.get(),
                (menu, inventory, title) -> new WellaVelScreen(menu, inventory, title));
    }
}
