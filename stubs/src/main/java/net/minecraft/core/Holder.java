// Stand-in for Minecraft's Holder: a registered value with its id, tags and NeoForge data map values.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public interface Holder<T> {
    T value();

    final class Reference<T> implements Holder<T> {
        private final T value;
        private Identifier id;
        private Identifier registry;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();
        private final Map<DataMapType<T, ?>, Object> data = new HashMap<>();

        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        void bind(Identifier id, Identifier registry) {
            this.id = id;
            this.registry = registry;
        }

        /**
         * Null until the registry binds it; Minecraft's Holder.Reference throws when its key is
         * read while unbound.
         */
        public Identifier id() {
            return id;
        }

        public Identifier registry() {
            return registry;
        }

        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @SuppressWarnings("unchecked")
        public <A> A getData(DataMapType<T, A> type) {
            return (A) data.get(type);
        }

        /** Host side: the loader binds tags and data map values read from the data files. */
        public void addTag(TagKey<T> tag) {
            tags.add(tag);
        }

        public <A> void setData(DataMapType<T, A> type, A value) {
            data.put(type, value);
        }
    }
}
