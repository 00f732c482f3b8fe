/*
 * Builds a composite JFace image from a base icon and an optional status image drawn over it. The
 * size is fixed at construction from the base icon's bounds. The status image sits in the
 * bottom-right corner, or in the bottom-left when the link flag is set.
 */
package com.mivarex.ide.eclipse;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OverlayImageIcon extends CompositeImageDescriptor
{
    private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );

    protected Image           baseImage;

    protected Point           sizeOfImage;

    protected ImageData       statusImage;

    /**
     * When false, only the status image is drawn within the base icon's size.
     */
    protected boolean         showBaseImage = true;

    protected boolean         isLinkImage = false;

    public OverlayImageIcon(Image icon, ImageData status, boolean show)
    {
        statusImage = status;
        baseImage = icon;
        showBaseImage = show;
        // The icon must be non-null, and its size is read once here.
        sizeOfImage = new Point( icon.getBounds().width, icon.getBounds().height );
    }

    @Override
    protected void drawCompositeImage(int width, int height)
    {
        if( showBaseImage )
        {
            this.drawImage( baseImage.getImageData(), 0, 0 );
        }

        if( statusImage != null )
        {
            // The status image keeps its own size and is aligned to the bottom edge. For a 16x16
            // base and a 7x8 status, a link image is drawn at (0,8) and any other at (9,8).
            if (isLinkImage)
                this.drawImage( statusImage, 0, sizeOfImage.y - statusImage.height );
            else
                this.drawImage( statusImage, sizeOfImage.x - statusImage.width, sizeOfImage.y - statusImage.height );
        }
    }

    @Override
    protected Point getSize()
    {
        return sizeOfImage;
    }

    public boolean isLinkImage()
    {
        return isLinkImage;
    }

    public void setLinkImage(boolean isLinkImage)
    {
        this.isLinkImage = isLinkImage;
    }


}
