/*
 * Shows the ignition correction by air temperature as an editable line chart bound to its gas
 * engine map entry, with one point per TemperaturaLimiter entry. There is no enable checkbox, so
 * the chart is always visible. The points start at zero and take their values from the map bound
 * through setCampoMapa. Closing the option reselects the first point.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterBase;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterItem;
import br.com.galnotix.ecofuelmanager.data.limiter.TemperaturaLimiter;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.GraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ItemGraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido.TipoAjusteRapidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class OpcaoAjustesIgnicao_CorrecaoTempAr extends PanelOpcao
{
	private GraficoLinha grafico;
	private List<ItemGraficoLinha> itens;
	
	public OpcaoAjustesIgnicao_CorrecaoTempAr() {
		super("Ajustes de ignição", "Correção por temperatura do ar", ItemOpcaoCor.VERMELHO);
	}
	
	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		
		builder.add(criarGrafico());
		
		// grafico is assigned only inside criarGrafico, so the chart must be added before this
		// call.
		grafico.selecionarPrimeiroItem();
		
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	private JPanel criarGrafico() 
	{
		itens = new ArrayList<>();
		
		// Point editor: -19.75 to 19.75 in 0.25 steps, formatted with two decimals and a fixed
		// sign.
		TxtDouble txtCampo = new TxtDouble(2, 2)
				.minMax(-19.75, 19.75)
				.setIncrDescr(0.25)
				.format("0.00")
				.fixedSignal()
				.setUsoGrade();
		
		// Fills itens before GraficoLinha receives the list.
		popularItensGrafico();
		
		grafico = new GraficoLinha(
				"Temperatura do ar (ºC)", 
				"Correção em ponto de ignição (ºAPMS)", 
				txtCampo, 
				itens, 
				-5.0, 5.0, TipoAjusteRapidoEnum.GRAUS_APMS_CORRECAO);
		
		grafico.definirValoresY(false, "0.00", true);
		grafico.definirUnidadesTitulo("ºC", "ºAPMS");
		grafico.setCampoMapa(MapaEnum.GAS_CORR_IGN_TEMP_AR, MotorMapaGasFactory.getInstance());
		return grafico.getPanel();
	}
	
	private void popularItensGrafico()
	{
		// Clearing first keeps a repeat call from duplicating points. Each point takes the
		// limiter's label and position and starts at 0.0.
		itens.clear();
		LimiterBase limiter = new TemperaturaLimiter();
		List<LimiterItem> limiterItens = limiter.getItens();
		for (LimiterItem limiterItem : limiterItens) {
			itens.add(new ItemGraficoLinha(
					limiterItem.getValorFormatado(), 
					0.0, limiterItem.getPosicao()));
		}
	}
	
	@Override
	public void eventoAntesCarregarMapa() {
	}
	
	@Override
	public void eventoFechar() {
		grafico.selecionarPrimeiroItem();
	}
}
