/*
 * Registers the mod's three payloads with NeoForge under one version string. Two of them go from
 * client to server (rule click and menu action), and one goes from server to client (settings
 * sync).
 */
package dev.wellavel.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Single registration point for every mod payload. */
public final class QGNetwork {
    private QGNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this single version string "1".
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(RuleClickPayload.TYPE, RuleClickPayload.STREAM_CODEC,
                (payload, context) -> RuleClickPayload.handleOnServer(payload, context));
        registrar.playToServer(MenuActionPayload.TYPE, MenuActionPayload.STREAM_CODEC,
                (payload, context) -> MenuActionPayload.handleOnServer(payload, context));
        registrar.playToClient(SettingsSyncPayload.TYPE, SettingsSyncPayload.STREAM_CODEC,
                (payload, context) -> SettingsSyncPayload.handleOnClient(payload, context));
    }
}
