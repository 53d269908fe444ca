// Stand-in for Minecraft's client: its player, open screen, font, sounds, shift key and frame drawing.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final int width = 400;
    public final int height = 260;
    public LocalPlayer player;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private boolean shiftDown;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host: starts the client. */
    public static Minecraft start() {
        instance = new Minecraft();
        return instance;
    }

    /** Host: this client plays as the given server player. */
    public LocalPlayer join(ServerPlayer server) {
        player = new LocalPlayer(new ClientLevel(), server);
        server.client = player;
        return player;
    }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.init(this, width, height);
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }

    /** Host: the client side of opening a menu: its client menu from the type, and its registered screen. */
    public AbstractContainerMenu openMenu(MenuType<?> type, int containerId, Component title) {
        AbstractContainerMenu menu = type.create(containerId, player.getInventory());
        player.containerMenu = menu;
        setScreen(MenuScreens.create(type, menu, player.getInventory(), title));
        return menu;
    }

    /** Host: draws one frame of the open screen with the mouse at the given point. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }
}
