/*
 * StubServer: a small stand-in for the vendor's web servers, which cannot be had here. It listens on
 * 127.0.0.1 only (http 18080, https 18443 for "FundTrade"), and answers every request the app makes
 * from the data files in stubs/server/data and from what earlier requests stored (in memory).
 * Start: from the project root, javac -d /tmp/srv $(find stubs/server/src -name '*.java') &&
 *        java -cp /tmp/srv stubserver.StubServer [httpPort httpsPort]
 * Tests: StubServer s = StubServer.start(18080, 18443); ... s.stop();
 * TLS: at start a self-signed certificate for IP 127.0.0.1 is made with keytool (target/stubserver/keystore.p12) and
 * put in target/stubserver/truststore.p12; run the client JVM with -Djavax.net.ssl.trustStore=TRUSTSTORE
 * -Djavax.net.ssl.trustStorePassword=STORE_PASSWORD -Djavax.net.ssl.trustStoreType=PKCS12.
 *
 * Formats. Parameters come from the query and/or a form-urlencoded body;
 * text is UTF-8. Dates in JSON are "/Date(ms)/".
 *   Auth envelope: {"ErrorCode":int (0 = OK),"ErrorMessage":str,"Data":any}. Ajax envelope: {"State":0,"Data":any},
 *   on error {"State":1,"ErrorMessage":str}.
 * AuthServer
 *   GET /AuthServer/IPadLogin.aspx?UserID=&Pwd=  -> auth envelope, Data = UserInfo, plus "SessionID" and
 *       "ServerList":{name:"host:port"}; ErrorCode 1 wrong account/password, 14 not activated (Data = UserInfo).
 *       UserInfo = {UserID,InternalUserID,UserName,UserCompany,UserEmail,UserPhone,UserMPhone,SalesName,SalesEmail,
 *       SalesMPhone,UserPhoto(url),ValidDateTo,IsHadRecommend,IsHadPortfolio,TradeFlag,FundTradeFlag}
 *   GET /AuthServer/UserToken.aspx?cid=            -> Data = token string
 *   GET /AuthServer/GetUserInfo.aspx?cid=          -> Data = UserInfo
 *   POST multipart /AuthServer/UpdatePortrait.aspx?cid= (one file part) -> Data = new UserPhoto url
 *   GET /AuthServer/UserImage.aspx?cid=            -> the avatar image (a generated one until uploaded)
 *   GET|POST /AuthServer/MActivation.aspx?InternalUserID=&IsEdit=1 -> the profile-edit page, a form of UserName,
 *       UserCompany,UserEmail,UserPhone,UserMPhone; posting it stores the fields sent (other MActivation: plain page)
 *   GET /AuthServer/IPadUpdateSession.aspx?cid= + header beta.sessionid (or SessionID=) -> Data = session id; 2 unknown
 *   GET /AuthServer/IPadLogout.aspx?cid= + header beta.sessionid -> Data = ""
 *   GET /AuthServer/UserCredit.aspx?cid=           -> Data = credit after adding 10
 *   GET /AuthServer/CheckVersion.aspx?ver=         -> Data = {VersionCode,VersionName,UpdateLog,DownloadUrl,FileSize}
 *   GET /AuthServer/Download/<file>                -> the offered apk bytes
 *   POST|GET /AuthServer/MReg.aspx (= MSms.aspx) op=check|sendcode|sendcall|reg&m=&p=&n=&code= ->
 *       {"Status":1|0,"msg":str,"Duration":int s} (the SMS code is printed to System.out)
 * HomeWeb
 *   GET /Beta.HomeWeb/GetAdList.aspx?cid=&adtype=1|3|6|8 -> {"State":1,"Duration":ms,"Url":url (of item 0),
 *       "Data":[{ID,Image,Url,Text,Title,Description,ReadCount,ExDateTime "yyyy-MM-dd HH:mm",Duration}]}
 *   GET /Beta.HomeWeb/AdImages/<ID>.png; POST /Beta.HomeWeb/LogMessageHandler.aspx (text body) -> {"State":0}
 * FileService
 *   POST multipart /Beta.FileService/ResUpload.aspx?modelID=&cid=&ext= -> modelID 90077: {"success":bool};
 *       else auth envelope, Data = url of the stored file (/Beta.FileService/Files/<id>.<ext>), served by GET
 * ThirdParty
 *   POST /Beta.ThirdPartyWeb/AjaxHandler.aspx?cid= data={"MethodAlias":"Verify3Certs","Parameter":[cid,uploadid,
 *       "idID","idName","idImage","livenessDataID"  (closing brackets optional) -> Data = {"Success":bool,"Msg":str}
 * IPadWeb GET /Beta.IPadWeb/ajaxHandler.aspx?data={"MethodAlias":M,"Parameter":[..]} -> ajax envelope:
 *   AllSectors [uid] -> [{Guid,Name,Type,RankType}]; AddSector [uid,name,type] -> guid; RenameSector [uid,guid,name];
 *   DelSector [uid,guid]; AddMyOption [uid,guid,code]; DelMyOption [uid,"A,B,"]; DelMyOption2 [uid,guid,"A,B,"] -> "ok";
 *   AllCompanyByType [type] -> [{Name,ID}]; Rank [type,"K=v,v;..",rows,page,"Key:ASC|DESC"] -> Data rows +
 *   "Page":{Records,PageIndex,PageSize}; AllThemes [sortKey,"desc"|"asc"] -> [{sector,sname,name,desc,avgRise,
 *   avgReturn,avgScore}]; ThemeFundsRank [sector] -> [{Text,desc,_Sub:[{betacode,name,score,latestrate,adjusted,setupdate}]}]
 *   Rank rows: BetaCode,FundSName,ProductType,LatestTradeDate,NetValue,AccNetValue,DayGrowth,Return1M,Return3M,
 *   Return6M,ReturnYTD,Return1Y,Rank1Y "n/m",ComRating,BetaRating,FundCompanyID,FundCompanyName,SectorID,SectorName,
 *   RiskLevel,Scale,SetupDate,Chosen,MarketingChannel,MyBank,Yield7D,Income10K,ExpectedYield,Term,MinAmount,
 *   MapBetaCode,FinancialBaoName,FMName,FMRatingClass,ManageYears,BankFinancingName,InsuranceName ("" = none).
 * MessageWeb GET /Beta.MessageWeb/ajaxHandler.aspx?data=.. -> ajax envelope: GetMsg2 ["cid",kind,page,size] ->
 *   [{ID,Title,Content,CreatTime,Expired,MType,SendPType,State (0 unread),Url,Kind}]; NewMsgCount ["cid"] -> int;
 *   SetMsgReaded ["cid","id"], SetAllMsgReaded ["cid"], DelMsg ["cid","id"], ReceivedMsg ["cid","id",""] -> true;
 *   GetPushMsg ["cid"] -> unread kind-2 messages.
 * Data service
 *   GET /Beta.DataServiceWeb/HQInfoHandler.ashx?betacode=&op=hqfundhisvalue[&top=n] -> [{Date,NetValue,DayChangeRate (%)}]
 *       newest first
 *   GET /Beta.DataServiceIpadWeb/HQDataHandler.ashx?op=his|real|sector&secid=&sectype=&cid=&items=&start=&end=&addcode=
 *       -> gzip (no Content-Encoding); int32/double little-endian, text UTF-8:
 *       his: len,secid | 1,N,N dates yyyyMMdd | 230,N,N values | period 5,0,0,0   (weekdays start..end, end 0 = today)
 *       real: len,secid | 1,0 | 230,0 | 700,0 | 5,0,0,0 | 0 | K,K item ids | K,K values (text: 777.777,len,bytes)
 *       sector: N, N x (len,BetaCode,len,SectorID)
 * Search GET /Beta.AutoComplete/AutoComplete.aspx?type=2,100,..&subtype=&key=&page=(0-based)&size= ->
 *   [{type:"2",title,count,items:[{key,value}]}] for each requested type with items on that page.
 * FundTrade (https) GET /ajaxHandler.aspx?data={"MethodAlias":"GetAccountSummary"|"GetUserTrade","Parameter":["cid"]} ->
 *   {"State":0,"Data":{"Fund":{LDFE,Amount},"Brokage":{Drawed,Available},"Order":{Subscribe,Submit,Completed}}} |
 *   {"State":0,"Data":{Sum,Payments,UnPayments}}
 * Any other path: a plain HTML page that names the path and the query.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int HTTPS_PORT = 18443;
    public static final String DATA_DIR = "stubs/server/data";
    public static final String KEYSTORE = "target/stubserver/keystore.p12";
    public static final String TRUSTSTORE = "target/stubserver/truststore.p12";
    public static final String CERT = "target/stubserver/stubserver.crt";
    public static final String STORE_PASSWORD = "changeit";
    static final String[] SERVER_NAMES = {"HomeWeb", "HomeMWeb", "FileService", "AuthServer", "AuthMServer", "HQServer",
            "MarketWeb", "WeixinWeb", "IPadWeb", "MessageWeb", "ThirdParty", "AutoComplete"};

    private final Data data;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private int httpPort, httpsPort;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> photoVersion = new ConcurrentHashMap<>();

    private StubServer(Data data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : HTTP_PORT,
                args.length > 1 ? Integer.parseInt(args[1]) : HTTPS_PORT);
        System.out.println("StubServer listening on http://" + HOST + ":" + s.httpPort + " and https://" + HOST + ":" + s.httpsPort);
    }

    /** Starts both listeners (port 0 picks a free port); data paths are relative to the working directory. */
    public static StubServer start(int httpPort, int httpsPort) throws Exception {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(new Data(Paths.get(DATA_DIR)));
        ensureCertificate();
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        s.http.createContext("/", ex -> s.handle(ex, false));
        s.http.setExecutor(s.pool);
        s.https = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.https.createContext("/", ex -> s.handle(ex, true));
        s.https.setExecutor(s.pool);
        s.http.start();
        s.https.start();
        s.httpPort = s.http.getAddress().getPort();
        s.httpsPort = s.https.getAddress().getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    // ---------------------------------------------------------------- TLS

    static synchronized void ensureCertificate() throws Exception {
        Path ks = Paths.get(KEYSTORE), ts = Paths.get(TRUSTSTORE);
        if (Files.exists(ks) && Files.exists(ts)) return;
        Files.createDirectories(ks.getParent());
        Files.deleteIfExists(ks);
        Files.deleteIfExists(ts);
        String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(kt, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", KEYSTORE, "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool(kt, "-exportcert", "-rfc", "-alias", "stubserver", "-keystore", KEYSTORE, "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-file", CERT);
        keytool(kt, "-importcert", "-noprompt", "-alias", "stubserver", "-file", CERT, "-keystore", TRUSTSTORE,
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
    }

    private static void keytool(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- request plumbing

    /** One request: case-insensitive parameters from query and form body, the raw body, the first uploaded file. */
    static final class Req {
        HttpExchange ex;
        String path, lpath, query;
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        byte[] file;
        String fileName = "";

        String get(String k) {
            return p.getOrDefault(k, "");
        }

        int getInt(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex, boolean tls) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.path = ex.getRequestURI().getRawPath();
            r.lpath = decode(r.path).toLowerCase(Locale.ROOT);
            r.query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            parseForm(r.query, r.p);
            r.body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            if (ct.startsWith("multipart/")) parseMultipart(r, ex.getRequestHeaders().getFirst("Content-Type"));
            else if (r.body.length > 0 && !ct.startsWith("text/") && !ct.contains("octet") && !ct.startsWith("image/"))
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
            System.out.println("[stubserver] " + ex.getRequestMethod() + " " + (tls ? "https " : "") + r.path
                    + (r.query.isEmpty() ? "" : "?" + decode(r.query)));
            route(r, tls);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Lenient x-www-form-urlencoded parsing: values that are not encoded are taken as they are. */
    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            if (i < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    static String decode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '+') out.write(' ');
            else if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else out.write(b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    private static void parseMultipart(Req r, String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            int next = indexOf(r.body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(r.body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int cs = hdrEnd + 4, ce = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(r.body, cs, Math.max(cs, ce));
            String name = attr(headers, "name"), fname = attr(headers, "filename");
            if (fname != null) {
                if (r.file == null) {
                    r.file = content;
                    r.fileName = fname;
                }
            } else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void json(Req r, Object v) throws IOException {
        send(r.ex, 200, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
    }

    private String base() {
        return "http://" + HOST + ":" + httpPort;
    }

    private static Map<String, Object> ok(Object data) {
        return Json.obj("ErrorCode", 0, "ErrorMessage", "", "Data", data);
    }

    private static Map<String, Object> err(int code, String msg) {
        return Json.obj("ErrorCode", code, "ErrorMessage", msg, "Data", null);
    }

    private static Map<String, Object> state0(Object data) {
        return Json.obj("State", 0, "Data", data);
    }

    private static Map<String, Object> state1(String msg) {
        return Json.obj("State", 1, "ErrorMessage", msg);
    }

    // ---------------------------------------------------------------- routing

    private void route(Req r, boolean tls) throws Exception {
        String p = r.lpath;
        if (p.equals("/ajaxhandler.aspx")) fundTrade(r);
        else if (p.startsWith("/authserver/")) auth(r, p.substring("/authserver/".length()));
        else if (p.equals("/beta.homeweb/getadlist.aspx")) adList(r);
        else if (p.startsWith("/beta.homeweb/adimages/")) adImage(r, p);
        else if (p.equals("/beta.homeweb/logmessagehandler.aspx")) {
            String line = new String(r.body, StandardCharsets.UTF_8).trim();
            data.logLines.add(line);
            System.out.println("[stubserver] app log: " + line);
            json(r, Json.obj("State", 0));
        } else if (p.equals("/beta.fileservice/resupload.aspx")) upload(r);
        else if (p.startsWith("/beta.fileservice/files/")) storedFile(r, decode(r.path).substring("/beta.fileservice/files/".length()));
        else if (p.equals("/beta.thirdpartyweb/ajaxhandler.aspx")) thirdParty(r);
        else if (p.equals("/beta.ipadweb/ajaxhandler.aspx")) ipadWeb(r);
        else if (p.equals("/beta.messageweb/ajaxhandler.aspx")) messageWeb(r);
        else if (p.equals("/beta.dataserviceweb/hqinfohandler.ashx")) hqInfo(r);
        else if (p.equals("/beta.dataserviceipadweb/hqdatahandler.ashx")) hqData(r);
        else if (p.equals("/beta.autocomplete/autocomplete.aspx")) search(r);
        else page(r, tls);
    }

    /** A plain HTML page naming the path and query (the web pages the app shows in a WebView). */
    private void page(Req r, boolean tls) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(r.path) + "</title><script>try{if(window.API){API.config=API.config||{};"
                + "API.config.onBack=API.config.onBack||function(){return false;};}}catch(e){}</script></head><body>"
                + "<h3>Stand-in page</h3><p>Server: " + (tls ? "https" : "http") + "</p><p>Path: <b id=\"path\">" + esc(r.path)
                + "</b></p><p>Query: <span id=\"query\">" + esc(decode(r.query)) + "</span></p></body></html>";
        send(r.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- AuthServer

    private void auth(Req r, String op) throws Exception {
        int cid = r.getInt("cid", 0);
        Map<String, String> u = data.userByCid(cid);
        switch (op) {
            case "ipadlogin.aspx": {
                Map<String, String> lu = data.userByName(r.get("UserID"));
                if (lu == null || !lu.get("Password").equals(r.get("Pwd"))) {
                    json(r, err(1, "用户名或密码错误"));
                } else if (!"1".equals(lu.get("Activated"))) {
                    Map<String, Object> m = err(14, "账号未激活");
                    m.put("Data", userInfo(lu));
                    json(r, m);
                } else {
                    String sid = UUID.randomUUID().toString();
                    data.sessions.put(sid, Integer.parseInt(lu.get("InternalUserID")));
                    Map<String, Object> servers = new LinkedHashMap<>();
                    for (String n : SERVER_NAMES) servers.put(n, HOST + ":" + httpPort);
                    servers.put("FundTrade", HOST + ":" + httpsPort);
                    Map<String, Object> m = ok(userInfo(lu));
                    m.put("SessionID", sid);
                    m.put("ServerList", servers);
                    json(r, m);
                }
                return;
            }
            case "usertoken.aspx":
                json(r, u == null ? err(3, "用户不存在") : ok("tk-" + cid + "-" + UUID.randomUUID().toString().substring(0, 8)));
                return;
            case "getuserinfo.aspx":
                json(r, u == null ? err(3, "用户不存在") : ok(userInfo(u)));
                return;
            case "updateportrait.aspx": {
                byte[] img = r.file != null ? r.file : r.body;
                if (u == null) json(r, err(3, "用户不存在"));
                else if (img.length == 0) json(r, err(4, "没有收到图片"));
                else {
                    data.portraits.put(cid, img);
                    photoVersion.merge(cid, 1, Integer::sum);
                    json(r, ok(photoUrl(cid)));
                }
                return;
            }
            case "userimage.aspx": {
                byte[] img = data.portraits.get(cid);
                if (img == null) img = png("avatar", 200, 200, "9e9e9e");
                send(r.ex, 200, img.length > 1 && (img[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", img);
                return;
            }
            case "mactivation.aspx": {
                Map<String, String> eu = data.userByCid(r.getInt("InternalUserID", 0));
                if (eu == null || !"1".equals(r.get("IsEdit"))) {
                    page(r, false);
                    return;
                }
                StringBuilder form = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>修改资料</title>"
                        + "</head><body><form method=\"post\">");
                synchronized (data) {
                    for (String k : new String[]{"UserName", "UserCompany", "UserEmail", "UserPhone", "UserMPhone"}) {
                        if (r.ex.getRequestMethod().equals("POST") && r.p.containsKey(k)) eu.put(k, r.get(k));
                        form.append("<p>").append(k).append(" <input name=\"").append(k).append("\" value=\"")
                                .append(esc(eu.get(k))).append("\"></p>");
                    }
                }
                form.append("<input type=\"submit\" value=\"保存\"></form></body></html>");
                send(r.ex, 200, "text/html; charset=utf-8", form.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "ipadupdatesession.aspx":
            case "ipadlogout.aspx": {
                String sid = r.ex.getRequestHeaders().getFirst("beta.sessionid");
                if (sid == null || sid.isEmpty()) sid = r.get("SessionID");
                if (op.startsWith("ipadlogout")) {
                    data.sessions.remove(sid);
                    json(r, ok(""));
                } else json(r, data.sessions.containsKey(sid) ? ok(sid) : err(2, "会话已失效"));
                return;
            }
            case "usercredit.aspx":
                if (u == null) json(r, err(3, "用户不存在"));
                else synchronized (data) {
                    int c = Integer.parseInt(u.get("Credit").isEmpty() ? "0" : u.get("Credit")) + 10;
                    u.put("Credit", String.valueOf(c));
                    json(r, ok(c));
                }
                return;
            case "checkversion.aspx": {
                Map<String, String> v = data.version;
                json(r, ok(Json.obj("VersionCode", Integer.parseInt(v.get("VersionCode")), "VersionName", v.get("VersionName"),
                        "UpdateLog", v.get("UpdateLog"), "DownloadUrl", base() + "/AuthServer/Download/" + v.get("FileName"),
                        "FileSize", Integer.parseInt(v.get("FileSize")))));
                return;
            }
            case "mreg.aspx":
            case "msms.aspx":
                register(r);
                return;
            default:
                if (op.startsWith("download/")) {
                    byte[] b = new byte[Integer.parseInt(data.version.get("FileSize"))];
                    new Random(42).nextBytes(b);
                    b[0] = 'P';
                    b[1] = 'K';
                    send(r.ex, 200, "application/vnd.android.package-archive", b);
                } else page(r, false);
        }
    }

    private String photoUrl(int cid) {
        return base() + "/AuthServer/UserImage.aspx?cid=" + cid + "&v=" + photoVersion.getOrDefault(cid, 0);
    }

    private Map<String, Object> userInfo(Map<String, String> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        int cid = Integer.parseInt(u.get("InternalUserID"));
        for (String k : new String[]{"UserID", "InternalUserID", "UserName", "UserCompany", "UserEmail", "UserPhone",
                "UserMPhone", "SalesName", "SalesEmail", "SalesMPhone"})
            m.put(k, k.equals("InternalUserID") ? (Object) cid : u.get(k));
        m.put("UserPhoto", photoUrl(cid));
        m.put("ValidDateTo", u.get("ValidDateTo"));
        m.put("IsHadRecommend", "1".equals(u.get("IsHadRecommend")));
        m.put("IsHadPortfolio", "1".equals(u.get("IsHadPortfolio")));
        m.put("TradeFlag", Integer.parseInt(u.get("TradeFlag")));
        m.put("FundTradeFlag", Integer.parseInt(u.get("FundTradeFlag")));
        return m;
    }

    private void register(Req r) throws IOException {
        if (r.get("op").isEmpty() && r.body.length > 0) parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
        String op = r.get("op"), m = r.get("m").trim();
        int status = 0, duration = 0;
        String msg;
        synchronized (data) {
            boolean phoneOk = m.matches("1\\d{10}"), taken = data.userByName(m) != null;
            if (!phoneOk) msg = "请输入正确的手机号码";
            else if (taken) msg = "该手机号已注册";
            else if (op.equals("check")) {
                if (r.get("p").isEmpty()) msg = "请输入密码";
                else {
                    status = 1;
                    msg = "手机号可以注册";
                }
            } else if (op.equals("sendcode") || op.equals("sendcall")) {
                String code = String.format("%06d", new Random().nextInt(1000000));
                data.smsCodes.put(m, code);
                System.out.println("[stubserver] SMS to " + m + (op.equals("sendcall") ? " (voice call)" : "") + ": verification code " + code);
                status = 1;
                duration = 60;
                msg = op.equals("sendcode") ? "验证码已发送" : "请注意接听语音验证码电话";
            } else if (op.equals("reg")) {
                if (!r.get("code").trim().equals(data.smsCodes.get(m))) msg = "验证码错误";
                else {
                    Map<String, String> u = new LinkedHashMap<>();
                    for (String k : data.users.get(0).keySet()) u.put(k, "");
                    u.put("UserID", m);
                    u.put("Password", r.get("p"));
                    u.put("InternalUserID", String.valueOf(data.nextCid++));
                    u.put("UserName", r.get("n"));
                    u.put("UserMPhone", m);
                    u.put("Activated", "1");
                    u.put("TradeFlag", "0");
                    u.put("FundTradeFlag", "0");
                    u.put("ValidDateTo", LocalDate.now().plusYears(1).toString());
                    u.put("Credit", "0");
                    data.users.add(u);
                    data.smsCodes.remove(m);
                    status = 1;
                    msg = "注册成功";
                }
            } else msg = "未知操作";
        }
        json(r, Json.obj("Status", status, "msg", msg, "Duration", duration));
    }

    // ---------------------------------------------------------------- HomeWeb, files, third party

    private void adList(Req r) throws IOException {
        String type = r.get("adtype");
        List<Object> items = new ArrayList<>();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        for (Map<String, String> a : data.ads) {
            if (!a.get("AdType").equals(type)) continue;
            items.add(Json.obj("ID", Integer.parseInt(a.get("ID")),
                    "Image", a.get("Color").isEmpty() ? "" : base() + "/Beta.HomeWeb/AdImages/" + a.get("ID") + ".png",
                    "Url", base() + a.get("Url"), "Text", a.get("Text"), "Title", a.get("Title"),
                    "Description", a.get("Description"), "ReadCount", Integer.parseInt(a.get("ReadCount")),
                    "ExDateTime", LocalDateTime.now().plusDays(Long.parseLong(a.get("ExpireDays"))).format(f),
                    "Duration", Integer.parseInt(a.get("DurationMs"))));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> first = items.isEmpty() ? Json.obj("Duration", 0, "Url", "") : (Map<String, Object>) items.get(0);
        json(r, Json.obj("State", 1, "Duration", first.get("Duration"), "Url", first.get("Url"), "Data", items));
    }

    private void adImage(Req r, String p) throws IOException {
        String id = p.substring(p.lastIndexOf('/') + 1).replace(".png", "");
        for (Map<String, String> a : data.ads)
            if (a.get("ID").equals(id) && !a.get("Color").isEmpty()) {
                boolean splash = a.get("AdType").equals("3");
                send(r.ex, 200, "image/png", png("ad" + id, splash ? 720 : 720, splash ? 1280 : 300, a.get("Color")));
                return;
            }
        send(r.ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour placeholder PNG, made once per key. */
    private byte[] png(String key, int w, int h, String color) {
        return images.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(color, 16)));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }

    private void upload(Req r) throws IOException {
        byte[] b = r.file != null ? r.file : r.body;
        String ext = r.get("ext");
        if (ext.isEmpty()) ext = r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.') + 1) : "jpg";
        String name = data.newId("F") + "." + ext.toLowerCase(Locale.ROOT);
        if (b.length > 0) data.files.put(name, b);
        System.out.println("[stubserver] stored upload " + name + " (" + b.length + " bytes, modelID " + r.get("modelID") + ")");
        if (r.get("modelID").equals("90077")) json(r, Json.obj("success", b.length > 0));
        else json(r, b.length == 0 ? err(4, "文件为空") : ok(base() + "/Beta.FileService/Files/" + name));
    }

    private void storedFile(Req r, String name) throws IOException {
        byte[] b = data.files.get(name);
        if (b == null) {
            send(r.ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
                : ext.equals("txt") ? "text/plain; charset=utf-8" : ext.equals("zip") ? "application/zip" : "application/octet-stream";
        send(r.ex, 200, type, b);
    }

    private void thirdParty(Req r) throws IOException {
        String text = r.get("data").isEmpty() ? new String(r.body, StandardCharsets.UTF_8).trim() : r.get("data");
        Object d = Json.parse(text);
        Map<?, ?> m = d instanceof Map ? (Map<?, ?>) d : new LinkedHashMap<>();
        if (!"Verify3Certs".equals(m.get("MethodAlias"))) {
            json(r, err(5, "未知方法"));
            return;
        }
        List<?> p = m.get("Parameter") instanceof List ? (List<?>) m.get("Parameter") : new ArrayList<>();
        String idID = s(p, 2), idName = s(p, 3), idImage = s(p, 4);
        String stored = idImage.substring(idImage.lastIndexOf('/') + 1);
        boolean success = false;
        String msg;
        if (!idID.matches("\\d{15}|\\d{17}[0-9Xx]")) msg = "身份证号码格式不正确";
        else if (idName.trim().isEmpty()) msg = "姓名不能为空";
        else if (!data.files.containsKey(stored)) msg = "未找到身份证照片";
        else {
            success = true;
            msg = "三证核验通过";
        }
        json(r, ok(Json.obj("Success", success, "Msg", msg)));
    }

    // ---------------------------------------------------------------- ajax handlers

    /** Parameter i as text ("" when missing; whole numbers without ".0"). */
    static String s(List<?> p, int i) {
        if (p == null || i >= p.size() || p.get(i) == null) return "";
        Object o = p.get(i);
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    static int n(List<?> p, int i, int def) {
        try {
            return Integer.parseInt(s(p, i).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static List<?> params(Req r, String[] alias) {
        Object d = Json.parse(r.get("data"));
        Map<?, ?> m = d instanceof Map ? (Map<?, ?>) d : new LinkedHashMap<>();
        alias[0] = String.valueOf(m.get("MethodAlias"));
        return m.get("Parameter") instanceof List ? (List<?>) m.get("Parameter") : new ArrayList<>();
    }

    private Data.Sector sector(String uid, String guid) {
        for (Data.Sector s : data.sectorsOf(uid)) if (s.guid.equals(guid)) return s;
        return null;
    }

    private void ipadWeb(Req r) throws IOException {
        String[] a = new String[1];
        List<?> p = params(r, a);
        String uid = s(p, 0);
        Object out;
        synchronized (data) {
            out = ipadWeb(a[0], p, uid);
        }
        json(r, out);
    }

    private Object ipadWeb(String alias, List<?> p, String uid) {
        switch (alias) {
            case "AllSectors": {
                List<Object> l = new ArrayList<>();
                for (Data.Sector s : data.sectorsOf(uid))
                    l.add(Json.obj("Guid", s.guid, "Name", s.name, "Type", s.type,
                            "RankType", s.type.equals("1") ? 0 : s.type.equals("2") ? 2 : s.type.equals("3") ? 3 : 99));
                return state0(l);
            }
            case "AddSector": {
                if (s(p, 1).trim().isEmpty()) return state1("名称不能为空");
                Data.Sector s = new Data.Sector();
                s.guid = "g-" + UUID.randomUUID();
                s.name = s(p, 1);
                s.type = s(p, 2).isEmpty() ? "0" : s(p, 2);
                data.sectorsOf(uid).add(s);
                return state0(s.guid);
            }
            case "RenameSector": {
                Data.Sector s = sector(uid, s(p, 1));
                if (s == null) return state1("分组不存在");
                s.name = s(p, 2);
                return state0("ok");
            }
            case "DelSector": {
                Data.Sector s = sector(uid, s(p, 1));
                if (s == null) return state1("分组不存在");
                data.sectorsOf(uid).remove(s);
                return state0("ok");
            }
            case "AddMyOption": {
                Data.Sector s = sector(uid, s(p, 1));
                String code = s(p, 2);
                if (s == null) return state1("分组不存在");
                if (!data.byCode.containsKey(code)) return state1("产品不存在");
                if (!s.codes.contains(code)) s.codes.add(code);
                return state0("ok");
            }
            case "DelMyOption":
            case "DelMyOption2": {
                boolean one = alias.equals("DelMyOption2");
                Data.Sector only = one ? sector(uid, s(p, 1)) : null;
                if (one && only == null) return state1("分组不存在");
                for (String code : s(p, one ? 2 : 1).split(","))
                    for (Data.Sector s : data.sectorsOf(uid))
                        if (!one || s == only) s.codes.remove(code.trim());
                return state0("ok");
            }
            case "AllCompanyByType": {
                int t = n(p, 0, 0);
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, String> c : data.companies.entrySet())
                    for (Data.Product pr : data.products)
                        if (pr.row != null && typeMatches(pr.type, t) && c.getKey().equals(pr.f.get("FundCompanyID"))) {
                            l.add(Json.obj("Name", c.getValue(), "ID", c.getKey()));
                            break;
                        }
                return state0(l);
            }
            case "Rank":
                return rank(p);
            case "AllThemes":
                return themes(s(p, 0), s(p, 1));
            case "ThemeFundsRank":
                return themeFunds(s(p, 0));
            case "GetOptionsByGuid": {
                Data.Sector s = sector(uid, s(p, 1));
                return s == null ? state1("分组不存在") : state0(new ArrayList<>(s.codes));
            }
            default:
                return state1("未知方法 " + alias);
        }
    }

    static boolean typeMatches(int productType, int code) {
        if (code == 99) return Data.isFundType(productType);
        if (code == 0) return productType == 0 || productType == 8;
        return productType == code;
    }

    private Object rank(List<?> p) {
        int type = n(p, 0, 0), rows = Math.max(1, n(p, 2, 30)), page = Math.max(1, n(p, 3, 1));
        String sort = s(p, 4);
        Map<String, String> cond = new LinkedHashMap<>();
        for (String c : s(p, 1).split(";")) {
            int i = c.indexOf('=');
            if (i > 0) cond.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        if (cond.containsKey("MyOption")) {
            Map<String, String> u = data.userByCid(parseInt(cond.get("InternalUserID")));
            Data.Sector sec = null;
            if (u != null) sec = sector(u.get("UserID"), cond.get("MyOption"));
            for (List<Data.Sector> all : data.mySectors.values())
                for (Data.Sector s : all) if (sec == null && s.guid.equals(cond.get("MyOption"))) sec = s;
            if (sec != null)
                for (String code : sec.codes) {
                    Data.Product pr = data.byCode.get(code);
                    if (pr != null && pr.row != null) list.add(pr.row);
                }
        } else {
            for (Data.Product pr : data.products) if (pr.row != null && typeMatches(pr.type, type)) list.add(pr.row);
        }
        for (Map.Entry<String, String> c : cond.entrySet()) {
            String k = c.getKey(), v = c.getValue();
            if (k.equals("InternalUserID") || k.equals("MyOption") || v.isEmpty()) continue;
            if (k.equals("KeyWord")) {
                String kw = v.toLowerCase(Locale.ROOT);
                list.removeIf(row -> !row.get("FundSName").toString().toLowerCase(Locale.ROOT).contains(kw)
                        && !row.get("BetaCode").toString().toLowerCase(Locale.ROOT).contains(kw));
                continue;
            }
            String key = k.equals("BankIDs") || k.equals("CompanyIDs") ? "FundCompanyID" : k;
            if (list.isEmpty() || !list.get(0).containsKey(key)) continue;
            String[] vals = v.split(",");
            list.removeIf(row -> {
                String rv = text(row.get(key));
                for (String x : vals) if (rv.equals(x.trim()) || (!x.trim().isEmpty() && rv.startsWith(x.trim()))) return false;
                return true;
            });
        }
        if (sort.contains(":")) {
            String key = sort.substring(0, sort.indexOf(':'));
            boolean asc = sort.toUpperCase(Locale.ROOT).endsWith("ASC");
            Comparator<Map<String, Object>> cmp = (x, y) -> {
                Double a = num(x.get(key)), b = num(y.get(key));
                if (a == null || b == null) {
                    if (a == null && b == null) {
                        int c = text(x.get(key)).compareTo(text(y.get(key)));
                        return asc ? c : -c;
                    }
                    return a == null ? 1 : -1;
                }
                return asc ? Double.compare(a, b) : Double.compare(b, a);
            };
            list.sort(cmp);
        }
        int from = Math.min(list.size(), (page - 1) * rows), to = Math.min(list.size(), from + rows);
        Map<String, Object> m = state0(new ArrayList<>(list.subList(from, to)));
        m.put("Page", Json.obj("Records", list.size(), "PageIndex", page, "PageSize", rows));
        return m;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    /** A sortable number: numbers, numeric text, or n of "n/m"; null for "" and other text. */
    static Double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        String s = text(o);
        if (s.contains("/")) s = s.substring(0, s.indexOf('/'));
        try {
            return s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Data.Product> themeProducts(Map<String, String> t) {
        List<Data.Product> l = new ArrayList<>();
        for (String c : t.get("Funds").split(",")) if (data.byCode.containsKey(c)) l.add(data.byCode.get(c));
        return l;
    }

    private static Object avg(List<Data.Product> l, String key) {
        double sum = 0;
        int n = 0;
        for (Data.Product p : l) {
            Double v = num(p.row.get(key));
            if (v != null) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? null : (Object) (sum / n);
    }

    private Object themes(String sortKey, String sortType) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, String> t : data.themes) {
            List<Data.Product> ps = themeProducts(t);
            l.add(Json.obj("sector", t.get("sector"), "sname", t.get("sname"), "name", t.get("name"), "desc", t.get("desc"),
                    "avgRise", avg(ps, "Return3M"), "avgReturn", avg(ps, "Return1Y"), "avgScore", avg(ps, "BetaRating")));
        }
        if (!sortKey.isEmpty()) {
            boolean asc = sortType.equalsIgnoreCase("asc");
            l.sort((x, y) -> {
                Double a = num(x.get(sortKey)), b = num(y.get(sortKey));
                if (a == null || b == null) return a == b ? 0 : a == null ? 1 : -1;
                return asc ? Double.compare(a, b) : Double.compare(b, a);
            });
        }
        return state0(l);
    }

    private Object themeFunds(String sector) {
        for (Map<String, String> t : data.themes) {
            if (!t.get("sector").equals(sector)) continue;
            List<Map<String, Object>> sub = new ArrayList<>();
            for (Data.Product p : themeProducts(t)) {
                Object score = p.row.get("BetaRating");
                sub.add(Json.obj("betacode", p.code, "name", p.name, "score", ((Integer) score) == 0 ? null : score,
                        "latestrate", p.row.get("Return3M") instanceof Double ? p.row.get("Return3M") : null,
                        "adjusted", p.row.get("AccNetValue"),
                        "setupdate", "/Date(" + Data.ms(LocalDate.parse(p.row.get("SetupDate").toString())) + ")/"));
            }
            sub.sort((x, y) -> Double.compare(num(y.get("score")) == null ? -1 : num(y.get("score")),
                    num(x.get("score")) == null ? -1 : num(x.get("score"))));
            return state0(List.of(Json.obj("Text", t.get("Text"), "desc", t.get("desc"), "_Sub", sub)));
        }
        return state1("主题不存在");
    }

    // ---------------------------------------------------------------- MessageWeb

    private List<Map<String, String>> messagesOf(String cid) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : data.messages)
            if ((m.get("Cid").equals("0") || m.get("Cid").equals(cid)) && !data.deletedMsgs.contains(cid + "/" + m.get("ID")))
                l.add(m);
        l.sort(Comparator.comparingInt(m -> Integer.parseInt(m.get("DaysAgo"))));
        return l;
    }

    private Map<String, Object> message(String cid, Map<String, String> m) {
        LocalDate created = LocalDate.now().minusDays(Long.parseLong(m.get("DaysAgo")));
        return Json.obj("ID", m.get("ID"), "Title", m.get("Title"), "Content", m.get("Content"),
                "CreatTime", "/Date(" + Data.ms(created) + ")/", "Expired", "/Date(" + Data.ms(created.plusDays(30)) + ")/",
                "MType", Integer.parseInt(m.get("MType")), "SendPType", Integer.parseInt(m.get("SendPType")),
                "State", data.readMsgs.contains(cid + "/" + m.get("ID")) ? 1 : 0,
                "Url", m.get("Url").isEmpty() ? "" : base() + m.get("Url"), "Kind", Integer.parseInt(m.get("Kind")));
    }

    private void messageWeb(Req r) throws IOException {
        String[] a = new String[1];
        List<?> p = params(r, a);
        String cid = s(p, 0), id = s(p, 1);
        List<Map<String, String>> mine = messagesOf(cid);
        boolean exists = false;
        for (Map<String, String> m : mine) exists |= m.get("ID").equals(id);
        switch (a[0]) {
            case "GetMsg2": {
                int kind = n(p, 1, 0), page = Math.max(1, n(p, 2, 1)), size = Math.max(1, n(p, 3, 20));
                List<Object> l = new ArrayList<>();
                for (Map<String, String> m : mine) if (Integer.parseInt(m.get("Kind")) == kind) l.add(message(cid, m));
                int from = Math.min(l.size(), (page - 1) * size);
                json(r, state0(new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)))));
                return;
            }
            case "NewMsgCount": {
                int c = 0;
                for (Map<String, String> m : mine) if (!data.readMsgs.contains(cid + "/" + m.get("ID"))) c++;
                json(r, state0(c));
                return;
            }
            case "SetMsgReaded":
                if (exists) data.readMsgs.add(cid + "/" + id);
                json(r, state0(exists));
                return;
            case "SetAllMsgReaded":
                for (Map<String, String> m : mine) data.readMsgs.add(cid + "/" + m.get("ID"));
                json(r, state0(true));
                return;
            case "DelMsg":
                if (exists) data.deletedMsgs.add(cid + "/" + id);
                json(r, state0(exists));
                return;
            case "ReceivedMsg":
                json(r, state0(true));
                return;
            case "GetPushMsg": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> m : mine)
                    if (m.get("Kind").equals("2") && !data.readMsgs.contains(cid + "/" + m.get("ID"))) l.add(message(cid, m));
                json(r, state0(l));
                return;
            }
            default:
                json(r, state1("未知方法 " + a[0]));
        }
    }

    // ---------------------------------------------------------------- data service

    private void hqInfo(Req r) throws IOException {
        Data.Product p = data.byCode.get(r.get("betacode"));
        List<Object> l = new ArrayList<>();
        if (p != null && r.get("op").equalsIgnoreCase("hqfundhisvalue")) {
            int top = r.getInt("top", 0);
            for (int i = p.vals.length - 1; i >= 0 && (top <= 0 || l.size() < top); i--) {
                double rate = i == 0 ? 0 : (p.vals[i] / p.vals[i - 1] - 1) * 100;
                l.add(Json.obj("Date", "/Date(" + Data.ms(Data.date(p.dates[i])) + ")/", "NetValue", p.vals[i], "DayChangeRate", rate));
            }
        }
        json(r, l);
    }

    private void hqData(Req r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            String op = r.get("op").toLowerCase(Locale.ROOT);
            Data.Product p = data.byCode.get(r.get("secid"));
            if (op.equals("sector")) {
                List<Data.Product> l = new ArrayList<>();
                for (Data.Product x : data.products) if (x.type >= 0) l.add(x);
                le(out, l.size());
                for (Data.Product x : l) {
                    str(out, x.code);
                    str(out, x.f.get("SectorID"));
                }
            } else if (op.equals("his")) {
                int start = parseInt(r.get("start")), end = parseInt(r.get("end"));
                if (end <= 0) end = Data.ymd(LocalDate.now());
                List<Integer> idx = new ArrayList<>();
                if (p != null) for (int i = 0; i < p.dates.length; i++) if (p.dates[i] >= start && p.dates[i] <= end) idx.add(i);
                str(out, r.get("secid"));
                le(out, 1);
                le(out, idx.size());
                for (int i : idx) le(out, (double) p.dates[i]);
                le(out, 230);
                le(out, idx.size());
                for (int i : idx) le(out, p.vals[i]);
                for (int v : new int[]{5, 0, 0, 0}) le(out, v);
            } else if (op.equals("real")) {
                str(out, r.get("secid"));
                for (int v : new int[]{1, 0, 230, 0, 700, 0, 5, 0, 0, 0, 0}) le(out, v);
                List<Integer> items = new ArrayList<>();
                for (String s : r.get("items").split(",")) if (!s.trim().isEmpty()) items.add(parseInt(s));
                le(out, items.size());
                for (int it : items) le(out, it);
                le(out, items.size());
                for (int it : items) {
                    Object v = realValue(p, it);
                    if (v instanceof String) {
                        le(out, 777.777);
                        str(out, (String) v);
                    } else le(out, (Double) v);
                }
            }
        }
        send(r.ex, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** The value of a real-time item: Double for numbers, String for the text items 700-723. */
    private static Object realValue(Data.Product p, int item) {
        boolean textItem = item >= 700 && item <= 723;
        if (p == null || p.vals.length == 0) return textItem ? "" : (Object) 0.0;
        int n = p.vals.length;
        double last = p.vals[n - 1], prev = n > 1 ? p.vals[n - 2] : last;
        Map<String, Object> row = p.row;
        switch (item) {
            case 1: return (double) p.dates[n - 1];
            case 184: return row == null ? 0.0 : ((Integer) row.get("ComRating")).doubleValue();
            case 229: return last - prev;
            case 230: return last;
            case 234: return last / prev - 1;
            case 235: return rowNum(row, "Return1M");
            case 236: return rowNum(row, "Return3M");
            case 238: return rowNum(row, "Return6M");
            case 239: return rowNum(row, "Return1Y");
            case 700: return p.name;
            case 701: return row == null ? "" : text(row.get("FundCompanyName"));
            case 702: return row == null ? "" : text(row.get("SectorName"));
            case 716: return row == null ? "" : row.get("BetaRating") + "分";
            default: return textItem ? "" : (Object) 0.0;
        }
    }

    private static Double rowNum(Map<String, Object> row, String k) {
        Double d = row == null ? null : num(row.get(k));
        return d == null ? 0.0 : d;
    }

    private static void le(DataOutputStream out, int v) throws IOException {
        out.writeInt(Integer.reverseBytes(v));
    }

    private static void le(DataOutputStream out, double v) throws IOException {
        out.writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
    }

    private static void str(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        le(out, b.length);
        out.write(b);
    }

    // ---------------------------------------------------------------- search, FundTrade

    private static final Map<String, String> SEARCH_TITLES = new LinkedHashMap<>();

    static {
        String[] t = {"2", "基金", "100", "私募", "6", "券商理财", "15", "银行理财", "16", "保险", "17", "利率", "10", "指数",
                "5", "组合", "9", "基金经理", "4", "公司"};
        for (int i = 0; i < t.length; i += 2) SEARCH_TITLES.put(t[i], t[i + 1]);
    }

    private void search(Req r) throws IOException {
        String key = r.get("key").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(0, r.getInt("page", 0)), size = Math.max(1, r.getInt("size", 15));
        List<Object> out = new ArrayList<>();
        if (!key.isEmpty()) {
            for (String type : r.get("type").split(",")) {
                type = type.trim();
                List<Object> items = new ArrayList<>();
                for (Data.Product p : data.products)
                    if (String.valueOf(p.searchType).equals(type) && (p.code.toLowerCase(Locale.ROOT).contains(key)
                            || p.name.toLowerCase(Locale.ROOT).contains(key)))
                        items.add(Json.obj("key", p.code, "value", p.name));
                if (type.equals("4"))
                    for (Map.Entry<String, String> c : data.companies.entrySet())
                        if (c.getKey().contains(key) || c.getValue().toLowerCase(Locale.ROOT).contains(key))
                            items.add(Json.obj("key", c.getKey(), "value", c.getValue()));
                int from = Math.min(items.size(), page * size), to = Math.min(items.size(), from + size);
                if (from < to)
                    out.add(Json.obj("type", type, "title", SEARCH_TITLES.getOrDefault(type, type), "count", items.size(),
                            "items", new ArrayList<>(items.subList(from, to))));
            }
        }
        json(r, out);
    }

    private void fundTrade(Req r) throws IOException {
        String[] a = new String[1];
        List<?> p = params(r, a);
        Map<String, String> u = data.userByCid(parseInt(s(p, 0)));
        Map<String, String> t = u != null && "1".equals(u.get("FundTradeFlag")) ? data.trade.get(u.get("InternalUserID")) : null;
        java.util.function.Function<String, Double> v = k -> t == null ? 0.0 : Double.parseDouble(t.get(k));
        if (u == null) json(r, state1("用户不存在"));
        else if (a[0].equals("GetAccountSummary"))
            json(r, state0(Json.obj("Fund", Json.obj("LDFE", v.apply("LDFE"), "Amount", v.apply("Amount")),
                    "Brokage", Json.obj("Drawed", v.apply("Drawed"), "Available", v.apply("Available")),
                    "Order", Json.obj("Subscribe", v.apply("Subscribe"), "Submit", v.apply("Submit"), "Completed", v.apply("Completed")))));
        else if (a[0].equals("GetUserTrade"))
            json(r, state0(Json.obj("Sum", v.apply("Sum"), "Payments", v.apply("Payments"), "UnPayments", v.apply("UnPayments"))));
        else json(r, state1("未知方法 " + a[0]));
    }
}
