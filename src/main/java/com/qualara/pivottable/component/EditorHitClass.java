/*
 * Sorts an editor hit (its specification plus a subtype string) into one of six shared, immutable
 * style classes, and builds style-sheet entries for a property of that hit. getSpssHitClassOf
 * picks the class with an ordered chain of instanceof checks. Each class's flags then say which
 * color, symbol and text properties apply. getStyleSheetEntry joins three parts: a selector prefix
 * from getStyleSheetEntryPrefix, the key from getStyleSheetEntryKey, and the value in braces. The
 * prefix is built from ancestor pieces (frame, coordinates or facet, dimension, element, guide,
 * axis), and getHierarchyPosition renders each piece as an indexed name, a bare name or nothing,
 * as chosen by a GeneralizeMethod.
 */
package com.qualara.pivottable.component;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;

import java.util.LinkedList;

/** Represents 'classes' of Vis hits */
public class EditorHitClass {
    /**
     * Constructor flags are, in order: main color, secondary color, text color, symbol, isText.
     * For example, TEXT_WITH_BOX has every flag but the symbol, TEXT has only text color and
     * isText, and NULL has none, so a NULL hit offers no style properties.
     */
    public static final EditorHitClass LINEAR = new EditorHitClass("linear", true, false, false, false, false);
    public static final EditorHitClass FILLABLE = new EditorHitClass("fillable", true, true, false, false, false);
    public static final EditorHitClass FILLABLE_SYMBOL = new EditorHitClass("fillable_symbol", true, true, false, true, false);
    public static final EditorHitClass TEXT_WITH_BOX = new EditorHitClass("text_with_box", true, true, true, false, true);
    public static final EditorHitClass TEXT = new EditorHitClass("text", false, false, true, false, true);
    public static final EditorHitClass NULL = new EditorHitClass("null", false, false, false, false, false);

    private final String name;
    private final boolean hasMainColor;
    private final boolean hasSecondaryColor;
    private final boolean hasTextColor;
    private final boolean hasSymbol;
    private final boolean isText;


    /**
     * Private, so these six constants are the only instances and can be compared by identity.
     */
    private EditorHitClass(String name, boolean hasMainColor, boolean hasSecondaryColor, boolean hasTextColor, boolean hasSymbol, boolean isText) {
        this.name = name;
        this.hasMainColor = hasMainColor;
        this.hasSecondaryColor = hasSecondaryColor;
        this.hasTextColor = hasTextColor;
        this.hasSymbol = hasSymbol;
        this.isText = isText;
    }

