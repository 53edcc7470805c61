package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.CharacterIterator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Keymap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;

/**
 * <pre>
 *          In place editing with a JTextPane - with caret and
 *          auto-grow capabilities.
 *          </pre>
 *
 *  See: InPlaceEditHandler
 *
 */
public class InPlaceEditor implements KeyEventDispatcher, FocusListener {
    
    //normal text edit - no frames anywhere
    public static final int TEXTEDIT_NORMAL = 0;
    
    //text edit in a label frame
    public static final int TEXTEDIT_FRAMED = 1;

    //widening the cell boundaries to fit contents
    public static final int TEXTEDIT_WIDEN = 2;
    
    private static final int X_SCROLLER_EXTRA = 4;
    
    private static final int Y_SCROLLER_EXTRA = 2;
    
    private static final int UNKNOWN_ALIGN = 400;

    /**
     * Static, so all editors share one pane and scroller. Each initializeTextControl() replaces
     * them and cancelEdit() nulls them, so only one in-place edit can be live at a time.
     */
    private static JTextPane mEditingComponent = null;
    private static JScrollPane mEditScroller = null;
    private static boolean isEditing = false;
    
    private Dimension mOriginalSize = null;
    private IPvtSelectItem mSelItem;
    private PTInfo mInfo = null;
    private ItemInfo mTextInfo = null;
    private boolean mIsFramedLabel = false;
    private boolean mUseAutoGrow = false;
    private boolean mCancelEdit = false;
    private InPlaceEditHandler mEditHandler; //the instance of InPlaceEditHandler knows how to do the actual update for each case
    private Specification mSpec; 
    private Action mEnterAction = null;
    private Action mShiftEnterAction = null;
    private Action mCtrlEnterAction = null;

    
    /**
     * Constructor for setting up in-place editing of any type of table cell (or other editable object)
     * 
     * @param selItem
     * @param info
     * @param editHandler
     */
    public InPlaceEditor(IPvtSelectItem selItem, PTInfo info, InPlaceEditHandler editHandler) {
        this.mSelItem = selItem;
        mTextInfo = EditorUtil.getLabelingItemInfo(info, mSelItem);
        this.mInfo = info;
        assert editHandler!=null;
        this.mEditHandler = editHandler;
        Init();
    }
    /**
     * Constructor for setting up in-place editing of any type of table cell (or other editable object)
     * 
     * @param selItem
     * @param spec
     * @param info
     * @param editHandler
     */
    public InPlaceEditor(IPvtSelectItem selItem, Specification spec, PTInfo info, InPlaceEditHandler editHandler) {
        this.mSelItem = selItem;
        this.mSpec = spec;
        mTextInfo = EditorUtil.getLabelingItemInfo(info, mSelItem);
        this.mInfo = info;
        assert editHandler!=null;
        this.mEditHandler = editHandler;
        Init();
    }
    
    public String getItemName() {
        return (mSelItem == null) ? "" : mSelItem.getName();
    }
    
    void Init() {
        
    }
    
    /**
     * Creates and sets up the text pane and its scroller for in place editing.
     */
    private void initializeTextControl() {
        
        // A new pane and scroller are built for every edit, replacing any earlier static ones.
        mEditingComponent = new JTextPane();
        //default visibility
        mEditingComponent.setVisible(false);
        mEditingComponent.addKeyListener(new aKeyListener());
        mEditingComponent.addMouseListener(new EditMouseListener());
        mEditingComponent.addFocusListener(this);
        
        //Add to scroller - in place edting uses a ScrollPane to get the
        //scrollbar functionality.
        mEditScroller = new JScrollPane(mEditingComponent);
        mEditScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mEditScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        //border color
        mEditScroller.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Menu.selectionBackground")));
        //Set ChangeListener for ViewPort changes (used with Scrollbar)
        mEditScroller.getViewport().addChangeListener(new EditViewPortChangeHandler());
        
        // Clears any earlier cancel so getText() returns the new text. Selections are cleared and
        // redrawn before editing; commitEdit re-adds the edited item.
        mCancelEdit = false;
        isEditing = true;
        
        //clear the current picture of selections
        mInfo.getSelectionMgr().clear();
        mInfo.getImageComponent().refreshSelections();
    }
    
