/*
 * Picks the client and diff executable names for the current platform and defines the exit codes
 * shared by its subclasses, which compare command results against ERR_SUCCESS. The executable
 * names are static, so they are set once when the class loads and shared by every instance, and
 * only the main executable can be replaced later through setMivaRexExecutable. Each instance gets
 * its own runtime handle and empty response and error buffers from the constructor.
 */
package com.mivarex.common.process;

import com.mivarex.common.Constants;
import com.mivarex.common.utils.StringUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public class RunProcess
{
    protected BufferedInputStream input;
    
    protected BufferedOutputStream output;
    
    protected BufferedInputStream error;
    
    protected StringBuffer responseText;
    
    protected StringBuffer errorText;
    
    protected int commandStatus = 0;

    protected Process runProcess;
    
    protected Runtime runRuntime;
    
    protected boolean isEmpty = false;
    
    protected boolean enableDebug = false;
    
    protected static String mivarexExecutable;
    
    protected static String diffExecutable;
    
    protected static String diffToolExecutable;
    
    protected static String logFilePath = null;
    
    /**
     * Zero marks success; the other codes are negative, with small values for general outcomes and
     * values near -100000 for specific process, connection, authentication and workspace errors.
     */
    public static final int ERR_SUCCESS = 0;
    
    public static final int ERR_FAILURE = -1;
    
    public static final int ERR_COMMAND_NOT_EXECUTED = -2;
    
    public static final int ERR_PROCESS_RUN = -100001;
    
    public static final int ERR_PROCESS_WAIT_TERMINATED = -100002;
    
    public static final int ERR_PROCESS_HAS_NO_OUTPUT = -100003;
    
    public static final int ERR_PROCESS_NON_SPECIFIC= -100004;
    
    public static final int ERR_NOT_AUTHENTICATED = -100005;
    
    public static final int ERR_CONNECTING_SERVER = -100006;
    
    public static final int ERR_NOT_IN_WORKSPACE = -100007;
    
    public static final int ERR_ISSUE_CONFLICT = -100008;
    
    protected final static String MIVAREX_EXECUTABLE_WINDOWS = "mivarex.exe";

    public final static String MIVAREX_EXECUTABLE_UNIX = "mivarex";

    protected final static String DIFF_TOOL_EXECUTABLE_WINDOWS = "diffw.exe";

    protected final static String DIFF_TOOL_EXECUTABLE_UNIX = "acdiff";

    protected final static String MIVAREX_DIFF_EXECUTABLE_WINDOWS = "acdiffgui.exe";

    protected final static String MIVAREX_DIFF_EXECUTABLE_UNIX = "acdiffgui";

    
    static
    {
        StringUtilities.replaceInvalidCharacters(null);
        // Constants.IS_WINDOWS_OS chooses the Windows ".exe" names or the Unix names for all three
        // executables together. A later call to setMivaRexExecutable changes mivarexExecutable
        // only, while the two diff names keep these values.
        if (Constants.IS_WINDOWS_OS)
        {
            mivarexExecutable = MIVAREX_EXECUTABLE_WINDOWS;
            diffExecutable = MIVAREX_DIFF_EXECUTABLE_WINDOWS;
            diffToolExecutable = DIFF_TOOL_EXECUTABLE_WINDOWS;
        }
        else
        {
            mivarexExecutable = MIVAREX_EXECUTABLE_UNIX;
            diffExecutable = MIVAREX_DIFF_EXECUTABLE_UNIX;
            diffToolExecutable = DIFF_TOOL_EXECUTABLE_UNIX;
        }
    }
    
    /**
     * The buffers are instance fields rather than static ones, so output gathered by one process
     * object is not seen by another.
     */
    public RunProcess()
    {
    	runRuntime = Runtime.getRuntime(); 
        responseText = new StringBuffer();
        errorText = new StringBuffer();

        
    }

    public static String getMivaRexExecutable()
    {
        // Returns the value from the static initializer, or the last value passed to
        // setMivaRexExecutable if it has been called since.
        return mivarexExecutable;
    }

    /**
     * Static, so the change affects every instance. A null or blank value resets to the platform
     * default; otherwise the value is trimmed, so " /opt/mivarex " becomes "/opt/mivarex".
     */
    public static void setMivaRexExecutable(String executable)
    {
        // A string of only spaces trims to length zero, so "   " is treated the same as null.
        if (executable==null || executable.trim().length()==0)
            mivarexExecutable = getDefaultMivaRexExecutable();
        else
            mivarexExecutable = executable.trim();
    }
    
    /**
     * Reads only the OS flag and ignores any value set through setMivaRexExecutable.
     */
    public static String getDefaultMivaRexExecutable()
    {
        String executable = MIVAREX_EXECUTABLE_UNIX;
        if (Constants.IS_WINDOWS_OS)
        {
            executable = MIVAREX_EXECUTABLE_WINDOWS;
        }
        return executable;
    }
}
