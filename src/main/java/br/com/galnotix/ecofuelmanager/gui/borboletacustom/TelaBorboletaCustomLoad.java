/*
 * A modal dialog lets the user pick a supply voltage (12 or 24 Volts) and one of six TBI presets.
 * On confirmation it writes twelve preset tuning values into either the gas map or the speed map.
 * Each preset is one column across twelve parallel int arrays per voltage, and the pattern combo's
 * selected index is used directly as the column index. The last confirmed choices live in static
 * fields, so a new dialog opens on the previous selection. Cancelling or pressing Esc only hides
 * the dialog and writes nothing.
 */
package br.com.galnotix.ecofuelmanager.gui.borboletacustom;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TelaBorboletaCustomLoad {

    private JDialog tela;
    private ComboCampo cboTensao;
    private ComboCampo cboPadrao;
    private JButton botaoConfirmar;
    private JButton botaoCancelar;

    /**
     * Chooses both the map instance and the key family written in confirmar: the GAS_ keys through
     * MotorMapaGasFactory when true, the SPEED_ keys through MotorMapaSpeedFactory when false.
     */
    private boolean isModuloGas;

    /**
     * Static, so the choice outlives this dialog instance. Both start at 0, meaning 12 Volts and
     * Padrão A, and are only updated after a confirmed write.
     */
    private static int ultimaOpcaoTensao;
    private static int ultimaOpcaoPadrao;

    // 12 Volts
    private final int[] tabela_proporcional_12V    = new int[]{125, 120, 130, 140, 160, 20};
    private final int[] tabela_integrativo_12V     = new int[]{35,  40,  40,  45,  50, 25};
    private final int[] tabela_derivativo_12V      = new int[]{100, 100, 100, 100, 110, 0};
    /**
     * Written to the DEADBAND key.
     */
    private final int[] tabela_tolerancia_12V      = new int[]{2, 2, 2, 2, 2, 2};
    private final int[] tabela_mola_fechar_12V     = new int[]{15, 15, 15, 15, 15, 40};
    private final int[] tabela_mola_abrir_12V      = new int[]{2, 2, 3, 3, 3, 0};
    /**
     * max_duty feeds the MAX_FORCA_ABRIR key, and min_duty feeds the MAX_FORCA_FECHAR key.
     */
    private final int[] tabela_max_duty_12V        = new int[]{100, 100, 100, 100, 100, 100};
    private final int[] tabela_min_duty_12V        = new int[]{90, 90, 90, 90, 90, 90};
    /**
     * Written to the PASSOS key.
     */
    private final int[] tabela_step_12V            = new int[]{2, 1, 2, 1, 1, 2};
    private final int[] tabela_tempo_pid_12V       = new int[]{10, 10, 10, 10, 10, 20};
    private final int[] tabela_max_integrativo_12V = new int[]{65, 65, 65, 65, 65, 100};
    private final int[] tabela_min_integrativo_12V = new int[]{65, 65, 65, 65, 65, 100};

    // 24 Volts
    private final int[] tabela_proporcional_24V    = new int[]{40, 40, 50, 60, 60, 10};
    private final int[] tabela_integrativo_24V     = new int[]{25, 25, 25, 20, 25, 10};
    private final int[] tabela_derivativo_24V      = new int[]{50, 45, 45, 70,  80, 1};
    private final int[] tabela_tolerancia_24V      = new int[]{2, 2, 2, 2, 2, 2};
    private final int[] tabela_mola_fechar_24V     = new int[]{15, 15, 15, 15, 15, 40};
    private final int[] tabela_mola_abrir_24V      = new int[]{15, 15, 15, 15, 15, 0};
    private final int[] tabela_max_duty_24V        = new int[]{50, 50, 50, 50, 50, 50};
    private final int[] tabela_min_duty_24V        = new int[]{45, 45, 45, 45, 45, 45};
    private final int[] tabela_step_24V            = new int[]{2, 2, 1, 1, 1, 2};
    private final int[] tabela_tempo_pid_24V       = new int[]{10, 10, 10, 10, 10, 20};
    private final int[] tabela_max_integrativo_24V = new int[]{65, 65, 65, 65, 65, 100};
    private final int[] tabela_min_integrativo_24V = new int[]{65, 65, 65, 65, 65, 100};

    /**
     * The three panels stack in the three rows of the outer layout, and only the middle data row
     * may grow. The panel builders must run before carregarDados, because they are what assign
     * cboTensao and cboPadrao.
     */
    public TelaBorboletaCustomLoad(Window parent, boolean isModuloGas) {

        this.isModuloGas = isModuloGas;

        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout(
                        "fill:pref:grow",
                        "pref, fill:pref:grow, pref"
                )
        );

        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Carregar valores padrão - TBI");
        tela.add(builder.getPanel());
        // Because the dialog is modal, abrir blocks its caller until fechar hides the dialog or
        // the window is closed.
        tela.setModal(true);
        tela.setResizable(false);
        // Closing through the window frame disposes the dialog, while Esc, Cancelar and Confirmar
        // go through fechar, which only hides it.
        tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        tratarEscFechar();

        carregarDados();
    }

    private void tratarEscFechar() {

        // The binding is on the root pane with WHEN_IN_FOCUSED_WINDOW, so Esc closes the dialog
        // whichever child holds focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Returns only once the dialog is hidden, since it is modal.
     */
    public void abrir() {
        tela.setVisible(true);
    }

    private JPanel criarPanelCabecalho() {

        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout(
                        "pref, 4dlu, pref"
                )
        );

        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_inicial.png"))));

        builder.append(criarLabelCabecalho());

        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        // setOpaque makes the violet background actually paint behind the icon and the white
        // title.
        panel.setBackground(ItemOpcaoCor.VIOLETA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Carregar valores padrão - TBI");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {

        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout(
                        "pref, 4dlu, pref, 4dlu, pref"
                )
        );

        // Each row fills the three layout columns: the text label, the combo, and an empty label
        // in the third column.
        builder.append("Tensão", criarComboTensao(), new JLabel(""));
        builder.append("Tipo de TBI", criarComboPadrao(), new JLabel(""));

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private ComboCampo criarComboTensao() {

        ComboCampo cbo = new ComboCampo();
        // Index 0 is 12 Volts and index 1 is 24 Volts, and confirmar treats exactly index 1 as 24
        // Volts.
        ComboCampoModel model = new ComboCampoModel(new String[]{
                "12 Volts",
                "24 Volts"
        });
        cbo.setModel(model);
        cboTensao = cbo;
        return cbo;
    }

    private ComboCampo criarComboPadrao() {

        ComboCampo cbo = new ComboCampo();
        // The order here sets the array index used in confirmar, so reordering or adding options
        // must be matched in every tabela_ array.
        ComboCampoModel model = new ComboCampoModel(new String[]{
                "Padrão A",
                "Padrão B",
                "Padrão C",
                "Padrão D",
                "Padrão E",
                "Padrão F"
        });
        cbo.setModel(model);
        cboPadrao = cbo;
        return cbo;
    }

    private JPanel criarPanelBotoes() {

        FormLayout layout = new FormLayout(
                "fill:pref:grow, 4dlu, pref, 4dlu, pref"
        );

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        // The empty first cell takes the growing column, which pushes both buttons to the right
        // edge.
        builder.append("");

        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        // Grouping columns 3 and 5 gives Confirmar and Cancelar the same width.
        layout.setColumnGroups(new int[][]{{3, 5}});

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    private JButton criarBotaoConfirmar() {

        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));

        // Enter pressed while this button has focus also confirms, deferred with invokeLater to
        // run after the current key event is handled.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });

        botao.addActionListener(e -> confirmar());

        botaoConfirmar = botao;

        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        // Alt+A here stays distinct from Confirmar's Alt+C.
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        // Cancelling writes no map values and leaves the remembered choices unchanged.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    /**
     * Restores the last confirmed selection. The first time, both static fields are 0, so the
     * combos show 12 Volts and Padrão A.
     */
    private void carregarDados() {
        cboTensao.setValue(ultimaOpcaoTensao);
        cboPadrao.setValue(ultimaOpcaoPadrao);
    }

    private void confirmar() {

        // The index goes straight into the tables, so it must be 0 to 5. For example, Padrão D
        // gives 3, and with 24 Volts that writes proporcional 60, integrativo 20 and derivativo
        // 70.
        int padrao = cboPadrao.getValue();
        boolean is24v = cboTensao.getValue() == 1;

        // Both branches read the same tables and differ only in which map instance they use and
        // which key family they write.
        if (isModuloGas) {

            MotorMapa motorMapa = MotorMapaGasFactory.getInstance();

            if (is24v) {
                // All twelve keys are written in the same order in each of the four branches, each
                // with false as the third argument.
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PROPORCIONAL,  tabela_proporcional_24V[padrao],    false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_INTEGRATIVO,   tabela_integrativo_24V[padrao],     false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DERIVATIVO,    tabela_derivativo_24V[padrao],      false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DEADBAND,      tabela_tolerancia_24V[padrao],      false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR,   tabela_mola_fechar_24V[padrao],     false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR,    tabela_mola_abrir_24V[padrao],      false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR,     tabela_max_duty_24V[padrao],  false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR,    tabela_min_duty_24V[padrao],  false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PASSOS,         tabela_step_24V[padrao],             false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_TEMPO_PID,      tabela_tempo_pid_24V[padrao],        false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO,     tabela_max_integrativo_24V[padrao],false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO,     tabela_min_integrativo_24V[padrao],false);
            } else {
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PROPORCIONAL,  tabela_proporcional_12V[padrao],     false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_INTEGRATIVO,   tabela_integrativo_12V[padrao],      false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DERIVATIVO,    tabela_derivativo_12V[padrao],       false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DEADBAND,      tabela_tolerancia_12V[padrao],       false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR,   tabela_mola_fechar_12V[padrao],      false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR,    tabela_mola_abrir_12V[padrao],       false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR,     tabela_max_duty_12V[padrao],   false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR,    tabela_min_duty_12V[padrao],   false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PASSOS,         tabela_step_12V[padrao],              false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_TEMPO_PID,      tabela_tempo_pid_12V[padrao],         false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO,     tabela_max_integrativo_12V[padrao], false);
                motorMapa.set(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO,     tabela_min_integrativo_12V[padrao], false);
            }

        } else {

            MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();

            if (is24v) {
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PROPORCIONAL,  tabela_proporcional_24V[padrao],   false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_INTEGRATIVO,   tabela_integrativo_24V[padrao],    false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DERIVATIVO,    tabela_derivativo_24V[padrao],     false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DEADBAND,      tabela_tolerancia_24V[padrao],     false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR,   tabela_mola_fechar_24V[padrao],    false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR,    tabela_mola_abrir_24V[padrao],     false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR,     tabela_max_duty_24V[padrao], false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR,    tabela_min_duty_24V[padrao], false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PASSOS,         tabela_step_24V[padrao],            false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_TEMPO_PID,      tabela_tempo_pid_24V[padrao],       false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO,     tabela_max_integrativo_24V[padrao],false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO,     tabela_min_integrativo_24V[padrao],false);
            } else {
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PROPORCIONAL,  tabela_proporcional_12V[padrao],   false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_INTEGRATIVO,   tabela_integrativo_12V[padrao],    false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DERIVATIVO,    tabela_derivativo_12V[padrao],     false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_DEADBAND,      tabela_tolerancia_12V[padrao],     false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR,   tabela_mola_fechar_12V[padrao],    false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR,    tabela_mola_abrir_12V[padrao],     false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR,     tabela_max_duty_12V[padrao], false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR,    tabela_min_duty_12V[padrao], false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_PASSOS,         tabela_step_12V[padrao],            false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_TEMPO_PID,      tabela_tempo_pid_12V[padrao],       false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO,     tabela_max_integrativo_12V[padrao],false);
                motorMapa.set(MapaEnum.SPEED_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO,     tabela_min_integrativo_12V[padrao],false);
            }
        }

        // The choices are stored only after the writes, so a dialog closed without confirming
        // keeps the previous remembered values.
        ultimaOpcaoTensao = cboTensao.getValue();
        ultimaOpcaoPadrao = cboPadrao.getValue();

        fechar();
    }

    /**
     * The dialog is hidden rather than disposed, which releases the modal block in abrir.
     */
    private void fechar() {
        tela.setVisible(false);
    }
}