    /**
     * returns true if editing is in progress, false otherwise
     *
     * @return 
     */
    public static boolean isEditing() {
        return isEditing;
    }
    
    /**
     *  This version of the method assumes the selection has been made and we are starting to edit
     *  
     *  Note that there is a critical line at the end "mInfo.setTextEditor(this);" which connects
     *  the caller's instance of "this" to the PTInfo object.
     * @param editType 
     * @param caretPos 
     * @see #initializeTextControl() for specific function details 
     */
    public void handleEdit(int caretPos, int editType) {
        mIsFramedLabel = (editType == TEXTEDIT_FRAMED);
        mUseAutoGrow = (editType == TEXTEDIT_WIDEN);
        // Returning here leaves isEditing false and registers no editor. The same holds when the
        // item has no shape.
        if (mTextInfo == null) {
            //Error
            return;
        }
        Point cp = null;
        if (mIsFramedLabel) {
            // Framed labels use the selection item's bounds; other items use the first text
            // shape's bounds.
            mOriginalSize = new Dimension((int) mSelItem.getBounds().getWidth(), (int) mSelItem.getBounds().getHeight());
            cp = new Point((int) mSelItem.getBounds().getX(), (int) mSelItem.getBounds().getY());
        } else {
            Shape[] s = (Shape[]) mTextInfo.get(ItemInfo.SHAPE_KEY);
            if (s == null || s.length <= 0) {
                return;
            }
            Rectangle b = s[0].getBounds();
            mOriginalSize = new Dimension(b.width, b.height);
            cp = new Point(b.x, b.y);
        }

        if (mOriginalSize == null) {
            PvtLogger.severe("InPlaceEditor", "handleEdit()", "Error in InPlaceEditor.HandleEdit() - EditInfo returns null size or position");
            return;
        }
        initializeTextControl();
        Font f = (Font) mTextInfo.get(ItemInfo.FONT_KEY);

        if (mUseAutoGrow) {

            //Adjust offset to approximate outer text bounds
            int pointSize = (f != null) ? f.getSize() : 10;
            // Example: a 12pt font gives x 2 and y 3; the default 10 gives 1 and 2.
            int cpxAdj = (int) (pointSize / 6.0);
            int cpyAdj = (int) (pointSize / 4.0);

            //Leave room for borders
            mOriginalSize.width = mOriginalSize.width + 4;
            // Adds 4 to the width and 6 to the height for the border.
            mOriginalSize.height = mOriginalSize.height + 6;

            //Adjust offset to approximate outer text bounds
            cp.y = cp.y - cpyAdj;
            cp.x = cp.x - cpxAdj;

        }
        if (mSpec == null) {
        	mSpec = mInfo.getVisualizationSpecification().getSpecification(mSelItem.getName());
        }
        
        //For Data cells, get the correct (current value) for editing
        String cellValue = EditorUtil.getSelectedCellValue(mSelItem, mInfo);
        // An empty cell value falls back to the caption's styled content, and a null result
        // becomes "", so the later length checks always have a string.
        if (cellValue == null || cellValue.length() == 0) {
            //Use the text from the caption item.
        	cellValue = CharacterUtil.characterIteratorToString((CharacterIterator) mTextInfo.get(ItemInfo.CONTENT_KEY_STYLED));
        }        
        if (cellValue  == null) {
        	cellValue = "";
        }

        mEditingComponent.setMargin(new Insets(0, 0, 0, 0));
        SimpleAttributeSet attribs = new SimpleAttributeSet();

        //Alignment could be different based on cell location
        int align = getAlignment(mTextInfo, ItemInfo.ALIGNMENT_X_KEY);
        StyleConstants.setAlignment(attribs, align);
        mEditingComponent.setParagraphAttributes(attribs, false);

        mEditingComponent.setText(cellValue);

        mEditingComponent.setSelectedTextColor(SystemColor.textHighlightText);
        //Allow for empty cell to start editing
        if (cellValue.length() > 0) {
            Color fg = (Color) mTextInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);
            // Only use foreground color if it is not #00000000
            // which is a color specified for e.g. a whole and
            // thus should have been inherited from a parent.
            if (fg.getAlpha() > 0) {
                // Only opaque pure white is matched, since getRGB includes alpha. XOR with
                // 0xFFFFFF flips the RGB and keeps alpha, so white becomes black.
                if (fg.getRGB() == Color.white.getRGB()) {
                    int invertedRGB = 0xFFFFFF;
                    fg = new Color(fg.getRGB() ^ invertedRGB);
                }
                mEditingComponent.setForeground(fg);
            }
        }
        mEditingComponent.setSelectionColor(SystemColor.textHighlight);
        mEditingComponent.setCaretColor(Color.RED);

