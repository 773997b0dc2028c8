/*
 * Builds the Speed Governor / Bias form. It holds an enable checkbox, a signal-centre voltage, two
 * rpm-and-voltage pairs defining the decrease and increase endpoints, and a smoothing level. Each
 * control is bound to its own MapaEnum entry through setCampoMapa. Each criar* factory configures
 * a control, stores it in its field and returns it for placement, so the fields are only populated
 * once criarPanelConteudo has run. Explanatory and warning panels are interleaved between the
 * controls, spanning all five columns of the main grid.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OpcaoSpeed_AjusteExternoVeloc extends PanelOpcao {

    private CheckCampo chkLigDeslig;
    private TxtDouble txtCentroSinal;
    private TxtInt txtDiminuirRpm;
    private TxtDouble txtDiminuirVolts;
    private TxtInt txtAumentarRpm;
    private TxtDouble txtAumentarVolts;
    private TxtInt txtSuavizar;
    /**
     * Holds the first title label built by criarPanelTitulo, which is "Rotação" given the call
     * order in criarPanelSinal; later titles do not replace it.
     */
    private JLabel lblTitulo;

    /**
     * Main grid: a right-aligned 260dlu label column, the control column and a 180dlu trailing
     * column for units or notes, separated by 4dlu gaps. Appends that span 5 cover the whole
     * width.
     */
    private final String LAYOUT_POSITION =
            "right:260dlu, 4dlu, pref, 4dlu, 180dlu";

    /**
     * Signal grid with nine columns, so one row can hold a label, the rpm field, the connecting
     * text, the voltage field and its unit.
     */
    private final String LAYOUT_POSITION_SINAL =
            "right:260dlu, 4dlu, pref, 4dlu, pref, 8dlu, pref, 4dlu, pref";

    public OpcaoSpeed_AjusteExternoVeloc() {
        super("Ajustes de operação", "Speed Governor - Bias", ItemOpcaoCor.VERDE);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        formBuilder.border(Borders.DIALOG);

        // The empty label keeps the checkbox in the control column, and the span of 3 stretches it
        // across the control column, the gap and the trailing column.
        formBuilder.append("", criarCheckLigDeslig(), 3);
        formBuilder.append(criarPanelAvisoAtivado(), 5);
        formBuilder.append("<html>Centro do sinal de speed governor, onde entende-se<br/>que a rotação está no ponto desejado</html>",
                criarCampoCentroSinal(), new JLabel("V"));

        formBuilder.appendSeparator();
        formBuilder.append(criarPanelDescricaoSinal(), 5);
        formBuilder.append(criarPanelSinal(), 5);

        formBuilder.appendSeparator();
        formBuilder.append(criarPanelDescricaoSuavizacao(), 5);
        formBuilder.append("Nível de suavização desejado",
                criarCampoSuavizar(), new JLabel("(0 = sem suavização e 100 = máximo de suavização)"));

        formBuilder.append(criarPanelAviso(), 5);
        return formBuilder.getPanel();
    }

    private JPanel criarPanelTitulo(String texto) {
        DefaultFormBuilder panel = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        JLabel lbl = panel.appendTitle(texto);
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        // Only the first call stores its label; with two calls here, the "Sinal" label is never
        // kept.
        if (lblTitulo == null) {
            this.lblTitulo = lbl;
        }

        return panel.getPanel();
    }

    private JPanel criarPanelSinal() {
        DefaultFormBuilder panel = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION_SINAL));
        panel.append("", criarPanelTitulo("Rotação"));
        panel.append("", criarPanelTitulo("Sinal"), new JLabel(""));
        panel.append("Diminuir", criarCampoDiminuirRpm(), new JLabel("rpm quando o sinal estiver em"));
        panel.append(criarCampoDiminuirVolts(), new JLabel("Volts"));
        panel.append("Aumentar", criarCampoAumentarRpm(), new JLabel("rpm quando o sinal estiver em"));
        panel.append(criarCampoAumentarVolts(), new JLabel("Volts"));
        return panel.getPanel();
    }

    private CheckCampo criarCheckLigDeslig() {
        CheckCampo chk = new CheckCampo("Ativado")
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_LIG_DESLIG);
        chkLigDeslig = chk;
        return chk;
    }

    private TxtDouble criarCampoCentroSinal() {
        // The centre is limited to 0.02–4.98 V in 0.02 V steps, one step inside the 0–5 V range
        // allowed for the two endpoint voltages.
        TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0.02, 4.98)
                .setIncrDescr(0.02)
                .format("#0.00")
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_CENTRO);
        txtCentroSinal = txt;
        return txt;
    }

    private TxtInt criarCampoDiminuirRpm() {
        // Decrease is limited to -1000..0 rpm in steps of 5, and increase to 0..1000. For example,
        // -100 rpm at 1.00 V and +100 rpm at 4.00 V are both accepted around a 2.50 V centre.
        TxtInt txt = new TxtInt(4)
                .minMax(-1000, 0)
                .setIncrDescr(5)
                .format("#,##0")
                .fixedSignal()
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_DIMINUIR_RPM);
        txtDiminuirRpm = txt;
        return txt;
    }

    private TxtInt criarCampoAumentarRpm() {
        TxtInt txt = new TxtInt(4)
                .minMax(0, 1000)
                .setIncrDescr(5)
                .format("#,##0")
                .fixedSignal()
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_AUMENTAR_RPM);
        txtAumentarRpm = txt;
        return txt;
    }

    private TxtDouble criarCampoDiminuirVolts() {
        // Both endpoint voltages accept 0.00–5.00 V in 0.02 V steps. Nothing in this form requires
        // the decrease voltage to lie below the centre or the increase voltage above it.
        TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0.0, 5.0)
                .setIncrDescr(0.02)
                .format("#0.00")
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_DIMINUIR_VOLTS);
        txtDiminuirVolts = txt;
        return txt;
    }

    private TxtDouble criarCampoAumentarVolts() {
        TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0.0, 5.0)
                .setIncrDescr(0.02)
                .format("#0.00")
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_AUMENTAR_VOLTS);
        txtAumentarVolts = txt;
        return txt;
    }

    private TxtInt criarCampoSuavizar() {
        // The 0–100 range matches the hint beside the field, where 0 means no smoothing and 100
        // the maximum.
        TxtInt txt = new TxtInt(3)
                .minMax(0, 100)
                .setIncrDescr(1)
                .format("#0")
                .setCampoMapa(MapaEnum.SPEED_AJUSTE_RPM_EXT_SUAVIZAR);
        txtSuavizar = txt;
        return txt;
    }

    private JPanel criarPanelDescricaoSinal() {
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(
                new FormLayout("135dlu, pref", "3dlu, pref"));
        // nextRow skips the 3dlu spacer row and nextColumn skips the 135dlu indent, so the text
        // starts in the second column.
        formBuilder.nextRow();
        formBuilder.nextColumn();
        formBuilder.append("<html>Indique aqui qual o comportamento esperado do sinal de Speed Governor / Bias gerado<br/>" +
                "e fornecido pelo painel controlador de carga. Deve-se indicar qual o ajuste de rotação do<br/>" +
                "motor que pretende-se em relação a tensão presente no fio VERDE COM TARJA BRANCA.<br/><br/>" +
                "Configurando os minimos e máximos de tensão e rotação, o módulo efetua a interpolação<br/>" +
                "automaticamente.</html>");
        return formBuilder.getPanel();
    }

    private JPanel criarPanelDescricaoSuavizacao() {
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(
                new FormLayout("135dlu, pref", "3dlu, pref"));
        formBuilder.nextRow();
        formBuilder.nextColumn();
        formBuilder.append("<html>É possível efetuar uma suavização no sinal presente nesta entrada Speed Governor / BIAS<br/>" +
                "tornando o ajuste de velocidade do motor mais suave, principalmente em casos de ruídos<br/>" +
                "no sinal elétrico.</html>");
        return formBuilder.getPanel();
    }

    private JPanel criarPanelAvisoAtivado() {
        // The images are loaded from the classpath root, so /images/info.png and /images/aviso.png
        // must be packaged with the classes.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(
                new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref, 10dlu"));
        // Same skip pattern as the description panels; the trailing 10dlu row leaves space before
        // the centre-voltage row that follows.
        formBuilder.nextRow();
        formBuilder.nextColumn();
        formBuilder.append(new JLabel(img));
        formBuilder.appendTitle("<html>Através desta função é possível operar com o grupo gerador em modo de GERAÇÃO<br/>DISTRIBUÍDA, ou seja, em paralelo com a rede pública, exportando energia.<br/><br/>" +
                "O fio VERDE COM TARJA BRANCA do chicote deve ser ligado ao painel controlador<br/>de carga, na saída SPEED GOVERNOR / BIAS. Utilize o fio cinza do chicote<br/>" +
                "(aterramento de sensores) para levar a referência de terra ao terminal negativo<br/>da saída SPEED GOVERNOR / BIAS do painel controlador de carga.</html>");
        return formBuilder.getPanel();
    }

    private JPanel criarPanelAviso() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(
                new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref"));
        formBuilder.nextRow();
        formBuilder.nextColumn();
        formBuilder.append(new JLabel(img));
        // This warning repeats that the values must match the external load controller's settings
        // exactly. A mismatch makes its commands be misread and can cause oscillation or
        // difficulty synchronising with the grid.
        formBuilder.appendTitle("<html>Para o correto funcionamento desta função, deve-se configurar de forma idêntica ao<br/>" +
                "painel controlador de carga, respeitando todos os parâmetros aqui configurados.<br/>" +
                "Em caso de divergência dos valores em relação ao painel controlador de carga, ordens<br/>" +
                "serão interpretadas erroneamente e pode haver oscilações e dificuldades para sincronizar<br/>" +
                "com a rede pública.</html>");
        return formBuilder.getPanel();
    }
}
