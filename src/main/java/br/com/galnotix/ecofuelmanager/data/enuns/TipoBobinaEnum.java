/*
 * Two coil layouts: TIPO_BOBINA_DUPLA and TIPO_BOBINA_INDIVIDUAL, carrying no data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum TipoBobinaEnum {
	
	TIPO_BOBINA_DUPLA,
	TIPO_BOBINA_INDIVIDUAL;

}
