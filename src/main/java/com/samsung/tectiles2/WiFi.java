/*
 * Builds a WifiConfiguration for a hidden network from a stored mode and key, or for a scanned
 * network from its capabilities. setSecurity then fills its key management, and connect adds or
 * updates the saved entry for that SSID, prunes saved open networks, saves the configuration and
 * enables the network. connectToConfiguredNetwork enables a network that is already saved.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes or reuses the WifiConfiguration that WifiConnector asks for, saves and enables it and
 * reconnects. Each call says whether that worked.
 */
public class WiFi {

	private static final String TAG = "WiFi";

	public static boolean connectToHiddenNetwork(Context context, WifiManager wm, String ssid,
			String mode, String key, int numOpenNetworksKept) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = WifiConnector.enquote(ssid);
		config.hiddenSSID = true;
		setSecurity(config, TectileUtil.GetSecurityMode(context, mode), key);
		return connect(context, wm, config, numOpenNetworksKept);
	}

	public static boolean connectToNewNetwork(Context context, WifiManager wm,
			ScanResult scanResult, String key, int numOpenNetworksKept) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = WifiConnector.enquote(scanResult.SSID);
		config.BSSID = scanResult.BSSID;
		// The modes follow wifi_securities: open, WPA PSK, WPA EAP.
		String cap = scanResult.capabilities == null ? "" : scanResult.capabilities;
		// EAP is checked first: a scan with [WPA2-PSK-CCMP] gives 1, [WPA2-EAP-CCMP] gives 2, and
		// empty or null capabilities give 0.
		setSecurity(config, cap.contains("EAP") ? 2 : cap.contains("PSK") ? 1 : 0, key);
		return connect(context, wm, config, numOpenNetworksKept);
	}

	public static boolean connectToConfiguredNetwork(Context context, WifiManager wm,
			WifiConfiguration config, boolean reassociate) {
		TectileUtil.showLog(TAG, "connectToConfiguredNetwork() " + config.SSID);
		// If enableNetwork fails, no reconnect is tried; its true argument disables the other
		// saved networks.
		return wm.enableNetwork(config.networkId, true)
				&& (reassociate ? wm.reassociate() : wm.reconnect());
	}

	/** mode is the position in wifi_securities; the key comes already quoted. */
	private static void setSecurity(WifiConfiguration config, int mode, String key) {
		switch (mode) {
		case 1:
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.preSharedKey = key;
			break;
		case 2:
		// Mode 3 gets IEEE8021X only, while mode 2 gets WPA_EAP as well; the password is set only
		// when a key was given.
		case 3:
			if (mode == 2) {
				config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
			}
			config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
			if (key != null) {
				config.enterpriseConfig.setPassword(WifiConnector.dequote(key));
			}
			break;
		default:
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			break;
		}
	}

	private static boolean connect(Context context, WifiManager wm, WifiConfiguration config,
			int numOpenNetworksKept) {
		List<WifiConfiguration> saved = wm.getConfiguredNetworks();
		if (saved == null) {
			saved = new ArrayList<WifiConfiguration>();
		}
		WifiConfiguration existing = null;
		List<WifiConfiguration> open = new ArrayList<WifiConfiguration>();
		for (WifiConfiguration c : saved) {
			// Both SSIDs are quoted here, so a match means the same name; the matching entry is
			// never counted as open and so is never removed.
			if (config.SSID.equals(c.SSID)) {
				existing = c;
			} else if (c.allowedKeyManagement.get(KeyMgmt.NONE)) {
				open.add(c);
			}
		}
		// A new open network makes room for itself among the saved open ones, oldest first.
		if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {
			// With 5 other open networks and 3 kept, i runs from 0 to 2 and removes 3, leaving 2
			// plus the new one; when there are fewer than 3, none are removed.
			for (int i = 0; i <= open.size() - numOpenNetworksKept; i++) {
				wm.removeNetwork(open.get(i).networkId);
			}
		}
		int id;
		if (existing == null) {
			id = wm.addNetwork(config);
		} else {
			config.networkId = existing.networkId;
			id = wm.updateNetwork(config);
		}
		// addNetwork and updateNetwork return -1 on failure, and then nothing is saved or enabled.
		if (id == -1) {
			return false;
		}
		config.networkId = id;
		wm.saveConfiguration();
		return connectToConfiguredNetwork(context, wm, config, true);
	}
}
