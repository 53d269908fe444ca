// Stand-in for NeoForge's ClientPacketDistributor: sends payloads from the client to its server player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        // Delivered at once by a direct call, not over a network connection.
        PayloadRegistrar.deliver(true, payload, Minecraft.getInstance().player.server);
        for (CustomPacketPayload p : more) {
            PayloadRegistrar.deliver(true, p, Minecraft.getInstance().player.server);
        }
    }
}
