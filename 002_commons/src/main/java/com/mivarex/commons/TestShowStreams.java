/*
 * Command-line driver that lists the streams of one depot. It builds a show-streams command for
 * the depot given as the second argument and runs it with no session and a consumer that collects
 * each received Stream. It then waits for the process and reports the exit status, the stream
 * count and the first stream's name. Errors are routed through MyErrorConsumer, whose last message
 * is printed when the exit value is not zero. With fewer than three arguments the run ends before
 * anything is built.
 */
package com.mivarex.commons;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestShowStreams {

    /**
     * Keeps only the latest error message, because every overload reduces to consumeError(String)
     * and the exit code of the two-argument form is dropped. getErrorMsg returns null if no error
     * was reported.
     */
    class MyErrorConsumer implements ErrorConsumer {

        String errorMsg = null;


        @Override
        public void consumeError(String errorMessage) {
            this.errorMsg = errorMessage;
        }

        @Override
        public void consumeError(String errorMessage, int exitCode) {
            this.consumeError(errorMessage);
        }

        @Override
        public void consumeError(Exception e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(InterruptedException e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(AuthenticationException e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(AuthorizationException e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(SessionException e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(NotInWorkspaceException e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(NotInSystemPathException e) {
            this.consumeError(e.getMessage());
        }

        @Override
        public void consumeError(ServerConnectionFailedException e) {
            this.consumeError(e.getMessage());
        }

        public String getErrorMsg() {
            return errorMsg;
        }


    }



    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("Insufficient args, need binary, depot and stream id.");
            return;
        }

        for(String arg:args)
            System.out.println("arg:" + arg);

        TestShowStreams test = new TestShowStreams();
        // MyErrorConsumer is an inner class, so the static main needs a TestShowStreams instance
        // to create it.
        MyErrorConsumer  errors= test.new MyErrorConsumer();


        String depotName = args[1];
        // Stays null unless at least one stream is received and the first entry is not null.
        String streamName=null;

        ShowCommand command = ShowCommandBuilder.getInstance()
                                    .newShowStreamsCommand()
                                    .setDepot(depotName)
                                    ;
        System.out.println("command:" + command);

        // Declared final so the anonymous consumer below can add to it; the list is read only
        // after the process has ended.
        final List<Stream> streams = new ArrayList<Stream>();

        // Built around errors, the same instance whose message is printed on a non-zero exit. The
        // session-error override prints straight to standard output instead.
        ShowResultConsumerAdapter consumer = new ShowResultConsumerAdapter(errors) {

            @Override
            public void consume(Stream element) {

                super.consume(element);
                streams.add(element);
                System.out.println("Element recvd:" + element.getName());
            }

            @Override
            public void consumeError(SessionException e) {
                System.out.println(e.getMessage());
            }



        };

        try {
            // A null session is passed, and the returned process is what the following lines wait
            // on.
            CommandProcess process = command.run(null,  consumer);
            process.waitFor();
            // After waitFor, this polls every 10 ms until isAlive turns false, then exitValue is
            // read.
            while (process.isAlive()) {
              Thread.sleep(10);
            }

            if (process.exitValue() == 0) {
                System.out.println("Command exited normally.");
            }
            else {
                System.out.println("Command did not exited normally (" + errors.getErrorMsg() + "), exitValue:" + process.exitValue() + ".");
            }

        } catch (IOException e) {
          System.out.println("Exception:" + e.getMessage());
        }
        catch (Exception e) {
            System.out.println("Exception:" + e.getMessage());
          }

        // This runs even after a caught exception and reports whatever streams were received. For
        // example, two received streams print Total Streams:2 followed by the first stream's name.
        if (streams.size() > 0) {

            if (streams.get(0) != null)
                streamName = streams.get(0).getName();
            System.out.println("Total Streams:" + streams.size()+ " Stream:" + streamName);
        }


    }

}
