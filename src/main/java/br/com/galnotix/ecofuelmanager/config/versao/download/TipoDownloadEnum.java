/*
 * Lists three download kinds: the manager application, firmware and CAN firmware.
 */
package br.com.galnotix.ecofuelmanager.config.versao.download;

public enum TipoDownloadEnum {
	ECU_MANAGER, FIRMWARE, FIRMWARE_CAN;
}
