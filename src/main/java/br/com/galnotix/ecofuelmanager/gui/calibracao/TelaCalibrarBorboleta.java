/*
 * Shows a modal dialog that runs a TBI calibration for one device and reports its progress. The
 * constructor builds the header and data panels, registers a listener that closes the dialog when
 * the device disconnects, binds Escape to close, and starts the calibration worker before the
 * dialog is shown. abrir() then blocks on the modal setVisible and removes the listener once it
 * returns. With the IoT link connected, the worker polls the remote calibration status and
 * publishes each reply for process() to draw; otherwise it sends one calibration request to the
 * ECU. done() enables the button and shows either success or the error.
 */
package br.com.galnotix.ecofuelmanager.gui.calibracao;

import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.calibracao.TbiCalibracaoRetorno;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class TelaCalibrarBorboleta {

	private JDialog tela;
	private JLabel lblMensagem;
	private JButton botaoOk;
	private JProgressBar barraProgresso;
	private JLabel lblCorrente;
	private JPanel panelCorrente;
	private EcoFuelDispositivoEnum dispositivo;
	/**
	 * Kept so abrir() can remove this exact instance from the shared ComunicadorEcu listener list
	 * once the dialog has closed.
	 */
	private ComunicadorEcuListener eventoDispositivo;
	
	public TelaCalibrarBorboleta(Frame parent, EcoFuelDispositivoEnum dispositivo)
	{
		this.dispositivo = dispositivo;
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:350dlu:grow"));
		
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		// BIOGAS selects "Trim Valve" and any other device "Speed"; criarLabelCabecalho repeats
		// the same rule for the header text.
		tela.setTitle("Calibrar TBI "+(dispositivo == EcoFuelDispositivoEnum.BIOGAS ? "Trim Valve" : "Speed"));
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		// Being modal makes setVisible in abrir() block until fechar() disposes the window.
		tela.setModal(true);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// Registered before calibrar() starts, so a disconnection during the calibration closes
		// the dialog; connection events are ignored.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) { }

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				fechar();
			}
		});

		tratarEscFechar();
		
		// The worker starts here, before abrir() makes the dialog visible, so early status replies
		// can reach the components while the dialog is still hidden.
		calibrar();
	}
	
	private void tratarEscFechar()
	{
		// WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever component has focus, even
		// while the OK button is still disabled.
		tela.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {	
			@Override
			public void actionPerformed(ActionEvent e) { fechar(); }
		});
	}
	
	private JPanel criarPanelCabecalho()
	{
	    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/calibrar_borboleta_branco.png"))));
		builder.append(criarLabelCabecalho());
		// Borda
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.AZUL_CLARO.getValue());
		panel.setOpaque(true);
		return panel;
	}
	
	private JLabel criarLabelCabecalho()
	{
		JLabel label = new JLabel("Calibrar TBI "+(dispositivo == EcoFuelDispositivoEnum.BIOGAS ? "Trim Valve" : "Speed"));
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("center:min:grow", "pref, pref, 10dlu, pref"));
		builder.append(criarPanelInformacoes());
		builder.append(criarLabelMensagem());
		builder.nextRow();
		builder.append(criarBotaoOK());
		// Borda
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private JPanel criarPanelInformacoes()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:200dlu", "pref, 3dlu, pref, 3dlu, 12dlu"));
		builder.append("Progresso da calibração");
		builder.nextRow();
		builder.append(criarBarraProgresso());
		builder.nextRow();
		builder.append(criarPanelCorrente());
		// Borda
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		// Visibility is decided once, at construction: only the IoT path publishes progress, so on
		// the ECU path the progress bar and current panel stay hidden.
		panel.setVisible(ComunicadorRemoto.getCurrentInstance().isIotConectado());

		return panel;
	}

	private JProgressBar criarBarraProgresso()
	{
		// The 1 to 18 range matches the calibration steps reported by the remote side; process()
		// maps step 0 to 18, a full bar.
		return barraProgresso = new JProgressBar(1, 18);
	}
	
	private JPanel criarPanelCorrente()
	{
	    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
	    builder.append("Corrente elétrica no TBI", criarLabelCorrente());

	    JPanel panel = builder.getPanel();
	    // Stays hidden until a published reply reports a step of 1 or more.
	    panel.setVisible(false);
	    return panelCorrente = panel;
	}

	private JLabel criarLabelCorrente()
	{
		JLabel lbl = new JLabel("0,00 A");
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(Font.BOLD));
	    return lblCorrente = lbl;
	}

	private JLabel criarLabelMensagem()
	{
		JLabel lbl = new JLabel("Calibrando...");
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(Font.BOLD));
		lbl.setHorizontalAlignment(JLabel.CENTER);
		return lblMensagem = lbl;
	}
	
	/**
	 * Starts disabled with "Aguarde..."; done() enables it and sets its final text. Clicking it or
	 * pressing Enter on it closes the dialog.
	 */
	public JButton criarBotaoOK()
	{
		JButton botao = new JButton("Aguarde...");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.setEnabled(false);
		botao.setHorizontalAlignment(JButton.CENTER);
		botao.addActionListener(e -> fechar());
		botao.addKeyListener(new KeyAdapter() {
		    @Override
		    public void keyPressed(KeyEvent e) {
		        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		        	fechar();
		        }
		    }
		});
		return botaoOk = botao;
	}
	
	private void calibrar()
	{
		SwingWorker<Void, TbiCalibracaoRetorno> worker = new SwingWorker<>()
		{
			@Override
			protected Void doInBackground() throws Exception 
			{
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

				if (comunicadorRemoto.isIotConectado()) {
					// The first call passes 'B', then the loop below polls with 'S' every 300 ms;
					// every reply is published for process().
					TbiCalibracaoRetorno retornoCalib = comunicadorRemoto.calibrarTbi(dispositivo.getModuloCan().getId(), 'B');
					publish(retornoCalib);

					Thread.sleep(300);

					boolean emProcessamento = true;
					// Exits when a reply reports the calibration as done, or when the error code
					// is 0, in which case the method returns normally and done() reports success.
					// Codes 1 to 3 throw; any other code keeps polling.
					while (true) {
						retornoCalib = comunicadorRemoto.calibrarTbi(dispositivo.getModuloCan().getId(), 'S');
						publish(retornoCalib);

						if (retornoCalib.isCalibracaoRealizada()) {
							break;
						}

						switch (retornoCalib.getErro()) {
							case 0:
								emProcessamento = false;
								break;
							case 1: // CALIB_BORB_ERRO_VARIACAO_PISTA
								// SwingWorker wraps this in an ExecutionException; done() shows
								// its message when the cause is an EcuException, otherwise a
								// generic text.
								throw new EcuErrorResultException("CALIB_BORB_ERRO_VARIACAO_PISTA - erro de variação de tensão entre a borboleta fechada e borboleta aberta");
							case 2: // CALIB_BORB_ERRO_POSICAO_OFFSET
								throw new EcuErrorResultException("CALIB_BORB_ERRO_POSICAO_OFFSET - erro do ponto de descanso da borboleta é incompatível");
							case 3: // CALIB_BORB_TBI_AUSENTE
								throw new EcuErrorResultException("CALIB_BORB_TBI_AUSENTE - erro TBI desconectada");
							default:
								// Continuar...
								break;
						}

						// Sair do loop se não está em processamento
						if (!emProcessamento) {
							break;
						}

						Thread.sleep(300);
					}
				} else {
					// Enviar pedido de calibração de Borboleta
					comunicadorEcu.calibrarBorboleta(dispositivo == EcoFuelDispositivoEnum.BIOGAS ? 0 : 1);
				}

				return null;
			}

			@Override
			protected void process(List<TbiCalibracaoRetorno> chunks) 
			{
				if (chunks == null) {
					return;
				}

				for (TbiCalibracaoRetorno item : chunks) {
					int progresso;
					// Step 0 fills the bar; any other step is used directly, so step 5 gives a bar
					// value of 5 out of 18.
					if (item.getStepCalibracao() == 0) {
						progresso = 18;
					} else {
						progresso = item.getStepCalibracao();
					}

					// The current arrives in hundredths of an ampere: 1234 becomes 12.34 and is
					// formatted with the default locale and two decimals, followed by " A".
					final double corrente = item.getCorrente() / 100d;

					// process() already runs on the event dispatch thread; invokeLater only queues
					// each update behind the current events, in publish order.
					SwingUtilities.invokeLater(() -> {
						barraProgresso.setValue(progresso);
						lblCorrente.setText(String.format("%,.02f A", corrente));
						panelCorrente.setVisible(item.getStepCalibracao() >= 1);
					});
				}

			}
			
			@Override
		    protected void done()
			{
				// Enabled on both success and failure, so the user can always dismiss the dialog.
				botaoOk.setEnabled(true);
		        try 
		        {
		        	get();  
		        	botaoOk.setText("OK");
		        	lblMensagem.setText("Calibrado com sucesso!");
					lblMensagem.setForeground(new Color(0x1b521f));
		        } 
		        catch (Exception ex) 
		        {
		        	String erro = "Não foi possível calibrar o TBI. Tente novamente...";
		        	if(ex.getCause() instanceof EcuException)
		        		erro = ex.getCause().getMessage();

		        	// Hides the last current reading so a failed calibration does not leave a
		        	// stale value on screen.
		        	panelCorrente.setVisible(false);
		        	
		        	lblMensagem.setText(erro);
		        	lblMensagem.setForeground(Color.RED);
		        	botaoOk.setText("Fechar");
		        }
			}	
		};
		
		worker.execute();
	}
	
	public void abrir()
	{
		tela.setVisible(true);
		
		// Remover a escuta de eventos do dispositivo
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
	}
	
	/**
	 * Shared by Escape, the OK button, Enter on the button and the disconnection listener.
	 */
	private void fechar()
	{
		// Disposing also lets the blocking setVisible in abrir() return.
		// DISPOSE_ON_CLOSE applies only to the window's close button.
		tela.dispose();
	}
}
