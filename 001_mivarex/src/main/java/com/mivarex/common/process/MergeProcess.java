package com.mivarex.common.process;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.anc.AncCommand;
import com.mivarex.commons.commands.anc.AncCommandBuilder;
import com.mivarex.commons.commands.anc.AncCommandResultConsumerAdapter;
import com.mivarex.commons.commands.anc.AncType;
import com.mivarex.commons.commands.generic.GenericCommand;
import com.mivarex.commons.commands.generic.GenericCommandBuilder;
import com.mivarex.commons.commands.response.xml.AncElement;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs merge and ancestor queries through the shared command executor. Exit codes are compared
 * against the RunProcess constants.
 */
public class MergeProcess extends RunProcess
{
    private Logger log = EclipsePlugin.getLogManager().getLogger(getClass().toString());

    
    /**
     * create ANC file for merge
     * @param fileName the name of the member to merge
     * @param fileDirectory the working directory name
     * @return <code>String</code> name of the ANC file
     * @deprecated use {@link #ancFile(Session, String, String)}
     */
    @Deprecated
    public String ancFile(String fileName, String fileDirectory)
    {
        return ancFile(null, fileName, fileDirectory);
    }

    /**
     * create ANC file for merge
     * @param session the session to run the command in
     * @param fileName the name of the member to merge
     * @param fileDirectory the working directory name
     * @return <code>String</code> name of the ANC file
     */
    
    public String ancFile(Session session, String fileName, String fileDirectory)
    {
        log.debug("Started");
        File ancFile = null;
        // get temporary ANC file for merge
        try
        {
            // A null suffix gives the platform default ".tmp" suffix. deleteOnExit removes the
            // file only when the JVM exits, so the returned path stays usable for the rest of the
            // session.
            ancFile = File.createTempFile("anc", null);
            ancFile.deleteOnExit();
        }
        catch (IOException ioe)
        {
            log.error("Could not create temporary ANC file", ioe);
            return null;
        }

        // get ANC file for merge
        GenericCommand cmd = GenericCommandBuilder.getInstance().newCommand("guimerge");
        // guimerge takes the ANC file path first and the member name second. The working directory
        // gives a relative fileName its workspace context.
        cmd.setArguments(new String[] {ancFile.getAbsolutePath(), fileName});
        cmd.setWorkingDir(new File(fileDirectory));
        // run the command
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        int exitCode = context.exec(null, cmd, new ErrorConsumerAdapter(){});
        // Both branches return the same path; the exit code only changes what gets logged.
        if (exitCode == ERR_SUCCESS)
        {
            log.debug("Ended with error code");
            return ancFile.getAbsoluteFile().toString();
        }
        else
        {
            log.debug("Ended");
            return ancFile.getAbsoluteFile().toString();
        }
    }

    /**
     * return version in format "stream/transaction".
     * @deprecated use the variant that takes a {@link Session}
     */
    @Deprecated
    public String getAncVersion(String depotName, String wspaceDir, String streamName, String fileName, String versionOption)
    {
    	return getAncVersion(null, depotName, wspaceDir, streamName, fileName, versionOption);
    }
    
    /**
     * return version in format "stream/transaction".
     */
    
    public String getAncVersion(Session session, String depotName, String wspaceDir, String streamName, String fileName, String versionOption)
    {
        // A one-element array lets the anonymous consumer hand a value back, since captured locals
        // must be effectively final.
        final String[] ver = new String[1];
        AncCommand cmd = AncCommandBuilder.getInstance().newCommand()
                .setDepot(depotName)
                .setVersion(new Version(streamName))
                .setVersionOption(versionOption)
                .setElement(fileName);
        // The workspace directory is optional. When it is null, neither the workspace dir nor the
        // working dir is set on the command.
        if (wspaceDir != null)
        {
            cmd.setWsDir(wspaceDir)
                .setWorkingDir(new File(wspaceDir));
        }
        NewCommonCommandExecutorContext.getInstance(session).exec(null, cmd, new AncCommandResultConsumerAdapter()
        {
            public void consumeError(String errorMessage, int exitCode)
            {
                MessageHandler.showErrorMessage(errorMessage);
            }

            @Override
            public void consumeAncElement(AncElement result)
            {
                super.consumeAncElement(result);
                // Builds "stream/version"; for example, stream "dev" and version value "7" give
                // "dev/7". If several elements are consumed, the last one wins.
                ver[0] = new Version(result.getStream() + "/" + result.getVersion().getValue()).getValue();
            }
        });
        // Null when no element was consumed, for example after an error; otherwise the value is
        // trimmed.
        return ver[0]==null ? null : ver[0].trim();
    }
    
    /**
     * @deprecated use {@link #getCommonAnc(Session, String, String)}
     */
    @Deprecated
    public String getCommonAnc(String wsDir, String fileName)
    {
    	return getCommonAnc(null, wsDir, fileName);
    }

    /*
     ancestor -e $NAME common
     */
    
    public String getCommonAnc(Session session, String wsDir, String fileName)
    {
    	AncCommand cmd = AncCommandBuilder.getInstance().newCommand()
    			.setAncType(AncType.COMMON)
                .setElement(fileName);
        cmd.setWorkingDir(new File(wsDir));
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        final String[] version = new String[1];
        int exitCode = context.exec(null, cmd, new AncCommandResultConsumerAdapter()
        {
            @Override
            public void consumeAncElement(AncElement result)
            {
                super.consumeAncElement(result);
                version[0] = new Version(result.getStream() + "/" + result.getVersion().getValue()).getValue();
            }
        });
        // Returns an empty string, never null, when the command fails or yields no element.
        String anc = "";
        if (exitCode == ERR_SUCCESS && version[0] != null)
        {
            anc = version[0];
            // keep only the second line when several lines were returned
            if (anc.indexOf("\n") != anc.lastIndexOf("\n"))
            {
                anc = anc.substring(anc.indexOf("\n") + 1);
                anc = anc.substring(0, anc.indexOf("\n"));
            }
        }
        return anc.trim();
    }

    
    
}
