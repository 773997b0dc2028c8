/*
 * Runs a full backup and restore of the simulated USB gas ECU's map through BackupEcu, then checks
 * that an edited backup file is refused. The test waits for the connection through a priority
 * listener and reads the original map. It writes a backup file, changes the ECU's map, restores
 * from the file and reads the ECU again to compare.
 */
package br.com.galnotix.ecofuelmanager.mapa.backup;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ecu.EcuSimulada;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Backup e restauracao do mapa da ECU por BackupEcu, como TelaOpcaoBackupRestore o usa, contra a
 * ECU de gas simulada de stubs/ecu (sem senha) ligada por USB.
 */
class BackupEcuTest {

    @Test
    void fazBackupRestauraERecusaArquivoAdulterado(@TempDir Path dir) throws Exception {
        // Released by the first connection callback. The 20-second await fails the test if the ECU
        // never connects.
        CountDownLatch conectada = new CountDownLatch(1);
        EcuSimulada.plugar(new EcuSimulada(false, "0000"));
        ComunicadorEcu comunicador = ComunicadorEcu.getCurrentInstance();
        comunicador.setListenerPrioritario(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipo) {
                conectada.countDown();
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipo) {
            }
        });
        assertTrue(conectada.await(20, TimeUnit.SECONDS));
        comunicador.getIdentificacao();
        // Map '1' as read before any change. It is the reference for both the backup contents and
        // the restored ECU.
        byte[] original = comunicador.lerMapaEcoFuel('1');

        BackupEcu backupEcu = new BackupEcu();
        File arquivo = dir.resolve("ecu.bkpandoo").toFile();
        // The backup is taken and written before the ECU's map changes, so the file holds the
        // original.
        backupEcu.gravarBackup(backupEcu.executarBackup(ModeloECU.ECOFUEL_BIOGAS), arquivo);

        // O mapa da ECU muda; a restauracao do backup o traz de volta
        byte[] alterado = original.clone();
        // The first and last bytes are changed (index 511, so the map has at least 512 bytes), so
        // restoring must rewrite both ends of the map.
        alterado[0] ^= 0x5A;
        alterado[511] ^= 0x33;
        comunicador.enviarMapaEcoFuel(alterado, '1');
        DadosBackupEcu dados = backupEcu.carregarDadosBackup(arquivo);
        assertEquals(ModeloECU.ECOFUEL_BIOGAS, dados.getModeloECU());
        assertArrayEquals(original, dados.getMapa());
        backupEcu.restaurarBackup(dados);
        // Reading the ECU again after the restore proves that the restore really wrote the map to
        // the device.
        assertArrayEquals(original, comunicador.lerMapaEcoFuel('1'));

        // Uma celula trocada no arquivo nao confere com o SHA-1 gravado
        List<String> linhas = Files.readAllLines(arquivo.toPath(), StandardCharsets.US_ASCII);
        // Line index 3, the fourth line, has its first character swapped between '0' and '1'. This
        // one-digit change leaves the stored SHA-1 untouched, so the check must catch it.
        linhas.set(3, (linhas.get(3).charAt(0) == '0' ? "1" : "0") + linhas.get(3).substring(1));
        Files.write(arquivo.toPath(), linhas, StandardCharsets.US_ASCII);
        assertThrows(EcuArquivoCorrompidoException.class, () -> backupEcu.carregarDadosBackup(arquivo));
    }
}
