/*
 * Shows the ignition correction by engine speed as an editable line chart bound to the gas engine
 * map, with one point per RpmLimiter entry. A checkbox enables the correction and toggles the
 * chart, with an info panel beside it. Each column label also shows an absolute rpm computed from
 * the nominal rpm stored in the map. ultimoRpmConfig remembers the nominal value behind the
 * current labels, so a checkbox change or the option loading rebuilds the labels and refreshes the
 * dataset only when that value has changed.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.vermelho;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterBase;
import br.com.galnotix.ecofuelmanager.data.limiter.LimiterItem;
import br.com.galnotix.ecofuelmanager.data.limiter.RpmLimiter;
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

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OpcaoAjustesIgnicao_CorrecaoRpm extends PanelOpcao
{
	private GraficoLinha grafico;
	private CheckCampo chkLigDeslig;
	private JPanel panelGrafico;
	private List<ItemGraficoLinha> itens;
	/**
	 * Nominal rpm behind the labels on screen. It starts at 0, so the first tratarMostrarGrafico
	 * rebuilds the labels unless the stored nominal is 0.
	 */
	private int ultimoRpmConfig;
	
	public OpcaoAjustesIgnicao_CorrecaoRpm() {
		super("Ajustes de ignição", "Correção por RPM", ItemOpcaoCor.VERMELHO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 6dlu, fill:min:grow"));
		
		builder.append(criarPanelCheckEAviso());
		builder.nextRow();
		builder.append(criarGrafico());
		
		grafico.selecionarPrimeiroItem();
		
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	private JPanel criarPanelCheckEAviso()
	{
		// Two columns with a 10dlu gap hold the checkbox on the left and the info panel on the
		// right, both aligned to the top.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 10dlu, pref", "top:pref"));
		
		builder.append(criarCheckMapLigDeslig());
		builder.append(criarPanelAviso());
		
		return builder.getPanel();
	}
	
	private JPanel criarPanelAviso()
	{
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		// nextColumn skips the 40dlu column, so it stays empty as an indent before the icon.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("40dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>O mapa de correção do ponto de ignição ajuda a recuperar o motor em quedas de rotação e a frear o motor quando a rotação<br/>"
				+ "tende a disparar. Por proteção, este mapa somente é válido depois que o motor atingir a rotação nominal de operação.</html>");
		
		return builder.getPanel();
	}
	
	private CheckCampo criarCheckMapLigDeslig()
	{
		CheckCampo chk = new CheckCampo("Ativado")
				.setCampoMapa(MapaEnum.GAS_CONFIG_CORR_IGN_RPM_LIG_DESLIG);
		// Any checkbox change also re-checks the nominal rpm, so labels can update at the same
		// moment the visibility does.
		chk.addChangeListener(e -> tratarMostrarGrafico());
		
		chkLigDeslig = chk;
		return chk;
	}
	
	private JPanel criarGrafico() 
	{
		itens = new ArrayList<>();
		
		TxtDouble txtCampo = new TxtDouble(2, 2)
				.minMax(-19.75, 19.75)
				.setIncrDescr(0.25)
				.format("0.00")
				.fixedSignal()
				.setUsoGrade();
		
		// Must run before the chart is built, since GraficoLinha receives itens.
		popularItensGrafico();
		
		grafico = new GraficoLinha(
				"Rotação do motor (rpm)", 
				"Correção em ponto de ignição (ºAPMS)", 
				txtCampo, 
				itens, 
				-5.0, 5.0, TipoAjusteRapidoEnum.GRAUS_APMS_CORRECAO, true);
		
		grafico.definirValoresY(false, "0.00", true);
		grafico.definirUnidadesTitulo("rpm", "ºAPMS");
		grafico.setCampoMapa(MapaEnum.GAS_MAPA_CORR_IGN_RPM, MotorMapaGasFactory.getInstance());
		
		JPanel panel = grafico.getPanel();
		panel.setVisible(false);
		panelGrafico = panel;
		return panel;
	}
	
	private void popularItensGrafico()
	{
		itens.clear();
		LimiterBase limiter = new RpmLimiter();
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
		
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
		// The map entry is cast to Integer, so it must hold an Integer for this to succeed.
		int rpmConfig = (Integer) motorMapa.get(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL);
		if (rpmConfig != ultimoRpmConfig)
		{
			// Updated before the rebuild, so the same nominal value does not trigger another
			// rebuild.
			ultimoRpmConfig = rpmConfig;
			
			LimiterBase limiter = new RpmLimiter();
			List<LimiterItem> limiterItens = limiter.getItens();
			List<String> rotulos = new ArrayList<>();
			for (LimiterItem limiterItem : limiterItens) {
				// Limiter values are treated as offsets from the nominal rpm, with the fractional
				// part dropped by the int cast. A nominal of 1800 and an offset of -200.0 give
				// 1600.
				int rpm = rpmConfig + (int) limiterItem.getValor();
				// The HTML gives two centred lines: the limiter's own text above the absolute rpm.
				// %,d groups digits by the default locale, so 1600 shows as 1,600 or 1.600.
				String rpmCabecalho = String.format("<html><div style='text-align: center;'>%s<br/>%,d rpm</div></html>", 
						limiterItem.getValorFormatado(), rpm);
				rotulos.add(rpmCabecalho);
			}
			
			// The new labels replace the chart's labels, and atualizarDataset redraws the chart
			// with them.
			grafico.setRotulos(rotulos);
			grafico.atualizarDataset();
		}
		
		// Same visibility rule as the MAP panel: the change is scheduled only when needed, on the
		// event thread.
		if (panelGrafico.isVisible() != ativado)
			SwingUtilities.invokeLater(() -> panelGrafico.setVisible(ativado));
	}
	
	@Override
	public void eventoCarregar() {
		tratarMostrarGrafico();
	}
	
	@Override
	public void eventoFechar() {
		// Leaves the first point selected the next time the option is shown.
		grafico.selecionarPrimeiroItem();
	}
}
