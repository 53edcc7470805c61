package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.gui.actions.menu_actions.FootnoteMarkerAction;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.FootnoteBag;
import com.qualara.shared.core_tools.system.OSInfo;
import com.qualara.shared.core_tools.utils.FontUtil;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.shared.export.table_look.VizXMLTableCellStyle;
import com.qualara.uitools.dialogs.UIToolDialogUtil;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Edit Footnotes(s) Dialog
 */
public class EditFootnotesDlg extends PTBaseDialog implements ActionListener {
    /** Marker column no. */
    final static int COLUMN_MARKER = 0;
    /** Footnote column no. */
    final static int COLUMN_FOOTNOTE = 1;
    /** Visible column no. */
    final static int COLUMN_VISIBLE = 2;
    /** useRef column no. */
    final static int COLUMN_USEREF = 3;

    /**
     * The column names of the dialog.
     */
    private final String[] columnNames = new String[] {
        PTResUtil.getString("EditFootnotesTblMarker"),
        PTResUtil.getString("EditFootnotesTblFootnote"),
        PTResUtil.getString("EditFootnotesTblVisible"),
            "useRef"}; // do not localize

    /** The editor info. */
    private PTInfo mEditorInfo;
    /** flag to track what function we were launched for. */
    private boolean mInsertMode;
    /** The table control. */
    private FootnotesTable mTable;
    /** The Remove button. */
    private JButton mRemoveBtn;
    /**The Format button. */
    private JButton mFormatBtn;
    /** The OK button. */
    private JButton mOKBtn;
    /** The cancel button. */
    private JButton mCancelBtn;
    /** flag to indicate if we should process the OK button click */
    private boolean mOkPressed;
    /** The old "useRefs" that have been set before editing starts. This list is given by the caller */
    private ArrayList<String> mOldUseRefs;
    /**
     * The currently centered container to which the footnotes to be edited belong to.
     * The parent style will depend on this container.
     */
    private ContainerFrameSpecification mContainer;
    private JPopupMenu mFMarkerContextMenu;
	private FrameStyle mFrmStyleSpec;

    /**
     * Creates a new Edit Footnotes dialog.
     *
     * @param parent The frame to which this is centered upon.
     * @param editorInfo The editor info.
     * @param myHelpHandler The help resource bundle.
     * @param helpPage The help Page ID.
     * @param insertMode Are we called for inserting a footnote (or just for editing), If we're called for inserting,
     *                   the dialog will immediately go into the editing of cell.
     */
    public EditFootnotesDlg(JFrame parent, PTInfo editorInfo, ResourceBundle myHelpHandler, String helpPage, boolean insertMode) {
        super(parent, PTResUtil.getString("EditFootnotesTitle"), true, myHelpHandler, helpPage);
        mEditorInfo = editorInfo;
        mInsertMode = insertMode;
        init();
        // init the context-menu
        mFMarkerContextMenu = new JPopupMenu();
        mFMarkerContextMenu.add(mEditorInfo.getActionManager().getAction("FootnoteMarker"));

        pack();
        setLocationRelativeTo(parent);
    }

	public void doHelp() {

		StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_edit_footnotes"); //$NON-NLS-1$

	}

    /**
     * Get the table.
     * @return The table.
     */
    public FootnotesTable getTable() {
        return mTable;
    }

    /**
     * Get the table model.
     * @return The table model.
     */
    public DefaultTableModel getTableModel() {
        return (DefaultTableModel) mTable.getModel();
    }

    /**
     * Get the marker from a row.
     * @param row The row to get the marker from.
     * @return The marker.
     */
    public String getMarker(int row) {
        return mTable.getMarker(row);
    }

    /**
     * Get the full usesRef from a row, which includes the #MT_xx part of the ref.
     * @param row The row to get the marker from.
     * @return The full useRef, like "#MT_2.10^s_FN00001".
     */
    public String getUsesReference(int row) {
        return (String) mTable.getModel().getValueAt(row, COLUMN_USEREF).toString();
    }

    /**
     * Get the footnote bag from a row.
     * @param row The row to get the footnote text from.
     * @return The bag.
     */
    public FootnoteBag getFootnoteBag(int row) {
        return mTable.getFootnoteBag(row);
    }
    /**
     * Get the footnote text from a row.
     * @param row The row to get the footnote text from.
     * @return The text.
     */
    public String getFootnoteText(int row) {
        return (String) mTable.getValueAt(row, COLUMN_FOOTNOTE);
    }