    /**
     * Branch order decides the result because a specification can match several of these types;
     * the first match wins. The "Labeling" subtype is matched case-insensitively, but the other
     * subtype tests ("median", "fence", "tickLabel", "swatch") are case-sensitive. A null
     * specification matches no instanceof test and ends at the final throw.
     */
    public static EditorHitClass getSpssHitClassOf(EditorHitInfo hitItem) {

        Specification specification = hitItem.getSpecification();
        String type = hitItem.getSubType();

        // If-Statement necessary to filter the specifications where more than one type can be found due to
        // over-inheritance.

        if (specification instanceof ElementSpecification) {

            //if Labeling of an element
            if (("Labeling").equalsIgnoreCase(type)) return TEXT_WITH_BOX;

            //if line element; a 3-dimensional line is fillable
            else if (specification instanceof LineSpecification) {
                // A line with a Z role is 3-D and is drawn as a filled shape, so it gets both
                // colors instead of only the main one.
                return is3D((ElementSpecification) specification) ? FILLABLE : LINEAR;
            }
            else if (specification instanceof EdgeSpecification) return LINEAR;

            else if (specification instanceof PathSpecification) return LINEAR;

            //if schema element
            else if (specification instanceof SchemaSpecification) {
                // The median is linear
                if ("median".equals(type)) {
                    // Box-plot parts drawn as single strokes (median and fence) have only a main
                    // color; every other schema part is fillable.
                    return LINEAR;
                    // The fence is linear as well
                } else if ("fence".equals(type)) {
                    return LINEAR;
                } else {
                    return FILLABLE;
                }
            }
            // if point element
            else if (specification instanceof PointSpecification) {
                // Points are the only elements that carry a symbol.
                return FILLABLE_SYMBOL;
            }
            // else fillable
            else return FILLABLE;

        }
        else if (specification instanceof AxisSpecification) {
            // Tick labels on an axis are text in a box; every other axis part is a stroke.
            if ("tickLabel".equals(type)) {
                return TEXT_WITH_BOX;
            }
            return LINEAR;
        }
        else if (specification instanceof GuideSpecification) {
            // Line and function guides are strokes; any other guide is a filled area.
            if (specification instanceof LineGuideSpecification) return LINEAR;
            else if (specification instanceof FunctionGuideSpecification) return LINEAR;
            else return FILLABLE;
        }
        else if (specification instanceof LegendTargetSpecification) {
            if ("swatch".equals(type)) {
                // A legend swatch takes its styling from the element it represents, so it gets no
                // properties of its own.
                return NULL;
            }
            return TEXT_WITH_BOX;
        }
        else if (specification instanceof LabelSpecification) return TEXT_WITH_BOX;

        else if (specification instanceof FrameSpecification) return FILLABLE;

        else if (specification instanceof GridlineSpecification) return LINEAR;

        else if (specification instanceof MajorTicksSpecification) return TEXT_WITH_BOX;

        else if (specification instanceof MinorTicksSpecification) return LINEAR;

        else if (specification instanceof FacetLevelSpecification) return TEXT_WITH_BOX;

        else if (specification instanceof ConditionalStyleSpecification) return FILLABLE;

        else if (specification instanceof LabelingSpecification) return TEXT_WITH_BOX;

        else if (specification instanceof LineGuideControllerSpecification) return LINEAR;

        else if (specification instanceof SetCellPropertiesSpecification) return FILLABLE;

        else if (specification instanceof SetStyleSpecification) return FILLABLE;

        else if (specification instanceof SetFrameStyleSpecification) return FILLABLE;

        else if (specification instanceof TableLayoutSpecification) return FILLABLE;

        else if (specification instanceof TextSpecification) return TEXT;

        // Reached for any specification type not listed above, including a null specification,
        // whose message then reads "Unknown type: null".
        throw new IllegalStateException("Unknown type: " + specification);
    }

    /**
     * Tests whether a Z role is set, which is used here as the sign that the element is
     * three-dimensional.
     */
    private static boolean is3D(ElementSpecification specification) {
        return specification.getZ() != null;
    }

    public boolean hasMainColor() {
        return hasMainColor;
    }

    public boolean hasSecondaryColor() {
        return hasSecondaryColor;
    }

    public boolean hasSymbol() {
        return hasSymbol;
    }

    public boolean hasTextColor() {
        return hasTextColor;
    }

    public boolean isText() {
        return isText;
    }

    /**
     * Convenience overload that reads the specification and subtype from the hit.
     */
    public String getStyleSheetEntry(EditorHitInfo hit, String property, String value) {
        return getStyleSheetEntry(hit.getSpecification(), hit.getSubType(), property, value);
    }

    public String getStyleSheetEntry(Specification specification, String subtype, String property, String value) {
        // Always generalizes and never uses the lower-axis-level numbering. For example, on a text
        // class with property "colorText" and value "red", the result is the prefix followed by
        // "{color:red}".
        return getStyleSheetEntryPrefix(specification, property, subtype, true, false) + '{' + getStyleSheetEntryKey(property) + ':' + value + '}';
    }

