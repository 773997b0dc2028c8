package br.com.galnotix.ecofuelmanager.gui.control;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Check box bound to an on/off item of the map. Each change of state is written to the map, under
 * the same conditions as TxtInt.setValue, and the text turns blue while the state differs from
 * the base map.
 */
public class CheckCampo extends JCheckBox implements CampoMapa {
    private final LigacaoMapa ligacao = new LigacaoMapa();
    private boolean valorInicial;

    public CheckCampo(String texto) {
	super(texto);
	addItemListener(e -> {
	    tratarCorValorInicial();
	    if (ligacao.isGravarAoAlterar()) {
		gravarValorMapa();
	    }
	});
    }

    private void tratarCorValorInicial() {
	setForeground(isSelected() == valorInicial ? UIManager.getColor("CheckBox.foreground") : Color.blue);
    }

    public void setValorInicial(boolean valorInicial) {
	this.valorInicial = valorInicial;
	tratarCorValorInicial();
    }

    @Override
    public CheckCampo setCampoMapa(MapaEnum campoMapa) {
	return setCampoMapa(campoMapa, 0);
    }

    @Override
    public CheckCampo setCampoMapa(MapaEnum campoMapa, int campoMapaIndex) {
	ligacao.campo = campoMapa;
	ligacao.index = campoMapaIndex;
	return this;
    }

    @Override
    public void carregarValorMapa() {
	if (ligacao.isLigado()) {
	    setValorInicial((Boolean) ligacao.ler(true));
	    setSelected((Boolean) ligacao.ler(false));
	}
    }

    @Override
    public void gravarValorMapa() {
	if (ligacao.isLigado()) {
	    ligacao.gravar(isSelected());
	}
    }

    @Override
    public void setEditavel(boolean editavel) {
	setEnabled(editavel);
    }
}
