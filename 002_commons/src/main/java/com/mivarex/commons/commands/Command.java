package com.mivarex.commons.commands;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Public attributes and methods of Command objects.
 *
 */
public interface Command <RC extends ErrorConsumer>
{
	/** Set the working directory for the process to the specified path.
	 * @param workingDir the file to set the working directory to
	 * @return This instance of Command (used for chaining).
	 */
	public Command<RC> setWorkingDir(File workingDir);

	/** Get the current working directory.
	 * @return the current working directory
	 */
	public File getWorkingDir();

	/** Sets the system variables for this process.
	 * @param systemVariables includes variable name as a key and the value as the entry value
	 * @return This instance of Command (used for chaining).
	 */
	public Command<RC> setSystemVariables(Map<String, String> systemVariables);

	/** Gets the information currently held for the system variables.
	 * @return the set of system variables and their values
	 */
	public Map<String, String> getSystemVariables();


	/** Appends the Command with the -@@ option when the used option.
	 * @param isUseDoubleAt true when the -@@ should be appended
	 * @return This instance of Command (used for chaining).
	 */
	public Command<RC> setDoubleAt(boolean isUseDoubleAt);

	/** Tells whether the Command is appended with the -fx option.
	 * @return true when the -fx will be appended, false when not
	 */
	public boolean isUseXmlCommand();

	/** Appends the Command with the -fx option when the used option.
	 * @param isUseXmlOutput true when the -fx should be appended
	 * @return This instance of Command (used for chaining).
	 */
	public Command<RC> setUseXmlCommand(boolean isUseXmlOutput);

	/** Run the command.
	 * @param sessionId the session the command is run in
	 * @param errorConsumer includes the consumer of the command's results and errors
	 * @return the CommandProcess of the executed command
	 * @throws CommandError the command creation failed
	 * @throws IOException I/O error could not proceed with the command
	 */
	public CommandProcess run(Session sessionId, RC errorConsumer)
	    throws IOException, CommandError;

	/** Run the command without a result consumer.
	 * @param sessionId the session the command is run in
	 * @return the CommandProcess
	 * @throws IOException I/O error could not proceed with the command
	 * @throws CommandError the command creation failed
     */
	public CommandProcess run(Session sessionId)
	    throws IOException, CommandError;

	/** Prepare the Command for execution.
	 * @return the prepared command
	 * @throws IOException I/O error could not proceed with the command
	 */
	public PreparedCommand<RC> prepare()
	    throws IOException;

	/** Set if the command should compensate for being Unicode.
	 * @param useUnicodeCompatibilityMode true when this is to be used otherwise not
	 */
	public void setUseUnicodeCompatibilityModeForCommandOutput(boolean useUnicodeCompatibilityMode);


}
