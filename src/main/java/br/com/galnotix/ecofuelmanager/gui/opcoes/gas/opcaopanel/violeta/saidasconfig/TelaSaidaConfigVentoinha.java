/*
 * Shows a modal dialog where the user sets the temperatures at which a fan output switches on and
 * off. The constructor builds a header, two integer fields and the buttons, then loads both fields
 * from the map. Each field's change trigger adjusts the other field so that the off temperature
 * stays below the on temperature. Only Confirmar writes the values back through gravarValorMapa.
 * Cancelar and Esc just hide the dialog, and the window close button disposes it, so none of them
 * touch the map.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.saidasconfig;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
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
import javax.swing.WindowConstants;

public class TelaSaidaConfigVentoinha {

	private JDialog tela;

	private TxtInt txtLigarCom;
	private TxtInt txtDesligarCom;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;

	/**
	 * Output number, used only in the dialog title.
	 */
	private int pos;

	public TelaSaidaConfigVentoinha(Window parent, int pos) {
		this.pos = pos;
		// One column and three rows: the header, a data panel that takes any extra height, and the
		// buttons.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));

		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.setTitle("Configurar Saída " + pos);
		tela.add(builder.getPanel());
		tela.setModal(true);
		tela.setResizable(false);
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		tratarEscFechar();

		// Loading must come after criarPanelDados, which assigns txtLigarCom and txtDesligarCom;
		// before that call both fields are null.
		txtLigarCom.carregarValorMapa();
		txtDesligarCom.carregarValorMapa();
	}

	private void tratarEscFechar() {
		// Binds Esc anywhere in the dialog to the same hide step that Cancelar uses, so nothing is
		// saved.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	public void abrir() {
		// Because the dialog is modal, this call does not return until fechar hides it or the
		// window is closed.
		tela.setVisible(true);
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_inicial.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.VIOLETA.getValue());
		panel.setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Eletroventilador");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, 100dlu"));

		builder.append("Ligar com", criarCampoLigarCom(), new JLabel("ºC"));
		builder.append("Desligar com", criarCampoDesligarCom(), new JLabel("ºC"));
		
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private TxtInt criarCampoLigarCom() {
		// The bounds are one apart. Any on value from 26 to 125, minus one, falls in 25 to 124.
		// Any off value from 25 to 124, plus one, falls in 26 to 125.
		TxtInt txt = new TxtInt(3).minMax(26, 125).setIncrDescr(1).setNaoGravaNoMapa().setCampoMapa(MapaEnum.GAS_VENTOINHA_TEMP_LIGA);
		// A change in this field re-checks the off field, not this one.
		txt.setGatilhoAteracaoValor(this::tratarCampoDesligarCom);
		txtLigarCom = txt;
		return txt;
	}
	
	private TxtInt criarCampoDesligarCom() {
		TxtInt txt = new TxtInt(3).minMax(25, 124).setIncrDescr(1).setNaoGravaNoMapa().setCampoMapa(MapaEnum.GAS_VENTOINHA_TEMP_DESLIGA);
		txt.setGatilhoAteracaoValor(this::tratarCampoLigarCom);
		txtDesligarCom = txt;
		return txt;
	}
	
	
	/**
	 * Raises the on temperature to one above the off temperature when they collide. For example,
	 * off 90 and on 88 gives on 91, while off 80 and on 95 leaves on at 95.
	 */
	private void tratarCampoLigarCom() {
		int tempFrio = txtDesligarCom.getValue();
		int tempQuente = txtLigarCom.getValue();
		
		if (tempFrio >= tempQuente)
			tempQuente = tempFrio + 1;

		txtLigarCom.setValue(tempQuente);
	}

	/**
	 * Lowers the off temperature to one below the on temperature when they collide. For example,
	 * on 90 and off 90 gives off 89.
	 */
	private void tratarCampoDesligarCom() {
		int tempFrio = txtDesligarCom.getValue();
		int tempQuente = txtLigarCom.getValue();
	
		if (tempFrio >= tempQuente)
			tempFrio = tempQuente - 1;

		txtDesligarCom.setValue(tempFrio);
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// An empty label fills the growing first column, which pushes both buttons to the right.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());

		// Columns 3 and 5 hold the two buttons, and grouping them gives the buttons equal width.
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Pressing Enter on the focused button also confirms. The call is queued so it
				// runs after the key event finishes.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					SwingUtilities.invokeLater(() -> TelaSaidaConfigVentoinha.this.confirmar());
			}
		});
		botao.addActionListener(e -> confirmar());
		botaoConfirmar = botao;
		return botao;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
		return botao;
	}

	private void confirmar() {
		// Both values are written first, and the dialog is hidden only after that.
		txtLigarCom.gravarValorMapa();
		txtDesligarCom.gravarValorMapa();
		fechar();
	}

	private void fechar() {
		// Only hides the dialog without disposing it, so abrir could show it again with the
		// current field values.
		tela.setVisible(false);
	}

}
