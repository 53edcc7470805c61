/* Plain stand-in for the visualization engine (com.qualara.vis.processors): draws the table into a Graphics2D. */
package com.qualara.vis.processors;

import java.awt.Graphics2D;

public class Graphics2DProcessor extends GraphicsProcessor {
    public Graphics2DProcessor(Graphics2D graphics) {
        super(graphics, false);
    }
}
