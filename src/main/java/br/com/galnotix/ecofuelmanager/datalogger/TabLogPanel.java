/*
 * Builds a log's view from the Log and the two charts that a LogController supplies. The bar chart
 * sits at the top between back and forward buttons that call its voltar and avancar. The main
 * chart fills the rest of the space below. Construction also stores the bar chart in
 * TelaDataloggerPanel's static graficoDataloggerBarra field, so each new panel replaces the bar
 * chart held there.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoDataloggerBarra;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TabLogPanel extends JPanel {

	private Log log;
	private LogController controller;
	
	private GraficoDatalogger grafico;
	private GraficoDataloggerBarra graficoBarra;
	
	/**
	 * The controller must already have its log and charts when this runs, because they are only
	 * read here, once.
	 */
	public TabLogPanel(LogController controller) {
		this.log = controller.getLog();
		this.grafico = controller.getGrafico();
		this.graficoBarra = controller.getGraficoBarra();
		
		this.controller = controller;
		
		// This is a static field, so the panel built most recently decides which bar chart is
		// stored there.
		TelaDataloggerPanel.graficoDataloggerBarra = graficoBarra;
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(criarPanelConteudo());
		
		CellConstraints cc = new CellConstraints();
		// The content panel goes into the single growing cell, so it stretches to fill this panel.
		setLayout(new FormLayout("fill:min:grow", "fill:min:grow"));
		
		add(builder.getPanel(), cc.xy(1, 1));
		setBackground(Color.WHITE);
		setOpaque(true);
	}
	
	@SuppressWarnings("unused")
	private JPanel criarPanelTitiulo() {
		JLabel lblCanal = new JLabel("Canal selecionado");
		lblCanal.setForeground(Color.WHITE);
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, fill:pref:grow"));
		builder.append(criarLabelIconeTitulo(), criarLabelTitulo());
		builder.border(Borders.DLU4);
		
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.AMARELO.getValue());
		panel.setOpaque(true);
		
		return panel;
	}
	
	private JLabel criarLabelIconeTitulo() {
		return new JLabel(ItemOpcaoCor.AMARELO.getSmallIcon());
	}
	
	private JLabel criarLabelTitulo() {
		JLabel lbl;
		lbl = new JLabel(log.getInformacao().getNomeLog());
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD).deriveFont(24F));
		lbl.setForeground(Color.WHITE);
		
		return lbl;
	}
	
	private JPanel criarPanelConteudo() {
		// The bar chart row takes its preferred height, and the main chart row takes all the
		// remaining height.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
		builder.append(criarPanelGraficoBarra());
		builder.append(criarPanelGrafico());
		builder.border(Borders.DLU4);
		
		return builder.getPanel();
	}
	
	private JPanel criarPanelGraficoBarra() {
		
		// The gap columns are 0dlu, so the buttons touch the bar chart. The middle column grows,
		// and the strip is a fixed 70dlu tall.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, fill:min:grow, 0dlu, pref", "fill:70dlu"));
		builder.append(criarPanelMargemBotao(criarBotaoMoveParaTras()));
		builder.append(graficoBarra.getPanel());
		builder.append(criarPanelMargemBotao(criarBotaoMoveParaFrente()));
		
		return builder.getPanel();
	}
	
	private JPanel criarPanelMargemBotao(JButton botao) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref", "6dlu, fill:pref:grow, 15dlu"));
		// Skips the 6dlu top row so the button sits in the middle row, with a 6dlu margin above it
		// and 15dlu below it.
		builder.nextRow();
		builder.append(botao);
		
		return builder.getPanel();
	}
	
	private JButton criarBotaoMoveParaTras() {
		JButton botao = new JButton();
		botao.setIcon(new ImageIcon(getClass().getResource("/images/grafico_move_tras.png")));
		botao.setToolTipText("Move para tr\u00e1s");
		// Not focusable, so clicking it does not take keyboard focus away from the charts or the
		// table.
		botao.setFocusable(false);
		botao.setMargin(new Insets(0, 0, 0, 0));
		// The chart scroll is queued on the event dispatch thread and runs after the current click
		// has been handled.
		botao.addActionListener((e) -> {
			SwingUtilities.invokeLater(() -> {
				graficoBarra.voltar();
			});
		});
	
		return botao;
	}
	
	private JButton criarBotaoMoveParaFrente() {
		JButton botao = new JButton();
		botao.setIcon(new ImageIcon(getClass().getResource("/images/grafico_move_frente.png")));
		botao.setToolTipText("Move para frente");
		botao.setFocusable(false);
		botao.setMargin(new Insets(0, 0, 0, 0));
		// Mirrors the back button, but calls avancar.
		botao.addActionListener((e) -> {
			SwingUtilities.invokeLater(() -> {
				graficoBarra.avancar();
			});
		});
		
		return botao;
	}

	private JPanel criarPanelGrafico() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(grafico.getPanel());
		
		return builder.getPanel();
	}

	
	public Log getLog() {
		return log;
	}

	public GraficoDatalogger getGrafico() {
		return grafico;
	}

	public GraficoDataloggerBarra getGraficoBarra() {
		return graficoBarra;
	}

	public LogController getController() {
		return controller;
	}

	
	
}
