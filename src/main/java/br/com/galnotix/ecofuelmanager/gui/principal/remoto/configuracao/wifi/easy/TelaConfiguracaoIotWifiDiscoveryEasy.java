/*
 * Modal dialog that asks the remote device, through ComunicadorRemoto, for nearby WI-FI networks
 * and lets the user pick one. The search starts when the dialog is built and runs in a
 * SwingWorker, which sends 'D' until the device accepts and then polls with 'S'. Each batch of
 * networks it publishes is appended to the table by process() on the event thread. The volatile
 * flags procurando and cancelarProcura link the worker to abrir(), which stops the polling once
 * the dialog closes. abrir() returns true only after salvar() has stored the chosen row for
 * getRede().
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.tablediscovery.WifiDiscoveryColumnEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.tablediscovery.WifiDiscoveryTableCellRenderer;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.tablediscovery.WifiDiscoveryTableModel;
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

public class TelaConfiguracaoIotWifiDiscoveryEasy
{
	private JDialog tela;

	private JButton botaoProcurarRedes;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	private JTable tableRedes;
	private WifiDiscoveryTableModel tableRedesModel;

	/**
	 * Set only by salvar(); closing with Esc, Cancelar or the window button leaves it false.
	 */
	private boolean sucesso = false;

	private WifiDiscorevyRemotoItem rede;

	public TelaConfiguracaoIotWifiDiscoveryEasy(final Window parent)
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:420dlu:grow"));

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
		// The search starts here, before abrir() shows the dialog, so the worker may already be
		// talking to the device when the dialog appears.
		procurarRedes();
	}

	private void tratarEscFechar()
	{
		// Esc anywhere in the window runs fechar(), the same path that Cancelar takes.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				fechar();
			}
		});
	}

	/**
	 * Shared with the worker thread, hence volatile: procurando keeps the poll loop running, and
	 * cancelarProcura tells the worker the dialog is gone.
	 */
	private volatile boolean procurando, cancelarProcura;

	public boolean abrir()
	{
		// The dialog is modal, so this blocks until fechar() hides it.
		tela.setVisible(true);
		// A search still running means the user left mid-search; clearing procurando ends the
		// worker's poll loop, and cancelarProcura makes the worker send 'B' afterwards.
		if (procurando)
		{
			cancelarProcura = true;
			procurando = false;
		}
		return sucesso;
	}

	private JPanel criarPanelCabecalho()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
		builder.append(criarLabelCabecalho());

		builder.border(Borders.DLU4);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho()
	{
		JLabel label = new JLabel("Procura de redes WI-FI disponíveis");

		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);

		return label;
	}

	private JPanel criarPanelDados()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.append(new JScrollPane(criarTabela(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		builder.border(Borders.DIALOG);

		return builder.getPanel();
	}

	private JTable criarTabela()
	{
		WifiDiscoveryTableModel model = new WifiDiscoveryTableModel();
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		// Sorting is allowed, which is why salvar() must convert the selected view row to a model
		// row.
		table.setAutoCreateRowSorter(true);

		table.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double-click confirms the selected row, as Selecionar does.
				if (e.getClickCount() == 2)
				{
					salvar();
				}
			}
		});

		table.setDefaultRenderer(String.class, new WifiDiscoveryTableCellRenderer());
		table.setDefaultRenderer(Integer.class, new WifiDiscoveryTableCellRenderer());
		table.setDefaultRenderer(Boolean.class, new WifiDiscoveryTableCellRenderer());
		table.getColumnModel().getColumn(WifiDiscoveryColumnEnum.SSID.ordinal()).setPreferredWidth(200);

		tableRedes = table;
		tableRedesModel = model;

		return table;
	}

	private JPanel criarPanelBotoes()
	{
		FormLayout layout = new FormLayout("pref, fill:min:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append(criarBotaoProcurarRedes());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());

		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoProcurarRedes()
	{
		JButton botao = new JButton("Procurar redes...");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/pesquisar.png")));
		botao.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(java.awt.event.KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Enter on this button moves focus to the next component instead of starting a
					// search.
					FocusManager.getCurrentManager().focusNextComponent();
				}
			}
		});
		// Deferred to a later event; procurarRedes() itself ignores the request while a search is
		// running.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::procurarRedes));

		botaoProcurarRedes = botao;

		return botao;
	}

	private JButton criarBotaoConfirmar()
	{
		JButton botao = new JButton("Selecionar");
		botao.setMnemonic('S');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(java.awt.event.KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{

					SwingUtilities.invokeLater(() -> salvar());
				}
			}
		});
		botao.addActionListener(e -> salvar());

		botaoConfirmar = botao;

		return botao;
	}

	private JButton criarBotaoCancelar()
	{
		JButton botao = new JButton("Cancelar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e ->
		{
			SwingUtilities.invokeLater(() -> cancelar());
		});

		botaoCancelar = botao;

		return botao;
	}

	private void procurarRedes()
	{
		// Together with the disabled button, this keeps a second worker from starting while one is
		// active.
		if (procurando) return;

		botaoProcurarRedes.setText("Procurando...");
		botaoProcurarRedes.setEnabled(false);

		// Rows from an earlier search are dropped here; later replies are only appended.
		tableRedesModel.limpar();

		procurando = true;
		cancelarProcura = false;

		SwingWorker<Void, WifiDiscorevyRemotoItem> worker = new SwingWorker<Void, WifiDiscorevyRemotoItem>()
		{

			@Override
			protected Void doInBackground() throws Exception
			{
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

				WifiDiscorevyRemoto retorno = null;
				char status = ' ';

				// tenta iniciar o discovery, no máximo 10 vezes
				for (int tentativa = 0; tentativa < 10; tentativa++)
				{
					// Each attempt sends 'D'. 'E' fails at once, 'S' or 'R' ends the retries, and
					// 'X' waits one second before retrying, while any other status retries without
					// waiting. An 'X' on the tenth attempt is reported as a failure.
					retorno = comunicadorRemoto.wifiDiscovery('D');
					status = retorno.getStatus();

					switch (status)
					{
						case 'E':
							throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");

						case 'S':
						case 'R':
							break;

						case 'X':
							if (cancelarProcura) return null;
							if (tentativa == 9)
							{
								throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
							}

							// Once the dialog has closed, the next 'X' ends the worker.
							if (procurando)
							{
								Thread.sleep(1000);
							}
							continue;

						default:
							break;
					}

					if (status == 'R' || status == 'S') break;
				}

				// Only an 'R' reply leads to publishing and polling; otherwise the worker returns
				// without adding rows.
				if (status == 'R')
				{
					// The start reply already carries networks, and they are published before the
					// first poll.
					publish(retorno.getRedes().toArray(new WifiDiscorevyRemotoItem[0]));
					Thread.sleep(200);

					// consulta o andamento até a procura terminar ou ser cancelada
					while (procurando)
					{
						// Each poll sends 'S'. 'R' appends its networks and waits 500 ms, 'S'
						// means the device has finished, 'E' or 'X' abort with an error, and any
						// other status polls again at once.
						retorno = comunicadorRemoto.wifiDiscovery('S');
						status = retorno.getStatus();

						switch (status)
						{
							case 'E':
							case 'X':
								throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");

							case 'R':
								publish(retorno.getRedes().toArray(new WifiDiscorevyRemotoItem[0]));
								Thread.sleep(500);
								break;
							case 'S':
								procurando = false;
								break;
						}
					}

					// Only abrir() sets this to true, after the dialog has closed, so 'B' goes out
					// when the user left mid-search, not when the device finished by itself.
					if (cancelarProcura)
					{
						comunicadorRemoto.wifiDiscovery('B');
					}
				}

				return null;
			}

			@Override
			protected void process(List<WifiDiscorevyRemotoItem> redes)
			{
				// Runs on the event thread with all items published since the last call, which may
				// come from several polls.
				if (redes != null)
				{
					for (WifiDiscorevyRemotoItem rede : redes)
					{
						tableRedesModel.adicionar(rede);
					}

					// Selects the first row once rows exist and nothing is selected, so Selecionar
					// works without a click; a row the user already chose stays selected.
					if (tableRedes.getRowCount() > 0 && tableRedes.getSelectedRow() == -1)
					{
						SwingUtilities.invokeLater(() -> tableRedes.setRowSelectionInterval(0, 0));
					}
				}
			}

			@Override
			protected void done()
			{
				// Runs on the event thread once doInBackground ends, normally or by exception, and
				// clears the flag so a new search can start.
				procurando = false;
				botaoProcurarRedes.setText("Procurar redes...");
				botaoProcurarRedes.setEnabled(true);

				// get() rethrows a worker failure wrapped in an exception that carries the
				// original as its cause; an EcuException cause goes to TrataErro.tratar, and
				// anything else is only printed.
				try
				{
					get();
				}
				catch (Exception ex)
				{
					if (ex.getCause() instanceof EcuException)
					{
						TrataErro.tratar((Exception) ex.getCause());
					}
					else
					{
						ex.printStackTrace();
					}
				}
			}
		};

		worker.execute();
	}

	private void salvar()
	{
		// With no row selected, nothing is stored and the dialog stays open.
		if (tableRedes.getSelectedRow() == -1)
		{
			JOptionPane.showMessageDialog(tela, "É necessário selecionar uma rede para continuar!", "Atenção", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int posView = tableRedes.getSelectedRow();
		// The selection is a view index; with a sort active, view row 0 may be model row 3, so it
		// is converted before the list is read.
		int pos = tableRedes.convertRowIndexToModel(posView);
		this.rede = tableRedesModel.getLista().get(pos);

		// sucesso is set before fechar() so that abrir(), released from its modal wait, returns
		// true.
		sucesso = true;
		fechar();
	}

	private void cancelar()
	{
		fechar();
	}

	private void fechar()
	{
		// Hiding the dialog releases abrir() from its modal wait. The dialog is then disposed
		// to release its native resources.
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setVisible(false);
		tela.dispose();
	}

	public WifiDiscorevyRemotoItem getRede()
	{
		return rede;
	}

}
