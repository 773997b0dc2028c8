/*
 * Builds the Swing form for the speed engine settings with JGoodies form builders and binds each
 * control to a MapaEnum entry through setCampoMapa. Change triggers tie the controls together: the
 * cylinder count re-runs tratarLeituraRotacao and tratarRodaFonicaDentes, the rotation-reading
 * combo re-runs tratarRodaFonicaDentes and tratarDentesCremalheira, and the throttle combo re-runs
 * tratarPanelBorboletaCustomizada. Those handlers read the fields that the criar methods assign,
 * so criarPanelConteudo has to build the form before any trigger fires. The throttle combo and the
 * advanced PID panel share one rule: the panel is hidden at creation and is shown only while the
 * combo value is 0, which eventoCarregar re-applies.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.violeta;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.RodaFonicaEnum;
import br.com.galnotix.ecofuelmanager.gui.borboletacustom.TelaBorboletaCustomLoad;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCilindro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.forms.util.DefaultUnitConverter;

import java.awt.Dimension;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Motor Config Panel.
 */
public class OpcaoConfigMod_ConfiguracoesMotor extends PanelOpcao {

  // posição
  private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

  /**
   * Each criar method assigns its control to one of these fields as it returns it, and the tratar
   * handlers read or toggle the controls through these fields.
   */
  private TxtInt txtCilindros;
  private ComboCampo cboLeituraRotacao;
  private ComboCampo cboRodaFonicaDentes;
  private TxtInt txtDentesCremalheira;
  private ComboCampo cboBordaRpm;

  private ComboCampo cboTipoAtuador;
  private ComboCampo cboBorboleta;
  private JPanel panelBorboletaCustomizada;

  // Campos avançados
  private TxtInt txtEtpsProporcional;
  private TxtInt txtEtpsIntegrativo;
  private TxtInt txtEtpsDerivativo;
  private TxtInt txtEtpsDeadband;
  private TxtInt txtEtpsMolaFechar;
  private TxtInt txtEtpsMolaAbrir;
  private TxtInt txtEtpsMaxForcaAbrir;
  private TxtInt txtEtpsMaxForcaFechar;
  private TxtInt txtEtpsPassos;
  private TxtInt txtEtpsTempoPid;
  private TxtInt txtEtpsMaxIntegrativo;
  private TxtInt txtEtpsMinIntegrativo;

  /**
   * The two spacer labels are hidden and shown together with their rows, so the spacing disappears
   * along with the row it separates.
   */
  private JLabel lblRodaFonicaDentes;
  private JLabel lblRodaFonicaDentesEspaco;
  private JLabel lblDentesCremalheira;
  private JLabel lblDentesCremalheiraEspaco;

  public OpcaoConfigMod_ConfiguracoesMotor() {
    // The same text is passed twice and the option is given the violet colour group.
    super("Configurações do motor",
          "Configurações do motor",
          ItemOpcaoCor.VIOLETA);
  }

