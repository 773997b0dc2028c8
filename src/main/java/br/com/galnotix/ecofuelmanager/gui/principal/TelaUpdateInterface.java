/*
 * Shows a modal dialog that flashes new firmware into a connected interface over the shared
 * ComunicadorEcu and reports progress while it runs. The constructor builds the panels first,
 * because their builders store the labels, bar, text area and button in fields that the rest of
 * the class writes to. A ComunicadorEcuListener refreshes those fields whenever the device
 * connects or disconnects, and the constructor calls it once itself to show the current state.
 * Pressing the update button starts atualizar on a new thread. That method may load an image bank,
 * switches to the bootloader, erases and writes flash, checks the checksum, and posts its output
 * and progress to the event thread.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ArquivosFirmwareLoader;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.EcuBootloaderIdentificacao;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.util.ProgressoListener;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;

/**
 * The dialog and its widgets live only inside this object; the constructor does not return until
 * the dialog is closed.
 */
public class TelaUpdateInterface {

	// variáveis
	private JDialog tela;
	private JLabel lblImagemEcu;
	private JLabel lblImagemFirmware;
	private JLabel lblModeloEcu;
	private JLabel lblNumSerieEcu;
	private JLabel lblVersaoSoftwareEcu;
	private JLabel lblDataFabricacaoEcu;
	private JLabel lblUltimaAtualizacaoEcu;
	/**
	 * Starts as the constructor argument and is replaced by the local firmware definition for the
	 * model each time a device connects.
	 */
	private VersaoFirmware versaoFirmware;
	/**
	 * True while atualizar runs; habilitarControlesEcu then leaves the button, output and bar
	 * alone so a reconnect during the update does not wipe them.
	 */
	private boolean emProcessamento;
	/**
	 * Set to true on each button press and cleared by the first failure, so atualizar retries
	 * itself at most once per press.
	 */
	private boolean primeiraTentativa;
	private JProgressBar progressBar;
	private JButton botaoAtualizar;
	private JTextArea txtSaida;
	
	private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
	private ComunicadorEcuListener eventoDispositivo;
	
	private EcuBootloaderIdentificacao bootloaderId;
	/**
	 * Click state for the ECU image: 0 idle, 1 armed by a fifth-or-later right click, 2 triggers
	 * the bootloader request and is reset to 0 at once.
	 */
	private int ativarBootloader;
	
	public TelaUpdateInterface(final Window parent, final VersaoFirmware versaoFirmware){
		this(parent, versaoFirmware, false);
	}
	
	public TelaUpdateInterface(final Window parent, final VersaoFirmware versaoFirmware, final boolean acionarAutomatico){
		
		// This must be set before the panels are built, because criarLabelImagemFirmware reads it
		// for the label text.
		this.versaoFirmware = versaoFirmware;
		
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref"));
		
		builder.append(this.criarPanelCabecalho());
		builder.append(this.criarPanelDados());
		
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Atualização de Firmware EcoFuel");
		tela.setModal(true);
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		
		this.eventoDispositivo = new ComunicadorEcuListener(){
			@Override
			public void dispositivoConectado(final TipoConexaoEcu tipoConexaoEcu){
				try {
					
					switch (tipoConexaoEcu) {
						case ECU:
							TelaUpdateInterface.this.bootloaderId = TelaUpdateInterface.this.comunicadorEcu.getInformacaoBootloaderPelaEcu();	
							break;
						
						case BOOTLOADER:
							TelaUpdateInterface.this.bootloaderId = TelaUpdateInterface.this.comunicadorEcu.getInformacaoBootloader();
							break;
							
						default:
							break;
					}
					
					TelaUpdateInterface.this.versaoFirmware = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(TelaUpdateInterface.this.comunicadorEcu.getModeloECU());
					
					TelaUpdateInterface.this.habilitarControlesEcu(true);
					
				} catch (Exception ex){
					TrataErro.gravarLog(ex);
				}
			}

			@Override
			public void dispositivoDesconectado(final TipoConexaoEcu tipoConexaoEcu){
				TelaUpdateInterface.this.habilitarControlesEcu(false);
			}
		};
		
		// This is removed again when the dialog closes.
		ComunicadorEcu.getCurrentInstance().getListeners().add(this.eventoDispositivo);
		
		// Runs the listener by hand for a device that is already attached, because the listener
		// only hears about later connections; the bootloader is checked before the ECU.
		if (this.comunicadorEcu.isBootloaderConectado()){
			this.eventoDispositivo.dispositivoConectado(TipoConexaoEcu.BOOTLOADER);
		} else if (this.comunicadorEcu.isEcuConectada()){
			this.eventoDispositivo.dispositivoConectado(TipoConexaoEcu.ECU);
		} else {
			this.habilitarControlesEcu(false);
		}
		
		this.tratarEscFechar();
		
		tela.addWindowListener(new WindowAdapter(){
			@Override
			public void windowOpened(final WindowEvent e){
				// The automatic start happens only if habilitarControlesEcu enabled the button,
				// meaning a device is connected and the available firmware is not older than its
				// own.
				if (acionarAutomatico && TelaUpdateInterface.this.botaoAtualizar.isEnabled()){
					TelaUpdateInterface.this.botaoAtualizar.doClick();
				}
			}

			@Override
			public void windowClosed(final WindowEvent e){
				ComunicadorEcu.getCurrentInstance().getListeners().remove(TelaUpdateInterface.this.eventoDispositivo);
			}
		});
		
		// The dialog is modal, so this blocks until the dialog is closed.
		tela.setVisible(true);
	}
	
