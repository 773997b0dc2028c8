package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;

/**
 * A control bound to one item of the map. PanelOpcao walks its components and calls
 * carregarValorMapa or gravarValorMapa on each one that implements this.
 */
public interface CampoMapa {
    Object setCampoMapa(MapaEnum campoMapa);

    Object setCampoMapa(MapaEnum campoMapa, int campoMapaIndex);

    void carregarValorMapa();

    void gravarValorMapa();

    void setEditavel(boolean editavel);
}
