package br.com.galnotix.ecofuelmanager.datalogger.chart;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.SamplingXYLineRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.CategoryTableXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Classe que organiza o grafico
 */
public class GraficoDatalogger {
    /**
     * This caps the last index used to open the initial view in the constructor.
     */
    public static final int QTD_POSICOES_ABERTURA = Integer.MAX_VALUE - 1;
    /**
     * This is the number of points recorded before the start-control state ends on its own.
     */
    public static final int QTD_ITENS_CONTROLE_LARGADA = 8;

    /**
     * Atributos da classe
     */
    private JFreeChart chart;
    private XYPlot plot;
    private ChartPanel panel;
    private CategoryTableXYDataset dataset;
    private XYSeriesCollection[] datasets;
    private Log log;
    private TempoFrequencia tempoFrequencia;
    private int serieSelecionada = -1;
    private boolean acompanharPonteiro = false;

    /**
     * Atributos de linhas
     */
    private ValueMarker markerSelecao;
    private IntervalMarker markerLargada;
    private IntervalMarker markerChegada;
    private IntervalMarker markerZoom;
    private Crosshair crosshairMouse;

    /**
     * Atributos do estado de controle de largada
     */
    private boolean estadoControleLargada;
    private int qtdItensControleLargada;
    private int valorRotacaoControleLargada;
    private CrosshairOverlay crosshairOverlayControleLargada;
    private Crosshair crosshairControleLargadaX;
    private Crosshair crosshairControleLargadaY;

    /**
     * Atributos de eventos
     */
    private List<ValueMarker> listaTags = new ArrayList<>();
    private List<GraficoLogSelecaoEventListener> eventSelecaoListeners = new ArrayList<>();
    private List<GraficoLogZoomEventListener> eventZoomListeners = new ArrayList<>();
    private Map<Integer, Integer> ids = new HashMap<>();

    /**
     * Construtura da grafico
     *
     * @param log               Objeto log
     * @param tempoFrequencia   Objeto tempoFrequencia
     */
    public GraficoDatalogger(Log log, TempoFrequencia tempoFrequencia) {
        this.log = log;
        this.tempoFrequencia = tempoFrequencia;
        this.acompanharPonteiro = log.isAcompanharPonteiro();
        // There is one slot per channel plus one extra. popularDataset fills indexes 0..n-1 in
        // list order.
        this.datasets = new XYSeriesCollection[log.getListaDados().size() + 1];

        // The order matters. popularDataset fills datasets before criarChart, because
        // configurarSeries reads them. criarChart sets plot, which criarPanel uses. The marker and
        // crosshair need plot and panel.
        this.dataset = criarDataset();
        popularDataset();
        this.chart = criarChart();
        this.panel = criarPanel();

        this.markerSelecao = criarMarkerSelecao();
        this.crosshairMouse = criarCrosshairMouse();

        // getPosicaoMax is a count, so the last index is one less. For example, 500 positions give
        // index 499. The view opens from 0 to the time at that index.
        int posMax = tempoFrequencia.getPosicaoMax() - 1;
        if (posMax > QTD_POSICOES_ABERTURA) {
            posMax = QTD_POSICOES_ABERTURA;
        }
        this.plot.getDomainAxis().setRange(0D, (double) tempoFrequencia.getTempos()[posMax]);
        desenharTags();
        tratarZoom();
    }

    /**
     * Cria o dataset para ser utilizado
     *
     * @return  Dataset no tipo CategoryTableXYDataset
     */
    private CategoryTableXYDataset criarDataset() {
        return new CategoryTableXYDataset();
    }

    /**
     * Popula o CategoryTableXYDataset com todas as series a serem usadas no grafico
     */
    public void popularDataset() {
        this.dataset.clear();
        int posMax = tempoFrequencia.getPosicaoMax();
        float[] tempos = tempoFrequencia.getTempos();

        int i = 0;
        for (DataCanal dataCanal : log.getListaDados()) {
            float[] valores = dataCanal.getValores();
            Canal canal = dataCanal.getCanal();
            String nomeSerie = canal.getDescricao();

            // A blank unit is left out. The name is built the same way as the axis label in
            // configurarSeries.
            if (!canal.getUnidadeMedida().trim().equals("")) {
                nomeSerie += " (" + canal.getUnidadeMedida() + ")";
            }

            XYSeriesCollection dataset = new XYSeriesCollection();
            XYSeries serie = new XYSeries(nomeSerie);

            // Every series gets exactly posMax points. Positions past the end of tempos or valores
            // use 0 for time or value. Points are added without notifying, to avoid one event per
            // point.
            for (int posTempo = 0; posTempo < posMax; posTempo++) {
                float tempo = 0;
                float valor = 0;

                if (posTempo < tempos.length)
                    tempo = tempos[posTempo];

                if (posTempo < valores.length)
                    valor = valores[posTempo];

                serie.add(tempo, valor, false);
            }

            dataset.addSeries(serie);
            datasets[i] = dataset;
            i++;
        }
    }

    /**
     * Altera o TempoFrequencia a ser usado
     *
     * @param tempoFrequencia   Objeto tempoFrequencia
     */
    public void setTempoFrequencia(TempoFrequencia tempoFrequencia) {
        // This only swaps the reference. Series, tick units and the crosshair keep their current
        // values until they are rebuilt.
        this.tempoFrequencia = tempoFrequencia;
    }

