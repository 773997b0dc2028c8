/*
 * Modal dialog for viewing and editing the local Modbus port. The constructor builds the header,
 * the port field and the buttons, in that order, so that `lerPorta` at the end can fill `txtPorta`
 * and enable or disable `botaoConfirmar`. It also registers an ECU listener that closes the dialog
 * when the device disconnects, and binds Esc to close. `abrir` blocks while the modal dialog is
 * visible, then unregisters that listener and reports whether the new port was saved. Every close
 * path goes through `fechar`, which only hides the dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.modbus;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.modbus.ModbusMotor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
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

public class TelaModbusConfigPorta
{
	private JDialog tela;
	/**
	 * Set to true only by `confirmar`. Esc, Cancelar and a device disconnect all leave it false,
	 * so `abrir` returns false for them.
	 */
	private boolean selecionouConfirmar = false;
	private TxtInt txtPorta;
	private JButton botaoConfirmar;

	/**
	 * The listener instance is kept so that `abrir` can remove exactly the one added in the
	 * constructor.
	 */
	private ComunicadorEcuListener eventoDispositivo;
	private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

	public TelaModbusConfigPorta(Frame parent) {
		FormLayout layout = new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.setTitle("VPN Modebus Gateway");
		tela.add(builder.getPanel());
		tela.setModal(true);
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// A device disconnect hides the dialog, which releases the modal wait in `abrir`. The
		// connect event is ignored.
		ComunicadorEcu.getCurrentInstance().getListeners().add(this.eventoDispositivo = new ComunicadorEcuListener() {

			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {

			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				fechar();
			}
		});

		tratarEscFechar();

		// Lê a porta atual e preenche na tela
		this.lerPorta();
	}


	// ===============================================================
	// ESC fecha a tela
	// ===============================================================
	private void tratarEscFechar()
	{
		// `WHEN_IN_FOCUSED_WINDOW` makes Esc work whichever component inside the dialog has focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}


	/**
	 * Because the dialog is modal, `setVisible(true)` does not return until `fechar` hides it. The
	 * listener is removed only here, after that wait ends.
	 */
	public boolean abrir() {
		this.tela.setVisible(true);
		ComunicadorEcu.getCurrentInstance().getListeners().remove(this.eventoDispositivo);
		return selecionouConfirmar;
	}

	// ===============================================================
	// CABECALHO
	// ===============================================================
	private JPanel criarPanelCabecalho() {
		FormLayout layout = new FormLayout("pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_canal.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Configuração da porta local");
		Font fonte = label.getFont();
		label.setFont(new Font(fonte.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	// ===============================================================
	// DADOS
	// ===============================================================
	private JPanel criarPanelDados() {
		FormLayout layout = new FormLayout("pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append("Porta", criarCampoPorta());

		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private TxtInt criarCampoPorta() {
		// The port field is limited by `minMax` to 0 through 4095.
		TxtInt txt = new TxtInt(5).minMax(0, 4095).setIncrDescr(1);
		txtPorta = txt;
		return txt;
	}

	// ===============================================================
	// BOTOES
	// ===============================================================
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Grouping columns 3 and 5 gives Confirmar and Cancelar the same width. The empty label in
		// the growing column 1 pushes both buttons to the right.
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		// The button starts disabled. `lerPorta` enables it only when the Modbus engine is not
		// running.
		botao.setEnabled(false);
		botao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter on the focused button is queued with `invokeLater`, so `confirmar`
					// runs after the current key event has finished.
					SwingUtilities.invokeLater(() -> confirmar());
				}
			}
		});
		botao.addActionListener(e -> confirmar());
		this.botaoConfirmar = botao;
		return botao;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
		return botao;
	}

	/**
	 * Shows the stored port and locks editing while `ModbusMotor` is started. In that case both
	 * the field and the button are disabled, so the port cannot be saved.
	 */
	private void lerPorta() {
		int porta = ModBusConfgLoader.getPorta();
		this.txtPorta.setValorInicial(porta);
		this.txtPorta.setValue(porta);

		if (ModbusMotor.getCurrentInstance().isStarted()) {
			this.txtPorta.setEnabled(false);
			this.botaoConfirmar.setEnabled(false);
		}
		else {
			this.botaoConfirmar.setEnabled(true);
		}
	}


	// =======================================================
	// Confirmar / Fechar
	// =======================================================
	private void confirmar() {
		// The port is written before the flag is set and the dialog is hidden. By the time `abrir`
		// returns true, the new value is already stored.
		ModBusConfgLoader.setPorta(this.txtPorta.getValue());
		selecionouConfirmar = true;
		fechar();
	}

	private void fechar() {
		// Hiding the dialog ends the blocking `setVisible(true)` call inside `abrir`.
		tela.setVisible(false);
	}

}
