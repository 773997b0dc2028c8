package br.com.galnotix.ecofuelmanager.gui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;

import org.junit.jupiter.api.Test;

/**
 * GAS_ENTRADA_3_X0 (byte 53) guarda volts em passos de 0,02, como o painel de entradas o usa.
 */
public class TxtDoubleTest {

    private static final int POS = 53;

    @Test
    public void carregaLimitaEGravaNoByteDoItem() {
	byte[] mapa = MotorMapaGasFactory.getInstance().getMapa();
	mapa[POS] = 125;
	TxtDouble txt = new TxtDouble(1, 2).minMax(0.0, 5.0).setIncrDescr(0.02).format("#0.00").setCampoMapa(MapaEnum.GAS_ENTRADA_3_X0);

	txt.carregarValorMapa();
	assertEquals(2.5, txt.getValue());
	assertEquals("2,50", txt.getText());

	txt.setText("6,00");
	txt.gravarValorMapa();
	assertEquals(250, mapa[POS] & 0xff);

	// ponto tambem vale como separador decimal quando o formato nao agrupa
	txt.setText("1.3");
	assertEquals(1.3, txt.getValue());
	txt.gravarValorMapa();
	assertEquals(65, mapa[POS]);

	txt.setValue(1.3);
	txt.processarIncrementarOuDecrementar(true);
	assertEquals(1.32, txt.getValue());
	assertEquals(66, mapa[POS]);
	txt.setValue(-1);
	assertEquals(0.0, txt.getValue());
	assertEquals(0, mapa[POS]);
    }

    @Test
    public void sinalFixoMostraMaisEAceitaSemEle() {
	TxtDouble txt = new TxtDouble(2, 2).minMax(-19.75, 19.75).setIncrDescr(0.25).format("0.00").fixedSignal().setValue(1.5);

	assertEquals("+1,50", txt.getText());
	txt.setText("2,25");
	assertEquals(2.25, txt.getValue());
	txt.setText("+30");
	assertEquals(19.75, txt.getValue());
    }

    /** Alem de 30 de cada lado do zero o passo e 1, como na escala de PorcentagemConverter. */
    @Test
    public void porcentagemPassaDeUmAlemDe30() {
	TxtPorcentagem txt = new TxtPorcentagem();

	txt.setValue(35);
	txt.processarIncrementarOuDecrementar(false);
	assertEquals(34.0, txt.getValue());
	txt.setValue(-35);
	txt.processarIncrementarOuDecrementar(true);
	assertEquals(-34.0, txt.getValue());
    }
}
