/*
 * Bookmarks menu action whose invocation does nothing, and whose menu item is reported as disabled
 * for every editor frame.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

public class BookmarksAction extends PTBaseAction
    {

    public BookmarksAction(PTInfo info)
        {
        super("Bookmarks", info);
        }

    public void actionPerformed(ActionEvent event)
        {

        }

    public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame)
        {
        return false;
        }

    }
