/*
 * Substitui o barramento USB (libusb, pelo usb4java-javax) no inicio com substitutos e nos testes: a ECU
 * simulada aparece como um dispositivo USB HID feito com os proprios tipos do javax.usb (java.lang.reflect.Proxy
 * para UsbHub/UsbDevice/UsbConfiguration/UsbInterface/UsbEndpoint/UsbPipe, DefaultUsbIrp), com um endpoint
 * de interrupcao IN e um OUT de relatorios de 64 bytes, como ecu/DispositivoEcuUsbHid os usa.
 */
package stubs.ecu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.usb.UsbAbortException;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.util.DefaultUsbIrp;

public final class UsbSimulado {

	private interface Metodos {
		Object chamar(String nome, Object[] args) throws Throwable;
	}

	private UsbSimulado() {
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> tipo, Metodos metodos) {
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (p, m, a) -> {
			switch (m.getName()) {
			case "equals":
				return p == a[0];
			case "hashCode":
				return System.identityHashCode(p);
			case "toString":
				return tipo.getSimpleName() + " (ECU simulada)";
			default:
				return metodos.chamar(m.getName(), a);
			}
		});
	}

	/**
	 * Hub raiz que lista os dispositivos dados no momento da chamada.
	 */
	public static UsbHub hubRaiz(Supplier<List<UsbDevice>> dispositivos) {
		return proxy(UsbHub.class, (nome, a) -> switch (nome) {
			case "getAttachedUsbDevices" -> new ArrayList<Object>(dispositivos.get());
			case "isUsbHub" -> true;
			default -> throw new UnsupportedOperationException(nome);
		});
	}

	/**
	 * Uma ligacao da ECU no barramento, de quando ela aparece ate quando some (desplugada ou reiniciando).
	 * Os relatorios que a ECU manda vao para as leituras IN pendentes, na ordem em que foram submetidas.
	 */
	static final class Ligacao {

		private final EcuSimulada ecu;
		private final UsbDevice dispositivo;
		private final UsbConfiguration configuracao;
		private final UsbInterface iface;
		private final Pipe entrada = new Pipe(true);
		private final Pipe saida = new Pipe(false);
		private final List<DefaultUsbIrp> pendentes = new ArrayList<>();
		private volatile boolean ligada = true;
		private volatile boolean reivindicada;

		Ligacao(EcuSimulada ecu, short vendor, short produto) {
			this.ecu = ecu;
			UsbDeviceDescriptor descritor = proxy(UsbDeviceDescriptor.class, (nome, a) -> switch (nome) {
				case "idVendor" -> vendor;
				case "idProduct" -> produto;
				default -> throw new UnsupportedOperationException(nome);
			});
			this.iface = proxy(UsbInterface.class, (nome, a) -> switch (nome) {
				case "getUsbEndpoints" -> List.of(entrada.endpoint, saida.endpoint);
				case "isClaimed" -> reivindicada;
				case "claim" -> {
					verificarLigada();
					reivindicada = true;
					yield null;
				}
				case "release" -> {
					reivindicada = false;
					yield null;
				}
				default -> throw new UnsupportedOperationException(nome);
			});
			this.configuracao = proxy(UsbConfiguration.class, (nome, a) -> switch (nome) {
				case "getUsbInterfaces" -> List.of(iface);
				default -> throw new UnsupportedOperationException(nome);
			});
			this.dispositivo = proxy(UsbDevice.class, (nome, a) -> switch (nome) {
				case "getUsbDeviceDescriptor" -> descritor;
				case "isUsbHub" -> false;
				case "getActiveUsbConfiguration" -> configuracao;
				default -> throw new UnsupportedOperationException(nome);
			});
		}

		UsbDevice getDispositivo() {
			return dispositivo;
		}

		/**
		 * O dispositivo saiu do barramento: leituras pendentes ficam com erro e novas submissoes falham. Elas nao
		 * se completam: um relatorio completo e zerado seria lido como pedido para reconectar.
		 */
		synchronized void desligar() {
			ligada = false;
			falharPendentes(new UsbException("Dispositivo desconectado"));
		}

		private synchronized void falharPendentes(UsbException erro) {
			for (DefaultUsbIrp irp : pendentes)
				irp.setUsbException(erro);
			pendentes.clear();
		}

		/**
		 * Entrega os relatorios que a ECU tem para mandar as leituras IN pendentes.
		 */
		synchronized void entregar() {
			while (!pendentes.isEmpty()) {
				byte[] relatorio = ecu.proximoRelatorio();
				if (relatorio == null)
					break;
				DefaultUsbIrp irp = pendentes.remove(0);
				System.arraycopy(relatorio, 0, irp.getData(), irp.getOffset(), Math.min(relatorio.length, irp.getLength()));
				irp.setActualLength(Math.min(relatorio.length, irp.getLength()));
				irp.complete();
			}
		}

		private void verificarLigada() {
			if (!ligada)
				throw new UsbDisconnectedException();
		}

		private final class Pipe {
			private final boolean in;
			private final UsbEndpoint endpoint;
			private final UsbPipe pipe;
			private volatile boolean aberto;

			Pipe(boolean in) {
				this.in = in;
				this.pipe = proxy(UsbPipe.class, this::chamar);
				this.endpoint = proxy(UsbEndpoint.class, (nome, a) -> switch (nome) {
					case "getDirection" -> in ? UsbConst.ENDPOINT_DIRECTION_IN : UsbConst.ENDPOINT_DIRECTION_OUT;
					case "getUsbPipe" -> pipe;
					default -> throw new UnsupportedOperationException(nome);
				});
			}

			private Object chamar(String nome, Object[] a) throws UsbException {
				switch (nome) {
				case "open":
					verificarLigada();
					aberto = true;
					return null;
				case "close":
					aberto = false;
					return null;
				case "isOpen":
					return aberto;
				case "asyncSubmit":
					return submeter(a[0]);
				case "syncSubmit":
					DefaultUsbIrp irp = submeter(a[0]);
					while (!irp.isComplete() && !irp.isUsbException())
						irp.waitUntilComplete(100);
					if (irp.isUsbException())
						throw irp.getUsbException();
					return irp.getActualLength();
				case "abortAllSubmissions":
					abortar();
					return null;
				default:
					throw new UnsupportedOperationException(nome);
				}
			}

			private DefaultUsbIrp submeter(Object dados) {
				if (!(dados instanceof byte[]))
					throw new UnsupportedOperationException("submissao de " + dados);
				verificarLigada();
				if (!aberto)
					throw new UsbNotOpenException();
				byte[] buffer = (byte[]) dados;
				DefaultUsbIrp irp = new DefaultUsbIrp(buffer);
				if (in) {
					synchronized (Ligacao.this) {
						pendentes.add(irp);
					}
				} else {
					ecu.receber(buffer.clone());
					irp.setActualLength(buffer.length);
					irp.complete();
				}
				entregar();
				return irp;
			}

			/**
			 * Cancela as leituras pendentes e descarta o que a ECU ainda tinha para mandar.
			 */
			private void abortar() {
				if (!in)
					return;
				falharPendentes(new UsbAbortException());
				ecu.descartarSaida();
			}
		}
	}
}
