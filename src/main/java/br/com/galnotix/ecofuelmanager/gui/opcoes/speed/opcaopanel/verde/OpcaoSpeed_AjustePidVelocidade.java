/*
 * Builds the options panel for the speed PID controller: a Step/Smart mode combo, four PID factor
 * fields, a throttle opening range (minimum and maximum), and a load compensator section. Each
 * input is bound to a MapaEnum entry of the speed map. Changing the mode rebinds the factor, time
 * and opening fields to either the RPM2_NEW or the RPM_OLD entries, reloads their values, and
 * shows the load section only in STEP mode. criarPanelConteudo must run before any mode handling,
 * because it creates the fields that the handlers rebind.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.ModoControlePidVelocidadeEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Green option item under "Ajustes de operação". The fields below keep the created controls so
 * that the mode handlers can rebind and reload them after construction.
 */
public class OpcaoSpeed_AjustePidVelocidade extends PanelOpcao {

    private ComboCampo cboModo;
    private TxtInt txtProporcional;
    private TxtInt txtIntegrativo;
    private TxtInt txtDerivativo;
    private TxtInt txtTempo;
    private TxtInt txtAberturaMinima;
    private TxtInt txtAberturaMaxima;
    private TxtInt txtCargaBrusca;
    private TxtInt txtCargaLeve;
    /**
     * Kept so that tratarModoControle can hide or show the whole load compensator section.
     */
    private JPanel panelCarga;

    /**
     * Five columns: a right-aligned label, a gap, the input, a gap, and a wide column for the info
     * or unit component. A span of 5 covers the full width.
     */
    private final String LAYOUT_POSITION = "right:130dlu, 4dlu, pref, 4dlu, 330dlu";

