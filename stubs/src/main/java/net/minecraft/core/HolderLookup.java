// Stand-in: the registry lookup handed to saved data; the stand-in has none to offer and passes null.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
