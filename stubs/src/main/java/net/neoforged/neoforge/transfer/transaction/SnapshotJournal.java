// Stand-in for NeoForge's SnapshotJournal: state saved before a change, restored when the transaction rolls back.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Runs after the outermost transaction committed; originalState is the state before it. */
    protected void onRootCommit(T originalState) {
    }

    /** Call before every change: saves the state once per transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        ((Transaction) transaction).remember(this);
    }

    @SuppressWarnings("unchecked")
    void revert(Object snapshot) {
        revertToSnapshot((T) snapshot);
    }

    @SuppressWarnings("unchecked")
    void rootCommitted(Object originalState) {
        onRootCommit((T) originalState);
    }
}
