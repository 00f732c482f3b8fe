package com.mivarex.commons.commands.impl;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple {@link Thread} subclass that copies all data from the
 * input source to all provided output writers.  It performs character based reading and
 * writing (Buffer Size of 1024 characters).
 */
class SimpleSplitThread extends Thread {
    final Logger _logger = LoggerFactory.getLogger(SimpleSplitThread.class);

    /** The input source from which all data will be read from while processing. */
    private final Reader _source;
    /** The output locations to which the data will be broadcast to. */
    private final Writer[] _outputWriters;

    /**
     * Constructs a new SimpleSplitThread instance.
     */
    public SimpleSplitThread(Reader source, Writer... outputWriters) {
        _source = source;
        _outputWriters = outputWriters;
    }

    //
    // Thread Implementation
    //

    @Override
    public void run() {
        try {
            // Create a buffer and read large sections of data from the source and fully write
            // it to the writers.
            char buf[] = new char[1024];
            int amountRead;
            // The interrupt flag is checked only between reads. A read already blocked on the
            // source runs on until data or end of stream arrives.
            while (!isInterrupted() && -1 != (amountRead = _source.read(buf))) {
                for (Writer writer : _outputWriters) {
                    // Only amountRead characters are written, not the whole buffer. For example,
                    // 1500 characters arrive as 1024 and then 476.
                    writer.write(buf, 0, amountRead);
                    try {
                        // Flushing each chunk hands data on promptly. A failed flush is ignored so
                        // the remaining writers still get the chunk.
                        writer.flush();
                    } catch (IOException e1) {
                        // Best effort.
                    }
                }
            }
        } catch (IOException e) {
            _logger.error(e.getMessage(), e);
        } finally {
            // Runs after normal end, error or interrupt alike. Closing a pipe writer is what lets
            // its reader see end of stream.
            for (Writer writer : _outputWriters) {
                close(writer);
            }
            close(_source);
        }
    }

    //
    // Implementation Methods
    //
    private void close(Closeable closeable) {
        // Close failures are logged and swallowed, so one failure does not stop the others from
        // closing.
        try {
            closeable.close();
        } catch (IOException e) {
            _logger.error(e.getMessage(), e);
        }
    }
}
