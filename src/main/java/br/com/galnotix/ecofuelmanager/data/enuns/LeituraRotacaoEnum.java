/*
 * Three rotation reading constants: LEITURA_VIRA, LEITURA_COMANDO and LEITURA_CREMALHEIRA.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum LeituraRotacaoEnum {
  LEITURA_VIRA, LEITURA_COMANDO, LEITURA_CREMALHEIRA;

}
