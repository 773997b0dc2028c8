/*
 * Round-trips the gas map through the EcoFuel map file format and checks its SHA-1 guard.
 * salvarMapaNovoAlterado loads the blank gas map resource into both the base copy and the editing
 * copy. It changes two settings as the editor fields would and writes the file into a per-test
 * temporary folder. The tests read that file back and compare bytes and decoded values, change one
 * cell of the text to check that the file is refused, and check the SHA-1 helper on a string and
 * on a file.
 */
package br.com.galnotix.ecofuelmanager.mapa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Salvar e abrir um mapa de gas (TelaGasPanel) com GravadorMapaFormatoEcoFuel e a linha de SHA-1.
 */
public class GravadorMapaFormatoEcoFuelTest {

    @TempDir
    Path pasta;

    private File salvarMapaNovoAlterado() throws Exception {
        byte[] modelo;
        try (InputStream input = getClass().getResourceAsStream("/mapa_novo_gas.bin")) {
            modelo = input.readAllBytes();
        }
        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        // The base copy gets the same bytes, so the map only differs from it by the two edits
        // below.
        MotorMapaGasFactory.getBasedMapa().setMapa(modelo);
        motorMapa.setMapa(modelo);

        // Como TxtDouble e CheckCampo gravam: o valor convertido no campo do mapa.
        motorMapa.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX, 1.5);
        // A boolean setting stored in the same byte array as the numeric one above.
        motorMapa.set(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_MOTOR_LIG_DESLIG, true);

        MapaFormato mapa = new MapaFormato();
        mapa.setMapa(motorMapa.getMapa());
        mapa.setModeloECU(motorMapa.getModeloECU());
        File arquivo = pasta.resolve("mapa.mgwogen").toFile();
        GravadorMapaFormatoEcoFuel.gravarMapa(mapa, arquivo);
        return arquivo;
    }

    @Test
    public void mapaSalvoELidoDeVoltaIgual() throws Exception {
        File arquivo = salvarMapaNovoAlterado();
        // Cloned because the factory instance is shared and is overwritten further down.
        byte[] salvo = MotorMapaGasFactory.getInstance().getMapa().clone();

        MapaFormato lido = GravadorMapaFormatoEcoFuel.lerMapa(arquivo);
        assertEquals(ModeloECU.ECOFUEL_BIOGAS, lido.getModeloECU());
        assertArrayEquals(salvo, lido.getMapa());

        MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
        // Filling the map with 512 zero bytes first proves that the values checked below come from
        // the file, not from what the save left behind.
        motorMapa.setMapa(new byte[512]);
        motorMapa.setMapa(lido.getMapa());
        // Reading through MapaEnum converts the stored cell back to 1.5, so this value survives
        // the conversion both ways.
        assertEquals(1.5, motorMapa.get(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX));
        assertEquals(true, motorMapa.get(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_MOTOR_LIG_DESLIG));
    }

    @Test
    public void arquivoAlteradoForaDoProgramaERecusado() throws Exception {
        File arquivo = salvarMapaNovoAlterado();
        String texto = Files.readString(arquivo.toPath(), StandardCharsets.US_ASCII);
        // A primeira celula do corpo (linha 2) passa de 00 para 01; a linha do SHA-1 fica igual.
        int inicioCorpo = texto.indexOf("\r\n") + 2;
        // The file is ASCII text with CRLF line ends. The two characters right after the first
        // CRLF are replaced by "01", and the stored SHA-1 line is left unchanged, so lerMapa must
        // detect the mismatch.
        texto = texto.substring(0, inicioCorpo) + "01" + texto.substring(inicioCorpo + 2);
        Files.writeString(arquivo.toPath(), texto, StandardCharsets.US_ASCII);

        // The altered file must be refused with EcuArquivoCorrompidoException rather than loaded.
        assertThrows(EcuArquivoCorrompidoException.class, () -> GravadorMapaFormatoEcoFuel.lerMapa(arquivo));
    }

    /** O SHA-1 sai em hexadecimal maiusculo, do texto e do arquivo. */
    @Test
    public void sha1EmHexadecimalMaiusculo() throws Exception {
        String esperado = "A9993E364706816ABA3E25717850C26C9CD0D89D";
        // Hashing the text "abc" and hashing a file holding those three bytes must give the same
        // uppercase hex.
        assertEquals(esperado, GeradorSHA1.getSHA1("abc"));
        File arquivo = Files.writeString(pasta.resolve("abc.txt"), "abc").toFile();
        assertEquals(esperado, GeradorSHA1.getSHA1FromFile(arquivo));
    }
}
