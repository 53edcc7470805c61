/*
 * Provides the common base for the tab panels of a property dialog, with subclasses supplying
 * initTab, applyTab (which receives a CompoundEdit and a preview-only flag) and launchHelp. The
 * constructor captures the parent dialog, its TableUIProperties and the user's measurement unit,
 * which the spinner helpers later use to load length values. Marking the tab modified pushes the
 * flag to the parent dialog's Apply button. Preview change requests are forwarded to the parent
 * only when it is a TablePropDlg, while scaleChanged and xmlChanged refresh this tab's own preview
 * canvas.
 */
package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.components.PreviewCanvas;
import com.qualara.pivottable.dialogs.table_properties.IPreviewChangeConnector;
import com.qualara.pivottable.dialogs.table_properties.TablePropDlg;
import com.qualara.pivottable.dialogs.table_properties.TableUIProperties;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.uitools.util.DrawUtil;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.undo.CompoundEdit;

public abstract class BasePropTabPanel extends JPanel implements IPreviewChangeConnector {


	protected static final int GAP = 5;
	protected PTInfo mEditorInfo;
	protected PTBasePropDialog mParentDlg;
	protected PreviewCanvas mPreviewCanvas;
	protected TableUIProperties mTableUIProp;
	protected String mMeasureStr;
	protected String mMeasureUnit;
	protected boolean mIsModified;
	/**
	 * Stays 0 until setTabID assigns an identifier, which getTabID then reports.
	 */
	protected int mId = 0;
	/**
	 * Created empty in the constructor and handed out by getComponentOrder; setComponentOrder is
	 * the hook where a subclass fills it.
	 */
	protected Vector<Object> mComponentOrder;

	/**
	 * Usually only used by the derived classes to indicate whether they
	 * are listening to events or not.
	 */
	protected boolean mDoListening;

	public BasePropTabPanel(PTBasePropDialog parentDlg, PTInfo editorInfo){
		mEditorInfo = editorInfo;
		mParentDlg = parentDlg;
		// Without a parent dialog mTableUIProp stays null, so both sample spec getters return
		// null.
		if (parentDlg != null) {
			mTableUIProp = parentDlg.getTableUIProp();
		}

		//get measurement string
		mComponentOrder = new Vector<Object>();
		// The measurement string comes from the editor info and the unit is derived from it;
		// loadMeasureSpinner compares that unit with "pt".
		mMeasureStr = EditorUtil.getMeasurementStr(mEditorInfo);
		mMeasureUnit = DrawUtil.getMeasurementUnit(mMeasureStr);
	}

	/**
	 * Check if the tab is in valid state.
	 * @return If the tab is valid.
	 */
	protected boolean isValidTab(){
		return true;
	}

	protected abstract void initTab();

	protected abstract void applyTab(CompoundEdit undoContainer, boolean previewOnly);

	protected abstract void launchHelp();

	protected VisualizationSpecification getSampleVisSpec(){
		return (mTableUIProp != null) ? mTableUIProp.getPreviewVisSpec() : null;
	}

	protected VisualizationSpecification getDecoSampleVisSpec(){
		return (mTableUIProp != null) ? mTableUIProp.getDecoPreviewVisSpec() : null;
	}

	protected NumberSpinner createNumberSpinner(int min, int max, int value, boolean modulo, int increment) {
		return new NumberSpinner(min, max, value, modulo, increment){
			protected void onNumberChanged(NumberSpinner source) {
				// Changes from every spinner built here are routed to onSpinnerChanged, so a
				// subclass override sees them all in one place.
				BasePropTabPanel.this.onSpinnerChanged(source);
			}
		};
	}

	// the int argument is ignored; two decimal places are always used
	protected NumberSpinner createNumberSpinner(double min, double max, double value, int unused, boolean modulo, double increment) {
		return new NumberSpinner(min, max, value, 2, modulo, increment){
			protected void onNumberChanged(NumberSpinner source) {
				BasePropTabPanel.this.onSpinnerChanged(source);
			}
		};
	}

	/**
	 * Does nothing by default; subclasses override it to react to spinner edits.
	 */
	protected void onSpinnerChanged(NumberSpinner source){

	}


	public static void showWarningDialog(JComponent parent, String msg, String title) {
		showWarningDialog(parent, msg, title, true);
	}

