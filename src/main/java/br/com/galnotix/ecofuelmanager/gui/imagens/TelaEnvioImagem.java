package br.com.galnotix.ecofuelmanager.gui.imagens;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class TelaEnvioImagem {
	
	/**
	 * Both conteudo and enviar must have at least this many entries, because the loops index them
	 * up to this count.
	 */
	private static final int QTD_IMAGENS = 1;
	
	private JDialog tela;
	private JLabel lblImagemEcu;
	private byte[][] conteudo;
	private boolean[] enviar;
	private ComunicadorEcuListener eventoDispositivo;
	private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
	private JButton botaoEnviar;
	private JTextArea txtSaida;
	private JProgressBar progressBarTotal;
	private JProgressBar progressBarItem;
	
	public TelaEnvioImagem(Frame parent, byte[][] conteudo, boolean[] enviar) {
		this.conteudo = conteudo;
		this.enviar = enviar;
		
		// Construir a tela.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		
		// Criar a tela e exibir na posição central da janela "pai".
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Envio de imagens ao Módulo");
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				fechar();
			}
		});
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		
		// Configurar os eventos dos dispositivos conectados.
		eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				boolean habilitar = false;
				if (tipoConexaoEcu == TipoConexaoEcu.ECU) habilitar = true;
				habilitarControlesEcu(habilitar);
			}
			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				habilitarControlesEcu(false);
			}
		};
		// The listener is registered before the current state is checked, so an ECU that is
		// already connected still updates the dialog.
		comunicadorEcu.getListeners().add(eventoDispositivo);
		// The dialog is modal, so the constructor blocks until it is closed. The listener and the
		// ESC binding must be in place before it is shown.
		if (comunicadorEcu.isEcuConectada()) eventoDispositivo.dispositivoConectado(TipoConexaoEcu.ECU);
		
		// Tratar tecla ESC para fechar a tela.
		tratarEscFechar();
		
		// Exibir a tela ao usuário.
		tela.setVisible(true);
	}

	private void tratarEscFechar() {
		// Tratar tecla ESC para fechar a janela.
		tela.getRootPane().getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "Fechar");
		// The ESC key closes the dialog through the same path as a successful send.
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	private void habilitarControlesEcu(boolean habilitar) {
		if (habilitar) {
			// Requires a last identification with a model whose image resource exists. getResource
			// returns null for a missing path.
			lblImagemEcu.setIcon(new ImageIcon(getClass().getResource(comunicadorEcu.getUltimaIdentificacao().getModelo().getImagem())));
			lblImagemEcu.setText("");
			botaoEnviar.setEnabled(true);
			txtSaida.setText("");
			progressBarTotal.setValue(0);
			progressBarItem.setValue(0);
		} else {
			lblImagemEcu.setText("Dispositivo desconectado");
			lblImagemEcu.setIcon(null);
			botaoEnviar.setEnabled(false);
		}
	}
	
	private String formatarVersaoSoftware(int versao) {
		double dblVersao = versao;
		dblVersao = dblVersao / 100;
		DecimalFormat format = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		return format.format(dblVersao);
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/atualizar_ecu.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DLU4);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Envio das imagens para o Módulo");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(criarPanelImagens());
		builder.append("");
		builder.append(criarPanelBotaoAtualizar());
		builder.appendSeparator("Progresso da atualização");
		builder.append(criarPanelBarraProgresso());
		builder.append(new JScrollPane(criarCaixaSaida()));
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}
	
	private JPanel criarPanelBotaoAtualizar() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("center:pref:grow"));
		builder.append(criarBotaoEnviar());
		return builder.getPanel();
	}
	
	private JPanel criarPanelBarraProgresso() {
		progressBarTotal = criarBarraProgresso();
		progressBarItem = criarBarraProgresso();
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(progressBarTotal);
		return builder.getPanel();
	}
	
	private JProgressBar criarBarraProgresso() {
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		return progressBar;
	}
	
	private JPanel criarPanelImagens() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("100dlu, 4dlu, fill:pref:grow, 4dlu, 100dlu"));
		builder.append(criarLabelImagemFirmware());
		builder.append(criarImgSeta());
		builder.append(criarLabelImagemEcu());
		return builder.getPanel();
	}
	
	private JLabel criarLabelImagemFirmware() {
		JLabel lbl = new JLabel();
		lbl.setVerticalTextPosition(SwingConstants.BOTTOM);
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setIconTextGap(0);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lbl.setIcon(new ImageIcon(getClass().getResource("/images/pictures.png")));
		lbl.setText("Imagens");
		return lbl;
	}
	
	private JLabel criarLabelImagemEcu() {
		JLabel lbl = new JLabel();
		lbl.setVerticalTextPosition(SwingConstants.BOTTOM);
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setIconTextGap(0);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lblImagemEcu = lbl;
		return lbl;
	}
	
	private JLabel criarImgSeta() {
		return new JLabel(new ImageIcon(getClass().getResource("/images/seta_direita.png")));
	}

	private JButton criarBotaoEnviar() {
		JButton botao = new JButton("<html><big><u>E</u>nviar</big><br/>Executa o envio das imagens</html>");
		botao.setMnemonic('E');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/update.png")));
		botao.setIconTextGap(10);
		botao.setHorizontalAlignment(SwingConstants.LEFT);
		botao.setMargin(new Insets(10, 10, 10, 30));
		botao.addActionListener(e -> enviar());
		botaoEnviar = botao;
		return botao;
	}	

	private JTextArea criarCaixaSaida() {
		JTextArea txt = new JTextArea(6, 30);
		txt.setEditable(false);
		txt.setFocusable(false);
		txtSaida = txt;
		return txt;
	}
	
	private void enviar() {
		
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		
		// Desabilitar o botão de envio.
		botaoEnviar.setEnabled(false);
		
		// Criar uma SwingWorker para fazer a gravação do banco de imagens.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			
			private int progressoTotalAnterior = 0;
			private int progressoItemAnterior = 0;
			private int progressoTotal;
			private int progressoItem;
			private Exception exception;
			
			@Override
			protected Void doInBackground() throws Exception {
				try {
					
					// 8192 pages of 512 bytes each. Page 9 holds the header marker and image slots
					// start at page 10, each slot exactly 510 pages long.
					byte[][] conteudoBancoImagens = new byte[8192][512];
					exibirSaida("Carregando as imagens na matriz.");

					// Preencher a matriz inteira com páginas vazias
					// (0xFF = memória não programada).
					for (int pag = 0; pag < conteudoBancoImagens.length; pag++) {
						for (int i = 0; i < conteudoBancoImagens[pag].length; i++) {
							conteudoBancoImagens[pag][i] = (byte)0xFF;
						}
					}
					
					// Preencher a matriz com o conteúdo das imagens.
					int pagina = 10;
					for (int img = 0; img < QTD_IMAGENS; img++) {
						// Every slot always advances 510 pages, whatever the image size, so the
						// next image keeps a fixed start page. With one image, the slot covers
						// pages 10 to 519.
						for (int pag = 0; pag < 510; pag++) {
							int bloco = pag * 512;
							// A page whose start offset lies at or past the end of the image keeps its
							// 0xFF fill. A partial last page is padded with zeros by copyOfRange.
							// For a 1000-byte image, page 0 copies bytes 0 to 511, page 1 copies
							// bytes 512 to 999 plus 24 zero bytes, and page 2 (offset 1024) stays
							// 0xFF.
							if (conteudo[img].length <= bloco) {
								pagina++;
								continue;
							}
							conteudoBancoImagens[pagina++] = Arrays.copyOfRange(conteudo[img], bloco, bloco + 512);
						}
					}

					// Carregar o modo de banco de imagens.
					exibirSaida("Entrando em modo de banco de imagem...");
					comunicadorEcu.entrarModoBancoImagem();
					exibirSaida("Modo de banco de imagem carregado.");

					// Marcar o cabeçalho (página 9) antes da gravação.
					conteudoBancoImagens[9][0] = (byte)0xFE;
					conteudoBancoImagens[9][1] = (byte)0xFE;
					conteudoBancoImagens[9][2] = (byte)0xFE;
					comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[9], 9);
					
					// Calcular o total de páginas.
					int totalPaginasBancoImagens = 0;
					// The total counts only selected images. If none is selected the total is 0,
					// but the division below runs only for selected images, so it is never
					// reached.
					for (int img = 0; img < QTD_IMAGENS; img++) {
						if (enviar[img]) {
							totalPaginasBancoImagens += 510;
						}
					}
					int progressoBancoImagens = 0;

					// Gravar todo o banco de imagens.
					pagina = 10;
					// The page index advances for unselected images too, so selected images are
					// still written to their own fixed slots.
					for (int img = 0; img < QTD_IMAGENS; img++) {
						if (enviar[img]) {
							exibirSaida("Enviando imagem...");
						}
						for (int pag = 0; pag < 510; pag++) {
							if (enviar[img]) {
								comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[pagina], pagina);
								progressoBancoImagens++;
								// Percentages from integer division: after 255 of 510 pages the
								// total shows 50. The item bar reaches 100 at pag 509, since 509 *
								// 100 / 509 = 100.
								notificarProgresso((progressoBancoImagens * 100) / totalPaginasBancoImagens, (pag * 100) / 509);
							}
							pagina++;
						}
					}
					// Runs only if every page write above returned without an exception.
					conteudoBancoImagens[9][0] = (byte)0xAA;
					conteudoBancoImagens[9][1] = (byte)0xAA;
					conteudoBancoImagens[9][2] = (byte)0xAA;
					comunicadorEcu.gravarPaginaBootLoaderEcu(conteudoBancoImagens[9], 9);
					
					// Sair do modo de banco de imagens.
					comunicadorEcu.sairModoBancoImagem();
					
					// Atualização concluída.
					notificarProgresso(100, 100);
					
					// Exibir mensagem de sucesso.
					exibirSaida("Imagens enviadas com sucesso!\nReinicie seu módulo para fazer uso das imagens transmitidas.");
					exibirSaida("");
					exibirSaida("");
					
				} catch (Exception ex) {
					// Registrar informação que houve um problema.
					exception = ex;
					ex.printStackTrace();
					exibirSaida("INFORMATION: " + ex.getMessage() + "\n\n\n");
					
					// Gravar o conteúdo do erro em um arquivo de log.
					TrataErro.gravarLog(ex);
					
				}
				return null;
			}
			
			// Called on the worker thread. publish() carries no data. process() reads the last
			// stored values, so several coalesced publishes just show the newest progress.
			private void notificarProgresso(int progressoTotal, int progressoItem) {
				// Evitar fazer uma chamada publish caso não seja alterado as barras de progresso.
				if ((progressoTotal != progressoTotalAnterior) || (progressoItem != progressoItemAnterior)) {
					progressoTotalAnterior = progressoTotal;
					progressoItemAnterior = progressoItem;
					this.progressoTotal = progressoTotal;
					this.progressoItem = progressoItem;
					publish();
				}
			}
			
			@Override
			protected void process(List<Void> chunks) {
				progressBarTotal.setValue(progressoTotal);
				progressBarItem.setValue(progressoItem);
			}
			
			@Override
			protected void done() {
				// The button is enabled again only after a failed run with the ECU connected, so the user can retry.
				botaoEnviar.setEnabled(exception != null && comunicadorEcu.isEcuConectada());
				// Exibir uma mensagem de sucesso.
				if (exception == null) {
					JOptionPane.showMessageDialog(tela, "Imagens enviadas com sucesso!\nReinicie seu módulo para fazer uso das imagens transmitidas.", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
					fechar();
				} else {
					// Exibir uma mensagem de erro ao usuário.
					JOptionPane.showMessageDialog(tela, "Tente novamente.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};
		worker.execute();
	}

	/**
	 * Can be called from the worker thread. The append and caret move run later on the event
	 * thread, in call order.
	 */
	private void exibirSaida(String texto) {
		SwingUtilities.invokeLater(() -> {
			txtSaida.setText(txtSaida.getText() + texto + "\n");
			txtSaida.setCaretPosition(txtSaida.getDocument().getLength());
		});
	}	
	
	/**
	 * Removes this dialog's listener from the shared communicator so it no longer receives
	 * connection events. Disposing the modal dialog lets the constructor return.
	 */
	private void fechar() {
		// Remover os eventos dos dispositivos conectados.
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
		
		// Fechar a tela.
		tela.dispose();
	}

}
