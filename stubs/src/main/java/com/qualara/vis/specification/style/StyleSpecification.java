/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): the <style> element,
   a set of CSS-like attributes (font-family, font-size, color, color2, margin-*, border-*, ...) read and written by typed
   getters and setters; the names are the ones EditorUtil.setValue uses. A getter returns null when the attribute is absent;
   a length getter returns a BoundedLength when the value has bounds ("9pt,6pt,"). */
package com.qualara.vis.specification.style;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;

public class StyleSpecification extends AbstractSpecification implements TextStyle, FrameStyle {

    private static final Map<String, Color> COLOR_NAMES = new HashMap<>();
    static {
        String[] names = {"black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000", "blue", "0000ff",
            "yellow", "ffff00", "gray", "808080", "grey", "808080", "silver", "c0c0c0", "lightgray", "d3d3d3",
            "lightgrey", "d3d3d3", "darkgray", "a9a9a9", "darkgrey", "a9a9a9", "maroon", "800000", "purple", "800080",
            "fuchsia", "ff00ff", "magenta", "ff00ff", "lime", "00ff00", "olive", "808000", "navy", "000080",
            "teal", "008080", "aqua", "00ffff", "cyan", "00ffff", "orange", "ffa500", "pink", "ffc0cb"};
        for (int i = 0; i < names.length; i += 2) {
            COLOR_NAMES.put(names[i], new Color(Integer.parseInt(names[i + 1], 16)));
        }
    }

    public StyleSpecification() {
    }

    /** A new detached style holding a copy of the attributes of base. */
    public StyleSpecification(StyleSpecification base) {
        if (base != null) {
            addStyle(base);
        }
    }

    /** Merges the attributes set in other into this style; those of other win. */
    public void addStyle(StyleSpecification other) {
        for (String name : other.getAttributeNames()) {
            setAttr(name, other.attr(name));
        }
    }

    /** Colour from "#rrggbb", "#rgb", "rgb(r,g,b)", "transparent" or a colour name; null when empty or unknown. */
    public static Color parseColor(String s) {
        if (s == null || (s = s.trim().toLowerCase(Locale.ROOT)).isEmpty()) {
            return null;
        }
        if (s.equals("transparent") || s.equals("none")) {
            return new Color(0, 0, 0, 0);
        }
        try {
            if (s.startsWith("#") && s.length() == 4) {
                s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
            }
            if (s.startsWith("#") && s.length() == 7) {
                return new Color(Integer.parseInt(s.substring(1), 16));
            }
            if (s.startsWith("rgb(") && s.endsWith(")")) {
                String[] p = s.substring(4, s.length() - 1).split(",");
                return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            }
        }
        catch (RuntimeException e) {
            return null;
        }
        return COLOR_NAMES.get(s);
    }

    /** XML form of a colour: "transparent" for a fully transparent one, else "#rrggbb". */
    public static String colorToXml(Color c) {
        if (c == null) {
            return null;
        }
        return c.getAlpha() == 0 ? "transparent" : String.format("#%06x", c.getRGB() & 0xffffff);
    }

    private Color colorAttr(String name) {
        return parseColor(attr(name));
    }

    private Boolean flag(String name, String on) {
        String s = attr(name);
        return s == null ? null : Boolean.valueOf(s.equals(on) || s.equals("true"));
    }

    private void setFlag(String name, Boolean b, String on, String off) {
        setAttr(name, b == null ? null : b ? on : off);
    }

    // colours
    public Color getColor() { return colorAttr("color"); }
    public void setColor(Color c) { setAttr("color", colorToXml(c)); }
    public Color getSecondaryColor() { return colorAttr("color2"); }
    public void setSecondaryColor(Color c) { setAttr("color2", colorToXml(c)); }
    public void setShadowColor(Color c) { setAttr("shadow-color", colorToXml(c)); }
    public Float getOpacity() { return floatAttr("opacity"); }
    public void setOpacity(Float f) { setAttr("opacity", f); }
    public Float getSecondaryOpacity() { return floatAttr("opacity2"); }
    public void setSecondaryColorOpacity(Float f) { setAttr("opacity2", f); }

    // font
    public String getFontFamily() { return attr("font-family"); }
    public void setFontFamily(String family) { setAttr("font-family", family); }
    public Length getFontSize() { return lengthAttr("font-size"); }
    public void setFontSize(Length size) { setAttr("font-size", size); }
    public Boolean getFontBold() { return flag("font-weight", "bold"); }
    public void setFontBold(Boolean b) { setFlag("font-weight", b, "bold", "normal"); }
    public Boolean getFontItalic() { return flag("font-style", "italic"); }
    public void setFontItalic(Boolean b) { setFlag("font-style", b, "italic", "normal"); }
    public Boolean getFontUnderline() { return flag("text-decoration", "underline"); }
    public void setFontUnderLine(Boolean b) { setFlag("text-decoration", b, "underline", "none"); }

    // text placement
    public TextAlignmentType getTextAlignment() { return enumAttr("textAlignment", TextAlignmentType.class); }
    public void setTextAlignment(TextAlignmentType t) { setAttr("textAlignment", t); }
    public RelativeLocationType getTextLocationHorizontal() {
        return enumAttr("labelLocationHorizontal", RelativeLocationType.class);
    }
    public void setTextLocationHorizontal(RelativeLocationType t) { setAttr("labelLocationHorizontal", t); }
    public RelativeLocationType getTextLocationVertical() {
        return enumAttr("labelLocationVertical", RelativeLocationType.class);
    }
    public void setTextLocationVertical(RelativeLocationType t) { setAttr("labelLocationVertical", t); }
    public Double getTextAngle() { return doubleAttr("labelAngle"); }
    public void setTextAngle(Double d) { setAttr("labelAngle", d); }
    public LabelInsideType getTextInside() { return enumAttr("labelInside", LabelInsideType.class); }
    public void setTextInside(LabelInsideType t) { setAttr("labelInside", t); }
    public Boolean getTextAutoFit() { return boolAttr("text-fit"); }
    public void setTextAutoFit(Boolean b) { setAttr("text-fit", b); }
    public Length getTextMaxAttachedWidth() { return lengthAttr("labelMaxAttachedWidth"); }
    public Length getDecimalOffset() { return lengthAttr("decimal-offset"); }
    public void setDecimalOffset(Length l) { setAttr("decimal-offset", l); }

