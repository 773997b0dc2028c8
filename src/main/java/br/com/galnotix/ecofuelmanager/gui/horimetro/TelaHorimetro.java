/*
 * Shows a modal dialog with the engine hour meter's total and partial readings, kept current by a
 * background thread that polls MotorMonitor once per second and hands each pair of values to the
 * event thread. The constructor builds the panels, registers a ComunicadorEcu listener that hides
 * the dialog on disconnect, and starts the polling. abrir() then blocks while the modal dialog is
 * visible, and afterwards stops the polling and removes the listener, so that cleanup happens only
 * through abrir(). The partial value can be reset through the remote link or the ECU, and the
 * total can be edited through TelaHorimetroEdicao and written to the ECU in tenths of an hour.
 */
package br.com.galnotix.ecofuelmanager.gui.horimetro;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class TelaHorimetro 
{
	private JDialog tela;
	
	private JLabel lblStatus;
	private JLabel lblTotal;
	private JLabel lblParcial;
	
	private JButton botaoConfigurarTotal;
	private JButton botaoConfigurarParcial;
	
	/**
	 * Last values shown, widened from the float readings; configurarHorimetro uses them as the
	 * editor's starting value, and total is also the upper bound when editing the partial.
	 */
	private double total;
	private double parcial;
	
	@SuppressWarnings("unused")
	private boolean ativado;
	
	/**
	 * Written by the event thread in abrir() and read by the polling thread, hence volatile;
	 * clearing it lets the loop exit after its current sleep.
	 */
	private volatile boolean monitorar;
	/**
	 * Kept in a field so abrir() can remove the same instance it added.
	 */
	private ComunicadorEcuListener eventoDispositivo;
	
	public TelaHorimetro(Frame parent)
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Horímetro");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		
		// evento de monitorar dispositivo
		eventoDispositivo = new ComunicadorEcuListener() 
		{
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) 
			{
				// Nada a fazer, apenas desconectado
			}
			
			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) 
			{
				// Hiding the modal dialog returns control from abrir(), which then stops the
				// polling and unregisters this listener.
				fechar();
			}
		};
		
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo);
		
		// thread de monitoramento de valores
		monitorar = true;
		new Thread(() -> 
		{
			
			try
			{
				// The loop sits inside the try, so any exception ends polling: the trace is
				// printed, the thread waits 1.5 s and exits, and the labels keep their last
				// values.
				while(monitorar)
				{
					MotorMonitor motorMonitor = MotorMonitor.getInstance();
					
					// Reads and label updates run on the event thread; the Float casts unbox into
					// setTotal/setParcial, so the monitor must hold Float values for these two
					// keys.
					SwingUtilities.invokeLater(() -> 
					{
						setTotal((Float)motorMonitor.get(MonitoramentoEnum.S1_GAS_HORIMETRO_TOTAL));
						setParcial((Float)motorMonitor.get(MonitoramentoEnum.S1_GAS_HORIMETRO_PARCIAL));
					});

					// One poll per second, which also bounds how long the thread keeps running
					// after monitorar is cleared.
					Thread.sleep(1000);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				
				try 
				{
					Thread.sleep(1500);
				}
				catch (InterruptedException e1) 
				{
				}
			}
		}).start();
		
		tratarEscFechar();
	}
	
	private void tratarEscFechar() 
	{
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; the action only
		// hides the dialog.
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
		JLabel label = new JLabel("Horímetro");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(criarPanelOdometroCentralizado());
		builder.append(criarPanelInfoHorimetro());
		builder.append(criarPanelInfoHorimetroTempo());
		builder.append(criarPanelInfoHorimetroMeios());
		builder.border(Borders.DLU9);
		return builder.getPanel();
	}
	
	private JPanel criarPanelOdometroCentralizado()
	{
		// center:pref:grow centres the odometer block within the width set by the wider info
		// panels below it.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("center:pref:grow"));
		builder.append(criarPanelOdometro());
		return builder.getPanel();
	}
	
	private JPanel criarPanelOdometro()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		// Each separator starts a new row; the value panel goes in column 1 and its button in
		// column 3, past the 4dlu gap.
		builder.appendSeparator("Total");
		builder.append(criarPanelValor(criarLabelTotal()), criarBotaoConfigurarTotal());
		builder.appendSeparator("Parcial");
		builder.append(criarPanelValor(criarLabelParcial()), criarBotaoConfigurarParcial());
		
		// Must run after the appends above, because criarLabelTotal and criarLabelParcial are what
		// fill lblTotal and lblParcial; earlier the labels would be null.
		setTotal(0);
		setParcial(0);
		
		return builder.getPanel();
	}
	
	private JPanel criarPanelValor(JLabel lbl)
	{
		// The fixed 140dlu cell keeps the width steady as digits grow, and bottom row alignment
		// keeps the smaller "h" level with the bottom of the 28pt digits.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:140dlu, 4dlu, pref", "bottom:pref"));
		builder.append(lbl);
		builder.append(criarLabelH());
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.darkGray);
		panel.setOpaque(true);
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		return panel;
	}
	
	private JLabel criarLabelH()
	{
		JLabel lbl = new JLabel();
		lbl.setForeground(Color.orange);
		lbl.setFont(new Font("Monospaced", Font.PLAIN, 18));
		// Padding of 3 px below and 8 px to the right keeps the unit off the lowered bevel.
		lbl.setBorder(new EmptyBorder(0, 0, 3, 8));
		lbl.setText("h");
		return lbl;
	}
	
	private JLabel criarLabelTotal()
	{
		JLabel lbl = new JLabel();
		lbl.setForeground(Color.orange);
		lbl.setFont(new Font("Monospaced", Font.BOLD, 28));
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		// Placeholder text, replaced by setTotal(0) once the odometer panel is built.
		lbl.setText("0,0");
		lblTotal = lbl;
		return lbl;
	}
	
	private JLabel criarLabelParcial()
	{
		JLabel lbl = new JLabel();
		lbl.setForeground(Color.orange);
		lbl.setFont(new Font("Monospaced", Font.BOLD, 28));
		lbl.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl.setText("0,0");
		lblParcial = lbl;
		return lbl;
	}
	
	private JButton criarBotaoConfigurarTotal()
	{
		JButton botao = new JButton("Configurar...");
		botao.setFocusable(false);
		// Created hidden; its action is the only call to configurarHorimetro in this class.
		botao.setVisible(false);
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> configurarHorimetro(true)));
		botaoConfigurarTotal = botao;
		return botao;
	}
	
	private JButton criarBotaoConfigurarParcial()
	{
		ComunicadorRemoto.getCurrentInstance();
		
		JButton botao = new JButton();
		botao.setFocusable(false);
		botao.setText("Resetar...");
		// The reset runs on a later pass of the event queue, after this click has finished
		// dispatching.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::resetarHorimetroPacial));
		botaoConfigurarParcial = botao;
		return botao;
	}
	
	private JPanel criarPanelInfoHorimetro()
	{
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		// nextLine skips the 10dlu spacer row and nextColumn skips the zero-width first column, so
		// the icon lands in column 2 and the text in column 4.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("0dlu, pref, 4dlu, pref", "10dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>O sistema de horímetro contabiliza a quantidade horas que o motor permaneceu<br/>ligado.</html>");
		return builder.getPanel();
	}
	
	private JPanel criarPanelInfoHorimetroTempo()
	{
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("0dlu, pref, 4dlu, pref", "10dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Para preservar a memória que registra o horímetro, o sistema salva a informação a<br/>cada 30 minutos em condição normal de funcionamento. Caso seja percebido que o<br/>motor caminha para o desligamento ou ocorra oscilações, o sistema salva a<br/>informação do horímetro imediatamente.");
		return builder.getPanel();
	}
	
	private JPanel criarPanelInfoHorimetroMeios()
	{
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("0dlu, pref, 4dlu, pref", "10dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Algumas situações que forçam a gravação imediata do horímetro:<br/><br/> - Pressão de turbo diminuir 0,30 bar ou caiu abaixo de 0,00 bar.<br/> - RPM permaneceu mais que 100 rpm abaixo do objetivo por mais de 30 segundos.<br/> - Sensor de carga elétrica indicando carga abaixo de 10%.<br/> - Temperatura EGT (gases do escapamento) lida no sensor termopar caiu 50ºC em<br/>relação a 6 minutos atrás.</html>");
		return builder.getPanel();
	}
	
	private void configurarHorimetro(boolean configTotal)
	{
		try
		{
			double valor;
			TelaHorimetroEdicao.TipoEdicao tipo;
			double valorMax;
			
			// The total is capped at 99999.9 h, and the partial is capped at the current total;
			// e.g. with a total of 1200.5 the partial may be 0.0 to 1200.5.
			if(configTotal)
			{
				tipo = TelaHorimetroEdicao.TipoEdicao.TOTAL;
				valor = total;
				valorMax = 99999.9;
			}
			else
			{
				tipo = TelaHorimetroEdicao.TipoEdicao.PARCIAL;
				valor =  parcial;
				valorMax = this.total;
			}
			
			TelaHorimetroEdicao tela = new TelaHorimetroEdicao(this.tela, valor, tipo, valorMax);
			
			// abrir() blocks while the editor is shown and returns true only if Confirmar was
			// pressed with a changed value, so cancelling or re-confirming the same value sends
			// nothing.
			if(tela.abrir())
			{
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
				
				double valorInformado = tela.getValor();
				// The ECU takes tenths of an hour: 1234.56 gives Math.round(12345.6) = 12346.
				long intValor = Math.round(valorInformado * 10);
				
				comunicadorEcu.configurarHorimetro(configTotal, intValor);
				
				// se estiver configurando o total, o parcial deve ser resetado
				if(configTotal)
				{
					// Runs only after the total write succeeds; if that write throws, the catch
					// skips this reset.
					comunicadorEcu.configurarHorimetro(false, 0);
				}
			}
		}
		catch (Exception ex) 
		{
			// Exceptions from the editor or from either ECU write end up here; nothing is retried.
			TrataErro.tratar(ex);
		}
	}
	
	private void resetarHorimetroPacial()
	{
		int resp = JOptionPane.showConfirmDialog(tela, "Deseja resetar o horímetro parcial?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		
		if(resp != JOptionPane.YES_OPTION)
			return;
		
		// Stays disabled until done() runs, so this button can't start a second reset while one is
		// in progress.
		botaoConfigurarParcial.setEnabled(false);
		
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception 
			{
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
				
				// With the IoT link up, the reset is sent remotely; otherwise partial = 0 is
				// written to the ECU directly.
				if(comunicadorRemoto.isIotConectado())
					comunicadorRemoto.resetarHorimetroParcial();
				else 
					comunicadorEcu.configurarHorimetro(false, 0);
					
				return null;
			}
			
			@Override
			protected void done() 
			{
				try
				{
					// Re-enabled before get() so the button comes back even when get() throws.
					botaoConfigurarParcial.setEnabled(true);
					get();
					
					JOptionPane.showMessageDialog(tela, "Operação concluída com sucesso!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
				}
				catch (Exception e) 
				{
					// get() wraps background failures in ExecutionException: an EcuException cause
					// goes to TrataErro.tratar, and anything else, interruption included, only to
					// TrataErro.gravarLog; the success message is skipped in both cases.
					if(e.getCause() instanceof EcuException)
						TrataErro.tratar((Exception) e.getCause());
					else
						TrataErro.gravarLog(e);
				}
			}
		};
		
		worker.execute();
	}
	
	private void setTotal(float total)
	{
		this.total = total;
		// Formats to one decimal with grouping, using the default locale's symbols; e.g. 12345.67
		// shows as 12,345.7 or 12.345,7 depending on that locale.
		DecimalFormat format = new DecimalFormat("#,##0.0");
		lblTotal.setText(format.format(total));
	}
	
	private void setParcial(float parcial)
	{
		this.parcial = parcial;
		DecimalFormat format = new DecimalFormat("#,##0.0");
		lblParcial.setText(format.format(parcial));
	}
	
	public void abrir()
	{
		// Blocks until the modal dialog is hidden (by Escape or a disconnect) or disposed by the
		// close button; only then is polling stopped and the constructor's listener removed.
		tela.setVisible(true);
		monitorar = false;
		
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
	}
	
	private void fechar()
	{
		// Hides rather than disposes; for a modal dialog that is enough to return from abrir().
		tela.setVisible(false);
	}
	

}
