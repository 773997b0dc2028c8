package br.com.galnotix.ecofuelmanager.datalogger.chart;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.SamplingXYLineRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Grafico de barra que mostra o log inteiro acima do grafico principal, com a janela do zoom
 * atual, o ponto selecionado, as tags e os pontos de largada e chegada. Clicar ou arrastar nele,
 * ou avancar e voltar, move a janela do zoom pelos listeners, como no GraficoDatalogger
 */
public class GraficoDataloggerBarra {

    /**
     * Cada avanco ou volta move a janela em um decimo da sua largura
     */
    private static final float FRACAO_PASSO = 0.1f;
    private static final Color COR_TAG = new Color(165, 42, 42);

    /**
     * Atributos da classe
     */
    private JFreeChart chart;
    private XYPlot plot;
    private ChartPanel panel;
    private Log log;
    private TempoFrequencia tempoFrequencia;

    /**
     * Atributos de linhas
     */
    private IntervalMarker markerZoom;
    private ValueMarker markerSelecao;
    private IntervalMarker markerLargada;
    private IntervalMarker markerChegada;
    private List<ValueMarker> listaTags = new ArrayList<>();

    private List<GraficoLogZoomEventListener> eventZoomListeners = new ArrayList<>();

    /**
     * Construtor do grafico
     *
     * @param log               Objeto log
     * @param tempoFrequencia   Objeto tempoFrequencia
     */
    public GraficoDataloggerBarra(Log log, TempoFrequencia tempoFrequencia) {
        this.log = log;
        this.tempoFrequencia = tempoFrequencia;

        this.chart = criarChart();
        popularDataset();
        atualizarGrafico();
        this.panel = criarPanel();

        // A janela do zoom comeca no log inteiro, como o grafico principal ao abrir
        float[] tempos = tempoFrequencia.getTempos();
        this.markerZoom = criarMarkerIntervalo(tempos[0], tempos[tempos.length - 1], new Color(70, 130, 180));
        this.markerSelecao = new ValueMarker(0.0D, Color.BLACK, new BasicStroke(2.0f));
        this.plot.addDomainMarker(markerSelecao);
        desenharTags();
    }

    /**
     * Cria o grafico sem eixos visiveis de valor; cada canal ganha o seu eixo em popularDataset
     *
     * @return Objeto JFreeChart configurado
     */
    private JFreeChart criarChart() {
        JFreeChart chart = ChartFactory.createXYLineChart("", "", "", null, PlotOrientation.VERTICAL, false, false, false);

        plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);

        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setStandardTickUnits(new TicketUnitSourceTempo(tempoFrequencia.getFracaoTempo()));
        xAxis.setLowerMargin(0);
        xAxis.setUpperMargin(0);

