/*
 * Holds what is known about one device found on the CAN network: its serial bytes, board id,
 * current and available firmware versions, and whether it is a monitor. The monitor flag changes
 * how the serial number and the product code are read.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;

public class DispositivoRedeCan {

	private ModuloCan moduloCan;
	private byte numSerieHi;
	private byte numSerieLo;
	private int idPlaca;
	private int versaoSofware;
	private int versaoDisponivel;
	private char bootloader;
	private char replicando;
	private boolean monitor;
	private ModeloECU modeloECU;
	private String numeroSerieMonitor;
	
	/**
	 * A monitor returns its stored serial; other devices format the module id, board id and the
	 * two serial bytes as hex, so 3, 1, 0x12 and 0x34 give "0301-1234".
	 */
	public String getNumeroSerieFormatado() {
		if(monitor)
			return numeroSerieMonitor;
		
		return String.format("%02X%02X-%02X%02X", moduloCan.getId(), idPlaca, numSerieHi, numSerieLo);
	}
	
	public String getVersaoSoftwareFormatado() {
		// Versions are stored multiplied by 100, so 123 gives "v1.23"; the replace keeps a dot in
		// locales whose decimal sign is a comma.
		return String.format("v%.02f", versaoSofware / 100f).replace(',', '.');
	}
	
	public String getVersaoDisponivelFormatado() {
		return String.format("v%.02f", versaoDisponivel / 100f).replace(',', '.');
	}
	
	public void setCodigoProduto(int codigo) {
		this.moduloCan = ModuloCan.getById(codigo);
	}
	
	/**
	 * A monitor reports its ECU model code and any other device its CAN module id; both give 0
	 * when the matching object is missing.
	 */
	public int getCodigoProduto() {
		
		if(monitor) {
			if(modeloECU == null)
				return 0;
			
			return modeloECU.getCodigo();
		}		
		else {
			if(moduloCan == null)
				return 0;
			
			return moduloCan.getId();
		}
	}
	
	public int getNumSerie() {
		// Masks both bytes to unsigned before combining them, so hi 0x01 and lo 0xFF give 511
		// rather than a negative value.
		return (numSerieLo & 0xFF) + ((numSerieHi & 0xFF) * 256);
	}
	
	public ModuloCan getModuloCan() {
		return moduloCan;
	}
	public void setModuloCan(ModuloCan moduloCan) {
		this.moduloCan = moduloCan;
	}
	public byte getNumSerieHi() {
		return numSerieHi;
	}
	public void setNumSerieHi(byte numSerieHi) {
		this.numSerieHi = numSerieHi;
	}
	public byte getNumSerieLo() {
		return numSerieLo;
	}
	public void setNumSerieLo(byte numSerieLo) {
		this.numSerieLo = numSerieLo;
	}
	public int getIdPlaca() {
		return idPlaca;
	}
	public void setIdPlaca(int idPlaca) {
		this.idPlaca = idPlaca;
	}
	public int getVersaoSofware() {
		return versaoSofware;
	}
	public void setVersaoSofware(int versaoSofware) {
		this.versaoSofware = versaoSofware;
	}
	public int getVersaoDisponivel() {
		return versaoDisponivel;
	}
	public void setVersaoDisponivel(int versaoDisponivel) {
		this.versaoDisponivel = versaoDisponivel;
	}
	public char getBootloader() {
		return bootloader;
	}
	public void setBootloader(char bootloader) {
		this.bootloader = bootloader;
	}
	public char getReplicando() {
		return replicando;
	}
	public void setReplicando(char replicando) {
		this.replicando = replicando;
	}
	public boolean isMonitor() {
		return monitor;
	}
	public void setMonitor(boolean monitor) {
		this.monitor = monitor;
	}
	public ModeloECU getModeloECU() {
		return modeloECU;
	}
	public void setModeloECU(ModeloECU modeloECU) {
		this.modeloECU = modeloECU;
	}

	public String getNumeroSerieMonitor() {
		return numeroSerieMonitor;
	}

	public void setNumeroSerieMonitor(String numeroSerieMonitor) {
		this.numeroSerieMonitor = numeroSerieMonitor;
	}
	
	
}
