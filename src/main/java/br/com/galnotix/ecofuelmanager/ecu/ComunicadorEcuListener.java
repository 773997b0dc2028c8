/*
 * Callback for a device connecting or disconnecting, given the type of connection.
 */
package br.com.galnotix.ecofuelmanager.ecu;

public interface ComunicadorEcuListener {

	void dispositivoConectado(TipoConexaoEcu tipo);
	void dispositivoDesconectado(TipoConexaoEcu tipo);
}
