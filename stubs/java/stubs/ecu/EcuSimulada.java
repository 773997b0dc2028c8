/*
 * Substitui a ECU ligada por USB HID (EcoFuel ECU de gas ou EcoFuel SPEED) que ecu/ComunicadorEcu comanda com
 * relatorios de 64 bytes: responde cada comando a partir dos dados que guarda (identificacao, mapa de 512 bytes
 * com trava de senha, alertas, horimetro, testes e calibracoes, datalogger com seus logs, a rede CAN e o
 * bootloader). E uma ECU de bancada: sem motor girando e sem relogio.
 *
 * Ajustes (propriedades de sistema), lidos quando o programa procura o USB pela primeira vez:
 *   stubs.ecu.modelo = gas (padrao) | speed | nenhum (nada plugado: para as tarefas pela unidade remota)
 *                      | remoto (a unidade remota no cabo USB, no lugar da ECU; Enter no console a repluga)
 *   stubs.ecu.senha  = 4 caracteres; "0000" (padrao) e sem senha, o mapa nao trava
 * Os testes plugam a sua propria ECU com plugar(new EcuSimulada(...)), ou a unidade remota com
 * plugarUnidadeRemota(), e a tiram com desplugar().
 */
package stubs.ecu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.usb.UsbDevice;

public final class EcuSimulada {

	/** ComunicadorEcu.VENDOR_ID, PRODUCT_ID_2 e BOOTLOAD_ID_1. */
	private static final short VENDOR = (short) 0xFFFE;
	private static final short PRODUTO_ECU = (short) 0x2711;
	private static final short PRODUTO_BOOTLOADER = (short) 0xFFD3;
	/** ComunicadorEcu.VENDOR_ID_OIT e PRODUCT_ID_IOT: a unidade remota (Wogen Remote) no cabo USB. */
	private static final short VENDOR_REMOTA = (short) 0x303A;
	private static final short PRODUTO_REMOTA = (short) 0x4001;

	private static final int MEMORIA_LOG = 1 << 20;
	private static final int DIRETORIOS_LOG = 32;
	private static final int TENTATIVAS_SENHA = 3;
	private static final long BLOQUEIO_SENHA_MS = 60_000;
	/** Bits do mapa de alertas (ordinais de gui/alertas/mapaalerta/MapaAlertaEnum). */
	private static final int ALERTA_DTL_INICIADO = 13, ALERTA_DTL_PARADO = 14, ALERTA_DTL_CHEIO = 15;

	/** A ECU ligada no USB agora, ou null. */
	private static EcuSimulada plugada;
	/** A unidade remota ligada no USB agora, ou null. */
	private static UsbDevice unidadeRemota;
	private static boolean iniciado;

	private final boolean speed;
	/** Codigo do produto: data/ModeloECU e data/ModuloCan (0x5C = 92 gas, 0x5F = 95 speed). */
	private final int codigo;
	/** A interface USB que liga o PC a rede CAN do modulo: data/ModeloECU 0x60, EcoFuel Monitor LCD. */
	private static final int CODIGO_INTERFACE = 0x60;
	private final int idPlaca = 0x01;
	private int serial = 0x0A17;
	/** Versao do software, mostrada como 0.NN; os paineis de mapa exigem 0.58. */
	private int versao = 60;
	private final int edicaoMapa = 3;
	/** Datas em dias desde 01/01/2013, como o bootloader as guarda. */
	private final int diaFabricacao = 4000;
	private int diaAtualizacao = 4100;
	private final long ligadaEm = System.currentTimeMillis();
	private final String apelido;
	/** Canais que o datalogger grava: id (data/enuns/DataloggerEnum) e bytes de cada um. */
	private final int[][] canais;

	/** Relatorios que a ECU tem para mandar, na ordem. */
	private final Deque<byte[]> saida = new ArrayDeque<>();
	private UsbSimulado.Ligacao ligacao;
	private boolean bootloader;
	private long checksumFlash;

	private final byte[] mapa = new byte[512];
	private final byte[][] pacotesMapa = new byte[17][];
	private final String senha;
	private boolean desbloqueada;
	private int errosSenha;
	private long bloqueadaAte;

	private final byte[] alertas = new byte[8];
	/** Horimetro em decimos de hora. */
	private long horimetroTotal = 12345, horimetroParcial = 678;
	/** Objetivo do teste do TBI em meios %, como ?B o envia. */
	private int objetivoBorboleta;

