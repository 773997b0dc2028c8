/*
 * ECU exception with a fixed message saying the device is in use by another application.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuBusyException extends EcuException {
    
    public EcuBusyException() {
        super("Dispositivo em uso por outro aplicativo.");
    }
    
}
