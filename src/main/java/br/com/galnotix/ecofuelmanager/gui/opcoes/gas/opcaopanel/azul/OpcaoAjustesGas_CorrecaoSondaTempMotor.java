/*
 * Shows and edits a line chart of lambda-probe correction indexed by engine temperature, with one
 * point per temperature limiter entry. The chart starts with narrowband settings. Before each map
 * load, eventoAntesCarregarMapa reads the probe type from the gas map. When that type differs from
 * ultimaSonda, popularItensGrafico reconfigures the chart's edit field, axes, quick-adjust mode
 * and bound map key, then rebuilds the points, and the dataset is refreshed. ultimaSonda is the
 * only state carried between loads.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.SondaLamdaEnum;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterBase;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterItem;
import br.com.galnotix.ecofuelmanager.data.limiter.TemperaturaLimiter;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.GraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ItemGraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido.TipoAjusteRapidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class OpcaoAjustesGas_CorrecaoSondaTempMotor extends PanelOpcao {

    private GraficoLinha grafico;
    private List<ItemGraficoLinha> itens;
    /**
     * Starts null so the first map load always counts as a probe change, because the value read
     * from SondaLamdaEnum.values() is never null.
     */
    private SondaLamdaEnum ultimaSonda = null;

    public OpcaoAjustesGas_CorrecaoSondaTempMotor() {
        super("Ajustes do gás", "Correção de sonda por temperatura do motor", ItemOpcaoCor.AZUL);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "fill:pref:grow"));

        builder.add(criarGrafico());

        // Runs after the chart panel is added, so a point is selected as soon as the content is
        // shown.
        grafico.selecionarPrimeiroItem();

        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JPanel criarGrafico() {
        itens = new ArrayList<>();
        // Integer edit field limited to -495..495 in steps of 5, shown with a fixed sign; it
        // matches the narrowband field set in popularItensGrafico.
        TxtInt txtCampo = new TxtInt(3)
                .minMax(-495, 495).setIncrDescr(5).format("#0").fixedSignal()
                .setUsoGrade();
        // The itens list passed here is later cleared and refilled in place by popularItensGrafico
        // rather than replaced.
        grafico = new GraficoLinha("Temperatura do motor (ºC)", "---", txtCampo, itens, -5, 5, TipoAjusteRapidoEnum.SONDA_NARROW_CORRECAO);
        grafico.definirValoresY(true, "#0", true);
        grafico.definirUnidadesTitulo("ºC", "mV");
        return grafico.getPanel();
    }

    private void popularItensGrafico() {
        // Depends on ultimaSonda having been set first, as eventoAntesCarregarMapa does. Any probe
        // type other than the two handled leaves the previous chart configuration in place but
        // still rebuilds the points.
        switch (ultimaSonda) {
            case NARROWBAND:
                grafico.setCampoEdicao(new TxtInt(3)
                        .minMax(-495, 495).setIncrDescr(5).format("#0").fixedSignal()
                        .setUsoGrade());
                grafico.recriarGrafico("Temperatura do motor (ºC)", "Correção de sonda (mV)", -5.0, 5.0, TipoAjusteRapidoEnum.SONDA_NARROW_CORRECAO);
                grafico.definirValoresY(true, "#0", true);
                grafico.definirUnidadesTitulo("ºC", "mV");
                grafico.setCampoMapa(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_NARROW, MotorMapaGasFactory.getInstance());

                break;
            case WIDEBAND:
                grafico.setCampoEdicao(new TxtDouble(1, 2)
                        .minMax(-.99, .99).setIncrDescr(0.01).format("#0.00").fixedSignal()
                        .setUsoGrade());
                // The wideband chart spans -0.5..0.5, while its edit field accepts -0.99..0.99 in
                // steps of 0.01.
                grafico.recriarGrafico("Temperatura do motor (ºC)", "Correção de sonda (λ)", -0.5, 0.5, TipoAjusteRapidoEnum.SONDA_WIDE_CORRECAO);
                grafico.definirValoresY(false, "#0.00", true);
                grafico.definirUnidadesTitulo("ºC", "λ");
                grafico.setCampoMapa(MapaEnum.GAS_CORR_SONDA_TEMP_MOTOR_WIDE, MotorMapaGasFactory.getInstance());

                break;
        }
        // Each temperature step from TemperaturaLimiter becomes one point, labelled with its
        // formatted value at its position, with a starting y of 0.0.
        itens.clear();
        LimiterBase limiter = new TemperaturaLimiter();
        List<LimiterItem> limiterItens = limiter.getItens();
        for (LimiterItem limiterItem : limiterItens) {
            itens.add(new ItemGraficoLinha(limiterItem.getValorFormatado(), 0.0, limiterItem.getPosicao()));
        }
    }

    @Override
    public void eventoAntesCarregarMapa() {
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        // The stored map value is cast to int and used as an enum ordinal. For example, 1.0
        // selects values()[1]. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        SondaLamdaEnum sonda = SondaLamdaEnum.values()[(int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];

        boolean atualizarMapa = false;

        if (sonda != ultimaSonda) {
            atualizarMapa = true;
        }

        // The chart is rebuilt only when the probe type changes. Reloading a map with the same
        // type leaves the chart as it is.
        if (atualizarMapa) {
            ultimaSonda = sonda;
            popularItensGrafico();
            grafico.atualizarDataset();
        }
    }

    @Override
    public void eventoFechar() {
        // Resets the selection to the first point so the panel reopens at the start of the chart.
        grafico.selecionarPrimeiroItem();
    }

}
