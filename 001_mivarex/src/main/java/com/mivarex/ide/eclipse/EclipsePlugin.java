package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.comments.CommentsManager;
import com.mivarex.ide.eclipse.logging.PluginLogManager;
import com.mivarex.ide.eclipse.preferences.MivaRexPreferencePage;
import com.mivarex.ide.eclipse.resource.listener.RefreshListener;
import com.mivarex.ide.eclipse.views.MivaRexAbstractView;
import com.mivarex.ide.eclipse.views.MivaRexConsoleView;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.internal.ui.Utils;
import org.eclipse.team.internal.ui.history.GenericHistoryView;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.WorkbenchJob;
import org.osgi.framework.BundleContext;

/**
 * The MivaRex Java Plugin Class
 * 
 */
public class EclipsePlugin extends AbstractUIPlugin
{
   /**
    * Every PluginLogManager registered through addLogManager is kept here. stop shuts each one
    * down and then empties the list. All access synchronizes on the default instance's list.
    */
   private ArrayList<PluginLogManager> _logManagers = new ArrayList<PluginLogManager>(); 

   //The log file properties.
   private final static String LOG_PROPERTIES_FILE = "log4j.properties"; //$NON-NLS-1$

   // The log manager used for this plugin.
   private PluginLogManager _pluginLogManager;
   
   /** System property set to the MivaRex command executable file name/path. */
   public static final String MIVAREX_COMMAND_EXECUTABLE = "mivarex.command.executable";
   
   /**
    * This stays null until configureLog runs inside the startup job. stop reads it only after that
    * job has set _plugin_started.
    */
   private static Logger log = null;
   
   /**
    * The constructor sets this, so getDefault returns the most recently constructed instance.
    */
   private static EclipsePlugin _plugin;
   
   /**
    * This becomes true only at the very end of the startup job. While it is false, stop only
    * removes the workspace listener and calls super.stop.
    */
   private static volatile Boolean _plugin_started = new Boolean(false);

   /** The workspace listener added by startListeners, removed again in stop. */
   private volatile IResourceChangeListener _changeListener;

   /** MivaRex provider ID. */
   public static final String ID = "com.mivarex.eclipse.core";

   /** The MivaRex Console view path. */
   public static final String CONSOLE_VIEW_PATH = "com.mivarex.ide.eclipse.views.MivaRexConsoleView";

   /** Execute Team Synchronize view command. */
   public static final String SYNCHRONIZE_VIEW_ID =  "org.eclipse.team.sync.views.SynchronizeView";
   
   /** History view ID. */
   public static final String HISTORY_VIEW_PATH = "org.eclipse.team.ui.GenericHistoryView";
   
   public static final String REPOSITORY_PROVIDER_PATH = "com.mivarex.ide.eclipse.MivaRexProvider";

   public static final String NO_LOGIN = "not logged in";

   /**
    * The constructor.
    */
   public EclipsePlugin()
   {
      super();
      // The instance is published before start runs, so getDefault and getLogManager work from
      // construction on.
      _plugin = this;
   }
   
   /**
    * Before configureLog has set _pluginLogManager, every call builds a new PluginLogManager with
    * no plugin and no properties. After that, it returns the configured manager.
    */
   public static PluginLogManager getLogManager()
   {
      PluginLogManager returnValue = null;

      if ((getDefault()._pluginLogManager == null)||getDefault()._pluginLogManager==null)
         returnValue = new PluginLogManager(null, null);
      else
         returnValue = getDefault()._pluginLogManager;

      return returnValue;
   }   
   protected void startListeners()
   {
      // Always listen for any workspace changes.
      IResourceChangeListener changeListener = new EclipsePluginChangeListener();
      _changeListener = changeListener;
      // Only POST_CHANGE is requested, so the listener sees deltas after the workspace tree has
      // been updated.
      getWorkspace().addResourceChangeListener(changeListener, IResourceChangeEvent.POST_CHANGE);

      // Supply a handler that pops up a message.
      MessageHandler.setMessageHandler(new EclipseMessageHandler());
   }