    /**
     * Cria o XYLineChart para ser utilizado com todas suas configuracoes
     *
     * @return  Objeto XYLineChart configurado
     */
    private JFreeChart criarChart() {
        // The chart starts on the empty shared dataset at index 0. configurarSeries replaces each
        // index with a per-channel collection and renderer.
        JFreeChart chart = ChartFactory.createXYLineChart("", "", "", dataset, PlotOrientation.VERTICAL, false, false, false);

        plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setRenderer(new SamplingXYLineRenderer());

        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinesVisible(true);
        plot.setDomainGridlinePaint(Color.GRAY);
        plot.setRangeGridlinePaint(Color.GRAY);
        plot.getRangeAxis().setVisible(false);

        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setStandardTickUnits(new TicketUnitSourceTempo(tempoFrequencia.getFracaoTempo()));
        // Zero margins make the axis end exactly at the range that was set.
        xAxis.setLowerMargin(0);
        xAxis.setUpperMargin(0);
        configurarSeries();

        return chart;
    }

    /**
     * Cirar todas as series para o objeto XYLineChart ser exibido
     */
    public void configurarSeries() {
        // This rebuilds every range axis. ids maps a channel id to its plot index, and other
        // methods rely on it being current.
        int qtdCanais = log.getListaDados().size();
        plot.clearRangeAxes();
        ids.clear();

        for (int i = 0; i < qtdCanais; i++) {
            DataCanal dataCanal = log.getListaDados().get(i);
            Canal canal = dataCanal.getCanal();
            ids.put(canal.getId(), i);

            String nomeSerie = canal.getDescricao();
            if (!canal.getUnidadeMedida().trim().equals("")) {
                nomeSerie += " (" + canal.getUnidadeMedida() + ")";
            }

            NumberAxis yAxis = new NumberAxis(nomeSerie);
            plot.setRangeAxis(i, yAxis);
            plot.setDataset(i, datasets[i]);
            plot.setRangeAxisLocation(i, AxisLocation.TOP_OR_LEFT);
            yAxis.setNumberFormatOverride(new DecimalFormat(canal.getFormato()));

            //Usa unidades inteiras no eixo quando o canal tem valores inteiros
            if (canal.isValorInteiro()) {
                yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            }

            float rangeMin;
            if (canal.isAutoRangeMin()) {
                rangeMin = dataCanal.getValorMin();
            } else {
                rangeMin = canal.getRangeMin();
            }

            float rangeMax;
            if (canal.isAutoRangeMax()) {
                rangeMax = dataCanal.getValorMax();
            } else {
                rangeMax = canal.getRangeMax();
            }

            // Padding rule: fatorMin and fatorMax are percentages of the whole axis, and the data
            // range fills the remaining (100 - sum)%. For example, with min 10, max 10 and data
            // 0..80, the data fills 80%, the total axis is 100, and the axis becomes -10..90. A
            // sum of zero or less leaves the range unpadded.
            float somaFatores = new BigDecimal(canal.getFatorMax() + canal.getFatorMin()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            if (somaFatores > 0) {
                float areaTotalRange = rangeMax - rangeMin;

                // Area total do eixo em que o range ocupa (100 - somaFatores)%
                float fatorArea = 100 - somaFatores;
                float areaTotal = (areaTotalRange * 100) / fatorArea;

                rangeMin = rangeMin - (areaTotal * (canal.getFatorMin() / 100f));
                rangeMax = rangeMax + (areaTotal * (canal.getFatorMax() / 100f));
            }
            // Limits are rounded to 2 decimals before the exact comparisons below.
            rangeMin = new BigDecimal(rangeMin).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            rangeMax = new BigDecimal(rangeMax).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            //Afasta em 2% os limites que coincidem com os valores minimo e maximo da serie
            if (rangeMin == dataCanal.getValorMin()) {
                rangeMin = (float) (rangeMin - (Math.abs(rangeMin) * 0.02));
            }
            if (rangeMax == dataCanal.getValorMax()) {
                rangeMax = (float) (rangeMax + (Math.abs(rangeMax) * 0.02));
            }
            // This guarantees a non-empty range. A constant series at 0 ends up at 0..0 and
            // becomes 0..1.
            if (rangeMin >= rangeMax) {
                rangeMax = rangeMin + 1;
            }
            yAxis.setRange(rangeMin, rangeMax);

            // By default only axis 0 is shown. A selected series overrides this below, so that
            // only its axis is visible.
            if (i == 0) {
                yAxis.setVisible(true);
            } else {
                yAxis.setVisible(false);
            }

            // A fixed 70 px left space keeps the data area from shifting when a different axis
            // becomes visible.
            AxisSpace space = new AxisSpace();
            space.setLeft(70.0);
            plot.setFixedRangeAxisSpace(space);
            // Each channel scales against its own axis.
            plot.mapDatasetToRangeAxis(i, i);

            SamplingXYLineRenderer renderer = new SamplingXYLineRenderer();
            renderer.setSeriesPaint(0, canal.getCor());
            // The selected series is drawn at double thickness, matching selecionarSerie.
            if (serieSelecionada == i) {
                renderer.setSeriesStroke(0, new BasicStroke(canal.getEspessuraLinha() * 2));
            } else {
                renderer.setSeriesStroke(0, new BasicStroke(canal.getEspessuraLinha()));
            }
            renderer.setSeriesVisible(0, dataCanal.isVisivel());
			
            if (serieSelecionada > -1) {
                if (serieSelecionada == i) {
                    plot.getRangeAxis(i).setVisible(true);
                } else {
                    plot.getRangeAxis(i).setVisible(false);
                }
            }
            plot.setRenderer(i, renderer);
        }
    }

    /**
     * Cria o ChartPanel de acordo com o XYLineChart tendo todas configuracoes adicionais necessarias tambem
     *
     * @return Objeto ChartPanel configurado
     */
    private ChartPanel criarPanel() {
        ChartPanel panel = new ChartPanel(chart) {
            private int xClique;

            @Override
            public void mousePressed(MouseEvent e) {
                // Right-button presses are kept from ChartPanel so that it does not start its own
                // drag.
                xClique = e.getX();

                if (!SwingUtilities.isRightMouseButton(e)) {
                    super.mousePressed(e);
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (e.isAltDown() || SwingUtilities.isRightMouseButton(e)) {
                    Rectangle2D dataArea = getScreenDataArea();
                    ValueAxis xAxis = plot.getDomainAxis();
                    double lengthChart = dataArea.getWidth();
                    int diferenca = xClique - e.getX();
                    xClique = e.getX();
                    // Pan: the pixel delta becomes a percentage of the data area width and then
                    // axis units. With a width of 500 px, a 50 px drag to the left gives 10%, so
                    // 0..20 becomes 2..22. xClique is updated on each event, so every shift is
                    // incremental.
                    double fator = (diferenca * 100 / lengthChart);

                    double rangeMin = xAxis.getLowerBound();
                    double rangeMax = xAxis.getUpperBound();
                    double rangeArea = rangeMax - rangeMin;

                    double valorFator = rangeArea * (fator / 100f);

                    double novoMin = rangeMin + valorFator;
                    double novoMax = rangeMax + valorFator;

                    novoMin = new BigDecimal(novoMin).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    novoMax = new BigDecimal(novoMax).setScale(2, RoundingMode.HALF_UP).doubleValue();

                    float tempos[] = tempoFrequencia.getTempos();

                    double min = tempos[0];
                    double max = tempos[tempos.length - 1];

                    // A pan is sent only if both new bounds stay within the first and last
                    // recorded time; otherwise the drag step is dropped. The axis changes only
                    // through the listeners.
                    if (novoMin >= min && novoMax <= max) {
                        for (GraficoLogZoomEventListener listener : eventZoomListeners) {
                            listener.eventoZoom((float) novoMin, (float) novoMax);
                        }
                    }
                } else {
                    if (!estadoControleLargada) {
                        float inicio = detectarPontoX(xClique);
                        float atual  = detectarPontoX(e.getX());

                        // The interval is ordered so that start <= end, whatever the drag
                        // direction.
                        if (inicio > atual) {
                            float tempAtual = atual;
                            atual = inicio;
                            inicio = tempAtual;
                        }

                        if (markerZoom == null) {
                            markerZoom = criarMarkerIntervalo(inicio, atual);
                        } else {
                            float finalInicio = inicio; float finalAtual = atual;
                            // Later drag steps update the existing marker on the event thread
                            // instead of creating another marker.
                            SwingUtilities.invokeLater(() -> {
                                if (markerZoom != null) {
                                    markerZoom.setStartValue(finalInicio);
                                    markerZoom.setEndValue(finalAtual);
                                }
                            });
                        }
                    }
                    moverCrosshairMouse(e.getX());
                }

                if (!SwingUtilities.isRightMouseButton(e)) {
                    super.mouseDragged(e);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (!SwingUtilities.isRightMouseButton(e)) {
                    // A left release sends the selected interval as a zoom, then discards the
                    // marker. A right release only discards it.
                    if (markerZoom != null) {
                        float min = (float) markerZoom.getStartValue();
                        float max = (float) markerZoom.getEndValue();
                        for (GraficoLogZoomEventListener listener : eventZoomListeners) {
                            listener.eventoZoom(min, max);
                        }
                        plot.removeDomainMarker(markerZoom);
                        markerZoom = null;
                    }
                    super.mouseReleased(e);
                } else {
                    plot.removeDomainMarker(markerZoom);
                    markerZoom = null;
                }
            }

            @Override
            public void mouseClicked(MouseEvent event) {
                if (!SwingUtilities.isRightMouseButton(event)) {
                    // A double left click asks for a tag and a double right click asks to remove
                    // the zoom. Neither applies in start-control state.
                    if (event.getClickCount() == 2 && !estadoControleLargada) {
                        eventSelecaoListeners.forEach(GraficoLogSelecaoEventListener::eventoMarcarTag);
                    }

                    super.mouseClicked(event);
                } else {
                    if (event.getClickCount() == 2 && !estadoControleLargada) {
                        eventZoomListeners.forEach(GraficoLogZoomEventListener::eventoRemoverZoom);
                    }
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                super.mouseMoved(e);
            }
        };

        // A negative wheel rotation zooms in.
        panel.addMouseWheelListener((e) -> {
            boolean aumentar = e.getPreciseWheelRotation() < 0;
            aplicarZoom(aumentar);
        });

        panel.addChartMouseListener(new ChartMouseListener() {
            /**
             * Usado para desenhar a marcacao quando não estiver no estado de controle de largada
             * e marcar os pontos quando estiver no estado de controle de largada
             *
             * @param event     Evento do mouse
             */
            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                double xPonto = event.getTrigger().getX();
                double yPonto = event.getTrigger().getY();

                if (estadoControleLargada) {
                    // In start-control state each click records a point with a 0-based index. The
                    // eighth point ends the state, and any further count beyond 8 is ignored.
                    qtdItensControleLargada++;
                    if (qtdItensControleLargada <= QTD_ITENS_CONTROLE_LARGADA) {
                        for (GraficoLogSelecaoEventListener listener : eventSelecaoListeners) {
                            listener.eventoSelecionarValorControleLargada(qtdItensControleLargada - 1, (float) crosshairControleLargadaX.getValue(), valorRotacaoControleLargada);
                        }

                        if (qtdItensControleLargada == QTD_ITENS_CONTROLE_LARGADA) {
                            sairDoEstadoControleLargada();
                        }
                    }
                } else {
                    moverMarkerSelecao(xPonto);
                    marcarSerieComMouse(xPonto, yPonto);
                }
            }

            /**
             * Usado para desenhar o crosshair quando o mouse esta movendo tanto no estado de controle de largada quando nao estiver
             *
             * @param event     Evento do mouse
             */
            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
                double xPonto = event.getTrigger().getX();
                double yPonto = event.getTrigger().getY();

                if (estadoControleLargada) {
                    moverCrosshairControleLargada(xPonto, yPonto);
                }
                moverCrosshairMouse(xPonto);
            }
        });

        // With open draw limits the chart is rendered at the actual panel size instead of being
        // scaled. ChartPanel zoom and the popup menu are off because zoom goes through the
        // listeners. No chart entities are collected.
        panel.setMinimumDrawHeight(0);
        panel.setMinimumDrawWidth(0);
        panel.setMaximumDrawHeight(Integer.MAX_VALUE);
        panel.setMaximumDrawWidth(Integer.MAX_VALUE);
        panel.setMouseZoomable(false);
        panel.setRangeZoomable(false);
        panel.setDomainZoomable(false);
        panel.setPopupMenu(null);
        panel.setRefreshBuffer(true);
        panel.getChartRenderingInfo().setEntityCollection(null);
        return panel;
    }

    /**
     * Aplica o zoom de acordo se for zoom-in ou zoom-out
     *
     */
    public void aplicarZoom(boolean aumentar) {
        ValueAxis xAxis = plot.getDomainAxis();
        float rangeMin = (float) xAxis.getLowerBound();
        float rangeMax = (float) xAxis.getUpperBound();
        float valorZoom = tempoFrequencia.getFracaoTempo();

        // A negative step moves both bounds inward.
        if (aumentar) {
            valorZoom *= -1;
        }

        float areaRange = rangeMax - rangeMin;

        float valorCrosshair = (float) (crosshairMouse.getValue() - rangeMin);
        // A crosshair outside the view falls back to the centre.
        if (valorCrosshair < 0 || valorCrosshair > areaRange) {
            valorCrosshair = areaRange / 2f;
        }

        // The crosshair stays at the same fraction of the view. Range 0..100, fracaoTempo 0.1,
        // crosshair at 25: the split is 25/75, fator is 50 and the step is 5. Zoom out gives
        // -1.25..103.75, zoom in gives 1.25..96.25, and in both cases the crosshair is still at
        // 25%.
        float fatorRangeMin  = ((valorCrosshair * 100f) / areaRange);
        float fatorRangeMax  = 100f - fatorRangeMin;

        // fator is about 5% of the visible width measured in time steps, so each wheel notch
        // changes the width by about 5%. It is never less than 2 steps.
        int fator = (int) ((areaRange / Math.abs(valorZoom)) * 0.05);
        if (fator < 2) {
            fator = 2;
        }

        rangeMin -= (valorZoom * fator) * (fatorRangeMin / 100f);
        rangeMax += (valorZoom * fator) * (fatorRangeMax / 100f);

        for (GraficoLogZoomEventListener listener : eventZoomListeners) {
            listener.eventoZoom(rangeMin, rangeMax);
        }
    }

    /**
     * Desenha e atualiza todas as tags presentes no grafico
     */
    public void desenharTags() {
        // Earlier tag markers are removed first, so repeated calls do not stack them.
        for (ValueMarker marker : listaTags) {
            plot.removeDomainMarker(marker);
        }
        listaTags.clear();

        for (Tag tag : log.getListaTags()) {
            ValueMarker marker = new ValueMarker(tag.getPosicao(), new Color(165, 42, 42), new BasicStroke(1.5f));
            marker.setLabel(tag.getNome());
            // The label is rotated 90° and nudged 3 px, and it sits 50 px above the bottom.
            AffineTransform trans = AffineTransform.getTranslateInstance(3, 3);
            trans.concatenate(AffineTransform.getRotateInstance(Math.PI / 2));
            marker.setLabelFont(marker.getLabelFont().deriveFont(Font.BOLD).deriveFont(12f).deriveFont(trans));
            marker.setLabelPaint(new Color(165, 42, 42));
            marker.setLabelOffset(new RectangleInsets(0, 0, 50, 0));
            marker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
            plot.addDomainMarker(marker);
            listaTags.add(marker);
        }
    }

    /**
     * Executa todos eventos de void eventoSelecaoPosicao do listeners
     *
     * @param tempo             Posicao selecionada
     * @param analiseMouse      Se deve mover otimizar o ponto do crosshair do mouse na tabela
     */
    private void executarSelecaoListener(float tempo, boolean analiseMouse) {
        int posicao = tempoFrequencia.getPosicaoByTempo(tempo);
        for (GraficoLogSelecaoEventListener listener : eventSelecaoListeners) {
            listener.eventoSelecaoPosicao(posicao, analiseMouse);
        }
    }

    /**
     * Executa todos eventos de executarSelecaoDistancia do listeners
     *
     * @param tempo     Posicao Inicial selecionada
     */
    private void executarSelecaoDistancia(float tempo) {
        int posicao = tempoFrequencia.getPosicaoByTempo(tempo);
        for (GraficoLogSelecaoEventListener listener : eventSelecaoListeners) {
            listener.eventoSelecaoDistancia(posicao);
        }
    }

    /**
     * Detecta o ponto mais proximo no eixo X com base no x passado, arredondado para a fracao de tempo setada
     *
     * @param xPonto    Numero do eixo X na parte da larguda
     * @return          Valor do eixo x detectado
     */
    public float detectarPontoXMaisProximo(double xPonto) {
        // The grid is snapped in integer hundredths, which keeps the float modulo from drifting.
        // With fracaoTempo 0.05 the step is 5, so x 1.23 (123, remainder 3) rounds up to 1.25,
        // while x 1.22 (remainder 2) rounds down to 1.20 because ties go down. fracaoTempo must
        // round to at least 0.01, otherwise the % below divides by zero and throws.
        double x = detectarPontoX(xPonto);
        long valorX = Math.round(x * 100f);
        long tempo = (long) Math.round(tempoFrequencia.getFracaoTempo() * 100f);

        long diferenca = valorX % tempo;

        if (diferenca > (tempo / 2)) {
            valorX += tempo - diferenca;
        } else if (diferenca > 0) {
            valorX -= diferenca;
        }

        float valor = new BigDecimal(valorX / 100D).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

        // The result is clamped to the x span of the first channel, so at least one channel must
        // exist.
        float valorMinX = (float) datasets[0].getDomainLowerBound(false);
        float valorMaxX = (float) datasets[0].getDomainUpperBound(false);

        if (valor < valorMinX) {
            valor = valorMinX;
        } else if (valor > valorMaxX) {
            valor = valorMaxX;
        }

        return valor;
    }

    /**
     * Detecta o ponto no eixo X com base no x passado
     *
     * @param xPonto    Numero do eixo X na parte da larguda
     * @return          Valor do eixo x detectado
     */
    public float detectarPontoX(double xPonto) {
        Rectangle2D dataArea = panel.getScreenDataArea();
        ValueAxis xAxis = plot.getDomainAxis();

        // xPonto is in panel pixels, relative to the screen data area.
        return (float) xAxis.java2DToValue(xPonto, dataArea, RectangleEdge.BOTTOM);
    }

    /**
     * Move o marker de acordo com a posicao X do mouse
     *
     * @param xPonto    Numero do eixo X na parte da larguda
     */
    public void moverMarkerSelecao(double xPonto) {
        float valorX = detectarPontoXMaisProximo(xPonto);
        markerSelecao.setValue(valorX);
        executarSelecaoListener(valorX, true);
    }

    /**
     * Seta o ponteiro na posição X
     *
     * @param valorX    Número do eixo X na parte da larguda
     */
    public void setarPosicaoGrafico(float valorX) {
        markerSelecao.setValue(valorX);
        executarSelecaoListener(valorX, true);
    }

    /**
     * Tenta marcar automaticamente a serie com base no click do mouse
     *
     * @param xPonto    Numero do eixo X na parte da larguda
     * @param yPonto    Numero do eixo Y do clique
     */
    private void marcarSerieComMouse(double xPonto, double yPonto) {
        Rectangle2D dataArea = panel.getScreenDataArea();
        ValueAxis xAxis = plot.getDomainAxis();
        double x = xAxis.java2DToValue(xPonto, dataArea, RectangleEdge.BOTTOM);

        int qtdCanais = log.getListaDados().size();
        // A channel with id -1 adds one index to the scan. Indexes without a renderer throw in the
        // try below and are treated as hidden.
        if (ids.getOrDefault(-1, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            qtdCanais++;
        }

        float[] fator = new float[qtdCanais];
        Range domainRange = getDomainRange();
        float areaDomainRange = (float) (domainRange.getUpperBound() - domainRange.getLowerBound());

        // Pesquisa uma area maxima antes e depois
        float fatorPesq = areaDomainRange * 0.01f;

        float xPesqMin = (float) (x - fatorPesq);
        float xPesqMax = (float) (x + fatorPesq);

        float[] tempos = tempoFrequencia.getTempos();
        float xMin = tempos[0];
        float xMax = tempos[tempos.length - 1];

        if (xPesqMin < xMin) {
            xPesqMin = xMin;
        }

        if (xPesqMax > xMax) {
            xPesqMax = xMax;
        }

        for (int i = 0; i < qtdCanais; i++) {
            boolean visivel = false;
            try{
                visivel = plot.getRenderer(i).getSeriesVisible(0);
            } catch (NullPointerException e) { }

            if (!visivel) {
                fator[i] = Float.MAX_VALUE;
            } else {
                NumberAxis yAxis = (NumberAxis) plot.getRangeAxis(i);

                float valMin = (float) yAxis.getLowerBound();
                float valMax = (float) yAxis.getUpperBound();

                float y = (float) yAxis.java2DToValue(yPonto, dataArea, RectangleEdge.LEFT);
                float ySerie = (float) DatasetUtils.findYValue(datasets[i], 0, x);

                for (float xPesq = xPesqMin; xPesq <= xPesqMax; xPesq = (float) (xPesq + 0.001)) {
                    float valSeriePesq = (float) DatasetUtils.findYValue(datasets[i], 0, xPesq);
                    if (Math.abs(valSeriePesq - y) < Math.abs(ySerie - y)) {
                        ySerie = valSeriePesq;
                    }
                }

                // The distance is expressed as a percentage of each axis height, so series on
                // different axes can be compared directly.
                float amplitude = valMax - valMin;
                float amplitudeClique = y - valMin;
                float amplitudeSerie  = ySerie - valMin;
                float fatorClique = (amplitudeClique * 100f) / amplitude;
                float fatorSerie  = (amplitudeSerie * 100f) / amplitude;

                fator[i] = Math.abs(fatorSerie - fatorClique);
            }
        }

        float menorFator = Float.MAX_VALUE;
        int serieMenorFator = -1;
        for (int i = 0; i < qtdCanais; i++) {
            if (fator[i] < menorFator) {
                menorFator = fator[i];
                // So seleciona a serie mais proxima se a distancia estiver dentro do limite
                if (fator[i] <= 3.5) {
                    serieMenorFator = i;
                }
            }
        }

        if (serieMenorFator > -1) {
            int idCanal = Integer.MIN_VALUE;

            // This is a reverse lookup from plot index to channel id in ids.
            for (Map.Entry<Integer, Integer> entry : ids.entrySet()) {
                if (entry.getValue() == serieMenorFator) {
                    idCanal = entry.getKey();
                    break;
                }
            }
            selecionarSerie(idCanal);
        }
    }

    /**
     * Move o Crosshair na cor cinza para marcar o ponto X do mouse
     *
     * @param xPonto    Numero do eixo X na parte da larguda
     */
    private void moverCrosshairMouse(double xPonto) {
        Rectangle2D dataArea = panel.getScreenDataArea();
        ValueAxis xAxis = plot.getDomainAxis();
        double x = xAxis.java2DToValue(xPonto, dataArea, RectangleEdge.BOTTOM);

        crosshairMouse.setValue(x);
        if (acompanharPonteiro) {
            // Listeners are called from a new thread on each move, not on the Swing event thread.
            new Thread(() -> {
                float valorX = detectarPontoXMaisProximo(xPonto);
                executarSelecaoDistancia(valorX);
                executarSelecaoListener(valorX, false);
            }).start();
        }
    }

    /**
     * Cria todos dados necessarios para a criacao do ValueMarker
     *
     * @return ValueMarker
     */
    private ValueMarker criarMarkerSelecao() {
        // There is a single selection marker. It is moved, never recreated.
        ValueMarker marker = new ValueMarker(0.0D);
        marker.setPaint(Color.BLACK);
        marker.setStroke(new BasicStroke(3.0f));
        plot.addDomainMarker(marker);
        return marker;
    }

    /**
     * Cria todos dados necessarios para a criacao do IntervalMarker
     *
     * @param valorInicial      Inicio do marcador
     * @param valorFinal        Fim do marcador
     * @return IntervalMarker
     */
    private IntervalMarker criarMarkerIntervalo(float valorInicial, float valorFinal) {
        IntervalMarker marker = new IntervalMarker(valorInicial, valorFinal);
        marker.setPaint(new Color(210, 180, 140));
        marker.setOutlineStroke(new BasicStroke(1.5f));
        marker.setAlpha(0.4f);
        // The marker is added to the plot immediately, so callers must remove it with
        // removeDomainMarker.
        plot.addDomainMarker(marker);
        return marker;
    }

    /**
     * Cria todos dados necessarios para a criacao do CrosshairMouse
     *
     * @return Crosshair
     */
    private Crosshair criarCrosshairMouse() {
        Crosshair crosshair = new Crosshair();
        crosshair.setStroke(XYPlot.DEFAULT_CROSSHAIR_STROKE);
        CrosshairOverlay overlay = new CrosshairOverlay();
        overlay.addDomainCrosshair(crosshair);
        panel.addOverlay(overlay);
        // This needs panel to exist already.
        crosshair.setValue(tempoFrequencia.getTempos()[0]);
        return crosshair;
    }

    /**
     * Configura as opcoes de zoom do painel
     */
    private void tratarZoom() {
        panel.setRangeZoomable(false);
        // The ChartPanel wheel zoom is off, so only the custom wheel listener zooms.
        panel.setMouseWheelEnabled(false);
        plot.setDomainPannable(true);
    }

    /**
     * Marca o ponto inicial da largada se o valor for diferente de 0F
     *
     * @param pontoInicial Tempo do ponto de inicio
     */
    public void marcarPontoInicial(float pontoInicial) {
        // markerLargada starts at -(previous pontoInicial), so this sum is new minus old. For
        // example, old 3 and new 5 give 2, and a finish marker at 40 moves to 38.
        float pontoDiferenca = 0F;
        if (markerLargada != null) {
            pontoDiferenca = pontoInicial + (float) markerLargada.getStartValue();
        } else {
            pontoDiferenca = pontoInicial;
        }
        // Notifications are off while the series are rebuilt, so listeners get a single change
        // when they are turned back on.
        dataset.setNotify(false);
        popularDataset();
        dataset.setNotify(true);
        configurarSeries();

        if (pontoInicial == 0F && markerLargada != null) {
            plot.removeDomainMarker(markerLargada);
            markerLargada = null;
        } else {
            if (markerLargada == null) {
                // The start marker spans from -pontoInicial to 0.
                markerLargada = criarMarkerIntervalo(pontoInicial * -1, 0F);
            } else {
                markerLargada.setStartValue(pontoInicial * -1);
            }
        }
        if (markerChegada != null) {
            float pontoFinal = (float) markerChegada.getStartValue();
            marcarPontoFinal(pontoFinal - pontoDiferenca);
        }
        // The selection is reset to time 0 after each new start.
        markerSelecao.setValue(0D);
    }

    /**
     * Marca o ponto final da largada se o valor for diferente de 0F e menor que a ultima posicao de tempo disponivel
     *
     * @param pontoFinal    Tempo do ponto de fim
     */
    public void marcarPontoFinal(float pontoFinal) {
        float tempoFinal = (float) datasets[0].getDomainUpperBound(false);

        // 0, or a point at or past the last time, removes the finish marker. Otherwise it spans to
        // the last time.
        if (pontoFinal == 0F || pontoFinal >= tempoFinal) {
            if (markerChegada != null) {
                plot.removeDomainMarker(markerChegada);
                markerChegada = null;
            }
        } else {
            if (markerChegada == null) {
                markerChegada = criarMarkerIntervalo(pontoFinal, tempoFinal);
            } else {
                markerChegada.setStartValue(pontoFinal);
                markerChegada.setEndValue(tempoFinal);
            }
        }
    }

    /**
     * Detecta todas series para poder selecionar a serie existente selecionada
     *
     * @param idCanal   Id do canal
     */
    public void selecionarSerie(int idCanal) {
        // Selection is ignored while the start-control state is active.
        if (estadoControleLargada)
            return;

        int qtdCanais = log.getListaDados().size();
        int idSerieControleLargada = ids.getOrDefault(-1, Integer.MIN_VALUE);

        // -1 clears the selection. If a start-control channel exists, only its
        // axis is left visible.
        if (idCanal == -1) {
            if (serieSelecionada > -1) {
                Canal canalSerieSelecionada = log.getListaDados().get(serieSelecionada).getCanal();
                plot.getRenderer(serieSelecionada).setSeriesStroke(0, new BasicStroke(canalSerieSelecionada.getEspessuraLinha()));
                plot.getRangeAxis(serieSelecionada).setVisible(false);
                plot.getRangeAxis(0).setVisible(true);
                serieSelecionada = -1;
            }
            for (GraficoLogSelecaoEventListener listener : eventSelecaoListeners) {
                listener.eventoSelecaoSerie(idCanal);
            }
            if (idSerieControleLargada != Integer.MIN_VALUE) {
                for (int i = 0; i < qtdCanais; i++) {
                    plot.getRangeAxis(i).setVisible(false);
                }
                plot.getRangeAxis(idSerieControleLargada).setVisible(true);
            }

            return;
        }

        DataCanal dataCanal = null;
        for (int i = 0; i < qtdCanais; i++) {
            dataCanal = log.getListaDados().get(i);
            if (dataCanal.getCanal().getId() == idCanal) {
                break;
            }
        }

        // An unknown id returns here, even though the search loop above leaves the last channel in
        // dataCanal.
        int serieSolicitada = ids.getOrDefault(idCanal, Integer.MIN_VALUE);
        if (serieSolicitada == Integer.MIN_VALUE || dataCanal == null) {
            return;
        }

        // Re-selecting the current series does nothing and sends no event.
        if (serieSolicitada != serieSelecionada) {
            Canal canal = dataCanal.getCanal();

            if (serieSelecionada > -1) {
                Canal canalSerieSelecionada = log.getListaDados().get(serieSelecionada).getCanal();
                plot.getRenderer(serieSelecionada).setSeriesStroke(0, new BasicStroke(canalSerieSelecionada.getEspessuraLinha()));
                plot.getRangeAxis(serieSelecionada).setVisible(false);
            } else {
                plot.getRangeAxis(0).setVisible(false);
            }
            plot.setRangeGridlinesVisible(true);

            serieSelecionada = serieSolicitada;
            plot.getRenderer(serieSolicitada).setSeriesStroke(0, new BasicStroke(canal.getEspessuraLinha() * 2));
            plot.getRangeAxis(serieSolicitada).setVisible(true);

            if (idSerieControleLargada != Integer.MIN_VALUE && plot.getRangeAxis(idSerieControleLargada).isVisible()) {
                plot.getRangeAxis(idSerieControleLargada).setVisible(false);
            }

            for (GraficoLogSelecaoEventListener listener : eventSelecaoListeners) {
                listener.eventoSelecaoSerie(idCanal);
            }
        }
    }

    /**
     * Exibe ou oculta as series de acordo se estiverem visiveis na tabela
     */
    public void exibirOcultarSeries() {
        for (DataCanal dataCanal : log.getListaDados()) {
            // This needs ids to be current. A channel added without configurarSeries unboxes a
            // null here.
            int serie = ids.get(dataCanal.getCanal().getId());
            plot.getRenderer(serie).setSeriesVisible(0, dataCanal.isVisivel());
        }
    }

    /**
     * Altera o range do zoom
     *
     * @param rangeMin  Range Minimo
     * @param rangeMax  Range Maximo
     */
    public void setZoomRange(float rangeMin, float rangeMax) {
        try {
            plot.getDomainAxis().setRange(rangeMin, rangeMax);
        } finally {
            if (panel.isDisplayable()) {
                // Screen coordinates are converted to panel coordinates, which requires the panel
                // to be shown on screen.
                double posInScreen =  MouseInfo.getPointerInfo().getLocation().getX();
                double posControl = panel.getLocationOnScreen().getX();
                moverCrosshairMouse(posInScreen - posControl);
            }
        }
    }

    /**
     *  Adiciona um listener para tratar eventos quando uma posicao e selecionada
     *
     * @param listener  Eventos quando uma posicao e selecionada
     */
    public void addSelecaoEventListener(GraficoLogSelecaoEventListener listener) {
        this.eventSelecaoListeners.add(listener);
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
     * Retorna o ChartPanel do grafico
     *
     * @return Atributo panel
     */
    public ChartPanel getPanel() {
        return panel;
    }

    /**
     * Retorna o valor exato Tempo de acordo com base no tempo Visual Selecionado
     *
     * @return Tempo Selecionado
     */
    public float getPontoSelecionado() {
        // The marker value is snapped to the nearest recorded time. Ties keep the earlier time,
        // and an exact match stops the search.
        float pontoSelecioado = (float) markerSelecao.getValue();
        float[] tempos = tempoFrequencia.getTempos();
        float diferenca = Math.abs(tempos[0] - pontoSelecioado);
        float tempoMaisProximo = tempos[0];

        for (int i = 1; i < tempos.length; i++) {
            float diferencaAtual = Math.abs(tempos[i] - pontoSelecioado);

            if (diferencaAtual < diferenca) {
                diferenca = diferencaAtual;
                tempoMaisProximo = tempos[i];
            }
            if (diferenca == 0) {
                break;
            }
        }

        return tempoMaisProximo;
    }

    /**
     * Executa todos codigos e mudancas necessarias para entrar no estado de controle de largada
     */
    private void entrarEmEstadoControleLargada() {
        float[] tempos = tempoFrequencia.getTempos();
        // The selection goes to the last time, and the view opens at -1..10, or up to tempoMax if
        // that is shorter.
        setarPosicaoGrafico(tempos[tempos.length - 1]);
        qtdItensControleLargada = 0;
        crosshairMouse.setVisible(false);

        int qtdTempo = tempoFrequencia.getTempos().length;
        float tempoMax = tempoFrequencia.getTempos()[qtdTempo - 1];
        if (tempoMax > 10) {
            setZoomRange(-1, 10);
        } else {
            setZoomRange(-1, tempoMax);
        }

        // Only the axis of the id -1 channel is shown while in this state.
        int idSerie = ids.getOrDefault(-1, Integer.MIN_VALUE);
        if (idSerie != Integer.MIN_VALUE) {
            int qtdCanais = log.getListaDados().size();
            for (int i = 0; i < qtdCanais; i++) {
                plot.getRangeAxis(i).setVisible(false);
            }

            plot.getRangeAxis(idSerie).setVisible(true);
        }

        crosshairControleLargadaX = criarCrosshairControleLargada();
        crosshairControleLargadaY = criarCrosshairControleLargada();
        crosshairOverlayControleLargada = new CrosshairOverlay();
        crosshairOverlayControleLargada.addDomainCrosshair(crosshairControleLargadaX);
        crosshairOverlayControleLargada.addRangeCrosshair(crosshairControleLargadaY);
        panel.addOverlay(crosshairOverlayControleLargada);
    }

    /**
     * Cria uma crosshair para uso no estado de controle de largada
     * @return Objeto crosshair criado
     */
    private Crosshair criarCrosshairControleLargada() {
        Crosshair crosshair = new Crosshair();
        crosshair.setPaint(new Color(70, 130, 180));
        crosshair.setStroke(new BasicStroke(1.5F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{3, 3}, 0.0F));
        crosshair.setVisible(true);
        return crosshair;
    }

    /**
     * Converte o valor visual rpm para o valor do eixo Y em relação ao valor da serie Padrao
     *
     * @param rotacao   Valor do RPM usado na tabela
     * @return          Valor do eixo Y da serie obrigatória em relacao com o RPM
     */
    private float converteRotacaoParaValorSeriePadrao(int rotacao) {
        Rectangle2D dataArea = panel.getScreenDataArea();
        // This needs a channel with id -1 in ids; otherwise the unboxing of ids.get(-1) throws.
        ValueAxis yAxisControleLargada = plot.getRangeAxis(ids.get(-1));
        double yPonto = yAxisControleLargada.valueToJava2D(rotacao, dataArea, plot.getRangeAxisEdge(ids.get(-1)));
        // Range crosshairs in CrosshairOverlay are drawn against the plot's primary range axis.
        // The rpm is therefore mapped to a pixel on the axis of the id -1 channel, then back to a
        // value on axis 0.
        ValueAxis yAxis = plot.getRangeAxis();
        return (float) yAxis.java2DToValue(yPonto, dataArea, plot.getRangeAxisEdge());
    }

    /**
     * Detecta o ponto no eixo Y com base no y passado na serie de controle de largada
     * @param yPonto    CliqueY do mouse
     * @return          Valor na hora do clique
     */
    private int detectarPontoClicadoYControleLargada(double yPonto) {
        Rectangle2D dataArea = panel.getScreenDataArea();
        ValueAxis yAxis = plot.getRangeAxis(ids.get(-1));
        double y = yAxis.java2DToValue(yPonto, dataArea, plot.getRangeAxisEdge(ids.get(-1)));
        int intY = (int) y;
        // This truncates down to a multiple of 100. For example, 3456.7 becomes 3456 and then
        // 3400.
        intY = intY - (intY % 100);

        return intY;
    }

    /**
     * Move os crosshairs da larguda com base no x e y passado
     *
     * @param xPonto    Valor de X passado para representar o eixo X
     * @param yPonto    Valor de Y passado para representar o eixo Y
     */
    public void moverCrosshairControleLargada(double xPonto, double yPonto) {
        if (crosshairControleLargadaX == null || crosshairControleLargadaY == null) {
            return;
        }

        float valorX = detectarPontoXMaisProximo(xPonto);
        // X stays at 0 until the first point is recorded and is clamped to 0..20. Y is clamped to
        // 1000..16000 rpm.
        if (valorX < 0 || qtdItensControleLargada == 0) {
            valorX = 0;
        }

        if (valorX > 20) {
            valorX = 20;
        }

        crosshairControleLargadaX.setValue(valorX);

        int valorY = detectarPontoClicadoYControleLargada(yPonto);
        if (valorY < 1000) {
            valorY = 1000;
        } else if (valorY > 16000) {
            valorY = 16000;
        }

        float valorYSeriePadrao = converteRotacaoParaValorSeriePadrao(valorY);
        crosshairControleLargadaY.setValue(valorYSeriePadrao);

        valorRotacaoControleLargada = valorY;
        for (GraficoLogSelecaoEventListener listener : eventSelecaoListeners) {
            listener.eventoMudarPosicaoControleLargada(valorX, valorY);
        }

        float finalValorX = valorX;
        new Thread(() -> executarSelecaoListener(finalValorX, false)).start();
    }

    /**
     * Executa todos codigos e mudancas necessarias para sair do estado de controle de largada
     */
    private void sairDoEstadoControleLargada() {
        estadoControleLargada = false;
        // The count is pinned at the maximum. A second call returns below, because the overlay is
        // already null.
        qtdItensControleLargada = QTD_ITENS_CONTROLE_LARGADA;
        crosshairMouse.setVisible(true);

        if (crosshairOverlayControleLargada == null) {
            return;
        }

        crosshairOverlayControleLargada.removeDomainCrosshair(crosshairControleLargadaX);
        crosshairOverlayControleLargada.removeRangeCrosshair(crosshairControleLargadaY);
        panel.removeOverlay(crosshairOverlayControleLargada);
        crosshairControleLargadaX = null;
        crosshairControleLargadaY = null;
        crosshairOverlayControleLargada = null;
    }

    public boolean isAcompanharPonteiro() {
        return acompanharPonteiro;
    }

    public void setAcompanharPonteiro(boolean acompanharPonteiro) {
        this.acompanharPonteiro = acompanharPonteiro;
    }

    public boolean isEstadoControleLargada() {
        return estadoControleLargada;
    }

    public void setEstadoControleLargada(boolean estadoControleLargada) {
        this.estadoControleLargada = estadoControleLargada;
        if (estadoControleLargada) {
            entrarEmEstadoControleLargada();
        } else {
            sairDoEstadoControleLargada();
        }
    }

    public Range getDomainRange() {
        return plot.getDomainAxis().getRange();
    }
}
