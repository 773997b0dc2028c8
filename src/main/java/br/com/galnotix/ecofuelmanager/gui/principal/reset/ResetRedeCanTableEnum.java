/*
 * Columns of the reset device table in display order; each ordinal is the model's column index.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.reset;

public enum ResetRedeCanTableEnum {

    IMAGEM,
    NOME_PRODUTO,
    NUMERO_SERIE,
    VERSAO_SOFTWARE,
    BOTAO
}
