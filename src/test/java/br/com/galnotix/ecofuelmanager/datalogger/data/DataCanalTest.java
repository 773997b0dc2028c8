/*
 * Checks how DataCanal finds its minimum and maximum and how it cuts a channel at a sample that
 * TempoFrequencia finds from a time. After each cut the test rebuilds the time axis from the new
 * length. The minimum and maximum positions are the first index where each value appears, and they
 * are computed again after a cut. A last test renders a GraficoDatalogger and checks that the MAP
 * axis leaves room below the lowest sample.
 */
package br.com.galnotix.ecofuelmanager.datalogger.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoDatalogger;

import org.jfree.data.Range;
import org.junit.jupiter.api.Test;

/**
 * Valores minimos e maximos (TelaValoresMinMax) e os cortes de LogController.cortarPraFrente e
 * cortarPraTras, que acham a amostra pelo tempo selecionado e refazem o eixo de tempo; o eixo do canal
 * no GraficoDatalogger mostra o minimo.
 */
public class DataCanalTest {

    /**
     * Min 1 at index 6. Max 9 first at index 2, then again at 4. The value 2 is at indexes 1 and
     * 3.
     */
    private static final float[] VALORES = {5, 2, 9, 2, 9, 7, 1, 8, 3, 6};

    @Test
    public void minimoEMaximoComAPrimeiraPosicaoDeCada() {
        // Each test clones the array because the cuts change the values held by the DataCanal.
        DataCanal dataCanal = new DataCanal(new Canal(), VALORES.clone());
        assertEquals(1, dataCanal.getValorMin());
        assertEquals(6, dataCanal.getPosicaoValorMin());
        assertEquals(9, dataCanal.getValorMax());
        // Two samples equal 9 (indexes 2 and 4), and the first one, 2, is reported.
        assertEquals(2, dataCanal.getPosicaoValorMax());
    }

    @Test
    public void cortarParaFrenteGuardaAteOPontoSelecionado() {
        DataCanal dataCanal = new DataCanal(new Canal(), VALORES.clone());
        // At 4 samples per second sample i is at i/4 s, so 1.25 s is index 5.
        TempoFrequencia tempoFrequencia = new TempoFrequencia(4, VALORES.length);

        int pos = tempoFrequencia.getPosicaoByTempo(1.25f);
        dataCanal.cortarParaFrente(pos);
        TempoFrequencia novo = new TempoFrequencia(4, dataCanal.getValores().length);

        // Samples 0 to 5 are kept, including the selected one.
        assertArrayEquals(new float[] {5, 2, 9, 2, 9, 7}, dataCanal.getValores());
        // The rebuilt axis ends at 5/4 = 1.25 s, the selected time.
        assertEquals(1.25f, novo.getTempos()[novo.getPosicaoMax() - 1]);
        assertEquals(2, dataCanal.getValorMin());
        // After the cut the minimum is 2, first at index 1, and is no longer the 1 that was at
        // index 6.
        assertEquals(1, dataCanal.getPosicaoValorMin());
    }

    @Test
    public void cortarParaTrasFazDoPontoSelecionadoOTempoZero() {
        DataCanal dataCanal = new DataCanal(new Canal(), VALORES.clone());
        TempoFrequencia tempoFrequencia = new TempoFrequencia(4, VALORES.length);

        // 1.5 s at 4 samples per second is index 6, the value 1.
        int pos = tempoFrequencia.getPosicaoByTempo(1.5f);
        dataCanal.cortarParaTras(pos);
        TempoFrequencia novo = new TempoFrequencia(4, dataCanal.getValores().length);

        assertArrayEquals(new float[] {1, 8, 3, 6}, dataCanal.getValores());
        // The selected sample becomes time 0 and the others follow in steps of 1/4 s.
        assertArrayEquals(new float[] {0, 0.25f, 0.5f, 0.75f}, novo.getTempos());
        assertEquals(8, dataCanal.getValorMax());
        assertEquals(1, dataCanal.getPosicaoValorMax());
        // The minimum 1 is now at index 0, and the maximum 8 is at index 1.
        assertEquals(0, dataCanal.getPosicaoValorMin());
    }

    @Test
    public void eixoDoCanalNaoCortaOMinimoNegativo() {
        // MAP com o eixo padrao de -1 a 3 bar: o vacuo chega ao limite de baixo.
        Canal map = CanalProvider.getInstance().procurar(DataloggerEnum.H_MAP.getValue());
        // A log with one MAP channel whose lowest sample, -1, equals the lower end of the default
        // axis.
        Log log = new Log();
        log.getListaDados().add(new DataCanal(map, new float[] {0.2f, -1f, -0.6f, 1.5f, -0.9f}));

        // The channel is drawn on range axis 0 of the chart's XY plot.
        Range eixo = new GraficoDatalogger(log, new TempoFrequencia(4, 5)).getPanel().getChart().getXYPlot()
                .getRangeAxis(0).getRange();

        assertTrue(eixo.getLowerBound() < -1f, "minimo cortado: " + eixo);
    }
}
