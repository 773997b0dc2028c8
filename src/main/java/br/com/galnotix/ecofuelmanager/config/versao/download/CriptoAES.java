package br.com.galnotix.ecofuelmanager.config.versao.download;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/GCM of the definition files of the update host (ecomanager.txt,
 * galnotix_firmware_*.txt, wogen_ecofuel_can.txt, manuais.txt). A file is the 12-byte IV followed
 * by the cipher text and its 16-byte tag, so an altered or cut file fails in decode instead of
 * giving wrong text. The files of the update host are made with encode.
 */
public class CriptoAES {

	private static final String ALGORITMO = "AES/GCM/NoPadding";
	private static final int TAMANHO_IV = 12;
	private static final int TAMANHO_TAG_BITS = 128;

	private static final byte[] CHAVE = HexFormat.of().parseHex("4f4e5c17c728d17dad06a855978d4e838c0467f5e419fd7233c3f322b74295b6");

	public byte[] encode(byte[] conteudo) throws GeneralSecurityException {
		return cifrar(CHAVE, conteudo);
	}

	public byte[] decode(byte[] conteudo) throws GeneralSecurityException {
		return decifrar(CHAVE, conteudo);
	}

	public String bytesToString(byte[] conteudo) {
		return new String(conteudo, StandardCharsets.UTF_8);
	}

	/**
	 * A new random IV on every call: the same text never gives the same bytes twice.
	 */
	static byte[] cifrar(byte[] chave, byte[] conteudo) throws GeneralSecurityException {
		byte[] iv = new byte[TAMANHO_IV];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(chave, "AES"), new GCMParameterSpec(TAMANHO_TAG_BITS, iv));
		byte[] cifrado = cipher.doFinal(conteudo);

		byte[] retorno = Arrays.copyOf(iv, TAMANHO_IV + cifrado.length);
		System.arraycopy(cifrado, 0, retorno, TAMANHO_IV, cifrado.length);
		return retorno;
	}

	/**
	 * Throws AEADBadTagException when the tag does not match: wrong key, altered or cut content.
	 */
	static byte[] decifrar(byte[] chave, byte[] conteudo) throws GeneralSecurityException {
		if (conteudo.length < TAMANHO_IV) {
			throw new AEADBadTagException("Conteúdo criptografado incompleto");
		}

		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(chave, "AES"), new GCMParameterSpec(TAMANHO_TAG_BITS, conteudo, 0, TAMANHO_IV));
		return cipher.doFinal(conteudo, TAMANHO_IV, conteudo.length - TAMANHO_IV);
	}

}
