package br.com.galnotix.ecofuelmanager.data;

/**
 * Callback receiving both the current and the new map value for one MapaEnum entry and index.
 */
public interface ChangeEventMotorMapa {
    boolean changeEvent(MapaEnum mapaEnum, Object valorAtual, Object novoValor, int index);
}
