package com.qualara.pivottable.gui;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.renderers.TileCompositer;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.ControlUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * This JPanel will be where the pivot table is rendered.  The pivot table image will be shown but components
 * will be added for interaction, for example, the layer control and the new cell editor
 */
public class PTCanvas extends JPanel implements ICanvasInfo {

    //32x32 texture pattern for the background.
    protected static TexturePaint sBkndPaint = null;

    static {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();

        g.setColor(SystemColor.control);
        g.fillRect(0, 0, 32, 32);

        ImageIcon patternIcon = new ImageIcon(PTResUtil.getImageResource("bknd_pat.png"));
        g.drawImage(patternIcon.getImage(), null, null);
        // The anchor rectangle takes the icon's size, so the 32x32 buffer is scaled to that size
        // for each repeat.
        Rectangle rBknPaint = new Rectangle(0, 0, patternIcon.getIconWidth(), patternIcon.getIconHeight());
        sBkndPaint = new TexturePaint(img, rBknPaint);
    }

    /**
     * Pixel nudge used to land a synthetic selection point inside a region rather than on its
     * border. DELTA * 2 (10px) is also the least size for a title or header band to count as
     * present.
     */
    private int DELTA = 5;

    protected BufferedImage mImg = null;
    protected PTInfo mEditInfo = null;
    protected boolean mUse24BitImage = false;   //true if 24 bit image should be used for rendering;

    //used to persist tooltip positioning
    protected Point mTooltipLocation = null;
    protected JToolTip mToolTip = null;
    protected JWindow mTipWindow = null;

    private LayersControl mLayerPanel;
    private JComponent mSelectedLayerComponent = null;

    //renders the image in tiles instead of one single image
    private TileCompositer mImageRenderer = null;

    private AccessibleContext mAccessContext = null;

    //original output width before adjusted due to layer controls
    private Integer mOriginalWidth = null;

    //when DF is on, we pop up a navigation panel
    private JPanel mNavigationPanel;
    private JLabel mRowsRangeLbl;
    private JScrollPane mScrollPane;
    private boolean mLockedHeaders;
    private HashMap<ComponentRole, CanvasComponent> mRenderers = null;

    public PTCanvas(PTInfo editInfo) {

        super();
        // Null layout: the layer and navigation panels are placed by setLocation and setSize.
        // makeTableComponents and addNorthPanelItem switch to BorderLayout when headers lock.
        setLayout(null);

        mEditInfo = editInfo;
        mScrollPane = null;
        mLockedHeaders = false;

        // Locked views get no focus, mouse or key handling and stay display-only.
        if (!mEditInfo.isSpvLocked() ) {
            //so we can track keydown events
            setFocusable(true);
            setFocusCycleRoot(true);

            //the editing mouse listeners
            EditorMouseHandler emh = new EditorMouseHandler(editInfo, this);
            addMouseListener(emh);
            addMouseMotionListener(emh);
    
            //key listener for key up/down/left/right
            addKeyListener(new EditorKeyHandler(editInfo));
        }
    }

    public PTInfo getEditInfo() {
        return mEditInfo;
    }

    public void makeTableComponents() {
        if ( getEditInfo().freezeHeaders() ) {
            if ( mScrollPane == null ) {
                createScrollPane();
            }
            // mRenderers is assigned before setupLockedHeaders runs. setupLayerPanelAsNeeded reads
            // a non-null mRenderers as the sign that headers are being locked, and then stacks the
            // layer panel in the north panel instead of adding it to the canvas.
            mRenderers = new HashMap<ComponentRole, CanvasComponent>();
            boolean lockedHeaders = setupLockedHeaders();
            if ( lockedHeaders ) {
                // The preferred size must be cleared before mLockedHeaders is set. Once the flag
                // is true, the setPreferredSize override drops every call, and a stale size would
                // then stay.
                setPreferredSize(null);
                mLockedHeaders = true;
                if ( getLayout() == null ) {
                    setLayout(new BorderLayout());
                }
                add(mScrollPane, BorderLayout.CENTER);
            }
        }
    }
    /**
     * While headers are locked, size comes from the BorderLayout around the scroll pane, so
     * outside size requests are ignored.
     */
    public void setPreferredSize(Dimension s) {
        if ( !mLockedHeaders ) {
            super.setPreferredSize(s);
        }
    }
    public void rebuildTable() {
        for ( TileCompositer c : getImageRenderers() ) {
            c.clear();
        }
        if ( mLockedHeaders ) {
            setupLockedHeaders();
        }
        revalidate();
        repaint();
    }
    public void refreshSelections() {
        refreshSelections(false);
    }

    public void refreshSelections(boolean force) {
        for ( TileCompositer c : getImageRenderers() ) {
            c.refreshSelections(force);
        }
    }

    public void clearSelections() {
        clearSelections(true);
    }

    public void clearSelections(boolean notify) {
        for ( TileCompositer c : getImageRenderers() ) {
            c.clearSelections(notify);
        }
    }

    public void setSelections(ArrayList<Rectangle> selections) {

        for ( TileCompositer c : getImageRenderers() ) {
            c.setSelections(selections);
        }
    }
    public TileCompositer getImageRenderer() {
        if (mImageRenderer == null) {
            mImageRenderer = new TileCompositer(this, this, ComponentRole.all);
        }
        return mImageRenderer;
    }

    /**
     * Locked mode returns one renderer per CanvasComponent role; otherwise the single whole-table
     * renderer, created lazily. A new Vector is built on each call.
     */
    public Vector<TileCompositer> getImageRenderers() {

        Vector<TileCompositer> localRenderers = new Vector<TileCompositer>();
        if ( mLockedHeaders ) {
            for ( CanvasComponent comp : mRenderers.values() ) {
                localRenderers.add(comp.getImageRenderer());
            }
        }
        else {
	        if (mImageRenderer == null) {
	            mImageRenderer = new TileCompositer(this, this, ComponentRole.all);
	        }
	        localRenderers.add(mImageRenderer);
        }
        return localRenderers;
    }

    public void stopThreads() {

        for ( TileCompositer c : getImageRenderers() ) {
            c.stopThread();
        }
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Visualization vis = getEditInfo().getVisualization();
        if (vis == null) {
            //nothing to render
            return;
        }

        if ( mLockedHeaders ) {
            Rectangle clipRect = g.getClipBounds();
            if ( clipRect != null) {
                try {
                    Rectangle visualizationRectangle;
                    // Output size is read under the visualization's monitor, matching
                    // adjustWidthForLayerCtrl.
                    synchronized(vis){
                        visualizationRectangle = new Rectangle(vis.getOutputWidth(mEditInfo.getFontRenderContext()),
                                                               vis.getOutputHeight(mEditInfo.getFontRenderContext()));
                    }

                    Color saved = g.getColor();
                    g.setColor(Color.white);
                    g.fillRect(visualizationRectangle.x, visualizationRectangle.y,
                               visualizationRectangle.width, visualizationRectangle.height);
                    g.setColor(saved);
                    // In locked mode the canvas paints only the white backing and surrounding
                    // background; the cells are drawn by the CanvasComponents in the scroll pane.
                    getImageRenderer().renderBackgroundAreas((Graphics2D)g, visualizationRectangle, clipRect);
                }
                catch (VisualizationException t) {
                    t.printStackTrace();
                }
            }
        }
        else {
            getImageRenderer().render((Graphics2D)g);
        }
    }