    /**
     * Get the visible flag from a row.
     * @param row The row to get the visible flag from.
     * @return The visible flag.
     */
    public boolean getVisible(int row) {
        return (Boolean) mTable.getModel().getValueAt(row, COLUMN_VISIBLE);
    }

    /**
     * Was the OK button pressed? This tells us if the table data was changed.
     * @return True if OK pressed.
     */
    public boolean isOkPressed() {
        return mOkPressed;
    }

	public ContainerFrameSpecification getContainer() {
		return mContainer;
	}

	/**
	 * Get the "useRefs" that were set before editing starts.
	 * @return The list.
	 */
	public ArrayList<String> getOldUseRefs() {
		return mOldUseRefs;
	}

	/**
	 * Will give the full usesRef of the newly inserted footnote.
	 * @return The full useRef of the newly inserted footnote.
	 */
	public String getNewUseRef() {
		String useRef = null;
		FootnoteBag fb = mTable.getNewlyInsertedFootnoteBag();
		String newMarker = fb.getMarker();
		String oldMarker = null;

		int row = findRow(fb);
		if (row > -1)
			oldMarker = getMarker(row);

		boolean isMarkerChanged = !newMarker.equals(oldMarker);
		useRef = (isMarkerChanged ? "s_" : "") + fb.getUseReference();
		return useRef;
	}

    /**
     * Load data into the dialog.
     * @param footnoteBags The footnotes to load.
     * @param container The parent container of the footnotes frame.
     * @param oldUseRefs The "useRefs" that have been set before editing starts.
     */
    public void load(Vector<FootnoteBag> footnoteBags, ContainerFrameSpecification container, ArrayList<String> oldUseRefs) {
        DefaultTableModel tModel = getTableModel();

        for (Iterator<FootnoteBag> it = footnoteBags.iterator(); it.hasNext(); ) {
            FootnoteBag bag = it.next();
            tModel.addRow(new Object[] {
                    bag.getMarker(),
                    bag.getFootnoteTxt(),
                    bag.getVisible(),
                    bag // we store the full bag object (including the useRef)
                });
        }

        mContainer = container;
        mOldUseRefs = oldUseRefs;

        // keep the current frame style
        LabelFrameSpecification fnFrame = FootnoteEditHandler.getFootnotesFrame(container);
        if (fnFrame != null)
        	mFrmStyleSpec = fnFrame.getStyle();
        // finish
        mTable.postLoad();
    }

    /**
     * Insert a new footnote row with the localized default text.
     *
     * @param tableEditor The editor info.
     */
    public void insertNewFootnote(PTInfo tableEditor) {
        insertNewFootnote(tableEditor, PTResUtil.getString("InsertTableFootnote"));
    }

    /**
     * Insert a new footnote row.
     *
     * @param tableEditor The editor info.
     * @param initialText The initial text which goes into the new footnote.
     */
    public void insertNewFootnote(PTInfo tableEditor, String initialText) {
        String footnoteMarker = EditorUtil.getNextFootnoteMarker(mContainer, tableEditor);
        String usesRef = EditorUtil.getNextFootnoteUsesRef(mContainer);

        // create the styles
        StyleSpecification labelStyle = new StyleSpecification();
        TextStyle parentStyle = FootnoteEditHandler.getParentStyleOfFootnotes(mContainer);

        if (null == parentStyle) {
			// no parent style available, so assume the default text style from the TableProperties
			parentStyle = new StyleSpecification();
			VizXMLTableCellStyle fnDefaultStyle = mEditorInfo.getTableCellFormatStyle("footnotes");
			// set the parent with the TableProperties cell format style
			CellFormatsProperties.setupTextStyle((StyleSpecification)parentStyle, fnDefaultStyle);
		}

        FootnoteBag fb = new FootnoteBag(usesRef, footnoteMarker, initialText, labelStyle, parentStyle, false);
        fb.setIsNewByInsert(true);    // new row that was not in original

        Object[] newRow = new Object[]{
            footnoteMarker,
            initialText,
            Boolean.TRUE, //default is visible
            fb
        };

        DefaultTableModel tModel = (DefaultTableModel)mTable.getModel();
        tModel.addRow(newRow);

    }

