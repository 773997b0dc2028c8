/*
 * ECU exception with a fixed message reporting an error while writing the map to the ECU.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuMapaGravacaoException extends EcuException {

    public EcuMapaGravacaoException() {
        super("Erro ao gravar mapa no ECU.");
    }
}
