package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.datalogger.TelaDataloggerPanel;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.util.DataloggerEventoSetas;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.EcuIdentificacao;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.manuais.TelaManuaisPanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.MonitoramentoPanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.PainelControladorPanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.modbus.TelaModbusConexao;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.TelaGasPanel;
import br.com.galnotix.ecofuelmanager.gui.opcoes.speed.TelaSpeedPanel;
import br.com.galnotix.ecofuelmanager.gui.principal.modulo.TelaModeloEcu;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoGradeAccessListIot;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoIot;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import br.com.galnotix.ecofuelmanager.util.appinstance.ApplicationInstanceManager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.ColorUIResource;
import javax.usb.UsbException;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.utils.TimingUtils;

public class TelaPrincipal {
	private JFrame tela;
	private TelaAberturaPanel panelAbertura;
	private MonitoramentoPanel monitoramentoPanel;
	private PainelControladorPanel painelControladorPanel;
	private TelaGasPanel gasPanel;
	private TelaSpeedPanel speedPanel;
	private TelaDataloggerPanel dataloggerPanel;
	private TelaManuaisPanel manuaisPanel;
	private JSplitPane splitCentral;
	private boolean arvoreRecolhida;
	public JTabbedPane tabs;
	private JButton botaoConexaoIot;
	private JLabel lblStatusConectado;
	private JLabel lblStatusDesatualizado;
	private JLabel lblStatusTipoConexao;
	private JLabel lblStatusModBus;
	private JLabel lblStatusModoDtc;
	private JLabel lblStatusDadosEcu;
	public static TelaPrincipal instance;
	public boolean isEcuConectada = false;
	
	private boolean firmwareDesatualizado;
	
	private static final String TITULO = "Wogen EcoFuel Manager - v"+VersaoControl.getVersion();
	
