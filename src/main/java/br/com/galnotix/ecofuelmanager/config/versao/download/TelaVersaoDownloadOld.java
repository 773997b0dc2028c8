/*
 * Shows a modal progress dialog that downloads either an application update or a firmware
 * definitions package, then checks and installs what it fetched. The constructor builds the layout
 * and starts a VersaoDownloadTask before showing the dialog, because showing the modal dialog
 * blocks until fechar disposes it. The task reports the file size to the label and its progress to
 * the bar. When the task finishes, processoFinalizado routes to the firmware branch (unzip,
 * validate, copy into the firmware folder) or to the update branch (SHA-1 check, launch the file,
 * exit). Download and validation failures offer a retry that restarts executarDownload, or a
 * cancel that stops the task and closes the dialog.
 */
package br.com.galnotix.ecofuelmanager.config.versao.download;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ValidaArquivosFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.mapa.GeradorSHA1;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TelaVersaoDownloadOld {

	private JDialog tela;
	private JProgressBar progressBar;
	private VersaoDownloadTask downloadTask;
	private JLabel lblDadosDownload;
	/**
	 * Set just before the downloaded update is launched, so that closing the window afterwards no
	 * longer cancels the task.
	 */
	private boolean executouDonwload;
	/**
	 * Chooses between the firmware definitions flow and the application update flow for the
	 * titles, URL, destination folder and post-download handling.
	 */
	private boolean definicoesFirmware;
	private VerificaVersao verificaVersao;
	/**
	 * Version picked in executarDownload; after the download, its zip name, version number and ECU
	 * model drive extraction, validation and copying.
	 */
	private VersaoFirmware versaoFirmware;
	/**
	 * While false, a pending first-generation firmware update takes precedence over the second
	 * generation in executarDownload.
	 */
	private boolean definicoesFirmware1GeracaoBaixado = false;

	public TelaVersaoDownloadOld(Frame parent, VerificaVersao verificaVersao, boolean definicoesFirmware) {
		this.verificaVersao = verificaVersao;
		this.definicoesFirmware = definicoesFirmware;

		FormLayout layout = new FormLayout("fill:pref:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());

		// Ajusta o título da página.
		String titulo;
		if (definicoesFirmware) {
			titulo = "Definições de atualização de Firmware da ECU";
		} else {
			titulo = "Atualização";
		}

		this.tela = new JDialog(parent);
		tela.setTitle(titulo);
		tela.add(builder.getPanel());
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		tela.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// After the update has been launched, closing the window no longer cancels; before
				// that, closing also stops the running task.
				if (!executouDonwload) {
					cancelar();
				}
			}

		});
		tratarEscFechar();

		// The download must start before setVisible, since the modal setVisible call blocks; if
		// starting fails, the error is reported and the dialog is never shown.
		try {
			executarDownload();
		} catch (Exception e) {
			TrataErro.tratar(e);
			return;
		}
		tela.setVisible(true);
	}

	private void tratarEscFechar() {
		// Binds Escape anywhere in the window to the same cancel path as the Cancelar button.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
				"Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelar();
			}
		});
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builer = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builer.append(new JLabel(new ImageIcon(getClass().getResource("/images/update.png"))));
		builer.append(criarLabelCabecalho());
		builer.border(Borders.DIALOG);

		JPanel panel = builer.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		String titulo;
		if (definicoesFirmware) {
			titulo = "Executando download da atualização de Firmware do ECU";
		} else {
			titulo = "Executando download da atualização";
		}
		JLabel label = new JLabel(titulo);
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("fill:300dlu:grow, 4dlu, pref", "fill:pref, 4dlu, pref"));

		builder.append(criarProgressBar(), criarBotaoCancelar());
		builder.nextRow();
		builder.append(criarLabelDados(), 3);
		builder.border(Borders.DIALOG);

		return builder.getPanel();
	}

	private JProgressBar criarProgressBar() {
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		return progressBar;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> cancelar());
		return botao;
	}

	private JLabel criarLabelDados() {
		lblDadosDownload = new JLabel("Preparando...");
		return lblDadosDownload;
	}

	private void executarDownload() throws IOException {
		// The file name chosen below is appended to this base address.
		String urlArquivo = "http://update.example/";
		File localSalvacao;
		
		if (definicoesFirmware) {
			// A pending first-generation firmware is fetched unless it was already marked as
			// downloaded; otherwise the second-generation version is used.
			if (verificaVersao.isAtualizarFirmware1() && !definicoesFirmware1GeracaoBaixado) {
				versaoFirmware = verificaVersao.getVersaoFirmware1Geracao();
			} else {
				versaoFirmware = verificaVersao.getVersaoFirmware2Geracao();
			}
			urlArquivo += versaoFirmware.getNomeArquivoZip();
			localSalvacao = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
		} else {
			// The JVM update file takes precedence over the regular update; verificarSHA1Arquivo
			// makes the same choice, so the expected hash belongs to the file fetched here.
			if (verificaVersao.isAtualizarJvm()) {
				urlArquivo += verificaVersao.getArquivoUpdateJvm();
			} else {
				urlArquivo += verificaVersao.getArquivoUpdate();
			}
			localSalvacao = GerenciadorConfiguracao.getCurrentInstance().getLocalUpdate();
		}

		// Overrides the task's hooks; processoFinalizado is called from done on the event thread,
		// so it can open dialogs directly.
		downloadTask = new VersaoDownloadTask(urlArquivo, localSalvacao) {
			@Override
			public void processoFinalizado(boolean cancelado, Exception erro) {
				try {
					if (cancelado) {
						// A cancelled task was stopped through cancelar, which already closed the
						// dialog, so nothing is left to do.
						return;
					}
					// Erro na comunicação.
					if (erro != null) {
						int resp = JOptionPane.showConfirmDialog(tela,
								"Não foi possível efetuar o download das atualizações.\nVerifique a sua comunicação com a internet.\nTentar novamente?",
								"Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (resp == JOptionPane.YES_OPTION) {
							// Retrying builds and starts a new task for the same file, replacing
							// downloadTask.
							executarDownload();
						} else {
							cancelar();
						}
					} else { // Ambiente sem problemas.
						if (definicoesFirmware) {
							processarFimDownlaodDefinicoesFirmware();
						} else {
							processarFimDownlaodUpdateEcu();
						}
					}
				} catch (Exception e) {
					TrataErro.tratar(e);
					cancelar();
				}
			}

			@Override
			public void informarDadosDownlaod(String nomeArquivo, int tamanhoBytes) {
				// Called on the worker thread, hence invokeLater for the label; e.g. 5242880 bytes
				// gives 5242880 / 1024 / 1024 = 5.00MB.
				final double tamanhoEmMB = (tamanhoBytes / 1024f) / 1024f;
				final String dados = String.format("Arquivo: %s - Tamanho: %.2fMB", nomeArquivo, tamanhoEmMB);
				SwingUtilities.invokeLater(() -> lblDadosDownload.setText(dados));
			}
		};

		// SwingWorker fires progress changes on the event thread, so the bar is updated directly
		// with values from 0 to 100.
		downloadTask.addPropertyChangeListener(evt -> {
			if (evt.getPropertyName().equals("progress")) {
				int progress = (int) evt.getNewValue();
				progressBar.setValue(progress);
			}
		});
		downloadTask.execute();
	}

	/**
	 * Unpacks the downloaded zip into an extract folder under the firmware folder, validates the
	 * files expected for the selected version and copies them into the firmware folder; a
	 * corrupted package leads to a retry prompt.
	 */
	private void processarFimDownlaodDefinicoesFirmware()
			throws IOException, NoSuchAlgorithmException, EcuArquivoCorrompidoException {
		File dirExtracao = new File(GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware(), "extract");
		// Leftovers from an earlier extraction are removed so validation only sees this package;
		// only the folder's direct entries are deleted.
		if (dirExtracao.exists()) {
			File[] files = dirExtracao.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		} else {
			dirExtracao.mkdirs();
		}

		// The trailing separator keeps a sibling folder whose name merely starts with extract from
		// passing the prefix check below.
		String caminhoExtracao = dirExtracao.getCanonicalPath() + File.separator;
		try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(downloadTask.getArquivoDownload()))) {
	        ZipEntry zipEntry;
	        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
	            File arquivoExtraido = new File(dirExtracao, zipEntry.getName());
	            // Impede que uma entrada do zip seja gravada fora da pasta de extração.
	            if (!arquivoExtraido.getCanonicalPath().startsWith(caminhoExtracao)) {
	                throw new IOException("Entrada inválida no arquivo zip: " + zipEntry.getName());
	            }
	            try (OutputStream outputStream = new FileOutputStream(arquivoExtraido)) {
	                int bytesReads;
	                byte[] buffer = new byte[2048];
	                while ((bytesReads = zipInputStream.read(buffer)) > 0) {
	                    outputStream.write(buffer, 0, bytesReads);
	                }
	            }
	        }
	    }

		int versao = versaoFirmware.getVersaoFirmware();
		ModeloECU modeloECU = versaoFirmware.getModeloECU();
		File fileBinMonitor = null;
		File fileBinImg = null;

		// File names carry the version padded to three digits; e.g. version 7 gives
		// galnotix_ecofuel_007.pdf.
		File fileNovidadesVersao = new File(dirExtracao, String.format("galnotix_ecofuel_%03d.pdf", versao));

		// Only the two monitor models and USB-CAN get a monitor binary; for any other model
		// fileBinMonitor stays null and no binary is copied.
		switch (modeloECU) {
		case ECOFUEL_MONITOR_OLED:
		case ECOFUEL_MONITOR_LCD:
		case ECOFUEL_USB_CAN:
			fileBinMonitor = new File(dirExtracao, String.format("galnotix_firm_eco1_monitor_%03d.bin", versao));
			break;
		default:
			break;
		}

		try {
			// Verifica se os arquivos estão corretos.
			new ValidaArquivosFirmware(versaoFirmware).validarArquivosVersao(fileBinMonitor, fileBinImg);

			// Pasta de firmware de destino.
			File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();

			// Copia o bin.
			if (fileBinMonitor != null) {
				copiarArquvio(fileBinMonitor, dirFirmware);
			}

			// Copia o arquivo de definições do firmware.
			switch (modeloECU) {
			case ECOFUEL_MONITOR_OLED:
			case ECOFUEL_MONITOR_LCD:
			case ECOFUEL_USB_CAN:
				copiarArquvio(new File(dirExtracao, "galnotix_firmware_ecofuel1.txt"), dirFirmware);
				break;
			default:
				break;
			}

			// Copia o arquivo de novidades na versão.
			if (fileNovidadesVersao.exists()) {
				copiarArquvio(fileNovidadesVersao, dirFirmware);
			}

			// Informa ao usuário que o processo foi um sucesso.
			if (!verificaVersao.isAtualizacaoManual()) {
				JOptionPane.showMessageDialog(tela, "Definições de atualização de Firmware baixadas com sucesso!", "Sucesso!",
						JOptionPane.INFORMATION_MESSAGE);
			}

			// Finaliza o processo.
			fechar();
		} catch (EcuArquivoCorrompidoException e) {
			e.printStackTrace();
			int resp = JOptionPane.showConfirmDialog(tela, "O arquivo baixado está corrompido. Tentar novamente?",
					"Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (resp == JOptionPane.YES_OPTION) {
				executarDownload();
			} else {
				cancelar();
			}
		}
	}

	/**
	 * Copies a file into a folder under the same name, deleting any existing copy first because
	 * Files.copy without options fails when the target exists.
	 */
	private void copiarArquvio(File arquivoSource, File dirDestino) throws IOException {
		Path fileSource = FileSystems.getDefault().getPath(arquivoSource.getAbsolutePath());
		Path fileDestino = FileSystems.getDefault()
				.getPath(new File(dirDestino, arquivoSource.getName()).getAbsolutePath());
		if (Files.exists(fileDestino)) {
			Files.delete(fileDestino);
		}
		Files.copy(fileSource, fileDestino);
	}

	private void processarFimDownlaodUpdateEcu() throws IOException, NoSuchAlgorithmException {
		// Irá verificar o SHA1 do arquivo.
		if (verificarSHA1Arquivo()) {
			// Finaliza a atualização.
			finalizaAtualizacao();
		} else {
			int resp = JOptionPane.showConfirmDialog(tela, "O arquivo baixado está corrompido. Tentar novamente?",
					"Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (resp == JOptionPane.YES_OPTION) {
				executarDownload();
			} else {
				cancelar();
			}
		}
	}

	private boolean verificarSHA1Arquivo() throws IOException, NoSuchAlgorithmException {
		String sha1Server;
		if (verificaVersao.isAtualizarJvm()) {
			sha1Server = verificaVersao.getSha1ArquivoUpdateJvm();
		} else {
			sha1Server = verificaVersao.getSha1ArquivoUpdate();
		}

		String sha1Arquivo = GeradorSHA1.getSHA1FromFile(downloadTask.getArquivoDownload());

		// A plain string comparison, so the server hash must match the computed text exactly,
		// letter case included.
		return sha1Arquivo.equals(sha1Server);
	}

	/**
	 * Runs the downloaded file through cmd.exe /C and then ends the application; if the process
	 * cannot be started, the error is reported and the dialog is cancelled instead.
	 */
	private void finalizaAtualizacao() {
		executouDonwload = true;
		try {
			ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/C", downloadTask.getArquivoDownload().getAbsolutePath());
			builder.start();
		} catch (Exception e) {
			TrataErro.tratar(e);
			cancelar();
			return;
		}
		System.exit(0);
	}

	private void cancelar() {
		// cancel(true) interrupts the worker; done still calls processoFinalizado, which returns
		// at once because the task reports itself cancelled.
		downloadTask.cancel(true);
		fechar();
	}

	private void fechar() {
		// Hiding and disposing the modal dialog returns control from setVisible in the
		// constructor.
		tela.setVisible(false);
		tela.dispose();
	}

}
