// Stand-in for Minecraft's LocalPlayer: the client's player, linked to its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getUUID(), server.getScoreboardName());
        this.server = server;
    }

    @Override
    public void closeContainer() {
        // Minecraft's LocalPlayer also sends a close packet to the server; this stub sends none.
        super.closeContainer();
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
    }
}
