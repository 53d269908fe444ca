// Host part of the stand-in (the storage of vanilla's chest and tank): slots that hold one resource each, journaled.
package net.neoforged.neoforge.transfer;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.ToLongBiFunction;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class StacksResourceHandler<T extends Resource> implements ResourceHandler<T> {
    private final T empty;
    private final Object[] resources;
    private final long[] amounts;
    private final ToLongBiFunction<Integer, T> capacity;
    private final Runnable onChange;
    private final SnapshotJournal<Object[]> journal = new SnapshotJournal<>() {
        @Override
        protected Object[] createSnapshot() {
            return new Object[] {resources.clone(), amounts.clone()};
        }

        @Override
        protected void revertToSnapshot(Object[] snapshot) {
            System.arraycopy((Object[]) snapshot[0], 0, resources, 0, resources.length);
            System.arraycopy((long[]) snapshot[1], 0, amounts, 0, amounts.length);
        }

        @Override
        protected void onRootCommit(Object[] originalState) {
            onChange.run();
        }
    };

    /** capacity gives the most a slot may hold of a resource; onChange runs after a root commit changed the content. */
    public StacksResourceHandler(int size, T empty, ToLongBiFunction<Integer, T> capacity, Runnable onChange) {
        this.empty = empty;
        this.resources = new Object[size];
        this.amounts = new long[size];
        this.capacity = capacity;
        this.onChange = onChange;
        Arrays.fill(resources, empty);
    }

    @Override
    public int size() {
        return resources.length;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getResource(int index) {
        return (T) resources[Objects.checkIndex(index, size())];
    }

    @Override
    public long getAmountAsLong(int index) {
        return amounts[Objects.checkIndex(index, size())];
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        return capacity.applyAsLong(index, resource.isEmpty() ? getResource(index) : resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        return true;
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        T held = getResource(index);
        if (!held.isEmpty() && !held.equals(resource)) {
            return 0;
        }
        int inserted = (int) Math.min(amount, capacity.applyAsLong(index, resource) - amounts[index]);
        if (inserted <= 0) {
            return 0;
        }
        journal.updateSnapshots(transaction);
        resources[index] = resource;
        amounts[index] += inserted;
        return inserted;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (!getResource(index).equals(resource)) {
            return 0;
        }
        int extracted = (int) Math.min(amount, amounts[index]);
        if (extracted > 0) {
            journal.updateSnapshots(transaction);
            amounts[index] -= extracted;
            if (amounts[index] == 0) {
                resources[index] = empty;
            }
        }
        return extracted;
    }
}