        mEditingComponent.setFont(f);
        
        // A caret position of 0 or less selects all text. Larger values are clamped to the text
        // length, since setCaretPosition rejects positions past the end.
        if (caretPos > 0) {
            //Keep the caret within the text
            mEditingComponent.setCaretPosition(Math.min(caretPos,cellValue.length())); 
        } else {
            //Select all when starting edit via mouse click
            mEditingComponent.selectAll();
        }

        //New size for the Scroller
        Dimension scrollSize = new Dimension(mOriginalSize.width, mOriginalSize.height);
        //Set the scroller size
        mEditScroller.setSize(scrollSize);

        // The canvas point is shifted by (6,6) before it is added and converted. The converted
        // component point is then moved back by 6 horizontally and 4 vertically.
        cp.translate(6,6);
        mInfo.getImageComponent().addComponent(mEditScroller, cp);
        Point xlatePt = mInfo.getImageComponent().canvasPointToComponentPoint(cp);
        xlatePt.translate(-6,-4);
        
        // Framed labels take their height from the frame spec. Other items keep their shape
        // position, and auto-grow widens the editor at once to fit the starting text.
        if(mIsFramedLabel) {
            setTextPanePosition(mOriginalSize, xlatePt);
        } else {
            mEditScroller.setLocation(xlatePt.x, xlatePt.y);
            
            if(mUseAutoGrow) {
                adjustWidthForAxisText();
            }
        }
            
