/*
 * Runs the login command with the flags in the arguments object and the credentials in fields of
 * this object. The processor from getInputStreamProcessor writes the username and password lines
 * to the given output stream. It then reads the given input stream to its end and reduces that
 * text to a single token line, which it hands to the result consumer. Credentials must be set
 * before processing starts, because the processor reads the fields only then.
 */
package com.mivarex.commons.commands.login.impl;

import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.GenericProcessor;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.login.LoginCommand;
import com.mivarex.commons.commands.login.LoginCommandResultConsumer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
 * <code>LoginCommandImpl</code> is a default implementation of the <code>LoginCommand</code> interface.
 */
public class LoginCommandImpl
        extends AbstractCommand<LoginCommandArguments, LoginCommandResultConsumer>
        implements LoginCommand {
    /**
     * Everything up to and including the first occurrence of this text is cut from the output
     * before the token is extracted.
     */
    public static final String PREFIX_TO_REMOVE = "Username: Password: ";
    private String _username;
    private String _password;

    public LoginCommandImpl(ProcessExecutor executor, LoginCommandArguments args) {
        super(executor, args, "login");
    }

    public LoginCommand setUsername(String username) {
        _username = username;
        return this;
    }

    public LoginCommand setPassword(String password) {
        _password = password;
        return this;
    }

    public LoginCommand setWithAuthToken(boolean withAuthToken) {
        getArgs().setWithAuthToken(withAuthToken);
        return this;
    }

    public LoginCommand setDoubleAt(boolean doubleAt) {
        return this;
    }

    public LoginCommand setWithLogout(boolean withLogout) {
        getArgs().setWithLogout(withLogout);
        return this;
    }

    protected GenericProcessor<CommandProcess, ProcessorCallback<LoginCommandResultConsumer>> getInputStreamProcessor(
            final InputStream in,
            final OutputStream out) {
        return new GenericProcessor<CommandProcess, ProcessorCallback<LoginCommandResultConsumer>>() {
            public void process(CommandProcess p, ProcessorCallback<LoginCommandResultConsumer> c) throws Exception {
                // Both streams use the platform default charset, since no charset is given.
                final Reader reader = new InputStreamReader(in);
                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
                final LoginCommandResultConsumer resultConsumer = c.getResultConsumer();
                try {
                    writer.write(_username);
                    writer.newLine();
                    // A null password is sent as an empty line, so the process still receives two
                    // lines.
                    writer.write((null == _password) ? "" : _password);
                    writer.newLine();
                    // Flush before reading, or the buffered credentials may never reach the
                    // process while this thread waits for output.
                    writer.flush();

                    StringBuilder result = new StringBuilder();
                    char[] buf = new char[1024];
                    int amount;
                    // Reads until end of stream, so the token is parsed only after the process
                    // closes its output.
                    while (-1 != (amount = reader.read(buf))) {
                        result.append(buf, 0, amount);

                        // On interrupt the method returns early and the consumer receives no
                        // token.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                    }

                    int prefixIdx = -1;
                    if (-1 != (prefixIdx = result.indexOf(PREFIX_TO_REMOVE))) {
                        result = result.delete(0, prefixIdx + PREFIX_TO_REMOVE.length());
                    }

                    // Keeps only the first line. Example: "Username: Password: abc", a separator
                    // and more text becomes "abc". With no separator the whole remainder is the
                    // token, and empty output yields an empty string.
                    int separatorIdx = result.indexOf(LINE_SEPARATOR);
                    if (-1 != separatorIdx) {
                        result.delete(separatorIdx, result.length());
                    }

                    // Without a consumer the token is read but dropped.
                    if (null != resultConsumer) {
                        resultConsumer.setAuthToken(result.toString());
                    }
                } catch (IOException e) {
                    // Only IOException is reported through the callback; other exceptions
                    // propagate out of process.
                    c.fireException(e);
                }
            }
        };
    }

    @Override
    public LoginCommand setLoginToServer(String server) {
        getArgs().setToServer(server);
        return this;
    }
}
