/*
 * Called after each response; returning true makes enviarComando read another report.
 */
package br.com.galnotix.ecofuelmanager.ecu;

public interface ComandoEcuCriterio {

	boolean verificar(byte[] resposta, ComandoEcuCriterioParametro param);
}
