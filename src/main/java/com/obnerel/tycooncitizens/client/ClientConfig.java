package com.obnerel.tycooncitizens.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side settings. */
public final class ClientConfig {

    /**
     * The builder must be used up before SPEC is built; any new setting has to go above SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Speech bubbles show what citizens say in a bubble over their heads for a few seconds;
     * off, speech goes to the chat as before.
     */
    public static final ModConfigSpec.BooleanValue SPEECH_BUBBLES = BUILDER
            .comment("What people say shows in a speech bubble over their heads for a few seconds.",
                    "Off: it goes to the chat as before.")
            .translation("tycooncitizens.configuration.speechBubbles")
            .define("speech.bubbles", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    /** Whether speech bubbles show — defaults to on before the config is loaded. */
    static boolean bubbles() {
        // SPEECH_BUBBLES.get() cannot be read before the config loads, so this check comes first
        // and bubbles default to on.
        return !SPEC.isLoaded() || SPEECH_BUBBLES.get();
    }
}
