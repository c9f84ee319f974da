/*
 * Stand-in for Minecraft's Component: literal text, or a key translated when it is read.
 */
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component m_237115_(String key) {
        return () -> Language.getOrDefault(key);
    }

    static Component m_237113_(String text) {
        return () -> text;
    }
}
