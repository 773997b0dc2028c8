/*
 * ECU exception whose default message asks the user to disconnect and reconnect the device; the
 * second constructor accepts any message.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuErrorResultException extends EcuException {

    public EcuErrorResultException() {
        super("Desconecte e conecte o dispositivo novamente.");
    }

    public EcuErrorResultException(String msg) {
        super(msg);
    }
}
