/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): the text part of a
   style (font, colour, alignment, margins, visibility), as label and text specs hand it out. Implemented by StyleSpecification. */
package com.qualara.vis.specification.style;

import java.awt.Color;

import com.qualara.vis.specification.Length;

public interface TextStyle {
    Color getColor();
    void setColor(Color c);
    String getFontFamily();
    void setFontFamily(String family);
    Length getFontSize();
    void setFontSize(Length size);
    Boolean getFontBold();
    void setFontBold(Boolean bold);
    Boolean getFontItalic();
    void setFontItalic(Boolean italic);
    Boolean getFontUnderline();
    void setFontUnderLine(Boolean underline);
    TextAlignmentType getTextAlignment();
    void setTextAlignment(TextAlignmentType alignment);
    void setTextLocationVertical(RelativeLocationType location);
    void setMarginLeft(Length l);
    void setMarginRight(Length l);
    void setMarginTop(Length l);
    void setMarginBottom(Length l);
    Boolean getVisible();
    void setVisible(Boolean visible);
}
