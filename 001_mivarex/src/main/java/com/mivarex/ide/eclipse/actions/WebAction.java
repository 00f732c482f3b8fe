/*
 * Opens a URL supplied by a subclass through getWebUrl in a workbench browser, and reports
 * progress through MessageHandler. runAction posts a started message and asks the subclass for the
 * URL. It then hands browser creation to the UI thread with syncExec, so the finished message is
 * posted only after the open attempt has completed. A null URL ends the run early with an error
 * dialog and no finished message.
 */
package com.mivarex.ide.eclipse.actions;

import com.mivarex.ide.eclipse.EclipseMessageHandler;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.internal.browser.WorkbenchBrowserSupport;

public abstract class WebAction extends BaseAction {

    private Logger log = EclipsePlugin.getLogManager().getLogger( getClass().toString() );

    /**
     * constructor
     * @param swtString - String hold action's caption
     */
    public WebAction( String swtString ) {
        super( swtString );
    }
    
    /**
     * Synchronized, so two runs on the same action instance never overlap; every path returns 0,
     * so failures show up only as messages.
     */
    @Override
    public synchronized int runAction( final IProgressMonitor monitor ) {
        MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.COMMAND_STARTED,
                new String[] { getText() } ) );
        
        final String webUIUrl = getWebUrl();
        // Null means the subclass has no URL to offer; the early return skips the finished message
        // below.
        if ( webUIUrl == null ) {
            EclipseMessageHandler msh = new EclipseMessageHandler();
            msh.displayErrorMessage( Messages.WUI_URL_NOT_FOUND, true );
            return 0;
        }
        // syncExec runs the block on the UI thread and blocks this thread until the block ends,
        // since creating the browser touches workbench widgets.
        Display.getDefault().syncExec( new Runnable() {
            public void run() {
                try {
                    int style = 32;
                    IWebBrowser browser =
                        WorkbenchBrowserSupport.getInstance().createBrowser( style, null, Messages.WEB_UI,
                            Messages.MIVAREX_WEB_UI );
                    // new URL throws MalformedURLException for text without a known protocol, such
                    // as a bare host name, and that lands in the first catch.
                    browser.openURL( new URL( webUIUrl ) );
                } catch ( MalformedURLException e ) {
                    MessageHandler.showErrorMessage( Messages.WRONG_WUI_URL );
                    MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.MIVAREX_ERROR_LABEL,
                            new String[] { e.getMessage() } ) );
                } catch ( PartInitException e ) {
                    String errorMessage = Messages.MIVAREX_ERROR_MSG_1 + getText();
                    MessageHandler.showErrorMessage( errorMessage );
                    MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.MIVAREX_ERROR_LABEL,
                            new String[] { errorMessage } ) );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        } );
        MessageHandler.showSuccessMessage( EclipsePlugin.getString( Messages.COMMAND_FINISHED,
                new String[] { getText() } ) );
        return 0;
    }

    public abstract String getWebUrl();
}
