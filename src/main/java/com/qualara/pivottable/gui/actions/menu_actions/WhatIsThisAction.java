/*
 * Shows context help for the first selected pivot table item in a tooltip popup. getHelpId picks a
 * facet reference variable by counting the item's facet keys, then reads the helpId stored on that
 * variable's extension specifications. The menu item is enabled only when that id maps to text in
 * the editor's help map. actionPerformed places a white HTML JToolTip near the click point and
 * wraps its text at about 50 characters. The popup, the top window and its listener live in static
 * fields, so hideTooltip can remove them on mouse press, window deactivation or the next request.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class WhatIsThisAction extends PTBaseAction
{
    /**
     * Static so that one help popup is shared across instances; hideTooltip clears these three
     * fields.
     */
    private static Popup sPopup = null;
    private static WindowAdapter sAdapter = null;
    private static Window sTopWindow = null;

    /**
     * Target line length, in characters, for applyMultiLines.
     */
    private final int mLineBreak = 50;

    public WhatIsThisAction(final PTInfo info)
    {
        super("WhatIsThis", info);
    }

    public boolean getMenuItemEnableStatus(final TableEditorFrame frame)
    {
        boolean retVal = false;

        final SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();
        if (selectionMgr.size() > 0)
        {
            final String helpId = getHelpId(selectionMgr.get(0));
            if (helpId != null)
            {
                final String tip = (String)mEditorInfo.getHelpIdMap().get(helpId);
                if (tip != null)
                    retVal = true;
            }
        }

        return retVal;
    }

    public void actionPerformed(final ActionEvent evt)
    {
        hideTooltip(); // remove prior tooltip if anything is still around

        final PTCanvas canvas = mEditorInfo.getImageComponent();
        final SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();
        if (selectionMgr.size() > 0)
        {
            final IPvtSelectItem pvtSelectItem = selectionMgr.get(0);
            // The item's stored position is the fallback when it has no click point.
            Point2D point = pvtSelectItem.getClickPoint();
            if (point == null)
                point = (Point)pvtSelectItem.getItemInfo().get(ItemInfo.POSITION_KEY);

            // Converted to screen coordinates because PopupFactory places popups by screen
            // position.
            final Point loc = new Point((int)point.getX(), (int)point.getY());
            SwingUtilities.convertPointToScreen(loc, canvas);

            // Wider padding than the default around the tooltip text.
            final JToolTip toolTip = new JToolTip()
            {
                public Insets getInsets()
                {
                    return new Insets(5, 10, 5, 10);
                }
            };
            toolTip.setTipText(getTooltipText(pvtSelectItem));
            // Width is read after the text is set, so the popup can be centred horizontally on the
            // point.
            final int width = toolTip.getPreferredSize().width;
            toolTip.setOpaque(true);
            toolTip.setBackground(Color.white);

            toolTip.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    hideTooltip();
                }
            });

            // get parent for handling removal of tooltip
            final Container top = canvas.getTopLevelAncestor();
            // Without a Window ancestor, the popup is removed only by a click on it or by another
            // hideTooltip call.
            if (top instanceof Window)
            {
                sTopWindow = (Window)top;
                sAdapter = new WindowAdapter()
                {
                    public void windowDeactivated(WindowEvent e)
                    {
                        hideTooltip();
                    }
                };
                sTopWindow.addWindowListener(sAdapter);
            }

            // Centred on the point and 5 pixels below it.
            sPopup = PopupFactory.getSharedInstance().getPopup(canvas, toolTip, loc.x - (width / 2), loc.y + 5);
            sPopup.show();

        }
    }


    /**
     * Missing help text becomes an empty string before wrapping.
     */
    private String getTooltipText(final IPvtSelectItem selItem)
    {
        String tooltip;

        final String helpId = getHelpId(selItem);
        tooltip = (String)mEditorInfo.getHelpIdMap().get(helpId);
        if (tooltip == null)
            tooltip = "";

        return applyMultiLines(tooltip);
    }

    /**
     * Returns null when no extension matches. The first tick key is compared with each extension's
     * from value.
     */
    private String getHelpId(final IPvtSelectItem selItem)
    {
        String theHelpId = null;

        final ArrayList vars = DataManager.getFacetReferenceVariables(mEditorInfo);
        final int numVars = vars.size();

        final ItemInfo itemInfo = selItem.getItemInfo();
        final String[] facetKeys = (String[])itemInfo.get(ItemInfo.FACET_KEY);
        final String[] tickKeys = (String[])itemInfo.get(ItemInfo.TICKS_KEY);
        final int numKeys = facetKeys != null ? facetKeys.length : 0;
        // Counts back from the end of the list by one more than the number of facet keys, clamped
        // at 0. For example, 4 variables with 2 keys give index 1, and 4 variables with 5 keys
        // give index 0.
        final int varIndex = numVars - numKeys - 1 >= 0 ? numVars - numKeys - 1 : 0;

        // the variable whose extensions carry the help ids for this item
        final Specification spec = (Specification)vars.get(varIndex);
        if (spec instanceof SourceVariableSpecification)
        {
            final ExtensionSpecification[] extSpecs =
                            (ExtensionSpecification[])((SourceVariableSpecification)spec).findDescendantsOfType(
                                            ExtensionSpecification.class);
            if (extSpecs.length > 0 && tickKeys != null && tickKeys.length > 0)
            {
                for (ExtensionSpecification es : extSpecs)
                {
                    if (tickKeys[0].equals(es.get("from")))
                    {
                        theHelpId = (String)es.get("helpId");
                        break;
                    }
                }
            }
        }
        else if (spec instanceof DerivedVariableSpecification)
        {
            final ExtensionSpecification[] extSpecs =
                            (ExtensionSpecification[])((DerivedVariableSpecification)spec).findDescendantsOfType(
                                            ExtensionSpecification.class);
            if (extSpecs.length > 0)
            {
                if (tickKeys != null && tickKeys.length > 0)
                {
                    for (ExtensionSpecification es : extSpecs)
                    {
                        if (tickKeys[0].equals(es.get("from")))
                        {
                            theHelpId = (String)es.get("helpId");
                            break;
                        }
                    }
                }
                else
                {
                    // With no tick keys, the variable's own id is matched instead; extSpec is the
                    // same list entry as spec.
                    if (varIndex < vars.size())
                    {
                        final Specification extSpec = (Specification)vars.get(varIndex);
                        if (extSpec != null)
                        {
                            for (ExtensionSpecification es : extSpecs)
                            {
                                if ((extSpec.getId()).equals(es.get("from")))
                                {
                                    theHelpId = (String)es.get("helpId");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return theHelpId;
    }

    /**
     * Inserts a break at roughly every mLineBreak characters, pushing each break past the current
     * word, and wraps the result in html tags so the tooltip renders the breaks. Text of 50
     * characters or fewer gets no break.
     */
    private String applyMultiLines(final String s)
    {
        final StringBuffer buf = new StringBuffer(s);
        final int length = s.length();

        int offset = 0;
        int start = mLineBreak;
        while (start < length)
        {
            char c = buf.charAt(start);
            if (c != ' ' && start < buf.length())
            {
                while (c != ' ' && start < buf.length())
                    c = buf.charAt(start++);
            }
            buf.insert(start, "<br>");
            offset++;
            start += mLineBreak + offset;
        }

        return "<html>" + buf.toString() + "</html>";
    }

    /**
     * Fields already null are skipped, so it can be called repeatedly; the window listener is
     * detached before its reference is dropped.
     */
    public static void hideTooltip()
    {
        if (sTopWindow != null)
        {
            sTopWindow.removeWindowListener(sAdapter);
            sTopWindow = null;
            sAdapter = null;
        }
        if (sPopup != null)
        {
            sPopup.hide();
            sPopup = null;
        }
    }
}
