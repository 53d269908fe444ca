/*
 * Defines the gate block, which keeps only a facing direction in its block state and hands its
 * data to a WellaVelBlockEntity at each position. Using a quota card on the gate pastes the card's
 * settings into it. An empty-hand use first claims an unclaimed gate, then checks access, then
 * either sets the output side (when sneaking) or opens the menu. The static break handler cancels
 * breaks by players who lack access. Redstone output comes from the block entity: full power while
 * it is pulsing, and a comparator level taken from comparatorSignal().
 */
package dev.wellavel.block;

import com.mojang.serialization.MapCodec;

import dev.wellavel.item.QuotaCardItem;
import dev.wellavel.registry.QGRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * The gate block. Interaction model:
 *   - right-click with a quota card: paste the card's configuration into the gate;
 *   - the first player to use an unclaimed gate claims it, players without access are refused;
 *   - shift-right-click: set the output side to the clicked face;
 *   - plain right-click: open the configuration menu.
 */
public class WellaVelBlock extends Block implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, so the constructor must not take
     * any other state.
     */
    public static final MapCodec<WellaVelBlock> CODEC = simpleCodec(WellaVelBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public WellaVelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the fallback; getStateForPlacement replaces it whenever the block is
        // placed by a player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The gate faces back toward the block it was placed against. Placing on the east face of
        // a block (clicked face EAST) gives FACING WEST, which points at that block.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the matching rotation of the current facing, so only FACING
        // changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WellaVelBlockEntity(pos, state);
    }

    /** Right-click with a quota card: paste the card's configuration into the gate. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item returns TRY_WITH_EMPTY_HAND, so the game falls back to useWithoutItem,
        // which handles claiming, the output side and the menu.
        if (!stack.is(QGRegistries.QUOTA_CARD.get())) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The paste runs only on the server. Both sides still return SUCCESS, so the use counts as
        // handled and is not passed on.
        if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof WellaVelBlockEntity be) {
            QuotaCardItem.pasteTo(be, stack, player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                            Player player, BlockHitResult hit) {
        // On the client, or when no gate entity exists, the method reports success without acting;
        // every state change happens on the server.
        if (level.isClientSide()
                || !(level.getBlockEntity(pos) instanceof WellaVelBlockEntity be)) {
            return InteractionResult.SUCCESS;
        }

        // First player to touch an unclaimed gate becomes the owner automatically.
        if (!be.access().isClaimed()) {
            be.claim(player);
        }

        // Access is checked after the claim step, so a fresh claim is already recorded. A refused
        // player only gets the owner's name as an action-bar message.
        if (!be.canAccess(player)) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.quota_gate.locked", be.access().ownerName()));
            }
            return InteractionResult.SUCCESS;
        }

        if (player.isSecondaryUseActive()) {
            // The output becomes the clicked face; clicking the top face sets UP. The message
            // looks up the side name through a key such as gui.quota_gate.side.up.
            be.setOutput(hit.getDirection());
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable(
                        "message.quota_gate.output",
                        Component.translatable("gui.quota_gate.side." + hit.getDirection().getName())));
            }
            return InteractionResult.SUCCESS;
        }

        // The block entity is the MenuProvider here, so it supplies both the menu and its title.
        player.openMenu(be);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        // A placing player claims the gate on the server. A non-player placer leaves it unclaimed,
        // so the first empty-hand use claims it instead.
        if (!level.isClientSide()
                && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof WellaVelBlockEntity be) {
            be.claim(player);
        }
    }

    /** Breaking is also behind the lock. */
    public static void onBreakBlock(BreakBlockEvent event) {
        // Only the server decides. After a cancel, setNotifyClient(true) resends the block so the
        // breaking player's client does not show it as removed.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof WellaVelBlockEntity be
                && !be.canAccess(event.getPlayer())) {
            event.setCanceled(true);
            event.setNotifyClient(true);
            if (event.getPlayer() instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.quota_gate.locked", be.access().ownerName()));
            }
        }
    }

    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Returns null when the block entity is absent, meaning no menu is offered.
        return level.getBlockEntity(pos) instanceof WellaVelBlockEntity be ? be : null;
    }

    /** A change at the block the gate faces refreshes the comparator signal. */
    @Override
    public void onNeighborChange(BlockState state, LevelReader level, BlockPos pos, BlockPos neighbor) {
        if (level.isClientSide()
                || !(level.getBlockEntity(pos) instanceof WellaVelBlockEntity be)) {
            return;
        }
        // Only the neighbor in front of the gate counts. For a gate at (0,64,0) facing NORTH, that
        // is a change at (0,64,-1).
        if (neighbor.equals(pos.relative(state.getValue(FACING)))) {
            be.requestComparatorUpdate();
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Scheduled ticks do nothing when the block entity is missing.
        if (level.getBlockEntity(pos) instanceof WellaVelBlockEntity be) {
            be.onScheduledTick();
        }
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators query getAnalogOutputSignal; the actual level depends on the
        // block entity.
        return true;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always true, so neighbors query getSignal, which returns 0 unless the entity is pulsing.
        return true;
    }

    /** While pulsing, the gate emits full redstone power on every side. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof WellaVelBlockEntity be && be.isPulsing() ? 15 : 0;
    }

    /**
     * The direction is ignored. The result is comparatorSignal() when a gate entity exists, and 0
     * otherwise.
     */
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof WellaVelBlockEntity be ? be.comparatorSignal() : 0;
    }

    /**
     * Delegates with UP, which does not affect the result.
     */
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return getAnalogOutputSignal(state, level, pos, Direction.UP);
    }
}
