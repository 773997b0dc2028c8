package br.com.galnotix.ecofuelmanager.gui.calibracao;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;

/**
 * Ignition timing calibration. While the dialog is open the module fires a fixed 15º APMS; the
 * user checks it with a timing light and applies another sync tooth or fine adjustment until the
 * light matches. The first values are the ones of the open map (the caller has checked it equals
 * the module's). abrir returns true only on Confirmar; the caller then keeps the calibration
 * (map read back, or 'E' over the remote unit) or undoes it.
 */
public class TelaCalibrarIgnicao {

	// Fine adjustment as stored in GAS_CALIB_CALIB_PONTO: byte 80 is 0º and each step 0.25º, so
	// bytes 0..160 are -20º..+20º.
	private static final int ZERO_AJUSTE_FINO = 80;
	private static final double GRAUS_POR_PASSO = 0.25;

	private JDialog tela;
	private JSpinner spnDenteSincronismo;
	private JSpinner spnAjusteFino;
	private JButton botaoAplicar;
	private JButton botaoConfirmar;
	private JLabel lblMensagem;
	private ComunicadorEcuListener eventoDispositivo;

	// Over the remote unit the first request is 'B' (begin) and the next ones 'G' (go on).
	private boolean iniciado = false;
	private boolean confirmado = false;
	private int ultimoAjusteFino;
	private int ultimoDenteSincronismo;

	public TelaCalibrarIgnicao(JFrame parent) {
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
		int denteSincronismo = Math.max(1, Math.min(60, (int) motorMapa.get(MapaEnum.GAS_CONFIG_DENTE_SINCRONISMO, false)));
		int ajusteFino = Math.max(0, Math.min(2 * ZERO_AJUSTE_FINO, (int) motorMapa.get(MapaEnum.GAS_CALIB_CALIB_PONTO, false)));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:250dlu:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados(denteSincronismo, (ajusteFino - ZERO_AJUSTE_FINO) * GRAUS_POR_PASSO));

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Calibrar Ignição");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.setModal(true);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// A disconnect closes the dialog unconfirmed. Removed in abrir() after it closes.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) { }

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				fechar();
			}
		});

		tratarEscFechar();

		// Starts the fixed timing with the map's values before the dialog is shown.
		aplicar();
	}

	private void tratarEscFechar() {
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) { fechar(); }
		});
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/calibrar_ignicao.png"))));
		JLabel label = new JLabel("Calibrar Ignição");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		builder.append(label);
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.AZUL_CLARO.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JPanel criarPanelDados(int denteSincronismo, double ajusteFinoGraus) {
		spnDenteSincronismo = new JSpinner(new SpinnerNumberModel(denteSincronismo, 1, 60, 1));
		spnAjusteFino = new JSpinner(new SpinnerNumberModel(ajusteFinoGraus, -20.0, 20.0, GRAUS_POR_PASSO));
		spnAjusteFino.setEditor(new JSpinner.NumberEditor(spnAjusteFino, "+0.00;-0.00"));

		botaoAplicar = new JButton("Aplicar");
		botaoAplicar.setMnemonic('A');
		botaoAplicar.setEnabled(false);
		botaoAplicar.addActionListener(e -> aplicar());

		lblMensagem = new JLabel("Aplicando ponto fixo de 15º APMS...");
		lblMensagem.setFont(lblMensagem.getFont().deriveFont(Font.BOLD));

		botaoConfirmar = new JButton("Confirmar");
		botaoConfirmar.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botaoConfirmar.setEnabled(false);
		botaoConfirmar.addActionListener(e -> {
			confirmado = true;
			fechar();
		});

		JButton botaoCancelar = new JButton("Cancelar");
		botaoCancelar.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botaoCancelar.addActionListener(e -> fechar());

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, 50dlu, 4dlu, pref:grow"));
		builder.append(new JLabel("<html>Confira com a lâmpada de ponto o avanço aplicado no cilindro #1.<br/>"
				+ "Se for diferente de 15º APMS, ajuste os valores abaixo e clique em Aplicar.</html>"), 5);
		builder.append("Dente de sincronismo", spnDenteSincronismo);
		builder.nextLine();
		builder.append("Ajuste fino", spnAjusteFino, new JLabel("ºAPMS"));
		builder.append("", botaoAplicar);
		builder.nextLine();
		builder.append(lblMensagem, 5);

		DefaultFormBuilder builderBotoes = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builderBotoes.append(botaoConfirmar, botaoCancelar);
		builder.append(builderBotoes.getPanel(), 5);

		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	/**
	 * Sends the values on screen. Confirmar stays disabled until one request has succeeded.
	 */
	private void aplicar() {
		try {
			spnDenteSincronismo.commitEdit();
			spnAjusteFino.commitEdit();
		} catch (ParseException ex) {
			// A value being typed that does not parse is dropped; the last valid one is sent.
		}
		final int denteSincronismo = ((Number) spnDenteSincronismo.getValue()).intValue();
		final int ajusteFino = ZERO_AJUSTE_FINO + (int) Math.round(((Number) spnAjusteFino.getValue()).doubleValue() / GRAUS_POR_PASSO);

		botaoAplicar.setEnabled(false);
		botaoConfirmar.setEnabled(false);

		SwingWorker<Void, Void> worker = new SwingWorker<>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				if (comunicadorRemoto.isIotConectado()) {
					comunicadorRemoto.calibrarPontoIgnicao(iniciado ? 'G' : 'B', ajusteFino, denteSincronismo);
				} else if (!ComunicadorEcu.getCurrentInstance().calibrarIgnicao(ajusteFino, denteSincronismo)) {
					throw new EcuErrorResultException("Falha ao calibrar a ignição...");
				}
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					iniciado = true;
					ultimoAjusteFino = ajusteFino;
					ultimoDenteSincronismo = denteSincronismo;
					lblMensagem.setText("Valores aplicados. Confira o ponto com a lâmpada.");
					lblMensagem.setForeground(new Color(0x1b521f));
				} catch (Exception ex) {
					ex.printStackTrace();
					String erro = "Não foi possível calibrar. Tente novamente...";
					if (ex.getCause() instanceof EcuException) {
						erro = ex.getCause().getMessage();
					}
					lblMensagem.setText(erro);
					lblMensagem.setForeground(Color.RED);
				}
				botaoAplicar.setEnabled(true);
				botaoConfirmar.setEnabled(iniciado);
			}
		};

		worker.execute();
	}

	/**
	 * Blocks until the dialog is hidden, since it is modal. True only when Confirmar was clicked.
	 */
	public boolean abrir() {
		tela.setVisible(true);

		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);

		return confirmado;
	}

	/**
	 * Fine adjustment of the last request that succeeded, as the map byte (80 = 0º).
	 */
	public int getUltimoAjusteFino() {
		return ultimoAjusteFino;
	}

	public int getUltimoDenteSincronismo() {
		return ultimoDenteSincronismo;
	}

	private void fechar() {
		tela.dispose();
	}
}
