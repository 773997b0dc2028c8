/*
 * Two phase sync levels: SYNC_FASE_NIVEL_BAIXO and SYNC_FASE_NIVEL_ALTO.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum SyncFaseNivelEnum {
	
	SYNC_FASE_NIVEL_BAIXO,
	SYNC_FASE_NIVEL_ALTO
	

}
