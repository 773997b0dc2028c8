package br.com.galnotix.ecofuelmanager.config.versao.download;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption of the config_*.dat files of ConfigDeviceManager. Each text gets a random
 * 16-byte salt, and the AES-256/GCM key is HMAC-SHA256(salt) under a fixed key. Both parts are
 * Base64 text: {cipher text, salt}. An altered text or salt fails in decodeText.
 */
public class CriptoAES2 {

	private static final int TAMANHO_SALT = 16;

	private static final byte[] CHAVE_MESTRA = HexFormat.of().parseHex("1d4bb326a6a4b7fee7e24b88c0a7973b1d961278bbaf3e309ed51c796e9df5ed");

	public static String[] encodeText(String texto) throws GeneralSecurityException {
		byte[] salt = new byte[TAMANHO_SALT];
		new SecureRandom().nextBytes(salt);

		byte[] cifrado = CriptoAES.cifrar(gerarChave(salt), texto.getBytes(StandardCharsets.UTF_8));

		return new String[] { Base64.getEncoder().encodeToString(cifrado), Base64.getEncoder().encodeToString(salt) };
	}

	/**
	 * Malformed Base64 throws IllegalArgumentException; a wrong tag throws AEADBadTagException.
	 */
	public static String decodeText(String texto, String salt) throws GeneralSecurityException {
		byte[] chave = gerarChave(Base64.getDecoder().decode(salt));
		byte[] decifrado = CriptoAES.decifrar(chave, Base64.getDecoder().decode(texto));
		return new String(decifrado, StandardCharsets.UTF_8);
	}

	private static byte[] gerarChave(byte[] salt) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(CHAVE_MESTRA, "HmacSHA256"));
		return mac.doFinal(salt);
	}

}
