/*
 * Columns of the alarm table, in display order; each ordinal is a column index.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.table;

public enum AlarmeColumnTableEnum
{
  ICONE,
  MSG,
  CODIGO,
  REFERENCIA;
}
