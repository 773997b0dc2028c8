/*
 * Six phonic wheel pattern constants, told apart only by name and ordinal.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum RodaFonicaEnum {
	
	FONICA_60__2,
	FONICA_PMS_SINC,
	FONICA_36__1,
	FONICA_CREMALHEIRA,
	FONICA_36__2,
	FONICA_PMS_SINC_ATRASADO;

}