    /**
     * Get the useRefs of all footnotes currently in the table.
     *
     * @return The ref list.
     */
    public ArrayList<String> getFinalUsesReferences() {
        ArrayList<String> finalUsesRefs = new ArrayList<String>();
        DefaultTableModel tModel = (DefaultTableModel)mTable.getModel();

        for (int i = 0; i < tModel.getRowCount(); i++) {
            FootnoteBag bag = (FootnoteBag)tModel.getValueAt(i, COLUMN_USEREF);
            finalUsesRefs.add(bag.getUseReference());
        }

        return finalUsesRefs;
    }

    // ////////////////////////////////////////////////////////////
    // Protected Members
    // ////////////////////////////////////////////////////////////

    /**
     * Builds the table, its label and the Remove and Format buttons.
     */
    protected void init() {
        super.init();

        addWindowListener(new WindowAdapter() {
            /**
             * Listener to select the new inserted row.
             * @see WindowAdapter#windowOpened(java.awt.event.WindowEvent)
             */
            public void windowOpened(WindowEvent we) {
                int rowCount = mTable.getModel().getRowCount();

                if (mInsertMode) {
                    mTable.setRowSelectionInterval(rowCount - 1, rowCount - 1);
                    mTable.editCellAt(rowCount - 1, 1);
                } else {
                    if (rowCount > 0) {
                        // select the first cell and to show selection. Calling editCellAt() will emphasize the current cell
                        // and not the row.
                        mTable.setColumnSelectionInterval(1, 1);
                        mTable.setRowSelectionInterval(0, 0);
                    }
                }
            }
        });

        DefaultTableModel tModel = new DefaultTableModel(null, columnNames) {
            /**
             * Override to return the class of the first row's value.
             * @see DefaultTableModel#getColumnClass(int)
             */
            public Class<?> getColumnClass(int column) {
                return getValueAt(0, column).getClass();
            }
        };

        mTable = new FootnotesTable(tModel);
        mTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
        JScrollPane scrollPane = new JScrollPane(mTable);

        mViewPanel.setLayout(new BorderLayout());
        mViewPanel.add(scrollPane, BorderLayout.CENTER);

        // set the list label
        JLabel label = new JLabel(PTResUtil.getString("EditFootnotesTblLabel"));

        Dimension dim = label.getPreferredSize();
        dim.height += 5;
        label.setPreferredSize(dim);
        mViewPanel.add(label, BorderLayout.NORTH);
        label.setLabelFor(mTable);
        label.setDisplayedMnemonic(((Integer)PTResUtil.getObject("EditFootnotesTblLabel_KEY")).intValue());

        JPanel buttonPanel = new JPanel();
        mRemoveBtn = new RemoveButton();
        buttonPanel.add(mRemoveBtn);
        mViewPanel.add(buttonPanel, BorderLayout.EAST);

        // set the "Format" Button
        JPanel footnotePropPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        mFormatBtn = new JButton(PTResUtil.getString("EditFootnotesBtnFormat"));
        mFormatBtn.setMnemonic(((Integer)PTResUtil.getObject("EditFootnotesBtnFormat_KEY")).intValue());
        footnotePropPanel.add(mFormatBtn);
        mViewPanel.add(footnotePropPanel, BorderLayout.SOUTH);

        // set Listeners
        mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // enable the command buttons
                boolean selectionOccurred = !((ListSelectionModel)e.getSource()).isSelectionEmpty() && !mTable.isEditing();
                mRemoveBtn.setEnabled(selectionOccurred);
                mFormatBtn.setEnabled(selectionOccurred);
            }

        });

        mRemoveBtn.addActionListener(this);
        mFormatBtn.addActionListener(this);
    }

    /**
     * Sets up the command buttons (OK/Cancel/Help) and returns the panel
     * containing them.
     *
     * @return the panel containing the command buttons
     */
    protected JPanel setupCmdButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        mOKBtn = new JButton(PTResUtil.getString("PropertyOK"));
        mCancelBtn = new JButton(PTResUtil.getString("PropertyCancel"));

        JButton helpBtn = new JButton(PTResUtil.getString("PropertyHelp"));
        EditorUtil.setupMacHelpButton(helpBtn);

        if (UIToolDialogUtil.areCommandButtonsBelow()) {
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.add(mOKBtn);
            buttonPanel.add(mCancelBtn);
            buttonPanel.add(helpBtn);
        } else {
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

            int buttonVgap = 5;

            buttonPanel.add(mOKBtn);
            buttonPanel.add(Box.createVerticalStrut(buttonVgap));
            buttonPanel.add(mCancelBtn);
            buttonPanel.add(Box.createVerticalStrut(buttonVgap));
            buttonPanel.add(helpBtn);
        }

        getRootPane().setDefaultButton(mOKBtn);

        // register Listeners
        mOKBtn.addActionListener(this);
        mCancelBtn.addActionListener(this);
        helpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doHelp();
            }
        });

        return buttonPanel;
    }

    /**
     * Exclude the table row that was selected.
     */
    private void excludeSelected() {
        int[] rows = mTable.getSelectedRows();

        // start deleting from the end, because we use int[] and as soon as we would delete rows higher up, the rows
        // below will change their indices!
        for (int i = rows.length - 1; i >= 0; i--) {
            getTableModel().removeRow(rows[i]);
        }

        // force change the selection
        if (mTable.getRowCount() > 0) {
            mTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Enable or disable the various buttons depending on the selection state in the table.
     */
    private void setEnableStatesForBtns() {
        boolean itemSelected = !mTable.getSelectionModel().isSelectionEmpty() && (!mTable.isEditing() || mTable.getEditingColumn() == COLUMN_VISIBLE);
        mRemoveBtn.setEnabled(itemSelected);
        mFormatBtn.setEnabled(itemSelected);
    }

	/**
	 * Find the table row that holds the given footnote bag.
	 *
	 * @param bag The bag to look for.
	 * @return The row, or -1 if the bag is not in the table.
	 */
    private int findRow(FootnoteBag bag) {
    	int ret = -1;
		DefaultTableModel tableModel = getTableModel();
    	for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (getFootnoteBag(row) == bag) {
				ret = row;
				break;
			}
		}
    	return ret;
	}

    // Callback implementation........................................................................................

    /**
     * Callback for the Format, OK and Cancel buttons.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();

		if (source == mFormatBtn) {
			int[] selectedRows = mTable.getSelectedRows();
			ArrayList<TextStyle> tspecs = new ArrayList<TextStyle>();
			for (int row : selectedRows) {
				FootnoteBag fb = getFootnoteBag(row);
				tspecs.add(fb.getTxtStyleSpec());
			}
			FootnoteFormatDlg ffdlg = new FootnoteFormatDlg(this, PTResUtil.getDefaultResourceBundle(), null, mEditorInfo);
			ffdlg.loadStyle(tspecs);
			ffdlg.setVisible(true);
		} else if (source == mOKBtn) {
			if (mTable.isEditing()) {
				if (!mTable.getCellEditor().stopCellEditing())
					mTable.getCellEditor().cancelCellEditing();
			}
			mOkPressed = true;
			dispose();

		} else if (source == mCancelBtn) {
			dispose();
		}
    }

    /**
     * Customized Table Cell Editor to display the multiline text-user-chart text WRT min column width.
     */
    private class TextAreaCellEditor extends AbstractCellEditor implements TableCellEditor {
        private JTextArea textArea;
        private JScrollPane scroll;

        /**
         * Creates a new TextAreaCellEditor.
         */
        public TextAreaCellEditor() {
            super();

            textArea = new JTextArea() {
                /**
                 * Overriden to refresh the row height after line changes.
                 * @see JTextComponent#processKeyEvent(java.awt.event.KeyEvent)
                 */
                protected void processKeyEvent(KeyEvent ke) {
                    super.processKeyEvent(ke);
                    int keyCode = ke.getKeyCode();

                    if (keyCode == KeyStroke.getKeyStroke("shift ENTER").getKeyCode() || keyCode == KeyEvent.VK_DELETE
                            || keyCode == KeyEvent.VK_BACK_SPACE) {
                        mTable.refreshRowHeight(mTable.getEditingRow(), textArea);
                    }
                }
            };

            textArea.setEditable(true);
            scroll = new JScrollPane(textArea);
            scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

            // customize Key bindings
            InputMap inputMap = textArea.getInputMap();

            KeyStroke enterKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            KeyStroke shiftEnterKS = KeyStroke.getKeyStroke("shift ENTER");

            inputMap.put(shiftEnterKS, "insert-break");
            inputMap.put(enterKS, "text-submit");

            textArea.getActionMap().put("text-submit", new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    // commit the entered edits
                    stopCellEditing();
                    setEnableStatesForBtns(); // see if the "Remove" should be enabled
                }
            });
        }

        ////////////////////////////////////////////////////////////////////
        // Methods of TableCellEditor
        ////////////////////////////////////////////////////////////////////

        /**
         * @see TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // style the cell
            mTable.renderTableCellStyles(table, textArea, isSelected, row, true);

            if (ComponentState.isBtdRtlOrLtr() && value != null && value instanceof String && ((String)value).length() > 0) {
                textArea.setText(ComponentState.prepareStringForBidiRendering((String)value.toString()));
            } else {
                textArea.setText((value == null) ? "" : value.toString());
            }

            return scroll;
        }

        ////////////////////////////////////////////////////////////////////
        // Private Methods
        ////////////////////////////////////////////////////////////////////

        /**
         * Set the given text to this Editor.
         * Used for the Edit Popup menu command.
         *
         * @param text The text to set.
         */
        public void setText(String text) {
            if (ComponentState.isBtdRtlOrLtr() && text != null && text instanceof String && text.length() > 0) {
                textArea.setText(ComponentState.prepareStringForBidiRendering(text));
            } else {
                textArea.setText(text);
            }
        }


        /**
         * @see javax.swing.CellEditor#getCellEditorValue()
         */
        public Object getCellEditorValue() {
            if (ComponentState.isBtdRtlOrLtr() && textArea.getText() != null && textArea.getText() instanceof String && textArea.getText().length() > 0) {
                return ComponentState.removeBidiDirectionMarks(textArea.getText());
            }
            return textArea.getText();
        }
    } // End of TextAreaCellEditor

    private class MarkerCellEditor extends DefaultCellEditor {
        /**
         * Creates a new MarkerCellEditor.
         */
        public MarkerCellEditor() {
            super(new JTextField());
            final JTextField textField = (JTextField)getComponent();

            // markers are limited to 2 characters
            textField.setDocument(new PlainDocument() {
                public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                    if (getLength() + str.length() > 2) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        super.insertString(offset, str, attr);
                    }
                }
            });
			if (ComponentState.isBtdRtlOrLtr()) {
            if (ComponentState.getBTD() == 1)
				textField.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
			else
				textField.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
			}
        }

        /**
         * @see TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component comp;
            if (ComponentState.isBtdRtlOrLtr() && value != null && value instanceof String && ((String)value).length() > 0) {
                comp = super.getTableCellEditorComponent(table, ComponentState.prepareStringForBidiRendering((String)value), isSelected, row, column);
            } else {
                comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            comp.setFont(((MarkerCellRenderer)table.getCellRenderer(row, column)).getFont());

            return comp;
        }
    }

    /**
     * CellRenderer with CheckBox for the visible flags.
     */
    private class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {
        private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        /**
         * Creates a new CheckBoxCellRenderer.
         */
        public CheckBoxCellRenderer() {
            super();
            setBorderPainted(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        /**
         * Implement the interface method.
         * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // the table may be null
            if (null == table)
                return this;

            if (isSelected) {
                super.setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            setSelected((value != null && ((Boolean)value).booleanValue()));

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusSelectedCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }

            return this;
        }
    }

    /**
     * Customized Table Cell Renderer to display the multiline text-user-chart text WRT min column width.
     */
    private class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {
        private JScrollPane scroll;

        /**
         * Creates a new TextAreaCellRenderer.
         */
        public TextAreaCellRenderer() {
            super();
            setEditable(false);
            scroll = new JScrollPane(this);
            scroll.setBackground(new Color(0, 0, 0, 0));
            scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }

        ////////////////////////////////////////////////////////////////////
        // Methods of TableCellRenderer
        ////////////////////////////////////////////////////////////////////

        /**
         * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // the table may be null
            if (null == table)
                return this;

            if (hasFocus)
                scroll.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            else
                scroll.setBorder(new EmptyBorder(1, 2, 1, 2));

            setText(value == null ? "" : value.toString());

            // Let's style the cell
            mTable.renderTableCellStyles(table, this, isSelected, row, false);

            mTable.refreshRowHeight(row, this);
            return scroll;
        }

        /**
         * @see javax.swing.text.JTextComponent#setText(java.lang.String)
         */
        public void setText(String text) {
            if (ComponentState.isBtdRtlOrLtr() && text != null && text.length() > 0) {
                super.setText(ComponentState.prepareStringForBidiRendering(text.toString()));
            } else {
                super.setText(text);
            }
        }

        /**
         * @see javax.swing.text.JTextComponent#getText()
         */
        public String getText() {
            String retVal = super.getText();

            if (ComponentState.isBtdRtlOrLtr() && retVal != null && retVal.length() > 0) {
                return ComponentState.removeBidiDirectionMarks(retVal);
            }
            return retVal;
        }
    } // End of TextAreaCellRenderer

    /**
     * The renderer class for the "marker" column.
     */
    private class MarkerCellRenderer extends DefaultTableCellRenderer {

        /**
         * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = null;

            if (ComponentState.isBtdRtlOrLtr() && value instanceof String) {
                comp = super.getTableCellRendererComponent(table, ComponentState.prepareStringForBidiRendering((String)value), isSelected, hasFocus, row, column);
            } else {
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            assert (table instanceof FootnotesTable);

            setHorizontalAlignment(SwingConstants.CENTER);
            // style the cell
            mTable.renderTableCellStyles(table, this, isSelected, row, false);

            return comp;
        }
    }

	/**
	 * The mouse listener for the table component.
	 *
	 */
	class TableMouseHandler extends MouseAdapter
	{

		@Override
		public void mousePressed(MouseEvent e) {
			mouseReleased(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// stop any editing (and the change will be accepted otherwise the old val will be restored and with the original style)
				if (mTable.isEditing())
					mTable.getCellEditor().stopCellEditing();
				Point pnt = e.getPoint();
				int row = mTable.rowAtPoint(pnt);
				if (mTable.getSelectionModel().isSelectedIndex(row)) {
					// prepare the marker action for this table and the right-clicked row
					((FootnoteMarkerAction) ((JMenuItem) mFMarkerContextMenu.getComponent(0)).getAction()).prepareForDialog(mTable, row);
					mFMarkerContextMenu.show(e.getComponent(), pnt.x, pnt.y);
				}
			}
		}

	}


    public class FootnotesTable extends JTable
    {

        /**
         * Creates a footnote Table with the given model.
         *
         * @param model The model.
         */
        public FootnotesTable(TableModel model) {
            super(model);
            initTable();
        }

        /**
         * Override to determine which cells can be edited.
         */
        public boolean isCellEditable(int row, int col) {
            return true;    // all are editable with editors!
        }

        /**
         * Get the marker from a row.
         * @param row The row to get the marker from.
         * @return The marker.
         */
        public String getMarker(int row) {
            return (String) getValueAt(row, COLUMN_MARKER);
        }

        /**
         * Set a marker to a specified row.
         * @param marker The marker string.
         * @param row the row to set the marker string to.
         */
        public void setMarker(Object marker, int row) {
            this.setValueAt(marker, row, COLUMN_MARKER);
        }

        /**
         * Get the footnote bag from a row.
         * @param row The row to get the footnote text from.
         * @return The bag.
         */
        public FootnoteBag getFootnoteBag(int row) {
            return (FootnoteBag) getModel().getValueAt(row, COLUMN_USEREF);
        }

        /**
         * Override to show the text also in the editing case.
         * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
         */
        public boolean editCellAt(int row, int column, EventObject e) {
            boolean returnValue = false;

            if (e instanceof MouseEvent && ((MouseEvent)e).getClickCount() < 2 && column != COLUMN_VISIBLE) {
                // if it is a single click and(!) it is NOT the visible column then do not edit the cell.
                // Single click is ok only for the visible column.
                setEnableStatesForBtns();
                return false;
            }

            returnValue = super.editCellAt(row, column, e);
            setEnableStatesForBtns();

            if (!mInsertMode)
                return returnValue;

            Component editor = getEditorComponent();

            if (editor instanceof JScrollPane) {
                Component comp = ((JScrollPane)editor).getViewport().getView();

                if (comp instanceof JTextComponent) {
                    final Component targetComp = comp;

                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            targetComp.requestFocusInWindow();
                            ((JTextComponent)targetComp).selectAll();
                        }
                    });
                }
            }

            return returnValue;
        }

		/**
		 * @return the mFrmStyleSpec
		 */
		public FrameStyle getFrmStyleSpec() {
			return mFrmStyleSpec;
		}
		/**
		 * @param frameStyle the mFrmStyleSpec to set
		 */
		public void setFrmStyleSpec(FrameStyle frameStyle) {
			mFrmStyleSpec = frameStyle;
		}

		/**
		 * get the footnote bag for the newly inserted fn
		 * @return The bag, or null if no footnote was inserted.
		 */
		private FootnoteBag getNewlyInsertedFootnoteBag() {
			FootnoteBag newFnBag = null;
			DefaultTableModel tModel = getTableModel();
			for (int row = 0; row < tModel.getRowCount(); row++) {
				FootnoteBag fb = getFootnoteBag(row);
				if (fb.isNewByInsert()) {
					newFnBag = fb;
					break;
				}
			}
			return newFnBag;
		}

		// ///////////////////////////////////////////////////////////////////////
        // Helper Methods
        // ///////////////////////////////////////////////////////////////////////

        /**
         * Calculates the row height of a cell (including anything else of the row height).
         * It's called from the CellRenderer/CellEditor object.
         *
         * @param row The cell.row.
         * @param textArea The JTextArea to be used to get std metric.
         */
        private void refreshRowHeight(int row, JTextArea textArea) {
            setRowHeight(row, getFontMetrics(textArea.getFont()).getHeight() * textArea.getLineCount() + 4);
        }

        /**
         * Get the font style of the given table cell.
         * @param textStyle The text style where to get the info.
         * @return The SF font style. If all are null, return -1
         */
        private int getFontStyle(TextStyle textStyle) {
            int fontStyle = -1;

            if (null == textStyle.getFontBold() && null == textStyle.getFontItalic() && null == textStyle.getFontUnderline())
                return fontStyle;

            if (null != textStyle.getFontBold() && textStyle.getFontBold()
                    && null != textStyle.getFontItalic() && textStyle.getFontItalic()) {
                fontStyle = Font.BOLD | Font.ITALIC;
            } else if (null != textStyle.getFontBold() && textStyle.getFontBold()) {
                fontStyle = Font.BOLD;
            } else if (null != textStyle.getFontItalic() && textStyle.getFontItalic()) {
                fontStyle = Font.ITALIC;
            } else {
                fontStyle = Font.PLAIN;
            }
            return fontStyle;
        }

        /**
         * Create a new Font from the given params
         * @param fontFamily Font Family name
         * @param fontStyle Font style (bold, plain, etc).
         * @param fontSize Font size.
         * @return The new font.
         */
        private Font createFont(String fontFamily, int fontStyle, float fontSize) {
            Font baseFont =  new FontUIResource(fontFamily, fontStyle, 1);
            Map<TextAttribute, Object> fontAttrs = new HashMap<TextAttribute, Object>(baseFont.getAttributes());

            fontAttrs.put(TextAttribute.SIZE, fontSize);
            return new Font(fontAttrs);
        }

        /**
         * Render each individual cell according to the cell styles.
         * @param table The table control.
         * @param comp The component to render, since we dont have many components to render, so we can be generic here for all.
         * @param isSelected Is cell selected?
         * @param row The cell.row.
         * @param editMode Is the style:cell in edit-mode?
         */
        private void renderTableCellStyles(JTable table, JComponent comp, boolean isSelected, int row, boolean editMode) {
            FootnoteBag fb = getFootnoteBag(row);
            TextStyle textStyle = fb.getTxtStyleSpec();
            TextStyle parentStyle = fb.getParentStyleSpec();

            // no style is painted if either of these is null
            if (textStyle == null || parentStyle == null)
                return;

            int fStyle = getFontStyle(textStyle);

            if (fStyle < 0)
                fStyle = getFontStyle(parentStyle);

            if (fStyle < 0)
                fStyle =  Font.PLAIN;

            // default size 9 when the font size is missing in both styles
            float fSize = Float.valueOf(9).floatValue();

            if (null != textStyle.getFontSize())
                fSize = textStyle.getFontSize().getValue();
            else if (null != parentStyle.getFontSize())
                fSize = parentStyle.getFontSize().getValue();

            String fFamily = "SansSerif";

            if (null != textStyle.getFontFamily())
                fFamily = textStyle.getFontFamily();
            else if (null != parentStyle.getFontFamily())
                fFamily = parentStyle.getFontFamily();

			// set the font style
            Font newFont = createFont(fFamily, fStyle, FontUtil.logicalToPhysicalSize(fSize));
            comp.setFont(newFont);
			// set the fore ground color
            comp.setForeground((null != textStyle.getColor()) ? textStyle.getColor() : parentStyle.getColor());

			Color frmBg = null;
			if (mFrmStyleSpec != null)
				frmBg = mFrmStyleSpec.getColor();
			if (frmBg == null)
				frmBg = new Color(0,0,0,0); // transparent

			if(!editMode)
				comp.setBackground(isSelected ? table.getSelectionBackground() : frmBg);
        }


        /**
         * This is called after(!) all the load() that populate the model have been done. Only now the table structure is complete.
         */
        private void postLoad() {
            MarkerCellRenderer markerRenderer = new MarkerCellRenderer();
            TextAreaCellRenderer textAreaRenderer = new TextAreaCellRenderer();

            // remove the useRef column from view
            removeColumn(getColumn(getColumnName(COLUMN_USEREF)));

            // set some properties to the columns
            TableColumnModel colModel = getColumnModel();

            // Marker-Column
            TableColumn mc = colModel.getColumn(0);
            mc.setPreferredWidth(48);
            mc.setMinWidth(48);
            mc.setCellRenderer(markerRenderer);
            mc.setCellEditor(new MarkerCellEditor());

            // Footnote-Column
            TableColumn fc = colModel.getColumn(1);
            fc.setCellRenderer(textAreaRenderer);
            fc.setCellEditor(new TextAreaCellEditor());
            fc.setPreferredWidth(400);
            fc.setMinWidth(300);

            // Visible-Column
            TableColumn vc = colModel.getColumn(2);
            vc.setPreferredWidth(55);
            vc.setMinWidth(55);
            // under CobaltLAF, use a custom check box renderer for the visible column
            if (UIManager.getLookAndFeel().getName().contains("CobaltLookAndFeel"))
                vc.setCellRenderer(new CheckBoxCellRenderer());
        }

        /**
         * Init the table.
         */
        private void initTable() {
            getTableHeader().setReorderingAllowed(false);
            putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            // To enable TABbing from one cell to next
            setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

            // darker grid lines on Mac
            if (OSInfo.getOSType() == OSInfo.OSType.MAC)
                setGridColor(getGridColor().darker());
            setRowSelectionAllowed(true);
            // add the mouse listener
            addMouseListener(new TableMouseHandler());
        }
    }

    /**
     * Inner class to create the Remove button.
     */
    class RemoveButton extends JButton {

        public RemoveButton() {
            setAction(new AbstractAction() {

                public void actionPerformed(ActionEvent ae) {
                    excludeSelected();
                }
            });

            // set the button images
            ImageIcon icon = new ImageIcon(PTResUtil.getImageResource("exclude.png"));
            setIcon(icon);
            setDisabledIcon(new ImageIcon(PTResUtil.getImageResource("exclude_disabled.png")));
            Image img = null;
            img = icon.getImage().getScaledInstance(icon.getIconHeight() + 1, icon.getIconHeight() + 1, Image.SCALE_SMOOTH);
            setRolloverIcon(new ImageIcon(img));
            img = icon.getImage().getScaledInstance(icon.getIconHeight() - 1, icon.getIconHeight() - 1, Image.SCALE_SMOOTH);
            setPressedIcon(new ImageIcon(img));

            setMaximumSize(new Dimension(25, 25));
            setMinimumSize(new Dimension(25, 25));
            setPreferredSize(new Dimension(25, 25));

            accessibleContext = getAccessibleContext();
            accessibleContext.setAccessibleName(PTResUtil.getString("Clear_DELETE"));
        }
    }


}
