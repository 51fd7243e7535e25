// Stand-in: a block state property with its values; the first value is the default.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Minecraft's Property is abstract, with boolean, integer and enum subclasses; this class takes
 * any values.
 */
public final class Property<T> {
    private final String name;
    private final List<T> values;

    private Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    @SafeVarargs
    public static <T> Property<T> of(String name, T... values) {
        return new Property<>(name, List.of(values));
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String valueName(Object value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }

    public Optional<T> parse(String text) {
        return values.stream().filter(value -> valueName(value).equals(text)).findFirst();
    }
}
