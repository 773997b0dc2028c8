/*
 * Holds the device's login state (session, user and master identifiers, session token, logged-in
 * email, JWT) in one shared singleton, saves it to two JSON files and runs the server handshakes
 * that change it. carregar reloads the fields from the access file and the pass file, and salvar
 * writes them back. logon signs in with email and password, while loginUpUsuario, then checkcode,
 * then novoUsuario or lostPassword take a new or recovering user through code verification; login
 * re-authenticates with stored identifiers. Most successful steps store the returned identifiers
 * and tokens, save both files and call AlarmStringManager.iniciar. setDeviceUuid must be called
 * first, because every request carries deviceUuid and both token checks compare it with the JWT
 * "upn" claim.
 */
package br.com.galnotix.ecofuelmanager.api;

import br.com.galnotix.ecofuelmanager.api.api.app.loginunit.AppLoginUnitEndpoint;
import br.com.galnotix.ecofuelmanager.api.api.app.loginunit.data.AppLoginUnitRequest;
import br.com.galnotix.ecofuelmanager.api.api.app.loginunit.data.AppLoginUnitResponse;
import br.com.galnotix.ecofuelmanager.api.session.checkcode.SessionCheckcodeEndpoit;
import br.com.galnotix.ecofuelmanager.api.session.checkcode.data.SessionCheckcodeRequest;
import br.com.galnotix.ecofuelmanager.api.session.checkcode.data.SessionCheckcodeResponse;
import br.com.galnotix.ecofuelmanager.api.session.create.SessionCreateEndpoit;
import br.com.galnotix.ecofuelmanager.api.session.create.data.SessionCreateRequest;
import br.com.galnotix.ecofuelmanager.api.session.create.data.SessionCreateResponse;
import br.com.galnotix.ecofuelmanager.api.session.login.SessionLoginEndpoit;
import br.com.galnotix.ecofuelmanager.api.session.login.data.SessionLoginRequest;
import br.com.galnotix.ecofuelmanager.api.session.login.data.SessionLoginResponse;
import br.com.galnotix.ecofuelmanager.api.session.logon.SessionLogonEndpoit;
import br.com.galnotix.ecofuelmanager.api.session.logon.data.SessionLogonRequest;
import br.com.galnotix.ecofuelmanager.api.session.logon.data.SessionLogonResponse;
import br.com.galnotix.ecofuelmanager.api.session.time.SessionTimeEndpoit;
import br.com.galnotix.ecofuelmanager.api.session.time.data.SessionTimeRequest;
import br.com.galnotix.ecofuelmanager.api.session.time.data.SessionTimeResponse;
import br.com.galnotix.ecofuelmanager.api.session.upuser.SessionUpUserEndpoit;
import br.com.galnotix.ecofuelmanager.api.session.upuser.data.SessionUpUserRequest;
import br.com.galnotix.ecofuelmanager.api.session.upuser.data.SessionUpUserResponse;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.device.ConfigDeviceManager;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.monitoralarmstring.AlarmStringManager;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonWriter;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.time.Instant;

public class LoginApiManager {

    /**
     * Created on the first getInstance call and then shared by every caller, so the fields below
     * are process-wide login state.
     */
    private static LoginApiManager instance = null;

    public static LoginApiManager getInstance() {
        if (instance == null) {
            instance = new LoginApiManager();
        }
        return instance;
    }

    /**
     * Private so that only getInstance can create the object.
     */
    private LoginApiManager() {
    }

    /**
     * Set only through setDeviceUuid. limparVariavies never clears it and it is never saved, so it
     * survives limpar and carregar.
     */
    private String deviceUuid = "";
    private String sessionUuid = "";
    private String masterUuid = "";
    private String userUuid = "";
    private String sessionToken = "";
    private String emailLogado = "";
    private String channels = "";
    private String jwtToken = "";
    /**
     * Verification code kept in memory by checkcode so that novoUsuario or lostPassword can send
     * it in the next request.
     */
    private String wgncode = "";

