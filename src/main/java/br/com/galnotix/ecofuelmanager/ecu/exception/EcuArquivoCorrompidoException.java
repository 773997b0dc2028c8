/*
 * ECU exception whose message is supplied entirely by the caller.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public class EcuArquivoCorrompidoException extends EcuException {

    public EcuArquivoCorrompidoException(String msg) {
        super(msg);
    }
    
}
