package com.belsaria.webproxy.view;

import java.util.ResourceBundle;

/** A wrapper for ResourceBundle-enabled panels. */

public class ResourcePanel extends thinlet.Thinlet {
	/** The bundle. */
	protected ResourceBundle bundle;

	/** Constructor. */
	public ResourcePanel(final String p_contents) {
		bundle = loadContents(this, p_contents);
	}

	/** A static method to load a bundle for a given Thinlet object. */
	public static ResourceBundle loadContents(final thinlet.Thinlet p_object,
			final String p_contents) {
		try {
			final ResourceBundle bundle = BundleRegistry.getInstance()
					.getBundle(
							"com.belsaria.webproxy.view.resources.webproxy");
			// The bundle must be set before parsing so that the parsed contents can resolve their
			// resources.
			p_object.setResourceBundle(bundle);
			p_object.add(p_object.parse(p_contents));
			return bundle;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/** The text of the given key in the webproxy bundle. */
	public static String getString(final String p_key) {
		return BundleRegistry.getInstance()
				.getBundle("com.belsaria.webproxy.view.resources.webproxy")
				.getString(p_key);
	}
}
