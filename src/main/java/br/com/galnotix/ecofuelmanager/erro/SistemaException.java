package br.com.galnotix.ecofuelmanager.erro;

/**
 * Exceção de erro interno
 */
public class SistemaException extends Exception {
    
}
