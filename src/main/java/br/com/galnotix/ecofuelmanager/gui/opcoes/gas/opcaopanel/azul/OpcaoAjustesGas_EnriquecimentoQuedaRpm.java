/*
 * Builds a form for the enrichment function that acts when the engine's RPM drops. It has an
 * on/off checkbox, an explanatory info block and four numeric fields, for RPM tolerance, stable
 * time, valve opening rate and minimum drop speed. Each control is bound to its own gas map key
 * through setCampoMapa and carries its own allowed range and increment. The form uses five
 * columns: a right-aligned label, a gap, the field, a gap and a unit label. Separators divide the
 * rows.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul;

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

public class OpcaoAjustesGas_EnriquecimentoQuedaRpm extends PanelOpcao {

    private CheckCampo chkLigDeslig;
    private TxtInt txtTolerancia;
    private TxtDouble txtTempoEstavel;
    private TxtInt txtAbertura;
    private TxtInt txtVelocidadeMin;

    /**
     * The columns are the label (260dlu, right-aligned), a 4dlu gap, the field (preferred width),
     * a 4dlu gap and the unit (150dlu).
     */
    private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

    public OpcaoAjustesGas_EnriquecimentoQuedaRpm() {
        super("Ajustes do gás", "Enriquecimento por queda RPM", ItemOpcaoCor.AZUL);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

        builder.border(Borders.DIALOG);

        // An empty label followed by a span of 3 places the checkbox across the field, gap and
        // unit columns. The info panel on the next line spans all 5 columns.
        builder.append("", criarCheckLigDeslig(), 3);
        builder.append(criarPanelAvisoAtivado(), 5);

        builder.appendSeparator();

        // Each three-argument append fills the label, field and unit columns of one row, and the
        // HTML label wraps the long description onto several lines.
        builder.append("<html>Faixa de rotação que o sistema vai considerar que o motor permanece"
                + "<br/>estável. Tanto para cima como para baixo em relação a rotação"
                + "<br/>nominal de trabalho</html>", criarCampoTolerancia(), new JLabel("rpm"));
        
        builder.appendSeparator();

        builder.append("<html>Tempo que o motor deve permanecer dentro da faixa de rotação estável"
                + "<br/>para que ocorra uma atuação da função de enriquecimento</html>", criarCampoTempoEstavel(), new JLabel("segundos"));
        
        builder.appendSeparator();

        builder.append("<html>Velocidade de abertura do TBI Trim Valve em relação"
                + "<br/>proporcional para uma queda de rotação de -100 rpm por segundo</html>", criarCampoAbertura(), new JLabel("% por segundo"));
        
        builder.appendSeparator();

        builder.append("<html>Iniciar enriquecimento somente após uma velocidade de queda de rotação"
                + "<br/>maior que</html>", criarCampoVelocidadeMin(), new JLabel("rpm por segundo"));

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoAtivado() {

        ImageIcon img = new ImageIcon(this.getClass().getResource("/images/info.png"));
        // The first column (135dlu) indents the icon and text, and the first row (3dlu) adds space
        // above them.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref"));

        // Skipping the spacer row and the indent column makes the icon land in column 2.
        // appendTitle then places the text after the gap.
        builder.nextRow();
        builder.nextColumn();
        builder.append(new JLabel(img));

        builder.appendTitle("<html>Esta função auxilia na recuperação da rotação nominal do motor quando ocorre"
                + "<br/>o acionamento de uma carga elétrica muito grande. Opera de forma a abrir"
                + "<br/>rapidamentea o TBI Trim Valve na tentativa de gerar"
                + "<br/>um rápido enriquecimento da mistura. Altamente recomendado o uso quando"
                + "<br/>operando em modo ilha. Por proteção, esta função somente atua depois de o"
                + "<br/>motor ter atingido a rotação nominal uma vez. Caso a rotação se torne menor que"
                + "<br/>o valor configurado como rotação de marcha lenta, essa função deixa de atuar e"
                + "<br/>aguardará novamente o motor atingir a rotação nominal para voltar a atuar.</html>");

        return builder.getPanel();
    }

    private CheckCampo criarCheckLigDeslig() {
        CheckCampo chk = new CheckCampo("Ativado").setCampoMapa(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_LIG_DESLIG);
        chkLigDeslig = chk;
        return chk;
    }

    private TxtInt criarCampoTolerancia() {
        // Tolerance band of 10..120 rpm above or below the nominal speed, in steps of 1.
        TxtInt txt = new TxtInt(3)
                .minMax(10, 120).setIncrDescr(1).format("#0")
                .setCampoMapa(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TOLERANCIA);
        txtTolerancia = txt;
        return txt;
    }
    
    private TxtDouble criarCampoTempoEstavel() {
        // Stable time of 0.1..5 seconds in steps of 0.1, displayed with two decimals.
        TxtDouble txt = new TxtDouble(1, 2)
                .minMax(.1, 5).setIncrDescr(.1).format("#0.00")
                .setCampoMapa(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_TEMPO_ESTAVEL);
        txtTempoEstavel = txt;
        return txt;
    }
    
   private TxtInt criarCampoAbertura() {
        // Opening rate of 1..100 percent per second, with the scale referred to a drop of 100 rpm
        // per second.
        TxtInt txt = new TxtInt(3)
                .minMax(1, 100).setIncrDescr(1).format("#0")
                .setCampoMapa(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_ABERTURA);
        txtAbertura = txt;
        return txt;
    }
   
    private TxtInt criarCampoVelocidadeMin() {
        // The range is negative (-500..-10) because the value is a rate at which RPM falls. It
        // moves in steps of 10.
        TxtInt txt = new TxtInt(3)
                .minMax(-500, -10).setIncrDescr(10).format("#0")
                .setCampoMapa(MapaEnum.GAS_ENRIQUECIMENTO_QUEDA_RPM_VELOCIDADE_MIN);
        txtVelocidadeMin = txt;
        return txt;
    }

}
