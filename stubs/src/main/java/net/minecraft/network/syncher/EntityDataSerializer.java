// Stand-in: the kind of an entity data value (the stand-in syncs nothing: client and server share the entity).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
