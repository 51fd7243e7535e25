// Stand-in for brigadier: a text message shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