  @Override
  protected JPanel criarPanelConteudo() {
    // A single preferred-width column that only wraps the actual settings form and adds the dialog
    // border around it.
    FormLayout layout = new FormLayout("pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    builder.defaultRowSpec(RowSpec.decode("top:pref"));
    builder.append(criarPanelConfig());
    builder.border(Borders.DIALOG);
    return builder.getPanel();
  }

  
  private JPanel criarPanelConfig() {
    // Five columns: a right-aligned 260dlu label column, a 4dlu gap, a preferred-width control
    // column, another 4dlu gap and a 150dlu trailing column.
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

    // The spacers are created before anything is appended because getLabelMargin converts dialog
    // units against this builder's panel; they are placed in the grid further down.
    lblRodaFonicaDentesEspaco = getLabelMargin(builder);
    lblDentesCremalheiraEspaco = getLabelMargin(builder);
    
    // The empty label fills the trailing column so this row uses all five columns.
    builder.append("Número de cilindros", criarCampoCilindros(), new JLabel());
    // A span of 3 stretches the combo over the control column, the gap and the trailing column.
    builder.append("Leitura da rotação", criarComboLeituraRotacao(), 3);

    // ESPAÇO RODA FÔNICA
    builder.lineGapSize(Sizes.ZERO);
    // The line gap was set to zero just above, so the space around the roda fônica row comes only
    // from this spacer, and the space goes away when tratarRodaFonicaDentes hides the spacer.
    builder.append(lblRodaFonicaDentesEspaco);
    builder.nextRow();

    // The label is kept in a field so tratarRodaFonicaDentes can hide it together with its combo.
    builder.append(lblRodaFonicaDentes = new JLabel("Tipo de Roda fônica"));
    builder.append(criarComboRodaFonicaDentes(), 3);

    // ESPAÇO Nº DENTES CREMALHEIRA
    builder.append(lblDentesCremalheiraEspaco);
    // nextRow moves past the rest of the spacer's row so the next label starts in the first
    // column.
    builder.nextRow();

    // The label and field are kept in fields so tratarDentesCremalheira can show them only for
    // cremalheira reading.
    builder.append(lblDentesCremalheira = new JLabel("Número de dentes na Cremalheira"), criarCampoDentesCremalheira(), new JLabel());

    // ESPAÇO BORDA RPM
    builder.lineGapSize(Sizes.DLUX3);

    // The line gap was put back to 3 horizontal dialog units just above, so rows from here on are
    // spaced normally again.
    builder.append("Sincronismo da leitura do sinal do sensor de rotação:", criarComboBordaRpm(), 3);

    builder.append("Tipo de TBI instalado como Speed", criarComboBorboleta(), 3);
    // The advanced panel spans all five columns and is created hidden.
    builder.append(criarPanelBorboletaCustomizada(), 5);
    
    return builder.getPanel();
  }

  private JLabel getLabelMargin(DefaultFormBuilder builder) {
    // Converts 3 horizontal dialog units to pixels using the panel's font; the same pixel count is
    // used for width and height.
    int tamanhoEspacos = DefaultUnitConverter.getInstance().dialogUnitXAsPixel(3, builder.getPanel());
    JLabel lbl = new JLabel();
    lbl.setPreferredSize(new Dimension(tamanhoEspacos, tamanhoEspacos));
    return lbl;
  }

  
  /*
   * CAMPOS E ITENS PRINCIPAIS
   */
  private TxtInt criarCampoCilindros() {
    TxtInt txt = new TxtCilindro().setCampoMapa(MapaEnum.SPEED_CONFIG_CILINDROS);
    // Both the allowed rotation readings and the roda fônica list depend on the cylinder count, so
    // either can change when the count does.
    txt.setGatilhoAteracaoValor(() -> {
      tratarLeituraRotacao();
      tratarRodaFonicaDentes();
    });
    return this.txtCilindros = txt;
  }

  
  private ComboCampo criarComboLeituraRotacao() {
    ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.SPEED_CONFIG_LEITURA_ROTACAO);
    // The handlers use the selected value as a LeituraRotacaoEnum ordinal, so this item order has
    // to follow that enum's constant order.
    cbo.setModel(new ComboCampoModel(new String[]{"No virabrequim", "No comando", "Na cremalheira"}));
    // A change of reading can change both the roda fônica list and whether the rack tooth-count
    // row is visible.
    cbo.setGatilhoAteracaoValor(() -> {
      tratarRodaFonicaDentes();
      tratarDentesCremalheira();
    });
    return this.cboLeituraRotacao = cbo;
  }

  private ComboCampo criarComboRodaFonicaDentes() {
    // The filters in tratarRodaFonicaDentes pick items by RodaFonicaEnum ordinal, so this order
    // has to follow that enum. The two PMS texts are rewritten at runtime to show the cylinder
    // count.
    String[] constantes = {"60-2", "PMS Sync", "36-1", "Cremalheira", "36-2", "PMS Sync Atrasa"};

    ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.SPEED_CONFIG_RODA_FONICA_DENTES);
    ComboCampoModel model = new ComboCampoModel(constantes);
    cbo.setModel(model);

