/*
 * States of the Wi-Fi discovery cycle; the constants carry no id, so only name and
 * declaration-order ordinal identify them.
 */
package br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums;

public enum DiscoveryStatusEnum {
    WIFI_DISCOVERY_STOPPED,
    WIFI_DISCOVERY_REQUESTED,
    WIFI_DISCOVERY_RESTART,
    WIFI_DISCOVERY_NEXT_CHANNEL,
    WIFI_DISCOVERY_START,
    WIFI_DISCOVERY_IN_PROGRESS,
    WIFI_DISCOVERY_SCAN_DONE,
    WIFI_DISCOVERY_WAITING,
    WIFI_DISCOVERY_WILL_STOP
}
