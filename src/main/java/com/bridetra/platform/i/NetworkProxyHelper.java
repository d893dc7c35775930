package com.bridetra.platform.i;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bridetra.platform.DkPlatform;

/**
 * Network helper class to retrieve default proxy, port and network type information.
 *
 */
public class NetworkProxyHelper {
	
	private String apn;
	private String proxyHost;
	private String proxyPort;
	private boolean useProxy;
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Resolved once at class load, so DkPlatform must hold its application context before this
	 * class is first used.
	 */
	private static Context context = DkPlatform.getInstance().getApplicationContext();

	/**
	 * Constructs a NetworkProxyHelper and tries to retrieve and cache the network information.
	 */
	public NetworkProxyHelper() {
		// The APN table read may throw SecurityException without permission; the active network's
		// extra info is then used instead.
		try {
			this.detectNetworkProxy();
		} catch (SecurityException e) { // no permission to read apn from preferences, try to read proxy from network extra info
			this.resolveProxyFromExtraInfo();
		}
	}
	  
	private void readApnSettings() {
		ContentResolver resolver = context.getContentResolver();
		// Only the first row of the preferred APN is read; a null cursor or no rows leaves all
		// fields unset.
		Cursor cursor = resolver.query(PREFERRED_APN_URI, new String[]{"_id", "apn", "proxy", "port"}, null, null, null);		
		if (cursor != null) {
			if (cursor.moveToFirst()) {		    	
				int apnIndex = cursor.getColumnIndex("apn");
				int proxyIndex = cursor.getColumnIndex("proxy");
				int portIndex = cursor.getColumnIndex("port");
			  			
				apn = cursor.getString(apnIndex);
				proxyHost = cursor.getString(proxyIndex);
				proxyPort = cursor.getString(portIndex);
				// A proxy from the APN row wins; only the two listed hosts enable the proxy, and
				// their port is forced to 80.
				if ((proxyHost != null) && (proxyHost.length() > 0)) {
					if ("10.0.0.172".equals(proxyHost.trim())) {
						useProxy = true;
						proxyPort = "80";
					} else if ("10.0.0.200".equals(proxyHost.trim())) {
						useProxy = true;
						proxyPort = "80";
					} else {
						useProxy = false;
					}
				} else if (apn != null) {
					String upperApn = apn.toUpperCase();
					if (upperApn.equals("CMWAP") || upperApn.equals("UNIWAP") || upperApn.equals("3GWAP")) {
						useProxy = true;
						proxyHost = "10.0.0.172";
						proxyPort = "80";
					} else if (upperApn.equals("CTWAP")) {
						useProxy = true;
						proxyHost = "10.0.0.200";
						proxyPort = "80";
					}
				} else {
					useProxy = false;
				}
			}
			cursor.close();
		}			
	}

	/**
	 * Tries to determine from the active network's extra info if there is a proxy involved
	 * for the connection and what the proxy host is.
	 * 
	 * @see #isUseProxy()
	 * @see #getProxyHost()
	 */
	public void resolveProxyFromExtraInfo(){		  
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMan == null) return;

		NetworkInfo activeInfo = connMan.getActiveNetworkInfo();		  
		if (activeInfo == null) return;

		String networkType = activeInfo.getTypeName();
		// Network types other than WIFI and MOBILE leave the cached fields untouched.
		if (networkType.equalsIgnoreCase("WIFI")) {		          
			useProxy = false;
		} else if (networkType.equalsIgnoreCase("MOBILE")) {		   		  
			String extraInfo = activeInfo.getExtraInfo();
		
			if (extraInfo != null) {
				// Match is case sensitive here, unlike readApnSettings, which upper-cases the APN
				// name.
				if (extraInfo.indexOf("wap") > -1) {
					if (extraInfo.equals("cmwap") || extraInfo.equals("uniwap") || extraInfo.equals("3gwap")) {
						useProxy = true;
						proxyHost = "10.0.0.172";
						proxyPort = "80";
					} 
					else if(extraInfo.equals("ctwap")) {
						useProxy = true;
						proxyHost = "10.0.0.200";
						proxyPort = "80";
					} else {
						useProxy = false;
					}
				} else {
					useProxy = false;
				}
			} else {
				useProxy = false;
			}
		}
	}

	private void detectNetworkProxy() {
		ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// Wi-Fi never uses a proxy; any other active type falls through to the APN settings,
			// and no active network leaves the defaults.
			if ("wifi".equals(networkInfo.getTypeName().toLowerCase())) {
				useProxy = false;
			} else {
				readApnSettings();
			}
		}
	}
	
	/**
	 * Indicates whether there is an active network connection in place.
	 * 
	 * @return <code>true</code> if there is an active connection, <code>false</code> otherwise
	 */
	public static boolean isNetworkConnected() {		
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isConnectedOrConnecting();
		}
		return false;
	}
	  
	/** 
	* Check if the active network is a Wifi network
	* @return <code>true</code> if the active network is Wifi, <code>false</code> otherwise
	*/
	public static boolean isWifiConnected(){		
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();	  
		if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;	      
		}
		return false;	
	}

	/**
	 * Retrieves whether there is a non-transparent proxy configured.
	 */
	public boolean isUseProxy() {
		return this.useProxy;
	}

	/**
	 * Retrieves the cached non-transparent proxy hostname.
	 * 
	 * @return The host name or <code>null</code> if not available.
	 */
	public String getProxyHost() {
		return this.proxyHost;
	}

	/**
	 * Retrieves the cached non-transparent proxy port.
	 * 
	 * @return The port or <code>null</code> if not available.
	 */
	public String getProxyPort() {
		return this.proxyPort;
	}

	/**
	 * Retrieves a number that represents the network type:<br/>
	 * "3" for Wifi, "2" if a proxy is used, "1" otherwise.
	 * 
	 * @return a number representing the network type.
	 */
	public String getNetworkType() {
		// Wi-Fi is checked first; otherwise the proxy state is recomputed from extra info,
		// overwriting values cached by the constructor.
		if (isWifiConnected()) {
			return "3";
		}
		this.resolveProxyFromExtraInfo();
		if (isUseProxy()) {
			return "2";
		} 
		return "1";
	}
}
