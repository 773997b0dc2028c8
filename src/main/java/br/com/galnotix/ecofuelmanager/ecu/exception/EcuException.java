/*
 * Abstract checked base for ECU errors; TrataErro shows their messages directly and does not log
 * them.
 */
package br.com.galnotix.ecofuelmanager.ecu.exception;

public abstract class EcuException extends Exception {

    public EcuException(String message) {
        super(message);
    }
}
