/*
 * Feeds the repository tree and loads children only when a node is first expanded. When
 * getChildren meets an element with no child list yet, it gives the element a placeholder stub and
 * starts a background fetch job. The shared FetchingChildsListener later removes the stub and
 * refreshes that parent on the UI thread. The canLoadNewElements flag gates all loading and is
 * cleared once a load is handled, so the caller must set it true again before the next expansion
 * can fetch anything. When populateaOnlyStreams is set, only streams are fetched.
 */
package com.mivarex.ide.eclipse.checkout.controls;

import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.WSShowElement;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.ResourcesManager;
import com.mivarex.ide.eclipse.checkout.MivaRexCheckoutWizardHelper;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerDoubleElements;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerElement;
import com.mivarex.ide.eclipse.checkout.beans.IStubElement;
import com.mivarex.ide.eclipse.checkout.beans.StreamModel;
import com.mivarex.ide.eclipse.checkout.beans.StubElementModel;
import com.mivarex.ide.eclipse.checkout.beans.WorkspaceModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Combo;

/**
 * content provider for repository tree viewer
 * 
 * 
 */
public class RepositoryTreeViewerContentProvider implements ITreeContentProvider {

	private Combo serversCombo = null;
	private TreeViewer repositoryTreeViewer;
	private FetchingChildsListener listener;

	/**
	 * Starts false, so nothing is fetched until setCanLoadNewElements(true) is called.
	 */
	private boolean canLoadNewElements = false;
	private boolean populateaOnlyStreams = false;

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * default content provider constructor
	 * 
	 * @param serversCombo
	 * @param repositoryTreeViewer
	 */
	public RepositoryTreeViewerContentProvider(Combo serversCombo, TreeViewer repositoryTreeViewer) {
		this.serversCombo = serversCombo;
		this.repositoryTreeViewer = repositoryTreeViewer;
		// One listener instance is handed to every job this provider starts.
		listener = new FetchingChildsListener();
	}

	/**
	 * Returns the current children and may start a fetch first, so the array can hold just the
	 * stub while the job runs.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		AbstractTreeViewerElement el = (AbstractTreeViewerElement) parentElement;
		// The listener later looks for a stub built from the same parent with contains, so its
		// removal depends on StubElementModel equality.
		StubElementModel stub = new StubElementModel(el);
		if (canLoadNewElements) {

			if (el.isRoot()) {
				if (el instanceof StreamModel) {
					StreamModel streamModel = (StreamModel) el;
					// Putting the stub in place before the job starts makes later calls see a
					// non-null list and not start a second fetch.
					if (streamModel.getElements() == null) {
						List<IStubElement> newElements = new ArrayList<IStubElement>();
						newElements.add(stub);
						streamModel.setElements(newElements);
						Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(serversCombo);
						// Snapshot streams use the populateStream overload that takes a trailing
						// true.
						if (streamModel.isSnapshot()) {
							FetchingChildsElementsJob job = MivaRexCheckoutWizardHelper.populateStream(session, el.getParent().getName(),
									streamModel, repositoryTreeViewer, listener, true);
							job.start();
						} else {
							FetchingChildsElementsJob job = MivaRexCheckoutWizardHelper.populateStream(session, el.getParent().getName(),
									streamModel, repositoryTreeViewer, listener);
							job.start();
						}
						canLoadNewElements = false;
					}
				} else if (el instanceof WorkspaceModel) {
					// The workspace keeps a null list here, so the stub is returned directly
					// rather than read from the element.
					if (el.getElements() == null && !populateaOnlyStreams) {
						Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(serversCombo);
						FetchingChildsElementsJob job = MivaRexCheckoutWizardHelper.populateWorkspaces(session, (WorkspaceModel) el,
								repositoryTreeViewer, listener);
						job.start();
						canLoadNewElements = false;
						return new Object[] { stub };
					}
				}
			} else if (!el.isRoot() && el.getElements() == null && !populateaOnlyStreams) {
				if (el instanceof AbstractTreeViewerElement) {
					AbstractTreeViewerElement element = el;
					// If the element's storage path does not exist on local disk, it gets an empty
					// list and no job is started, so it shows no children.
					if (element.getMivarexObject() instanceof WSShowElement) {
						WSShowElement ws = (WSShowElement) element.getMivarexObject();
						File file = new File(ws.getStorage());
						if (!file.exists()) {
							element.setElements(new ArrayList<IStubElement>());
							canLoadNewElements = false;
							return el.getChildrenElements().toArray();
						}
					}
					// The same stub-then-fetch order is used as for streams.
					List<IStubElement> newElements = new ArrayList<IStubElement>();
					newElements.add(stub);
					element.setElements(newElements);
					Session session = MivaRexCheckoutWizardHelper.getSessionForSelectedServer(serversCombo);
					FetchingChildsElementsJob job = MivaRexCheckoutWizardHelper.populateContainersMemebers(session, element,
							repositoryTreeViewer, listener);
					job.start();
					canLoadNewElements = false;
				}
			}
		}
		return el.getChildrenElements().toArray();
	}

	@Override
	public Object getParent(Object element) {
		// String elements are top-level nodes with no parent.
		if (element instanceof String) {
			return null;
		}
		AbstractTreeViewerElement el = (AbstractTreeViewerElement) element;
		return el.getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		// The stub is always a leaf, so the user cannot expand the placeholder.
		if (element instanceof StubElementModel) {
			return false;
		}
		if (element instanceof AbstractTreeViewerDoubleElements) {
			AbstractTreeViewerDoubleElements el = (AbstractTreeViewerDoubleElements) element;
			// An unfetched node reports children so the expand arrow appears, and expanding it
			// calls getChildren, which starts the fetch.
			if (el.getElements() == null && el.getSecondElements() == null) {
				return true;
			}
			return el.hasChildrenElements();
		} else if (element instanceof AbstractTreeViewerElement) {
			AbstractTreeViewerElement el = (AbstractTreeViewerElement) element;
			if (el.getElements() == null) {
				return true;
			}
			return el.hasChildrenElements();
		}
		AbstractTreeViewerElement el = (AbstractTreeViewerElement) element;
		return el.hasChildrenElements();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is either a tree element, whose children become the top level, or a List shown
		// as it is.
		if (inputElement instanceof AbstractTreeViewerElement) {
			AbstractTreeViewerElement el = (AbstractTreeViewerElement) inputElement;
			return el.getChildrenElements().toArray();
		}
		List<?> el = (List<?>) inputElement;
		return el.toArray();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing to do here

	}

	/**
	 * job listener for fetching child elements
	 * 
	 * 
	 */
	static public class FetchingChildsListener extends JobChangeAdapter {

