/*
 * Names the seven columns of the WiFi discovery table; declaration order fixes each column's
 * index.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.tablediscovery;

public enum WifiDiscoveryColumnEnum
{
	BSSID,
	SSID,
	CHANNEL,
	AUTH,
	SIGNAL,
	WPS,
	PADRAO
}
