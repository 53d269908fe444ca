// The host's part, short: loads the mod into the stand-in game and plays a short session with it.
package example;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Runs one scripted session from start to finish. It prints what the loaded mod registered, then
 * has a player, the client screen and the world place, configure, feed and copy a gate, printing
 * what each step leaves behind.
 */
public final class Session {
    private Session() {
    }

    public static void main(String[] args) throws Exception {
        // The mod directory is the first argument, or "run" when none is given; the true flag is
        // the same one the tests pass when they load the mod as a client.
        ModContainer mod = ModLoader.load(Path.of(args.length > 0 ? args[0] : "run"), true);
        System.out.println("Loaded " + mod.getModId());
        // Walks every built-in registry and keeps only entries whose key namespace equals the mod
        // id, so entries from other namespaces are skipped.
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            registry.forEach(entry -> {
                // The registry is typed with a wildcard, so its own entries cannot be passed
                // straight to getKey; the key helper below bridges that.
                Identifier id = key(registry, entry);
                if (id.getNamespace().equals(mod.getModId())) {
                    System.out.println("  " + registry.key().location().getPath() + " " + id);
                }
            });
        }
        for (ModConfig config : mod.getConfigs()) {
            System.out.print("  config " + config.getFileName() + ":");
            // Prints one line per config file, holding each of its values as name=value.
            config.getSpec().getValues().forEach(v -> System.out.print(" " + v.getName() + "=" + v.get()));
            System.out.println();
        }
        // registered(true) gives the server-bound payload ids and registered(false) the
        // client-bound ones, matching the labels printed.
        System.out.println("  payloads to server " + PayloadRegistrar.registered(true) + ", to client " + PayloadRegistrar.registered(false));
        System.out.println("  functional tab " + CreativeModeTabs.TABS.get(CreativeModeTabs.FUNCTIONAL_BLOCKS).getDisplayItems());

        // A chest, and a gate that Alex places on its top face.
        ServerLevel level = new ServerLevel();
        ServerPlayer alex = level.addPlayer("Alex");
        Minecraft client = Minecraft.getInstance();
        // The client joins as this player, so the menu opened by using the gate shows up as
        // client.screen below.
        client.join(alex);
        BlockPos chestPos = new BlockPos(0, 64, 0);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        // use returns the position in front of the clicked face, so placing against the chest's
        // top face puts the gate directly above the chest.
        BlockPos gatePos = use(alex, new ItemStack(item(mod, "quota_gate")), chestPos, Direction.UP);

        // Alex opens the gate, picks up iron ingots from the inventory and clicks the first card: a rule of 64.
        alex.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 64));
        // Using the gate with an empty hand opens its menu instead of placing anything.
        use(alex, ItemStack.EMPTY, gatePos, Direction.NORTH);
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) client.screen;
        // Centres a 176 by 252 panel in the window: on a window 480 wide, left is (480 - 176) / 2
        // = 152. Every click position below is an offset from this corner.
        int left = (client.width - 176) / 2;
        int top = (client.height - 252) / 2;
        // The three clicks are replayed in order at panel-relative offsets, and the first and last
        // share one position.
        for (int[] at : new int[][] {{16, 182}, {15, 50}, {16, 182}}) {
            screen.mouseClicked(left + at[0], top + at[1], 0);
        }
        level.tick();
        System.out.println("Card 1 set from the carried stack: " + screen.getMenu().slots.get(36).getItem());

        // 100 ingots pushed into the gate's north side.
        int passed;
        // The insert only counts once the transaction commits; leaving the try block without
        // commit would undo it.
        try (Transaction tx = Transaction.openRoot()) {
            // insert returns how many of the 100 were accepted, so 100 - passed is what gets
            // reported as refused.
            passed = level.getCapability(Capabilities.Item.BLOCK, gatePos, Direction.NORTH).insert(0, ItemResource.of(Items.IRON_INGOT), 100, tx);
            tx.commit();
        }
        // The chest is read only after these ticks, and its slot 0 is reported as what reached it.
        level.tick(3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        // The comparator signal is read from the gate's block state on its top side.
        System.out.println("100 iron ingots pushed: " + chest.items.getAmountAsLong(0) + " reached the chest, " + (100 - passed)
                + " were refused; comparator signal " + level.getBlockState(gatePos).getAnalogOutputSignal(level, gatePos, Direction.UP));

        // A new limit typed into the card's limit field.
        screen.mouseClicked(left + 33, top + 50, 0);
        screen.keyPressed(new KeyEvent(259));
        screen.keyPressed(new KeyEvent(259));
        "32".chars().forEach(c -> screen.charTyped((char) c));
        screen.keyPressed(new KeyEvent(257));
        level.tick();
        // Renders with the mouse still over the limit field; the frame's texts are printed and the
        // frame is saved as an image.
        GuiGraphicsExtractor frame = client.renderFrame(left + 33, top + 50);
        Path png = Path.of("target", "quota_gate_screen.png");
        // The target folder is created first so the image file has a folder to be written into.
        png.toFile().getParentFile().mkdirs();
        frame.save(png);
        System.out.println("Screen after typing 32: " + frame.texts + "\nSaved a frame of the screen to " + png);
        // Closing the screen before the card steps leaves the player with no open menu.
        screen.onClose();

        // The settings copied onto a card (sneak-use) and pasted onto a second gate.
        ItemStack card = new ItemStack(item(mod, "quota_card"));
        // Sneaking during this use copies the gate's settings onto the card. The flag is reset
        // right after, so the later use on the second gate pastes instead.
        alex.setShiftKeyDown(true);
        use(alex, card, gatePos, Direction.UP);
        alex.setShiftKeyDown(false);
        // A second chest, away from the first, gets its own gate placed on its top face.
        BlockPos chest2 = new BlockPos(5, 64, 0);
        level.setBlock(chest2, Blocks.CHEST.defaultBlockState(), 3);
        BlockPos gate2 = use(alex, new ItemStack(item(mod, "quota_gate")), chest2, Direction.UP);
        // The same card, now filled, is used without sneaking and pastes into the new gate.
        use(alex, card, gate2, Direction.UP);
        // Prints every overlay message the player received during the session, in order.
        for (Component message : alex.overlayMessages) {
            System.out.println("Overlay: " + message.getString());
        }
    }

    /** Right-click with a stack on a block face; returns the position in front of that face. */
    private static BlockPos use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        // The stack goes into the main hand before the use, replacing whatever was there.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(pos, face));
        // The returned position is where a placed block lands; callers that only use a block
        // ignore it.
        return pos.relative(face);
    }

    /**
     * Looks the item up by the mod's id as namespace and the given path.
     */
    private static net.minecraft.world.item.Item item(ModContainer mod, String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(mod.getModId(), path));
    }

    /**
     * The unchecked cast only re-types the entry to the registry's own type, and every entry comes
     * from iterating that same registry.
     */
    @SuppressWarnings("unchecked")
    private static <T> Identifier key(Registry<T> registry, Object entry) {
        return registry.getKey((T) entry);
    }
}
