package br.com.galnotix.ecofuelmanager.mapa;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Realiza a leitura/gravação dos mapas no formato do EcoFuel
 */
public class GravadorMapaFormatoEcoFuel {

    public static void gravarMapa(MapaFormato mapa, File arquivo) throws Exception {

        // --- Primeira linha do arquivo ---
        StringBuilder dadosMapa = new StringBuilder();

        // Id do Modelo da ECU
        dadosMapa.append(String.format("%02X", mapa.getModeloECU().getCodigo()));

        // Versão do Mapa
        dadosMapa.append(String.format("%02X", 1));

        // --- Corpo do Mapa ---
        StringBuilder corpoMapa = new StringBuilder();

        // Cria flags para controle da formatação
        int pos = 0;

        // Percorre o mapa
        for(byte b : mapa.getMapa()) {

            // Verifica se deve adicionar quebra linha
            if ((pos > 0) && (pos % 64 == 0))
                corpoMapa.append("\r\n");

            // Adiciona celula
            corpoMapa.append(String.format("%02X", b));

            // Incrementa contador
            pos++;
        }

        // Gerar SHA1 do mapa
        String hashMapa = GeradorSHA1.getSHA1(corpoMapa.toString() + dadosMapa.toString());

        // Salva o mapa
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(arquivo))) {
            writer.write(dadosMapa.toString());
            writer.write("\r\n");
            writer.write(corpoMapa.toString());
            writer.write("\r\n");
            writer.write(hashMapa);
        }
    }

    public static MapaFormato lerMapa(File arquivo) throws Exception {

        MapaFormato mapa = new MapaFormato();

        // Obtem todas as linhas do arquivo
        List<String> linhas = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(arquivo))) {
            String linha;
            while ((linha = reader.readLine()) != null) {
                linhas.add(linha);
            }
        }

        // Verifica número de linhas
        if (linhas.size() != 10) {
            throw new EcuArquivoCorrompidoException("Número de linhas do arquivo inválido");
        }

        // Verifica tamanho do corpo do mapa
        for (int i = 1; i < 9; i++) {
            if (linhas.get(i).length() != 128) {
                throw new EcuArquivoCorrompidoException("Número de caracteres no corpo do mapa inválido");
            }
        }

        // Verifica rodape
        if (linhas.get(9).length() != 40) {
            throw new EcuArquivoCorrompidoException("Número de caracteres no rodapé do mapa inválido");
        }

        // Obtem o corpo do mapa
        StringBuilder corpoMapa = new StringBuilder();
        for (int i = 1; i < 9; i++) {
            if (i != 1) {
                corpoMapa.append("\r\n");
            }
            corpoMapa.append(linhas.get(i));
        }

        // Gerar SHA1 do corpo e dados do mapa
        String hashMapa = GeradorSHA1.getSHA1(corpoMapa.toString() + linhas.get(0));

        // Verifica se o hash é o mesmo
        if (!hashMapa.equals(linhas.get(9))) {
            throw new EcuArquivoCorrompidoException("Arquivo do mapa está corrompido ou foi alterado manualmente");
        }

        // Obtem dados do mapa da ECU e Versão
        mapa.setModeloECU(lerModeloEcu(linhas.get(0)));
        mapa.setVersaoMapa(lerVersaoMapa(linhas.get(0)));

        // Cria o espaço para as celulas do mapa
        mapa.setMapa(new byte[512]);

        // Obtem todas as celulas do corpo
        int pos = 0;
        for(int j = 1; j < 9; j++) {

            // Quebra o trecho em array de charts
            char[] letras = linhas.get(j).toCharArray();

            // Percorre os charts
            for (int i = 0; i < letras.length; i += 2) {

                // Concatena para obter o valor de 2 caracteres (8bits)
                int valor = Integer.parseInt(letras[i] + String.valueOf(letras[i+1]), 16);

                // Adiciona celula no mapa
                mapa.getMapa()[pos++] = (byte) valor;
            }
        }

        // Retorna o mapa lido
        return mapa;
    }

    private static ModeloECU lerModeloEcu(String linha) {
        int valor = Integer.parseInt(linha.substring(0, 2), 16);
        return ModeloECU.getByCodigo(valor);
    }

    private static int lerVersaoMapa(String linha) {
        return Integer.parseInt(linha.substring(2, 4), 16);
    }
}
