/*
 * Builds the Swing screen for editing a SPEED engine map: a toolbar of file and device actions
 * above a split pane that holds an option tree, a quick-monitor panel and the panel of the
 * selected option. The map bytes live in two shared objects from MotorMapaSpeedFactory: the
 * working map that panels edit, and a "based" copy holding the last opened, read, sent or saved
 * state, which unsaved-change checks compare against. Opening a file, reading from the device and
 * creating a blank map each set both copies, mark the map open and rebuild the tree through
 * atualizarAmbiente. That rebuild reloads every option panel while
 * PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE blocks panels from writing back into the map. Device
 * reads and sends run on worker threads behind a loading dialog, and use the remote IoT link when
 * it is connected, otherwise the local ECU link.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed;

import br.com.galnotix.ecofuelmanager.App;
import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.ModoControlePidVelocidadeEnum;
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
import br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.MonitoramentoRapidoSpeed;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.OpcaoInicioSpeed;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.azul_claro.OpcaoCalibracao_Borboleta;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_AjusteExternoVeloc;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_AjustePidVelocidade;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_ControleTransientes;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_MarchaLenta;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_OperacaoMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_PartidaMotor;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde.OpcaoSpeed_RampaAceleracao;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde_claro.OpcaoProtecoesMotor_AlertaAberturaBorboleta;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde_claro.OpcaoProtecoesMotor_TensaoBateria;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.violeta.OpcaoConfigMod_ConfiguracoesMotor;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeSelectionModel;

/**
 * Not a component itself; the constructor assembles the whole screen and getPanel hands it to the
 * caller.
 */
public class TelaSpeedPanel {

  /**
   * Root panel, assigned only as the constructor's last step.
   */
  private JPanel panel;
  private JButton botaoNovoMapa;
  private JButton botaoAbrir;
  private JButton botaoSalvar;
  private JButton botaoSalvarComo;
  private JButton botaoLerEcu;
  private JButton botaoEnviarEcu;
  private JButton botaoLog;
  private JButton botaoEnviarPorEmail;
  private JButton botaoSenha;
  private JButton botaoFecharMapa;
  private JButton botaoConectarIot;

  private MonitoramentoRapidoSpeed monitoramentoRapido;
  private JToolBar barra;
  private JTree arvore;
  private ItemOpcao galhoRoot;
  private JSplitPane splitCentral;
  /**
   * True after expandirRecolherArvore has pressed the divider's left one-touch button; the click
   * handler and the map-loading actions read it to reopen the tree first.
   */
  private boolean arvoreRecolhida;
  private JPanel panelConteudo;
  /**
   * Option panel currently shown on the right; null until the first tree selection is handled, and
   * it receives eventoFechar when another panel replaces it.
   */
  private PanelOpcao panelOpcaoAberto;

  private JLabel lblLogoBarra;
  /**
   * While true, tree selection events do not swap the content panel and tratarMudancaItemArvore
   * skips its deferred reload; set around model rebuilds so their setSelectionRow(0) stays silent.
   */
  private boolean bloquearSelecaoPanelArvore = false;
  /**
   * True while atualizarAmbiente's full panel reload and its 3 second grace period run, so the 500
   * ms timer in atualizarPanelOpcoesAberto does not lift the write block early.
   */
  private boolean emProcessoAtualizarAmbiente = false;

  /**
   * True only while the worker thread started by lerMapa runs; reset in that worker's finally
   * block.
   */
  private boolean lendoMapaEcu = false;
  /**
   * Set at the start of every read and cleared only after a read succeeds, so a failed read or a
   * rejected device version leaves it true.
   */
  private boolean finalizarTempoRealLerMapa = false;

  /**
   * Whether a map is loaded for editing; while false the tree offers only the items with id up to
   * 1 and the map-dependent buttons are disabled.
   */
  private boolean mapaAberto = false;
  /**
   * Absolute path of the file behind the map; the empty string means the map has no file yet
   * (blank or read from the device), which makes salvarMapa ask for a location.
   */
  private String enderecoMapa = "";

