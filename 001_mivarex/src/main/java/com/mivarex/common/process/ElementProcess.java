package com.mivarex.common.process;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.NotInSystemPathException;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.checkout.CheckoutCommand;
import com.mivarex.commons.commands.checkout.CheckoutCommandBuilder;
import com.mivarex.commons.commands.checkout.CheckoutResultConsumerAdaptor;
import com.mivarex.commons.commands.getpref.GetprefCommand;
import com.mivarex.commons.commands.getpref.GetprefCommandBuilder;
import com.mivarex.commons.commands.getpref.GetprefResultConsumerAdapter;
import com.mivarex.commons.commands.hist.HistCommand;
import com.mivarex.commons.commands.hist.HistCommandBuilder;
import com.mivarex.commons.commands.hist.HistResultConsumerAdapter;
import com.mivarex.commons.commands.hist.HistoryRange;
import com.mivarex.commons.commands.hist.SimpleRange;
import com.mivarex.commons.commands.move.MoveCommand;
import com.mivarex.commons.commands.move.MoveCommandBuilder;
import com.mivarex.commons.commands.move.MoveResultConsumerAdaptor;
import com.mivarex.commons.commands.response.xml.MivaRexPreference;
import com.mivarex.commons.commands.response.xml.HistoryElement;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ElementProcess extends RunProcess {
    private static final String FILE_SEPARATOR_PROPERTY = "file.separator";
    /**
     * The logger is named after the runtime class, so subclasses log under their own name.
     */
    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    /**
     * aka acco
     * 
     * @param workingDirectory
     * @param streamNumberAndVersion
     * @param elementPath
     * @return status of execution, 0 on success
     * @deprecated - a session is a must. Use {@link ElementProcess#checkoutElement(Session, String, String, String)}
     */
    @Deprecated
    public int checkoutElement(final String workingDirectory, final String streamNumberAndVersion, final String elementPath) {
        return checkoutElement(null, workingDirectory, streamNumberAndVersion, elementPath);
    }

    /**
     * aka acco; to be a replacement of {@link ElementProcess#checkoutElement(String, String, String)}
     * 
     * @param session
     * @param workingDirectory
     * @param streamNumberAndVersion
     * @param elementPath
     * @return status of execution, 0 on success
     */
    public int checkoutElement(final Session session, final String workingDirectory, final String streamNumberAndVersion, final String elementPath) {
        CheckoutCommand command = CheckoutCommandBuilder.getInstance().newCommand().setVersion(streamNumberAndVersion).forElements(elementPath);
        command.setWorkingDir(new File(workingDirectory));
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        // The plain adaptor shows nothing to the user; only the status reports failure.
        int status = context.exec(null, command, new CheckoutResultConsumerAdaptor());
        return status;
    }

    // receives history via the command HIST (whole element history)
    /**
     * 
     * @param workingDirectory
     * @param elementPath
     * @param historyData
     * @return status of execution, 0 on success
     */
    public int elementHistory(final String workingDirectory, final String elementPath, final List<Transaction> historyData) {
        log.debug( "Started" );
        HistCommand command = HistCommandBuilder.getInstance().newHistoryCommand().forElements(elementPath);
        command.setWorkingDir(new File(workingDirectory));
        // The session is found from the workspace path rather than passed in, so the history runs
        // under that workspace's login.
        Session theSession = LoginSessionManager.getInstance().findTokenByWorkSpacePath(workingDirectory);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(theSession);
        final List<Transaction> transactions = new ArrayList<Transaction>();
        // Every transaction of every history element is collected, so several elements yield one
        // combined list.
        int commandStatus = context.exec(null, command, new HistResultConsumerAdapter() {
            @Override
            public void consumeHistoryElement(HistoryElement historyElement) {
                super.consumeHistoryElement(historyElement);
                transactions.addAll(historyElement.getTransactions());
            }
        });
        // The caller's list is replaced only after the command finishes, even on a non-zero
        // status; a null list means only the status is wanted.
        if(historyData != null) {
            historyData.clear();
            historyData.addAll(transactions);
        }
        log.debug( "Ended" );
        return commandStatus;
    }

    /**
     * Mivarex.command HIST
     *
     * @param workingDirectory
     * @param depoName
     * @param userName
     * @param trNum
     * @param historyData
     * @return status of execution, 0 on success
     */
    public int histTransaction(final String workingDirectory, final String depoName, final String userName, final String trNum, final boolean showVersions, final List<Transaction> historyData) {
        log.debug( "Started" );
        // A range with no end asks for the single transaction trNum.
        HistoryRange range = new SimpleRange(trNum, null);
        HistCommand command = HistCommandBuilder.getInstance().newHistoryCommand().withoutVersion(!showVersions).forRange(range)
        .setDepotFilter(depoName);
        // Only the empty string skips the user filter; a null userName is still passed to
        // setUserFilter.
        if(!"".equals(userName)) {
            command.setUserFilter(userName);
        }

        command.setWorkingDir(new File(workingDirectory));
        Session theSession = LoginSessionManager.getInstance().findTokenByWorkSpacePath(workingDirectory);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(theSession);
        final List<Transaction> transactions = new ArrayList<Transaction>();
        int commandStatus = context.exec(null, command, new HistResultConsumerAdapter() {
            @Override
            public void consumeTransaction(Transaction transaction) {
                super.consumeTransaction(transaction);
                transactions.add(transaction);
            }
        });
        if(historyData != null) {
            historyData.clear();
            historyData.addAll(transactions);
        }
        log.debug( "Ended" );
        return commandStatus;
    }

    /**
     * Runs mivarex.command.HIST for one element and collects its transactions into histData.
     *
     * @param workingDirectory service directory
     * @param depoName depot
     * @param filePath unused
     * @param fileEID element-id
     * @param userName user
     * @param from elemenet history start
     * @param to element history end
     * @param step element history step
     * @param commentFilter 
     * @param histData  
     * @return status of execution, 0 on success
     */
    public int parseHistFile(final String workingDirectory, final String depoName, final String filePath, final String fileEID, final String userName, final String from, final String to,
        final String step, final String commentFilter, final boolean showVersions, final List<Transaction> histData) {
        log.debug( "Started" );
        HistoryRange range = new SimpleRange(from, to);
        HistCommand command = HistCommandBuilder.getInstance().newHistoryCommand().withoutVersion(!showVersions).forRange(range)
        .setDepotFilter(depoName)
        .setElementID(Long.parseLong(fileEID));

        if(StringUtils.isNotEmpty(commentFilter)) {
            command.setCommentFilter(commentFilter);
        }
        if(StringUtils.isNotEmpty(userName)) {
            command.setUserFilter(userName);
        }
        if(StringUtils.isNotEmpty(step)) {
            // A non-numeric step throws NumberFormatException here; an empty step leaves the count
            // unset.
            command.setCount(Integer.parseInt(step));
        }

        command.setWorkingDir(new File(workingDirectory));
        final List<Transaction> transactions = new ArrayList<Transaction>();
        Session theSession = LoginSessionManager.getInstance().findTokenByWorkSpacePath(workingDirectory);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(theSession);

        // Both callbacks append to the same list, so transactions arrive whichever way the adapter
        // delivers them, and all error forms are shown to the user as dialogs.
        int commandStatus = context.exec(null, command, new HistResultConsumerAdapter() {
            @Override
            public void consumeTransaction(final Transaction transaction) {
                transactions.add(transaction);
                super.consumeTransaction(transaction);
            }
            @Override
            public void consumeHistoryElement(HistoryElement historyElement) {
                transactions.addAll(historyElement.getTransactions());
                super.consumeHistoryElement(historyElement);
            }
            public void consumeError(final Exception e) {
                MessageHandler.showErrorMessage(e.getMessage());
            }
            public void consumeError(final String errorMessage) {
                MessageHandler.showErrorMessage(errorMessage);
            }
            public void consumeError(String errorMessage, int wasInterrupted) {
                MessageHandler.showErrorMessage(errorMessage);
            }
        }, false);
        if( histData != null) {
            histData.clear();
            histData.addAll( transactions );
        }
        log.debug( "Ended" );
        return commandStatus;
    }

    /**
     * Moves an element.
     * 
     * @param workingDirectory
     * @param oldPath path of the element to move
     * @param newPath path of target dir
     * @return status of execution, 0 on success
     * @deprecated - a session is a must. Use {@link ElementProcess#moveElement(Session, String, String, String)}
     */
    @Deprecated
    public int moveElement(final String workingDirectory, final String oldPath, final String newPath) {
        return moveElement(null, workingDirectory, oldPath, newPath);
    }

    /**
     * Moves an element; to be a replacement of {@link ElementProcess#moveElement(String, String, String)};
     * 
     * @param session
     * @param workingDirectory
     * @param oldPath
     * @param newPath
     * @return status of execution, 0 on success
     */
    public int moveElement(final Session session, final String workingDirectory, final String oldPath, final String newPath) {
        // oldPath is the element to move and newPath the target directory.
        MoveCommand command = MoveCommandBuilder.getInstance().newCommand().setSourceElementDirToMove(oldPath).setDestinationElementDirToMove(newPath);
        
        command.setWorkingDir( new File( workingDirectory ) );
        
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
        // Both error forms are shown to the user; the caller still gets the status.
        int status = context.exec(null, command, new MoveResultConsumerAdaptor(){
            public void consumeError(String errorMessage, int exitCode) {
                MessageHandler.showErrorMessage(errorMessage);
            }
            public void consumeError(String errorMessage) {
                MessageHandler.showErrorMessage(errorMessage);
            }
        });
        return status;
    }

    /**
     * Compare two versions via the diff executable in a local process.
     */
    public int diffTwoFiles(final WorkspaceFullInfo workspaceInformation, final String elementPath1, final String elementPath2, final String title1, final String title2) {
        
        log.debug( "Started" );
        final String executablePath = EclipsePlugin.getDefault().getPreferenceStore().getString("mivarex.command.executable");
        String additionalPath = null;
        // An executable whose name begins with "mivarex" is left to the system path; otherwise the
        // diff tool is taken from the same directory, so "C:\tools\bin\ac.exe" gives the prefix
        // "C:\tools\bin\".
        if(!executablePath.toLowerCase().startsWith("mivarex")) {
            IPath p = new Path(executablePath).removeLastSegments(1);
            // A path with no parent segment adds no prefix.
            if (p.segmentCount() > 0) {
                additionalPath = p.toOSString() + System.getProperty(FILE_SEPARATOR_PROPERTY);
            }
        }
        log.debug( "diffExecutable..."+diffExecutable );
        
        // Never null; when getpref fails the defaults are used.
        final MivaRexPreference mivaRexPreference = getMivarexDiffOptions(workspaceInformation);
        log.debug("getMivarexDiffOptions..begins. _preference.getaC_CHARACTER_ENCODING()...."+ mivaRexPreference.getaC_CHARACTER_ENCODING());
        
        // A disabled option still takes its slot as an empty-string argument.
        final String[] commandArray = {
            additionalPath == null ? diffExecutable : additionalPath+diffExecutable,
    
            // ignore case
            mivaRexPreference.getDiffIgnoreCase()?"-i":"",
    
            // ignore white space - option -w
            mivaRexPreference.getDiffIgnoreWhitespace()?"-w":"",
    
            // ignore white space changes - option -b
            mivaRexPreference.getDiffIgnoreWhitespaceChanges()?"-b":"",
    
            elementPath1,
            elementPath2,
            "-M",
            elementPath2,
            "--title1", title1, "--title2", title2
        };
    
        ProcessBuilder command = new ProcessBuilder().command(commandArray);
        try {
            // The process is not waited for, so 0 means only that it started, not that the diff
            // succeeded.
            Process proc = command.start();
            // discard output streams to avoid locking of process because of full buffers
            new VoidInputStreamReader(proc.getInputStream()).start();
            // Each stream gets its own thread, because blocking on one while the other fills its
            // buffer could stall the child process.
            new VoidInputStreamReader(proc.getErrorStream()).start();
            
        } catch (IOException e) {
            log.error("error in error process..diffTwoFiles.method..");
            // Launch failures whose message names a missing file or acdiffgui become
            // NotInSystemPathException after a dialog; any other IOException is wrapped in
            // CommandError.
            if(e instanceof IOException && ((e.getMessage().indexOf("The system cannot find the file specified") >= 0) || (e.getMessage().indexOf("Cannot run program \"acdiffgui\"")>=0))){
                MessageHandler.showErrorMessage(Messages.ACDIFFGUI_EXE_NOT_FOUND_WARNING);
                throw new NotInSystemPathException(Messages.ACDIFFGUI_EXE_NOT_FOUND_WARNING);
            } else {
                throw new CommandError(e);
            }            
        }
        return 0; // OK status 
    }
    
    /**
     * Reads InputStream till the End of Stream to avoid locking (prevent clogging output buffer of process)
     */
    private final class VoidInputStreamReader extends Thread {

        private final InputStream inputStream;

        /**
         * One reader drains one stream; it is started as a separate thread per stream.
         */
        private VoidInputStreamReader(final InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public void run() {
            // A null stream ends the thread at once.
            if( inputStream == null ) 
                return;
            try {
                // Bytes are read and discarded until end of stream, which comes when the process
                // closes its output.
                while (inputStream.read() != -1) {}
            } catch (IOException e) {
                // A read error only prints a stack trace and ends the thread.
                e.printStackTrace();
            }
        }
    }
    /**
     *
     *
     * @return MivaRexPreference MivaRexPreference instances containing fields values which need to be passed as commandline parameters to acdiffgui
     */
    private MivaRexPreference getMivarexDiffOptions(final WorkspaceFullInfo workspaceInformation) {
        // Whatever the command sets is copied into this object; if no preference is consumed, the
        // defaults are returned.
        final MivaRexPreference _preference = new MivaRexPreference();
        try {
            // get mivarex preference for running mivarex command
            GetprefCommand command = GetprefCommandBuilder.getInstance().newCommand();
    
            // get the context for running mivarex command
            NewCommonCommandExecutorContext ctx = null;
            Session session = null;
    
            // With no default server the session stays null.
            if(LoginSessionManager.getInstance().getDefaultServer() != null) {
                session = LoginSessionManager.getInstance().getDefaultServer().getSession();
            }
            
            ctx = NewCommonCommandExecutorContext.getInstance(session);
    
            // run the mivarex command and get the preference details in consumePreference()
            ctx.exec(new NullProgressMonitor(), command, new GetprefResultConsumerAdapter() {
                public void consumePreference(final MivaRexPreference preference) {
    
                    _preference.setDiffIgnoreWhitespace(preference.getDiffIgnoreWhitespace());
    
                    _preference.setDiffIgnoreWhitespaceChanges(preference.getDiffIgnoreWhitespaceChanges());
    
                    _preference.setDiffIgnoreCase(preference.getDiffIgnoreCase());
    
                    // The encoding is always set to "Unicode" whenever a preference arrives,
                    // whatever the server reports.
                    _preference.setaC_CHARACTER_ENCODING("Unicode");
    
                }
            });
        } catch(Exception e){
            // Any failure is printed and swallowed, so diffing proceeds with default options.
            e.printStackTrace();
        }
        return _preference;
    }
}
