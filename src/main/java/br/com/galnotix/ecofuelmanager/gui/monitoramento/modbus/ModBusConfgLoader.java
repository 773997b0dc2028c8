/*
 * Reads and writes the Modbus gateway port, stored as the first line of the file that
 * GerenciadorConfiguracao supplies. A read falls back to 502 when the file is missing, empty or
 * does not parse as an integer. Both methods log failures instead of throwing.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.modbus;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ModBusConfgLoader {

	public static int getPorta() {
		int porta = 502;
		try {
			File arqConfig = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigModbus();
			if (arqConfig.exists()) {
				List<String> linhas = Files.readAllLines(arqConfig.toPath());
				if (!linhas.isEmpty()) {
					porta = Integer.parseInt(linhas.get(0));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			TrataErro.gravarLog(ex);
		}

		return porta;
	}

	public static void setPorta(int porta) {
		try {
			File arqConfig = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigModbus();

			List<String> linhas = new ArrayList<>();
			linhas.add(String.valueOf(porta));
			// Replaces the whole file with one line that holds the port.
			Files.write(arqConfig.toPath(), linhas);
		} catch (Exception ex) {
			ex.printStackTrace();
			TrataErro.gravarLog(ex);
		}
	}
}
