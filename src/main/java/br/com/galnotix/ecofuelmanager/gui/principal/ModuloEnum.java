package br.com.galnotix.ecofuelmanager.gui.principal;

/**
 * Seven named application modules, declared without fields or behaviour.
 */
public enum ModuloEnum {
    INICIO,
    MONITORAMENTO,
    PAINEL_CONTROLADOR,
    GAS,
    SPEED,
    DATALOGGER,
    MANUAIS
}
