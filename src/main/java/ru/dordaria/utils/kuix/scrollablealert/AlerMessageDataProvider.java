/*
 * Kuix data provider that returns the constructor's message for the "message" property and passes
 * every other property name to the base class lookup.
 */
package ru.dordaria.utils.kuix.scrollablealert;

import org.kalmeo.kuix.core.model.DataProvider;

public class AlerMessageDataProvider extends DataProvider {

	public final static String PROPERTY_MESSAGE = "message";
	
	private String message;

	public AlerMessageDataProvider(String message) {
		this.message = message;
	}
	
	@Override
	protected Object getUserDefinedValue(String propertyName) {
		if (PROPERTY_MESSAGE.equals(propertyName)) {
			return message;
		}
		return super.getUserDefinedValue(propertyName);
	}
	
}
