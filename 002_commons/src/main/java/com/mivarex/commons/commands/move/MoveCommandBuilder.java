/*
 * Lazily creates one shared builder inside a class-wide lock, and each newCommand call returns a
 * new move command using the builder's process executor.
 */
package com.mivarex.commons.commands.move;

import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.move.impl.MoveCommandImpl;

public class MoveCommandBuilder extends AbstractBuilder {

    private static MoveCommandBuilder _instance;

    public static synchronized MoveCommandBuilder getInstance() {
        if (null == _instance) {
            _instance = new MoveCommandBuilder();
        }
        return _instance;
    }

    MoveCommandBuilder() {
    }

    public MoveCommand newCommand() {
        return new MoveCommandImpl(getProcessExecutor());
    }
}
