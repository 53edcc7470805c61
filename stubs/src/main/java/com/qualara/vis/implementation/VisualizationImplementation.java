/* Plain stand-in for the visualization engine (com.qualara.vis.implementation): the visualization of one spec. The
 * table layout (TableModel) is cached until the next change event of the spec, and every laid-out part is fed with its
 * ItemInfos to the processors: drawing and hit-testing (GraphicsProcessor), picking (InformationProcessor), table
 * export (TableLayer: TableExportProcessor, DelimitedTableProcessor, HTMLTableProcessor). */
package com.qualara.vis.implementation;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.processors.table.TableLayer;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationChangeListener;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.util.TextAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VisualizationImplementation implements Visualization, SpecificationChangeListener {
    private static final Color NO_FILL = new Color(0, 0, 0, 0);
    private static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);
    /** Live visualizations, most recently used last (for resolving id-only ItemInfos). */
    private static final List<WeakReference<VisualizationImplementation>> LIVE = new ArrayList<>();

    private final VisualizationSpecification spec;
    private final Map<String, Source> userSources = new LinkedHashMap<>();
    private TableModel model;
    private FontRenderContext modelFrc;
    private int outputWidth;
    private int outputHeight;
    private Map<?, ?> hints;

    public VisualizationImplementation(VisualizationSpecification spec) {
        this.spec = spec;
        spec.addSpecificationChangeListener(this);
        touch();
    }

    /** The specification with this id in the visualizations in use (the most recently used first), or null. */
    public static Specification findSpecification(String id) {
        if (id == null) {
            return null;
        }
        synchronized (LIVE) {
            for (int i = LIVE.size() - 1; i >= 0; i--) {
                VisualizationImplementation v = LIVE.get(i).get();
                Specification s = v == null ? null : v.spec.getSpecification(id);
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    private void touch() {
        synchronized (LIVE) {
            LIVE.removeIf(r -> r.get() == null || r.get() == this);
            LIVE.add(new WeakReference<>(this));
        }
    }

    public void specificationChanged(SpecificationChangeEvent e) {
        invalidate();
    }

    private synchronized void invalidate() {
        model = null;
    }

    public VisualizationSpecification getSpecification() {
        return spec;
    }

    public synchronized void addUserSource(Source source) {
        userSources.put(source.getName(), source);
        model = null;
    }

    public Map<String, Source> getUserSources() {
        return userSources;
    }

    public String[] getColumnAsString(Object variableId) throws VisualizationException {
        Specification v = spec.getSpecification(String.valueOf(variableId));
        if (!(v instanceof VariableSpecification)) {
            throw new VisualizationException("no variable " + variableId);
        }
        return Arrays.stream(model(null).values((VariableSpecification) v)).filter(Objects::nonNull).toArray(String[]::new);
    }

    public int getOutputWidth(FontRenderContext frc) throws VisualizationException {
        return outputWidth > 0 ? outputWidth : model(frc).width;
    }

    public int getOutputHeight(FontRenderContext frc) throws VisualizationException {
        return outputHeight > 0 ? outputHeight : model(frc).height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setRenderingHints(Map<?, ?> hints) {
        this.hints = hints;
    }

    public BufferedImage makeImage() throws VisualizationException {
        int w = Math.max(1, getOutputWidth(DEFAULT_FRC));
        int h = Math.max(1, getOutputHeight(DEFAULT_FRC));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            if (hints != null) {
                for (Map.Entry<?, ?> e : hints.entrySet()) {
                    if (e.getKey() instanceof RenderingHints.Key) {
                        g.setRenderingHint((RenderingHints.Key) e.getKey(), e.getValue());
                    }
                }
            }
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            runProcessor(new Graphics2DProcessor(g));
        } finally {
            g.dispose();
        }
        return image;
    }

    /** The laid-out table as a tree: frames, the graph (first child: one graphic per tick label), the footnote container. */
    public Graphic getTopGraphic() throws VisualizationException {
        return model(null).top;
    }

    /** The current layout (made, when none is cached, with the given render context, or the last one used when none is given). */
    synchronized TableModel model(FontRenderContext frc) throws VisualizationException {
        touch();
        if (model == null) {
            try {
                modelFrc = frc != null ? frc : modelFrc != null ? modelFrc : DEFAULT_FRC;
                model = new TableModel(spec, userSources, modelFrc);
            } catch (RuntimeException e) {
                throw new VisualizationException("cannot lay out the table: " + e, e);
            }
        }
        return model;
    }

    // ------------------------------------------------------------------ processors

    public void runProcessor(GraphicsProcessor p) throws VisualizationException {
        TableModel m = model(p.getFontRenderContext());
        Rectangle2D view = p.getViewRect();
        // the graph as a whole (no part), before its cells: hit tests take the graph's top and bottom from it
        for (Iterator<Graphic> it = m.top.getChildIterator(); it.hasNext() && p.needsInfo();) {
            Graphic g = it.next();
            if (g.getIdentifier() instanceof GraphSpecification && (view == null || intersects(view, g.getBounds()))) {
                Map<ItemInfo.Key, Object> a = new HashMap<>();
                a.put(ItemInfo.SHAPE_KEY, new Shape[] {g.getBounds()});
                p.setInfo(ItemInfo.makeItemInfo(g.getIdentifier(), a));
                p.setPaint(NO_FILL);
                p.fill(g.getBounds());
            }
        }
        for (TableModel.Part part : m.parts) {
            // a part that takes no space (hidden) lies in no view rectangle
            if ((!part.visible && !p.isProcessingInvisibles())
                    || (view != null && (part.rect.isEmpty() || !intersects(view, part.rect)))) {
                continue;
            }
            for (TableModel.Emit e : part.emits) {
                if (p.needsInfo()) {
                    p.setInfo(fresh(e.info));
                }
                if (e.fill) {
                    p.setPaint(part.bg != null && part.visible ? part.bg : NO_FILL);
                    p.fill(part.rect);
                }
                if (e.text && part.textVisible) {
                    drawText(p, part);
                } else if (e.text && p.isProcessingInvisibles()) {
                    p.drawInternal(new DrawableText(part.text.getIterator(), (float) part.rect.getX(), (float) part.rect.getY()));
                }
            }
        }
        if (p.needsInfo()) {
            p.setInfo(null);
        }
        // the borders go over all fills, as lines of no item
        for (TableModel.Box b : m.boxes) {
            if (view == null || intersects(view, b.rect)) {
                drawBorders(p, b);
            }
        }
        p.setStroke(new BasicStroke(1f));
    }

    public void runProcessor(InformationProcessor p) throws VisualizationException {
        TableModel m = model(null);
        Rectangle2D view = p.getViewRect();
        p.clear();
        for (TableModel.Part part : m.parts) {
            if ((!part.visible && !p.isProcessingInvisibles()) || (view != null && !intersects(view, part.rect))) {
                continue;
            }
            for (TableModel.Emit e : part.emits) {
                if (e.fill || part.textVisible || p.isProcessingInvisibles()) {
                    p.process(fresh(e.info));
                }
            }
        }
    }

    public void runProcessor(TableLayer p) throws VisualizationException {
        TableModel m = model(null);
        float[] rows = new float[m.rowHeights.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = m.rowHeights[i] * 0.75f;
        }
        float[] cols = new float[m.colWidths.length];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = m.colWidths[i] * 0.75f;
        }
        p.begin(rows, cols);
        for (TableModel.Part part : m.parts) {
            if (!part.visible || !part.textVisible) {
                continue;
            }
            p.addItem(new TableItem(part.type, new Rectangle(part.col, part.row, part.colSpan, part.rowSpan), part.rect,
                    part.text, part.exportSpec, part.facet, part.raw, horizontal(part), vertical(part), part.bg, part.fg, null));
        }
        for (TableModel.Box b : m.boxes) {
            p.addItem(new TableItem(TableItemType.LINE, b.grid, b.rect, null, null, null, null, -2, 1, null, null,
                    new Color[] {b.colors[1], b.colors[0], b.colors[3], b.colors[2]}));
        }
        p.finish();
    }

    private static boolean intersects(Rectangle2D view, Rectangle2D r) {
        return view.intersects(r.getX() - 1, r.getY() - 1, r.getWidth() + 2, r.getHeight() + 2);
    }

    private static int horizontal(TableModel.Part p) {
        if (p.alignX == TextAlignment.LEFT.getValue()) {
            return 0;
        }
        if (p.alignX == TextAlignment.CENTER.getValue()) {
            return 1;
        }
        if (p.alignX == TextAlignment.RIGHT.getValue() || p.alignX == TextAlignment.DECIMAL.getValue()) {
            return 2;
        }
        return -2;
    }

    private static int vertical(TableModel.Part p) {
        return p.alignY == 0 ? 2 : p.alignY == 1 ? 0 : 1;
    }

    private static void drawBorders(GraphicsProcessor p, TableModel.Box box) {
        Rectangle2D r = box.rect;
        double[][] lines = {
            {r.getMinX(), r.getMinY(), r.getMaxX(), r.getMinY()}, {r.getMinX(), r.getMinY(), r.getMinX(), r.getMaxY()},
            {r.getMinX(), r.getMaxY(), r.getMaxX(), r.getMaxY()}, {r.getMaxX(), r.getMinY(), r.getMaxX(), r.getMaxY()}};
        for (int i = 0; i < 4; i++) {
            BorderStyleType b = box.types[i];
            if (b == null) {
                continue;
            }
            float w = b == BorderStyleType.THICK ? 2f : 1f;
            p.setPaint(box.colors[i]);
            p.setStroke(b == BorderStyleType.DASHED ? new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[] {3f, 3f}, 0f) : new BasicStroke(w));
            p.draw(new Line2D.Double(lines[i][0], lines[i][1], lines[i][2], lines[i][3]));
            if (b == BorderStyleType.DOUBLE) {
                double dx = i % 2 == 1 ? (i == 1 ? 2 : -2) : 0;
                double dy = i % 2 == 0 ? (i == 0 ? 2 : -2) : 0;
                p.draw(new Line2D.Double(lines[i][0] + dx, lines[i][1] + dy, lines[i][2] + dx, lines[i][3] + dy));
            }
        }
    }

    /** Draws the text lines of a part, aligned in its rectangle after the padding. */
    private static void drawText(GraphicsProcessor p, TableModel.Part part) {
        p.setFont(part.font);
        p.setPaint(part.fg);
        Rectangle2D r = part.rect;
        float pl = part.padding[0];
        float pt = part.padding[1];
        float pr = part.padding[2];
        float pb = part.padding[3];
        float textHeight = part.textHeight;
        boolean turned = Math.abs(part.angle % 180) == 90;
        float cx = (float) (r.getX() + pl + (r.getWidth() - pl - pr) / 2);
        float cy = (float) (r.getY() + pt + (r.getHeight() - pt - pb) / 2);
        if (turned) {
            // rotated text: laid out in the padded rectangle turned about its centre, drawn turned back
            double w = r.getHeight() - pt - pb;
            double h = r.getWidth() - pl - pr;
            r = new Rectangle2D.Double(cx - w / 2, cy - h / 2, w, h);
            pl = pt = pr = pb = 0;
            textHeight = part.textWidth;
            p.rotate(Math.toRadians(part.angle), cx, cy);
        }
        float y;
        if (part.alignY == 0) {
            y = (float) r.getY() + pt;
        } else if (part.alignY == 1) {
            y = (float) r.getMaxY() - pb - textHeight;
        } else {
            y = (float) (r.getY() + pt + (r.getHeight() - pt - pb - textHeight) / 2);
        }
        boolean drew = false;
        for (int i = 0; i < part.lines.size(); i++) {
            TextLayout tl = part.lines.get(i);
            float lh = part.font.getLineMetrics("Xg", DEFAULT_FRC).getHeight();
            if (tl == null) {
                y += lh;
                continue;
            }
            float adv = tl.getAdvance();
            float x;
            boolean right = part.alignX == TextAlignment.RIGHT.getValue() || part.alignX == TextAlignment.DECIMAL.getValue()
                    || (part.alignX == TextAlignment.MIXED.getValue() && part.numeric);
            if (right) {
                x = (float) r.getMaxX() - pr - adv;
            } else if (part.alignX == TextAlignment.CENTER.getValue()) {
                x = (float) (r.getX() + pl + (r.getWidth() - pl - pr - adv) / 2);
            } else {
                x = (float) r.getX() + pl;
            }
            p.drawInternal(new DrawableText(part.lineTexts.get(i).getIterator(), x, y + tl.getAscent()));
            drew = true;
            y += Math.max(lh, tl.getAscent() + tl.getDescent() + tl.getLeading());
        }
        if (!drew) {
            p.drawInternal(new DrawableText(part.text.getIterator(), (float) r.getX() + pl, (float) r.getY() + pt));
        }
        if (turned) {
            p.rotate(-Math.toRadians(part.angle), cx, cy);
        }
    }

    /** A copy of a laid-out item for a caller (its own content iterator, its own attribute map). */
    private static ItemInfo fresh(ItemInfo info) {
        ItemInfo copy = ItemInfo.makeItemInfo(info.getIdentifier(), info.getAll());
        Object text = info.get(ItemInfo.CONTENT_KEY_STYLED);
        if (text instanceof AttributedCharacterIterator) {
            copy.put(ItemInfo.CONTENT_KEY_STYLED, ((AttributedCharacterIterator) text).clone());
        }
        return copy;
    }

}
