/*
 * ECU exception with a fixed message stating that the ECU reply message was empty.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuEmptyMessageException extends EcuException {

    public EcuEmptyMessageException() {
        super("Mensagem de retorno da resposta do ECU vazia.");
    }
}
