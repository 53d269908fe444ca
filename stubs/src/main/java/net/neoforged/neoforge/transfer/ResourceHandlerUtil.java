// Stand-in for NeoForge's ResourceHandlerUtil: stacking insertion.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /** Inserts into the slots already holding the resource first, then into empty ones; returns what went in. */
    public static <T extends Resource> int insertStacking(ResourceHandler<T> handler, T resource, int amount,
                                                          TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int inserted = 0;
        for (int pass = 0; pass < 2 && inserted < amount; pass++) {
            for (int i = 0; i < handler.size() && inserted < amount; i++) {
                T held = handler.getResource(i);
                if (pass == 0 ? held.equals(resource) : held.isEmpty()) {
                    inserted += handler.insert(i, resource, amount - inserted, transaction);
                }
            }
        }
        return inserted;
    }
}
