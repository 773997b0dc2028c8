/*
 * Two external adjustment modes, ROTACAO_OBJETIVO and ABERTURA_BORBOLETA, carrying no data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum ModoAjusteExternoVelocEnum {
	
	ROTACAO_OBJETIVO,
	
	ABERTURA_BORBOLETA;

}
