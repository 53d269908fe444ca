// Stand-in for NeoForge's DeferredHolder: a registry entry that exists once its registry event has fired.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Identifier id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Searches the registries on every call without caching; an absent entry throws
        // IllegalStateException, where NeoForge throws NullPointerException.
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            if (registry.key().equals(registryKey) && registry.containsKey(id)) {
                return (T) registry.getValue(id);
            }
        }
        throw new IllegalStateException("Registry entry not present: " + id);
    }
}
