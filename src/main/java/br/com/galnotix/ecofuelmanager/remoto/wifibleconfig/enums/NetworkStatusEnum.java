/*
 * Wi-Fi connection states spanning reset, initialization, disconnection, configuration lookup,
 * connecting and connected-with-IP stages; no ids, so only name and ordinal distinguish them.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums;

public enum NetworkStatusEnum {
    WIFI_RESET,
    WIFI_ERROR,
    WIFI_INITIALIZING,
    WIFI_INITIALIZED,

    WIFI_GO_DISCONNECTED,
    WIFI_DISCONNECTING,
    WIFI_DISCONNECTED,
    WIFI_GET_CONFIG,
    WIFI_CONFIG_NOT_FOUND,
    WIFI_VERIFY_DISCOVERY_TO_CONNECT,
    WIFI_TRY_CONNECT,
    WIFI_CONNECTING,
    WIFI_CONNECTING_FAIL,
    WIFI_CONNECTING_SUCCESS,
    WIFI_CONNECTED_CHECK_IP,
    WIFI_CONNECTED_DHCP,
    WIFI_CONNECTED_WITH_IP,
    WIFI_CONNECTED,
    WIFI_WAS_DISCONNECTED
}