	private final List<LogGuardado> logs = new ArrayList<>();
	private int ultimoNumLog;
	private int frequenciaLog = 10;
	private long gravandoDesde = -1;
	private int numGravando, fisicoGravando;

	private boolean canBootloader;
	private final byte[] blocoCan = new byte[64];
	private final byte[] eeprom = new byte[1024];

	private static final class LogGuardado {
		int num, fisico, frequencia, amostras;
		byte[] conteudo;
	}

	public EcuSimulada(boolean speed, String senha) {
		this.speed = speed;
		this.codigo = speed ? 0x5F : 0x5C;
		this.senha = (senha + "0000").substring(0, 4);
		this.apelido = String.format("%-16s", speed ? "ECOFUEL SPEED" : "ECOFUEL GAS");
		// rpm, rpm objetivo, posicao da borboleta de velocidade, bateria / rpm, MAP, temp. motor, bateria
		this.canais = speed ? new int[][] { { 1, 2 }, { 81, 1 }, { 74, 1 }, { 18, 1 } }
				: new int[][] { { 1, 2 }, { 7, 2 }, { 16, 1 }, { 18, 1 } };
		// Sai de fabrica com o mapa em branco do programa, quando ele estiver no classpath.
		try (InputStream in = EcuSimulada.class.getResourceAsStream(speed ? "/mapa_novo_speed.bin" : "/mapa_novo_gas.bin")) {
			if (in != null)
				in.readNBytes(mapa, 0, mapa.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Arrays.fill(eeprom, (byte) 0xFF);
		// Um log de 30 s ja gravado.
		guardarLog(1, 0, 30 * frequenciaLog, ligadaEm - 30_000);
		ultimoNumLog = 1;
	}

	private static EcuSimulada padrao() {
		boolean speed = "speed".equalsIgnoreCase(System.getProperty("stubs.ecu.modelo", "gas"));
		return new EcuSimulada(speed, System.getProperty("stubs.ecu.senha", "0000"));
	}

	/**
	 * Os dispositivos no barramento (para org.usb4java.javax.Services): a ECU ou a unidade remota plugada, ou
	 * nenhum. Na primeira vez pluga o que os ajustes pedem.
	 */
	public static synchronized List<UsbDevice> dispositivosUsb() {
		if (!iniciado) {
			iniciado = true;
			String modelo = System.getProperty("stubs.ecu.modelo");
			if ("remoto".equalsIgnoreCase(modelo)) {
				plugarUnidadeRemota();
				replugarPeloConsole();
			} else if (!"nenhum".equalsIgnoreCase(modelo))
				plugar(padrao());
		}
		if (unidadeRemota != null)
			return List.of(unidadeRemota);
		return plugada == null || plugada.ligacao == null ? List.of() : List.of(plugada.ligacao.getDispositivo());
	}

	public static synchronized void plugar(EcuSimulada ecu) {
		iniciado = true;
		desplugar();
		plugada = ecu;
		ecu.ligar(false);
	}

	public static synchronized void desplugar() {
		if (plugada != null && plugada.ligacao != null)
			plugada.ligacao.desligar();
		if (plugada != null)
			plugada.ligacao = null;
		plugada = null;
		unidadeRemota = null;
	}

	/**
	 * Pluga a unidade remota no lugar da ECU: ComunicadorEcu a reconhece pelo descritor e fala com ela pela porta
	 * serial CDC (com.fazecast.jSerialComm.SerialPort substituto), nunca pelas pipes desta ligacao.
	 */
	public static synchronized void plugarUnidadeRemota() {
		desplugar();
		iniciado = true;
		unidadeRemota = new UsbSimulado.Ligacao(null, VENDOR_REMOTA, PRODUTO_REMOTA).getDispositivo();
	}

	public static synchronized boolean isUnidadeRemotaPlugada() {
		return unidadeRemota != null;
	}

	/**
	 * No inicio com substitutos (modelo remoto): cada Enter no console tira o cabo da unidade e o poe de novo 2 s
	 * depois, como quem o repluga (ComunicadorEcu so tenta conectar quando o dispositivo aparece no USB).
	 */
	private static void replugarPeloConsole() {
		Thread t = new Thread(() -> {
			try (BufferedReader console = new BufferedReader(new InputStreamReader(System.in))) {
				while (console.readLine() != null) {
					desplugar();
					Thread.sleep(2000);
					plugarUnidadeRemota();
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}, "cabo da unidade remota");
		t.setDaemon(true);
		t.start();
	}

	/** Chamado com a trava da classe: aparece no barramento, como ECU ou como bootloader. */
	private void ligar(boolean modoBootloader) {
		synchronized (this) {
			bootloader = modoBootloader;
			desbloqueada = false;
			canBootloader = false;
			saida.clear();
		}
		ligacao = new UsbSimulado.Ligacao(this, VENDOR, modoBootloader ? PRODUTO_BOOTLOADER : PRODUTO_ECU);
	}

	/** Reinicia: some do barramento e volta um segundo depois, no outro modo. */
	private void reiniciar(boolean modoBootloader) {
		new Thread(() -> {
			try {
				Thread.sleep(100);
				synchronized (EcuSimulada.class) {
					if (plugada != this || ligacao == null)
						return;
					ligacao.desligar();
					ligacao = null;
				}
				Thread.sleep(1000);
				synchronized (EcuSimulada.class) {
					if (plugada == this)
						ligar(modoBootloader);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "ECU simulada reiniciando").start();
	}

	synchronized byte[] proximoRelatorio() {
		return saida.poll();
	}

	synchronized void descartarSaida() {
		saida.clear();
	}

	/** Um relatorio OUT de 64 bytes chegou do programa. */
	synchronized void receber(byte[] c) {
		if (bootloader) {
			comandoBootloader(c);
			return;
		}
		switch (c[0]) {
		case 'D':
			comandoDatalogger(c);
			break;
		case 'E':
			comandoMapa(c);
			break;
		case '?':
			comandoTeste(c);
			break;
		case '$':
			comandoMonitoramento(c);
			break;
		case '!':
			comandoConfiguracao(c);
			break;
		case 'B':
			comandoEntradaBootloader(c);
			break;
		case 'R':
			comandoRedeCan(c);
			break;
		default:
			// comando desconhecido: sem resposta
		}
	}

	/** Cria a resposta e a poe na fila; quem chama preenche o resto (todas comecam com duas letras). */
	private byte[] responder(char a, char b) {
		byte[] r = new byte[64];
		r[0] = (byte) a;
		r[1] = (byte) b;
		saida.add(r);
		return r;
	}

	/** Escreve valor em qtd bytes, o menos significativo primeiro. */
	private static void le(byte[] r, int pos, int qtd, long valor) {
		for (int i = 0; i < qtd; i++)
			r[pos + i] = (byte) (valor >> (8 * i));
	}

	/** Le qtd bytes, o menos significativo primeiro. */
	private static int le(byte[] c, int pos, int qtd) {
		int valor = 0;
		for (int i = qtd - 1; i >= 0; i--)
			valor = (valor << 8) | (c[pos + i] & 0xFF);
		return valor;
	}

	/** Le qtd bytes, o mais significativo primeiro. */
	private static long be(byte[] c, int pos, int qtd) {
		long valor = 0;
		for (int i = 0; i < qtd; i++)
			valor = (valor << 8) | (c[pos + i] & 0xFF);
		return valor;
	}

	private boolean travada() {
		return !senha.equals("0000") && !desbloqueada;
	}

	private boolean gravando() {
		return gravandoDesde >= 0;
	}

	private int segundosLigada() {
		return (int) ((System.currentTimeMillis() - ligadaEm) / 1000);
	}

	// ---------------------------------------------------------------- identificacao e datalogger (D..)

	private void comandoDatalogger(byte[] c) {
		switch (c[1]) {
		case 'M':
			identificar();
			break;
		case 'D':
			responder('D', 'S')[2] = (byte) logs.size();
			for (LogGuardado log : logs)
				cabecalhoLog(responder('D', 'L'), log);
			responder('D', 'E')[2] = (byte) logs.size();
			break;
		case 'R':
			enviarLog(le(c, 2, 2), c[4] & 0xFF);
			break;
		case 'A': {
			LogGuardado log = procurarLog(le(c, 2, 2), c[4] & 0xFF);
			logs.remove(log);
			byte[] r = responder('D', 'X');
			System.arraycopy(c, 2, r, 2, 3);
			r[5] = (byte) (log != null ? 'S' : 'N');
			break;
		}
		case 'B': {
			byte[] r = responder('D', 'I');
			r[2] = c[2];
			r[3] = (byte) (gravando() ? 'N' : 'S');
			if (!gravando()) {
				logs.clear();
				if (c[2] == 'S')
					ultimoNumLog = 0;
			}
			break;
		}
		case 'N': {
			byte[] r = responder('D', 'O');
			System.arraycopy(c, 2, r, 2, 2);
			r[4] = (byte) (gravando() ? 'N' : 'S');
			// a sequencia recomeca no numero dado: o proximo log o recebe
			if (!gravando())
				ultimoNumLog = le(c, 2, 2) - 1;
			break;
		}
		case 'Q':
			// cancela a transmissao em curso
			saida.clear();
			responder('D', 'F');
			break;
		case 'W':
			// atraso entre pacotes: aqui os pacotes ja chegam inteiros e em ordem
			break;
		default:
		}
	}

	/** DH: identificacao (11..15, 34..39) e estado do datalogger (2..10, 16..33). */
	private void identificar() {
		byte[] r = responder('D', 'H');
		r[2] = (byte) (gravando() ? 1 : 0);
		le(r, 3, 3, MEMORIA_LOG);
		le(r, 6, 3, MEMORIA_LOG - memoriaUsada());
		r[9] = DIRETORIOS_LOG;
		r[10] = (byte) diretoriosLivres();
		numSerie(r, 11);
		r[15] = (byte) versao;
		System.arraycopy(apelido.getBytes(StandardCharsets.ISO_8859_1), 0, r, 16, 16);
		le(r, 32, 2, ultimoNumLog);
		r[34] = (byte) edicaoMapa;
		le(r, 35, 4, 0x00031207);
		r[39] = 0;
	}

	/** Numero de serie, menos significativo primeiro: serial baixo, alto, placa, codigo do produto. */
	private void numSerie(byte[] r, int pos) {
		r[pos] = (byte) serial;
		r[pos + 1] = (byte) (serial >> 8);
		r[pos + 2] = (byte) idPlaca;
		r[pos + 3] = (byte) CODIGO_INTERFACE;
	}

	private int memoriaUsada() {
		return logs.stream().mapToInt(l -> l.conteudo.length).sum();
	}

	private int diretoriosLivres() {
		return DIRETORIOS_LOG - logs.size() - (gravando() ? 1 : 0);
	}

	private LogGuardado procurarLog(int num, int fisico) {
		return logs.stream().filter(l -> l.num == num && l.fisico == fisico).findFirst().orElse(null);
	}

	/** Cabecalho de DL e DV; sem relogio, a data (31..36) vai zerada. */
	private void cabecalhoLog(byte[] r, LogGuardado log) {
		le(r, 2, 2, log.num);
		r[4] = (byte) log.frequencia;
		r[5] = (byte) bytesPorAmostra();
		le(r, 6, 3, log.amostras);
		r[9] = (byte) canais.length;
		r[10] = (byte) log.fisico;
		System.arraycopy(apelido.getBytes(StandardCharsets.ISO_8859_1), 0, r, 11, 16);
		// serial em 27..30, mais significativo primeiro
		r[27] = (byte) codigo;
		r[28] = (byte) idPlaca;
		r[29] = (byte) (serial >> 8);
		r[30] = (byte) serial;
	}

	private int bytesPorAmostra() {
		return Arrays.stream(canais).mapToInt(c -> c[1]).sum();
	}

	/** DV, o conteudo em pacotes DZ de ate 60 bytes (quantidade no byte 62) e DF com o total de pacotes. */
	private void enviarLog(int num, int fisico) {
		LogGuardado log = procurarLog(num, fisico);
		if (log == null) {
			byte[] r = responder('D', 'P');
			le(r, 2, 2, num);
			return;
		}
		cabecalhoLog(responder('D', 'V'), log);
		int pacotes = 0;
		for (int i = 0; i < log.conteudo.length; i += 60, pacotes++) {
			byte[] r = responder('D', 'Z');
			int qtd = Math.min(60, log.conteudo.length - i);
			System.arraycopy(log.conteudo, i, r, 2, qtd);
			r[62] = (byte) qtd;
		}
		byte[] r = responder('D', 'F');
		le(r, 2, 2, num);
		r[4] = (byte) fisico;
		le(r, 5, 3, pacotes);
		r[8] = 'S';
	}

	/**
	 * Guarda um log: um byte com o tamanho do cabecalho especial (nenhum), o id do canal de cada byte da
	 * amostra e as amostras, tiradas dos sensores de 'inicio' em diante.
	 */
	private void guardarLog(int num, int fisico, int amostras, long inicio) {
		int largura = bytesPorAmostra();
		amostras = Math.max(0, Math.min(amostras, (MEMORIA_LOG - memoriaUsada() - 1 - largura) / largura));
		byte[] conteudo = new byte[1 + largura + amostras * largura];
		int p = 1;
		for (int[] canal : canais)
			for (int i = 0; i < canal[1]; i++)
				conteudo[p++] = (byte) canal[0];
		for (int a = 0; a < amostras; a++) {
			long t = inicio + a * 1000L / frequenciaLog;
			for (int[] canal : canais) {
				le(conteudo, p, canal[1], sensor(canal[0], t));
				p += canal[1];
			}
		}
		LogGuardado log = new LogGuardado();
		log.num = num;
		log.fisico = fisico;
		log.frequencia = frequenciaLog;
		log.amostras = amostras;
		log.conteudo = conteudo;
		logs.add(log);
	}

	/**
	 * Leitura de um sensor da bancada no instante t, na escala do log (datalogger/data/CanalVinculadorConverter):
	 * motor parado, bateria oscilando um pouco.
	 */
	private long sensor(int canal, long t) {
		switch (canal) {
		case 7:
			return 100; // MAP: pressao atmosferica (0 bar relativo)
		case 16:
			return 35; // temperatura do motor: 25 C (+10)
		case 18:
			return 62 + (t / 1000) % 3; // bateria: 12,4 a 12,8 V (quintos de volt)
		case 74:
			return objetivoBorboleta; // borboleta de velocidade: meios %
		case 81:
			return 72; // rpm objetivo: 1800 (x25)
		default:
			return 0; // rpm
		}
	}

	private void iniciarGravacao() {
		int fisico = 0;
		while (fisico < DIRETORIOS_LOG && procurarFisico(fisico))
			fisico++;
		if (fisico >= DIRETORIOS_LOG || memoriaUsada() >= MEMORIA_LOG) {
			alerta(ALERTA_DTL_CHEIO, true);
			return;
		}
		numGravando = ++ultimoNumLog;
		fisicoGravando = fisico;
		gravandoDesde = System.currentTimeMillis();
		alerta(ALERTA_DTL_INICIADO, true);
	}

	private boolean procurarFisico(int fisico) {
		return logs.stream().anyMatch(l -> l.fisico == fisico);
	}

	private void pararGravacao() {
		long duracao = System.currentTimeMillis() - gravandoDesde;
		guardarLog(numGravando, fisicoGravando, (int) (duracao * frequenciaLog / 1000), gravandoDesde);
		gravandoDesde = -1;
		alerta(ALERTA_DTL_PARADO, true);
	}

	// ---------------------------------------------------------------- mapa e senha (E..)

	private boolean meuModulo(byte disp) {
		return disp == (speed ? '2' : '1');
	}

	private void comandoMapa(byte[] c) {
		switch (c[1]) {
		case 'V':
			if (!meuModulo(c[2]))
				responder('#', 'C');
			else if (travada())
				responder('E', 'I');
			else
				for (int i = 0; i < 17; i++) {
					byte[] r = responder('E', 'Y');
					r[2] = c[2];
					r[3] = (byte) (58 + i);
					if (i > 0)
						System.arraycopy(mapa, 32 * (i - 1), r, 4, 32);
					r[63] = '/';
				}
			break;
		case 'p':
			receberPacoteMapa(c);
			break;
		case 'P':
			conferirSenha(c);
			break;
		default:
		}
	}

	/** Os 17 pacotes Ep chegam um a um (indices 58..74); so o ultimo e respondido. */
	private void receberPacoteMapa(byte[] c) {
		int pos = c[3] - 58;
		if (pos < 0 || pos > 16) {
			responder('E', 'v');
			return;
		}
		if (pos == 0)
			Arrays.fill(pacotesMapa, null);
		pacotesMapa[pos] = c;
		if (pos < 16)
			return;
		boolean completo = Arrays.stream(pacotesMapa).allMatch(p -> p != null && p[2] == c[2]);
		if (!completo)
			responder('E', 'v');
		else if (!meuModulo(c[2]))
			responder('#', 'C');
		else if (travada())
			responder('E', 'I');
		else {
			for (int i = 1; i < 17; i++)
				System.arraycopy(pacotesMapa[i], 4, mapa, 32 * (i - 1), 32);
			responder('E', 'o');
		}
		Arrays.fill(pacotesMapa, null);
	}

	/** EW destrava ate a ECU sair do USB; apos 3 erros seguidos recusa tudo (EH) por um minuto. */
	private void conferirSenha(byte[] c) {
		long agora = System.currentTimeMillis();
		if (agora < bloqueadaAte) {
			responder('E', 'H');
		} else if (new String(c, 2, 4, StandardCharsets.ISO_8859_1).equals(senha)) {
			desbloqueada = true;
			errosSenha = 0;
			responder('E', 'W');
		} else if (++errosSenha >= TENTATIVAS_SENHA) {
			errosSenha = 0;
			bloqueadaAte = agora + BLOQUEIO_SENHA_MS;
			responder('E', 'H');
		} else {
			responder('E', 'N');
		}
	}

	// ---------------------------------------------------------------- alertas, horimetro, testes e calibracoes (?..)

	private void alerta(int bit, boolean ativo) {
		if (ativo)
			alertas[bit / 8] |= (byte) (1 << (bit % 8));
		else
			alertas[bit / 8] &= (byte) ~(1 << (bit % 8));
	}

	/**
	 * 1 = feito; 0 = o modulo pedido ('0' gas, '1' speed) nao e esta ECU; 3 = mapa travado por senha (o programa
	 * le o mapa, pedindo a senha, e repete). Com o motor parado nunca ha 2 (desligue o motor).
	 */
	private int statusTeste(byte modulo) {
		if (modulo != (speed ? '1' : '0'))
			return 0;
		return travada() ? 3 : 1;
	}

	private void comandoTeste(byte[] c) {
		byte[] r;
		int status;
		switch (c[1]) {
		case 'A':
			if (c[2] == '1' && c[3] >= 0 && c[3] < 64)
				alerta(c[3], c[4] != 0);
			else if (c[2] == '2')
				Arrays.fill(alertas, (byte) 0);
			r = responder('/', 'A');
			r[2] = c[2];
			System.arraycopy(alertas, 0, r, 3, 8);
			break;
		case 'Z':
			// minimos e maximos: com o motor parado nao ha o que zerar
			r = responder('/', 'Z');
			r[2] = c[2];
			r[3] = 1;
			break;
		case 'L':
			// '0' liga ou desliga a gravacao, '1' so consulta; 2 = nao conseguiu comecar (memoria cheia)
			status = 0;
			if (c[2] == '0' && gravando()) {
				pararGravacao();
			} else if (c[2] == '0') {
				iniciarGravacao();
				status = 2;
			}
			r = responder('/', 'L');
			r[2] = c[2];
			r[3] = (byte) (gravando() ? 1 : status);
			le(r, 4, 2, gravando() ? numGravando : ultimoNumLog);
			r[6] = (byte) (gravando() ? fisicoGravando : 0);
			break;
		case 'H':
			long horas = be(c, 3, 4);
			if (c[2] == '0') {
				status = horas <= 999_999 ? 1 : 2;
				if (status == 1)
					horimetroTotal = horas;
			} else {
				status = horas <= horimetroTotal ? 1 : 2;
				if (status == 1)
					horimetroParcial = horas;
			}
			r = responder('/', 'H');
			r[2] = c[2];
			r[3] = (byte) status;
			break;
		case 'O':
			r = responder('/', 'O');
			System.arraycopy(c, 2, r, 2, 3);
			r[5] = (byte) statusTeste(c[2]);
			break;
		case 'B':
			status = statusTeste(c[2]);
			if (status == 1 && (c[3] & 0xFF) > 200)
				status = 5;
			if (status == 1)
				objetivoBorboleta = c[3] & 0xFF;
			r = responder('/', 'B');
			r[2] = c[2];
			r[3] = (byte) status;
			break;
		case 'P':
		case 'T':
		case 'I':
			// calibracao do MAP, da borboleta e do ponto de ignicao (MAP e ignicao so no gas, modulo '0')
			r = responder('/', (char) c[1]);
			r[2] = c[2];
			r[3] = (byte) statusTeste(c[2]);
			if (c[1] == 'I' && r[3] == 1) {
				// a ignicao calibrada fica no mapa: GAS_CALIB_CALIB_PONTO e GAS_CONFIG_DENTE_SINCRONISMO
				mapa[108] = c[4];
				mapa[17] = c[5];
			}
			break;
		default:
		}
	}

	// ---------------------------------------------------------------- monitoramento e eventos ($..)

	private void comandoMonitoramento(byte[] c) {
		byte[] r = responder('*', (char) c[1]);
		r[2] = c[2];
		if (c[1] == 'E') {
			// paginas de eventos do motor: parado, nenhum evento registrado; a pagina 255 os confirma
			r[3] = c[3];
			return;
		}
		// Os 60 bytes a partir do 4, little-endian, no leiaute de gui/monitoramento/data/MotorMonitorVinculador.
		// Com o motor parado, rpm, tempos de motor ligado, minimos/maximos e contadores ficam zerados.
		String quadro = "" + (char) c[1] + (char) c[2];
		int objetivo = objetivoBorboleta * 5; // decimos de %
		if (quadro.equals(speed ? "N2" : "N1")) {
			// modulo: conectado, codigo do produto, placa, serial alto e baixo, versao
			r[4] = 1;
			r[5] = (byte) codigo;
			r[6] = (byte) idPlaca;
			r[7] = (byte) (serial >> 8);
			r[8] = (byte) serial;
			r[9] = (byte) versao;
		} else if (quadro.equals(speed ? "F3" : "F1")) {
			if (speed) {
				le(r, 4, 2, sensor(81, 0) * 25); // rpm objetivo
				le(r, 4 + 8, 2, sensor(18, System.currentTimeMillis()) * 2); // bateria, decimos de volt
				le(r, 4 + 10, 2, objetivo); // borboleta: objetivo e abertura
				le(r, 4 + 12, 2, objetivo);
				r[4 + 16] = 1; // calibrada
			} else {
				le(r, 4 + 13, 2, sensor(7, 0)); // MAP (100 = pressao atmosferica)
				le(r, 4 + 21, 2, sensor(18, System.currentTimeMillis()) * 2);
				le(r, 4 + 27, 2, objetivo);
				le(r, 4 + 29, 2, objetivo);
				r[4 + 33] = 1;
				r[4 + 38] = (byte) (sensor(16, 0) - 10); // temperatura do motor, C
			}
		} else if (quadro.equals(speed ? "S3" : "S1")) {
			le(r, 4, 4, segundosLigada()); // tempo desde a inicializacao, s
			if (!speed) {
				le(r, 4 + 16, 4, horimetroTotal);
				le(r, 4 + 20, 4, horimetroParcial);
			}
			r[4 + (speed ? 10 : 26)] = 1; // borboleta calibrada
		} else if (quadro.equals("I1")) {
			// interface: tempo desde a inicializacao, % da memoria de log em uso, gravando, diretorios livres, log
			le(r, 4, 2, segundosLigada());
			r[6] = (byte) (memoriaUsada() * 100L / MEMORIA_LOG);
			r[7] = (byte) (gravando() ? 1 : 0);
			r[8] = (byte) diretoriosLivres();
			le(r, 9, 2, gravando() ? numGravando : ultimoNumLog);
		}
	}

	// ---------------------------------------------------------------- frequencia do datalogger e atualizacao CAN (!..)

	private void comandoConfiguracao(byte[] c) {
		byte[] r = responder('@', (char) c[1]);
		r[2] = c[2];
		if (c[1] == 'D' && c[2] == '0') {
			r[3] = (byte) frequenciaLog;
			r[5] = (byte) (gravando() ? 1 : 0);
		} else if (c[1] == 'D' && c[2] == '1') {
			int frequencia = c[3] & 0xFF;
			int status = gravando() ? 3 : frequencia >= 1 && frequencia <= 100 ? 1 : 0;
			if (status == 1)
				frequenciaLog = frequencia;
			r[3] = (byte) status;
		} else if (c[1] == 'C' && c[2] == '0') {
			// estado da atualizacao da rede CAN: nenhuma em curso
			r[3] = (byte) versao;
		} else if (c[1] == 'C' && c[2] == '1') {
			// esta ECU nao atualiza outros modulos pela rede CAN
			r[3] = 0;
		}
	}

	// ---------------------------------------------------------------- rede CAN (RT..): a propria ECU e o modulo

	private void comandoRedeCan(byte[] c) {
		long numSerie = be(c, 3, 2);
		char sub = (char) c[5];
		if (c[1] != 'T' || (c[2] & 0xFF) != codigo || (numSerie != serial && !(sub == 'A' && numSerie == 0xFFFF)))
			return; // nenhum modulo com esse codigo e serial na rede
		char status;
		byte[] r = new byte[64];
		if (sub == 'A') {
			status = 'S';
			r[6] = (byte) idPlaca;
			r[7] = (byte) versao;
			r[8] = (byte) (canBootloader ? 'S' : 'N');
			// em bootloader, a interface repassa ('V') os blocos de gravacao ao modulo
			r[9] = (byte) (canBootloader ? 'V' : 'N');
		} else if (sub == 'B' || sub == 'X') {
			canBootloader = sub == 'B';
			status = sub == 'B' ? 'P' : 'F';
		} else if (sub >= 'a' && sub <= 'p' && canBootloader) {
			System.arraycopy(c, 6, blocoCan, (sub - 'a') * 4, 4);
			status = sub;
		} else if (sub == 'W' && canBootloader) {
			int soma = 0;
			for (byte b : blocoCan)
				soma += b & 0xFF;
			status = soma == be(c, 8, 2) ? 'Y' : 'N';
		} else if (sub == 'D') {
			status = 'T';
			r[6] = c[6];
			r[7] = c[7];
			r[8] = eeprom[(int) be(c, 6, 2) % eeprom.length];
		} else if (sub == 'E') {
			eeprom[(int) be(c, 6, 2) % eeprom.length] = c[8];
			status = 'E';
			r[9] = 'S';
		} else if (sub == 'C') {
			Arrays.fill(eeprom, (byte) 0xFF);
			status = 'R';
		} else if (sub == 'N' && canBootloader) {
			serial = (int) be(c, 6, 2);
			status = 'O';
		} else {
			status = 'N';
		}
		r[0] = 'R';
		r[1] = 'C';
		r[2] = (byte) codigo;
		r[3] = (byte) (serial >> 8);
		r[4] = (byte) serial;
		r[5] = (byte) status;
		saida.add(r);
	}

	// ---------------------------------------------------------------- bootloader (B..)

	/** Mesma soma de ComunicadorEcu.calcularCrcBootloader, nos bytes 61..63. */
	private static int crc(byte[] r) {
		int soma = 0;
		for (int p = 1; p <= 61; p++)
			soma += ((r[p - 1] & 0xFF) + 1) * (p + 1) - 1;
		return soma;
	}

	private void comandoEntradaBootloader(byte[] c) {
		if (c[1] == 'R') {
			// BR# com a ECU rodando: os dados do bootloader
			byte[] r = responder('B', 'v');
			numSerie(r, 10);
			le(r, 22, 2, diaFabricacao);
			r[30] = (byte) versao;
			le(r, 32, 2, diaAtualizacao);
			return;
		}
		byte[] serie = new byte[14];
		numSerie(serie, 10);
		System.arraycopy("BOOTLOADER".getBytes(StandardCharsets.ISO_8859_1), 0, serie, 0, 10);
		if (Arrays.equals(c, 0, 14, serie, 0, 14) && crc(c) == le(c, 61, 3))
			reiniciar(true);
	}

	private void comandoBootloader(byte[] c) {
		if (c[0] != 'B' || crc(c) != le(c, 61, 3))
			return;
		byte[] r = new byte[64];
		r[0] = 'B';
		int palavras = c[1] & 0xFF;
		if (c[1] == 'R') {
			numSerie(r, 1);
			le(r, 7, 2, diaFabricacao);
			r[9] = (byte) versao;
			le(r, 11, 2, diaAtualizacao);
			le(r, 13, 4, checksumFlash);
		} else if (c[1] == 'E') {
			checksumFlash = 0;
		} else if (c[1] == 'F') {
			versao = c[2] & 0xFF;
			diaAtualizacao = le(c, 4, 2);
		} else if (c[1] == 'J') {
			reiniciar(false);
			return;
		} else if (palavras >= 1 && palavras <= 14) {
			// gravacao de 'palavras' * 4 bytes; o checksum mestre e a soma de tudo o que foi gravado
			for (int i = 0; i < palavras * 4; i++)
				checksumFlash += c[5 + i] & 0xFF;
		} else {
			return;
		}
		r[60] = palavras >= 1 && palavras <= 14 ? (byte) 'W' : c[1];
		le(r, 61, 3, crc(r));
		saida.add(r);
	}
}
