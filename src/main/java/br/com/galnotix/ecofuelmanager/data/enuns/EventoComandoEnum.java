/*
 * Three command event constants, COMANDO_E1 to COMANDO_E3, carrying no data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum EventoComandoEnum {
	
	COMANDO_E1, COMANDO_E2, COMANDO_E3;

}
