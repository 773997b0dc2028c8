/*
 * Column order for the tag table; indexes map to constants by ordinal.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tabletag;

public enum TagTableColumnEnum {
    POSICAO,
    NOME
}
