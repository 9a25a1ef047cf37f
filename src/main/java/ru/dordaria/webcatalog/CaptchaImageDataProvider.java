/*
 * Kuix data provider wrapping a single Image, returned for the captcha_image property so a bound
 * widget can show it. Other properties go to the DataProvider default.
 */
package ru.dordaria.webcatalog;

import javax.microedition.lcdui.Image;

import org.kalmeo.kuix.core.model.DataProvider;

public class CaptchaImageDataProvider extends DataProvider {
			
	/** Image. */
	private Image image;
	
	public static final String PROPERTY_IMAGE = "captcha_image";
	
	public CaptchaImageDataProvider(Image image) {
		this.image = image;
	}

	protected Object getUserDefinedValue(String propertyName) {
		if (CaptchaImageDataProvider.PROPERTY_IMAGE.equals(propertyName)) {
			return this.image;
		}
		return super.getUserDefinedValue(propertyName);
	}

}
