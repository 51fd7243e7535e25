// Stand-in: the chat: each message is printed as a [chat] line.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    /**
     * Printed here; the real chat shows it on screen.
     */
    public void addMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
