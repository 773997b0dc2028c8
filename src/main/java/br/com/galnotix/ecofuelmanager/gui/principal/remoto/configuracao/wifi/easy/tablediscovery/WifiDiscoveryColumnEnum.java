/*
 * Lists the columns of the Wi-Fi discovery table, in order; each constant's ordinal is its column
 * index.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.tablediscovery;

public enum WifiDiscoveryColumnEnum {
	SSID, AUTH, SIGNAL, PADRAO;
}
