package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.datalogger.chart.GraficoDataloggerBarra;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.MonitoramentoPanel;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioConteudo;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoGradeAccessListIot;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TelaDataloggerPanel {

	private JPanel panel;
	private JLabel lblLogoBarra;
	private JButton botaoSalvar;
	private JButton botaoSalvarComo;
	private JButton botaoLog;
	private JButton botaoLerEcu;
	private JButton botaoSelecaoCanais;
	private JButton botaoMaisZoom;
	private JButton botaoMenosZoom;
	private JButton botaoSemZoom;
	private JButton botaoCortarInicio;
	private JButton botaoCortarFinal;
	private JButton botaoDadosLog;
	private JButton botaoEnviarPorEmail;
	private JButton botaoFechar;
	private JButton botaoConectarIot;
	public static GraficoDataloggerBarra graficoDataloggerBarra;
	private DataloggerPanel dataloggerPanel = new DataloggerPanel();
	
	public TelaDataloggerPanel() {
		//atualiza botões quando fechar ou abrir log
		dataloggerPanel.setChangeDataloggerPanelListener((qtdLogsAbertos) -> SwingUtilities.invokeLater(() -> {
			//atualiza o estado dos botões da barra de ferramentas
			habilitarBotoesLogAberto(qtdLogsAbertos > 0);
		}));
		
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow"));

		//adiciona a barra superior no grid
		builder.append(criarBarraSuperior());

		//adiciona o painel do datalogger
		builder.append(dataloggerPanel.getPanel());
		
		panel = builder.getPanel();
		
		//Listener da ECU para ativar e desativar os botoes dependentes da conexao
		ComunicadorEcu.getCurrentInstance().getListeners().add(new ComunicadorEcuListener() {			
			//metodo invocado após conectar à ECU
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
                botaoConectarIot.setVisible(!ComunicadorEcu.getCurrentInstance().isEcuConectada());
                
                //habilita e desabilita botões após conectar à ECU
                if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
                	botaoLerEcu.setEnabled(ComunicadorEcu.getCurrentInstance().isEcuConectada());
                	botaoLog.setEnabled(true);
                }
			}			
			
			//metodo invocado após desconectar da ECU
			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				botaoConectarIot.setVisible(true);
				botaoLerEcu.setEnabled(false);
				botaoLog.setEnabled(false);
			}
		});
		
		botaoMaisZoom.setVisible(false);
        botaoMenosZoom.setVisible(false);
        botaoSemZoom.setVisible(false);
        lblLogoBarra.setVisible(false);
        
        // Listener para exibir ou ocultar botoes conforme a largura da tela do usuário
		panel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				double larguraTela = panel.getSize().getWidth();
                //botões de corte
                if (larguraTela >= 1050) {
                	botaoCortarInicio.setVisible(true);
                    botaoCortarFinal.setVisible(true);
                    
                } else {
                    botaoCortarInicio.setVisible(false);
                    botaoCortarFinal.setVisible(false);
                }
                //botões de zoom
                if (larguraTela >= 98600) {
                	botaoMaisZoom.setVisible(true);
                    botaoMenosZoom.setVisible(true);
                } else {
                	botaoMaisZoom.setVisible(false);
                    botaoMenosZoom.setVisible(false);
                }
                //botão sem zoom
                if (larguraTela >= 1325) {
                    botaoSemZoom.setVisible(true);
                } else {
                    botaoSemZoom.setVisible(false);
                }
              //logo da barra
                if (larguraTela >= 1535) {
                	lblLogoBarra.setVisible(true);                	
                } else {     
                	lblLogoBarra.setVisible(false);
                }            
			}
		});
	}
	
	private JToolBar criarBarraSuperior() {		
		//cria o botao de abrir log
		JButton botaoAbrir =  criarBotaoBarra("/images/abrir.png", "Abrir do PC", 'A', "Abrir log gravado no PC");
		
		//cria o botao de salvar log
		JButton botaoSalvar =  criarBotaoBarra("/images/salvar.png", "Salvar no PC", 'S', "Salvar log no PC");
		
		//cria o botao de salvar log como
		JButton botaoSalvarComo =  criarBotaoBarra("/images/salvar_como.png", "Salvar no PC como...", 'C', "Salvar log no PC como...");
		
		//cria o botao de gravar log
		JButton botaoLog =  criarBotaoBarra("/images/rec_off_original.png", "Gravar log", '\u0000', "Datalogger...", true);	
		
		//cria o botao de ler log da ecu
		JButton botaoLerEcu =  criarBotaoBarra("/images/ler_datalogger.png", "Ler LOG", 'L', "Ler os logs da ECU");
		
		//cria o botao de seleção de canais do log
		JButton botaoSelecaoCanais =  criarBotaoBarra("/images/ler_log_abertura.png", "Canais", 'S', "Selecionar canais do log");
		
		//cria o botao de menos zoom
		JButton botaoMenosZoom =  criarBotaoBarra("/images/zoom_out.png", "Menos zoom", 'E', "Diminuir o zoom");
		
		//cria o botao de mais zoom
		JButton botaoMaisZoom =  criarBotaoBarra("/images/zoom_in.png", "Mais zoom", 'M', "Aumentar o zoom");
		
		//cria o botao de sem zoom
		JButton botaoSemZoom =  criarBotaoBarra("/images/zoom_sem.png", "Sem zoom", 'M', "Remove todo o zoom exbindo o grafico inteiro");
		
		//cria o botao de corte pra trás
		JButton botaoCortarInicio =  criarBotaoBarra("/images/cortar_inicio.png", "Cortar p/ trás", 'R', "Cortar o log do início até o ponto selecionado");
		
		//cria o botao de corte pra frente
		JButton botaoCortarFinal =  criarBotaoBarra("/images/cortar_fim.png", "Cortar p/ frente", 'N', "Cortar o log do ponto selecionado até o final");
		
		//cria o botao dados do log aberto
		JButton botaoDadosLog =  criarBotaoBarra("/images/propriedades.png", "Dados do log", 'D', "Dados do log");
		
		//cria o botao de envio de log por e-mail
		JButton botaoEnviarPorEmail =  criarBotaoBarra("/images/enviar_email.png", "Enviar p/ e-mail", 'P', "Envia o log aberto por e-mail");
		
		//cria o botao fechar log aberto
		JButton botaoFechar =  criarBotaoBarra("/images/fechar_mapa.png", "Fechar log", 'H', "Fechar o log atual em edição");
		
		//cria o botao de Conectar com o wogen Remote
		JButton botaoConectarIot = criarBotaoBarra("/images/conect_iot.png", "Wogen Remote", 'C', "Conexão com o IOT");
		
		//armazena os botões que possuem mnotoramento de estado
		this.botaoSalvar = botaoSalvar;
		this.botaoSalvarComo = botaoSalvarComo;
		this.botaoLog = botaoLog;
		this.botaoLerEcu = botaoLerEcu;
		this.botaoSelecaoCanais = botaoSelecaoCanais;
		this.botaoMaisZoom = botaoMaisZoom;
		this.botaoMenosZoom = botaoMenosZoom;
		this.botaoSemZoom = botaoSemZoom;
		this.botaoCortarInicio = botaoCortarInicio;
		this.botaoCortarFinal = botaoCortarFinal;
		this.botaoDadosLog = botaoDadosLog;
		this.botaoEnviarPorEmail = botaoEnviarPorEmail;
		this.botaoFechar = botaoFechar;
		this.botaoConectarIot = botaoConectarIot;
		
		//desabilita ler log e gravar log até conectar à ECU
		botaoLerEcu.setEnabled(false);
		botaoLog.setEnabled(false);
		
		//desabilita botoes
		habilitarBotoesLogAberto(false);
		
		JToolBar barra = new JToolBar();
		barra.add(botaoAbrir);
		barra.add(botaoSalvar);
		barra.add(botaoSalvarComo);
		barra.add(botaoLog);
		barra.add(botaoLerEcu);
		barra.add(botaoSelecaoCanais);
		barra.add(botaoMaisZoom);
		barra.add(botaoMenosZoom);
		barra.add(botaoSemZoom);
		barra.add(botaoCortarInicio);
		barra.add(botaoCortarFinal);
		barra.add(botaoDadosLog);
		barra.add(botaoEnviarPorEmail);
		barra.add(botaoFechar);
		barra.add(botaoConectarIot);
		
		//preenche barra de tarefa o restante da tela possibilitando redimensionar a aplicacao normalmente
		barra.add(Box.createHorizontalGlue());
		
		//cria o logo da barra de ferramenta
		barra.add(lblLogoBarra = TelaPrincipal.instance.criarLogoBarra());
		
		barra.setFloatable(false);
        barra.setRollover(true);
        
        //margem dos botoes
        barra.setBorder(new EmptyBorder(1,1,1,1));
        
        //inicia ou cancela requisicao de log
        MonitoramentoPanel.tratarBotaoLog(botaoLog, ModuloEnum.DATALOGGER);
        
        //abrir log do PC
        botaoAbrir.addActionListener(e -> SwingUtilities.invokeLater(this::abrirLog));
        
        //salvar log
        botaoSalvar.addActionListener(e -> SwingUtilities.invokeLater(this::salvarLog));
        
        //salvar como log
        botaoSalvarComo.addActionListener(e -> SwingUtilities.invokeLater(this::salvarLogComo));
        
        //iniciar receber log
        botaoLog.addActionListener(e -> SwingUtilities.invokeLater(this::startStopDatalogger));
        
        //ler log da ecu
        botaoLerEcu.addActionListener(e -> SwingUtilities.invokeLater(this::lerLogEcu));
        
        //seleção de canais do log
        botaoSelecaoCanais.addActionListener(e -> SwingUtilities.invokeLater(this::selecionarCanais));
        
        //zoom out
        botaoMenosZoom.addActionListener(e -> SwingUtilities.invokeLater(this::aplicarMenosZoom));
        
        //zoom in
        botaoMaisZoom.addActionListener(e -> SwingUtilities.invokeLater(this::aplicarMaisZoom));
        
        //remove o zoom do gráfico
        botaoSemZoom.addActionListener(e -> SwingUtilities.invokeLater(this::removerZoom));
        
        //cortar inicio
        botaoCortarInicio.addActionListener(e -> SwingUtilities.invokeLater(this::cortarInicio));
        
        //corta final
        botaoCortarFinal.addActionListener(e -> SwingUtilities.invokeLater(this::cortarFinal));
        
        //dados do log aberto
        botaoDadosLog.addActionListener(e -> SwingUtilities.invokeLater(this::abrirDadosLog));
        
        //enviar por e-mail
        botaoEnviarPorEmail.addActionListener(e -> SwingUtilities.invokeLater(this::enviarPorEmail));        
        
        //fechar log
        botaoFechar.addActionListener(e -> SwingUtilities.invokeLater(this::fecharLogCorrente));
        
		//Abre tela de Conexão com o IOT
		botaoConectarIot.addActionListener(e -> SwingUtilities.invokeLater(() -> new TelaConexaoGradeAccessListIot(TelaPrincipal.instance.getTela())));
		
		return barra;
	}
	
	private void habilitarBotoesLogAberto(boolean isLogAberto) {
		botaoSalvar.setEnabled(isLogAberto);
		botaoSalvarComo.setEnabled(isLogAberto);
		botaoMenosZoom.setEnabled(isLogAberto);
		botaoMaisZoom.setEnabled(isLogAberto);
		botaoSemZoom.setEnabled(isLogAberto);
		botaoCortarInicio.setEnabled(isLogAberto);
		botaoCortarFinal.setEnabled(isLogAberto);
		botaoDadosLog.setEnabled(isLogAberto);
		botaoEnviarPorEmail.setEnabled(isLogAberto);
		botaoFechar.setEnabled(isLogAberto);		
	}
	
	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
		return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
	}
	
	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
		JButton botao;
		if (fixarTamanho) {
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
	
	private JToggleButton criarBotao2NiveisBarra(String icon, String texto, char mnemonic, String toolTipText) {
		JToggleButton botao = new JToggleButton();
		aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText);
		
		return botao;
	}	
	
	private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto, char mnemonic, String toolTipText) {		
		botao.setText(texto);
		botao.setMnemonic(mnemonic);
		botao.setFocusable(false);
		
		URL urlIcon = getClass().getResource(icon);
		if (urlIcon != null) {
			botao.setIcon(new ImageIcon(urlIcon));
		}		
		botao.setToolTipText(toolTipText);
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);
		
		// tamanho minimo
		Dimension d = botao.getPreferredSize();
		if (d.width < 90) {
			d.width = 90;
		}
		d.height = 60;
		
		botao.setPreferredSize(d);
	}
		
    /**
     * Abre uma ou mais telas de edição de Log para revisão
     */
    private void abrirLog() {
        try {
            JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalLogAberto());
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileFilter(new FileNameExtensionFilter("Log Wogen ECO (*.lwogen)", "lwogen", "lpandoo"));
            
            if (chooser.showOpenDialog(TelaPrincipal.instance.getTela()) == JFileChooser.APPROVE_OPTION) {
                File[] arqs = chooser.getSelectedFiles();
                if (arqs != null) {
                    for (File arq : arqs) {
                        abrirLog(arq);
                        GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalLogAberto(arq.getParentFile().getAbsolutePath());
                    }
                }
            }
            
        } catch (IOException e) {
            TrataErro.tratar(e);
        }
    }
    
    /**
     * motra log do arquivo nas telas
     * @param arq
     */
    public void abrirLog(File arq) {
    	TelaLoadingFile telaLoadingFile = new TelaLoadingFile(TelaPrincipal.instance.getTela());
    	Runnable processo = () -> {
    		try {
    			dataloggerPanel.lerLogArquivo(arq, telaLoadingFile.getNotifier());
    		} catch (Exception ex) {
    			throw new RuntimeException(ex);
    		}
    	};
    	
    	telaLoadingFile.carregarLog(processo, arq.getName());
    }
    
    public void abrirLog(Log log) {
    	try {
			dataloggerPanel.abrirLogTela(log, null);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
    }
	
    /**
     * Salva o Log atualmente aberto
     */
    private void salvarLog() {
        try {
        	LogController controller = dataloggerPanel.getLogSelecionado();
        	if (controller == null) {
        		return;
        	}
        	
        	Log log = controller.getLog();
        	dataloggerPanel.salvar(log, false);
        	
        } catch (Exception e) {
            TrataErro.tratar(e);
        }
    }
    
    /**
     * Salva o Log selecionado como...
     */
    private void salvarLogComo() {
        try {
        	LogController controller = dataloggerPanel.getLogSelecionado();
        	if (controller == null) {
        		return;
        	}
        	
        	Log log = controller.getLog();
        	dataloggerPanel.salvar(log, true);
        	
        } catch (Exception e) {
            TrataErro.tratar(e);
        }
    }
    
    /**
     * Habilita receber log da ECU/IoT
     */
    private void startStopDatalogger() {
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance(); //busca conexao com o IoT
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance(); //busca conexao com a ECU
		try {
			//se tiver algum software remoto conectado
			if (comunicadorRemoto.isIotConectado()) {
				//verifica se esta gravando, se não grava o log
				DataloggerRemotoMonitor.getInstance().startStop();
			} else {
				comunicadorEcu.processarComandoRapidoDatalogger(false);
			}
	    } catch (EcuException e) { 
	    	TrataErro.tratar(e);
		} catch (Exception e) { 
			e.printStackTrace();
			TrataErro.tratar(e);
		}
    }
    
    /**
     * Abre a tela para seleção dos canais do log
     */
    public void selecionarCanais() {
    	SwingUtilities.invokeLater(() -> new TelaCanaisSelecionados(TelaPrincipal.instance.getTela()));
    }
    
    /**
     * Abre a tela para ler registro de log da ECU
     */
    public void lerLogEcu() {
    	
    	TelaPrincipal.instance.getMonitoramentoPanel().finalizarLeitura();
    	TelaAberturaDataloggerEcu telaAbertura = new TelaAberturaDataloggerEcu(TelaPrincipal.instance.getTela());
    	List<Log> logs = telaAbertura.abrir();
    	for (Log log : logs) {
    		dataloggerPanel.abrirLogTela(log, null);
    	}
    	TelaPrincipal.instance.getMonitoramentoPanel().iniciarLeitura();
    }
    
    /**
     * Aumenta o zoom do log
     */
    private void aplicarMaisZoom() {
    	LogController controller = dataloggerPanel.getLogSelecionado();
    	if (controller != null) {
    		controller.aumentarZoom();
    	}
    }
    
    /**
     * Diminuir o zoom do log
     */
    private void aplicarMenosZoom() {
    	LogController controller = dataloggerPanel.getLogSelecionado();
    	if (controller != null) {
    		controller.diminuarZoom();
    	}    	
    }
    
    /**
     * Tirar o zoom do log
     */
    private void removerZoom() {
    	LogController controller = dataloggerPanel.getLogSelecionado();
    	if (controller != null) {
    		controller.removerZoom();
    	}    	
    }
    
    /**
     * Cortar o log do início até o ponto do cursor
     */
    private void cortarInicio() {
    	LogController controller = dataloggerPanel.getLogSelecionado();
    	if (controller != null) {
    		controller.cortarPraTras();
    	}    	
    }
    
    /**
     * Cortar o log do ponto do cursor até o final
     */
    private void cortarFinal() {
    	LogController controller = dataloggerPanel.getLogSelecionado();
    	if (controller != null) {
    		controller.cortarPraFrente();
    	}    	
    }
    
    /**
     * Abre a tela com informações do datalogger
     */
    private void abrirDadosLog() {
    	LogController controller = dataloggerPanel.getLogSelecionado();
    	if (controller != null) {
    		new TelaDadosLog(TelaPrincipal.instance.getTela(), controller.getLog());
    		dataloggerPanel.atualizarTituloLogsTab();
    	}    	
    }
    
    /**
     * Abre a tela para envio por email do log aberto
     */
    private void enviarPorEmail() {
		try {
			if (dataloggerPanel.verificarAlteracaoEdicaoLogAberto()) {
				Log log = dataloggerPanel.getLogSelecionado().getLog();
				new TelaEnvioConteudo(TelaPrincipal.instance.getTela(), new File(log.getEnderecoArquivo()), "Datalogger");
			}
        } catch (Exception ex) {
        	ex.printStackTrace();
			TrataErro.gravarLog(ex);
		}	
    }
    
    /**
     * Fecha o log corrente, ou direciona para a tela de inicio
     */
    private void fecharLogCorrente() {
    	TelaPrincipal telaPrincipal = TelaPrincipal.instance;
    	
    	//sequencia de fechamento
    	if (dataloggerPanel.temLogsAbertos()) {
    		dataloggerPanel.fecharLogCorrente();
    	} else if (telaPrincipal.isSpeedAberto()) {
    		telaPrincipal.setarTabModulo(ModuloEnum.SPEED);
    	} else if (telaPrincipal.isGasAberto()) {
    		telaPrincipal.setarTabModulo(ModuloEnum.GAS);
    	} else {
    		TelaPrincipal.instance.setarTabModulo(ModuloEnum.INICIO);
    	}
    }
    
    public boolean temLogsAbertos() {
    	return dataloggerPanel.temLogsAbertos();
    }
    
    public boolean fecharTodosLogs() {
    	return dataloggerPanel.fecharTodosLogs();
    }
    
    public String getNomeLogSelecionado() {
    	String nome = "";
    	LogController logController = dataloggerPanel.getLogSelecionado();
    	if (logController != null) {
    		nome = dataloggerPanel.getLogSelecionado().getLog().getInformacao().getNomeLog();
    	}
    	return nome;
    }
    
    public String getEnderecoLogSelecionado() {
    	String endereco = "";
    	LogController logController = dataloggerPanel.getLogSelecionado();
    	if (logController != null) {
    		endereco = dataloggerPanel.getLogSelecionado().getLog().getEnderecoArquivo();
    		if (endereco == null) {
    			endereco = "";
    		}
    	}
    	return endereco;
    }
    
	public JPanel getPanel() {
		return panel;
	}
	
}
