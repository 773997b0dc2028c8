/*
 * Ties one loaded log to a line chart, a bar chart and an info panel, which all share one
 * TempoFrequencia time base built from the first channel's sample count and the log's frequency.
 * Listeners attached in the constructor carry selection, tag and zoom events from the charts to
 * the info panel, and zoom changes are applied to both charts so they stay in step. Marking a
 * start point moves the time base, the tags and the current zoom together. Cutting trims every
 * channel at the selected sample and then rebuilds the time base and both datasets.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoDataloggerBarra;
import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoLogSelecaoEventListener;
import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoLogZoomEventListener;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import java.awt.Cursor;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.data.Range;

public class LogController {

    private Log log;
    private GraficoDatalogger grafico;
    private GraficoDataloggerBarra graficoBarra;
    private TabLogPanel panel;
    private LogInfoPanel panelInfo;
    /**
     * Rebuilt by criarTempoFrequencia after every cut; each new instance must be passed to both
     * charts through setTempoFrequencia, or they keep the old time base.
     */
    private TempoFrequencia tempoFrequencia;
    private int sequenciaZoom;
    /**
     * Only stored here and returned by getArquivo.
     */
    private File arquivo;

    /**
     * Order matters: the time base must exist before either chart is built, and listeners are
     * attached only after both charts and the panel exist.
     */
    public LogController(Log log, LogInfoPanel panelInfo, File arquivo) {
        this.log = log;
        this.panelInfo = panelInfo;
        this.arquivo = arquivo;
        criarTempoFrequencia();
        grafico = new GraficoDatalogger(log, tempoFrequencia);
        graficoBarra = new GraficoDataloggerBarra(log, tempoFrequencia);
        panel = new TabLogPanel(this);
        adicionarEventosControles();
        // A marker is applied only for a positive time, so with both values at zero the charts
        // open with no start or end marker.
        float pontoInicial = 0.0f;
        float pontoFinal = 0.0f;
        if (pontoInicial > 0.0f) {
            grafico.marcarPontoInicial(pontoInicial);
            graficoBarra.marcarPontoInicial(pontoInicial);
            grafico.setZoomRange(tempoFrequencia.getTempos()[0], tempoFrequencia.getTempos()[tempoFrequencia.getTempos().length - 1]);
        }
        if (pontoFinal > 0.0f) {
            grafico.marcarPontoFinal(pontoFinal);
            graficoBarra.marcarPontoFinal(pontoFinal);
        }
    }

    /**
     * Every channel is given the first channel's sample count as its length; an empty channel list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    private void criarTempoFrequencia() {
        float[] valores = log.getListaDados().get(0).getValores();
        int frequencia = log.getInformacao().getFrequencia();
        tempoFrequencia = new TempoFrequencia(frequencia, valores.length);
    }

    /**
     * A single zoom listener is shared by both charts, so zooming or resetting either one goes
     * through aplicarRange or removerZoom and updates both.
     */
    private void adicionarEventosControles() {
        grafico.addSelecaoEventListener(new GraficoLogSelecaoEventListener() {

            // The start-control callbacks are empty, so those chart events have no effect here.
            @Override
            public void eventoMudarPosicaoControleLargada(float tempo, int rpm) {
            }

            @Override
            public void eventoSelecaoPosicao(int posicao, boolean selecaoPonto) {
                // -1 means no position and returns before the tempos array is indexed; other
                // negative values fall through both checks and do nothing.
                if (posicao == -1) {
                    return;
                }
                if (posicao >= 0) {
                    // Only a point selection moves the bar chart's selection and refreshes the
                    // distance readout; any other selection just updates the panel position.
                    if (selecaoPonto) {
                        graficoBarra.setPosicaoSelecao(posicao);
                        eventoSelecaoDistancia(posicao);
                    }
                    float tempo = tempoFrequencia.getTempos()[posicao];
                    panelInfo.setPosicao(tempo, posicao, selecaoPonto);
                }
            }

            @Override
            public void eventoSelecaoDistancia(int posicao) {
                // The distance is the time at posicao minus the bar chart's selected value, e.g.
                // 12.5 - 10.0 = 2.5.
                float tempo = tempoFrequencia.getTempos()[posicao];
                float pontoSelecionado = graficoBarra.getPosicaoSelecao();
                float distancia = tempo - pontoSelecionado;
                panelInfo.setPosicaoDistancia(pontoSelecionado, distancia);
            }

            @Override
            public void eventoMarcarTag() {
                marcarTag();
            }

            @Override
            public void eventoSelecaoSerie(int idCanal) {
                panelInfo.selecionarCanal(idCanal);
            }

            @Override
            public void eventoSelecionarValorControleLargada(int pos, float tempo, int rpm) {
            }

        });
        GraficoLogZoomEventListener eventoZoomGrafico = new GraficoLogZoomEventListener() {
            @Override
            public void eventoZoom(float tempoInicial, float tempoFinal) {
                aplicarRange(tempoInicial, tempoFinal);
            }

            @Override
            public void eventoRemoverZoom() {
                removerZoom();
            }
        };
        grafico.addZoomEventListener(eventoZoomGrafico);
        graficoBarra.addZoomEventListener(eventoZoomGrafico);
    }

    /**
     * Rounds both bounds to two decimals (half-up), clamps them to the time base, and ignores the
     * request when the log has 10 or fewer samples or the range covers fewer than 10 positions.
     * For example, 3.456 and 9.999 become 3.46 and 10.0; if the last time is 9.8, the upper bound
     * becomes 9.8.
     */
    public void aplicarRange(float rangeMin, float rangeMax) {
        float[] tempos = tempoFrequencia.getTempos();
        float min = tempos[0];
        float max = tempos[tempos.length - 1];

        rangeMin = new BigDecimal(rangeMin).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        rangeMax = new BigDecimal(rangeMax).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

        // This check runs before any position lookup, so very short logs never reach
        // getPosicaoByTempo.
        if (tempos.length <= 10) {
            return;
        }

        if (rangeMin < min) {
            rangeMin = min;
        }
        if (rangeMax > max) {
            rangeMax = max;
        }
        int posMin = tempoFrequencia.getPosicaoByTempo(rangeMin);
        int posMax = tempoFrequencia.getPosicaoByTempo(rangeMax);

        // Ranges this narrow are dropped silently, and the charts keep their previous zoom.
        if ((posMax - posMin) < 10) {
            return;
        }

        float finalRangeMin = rangeMin;
        float finalRangeMax = rangeMax;
        // The wait cursor is shown only when the range covers more than 2500 samples.
        boolean exibirWaitCursor = (posMax - posMin) > 2500;
        // The charts change on the event thread; the cursor comes back in a later event, after
        // the zoom.
        if (exibirWaitCursor) {
            TelaPrincipal.instance.getTela().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        SwingUtilities.invokeLater(() -> {
            grafico.setZoomRange(finalRangeMin, finalRangeMax);
            graficoBarra.setZoomRange(finalRangeMin, finalRangeMax);
        });
        if (exibirWaitCursor) {
            SwingUtilities.invokeLater(() -> {
                TelaPrincipal.instance.getTela().setCursor(Cursor.getDefaultCursor());
            });
        }
    }

    public void marcarPontoInicial() {
        float pontoSelecionado = grafico.getPontoSelecionado();
        marcarPontoInicial(pontoSelecionado);
    }

    /**
     * pontoSelecionado is relative to the current start, so adding the existing start gives the
     * new absolute start: existing 5.0 plus selection 3.25 gives 8.25. The visible domain is read
     * before the start changes so the zoom can be moved by the same amount.
     */
    public void marcarPontoInicial(float pontoSelecionado) {
        float pontoInicialExistente = tempoFrequencia.getTempoLargada();
        float pontoInicial = round(pontoSelecionado + pontoInicialExistente);
        Range rangeDomain = grafico.getDomainRange();
        float rangeMin = (float) rangeDomain.getLowerBound();
        float rangeMax = (float) rangeDomain.getUpperBound();

        tempoFrequencia.setTempoLargada(pontoInicial);
        grafico.marcarPontoInicial(pontoInicial);
        graficoBarra.marcarPontoInicial(pontoInicial);
        // Looked up after setTempoLargada, so time zero refers to the new start.
        int posicao = tempoFrequencia.getPosicaoByTempo(0);
        //Atualizar informações e TAGs
        panelInfo.setPosicao(pontoInicial, posicao, true);
        // Each tag moves left by the selection so it stays on the same data: a tag at 7.0 with
        // selection 3.25 becomes 3.75.
        log.getListaTags().forEach(t -> t.setPosicao(round(t.getPosicao() - pontoSelecionado)));

        //ajusta o zoom ao novo ponto inicial
        grafico.setZoomRange(rangeMin - pontoSelecionado, rangeMax - pontoSelecionado);
        graficoBarra.setZoomRange(rangeMin - pontoSelecionado, rangeMax - pontoSelecionado);

        //Redesenhar TAGs
        desenharTags();
        // Redrawing and the grid refresh come last, after the tag positions have changed.
        panelInfo.atualizarGradeTags();
    }

    public void marcarPontoFinal() {
        float pontoSelecionado = grafico.getPontoSelecionado();
        marcarPontoFinal(pontoSelecionado);
    }

    /**
     * Only the end markers on both charts change; the time base and the tags are left as they are.
     */
    public void marcarPontoFinal(float pontoSelecionado) {
        grafico.marcarPontoFinal(pontoSelecionado);
        graficoBarra.marcarPontoFinal(pontoSelecionado);
    }

    /**
     * Each channel is cut at the sample index of the selected time. The time base is then rebuilt
     * from the new length and given to both charts before their datasets are repopulated. Finally
     * the line chart zooms from the old visible start to the selected point.
     */
    public void cortarPraFrente() {
        float pontoSelecionado = grafico.getPontoSelecionado();
        Range rangeDomain = grafico.getDomainRange();
        float rangeMin = (float) rangeDomain.getLowerBound();
        float rangeMax = pontoSelecionado;
        // Refused when the selection is at most 1 second after the visible start, e.g. start 10.0
        // and selection 10.8; nothing is changed.
        if ((pontoSelecionado - rangeMin) <= 1) {
            JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Não é possivel cortar o grafíco em menos de 1 segundo.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int pos = tempoFrequencia.getPosicaoByTempo(pontoSelecionado);
        for (DataCanal dataCanal : log.getListaDados()) {
            dataCanal.cortarParaFrente(pos);
        }
        // Must follow the cut, because criarTempoFrequencia reads the first channel's new length.
        criarTempoFrequencia();
        grafico.setTempoFrequencia(tempoFrequencia);
        graficoBarra.setTempoFrequencia(tempoFrequencia);
        grafico.popularDataset();
        graficoBarra.popularDataset();
        graficoBarra.atualizarGrafico();
        grafico.configurarSeries();
        grafico.setZoomRange(rangeMin, rangeMax);
    }

    /**
     * Cuts at the selected sample as cortarPraFrente does, but it checks against the visible end.
     * Afterwards the line chart zooms from the first time to the old end minus a positive
     * selection (end 60 with selection 20 gives 40), and the selection marker moves to the first
     * time.
     */
    public void cortarPraTras() {
        float pontoSelecionado = grafico.getPontoSelecionado();
        Range rangeDomain = grafico.getDomainRange();
        float rangeMax = (float) rangeDomain.getUpperBound();
        if ((rangeMax - pontoSelecionado) <= 1) {
            JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Não é possivel cortar o grafíco em menos de 1 segundo.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int pos = tempoFrequencia.getPosicaoByTempo(pontoSelecionado);
        for (DataCanal dataCanal : log.getListaDados()) {
            dataCanal.cortarParaTras(pos);
        }
        criarTempoFrequencia();
        grafico.setTempoFrequencia(tempoFrequencia);
        graficoBarra.setTempoFrequencia(tempoFrequencia);
        grafico.popularDataset();
        graficoBarra.popularDataset();
        graficoBarra.atualizarGrafico();
        grafico.configurarSeries();
        float tempoMin = tempoFrequencia.getTempos()[0];
        if (pontoSelecionado > 0) {
            rangeMax -= pontoSelecionado;
        }
        grafico.setZoomRange(tempoMin, rangeMax);
        grafico.moverMarkerSelecao(tempoMin);
    }

    /**
     * Only the line chart is called directly, both here and in diminuarZoom.
     */
    public void aumentarZoom() {
        grafico.aplicarZoom(true);
    }

    public void diminuarZoom() {
        grafico.aplicarZoom(false);
    }

    /**
     * Resets both charts to the full time span without the size checks of aplicarRange, and it
     * always shows the wait cursor.
     */
    public void removerZoom() {
        float[] tempos = tempoFrequencia.getTempos();
        float rangeMin = tempos[0];
        float rangeMax = tempos[tempos.length - 1];

        float finalRangeMin = rangeMin;
        float finalRangeMax = rangeMax;
        TelaPrincipal.instance.getTela().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingUtilities.invokeLater(() -> {
            grafico.setZoomRange(finalRangeMin, finalRangeMax);
            graficoBarra.setZoomRange(finalRangeMin, finalRangeMax);
        });
        SwingUtilities.invokeLater(() -> {
            TelaPrincipal.instance.getTela().setCursor(Cursor.getDefaultCursor());
        });
    }

    public void desenharTags() {
        grafico.desenharTags();
        graficoBarra.desenharTags();
    }

    /**
     * Looks for a tag at exactly the selected time; if several match, the last one wins. A new tag
     * is added to the log only when the edit dialog returns true, so a cancel leaves the list
     * unchanged.
     */
    public void marcarTag() {
        float pontoSelecionado = grafico.getPontoSelecionado();
        Tag tagSelecionada = null;
        for (Tag tag : log.getListaTags()) {
            if (tag.getPosicao() == pontoSelecionado) {
                tagSelecionada = tag;
            }
        }
        boolean novaTag = false;
        if (tagSelecionada == null) {
            novaTag = true;
            tagSelecionada = new Tag();
            tagSelecionada.setPosicao(pontoSelecionado);
        }

        TelaTagEdicao telaTagEdicao = new TelaTagEdicao(TelaPrincipal.instance.getTela(), tagSelecionada, log, tempoFrequencia);
        if (telaTagEdicao.abrir()) {
            if (novaTag) {
                log.getListaTags().add(tagSelecionada);
            }
            // The list is re-sorted by position after every confirmed edit, so a moved tag keeps
            // the list in ascending order.
            log.getListaTags().sort((t1, t2) -> {
                return new Float(t1.getPosicao()).compareTo(t2.getPosicao());
            });
            desenharTags();
            panelInfo.atualizarGradeTags();
        }
    }

    public Log getLog() {
        return log;
    }

    public GraficoDatalogger getGrafico() {
        return grafico;
    }

    public GraficoDataloggerBarra getGraficoBarra() {
        return graficoBarra;
    }

    public TabLogPanel getPanel() {
        return panel;
    }

    public TempoFrequencia getTempoFrequencia() {
        return tempoFrequencia;
    }

    public boolean isAcompanharPonteiro() {
        return log.isAcompanharPonteiro();
    }

    /**
     * The flag is stored on the log and passed to the line chart only.
     */
    public void setAcompanharPonteiro(boolean acompanharPonteiro) {
        log.setAcompanharPonteiro(acompanharPonteiro);
        grafico.setAcompanharPonteiro(acompanharPonteiro);
    }

    public File getArquivo() {
        return arquivo;
    }

    /**
     * Rounds the exact binary value to two decimals, half-up, e.g. 3.256 gives 3.26.
     */
    private float round(double valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

}
