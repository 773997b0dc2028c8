/*
 * Keeps the application's per-user folders and small settings files: a hidden configuration folder
 * and a visible work folder, both directly under the user's home directory. A single lazily
 * created instance runs a one-time setup on first use. That setup moves folders left under older
 * names, creates the Gas, Speed, Logs and Backup folders, and clears the remembered log location.
 * The recent-files list is stored as Cp1252 XML through XStream and is always handled as a whole:
 * getLista reads it, the caller edits it, and gravarArquivo trims it to 30 entries and rewrites
 * it. The remembered last-opened locations are plain one-line files, and every getter reads the
 * disk again rather than caching values.
 */
package br.com.galnotix.ecofuelmanager.config;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FilenameUtils;

public class GerenciadorConfiguracao {

    /**
     * The config subfolders below (update, firmware, imagens, manuais, tmp) and every settings
     * file sit inside this hidden folder under user.home; the _OLD name is read only by the
     * migration in renomearPastasVersaoAntiga.
     */
    private final static String PASTA_CONFIG = ".wogenecofuelmanager";
    private final static String PASTA_CONFIG_OLD = ".pandooecomanager";
    private final static String PASTA_CONFIG_UPDATE = "update";
    private final static String PASTA_CONFIG_FIRMWARE = "firmware";
    private final static String PASTA_CONFIG_IMAGENS = "imagens";
    private final static String PASTA_CONFIG_MANUAIS = "manuais";
    private final static String PASTA_CONFIG_TMP = "tmp";

    /**
     * The visible work folder under user.home, holding the Backup, Logs, Gas and Speed subfolders;
     * PASTA_WORK_OLD is used only to find and rename a work folder left under the previous name.
     */
    private final static String PASTA_WORK = "Wogen EcoFuel Manager";
    private final static String PASTA_WORK_OLD= "Galnotix EcoFuel Manager";
    private final static String PASTA_MAPAS_BACKUP = "Backup";
    private final static String PASTA_LOGS = "Logs";
    private final static String PASTA_GAS = "Gas";
    private final static String PASTA_SPEED = "Speed";

    private final static String ARQUIVO_RECENTES = "arquivos_recentes.xml";
    private final static String ARQUIVO_CATALOGO_UNIT = "catalogo_unit.xml";

    private final static String ARQUIVO_CONEXOES_RECENTES_UNIT = "conexoes_recentes_unit.xml";

    private final static String ARQUIVO_CONFIG_DATALOGGER = "datalogger_config.xml";
    private final static String ARQUIVO_CONFIG_IMAGENS = "imagens_config.xml";
    private final static String ARQUIVO_CONFIG_MONITORAMENTO = "monitoramento_config.xml";
    private final static String ARQUIVO_CONFIG_DADOS_EMAIL = "enviar_por_email_config.xml";
    private final static String ARQUIVO_CONFIG_MANUAIS = "manuais_config.xml";

    private final static String ARQUIVO_CONFIG_MODBUS = "modbus_porta_config.dat";
    private final static String ARQUIVO_CANAIS_SELECIOANDOS = "canais_sel_logs_config.dat";
    /**
     * Each ultimo_local file holds a single path on its first line, read by getUltimoAberto or
     * getUltimoLocalManuais and written without a trailing newline.
     */
    private final static String ARQUIVO_ULTIMO_LOCAL_MAPAS_GAS = "ultimo_local_gas.dat";
    private final static String ARQUIVO_ULTIMO_LOCAL_MAPAS_SPEED = "ultimo_local_speed.dat";
    private final static String ARQUIVO_ULTIMO_LOCAL_LOGS = "ultimo_local_logs.dat";
    private final static String ARQUIVO_ULTIMO_LOCAL_IMGS = "ultimo_local_imgs.dat";
    private final static String ARQUIVO_ULTIMO_LOCAL_ATUALIZACAO = "ultimo_local_atualizacao.dat";
    private final static String ARQUIVO_ULTIMO_LOCAL_MANUAIS = "ultimo_local_manuais.dat";
    private final static String ARQUIVO_ULTIMO_LOCAL_CATALOGO = "ultimo_local_catalogo.dat";