    // visibility and sizes
    public Boolean getVisible() { return boolAttr("visible"); }
    public void setVisible(Boolean b) { setAttr("visible", b); }
    public Length getWidth() { return lengthAttr("width"); }
    public void setWidth(Length l) { setAttr("width", l); }
    public Length getSize() { return lengthAttr("size"); }
    public void setSize(Length l) { setAttr("size", l); }
    public Length getBevelSize() { return lengthAttr("bevel-size"); }
    public void setBevelSize(Length l) { setAttr("bevel-size", l); }
    public Length getDepth() { return lengthAttr("depth"); }
    public void setDepth(Length l) { setAttr("depth", l); }
    public Boolean getDepthRelativeToWidth() { return boolAttr("depthRelativeToWidth"); }
    public void setDepthRelativeToWidth(Boolean b) { setAttr("depthRelativeToWidth", b); }

    // margins and padding
    public Length getMargin() { return lengthAttr("margin"); }
    public void setMargin(Length l) { setAttr("margin", l); }
    public Length getMarginLeft() { return lengthAttr("margin-left"); }
    public void setMarginLeft(Length l) { setAttr("margin-left", l); }
    public Length getMarginRight() { return lengthAttr("margin-right"); }
    public void setMarginRight(Length l) { setAttr("margin-right", l); }
    public Length getMarginTop() { return lengthAttr("margin-top"); }
    public void setMarginTop(Length l) { setAttr("margin-top", l); }
    public Length getMarginBottom() { return lengthAttr("margin-bottom"); }
    public void setMarginBottom(Length l) { setAttr("margin-bottom", l); }
    public Length getPadding() { return lengthAttr("padding"); }
    public void setPadding(Length l) { setAttr("padding", l); }
    public Length getPaddingLeft() { return lengthAttr("padding-left"); }
    public void setPaddingLeft(Length l) { setAttr("padding-left", l); }
    public Length getPaddingRight() { return lengthAttr("padding-right"); }
    public void setPaddingRight(Length l) { setAttr("padding-right", l); }
    public Length getPaddingTop() { return lengthAttr("padding-top"); }
    public void setPaddingTop(Length l) { setAttr("padding-top", l); }
    public Length getPaddingBottom() { return lengthAttr("padding-bottom"); }
    public void setPaddingBottom(Length l) { setAttr("padding-bottom", l); }

    // cell borders
    /** The border of one side: side is "top", "bottom", "left" or "right". */
    public BorderStyleType getBorder(String side) { return enumAttr("border-" + side, BorderStyleType.class); }
    public void setBorder(String side, BorderStyleType t) { setAttr("border-" + side, t); }
    public Color getBorderColor(String side) { return colorAttr("border-" + side + "-color"); }
    public void setBorderColor(String side, Color c) { setAttr("border-" + side + "-color", colorToXml(c)); }

    // strokes, shadows, symbols and patterns
    public Length getStrokeWidth() { return lengthAttr("stroke-width"); }
    public void setStrokeWidth(Length l) { setAttr("stroke-width", l); }
    /** Written as a comma-separated list, the form EditorUtil.stringToDashing reads. */
    public void setStrokeDashing(Length[] dashes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; dashes != null && i < dashes.length; i++) {
            sb.append(i > 0 ? "," : "").append(dashes[i]);
        }
        setAttr("stroke-dasharray", dashes == null ? null : sb.toString());
    }
    public StrokeCapType getStrokeCap() { return enumAttr("stroke-linecap", StrokeCapType.class); }
    public void setStrokeCap(StrokeCapType t) { setAttr("stroke-linecap", t); }
    public StrokeDecorationType getStrokeDecoration() { return enumAttr("stroke-decoration", StrokeDecorationType.class); }
    public void setStrokeDecoration(StrokeDecorationType t) { setAttr("stroke-decoration", t); }
    public Length getShadowDx() { return lengthAttr("shadow-dx"); }
    public void setShadowDx(Length l) { setAttr("shadow-dx", l); }
    public Length getShadowDy() { return lengthAttr("shadow-dy"); }
    public void setShadowDy(Length l) { setAttr("shadow-dy", l); }
    public SymbolType getSymbol() { return enumAttr("symbol", SymbolType.class); }
    public void setSymbol(SymbolType t) { setAttr("symbol", t); }
    public Double getSymbolAngle() { return doubleAttr("glyph-angle"); }
    public void setSymbolAngle(Double d) { setAttr("glyph-angle", d); }
    public Double getSymbolAspect() { return doubleAttr("glyph-aspect"); }
    public void setSymbolAspect(Double d) { setAttr("glyph-aspect", d); }
    public Integer getSymbolSides() { return intAttr("glyph-sides"); }
    public void setSymbolSides(Integer i) { setAttr("glyph-sides", i); }
    public Integer getPatternIndex() { return intAttr("pattern"); }
    public void setPatternIndex(Integer i) { setAttr("pattern", i); }
}
