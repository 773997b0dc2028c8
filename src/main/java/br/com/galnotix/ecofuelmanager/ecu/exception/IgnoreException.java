package br.com.galnotix.ecofuelmanager.ecu.exception;

/**
 * Exception nao tratada
 */
public class IgnoreException extends Exception {
    
}
