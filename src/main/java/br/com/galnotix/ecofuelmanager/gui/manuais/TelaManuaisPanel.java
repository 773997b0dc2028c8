/*
 * Builds the manuals screen as a split pane: a side column holds Save and Close buttons, the
 * manual list and an update button, and the right side shows either a welcome panel or a tabbed
 * container of open manuals. Picking a manual in the list calls abrir. If the file is not on disk,
 * abrir runs the update check in atualizar. Otherwise it swaps the tab container in on first use
 * and opens or focuses a tab. The criar* methods set the component fields while the panel is being
 * built, and the action handlers later read and change them: they enable the buttons and swap the
 * right-side content as tabs open and close.
 */
package br.com.galnotix.ecofuelmanager.gui.manuais;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.download.TelaVerificarVersaoManual;
import br.com.galnotix.ecofuelmanager.datalogger.tab.TabReorderHandler;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.manuais.download.TelaManualDownload;
import br.com.galnotix.ecofuelmanager.gui.manuais.loader.ManuaisLoader;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Wrapper that builds the Swing component tree and exposes the outer panel through getPanel; it is
 * not itself a component.
 */
public class TelaManuaisPanel {

    /**
     * Outer panel returned by getPanel and used by abrir to show the wait cursor; assigned at the
     * end of the constructor.
     */
    private JPanel panel;
    /**
     * Right side of the split pane; it shows either panelWelcome or panelContainer, swapped with
     * removeAll followed by add.
     */
    private JPanel panelFundo;
    private JPanel panelWelcome;
    private JButton botaoSalvar;
    private JButton botaoFecharManuais;
    /**
     * Tabs of open manuals; it is created in the constructor but only placed into panelFundo when
     * the first manual is opened.
     */
    private JTabbedPane panelContainer;

