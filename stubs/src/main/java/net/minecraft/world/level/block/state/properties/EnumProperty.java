// Stand-in for Minecraft's EnumProperty: a block state property over an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Any enum fits here, while Minecraft's EnumProperty requires a StringRepresentable enum.
 */
public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> type) {
        super(name);
        this.values = List.of(type.getEnumConstants());
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type);
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }
}
