/*
 * Names the three states an ECU connection can be in: ECU, bootloader or none.
 */
package br.com.galnotix.ecofuelmanager.ecu;

public enum TipoConexaoEcu {
    ECU, BOOTLOADER, NENHUM
}
