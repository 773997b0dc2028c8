/*
 * Checks firmware files before use in two stages per file. The external stage hashes the whole
 * file with SHA-1 and compares the result with the hash in the version record. The internal stage
 * recomputes the hash that the file carries on its own last line. Each overload covers one product
 * set and runs all its external checks before any internal one. The first mismatch throws
 * EcuArquivoCorrompidoException naming the file, and the files after it are not checked.
 */
package br.com.galnotix.ecofuelmanager.config.versao.firmware;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.mapa.GeradorSHA1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ValidaArquivosFirmware {

	private VersaoFirmware versaoFirmware;
	private VersaoFirmwareCan versaoFirmwareCan;
	
	/**
	 * Pair this constructor with the two- and three-file overloads; the CAN record stays null
	 * here.
	 */
	public ValidaArquivosFirmware(VersaoFirmware versaoFirmware) {
		this.versaoFirmware = versaoFirmware;
	}
	
	/**
	 * Pair this constructor with the six-argument overload, the only one that reads the CAN
	 * record.
	 */
	public ValidaArquivosFirmware(VersaoFirmwareCan versaoFirmwareCan){
		this.versaoFirmwareCan = versaoFirmwareCan;
	}

	public void validarArquivosVersao(File fileBinMonitor, File fileBinImg) throws NoSuchAlgorithmException, IOException, EcuArquivoCorrompidoException {

		this.verificarSha1Externo(fileBinMonitor, this.versaoFirmware.getSha1BinMonitor());
		this.verificarSha1Interno(fileBinMonitor);
		// The image file is optional for this product set; when it is null, only the monitor file
		// is checked.
		if(fileBinImg != null){
			this.verificarSha1Externo(fileBinImg, this.versaoFirmware.getSha1BinImg());
			this.verificarSha1Interno(fileBinImg);
		}		

	}

	public void validarArquivosVersao(File fileBinOled, File fileBinTft, File fileBinImgTft) throws NoSuchAlgorithmException, IOException, EcuArquivoCorrompidoException {
		
		this.verificarSha1Externo(fileBinOled, this.versaoFirmware.getSha1BinOled());
		this.verificarSha1Externo(fileBinTft, this.versaoFirmware.getSha1BinTft());
		this.verificarSha1Externo(fileBinImgTft, this.versaoFirmware.getSha1BinImgTft());
		
		this.verificarSha1Interno(fileBinOled);
		this.verificarSha1Interno(fileBinTft);
		this.verificarSha1Interno(fileBinImgTft);
		
	}
	
	public void validarArquivosVersao(File fileBinGas, File fileBinGasP2, File fileBinSpeed, File fileBinSpeedP2, File fileBinWideband49, boolean nada) throws NoSuchAlgorithmException, IOException, EcuArquivoCorrompidoException {
		
		this.verificarSha1Externo(fileBinGas, this.versaoFirmwareCan.getSha1BinGas());		
		this.verificarSha1Externo(fileBinSpeed, this.versaoFirmwareCan.getSha1BinSpeed());
		this.verificarSha1Externo(fileBinWideband49, this.versaoFirmwareCan.getSha1BinWideband49());
					
		this.verificarSha1Interno(fileBinGas);
		this.verificarSha1Interno(fileBinSpeed);
		this.verificarSha1Interno(fileBinWideband49);
		// The CAN record has no hash for the second-board files, so they get only the internal
		// check, and only when they are given.
		if(fileBinGasP2 != null){
			this.verificarSha1Interno(fileBinGasP2);
		}
		if(fileBinSpeedP2 != null){
			this.verificarSha1Interno(fileBinSpeedP2);
		}
		
	}
	
	private void verificarSha1Externo(File arquivo, String sha1) throws IOException, NoSuchAlgorithmException, EcuArquivoCorrompidoException {
		
		String sha1Gerado = "";
		
		boolean arquivoExiste = arquivo.exists();
		if(arquivoExiste){
			sha1Gerado = GeradorSHA1.getSHA1FromFile(arquivo);
		}
		
		// A missing file and a hash mismatch fail the same way. The comparison is exact and
		// case-sensitive, and a null expected hash always fails.
		if(!arquivoExiste || !sha1Gerado.equals(sha1)){
			throw new EcuArquivoCorrompidoException(String.format("Arquivo:  %s corrompido.", arquivo.getName()));
		}
		
	}
	
	private void verificarSha1Interno(File arquivo) throws IOException, NoSuchAlgorithmException, EcuArquivoCorrompidoException {
		
		List<String> linhas = new ArrayList<String>();
		
		try (BufferedReader reader = new BufferedReader(new FileReader(arquivo))){
			String linha;
			while((linha = reader.readLine()) != null) {
				linhas.add(linha);
			}
		}
		
		String dadosHex = linhas.get(0);
		
		StringBuilder conteudo = new StringBuilder();
		
		// The hashed text is the data lines (1 through size−2) joined with CRLF, followed by the
		// header. For lines H, A, B, S it hashes A\r\nB followed by H and expects S. readLine
		// strips line endings, so the file's own line breaks do not change the result.
		int posMaxConteudo = linhas.size() - 2;
		
		for (int i = 1; i <= posMaxConteudo; i++) {
			if(i > 1){
				conteudo.append("\r\n");
			}
			conteudo.append(linhas.get(i));
		}
		
		String hashHex =  linhas.get(linhas.size() - 1);
		
		String hashGerado = GeradorSHA1.getSHA1(conteudo.toString() + dadosHex);
		
		if(!hashGerado.equals(hashHex)){
			throw new EcuArquivoCorrompidoException(String.format("Arquivo:  %s corrompido.", arquivo.getName()));
		}
		
	}
	
	@SuppressWarnings("unused")
	private void validarDadosHex(File arquivo) throws IOException {
		
		String linha;
		try (BufferedReader reader = new BufferedReader(new FileReader(arquivo))){
			linha = reader.readLine();
		}
		
		String constanteFixa = linha.substring(0, 12);
		String modelo = linha.substring(12, 14);
	
		if(!constanteFixa.equals("50414E444F4F")){
			
		}
		
		if(!modelo.equals("")){
			
		}
		
	}
	
}
