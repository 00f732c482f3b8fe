package com.mivarex.common.process;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumerAdapter;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.cat.CatCommand;
import com.mivarex.commons.commands.cat.CatCommandBuilder;
import com.mivarex.commons.commands.name.NameCommand;
import com.mivarex.commons.commands.name.NameCommandBuilder;
import com.mivarex.commons.commands.name.NameResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.NameElement;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This is a Java representation of command 'acCat'.
 *
 */
public class CatProcess extends RunProcess {
    /**
     * The logger is keyed by the class's toString(), so its name carries the "class " prefix
     * rather than the bare class name.
     */
    private static Logger log = EclipsePlugin.getLogManager().getLogger( CatProcess.class.toString() );

    /**
     *
     * @param streamNameVersion - stream name
     * @param elementId - element EID
     * @param elementName - name of element, used as suffix of the temporary file
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     * @deprecated - a session is a must. Use {@link CatProcess#catFile(Session, String, String, String)}
     */
    @Deprecated
    public String catFile(String streamNameVersion, String elementId, String elementName) {
        // A null session is handed to NewCommonCommandExecutorContext.getInstance, which then
        // resolves the context without an explicit session.
        return catFile(null, streamNameVersion, elementId, elementName);
    }

    /**
     *  to be a replacement of {@link CatProcess#catFile(String, String, String)}
     * @param session
     * @param streamNameVersion
     * @param elementId
     * @param elementName
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     */
    public String catFile(Session session, String streamNameVersion, String elementId, String elementName) {
        return catFile(session, streamNameVersion, elementId, elementName, false);
    }

    /**
     *
     * @param streamNameVersion - stream name
     * @param elementId - element EID
     * @param elementName - name of element, used as suffix of the temporary file
     * @param isSilent - unused
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     * @deprecated - a session is a must. Use {@link CatProcess#catFile(Session, String, String, String, boolean)}
     */
    @Deprecated
    public String catFile(String streamNameVersion, String elementId, String elementName, boolean isSilent) {
        return catFile(null, streamNameVersion, elementId, elementName, isSilent, false);
    }

    /**
     * to be a replacement of {@link CatProcess#catFile(String, String, String, boolean)}
     * @param session
     * @param streamNameVersion
     * @param elementId
     * @param elementName
     * @param isSilent
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     */
    public String catFile(Session session, String streamNameVersion, String elementId, String elementName, boolean isSilent) {
        return catFile(session, streamNameVersion, elementId, elementName, isSilent, false);
    }

    /**
     *
     * @param streamNameVersion - stream name
     * @param elementId - element EID
     * @param elementName - name of element, used as suffix of the temporary file
     * @param isSilent - unused
     * @param ignoreError - if true, command errors are not shown to the user.
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     * @deprecated - a session is a must. Use {@link CatProcess#catFile(Session, String, String, String, boolean, boolean)}
     */
    @Deprecated
    public String catFile(String streamNameVersion, String elementId, String elementName, boolean isSilent, final boolean ignoreError) {
        return catFile(null, streamNameVersion, elementId, elementName, isSilent, ignoreError);
    }

    /**
     * to be a replacement of {@link CatProcess#catFile(String, String, String, boolean, boolean)}
     * @param session
     * @param streamNameVersion
     * @param elementId
     * @param elementName
     * @param isSilent
     * @param ignoreError
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     */
    public String catFile(Session session, String streamNameVersion, String elementId, String elementName, boolean isSilent, final boolean ignoreError) {
        log.debug("Started");
        // Long.parseLong throws NumberFormatException for a null or non-numeric elementId; only
        // IOException is caught below, so that exception reaches the caller before any temp file
        // is created.
        CatCommand cmd = CatCommandBuilder.getInstance().newCommand().setVersion(new Version(streamNameVersion)).setElementID(Long.parseLong(elementId));
        try {
            // The prefix "cat" is exactly the three-character minimum File.createTempFile accepts,
            // and elementName becomes the suffix, so "Foo.java" gives a name like
            // "cat123456789Foo.java" that keeps the extension; a null elementName falls back to
            // ".tmp".
            File tmpFile = File.createTempFile("cat", elementName);
            // The file is deleted only when the JVM exits, so the returned path stays readable for
            // the rest of the session and nothing here removes it sooner.
            tmpFile.deleteOnExit();
            OutputStream fileWriter = new FileOutputStream(tmpFile);
            // The command's output is streamed straight into the temp file, so the file's content
            // is exactly what the command wrote.
            cmd.setOutputWriter(fileWriter);
            NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
            // Errors reach the user through a message dialog unless ignoreError is set; either way
            // the outcome is decided by the exit code alone.
            int exitCode;
            try {
                exitCode = context.exec(null, cmd, new ErrorConsumerAdapter() {
                    public void consumeError(String errorMessage, int exitCode) {
                        if(!ignoreError)
                            MessageHandler.showErrorMessage(errorMessage);
                    }
                });
            } finally {
                fileWriter.close();
            }
            // A non-zero exit returns null even though the temp file exists and may hold partial
            // output; it is still removed at JVM exit.
            if(exitCode != 0) {
                log.debug("Ended with error code.");
                return null;
            }
            return tmpFile.getAbsolutePath();
        } catch (IOException e) {
            log.debug("Ended");
            return null;
        }
    }

