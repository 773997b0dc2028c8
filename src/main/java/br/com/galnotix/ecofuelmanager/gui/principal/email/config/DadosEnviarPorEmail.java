package br.com.galnotix.ecofuelmanager.gui.principal.email.config;

/**
 * Sender and recipient last typed in the e-mail screens, saved by DadosEnviarPorEmailGravacao.
 * Every field starts null until a file is read or a value is set.
 */
public class DadosEnviarPorEmail {

	private String nomeRemetente;
	private String emailRemetente;
	private String nomeDestinatario;
	private String emailDestinatario;

	public String getNomeRemetente() {
		return nomeRemetente;
	}

	public void setNomeRemetente(String nomeRemetente) {
		this.nomeRemetente = nomeRemetente;
	}

	public String getEmailRemetente() {
		return emailRemetente;
	}

	public void setEmailRemetente(String emailRemetente) {
		this.emailRemetente = emailRemetente;
	}

	public String getNomeDestinatario() {
		return nomeDestinatario;
	}

	public void setNomeDestinatario(String nomeDestinatario) {
		this.nomeDestinatario = nomeDestinatario;
	}

	public String getEmailDestinatario() {
		return emailDestinatario;
	}

	public void setEmailDestinatario(String emailDestinatario) {
		this.emailDestinatario = emailDestinatario;
	}

}
