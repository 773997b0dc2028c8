/*
 * Builds the settings page for the minimum water level shutdown: an on/off check, a percentage
 * field and an info note on when the protection starts, all in the same five-column form as the
 * other protection pages. Each helper stores the control it creates in a field and returns it to
 * criarPanelConteudo. So chkAguaMinLigDeslig and txtAguaMin are set only after the content has
 * been built.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_NivelMinAgua extends PanelOpcao {
    private CheckCampo chkAguaMinLigDeslig;
    private TxtInt txtAguaMin;

    /**
     * Label column, gap, control column, gap, unit column. The check spans columns 3 to 5, and the
     * note spans all five.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoProtecoesMotor_NivelMinAgua() {
        super("Proteções do motor", "Nível de água mínimo", ItemOpcaoCor.VERDE_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        builder.border(Borders.DIALOG);

        // The empty label keeps column 1 blank, so the check aligns with the percentage field
        // below it.
        builder.append("", criarCheckAguaMinLigDeslig(), 3);
        builder.append("<html>Desligar o motor se permanecer 5 segundo abaixo de</html>", criarCampoAguaMin(),
                new JLabel("%"));

        builder.append(criarPanelAvisoAguaMin(), 5);

        return builder.getPanel();

    }

    private CheckCampo criarCheckAguaMinLigDeslig() {
        chkAguaMinLigDeslig = new CheckCampo("Ativar proteção").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN_LIG_DESLIG);

        return chkAguaMinLigDeslig;
    }

    private TxtInt criarCampoAguaMin() {
        // Bounded at 1 to 100 percent with steps of 1. It uses the same MapaEnum entry as the
        // water row on the combined protections page.
        txtAguaMin = new TxtInt(3).minMax(1, 100).setIncrDescr(1).format("#0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_NIVEL_AGUA_MIN);

        return txtAguaMin;
    }

    private JPanel criarPanelAvisoAguaMin() {
        // The first column is skipped to indent the note, with the icon in column 2 and the text
        // in column 4. The text has no html wrapper, so it stays on a single line.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("A proteção inicia após 10 segundos com o motor ligado");

        return builder.getPanel();
    }
}
