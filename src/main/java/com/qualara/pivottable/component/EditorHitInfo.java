/*
 * Holds one piece of a drawn visualization that the editor can hit: its specification, sub-type,
 * styled text, case indices and bounding box, built by EditorHitProcessor from the first shape of
 * each drawn item. Queries classify the piece and walk up the specification tree to its enclosing
 * element, graph or dimension. Hits sort by specification id type and then by sub-type.
 */
package com.qualara.pivottable.component;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.AttributedCharacterIterator;

/**
 * This class represents a specification piece that the user may be attempting to manipulate. It stores
 * the specification, its sub-type, text content and cases, as well as a position and
 * size of the selected object.
 */
public class EditorHitInfo implements Comparable {
    private final String subType;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final AttributedCharacterIterator textContent;
    private final AbstractSpecification specification;
    private int[] cases;

    /**
     * The stored specification is resolved from spec and subType by extractSpecification, so it
     * may be a child of the spec passed in.
     */
    EditorHitInfo(Specification spec, String subType, AttributedCharacterIterator textContent, int[] cases, int x, int y, int width, int height) {
        this.subType = subType;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        this.textContent = textContent;
        this.cases = cases;

        this.specification = extractSpecification(spec, subType);
    }

    public ElementSpecification getContainingElement() {
        if (specification instanceof ElementSpecification) {
            return (ElementSpecification) specification;
        }
        // Used when the hit is a sub-part such as an axis tick or text, so the element that owns
        // it is found by walking up the tree.
        return (ElementSpecification) specification.findAncestorOfType(ElementSpecification.class);
    }

    public GraphSpecification getContainingGraph() {
        if (specification instanceof GraphSpecification) {
            return (GraphSpecification) specification;
        }
        return (GraphSpecification) specification.findAncestorOfType(GraphSpecification.class);
    }

    public EditorHitClass getHitClass() {
        return EditorHitClass.getSpssHitClassOf(this);
    }

    public Specification getSpecification() {
        return specification;
    }

    public String getSubType() {
        return subType;
    }

    public AttributedCharacterIterator getContents() {
        return textContent;
    }

    /**
     * Walks the shared iterator from first() until DONE, which moves its position to the end; an
     * iterator over "Ab" yields "Ab", and an empty one yields "".
     */
    public String getTextContent() {
        if (textContent == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        char ch = textContent.first();
        while (ch != AttributedCharacterIterator.DONE) {
            sb.append(ch);
            ch = textContent.next();
        }
        return sb.toString();
    }

    public String getType() {
        return specification.getIdType();
    }

    public boolean isElement() {
        return specification instanceof ElementSpecification;
    }

    public boolean isFrame() {
        return specification instanceof FrameSpecification;
    }

    /**
     * Polygons and areas count as elements but are reported as not sizeable; every other element
     * specification is.
     */
    public boolean isSizeableElement() {
        if (specification instanceof PolygonSpecification) {
            return false;
        } else if (specification instanceof AreaSpecification) {
            return false;
        }
        return specification instanceof ElementSpecification;
    }

    public boolean isVisible() {
        return specification instanceof AbstractVisualSpecification;
    }

    public int[] getCases() {
        return cases;
    }

    /**
     * Returns -1 when there is no dimension ancestor; otherwise the 1-based position among
     * siblings of the same class.
     */
    public int getDimensionIndex() {
        Specification dim = specification.findAncestorOfType(DimensionSpecification.class);
        if (dim == null) {
            return -1;
        } else {
            return getIndexWithinParent(dim);
        }
    }

    public int getGraphIndex() {
        Specification graph = specification.findAncestorOfType(GraphSpecification.class);
        if (graph == null) {
            return -1;
        } else {
            return getIndexWithinParent(graph);
        }
    }

    /**
     * Example: parent children [A1, B, A2] with spec A2 gives A1 → 1, B skipped, A2 → 2, so 2 is
     * returned. Reaching the end of the list means spec is not among its parent's children, which
     * throws.
     */
    private static int getIndexWithinParent(Specification spec) {
        // Get the parent's list of children
        Specification[] parentsChildren = ((AbstractSpecification) spec.getParent()).getChildren();

        // Only children of the same class are counted, so the index is among specs of this kind
        // and starts at 1.
        int countableEntries = 0;
        for (int loop = 0; loop < parentsChildren.length; loop++) {
            if (parentsChildren[loop].getClass().equals(spec.getClass())) {
                countableEntries++;
            }

            if (spec == parentsChildren[loop]) {
                return countableEntries;
            }
        }
        /*SERIOUS PROBLEM*/
        throw new IllegalStateException("Serious internal vis error: " + spec + " was not a child of its parent");
    }

    /**
     * Uses only sub-type, specification and text, so hits differing only in position or cases get
     * the same code.
     */
    @Override
    public int hashCode() {
        int code = 0;
        code = 29 * code + (subType != null ? subType.hashCode() : 0);
        code = 29 * code + (specification != null ? specification.hashCode() : 0);
        code = 29 * code + (textContent != null ? textContent.hashCode() : 0);
        return code;
    }

    @Override
    public int compareTo(Object object) {
        EditorHitInfo hit = (EditorHitInfo) object;

        int result;

        // Compare by type
        result = getType().compareTo(hit.getType());
        if (result != 0) {
            return result;
        }

        // Compare by subType
        String otherSubType = hit.getSubType();
        if (subType == null || otherSubType == null) {
            // A null sub-type sorts before any non-null one: null against "tickLabel" gives -1,
            // and two nulls give 0.
            return subType == null ? (otherSubType == null ? 0 : -1) : 1;
        }
        return subType.compareTo(otherSubType);
    }

    // Getters
    public int getX() {
        return mX;
    }

    /**
     * Right edge, exclusive: x 10 with width 5 gives 15.
     */
    public int getMaxX() {
        return mX + mWidth;
    }

    public int getY() {
        return mY;
    }

    public int getMaxY() {
        return mY + mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Rectangle getRectangle() {
        // Returns null when width or height is zero or negative, as for hits with no area.
        return mWidth > 0 && mHeight > 0 ? new Rectangle(mX, mY, mWidth, mHeight) : null;
    }

    public boolean contains(Point point) {
        // Strict comparisons leave the border out: with x 10 and width 5, only point.x from 11 to
        // 14 is inside.
        return point.x > mX && point.y > mY && point.x < mX + mWidth && point.y < mY + mHeight;
    }

    private AbstractSpecification extractSpecification(Specification spec, String type) {
        // Tick labels of an axis are resolved to the axis's major tick child, so getType and the
        // ancestor lookups start from that child.
        if (type != null && type.equals("tickLabel") && spec instanceof AxisSpecification) {
            return ((AxisSpecification) spec).getMajorTickChild();
        }
        return (AbstractSpecification) spec;
    }
}
