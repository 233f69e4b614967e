/*
 * Stand-in for WST common frameworks: the provider that gives a data model its properties,
 * defaults, validation and operation.
 */
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IDataModelProvider {

	IStatus OK_STATUS = Status.OK_STATUS;

	void setDataModel(IDataModel model);

	Set getPropertyNames();

	Object getDefaultProperty(String propertyName);

	boolean propertySet(String propertyName, Object propertyValue);

	IStatus validate(String propertyName);

	IDataModelOperation getDefaultOperation();
}
