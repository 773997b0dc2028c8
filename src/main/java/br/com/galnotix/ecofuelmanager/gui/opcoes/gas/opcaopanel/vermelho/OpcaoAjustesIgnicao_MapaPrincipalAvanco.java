/*
 * Builds the gas options form for ignition advance: three decimal fields, for cranking, idle and
 * rated-speed operation, each on a labeled row with an ºAPMS unit. criarPanelConteudo, the
 * PanelOpcao override, lays out each row as a right-aligned label, the field and the unit, calling
 * one creator per field. Each creator sets a TxtDouble's limits, setIncrDescr value and pattern,
 * binds it to its MapaEnum entry with setCampoMapa, keeps it in a field and returns it.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class OpcaoAjustesIgnicao_MapaPrincipalAvanco extends PanelOpcao {

    private TxtDouble txtPartidaMotor;
    private TxtDouble txtMarchaLenta;
    private TxtDouble txtOperacao;
    /**
     * Same five-column grid as the coil panel: a wide right-aligned label, a gap, the field, a gap
     * and the unit label, so each append call makes one row.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoAjustesIgnicao_MapaPrincipalAvanco() {
        super("Ajustes de ignição", "Mapa principal de avanço", ItemOpcaoCor.VERMELHO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        builder.border(Borders.DIALOG);

        builder.appendSeparator("Ponto de Ignição de trabalho do motor");
        builder.append("Durante a partida do motor utilizar avanço de ignição em", criarPartidaMotor(), new JLabel("ºAPMS"));
        builder.append("Durante a marcha lenta do motor utilizar avanço de ignição em", criarMarchaLenta(), new JLabel("ºAPMS"));
        builder.append("Quando em operação na rotação nominal, utilizar avanço de ignição em", criarOperacao(), new JLabel("ºAPMS"));

        return builder.getPanel();
    }

    /**
     * Cranking is capped at 25, while idle and operation allow up to 40; all three start at 0 and
     * share setIncrDescr 0.25 and pattern #0.00.
     */
    private TxtDouble criarPartidaMotor() {
        TxtDouble txt = new TxtDouble(2, 2).minMax(0d, 25d).setIncrDescr(0.25).format("#0.00").setCampoMapa(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_AVANCO);
        return txtPartidaMotor = txt;
    }

    private TxtDouble criarMarchaLenta() {
        TxtDouble txt = new TxtDouble(2, 2).minMax(0d, 40d).setIncrDescr(0.25).format("#0.00").setCampoMapa(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_AVANCO);
        return txtMarchaLenta = txt;
    }

    private TxtDouble criarOperacao() {
        TxtDouble txt = new TxtDouble(2, 2).minMax(0d, 40d).setIncrDescr(0.25).format("#0.00").setCampoMapa(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_AVANCO);
        return txtOperacao = txt;
    }

}
