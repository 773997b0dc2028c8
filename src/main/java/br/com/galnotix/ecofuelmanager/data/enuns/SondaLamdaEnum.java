/*
 * Two lambda probe kinds, NARROWBAND and WIDEBAND, carrying no data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum SondaLamdaEnum {

  NARROWBAND, WIDEBAND

}
