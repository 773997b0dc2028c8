/*
 * Maps alarm codes to display text, kept in a local data file and refreshed from a remote
 * endpoint. A header file holds the timestamp of the last download. verificar compares that
 * timestamp with the server's and, when the server's is newer, fetches the "pt" list, then
 * rewrites the data file and after it the header. getByCode answers from an in-memory cache and
 * falls back to reading the data file. iniciar runs first so the stored timestamp is loaded before
 * the first comparison.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.monitoralarmstring;

import br.com.galnotix.ecofuelmanager.api.api.app.monitoralarmstring.AppMonitorAlarmStringEndpoint;
import br.com.galnotix.ecofuelmanager.api.api.app.monitoralarmstring.data.AppMonitorAlarmStringResponse;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AlarmStringManager {

    //asts = Alarm String Time Stamp
    private static long asts;
    /**
     * Holds only codes found in the data file; emptied whenever the file is replaced so stale text
     * is not served.
     */
    private static final Map<Long, String> cache = new Hashtable<>();

    public static void iniciar() {
        cache.clear();
        lerArqHeader();
        verificar();
    }
    
    public static synchronized void verificar() {
        try {
            AppMonitorAlarmStringEndpoint endpoint = new AppMonitorAlarmStringEndpoint();
            AppMonitorAlarmStringResponse response = endpoint.requisitar("??");
            // An equal or newer local timestamp means the file is current, and nothing is
            // downloaded.
            if (asts >= response.getAsts()) {
                return;
            }
            long serverAsts = response.getAsts();
            response = endpoint.requisitar("pt");
            if (response != null && response.getStatus() == 200) {
                // The data file is written before the header: if writing it throws, the outer
                // catch skips the header update, the old timestamp stays, and the next call
                // retries the download.
                gravarArqDados(response.getDataList());
                cache.clear();
                // Stores the server's timestamp, so later checks compare values from the same clock.
                asts = serverAsts;
                gravarArqHeader();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    public static synchronized String getByCode(long code) {
        String val = cache.get(code);
        if (val != null) {
            return val;
        }
        Map<Long, String> valores = lerArqDados();
        val = valores.get(code);
        // Unknown codes fall back to the code padded to ten digits, e.g. 42 gives "0000000042";
        // these are not cached, so each such lookup rereads the file.
        if (val == null) {
            val = String.format("%010d", code);
        } else {
            cache.put(code, val);
        }
        return val;
    }

    private static void lerArqHeader() {
        try {
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoAlarmStrHeader();
            if (arq.exists()) {
                byte[] b = Files.readAllBytes(arq.toPath());
                String val = new String(b, StandardCharsets.UTF_8);
                // Unparsable content leaves the timestamp at 0, so the next verificar downloads
                // whenever the server reports a positive timestamp; a missing file keeps the
                // current value.
                long asts = 0;
                try {
                    asts = Long.parseLong(val);
                } catch (NumberFormatException e) {
                }
                AlarmStringManager.asts = asts;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    private static Map<Long, String> lerArqDados() {
        Map<Long, String> retorno = new HashMap<>();
        try {
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoAlarmStrDados();
            if (arq.exists()) {
                List<String> lines = Files.readAllLines(arq.toPath());
                for (String line : lines) {
                    // Each line is a ten-digit code, one separator character, then the text, as
                    // gravarArqDados writes it: "0000000042:text" maps 42 to "text". A line whose
                    // first ten characters are not a number ends parsing, and the entries read
                    // before it are returned.
                    if (line == null || line.length() < 11) {
                        continue;
                    }
                    long code = Long.parseLong(line.substring(0, 10));
                    String str = line.substring(11);
                    retorno.put(code, str);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
        return retorno;
    }

    private static void gravarArqHeader() {
        try {
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoAlarmStrHeader();
            Files.write(arq.toPath(), String.valueOf(asts).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }

    }

    private static void gravarArqDados(Map<Long, String> dados) {
        try {
            List<String> lines = new ArrayList<>();
            for (Map.Entry<Long, String> entry : dados.entrySet()) {
                lines.add(String.format("%010d:%s", entry.getKey(), entry.getValue()));
            }
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoAlarmStrDados();
            Files.write(arq.toPath(), lines, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Rethrown rather than logged, so verificar's catch stops before the cache and header
            // are changed.
            throw new RuntimeException(ex);
        }

    }
}
