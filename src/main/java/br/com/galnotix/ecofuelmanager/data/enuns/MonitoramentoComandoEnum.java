/*
 * Eighteen plain command constants grouped by letter F, M, S, D, C, N and I, with no explicit
 * codes.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum MonitoramentoComandoEnum {

  COMANDO_F1, 
  COMANDO_F2, 
  COMANDO_F3,
  
  COMANDO_M1, 
  COMANDO_S1, 
  COMANDO_S2, 
  COMANDO_S3, 
  COMANDO_D1, 
  COMANDO_D2, 
  COMANDO_D3, 
  COMANDO_C1, 
  COMANDO_C2, 
  COMANDO_C3, 
  COMANDO_N1, 
  COMANDO_N2,
  COMANDO_N3,
  COMANDO_N4,
  
  COMANDO_I1;

}
