/*
 * Carries a client GUI action (container id, action, arg and value) to the server and passes it to
 * the open WellaVelMenu. It is registered as a play-to-server payload in QGNetwork. The codec
 * writes the four ints as var-ints, in the order the record declares them.
 */
package dev.wellavel.network;

import dev.wellavel.WellaVel;
import dev.wellavel.menu.WellaVelMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A GUI action sent by the client. It is forwarded to
 * {@link WellaVelMenu#handleAction} when the player's open menu matches the container id.
 */
public record MenuActionPayload(int containerId, int action, int arg, int value) implements CustomPacketPayload {
    public static final Type<MenuActionPayload> TYPE = new Type<>(WellaVel.id("menu_action"));

    /**
     * The order of the fields here is the wire order. Decoding reads the fields back in the same
     * order and hands them to the record constructor.
     */
    public static final StreamCodec<ByteBuf, MenuActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MenuActionPayload::containerId,
            ByteBufCodecs.VAR_INT, MenuActionPayload::action,
            ByteBufCodecs.VAR_INT, MenuActionPayload::arg,
            ByteBufCodecs.VAR_INT, MenuActionPayload::value,
            MenuActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The packet is dropped silently unless the sender is a server player whose open menu is a
     * WellaVelMenu with the same container id. An action sent from a screen that has since closed
     * or been replaced therefore never reaches a newer menu.
     */
    static void handleOnServer(MenuActionPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player
                && player.containerMenu instanceof WellaVelMenu menu
                && menu.containerId == payload.containerId()) {
            menu.handleAction(player, payload.action(), payload.arg(), payload.value());
        }
    }
}
