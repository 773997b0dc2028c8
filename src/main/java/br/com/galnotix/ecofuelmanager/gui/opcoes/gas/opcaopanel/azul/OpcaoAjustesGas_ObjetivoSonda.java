/*
 * A Swing option panel for editing the gas-mode lambda probe target, stored in the gas engine map.
 * A combo chooses the target type. The single type shows one target field plus an optional
 * tolerance field. The other types show a line chart whose points come from a MAP or RPM limiter.
 * The chart is rebuilt only when the probe type or target type in the map differs from the pair
 * recorded at the last rebuild. The host's lifecycle calls drive this: eventoAntesCarregarMapa
 * rebuilds without loading values, carregarDadosDoMapa loads the fields and then picks the narrow
 * or wide target field, and eventoCarregar sets panel visibility and reloads the chart.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.ModoControleSondaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SondaLamdaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoObjetivoSondaEnum;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterBase;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterItem;
import br.com.galnotix.ecofuelmanager.data.limiter.MapLimiter;
import br.com.galnotix.ecofuelmanager.data.limiter.RpmObjetivoSondaLimiter;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.GraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ItemGraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido.TipoAjusteRapidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CampoMapa;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboItem;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel registered under the gas adjustments group with the blue option colour; the content is
 * built once by criarPanelConteudo.
 */
public class OpcaoAjustesGas_ObjetivoSonda extends PanelOpcao {

    private GraficoLinha grafico;

    private JPanel panelGrafico, panelUnico, panelToleranciaNarrow;

    private List<ItemGraficoLinha> itens;

    private ComboCampo cboTipo;
    private TxtInt txtObjetivoNarrow;
    private TxtDouble txtObjetivoWide;
    private TxtInt txtToleranciaNarrow;

    private JLabel lblObjetivoUnit;

    /**
     * Probe and target type the chart was last built for. Both start null, so the first
     * atualizarGrafico call always rebuilds, because SondaLamdaEnum.values() never yields null.
     */
    private SondaLamdaEnum ultimaSonda = null;
    private TipoObjetivoSondaEnum ultimoTipo = null;

    /**
     * The 120dlu right-aligned first column matches the one in criarPanelTipo, so the Tipo, target
     * and tolerance labels line up; the last column holds the unit label.
     */
    private final String LAYOUT_POSITION = "right:120dlu, 4dlu, pref, 4dlu, pref";

