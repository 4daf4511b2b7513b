// Part of the stand-in for the app's backend (see BackendServer): the user's saved addresses (home,
// work), held in memory per session cookie (the first request of a session gets the cookie).
package eldevik.busplus.backend;

import eldevik.busplus.models.AddressModel;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountEndpoint extends Endpoint {

    public final Map<String, List<AddressModel>> addresses = new HashMap<>();

    public AccountEndpoint(BackendServer server) {
        super(server);
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/account/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        if (!request.path.equals("/v2/account/addresses")) {
            request.notFound();
            return;
        }
        String session = session(request);
        List<AddressModel> saved;
        synchronized (addresses) {
            saved = addresses.computeIfAbsent(session, s -> new ArrayList<>());
        }
        if (!request.exchange.getRequestMethod().equals("POST")) {
            synchronized (saved) {
                request.json(saved);
            }
            return;
        }
        Map<String, String> form = form(request.exchange.getRequestBody());
        if (form.getOrDefault("type", "").isEmpty()) {
            request.send(400, "text/plain", "type missing");
            return;
        }
        synchronized (saved) {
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
            address.updatedAt = Instant.now().toString();
            request.json(address);
        }
    }

    /**
     * The request's session cookie; a new session is started (and its cookie set) when it has none.
     */
    public static String session(Request request) {
        String header = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("session")) {
                    return pair[1];
                }
            }
        }
        String session = UUID.randomUUID().toString();
        request.exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        return session;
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
