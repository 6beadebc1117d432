package com.belsaria.webproxy.model;

/**
* Holds the list of proxy settings and looks them up by address.
* A settings name ending in '*' matches any address with that prefix.
*/
public final class ProxyRegistry {
	protected ProxySettingsList settingsList;
	
	public ProxyRegistry() {
		settingsList = new ProxySettingsList();
	}
	public final ProxySettingsList getSettingsList() {
		return settingsList;
	}

	/**
	 * Returns the first entry that matches exactly or by prefix, so order matters; a '*' entry
	 * listed earlier hides a later exact match. Returns null if nothing matches.
	 */
	public final ProxySettings findSettings(String address) {
		ProxySettings settings;
		String proxyLabel;
		int index, count = settingsList.count();
		for (int i = 0; i < count; i++) {
			settings = settingsList.getSettings(i);
			proxyLabel = settings.getName();
			if (proxyLabel.equals(address))
				return settings;
			if ((index = proxyLabel.indexOf('*')) != -1) {
				// Only the text before the first '*' is used, so a name of "*" matches every
				// address.
				if (address.startsWith(proxyLabel.substring(0, index)))
					return settings;
			}
		}
		return null;
	}

}
