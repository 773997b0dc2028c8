/*
 * Input function constants without explicit codes; E_MAX_ENTRADAS is declared mid-list, so the six
 * constants after it have larger ordinals.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum EntradasEnum {

  E_NAO_CONFIGURADA, 
  E_MAP, 
  E_FEEDBACK_TPS, 
  E_NIVEL_AGUA_SENSOR, 
  E_TEMP_AR, 
  E_NIVEL_AGUA_INTERRUPTOR_NA, 
  E_NIVEL_AGUA_INTERRUPTOR_NF, 
  E_CARGA_BATERIA, 
  E_MAX_ENTRADAS,
  E_SENSOR_ROTACAO_POSITIVO,
  E_SENSOR_ROTACAO_NEGATIVO,
  E_TEMP_MOTOR,
  E_PRESSAO_OLEO,
  E_BORBOLETA_TPS_1,
  E_BORBOLETA_TPS_2;

}
