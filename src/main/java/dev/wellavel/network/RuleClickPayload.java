/*
 * Sends the rule card the player clicked, tagged with the container id, from client to server.
 * There it is passed to WellaVelMenu.handleRuleClick.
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

/** A click on a rule card, forwarded to the player's open gate menu. */
public record RuleClickPayload(int containerId, int card) implements CustomPacketPayload {
    public static final Type<RuleClickPayload> TYPE = new Type<>(WellaVel.id("rule_click"));

    /**
     * Encodes containerId and then card as var-ints. Decoding reads them back in the same order
     * into the record constructor.
     */
    public static final StreamCodec<ByteBuf, RuleClickPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RuleClickPayload::containerId,
            ByteBufCodecs.VAR_INT, RuleClickPayload::card,
            RuleClickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Ignored unless the sender is a server player whose open menu is a WellaVelMenu with this
     * containerId, so clicks meant for a closed screen are dropped.
     */
    static void handleOnServer(RuleClickPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player
                && player.containerMenu instanceof WellaVelMenu menu
                && menu.containerId == payload.containerId()) {
            menu.handleRuleClick(player, payload.card());
        }
    }
}
