/*
 * Thirty output function constants, including eight ignition entries S_IGN_A to S_IGN_H; none
 * carries an explicit code, and S_NAO_CONFIGURADA is declared near the end, not first.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum SaidasEnum {

  S_BOMBA_COMBUSTIVEL, 
  S_VENTOINHA_MOTOR, 
  S_SHIFT_LIGHT,
  S_SHIFT_STAGE,
  S_COMANDO_VARIAVEL,
  S_SOLENOIDE_LENTA,
  S_EMBREAGEM_AR,
  S_VENTOINHA_AR,
  S_PRESSURE_STAGE,
  S_BOOSTER_1,
  S_BOOSTER_2,
  S_BOOSTER_3,
  S_BOOSTER_4,
  S_LIVRE1,
  S_IGN_A,
  S_IGN_B,
  S_IGN_C,
  S_IGN_D,
  S_IGN_E,
  S_IGN_F,
  S_IGN_G,
  S_IGN_H,
  S_BOOST_IN,
  S_BOOST_OUT,
  S_RPM_ESTAVEL,
  S_EMBREAGEM,
  S_LINE_LOCK,
  S_NAO_CONFIGURADA,
  S_RELE_TEMPORIZADO,
  S_ALERTA_SONORO;

}
