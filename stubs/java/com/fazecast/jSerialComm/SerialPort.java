/*
 * Substitui com.fazecast.jSerialComm.SerialPort (jSerialComm 2.11.4), mesmo nome, no inicio com substitutos e nos
 * testes: em vez das portas seriais da maquina (que nao tem USB), lista a porta CDC "WOGEN CDC Device" enquanto a
 * unidade remota esta plugada no USB simulado de stubs.ecu (0x303A:0x4001), e leva os bytes nos dois sentidos ate
 * a unidade substituta de stubs.remoto. So tem os membros que remoto/conexao/serial/SerialConexaoRemoto chama. Tem
 * de vir antes do jar do jSerialComm no classpath (target/test-classes antes das dependencias), com
 * SerialPortDataListener e SerialPortEvent: o jar e selado, o pacote inteiro vem de um lugar so.
 */
package com.fazecast.jSerialComm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.ecu.EcuSimulada;
import stubs.remoto.UnidadeRemota;

public class SerialPort {

	public static final int LISTENING_EVENT_DATA_AVAILABLE = 1;

	/** A unidade do outro lado do cabo: a mesma de uma abertura da porta a outra. */
	private static UnidadeRemota unidade;

	/** O lado da unidade: atende cada quadro que chega e avisa o ouvinte quando a resposta esta na entrada. */
	private final ExecutorService dispositivo = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "porta serial (unidade remota)");
		t.setDaemon(true);
		return t;
	});
	private final Entrada entrada = new Entrada();
	private final Saida saida = new Saida();
	private volatile SerialPortDataListener ouvinte;
	private volatile boolean aberta;

	public static SerialPort[] getCommPorts() {
		return EcuSimulada.isUnidadeRemotaPlugada() ? new SerialPort[] { new SerialPort() } : new SerialPort[0];
	}

	public String getPortDescription() {
		return "WOGEN CDC Device";
	}

	public String getDescriptivePortName() {
		return "WOGEN CDC Device (ttyACM0)";
	}

	public String getPortLocation() {
		return "1-1";
	}

	public String getSystemPortName() {
		return "ttyACM0";
	}

	public String getSystemPortPath() {
		return "/dev/ttyACM0";
	}

	public boolean openPort(int esperaAntes) {
		synchronized (SerialPort.class) {
			try {
				if (unidade == null)
					unidade = UnidadeRemota.dosAjustes(List.of(), 0, 0);
			} catch (IOException e) {
				return false;
			}
		}
		aberta = EcuSimulada.isUnidadeRemotaPlugada();
		return aberta;
	}

	/** Velocidade, bits de dados, de parada e paridade: o cabo simulado leva os bytes do mesmo jeito. */
	public boolean setComPortParameters(int velocidade, int bitsDados, int bitsParada, int paridade) {
		return aberta;
	}

	public InputStream getInputStream() {
		return entrada;
	}

	public OutputStream getOutputStream() {
		return saida;
	}

	/** So eventos LISTENING_EVENT_DATA_AVAILABLE: um a cada resposta da unidade. */
	public boolean addDataListener(SerialPortDataListener ouvinte) {
		this.ouvinte = ouvinte;
		return aberta;
	}

	public boolean closePort() {
		aberta = false;
		dispositivo.shutdownNow();
		return true;
	}

	/** Chega um quadro inteiro da unidade. */
	private void receber(byte[] quadro) {
		entrada.guardar(quadro);
		SerialPortDataListener o = ouvinte;
		if (o != null && (o.getListeningEvents() & LISTENING_EVENT_DATA_AVAILABLE) != 0)
			o.serialEvent(new SerialPortEvent(this, LISTENING_EVENT_DATA_AVAILABLE));
	}

	/** O que a unidade mandou e o programa ainda nao leu. */
	private final class Entrada extends InputStream {
		private byte[] dados = new byte[0];

		synchronized void guardar(byte[] b) {
			int n = dados.length;
			dados = Arrays.copyOf(dados, n + b.length);
			System.arraycopy(b, 0, dados, n, b.length);
		}

		@Override
		public synchronized int available() {
			return dados.length;
		}

		@Override
		public synchronized int read(byte[] b, int pos, int qtd) {
			if (dados.length == 0)
				return aberta ? 0 : -1;
			int n = Math.min(qtd, dados.length);
			System.arraycopy(dados, 0, b, pos, n);
			dados = Arrays.copyOfRange(dados, n, dados.length);
			return n;
		}

		@Override
		public int read() {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
		}
	}

	/** O que o programa escreve: cada quadro, de '{' a '}', vai inteiro para a unidade. */
	private final class Saida extends OutputStream {
		private final ByteArrayOutputStream quadro = new ByteArrayOutputStream();

		@Override
		public synchronized void write(int b) throws IOException {
			if (!aberta || !EcuSimulada.isUnidadeRemotaPlugada())
				throw new IOException("Porta fechada ou cabo desplugado");
			if (b == '{')
				quadro.reset();
			quadro.write(b);
			if (b == '}') {
				byte[] q = quadro.toByteArray();
				quadro.reset();
				dispositivo.execute(() -> {
					try {
						unidade.receberPeloCabo(q, SerialPort.this::receber);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
			}
		}
	}
}
