/*
 * Declaration order fixes each column's index through ordinal in the table model.
 */
package br.com.galnotix.ecofuelmanager.util.debugmonitoramento;

public enum DebugMonitoramentoColunaEnum {

    ID,

    NOME,

    RAW,

    RAW_HEX,

    CONVERTER,

    UNIDADE_MEDIDA
}
