/*
 * Builds the start panel of the main window: a toolbar of actions, a header, and a list of recent
 * files loaded from GerenciadorConfiguracao. The constructor starts a background thread that runs
 * a silent update check through a SwingWorker. If a bootloader is connected, that thread then
 * polls the volatile questionouUpdateFirmware flag until the worker's done() has asked its update
 * questions, and only then opens the monitor update screen. An ECU listener registered at the end
 * of construction updates the IoT buttons and enables module updates when a device connects. Most
 * actions hand off to TelaPrincipal.instance, and VersaoControl.versaoVerificadaNoInicio is shared
 * between the startup path and the manual checks.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.config.versao.download.TelaVerificarVersaoManual;
import br.com.galnotix.ecofuelmanager.config.versao.download.TelaVersaoDownload;
import br.com.galnotix.ecofuelmanager.config.versao.download.TipoDownloadEnum;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmwareCan;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.manuais.ManuaisEnum;
import br.com.galnotix.ecofuelmanager.gui.manuais.download.TelaManualDownload;
import br.com.galnotix.ecofuelmanager.gui.manuais.loader.ManuaisLoader;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioErro;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoGradeAccessListIot;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.TelaConfiguracaoWifi;
import br.com.galnotix.ecofuelmanager.gui.principal.reset.TelaResetRedeCan;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Callers obtain the finished Swing component through getPanel(); every other member only builds
 * or drives that panel.
 */
public class TelaAberturaPanel {
	
	private JPanel panel;
	private JButton botaoAbrir;
	private JButton botaoAtualizarModulos;
	private JButton botaoBuscarAtualizacaoFirmware;
	private JButton botaoBuscarAtualizacaoEcoFuelManager;
	private JButton botaoResetModulos;
	private JButton botaoFechar;
	private JButton botaoConfigurarIot;
	private JButton botaoConectarIot;
	private JToolBar barra;
	private JPanel panelConteudo;
	private JLabel lblLogoBarra;
	private JList<ArquivoRecenteItem> listArquivosRecentes;
	private DefaultListModel<ArquivoRecenteItem> modelList;
	private JButton botaoSelecionarArquivoRecente;
	private JButton botaoExcluirArquivoRecente;
	/**
	 * Static guard read by atualizarModulos and atualizarMonitor. It is set just before
	 * TelaUpdateRedeCan or TelaUpdateInterface is constructed on the EDT and cleared in a finally
	 * block once that constructor returns.
	 */
	public static boolean telaAtualizacaoFirmwareAberta = false;
	/**
	 * Set by the startup thread after its own bootloader handling. Until then, a BOOTLOADER
	 * connection event neither enables the module button nor opens the monitor screen.
	 */
	private boolean emModoBootoaderVerificadoNoInicio = false;
	/**
	 * Written from done() on the EDT and polled by the startup thread, hence volatile. The polling
	 * loop has no timeout, so it exits only after some check's done() sets this flag.
	 */
	private volatile boolean questionouUpdateFirmware = false;
	
	/**
	 * A single instance is shared by all checks. doInBackground fills it through
	 * verificarVersao(), and done() reads its isAtualizar* results and passes it to
	 * TelaVersaoDownload.
	 */
	private VerificaVersao verificaVersao = new VerificaVersao();
	private ComunicadorEcuListener eventoEcu;
	private boolean rodando;
	