    public TelaManuaisPanel() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
        builder.append(criarPanelCentral());
        // The return value is ignored; only the field assignment matters, so the tab pane exists
        // before any list selection can reach abrir.
        criarPanelContainer();
        panel = builder.getPanel();
    }

    private JSplitPane criarPanelCentral() {
        JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, criarPanelLateral(), criarPanelFundo());
        // Disabling the split pane stops the user from dragging the divider, so the side column
        // stays at 180 pixels.
        panel.setEnabled(false);
        panel.setDividerLocation(180);
        return panel;
    }

    private JPanel criarPanelLateral() {
        // Three content rows: the button bar and the update button take their preferred height,
        // and the list in the middle row grows to fill the rest.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 2dlu, fill:min:grow, 2dlu, pref"));
        builder.append(criarPanelBotoesCima());
        builder.nextRow();
        builder.append(criarPanelLista());
        builder.nextRow();
        builder.append(criarBotaoAtualizar());
        builder.border(Borders.createEmptyBorder("2dlu, 1dlu, 0dlu, 0dlu"));
        return builder.getPanel();
    }

    private JPanel criarPanelBotoesCima() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow, 2dlu, fill:min:grow"));
        builder.append(criarBotaoSalvar());
        builder.append(criarBotaoFechar());
        // Grouping columns 1 and 3 gives Save and Close the same width whatever their label
        // lengths.
        builder.getLayout().setColumnGroups(new int[][]{{1, 3}});
        return builder.getPanel();
    }

    private JButton criarBotaoSalvar() {
        JButton botao = new JButton("Salvar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/salvar_small.png")));
        botao.setFocusable(false);
        botao.setVerticalTextPosition(SwingConstants.BOTTOM);
        botao.setHorizontalTextPosition(SwingConstants.CENTER);
        botao.setIconTextGap(0);
        // Starts disabled because there is no tab to save yet; abrir enables it when a tab is
        // added, and fechar and atualizar disable it again.
        botao.setEnabled(false);
        // The save is deferred to a later event-queue turn, so the click handling finishes before
        // the file dialog opens.
        botao.addActionListener((e) -> SwingUtilities.invokeLater(this::salvar));
        this.botaoSalvar = botao;
        return botao;
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Fechar");
        botao.setMnemonic('F');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/fechar_mapa_small.png")));
        botao.setFocusable(false);
        botao.setVerticalTextPosition(SwingConstants.BOTTOM);
        botao.setHorizontalTextPosition(SwingConstants.CENTER);
        botao.setIconTextGap(0);
        botao.setEnabled(false);
        // Like Save, this button stays disabled until abrir adds a tab.
        botao.addActionListener((e) -> SwingUtilities.invokeLater(this::fechar));
        this.botaoFecharManuais = botao;
        return botao;
    }

    private JPanel criarPanelLista() {
        ManuaisListaPanel panel = new ManuaisListaPanel();
        // Each selection in the list is forwarded to abrir on a later event-queue turn.
        panel.addSelecaoListener((manual) -> SwingUtilities.invokeLater(() -> abrir(manual)));
        return panel.getPanel();
    }

    private JButton criarBotaoAtualizar() {
        JButton botao = new JButton("Atualizar manuais");
        botao.setMnemonic('A');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/update_16.png")));
        botao.setFocusable(false);
        botao.addActionListener((e) -> SwingUtilities.invokeLater(this::atualizar));
        return botao;
    }

    private JPanel criarPanelFundo() {
        FormLayout layout = new FormLayout("fill:min:grow", "fill:min:grow");
        JPanel panel = new JPanel(layout);
        CellConstraints cc = new CellConstraints();
        panel.add(criarPanelWelcome(), cc.xy(1, 1));
        this.panelFundo = panel;
        return panel;
    }

    private JPanel criarPanelWelcome() {
        OpcaoInicioManuais opcaoInicio = new OpcaoInicioManuais();
        JPanel panel = opcaoInicio.getPanel();
        this.panelWelcome = panel;
        return panel;
    }

    private JTabbedPane criarPanelContainer() {
        JTabbedPane tabs = new JTabbedPane();
        tabs.setTabPlacement(JTabbedPane.BOTTOM);
        // Tabs can be dragged into a new order, so the tab indexes used by atualizarTituloTab and
        // fechar reflect the current order, not the opening order.
        TabReorderHandler.enableReordering(tabs);
        // Fires whenever the selection changes, including when tabs are added or removed, so the
        // bold title follows the selected tab.
        tabs.addChangeListener((e) -> atualizarTituloTab());
        this.panelContainer = tabs;
        return tabs;
    }

    /**
     * Rewrites every tab title and bolds the selected one with HTML. For example, with tabs for
     * manuals "A" and "B" and index 1 selected, the titles become "A" and "<html><b>B</b></html>".
     */
    private void atualizarTituloTab() {
        int qtdTabs = this.panelContainer.getTabCount();
        int selectedIndex = this.panelContainer.getSelectedIndex();
        for (int i = 0; i < qtdTabs; i++) {
            // The cast relies on abrir being the only code that adds tabs, and it always adds a
            // TabManuaisPanel.
            TabManuaisPanel tab = (TabManuaisPanel) this.panelContainer.getComponentAt(i);
            String titulo = tab.getManual().getNome();
            if (i == selectedIndex) {
                titulo = "<html><b>" + titulo + "</b></html>";
            }
            final int finalI = i;
            final String finalTitulo = titulo;
            // Each title is set on a later event-queue turn; finalI and finalTitulo capture this
            // loop pass's values for the lambda.
            SwingUtilities.invokeLater(() -> {
                this.panelContainer.setTitleAt(finalI, finalTitulo);
            });
        }
    }

    /**
     * Shows a wait dialog and checks for newer manuals on a SwingWorker thread so the window stays
     * responsive. done then runs on the event thread to close the dialog and ask the user whether
     * to download.
     */
    private void atualizar() {
        //Baixa atualizações de manuais
        ManuaisLoader loader = ManuaisLoader.getInstance();
        TelaPrincipal telaPrincipal = TelaPrincipal.instance;
        TelaVerificarVersaoManual telaAguarde = new TelaVerificarVersaoManual(telaPrincipal.getTela());
        SwingUtilities.invokeLater(telaAguarde::abrir);
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() throws Exception {
                // The update check is run first, then each manual is queried with
                // precisaBaixarManual below.
                loader.verificarAtualizacoes();
                //Se existe manuais para atualziar
                boolean atualizarManuais = false;
                // Stops at the first manual for which precisaBaixarManual returns true. Only whether
                // any manual does matters, not which one or how many.
                for (ManuaisEnum manual : ManuaisEnum.values()) {
                    if (loader.precisaBaixarManual(manual)) {
                        atualizarManuais = true;
                        break;
                    }
                }
                return atualizarManuais;
            }

            @Override
            protected void done() {
                //Fecha a tela de espera
                telaAguarde.fechar();
                //Trata o resultado
                try {
                    // get() rethrows any failure from doInBackground, so any error during the
                    // check ends in the catch below and is reported as having no internet access.
                    boolean atualizarManuais = get();
                    if (atualizarManuais) {
                        //Confirma se deseja baixar a atualização
                        int resp = JOptionPane.showConfirmDialog(telaPrincipal.getTela(),
                                "Existe novas versões de manuais disponíveis. Deseja baixar?",
                                "Atualização!",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        //Se resp yes
                        if (resp == JOptionPane.YES_OPTION) {
                            //Fecha todas as abas
                            SwingUtilities.invokeLater(() -> {
                                // Before the download starts, this resets the screen the same way
                                // fechar does after the last tab closes: no tabs, buttons
                                // disabled, and the welcome panel shown.
                                botaoSalvar.setEnabled(false);
                                botaoFecharManuais.setEnabled(false);
                                panelContainer.removeAll();
                                panelFundo.removeAll();
                                CellConstraints cc = new CellConstraints();
                                panelFundo.add(panelWelcome, cc.xy(1, 1));
                                // Refreshes panelFundo so the welcome panel appears in place of
                                // the removed tabs.
                                panelFundo.updateUI();
                            });
                            //Abre tela de download
                            new TelaManualDownload(telaPrincipal.getTela());
                        }
                    } else {
                        JOptionPane.showMessageDialog(telaPrincipal.getTela(),
                                "Todos os manuais já estão atualizados.",
                                "Atualização!",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                    JOptionPane.showMessageDialog(telaPrincipal.getTela(),
                            "O EcoFuel Manager não conseguiu acessar a internet!",
                            "Sem internet!",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }

        };
        worker.execute();
    }

    /**
     * Copies the selected tab's local manual file to a place the user picks, and remembers that
     * folder for the next save.
     */
    private void salvar() {
        // With no tab open there is no file to copy, so the method does nothing.
        if (this.panelContainer.getTabCount() == 0) {
            return;
        }
        try {
            TelaPrincipal telaPrincipal = TelaPrincipal.instance;
            TabManuaisPanel tab = (TabManuaisPanel) this.panelContainer.getSelectedComponent();
            // Suggested file name is built from the manual name, e.g. "Manual Galnotix X.pdf" for a
            // manual named "X".
            String nome = String.format("Manual Galnotix %s.pdf", tab.getManual().getNome());
            String endArqOriginal = tab.getEnderecoArquivo();
            //Cria o seletor de aquivos para salvar os manuais
            JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalManuais());
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Salvar");
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileFilter(new FileNameExtensionFilter("Aquivo PDF (*.PDF)", "pdf"));
            chooser.setSelectedFile(new File(nome));
            if (chooser.showSaveDialog(telaPrincipal.getTela()) == JFileChooser.APPROVE_OPTION) {
                //Salva o último local de salvamento dos manuais
                File arquivoSelecionado = chooser.getSelectedFile();
                String nomeArqSelecionado = arquivoSelecionado.getAbsolutePath();
                // The folder is stored as soon as the dialog is approved, even if the overwrite is
                // refused later or the copy fails.
                GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalManuais(arquivoSelecionado.getParentFile().getAbsolutePath());
                //Verifica se o arquivo possui uma extensão valida
                if (!nomeArqSelecionado.toLowerCase().endsWith(".pdf")) {
                    arquivoSelecionado = new File(nomeArqSelecionado + ".pdf");
                }
                //Verifica se o arquivo existe e salva
                boolean salvar = true;
                // The check uses the name after ".pdf" was added, so the overwrite prompt is about
                // the file that will really be written.
                if (arquivoSelecionado.exists()) {
                    //Confirma se deseja sobrescrever o aquivo existente
                    int resp = JOptionPane.showConfirmDialog(telaPrincipal.getTela(),
                            "Arquivo já existe. Deseja sobrescrever?",
                            "Manual salvo com sucesso!",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    //Só salva se confirmar
                    if (resp != JOptionPane.YES_OPTION) {
                        salvar = false;
                    }
                }
                if (salvar) {
                    //Copia o arquivo para o caminho novo
                    Files.copy(new File(endArqOriginal).toPath(), 
                            arquivoSelecionado.toPath(), 
                            StandardCopyOption.REPLACE_EXISTING);
                    telaPrincipal.escreverMensagemBalao("Manual salvo com sucesso!");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in the dialog, the copy or the configuration calls is passed to
            // TrataErro.tratar; nothing is written to the balloon.
            TrataErro.tratar(ex);
        }
    }

    /**
     * Opens a manual in a tab, or focuses its tab if it is already open. A wait cursor is shown
     * during the work and the finally block restores it, including on the early returns.
     */
    private void abrir(ManuaisEnum manual) {
        try {
            this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            //Verifica se o manual já foi baixado
            ManuaisLoader loader = ManuaisLoader.getInstance();
            // A manual that is not on disk starts the update flow instead. It is not opened
            // afterwards; the user has to select it again.
            if (!loader.getArquivo(manual).exists()) {
                //Baixa manuais
                SwingUtilities.invokeLater(this::atualizar);
                return;
            }
            //Adiciona o painel de abas no painel de fundo
            if (this.panelContainer.getTabCount() == 0) {
                this.panelFundo.removeAll();
                SwingUtilities.invokeLater(() -> {
                    CellConstraints cc = new CellConstraints();
                    this.panelFundo.add(this.panelContainer, cc.xy(1, 1));
                });
            }
            //Verifica se já existe a aba aberta
            int qtdTabs = this.panelContainer.getTabCount();
            // If the manual is already open, its existing tab is selected instead of adding a
            // duplicate. Enum constants can be compared with ==.
            for (int i = 0; i < qtdTabs; i++) {
                TabManuaisPanel tab = (TabManuaisPanel) this.panelContainer.getComponentAt(i);
                if (tab.getManual() == manual) {
                    this.panelContainer.setSelectedIndex(i);
                    return;
                }
            }
            //Abre a aba
            this.botaoSalvar.setEnabled(true);
            this.botaoFecharManuais.setEnabled(true);
            Icon icone = new ImageIcon(getClass().getResource("/images/manual_small.png"));
            this.panelContainer.addTab(manual.getNome(), icone, new TabManuaisPanel(manual));
            // addTab appends at the end, so the old count qtdTabs is the new tab's index. For
            // example, with 2 tabs open the new one lands at index 2.
            this.panelContainer.setSelectedIndex(qtdTabs);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors while opening are only logged; the user gets no dialog.
            TrataErro.gravarLog(ex);
        } finally {
            this.panel.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * With tabs open, closes the selected one and, once none remain, brings back the welcome panel
     * and disables the buttons. With no tabs open, it leaves the manuals screen for another
     * module.
     */
    private void fechar() {
        if (this.panelContainer.getTabCount() > 0) {
            int selecionado = this.panelContainer.getSelectedIndex();
            this.panelContainer.remove(selecionado);
            // Only removing the last tab restores the welcome panel; otherwise the remaining tabs
            // stay visible.
            if (this.panelContainer.getTabCount() == 0) {
                this.panelFundo.removeAll();
                SwingUtilities.invokeLater(() -> {
                    this.botaoSalvar.setEnabled(false);
                    this.botaoFecharManuais.setEnabled(false);
                    CellConstraints cc = new CellConstraints();
                    this.panelFundo.add(this.panelWelcome, cc.xy(1, 1));
                    this.panelFundo.updateUI();
                });
            }
        } else {
            TelaPrincipal telaPrincipal = TelaPrincipal.instance;
            // The first open module in this order is shown: datalogger, then speed, then gas, and
            // the start screen if none of them is open.
            if (telaPrincipal.isDatalogLogAberto()) {
                telaPrincipal.setarTabModulo(ModuloEnum.DATALOGGER);
            } else if (telaPrincipal.isSpeedAberto()) {
                telaPrincipal.setarTabModulo(ModuloEnum.SPEED);
            } else if (telaPrincipal.isGasAberto()) {
                telaPrincipal.setarTabModulo(ModuloEnum.GAS);
            } else {
                TelaPrincipal.instance.setarTabModulo(ModuloEnum.INICIO);
            }
        }
    }

    /**
     * Outer component to place in the main window; it is built completely by the constructor.
     */
    public JPanel getPanel() {
        return panel;
    }

}
