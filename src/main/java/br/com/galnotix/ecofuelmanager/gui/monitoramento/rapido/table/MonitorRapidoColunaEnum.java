/*
 * Column order of the quick-monitor table; each ordinal is the column index.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table;

public enum MonitorRapidoColunaEnum {

    PARAMETRO, VALOR, UNIDADE;

}
