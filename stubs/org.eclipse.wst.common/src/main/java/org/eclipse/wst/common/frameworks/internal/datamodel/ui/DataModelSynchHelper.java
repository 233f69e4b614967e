/*
 * Stand-in for WST common frameworks UI: keeps controls and data model properties in step.
 */
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class DataModelSynchHelper {

	private final IDataModel model;

	public DataModelSynchHelper(IDataModel model) {
		this.model = model;
	}

	public void synchCheckbox(final Button checkbox, final String propertyName, Control[] dependentControls) {
		checkbox.setSelection(model.getBooleanProperty(propertyName));
		// Model changes made later never reach this checkbox here, unlike in WST's helper.
		checkbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.setBooleanProperty(propertyName, checkbox.getSelection());
			}
		});
	}
}
