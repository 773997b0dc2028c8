/*
 * Two edge choices for rpm reading, BORDA_DESCIDA and BORDA_SUBIDA, without attached data.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum BordaRpmEnum {
  BORDA_DESCIDA, BORDA_SUBIDA

}
