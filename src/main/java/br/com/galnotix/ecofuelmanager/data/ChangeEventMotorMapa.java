package br.com.galnotix.ecofuelmanager.data;

/**
 * Callback receiving both the current and the new map value for one MapaEnum entry and id.
 */
public interface ChangeEventMotorMapa {
    boolean changeEvent(MapaEnum mapaEnum, Object mapaAtual, Object novoMapa, int id);
}
