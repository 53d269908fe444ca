// The host's part, short: loads the mod into the stand-in game and plays a short session with it.
package example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class Session {
    private Session() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        ModContainer mod = ModLoader.load(gameDir, true);
        String ns = mod.getModId();
        System.out.println("Loaded mod " + ns);
        System.out.println("  block " + BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath(ns, "quota_gate")).getName().getString());
        System.out.println("  items " + BuiltInRegistries.ITEM.getKey(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(ns, "quota_gate")))
                + ", " + BuiltInRegistries.ITEM.getKey(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(ns, "quota_card"))));
        System.out.println("  block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath(ns, "quota_gate"))));
        System.out.println("  menu " + BuiltInRegistries.MENU.getKey(BuiltInRegistries.MENU.getValue(Identifier.fromNamespaceAndPath(ns, "quota_gate"))));
        System.out.println("  component " + BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.fromNamespaceAndPath(ns, "settings")));
        for (ModConfig config : mod.getConfigs()) {
            System.out.print("  config " + config.getFileName() + ":");
            config.getSpec().getValues().forEach(v -> System.out.print(" " + v.getName() + "=" + v.get()));
            System.out.println();
        }
        for (String payload : new String[] {"rule_click", "menu_action", "settings_sync"}) {
            System.out.println("  payload " + ns + ":" + payload);
        }
        System.out.println("  functional tab " + CreativeModeTabs.TABS.get(CreativeModeTabs.FUNCTIONAL_BLOCKS).getDisplayItems());

        // A chest with a gate in front of it, placed by a player from the item.
        ServerLevel level = new ServerLevel();
        ServerPlayer alex = level.addPlayer("Alex");
        Minecraft.getInstance().join(alex);
        BlockPos chestPos = new BlockPos(0, 64, 0);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        BlockPos gatePos = place(alex, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(ns, "quota_gate"))), chestPos, Direction.UP);

        // Open the gate's screen, pick up iron ingots and click the first card: a rule of 64 iron ingots.
        alex.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 64));
        alex.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(gatePos, Direction.NORTH));
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        int left = (Minecraft.getInstance().width - 176) / 2;
        int top = (Minecraft.getInstance().height - 252) / 2;
        screen.mouseClicked(left + 8 + 4, top + 174 + 4, 0);
        screen.mouseClicked(left + 7 + 4, top + 42 + 4, 0);
        screen.mouseClicked(left + 8 + 4, top + 174 + 4, 0);
        level.tick();
        System.out.println("Screen: set rule " + screen.getMenu().slots.get(36).getItem());

        // 100 ingots pushed into the gate's top side.
        ResourceHandler<ItemResource> input = level.getCapability(Capabilities.Item.BLOCK, gatePos, Direction.UP);
        int passed;
        try (Transaction tx = Transaction.openRoot()) {
            passed = input.insert(0, ItemResource.of(Items.IRON_INGOT), 100, tx);
            tx.commit();
        }
        level.tick(3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        System.out.println("Pushed 100 iron ingots: " + chest.items.getAmountAsLong(0) + " reached the chest, " + (100 - passed) + " were refused, comparator signal "
                + level.getBlockState(gatePos).getAnalogOutputSignal(level, gatePos, Direction.UP));

        // Type a new limit into the first card's field.
        screen.mouseClicked(left + 5 + 20 + 4, top + 40 + 2 + 4, 0);
        for (char c : "32".toCharArray()) {
            screen.charTyped(c);
        }
        screen.keyPressed(new net.minecraft.client.input.KeyEvent(259));
        screen.keyPressed(new net.minecraft.client.input.KeyEvent(259));
        screen.keyPressed(new net.minecraft.client.input.KeyEvent(259));
        screen.keyPressed(new net.minecraft.client.input.KeyEvent(259));
        for (char c : "32".toCharArray()) {
            screen.charTyped(c);
        }
        screen.keyPressed(new net.minecraft.client.input.KeyEvent(257));
        level.tick();
        GuiGraphicsExtractor frame = Minecraft.getInstance().renderFrame(left + 30, top + 50);
        Path png = Path.of("target", "quota_gate_screen.png");
        Files.createDirectories(png.getParent());
        frame.save(png);
        System.out.println("Screen texts: " + frame.texts);
        System.out.println("Saved a frame of the screen to " + png);
        screen.onClose();

        // Copy the gate's settings onto a card and paste them on a second gate.
        ItemStack card = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(ns, "quota_card")));
        alex.setItemInHand(InteractionHand.MAIN_HAND, card);
        alex.setShiftKeyDown(true);
        alex.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(gatePos, Direction.UP));
        alex.setShiftKeyDown(false);
        BlockPos chest2 = new BlockPos(5, 64, 0);
        level.setBlock(chest2, Blocks.CHEST.defaultBlockState(), 3);
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(ns, "quota_gate"))));
        BlockPos gate2 = place(alex, alex.getItemInHand(InteractionHand.MAIN_HAND), chest2, Direction.UP);
        alex.setItemInHand(InteractionHand.MAIN_HAND, card);
        alex.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(gate2, Direction.UP));
        for (Component message : alex.overlayMessages) {
            System.out.println("Overlay: " + message.getString());
        }
    }

    private static BlockPos place(ServerPlayer player, ItemStack stack, BlockPos against, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(against, face));
        return against.relative(face);
    }
}
