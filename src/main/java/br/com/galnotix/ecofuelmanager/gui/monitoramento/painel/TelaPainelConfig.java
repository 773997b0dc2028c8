/*
 * Shows a modal dialog that reads a control panel's configuration through the remote communicator,
 * lets the user edit it and writes it back. The constructor builds the header, the form and the
 * button bar, registers a listener that closes the dialog when the ECU device disconnects, binds
 * ESC to closing and starts an asynchronous read that fills every field before enabling the
 * controls. abrir blocks on the modal dialog until fechar hides it, then disposes it and
 * unregisters the listener; it returns true only after a write started by confirmar finished
 * without an exception. The brand and model combos are linked: a change of brand re-filters the
 * list of models.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboItem;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelMarcaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelModBusCommModeEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelModeloEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelRegisterFormatEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelSerialBaudRateEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelSerialDataBitsEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelSerialParidadeEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelSerialStopBitsEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelVpnCommModeEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.ResultadoPainelConfig;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * After abrir returns, the disconnect listener is no longer registered and the dialog has been
 * disposed.
 */
public class TelaPainelConfig {

	private JDialog tela;

	/**
	 * Set to true only in confirmar's done callback, after the remote write returned without an
	 * exception; abrir hands it back to the caller.
	 */
	private boolean selecionouConfirmar = false;

	private JCheckBox chkEnabled;

	private ComboCampo cboMarca;

	private ComboCampo cboModelo;
	/**
	 * Model behind cboModelo, kept so tratarComboModelo can re-filter its items; unlike the other
	 * combos, its item values are PainelModeloEnum ordinals rather than ids.
	 */
	ComboCampoModel modelModelo;

	private TxtInt txtDeviceId;

	private ComboCampo cboRegisterFormat;

	private ComboCampo cboModeBusCommMode;
	
	private ComboCampo cboSerialBaudRate;

	private ComboCampo cboSerialDataBits;

	private ComboCampo cboSerialParity;

	private ComboCampo cboSerialStopBits;
	
	private ComboCampo cboVpnCommMode;

	private TxtInt txtAccessPassword;

	private TxtInt txtCommandPassword;

	/**
	 * The four octet fields of the TCP address, filled by criarPanelIp; index 0 holds the first
	 * octet.
	 */
	private TxtInt txtTcpIp[] = new TxtInt[4];

	private TxtInt txtTcpPorta;

	private JPanel panelSerial; 

	private JPanel panelTcpIp;

	/**
	 * Turned off while a read or a write is running and turned back on by the worker callbacks.
	 */
	private JButton botaoConfirmar;
	
	/**
	 * Kept so abrir can remove the exact listener instance the constructor added.
	 */
	private ComunicadorEcuListener eventoDispositivo;

	private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

	/**
	 * Right-aligned label column, a gap, a narrow 30dlu value column, a gap and a 90dlu column.
	 * Wide controls span the last three columns; numeric fields use only the narrow one.
	 */
	private static final String COL_SPECS = "right:150dlu, 4dlu, 30dlu, 4dlu, 90dlu";

	public TelaPainelConfig(Frame parent) {
		// Three rows: the header at its preferred height, the form growing to fill the space, and
		// the buttons at the bottom.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.setTitle("Painel Controlador");
		tela.add(builder.getPanel());
		// Because the dialog is modal, setVisible(true) in abrir blocks until the dialog is
		// hidden.
		tela.setModal(true);
		tela.setResizable(false);
		// Closing the window disposes it, which also releases the modal block in abrir.
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.pack();

		// Posiciona a tela no centro da tela principal
		tela.setLocationRelativeTo(parent);

		// Listener dos eventos da ECU
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				// Não é usado
			}

