// Stand-in: finds the mods on the class path by their META-INF/neoforge.mods.toml, registers their event subscribers on the bus their annotation names, constructs their @Mod classes and posts the start events.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static void load(Path gameDir) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL descriptor : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Config toml;
                try (InputStream in = descriptor.openStream()) {
                    toml = new TomlParser().parse(in);
                }
                List<Config> mods = toml.get("mods");
                // Only the first mods entry of each descriptor is read; NeoForge loads every mod
                // listed in the file.
                String modId = mods.get(0).get("modId");
                List<Class<?>> classes = classes(ResourceManager.path(descriptor).getParent().getParent(), loader);
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                ModContainer container = new ModContainer(modId, gameDir.resolve("config"));
                for (Class<?> type : classes) {
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId)) {
                        // The annotation's value is ignored, so subscribers listed only for the
                        // dedicated server are registered too; NeoForge skips subscribers whose
                        // sides exclude the running one.
                        subscribe(type, subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS);
                    }
                }
                for (Class<?> type : classes) {
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        // The dist of the Mod annotation is ignored here, unlike NeoForge, which
                        // skips entry classes not meant for the running side.
                        construct(type, modBus, container);
                    }
                }
                // Posts each start event once, right after this mod is constructed and before the
                // next descriptor is read; NeoForge runs these phases for all mods together.
                Stream.of(new RegisterEvent(), new EntityAttributeCreationEvent(), new RegisterPayloadHandlersEvent(),
                        new FMLClientSetupEvent(), new EntityRenderersEvent.RegisterRenderers(),
                        new RegisterClientReloadListenersEvent()).forEach(modBus::post);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Class<?>> classes(Path root, ClassLoader loader) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                if (!name.endsWith("module-info.class") && !name.endsWith("package-info.class")) {
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus bus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<Event> event = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            Consumer<Event> listener = e -> {
                try {
                    method.invoke(null, e);
                } catch (InvocationTargetException failure) {
                    throw failure.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(failure.getCause());
                } catch (IllegalAccessException failure) {
                    throw new IllegalStateException(failure);
                }
            };
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), event, listener);
        }
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) {
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> parameter = constructor.getParameterTypes()[i];
                // Any other parameter type gets Dist.CLIENT; NeoForge fails on constructor
                // parameters it does not support.
                args[i] = parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : Dist.CLIENT;
            }
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + type.getName(), e);
        }
    }
}
