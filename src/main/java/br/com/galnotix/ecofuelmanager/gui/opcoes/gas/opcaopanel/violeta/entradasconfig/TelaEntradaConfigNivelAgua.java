/*
 * Builds a modal dialog that maps the voltage of the water-level sensor on gas input pos to a
 * percentage, using two points (X0, Y0) and (X1, Y1). The constructor creates the header, data and
 * button panels first, because carregarDados then fills the text fields those panels assigned.
 * carregarDados reads each value from the gas motor map and its initial value from the based map,
 * using MapaEnum names built from pos. Handlers keep the two voltages distinct and Y0 below Y1.
 * Confirmar writes the four values back to the motor map, while Cancelar and ESC only hide the
 * dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.entradasconfig;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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
 * Apresenta a tela de configuração da entrada do sensor de nível da água
 */
public class TelaEntradaConfigNivelAgua
{
	private JDialog tela;
	private TxtDouble txtX0;
	private TxtDouble txtX1;
	private TxtInt txtY0;
	private TxtInt txtY1;
	
	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	
	/**
	 * Spliced into MapaEnum names such as "GAS_ENTRADA_" + pos + "_X0"; Enum.valueOf throws
	 * IllegalArgumentException when no constant exists for that pos, already during construction
	 * at criarCampoX1.
	 */
	private int pos;
	
	/**
	 * Construtor
	 * 
	 * @param parent janela pai
	 * @param pos número da entrada
	 */
	public TelaEntradaConfigNivelAgua(Window parent, int pos)
	{		
		this.pos = pos;
		
		// One column and three rows: the header and buttons keep their preferred height and the
		// data row takes any extra height.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
		
		builder.append(criarPanelCabecalho());
		// Assigns txtX0, txtX1, txtY0 and txtY1, which carregarDados and the correction handlers
		// use, so this call must run before carregarDados.
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		
		tela = new JDialog(parent);
		tela.setTitle("Configurar Entrada " + pos);
		tela.add(builder.getPanel());
		// Being modal, the setVisible(true) in abrir blocks until fechar hides the dialog.
		tela.setModal(true);
		tela.setResizable(false);
		// This applies only to the window's close button; ESC, Confirmar and Cancelar go through
		// fechar, which hides the dialog instead.
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.pack();		
		tela.setLocationRelativeTo(parent);
		tratarEscFechar();
		carregarDados();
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
		JLabel label = new JLabel("Sensor n\u00edvel da \u00e1gua");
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
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref, 10dlu, pref, 4dlu, pref, 4dlu, pref"));
		
		// The builder skips the gap columns, so each row holds six cells: "Em X0 Volts" on the
		// left and "representa Y0 %" on the right, and the second pair of appends starts the row
		// for point 1.
		builder.append("Em", criarCampoX0(), new JLabel("Volts"));
		builder.append("representa", criarCampoY0(), new JLabel("% do n\u00edvel da \u00e1gua"));

		builder.append("Em", criarCampoX1(), new JLabel("Volts"));
		builder.append("representa", criarCampoY1(), new JLabel("% do n\u00edvel da \u00e1gua"));
		
		builder.border(Borders.DIALOG);
				
		return builder.getPanel();
	}		
        
	/**
	 * Cria o componente de texto para digitar a tensão do primeiro ponto
	 */
	private TxtDouble criarCampoX0()
	{               
		// Voltage is limited to 0 to 5 V, steps by 0.02 and shows two decimals, matching the 0.02
		// offset used in tratarX0.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0, 5).setIncrDescr(.02).format("#0.00");
                // The correction runs when focus leaves the field, not on each edit.
                txt.addFocusListener(new FocusAdapter() 
                {
                        @Override
			public void focusLost(FocusEvent e) 
                        {
                                tratarX0();
                        }
                });
		txtX0 = txt;
		return txt;
	}
	/**
	 * Corrige X0
	 */
	private void tratarX0()
	{
		double x0 = txtX0.getValue();
		double x1 = txtX1.getValue();
		if (x0 == x1) 
                {
			if (x1 == 0) 
				x0 = x1 + 0.02;
			else 
				x0 = x1 - 0.02;			
		}
		// Writes back only when a correction was made.
		if (txtX0.getValue() != x0) 
                {
			txtX0.setValue(x0);
                }		
	}
	
