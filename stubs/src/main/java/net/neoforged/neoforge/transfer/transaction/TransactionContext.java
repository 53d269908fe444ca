// Stand-in for NeoForge's TransactionContext: an open transaction that changes may join.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    int depth();
}
