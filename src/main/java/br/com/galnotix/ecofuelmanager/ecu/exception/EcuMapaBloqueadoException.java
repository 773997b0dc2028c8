/*
 * ECU exception with a fixed message asking the user to enter the password on the ECU to release
 * communication.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuMapaBloqueadoException extends EcuException {

    public EcuMapaBloqueadoException() {
        super("Informe a senha na ECU para liberar comunicação.");
    }
}
