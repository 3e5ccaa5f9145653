/*
 * Stand-in for the dictionary web API, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the paths and JSON shapes the app reads, computed from each request and from the
 * handful of words in words.json beside this file. An unknown word gets an empty answer.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=stubs.dictionary.DictionaryApiStub -Dexec.args=8080
 * then run the app with -Dwordlife.baseURL=http://127.0.0.1:8080/v4/
 */
package stubs.dictionary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's dictionary requests from the small words.json list instead of the real
 * service. handle strips the /v4/ prefix, parses the query and passes the path segments to answer,
 * which picks a branch and pages lists through slice using skip and limit. A null result or any
 * JSON or runtime error (such as a non-numeric limit) becomes a 404 with a fixed message. Unlike
 * the real API, no request is refused for a missing or wrong api_key, because that parameter is
 * never read.
 */
public class DictionaryApiStub {
    private final HttpServer server;
    private final JSONArray words;

    private DictionaryApiStub(int port) throws IOException, JSONException {
        try (InputStream in = DictionaryApiStub.class.getResourceAsStream("words.json")) {
            words = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the port (0 for a free one). */
    public static DictionaryApiStub start(int port) throws IOException, JSONException {
        return new DictionaryApiStub(port);
    }

    /** The address to give the app as wordlife.baseURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        DictionaryApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Dictionary API stand-in at " + stub.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v4/", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Object answer;
        try {
            answer = answer(path.split("/"), query, base);
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "{\"message\":\"not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String[] path, Map<String, String> query, String base) throws JSONException {
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        if (path.length == 2 && path[0].equals("words.json")) {
            if (path[1].equals("wordOfTheDay")) {
                String date = query.get("date");
                // The real service returns a word it has chosen for the date; here the word is
                // picked by the date's epoch day modulo the list size, so every date gets a word
                // and the choice cycles through the list.
                long day = (date == null ? LocalDate.now() : LocalDate.parse(date)).toEpochDay();
                return new JSONObject().put("word", words.getJSONObject((int) Math.floorMod(day, (long) words.length())).getString("word"));
            }
            if (path[1].equals("randomWords"))
                return randomWords(Integer.parseInt(query.getOrDefault("minLength", "0")), limit);
            return null;
        }
        if (path.length != 3 || !path[0].equals("word.json"))
            return null;
        JSONObject entry = find(path[1]);
        int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
        JSONArray result = new JSONArray();
        switch (path[2]) {
            case "definitions":
                return slice(entry.optJSONArray("definitions"), skip, limit);
            case "examples":
                JSONArray sentences = slice(entry.optJSONArray("examples"), skip, limit);
                for (int i = 0; i < sentences.length(); i++)
                    result.put(new JSONObject().put("text", sentences.getString(i)));
                return new JSONObject().put("examples", result);
            case "relatedWords":
                JSONObject related = entry.optJSONObject("relatedWords");
                int perType = Integer.parseInt(query.getOrDefault("limitPerRelationshipType", "10"));
                for (String type : query.getOrDefault("relationshipTypes", "").split(",")) {
                    JSONArray list = related == null ? null : related.optJSONArray(type);
                    if (list != null)
                        result.put(new JSONObject().put("relationshipType", type).put("words", slice(list, 0, perType)));
                }
                return result;
            case "audio":
                for (int i = 0; i < Math.min(entry.optInt("audio"), limit); i++)
                    result.put(new JSONObject().put("word", path[1]).put("fileUrl", base + "audio/" + path[1] + "-" + i + ".mp3"));
                return result;
            case "hyphenation":
                JSONArray syllables = slice(entry.optJSONArray("hyphenation"), 0, limit);
                for (int i = 0; i < syllables.length(); i++)
                    result.put(new JSONObject(syllables.getJSONObject(i).toString()).put("seq", i));
                return result;
            case "phrases":
            case "pronunciations":
                return slice(entry.optJSONArray(path[2]), 0, limit);
            default:
                return null;
        }
    }

    /** The entry of a word, or an empty one for a word the data file lacks. */
    private JSONObject find(String word) throws JSONException {
        for (int i = 0; i < words.length(); i++)
            if (words.getJSONObject(i).getString("word").equalsIgnoreCase(word))
                return words.getJSONObject(i);
        return new JSONObject();
    }

    /** Drawn from every single word that the data file holds, head words and related words. */
    private JSONArray randomWords(int minLength, int limit) throws JSONException {
        Set<String> pool = new LinkedHashSet<>();
        for (int i = 0; i < words.length(); i++) {
            JSONObject entry = words.getJSONObject(i);
            pool.add(entry.getString("word"));
            JSONObject related = entry.getJSONObject("relatedWords");
            for (java.util.Iterator<String> it = related.keys(); it.hasNext(); ) {
                JSONArray list = related.getJSONArray(it.next());
                for (int j = 0; j < list.length(); j++)
                    pool.add(list.getString(j));
            }
        }
        List<String> picked = new ArrayList<>();
        for (String word : pool)
            if (word.length() >= minLength && word.matches("[a-z]+"))
                picked.add(word);
        Collections.shuffle(picked);
        JSONArray result = new JSONArray();
        for (String word : picked.subList(0, Math.min(limit, picked.size())))
            result.put(new JSONObject().put("word", word));
        return result;
    }

    private static JSONArray slice(JSONArray array, int skip, int limit) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = skip; array != null && i < array.length() && i < skip + limit; i++)
            result.put(array.get(i));
        return result;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }
}
