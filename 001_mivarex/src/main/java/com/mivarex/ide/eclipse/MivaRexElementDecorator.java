/*
 * Supplies Eclipse label decorations for resources under the MivaRex provider. decorateImage and
 * decorateText both resolve the element to an IResource through ResourcesManager, give up when no
 * MivaRex provider is found, and branch on project versus file or folder. Projects get an active
 * or inactive overlay and a workspace label. Files and folders get an overlay chosen by
 * getStatusImage from their StatusData, and an optional text label taken from preferences. The
 * constructor loads the overlay images, composed images are cached in the static iconList, and
 * refresh and refreshAll post label change events to the UI thread.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.response.xml.ElementSyncInfo;
import com.mivarex.ide.eclipse.data.FolderStatusData;
import com.mivarex.ide.eclipse.data.StatusData;
import com.mivarex.ide.eclipse.preferences.LabelDecorationsPreferencePage;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.internal.ui.TeamUIPlugin;
import org.eclipse.ui.IDecoratorManager;
import org.osgi.framework.Bundle;

/**
 * This class is used for all decoration related stuff.
 */
public class MivaRexElementDecorator extends LabelProvider implements ILabelDecorator {
	private static Logger					log							= EclipsePlugin.getLogManager().getLogger(
																				MivaRexElementDecorator.class
																						.toString());

	/**
	 * Decorator id used by getMivaRexElementDecorator to look this decorator up in the workbench
	 * decorator manager.
	 */
	protected static final String			MIVAREX_DECORATOR			= "com.mivarex.ide.eclipse.MivaRexElementDecorator";

	/**
	 * Cache of composed overlay images, shared by every instance. Keys are the base image's
	 * toString plus an icon path, a status string, or the "(dirty)" and "(link)" suffixes, and
	 * disposed entries are rebuilt when they are next looked up.
	 */
	public static HashMap<String, Image>	iconList					= new HashMap<String, Image>();

	/**
	 * Bundle-relative icon for accessible projects; the path also becomes part of the cache key in
	 * decorateImageProject.
	 */
	public static String					mivarexActiveIcon			= "icons/active_prj.gif";

	private static String					mivarexInactiveIcon			= "icons/inactive_prj.gif";

	/**
	 * Label of the Java default package; project text that contains it is returned unchanged.
	 */
	private static final String				NAME_DEFAULT_PACKAGE		= "(default package)";

	/**
	 * The per-status overlay images below are filled by the constructor and returned by
	 * getStatusImage; any of them stays null when its icon cannot be read.
	 */
	private ImageData						backedImage					= null;

	private ImageData						missingImage				= null;

	private ImageData						modifiedImage				= null;

	private ImageData						overlappedImage				= null;

	private ImageData						staleImage					= null;

	private ImageData						memberImage					= null;

	private ImageData						linkImage					= null;

	private ImageData						ignoredImage				= null;

	private ImageData						dirtyImage					= null;

	private ImageData						keptImage					= null;



