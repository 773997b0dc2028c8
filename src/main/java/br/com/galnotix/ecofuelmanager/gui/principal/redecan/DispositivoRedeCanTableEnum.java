/*
 * Columns of the CAN device table in display order; each constant's ordinal is its column index.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.redecan;

public enum DispositivoRedeCanTableEnum {
	IMAGEM,
	NOME_PRODUTO,
	NUMERO_SERIE,
	VERSAO_SOFTWARE,
	VERSAO_DISPONIVEL,
	ATUALIZADO,
	BOTAO;
}
