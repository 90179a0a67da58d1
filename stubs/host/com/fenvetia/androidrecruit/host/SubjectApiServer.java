// Stand-in for the Subject API server (.../subject_api/mobile/) that the app reaches through network.SubjectApi.
// It also stands in for the SMS gateway (codes go to an outbox printed on the console, read with lastSms)
// and for WeChat's servers (wx_login resolves an auth code to a unionid: "wx-" + the code up to its first '.').
// Plain JDK HttpServer on 127.0.0.1; in-memory state seeded from subject-api-data.json; replies computed from it.
package com.fenvetia.androidrecruit.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SubjectApiServer {

    private static final String PREFIX = "/subject_api/mobile/";
    private static final String[] PROFILE = {"nickname", "phone", "email", "real_name", "sex", "birthday", "resident_num",
            "nationality", "address", "education", "introduction", "profession", "weight", "height", "marriage_state",
            "health_state", "last_joined_at", "agent_code", "unionid"};
    private static final String[] UPDATABLE = {"address", "birthday", "education", "email", "health_state", "height",
            "introduction", "last_joined_at", "marriage_state", "nationality", "profession", "weight"};
    private static final String[] PIC_NAMES = {"front", "back", "selfie"};
    private static final Pattern PIC_PATH = Pattern.compile("user_ic_pics/(\\d+)/(front|back|selfie)\\.jpg");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static SubjectApiServer shared;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Random random = new Random();
    private List<JsonObject> users, projects, institutions, applications;
    private Set<String> favorites;                  // "userId/projectId"
    private Map<String, JsonObject> signs;          // "elutionId/yyyy-MM-dd" -> {signAddress, signTime, answers{questionId: text}}
    private Map<String, String> smsOutbox;          // phone -> last code sent
    private Map<String, byte[]> pics;               // "userId/front|back|selfie" -> image bytes
    private int nextUserId;
    private volatile boolean offline;

    private static class ApiError extends RuntimeException {
        final int status;
        final String unionid;

        ApiError(int status, String message, String unionid) {
            super(message);
            this.status = status;
            this.unionid = unionid;
        }
    }

    private SubjectApiServer(int port) throws IOException {
        seed = loadSeed();
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static SubjectApiServer start(int port) {
        try {
            return new SubjectApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Subject API stand-in could not start on port " + port, e);
        }
    }

    public static synchronized SubjectApiServer shared() {
        if (shared == null) {
            shared = start(0);
            System.setProperty("subject.api.url", shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) {
        SubjectApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Subject API stand-in listening at " + s.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public synchronized String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    // Offline, every connection is dropped unanswered, as when the network fails
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public synchronized void reset() {
        offline = false;
        users = copies("users");
        projects = copies("projects");
        institutions = copies("medical_institutions");
        applications = new ArrayList<>();
        favorites = new HashSet<>();
        signs = new HashMap<>();
        smsOutbox = new HashMap<>();
        pics = new HashMap<>();
        nextUserId = 1;
        for (JsonObject u : users) nextUserId = Math.max(nextUserId, u.get("id").getAsInt() + 1);
        for (JsonObject a : copies("applications")) {
            addApplication(a.get("user_id").getAsInt(), a.get("project_id").getAsInt(), str(a, "status"));
        }
        for (JsonObject f : copies("favorites")) favorites.add(str(f, "user_id") + "/" + str(f, "project_id"));
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = SubjectApiServer.class.getResourceAsStream("/subject-api-data.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/host/subject-api-data.json"));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private List<JsonObject> copies(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length()).trim();
            Matcher pic = PIC_PATH.matcher(path);
            if (pic.matches()) {
                body = pics.get(pic.group(1) + "/" + pic.group(2));
                if (body == null) throw new ApiError(404, "图片不存在", null);
                type = "image/jpeg";
            } else if (path.startsWith("avatars/") && path.endsWith(".png")) {
                body = avatar(path);
                type = "image/png";
            } else {
                JsonElement reply = route(path, readRequest(ex));
                if (reply == null) status = 204;
                body = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.getMessage(), e.unionid);
        } catch (NumberFormatException | IllegalStateException | com.google.gson.JsonParseException
                 | java.time.DateTimeException e) {
            status = 400;
            body = errorBody("请求参数错误", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = errorBody("服务器内部错误", null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] errorBody(String message, String unionid) {
        JsonObject err = new JsonObject();
        err.addProperty("err_msg", message);
        if (unionid != null) err.addProperty("unionid", unionid);
        JsonArray errors = new JsonArray();
        errors.add(err);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // Query parameters and the JSON body merged into one object.
    private static JsonObject readRequest(HttpExchange ex) throws IOException {
        JsonObject req = new JsonObject();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) req = JsonParser.parseString(text).getAsJsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) req.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return req;
    }

    // A plain coloured picture for the project and institution avatars the data names.
    private static byte[] avatar(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 160, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonElement route(String path, JsonObject req) {
        switch (path) {
            case "projects/all_projects_list.json": return projectList(projects, optionalUser(req));
            case "projects/show_project_detail.json": return wrap("project", projectDetail(project(req), optionalUser(req)));
            case "projects/apply_project.json": return applyProject(req);
            case "projects/self_applied_projects_list.json": return appliedProjects(user(req));
            case "favorite_projects/add_favorite.json": return setFavorite(req, true);
            case "favorite_projects/destroy_favorite.json": return setFavorite(req, false);
            case "favorite_projects/get_favorite_lists.json": return favoriteList(user(req));
            case "medical_institutions/all.json": return institutionList("");
            case "medical_institutions/search.json": return institutionList(str(req, "term").trim());
            case "medical_institutions/indicate.json": return wrap("medical_institution", institution(req));
            case "users/check_basic_info.json": checkBasicInfo(req); return new JsonObject();
            case "users/check_detail_info.json": checkDetailInfo(req); return new JsonObject();
            case "users/register_user.json": return register(req);
            case "users/login.json": return wrap("user", userToken(byPassword(req)));
            case "users/sms_login.json": return smsLogin(req);
            case "users/wx_login.json": return wxLogin(req);
            case "users/wx_bind.json": return wxBind(req);
            case "users/change_password.json": return changePassword(req);
            case "users/change_phone.json": return changePhone(req);
            case "sms/send_sms_captcha": return sendSms(req);
            case "user_entries/user_info.json": return wrap("user_entry", userEntry(user(req)));
            case "user_entries/update_user.json": return updateUser(req);
            case "user_ic_pics/authorization_user_pics.json": return storePics(req);
            case "user_ic_pics/user_ic_pics_url.json": return wrap("user_ic_pics", picUrls(user(req)));
            case "actorElution/list": return washOutList(req);
            case "actorElution/info": return washOutInfo(req);
            case "actorElution/userSign": return userSign(req);
            default: throw new ApiError(404, "接口不存在", null);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static ApiError fail(int status, String message) {
        return new ApiError(status, message, null);
    }

    private static String token(JsonObject req) {
        return req.has("access_token") ? str(req, "access_token") : str(req, "accessToken");
    }

    private JsonObject optionalUser(JsonObject req) {
        String token = token(req);
        for (JsonObject u : users) if (!token.isEmpty() && token.equals(str(u, "access_token"))) return u;
        return null;
    }

    private JsonObject user(JsonObject req) {
        JsonObject u = optionalUser(req);
        if (u == null) throw fail(401, "登录已失效，请重新登录");
        return u;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject u : users) if (!value.isEmpty() && value.equals(str(u, key))) return u;
        return null;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private JsonObject project(int id) {
        for (JsonObject p : projects) if (id(p) == id) return p;
        throw fail(404, "项目不存在");
    }

    private JsonObject project(JsonObject req) {
        return project(Integer.parseInt(str(req, "project_id")));
    }

    private JsonObject application(JsonObject user, JsonObject project) {
        for (JsonObject a : applications) {
            if (str(a, "user_id").equals(str(user, "id")) && str(a, "project_id").equals(str(project, "id"))) return a;
        }
        return null;
    }

    private void addApplication(int userId, int projectId, String status) {
        JsonObject a = new JsonObject();
        a.addProperty("user_id", userId);
        a.addProperty("project_id", projectId);
        a.addProperty("status", status);
        a.addProperty("elution_id", 1001 + applications.size());
        a.addProperty("actor_id", 2001 + applications.size());
        applications.add(a);
    }

    private static JsonObject userToken(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", str(u, "nickname"));
        o.addProperty("access_token", str(u, "access_token"));
        o.addProperty("id", id(u));
        return o;
    }

    private void checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsOutbox.get(phone))) throw fail(422, "验证码错误");
    }

    // ---------------------------------------------------------------- projects and favourites

    private JsonObject listItem(JsonObject p, JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "application_ended_at", "demand_count", "state"}) o.add(k, p.get(k));
        o.addProperty("avatar_url", baseUrl() + str(p, "avatar_url"));
        JsonObject a = user == null ? null : application(user, p);
        o.addProperty("user_status", a == null ? "not_applied" : str(a, "status"));
        return o;
    }

    private JsonObject projectList(List<JsonObject> list, JsonObject user) {
        JsonArray arr = new JsonArray();
        for (JsonObject p : list) arr.add(listItem(p, user));
        return wrap("projects", arr);
    }

    private JsonObject projectDetail(JsonObject p, JsonObject user) {
        JsonObject o = p.deepCopy();
        o.remove("elution");
        o.addProperty("avatar_url", baseUrl() + str(p, "avatar_url"));
        o.addProperty("favorite", user != null && favorites.contains(id(user) + "/" + id(p)) ? "yes" : "no");
        o.addProperty("user_apply", user != null && application(user, p) != null ? "apply" : "unapply");
        return o;
    }

    private JsonObject applyProject(JsonObject req) {
        JsonObject u = user(req), p = project(req);
        if ("finished".equals(str(p, "state"))) throw fail(422, "该项目已结束招募");
        if (application(u, p) != null) throw fail(422, "您已应征过该项目");
        addApplication(id(u), id(p), "applied");
        return wrap("project", projectDetail(p, u));
    }

    private JsonObject appliedProjects(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        String current = "not_applied";
        for (JsonObject a : applications) {
            if (str(a, "user_id").equals(str(u, "id"))) {
                list.add(project(a.get("project_id").getAsInt()));
                current = str(a, "status");
            }
        }
        JsonObject o = projectList(list, u);
        o.addProperty("current_user_status", current);
        return o;
    }

    private JsonElement setFavorite(JsonObject req, boolean add) {
        JsonObject u = user(req), p = project(req);
        if (add) favorites.add(id(u) + "/" + id(p));
        else favorites.remove(id(u) + "/" + id(p));
        return null;
    }

    private JsonObject favoriteList(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : projects) if (favorites.contains(id(u) + "/" + id(p))) list.add(p);
        return projectList(list, u);
    }

    // ---------------------------------------------------------------- medical institutions

    private JsonObject institutionJson(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.addProperty("avatar", baseUrl() + str(i, "avatar"));
        return o;
    }

    private JsonObject institutionList(String term) {
        JsonArray arr = new JsonArray();
        for (JsonObject i : institutions) {
            if (str(i, "name").contains(term) || str(i, "certified_therapy_area").contains(term)) arr.add(institutionJson(i));
        }
        return wrap("medical_institutions", arr);
    }

    private JsonObject institution(JsonObject req) {
        int id = Integer.parseInt(str(req, "medical_institution_id"));
        for (JsonObject i : institutions) if (id(i) == id) return institutionJson(i);
        throw fail(404, "医疗机构不存在");
    }

    // ---------------------------------------------------------------- users

    private void checkBasicInfo(JsonObject req) {
        String nickname = str(req, "nickname"), phone = str(req, "phone");
        if (nickname.isEmpty()) throw fail(422, "昵称不能为空");
        if (userBy("nickname", nickname) != null) throw fail(422, "该昵称已被使用");
        if (!phone.matches("1\\d{10}")) throw fail(422, "手机号格式不正确");
        if (userBy("phone", phone) != null) throw fail(422, "该手机号已注册");
        checkSms(phone, str(req, "sms_captcha"));
        if (str(req, "password").isEmpty()) throw fail(422, "密码不能为空");
        if (!str(req, "password").equals(str(req, "password_confirmation"))) throw fail(422, "两次输入的密码不一致");
    }

    private static void checkDetailInfo(JsonObject req) {
        String num = str(req, "resident_num").toUpperCase(), sex = str(req, "sex");
        if (str(req, "real_name").isEmpty()) throw fail(422, "真实姓名不能为空");
        if (!num.matches("\\d{17}[\\dX]")) throw fail(422, "身份证号码不正确");
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (num.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != num.charAt(17)) throw fail(422, "身份证号码不正确");
        if (!sex.equals((num.charAt(16) - '0') % 2 == 1 ? "male" : "female")) throw fail(422, "性别与身份证号码不符");
        String[] b = str(req, "birthday").split("-");
        String born = num.substring(6, 14);
        if (b.length != 3 || !born.equals(String.format("%04d%02d%02d", Integer.parseInt(b[0]),
                Integer.parseInt(b[1]), Integer.parseInt(b[2].substring(0, Math.min(2, b[2].length())))))) {
            throw fail(422, "出生日期与身份证号码不符");
        }
    }

    private JsonObject register(JsonObject req) {
        checkBasicInfo(req);
        checkDetailInfo(req);
        String unionid = str(req, "unionid");
        if (userBy("unionid", unionid) != null) throw fail(422, "该微信已绑定其他账号");
        smsOutbox.remove(str(req, "phone"));
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        for (String k : PROFILE) u.addProperty(k, str(req, k));
        u.addProperty("password", str(req, "password"));
        u.addProperty("access_token", UUID.randomUUID().toString());
        users.add(u);
        String[] picFields = {"user_identification", "user_identification_back", "user_photo"};
        for (int i = 0; i < 3; i++) {
            if (!str(req, picFields[i]).isEmpty()) pics.put(id(u) + "/" + PIC_NAMES[i], decode(str(req, picFields[i])));
        }
        return wrap("user", userToken(u));
    }

    private JsonObject byPassword(JsonObject req) {
        JsonObject u = userBy("phone", str(req, "phone"));
        if (u == null || !str(u, "password").equals(str(req, "password"))) throw fail(422, "手机号或密码错误");
        return u;
    }

    private JsonObject smsLogin(JsonObject req) {
        String phone = str(req, "phone");
        JsonObject u = userBy("phone", phone);
        if (u == null) throw fail(422, "该手机号尚未注册");
        checkSms(phone, str(req, "sms_captcha"));
        smsOutbox.remove(phone);
        return wrap("user", userToken(u));
    }

    // Stands in for WeChat's servers too: the auth code resolves to the unionid "wx-" + the code up to its first '.'.
    private JsonObject wxLogin(JsonObject req) {
        String code = str(req, "code");
        if (code.isEmpty()) throw fail(422, "微信授权失败");
        String unionid = "wx-" + (code.contains(".") ? code.substring(0, code.indexOf('.')) : code);
        JsonObject u = userBy("unionid", unionid);
        if (u == null) throw new ApiError(404, "该微信尚未绑定账号", unionid);
        return wrap("user", userToken(u));
    }

    private JsonObject wxBind(JsonObject req) {
        String unionid = str(req, "unionid");
        if (unionid.isEmpty()) throw fail(422, "微信授权失败");
        JsonObject u = byPassword(req), bound = userBy("unionid", unionid);
        if (bound != null && bound != u) throw fail(422, "该微信已绑定其他账号");
        u.addProperty("unionid", unionid);
        return wrap("user", userToken(u));
    }

    private JsonObject changePassword(JsonObject req) {
        JsonObject u = user(req);
        if (!str(u, "password").equals(str(req, "password"))) throw fail(422, "原密码错误");
        String newPassword = str(req, "new_password");
        if (newPassword.isEmpty()) throw fail(422, "新密码不能为空");
        if (!newPassword.equals(str(req, "password_confirmation"))) throw fail(422, "两次输入的密码不一致");
        u.addProperty("password", newPassword);
        return wrap("user", userToken(u));
    }

    private JsonObject changePhone(JsonObject req) {
        JsonObject u = user(req);
        String oldPhone = str(req, "old_phone"), newPhone = str(req, "new_phone");
        if (!oldPhone.equals(str(u, "phone"))) throw fail(422, "原手机号不正确");
        checkSms(oldPhone, str(req, "sms_captcha"));
        if (!newPhone.matches("1\\d{10}")) throw fail(422, "新手机号格式不正确");
        JsonObject owner = userBy("phone", newPhone);
        if (owner != null && owner != u) throw fail(500, "该手机号已被其他账号绑定");
        smsOutbox.remove(oldPhone);
        u.addProperty("phone", newPhone);
        return wrap("user", userToken(u));
    }

    private JsonObject sendSms(JsonObject req) {
        String phone = str(req, "phone");
        if (!phone.matches("1\\d{10}")) throw fail(422, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsOutbox.put(phone, code);
        System.out.println("[SMS " + phone + "] 您的验证码是 " + code);
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        return o;
    }

    private static JsonObject userEntry(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : PROFILE) o.addProperty(k, str(u, k));
        return o;
    }

    private JsonObject updateUser(JsonObject req) {
        JsonObject u = user(req);
        for (String k : UPDATABLE) if (req.has(k)) u.addProperty(k, str(req, k));
        return wrap("user_entry", userEntry(u));
    }

    // ---------------------------------------------------------------- identification pictures

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw fail(422, "图片格式不正确");
        }
    }

    private JsonObject storePics(JsonObject req) {
        JsonObject u = user(req);
        String[] fields = {"user_identification", "user_identification_back", "user_photo"};
        byte[][] images = new byte[3][];
        for (int i = 0; i < 3; i++) {
            if (str(req, fields[i]).isEmpty()) throw fail(422, "请上传完整的证件照片");
            images[i] = decode(str(req, fields[i]));
        }
        for (int i = 0; i < 3; i++) pics.put(id(u) + "/" + PIC_NAMES[i], images[i]);
        return wrap("user_ic_pics", picUrls(u));
    }

    private JsonObject picUrls(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String name : PIC_NAMES) {
            String key = id(u) + "/" + name;
            o.addProperty("ic_pic_" + name, pics.containsKey(key) ? baseUrl() + "user_ic_pics/" + key + ".jpg" : "");
        }
        return o;
    }

    // ---------------------------------------------------------------- wash-out periods and sign-in

    private static LocalDate day(JsonObject elution, String offset) {
        return LocalDate.now().plusDays(elution.get(offset).getAsInt());
    }

    private static String iso(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).format(ISO);
    }

    private JsonObject elution(JsonObject user, JsonObject req) {
        for (JsonObject a : applications) {
            if (str(a, "user_id").equals(str(user, "id")) && str(a, "elution_id").equals(str(req, "elutionId"))) return a;
        }
        throw fail(404, "洗脱期不存在");
    }

    private String note(JsonObject a, JsonObject p) {
        return str(p, "batch_num") + "-" + str(a, "actor_id");
    }

    private JsonObject washOutItem(JsonObject a) {
        JsonObject p = project(a.get("project_id").getAsInt()), el = p.getAsJsonObject("elution");
        LocalDate start = day(el, "start_offset"), end = day(el, "end_offset"), today = LocalDate.now();
        JsonObject o = new JsonObject();
        o.add("elutionId", a.get("elution_id"));
        o.addProperty("elutionStartedAt", iso(start));
        o.addProperty("elutionEndedAt", iso(end));
        o.addProperty("projectName", str(p, "name"));
        o.add("projectId", p.get("id"));
        o.add("userId", a.get("user_id"));
        o.add("actorId", a.get("actor_id"));
        o.addProperty("state", today.isBefore(start) ? "unelut" : today.isAfter(end) ? "eluted" : "eluting");
        o.addProperty("note", note(a, p));
        o.addProperty("viewState", today.isBefore(start) ? "未开始" : today.isAfter(end) ? "已结束"
                : signs.containsKey(str(a, "elution_id") + "/" + today) ? "已签到" : "未签到");
        return o;
    }

    private JsonObject washOutList(JsonObject req) {
        JsonObject u = user(req);
        int page = Integer.parseInt(str(req, "page")), perPage = Integer.parseInt(str(req, "per_page"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : applications) if (str(a, "user_id").equals(str(u, "id"))) mine.add(a);
        JsonArray arr = new JsonArray();
        for (int i = Math.max(0, (page - 1) * perPage); i < Math.min(mine.size(), page * perPage); i++) {
            arr.add(washOutItem(mine.get(i)));
        }
        return wrap("result", arr);
    }

    private JsonObject washOutInfo(JsonObject req) {
        JsonObject a = elution(user(req), req);
        JsonObject p = project(a.get("project_id").getAsInt()), el = p.getAsJsonObject("elution");
        LocalDate start = day(el, "start_offset"), end = day(el, "end_offset");
        String chosen = str(req, "chooseDate");
        LocalDate date = chosen.length() < 10 ? start : LocalDate.parse(chosen.substring(0, 10));
        if (date.isBefore(start) || date.isAfter(end)) throw fail(422, "所选日期不在洗脱期内");
        JsonObject sign = signs.get(str(a, "elution_id") + "/" + date);
        JsonObject answers = sign == null ? new JsonObject() : sign.getAsJsonObject("answers");
        JsonArray questions = new JsonArray();
        String[] texts = {"name", "hint", "remark", "type"}, flags = {"enabled", "required", "multiple", "visible"};
        for (JsonElement e : el.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject(), d = new JsonObject();
            JsonArray options = q.getAsJsonArray("answers");
            d.add("id", q.get("id"));
            d.addProperty("defaultValue", str(q, "text"));
            for (int i = 0; i < 4; i++) {
                d.addProperty(texts[i], options.get(i).getAsString());
                d.addProperty(flags[i], options.get(i).getAsString().equals(str(answers, str(q, "id"))));
            }
            questions.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("note", note(a, p));
        o.addProperty("signAddress", sign == null ? "" : str(sign, "signAddress"));
        o.add("question", questions);
        o.add("elutionId", a.get("elution_id"));
        o.addProperty("viewState", sign == null ? "未签到" : "已签到");
        o.addProperty("startTime", start.toString());
        o.addProperty("endTime", end.toString());
        o.addProperty("projectName", str(p, "name"));
        o.add("projectId", p.get("id"));
        o.addProperty("systemDate", OffsetDateTime.now().format(ISO));
        return o;
    }

    private JsonObject userSign(JsonObject req) {
        JsonObject a = elution(user(req), req);
        JsonObject el = project(a.get("project_id").getAsInt()).getAsJsonObject("elution");
        if (!str(el, "device_no").equals(str(req, "meid"))) throw fail(422, "指纹设备验证失败");
        String signTime = str(req, "signTime");
        LocalDate date = signTime.length() < 10 ? LocalDate.now() : LocalDate.parse(signTime.substring(0, 10));
        if (date.isBefore(day(el, "start_offset")) || date.isAfter(day(el, "end_offset"))) {
            throw fail(422, "签到日期不在洗脱期内");
        }
        JsonElement given = req.get("answer");
        JsonArray list = given == null || given.isJsonNull() ? new JsonArray()
                : given.isJsonArray() ? given.getAsJsonArray() : JsonParser.parseString(given.getAsString()).getAsJsonArray();
        JsonObject answers = new JsonObject();
        for (JsonElement e : list) answers.addProperty(str(e.getAsJsonObject(), "optionId"), str(e.getAsJsonObject(), "answer"));
        JsonObject sign = new JsonObject();
        sign.addProperty("signAddress", str(req, "signAddress"));
        sign.addProperty("signTime", signTime);
        sign.add("answers", answers);
        signs.put(str(a, "elution_id") + "/" + date, sign);
        JsonObject o = new JsonObject();
        o.add("elutionId", a.get("elution_id"));
        o.addProperty("signDate", date.toString());
        o.addProperty("viewState", "已签到");
        return o;
    }
}
