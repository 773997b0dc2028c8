/*
 * Builds the settings page for the exhaust gas temperature (EGT) cutoff, with an on/off check and
 * an integer limit field in a JGoodies form, followed by an indented info note. criarPanelConteudo
 * lays out each row by calling a helper. Each helper creates its control, stores it in a field and
 * returns it. So chkEgtMaxLigDeslig and txtEgtMax are set only once the content panel has been
 * built.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_Egt extends PanelOpcao {
    private TxtInt txtRpmMax;
    private CheckCampo chkMapLigDeslig;
    private TxtDouble txtMapMax;
    private TxtInt txtTempMax;
    private TxtInt txtTempArMax;
    private TxtDouble txtOleoMin;
    private CheckCampo chkEgtMaxLigDeslig;
    private TxtInt txtEgtMax;
    private CheckCampo chkBatLigDeslig;
    private TxtDouble txtBatMin, txtBatMax;
    private CheckCampo chkAguaMinLigDeslig;
    private TxtInt txtAguaMin;

    /**
     * JGoodies column spec: a right-aligned 260dlu label column, a 4dlu gap, a pref-width control
     * column, another gap, and a 150dlu column for the unit label. A span of 3 from column 3
     * covers columns 3 to 5, and a span of 5 covers the whole row.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoProtecoesMotor_Egt() {
        super("Proteções do motor", "Temperatura dos gases do escapamento - EGT", ItemOpcaoCor.VERDE_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        builder.border(Borders.DIALOG);

        // The empty label fills column 1, so the check lines up with the value field on the next
        // row.
        builder.append("", criarCheckEgtMaxLigDeslig(), 3);
        builder.append("<html>A ignição do motor será cortada e o motor desligado caso a<br/>" +
                        "temperatura dos gases do escapamento fique por mais<br/>" +
                        "que 5 segundos acima do limite de</html>",
                criarCampoEgtMax(), new JLabel("ºC"));

        builder.append(criarPanelAvisoSensorDesconectado(), 5);

        return builder.getPanel();
    }

    private CheckCampo criarCheckEgtMaxLigDeslig() {
        chkEgtMaxLigDeslig = new CheckCampo("Ativar proteção").
                setCampoMapa(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX_LIG_DESLIG);

        return chkEgtMaxLigDeslig;
    }

    private TxtInt criarCampoEgtMax() {
        // Passes the 300 to 1000 range, the step of 10 and a grouping pattern, and binds the field
        // to the same MapaEnum entry used by the combined protections page.
        txtEgtMax = new TxtInt(4).minMax(300, 1000).setIncrDescr(10).format("#,##0").
                setCampoMapa(MapaEnum.GAS_LIMITADORES3_LIMITADOR_EGT_MAX);

        return txtEgtMax;
    }

    private JPanel criarPanelAvisoSensorDesconectado() {
        // Loaded from the classpath root; if the image is missing, getResource returns null and
        // the ImageIcon constructor throws.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        // nextColumn skips the 135dlu column to indent the note. The icon lands in column 2, and
        // because append moves past the gap column, the title text lands in column 4.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Proteção não atua caso o sensor seja desconectado.</html>");

        return builder.getPanel();
    }
}