   /**
    * Registers an adapter factory for synchronize model elements.
    */
   @SuppressWarnings({"unchecked", "rawtypes"})
   protected void startSynchronizerFactory()
   {
      // This adapts synchronize elements to their IResource or to themselves. Any other pairing
      // yields null.
      IAdapterFactory factory = new IAdapterFactory()
      {
         public Object getAdapter( Object adaptableObject, Class adapterType )
         {
            if( IResource.class.equals( adapterType )
                  && adaptableObject instanceof ISynchronizeModelElement )
               return ( (ISynchronizeModelElement) adaptableObject ).getResource();
            else if( ISynchronizeModelElement.class.equals( adapterType )
                  && adaptableObject instanceof ISynchronizeModelElement )
               return ( (ISynchronizeModelElement) adaptableObject );
            else
               return null;
         }

         public Class[] getAdapterList()
         {
            return new Class[] { IResource.class, ISynchronizeModelElement.class };
         }
      };
      // The factory is registered for ISynchronizeModelElement, so the platform consults it only
      // for objects of that type.
      Platform.getAdapterManager().registerAdapters( factory, ISynchronizeModelElement.class );
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
    */
   @Override
   public void start(BundleContext ctxt) throws Exception
   {
      super.start(ctxt);
      // The executable preference is needed before the startup job runs: MivaRexStartUp's
      // background status load already sends commands.
      MivaRexPreferencePage.updatePlugInPreferences();

         // start only schedules this job. The listed steps run later on the UI thread, after start
         // has returned.
         WorkbenchJob job = new WorkbenchJob("Starting MivaRex Plugin") {

         public IStatus runInUIThread( IProgressMonitor arg0 )
         {
            // This runs before configureLog, so classes first loaded here get their loggers from
            // the unconfigured fallback in getLogManager.
            startListeners();

            // Load the plugin preferences.
            MivaRexPreferencePage.updatePlugInPreferences();
            
            // Load the comment history.
            CommentsManager.getInstance().loadCommentHistory();
            startSynchronizerFactory();
            
            // Register the refresh listener.
            RefreshListener.addListener() ;
            
            //Configure logging.
            configureLog();

            // configureLog, just above, sets log. Moving this line before that call would
            // dereference null.
            log.debug("MivaRex Plugin Started");
            
            synchronized(EclipsePlugin.class){
               // This is set last, so stop skips all shutdown when the job has not run or any
               // earlier step threw.
               _plugin_started = true;
            }
            
            return Status.OK_STATUS;
         }
      };
      job.schedule();
   }
   
   /**
    * Configure the plugin logging from the bundled log4j properties.
    */
   @SuppressWarnings("unchecked")
   private synchronized void configureLog()
   {
	  URL url = null;
	  Properties props = null;
      String filename = null;

      try
      {
    	 // log4j.properties is looked up at the bundle root. If it is absent, props stays null and
    	 // the manager is built with null properties.
    	 url = getBundle().getEntry("/" + LOG_PROPERTIES_FILE);    	 
    	  
    	 if (url != null)
    	 {
    		 // filename is used only in the error message below, and stays null when the entry was
    		 // not found.
    		 filename = url.getFile();
    		 InputStream propertiesInputStream =  url.openStream();
    	     if (propertiesInputStream != null)
             {
    	    	 props = new Properties();
    	    	 props.load(propertiesInputStream);
    	    	 propertiesInputStream.close();
             }
    	 }
    	 //This leader creates the log manager.
          getDefault()._pluginLogManager = new PluginLogManager(this, props);

          //This hooks the plugin into it.
          getDefault()._pluginLogManager.hookPlugin(getDefault().getBundle().getSymbolicName(), getDefault().getLog());
      }
      catch(Exception e)
      {
         // Use this to place some info in the log file.
         String message = "Error while initializing log properties ("+filename+")."+e.getMessage();
         // The error goes to the Eclipse log because the plugin's own log4j setup is the part that
         // failed.
         IStatus status =  new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), IStatus.ERROR, message, e);
         getLog().log(status);

         // Rethrowing makes the startup job fail, which leaves _plugin_started false.
         throw new RuntimeException("Error while initializing log properties.", e);
      }
      