  public TelaSpeedPanel() {
    // galhoRoot must exist before criarPanelCentral builds the tree, because every tree model is a
    // clone of it.
    criarModulosOpcoes();
    iniciarMapaEmBranco();

    // One column, two rows: the toolbar at its preferred height and the central split taking the
    // remaining space.
    DefaultFormBuilder builder =
        new DefaultFormBuilder(
            new com.jgoodies.forms.layout.FormLayout(
                "fill:min:grow",
                "pref, fill:min:grow"));
    builder.append(criarBarraSuperior());
    builder.append(criarPanelCentral());

    // Registered on the shared ECU communicator so connection events from either link update the
    // device buttons of this screen.
    ComunicadorEcu.getCurrentInstance()
        .getListeners()
        .add(
            new ComunicadorEcuListener() {

              @Override
              public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
                ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
                ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
                MotorMonitor motorMonitor = MotorMonitor.getInstance();

                // The IoT connect button is offered only while no local ECU link is active.
                botaoConectarIot.setVisible(!comunicadorEcu.isEcuConectada());

                int versaoSoftware = 0;
                // Over the remote link the version comes from the monitor's raw N2 value and both
                // read and send are allowed without a version check; locally both need at least
                // VersaoControl.VERSAO_MAPAS, and send also needs an open map.
                if (comunicadorRemoto.isIotConectado()) {
                  versaoSoftware =
                      (int) ((Float) motorMonitor.getRaw(MonitoramentoEnum.N2_SPEED_VERSAO_SOFTWARE))
                          .floatValue();
                  botaoLerEcu.setEnabled(true);
                  botaoEnviarEcu.setEnabled(isMapaAberto());
                } else {
                  versaoSoftware = comunicadorEcu.getVersaoSoftwareEcu();
                  botaoLerEcu.setEnabled(versaoSoftware >= VersaoControl.VERSAO_MAPAS);
                  botaoEnviarEcu.setEnabled(isMapaAberto() && versaoSoftware >= VersaoControl.VERSAO_MAPAS);
                }
                botaoLog.setEnabled(true);
                botaoSenha.setEnabled(true);
              }

              @Override
              public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                botaoConectarIot.setVisible(true);
                botaoLerEcu.setEnabled(false);
                botaoEnviarEcu.setEnabled(false);
                botaoLog.setEnabled(false);
                botaoSenha.setEnabled(false);
              }
            });

    // Kept in a final local so the resize listener can use it; the field itself is only set at the
    // end.
    final JPanel panel = builder.getPanel();


    // Hides the logo when the screen is narrower than the visible toolbar controls need, and shows
    // it again once there is room.
    panel.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(ComponentEvent e) {
        double larguraTela = panel.getSize().getWidth();
        // When the logo is hidden its own width is added to the requirement; for example 900 px of
        // buttons and a 150 px logo need 900 + 150 + 15 = 1065 px before it reappears.
        if (larguraTela >= getSizeControlesBarra(lblLogoBarra)) {
          lblLogoBarra.setVisible(true);
        } else {
          lblLogoBarra.setVisible(false);
        }
      }
    });

    if (App.MODO_DEBUG_CONSOLE) {
      exibirDebugConsole();
    }

    this.panel = panel;
  }

  /**
   * Sums the preferred widths of the visible toolbar children that are not Box instances, adds the
   * widths of the passed components that are currently hidden, and adds a 15 px margin.
   */
  private int getSizeControlesBarra(JComponent... comps) {
    int tamanho = 0;
    for (int i = 0; i < barra.getComponentCount(); i++) {
      JComponent compBarra = (JComponent) barra.getComponent(i);
      // A visible passed component is already counted here as a toolbar child, so only hidden ones
      // are added in the second loop.
      if (!(compBarra instanceof Box) && compBarra.isVisible()) {
        tamanho += compBarra.getPreferredSize().getWidth();
      }
    }

    for (JComponent comp : comps) {
      if (!comp.isVisible()) {
        tamanho += comp.getPreferredSize().getWidth();
      }
    }

    return tamanho + 15;
  }

  /**
   * Prints every change of a map field to the console as name, index, old and new value in
   * fixed-width columns.
   */
  private static void exibirDebugConsole() {
    MotorMapaSpeedFactory.getInstance()
        .getListenersGlobais()
        .add(
            (campo, oldValue, newValue, index) -> {
              // Each change starts its own thread that only queues the print on the event thread,
              // so printed lines may come out in a different order than the changes.
              Thread processo =
                  new Thread(
                      () -> {
                        SwingUtilities.invokeLater(() -> {
                          System.out.println(
                              String.format("%-30s   %2d   %5s   %5s",
                                  campo.name(), index, oldValue, newValue));
                        });
                      });
              processo.start();
              return true;
            });
  }

  /**
   * Creates the toolbar buttons, stores them in fields, disables the device buttons until a
   * connection event arrives and wires each button to its action.
   */
  private JToolBar criarBarraSuperior() {
    /* ** Cria botões ** */
    JButton botaoNovoMapa = criarBotaoBarra("/images/novo_redecan.png",
        "Novo mapa", 'N', "Criar um novo mapa em branco");
    JButton botaoAbrir = criarBotaoBarra("/images/abrir.png",
        "Abrir do PC", 'A', "Abrir mapa gravado no PC");
    JButton botaoSalvar = criarBotaoBarra("/images/salvar.png",
        "Salvar no PC", 'S', "Salvar mapa no PC");
    JButton botaoSalvarComo = criarBotaoBarra("/images/salvar_como.png",
        "Salvar no PC como...", 'C', "Salvar mapa no PC como...");
    JButton botaoLerEcu = criarBotaoBarra("/images/ler_powergrip.png",
        "Ler MAPA", 'L', "Ler mapa do EcoFuel");
    JButton botaoEnviarEcu = criarBotaoBarra("/images/enviar_powergrip.png",
        "Enviar MAPA", 'E', "Enviar mapa para o EcoFuel");
    // Uses the fixed-size variant, whose minimum and maximum sizes always equal its preferred
    // size.
    JButton botaoLog = criarBotaoBarra("/images/rec_off_original.png",
        "Gravar log", '\0', "Datalogger...", true);
    JButton botaoEnviarPorEmail = criarBotaoBarra("/images/enviar_email.png",
        "Enviar por e-mail", 'M', "Envia o mapa aberto por e-mail");
    JButton botaoSenha = criarBotaoBarra("/images/senha.png",
        "Senha", ' ', "Inserir ou alterar senha");
    JButton botaoFecharMapa = criarBotaoBarra("/images/fechar_mapa.png",
        "Fechar mapa", 'F', "Fecha o mapa atual em edição");

    JButton botaoConectarIot = criarBotaoBarra("/images/conect_iot.png",
        "Wogen Remote", 'C', "Conexão com o IOT");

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

    /* ** Trata botões ** */
    this.botaoLerEcu.setEnabled(false);
    this.botaoEnviarEcu.setEnabled(false);
    this.botaoLog.setEnabled(false);
    this.botaoSenha.setEnabled(false);

    // No map is open yet, so save, save-as, e-mail, close and send start disabled.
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
    // Glue pushes the logo to the right end of the bar.
    barra.add(Box.createHorizontalGlue());

    /* Logo da empresa */
    barra.add(lblLogoBarra = TelaPrincipal.instance.criarLogoBarra());

    barra.setFloatable(false);
    barra.setRollover(true);
    barra.setBorder(new EmptyBorder(1, 1, 1, 1));

    // Hands the log button to MonitoramentoPanel together with the SPEED module.
    MonitoramentoPanel.tratarBotaoLog(this.botaoLog, ModuloEnum.SPEED);

    // Passing true as the first argument makes the save prompt appear whenever a map is open, even
    // without changes; the new map is only generated if the user does not abort.
    botaoNovoMapa.addActionListener(e -> SwingUtilities.invokeLater(() -> {
      if (!verificarMapaEmEdicaoNaoSalvo(true, true)) {
        return;
      }
      arvore.setSelectionRow(0);
      gerarNovoMapa();
    }));

    // The open panel is reloaded only when a file was actually chosen and loaded.
    botaoAbrir.addActionListener(e -> SwingUtilities.invokeLater(() -> {
      if (!verificarMapaEmEdicaoNaoSalvo(true)) {
        return;
      }

      if (abrirMapaArquvio()) {
        atualizarPanelOpcoesAberto();
      }
    }));

    // Reading replaces the working map, so unsaved edits are offered for saving first.
    botaoLerEcu.addActionListener(e -> SwingUtilities.invokeLater(() -> {
      if (!verificarMapaEmEdicaoNaoSalvo(true)) {
        return;
      }
      lerMapa();
    }));

    botaoEnviarEcu.addActionListener(e -> SwingUtilities.invokeLater(this::enviarMapa));
    // Save and save-as run straight away in the click event rather than on a later event-thread
    // turn.
    botaoSalvar.addActionListener(e -> salvarMapa());
    botaoSalvarComo.addActionListener(e -> salvarMapaComo());
    botaoLog.addActionListener(e -> SwingUtilities.invokeLater(this::startStopDatalogger));
    botaoEnviarPorEmail.addActionListener(e -> SwingUtilities.invokeLater(this::enviarPorEmail));
    botaoSenha.addActionListener(e -> SwingUtilities.invokeLater(this::alterarSenha));
    // fechar does its own deferral to the event thread.
    botaoFecharMapa.addActionListener(e -> fechar());
    botaoConectarIot.addActionListener(
        e -> SwingUtilities.invokeLater(() -> new TelaConexaoGradeAccessListIot(TelaPrincipal.instance.getTela())));

    this.barra = barra;
    return barra;
  }

  /**
   * Variable-size button; see the five-argument form.
   */
  private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
    return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
  }

  /**
   * With fixarTamanho the anonymous subclass reports its preferred size as minimum and maximum, so
   * the toolbar layout cannot stretch or shrink it.
   */
  private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText,
      boolean fixarTamanho) {
    JButton botao;
    if (fixarTamanho) {
      botao =
          new JButton(texto) {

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

  /**
   * Toggle-button form of criarBotaoBarra with the same toolbar styling.
   */
  private JToggleButton criarBotao2NiveisBarra(String icon, String texto, char mnemonic, String toolTipText) {
    JToggleButton botao = new JToggleButton();
    aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText);
    return botao;
  }

  /**
   * Text sits under the icon, the button never takes focus, and a missing icon resource leaves a
   * text-only button.
   */
  private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto,
      char mnemonic, String toolTipText) {
    botao.setText(texto);
    botao.setMnemonic(mnemonic);
    botao.setFocusable(false);

    URL urlIcon = getClass().getResource(icon);
    if (urlIcon != null) {
      botao.setIcon(new ImageIcon(urlIcon));
    }
    botao.setToolTipText(toolTipText);
    botao.setVerticalTextPosition(SwingConstants.BOTTOM);
    botao.setHorizontalTextPosition(SwingConstants.CENTER);

    /* Trata tamanho do botão */
    Dimension d = botao.getPreferredSize();
    // Every toolbar button is at least 90 px wide and exactly 60 px tall: a natural width of 70
    // becomes 90 x 60, one of 120 stays 120 x 60.
    if (d.width < 90) {
      d.width = 90;
    }
    d.height = 60;
    botao.setPreferredSize(d);

    /* Trata foco */
    botao.addActionListener(e -> {
      /* Tratamento para funcionar os controles sem os trigger's focusLost */
      Component component = FocusManager.getCurrentManager().getFocusOwner();
      if (component != null) {
        arvore.requestFocus();
        component.requestFocus();
      }
    });
  }

  /**
   * Save, save-as, e-mail and close follow isAberto alone; send also needs either the IoT link or
   * a local ECU whose software version is at least VERSAO_MAPAS. The read button is not touched
   * here.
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
    // Set while the option panels are constructed so that creating them cannot write values into
    // the shared map.
    PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;
    // Restarts the item id counter at zero before creating the items, whose ids
    // getArvoreModelFilter compares against 1.
    ItemOpcao.ID_GENERATOR = 0;
    // The two group items pass a null panel, so selecting one of them leaves the current option
    // panel in place (tratarMudancaItemArvore returns early).
    ItemOpcao root =
        new ItemOpcao("Opções do sistema")
            .add(
                new ItemOpcao(
                    "Início",
                    ItemOpcaoCor.CINZA,
                    true,
                    new OpcaoInicioSpeed()))
            .add(
                new ItemOpcao(
                    "Configurações do motor",
                    ItemOpcaoCor.VIOLETA,
                    true,
                    new OpcaoConfigMod_ConfiguracoesMotor()))
            .add(
                new ItemOpcao(
                    "Ajustes de operação",
                    ItemOpcaoCor.VERDE,
                    null)
                    .add(
                        new ItemOpcao(
                            "Partida do motor",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_PartidaMotor()))
                    .add(
                        new ItemOpcao(
                            "Marcha lenta do motor",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_MarchaLenta()))
                    .add(
                        new ItemOpcao(
                            "Rampa de aceleração",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_RampaAceleracao()))
                    .add(
                        new ItemOpcao(
                            "Operação do motor",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_OperacaoMotor()))
                    .add(
                        new ItemOpcao(
                            "Speed Governor - Bias",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_AjusteExternoVeloc()))
                    .add(
                        new ItemOpcao(
                            "Controle PID de velocidade",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_AjustePidVelocidade()))
                    .add(
                        new ItemOpcao(
                            "Controle de transientes",
                            ItemOpcaoCor.VERDE,
                            new OpcaoSpeed_ControleTransientes())))
            .add(
                new ItemOpcao(
                    "Proteções do motor",
                    ItemOpcaoCor.VERDE_CLARO,
                    null)
                    .add(
                        new ItemOpcao(
                            "Tensão da bateria",
                            ItemOpcaoCor.VERDE_CLARO,
                            new OpcaoProtecoesMotor_TensaoBateria()))
                    .add(
                        new ItemOpcao(
                            "Alerta de abertura do TBI Speed",
                            ItemOpcaoCor.VERDE_CLARO,
                            new OpcaoProtecoesMotor_AlertaAberturaBorboleta())))
            .add(
                new ItemOpcao(
                    "Calibrações",
                    ItemOpcaoCor.AZUL_CLARO,
                    true,
                    new OpcaoCalibracao_Borboleta()));

    // Writes are allowed again once every panel exists; galhoRoot is the master tree that each
    // tree model clones.
    PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
    this.galhoRoot = root;
  }

  private JPanel criarPanelCentral() {
    // Created before the tree, because the tree's first selection later fills this panel.
    this.panelConteudo = criarPanelConteudo();

    splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, criarPanelArvore(), panelConteudo);
    // Disabling the split stops the user from dragging the divider; its position changes only
    // through the hidden one-touch buttons.
    splitCentral.setEnabled(false);
    splitCentral.setDividerLocation(300);
    splitCentral.setOneTouchExpandable(true);

    MouseListener eventoClique =
        new MouseAdapter() {

          @Override
          public void mouseClicked(MouseEvent e) {
            if (arvoreRecolhida) {
              expandirRecolherArvore();
            }
          }
        };

    splitCentral.addMouseListener(eventoClique);

    // Clicks on the divider do not reach the split pane's own listener, so the same handler is
    // added to the divider as well.
    BasicSplitPaneUI ui = (BasicSplitPaneUI) splitCentral.getUI();
    ui.getDivider().addMouseListener(eventoClique);

    // The one-touch arrows stay in place but hidden, so expandirRecolherArvore can still press
    // them in code.
    deixarInvisivelBotaoExpansorPadrao();

    DefaultFormBuilder builder =
        new DefaultFormBuilder(
            new com.jgoodies.forms.layout.FormLayout(
                "fill:min:grow",
                "fill:min:grow"));
    builder.append(splitCentral);

    return builder.getPanel();
  }

  /**
   * In the basic divider, child 0 is the one-touch button that moves the divider left and child 1
   * the one that moves it right.
   */
  private void deixarInvisivelBotaoExpansorPadrao() {
    BasicSplitPaneUI ui = (BasicSplitPaneUI) splitCentral.getUI();
    ui.getDivider().getComponent(0).setVisible(false);
    ui.getDivider().getComponent(1).setVisible(false);
  }

  /**
   * Presses the hidden one-touch button in code: button 0 collapses the tree side, button 1
   * restores it, and the flag is flipped to match.
   */
  private void expandirRecolherArvore() {
    BasicSplitPaneUI ui = (BasicSplitPaneUI) splitCentral.getUI();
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

    // The tree scrolls in the growing row, then a 2dlu gap, then the quick monitor in a fixed
    // 120dlu row.
    DefaultFormBuilder builder =
        new DefaultFormBuilder(
            new com.jgoodies.forms.layout.FormLayout(
                "fill:min:grow",
                "fill:min:grow, 2dlu, fill:120dlu"));
    builder.append(new JScrollPane(criarArvore()));
    builder.nextRow();
    builder.append(criarPanelMonitoramentoRapido());

    return builder.getPanel();
  }

  private JPanel criarPanelMonitoramentoRapido() {

    DefaultFormBuilder builder =
        new DefaultFormBuilder(
            new com.jgoodies.forms.layout.FormLayout(
                "fill:min:grow",
                "pref, fill:min:grow"));
    builder.appendTitle("Monitoramento rápido");
    builder.append(criarMonitoramentoRapido());

    // White panel with a lowered bevel and a small inner margin around the quick monitor.
    JPanel panel = builder.getPanel();
    panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), Borders.DLU2));
    panel.setBackground(Color.WHITE);
    panel.setOpaque(true);

    return panel;
  }

  private JTree criarArvore() {
    // Built with an empty filter while no map is open, so only the first options are listed at
    // start.
    this.arvore = new TreeArvore(getArvoreModelFilter(""));

    arvore.setCellRenderer(new ArvoreCellRenderer());
    arvore.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    arvore.setRootVisible(false);
    // A toggle click count of zero stops clicks from expanding or collapsing nodes.
    arvore.setToggleClickCount(0);

    // Every collapse is vetoed, so group items always stay expanded.
    arvore.addTreeWillExpandListener(new TreeWillExpandListener() {

      @Override
      public void treeWillExpand(TreeExpansionEvent event) {}

      @Override
      public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        throw new ExpandVetoException(event);
      }
    });

    // Under the Plastic look the expand and collapse icons are removed, since nodes can no longer
    // be toggled.
    if (arvore.getUI() instanceof PlasticTreeUI) {
      PlasticTreeUI treeUI = (PlasticTreeUI) arvore.getUI();
      treeUI.setCollapsedIcon(null);
      treeUI.setExpandedIcon(null);
    }
    expandirArvore();
    // The flag is read when the event fires, not when the deferred swap runs; the swap itself
    // happens on a later event-thread turn.
    arvore.addTreeSelectionListener(e -> {
      if (!bloquearSelecaoPanelArvore) {
        SwingUtilities.invokeLater(() -> {
          ItemOpcao opcao = (ItemOpcao) e.getPath().getLastPathComponent();
          tratarMudancaItemArvore(opcao);
        });
      }
    });
    // Enter or the right arrow moves focus out of the tree to the next component, normally into
    // the option panel.
    arvore.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          FocusManager.getCurrentManager().focusNextComponent();
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
          FocusManager.getCurrentManager().focusNextComponent();
        }
      }
    });
    // A left click does the same, so picking an option puts the keyboard into its panel.
    arvore.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          FocusManager.getCurrentManager().focusNextComponent();
        }
      }
    });

    // Fires the selection listener, which shows the first option's panel.
    arvore.setSelectionRow(0);

    return arvore;
  }

  /**
   * getRowCount is read on every pass, so rows added by expanding a group are visited later in the
   * same loop and nested levels open too.
   */
  private void expandirArvore() {
    for (int i = 0; i < arvore.getRowCount(); i++) {
      arvore.expandRow(i);
    }
  }

  /**
   * Replaces the single child of panelConteudo with a scroll pane around the item's panel, closes
   * the previously shown panel and, unless blocked, reloads the new one from the map.
   */
  private void tratarMudancaItemArvore(ItemOpcao opcao) {
    PanelOpcao opcaoPanel = opcao.getPanel();
    if (opcaoPanel == null) {
      return;
    }

    /* Remove o panel antigo */
    if (panelConteudo.getComponents().length > 0) {
      panelConteudo.remove(0);
    }

    CellConstraints cc = new CellConstraints();

    JScrollPane scrollPanel = new JScrollPane(opcaoPanel.getPanel());
    scrollPanel.getVerticalScrollBar().setUnitIncrement(10);
    scrollPanel.getHorizontalScrollBar().setUnitIncrement(10);

    // The unit-scroll key actions are replaced with empty ones, so arrow keys inside the panel do
    // not scroll the view.
    for (String key : new String[] {"unitScrollUp", "unitScrollDown", "unitScrollRight", "unitScrollLeft"}) {
      scrollPanel.getActionMap().put(key, new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {}
      });
    }

    // The content panel has one cell, so the new scroll pane always goes to column 1, row 1.
    panelConteudo.add(scrollPanel, cc.xy(1, 1));
    panelConteudo.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    // updateUI forces the panel to lay out and repaint with its new child.
    panelConteudo.updateUI();

    // The old panel is told to close only after the new one is in place.
    if (panelOpcaoAberto != null) {
      panelOpcaoAberto.eventoFechar();
    }
    this.panelOpcaoAberto = opcaoPanel;

    // When blocked, the caller is expected to reload the panel itself, as lerMapa does after
    // atualizarArvoreMantendoPosicao.
    if (bloquearSelecaoPanelArvore == false) {
      SwingUtilities.invokeLater(() -> atualizarPanelOpcoesAberto());
    }
  }

  private JPanel criarMonitoramentoRapido() {
    // Kept in a field so other screens can reach it through getMonitoramentoRapido.
    MonitoramentoRapidoSpeed monitorRapido = new MonitoramentoRapidoSpeed();
    this.monitoramentoRapido = monitorRapido;
    return monitorRapido.getPanel();
  }

  private JPanel criarPanelConteudo() {
    FormLayout layout =
        new com.jgoodies.forms.layout.FormLayout(
            "fill:min:grow",
            "fill:min:grow");

    return new JPanel(layout);
  }

  /**
   * Works on a clone so the master tree keeps every item. With no map open only items with id up
   * to 1 are kept and the filter is ignored; with a map open the transient option may be removed
   * and a non-blank filter, trimmed and upper-cased (" pid " becomes "PID"), is passed to
   * filtrarFilhos. A null filter counts as empty.
   */
  private ArvoreModel getArvoreModelFilter(String filtro) {
    String criterio = "";
    if (filtro != null) {
      criterio = filtro.trim().toUpperCase();
    }

    ItemOpcao root = galhoRoot.clonar();

    if (!mapaAberto) {
      root.getFilhos()
          .removeIf(i -> i.getId() > 1);
    } else {
      filtrarOpcaoTransiente(root);

      if (criterio.equals("")) {
        return new ArvoreModel(root);
      }

      root.filtrarFilhos(criterio);
    }

    return new ArvoreModel(root);
  }

  /**
   * Reads the PID mode from the working map and compares it with the ordinal of SMART; in any
   * other mode "Controle de transientes" is removed from "Ajustes de operação". Both items are
   * found by their display titles, so those strings must match the ones in criarModulosOpcoes.
   */
  private void filtrarOpcaoTransiente(ItemOpcao root) {
    MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
    int modoControle = (int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD);
    if (modoControle != ModoControlePidVelocidadeEnum.SMART.ordinal()) {
      ItemOpcao opcaoAjustes = root.getFilho("Ajustes de operação");
      ItemOpcao opcaoTransientes = opcaoAjustes.getFilho("Controle de transientes");
      opcaoAjustes.getFilhos().remove(opcaoTransientes);
    }
  }

  /**
   * Requires panelOpcaoAberto to be set. Reloads the open panel in three steps with writes
   * blocked, then a background thread lifts the block 500 ms later unless a full atualizarAmbiente
   * reload is still running.
   */
  private void atualizarPanelOpcoesAberto() {
    try {
      /* Evita escrita no motor map */
      PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;

      /* Evento de antes de carregar mapa */
      panelOpcaoAberto.eventoAntesCarregarMapa();

      /* Atualiza valores do mapa no panel */
      panelOpcaoAberto.carregarDadosDoMapa();

      /* Evento pósterior ao carregar mapa */
      panelOpcaoAberto.eventoCarregar();
    } finally {
      /*
       * Pode dar bug com processamento de gravação em
       * MotorMapa.MotorMapaListeners devido a mudança de foco e limpando outro panel.
       */
      new Thread(() -> {
        try {
          /* Processa bug dos foco em 500 milissegundos */
          Thread.sleep(500L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // If atualizarAmbiente is running, its own 3 second timer clears the flag instead.
        if (emProcessoAtualizarAmbiente == false) {
          PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
        }
      }).start();

    }
  }

  /**
   * Requires a current tree selection. Rebuilds the model with selection events blocked and
   * reselects the row whose item equals the previous one; if it is gone (for example the transient
   * option after the PID mode changed) the first top-level item is shown directly.
   */
  public void atualizarArvoreMantendoPosicao() {
    ItemOpcao opcao = (ItemOpcao) arvore.getSelectionPath().getLastPathComponent();
    try {
      bloquearSelecaoPanelArvore = true;
      executarFiltragemOpcoes("");
      expandirArvore();

      boolean opcaoLocalizada = false;
      int qtdItens = arvore.getRowCount();
      for (int i = 0; i < qtdItens; i++) {
        ItemOpcao opcaoPos = (ItemOpcao) arvore.getPathForRow(i).getLastPathComponent();
        if (opcaoPos.equals(opcao)) {
          arvore.setSelectionRow(i);
          opcaoLocalizada = true;
        }
      }

      if (!opcaoLocalizada) {
        // Called while the block is still on, so the panel is swapped but not reloaded here.
        tratarMudancaItemArvore(galhoRoot.getFilhos().get(0));
      }

    } finally {
      bloquearSelecaoPanelArvore = false;
    }
  }

  /**
   * Installing the new model and selecting row 0 fires the selection listener unless the caller
   * has set bloquearSelecaoPanelArvore.
   */
  private void executarFiltragemOpcoes(String filtro) {
    arvore.setModel(getArvoreModelFilter(filtro));
    expandirArvore();
    arvore.setSelectionRow(0);
  }

  /**
   * Called on the event thread. Disables the device buttons, starts a worker that checks the
   * device version, stops monitoring, reads the map bytes over the IoT link (by CAN module id) or
   * the local link (by device code), loads them into both copies and marks the map open. The
   * loading dialog is opened after the worker starts and closed by the worker.
   */
  public void lerMapa() {
    ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
    ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
    lendoMapaEcu = true;
    finalizarTempoRealLerMapa = true;
    // The tree is reopened first so the user sees the options that will be reloaded.
    if (arvoreRecolhida) {
      expandirRecolherArvore();
    }

    arvore.requestFocus();
    botaoLerEcu.setEnabled(false);
    botaoEnviarEcu.setEnabled(false);
    botaoLog.setEnabled(false);

    final TelaCarregandoEcu telaCarregandoEcu =
        new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
    Thread thread =
        new Thread(() -> {
          try {

            if (!tratarVersaoDispositivo()) {
              return;
            }

            /*
             * Para o monitoramento (devido a possível troca de protocolo na ECU) porém ao
             * chegar aqui já foi validado todos os parâmetros necessários
             */
            TelaPrincipal.instance.finalizarrMonitoramento();

            byte[] mapa;
            if (comunicadorRemoto.isIotConectado()) {
              mapa = comunicadorRemoto.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getModuloCan().getId());
            } else {
              mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getCodigo());
            }

            MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa);
            MotorMapaSpeedFactory.getInstance().setMapa(mapa);
            // A map read from the device has no file, so the next save asks for a location.
            enderecoMapa = "";
            // Captured before the flag changes, so the event-thread task knows whether the tree
            // already shows the full option list.
            boolean ultimoEstadoMapaAberto = mapaAberto;
            mapaAberto = true;
            SwingUtilities.invokeLater(() -> {
              /* Não é possível atualizar ambiente por causa do processo de tempo real */
              if (ultimoEstadoMapaAberto) {
                atualizarArvoreMantendoPosicao();
              } else {
                atualizarAmbiente();
              }
              atualizarPanelOpcoesAberto();
            });

            finalizarTempoRealLerMapa = false;
          } catch (EcuException ex) {
            TrataErro.tratar(ex);
          } catch (Exception ex) {
            // Exceptions other than EcuException are only logged, without a message to the user.
            TrataErro.gravarLog(ex);
          } finally {
            lendoMapaEcu = false;

            // Monitoring restarts in every case, including a rejected version or a failed read.
            TelaPrincipal.instance.iniciarMonitoramento();
            telaCarregandoEcu.fechar();

            // Buttons are re-enabled only while the main screen reports an ECU connection; send
            // also needs a map that is open.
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
   * Commits any field being edited into the map first, then a worker checks the device version and
   * sends the working map bytes over the IoT link or the local link.
   */
  private void enviarMapa() {
    /* Desabilita o botão ler e enviar */
    botaoLerEcu.setEnabled(false);
    botaoEnviarEcu.setEnabled(false);

    executarFocusLost();

    final TelaCarregandoEcu telaCarregandoEcu =
        new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), false);
    Thread thread =
        new Thread(() -> {
          ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
          ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
          byte[] mapa = MotorMapaSpeedFactory.getInstance().getMapa();
          try {

            if (!tratarVersaoDispositivo()) {
              return;
            }

            if (comunicadorRemoto.isIotConectado()) {
              comunicadorRemoto.enviarMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getModuloCan().getId(),
                  mapa);
            } else {
              comunicadorEcu.enviarMapaEcoFuel(mapa, EcoFuelDispositivoEnum.SPEED.getCodigo());
            }

            // After a successful send the based copy matches what was sent, so the unsaved-change
            // check sees no differences.
            MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa);
            SwingUtilities.invokeLater(() -> {
              // Reloads only the open panel from the map, followed by a confirmation message.
              panelOpcaoAberto.carregarDadosDoMapa();
              TelaPrincipal.instance.escreverMensagemBalao("Enviado os dados do Módulo EcoFuel");
            });
          } catch (EcuException ex) {
            TrataErro.tratar(ex);
          } catch (Exception ex) {
            TrataErro.gravarLog(ex);
          } finally {
            // Buttons come back only while the main screen reports an ECU connection, whether the
            // send succeeded or not.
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
   * Rebuilds the tree with selection events blocked, then loads the first option panel on a later
   * event-thread turn. A background thread has every panel reloaded from the map on the event
   * thread, and the button states are updated.
   */
  private void atualizarAmbiente() {
    /* Atualiza a arvore */
    try {
      bloquearSelecaoPanelArvore = true;
      // Selection events stay blocked while the model is replaced, so its row-0 selection does not
      // swap panels.
      executarFiltragemOpcoes("");
    } finally {
      bloquearSelecaoPanelArvore = false;
    }

    /* Atualiza panel principal do primeiro módulo */
    ArvoreModel model = (ArvoreModel) arvore.getModel();
    ItemOpcao root = (ItemOpcao) model.getRoot();
    // Shows the first top-level item of the new model on a later event-thread turn.
    SwingUtilities.invokeLater(() -> tratarMudancaItemArvore(root.getFilhos().get(0)));

    /* Atualiza nome do mapa */
    TelaPrincipal.instance.exibirNomeMapaTitulo();

    /*
     * Faz varredura em toda a árvore atualizando o mapa nos panels que o possuir
     */
    Thread processo =
        new Thread(
            () -> {
              // Runs on a background thread, which waits while every panel in the tree reloads
              // from the map on the event thread with writes blocked.
              try {
                /* Evita escrita no motor map */
                PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = true;
                // Tells the 500 ms timer in atualizarPanelOpcoesAberto to leave the write block
                // on.
                emProcessoAtualizarAmbiente = true;

                // Blocks this worker until every panel in the tree has reloaded from the map on
                // the event thread.
                SwingUtilities.invokeAndWait(() -> sincronizarMapaNosControles(root));
              } catch (InterruptedException | InvocationTargetException ex) {
                TrataErro.gravarLog(ex);
              } finally {
                /*
                 * Pode dar bug com processamento de gravação em
                 * MotorMapa.MotorMapaListeners devido a mudança de foco e limpando outro panel.
                 */
                new Thread(() -> {
                  try {
                    /* Processa bug dos foco em 3 segundos */
                    Thread.sleep(3000L);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                  // Both flags are cleared 3 seconds after the reload ends, whether it succeeded
                  // or failed.
                  emProcessoAtualizarAmbiente = false;
                  PanelOpcao.BLOQUEAR_GRAVACAO_SET_VALUE = false;
                }).start();
              }
            });

    /* Habilita controles */
    this.habilitarControlesMapaAberto(mapaAberto);

    // Started after the buttons are updated; the worker then waits for the event thread, which is
    // free once this method returns.
    processo.start();
  }

  /**
   * Depth-first: an item's panel is reloaded before its children, and items without a panel are
   * skipped while their children are still visited.
   */
  private void sincronizarMapaNosControles(ItemOpcao opcao) {
    PanelOpcao panel = opcao.getPanel();
    if (panel != null) {
      opcao.getPanel().carregarDadosDoMapa();
    }

    opcao.getFilhos().forEach(this::sincronizarMapaNosControles);
  }

  /**
   * Checks without the new-map case; returns true when the caller may go on.
   */
  public boolean verificarMapaEmEdicaoNaoSalvo(boolean exibirBotaoCancelar) {
    return verificarMapaEmEdicaoNaoSalvo(false, exibirBotaoCancelar);
  }

  /**
   * Returns true to continue and false to abort. With no map open there is nothing to save. The
   * working map is compared byte by byte with the based copy over the working map's length. If
   * they match and no new map is being created the caller continues; otherwise the SPEED tab is
   * shown and the user is asked.
   */
  public boolean verificarMapaEmEdicaoNaoSalvo(boolean criandoNovoMpaa, boolean exibirBotaoCancelar) {
    if (!mapaAberto) {
      return true;
    }

    byte[] mapaBased = MotorMapaSpeedFactory.getBasedMapa().getMapa();
    byte[] mapa = MotorMapaSpeedFactory.getInstance().getMapa();

    boolean mapasIguais = true;
    for (int i = 0; i < mapa.length; i++) {
      if (mapa[i] != mapaBased[i]) {
        mapasIguais = false;
        break;
      }
    }

    /* Caso seja o novo mapa, considere que os mapas estão diferentes */
    if (!exibirBotaoCancelar && enderecoMapa.equals("")) {
      mapasIguais = false;
    }

    if (mapasIguais && !criandoNovoMpaa) {
      return true;
    }
    TelaPrincipal.instance.setarTabModulo(ModuloEnum.SPEED);

    boolean abortarProcesso = false;

    // The second text is used only for the new-map case when nothing has changed.
    String msg =
        !mapasIguais
            ? "Existe alteração no mapa atual. Deseja salvá-lo?"
            : "Existe mapa em aberto. Deseja salvá-lo?";

    int opcao =
        JOptionPane.showConfirmDialog(
            TelaPrincipal.instance.getTela(),
            msg,
            "Atenção!",
            exibirBotaoCancelar
                ? JOptionPane.YES_NO_CANCEL_OPTION
                : JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
    switch (opcao) {
      /* Cancelar */
      case JOptionPane.CANCEL_OPTION:
      // Closing the dialog aborts, like Cancel, whether or not Cancel was offered.
      case JOptionPane.CLOSED_OPTION:
        abortarProcesso = true;
        break;

      /* Sim */
      case JOptionPane.YES_OPTION:
        // Aborts when saving fails or the user cancels the save dialog.
        abortarProcesso = !salvarMapa();
        break;

      /* Não */
      case JOptionPane.NO_OPTION:
        // Without Cancel, "No" aborts; with Cancel, "No" discards the changes and continues.
        if (!exibirBotaoCancelar) {
          abortarProcesso = true;
        }
        break;
    }

    return !abortarProcesso;
  }

  /* Verifica se a versão do dispositivo suporta a edição de mapa */
  private boolean tratarVersaoDispositivo() throws Exception {
    // Throws whatever the monitor command throws; the callers' worker threads catch it.
    boolean sucesso = true;

    MotorMonitor motorMonitor = MotorMonitor.getInstance();
    // Sends the N2 command on its own so the version value is current before reading it.
    motorMonitor.processarComandoEcuIndividual(MonitoramentoComandoEnum.COMANDO_N2);
    int versaoSoftwareDisp =
        (int) ((Float) motorMonitor.get(MonitoramentoEnum.N2_SPEED_VERSAO_SOFTWARE)).floatValue();
    // A version of 0 passes, so only a reported version below VERSAO_MAPAS refuses map editing.
    if (versaoSoftwareDisp > 0 && versaoSoftwareDisp < VersaoControl.VERSAO_MAPAS) {
      sucesso = false;
      // Both versions print as two-digit minors, for example 7 shows as "0.07".
      final String msg =
          String.format(
              "Necessário atualizar o EcoFuel SPEED.\n - Versão mínima suportada para edição de mapa: 0.%02d\n"
                  + " - Versão do dispositivo: 0.%02d",
              VersaoControl.VERSAO_MAPAS,
              versaoSoftwareDisp);
      // Shown later on the event thread because this method runs on worker threads.
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(),
          msg,
          "Versão do Dispositivo!",
          JOptionPane.INFORMATION_MESSAGE));
    }

    return sucesso;
  }

  /**
   * Runs on a later event-thread turn. After the unsaved-change check, an open map is closed and
   * replaced by the blank map, and the tree shrinks to the start options. With no SPEED map open,
   * the main window switches to the GAS module if it is open, else the datalogger, else the start
   * tab.
   */
  public void fechar() {
    Thread processo = new Thread(() -> SwingUtilities.invokeLater(() -> {

      TelaPrincipal telaPrincipal = TelaPrincipal.instance;
      if (!verificarMapaEmEdicaoNaoSalvo(true)) {
        return;
      }

      // Moves the selection to the first option before the tree is rebuilt.
      arvore.setSelectionRow(0);

      if (mapaAberto) {
        if (panelOpcaoAberto != null) {
          try {
            panelOpcaoAberto.eventoFechar();
          } catch (Exception ex) {
            // A failure while closing the panel is logged and closing goes on.
            ex.printStackTrace();
            TrataErro.gravarLog(ex);

          }
        }

        // Resets the stored remote password for the SPEED module to four '0' characters.
        ComunicadorRemoto.getCurrentInstance().setSenha(ModuloCan.SPEED.getId(),
            new char[] {'0', '0', '0', '0'});

        mapaAberto = false;
        iniciarMapaEmBranco();
        // With mapaAberto now false, the rebuild keeps only the start options and disables the map
        // buttons.
        atualizarAmbiente();
      } else if (isMapaAberto()) {
        TelaPrincipal.instance.setarTabModulo(ModuloEnum.SPEED);
      } else if (telaPrincipal.isGasAberto()) {
        telaPrincipal.setarTabModulo(ModuloEnum.GAS);
      } else if (TelaPrincipal.instance.isDatalogLogAberto()) {
        TelaPrincipal.instance.setarTabModulo(ModuloEnum.DATALOGGER);
      } else {
        TelaPrincipal.instance.setarTabModulo(ModuloEnum.INICIO);
      }
    }));
    processo.start();
  }

  /**
   * Both copies get the same blank bytes, so there are no unsaved changes; mapaAberto is left
   * unchanged.
   */
  private void iniciarMapaEmBranco() {
    byte[] mapa = lerMapaEmBranco();
    MotorMapaSpeedFactory.getInstance().setMapa(mapa);
    MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa);
    enderecoMapa = "";
  }

  /**
   * The blank map is a 512-byte resource that must be filled completely. On failure the
   * error is reported, and the array is returned as far as it was read.
   */
  private byte[] lerMapaEmBranco() {
    byte[] mapa = new byte[512];
    try (InputStream input = getClass().getResourceAsStream("/mapa_novo_speed.bin")) {
      // readNBytes returns fewer than 512 only when the stream ends early, which is reported
      // through the IOException below.
      int qtd = input.readNBytes(mapa, 0, mapa.length);
      if (qtd != mapa.length) {
        throw new IOException("Erro ao ler os dados do mapa em branco");
      }
    } catch (IOException ex) {
      TrataErro.tratar(TelaPrincipal.instance.getTela(), ex);
    }
    return mapa;
  }

  /**
   * Starts or stops logging: the remote datalogger when the IoT link is up, otherwise the local
   * ECU's quick datalogger command.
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
    } catch (EcuException ex) {
      TrataErro.tratar(ex);
    } catch (Exception ex) {
      ex.printStackTrace();
      TrataErro.tratar(ex);
    }
  }

  private void alterarSenha() {
    TelaAlterarSenha.alterarSenha(ModuloCan.SPEED);
  }

  /**
   * The unsaved check runs without Cancel, so the map must exist as a saved file; that file at
   * enderecoMapa is what gets attached.
   */
  private void enviarPorEmail() {
    if (!verificarMapaEmEdicaoNaoSalvo(false)) {
      return;
    }

    new TelaEnvioConteudo(
        TelaPrincipal.instance.getTela(), new File(enderecoMapa), "Mapa EcoFuel SPEED");
  }

  /**
   * Commits pending edits, asks for a target starting in the last SPEED folder with the current
   * path preselected, remembers the chosen folder and writes with the save-as checks. Errors are
   * reported to the user.
   */
  private void salvarMapaComo() {
    try {
      executarFocusLost();

      /*
       * Abre a janela para o usuário escolher um local onde guardar o novo arquivo de
       * mapa
       */
      JFileChooser chooser = new JFileChooser(
          GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalSpeedAberto());
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

      chooser.setDialogTitle("Salvar como...");
      chooser.setMultiSelectionEnabled(false);
      chooser.setFileFilter(
          new FileNameExtensionFilter(
              "Arquivos de Mapa (*.mswogen)",
              "mswogen",
              "mspandoo"));
      chooser.setSelectedFile(new File(enderecoMapa));

      if (chooser.showSaveDialog(TelaPrincipal.instance.getTela()) != JFileChooser.APPROVE_OPTION) {
        return;
      }

      File enderecoArquivo = chooser.getSelectedFile();
      // The folder is remembered as soon as a file is approved, before the write is attempted.
      GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalSpeedAberto(chooser.getSelectedFile()
          .getParentFile().getAbsolutePath());
      executarGravacaoMapa(enderecoArquivo, true);

      /* Atualiza os valores do mapa no panel aberto */
      panelOpcaoAberto.carregarDadosDoMapa();
    } catch (Exception ex) {
      TrataErro.tratar(TelaPrincipal.instance.getTela(),
          "Ocorreu um erro ao salvar o mapa no PC",
          ex);
    }
  }

  /**
   * Reopens the tree, switches to the SPEED tab and loads the blank map into both copies as an
   * open map without a file. The tree rebuild and message run on a later event-thread turn. Always
   * returns true.
   */
  public boolean gerarNovoMapa() {
    if (arvoreRecolhida) {
      expandirRecolherArvore();
    }

    TelaPrincipal.instance.setarTabModulo(ModuloEnum.SPEED);

    byte[] mapa = lerMapaEmBranco();
    MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa);
    MotorMapaSpeedFactory.getInstance().setMapa(mapa);
    enderecoMapa = "";
    mapaAberto = true;
    SwingUtilities.invokeLater(() -> {
      atualizarAmbiente();
      TelaPrincipal.instance.escreverMensagemBalao("Novo mapa em branco gerado");
    });

    return true;
  }

  /**
   * Returns true only when a file was chosen and loaded; a cancelled dialog returns false, and any
   * load error, including a file of the wrong model, is reported and returns false.
   */
  private boolean abrirMapaArquvio() {
    try {
      JFileChooser chooser = new JFileChooser(
          GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalSpeedAberto());
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      /* Só abre um arquivo por vez */
      chooser.setMultiSelectionEnabled(false);
      chooser.setFileFilter(
          new FileNameExtensionFilter(
              "Arquivos de Mapas (*.mswogen)",
              "mswogen",
              "mspandoo"));

      /* Abre a janela para o usuário escolher um arquivo para abrir */
      if (chooser.showOpenDialog(TelaPrincipal.instance.getTela()) != JFileChooser.APPROVE_OPTION) {
        return false;
      }

      File arqSelecionado = chooser.getSelectedFile();
      /* Abre o arquivo */
      abrirMapaArquivo(arqSelecionado);

      return true;
    } catch (Exception ex) {
      TrataErro.tratar(TelaPrincipal.instance.getTela(), ex);
      return false;
    }
  }

  /**
   * Public entry for loading a map file. The model is checked before any state changes, so a
   * rejected file leaves the current map untouched; the exception goes to the caller.
   */
  public void abrirMapaArquivo(File arq) throws Exception {
    if (arvoreRecolhida) {
      expandirRecolherArvore();
    }
    MapaFormato mapa = GravadorMapaFormatoEcoFuel.lerMapa(arq);

    /* Verifica se é mapa da plataforma SPEED */
    if (mapa.getModeloECU() != ModeloECU.ECOFUEL_SPEED) {
      throw new EcuArquivoCorrompidoException("Arquivo náo é do EcoFuel ECU!");
    }

    TelaPrincipal.instance.setarTabModulo(ModuloEnum.SPEED);
    // Both copies get the file's bytes, so the loaded map starts with no unsaved changes.
    MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa.getMapa());
    MotorMapaSpeedFactory.getInstance().setMapa(mapa.getMapa());
    enderecoMapa = arq.getAbsolutePath();
    mapaAberto = true;
    // Added after setMapa so the recent-files entry takes the name of the newly loaded map; "S" is
    // passed as its last field.
    GerenciadorConfiguracao.getCurrentInstance()
        .inserirArquivoRecente(new ArquivoRecenteItem(
            MotorMapaSpeedFactory.getInstance().getNomeMapa(),
            new Date(),
            this.enderecoMapa,
            "S"));
    GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalSpeedAberto(arq.getParentFile()
        .getAbsolutePath());

    /* Atualiza ambiente */
    atualizarAmbiente();
  }

  /**
   * Returns false when the save dialog is cancelled, the write is refused or fails, or an
   * exception occurs. A map without a file asks for a location with the map name plus ".mswogen"
   * preselected; a map with a file is written back to the same path without asking.
   */
  public boolean salvarMapa() {
    boolean sucesso = true;

    try {
      executarFocusLost();

      File enderecoArquivo;
      /* Mapa ainda sem arquivo no PC */
      if (enderecoMapa.equals("")) {
        /*
         * Abre a janela para o usuário escolher um local onde guardar o novo arquivo de
         * mapa
         */
        JFileChooser chooser = new JFileChooser(
            GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalSpeedAberto());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        chooser.setDialogTitle("Salvar");
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(
            new FileNameExtensionFilter(
                "Arquivo de Mapa (*.mswogen)",
                "mswogen",
                "mspandoo"));
        chooser.setSelectedFile(new File(MotorMapaSpeedFactory.getInstance().getNomeMapa() + ".mswogen"));

        if (chooser.showSaveDialog(TelaPrincipal.instance.getTela()) != JFileChooser.APPROVE_OPTION) {
          return false;
        }

        enderecoArquivo = chooser.getSelectedFile();
        GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalSpeedAberto(
            chooser.getSelectedFile().getParentFile().getAbsolutePath());

      } else {
        enderecoArquivo = new File(enderecoMapa);
      }

      // The open panel below is reloaded even when the write returned false.
      sucesso = executarGravacaoMapa(enderecoArquivo, false);

      /* Atualiza os valores do mapa no panel aberto */
      panelOpcaoAberto.carregarDadosDoMapa();
    } catch (Exception ex) {
      sucesso = false;
      TrataErro.tratar(TelaPrincipal.instance.getTela(),
          "Ocorreu um erro ao salvar o mapa no PC",
          ex);
    }
    return sucesso;
  }

  /**
   * Writes the working map with its ECU model. For a first save or save-as it makes sure the SPEED
   * folder exists and asks before overwriting a file whose contents differ; identical contents are
   * overwritten without asking. On success the based copy, path, recent files, title and status
   * message are updated.
   */
  private boolean executarGravacaoMapa(File enderecoArquivo, boolean salvarComo)
      throws IOException, ClassNotFoundException {

    // Adds ".mswogen" when neither accepted extension is present: "motor1" becomes
    // "motor1.mswogen", while "motor1.mspandoo" is kept.
    if (!enderecoArquivo.getName().endsWith(".mswogen")
        && !enderecoArquivo.getName().endsWith(".mspandoo")) {
      enderecoArquivo = new File(enderecoArquivo.getAbsolutePath() + ".mswogen");
    }

    MapaFormato mapa = new MapaFormato();
    mapa.setMapa(MotorMapaSpeedFactory.getInstance().getMapa());
    mapa.setModeloECU(MotorMapaSpeedFactory.getInstance().getModeloECU());
    if (enderecoMapa.equals("") || salvarComo) {
      File dirEndereco = GerenciadorConfiguracao
          .getCurrentInstance()
          .getLocalSpeed();
      // mkdir creates only the last folder level, and its failure ends the save with an
      // IOException for the caller to report.
      if (!dirEndereco.exists() && !dirEndereco.mkdir()) {
        throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
      }

      /* Verifica se o arquivo já existe e se é igual ao mapa a ser gravado */
      if (enderecoArquivo.exists()) {
        if (!verificarMapasIguais(enderecoArquivo, mapa.getMapa())) {
          int resp =
              JOptionPane.showConfirmDialog(
                  TelaPrincipal.instance.getTela(),
                  "Arquivo já existe. Deseja sobrescrever?",
                  "Atenção!",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE);
          if (resp != JOptionPane.YES_OPTION) {
            return false;
          }
        }
      }
    }

    try {
      GravadorMapaFormatoEcoFuel.gravarMapa(mapa, enderecoArquivo);
    } catch (Exception ex) {
      TrataErro.tratar(TelaPrincipal.instance.getTela(),
          "Ocorreu um erro ao salvar o mapa no PC",
          ex);
      return false;
    }

    // Marks the saved bytes as the new reference, so the unsaved-change check passes until the
    // next edit.
    MotorMapaSpeedFactory.getBasedMapa().setMapa(mapa.getMapa());
    this.enderecoMapa = enderecoArquivo.getAbsolutePath();
    GerenciadorConfiguracao.getCurrentInstance()
        .inserirArquivoRecente(new ArquivoRecenteItem(
            MotorMapaSpeedFactory.getInstance().getNomeMapa(),
            new Date(),
            this.enderecoMapa,
            "S"));

    TelaPrincipal.instance.exibirNomeMapaTitulo();
    TelaPrincipal.instance.escreverMensagemBalao("Mapa salvo com sucesso.");

    return true;
  }

  /**
   * Compares the first 512 bytes of the map with those stored in the file. If reading the file
   * fails the error is logged and the fresh 512-byte array is compared instead. The loop stops at
   * the first difference; for example one at index 3 returns false and the overwrite prompt is
   * shown.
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
        mapasIguais = false;
        break;
      }
    }
    return mapasIguais;
  }

  /**
   * Calls focusLost directly on every focus listener of the current owner with a synthetic event,
   * so a value still being typed reaches the map before it is read; then focus goes to the tree
   * and returns to the owner on a later event-thread turn.
   */
  private void executarFocusLost() {
    /* Tratamento para funcionar os controles sem os trigger's focusLost */
    Component component = FocusManager.getCurrentManager().getFocusOwner();
    if (component != null) {
      Arrays.stream(component.getListeners(FocusListener.class))
          .forEach(
              x -> x.focusLost(
                  new FocusEvent(
                      component,
                      0)));
      arvore.requestFocus();

      SwingUtilities.invokeLater(() -> component.requestFocus());
    }
  }

  public MonitoramentoRapidoSpeed getMonitoramentoRapido() {
    return monitoramentoRapido;
  }

  /**
   * True from the moment a map is loaded or created until fechar closes it.
   */
  public boolean isMapaAberto() {
    return mapaAberto;
  }

  public boolean isLendoMapaEcu() {
    return lendoMapaEcu;
  }

  /**
   * See the field: it stays true after a failed read.
   */
  public boolean isFinalizarTempoRealLerMapa() {
    return finalizarTempoRealLerMapa;
  }

  /**
   * Empty string while the map has no file.
   */
  public String getEnderecoMapa() {
    return enderecoMapa;
  }

  /**
   * Only set once the constructor has finished.
   */
  public JPanel getPanel() {
    return panel;
  }

}
