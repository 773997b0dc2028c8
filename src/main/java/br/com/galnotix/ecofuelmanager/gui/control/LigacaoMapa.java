package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

/**
 * The map item a control is bound to, as ComboCampo binds it. Items from SPEED_NOME_MAPA on
 * belong to the speed map and the others to the gas map.
 */
class LigacaoMapa {
    MapaEnum campo = MapaEnum.VAZIO;
    int index;
    boolean gravaNoMapa = true;

    boolean isLigado() {
	return campo != MapaEnum.VAZIO;
    }

    /**
     * Reads the item from the current map, or from the base map the changes are compared with.
     */
    Object ler(boolean mapaBase) {
	MotorMapa motorMapa;
	if (campo.ordinal() >= MapaEnum.SPEED_NOME_MAPA.ordinal()) {
	    motorMapa = mapaBase ? MotorMapaSpeedFactory.getBasedMapa() : MotorMapaSpeedFactory.getInstance();
	} else {
	    motorMapa = mapaBase ? MotorMapaGasFactory.getBasedMapa() : MotorMapaGasFactory.getInstance();
	}
	return motorMapa.get(campo, index);
    }

    void gravar(Object valor) {
	if (campo.ordinal() >= MapaEnum.SPEED_NOME_MAPA.ordinal()) {
	    MotorMapaSpeedFactory.getInstance().set(campo, valor, index);
	} else {
	    MotorMapaGasFactory.getInstance().set(campo, valor, index);
	}
    }

    /**
     * A value set from code or by the user is written at once, unless the control was built with
     * setNaoGravaNoMapa or PanelOpcao is loading the panels from the map.
     */
    boolean isGravarAoAlterar() {
	return isLigado() && gravaNoMapa && !PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE;
    }
}