	public static void showWarningDialog(JComponent parent, String msg, String title,
							boolean playBeep) {
		// The parent must be non-null; the dialog is owned by its top-level window but is then
		// centred on the screen.
		Container topAncestor = parent.getTopLevelAncestor();
		JDialog dlg = new JOptionPane(msg, JOptionPane.WARNING_MESSAGE).createDialog(topAncestor, title);
		dlg.setLocationRelativeTo(null);

		// The beep sounds before the modal warning appears.
		Toolkit.getDefaultToolkit().beep();
		dlg.setVisible(true);
	}

	/*
	 *  public version of ShowWarningDialog
	 */
	public void showErrorMessage(String msg, String title) {
		BasePropTabPanel.showWarningDialog(this, msg, title);
	}

	public void setModifiedState(boolean modified) {
		mIsModified = modified;
		// Requires a parent dialog, whose Apply button is enabled exactly when the tab is marked
		// modified.
		mParentDlg.enableApply(modified);
	}

	public boolean getModifiedState(){
		return mIsModified;
	}

	public PreviewCanvas getPreviewCanvas(){
		return mPreviewCanvas;
	}

	protected void loadMeasureSpinner(NumberSpinner spinner, Object value) {
		if(value != null){
			boolean forPT = mMeasureUnit.equals("pt");
			int ptVal = 0;

			// A Length is first converted into a value in the user's measurement unit.
			if(value instanceof Length){
				value = BaseTableProperties.convertToUserUnitValue((Length)value, mMeasureStr);
			}

			if(forPT) {
				// For points, a Double or Float is truncated toward zero, so 12.7 loads as 12; for
				// other units the value is passed through unchanged, and a null value leaves the
				// spinner as it was.
				if(value instanceof Double) ptVal = (int)((Double)value).doubleValue();
				else if(value instanceof Float) ptVal = (int)((Float)value).floatValue();
			}
			spinner.setValue(forPT ? ptVal : value);
		}
	}

	protected void setComponentEnableState(Component component, boolean enabled){
		// Text fields are made read-only instead of just disabled; as they are also Containers,
		// they fall through to the next branch as well.
		if (component instanceof JTextField) {
			((JTextField)component).setEditable(enabled);
		}
		// Children are handled depth-first before the container itself, and components that are
		// not Containers are left unchanged.
		if (component instanceof Container) {
			Component[] subComps = ((Container)component).getComponents();

			for (int j = 0; j < ((Container)component).getComponentCount(); j++) {
				setComponentEnableState(subComps[j], enabled);
			}
			component.setEnabled(enabled);
			if (component instanceof JPanel) {
				enableTitledBorder((JPanel)component, enabled);
			}
		}
	}

	protected void enableTitledBorder(JPanel panel, boolean enable) {
		Border b = panel.getBorder();
		UIManager.getColor("Button.disabled");
		// Only TitledBorders are touched; their title colour is set from the look-and-feel's
		// TitledBorder.titleColor entry.
		if (b instanceof TitledBorder) {
			((TitledBorder)b).setTitleColor(UIManager.getColor("TitledBorder.titleColor"));
		}
	}

	protected void firePreviewScaleChangeEvent(){
		// Does nothing when the parent is any other kind of dialog.
		if(mParentDlg instanceof TablePropDlg){
			((TablePropDlg)mParentDlg).firePreviewScaleChangeEvent();
		}
	}

	protected void firePreviewXmlChangeEvent(){
		if(mParentDlg instanceof TablePropDlg){
			((TablePropDlg)mParentDlg).firePreviewXmlChangeEvent();
		}
	}

	//sub class override this method if they need something
	protected void setComponentOrder(){

	}

	public void scaleChanged(){
		// mPreviewCanvas must already have been assigned by the subclass, because it is
		// dereferenced here without a check; the rescale flag is set before the refresh so that
		// the refresh also recomputes the scale.
		mPreviewCanvas.turnOnNeedRefreshScale();
		mPreviewCanvas.xmlRefresh();
	}

	public void xmlChanged(){
		mPreviewCanvas.xmlRefresh();
	}

	public Vector<Object> getComponentOrder(){
		return mComponentOrder;
	}

	public int getTabID() {
		return mId;
	}

	public void setTabID(int id) {
		mId = id;
	}

}