	//Construtor
	public TelaPrincipal(){
		
		// The static instance is published before the frame and panels are built, so code that
		// reads TelaPrincipal.instance during construction sees fields that are still null.
		instance = this;
		
		//Alterar a cor de um item selecionado
		UIManager.put("ToggleButton.select", new ColorUIResource(100, 149, 237));	    
	    //cor de progress bar
	    UIManager.put("ProgressBar.foreground", new Color(126, 192, 238));
	    //cor de fundo de uma linha alterna?da
	    UIManager.put("Table.alternateRowColor", new Color(255, 255, 200));		    
	    UIManager.put ("Table.selectionBackground", new Color(195, 212, 232) );
	    UIManager.put("Table.selectionForeground", java.awt.Color.BLACK);
		
		//layout principal
		FormLayout layout = new FormLayout(
				"fill:pref:grow", 				//colunas
				"fill:pref:grow, pref"); 	//linhas
		// The tabs take the row that grows, and the status bar keeps its preferred height in the
		// row below.
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		
		//componentes
		builder.append(criarPanelTabs());
		builder.append(criarBarraStatus());					
		
		//criar janela principal
		tela = new JFrame();
		tela.add(builder.getPanel());
		tela.setTitle(TITULO);
		// Closing is left to the windowClosing handler below. A return from that handler keeps the
		// window open.
		tela.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		tela.setExtendedState(Frame.MAXIMIZED_BOTH);
		//alterar tamanho
		alterarTamanhoDaTela();
		//tamanho m?nimo
		tela.setMinimumSize(new Dimension(1020, 520));
		//localiza??o
		tela.setLocationRelativeTo(null);
		//icone
		tela.setIconImage(new ImageIcon(getClass().getResource("/images/icon.png")).getImage());
		
		tratarF3Filtro();
		
		//setas do teclado para trocar log no datalogger
		DataloggerEventoSetas.tratar(tela.getRootPane());
		
		//eventos
		tela.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				
				//verifica se h? algum mapa de gas em edi??o
				if (!verificarMapaGasNaoSalvo()) {
					// Each check returns false when the user cancels a prompt, and that aborts the
					// close. Logs are checked last, so a cancel at a map prompt happens before
					// fecharTodosLogs is called.
					return;
				}
				//verifica se h? algum mapa de speed em edi??o
				if (!verificarMapaSpeedNaoSalvo()) {
					return;
				}
				//verifica se tem log em edi??o
				if (!verificarLogsEmEdicaoNaoSalvo()) {
					return;
				}
				
				//desconecta remoto
				new Thread(() -> {
					desconectarRemoto();
					System.exit(0);
				}).start();
			}
		});
		
		//cria os eventos referente ao monitoramento ECU
		criarEventosEcu();
		
		//colocar lister de instancia
		ApplicationInstanceManager.setApplicationInstanceListener(() -> {
			
			boolean telaPrincipalAberta = tela.isVisible();
			JFrame frame;
			if (telaPrincipalAberta) {
				frame = tela;
			}
			else {
				// When the main window is hidden, the opening screen is the one brought forward.
				frame = TelaAbertura.instance.getTela();
			}
			
			try {									
				//mudar estado janela
				if (telaPrincipalAberta) {
					// The main window is restored maximized and the opening screen at normal size.
					// toFront and repaint run later on the event thread.
					frame.setExtendedState(Frame.MAXIMIZED_BOTH);
				}
				else {					
					frame.setExtendedState(Frame.NORMAL);
				}	
				
				EventQueue.invokeLater(() -> {
					frame.toFront();
					frame.repaint();
				});
			} 			
			catch (Exception e) {
				TrataErro.tratar(e);
			}
		});
		
		//setar tabelas de dados rapido dos m?dulos de mapa no painel de monitoramento
		monitoramentoPanel.setTableGasRapido(gasPanel.getMonitoramentoRapido().getTable());
		monitoramentoPanel.setTableSpeedRapido(speedPanel.getMonitoramentoRapido().getTable());
		
		tela.setVisible(true);
	}
	
	//Metodos
	private void alterarTamanhoDaTela() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is made smaller than the screen, e.g. 1920x1080 gives 1910x1030. This size
		// applies when the window leaves the maximized state.
		int height = screenSize.height-50;//pela barra do windows...
		int width = screenSize.width-10;
		tela.setSize(width, height);
	}
	
	//seta a janela para o segundo monitor, se tiver...
	private void setarSegundoMonitor() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (GraphicsDevice g : gs) {
			Rectangle rect = g.getDefaultConfiguration().getBounds();
			//se tiver 2 ou mais telas
			if (rect.x>0) {
				//achou 2?tela
				tela.setLocation(rect.x, tela.getY());
				break;
			}
		}
	}

	private void tratarF3Filtro() {
		//registra a tecla F3 (a a??o associada n?o faz nada)
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
		put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "FocoFiltro"); 
		// F3 is bound for the whole window, but its action does nothing.
		tela.getRootPane().getActionMap().put("FocoFiltro", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {				
			} 		  
		});
	}	
	
	private JTabbedPane criarPanelTabs() {
		//painel
		JTabbedPane tabPanel = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
				
		//inicio
		tabPanel.addTab("Início", new ImageIcon(getClass().getResource("/images/home_small.png")), criarPanelAbertura());
		
		//monitoramento
		tabPanel.addTab("Monitoramento", new ImageIcon(getClass().getResource("/images/gauges_small.png")), criarPanelMonitoramento());
				
		//painel controlador
		tabPanel.addTab("Painel Controlador", new ImageIcon(getClass().getResource("/images/gauges_small.png")), criarPanelPainelControlador());
				
		//gas
		tabPanel.addTab("ECU", new ImageIcon(getClass().getResource("/images/tab_gas_small.png")), criarPanelGas());
		
		//speed
		tabPanel.addTab("SPEED", new ImageIcon(getClass().getResource("/images/tab_speed_small.png")), criarPanelSpeed());
		
		//datalogger
		tabPanel.addTab("Datalogger", new ImageIcon(getClass().getResource("/images/datalogger_small.png")), criarPanelDatalogger());
		
		//manuais
		tabPanel.addTab("Manuais", new ImageIcon(getClass().getResource("/images/manual_small.png")), criarPanelManuais());
				
		//configura?es do Panel
		tabPanel.setFocusable(false);
		Font f = tabPanel.getFont();
		// The tab font is 4 points larger than the default.
		tabPanel.setFont(f.deriveFont(f.getSize()+4f));
		
		//colocar o nome do mapa na tab selecionada
		tabPanel.addChangeListener(e -> {
			atualizarTituloTabs();
		});
		// Both listeners run on every tab change. The controller panel reads data only while its
		// own tab is selected. Monitoring reads on every tab except Início.
		tabPanel.addChangeListener(e -> {			
			//se for painel controlador
			if (tabPanel.getSelectedIndex() == ModuloEnum.PAINEL_CONTROLADOR.ordinal()) {
								
				//inicia leitura dos dados
				painelControladorPanel.iniciarLeitura();
			}
			//se n?o for painel controlador
			else {
				//finaliza leitura dos dados do painel controlador, se estiver em execu??o
				painelControladorPanel.finalizarLeitura();
			}
			
			//se for a tela inicial
			if (tabPanel.getSelectedIndex() == ModuloEnum.INICIO.ordinal()) {
								
				//atualiza a lista de arquivos recentes
				panelAbertura.atualizarLista();		
				
				//finaliza leitura dos dados do m?dulo de monitoramento
				monitoramentoPanel.finalizarLeitura();
			}
			
			//demais tabs
			else {						
				//iniciar executar monitoramento
				monitoramentoPanel.iniciarLeitura();
			}
		});
				
		// The field must be assigned before atualizarTituloTabs, which reads tabs and not the
		// local variable.
		this.tabs = tabPanel;
		// This is called before the frame exists. exibirNomeMapaTitulo returns early while tela is
		// null, so only the bold tab titles are set here.
		atualizarTituloTabs();
		
		return tabPanel;
	}
	
	//atualiza o t?tulo das Tabs, deixando em negrito o atual e normal nos outros
	private void atualizarTituloTabs() {
		//pegar qtd de tabs
		int qtdTabs = tabs.getTabCount();
		//item selecionado
		int selectedIndex = tabs.getSelectedIndex();
		//percorrer as tabs
		for (int i = 0; i < qtdTabs; i++) {
			//pegar o titulo
			String titulo = tabs.getTitleAt(i);
			//se for a tab atual
			if (i == selectedIndex) {
				// Swing renders an HTML title, so wrapping it makes the selected tab bold, e.g.
				// "ECU" becomes "<html><b>ECU</b></html>". The startsWith check keeps the tags
				// from being added twice.
				if (!titulo.startsWith("<html><b>")) {					
					titulo = "<html><b>" + titulo + "</b></html>";
					tabs.setTitleAt(i, titulo);
				}				
			}
			//se n?o for a tab atual
			else {
				// The other tabs get the plain title back, so only one tab is bold at a time.
				titulo = titulo.replaceAll("<html><b>", "").replaceAll("</b></html>", "");
				tabs.setTitleAt(i, titulo);
			}
		}
		
		exibirNomeMapaTitulo();
	}
	
	//cria do painel abertura
	private JPanel criarPanelAbertura(){		
		this.panelAbertura = new TelaAberturaPanel();
		return panelAbertura.getPanel();
	}
	
	//cria o panel de monitoramento
	private JPanel criarPanelMonitoramento(){		
		this.monitoramentoPanel = new MonitoramentoPanel(); 
		return monitoramentoPanel.getPanel();
	}
	
	
	//cria o panel do painel controlador
	private JPanel criarPanelPainelControlador(){		
		this.painelControladorPanel = new PainelControladorPanel(); 
		return painelControladorPanel.getPanel();
	}
	
	//cria painel gas
	private JPanel criarPanelGas(){		
		this.gasPanel = new TelaGasPanel();		
		return gasPanel.getPanel();
	}
	
	//cria painel speed
	private JPanel criarPanelSpeed(){				
		this.speedPanel = new TelaSpeedPanel();	
		return speedPanel.getPanel();
	}
	
	//cria panel datalogger
	private JPanel criarPanelDatalogger(){
		this.dataloggerPanel = new TelaDataloggerPanel();		
		return dataloggerPanel.getPanel();
	}
	
	//cria panel manuais
	private JPanel criarPanelManuais(){
		this.manuaisPanel = new TelaManuaisPanel();		
		return manuaisPanel.getPanel();
	}
		
	//mensagem baloon no label de conex?o
	public void escreverMensagemBalao(String msg) {		
		// The default balloon time is 1000 ms.
		escreverMensagemBalao(msg, 1000);
	}
	
	//mensagem baloon no label de conex?o
	public void escreverMensagemBalao(String msg, int tempoMs) {
		final BalloonTip balao = new BalloonTip(lblStatusConectado, msg);
		TimingUtils.showTimedBalloon(balao, tempoMs);
	}
	
	//abre a tela do Wogen Remote
	public void abrirTelaWogenRemote() {
		this.panelAbertura.abrirTelaWogenRemote();
	}
	
	public void abrirTelaAbertura() {		
		monitoramentoPanel.finalizarLeitura();
		
		TelaAbertura telaAbertura = new TelaAbertura();
		telaAbertura.abrir();
		
		// Hiding is deferred so the opening screen can be shown first. Monitoring is stopped
		// beforehand so it does not keep reading while the main window is hidden.
		SwingUtilities.invokeLater(() -> tela.setVisible(false));
	}

	
	//=================================================================================================================
	//BARRA DE STATUS
	//=================================================================================================================
	//cria barra de status
	private JToolBar criarBarraStatus(){
			
		//conteiner
		JToolBar barra = new JToolBar();
		//n?o flutuar
		barra.setFloatable(false);		
		//itens
		//nome do app
		barra.add(new JLabel("Wogen EcoFuel Manager v" + VersaoControl.getVersion()));
		//separador
		barra.addSeparator();
		//bot?o conectar remoto
		barra.add(criarBotaoConectarIot());		
		//status conectado
		barra.add(criarLabelStatusConectado());
		//tipo de conex?o
		barra.add(criarLabelStatusTipoConexao());
		//modo dtc na ECU
		barra.add(criarLabelStatusModoDtc());
		//desatualizado
		barra.add(criarLabelStatusDesatualizado());		
		//label mod bus
		barra.add(criarLabelStatusModbus());
		//separador
		barra.addSeparator();
		//log em execu??o
		barra.add(criarPanelStatusLog());
		//separador
		barra.addSeparator();
		//dados da ECU
		barra.add(criarLabelStatusDadosEcu());		
		//status padr?o
		processarStatusEcu(false, null);
		
		return barra;
	}
	
	//cria os eventos referente ao manager da ECU
	private void criarEventosEcu() {
		
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();	
		
		comunicadorEcu.setListenerPrioritario(new ComunicadorEcuListener() {			
			
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				
				//exibir bot?o para conectar IOT apenas se a ECU n?o estiver conectada
				botaoConexaoIot.setVisible((!comunicadorEcu.isEcuConectada()));
				
				//conectado com a ECU
				if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
					//status de conectado ok, false n?o enconteu ECU
					boolean sucesso = false;
					
					try {							
						//tenta obter a identifica??o da ECU
						EcuIdentificacao dadosEcu = null;
						
						//se estiver conectado pela nuvem no pc local, n?o precisa ler ECU
						if (comunicadorRemoto.isIotConectado()) {
							
							//======================================================
							//IoT - Wogen Remote
							//======================================================
							//for?ar a atualiza??o dos status IOT
							MotorMonitor.getInstance().processarComandoIotIndivual();														
							//for?a entender que tem ECU
							dadosEcu = new EcuIdentificacao();
						}
						//conectado localmente ? ECU?
						else {
							//obter a identifica??o da ECU, com novas tentativas em caso de erro USB
							int numTentativas = 1;
							// The loop also ends if the ECU disconnects while retrying. In that
							// case dadosEcu stays null.
							while (dadosEcu == null && comunicadorEcu.isEcuConectada()) {
								try {
									dadosEcu = comunicadorEcu.getIdentificacao();
								} catch (UsbException ex) {
									ex.printStackTrace();
									// There are at most 10 attempts with 9 waits of 250 ms between
									// them, about 2.25 s in all. The 10th UsbException is rethrown
									// and reaches the generic catch below.
									if (numTentativas < 10) {
										numTentativas++;
										//aguardar um pouco antes de tentar novamente...
										Thread.sleep(250);	
									}
									else {
										throw ex;
									}
								}
							}
						}

						//exibir status de conectado
						isEcuConectada = true;
						processarStatusEcu(true, dadosEcu);
						
						//sucesso na conex?o
						sucesso = true;
					}
					//Status de erro do protocolo Ecu
					catch (EcuException e) {
						TrataErro.tratar(e);
					}
					//outros erros
					catch (Exception e) {
						TrataErro.gravarLog(e);
					}
					
					//conectado mas sem retorno da ECU ?
					if (!sucesso) {
						processarStatusEcu(false, null);
					}
					
					//ECU conectada
					isEcuConectada = sucesso;
				}
				//conectado em modo bootloader
				else if (tipoConexaoEcu == TipoConexaoEcu.BOOTLOADER) {
					try {
						comunicadorEcu.getInformacaoBootloader();
					}
					catch (Exception e) {
						e.printStackTrace();
						TrataErro.gravarLog(e);
					}
					
				}
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				
				//exibir bot?o para conectar IOT
				botaoConexaoIot.setVisible(true);
				
				//se for a Ecu, escrever no status que foi desconectado
				if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
					// The label updates and the flag change are queued on the event thread, so
					// isEcuConectada is still true until that task runs.
					SwingUtilities.invokeLater(() -> {
						//exibir que n?o est? conectado
						processarStatusEcu(false, null);
						
						//ECU desconectada
						isEcuConectada = false;
					});					
				}
			}
		});
	}
	
	//processar o status de conex?o da ECU na barra de status
	private void processarStatusEcu(boolean conectado, EcuIdentificacao dadosEcu) {
		
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();	
		
		//mensagem a exibir em um baloon
		String mensagem;
		//conectado
		if (conectado) {
			//status
			lblStatusConectado.setBackground(new Color(0, 100, 0));
			
			//se for a interface remota
			if (comunicadorRemoto.isIotConectado()) {
				//texto para aguardar por um instante o retorno iot...
				lblStatusConectado.setText(String.format(" CONECTADO: %016X ", comunicadorRemoto.getIdIot()));
				
				try {
					//exibir o cliente e a unidade cadastrados no cat?logo
					CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(comunicadorRemoto.getIdIot()));
					if (itemCatalogo != null) {
						lblStatusConectado.setText(String.format(" CONECTADO: %016X - [%s - %s] ", 
								comunicadorRemoto.getIdIot(), 
								itemCatalogo.getClientLabel(),
								itemCatalogo.getUnitLabel()));
					} 
				} catch (Exception ex) {
					// A catalog failure is only printed. The connection status has already been
					// set.
					ex.printStackTrace();
				}
			}
			//se for mesmo a interface local
			else {
				lblStatusConectado.setText(" INTERFACE CONECTADA ");
			}
						
			//verifica se a ECU necessita firmware atualizado
			firmwareDesatualizado = verificarEcuDesatualizada();
			lblStatusDesatualizado.setVisible(firmwareDesatualizado);		
			//modo dtc
			lblStatusModoDtc.setVisible(dadosEcu.isModoDtc());
						
			//tipo de conex?o...
			String tipoConexaoTexto = "";
			boolean showTipoConexao = false;
			boolean routerAtivado = false;
			if (comunicadorRemoto.isIotConectado()) {
				// Any other IP type leaves the text empty and the label hidden.
				switch (comunicadorRemoto.getTipoIp()) {
					case IP_INTERNO_IOT:
						tipoConexaoTexto = " VIA REDE LOCAL ";
						showTipoConexao = true;
						break;
					case IP_EXTERNO_IOT:
						tipoConexaoTexto = " VIA INTERNET ";
						showTipoConexao = true;
						break;
					case IP_ROUTER_IOT:
						tipoConexaoTexto = " VIA ROUTER ";
						showTipoConexao = true;
						routerAtivado = true;
						break;
					default:
						break;
				}
			}			
			lblStatusTipoConexao.setText(tipoConexaoTexto);
			lblStatusTipoConexao.setVisible(showTipoConexao);
			
			//chamar aten??o para o uso sem custo da conex?o router
			if (routerAtivado){
				//criar aviso na status bar da conex?o
				BalloonTip balao = new BalloonTip(lblStatusTipoConexao, "Conexão roteada sem custo por tempo limitado.");
				// The router notice stays up for 10 s, longer than the 1 s connection balloon.
				TimingUtils.showTimedBalloon(balao, 10000);
			}
					
			
			//info detalhada da ECU
			if (dadosEcu.getModelo() != null) {
				lblStatusDadosEcu.setText(String.format("Modelo Interface: %s - Serial: %s - Sofware: v%s - Rev.: %s", 
						(dadosEcu.getModelo()).getNome(), dadosEcu.getSerial(), dadosEcu.getVersaoSoftware(), dadosEcu.getRevisaoProcessador()));
			}
			
			//iniciar
			mensagem = "Dispositivo foi conectado"; 

			//avisar se o firmware est? desatualizado
			if (firmwareDesatualizado) {
				mensagem += " - Software da Interface desatualizado...";
			}
			
			new Thread(() -> {}).start();
		} 
		//desconectado
		else {
			//exibir que n?o est? conectado
			lblStatusConectado.setBackground(new Color(178, 34, 34));
			lblStatusConectado.setText(" INTERFACE DESCONECTADA ");
			lblStatusDadosEcu.setText("");
			lblStatusDesatualizado.setVisible(false);
			lblStatusModoDtc.setVisible(false);
			lblStatusTipoConexao.setVisible(false);
			mensagem = "Dispositivo foi desconectado";
		}
		
		//criar aviso na status bar da conex?o
		BalloonTip balao = new BalloonTip(lblStatusConectado, mensagem);
		TimingUtils.showTimedBalloon(balao, 1000);

	}
	
	//verifica se a ECU est? desatualizada...
	private boolean verificarEcuDesatualizada() {

		try {
			//se a ECU n?o estiver conectada n?o tem como atualizar
			if (!isEcuConectada) {
				// With no ECU connected, and also on any exception below, the answer is "not
				// outdated", so the warning label is hidden.
				return false;
			}
			
			ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
			
			//descobrir a vers?o de firmware dispon?vel no sistema
			VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(comunicadorEcu.getModeloECU());
			
			//descobrir a vers?o do firmware gravado na ECU
			int versaoFirmwareEcu = comunicadorEcu.getVersaoSoftwareEcu();
			//se a ECU tem vers?o igual ou maior que a dispon?vel (0xFF indica sem vers?o v?lida)
			if ((versaoFirmwareEcu >= versaoDisponivel.getVersaoFirmware()) && (versaoFirmwareEcu != 0xFF)) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	//bot?o conectar iot
	private JButton criarBotaoConectarIot(){	
		JButton botao = new JButton("Wogen Remote");
		botao.setFocusable(false);
		botao.setIcon(new ImageIcon(getClass().getResource("/images/sem_entrada.png")));
		// A zero minimum size lets the toolbar shrink the button when space is short.
		botao.setMinimumSize(new Dimension(0, 0));
		botao.setMargin(new Insets(0, 10, 0, 10));				
		Font f = botao.getFont();
		//negrito
		botao.setFont(f.deriveFont(Font.BOLD));
		
		//evento do clique
		botao.addActionListener((e) -> {
			SwingUtilities.invokeLater(() -> {
				
				//se o id Iot j? estiver cadastrado
				if (ComunicadorRemoto.getCurrentInstance().getIdIot() != 0) {
					new TelaConexaoIot(getTela());
				}
				else {
					new TelaConexaoGradeAccessListIot(getTela());
				}
			});
			
		});
		
		this.botaoConexaoIot = botao;
		
		return botao;
	}
	
	//label conectado
	private JLabel criarLabelStatusConectado(){		
		lblStatusConectado = new JLabel();
		lblStatusConectado.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusConectado.setForeground(Color.WHITE);
		Font f = lblStatusConectado.getFont();
		lblStatusConectado.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));		
		lblStatusConectado.setOpaque(true);
		lblStatusConectado.setBorder(new BevelBorder(BevelBorder.RAISED));		
		return lblStatusConectado;
	}
	
	//label tipo de conex?o IP Router, Local ou External
	private JLabel criarLabelStatusTipoConexao(){		
		lblStatusTipoConexao = new JLabel();
		lblStatusTipoConexao.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusTipoConexao.setForeground(Color.WHITE);
		lblStatusTipoConexao.setBackground(new Color(108, 45, 106, 255));
		Font f = lblStatusTipoConexao.getFont();		
		lblStatusTipoConexao.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));		
		lblStatusTipoConexao.setOpaque(true);
		lblStatusTipoConexao.setBorder(new BevelBorder(BevelBorder.RAISED));
		
		lblStatusTipoConexao.setText(" <TIPO> ");
		
		return lblStatusTipoConexao;
	}
	
	//label desatualizado
	private JLabel criarLabelStatusDesatualizado(){		
		lblStatusDesatualizado = new JLabel();
		lblStatusDesatualizado.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusDesatualizado.setForeground(Color.WHITE);
		lblStatusDesatualizado.setBackground(new Color(255, 140, 0));
		Font f = lblStatusDesatualizado.getFont();
		lblStatusDesatualizado.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		lblStatusDesatualizado.setOpaque(true);
		lblStatusDesatualizado.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblStatusDesatualizado.setText(" FIRMWARE DESATUALIZADO ");
		
		return lblStatusDesatualizado;
	}
	
	//label do modo modbus
	private JLabel criarLabelStatusModbus(){
		lblStatusModBus = new JLabel();
		lblStatusModBus.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusModBus.setForeground(Color.WHITE);
		lblStatusModBus.setBackground(new Color(231, 94, 20));
		Font f = lblStatusModBus.getFont();
		lblStatusModBus.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));	
		lblStatusModBus.setOpaque(true);
		lblStatusModBus.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblStatusModBus.setText(" VPN MODBUS GATEWAY ");
		// The label starts hidden and only appears through setModoModbus.
		lblStatusModBus.setVisible(false);
		
		lblStatusModBus.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				//exibir tela de conex?o modbus
				SwingUtilities.invokeLater(() -> new TelaModbusConexao(getTela()));
			}
		});
		
		return lblStatusModBus;
	}
	
	//label log
	private JPanel criarPanelStatusLog(){
		JLabel lblIcone = new JLabel(new ImageIcon(getClass().getResource("/images/rec_off_original.png")));
		JLabel lblTexto = new JLabel();
		JProgressBar barraProgresso = new JProgressBar();
		
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("pref, 4dlu, 50dlu, 4dlu, pref", "center:pref"));
		builder.append(lblIcone);
		builder.append(barraProgresso);
		builder.append(lblTexto);
		
		JPanel panel = builder.getPanel();
		// The panel starts hidden. Its display is handled by MonitoramentoPanel.tratarBarraLog.
		panel.setVisible(false);
		
		//trata exibicao log
		MonitoramentoPanel.tratarBarraLog(panel, lblIcone, lblTexto, barraProgresso);
		
		return panel;
	}
	
	//label modo Dt-C na ECU
	private JLabel criarLabelStatusModoDtc(){		
		lblStatusModoDtc = new JLabel();
		lblStatusModoDtc.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusModoDtc.setForeground(Color.WHITE);
		lblStatusModoDtc.setBackground(new Color(160, 82, 45));
		Font f = lblStatusModoDtc.getFont();
		lblStatusModoDtc.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		lblStatusModoDtc.setOpaque(true);
		lblStatusModoDtc.setBorder(new BevelBorder(BevelBorder.RAISED));
		lblStatusModoDtc.setText(" MODO DT-C ");
		
		return lblStatusModoDtc;
	}
		
	//label dados da ECU
	private JLabel criarLabelStatusDadosEcu(){		
		lblStatusDadosEcu = new JLabel();
		return lblStatusDadosEcu;
	}
	
	public JFrame getTela() {
		return tela;
	}
			
	//exibir tela do tipo de modulo para criação
	boolean gerarNovoMapa() {
		
		TelaModeloEcu telaModeloEcu = new TelaModeloEcu(tela);
		
		//cancelar
		if (!telaModeloEcu.abrir()) {
			return false;
		}
		
		//mudar a modulo...
		switch (telaModeloEcu.getModeloECU()) {
			case ECOFUEL_BIOGAS:
				setarTabModulo(ModuloEnum.GAS);
				gasPanel.gerarNovoMapa();
				break;
			case ECOFUEL_SPEED:
				setarTabModulo(ModuloEnum.SPEED);
				speedPanel.gerarNovoMapa();
				break;
		}		
		
		return true;
	}	
	
	//ler mapa do gas
	void lerGas() {
		setarTabModulo(ModuloEnum.GAS);
		gasPanel.lerMapa();
	}
	
	//ler mapa speed
	void lerSpeed() {
		//mudar para a tab desejada
		setarTabModulo(ModuloEnum.SPEED);
		speedPanel.lerMapa();
	}
	
	//ler arquivo
	public boolean abrirMapaArquivoRecente(ArquivoRecenteItem arquivo) {
		try {
			
			// A null item is treated as "not opened" with no message.
			if (arquivo == null) {
				return false;
			}
			
			//criar arquivo
			File arq = new File(arquivo.getEndereco());
			
			//se o arquivo n?o existe...
			if (!arq.exists()) {
				JOptionPane.showMessageDialog(
						tela, 
						String.format("Arquivo %s não existe!", arquivo.getEndereco()), 
						"Atenção!", 
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			//tratar selecao por tipo
			switch(arquivo.getTipo()) {
				//gas
				case "G":
					//selecionar na tab o m?dulo
					setarTabModulo(ModuloEnum.GAS);
					
					//verifica se o mapa est? em edi??o n?o salvo
					if (gasPanel.verificarMapaEmEdicaoNaoSalvo(true)) {
						//abrir o mapa
						gasPanel.abrirMapaArquivo(arq);
						
						//ok
						return true;
					}
					
					//cancelado
					return false;
					
					
				//speed								
				case "S":
					//selecionar na tab o m?dulo
					setarTabModulo(ModuloEnum.SPEED);
					
					//verifica se o mapa est? em edi??o n?o salvo
					if (speedPanel.verificarMapaEmEdicaoNaoSalvo(true)) {
						//abrir o mapa
						speedPanel.abrirMapaArquivo(arq);
						
						//ok
						return true;
					}
					
					//cancelado
					return false;
					
				//log
				case "L":
					//abrir o log
					abrirLogArquivo(arq);
					
					//ok
					return true;
			}
			
			return true;
		} 
		catch (Exception e) {
			TrataErro.tratar(tela, e);
			return false;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	//EVENTOS
	//-----------------------------------------------------------------------------------------------------------------
	
	//abre o arquivo de mapa ou log escolhido pelo usu?rio
	public boolean abrirArquivo() {
		try {
			//objeto para buscar
			JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getLocalWork());
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			//filtrar
			chooser.setFileFilter(new FileNameExtensionFilter("Arquivo de Mapas e Log Wogen ECO (*.mgwogen; *.mswogen; *.lwogen)", "mgwogen", "mswogen", "lwogen", "mgpandoo", "mspandoo", "lpandoo"));
			
			//selecionado
			if (chooser.showOpenDialog(tela) == JFileChooser.APPROVE_OPTION) {
				//arquivo selecionado
				File arqSelecionado = chooser.getSelectedFile();
				// The name is lower-cased so extension matching ignores case. Both the wogen and
				// galnotix extensions are accepted for each type.
				String nomeArq = arqSelecionado.getName().toLowerCase();
				
				//LOG ------------------------------------
				if (nomeArq.endsWith("lwogen") || nomeArq.endsWith("lpandoo")) {
					//abrir o log
					abrirLogArquivo(arqSelecionado);
					
					//gravar ultimo local de log aberto
					GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalLogAberto(arqSelecionado.getParentFile().getAbsolutePath());
								
					//ok
					return true;
				}
				//GAS ------------------------------------
				else if (nomeArq.endsWith("mgwogen") || nomeArq.endsWith("mgpandoo")) {
					//selecionar na tab o m?dulo
					setarTabModulo(ModuloEnum.GAS);
					
					//verifica se o mapa est? em edi??o n?o salvo
					if (gasPanel.verificarMapaEmEdicaoNaoSalvo(true)) {
						//abrir o mapa
						gasPanel.abrirMapaArquivo(arqSelecionado);
						
						//ok
						return true;
					}
					
					//cancelado
					return false;
										
				}
				//SPEED ------------------------------------
				else if (nomeArq.endsWith("mswogen") || nomeArq.endsWith("mspandoo")) {
					//selecionar na tab o m?dulo
					setarTabModulo(ModuloEnum.SPEED);
					
					//verifica se o mapa est? em edi??o n?o salvo
					if (speedPanel.verificarMapaEmEdicaoNaoSalvo(true)) {
						//abrir o mapa
						speedPanel.abrirMapaArquivo(arqSelecionado);
						
						//ok
						return true;
					}
					
					//cancelado
					return false;
										
				}
			}
			//cancelado
			else {
				return false;
			}
			
			return false;
		} 
		catch (Exception e) {
			TrataErro.tratar(tela, e);
			return false;
		}
	}
	
	//cria o label do logo da barra
	public JLabel criarLogoBarra() {
		JLabel label = new JLabel(new ImageIcon(getClass().getResource("/images/logo_barra.jpg")));
		label.setVisible(false);
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setIconTextGap(8);
		label.setText(" ");		
		
		return label;
	}
	
	//abre arquivo de log
	public void abrirLogArquivo(File arq) throws IOException {
		//selecionar na tab o m?dulo
		setarTabModulo(ModuloEnum.DATALOGGER);
		
		//abrir log

		SwingUtilities.invokeLater(() -> {
			// abrirLog runs later on the event thread. Returning from this method therefore does
			// not mean the log is open, and errors from abrirLog do not reach the caller.
			dataloggerPanel.abrirLog(arq);	
		});
	}
	
	//abre arquivo de log na mem?ria
	public void abrirLogEmMemoria(Log log) {
		//selecionar na tab o m?dulo
		setarTabModulo(ModuloEnum.DATALOGGER);
		
		// The log is opened after the tab switch has been processed, on the event thread.
		SwingUtilities.invokeLater(() -> {
			dataloggerPanel.abrirLog(log);
		});
	}

	//evento sair
	public void fechar(){
		
		// Unlike the window-close handler, this asks nothing about unsaved maps or logs. The
		// window is hidden first, then reading stops, the remote link is closed and the JVM exits,
		// all on a separate thread.
		SwingUtilities.invokeLater(() -> {
			//ocultar
			tela.setVisible(false);
			
			Thread threadFecharTela = new Thread(() -> {																	
				//finalizar leitura dos dados
				monitoramentoPanel.finalizarLeitura();	
										
				//desconectar da nuvem
				desconectarRemoto();
				
				//sair
				System.exit(0);
			});
			
			//executar fechamento da janela em uma thread...
			threadFecharTela.start();
		});
	}
	
	//verificar se o mapa em edi??o n?o foi salvo, pergunta se quer salvar
	private boolean verificarMapaGasNaoSalvo(){
		
		// true means the close may go on: either no gas map is open, or the prompt allowed it to
		// continue.
		if (!gasPanel.isMapaAberto() || gasPanel.verificarMapaEmEdicaoNaoSalvo(true)){
			return true;
		}
		
		return false;
	}
	
	//verificar se o mapa em edi??o n?o foi salvo, pergunta se quer salvar
	private boolean verificarMapaSpeedNaoSalvo(){
		
		// true means the close may go on: either no speed map is open, or the prompt allowed it to
		// continue.
		if (!speedPanel.isMapaAberto() || speedPanel.verificarMapaEmEdicaoNaoSalvo(true)){
			return true;
		}
		
		return false;
	}
	
	//verifica se tem log em edi??o
	private boolean verificarLogsEmEdicaoNaoSalvo() {
		// false means the user kept a log open, and that aborts the close.
		return dataloggerPanel.fecharTodosLogs();
	}
		
	//ler log da ECU
	public void lerLogEcu() {
		//selecionar na tab o m?dulo
		setarTabModulo(ModuloEnum.DATALOGGER);
		
		//solicitar para ler o log
		dataloggerPanel.lerLogEcu();
	}
	
	//abrir a tab de monitoramento
	public void abrirMonitoramento() {
		//selecionar na tab o m?dulo
		setarTabModulo(ModuloEnum.MONITORAMENTO);
		
		//iniciar monitoramento
		monitoramentoPanel.iniciarLeitura();
	}
	
	//setar a tab atual
	public void setarTabModulo(ModuloEnum moduloEnum) {
		// The tab index is taken from ModuloEnum.ordinal(), so the constants of ModuloEnum must
		// stay in the same order as the addTab calls in criarPanelTabs: INICIO, MONITORAMENTO,
		// PAINEL_CONTROLADOR, GAS, SPEED, DATALOGGER, MANUAIS. Adding, removing or reordering a
		// tab without changing the enum selects the wrong tab.
		tabs.setSelectedIndex(moduloEnum.ordinal());
	}
	
	//verifica se a ECU est? desatualizada...
	public void atualizarEcuDesatualizada() {
		// The version check runs off the calling thread.
		new Thread(() -> {
			//verifica se a ECU necessita firmware atualizado
			firmwareDesatualizado = verificarEcuDesatualizada();
			SwingUtilities.invokeLater(() -> lblStatusDesatualizado.setVisible(firmwareDesatualizado));
		}).start();
	}
	
	//colocar o nome do mapa no titulo do FRAME
	public void exibirNomeMapaTitulo() {
		
		//se a tela ainda n?o foi definida...
		if (tela == null) {
			return;
		}
		
		//titulo a colocar no frame
		StringBuilder titulo = new StringBuilder();
		titulo.append(TITULO);
		
		//module selecionado
		ModuloEnum moduloSelecionado = ModuloEnum.values()[tabs.getSelectedIndex()];
		
		//complementar o titulo conforme o modulo selecionado
		switch (moduloSelecionado) {
			case GAS:
				if (gasPanel.isMapaAberto()) {
					titulo.append(" - ");
					String enderecoGas = gasPanel.getEnderecoMapa();
					// An empty address means a map not yet saved, shown as "Novo". A saved map
					// adds " - [path]" to TITULO.
					if (!enderecoGas.equals("")) {
						titulo.append("[").append(enderecoGas).append("]");
					} else {
						titulo.append("Novo");
					}
				}
				break;
			case SPEED:
				if (speedPanel.isMapaAberto()) {
					titulo.append(" - ");
					String enderecoSpeed = speedPanel.getEnderecoMapa();
					if (!enderecoSpeed.equals("")) {
						titulo.append("[").append(enderecoSpeed).append("]");
					} else {
						titulo.append("Novo");
					}
				}
				break;
			case DATALOGGER:
				if (dataloggerPanel.temLogsAbertos()) {
					titulo.append(" - ");
					titulo.append(dataloggerPanel.getNomeLogSelecionado());
					String enderecoLog = dataloggerPanel.getEnderecoLogSelecionado();
					if (!enderecoLog.equals("")) {
						titulo.append(" - [").append(enderecoLog).append("]");
					}
				}
				break;
			case MANUAIS:
				titulo.append(" - Manuais");
				break;
			default:
				break;
		}
		
		//exibir no titulo do frame
		tela.setTitle(titulo.toString());		
	}
	
	//desconecta do servidor, se estiver conectado...
	public void desconectarRemoto() {

		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		
		// Any failure while disconnecting is only printed, so shutdown continues.
		if (comunicadorRemoto.isIotConectado()) {
			try {
				comunicadorRemoto.efetuarDesconexaoIot();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	//iniciar monitoramento, com pausas antes e depois
	public void iniciarMonitoramento() {
			
		try {
			// This blocks the calling thread for about 1 s in total, 500 ms before and 500 ms
			// after starting.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
		//iniciar monitoramento
		monitoramentoPanel.iniciarLeitura();
			
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void finalizarrMonitoramento() {
		try {
			// Like iniciarMonitoramento, this blocks the caller for about 1 s around stopping.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
					
		//finalizar monitoramento
		monitoramentoPanel.finalizarLeitura();
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	//atualizar o label de status Modbus
	public void setModoModbus(boolean ativo, boolean conectado) {
		// Visibility follows ativo. The colour is blue when connected and the same orange as at
		// creation when not.
		lblStatusModBus.setVisible(ativo);

		if (conectado) {
			lblStatusModBus.setBackground(new Color(9, 63, 155));
		} else {
			lblStatusModBus.setBackground(new Color(231, 94, 20));
		}
	}
	
	public void atualizarArvoreSpeed() {
		speedPanel.atualizarArvoreMantendoPosicao();
	}
	
	public MonitoramentoPanel getMonitoramentoPanel() {
		return monitoramentoPanel;
	}
	
	public boolean isFirmwareDesatualizado() {
		return firmwareDesatualizado;
	}
	
	public boolean isGasAberto() {
		return gasPanel.isMapaAberto();
	}
	
	public boolean isSpeedAberto() {
		return speedPanel.isMapaAberto();
	}
	
	public boolean isDatalogLogAberto() {
		return dataloggerPanel.temLogsAbertos();
	}

}
