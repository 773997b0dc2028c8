/*
 * Keeps a byte-level snapshot of engine monitoring data and decodes named channels from it. A
 * background thread started by iniciarMonitoramento polls either the ECU, on a staggered timetable
 * of command groups, or the remote IoT link, and copies each reply into a buffer in mapa; ECU
 * replies are also appended as hex lines to monitoramento.txt. Channels are registered through
 * add, which packs each one right after the last channel of the current command and map, and get
 * or getRaw slice those bytes back out and convert them. Two lazily created instances exist: a
 * main one for the local or remote map, and one pinned to the controller panel map.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int24Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int32Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int64Converter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int8Converter;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuOcupadaException;
import br.com.galnotix.ecofuelmanager.gui.alertas.MotorAlerta;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuAlarmePainelVirtual;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MotorMonitor {
	
	/**
	 * Only the reference is volatile; the three inner layouts are allocated once in the
	 * constructor and then overwritten in place, so readers must lock the inner buffer rather than
	 * rely on this field.
	 */
	private volatile byte[][][] mapa; // [monitorMapa][comando][dados]
	
	/**
	 * Registry of channel layouts shared by add, get, getRaw and exibirCanaisEPosicoes; a
	 * channel's offset is only meaningful within its own command and map.
	 */
	private final List<DescricaoItemMonitor> canais = new ArrayList<>();
	/**
	 * Selects which slot of mapa add, get, getRaw, popularDados and popularDadosRemoto use, so it
	 * must be set before channels are registered and before data is read.
	 */
	private MotorMonitorMapaEnum monitorMapaAtual = MotorMonitorMapaEnum.MAPA_PADRAO;
	/**
	 * Must be set through setComandoAtual before each batch of add calls, since add stamps every
	 * new channel with it.
	 */
	private MonitoramentoComandoEnum comandoAtual;
	/**
	 * True only during the 4-second back-off after an unexpected error in the polling loop.
	 */
	private boolean emErro;
	
	private Int8Converter int8Converter = new Int8Converter();
	private Int16Converter int16Converter = new Int16Converter();
	private Int24Converter int24Converter = new Int24Converter();
	private Int32Converter int32Converter = new Int32Converter();
	private Int64Converter int64Converter = new Int64Converter();
	
	private static MotorMonitor instance;
	/**
	 * A separate instance with its own channel list and buffers, so the panel loop and the main
	 * loop can run side by side.
	 */
	private static MotorMonitor instancePainelControlador;
	
	private boolean acelerarContadores;
	private volatile boolean processaMonitoramento;
	private EcuAlarmePainelVirtual mapaAlertaPainel;
	
	/**
	 * Zero means nothing has been logged yet, which makes the first logged line report a gap of 0.
	 */
	private long ultimaGravacao;
	
	/**
	 * The default map gets one 60-byte buffer per command, indexed by command ordinal, while the
	 * remote and panel maps each get a single buffer at index 0, of 600 and 1024 bytes.
	 */
	private MotorMonitor() {
		mapa = new byte[MotorMonitorMapaEnum.values().length][][];
		//Mapa personalizado
		mapa[MotorMonitorMapaEnum.MAPA_PADRAO.ordinal()] = new byte[MonitoramentoComandoEnum.values().length][60];
		//Mapa remoto
		mapa[MotorMonitorMapaEnum.MAPA_REMOTO.ordinal()] = new byte[1][600];
		//Mapa remoto - Painel controlador
		mapa[MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR.ordinal()] = new byte[1][1024];
	}
	
	public synchronized static MotorMonitor getInstance() {
		if (MotorMonitor.instance == null) {
			MotorMonitor.instance = new MotorMonitor();
			// The instance is handed to MotorMonitorVinculador inside the lock, so no caller can
			// see it before that call returns.
			new MotorMonitorVinculador().vincular(MotorMonitor.instance);
		}
		return MotorMonitor.instance;
	}
	
	//Instância usada com o mapa do painel controlador remoto
	public synchronized static MotorMonitor getInstancePainelControlador() {
		if (MotorMonitor.instancePainelControlador == null) {
			MotorMonitor.instancePainelControlador = new MotorMonitor();
			new MotorMonitorVinculador().vincular(MotorMonitor.instancePainelControlador);
			// The map is switched only after vincular returns, so during vincular this instance
			// still carries whatever map it had at that moment, MAPA_PADRAO by default.
			MotorMonitor.instancePainelControlador.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR);
		}
		return MotorMonitor.instancePainelControlador;
	}
	
	/**
	 * The reply must hold at least 64 bytes: the 60 bytes from offset 4 onward fill the command's
	 * buffer.
	 */
	private void popularDados(MonitoramentoComandoEnum comando, byte[] dados) {
		int pos = comando.ordinal();
		adicionarEmArquivo(dados);
		// Locking the command's buffer keeps get and getRaw, which lock the same array, from
		// reading a half-copied reply.
		synchronized (this.mapa[this.monitorMapaAtual.ordinal()][pos]) {
			System.arraycopy(dados, 4, this.mapa[this.monitorMapaAtual.ordinal()][pos], 0, 60);
		}
	}
	
	public void popularDadosRemoto(byte[] dados) {
		// Drops the first 27 bytes of the frame and copies the rest to offset 0 of buffer 0,
		// without locking; for example, a 127-byte frame fills positions 0 to 99. The payload must
		// fit the current map's buffer.
		System.arraycopy(dados, 27, this.mapa[this.monitorMapaAtual.ordinal()][0], 0, dados.length - 27);
	}
	
	public void popularDadosPainelControlador(byte[] dados) {
		// Always writes into the panel map, whatever monitorMapaAtual is.
		System.arraycopy(dados, 27, this.mapa[MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR.ordinal()][0], 0, dados.length - 27);	
	}
	
	/**
	 * Debug dump of the channel layout; for example, channels of sizes 2 and 4 under one command
	 * print a total of 6 bytes.
	 */
	public void exibirCanaisEPosicoes() {
		for (MotorMonitorMapaEnum monitorMapa : MotorMonitorMapaEnum.values()) {
			System.out.printf("%s======================%n", monitorMapa);
			for (MonitoramentoComandoEnum comando : MonitoramentoComandoEnum.values()) {
				//Filtra pelo comando e pelo mapa e ordena pela posição.
				List<DescricaoItemMonitor> listaCanais = this.canais.stream().
						filter(d -> d.getComando() == comando && d.getMonitorMapa() == monitorMapa)
						.sorted(Comparator.comparingInt(DescricaoItemMonitor::getPosicao))
						.collect(Collectors.toList());
				int totalPorCanal = 0;
				System.out.println(comando.toString());
				for (DescricaoItemMonitor desc : listaCanais) {
					System.out.printf("%4d | %2d | %s%n", desc.getPosicao(), desc.getTamanho(), desc.getCanalId());
					totalPorCanal += desc.getTamanho();
				}
				System.out.printf("Total: %d%n%n", totalPorCanal);
			}
		}
	}
	
	private void adicionarEmArquivo(byte[] dados) {
		try {
			long atual = System.currentTimeMillis();
			if (this.ultimaGravacao == 0) {
				this.ultimaGravacao = atual;
			}
			long diferenca = atual - this.ultimaGravacao;
			this.ultimaGravacao = atual;
			StringBuilder sb = new StringBuilder();
			// Prints the gap in milliseconds as at least four hex digits, for example 33 ms as
			// 0021; gaps above 65535 ms print more digits.
			sb.append(String.format("%04X", diferenca));
			for (byte b : dados) {
				// A Byte given to %02X is printed as its unsigned value, so -1 becomes FF.
				sb.append(String.format("%02X", b));
			}
			List<String> linhas = new ArrayList<>();
			linhas.add(sb.toString());
			File arq = new File(GerenciadorConfiguracao.getCurrentInstance().getLocalWork(), "monitoramento.txt");
			// Creates the file in the configured work directory on first use and appends one line
			// per reply.
			Files.write(arq.toPath(), linhas, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
		}
		catch (Exception ex) {
			// Errors are printed and swallowed, so a logging failure does not stop the data from
			// being copied into the map.
			ex.printStackTrace();
		}
	}
	
	
	public void add(MonitoramentoEnum canalId) {
		this.add(canalId, 1, null);
	}
	
	public void add(MonitoramentoEnum canalId, int tamanho) {
		this.add(canalId, tamanho, null);
	}
	
	public void add(MonitoramentoEnum canalId, IDataloggerConverter converter) {
		this.add(canalId, 1, converter);
	}
	
	/**
	 * Channels are laid out in the order they are added, using the current comandoAtual and
	 * monitorMapaAtual.
	 */
	public void add(MonitoramentoEnum canalId, int tamanho, IDataloggerConverter converter) {
		
		if (converter == null) {
			// Without an explicit converter, sizes 1, 2, 3, 4 and 8 get the matching integer
			// converter; for any other size the converter stays null.
			switch (tamanho) {
				case 1:
					converter = this.int8Converter;
					break;
				case 2:
					converter = this.int16Converter;
					break;
				case 3:
					converter = this.int24Converter;
					break;
				case 4:
					converter = this.int32Converter;
					break;
				case 8:
					converter = this.int64Converter;
					break;
			}
		}
		
		int posicao = 0;
		int qtdCanais = this.canais.size();
		if (qtdCanais > 0) {
			//Obtém o canal de maior posição do comando e mapa atuais.
			Optional<DescricaoItemMonitor> descUltimo = this.canais.stream()
					.filter(d -> d.getComando() == this.comandoAtual && d.getMonitorMapa() == this.monitorMapaAtual)
					.min((d1, d2) -> Integer.compare(d2.getPosicao(), d1.getPosicao()));
			if (descUltimo.isPresent()) {
				posicao = descUltimo.get().getPosicao() + descUltimo.get().getTamanho();
			}
		}
		DescricaoItemMonitor desc = new DescricaoItemMonitor();
		desc.setCanalId(canalId);
		desc.setComando(this.comandoAtual);
		desc.setMonitorMapa(this.monitorMapaAtual);
		desc.setTamanho(tamanho);
		desc.setPosicao(posicao);
		desc.setConverter(converter);
		this.canais.add(desc);
	}
	
	/**
	 * Returns null when the channel is not registered on the current map; otherwise the registered
	 * converter decodes the bytes from posicao to posicao + tamanho.
	 */
	public Object get(MonitoramentoEnum canalId) {
		//Procura o canal.
		Optional<DescricaoItemMonitor> pesquisa = this.canais.stream().
				filter(d -> d.getCanalId() == canalId && d.getMonitorMapa() == this.monitorMapaAtual)
				.findFirst();
		Object retorno = null;
		if (pesquisa.isPresent()) {
			DescricaoItemMonitor desc = pesquisa.get();
			MonitoramentoComandoEnum comando = desc.getComando();
			IDataloggerConverter converter = desc.getConverter();
			int from = desc.getPosicao();
			int to = desc.getPosicao() + desc.getTamanho();
			// On the remote and panel maps only index 0 exists, so channels read there must belong
			// to a command whose ordinal is 0.
			synchronized (this.mapa[this.monitorMapaAtual.ordinal()][comando.ordinal()]) {
				retorno = converter.convert(Arrays.copyOfRange(
						this.mapa[this.monitorMapaAtual.ordinal()][comando.ordinal()], from, to));
			}
		}
		return retorno;
	}
	
	/**
	 * Ignores the registered converter and decodes by size as a plain integer; sizes other than 1
	 * to 4, including 8, return null.
	 */
	public Object getRaw(MonitoramentoEnum canalId) {
		//Procura o canal.
		Optional<DescricaoItemMonitor> pesquisa = this.getCanais().stream().
				filter(d -> d.getCanalId() == canalId && d.getMonitorMapa() == this.monitorMapaAtual)
				.findFirst();
		Object retorno = null;
		if (pesquisa.isPresent()) {
			DescricaoItemMonitor desc = pesquisa.get();
			MonitoramentoComandoEnum comando = desc.getComando();
			int tamanho = desc.getTamanho();
			IDataloggerConverter converter;
			switch (tamanho) {
				case 1:
					converter = this.int8Converter;
					break;
				case 2:
					converter = this.int16Converter;
					break;
				case 3:
					converter = this.int24Converter;
					break;
				case 4:
					converter = this.int32Converter;
					break;
				default:
					return null;
			}
			int from = desc.getPosicao();
			int to = desc.getPosicao() + desc.getTamanho();
			synchronized (this.mapa[this.monitorMapaAtual.ordinal()][comando.ordinal()]) {
				retorno = converter.convert(
						Arrays.copyOfRange(this.mapa[this.monitorMapaAtual.ordinal()][comando.ordinal()], from, to));
			}
		}
		return retorno;
	}
	
	/**
	 * Runs even when the polling loop is stopped, because comandoIndividual bypasses the
	 * processaMonitoramento check.
	 */
	public void processarComandoEcuIndividual(MonitoramentoComandoEnum comando) throws Exception {
		this.processar(comando, true);
	}
	
	public void processarComandoIotIndivual() {
		// Leaves the instance on the remote map after the read.
		this.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_REMOTO);
		byte[] dados = ComunicadorRemoto.getCurrentInstance().lerMonitoramentoIot();
		this.popularDadosRemoto(dados);
	}
	
	public void iniciarMonitoramento() {
		
		// Repeated calls are ignored while the flag is set, so only one polling thread runs per
		// instance.
		if (this.processaMonitoramento)
			return;
		this.processaMonitoramento = true;
		//Inicia o motor de alertas do monitoramento
		MotorAlerta.getInstance().iniciarMonitoramento();
		
		Thread processo = new Thread(new Runnable() {
			
			private final ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
			private final ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			private int qtdErros = 0;
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				
				// The map is chosen once when the thread starts. Afterwards only
				// setMonitorMapaAtual changes it, even if the IoT link drops or returns.
				if (MotorMonitor.this.monitorMapaAtual != MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR) {
					if (comunicadorRemoto.isIotConectado()) {
						MotorMonitor.this.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_REMOTO);
					}
					else {
						MotorMonitor.this.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_PADRAO);
					}
				}
				
				long tempoComandosF = 0;
				long tempoComandosM = 0;
				long tempoComandosS = 0;
				long tempoComandosC = 0;
				long tempoComandosD = 0;
				long tempoComandosN = 0;
				long tempoComandosI = 0;
				
				while (MotorMonitor.this.processaMonitoramento) {
					try {
						if (MotorMonitor.this.monitorMapaAtual != MotorMonitorMapaEnum.MAPA_REMOTO &&
								MotorMonitor.this.monitorMapaAtual != MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR) {
							if (!this.comunicadorEcu.isEcuConectada()) {
								Thread.sleep(500);
								continue;
							}
							long tempoAtual = System.currentTimeMillis();
							if (tempoAtual - tempoComandosF > 33) {
								// 33 millis -> 30 vezes por seg. no monitoramento.
								tempoComandosF = tempoAtual;
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_F1);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_F3);
							}
							else if (tempoAtual - tempoComandosM > 200) {
								// 200 millis -> 5 vezes por seg. no monitoramento.
								tempoComandosM = tempoAtual;
							}
							else if (tempoAtual - tempoComandosS > 1000) {
								// 1000 millis -> 1 vezes por seg. no monitoramento.
								tempoComandosS = tempoAtual;
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_S1);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_S3);
							}
							else if (tempoAtual - tempoComandosD > 1000) {
								// 1000 millis -> 1 vezes por seg. no monitoramento.
								tempoComandosD = tempoAtual;
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_D1);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_D3);
							}
							else if (tempoAtual - tempoComandosC > 100) {
								// 100 millis -> 10 vezes por seg. no monitoramento.
								tempoComandosC = tempoAtual;
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_C1);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_C3);
							}
							else if (tempoAtual - tempoComandosN > 3000) {
								// 3000 millis -> 0.3 vezes por seg. no monitoramento.
								tempoComandosN = tempoAtual;
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_N1);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_N2);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_N3);
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_N4);
							}
							else if (tempoAtual - tempoComandosI > 1000) {
								// 1000 millis -> 1 vezes por seg. no monitoramento.
								tempoComandosI = tempoAtual;
								MotorMonitor.this.processar(MonitoramentoComandoEnum.COMANDO_I1);
							}
							Thread.sleep(5);
						}
						else {
							if (!this.comunicadorRemoto.isIotConectado()) {
								Thread.sleep(500);
								continue;
							}
							// Mapa remoto ou painel controlador, IoT conectado
							if (MotorMonitor.this.monitorMapaAtual == MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR) {
								byte[] dados = this.comunicadorRemoto.lerMonitoramentoPainelControlador();
								MotorMonitor.this.popularDadosPainelControlador(dados);
								//Verifica toda vez se inseriu o bit do painel virtual
								// Se true, vai obter o mapa, senão limpa o alarme.
								long ledsBits = ByteUtil.bytesToLong(dados, 45, 4);
								// Offset 45 in the raw frame lands at position 18 of the panel
								// buffer, because the first 27 bytes are dropped when the buffer
								// is filled.
								if (ByteUtil.bitFlag(ledsBits, 4)) {
									//Sistema lendo um alarme posicionado pelo painel virtual
									MotorMonitor.this.mapaAlertaPainel = this.comunicadorRemoto.painelAlarmePainelVirtual();
								}
								else if (MotorMonitor.this.mapaAlertaPainel != null) {
									// Clearing the alarm when the flag is off makes
									// getMapaAlertaPainel return null once the panel stops
									// reporting it.
									MotorMonitor.this.mapaAlertaPainel = null;
								}
							}
							else {
								byte[] dados = this.comunicadorRemoto.lerMonitoramentoIot();
								MotorMonitor.this.popularDadosRemoto(dados);
							}
							if (MotorMonitor.this.monitorMapaAtual != MotorMonitorMapaEnum.MAPA_PAINEL_CONTROLADOR) {
								boolean painelMonitoramentoAtivo = false;
								// The main instance slows its IoT polling while the panel
								// instance's loop is running.
								if (MotorMonitor.instancePainelControlador != null) {
									painelMonitoramentoAtivo = MotorMonitor.instancePainelControlador.isProcessaMonitoramento();
								}
								if (painelMonitoramentoAtivo) {
									//Intervalo maior enquanto o monitoramento do painel controlador está ativo
									Thread.sleep(800);
								}
								else {
									Thread.sleep(200);
								}
							}
							else {
								Thread.sleep(200);
							}
						}
					}
					catch (EcuOcupadaException ex1) {
						System.out.println("Monit #O");
						try {
							Thread.sleep(1000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
						MotorMonitor.this.emErro = true;
						// The counter is never reset inside this thread, so the device is
						// disconnected on the second error overall, not only on the second in a
						// row; each new thread starts again from zero.
						this.qtdErros++;
						if (this.comunicadorEcu.isEcuConectada() && this.qtdErros > 1) {
							// The dialog is posted to the Swing event thread because this code
							// runs on the polling thread.
							SwingUtilities.invokeLater(() -> {
								JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Desconecte e conecte o dispostivo novamente!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
							});
							this.comunicadorEcu.desconectarDisposivo();
						}
						try {
							Thread.sleep(4000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						MotorMonitor.this.emErro = false;
					}
				}
			}
		});
		// The loop runs on its own thread at maximum priority, and processar calls on it block it
		// until the ECU answers.
		processo.setPriority(Thread.MAX_PRIORITY);
		processo.start();
	}
	
	private void processar(MonitoramentoComandoEnum comando) throws Exception {
		this.processar(comando, false);
	}
	
	/**
	 * A command is sent only while the ECU is connected and either the loop is running or the call
	 * is individual, so passes in flight after finalizarMonitoramento send nothing more.
	 */
	private void processar(MonitoramentoComandoEnum comando, boolean comandoIndividual) throws Exception {
		
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		if (comunicadorEcu.isEcuConectada() && (this.processaMonitoramento || comandoIndividual)) {
			byte[] resposta = comunicadorEcu.lerMonitoramento(comando);
			// A reply starting with #O leaves the buffer with its previous values and is not
			// written to the log file. The reply must have at least two bytes.
			if (resposta[0] == '#' && resposta[1] == 'O') {
				// Resposta "#O": dados não são populados
			}
			else {
				this.popularDados(comando, resposta);
			}
		}
	}
	
	public List<DescricaoItemMonitor> getCanais() {
		// Returns the internal list itself, so changes made by callers alter the channel layout.
		return this.canais;
	}
	
	public void finalizarMonitoramento() {
		// Only clears the flag. The loop thread exits at its next check. The alert engine is shared
		// and stops with the main instance only, which runs on every tab but Início.
		if (this == MotorMonitor.instance)
			MotorAlerta.getInstance().finalizarMonitoramento();
		// Clears the panel alarm right away, so readers do not see a stale alarm after monitoring
		// stops.
		this.mapaAlertaPainel = null;
		this.processaMonitoramento = false;
	}
	
	void setComandoAtual(MonitoramentoComandoEnum comandoAtual) {
		// Package-private, so channel registration that sets the command must come from this
		// package.
		this.comandoAtual = comandoAtual;
	}
	
	public void setMonitorMapaAtual(MotorMonitorMapaEnum monitorMapaAtual) {
		this.monitorMapaAtual = monitorMapaAtual;
	}
	
	public boolean isProcessaMonitoramento() {
		return this.processaMonitoramento;
	}
	
	public void setAcelerarContadores(boolean acelerarContadores) {
		this.acelerarContadores = acelerarContadores;
	}
	
	public boolean isEmErro() {
		return emErro;
	}
	
	public byte[][][] getMapa() {
		// Returns the live buffers; reading them directly skips the per-buffer locking that get
		// and getRaw use.
		return mapa;
	}
	
	public EcuAlarmePainelVirtual getMapaAlertaPainel() {
		// Set only by a loop running on the panel map while flag 4 is on, and null otherwise.
		return this.mapaAlertaPainel;
	}
}