        mEditScroller.setVisible(true); //scroller
        mEditingComponent.setVisible(true); //editing pane
        mEditingComponent.requestFocus();
        // Registering here is what links this editor to the PTInfo. It comes last, after the pane
        // is visible and focused.
        mInfo.setTextEditor(this);
    }
    
    
    /**
     * The scroller width is the given width. Its height is the larger of the given height and the
     * frame spec height (0 when unset). The offsets are both 0 here.
     */
    private void setTextPanePosition(Dimension newSize, Point locationPt) {

        //Offsets for frame editing
        int xoff = 0;
        int yoff = 0;

        //Get the preferred pane size
        Dimension paneSize = mEditingComponent.getPreferredSize();

        paneSize.width += X_SCROLLER_EXTRA;
        paneSize.height += Y_SCROLLER_EXTRA;
        
        //Move location according to offsets
        locationPt.x += xoff;
        locationPt.y += yoff;

        //Set location of the Scroller
        mEditScroller.setLocation(locationPt.x, locationPt.y);
        
        //The pane height will be the value found by the frame definition
        int pHeight = Math.max(newSize.height, getFrameHeight()); //Adjust as needed
        
        pHeight = pHeight - (2 * yoff);
        
        //The pane width is also from the frame - adjust for offsets
        int pWidth = newSize.width - (2 * xoff);

        //Size the scroller
        mEditScroller.setSize(pWidth, pHeight);
    }
    
    
    /**
     * Only ever grows: nothing changes until the preferred width plus 14 reaches the original
     * width, so the editor never shrinks below the cell.
     */
    private void adjustWidthForAxisText() {

        Dimension paneSize = mEditingComponent.getPreferredSize();

        paneSize.width += 14;
        paneSize.height += 6;
        
        //We allow x size to change only (width)
        if (paneSize.width >= mOriginalSize.width) {

            Point loc = mEditScroller.getLocation();
            Dimension newSize = mEditScroller.getSize();
            int align = getAlignment(mTextInfo, ItemInfo.ALIGNMENT_X_KEY);
            Component parent = mEditScroller.getParent();

            //Grow the width
            Dimension size = new Dimension(paneSize.width, paneSize.height);

            //Determine size change
            int dx = size.width - newSize.width;
            // With a maximum attached width defined, the location is not shifted (dx is 0) and the
            // width is capped at that maximum.
            int maxWidth = getMaxAttachedTextWidth();
            if (maxWidth>0){
                dx = 0;
            }

            //Shift the location according to the alignment
            switch (align) {
                case StyleConstants.ALIGN_CENTER:
                    //Grow both sides but stay centered
                    loc.x = loc.x - (dx / 2);
                    break;
                case StyleConstants.ALIGN_RIGHT:
                case UNKNOWN_ALIGN:
                    //Grow to left
                    loc.x = loc.x - dx;
                    break;
                case StyleConstants.ALIGN_LEFT:
                default:
                    break;
            }

            Dimension parentSize = parent.getSize();

            // Without a maximum width, keep the right edge inside the parent; the next step keeps
            // x from going negative.
            if (maxWidth == 0){
                //Keep in parent bounds
                loc.x = Math.min(parentSize.width - paneSize.width, loc.x);
            }

            //Keep positive
            loc.x = Math.max(0, loc.x);

            //Ensure max size for display
            size.width = Math.min(parentSize.width - loc.x, size.width);
            if (maxWidth > 0){
                size.width = Math.min(maxWidth, size.width);
            }

            mEditScroller.setLocation(loc);
            mEditScroller.setSize(size);
        }
    }

    /**
     * @return the defined width that attached text should not exceed, 0 if none is defined
     */
    private int getMaxAttachedTextWidth() {
        // Only a label whose parent is a point guide can define this limit. The length value is
        // truncated to int, and its unit is not checked.
        int maxAttachedTextWidth = 0;
        Specification spec = mInfo.getVisualizationSpecification().getSpecification(mTextInfo.getId());
        if (spec instanceof LabelSpecification){
            Specification parent = spec.getParent();
            if (parent instanceof PointGuideSpecification) {
                StyleSpecification style = (StyleSpecification) ((LabelSpecification) spec).getStyle();
                if (style != null) {
                    Length length = style.getTextMaxAttachedWidth();
                    if (length != null) {
                        maxAttachedTextWidth = (int) length.getValue();
                    }
                }
            }
        }
        return maxAttachedTextWidth;
    }

    /**
     * Runs when the viewport's view height changes. Height is the preferred height plus 6 for
     * borders, but never less than the frame height.
     */
    private void adjustEditHeight() {

        Dimension paneSize = mEditingComponent.getPreferredSize();

        //Allow room for borders to be enforced
        paneSize.height = (paneSize.height + 6);

        //Minimum height allotted by frame (text could exceed!)
        int fixedHeight = getFrameHeight();

        //Use preferred size unless it is less than the frame
        int pHeight = Math.max(paneSize.height, fixedHeight);

        //Current edit scroller values
        Point loc = mEditScroller.getLocation();
        Component parent = mEditScroller.getParent();
        Dimension newSize = mEditScroller.getSize();
        Dimension parentSize = parent.getSize();

        //Keep in parent bounds along Y axis
        if (loc.y + newSize.height > parentSize.height) {
            loc.y = parentSize.height - newSize.height - 2;
        }
        newSize.height = Math.min(parentSize.height - loc.y, pHeight);

        //Update
        mEditScroller.setLocation(loc);
        mEditScroller.setSize(newSize);

        //Update the visualization spec
        updateLocation(pHeight, parent.getSize().height);
    }

    /**
     * Determine the size set for the height of the text frame
     * @return the set height or 0 (not set in spec)
     */
    private int getFrameHeight() {
        // If any location has a HEIGHT part, uses the first HEIGHT with a FIXED method, or 0 if
        // none is FIXED. Otherwise TOP and BOTTOM fixed values are read as percentages of the
        // scroller parent's height. Example: top 10, bottom 40, parent 300 gives 90. The scroller
        // must already be added to a parent.
        int height = 0;
        Specification spec = mInfo.getVisualizationSpecification().getSpecification(mTextInfo.getId());
        if (spec != null && spec.getParent() instanceof LabelFrameSpecification) {
            LocationSpecification[] locSpecs = ((LabelFrameSpecification) spec.getParent()).getLocations();
            boolean useHeight = false;
            for (LocationSpecification loc : locSpecs) {
                LocationPartType partType = loc.getPart();
                if (LocationPartType.HEIGHT == partType) {
                    useHeight = true;
                }
            }
            if (useHeight) {
                for (LocationSpecification loc : locSpecs) {
                    LocationPartType partType = loc.getPart();
                    if (LocationPartType.HEIGHT == partType) {
                        LocationMethodType locMethod = loc.getMethod();
                        if (LocationMethodType.FIXED == locMethod) {
                            height = (int) loc.getFixedValue().getValue();
                            break;
                        }
                    }
                }
            } else {
                int fTop = 0;
                int fBottom = 0;
                for (LocationSpecification loc : locSpecs) {
                    LocationPartType partType = loc.getPart();
                    if (LocationPartType.TOP == partType && loc.getFixedValue() != null) {
                        fTop = (int) loc.getFixedValue().getValue();
                    } else if (LocationPartType.BOTTOM == partType && loc.getFixedValue() != null) {
                        fBottom = (int) loc.getFixedValue().getValue();
                    }
                }
                height = (int) ((fBottom - fTop) / 100.0f * ((Component) mEditScroller.getParent()).getSize().height);
            }
        }
        return height;
    }

    /**
     * @param calcRowHeight - calculated height for text contents
     * @param parentRowHeight - height of row in parent
     */
    private void updateLocation(int calcRowHeight, int parentRowHeight) {
        //Update the visualization specification if editing a label frame
        if (mIsFramedLabel) {
            Specification spec = mInfo.getVisualizationSpecification().getSpecification(mTextInfo.getId());
            if (spec != null && spec.getParent() instanceof LabelFrameSpecification) {
                LocationSpecification[] locSpecs = ((LabelFrameSpecification) spec.getParent()).getLocations();
                boolean useHeight = false;
                for (LocationSpecification loc : locSpecs) {
                    LocationPartType partType = loc.getPart();
                    if (LocationPartType.HEIGHT == partType) {
                        useHeight = true;
                    }
                }
                if (useHeight) {
                    for (LocationSpecification loc : locSpecs) {
                        LocationPartType partType = loc.getPart();
                        if (LocationPartType.HEIGHT == partType) {
                            // Writes the first HEIGHT entry whatever its method, whereas
                            // getFrameHeight() only reads a HEIGHT entry whose method is FIXED.
                            loc.setFixedValue(new Length(calcRowHeight, UnitType.PX));
                            break;
                        }
                    }
                } else {
                    // Inverse of the percentage branch in getFrameHeight(). Integer division, so
                    // parentRowHeight must be non-zero. Example: calc 90, parent 300 gives 30;
                    // with top at 10 the bottom becomes 40%.
                    int oldPercent = 100 * calcRowHeight / parentRowHeight;
                    LocationSpecification locBottom = null;
                    Length fTop = null;
                    for (LocationSpecification loc : locSpecs) {
                        LocationPartType partType = loc.getPart();
                        if (LocationPartType.TOP == partType) {
                            fTop = loc.getFixedValue();
                        } else if (LocationPartType.BOTTOM == partType) {
                            locBottom = loc;
                        }
                    }
                    // Bottom is rewritten only when TOP has a fixed value and a BOTTOM entry
                    // exists; otherwise the spec is left unchanged.
                    if (fTop != null && locBottom != null) {
                        int newPercent = (int) (fTop.getValue() + oldPercent);
                        locBottom.setFixedValue(new Length((float) newPercent, UnitType.PERCENT));
                    }
                }
            }
        }
    }
    
    
     /**
     * Access method to in place editing component.  This component should be
     * displayed only before or during editing.
     *
     * @return
     */
    public Component getComponent() {
        return mEditingComponent;
    }
    
    
     /**
     * Returns the string content of editing component
     * 
     * @return string content or null if editing has been cancelled
     */
    public String getText() {
        
        if (mEditingComponent != null && !mCancelEdit) {
            return mEditingComponent.getText();
        } else {
            return null;
        }
    }
    
    
    /**
     * Move caret indicator into view
     */
    private void scrollCaretIntoView() {
        //Update the view to follow the caret position
        int caretPos = mEditingComponent.getCaretPosition();
        try {
            Rectangle r = mEditingComponent.modelToView(caretPos);
            // Uses the full visible height so the scroll keeps the whole visible band around the
            // caret in view.
            r.height = mEditingComponent.getVisibleRect().height;
            mEditScroller.scrollRectToVisible(r);
        } catch (BadLocationException badloce) {
            // An unmappable caret position only gives look-and-feel error feedback; scrolling is
            // skipped.
            UIManager.getLookAndFeel().provideErrorFeedback(mEditingComponent);
        }
    }
    
    /**
     * Get alignment value from ItemInfo
     * @param key
     * @return 
     */
    int getAlignment(ItemInfo i, ItemInfo.Key key) {
        // A missing alignment yields 0, which equals StyleConstants.ALIGN_LEFT, so such text is
        // treated as left aligned.
        int align = 0;
        Integer val = (Integer) i.get(key);
        if (val != null) {
            align = val.intValue();
        }
        return align;
    }
    
    
    /**
     * Nothing is changed, just stop editing
     */
    public void cancelEdit() {
       
        //Only one editing component, so clear
        mInfo.setTextEditor( null );
        
         // These bindings are added on focus gain; removing them here covers a cancel that happens
         // before focus is lost.
         if (mEditingComponent != null) {
            mEditingComponent.setVisible(false);
            
            //The key action for return (and shift-return) set on the edit pane while
            //editing needs to be removed.
            //Note: Needed to handle focus in the layer pane in case user is
            //attempting to cancel editing.
            Keymap keymap = mEditingComponent.getKeymap();
            KeyStroke ksShiftEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.SHIFT_DOWN_MASK);
            KeyStroke ksControlEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.CTRL_DOWN_MASK);
            KeyStroke ksEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
            keymap.removeKeyStrokeBinding(ksShiftEnter);
            keymap.removeKeyStrokeBinding(ksControlEnter);
            keymap.removeKeyStrokeBinding(ksEnter);
        }
         
        if (mEditScroller != null) {
            mEditScroller.removeAll();
            mEditScroller.setVisible(false);
            Container parent = mEditScroller.getParent();
            if (parent != null) {
                parent.remove(mEditScroller);
            }
        }
        
        // With the static pane nulled, later getText() calls return null and updateKeyMap()
        // returns at once. Any focusLost after this point cannot remove the Enter bindings, which
        // is why cancelEdit removes them above.
        mEditingComponent = null;
        mEditScroller = null;
        isEditing = false;
        isEditing = false;
        //Move focus to the chart so the text pane stops responding
        mInfo.getImageComponent().requestFocusInWindow();
    }
    
    /**
     * Commit changes to in place editing, update appropriate spec based on where
     * text is coming from
     */
    public void commitEdit(){
        commitEdit(true);
    }
    
    public void commitEdit(boolean redraw) {

        // Must run before cancelEdit(): cancelEdit nulls the shared text pane, and getText() would
        // then return null.
        String newText = getText();
        cancelEdit();
        try {
            boolean redrawNeeded = true;
            //Compare to original result to see if changes should be
            //committed
            if (mTextInfo != null && mTextInfo.get(ItemInfo.CONTENT_KEY_STYLED) != null) {
            	String cellValue = EditorUtil.getSelectedCellValue(mSelItem, mInfo);
            	if (cellValue == null || cellValue.length() == 0) {
            		cellValue = CharacterUtil.characterIteratorToString((CharacterIterator) mTextInfo.get(ItemInfo.CONTENT_KEY_STYLED));
            	}                
                //Compare the contents with any new text (value could still be
                //the same that was selected)                
                if (cellValue.equals(newText)) {
                    redrawNeeded = false;
                }
            }
            //Update only if a change was defined
            if (redrawNeeded) {

                //Reselect the edited item
                mInfo.getSelectionMgr().add(mSelItem);

                //Domain-specific update code
                mEditHandler.update(newText, mInfo, mSelItem);
                
                //Redisplay the slightest amount possible
                if (redraw || mEditHandler instanceof CaptionEditHandler) {
                    if (mSelItem.getCase() >= 0) {
                        mInfo.redrawTable(SpecificationChangeSeverity.singleNonFacetRowChange(mSelItem.getCase()));
                    } else {
                        mInfo.redrawTable();
                    }
                }
            }
        } catch (Exception e) {
            PvtLogger.printStackTrace(e);
        }
    }
    
    
    public void focusGained(FocusEvent fe) {
        updateKeyMap(true);
    }

    public void focusLost(FocusEvent fe) {
        updateKeyMap(false);
    }
    
    private void updateKeyMap(boolean add) {

        if (mEditingComponent == null) {
            return; // Already canceled
        }
        
        Keymap keymap = mEditingComponent.getKeymap();
        KeyStroke ksEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
        KeyStroke ksShiftEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.SHIFT_DOWN_MASK);
        KeyStroke ksControlEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,InputEvent.CTRL_DOWN_MASK);

        // The actions are created once per editor and reused, so the same instances are bound and
        // unbound.
        if (mEnterAction==null) {
            mEnterAction = new EnterAction("Enter Key");
        }
        if (mShiftEnterAction==null) {
            mShiftEnterAction = new ShiftEnterAction("Shift Enter");
        }
        if (mCtrlEnterAction==null) {
            mCtrlEnterAction = new CtrlEnterAction("Control Enter");
        }
        
        if (add) {
            //Add Enter actions
            keymap.addActionForKeyStroke( ksEnter, mEnterAction );
            keymap.addActionForKeyStroke( ksShiftEnter, mShiftEnterAction );
            keymap.addActionForKeyStroke( ksControlEnter, mCtrlEnterAction );
        } else {
            //remove Enter action
            keymap.removeKeyStrokeBinding(ksEnter);
            keymap.removeKeyStrokeBinding(ksShiftEnter);
            keymap.removeKeyStrokeBinding(ksControlEnter);
        }

    }


    public boolean dispatchKeyEvent(KeyEvent e) {
        return true;
    }
    
    /**
     * Plain Enter does nothing in the pane; the commit is handled by the key listener
     */
    class EnterAction extends TextAction{

           public EnterAction(String name) {
               super(name);
           }

           public void actionPerformed(ActionEvent e) {
           }
    }

    public class ShiftEnterAction extends TextAction{

           public ShiftEnterAction(String name) {
               super(name);
           }

           public void actionPerformed(ActionEvent e) {
               //Add newline char at caret
               mEditingComponent.replaceSelection("\n");
           }
    }

    public class CtrlEnterAction extends TextAction{

           public CtrlEnterAction(String name) {
               super(name);
           }

           public void actionPerformed(ActionEvent e) {
               //Add newline char at caret
               mEditingComponent.replaceSelection("\n");
           }
    }


    /**
     * Monitor mouse events over editing component - suppresses normal
     * Menu handling
     */
    class EditMouseListener extends MouseAdapter {

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                //Popup suppressed
                return;
            }
        }
    }

    /**
     * Monitors key events while editing with ability to cancel or commit
     */
    class aKeyListener extends KeyAdapter {
    
        public aKeyListener() {
        }

        /**
         * Each typed character can widen the auto-grow editor before the caret is scrolled into
         * view.
         */
        public void keyTyped(KeyEvent e) {
            if (mUseAutoGrow) {
                adjustWidthForAxisText();
            }
            
            scrollCaretIntoView();
        }

        public void keyReleased(KeyEvent e) {
            //Check for Esc keystroke

            if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                // The flag must be set before cancelEdit() so that getText() reports the edit as
                // cancelled (null).
                mCancelEdit = true;
                cancelEdit();
                return;
            }
        }

        /**
         * Commits on Enter unless exactly Shift or exactly Ctrl is held. The modifiers are
         * compared for equality, so Shift+Ctrl+Enter still commits. Shift+Enter and Ctrl+Enter
         * instead insert a newline through the keymap actions.
         */
        public void keyPressed(KeyEvent e) {
            
            //Look for newline
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                //Enter suffices for commit, unless shift or control is down
                int modifiers = e.getModifiers();
                if( modifiers != KeyEvent.SHIFT_MASK && modifiers != KeyEvent.CTRL_MASK ){
                    commitEdit();

                    // Redraws so the item re-added by commitEdit shows as selected.
                    mInfo.getImageComponent().refreshSelections();
                }


            }
            
        }
    }
    
     /**
     * Determines amount of displayable text
     */
    class EditViewPortChangeHandler implements ChangeListener {
        
        /**
         * Starts at zero size, so the first non-zero view height triggers a height adjustment.
         * Width changes alone never do.
         */
        Dimension prevDim = new Dimension(0, 0);

        public void stateChanged(ChangeEvent e) {
            Object obj = e.getSource();
            
            if (obj instanceof JViewport) {
                
                //First check for vertical change
                Dimension dimViewSize = ((JViewport)obj).getViewSize();
                    //Adjust if changed
                if (dimViewSize.height != prevDim.height) {
                    adjustEditHeight();
                }
                prevDim = dimViewSize;
            }
        }
    }

}
