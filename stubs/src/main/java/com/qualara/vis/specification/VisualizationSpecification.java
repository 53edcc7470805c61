/* Replacement for the visualization library's specification model (com.qualara.vis.specification): the root of a spec tree.
   Reads itself from VizML (JDK DOM, namespace-aware, by local names), writes itself back, looks specs up by id, and tells
   listeners about changes. */
package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** The root element, {@code <visualization>}. */
public class VisualizationSpecification extends AbstractVisualSpecification {
    public static final String NAMESPACE = "http://xml.qualara.com/visualization";
    public static final String DEFAULT_VERSION = "2.5";

    private List<SpecificationChangeListener> listeners = new CopyOnWriteArrayList<>();
    private UndoManager undoManager;
    private Map<String, AbstractSpecification> index;

    public VisualizationSpecification() {
        setAttr("version", DEFAULT_VERSION);
    }

    public VisualizationSpecification(InputStream in) throws IOException, VisualizationException {
        this();
        read(new InputSource(in));
    }

    public VisualizationSpecification(Reader in) throws IOException, VisualizationException {
        this();
        read(new InputSource(in));
    }

    private void read(InputSource source) throws IOException, VisualizationException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setCoalescing(true);
            f.setExpandEntityReferences(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
                @Override
                public void error(org.xml.sax.SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            doc = b.parse(source);
        } catch (SAXException | ParserConfigurationException e) {
            throw new VisualizationException("Cannot read the visualization specification: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        String name = root.getLocalName() == null ? root.getNodeName() : root.getLocalName();
        if (!"visualization".equals(name)) {
            throw new VisualizationException("Not a visualization specification: root element is <" + name + ">");
        }
        readInto(root, this);
        if (attr("version") == null) {
            setAttr("version", DEFAULT_VERSION);
        }
        invalidateIndex();
        resolveRefs(this, false);
        assignIds();
        invalidateIndex();
    }

    // ---------------------------------------------------------------- writing

    /** Writes the tree as VizML; detached styles referenced from it are written as top-level style elements. */
    public void writeXml(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writeElement(new XmlOut(w), 0, new LinkedHashSet<>());
        w.write('\n');
        w.flush();
    }

    public String toXml() {
        StringWriter w = new StringWriter();
        try {
            writeXml(w);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return w.toString();
    }

    @Override
    void writeHeadAttributes(XmlOut out) throws IOException {
        out.attribute("xmlns", NAMESPACE);
    }

    @Override
    void writeTail(XmlOut out, int indent, Set<AbstractSpecification> detached) throws IOException {
        Set<AbstractSpecification> written = new HashSet<>();
        boolean more = true;
        while (more) {
            more = false;
            for (AbstractSpecification s : new ArrayList<>(detached)) {
                if (written.add(s)) {
                    s.writeElement(out, indent, detached);
                    more = true;
                }
            }
        }
    }

    /** A copy has its own (empty) listener list and index, and no undo manager. */
    @Override
    protected void copyRaw(AbstractSpecification original) {
        listeners = new CopyOnWriteArrayList<>();
        undoManager = null;
        index = null;
    }

    // ---------------------------------------------------------------- lookup

    /** The spec with that id anywhere in the tree (or a detached style referenced from it), or null. */
    public synchronized Specification getSpecification(String id) {
        if (id == null) {
            return null;
        }
        if (index == null) {
            Map<String, AbstractSpecification> m = new HashMap<>();
            indexInto(m, java.util.Collections.newSetFromMap(new IdentityHashMap<>()));
            index = m;
        }
        return index.get(id);
    }

    synchronized void invalidateIndex() {
        index = null;
    }

    /** Re-resolves every reference by id (after parts of the tree were replaced) and drops those that resolve to nothing. */
    public void checkReferentialIntegrity() {
        invalidateIndex();
        resolveRefs(this, true);
    }

    // ---------------------------------------------------------------- typed access

    /** The locale of the lang attribute, or the platform's. */
    public Locale getLocale() {
        String lang = attr("lang");
        return lang == null || lang.trim().isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(lang.trim().replace('_', '-'));
    }

    public DataSpecification[] getDataSpecifications() {
        return children(DataSpecification.class);
    }

    public StyleSpecification[] getStyleSpecifications() {
        return children(StyleSpecification.class);
    }

    public ExtensionSpecification[] getExtensionSpecifications() {
        return children(ExtensionSpecification.class);
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }

    /** Adds a variable after the last data or variable child. */
    public void addVariable(VariableSpecification v) {
        insertChild(lastIndexOf(DataSpecification.class, VariableSpecification.class) + 1, v);
    }

    /** Adds a domain after the last data, variable or domain child. */
    public void addDomain(CategoricalDomainSpecification d) {
        insertChild(lastIndexOf(DataSpecification.class, VariableSpecification.class, CategoricalDomainSpecification.class) + 1, d);
    }

    /** Adds a frame after the last frame child (before the styles and extensions). */
    public void addFrame(FrameSpecification frame) {
        int i = lastIndexOf(FrameSpecification.class);
        if (i < 0) {
            i = lastIndexOf(DataSpecification.class, VariableSpecification.class, CategoricalDomainSpecification.class);
        }
        insertChild(i + 1, frame);
    }

    private int lastIndexOf(Class<?>... classes) {
        Specification[] c = getChildren();
        for (int i = c.length - 1; i >= 0; i--) {
            for (Class<?> cls : classes) {
                if (cls.isInstance(c[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- change events and undo

    public void addSpecificationChangeListener(SpecificationChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /** Tells every listener (and the undo manager) that the spec changed. */
    public void fireSpecificationChangedEvent(SpecificationChangeEvent e) {
        invalidateIndex();
        if (undoManager != null) {
            undoManager.record(e);
        }
        for (SpecificationChangeListener l : listeners) {
            l.specificationChanged(e);
        }
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
    }
}
