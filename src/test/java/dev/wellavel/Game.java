package dev.wellavel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.wellavel.block.WellaVelBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** The stand-in game with the mod loaded once per run (as a client), and a fresh world per test. */
public final class Game {
    public static final Path DIR;

    static {
        try {
            DIR = Files.createTempDirectory("quota_gate_game");
            Files.createDirectories(DIR.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.load(DIR, true);
    }

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer owner = level.addPlayer("Owner");
    public final BlockPos chestPos = new BlockPos(0, 64, 0);
    public final BlockPos gatePos = chestPos.relative(Direction.UP);

    /** A chest, and a gate placed by the owner on its top face (so the gate faces down into it). */
    public Game() {
        Minecraft.getInstance().join(owner);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        place(owner, new ItemStack(item("quota_gate")), chestPos, Direction.UP);
        Minecraft.getInstance().setShiftDown(false);
    }

    /** Writes config/quota_gate-<side>.toml (side "server" or "client"); null deletes it (defaults). */
    public static void config(String side, String text) {
        try {
            Path file = DIR.resolve("config/quota_gate-" + side + ".toml");
            if (text == null) {
                Files.deleteIfExists(file);
            } else {
                Files.writeString(file, text);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Item item(String path) {
        return BuiltInRegistries.ITEM.getValue(WellaVel.id(path));
    }

    public static void place(ServerPlayer player, ItemStack stack, BlockPos against, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(against, face));
    }

    public static void use(ServerPlayer player, ItemStack held, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(pos, face));
    }

    public WellaVelBlockEntity gate() {
        return (WellaVelBlockEntity) level.getBlockEntity(gatePos);
    }

    public ChestBlockEntity chest() {
        return (ChestBlockEntity) level.getBlockEntity(chestPos);
    }

    /** Items the chest in front of the gate holds of a kind. */
    public long inChest(Item item) {
        return count(chestPos, item);
    }

    /** Items the chest at pos holds of a kind. */
    public long count(BlockPos pos, Item item) {
        var items = ((ChestBlockEntity) level.getBlockEntity(pos)).items;
        long sum = 0;
        for (int i = 0; i < items.size(); i++) {
            sum += items.getResource(i).getItem() == item ? items.getAmountAsLong(i) : 0;
        }
        return sum;
    }

    /** Inserts into the gate's item or fluid handler on a side, in a transaction that commits (or rolls back). */
    public static <T extends Resource> int push(ResourceHandler<T> handler, T resource, int amount, boolean commit) {
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = handler.insert(0, resource, amount, tx);
            if (commit) {
                tx.commit();
            }
            return inserted;
        }
    }

    public int pushItems(Direction side, net.neoforged.neoforge.transfer.item.ItemResource resource, int amount) {
        return push(level.getCapability(Capabilities.Item.BLOCK, gatePos, side), resource, amount, true);
    }
}