    /**
     * Builds the selector in a fixed order: the ancestor hierarchy, then the position of the spec
     * itself, then an optional "name=" modifier. A visualization spec returns early. generalize
     * lets lone specs appear by name or be dropped, while lowerAxisLevel numbers elements among
     * their graph's elements under the generic name "element".
     */
    public String getStyleSheetEntryPrefix(Specification type, String property, String subtype, boolean generalize, boolean lowerAxisLevel) {
        // Check for visualization type
        if (type instanceof VisualizationSpecification) {
            return "visualization ";
        }

        // If there are multiple labels, always select by order.
        if (type instanceof LabelingSpecification && ((LabelingSpecification[]) ((LabelingSpecification) type).getTop().findDescendantsOfType(LabelingSpecification.class)).length > 1) {
            // With generalizing off, every ancestor part is written with a sibling index, so two
            // labelings cannot map to the same selector.
            generalize = false;
        }

        // Initialize the type id
        String typeId = type.getIdType();
        // The modifier stays empty unless a rule below sets it. It gets "=" appended only when it
        // is non-empty.
        String adjuster = "";
        // If the type is a legend target, use its parent instead
        if (type instanceof LegendTargetSpecification) {
            // typeId was read before this swap, so it still names the legend target, while the
            // hierarchy parts are computed from the parent legend.
            type = type.getParent();
        }

        // Calculate the hierarchy string
        String hierarchy = getFrameHierarchy(type, generalize) + getCoordinatesOrFacetHierarchy((AbstractSpecification) type, generalize)
                + getDimensionHierarchy(type, generalize) + getElementHierarchy(type, generalize, lowerAxisLevel)
                + getMiscHierarchy(type, generalize) + getAxisHierarchy((AbstractSpecification) type, generalize);

        // If this class has a text color and the property is "color" or "color2", target the text frame
        if (hasTextColor && (property.equals("color") || property.equals("color2"))) {
            // Text classes keep their fill and border colors on the text's frame, so "color" and
            // "color2" are redirected there.
            adjuster = "textFrame";
        }

        // The subtype rules run in sequence and later ones overwrite earlier ones. For example,
        // subtype "majorTicks" sets the modifier to "mark" even if it was already "textFrame".
        if (subtype != null) {
            if (subtype.equalsIgnoreCase("baseline")) typeId = "axis";

            // Inside a legend, a subtype beginning with "tick" (case-sensitive) goes to
            // "tickFrame" for frame colors and to "tickText" for anything else.
            if (type instanceof LegendSpecification) {
                if (subtype.startsWith("tick")) {
                    if (adjuster.equals("textFrame")) {
                        adjuster = "tickFrame";
                    }
                    else adjuster = "tickText";
                }
            }
            else if (subtype.equalsIgnoreCase("tickLabel")) {
                // An axis tick label is addressed through majorTicks, and its frame colors go to
                // "tickFrame".
                typeId = "majorTicks";
                if (adjuster.equals("textFrame")) {
                    adjuster ="tickFrame";
                }
            }

            if (subtype.equalsIgnoreCase("majorGridlines")) {
                typeId = "gridline";
            }

            if (subtype.equalsIgnoreCase("majorTicks") || subtype.equalsIgnoreCase("mark")) {
                typeId = "majorTicks";
                adjuster = "mark";
            }

            if (subtype.equalsIgnoreCase("cell")) {
                adjuster = "cell";
            }

            // A schema part is addressed by its own subtype, so "median" yields the modifier
            // "median=". This applies only when typeId is still "schema" at this point.
            if (typeId.equals("schema")) {
                adjuster = subtype;
            }

            if (subtype.equals("tickFrame")) {
                adjuster = subtype;
            }
        }

        // Default position is the (possibly adjusted) typeId. For element, axis and frame specs it
        // is replaced by the computed sibling position, so the typeId changes above do not appear
        // in the result for those three types.
        String hierarchyPosition = typeId + " ";
        if (type instanceof ElementSpecification || type instanceof AxisSpecification || type instanceof FrameSpecification) {
            hierarchyPosition = getHierarchyPosition((AbstractSpecification) type, generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, lowerAxisLevel);
        }

        // If this is a label, add the specifier
        if (("Labeling").equalsIgnoreCase(subtype)) {
            // Added case-insensitively, matching the Labeling check in getSpssHitClassOf.
            hierarchyPosition = hierarchyPosition + "labeling ";
        }

        // If the subtype defines a modifier to this property key
        if (adjuster.length() > 0) {
            // The trailing "=" is the exact-match marker described below. For example, a
            // text-class color entry ends in "textFrame=".
            adjuster = adjuster + "=";
        }

        // The equals sign is used to make certain we get the exact modifier
        return hierarchy + hierarchyPosition + adjuster;
    }

