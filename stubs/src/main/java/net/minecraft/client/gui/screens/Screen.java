// Stand-in: a screen of the game client (the stand-in draws no screens).
package net.minecraft.client.gui.screens;

public class Screen {
}
