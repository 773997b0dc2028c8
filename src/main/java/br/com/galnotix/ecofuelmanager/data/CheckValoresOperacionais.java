/*
 * Single-method callback interface that is handed a MotorMapa to act on.
 */
package br.com.galnotix.ecofuelmanager.data;

public interface CheckValoresOperacionais {
    void executar(MotorMapa mapa);
}