    public void setUse24BitImage(boolean use24Bit) {
        mUse24BitImage = use24Bit;
    }

    public boolean getUse24BitImage() {
        return mUse24BitImage;
    }

    /**
     * Creates an empty BufferedImage sets mImg to that.
     *
     * @param dim needed dimension
     */
    public void drawEmptyImage(Dimension dim) {
        // Example: on a 600x400 image the message is drawn at (125,394).
        BufferedImage img = getGraphicsConfiguration().createCompatibleImage(dim.width, dim.height);
        Graphics2D g = img.createGraphics();
        g.setPaint(SystemColor.white);
        g.fillRect(0, 0, dim.width, dim.height);
        g.setPaint(SystemColor.red);
        g.drawLine(0, 0, dim.width - 1, dim.height - 1);
        g.drawLine(0, dim.height - 1, dim.width - 1, 0);
        g.setPaint(SystemColor.black);
        g.drawRect(0, 0, dim.width - 1, dim.height - 1);
        g.drawString("Error. Please save XML and e-mail to support@vendor.example", dim.width / 2 - 175, dim.height - 6);
        mImg = img;
    }

    /**
     * Checks the outer frame style of the visualization. If its color has been set to
     * fully transparent this returns true.
     *
     * @return true if the outer frame color has zero alpha
     */
    public boolean hasSolidOuterFrame() {
        // True exactly when the unnamed style has a color with alpha 0; a missing style or color
        // gives false.
        boolean bRet = false;
        StyleSpecification frameStyle = mEditInfo.getVisualizationSpecification().getStyle("");
        if (frameStyle != null) {
            Color col = frameStyle.getColor();
            if (col != null) {
                if (col.getAlpha() == 0) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * Returns the stored tool tip location.
     *
     * @param mouseEvent ignored in this version
     * @return the location to use in showing the tool tip.
     */
    public Point getToolTipLocation(MouseEvent mouseEvent) {
        return mTooltipLocation;
    }

    public void setToolTipLocation(Point pt) {
        mTooltipLocation = pt;
    }

    /**
     * Only a change from no text to some text shows and repacks the window. Changing to other text
     * stores it without updating a visible window; null hides the window but keeps it for reuse.
     */
    public void setToolTipText(String aToolTip) {

        String tipText = getToolTipText();  //prev tip text

        putClientProperty(TOOL_TIP_TEXT_KEY, aToolTip);

        if (aToolTip != null) {
            if (tipText == null) {
                showTipWindow();
                if (mTipWindow != null) {
                    //rebuild window
                    mTipWindow.getContentPane().add(mToolTip, BorderLayout.CENTER);
                    mTipWindow.invalidate();
                    mTipWindow.pack();
                    mTipWindow.validate();
                }
            }
        } else {
            hideTipWindow();
        }
    }

    /**
     * Displays the tool tip window immediately
     */
    public void showTipWindow() {

        String tipText = getToolTipText();

        // Nothing shows until a location is set, so setToolTipLocation must precede the first
        // setToolTipText.
        if (tipText != null && mTooltipLocation != null) {

            if (mToolTip == null) {

                mToolTip = createToolTip();
                mToolTip.setBackground(Color.yellow);
                mToolTip.setFont(mToolTip.getFont().deriveFont(Font.BOLD, 13.0f));
            }

            mToolTip.setTipText(tipText);

            if (mTipWindow == null) {

                mTipWindow = new JWindow(mEditInfo.getEditorFrame());
                mTipWindow.getContentPane().add(mToolTip, BorderLayout.CENTER);
                mTipWindow.invalidate();
                mTipWindow.pack();
            }

            //screen location of this canvas
            Point ptDesignPos = getLocationOnScreen();

            // mTooltipLocation is relative to the canvas. getLocationOnScreen needs the canvas to
            // be showing.
            Point ptPos = new Point(ptDesignPos.x + mTooltipLocation.x, ptDesignPos.y + mTooltipLocation.y);
            mTipWindow.setLocation(ptPos);
            mTipWindow.setVisible(true);
        }
    }
    /**
     * Hides the tool tip window immediately
     */
    public void hideTipWindow() {
        if (mTipWindow != null) {
            mTipWindow.setVisible(false);
        }
    }
    /**
     * The scroll pane is created lazily so listeners can register before makeTableComponents,
     * which reuses the same pane.
     */
    public void addViewportChangeListener(ChangeListener listener) {
        if ( mScrollPane == null ) {
            createScrollPane();
        }
        mScrollPane.getViewport().addChangeListener(listener);
    }
    public void removeViewportChangeListener(ChangeListener listener) {
        if ( mScrollPane != null ) {
            mScrollPane.getViewport().removeChangeListener(listener);
        }
    }
    /**
     * Called when one of the asynchronous rendering calls has completed
     *
     * @param portion Image to render
     * @param tileLoc where image belongs
     * @param role the canvas component the tile belongs to
     */
    public void tileComplete(Image portion, Point tileLoc, ComponentRole role) {
        // Tiles for a role with no component in mRenderers, for example one removed by a relayout,
        // are dropped.
        if ( mLockedHeaders ) {
            CanvasComponent c = mRenderers.get(role);
            if ( c != null ) {
                c.getImageRenderer().tileComplete(portion, tileLoc);
            }
        }
        else {
            getImageRenderer().tileComplete(portion, tileLoc);
        }
    }

    /**
     * We need to move focus from the main edit panel to the child panel (in the layer control case) and back.
     * We need to move focus from the edit panel only to the selection when we have a selection.
     */
    public void transferFocus() {

        // Forward Tab order runs data cells, footnote, table title, layer controls, corner, column
        // titles, row titles, then data cells again. The target is chosen from the first selected
        // item only, and each move falls through to the next region when the current one is
        // absent.
        if (isFocusCycleRoot()) {
            requestFocus();

            // A non-null mSelectedLayerComponent means the previous Tab sent focus into the layer
            // panel, so this Tab leaves it for the corner cell and clears the marker.
            if (mSelectedLayerComponent != null) {
                //the focus was sent down to the layer area so now we transfer focus out to the next component.
                moveToCornerCell(true);
                mSelectedLayerComponent = null;
                return;
            } else {
                mSelectedLayerComponent = null;
                //the next target depends on what the first selected item is
                SelectionMgr sel = mEditInfo.getSelectionMgr();

                if (sel.size() > 0) {

                    IPvtSelectItem selItem = sel.get(0);
                    ItemInfo itemInfo = selItem.getItemInfo();

                    if ("interval".equals(itemInfo.getIdentifier().getIdType())) {

                        //from an interval go to the footnote
                        moveToFootnote(true);
                    } else if ("axis".equals(itemInfo.getIdentifier().getIdType()) &&
                            itemInfo.get(ItemInfo.PART_KEY) != null) {

                        if (isColumnTitle(selItem)) {
                            moveToRowTitle(true);
                        } else {
                            moveToDataCell();
                        }
                    } else if ("labelFrame".equals(itemInfo.getIdentifier().getIdType())) {

                        //could be footnote frame, col/row title frame or table title or layer frame. The layer frame is easy. If its not that we have to look
                        //at the XML to determine if its titles or footnotes.
                        if (mEditInfo.getVisualizationSpecification().getSpecification(selItem.getName()).
                                getParent() instanceof VisualizationSpecification) {
                            moveToLayerArea(true);
                        } else if (!moveToTableTitle(true)) {
                        	moveToLayerArea(true);
                        }
                    } else if ("label".equals(itemInfo.getIdentifier().getIdType()) ||
                    		"tableLayout".equals(itemInfo.getIdentifier().getIdType())) {

                        //could be table title, footnote, the cell frame or the row/col frame. Is there a VS label with a LabelFrame parent?
                        Specification spec = mEditInfo.getVisualizationSpecification().getSpecification(selItem.getName());

                        if (spec != null) {
                            Specification parentSpec = spec.getParent();
                            if(parentSpec instanceof TableLayoutSpecification || parentSpec instanceof AxisSpecification || parentSpec instanceof FacetLayoutSpecification) {
                            	moveToColumnTitle(true);
                            }
                        }
                    } else if ("title".equals(selItem.getName())) {
                    	moveToLayerArea(true);
                    }
                }
            }
        } else {
            super.transferFocus();
        }
        // Runs after every move except the early returns taken when leaving the layer panel.
        EditorUtil.screenReadACell(mEditInfo);
    }

    public void transferFocusBackward() {

        // Backward order is the reverse of transferFocus: data cells, row titles, column titles,
        // corner, layer controls, footnote or table title.
        if (isFocusCycleRoot()) {
            requestFocus();

            // Coming back out of the layer panel always goes to the table title.
            if (mSelectedLayerComponent != null) {
                //it is the table title that we want after coming in from the layout area
                moveToTableTitle(false);
                mSelectedLayerComponent = null;
                return;
            } else {
                mSelectedLayerComponent = null;
                //the previous target depends on what the first selected item is
                SelectionMgr sel = mEditInfo.getSelectionMgr();

                if (sel.size() > 0) {

                    IPvtSelectItem selItem = sel.get(0);
                    ItemInfo itemInfo = selItem.getItemInfo();

                    if ("interval".equals(itemInfo.getIdentifier().getIdType())) {

                        //from an interval go back to the row title
                        moveToRowTitle(false);
                    } else if ("axis".equals(itemInfo.getIdentifier().getIdType())) {

                        if (isColumnTitle(selItem)) {
                            moveToCornerCell(false);
                        } else {
                            moveToColumnTitle(false);
                        }
                    } else if ("labelFrame".equals(itemInfo.getIdentifier().getIdType())) {

                        //could be footnote frame, col/row title frame or table title or layer frame. The layer frame is easy. If its not that we have to look
                        //at the XML to determine if its titles or footnotes.
                        if (mEditInfo.getVisualizationSpecification().getSpecification(selItem.getName()).
                                getParent() instanceof VisualizationSpecification) {
                            if (!moveToFootnote(false)) {
                            	moveToLayerArea(false);
                            }
                        } else {
                        	moveToDataCell();
                        }
                    } else if ("label".equals(itemInfo.getIdentifier().getIdType())) {

                        //could be table title, footnote, the cell frame or the row/col frame. Is there a VS label with a LabelFrame parent?
                        Specification spec = mEditInfo.getVisualizationSpecification().getSpecification(selItem.getName());

                        if (spec != null) {
                            Specification parentSpec = spec.getParent();

                            if(parentSpec instanceof TableLayoutSpecification || parentSpec instanceof AxisSpecification) {
                            	moveToLayerArea(false);
                            }
                        }
                    }
                }
            }
        } else {
            super.transferFocusBackward();
        }
        EditorUtil.screenReadACell(mEditInfo);
    }

    /**
     * Tries to return an origin for the canvas. 0,0 by default
     * @return  the point computed
     */
    public Point getCanvasOffset()
    {
        Point aPt = new Point(0,0);
        return aPt;
    }

    private void createScrollPane() {
        mScrollPane = new JScrollPane();
        mScrollPane.setBorder(null);
        mScrollPane.setOpaque(false);
    }

   /**
    * Checks whether the center of the item lies above and right of the first data cell.
    *
    * @return true if region belongs to column title cell
    */
   private boolean isColumnTitle(IPvtSelectItem item) {

       // True only when the item's center is strictly right of and above the first data cell's
       // corner. Example: data corner (120,60) with center (200,30) gives true; center (50,30), in
       // the corner area, gives false.
       Rectangle bounds = item.getBounds().getBounds();
       int x = (int)bounds.getCenterX();
       int y = (int)bounds.getCenterY();

       Point pt = EditorUtil.getFirstDataCellLocation(mEditInfo);
       return (x > pt.x && y < pt.y);
   }
   /**
    * Moves the selection to the first data cell.
    *
    * @return boolean always true
    */
   private boolean moveToDataCell() {
       Point pt = EditorUtil.getFirstDataCellLocation(mEditInfo);
       // Moved 5px inside the first data cell so the hit test does not fall on the grid line.
       processSelection(new Point(pt.x + DELTA, pt.y + DELTA));

       return true;
   }
    /**
     * Move the selection to the footnote frame below the table.
     * @return true if successful
     */
    private boolean moveToFootnote(boolean bFwd) {

        int hOffset = mEditInfo.getVisHeight();
        Rectangle rect = mEditInfo.getGraphRect();
        // Probe strip 2px wide starting at the graph's bottom edge and as tall as the whole
        // output. Example: graph (10,40,300,200) with vis height 400 gives (15,240,2,400).
        Rectangle r = new Rectangle(rect.x + DELTA, (int) rect.getMaxY(), 2, hOffset);

        Point pt = null;
        boolean bRet = false;

        for (EditorHitInfo info : mEditInfo.getHitInfos(r)) {
            if ("label".equals(info.getType())) {
                Specification spec = info.getSpecification();
                if (spec != null) {
                    Specification parentSpec = spec.getParent();
                    if (parentSpec instanceof LabelFrameSpecification) {
                        //double check the label frame isn't for title
                        if (!(parentSpec.getParent() instanceof VisualizationSpecification) && info.getWidth() > 0 && info.getHeight() > 0) {
                            pt = new Point(info.getX() + DELTA, info.getY() + DELTA);
                            bRet = true;
                            break;
                        }
                    }
                }
            }
        }

        if (pt != null) {
            processSelection(pt);
        } else {
            if (bFwd) {
                bRet = moveToTableTitle(bFwd);
            } else {
                bRet = moveToDataCell();
            }
        }
       return bRet;
    }

    /**
     * Move the selection to the title
     * @param bFwd set to true if user is coming from the prev cell
     * @return true if successful
     */
    private boolean moveToTableTitle(boolean bFwd) {

        Rectangle rect = mEditInfo.getGraphRect();
        boolean bRet = false;

        // A title exists only if the graph starts at least 10px below the top. The title is then
        // selected at the fixed canvas point (5,10).
        if (rect.y >= DELTA * 2) {
            //we have a title
            processSelection(new Point(DELTA, DELTA * 2));
            bRet = true;
        } else {
            if (bFwd) {
                bRet = moveToLayerArea(bFwd);
            } else {
                bRet = moveToFootnote(bFwd);
            }
        }
        // Each fallback chain between the moveTo methods ends at moveToDataCell, which always
        // returns true, so the mutual recursion always terminates. Forward: title, layer area,
        // corner, column title, row title, data cell. Backward: title, footnote, data cell.
        return bRet;
    }
    /**
     * Moves the focus to the layer control area
     * @param bFwd set to true if user is coming from the prev cell
     * @return true if a selection was applied
     */
     private boolean moveToLayerArea(boolean bFwd) {

         Point pt = null;
         boolean bRet = false;

         if(mLayerPanel != null) {
             Rectangle rect = mEditInfo.getGraphRect();

             LabelSpecification spec = EditorUtil.getLayerLabel(mEditInfo.getVisualizationSpecification());
             if (spec != null) {
                 Specification parentSpec = spec.getParent();
                 if (parentSpec instanceof LabelFrameSpecification) {

                     Rectangle r = null;
                     // Probe strip 2px wide from the top of the canvas down to the graph top,
                     // where the layer frame sits. Example: graph at (10,80) gives (15,0,2,80).
                     Rectangle labelBounds = new Rectangle(rect.x + DELTA, 0, 2, rect.y);

                     for (EditorHitInfo info : mEditInfo.getHitInfos(labelBounds)) {
                         if (parentSpec == info.getSpecification() && "labelFrame".equals(info.getType())) {
                             if (info.getWidth() > 0 && info.getHeight() > 0) {
                                 r = info.getRectangle();
                                 break;
                             }
                         }
                     }

                    if (r != null) {
                        // Selects 3px inside the frame's corner so the hit test lands on the frame
                        // and not its edge.
                        pt = new Point(r.x + 3, r.y + 3);
                        bRet = true;
                    }
                }
            }
            if (pt != null) {
                processSelection(pt);
            }

            //now move keyboard focus to the first control, later on the event thread
            Component comps[] = mLayerPanel.getComponents();
            if (comps != null && comps.length > 0) {
                mSelectedLayerComponent = (JComponent) comps[0];
                // Deferred to the event queue so it runs after the canvas's own requestFocus() in
                // transferFocus; otherwise that call would take focus back.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (mSelectedLayerComponent != null) {
                            mSelectedLayerComponent.requestFocus();
                        }
                    }
                });
            }
        }

