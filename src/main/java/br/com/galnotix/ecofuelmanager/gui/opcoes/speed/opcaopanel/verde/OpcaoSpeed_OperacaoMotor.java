/*
 * Builds the engine-operation options screen as a green PanelOpcao. It has one integer input for
 * the target rpm during operation, followed by two full-width notes. The first note explains when
 * the nominal-rpm output switches on and off, and the second is the same wire warning shown on the
 * idle screen. criarPanelConteudo appends these in that order, and criarCampoOperacao stores its
 * input in txtOperacao as it returns it.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoSpeed_OperacaoMotor extends PanelOpcao {

    private TxtInt txtOperacao;

    /**
     * Layout position.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoSpeed_OperacaoMotor() {
        super("Ajustes de operação", "Operação do motor", ItemOpcaoCor.VERDE);
    }//Constructor

    /* (non-Javadoc)
     * @see br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao#criarPanelConteudo()
     */
    @Override
    protected JPanel criarPanelConteudo() {

        // Uses the same five-column spec as the idle and ramp screens: label, gap, input, gap,
        // unit.
        final FormLayout layout = new FormLayout(LAYOUT_POSITION);

        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.border(Borders.DIALOG);

        builder.append("Rotação objetivo para o motor em operação", criarCampoOperacao(), new JLabel("rpm"));
        // A span of 5 covers the label, gap, input and unit columns, so each note takes a whole
        // row below the input.
        builder.append(criarPanelAviso(), 5);
        builder.append(criarPanelAvisoFioVerdeTarjaPreta(), 5);

        return builder.getPanel();

    }//criarPanelConteudo

    /**
     * @return JPanel
     */
    private JPanel criarPanelAviso() {

        // This panel uses info.png instead of aviso.png. If the resource is absent, getResource
        // returns null and the ImageIcon constructor fails with a NullPointerException.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        final FormLayout layout = new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        // The ±100 rpm band and the 2-second hold are text for the user only; nothing in this
        // class checks them.
        builder.appendTitle("<html>A saida que indica o motor ter atingido a ROTAÇÃO NOMINAL ou RPM ESTAVEL,<br/>é automaticamente acionada sempre após uma rampa de aceleração e o motor<br/>atingir a rotação nominal com uma tolerancia de ± 100 rpm e permanecer dentro<br/>desta faixa por pelo menos 2 segundos. Somente será desativada quando o motor<br/>iniciar a rampa de desaceleração ou o motor desligar.</html>");
        return builder.getPanel();

    }//criarPanelAviso

    /**
     * @return JPanel
     */
    private JPanel criarPanelAvisoFioVerdeTarjaPreta() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        final FormLayout layout = new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>O fio VERDE COM TARJA PRETA indica ao módulo ECOFUEL SPEED se deve permanecer<br/>em marcha lenta ou em rotação nominal de operação. Para indicar ao módulo a ordem<br/>de permanecer em marcha lenta, esse fio deve ser aterrado.<br/>Caso permaneça aberto ou desconectado, o módulo ECOFUEL SPEED entenderá que deve<br/>manter a rotação nominal de operação.</html>");
        return builder.getPanel();

    }//criarPanelAvisoFioVerdeTarjaPreta

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoOperacao() {

        // minMax(500, 4000) with setIncrDescr(50). The lower bound equals the idle target's lower
        // bound while the upper bound rises from 1500 to 4000, and TxtInt(4) lines up with the
        // four digits of 4000.
        TxtInt txt = new TxtInt(4).
                minMax(500, 4000).
                setIncrDescr(50).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_RPM_OBJETIVO);
        txtOperacao = txt;
        return txt;

    }//criarCampoOperacao

}//OpcaoSpeed_OperacaoMotor