    return this.cboRodaFonicaDentes = cbo;
  }

  private TxtInt criarCampoDentesCremalheira() {
    // Three-digit field limited to 40 through 160 rack teeth, stepping by 1.
    TxtInt txt = new TxtInt(3).minMax(40, 160)
                              .setIncrDescr(1)
                              .setCampoMapa(MapaEnum.SPEED_CONFIG_DENTES_CREMALHEIRA);
    return this.txtDentesCremalheira = txt;
  }

  private ComboCampo criarComboBordaRpm() {
    ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.SPEED_CONFIG_SENSOR_ROTACAO);
    cbo.setModel(new ComboCampoModel(new String[]{"Borda de descida", "Borda de subida"}));
    return this.cboBordaRpm = cbo;
  }

  private ComboCampo criarComboBorboleta() {
    ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_BORBOLETA);
    // Index 0, "Customizado", is the only value that shows the advanced PID panel.
    ComboCampoModel model = new ComboCampoModel(new String[]{"Customizado", "Padrão A", "Padrão B",
            "Padrão C", "Padrão D", "Padrão E", "Padrão F"});
    cbo.setModel(model);
    cbo.setGatilhoAteracaoValor(this::tratarPanelBorboletaCustomizada);
    return this.cboBorboleta = cbo;
  }

  /*
   * PANEL BORBOLETA CUSTOMIZADA
   */
  private JPanel criarPanelBorboletaCustomizada() {
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
    
    // A blank label spanning all five columns adds an empty row above the separator.
    builder.append(new JLabel(""), 5); // Espaço

    builder.appendSeparator("CONFIGURAÇÃO AVANÇADA PARA ATUADOR/TBI");
    builder.append(criarPanelInfoBorboletaPersonalizada(), 5);
    builder.append("Proportional - reaction", criarCampoEtpsProporcional(), new JLabel(""));
    builder.append("Integrative - adjustment", criarCampoEtpsIntegrativo(), new JLabel(""));
    builder.append("Derivative - speed", criarCampoEtpsDerivativo(), new JLabel(""));
    builder.append("Deadband - tolerance", criarCampoEtpsDeadband(), new JLabel(""));
    builder.append("Spring - to close", criarCampoEtpsMolaFechar(), new JLabel(""));
    builder.append("Spring - to open", criarCampoEtpsMolaAbrir(), new JLabel(""));
    builder.append("Maximum duty to open", criarCampoEtpsMaxForcaAbrir(), new JLabel(""));
    builder.append("Maximum duty to close", criarCampoEtpsMaxForcaFechar(), new JLabel(""));
    builder.append("Step by step", criarCampoEtpsPassos(), new JLabel(""));
    builder.append("PID interval", criarCampoEtpsTempoPid(), new JLabel(""));
    builder.append("Maximum Integrative to open", criarCampoEtpsMaxIntegrativo(), new JLabel(""));
    builder.append("Maximum Integrative to close", criarCampoEtpsMinIntegrativo(), new JLabel(""));
    // The empty label takes the label column, and the button panel spans the remaining three
    // columns.
    builder.append("", criarPanelBotaoValoresPadraoBorboletaCustomizada(), 3);

    JPanel panel = builder.getPanel();
    // Stays hidden until tratarPanelBorboletaCustomizada sees value 0.
    panel.setVisible(false); // oculto

    return this.panelBorboletaCustomizada = panel;
  }

  private JPanel criarPanelInfoBorboletaPersonalizada() {
    // The icon is loaded from the classpath resource /images/info.png.
    ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
    // nextColumn leaves the 135dlu first column empty, so the icon and the warning start indented.
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
    builder.nextColumn();
    builder.append(new JLabel(img));
    builder.appendTitle("<html>Utilizar configurações customizadas para controlar este atuador, requer conhecimento"
                      + "<br/>técnico e testes estendidos para avaliar o bom funcionamento. Ainda sim existe o risco"
                      + "<br/>de causar danos ao atuador se forem utilizados parâmetros que possam gerar situações"
                      + "<br/>de trabalho fora do range especificado pelo fabricante do atuador.</html>");
    return builder.getPanel();
  }

  private TxtInt criarCampoEtpsProporcional() {
    // Each advanced field follows this pattern: a digit width, a min/max range and a step of 1.
    // The proportional gain accepts 0 through 200.
    TxtInt txt = new TxtInt(3).minMax(0, 200).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PROPORCIONAL);
    return this.txtEtpsProporcional = txt;
  }

  private TxtInt criarCampoEtpsIntegrativo() {
    // The integrative gain is capped lower than the other two gains, at 150.
    TxtInt txt = new TxtInt(3).minMax(0, 150).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_INTEGRATIVO);
    return this.txtEtpsIntegrativo = txt;
  }

  private TxtInt criarCampoEtpsDerivativo() {
    TxtInt txt = new TxtInt(3).minMax(0, 200).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DERIVATIVO);
    return this.txtEtpsDerivativo = txt;
  }

  private TxtInt criarCampoEtpsTempoPid() {
    // The PID interval starts at 1, unlike the gains, so it can never be set to zero.
    TxtInt txt = new TxtInt(3).minMax(1, 200).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_TEMPO_PID);
    return this.txtEtpsTempoPid = txt;
  }

  private TxtInt criarCampoEtpsDeadband() {
    // Two-digit field; the deadband accepts 0 through 10.
    TxtInt txt = new TxtInt(2).minMax(0, 10).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DEADBAND);
    return this.txtEtpsDeadband = txt;
  }

  private TxtInt criarCampoEtpsMolaFechar() {
    // The closing and opening spring fields share the same 0 through 50 range.
    TxtInt txt = new TxtInt(2).minMax(0, 50).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR);
    return this.txtEtpsMolaFechar = txt;
  }

  private TxtInt criarCampoEtpsMolaAbrir() {
    TxtInt txt = new TxtInt(2).minMax(0, 50).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR);
    return this.txtEtpsMolaAbrir = txt;
  }

  private TxtInt criarCampoEtpsMaxForcaAbrir() {
    // Maximum duty in both directions is limited to 1 through 100.
    TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR);
    return this.txtEtpsMaxForcaAbrir = txt;
  }

  private TxtInt criarCampoEtpsMaxForcaFechar() {
    TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR);
    return this.txtEtpsMaxForcaFechar = txt;
  }

  private TxtInt criarCampoEtpsPassos() {
    // Steps accept only 1 through 10.
    TxtInt txt = new TxtInt(2).minMax(1, 10).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PASSOS);
    return this.txtEtpsPassos = txt;
  }

  private TxtInt criarCampoEtpsMaxIntegrativo() {
    // The integrative limits for opening and closing share the 1 through 100 range.
    TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO);
    return this.txtEtpsMaxIntegrativo = txt;
  }

  private TxtInt criarCampoEtpsMinIntegrativo() {
    TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).setCampoMapa(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO);
    return this.txtEtpsMinIntegrativo = txt;
  }

  /**
   * Botão que abre a tela para carregar um dos valores padrões para a borboleta
   * customizada.
   * 
   * @return botão "Carregar valores padrão..."
   */
  private JButton criarBotaoCarregarValoresPadraoBorboletaCustomizada() {
    JButton botao = new JButton("Carregar valores padrão...");
    botao.setMnemonic('v');
    // Both calls are queued on the event thread. carregarDadosDoMapa runs right after abrir
    // returns, so the fields show whatever the map holds once the dialog call is done.
    botao.addActionListener(e -> SwingUtilities.invokeLater(() -> {
      new TelaBorboletaCustomLoad(TelaPrincipal.instance.getTela(), false).abrir();
      carregarDadosDoMapa();
    }));
    return botao;
  }

  private JPanel criarPanelBotaoValoresPadraoBorboletaCustomizada() {
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
    builder.append(criarBotaoCarregarValoresPadraoBorboletaCustomizada());
    return builder.getPanel();
  }
  
  /*
   * TRATAMENTOS
   */
  private void tratarPanelBorboletaCustomizada() {
    // Value 0 is "Customizado" in the combo built by criarComboBorboleta.
    int tipoBorboleta = this.cboBorboleta.getValue();
    this.panelBorboletaCustomizada.setVisible(tipoBorboleta == 0); // Customizado
  }

  private void tratarLeituraRotacao() {
    int numCilindros = txtCilindros.getValue();

    // With 3 or 5 cylinders the camshaft reading item is disabled; with any other count it is
    // enabled again. For example, 4 enables it and 5 disables it.
    if (numCilindros != 3 && numCilindros != 5) {
      cboLeituraRotacao.enableItem(LeituraRotacaoEnum.LEITURA_COMANDO.ordinal());
    } else {
      cboLeituraRotacao.disableItem(LeituraRotacaoEnum.LEITURA_COMANDO.ordinal());
    }

    // updateUI makes the combo pick up the changed enabled state of its items.
    cboLeituraRotacao.updateUI();
  }

  /**
   * Faz os ajustes na combo de roda fônica, quando há uma alteração no número
   * de cilindros ou no tipo de leitura da rotação.
   * 
   * Os ajustes feitos incluem uma filtragem de itens da combo, textos são ajustados
   * com base do número de cilindros atual, e também um filtro com base no
   * tipo de leitura da rotação, visibilidade ajustada para quando esta for "Cremalheira",
   * só será exibido seu registro fixo da combo, e quando esta não for cremalheira, seu
   * registro não será visto na combo.
   */
  private void tratarRodaFonicaDentes() {
    // carrega cilindros e tipo de leitura da rotação
    int numCilindros = txtCilindros.getValue();
    // The combo value is used directly as an index into the enum constants.
    LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];

    // obtem modelo da combo
    ComboCampoModel model = (ComboCampoModel) cboRodaFonicaDentes.getModel();
    
    // atualiza textos dos registro "+1"
    model.getItemByValor(RodaFonicaEnum.FONICA_PMS_SINC.ordinal())
           .setTexto(String.format("%d+1", numCilindros));
    // With 4 cylinders, for example, the two PMS items read "4+1" and "4+1 (com atraso de 30º
    // APMS)".
    model.getItemByValor(RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal())
         .setTexto(String.format("%d+1 (com atraso de 30º APMS)", numCilindros));
    
    // declaração de variáveis para tratamentos específicos
    int[] filtro = null;
    // Only cremalheira reading hides the roda fônica row; the other readings keep it visible.
    boolean visivel = true;
    
    // determina as inclusões de registros com base na leitura de RPM
    switch (leituraRotacao) {
      case LEITURA_VIRA:
        // Crankshaft reading with 5 or 10 cylinders allows only 60-2. Any other count also allows
        // 36-1 and 36-2.
        if (numCilindros == 5 || numCilindros == 10) {
          filtro = new int[]{RodaFonicaEnum.FONICA_60__2.ordinal()};
        } else {
          filtro = new int[]{RodaFonicaEnum.FONICA_60__2.ordinal(),
                             RodaFonicaEnum.FONICA_36__1.ordinal(),
                             RodaFonicaEnum.FONICA_36__2.ordinal()};
        }
        break;
      case LEITURA_COMANDO:
        // Camshaft reading always offers the two PMS items. Eight cylinders get only those, 10 add
        // 60-2, 12 add 60-2 and 36-1, and every other count adds 60-2, 36-1 and 36-2.
        switch (numCilindros) {
          case 8:
            filtro = new int[]{RodaFonicaEnum.FONICA_PMS_SINC.ordinal(),
                               RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal()};
            break;
          case 10:
            filtro = new int[]{RodaFonicaEnum.FONICA_PMS_SINC.ordinal(),
                               RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(),
                               RodaFonicaEnum.FONICA_60__2.ordinal()};
            break;
          case 12:
            filtro = new int[]{RodaFonicaEnum.FONICA_PMS_SINC.ordinal(),
                               RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(),
                               RodaFonicaEnum.FONICA_60__2.ordinal(),
                               RodaFonicaEnum.FONICA_36__1.ordinal()};
            break;
          default:
            filtro = new int[]{RodaFonicaEnum.FONICA_PMS_SINC.ordinal(),
                               RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(),
                               RodaFonicaEnum.FONICA_60__2.ordinal(),
                               RodaFonicaEnum.FONICA_36__1.ordinal(),
                               RodaFonicaEnum.FONICA_36__2.ordinal()};
            break;
        }
        break;
      
      case LEITURA_CREMALHEIRA:
        // Cremalheira reading keeps only its fixed item and hides the row, because the tooth count
        // is then entered in the rack field.
        filtro = new int[]{RodaFonicaEnum.FONICA_CREMALHEIRA.ordinal()};
        visivel = false;
        break;
    }
      
    // salva valor atual da combo para posterior verificação.
    int valor = cboRodaFonicaDentes.getValue();
    
    // Aplica o filtro
    model.filtrarEOrdenar(filtro);
    
    // verifica se o valor anterior ainda está presente, e se não estiver altera valor.
    boolean localizado = false;
    // If the previous selection is not in the new filter, the first filter entry is selected. For
    // example, 36-1 on the crankshaft with 5 cylinders falls back to 60-2.
    for (int i : filtro) {
      if (i == valor) {
        localizado = true;
        break;
      }
    }
    if (!localizado) {
      cboRodaFonicaDentes.setValue(filtro[0]);
    }
    
    // atualiza visibilidades dos campos de roda fônica
    lblRodaFonicaDentesEspaco.setVisible(visivel);
    lblRodaFonicaDentes.setVisible(visivel);
    cboRodaFonicaDentes.setVisible(visivel);
    // Refreshes the combo so the filtered and renamed items are shown.
    cboRodaFonicaDentes.updateUI();
  }
  
  /**
   * Altera a visibilidade do campo "Número de dentes na Cremalheira", condicionado atualmente
   * sobre o tipo de leitura da rotação.
   */
  private void tratarDentesCremalheira() {
    boolean visivel = false;
    // The rack tooth-count row is visible only for cremalheira reading and hidden for the other
    // two readings.
    LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[this.cboLeituraRotacao.getValue()];
    if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA) {
      visivel = true;
    }
    
    lblDentesCremalheiraEspaco.setVisible(visivel);
    lblDentesCremalheira.setVisible(visivel);
    txtDentesCremalheira.setVisible(visivel);
  }
  
  
  @Override
  public void eventoCarregar() {
    // Only the panel visibility is re-applied here; the other handlers run through the change
    // triggers.
    tratarPanelBorboletaCustomizada();
  }

  private float round(double valor) {
    // Builds the exact binary value of the double, rounds it to 3 decimal places half-up and
    // narrows it to float. For example, 1.23456 becomes 1.235.
    return new BigDecimal(valor).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
  }

}
