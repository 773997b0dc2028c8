/*
 * ECU exception carrying a caller-supplied message, adding no state or behaviour.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuEditionOlderMapException extends EcuException {

    public EcuEditionOlderMapException(String mensagem) {
        super(mensagem);
    }

}
