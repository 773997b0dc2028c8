/*
 * Shows the ignition correction by engine temperature as an editable line chart bound to its gas
 * engine map entry. It uses the same TemperaturaLimiter axis as the air-temperature panel. The
 * chart has no checkbox and is always shown. Its points begin at zero, their values come from the
 * map through setCampoMapa, and closing the option returns the selection to the first point.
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

public class OpcaoAjustesIgnicao_CorrecaoTempMotor extends PanelOpcao
{
	private GraficoLinha grafico;
	private List<ItemGraficoLinha> itens;
	
	public OpcaoAjustesIgnicao_CorrecaoTempMotor() {
		super("Ajustes de ignição", "Correção por temperatura do motor", ItemOpcaoCor.VERMELHO);
	}
	
	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		
		builder.add(criarGrafico());
		
		// Needs grafico, which criarGrafico sets, so this call must follow the add.
		grafico.selecionarPrimeiroItem();
		
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	private JPanel criarGrafico() 
	{
		itens = new ArrayList<>();
		
		// Same point editor as the other correction charts: ±19.75 in 0.25 steps, shown with its
		// sign.
		TxtDouble txtCampo = new TxtDouble(2, 2)
				.minMax(-19.75, 19.75)
				.setIncrDescr(0.25)
				.format("0.00")
				.fixedSignal()
				.setUsoGrade();
		
		// Runs before the chart is constructed, because GraficoLinha is given itens.
		popularItensGrafico();
		
		grafico = new GraficoLinha(
				"Temperatura do motor (ºC)", 
				"Correção em ponto de ignição (ºAPMS)", 
				txtCampo, 
				itens, 
				-5.0, 5.0, TipoAjusteRapidoEnum.GRAUS_APMS_CORRECAO);
		
		grafico.definirValoresY(false, "0.00", true);
		grafico.definirUnidadesTitulo("ºC", "ºAPMS");
		grafico.setCampoMapa(MapaEnum.GAS_CORR_IGN_TEMP_MOTOR, MotorMapaGasFactory.getInstance());
		return grafico.getPanel();
	}
	
	private void popularItensGrafico()
	{
		itens.clear();
		// The temperature axis is taken from the limiter's labels and positions, and every point
		// starts at 0.0.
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
