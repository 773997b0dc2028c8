/*
 * Checks that a CheckCampo bound to a gas-map item shows its byte as selected on load and writes
 * the byte back as soon as the selection changes.
 */
package br.com.galnotix.ecofuelmanager.gui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;

import org.junit.jupiter.api.Test;

/**
 * As protecoes ligam/desligam por CheckCampo. GAS_LIMITADORES_LIMITADOR_RPM_LIG_DESLIG e o byte 82
 * (1 ligado, 0 desligado).
 */
public class CheckCampoTest {

    @Test
    public void carregaEGravaAFlagAoMudar() {
	byte[] mapa = MotorMapaGasFactory.getInstance().getMapa();
	mapa[82] = 1;
	CheckCampo chk = new CheckCampo("Ativar").setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_LIG_DESLIG);

	chk.carregarValorMapa();
	assertTrue(chk.isSelected());

	// No gravar call follows, so the assertion relies on setSelected itself storing 0 in the
	// shared map array.
	chk.setSelected(false);
	assertEquals(0, mapa[82]);
    }
}
