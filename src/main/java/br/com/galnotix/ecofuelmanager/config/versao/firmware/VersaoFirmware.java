/*
 * Holds the version number and expected SHA-1 hashes of one ECU firmware release, parsed from a
 * pipe-separated line, and derives the names of its package and notes file. Development models
 * carry three hashes (OLED, TFT, TFT image), while the other models carry a monitor hash and an
 * optional image hash.
 */
package br.com.galnotix.ecofuelmanager.config.versao.firmware;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;

import java.io.File;
import java.io.IOException;

public class VersaoFirmware {

	private ModeloECU modeloECU;
	
	private int versaoFirmware;
			
	private String sha1BinMonitor;
	private String sha1BinImg;
	
	private String sha1BinOled;
	private String sha1BinTft;
	private String sha1BinImgTft;
	
	public VersaoFirmware(String conteudo, ModeloECU modeloECU){
		
		// Set before the early return, so the image hash is empty rather than null even for blank
		// content; the other hashes stay null and the version stays 0.
		this.sha1BinImg = "";
		
		this.modeloECU = modeloECU;
		
		if(conteudo == null || conteudo.trim().equals("")){
			return;
		}
		
		// The pipe is escaped because split takes a regex. Trailing empty fields are dropped, so
		// 12|abc| gives two items and the image hash stays empty.
		String[] itens = conteudo.split("\\|");
		
		switch(modeloECU){
		case ECOFUEL_DESENVOLVIMENTO_OLED:
		case ECOFUEL_DESENVOLVIMENTO_TFT:
			// Development lines need four fields; fewer throw ArrayIndexOutOfBoundsException, and
			// a non-numeric version throws NumberFormatException.
			this.versaoFirmware = Integer.parseInt(itens[0]);
			this.sha1BinOled = itens[1];
			this.sha1BinTft = itens[2];
			this.sha1BinImgTft = itens[3];
			break;
		default:
			this.versaoFirmware = Integer.parseInt(itens[0]);
			this.sha1BinMonitor = itens[1];
			if(itens.length >= 3){
				this.sha1BinImg = itens[2];
			}			
			break;
		}
		
	}
	
	/**
	 * Models not listed here get an empty name.
	 */
	public String getNomeArquivoZip(){
		
		String retorno = "";
		
		switch(modeloECU){
		case ECOFUEL_DESENVOLVIMENTO_OLED:
		case ECOFUEL_DESENVOLVIMENTO_TFT:
			retorno = String.format("galnotix_firmware_ecodev_%03d.zip", this.versaoFirmware);
			break;
		case ECOFUEL_MONITOR_OLED:
		case ECOFUEL_MONITOR_LCD:
		case ECOFUEL_USB_CAN:
			retorno = String.format("galnotix_firmware_ecofuel1_%03d.zip", this.versaoFirmware);
			break;
		default:
			break;
		}

		return retorno;
		
	}
	
	/**
	 * The version is zero-padded to three digits, so version 7 appears as 007 in the name.
	 */
	public File getArquivoAtualizacoesPdf() throws IOException {
		File dirFirm = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
		return new File(dirFirm, String.format("galnotix_ecofuel_%03d.pdf", this.versaoFirmware));
	}
	
	public ModeloECU getModeloECU(){
		return modeloECU;
	}
	
	public int getVersaoFirmware(){
		return versaoFirmware;
	}
	
	public String getSha1BinMonitor(){
		return sha1BinMonitor;
	}
	
	public String getSha1BinImg(){
		return sha1BinImg;
	}
	
	public String getSha1BinOled() {
		return sha1BinOled;
	}

	public String getSha1BinTft() {
		return sha1BinTft;
	}

	public String getSha1BinImgTft() {
		return sha1BinImgTft;
	}

}
