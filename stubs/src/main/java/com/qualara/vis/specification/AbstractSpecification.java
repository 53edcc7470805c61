/* Replacement for the visualization library's specification model (com.qualara.vis.specification): the one generic node
   behind every typed spec facade. It holds an attribute map (in insertion order), the child list, the element's character
   content and reference attributes (held as objects, written as ids). Element name = class simple name less "Specification",
   first letter lower-cased; "container" for ContainerFrameSpecification and "categories" for FixedCategorySpecification
   (as in the project's own samples). */
package com.qualara.vis.specification;

import com.qualara.vis.Identifier;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Base of every spec: attributes, children, text content and references. */
public abstract class AbstractSpecification implements Specification, Cloneable {
    /** Attribute names whose values are ids of other specs. */
    static final Set<String> REF_ATTRIBUTES = new HashSet<>(Arrays.asList("target", "ref", "variable", "dependsOn", "source",
            "labelVariable", "sameAs", "domain", "style", "cellStyle", "mainStyle", "textFrameStyle", "tickFrameStyle",
            "markStyle", "tickTextStyle"));
    /** Packages searched for the class of an element name. */
    static final String[] PACKAGES = {"", ".aesthetic", ".axis", ".coordinate", ".data", ".dimension", ".domain", ".element",
            ".facet", ".format", ".guide", ".interaction", ".label", ".layout", ".legend", ".style"};
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();
    /** Counter for generated ids; kept above every numeric id suffix read, so generated ids never clash. */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger(1);

    private String id;
    private AbstractSpecification parent;
    private LinkedHashMap<String, Object> attrs = new LinkedHashMap<>();
    private List<AbstractSpecification> children = new ArrayList<>();
    private String text;

    // ---------------------------------------------------------------- identity and navigation

