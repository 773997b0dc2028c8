/*
 * Keeps a 64-bit alert map in an 8-byte array, one bit per MapaAlertaEnum ordinal, and polls the
 * ECU for it while monitoring is on. Each poll that returns a map goes through setMapa, which
 * swaps in the new bytes and notifies listeners of every bit whose value changed.
 * iniciarMonitoramento clears the map and starts two threads: the poller and a blink toggle that
 * isFlagAlerta reads. finalizarMonitoramento stops both threads at their next loop check.
 */
package br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuOcupadaException;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MotorMapaAlerta {
	
	private static final int LENGTH_MAPA = 8;
	private static MotorMapaAlerta instance;
	
	private final byte[] mapa = new byte[LENGTH_MAPA];
	/**
	 * Holds the previous map during setMapa, so old and new bits can be compared after the lock is
	 * released.
	 */
	private final byte[] mapaCopia = new byte[LENGTH_MAPA];
	
	private final List<MapaAlertaEventListener> listeners = new ArrayList<>();
	
	private volatile boolean monitorar;
	/**
	 * Incremented on each start; each thread keeps the value it started with and exits once the
	 * two differ, so a quick stop and restart does not leave the old pair running.
	 */
	private volatile int geracao;
	private boolean primeiraVezExecutando;
	private boolean flagAlerta;
	private MotorMapaAlerta() {}
	
	public static MotorMapaAlerta getInstance() {
		if (instance == null) {
			instance = new MotorMapaAlerta();
		}
		return instance;
	}
	
	public boolean get(MapaAlertaEnum alerta) {
		int pos = alerta.ordinal();
		return get(mapa, pos);
	}
	
	private boolean get(byte[] mapa, int pos) {
		// Bit pos lives in byte pos/8 at bit pos%8, least significant bit first; ordinal 11 maps
		// to byte 1, bit 3. Ordinals of 64 or more would index past the array.
		int idArray = pos / LENGTH_MAPA;
		int idBit = pos % LENGTH_MAPA;
		return ((mapa[idArray] >> idBit) & 1) == 1;
	}
	
	public void set(MapaAlertaEnum alerta, boolean ativo) {
		int pos = alerta.ordinal();
		int idArray = pos / LENGTH_MAPA;
		int idBit = pos % LENGTH_MAPA;
		if (ativo) {
			// Sets or clears the single bit without firing listener events, unlike setMapa.
			mapa[idArray] |= (1 << idBit);
		} else {
			mapa[idArray] &= ~(1 << idBit);
		}
	}
	
	/**
	 * Expects at least 8 bytes; only the first 8 are copied.
	 */
	public void setMapa(byte[] mapa) {
		synchronized (this.mapa) {
			System.arraycopy(this.mapa, 0, mapaCopia, 0, LENGTH_MAPA);
			System.arraycopy(mapa, 0, this.mapa, 0, LENGTH_MAPA);
		}
		for (MapaAlertaEnum alerta : MapaAlertaEnum.values()) {
			int pos = alerta.ordinal();
			// Reads the argument rather than the field, so the comparison uses exactly the bytes
			// passed in.
			boolean valorNovo = get(mapa, pos);
			boolean valorAntigo = get(mapaCopia, pos);
			if (valorNovo != valorAntigo) {
				// Listeners run on the calling thread, which during monitoring is the poller, so a
				// slow listener delays the next poll.
				for (MapaAlertaEventListener listener : listeners) {
					listener.eventoTransicao(alerta, valorNovo);
				}
			}
		}
	}
	
	/**
	 * Returns the live array, not a copy.
	 */
	public byte[] getMapa() {
		return mapa;
	}
	
	/**
	 * Zeroes the map without notifying listeners. The next setMapa then compares against all zeros
	 * and reports every set bit from the ECU as a transition to true.
	 */
	public void habilitarPrimeiraVez() {
		try {
			// The poller skips its ECU read while this flag is true; the finally block resets it
			// even if clearing throws.
			primeiraVezExecutando = true;
			synchronized (mapa) {
				Arrays.fill(mapa, (byte)0);
			}
		} finally {
			primeiraVezExecutando = false;
		}
	}
	
	public synchronized void iniciarMonitoramento() {
		// A second start while monitoring is already running is ignored.
		if (monitorar) return;
		monitorar = true;
		final int minhaGeracao = ++geracao;
		
		habilitarPrimeiraVez();
		
		new Thread(() -> {
			// Both communicators are fetched once when the thread starts and are reused on every
			// iteration.
			ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			while (monitorar && geracao == minhaGeracao) {
				try {
					
					// The read is skipped while the ECU is disconnected, while the remote IoT link
					// is up, or during a first-time clear; the loop still sleeps 300 ms.
					if (!TelaPrincipal.instance.isEcuConectada) {
						//Aguardar conectar ECU
					} else if (comunicadorRemoto.isIotConectado()) {
						//Se está conectado remotamente, ignorar
					} else if (primeiraVezExecutando) {
						//Se comandar a primeira vez, ignorar
					} else {
						try {
							byte[] retorno = comunicadorEcu.receberAlertas();
							if (retorno[0] == (byte)0x23 && retorno[1] == (byte)0x30) {//"#0"
							} else {
								// Bytes 3 to 10 of the reply hold the 8-byte map.
								byte[] mapa = Arrays.copyOfRange(retorno, 3, 11);
								setMapa(mapa);
							}
						} catch (EcuOcupadaException ex) {
							// A busy ECU adds a 1 s wait and an error result adds 2 s, each on top
							// of the usual 300 ms. Any other exception, interruption included,
							// waits 2 s and the loop continues.
							System.out.println("AL #O");
							Thread.sleep(1000);	
						} catch (EcuErrorResultException ex) {
							System.out.println("AL<<");
							Thread.sleep(2000);	
						}
					}
					Thread.sleep(300);
				} catch (Exception ex) {
					ex.printStackTrace();
					try {
						Thread.sleep(2000);	
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, "MonitAlerta").start();
		
		new Thread(() -> {
			while (monitorar && geracao == minhaGeracao) {
				try {
					// Produces a blink pattern: on for 1000 ms, off for 250 ms.
					flagAlerta = !flagAlerta;
					if (flagAlerta) {
						Thread.sleep(1000);
					} else {
						Thread.sleep(250);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Only clears the flag; the threads notice it on their next check, after their current sleep.
	 */
	public synchronized void finalizarMonitoramento() {
		monitorar = false;
	}

	public List<MapaAlertaEventListener> getListeners() {
		return listeners;
	}

	public boolean isFlagAlerta() {
		return flagAlerta;
	}
	
}
