/*
 * Stores a gate's settings on an item as the SETTINGS data component. Using the card on a gate
 * block entity copies that gate's settings onto the card on the server. Sneak-using it in the air
 * removes the component. pasteTo imports a stored card into a gate, or copies from the gate when
 * the card holds nothing. Both copyFrom and pasteTo refuse players the gate denies access to,
 * naming the owner, and report every outcome as an overlay message.
 */
package dev.wellavel.item;

import dev.wellavel.block.WellaVelBlockEntity;
import dev.wellavel.registry.QGRegistries;
import dev.wellavel.rules.QuotaSettings;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

// A quota card: settings as an item. Using it on a Quota Gate copies the
// gate's rules onto the card; shift-right-click in the air wipes the card.
public class QuotaCardItem extends Item {
	public QuotaCardItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		// Returning PASS for any other block, or with no player, leaves the click to normal block
		// handling.
		if (!(level.getBlockEntity(context.getClickedPos()) instanceof WellaVelBlockEntity be) || player == null)
			return InteractionResult.PASS;

		// Only the server changes the card; the client still returns SUCCESS so both sides agree
		// that the click was used.
		if (!level.isClientSide()) {
			copyFrom(be, context.getItemInHand(), player);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack card = player.getItemInHand(hand);
		// A sneak with a card that has no settings falls through to PASS, so nothing is cleared
		// and no message is sent.
		if (player.isSecondaryUseActive() && card.get(QGRegistries.SETTINGS.get()) != null) {
			if (!level.isClientSide()) {
				card.remove(QGRegistries.SETTINGS.get());
				message(player, Component.translatable("message.quota_gate.card_cleared"));
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	public static void copyFrom(WellaVelBlockEntity be, ItemStack card, Player player) {
		if (!be.canAccess(player)) {
			message(player, Component.translatable("message.quota_gate.locked", be.access().ownerName()));
			return;
		}
		card.set(QGRegistries.SETTINGS.get(), be.settings());
		// The number in the message is the count of rules now on the card, for example 3 for a
		// gate with three rules.
		message(player, Component.translatable("message.quota_gate.card_copied", be.settings().rules().size()));
	}

	public static void pasteTo(WellaVelBlockEntity be, ItemStack card, Player player) {
		QuotaSettings settings = card.get(QGRegistries.SETTINGS.get());
		// An empty card copies instead.
		if (settings == null) {
			copyFrom(be, card, player);
			return;
		}
		if (!be.canAccess(player)) {
			message(player, Component.translatable("message.quota_gate.locked", be.access().ownerName()));
			return;
		}
		be.importSettings(settings);
		message(player, Component.translatable("message.quota_gate.card_pasted", settings.rules().size()));
	}

	// Shown as overlay text above the hotbar rather than in chat.
	private static void message(Player player, Component text) {
		// Only server-side players get the text, so calls made on the client show nothing.
		if (player instanceof ServerPlayer sp) sp.sendOverlayMessage(text);
	}
}
