/*
 * Holds the versions and expected SHA-1 hashes of the three CAN module firmwares. They are parsed
 * from a pipe-separated line of three version numbers followed by three hashes, in the same order:
 * gas, speed, wideband.
 */
package br.com.galnotix.ecofuelmanager.config.versao.firmware;

public class VersaoFirmwareCan {
	
	private int versaoGas;
	private int versaoSpeed;
	private int versaoWideband49;
	
	private String sha1BinGas;	
	private String sha1BinSpeed;
	private String sha1BinWideband49;
	
	public VersaoFirmwareCan(String conteudo){
		
		// Blank content, or a line with fewer than six fields, leaves every version at 0 and every
		// hash null. Fields beyond the sixth are ignored.
		if(conteudo == null || conteudo.trim().equals("")){
			return;
		}
		
		String[] itens = conteudo.split("\\|");
		if (itens.length >= 6) {
			this.versaoGas = Integer.parseInt(itens[0]);
			this.versaoSpeed = Integer.parseInt(itens[1]);
			this.versaoWideband49 = Integer.parseInt(itens[2]);
			this.sha1BinGas = itens[3];
			this.sha1BinSpeed = itens[4];
			this.sha1BinWideband49 = itens[5];

		}
		
	}
	
	/**
	 * The package name is fixed and does not depend on any version.
	 */
	public String getNomeArquivoZip(){
		return "wogen_ecofuel_can.zip";
	}

	public int getVersaoGas() {
		return versaoGas;
	}

	/**
	 * The setters let a caller replace parsed values after construction.
	 */
	public void setVersaoGas(int versaoGas) {
		this.versaoGas = versaoGas;
	}

	public int getVersaoSpeed() {
		return versaoSpeed;
	}

	public void setVersaoSpeed(int versaoSpeed) {
		this.versaoSpeed = versaoSpeed;
	}

	public int getVersaoWideband49() {
		return versaoWideband49;
	}

	public void setVersaoWideband49(int versaoWideband49) {
		this.versaoWideband49 = versaoWideband49;
	}

	public String getSha1BinGas() {
		return sha1BinGas;
	}

	public void setSha1BinGas(String sha1BinGas) {
		this.sha1BinGas = sha1BinGas;
	}

	public String getSha1BinSpeed() {
		return sha1BinSpeed;
	}

	public void setSha1BinSpeed(String sha1BinSpeed) {
		this.sha1BinSpeed = sha1BinSpeed;
	}

	public String getSha1BinWideband49() {
		return sha1BinWideband49;
	}

	public void setSha1BinWideband49(String sha1BinWideband49) {
		this.sha1BinWideband49 = sha1BinWideband49;
	}	
	
}
