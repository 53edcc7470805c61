package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.dialogs.components.PreviewCanvas;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.ControlUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.BordersProperties;
import com.qualara.uitools.controls.BaseList;
import com.qualara.uitools.drop_menu_button.DropApplyEvent;
import com.qualara.uitools.drop_menu_button.DropButton;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.res.UIToolResUtil;
import com.qualara.uitools.util.AccessibilityUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.style.BorderStyleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.CompoundEdit;

/**
 * The borders tab panel 
 */
public class TablePropBordersPanel extends BasePropTabPanel implements
        ActionListener, ListSelectionListener {
    /**
     * One name per selectable border, read from the keys TablePropBorders0 to TablePropBorders18.
     * A name's position is the border index used by determineBorderIndex, getBorderStyle and
     * getBorderColor.
     */
    private static String[] sBorderNames = new String[19];
    private final static Object[] sBorderLines;

    static // fill array with names from resource bundle
    {
        for (int i = 0; i < sBorderNames.length; i++) {
            sBorderNames[i] = PTResUtil.getString("TablePropBorders" + i); //$NON-NLS-1$    
        }
        // Entry 0 has no icon and stands for NONE. Entries 1 to 5 load borderLine1.png to
        // borderLine5.png, whose order must match getBorderStyleTypeForImage.
        sBorderLines = new Object[6];
        for (int i = 0; i < sBorderLines.length; i++) {
            ImageIcon icon = null;
            if (i > 0) {
                icon = new ImageIcon(PTResUtil.getImageResource("borderLine" + i + ".png")); //$NON-NLS-1$    
            }
            sBorderLines[i] = new BorderLineType(icon, getBorderStyleTypeForImage(i));
        }
    }
    private BordersUIProperties mBordersProperties;
    private JList mBorderList;
    private JComboBox mBorderLines;
    private DropButton mColorButton;

    /**
     * Constructor.  
     * @param dialog The parent dialog.
     * @param editorInfo Information about the table being edited
     */
    public TablePropBordersPanel(PTBasePropDialog dialog, PTInfo editorInfo) {
        super(dialog, editorInfo);
        buildTab();
        setComponentOrder();
        // Created after buildTab, which does not use it.
        mBordersProperties = new BordersUIProperties(dialog.getTableUIProp());
    }

    /**
     * Set the modified state of the panel and its border and color objects 
     * 
     * @param b Dirty flag
     */
    public void setModifiedState(boolean b) {
        super.setModifiedState(b);
        // Only clearing the flag is passed on to the areas; setting it leaves the areas' own flags
        // unchanged.
        if (!b) // reset borders and color objects if dirty flag set to false
        {
            for (int i = 0; i < mBordersProperties.getBorderAreas().length; i++) {
                mBordersProperties.getBorderAreas()[i].setDirty(b);
            }
        }
    }

    /**
     *  Create the tab 
     */
    private void buildTab() {
        JLabel bl = new JLabel(PTResUtil.getString("TablePropBordersBorder"));  //$NON-NLS-1$
        mBorderList = new BaseList(sBorderNames);
        // Fewer visible rows than names, so the list scrolls.
        mBorderList.setVisibleRowCount(15);
        mBorderList.setAutoscrolls(true);
        mBorderList.setBorder(BorderFactory.createEtchedBorder());
        AccessibilityUtil.makeComponentAccessible(mBorderList,
                bl, "TablePropBordersBorder", PTResUtil.getDefaultResourceBundle()); //$NON-NLS-1$

        JLabel sl = new JLabel(PTResUtil.getString("TablePropBordersStyle")); //$NON-NLS-1$
        mBorderLines = new JComboBox(sBorderLines);
        AccessibilityUtil.makeComponentAccessible(mBorderLines,
                sl, "TablePropBordersStyle", PTResUtil.getDefaultResourceBundle()); //$NON-NLS-1$

        JScrollPane listScroller = new JScrollPane(mBorderList);
        Dimension prefSize = listScroller.getPreferredSize();
        prefSize.width += 70; // widen the list
        listScroller.setPreferredSize(prefSize);

        mBorderLines.setRenderer(new ComboBoxRenderer());
        
        mColorButton = ControlUtil.createFillDropButton(false);

        mPreviewCanvas = new PreviewCanvas();
        mPreviewCanvas.addMouseListener(new BordersMouseHandler());
        JPanel decoPreview = PTBaseDialog.createSamplePanel(
                PTResUtil.getString("TablePropBordersBorders"), mPreviewCanvas, getDecoSampleVisSpec(), //$NON-NLS-1$
                new Dimension(330, 250));

        this.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gridc = new GridBagConstraints();

        gridc.fill = GridBagConstraints.HORIZONTAL;
        PTBaseDialog.addUsingGBL(this, bl, gridc, 0, 0, 2, 1,
                GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));

        gridc.fill = GridBagConstraints.BOTH;
        gridc.weightx = 1.0;
        gridc.weighty = 1.0;
        PTBaseDialog.addUsingGBL(this, listScroller,
                gridc, 0, 1, 2, 1, GridBagConstraints.NORTHWEST,
                new Insets(0, 5, 5, 5));

        gridc.weighty = 0.0;
        gridc.fill = GridBagConstraints.NONE;
        gridc.weightx = 0.0;
        PTBaseDialog.addUsingGBL(this, sl, gridc, 0, 2, 1, 1,
                GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));
        PTBaseDialog.addUsingGBL(this, mBorderLines, gridc, 0, 3,
                1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 5, 10, 5));

        PTBaseDialog.addUsingGBL(this, mColorButton, gridc, 1, 3, 1, 1,
                GridBagConstraints.NORTHWEST, new Insets(0, 10, 10, 5));

        // Give the preview panel some weight
        gridc.fill = GridBagConstraints.BOTH;
        gridc.weightx = 1.0;
        gridc.weighty = 1.0;
        PTBaseDialog.addUsingGBL(this, decoPreview, gridc, 2, 0, 1, 4,
                GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 5, 5));
    }

    /** Initialize tab */
    protected void initTab() {
        // Controls are defaulted and the properties loaded before the listeners are attached, so
        // this setup does not trigger updatePreview.
        initControlsAsDefault();
        mBordersProperties.initLoad();
        mBordersProperties.applyFakeBorderDecorationToDecoPreview();
        mBorderList.addListSelectionListener(this);
        mBorderLines.addActionListener(this);
        mColorButton.addActionListener(this);
        // Selecting after the listener is attached makes valueChanged load border 1's style into
        // the controls.
        mBorderList.setSelectedIndex(1);
    }

    /** Called by the dialog when the OK or Apply buttons are pressed */
    protected void applyTab(CompoundEdit compoundEdit, boolean justSave) {
        // add spec-undo (settings changed)
        if (mBordersProperties.getBorderAreas().length > 0) {
            // One spec undo is added whenever areas exist, even if none of them is dirty.
            mEditorInfo.getUndoManager().addSpecUndo();
        }
        // persist the new settings
        for (int i = 0; i < mBordersProperties.getBorderAreas().length; i++) {
            BordersProperties.BordersPropArea area = mBordersProperties.getBorderAreas()[i];

            // Null or clean areas are skipped. With justSave the area is not applied; only the
            // table look hashtable is updated.
            if (area != null && area.isDirty()) {
                if (!justSave) {
                    mBordersProperties.applyArea(i);
                }
                mBordersProperties.updateTableLookHashtable(compoundEdit,
                        i, PTResUtil.getString("TablePropUndoEditPresName"));
            }
        }
    }

    /** Called when help is requested */
    protected void launchHelp() {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_tableprop_borders");  //$NON-NLS-1$
    }

    /** Sets the component ordering for the dialog */
    protected void setComponentOrder() {
        mComponentOrder.add(mBorderList);
        mComponentOrder.add(mBorderLines);
        mComponentOrder.add(mColorButton);
    }

    /**  Initialize and render the controls to their default state */
    private void initControlsAsDefault() {
        mBorderLines.setSelectedIndex(0);
        mColorButton.setUserSelectedColor(Color.white);
    }

    /**
     * Set the dirty flag for this area to true 
     * 
     * @param area area to set dirty 
     */
    private void setDirty(int area) {

        mBordersProperties.getBorderAreas()[area].setDirty(true);

        setModifiedState(true);
        // Update the style XML as things change
        firePreviewXmlChangeEvent();
    }

    /**
     * Update the borders' colors and styles as required for the selected areas.
     * Update the dirty area. 
     * 
     * @param areas array of current selected indexes 
     */
    private void updatePreview(int[] areas) {

        for (int k = 0; k < areas.length; k++) // apply changed color and style
        // for each area in the selection
        {
            int selectedIndex = areas[k];
            // Several list indices can share one object area, so dirtiness is tracked by area
            // while the preview is updated by list index.
            int baseDeco = mBordersProperties.getObjectArea(selectedIndex);
            // The color always comes from the button, even when the style is mixed.
            Color color = mColorButton.getUserSelectedColor();
            BorderLineType line = (BorderLineType) mBorderLines.getSelectedItem();
            // with no style selected each border keeps its own style
            BorderStyleType type = (line != null) ? line.mStyleType
                    : getBorderStyle(mBordersProperties.getBorderAreas()[baseDeco].getBorderStyleHolder(), selectedIndex);
            // update preview
            mBordersProperties.updatePreview(selectedIndex, color, type);
            // update the border object settings
            setDirty(baseDeco);
        }
    }

    /**
     * Load the border style for the selected table borders to the controls. 
     * The selection might contain borders with different styles. 
     * 
     * @param areas array of current selected indexes. 
     */
    private void loadStyleToControls(int[] areas) {
        // Listening is off while the controls are reset and filled, so the resulting combo and
        // color events do not reach updatePreview and overwrite the selected borders.
        mDoListening = false;
        initControlsAsDefault(); // need a fresh slate
        // colour & type are taken from the first selected border
        Color color = null;
        BorderStyleType type = null;
        boolean syncType = true;

        for (int k = 0; k < areas.length; k++) {
            int selectedIndex = areas[k];
            int baseDeco = mBordersProperties.getObjectArea(selectedIndex);
            BordersProperties.BorderStyleHolder bsh = mBordersProperties.getBorderAreas()[baseDeco].getBorderStyleHolder();
            Color tmpColor = getBorderColor(bsh, selectedIndex);
            if (k == 0) {
                color = tmpColor;
            }
            BorderStyleType tmpType = getBorderStyle(bsh, selectedIndex);
            if (k == 0) {
                type = tmpType;
            }
            // Stops at the first border whose style differs from the first one; color is still
            // taken only from the first border.
            if (tmpType != type) {
                syncType = false;
                break;
            }
        }

        // A null color leaves the white set by initControlsAsDefault.
        if (color != null) {
            // a fully transparent color is shown as transparent white
            if (color.getAlpha() == 0) {
                // Any fully transparent color, whatever its RGB, is shown as transparent white.
                mColorButton.setUserSelectedColor(new Color(255, 255, 255, 0));
            } else {
                mColorButton.setUserSelectedColor(color);
            }
        }

        // if there was more than one type encountered: don't select one
        if (syncType && type != null) {
            mBorderLines.setSelectedIndex(getBorderLineIndex(type));
        } else if (!syncType && type != null) {
            // Clearing the selection tells updatePreview to keep each border's own style.
            mBorderLines.setSelectedItem(null);
        }
        mDoListening = true;
    }

    /**
     * Returns the index of the border line based on style type
     * 
     * @param type BorderStyleType for the current area
     * @return index of specific border index for current style 
     */
    private int getBorderLineIndex(BorderStyleType type) {
        // Falls back to 0, the NONE entry, when no item has the given type.
        int index = 0;
        for (int i = 0; i < mBorderLines.getModel().getSize(); i++) {
            if (((BorderLineType) mBorderLines.getItemAt(i)).mStyleType == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Get the BorderStyleType value for the current borderStyleHolder.
     * 
     * @param borderStyleHolder Holder for various borderStyleType enums
     * @param indexSelected current index selected
     * @return BorderStyleType value for current index selection
     */
    private BorderStyleType getBorderStyle(BordersProperties.BorderStyleHolder borderStyleHolder, int indexSelected) {
        BorderStyleType styleType = null;
        if (borderStyleHolder == null) {
            return styleType;
        }

        // Maps a border list index (0 to 18) to one of the four style slots in the holder.
        // getBorderColor uses the same mapping, and both must change together. An index outside 0
        // to 18, or a null holder, gives null.
        switch (indexSelected) {
        case 0:
        case 3:
        case 7:
        case 15:
            styleType = borderStyleHolder.getBorderType(0);
            break;

        case 1:
        case 5:
        case 13:
            styleType = borderStyleHolder.getBorderType(1);
            break;

        case 2:
        case 6:
        case 9:
        case 14:
        case 17:
        case 18:
            styleType = borderStyleHolder.getBorderType(3);
            break;

        case 4:
        case 8:
        case 10:
        case 11:
        case 12:
        case 16:
            styleType = borderStyleHolder.getBorderType(2);
            break;
        default:
            break;

        }
        return styleType;
    }

    /**
     * Get the Color value for the current borderStyleHolder.
     * 
     * @param borderStyleHolder Holder for the border colors
     * @param indexSelected current index selected
     * @return Color value for current index selection
     */
    private Color getBorderColor(BordersProperties.BorderStyleHolder borderStyleHolder, int indexSelected) {
        Color color = null;
        if (borderStyleHolder == null) {
            return color;
        }

        // Same index-to-slot mapping as getBorderStyle.
        switch (indexSelected) {
        case 0:
        case 3:
        case 7:
        case 15:
            color = borderStyleHolder.getColor(0);
            break;

        case 1:
        case 5:
        case 13:
            color = borderStyleHolder.getColor(1);
            break;

        case 2:
        case 6:
        case 9:
        case 14:
        case 17:
        case 18:
            color = borderStyleHolder.getColor(3);
            break;

        case 4:
        case 8:
        case 10:
        case 11:
        case 12:
        case 16:
            color = borderStyleHolder.getColor(2);
            break;
        default:
            break;

        }
        return color;
    }

    /**
     * Determines the border index value based on the point in the view
     * 
     * @param point Value of the mouse 
     * @return border index 
     */
    private int determineBorderIndex(Point point) {
        
        int KFUZZ = 3; // 3 pixel offset for user clicks

        int borderIndex = -1;

        // Hit rectangles are in unscaled preview coordinates, so the mouse point is converted
        // before any comparison.
        point = mPreviewCanvas.convertToUnscaledPoint(point);

        // Get a list of all the hit rects in the current preview
        Collection hitRects = mPreviewCanvas.getHitInfos();
        Iterator it = hitRects.iterator();

        // Will be used to quickly determine whether we're appearing on a
        // row dim.
        ArrayList rowLevelRects = getDimRects(true);
        ArrayList colLevelRects = getDimRects(false);

        // iterate through hit rect ...
        for (int i = 0; i < hitRects.size(); i++) {
            // The iterator advances only here, at the top of each pass, so the continue further
            // down still moves on to the next hit info.
            EditorHitInfo ehi = (EditorHitInfo) it.next();
            String subType = ehi.getSubType();
            Specification spec = ehi.getSpecification();
            // A click counts as on an edge when it lies within KFUZZ pixels of it on either side,
            // e.g. an edge at x = 100 matches clicks from x = 97 to x = 103.
            Rectangle hitRect = ehi.getRectangle();
            // the edge values are tested against the position clicked by the user
            double edgeXMax = hitRect.getMaxX();
            double edgeX = hitRect.getX();
            double edgeY = hitRect.getY();
            double edgeYMax = hitRect.getMaxY();
            boolean isEdgeXMax = edgeXMax >= point.x - KFUZZ
                    && edgeXMax <= point.x + KFUZZ;
            boolean isEdgeX = edgeX >= point.x - KFUZZ && edgeX <= point.x + KFUZZ;
            boolean isEdgeY = edgeY >= point.y - KFUZZ && edgeY <= point.y + KFUZZ;
            boolean isEdgeYMax = edgeYMax >= point.y - KFUZZ
                    && edgeYMax <= point.y + KFUZZ;

            // check for the main bubble frame
            if (spec instanceof VisualizationSpecification) {
                if (isEdgeY) {
                    borderIndex = 7;
                    break;
                }
                if (isEdgeX) {
                    borderIndex = 5;
                    break;
                }
                if (isEdgeXMax) {
                    borderIndex = 6;
                    break;
                }
                if (isEdgeYMax) {
                    borderIndex = 8;
                    break;
                }
                // check for general frame
            } else if (spec instanceof GraphSpecification
                    && !"cell".equals(subType)) { //$NON-NLS-1$
                if (isEdgeY) {
                    borderIndex = 3;
                    break;
                }
                if (isEdgeX) {
                    borderIndex = 1;
                    break;
                }
                if (isEdgeXMax) {
                    borderIndex = 2;
                    break;
                }
                if (isEdgeYMax) {
                    borderIndex = 4;
                    break;
                }
                // check for general label frame
            } else if (spec instanceof LabelFrameSpecification) {
                LabelPurposeType purpose = ((LabelFrameSpecification) spec).getLabelChild().getLabelPurpose();
                // A title matches on its bottom edge; layer and sub-subtitle labels match on their
                // top edge.
                if ((purpose == LabelPurposeType.TITLE && isEdgeYMax)
                        ||
                // TABLE_LAYOUT, is handled below
                        (purpose == LabelPurposeType.LAYER || purpose == LabelPurposeType.SUB_SUB_TITLE)
                        && isEdgeY) {
                    borderIndex = 0;
                    break;
                }
                // check for table layout - wrapping the actual table
            } else if (spec instanceof TableLayoutSpecification) {
                // Only the right and bottom edges of the table layout are selectable; its top and
                // left edges fall through to other hit infos.
                if (isEdgeXMax) {
                    borderIndex = 9;
                    break;
                }
                if (isEdgeYMax) {
                    borderIndex = 10;
                    break;
                }
                // check for major ticks on category facet levels
            } else if (spec instanceof MajorTicksSpecification) {
                FacetLevelSpecification facetLevelSpec = (FacetLevelSpecification) (spec.findAncestorOfType(FacetLevelSpecification.class));
                // if we're dealing with a row major tick
                if (GeneralPreview.isOnRowHeader(facetLevelSpec)
                        && BaseTableProperties.isCategoryFacetLevel(facetLevelSpec)) {
                    boolean isInnerMost = GeneralPreview.isInnerMost(facetLevelSpec, true);
                    // The right edge selects index 14 only for a row level that is not the
                    // innermost.
                    if (isEdgeXMax && !isInnerMost) // not the innermost level
                    {
                        borderIndex = 14;
                        break;
                    }
                    // Ticks one pixel wide are ignored here and in getDimRects.
                    if (isEdgeX && hitRect.width > 1)
                    {
                        // a tick of the innermost level counts only once
                        // the 6th facet level is visible
                        if (isInnerMost && !GeneralPreview.isFacetLevel6Visible()) {
                            // A tick of the innermost level is skipped, rather than matched, until
                            // the 6th facet level is visible.
                            continue;
                        } else {
                            borderIndex = 13;
                            break;
                        }
                    }
                    // if we're dealing with a col major tick
                } else if (!GeneralPreview.isOnRowHeader(facetLevelSpec)
                        && BaseTableProperties.isCategoryFacetLevel(facetLevelSpec) && hitRect.width > 1) {
                    if (isEdgeY) {
                        borderIndex = 15;
                        break;
                    }
                    if (isEdgeYMax && !GeneralPreview.isInnerMost(facetLevelSpec, false)) {
                        borderIndex = 16;
                        break;
                    }
                }
                // if we're dealing with intervals ...
            } else if (spec instanceof IntervalSpecification) {
                // check for row outer line
                Iterator it2 = rowLevelRects.iterator();
                while (it2.hasNext()) {
                    Rectangle rec2 = (Rectangle) it2.next();
                    if (rec2.getMaxY() >= point.y - KFUZZ
                            && rec2.getMaxY() <= point.y + KFUZZ) {
                        borderIndex = 12;
                        break;
                    }
                }
                // The break inside the while loop leaves only that loop; this check then ends the
                // outer for loop.
                if (borderIndex > -1) {
                    break;
                }
                Iterator it3 = colLevelRects.iterator();
                while (it3.hasNext()) {
                    Rectangle rec3 = (Rectangle) it3.next();
                    if (rec3.getMaxX() >= point.x - KFUZZ
                            && rec3.getMaxX() <= point.x + KFUZZ) {
                        borderIndex = 18;
                        break;
                    }
                }
                if (borderIndex > -1) {
                    break;
                }
                // general intervals
                // check horizontal line  
                if (isEdgeYMax) {
                    borderIndex = 11;
                    break;
                }
                if (isEdgeXMax)
                {
                    borderIndex = 17;
                    break;
                }
            }
        }
        return borderIndex;
    }

    /**
     * Collects the major tick rectangles of the non-innermost category
     * facet levels of the row or column header. 
     * 
     * @param rows true for the row header, false for the column header 
     * @return list of the matching tick rectangles
     */
    private ArrayList<Rectangle> getDimRects(boolean rows) {
        // Only outer (non-innermost) category levels wider than one pixel are collected; these are
        // the rectangles that interval clicks are tested against for indices 12 and 18.
        ArrayList<Rectangle> al = new ArrayList<Rectangle>();
        Collection hitRects = mPreviewCanvas.getHitInfos();
        Iterator it = hitRects.iterator();
        for (int i = 0; i < hitRects.size(); i++) {
            EditorHitInfo ehi = (EditorHitInfo) it.next();
            Specification spec = ehi.getSpecification();
            Rectangle hitRect = ehi.getRectangle();
            // if we're dealing with major ticks ...
            if (spec instanceof MajorTicksSpecification) {
                FacetLevelSpecification facetLevelSpec = (FacetLevelSpecification) (spec.findAncestorOfType(FacetLevelSpecification.class));
                boolean isOnRow = GeneralPreview.isOnRowHeader(facetLevelSpec);
                boolean isCategoryFacetLevel = BaseTableProperties.isCategoryFacetLevel(facetLevelSpec);
                // if we're dealing with a row major tick
                if (rows) {
                    if (isOnRow
                            && isCategoryFacetLevel
                            && !GeneralPreview.isInnerMost(facetLevelSpec, true)
                            && hitRect.width > 1) {
                        al.add(hitRect);
                    }
                    // if we're dealing with a col major tick
                } else {
                    if (!isOnRow
                            && isCategoryFacetLevel
                            && !GeneralPreview.isInnerMost(facetLevelSpec, false)
                            && hitRect.width > 1) {
                        al.add(hitRect);
                    }
                }
            }
        }
        return al;
    }

    /**
     * Hide the color button popup window 
     */
    public void hideColorPopup() {
        mColorButton.hidePopup();
    }

    /**
     * Handler to apply preview updates on a DropApplyEvent 
     * or a change of the border line style.
     */
    public void actionPerformed(ActionEvent event) {
        // Events are ignored while loadStyleToControls is filling the controls.
        if (mDoListening) {
            Object evMan = event.getSource();
            // A DropApplyEvent comes from the color button.
            if (event instanceof DropApplyEvent) {
                updatePreview(mBorderList.getSelectedIndices());
            } else if (evMan == mBorderLines) {
                updatePreview(mBorderList.getSelectedIndices());
            }
        }
    }

    /**
     * Handler to load the style of the selected borders 
     * into the controls
     */
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events are ignored. An empty selection, as after a click that hits no border,
        // leaves the controls unchanged.
        if (!e.getValueIsAdjusting()) {
            int[] selected = mBorderList.getSelectedIndices();
            if (selected.length > 0) {
                loadStyleToControls(selected);
                
                // Return the focus to the list
                mBorderList.requestFocusInWindow();
            }
        }
    }

    /**
     * Returns the border style type shown by the line image 
     * at the given index. 
     * 
     * @param index
     * @return type - NONE for an unknown index  
     */
    private static BorderStyleType getBorderStyleTypeForImage(int index) {
        BorderStyleType type = BorderStyleType.NONE;

        // Indices match the order of sBorderLines; any other index yields NONE.
        switch (index) {
        case 0:
            type = BorderStyleType.NONE;
            break;
        case 1:
            type = BorderStyleType.SOLID;
            break;
        case 2:
            type = BorderStyleType.DASHED;
            break;
        case 3:
            type = BorderStyleType.THICK;
            break;
        case 4:
            type = BorderStyleType.THIN;
            break;
        case 5:
            type = BorderStyleType.DOUBLE;
            break;
        }

        return type;
    }

    /**
     * An item of the border line style combo box
     * 
     */
    static class BorderLineType {
        BorderStyleType mStyleType;
        ImageIcon mImageIcon;

        
        /**
         * Border line type.  
         * @param icon The icon
         * @param type The style type.
         */
        BorderLineType(ImageIcon icon, BorderStyleType type) {
            mImageIcon = icon;
            mStyleType = type;
        }
        
        /**
         * Returns a string representation of this object.
         * @return The string.
         * @see java.lang.Object#toString()
         */
        public String toString() {
            String resStr;
            // An item without an icon, i.e. the NONE entry, shows the resource text in parentheses
            // instead of a style name.
            if (mImageIcon == null) {
                resStr = "(" + UIToolResUtil.getString("IDS_DIMENSIONS_VARTYPE_NONE") + ")";  //$NON-NLS-1$
            } else {
                resStr = mStyleType.toString();
            }
            return resStr;
        }
    }

    /**
     * Selects the border the user clicks in the preview.
     */
    class BordersMouseHandler extends MouseAdapter {

        /**  Update the selected border and scroll it into view */
        public void mouseClicked(MouseEvent e) {
            int index = determineBorderIndex(e.getPoint());
            // got nothing
            if (index < 0) {
                mBorderList.clearSelection();
            } else {
                mBorderList.setSelectedIndex(index);
                // Scrolls the list, since not all entries are visible at once.
                mBorderList.ensureIndexIsVisible(index);
            }
        }
    }
    
    /**
     * Renders the border line icons, or the text for items 
     * without an icon.
     * 
     */
    class ComboBoxRenderer extends JLabel implements ListCellRenderer {
        public ComboBoxRenderer() {
            setOpaque(true);
            setVerticalAlignment(JLabel.CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            if (value instanceof BorderLineType) {
                // The renderer is reused for every cell, so both icon and text are set on each
                // call to clear the previous cell's state.
                ImageIcon imageIcon = ((BorderLineType) value).mImageIcon;
                if (imageIcon != null) {
                    setIcon(imageIcon);
                    setText(null);
                } else {
                    setIcon(null);
                    setText(value.toString());
                }
            } else {
                // A null value, shown when mixed styles leave the combo without a selection,
                // renders as empty.
                setText((value != null) ? value.toString() : null);
                setIcon(null);
            }

            return this;
        }
        
        /**
         * Sets the text, prepared for bidi rendering if required.
         */
        public void setText(String text) {
            // Empty and null text skip bidi preparation.
            if (ComponentState.isBtdRtlOrLtr() && text != null
                    && text.length() > 0) {
                super
                        .setText(ComponentState.prepareStringForBidiRendering(text));
            } else {
                super.setText(text);
            }
        }

        /**
         * Returns the text without bidi direction marks.
         */
        public String getText() {
            // Callers get the text without the direction marks added by setText.
            String text = super.getText();
            if (ComponentState.isBtdRtlOrLtr() && text != null
                    && text.length() > 0) {
                return ComponentState.removeBidiDirectionMarks(text);
            } else {
                return text;
            }
        }

    }

}
