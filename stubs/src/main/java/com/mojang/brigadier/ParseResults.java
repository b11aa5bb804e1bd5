// Stand-in for Brigadier (not the real library): how far parsing a line got.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    final CommandContext<S> context;
    final CommandNode<S> parent;
    final CommandNode<S> node;
    final int nodeStart;
    final int cursor;
    /**
     * Holds a single error or null, where Brigadier keeps a map of errors by node.
     */
    final CommandSyntaxException error;

    ParseResults(CommandContext<S> context, CommandNode<S> parent, CommandNode<S> node, int nodeStart, int cursor,
                 CommandSyntaxException error) {
        this.context = context;
        this.parent = parent;
        this.node = node;
        this.nodeStart = nodeStart;
        this.cursor = cursor;
        this.error = error;
    }
}