	/**
	 * Each icon loads in its own try block, so one unreadable file does not stop the rest.
	 * dirtyImage comes from the Team UI plugin's shared overlay instead of this bundle.
	 */
	public MivaRexElementDecorator() {

		// load the overlay images; any image that fails to load stays null
		Bundle bundle = EclipsePlugin.getDefault().getBundle();
		try {

			Path iconPath = new Path("icons/backed.gif");
			backedImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {

			Path iconPath = new Path("icons/missing.gif");
			missingImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {
			Path iconPath = new Path("icons/modified.gif");
			modifiedImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {

			Path iconPath = new Path("icons/overlapped.gif");
			overlappedImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {
			Path iconPath = new Path("icons/stale.gif");
			staleImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {
			Path iconPath = new Path("icons/member.gif");
			memberImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {
			Path iconPath = new Path("icons/file_link.gif");
			linkImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}

		try {
			dirtyImage = TeamUIPlugin.getImageDescriptor("ovr/dirty_ov.gif").getImageData();
		}
		catch (Exception e) {

		}
		try {
			Path iconPath = new Path("icons/kept.gif");
			keptImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}
		try {
			Path iconPath = new Path("icons/ignored.gif");
			ignoredImage = loadImageData(bundle, iconPath);
		}
		catch (Exception e) {

		}

	}

	/**
	 * Reads an icon from the bundle without $arg$ substitution and closes the stream even when
	 * decoding throws; exceptions reach the caller.
	 */
	private static ImageData loadImageData(Bundle bundle, Path iconPath) throws Exception {
		InputStream iconStream = FileLocator.openStream(bundle, iconPath, false);
		try {
			return new ImageData(iconStream);
		}
		finally {
			iconStream.close();
		}
	}

	/**
	 * This method decorates the Project icon in various condition
	 * 
	 * @param baseImage
	 *            icon passed for decoration
	 * @param resource
	 *            as an object instance
	 * @return Image for a resource
	 */
	private static Image decorateImageProject(Image baseImage, IResource resource) {
		ResourcesManager rManager = ResourcesManager.getInstance();

		Image image = null;
		ImageData mivarexImage = null;
		Path iconPath = null;
		// Key example: a base image whose toString is "Image {7}" in an accessible project gives
		// "Image {7}icons/active_prj.gif", so each base image has at most one active and one
		// inactive cached variant.
		String key = baseImage.toString();
		try {
			if (rManager.isProjectAccessible(resource.getProject())) {
				iconPath = new Path(mivarexActiveIcon);
				key += mivarexActiveIcon;
			}
			else {
				iconPath = new Path(mivarexInactiveIcon);
				key += mivarexInactiveIcon;
			}
			Bundle bundle = EclipsePlugin.getDefault().getBundle();

			// The overlay icon is read before the cache is checked; if reading fails, mivarexImage
			// stays null and is passed to OverlayImageIcon as it is.
			InputStream iconStream = FileLocator.openStream(bundle, iconPath, false);
			try {
				mivarexImage = new ImageData(iconStream);
			}
			finally {
				iconStream.close();
			}
		}
		catch (Exception e) {

		}

		// A cached image may have been disposed elsewhere; it is then replaced by a freshly
		// composed one under the same key.
		if (iconList.containsKey(key)) {
			image = iconList.get(key);
			if (image.isDisposed()) {
				iconList.remove(key);
				// create the overlay for ImageIcon

				OverlayImageIcon overlayImageIcon = new OverlayImageIcon(baseImage, mivarexImage, true);

				image = overlayImageIcon.createImage();
				iconList.put(key, image);

			}

		}
		else {
			// create the overlay for ImageIcon

			OverlayImageIcon overlayImageIcon = new OverlayImageIcon(baseImage, mivarexImage, true);

			image = overlayImageIcon.createImage();
			iconList.put(key, image);

		}

		return image;
	}

	/**
	 * This method decorates the file and folder icon in various condition
	 * 
	 * @param baseImage
	 *            icon passed for decoration
	 * @param resource
	 *            an object
	 * @return Image for a resource
	 */

	private Image decorateImageResource(Image baseImage, IResource resource) {

		ResourcesManager rManager = ResourcesManager.getInstance();
		// Resources of inaccessible projects keep their undecorated icon.
		if (!rManager.isProjectAccessible(resource.getProject()))
			return baseImage;
		Image image = null;
		StatusData statusData = rManager.getResourceStatus(resource, true);
		if (statusData == null)
			return null;
		if (statusData != null) {
			ElementSyncInfo syncInfo = statusData.getElementSyncInfo();
			if (syncInfo != null) {
				
				

				// External entries that are not ignored get no overlay.
				if (statusData.isExternal() && !statusData.isIgnored())
					return baseImage;
				String key;
				// Dirty containers get one key per base image, plus "(link)" for link files,
				// because getStatusImage returns the dirty overlay for them whatever their other
				// flags. All other resources are keyed by their status string.
				if (statusData.isDirty() && resource instanceof IContainer) {
					key = baseImage.toString() + "(dirty)";
					if (statusData.isLinkFile()) {
						key = key + "(link)";
					}

				}
				else {
					key = baseImage.toString() + statusData.getStatus();
				}
				if (iconList.containsKey(key))
					image = iconList.get(key);

				// Compose only on a cache miss or when the cached image has been disposed.
				if (!iconList.containsKey(key) || image.isDisposed()) {

					OverlayImageIcon overlayIcon = null;
					if (!statusData.isLinkFile()) {
						overlayIcon = new OverlayImageIcon(baseImage, getStatusImage(statusData), true);
						image = overlayIcon.createImage();
					}
					else {
						if (statusData.isLinkFile()) {
							// A link file with exactly one status skips the status overlay; with
							// more statuses the status overlay is composed first and the link
							// overlay is layered over it below.
							if (statusData.getElementSyncInfo().getStatuses().size() == 1)
								image = baseImage;
							else {
								overlayIcon = new OverlayImageIcon(baseImage, getStatusImage(statusData), true);
								image = overlayIcon.createImage();
							}

						}

					}

					// The link overlay is drawn over whatever image the previous step produced,
					// using OverlayImageIcon's link mode.
					if (statusData.isLinkFile()) {
						overlayIcon = new OverlayImageIcon(image, linkImage, true);
						overlayIcon.setLinkImage(true);
						image = overlayIcon.createImage();

					}

					iconList.put(key, image);
				}
			}
			else {
				// no status yet: request it in the background and show the plain icon
				if(FolderStatusData.folderHasChildren(resource.getParent())){
					ResourceStatusJob.schedule(resource,Depth.ZERO);
				}else{
					ResourceStatusJob.schedule(resource,Depth.SELF_LEVEL);	
				}

				return baseImage;
			}

		}

		return image;

	}

	/**
	 * Get the decorated image for given element.
	 * 
	 * @param baseImage
	 *            take the baseImage of element
	 * @param element
	 *            an element to check image decoration required or not
	 * @retrun decorated baseImage
	 */

	public Image decorateImage(Image baseImage, Object element) {
		ResourcesManager rManager = ResourcesManager.getInstance();
		IResource resource = null;
		Image image = null;
		if (element == null)
			return null;
		resource = rManager.getResourceObject(element);
		if (resource == null) {
			return baseImage;
		}
		if (resource.getType() == IResource.FILE || resource.getType() == IResource.FOLDER
				|| resource.getType() == IResource.PROJECT) {
			// Linked resources, and resources below a linked ancestor, keep the base icon.
			if (resource.isLinked()
					|| resource.isLinked(IResource.CHECK_ANCESTORS))
				return baseImage;
			try {
				// Resources not managed by the MivaRex provider, or whose provider lookup fails,
				// get no decoration.
				if (MivaRexProvider.getProvider(resource) == null)
					return null;
			}
			catch (Exception e) {
				return null;
			}
			// Projects get the active or inactive overlay; files and folders get a status-based
			// one.
			if (resource.getType() == IResource.PROJECT) {
				image = decorateImageProject(baseImage, resource);
			}
			else {
				image = decorateImageResource(baseImage, resource);
			}
			return image;

		}
		return null;

	}

	/**
	 * Method for rendering the statusBased image
	 * 
	 * 
	 * @return ImageData
	 * @param status
	 *            The StatusData object
	 */

	public ImageData getStatusImage(StatusData status) {

		// The order of the tests sets precedence when several flags hold. For example, a file that
		// is both modified and backed shows the modified overlay, because isModified is tested
		// first. A status with no matching flag gets null.
		if (status.isDirty() && status.getResource() instanceof IContainer) {
			return dirtyImage;
		}
		else if (status.isOverlap() || status.isUnderlap()) {
			return overlappedImage;
		}
		else if (status.isStale()) {
			return staleImage;
		}
		else if (status.isModified())
			return modifiedImage;
		else if (status.isMissing()) {
			return missingImage;
		}

		else if (status.isBacked()) {
			return backedImage;
		}
		else if (status.isLinkFile())
			return linkImage;
		else if (status.isKept())
			return keptImage;
		else if (status.isMember()) {
			return memberImage;
		}
		else if (status.isIgnored()) {
			return ignoredImage;
		}
		else
			return null;

	}

	/**
	 * For decorating text on the elements
	 * 
	 * @param text
	 *            Text to decorate
	 * @param element
	 *            an element to check weather for text decoration
	 * @return decorated text
	 */

	public String decorateText(String text, Object element) {
		ResourcesManager rManager = ResourcesManager.getInstance();

		IResource resource = null;
		if (element == null)
			return text;
		resource = rManager.getResourceObject(element);
		if (resource == null)
			return text;
		if (resource.getType() == IResource.PROJECT) {
			if (rManager.isProjectAccessible(resource.getProject())) {
				if (text.contains(NAME_DEFAULT_PACKAGE))
					return text;
				// The workspace label is added only to shared MivaRex projects, as " [tree]", or
				// as " [tree/sub/dir]" for a project nested inside the workspace.
				if (RepositoryProvider.isShared(resource.getProject())
						&& ResourcesManager.getInstance().isMivaRexProject(resource.getProject())) {

					StringBuffer wsLabel = new StringBuffer();

					WorkspaceFullInfo wsFullInfo = WorkspaceInfoManager.getInstance().getWorkspaceInfo(
							resource.getProject());

					IPath prPath = resource.getProject().getLocation(); // gives project
																		// location

					IPath wsPath = new Path(wsFullInfo.getPath().getPath());

					wsLabel.append(" [").append(wsFullInfo.getTreeName());

					// Only if prPath and wsPath are not equal, do we have a nested project
					if (!ResourceUtilities.equalsIgnoreCase(prPath, wsPath)) {

						if (ResourceUtilities.isPrefixOfWithIgnoredCase(wsPath, prPath)) {
							// Example: workspace /ws and project /ws/a/b give the remaining
							// segments a and b, so the label becomes " [tree/a/b]".
							IPath resPath = prPath.removeFirstSegments(wsPath.segmentCount());

							StringBuffer nestedProjectPath = new StringBuffer();

							for (String segment : resPath.segments()) {
								nestedProjectPath.append('/' + segment);
							}

							wsLabel.append(nestedProjectPath);
						}
					}

					wsLabel.append("]");

					// Skipped when the text already holds the label, so repeated decoration passes
					// do not stack it.
					return text.contains(wsLabel.toString()) ? text : text + wsLabel;
				}
			}
		}

		if (resource.getType() == IResource.FILE || resource.getType() == IResource.FOLDER) {
			try {
				if (MivaRexProvider.getProvider(resource) == null)
					return text;
			}
			catch (Exception e) {
				return text;
			}
			IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();
			// A preference turns text labels for files and folders on or off; when off, the text
			// comes back unchanged.
			boolean labelsEnabled = store.getBoolean("mivarex.text.labels.enabled");
			if (rManager.isProjectAccessible(resource.getProject()) && labelsEnabled) {
				StatusData rStatus = rManager.getResourceStatus(resource, true);
				if (rStatus != null) {
					String textLabel = getStatusTextLabel(rStatus);
					String textLabelPosition = store
							.getString("mivarex.text.label.position");
					// The label is added when the text is still the bare resource name or does not
					// yet contain it. An empty label from getStatusTextLabel appends nothing.
					if ((text.equalsIgnoreCase(resource.getName())) || !(text.contains(textLabel))) {
						text = appendTextLabal(textLabelPosition, text, textLabel);
					}
				}
			}
		}
		return text;
	}

	/**
	 * 
	 * @param textLabelPosition
	 * @param text
	 * @param textLabel
	 * @return the text decorated with text label .
	 */
	private String appendTextLabal(String textLabelPosition, String text, String textLabel) {
		// Any position value other than the prepend constant appends the label.
		if (textLabelPosition.equals(LabelDecorationsPreferencePage.TEXT_LABEL_POSITION_PREPEND)) {
			text = textLabel + text;
		}
		else {
			text = text + textLabel;
		}
		return text;
	}

	/**
	 * Get the Text Label String depending on the status from the preferences.
	 * 
	 * @param status
	 *            The StatusData object
	 * @return
	 */

	public String getStatusTextLabel(StatusData status) {
		IPreferenceStore store = EclipsePlugin.getDefault().getPreferenceStore();

		String textLabel = "";

		// Follows the same relative order as getStatusImage, but there is no label for dirty, link
		// or ignored states, and underlap is not tested. Statuses that match nothing give an empty
		// string.
		if (status.isOverlap()) {
			textLabel = store.getString("mivarex.text.label.overlapped");
		}
		else if (status.isStale()) {
			textLabel = store.getString("mivarex.text.label.stale");
		}
		else if (status.isModified()) {
			textLabel = store.getString("mivarex.text.label.modified");
		}

		else if (status.isMissing()) {
			textLabel = store.getString("mivarex.text.label.missing");
		}

		else if (status.isBacked()) {
			textLabel = store.getString("mivarex.text.label.backed");
		}
		else if (status.isKept()) {
			textLabel = store.getString("mivarex.text.label.kept");
		}
		else if (status.isMember()) {
			textLabel = store.getString("mivarex.text.label.member");
		}

		return textLabel;
	}

	/**
	 * Refresh the resouce for given set of resources.
	 * 
	 * @param resources
	 *            an array of resources
	 */

	public void refresh(Object resources[]) {
		// Listeners are asked to relabel only the given elements.
		LabelProviderChangedEvent event = new LabelProviderChangedEvent(this, resources);
		fireLabelEvent(event);

	}

	/**
	 * Refresh whole MivaRex Decorator.
	 */
	public void refreshAll() {
		// An event without elements asks viewers to relabel everything.
		LabelProviderChangedEvent event = new LabelProviderChangedEvent(this);
		fireLabelEvent(event);
	}

	/**
	 * Fires a Event for the Label change
	 * 
	 * @param event
	 *            The LabelProviderChangedEvent object
	 */

	protected void fireLabelEvent(final LabelProviderChangedEvent event) {
		// Posted with asyncExec, so the method can be called from background threads without
		// blocking; listeners run later on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}

	/**
	 * Returns The MivaRex Element decorator
	 * 
	 * @return
	 */

	public static MivaRexElementDecorator getMivaRexElementDecorator() {
		IDecoratorManager decoratorManager = EclipsePlugin.getDefault().getWorkbench().getDecoratorManager();
		MivaRexElementDecorator decorator = null;
		// Returns null when the decorator is disabled in the workbench, so callers must check
		// before refreshing.
		if (decoratorManager.getEnabled(MIVAREX_DECORATOR))
			decorator = (MivaRexElementDecorator) decoratorManager.getLabelDecorator(MIVAREX_DECORATOR);
		return decorator;
	}

}
