/*
 * Compresses one file into a new ZIP archive that holds a single entry named after the input file,
 * copying in 4 KB chunks. The try-with-resources block closes both streams, which also finishes
 * the archive, even when a read or write fails.
 */
package br.com.galnotix.ecofuelmanager.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compactador {

    private static final int TAMANHO_BUFFER = 4 * 1024;

    public static void compactarParaZip(File arqSaida, File arqEntrada) throws IOException {
        try (
            BufferedInputStream origem = new BufferedInputStream(new FileInputStream(arqEntrada), TAMANHO_BUFFER); ZipOutputStream saida = new ZipOutputStream(new FileOutputStream(arqSaida));) {
            ZipEntry entry = new ZipEntry(arqEntrada.getName());

            saida.putNextEntry(entry);

            byte[] dados = new byte[TAMANHO_BUFFER];
            int cont;

            while ((cont = origem.read(dados, 0, TAMANHO_BUFFER)) != -1) {
                // Writes only cont bytes, because the final read may fill the buffer only partly.
                saida.write(dados, 0, cont);
            }
        }
    }   //compactarParaZip

}
