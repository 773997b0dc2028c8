/*
 * Two ignition modes: IGN_CENTELHA_PERDIDA and IGN_SEQUENCIAL, carrying no data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum TipoIgnicaoEnum {

	IGN_CENTELHA_PERDIDA,
	IGN_SEQUENCIAL;

}