		@Override
		public void done(IJobChangeEvent event) {
			if (event.getJob() instanceof FetchingChildsElementsJob) {
				final FetchingChildsElementsJob job = (FetchingChildsElementsJob) event.getJob();
				AbstractTreeViewerElement el = job.getParentElement();
				List<?> elements = el.getElements();
				final StubElementModel stub = new StubElementModel(job.getParentElement());
				if (elements != null && elements.contains(stub)) {
					elements.remove(stub);
				}
				ResourcesManager.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The stub is removed explicitly before the refresh, so the placeholder
						// row is gone even if the viewer still holds it.
						job.getRepositoryTreeViewer().remove(job.getParentElement(), new Object[] { stub });
						job.getRepositoryTreeViewer().refresh(job.getParentElement());
					}
				});
			}
		}
	}

	/**
	 * getting fetching child elements job listener
	 * 
	 * @return job listener events
	 */
	public FetchingChildsListener getListener() {
		return listener;
	}

	/**
	 * setting fetching child elements job listener
	 * 
	 * @param listener
	 */
	public void setListener(FetchingChildsListener listener) {
		this.listener = listener;
	}

	/**
	 * set ability to load new elements
	 * 
	 * @param canLoadNewElements
	 */
	public void setCanLoadNewElements(boolean canLoadNewElements) {
		// Must be set true before each expansion that should load data, because getChildren clears
		// it after starting a job.
		this.canLoadNewElements = canLoadNewElements;
	}

	/**
	 * may load new elements
	 * 
	 * @return true/false
	 */
	public boolean isCanLoadNewElements() {
		return canLoadNewElements;
	}

	/**
	 * getting 'tree repository' population flag
	 * 
	 * @return true/false
	 */
	public boolean isPopulateaOnlyStreams() {
		return populateaOnlyStreams;
	}

	/**
	 * setting 'tree repository' population flag
	 * 
	 * @param populateaOnlyStreams
	 */
	public void setPopulateaOnlyStreams(boolean populateaOnlyStreams) {
		// When true, workspace and folder or container expansions fetch nothing.
		this.populateaOnlyStreams = populateaOnlyStreams;
	}

}