	/**
	 * Cria o componente de texto para digitar a tensão do segundo ponto
	 */
	private TxtDouble criarCampoX1()
	{               
		TxtDouble txt = new TxtDouble(1, 2).minMax(0, 5).setIncrDescr(.02).format("#0.00").setCampoMapa(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X1"));
                txt.addFocusListener(new FocusAdapter() 
                {
                        @Override
			public void focusLost(FocusEvent e) 
                        {
                                tratarX1();
                        }
                });
		txtX1 = txt;
		return txt;
	}
	/**
	 * Corrige X1
	 */
	private void tratarX1()
	{
		double x0 = txtX0.getValue();
		double x1 = txtX1.getValue();
		if (x0 == x1) 
                {
	            if (x0 == 5)
			x1 = x0 - 0.02;
	            else 
			x1 = x0 + 0.02;		
		}
		if (txtX1.getValue() != x1)
                {
			txtX1.setValue(x1);
                }        
	}
        
        /**
	 * Cria o componente de texto para digitar o percentual do primeiro ponto
	 */
	private TxtInt criarCampoY0()
	{
		// The upper limit of 99 leaves room for tratarY0 to set Y1 = Y0 + 1 within Y1's limit of
		// 100.
		TxtInt txt = new TxtInt(3).minMax(0, 99).setIncrDescr(1).format("#0");
		// Unlike the voltage fields, this runs on a value change rather than on focus loss.
		txt.setGatilhoAteracaoValor(this::tratarY0);
		txtY0 = txt;
		return txt;
	}
        /**
         * Garante que Y1 seja maior que Y0
         */
        private void tratarY0()
        {
            int y0 = txtY0.getValue();
            int y1 = txtY1.getValue();
            if (y0 >= y1)
                y1 = y0 + 1;
            if (txtY1.getValue() != y1)
            {
                try
                {
                    // Turning off Y1's trigger keeps tratarY1 from running in response to this
                    // correction; the finally block turns it back on even if setValue throws.
                    txtY1.setExecutarGatilhoAlteracaoValores(false);
                    txtY1.setValue(y1);
                }
                finally
                {
                    txtY1.setExecutarGatilhoAlteracaoValores(true);                   
                }
            }
        }
	
	/**
	 * Cria o componente de texto para digitar o percentual do segundo ponto
	 */
	private TxtInt criarCampoY1()
	{
		// The lower limit of 1 keeps Y0 = Y1 - 1 at or above Y0's minimum of 0.
		TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).format("#0");
		txt.setGatilhoAteracaoValor(this::tratarY1);
		txtY1 = txt;
		return txt;
	}
        /**
         * Garante que Y0 seja menor que Y1
         */
        private void tratarY1()
        {
            int y0 = txtY0.getValue();
            int y1 = txtY1.getValue();
            if (y0 >= y1)
                y0 = y1 - 1;
            if (txtY0.getValue() != y0)
            {
                try
                {
                    txtY0.setExecutarGatilhoAlteracaoValores(false);
                    txtY0.setValue(y0);
                }
                finally
                {
                    txtY0.setExecutarGatilhoAlteracaoValores(true);                   
                }
            }  
        }
	
	/**
	 * Cria o panel dos botões
	 */
	private JPanel criarPanelBotoes()
	{
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");						
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		
		// The empty label fills the growing first column, pushing both buttons to the right.
		builder.append("");
		
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		
		// Grouping columns 3 and 5 gives both buttons the same width.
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
				// Enter on the focused button confirms, deferred to a later event-dispatch pass.
				// Clicks, Space and the mnemonic reach the action listener below instead.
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
			// Hides the dialog without writing anything to the map.
			SwingUtilities.invokeLater(this::fechar);
		});
		
		return botao;
	}
	
	/**
	 * Carrega os dados do mapa
	 */
	private void carregarDados()
	{
		// The motor map supplies the values shown and later written; the based map supplies each
		// field's initial value. X values are cast to Double and Y values to Integer, so any other
		// stored type throws ClassCastException.
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
                MotorMapa basedMapa = MotorMapaGasFactory.getBasedMapa();
		
                txtX0.setValorInicial((Double)basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X0")));
		txtX0.setValue((Double)motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X0")));                               
                txtX1.setValorInicial((Double)basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X1")));
		txtX1.setValue((Double)motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X1")));                
                txtY0.setValorInicial((Integer) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_Y0")));
		txtY0.setValue((Integer) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_Y0")));
                txtY1.setValorInicial((Integer) basedMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_Y1")));
		txtY1.setValue((Integer) motorMapa.get(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_Y1")));
		
	}
	
	/**
	 * Confirma o dados digitados
	 */
	private void confirmar()
	{
		// For pos = 2, the keys are GAS_ENTRADA_2_X0, _X1, _Y0 and _Y1.
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
		
		motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X0"), txtX0.getValue());
                motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_X1"), txtX1.getValue());
		motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_Y0"), txtY0.getValue());
                motorMapa.set(MapaEnum.valueOf("GAS_ENTRADA_"+pos+"_Y1"), txtY1.getValue());
		
		fechar();
	}
	
	/**
	 * Fecha a tela
	 */
	private void fechar()
	{
		// Hides without disposing, so abrir can show the same instance again with the fields as
		// they were left.
		tela.setVisible(false);
	}
}
