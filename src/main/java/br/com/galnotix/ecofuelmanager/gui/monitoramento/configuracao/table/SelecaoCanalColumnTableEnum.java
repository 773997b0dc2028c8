/*
 * Column keys of the channel selection table, one constant per column.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.configuracao.table;

public enum SelecaoCanalColumnTableEnum {
    DESCRICAO, UNIDADE_MEDIDA
}
