/*
 * Reads firmware files from the configured firmware directory and turns their hex text into byte
 * images ready to write. Each file has a header line that gives a start value and an end value in
 * hex, then data lines of hex byte pairs, then a final line that the loaders skip. The two flat
 * loaders pick a file by ECU model, or by CAN module and board version. They place the decoded
 * bytes in a 16 MiB buffer and record the address range and a byte-sum checksum. The paged loader
 * lays its bytes out in 512-byte pages instead, and the getters hold real values only after the
 * matching load call.
 */
package br.com.galnotix.ecofuelmanager.config.versao.firmware;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArquivosFirmwareLoader {

	private ModeloECU modeloECU;
	private ModuloCan moduloCan;
	private int versaoFirmware;
	private int versaoPlaca;
	
	/**
	 * Start and end address from the header, set by the flat loaders; the end address is recorded
	 * but not used to bound the copy.
	 */
	private int enderecoInicial;
	private int enderecoFinal;
	
	/**
	 * Sum of the unsigned values of the bytes placed by the last flat load; a long holds 2^24 ×
	 * 255 without overflow.
	 */
	private long checksum;
	
	/**
	 * First and last page from the image header, set by carregarImagem; only the last page sets
	 * the size of the result.
	 */
	private int paginaInicial;
	private int paginaFinal;
	
	/**
	 * Use for ECU firmware and images. moduloCan stays null here, and switching on it in
	 * carregarConteudoCan would throw NullPointerException.
	 */
	public ArquivosFirmwareLoader(ModeloECU modeloECU, int versaoFirmware) {
		this.modeloECU = modeloECU;
		this.versaoFirmware = versaoFirmware;
	}
	
	/**
	 * Use for CAN module firmware. modeloECU stays null here, so only carregarConteudoCan applies.
	 */
	public ArquivosFirmwareLoader(ModuloCan moduloCan, int versaoFirmware, int versaoPlaca) {
		this.moduloCan = moduloCan;
		this.versaoFirmware = versaoFirmware;
		this.versaoPlaca = versaoPlaca;		
	}
	
	public byte[] carregarConteudo() throws IOException {
		
		File arq = this.selecionarArquivo();		
		List<String> linhas = new ArrayList<String>();		
		try (BufferedReader reader = new BufferedReader(new FileReader(arq))){
			String linha;
			while((linha = reader.readLine()) != null) {
				linhas.add(linha);
			}
		}
		
		// Header columns 20–27 and 28–35 each hold eight hex digits. A header shorter than 36
		// characters throws StringIndexOutOfBoundsException.
		this.enderecoInicial = Integer.parseInt(linhas.get(0).substring(20, 28), 16);
		this.enderecoFinal = Integer.parseInt(linhas.get(0).substring(28, 36), 16);
		
		int qtdLinhasDados = linhas.size() - 2;
		List<Byte> conteudoArquivo = new ArrayList<Byte>();	
		
		for (int j = 1; j <= qtdLinhasDados; j++) {			
			char[] letras = linhas.get(j).toCharArray();
			for (int i = 0; i < letras.length; i+=2) {
				// Each pair is read with its two digits swapped, so the text 1A yields 0xA1 (161).
				// A line of odd length fails on the missing second digit.
				int valor = Integer.parseInt(String.valueOf(letras[i+1]) + String.valueOf(letras[i]), 16);
				conteudoArquivo.add((byte)valor);
			}
		}
		
		this.checksum = 0;		
		// The buffer is 2^24 bytes, pre-filled with 0xFF, so every address outside the file's
		// range holds 0xFF.
		byte[] conteudo = new byte[16777216];
		for (int i = 0; i < conteudo.length; i++) {
			conteudo[i] = (byte)0xFF;
		}
		
		int qtdConteudo = conteudoArquivo.size();
		// Bytes are stored in reverse file order from the start address. With file bytes 01 02 03
		// and start 0x100, address 0x100 gets 03 and 0x102 gets 01, and the checksum is 6. A start
		// address plus byte count beyond 2^24 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < qtdConteudo; i++) {
			conteudo[enderecoInicial + i] = conteudoArquivo.get(qtdConteudo - 1 - i);
			this.checksum += (conteudo[enderecoInicial + i] & 0xFF);
		}
		
		return conteudo;
		
	}
	
	/**
	 * Same decoding, placement and checksum as carregarConteudo; only the way the file is chosen
	 * differs.
	 */
	public byte[] carregarConteudoCan() throws IOException {
		
		File arq = this.selecionarArquivoCan();	
		List<String> linhas = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(arq))) {
			String linha;
			while ((linha = reader.readLine()) != null) {
				linhas.add(linha);
			}
		}

		this.enderecoInicial = Integer.parseInt(linhas.get(0).substring(20, 28), 16);
		this.enderecoFinal = Integer.parseInt(linhas.get(0).substring(28, 36), 16);

		int qtdLinhasDados = linhas.size() - 2;
		List<Byte> conteudoArquivo = new ArrayList<Byte>();

		for (int j = 1; j <= qtdLinhasDados; j++) {
			char[] letras = linhas.get(j).toCharArray();
			for (int i = 0; i < letras.length; i += 2) {
				int valor = Integer.parseInt(String.valueOf(letras[i + 1]) + String.valueOf(letras[i]), 16);
				conteudoArquivo.add((byte) valor);
			}
		}

		this.checksum = 0;
		byte[] conteudo = new byte[16777216];
		for (int i = 0; i < conteudo.length; i++) {
			conteudo[i] = (byte) 0xFF;
		}

		int qtdConteudo = conteudoArquivo.size();
		for (int i = 0; i < qtdConteudo; i++) {
			conteudo[enderecoInicial + i] = conteudoArquivo.get(qtdConteudo - 1 - i);
			this.checksum += (conteudo[enderecoInicial + i] & 0xFF);
		}

		return conteudo;

	}
	
	public byte[][] carregarImagem() throws IOException {
		
		File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
		
		File arq = null;
		// The development TFT model has its own image file, and every other model shares one file.
		switch (modeloECU) {
		case ECOFUEL_DESENVOLVIMENTO_TFT:
			arq = new File(dir, String.format("galnotix_image_ecodev_tft_%03d.bin", versaoFirmware));
			break;
		default:
			arq = new File(dir, String.format("galnotix_image_eco2_%03d.bin", versaoFirmware));
			break;
		}
		
		List<String> linhas = new ArrayList<String>();
		
		try (BufferedReader reader = new BufferedReader(new FileReader(arq))){
			String linha;
			while((linha = reader.readLine()) != null) {
				linhas.add(linha);
			}
		}
		
		this.paginaInicial = Integer.parseInt(linhas.get(0).substring(20, 28), 16);
		this.paginaFinal = Integer.parseInt(linhas.get(0).substring(28, 36), 16);
		
		int qtdLinhasDados = linhas.size() - 2;
		List<Byte> conteudoArquivo = new ArrayList<Byte>();
		
		for (int j = 1; j <= qtdLinhasDados; j++) {			
			char[] letras = linhas.get(j).toCharArray();
			for (int i = 0; i < letras.length; i+=2) {
				// Unlike the flat loaders, this keeps each hex pair in written order, so 1A yields
				// 0x1A.
				int valor = Integer.parseInt(String.valueOf(letras[i]) + String.valueOf(letras[i+1]), 16);
				conteudoArquivo.add((byte)valor);
			}
		}
		
		// One 512-byte row per page from 0 to paginaFinal, all set to 0xFF. Page 0, page 9 and
		// pages 265–4089 are never written and keep that fill.
		byte[][] conteudo = new byte[paginaFinal + 1][512];
		for(int pag = 0; pag <= paginaFinal; pag++){
			for(int pos = 0; pos < 512; pos++){
				conteudo[pag][pos] = (byte)0xFF;
			}
		}
		
		conteudoArquivo.size();
		
		// File bytes fill pages 1–8, then 10–264, then 4090 to paginaFinal, in that order. With
		// paginaFinal 4095 that is 269 pages, or 137,728 bytes. A shorter file throws
		// IndexOutOfBoundsException, and a paginaFinal below 264 fails on the array index.
		int posArq = 0;		
		for(int pag = 1; pag <= 8; pag++){
			for(int pos = 0; pos < 512; pos++){
				conteudo[pag][pos] = conteudoArquivo.get(posArq++);
			}
		}		
		for(int pag = 10; pag <= 264; pag++){
			for(int pos = 0; pos < 512; pos++){
				conteudo[pag][pos] = conteudoArquivo.get(posArq++);
			}
		}
		for(int pag = 4090; pag <= paginaFinal; pag++){
			for(int pos = 0; pos < 512; pos++){
				conteudo[pag][pos] = conteudoArquivo.get(posArq++);
			}
		}
		
		return conteudo;
		
	}
	
	private File selecionarArquivo() throws IOException {
		
		File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
		
		String modelo = null;
		String nome = "galnotix_firm_eco%s_%03d.bin";
		String nomeDev = "galnotix_firm_ecodev_%s_%03d.bin";
		
		// Monitor and USB-CAN models share one name pattern; the two development models use the
		// development pattern with their display type inserted.
		switch(modeloECU){
		case ECOFUEL_MONITOR_OLED:
		case ECOFUEL_MONITOR_LCD:
		case ECOFUEL_USB_CAN:
			modelo = "1_monitor";
			break;
		case ECOFUEL_DESENVOLVIMENTO_OLED: 
			nome = nomeDev;
			modelo = "oled";
			break;
		case ECOFUEL_DESENVOLVIMENTO_TFT:
			nome = nomeDev;
			modelo = "tft";
			break;
		default:
			break;
		}
		
		return new File(dir, String.format(nome, modelo, this.versaoFirmware));
		
	}
	
	private File selecionarArquivoCan() throws IOException {

		File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
		String nomeArquivo = null;
		switch (moduloCan) {
		case GAS:			
			// Boards above version 20 take the variant with a 2 in its name for the gas and speed
			// modules; the wideband module has one file for every board.
			if(versaoPlaca > 20){
				nomeArquivo = "wogen_ecofuel_ecu2_%03d.bin";
			}else{
				nomeArquivo = "wogen_ecofuel_ecu_%03d.bin";
			}			
			break;
		case SPEED:	
			if(versaoPlaca > 20){
				nomeArquivo = "wogen_ecofuel_speed2_%03d.bin";
			}else{
				nomeArquivo = "wogen_ecofuel_speed_%03d.bin";
			}			
			break;
		case WIDEBAND49:
			nomeArquivo = "wogen_ecofuel_leanburn_%03d.bin";
			break;
		default:
			break;
		}

		return new File(dir, String.format(nomeArquivo, this.versaoFirmware));

	}
	
	/**
	 * Holds a value only after carregarConteudo or carregarConteudoCan has run; before that it is
	 * zero.
	 */
	public int getEnderecoInicial(){
		return this.enderecoInicial;
	}
	
	public int getEnderecoFinal(){
		return this.enderecoFinal;
	}
	
	public long getChecksum() {
		return this.checksum;
	}
	
	public int getPaginaInicial(){
		return this.paginaInicial;
	}
	
	public int getPaginaFinal(){
		return this.paginaFinal;
	}

}
