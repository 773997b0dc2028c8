/*
 * Column order for the channel selection table; indexes map to constants by ordinal.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableselcanal;

public enum SelCanalTableColumnEnum {
    SELECAO,
    COR,
    CANAL,
    UNIDADE
}
