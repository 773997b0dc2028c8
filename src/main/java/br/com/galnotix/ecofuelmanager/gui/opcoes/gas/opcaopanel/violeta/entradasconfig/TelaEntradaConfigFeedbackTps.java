/*
 * Shows a modal dialog for one gas input, numbered by pos, that maps two voltage readings to two
 * throttle-position percentages. The constructor builds the header, the four fields and the
 * buttons, then loads the values. Each field's initial value comes from
 * MotorMapaGasFactory.getBasedMapa() and its current value from getInstance(), under keys of the
 * form GAS_ENTRADA_<pos>_X0. While the user edits, the tratar methods keep the two voltages apart
 * and keep Y0 below Y1. Confirmar writes all four values back to getInstance() and hides the
 * dialog, while Esc and Cancelar hide it without writing.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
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

public class TelaEntradaConfigFeedbackTps {

    private JDialog tela;
    private TxtDouble txtX0;
    private TxtDouble txtX1;
    private TxtInt txtY0;
    private TxtInt txtY1;

    private JButton botaoConfirmar;
    private JButton botaoCancelar;

    /**
     * Input number used in the title and in every MapaEnum key. MapaEnum.valueOf throws
     * IllegalArgumentException when no constant such as GAS_ENTRADA_<pos>_X0 exists, so pos must
     * name a defined input.
     */
    private int pos;

    public TelaEntradaConfigFeedbackTps(Window parent, int pos) {
        this.pos = pos;
        // One column and three rows: header, data panel and buttons, with only the data row
        // allowed to grow.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
        builder.append(criarPanelCabecalho());
        // criarPanelDados assigns txtX0 to txtY1 as a side effect, so it must run before
        // carregarDados at the end of the constructor.
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());
        tela = new JDialog(parent);
        tela.setTitle("Configurar Entrada " + pos);
        tela.add(builder.getPanel());
        tela.setModal(true);
        tela.setResizable(false);
        // Closing from the title bar disposes the window. Esc, Cancelar and Confirmar only hide
        // it, through fechar.
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        tratarEscFechar();
        carregarDados();
    }

    private void tratarEscFechar() {
        // Esc is bound on the root pane for the whole focused window, so it closes the dialog
        // whichever field has focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    public void abrir(){
        // The dialog is modal, so this call blocks the caller until the dialog is hidden.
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
        final JLabel label = new JLabel("Feedback TPS");
        final Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Eleven columns hold two label-field-unit groups per row. X0 with Y0 reads as one
        // sentence, and X1 with Y1 as the next.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref, 10dlu, pref, 4dlu, pref, 4dlu, pref"));
        builder.append("Em", criarCampoX0(), new JLabel("Volts"));
        builder.append("representa", criarCampoY0(),new JLabel("% de posição da borboleta"));
        builder.append("Em", criarCampoX1(), new JLabel("Volts"));
        builder.append("representa", criarCampoY1(),new JLabel("% de posição da borboleta"));

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private TxtDouble criarCampoX0() {
        // Voltage from 0 to 5 V in steps of 0.02. tratarX0 runs only when this field loses focus,
        // so a typed value is not compared with X1 until the user leaves the field.
        final TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0D, 5D)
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
                .minMax(0D, 5D)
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

    private TxtInt criarCampoY0() {
        // Y0 spans 0 to 99 and Y1 spans 1 to 100, so the one-step pushes in tratarY0 and tratarY1
        // stay in range. Y0 at 99 gives Y1 100, and Y1 at 1 gives Y0 0.
        final TxtInt txt = new TxtInt(3)
                .minMax(0, 99)
                .setIncrDescr(1)
                .format("#0");
        // The percentages are reconciled through the field's change trigger, not on focus loss as
        // the voltages are.
        txt.setGatilhoAteracaoValor(this::tratarY0);
        this.txtY0 = txt;
        return txt;
    }

    private TxtInt criarCampoY1() {
        final TxtInt txt = new TxtInt(3)
                .minMax(1, 100)
                .setIncrDescr(1)
                .format("#0");
        txt.setGatilhoAteracaoValor(this::tratarY1);
        this.txtY1 = txt;
        return txt;
    }

    private JPanel criarPanelBotoes() {
        final FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The empty label fills the growing first column, which pushes the two buttons to the
        // right.
        builder.append(""); //espaço em branco
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());
        // Grouping columns 3 and 5 gives both buttons the same width.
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
                    // Enter on the focused button confirms later on the event thread, once the
                    // current key event has been handled.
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

    private void tratarX0(){
        // Only equality is corrected. If X0 equals X1, it moves 0.02 below X1, or 0.02 above when
        // X1 is 0. For example, both at 2.50 gives X0 2.48, and both at 0.00 gives X0 0.02. An X0
        // above X1 is left as entered.
        double x0 = txtX0.getValue();
        double x1 = txtX1.getValue();
        if( x0 == x1) {
            if(x1 == 0 ){
                x0 = x1 + 0.02D;
            }else {
                x0 = x1 - 0.02D;
            }
        }
        // The field is written back only when the value changed.
        if( txtX0.getValue() != x0){
            txtX0.setValue(x0);
        }
    }

    private void tratarX1(){
        // Mirror of tratarX0. An X1 equal to X0 moves 0.02 above it, or 0.02 below when X0 is 5.
        // For example, both at 5.00 gives X1 4.98.
        double x0 = txtX0.getValue();
        double x1 = txtX1.getValue();
        if( x0 == x1) {
            if(x0 == 5 ){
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
        // Y0 is kept strictly below Y1 by pushing Y1 up. For example, Y0 set to 60 with Y1 at 40
        // gives Y1 61.
        int y0 = txtY0.getValue();
        int y1 = txtY1.getValue();
        if( y0 >= y1){
            y1 = y0 + 1;
        }
        if( txtY1.getValue() != y1){
            try {
                // Y1's trigger is switched off during this write so tratarY1 does not run and push
                // back into Y0. The finally block turns it back on even if setValue throws.
                txtY1.setExecutarGatilhoAlteracaoValores(false);
                txtY1.setValue(y1);
            }finally {
                txtY1.setExecutarGatilhoAlteracaoValores(true);
            }

        }
    }

    private void tratarY1(){
        // Mirror for Y1. Y1 set to 30 with Y0 at 50 pulls Y0 down to 29, and the same trigger
        // suspension keeps tratarY0 from running.
        int y0 = txtY0.getValue();
        int y1 = txtY1.getValue();
        if( y0 >= y1){
            y0 = y1 - 1;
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
        // The based map supplies each field's initial value and the live instance supplies its
        // current value. The casts require Double for the X keys and Integer for the Y keys, or a
        // ClassCastException is thrown.
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        MotorMapa basedMapa = MotorMapaGasFactory.getBasedMapa();
        //X0
        txtX0.setValorInicial((Double) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X0")));
        txtX0.setValue((Double) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X0")));
        //X1
        txtX1.setValorInicial((Double) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1")));
        txtX1.setValue((Double) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1")));
        //Y0
        txtY0.setValorInicial((Integer) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y0")));
        txtY0.setValue((Integer) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y0")));
        //Y1
        txtY1.setValorInicial((Integer) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y1")));
        txtY1.setValue((Integer) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y1")));
    }

    private void confirmar() {
        // Writes go to the same instance carregarDados read from, and the field values are taken
        // as they stand, with no further check here.
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        //X0
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X0"), txtX0.getValue());
        //X1
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_X1"), txtX1.getValue());
        //Y0
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y0"), txtY0.getValue());
        //Y1
        motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_" + pos + "_Y1"), txtY1.getValue());

        // The dialog is only hidden, so abrir can show it again with its fields as last left,
        // because carregarDados runs only in the constructor.
        fechar();
    }

    private void fechar() {
        tela.setVisible(false);
    }

}
