/*
 * Calibration result constants: ERRO_SEM_ERRO or one of two error constants.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum CalibBorboletaErroEnum {
	
	ERRO_SEM_ERRO,
	ERRO_VARIACAO_PISTA,
	ERRO_POSICAO_OFFSET

}
