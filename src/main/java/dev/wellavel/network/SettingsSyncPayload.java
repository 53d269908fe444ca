/*
 * Pushes a full QuotaSettings snapshot for a container id from server to client. The client
 * handler installs it into the matching open WellaVelMenu through setClientSettings.
 */
package dev.wellavel.network;

import dev.wellavel.WellaVel;
import dev.wellavel.menu.WellaVelMenu;
import dev.wellavel.rules.QuotaSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Authoritative settings snapshot pushed to a player who has the menu open. */
public record SettingsSyncPayload(int containerId, QuotaSettings settings) implements CustomPacketPayload {
    public static final Type<SettingsSyncPayload> TYPE = new Type<>(WellaVel.id("settings_sync"));

    /**
     * This uses RegistryFriendlyByteBuf because QuotaSettings.STREAM_CODEC is built from the codec
     * with registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SettingsSyncPayload::containerId,
            QuotaSettings.STREAM_CODEC, SettingsSyncPayload::settings,
            SettingsSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Applied only when a client player exists and its open menu is a WellaVelMenu with the
     * matching container id. A snapshot that arrives after the screen closed or changed is
     * discarded.
     */
    static void handleOnClient(SettingsSyncPayload payload, IPayloadContext context) {
        if (context.player() != null
                && context.player().containerMenu instanceof WellaVelMenu menu
                && menu.containerId == payload.containerId()) {
            menu.setClientSettings(payload.settings());
        }
    }
}
