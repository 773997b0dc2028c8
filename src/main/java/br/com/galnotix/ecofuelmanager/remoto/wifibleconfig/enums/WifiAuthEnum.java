/*
 * Wi-Fi authentication modes, from open through WEP, WPA variants and WAPI; no explicit ids.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums;

public enum WifiAuthEnum {

    WIFI_AUTH_OPEN,
    WIFI_AUTH_WEP,
    WIFI_AUTH_WPA_PSK,
    WIFI_AUTH_WPA2_PSK,
    WIFI_AUTH_WPA_WPA2_PSK,
    WIFI_AUTH_WPA2_ENTERPRISE,
    WIFI_AUTH_WPA3_PSK,
    WIFI_AUTH_WPA2_WPA3_PSK,
    WIFI_AUTH_WAPI_PSK

}
