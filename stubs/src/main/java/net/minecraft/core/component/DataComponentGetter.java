// Stand-in for Minecraft's DataComponentGetter: reads data components by type.
package net.minecraft.core.component;

public interface DataComponentGetter {
    <T> T get(DataComponentType<? extends T> type);
}
