/*
 * Builds the speed-PID transient-control options screen as a green PanelOpcao. Its content is a
 * JGoodies form with a warning box, then an overshoot section and an undershoot section, each with
 * rows for the proportional, integrative and derivative settings. criarPanelConteudo drives the
 * build: each row calls one criarCampo method, which configures a TxtDouble or TxtInt, stores it
 * in the matching field and returns it, and one criarPanelInfo method for an icon-and-text hint.
 * The six fields stay null until criarPanelConteudo has run, and each input is bound to its own
 * MapaEnum constant through setCampoMapa.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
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

public class OpcaoSpeed_ControleTransientes extends PanelOpcao {

    /**
     * Each of these inputs is assigned only inside its criarCampo method, so it refers to the same
     * object that was placed in the form row.
     */
    private TxtDouble txtOverProporcional;
    private TxtInt txtOverIntegrativo;
    private TxtDouble txtOverDerivativo;
    private TxtDouble txtUnderProporcional;
    private TxtInt txtUnderIntegrativo;
    private TxtDouble txtUnderDerivativo;

    /**
     * Layout position.
     */
    private final String LAYOUT_POSITION = "right:130dlu, 4dlu, pref, 4dlu, pref, 4dlu, 330dlu";

    public OpcaoSpeed_ControleTransientes() {
        super("Ajustes de operação", "Controle de transientes", ItemOpcaoCor.VERDE);
    }//Constructor

    /* (non-Javadoc)
     * @see br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao#criarPanelConteudo()
     */
    @Override
    protected JPanel criarPanelConteudo() {

        // Seven columns with 4dlu gaps between them: a right-aligned 130dlu label column, the
        // input, the unit label, and a 330dlu column for the hint panel. No row spec is given, so
        // DefaultFormBuilder adds rows as components are appended.
        final FormLayout layout = new FormLayout(LAYOUT_POSITION);
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.border(Borders.DIALOG);

        /*
         * Aviso: função disponível apenas para o modo SMART
         */
        builder.append(criarPanelAvisoFuncao(), 7);

        // The warning appended just above uses a span of 7, so it fills every column of its row,
        // gaps included. appendSeparator then starts a new full-width titled row.
        builder.appendSeparator("OVERSHOOT - aumento de rotação ocorrendo");
        // The label text goes in the label column, then the input, the unit and the hint panel in
        // columns 3, 5 and 7, with the builder skipping the gap columns. Calling
        // criarCampoOverProporcional here is what sets its field.
        builder.append("Intensificar o Proporcional em", criarCampoOverProporcional(), new JLabel("vezes"), criarPanelInfoOvershootProporcional());
        // The integrative row uses a TxtInt and the unit "nivel" instead of a multiplier, in line
        // with the Ki hint, which describes an intensity level.
        builder.append("Intensificar o Integrativo com", criarCampoOverIntegrativo(), new JLabel("nivel"), criarPanelInfoOvershootIntegrativo());
        builder.append("Intensificar o Derivativo em", criarCampoOverDerivativo(), new JLabel("vezes"), criarPanelInfoOvershootDerivativo());
        // The undershoot rows repeat the overshoot ranges and hints and differ only in the
        // MapaEnum constants their inputs are bound to.
        builder.appendSeparator("UNDERSHOOT - queda de rotação ocorrendo");
        builder.append("Intensificar o Proporcional em", criarCampoUnderProporcional(), new JLabel("vezes"), criarPanelInfoUndershootProporcional());
        builder.append("Intensificar o Integrativo com", criarCampoUnderIntegrativo(), new JLabel("nivel"), criarPanelInfoUndershootIntegrativo());
        builder.append("Intensificar o Derivativo em", criarCampoUnderDerivativo(), new JLabel("vezes"), criarPanelInfoUndershootDerivativo());

        return builder.getPanel();
    }//criarPanelConteudo

    /**
     * @return JPanel
     */
    private JPanel criarPanelAvisoFuncao() {

        // When the image is missing from the classpath, getResource returns null and the ImageIcon
        // URL constructor throws a NullPointerException, so the screen cannot be built without
        // /images/aviso.png.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        // The 135dlu first column indents the icon and text. The rows are a 3dlu top gap, the
        // content row and a 10dlu bottom gap.
        final FormLayout layout = new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref, 10dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // nextRow and nextColumn move the cursor past the top gap row and the indent column. The
        // icon then lands in column 2, and the text lands in column 4 after the builder steps over
        // the 4dlu gap.
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        // The explicit br tags make the JLabel's HTML text break into fixed lines. The 50 rpm band
        // is only shown to the user and is not used by this class.
        builder.appendTitle("<html>Disponível apenas para o modo SMART do Controle PID de velocidade.<br/>O controle de transientes apenas inicia após o motor atingir a rotação<br/>nominal de forma estável.<br/><br/>Caso a rotação esteja fora da faixa de +/- 50 rpm do objetivo, acima do<br/>objetivo e subindo ou abaixo do objetivo e caindo o controle entende que<br/>o motor está tendendo para um overshoot ou undershoot e atua no fator<br/>integrativo acumulado ao longo do tempo para forçar que o motor volte<br/>mais rapidamente para o objetivo de rotação desejado.</html>");
        return builder.getPanel();

    }//criarPanelAvisoFuncao

    /**
     * @return JPanel
     */
    private JPanel criarPanelInfoOvershootProporcional() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        // Uses the same layout pattern as the warning panel, but with a narrower 20dlu indent and
        // a 5dlu bottom gap, so the hint fits in the 330dlu column of its row.
        final FormLayout layout = new FormLayout("20dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Kp - valor multiplicativo direto ao proporcional configurado em uso.</html>");
        return builder.getPanel();

    }//criarPanelInfoOvershootProporcional

    /**
     * @return JPanel
     */
    private JPanel criarPanelInfoOvershootIntegrativo() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        final FormLayout layout = new FormLayout("20dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Ki - nível de intensidade para adequar mais rapidamente o novo valor<br/>para o integrativo acumulado no tempo. Quanto maior o valor, mais<br/>rápido tenta ajustar o novo valor para o fator integrativo acumulado.</html>");
        return builder.getPanel();

    }//criarPanelInfoOvershootIntegrativo

    /**
     * @return JPanel
     */
    private JPanel criarPanelInfoOvershootDerivativo() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        final FormLayout layout = new FormLayout("20dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Kd - valor multiplicativo direto ao derivativo configurado em uso.</html>");
        return builder.getPanel();

    }//criarPanelInfoOvershootDerivativo

    /**
     * @return JPanel
     */
    private JPanel criarPanelInfoUndershootProporcional() {

        // Builds the same icon, layout and Kp text as the overshoot helper. A fresh panel is
        // needed for each row because a Swing component can have only one parent.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        final FormLayout layout = new FormLayout("20dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Kp - valor multiplicativo direto ao proporcional configurado em uso.</html>");
        return builder.getPanel();

    }//criarPanelInfoUndershootProporcional

    /**
     * @return JPanel
     */
    private JPanel criarPanelInfoUndershootIntegrativo() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        final FormLayout layout = new FormLayout("20dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Ki - nível de intensidade para adequar mais rapidamente o novo valor<br/>para o integrativo acumulado no tempo. Quanto maior o valor, mais<br/>rápido tenta ajustar o novo valor para o fator integrativo acumulado.</html>");
        return builder.getPanel();

    }//criarPanelInfoUndershootIntegrativo

    /**
     * @return JPanel
     */
    private JPanel criarPanelInfoUndershootDerivativo() {

        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        final FormLayout layout = new FormLayout("20dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Kd - valor multiplicativo direto ao derivativo configurado em uso.</html>");
        return builder.getPanel();

    }//criarPanelInfoUndershootDerivativo

    /**
     * @return TxtDouble
     */
    private TxtDouble criarCampoOverProporcional() {

        // The chain passes 0.1 and 10.0 to minMax, 0.1 to setIncrDescr, and the pattern "#0.0".
        // The constructor pair (2, 1) lines up with the largest value 10.0, which has two digits
        // before the point and one after.
        TxtDouble txt = new TxtDouble(2, 1).
                minMax(0.1d, 10.0d).
                setIncrDescr(0.1d).
                format("#0.0").
                setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_PROPORCIONAL);
        txtOverProporcional = txt;
        return txt;

    }//criarCampoOverProporcional

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoOverIntegrativo() {

        // This is the integer counterpart: minMax(1, 90), setIncrDescr(1) and pattern "#0".
        // TxtInt(2) lines up with the two digits of 90.
        TxtInt txt = new TxtInt(2).
                minMax(1, 90).
                setIncrDescr(1).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_INTEGRATIVO);
        txtOverIntegrativo = txt;
        return txt;

    }//criarCampoOverIntegrativo

    /**
     * @return TxtDouble
     */
    private TxtDouble criarCampoOverDerivativo() {

        TxtDouble txt = new TxtDouble(2, 1).
                minMax(0.1d, 10.0d).
                setIncrDescr(0.1d).
                format("#0.0").
                setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_OVER_DERIVATIVO);
        txtOverDerivativo = txt;
        return txt;

    }//criarCampoOverDerivativo

    /**
     * @return TxtDouble
     */
    private TxtDouble criarCampoUnderProporcional() {

        TxtDouble txt = new TxtDouble(2, 1).
                minMax(0.1d, 10.0d).
                setIncrDescr(0.1d).
                format("#0.0").
                setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_PROPORCIONAL);
        txtUnderProporcional = txt;
        return txt;

    }//criarCampoUnderProporcional

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoUnderIntegrativo() {

        TxtInt txt = new TxtInt(2).
                minMax(1, 90).
                setIncrDescr(1).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_INTEGRATIVO);
        txtUnderIntegrativo = txt;
        return txt;

    }//criarCampoUnderIntegrativo

    /**
     * @return TxtDouble
     */
    private TxtDouble criarCampoUnderDerivativo() {

        // Mirrors criarCampoOverDerivativo with separate literals, so changing a range in one
        // section leaves the other unchanged.
        TxtDouble txt = new TxtDouble(2, 1).
                minMax(0.1d, 10.0d).
                setIncrDescr(0.1d).
                format("#0.0").
                setCampoMapa(MapaEnum.SPEED_CONTROLE_PID_RPM2_NEW_UNDER_DERIVATIVO);
        txtUnderDerivativo = txt;
        return txt;

    }//criarCampoUnderDerivativo

}//OpcaoSpeed_ControleTransientes
