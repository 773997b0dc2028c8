/*
 * Shows a fixed split pane with a LogInfoPanel on the left. On the right it shows either a welcome
 * panel or a reorderable tab pane that holds one TabLogPanel per open log. logSelecionado holds
 * the controller of the selected tab; the tab-change listener updates it, refreshes the info
 * panel, swaps the welcome panel and the tab pane inside panelFundo, and notifies the change
 * listener. The info panel's callbacks act on that same controller when they fire. Saving, reading
 * and closing go through LogArquivoGravacao, GerenciadorConfiguracao and confirmation dialogs, and
 * return booleans so callers can stop a close.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.log.LogArquivoGravacao;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.log.LogLoadingNotifier;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.tab.TabReorderHandler;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jfree.data.Range;

public class DataloggerPanel {

    private JPanel panel;
    /**
     * Right side of the split pane. It holds panelWelcome or panelContainer, one at a time, and
     * the tab listener swaps them with removeAll before add.
     */
    private JPanel panelFundo;
    /**
     * Built in the constructor but placed into panelFundo only once the pane has at least one tab.
     */
    private JTabbedPane panelContainer;
    private JPanel panelWelcome;
    private LogInfoPanel infoPanel;
    /**
     * Null until the first log is opened. Closing tabs does not clear it, so it keeps its last
     * controller after the final tab goes.
     */
    private LogController logSelecionado;

    /**
     * Optional, and only one listener is held; null means no tab-count notification is sent.
     */
    private ChangeDataloggerPanelListener changeDataloggerPanelListener;

    public DataloggerPanel() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
        builder.append(criarPanelContainer());
        // The returned pane is not added here. It is kept in panelContainer and shown only when a
        // tab exists.
        criarPanelTabGrafico();
        panel = builder.getPanel();
    }

    /**
     * Starts with the welcome panel in the single cell and stores the panel in panelFundo, so the
     * tab listener can later swap its content.
     */
    private JPanel criarPanelFundo() {
        FormLayout layout = new FormLayout("fill:min:grow", "fill:min:grow");
        JPanel panel = new JPanel(layout);
        CellConstraints cc = new CellConstraints();
        panel.add(criarPanelWelcome(), cc.xy(1, 1));
        panelFundo = panel;
        return panelFundo;
    }

    /**
     * Kept in panelWelcome so the same panel can be put back when the last tab closes.
     */
    private JPanel criarPanelWelcome() {
        OpcaoInicioDatalogger opcaoInicioDatalogger = new OpcaoInicioDatalogger();
        JPanel panel = opcaoInicioDatalogger.getPanel();
        panelWelcome = panel;
        return panelWelcome;
    }

    /**
     * Each callback reads logSelecionado when it fires instead of capturing a controller, so it
     * always acts on the log selected at event time.
     */
    private LogInfoPanel criarPanelInfo() {
        LogInfoPanel panel = new LogInfoPanel();
        // These channel callbacks do nothing while no log is selected.
        panel.addSelecaoCanalEventListenter(new SelecaoCanalEventListener() {
            @Override
            public void eventSelecionaCanal(int posicao, int idCanal) {
                if (logSelecionado != null) {
                    logSelecionado.getGrafico().selecionarSerie(idCanal);
                }
            }

            @Override
            public void eventExibeOcultaCanal() {
                if (logSelecionado != null) {
                    logSelecionado.getGrafico().exibirOcultarSeries();
                }
            }

            @Override
            public void configurarCanais() {
                if (logSelecionado != null) {
                    logSelecionado.getGrafico().configurarSeries();
                    logSelecionado.getGraficoBarra().atualizarCorLinha();
                }
            }

            @Override
            public void acompanharPonteiro(boolean acompanhar) {
                if (logSelecionado != null) {
                    // Stored per controller, so each tab keeps its own setting. The tab listener
                    // hands it back to the info panel when tabs switch.
                    logSelecionado.setAcompanharPonteiro(acompanhar);
                }
            }
        });
        // Precondition: logSelecionado must already be set, because these callbacks dereference it
        // without a null check.
        panel.addAtualizaGraficoEventListener(new AtualizaGraficoEventListener() {
            @Override
            public void atualizaTags() {
                logSelecionado.desenharTags();
            }

            @Override
            public void atualizaControleLargada() {

            }

            @Override
            public void habilitarEstadoControleLargada() {
                logSelecionado.getGrafico().setEstadoControleLargada(true);
            }

            @Override
            public void desabilitarEstadoControleLargada() {
                logSelecionado.getGrafico().setEstadoControleLargada(false);
            }
        });
        // Recentres the chart on the chosen sample while keeping the current zoom width, then
        // moves the chart's marker to that time.
        panel.addSelecaoPosicaoEventListenter(posicao -> {
            // posicao must be a valid index into the selected log's time array.
            float tempo = logSelecionado.getTempoFrequencia().getTempos()[posicao];

            Range rangeZoom = logSelecionado.getGrafico().getDomainRange();
            float minZoom = (float) rangeZoom.getLowerBound();
            float maxZoom = (float) rangeZoom.getUpperBound();
            float areaZoom = maxZoom - minZoom;

            // Half the current width goes on each side of the sample. For example, a range of 10
            // to 30 with the sample at 50 becomes 40 to 60.
            float factorZoom = areaZoom / 2;
            minZoom = tempo - factorZoom;
            maxZoom = tempo + factorZoom;

            logSelecionado.aplicarRange(minZoom, maxZoom);

            logSelecionado.getGrafico().setarPosicaoGrafico(tempo);
        });
        infoPanel = panel;
        return panel;
    }

    private JSplitPane criarPanelContainer() {
        // Java evaluates arguments left to right, so infoPanel is built before panelFundo. The
        // split pane is disabled so its divider cannot be moved.
        JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, criarPanelInfo().getPanel(), criarPanelFundo());
        panel.setEnabled(false);
        return panel;
    }

    private JTabbedPane criarPanelTabGrafico() {
        JTabbedPane panel = new JTabbedPane(JTabbedPane.BOTTOM);
        panel.setFocusable(false);
        panelContainer = panel;

        // Possibilitar Mover Tab
        TabReorderHandler.enableReordering(panel);

        // Atualizar Informações sobre a tab Selecionada

        panel.addChangeListener(e -> {
            // With zero tabs or index -1 nothing is selected, and the else branch shows an empty
            // Log at position 0.
            int indexTabSelected = panel.getSelectedIndex();
            if (panelContainer.getTabCount() != 0 && indexTabSelected != -1) {

                // Desabilitar controle de largada
                if (logSelecionado != null) {
                    // This runs before logSelecionado is replaced, so it switches off the
                    // previously selected chart, not the new one.
                    logSelecionado.getGrafico().setEstadoControleLargada(false);
                }

                // Atualizar log selecionado
                logSelecionado = ((TabLogPanel) panelContainer.getSelectedComponent()).getController();

                // Atualizando informações tela info
                infoPanel.setLog(logSelecionado.getLog(), logSelecionado.isAcompanharPonteiro());
                // The sample time array given to the info panel must belong to the same log passed
                // just before it.
                infoPanel.setTempoFrequencia(logSelecionado.getTempoFrequencia());

                // Atualizando posição do ponteiro
                float tempo = logSelecionado.getGrafico().getPontoSelecionado();
                // Turns the chart's marked time back into a sample index, so the info panel and
                // the chart point at the same sample.
                int posicao = logSelecionado.getTempoFrequencia().getPosicaoByTempo(tempo);

                // The selected log's bar chart is published through a static field of
                // TelaDataloggerPanel, so code outside this class reads it from there.
                TelaDataloggerPanel.graficoDataloggerBarra = logSelecionado.getGraficoBarra();

                infoPanel.setPosicao(tempo, posicao, true);
            } else {
                infoPanel.setLog(new Log(), false);
                infoPanel.setPosicao(0, 0, true);
            }

            CellConstraints cc = new CellConstraints();
            if (panel.getTabCount() != 0) {

                // Evitar replicação de abas ao arrastar tab
                boolean temContainer = false;
                // Children are compared by identity. On the first tab the welcome panel is
                // replaced; later changes, such as tab drags, find the container already present
                // and leave the layout untouched.
                for (Component component : panelFundo.getComponents()) {
                    if (component == panelContainer) {
                        temContainer = true;
                        break;
                    }
                }

                if (!temContainer) {
                    panelFundo.removeAll();
                    panelFundo.add(panelContainer, cc.xy(1, 1));
                    panelFundo.repaint();
                }

            } else {
                // The last tab has closed, so the welcome panel returns.
                panelFundo.removeAll();
                panelFundo.add(panelWelcome, cc.xy(1, 1));
                panelFundo.repaint();
            }

            TelaPrincipal.instance.exibirNomeMapaTitulo();

            if (changeDataloggerPanelListener != null) {
                changeDataloggerPanelListener.changeLogEvent(panelContainer.getTabCount());
            }

        });
        // Titles are rebuilt on every change so that the bold mark follows the selection.
        panel.addChangeListener(e -> {
            atualizarTituloLogsTab();
        });

        return panel;
    }

    /**
     * Sets every tab's title to its log's name and wraps the selected one in HTML bold, which
     * JTabbedPane renders. For example, the selected log "Teste" becomes
     * "<html><b>Teste</b></html>". It is public, so other code can call it after a rename.
     */
    public void atualizarTituloLogsTab() {
        int qtdTabs = panelContainer.getTabCount();
        int selectedIndex = panelContainer.getSelectedIndex();

        for (int i = 0; i < qtdTabs; i++) {
            // Every tab component must be a TabLogPanel; any other component fails the cast.
            TabLogPanel tabLogPanel = (TabLogPanel) panelContainer.getComponentAt(i);
            String titulo = tabLogPanel.getLog().getInformacao().getNomeLog();

            if (i == selectedIndex) {
                titulo = "<html><b>" + titulo + "</b></html>";
            }

            String finalTitulo = titulo;
            // The lambda can only capture effectively final locals, hence the copy; the title is
            // applied later on the event thread, to the tab's index at that time.
            SwingUtilities.invokeLater(() -> {
                int indiceAtual = panelContainer.indexOfComponent(tabLogPanel);
                // -1 means the tab was removed before this task ran, so there is nothing to
                // rename.
                if (indiceAtual != -1) {
                    panelContainer.setTitleAt(indiceAtual, finalTitulo);
                }
            });
        }
    }

    /**
     * Writes straight to the log's known file, or asks for a file when the log has none or
     * isSalvarComo is set. Returns true only after a write that did not throw. Returns false when
     * the chooser is cancelled or the user declines to overwrite. Write errors propagate to the
     * caller.
     */
    public boolean salvar(Log log, boolean isSalvarComo) throws Exception {

        File arquivo = null;
        String enderecoArquivo = log.getEnderecoArquivo();

        // Verificar qual o arquivo a ser salvo
        if (enderecoArquivo != null && !enderecoArquivo.equals("")) {
            // A null or empty address means the log has no file yet, and arquivo stays null.
            arquivo = new File(enderecoArquivo);
        }

        if (arquivo == null || isSalvarComo) {

            // Montar interface do selecionador de arquivos
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(isSalvarComo ? "Salvar como..." : "Salvar");
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(false);
            // The filter shows both extensions, while new names are given .lwogen below.
            chooser.setFileFilter(
                    new FileNameExtensionFilter("Log Wogen Datalogger (*.lwogen)", "lwogen", "lpandoo"));

            // Salvar com o próprio nome do log se for o primeiro save
            if (arquivo != null) {
                // With Save As on a log that already has a file, the chooser opens on that file.
                chooser.setSelectedFile(arquivo);
            } else {
                // On a first save, the chooser suggests the log's name inside the folder last
                // recorded by setUltimoLocalLogAberto.
                File ultimoLocalAberto = new File(
                        GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalLogAberto());
                File arquivoInicial = new File(ultimoLocalAberto, log.getInformacao().getNomeLog());
                chooser.setSelectedFile(arquivoInicial);
            }

            // Obter arquivo
            if (chooser.showSaveDialog(TelaPrincipal.instance.getTela()) == JFileChooser.APPROVE_OPTION) {
                arquivo = chooser.getSelectedFile();
            } else {
                arquivo = null;
            }

            if (arquivo != null) {
                // Ajusta nome de arquivo
                if (!arquivo.getName().endsWith(".lwogen")
                        && !arquivo.getName().endsWith(".lpandoo")) {
                    // A name that ends in neither accepted extension gets .lwogen appended: "run"
                    // becomes "run.lwogen" and "run.lpandoo" stays as it is. The check is
                    // case-sensitive, so "RUN.LWOGEN" becomes "RUN.LWOGEN.lwogen".
                    arquivo = new File(arquivo.getAbsolutePath() + ".lwogen");
                }

                // verifica se é o mesmo nome (para nao questionar se quer substituir)
                boolean mesmoNomeSalvoLog = false;
                // Saving again to the log's own file skips the overwrite prompt. The stored
                // address is compared as a plain string with the absolute path.
                if (enderecoArquivo != null && enderecoArquivo.equals(arquivo.getAbsolutePath())) {
                    mesmoNomeSalvoLog = true;
                }

                // Validar se subistitui o arquivo existente
                if (arquivo.exists() && !mesmoNomeSalvoLog) {
                    int opcao = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(),
                            "Arquivo já existe. Deseja substituir?", "Atenção!",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opcao != JOptionPane.YES_OPTION) {
                        // Only an explicit Yes continues the save.
                        return false;
                    }
                }
            }
        }

        // Verificar se deve gravar
        if (arquivo != null) {
            // The balloon message and true follow only when salvarLogArquivo returns normally.
            salvarLogArquivo(log, arquivo);
            TelaPrincipal.instance.escreverMensagemBalao("Arquivo de Log salvo!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes Swing components, so it must run on the event thread; lerLogArquivo schedules it
     * with invokeLater.
     */
    public void abrirLogTela(Log log, File arquivo) {
        LogController controller = new LogController(log, infoPanel, arquivo);
        // ControleLargada on the previous log is switched off here because logSelecionado is
        // replaced next. When the tab listener then runs, it reaches only the new controller.
        if (logSelecionado != null) {
            logSelecionado.getGrafico().setEstadoControleLargada(false);
        }
        logSelecionado = controller;
        TabLogPanel panelLog = controller.getPanel();
        panelContainer.addTab(log.getInformacao().getNomeLog(), ItemOpcaoCor.AMARELO.getSmallIcon(), panelLog);
        // addTab appends, so the last index is the tab just added. Selecting it fires the change
        // listener, which refreshes the info panel and the titles.
        int lastIndexTab = panelContainer.getTabCount() - 1;
        panelContainer.setSelectedIndex(lastIndexTab);
    }

    /**
     * The recent-file list and the last-opened folder are updated only if the write does not
     * throw.
     */
    public void salvarLogArquivo(Log log, File arquivo) throws Exception {
        LogArquivoGravacao gravacao = new LogArquivoGravacao();
        gravacao.salvarArquivo(log, arquivo);

        // Indexar Último Log
        GerenciadorConfiguracao.getCurrentInstance()
                .inserirArquivoRecente(new ArquivoRecenteItem(log.getInformacao().getNomeLog(), new Date(),
                        arquivo.getAbsolutePath(), "L"));

        // Atualiza Local Log Aberto
        GerenciadorConfiguracao.getCurrentInstance()
                .setUltimoLocalLogAberto(arquivo.getParentFile().getAbsolutePath());
    }

    /**
     * Reads on the calling thread and reports progress through notifier; read errors propagate
     * before any recent-file entry or tab is created. Unlike salvarLogArquivo, it leaves the
     * last-opened folder unchanged.
     */
    public void lerLogArquivo(File arquivo, LogLoadingNotifier notifier) throws Exception {
        LogArquivoGravacao gravacao = new LogArquivoGravacao();
        Log log = gravacao.lerArquivo(arquivo, notifier);

        // Indexar Último Log
        GerenciadorConfiguracao.getCurrentInstance()
                .inserirArquivoRecente(new ArquivoRecenteItem(log.getInformacao().getNomeLog(), new Date(),
                        arquivo.getAbsolutePath(), "L"));

        // Abrir tela de Log
        SwingUtilities.invokeLater(() -> abrirLogTela(log, arquivo));
    }

    /**
     * Closes tabs in order and offers a save for each log whose verificarAlteracaoConfiguracao is
     * true. Returns false at the first refused or failed save, leaving that tab and all later ones
     * open. Returns true once every tab is closed or if none were open.
     */
    public boolean fecharTodosLogs() {
        try {
            int qtdTabs = panelContainer.getTabCount();
            if (qtdTabs == 0) {
                return true;
            } else {
                // The tabs are collected first because removing them while indexing panelContainer
                // would shift the later indices.
                List<TabLogPanel> tabs = new ArrayList<>();
                for (int i = 0; i < qtdTabs; i++) {
                    tabs.add(((TabLogPanel) panelContainer.getComponentAt(i)));
                }
                for (TabLogPanel tabLogPanel : tabs) {
                    Log log = tabLogPanel.getLog();
                    if (log.verificarAlteracaoConfiguracao()) {
                        // The main window shows the DATALOGGER module before the save prompt
                        // appears.
                        TelaPrincipal.instance.setarTabModulo(ModuloEnum.DATALOGGER);
                        // The prompt offers Cancel. Answering No closes the tab without saving,
                        // while Cancel, closing the dialog or a failed save stop the loop.
                        if (!salvarAlteracao(log, true)) {
                            return false;
                        }
                    }
                    panelContainer.remove(tabLogPanel);
                    panelContainer.repaint();
                }
                return true;
            }
        } catch (Exception ex) {
            // After an error the method returns false.
            TrataErro.tratar(ex);
            return false;
        }
    }

    /**
     * Closes the selected tab after offering to save changes. Cancel, closing the dialog or a
     * failed save keep it open. Errors reach only TrataErro.gravarLog and are not thrown to the
     * caller.
     */
    public void fecharLogCorrente() {
        try {
            if (panelContainer.getTabCount() <= 0) {
                return;
            }
            Log log = logSelecionado.getLog();

            if (log.verificarAlteracaoConfiguracao()) {
                if (!salvarAlteracao(log, true)) {
                    return;
                }
            }

            // The selected index and logSelecionado name the same tab, because the change listener
            // keeps them in step.
            int pos = panelContainer.getSelectedIndex();
            panelContainer.removeTabAt(pos);
        } catch (Exception ex) {
            TrataErro.gravarLog(ex);
        }
    }

    /**
     * Returns true when the selected log has no changes or the user saved it. The prompt has no
     * Cancel button, so No, closing the dialog or a failed save return false. logSelecionado must
     * be set.
     */
    public boolean verificarAlteracaoEdicaoLogAberto() throws Exception {
        Log log = logSelecionado.getLog();
        if (log.verificarAlteracaoConfiguracao()) {
            if (!salvarAlteracao(log, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The question's wording depends on whether the log already has a file.
     */
    private boolean salvarAlteracao(Log log, boolean exibirBotaoCancelar) throws Exception {

        // Montar mensagem
        String mensagem;
        if (log.getEnderecoArquivo() != null && !log.getEnderecoArquivo().equals("")) {
            mensagem = "Deseja salvar as alterações do log ";
        } else {
            mensagem = "Deseja salvar o log ";
        }

        // Exibir mensagem
        int opcao = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(),
                mensagem + log.getInformacao().getNomeLog() + "?", "Atenção!",
                exibirBotaoCancelar ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        boolean sucesso = true;

        // Outcomes: Yes returns the result of salvar, while closing the dialog or Cancel returns
        // false. No returns true when Cancel is offered, so the caller goes on without saving, and
        // false when only Yes and No are shown.
        switch (opcao) {
            case JOptionPane.CLOSED_OPTION: // Fechou tela
            case JOptionPane.CANCEL_OPTION: // Clicou em cancelar
                sucesso = false;
                break;
            case JOptionPane.YES_OPTION: // SIM
                sucesso = salvar(log, false);
                break;
            case JOptionPane.NO_OPTION: // NÃO
                if (!exibirBotaoCancelar) {
                    sucesso = false;
                }
                break;
            default:
                break;
        }
        return sucesso;
    }

    public void setChangeDataloggerPanelListener(ChangeDataloggerPanelListener changeDataloggerPanelListener) {
        this.changeDataloggerPanelListener = changeDataloggerPanelListener;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Counts tabs only and does not depend on logSelecionado.
     */
    public boolean temLogsAbertos() {
        return panelContainer.getTabCount() > 0;
    }

    /**
     * Null before any log is opened; after the last tab closes it still returns the last
     * controller.
     */
    public LogController getLogSelecionado() {
        return logSelecionado;
    }
}
