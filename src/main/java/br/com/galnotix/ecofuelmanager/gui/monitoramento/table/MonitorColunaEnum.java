/*
 * Fixes the monitor table's column order: each constant's ordinal is its column index, and the
 * last two are dropped when min/max is hidden.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.table;

public enum MonitorColunaEnum {

    FLAG, ROTULO, PARAMETRO, VALOR, UNIDADE, VALOR_MINIMO, VALOR_MAXIMO
}
