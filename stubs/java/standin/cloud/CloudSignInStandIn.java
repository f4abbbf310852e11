/* Plain stand-in for the cloud's sign-in service, which can't be had: it answers the requests the sign-in screens send
 * (support/share/WahooCloudClient), from what it is sent, and keeps its users in memory only. Nothing else is served. */
package standin.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * POST /api/v1/sessions/ {email, password}: 200 with the user, its id and token, or 401.
 * POST /api/v1/users/ {"user":{...}}: keeps the user and answers it with a new id and token.
 * PUT /api/v1/users/{id}/user_agreements with the user's token (WF-USER-TOKEN): 200 with the agreement, or 401.
 * POST /api/v1/password_resets/ {email}: 200 for a known email, 404 otherwise.
 * The app joins its base URL and paths with a double slash, so slashes are collapsed before matching.
 */
public class CloudSignInStandIn extends NanoHTTPD {

    private static final Pattern USER_AGREEMENTS = Pattern.compile("/api/v1/users/(\\d+)/user_agreements");

    /** Users by email, each with its id, token and password as sent at sign-up. */
    private final Map<String, JsonObject> mUsers = new HashMap<>();

    private int mLastId = 0;

    /** Port 0 takes a free one: see getListeningPort() after start(). */
    public CloudSignInStandIn(int port) {
        super("localhost", port);
    }

    /** Starts it by hand: java ... standin.cloud.CloudSignInStandIn [port], 8080 by default. */
    public static void main(String[] args) throws IOException {
        CloudSignInStandIn standIn = new CloudSignInStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        standIn.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Cloud sign-in stand-in on http://localhost:" + standIn.getListeningPort() + "/");
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
        JsonObject body;
        try {
            body = readBody(session);
        } catch (IOException e) {
            return answer(Response.Status.BAD_REQUEST, error("Bad request body"));
        }
        Method method = session.getMethod();
        Matcher agreements = USER_AGREEMENTS.matcher(path);
        if (method == Method.POST && path.equals("/api/v1/sessions")) {
            JsonObject user = mUsers.get(string(body, "email"));
            if (user == null || !string(user, "password").equals(string(body, "password"))) {
                return answer(Response.Status.UNAUTHORIZED, error("Email or password is incorrect"));
            }
            return answer(Response.Status.OK, withoutPassword(user));
        } else if (method == Method.POST && path.equals("/api/v1/users") && body.has("user")) {
            JsonObject user = body.getAsJsonObject("user").deepCopy();
            user.addProperty("id", ++mLastId);
            user.addProperty("token", UUID.randomUUID().toString());
            mUsers.put(string(user, "email"), user);
            return answer(Response.Status.OK, withoutPassword(user));
        } else if ((method == Method.PUT || method == Method.POST) && agreements.matches()) {
            String token = session.getHeaders().get("wf-user-token");
            for (JsonObject user : mUsers.values()) {
                if (user.get("id").getAsString().equals(agreements.group(1)) && string(user, "token").equals(token)) {
                    return answer(Response.Status.OK, body);
                }
            }
            return answer(Response.Status.UNAUTHORIZED, error("Unauthorized"));
        } else if (method == Method.POST && path.equals("/api/v1/password_resets")) {
            if (mUsers.containsKey(string(body, "email"))) {
                return answer(Response.Status.OK, new JsonObject());
            }
            return answer(Response.Status.NOT_FOUND, error("Email not found"));
        }
        return answer(Response.Status.NOT_FOUND, error("Not found"));
    }

    private static JsonObject readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(bytes);
        return bytes.length == 0 ? new JsonObject() : JsonParser.parseString(new String(bytes, "UTF-8")).getAsJsonObject();
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private static Response answer(Response.IStatus status, JsonObject json) {
        return newFixedLengthResponse(status, "application/json", json.toString());
    }
}
