// A small in-memory replacement for the app's backend (the REST API that network/RestClient calls),
// for tests and the start command. All state lives in memory; the reference data (cities, doctors,
// surveys, ...) is read from stubs/server/data.json. The doctor's cabinet is not rebuilt: what the
// doctor does there (approving a patient, replying in the chat) are plain methods for tests.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE_SIZE = 20;
    /** Ids of entities created at run time start here, above every id in data.json. */
    private static final int FIRST_ID = 1000;
    private static final Pattern ID_PATH = Pattern.compile("/api/(password|doctor|event|photo)/(\\d+)");
    private static final Pattern ANSWER = Pattern.compile("answer\\[(\\d+)]");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}:\\d{2})?");

    /** One registered patient and everything that belongs to them. */
    private static final class Account {
        final int id;
        String email, password;
        JsonObject profile, course;                 // null until created
        String resetCode, pushToken = "", timeZone = "";
        final List<JsonObject> events = new ArrayList<>(), photos = new ArrayList<>(),
                analyses = new ArrayList<>(), timeline = new ArrayList<>(), feedback = new ArrayList<>(),
                surveyAnswers = new ArrayList<>();
        final List<String> postponed = new ArrayList<>();

        Account(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private record Upload(String filename, byte[] bytes) {}

    private record Req(String method, String path, Map<String, String> params, Map<String, Upload> files) {
        boolean has(String name) {
            return params.containsKey(name);
        }

        String str(String name, String fallback) {
            return params.getOrDefault(name, fallback);
        }

        int integer(String name, int fallback) {
            String v = params.get(name);
            return v == null || v.isBlank() ? fallback : Integer.parseInt(v.trim());
        }

        long number(String name, long fallback) {
            String v = params.get(name);
            return v == null || v.isBlank() ? fallback : Long.parseLong(v.trim());
        }
    }

    /** An error answered as {"message": ...} with the given HTTP status. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private JsonObject ref;
    private final List<JsonObject> doctors = new ArrayList<>();     // reference ones plus those added by users
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();    // "uploads/<user>_<id>_<field>.<ext>" -> bytes
    private int nextId, nextUserId;
    private volatile boolean offline;    // answer nothing, as a server out of reach
    private final Map<String, Map.Entry<Integer, String>> answers = new ConcurrentHashMap<>();    // path -> status, body
    private volatile String offlineAfter;    // "METHOD /path" after whose answer the server goes out of reach

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    // ---------------------------------------------------------------- public API

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.reset();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void reset() {
        offline = false;
        answers.clear();
        offlineAfter = null;
        accounts.clear();
        tokens.clear();
        messages.clear();
        uploads.clear();
        doctors.clear();
        nextId = FIRST_ID;
        Path file = Path.of("stubs/server/data.json");
        try (Reader in = Files.newBufferedReader(file, UTF_8)) {
            ref = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file.toAbsolutePath(), e);
        }
        int maxDoctorUserId = 0;
        for (JsonElement e : ref("doctors")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            JsonArray works = new JsonArray();
            for (JsonElement id : d.remove("work_ids").getAsJsonArray()) {
                works.add(find(ref("works"), id.getAsInt()).deepCopy());
            }
            d.add("works", works);
            d.add("city", find(ref("cities"), d.get("city_id").getAsInt()).deepCopy());
            doctors.add(d);
            maxDoctorUserId = Math.max(maxDoctorUserId, d.get("user_id").getAsInt());
        }
        nextUserId = maxDoctorUserId + 1;    // patient ids never collide with the doctors' user ids
    }

    public synchronized void approvePatient(String email) {
        Account a = byEmail(email);
        if (a == null || a.profile == null) throw new IllegalStateException("no patient profile for " + email);
        a.profile.addProperty("doctor_status", 1);
    }

    public synchronized void writeMessage(String email, String text) {
        Account a = byEmail(email);
        JsonObject d = a == null ? null : chosenDoctor(a);
        if (d == null) throw new IllegalStateException("no chosen doctor for " + email);
        int doctorUserId = d.get("user_id").getAsInt();
        JsonObject author = obj("id", doctorUserId, "lastname", d.get("lastname"), "firstname", d.get("firstname"),
                "middlename", d.get("middlename"), "avatarUrl", d.get("avatarUrl"));
        messages.add(obj("id", nextId++, "author_id", doctorUserId, "recipient_id", a.id, "message", text,
                "image", "", "date_created", now(), "author", author, "unread", 1));
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** Answers every request to the path with this status and body, e.g. a proxy's HTML error page. */
    public void answer(String path, int status, String body) {
        answers.put(path, Map.entry(status, body));
    }

    /** Answers the next request to this "METHOD /path", then drops every connection as setOffline does. */
    public void setOfflineAfter(String route) {
        this.offlineAfter = route;
    }

    public synchronized List<JsonObject> sentFeedback(String email) {
        return List.copyOf(byEmail(email).feedback);
    }

    public synchronized List<JsonObject> sentSurveys(String email) {
        return List.copyOf(byEmail(email).surveyAnswers);
    }

    public synchronized String issuedCode(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.resetCode;
    }

    public synchronized String pushToken(String email) {
        return byEmail(email).pushToken;
    }

    public synchronized String timeZone(String email) {
        return byEmail(email).timeZone;
    }

    /** The "remind me later" requests, each as "courseId/pos". */
    public synchronized List<String> postponed(String email) {
        return List.copyOf(byEmail(email).postponed);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();    // the connection drops without an answer
            return;
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Req r = parse(ex);
            Map.Entry<Integer, String> fixed = answers.get(r.path);
            if (fixed != null) {
                status = fixed.getKey();
                type = fixed.getValue().startsWith("<") ? "text/html; charset=utf-8" : type;
                body = fixed.getValue().getBytes(UTF_8);
            } else if (r.method.equals("GET") && r.path.startsWith("/uploads/")) {
                synchronized (this) {
                    body = uploads.get(r.path.substring(1));
                }
                if (body == null) throw new ApiError(404, "not found");
                type = r.path.matches("(?i).*\\.jpe?g") ? "image/jpeg"
                        : r.path.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                synchronized (this) {
                    body = GSON.toJson(route(r)).getBytes(UTF_8);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            body = GSON.toJson(obj("message", e.getMessage())).getBytes(UTF_8);
        } catch (IllegalArgumentException e) {    // malformed number, encoding or multipart body
            status = 400;
            body = GSON.toJson(obj("message", "Неверный запрос: " + e.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(obj("message", "Ошибка сервера")).getBytes(UTF_8);
        }
        offline = offline || (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()).equals(offlineAfter);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Map<String, String> params = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        parseForm(uri.getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(contentType), params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, UTF_8), params);
        }
        return new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), uri.getPath(), params, files);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(name, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) throw new IllegalArgumentException("multipart body without a boundary");
        return m.group(1);
    }

    /** Splits a multipart/form-data body: parts with a filename become files, the others text params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;    // closing "--"
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                throw new IllegalArgumentException("malformed multipart body");
            }
            String headers = new String(body, start, headersEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));    // minus CRLF
            String name = dispositionParam(headers, "name"), filename = dispositionParam(headers, "filename");
            if (name != null && filename != null) {
                files.put(name, new Upload(filename, content));
            } else if (name != null) {
                params.put(name, new String(content, UTF_8));
            }
            pos = next;
        }
    }

    private static String dispositionParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routing

    private JsonElement route(Req r) {
        switch (r.method + " " + r.path) {
            case "POST /api/login": return login(r);
            case "POST /api/registration": return register(r);
            case "GET /api/password": return sendResetCode(r);
            case "GET /api/password/verifycode":
                withCode(r.integer("id", 0), r.str("password_reset_token", ""));
                return new JsonObject();
            case "POST /api/logout":
                user(r);
                tokens.remove(r.str("access-token", ""));
                return new JsonObject();
            case "PUT /api/changepwd": return changePassword(r);
            case "POST /api/changepwd": return obj("success", user(r).password.equals(r.str("password", "")));
            case "DELETE /api/user/delete": return deleteAccount(r);
            case "POST /api/user/token": {
                Account a = user(r);
                a.pushToken = r.str("device_token", a.pushToken);
                a.timeZone = r.str("time_zone", a.timeZone);
                return obj("status", 200);
            }
            case "PUT /api/gcm": {
                Account a = user(r);
                a.pushToken = r.str("device_token", a.pushToken);
                return new JsonObject();
            }
            case "GET /api/profile": return profileOf(user(r));
            case "POST /api/profile", "PUT /api/profile": return saveProfile(r);
            case "POST /api/avatar": return uploadAvatar(r);
            case "DELETE /api/avatar": {
                JsonObject p = profileOf(user(r));
                uploads.remove(p.get("avatarUrl").getAsString());
                p.addProperty("avatarUrl", "");
                return p;
            }
            case "GET /api/course": return courseJson(user(r));
            case "POST /api/course": return saveCourse(r, true);
            case "PUT /api/course": return saveCourse(r, false);
            case "DELETE /api/course": {
                Account a = user(r);
                courseOf(a);
                a.course = null;
                return new JsonArray();
            }
            case "POST /api/course/postponenotification":
                user(r).postponed.add(r.str("courseId", "") + "/" + r.str("pos", ""));
                return new JsonObject();
            case "PUT /api/drug": return drug(r);
            case "PUT /api/pack": {
                Account a = user(r);
                if (!r.str("type", "").equals("accept")) throw new ApiError(422, "Неизвестный тип");
                addTimeline(a, "pack_buy", new JsonObject());
                return new JsonObject();
            }
            case "GET /api/doctor": {
                Account a = user(r);
                return array(doctors.stream().filter(d -> visible(a, d)).toList());
            }
            case "POST /api/doctor": return addDoctor(r);
            case "GET /api/city": {
                user(r);
                String filter = r.str("filter[title]", "").toLowerCase(Locale.ROOT);
                return page(ref("cities").asList().stream().filter(c -> title(c).toLowerCase(Locale.ROOT)
                        .contains(filter)).toList(), r.integer("page", 1));
            }
            case "GET /api/work": {
                user(r);
                int cityId = r.integer("filter[city_id]", -1);
                return array(ref("works").asList().stream().filter(w -> cityId < 0
                        || w.getAsJsonObject().get("city_id").getAsInt() == cityId).toList());
            }
            case "GET /api/severity": user(r); return ref("severities");
            case "GET /api/event": return array(user(r).events);
            case "POST /api/event": return saveEvent(r, true);
            case "PUT /api/event": return saveEvent(r, false);
            case "GET /api/eventtype": user(r); return ref("event_types");
            case "GET /api/analysis": return array(user(r).analyses);
            case "POST /api/analysis": return addAnalysis(r);
            case "GET /api/photo": return array(user(r).photos);
            case "POST /api/photo": return addPhoto(r);
            case "GET /api/message": return r.has("counter") ? unreadCount(r) : messagePage(r);
            case "POST /api/message": return postMessage(r);
            case "GET /api/feedbackthemes": user(r); return ref("feedback_themes");
            case "POST /api/feedback": return feedback(r);
            case "GET /api/survey": user(r); return ref("surveys");
            case "POST /api/survey": return answerSurvey(r);
            case "GET /api/log": return page(reversed(user(r).timeline), r.integer("page", 1));
            default: break;
        }
        Matcher m = ID_PATH.matcher(r.path);
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            switch (r.method + " " + m.group(1)) {
                case "PUT password": return resetPassword(id, r);
                case "GET doctor": {
                    Account a = user(r);
                    JsonObject d = find(doctors, id);
                    if (d == null || !visible(a, d)) throw new ApiError(404, "Врач не найден");
                    return d;
                }
                case "DELETE event": {
                    Account a = user(r);
                    a.events.remove(orFail(find(a.events, id), 404, "Событие не найдено"));
                    return array(a.events);
                }
                case "PUT photo": return updatePhoto(id, r);
                case "DELETE photo": {
                    Account a = user(r);
                    JsonObject photo = orFail(find(a.photos, id), 404, "Фото не найдено");
                    a.photos.remove(photo);
                    a.timeline.removeIf(item -> item.get("entity") == photo);
                    uploads.remove(photo.get("imageUrl").getAsString());
                    return new JsonArray();
                }
                default: break;
            }
        }
        throw new ApiError(404, "not found");
    }

    // ---------------------------------------------------------------- account

    private Account user(Req r) {
        Integer id = tokens.get(r.str("access-token", ""));
        if (id == null) throw new ApiError(401, "Требуется авторизация");
        return accounts.get(id);
    }

    private Account byEmail(String email) {
        String wanted = email == null ? "" : email.trim();
        return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(wanted)).findFirst().orElse(null);
    }

    private JsonObject login(Req r) {
        Account a = byEmail(r.str("email", ""));
        if (a == null || !a.password.equals(r.str("password", ""))) {
            throw new ApiError(422, "Неверный email или пароль");
        }
        return session(a, r);
    }

    private JsonObject register(Req r) {
        String email = r.str("email", "").trim(), password = r.str("password", "");
        if (email.isEmpty() || password.isEmpty()) return obj("status", 422, "message", "Введите email и пароль");
        if (byEmail(email) != null) return obj("status", 422, "message", "Этот email уже зарегистрирован");
        Account a = new Account(nextUserId++, email, password);
        accounts.put(a.id, a);
        return session(a, r);
    }

    private JsonObject session(Account a, Req r) {
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        tokens.put(token.toString(), a.id);
        a.pushToken = r.str("device_token", a.pushToken);
        return obj("id", a.id, "email", a.email, "access_token", token.toString());
    }

    private JsonObject sendResetCode(Req r) {
        Account a = byEmail(r.str("email", ""));
        if (a == null) throw new ApiError(404, "Пользователь с таким email не найден");
        a.resetCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        System.out.println("reset code for " + a.email + ": " + a.resetCode);
        return obj("message", "Код отправлен на " + a.email, "status", 200, "user_id", a.id);
    }

    private Account withCode(int userId, String code) {
        Account a = accounts.get(userId);
        if (a == null || a.resetCode == null || !a.resetCode.equals(code)) throw new ApiError(404, "Неверный код");
        return a;
    }

    private JsonObject resetPassword(int userId, Req r) {
        Account a = withCode(userId, r.str("password_reset_token", ""));
        String password = r.str("password", "");
        if (password.isEmpty()) throw new ApiError(422, "Введите новый пароль");
        a.password = password;
        a.resetCode = null;
        return new JsonObject();
    }

    private JsonObject changePassword(Req r) {
        Account a = user(r);
        if (!a.password.equals(r.str("password", ""))) throw new ApiError(422, "Неверный текущий пароль");
        String password = r.str("new_password", "");
        if (password.isEmpty()) throw new ApiError(422, "Введите новый пароль");
        a.password = password;
        return obj("status", 200);
    }

    private JsonArray deleteAccount(Req r) {
        Account a = user(r);
        accounts.remove(a.id);
        tokens.values().removeIf(id -> id == a.id);
        doctors.removeIf(d -> d.get("creator_id").getAsInt() == a.id);
        messages.removeIf(m -> m.get("author_id").getAsInt() == a.id || m.get("recipient_id").getAsInt() == a.id);
        uploads.keySet().removeIf(path -> path.startsWith("uploads/" + a.id + "_"));
        return new JsonArray();
    }

    // ---------------------------------------------------------------- profile

    private JsonObject profileOf(Account a) {
        if (a.profile == null) throw new ApiError(404, "Профиль не заполнен");
        // course_status 3: the course is finished, its collected dose has reached the course dose
        JsonObject calculated = a.course == null ? null : courseJson(a).getAsJsonObject("calculated");
        a.profile.addProperty("course_status", calculated != null && calculated.get("collected_dose").getAsDouble()
                >= calculated.get("course_dose").getAsInt() ? 3 : 0);
        return a.profile;
    }

    private JsonObject saveProfile(Req r) {
        Account a = user(r);
        // validate everything first so that a rejected request changes nothing
        int doctorId = r.integer("doctor_id", 0);
        JsonObject doctor = find(doctors, doctorId);
        if (doctorId != 0 && (doctor == null || !visible(a, doctor))) {
            throw new ApiError(422, "Врач не найден");
        }
        JsonObject severity = r.has("disease_severity_id")
                ? orFail(find(ref("severities"), r.integer("disease_severity_id", 0)), 422, "Неизвестная степень тяжести")
                : null;
        String email = r.str("email", a.email).trim();
        Account owner = byEmail(email);
        if (email.isEmpty() || owner != null && owner != a) throw new ApiError(422, "Этот email уже используется");
        int genderId = r.integer("gender_id", 0), weight = r.integer("weight", 0), age = r.integer("age", 0);

        JsonObject p = a.profile != null ? a.profile : obj("id", a.id, "lastname", "", "firstname", "",
                "middlename", "", "gender_id", 0, "weight", 0, "age", 0, "doctor_id", 0, "doctor_status", 0,
                "course_status", 0, "phone", "", "email", a.email, "severity", null, "avatarUrl", "");
        for (String key : List.of("lastname", "firstname", "middlename", "phone")) {
            if (r.has(key)) p.addProperty(key, r.str(key, ""));
        }
        if (r.has("gender_id")) p.addProperty("gender_id", genderId);
        if (r.has("weight")) p.addProperty("weight", weight);
        if (r.has("age")) p.addProperty("age", age);
        if (r.has("doctor_id") && doctorId != p.get("doctor_id").getAsInt()) {
            p.addProperty("doctor_id", doctorId);
            p.addProperty("doctor_status", 0);    // the new doctor has to approve the patient
        }
        if (severity != null) p.add("severity", severity.deepCopy());
        a.email = email;
        p.addProperty("email", email);
        a.profile = p;
        return p;
    }

    private JsonObject uploadAvatar(Req r) {
        Account a = user(r);
        JsonObject p = profileOf(a);
        Upload file = r.files.get("avatar");
        if (file == null) throw new ApiError(422, "Файл не передан");
        uploads.remove(p.get("avatarUrl").getAsString());
        p.addProperty("avatarUrl", store(a, "avatar", file));
        return p;
    }

    // ---------------------------------------------------------------- course

    private JsonObject courseOf(Account a) {
        if (a.course == null) throw new ApiError(404, "Курс не найден");
        return a.course;
    }

    /** POST creates a new course (replacing an old one), PUT changes the existing one; only sent values change. */
    private JsonObject saveCourse(Req r, boolean create) {
        Account a = user(r);
        long now = now();
        JsonObject c = create ? obj("id", nextId++, "count_8mg", 0, "count_16mg", 0, "notify1", "", "notify2", "",
                "notify1_time", null, "notify2_time", null, "date_created", now, "date_start_manual", 0,
                "accumulated_manual", 0) : courseOf(a);
        int count8 = r.integer("count_8mg", c.get("count_8mg").getAsInt());
        int count16 = r.integer("count_16mg", c.get("count_16mg").getAsInt());
        long start = r.number("date_start_manual", c.get("date_start_manual").getAsLong());
        String accumulatedText = r.str("accumulated_manual", "").trim();
        int accumulated = accumulatedText.isEmpty() ? c.get("accumulated_manual").getAsInt()
                : (int) Math.round(Double.parseDouble(accumulatedText));
        String notify1 = r.str("notify1", c.get("notify1").getAsString());
        String notify2 = r.str("notify2", c.get("notify2").getAsString());
        if (count8 < 0 || count16 < 0 || start < 0 || accumulated < 0) throw new ApiError(422, "Неверные данные курса");
        if (!TIME.matcher(notify1).matches() || !TIME.matcher(notify2).matches()) {
            throw new ApiError(422, "Время напоминания должно быть в формате ЧЧ:ММ");
        }
        c.addProperty("count_8mg", count8);
        c.addProperty("count_16mg", count16);
        c.addProperty("date_start_manual", start);
        c.addProperty("accumulated_manual", accumulated);
        c.addProperty("notify1", notify1);
        c.addProperty("notify2", notify2);
        if (create) {
            a.course = c;
            addTimeline(a, "course_start", obj("id", c.get("id"), "date_created", now));
        }
        for (JsonObject item : a.timeline) {    // the course's start entry shows its current values
            JsonObject entry = item.getAsJsonObject("entity");
            if (item.get("type").getAsString().equals("course_start") && entry.get("id").equals(c.get("id"))) {
                entry.addProperty("date_start_manual", start);
                entry.addProperty("accumulated", accumulated);
                entry.addProperty("count_8mg", count8);
                entry.addProperty("count_16mg", count16);
            }
        }
        return courseJson(a);
    }

    /** The stored course plus the "calculated" block, computed for the current moment. */
    private JsonObject courseJson(Account a) {
        JsonObject c = courseOf(a).deepCopy();
        int weight = a.profile == null ? 0 : a.profile.get("weight").getAsInt();
        int courseDose = Math.max(1, 120 * weight);    // 120 mg per kg; never 0, the app divides by it
        double dailyDose = 8.0 * c.get("count_8mg").getAsInt() + 16.0 * c.get("count_16mg").getAsInt();
        int accumulated = c.get("accumulated_manual").getAsInt();
        long start = c.get("date_start_manual").getAsLong() != 0 ? c.get("date_start_manual").getAsLong()
                : c.get("date_created").getAsLong();
        long days = Math.max(0, (now() - start) / 86_400);
        int duration = dailyDose == 0 ? 0 : (int) Math.ceil(Math.max(0, courseDose - accumulated) / dailyDose);
        c.add("calculated", obj("course_dose", courseDose, "current_day", days + 1, "daily_dose", dailyDose,
                "collected_dose", accumulated + dailyDose * days, "duration", duration,
                "left_days", Math.max(0, duration - (days + 1))));
        return c;
    }

    private JsonObject drug(Req r) {
        Account a = user(r);
        switch (r.str("type", "")) {
            case "accept": break;
            case "missed": addTimeline(a, "drug_missed", new JsonObject()); break;
            default: throw new ApiError(422, "Неизвестный тип");
        }
        return obj("status", 200);
    }

    // ---------------------------------------------------------------- doctors

    private static boolean visible(Account a, JsonObject doctor) {
        int creator = doctor.get("creator_id").getAsInt();
        return creator == 0 || creator == a.id;
    }

    private JsonObject chosenDoctor(Account a) {
        JsonObject d = a.profile == null ? null : find(doctors, a.profile.get("doctor_id").getAsInt());
        return d != null && visible(a, d) ? d : null;
    }

    private JsonObject addDoctor(Req r) {
        Account a = user(r);
        JsonObject city = find(ref("cities"), r.integer("city_id", 0));
        String cityTitle = r.str("city", "");
        if (city == null && !cityTitle.isEmpty()) city = obj("id", 0, "title", cityTitle);
        int cityId = city == null ? 0 : city.get("id").getAsInt();
        JsonArray works = new JsonArray();
        String work = r.str("work", "");
        if (!work.isEmpty()) {
            JsonObject known = ref("works").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(w -> title(w).equals(work) && w.get("city_id").getAsInt() == cityId)
                    .findFirst().orElse(null);
            works.add(known != null ? known.deepCopy() : obj("id", 0, "title", work, "city_id", cityId));
        }
        long now = now();
        JsonObject d = obj("id", nextId++, "lastname", r.str("lastname", ""), "firstname", r.str("firstname", ""),
                "middlename", r.str("middlename", ""), "city_id", cityId, "city", city == null ? null : city.deepCopy(),
                "works", works, "phone", r.str("phone", ""), "email", "", "avatarUrl", "", "user_id", 0,
                "creator_id", a.id, "date_created", now, "date_modified", now);
        doctors.add(d);
        return d;
    }

    // ---------------------------------------------------------------- calendar, analyses, photos

    /** POST always adds an event; PUT changes the event with the sent id, or adds one when no id is sent. */
    private JsonObject saveEvent(Req r, boolean create) {
        Account a = user(r);
        JsonObject e = create || !r.has("id") ? null : orFail(find(a.events, r.integer("id", 0)), 404, "Событие не найдено");
        int typeId = r.integer("type_id", e == null ? 0 : e.get("type_id").getAsInt());
        JsonObject type = orFail(find(ref("event_types"), typeId), 422, "Неизвестный тип события");
        long date = r.number("date", e == null ? 0 : e.get("date").getAsLong());
        if (e == null) {
            e = obj("id", nextId++);
            a.events.add(e);
        }
        e.addProperty("type_id", typeId);
        e.addProperty("date", date);
        e.addProperty("title", title(type));
        return e;
    }

    private JsonObject addAnalysis(Req r) {
        Account a = user(r);
        String paramName = r.str("param_name", ""), paramValue = r.str("param_value", "");
        long date = r.number("date", 0);
        Upload image = r.files.get("image");
        JsonObject analysis = obj("id", nextId++, "title", r.str("title", ""), "date", date,
                "alt", r.str("alt", ""), "ast", r.str("ast", ""), "triglycerides", r.str("triglycerides", ""),
                "bilirubin", r.str("bilirubin", ""), "phosphatase", r.str("phosphatase", ""),
                "paramName", paramName, "paramValue", paramValue, "param_name", paramName, "param_value", paramValue,
                "date_created", now(), "imageUrl", image == null ? "" : store(a, "analysis", image));
        a.analyses.add(analysis);
        addTimeline(a, "analysis", analysis);
        return analysis;
    }

    private JsonObject addPhoto(Req r) {
        Account a = user(r);
        Upload image = r.files.get("image");
        if (image == null) throw new ApiError(422, "Фото не передано");
        long date = r.number("date", 0);
        JsonObject photo = obj("id", nextId++, "description", r.str("description", ""), "date", date,
                "date_created", now(), "imageUrl", store(a, "photo", image));
        a.photos.add(photo);
        addTimeline(a, "photo", photo);
        return photo;
    }

    private JsonObject updatePhoto(int id, Req r) {
        Account a = user(r);
        JsonObject photo = orFail(find(a.photos, id), 404, "Фото не найдено");
        long date = r.number("date", photo.get("date").getAsLong());
        photo.addProperty("description", r.str("description", photo.get("description").getAsString()));
        photo.addProperty("date", date);
        return photo;    // the timeline item holds this same object, so it changes too
    }

    // ---------------------------------------------------------------- chat, feedback, survey

    private boolean inChat(JsonObject m, Account a, int doctorUserId) {
        int author = m.get("author_id").getAsInt(), recipient = m.get("recipient_id").getAsInt();
        return author == a.id && recipient == doctorUserId || author == doctorUserId && recipient == a.id;
    }

    private List<JsonObject> fromDoctorUnread(Account a) {
        JsonObject d = chosenDoctor(a);
        if (d == null) return List.of();
        int doctorUserId = d.get("user_id").getAsInt();
        return messages.stream().filter(m -> m.get("author_id").getAsInt() == doctorUserId
                && m.get("recipient_id").getAsInt() == a.id && m.get("unread").getAsInt() == 1).toList();
    }

    private JsonObject unreadCount(Req r) {
        return obj("count", fromDoctorUnread(user(r)).size());
    }

    private JsonArray messagePage(Req r) {
        Account a = user(r);
        JsonObject d = chosenDoctor(a);
        if (d == null) return new JsonArray();
        int doctorUserId = d.get("user_id").getAsInt();
        int page = r.integer("page", 1);
        JsonArray result = page(reversed(messages).stream().filter(m -> inChat(m, a, doctorUserId)).toList(), page);
        if (page <= 1) fromDoctorUnread(a).forEach(m -> m.addProperty("unread", 0));
        return result;
    }

    private JsonObject postMessage(Req r) {
        Account a = user(r);
        JsonObject d = chosenDoctor(a);
        if (d == null || a.profile.get("doctor_status").getAsInt() != 1) {
            return obj("status", 403, "message", "Врач ещё не подтвердил вас как пациента");
        }
        String text = r.str("message", "");
        Upload image = r.files.get("image");
        if (text.isBlank() && image == null) throw new ApiError(422, "Пустое сообщение");
        JsonObject m = obj("id", nextId++, "author_id", a.id, "recipient_id", d.get("user_id"), "message", text,
                "image", image == null ? "" : store(a, "message", image), "date_created", now(),
                "author", a.profile.deepCopy(), "unread", 1);
        messages.add(m);
        return m;
    }

    private JsonObject feedback(Req r) {
        Account a = user(r);
        int themeId = r.integer("theme_id", 0);
        orFail(find(ref("feedback_themes"), themeId), 422, "Выберите тему");
        String text = r.str("text", "");
        if (text.isBlank()) throw new ApiError(422, "Введите текст сообщения");
        a.feedback.add(obj("theme_id", themeId, "text", text, "date_created", now()));
        return new JsonObject();
    }

    private JsonObject answerSurvey(Req r) {
        Account a = user(r);
        int surveyId = r.integer("survey_id", 0);
        orFail(find(ref("surveys"), surveyId), 422, "Опрос не найден");
        Map<Integer, String> byIndex = new TreeMap<>();
        r.params.forEach((name, value) -> {
            Matcher m = ANSWER.matcher(name);
            if (m.matches()) byIndex.put(Integer.parseInt(m.group(1)), value);
        });
        JsonArray answers = new JsonArray();
        byIndex.values().forEach(answers::add);
        a.surveyAnswers.add(obj("survey_id", surveyId, "answers", answers, "date_created", now()));
        return obj("status", 200);
    }

    // ---------------------------------------------------------------- helpers

    private void addTimeline(Account a, String type, JsonObject entity) {
        JsonObject item = obj("id", nextId++, "type", type, "date_created", now());
        item.add("entity", entity);    // shared, not copied: a changed or deleted photo shows in the timeline
        a.timeline.add(item);
    }

    /** Keeps an uploaded file and returns its relative path, e.g. "uploads/5_1003_avatar.jpg". */
    private String store(Account a, String field, Upload file) {
        int dot = file.filename.lastIndexOf('.');
        String extension = dot < 0 ? ".jpg" : file.filename.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^.a-z0-9]", "");
        String path = "uploads/" + a.id + "_" + nextId++ + "_" + field + extension;
        uploads.put(path, file.bytes);
        return path;
    }

    private JsonArray ref(String name) {
        return ref.getAsJsonArray(name);
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The item, or an ApiError with the status and message when it is null. */
    private static JsonObject orFail(JsonObject item, int status, String message) {
        if (item == null) throw new ApiError(status, message);
        return item;
    }

    private static String title(JsonElement item) {
        return item.getAsJsonObject().get("title").getAsString();
    }

    private static <T> List<T> reversed(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        Collections.reverse(copy);
        return copy;
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray result = new JsonArray();
        items.forEach(result::add);
        return result;
    }

    /** Page n (1-based) of PAGE_SIZE items, copied so later changes do not leak into the answer. */
    private static JsonArray page(List<? extends JsonElement> items, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        JsonArray result = new JsonArray();
        items.stream().skip(from).limit(PAGE_SIZE).forEach(e -> result.add(e.deepCopy()));
        return result;
    }

    /** Builds an object from name/value pairs; JsonElement values are added as they are, others converted. */
    private static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], value instanceof JsonElement e ? e : GSON.toJsonTree(value));
        }
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
