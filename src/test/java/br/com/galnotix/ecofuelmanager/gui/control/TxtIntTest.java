package br.com.galnotix.ecofuelmanager.gui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;

import org.junit.jupiter.api.Test;

/**
 * Os paineis de ajustes montam seus campos inteiros com TxtInt ligado a um item do mapa de gas.
 * GAS_CONFIG_ROTACAO_NOMINAL fica no byte 31, em passos de 50 rpm.
 */
public class TxtIntTest {

    private static final int POS = 31;

    private TxtInt criarCampo() {
	return new TxtInt(4).minMax(600, 4000).setIncrDescr(50).format("#,##0").setCampoMapa(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL);
    }

    @Test
    public void carregaLimitaEGravaNoByteDoItem() {
	byte[] mapa = MotorMapaGasFactory.getInstance().getMapa();
	MotorMapaGasFactory.getBasedMapa().getMapa()[POS] = 30;
	mapa[POS] = 36;
	mapa[POS - 1] = 7;
	mapa[POS + 1] = 9;
	TxtInt txt = criarCampo();

	txt.carregarValorMapa();
	assertEquals(1800, txt.getValue());
	assertEquals("1.800", txt.getText());
	assertEquals(1500, txt.getValorInicial());

	// digitado acima do maximo: limitado a 4000 (byte 80)
	txt.setText("5.000");
	assertEquals(4000, txt.getValue());
	txt.gravarValorMapa();
	assertEquals(80, mapa[POS] & 0xff);

	// setValue grava na hora, limitado ao minimo
	txt.setValue(100);
	assertEquals(600, txt.getValue());
	assertEquals(12, mapa[POS] & 0xff);
	assertEquals(7, mapa[POS - 1]);
	assertEquals(9, mapa[POS + 1]);

	// um valor do mapa fora dos limites tambem e limitado ao carregar
	mapa[POS] = 100;
	txt.carregarValorMapa();
	assertEquals(4000, txt.getValue());
    }

    @Test
    public void naoGravaNoMapaSoGravaQuandoPedido() {
	byte[] mapa = MotorMapaGasFactory.getInstance().getMapa();
	mapa[POS] = 20;
	TxtInt txt = criarCampo().setNaoGravaNoMapa();
	txt.carregarValorMapa();

	txt.setValue(2000);
	assertEquals(20, mapa[POS]);
	txt.gravarValorMapa();
	assertEquals(40, mapa[POS]);
    }

    @Test
    public void incrementoParaNoZeroAoCruzar() {
	TxtInt txt = new TxtInt(3).minMax(-100, 100).setIncrDescr(30).setValue(-20);

	txt.processarIncrementarOuDecrementar(true);
	assertEquals(0, txt.getValue());
	txt.processarIncrementarOuDecrementar(true);
	assertEquals(30, txt.getValue());
	txt.processarIncrementarOuDecrementar(true);
	txt.processarIncrementarOuDecrementar(true);
	txt.processarIncrementarOuDecrementar(true);
	assertEquals(100, txt.getValue());

	txt.setPausarNoZeroIncremento(false);
	txt.setValue(-20);
	txt.processarIncrementarOuDecrementar(true);
	assertEquals(10, txt.getValue());
    }
}