			// Hiding the dialog returns control to abrir; selecionouConfirmar stays false unless a
			// write had already succeeded.
			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				// Assim que a conexão for interrompida, fecha a tela de configuração.
				fechar();
			}
		});
		// Registered after pack so the root pane has its final content.
		tratarEscFechar();
		// Only starts the background read; the fields are filled later, when the worker's done
		// runs on the event thread.
		lerDados();
		// Runs once now so the model list matches the brand combo's value at construction, before
		// any read result arrives.
		tratarComboModelo();
	}

	/**
	 * Trata o evento de tecla ESC para fechar a tela
	 */
	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever component inside the dialog has focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	/**
	 * Abre a tela de configuração.
	 * 
	 * @return `true` se o usuário selecionou Confirmar e as configurações foram gravadas.
	 */
	public boolean abrir() {
		// Blocks here until fechar hides the dialog or the window is closed.
		tela.setVisible(true);
		tela.dispose();
		// Removed once the dialog is gone, so a later disconnect no longer calls fechar on this
		// instance.
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
		return selecionouConfirmar;
	}

	/**
	 * Cria o painel do cabeçalho
	 * @return Painel do cabeçalho
	 */
	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);
		JPanel panel = builder.getPanel();
		// setOpaque(true) is needed for the gray background to actually be painted behind the icon
		// and title.
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	/**
	 * Cria o label "Cabeçalho"
	 * @return Label do cabeçalho
	 */
	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Configuração do Painel");
		Font f = label.getFont();
		// Keeps the default font family and only switches to bold at size 16.
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	/**
	 * Cria o painel de dados
	 * @return Painel de dados
	 */
	private JPanel criarPanelDados() {
		// Each append fills one row of COL_SPECS: a combo with span 3 covers the narrow column,
		// the gap and the wide column, while numeric fields sit in the narrow column with an empty
		// JLabel filling the wide one.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(COL_SPECS));
		builder.appendSeparator("Painel Controlador");
		// An empty label keeps the checkbox aligned with the value columns.
		builder.append("", criarCheckEnabled(), 3);
		// The brand combo is created before the model combo in this same sequence, and its change
		// trigger relies on the model combo's fields.
		builder.append("Marca", criarComboMarca(), 3);
		builder.append("Modelo", criarComboModelo(), 3);
		builder.append("Device ID", criarCampoDeviceId(), new JLabel());
		builder.append("Register Format", criarComboRegisterFormat(), 3);
		builder.append("Access Password", criarCampoAccessPassword(), new JLabel());
		builder.append("Command Password", criarCampoCommandPassword(), new JLabel());
		builder.appendSeparator("TCP/IP");
		// The four-octet IP panel spans both value columns.
		builder.append("IP", criarPanelIp(txtTcpIp), 3);
		builder.append("Porta", criarCampoTcpPorta(), new JLabel());
		builder.appendSeparator("RSRS485");
		builder.append("Baud Rate" , criarComboSerialBaudRate(), 3);
		builder.append("Data Bits" , criarComboSerialDataBits(), 3);
		builder.append("Parity" , criarComboSerialParidade(), 3);
		builder.append("Stop Bits" , criarComboSerialStopBits(), 3);
		builder.appendSeparator("Comunicação");
		builder.append("ModBus Comm Mode", criarComboModbusCommMode(), 3);
		builder.append("VPN Comm Mode", criarComboVpnCommMode(), 3);
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	
	private JPanel criarPanelComuncacao() { 
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, pref, pref"));
		builder.append(criarPanelSerial());
		builder.append(criarPanelTcpIp());
		return builder.getPanel();
	}
	
	private JPanel criarPanelTcpIp() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(COL_SPECS));
		JPanel panelPainel = builder.getPanel();
		panelPainel.setVisible(false);
		panelTcpIp = panelPainel;
		return panelPainel;
	}
	
	private JPanel criarPanelSerial() { 
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(COL_SPECS));
		builder.append("Baud Rate" , criarComboSerialBaudRate(), 3);
		builder.append("Data Bits" , criarComboSerialDataBits(), 3);
		builder.append("Parity" , criarComboSerialParidade(), 3);
		builder.append("Stop Bits" , criarComboSerialStopBits(), 3);
		JPanel panelPainel = builder.getPanel();
		panelSerial = panelPainel;
		return panelPainel;
	}
	
	/**
	 * Cria o checkbox Enabled
	 * @return Campo checkbox Enabled
	 */
	private JCheckBox criarCheckEnabled() {
		// Only the text is set here; the checked state comes from lerDados and is read back in
		// confirmar.
		JCheckBox chk = new JCheckBox("Ativado");
		chkEnabled = chk;
		return chk;
	}

	/**
	 * Cria o combo Marca
	 * @return Combo Marca
	 */
	private ComboCampo criarComboMarca() {
		ComboCampo cbo = new ComboCampo();
		// Sorts NAO_CONFIGURADO first and the rest by description, ignoring case. For example, the
		// descriptions "beta" and "Alpha" plus NAO_CONFIGURADO come out as NAO_CONFIGURADO,
		// "Alpha", "beta".
		List<PainelMarcaEnum> marcas = Arrays.stream(PainelMarcaEnum.values())
												.sorted((PainelMarcaEnum o1, PainelMarcaEnum o2)->{
													if ((o1 == PainelMarcaEnum.NAO_CONFIGURADO) && (o2 == PainelMarcaEnum.NAO_CONFIGURADO)) {
														return 0;
													} 
													if (o1 == PainelMarcaEnum.NAO_CONFIGURADO) {
														return -1;
													}
													if (o2 == PainelMarcaEnum.NAO_CONFIGURADO) {
														return 1;
													}
													return o1.getDescricao().compareToIgnoreCase(o2.getDescricao());
												})
												.collect(Collectors.toList());
		List<ComboItem> itens = new ArrayList<>();
		for (PainelMarcaEnum marca : marcas) {
			// Brand items carry getId as their value, and lerDados and confirmar pass that value
			// to and from the configuration unchanged.
			itens.add(new ComboItem(marca.getDescricao(), marca.getId()));
		}
		cbo.setModel(new ComboCampoModel(itens));
		// On every brand change tratarComboModelo runs; it uses cboModelo and modelModelo, which
		// are assigned when criarComboModelo runs on the next form row.
		cbo.setGatilhoAteracaoValor(this::tratarComboModelo);
		cboMarca = cbo;
		return cbo;
	}

	/**
	 * Cria o combo Modelo
	 * @return Combo Modelo
	 */
	private ComboCampo criarComboModelo() {
		ComboCampo cbo = new ComboCampo();
		List<PainelModeloEnum> modelos = Arrays.stream(PainelModeloEnum.values())
												.sorted((PainelModeloEnum o1, PainelModeloEnum o2)->{
													if ((o1 == PainelModeloEnum.NAO_CONFIGURADO) && (o2 == PainelModeloEnum.NAO_CONFIGURADO)) {
														return 0;
													} 
													if (o1 == PainelModeloEnum.NAO_CONFIGURADO) {
														return -1;
													}
													if (o2 == PainelModeloEnum.NAO_CONFIGURADO) {
														return 1;
													}
													return o1.getDescricao().compareToIgnoreCase(o2.getDescricao());
												})
												.collect(Collectors.toList());
		List<ComboItem> itens = new ArrayList<>();
		for (PainelModeloEnum modelo : modelos) {
			// The ordinal is the combo value because lerDados resolves a model from its id
			// together with the brand, and confirmar converts back with values()[ordinal].getId().
			itens.add(new ComboItem(modelo.getDescricao(), modelo.ordinal()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboModelo = cbo;
		modelModelo = model;
		return cbo;
	}

	/**
	 * Cria o campo Device ID
	 * @return Campo Device ID
	 */
	private TxtInt criarCampoDeviceId() {
		// Modbus-style slave address limited to 1 through 247, stepping by 1.
		TxtInt txt = new TxtInt(3).minMax(1, 247).setIncrDescr(1);
		txtDeviceId = txt;
		return txt;
	}

	/**
	 * Cria o combo Register Format
	 * @return Combo Register Format
	 */
	private ComboCampo criarComboRegisterFormat() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelRegisterFormatEnum format : PainelRegisterFormatEnum.values()) {
			itens.add(new ComboItem(format.getDescricao(), format.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboRegisterFormat = cbo;
		return cbo;
	}

	/**
	 * Cria o campo Access Password
	 * @return Campo Access Password
	 */
	private TxtInt criarCampoAccessPassword() {
		// Limited to 0 through 65535, the range of an unsigned 16-bit value.
		TxtInt txt = new TxtInt(5).minMax(0, 65535).setIncrDescr(1);
		txtAccessPassword = txt;
		return txt;
	}

	/**
	 * Cria o campo Command Password
	 * @return Campo Command Password
	 */
	private TxtInt criarCampoCommandPassword() {
		TxtInt txt = new TxtInt(5).minMax(0, 65535).setIncrDescr(1);
		txtCommandPassword = txt;
		return txt;
	}

	/**
	 * Cria o combo Modbus Comm Mode
	 * @return Combo Modbus Comm Mode
	 */
	private ComboCampo criarComboModbusCommMode() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelModBusCommModeEnum mode : PainelModBusCommModeEnum.values()) {
			itens.add(new ComboItem(mode.getDescricao(), mode.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboModeBusCommMode = cbo;
		return cbo;
	}

	/**
	 * Cria o combo VPN Comm Mode
	 * @return Combo VPN Comm Mode
	 */
	private ComboCampo criarComboVpnCommMode() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelVpnCommModeEnum mode : PainelVpnCommModeEnum.values()) {
			itens.add(new ComboItem(mode.getDescricao(), mode.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		// The model is narrowed with the fixed array {1, 3} through filtrarEOrdenar, the same call
		// tratarComboModelo uses to restrict models to a list of values.
		model.filtrarEOrdenar(new int[] {1, 3});
		cboVpnCommMode = cbo;
		return cbo;
	}
	
	/**
	 * Cria os quatro campos de IP
	 * @return Painel dos campos de IP
	 */
	private JPanel criarPanelIp(TxtInt[] campos) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
		// Builds four octet fields limited to 0 through 255 and stores them into the caller's
		// array before laying them out.
		for (int i = 0; i < 4; i++) {
			TxtInt txt = new TxtInt(3).minMax(0, 255).setIncrDescr(1);
			txt.setColumns(2);
			campos[i] = txt;
			// Only the first three octets get the dot shortcut, since the fourth has no following
			// octet.
			if (i < 3) {
				txt.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
					    if(e.getKeyChar() == '.') {
					    	// O ponto transfere o foco para o próximo componente
					    	FocusManager.getCurrentManager().focusNextComponent();
					    }
					}
				});
			}
		}
		// Each of the first three octets is followed by a dot label, filling the 13 columns of the
		// layout with 2dlu gaps.
		builder.append(campos[0], new JLabel("."));
		builder.append(campos[1], new JLabel("."));
		builder.append(campos[2], new JLabel("."));
		builder.append(campos[3]);
		return builder.getPanel();
	}
	
	/**
	 * Popula os campos de IP com os bytes do endereço.
	 */
	private void popularIp(TxtInt[] campos, byte[] valor) {
		// valor must hold at least campos.length bytes. The & 0xFF shows each byte as unsigned:
		// the byte -64 appears as 192.
		for (int i = 0; i < campos.length; i++) {
			// Each field receives the read value both as its initial value and as its current
			// value.
			campos[i].setValorInicial(valor[i] & 0xFF);
			campos[i].setValue(valor[i] & 0xFF);
		}
	}

	/**
	 * Cria o campo porta TCP
	 * @return Campo porta TCP
	 */
	private TxtInt criarCampoTcpPorta() {
		// Port limited to 0 through 65535.
		TxtInt txt = new TxtInt(5).minMax(0, 65535).setIncrDescr(1);
		txtTcpPorta = txt;
		return txt;
	}

	/**
	 * Cria o combo Serial Baud Rate
	 * @return Combo Serial Baud Rate
	 */
	private ComboCampo criarComboSerialBaudRate() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelSerialBaudRateEnum baudRate : PainelSerialBaudRateEnum.values()) {
			itens.add(new ComboItem(baudRate.getDescricao(), baudRate.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboSerialBaudRate = cbo;
		return cbo;
	}

	/**
	 * Cria o combo Serial Data Bits
	 * @return Combo Serial Data Bits
	 */
	private ComboCampo criarComboSerialDataBits() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelSerialDataBitsEnum dataBits : PainelSerialDataBitsEnum.values()) {
			itens.add(new ComboItem(dataBits.getDescricao(), dataBits.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboSerialDataBits = cbo;
		return cbo;
	}

	/**
	 * Cria o combo Serial Paridade
	 * @return Combo Serial Paridade
	 */
	private ComboCampo criarComboSerialParidade() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelSerialParidadeEnum paridade : PainelSerialParidadeEnum.values()) {
			itens.add(new ComboItem(paridade.getDescricao(), paridade.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboSerialParity = cbo;
		return cbo;
	}

	/**
	 * Cria o combo Serial Stop Bits
	 * @return Combo Serial Stop Bits
	 */
	private ComboCampo criarComboSerialStopBits() {
		ComboCampo cbo = new ComboCampo();
		List<ComboItem> itens = new ArrayList<>();
		for (PainelSerialStopBitsEnum stopBits : PainelSerialStopBitsEnum.values()) {
			itens.add(new ComboItem(stopBits.getDescricao(), stopBits.getId()));
		}
		ComboCampoModel model = new ComboCampoModel(itens);
		cbo.setModel(model);
		cboSerialStopBits = cbo;
		return cbo;
	}
	
	/**
	 * Cria o painel dos botões
	 * @return Painel dos botões
	 */
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// An empty label in the growing first column pushes both buttons to the right.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Columns 3 and 5 hold the two buttons; grouping them gives both the same width.
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	/**
	 * Cria o botão confirmar
	 * @return Botão confirmar
	 */
	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on the focused button confirms; the call is deferred with invokeLater
				// until the key event has been handled.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Confirma ao pressionar Enter
					SwingUtilities.invokeLater(()->confirmar());
				}
			}
		});
		// A mouse click or the Alt+C mnemonic also confirms.
		botao.addActionListener((ActionEvent ae)->confirmar());
		botaoConfirmar = botao;
		return botao;
	}

	/**
	 * Cria o botão cancelar
	 * @return Botão cancelar
	 */
	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener((ActionEvent ae) -> {
			// Cancel only hides the dialog, so abrir returns false unless a previous write
			// succeeded.
			SwingUtilities.invokeLater(() -> {
				fechar();
			});
		});
		return botao;
	}

	/**
	 * Quando o combo Marca mudar de valor, filtra os modelos correspondentes.
	 */
	private void tratarComboModelo() {
		// Filtra os modelos de acordo com a marca
		PainelMarcaEnum marca = PainelMarcaEnum.getById(cboMarca.getValue());
		// Read before filtering so the previous choice can be checked against the new list.
		int modeloSelected = cboModelo.getValue();
		// Keeps the models of the chosen brand plus those whose brand is NAO_CONFIGURADO, so the
		// "not configured" model stays available under every brand. Values are ordinals, matching
		// the combo's items.
		int[] idsModelos = Arrays.stream(PainelModeloEnum.values())
									.filter((modelo)-> (modelo.getMarca() == marca
											|| modelo.getMarca() == PainelMarcaEnum.NAO_CONFIGURADO))
									.mapToInt(Enum::ordinal).toArray();
		modelModelo.filtrarEOrdenar(idsModelos);
		cboModelo.firePopupMenuCanceled();
		// Se o modelo selecionado não está entre os filtrados, seleciona "não configurado"
		if (Arrays.stream(idsModelos).noneMatch((int id)->(id==modeloSelected))) {
			// Example: if the selected model belongs to another brand, its ordinal is not in
			// idsModelos and the selection falls back to NAO_CONFIGURADO.
			cboModelo.setValue(PainelModeloEnum.NAO_CONFIGURADO.ordinal());
		}
	}

	/**
	 * Habilita/desabilita os controles
	 * @param ativado 
	 */
	private void habilitarControles(boolean ativado) {
		// The Cancel button is not in this list, so it stays usable while a read is pending or
		// after one fails.
		chkEnabled.setEnabled(ativado);
		cboMarca.setEnabled(ativado);
		cboMarca.setEnabled(ativado);
		cboModelo.setEnabled(ativado);
		txtDeviceId.setEnabled(ativado);
		txtDeviceId.setEnabled(ativado);
		cboRegisterFormat.setEnabled(ativado);
		cboModeBusCommMode.setEnabled(ativado);
		cboSerialBaudRate.setEnabled(ativado);
		cboSerialDataBits.setEnabled(ativado);
		cboSerialParity.setEnabled(ativado);
		cboSerialStopBits.setEnabled(ativado);
		for (TxtInt txt : txtTcpIp) {
			txt.setEnabled(ativado);
		}
		txtTcpPorta.setEnabled(ativado);
		txtAccessPassword.setEnabled(ativado);
		txtCommandPassword.setEnabled(ativado);
		cboModeBusCommMode.setEnabled(ativado);
		cboVpnCommMode.setEnabled(ativado);
		botaoConfirmar.setEnabled(ativado);
	}
	
	/**
	 * Carrega as configurações do painel e popula os componentes.
	 */
	private void lerDados() {
		// All inputs stay disabled until the read completes. When isIotConectado is false no read
		// starts, so they stay disabled and only Cancel and ESC remain usable.
		habilitarControles(false);
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		if (comunicadorRemoto.isIotConectado()) {
			SwingWorker<ResultadoPainelConfig, Void> worker = new SwingWorker<ResultadoPainelConfig, Void>() {
				@Override protected ResultadoPainelConfig doInBackground() throws Exception {
					// Runs off the event thread; its result or exception is picked up in done.
					return comunicadorRemoto.painelGetConfig();
				}
				@Override protected void done() {
					try {
						// get rethrows a failure from doInBackground wrapped in an
						// ExecutionException, which lands in the catch below.
						ResultadoPainelConfig resp = get();
						chkEnabled.setSelected(resp.isEnabled());
						cboMarca.setValorInicial(resp.getMark());
						cboMarca.setValue(resp.getMark());
						// The device reports a model id together with a brand; it is converted to
						// the ordinal used as the combo value.
						cboModelo.setValorInicial(PainelModeloEnum.getById(resp.getModel(), resp.getMark()).ordinal());
						cboModelo.setValue(PainelModeloEnum.getById(resp.getModel(), resp.getMark()).ordinal());
						txtDeviceId.setValorInicial(resp.getDeviceId());
						txtDeviceId.setValue(resp.getDeviceId());
						cboRegisterFormat.setValorInicial(resp.getRegisterFormat());
						cboRegisterFormat.setValue(resp.getRegisterFormat());
						cboModeBusCommMode.setValorInicial(resp.getModbusCommMode());
						cboModeBusCommMode.setValue(resp.getModbusCommMode());
						cboSerialBaudRate.setValorInicial(resp.getRs485Baudrate());
						cboSerialBaudRate.setValue(resp.getRs485Baudrate());
						cboSerialDataBits.setValorInicial(resp.getRs485Databits());
						cboSerialDataBits.setValue(resp.getRs485Databits());
						cboSerialParity.setValorInicial(resp.getRs485Parity());
						cboSerialParity.setValue(resp.getRs485Parity());
						cboSerialStopBits.setValorInicial(resp.getRs485Stopbits());
						cboSerialStopBits.setValue(resp.getRs485Stopbits());
						// The four address bytes are shown as unsigned octets.
						popularIp(txtTcpIp, resp.getTcpIpAddress());
						txtTcpPorta.setValorInicial(resp.getTcpPort());
						txtTcpPorta.setValue(resp.getTcpPort());
						txtAccessPassword.setValorInicial(resp.getAccessPassword());
						txtAccessPassword.setValue(resp.getAccessPassword());
						txtCommandPassword.setValorInicial(resp.getCommandPassword());
						txtCommandPassword.setValue(resp.getCommandPassword());
						cboModeBusCommMode.setValorInicial(resp.getModbusCommMode());
						cboModeBusCommMode.setValue(resp.getModbusCommMode());
						cboVpnCommMode.setValorInicial(resp.getVpnCommMode());
						cboVpnCommMode.setValue(resp.getVpnCommMode());
						// Enabling only after every field is set keeps the user from editing or
						// confirming half-loaded data.
						habilitarControles(true);
						chkEnabled.requestFocus();
					} catch (Exception execution) {
						// Unwraps the cause: an EcuException goes to TrataErro.tratar alone,
						// anything else gets a generic message on this dialog. In both cases the
						// dialog then closes, since there is no data to edit.
						Exception ex = (Exception) execution.getCause();
						if (ex instanceof EcuException) {
							TrataErro.tratar(ex);
							ex.printStackTrace();
						} else {
							TrataErro.tratar(tela, "Falha ao ler as configurações. Tente novamente...", execution);
							execution.printStackTrace();
						}
						fechar();
					}
				}
			};
			worker.execute();
		}
	}
	
	/**
	 * Confirma a configuração e grava os dados no painel
	 */
	private void confirmar() {
		// Desabilita o botão Confirmar enquanto grava.
		botaoConfirmar.setEnabled(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override protected Void doInBackground() throws Exception {
				// The (byte) cast keeps the low 8 bits: 192 becomes -64, the same byte that
				// popularIp showed as 192.
				byte[] ip = new byte[4];
				for (int i = 0; i < ip.length; i++) {
					ip[i] = (byte) txtTcpIp[i].getValue();
				}
				ResultadoPainelConfig config = new ResultadoPainelConfig();
				config.setEnabled(chkEnabled.isSelected());
				config.setMark(cboMarca.getValue());
				// Converts the combo's ordinal back to the enum constant and sends its id,
				// reversing the mapping done in lerDados.
				config.setModel(PainelModeloEnum.values()[cboModelo.getValue()].getId());
				config.setDeviceId(txtDeviceId.getValue());
				config.setRegisterFormat(cboRegisterFormat.getValue());
				config.setModbusCommMode(cboModeBusCommMode.getValue());
				config.setRs485Baudrate(cboSerialBaudRate.getValue());
				config.setRs485Databits (cboSerialDataBits.getValue());
				config.setRs485Parity(cboSerialParity.getValue());
				config.setRs485Stopbits(cboSerialStopBits.getValue());
				config.setTcpIpAddress(ip);
				config.setTcpPort(txtTcpPorta.getValue());
				config.setVpnCommMode(cboVpnCommMode.getValue());
				config.setAccessPassword(txtAccessPassword.getValue());
				config.setCommandPassword(txtCommandPassword.getValue());

				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				// Any exception thrown by the remote write surfaces in done through get.
				comunicadorRemoto.painelSetConfig(config);
				return null;
			}
			@Override protected void done() {
				// Re-enabled before the result is checked, so the user can retry after a failure.
				botaoConfirmar.setEnabled(true);
				try {
					get();
					// Set only when get returned normally, meaning the write completed.
					selecionouConfirmar = true;
					fechar();
				} catch (Exception execution) {
					// Same unwrapping as in lerDados, but on failure the dialog stays open with
					// the edited values.
					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
					} else {
						TrataErro.tratar(tela, "Falha ao gravar as configurações. Tente novamente...", execution);
						execution.printStackTrace();
					}
				}
			}
		};
		worker.execute();
	}

	/**
	 * Fecha a tela de configuração.
	 */
	private void fechar() {
		// Only hides the dialog; that ends the modal block in abrir, which does the dispose and
		// the listener removal.
		tela.setVisible(false);
	}

}
