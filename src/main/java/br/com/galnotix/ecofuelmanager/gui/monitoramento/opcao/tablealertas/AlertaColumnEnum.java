/*
 * Columns of the alert table, in display order by ordinal.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas;

public enum AlertaColumnEnum
{
    COR, DESCRICAO, NUM_OCORRENCIAS, ATIVO, CONFIRMA;
}