      // On success this uses the manager just stored in _pluginLogManager.
      log = getLogManager().getLogger(getClass().toString());
      log.info("Logging configured.");
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
    */
   @Override
   public void stop(BundleContext ctxt) throws Exception
   {
      // The workspace listener is removed whether or not the startup job finished.
      if (_changeListener != null)
      {
         getWorkspace().removeResourceChangeListener(_changeListener);
         _changeListener = null;
      }
	   // If the startup job never finished, this removes the refresh listener and calls super.stop,
	   // and skips the other shutdown steps.
	   if (_plugin_started==false) { RefreshListener.removeListener(); super.stop(ctxt); return; }
	   
      log.debug("Stopping MivaRex Plugin");
      //Do full shutdown.
      synchronized(getDefault()._logManagers)
      {
         for (Iterator<PluginLogManager> it = getDefault()._logManagers.iterator(); it.hasNext();)
         {
            PluginLogManager logManager = it.next();
            // Managers are shut down while the list lock is held, so addLogManager and
            // removeLogManager wait until the list is cleared.
            logManager.internalShutdown();
         }

         getDefault()._logManagers.clear();
      }    
      
      // The comment history is saved and the refresh listener removed only after super.stop has
      // returned.
      super.stop(ctxt);

      // Save the comment history.
      CommentsManager.getInstance().saveCommentHistory();
      
      //Remove the update listener from the Refresh handler
      RefreshListener.removeListener();
   }

   /**
    * Returns the shared instance.
    */
   public static EclipsePlugin getDefault()
   {
      return _plugin;
   }

   /**
    * Returns the workspace instance.
    */
   public static IWorkspace getWorkspace()
   {
      return ResourcesPlugin.getWorkspace();
   }
   
   /**
    * Clear the console view.
    */
   public static void clearConsoleView()
   {
      try
      {
         IWorkbenchPage page = getViewPage(CONSOLE_VIEW_PATH);
         
         // findView returns null when the console view is not open. A null page or a view of
         // another class ends in the ignored exception.
         MivaRexConsoleView view = (MivaRexConsoleView) page.findView(CONSOLE_VIEW_PATH);
         if (view != null)
         {
            view.clear();
         }
      }
      catch (Exception e)
      {
         // Ignore errors.
      }
   }

   /**
    * Display the text in the console view.
    * 
    * @param text the text to display.
    */
   public static void println(String text)
   {
      try
      {
          IWorkbenchPage page = getViewPage(CONSOLE_VIEW_PATH);
         
         MivaRexConsoleView view = (MivaRexConsoleView) page.findView(CONSOLE_VIEW_PATH);
         if (view != null)
         {
            view.println(text);
         }
      }
      catch (Exception e)
      {
         // Ignore errors.
      }
   }

   /**
    * Clear the history entries.
    */
   public static void clearViews(final IProject project)
   {
      clearView(project, HISTORY_VIEW_PATH);
   }
   /**
    * Clear a view of the given id for all its items.
    *
    * @param project The project of all items to clear.
    * @param viewId The id of the view we want to clear.
    *
    */
   public static void clearView(final IProject project, final String viewId) {
      try {
         // The work is posted with asyncExec so callers on any thread may request it. Exceptions
         // thrown later inside the runnable are not caught by this try.
         Display.getDefault().asyncExec(new Runnable() {
            
             public void run()
             {
                 IWorkbenchPage page = getViewPage(viewId);
                 if (page != null)
                 {
                    IViewPart view = page.findView(viewId); 
                    // Check that it is truly an subclass of MivaRexAbstractView.
                    if (view instanceof MivaRexAbstractView)
                    {
                       MivaRexAbstractView mivaRexView = (MivaRexAbstractView)view;
                       if (view != null)
                       {
                          // Clearing the History View if project item.
                          if (project == null)
                          {
                             // A null project clears every item. Otherwise only that project's
                             // items are cleared.
                             mivaRexView.clear();
                          }
                          else
                          {
                             mivaRexView.clear(project);
                          }
                       }
                    }
                    else if (view instanceof GenericHistoryView)
                    {
                       ((GenericHistoryView)view).showHistoryFor(null);
                    }
                 }
             }
         });
      } catch (Exception e) {
          // We had a problem do nothing.
      }
   }
   
   /**
    * Refresh the views.
    * 
    * @param projects    the projects to refresh.
    * @param monitor     the progress monitor.
    * 
    * @throws TeamException if there is a problem.
    */
   public static void refreshViews(IProject[] projects, IProgressMonitor monitor) throws TeamException
   {
      monitor.worked(100);
   }
   