    public OpcaoAjustesGas_ObjetivoSonda() {
        super("Ajustes do gás", "Objetivo de sonda em operação", ItemOpcaoCor.AZUL);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "fill:min:grow",
                "pref, 3dlu, fill:min:grow"));

        // objetivo de sonda
        builder.append(criarPanelDados());
        builder.nextRow();

        // gráfico do objetivo
        builder.append(criarGrafico());
        // Selecting the first point requires grafico, which is only assigned inside criarGrafico
        // on the line above.
        grafico.selecionarPrimeiroItem();

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));

        // tipo de objetivo
        builder.append(criarPanelTipo());

        // Removes the builder's gap between rows, since each sub-panel already ends with its own
        // 3dlu row.
        builder.lineGapSize(Sizes.ZERO);

        // objetivo de sonda em operação
        builder.append(criarPanelUnico());
        builder.append(criarPanelToleranciaNarrow());

        return builder.getPanel();
    }

    private JPanel criarPanelTipo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "right:120dlu, 4dlu, 65dlu",
                "pref, 3dlu"));

        builder.append("Tipo", criarComboTipo());

        return builder.getPanel();
    }

    private JPanel criarPanelUnico() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION, "pref, 3dlu"));

        // The unit label is kept in a field because iniciarObjetivo replaces this initial "mV"
        // with "λ" or an empty string to match the probe.
        builder.append("Objetivo de sonda em operação", criarPanelObjetivo(), lblObjetivoUnit = new JLabel("mV"));

        panelUnico = builder.getPanel();
        return panelUnico;
    }

    private JPanel criarPanelToleranciaNarrow() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION, "pref, 3dlu"));

        builder.append("Tolerância", criarCampoToleranciaNarrow(), new JLabel("mV"));

        panelToleranciaNarrow = builder.getPanel();
        return panelToleranciaNarrow;
    }

    private ComboCampo criarComboTipo() {
        List<ComboItem> itens = new ArrayList<>();
        itens.add(new ComboItem("Único", TipoObjetivoSondaEnum.UNICO.getId()));
        itens.add(new ComboItem("por MAP", TipoObjetivoSondaEnum.MAP.getId()));
        itens.add(new ComboItem("por RPM", TipoObjetivoSondaEnum.RPM.getId()));

        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(itens));
        cbo.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_MAPA_UNICO);
        // Bound to the target-type map field; each value change runs tratarTipoObjetivo, which
        // toggles the panels and may rebuild the chart.
        cbo.setGatilhoAteracaoValor(this::tratarTipoObjetivo);

        cboTipo = cbo;

        return cbo;
    }

    private JPanel criarPanelObjetivo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, pref"));

        // The narrow and wide fields share one row, and iniciarObjetivo hides the one that does
        // not match the probe. As a result, the row shows one target field, or none while no probe
        // is recorded.
        builder.append(criarCampoObjetivoNarrow());
        builder.append(criarCampoObjetivoWide());

        return builder.getPanel();
    }

    private TxtInt criarCampoObjetivoNarrow() {
        // Narrowband target in millivolts: whole numbers from 200 to 1100, stepping by 5.
        TxtInt txt = new TxtInt(4)
                .minMax(200, 1100)
                .setIncrDescr(5)
                .format("#,##0")
                .setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_OBJETIVO_QUENTE_NARROW);

        txtObjetivoNarrow = txt;
        return txt;
    }

    private TxtDouble criarCampoObjetivoWide() {
        // Wideband target as lambda: two decimals from 0.75 to 2.4, stepping by 0.01.
        TxtDouble txt = new TxtDouble(1, 2)
                .minMax(0.75, 2.4)
                .setIncrDescr(0.01)
                .format("#0.00")
                .setCampoMapa(MapaEnum.GAS_CONTROLE_GAS2_SONDA_OBJETIVO_QUENTE_WIDE);

        txtObjetivoWide = txt;
        return txt;
    }

    private TxtInt criarCampoToleranciaNarrow() {
        // Tolerance in millivolts, 5 to 200. It is shown only by tratarTipoObjetivo's
        // single/STEP/narrowband condition.
        TxtInt txt = new TxtInt(3)
                .minMax(5, 200)
                .setIncrDescr(5)
                .format("#,##0")
                .setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_TOLERANCIA);

        txtToleranciaNarrow = txt;
        return txt;
    }

    private JPanel criarGrafico() {
        itens = new ArrayList<>();

        // Initial grid editor for the chart. popularItensGrafico swaps it for a probe-specific
        // editor whenever the chart is rebuilt.
        TxtInt txtCampo = new TxtInt(3).minMax(0, 99999).setIncrDescr(5)
                .format("#0").setUsoGrade();

        grafico = new GraficoLinha("MAP - Pressão no coletor de admissão (bar)", "---", txtCampo, itens, -5d, 5d,
                TipoAjusteRapidoEnum.SONDA_NARROW_CORRECAO);
        grafico.definirValoresY(true, "#0", true);
        grafico.definirUnidadesTitulo("ºC", "mV");

        JPanel panel = grafico.getPanel();
        // Hidden at creation; tratarTipoObjetivo shows it whenever the selected type is not the
        // single target.
        panel.setVisible(false);
        panelGrafico = panel;

        return panel;
    }

    private void popularItensGrafico() {
        if (ultimaSonda == null) return;

        // Only the RPM type uses the RPM limiter and axis title. Every other type, including the
        // single one, falls back to MAP points.
        TipoObjetivoSondaEnum tipo = TipoObjetivoSondaEnum.findById((Integer) MotorMapaGasFactory.getInstance().get(
                MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_MAPA_UNICO));
        LimiterBase limiter;
        String descricao;
        String unidadde;

        if (tipo == TipoObjetivoSondaEnum.RPM) {
            limiter = new RpmObjetivoSondaLimiter();
            descricao = "Rotação do motor (rpm)";
            unidadde = "rpm";
        } else {
            limiter = new MapLimiter();
            descricao = "MAP - Pressão no coletor de admissão (bar)";
            unidadde = "bar";
        }

        // atualizar campo de edição
        switch (ultimaSonda) {
            case NARROWBAND:
                grafico.setCampoEdicao(new TxtInt(4).minMax(200, 1100).setIncrDescr(5)
                        .format("#0").setUsoGrade());

                grafico.recriarGrafico(descricao, "Correção de sonda (mV)", -5d, 5d, TipoAjusteRapidoEnum.SONDA_NARROW);
                grafico.definirValoresY(true, "#0", false);
                grafico.definirUnidadesTitulo(unidadde, "mV");
                grafico.setCampoMapa(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_NARROW, MotorMapaGasFactory.getInstance());
                break;
            case WIDEBAND:
                grafico.setCampoEdicao(new TxtDouble(1, 2).minMax(0.75, 2.4).setIncrDescr(0.01)
                        .format("#0.00").setUsoGrade());

                grafico.recriarGrafico(descricao, "Correção de sonda (λ)", -0.5d, 0.5d, TipoAjusteRapidoEnum.SONDA_WIDE);
                grafico.definirValoresY(false, "#0.00", false);
                grafico.definirUnidadesTitulo(unidadde, "λ");
                grafico.setCampoMapa(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP0_WIDE, MotorMapaGasFactory.getInstance());
                break;
        }

        // recriar os pontos do gráfico conforme o limitador
        itens.clear();
        List<LimiterItem> limiterItens = limiter.getItens();
        for (LimiterItem limiterItem : limiterItens) {
            itens.add(new ItemGraficoLinha(limiterItem.getValorFormatado(), 0d, limiterItem.getPosicao()));
        }
    }

    @Override
    public void eventoAntesCarregarMapa() {
        atualizarGrafico(false);
    }

    /**
     * With carregarDados false, only the structure is rebuilt; eventoAntesCarregarMapa uses this
     * because the map values are loaded afterwards. tratarTipoObjetivo passes true so a rebuilt
     * chart is refilled at once.
     */
    private void atualizarGrafico(boolean carregarDados) {
        // verificar se foi alterado o tipo de sonda ou do objetivo
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();

        // The stored number is used as an ordinal into SondaLamdaEnum, so a stored 1 picks the
        // second constant. A value past the last constant throws ArrayIndexOutOfBoundsException.
        SondaLamdaEnum sonda = SondaLamdaEnum.values()[(int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];
        TipoObjetivoSondaEnum tipo = TipoObjetivoSondaEnum.findById((Integer) motorMapa.get(
                MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_MAPA_UNICO));

        boolean atualizarMapa = false;
        if (sonda != ultimaSonda) {
            atualizarMapa = true;
        }
        if (tipo != ultimoTipo) {
            atualizarMapa = true;
        }
        // Either change triggers a rebuild, and both new values are recorded together, so the next
        // call compares against the pair just built.
        if (atualizarMapa) {
            ultimaSonda = sonda;
            ultimoTipo = tipo;

            popularItensGrafico();
            grafico.atualizarDataset();
            if (carregarDados) {
                // The chart panel is cast to CampoMapa, so it must implement that interface or
                // this throws ClassCastException.
                CampoMapa campo = (CampoMapa) grafico.getChartPanel();
                campo.carregarValorMapa();
            }
        }
    }

    private void tratarTipoObjetivo() {
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();

        // Visibility follows the combo's current value, while popularItensGrafico reads the type
        // from the map.
        TipoObjetivoSondaEnum tipo = TipoObjetivoSondaEnum.findById(cboTipo.getValue());

        SondaLamdaEnum sonda = SondaLamdaEnum.values()[(int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];
        ModoControleSondaEnum modoControle = ModoControleSondaEnum.values()[(int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_NEW_OLD)];

        boolean unicoVisivel = (tipo == TipoObjetivoSondaEnum.UNICO);

        panelUnico.setVisible(unicoVisivel);
        // Tolerance appears only for a single target with STEP control and a narrowband probe. For
        // example, a single target with a wideband probe hides it.
        panelToleranciaNarrow.setVisible(unicoVisivel && modoControle == ModoControleSondaEnum.STEP && sonda == SondaLamdaEnum.NARROWBAND);

        panelGrafico.setVisible(!unicoVisivel);

        atualizarGrafico(true);
    }

    /**
     * Picks the target field and unit from the probe recorded at the last rebuild. When none is
     * recorded, both fields are hidden and the unit is blank.
     */
    private void iniciarObjetivo() {
        String unidade;
        if (ultimaSonda != null) {
            switch (ultimaSonda) {
                case NARROWBAND:
                    unidade = "mV";
                    break;
                case WIDEBAND:
                    unidade = "λ";
                    break;
                default:
                    unidade = "";
            }
        } else {
            unidade = "";
        }

        txtObjetivoNarrow.setVisible(ultimaSonda == SondaLamdaEnum.NARROWBAND);
        txtObjetivoWide.setVisible(ultimaSonda == SondaLamdaEnum.WIDEBAND);

        lblObjetivoUnit.setText(unidade);
    }

    @Override
    public void carregarDadosDoMapa() {
        // The parent loads the map values first, and the field choice comes after. ultimaSonda was
        // set by the rebuild that eventoAntesCarregarMapa triggers.
        super.carregarDadosDoMapa();
        iniciarObjetivo();
    }

    @Override
    public void eventoCarregar() {
        // Applies the combo's type to the panels each time the option is opened, and reloads the
        // chart if its shape changed.
        tratarTipoObjetivo();
    }

    @Override
    public void eventoFechar() {
        // Resets the chart selection to its first point on close, so the next opening starts from
        // there.
        grafico.selecionarPrimeiroItem();
    }

}
