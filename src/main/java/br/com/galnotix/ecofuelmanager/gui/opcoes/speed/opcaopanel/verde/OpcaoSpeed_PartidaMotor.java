/*
 * Builds the engine-start options screen as a green PanelOpcao. It has one decimal input for the
 * fixed TBI Speed opening percentage held while the engine starts, plus an info note on when that
 * opening is released. criarCampoAbertura stores the input in txtAbertura while criarPanelConteudo
 * appends its row.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoSpeed_PartidaMotor extends PanelOpcao {

    private TxtDouble txtAbertura;

    /**
     * Layout position.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoSpeed_PartidaMotor() {
        super("Ajustes de operação", "Partida do motor", ItemOpcaoCor.VERDE);
    }//Constructor

    /* (non-Javadoc)
     * @see br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao#criarPanelConteudo()
     */
    @Override
    protected JPanel criarPanelConteudo() {

        final FormLayout layout = new FormLayout(LAYOUT_POSITION);

        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The border is set after the rows here, unlike on the other screens; the border only
        // decorates the finished panel, so this order does not change the result.
        builder.append("Durante a partida do motor, manter o TBI Speed com abertura fixa de", criarCampoAbertura(), new JLabel("%"));
        builder.append(criarPanelAvisoPermanecePartida(), 5);
        builder.border(Borders.DIALOG);

        return builder.getPanel();

    }//criarPanelConteudo

    /**
     * @return TxtDouble
     */
    private TxtDouble criarCampoAbertura() {

        // minMax(0.0, 100.0) with setIncrDescr(0.5) and pattern "#0.0". TxtDouble(3, 1) lines up
        // with 100.0, which has three digits before the point and one after, and the 200 half-unit
        // increments from 0.0 reach 100.0.
        TxtDouble txt = new TxtDouble(3, 1).
                minMax(0.0d, 100.0d).
                setIncrDescr(0.5d).
                format("#0.0").
                setCampoMapa(MapaEnum.SPEED_PARTIDA_MOTOR_ABERTURA);
        txtAbertura = txt;
        return txt;

    }//criarCampoAbertura

    /**
     * @return JPanel
     */
    private JPanel criarPanelAvisoPermanecePartida() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        // Gives no row spec and makes no nextRow call, unlike the other note panels, so the
        // builder creates the content row itself. nextColumn still skips the 135dlu indent.
        final FormLayout layout = new FormLayout("135dlu, pref, 4dlu, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Permanece abertura de partida até 250 rpm antes da rotação objetivo de marcha lenta.</html>");
        return builder.getPanel();

    }//criarPanelAvisoPermanecePartida

}//OpcaoSpeed_PartidaMotor
