/*
 * Builds the combined engine-protection settings page, stacking eight titled sections in one
 * JGoodies form: rpm, turbo pressure, engine temperature, air temperature, minimum water level,
 * oil pressure, EGT and battery voltage. Each row comes from a helper that creates a control,
 * passes it a MapaEnum entry through setCampoMapa, keeps it in a field and returns it to
 * criarPanelConteudo. The two battery voltage fields are the only controls wired to each other.
 * Each one's change trigger adjusts the other so the minimum stays below the maximum.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SensorFluidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_Limitadores extends PanelOpcao {
    private TxtInt txtRpmMax;
    private CheckCampo chkMapLigDeslig;
    private TxtDouble txtMapMax;
    private TxtInt txtTempMax;
    private TxtInt txtTempArMax;
    private TxtDouble txtOleoMin;
    private CheckCampo chkEgtMaxLigDeslig;
    private TxtInt txtEgtMax;
    private CheckCampo chkBatLigDeslig;
    private TxtDouble txtBatMin, txtBatMax;
    private CheckCampo chkAguaMinLigDeslig;
    private TxtInt txtAguaMin;

    /**
     * Five columns: right-aligned label, gap, control, gap, unit. Spans of 3 and 5 below refer to
     * these columns.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoProtecoesMotor_Limitadores() {
        super("Proteções do motor", "Proteções do motor", ItemOpcaoCor.VERDE_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        builder.border(Borders.DIALOG);

        // Sections follow one pattern: a separator title, an optional check spanning columns 3 to
        // 5, a labelled value row with its unit in column 5, and often an info panel spanning all
        // five columns.
        builder.appendSeparator("Rotação máxima - limitador de velocidade do motor");
        builder.append("A ignição do motor será cortada caso a velocidade do motor ultrapasse",
                criarCampoRpmMax(), new JLabel("rpm"));
        builder.append(criarPanelAvisoRotacao(), 5);

        builder.appendSeparator("Pressão de turbo");
        // Only the turbo, water level, EGT and battery sections get an on/off check. The rpm,
        // temperature and oil sections have none.
        builder.append("", criarCheckMapLigDeslig(), 3);
        builder.append("A ignição do motor será cortada caso a pressão de turbo ultrapasse",
                criarCampoMapMax(), new JLabel("bar"));
        builder.append(criarPanelAvisoPressaoTurbo(), 5);

        builder.appendSeparator("Temperatura do motor");
        builder.append("<html>A ignição do motor será cortada e o motor desligado caso a<br/>" +
                        "temperatura do motor permaneça por 30 segundos acima de</html>",
                criarCampoTempMax(), new JLabel("ºC"));
        builder.append(criarPanelAvisoTemperaturaMotor(), 5);

        builder.appendSeparator("Temperatura do ar");
        builder.append("<html>A ignição do motor será cortada e o motor desligado caso a<br/>" +
                        "temperatura do ar permaneça por 30 segundos acima de</html>",
                criarCampoTempArMax(), new JLabel("ºC"));
        builder.append(criarPanelAvisoTemperaturaAr(), 5);

        builder.appendSeparator("Nível mínimo da água");
        builder.append("", criarCheckAguaMinLigDeslig(), 3);
        builder.append("<html>Desligar o motor se permanecer 5 segundo abaixo de</html>", criarCampoAguaMin(),
                new JLabel("%"));

        builder.appendSeparator("Pressão de óleo");
        // The combo spans columns 3 to 5, so this row has no unit label.
        builder.append("Selecione o modelo do sensor instalado no motor", criarComboSensorOleo(), 3);
        builder.append("<html>A ignição do motor será cortada e o motor desligado caso a<br/>" +
                        "pressão de óleo fique por mais que 2,5 segundos abaixo do<br/>" +
                        "limite mínimo de</html>",
                criarCampoOleoMin(), new JLabel("bar"));
        builder.append(criarPanelAvisoPressaoOleo(), 5);

        builder.appendSeparator("Temperatura dos gases do escapamento - EGT");
        builder.append("", criarCheckEgtMaxLigDeslig(), 3);
        builder.append("<html>A ignição do motor será cortada e o motor desligado caso a<br/>" +
                        "temperatura dos gases do escapamento fique por mais<br/>" +
                        "que 5 segundos acima do limite de</html>",
                criarCampoEgtMax(), new JLabel("ºC"));

        builder.appendSeparator("Tensão de bateria");
        builder.append("", criarCheckBatLigDeslig(), 3);

        // The multi-line warning is placed on its own. nextRow then moves the cursor down, so the
        // voltage rows do not continue on the warning's row.
        JLabel lblAviso = new JLabel("<html>Caso a tensão de bateria fique abaixo ou acima do limite<br/>" +
                "programado por mais que 1 segundo, a ignição do motor<br/>" +
                "será cortada e o motor desligado para proteger o módulo</html>");
        builder.append(lblAviso);
        builder.nextRow();

        builder.append("Limite de tensão mínima", criarCampoBatMin(), new JLabel("Volts"));
        builder.append("Limite de tensão máxima", criarCampoBatMax(), new JLabel("Volts"));
        // This note uses aviso.png instead of info.png, unlike the other note panels.
        builder.append(criarPanelAvisoTensaoBat30V(), 5);

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoRotacao() {
        // Every note panel uses the same layout: the 135dlu first column is skipped to indent, the
        // icon goes in column 2 and the text in column 4.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>A ignição é liberada imediatamente após a velocidade regredir abaixo<br/>" +
                "do limite configurado.</html>");

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoPressaoTurbo() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>A ignição é liberada para funcionamento normal assim que a pressão de<br/>" +
                "turbo regredir o mínimo de 0,50 bar abaixo do limite configurado ou<br/>" +
                "atingir o valor absoluto de 0,10 bar.</html>");

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoTemperaturaMotor() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Caso ocorra uma desconexão acidental do sensor de temperatura do motor<br/>" +
                "por mais que 5 segundos, depois que o motor deu partida, a ignição será<br/>" +
                "cortada e o motor desligado. Se o sensor já estiver desconectado antes<br/>" +
                "da partida do motor, essa proteção será ignorada.</html>");

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoTemperaturaAr() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Caso ocorra uma desconexão acidental do sensor de temperatura do ar<br/>" +
                "por mais que 5 segundos, depois que o motor deu partida, a ignição será<br/>" +
                "cortada e o motor desligado. Se o sensor já estiver desconectado antes<br/>" +
                "da partida do motor, essa proteção será ignorada.</html>");

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoPressaoOleo() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Caso ocorra uma desconexão acidental do sensor de pressão de óleo do motor<br/>" +
                "por mais que 5 segundos, depois que o motor deu partida, a ignição será<br/>" +
                "cortada e o motor desligado. Se o sensor já estiver desconectado antes da<br/>" +
                "partida do motor, essa proteção será ignorada.</html>");

        return builder.getPanel();
    }

    private TxtInt criarCampoRpmMax() {
        // Bounded at 500 to 4000 rpm, with steps of 50 and a grouping pattern.
        txtRpmMax = new TxtInt(4).minMax(500, 4000).setIncrDescr(50).format("#,##0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_MAX);
        return txtRpmMax;
    }

    private CheckCampo criarCheckMapLigDeslig() {
        chkMapLigDeslig = new CheckCampo("Ativar proteção").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_LIG_DESLIG);

        return chkMapLigDeslig;
    }

    private TxtDouble criarCampoMapMax() {
        // TxtDouble with arguments 1 and 2, bounded at 0.0 to 2.6 bar with steps of 0.1. The
        // pattern "#0.00" gives two decimal places.
        txtMapMax = new TxtDouble(1, 2).minMax(0.0, 2.6).setIncrDescr(0.1).format("#0.00").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX);
        return txtMapMax;
    }

    private TxtInt criarCampoTempMax() {
        // Engine and air temperature use identical bounds, 70 to 180 with steps of 1, but separate
        // MapaEnum entries.
        txtTempMax = new TxtInt(3).minMax(70, 180).setIncrDescr(1).format("#0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_MAX);
        return txtTempMax;
    }

    private TxtInt criarCampoTempArMax() {
        txtTempArMax = new TxtInt(3).minMax(70, 180).setIncrDescr(1).format("#0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_AR_MAX);
        return txtTempArMax;
    }

    private ComboCampo criarComboSensorOleo() {
        ComboCampo cbo = new ComboCampo();

        // Six labels in a fixed order. The ints passed to filtrarEOrdenar next are compared
        // against this list.
        ComboCampoModel model = new ComboCampoModel(new String[]{
                "10 bar (0,5 - 4,5 V)",
                "10 bar (1,0 - 5,0 V)",
                "17 bar (0,5 - 4,5 V)",
                "12 bar (1,0 - 4,0 V)",
                "11 bar (1,2 - 4,0 V)",
                "12 bar (0,5 - 4,5 V)"});
        // ordinal() follows the declaration order of SensorFluidoEnum. Reordering that enum
        // changes the ints passed here while the label array stays the same.
        model.filtrarEOrdenar(new int[]{SensorFluidoEnum.SENSOR_17BAR_05_45.ordinal(),
                SensorFluidoEnum.SENSOR_12BAR_10_40.ordinal(),
                SensorFluidoEnum.SENSOR_11BAR_12_40.ordinal()});
        cbo.setModel(model);
        cbo.setCampoMapa(MapaEnum.GAS_SENSORES_SENSOR_OLEO);

        return cbo;
    }

    private TxtDouble criarCampoOleoMin() {
        // Bounded at 0.1 to 17 bar with steps of 0.1. The upper bound equals the largest sensor
        // rating in the combo, 17 bar.
        txtOleoMin = new TxtDouble(2, 1).minMax(0.1, 17).setIncrDescr(0.1).format("#0.0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_NOMINAL);
        return txtOleoMin;
    }

    private CheckCampo criarCheckEgtMaxLigDeslig() {
        chkEgtMaxLigDeslig = new CheckCampo("Ativar proteção").
                setCampoMapa(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX_LIG_DESLIG);

        return chkEgtMaxLigDeslig;
    }

    private TxtInt criarCampoEgtMax() {
        // Uses the same bounds and MapaEnum entries as the EGT-only page.
        txtEgtMax = new TxtInt(4).minMax(300, 1000).setIncrDescr(10).format("#,##0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX);

        return txtEgtMax;
    }

    private CheckCampo criarCheckBatLigDeslig() {
        chkBatLigDeslig = new CheckCampo("Ativar proteção").
                setCampoMapa(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG);

        return chkBatLigDeslig;
    }

    private TxtDouble criarCampoBatMin() {
        // Bounded at 8 to 24 V with steps of 0.5. A change here runs tratarBatMax, which may raise
        // the maximum.
        txtBatMin = new TxtDouble(2, 1).minMax(8, 24).setIncrDescr(0.5).format("#0.0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MIN);
        txtBatMin.setGatilhoAteracaoValor(this::tratarBatMax);
        return txtBatMin;
    }

    private TxtDouble criarCampoBatMax() {
        // Bounded at 12 to 29 V with steps of 0.5. A change here runs tratarBatMin, which may
        // lower the minimum.
        txtBatMax = new TxtDouble(2, 1).minMax(12, 29).setIncrDescr(0.5).format("#0.0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MAX);
        txtBatMax.setGatilhoAteracaoValor(this::tratarBatMin);
        return txtBatMax;
    }

    private JPanel criarPanelAvisoTensaoBat30V() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Mesmo que a proteção da tensão de bateria esteja desabilitada ou inativa,<br/>" +
                "o monitoramento continuará a ser feito de forma automática. Caso a tensão<br/>" +
                "de bateria ultrapasse 30 Volts, o motor será desligado imediatamente como<br/>" +
                "tentativa de proteger os componentes eletrônicos.</html>");

        return builder.getPanel();
    }

    /**
     * Runs after the maximum changes. If the minimum is not below it, the minimum drops to max -
     * 0.5. For example, setting the maximum to 12.0 while the minimum is 13.0 gives 11.5. setValue
     * is called even when nothing changed. Both battery fields must exist before either trigger
     * runs, since each handler reads both.
     */
    private void tratarBatMin() {
        double tensaoMin = txtBatMin.getValue();
        double tensaoMax = txtBatMax.getValue();

        if (tensaoMin >= tensaoMax) {
            tensaoMin = tensaoMax - 0.5;
        }

        txtBatMin.setValue(tensaoMin);
    }

    /**
     * Runs after the minimum changes. For example, raising the minimum to 24.0 while the maximum
     * is 20.0 pushes the maximum to 24.5. Within the configured bounds, each adjustment stays
     * inside the other field's range: the highest minimum, 24, gives at most 24.5 (cap 29), and
     * the lowest maximum, 12, gives 11.5 (floor 8).
     */
    private void tratarBatMax() {
        double tensaoMin = txtBatMin.getValue();
        double tensaoMax = txtBatMax.getValue();

        if (tensaoMin >= tensaoMax) {
            tensaoMax = tensaoMin + 0.5;
        }

        txtBatMax.setValue(tensaoMax);
    }

    private CheckCampo criarCheckAguaMinLigDeslig() {
        // Binds to the same MapaEnum entry as the check on the water-level-only page.
        chkAguaMinLigDeslig = new CheckCampo("Ativar proteção").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN_LIG_DESLIG);

        return chkAguaMinLigDeslig;
    }

    private TxtInt criarCampoAguaMin() {
        // A percentage from 1 to 100 in steps of 1. It shares its MapaEnum entry with the
        // water-level-only page.
        txtAguaMin = new TxtInt(3).minMax(1, 100).setIncrDescr(1).format("#0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN);
        return txtAguaMin;
    }

    private JPanel criarPanelAvisoAguaMin() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("");

        return builder.getPanel();
    }
}
