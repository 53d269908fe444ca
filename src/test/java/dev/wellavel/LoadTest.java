/*
 * Checks what the game holds once the mod is constructed. The first test covers the gate block and
 * its item, the card item, the block entity, menu, data component and data map, both transfer
 * capabilities on a placed gate, payload directions, creative tab entries, the config screen
 * factory, a tooltip listener and the gate screen. The second test writes both config files
 * through Game.config and reads the new values back, including an out-of-range one.
 */
package dev.wellavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellavel.client.WellaVelScreen;
import dev.wellavel.config.QGClientConfig;
import dev.wellavel.config.QGConfig;
import dev.wellavel.data.QGData;
import dev.wellavel.network.MenuActionPayload;
import dev.wellavel.network.RuleClickPayload;
import dev.wellavel.network.SettingsSyncPayload;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J1: what the game holds once it has constructed the mod. */
class LoadTest {
    /**
     * Deletes both config files after each test, so every test starts from default settings
     * whatever the previous test wrote.
     */
    @AfterEach
    void defaults() {
        Game.config("server", null);
        Game.config("client", null);
    }

    @Test
    void loadingRegistersEverything() {
        // A new Game is a world with a gate already placed above a chest, which the capability
        // checks below need.
        Game game = new Game();
        Block gate = BuiltInRegistries.BLOCK.getValue(WellaVel.id("quota_gate"));
        assertEquals("Quota Gate", gate.getName().getString());
        assertEquals(gate, ((net.minecraft.world.item.BlockItem) Game.item("quota_gate")).getBlock());
        assertEquals(1, Game.item("quota_card").getDefaultMaxStackSize());
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(WellaVel.id("quota_gate")));
        assertNotNull(BuiltInRegistries.MENU.getValue(WellaVel.id("quota_gate")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(WellaVel.id("settings")));
        assertEquals(QGData.DEFAULT_LIMITS.id(), WellaVel.id("default_limits"));
        // The default limit of 10 for gold ingots comes from the mod's data map, so this shows the
        // map type was registered and its data read.
        assertEquals(10, QGData.defaultLimit(net.minecraft.world.item.Items.GOLD_INGOT, false), "data map type registered and read");
        assertNotNull(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, Direction.UP));
        assertNotNull(game.level.getCapability(Capabilities.Fluid.BLOCK, game.gatePos, Direction.UP));
        // true selects server-bound payloads and false client-bound ones: two go to the server and
        // one to the client.
        assertEquals(java.util.Set.of(RuleClickPayload.TYPE.id(), MenuActionPayload.TYPE.id()), PayloadRegistrar.registered(true));
        assertEquals(java.util.Set.of(SettingsSyncPayload.TYPE.id()), PayloadRegistrar.registered(false));
        // Each of the two tabs must list exactly the gate, then the card, one of each.
        for (var tab : new Object[] {CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS}) {
            assertEquals("[1 quota_gate:quota_gate, 1 quota_gate:quota_card]", CreativeModeTabs.TABS.get(tab).getDisplayItems().toString());
        }
        // Building blocks stays empty, so the entries are not added to every tab.
        assertTrue(CreativeModeTabs.TABS.get(CreativeModeTabs.BUILDING_BLOCKS).getDisplayItems().isEmpty());
        assertTrue(ModLoader.container().getCustomExtension(IConfigScreenFactory.class).isPresent());
        // More than one line means a listener added text below the item's name.
        assertTrue(new ItemStack(Game.item("quota_card")).getTooltipLines().size() > 1, "tooltip listener");
        var menuType = BuiltInRegistries.MENU.getValue(WellaVel.id("quota_gate"));
        // The screen factory registered for the menu type must build the mod's own screen from a
        // fresh menu with id 1.
        assertTrue(MenuScreens.create(menuType, menuType.create(1, game.owner.getInventory()), game.owner.getInventory(),
                Component.literal("")) instanceof WellaVelScreen);
    }

    @Test
    void configsComeFromTheirFilesAndFollowChanges() {
        // These defaults hold only because the AfterEach step removed any config written before.
        assertEquals(9, QGConfig.maxRules());
        assertTrue(QGConfig.allowOverflow());
        // Writing the files is enough: the getters below return the new values without any reload
        // call.
        Game.config("server", "max_rules = 3\nallow_overflow = false\ncount_cache_ticks = 5000\n");
        Game.config("client", "gui_animations = false\nitem_tooltips = false\n");
        assertEquals(3, QGConfig.maxRules());
        assertFalse(QGConfig.allowOverflow());
        // 5000 is outside the allowed range, so the getter returns the default 0.
        assertEquals(0, QGConfig.countCacheTicks(), "out of range reads as the default");
        assertFalse(QGClientConfig.guiAnimations());
        assertFalse(QGClientConfig.itemTooltips());
    }
}
