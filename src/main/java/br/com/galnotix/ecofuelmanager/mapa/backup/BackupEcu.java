package br.com.galnotix.ecofuelmanager.mapa.backup;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.mapa.GeradorSHA1;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupEcu {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmm");
    private BackupListener backupListener;

    public String executarBackup(ModeloECU modeloECU) throws Exception {

        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

        // Recupera dispositivo destino
        EcoFuelDispositivoEnum dispositivo = null;
        switch (modeloECU) {
            case ECOFUEL_BIOGAS:
                dispositivo = EcoFuelDispositivoEnum.BIOGAS;
                break;
            case ECOFUEL_SPEED:
                dispositivo = EcoFuelDispositivoEnum.SPEED;
                break;
        }

        // Verifica se dispositivo é valido e está conectado
        if ((dispositivo == null) || (!comunicadorEcu.isEcuConectada() && !comunicadorRemoto.isIotConectado())) {
            return null;
        }

        // Indica que começou a ler a ECU
        logBackup(0);

        // Obtem mapa do EcoFuel
        byte[] mapa;
        if (comunicadorRemoto.isIotConectado()) {
            mapa = comunicadorRemoto.lerMapaEcoFuel(dispositivo.getModuloCan().getId());
        } else {
            mapa = comunicadorEcu.lerMapaEcoFuel(dispositivo.getCodigo());
        }

        // Indica que concluiu a leitura do mapa do EcoFuel
        logBackup(60);

        // Verifica se continua conectado
        if (!comunicadorEcu.isEcuConectada() && !comunicadorRemoto.isIotConectado())
            return null;

        // --- Primeira linha do arquivo (dados do backup) ---
        StringBuilder dadosBackup = new StringBuilder();

        // Adiciona tipo de ECU
        dadosBackup.append(modeloECU.ordinal());

        // Adiciona Número de Série da ECU
        dadosBackup.append(comunicadorEcu.getNumSerieFormatado());

        // Adiciona a Data do Backup
        dadosBackup.append(dateFormat.format(new Date()));

        // --- Corpo do Mapa ---
        StringBuilder corpoMapa = new StringBuilder();

        // Cria flags para controle da formatação
        int pos = 0;

        // Percorre o mapa
        for(byte b : mapa) {

            // Verifica se deve adicionar quebra linha
            if ((pos > 0) && (pos % 64 == 0))
                corpoMapa.append("\r\n");

            // Adiciona celula
            corpoMapa.append(String.format("%02X", b));

            // Incrementa contador
            pos++;
        }

        // Gerar SHA1 do mapa
        String hashMapa = GeradorSHA1.getSHA1(corpoMapa.toString() + dadosBackup.toString());

        // Retorna o conteúdo completo do Backup
        String conteudoBackup = dadosBackup.toString()
                + "\r\n"
                + corpoMapa.toString()
                + "\r\n"
                + hashMapa;

        // Indica final do backup
        logBackup(80);

        return conteudoBackup;
    }

    public void gravarBackup(String conteudo, File arquivo) throws IOException {

        // Obtem o caminho do arquivo
        Path filePath = FileSystems.getDefault().getPath(arquivo.getAbsolutePath());

        // Abre o arquivo para gravação
        try (BufferedWriter writer = Files.newBufferedWriter(filePath)) {
            writer.write(conteudo, 0, conteudo.length());
        }

        // Indica fim do processo de gravação
        logBackup(100);
    }

    public DadosBackupEcu carregarDadosBackup(File arquivo) throws Exception {

        final int TAM_LIN_BK = 10;
        final int POS_DADOS_BK = 0;
        final int POS_CORPO_MAPAS = 1;
        final int POS_HASH = TAM_LIN_BK - 1;

        // Obtem todas as linhas do arquivo
        List<String> linhas = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(arquivo))) {
            String linha;
            while ((linha = reader.readLine()) != null) {
                linhas.add(linha);
            }
        }

        // Verifica quantidade de linhas
        if (linhas.size() != TAM_LIN_BK) {
            throw new EcuArquivoCorrompidoException("Número de linhas do arquivo inválido");
        }

        // Verifica quantidade de caracteres nos dados do backup
        if (linhas.get(POS_DADOS_BK).length() != 25) {
            throw new EcuArquivoCorrompidoException("Número de caracteres nos dados do backup inválido");
        }

        // Verifica quantidade de caracteres em todas as linhas do corpo do mapa
        for (int i = POS_CORPO_MAPAS; i < TAM_LIN_BK - 1; i++) {
            if (linhas.get(i).length() != 128) {
                throw new EcuArquivoCorrompidoException("Número de caracteres no corpo do mapa inválido");
            }
        }

        // Obtem o corpo do mapa
        StringBuilder corpoMapa = new StringBuilder();
        for (int i = POS_CORPO_MAPAS; i < TAM_LIN_BK - 1; i++) {
            if (i != 1) {
                corpoMapa.append("\r\n");
            }
            corpoMapa.append(linhas.get(i));
        }

        // Recupera o hash do arquivo
        String hashNoArquivo = linhas.get(POS_HASH);

        // Gerar o hash do conteúdo do arquivo
        String hashGerado = GeradorSHA1.getSHA1(corpoMapa.toString() + linhas.get(POS_DADOS_BK));

        // Verifica se o hash é o mesmo
        if (!hashGerado.equals(hashNoArquivo)) {
            throw new EcuArquivoCorrompidoException("Arquivo do backup está corrompido ou foi alterado manualmente");
        }

        // Variavel com os dados do backup
        DadosBackupEcu dados = new DadosBackupEcu();

        // Obtem dados do backup
        String linha = linhas.get(POS_DADOS_BK);
        dados.setModeloECU(ModeloECU.values()[Integer.parseInt(linha.substring(0, 1))]);
        dados.setNumSerie(linha.substring(1, 10));
        dados.setData(dateFormat.parse(linha.substring(10, 25)));

        // Obtem o mapa
        byte[] mapa = new byte[512];
        int pos = 0;
        for(int j = POS_CORPO_MAPAS; j < TAM_LIN_BK - 1; j++) {

            // Quebra o trecho em array de charts
            char[] letras = linhas.get(j).toCharArray();

            // Percorre os charts
            for (int i = 0; i < letras.length; i += 2) {

                // Concatena para obter o valor de 2 caracteres (8bits)
                int valor = Integer.parseInt(String.valueOf(letras[i]) + letras[i+1], 16);

                // Adiciona celula no mapa
                mapa[pos++] = (byte) valor;
            }
        }

        // Seta mapa nos DadosBackupEcu
        dados.setMapa(mapa);

        return dados;
    }

    public void restaurarBackup(DadosBackupEcu dados) throws Exception {

        // Obtendo instancia do Comunicador da ECU
        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

        // Indica que comecou a gravar a ECU
        logRestore(20);

        // Recupera dispositivo destino
        EcoFuelDispositivoEnum dispositivo = null;
        switch (dados.getModeloECU()) {
            case ECOFUEL_BIOGAS:
                dispositivo = EcoFuelDispositivoEnum.BIOGAS;
                break;
            case ECOFUEL_SPEED:
                dispositivo = EcoFuelDispositivoEnum.SPEED;
                break;
        }

        // Verifica se dispositivo é valido
        if (dispositivo == null)
            return;

        // Envia o mapa para o EcoFuel
        if (comunicadorRemoto.isIotConectado()) {
            comunicadorRemoto.enviarMapaEcoFuel(dispositivo.getModuloCan().getId(), dados.getMapa());
        } else {
            comunicadorEcu.enviarMapaEcoFuel(dados.getMapa(), dispositivo.getCodigo());
        }

        // Indica que concluiu o envio do mapa do EcoFuel
        logRestore(60);

        // Aguarda antes de concluir
        Thread.sleep(300);

        // Concluiu a escrita
        logRestore(100);
    }

    private void logBackup(int progresso) {
        if (backupListener != null)
            backupListener.progressoBackup(progresso);
    }

    private void logRestore(int progresso) {
        if (backupListener != null)
            backupListener.progressoRestore(progresso);
    }

    public void setBackupListener(BackupListener backupListener) {
        this.backupListener = backupListener;
    }
}
