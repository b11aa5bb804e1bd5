// Stand-in for Brigadier (not the real library): a text shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