        if (!bRet) {
            if (bFwd) {
                bRet = moveToCornerCell(bFwd);
            } else {
                bRet = moveToTableTitle(bFwd);
            }
        }
        return bRet;
    }

    /**
     * If there is a corner cell this will move the selection to it.
     * Coming back in from the prev cell it will always go to the title cell unless
     * there are layered controls.
     * @return true if a selection was applied
     */
    private boolean moveToCornerCell(boolean bFwd) {

        boolean bRet = false;
        Rectangle refdRect = mEditInfo.getDataCellRect();
        Rectangle tblRect = mEditInfo.getGraphRect();

        // A corner is assumed when either header band is at least 10px. Example: graph (10,40),
        // data origin (120,40) gives a 110px row band, so the corner at (15,45) is selected.
        if (refdRect.y - tblRect.y >= DELTA * 2 || refdRect.x - tblRect.x >= DELTA * 2) {
            //we have a corner cell
            processSelection(new Point(tblRect.x + DELTA, tblRect.y + DELTA));
            bRet = true;
        } else {
            if (bFwd) {
                bRet = moveToColumnTitle(bFwd);
            } else {
                bRet = moveToLayerArea(bFwd);
            }
        }
        return bRet;
    }

    /**
     * If there is a column title area this will move the selection to it. Otherwise
     * it will try to find another cell to select
     * @return true if a selection was applied
     */
    private boolean moveToColumnTitle(boolean bFwd) {

        boolean bRet = false;
        Rectangle refdRect = mEditInfo.getDataCellRect();
        Rectangle tblRect = mEditInfo.getGraphRect();

        // The column header band lies between the graph top and the data cell top. It is selected
        // at the data cell's left edge, 5px below the graph top.
        if (refdRect.y - tblRect.y >= DELTA * 2) {
            //we have a column title cell
            processSelection(new Point(refdRect.x + DELTA, tblRect.y + DELTA));
            bRet = true;
        } else {
            if (bFwd) {
                bRet = moveToRowTitle(bFwd);
            } else {
                bRet = moveToCornerCell(bFwd);
            }
        }
        return bRet;
    }

    /**
     * If there is a row title area this will move the selection to it. Otherwise
     * it will try to find another cell to select
     * @return true if a selection was applied
     */
    private boolean moveToRowTitle(boolean bFwd) {

        boolean bRet = false;
        Rectangle refdRect = mEditInfo.getDataCellRect();
        Rectangle tblRect = mEditInfo.getGraphRect();

        // The row header band lies between the graph's left edge and the data cell's left edge,
        // and must be at least 10px wide.
        if (refdRect.x - tblRect.x >= DELTA * 2) {
            //we have a row title cell
            processSelection(new Point(tblRect.x + DELTA, refdRect.y + DELTA));
            bRet = true;
        } else {
            if (bFwd) {
                bRet = moveToDataCell();
            } else {
                bRet = moveToColumnTitle(bFwd);
            }
        }
        return bRet;
    }

    /**
     * Creates an error image to be used for surfacing chart errors
     *
     * @param errorMessage  message to be drawn
     * @param dim size of the BufferedImage to be created
     */
    public void drawErrorImage(String errorMessage, Dimension dim) {
        BufferedImage img = getGraphicsConfiguration().createCompatibleImage(dim.width, dim.height);
        Graphics2D g = img.createGraphics();
        g.setPaint(SystemColor.white);
        g.fillRect(0, 0, dim.width, dim.height);
        g.setPaint(SystemColor.red);
        g.drawString(errorMessage, 10, 20);
        mImg = img;
    }

    /**
     * get the accessible context of this canvas
     *
     * @return accessible context of the canvas
     */
    public AccessibleContext getAccessibleContext() {
        if (mAccessContext == null) {
            mAccessContext = new AccessiblePanel();
        }
        return mAccessContext;
    }

    /**
     * Draws 2px dark strips just outside width x height, so the graphics must extend 2px further.
     * Example: 100x50 gives (100,0,2,52) and (0,50,102,2).
     */
    protected void drawShadows(Graphics2D g, int width, int height) {
        Paint p = g.getPaint();
        g.setPaint(SystemColor.controlDkShadow);
        g.fillRect(width, 0, 2, height + 2);
        g.fillRect(0, height, width + 2, 2);
        g.setPaint(p);
    }

    /**
     * A stored image always sets the preferred size, overriding any size set explicitly.
     */
    public Dimension getPreferredSize() {
        if ( mImg != null ) {
            return new Dimension(mImg.getWidth(), mImg.getHeight());
        }
        return super.getPreferredSize();
    }
    /**
     * pt is in canvas coordinates. In locked mode the component goes to the first cell component
     * containing pt and is not added anywhere if none does. Index 0 puts it on top of the z-order.
     */
    public void addComponent(Component component, Point pt) {
        if ( mLockedHeaders ) {
            for ( CanvasComponent comp : mRenderers.values() ) {
                if ( comp.getCellRectangle().contains(pt) ) {
                    comp.add(component, 0);
                    return;
                }
            }
        }
        else {
            add(component, 0);
        }
    }
    /**
     * Gives pt relative to the cell component containing it, or an unchanged copy when headers are
     * not locked or no cell matches.
     */
    public Point canvasPointToComponentPoint(Point pt) {

        Point newPt = new Point(pt);
        if ( mLockedHeaders ) {
            for ( CanvasComponent comp : mRenderers.values() ) {
                Rectangle cellRect = comp.getCellRectangle();
                if ( cellRect.contains(pt) ) {
                    newPt.x -= cellRect.x;
                    newPt.y -= cellRect.y;
                    return newPt;
                 }
            }
        }
        return newPt;
    }
    /**
     * Asks the editor to redraw the table.
     */
    public static void refreshCanvas(PTInfo editInfo) {
        editInfo.redrawTable();
    }

    /**
     * Displays control area at the top of the table. If one or more LayerSpecs exist in the XML
     * the combo boxes section is shown.
     */
    public void drawLayerAsNeeded() {
        if (mLayerPanel == null) {
            setupLayerPanelAsNeeded();
        }
        if (mLayerPanel != null) {
            mLayerPanel.relayout();
            mLayerPanel.repaint();
        }

        DataFilterInfo dfi = mEditInfo.getDataFilterInfo();
        if (dfi != null) {
            //put navigation frame above canvas. When headers are not locked, a navigation row has to be
            //inserted into the table first; if that fails the navigation panel is removed.
        	boolean bLocked = !mEditInfo.isInplaceEditing() && mLockedHeaders;
        	boolean bIsRefdCell = (bLocked || mEditInfo.getTableEditor().getNavigateFrameId() != null) ? true : false;
            if (!bLocked && mEditInfo.getTableEditor().getNavigateFrameId() == null) {
                //insert a row
                mEditInfo.getTableEditor().insertNavigationSpace();
                if (mEditInfo.getTableEditor().getNavigateFrameId() != null) {
                    bIsRefdCell = true;
                    // The table is rebuilt only when the insertion succeeded, so the new row gets
                    // rendered.
                    rebuildTable();
                }
            }
            if (!bIsRefdCell) {
                removeNavigatePanel();
                return;
            }
            if (dfi != null && dfi.isDisplayFiltering()) {
                if (mNavigationPanel == null) {
                    setupNavigationPanelAsNeeded();
                }
                if (mNavigationPanel != null) {
                    if (dfi.getTotalPageCount() > 1) {
                        Rectangle graphRect = mEditInfo.getGraphRect();

                        String msg = getRowBreakMessage(dfi);
                        if (graphRect == null) {
                            return;
                        }

                        if (ComponentState.isBtdRtlOrLtr() && msg != null &&
                                msg.length() > 0) {
                            mRowsRangeLbl.setText(ComponentState.prepareStringForBidiRendering(msg));
                        } else {
                            mRowsRangeLbl.setText(msg);
                        }
                        // The panel sits directly above the graph, ending 1px above it. Its width
                        // is at least the graph width, widened to its own preferred width if that
                        // is larger.
                        mNavigationPanel.setLocation(graphRect.x, graphRect.y - TableEditor.NAVIGATION_PANEL_HEIGHT - 1);
                        
                        int width = Math.max(graphRect.width, mNavigationPanel.getPreferredSize().width);
                        mNavigationPanel.setSize(new Dimension(width, TableEditor.NAVIGATION_PANEL_HEIGHT - 1));
                        if ( bLocked ) {
                            // Preferred size matters only in the locked layout, where the north
                            // GridBag stack sizes the panel; in the null layout setSize alone
                            // applies.
                            mNavigationPanel.setPreferredSize(new Dimension(width, TableEditor.NAVIGATION_PANEL_HEIGHT - 1));
                        }
                    }
                    mNavigationPanel.repaint();
                }
            } else {
                removeNavigatePanel();
            }
        }
        if (mLayerPanel != null || dfi != null && dfi.isDisplayFiltering()) {
            revalidate();
        }
    }

    public void saveLayerControls() {
        if (mLayerPanel != null) {
            mLayerPanel.saveComboSelections();
        }
    }

    public void initLayerControls() {
        if (mLayerPanel != null) {
            mLayerPanel.initComboSelections();
        }
    }

    public boolean setCurrentLayer(String[] layerPath) {

        if (mLayerPanel == null) {
            setupLayerPanelAsNeeded();
        }

        return (mLayerPanel != null && mLayerPanel.setCurrentLayer(layerPath));
    }

    /**
     * See if there is a layer panel. If so it is removed from its parent.
     */
    public void removeLayerPanel() {
        if (mLayerPanel != null) {
            mLayerPanel.getParent().remove(mLayerPanel);
        }
        mLayerPanel = null;
    }
    
    public void removeNavigatePanel() {
        if ( mNavigationPanel != null ) {
            mNavigationPanel.getParent().remove(mNavigationPanel);
            revalidate();
        }
        mNavigationPanel = null;
    }
    public void refreshFilterPanel() {
        if (mLayerPanel != null) {
            mLayerPanel.refreshLayerControls();
        }
    }

    /**
     * see if there is a layer panel. If so then this invokes a method that saves any layer combo selections
     */
    public void saveCurrentLayerSelections() {
        if (mLayerPanel != null) {
            mLayerPanel.saveCurrentLayerSelections();
        }
    }

    /**
     * Removes the given layer selection from the layer controls
     *
     * @param currLayerValues values to remove
     */
    public void removeLayerSelection(String currLayerValues) {

        if (mLayerPanel != null) {
            mLayerPanel.removeLayerSelection(currLayerValues);
        }
    }

    public void adjustWidthForLayerCtrl(boolean bExpand) {

        if (mLayerPanel == null) {
            setupLayerPanelAsNeeded();
        }
        if (mLayerPanel != null) {

            int origWidth = -1;
            int origHeight = -1;

            try {
                // Both dimensions are read under the visualization's monitor, as paintComponent
                // does.
                synchronized (mEditInfo.getVisualization()) {
                	origHeight = mEditInfo.getVisualization().getOutputHeight(mEditInfo.getFontRenderContext());
                	origWidth = mEditInfo.getVisualization().getOutputWidth(mEditInfo.getFontRenderContext());
                }
            }
            catch (VisualizationException e) {
                e.printStackTrace();
            }

            // Widening happens only if the output is no wider than the layer panel. The new width
            // is the panel width plus 10, and the old width is kept for restoring. Example: output
            // 300, panel 420 gives 430; collapsing gives 300.
            if (bExpand) {
                Dimension dim = mLayerPanel.getPreferredSize();
                if (origWidth > -1 && origWidth <= dim.width) {
                	mEditInfo.getVisualization().setOutputSize(dim.width + 10, origHeight);   //set the size
                    mOriginalWidth = origWidth; //use it to store original
                }
            } else {
                // Restores the remembered width at the current height and marks the XML dirty;
                // widening does not mark it. mOriginalWidth is not cleared, so later collapses
                // reuse it.
                if (mOriginalWidth != null && mOriginalWidth > 0) {
                    //return to the previous size
                    mEditInfo.getVisualization().setOutputSize(mOriginalWidth, origHeight);
                    mEditInfo.setXmlDirty(true);
                }
            }
        }
    }

    /** Returns null if no LayersControl. Otherwise it returns the array stored there.
      * @return ArrayList of Vector of layer Strings
      */
    public ArrayList<Vector<String>> getLayerVectors() {
        if (mLayerPanel != null) {
            return mLayerPanel.getLayerVectors();
        }
        return null;
    }

    /**
      * see if there is a layer panel. If so then this invokes a method that
      * returns an array list of LayerSpecification objects
      * @return an ArrayList of Vector of LayerSpecification objects, or null if there is no layer panel
      */
    public ArrayList<Vector<LayerSpecification>> getLayerSpecs() {
        if (mLayerPanel != null) {
            return mLayerPanel.getLayerSpecs();
        }
        return null;
    }

    /**
      * returns a list of the active layer values. Can be null.
      * @return currently active layer values
      */
    public ArrayList<String> getActiveLayerValues() {
        if (mLayerPanel != null) {
            return mLayerPanel.getActiveLayerValues();
        }
        return null;
    }
    /**
     * Sets up a panel with combo boxes if the visualization spec has a
     * descendant LayerSpecification. Otherwise, no action is taken.
     */
    private void setupLayerPanelAsNeeded() {
        VisualizationSpecification visSpec = mEditInfo.getVisualizationSpecification();
        if (visSpec == null) {
            return;
        }
        LayerSpecification layerSpecs[] = EditorUtil.getLayerSpecs(visSpec);

        if (layerSpecs != null && layerSpecs.length > 0) {

            mLayerPanel = new LayersControl(mEditInfo);
            
            //put it at the 0th slot in the canvas so that it will be painted last and appear in front.
            if ( mRenderers != null ) { // makeTableComponents is locking the headers
                addNorthPanelItem(mLayerPanel);
            }
            else {
                add(mLayerPanel, 0);
            }
        }
    }

    private void setupNavigationPanelAsNeeded() {
        DataFilterInfo dfi = mEditInfo.getDataFilterInfo();
        // The navigation panel exists only when display filtering spans more than one page.
        if (dfi != null && dfi.isDisplayFiltering() && dfi.getTotalPageCount() > 1) {
            mNavigationPanel = new ButtonPanel(dfi);

            if ( mLockedHeaders ) {
                addNorthPanelItem(mNavigationPanel);
            }
            else {
                add(mNavigationPanel, 0);
            }
        }
    }
    /**
     * Stacks items in a fixed vertical order whatever the insertion order: row 0 title component,
     * 1 layer controls, 2 navigation buttons, 3 anything else. Nothing is added if NORTH already
     * holds a non-JPanel.
     */
    private void addNorthPanelItem(Component comp) {
        if ( !(getLayout() instanceof BorderLayout) ) {
            setLayout(new BorderLayout());
        }
        Component item = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.NORTH);
        JPanel northPanel = null;
        if ( item == null ) {
            northPanel = new JPanel(new GridBagLayout());
            northPanel.setOpaque(false);
            add(northPanel, BorderLayout.NORTH);
        }
        else if ( item instanceof JPanel ) {
            northPanel = (JPanel)item;
        }
        else {
            return;
        }
        int row = 3;
        if ( comp instanceof CanvasComponent ) {
            row = 0;
        }
        else if ( comp instanceof LayersControl ) {
            row = 1;
        }
        else if ( comp instanceof ButtonPanel ) {
            row = 2;
        }
        northPanel.add(comp, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
    /**
     * Sets the key selection start and end to the point and lets the selection processor
     * select whatever is found there.
     *
     * @param pt mouse / keyboard point
     */
    private void processSelection(Point pt) {

        // Start and end are set to the same point so the processor sees a zero-size range at pt.
        KeySelectHelper.setStartPoint(pt);
        KeySelectHelper.setEndPoint(pt);
        SelectionMgr selectionMgr = mEditInfo.getSelectionMgr();
        selectionMgr.getSelectionProcessor().process(mEditInfo, pt);
    }

    /**
     * Creates a message used to convey total row count information to the user.
     *
     * @param dfi DataFilterInfo object containing important rows range information used to populate the message
     * @return resulting message
     */
    private String getRowBreakMessage(DataFilterInfo dfi) {
        // The range uses page start row, page end row and total rows; a hidden-rows note is added
        // whenever the spec has any layer.
        String msg = String.format(PTResUtil.getString("table_row_range"), dfi.getPageStartRow(), dfi.getPageEndRow(), dfi.getTotalRows());
        LayerSpecification specs[] = (LayerSpecification[])mEditInfo.getVisualizationSpecification().findDescendantsOfType(LayerSpecification.class);
        if ( specs.length > 0 ) {
            msg += PTResUtil.getString("table_row_hidden");
        }
        return msg;
    }

    class ButtonPanel extends JPanel {

        private JToggleButton btnFirst = ControlUtil.createIconToggleButton("FirstRows", true);
        private JToggleButton btnPrev = ControlUtil.createIconToggleButton("PrevRows", true);
        private JToggleButton btnNext = ControlUtil.createIconToggleButton("NextRows", true);
        private JToggleButton btnLast = ControlUtil.createIconToggleButton("LastRows", true);
        private DataFilterInfo mDfi;

        public ButtonPanel(DataFilterInfo dfi) {
            mDfi = dfi;
            setOpaque(true);
            setBackground(Color.white);
            setLayout(new GridBagLayout());

            // Building a ButtonPanel replaces the outer mRowsRangeLbl, which drawLayerAsNeeded
            // later updates.
            String rowBreakMsg = getRowBreakMessage(dfi);
            mRowsRangeLbl = new JLabel(rowBreakMsg);
            mRowsRangeLbl.setOpaque(true);
            mRowsRangeLbl.setBackground(Color.white);

            ButtonHandler bh = new ButtonHandler();
            btnFirst.addActionListener(bh);
            btnPrev.addActionListener(bh);
            btnNext.addActionListener(bh);
            btnLast.addActionListener(bh);

            GridBagConstraints gbc = new GridBagConstraints();

            PTBaseDialog.addUsingGBL(this, mRowsRangeLbl, gbc, 0, 0, 1, 1, GridBagConstraints.WEST, new Insets(0, 5, 0, 5));
            PTBaseDialog.addUsingGBL(this, btnFirst, gbc, 1, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 0, 0, 2));
            PTBaseDialog.addUsingGBL(this, btnPrev, gbc, 2, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 0, 0, 2));
            PTBaseDialog.addUsingGBL(this, btnNext, gbc, 3, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 0, 0, 2));

            // Only the last button gets horizontal weight, so it takes the spare width and the
            // controls stay packed left.
            gbc.weightx = 1.0;
            PTBaseDialog.addUsingGBL(this, btnLast, gbc, 4, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 0, 0, 2));
        }

        protected void paintComponent(Graphics g) {

            super.paintComponent(g);

            // Enabled states are refreshed from the actions on every paint, so they update only
            // when the panel repaints.
            btnFirst.setEnabled(mEditInfo.getActionManager().getAction("GoFirstRow").
                    getMenuItemEnableStatus(mEditInfo.getEditorFrame()));
            btnPrev.setEnabled(mEditInfo.getActionManager().getAction("GoPrevRows").
                    getMenuItemEnableStatus(mEditInfo.getEditorFrame()));
            btnNext.setEnabled(mEditInfo.getActionManager().getAction("GoNextRows").
                    getMenuItemEnableStatus(mEditInfo.getEditorFrame()));
            btnLast.setEnabled(mEditInfo.getActionManager().getAction("GoLastRows").
                    getMenuItemEnableStatus(mEditInfo.getEditorFrame()));
        }

        class ButtonHandler implements ActionListener {

            public void actionPerformed(ActionEvent ae) {

                Object source = ae.getSource();

                if (source == btnFirst) {
                    mEditInfo.getActionManager().getAction("GoFirstRow").actionPerformed(ae);
                } else if (source == btnPrev) {
                    mEditInfo.getActionManager().getAction("GoPrevRows").actionPerformed(ae);
                } else if (source == btnNext) {
                    mEditInfo.getActionManager().getAction("GoNextRows").actionPerformed(ae);
                } else if (source == btnLast) {
                    mEditInfo.getActionManager().getAction("GoLastRows").actionPerformed(ae);
                }

                // The label is recomputed from the DataFilterInfo captured at construction, after
                // the action has run.
                String rowBreakMsg = getRowBreakMessage(mDfi);

                if (ComponentState.isBtdRtlOrLtr() &&
                        rowBreakMsg != null && rowBreakMsg.length() > 0) {
                    mRowsRangeLbl.setText(ComponentState.prepareStringForBidiRendering(rowBreakMsg));
                } else {
                    mRowsRangeLbl.setText(rowBreakMsg);
                }
                invalidate();
           }
        }
    }

    class AccessiblePanel extends JComponent.AccessibleJComponent {
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LABEL;
        }
    }

    /**
     * Splits the table into title, corner, row header, column header and data components hosted by
     * the scroll pane. Returns false with no table layout or when the graph or data rectangle is
     * missing. The data rectangle is stored in mEditInfo even when null.
     */
    private boolean setupLockedHeaders() {
        TableLayoutSpecification layouts[] = (TableLayoutSpecification[])getEditInfo().getVisualizationSpecification().findDescendantsOfType(TableLayoutSpecification.class);
        if ( layouts.length == 0 ) {
            return false;
        }
        Rectangle[] list = getCellGraphTableRectangles();
        Rectangle cellRect = list[0];
        Rectangle tableRect = list[1];
        Rectangle dataCellRect = list[2];
        mEditInfo.setDataCellRect(dataCellRect);
        if ( (dataCellRect != null) && (tableRect != null) ) {
            // Moves the data origin 2px right and down; width and height keep their computed
            // values. Example: axes at (120,60) give (122,62).
            dataCellRect.x += 2;
            dataCellRect.y += 2;

            int layerHeight = 0;
            if ( mLayerPanel == null ) {
                setupLayerPanelAsNeeded();
            }
            if ( mLayerPanel != null ) {
                layerHeight = mLayerPanel.getPreferredSize().height;
            }
            // A header band counts when the data origin lies more than 1px past the graph edge,
            // measured after the 2px shift above.
            boolean hasRowTitle = dataCellRect.x > (tableRect.x+1);
            boolean hasColumnTitle = dataCellRect.y > (tableRect.y+1);
            boolean hasCornerCell = (hasRowTitle && hasColumnTitle);
            // The layer panel's height is taken out of the space above the graph, so a title
            // appears only if more than 1px is left. Example: graph at y=80 with a 30px layer
            // panel gives a 50px title band.
            boolean hasTableTitle = (tableRect.y - layerHeight) > (cellRect.y + 1);
            // A caption is assumed when the output reaches more than 3px below the graph.
            boolean hasCaption = (cellRect.getMaxY() > (tableRect.getMaxY()+3));

            if ( hasTableTitle ) {
                Rectangle titleRect = new Rectangle(cellRect.x, cellRect.y, cellRect.width, tableRect.y - cellRect.y - layerHeight);
                CanvasComponent component = mRenderers.get(ComponentRole.title);
                if (  component == null ) {
                    component = new CanvasComponent(this, ComponentRole.title);
                    mRenderers.put(ComponentRole.title, component);
                }
                component.setCellRectangle(titleRect);
                component.setMinimumSize(titleRect.getSize());
                component.setPreferredSize(titleRect.getSize());
                // The title goes to the north stack, not the scroll pane, so it stays fixed while
                // data scrolls. Re-adding on a rebuild moves it within the same parent rather than
                // duplicating it.
                addNorthPanelItem(component);
            }
            else {
                mRenderers.remove(ComponentRole.title);
            }
            if ( hasCaption ) {
                Rectangle captionRect = new Rectangle(cellRect.x,
                                                      (int)tableRect.getMaxY(),
                                                      cellRect.width,
                                                      (int)cellRect.getMaxY() - (int)tableRect.getMaxY());
                // The caption height is added to the data area so the caption scrolls with the
                // data cells instead of getting its own component.
                dataCellRect.height += captionRect.height;
            }
            CanvasComponent dataComponent = mRenderers.get(ComponentRole.dataCells);
            if (  dataComponent == null ) {
                dataComponent = new CanvasComponent(this, ComponentRole.dataCells);
                mRenderers.put(ComponentRole.dataCells, dataComponent);
                // The viewport view is set only when the data component is first created. Later
                // rebuilds reuse it and only update its rectangle.
                mScrollPane.setViewportView(dataComponent);
                mScrollPane.getViewport().setOpaque(false);
            }
            dataComponent.setCellRectangle(dataCellRect);
            CanvasComponent rowHeaderRenderer = null;
            if ( hasRowTitle ) {
                Rectangle rowHeaderRect = new Rectangle(tableRect.x,
                                                        dataCellRect.y,
                                                        dataCellRect.x - tableRect.x,
                                                        dataCellRect.height);
                rowHeaderRenderer = mRenderers.get(ComponentRole.rowHeader);
                if (  rowHeaderRenderer == null ) {
                    rowHeaderRenderer = new CanvasComponent(this, ComponentRole.rowHeader);
                    mRenderers.put(ComponentRole.rowHeader, rowHeaderRenderer);
                }
                rowHeaderRenderer.setCellRectangle(rowHeaderRect);
            }
            else {
                mRenderers.remove(ComponentRole.rowHeader);
            }
            // setRowHeaderView creates the row header viewport even for a null view, so
            // getRowHeader() below is never null. Passing null clears any row header left from an
            // earlier layout.
            mScrollPane.setRowHeaderView(rowHeaderRenderer);
            mScrollPane.getRowHeader().setOpaque(false);
            CanvasComponent colHeaderRenderer = null;
            if ( hasColumnTitle ) {
                Rectangle colHeaderRect = new Rectangle(dataCellRect.x,
                                                        tableRect.y,
                                                        dataCellRect.width,
                                                        dataCellRect.y - tableRect.y);
                colHeaderRenderer = mRenderers.get(ComponentRole.colHeader);
                if (  colHeaderRenderer == null ) {
                    colHeaderRenderer = new CanvasComponent(this, ComponentRole.colHeader);
                    mRenderers.put(ComponentRole.colHeader, colHeaderRenderer);
                }
                colHeaderRenderer.setCellRectangle(colHeaderRect);
                // Minimum and preferred sizes fix the column header viewport to the full band
                // height.
                colHeaderRenderer.setMinimumSize(colHeaderRect.getSize());
                colHeaderRenderer.setPreferredSize(colHeaderRect.getSize());
            }
            else {
                mRenderers.remove(ComponentRole.colHeader);
            }
            // As with the row header, setColumnHeaderView always leaves a viewport in place, so
            // getColumnHeader() is safe here even when colHeaderRenderer is null.
            mScrollPane.setColumnHeaderView(colHeaderRenderer);
            mScrollPane.getColumnHeader().setOpaque(false);
            CanvasComponent cornerRenderer = null;
            if ( hasCornerCell ) {
                Rectangle cornerRect = new Rectangle(tableRect.x,
                                                     tableRect.y,
                                                     dataCellRect.x - tableRect.x,
                                                     dataCellRect.y - tableRect.y);
                cornerRenderer = mRenderers.get(ComponentRole.corner);
                if ( cornerRenderer == null ) {
                    cornerRenderer = new CanvasComponent(this, ComponentRole.corner);
                    mRenderers.put(ComponentRole.corner, cornerRenderer);
                }
                cornerRenderer.setCellRectangle(cornerRect);
            }
            else {
                mRenderers.remove(ComponentRole.corner);
            }
            // A null corner clears the upper-left corner when there is no corner cell.
            mScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, cornerRenderer);
            if ( hasCaption ) {
                mRenderers.remove(ComponentRole.caption);
            }
            else {
                mRenderers.remove(ComponentRole.caption);
            }
            return true;
        }
        return false;
    }

    /**
     * Computes the rectangles needed for locked headers. Slot 0 holds the whole output area,
     * slot 1 the graph bounds and slot 2 the data cell area; slots 1 and 2 may be null.
     *
     * @return array of three rectangles
     */
    private Rectangle[] getCellGraphTableRectangles() {

        // Slot 0 is the output size plus 2px each way. Slots stay null when the graph or its axes
        // are not found or the size call fails. The visualization must be a
        // VisualizationImplementation.
        Rectangle rects[] = new Rectangle[3];
        Visualization vis = mEditInfo.getVisualization();
        try {
            int w = vis.getOutputWidth(mEditInfo.getFontRenderContext()) + 2;
            int h = vis.getOutputHeight(mEditInfo.getFontRenderContext()) + 2;
            rects[0] = new Rectangle(0, 0, w, h);

        	Graphic graphicGraph = null;
        	Iterator<?> iter = ((VisualizationImplementation)vis).getTopGraphic().getChildIterator();
        	while (iter.hasNext()) {
        		Graphic graphic = (Graphic)iter.next();
        		if (graphic != null && graphic.getIdentifier() != null) {
                    if("graph".equals(graphic.getIdentifier().getIdType())) {
                    	graphicGraph = graphic;
                    	break;
                    }
        		}
        	}

            if(graphicGraph != null)  {
                Rectangle2D graphRect = graphicGraph.getBounds();
                rects[1] = new Rectangle((int)graphRect.getX(), (int)graphRect.getY(),
                                         (int)graphRect.getWidth() + 1, (int)graphRect.getHeight() + 2);

                //get frame graph
                ArrayList<Rectangle2D> axisRects = new ArrayList<Rectangle2D>();
                // Axes are read from the children of the graph's first child, not from the graph
                // itself.
                iter = ((Graphic)graphicGraph.getChildIterator().next()).getChildIterator();
                while (iter.hasNext()) {
                    Graphic graphic = (Graphic)iter.next();
                    if (graphic != null && graphic.getIdentifier() != null) {
                        if("axis".equals(graphic.getIdentifier().getIdType())) {
                            axisRects.add( graphic.getBounds());
                        }
                    }
                }

                //table rectangle
                if (axisRects.size() > 0) {
                    // The first axis after sorting with RectComparator(true) gives the data x, and
                    // after RectComparator(false) the data y. The data area runs to the graph's
                    // right and bottom edges. Example: graph maxX 311, maxY 242, origin (120,90)
                    // gives (120,90,191,152).
                    Collections.sort(axisRects, new PTInfo.RectComparator(true));
                    int dataCellX = (int)axisRects.get(0).getBounds().getX();
                    Collections.sort(axisRects, new PTInfo.RectComparator(false));
                    int dataCellY = (int)axisRects.get(0).getBounds().getY();
                    rects[2] = new Rectangle(dataCellX, dataCellY, (int)rects[1].getMaxX() - dataCellX, (int)rects[1].getMaxY() - dataCellY);
                }
            }
        }
        catch (VisualizationException t) {
            t.printStackTrace();
        }
        return rects;
    }
}
