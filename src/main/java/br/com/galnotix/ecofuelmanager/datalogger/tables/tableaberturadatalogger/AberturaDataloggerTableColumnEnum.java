package br.com.galnotix.ecofuelmanager.datalogger.tables.tableaberturadatalogger;

/**
 * Order sets the column indexes of AberturaDataloggerTableModel; SELECAO is the check box column.
 */
public enum AberturaDataloggerTableColumnEnum {
    SELECAO,
    LOG,
    FREQUENCIA,
    CANAIS,
    TEMPO
}
