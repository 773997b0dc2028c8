/*
 * Single access point that merges two alert sources, the bit map kept by MotorMapaAlerta and the
 * limiter memory engine, into one view keyed by AlertaEnum. The constructor subscribes to both
 * engines, so their transition and clear events are re-sent to this class's own listeners. Map
 * events are fanned out to every AlertaEnum tied to the changed bit. get reads both sources on
 * demand. The first-time, start and stop calls are passed on to both engines, map engine first.
 */
package br.com.galnotix.ecofuelmanager.gui.alertas;

import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MapaAlertaEventListener;
import br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta.MotorMapaAlerta;
import br.com.galnotix.ecofuelmanager.gui.alertas.memorialimitadores.MotorMemoriaLimitador;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;

import java.util.ArrayList;
import java.util.List;

public class MotorAlerta {
	
	private static MotorAlerta instance;
	
	private final MotorMapaAlerta motorMapaAlerta;
	private final MotorMemoriaLimitador motorMemoriaLimitar;
	private final MotorMonitor motorMonitor = MotorMonitor.getInstance();
	
	/**
	 * Shared list with no locking; map events reach these listeners on MotorMapaAlerta's polling
	 * thread.
	 */
	private final List<AlertaEventListener> listeners = new ArrayList<>();
	
	private MotorAlerta() {
		this.motorMapaAlerta = MotorMapaAlerta.getInstance();
		this.motorMemoriaLimitar = MotorMemoriaLimitador.getInstance();
		
		// Registered once, because the constructor only runs from getInstance while instance is
		// null; a second instance would add a second forwarder and duplicate every event.
		motorMapaAlerta.getListeners().add(new MapaAlertaEventListener() {

			@Override
			public void eventoTransicao(MapaAlertaEnum alerta, boolean novoValor) {
				// One map bit may back several AlertaEnum values, so each listener gets one call
				// per match; an empty list sends nothing.
				List<AlertaEnum> lista = localizarAlertaEnum(alerta);
				for (AlertaEventListener listener : listeners) {
					for (AlertaEnum item : lista) {
						listener.eventoTransicao(item, novoValor);
					}
				}
			}

			@Override
			public void eventoLimpar() {
				for (AlertaEventListener listener : listeners) {
					listener.eventoLimpar();
				}
			}
		});

		
		motorMemoriaLimitar.getListeners().add(new AlertaEventListener() {

			@Override
			public void eventoTransicao(AlertaEnum alerta, boolean novoValor) {
				for (AlertaEventListener listener : listeners) {
					listener.eventoTransicao(alerta, novoValor);
				}
			}

			@Override
			public void eventoLimpar() {
				for (AlertaEventListener listener : listeners) {
					listener.eventoLimpar();
				}
			}
		});
	}
	
	/**
	 * Linear scan over all AlertaEnum values, repeated on every map transition, comparing by
	 * identity.
	 */
	private List<AlertaEnum> localizarAlertaEnum(MapaAlertaEnum mapaAlerta) {
		List<AlertaEnum> itens = new ArrayList<>();
		for (AlertaEnum item : AlertaEnum.values()) {
			if (item.getMapaAlerta() == mapaAlerta) {
				itens.add(item);
			}
		}
		return itens;
	}

	
	public static MotorAlerta getInstance() {
		if (instance == null) {
			instance = new MotorAlerta();
		}
		return instance;
	}
	
	/**
	 * Builds a new result from the current state on every call, with nothing cached.
	 */
	public AlertaResultado get(AlertaEnum alerta) {
		boolean alertaMapa = false;
		boolean alertaMemoriaLimitador = false;
		int numOcorrencias = 0;
		
		if (alerta.getMapaAlerta() != null) {
			alertaMapa = motorMapaAlerta.get(alerta.getMapaAlerta());
		}
		
		if (alerta.getMemoriaLimitador() != null) {
			// The raw monitor value is unboxed as Float and then truncated. For example, 3.0f
			// gives 3 occurrences and marks the limiter active, while 0.6f gives 0 and leaves it
			// inactive.
			numOcorrencias = (int)(float)((Float)motorMonitor.getRaw(alerta.getMemoriaLimitador()));
			alertaMemoriaLimitador = numOcorrencias > 0;
		}
		
		AlertaResultado resultado = new AlertaResultado();
		resultado.setAlerta(alerta);
		resultado.setMapaAlerta(alerta.getMapaAlerta());
		resultado.setMemoriaLimitador(alerta.getMemoriaLimitador());
		resultado.setMapaAlertaAtivo(alertaMapa);
		resultado.setMemoriaLimitadorAtiva(alertaMemoriaLimitador);
		resultado.setNumOcorrencias(numOcorrencias);
		resultado.setExibe(alerta.isExibir());
		// The map alert takes priority: when both sources are active, the alert colour and text
		// are used and the memory ones are ignored.
		if (alertaMapa) {
			resultado.setCor(alerta.getCorAlerta());
			resultado.setTexto(alerta.getTextoAlerta());
		} else if (alertaMemoriaLimitador) {
			resultado.setCor(alerta.getCorMemoria());
			resultado.setTexto(alerta.getTextoMemoria());
		}
		return resultado;
	}
	
	public void habilitarPrimeiraVez() {
		motorMapaAlerta.habilitarPrimeiraVez();
		motorMemoriaLimitar.habilitaPrimeiraVez();
	}
	
	public void iniciarMonitoramento() {
		motorMapaAlerta.iniciarMonitoramento();
		motorMemoriaLimitar.iniciarMonitoramento();
	}
	
	public void finalizarMonitoramento() {
		motorMapaAlerta.finalizarMonitoramento();
		motorMemoriaLimitar.finalizarMonitoramento();
	}

	public List<AlertaEventListener> getListeners() {
		return listeners;
	}

	/**
	 * Returns the map engine's blink toggle, which alternates only while monitoring runs.
	 */
	public boolean isFlagAlerta() {
		return motorMapaAlerta.isFlagAlerta();
	}
	
}
