/*
 * ECU exception with a fixed message saying the ECU is busy.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuOcupadaException extends EcuException {

    public EcuOcupadaException() {
        super("ECU ocupada!");
    }
    
}
