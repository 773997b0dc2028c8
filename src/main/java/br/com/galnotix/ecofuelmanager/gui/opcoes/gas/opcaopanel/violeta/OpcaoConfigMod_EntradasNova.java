/*
 * Builds the options panel for nine analog input wires of the gas module and keeps each row's
 * widgets in step with the chosen input type. criarPanelConteudo creates one row per wire through
 * criarPanelEntrada, which fills eight parallel arrays indexed by position minus one. It then
 * limits the choices of rows 1 to 3 and pins rows 4 to 9 to a single fixed type. Each combo
 * change, and each load through eventoCarregar, runs tratarEntrada. That method reads the engine
 * map, shows or hides the configure button and the info and warning strips, and clears any other
 * row holding the same type. The configure button opens a dialog chosen by configurarEntrada.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EntradasEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SondaLamdaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoIgnicaoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig.TelaEntradaConfigFeedbackTps;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig.TelaEntradaConfigMap;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig.TelaEntradaConfigNivelAgua;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig.TelaEntradaConfigPressaoOleo;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoConfigMod_EntradasNova extends PanelOpcao {

    /**
     * Thirteen column specs for every row, with 4dlu gaps between columns. Each row fills these
     * columns left to right, and the info and warning strips span 12 columns from the first, so
     * adding or removing a column changes those spans in criarPanelEntrada.
     */
    private final String LAYOUT_POSITION = "30dlu, 4dlu, pref, 4dlu, right:90dlu, 4dlu, pref, 4dlu, 110dlu, 4dlu, 60dlu, 4dlu, 100dlu";

    private final String TEXTO_MAP = "<html>Para configurar corretamente o sensor, é necessário indicar os valores de tensão em<br/>"
            + "relação a pressão absoluta. Recomenda-se informar nesta configuração os valores de<br/>"
            + "tensão que representa 0 bar no sensor e também a tensão que represente<br/>"
            + "a pressão máxima do sensor.</html>";

    private final String TEXTO_FEEDBACK_TPS = "<html>Para configurar corretamente o sensor, é necessário indicar os valores de tensão em<br/>"
            + "relação ao percentual de carga que representa. Recomenda-se informar nesta configuração<br/>"
            + "os valores de tensão que representem 0% e 100% de carga.</html>";

    private final String TEXTO_NIVEL_AGUA = "<html>Para configurar corretamente o sensor, é necessário indicar os valores de tensão em<br/>"
            + "relação ao percentual de nível de água no reservatório que representa. Recomenda-se<br/>"
            + "informar nesta configuração os valores de tensão que representem 0% e 100% de<br/>"
            + "nível de água no reservatório.</html>";

    private final String TEXTO_NIVEL_AGUA_INT_NA = "<html>O interruptor de nível de água do tipo NA (Normalmente Aberto) ao ocorrer a falta<br/>"
            + "de água no reservatório, quando operando corretamente, se fecha e assim aterra<br/>"
            + "o sinal enviado ao módulo, fazendo com que a tensão nesta entrada fique próxima<br/>"
            + "de 0 Volt, indicando a falta de água.</html>";
    
    private final String TEXTO_NIVEL_AGUA_INT_NA_TENSAO = "<html>Para sensores do tipo NA, o módulo entende que uma tensão abaixo de 1 Volt indica a<br/>"
    		+ "falta de água no reservatório.</html>";

    private final String TEXTO_NIVEL_AGUA_INT_NF = "<html>O interruptor de nível de água do tipo NF (Normalmente Fechado) ao ocorrer a falta<br/>"
            + "de água no reservatório, quando operando corretamente, se abre deixando de aterrar<br/>"
            + "o sinal enviado ao módulo, fazendo com que a tensão nesta entrada fique próxima<br/>"
            + "de 5 Volts, indicando a falta de água.</html>";

    private final String TEXTO_NIVEL_AGUA_INT_NF_TENSAO = "<html>Para sensores do tipo NF, o módulo entende que uma tensão acima de 4 Volts indica a<br/>"
    		+ "falta de água no reservatório.</html>";

    private final String TEXTO_TEM_AR = "<html>Para fazer a leitura correta do sensor de temperatura do ar, é necessário existir<br/>"
            + "um resistor de 1000 ohms (1K) ligando o fio da entrada configurada ao 5V para<br/>"
            + "sensores (fio laranja com tarja preta). Utilize preferencialmente a entrada<br/>"
            + "VERDE COM TARJA PRETA pois já possui esse resistor internamente nos módulos<br/>"
            + "fabricados a partir de 07/12/2020.</html>";

    private final String TEXTO_TEM_AR_SENSOR = "<html>Utilizar sensor MTE-5053</html>";

    private final String TEXTO_MAP_INTERNO = "<html>Quando o módulo possui sensor MAP integrado, ao configurar um sensor MAP externo,<br/>"
            + "o módulo passa a ignorar a leitura do sensor MAP integrado, considerando somente<br/>"
            + "a leitura do sensor aqui configurado.</html>";

    private final String TEXTO_ENTRADA_NAO_PROTEGIDA = "<html>Entrada não protegida se valor fora da faixa.</html>";

    private final String TEXTO_ENTRADA2_NARROW = "<html>Quando tipo de sonda está configurada como Narrowband, essa entrada é utilizada<br/>"
            + "e não permite alterações de configuração.</html>";
    
    private final String TEXTO_ENTRADA3_FASE = "<html>Quando for necessário ler o sinal de fase, essa entrada é utilizada<br/>"
            + "e não permite alterações de configuração.</html>";
    
    private final String TEXTO_TEM_MOTOR_SENSOR = "<html>Utilizar sensor MTE-4053</html>";

    private final String TEXTO_PRESSAO_OLEO_SENSOR = "<html>Utilizar sensores ECOFUEL</html>";

    /**
     * All eight arrays are parallel and sized QTD_ENTRADAS, and slot pos - 1 belongs to the row
     * labelled "Entrada pos". They stay null until criarPanelConteudo has run, so tratarEntrada
     * and eventoCarregar depend on that call having happened first.
     */
    private JPanel[] panelEntrada;
    private ComboCampo[] cboEntrada;
    private ComboCampoModel[] model;
    private JButton[] botaoConfigurar;
    private JPanel[] panelInfo;
    private JLabel[] lblInfo;
    private JPanel[] panelAviso;
    private JLabel[] lblAviso;

    /**
     * Must equal the number of criarPanelEntrada calls in criarPanelConteudo; the loops in
     * eventoCarregar and tratarEntrada index every array up to this count.
     */
    private static final int QTD_ENTRADAS = 9;
    /**
     * Option labels shared by every combo model, looked up by index. Combo values and the filter
     * arrays use EntradasEnum ordinals as those indexes.
     */
    private String[] entradas;

    public OpcaoConfigMod_EntradasNova() {
        super("Configurações do Módulo", "Configurar entradas", ItemOpcaoCor.VIOLETA);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        // Set before any row is built, because criarComboTipo passes this array to each new
        // ComboCampoModel.
        entradas = new String[] {
            "Não configurada",
            "Sensor MAP externo",
            "Feedback TPS",
            "Sensor nível da água",
            "Temperatura do ar",
            "Interruptor nível água NA",
            "Interruptor nível água NF",
            "Carga de bateria",
            "",
            "Sensor de rotação +",
            "Sensor de rotação -",
            "Temperatura do motor",
            "Pressão do óleo",
            "TBI Trim Valve Pista A",
            "TBI Trim Valve Pista B"
        };

        // The arrays are allocated before the rows are appended, because every criar* helper
        // stores its widget into slot pos - 1 while the row is being built.
        panelEntrada = new JPanel[QTD_ENTRADAS];
        cboEntrada = new ComboCampo[QTD_ENTRADAS];
        model = new ComboCampoModel[QTD_ENTRADAS];
        botaoConfigurar = new JButton[QTD_ENTRADAS];
        panelInfo = new JPanel[QTD_ENTRADAS];
        lblInfo = new JLabel[QTD_ENTRADAS];
        panelAviso = new JPanel[QTD_ENTRADAS];
        lblAviso = new JLabel[QTD_ENTRADAS];

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.border(Borders.DIALOG);

        // The position number passed here becomes the row title, the index into the arrays, and
        // the argument handed to the configure dialogs.
        builder.append(criarPanelEntrada(1, "Verde com tarja branca", "/images/fios/verde-branco.png"));
        builder.append(criarPanelEntrada(2, "Preto com tarja amarela", "/images/fios/preto-amarelo.png"));
        builder.append(criarPanelEntrada(3, "Verde com tarja preta", "/images/fios/verde-preto.png"));
        builder.append(criarPanelEntrada(4, "Cinza com tarja preta", "/images/fios/cinza-preto.png"));
        builder.append(criarPanelEntrada(5, "Cinza com tarja vermelha", "/images/fios/cinza-vermelho.png"));
        builder.append(criarPanelEntrada(6, "Lilas com tarja preta", "/images/fios/lilas-preto.png"));
        builder.append(criarPanelEntrada(7, "Lilas com tarja branca", "/images/fios/lilas-branco.png"));
        builder.append(criarPanelEntrada(8, "Azul com tarja preta", "/images/fios/azul-preto.png"));
        builder.append(criarPanelEntrada(9, "Azul com tarja branca", "/images/fios/azul-branco.png"));

        // Ordinal lists of the types each configurable combo may offer, passed to filtrarEOrdenar
        // in the order listed here. Entrada 3 offers only the water-level and air-temperature
        // types plus "not configured".
        int[] ordemEntradas_1_2 = new int[] {
            EntradasEnum.E_NAO_CONFIGURADA.ordinal(),
            EntradasEnum.E_MAP.ordinal(),
            EntradasEnum.E_FEEDBACK_TPS.ordinal(),
            EntradasEnum.E_NIVEL_AGUA_SENSOR.ordinal(),
            EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NA.ordinal(),
            EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NF.ordinal(),
            EntradasEnum.E_TEMP_AR.ordinal(),
            EntradasEnum.E_CARGA_BATERIA.ordinal()
        };

        int[] ordemEntradas_3 = new int[] {
            EntradasEnum.E_NAO_CONFIGURADA.ordinal(),
            EntradasEnum.E_NIVEL_AGUA_SENSOR.ordinal(),
            EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NA.ordinal(),
            EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NF.ordinal(),
            EntradasEnum.E_TEMP_AR.ordinal()
        };

        // Entradas configuráveis
        model[0].filtrarEOrdenar(ordemEntradas_1_2);
        model[1].filtrarEOrdenar(ordemEntradas_1_2);
        model[2].filtrarEOrdenar(ordemEntradas_3);

        // Rows 4 to 9 are pinned to one type each. Since criarComboTipo marks them
        // setNaoGravaNoMapa, their value lives only in the combo.
        setarEntradaFixa(4, EntradasEnum.E_SENSOR_ROTACAO_POSITIVO);
        setarEntradaFixa(5, EntradasEnum.E_SENSOR_ROTACAO_NEGATIVO);
        setarEntradaFixa(6, EntradasEnum.E_TEMP_MOTOR);
        setarEntradaFixa(7, EntradasEnum.E_PRESSAO_OLEO);
        setarEntradaFixa(8, EntradasEnum.E_BORBOLETA_TPS_1);
        setarEntradaFixa(9, EntradasEnum.E_BORBOLETA_TPS_2);

        return builder.getPanel();
    }

    /**
     * Narrows the combo of row pos to the single ordinal of entrada, then sets that ordinal as
     * both initial and current value. For example, pos 6 gives index 5 and the ordinal of
     * E_TEMP_MOTOR.
     */
    private void setarEntradaFixa(int pos, EntradasEnum entrada) {
        int i = pos - 1;
        int valor = entrada.ordinal();

        model[i].filtrarEOrdenar(new int[] { valor });
        cboEntrada[i].setValorInicial(valor);
        cboEntrada[i].setValue(valor);
    }

    /**
     * Assembles one wire row: a header, then title, wire name with its picture, the type combo and
     * the configure button on one line, then hidden info and warning strips on the next line. The
     * finished panel is stored in panelEntrada.
     */
    private JPanel criarPanelEntrada(int pos, String nome, String img) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

        // Row 1 opens with the "configurable" heading. Row 4 adds a blank 12-column spacer before
        // the "non-configurable" heading, and every other row gets a plain separator line.
        switch (pos) {
            case 1:
                builder.appendSeparator("ENTRADAS CONFIGURÁVEIS");
                break;

            case 4:
                builder.append(new JLabel(), 12);
                builder.appendSeparator("ENTRADAS NÃO CONFIGURÁVEIS");
                break;

            default:
                builder.appendSeparator();
                break;
        }

        // An empty label fills the leading 30dlu column so the title lands in the next one.
        builder.append("");
        builder.appendTitle("Entrada " + pos + ":");
        builder.append(nome, criarImagemEntrada(img));
        builder.append(criarComboTipo(pos));
        builder.append(criarBotaoConfigurar(pos));

        builder.nextRow();
        // The line gap is set to zero so the info and warning strips stack tightly under the row,
        // then set back to DLUX3 for whatever follows.
        builder.lineGapSize(Sizes.ZERO);
        builder.append(criarPanelEntradaInfo(pos), 12);
        builder.append(criarPanelEntradaAviso(pos), 12);

        builder.lineGapSize(Sizes.DLUX3);

        JPanel panel = builder.getPanel();
        panelEntrada[pos - 1] = panel;
        return panel;
    }

    /**
     * Loads the wire picture from the classpath resource path img and left-aligns it in a label.
     */
    private JLabel criarImagemEntrada(String img) {
        JLabel lbl = new JLabel(new ImageIcon(getClass().getResource(img)));
        lbl.setHorizontalAlignment(JLabel.LEFT);
        return lbl;
    }

    /**
     * Only rows 1 to 3 are bound to engine-map fields GAS_ENTRADA_1 to _3; for any other pos,
     * campo stays null and the combo is told not to write to the map.
     */
    private ComboCampo criarComboTipo(int pos) {
        int i = pos - 1;
        MapaEnum campo = null;

        switch (pos) {
            case 1: campo = MapaEnum.GAS_ENTRADA_1; break;
            case 2: campo = MapaEnum.GAS_ENTRADA_2; break;
            case 3: campo = MapaEnum.GAS_ENTRADA_3; break;
        }

        ComboCampo cbo = new ComboCampo();
        if (campo == null) {
            cbo.setNaoGravaNoMapa();
        } else {
            cbo.setCampoMapa(campo);
        }

        // The local name model shadows the field, which is why the field array is reached through
        // this.model below.
        ComboCampoModel model = new ComboCampoModel(this.entradas);
        cbo.setModel(model);
        // Every value change of this combo re-runs tratarEntrada for the same row, so the button
        // and the strips follow the selection.
        cbo.setGatilhoAteracaoValor(() -> {
            tratarEntrada(pos);
        });

        cboEntrada[i] = cbo;
        this.model[i] = model;

        return cbo;
    }

    /**
     * The click reads the combo's current value at that moment, so the dialog that opens follows
     * the type selected when clicked, not when the button was built.
     */
    private JButton criarBotaoConfigurar(int pos) {
        JButton botao = new JButton("Configurar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/configurarentrada.png")));
        botao.addActionListener((e) -> configurarEntrada(pos));

        botaoConfigurar[pos - 1] = botao;

        return botao;
    }

    /**
     * Builds a hidden strip holding an info icon and an empty text label. The first 105dlu column
     * stays empty as an indent, because nextColumn skips it and the 3dlu and 5dlu rows pad above
     * and below. exibirPanelInfo later fills the label and shows the strip.
     */
    private JPanel criarPanelEntradaInfo(int pos) {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("105dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));

        JLabel lbl = builder.appendTitle("");
        JPanel panel = builder.getPanel();
        panel.setVisible(false);

        panelInfo[pos - 1] = panel;
        lblInfo[pos - 1] = lbl;

        return panel;
    }

    /**
     * Same layout as the info strip but with the warning icon; its label and panel are driven by
     * exibirPanelAviso.
     */
    private JPanel criarPanelEntradaAviso(int pos) {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("105dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));

        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));

        JLabel lbl = builder.appendTitle("");
        JPanel panel = builder.getPanel();
        panel.setVisible(false);

        panelAviso[pos - 1] = panel;
        lblAviso[pos - 1] = lbl;

        return panel;
    }

    /**
     * The three map values are cast to int and used directly as indexes into the enum values
     * arrays. They are read on every call, so a change elsewhere in the map takes effect on the
     * next combo change or panel load.
     */
    private void tratarEntrada(int pos) {
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        SondaLamdaEnum tipoSonda = SondaLamdaEnum.values()[(int)motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];
        TipoIgnicaoEnum tipoIgnicao = TipoIgnicaoEnum.values()[(int)motorMapa.get(MapaEnum.GAS_CONFIG_MODO_IGNICAO)];
        LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[(int)motorMapa.get(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO)];

        int i = pos - 1;

        // When the probe is narrowband, row 2 is locked: combo and button are hidden, only the
        // explanatory info is shown, and the early return also skips the duplicate clearing below.
        // Any other probe type makes the combo visible again.
        if (pos == 2) {
            if (tipoSonda == SondaLamdaEnum.NARROWBAND) {
                // Para entrada 2, se estiver usando sonda narrow, não permite a configuração
                botaoConfigurar[i].setVisible(false);
                cboEntrada[i].setVisible(false);
                exibirPanelInfo(pos, TEXTO_ENTRADA2_NARROW);
                exibirPanelAviso(pos, null);

                return;
            }
            cboEntrada[i].setVisible(true);
        }

        // Row 3 is locked in the same way, but only when ignition is sequential and rotation
        // reading is LEITURA_VIRA. If either condition is false, the combo is shown again.
        if (pos == 3) {
            if (tipoIgnicao == TipoIgnicaoEnum.IGN_SEQUENCIAL && leituraRotacao == LeituraRotacaoEnum.LEITURA_VIRA) {
                // Para entrada 3, se estiver usando ignição sequencial e tipo vira, não permite a configuração
                botaoConfigurar[i].setVisible(false);
                cboEntrada[i].setVisible(false);
                exibirPanelInfo(pos, TEXTO_ENTRADA3_FASE);
                exibirPanelAviso(pos, null);

                return;
            }
            cboEntrada[i].setVisible(true);
        }

        // The combo value is treated as an EntradasEnum ordinal, the same numbering used by the
        // filter lists and by setarEntradaFixa.
        EntradasEnum entrada = EntradasEnum.values()[cboEntrada[i].getValue()];

        // The button is shown only for the types that configurarEntrada can open a dialog for:
        // MAP, TPS feedback, water-level sensor and oil pressure. Each case also sets both strips,
        // and a null text hides that strip.
        switch (entrada) {
            case E_MAP:
                botaoConfigurar[i].setVisible(true);
                exibirPanelInfo(pos, TEXTO_MAP);
                exibirPanelAviso(pos, TEXTO_MAP_INTERNO);
                break;

            case E_FEEDBACK_TPS:
                botaoConfigurar[i].setVisible(true);
                exibirPanelInfo(pos, TEXTO_FEEDBACK_TPS);
                exibirPanelAviso(pos, null);
                break;

            case E_NIVEL_AGUA_SENSOR:
                botaoConfigurar[i].setVisible(true);
                exibirPanelInfo(pos, TEXTO_NIVEL_AGUA);
                exibirPanelAviso(pos, TEXTO_ENTRADA_NAO_PROTEGIDA);
                break;

            case E_TEMP_AR:
                botaoConfigurar[i].setVisible(false);
                exibirPanelInfo(pos, TEXTO_TEM_AR);
                exibirPanelAviso(pos, TEXTO_TEM_AR_SENSOR);
                break;

            case E_NIVEL_AGUA_INTERRUPTOR_NA:
                botaoConfigurar[i].setVisible(false);
                exibirPanelInfo(pos, TEXTO_NIVEL_AGUA_INT_NA);
                exibirPanelAviso(pos, TEXTO_NIVEL_AGUA_INT_NA_TENSAO);
                break;

            case E_NIVEL_AGUA_INTERRUPTOR_NF:
                botaoConfigurar[i].setVisible(false);
                exibirPanelInfo(pos, TEXTO_NIVEL_AGUA_INT_NF);
                exibirPanelAviso(pos, TEXTO_NIVEL_AGUA_INT_NF_TENSAO);
                break;
                
            case E_TEMP_MOTOR:
                botaoConfigurar[i].setVisible(false);
                exibirPanelInfo(pos, null);
                exibirPanelAviso(pos, TEXTO_TEM_MOTOR_SENSOR);
                break;
                
            case E_PRESSAO_OLEO:
                botaoConfigurar[i].setVisible(true);
                exibirPanelInfo(pos, null);
                exibirPanelAviso(pos, TEXTO_PRESSAO_OLEO_SENSOR);
                break;

            // Covers "not configured" and the fixed rotation and throttle types of rows 4, 5, 8
            // and 9. For all of these the button and both strips are hidden.
            default:
                botaoConfigurar[i].setVisible(false);
                exibirPanelInfo(pos, null);
                exibirPanelAviso(pos, null);
                break;
        }

        // Keeps each type on at most one row. For example, choosing E_MAP on row 1 while row 2
        // already holds E_MAP sets row 2 back to the "not configured" ordinal. "Not configured"
        // itself is allowed on any number of rows.
        if (entrada != EntradasEnum.E_NAO_CONFIGURADA) {
            // coloca para não configurada as demais entradas que estão como valor do item atual
            for (int j = 0; j < QTD_ENTRADAS; j++) {
                if (j != i && cboEntrada[j].getValue() == cboEntrada[i].getValue()) {
                    cboEntrada[j].setValue(EntradasEnum.E_NAO_CONFIGURADA.ordinal());
                }
            }
        }
    }

    /**
     * Opens the dialog matching the row's current type, passing the main window and the row
     * number. Any type without a case here does nothing, which matches the types whose button
     * tratarEntrada hides.
     */
    private void configurarEntrada(int pos) {
        EntradasEnum entrada = EntradasEnum.values()[cboEntrada[pos - 1].getValue()];

        switch (entrada) {
            case E_MAP:
                new TelaEntradaConfigMap(TelaPrincipal.instance.getTela(), pos).abrir();
                break;

            case E_FEEDBACK_TPS:
                new TelaEntradaConfigFeedbackTps(TelaPrincipal.instance.getTela(), pos).abrir();
                break;

            case E_NIVEL_AGUA_SENSOR:
                new TelaEntradaConfigNivelAgua(TelaPrincipal.instance.getTela(), pos).abrir();
                break;
                
            case E_PRESSAO_OLEO:
                new TelaEntradaConfigPressaoOleo(TelaPrincipal.instance.getTela(), pos).abrir();
                break;
        }
    }

    /**
     * A null text clears the label and hides the strip; any other text, including an empty string,
     * sets the label and shows it.
     */
    private void exibirPanelInfo(int pos, String texto) {
        int i = pos - 1;

        String valor = "";
        boolean visivel = false;

        if (texto != null) {
            valor = texto;
            visivel = true;
        }

        lblInfo[i].setText(valor);
        panelInfo[i].setVisible(visivel);
    }

    /**
     * Same show-or-hide rule as exibirPanelInfo, applied to the warning label and panel of row
     * pos.
     */
    private void exibirPanelAviso(int pos, String texto) {
        int i = pos - 1;

        String valor = "";
        boolean visivel = false;

        if (texto != null) {
            valor = texto;
            visivel = true;
        }

        lblAviso[i].setText(valor);
        panelAviso[i].setVisible(visivel);
    }

    /**
     * Refreshes rows 1 to 9 in order from the current map values. Because each call may reset
     * duplicates on other rows, a row earlier in the order can be changed by a later one.
     */
    @Override
    public void eventoCarregar() {
        for (int pos = 1; pos <= QTD_ENTRADAS; pos++) {
            tratarEntrada(pos);
        }
    }

}
