// Stand-in: the kinds of config file a mod can have.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    /**
     * There is no SERVER type, unlike NeoForge.
     */
    public enum Type {
        COMMON,
        CLIENT
    }
}
