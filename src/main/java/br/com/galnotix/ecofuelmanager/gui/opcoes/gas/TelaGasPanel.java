/*
 * Builds the Swing screen for editing a gas module map: a toolbar, a tree of option panels beside
 * a content area in a split pane, and a quick monitoring panel under the tree. The map bytes live
 * in two MotorMapaGasFactory buffers: the instance being edited and a "based" copy of the last
 * loaded, read, sent or saved state, and comparing them decides whether to ask the user to save.
 * Creating, opening, reading from the device and closing each set both buffers, mapaAberto and
 * enderecoMapa, then rebuild the tree and reload the panels while
 * PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE is held true so loading values does not write back into
 * the map. Device reads and writes run on worker threads behind a loading dialog, using the remote
 * link when it is connected and the direct ECU link otherwise, while a connection listener enables
 * the device buttons.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas;

import br.com.galnotix.ecofuelmanager.App;
import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.TreeArvore;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.MonitoramentoPanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.MonitoramentoRapidoGas;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.OpcaoInicioGas;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_ConfigurarSondaLambda;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_ControleGas;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_CorrecaoSondaTempMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_EnriquecimentoQuedaRpm;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_ObjetivoSonda;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul.OpcaoAjustesGas_PartidaMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro.OpcaoCalibracao_Borboleta;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro.OpcaoCalibracao_Ignicao;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro.OpcaoCalibracao_Map;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.laranja.OpcaoFuncoes_Horimetro;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_AlertaAberturaBorboleta;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_AlertaMisturaPobre;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_AterramentoPotencia;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_CargaBateria;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_Egt;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_NivelMinAgua;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_PressaoOleo;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_PressaoTurbo;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_RotacaMaxima;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_TempAr;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_TempMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro.OpcaoProtecoesMotor_TensaoBateria;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho.OpcaoAjustesIgnicao_CorrecaoMap;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho.OpcaoAjustesIgnicao_CorrecaoRpm;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho.OpcaoAjustesIgnicao_CorrecaoTempAr;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho.OpcaoAjustesIgnicao_CorrecaoTempMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho.OpcaoAjustesIgnicao_MapaCargaBobina;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho.OpcaoAjustesIgnicao_MapaPrincipalAvanco;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.OpcaoConfigMod_ConfigMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.OpcaoConfigMod_EntradasNova;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.OpcaoConfigMod_Saidas;
import br.com.galnotix.ecofuelmanager.gui.principal.ArvoreCellRenderer;
import br.com.galnotix.ecofuelmanager.gui.principal.ArvoreModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcao;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaCarregandoEcu;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioConteudo;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoGradeAccessListIot;
import br.com.galnotix.ecofuelmanager.gui.principal.senha.TelaAlterarSenha;
import br.com.galnotix.ecofuelmanager.mapa.GravadorMapaFormatoEcoFuel;
import br.com.galnotix.ecofuelmanager.mapa.MapaFormato;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.plastic.PlasticTreeUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeSelectionModel;

public class TelaGasPanel {

    /**
     * Root panel handed out by getPanel; it is assigned only at the end of the constructor, after
     * the toolbar and central area are built.
     */
    private JPanel panel;
    private JButton botaoNovoMapa;
    private JButton botaoAbrir;
    private JButton botaoSalvar;
    private JButton botaoSalvarComo;
    private JButton botaoLerEcu;
    private JButton botaoLog;
    private JButton botaoEnviarEcu;
    private JButton botaoEnviarPorEmail;
    private JButton botaoSenha;
    private JButton botaoFecharMapa;
    private JButton botaoConectarIot;

    /**
     * Set by criarMonitoramentoRapido while the tree panel is being built and exposed through
     * getMonitoramentoRapido.
     */
    private MonitoramentoRapidoGas monitoramentoRapido;

    private JToolBar barra;
    private JTree arvore;
    /**
     * Full option tree built once by criarModulosOpcoes; every displayed model is built from
     * galhoRoot.clonar(), and atualizarArvoreMantendoPosicao falls back to its first child when
     * the old selection is gone.
     */
    private ItemOpcao galhoRoot;
    private JSplitPane splitCentral;
    /**
     * True while the tree side of the split is collapsed; only expandirRecolherArvore flips it,
     * and clicks on the split or divider use it to restore the tree.
     */
    private boolean arvoreRecolhida;
    private JPanel panelConteudo;
    /**
     * Panel currently shown in panelConteudo; it stays null until the first posted selection is
     * handled, and atualizarPanelOpcoesAberto, enviarMapa and the save paths dereference it.
     */
    private PanelOpcao panelOpcaoAberto;
    private JLabel lblLogoBarra;

    /**
     * While true, selection events on the tree are ignored and tratarMudancaItemArvore does not
     * schedule a reload, so model rebuilds can select rows without swapping or reloading panels.
     */
    private boolean bloquearSelecaoPanelArvore = false;
    /**
     * Held true during atualizarAmbiente's bulk reload and for 3 seconds after it, so the 500 ms
     * timer in atualizarPanelOpcoesAberto does not lift the write block before that.
     */
    private boolean emProcessoAtualizarAmbiente = false;
    /**
     * True only for the duration of lerMapa's worker thread, from the click until its finally
     * block.
     */
    private boolean lendoMapaEcu = false;
    /**
     * Set true when a read starts and cleared only after the bytes were read and stored; a failed
     * read or a refused version leaves it true.
     */
    private boolean finalizarTempoRealLerMapa = false;
    /**
     * Whether a map is loaded for editing; with it false the tree shows only the children whose id
     * is at most 1, and the save, e-mail and close buttons stay disabled.
     */
    private boolean mapaAberto = false;
    /**
     * Absolute path of the file the map came from or was saved to; an empty string means the map
     * has no file yet (new, blank or read from the device), so salvarMapa asks for a path.
     */
    private String enderecoMapa = "";

    public TelaGasPanel() {
        // Order matters: the option tree must exist before criarPanelCentral builds the tree model
        // from galhoRoot, and the blank map fills both buffers so the panels have data to load.
        criarModulosOpcoes();
        iniciarMapaEmBranco();

        // One column; the toolbar row takes its preferred height and the central area takes the
        // rest.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));

        builder.append(criarBarraSuperior());
        builder.append(criarPanelCentral());

        // Connection events from the ECU communicator drive which device buttons are usable; the
        // direct link requires a software version of at least VersaoControl.VERSAO_MAPAS, while
        // the remote link does not check it here.
        ComunicadorEcu.getCurrentInstance().getListeners().add(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
                ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
                ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

                MotorMonitor motorMonitor = MotorMonitor.getInstance();

                // The remote-connection button is hidden while the direct ECU link is up and shown
                // again on disconnect.
                botaoConectarIot.setVisible(!ComunicadorEcu.getCurrentInstance().isEcuConectada());

                int versaoSoftware;

                if (comunicadorRemoto.isIotConectado()) {
                    // The version comes from the monitor's raw value, converted to float and
                    // truncated to int, so 12.0 becomes 12; in this branch it is read but not used
                    // to gate the buttons.
                    versaoSoftware = (int)(float)motorMonitor.getRaw(MonitoramentoEnum.N1_GAS_VERSAO_SOFTWARE);
                    botaoLerEcu.setEnabled(true);
                    botaoEnviarEcu.setEnabled(isMapaAberto());
                } else {
                    versaoSoftware = comunicadorEcu.getVersaoSoftwareEcu();
                    // Example: with VERSAO_MAPAS at 10, a device reporting 9 leaves reading and
                    // sending disabled and one reporting 10 enables reading.
                    botaoLerEcu.setEnabled(versaoSoftware >= VersaoControl.VERSAO_MAPAS);
                    botaoEnviarEcu.setEnabled(isMapaAberto() && versaoSoftware >= VersaoControl.VERSAO_MAPAS);
                }

                botaoLog.setEnabled(true);
                botaoSenha.setEnabled(true);
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                // Disconnect restores the remote-connection button and disables every device
                // button, whatever map state is open.
                botaoConectarIot.setVisible(true);

                botaoLerEcu.setEnabled(false);
                botaoEnviarEcu.setEnabled(false);
                botaoLog.setEnabled(false);
                botaoSenha.setEnabled(false);
            }
        });

        JPanel panel = builder.getPanel();

        // The logo is shown only when the panel is at least as wide as the visible toolbar
        // controls plus the logo and a 15 px margin, e.g. 990 px of buttons and a 120 px logo need
        // 1125 px.
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                double larguraTela = panel.getSize().getWidth();
                if (larguraTela >= getSizeControlesBarra(lblLogoBarra)) {
                    lblLogoBarra.setVisible(true);
                } else {
                    lblLogoBarra.setVisible(false);
                }
            }
        });

        if (App.MODO_DEBUG_CONSOLE) {
            // Debug mode prints every map field change to the console.
            exibirDebugConsole();
        }

        // The local panel shadows the field, so the resize listener above captures the local one.
        this.panel = panel;
    }

    /**
     * Sums preferred widths of the visible non-Box toolbar components, then adds each given
     * component only when it is hidden, so the logo counts once whether it is currently shown or
     * not; the horizontal glue is skipped because it has no fixed width.
     */
    private int getSizeControlesBarra(JComponent... comps) {
        int tamanho = 0;

        for (int i = 0; i < barra.getComponentCount(); i++) {
            // Each toolbar child is cast to JComponent, so only Swing components may be added to
            // the bar.
            JComponent compBarra = (JComponent) barra.getComponent(i);
            if (!(compBarra instanceof Box)) {
                if (compBarra.isVisible()) {
                    tamanho += compBarra.getPreferredSize().getWidth();
                }
            }
        }

        for (JComponent comp : comps) {
            if (!comp.isVisible()) {
                tamanho += comp.getPreferredSize().getWidth();
            }
        }

        // Fixed 15 px margin so the logo hides slightly before the buttons would be squeezed.
        tamanho += 15;

        return tamanho;
    }

    private static void exibirDebugConsole() {
        // Registers a global listener on the gas map factory that prints field name, index, old
        // value and new value, padded to 30, 2, 5 and 5 characters; each print runs on a new
        // thread that posts it to the event thread.
        MotorMapaGasFactory.getInstance().getListenersGlobais().add((campo, oldValue, newValue, index) -> {
            Thread processo = new Thread(() -> {
                SwingUtilities.invokeLater(() -> {
                    System.out.printf("%-30s   %2d   %5s   %5s%n", campo.name(), index, oldValue, newValue);
                });
            });
            processo.start();

            return true;
        });
    }

    /**
     * Buttons are created as locals, copied into fields and then laid out; device buttons start
     * disabled until the connection listener enables them.
     */
    private JToolBar criarBarraSuperior() {

        JButton botaoNovoMapa = criarBotaoBarra("/images/novo.png", "Novo mapa", 'N', "Criar um novo mapa em branco");
        JButton botaoAbrir = criarBotaoBarra("/images/abrir.png", "Abrir do PC", 'A', "Abrir mapa gravado no PC");
        JButton botaoSalvar = criarBotaoBarra("/images/salvar.png", "Salvar no PC", 'S', "Salvar mapa no PC");
        JButton botaoSalvarComo = criarBotaoBarra("/images/salvar_como.png", "Salvar no PC como...", 'C', "Salvar mapa no PC como...");
        JButton botaoLerEcu = criarBotaoBarra("/images/ler.png", "Ler MAPA", 'L', "Ler mapa do EcoFuel");
        JButton botaoEnviarEcu = criarBotaoBarra("/images/enviar.png", "Enviar MAPA", 'E', "Ler mapa do EcoFuel");
        // Uses the fixed-size variant, so the datalogger button's minimum, preferred and maximum
        // sizes are all its preferred size.
        JButton botaoLog = criarBotaoBarra("/images/rec_off_original.png", "Gravar log", (char)0, "Datalogger...", true);
        JButton botaoEnviarPorEmail = criarBotaoBarra("/images/enviar_email.png", "Enviar por e-mail", 'M', "Envia o mapa aberto por e-mail");
        JButton botaoSenha = criarBotaoBarra("/images/senha.png", "Senha", ' ', "Inserir ou alterar senha");
        JButton botaoFecharMapa = criarBotaoBarra("/images/fechar_mapa.png", "Fechar mapa", 'F', "Fecha o mapa atual em edição");
        JButton botaoConectarIot = criarBotaoBarra("/images/conect_iot.png", "Wogen Remote", 'C', "Conexão com o IOT");
        
        this.botaoNovoMapa = botaoNovoMapa;
        this.botaoAbrir = botaoAbrir;
        this.botaoSalvar = botaoSalvar;
        this.botaoSalvarComo = botaoSalvarComo;
        this.botaoLerEcu = botaoLerEcu;
        this.botaoEnviarEcu = botaoEnviarEcu;
        this.botaoLog = botaoLog;
        this.botaoEnviarPorEmail = botaoEnviarPorEmail;
        this.botaoSenha = botaoSenha;
        this.botaoFecharMapa = botaoFecharMapa;
        this.botaoConectarIot = botaoConectarIot;

        botaoLerEcu.setEnabled(false);
        botaoEnviarEcu.setEnabled(false);
        botaoLog.setEnabled(false);
        botaoSenha.setEnabled(false);

        // Must run after the field assignments above, since it reads botaoSalvar and the other
        // fields directly.
        habilitarControlesMapaAberto(false);

        JToolBar barra = new JToolBar();
        barra.add(botaoNovoMapa);
        barra.add(botaoAbrir);
        barra.add(botaoSalvar);
        barra.add(botaoSalvarComo);
        barra.add(botaoLerEcu);
        barra.add(botaoEnviarEcu);
        barra.add(botaoLog);
        barra.add(botaoEnviarPorEmail);
        barra.add(botaoSenha);
        barra.add(botaoFecharMapa);
        barra.add(botaoConectarIot);
        // Glue pushes the logo to the right edge; getSizeControlesBarra skips Box entries so it is
        // not counted.
        barra.add(Box.createHorizontalGlue());
        // lblLogoBarra is assigned inline because the resize listener and getSizeControlesBarra
        // read it.
        barra.add(lblLogoBarra = TelaPrincipal.instance.criarLogoBarra());
        barra.setFloatable(false);
        barra.setRollover(true);
        barra.setBorder(new EmptyBorder(1, 1, 1, 1));

        // Hands botaoLog to MonitoramentoPanel together with the GAS module value.
        MonitoramentoPanel.tratarBotaoLog(botaoLog, ModuloEnum.GAS);

        // Ações
        
        botaoNovoMapa.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                // Passing true for a new map makes the prompt appear even for an unchanged open
                // map; returning false means the user cancelled or saving failed.
                if (!verificarMapaEmEdicaoNaoSalvo(true, true)) {
                    return;
                }

                // Selecting the first row before generating the new map puts the tree back on its
                // first item.
                arvore.setSelectionRow(0);

                gerarNovoMapa();
            });
        });

        botaoAbrir.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                // Opening aborts if the user cancels the save prompt or the file chooser, or the
                // file cannot be read.
                if (!verificarMapaEmEdicaoNaoSalvo(true)) {
                    return;
                }

                if (!abrirMapaArquvio()) {
                    return;
                }
                
                atualizarPanelOpcoesAberto();
            });
        });

        botaoLerEcu.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                // Reading from the device overwrites both buffers, so unsaved changes are offered
                // for saving first.
                if (!verificarMapaEmEdicaoNaoSalvo(true)) {
                    return;
                }

                lerMapa();
            });
        });

        botaoEnviarEcu.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                enviarMapa();
            });
        });
        
        botaoSalvar.addActionListener(e -> {
            salvarMapa();
        });

        botaoSalvarComo.addActionListener(e -> {
            salvarMapaComo();
        });

        botaoLog.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                startStopDatalogger();
            });
        });

        botaoEnviarPorEmail.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                enviarPorEmail();
            });
        });

        botaoSenha.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                alterarSenha();
            });
        });

        botaoFecharMapa.addActionListener(e -> {
            // fechar starts its own thread and posts its work back to the event thread.
            fechar();
        });

        botaoConectarIot.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                // The remote connection dialog is opened with the main window as its parent.
                new TelaConexaoGradeAccessListIot(TelaPrincipal.instance.getTela());
            });
        });

        this.barra = barra;

        return barra;
    }

    private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
        // Default buttons size freely in the toolbar layout.
        return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
    }

    private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
        JButton botao;

        if (fixarTamanho) {
            // Anonymous subclass returns the preferred size as minimum and maximum, so the toolbar
            // layout neither stretches nor shrinks this button.
            botao = new JButton(texto) {
                @Override
                public Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
        } else {
            botao = new JButton(texto);
        }

        aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText);

        return botao;
    }

    private JToggleButton criarBotao2NiveisBarra(String icon, String texto, char mnemonic, String toolTipText) {
        JToggleButton botao = new JToggleButton();

        aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText);

        return botao;
    }

    /**
     * Applies the shared toolbar look: text under the icon, no focus, tooltip and a size of at
     * least 90 px wide and exactly 60 px tall, e.g. a preferred 72x50 becomes 90x60 and 110x50
     * becomes 110x60.
     */
    private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto, char mnemonic, String toolTipText) {
        botao.setText(texto);
        botao.setMnemonic(mnemonic);
        botao.setFocusable(false);

        URL urlIcon = getClass().getResource(icon);
        // A missing icon resource leaves the button text-only instead of failing.
        if (urlIcon != null) {
            botao.setIcon(new ImageIcon(urlIcon));
        }

        botao.setToolTipText(toolTipText);
        botao.setVerticalTextPosition(SwingConstants.BOTTOM);
        botao.setHorizontalTextPosition(SwingConstants.CENTER);

        Dimension d = botao.getPreferredSize();
        if (d.width < 90) {
            d.width = 90;
        }
        d.height = 60;
        botao.setPreferredSize(d);

        // Efeito
        botao.addActionListener(e -> {
            // After any toolbar action, focus is requested on the tree and then back on the
            // component that held it, so that component goes through a focus change; nothing
            // happens when no component has focus.
            Component component = FocusManager.getCurrentManager().getFocusOwner();
            if (component != null) {
                arvore.requestFocus();
                component.requestFocus();
            }
        });
    }

    /**
     * Save, save-as, e-mail and close follow isAberto alone; sending needs an open map and, over
     * the direct link, also a connected ECU with version at least VERSAO_MAPAS, while over the
     * remote link the map state alone decides.
     */
    private void habilitarControlesMapaAberto(boolean isAberto) {
        boolean isEcuConectada = ComunicadorEcu.getCurrentInstance().isEcuConectada();
        int versaoSoftware = ComunicadorEcu.getCurrentInstance().getVersaoSoftwareEcu();

        botaoSalvar.setEnabled(isAberto);
        botaoSalvarComo.setEnabled(isAberto);
        botaoEnviarPorEmail.setEnabled(isAberto);
        botaoFecharMapa.setEnabled(isAberto);

        if (ComunicadorRemoto.getCurrentInstance().isIotConectado()) {
            botaoEnviarEcu.setEnabled(isAberto);
        } else {
            botaoEnviarEcu.setEnabled(isAberto && isEcuConectada && versaoSoftware >= VersaoControl.VERSAO_MAPAS);
        }
    }

    private void criarModulosOpcoes() {
        // Writes are blocked while the panels are constructed, so values set during their creation
        // do not change the map; the flag is lowered again at the end of this method.
        PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;

        // Item ids restart from zero on each build; getArvoreModelFilter relies on these ids,
        // keeping only children with id at most 1 when no map is open.
        ItemOpcao.ID_GENERATOR = 0;

        ItemOpcao root = new ItemOpcao("Opções do sistema");

        root.add(new ItemOpcao("Início", ItemOpcaoCor.CINZA, true, new OpcaoInicioGas()));

        // Items created with a null panel are group headers; tratarMudancaItemArvore ignores them
        // when selected.
        root.add(new ItemOpcao("Configurações do Módulo", ItemOpcaoCor.VIOLETA, null)
                .add(new ItemOpcao("Configurar motor", ItemOpcaoCor.VIOLETA, new OpcaoConfigMod_ConfigMotor()))
                .add(new ItemOpcao("Configurar entradas", ItemOpcaoCor.VIOLETA, new OpcaoConfigMod_EntradasNova()))
                .add(new ItemOpcao("Configurar saídas", ItemOpcaoCor.VIOLETA, new OpcaoConfigMod_Saidas()))
        );

        root.add(new ItemOpcao("Ajustes do Gás", ItemOpcaoCor.AZUL, null)
                .add(new ItemOpcao("Configurar sonda lambda", ItemOpcaoCor.AZUL, new OpcaoAjustesGas_ConfigurarSondaLambda()))
                .add(new ItemOpcao("Partida do motor", ItemOpcaoCor.AZUL, new OpcaoAjustesGas_PartidaMotor()))
                .add(new ItemOpcao("Controle do gás em operação", ItemOpcaoCor.AZUL, new OpcaoAjustesGas_ControleGas()))
                .add(new ItemOpcao("Enriquecimento por queda RPM", ItemOpcaoCor.AZUL, new OpcaoAjustesGas_EnriquecimentoQuedaRpm()))
                .add(new ItemOpcao("Objetivos de sonda em operação", ItemOpcaoCor.AZUL, new OpcaoAjustesGas_ObjetivoSonda()))
                .add(new ItemOpcao("Correção de sonda por temp. motor", ItemOpcaoCor.AZUL, new OpcaoAjustesGas_CorrecaoSondaTempMotor()))
        );

        root.add(new ItemOpcao("Ajustes de Ignição", ItemOpcaoCor.VERMELHO, null)
                .add(new ItemOpcao("Mapa principal de avanço", ItemOpcaoCor.VERMELHO, new OpcaoAjustesIgnicao_MapaPrincipalAvanco()))
                .add(new ItemOpcao("Correção por RPM", ItemOpcaoCor.VERMELHO, new OpcaoAjustesIgnicao_CorrecaoRpm()))
                .add(new ItemOpcao("Correção por MAP", ItemOpcaoCor.VERMELHO, new OpcaoAjustesIgnicao_CorrecaoMap()))
                .add(new ItemOpcao("Correção por temp. motor", ItemOpcaoCor.VERMELHO, new OpcaoAjustesIgnicao_CorrecaoTempMotor()))
                .add(new ItemOpcao("Correção por temp. ar", ItemOpcaoCor.VERMELHO, new OpcaoAjustesIgnicao_CorrecaoTempAr()))
                .add(new ItemOpcao("Mapa de carga de bobina", ItemOpcaoCor.VERMELHO, new OpcaoAjustesIgnicao_MapaCargaBobina()))
        );

        root.add(new ItemOpcao("Horímetro", ItemOpcaoCor.LARANJA, true, new OpcaoFuncoes_Horimetro()));

        root.add(new ItemOpcao("Proteções do motor", ItemOpcaoCor.VERDE_CLARO, null)
                .add(new ItemOpcao("Rotação máxima - velocidade motor", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_RotacaMaxima()))
                .add(new ItemOpcao("Pressão de turbo", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_PressaoTurbo()))
                .add(new ItemOpcao("Temperatura do motor", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_TempMotor()))
                .add(new ItemOpcao("Temperatura do ar", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_TempAr()))
                .add(new ItemOpcao("Nível de água mínimo", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_NivelMinAgua()))
                .add(new ItemOpcao("Pressão de óleo", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_PressaoOleo()))
                .add(new ItemOpcao("Temp. gases do escapamento - EGT", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_Egt()))
                .add(new ItemOpcao("Tensão de bateria", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_TensaoBateria()))
                .add(new ItemOpcao("Carga de bateria", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_CargaBateria()))
                .add(new ItemOpcao("Aterramento de potência", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_AterramentoPotencia()))
                .add(new ItemOpcao("Alerta de mistura pobre", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_AlertaMisturaPobre()))
                .add(new ItemOpcao("Alerta de abertura do TBI Trim Valve", ItemOpcaoCor.VERDE_CLARO, new OpcaoProtecoesMotor_AlertaAberturaBorboleta()))
        );

        root.add(new ItemOpcao("Calibrações", ItemOpcaoCor.AZUL_CLARO, null)
                .add(new ItemOpcao("TBI Trim Valve", ItemOpcaoCor.AZUL_CLARO, new OpcaoCalibracao_Borboleta()))
                .add(new ItemOpcao("Sensor MAP interno", ItemOpcaoCor.AZUL_CLARO, new OpcaoCalibracao_Map()))
                .add(new ItemOpcao("Avanço de ignição", ItemOpcaoCor.AZUL_CLARO, new OpcaoCalibracao_Ignicao()))
        );

        PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;

        // Stored last, so galhoRoot is set only after the whole tree was built.
        galhoRoot = root;
    }

    private JPanel criarPanelCentral() {
        panelConteudo = criarPanelConteudo();

        // The tree and quick monitor go on the left and the option content on the right.
        splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, criarPanelArvore(), panelConteudo);
        // Disabling the split stops the user dragging the divider; the one-touch arrows are still
        // created and are clicked from code by expandirRecolherArvore.
        splitCentral.setEnabled(false);
        splitCentral.setDividerLocation(300);
        splitCentral.setOneTouchExpandable(true);

        // Ações

        MouseListener eventoClique = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (arvoreRecolhida) {
                    expandirRecolherArvore();
                }
            }
        };

        splitCentral.addMouseListener(eventoClique);

        BasicSplitPaneUI ui = (BasicSplitPaneUI) splitCentral.getUI();
        ui.getDivider().addMouseListener(eventoClique);

        deixarInvisivelBotaoExpansorPadrao();

        // Layout
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
        builder.append(splitCentral);

        return builder.getPanel();
    }

    private void deixarInvisivelBotaoExpansorPadrao() {
        // With one-touch expansion on, BasicSplitPaneDivider holds the left arrow at index 0 and
        // the right arrow at index 1; both are hidden so the user never sees them.
        BasicSplitPaneUI ui = (BasicSplitPaneUI) splitCentral.getUI();

        ui.getDivider().getComponent(0).setVisible(false);
        ui.getDivider().getComponent(1).setVisible(false);
    }

    /**
     * Toggles the tree side by clicking the hidden arrow: when shown, the left arrow collapses it;
     * when collapsed, the right arrow restores it, and arvoreRecolhida flips to match.
     */
    private void expandirRecolherArvore() {
        BasicSplitPaneUI ui = (BasicSplitPaneUI) splitCentral.getUI();

        // Pega o controle de contração do painel padrão (Oculto no Layout)
        JButton oneClick;

        if (!arvoreRecolhida) {
            oneClick = (JButton) ui.getDivider().getComponent(0);
            arvoreRecolhida = true;
        } else {
            oneClick = (JButton) ui.getDivider().getComponent(1);
            arvoreRecolhida = false;
        }

        oneClick.doClick();
    }

    private JPanel criarPanelArvore() {
        // Tree in a scroll pane that grows, a 2dlu gap, then the quick monitoring panel at a fixed
        // 150dlu height.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow, 2dlu, fill:150dlu"));
        builder.append(new JScrollPane(criarArvore()));
        builder.nextRow();

        builder.append(criarPanelMonitoramentoRapido());

        return builder.getPanel();
    }

    private JPanel criarPanelMonitoramentoRapido() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
        builder.appendTitle("Monitoramento rápido");
        builder.append(criarMonitoramentoRapido());

        JPanel panel = builder.getPanel();
        // Lowered bevel plus a small inner margin, on a white opaque background.
        panel.setBorder(new CompoundBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED), Borders.DLU2));
        panel.setBackground(Color.WHITE);
        panel.setOpaque(true);

        return panel;
    }

    private JTree criarArvore() {
        // The first model uses an empty filter; since mapaAberto is still false here, only the
        // first items are shown until a map is opened.
        arvore = new TreeArvore(getArvoreModelFilter(""));
        arvore.setCellRenderer(new ArvoreCellRenderer());
        arvore.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        arvore.setRootVisible(false);
        // A toggle click count of 0 stops double clicks from expanding or collapsing nodes.
        arvore.setToggleClickCount(0);
        arvore.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
                // Every collapse is vetoed, so groups stay expanded and their items stay
                // reachable.
                throw new ExpandVetoException(evt);
            }
        });

        // Under the Plastic look, the expand and collapse icons are removed since nodes never
        // change state.
        if (arvore.getUI() instanceof PlasticTreeUI) {
            PlasticTreeUI treeUI = (PlasticTreeUI) arvore.getUI();
            treeUI.setCollapsedIcon(null);
            treeUI.setExpandedIcon(null);
        }

        expandirArvore();

        // Ações

        arvore.addTreeSelectionListener(e -> {
            // The block is checked when the event fires, not when the posted task runs, so
            // selections made during a blocked rebuild are dropped entirely.
            if (bloquearSelecaoPanelArvore) {
                return;
            }

            SwingUtilities.invokeLater(() -> {
                ItemOpcao opcao = (ItemOpcao) e.getPath().getLastPathComponent();
                tratarMudancaItemArvore(opcao);
            });
        });

        arvore.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter and Right move focus out of the tree to the next component, normally into
                // the opened panel.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    FocusManager.getCurrentManager().focusNextComponent();
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });

        arvore.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A left click also sends focus to the next component after selecting an item.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });

        // Selecting row 0 fires the listener, which posts the handling that fills
        // panelOpcaoAberto.
        arvore.setSelectionRow(0);

        return arvore;
    }

    private void expandirArvore() {
        // getRowCount is re-read on each pass, so rows revealed by expanding a node are visited
        // and expanded too.
        for (int i = 0; i < arvore.getRowCount(); i++) {
            arvore.expandRow(i);
        }
    }

    /**
     * Swaps the content area to the item's panel; group items with no panel leave the current
     * content and panelOpcaoAberto unchanged.
     */
    private void tratarMudancaItemArvore(ItemOpcao opcao) {
        PanelOpcao opcaoPanel = opcao.getPanel();

        if (opcaoPanel != null) {
            // Libera recursos
            if (panelConteudo.getComponents().length > 0) {
                // The content panel holds at most one scroll pane, which is removed before the new
                // one is added.
                panelConteudo.remove(0);
            }

            CellConstraints cc = new CellConstraints();

            JScrollPane scrollPanel = new JScrollPane(opcaoPanel.getPanel());

            // Scrolling moves 10 px per wheel or arrow unit in both directions.
            scrollPanel.getVerticalScrollBar().setUnitIncrement(10);
            scrollPanel.getHorizontalScrollBar().setUnitIncrement(10);

            // Arrow-key scroll actions are replaced by no-ops, so arrow keys inside the panel's
            // controls do not also scroll the view.
            String[] keys = {"unitScrollUp", "unitScrollDown", "unitScrollRight", "unitScrollLeft"};
            for (String key : keys) {
                scrollPanel.getActionMap().put(key, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    }
                });
            }

            panelConteudo.add(scrollPanel, cc.xy(1, 1));

            // Scrolls back to the top-left corner and refreshes the UI so the new panel is drawn.
            panelConteudo.scrollRectToVisible(new Rectangle(0, 0, 1, 1));

            panelConteudo.updateUI();

            if (panelOpcaoAberto != null) {
                // The previous panel gets its close event before the new one becomes current;
                // reselecting the same item closes and then reloads that panel.
                panelOpcaoAberto.eventoFechar();
            }

            panelOpcaoAberto = opcaoPanel;

            // A reload is scheduled only for user-driven selections; during blocked rebuilds the
            // caller reloads panels itself.
            if (!bloquearSelecaoPanelArvore) {
                SwingUtilities.invokeLater(() -> {
                    atualizarPanelOpcoesAberto();
                });
            }
        }
    }

    private JPanel criarMonitoramentoRapido() {
        MonitoramentoRapidoGas monitorRapido = new MonitoramentoRapidoGas();
        monitoramentoRapido = monitorRapido;
        return monitorRapido.getPanel();
    }

    private JPanel criarPanelConteudo() {
        FormLayout layout = new FormLayout("fill:min:grow", "fill:min:grow");
        return new JPanel(layout);
    }

    /**
     * A null filter counts as empty and text is trimmed and upper-cased, so " ign " becomes "IGN";
     * with no map open, only children with id at most 1 are kept and the filter is ignored; every
     * call in this file passes an empty filter.
     */
    private ArvoreModel getArvoreModelFilter(String filtro) {
        String criterio = "";
        if (filtro != null) {
            criterio = filtro.trim().toUpperCase();
        }

        ItemOpcao root = galhoRoot.clonar();

        if (!mapaAberto) {
            root.getFilhos().removeIf(i -> i.getId() > 1);
        } else {
            if (!criterio.equals("")) {
                root.filtrarFilhos(criterio);
            }
        }

        return new ArvoreModel(root);
    }

    /**
     * Loads the current map into the shown panel with writes blocked, calling its before-load,
     * load and loaded hooks in that order; panelOpcaoAberto must already be set.
     */
    public void atualizarPanelOpcoesAberto() {
        try {
            PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;

            panelOpcaoAberto.eventoAntesCarregarMapa();
            panelOpcaoAberto.carregarDadosDoMapa();
            panelOpcaoAberto.eventoCarregar();
        } finally {
            // Writes are re-enabled by a background thread 500 ms later, unless
            // atualizarAmbiente's bulk reload is running, in which case that process clears the
            // block itself.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!emProcessoAtualizarAmbiente) {
                    PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
                }
            }).start();
        }
    }

    /**
     * Rebuilds the tree after a map change and reselects the item that was selected before; the
     * tree must have a selection when this is called.
     */
    public void atualizarArvoreMantendoPosicao() {
        ItemOpcao opcao = (ItemOpcao) arvore.getSelectionPath().getLastPathComponent();

        try {
            // Blocked so the row selections made below do not swap or reload panels; the caller
            // reloads the shown panel afterwards.
            bloquearSelecaoPanelArvore = true;
            executarFiltragemOpcoes("");
            expandirArvore();

            boolean opcaoLocalizada = false;

            int qtdItens = arvore.getRowCount();

            // Items are matched with equals; the loop goes on after a match, so the last matching
            // row wins.
            for (int i = 0; i < qtdItens; i++) {
                ItemOpcao opcaoPos = (ItemOpcao) arvore.getPathForRow(i).getLastPathComponent();
                if (opcaoPos.equals(opcao)) {
                    arvore.setSelectionRow(i);
                    opcaoLocalizada = true;
                }
            }

            if (!opcaoLocalizada) {
                // When the old item is no longer shown, the content switches to the first child of
                // the full tree.
                tratarMudancaItemArvore(galhoRoot.getFilhos().get(0));
            }
        } finally {
            bloquearSelecaoPanelArvore = false;
        }
    }

    private void executarFiltragemOpcoes(String filtro) {
        // Builds a new model, expands all rows and selects the first; the selection is handled
        // only when not blocked.
        arvore.setModel(getArvoreModelFilter(filtro));
        expandirArvore();
        arvore.setSelectionRow(0);
    }

    /**
     * Reads the map from the device on a worker thread while the loading dialog is open; the
     * dialog is opened after the thread is started.
     */
    public void lerMapa() {
        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

        lendoMapaEcu = true;

        // Marks that a read is in progress until it finishes; see finalizarTempoRealLerMapa.
        finalizarTempoRealLerMapa = true;

        // The tree is restored and focused so the reloaded panels are visible after the read.
        if (arvoreRecolhida) {
            expandirRecolherArvore();
        }

        arvore.requestFocus();

        botaoLerEcu.setEnabled(false);
        botaoEnviarEcu.setEnabled(false);
        botaoLog.setEnabled(false);

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);

        Thread thread = new Thread(() -> {
            try {
                // A version below VERSAO_MAPAS stops here, with the message shown by
                // tratarVersaoDispositivo; the finally block still runs.
                if (!tratarVersaoDispositivo()) {
                    return;
                }

                // Monitoring is stopped before the map transfer and restarted in finally whether
                // the read worked or not.
                TelaPrincipal.instance.finalizarrMonitoramento();

                byte[] mapa;

                if (comunicadorRemoto.isIotConectado()) {
                    // The remote link addresses the module by its CAN id and the direct link by
                    // the device code, both from the BIOGAS device entry.
                    mapa = comunicadorRemoto.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getModuloCan().getId());
                } else {
                    mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());
                }

                // Both buffers get the read bytes, so the freshly read map counts as unchanged;
                // the path is cleared since no file backs it.
                MotorMapaGasFactory.getBasedMapa().setMapa(mapa);
                MotorMapaGasFactory.getInstance().setMapa(mapa);
                enderecoMapa = "";

                // Captured before mapaAberto is set, so the posted task knows whether the tree
                // already listed every option.
                boolean ultimoEstadoMapaAberto = mapaAberto;

                mapaAberto = true;

                SwingUtilities.invokeLater(() -> {
                    // An already open map keeps the tree position; a first map rebuilds the whole
                    // environment so all options appear.
                    if (ultimoEstadoMapaAberto) {
                        atualizarArvoreMantendoPosicao();
                    } else {
                        atualizarAmbiente();
                    }

                    atualizarPanelOpcoesAberto();
                });

                finalizarTempoRealLerMapa = false;

            } catch (EcuException e) {
                // Device errors go to TrataErro.tratar; any other exception is only passed to
                // TrataErro.gravarLog.
                TrataErro.tratar(e);
            } catch (Exception e) {
                TrataErro.gravarLog(e);
            } finally {
                lendoMapaEcu = false;

                TelaPrincipal.instance.iniciarMonitoramento();

                telaCarregandoEcu.fechar();

                // Buttons are re-enabled only while the main screen still reports the ECU
                // connected, and sending only if a map is open.
                if (TelaPrincipal.instance.isEcuConectada) {
                    botaoLerEcu.setEnabled(true);
                    botaoEnviarEcu.setEnabled(mapaAberto);
                    botaoLog.setEnabled(true);
                }
            }
        });
        thread.start();

        telaCarregandoEcu.abrir();
    }

    /**
     * Sends the edited map to the device on a worker thread behind a loading dialog.
     */
    private void enviarMapa() {
        botaoLerEcu.setEnabled(false);
        botaoEnviarEcu.setEnabled(false);

        // Pending edits in the focused control are pushed into the map before its bytes are taken
        // in the worker.
        executarFocusLost();

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), false);

        Thread thread = new Thread(() -> {
            ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
            ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

            // The byte array is taken once, before the version check, and the same bytes are sent
            // and stored as the based copy.
            byte[] mapa = MotorMapaGasFactory.getInstance().getMapa();

            try {
                if (!tratarVersaoDispositivo()) {
                    return;
                }
                
                if (comunicadorRemoto.isIotConectado()) {
                    comunicadorRemoto.enviarMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getModuloCan().getId(), mapa);
                } else {
                    comunicadorEcu.enviarMapaEcoFuel(mapa, EcoFuelDispositivoEnum.BIOGAS.getCodigo());
                }

                // After a successful send the based copy matches the sent bytes, so the
                // unsaved-changes check treats the device copy as the saved state.
                MotorMapaGasFactory.getBasedMapa().setMapa(mapa);

                SwingUtilities.invokeLater(() -> {
                    // The shown panel is reloaded on the event thread and a balloon confirms the
                    // send.
                    panelOpcaoAberto.carregarDadosDoMapa();
                    TelaPrincipal.instance.escreverMensagemBalao("Enviado os dados do Módulo EcoFuel");
                });
            } catch (EcuException e) {
                TrataErro.tratar(e);
                return;
            } catch (Exception e) {
                TrataErro.gravarLog(e);
                return;
            } finally {
                // As in lerMapa, the buttons come back only while the ECU is still connected, and
                // the dialog always closes.
                if (TelaPrincipal.instance.isEcuConectada) {
                    botaoLerEcu.setEnabled(true);
                    botaoEnviarEcu.setEnabled(mapaAberto);
                }
                telaCarregandoEcu.fechar();
            }
        });
        thread.start();

        telaCarregandoEcu.abrir();
    }

    /**
     * Rebuilds the tree for the current mapaAberto with selection events blocked, then shows the
     * first item, updates the window title and button states and reloads every panel in the new
     * tree.
     */
    private void atualizarAmbiente() {
        try {
            bloquearSelecaoPanelArvore = true;
            executarFiltragemOpcoes("");
        } finally {
            bloquearSelecaoPanelArvore = false;
        }

        // The model root is read after the rebuild, so only items visible in the new tree are
        // reloaded.
        ArvoreModel model = (ArvoreModel) arvore.getModel();

        ItemOpcao root = (ItemOpcao) model.getRoot();

        // Showing the first item is posted so it runs after the current event; it also schedules a
        // reload of that panel.
        SwingUtilities.invokeLater(() -> {
            tratarMudancaItemArvore(root.getFilhos().get(0));
        });

        TelaPrincipal.instance.exibirNomeMapaTitulo();

        // A background thread has every panel in the tree loaded from the map on the event thread
        // and waits for it. The write block and emProcessoAtualizarAmbiente stay set for 3 seconds
        // after it finishes, and during that time atualizarPanelOpcoesAberto does not clear the
        // flag.
        Thread processo = new Thread(() -> {
            try {
                PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;
                emProcessoAtualizarAmbiente = true;

                // invokeAndWait must not be called on the event thread, which is why this reload
                // runs on its own thread.
                SwingUtilities.invokeAndWait(() -> sincronizarMapaNosControles(root));
            } catch (InterruptedException | InvocationTargetException e) {
                TrataErro.gravarLog(e);
            } finally {
                new Thread(() -> {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    emProcessoAtualizarAmbiente = false;
                    PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
                }).start();
            }
        });
        // Buttons are updated on the calling thread before the reload thread starts.
        habilitarControlesMapaAberto(mapaAberto);
        processo.start();
    }

    /**
     * Depth-first walk that loads the map into each item's panel and then into its children; group
     * items without a panel are only walked through.
     */
    private void sincronizarMapaNosControles(ItemOpcao opcao) {
        PanelOpcao panel = opcao.getPanel();
        if (panel != null) {
            opcao.getPanel().carregarDadosDoMapa();
        }

        opcao.getFilhos().forEach(this::sincronizarMapaNosControles);
    }

    /**
     * Shortcut for a check that is not creating a new map.
     */
    public boolean verificarMapaEmEdicaoNaoSalvo(boolean exibirBotaoCancelar) {
        return verificarMapaEmEdicaoNaoSalvo(false, exibirBotaoCancelar);
    }

    /**
     * Returns true when the caller may go on, after optionally saving; without an open map it
     * returns true at once.
     */
    public boolean verificarMapaEmEdicaoNaoSalvo(boolean criandoNovoMpaa, boolean exibirBotaoCancelar) {
        if (!mapaAberto) {
            return true;
        }

        boolean mapasIguais = true;

        byte[] mapaBased = MotorMapaGasFactory.getBasedMapa().getMapa();
        byte[] mapa = MotorMapaGasFactory.getInstance().getMapa();

        // Compares byte by byte over the edited buffer's length, so the based copy must be at
        // least as long; the first difference ends the loop.
        for (int i = 0; i < mapa.length; i++) {
            if (mapa[i] != mapaBased[i]) {
                mapasIguais = false;
                break;
            }
        }

        // With no Cancel button and no file path, the map counts as changed, so a file-less map
        // must be saved first; enviarPorEmail depends on this.
        if (!exibirBotaoCancelar && enderecoMapa.equals("")) {
            mapasIguais = false;
        }

        // The prompt appears for changed maps, or for any open map when a new one is being
        // created; the gas tab is brought to the front first.
        if (!mapasIguais || criandoNovoMpaa) {
            TelaPrincipal.instance.setarTabModulo(ModuloEnum.GAS);

            boolean abortarProcesso = false;

            String msg = !mapasIguais
                    ? "Existe alteração no mapa atual. Deseja salvá-lo?"
                    : "Existe mapa em aberto. Deseja salvá-lo?";

            int opcao = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), msg,
                    "Atenção!", exibirBotaoCancelar
                    ? JOptionPane.YES_NO_CANCEL_OPTION
                    : JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            // Cancel or closing aborts; Yes aborts only if saving fails or is cancelled; No
            // continues when Cancel was offered, but aborts in the Yes/No form, e.g. e-mailing an
            // unsaved new map and answering No sends nothing.
            switch (opcao) {
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    abortarProcesso = true;
                    break;
                case JOptionPane.YES_OPTION:
                    abortarProcesso = !salvarMapa();
                    break;
                case JOptionPane.NO_OPTION:
                    if (!exibirBotaoCancelar) {
                        abortarProcesso = true;
                    }
                    break;
            }
            return !abortarProcesso;
        }

        return true;
    }

    /**
     * Asks the device for the N1 data and reads the software version from the monitor; it fails
     * only for versions above 0 and below VERSAO_MAPAS, so 0 passes.
     */
    private boolean tratarVersaoDispositivo() throws Exception {
        boolean sucesso = true;

        MotorMonitor motorMonitor = MotorMonitor.getInstance();

        motorMonitor.processarComandoEcuIndividual(MonitoramentoComandoEnum.COMANDO_N1);
        int versaoSoftwareDisp = (int)(float)motorMonitor.get(MonitoramentoEnum.N1_GAS_VERSAO_SOFTWARE);

        if (versaoSoftwareDisp > 0 && versaoSoftwareDisp < VersaoControl.VERSAO_MAPAS) {
            sucesso = false;
            // Versions are shown as "0." plus two digits, e.g. 7 becomes "0.07".
            String msg = String.format("Necessário atualizar o EcoFuel ECU.\n"
                    + " - Versão mínima suportada para edição de mapa: 0.%02d\n"
                    + " - Versão do dispositivo: 0.%02d", VersaoControl.VERSAO_MAPAS, versaoSoftwareDisp);
            // Posted to the event thread because this runs on the lerMapa or enviarMapa worker.
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), msg, "Versão do Dispositivo!", JOptionPane.INFORMATION_MESSAGE);
            });
        }

        return sucesso;
    }

    /**
     * Closes the open map after the save prompt, resetting to a blank map, or without an open map
     * just switches to another module's tab.
     */
    public void fechar() {
        Thread processo = new Thread(() -> {
            SwingUtilities.invokeLater(() -> {
                TelaPrincipal telaPrinc = TelaPrincipal.instance;

                // A Cancel on the save prompt leaves the map open.
                if (!verificarMapaEmEdicaoNaoSalvo(true)) {
                    return;
                }

                arvore.setSelectionRow(0);

                if (mapaAberto) {
                    if (panelOpcaoAberto != null) {
                        try {
                            // The open panel's close event runs first; errors there are logged and
                            // do not stop the close.
                            panelOpcaoAberto.eventoFechar();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            TrataErro.gravarLog(ex);
                        }
                    }
                    
                    // The remote password stored for the GAS module is reset to four '0'
                    // characters.
                    ComunicadorRemoto.getCurrentInstance().setSenha(ModuloCan.GAS.getId(), new char[]{'0', '0', '0', '0'});
                    
                    mapaAberto = false;

                    // The blank map is loaded before the rebuild, so the reloaded panels show
                    // blank values.
                    iniciarMapaEmBranco();
                    atualizarAmbiente();
                } else {
                    // Without an open map, the tab goes to the speed module if open, else the
                    // datalog, else the start tab.
                    if (isMapaAberto()) {
                        TelaPrincipal.instance.setarTabModulo(ModuloEnum.GAS);
                    } else if (telaPrinc.isSpeedAberto()) {
                        telaPrinc.setarTabModulo(ModuloEnum.SPEED);
                    } else if (TelaPrincipal.instance.isDatalogLogAberto()) {
                        TelaPrincipal.instance.setarTabModulo(ModuloEnum.DATALOGGER);
                    } else {
                        TelaPrincipal.instance.setarTabModulo(ModuloEnum.INICIO);
                    }
                }
            });
        });
        processo.start();
    }

    /**
     * Loads the blank template into both buffers so the new state reports no unsaved changes, and
     * clears the file path.
     */
    private void iniciarMapaEmBranco() {
        byte[] mapa = lerMapaEmBranco();

        MotorMapaGasFactory.getInstance().setMapa(mapa);
        MotorMapaGasFactory.getBasedMapa().setMapa(mapa);

        enderecoMapa = "";
    }

    private byte[] lerMapaEmBranco() {
        // 512 bytes is the map size used here; verificarMapasIguais also compares 512 bytes.
        byte[] mapa = new byte[512];

        try (InputStream input = getClass().getResourceAsStream("/mapa_novo_gas.bin")) {
            // All 512 bytes must be read. A short resource is reported as an error, but the buffer
            // is still returned and used as the map.
            int qtd = input.readNBytes(mapa, 0, mapa.length);

            if (qtd != 512) {
                throw new IOException("Erro ao ler os dados do mapa em branco");
            }
        } catch (IOException e) {
            // A read error is shown to the user and the buffer is returned as filled so far.
            TrataErro.tratar(TelaPrincipal.instance.getTela(), e);
        }

        return mapa;
    }

    /**
     * Toggles data logging through the remote monitor when the remote link is up, otherwise
     * through the direct ECU command; both error kinds are passed to TrataErro.tratar.
     */
    private void startStopDatalogger() {
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

        try {
            if (comunicadorRemoto.isIotConectado()) {
                DataloggerRemotoMonitor.getInstance().startStop();
            } else {
                comunicadorEcu.processarComandoRapidoDatalogger(false);
            }
        } catch (EcuException e) {
            TrataErro.tratar(e);
        } catch (Exception e) {
            e.printStackTrace();
            TrataErro.tratar(e);
        }
    }
    
    private void alterarSenha() {
        // The password dialog is scoped to the GAS module.
        TelaAlterarSenha.alterarSenha(ModuloCan.GAS);
    }
    
    /**
     * With no Cancel button, the unsaved check forces a file-less or changed map to be saved, so
     * enderecoMapa points at a file when the e-mail screen opens.
     */
    private void enviarPorEmail() {
        if (verificarMapaEmEdicaoNaoSalvo(false)) {
            new TelaEnvioConteudo(TelaPrincipal.instance.getTela(), new File(enderecoMapa), "Mapa EcoFuel ECU");
        }
    }

    /**
     * Asks for a path, always writes there with the overwrite check, remembers the chosen folder
     * and reloads the shown panel.
     */
    public void salvarMapaComo() {
        try {
            // Pending edits are pushed into the map before it is written.
            executarFocusLost();

            JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalGasAberto());
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Salvar como...");
            chooser.setMultiSelectionEnabled(false);
            // Both map extensions are listed, and the current path is preselected so the dialog
            // starts on the current file.
            chooser.setFileFilter(new FileNameExtensionFilter("Arquivos de Mapa (*.mgwogen)", "mgwogen", "mgpandoo"));
            chooser.setSelectedFile(new File(enderecoMapa));

            if (chooser.showSaveDialog(TelaPrincipal.instance.getTela()) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File enderecoArquivo = chooser.getSelectedFile();

            // The chosen file's parent folder becomes the starting folder for the next gas file
            // dialog.
            GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalGasAberto(chooser.getSelectedFile().getParentFile().getAbsolutePath());

            executarGravacaoMapa(enderecoArquivo, true);

            // Errors from the dialog or the write are reported to the user, not thrown.
            panelOpcaoAberto.carregarDadosDoMapa(); // Recarrega os dados do mapa no painel aberto
        } catch (Exception e) {
            TrataErro.tratar(TelaPrincipal.instance.getTela(), "Ocorreu um erro ao salvar o mapa no PC", e);
        }
    }

    /**
     * Loads the blank template as a new open map with no file; the tree and panels are rebuilt
     * later on the event thread; it always returns true.
     */
    public boolean gerarNovoMapa() {
        if (arvoreRecolhida) {
            expandirRecolherArvore();
        }

        TelaPrincipal.instance.setarTabModulo(ModuloEnum.GAS);

        byte[] mapa = lerMapaEmBranco();

        MotorMapaGasFactory.getBasedMapa().setMapa(mapa);
        MotorMapaGasFactory.getInstance().setMapa(mapa);
        enderecoMapa = "";

        mapaAberto = true;

        SwingUtilities.invokeLater(() -> {
            atualizarAmbiente();
            TelaPrincipal.instance.escreverMensagemBalao("Novo mapa em branco gerado");
        });

        return true;
    }

    /**
     * Returns false when the user cancels or the file cannot be opened, in which case the error is
     * shown to the user.
     */
    private boolean abrirMapaArquvio() {
        try {
            JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalGasAberto());
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileFilter(new FileNameExtensionFilter("Arquivos de Mapas (*.mgwogen)", "mgwogen", "mgpandoo"));
            if (chooser.showOpenDialog(TelaPrincipal.instance.getTela()) != JFileChooser.APPROVE_OPTION) {
                return false;
            }

            File arqSelecionado = chooser.getSelectedFile();

            abrirMapaArquivo(arqSelecionado);

        } catch (Exception e) {
            TrataErro.tratar(TelaPrincipal.instance.getTela(), e);
            return false;
        }
        return true;
    }

    /**
     * Reads the file and rejects any model other than the biogas ECU before touching state, so a
     * rejected file leaves the current map as it was.
     */
    public void abrirMapaArquivo(File arq) throws Exception {
        if (arvoreRecolhida) {
            expandirRecolherArvore();
        }

        MapaFormato mapa = GravadorMapaFormatoEcoFuel.lerMapa(arq);

        if (mapa.getModeloECU() != ModeloECU.ECOFUEL_BIOGAS) {
            throw new EcuArquivoCorrompidoException("Arquivo n\u00e1o \u00e9 do EcoFuel ECU!");
        }

        TelaPrincipal.instance.setarTabModulo(ModuloEnum.GAS);

        // Both buffers get the file's bytes, so the just-opened map counts as unchanged.
        MotorMapaGasFactory.getBasedMapa().setMapa(mapa.getMapa());
        MotorMapaGasFactory.getInstance().setMapa(mapa.getMapa());
        enderecoMapa = arq.getAbsolutePath();
        mapaAberto = true;

        // The file is added to the recent list tagged "G" and its folder remembered for the next
        // dialog.
        GerenciadorConfiguracao.getCurrentInstance().inserirArquivoRecente(new ArquivoRecenteItem(MotorMapaGasFactory.getInstance().getNomeMapa(), new Date(), enderecoMapa, "G"));
        GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalGasAberto(arq.getParentFile().getAbsolutePath());

        MotorMapaGasFactory.getInstance().debug();
        
        MotorMapaSpeedFactory.getInstance().debug();

        // Rebuilds the tree and reloads every panel for the new map.
        atualizarAmbiente();
    }

    /**
     * Saves to the current file or, when the map has none, to a path chosen in a dialog; returns
     * false on cancel, a refused overwrite or any error.
     */
    private boolean salvarMapa() {
        boolean sucesso = true;
        try {
            executarFocusLost();

            File enderecoArquivo;

            // A file-less map suggests the map's own name plus the default extension in the save
            // dialog.
            if (enderecoMapa.equals("")) {
                JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalGasAberto());
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setDialogTitle("Salvar");
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileFilter(new FileNameExtensionFilter("Arquivo de Mapa (*.mgwogen)", "mgwogen", "mgpandoo"));
                chooser.setSelectedFile(new File(MotorMapaGasFactory.getInstance().getNomeMapa() + ".mgwogen"));

                if (chooser.showSaveDialog(TelaPrincipal.instance.getTela()) != JFileChooser.APPROVE_OPTION) {
                    return false;
                }

                enderecoArquivo = chooser.getSelectedFile();

                GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalGasAberto(chooser.getSelectedFile().getParentFile().getAbsolutePath());
            } else {
                // With a path already known, the file is written there without asking, since
                // executarGravacaoMapa skips the overwrite check in that case.
                enderecoArquivo = new File(enderecoMapa);
            }

            sucesso = executarGravacaoMapa(enderecoArquivo, false);

            panelOpcaoAberto.carregarDadosDoMapa(); // Recarrega os dados do mapa no painel aberto
        } catch (Exception e) {
            sucesso = false;
            TrataErro.tratar(TelaPrincipal.instance.getTela(), "Ocorreu um erro ao salvar o mapa no PC", e);
        }

        return sucesso;
    }

    /**
     * Writes the edited map to the file, appending the default extension when the name has neither
     * accepted one, so a name motor gets the extension added while a.mgpandoo stays as it is.
     */
    private boolean executarGravacaoMapa(File enderecoArquivo, boolean salvarComo) throws IOException, ClassNotFoundException {

        if (!(enderecoArquivo.getName().endsWith(".mgwogen") || enderecoArquivo.getName().endsWith(".mgpandoo"))) {
            enderecoArquivo = new File(enderecoArquivo.getAbsolutePath() + ".mgwogen");
        }

        MapaFormato mapa = new MapaFormato();
        mapa.setMapa(MotorMapaGasFactory.getInstance().getMapa());
        mapa.setModeloECU(MotorMapaGasFactory.getInstance().getModeloECU());

        // The overwrite check runs only for a new path or save-as; it first makes sure the gas
        // folder from the configuration exists, creating one level.
        if (enderecoMapa.equals("") || salvarComo) {
            File dirEndereco = GerenciadorConfiguracao.getCurrentInstance().getLocalGas();

            if (!dirEndereco.exists()) {
                if (!dirEndereco.mkdir()) {
                    throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
                }
            }

            // An existing file holding the same bytes is overwritten without asking.
            if (enderecoArquivo.exists() && !verificarMapasIguais(enderecoArquivo, mapa.getMapa())) {
                int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "Arquivo já existe. Deseja sobrescrever?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Only an explicit Yes continues with the write. No or closing the dialog stops it.
                if (resp != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
        }

        // A write error is shown to the user and returns false, leaving the based copy and path
        // unchanged.
        try {
            GravadorMapaFormatoEcoFuel.gravarMapa(mapa, enderecoArquivo);
        } catch (Exception e) {
            TrataErro.tratar(TelaPrincipal.instance.getTela(), "Ocorreu um erro ao salvar o mapa no PC", e);
            return false;
        }

        // On success, the based copy matches what was written, so the map no longer counts as
        // changed; the path, recent list and title are updated.
        MotorMapaGasFactory.getBasedMapa().setMapa(mapa.getMapa());
        enderecoMapa = enderecoArquivo.getAbsolutePath();
        GerenciadorConfiguracao.getCurrentInstance().inserirArquivoRecente(new ArquivoRecenteItem(MotorMapaGasFactory.getInstance().getNomeMapa(), new Date(), enderecoMapa, "G"));

        TelaPrincipal.instance.exibirNomeMapaTitulo();

        TelaPrincipal.instance.escreverMensagemBalao("Mapa salvo com sucesso.");

        return true;
    }

    /**
     * Compares the first 512 bytes of the given map with those stored in the file; if the file
     * cannot be read the error is logged and the comparison uses a fresh 512-byte buffer.
     */
    private boolean verificarMapasIguais(File arq, byte[] mapa) {
        byte[] mapaArquivo = new byte[512];
        try {
            mapaArquivo = GravadorMapaFormatoEcoFuel.lerMapa(arq).getMapa();
        } catch (Exception e) {
            TrataErro.gravarLog(e);
        }

        boolean mapasIguais = true;

        for (int i = 0; i < 512; i++) {
            if (mapa[i] != mapaArquivo[i]) {
                System.out.println(">>>>>>>> " + i);
                mapasIguais = false;
                break;
            }
        }

        return mapasIguais;
    }

    /**
     * Calls focusLost directly on every FocusListener of the focused component with a synthetic
     * event, so that control commits its pending value into the map before it is read.
     */
    private void executarFocusLost() {
        Component component = FocusManager.getCurrentManager().getFocusOwner();

        if (component != null) {
            Arrays.stream(component.getListeners(FocusListener.class)).forEach(x -> x.focusLost(new FocusEvent(component, 0)));
            // Focus then moves to the tree and is given back to the component on a later event, as
            // a real focus change.
            arvore.requestFocus();
            SwingUtilities.invokeLater(component::requestFocus);
        }
    }

    public MonitoramentoRapidoGas getMonitoramentoRapido() {
        return monitoramentoRapido;
    }

    public boolean isMapaAberto() {
        return mapaAberto;
    }

    public boolean isLendoMapaEcu() {
        return lendoMapaEcu;
    }

    /**
     * True from the start of a device read until that read completes.
     */
    public boolean isFinalizarTempoRealLerMapa() {
        return finalizarTempoRealLerMapa;
    }

    /**
     * Empty when the open map has no file.
     */
    public String getEnderecoMapa() {
        return enderecoMapa;
    }

    public JPanel getPanel() {
        return panel;
    }
}
