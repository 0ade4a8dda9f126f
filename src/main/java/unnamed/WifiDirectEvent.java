/*
 * Five events covering Wi-Fi connection changes, peer-list changes and readiness.
 */
package unnamed;

public enum WifiDirectEvent {
	WIFI_CONNECTED, 
	WIFI_DISCONNECTED, 
	PEERS_CHANGED, 
	READY, 
	NOT_READY
}
