// Part of the stand-in for the app's backend (see BackendServer): the accounts, held in memory.
// Sign-up by email (one account an email), login by email and password (the answer sets the session
// cookie "token"), the profile (name, avatar), uploaded pictures, the saved addresses (home, work)
// and the backup of the collections, each the signed-in account's: a request without a valid token
// is refused (401).
package eldevik.busplus.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eldevik.busplus.models.AddressModel;
import eldevik.busplus.models.CollectionStatusModel;
import eldevik.busplus.models.ProfileModel;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountEndpoint extends Endpoint {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    public static class Account {
        public final ProfileModel profile = new ProfileModel();
        public String passwordHash;
        public final List<AddressModel> addresses = new ArrayList<>();
        public JsonArray backup = new JsonArray();
        public final CollectionStatusModel status = new CollectionStatusModel();
    }

    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Account> sessions = new HashMap<>();
    public final Map<String, byte[]> images = new HashMap<>();
    /**
     * The emails a password reset was asked for (the stand-in sends no mail).
     */
    public final List<String> resets = new ArrayList<>();

    public static AccountEndpoint instance;

    public AccountEndpoint(BackendServer server) {
        super(server);
        instance = this;
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/account/"};
    }

    @Override
    public synchronized void serve(Request request) throws Exception {
        String path = request.path.substring("/v2/account/".length());
        Map<String, String> form = form(request.exchange.getRequestBody());
        if (path.startsWith("images/") && images.containsKey(path)) {
            request.send(200, "image/jpeg", images.get(path));
            return;
        }
        switch (path) {
            case "signup":
                signUp(request, form);
                return;
            case "signup/facebook":
            case "signup/google":
                // The sign-in services can't be asked here whether the token is theirs.
                request.send(401, "text/plain", "the token can't be checked");
                return;
            case "login": {
                Account account = accounts.get(form.getOrDefault("email", "").toLowerCase());
                if (account == null || !account.passwordHash.equals(hash(form.getOrDefault("password", "")))) {
                    request.send(401, "text/plain", "wrong email or password");
                    return;
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                request.exchange.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/; Max-Age=31536000");
                request.json(account.profile);
                return;
            }
            case "password/reset":
                if (!accounts.containsKey(form.getOrDefault("email", "").toLowerCase())) {
                    request.notFound();
                    return;
                }
                resets.add(form.get("email").toLowerCase());
                request.json(new JsonObject());
                return;
        }
        Account account = sessions.get(token(request));
        if (account == null) {
            request.send(401, "text/plain", "not signed in");
            return;
        }
        switch (path) {
            case "profile":
                request.json(account.profile);
                return;
            case "name":
                if (!form.getOrDefault("id", "").equals(Integer.toString(account.profile.id))
                        || form.getOrDefault("name", "").trim().isEmpty()) {
                    request.send(400, "text/plain", "bad name");
                    return;
                }
                account.profile.name = form.get("name").trim();
                account.profile.updatedAt = now();
                request.json(account.profile);
                return;
            case "image": {
                String name = "images/" + UUID.randomUUID() + ".jpg";
                images.put(name, Base64.getMimeDecoder().decode(form.getOrDefault("image", "")));
                request.json(text("file", server.url + "/apis.bus-plus.tw/v2/account/" + name));
                return;
            }
            case "avatar":
                account.profile.avatar = form.get("avatar");
                account.profile.updatedAt = now();
                request.json(text("avatar", account.profile.avatar));
                return;
            case "addresses":
                address(request, form, account.addresses);
                return;
            case "backup":
                if (request.exchange.getRequestMethod().equals("POST")) {
                    backup(account, gson.fromJson(form.getOrDefault("data", "[]"), JsonArray.class));
                    request.json(account.status);
                } else {
                    request.json(account.backup);
                }
                return;
            case "backup/status":
                request.json(account.status);
                return;
        }
        request.notFound();
    }

    public void signUp(Request request, Map<String, String> form) throws Exception {
        String email = form.getOrDefault("email", "").toLowerCase();
        if (!email.contains("@") || form.getOrDefault("password", "").length() < 6) {
            request.send(400, "text/plain", "email or password missing");
            return;
        }
        if (accounts.containsKey(email)) {
            request.send(409, "text/plain", "email taken");
            return;
        }
        Account account = new Account();
        account.profile.id = accounts.size() + 1;
        account.profile.name = form.getOrDefault("name", "");
        account.profile.email = email;
        account.profile.createdAt = now();
        account.profile.updatedAt = account.profile.createdAt;
        account.passwordHash = hash(form.get("password"));
        accounts.put(email, account);
        request.json(account.profile);
    }

    /**
     * Keeps one collection a name (a later one of the same name is not kept) and answers how many
     * were kept.
     */
    public static void backup(Account account, JsonArray collections) {
        JsonArray kept = new JsonArray();
        Set<String> names = new HashSet<>();
        for (JsonElement collection : collections) {
            if (collection.isJsonObject() && collection.getAsJsonObject().has("name")
                    && names.add(collection.getAsJsonObject().get("name").getAsString())) {
                kept.add(collection);
            }
        }
        account.backup = kept;
        account.status.amount = kept.size();
        account.status.lastBackupDate = now();
    }

    public void address(Request request, Map<String, String> form, List<AddressModel> saved) throws Exception {
        if (!request.exchange.getRequestMethod().equals("POST")) {
            request.json(saved);
            return;
        }
        if (form.getOrDefault("type", "").isEmpty()) {
            request.send(400, "text/plain", "type missing");
            return;
        }
        AddressModel address = null;
        for (AddressModel old : saved) {
            if (old.id.equals(form.get("id"))) {
                address = old;
            }
        }
        if (address == null) {
            if (form.containsKey("id")) {
                request.notFound();
                return;
            }
            address = new AddressModel();
            address.id = UUID.randomUUID().toString();
            saved.add(address);
        }
        address.type = form.get("type");
        address.name = form.get("name");
        address.address = form.get("address");
        address.placeId = form.get("placeId");
        address.lat = Double.parseDouble(form.getOrDefault("lat", "0"));
        address.lng = Double.parseDouble(form.getOrDefault("lng", "0"));
        address.updatedAt = now();
        request.json(address);
    }

    public static String now() {
        return OffsetDateTime.now().format(TIME);
    }

    public static JsonObject text(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    public static String hash(String password) throws Exception {
        return Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The request's session token cookie, or "" when it has none.
     */
    public static String token(Request request) {
        String header = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("token")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    public static Map<String, String> form(InputStream body) throws Exception {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
