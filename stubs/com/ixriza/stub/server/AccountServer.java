// Replacement for the account server (the real one can't be had): a small HTTP server on this machine that
// does the work the SDK asks of it on what arrives — accounts (passport, Twitter, account transfer), sessions,
// verify codes, bindings, passwords and security passwords — kept in memory while it runs. Every request is a
// JSON POST; every answer is {"rtnCode", "rtnMsg", "data"} with rtnCode "0" on success. Verify codes cannot be
// mailed or texted from here: they are printed to the console and kept for lastCode().
package com.ixriza.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    static final String OK = "0", INVALID = "10001", EXISTS = "10002", NOT_FOUND = "10003", WRONG_PASSWORD = "10004",
            WRONG_CODE = "10005", BOUND = "10006", NO_SESSION = "10007", DELETED = "20010", SP_WRONG = "30003",
            SP_LOCKED = "30004";
    private static final int SP_MAX_TRIES = 5;

    static class Account {
        String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        String name, sessionId, email, mobile, encryptMobile, areaCode, regionCode, identifyType, password;
        boolean guest, emailVerified;
        String inheritcode, token, sgdid, transferPassword;
        String securityPwd;
        int securityTries;
        Map<String, String> thirdParties = new LinkedHashMap<>();
        Map<String, String> twitterTokens = new HashMap<>();
        Set<String> spTokens = new HashSet<>();
        String verifyLinkToken;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;

    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        String path = exchange.getRequestURI().getPath();
        boolean faq = path.startsWith("/faq/");
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            // a link opened in a browser (GET) brings its parameters in the query
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            answer = faq ? faqPage(path.substring(5), str(body, "entry")) : route(path, body);
        } catch (Exception e) {
            answer = result(INVALID, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", (faq ? "text/html" : "application/json")
                + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The help page of a topic, as the SDK's FAQ links open it. */
    private static String faqPage(String topic, String entry) {
        String safe = topic.replaceAll("[^A-Za-z0-9_-]", "");
        return "<html><head><title>Help: " + safe + "</title></head><body><h1>Help: " + safe + "</h1><p>Opened from: "
                + entry.replaceAll("[^A-Za-z0-9_ .-]", "") + "</p></body></html>";
    }

    private String result(String code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rtnCode", code);
        map.put("rtnMsg", msg);
        map.put("data", data);
        return gson.toJson(map);
    }

    private String error(String code, String msg) {
        return result(code, msg, null);
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private Map<String, Object> view(Account a) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userId", a.userId);
        map.put("name", a.name);
        map.put("sessionId", a.sessionId);
        map.put("identifyType", a.identifyType);
        map.put("email", a.email);
        map.put("emailVerified", a.emailVerified);
        map.put("mobile", a.mobile);
        map.put("encryptMobile", a.encryptMobile);
        map.put("areaCode", a.areaCode);
        map.put("regionCode", a.regionCode);
        map.put("guest", a.guest);
        map.put("inheritcode", a.inheritcode);
        map.put("token", a.token);
        map.put("sgdid", a.sgdid);
        map.put("thirdParties", a.thirdParties);
        return map;
    }

    private String signedIn(Account a) {
        a.sessionId = UUID.randomUUID().toString();
        return result(OK, "", view(a));
    }

    /** The account of an email, or of a mobile number under the area code sent (any area code when none is). */
    private Account byPassport(String account, String areaCode) {
        for (Account a : accounts.values()) {
            if (account.equals(a.email)) return a;
            if (account.equals(a.encryptMobile) && (areaCode.isEmpty() || areaCode.equals(a.areaCode))) return a;
        }
        return null;
    }

    private Account byTwitter(String token) {
        for (Account a : accounts.values()) if (a.twitterTokens.containsKey(token)) return a;
        return null;
    }

    private Account by(String field, String value) {
        if (value.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (value.equals("token".equals(field) ? a.token : a.inheritcode)) return a;
        }
        return null;
    }

    private Account session(JsonObject body) {
        Account a = accounts.get(str(body, "userid"));
        return a != null && a.sessionId != null && a.sessionId.equals(str(body, "sessionid")) ? a : null;
    }

    private boolean codeMatches(JsonObject body) {
        String code = codes.get(str(body, "account"));
        return code != null && code.equals(str(body, "code"));
    }

    private void setPassport(Account a, JsonObject body) {
        String account = str(body, "account");
        a.identifyType = str(body, "identifytype");
        if ("mobile".equals(a.identifyType)) {
            a.encryptMobile = account;
            a.mobile = new String(Base64.getDecoder().decode(account), StandardCharsets.UTF_8);
            a.areaCode = str(body, "areacode");
            a.regionCode = str(body, "regioncode");
            a.name = a.mobile;
        } else {
            a.email = account;
            a.name = account;
        }
    }

    synchronized String route(String path, JsonObject body) {
        String type = str(body, "identifytype");
        switch (path) {
            case "/user/register": {
                if ("tw".equals(type)) {
                    String token = str(body, "twaccesstoken");
                    if (token.isEmpty()) return error(INVALID, "Twitter token missing");
                    if (byTwitter(token) != null) return error(EXISTS, "This Twitter account is already registered");
                    Account a = new Account();
                    a.twitterTokens.put(token, str(body, "twtokensecret"));
                    a.thirdParties.put("twitter", token.replaceFirst("^tw-", "@"));
                    a.name = a.thirdParties.get("twitter");
                    a.identifyType = "twitter";
                    accounts.put(a.userId, a);
                    return signedIn(a);
                }
                String account = str(body, "account");
                if (type.isEmpty() || account.isEmpty()) return error(INVALID, "account missing");
                if (byPassport(account, str(body, "areacode")) != null) return error(EXISTS, "This account is already registered");
                if (!codeMatches(body)) return error(WRONG_CODE, "Wrong verification code");
                Account a = new Account();
                setPassport(a, body);
                a.password = str(body, "password");
                accounts.put(a.userId, a);
                codes.remove(account);
                return signedIn(a);
            }
            case "/user/login": {
                if ("tw".equals(type)) {
                    Account a = byTwitter(str(body, "twaccesstoken"));
                    return a == null ? error(NOT_FOUND, "No account for this Twitter user") : signedIn(a);
                }
                String account = str(body, "account");
                if (account.isEmpty()) return error(INVALID, "account missing");
                Account a = byPassport(account, str(body, "areacode"));
                if (a == null) return error(NOT_FOUND, "No such account");
                if (a.password == null || !a.password.equals(str(body, "password"))) {
                    return error(WRONG_PASSWORD, "Wrong password");
                }
                return signedIn(a);
            }
            case "/user/bind": {
                Account a = accounts.get(str(body, "userid"));
                if (a == null) return error(NOT_FOUND, "No such account");
                if (a.securityPwd != null && !a.spTokens.contains(str(body, "sptoken"))) {
                    return error(SP_WRONG, "Security password required");
                }
                if ("tw".equals(type)) {
                    String token = str(body, "twaccesstoken");
                    if (token.isEmpty()) return error(INVALID, "Twitter token missing");
                    Account owner = byTwitter(token);
                    if (owner == a) return result(OK, "", view(a));
                    if (owner != null) return error(BOUND, "This Twitter account is bound to another account");
                    a.twitterTokens.put(token, str(body, "twtokensecret"));
                    a.thirdParties.put("twitter", token.replaceFirst("^tw-", "@"));
                    return result(OK, "", view(a));
                }
                String account = str(body, "account");
                if (type.isEmpty() || account.isEmpty()) return error(INVALID, "account missing");
                if (byPassport(account, str(body, "areacode")) != null) return error(BOUND, "This account is bound to another account");
                if (!codeMatches(body)) return error(WRONG_CODE, "Wrong verification code");
                setPassport(a, body);
                if (!str(body, "password").isEmpty()) a.password = str(body, "password");
                a.guest = false;
                codes.remove(account);
                return result(OK, "", view(a));
            }
            case "/user/info": {
                Account a = accounts.get(str(body, "userid"));
                return a == null ? error(DELETED, "The account was deleted") : result(OK, "", view(a));
            }
            case "/user/session": {
                Account a = session(body);
                return a == null ? error(NO_SESSION, "The session has expired") : signedIn(a);
            }
            case "/passport/code": {
                String account = str(body, "account");
                if (account.isEmpty()) return error(INVALID, "account missing");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(account, code);
                System.out.println("[account server] verify code for " + account + ": " + code);
                return result(OK, "", null);
            }
            case "/passport/checkcode":
                return codeMatches(body) ? result(OK, "", null) : error(WRONG_CODE, "Wrong verification code");
            case "/passport/identify":
            case "/passport/check": {
                String account = str(body, "account");
                if (account.isEmpty()) return error(INVALID, "account missing");
                Account a = byPassport(account, str(body, "areacode"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("passportcreated", a != null);
                data.put("projectExisted", a != null);
                data.put("validflag", a != null && a.password != null);
                data.put("verifiedflag", a != null && (a.mobile != null || a.emailVerified));
                data.put("bindflag", a != null && !a.userId.equals(str(body, "userid")));
                return result(OK, "", data);
            }
            case "/passport/reset": {
                Account a = byPassport(str(body, "account"), str(body, "areacode"));
                if (a == null) return error(NOT_FOUND, "No such account");
                if (!codeMatches(body)) return error(WRONG_CODE, "Wrong verification code");
                a.password = str(body, "password");
                codes.remove(str(body, "account"));
                return result(OK, "", null);
            }
            case "/passport/verifyemail": {
                Account a = accounts.get(str(body, "userid"));
                if (a == null || a.email == null || !a.email.equals(str(body, "email"))) {
                    return error(NOT_FOUND, "No such email on this account");
                }
                a.verifyLinkToken = UUID.randomUUID().toString();
                System.out.println("[account server] confirmation link for " + a.email + ": http://"
                        + server.getAddress().getHostString() + ":" + port() + "/passport/confirm?userid=" + a.userId
                        + "&token=" + a.verifyLinkToken);
                return result(OK, "", null);
            }
            case "/passport/confirm": {
                Account a = accounts.get(str(body, "userid"));
                if (a == null || a.verifyLinkToken == null || !a.verifyLinkToken.equals(str(body, "token"))) {
                    return error(NOT_FOUND, "This confirmation link is not valid");
                }
                a.emailVerified = true;
                a.verifyLinkToken = null;
                return result(OK, "The email " + a.email + " is verified", null);
            }
            case "/sdk/config": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("isAccountDeleteAndroid", Boolean.parseBoolean(System.getProperty("account.delete.android", "false")));
                return result(OK, "", data);
            }
            case "/passport/modify": {
                Account a = session(body);
                if (a == null) return error(NO_SESSION, "The session has expired");
                if (a.password == null || !a.password.equals(str(body, "oldpwd"))) return error(WRONG_PASSWORD, "Wrong password");
                a.password = str(body, "newpwd");
                return result(OK, "", null);
            }
            default:
                if (path.startsWith("/security/")) return security(path.substring(10), body);
                if (path.startsWith("/hikitsugi/")) return hikitsugi(path.substring(11), body);
                return error(INVALID, "unknown request " + path);
        }
    }

    private String security(String action, JsonObject body) {
        Account a = session(body);
        if (a == null) return error(NO_SESSION, "The session has expired");
        String pwd = str(body, "safepwd");
        switch (action) {
            case "status": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("enabled", a.securityPwd != null);
                return result(OK, "", data);
            }
            case "set":
                if (a.securityPwd != null) return error(EXISTS, "A security password is already set");
                if (pwd.isEmpty()) return error(INVALID, "security password missing");
                a.securityPwd = pwd;
                return result(OK, "", null);
            case "code": {
                String account = "mobile".equals(str(body, "identifytype")) ? a.encryptMobile : a.email;
                if (account == null) return error(NOT_FOUND, "No passport on this account");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(account, code);
                System.out.println("[account server] security verify code for " + account + ": " + code);
                return result(OK, "", null);
            }
            case "reset":
            case "closebycode": {
                String account = "mobile".equals(str(body, "identifytype")) ? a.encryptMobile : a.email;
                String code = account == null ? null : codes.get(account);
                if (code == null || !code.equals(str(body, "code"))) return error(WRONG_CODE, "Wrong verification code");
                codes.remove(account);
                a.securityPwd = "reset".equals(action) ? pwd : null;
                a.securityTries = 0;
                return result(OK, "", null);
            }
            default:
                break;
        }
        if (a.securityPwd == null) return error(NOT_FOUND, "No security password is set");
        if (a.securityTries >= SP_MAX_TRIES) return error(SP_LOCKED, "The security password is locked");
        String check = "modify".equals(action) ? str(body, "oldsafepwd") : pwd;
        if (!a.securityPwd.equals(check)) {
            a.securityTries++;
            return error(a.securityTries >= SP_MAX_TRIES ? SP_LOCKED : SP_WRONG, "Wrong security password");
        }
        a.securityTries = 0;
        switch (action) {
            case "verify": {
                Map<String, Object> data = new LinkedHashMap<>();
                String token = UUID.randomUUID().toString();
                a.spTokens.add(token);
                data.put("sptoken", token);
                return result(OK, "", data);
            }
            case "modify":
                a.securityPwd = pwd;
                return result(OK, "", null);
            case "close":
                a.securityPwd = null;
                return result(OK, "", null);
            default:
                return error(INVALID, "unknown request " + action);
        }
    }

    private String hikitsugi(String action, JsonObject body) {
        switch (action) {
            case "register": {
                String sdid = str(body, "sdid");
                if (sdid.isEmpty()) return error(INVALID, "device id missing");
                Account a = new Account();
                a.guest = true;
                a.name = "guest-" + a.userId;
                a.identifyType = "hikitsugi";
                a.sgdid = str(body, "sgdid").isEmpty() ? UUID.randomUUID().toString() : str(body, "sgdid");
                a.token = UUID.randomUUID().toString();
                a.inheritcode = String.format("%010d", Math.abs(random.nextLong()) % 10_000_000_000L);
                if (!str(body, "password").isEmpty()) a.transferPassword = str(body, "password");
                accounts.put(a.userId, a);
                return signedIn(a);
            }
            case "checktoken": {
                Account a = by("token", str(body, "token"));
                return a == null ? error(NO_SESSION, "The transfer token is not valid") : signedIn(a);
            }
            case "login": {
                Account a = by("code", str(body, "inheritcode"));
                if (a == null) return error(NOT_FOUND, "No account for this transfer code");
                if (a.transferPassword == null || !a.transferPassword.equals(str(body, "password"))) {
                    return error(WRONG_PASSWORD, "Wrong password");
                }
                a.token = UUID.randomUUID().toString();
                return signedIn(a);
            }
            case "setpassword": {
                Account a = by("code", str(body, "inheritcode"));
                if (a == null) return error(NOT_FOUND, "No account for this transfer code");
                if (str(body, "password").isEmpty()) return error(INVALID, "password missing");
                a.transferPassword = str(body, "password");
                return result(OK, "", view(a));
            }
            case "fetchcode": {
                Account a = accounts.get(str(body, "userid"));
                return a == null ? error(NOT_FOUND, "No such account") : result(OK, "", view(a));
            }
            default:
                return error(INVALID, "unknown request " + action);
        }
    }

    /** Runs the server alone: the port comes from the setting ixriza.server.port (default 8787). */
    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer();
        server.start(System.getProperty("ixriza.server.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("ixriza.server.port", "8787")));
        System.out.println("[account server] listening on port " + server.port());
    }
}
