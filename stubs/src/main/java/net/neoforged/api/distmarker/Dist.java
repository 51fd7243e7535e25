// Stand-in: the physical side code is meant for; the stand-in is one single-player game with both.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