    /**
     * Returns the fixed lowercase class name given to the constructor.
     */
    public String toString() {
        return name;
    }

    /**
     * Walks up parent links starting at the given spec itself, so a spec of the requested type
     * returns itself. Returns null when no match exists or the input is null.
     */
    private AbstractSpecification getAncestorOfType(Specification specification, Class type) {
        Specification spec = specification;
        while (spec != null && !type.isInstance(spec)) {
            spec = spec.getParent();
        }
        return (AbstractSpecification) spec;
    }

    /**
     * An axis spec gets its own position in the prefix, so it adds nothing here. Any other spec
     * gets its nearest axis ancestor, or "" when there is none.
     */
    private String getAxisHierarchy(AbstractSpecification specification, boolean generalize) {
        // Special case for this being an axis
        if (specification instanceof AxisSpecification) {
            return "";
        }

        return getHierarchyPosition(getAncestorOfType(specification, AxisSpecification.class), generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, false);
    }

    /**
     * Coordinates take precedence, then the nearest facet level, then a facet layout. When
     * generalizing, coordinates are dropped if alone but a facet is kept by name. When nothing is
     * found, the null lookup renders as "".
     */
    private String getCoordinatesOrFacetHierarchy(AbstractSpecification specification, boolean generalize) {
        // Look for a coordinate specification in the hierarchy
        AbstractSpecification coordSpec = getAncestorOfType(specification, CoordinatesSpecification.class);
        if (coordSpec != null) {
            return getHierarchyPosition(coordSpec, generalize ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NAME_ONLY, false);
        }
        // look for a facet specification in the hierarchy
        AbstractSpecification facetSpec = getAncestorOfType(specification, FacetLevelSpecification.class);
        if (facetSpec != null) {
            return getHierarchyPosition(facetSpec, generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, false);
        }
        facetSpec = getAncestorOfType(specification, FacetLayoutSpecification.class);
        return getHierarchyPosition(facetSpec, generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, false);
    }

    private String getDimensionHierarchy(Specification type, boolean generalize) {
        // A lone dimension ancestor is dropped when generalizing.
        return getHierarchyPosition(getAncestorOfType(type, DimensionSpecification.class), generalize ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NO_GENERALIZING, false);
    }

    private String getElementHierarchy(Specification type, boolean generalize, boolean lowerAxisLevel) {
        // The search starts at the parent so an element does not count itself; its own position is
        // added by the caller.
        return getHierarchyPosition(getAncestorOfType(type.getParent(), ElementSpecification.class), generalize ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NO_GENERALIZING, lowerAxisLevel);
    }

    private String getMiscHierarchy(Specification type, boolean generalize) {
        // Guide ancestors are the only ones handled here; a lone guide still shows its name when
        // generalizing.
        return getHierarchyPosition(getAncestorOfType(type, GuideSpecification.class), generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, false);
    }

    /**
     * A frame's own position is added by the caller, so it gets no frame prefix. For other specs
     * the search order is graph, then legend, then label frame, and only the first one found is
     * used.
     */
    private String getFrameHierarchy(Specification type, boolean generalize) {
        // Frame has no hierarchy
        if (type instanceof FrameSpecification) {
            return "";
        }

        // A graph ancestor takes precedence over the others
        AbstractSpecification graphSpec = getAncestorOfType(type, GraphSpecification.class);
        if (graphSpec != null) {
            return getHierarchyPosition(graphSpec, generalize ? GeneralizeMethod.SHOW_NOTHING : GeneralizeMethod.NO_GENERALIZING, false);
        }

        AbstractSpecification legendSpec = getAncestorOfType(type, LegendSpecification.class);
        if (legendSpec != null) {
            return getHierarchyPosition(legendSpec, generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, false);
        }

        // Looks like we have a label style frame
        return getHierarchyPosition(getAncestorOfType(type, LabelFrameSpecification.class), generalize ? GeneralizeMethod.NAME_ONLY : GeneralizeMethod.NO_GENERALIZING, false);
    }