    private final static String ARQUIVO_CONFIG_DEVICE = "config_device.dat";
    private final static String ARQUIVO_CONFIG_ACCESS = "config_access.dat";
    private final static String ARQUIVO_CONFIG_PASS = "config_pass.dat";

    private final static String ARQUIVO_CONFIG_ALARMSTR_HEADER = "alarm_str_header.dat";
    private final static String ARQUIVO_CONFIG_ALARMSTR_DADOS = "alarm_str_dados.dat";

    private final static String ARQUIVO_DESENVOLVIMENTO = "wogen-info.txt";

    /**
     * Filled on the first call to getCurrentInstance, so the constructor's folder setup runs at
     * most once per instance created.
     */
    private static GerenciadorConfiguracao instance;

    /**
     * Exceptions from the setup are logged and swallowed, so the instance is still built even when
     * a folder cannot be renamed or created. Later calls then fail on their own if the folders are
     * missing.
     */
    private GerenciadorConfiguracao() {
        try {
            // Verifica e renomeia pasta antiga
            renomearPastasVersaoAntiga();

            // Cria a estrutura necessária para o funcionamento do sistema
            criarArquivosIniciais();

            // Limpa o último local de logs aberto
            setUltimoLocalLogAberto("");
        } catch (Exception ex) {
            TrataErro.gravarLog(ex);
        }
    }

    /**
     * Lazy creation with a plain null check; the first caller pays for the disk setup done in the
     * constructor.
     */
    public static GerenciadorConfiguracao getCurrentInstance() {
        if (GerenciadorConfiguracao.instance == null) {
            GerenciadorConfiguracao.instance = new GerenciadorConfiguracao();
        }
        return GerenciadorConfiguracao.instance;
    }

    /**
     * Removes any entry with the same endereco, then appends the new item, so the list runs from
     * oldest first to newest last. When the list grows past 30, gravarArquivo drops entries from
     * the front, which are the oldest ones.
     */
    public void inserirArquivoRecente(ArquivoRecenteItem item) throws IOException, ClassNotFoundException {
        List<ArquivoRecenteItem> lista = this.getLista(false);
        ArquivoRecenteItem itemRemover = this.localizarArquivoRecente(lista, item);

        if (itemRemover != null) {
            lista.remove(itemRemover);
        }
        lista.add(item);
        this.gravarArquivo(lista);
    }

    /**
     * Same read-modify-write as inserirArquivoRecente, but without re-adding. The file is
     * rewritten even when no entry matched.
     */
    public void removerArquivoRecente(ArquivoRecenteItem item) throws IOException, ClassNotFoundException {
        List<ArquivoRecenteItem> lista = this.getLista(false);
        ArquivoRecenteItem itemRemover = this.localizarArquivoRecente(lista, item);

        if (itemRemover != null) {
            lista.remove(itemRemover);
        }
        this.gravarArquivo(lista);
    }

    /**
     * Matches entries only by endereco (the path string), with exact, case-sensitive comparison.
     * It returns the first match, or null when none is found.
     */
    private ArquivoRecenteItem localizarArquivoRecente(List<ArquivoRecenteItem> lista, ArquivoRecenteItem item) throws IOException, ClassNotFoundException {
        ArquivoRecenteItem itemLocalizado = null;
        for (ArquivoRecenteItem arq : lista) {
            if (arq.getEndereco().equals(item.getEndereco())) {
                itemLocalizado = arq;
                break;
            }
        }
        return itemLocalizado;
    }

