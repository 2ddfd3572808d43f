// Replacement for the app's servers: one local HTTP server, used as the HTTP proxy, that answers the app's
// SOAP services (the four .asmx services and the licence service), its files (store covers, book file lists
// and books, avatars, message images, the update file) and its web pages. State lives in memory, seeded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syviria.iyike.util.Cryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReplacementServer implements HttpHandler {
    private static final List<String> SOAP_PATHS = Arrays.asList("/Services/MultimediaBookService.asmx",
            "/servicesList.asmx", "/serviceslist.asmx", "/MeiHuishuServers.asmx", "/Validation.asmx");
    private static HttpServer server;
    private static JSONObject db;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private static final Set<String> paid = new HashSet<String>();
    private static int seq;
    private static volatile CountDownLatch hold;
    private static final List<String> ranges = new CopyOnWriteArrayList<String>();

    public static synchronized int start() {
        if (server == null) {
            try {
                load();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new ReplacementServer());
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Test hook: back to the seed's state, so that each test starts from it. */
    public static synchronized void reset() {
        try {
            paid.clear();
            load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: from now on CheckUserPaymentStatus answers "paid" for this user and book. */
    public static synchronized void setPaid(String userID, String guid) {
        paid.add(userID + "/" + guid);
    }

    /** Test hook: while set, a file asked for from byte 0 sends half its bytes, waits for the latch, then drops. */
    public static void holdDownloads(CountDownLatch latch) {
        hold = latch;
    }

    /** Test hook: the Range headers of the file requests so far. */
    public static List<String> ranges() {
        return ranges;
    }

    /** Test hook: one table of the server's state (users, classes, messages, feedback, statistics, payLogs...). */
    public static synchronized JSONArray table(String name) {
        return db.optJSONArray(name);
    }

    private static void load() throws Exception {
        URL seed = ReplacementServer.class.getResource("seed.json");
        File dir = seed != null && "file".equals(seed.getProtocol())
                ? new File(seed.toURI()).getParentFile() : new File("stubs/stubserver");
        db = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        addFiles(new File(dir, "files"), "");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        zipDir(out, new File(dir, "book"), "");
        out.close();
        for (JSONObject b : each(arr("books"))) {
            boolean ar = "1".equals(b.optString("bookType"));
            if (ar) {
                files.put("/books/" + b.getString("guid") + "/book.zip", zip.toByteArray());
            }
            b.put("bookSize", String.valueOf(ar ? zip.size() : 0));
        }
    }

    private static void addFiles(File f, String path) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                addFiles(c, path + "/" + c.getName());
            }
        } else {
            files.put(path, Files.readAllBytes(f.toPath()));
        }
    }

    private static void zipDir(ZipOutputStream out, File f, String path) throws IOException {
        for (File c : f.listFiles()) {
            if (c.isDirectory()) {
                zipDir(out, c, path + c.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(path + c.getName()));
                out.write(Files.readAllBytes(c.toPath()));
                out.closeEntry();
            }
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && SOAP_PATHS.contains(path)) {
                soap(ex);
            } else if (path.startsWith("/Api/Class/") || "/UGCNotebook/QCount.aspx".equals(path)) {
                rest(ex, path);
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
        Element request = child(child(envelope, "Body"), null);
        String m = request.getLocalName();
        String result;
        if ("PartnerValidation".equals(m)) {
            result = "-1";  // licence server: the key is never accepted
        } else {
            Element para = child(request, "para");
            String text = para == null ? "" : dec(para.getTextContent());
            JSONObject reply = call(m, text.startsWith("{") ? new JSONObject(text) : new JSONObject());
            if (reply == null) {
                // An unknown SOAP method, like any exception caught in handle(), gets a bare HTTP
                // 500 with no envelope. A SOAP 1.1 server instead reports errors as a soap:Fault
                // inside a SOAP envelope.
                send(ex, 500, "text/plain", new byte[0]);  // no such method
                return;
            }
            result = enc(reply.toString());
        }
        send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + m + "Response xmlns=\"http://tempuri.org/\"><"
                + m + "Result>" + result + "</" + m + "Result></" + m + "Response></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized JSONObject call(String m, JSONObject p) throws Exception {
        String p1 = p.optString("Para1"), p2 = p.optString("Para2"), p3 = p.optString("Para3"), p4 = p.optString("Para4");
        JSONArray list = new JSONArray();
        JSONObject u = find("users", "userID", p1), c = find("classes", "classID", p2);
        JSONObject own = c != null && c.optString("teacherID").equals(p1) ? c : null;
        switch (m) {
        // accounts
        case "userRegister":
            if (find("users", "userAccount", p1) != null) {
                return err(1, "该手机号已注册");
            }
            u = new JSONObject().put("userID", nextId("users", "userID")).put("userAccount", p1).put("userType", num(p2))
                    .put("psw", p3).put("nickName", p4).put("realName", p.optString("Para5"))
                    .put("teachCertificate", p.optString("Para6")).put("depName", p.optString("Para8"))
                    .put("major", p.optString("Para9")).put("userAvatar", "").put("books", new JSONArray());
            setSchool(u, p.optString("Para7"));
            arr("users").put(u);
            return ok(list.put(pick(u, "userID")));
        case "userLogin":
            u = find("users", "userAccount", p1);
            if (u == null) {
                return err(1, "该用户不存在");
            } else if (!u.optString("psw").equals(p2)) {
                return err(2, "密码错误");
            }
            u.put("loginToken", UUID.randomUUID().toString());
            return ok(list.put(pick(u, "userID", "userType", "nickName", "realName", "loginToken")));
        case "getUserInfo":
            if (u == null) {
                return err(1, "该用户不存在");
            }
            return ok(list.put(pick(u, "userAccount", "userType", "nickName", "realName", "userAvatar", "teachCertificate",
                    "schoolID", "schoolName", "depName", "major")));
        case "modifyUserInfo":
            String[] keys = {null, "nickName", null, "psw", null, "depName", "major"};
            int type = num(p2);
            if (u == null) {
                return err(1, "该用户不存在");
            } else if (type == 4) {
                setSchool(u, p3);
            } else if (type > 0 && type < keys.length && keys[type] != null) {
                u.put(keys[type], p3);
            } else {
                return err(2, "修改类型错误");
            }
            return ok(null);
        case "changePsw":
            u = find("users", "userAccount", p1);
            if (u == null) {
                return err(1, "该手机号未注册");
            }
            u.put("psw", p2);
            return ok(null);
        case "uploadUserAvatar":
            if (u == null) {
                return err(1, "该用户不存在");
            }
            String avatar = "/avatar/" + p1 + "_" + (++seq) + ".jpg";
            files.put(avatar, Base64.getMimeDecoder().decode(p2));
            u.put("userAvatar", "http://avatar.example" + avatar);
            return ok(u.get("userAvatar"));
        case "schoolInfo":
            return ok(arr("schools"));
        // books and payment
        case "GetBookStoreData":
            return ok(arr("books"));
        case "searchBooks":
            for (JSONObject b : each(arr("books"))) {
                if (b.optString("bookName").contains(p1)) {
                    list.put(b);
                }
            }
            return ok(list);
        case "getBooksByScan":  // a QR code holds the book's GUID; a bar code is the barCode of one or more books
            for (JSONObject b : each(arr("books"))) {
                if (p1.toUpperCase().contains(b.getString("guid")) || p1.equals(b.optString("barCode", null))) {
                    list.put(b);
                }
            }
            return ok(list);
        case "getBookTags":
            for (JSONObject t : each(arr("tags"))) {
                if (t.optString("degree").equals(p1)) {
                    list.put(pick(t, "tagID", "tagName"));
                }
            }
            return ok(list);
        case "getBooksByTag":
            for (JSONObject b : each(arr("books"))) {
                if (index(b.optJSONArray("tags"), p1) >= 0) {
                    list.put(b);
                }
            }
            return ok(list);
        case "addUserBook":
        case "deleteUserBook":
            if (u == null || find("books", "guid", p2) == null) {
                return err(1, "用户或图书不存在");
            }
            JSONArray books = u.getJSONArray("books");
            int at = index(books, p2);
            if ("deleteUserBook".equals(m)) {
                if (at >= 0) {
                    books.remove(at);
                }
            } else if (at >= 0) {
                return err(20001, "该书已添加");
            } else {
                books.put(p2);
            }
            return ok(null);
        case "CheckUserPaymentStatus":
            return ok(list.put(new JSONObject().put("paymentStatus", paid.contains(p2 + "/" + p3) ? 1 : 0)));
        case "GetOrderNumber":
            return ok(list.put(new JSONObject().put("orderNumber", now("yyyyMMddHHmmss") + String.format("%04d", ++seq))));
        case "SavePayLog":
            arr("payLogs").put(p);
            return ok(null).put("result", 0);
        // classes
        case "createClass":
            if (u == null || u.optInt("userType") != 2) {
                return err(1, "只有老师可以创建班级");
            } else if (p2.length() == 0) {
                return err(2, "班级名称不能为空");
            }
            c = new JSONObject().put("classID", nextId("classes", "classID")).put("teacherID", u.get("userID"))
                    .put("className", p2).put("invitePsw", p3).put("books", csv(p4)).put("members", new JSONArray());
            arr("classes").put(c);
            return ok(list.put(pick(c, "classID")));
        case "getClassInfo":
            if (c == null) {
                return err(-1, "班级不存在");
            }
            return ok(list.put(pick(c, "classID", "className", "invitePsw")
                    .put("classMemberNun", c.getJSONArray("members").length()).put("books", classBooks(c))));
        case "getClassBooks":
            return c == null ? err(-1, "班级不存在") : ok(classBooks(c));
        case "modifyClassInfo":
            if (own == null) {
                return err(1, "班级不存在");
            } else if ("1".equals(p3) || "3".equals(p3)) {
                own.put("1".equals(p3) ? "className" : "invitePsw", p4);
            } else if ("2".equals(p3)) {
                own.put("books", csv(p4));
            } else {
                return err(2, "修改类型错误");
            }
            return ok(null);
        case "removeClass":
            if (own == null) {
                return err(1, "班级不存在");
            }
            remove(arr("classes"), own);
            return ok(null);
        case "getClassMember":
            if (c == null) {
                return err(1, "班级不存在");
            }
            for (JSONObject member : each(c.getJSONArray("members"))) {
                JSONObject s = find("users", "userID", member.get("userID"));
                list.put(pick(s, "userID", "userAccount", "realName", "schoolID", "schoolName", "depName", "major")
                        .put("avatar", s.get("userAvatar")).put("commentType", member.getInt("commentType")));
            }
            return ok(list);
        case "removeClassMember":
        case "setComment":
            JSONObject member = own == null ? null : find(own.getJSONArray("members"), "userID", p3);
            if (member == null) {
                return err(1, "该学生不在班级中");
            } else if ("setComment".equals(m)) {
                member.put("commentType", num(p4));
            } else {
                remove(own.getJSONArray("members"), member);
            }
            return ok(null);
        case "getClassesByTchID":
            for (JSONObject k : classes(p1, null)) {
                list.put(pick(k, "classID", "className").put("classMemberNum", k.getJSONArray("members").length()));
            }
            return ok(list);
        case "getClasses":
            for (JSONObject k : classes(p2, p3)) {
                list.put(pick(k, "classID", "className")
                        .put("isJoin", find(k.getJSONArray("members"), "userID", p1) != null ? "1" : "0"));
            }
            return ok(list);
        case "followClass":
            if (u == null || c == null) {
                return err(1, "班级不存在");
            } else if (!c.optString("invitePsw").equals(p3)) {
                return err(2, "邀请码错误");
            } else if (find(c.getJSONArray("members"), "userID", p1) == null) {
                c.getJSONArray("members").put(new JSONObject().put("userID", u.get("userID")).put("commentType", 0));
            }
            return ok(null);
        case "getStuNum":
            Set<String> students = new HashSet<String>();
            for (JSONObject k : classes(p1, null)) {
                for (JSONObject s : each(k.getJSONArray("members"))) {
                    students.add(s.optString("userID"));
                }
            }
            return ok(list.put(new JSONObject().put("StudentCount", students.size())));
        // teachers
        case "getTopTeachers":
            for (JSONObject b : each(arr("books"))) {
                JSONArray teachers = new JSONArray();
                for (JSONObject t : each(arr("users"))) {
                    if (t.optInt("userType") == 2 && !classes(t.optString("userID"), b.getString("guid")).isEmpty()) {
                        teachers.put(teacher(t, p1));
                    }
                }
                if (teachers.length() > 0) {
                    list.put(pick(b, "bookName", "guid").put("teachers", teachers));
                }
            }
            return ok(list);
        case "followTch":
        case "cancelFollowTch":
            JSONObject tch = find("users", "userID", p2);
            if (tch == null || tch.optInt("userType") != 2) {
                return err(1, "该老师不存在");
            }
            JSONObject follow = follow(p2, p1);
            if ("cancelFollowTch".equals(m)) {
                remove(arr("follows"), follow);
            } else if (follow == null) {
                arr("follows").put(new JSONObject().put("teacherID", p2).put("userID", p1));
            }
            return ok(null);
        // messages
        case "sendMsgForClass":
            if (u == null) {
                return err(1, "该用户不存在");
            }
            int id = nextId("messages", "msgID");
            JSONObject msg = new JSONObject().put("msgID", id).put("authorID", u.get("userID")).put("msgTitle", p3)
                    .put("msgURL", "http://msg.example/msg/" + id + ".html").put("msgIcon", "").put("upNum", 0)
                    .put("commentNum", 0).put("createTime", now("yyyy/MM/dd HH:mm:ss"));
            JSONArray to = new JSONArray(), texts = new JSONArray(), images = new JSONArray();
            for (String classID : p2.split(",")) {
                JSONObject k = find("classes", "classID", classID);
                if (k == null || !k.optString("teacherID").equals(p1)) {
                    return err(2, "班级不存在");
                }
                for (JSONObject s : each(k.getJSONArray("members"))) {
                    if (index(to, s.optString("userID")) < 0) {
                        to.put(s.optString("userID"));
                    }
                }
            }
            JSONArray items = p.optJSONArray("Para4");
            for (JSONObject item : each(items == null ? new JSONArray() : items)) {
                if ("2".equals(item.optString("Para1"))) {
                    String image = "/msg/" + id + "/" + images.length() + ".jpg";
                    files.put(image, Base64.getMimeDecoder().decode(item.optString("Para2")));
                    images.put("http://msg.example" + image);
                } else {
                    texts.put(item.optString("Para2"));
                }
            }
            arr("messages").put(msg.put("to", to).put("texts", texts).put("images", images)
                    .put("msgIcon", images.optString(0, "")));
            return ok(null);
        case "getInboxMsges":  // Para2 "1": the new messages; each reaches a student once ("to": not yet fetched), the app keeps them
            List<JSONObject> all = each(arr("messages"));
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject k = all.get(i);
                if (index(k.getJSONArray("to"), p1) >= 0) {
                    k.getJSONArray("to").remove(index(k.getJSONArray("to"), p1));
                    JSONObject author = find("users", "userID", k.get("authorID"));
                    list.put(pick(k, "msgID", "msgURL", "msgTitle", "msgIcon", "authorID", "createTime")
                            .put("authorName", author.get("realName")).put("authorType", author.get("userType")));
                }
            }
            return ok(list);
        case "getSentMsges":
            for (JSONObject k : each(arr("messages"))) {
                if (k.optString("authorID").equals(p1)) {
                    list.put(pick(k, "msgID", "msgURL", "msgTitle", "msgIcon", "upNum", "commentNum", "createTime"));
                }
            }
            return ok(list);
        case "deleteMsg":
            JSONObject sent = find("messages", "msgID", p2);
            if (sent == null || !sent.optString("authorID").equals(p1)) {
                return err(1, "消息不存在");
            }
            remove(arr("messages"), sent);
            return ok(null);
        case "getCommentNum":
            int comments = 0, ups = 0;
            for (JSONObject k : each(arr("messages"))) {
                if (k.optString("authorID").equals(p1)) {
                    comments += k.optInt("commentNum");
                    ups += k.optInt("upNum");
                }
            }
            return ok(list.put(new JSONObject().put("commentNum", comments).put("upNum", ups)));
        // assignments (userID is not sent: Para1 is the class)
        case "getChapterSection":
        case "getExamInfo":
            c = find("classes", "classID", p1);
            if (c == null) {
                return err(-1, "班级不存在");
            }
            JSONArray chapters = db.getJSONObject("chapters").optJSONArray(p2);
            for (JSONObject chapter : each(chapters == null ? new JSONArray() : chapters)) {
                JSONArray sections = new JSONArray();
                int done = 0;
                for (JSONObject section : each(chapter.getJSONArray("sections"))) {
                    int n = finished(c, section.get("sectionID"));
                    done += n;
                    sections.put(section(section, m, n, p3));
                }
                list.put(section(chapter, m, done, p3).put("sections", sections));
            }
            return ok(new JSONArray().put(new JSONObject().put("sections", list)));
        case "getExamUserInfo":
            c = find("classes", "classID", p1);
            if (c == null) {
                return err(-1, "班级不存在");
            }
            for (JSONObject s : each(c.getJSONArray("members"))) {
                JSONObject score = score(s.get("userID"), p2);
                list.put(pick(find("users", "userID", s.get("userID")), "userID", "realName")
                        .put("score", score == null ? 0 : score.getInt("score"))
                        .put("handInTime", score == null ? "0" : score.getString("handInTime")));
            }
            return ok(list);
        // the rest
        case "messageFeedBack":
            arr("feedback").put(new JSONObject().put("text", p1.replace("#n", "\n")).put("platform", p2)
                    .put("version", p3).put("time", now("yyyy-MM-dd HH:mm:ss")));
            return ok(null);
        case "SynchronizationAll":
            arr("statistics").put(p);
            return ok(null);
        case "Ranking":
            JSONObject readings = db.getJSONObject("readings");
            readings.put(p1, num(p2));
            int above = 0;
            for (Iterator<String> it = readings.keys(); it.hasNext();) {
                above += readings.getInt(it.next()) > num(p2) ? 1 : 0;
            }
            return ok(null).put("Result", list.put(new JSONObject().put("RANK", (double) above / readings.length())));
        case "GuangGao":
            return ok(null).put("advertising", arr("advertising"));
        case "versionsCompare":
            JSONObject version = db.getJSONObject("version");
            if (newer(version.getString("current"), p2)) {
                return ok(version.getString("url")).put("HResult", 1);
            }
            return ok(null);
        default:
            return null;
        }
    }

    /**
     * The "/Api/Class/<op>/" service: each parameter is Base64 of the encrypted value, raw in the query
     * or URL-encoded in a form body. Replies are plain JSON {"HResult","ResultMessage","ResultData"}.
     * QCount.aspx answers how many questions each of a page's nine areas has.
     */
    private static void rest(HttpExchange ex, String path) throws Exception {
        JSONObject reply;
        if (path.startsWith("/UGCNotebook/")) {
            int[] counts = new int[9];
            for (JSONObject q : questions(ex, false)) {
                counts[q.getInt("area") - 1]++;
            }
            JSONArray list = new JSONArray();
            for (int n : counts) {
                list.put(String.valueOf(n));
            }
            reply = ok(list);
        } else {
            Map<String, String> p = new HashMap<String, String>();
            params(p, ex.getRequestURI().getRawQuery(), false);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            params(p, body.toString("UTF-8"), true);
            reply = rest(path.split("/")[3], p);
        }
        if (reply == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void params(Map<String, String> p, String text, boolean urlEncoded) throws Exception {
        for (String part : (text == null ? "" : text).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = part.substring(eq + 1);
                p.put(part.substring(0, eq).toLowerCase(), dec(urlEncoded ? URLDecoder.decode(value, "UTF-8") : value));
            }
        }
    }

    private static synchronized JSONObject rest(String op, Map<String, String> p) throws Exception {
        String userID = String.valueOf(p.get("userid")), classID = String.valueOf(p.get("classid"));
        JSONObject u = find("users", "userID", userID), c = find("classes", "classID", classID);
        JSONObject own = c != null && c.optString("teacherID").equals(userID) ? c : null;
        JSONObject member = c == null ? null : find(c.getJSONArray("members"), "userID", userID);
        JSONArray list = new JSONArray();
        switch (op) {
        case "GetAllClassOfSchoolByUserID":  // the classes of the user's school, marked created / joined by the user
            if (u == null) {
                return err(1, "该用户不存在");
            }
            for (JSONObject k : each(arr("classes"))) {
                JSONObject t = find("users", "userID", k.get("teacherID"));
                if (!k.optBoolean("graduated") && t.optString("schoolID").equals(u.optString("schoolID"))) {
                    boolean created = t == u, joined = created || find(k.getJSONArray("members"), "userID", userID) != null;
                    list.put(pick(k, "classID", "className").put("createdID", t.get("userID")).put("createdName", t.get("realName"))
                            .put("isCreated", created ? "1" : "0").put("isJoin", joined ? "1" : "0")
                            .put("classPwd", created ? k.get("invitePsw") : "").put("classMemberNum", k.getJSONArray("members").length() + 1));
                }
            }
            return ok(list);
        case "GetClassMemberByClassID":  // the class teacher ("CT") first, then teachers ("T") and students ("S")
            if (c == null) {
                return err(1, "班级不存在");
            }
            list.put(classMember(find("users", "userID", c.get("teacherID")), "CT", 0));
            for (JSONObject m : each(c.getJSONArray("members"))) {
                JSONObject s = find("users", "userID", m.get("userID"));
                list.put(classMember(s, s.optInt("userType") == 2 ? "T" : "S", m.getInt("commentType")));
            }
            return ok(list);
        case "createClass":
            return call("createClass", new JSONObject().put("Para1", userID).put("Para2", p.get("classname"))
                    .put("Para3", p.get("classpwd")).put("Para4", ""));
        case "takePartInClass":
            if (c == null || !c.optString("teacherID").equals(p.get("teacherid"))) {
                return err(1, "班级不存在");
            }
            return call("followClass", new JSONObject().put("Para1", userID).put("Para2", classID).put("Para3", p.get("classpwd")));
        case "DeleteFromClass":
            if (member == null) {
                return err(1, "你不在该班级中");
            }
            remove(c.getJSONArray("members"), member);
            return ok(null);
        case "DeleteMember":  // only the class teacher; muting is also open to the teachers who joined
        case "ShutUpMember":
        case "ReleaseMember":
            if (own == null && (member == null || "DeleteMember".equals(op))) {
                return err(1, "你不能管理该班级");
            }
            for (String id : p.get("userids").split(",")) {
                JSONObject m = find(c.getJSONArray("members"), "userID", id);
                if (m == null) {
                    return err(2, "该成员不在班级中");
                } else if ("DeleteMember".equals(op)) {
                    remove(c.getJSONArray("members"), m);
                } else {
                    m.put("commentType", "ShutUpMember".equals(op) ? 1 : 0);
                }
            }
            return ok(null);
        case "GraduateClass":  // a graduated class leaves every class list
            if (own == null) {
                return err(1, "班级不存在");
            }
            own.put("graduated", true);
            return ok(null);
        default:
            return null;
        }
    }

    private static JSONObject classMember(JSONObject user, String state, int commentType) throws Exception {
        return new JSONObject().put("userID", user.get("userID")).put("userName", user.get("realName"))
                .put("avatar", user.get("userAvatar")).put("state", state).put("commentType", commentType);
    }

    /** The questions of the book and page that a UGCNotebook query names (userid, bookid, bookpage, area); of its area too if asked. */
    private static synchronized List<JSONObject> questions(HttpExchange ex, boolean ofArea) {
        Map<String, String> p = new HashMap<String, String>();
        for (String part : ex.getRequestURI().getQuery().split("&")) {
            p.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject q : each(arr("questions"))) {
            if (q.optString("bookid").equals(p.get("bookid")) && q.optString("bookpage").equals(p.get("bookpage"))
                    && (!ofArea || q.optString("area").equals(p.get("area")))) {
                list.add(q);
            }
        }
        return list;
    }

    private static void get(HttpExchange ex, String path) throws Exception {
        JSONObject pages = db.getJSONObject("pages");
        if (pages.has(path)) {
            html(ex, pages.getString(path));
        } else if ("/UGCNotebook/QList.aspx".equals(path)) {
            StringBuilder sb = new StringBuilder("<h3>问题列表</h3>");
            for (JSONObject q : questions(ex, true)) {
                sb.append("<p>").append(escape(q.getString("question"))).append("</p>");
            }
            html(ex, sb.append("<button onclick=\"test.finishActivity()\">返回</button>").toString());
        } else if (path.matches("/msg/\\d+\\.html")) {
            JSONObject msg;
            synchronized (ReplacementServer.class) {
                msg = find("messages", "msgID", path.replaceAll("\\D", ""));
            }
            if (msg == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            StringBuilder sb = new StringBuilder("<h3>" + escape(msg.getString("msgTitle")) + "</h3>");
            for (int i = 0; i < msg.getJSONArray("texts").length(); i++) {
                sb.append("<p>").append(escape(msg.getJSONArray("texts").getString(i))).append("</p>");
            }
            for (int i = 0; i < msg.getJSONArray("images").length(); i++) {
                sb.append("<img width=\"100%\" src=\"").append(msg.getJSONArray("images").getString(i)).append("\"/>");
            }
            html(ex, sb.toString());
        } else if (path.matches("/books/\\w+/filelist")) {
            String guid = path.split("/")[2];
            JSONObject b = find("books", "guid", guid);
            JSONArray res = new JSONArray();
            if (files.containsKey("/books/" + guid + "/book.zip")) {
                res.put(new JSONObject().put("url", "http://res.example/books/" + guid + "/book.zip")
                        .put("size", b.getLong("bookSize")).put("fileState", 0));
            }
            JSONObject info = new JSONObject().put("fileUrl", "http://res.example/books/" + guid + "/").put("bookGuid", guid)
                    .put("barCode", "").put("bookName", b.get("bookName")).put("bookIconUrl", b.get("bookIcon"))
                    .put("bookDesc", b.get("bookDesc")).put("ageGroup", 0).put("bookSeries", "").put("bookMailUrl", "")
                    .put("bookType", b.get("bookType")).put("createTime", b.get("createDate")).put("publishID", "")
                    .put("totalSize", b.getLong("bookSize")).put("isPreviewBook", false).put("needActivate", false)
                    .put("resFileList", res);
            send(ex, 200, "text/plain; charset=utf-8", enc(info.toString()).getBytes(StandardCharsets.UTF_8));
        } else if (files.containsKey(path)) {
            byte[] data = files.get(path);
            String range = ex.getRequestHeaders().getFirst("Range");
            String ext = path.substring(path.lastIndexOf('.') + 1);
            String type = "png".equals(ext) ? "image/png" : "jpg".equals(ext) ? "image/jpeg" : "application/octet-stream";
            if (range == null || !range.startsWith("bytes=")) {
                send(ex, 200, type, data);
                return;
            }
            // Only the first byte position of the Range header is read, so a request such as
            // "bytes=100-199" is answered from byte 100 to the end of the file. HTTP stops at the
            // last byte asked for. A suffix range such as "bytes=-500" fails to parse here and
            // ends in a 500 reply, whereas HTTP answers it with the last 500 bytes.
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
            ranges.add(range);
            CountDownLatch latch = hold;
            if (latch != null && from == 0) {
                ex.getResponseHeaders().set("Content-Type", type);
                // This held reply sends status 206 without a Content-Range header, although HTTP
                // requires a single-range 206 reply to carry one.
                ex.sendResponseHeaders(206, data.length);
                ex.getResponseBody().write(data, 0, data.length / 2);
                ex.getResponseBody().flush();
                latch.await();
                return;  // the connection drops
            }
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, data.length));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // replies and the wire

    private static JSONObject ok(Object data) throws Exception {
        JSONObject o = new JSONObject().put("HResult", 0).put("ResultMessage", "");
        return data == null ? o : o.put("ResultData", data);
    }

    private static JSONObject err(int code, String message) throws Exception {
        return new JSONObject().put("HResult", code).put("ResultMessage", message).put("ResultData", new JSONArray());
    }

    private static String enc(String text) {
        byte[] b;
        do {
            b = Cryption.encryption(text, true);
        } while (b[0] == 0);
        return Base64.getEncoder().encodeToString(b);
    }

    private static String dec(String b64) {
        byte[] b = Base64.getMimeDecoder().decode(b64);
        return b.length > 0 && b[0] == 0 ? new String(b, 5, b.length - 5, StandardCharsets.UTF_8) : Cryption.decryption(b64);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"/></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // state helpers

    private static JSONArray arr(String name) {
        return db.optJSONArray(name);
    }

    private static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    private static JSONObject find(String table, String key, Object value) {
        return find(arr(table), key, value);
    }

    private static JSONObject find(JSONArray a, String key, Object value) {
        for (JSONObject o : each(a)) {
            if (o.optString(key).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    private static int index(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static void remove(JSONArray a, Object o) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.opt(i) == o) {
                a.remove(i);
            }
        }
    }

    private static int nextId(String table, String key) {
        int max = 0;
        for (JSONObject o : each(arr(table))) {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, src.has(k) ? src.get(k) : "");
        }
        return o;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONArray csv(String s) {
        JSONArray a = new JSONArray();
        for (String v : s.split(",")) {
            if (v.trim().length() > 0) {
                a.put(v.trim());
            }
        }
        return a;
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean newer(String current, String client) {
        String[] a = current.split("\\."), b = client.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** Stores the school id and the name found for it in the school tree ("" if none). */
    private static void setSchool(JSONObject user, String schoolID) throws Exception {
        String name = "";
        for (JSONObject province : each(arr("schools"))) {
            for (JSONObject city : each(province.getJSONArray("cities"))) {
                for (JSONObject area : each(city.getJSONArray("areas"))) {
                    JSONObject school = find(area.getJSONArray("schools"), "schoolID", schoolID);
                    name = school != null ? school.getString("schoolName") : name;
                }
            }
        }
        user.put("schoolID", num(schoolID)).put("schoolName", name);
    }

    /** A teacher's classes, only those that use the book when guid is given. */
    private static List<JSONObject> classes(String teacherID, String guid) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject k : each(arr("classes"))) {
            if (k.optString("teacherID").equals(teacherID) && !k.optBoolean("graduated") && (guid == null || index(k.optJSONArray("books"), guid) >= 0)) {
                l.add(k);
            }
        }
        return l;
    }

    private static JSONArray classBooks(JSONObject c) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < c.getJSONArray("books").length(); i++) {
            JSONObject b = find("books", "guid", c.getJSONArray("books").getString(i));
            if (b != null) {
                a.put(pick(b, "guid", "bookName"));
            }
        }
        return a;
    }

    private static JSONObject follow(String teacherID, String userID) {
        for (JSONObject f : each(arr("follows"))) {
            if (f.optString("teacherID").equals(teacherID) && f.optString("userID").equals(userID)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject teacher(JSONObject t, String userID) throws Exception {
        int members = 0, fans = 0;
        for (JSONObject k : classes(t.optString("userID"), null)) {
            members += k.getJSONArray("members").length();
        }
        for (JSONObject f : each(arr("follows"))) {
            fans += f.optString("teacherID").equals(t.optString("userID")) ? 1 : 0;
        }
        return pick(t, "userID", "realName", "userAvatar", "schoolID", "schoolName", "depName")
                .put("avatar", t.get("userAvatar")).put("account", t.get("userAccount")).put("level", t.optString("level", "1"))
                .put("classMemberNum", String.valueOf(members)).put("fansNum", String.valueOf(fans))
                .put("followType", follow(t.optString("userID"), userID) != null ? "1" : "0");
    }

    private static JSONObject score(Object userID, Object sectionID) {
        for (JSONObject s : each(arr("scores"))) {
            if (s.optString("userID").equals(String.valueOf(userID)) && s.optString("sectionID").equals(String.valueOf(sectionID))) {
                return s;
            }
        }
        return null;
    }

    /** How many of the class's members handed in this section. */
    private static int finished(JSONObject c, Object sectionID) throws Exception {
        int n = 0;
        for (JSONObject s : each(c.getJSONArray("members"))) {
            n += score(s.get("userID"), sectionID) != null ? 1 : 0;
        }
        return n;
    }

    /** A chapter or section row: class progress for getChapterSection, one student's score for getExamInfo. */
    private static JSONObject section(JSONObject s, String m, int finished, String stuID) throws Exception {
        JSONObject o = pick(s, "sectionID", "sectionName");
        if ("getChapterSection".equals(m)) {
            return o.put("finishExamNum", finished);
        }
        JSONObject score = score(stuID, s.get("sectionID"));
        return o.put("score", score == null ? 0 : score.getInt("score"))
                .put("handInTime", score == null ? "0" : score.getString("handInTime"));
    }
}
