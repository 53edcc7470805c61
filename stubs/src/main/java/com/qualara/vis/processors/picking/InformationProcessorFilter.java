/* Plain stand-in for the visualization engine (com.qualara.vis.processors.picking): selects the items an
 * InformationProcessor returns. */
package com.qualara.vis.processors.picking;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public interface InformationProcessorFilter {

    /** A character range of a text item (start/end -1 = the whole text). */
    class SubPartInfo {
        private final int start;
        private final int end;

        public SubPartInfo(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    boolean matches(ItemInfo item, Shape shape);

    SubPartInfo getSubPartInfo(ItemInfo item, DrawableText drawableText, AffineTransform transform);

    boolean isInterested(Graphic newChild, List path, Rectangle2D bbox);
}