    public OpcaoSpeed_AjustePidVelocidade() {
        super("Ajustes de operação", "Controle PID de velocidade", ItemOpcaoCor.VERDE);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        // Each three-argument append fills the label, input and info columns of one row in turn.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

        builder.append("Modo de controle", criarComboModo(), criarPanelInfoFuncao());

        builder.appendSeparator("Fatores PID");
        builder.append("Proporcional", criarCampoProporcional(), criarPanelInfoProporcional());
        builder.append("Integrativo", criarCampoIntegrativo(), criarPanelInfoIntegrativo());
        builder.append("Derivativo", criarCampoDerivativo(), criarPanelInfoDerivativo());
        builder.append("Tempo de atuação", criarCampoTempo(), criarPanelInfoTempoAtuacao());

        builder.appendSeparator("Range de trabalho");
        builder.append(criarPanelDescricaoAbertura(), 5);
        builder.append("Abertura Mínima", criarCampoAberturaMinima(), new JLabel("%"));
        builder.append("Abertura Máxima", criarCampoAberturaMaxima(), new JLabel("%"));

        // The load section spans all five columns, so it can be hidden as one unit without leaving
        // empty cells.
        builder.append(criarPanelCarga(), 5);

        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    /**
     * Columns are a 30dlu indent, the icon, a gap and the text. nextRow skips the 3dlu top spacer
     * row, and nextColumn skips the indent so the icon lands in the second column. The other info
     * panels use the same pattern with a 5dlu bottom row.
     */
    private JPanel criarPanelInfoFuncao() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref, 4dlu, pref", "3dlu, pref, 10dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>O controle de velocidade atua através da variação da abertura do TBI SPEED.<br/>" +
                "Para controlar essa abertura e mantendo a estabilidade da rotação e ainda atingir<br/>" +
                "os objetivos de rotação desejados, utiliza-se um sistema PID com algorítimos<br/>" +
                " desenvolvidos especialmente.<br/><br/>" +
                "Existem 2 possibilidades de operação, sendo o modo STEP e modo SMART:<br/><br/>" +
                " - modo STEP: atua no TBI baseado apenas no erro entre a rotação atual e a<br/>rotação objetivo<br/><br/>" +
                " - modo SMART: atua no TBI baseado no erro entre a rotação atual e a rotação<br/>objetivo e possui uma inteligência para entender a vazão que o TBI instalado<br/>possui aumentando a assertividade na busca pela rotação objetivo.</html>");
        return builder.getPanel();
    }

    private JPanel criarPanelInfoProporcional() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Este fator é diretamente proporcional (multiplicativo) ao erro, tem ação<br/>instantânea e só altera a posição da borboleta de velocidade quando existe erro.</html>");
        return builder.getPanel();
    }

    private JPanel criarPanelInfoIntegrativo() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Este fator é utilizado para compensar um erro estacionário/permanente<br/>buscando atingir o objetivo de rotação ao longo do tempo, ou seja, vai<br/>aumentando ou diminuindo a borboleta de velocidade conforme passa o<br/>tempo para acelerar ou desacelerar o motor.</html>");
        return builder.getPanel();
    }

    private JPanel criarPanelInfoDerivativo() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Este fator tem um comportamento instantâneo semelhante a um freio em<br/>relação a variação da rotação do motor, controlando a aproximação ou<br/>afastamento da rotação objetivo.</html>");
        return builder.getPanel();
    }

    private JPanel criarPanelInfoTempoAtuacao() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Tempo para determinar se deve abrir, fechar ou manter a posição da<br/>borboleta de velocidade para manter a rotação objetivo.</html>");
        return builder.getPanel();
    }

    /**
     * Same indent pattern as the info panels, but without an icon.
     */
    private JPanel criarPanelDescricaoAbertura() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref", "3dlu, pref"));
        builder.nextRow();
        builder.nextColumn();
        builder.append("<html>Determina qual o intervalo de atuação e trabalho da borboleta do TBI SPEED.</html>");
        return builder.getPanel();
    }

    private JPanel criarPanelDescricaoCargaTrabalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("30dlu, pref", "3dlu, pref"));
        builder.nextRow();
        builder.nextColumn();
        builder.append("<html>Atua de forma a compensar as variações de carga no sistema, intensificando a atuação do PID.</html>");
        return builder.getPanel();
    }

    /**
     * The load fields are bound only to RPM_OLD entries and are never rebound by
     * iniciarModoControle, which is why the section is shown only in STEP mode.
     */
    private JPanel criarPanelCarga() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref, 4dlu, fill:min:grow"));

        builder.appendSeparator("Compensador de carga");
        builder.append(criarPanelDescricaoCargaTrabalho(), 5);
        builder.append("Intensificar o fator PROPORCIONAL para compensar cargas bruscas", criarCampoCargaBrusca(), new JLabel(""));
        builder.append("Intensificar o fator INTEGRATIVO para compensar cargas leves", criarCampoCargaLeve(), new JLabel(""));

        // Assigned here because this panel is created inside criarPanelContudo's builder chain and
        // is needed later for the visibility toggle.
        return panelCarga = builder.getPanel();
    }

    /**
     * The selected index is later used as an index into ModoControlePidVelocidadeEnum.values().
     * Index 0 ("Step") and index 1 ("Smart") are therefore paired with the enum constants by
     * position.
     */
    private ComboCampo criarComboModo() {
        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(new String[]{"Step", "Smart"}));
        cbo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD);
        cbo.setGatilhoAteracaoValor(new Runnable() {

            @Override
            public void run() {
                // Rebinding and reloading come first. The tree refresh is then queued to run after
                // this event.
                tratarModoControle();
                tratarOpcaoArvore();
            }
        });

        return cboModo = cbo;
    }

    /**
     * The starting binding is to the Smart (RPM2_NEW) entry. iniciarModoControle replaces it
     * according to the stored mode. Range 0 to 250 in steps of 1.
     */
    private TxtInt criarCampoProporcional() {
        return txtProporcional = new TxtInt(3).minMax(0, 250).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_PROPORCIONAL);
    }

    private TxtInt criarCampoIntegrativo() {
        return txtIntegrativo = new TxtInt(3).minMax(0, 250).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_INTEGRATIVO);
    }

    private TxtInt criarCampoDerivativo() {
        return txtDerivativo = new TxtInt(3).minMax(0, 250).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_DERIVATIVO);
    }

    /**
     * The action time is limited to 1 to 50, with a two-digit field width.
     */
    private TxtInt criarCampoTempo() {
        return txtTempo = new TxtInt(2).minMax(1, 50).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_TEMPO);
    }

    private TxtInt criarCampoAberturaMinima() {
        TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MIN);
        // Editing the minimum runs tratarAberturaMaxima, which raises the maximum when needed. For
        // example, min 60 and max 40 leads to max being set to 60.
        txt.setGatilhoAteracaoValor(this::tratarAberturaMaxima);
        return txtAberturaMinima = txt;
    }

    private TxtInt criarCampoAberturaMaxima() {
        txtAberturaMaxima = new TxtInt(3).minMax(0, 100).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MAX);
        // Editing the maximum runs tratarAberturaMinima, which lowers the minimum when needed. For
        // example, max 30 and min 50 leads to min being set to 30.
        txtAberturaMaxima.setGatilhoAteracaoValor(this::tratarAberturaMinima);
        return txtAberturaMaxima;
    }

    private TxtInt criarCampoCargaBrusca() {
        return txtCargaBrusca = new TxtInt(3).minMax(0, 250).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_BRUSCA);
    }

    private TxtInt criarCampoCargaLeve() {
        return txtCargaLeve = new TxtInt(3).minMax(0, 250).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_CARGA_LEVE);
    }

    /**
     * Reads the mode from the stored map value rather than from the combo, using it as the enum's
     * ordinal index. The switch rebinds the six mode-dependent fields. It only changes bindings
     * and does not reload any displayed value.
     */
    private void iniciarModoControle() {
        MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
        ModoControlePidVelocidadeEnum modo = ModoControlePidVelocidadeEnum.values()[(int) motorMapa.get(MapaEnum.SPEED_CONTROLE_PID_RPM2_MODO_NEW_OLD)];

        switch (modo) {
            case SMART:
                txtProporcional.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_PROPORCIONAL);
                txtIntegrativo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_INTEGRATIVO);
                txtDerivativo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_DERIVATIVO);
                txtTempo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_TEMPO);
                txtAberturaMinima.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MIN);
                txtAberturaMaxima.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_ABERTURA_MAX);
                break;
            case STEP:
                txtProporcional.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_PROPORCIONAL);
                txtIntegrativo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_INTEGRATIVO);
                txtDerivativo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_DERIVATIVO);
                txtTempo.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_TEMPO);
                txtAberturaMinima.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MIN);
                txtAberturaMaxima.setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM_OLD_ABERTURA_MAX);
                break;
        }
    }

    /**
     * Runs after the combo changes and on eventoCarregar. It rebinds the fields from the map's
     * mode value, then reloads each field from its new entry.
     */
    private void tratarModoControle() {
        iniciarModoControle();
        // atualiza o valor dos campos de acordo com o tipo de ajuste(smart/step)
        txtProporcional.carregarValorMapa();
        txtIntegrativo.carregarValorMapa();
        txtDerivativo.carregarValorMapa();
        txtTempo.carregarValorMapa();

        // The opening triggers are switched off while both values reload. Otherwise, loading the
        // minimum first could clamp the maximum against the previous mode's value. For example, a
        // new min of 70 against an old max of 50 would push max to 70 before the real max is
        // loaded. The finally block turns the triggers back on even if a load throws.
        try {
            txtAberturaMinima.setExecutarGatilhoAlteracaoValores(false);
            txtAberturaMaxima.setExecutarGatilhoAlteracaoValores(false);
            txtAberturaMinima.carregarValorMapa();
            txtAberturaMaxima.carregarValorMapa();
        } finally {
            txtAberturaMinima.setExecutarGatilhoAlteracaoValores(true);
            txtAberturaMaxima.setExecutarGatilhoAlteracaoValores(true);
        }

        // Visibility follows the combo's index, unlike iniciarModoControle, which reads the mode
        // from the map.
        ModoControlePidVelocidadeEnum modo = ModoControlePidVelocidadeEnum.values()[cboModo.getValue()];
        panelCarga.setVisible(modo == ModoControlePidVelocidadeEnum.STEP); // só o modo STEP tem as opções de carga
    }

    private void tratarOpcaoArvore() {
        // invokeLater queues the tree refresh on the event dispatch thread, so it runs after the
        // current change handling has finished.
        SwingUtilities.invokeLater(TelaPrincipal.instance::atualizarArvoreSpeed);
    }

    /**
     * Called when the maximum changes. It caps the minimum at the maximum and writes the minimum
     * back even when it is unchanged.
     */
    private void tratarAberturaMinima() {
        int min = txtAberturaMinima.getValue();
        int max = txtAberturaMaxima.getValue();

        if (min > max)
            min = max;

        txtAberturaMinima.setValue(min);
    }

    /**
     * Called when the minimum changes. It lifts the maximum to at least the minimum. For example,
     * min 20 and max 10 makes max 20, while min 20 and max 80 leaves 80 in place.
     */
    private void tratarAberturaMaxima() {
        int min = txtAberturaMinima.getValue();
        int max = txtAberturaMaxima.getValue();

        if (max < min)
            max = min;

        txtAberturaMaxima.setValue(max);
    }

    @Override
    public void carregarDadosDoMapa() {
        // The bindings are switched to the stored mode's entries before the superclass load runs.
        // The fields therefore start that load already bound to the entries of the current mode.
        iniciarModoControle();
        super.carregarDadosDoMapa();
    }

    @Override
    public void eventoCarregar() {
        // Runs the full mode handling: rebinding, reloading all six mode-dependent fields, and
        // setting the load section's visibility from the combo.
        tratarModoControle();
    }
}