    /**
     *
     * @param streamNameVersion
     * @param elementId
     * @param elementName
     * @param depotName
     * @param isSilent
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     * @deprecated - a session is a must. Use {@link CatProcess#catFile(Session, String, String, String, String, boolean)}
     */
    @Deprecated
    public String catFile(String streamNameVersion, String elementId, String elementName, String depotName, boolean isSilent) {
        // isSilent is not forwarded; true is always passed, and elementPath is null, so the
        // element is addressed by EID.
        return catFile(streamNameVersion, elementId, null, elementName, depotName, true);
    }

    /**
     * to be a replacement of {@link CatProcess#catFile(String, String, String, String, boolean)}
     * @param session
     * @param streamNameVersion
     * @param elementId
     * @param elementName
     * @param depotName
     * @param isSilent
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     */
    public String catFile(Session session, String streamNameVersion, String elementId, String elementName, String depotName, boolean isSilent) {
        // As in the deprecated form, elementPath is null and true replaces isSilent.
        return catFile(session, streamNameVersion, elementId, null, elementName, depotName, true);
    }

    /**
     *
     * @param streamNameVersion
     * @param elementId
     * @param elementPath
     * @param elementName
     * @param depotName
     * @param isSilent
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     * @deprecated - a session is a must. Use {@link CatProcess#catFile(Session, String, String, String, String, String, boolean)}
     */
    @Deprecated
    public String catFile(String streamNameVersion, String elementId, String elementPath, String elementName, String depotName, boolean isSilent) {
        return catFile(null, streamNameVersion, elementId, elementPath, elementName, depotName, isSilent);
    }

    /**
     * to be a replacement of {@link CatProcess#catFile(String, String, String, String, String, boolean)}
     * @param session
     * @param streamNameVersion
     * @param elementId
     * @param elementPath
     * @param elementName
     * @param depotName
     * @param isSilent
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     */
    public String catFile(Session session, String streamNameVersion, String elementId, String elementPath, String elementName, String depotName, boolean isSilent) {
        log.debug("Started");
        CatCommand cmd = CatCommandBuilder.getInstance().newCommand().setDepot(depotName).setVersion(new Version(streamNameVersion));
        // A non-empty EID takes precedence over elementPath when both are given.
        if (elementId != null && StringUtils.isNotEmpty(elementId)) {
            cmd.setElementID(Long.parseLong(elementId));
        } else {
            // no EID given: address the element by its path
            cmd.setElement(elementPath);
        }
        try {
            File tmpFile = File.createTempFile("cat", elementName);
            tmpFile.deleteOnExit();
            OutputStream fileWriter = new FileOutputStream(tmpFile);
            cmd.setOutputWriter(fileWriter);
            NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
            // The empty adapter means command errors are never shown to the user here; callers
            // only see null.
            int exitCode;
            try {
                exitCode = context.exec(null, cmd, new ErrorConsumerAdapter() {});
            } finally {
                fileWriter.close();
            }
            if(exitCode != 0) {
                log.debug("Ended with error code");
                return null;
            }
            return tmpFile.getAbsolutePath();
        } catch (IOException e) {
            log.debug("Ended");
            return null;
        }
    }

    /**
     * usage of MivaRex CAT-command: for displaying the content of the file.
     *
     * @param fileName - file name with entire path
     * @param fileDirectory - file directory
     * @param version - stream name
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     * @deprecated - a session is a must. Use {@link CatProcess#catFileInDirectory(Session, String, String, String)}
     */
    @Deprecated
    public String catFileInDirectory(String fileName, String fileDirectory, String version) {
        return catFileInDirectory(null, fileName, fileDirectory, version);
    }

    /**
     * to be a replacement of {@link CatProcess#catFileInDirectory(String, String, String)}
     * @param session
     * @param fileName
     * @param fileDirectory
     * @param version
     * @return String filename where this export is (temporarily) stored if the export was successful; otherwise, null.
     */
    public String catFileInDirectory(Session session, String fileName, String fileDirectory, String version) {
        log.debug("Started");
        CatCommand cmd = CatCommandBuilder.getInstance().newCommand().setVersion(new Version(version)).setElement(fileName);
        // The working directory lets a relative fileName resolve against fileDirectory.
        cmd.setWorkingDir(new File(fileDirectory));
        try {
            // The last name component of fileName is used as the temp-file suffix.
            File tmpFile = File.createTempFile("cat", new File(fileName).getName());
            tmpFile.deleteOnExit();
            OutputStream fileWriter = new FileOutputStream(tmpFile);
            cmd.setOutputWriter(fileWriter);
            NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
            int exitCode;
            try {
                exitCode = context.exec(null, cmd, new ErrorConsumerAdapter() {});
            } finally {
                fileWriter.close();
            }
            if(exitCode != 0) {
                log.debug("Ended with error code");
                return null;
            }
            return tmpFile.getAbsolutePath();
        } catch (IOException e) {
            log.debug("Ended");
            return null;
        }
    }

