/*
 * Builds the idle-speed options screen as a green PanelOpcao. Its form has two integer inputs: the
 * minimum seconds the engine stays at idle before the acceleration ramp, and the idle target rpm.
 * A full-width warning about the green-with-black-stripe wire follows them. criarPanelConteudo
 * calls each criarCampo method while appending its row, and those methods store the inputs in
 * txtLentaAte and txtLentaObjetivo.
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

public class OpcaoSpeed_MarchaLenta extends PanelOpcao {

    private TxtInt txtLentaAte;
    private TxtInt txtLentaObjetivo;

    /**
     * Layout position.
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoSpeed_MarchaLenta() {
        super("Ajustes de operação", "Marcha lenta do motor", ItemOpcaoCor.VERDE);
    }//Constructor

    /* (non-Javadoc)
     * @see br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao#criarPanelConteudo()
     */
    @Override
    protected JPanel criarPanelConteudo() {

        // Five columns: a right-aligned 260dlu label column, which holds a two-line HTML label,
        // then the input and a 150dlu unit column, with 4dlu gaps between.
        final FormLayout layout = new FormLayout(LAYOUT_POSITION);

        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.border(Borders.DIALOG);
        builder.append("<html>Tempo mínimo que o motor deve permanecer em marcha<br/>lenta antes de iniciar a rampa de aceleração</html>", criarCampoLentaAte(), new JLabel("segundos"));

        builder.append("Rotação objetivo de Marcha lenta", criarCampoLentaObjetivo(), new JLabel("rpm"));
        // A span of 5 lets the warning take the whole row instead of being squeezed into one
        // column.
        builder.append(criarPanelAvisoFioVerdeTarjaPreta(), 5);

        return builder.getPanel();
    }//criarPanelConteudo

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoLentaAte() {

        // minMax(1, 240) with setIncrDescr(1). TxtInt(3) lines up with the three digits of 240.
        TxtInt txt = new TxtInt(3).
                minMax(1, 240).
                setIncrDescr(1).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_PARTIDA_MOTOR_LENTA_TEMPO_MINIMO);

        txtLentaAte = txt;
        return txt;

    }//criarCampoLentaAte

    /**
     * @return TxtInt
     */
    private TxtInt criarCampoLentaObjetivo() {

        // minMax(500, 1500) with setIncrDescr(50). Both bounds are multiples of 50, so 500 reaches
        // 1500 in 20 increments, and TxtInt(4) lines up with the four digits of 1500.
        TxtInt txt = new TxtInt(4).
                minMax(500, 1500).
                setIncrDescr(50).
                format("#0").
                setCampoMapa(MapaEnum.SPEED_LENTA_MOTOR_RPM_OBJETIVO);

        txtLentaObjetivo = txt;
        return txt;

    }//criarCampoLentaObjetivo

    /**
     * @return JPanel
     */
    private JPanel criarPanelAvisoFioVerdeTarjaPreta() {

        // Builds the same wire warning as OpcaoSpeed_OperacaoMotor as a separate panel. A missing
        // /images/aviso.png makes getResource return null and ImageIcon throw a
        // NullPointerException.
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        final FormLayout layout = new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>O fio VERDE COM TARJA PRETA indica ao módulo ECOFUEL SPEED se deve permanecer<br/>em marcha lenta ou em rotação nominal de operação. Para indicar ao módulo a ordem<br/>de permanecer em marcha lenta, esse fio deve ser aterrado.<br/>Caso permaneça aberto ou desconectado, o módulo ECOFUEL SPEED entenderá que deve<br/>manter a rotação nominal de operação.</html>");
        return builder.getPanel();

    }//criarPanelAvisoFioVerdeTarjaPreta

}//OpcaoSpeed_MarchaLenta
