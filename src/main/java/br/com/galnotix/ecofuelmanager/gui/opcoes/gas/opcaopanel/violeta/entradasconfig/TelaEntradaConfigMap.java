/*
 * Shows a modal dialog for one gas input, numbered by pos, that maps two voltages from an external
 * MAP sensor to two absolute pressures in bar. The constructor builds the header, the fields and
 * the buttons, then loads each field's initial value from getBasedMapa() and its current value
 * from getInstance(). While the user edits, the voltages are kept distinct and Y0 below Y1.
 * Confirmar writes all four values back and hides the dialog. The voltage keys
 * GAS_ENTRADA_<pos>_X0 and _X1 are the same ones the TPS dialog uses, while the pressures use
 * their own _Y0_MAP and _Y1_MAP keys.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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

public class TelaEntradaConfigMap {

    private JDialog tela;
    private TxtDouble txtX0;
    private TxtDouble txtX1;
    private TxtDouble txtY0;
    private TxtDouble txtY1;

    private JButton botaoConfirmar;
    private JButton botaoCancelar;

    /**
     * Input number used in the title and in every MapaEnum key. MapaEnum.valueOf throws
     * IllegalArgumentException when no matching GAS_ENTRADA_<pos>_... constant exists.
     */
    private int pos;

    public TelaEntradaConfigMap(Window parent, int pos) {
        this.pos = pos;
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
        builder.append(criarPanelCabecalho());
        // criarPanelDados assigns the four field references, so carregarDados can run only after
        // it, at the end of the constructor.
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());
        tela = new JDialog(parent);
        tela.setTitle("Configurar Entrada " + pos);
        tela.add(builder.getPanel());
        tela.setModal(true);
        tela.setResizable(false);
        // The title-bar close disposes the window. Esc, Cancelar and Confirmar only hide it,
        // through fechar.
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        tratarEscFechar();
        carregarDados();
    }

    private void tratarEscFechar() {
        // Binding Esc at window level closes the dialog whichever component has focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    public void abrir(){
        // The call blocks until the modal dialog is hidden.
        tela.setVisible(true);
    }

    private JPanel criarPanelCabecalho() {
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_inicial.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DIALOG);
        final JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.VIOLETA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        final JLabel label = new JLabel("Sensor MAP externo");
        final Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Two label-field-unit groups per row, so X0 pairs with Y0 on the first row and X1 with Y1
        // on the second.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref, 10dlu, pref, 4dlu, pref, 4dlu, pref"));
        builder.append("Em", criarCampoX0(), new JLabel("Volts"));
        builder.append("representa", criarCampoY0(),new JLabel("bar de pressão absoluta no sensor MAP externo"));
        builder.append("Em", criarCampoX1(), new JLabel("Volts"));
        builder.append("representa", criarCampoY1(),new JLabel("bar de pressão absoluta no sensor MAP externo"));

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private TxtDouble criarCampoX0() {
        // Voltage from 0.14 to 4.86 V in 0.02 steps. These are the same bounds tratarX0 and
        // tratarX1 test against when they choose which way to move.
        final TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0.14D, 4.86D)
                .setIncrDescr(0.02D)
                .format("#0.00");
        txt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                tratarX0();
            }
        });
        this.txtX0 = txt;
        return txt;
    }

    private TxtDouble criarCampoX1() {
        final TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0.14D, 4.86D)
                .setIncrDescr(0.02D)
                .format("#0.00")
                .setCampoMapa(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1"));
        txt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                tratarX1();
            }
        });
        this.txtX1 = txt;
        return txt;
    }

    private TxtDouble criarCampoY0() {
        // Y0 spans -1.0 to 5.9 bar and Y1 spans -0.9 to 6.0, offset by one 0.1 step. So Y1 = Y0 +
        // 0.1 and Y0 = Y1 - 0.1 stay in range: Y0 at 5.9 gives Y1 6.0, and Y1 at -0.9 gives Y0
        // -1.0.
        final TxtDouble txt = new TxtDouble(1,2)
                .minMax(-1D, 5.9D)
                .setIncrDescr(0.1D)
                .format("#0.00")
                .fixedSignal();
        // Pressures are reconciled through the field's change trigger, while voltages are
        // reconciled on focus loss.
        txt.setGatilhoAteracaoValor(this::tratarY0);
        this.txtY0 = txt;
        return txt;
    }

    private TxtDouble criarCampoY1() {
        final TxtDouble txt = new TxtDouble(1,2)
                .minMax(-0.9D, 6D)
                .setIncrDescr(0.1D)
                .format("#0.00")
                .fixedSignal();
        txt.setGatilhoAteracaoValor(this::tratarY1);
        this.txtY1 = txt;
        return txt;
    }

    private JPanel criarPanelBotoes() {
        final FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The empty label takes the growing column, which keeps the buttons at the right edge.
        builder.append(""); //espaço em branco
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());
        // Columns 3 and 5 are grouped so both buttons share one width.
        layout.setColumnGroups(new int[][]{{3, 5}});
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JButton criarBotaoConfirmar() {
        final JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter on the focused button confirms later on the event thread, after the
                    // key event finishes.
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });
        botao.addActionListener(e -> confirmar());
        this.botaoConfirmar = botao;
        return botao;
    }

    private JButton criarBotaoCancelar() {
        final JButton botao = new JButton("Cancelar");
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    /**
     * Runs when X0 loses focus and keeps the voltages apart. If they are equal, X0 is set 0.02
     * below X1, or 0.02 above when X1 is at the minimum of 0.14, e.g. both 2.50 gives X0 2.48. Only equality is
     * handled; the order is left as entered.
     */
    private void tratarX0(){
        double x0 = txtX0.getValue();
        double x1 = txtX1.getValue();
        if( x0 == x1) {
            if(x1 <= 0.14D ){
                x0 = x1 + 0.02D;
            }else {
                x0 = x1 - 0.02D;
            }
        }
        // The value is set only when the adjustment changed it.
        if( txtX0.getValue() != x0){
            txtX0.setValue(x0);
        }
    }

    /**
     * Mirror for X1: 0.02 above X0, or below when X0 is at the maximum of 4.86, e.g. both 1.00 gives X1 1.02.
     */
    private void tratarX1(){
        double x0 = txtX0.getValue();
        double x1 = txtX1.getValue();
        if( x0 == x1) {
            if(x0 >= 4.86D ){
                x1 = x0 - 0.02D;
            }else {
                x1 = x0 + 0.02D;
            }
        }
        if( txtX1.getValue() != x1){
            txtX1.setValue(x1);
        }
    }

    private void tratarY0(){
        // Y0 is kept strictly below Y1 by one 0.1 step. For example, Y0 raised to 2.0 with Y1 at
        // 1.5 gives Y1 2.1.
        double y0 = txtY0.getValue();
        double y1 = txtY1.getValue();
        if( y0 >= y1){
            y1 = y0 + 0.1D;
        }
        if( txtY1.getValue() != y1){
            try {
                // Y1's trigger is off during the write so tratarY1 does not fire and move Y0 back.
                // The finally block restores the trigger even when setValue throws.
                txtY1.setExecutarGatilhoAlteracaoValores(false);
                txtY1.setValue(y1);
            }finally {
                txtY1.setExecutarGatilhoAlteracaoValores(true);
            }

        }
    }

    private void tratarY1(){
        // Mirror for Y1. Y1 lowered to 1.0 with Y0 at 1.5 gives Y0 0.9, with tratarY0 suspended
        // during that write.
        double y0 = txtY0.getValue();
        double y1 = txtY1.getValue();
        if( y0 >= y1){
            y0 = y1 - 0.1D;
        }
        if( txtY0.getValue() != y0){
            try {
                txtY0.setExecutarGatilhoAlteracaoValores(false);
                txtY0.setValue(y0);
            }finally {
                txtY0.setExecutarGatilhoAlteracaoValores(true);
            }

        }
    }

    private void carregarDados() {
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        // Initial values come from the based map and current values from the live instance. All
        // four casts require Double, and the pressure keys carry the _MAP suffix.
        MotorMapa basedMapa = MotorMapaGasFactory.getBasedMapa();
        //X0
        txtX0.setValorInicial((Double) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X0")));
        txtX0.setValue((Double) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X0")));
        //X1
        txtX1.setValorInicial((Double) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1")));
        txtX1.setValue((Double) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1")));
        //Y0
        txtY0.setValorInicial((Double) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y0_MAP")));
        txtY0.setValue((Double) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y0_MAP")));
        //Y1
        txtY1.setValorInicial((Double) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y1_MAP")));
        txtY1.setValue((Double) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y1_MAP")));
    }

    private void confirmar() {
        // The four values are written as shown, with no range or order check beyond what the
        // fields and tratar methods enforce while editing.
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        //X0
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X0"), txtX0.getValue());
        //X1
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1"), txtX1.getValue());
        //Y0
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y0_MAP"), txtY0.getValue());
        //Y1
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y1_MAP"), txtY1.getValue());

        // The dialog is only hidden, so a later abrir shows the fields as last left, because
        // loading happens only in the constructor.
        fechar();
    }

    private void fechar() {
        tela.setVisible(false);
    }

}
