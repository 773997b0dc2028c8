/*
 * Builds the acceleration-ramp options screen as a green PanelOpcao. Its two integer inputs give,
 * in seconds, how long the ramp up to operation and the ramp down to idle last. criarPanelConteudo
 * appends one row per input, and the criarCampo methods store the inputs in txtAceleracao and
 * txtDesaceleracao.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoSpeed_RampaAceleracao extends PanelOpcao {

    private TxtInt txtAceleracao;
    private TxtInt txtDesaceleracao;

    /**
     * Layout position.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoSpeed_RampaAceleracao() {
        super("Ajustes de operação", "Rampa de aceleração", ItemOpcaoCor.VERDE);
    }//Constructor

    /* (non-Javadoc)
     * @see br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao#criarPanelConteudo()
     */
    @Override
    protected JPanel criarPanelConteudo() {

        // Uses the five-column spec shared with the other screens, whose 260dlu label column takes
        // the long ramp descriptions.
        final FormLayout layout = new FormLayout(LAYOUT_POSITION);
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.border(Borders.DIALOG);
        builder.append("Duração da rampa de aceleração para entrar em operação", criarCampoAceleracao(), new JLabel("segundos"));
        builder.append("Duração da rampa de desaceleração para estabilizar em marcha lenta", criarCampoDesaceleracao(), new JLabel("segundos"));

        return builder.getPanel();

    }//criarPanelConteudo

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoAceleracao() {

        // minMax(1, 250) with setIncrDescr(1) and pattern "#0". TxtInt(3) lines up with the three
        // digits of 250.
        TxtInt txt = new TxtInt(3).
                minMax(1, 250).
                setIncrDescr(1).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_RAMPA_ACELERACAO_TEMPO);
        txtAceleracao = txt;
        return txt;

    }//criarCampoAceleracao

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoDesaceleracao() {

        // Uses the same range as the acceleration input but is bound to
        // SPEED_RAMPA_ACELERACAO2_DESACELERACAO_TEMPO, a separate MapaEnum constant, so the two
        // durations are set independently.
        TxtInt txt = new TxtInt(3).
                minMax(1, 250).
                setIncrDescr(1).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_RAMPA_ACELERACAO2_DESACELERACAO_TEMPO);
        txtDesaceleracao = txt;
        return txt;

    }//criarCampoDesaceleracao

}//OpcaoSpeed_RampaAceleracao
