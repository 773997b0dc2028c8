/*
 * ECU exception with a fixed message saying the ECU software is old and must be updated.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuVersionOlderException extends EcuException {

    public EcuVersionOlderException() {
        super("Versão antiga de sofware da ECU. Atualize sua ECU para continuar...");
    }
}