    /**
     * Renders one spec as "idType#n " (where n is its 1-based index among its siblings), as
     * "idType ", or as "". A facet level always uses its level number instead, whatever the mode.
     * A null or root spec gives "". For example, the second of three sibling elements with id type
     * "element" renders as "element#2 ".
     */
    private String getHierarchyPosition(AbstractSpecification spec, GeneralizeMethod generalize, boolean lowerAxisLevel) {
        if (spec instanceof FacetLevelSpecification) {
            return spec.getIdType() + "#" + ((FacetLevelSpecification) spec).getLevel() + ' ';
        }

        if (spec == null || spec.getParent() == null) {
            return "";
        }
        Specification spec2 = spec;
        Specification[] siblingList = getSiblings((AbstractSpecification) spec2, lowerAxisLevel);

        if (!lowerAxisLevel) {
            // A spec with no same-type siblings needs no index. NAME_ONLY writes just its id type,
            // SHOW_NOTHING drops it, and NO_GENERALIZING falls through to "#1".
            if (siblingList.length < 2) {

                // If we are allowed to generalize by name
                if (generalize == GeneralizeMethod.NAME_ONLY) {

                    return (lowerAxisLevel && spec instanceof ElementSpecification) ? "element " : spec2.getIdType() + ' ';
                    // Otherwise, if we can leave this off
                } else if (generalize == GeneralizeMethod.SHOW_NOTHING) {

                    return "";
                }
            }
        }

        // Now we need to figure out which one of the siblings this is
        for (int j = 0; j < siblingList.length; j++) {

            // Matching is by identity, so the spec must be the exact object returned by
            // getSiblings; otherwise the loop ends at the exception.
            if (siblingList[j] == spec2) {

                // In lower-axis-level mode, elements of any kind share the name "element", so the
                // index counts across all of the graph's elements.
                String name = (lowerAxisLevel && spec2 instanceof ElementSpecification) ? "element" : spec2.getIdType();

                return name + '#' + (j + 1) + ' ';
            }

        }
        /*SERIOUS PROBLEM*/
        throw new IllegalStateException("Could not find spec in list of parent's children");

    }

    /**
     * The order of the returned array fixes the "#n" indexes. In lower-axis-level mode an
     * element's parent must be a GraphSpecification, since it is cast to one.
     */
    private Specification[] getSiblings(AbstractSpecification specification, boolean lowerAxisLevel) {
        if (lowerAxisLevel && specification instanceof ElementSpecification) {

            return ((GraphSpecification) specification.getParent()).getElementSpecifications();
        } else {
            // Frames are counted across the whole tree from the top; other specs are counted among
            // same-class descendants of their parent. The parent itself is excluded if it has the
            // same class.
            Specification parent = specification instanceof FrameSpecification ? specification.getTop() : specification.getParent();
            Specification[] options = parent.findDescendantsOfType(specification.getClass());
            LinkedList siblings = new LinkedList();

            for (int loop = 0; loop < options.length; loop++) {
                if (options[loop] != parent) siblings.add(options[loop]);
            }

            return (Specification[]) ((Specification[]) siblings.toArray(new Specification[siblings.size()]));
        }
    }

    /**
     * Only text classes rename "colorText" to "color". Every other key, and every key for other
     * classes, passes through unchanged.
     */
    public String getStyleSheetEntryKey(String key) {
        if (hasTextColor && key.equals("colorText")) {
            return "color";
        } else {
            return key;
        }

    }

    // This class is to be used as a sort of enumeration for when to generalize a specifier
    private static final class GeneralizeMethod {
        /**
         * Three distinct instances compared by identity in getHierarchyPosition. They carry no
         * state.
         */
        private static final GeneralizeMethod NO_GENERALIZING = new GeneralizeMethod();
        private static final GeneralizeMethod NAME_ONLY = new GeneralizeMethod();
        private static final GeneralizeMethod SHOW_NOTHING = new GeneralizeMethod();
    }
}
