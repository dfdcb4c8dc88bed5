package com.samsung.tectiles2;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Connects to a network by SSID, trying in order: the current connection, a saved configuration,
 * then scan results. A true result means a step matched or an attempt was started, not that the
 * link is up.
 */
public class WifiConnector {

	private static String TAG = "WifiConnector";
	
	String mSSID = null;
	String mMode = null;
	String mKey = null;
	
	WifiManager mWM;

	/**
	 * Remove leading and trailing quotation marks, if present.
	 * 
	 * @param string
	 *            Value that may have quotation marks
	 * @return String without quotation marks
	 */
	public static String dequote(String string) {
		// Strips at most one quote from each end. For example "\"home\"" becomes "home", and a
		// lone quote becomes an empty string.
		if (string.startsWith("\""))
			string = string.substring(1);
		if (string.endsWith("\""))
			string = string.substring(0, string.length() - 1);
		return string;
	}

	/**
	 * Add leading and trailing quotation marks, if not present.
	 * 
	 * @param string
	 *            String that may or may not have quotes.
	 * @return String with quotation marks
	 */
	public static String enquote(String string) {
		// Adds at most one quote to each end. For example "home" becomes "\"home\"". An empty
		// string becomes a single quote character.
		if (!string.startsWith("\""))
			string = "\"" + string;
		if (!string.endsWith("\""))
			string = string + "\"";
		return string;
	}

	/**
	 * Compare two SSIDs for equality, with or without surrounding quotation marks.
	 * 
	 * @param ssidA The first SSID to compare
	 * @param ssidB The second SSID to compare
	 * @return True if ssidA and ssidB are equal.
	 */
	private static boolean ssidsMatch(String ssidA, String ssidB) {
		// The first comparison alone makes "\"home\"" and "home" match.
		if (dequote(ssidA).equals(dequote(ssidB)) || enquote(ssidA).equals(dequote(ssidB)) || dequote(ssidA).equals(enquote(ssidB)))
			return true;
		else
			return false;
	}

	/**
	 * Determine if the phone is already connected to the configured network.
	 * 
	 * @return True if the phone is connected to the target WiFi network.
	 */
	
	private boolean isAlreadyConnected( ) {
		TectileUtil.showLog(TAG, "isAlreadyConnected()");
		
		boolean bRet = false;
		// A null connection info or a null SSID counts as not connected.
		WifiInfo currentWifiInfo = mWM.getConnectionInfo();
		String current = null;
		if (currentWifiInfo == null) {
			Log.w(TAG, "WiFiInfo is null");
		} else {
			current = currentWifiInfo.getSSID();
			if (current == null) {
				TectileUtil.showLog(TAG, "SSID = null");
			} else {
				TectileUtil.showLog(TAG, "SSID =" + current);
				if (ssidsMatch(current, mSSID)) {
					TectileUtil.showLog(TAG, "Already connected");
					bRet = true;
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Try to connect to the requested network.
	 * 
	 * @return True if the phone tried to connect to the network. There is no guarantee that the attempt will work.
	 */
	private boolean tryToConnect(Context context) {
		TectileUtil.showLog(TAG, "tryToConnect()");
		boolean bRet = false;
		
		// Falls back to 10 when the setting is absent. The value is handed to the WiFi helpers.
		int numOpenNetworksKept = Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
		List<ScanResult> scanResults = mWM.getScanResults();

		if (scanResults.isEmpty()) {
			/* No scan results are available. Connect to this as a hidden network. */
			bRet = WiFi.connectToHiddenNetwork(context, mWM, mSSID, mMode, mKey, numOpenNetworksKept);
		} else {
			/* Compare against scan results. */
			Iterator<ScanResult> iterator = scanResults.iterator();
			ScanResult scanResult;
			while (iterator.hasNext()) {
				scanResult = iterator.next();
				
				if (ssidsMatch(scanResult.SSID, mSSID)) {
					/*
					 * SSID matches. Try to connect and break here, whether or
					 * not this is successful.
					 */
					bRet = WiFi.connectToNewNetwork(context, mWM, scanResult,
							mKey, numOpenNetworksKept);
					break;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Returns false without any attempt when the SSID is null or Wi-Fi is off. The stored fields
	 * are read by the helper methods, so they must be set first. The mode is used only on the
	 * hidden-network path.
	 */
	public boolean connectToWiFi(Context context, String SSID, String mode, String key) {
		TectileUtil.showLog(TAG, "connectToWiFi() "+SSID+" , "+mode);
		boolean bRet = false;
		
		mSSID = SSID;
		if (mSSID == null) {
			TectileUtil.showLog(TAG, "No SSID specified!");
		} else {
			mMode = mode;
			mKey = key;
			
			mWM = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (mWM.isWifiEnabled() != true) {
				TectileUtil.showLog(TAG, "current WIFI Off Status");
			} else {
				// An existing connection or a saved configuration is preferred over building a new
				// one from scan results.
				if (isAlreadyConnected()) {
					bRet = true;
				} else if (isAlreadyConfigured(context)) {
					bRet = true;
				} else if (tryToConnect(context)) {
					bRet = true;
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Determine if this WiFi network has already been configured on the phone.
	 * 
	 * @return True if the phone is already configured for the target WiFi network
	 *         and the connect attempt succeeded.
	 * 
	 */
	private boolean isAlreadyConfigured(Context context) {
		TectileUtil.showLog(TAG, "isAlreadyConfigured()");
		
		boolean bRet = false;
		List<WifiConfiguration> wifiConfigs = mWM.getConfiguredNetworks();
		String ssidToCheck;
		Iterator<WifiConfiguration> iterator;
		iterator = wifiConfigs.iterator();
		WifiConfiguration wifiConfig;
		while (iterator.hasNext()) {
			wifiConfig = iterator.next();
			ssidToCheck = wifiConfig.SSID;
			// Saved configurations with a null SSID are skipped.
			if (ssidToCheck != null) {
				if (ssidsMatch(ssidToCheck, mSSID)) {
					/*
					 * SSID matches. Stop at the first configuration that connects;
					 * otherwise keep checking the remaining ones.
					 */
					if (WiFi.connectToConfiguredNetwork(context, mWM,
							wifiConfig, false)) {
						TectileUtil.showLog(TAG, "existed wifi network");
						bRet = true;
						break;
					}
				}
			}
		}

		return bRet;
	}
}
