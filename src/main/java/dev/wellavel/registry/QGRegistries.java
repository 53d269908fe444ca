/*
 * Declares the gate's deferred registrations under the quota_gate namespace: the block and its
 * block item, the card item, the block entity type, the menu type and the settings data component.
 * register must be called with the mod event bus before any holder's get() is used. The capability
 * and creative-tab handlers both read the registered entries, so they depend on that registration
 * having happened.
 */
package dev.wellavel.registry;

import dev.wellavel.block.WellaVelBlock;
import dev.wellavel.block.WellaVelBlockEntity;
import dev.wellavel.item.QuotaCardItem;
import dev.wellavel.menu.WellaVelMenu;
import dev.wellavel.rules.QuotaSettings;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Blocks, items, block entity, menu, and data components. */
public final class QGRegistries {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quota_gate");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quota_gate");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quota_gate");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quota_gate");
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quota_gate");

    /**
     * The block has hardness 3.0 and blast resistance 6.0. It never conducts redstone, in any
     * state or position, and drops only when mined with the correct tool.
     */
    public static final DeferredBlock<WellaVelBlock> QUOTA_GATE_BLOCK = BLOCKS.registerBlock("quota_gate",
            WellaVelBlock::new,
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(3.0F, 6.0F)
                    .isRedstoneConductor((s, l, pos) -> false)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops());

    /**
     * registerSimpleBlockItem takes its id from the block holder, so the item is also registered
     * as quota_gate.
     */
    public static final DeferredItem<BlockItem> QUOTA_GATE_ITEM =
            ITEMS.registerSimpleBlockItem(QUOTA_GATE_BLOCK);

    /**
     * Cards stack to one per slot.
     */
    public static final DeferredItem<QuotaCardItem> QUOTA_CARD =
            ITEMS.registerItem("quota_card", QuotaCardItem::new,
                    p -> p.stacksTo(1));

    /**
     * The block entity type is valid only for QUOTA_GATE_BLOCK. Calling get() inside the lambda
     * delays the block lookup until the type is actually built.
     */
    public static final Supplier<BlockEntityType<WellaVelBlockEntity>> QUOTA_GATE_BE =
            BLOCK_ENTITIES.register("quota_gate", () -> new BlockEntityType<>(
                    WellaVelBlockEntity::new, QUOTA_GATE_BLOCK.get()));

    public static final Supplier<MenuType<WellaVelMenu>> QUOTA_GATE_MENU =
            MENUS.register("quota_gate",
                    () -> new MenuType<>(WellaVelMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * persistent saves QuotaSettings with CODEC, and networkSynchronized sends it to clients with
     * STREAM_CODEC. Both paths construct values through the QuotaSettings constructor, so loaded
     * values come out canonicalized.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<QuotaSettings>> SETTINGS =
            COMPONENTS.registerComponentType("settings", b -> b
                    .persistent(QuotaSettings.CODEC)
                    .networkSynchronized(QuotaSettings.STREAM_CODEC));

    private QGRegistries() {
    }

    /** Wire all deferred registers onto the mod event bus. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        COMPONENTS.register(modBus);
    }

    /**
     * Exposes item and fluid handlers by delegating to the block entity, which chooses the handler
     * from the queried side.
     */
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.Item.BLOCK, QUOTA_GATE_BE.get(),
                (be, side) -> be.itemHandlerFor(side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, QUOTA_GATE_BE.get(),
                (be, side) -> be.fluidHandlerFor(side));
    }

    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Both items are added to the functional and redstone tabs. All other tabs are left
        // untouched.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS
                || event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(QUOTA_GATE_ITEM.get());
            event.accept(QUOTA_CARD.get());
        }
    }
}