    /**
     * Returns an empty list when the XML file is absent. When the file exists but cannot be
     * parsed, the error is reported through TrataErro.tratar and an empty list is returned as
     * well. Any later write would then replace the damaged file.
     */
    public List<ArquivoRecenteItem> getLista(boolean exibirSomenteExistentes) throws IOException, ClassNotFoundException {
        List<ArquivoRecenteItem> lista = new ArrayList<>();
        File dirEndereco = this.getLocalConfig();
        File arq = new File(dirEndereco, this.ARQUIVO_RECENTES);
        if (arq.exists()) {
            XStream xStream = new XStream();
            this.configurarXmlProvider(xStream);
            // The same Cp1252 charset must be used here and in gravarArquivo, otherwise accented
            // names would not survive a round trip.
            try (Reader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(arq.toPath()), Charset.forName("Cp1252")))) {
                ArquivosRecentes arquivosRecentes = (ArquivosRecentes) xStream.fromXML(reader);
                lista = arquivosRecentes.getLista();
            } catch (Exception ex) {
                TrataErro.tratar(null, "Lista de arquivos recentes está corrompida", ex);
            }
        }

        // Entries stored without a tipo are defaulted to "G" in memory only; the file keeps the
        // blank value until the list is next written.
        lista.forEach(arqRec -> {
            if (arqRec.getTipo() == null || arqRec.getTipo().equals("")) {
                arqRec.setTipo("G");
            }
        });

        // The filter applies only to the returned list and never rewrites the file, so missing
        // files reappear when the list is read with false.
        if (exibirSomenteExistentes) {
            List<ArquivoRecenteItem> itensRemover = lista.stream().filter(item -> !(new File(item.getEndereco()).exists())).collect(Collectors.toList());
            for (ArquivoRecenteItem item : itensRemover) {
                lista.remove(item);
            }
        }
        return lista;
    }

    /**
     * getLocalGas, getLocalSpeed and getLocalLog only build paths; the folders are created here.
     * mkdirs also creates the work folder itself when it is missing.
     */
    private void criarArquivosIniciais() throws Exception {
        // Captura objetos de arquivos
        File dirGas = this.getLocalGas();
        File dirSpeed = this.getLocalSpeed();
        File dirLogs = this.getLocalLog();
        // Called only for its side effect: getLocalBackup creates the Backup folder when it does
        // not exist.
        this.getLocalBackup();

        // Cria a estrutura necessária
        if (!dirGas.exists() && !dirGas.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirGas.getAbsolutePath());
        }

        if (!dirSpeed.exists() && !dirSpeed.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirSpeed.getAbsolutePath());
        }

        // criarArquivoLogInicial is reached only on the run that creates the Logs folder; later
        // runs skip it because the folder already exists.
        if (!dirLogs.exists()) {
            if (!dirLogs.mkdirs()) {
                throw new IOException("Erro ao criar a pasta " + dirLogs.getAbsolutePath());
            }

            // Cria o arquivo de log inicial
            this.criarArquivoLogInicial();
        }
    }

    /**
     * Each rename happens only when the old folder exists and the new one does not. If both exist,
     * the old folder is left untouched and its contents are not merged.
     */
    private void renomearPastasVersaoAntiga() throws IOException, ClassNotFoundException {
        // Verifica a pasta
        File dirWorkAntigo = this.getLocalWorkAntigo();
        File dirWorkAtual = this.getLocalWork();

        if (dirWorkAntigo.exists()) {
            if (!dirWorkAtual.exists()) {
                if (!dirWorkAntigo.renameTo(dirWorkAtual)) {
                    throw new IOException("Erro ao pasta de trabalho antiga " + dirWorkAntigo.getAbsolutePath());
                }
            }
        }

        // Verifica a pasta de configuração
        File dirConfigAntigo = this.getLocalConfigAntigo();
        // false is passed so that this lookup does not create the new config folder. Creating it
        // here would make the exists check below true, and the old folder would never be moved.
        File dirConfigAtual = this.getLocalConfig(false);

        if (dirConfigAntigo.exists()) {
            if (!dirConfigAtual.exists()) {
                if (!dirConfigAntigo.renameTo(dirConfigAtual)) {
                    throw new IOException("Erro ao pasta de configuração antiga " + dirConfigAntigo.getAbsolutePath());
                }

                // Atualiza a pasta de arquivos recentes alterado também o reconhecimento do ECO-ECU
                List<ArquivoRecenteItem> arquivosRecentes = this.getLista(false);
                for (ArquivoRecenteItem item : arquivosRecentes) {
                    if (item.getEndereco().startsWith(dirWorkAntigo.getAbsolutePath())) {
                        // The old work path prefix is swapped for the new one. For example,
                        // "<home>/Galnotix EcoFuel Manager/Gas/a.map" becomes "<home>/Wogen EcoFuel
                        // Manager/Gas/a.map".
                        item.setEndereco(item.getEndereco().replace(dirWorkAntigo.getAbsolutePath(), dirWorkAtual.getAbsolutePath()));
                    }

                    // Only an exact, case-sensitive match on the name is changed.
                    if (item.getNome().equals("EcoFuel Gás")) {
                        item.setNome("EcoFuel ECU");
                    }
                }
                this.gravarArquivo(arquivosRecentes);
            }
        }
    }

    /**
     * Trims from the front, which holds the oldest entries. For example, 33 entries give sobra =
     * 3, so indices 0, 1 and 2 are removed and 30 remain. Note that the caller's list is modified
     * in place.
     */
    private void gravarArquivo(List<ArquivoRecenteItem> lista) throws IOException {
        // Limita a 30 arquivos recentes
        int qtdItens = lista.size();
        int sobra = qtdItens - 30;
        if (sobra > 0) {
            List<ArquivoRecenteItem> remover = new ArrayList<>();
            for (int i = 0; i < sobra; i++) {
                remover.add(lista.get(i));
            }
            lista.removeAll(remover);
        }

        if (lista.size() > 30) {
            lista.subList(30, lista.size()).clear();
        }

        File dirEndereco = this.getLocalConfig();
        ArquivosRecentes arquivosRecentes = new ArquivosRecentes();
        arquivosRecentes.setLista(lista);

        XStream xStream = new XStream();
        this.configurarXmlProvider(xStream);
        File arq = new File(dirEndereco, ARQUIVO_RECENTES);
        // Files.newOutputStream with no options creates the file or truncates an existing one, so
        // each save replaces the whole list.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(arq.toPath()), Charset.forName("Cp1252")))) {
            xStream.toXML(arquivosRecentes, writer);
        }
    }

    /**
     * Must be applied identically before reading and writing. allowTypes lists the two classes
     * XStream may rebuild from the XML, the aliases fix the element names, and the DateConverter
     * fixes the date text format. A file written with other settings would not parse.
     */
    private void configurarXmlProvider(XStream xStream) {
        xStream.allowTypes(new Class[]{ArquivosRecentes.class, ArquivoRecenteItem.class});
        xStream.alias("arquivosRecentes", ArquivosRecentes.class);
        xStream.alias("item", ArquivoRecenteItem.class);
        xStream.registerConverter(new DateConverter("dd-MM-yyyy HH:mm:ss", new String[0]));
    }

    public void criarArquivoLogInicial() throws Exception {
        this.getLocalLog();
    }

    /**
     * Unpacks only the first entry of a zipped classpath resource into arquivo, then lists the
     * file among the recents with tipo "L". Nothing happens when the file already exists, so an
     * existing file is never overwritten.
     */
    private void gerarLogExemplo(File arquivo, String resourceName) throws Exception {
        if (!arquivo.exists()) {
            try (ZipInputStream in = new ZipInputStream(this.getClass().getResourceAsStream(resourceName))) {
                in.getNextEntry();
                Files.copy(in, arquivo.toPath());
            }

            // Envia o arquivo para a lista de recentes
            this.inserirArquivoRecente(new ArquivoRecenteItem(FilenameUtils.removeExtension(arquivo.getName()), new Date(), arquivo.getAbsolutePath(), "L"));
        }
    }

    /**
     * Falls back to localPadrao in four cases: the file is missing, the file is empty (readLine
     * returns null), the first line is blank, or the stored path no longer exists. For example, a
     * stored path to a deleted folder returns localPadrao.
     */
    private String getUltimoAberto(String arquivo, String localPadrao) throws IOException {
        String ultimoLocal = "";

        File dirEndereco = this.getLocalConfig();
        File arq = new File(dirEndereco, arquivo);
        if (arq.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(arq))) {
                ultimoLocal = reader.readLine();
            }
        }

        if (ultimoLocal == null || ultimoLocal.equals("") || !(new File(ultimoLocal).exists())) {
            ultimoLocal = localPadrao;
        }

        return ultimoLocal;
    }

    /**
     * Overwrites the file with conteudo and adds no newline, so getUltimoAberto reads it back as
     * one line. An empty string is allowed and makes the next read use the default.
     */
    private void setUltimoAberto(String arquivo, String conteudo) throws IOException {
        File dirEndereco = this.getLocalConfig();
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }

        File arq = new File(dirEndereco, arquivo);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(arq))) {
            writer.write(conteudo);
        }
    }

    /**
     * Defaults to the Gas folder under the work folder.
     */
    public String getUltimoLocalGasAberto() throws IOException {
        return this.getUltimoAberto(ARQUIVO_ULTIMO_LOCAL_MAPAS_GAS, this.getLocalGas().getAbsolutePath());
    }

    public void setUltimoLocalSpeedAberto(String ultimoLocal) throws IOException {
        this.setUltimoAberto(ARQUIVO_ULTIMO_LOCAL_MAPAS_SPEED, ultimoLocal);
    }

    public String getUltimoLocalSpeedAberto() throws IOException {
        return this.getUltimoAberto(ARQUIVO_ULTIMO_LOCAL_MAPAS_SPEED, this.getLocalSpeed().getAbsolutePath());
    }

    public void setUltimoLocalGasAberto(String ultimoLocal) throws IOException {
        this.setUltimoAberto(ARQUIVO_ULTIMO_LOCAL_MAPAS_GAS, ultimoLocal);
    }

    public String getUltimoLocalLogAberto() throws IOException {
        return this.getUltimoAberto(ARQUIVO_ULTIMO_LOCAL_LOGS, this.getLocalLog().getAbsolutePath());
    }

    public void setUltimoLocalLogAberto(String ultimoLocal) throws IOException {
        this.setUltimoAberto(ARQUIVO_ULTIMO_LOCAL_LOGS, ultimoLocal);
    }

    public String getUltimoLocalAtualizacaoAberto() throws IOException {
        return this.getUltimoAberto(ARQUIVO_ULTIMO_LOCAL_ATUALIZACAO, this.getLocalUpdate().getAbsolutePath());
    }

    public void setUltimoLocalAtualizacaoAberto(String ultimoLocal) throws IOException {
        this.setUltimoAberto(ARQUIVO_ULTIMO_LOCAL_ATUALIZACAO, ultimoLocal);
    }

    public String getUltimoLocalImagens() throws IOException {
        return this.getUltimoAberto(ARQUIVO_ULTIMO_LOCAL_IMGS, this.getLocalImagens().getAbsolutePath());
    }

    public void setUltimoLocalImagens(String ultimoLocal) throws IOException {
        this.setUltimoAberto(ARQUIVO_ULTIMO_LOCAL_IMGS, ultimoLocal);
    }

    public String getUltimoLocalCatalogo() throws IOException {
        // When nothing valid is stored, the default is the platform's default user directory as
        // reported by Swing's FileSystemView.
        return this.getUltimoAberto(ARQUIVO_ULTIMO_LOCAL_CATALOGO, FileSystemView.getFileSystemView().getDefaultDirectory().getPath());
    }

    public void setUltimoLocalCatalogo(String ultimoLocal) throws IOException {
        this.setUltimoAberto(ARQUIVO_ULTIMO_LOCAL_CATALOGO, ultimoLocal);
    }

    /**
     * Same checks as getUltimoAberto, but with no default: it returns null when nothing valid is
     * stored, so callers must handle null.
     */
    public String getUltimoLocalManuais() throws IOException {
        String ultimoLocal = "";

        File dirEndereco = this.getLocalConfig();
        File arq = new File(dirEndereco, ARQUIVO_ULTIMO_LOCAL_MANUAIS);
        if (arq.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(arq))) {
                ultimoLocal = reader.readLine();
            }
        }

        if (ultimoLocal == null || ultimoLocal.equals("") || !(new File(ultimoLocal).exists())) {
            ultimoLocal = null;
        }

        return ultimoLocal;
    }

    /**
     * ultimoLocal must not be null, because BufferedWriter.write(String) throws
     * NullPointerException for null. The config folder is created by getLocalConfig when it is
     * missing.
     */
    public void setUltimoLocalManuais(String ultimoLocal) throws IOException {
        this.getLocalWork();

        File dirEndereco = this.getLocalConfig();
        File arq = new File(dirEndereco, ARQUIVO_ULTIMO_LOCAL_MANUAIS);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(arq))) {
            writer.write(ultimoLocal);
        }
    }

    /**
     * A missing file yields the default channels from DataloggerRemotoMonitor. An existing but
     * empty file yields an empty list, not the defaults. Any unexpected exception prints the trace
     * and also returns the defaults.
     */
    public List<Integer> getCanaisSelecionadosDatalogger() {
        try {
            File dirEndereco = this.getLocalConfig();
            File arq = new File(dirEndereco, ARQUIVO_CANAIS_SELECIOANDOS);
            if (!arq.exists()) {
                // Captura os canais padrão (Segurança)
                return DataloggerRemotoMonitor.getInstance().getCanaisPadrao(true).stream().map(DataloggerEnum::getValue).collect(Collectors.toList());
            }

            List<Integer> canaisId = new ArrayList<>();
            List<String> linhas = Files.readAllLines(arq.toPath());
            // One integer per line. Blank lines and lines that are not integers are skipped
            // silently, and the H_GAS_FLAG_LIVRE value is always dropped. For example, lines "3",
            // "x", "" and "7" give [3, 7], provided neither number equals that flag's value.
            for (String linha : linhas) {
                if (linha != null && !linha.isEmpty()) {
                    try {
                        int id = Integer.parseInt(linha);
                        if (id != DataloggerEnum.H_GAS_FLAG_LIVRE.getValue()) {
                            canaisId.add(id);
                        }
                    } catch (NumberFormatException erroFormato) {}
                }
            }
            return canaisId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return DataloggerRemotoMonitor.getInstance().getCanaisPadrao(true).stream().map(DataloggerEnum::getValue).collect(Collectors.toList());
    }

    /**
     * A null list writes an empty file, which getCanaisSelecionadosDatalogger then reads as an
     * empty selection rather than as the defaults. Files.write uses UTF-8 and truncates any
     * previous content.
     */
    public void settCanaisSelecionadosDatalogger(List<Integer> canaisId) throws IOException {
        File dirEndereco = this.getLocalConfig();
        File arq = new File(dirEndereco, ARQUIVO_CANAIS_SELECIOANDOS);
        List<String> linhas = new ArrayList<>();
        if (canaisId != null) {
            for (int canalId : canaisId) {
                linhas.add(String.valueOf(canalId));
            }
        }
        Files.write(arq.toPath(), linhas);
    }

    /**
     * Only builds the path from the user.home property and never creates the folder.
     */
    public File getLocalWork() {
        String homeUser = System.getProperty("user.home");
        File dirHomeUser = new File(homeUser);
        return new File(dirHomeUser, PASTA_WORK);
    }

    public File getLocalWorkAntigo() {
        String homeUser = System.getProperty("user.home");
        File dirHomeUser = new File(homeUser);
        return new File(dirHomeUser, PASTA_WORK_OLD);
    }

    public File getLocalConfig() throws IOException {
        return this.getLocalConfig(true);
    }

    /**
     * With true, the folder is created when missing, and an IOException is thrown if mkdirs fails.
     * Every getArquivo* method relies on this, so the returned file's parent folder always exists
     * even though the file itself may not.
     */
    public File getLocalConfig(boolean criaSeNaoExiste) throws IOException {
        String homeUser = System.getProperty("user.home");
        File dirHomeUser = new File(homeUser);
        File dirEndereco = new File(dirHomeUser, PASTA_CONFIG);
        if (criaSeNaoExiste && !dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    private File getLocalConfigAntigo() {
        String homeUser = System.getProperty("user.home");
        File dirHomeUser = new File(homeUser);
        return new File(dirHomeUser, PASTA_CONFIG_OLD);
    }

    /**
     * The update, tmp, imagens, manuais and firmware folders are all created on demand inside the
     * config folder. Backup is created the same way, but inside the work folder.
     */
    public File getLocalUpdate() throws IOException {
        File dirEndereco = new File(this.getLocalConfig(), PASTA_CONFIG_UPDATE);
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    public File getLocalTemp() throws IOException {
        File dirEndereco = new File(this.getLocalConfig(), PASTA_CONFIG_TMP);
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    public File getLocalBackup() throws IOException {
        File dirEndereco = new File(this.getLocalWork(), PASTA_MAPAS_BACKUP);
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    /**
     * Unlike getLocalBackup, the Logs, Gas and Speed getters never create their folders;
     * criarArquivosIniciais does that during startup.
     */
    public File getLocalLog() {
        return new File(this.getLocalWork(), PASTA_LOGS);
    }

    public File getLocalGas() {
        return new File(this.getLocalWork(), PASTA_GAS);
    }

    public File getLocalSpeed() {
        return new File(this.getLocalWork(), PASTA_SPEED);
    }

    public File getLocalImagens() throws IOException {
        File dirConfig = this.getLocalConfig();
        File dirEndereco = new File(dirConfig, PASTA_CONFIG_IMAGENS);
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    /**
     * The getArquivo* methods only resolve a name inside the config folder. Whether the file
     * exists, and what it contains, is left to the caller.
     */
    public File getArquivoConfigDadosEnviarPorEmail() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_DADOS_EMAIL);
    }

    public File getArquivoConfigDatalogger() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_DATALOGGER);
    }

    public File getArquivoConfigImagens() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_IMAGENS);
    }

    public File getArquivoConfigManuais() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_MANUAIS);
    }

    public File getArquivoConfigDevice() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_DEVICE);
    }

    public File getArquivoConfigAccess() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_ACCESS);
    }

    public File getArquivoConfigPass() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_PASS);
    }

    public File getArquivoConfigModbus() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_MODBUS);
    }

    public File getArquivoAlarmStrHeader() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_ALARMSTR_HEADER);
    }

    public File getArquivoAlarmStrDados() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_ALARMSTR_DADOS);
    }

    public File getLocalManuais() throws IOException {
        File dirConfig = this.getLocalConfig();
        File dirEndereco = new File(dirConfig, PASTA_CONFIG_MANUAIS);
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    public File getArquivoConfigMonitoramento() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONFIG_MONITORAMENTO);
    }

    public File getArquivoCatalgoUnit() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CATALOGO_UNIT);
    }

    public File getArquivoConexoesRecentesUnit() throws IOException {
        File dirConfig = this.getLocalConfig();
        return new File(dirConfig, ARQUIVO_CONEXOES_RECENTES_UNIT);
    }

    public File getLocalFirmware() throws IOException {
        File dirEndereco = new File(this.getLocalConfig(), PASTA_CONFIG_FIRMWARE);
        if (!dirEndereco.exists() && !dirEndereco.mkdirs()) {
            throw new IOException("Erro ao criar a pasta " + dirEndereco.getAbsolutePath());
        }
        return dirEndereco;
    }

    /**
     * Returns true only when the first line of wogen-info.txt parses as a UUID and both 64-bit
     * halves equal the fixed constants. A missing or empty file, or a first line that fails to
     * parse, gives false.
     */
    public boolean isDeveloperMode() throws IOException {
        File dirConfig = this.getLocalConfig();
        File arq = new File(dirConfig, ARQUIVO_DESENVOLVIMENTO);
        if (!arq.exists()) {
            return false;
        }

        List<String> linhas = Files.readAllLines(arq.toPath());
        if (linhas.isEmpty()) {
            return false;
        }

        try {
            // UUID.fromString throws IllegalArgumentException for malformed text; the empty catch
            // turns that into the false result below.
            UUID uuid = UUID.fromString(linhas.get(0));
            return uuid.getMostSignificantBits() == 6842605295749317597L && uuid.getLeastSignificantBits() == -6490577482242377748L;
        } catch (Exception ex) {}

        return false;
    }

}