        return chart;
    }

    /**
     * Monta uma serie por canal, na ordem da lista do log, cada uma no seu proprio eixo invisivel
     * ajustado aos valores do canal
     */
    public void popularDataset() {
        float[] tempos = tempoFrequencia.getTempos();
        List<DataCanal> dados = log.getListaDados();

        for (int i = 0; i < dados.size(); i++) {
            float[] valores = dados.get(i).getValores();
            XYSeries serie = new XYSeries(i);
            int qtd = Math.min(tempos.length, valores.length);
            for (int pos = 0; pos < qtd; pos++) {
                serie.add(tempos[pos], valores[pos], false);
            }

            NumberAxis yAxis = new NumberAxis();
            yAxis.setVisible(false);
            yAxis.setAutoRangeIncludesZero(false);

            plot.setDataset(i, new XYSeriesCollection(serie));
            plot.setRangeAxis(i, yAxis);
            plot.mapDatasetToRangeAxis(i, i);
            plot.setRenderer(i, new SamplingXYLineRenderer());
        }
        atualizarCorLinha();
    }

    /**
     * Altera o TempoFrequencia a ser usado; popularDataset e atualizarGrafico aplicam a mudanca
     *
     * @param tempoFrequencia   Objeto tempoFrequencia
     */
    public void setTempoFrequencia(TempoFrequencia tempoFrequencia) {
        this.tempoFrequencia = tempoFrequencia;
    }

    /**
     * Ajusta o eixo de tempo ao log inteiro e mantem a janela do zoom dentro dele, por exemplo
     * depois de um corte
     */
    public void atualizarGrafico() {
        float[] tempos = tempoFrequencia.getTempos();
        float inicio = tempos[0];
        float fim = tempos[tempos.length - 1];
        plot.getDomainAxis().setRange(inicio, fim);

        if (markerZoom != null) {
            markerZoom.setStartValue(Math.max(inicio, Math.min(fim, markerZoom.getStartValue())));
            markerZoom.setEndValue(Math.max(inicio, Math.min(fim, markerZoom.getEndValue())));
        }
    }

    /**
     * Usa a cor atual de cada canal na sua serie
     */
    public void atualizarCorLinha() {
        List<DataCanal> dados = log.getListaDados();
        for (int i = 0; i < dados.size(); i++) {
            plot.getRenderer(i).setSeriesPaint(0, dados.get(i).getCanal().getCor());
        }
    }

    /**
     * Cria o ChartPanel, onde clicar ou arrastar com o botao esquerdo centraliza a janela do zoom
     * no ponto do mouse
     *
     * @return Objeto ChartPanel configurado
     */
    private ChartPanel criarPanel() {
        ChartPanel panel = new ChartPanel(chart);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    centralizarZoom(e.getX());
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    centralizarZoom(e.getX());
                }
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);

        // O zoom so muda pelos listeners, como no grafico principal
        panel.setMinimumDrawHeight(0);
        panel.setMinimumDrawWidth(0);
        panel.setMaximumDrawHeight(Integer.MAX_VALUE);
        panel.setMaximumDrawWidth(Integer.MAX_VALUE);
        panel.setMouseZoomable(false);
        panel.setRangeZoomable(false);
        panel.setDomainZoomable(false);
        panel.setMouseWheelEnabled(false);
        panel.setPopupMenu(null);
        return panel;
    }

    /**
     * Move a janela do zoom para que o seu centro fique no x do mouse
     *
     * @param xPonto    Numero do eixo X do mouse no painel
     */
    private void centralizarZoom(double xPonto) {
        double x = plot.getDomainAxis().java2DToValue(xPonto, panel.getScreenDataArea(), RectangleEdge.BOTTOM);
        double centro = (markerZoom.getStartValue() + markerZoom.getEndValue()) / 2;
        deslocarZoom((float) (x - centro));
    }

    /**
     * Avanca a janela do zoom
     */
    public void avancar() {
        deslocarZoom(getPasso());
    }

    /**
     * Volta a janela do zoom
     */
    public void voltar() {
        deslocarZoom(-getPasso());
    }

    /**
     * Um decimo da janela, e nunca menos que uma amostra
     */
    private float getPasso() {
        float largura = (float) (markerZoom.getEndValue() - markerZoom.getStartValue());
        return Math.max(largura * FRACAO_PASSO, tempoFrequencia.getFracaoTempo());
    }

    /**
     * Pede aos listeners a janela deslocada, mantendo a largura e parando nos limites do log
     *
     * @param deslocamento  Segundos a deslocar, negativo para voltar
     */
    private void deslocarZoom(float deslocamento) {
        float[] tempos = tempoFrequencia.getTempos();
        float inicio = tempos[0];
        float fim = tempos[tempos.length - 1];
        float min = (float) markerZoom.getStartValue() + deslocamento;
        float max = (float) markerZoom.getEndValue() + deslocamento;

        if (min < inicio) {
            max += inicio - min;
            min = inicio;
        }
        if (max > fim) {
            min -= max - fim;
            max = fim;
        }
        if (min < inicio) {
            min = inicio;
        }

        for (GraficoLogZoomEventListener listener : eventZoomListeners) {
            listener.eventoZoom(min, max);
        }
    }

    /**
     * Mostra a janela do zoom aplicada ao grafico principal
     *
     * @param rangeMin  Range Minimo
     * @param rangeMax  Range Maximo
     */
    public void setZoomRange(float rangeMin, float rangeMax) {
        markerZoom.setStartValue(rangeMin);
        markerZoom.setEndValue(rangeMax);
    }

    /**
     * Marca a posicao selecionada, de onde se mede a distancia
     *
     * @param posicao   Posicao da amostra
     */
    public void setPosicaoSelecao(int posicao) {
        markerSelecao.setValue(tempoFrequencia.getTempos()[posicao]);
    }

    /**
     * @return Tempo da posicao selecionada
     */
    public float getPosicaoSelecao() {
        return (float) markerSelecao.getValue();
    }

    /**
     * Marca o ponto inicial da largada como no GraficoDatalogger: o tempo 0 passa a ser o ponto
     * inicial, e 0F remove a marca
     *
     * @param pontoInicial Tempo do ponto de inicio
     */
    public void marcarPontoInicial(float pontoInicial) {
        // A marca anterior comeca em -(ponto anterior), entao a soma e o novo menos o anterior
        float pontoDiferenca = pontoInicial;
        if (markerLargada != null) {
            pontoDiferenca += (float) markerLargada.getStartValue();
        }

        popularDataset();
        atualizarGrafico();

        if (pontoInicial == 0F) {
            if (markerLargada != null) {
                plot.removeDomainMarker(markerLargada);
                markerLargada = null;
            }
        } else if (markerLargada == null) {
            markerLargada = criarMarkerIntervalo(pontoInicial * -1, 0F, new Color(210, 180, 140));
        } else {
            markerLargada.setStartValue(pontoInicial * -1);
        }
        if (markerChegada != null) {
            marcarPontoFinal((float) markerChegada.getStartValue() - pontoDiferenca);
        }
        markerSelecao.setValue(0D);
    }

    /**
     * Marca o ponto final da largada ate o ultimo tempo; 0F, ou um ponto a partir do ultimo tempo,
     * remove a marca
     *
     * @param pontoFinal    Tempo do ponto de fim
     */
    public void marcarPontoFinal(float pontoFinal) {
        float[] tempos = tempoFrequencia.getTempos();
        float tempoFinal = tempos[tempos.length - 1];

        if (pontoFinal == 0F || pontoFinal >= tempoFinal) {
            if (markerChegada != null) {
                plot.removeDomainMarker(markerChegada);
                markerChegada = null;
            }
        } else if (markerChegada == null) {
            markerChegada = criarMarkerIntervalo(pontoFinal, tempoFinal, new Color(210, 180, 140));
        } else {
            markerChegada.setStartValue(pontoFinal);
            markerChegada.setEndValue(tempoFinal);
        }
    }

    /**
     * Desenha e atualiza todas as tags do log
     */
    public void desenharTags() {
        for (ValueMarker marker : listaTags) {
            plot.removeDomainMarker(marker);
        }
        listaTags.clear();

        for (Tag tag : log.getListaTags()) {
            ValueMarker marker = new ValueMarker(tag.getPosicao(), COR_TAG, new BasicStroke(1.5f));
            plot.addDomainMarker(marker);
            listaTags.add(marker);
        }
    }

    /**
     * Cria um IntervalMarker ja adicionado ao grafico
     */
    private IntervalMarker criarMarkerIntervalo(float valorInicial, float valorFinal, Color cor) {
        IntervalMarker marker = new IntervalMarker(valorInicial, valorFinal);
        marker.setPaint(cor);
        marker.setAlpha(0.4f);
        plot.addDomainMarker(marker);
        return marker;
    }

    /**
     * Adiciona um listener para tratar eventos de zoom
     *
     * @param listener  Eventos de zoom
     */
    public void addZoomEventListener(GraficoLogZoomEventListener listener) {
        this.eventZoomListeners.add(listener);
    }

    /**
     * @return Painel do grafico
     */
    public ChartPanel getPanel() {
        return panel;
    }
}
