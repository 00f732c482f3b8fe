/*
 * Gives each repository tree node an icon, its toString text and, for workspaces and streams, a
 * tooltip. The constructor loads seven icons from the plugin bundle, each inside its own try
 * block. A missing icon only leaves that image null, and nodes of that kind are drawn without an
 * icon. The provider owns the images and frees them in dispose, so nothing may use them
 * afterwards. Tooltip offset and timing are fixed values.
 */
package com.mivarex.ide.eclipse.checkout.controls;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.checkout.beans.AbstractTreeViewerElement;
import com.mivarex.ide.eclipse.checkout.beans.DepotsModel;
import com.mivarex.ide.eclipse.checkout.beans.FolderModel;
import com.mivarex.ide.eclipse.checkout.beans.RepositoryModel;
import com.mivarex.ide.eclipse.checkout.beans.StreamModel;
import com.mivarex.ide.eclipse.checkout.beans.StubElementModel;
import com.mivarex.ide.eclipse.checkout.beans.WorkspaceModel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.osgi.framework.Bundle;

/**
 * label provider with tooltip for repository tree viewer
 * 
 * 
 */
public class RepositoryTreeViewerLabelWithTooltipProvider extends ColumnLabelProvider {

	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/**
	 * These paths are relative to the bundle root. They are public static and not final, so a
	 * change affects only providers built after it.
	 */
	public static String streamImagePath = "icons/stream.png";
	public static String depotImagePath = "icons/depot.png";
	public static String workspaceImagePath = "icons/workspace.png";
	public static String folderImagePath = "icons/folder.png";
	public static String clockImagePath = "icons/clock.png";
	public static String snapshotImagePath = "icons/snapshot.png";
	public static String paththroughtImagePath = "icons/pathThrought.png";

	private Image streamImage = null;
	private Image depotImage = null;
	private Image workspaceImage = null;
	private Image folderImage = null;
	private Image clockImage = null;
	private Image snapshotImage = null;
	private Image paththroughtImage = null;

	/**
	 * default repository tree viewer label provider with tooltip constructor
	 */
	public RepositoryTreeViewerLabelWithTooltipProvider() {
		// All icons come from this plugin's bundle.
		Bundle bundle = EclipsePlugin.getDefault().getBundle();
		/**
		 * creating stream image
		 */
		try {
			IPath iconPath = new Path(streamImagePath);
			streamImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * creating depot image
		 */
		try {
			IPath iconPath = new Path(depotImagePath);
			depotImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * creating workspace image
		 */
		try {
			IPath iconPath = new Path(workspaceImagePath);
			workspaceImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * creating folder image
		 */
		try {
			IPath iconPath = new Path(folderImagePath);
			folderImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * creating clock image
		 */
		try {
			IPath iconPath = new Path(clockImagePath);
			clockImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * creating snapshot image
		 */
		try {
			IPath iconPath = new Path(snapshotImagePath);
			snapshotImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/**
		 * creating paththrought stream image
		 */
		try {
			IPath iconPath = new Path(paththroughtImagePath);
			paththroughtImage = createImage(bundle, iconPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depots and repositories share one icon. Stubs and unknown kinds get null.
	 */
	public Image getImage(Object element) {
		if (element instanceof DepotsModel || element instanceof RepositoryModel) {
			return depotImage;
		} else if (element instanceof StreamModel) {
			StreamModel streamElement = (StreamModel) element;
			// For streams the checks run in order, so snapshot wins over time basis, and time
			// basis wins over path-through. A stream that is both a snapshot and time-based shows
			// the snapshot icon.
			if (streamElement.isSnapshot()) {
				return snapshotImage;
			} else if (streamElement.isTimeBasis()) {
				return clockImage;
			} else if (streamElement.isPathThrought()) {
				return paththroughtImage;
			}
			return streamImage;
		} else if (element instanceof WorkspaceModel) {
			return workspaceImage;
		} else if (element instanceof StubElementModel) {
			return null;
		} else if (element instanceof FolderModel) {
			return folderImage;
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		// The label is whatever the model's toString returns, so changing toString changes what
		// the tree shows.
		return element.toString();
	}

	@Override
	public String getToolTipText(Object element) {
		// Only workspaces and streams have tooltips. Null means no tooltip for other nodes.
		if (element instanceof WorkspaceModel || element instanceof StreamModel) {
			AbstractTreeViewerElement el = (AbstractTreeViewerElement) element;
			return el.getToolTipText();
		}
		return null;
	}

	@Override
	public Point getToolTipShift(Object object) {
		// The tooltip appears 10 pixels right of and 20 pixels below the cursor.
		return new Point(10, 20);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		// The tooltip shows after a 100 ms hover.
		return 100;
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		// The tooltip stays for up to 10000 ms, that is 10 seconds.
		return 10000;
	}

	@Override
	public void dispose() {
		disposeImage(streamImage);
		disposeImage(depotImage);
		disposeImage(workspaceImage);
		disposeImage(folderImage);
		disposeImage(clockImage);
		disposeImage(snapshotImage);
		disposeImage(paththroughtImage);
		// The images are freed before the superclass cleans up its own state.
		super.dispose();
	}

	private static void disposeImage(Image image) {
		// The null check covers icons that failed to load. The isDisposed check lets dispose run
		// more than once without error.
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	private static Image createImage(Bundle bundle, IPath iconPath) throws IOException {
		// False means the path is used literally, with no variable substitution such as $nl$.
		InputStream in = FileLocator.openStream(bundle, iconPath, false);
		try {
			// A null device makes SWT use the current default display.
			return new Image(null, in);
		} finally {
			// The finally block closes the stream even when the Image constructor throws on bad
			// image data.
			in.close();
		}
	}

}
