package com.belsaria.webproxy.view;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/** Singleton for access to resource bundles. */

public final class BundleRegistry {
	protected static BundleRegistry instance = null;

	protected Hashtable bundleCache;
	protected Locale locale;

	/** Constructor. */
	private BundleRegistry() {
		super();
		bundleCache = new Hashtable();
		// The locale is read once, so a later change to the default locale does not affect
		// bundles.
		locale = Locale.getDefault();
	}

	/** Instance accessor. */
	public static synchronized BundleRegistry getInstance() {
		// Synchronized so that concurrent first calls create only one instance.
		if (instance == null) {
			instance = new BundleRegistry();
		}
		return instance;
	}

	/** Retrieves a resource bundle, loading and caching it on first use. */
	public final synchronized ResourceBundle getBundle(final String p_resource) {
		ResourceBundle bundle = (ResourceBundle) bundleCache.get(p_resource);

		// Bundles are cached per name only, and a failed load is not cached, so it is retried on
		// the next call.
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(p_resource, locale);
			bundleCache.put(p_resource, bundle);
		}

		return bundle;
	}
}
