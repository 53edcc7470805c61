package com.qualara.pivottable.dialogs.table_properties;

/**
 *  Notified when the preview's scale or XML changes.
 */
public interface IPreviewChangeConnector {


	public void scaleChanged();
	public void xmlChanged();
}
