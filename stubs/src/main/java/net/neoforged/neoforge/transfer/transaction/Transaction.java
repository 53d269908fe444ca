// Stand-in for NeoForge's Transaction: nested, committed explicitly, rolled back when closed uncommitted.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * One static slot shared by all threads, where NeoForge tracks open transactions per thread.
     */
    private static Transaction innermost;

    private final Transaction parent;
    private final int depth;
    private final Map<SnapshotJournal<?>, Object> snapshots = new LinkedHashMap<>();
    private boolean closed;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() {
        return open(null);
    }

    /** Opens a transaction inside parent, which must be the innermost open one (null: a root). */
    public static Transaction open(TransactionContext parent) {
        if (parent != innermost) {
            throw new IllegalStateException("A transaction may only be opened in the innermost open transaction");
        }
        innermost = new Transaction((Transaction) parent);
        return innermost;
    }

    @Override
    public int depth() {
        return depth;
    }

    void remember(SnapshotJournal<?> journal) {
        if (closed || this != innermost) {
            throw new IllegalStateException("Changes must join the innermost open transaction");
        }
        snapshots.computeIfAbsent(journal, j -> j.createSnapshot());
    }

    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (!closed) {
            finish(false);
        }
    }

    private void finish(boolean commit) {
        if (closed || this != innermost) {
            throw new IllegalStateException("Only the innermost open transaction can be closed");
        }
        closed = true;
        innermost = parent;
        if (!commit) {
            List<Map.Entry<SnapshotJournal<?>, Object>> entries = new ArrayList<>(snapshots.entrySet());
            for (int i = entries.size() - 1; i >= 0; i--) {
                entries.get(i).getKey().revert(entries.get(i).getValue());
            }
        } else if (parent != null) {
            snapshots.forEach(parent.snapshots::putIfAbsent);
        } else {
            snapshots.forEach(SnapshotJournal::rootCommitted);
        }
    }
}