	private void tratarEscFechar(){

		// WHEN_IN_FOCUSED_WINDOW makes Esc close the dialog whichever component holds focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				TelaUpdateInterface.this.fechar();
			}
		});
	}
	
	/**
	 * Fills the device labels from the communicator and bootloader identification when habilitar
	 * is true, or shows " - " placeholders and disables the button when false; the available
	 * firmware label is refreshed in both cases.
	 */
	private void habilitarControlesEcu(final boolean habilitar){
		
		this.lblImagemFirmware.setText("Firmware disponível v" + this.formatarVersaoSoftware(this.versaoFirmware.getVersaoFirmware()));
		
		if (habilitar){
			
			this.lblModeloEcu.setText(this.comunicadorEcu.getModeloECU().getNome());
			this.lblNumSerieEcu.setText(this.comunicadorEcu.getNumSerieFormatado());
			
			// An ECU version of 0 or 0xFF gets the same placeholder text as no version at all.
			if (this.comunicadorEcu.getVersaoSoftwareEcu() > 0 && this.comunicadorEcu.getVersaoSoftwareEcu() != 0xFF){
				this.lblVersaoSoftwareEcu.setText("v" + this.formatarVersaoSoftware(this.comunicadorEcu.getVersaoSoftwareEcu()));
				this.lblImagemEcu.setText(String.format("Firmware atual v%s", this.formatarVersaoSoftware(this.comunicadorEcu.getVersaoSoftwareEcu())));
			} else {
				this.lblImagemEcu.setText(" - ");
				this.lblVersaoSoftwareEcu.setText(" - ");
			}
			
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			
			// bootloaderId must already have been read by the connection listener before this is
			// reached with habilitar true.
			this.lblDataFabricacaoEcu.setText(dateFormat.format(this.bootloaderId.getDataFabricacao()));

			// The date is shown only when it is after the start of 2013 and not later than now.
			// Anything else shows " - ". GregorianCalendar months are zero-based, so 0 is
			// January and 11 is December.
			if (this.bootloaderId.getUltimaAtualizacao().after(new GregorianCalendar(2013, 0, 1).getTime())
					&& !this.bootloaderId.getUltimaAtualizacao().after(new Date())) {
				this.lblUltimaAtualizacaoEcu.setText(dateFormat.format(this.bootloaderId.getUltimaAtualizacao()));	
			} else {
				this.lblUltimaAtualizacaoEcu.setText(" - ");
			}
				
			// The icon path comes from the ECU model, so each model shows its own picture.
			this.lblImagemEcu.setIcon(new ImageIcon(this.getClass().getResource(this.comunicadorEcu.getModeloECU().getImagem())));
			
			if (!this.emProcessamento){
				// The button is disabled only when the device already has a newer version.
				// Example: available 105 with ECU 110 disables it; ECU 100 or 105 enables it; ECU
				// 0xFF enables it whatever the available version is.
				if (this.versaoFirmware.getVersaoFirmware() < this.comunicadorEcu.getVersaoSoftwareEcu() && this.comunicadorEcu.getVersaoSoftwareEcu() != 0xFF){
					this.botaoAtualizar.setEnabled(false);
				} else {
					this.botaoAtualizar.setEnabled(true);
				}
				this.txtSaida.setText("");
				this.progressBar.setValue(0);
			}
		} else {
			this.lblModeloEcu.setText(" - ");
			this.lblNumSerieEcu.setText(" - ");
			this.lblVersaoSoftwareEcu.setText(" - ");
			this.lblDataFabricacaoEcu.setText(" - ");
			this.lblUltimaAtualizacaoEcu.setText(" - ");
			this.lblImagemEcu.setText("Dispositivo desconectado");
			this.lblImagemEcu.setIcon(null);
			
			this.botaoAtualizar.setEnabled(false);
		}
	}
	
	/*
	 * IMPLEMENTAÇÃO DE PAINEIS
	 */
	
	private JPanel criarPanelCabecalho(){
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		
		// The header panel holds an icon and the bold white title side by side on a grey
		// background.
		builder.append(new JLabel(new ImageIcon(getClass()
				.getResource("/images/atualizar_ecu.png"))));
		builder.append(this.criarLabelCabecalho());
		
		builder.border(Borders.DIALOG);
		
		final JPanel panel = builder.getPanel();
		
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		
		return panel;
	}
	
	private JLabel criarLabelCabecalho(){
		final JLabel label = new JLabel("Atualização de Firmware EcoFuel");
		final Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados(){
		// Stacks images, device data with the button, and the progress bar with the output log in
		// one column.
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		
		builder.append(this.criarPanelImagens());
		builder.appendSeparator("Dados do interface conectada");
		builder.append(this.criarPanelDadosEcuEBotaoAtualizar());
		builder.appendSeparator("Progresso da atualização");
		builder.append(this.criarPanelBarraProgresso());
		builder.append(new JScrollPane(this.criarCaixaSaida()));
		
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	/*
	 * IMPLEMENTAÇÃO DO PANEL DE IMAGENS
	 */
	
	private JPanel criarPanelImagens(){
		// The arrow sits between the available firmware on the left and the connected device on
		// the right.
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow, 4dlu, pref, 4dlu, pref:grow"));
		
		builder.append(this.criarLabelImagemFirmware());
		builder.append(this.criarImgSeta());
		builder.append(this.criarLabelImagemEcu());
		
		return builder.getPanel();
	}
	
	private JLabel criarLabelImagemFirmware(){
		final JLabel lbl = new JLabel();
		
		lbl.setVerticalTextPosition(SwingConstants.BOTTOM);
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setIconTextGap(0);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		// Both image labels get the same fixed size so the arrow stays centred.
		lbl.setPreferredSize(new Dimension(240, 140));
		lbl.setIcon(new ImageIcon(getClass().getResource("/images/binary.png")));
		lbl.setText("Firmware disponível v" + formatarVersaoSoftware(this.versaoFirmware.getVersaoFirmware()));
		

		this.lblImagemFirmware = lbl;
		
		return lbl;
	}
	
	private JLabel criarLabelImagemEcu(){
		final JLabel lbl = new JLabel();
		
		lbl.setVerticalTextPosition(SwingConstants.BOTTOM);
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setIconTextGap(0);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lbl.setPreferredSize(new Dimension(240, 140));
		
		lbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				
				// getClickCount keeps rising within a burst of fast clicks, so only the fifth and
				// later clicks of a burst can change the state; any slower click returns it to 0.
				if (e.getClickCount() >= 5) {
					if (SwingUtilities.isRightMouseButton(e)) {
						TelaUpdateInterface.this.ativarBootloader = 1;
					} else if (TelaUpdateInterface.this.ativarBootloader == 1) {
						TelaUpdateInterface.this.ativarBootloader = 2;
					} else {
						TelaUpdateInterface.this.ativarBootloader = 0;
					}
				} else {
					TelaUpdateInterface.this.ativarBootloader = 0;
				}
				
				// At state 2 the device is asked to enter the bootloader, unless it is already
				// there; errors go to TrataErro.tratar instead of the update log.
				if (TelaUpdateInterface.this.ativarBootloader == 2) {
					TelaUpdateInterface.this.ativarBootloader = 0;
					
					try {
						if (!TelaUpdateInterface.this.comunicadorEcu.isBootloaderConectado()) {
							TelaUpdateInterface.this.comunicadorEcu.entrarEmBootloader();
						}
					} catch (final Exception ex) {
						TrataErro.tratar(ex);
					}
				}
			}
		});
		
		this.lblImagemEcu = lbl;
		
		return lbl;
	}
	
	private JLabel criarImgSeta(){
		return new JLabel(new ImageIcon(getClass().getResource("/images/seta_direita.png")));
	}
	
	/*
	 * IMPLEMENTAÇÃO DO PANEL DE DADOS DO DISPOSITIVO E BOTÕES DE COMANDO
	 */
	
	private JPanel criarPanelDadosEcuEBotaoAtualizar(){
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, fill:pref:grow, pref", "pref"));
		
		builder.append(this.criarPanelDadosEcu(), this.criarPanelBotaoAtualizar());
		
		return builder.getPanel();
	}
	
	/**
	 * Each row pairs a fixed-width right-aligned caption with a label whose creator also stores it
	 * in a field for habilitarControlesEcu.
	 */
	private JPanel criarPanelDadosEcu(){
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:100dlu, 4dlu, pref"));
		
		builder.append("Modelo:", this.criarLabelModeloEcu());
		builder.append("Número de série:", this.criarLabelNumSerieEcu());
		builder.append("Versão do Software:", this.criarLabelVersaoSoftwareEcu());
		builder.append("Data de fabricação:", this.criarLabelDataFabricacaoEcu());
		builder.append("Data da última atualização:", this.criarLabelUltimaAtualizacaoEcu());
		
		return builder.getPanel();
	}
	
	private JLabel criarLabelModeloEcu(){
		final JLabel lbl = new JLabel();
		this.lblModeloEcu = lbl;
		return lbl;
	}
	
	private JLabel criarLabelNumSerieEcu(){
		final JLabel lbl = new JLabel();
		this.lblNumSerieEcu = lbl;
		return lbl;
	}
	
	private JLabel criarLabelVersaoSoftwareEcu(){
		final JLabel lbl = new JLabel();
		this.lblVersaoSoftwareEcu = lbl;
		return lbl;
	}
	
	private JLabel criarLabelDataFabricacaoEcu(){
		final JLabel lbl = new JLabel();
		this.lblDataFabricacaoEcu = lbl;
		return lbl;
	}
	
	private JLabel criarLabelUltimaAtualizacaoEcu(){
		final JLabel lbl = new JLabel();
		this.lblUltimaAtualizacaoEcu = lbl;
		return lbl;
	}
	
	/*
	 * IMPLEMENTAÇÃO DOS PAINEIS DE DISPOSITIVO
	 */
	
	private JButton criarBotaoAtualizarDispostivo(final String nomeProduto){
		// The button starts disabled, and its text uses the zero placeholders because no device is
		// passed.
		final JButton botao = new JButton(this.gerarTextoInfoDispositivo(nomeProduto, null));
		
		botao.setIcon(new ImageIcon(getClass().getResource("/images/item_redecam.png")));
		botao.setIconTextGap(10);
		botao.setHorizontalAlignment(SwingConstants.LEFT);
		botao.setMargin(new Insets(10, 10, 10, 10));
		botao.setEnabled(false);
		
		return botao;
	}
	
	/**
	 * Builds the HTML text for a device button. Example: version 250 gives "2.50"; product code
	 * 0x1A, board id 0x03 and serial 0x00FF give "1A03-00FF". With a null device the text shows
	 * 0000-0000 and 0.00.
	 */
	private String gerarTextoInfoDispositivo(final String nomeProduto, final DispositivoRedeCan dispositivo){
		String numSerieStr = "0000-0000";
		String versaoSofwareStr = "0.00";
		
		if (dispositivo != null){
			// The comma is swapped for a dot because String.format uses the default locale, which
			// may write 2,50.
			versaoSofwareStr = String.format("%.2f", dispositivo.getVersaoSofware() / 100.0).replace(',', '.');
			numSerieStr 	 = String.format("%02X%02X-%04X", dispositivo.getCodigoProduto(), dispositivo.getIdPlaca(),  dispositivo.getNumSerie());
		}
		
		return String.format("<html><b>Atualizar %s</b><br/><p>Serial: %s<br/>Versão de software: v%s</p></html>", 
								nomeProduto,
								numSerieStr,
								versaoSofwareStr);
	}
	
	/*
	 * IMPLEMENTAÇÃO DA BARRA DE PROGRESSO
	 */

	private JPanel criarPanelBarraProgresso(){
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		
		builder.append(this.criarBarraProgresso());
		
		return builder.getPanel();
	}
	
	private JProgressBar criarBarraProgresso(){
		// The range is 0 to 100, so every value passed to exibirProgresso is a percentage.
		final JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		this.progressBar = progressBar;
		return progressBar;
	}
	
	private JTextArea criarCaixaSaida(){
		// Read-only and unfocusable, so the log cannot be edited and does not take the keyboard
		// away from the button.
		final JTextArea txt = new JTextArea(6, 30);
		txt.setEditable(false);
		txt.setFocusable(false);
		this.txtSaida = txt;
		return txt;
	}

	/*
	 * IMPLEMENTAÇÃO DO BOTÃO DE ATUALIZAR INTERFACE
	 */
	
	private JPanel criarPanelBotaoAtualizar(){
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("center:pref:grow"));
		
		builder.append(this.criarBotaoAtualizar());
		
		return builder.getPanel();
	}
	
	private JButton criarBotaoAtualizar(){
		final JButton botao = new JButton("<html><big><u>A</u>tualizar interface</big><br/>Executa a atualização do firmware</html>");
		botao.setMnemonic('A');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/update.png")));
		botao.setIconTextGap(10);
		botao.setHorizontalAlignment(SwingConstants.LEFT);
		botao.setMargin(new Insets(10, 10, 10, 30));
		// The update runs on a new thread so the long USB work and its sleeps do not freeze the
		// dialog; the UI reset is posted to the event thread, which queues it ahead of any output
		// that atualizar posts later.
		botao.addActionListener(e -> new Thread(() -> {
			
			TelaUpdateInterface.this.primeiraTentativa = true;
			
			SwingUtilities.invokeLater(() -> {
				TelaUpdateInterface.this.botaoAtualizar.setEnabled(false);
				TelaUpdateInterface.this.progressBar.setValue(0);
				TelaUpdateInterface.this.txtSaida.setText("");
			});
			
			TelaUpdateInterface.this.atualizar();
			
		}).start());
		
		this.botaoAtualizar = botao;
		
		return botao;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------------
	
	private String formatarVersaoSoftware(final int versao){
		
		double dblVersao = versao;
		dblVersao /= 100.0;
		
		final DecimalFormat format = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		
		return format.format(dblVersao);
	}
	
	/**
	 * Runs on the button's thread. It goes through the optional image-bank load, the switch to the
	 * bootloader, erase, write, checksum check and version record. A returned failure re-enables
	 * the controls, while a thrown one is retried once by calling itself.
	 */
	private void atualizar(){
		
		try {
			
			this.emProcessamento = true;
			
			// The window's close button does nothing during the update; the finally block restores
			// DISPOSE_ON_CLOSE.
			tela.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			
			final ArquivosFirmwareLoader loader = new ArquivosFirmwareLoader(this.comunicadorEcu.getModeloECU(), this.versaoFirmware.getVersaoFirmware());
			
			boolean carregouBancoImagens = false;
			
			this.exibirSaida("Conectando com a interface...");
			// Carrega e insere o conteúdo do banco de imagens
			if (this.comunicadorEcu.isEcuConectada() && this.comunicadorEcu.getModeloECU() == ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT &&
					(this.comunicadorEcu.getVersaoSoftwareEcu() < this.versaoFirmware.getVersaoFirmware() || this.comunicadorEcu.getVersaoSoftwareEcu() == this.versaoFirmware.getVersaoFirmware())) {
				
				this.exibirSaida("Entrando em modo de banco de imagem...");
				final byte[][] conteudoBancoImagens = loader.carregarImagem();
				
				
				this.comunicadorEcu.entrarModoBancoImagem();
				this.exibirSaida("Modo de banco de imagem carregado.");
				
				// Page 0 is edited in place: its first three bytes are set here before any other
				// page is written, and set to another value and written again after the last page.
				conteudoBancoImagens[0][0] = (byte) 0xFE;
				conteudoBancoImagens[0][1] = (byte) 0xFE;
				conteudoBancoImagens[0][2] = (byte) 0xFE;

				Thread.sleep(500);
				

				this.comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[0], 0);
				

				// Progress in this phase is the share of pages sent, halved so that the later
				// flash write gets the other half. Example: with getPaginaFinal 4100 the total is
				// 272, and after 136 pages the bar shows (136*100/272)/2 = 25.
				final int totalPaginasBancoImagens = 262 + (loader.getPaginaFinal() - 4090);
				int progressoBancoImagens = 0;
				
				// Páginas de 1 até 8
				this.exibirSaida("Enviando diretório de imagens...");
				for (int pagina = 1; pagina <= 8; pagina++) {
					this.comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[pagina], pagina);
					this.exibirProgresso(((++progressoBancoImagens * 100) / totalPaginasBancoImagens) / 2);
				}
				
				// Páginas de 10 até 264: imagens de inicialização
				Thread.sleep(500);
				this.exibirSaida("Enviando imagens de inicialização...");
				for (int pagina = 10; pagina <= 264; pagina++) {
					this.comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[pagina], pagina);
					this.exibirProgresso(((++progressoBancoImagens * 100) / totalPaginasBancoImagens) / 2);
				}
				
				// Finaliza enviando paginas de imagens do menu
				Thread.sleep(500);
				this.exibirSaida("Enviando imagens dos menus...");
				for (int pagina = 4090; pagina <= loader.getPaginaFinal(); pagina++) {
					this.comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[pagina], pagina);
					this.exibirProgresso(((++progressoBancoImagens * 100) / totalPaginasBancoImagens) / 2);
				}
				
				conteudoBancoImagens[0][0] = (byte) 0xAA;
				conteudoBancoImagens[0][1] = (byte) 0xAA;
				conteudoBancoImagens[0][2] = (byte) 0xAA;
				Thread.sleep(500);
				
				this.comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[0], 0);
				Thread.sleep(500);
				
				this.comunicadorEcu.sairModoBancoImagem();
				Thread.sleep(500);
				
				carregouBancoImagens = true;
				
				this.exibirProgresso(50);
				
			}
			
			// This whole block is skipped if the bootloader is already connected, for example
			// after a manual switch or on a retry.
			if (!this.comunicadorEcu.isBootloaderConectado()){
				// Entra em modo de atualização
				this.exibirSaida("Entrando em modo de atualização...");
				this.exibirSaida("Observação: esse processo pode demorar mais de um minuto.");
				
				// These sleeps and the buffer flush happen before the bootloader request, leaving
				// the link idle and empty when the command is sent.
				Thread.sleep(3000);
				
				Thread.sleep(500);
				this.comunicadorEcu.esvaziarBuffers();
				
				Thread.sleep(1000);
				
				this.comunicadorEcu.entrarEmBootloader();
				
				this.exibirSaida("Carregando Modo de atualização.");
				this.exibirSaida("Instalando driver! Este processo pode levar até 10 minutos. Aguarde...");
	
				if (this.comunicadorEcu.getModeloECU() == ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT){
					this.exibirSaida("A TELA BRANCA permanecerá durante todo o processo de atualização.");
				}
				
				Thread.sleep(5000);
				
				int contadorBootloader = 0;
				
				// Aguarda até 60 segundos pela conexão do bootloader
				while (!this.comunicadorEcu.isBootloaderConectado()){
					
					if (contadorBootloader > (60 * 1000)) {
						JOptionPane.showMessageDialog(tela, "Driver Bootloader não instalado! Tente novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
						// The check is repeated after the message box, so a bootloader that
						// appears while the box is open still lets the update go on.
						if (!this.comunicadorEcu.isBootloaderConectado()) {
							this.emProcessamento = false;
							this.habilitarControlesEcu(this.comunicadorEcu.isEcuConectada() || this.comunicadorEcu.isBootloaderConectado());
							// This early return throws nothing, so there is no automatic retry;
							// finally still resets emProcessamento and the close operation.
							return;
						} else {
							break;
						}
					}
					
					Thread.sleep(1000);
					contadorBootloader += 1000;
				}
			}
			
	
			this.exibirSaida("Modo de atualização carregado.");
			
			Thread.sleep(2000);
			
			this.exibirSaida("Iniciando processo de atualização...");
			
			// The image, address range and expected checksum all come from the loader for the
			// model and available version chosen at the start.
			final byte[] dados = loader.carregarConteudo();
			final int enderecoInicial = loader.getEnderecoInicial();
			final int enderecoFinal = loader.getEnderecoFinal();
			final long checksumConteudo = loader.getChecksum();
			
			this.exibirSaida("Testando comunicação com o atualizador (Bootloader)...");
			try {
				// A failure here is only logged; the erase loop below is what decides whether the
				// bootloader answers.
				this.comunicadorEcu.getInformacaoBootloader(); // Testa a comunicação
			} catch (final Exception ex){
				TrataErro.gravarLog(ex);
			}
			
			Thread.sleep(500);
			
			this.exibirSaida("Preparando memória. Aguarde....");
			int tempoInstalacaoDriver = 0;
			
			boolean isInstalacaoDriver=true;
			// Retries the erase every 5 seconds. The attempt made once 30000 ms have built up
			// rethrows, so at most 7 attempts are made, at 0, 5, ..., 30 seconds.
			while (isInstalacaoDriver) {
				try {
					this.comunicadorEcu.apagarMemoriaFlashBootloader();
					isInstalacaoDriver=false;
				} catch (final Exception ex) {
					if (tempoInstalacaoDriver >= 30 * 1000) {
						this.exibirSaida("Não obteve resposta do atualizador (Bootloader)...");
						throw ex;
					}
					Thread.sleep(5000);
					tempoInstalacaoDriver += 5 * 1000;
				}
			}
			
			this.exibirSaida("Memória preparada para receber atualização.");
			this.exibirSaida("Iniciando atualização... Aguarde...");
			
			if (this.comunicadorEcu.getModeloECU() == ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT){
				this.exibirSaida("A TELA BRANCA permanecerá durante todo o processo de atualização.");
			}
			
			Thread.sleep(2000);
			
			// The lambda below needs a final copy of the flag.
			final boolean finalCarregouBancoImagens = carregouBancoImagens;
			
			this.comunicadorEcu.gravarDadosMemoriaFlashBootloader(enderecoInicial, enderecoFinal, dados, new ProgressoListener() {
				
				private int progressoAnterior = 0; 
				
				@Override
				public void registrarProgresso(final double atual, final double total, final int progresso) {
					// Posts to the event thread only when the percentage changes, which keeps the
					// queue short during a long write.
					if (progresso != this.progressoAnterior) {
						this.progressoAnterior = progresso;
						SwingUtilities.invokeLater(() -> {
							final int progressoVal;
							if (finalCarregouBancoImagens) {
								// After an image-bank load the write fills the upper half of the
								// bar. Example: 40 percent written shows 50 + 20 = 70.
								progressoVal = 50 + progresso / 2;
							} else {
								progressoVal = progresso;
							}
							TelaUpdateInterface.this.progressBar.setValue(progressoVal);
						});
					}
				}
			});
			
			Thread.sleep(2000);
			// The buffers are flushed before the identification is read again, so the checksum
			// compared below is the bootloader's own after the write.
			this.comunicadorEcu.esvaziarBuffers();
			
			this.bootloaderId = this.comunicadorEcu.getInformacaoBootloader();
			
			// On a mismatch the method returns without throwing, so this failure is never retried
			// automatically.
			if (this.bootloaderId.getMasterChecksum() != checksumConteudo){
				JOptionPane.showMessageDialog(tela, "Checksum incorreto. Tente novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
				this.emProcessamento = false;
				this.habilitarControlesEcu(this.comunicadorEcu.isEcuConectada() || this.comunicadorEcu.isBootloaderConectado());
				return;
			}
			
			this.exibirProgresso(100);
			
			this.exibirSaida("Atualização da memória finalizada com sucesso...");
			
			Thread.sleep(1000);
	
			this.exibirSaida("Atualizando o código da versão do software... Aguarde...");
			// Records the available version and today's date in the bootloader; these are the
			// values habilitarControlesEcu later shows as version and last update.
			this.comunicadorEcu.gravarVersaoBootloader(this.versaoFirmware.getVersaoFirmware(), new Date());
			Thread.sleep(500);
			
			try {
				// USB errors when leaving the bootloader are printed and ignored, so the success
				// message still follows.
				this.comunicadorEcu.sairDoBootloader();
			} catch (UsbException | UsbDisconnectedException ex) {
				ex.printStackTrace();
			}
	
			this.exibirSaida("Interface atualizado com sucesso...");
			this.exibirSaida("Desconecte e desligue a Interface para voltar a usá-la.");
			JOptionPane.showMessageDialog(tela, "Interface atualizada com sucesso!\nDesconecte e desligue a Interface para voltar a usá-la.", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
			
			this.emProcessamento = false;
			
			// fechar disposes the dialog, which lets the constructor's blocking setVisible call
			// return.
			this.fechar();
			
		} catch (final Exception ex){
			
			ex.printStackTrace();
			
			String msg = ex.getMessage();
			
			// A null message is replaced with an empty string so the log does not show "null";
			// example output: "ERRO: [IOException] timeout".
			if (msg == null){
				msg = "";
			}
			
			this.exibirSaida(String.format("ERRO: [%s] %s", ex.getClass().getSimpleName(), msg));
			
			TrataErro.gravarLog(ex);
			
			// The retry is a recursive call on this same thread. Its own catch and finally run
			// first, and then this call's finally resets the flags again.
			if (this.primeiraTentativa){
				this.primeiraTentativa = false;
				
				this.atualizar();
				
				return;
			}
			
			this.emProcessamento = false;
			
			this.habilitarControlesEcu(this.comunicadorEcu.isEcuConectada() || this.comunicadorEcu.isBootloaderConectado());
			
			JOptionPane.showMessageDialog(tela, "Verifique a comunicação e tente novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
		} finally {
			
			// Runs on every path, including the early returns and the path that already closed the
			// dialog.
			this.emProcessamento = false;
			
			tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
	}
	
	private void exibirProgresso(final int valor){
		// Called from the update thread; the bar changes on the event thread, in call order.
		SwingUtilities.invokeLater(() -> TelaUpdateInterface.this.progressBar.setValue(valor));
	}
	
	private void exibirSaida(final String texto){
		// Appends the line and moves the caret to the end so the scroll pane keeps the newest line
		// in view.
		SwingUtilities.invokeLater(() -> {
			TelaUpdateInterface.this.txtSaida.setText(TelaUpdateInterface.this.txtSaida.getText() +  texto + "\n");
			TelaUpdateInterface.this.txtSaida.setCaretPosition(TelaUpdateInterface.this.txtSaida.getDocument().getLength());
		});
	}
	
	/**
	 * The dialog is disposed. Disposing it lets the modal setVisible call in the
	 * constructor return.
	 */
	private void fechar(){
		// The listener is removed here and also in the windowClosed handler, so it is detached
		// even if this path is the one that closes the dialog.
		ComunicadorEcu.getCurrentInstance().getListeners().remove(this.eventoDispositivo);
		tela.dispose();
	}
}
