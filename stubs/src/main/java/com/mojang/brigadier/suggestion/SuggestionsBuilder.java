// Stand-in for brigadier: collects suggestions for the text after a start position.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> list = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    /**
     * Keeps text equal to the remaining input; Brigadier skips that suggestion.
     */
    public SuggestionsBuilder suggest(String text) {
        list.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(list));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
