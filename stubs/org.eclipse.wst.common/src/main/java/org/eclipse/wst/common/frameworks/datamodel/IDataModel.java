/*
 * Stand-in for WST common frameworks: a set of named properties whose defaults, validation and
 * operation come from its provider.
 */
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;

public interface IDataModel {

	Object getProperty(String propertyName);

	void setProperty(String propertyName, Object propertyValue);

	String getStringProperty(String propertyName);

	void setStringProperty(String propertyName, String propertyValue);

	boolean getBooleanProperty(String propertyName);

	void setBooleanProperty(String propertyName, boolean propertyValue);

	Object getDefaultProperty(String propertyName);

	IStatus validateProperty(String propertyName);

	IDataModelOperation getDefaultOperation();

	/**
	 * The listener is given the name of each property that is set.
	 */
	void addListener(Consumer<String> listener);
}
