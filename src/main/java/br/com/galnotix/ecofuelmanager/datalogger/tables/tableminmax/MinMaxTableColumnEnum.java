/*
 * Fixes the min/max table's column order; models map column indexes through ordinal position.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax;

public enum MinMaxTableColumnEnum {
    COR,
    CANAL,
    UNIDADE,
    VALOR_MIN,
    POS_MIN,
    VALOR_MAX,
    POS_MAX
}