    /**
     * Address passed to logon or loginUpUsuario. It is copied into emailLogado only when a later
     * step succeeds, and limparVariavies leaves it as it is.
     */
    private String email = "";

    /**
     * Resets every field except deviceUuid and email, in memory only. limpar calls this and then
     * saves the empty values.
     */
    private void limparVariavies() {
        this.sessionUuid = "";
        this.masterUuid = "";
        this.userUuid = "";
        this.sessionToken = "";
        this.channels = "";
        this.jwtToken = "";
        this.wgncode = "";
        this.emailLogado = "";
    }

    public void carregar() {
        // Clearing first means that a missing, empty or unreadable file leaves the fields empty
        // rather than holding values from an earlier session.
        this.limparVariavies();
        this.carregarDados();
        this.carregarTokenJwt();
    }

    private void carregarDados() {
        try {
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigAccess();
            String jsonString = ConfigDeviceManager.readConteudo(arq);
            // Content that is empty or only whitespace is not parsed, and the fields stay empty
            // strings.
            if (!jsonString.trim().isEmpty()) {
                try (JsonReader jsonReader = Json.createReader(new StringReader(jsonString))) {
                    JsonObject obj = jsonReader.readObject();
                    // A missing key falls back to the empty string, so a partial file still loads
                    // without an exception.
                    this.userUuid = obj.getString("user_uuid", "");
                    this.masterUuid = obj.getString("master_uuid", "");
                    this.sessionUuid = obj.getString("session_uuid", "");
                    this.sessionToken = obj.getString("session_token", "");
                    this.emailLogado = obj.getString("email_logado", "");
                }
            }
        } catch (Exception ex) {
            // Read and parse failures are logged and swallowed, so carregar always returns
            // normally.
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    private void carregarTokenJwt() {
        try {
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigPass();
            String jsonString = ConfigDeviceManager.readConteudo(arq);
            if (!jsonString.trim().isEmpty()) {
                try (JsonReader jsonReader = Json.createReader(new StringReader(jsonString))) {
                    JsonObject obj = jsonReader.readObject();
                    this.jwtToken = obj.getString("jwt_token", "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    public void salvar() {
        // The access file is written first, then the pass file. Each helper catches its own
        // errors, so a failure writing one does not stop the other.
        this.salvarDados();
        this.salvarJwtToken();
    }

    private void salvarDados() {
        try {
            String jsonString = "";
            try (Writer stringWriter = new StringWriter()) {
                try (JsonWriter jsonWriter = Json.createWriter(stringWriter)) {
                    jsonWriter.writeObject(
                            Json.createObjectBuilder()
                                    .add("user_uuid", this.userUuid)
                                    .add("master_uuid", this.masterUuid)
                                    .add("session_uuid", this.sessionUuid)
                                    .add("session_token", this.sessionToken)
                                    .add("email_logado", this.emailLogado)
                                    .build());
                }
                // Read only after the inner try has closed the JsonWriter, so the object has been
                // fully written into the StringWriter.
                jsonString = stringWriter.toString();
            }
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigAccess();
            ConfigDeviceManager.writeConteudo(arq, jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    private void salvarJwtToken() {
        try {
            String jsonString = "";
            try (Writer stringWriter = new StringWriter()) {
                try (JsonWriter jsonWriter = Json.createWriter(stringWriter)) {
                    jsonWriter.writeObject(
                            Json.createObjectBuilder()
                                    .add("jwt_token", this.jwtToken)
                                    .build());
                }
                jsonString = stringWriter.toString();
            }
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigPass();
            ConfigDeviceManager.writeConteudo(arq, jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    /**
     * Overwrites both files with empty-string values, which a later carregar reads back as empty
     * fields.
     */
    public void limpar() {
        this.limparVariavies();
        this.salvar();
    }

    /**
     * Drops only the JWT. The access file keeps the session identifiers, so login can still obtain
     * a new token.
     */
    public void limparToken() {
        this.jwtToken = "";
        this.salvarJwtToken();
    }

    /**
     * Returns the server's response text for a request that carries only the device UUID.
     */
    public String time() {
        SessionTimeEndpoit endpoit = new SessionTimeEndpoit();
        SessionTimeRequest request = new SessionTimeRequest();
        request.setDeviceUuid(this.deviceUuid);
        SessionTimeResponse response = endpoit.getTime(request);
        return response.getResponse();
    }

    public String logon(String email, String senha) {
        SessionLogonEndpoit endpoit = new SessionLogonEndpoit();
        // Stored before the call, so it is kept whatever the server answers.
        this.email = email;
        SessionLogonRequest request = new SessionLogonRequest();
        request.setEmail(email);
        request.setPassword(senha);
        request.setDeviceUuid(this.deviceUuid);
        request.setUserUuid(this.userUuid);
        request.setSessionUuid(this.sessionUuid);
        request.setSessionToken(this.sessionToken);
        request.setMasterUuid(this.masterUuid);

        // Empty identifiers are sent as "NEWSESSION" to ask the server for a new session
        if (this.userUuid.isEmpty()) {
            request.setUserUuid("NEWSESSION");
        }
        if (this.sessionUuid.isEmpty()) {
            request.setSessionUuid("NEWSESSION");
        }
        if (this.sessionToken.isEmpty()) {
            request.setSessionToken("NEWSESSION");
        }
        if (this.masterUuid.isEmpty()) {
            request.setMasterUuid("NEWSESSION");
        }

        // Three outcomes. "OK" stores the JWT and email and saves both files. "NEWSESSION" keeps
        // the server's session UUID and channels in memory without saving. Any other answer is
        // returned with the state unchanged.
        SessionLogonResponse response = endpoit.getLogon(request);
        if (response.getResponse().equals("OK")) {
            this.jwtToken = response.getTokenJwt();
            this.emailLogado = email;
            this.salvar();
        } else if (response.getResponse().equals("NEWSESSION")) {
            this.sessionUuid = response.getSessionUuid();
            this.channels = response.getChannels();
        }
        return response.getResponse();
    }

    public String loginUpUsuario(String email) {
        // Starts from a clean in-memory state but leaves the files untouched. On "OK" only
        // sessionUuid is set, and checkcode and novoUsuario send it in their requests.
        this.limparVariavies();
        SessionCreateEndpoit endpoit = new SessionCreateEndpoit();
        SessionCreateRequest request = new SessionCreateRequest();
        request.setEmail(email);
        request.setDeviceUuid(this.deviceUuid);
        this.email = email;
        SessionCreateResponse response = endpoit.getCreate(request);
        if (response.getResponse().equals("OK")) {
            this.sessionUuid = response.getSessionUuid();
        }
        return response.getResponse();
    }

    /**
     * Sends the code with option "W" under the session from loginUpUsuario or logon. "OK"
     * completes the login: it stores identifiers and tokens, sets emailLogado from the email given
     * earlier, saves and starts alarms. "NEWUSER" and "LOSTPASS" only keep the code for the
     * follow-up call.
     */
    public String checkcode(String wgncode) {
        SessionCheckcodeEndpoit endpoit = new SessionCheckcodeEndpoit();
        SessionCheckcodeRequest request = new SessionCheckcodeRequest();
        request.setSessionUuid(this.sessionUuid);
        request.setDeviceUuid(this.deviceUuid);
        request.setOption("W");
        request.setWgncode(wgncode);
        SessionCheckcodeResponse response = endpoit.processarCheckcode(request);
        if (response.getResponse().equals("OK")) {
            this.masterUuid = response.getMasterUuid();
            this.userUuid = response.getUserUuid();
            this.sessionToken = response.getSessionToken();
            this.jwtToken = response.getTokenJwt();
            this.emailLogado = this.email;
            this.wgncode = wgncode;
            this.salvar();
            AlarmStringManager.iniciar();
        } else if (response.getResponse().equals("NEWUSER")) {
            this.wgncode = wgncode;
        } else if (response.getResponse().equals("LOSTPASS")) {
            this.wgncode = wgncode;
        }
        return response.getResponse();
    }

    /**
     * Uses the same endpoint with option "R" followed by tipo. A fixed six-zero code is sent
     * because no code is being checked. Local state is never changed.
     */
    public String checkcodeReenviar(String tipo) {
        SessionCheckcodeEndpoit endpoit = new SessionCheckcodeEndpoit();
        SessionCheckcodeRequest request = new SessionCheckcodeRequest();
        request.setSessionUuid(this.sessionUuid);
        request.setDeviceUuid(this.deviceUuid);
        request.setOption("R" + tipo);
        request.setWgncode("000000");
        SessionCheckcodeResponse response = endpoit.processarCheckcode(request);
        return response.getResponse();
    }

    /**
     * Expects sessionUuid and wgncode from a checkcode call that answered "NEWUSER". On "OK" it
     * completes the login exactly as checkcode does.
     */
    public String novoUsuario(String senha, String nome, String dataNascimento) {
        SessionUpUserEndpoit endpoit = new SessionUpUserEndpoit();
        SessionUpUserRequest request = new SessionUpUserRequest();
        request.setSessionUuid(this.sessionUuid);
        request.setDeviceUuid(this.deviceUuid);
        request.setPassword(senha);
        request.setFullname(nome);
        request.setBirthday(dataNascimento);
        request.setWgncode(this.wgncode);
        SessionUpUserResponse response = endpoit.getUpUser(request);
        if (response.getResponse().equals("OK")) {
            this.masterUuid = response.getMasterUuid();
            this.userUuid = response.getUserUuid();
            this.sessionToken = response.getSessionToken();
            this.jwtToken = response.getTokenJwt();
            this.emailLogado = this.email;
            this.salvar();
            AlarmStringManager.iniciar();
        }
        return response.getResponse();
    }

    /**
     * Uses the same endpoint as novoUsuario, with the literal "LOSTPASS" in the name and birthday
     * fields, and sends the code kept by checkcode's "LOSTPASS" branch. On "OK" it completes the
     * login in the same way.
     */
    public String lostPassword(String senha) {
        SessionUpUserEndpoit endpoit = new SessionUpUserEndpoit();
        SessionUpUserRequest request = new SessionUpUserRequest();
        request.setSessionUuid(this.sessionUuid);
        request.setDeviceUuid(this.deviceUuid);
        request.setPassword(senha);
        request.setFullname("LOSTPASS");
        request.setBirthday("LOSTPASS");
        request.setWgncode(this.wgncode);
        SessionUpUserResponse response = endpoit.getUpUser(request);
        if (response.getResponse().equals("OK")) {
            this.masterUuid = response.getMasterUuid();
            this.userUuid = response.getUserUuid();
            this.sessionToken = response.getSessionToken();
            this.jwtToken = response.getTokenJwt();
            this.emailLogado = this.email;
            this.salvar();
            AlarmStringManager.iniciar();
        }
        return response.getResponse();
    }

    /**
     * Re-authenticates with the stored identifiers, usually after carregar. On "OK" it replaces
     * only the JWT, saves both files and starts alarms, leaving emailLogado as it was.
     */
    public String login() {
        SessionLoginEndpoit endpoit = new SessionLoginEndpoit();
        SessionLoginRequest request = new SessionLoginRequest();
        request.setUserUuid(this.userUuid);
        request.setSessionUuid(this.sessionUuid);
        request.setDeviceUuid(this.deviceUuid);
        request.setSessionToken(this.sessionToken);
        request.setMasterUuid(this.masterUuid);
        SessionLoginResponse response = endpoit.getLogin(request);
        if (response.getResponse().equals("OK")) {
            this.jwtToken = response.getTokenJwt();
            this.salvar();
            AlarmStringManager.iniciar();
        }
        return response.getResponse();
    }

    /**
     * Requests a unit-scoped token using the partner, client and unit identifiers from the
     * catalogue entry. The result is the token text, or an empty string when the unit is unknown,
     * the status is not 200 or an exception occurs before assignment.
     */
    public String loginUnit(String unitUuid) {
        String jwtUnit = "";
        try {
            CatalogoItem catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(unitUuid);
            if (catalogoItem == null) {
                // An unknown unit returns at once without contacting the server.
                return "";
            }
            AppLoginUnitEndpoint endpoit = new AppLoginUnitEndpoint();
            AppLoginUnitRequest request = new AppLoginUnitRequest();
            request.setPartnerUuid(catalogoItem.getPartnerUuid());
            request.setClientUuid(catalogoItem.getClientUuid());
            request.setUnitUuid(catalogoItem.getUnitUuid());
            AppLoginUnitResponse response = endpoit.getLoginUnit(request);
            if (response.getStatus() == 200) {
                jwtUnit = response.getJwtUnit();
                // Keeps the token and the related values the server returned on the catalogue
                // entry for this unit.
                CatalogoManager.setJwtUnit(
                        unitUuid,
                        jwtUnit,
                        response.getJwtUnitWogenTime(),
                        response.getDirectConnectToken(),
                        response.getIotUuid(),
                        response.getAccessLevel());
                AlarmStringManager.iniciar();
            }
        } catch (Exception ex) {
            // Failures are logged and return whatever jwtUnit holds at that point.
            TrataErro.gravarLog(ex);
        }
        return jwtUnit;
    }

    /**
     * A token is valid only if it is non-empty, decodes, has an expiry that is not in the past and
     * carries a "upn" claim equal to deviceUuid. A token that cannot be decoded ends in the catch
     * and counts as invalid.
     */
    public boolean isTokenValid() {
        try {
            if (this.jwtToken.isEmpty()) {
                return false;
            }
            DecodedJWT decoded = JWT.decode(this.jwtToken);
            boolean expirado = decoded.getExpiresAtAsInstant().isBefore(Instant.now());
            // A missing "upn" claim gives null, and equals returns false for it, so the token is
            // rejected.
            boolean deviceUuidValido = this.deviceUuid.equals(decoded.getClaim("upn").asString());
            if (expirado) {
                System.out.println("Token expirado");
            }
            if (!deviceUuidValido) {
                System.out.println("Token Device UUID inválido");
            }
            // Both conditions are worked out before returning, so both messages print when a token
            // is expired and also bound to another device.
            return !expirado && deviceUuidValido;
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
            return false;
        }
    }

    /**
     * Applies the same expiry and device checks to a unit token supplied by the caller, and also
     * accepts null as input, which returns false.
     */
    public boolean isTokenUnitValid(String jwtUnit) {
        try {
            if (jwtUnit == null || jwtUnit.isEmpty()) {
                return false;
            }
            DecodedJWT decoded = JWT.decode(jwtUnit);
            boolean expirado = decoded.getExpiresAtAsInstant().isBefore(Instant.now());
            boolean deviceUuidValido = this.deviceUuid.equals(decoded.getClaim("upn").asString());
            if (expirado) {
                System.out.println("Token Unit expirado");
            }
            if (!deviceUuidValido) {
                System.out.println("Token Unit Device UUID inválido");
            }
            return !expirado && deviceUuidValido;
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
            return false;
        }
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    public String getMasterUuid() {
        return masterUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getChannels() {
        return channels;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public String getWgncode() {
        return wgncode;
    }

    public String getEmailLogado() {
        return emailLogado;
    }

}
