/*
 * Modal editor for one hour meter value, either total or partial, opened by TelaHorimetro. The
 * constructor records the starting value, upper bound and kind, picks the title, then builds the
 * form. abrir() blocks until the dialog is disposed and reports whether Confirmar was pressed with
 * a value different from the starting one; getValor() then gives the value to use. Cancel, Escape
 * and the close button dispose the dialog without touching valor, so getValor() then returns the
 * starting value.
 */
package br.com.galnotix.ecofuelmanager.gui.horimetro;

import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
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

public class TelaHorimetroEdicao 
{
	private JDialog tela;
	private TxtDouble txtValor;
	
	private TipoEdicao tipoEdicao;
	private String titulo;
	private double valor;
	private double valorMax;
	/**
	 * Stays false on cancel, Escape or closing the window, and also when Confirmar is pressed with
	 * an unchanged value.
	 */
	private boolean selecionouConfirmar = false;
	
	public TelaHorimetroEdicao(Window parent, double valor, TipoEdicao tipoEdicao, double valorMax)
	{
		this.valor = valor;
		this.valorMax = valorMax;
		this.tipoEdicao = tipoEdicao;
		
		// Runs before the builder calls because criarLabelCabecalho reads titulo; likewise valor,
		// valorMax and tipoEdicao must already be set for criarPanelDados and criarCampoValor.
		switch (tipoEdicao) 
		{
			case TOTAL:
				titulo = "Configurar Horímetro Total";
				break;
			case PARCIAL:
				titulo = "Configurar Horímetro Parcial";
				break;
		}
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle(titulo);
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		
		tela.pack();
		tela.setLocationRelativeTo(parent);
		
		tratarEscFechar();
	}
	
	private void tratarEscFechar() 
	{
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
	
	public boolean abrir()
	{
		// On a modal dialog this returns only after fechar() or the close button disposes it, so
		// the flag read next is final.
		tela.setVisible(true);
		return selecionouConfirmar;
	}
	
	private JPanel criarPanelCabecalho()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/horimetro_laranja.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.LARANJA.getValue());
		panel.setOpaque(true);
		return panel;
	}
	
	private JLabel criarLabelCabecalho()
	{
		JLabel label = new JLabel(titulo);
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados()
	{
		String label = "";
		
		switch (tipoEdicao) 
		{
			case TOTAL:
				label = "Total";
				break;
			case PARCIAL:
				label = "Parcial";
				break;
		}
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref, 4dlu, pref"));
		builder.append(label, criarCampoValor(), new JLabel("h"));
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}
	
	private TxtDouble criarCampoValor()
	{
		// Bounded from 0.0 to valorMax with a step of 0.1, the same tenths the caller later sends
		// to the ECU; valor seeds both the initial and the current value.
		TxtDouble txt = new TxtDouble(5, 1)
				.minMax(0.0, valorMax)
				.setIncrDescr(0.1)
				.format("#,##0.0")
				.setValorInicial(valor)
				.setValue(valor);
		
		txt.setColumns(12);
		
		txtValor = txt;
		return txt;
	}
	
	private JPanel criarPanelBotoes()
	{
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// The empty label fills the growing first column, pushing both buttons to the right.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		
		// Groups columns 3 and 5 so Confirmar and Cancelar get the same width.
		layout.setColumnGroups(new int[][]{{3,5}});
		
		builder.border(Borders.DLU4);

		return builder.getPanel();
		
	}
	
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
				// Enter on the focused button confirms too, run after the key event has been
				// dispatched.
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
					SwingUtilities.invokeLater(() -> confirmar());
			}
		});
		
		botao.addActionListener(e -> confirmar());
		return botao;
	}
	
	private JButton criarBotaoCancelar()
	{
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
		return botao;
	}
	
	public double getValor()
	{
		return valor;
	}
	
	private void confirmar()
	{
		double valorAgora = txtValor.getValue();
		
		// Exact comparison: re-entering 12.3 over a starting 12.3 leaves the flag false, and the
		// caller writes nothing. Once set, the flag is never cleared.
		if(valorAgora != valor)
			selecionouConfirmar = true;
		
		// Stored even when unchanged, so getValor() always reflects the field after a confirm.
		valor = valorAgora;
		fechar();
	}
	
	private void fechar()
	{
		// dispose() ends the modal wait in abrir().
		tela.dispose();
	}
	
	public enum TipoEdicao
	{
		TOTAL,
		PARCIAL;
	}

}
