// Stand-in: the resources under one folder of every class path entry: data/ for the server, assets/ for the client.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> roots = new ArrayList<>();

    public ResourceManager(String folder) {
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(folder))) {
                roots.add(path(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            try {
                return Path.of(uri);
            } catch (FileSystemNotFoundException e) {
                FileSystems.newFileSystem(uri, Map.of());
                return Path.of(uri);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        for (Path root : roots) {
            Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(file));
            }
        }
        return Optional.empty();
    }

    /**
     * Ids here leave out the searched directory and the extension, and the first root holding an
     * id wins. For example, data/ns/loot/a/b.json under directory loot gives ns:a/b. Vanilla
     * listResources takes a path predicate, keeps the full path in the id, and lets
     * higher-priority packs override.
     */
    public Map<ResourceLocation, Resource> listResources(String directory, String extension) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.toList()) {
                    Path dir = namespace.resolve(directory);
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(extension)).toList()) {
                            String path = dir.relativize(file).toString().replace('\\', '/');
                            found.putIfAbsent(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                    path.substring(0, path.length() - extension.length())), new Resource(file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
