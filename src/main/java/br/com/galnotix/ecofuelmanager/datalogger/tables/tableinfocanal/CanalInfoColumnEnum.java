/*
 * Declaration order fixes the table's column order, because the model maps column indices through
 * values() and ordinal().
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

public enum CanalInfoColumnEnum
{
	SELECIONA, COR, DESCRICAO, VALOR, UNIDADE;
}
