/* Plain stand-in for the visualization engine (com.qualara.vis.model.graphics): a node of the laid-out table
 * (visualization > frames and graph > coordinates > axes), with its specification and bounds. */
package com.qualara.vis.model.graphics;

import com.qualara.vis.Identifier;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Graphic {
    private final Identifier identifier;
    private final Rectangle2D bounds;
    private final List<Graphic> children = new ArrayList<>();

    public Graphic(Identifier identifier, Rectangle2D bounds) {
        this.identifier = identifier;
        this.bounds = bounds;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void addChild(Graphic child) {
        children.add(child);
    }

    public Iterator<Graphic> getChildIterator() {
        return children.iterator();
    }
}