    /**
     * EID is needed
     *
     * @param depotName - depot name
     * @param streamNumVersion stream name
     * @return file entire path
     * @deprecated - a session is a must. Use {@link CatProcess#getFileName(Session, String, String, String)}
     */
    @Deprecated
    public String getFileName(String depotName, String streamNumVersion, String fileEID) {
        return getFileName(null, depotName, streamNumVersion, fileEID);
    }

    /**
     * to be a replacement of {@link CatProcess#getFileName(String, String, String)}
     * @param session
     * @param depotName
     * @param streamNumVersion
     * @param fileEID
     * @return file entire path
     */
    public String getFileName(Session session, String depotName, String streamNumVersion, String fileEID) {
        Version version = new Version(streamNumVersion);
        NameCommand command = NameCommandBuilder.getInstance().newCommand().setElementID(Long.parseLong(fileEID)).setDepot(depotName).setVersion(version);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        // A one-slot array lets the anonymous consumer hand the result back, because captured
        // locals must be final; if several elements arrive, the last one wins.
        final NameElement[] nameElement = new NameElement[1];
        context.exec(null, command, new NameResultConsumerAdapter(){
            @Override
            public void consumeNameElement(NameElement result) {
                nameElement[0] = result;
                super.consumeNameElement(result);
            }
        });
        // Null is returned when the name command reported no element.
        if(nameElement[0]==null)
            return null;
        String fileName = nameElement[0].getLocation();
        // Server locations use '/', converted to the local separator, so "src/a/B.java" becomes
        // "src\a\B.java" on Windows; trim then drops surrounding whitespace.
        fileName = fileName.replace('/', File.separatorChar);
        return fileName.trim();
    }

    /**
     * EID is needed
     *
     * @param streamNameVersion stream name
     * @return file entire path
     * @deprecated - a session is a must. Use {@link CatProcess#getFileName(Session, String, String)}
     */
    @Deprecated
    public String getFileName(String streamNameVersion, String fileEID) {
        // The cast selects the Session overload, since a bare null would match both three-argument
        // getFileName signatures.
        return getFileName((Session)null, streamNameVersion, fileEID);
    }

    /**
     * to be a replacement of {@link CatProcess#getFileName(String, String)}
     * @param session
     * @param streamNameVersion
     * @param fileEID
     * @return file entire path
     */
    public String getFileName(Session session, String streamNameVersion, String fileEID) {
        Version version = new Version(streamNameVersion);
        NameCommand command = NameCommandBuilder.getInstance().newCommand().setElementID(Long.parseLong(fileEID)).setVersion(version);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        final NameElement[] nameElement = new NameElement[1];
        context.exec(null, command, new NameResultConsumerAdapter(){
            @Override
            public void consumeNameElement(NameElement result) {
                nameElement[0] = result;
                super.consumeNameElement(result);
            }
        });
        if(nameElement[0]==null)
            return null;
        String fileName = nameElement[0].getLocation();
        fileName = fileName.replace('/', File.separatorChar);
        return fileName.trim();
    }

    /**
     * EID is needed
     *
     * @param elementID
     * @param pathToWorkspace
     * @return file entire path
     * @deprecated - a session is a must. Use {@link CatProcess#getFileNameInWorkspace(Session, String, String)}
     */
    @Deprecated
    public String getFileNameInWorkspace(String elementID, String pathToWorkspace) {
        return getFileNameInWorkspace(null, elementID, pathToWorkspace);
    }

    /**
     * to be a replacement of {@link CatProcess#getFileNameInWorkspace(String, String)}
     * @param session
     * @param elementID
     * @param pathToWorkspace
     * @return file entire path
     */
    public String getFileNameInWorkspace(Session session, String elementID, String pathToWorkspace) {
        NameCommand command = NameCommandBuilder.getInstance().newCommand().setElementID(Long.parseLong(elementID));
        // The element is resolved relative to the workspace directory, so no depot or version is
        // set.
        command.setWorkingDir(new File(pathToWorkspace));
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        final NameElement[] nameElement = new NameElement[1];
        context.exec(null, command, new NameResultConsumerAdapter(){
            @Override
            public void consumeNameElement(NameElement result) {
                nameElement[0] = result;
                super.consumeNameElement(result);
            }
        });
        // Null is returned when the command produced no element.
        if(nameElement[0]==null)
            return null;
        String fileName = nameElement[0].getLocation();
        fileName = fileName.replace('/', File.separatorChar);
        return fileName.trim();
    }
}