	public TelaAberturaPanel() {
		
		// One growing column; the first row takes the toolbar's preferred height and the second
		// row gives the content all remaining space.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
		builder.append(criarBarraSuperior());
		builder.append(criarPanelConteudo());
		
		JPanel panel = builder.getPanel();
	
		// Shows the logo only when the panel is at least as wide as the toolbar needs with the
		// logo included. getSizeControlesBarra(lblLogoBarra) adds the logo's width back while the
		// logo is hidden, so the threshold does not change when the logo toggles. For example,
		// with 800 px of visible buttons and a 200 px logo, the logo appears at a width of 1015 or
		// more.
		panel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				double larguraTela = panel.getSize().getWidth();
				if(larguraTela >= getSizeControlesBarra(lblLogoBarra))
					lblLogoBarra.setVisible(true);
				else
					lblLogoBarra.setVisible(false);
			}
		});
		
		eventoEcu = new ComunicadorEcuListener() {				
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				// The visibility changes are queued on the EDT. The IoT connect button is shown
				// while no ECU is connected, and the Wi-Fi button is shown only while IoT is
				// connected. The inner invokeLater repaints after the visibility change has been
				// processed.
				SwingUtilities.invokeLater(() -> {
					botaoConectarIot.setVisible(!ComunicadorEcu.getCurrentInstance().isEcuConectada());
					botaoConfigurarIot.setVisible(ComunicadorRemoto.getCurrentInstance().isIotConectado()); 
					SwingUtilities.invokeLater(() -> botaoConfigurarIot.repaint());
				});
				// For an ECU connection, the module button is enabled if TelaPrincipal reports a
				// connected ECU. Once a version check has run, the firmware prompt is offered
				// through liberarAtualizacaoFirwwareEcu(true).
				if(tipoConexaoEcu == TipoConexaoEcu.ECU) {
					if(TelaPrincipal.instance.isEcuConectada)
						botaoAtualizarModulos.setEnabled(true);
					if(VersaoControl.versaoVerificadaNoInicio)
						liberarAtualizacaoFirwwareEcu(true);
				} else if(tipoConexaoEcu == TipoConexaoEcu.BOOTLOADER) {
					// Before the startup thread sets this flag, a bootloader that was present at
					// startup is handled by that thread instead.
					if(emModoBootoaderVerificadoNoInicio) {
						botaoAtualizarModulos.setEnabled(true);
						atualizarMonitor();
					}
				}
			}
			
			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexao) {
				botaoConectarIot.setVisible(true);
				botaoConfigurarIot.setVisible(false);
			}
		};
			
		// Startup sequence: a silent check that returns at once if a check already ran, then a one
		// second pause. If a bootloader is connected, the thread waits until the update questions
		// are answered before opening the monitor update screen. Finally it marks the bootloader
		// check as done and queues liberarAtualizacaoFirwwareEcu(false).
		new Thread(() -> {
			verificarAtualizacao(true, false);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
									
			if(ComunicadorEcu.getCurrentInstance().isBootloaderConectado()) {
				// Aguarda até o usuário ser questionado sobre a atualização de firmware
				while(!questionouUpdateFirmware) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}					
				SwingUtilities.invokeLater(() -> atualizarMonitor());
			}
			
			emModoBootoaderVerificadoNoInicio = true;
			
			// verificarAtualizacao sets this flag on its normal path, so after that call the
			// module button is normally released here without a question.
			if(VersaoControl.versaoVerificadaNoInicio) {
				SwingUtilities.invokeLater(() -> liberarAtualizacaoFirwwareEcu(false));
			}

			
		}).start();
		
		
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoEcu);
		
		this.panel = panel;
	}
	
	/**
	 * Adds the preferred widths of visible toolbar children, skipping Box fillers such as the
	 * glue. It also adds the widths of any passed components that are currently hidden, plus a 15
	 * px margin. The cast assumes every toolbar child is a JComponent, which holds for the
	 * buttons, glue and label added in criarBarraSuperior.
	 */
	private int getSizeControlesBarra(JComponent ...comps) {
		
		int tamanho = 0;
		for(int i = 0; i < barra.getComponentCount(); i++) {
			
			JComponent compBarra = (JComponent) barra.getComponent(i);
			if(compBarra instanceof Box || compBarra.isVisible() == false)
				continue;
			
			tamanho += compBarra.getPreferredSize().getWidth();			
		}
	
		for(JComponent comp : comps)
			if(comp.isVisible() == false)
				tamanho += comp.getPreferredSize().getWidth();
		
		return tamanho + 15;
	}
	
	/**
	 * Buttons sit on the left, and the glue pushes the IoT buttons and the logo to the right edge.
	 * The module button starts disabled with a placeholder version label until
	 * liberarAtualizacaoFirwwareEcu finds a firmware definition. The Wi-Fi button starts hidden
	 * until IoT connects.
	 */
	private JToolBar criarBarraSuperior() {
		
		JButton botaoAbrir = criarBotaoBarra("/images/abrir.png", "Abrir do PC", 'A', "Abrir arquivo no PC");
		JButton botaoAtualizarModulos = criarBotaoBarra("/images/atualizar_can.png", "Atualizar Módulos v0.00", 'M', "Atualizar módulos");
		JButton botaoBuscarAtualizacaoFirmware = criarBotaoBarra("/images/update_32.png", "Buscar atualização Firmware", 'B', "Buscar atualização de firmware dos módulos na internet");
		JButton botaoBuscarAtualizacaoEcoFuelManager = criarBotaoBarra("/images/update_file_32.png", "Buscar atualização EcoFuel Manager", 'u', "Buscar atualização do EcoFuel Mananger na internet");
		JButton botaoResetModulos = criarBotaoBarra("/images/reiniciar_seq.png", "Resetar Módulos", 'q', "Resetar módulos");
		JButton botaoFechar = criarBotaoBarra("/images/fechar_mapa.png", "Sair", 'S', "Sai da aplicação");
		JButton botaoConfigurarIot = criarBotaoBarra("/images/config_iot.png", "Configurar Wi-Fi", 'o', "Configurações de conectividade com o Wi-Fi do Wogen Remote");
		JButton botaoConectarIot = criarBotaoBarra("/images/conect_iot.png", "Wogen Remote", 'C', "Conexão com o IOT");
		// The start options button is only a local variable; after setup nothing reads it again.
		JButton botaoOpcoesIniciais = criarBotaoBarra("/images/home.png", "Opções Iniciais", 'I', "Backup & Restore e atualização de firmware por arquivo");
			
		botaoAtualizarModulos.setEnabled(false);
		botaoConfigurarIot.setVisible(false);		
	
		this.botaoAbrir = botaoAbrir;
		this.botaoAtualizarModulos = botaoAtualizarModulos;
		this.botaoBuscarAtualizacaoFirmware = botaoBuscarAtualizacaoFirmware;
		this.botaoBuscarAtualizacaoEcoFuelManager = botaoBuscarAtualizacaoEcoFuelManager;
		this.botaoResetModulos = botaoResetModulos;
		this.botaoFechar = botaoFechar;
		this.botaoConfigurarIot = botaoConfigurarIot;
		this.botaoConectarIot = botaoConectarIot;
		
		JToolBar barra = new JToolBar();
		
		barra.add(botaoAbrir);
		barra.add(botaoAtualizarModulos);
		barra.add(botaoBuscarAtualizacaoFirmware);
		barra.add(botaoBuscarAtualizacaoEcoFuelManager);
		barra.add(botaoResetModulos);
		barra.add(botaoOpcoesIniciais);
		barra.add(botaoFechar);
		
		barra.add(Box.createHorizontalGlue());
		
		barra.add(botaoConfigurarIot);
		barra.add(botaoConectarIot);
		// lblLogoBarra is assigned here, during construction, before the resize listener that
		// reads it can fire.
		barra.add(lblLogoBarra = criarIconeBarra());
		
		barra.setFloatable(false);
		barra.setRollover(true);
		barra.setBorder(new EmptyBorder(1, 1, 1, 1));
						
		botaoAbrir.addActionListener(e -> abrirArquivo());
		botaoAtualizarModulos.addActionListener(e -> atualizarModulos());
		// These handlers are queued with invokeLater, so they run after the current action event
		// has finished dispatching.
		botaoBuscarAtualizacaoFirmware.addActionListener(e -> SwingUtilities.invokeLater(() -> buscarAtualizacaoFirmware()));
		botaoBuscarAtualizacaoEcoFuelManager.addActionListener(e -> SwingUtilities.invokeLater(() -> buscarAtualizacaoEcoFuelManager()));
		botaoResetModulos.addActionListener(e -> SwingUtilities.invokeLater(() -> resetarModulos()));
		botaoOpcoesIniciais.addActionListener(e -> TelaPrincipal.instance.abrirTelaAbertura());
		botaoFechar.addActionListener(e -> fechar());
		botaoConfigurarIot.addActionListener(e -> SwingUtilities.invokeLater(() -> new TelaConfiguracaoWifi(TelaPrincipal.instance.getTela()).abrir()));
		botaoConectarIot.addActionListener(e -> SwingUtilities.invokeLater(() -> new TelaConexaoGradeAccessListIot(TelaPrincipal.instance.getTela())));
		this.barra = barra;
		return barra;
	}
	
	/**
	 * Defaults to a button whose size can be changed by the layout.
	 */
	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
		return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
	}
	
	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
	
		JButton botao;
		
		// The fixed variant reports its preferred size as both minimum and maximum, so a toolbar
		// layout can neither stretch nor shrink it.
		if(fixarTamanho) {
			
			botao = new JButton(texto) {
				@Override
				public Dimension getMaximumSize() {
					return getPreferredSize();
				}
				
				@Override
				public Dimension getMinimumSize() {
					return getPreferredSize();
				}
			};		
			
		} else {
			
			botao = new JButton(texto);
		}
		
		aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText);
		
		return botao;
	}
	
	/**
	 * Applies the same toolbar styling as criarBotaoBarra, but to a toggle button.
	 */
	private JToggleButton criarBotao2NiveisBarra(String icon, String texto, char mnemonic, String toolTipText) {
		
		JToggleButton botao = new JToggleButton();
		
		aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText);
		
		return botao;
	}
	
	/**
	 * The icon is looked up on the classpath; if the resource is missing, the button keeps only
	 * its text. The size rule gives a minimum width of 90 and a fixed height of 60: a preferred
	 * size of 70x40 becomes 90x60, and 120x40 becomes 120x60.
	 */
	private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto, char mnemonic, String toolTipText) {
		
		botao.setText(texto);
		botao.setMnemonic(mnemonic);
		botao.setFocusable(false);
		
		URL urlIcon = getClass().getResource(icon);
		if(urlIcon != null)
			botao.setIcon(new ImageIcon(urlIcon));
	
		botao.setToolTipText(toolTipText);
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);
	
		Dimension d = botao.getPreferredSize();
		
		if(d.width < 90)
			d.width = 90;
		d.height = 60;
		
		botao.setPreferredSize(d);
	}
	
	private JPanel criarPanelCabecalho() {
		
		// Columns: an 8dlu gap, the icon, another 8dlu gap, then the growing title. nextColumn
		// skips the first gap so the icon lands in the second column.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("8dlu, pref, 8dlu, fill:min:grow", "35dlu"));
		builder.nextColumn();
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/home.png"))));
		builder.append(criarLabelCabecalho());
		
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);
		panel.setBorder(new EtchedBorder());
		
		return panel;
	}
	
	private JLabel criarLabelCabecalho() {
		
		JLabel label = new JLabel("Opções Iniciais - Wogen EcoFuel Manager");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		return label;
	}
	
	private JLabel criarIconeBarra() {
		
		Icon iconeBarra = new ImageIcon(getClass().getResource("/images/logo_barra.jpg"));
		JLabel label = new JLabel(iconeBarra);
		// Right-clicking the logo opens a menu whose only item opens the error log sending dialog.
		label.setComponentPopupMenu(criarMenuLogoBarra());
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setIconTextGap(8);
		label.setText(" ");
		
		return label;
	}
	
	private JPopupMenu criarMenuLogoBarra() {
		
		JPopupMenu menuPopup = new JPopupMenu();
		JMenuItem menuEnviarErro = new JMenuItem("Enviar logs de erro e diagnóstico");
		
		menuEnviarErro.addActionListener(e -> new TelaEnvioErro(TelaPrincipal.instance.getTela()));
		
		menuPopup.add(menuEnviarErro);
		
		return menuPopup;
	}
	
	private JPanel criarPanelConteudo() {
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelArquivosRecentes());
		
		return builder.getPanel();	
	}
	
	private JPanel criarPanelArquivosRecentes() {
	
		DefaultFormBuilder builderLista = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		// Only vertical scrolling is allowed, so long entries are laid out within the list's
		// width.
		builderLista.append(new JScrollPane(criarListaArquivosRecentes(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 2dlu, fill:min:grow"));
		builder.append(criarBarraTarefasArquivosRecentes());
		builder.nextRow();
		builder.append(builderLista.getPanel());
		builder.border(Borders.DLU4);
		
		return builder.getPanel();
	}
	
	private JPanel criarBarraTarefasArquivosRecentes() {
		
		// The title takes the growing first column, and the three buttons take columns 3, 5 and 7
		// with 4dlu gaps. The column group {5, 7} gives the Open and Remove buttons equal widths.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow, 4dlu, pref, 4dlu, pref, 4dlu, pref"));
		builder.appendTitle("Arquivos recentes");
	
		builder.append(criarBotaoExplorarPasta());
		builder.append(criarBotaoSelecionarArquivoRecente());
		builder.append(criarBotaoExcluirArquivoRecente());
		
		builder.getLayout().setColumnGroups(new int[][] {{5, 7}});
		
		return builder.getPanel();
	}
	
	private JButton criarBotaoExplorarPasta() {
		
		JButton botao = new JButton();
		
		botao.setText("Abrir pasta EcoFuel Manager");
		botao.setToolTipText("Abre a pasta padrão onde os arquivos são salvos");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/explorar.png")));
		botao.setFocusable(false);
		
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> explorarPastaHome()));
				
		return botao;
	}
	
	private JButton criarBotaoSelecionarArquivoRecente() {
		
		botaoSelecionarArquivoRecente = new JButton();	
		
		Icon icone = new ImageIcon(getClass().getResource("/images/botao/confirmar.png"));
		botaoSelecionarArquivoRecente.setIcon(icone);
		botaoSelecionarArquivoRecente.setToolTipText("Abre o arquivo recente selecionado na lista");
		botaoSelecionarArquivoRecente.setFocusable(false);
		botaoSelecionarArquivoRecente.setText("Abrir");
		
		botaoSelecionarArquivoRecente.addActionListener(e -> selecionarItem());
		
		return botaoSelecionarArquivoRecente;
	}
	
	private JButton criarBotaoExcluirArquivoRecente() {
		
		botaoExcluirArquivoRecente = new JButton();	
		
		Icon icone = new ImageIcon(getClass().getResource("/images/botao/remover.png"));
		botaoExcluirArquivoRecente.setIcon(icone);
		botaoExcluirArquivoRecente.setToolTipText("Remove da lista de arquivos recentes");
		botaoExcluirArquivoRecente.setFocusable(false);
		botaoExcluirArquivoRecente.setText("Remover");
		
		botaoExcluirArquivoRecente.addActionListener(e -> SwingUtilities.invokeLater(() -> removerItemLista()));
		
		return botaoExcluirArquivoRecente;
	}
	
	private JList<ArquivoRecenteItem> criarListaArquivosRecentes() {
		
		// The model is filled before the JList is created, so the list starts with the stored
		// items.
		modelList = new DefaultListModel<>();
		carregarItensLista();
		
		listArquivosRecentes = new JList<>(modelList);
		listArquivosRecentes.setCellRenderer(new ArquivosRecentesListCellRenderer());
		
		// Preselects the top (newest) entry. On an empty model JList ignores an index that is out
		// of range, so nothing gets selected.
		listArquivosRecentes.setSelectedIndex(0);
		
		listArquivosRecentes.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				// Double-clicking or pressing Enter does the same as the Open button.
				if(e.getClickCount() == 2)
					selecionarItem();
			}
		});
		
		listArquivosRecentes.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
					selecionarItem();
			}
		});
	
		return listArquivosRecentes;
	}
	
	/**
	 * Rebuilds the model from configuration. If reading fails, the error is logged and the list
	 * stays empty. The loop adds the stored items in reverse order; for example, a stored order of
	 * [a, b, c] is shown as c, b, a.
	 */
	private void carregarItensLista() {
		
		modelList.clear();
		List<ArquivoRecenteItem> lista = new ArrayList<>();
		try {
			lista = GerenciadorConfiguracao.getCurrentInstance().getLista(true);
		} catch (IOException | ClassNotFoundException e) {
			TrataErro.gravarLog(e);
		}	
		
		int qtdItens = lista.size();
		
		//Invertendo lista (itens mais recentes primeiro)
		for (int i = qtdItens - 1; i >= 0; i--) {
			modelList.addElement(lista.get(i));
		}
		
	}
	
	/**
	 * If TelaPrincipal reports that the item could not be opened, the list is reloaded from
	 * configuration and the top entry is selected. The selected value is passed as is, so it is
	 * null when nothing is selected.
	 */
	private void selecionarItem() {
		
		if(TelaPrincipal.instance.abrirMapaArquivoRecente(listArquivosRecentes.getSelectedValue()) == false) {
			carregarItensLista();
			listArquivosRecentes.setSelectedIndex(0);
		}
	}	
	
	private void atualizaStatusBarraListaRecentes() {
		
		// Both list buttons are enabled only while at least one entry exists. This runs after
		// removals and after atualizarLista.
		boolean habilitar = modelList.getSize() > 0;
		
		botaoSelecionarArquivoRecente.setEnabled(habilitar);
		botaoExcluirArquivoRecente.setEnabled(habilitar);
	}
	
	/**
	 * Opens the work folder in the system file browser. Any failure, including Desktop not being
	 * supported, is printed and logged without telling the user.
	 */
	private void explorarPastaHome() {
		
		try {
			GerenciadorConfiguracao config = GerenciadorConfiguracao.getCurrentInstance();
			
			File dirWork = config.getLocalWork();
			
			Desktop.getDesktop().open(dirWork);
			
		} catch(Exception e) {
			e.printStackTrace();
			TrataErro.gravarLog(e);			
		} 
	}
	
	private void removerItemLista() {
		
		try {	
			
			String mensagem;
			
			// The plural wording is used when more than one entry is selected.
			int qtdSelecionados = listArquivosRecentes.getSelectedIndices().length;
			if(qtdSelecionados > 1)
				mensagem = "Deseja remover os itens selecionados da lista de arquivos recentes?\nObs: Os arquivos não serão removidos do computador.";
			else
				mensagem = "Deseja remover o item selecionado da lista de arquivos recentes?\nObs: O arquivo não será removido do computador.";
			
			int opcao = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), mensagem, "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			
			if(opcao != JOptionPane.YES_OPTION) 
				return;
			
			int pos = listArquivosRecentes.getSelectedIndex();
			
			// Each selected entry is removed from configuration first, then from the model. If
			// removal fails partway, entries already handled stay removed, and the exception goes
			// to TrataErro.tratar.
			List<ArquivoRecenteItem> selectedValues = listArquivosRecentes.getSelectedValuesList();
			for (ArquivoRecenteItem item : selectedValues) {
				GerenciadorConfiguracao.getCurrentInstance().removerArquivoRecente(item);
				modelList.removeElement(item);
			}
			
			// Moves the selection to the entry just above the first removed position, clamped to
			// 0. For example, removing the entries at indices 3 and 4 selects index 2, and
			// removing index 0 selects the new index 0. Nothing is selected once the list is
			// empty.
			if(modelList.getSize() > 0) {
				if(--pos < 0)
					pos = 0;
				
				listArquivosRecentes.setSelectedIndex(pos);
			}
			
			atualizaStatusBarraListaRecentes();
			
		} catch(IOException | ClassNotFoundException e1) {
			TrataErro.tratar(e1);
		} 
	}
		
	/**
	 * Atualiza a lista de acordo com os arquivos contidos no arquivo de configuração.
	 */
	public void atualizarLista() {
		
		// Reloads the list, selects the newest entry if there is one, and refreshes the button
		// states.
		carregarItensLista();
		
		int qtdItens = modelList.size();
		
		if(qtdItens > 0)
			listArquivosRecentes.setSelectedIndex(0);		
		
		atualizaStatusBarraListaRecentes();
	}
	
	/**
	 * The exit button closes the application only when no datalogger, speed or gas module is open.
	 * Otherwise it switches to the first open one, checked in that order, and returns.
	 */
	private void fechar() {
		
		TelaPrincipal telaPrincipal = TelaPrincipal.instance;
		
		if(telaPrincipal.isDatalogLogAberto()) {		
			telaPrincipal.setarTabModulo(ModuloEnum.DATALOGGER);
			return;
		}
		
		if(telaPrincipal.isSpeedAberto()) {
			telaPrincipal.setarTabModulo(ModuloEnum.SPEED);
			return;
		}
		
		if(telaPrincipal.isGasAberto()) {
			telaPrincipal.setarTabModulo(ModuloEnum.GAS);
			return;
		}
		
		TelaPrincipal.instance.fechar();
	}
	
	@SuppressWarnings("unused")
	private void escreverSaida(String tipo, byte[] dados) {
		System.out.printf("%s >>> ", tipo);
		for(byte b : dados) {
			if(b >= 32 && b <= 126)
				System.out.printf(" %c ", b);
			else
				System.out.printf("%02X ", b);
		}
		System.out.println();
	}
	
	private void abrirArquivo() {
		TelaPrincipal.instance.abrirArquivo();
	}
	
	
	/**
	 * Returns at once if an update screen is already being built. Both local firmware definitions
	 * are read before anything is queued, and a failure while reading them produces the
	 * corrupted-definitions message instead of the screen.
	 */
	private void atualizarModulos() {
		
		try {
			
			if(telaAtualizacaoFirmwareAberta)
				return;
				
			VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);
			VersaoFirmwareCan versaoDisponivelCan = VerificaVersao.getVersaoDefinicaoFirmwareCanLocalSistema();
			
			SwingUtilities.invokeLater(() -> {
				try {
					
					telaAtualizacaoFirmwareAberta = true;
					new TelaUpdateRedeCan(TelaPrincipal.instance.getTela(), versaoDisponivelCan, versaoDisponivel);
					
				} finally {
					telaAtualizacaoFirmwareAberta = false;
				}
			});
			
		} catch(Exception ex) {
			TrataErro.gravarLog(ex);
			JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Arquivo de definições de atualização de firmware corrompido. Busque as atualizações novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
		}	
	}
	
	/**
	 * A manual check focused on firmware: no app update question is asked, and the firmware
	 * question is asked.
	 */
	private void buscarAtualizacaoFirmware() {						
		verificarAtualizacao(false, true);		
	}
	
	/**
	 * A manual check focused on the app: the app update question is asked, and the firmware
	 * question is skipped.
	 */
	private void buscarAtualizacaoEcoFuelManager() {			
		verificarAtualizacao(false, false);		
	}
	
	/**
	 * Modes by argument: (true, false) is the silent startup check, which can ask about both the
	 * app and the firmware; (false, true) is the manual firmware check; (false, false) is the
	 * manual app check. The progress dialog is shown only in manual mode. The network check runs
	 * in a SwingWorker, and all questions are asked in done() on the EDT.
	 */
	private void verificarAtualizacao(boolean segundoPlano, boolean baixarFirmwareSeManual) {
		
		// A silent check is skipped once any check has run.
		if(VersaoControl.versaoVerificadaNoInicio && segundoPlano)
			return;
			
		// Whether this is the first check is captured before the flag is set. That way the manual
		// download question is asked only by the check that first sets the flag.
		boolean executarVerificacaoManuais = !VersaoControl.versaoVerificadaNoInicio;
		VersaoControl.versaoVerificadaNoInicio = true;
		
		TelaVerificarVersaoManual telaProgresso = new TelaVerificarVersaoManual(TelaPrincipal.instance.getTela());
		
		if(!segundoPlano)
			SwingUtilities.invokeLater(telaProgresso::abrir);
		
		SwingWorker<Exception, Object> processoVerificarVersao = new SwingWorker<Exception, Object>() {
			
			@Override
			protected Exception doInBackground() throws Exception {
				
				try {
					
					verificaVersao.verificarVersao();
					return null;
					
				} catch(Exception ex) {
					
					if(!segundoPlano)
						Thread.sleep(3000);
					
					return ex;
				}
			}
			
			protected void done() {
				
				if(!segundoPlano)
					telaProgresso.fechar();
			
				Exception erro;
				
				try {
					
					// get() fails here only if the worker itself failed or was interrupted; in
					// that case the only action is to release the waiting startup thread.
					erro = get();
					
				} catch(Exception ex) {
					ex.printStackTrace();
					questionouUpdateFirmware = true;
					return;
				}
				
				if(erro != null) {
					erro.printStackTrace();
					TrataErro.gravarLog(erro);
					questionouUpdateFirmware = true;
					
					// The no-internet message is shown only for manual checks; silent checks only
					// log the error.
					if(!segundoPlano)
						JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Verifique sua conexão com a internet!", "Sem internet!", JOptionPane.INFORMATION_MESSAGE);					
					
				} else if(isDone()) {
					
					boolean semPendenciasAtualizacao = true;
				
					try {
							
						// The app question is skipped only in the manual firmware mode. If the
						// user accepts, the download is queued and the method returns early,
						// skipping the manuals and firmware questions.
						if(segundoPlano || !baixarFirmwareSeManual) {
														
							if(verificaVersao.isAtualizarSistema() || verificaVersao.isAtualizarJvm()) {
								
								semPendenciasAtualizacao = false;
								
								int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "Existe uma atualização disponível do EcoFuel Manager. Deseja atualizar?", "Atualização!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
								if(resp == JOptionPane.YES_OPTION) {
									
									SwingUtilities.invokeLater(() -> {
										new TelaVersaoDownload(TelaPrincipal.instance.getTela(), verificaVersao, TipoDownloadEnum.ECU_MANAGER);
									});
									questionouUpdateFirmware = true;
									
									return;
								}							
							}						
						}
							
						if(executarVerificacaoManuais) {
							
							ManuaisLoader loader = ManuaisLoader.getInstance();							
							
							boolean atualizarManuais = false;
							
							for(ManuaisEnum manual : ManuaisEnum.values()) {
								
								// Asks once when at least one manual needs downloading; the loop
								// stops at the first manual found.
								if(loader.precisaBaixarManual(manual)) {
									atualizarManuais = true;
									break;
								}
							}
							
							if(atualizarManuais) {
								int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "Existe novas versões de manuais disponíveis. Deseja baixar?", "Atualização!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
									
								if(resp == JOptionPane.YES_OPTION) 
									new TelaManualDownload(TelaPrincipal.instance.getTela());																			
							}
						}
							
						// Reached in silent mode and in the manual firmware mode. Accepting queues
						// both firmware downloads and then releases the module button with its
						// question. Declining releases the button right away. Either way, the
						// startup thread is freed.
						if(segundoPlano || baixarFirmwareSeManual) {
						
							if(verificaVersao.isAtualizarFirmware1() || verificaVersao.isAtualizarFirmwareCan()) {
								
								semPendenciasAtualizacao = false;
								int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "Existe uma nova versão de firmware disponível. Deseja atualizar?", "Atualização!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
								
								if(resp == JOptionPane.YES_OPTION) {
									
									SwingUtilities.invokeLater(() -> {
									
										new TelaVersaoDownload(TelaPrincipal.instance.getTela(), verificaVersao, TipoDownloadEnum.FIRMWARE);
										new TelaVersaoDownload(TelaPrincipal.instance.getTela(), verificaVersao, TipoDownloadEnum.FIRMWARE_CAN);
									
										liberarAtualizacaoFirwwareEcu(true);
										questionouUpdateFirmware = true;
									});
									
								} else {
									liberarAtualizacaoFirwwareEcu(true);
									questionouUpdateFirmware = true;
								}
							} else {
								questionouUpdateFirmware = true;
							}
							
						} if(semPendenciasAtualizacao) {
							
							questionouUpdateFirmware = true;
							
							if(!segundoPlano)
								if(baixarFirmwareSeManual) {
									
									int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "A versão de firmware já está na última versão. Deseja baixar a novamente?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
									if(resp == JOptionPane.YES_OPTION) {
										verificaVersao.marcarParaAtualizacaoManual();
										new TelaVersaoDownload(TelaPrincipal.instance.getTela(), verificaVersao, TipoDownloadEnum.FIRMWARE);
										new TelaVersaoDownload(TelaPrincipal.instance.getTela(), verificaVersao, TipoDownloadEnum.FIRMWARE_CAN);
									}
									
								} else {
									
									int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "O EcoFuel Manager já está na última versão. Deseja baixar a versão mesmo assim?\nObservação: Esse processo pode levar alguns minutos dependendo da velocidade de sua internet.", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
									if(resp == JOptionPane.YES_OPTION) {
										verificaVersao.marcarParaAtualizacaoManual();
										new TelaVersaoDownload(TelaPrincipal.instance.getTela(), verificaVersao, TipoDownloadEnum.ECU_MANAGER);
									}										
								}
						} 
						
					} catch(Exception e) {
						questionouUpdateFirmware = true;
						e.printStackTrace();
						TrataErro.gravarLog(e);						
					}				
				}
			}
		};
		
		processoVerificarVersao.execute();
	}
	
	/**
	 * If the local definition's version is 0, the method returns and the button is left unchanged.
	 * Otherwise the button is enabled and labelled with the version, which is stored in
	 * hundredths: 123 becomes "1.23", with the comma from comma-decimal locales replaced by a dot.
	 * With a bootloader connected, nothing more is done. The ECU's version is compared next, and
	 * the question is asked only when exibirPergunta is set. Exceptions are only printed.
	 */
	private void liberarAtualizacaoFirwwareEcu(boolean exibirPergunta) {
		
		try {
			
			ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
																	
			VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);
		
			if(versaoDisponivel.getVersaoFirmware() == 0)
				return;
			
			botaoAtualizarModulos.setEnabled(true);
			
			String versaoFirmwareDisponivel = String.format("%.02f", versaoDisponivel.getVersaoFirmware() / 100f).replace(',', '.');
			botaoAtualizarModulos.setText(String.format("Atualizar Módulos v%s", versaoFirmwareDisponivel));
						
			if(comunicadorEcu.isBootloaderConectado())
				return;
						
			int versaoFirmwareEcu = ComunicadorEcu.getCurrentInstance().getVersaoSoftwareEcu();
								
			// An ECU reporting a newer version stops here. A reported value of 0xFF is excluded
			// from this test and continues to the question.
			if(versaoFirmwareEcu > versaoDisponivel.getVersaoFirmware() && versaoFirmwareEcu != 0xFF)	
				return;
			
			botaoAtualizarModulos.setEnabled(true);
					
			// Asks only for ECU versions at or above VersaoControl.VERSAO_ECU that differ from the
			// available version. An equal version therefore only gets the enabled button.
			if(exibirPergunta && versaoFirmwareEcu >= VersaoControl.VERSAO_ECU && versaoFirmwareEcu != versaoDisponivel.getVersaoFirmware()) {
				int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "Atualização do firmware disponível. Deseja atualizar?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				
				if(resp == JOptionPane.YES_OPTION) 											
					atualizarMonitor();				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Same guard and read-then-queue pattern as atualizarModulos, but it reads only the monitor
	 * definition and opens TelaUpdateInterface.
	 */
	private void atualizarMonitor() {
		
		try {
			
			if(telaAtualizacaoFirmwareAberta)
				return;
				
			VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);
			SwingUtilities.invokeLater(() -> {
				try {
					
					telaAtualizacaoFirmwareAberta = true;
					new TelaUpdateInterface(TelaPrincipal.instance.getTela(), versaoDisponivel);
					
				} finally {
					telaAtualizacaoFirmwareAberta = false;
				}
			});
			
		} catch(Exception ex) {
			TrataErro.gravarLog(ex);
			JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Arquivo de definições de atualização de firmware corrompido. Busque as atualizações novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Construction failures of the reset dialog are printed and then reported through TrataErro
	 * with the main window as owner.
	 */
	private void resetarModulos() {
		try {
			new TelaResetRedeCan(TelaPrincipal.instance.getTela());
		} catch(Exception e) {
			e.printStackTrace();
			TrataErro.tratar(TelaPrincipal.instance.getTela(), e);
		}		
	}
	
	@SuppressWarnings("unused")
	private void copiarArquvio(File arquivoSource, File dirDestino) throws IOException {
		
		Path fileSource = FileSystems.getDefault().getPath(arquivoSource.getAbsolutePath());
		Path fileDestino = FileSystems.getDefault().getPath(new File(dirDestino, arquivoSource.getName()).getAbsolutePath());
		
		if(Files.exists(fileDestino))			
			Files.delete(fileDestino);						
		
		Files.copy(fileSource, fileDestino);
	}	
	
	/**
	 * Returns the panel assembled in the constructor.
	 */
	public JPanel getPanel() {		
		return panel;
	}
	
	/**
	 * Opens the same IoT connection dialog as the toolbar's IoT connect button, queued on the EDT.
	 */
	public void abrirTelaWogenRemote() {
		SwingUtilities.invokeLater(() -> new TelaConexaoGradeAccessListIot(TelaPrincipal.instance.getTela()));
	}
	
}
