// Stand-in: a mod's registry entries, put into the registry when RegisterEvent is posted on its bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        // A repeated name is not rejected here, whereas NeoForge throws on duplicate names.
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        // Calling this twice adds a second listener; NeoForge refuses registering one deferred
        // register on a second bus.
        bus.addListener(RegisterEvent.class, event -> entries.forEach(this::add));
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void add(DeferredHolder<T, I> holder, Supplier<? extends T> supplier) {
        I value = (I) supplier.get();
        holder.bind(BuiltInRegistries.get(registry).register(holder.id(), value));
    }
}
