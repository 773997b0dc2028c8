/*
 * Talks to the ECU over USB HID through javax.usb. conectar finds the device, claims its first
 * interface and opens one IN pipe and one OUT pipe; enviarComando sends 64-byte reports and reads
 * 64-byte responses. The pipe and interface fields are shared: enviarComando reconnects when the
 * write pipe is missing or closed, and esvaziarBuffers and liberar abort and close the pipes.
 * After a failed exchange, commands are refused for 2 seconds, and the read timeout goes back to
 * 2000 ms after every exchange.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuBusyException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.IgnoreException;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbIrp;
import javax.usb.UsbPipe;
import javax.usb.UsbServices;

public class DispositivoEcuUsbHid implements DispositivoEcu {

	private boolean bootloaderMode = false;
	private UsbPipe writePipe;
	private UsbPipe readPipe;
	private UsbInterface iface;
	/**
	 * Time of the last command that passed the error check; together with erro it sets the
	 * 2-second refusal window.
	 */
	private long ultimoComandoEnviado;
	private boolean erro = false;
	/**
	 * Read timeout in ms for each response; setTimeout affects only the next exchange, because
	 * every exchange resets it to 2000.
	 */
	private int timeout = 2000;
	private UsbDevice device;
	
	@Override
	public void conectar(UsbDevice device) throws Exception {
		
		// With no device given, the first supported device found on the USB tree is used.
		if(device == null) {
			UsbServices services = UsbHostManager.getUsbServices();        
	        device = findDevice(services.getRootUsbHub());
	        if(device == null)
	        	throw new UsbException("Dispositivo não está conectado ao computador");
		}
		
		UsbConfiguration configuration = device.getActiveUsbConfiguration(); 
		if(configuration == null) {
			throw new EcuBusyException(); 
		}
		iface = (UsbInterface) configuration.getUsbInterfaces().get(0);
		
		UsbEndpoint writeEndPoint = null;
		UsbEndpoint readEndPoint = null;
				
		@SuppressWarnings("unchecked")
		List<Object> listRaw = iface.getUsbEndpoints();
		List<UsbEndpoint> endpoints = listRaw.stream().map(o -> (UsbEndpoint)o).collect(Collectors.toList());
		
		// Keeps an IN endpoint for reading and an OUT endpoint for writing, and stops as soon as
		// both are found.
		for(UsbEndpoint endpoint : endpoints) {
			switch (endpoint.getDirection()) {
			case UsbConst.ENDPOINT_DIRECTION_IN:
				readEndPoint = endpoint;
				break;
			case UsbConst.ENDPOINT_DIRECTION_OUT:
				writeEndPoint = endpoint;
				break;
			}
			
			if(writeEndPoint != null && readEndPoint != null)
				break;
		}
		
		if(writeEndPoint == null || readEndPoint == null)
			throw new UsbException("Endpoint não localizado");
		    	
		// Fixed pauses totalling 800 ms separate the claim, the pipe lookup and the opening of
		// each pipe.
		Thread.sleep(200);
		
		// A policy that returns true asks javax.usb to force the claim; an interface still claimed
		// after liberar(false) is reused as it is.
		if(!iface.isClaimed())
			iface.claim(usbInterface -> true);  
    	
    	Thread.sleep(200);
    	
    	writePipe = writeEndPoint.getUsbPipe();
		readPipe = readEndPoint.getUsbPipe();
		
		Thread.sleep(200);
		
		writePipe.open();
		
		Thread.sleep(100);
		
		readPipe.open();
		
		Thread.sleep(100);
		
		this.device = device;
		
		sincronizar();
	}
	
	public void sincronizar() {
		
	}

	@Override
	public void enviarComandoSemResposta(byte[] comando) throws Exception {
		// A null criterion skips all reading, so only the write happens and an empty array comes
		// back.
		enviarComando(comando, null);
	}

	@Override
	public byte[] enviarComando(byte[] comando) throws Exception {
		// A criterion that always returns false stops after the first response, and that response
		// is returned.
		return enviarComando(comando, (r, p) -> {
			return false;
		})[0];
	}

	@Override
	public synchronized byte[][] enviarComando(byte[] comando, ComandoEcuCriterio criterio) throws Exception {
		
		// Reconnects by searching the bus, so after liberar the next command reopens the pipes on
		// the first matching device.
		if(writePipe == null || !writePipe.isOpen())
			conectar(null);
		
    	long tempoAtual = System.currentTimeMillis();
    	long diferencaTempo = tempoAtual - ultimoComandoEnviado;
    	
    	// Within 2000 ms of a failed command, calls throw IgnoreException without touching the
    	// bus: after a failure at 0 ms, a call at 1500 ms is refused and a call at 2100 ms goes
    	// through.
    	if(erro && diferencaTempo < 2000)
    		throw new IgnoreException();
    		
    	erro = false;
    	ultimoComandoEnviado = tempoAtual;
		
		List<byte[]> respostas = new ArrayList<>();
		
		try {	        
	        // Only whole 64-byte blocks are sent: a 128-byte command goes out as two reports, and
	        // each has 1000 ms to complete before its submissions are aborted.
	        int qtdComandos = comando.length / 64;
	        for(int i=0; i < qtdComandos; i++) {
		        byte[] comandoEnviar = new byte[64];
		        System.arraycopy(comando, 64 * i, comandoEnviar, 0, 64);
		        
		        escreverSaida("TX", comandoEnviar);
		        UsbIrp irpWrite = this.writePipe.asyncSubmit(comandoEnviar);  

		        irpWrite.waitUntilComplete(1000);
		        
		        if(!irpWrite.isComplete()) {
		        	writePipe.abortAllSubmissions();
		        	throw new UsbException("Tempo esgotado ao enviar comando");
		        }
		        
		        if(irpWrite.isUsbException())
		        	throw irpWrite.getUsbException();
	        }
	        
	        if(criterio != null) {
		        
	        	final UsbPipe finalReadPipe = readPipe;
		        // Given to the criterion for follow-up writes and reads on the same pipes; these
		        // block, and are neither logged nor added to the returned responses.
		        ComandoEcuCriterioParametro param = new ComandoEcuCriterioParametro() {
		        	
		        	private boolean resetarTimeout;
		        	
		        	@Override
		        	public void escrever(byte[] comando) throws Exception {
		        		writePipe.syncSubmit(comando);
		        	}

		        	@Override
		        	public byte[] ler() throws Exception {		        		
		        		byte[] resposta = new byte[64];
		        		finalReadPipe.syncSubmit(resposta);  
		        		return resposta;
		        	}

					@Override
					public void setResetarTimeout(boolean resetarTimeout) {
						this.resetarTimeout = resetarTimeout;
					}

					@Override
					public boolean getResetarTimeout() {
						return resetarTimeout;
					}
				};
				
	        	boolean continuar = true;
	        	long inicio = System.currentTimeMillis();
	        	
	        	while(continuar) {
	        		byte[] resposta = new byte[64];
		        	UsbIrp irpResp = readPipe.asyncSubmit(resposta);
		        	// If a read is still incomplete after timeout ms, pending reads are aborted
		        	// and an exception is thrown.
		        	irpResp.waitUntilComplete(timeout);
		        	
		        	if(irpResp.isComplete()) {
		        		// An all-zero report shows a message asking the user to reconnect and
		        		// disconnects through ComunicadorEcu.
		        		if(Arrays.equals(resposta, new byte[resposta.length])) {
		        			SwingUtilities.invokeLater(() -> {
		        				JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Desconecte e conecte o dispostivo novamente!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
		        			});
		        			ComunicadorEcu.getCurrentInstance().desconectarDisposivo();
		        		}
		        	} else {
		        		readPipe.abortAllSubmissions();
		        		throw new UsbException("Tempo esgotado aguardando resposta");
		        	}
		        	
			        if(irpResp.isUsbException())
			        	throw irpResp.getUsbException();
			        
			        respostas.add(resposta);
			        escreverSaida("RX", resposta);
			        
			        continuar = criterio.verificar(resposta, param);
			        
			        // The flag stays as the criterion left it; while it is true, the 60-second
			        // limit restarts on every response.
			        if(param.getResetarTimeout())
			        	inicio = System.currentTimeMillis();
			        
			        long duracao = System.currentTimeMillis() - inicio;
			        
			        // If the criterion keeps asking for more reports for over 60 s without a
			        // reset, the exchange fails with EcuErrorResultException.
			        if(continuar && duracao > 60000)
			        	throw new EcuErrorResultException();
	        	}
	        }
		}
		catch (Exception ex) {
			// A failure restores the default timeout and sets erro, which starts the 2-second
			// refusal, then rethrows.
			timeout=2000;
			erro = true;
			throw ex;
		}
		
		timeout=2000;
		return respostas.toArray(new byte[0][]);
	}

	@Override
	public synchronized void esvaziarBuffers() {
		try {
			if(readPipe != null)
				readPipe.abortAllSubmissions();
		}catch (Exception e) { e.printStackTrace(); }
		
		try {
			if(writePipe != null)
				writePipe.abortAllSubmissions();
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void liberar(boolean release) {
		esvaziarBuffers();
		
		try {
			if(readPipe != null) {
				readPipe.close();
				readPipe = null;
			}
		}catch (Exception e) { e.printStackTrace(); }
		
		try {
			if(writePipe != null) {
				writePipe.close();
				writePipe = null;
			}
		}catch (Exception e) { e.printStackTrace(); }
		
		try {
			if(release && iface != null) {
				iface.release();
				iface = null;
			}
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public boolean isDispositivoEstaConectado() throws Exception {
		UsbServices services = UsbHostManager.getUsbServices();        
        return findDevice(services.getRootUsbHub()) != null;
	}
	
	/**
	 * Prints each report to standard output: printable ASCII 0x20–0x7E as the character, other
	 * bytes as two hex digits, so -1 prints as FF.
	 */
	private void escreverSaida(String tipo, byte[] dados) {
		System.out.print(tipo + " >>> ");
		
		for(int i=0; i<dados.length; i++) {
			if(dados[i] >= 0x20 && dados[i] <= 0x7E)
				System.out.printf(" %c ", dados[i]);
			else
				System.out.printf("%02X ", dados[i]);
		}
		System.out.println();
	}
	
	/**
	 * Searches hubs depth-first and returns the first device whose vendor and product ids match a
	 * supported pair, or null.
	 */
	static UsbDevice findDevice(UsbHub hub) {
		@SuppressWarnings("unchecked")
		List<Object> listRaw = hub.getAttachedUsbDevices();
		List<UsbDevice> listDevices = listRaw.stream().map(o -> (UsbDevice)o).collect(Collectors.toList());
		
		for(UsbDevice device : listDevices) {
			UsbDeviceDescriptor desc = device.getUsbDeviceDescriptor();
            // The ids are shorts because idVendor and idProduct return signed shorts, and 0xFFFE as
            // an int would never match.
            if((desc.idVendor() == ComunicadorEcu.VENDOR_ID || desc.idVendor() == (short)0x3042) && 
            		(desc.idProduct() == ComunicadorEcu.BOOTLOAD_ID_1 ||
            		desc.idProduct() == ComunicadorEcu.BOOTLOAD_ID_2 ||
            		desc.idProduct() == ComunicadorEcu.PRODUCT_ID_1 ||
            		desc.idProduct() == ComunicadorEcu.PRODUCT_ID_2))
                return device;
            
            if(desc.idVendor() == ComunicadorEcu.VENDOR_ID_OIT && desc.idProduct() == ComunicadorEcu.PRODUCT_ID_IOT)
                return device;
            
            if(device.isUsbHub()) {
                device = findDevice((UsbHub) device);
                if(device != null)
                	return device;
            }
		}
		return null;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean isBootloaderMode() {
		return bootloaderMode;
	}

	@Override
	public void setBootloaderMode(boolean bootloaderMode) {
		this.bootloaderMode = bootloaderMode;
	}

	public UsbDevice getDevice() {
		return device;
	}
	
}
