/*
 * Starts command-line processes for one executable. prepareProcess returns a PreparedProcess that
 * holds the call's details. Its run builds the command line with buildCommandLine, optionally
 * rewriting it into an xml -l call whose arguments sit in a temp XML file. It then adds the extra
 * environment variables, starts the process, and wraps it so stdout and stderr are split onto the
 * current writers. Output is discarded and errors go to System.err unless the writers are replaced
 * before run.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.CommandObserver;
import com.mivarex.commons.commands.Session;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProcessExecutorImpl implements ProcessExecutor {
	final Logger _logger = LoggerFactory.getLogger(ProcessExecutorImpl.class);
	private String _executable;
	
	/**
	 * The executable becomes the first entry of every command line built here.
	 */
	public ProcessExecutorImpl( String mivarexExecutable )
	{
		_executable = mivarexExecutable;
	}
	
	public String getExecutable()
	{
		return _executable;
	}
	
	@Override
	public PreparedProcess prepareProcess(final String commandName, final String[] params, final Map<String, String> systemVariables) throws IOException {
		// Defaults to no XML wrapping.
		return prepareProcess(commandName, params, systemVariables, false);
	}
	
	@Override
	public PreparedProcess prepareProcess(final String commandName, final String[] params, final Map<String, String> systemVariables, final boolean useXMLCommandWraper) throws IOException {
		
		return new ProcessExecutor.PreparedProcess()
		{
			// A NullWriter discards the output until setStdoutWriter supplies another writer.
			private Writer _commandOutput = new PrintWriter( new NullWriter() );
			// The splitter closes its writers at the end of each command: System.err must stay open.
			private Writer _commandError  = new PrintWriter( System.err ) { @Override public void close() { flush(); } };
			
			@Override
			public ProcessDecorator run( Session session, File workingDir, CommandObserver commandObserver ) throws IOException
			{
			    // Null params are treated as no arguments.
			    String[] commandArguments = ( null != params ? params : new String[0] );
				
				ProcessBuilder processBuilder = ProcessExecutorImpl.buildCommandLine( session, commandName, commandArguments, workingDir, _executable, useXMLCommandWraper );
				ProcessDecorator clProcessDecorator;
		
				try
				{
                    // Entries are written over the environment the ProcessBuilder inherited, so a
                    // given key replaces the current process's value.
                    if( systemVariables != null )
                    {
                        final Map<String, String> env = processBuilder.environment();

                        for( Map.Entry<String, String> entry : systemVariables.entrySet() )
                        {
                            env.put( entry.getKey(), entry.getValue() );
                        }
                    }


                    // The final command list is read back after building, so when wrapping was
                    // applied the decorator records the wrapped xml call.
                    final List<String> argsList = processBuilder.command();
                    
					clProcessDecorator = new SimpleProcessDecorator( processBuilder.start(), argsList.toArray(new String[argsList.size()]) );
				}
				catch( Exception e )
				{
				 // Any failure while setting the environment or starting the process is rethrown
				 // as a CommandError.
				 throw new CommandError( e );
				}
				
				// The writers are read here, at run time, so setStdoutWriter and setErrorWriter
				// take effect only when called before run.
				clProcessDecorator = new SplitOutputDestroyableProcessDecorator( clProcessDecorator, _commandOutput, _commandError, "Std/err splitter" );
				return clProcessDecorator;
			}
			
			@Override
			public void setStdoutWriter( Writer out )
			{
				_commandOutput = out;
			}
			
			@Override
			public void setErrorWriter( Writer err )
			{
				_commandError = err;
			}
			
			@Override
			public String toString()
			{
                // Parameters are joined with commas; StringUtils.join returns null for null
                // params, which prints as null.
                return _executable + " " + commandName + " " + StringUtils.join( params, ',' );
			}
		};
	}

    /**
     * Builds the command line in this order: executable, command, then -H host:port when there is
     * a session, -A token only if the token is non-empty, then the arguments. For example,
     * "mivarex", "hist", host "srv" and port 5050 give [mivarex, hist, -H, srv:5050, ...].
     */
    static ProcessBuilder buildCommandLine( final Session session, final String commandName, final String[] arguments,
                                            final File workingDirectory, final String executable, final boolean useXMLcommandWraper )
	{
		final ProcessBuilder builder = new ProcessBuilder();
		
		if( null != workingDirectory )
		{
		    builder.directory( workingDirectory );
		}
		
        List<String> commandsList = new ArrayList<String>();

        commandsList.add( executable );
        commandsList.add( commandName );

        if( null != session )
        {
            commandsList.add( "-H" );
            commandsList.add( session.getHost() + ":" + session.getPort() );

            if( StringUtils.isNotEmpty( session.getSecurityToken() ) )
            {
                commandsList.add( "-A" );
                commandsList.add( session.getSecurityToken() );
            }
        }

        if( null != arguments )
        {
            commandsList.addAll( Arrays.asList( arguments ) );
        }
        
        // A command already named xml is left as it is, so wrapping never nests.
        if (useXMLcommandWraper && !commandName.equals("xml")){
        	commandsList = wrapedByXMLCommand(commandName, commandsList);
        }
        
        
        builder.command(commandsList);
        
        return builder;
	}

		// Writes the command and its arguments into a temp XML file passed to "xml -l"
		private static List<String> wrapedByXMLCommand(String commandName, List<String> args){
			// Keeps the executable, puts the command name in the command attribute, and writes
			// every later entry, session options included, as an XML-escaped arg element in UTF-8.
			// For example, [mivarex, hist, -H, srv:5050] becomes [mivarex, xml, -l, temp path]. On
			// an IOException the unwrapped list is returned.
			if (args.size() < 2){
				// A list without a command name has nothing to wrap.
				return args;
			}
			List<String> arguments = new ArrayList<String>();
			arguments.add(args.get(0));
			arguments.add("xml");
			arguments.add("-l");
			try {
				final File tmpFile = File.createTempFile("xmlWrapper_", ".tmp");
				// Registered for deletion when the JVM exits, so the file stays readable while the
				// process runs.
				tmpFile.deleteOnExit();
				
				OutputStreamWriter out_writer=new OutputStreamWriter(System.out);
				
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				         new FileOutputStream(tmpFile), Charset.forName("UTF-8")));
				
				out.write("<AcCommand command=\"" + StringEscapeUtils.escapeXml(commandName) + "\">");
				for (int i=2;i<args.size();i++){
					out.write("<arg>" + StringEscapeUtils.escapeXml(args.get(i)) + "</arg>");
				}
				out.write("</AcCommand>");
				out.flush();
				// Closed before the path is returned, so the full content is on disk when the
				// process reads it.
				out.close();
				arguments.add(tmpFile.getAbsolutePath());
				return arguments;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return args;
		}
    
	/**
	 * Discards every character written; flush and close do nothing.
	 */
	private final class NullWriter extends Writer
	{
		@Override
		public void close() throws IOException {}

		@Override
		public void flush() throws IOException {}

		@Override
		public void write( char[] cbuf, int off, int len ) throws IOException {}
	}

    
}
