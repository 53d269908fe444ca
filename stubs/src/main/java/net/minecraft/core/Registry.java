// Stand-in for Minecraft's registries: values by id and by numeric id, with a default for unknown ids.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Function<T, Holder.Reference<T>> holderOf;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    /** holderOf gives a value's own holder (items, blocks and fluids keep one), or null to make one. */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId, Function<T, Holder.Reference<T>> holderOf) {
        this.key = key;
        this.defaultId = defaultId;
        this.holderOf = holderOf;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        keys.put(value, id);
        byNumber.add(value);
        Holder.Reference<T> holder = holderOf == null ? null : holderOf.apply(value);
        if (holder != null) {
            holder.bind(id, key.location());
        }
        return value;
    }

    /** The value, or the default value (air, empty) for an unknown id; null without a default. */
    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Identifier getKey(T value) {
        Identifier id = keys.get(value);
        return id != null || defaultId == null ? id : defaultId;
    }

    public int getId(T value) {
        return byNumber.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : getValue(defaultId == null ? Identifier.withDefaultNamespace("none") : defaultId);
    }

    public Holder.Reference<T> getHolder(Identifier id) {
        T value = byId.get(id);
        return value == null || holderOf == null ? null : holderOf.apply(value);
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byNumber.iterator();
    }
}