   /**
    * Get the page for this view.
    * 
    * @param viewID  the view id.
    *
    * @return        the view page.
    */
   public static IWorkbenchPage getViewPage(String viewID)
   {
      // Windows are checked in order, and the active page of the first one showing viewID is
      // returned. If no window shows it, the page left from the last window examined is returned,
      // possibly null. Callers still have to null-check findView.
      int workBenchWindWoiLoop = 0;
      // Get workbench object
      IWorkbench workBench =  PlatformUI.getWorkbench();
      
      IWorkbenchPage activePage = null;
      
      if(workBench != null)
      {
         if(workBench.getWorkbenchWindowCount() >0)
         {
            //get wokbench window count
            IWorkbenchWindow wndArray[] = workBench.getWorkbenchWindows();
            
            //intilaise the workbenchwindow object
            IWorkbenchWindow wbWind = null;       
            
            for(workBenchWindWoiLoop=0; workBenchWindWoiLoop < wndArray.length; workBenchWindWoiLoop++)
            {
               wbWind = wndArray[workBenchWindWoiLoop];
              
               if(wbWind != null)
               {
                  activePage = wbWind.getActivePage();
                  
                  if(null != activePage)
                  {
                     //try to get the view part
                     try
                     {
                        if(null != activePage.findView(viewID) )
                        {
                           //found view page break the loop
                           break;
                        }
                     }
                     catch (Exception exp1)
                     {
                        exp1.printStackTrace();
                        // A page whose findView throws is dropped, and the loop continues with the
                        // next window.
                        activePage = null;
                     }
                  }
               }
               
            }//end of for
         }//end of if for wbWindcount
      }
      return activePage ;
   }

   /**
    * Run the given runnable with a progress dialog.
    * 
    * @param parent
    * @param cancelable
    * @param runnable
    * 
    * @throws InvocationTargetException
    * @throws InterruptedException
    */
   public static void runWithProgress(Shell parent, boolean cancelable, IRunnableWithProgress runnable)
      throws InvocationTargetException, InterruptedException {
      Utils.runWithProgress(parent, cancelable, runnable);
   }
   
   /**
    * Log a Core exceptions.
    * 
    * @param e
    */
   public static void logError(CoreException e) {
      getDefault().getLog().log(e.getStatus());
   }
   
   /**
    * Log a Team exceptions.
    * 
    * @param e
    */
   public static void logError(TeamException e) {
      getDefault().getLog().log(e.getStatus());
   }
   
   /**
    * Log a general exception.
    * 
    * @param e
    */
   public static void logError(Throwable e) {
      getDefault().getLog().log(new Status(IStatus.ERROR, ID, 1,e.getMessage(), e));
   }

   /**
    * Log an information message only. For example, you could log in the console
    * that something interesting was completed.
    */
   public static void logInfo(String message){
     getDefault().getLog().log(new Status(IStatus.INFO, ID, IStatus.OK, message, null));
   }

   /**
    * Log an warning exception.
    * 
    * @param e
    */
   public static void logWarn(Throwable e)
   {
      getDefault().getLog().log(new Status(IStatus.WARNING, ID, 1, e.getMessage(), e));
   }
    
   /**
    * Format a message pattern.
    * 
    * @param key           the message pattern.
    * @param replaceTokens each token that needs to be replaced should be in the order of entry
    * 
    * @return The formatted string.
    */
   public static String getString(String key, Object[] replaceTokens)
   {
      // key is itself the MessageFormat pattern. For example, "{0} of {1}" with {3, 7} gives "3 of
      // 7". A literal single quote in key must be doubled.
      return MessageFormat.format(key, replaceTokens);
   }
   
   public void addLogManager(PluginLogManager logManager)
   {
      // This locks the default instance's list, the same lock stop uses, whichever instance it is
      // called on.
      synchronized(getDefault()._logManagers)
      {
         // Null is ignored. The same manager can be added twice, and remove drops only one
         // occurrence.
         if (logManager != null)
         {
            getDefault()._logManagers.add(logManager);
         }
      }
   }
   
   public void removeLogManager(PluginLogManager logManager)
   {
      synchronized(getDefault()._logManagers)
      {
         if (logManager != null)
         {
            getDefault()._logManagers.remove(logManager);
         }
      }
      
   }
}
