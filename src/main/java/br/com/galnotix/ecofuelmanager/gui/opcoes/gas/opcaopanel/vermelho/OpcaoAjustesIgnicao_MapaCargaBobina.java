/*
 * Builds the gas options form for ignition coil charge times: three decimal fields, for cranking,
 * idle and rated-speed operation, each on a labeled row with a millisecond unit.
 * criarPanelConteudo, the PanelOpcao override, lays out each row as a right-aligned label, the
 * field and a unit label, calling one creator per field. Each creator configures a TxtDouble with
 * its limits, setIncrDescr value and pattern, ties it to a MapaEnum entry through setCampoMapa,
 * stores it in its field and returns it for placement.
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
public class OpcaoAjustesIgnicao_MapaCargaBobina extends PanelOpcao {

    private TxtDouble txtPartidaMotor;
    private TxtDouble txtMarchaLenta;
    private TxtDouble txtOperacao;
    /**
     * Five columns: a right-aligned 260dlu label, a 4dlu gap, the field at preferred width, a 4dlu
     * gap, and a 150dlu unit label; each three-part append below fills one row across them.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoAjustesIgnicao_MapaCargaBobina() {
        super("Ajustes de ignição", "Mapa de carga de bobina", ItemOpcaoCor.VERMELHO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        builder.border(Borders.DIALOG);

        builder.appendSeparator("Tempos de carga das bobinas de ignição");
        builder.append("Durante a partida do motor", criarPartidaMotor(), new JLabel("milissegundos"));
        builder.append("Durante a marcha lenta do motor", criarMarchaLenta(), new JLabel("milissegundos"));
        builder.append("Quando em operação na rotação nominal", criarOperacao(), new JLabel("milissegundos"));

        return builder.getPanel();
    }

    /**
     * Cranking accepts 1 to 8, twice the 1 to 4 range used for idle and operation; all three share
     * setIncrDescr 0.2 and pattern #0.00.
     */
    private TxtDouble criarPartidaMotor() {
        TxtDouble txt = new TxtDouble(2, 2).minMax(1d, 8d).setIncrDescr(0.2).format("#0.00").setCampoMapa(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_DWELL);
        return txtPartidaMotor = txt;
    }

    private TxtDouble criarMarchaLenta() {
        TxtDouble txt = new TxtDouble(2, 2).minMax(1d, 4d).setIncrDescr(0.2).format("#0.00").setCampoMapa(MapaEnum.GAS_OPERACAO_MOTOR_LENTA_DWELL);
        return txtMarchaLenta = txt;
    }

    private TxtDouble criarOperacao() {
        TxtDouble txt = new TxtDouble(2, 2).minMax(1d, 4d).setIncrDescr(0.2).format("#0.00").setCampoMapa(MapaEnum.GAS_OPERACAO_MOTOR_OPERACAO_DWELL);
        return txtOperacao = txt;
    }
}
