/*
 * Builds a modal dialog where the user picks the oil-pressure sensor model for a gas input,
 * through one combo bound to the map field GAS_SENSORES_SENSOR_OLEO. The constructor builds the
 * header, data and button panels, then loads the combo's value from the map, which needs
 * cboSensorOleo to be assigned by then. Confirmar writes the selection back to the map and hides
 * the dialog; Cancelar and ESC hide it without writing.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SensorFluidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Apresenta a tela de configuração da entrada do sensor de pressão de óleo
 */
public class TelaEntradaConfigPressaoOleo
{
	private JDialog tela;
	private ComboCampo cboSensorOleo;
	
	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	
	/**
	 * Used only in the dialog title; the map field is the same whatever the input number.
	 */
	private int pos;
	
	/**
	 * Construtor
	 * 
	 * @param parent janela pai
	 * @param pos número da entrada
	 */
	public TelaEntradaConfigPressaoOleo(Window parent, int pos)
	{		
		this.pos = pos;
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
		
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		
		tela = new JDialog(parent);
		tela.setTitle("Configurar Entrada " + pos);
		tela.add(builder.getPanel());
		tela.setModal(true);
		tela.setResizable(false);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.pack();		
		tela.setLocationRelativeTo(parent);
		tratarEscFechar();
		// Relies on criarPanelDados having assigned cboSensorOleo above.
		cboSensorOleo.carregarValorMapa();
	}
	
	/**
	 * Faz o tratamento para fechar a tela quando for pressionado 'ESC'
	 */
	private void tratarEscFechar()
	{
		// WHEN_IN_FOCUSED_WINDOW makes ESC act whichever child holds focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fechar();
			}
		});
	}
	
	/**
	 * Abre a tela
	 */
	public void abrir()
	{
		tela.setVisible(true);
	}
	
	/**
	 * Cria o panel do cabeçalho
	 */
	private JPanel criarPanelCabecalho()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_inicial.png"))));
		builder.append(criarLabelCabecalho());
		
		builder.border(Borders.DIALOG);		
	
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.VIOLETA.getValue());
		panel.setOpaque(true);
		
		return panel;
	}
	
	/**
	 * Cria o label de apresentação do cabeçalho
	 */
	private JLabel criarLabelCabecalho()
	{
		JLabel label = new JLabel("Press\u00e3o de \u00f3leo");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		
		return label;
	}
	
	/**
	 * Cria o panel dos dados
	 */
	private JPanel criarPanelDados()
	{
		// A single row: the prompt in the preferred-width column and the combo in a fixed 100dlu
		// column.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, 100dlu"));
		
		builder.append("Selecione o modelo do sensor instalado no motor", criarComboSensorOleo());
		
		builder.border(Borders.DIALOG);
			
		return builder.getPanel();
	}
	
	/**
	 * Cria o combo do modelo do sensor de pressão de óleo
	 */
	private ComboCampo criarComboSensorOleo()
	{
		ComboCampo cbo = new ComboCampo();
		
		// Each label gives the pressure range and output voltage span. Positions in this array are
		// what the SensorFluidoEnum ordinals passed to filtrarEOrdenar refer to.
		ComboCampoModel model = new ComboCampoModel(new String[]
		{
			"10 bar (0,5 - 4,5 V)",
			"10 bar (1,0 - 5,0 V)",
			"17 bar (0,5 - 4,5 V)",
			"12 bar (1,0 - 4,0 V)",
			"11 bar (1,2 - 4,0 V)",
			"12 bar (0,5 - 4,5 V)"
		});
		
		// Narrows the combo to three models in this order: 17 bar 0.5–4.5 V, 12 bar 1.0–4.0 V and
		// 11 bar 1.2–4.0 V.
		model.filtrarEOrdenar(new int[]
		{			
	        SensorFluidoEnum.SENSOR_17BAR_05_45.ordinal(),
			SensorFluidoEnum.SENSOR_12BAR_10_40.ordinal(),
			SensorFluidoEnum.SENSOR_11BAR_12_40.ordinal()
		});
		
		cbo.setModel(model);
		cbo.setCampoMapa(MapaEnum.GAS_SENSORES_SENSOR_OLEO);
		// The map is written explicitly in confirmar through gravarValorMapa.
		cbo.setNaoGravaNoMapa();
		
		cboSensorOleo = cbo;
		return cbo;
	}
	
	/**
	 * Cria o panel dos botões
	 */
	private JPanel criarPanelBotoes()
	{
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");						
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		
		builder.append("");
		
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		
		layout.setColumnGroups(new int[][] {{3, 5}});
		builder.border(Borders.DLU4);
		
		return builder.getPanel();
	}
	
	/**
	 * Cria o botão confirmar
	 */
	private JButton criarBotaoConfirmar()
	{
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		
		botao.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Enter on the focused button confirms on a later event-dispatch pass; clicks and
				// the mnemonic use the action listener below.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					SwingUtilities.invokeLater(() ->
					{
						confirmar();
					});
				}				
			}
		});
		
		botao.addActionListener(e ->
		{
			confirmar();
		});
		
		botaoConfirmar = botao;
		return botao;
	}
	
	/**
	 * Cria o botão cancelar
	 */
	private JButton criarBotaoCancelar()
	{
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		
		botao.addActionListener(e ->
		{
			// Hides the dialog without calling gravarValorMapa, so the map keeps its previous
			// sensor.
			SwingUtilities.invokeLater(this::fechar);
		});
		
		return botao;
	}
	
	/**
	 * Confirma o dados digitados
	 */
	private void confirmar()
	{
		// Stores the selected model in GAS_SENSORES_SENSOR_OLEO before hiding the dialog.
		cboSensorOleo.gravarValorMapa();
		
		fechar();
	}
	
	/**
	 * Fecha a tela
	 */
	private void fechar()
	{
		// Hides without disposing, so abrir can show the same instance again.
		tela.setVisible(false);
	}
}