    /** The id; one of the form {@code <idType>_<n>} is made on first request when the spec has none. */
    @Override
    public String getId() {
        if (id == null) {
            // the counter stays above every numeric suffix seen, so the id is unique
            id = getIdType() + "_" + ID_COUNTER.getAndIncrement();
            changed();
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
        noteId(id);
        changed();
    }

    /** The XML element name. */
    @Override
    public String getIdType() {
        return elementName(getClass());
    }

    @Override
    public Identifier getParentIdentifier() {
        return parent;
    }

    @Override
    public Specification getParent() {
        return parent;
    }

    @Override
    public VisualizationSpecification getTop() {
        AbstractSpecification s = this;
        while (s.parent != null) {
            s = s.parent;
        }
        return s instanceof VisualizationSpecification ? (VisualizationSpecification) s : null;
    }

    @Override
    public Specification[] getChildren() {
        return children.toArray(new Specification[0]);
    }

    @Override
    public <T extends Specification> T[] findDescendantsOfType(Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(cls, found, true);
        return toArray(cls, found);
    }

    @Override
    public <T extends Specification> T[] findTrueDescendantsOfType(Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(cls, found, false);
        return toArray(cls, found);
    }

    private <T extends Specification> void collect(Class<T> cls, List<T> found, boolean self) {
        if (self && cls.isInstance(this)) {
            found.add(cls.cast(this));
        }
        for (AbstractSpecification c : children) {
            c.collect(cls, found, true);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] toArray(Class<T> cls, List<T> list) {
        return list.toArray((T[]) Array.newInstance(cls, list.size()));
    }

    /** The nearest spec of the class going up from this one; the receiver itself counts (callers ask a frame for its frame). */
    @Override
    public <T extends Specification> T findAncestorOfType(Class<T> cls) {
        for (AbstractSpecification s = this; s != null; s = s.parent) {
            if (cls.isInstance(s)) {
                return cls.cast(s);
            }
        }
        return null;
    }

    @Override
    public boolean remove(Specification child) {
        int i = indexOfChild(child);
        if (i < 0) {
            return false;
        }
        children.remove(i).parent = null;
        changed();
        return true;
    }

    private int indexOfChild(Specification child) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addChild(Specification child) {
        insertChild(children.size(), child);
    }

    /** Inserts child at index (clamped to the child count), detaching it from any former parent first. */
    @Override
    public void insertChild(int index, Specification child) {
        if (child == null) {
            return;
        }
        AbstractSpecification c = (AbstractSpecification) child;
        for (AbstractSpecification s = this; s != null; s = s.parent) {
            if (s == c) {
                throw new IllegalArgumentException("A spec cannot be added below itself");
            }
        }
        if (c.parent != null) {
            if (c.parent == this && indexOfChild(c) < index) {
                index--;
            }
            c.parent.remove(c);
        }
        c.parent = this;
        children.add(Math.max(0, Math.min(index, children.size())), c);
        VisualizationSpecification top = getTop();
        if (top != null) {
            c.adoptStyles(top);
        }
        changed();
    }

    /** Puts the detached styles referenced from this subtree under the root, where the XML keeps styles. */
    private void adoptStyles(VisualizationSpecification top) {
        for (Object v : attrs.values().toArray()) {
            if (isStyle(v) && ((AbstractSpecification) v).parent == null && v != top) {
                top.addChild((Specification) v);
            }
        }
        for (AbstractSpecification c : children.toArray(new AbstractSpecification[0])) {
            c.adoptStyles(top);
        }
    }

    /** Index of child among this spec's children, or -1. */
    public int indexOf(Specification child) {
        return indexOfChild(child);
    }

    @Override
    public String getAttribute(String xmlName) {
        if ("id".equals(xmlName)) {
            return id;
        }
        Object v = attrs.get(xmlName);
        return v instanceof AbstractSpecification ? ((AbstractSpecification) v).getId() : (String) v;
    }

    /** Names of the attributes set, in insertion order (the id is not among them). */
    public String[] getAttributeNames() {
        return attrs.keySet().toArray(new String[0]);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // ---------------------------------------------------------------- equivalence and copying

    /** Same class, same attributes (the id aside), same text and equivalent children in order. */
    @Override
    public boolean equivalent(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbstractSpecification other = (AbstractSpecification) o;
        if (!getIdType().equals(other.getIdType()) || !Objects.equals(text, other.text)
                || !attrs.keySet().equals(other.attrs.keySet()) || children.size() != other.children.size()
                || !sameRaw(other)) {
            return false;
        }
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            Object a = e.getValue();
            Object b = other.attrs.get(e.getKey());
            if (a == b) {
                continue;
            }
            if (a instanceof AbstractSpecification && b instanceof AbstractSpecification && isStyle(a) && isStyle(b)) {
                if (!((AbstractSpecification) a).equivalent(b)) {
                    return false;
                }
            } else if (!Objects.equals(other.getAttribute(e.getKey()), getAttribute(e.getKey()))) {
                return false;
            }
        }
        for (int i = 0; i < children.size(); i++) {
            if (!children.get(i).equivalent(other.children.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Hook for subclasses holding content outside the attribute map (compared by equivalent). */
    protected boolean sameRaw(AbstractSpecification other) {
        return true;
    }

    /** Deep copy of the subtree: detached, with fresh ids. References into the subtree point at the copies; styles
     *  referenced from the subtree are copied too (a style is a value); other references are shared. */
    @Override
    public Object clone() {
        IdentityHashMap<AbstractSpecification, AbstractSpecification> map = new IdentityHashMap<>();
        AbstractSpecification copy = copyTree(map);
        for (AbstractSpecification c : map.values().toArray(new AbstractSpecification[0])) {
            for (Map.Entry<String, Object> e : c.attrs.entrySet()) {
                if (e.getValue() instanceof AbstractSpecification) {
                    AbstractSpecification t = (AbstractSpecification) e.getValue();
                    AbstractSpecification mapped = map.get(t);
                    if (mapped == null && isStyle(t)) {
                        mapped = (AbstractSpecification) t.clone();
                        map.put(t, mapped);
                    }
                    if (mapped != null) {
                        e.setValue(mapped);
                    }
                }
            }
        }
        return copy;
    }

    private AbstractSpecification copyTree(Map<AbstractSpecification, AbstractSpecification> map) {
        AbstractSpecification c;
        try {
            c = (AbstractSpecification) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
        map.put(this, c);
        c.id = null;
        c.parent = null;
        c.attrs = new LinkedHashMap<>(attrs);
        c.children = new ArrayList<>();
        c.copyRaw(this);
        for (AbstractSpecification ch : children) {
            AbstractSpecification cc = ch.copyTree(map);
            cc.parent = c;
            c.children.add(cc);
        }
        return c;
    }

    /** Hook: copy content held outside the attribute map from the original (fields are already shallow copies). */
    protected void copyRaw(AbstractSpecification original) {
    }

    // ---------------------------------------------------------------- helpers for the typed facades

    protected String attr(String name) {
        return getAttribute(name);
    }

    /** Sets an attribute; null removes it. Enums are written in lower camel case, String[] joined with ';'. */
    protected void setAttr(String name, Object value) {
        if ("id".equals(name)) {
            setId(value == null ? null : value.toString());
        } else if (value == null) {
            attrs.remove(name);
        } else if (value instanceof Enum) {
            attrs.put(name, enumToXml((Enum<?>) value));
        } else if (value instanceof String[]) {
            attrs.put(name, String.join(";", (String[]) value));
        } else if (value instanceof AbstractSpecification) {
            attrs.put(name, value);
        } else {
            attrs.put(name, value.toString());
        }
    }

    protected Boolean boolAttr(String name) {
        String v = attr(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        v = v.trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
    }

    protected Integer intAttr(String name) {
        Double d = doubleAttr(name);
        return d == null || d.isNaN() ? null : (int) Math.round(d);
    }

    protected Float floatAttr(String name) {
        Double d = doubleAttr(name);
        return d == null ? null : d.floatValue();
    }

    protected Double doubleAttr(String name) {
        String v = attr(name);
        if (v == null) {
            return null;
        }
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A Length (a BoundedLength when the value has bounds), or null when absent or unreadable. */
    protected Length lengthAttr(String name) {
        String v = attr(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        try {
            return v.indexOf(',') >= 0 || v.indexOf(';') >= 0 ? BoundedLength.parse(v) : new Length(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    protected BoundedLength boundedLengthAttr(String name) {
        String v = attr(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        try {
            return BoundedLength.parse(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The ';'-separated parts of an attribute, or null when absent. */
    protected String[] arrayAttr(String name) {
        String v = attr(name);
        return v == null ? null : v.isEmpty() ? new String[0] : v.split(";", -1);
    }

    protected <E extends Enum<E>> E enumAttr(String name, Class<E> cls) {
        return enumFromXml(cls, attr(name));
    }

    /** First direct child of the class, or null. */
    protected <T extends Specification> T child(Class<T> cls) {
        for (AbstractSpecification c : children) {
            if (cls.isInstance(c)) {
                return cls.cast(c);
            }
        }
        return null;
    }

    /** Direct children of the class, in order. */
    protected <T extends Specification> T[] children(Class<T> cls) {
        List<T> list = new ArrayList<>();
        for (AbstractSpecification c : children) {
            if (cls.isInstance(c)) {
                list.add(cls.cast(c));
            }
        }
        return toArray(cls, list);
    }

    /** Replaces the first direct child of cls by value (appends when there is none); null removes it. */
    protected void setChild(Class<? extends Specification> cls, Specification value) {
        Specification old = child(cls);
        if (old == value) {
            return;
        }
        if (old == null) {
            addChild(value);
        } else {
            int i = indexOfChild(old);
            remove(old);
            insertChild(i, value);
        }
    }

    /** The spec a reference attribute points at, or null (also when its id resolves to nothing). */
    protected Specification ref(String name) {
        Object v = attrs.get(name);
        if (v instanceof AbstractSpecification) {
            AbstractSpecification t = (AbstractSpecification) v;
            VisualizationSpecification top = t.parent == null && isStyle(t) ? null : getTop();
            if (top != null && t.getTop() != top && t.id != null) {
                // the target left the tree (e.g. it was replaced): follow its id
                Specification now = top.getSpecification(t.id);
                if (now != null) {
                    attrs.put(name, now);
                    return now;
                }
            }
            return t;
        }
        if (v instanceof String) {
            VisualizationSpecification top = getTop();
            Specification t = top == null ? null : top.getSpecification((String) v);
            if (t != null) {
                attrs.put(name, t);
            }
            return t;
        }
        return null;
    }

    /** Sets a reference attribute to the target object (written as the target's id); null removes it. */
    protected void setRef(String name, Specification target) {
        if (target == null) {
            attrs.remove(name);
        } else {
            attrs.put(name, target);
            VisualizationSpecification top = getTop();
            AbstractSpecification t = (AbstractSpecification) target;
            if (top != null && isStyle(t) && t.parent == null) {
                top.addChild(t);
            }
        }
        changed();
    }

    /** SUB_SUB_TITLE -> subSubTitle. */
    public static String enumToXml(Enum<?> e) {
        if (e == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (String part : e.name().toLowerCase(Locale.ROOT).split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            b.append(b.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }

    /** The constant whose XML form (or name, ignoring case) is xml, or null. */
    public static <E extends Enum<E>> E enumFromXml(Class<E> cls, String xml) {
        if (xml == null) {
            return null;
        }
        String s = xml.trim();
        for (E c : cls.getEnumConstants()) {
            if (enumToXml(c).equals(s)) {
                return c;
            }
        }
        for (E c : cls.getEnumConstants()) {
            if (c.name().equalsIgnoreCase(s) || enumToXml(c).equalsIgnoreCase(s)
                    || c.name().replace("_", "").equalsIgnoreCase(s.replace("-", ""))) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- internals shared with the reader and writer

    /** Tells the tree's root that ids or structure changed (its id index is rebuilt lazily). */
    void changed() {
        VisualizationSpecification top = getTop();
        if (top != null) {
            top.invalidateIndex();
        }
    }

    /** Keeps generated ids above any "<name>_<n>" id seen. */
    static void noteId(String id) {
        if (id == null) {
            return;
        }
        int u = id.lastIndexOf('_');
        if (u >= 0 && u < id.length() - 1 && id.length() - u < 10) {
            try {
                int n = Integer.parseInt(id.substring(u + 1));
                ID_COUNTER.accumulateAndGet(n + 1, Math::max);
            } catch (NumberFormatException e) {
                // not a generated id
            }
        }
    }

    static boolean isStyle(Object o) {
        return o instanceof AbstractSpecification && "style".equals(((AbstractSpecification) o).getIdType());
    }

    /** Element name of a spec class. */
    static String elementName(Class<?> cls) {
        String n = cls.getSimpleName();
        if (n.endsWith("Specification")) {
            n = n.substring(0, n.length() - "Specification".length());
        }
        if (n.equals("ContainerFrame")) {
            return "container";
        }
        if (n.equals("FixedCategory")) {
            return "categories";
        }
        return n.isEmpty() ? n : Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }

    /** The concrete spec class for an element name, or null when there is none. */
    static Class<?> classFor(String element) {
        Object c = REGISTRY.computeIfAbsent(element, AbstractSpecification::lookUp);
        return c instanceof Class ? (Class<?>) c : null;
    }

    private static Object lookUp(String element) {
        if (element.isEmpty()) {
            return Boolean.FALSE;
        }
        String simple = element.equals("container") ? "ContainerFrame" : element.equals("categories") ? "FixedCategory"
                : Character.toUpperCase(element.charAt(0)) + element.substring(1);
        String base = AbstractSpecification.class.getPackage().getName();
        for (String p : PACKAGES) {
            try {
                Class<?> c = Class.forName(base + p + "." + simple + "Specification");
                if (AbstractSpecification.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())
                        && elementName(c).equals(element)) {
                    c.getDeclaredConstructor();
                    return c;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
                // try the next package
            }
        }
        return Boolean.FALSE;
    }

    Map<String, Object> attributeMap() {
        return attrs;
    }

    List<AbstractSpecification> childList() {
        return children;
    }

    void setIdRaw(String id) {
        this.id = id;
        noteId(id);
    }

    String rawId() {
        return id;
    }

    /** Hook for the reader: consumes a child element that is raw content rather than a spec. */
    protected boolean readRawChild(String element, String content) {
        return false;
    }

    /** Hook for the writer: writes raw child elements (after the spec children) at the given indent. */
    protected void writeRawChildren(XmlOut out, int indent) throws IOException {
    }

    /** Whether writeRawChildren writes anything. */
    protected boolean hasRawChildren() {
        return false;
    }

    /** Writes this element and its subtree; detached styles referenced on the way are collected into detached. */
    void writeElement(XmlOut out, int indent, Set<AbstractSpecification> detached) throws IOException {
        out.indent(indent);
        out.w.write('<');
        out.w.write(getIdType());
        writeHeadAttributes(out);
        out.attribute("id", getId());
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            Object v = e.getValue();
            if (v instanceof AbstractSpecification) {
                AbstractSpecification t = (AbstractSpecification) v;
                if (t.parent == null && !(t instanceof VisualizationSpecification) && isStyle(t)) {
                    detached.add(t);
                }
                v = t.getId();
            }
            out.attribute(e.getKey(), (String) v);
        }
        boolean hasText = text != null && !text.isEmpty();
        if (children.isEmpty() && !hasRawChildren() && !hasText && !(this instanceof VisualizationSpecification)) {
            out.w.write("/>");
            return;
        }
        out.w.write('>');
        if (hasText) {
            out.text(text);
        }
        for (AbstractSpecification c : children) {
            c.writeElement(out, indent + 1, detached);
        }
        writeRawChildren(out, indent + 1);
        writeTail(out, indent + 1, detached);
        if (!children.isEmpty() || hasRawChildren() || this instanceof VisualizationSpecification) {
            out.indent(indent);
        }
        out.w.write("</");
        out.w.write(getIdType());
        out.w.write('>');
    }

    /** Hook: attributes written before the id (the root's namespace). */
    void writeHeadAttributes(XmlOut out) throws IOException {
    }

    /** Hook: elements written after the children (the root's detached styles). */
    void writeTail(XmlOut out, int indent, Set<AbstractSpecification> detached) throws IOException {
    }

    /** Small XML output helper: escaping that keeps whitespace and writes non-ASCII as character references. */
    protected static final class XmlOut {
        final Writer w;

        XmlOut(Writer w) {
            this.w = w;
        }

        void indent(int n) throws IOException {
            w.write('\n');
            for (int i = 0; i < n; i++) {
                w.write("  ");
            }
        }

        void attribute(String name, String value) throws IOException {
            w.write(' ');
            w.write(name);
            w.write("=\"");
            escape(value, true);
            w.write('"');
        }

        /** Writes an element holding only text: {@code <name>text</name>}. */
        public void textElement(int indent, String name, String value) throws IOException {
            indent(indent);
            w.write('<' + name + '>');
            text(value);
            w.write("</" + name + '>');
        }

        void text(String s) throws IOException {
            escape(s, false);
        }

        private void escape(String s, boolean attribute) throws IOException {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '&': w.write("&amp;"); break;
                    case '<': w.write("&lt;"); break;
                    case '>': w.write("&gt;"); break;
                    case '"': w.write(attribute ? "&quot;" : "\""); break;
                    case '\r': w.write("&#13;"); break;
                    case '\n': w.write(attribute ? "&#10;" : "\n"); break;
                    case '\t': w.write(attribute ? "&#9;" : "\t"); break;
                    default:
                        if (c > 126 || c < 32) {
                            if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                                w.write("&#" + s.codePointAt(i) + ";");
                                i++;
                            } else {
                                w.write("&#" + (int) c + ";");
                            }
                        } else {
                            w.write(c);
                        }
                }
            }
        }
    }

    /** Reads the attributes, text and child elements of e into spec (pass 1 of reading: no reference resolution). */
    static void readInto(org.w3c.dom.Element e, AbstractSpecification spec) {
        org.w3c.dom.NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            org.w3c.dom.Node a = map.item(i);
            String name = a.getLocalName() == null ? a.getNodeName() : a.getLocalName();
            if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()) || a.getNodeName().startsWith("xmlns")) {
                continue;
            }
            if ("id".equals(name)) {
                spec.setIdRaw(a.getNodeValue());
            } else {
                spec.attrs.put(name, a.getNodeValue());
            }
        }
        StringBuilder content = new StringBuilder();
        boolean elements = false;
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                elements = true;
                String name = n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
                if (spec.readRawChild(name, n.getTextContent())) {
                    continue;
                }
                Class<?> cls = classFor(name);
                AbstractSpecification c;
                try {
                    c = cls == null ? new UnknownSpecification(name)
                            : (AbstractSpecification) cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    c = new UnknownSpecification(name);
                }
                readInto((org.w3c.dom.Element) n, c);
                c.parent = spec;
                spec.children.add(c);
            } else if (n.getNodeType() == org.w3c.dom.Node.TEXT_NODE || n.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                content.append(n.getNodeValue());
            }
        }
        String t = content.toString();
        spec.text = t.isEmpty() || (elements && t.trim().isEmpty()) ? null : t;
    }

    /** Collects into set all nodes of this subtree, for the id index. */
    void indexInto(Map<String, AbstractSpecification> index, Set<AbstractSpecification> seen) {
        if (!seen.add(this)) {
            return;
        }
        if (id != null) {
            index.putIfAbsent(id, this);
        }
        for (AbstractSpecification c : children) {
            c.indexInto(index, seen);
        }
        for (Object v : attrs.values()) {
            if (isStyle(v) && ((AbstractSpecification) v).parent == null) {
                ((AbstractSpecification) v).indexInto(index, seen);
            }
        }
    }

    /** Makes sure every node of the subtree has an id (used after reading). */
    void assignIds() {
        getId();
        for (AbstractSpecification c : children) {
            c.assignIds();
        }
    }

    /** Resolves (or, with drop, removes when unresolvable) the reference attributes of the subtree against top. */
    void resolveRefs(VisualizationSpecification top, boolean drop) {
        for (Map.Entry<String, Object> e : new ArrayList<>(attrs.entrySet())) {
            if (!REF_ATTRIBUTES.contains(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof AbstractSpecification) {
                AbstractSpecification t = (AbstractSpecification) v;
                if (t.getTop() == top || (t.parent == null && isStyle(t)) || !drop) {
                    continue;
                }
                v = t.rawId();
            }
            Specification t = v == null ? null : top.getSpecification((String) v);
            if (t != null) {
                attrs.put(e.getKey(), t);
            } else if (drop) {
                attrs.remove(e.getKey());
            }
        }
        for (AbstractSpecification c : new ArrayList<>(children)) {
            c.resolveRefs(top, drop);
        }
    }

    @Override
    public String toString() {
        return getIdType() + (id == null ? "" : "#" + id);
    }
}
