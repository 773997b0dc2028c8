/*
 * Shows a modal dialog that asks the remote device, through the shared ComunicadorRemoto instance,
 * to scan for Wi-Fi networks and lets the user pick one from a table. The constructor builds the
 * header, table and buttons and starts the first scan before the dialog is shown. A SwingWorker
 * polls the device off the event thread and publishes found networks, which are added to the table
 * model on the event thread. abrir() blocks until the dialog closes, flags any running scan to
 * stop, and returns whether a network was chosen; getRede() then gives that choice. The procurando
 * and cancelarProcura flags are shared between the event thread and the worker.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.tablediscovery.WifiDiscoveryColumnEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.tablediscovery.WifiDiscoveryTableCellRenderer;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.tablediscovery.WifiDiscoveryTableModel;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

public class TelaConfiguracaoIotWifiDiscovery {
	
	private JDialog tela;
	private JButton botaoProcurarRedes;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	private JTable tableRedes;
	private WifiDiscoveryTableModel tableRedesModel;
	
	/**
	 * Set to true only by salvar, so abrir() returns false when the dialog is closed by Cancel,
	 * Escape or the window button.
	 */
	private boolean sucesso = false;
	private WifiDiscorevyRemotoItem rede;
	
	/**
	 * Volatile because the event thread writes these flags while the worker thread reads them
	 * between requests.
	 */
	private volatile boolean procurando;
	private volatile boolean cancelarProcura;
	
	public TelaConfiguracaoIotWifiDiscovery(Window parent) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:520dlu:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Procura de redes WI-FI disponíveis");
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		
		tratarEscFechar();
		
		// The scan starts here, before abrir() shows the dialog, so results may already be in the
		// table when it appears.
		procurarRedes();
	}
	
	private void tratarEscFechar() {
		// Bound at window level so Escape closes the dialog whichever component has focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	public boolean abrir() {
		// The dialog is modal, so this call blocks until fechar() hides it.
		tela.setVisible(true);
		
		//Cancelar a thread que está procurando, caso esteja
		if(procurando) {
			// Clearing procurando ends the worker's polling loop at its next check, and
			// cancelarProcura makes it send the 'B' request to stop the scan on the device.
			cancelarProcura = true;
			procurando = false;
		}

		return sucesso;
	}
	
	
	private JPanel criarPanelCabecalho() {

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
		builder.append(criarLabelCabecalho());
		 
		builder.border(Borders.DLU4);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Procura de redes WI-FI disponíveis");
		Font fonte = label.getFont();
		label.setFont(new Font(fonte.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		
		return label;
	}
	
	private JPanel criarPanelDados() {		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.append(new JScrollPane(criarTabela(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	private JTable criarTabela() {
		WifiDiscoveryTableModel model = new WifiDiscoveryTableModel();
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoCreateRowSorter(true);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// The first click of a double click has already selected the row, so salvar
					// sees a selection.
					salvar();
				}
			}
		});
		
		table.setDefaultRenderer(String.class, new WifiDiscoveryTableCellRenderer());
		table.setDefaultRenderer(Integer.class, new WifiDiscoveryTableCellRenderer());
		table.setDefaultRenderer(Boolean.class, new WifiDiscoveryTableCellRenderer());
		
		// Indexing by ordinal requires the model's column order to match WifiDiscoveryColumnEnum.
		table.getColumnModel().getColumn(WifiDiscoveryColumnEnum.SSID.ordinal()).setPreferredWidth(200);

		tableRedes = table;
		tableRedesModel = model;
		
		return table;
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("pref, fill:min:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarBotaoProcurarRedes());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		builder.border(Borders.DLU4);
		
		return builder.getPanel();
	}

	private JButton criarBotaoProcurarRedes() {
		
		JButton botao = new JButton("Procurar redes...");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/pesquisar.png")));
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter on this button moves focus instead of starting a new scan.
					FocusManager.getCurrentManager().focusNextComponent();
				}
			};
		});
		
		botao.addActionListener(event -> {
			// A click while a scan runs is ignored by procurarRedes' procurando check; the button
			// is also disabled during a scan.
			SwingUtilities.invokeLater(() -> procurarRedes());
		});
		
		botaoProcurarRedes = botao; 
		
		return botao;
	}
	
	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Selecionar");
		botao.setMnemonic('S');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> salvar());
				}
			};
		});
		
		botao.addActionListener(event -> salvar());
		
		botaoConfirmar = botao;
		
		return botao;
	}

	private JButton criarBotaoCancelar() {

		JButton botao = new JButton("Cancelar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		
		botao.addActionListener(event -> {
			SwingUtilities.invokeLater(() -> cancelar());
		});
		
		botaoCancelar = botao;
		
		return botao;
	}
	
	
	private void procurarRedes() {
		//Se estiver procurando, retornar
		if(procurando) return;
		
		//Preparar elementos para iniciar a procura de dispositivos
		botaoProcurarRedes.setText("Procurando...");
		// Disabled until done() re-enables it, so only one scan runs at a time.
		botaoProcurarRedes.setEnabled(false);
		
		// Cleared so networks from a previous scan are not mixed with the new results.
		tableRedesModel.limpar();
		procurando = true;
		cancelarProcura = false;
		
		// doInBackground runs off the event thread; each publish call is delivered in batches to
		// process on the event thread, and done runs there once the background work ends or
		// throws.
		SwingWorker<Void, WifiDiscorevyRemotoItem> worker = new SwingWorker<Void, WifiDiscorevyRemotoItem>() {
			
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				WifiDiscorevyRemoto retorno = null;
				char status = ' ';
				
				//Chamar com relatório de procura, até 10 vezes (aguardar o dispositivo iniciar a procura)
				for(int tentativa = 0; tentativa < 10; tentativa++) {
					// Up to ten 'D' requests are made, with a one-second pause after each 'X'
					// reply, so the device gets about nine seconds to start scanning before the
					// tenth 'X' aborts. A reply with any other status letter is retried at once,
					// and after ten such replies the worker ends without results.
					retorno = comunicadorRemoto.wifiDiscovery('D');
					status = retorno.getStatus();
					
					//Chamar repetidamente até encontrar um retorno satisfatório
					switch(status) {
					//Erro, abortar a operação
					case 'E':
						throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
					//Encerrar as tentativas, não precisa fazer nada
					case 'S':
						break;
					//Já tem resultado, utilizar
					case 'R':
						break;
					//Não iniciando, aguardar 1 segundo
					case 'X':
						// When the dialog has been closed, the worker ends quietly; done() still
						// restores the button.
						if(cancelarProcura) return null;
						//Estourou tentativas, abortar
						if(tentativa == 9) throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
						
						// The pause is skipped once procurando has been cleared.
						if(procurando) {
							//Aguardar 1 segundo para tentar novamente
							Thread.sleep(1000);
						}
						break;
					}
					// Leaves the retry loop; with 'S' nothing is published and the worker ends
					// without results.
					if(status == 'R' || status == 'S') {
						break;
					}
				}
				
				//Com um relatório inicial, chamar com solicitação de status até que tenha finalizado a procura
				if(status == 'R') {
					//Adicionar os itens iniciais
					publish(retorno.getRedes().toArray(new WifiDiscorevyRemotoItem[0]));
					//Aguardar 200 milésimos
					Thread.sleep(200);
					
					//Consultar enquanto estiver procurando
					while(procurando) {
						// Each 'S' status request may return a new batch, which is published
						// again. The model's adicionar decides how repeated networks are handled.
						retorno = comunicadorRemoto.wifiDiscovery('S');
						status = retorno.getStatus();
						
						//Chamar repetidamente até finalizar
						switch(status) {
						//Erro, abortar a operação
						case 'E':
							throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
						//Novo resultado, aguardar 500 milésimos
						case 'R':
							publish(retorno.getRedes().toArray(new WifiDiscorevyRemotoItem[0]));
							Thread.sleep(500);
							break;
						//Procura finalizada, encerrar o loop
						case 'S':
							// Ending the loop this way leaves cancelarProcura false, so no 'B'
							// request is sent.
							procurando = false;
							break;
						case 'X':
							throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
						}
					}
					//Se cancelar a procura, cancelar operação no dispositivo remoto
					if(cancelarProcura) comunicadorRemoto.wifiDiscovery('B');
				}
				
				return null;
			}
						
			@Override
			protected void process(List<WifiDiscorevyRemotoItem> redes) {
				// Only when the table has rows and none is selected, the first row is selected.
				// This leaves an existing user choice unchanged as more networks arrive.
				if(redes != null) {
					for(WifiDiscorevyRemotoItem rede : redes) {
						tableRedesModel.adicionar(rede);
					}
					
					if(tableRedes.getRowCount() > 0) {
						if(tableRedes.getSelectedRow() == -1) {
							SwingUtilities.invokeLater(() -> tableRedes.setRowSelectionInterval(0, 0));;
						}
					}

				}
			}
			
			@Override
			protected void done() {				
				// Reset here as well, because the worker may end by exception or by cancellation
				// while procurando is still true.
				procurando = false;
				botaoProcurarRedes.setText("Procurar redes...");
				botaoProcurarRedes.setEnabled(true);
				
				// get() rethrows any exception from doInBackground wrapped in an
				// ExecutionException. An EcuException cause, such as an EcuErrorResultException
				// thrown by the worker, goes to TrataErro; any other exception is only printed.
				try {
					get();
				} catch (Exception ex) {
					if(ex.getCause() instanceof EcuException) {
						TrataErro.tratar((Exception) ex.getCause());
					}
					else {
						ex.printStackTrace();
					}
				}
			}
		};
		
		worker.execute();
	}
	
	
	private void salvar() {
		// This also covers an empty table, where no row can be selected.
		if(tableRedes.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(tela, "É necessário selecionar uma rede para continuar!", "Atenção", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		int posView = tableRedes.getSelectedRow();
		// The view index must be converted because setAutoCreateRowSorter lets the user sort by a
		// column. For example, if sorting puts model row 3 first, view row 0 maps to model index
		// 3.
		int pos = tableRedes.convertRowIndexToModel(posView);
				
		rede = tableRedesModel.getLista().get(pos);
		
		sucesso = true;
		fechar();
	}
	
	private void cancelar() {
		fechar();
	}

	private void fechar() {
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Hiding the dialog releases the blocked setVisible call in abrir(), which then returns
		// sucesso.
		tela.setVisible(false);
		tela.dispose();
	}
	
	/**
	 * Null unless abrir() returned true.
	 */
	public WifiDiscorevyRemotoItem getRede() {
		return rede;
	}
}
