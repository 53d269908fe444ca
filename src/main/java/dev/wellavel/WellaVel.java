/*
 * Common mod entry point. The constructor registers the registries and the server config, and
 * hooks data, capability, creative-tab and network setup onto the mod event bus. It also attaches
 * the gate's break lock to the game event bus. The id helper builds identifiers under the
 * quota_gate namespace.
 */
package dev.wellavel;

import dev.wellavel.block.WellaVelBlock;
import dev.wellavel.config.QGConfig;
import dev.wellavel.data.QGData;
import dev.wellavel.network.QGNetwork;
import dev.wellavel.registry.QGRegistries;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(WellaVel.MOD_ID)
public final class WellaVel {
    public static final String MOD_ID = "quota_gate";

    /**
     * Identifiers always use MOD_ID as their namespace; for example, id("card") yields
     * quota_gate:card.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    public WellaVel(IEventBus modBus, ModContainer container) {
        QGRegistries.register(modBus);
        container.registerConfig(ModConfig.Type.SERVER, QGConfig.SPEC);

        modBus.addListener(QGData::onRegister);
        modBus.addListener(QGRegistries::onRegisterCapabilities);
        modBus.addListener(QGRegistries::onBuildCreativeTab);
        modBus.addListener(QGNetwork::register);

        // The break lock goes on the game event bus rather than the mod bus, because block-break
        // events fire during play and not during loading.
        NeoForge.EVENT_BUS.addListener(WellaVelBlock::onBreakBlock);
    }
}
