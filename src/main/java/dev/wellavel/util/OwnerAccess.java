/*
 * Records which player claimed a block and which of three access modes applies, and saves and
 * loads both. canManage lets anyone through while unclaimed, then only the owner or a creative
 * player. canAccess builds on canManage: everyone gets in under open mode, and under team mode so
 * do players on the same scoreboard team as the stored owner name. cycle claims the block for its
 * first manager and rotates the mode.
 */
package dev.wellavel.util;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.scores.PlayerTeam;

public final class OwnerAccess {
    public static final int ACCESS_OPEN = 0;
    public static final int ACCESS_TEAM = 1;
    public static final int ACCESS_PRIVATE = 2;

    private static final String KEY_OWNER = "owner";
    private static final String KEY_OWNER_NAME = "owner_name";
    private static final String KEY_ACCESS = "access_mode";

    private UUID ownerId;
    private String ownerName = "";
    private int accessMode = ACCESS_OPEN;

    public UUID ownerId() {
        return ownerId;
    }

    public String ownerName() {
        return ownerName;
    }

    public int accessMode() {
        return accessMode;
    }

    public boolean isClaimed() {
        return ownerId != null;
    }

    public void setOwner(Player player) {
        ownerId = player.getUUID();
        ownerName = player.getScoreboardName();
    }

    public void clear() {
        ownerId = null;
        ownerName = "";
        accessMode = ACCESS_OPEN;
    }

    public boolean canManage(Player player) {
        return ownerId == null || ownerId.equals(player.getUUID()) || player.isCreative();
    }

    public boolean canAccess(Player player, Level level) {
        if (accessMode == ACCESS_OPEN || canManage(player)) return true;
        if (accessMode == ACCESS_TEAM && level != null) {
            // The team is looked up by the owner name saved at claim time, not by UUID.
            PlayerTeam team = level.getScoreboard().getPlayersTeam(ownerName);
            return team != null && team.equals(player.getTeam());
        }
        return false;
    }

    public boolean cycle(Player player) {
        if (!canManage(player)) return false;
        // Cycling an unclaimed block makes the cycling player its owner.
        if (ownerId == null) setOwner(player);
        // Rotates open, team, private and back, e.g. private (2) becomes (2 + 1) % 3 = 0.
        accessMode = (accessMode + 1) % 3;
        return true;
    }

    public void save(ValueOutput output) {
        if (ownerId != null) {
            output.putString(KEY_OWNER, ownerId.toString());
            output.putString(KEY_OWNER_NAME, ownerName);
        }
        // Open mode is not written because load falls back to open when the key is absent.
        if (accessMode != ACCESS_OPEN) output.putInt(KEY_ACCESS, accessMode);
    }

    public void load(ValueInput input) {
        // Clamps the stored mode into 0..2, so a stored 5 loads as private and -1 as open.
        accessMode = Math.max(ACCESS_OPEN, Math.min(ACCESS_PRIVATE, input.getIntOr(KEY_ACCESS, ACCESS_OPEN)));
        ownerName = input.getStringOr(KEY_OWNER_NAME, "");
        ownerId = null;
        String owner = input.getStringOr(KEY_OWNER, "");
        if (!owner.isEmpty()) {
            // A malformed owner string leaves the block unclaimed instead of failing the load.
            try {
                ownerId = UUID.fromString(owner);
            } catch (IllegalArgumentException malformed) {
                ownerId = null;
            }
        }
    }
}
