/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): the frame part of a
   style (foreground colour, background colour, visibility). Implemented by StyleSpecification. */
package com.qualara.vis.specification.style;

import java.awt.Color;

public interface FrameStyle {
    Color getColor();
    void setColor(Color c);
    void setSecondaryColor(Color c);
    void setVisible(Boolean visible);
}
