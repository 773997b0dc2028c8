/*
 * Shows the ignition correction by MAP as an editable line chart bound to the gas engine map, with
 * one point per MapLimiter entry. A checkbox stored in the map enables the correction and also
 * decides whether the chart is shown. The chart panel starts hidden, and eventoCarregar brings its
 * visibility in line with the checkbox when the option loads. Closing the option reselects the
 * chart's first point.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterBase;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterItem;
import br.com.galnotix.ecofuelmanager.data.limiter.MapLimiter;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.GraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ItemGraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido.TipoAjusteRapidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OpcaoAjustesIgnicao_CorrecaoMap extends PanelOpcao
{
	private GraficoLinha grafico;
	private CheckCampo chkLigDeslig;
	private JPanel panelGrafico;
	private List<ItemGraficoLinha> itens;
	
	public OpcaoAjustesIgnicao_CorrecaoMap() {
		super("Ajustes de ignição", "Correção por MAP", ItemOpcaoCor.VERMELHO);
	}
	
	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 6dlu, fill:min:grow"));
		
		builder.append(criarCheckMapLigDeslig());
		builder.nextRow();
		builder.append(criarGrafico());
		
		// grafico is assigned only inside criarGrafico, so this call must come after the chart has
		// been appended.
		grafico.selecionarPrimeiroItem();
		
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	private CheckCampo criarCheckMapLigDeslig()
	{
		CheckCampo chk = new CheckCampo("Ativado")
				.setCampoMapa(MapaEnum.GAS_CONFIG_CORR_IGN_MAP_LIG_DESLIG);
		// Every state change of the checkbox re-evaluates the chart's visibility. The handler
		// reads panelGrafico, which is assigned in criarGrafico.
		chk.addChangeListener(e -> tratarMostrarGrafico());
		
		chkLigDeslig = chk;
		return chk;
	}
	
	private JPanel criarGrafico() 
	{
		itens = new ArrayList<>();
		
		// Editor for the chart points: -19.75 to 19.75 in 0.25 steps, always showing the sign.
		TxtDouble txtCampo = new TxtDouble(2, 2)
				.minMax(-19.75, 19.75)
				.setIncrDescr(0.25)
				.format("0.00")
				.fixedSignal()
				.setUsoGrade();
		
		// Must run before GraficoLinha is constructed, since the chart receives the itens list.
		popularItensGrafico();
		
		grafico = new GraficoLinha(
				"MAP - Pressão no coletor de admissão (bar)",
				"Correção em ponto de ignição (ºAPMS)", 
				txtCampo, 
				itens, 
				-5.0, 5.0, TipoAjusteRapidoEnum.GRAUS_APMS_CORRECAO);
		
		grafico.definirValoresY(false, "0.00", true);
		grafico.definirUnidadesTitulo("bar", "ºAPMS");
		grafico.setCampoMapa(MapaEnum.GAS_MAPA_CORR_IGN_MAP0, MotorMapaGasFactory.getInstance());
		
		JPanel panel = grafico.getPanel();
		panel.setVisible(false);
		// Kept so that tratarMostrarGrafico can toggle this exact panel later.
		panelGrafico = panel;
		return panel;
	}
	
	private void popularItensGrafico()
	{
		// The list is cleared first so a repeat call does not duplicate points. Each point takes
		// its label and position from the limiter and starts at 0.0, and the values come from the
		// map that setCampoMapa binds afterwards.
		itens.clear();
		LimiterBase limiter = new MapLimiter();
		List<LimiterItem> limiterItens = limiter.getItens();
		for (LimiterItem limiterItem : limiterItens) {
			itens.add(new ItemGraficoLinha(
					limiterItem.getValorFormatado(), 
					0.0, limiterItem.getPosicao()));
		}
	}
	
	private void tratarMostrarGrafico()
	{
		boolean ativado = chkLigDeslig.isSelected();
		// A change is scheduled only when the visibility differs. invokeLater defers it to the
		// event thread, after the current event has finished.
		if (panelGrafico.isVisible() != ativado)
			SwingUtilities.invokeLater(() -> panelGrafico.setVisible(ativado));
	}
	
	@Override
	public void eventoCarregar() {
		tratarMostrarGrafico();
	}
	
	@Override
	public void eventoFechar() {
		grafico.selecionarPrimeiroItem();
	}
}
