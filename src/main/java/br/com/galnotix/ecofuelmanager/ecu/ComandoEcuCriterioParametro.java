/*
 * Lets a criterion write and read extra reports on the open pipes, and restart the reading time
 * limit.
 */
package br.com.galnotix.ecofuelmanager.ecu;

public interface ComandoEcuCriterioParametro {

	void escrever(byte[] comando) throws Exception;
	byte[] ler() throws Exception;
	void setResetarTimeout(boolean resetarTimeout);
	boolean getResetarTimeout();
}
