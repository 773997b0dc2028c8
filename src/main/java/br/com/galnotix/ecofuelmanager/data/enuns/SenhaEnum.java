/*
 * Three password check results: ACERTOU_SENHA, ERROU_SENHA and BLOQUEADO_TEMPO.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum SenhaEnum {
	
	ACERTOU_SENHA, ERROU_SENHA, BLOQUEADO_TEMPO;

}
