/*
 * Declares a class with no fields or methods; only its implicit default constructor exists.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

public class MonitoramentoEntrada {
}
