/*
 * Stand-in for WST common frameworks: creates data models; a property that was never set answers
 * the provider's default.
 */
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;

public class DataModelFactory {

	public static IDataModel createDataModel(IDataModelProvider provider) {
		DataModel model = new DataModel(provider);
		provider.setDataModel(model);
		return model;
	}

	private static class DataModel implements IDataModel {
		private final IDataModelProvider provider;
		private final Map<String, Object> values = new HashMap<String, Object>();
		private final List<Consumer<String>> listeners = new ArrayList<Consumer<String>>();

		DataModel(IDataModelProvider provider) {
			this.provider = provider;
		}

		public Object getProperty(String propertyName) {
			// This stub accepts any property name, even one missing from the provider's
			// getPropertyNames, whereas WST's data model throws for such a name.
			return values.containsKey(propertyName) ? values.get(propertyName) : getDefaultProperty(propertyName);
		}

		public void setProperty(String propertyName, Object propertyValue) {
			values.put(propertyName, propertyValue);
			provider.propertySet(propertyName, propertyValue);
			for (Consumer<String> listener : new ArrayList<Consumer<String>>(listeners)) {
				listener.accept(propertyName);
			}
		}

		public String getStringProperty(String propertyName) {
			Object value = getProperty(propertyName);
			return value == null ? "" : value.toString(); //$NON-NLS-1$
		}

		public void setStringProperty(String propertyName, String propertyValue) {
			setProperty(propertyName, propertyValue);
		}

		public boolean getBooleanProperty(String propertyName) {
			return Boolean.TRUE.equals(getProperty(propertyName));
		}

		public void setBooleanProperty(String propertyName, boolean propertyValue) {
			setProperty(propertyName, Boolean.valueOf(propertyValue));
		}

		public Object getDefaultProperty(String propertyName) {
			return provider.getDefaultProperty(propertyName);
		}

		public IStatus validateProperty(String propertyName) {
			return provider.validate(propertyName);
		}

		public IDataModelOperation getDefaultOperation() {
			return provider.getDefaultOperation();
		}

		public void addListener(Consumer<String> listener) {
			listeners.add(listener);
		}
	}
}
