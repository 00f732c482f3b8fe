/*
 * Deletes the selected resources' names from the .acignore file in each one's folder, then
 * refreshes their statuses. runAction deduplicates the selection, calls removeFromIgnoreFile, and
 * updates status for just those resources. removeFromIgnoreFile copies each .acignore line by line
 * into a temp file beside it, and moves the temp file over the original only when the copy
 * finished without write errors.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.Depth;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.data.StatusData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class RemoveIgnoreAction extends BaseAction {
    private static Logger log = EclipsePlugin.getLogManager().getLogger(RemoveIgnoreAction.class.toString());
    public RemoveIgnoreAction(String title) {
        super(title);
        this.setCancellable(true);
    }
    
    
    @Override
    public synchronized int runAction(IProgressMonitor monitor) throws Exception {
        IProject[] projects = getProjects();
        if (projects.length == 0) {
            return 0;
        }
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_STARTED, new String[]{getText()}));
        // Duplicates are removed so a resource is processed and refreshed once.
        List<IResource> allSelectedResources = new ArrayList<IResource>(new HashSet<IResource>(getSelectedResources()));
        // Failures in removeFromIgnoreFile are logged there and not rethrown, so the status
        // refresh and finished message still follow.
        removeFromIgnoreFile(projects, allSelectedResources);
        // refresh statuses of the selected resources
        ResourcesManager.getInstance().updateResourcesStatus(allSelectedResources.toArray(new IResource[allSelectedResources.size()]), monitor, Depth.ZERO);
        MessageHandler.showSuccessMessage(EclipsePlugin.getString(Messages.COMMAND_FINISHED, new String[]{getText()}));
        return 1;
    }
    
    @Override
    public boolean isValidForAction(StatusData statusData, IResource resource) {
        // Each resource qualifies only when its status allows removing the ignore.
        return statusData.allowRemoveIgnore();
    }
    
    public void removeFromIgnoreFile(IProject[] projects, List<IResource> resources) throws Exception {
        try{
        // Each resource rewrites its own folder's .acignore, so two selected files in one folder
        // make two passes over the same file, each removing one name.
        for (IResource r : resources) {
            try {
                // Construct the file like object
                String strFileLocation = r.getLocation().removeLastSegments(1).append(".acignore").toOSString();
                // For /p/src/a.txt the path is /p/src/.acignore, and the line to drop is exactly
                // a.txt.
                File file = new File(strFileLocation);
                // With no .acignore in the folder nothing is written and the resource is skipped.
                if (file.exists()) {
                    // The temp file sits in the same folder as the original, so the later move
                    // stays within one directory.
                    File temp = File.createTempFile(".acignore", "", file.getParentFile());
                    // Construct the new file that will later be renamed to the original filename.
                    
                    String charset = "UTF-8";
                    String delete = r.getName();
                    BufferedReader reader = null;
                    PrintWriter writer = null;
                    // Set only after the last line is copied, so an exception while reading or
                    // writing leaves it false and the original untouched.
                    boolean copied = false;
                    try
                     {
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
                         writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(temp), charset));
                     
                         for (String line; (line = reader.readLine()) != null;) {
                             // Only a line that is the name itself is removed, so "a.txt.bak"
                             // stays when "a.txt" is deleted. Lines left empty are dropped.
                             if (line.equals(delete)) line = "";
                             // Write the line to the temp file.
                              if (!line.equals(""))
                                  writer.println(line);
                         }
                         copied = true;
                      }
                     finally
                     {
                          // Close resources, then replace the original file with the temp file.
                          if (reader != null) reader.close();
                          // The writer is closed before checkError is read, so errors from the
                          // final flush are also counted.
                          if (writer != null) writer.close();
                          // Replace the original only when the copy completed; otherwise discard the temp file.
                          if (copied && !writer.checkError()) {
                              Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                          } else {
                              temp.delete();
                          }
                      }
                }
                log.debug("r.getName():"+r.getName());
            } catch (IOException e) {
                // An IOException affects only the current resource; the loop goes on with the
                // next.
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
        }
        }catch (Exception e) {
            // Any other exception ends the loop, leaving later resources unprocessed, and is only
            // logged.
            log.error(e.getMessage(), e);
            e.printStackTrace();
        }
    }
}
