/*
 * Shows the list of known servers in a one-column, sortable table, with toolbar actions to add,
 * edit and remove entries. The servers loaded from SecurityUtils stay as the snapshot to restore
 * on cancel, while mivaRexServers is the working list that the actions change and that OK saves.
 * The table rows and the working list are kept in step by matching on the server-info text, and
 * listSelectionChanged enables edit and remove only while a row is selected. setDefaultValue must
 * be called before the dialog opens in order to preselect a row, and after OK getDefaultValue
 * returns the chosen row's text.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.common.utils.SecurityUtils;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.data.ServersData.Server;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;

public class ServerDialog extends Dialog {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Loaded once when the dialog object is constructed. Cancel writes this snapshot back through
     * SecurityUtils.
     */
    private List<Server> savedMivaRexServers = SecurityUtils.getServers();
    /**
     * Filled only at the end of createDialogArea. OK hands this list to SecurityUtils, so it must
     * mirror the table rows.
     */
    private List<Server> mivaRexServers = new ArrayList<Server>();
    private TableViewer serverListViewer = null;
    private Table serverListViewerTable = null;

    private Action addServer = new AddServer();
    private Action editServer = new EditServer();
    private Action removeServer = new RemoveServer();

    /** Flag of sorting table - direction of sorting */
    private int sort = -1;
    /**
     * On input, the server-info text of the row to preselect, matched case-insensitively. After
     * OK, the text of the row that was selected.
     */
    private String defaultValue = null;

    private final ImageDescriptor addServerImageDesc = ResourceUtilities.getImageDescriptor("icons/add_server.png",
            EclipsePlugin.getDefault().getBundle());

    private final ImageDescriptor editServerImageDesc = ResourceUtilities.getImageDescriptor("icons/edit_server.png",
            EclipsePlugin.getDefault().getBundle());

    private final ImageDescriptor removeServerImageDesc = ResourceUtilities.getImageDescriptor("icons/delete.gif",
            EclipsePlugin.getDefault().getBundle());
    
    private Shell parentShell = null;


    public ServerDialog(Shell parent) {
        super(parent);
        parentShell = parent;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
    	Composite comp = (Composite)super.createDialogArea(parent);
    	
        GridLayout gridLayout = (GridLayout) comp.getLayout();
        gridLayout.numColumns = 1;
        gridLayout.makeColumnsEqualWidth = false;

        GridData gData = new GridData(GridData.FILL_BOTH);
        gData.verticalSpan = 3;
        gData.heightHint = 200;

        comp.setLayoutData(gData);
        
        /* Add ToolBar Manager */
        ToolBar toolBar = new ToolBar(comp, SWT.FLAT | SWT.RIGHT);
        ToolBarManager manager = new ToolBarManager(toolBar);

        addServer.setImageDescriptor(addServerImageDesc);
        editServer.setImageDescriptor(editServerImageDesc);
        removeServer.setImageDescriptor(removeServerImageDesc);

        manager.add(addServer);
        manager.add(editServer);
        manager.add(removeServer);
        manager.update(true);
        
        /* Configure Table */
        serverListViewerTable = new Table(comp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        serverListViewerTable.setHeaderVisible(true);
        
        GridData gridDataForTable = new GridData(GridData.FILL_BOTH);
        serverListViewerTable.setLayoutData(gridDataForTable);

        TableColumn nameColumn = new TableColumn(serverListViewerTable, SWT.NONE);
        nameColumn.setText(Messages.NANE_LABEL);
        nameColumn.setWidth(175);

        serverListViewer = new TableViewer(serverListViewerTable);

        /* Upload data in table pane */
        int selection = 0;
        // If defaultValue is null or matches no row, row 0 is preselected. If several rows match,
        // the last one wins.
        for (int i = 0; i < savedMivaRexServers.size(); i++) {
            Server s = savedMivaRexServers.get(i);
            TableItem item = new TableItem(serverListViewerTable, SWT.NONE);
            item.setText(new String[] { s.getServerInfo() });
            if (defaultValue != null && defaultValue.equalsIgnoreCase(s.getServerInfo()))
                selection = i;
        }
        serverListViewerTable.setSelection(selection);
        serverListViewerTable.setFocus();
        
        /* Sort data in table */
        sortTable(true);

        serverListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                listSelectionChanged();
            }
        });

        // Each header click toggles the direction, ascending then descending and so on, because
        // sortTable(true) negates sort.
        nameColumn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                sortTable(true);
            }
        });

        listSelectionChanged();
        mivaRexServers.addAll(savedMivaRexServers);
        Collections.copy(mivaRexServers, savedMivaRexServers);
        
        return comp;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.AVAILABLE_MIVAREX_SERVERS);
    }
    
    @Override
    protected void okPressed() {
        // OK is refused while no row is selected, which keeps the dialog open and leaves
        // defaultValue unchanged.
        int index = serverListViewerTable.getSelectionIndex();
        if (index == -1) {
            MessageHandler.showErrorMessage(Messages.SELECT_A_SERVER);
            return;
        }
        defaultValue = serverListViewerTable.getItem(index).getText();
        // Saves the working list, including adds, edits and removals, before the dialog closes.
        SecurityUtils.reloadServersAndLastUsers(mivaRexServers);
        
        super.okPressed();
    }
    
    @Override
    protected void cancelPressed() {
        // Writes back the list loaded at construction, discarding any changes made in the dialog.
        SecurityUtils.reloadServersAndLastUsers(savedMivaRexServers);
        super.cancelPressed();
    }
    
    private void listSelectionChanged() {
        if (serverListViewerTable.getSelectionIndex() == -1) {
            // these option shall be enabled only if an item is selected
            editServer.setEnabled(false);
            removeServer.setEnabled(false);
        } else {
            editServer.setEnabled(true);
            removeServer.setEnabled(true);
        }
    }

    private class AddServer extends Action {
        public AddServer() {
            // Empty label so the toolbar shows only the icon, with the text moved into the
            // tooltip.
            super("", addServerImageDesc);
            setToolTipText(Messages.ADD_SERVER);
        }

        @Override
        public void run() {
        	NewServerDialog dlg = new NewServerDialog(parentShell);
        	
        	dlg.setDlgTitle(NewServerDialog.NEW_SERVER_ID);
        	dlg.setAddress("");
        	// Prefills port 5050 for a new entry, while the address starts empty.
        	dlg.setPort("5050");
            if (dlg.open() == IDialogConstants.OK_ID) {
                Server server = new Server(dlg.getAddress(), dlg.getPort());
                
                // A duplicate, judged by the list's contains check, shows an error and discards
                // the new entry without touching the table.
                if ( serverNameExistCheck( server ) ) { return ; }
                
                mivaRexServers.add(server);
                TableItem item = new TableItem(serverListViewerTable, SWT.NONE);
                item.setText(new String[] { server.getServerInfo() });
                
                // Passing false re-sorts in the current direction instead of toggling it, so the
                // new row lands in its sorted place.
                sortTable(false);
                
                // Finds the new row by case-insensitive text after sorting, because the rebuild
                // recreated every item.
                TableItem[] items = serverListViewerTable.getItems();
                for (int i=0 ; i < items.length ; i++) {
                    TableItem it = items[i];
                    if( it.getText().equalsIgnoreCase( server.getServerInfo()) ) {
                        serverListViewerTable.select(i);
                        break;
                    }
                }
                
                listSelectionChanged();
            }
        }
    }

    private class EditServer extends Action {
        public EditServer() {
            super("", editServerImageDesc);
            setToolTipText("Edit Server");
        }

        @Override
        public void run() {
            int index = serverListViewerTable.getSelectionIndex();
            if (index == -1) {
                MessageHandler.showErrorMessage("Select a server.");
                return;
            }

            TableItem item = serverListViewerTable.getItem(index);
            // Builds a probe Server from the row text, then fetches the stored instance the list
            // holds as equal to it, so the last-user value can be carried over.
            Server editServer = new Server(item.getText());
            editServer = mivaRexServers.get(mivaRexServers.indexOf(editServer));
            
            NewServerDialog dlg = new NewServerDialog(parentShell);
            
            dlg.setDlgTitle(NewServerDialog.EDIT_SERVER_ID);
            dlg.setAddress(editServer.getServerName());
            dlg.setPort(editServer.getServerPort());
            
            if (dlg.open() == IDialogConstants.OK_ID) {
                Server newServer = new Server(dlg.getAddress(), dlg.getPort());
                
                /* set last user for the new server */
                newServer.setLastUser(editServer.getLastUserName());

                if ( serverNameExistCheck(newServer) ) {
                    return;
                }
                
                // If the address and port are unchanged, ignoring case, nothing is replaced.
                if (editServer.getServerName().equalsIgnoreCase(newServer.getServerName()) 
                        && editServer.getServerPort().equalsIgnoreCase(newServer.getServerPort())) {
                    return;
                }

                // Replaces the entry at the same position, so the working list keeps its order and
                // the table row is only relabelled, not re-sorted.
                int i = mivaRexServers.indexOf(editServer);
                mivaRexServers.remove(i);
                mivaRexServers.add(i, newServer);
                
                item.setText(newServer.getServerInfo());
                
                serverListViewerTable.setSelection(item);
                
                listSelectionChanged();
            }
        }
    }

    private class RemoveServer extends Action {
        public RemoveServer() {
            super("", removeServerImageDesc);
            setToolTipText(Messages.REMOVE_SERVER);
        }

        @Override
        public void run() {
            int index = serverListViewerTable.getSelectionIndex();
            if (index == -1) {
                MessageHandler.showErrorMessage(Messages.SELECT_A_SERVER);
                return;
            }
            // Rebuilds a Server from the row text so the equal entry can be removed from the
            // working list.
            Server server = new Server(serverListViewerTable.getItem(index).getText());
            serverListViewerTable.remove(index);

            mivaRexServers.remove(server);
            
            // Drops any login session stored under this server's info string, then lets
            // LoginSessionManager pick a default server from the remaining list.
            LoginSessionManager.getInstance().removeSession(server.getServerInfo());
            LoginSessionManager.resetDefaultServer( mivaRexServers, null );

            listSelectionChanged();
        }
    }

    /**
     * Returns true and shows an error when the working list already holds an entry equal to the
     * given server. Used by both add and edit.
     */
    public boolean serverNameExistCheck(Server server) {
        if( mivaRexServers.contains( server ) ) {
            MessageHandler.showErrorMessage(Messages.SERVER_NAME_EXIST_WARNING);
            return true;
        }
        
        return false;
    }

    private void sortTable(boolean changeSortOrder) {
        // Sorting works only with the single-column table built in createDialogArea, and does
        // nothing before the table exists.
        if (serverListViewerTable == null || serverListViewerTable.getColumnCount() > 1)
            return;

        Comparator comparator = null;

        comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                // Compares row texts with case-sensitive String.compareTo and scales by sort. For
                // example, "a:1" against "b:2" gives a negative value, which stays negative when
                // ascending (sort 1) and turns positive when descending (sort -1).
                return sort * ((TableItem) o1).getText().compareTo(((TableItem) o2).getText());
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        };

        // The toggle happens before the row-count check, so a click on a table with one row still
        // flips the direction for the next sort.
        if (changeSortOrder)
            sort *= -1;

        TableItem[] items = serverListViewerTable.getItems();
        if (items.length <= 1)
            return;
        
        Arrays.sort(items, comparator);

        // Read before the rebuild. If nothing is selected, the first row's text is used, so that
        // row ends up selected.
        int index = serverListViewerTable.getSelectionIndex();
        if (index == -1)
            index = 0;

        String selectedServer = serverListViewerTable.getItem(index).getText();

        TableItem selectedItem = null;

        // SWT rows cannot be reordered, so each sorted row is copied as a new item appended at the
        // end and the old item is disposed. After the loop only the new items remain, in sorted
        // order.
        for (int i = 0; i < items.length; i++) {
            TableItem item = new TableItem(serverListViewerTable, SWT.NONE);
            String server = items[i].getText();
            item.setText(server);
            if (server.equals(selectedServer))
                selectedItem = item;
            items[i].dispose();
        }

        // Restores the selection by text, and refreshes the edit and remove buttons to match.
        serverListViewerTable.setSelection(selectedItem);
        listSelectionChanged();
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    
}
