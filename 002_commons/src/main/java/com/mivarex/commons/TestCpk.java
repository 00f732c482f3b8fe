/*
 * Command-line driver that adds the files named by its arguments through an add command with a
 * fixed issue number and progress display. It runs the command with no session, waits for the
 * process to end and prints whether the exit value was zero. MyErrorConsumer records error text as
 * a string, while the consumer actually given to run is an anonymous AddResultConsumerAdaptor. Any
 * exception from running or waiting is caught, and only its message is printed.
 */
package com.mivarex.commons;

import com.mivarex.commons.commands.AuthenticationException;
import com.mivarex.commons.commands.AuthorizationException;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandProcess;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.NotInWorkspaceException;
import com.mivarex.commons.commands.ServerConnectionFailedException;
import com.mivarex.commons.commands.SessionException;
import com.mivarex.commons.commands.cpkadd.AddCommandBuilder;
import com.mivarex.commons.commands.cpkadd.AddResultConsumer;
import com.mivarex.commons.commands.cpkadd.AddResultConsumerAdaptor;

import java.io.IOException;

public class TestCpk {


    /**
     * Every overload reduces to consumeError(String), which overwrites errorMsg, so only the most
     * recent message is kept and the exit code of the two-argument form is dropped.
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

        for(String arg:args)
            System.out.println("arg:" + arg);

        // The arguments, already echoed above, are passed on unchanged as the element paths to
        // add.
        String[] resourcePaths = args;

        // MyErrorConsumer is a non-static inner class, so the static main needs a TestCpk instance
        // to create it from.
        TestCpk test = new TestCpk();

        MyErrorConsumer  errors= test.new MyErrorConsumer();
        AddCommandBuilder addCommandFactory = AddCommandBuilder.getInstance();

        Command<AddResultConsumer> addCommand = addCommandFactory.newCommand()
                .setElementsToAdd(resourcePaths)
                .forIssues("28536")
                .showProgress();

        System.out.println("addCommand...." + addCommand);

        // String errors that reach this consumer are dropped by the empty override, while added
        // elements still go through the adaptor's own handling.
        AddResultConsumerAdaptor addconsumer = new AddResultConsumerAdaptor()
        {
            @Override
            public void consumeError(String errorMessage) {

            }

            @Override
            public void elementAdded(String output)

            {
                super.elementAdded(output);

            }};
        CommandProcess addprocess;
        try {
            // A null session is passed, and the returned CommandProcess is what the rest of the
            // block waits on.
            addprocess = addCommand.run(null,  addconsumer);
            System.out.println("addprocess...." + addprocess);
            addprocess.waitFor();
            // After waitFor returns, this polls every 10 ms until isAlive reports false, then
            // exitValue is read.
            while (addprocess.isAlive()) {
              Thread.sleep(10);
            }

            errors.getErrorMsg();
            // An exit value of 0 counts as normal completion, as in the CommandObserver
            // convention, and any other value is printed.
            if (addprocess.exitValue() == 0) {
                System.out.println("Command exited normally.");
            }
            else {
                System.out.println("Command did not exited normally, exitValue:" + addprocess.exitValue() + ".");
            }

        } catch (IOException e) {
          System.out.println("Exception:" + e.getMessage());
        }
        catch (Exception e) {
            System.out.println("Exception:" + e.getMessage());
          }

    }

}
