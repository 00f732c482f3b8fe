/*
 * Thread that stores a process decorator and update result consumer given at construction, plus a
 * progress observer set afterwards; its run body is empty, so starting it performs no work with
 * any of them.
 */
package com.mivarex.commons.commands.update.impl;

import com.mivarex.commons.commands.CommandProgressObserver;
import com.mivarex.commons.commands.impl.ProcessDecorator;
import com.mivarex.commons.commands.update.UpdateResultConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UpdateProcessorThread extends Thread {
    private Logger _logger = LoggerFactory.getLogger(UpdateProcessorThread.class);

    private ProcessDecorator _processDecorator;
    private UpdateResultConsumer _resultConsumer;
    private CommandProgressObserver _observer;

    public UpdateProcessorThread(ProcessDecorator processDecorator, UpdateResultConsumer resultConsumer) {
        _processDecorator = processDecorator;
        _resultConsumer = resultConsumer;
    }

    public void setObserver(CommandProgressObserver observer) {
        _observer = observer;
    }

    @Override
    public void run() {
    }

}
