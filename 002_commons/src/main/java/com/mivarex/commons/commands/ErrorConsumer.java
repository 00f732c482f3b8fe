/*
 * Declares one consumeError overload per error kind, a string form with an exit code, and a shared
 * no-op implementation. Java picks an overload by the argument's declared type, so a caller
 * holding an AuthenticationException reaches the specific overload. The same object held as
 * Exception reaches consumeError(Exception).
 */
package com.mivarex.commons.commands;

/** Interface used to consume MivaRex error elements.
 */
public interface ErrorConsumer {

   /**
    * A single shared instance, implicitly public static final, for callers that want every error
    * discarded.
    */
   ErrorConsumer SILENT_ERROR_CONSUMER = new SilentErrorConsumer();

   void consumeError(String errorMessage);

   void consumeError(Exception e);

   void consumeError(InterruptedException e);

   void consumeError(AuthenticationException e);

   void consumeError(AuthorizationException e);

   void consumeError(SessionException e);

   void consumeError(NotInWorkspaceException e);

   void consumeError(NotInSystemPathException e);

   void consumeError(ServerConnectionFailedException e);

   void consumeError(String errorMessage, int exitCode);


   /** Error consumer that ignores all errors. */
   class SilentErrorConsumer implements ErrorConsumer {

       @Override
       public void consumeError(String errorMessage){}

       @Override
       public void consumeError(Exception e){}

       @Override
       public void consumeError(InterruptedException e){}

       @Override
       public void consumeError(AuthenticationException e){}

       @Override
       public void consumeError(AuthorizationException e){}

       @Override
       public void consumeError(NotInWorkspaceException e){}

       @Override
       public void consumeError(NotInSystemPathException e){}

       @Override
       public void consumeError(ServerConnectionFailedException e){}

       @Override
       public void consumeError(String errorMessage, int exitCode){}

       @Override
       public void consumeError(SessionException e) {
       }

   }
}
