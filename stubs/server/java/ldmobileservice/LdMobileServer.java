// Stand-in for the broker's back-office web service LdMobileService (the SOAP service at
// /LdMobileService/LdMobileService.svc and its Download/ and pdfReports/ folders), which can't be
// had. It answers the methods the app calls, in the forms the app's handlers parse, computing each
// reply from an in-memory H2 database (Oracle mode) filled from ldmobileservice.sql. It also takes
// the licence server's part, and always refuses the licence.
package ldmobileservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Requests flow from handle() to soap(), which parses and validates the envelope, and then to
 * call(), which dispatches to one private method per SOAP method. Those methods read through
 * rows() and client() and return a ~-separated string that starts with 99 on success or with 01
 * and a message otherwise. Large tables go to Download/ through writeXml(), and the reply carries
 * only the file name; smaller ones are sent inline as JSON by json(). start() must run before
 * port(), db() or any request, and stop() discards all in-memory data.
 */
public class LdMobileServer {
    /**
     * Namespace of every response element, and the prefix a SOAPAction header must carry before
     * ILdMobileService/ and the method name.
     */
    static final String NS = "http://tempuri.org/";
    /**
     * Format for every date written into replies, always two-digit day and month: day 5 of month 3
     * prints as 05/03/ followed by the year.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/uuuu");
    /**
     * Accepts one- or two-digit day and month, but STRICT rejects impossible dates such as day 31
     * of a 30-day month instead of adjusting them. STRICT needs uuuu here, because yyyy is
     * year-of-era and fails to resolve without an era.
     */
    private static final DateTimeFormatter DMY_IN = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
    /**
     * Fourteen digits, year down to second, used in generated file names.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("uuuuMMddHHmmss");
    /**
     * Form of date and time values in JSON and XML output; plain dates get T00:00:00.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");

    /** The parameter names each method takes; MoClientSnapShot is also sent without p_sql. */
    private static final Map<String, List<Set<String>>> METHODS = new HashMap<>();

    static {
        // An empty list registers one empty parameter set, so GetInitSettings matches only a call
        // element with no child elements.
        method("GetInitSettings", "");
        method("CheckAccess", "lcSoftware,lcUserId,lcPassword,lcConnectTo,lnFirmNumber,lnDpid,lcFirmNumber,p_SQL");
        method("LD_DataTable", "p_SQL");
        method("getFinancialstatement", "tdStartdate,tdEnddate,tcClientcode,lcFirmnumber,lcFinancialYear,lcBranchId,"
                + "lcDataString,lcMenuName,lcExchangeCode,lcIncludeMargin,lcSegment");
        String snapshot = "p_UserId,p_UserPass,p_ConnectionString,p_DataString,p_TransactionDate,ClientCode,"
                + "p_BranchCode,ComputerName,Includespan,UseFoQuery,p_Called,p_Type";
        // Two accepted forms: the twelve names alone, or the same twelve plus p_sql. soap()
        // compares the received name set with each form, so a missing, extra or misspelt name is
        // refused.
        method("MoClientSnapShot", snapshot, snapshot + ",p_sql");
        method("OptionHistory", "lcFirmnumber,cOperator,cMenuLevelname,cMenuname,nAspuniqueid,NACCESSEDFROM,"
                + "cLogincomputer,lcDataString,lcFinancialYear,lcBranchId");
        method("getShortTermLongTerm", "lcFirmNumber,ldStartdate,ldEnddate,lcIncludeCharges,lnAngleselection,"
                + "lcClientcode,lcBranchId,lcFinancialYear,lcDataString,lcMenuName");
        method("getShortLongDetails", "lcFirmNumber,lcFinancialYear,lcBranchId,lcClientcode,lcLoginDate,"
                + "lcStartdate,lcEnddate,lcIncludeCharges,lcDataString");
        method("getClientBankDetails", "lcFirmNumber,lcFinancialYear,lcBranchId,lcClientcode,lcLoginDate,"
                + "lcStartdate,lcEnddate,lcDataString");
        method("getClientMaster", "lcFirmNumber,lcFinancialYear,lcBranchId,lcClientcode,lcDataString");
        method("NetFinalDelivery", "lcClientcode,ldPoaDate,lcFirmnumber,lcFinancialYear,lcBranchId,lcDataString,lcMenuName");
        method("GetHoldingDate", "p_LoginName,p_Password,p_nfirmnumber,p_cClientCode");
        method("getCompanyListable", "lcFirmNumber,lcClientCode,lcMenuName,lcDataString,lcFinancialYear,lcBranchId");
        method("getAgeingAcrossYear", "lcFirmNumber,lcTransactionDate,lcClientcode,lcBranchId,lcFinancialYear,lcDataString");
        method("getNBFCFuncding", "lcFirmNumber,lcTodaysDate,lcClientcode,lcBranchId,lcFinancialYear,lcStartdate,lcDataString");
        method("IPVStatus", "tcClientcode,lcFirmnumber,lcFinancialYear,lcBranchId,lcDataString");
        method("IPVOtp", "tcClientcode,lcFirmnumber,lcFinancialYear,lcBranchId,lcDataString");
    }

    /**
     * Each varargs string is one accepted form, split on commas into a set. Order in the request
     * therefore does not matter, but case does; registering a name again replaces its forms.
     */
    private static void method(String name, String... paramLists) {
        List<Set<String>> sets = new ArrayList<>();
        for (String list : paramLists) {
            sets.add(list.isEmpty() ? new HashSet<String>() : new HashSet<>(Arrays.asList(list.split(","))));
        }
        METHODS.put(name, sets);
    }

    private final int requestedPort;
    private final Path downloadDir;
    private final Path pdfDir;
    /**
     * Shared counter that makes generated zip and XML names unique within a run, even when two
     * files are named in the same second.
     */
    private final AtomicLong fileNumber = new AtomicLong();
    /**
     * Source of the six-digit OTPs made by ipvOtp().
     */
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    /**
     * One connection serves every request; soap() calls call() under this object's lock, so
     * requests never use the connection at the same time.
     */
    private Connection db;

    public LdMobileServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.downloadDir = dataDir.resolve("Download");
        this.pdfDir = dataDir.resolve("pdfReports");
    }

    public void start() {
        try {
            // Folders are created before anything can write into them; existing folders are kept.
            Files.createDirectories(downloadDir);
            Files.createDirectories(pdfDir);
            // A random name gives each server its own in-memory database, so several instances in
            // one JVM never share tables. DB_CLOSE_DELAY=-1 keeps the data until SHUTDOWN rather
            // than until the last connection closes. MODE=Oracle lets the Oracle-style SQL used
            // below (NVL, FETCH FIRST, TO_CHAR) run.
            db = DriverManager.getConnection("jdbc:h2:mem:ld" + UUID.randomUUID().toString().replace("-", "")
                    + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
            try (InputStream in = LdMobileServer.class.getResourceAsStream("/ldmobileservice.sql")) {
                if (in == null) {
                    throw new IOException("ldmobileservice.sql is not on the class path");
                }
                // The script runs before the HTTP server starts, so no request can arrive while
                // the tables are still empty.
                RunScript.execute(db, new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            // Listens on loopback only; a requested port of 0 lets the system pick a free port,
            // which port() then reports, and a backlog of 0 means the system default.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
            // One context catches every path under /LdMobileService/, and handle() sorts them.
            http.createContext("/LdMobileService/", this::handle);
            // The cached pool may give each exchange its own thread, so requests run in parallel
            // up to the lock in soap().
            executor = Executors.newCachedThreadPool();
            http.setExecutor(executor);
            http.start();
        } catch (IOException | SQLException e) {
            // Any failure during start-up, whether a folder, the SQL script or the port, surfaces
            // as this unchecked exception.
            throw new IllegalStateException("LdMobileService stand-in failed to start", e);
        }
    }

    public void stop() {
        if (http != null) {
            // Delay 0 closes the listener without waiting for exchanges still in progress.
            http.stop(0);
            executor.shutdownNow();
        }
        try {
            if (db != null) {
                // SHUTDOWN is needed because DB_CLOSE_DELAY=-1 would otherwise keep the in-memory
                // database after close().
                db.createStatement().execute("SHUTDOWN");
                db.close();
            }
        } catch (SQLException e) {
            // already closed
        }
    }

    /**
     * Reads the bound address, so with port 0 it gives the real port; before start() http is null
     * and this throws.
     */
    public int port() {
        return http.getAddress().getPort();
    }

    public Connection db() {
        return db;
    }

    public static void main(String[] args) {
        // Optional arguments: port (default 8080) and data folder (default target/ldserver);
        // stop() is never called here.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/ldserver");
        LdMobileServer server = new LdMobileServer(port, dir);
        server.start();
        System.out.println("http://127.0.0.1:" + server.port() + "/LdMobileService/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // Three routes: SOAP POSTs to the .svc path, and GETs of single files under Download/ or
        // pdfReports/. Any other path or method gets a 404, and finally closes the exchange even
        // when a route throws.
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/LdMobileService/LdMobileService.svc") && ex.getRequestMethod().equals("POST")) {
                soap(ex);
            } else if (ex.getRequestMethod().equals("GET") && path.startsWith("/LdMobileService/Download/")) {
                file(ex, downloadDir, path.substring("/LdMobileService/Download/".length()));
            } else if (ex.getRequestMethod().equals("GET") && path.startsWith("/LdMobileService/pdfReports/")) {
                file(ex, pdfDir, path.substring("/LdMobileService/pdfReports/".length()));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, Path dir, String name) throws IOException {
        // Rejects empty names, names with a slash, and anything that normalises outside dir, all
        // with the same 404. A name of .. normalises to the data folder, whose parent is not dir.
        // Folders and missing files are refused as well.
        Path file = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !file.getParent().equals(dir.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The content type depends only on the extension: .pdf, .zip, and XML for everything else.
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip" : "text/xml; charset=utf-8";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private void soap(HttpExchange ex) throws IOException {
        String method;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets Body and the parameters be matched by local name, whatever
            // prefixes the client uses.
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            // The first element inside the first Body element is the call, and its local name is
            // the method. A missing Body or an empty one throws here and is answered as a bad
            // request.
            Element call = firstChild((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
            method = call.getLocalName();
            for (Element e = firstChild(call); e != null; e = next(e)) {
                // A parameter's value is its whole text content, so nested markup is flattened. A
                // name that comes twice is refused rather than overwriting the first value.
                if (p.put(e.getLocalName(), e.getTextContent()) != null) {
                    throw new IllegalArgumentException("parameter twice: " + e.getLocalName());
                }
            }
        } catch (Exception e) {
            fault(ex, "Bad request: " + e);
            return;
        }
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        // Surrounding quotes are removed, so the quoted and bare forms of the header both match.
        action = action == null ? "" : action.replace("\"", "");
        List<Set<String>> forms = METHODS.get(method);
        // Three checks: the method is known, its parameter names equal one registered form exactly
        // (set equality, so order does not count), and SOAPAction names the same method. An
        // LD_DataTable call with one extra element is refused even though p_SQL is present.
        if (forms == null || !forms.contains(p.keySet()) || !action.equals(NS + "ILdMobileService/" + method)) {
            fault(ex, "Unknown method or parameters: " + method + " " + p.keySet());
            return;
        }
        String result;
        try {
            // Calls run one at a time because they share the single connection, the file counter
            // and the output folders.
            synchronized (this) {
                result = call(method, p);
            }
        } catch (Exception e) {
            // Any exception from a method, such as a bad number, a missing firm row or failing
            // SQL, becomes a SOAP fault instead of a reply.
            fault(ex, e.toString());
            return;
        }
        // The result is escaped and wrapped as <methodResult> inside <methodResponse>; for
        // CheckAccess the elements are CheckAccessResponse and CheckAccessResult.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + xmlText(result)
                + "</" + method + "Result></" + method + "Response></s:Body></s:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void fault(HttpExchange ex, String why) throws IOException {
        // Every fault uses faultcode s:Client and HTTP 500, whatever the cause, with the reason
        // escaped into faultstring.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>" + xmlText(why)
                + "</faultstring></s:Fault></s:Body></s:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is sent before the body, so the data must be complete before this call.
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Element firstChild(Element parent) {
        Node n = parent.getFirstChild();
        // Skips text, whitespace and comment nodes; returns null when there is no element child,
        // and next() does the same for the following siblings.
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element next(Element e) {
        Node n = e.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    // ---------------------------------------------------------------- methods

    private String call(String method, Map<String, String> p) throws Exception {
        // p.get() never gives null for a name in METHODS, because soap() accepts only the exact
        // registered sets. Anything reaching default is IPVOtp, since unknown names were refused
        // earlier.
        switch (method) {
            case "GetInitSettings":
                // the licence check stays in force: this stand-in grants no licence
                return "ErLicense Not Found";
            case "CheckAccess":
                return checkAccess(p);
            case "LD_DataTable":
                return dataTable(p.get("p_SQL"));
            case "getFinancialstatement":
                return financialStatement(p);
            case "MoClientSnapShot":
                return snapshot(p);
            case "OptionHistory":
                // Logs a menu access in ten columns: nine parameters plus the insert time.
                // nAspuniqueid and NACCESSEDFROM must be numeric, or the BigDecimal constructor
                // throws and the client gets a fault.
                update("INSERT INTO OPTIONHISTORY VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, LOCALTIMESTAMP)",
                        p.get("lcFirmnumber"), p.get("cOperator"), p.get("cMenuLevelname"), p.get("cMenuname"),
                        new BigDecimal(p.get("nAspuniqueid")), new BigDecimal(p.get("NACCESSEDFROM")),
                        p.get("cLogincomputer"), p.get("lcFinancialYear"), p.get("lcBranchId"));
                // The reply is the bare success code with no further fields.
                return "99";
            case "getShortTermLongTerm":
                return new TradeBook(this).shortLongTerm(p);
            case "getShortLongDetails":
                return new TradeBook(this).shortLongPdf(p);
            case "getClientBankDetails":
                return clientBankDetails(p);
            case "getClientMaster":
                return clientMaster(p);
            case "NetFinalDelivery":
                return netFinalDelivery(p);
            case "GetHoldingDate":
                return holdingDate(p);
            case "getCompanyListable":
                return companyListable(p);
            case "getAgeingAcrossYear":
                return ageingAcrossYear(p);
            case "getNBFCFuncding":
                return nbfcFunding(p);
            case "IPVStatus":
                return ipvStatus(p);
            default:
                return ipvOtp(p);
        }
    }

    private String checkAccess(Map<String, String> p) throws SQLException {
        // The -1 limit keeps empty trailing fields. A second field of exactly Y lists every DP the
        // user has; anything else, or no second field, lists only the DP whose id equals lnDpid.
        String[] software = p.get("lcSoftware").split("\\|", -1);
        boolean multiDp = software.length > 1 && software[1].equals("Y");
        BigDecimal firm;
        BigDecimal dpId;
        try {
            // Firm and DP id are compared as numbers, so 007 matches 7; non-numeric input is
            // answered like a failed login.
            firm = new BigDecimal(p.get("lnFirmNumber").trim());
            dpId = new BigDecimal(p.get("lnDpid").trim());
        } catch (NumberFormatException e) {
            return "01~Invalid User ID or Password";
        }
        List<Map<String, Object>> dps = rows("SELECT D.NDPID, M.CDPNAME FROM DPUSER U"
                + " JOIN DPUSERDP D ON D.CSOFTWARE = U.CSOFTWARE AND D.NFIRMNUMBER = U.NFIRMNUMBER AND D.CUSERID = U.CUSERID"
                + " JOIN DPMASTER M ON M.CSOFTWARE = D.CSOFTWARE AND M.NFIRMNUMBER = D.NFIRMNUMBER AND M.NDPID = D.NDPID"
                + " WHERE U.CSOFTWARE = ? AND U.NFIRMNUMBER = ? AND U.CUSERID = ? AND U.CPASSWORD = ? ORDER BY D.NDPID",
                software[0], firm, p.get("lcUserId"), p.get("lcPassword"));
        StringBuilder reply = new StringBuilder("99~");
        for (Map<String, Object> dp : dps) {
            // compareTo ignores scale, so 7 and 7.0 count as the same DP id.
            if (multiDp || dpId.compareTo((BigDecimal) dp.get("NDPID")) == 0) {
                reply.append(dp.get("NDPID")).append('|').append(dp.get("CDPNAME")).append('~');
            }
        }
        // The reply is 99~id|name~id|name~ with a trailing ~. With no matching DP the builder
        // still holds only 99~ (length 3), which is reported as a bad login. Example: DPs 12 and
        // 15 with lnDpid 15 and no Y flag gives 99~15|name~.
        return reply.length() == 3 ? "01~Invalid User ID or Password" : reply.toString();
    }

    /** p_SQL: firm|uid|pwd|constr|finyear|firm|query~query...; the queries run as sent. */
    private String dataTable(String sql) throws Exception {
        // Limit 7 keeps any | inside the queries in the seventh part, so a|b|c|d|e|f|SELECT 'x|y'
        // FROM T keeps its query whole. Only parts 0, 1, 2 and 6 are read, and the uid is checked
        // as a client code.
        String[] parts = sql.split("\\|", 7);
        if (parts.length < 7) {
            throw new IllegalArgumentException("p_SQL holds no query");
        }
        if (rows("SELECT 1 FROM CLIENT WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? AND CPASSWORD = ?",
                parts[0], parts[1], parts[2]).isEmpty()) {
            return "01~Invalid User ID or Password";
        }
        StringBuilder reply = new StringBuilder("99~");
        // Queries are split on ~, and each writes its own XML file. The reply lists their names in
        // order with a trailing ~, for example 99~LD_uid_stamp_1.xml~LD_uid_stamp_2.xml~. A
        // failing query throws, so no reply is sent, but files already written stay.
        for (String query : parts[6].split("~")) {
            List<Map<String, Object>> table = new ArrayList<>();
            try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query)) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        // Decimals are padded to the column's declared scale: 5 in a NUMBER(10,2)
                        // column becomes 5.00.
                        if (v instanceof BigDecimal && md.getScale(i) > 0) {
                            v = ((BigDecimal) v).setScale(md.getScale(i), RoundingMode.HALF_UP);
                        }
                        // Labels are upper-cased here, unlike in rows(), so element names do not
                        // depend on how a query cased its aliases. Text NULLs stay null and
                        // writeXml() leaves those columns out.
                        row.put(md.getColumnLabel(i).toUpperCase(), v);
                    }
                    table.add(row);
                }
            }
            reply.append(writeXml("LD_" + parts[1], table)).append('~');
        }
        return reply.toString();
    }

    private String financialStatement(Map<String, String> p) throws Exception {
        LocalDate start;
        LocalDate end;
        try {
            start = date(p.get("tdStartdate"));
            end = date(p.get("tdEnddate"));
        } catch (DateTimeParseException e) {
            // Dates are checked before the client, so a bad date with an unknown client reports
            // the date.
            return "01~Invalid date";
        }
        String firm = p.get("lcFirmnumber");
        String code = p.get("tcClientcode");
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        if (start.isAfter(end)) {
            return "01~Start date is after end date";
        }
        String exchange = p.get("lcExchangeCode").trim();
        boolean margin = p.get("lcIncludeMargin").equals("Y");
        // Segment names map to the CSEGMENTPERMITTED codes C, D and X; any other value gives an
        // empty code and applies no segment filter.
        String segment = p.get("lcSegment").equals("Cash") ? "C" : p.get("lcSegment").equals("Derivative") ? "D"
                : p.get("lcSegment").equals("Currency") ? "X" : "";
        BigDecimal opening = BigDecimal.ZERO;
        BigDecimal balance = BigDecimal.ZERO;
        List<Map<String, Object>> out = new ArrayList<>();
        // Every ledger row up to the end date is read, including rows before the start, because
        // those make up the opening balance.
        for (Map<String, Object> r : rows("SELECT L.DVOUCHERDATE, L.CVOUCHERNO, L.CEXCHCODE, L.CNARRATION, L.NDEBIT,"
                + " L.NCREDIT, L.CMARGINFLAG, X.CSEGMENTPERMITTED FROM LEDGER L JOIN EXCHANGE X"
                + " ON X.FIRMNUMBER = L.CFIRMNUMBER AND X.CODE = L.CEXCHCODE"
                + " WHERE L.CFIRMNUMBER = ? AND L.CCLIENTCODE = ? AND L.DVOUCHERDATE <= ?"
                + " ORDER BY L.DVOUCHERDATE, L.CVOUCHERNO", firm, code, sqlDate(end))) {
            // An empty exchange accepts every exchange, margin rows are skipped unless
            // lcIncludeMargin is Y, and all filters apply to opening rows too.
            if ((!exchange.isEmpty() && !exchange.equals(r.get("CEXCHCODE")))
                    || (!margin && "Y".equals(r.get("CMARGINFLAG")))
                    || (!segment.isEmpty() && !segment.equals(r.get("CSEGMENTPERMITTED")))) {
                continue;
            }
            BigDecimal net = ((BigDecimal) r.get("NCREDIT")).subtract((BigDecimal) r.get("NDEBIT"));
            if (localDate(r.get("DVOUCHERDATE")).isBefore(start)) {
                // Rows are in date order, so every pre-start row comes before the listed ones;
                // balance is reset to opening each time, and the first listed row carries it
                // forward. Example: opening rows with credit 1000 and debit 400 give opening 600,
                // and a later debit of 100 is listed with NBALANCE 500.
                opening = opening.add(net);
                balance = opening;
                continue;
            }
            balance = balance.add(net);
            // The filter-only columns are dropped so the XML carries just the statement fields
            // plus NBALANCE.
            r.remove("CMARGINFLAG");
            r.remove("CSEGMENTPERMITTED");
            r.put("NBALANCE", balance);
            out.add(r);
        }
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("DVOUCHERDATE", start);
        first.put("CVOUCHERNO", "");
        first.put("CEXCHCODE", exchange);
        first.put("CNARRATION", "Opening Balance");
        // The signed opening is split back into one side: an opening of -250 shows NDEBIT 250 and
        // NCREDIT 0.00, and an opening of exactly 0 shows 0.00 on both sides.
        first.put("NDEBIT", opening.signum() < 0 ? opening.negate() : BigDecimal.ZERO.setScale(2));
        first.put("NCREDIT", opening.signum() > 0 ? opening : BigDecimal.ZERO.setScale(2));
        first.put("NBALANCE", opening);
        // The opening line goes in at index 0 after the loop, so the count sent (out.size() - 1)
        // covers only the vouchers. Three vouchers give 99~Financial Statement from start to
        // end~3~ followed by the XML file name.
        out.add(0, first);
        return "99~Financial Statement from " + DMY.format(start) + " to " + DMY.format(end) + "~"
                + (out.size() - 1) + "~" + writeXml("LEDGER_" + code, out);
    }

    /** Rakshak: 99~zip~code~name~span~stock~date~terminal~utilization; ClientCode is the client or terminal code. */
    private String snapshot(Map<String, String> p) throws Exception {
        LocalDate day;
        try {
            day = date(p.get("p_TransactionDate"));
        } catch (DateTimeParseException e) {
            return "01~Invalid transaction date";
        }
        // Only the form with p_sql names a firm, taken as its first |-field; without it, the first
        // matching client in firm order is used.
        String firm = p.containsKey("p_sql") ? p.get("p_sql").split("\\|")[0] : null;
        Map<String, Object> client = null;
        // ClientCode may match either the client code or the terminal code. Rows come in firm
        // order, so the choice among several firms is stable.
        for (Map<String, Object> c : rows("SELECT * FROM CLIENT WHERE CCLIENTCODE = ? OR CTERMCODE = ? ORDER BY CFIRMNUMBER",
                p.get("ClientCode"), p.get("ClientCode"))) {
            if (client == null && (firm == null || firm.equals(c.get("CFIRMNUMBER")))) {
                client = c;
            }
        }
        if (client == null) {
            return "01~Client not found";
        }
        // From here the firm and client code come from the found row, so a terminal code in the
        // request is replaced by the real client code.
        firm = (String) client.get("CFIRMNUMBER");
        String code = (String) client.get("CCLIENTCODE");
        // Includespan must be exactly the text true; anything else gives an empty span list and a
        // required margin of zero.
        List<Map<String, Object>> span = p.get("Includespan").equals("true") ? span(firm, code, day) : new ArrayList<>();
        List<Map<String, Object>> stock = new ArrayList<>();
        BigDecimal demat = BigDecimal.ZERO;
        BigDecimal poa = BigDecimal.ZERO;
        BigDecimal collateral = BigDecimal.ZERO;
        for (Map<String, Object> h : rows("SELECT H.CSCRIPCODE, S.CISIN, S.CSCRIPNAME, S.NHAIRCUT, H.NPOASTOCK,"
                + " H.NLOGICALSTOCK, H.NCOLLATERAL FROM HOLDING H JOIN SCRIP S ON S.CSCRIPCODE = H.CSCRIPCODE"
                + " WHERE H.CFIRMNUMBER = ? AND H.CCLIENTCODE = ? ORDER BY S.CSCRIPNAME", firm, code)) {
            Object[] bse = lastRate("NBSERATE", (String) h.get("CSCRIPCODE"), day);
            Object[] nse = lastRate("NNSERATE", (String) h.get("CSCRIPCODE"), day);
            // Each holding is priced at the NSE rate on or before the day if there is one, else
            // BSE, else zero; both rates and their dates are reported either way.
            BigDecimal rate = nse[1] != null ? (BigDecimal) nse[1] : bse[1] != null ? (BigDecimal) bse[1] : BigDecimal.ZERO;
            // keep is the share left after the haircut: a haircut of 25 gives (100 - 25) moved two
            // places, 0.75.
            BigDecimal keep = BigDecimal.valueOf(100).subtract((BigDecimal) h.get("NHAIRCUT")).movePointLeft(2);
            BigDecimal poaQty = (BigDecimal) h.get("NPOASTOCK");
            BigDecimal logical = (BigDecimal) h.get("NLOGICALSTOCK");
            BigDecimal coll = (BigDecimal) h.get("NCOLLATERAL");
            // Example: POA 10, logical 5 and collateral 5 give a total of 20. At rate 100 that is
            // a market value of 2000.00, and with keep 0.75 a POA valuation of 10 × 100 × 0.75 =
            // 750.00.
            BigDecimal total = poaQty.add(logical).add(coll);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("ISIN_x0020_Code", h.get("CISIN"));
            r.put("CSCRIPNAME", h.get("CSCRIPNAME"));
            r.put("Total_x0020_Stock", total);
            r.put("Poa_x0020_Stock", poaQty);
            r.put("Logical_x0020_Stock", logical);
            r.put("Collateral", coll);
            r.put("Bse_x0020_Rate", bse[1]);
            r.put("Nse_x0020_Rate", nse[1]);
            r.put("Bse_x0020_ModDate", bse[0]);
            r.put("Nse_x0020_ModDate", nse[0]);
            r.put("Poa_x0020_Valuation", money(poaQty.multiply(rate).multiply(keep)));
            r.put("Market_x0020_Value", money(total.multiply(rate)));
            stock.add(r);
            // Demat counts all stock at the full rate, while POA and collateral carry the haircut.
            // The sums stay unrounded and are rounded only when shown.
            demat = demat.add(total.multiply(rate));
            poa = poa.add(poaQty.multiply(rate).multiply(keep));
            collateral = collateral.add(coll.multiply(rate).multiply(keep));
        }
        // The ledger balance up to and including the day; an aggregate always returns one row, and
        // NVL makes it 0 for a client with no entries.
        BigDecimal finBalance = (BigDecimal) rows("SELECT NVL(SUM(NCREDIT - NDEBIT), 0) B FROM LEDGER"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? AND DVOUCHERDATE <= ?", firm, code, sqlDate(day)).get(0).get("B");
        BigDecimal required = BigDecimal.ZERO;
        for (Map<String, Object> s : span) {
            // Required margin is the sum of span and MVM margin over all open positions.
            required = required.add((BigDecimal) s.get("SpanMargin")).add((BigDecimal) s.get("MVMMargin"));
        }
        // Net margin is ledger balance plus haircut collateral plus haircut POA stock; demat value
        // is shown but not counted.
        BigDecimal netMargin = finBalance.add(collateral).add(poa);
        Map<String, Object> util = new LinkedHashMap<>();
        util.put("NetMargin", money(netMargin));
        util.put("FinBalance", money(finBalance));
        util.put("DematStocks", money(demat));
        util.put("Collateral", money(collateral));
        util.put("POAStocks", money(poa));
        // Utilisation is capped by what is available, and negative funds count as zero. With a
        // required 300, a FinBalance of -50 gives 0.00, and a FinBalance of 200 gives 200.00.
        util.put("UtilOnFinbalance", money(required.min(finBalance.max(BigDecimal.ZERO))));
        util.put("UtilOnNetMargin", money(required.min(netMargin.max(BigDecimal.ZERO))));
        // Required as a percentage of net margin, divided to six places and then rounded to two:
        // 300 over 1200 gives 25.00. A net margin of zero or less shows 0.00 instead of dividing.
        util.put("Util", netMargin.signum() > 0 ? money(required.multiply(BigDecimal.valueOf(100)).divide(netMargin, 6, RoundingMode.HALF_UP))
                : money(BigDecimal.ZERO));
        List<Map<String, Object>> utilRows = new ArrayList<>();
        utilRows.add(util);

        String stockJson = json(stock);
        // Named RAK_code_yyyyMMdd_n.zip, and the counter keeps each request's file distinct.
        String zip = "RAK_" + code + "_" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + fileNumber.incrementAndGet() + ".zip";
        // The zip holds one entry, the same stock JSON sent in the reply, named like the zip but
        // ending in .json.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(downloadDir.resolve(zip)))) {
            out.putNextEntry(new ZipEntry(zip.replace(".zip", ".json")));
            out.write(stockJson.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Nine fields in the order of the doc comment. The JSON parts escape ~, so splitting the
        // reply on ~ keeps them whole.
        return String.join("~", "99", zip, code, (String) client.get("CCLIENTNAME"), json(span), stockJson,
                DMY.format(day), (String) client.get("CTERMCODE"), json(utilRows));
    }

    /** Open F&O positions on the day: brought forward, today's trades, marked to the day's rate. */
    private List<Map<String, Object>> span(String firm, String code, LocalDate day) throws SQLException {
        // Positions are keyed by scrip code in first-seen order, which follows the query's
        // scrip-name order.
        Map<String, Map<String, Object>> positions = new LinkedHashMap<>();
        // Only contracts traded on or before the day that have not expired by it are included.
        for (Map<String, Object> t : rows("SELECT T.CSCRIPCODE, C.CSCRIPNAME, C.COPTIONTYPE, C.NSTRIKEPRICE, C.NSPANPERCENT,"
                + " T.DTRADEDATE, T.CBUYSELL, T.NQUANTITY, T.NRATE FROM FOSAUDA T JOIN FOSCRIP C ON C.CSCRIPCODE = T.CSCRIPCODE"
                + " WHERE T.FIRMNUMBER = ? AND T.OOWNCODE = ? AND T.DTRADEDATE <= ? AND C.DEXPIRYDATE >= ?"
                + " ORDER BY C.CSCRIPNAME, T.DTRADEDATE, T.CTRADENO", firm, code, sqlDate(day), sqlDate(day))) {
            Map<String, Object> r = positions.get(t.get("CSCRIPCODE"));
            if (r == null) {
                r = new LinkedHashMap<>();
                String type = (String) t.get("COPTIONTYPE");
                // call and put options (CE, PE) in the form SpanMargin reads: it tests the endings CO and PO
                r.put("ScripCode", t.get("CSCRIPCODE"));
                r.put("ScripName", t.get("CSCRIPNAME"));
                r.put("OptionType", type.equals("CE") ? "CO" : type.equals("PE") ? "PO" : type);
                r.put("StrikePrice", t.get("NSTRIKEPRICE"));
                r.put("BFQty", BigDecimal.ZERO);
                r.put("TodayBuyQty", BigDecimal.ZERO);
                r.put("TodaySellQty", BigDecimal.ZERO);
                r.put("cost", BigDecimal.ZERO);
                r.put("percent", t.get("NSPANPERCENT"));
                positions.put((String) t.get("CSCRIPCODE"), r);
            }
            BigDecimal qty = (BigDecimal) t.get("NQUANTITY");
            boolean buy = t.get("CBUYSELL").equals("B");
            // Trades before the day go into BFQty as signed quantities, with sells negative.
            // Trades on the day go into TodayBuyQty or TodaySellQty as positive amounts. Example:
            // earlier buy 100 and sell 40, then today buy 10 and sell 30, gives BFQty 60, buys 10,
            // sells 30, net 40.
            String key = !localDate(t.get("DTRADEDATE")).equals(day) ? "BFQty" : buy ? "TodayBuyQty" : "TodaySellQty";
            r.put(key, ((BigDecimal) r.get(key)).add(key.equals("BFQty") && !buy ? qty.negate() : qty));
            BigDecimal signed = buy ? qty : qty.negate();
            // cost sums signed quantity × trade rate over every trade. Continuing the example at
            // rates 100, 105, 108 and 112: 10000 - 4200 + 1080 - 3360 = 3520.
            r.put("cost", ((BigDecimal) r.get("cost")).add(signed.multiply((BigDecimal) t.get("NRATE"))));
            // Trades come in date and trade-number order, so lastRate ends as the latest trade's
            // rate, used when FORATES has no rate.
            r.put("lastRate", t.get("NRATE"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : positions.values()) {
            List<Map<String, Object>> rate = rows("SELECT NRATE FROM FORATES WHERE CSCRIPCODE = ? AND DRATEDATE <= ?"
                    + " ORDER BY DRATEDATE DESC FETCH FIRST 1 ROWS ONLY", r.get("ScripCode"), sqlDate(day));
            BigDecimal market = rate.isEmpty() ? (BigDecimal) r.get("lastRate") : (BigDecimal) rate.get(0).get("NRATE");
            BigDecimal net = ((BigDecimal) r.get("BFQty")).add((BigDecimal) r.get("TodayBuyQty")).subtract((BigDecimal) r.get("TodaySellQty"));
            // MTM is net value at market minus net cost: 40 × 110 - 3520 = 880.
            BigDecimal mtm = net.multiply(market).subtract((BigDecimal) r.remove("cost"));
            boolean option = r.get("OptionType").equals("CO") || r.get("OptionType").equals("PO");
            // Options are margined on the strike price, futures and other types on the market
            // rate. A future short 40 at market 110 with 12 percent gives 40 × 110 × 12 moved two
            // places = 528.00.
            BigDecimal base = option ? (BigDecimal) r.get("StrikePrice") : market;
            BigDecimal percent = (BigDecimal) r.remove("percent");
            // futures and written options carry span margin; bought options are paid for in full
            BigDecimal spanMargin = option && net.signum() >= 0 ? BigDecimal.ZERO
                    : net.abs().multiply(base).multiply(percent).movePointLeft(2);
            // The working keys lastRate, cost and percent are removed, so only reply fields
            // remain.
            r.remove("lastRate");
            r.put("NetPosition", net);
            r.put("NetValue", money(net.multiply(market)));
            r.put("MarketRate", market);
            r.put("MTMPL", money(mtm));
            // MVM margin is the loss only: an MTM of -200 gives 200.00, and a profit gives 0.00.
            r.put("MVMMargin", money(mtm.signum() < 0 ? mtm.negate() : BigDecimal.ZERO));
            r.put("SpanMargin", money(spanMargin));
            out.add(r);
        }
        return out;
    }

    private Object[] lastRate(String column, String scrip, LocalDate day) throws SQLException {
        // column is pasted into the SQL and is only ever NBSERATE or NNSERATE here. The result is
        // {date, rate} of the latest non-null rate on or before the day, or {null, null}.
        List<Map<String, Object>> r = rows("SELECT DRATEDATE, " + column + " R FROM RATES WHERE CSCRIPCODE = ? AND "
                + column + " IS NOT NULL AND DRATEDATE <= ? ORDER BY DRATEDATE DESC FETCH FIRST 1 ROWS ONLY", scrip, sqlDate(day));
        return r.isEmpty() ? new Object[]{null, null} : new Object[]{r.get(0).get("DRATEDATE"), r.get(0).get("R")};
    }

    /**
     * Profile query sent as the last field by both clientBankDetails and clientMaster. Aliases set
     * the JSON keys, and the birth date goes out as DD/MM/YYYY text rather than in the ISO form.
     */
    private static final String PROFILE = "SELECT C.CTERMCODE, C.CCLIENTSTATUS CSTATUS, C.CGENDER, C.CIVRCODE CODE,"
            + " C.CBRANCHCODE BRCODE, C.NBSEWEBXID, C.CMARITALSTATUS, C.CUCCCLIENTCATEGORY, C.CUCCSERVICEREQUIRED,"
            + " C.CADDRESS1 ADDRESS1, C.CADDRESS2 ADDRESS2, C.CADDRESS3 ADDRESS3, C.NPINCODE PINCODE, C.CCITY CITY,"
            + " C.CSTATE, C.CCOUNTRY COUNTRY, C.CMOBILENO MOBILE, C.CTELEPHONE1 TEL1, C.CTELEPHONE2 TEL2,"
            + " C.CTELEPHONE3 TEL3, TO_CHAR(C.DDATEOFBIRTH, 'DD/MM/YYYY') DDATEOFBIRTH, C.CPANGIR PANGIR,"
            + " C.CEMAILID EMAIL FROM CLIENT C WHERE C.CFIRMNUMBER = ? AND C.CCLIENTCODE = ?";

    private String clientBankDetails(Map<String, String> p) throws SQLException {
        String firm = p.get("lcFirmNumber");
        String code = p.get("lcClientcode");
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        LocalDate login;
        LocalDate start;
        LocalDate end;
        try {
            login = date(p.get("lcLoginDate"));
            // An empty start means from the fixed early date, so the whole history counts; an
            // empty end means the login date.
            start = p.get("lcStartdate").trim().isEmpty() ? LocalDate.of(1900, 1, 1) : date(p.get("lcStartdate"));
            end = p.get("lcEnddate").trim().isEmpty() ? login : date(p.get("lcEnddate"));
        } catch (DateTimeParseException e) {
            return "01~Invalid date";
        }
        // Balances stop at the earlier of login and end date: an end after login is cut back to
        // login.
        LocalDate upTo = login.isBefore(end) ? login : end;
        // The first ? is selected as a column, so the balance row carries its own date. Example:
        // credits 1000 and debits 300, of which a margin debit of 200, give NLEDGERBALANCE 700 and
        // NMARGINBLOCKED 200.
        List<Map<String, Object>> balance = rows("SELECT ? DBALANCEDATE, NVL(SUM(NCREDIT - NDEBIT), 0) NLEDGERBALANCE,"
                + " NVL(SUM(CASE WHEN CMARGINFLAG = 'Y' THEN NDEBIT - NCREDIT ELSE 0 END), 0) NMARGINBLOCKED FROM LEDGER"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? AND DVOUCHERDATE BETWEEN ? AND ?",
                sqlDate(upTo), firm, code, sqlDate(start), sqlDate(upTo));
        BigDecimal ledger = (BigDecimal) balance.get(0).get("NLEDGERBALANCE");
        // Withdrawable is the ledger balance floored at zero, so a debit balance gives 0.00.
        balance.get(0).put("NWITHDRAWABLE", money(ledger.max(BigDecimal.ZERO)));
        // get(0) throws when the firm has no settings row, and the client then gets a fault.
        Map<String, Object> firmRow = rows("SELECT * FROM TBLFIRMCREATION WHERE CUSERFIRMCODE = ?", firm).get(0);
        // Reply: 99~banks~balance~profile~payment mode~bank name|account|IFSC of the firm; banks
        // are listed default first, then by name.
        return "99~" + json(rows("SELECT CBANKNAME, CBANKACNO, CIFSCCODE, CMICRCODE, CACCOUNTTYPE, CDEFAULT FROM CLIENTBANK"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? ORDER BY CDEFAULT DESC, CBANKNAME", firm, code))
                + "~" + json(balance) + "~" + json(rows(PROFILE, firm, code)) + "~" + firmRow.get("CPAYMENTMODE")
                + "~" + firmRow.get("CBANKNAME") + "|" + firmRow.get("CBANKACNO") + "|" + firmRow.get("CBANKIFSC");
    }

    private String clientMaster(Map<String, String> p) throws SQLException {
        String firm = p.get("lcFirmNumber");
        String code = p.get("lcClientcode");
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        // Seven JSON fields follow 99: FATCA, client with branch, banks, DP accounts, brokerage,
        // segments and profile. An empty table gives {"GT":[]}.
        String fatca = json(rows("SELECT PAN, DDATEOFBIRTH, CTAXSTATUS, CCOUNTRYOFBIRTH, CIDTYPE1, CIDTYPE2, CIDTYPE3,"
                + " CIDTYPE4, CTAXPAYIDNUMBER1, CTAXPAYIDNUMBER2, CTAXPAYIDNUMBER3, CTAXPAYIDNUMBER4, CSOURCEOFWEALTH,"
                + " CFHCKYCRESPONSEREFNO, CINVESTORNAME, CFATHERHUSBANDNAME, CADDRESSTYPE, CPLACEOFBIRTH, CTAXRESIDENCE1,"
                + " CPEPFLAG, CANNUALINCOME, COCCUPATION, CCLIENTCODE FROM FATCA WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ?",
                firm, code));
        // LEFT JOIN keeps the client when its branch is missing; rows() then turns the missing
        // branch text into "".
        String detail = json(rows("SELECT C.CBRANCHCODE, C.CCLIENTCODE, C.DOPENINGDATE, C.CCLIENTSTATUS, C.CPANGIR,"
                + " C.DDATEOFBIRTH, C.CGENDER, C.CADDRESS1, C.CADDRESS2, C.CADDRESS3, C.CCITY, C.NPINCODE, C.CSTATE,"
                + " C.CCOUNTRY, C.CSTDNO, C.CTELEPHONE1, C.CTELEPHONE2, C.CTELEPHONE3, C.CCORRADDRESS1, C.CCORRADDRESS2,"
                + " C.CCORRADDRESS3, C.CCORRCITY, C.NCORRPINCODE, C.CCORRSTATE, C.CCORRCOUNTRY, B.CBRANCHNAME,"
                + " B.CBRANCHADDRESS1, B.CBRANCHADDRESS2, B.CBRANCHADDRESS3, B.CBRANCHTELEPHONE1, C.CMOBILENO,"
                + " C.CEMAILID, C.CCLIENTNAME, C.CEMAILCC FROM CLIENT C LEFT JOIN BRANCH B"
                + " ON B.CFIRMNUMBER = C.CFIRMNUMBER AND B.CBRANCHCODE = C.CBRANCHCODE"
                + " WHERE C.CFIRMNUMBER = ? AND C.CCLIENTCODE = ?", firm, code));
        String bank = json(rows("SELECT CBANKNAME, CBANKACNO, CIFSCCODE, CMICRCODE, CACCOUNTTYPE, CDEFAULT FROM CLIENTBANK"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? ORDER BY CDEFAULT DESC, CBANKNAME", firm, code));
        String dp = json(rows("SELECT CDEPOSITORY, CDPID, CDPNAME, CBENEFICIARYID, CPOA FROM CLIENTDP"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? ORDER BY CDEPOSITORY", firm, code));
        String brokerage = json(rows("SELECT CEXCHANGE, NJOBBPERCENT, NJOBBMIN, NDELPERCENT, NDELMIN FROM BROKERAGE"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? ORDER BY CEXCHANGE", firm, code));
        String segment = json(rows("SELECT CEXCHANGE, CSEGMENT, DACTIVATIONDATE, CSTATUS FROM CLIENTSEGMENT"
                + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? ORDER BY CEXCHANGE", firm, code));
        return String.join("~", "99", fatca, detail, bank, dp, brokerage, segment, json(rows(PROFILE, firm, code)));
    }

    private String netFinalDelivery(Map<String, String> p) throws Exception {
        String firm = p.get("lcFirmnumber");
        String code = p.get("lcClientcode");
        LocalDate day;
        try {
            day = date(p.get("ldPoaDate"));
        } catch (DateTimeParseException e) {
            return "01~Invalid date";
        }
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        // Net delivery per scrip up to the day, with HAVING dropping scrips whose net is zero: buy
        // 50 and sell 20 gives NNETQTY 30, while buy 20 and sell 20 is left out.
        List<Map<String, Object>> net = rows("SELECT T.CSCRIPCODE, S.CSCRIPNAME, S.CISIN,"
                + " SUM(CASE WHEN T.CBUYSELL = 'B' THEN T.NQUANTITY ELSE 0 END) NBUYQTY,"
                + " SUM(CASE WHEN T.CBUYSELL = 'S' THEN T.NQUANTITY ELSE 0 END) NSELLQTY,"
                + " SUM(CASE WHEN T.CBUYSELL = 'B' THEN T.NQUANTITY ELSE -T.NQUANTITY END) NNETQTY"
                + " FROM SAUDA T JOIN SCRIP S ON S.CSCRIPCODE = T.CSCRIPCODE"
                + " WHERE T.FIRMNUMBER = ? AND T.OOWNCODE = ? AND T.DTRADEDATE <= ?"
                + " GROUP BY T.CSCRIPCODE, S.CSCRIPNAME, S.CISIN"
                + " HAVING SUM(CASE WHEN T.CBUYSELL = 'B' THEN T.NQUANTITY ELSE -T.NQUANTITY END) <> 0"
                + " ORDER BY S.CSCRIPNAME", firm, code, sqlDate(day));
        // Reply: 99~menu name as on dd/MM/yyyy~row count~XML file name.
        return "99~" + p.get("lcMenuName") + " as on " + DMY.format(day) + "~" + net.size() + "~" + writeXml("DELIVERY_" + code, net);
    }

    private String holdingDate(Map<String, String> p) throws SQLException {
        BigDecimal firm;
        try {
            firm = new BigDecimal(p.get("p_nfirmnumber").trim());
        } catch (NumberFormatException e) {
            return "01~Invalid firm number";
        }
        // MAX over no rows still returns one row holding null, which is reported as no holding;
        // the client code is matched against CUSERID.
        Object last = rows("SELECT MAX(DHOLDINGDATE) D FROM CDSLHOLDING WHERE NFIRMNUMBER = ? AND CUSERID = ?",
                firm, p.get("p_cClientCode")).get(0).get("D");
        return last == null ? "01~No holding found" : "99~" + DMY.format(localDate(last));
    }

    private String companyListable(Map<String, String> p) throws SQLException {
        String firm = p.get("lcFirmNumber");
        String code = p.get("lcClientCode");
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        // Every open offer of the firm is listed whether held or not. The LEFT JOIN with NVL gives
        // NHOLDQTY 0 where the client holds none. The code comes first among the arguments because
        // its ? sits in the join, before the firm's ? in WHERE.
        List<Map<String, Object>> offers = rows("SELECT O.CSCRIPCODE, S.CSCRIPNAME, S.CISIN, O.COFFERTYPE, O.NOFFERPRICE,"
                + " O.DSTARTDATE, O.DENDDATE, NVL(H.NPOASTOCK + H.NLOGICALSTOCK + H.NCOLLATERAL, 0) NHOLDQTY"
                + " FROM OFFER O JOIN SCRIP S ON S.CSCRIPCODE = O.CSCRIPCODE LEFT JOIN HOLDING H"
                + " ON H.CFIRMNUMBER = O.CFIRMNUMBER AND H.CCLIENTCODE = ? AND H.CSCRIPCODE = O.CSCRIPCODE"
                + " WHERE O.CFIRMNUMBER = ? ORDER BY S.CSCRIPNAME", code, firm);
        return offers.isEmpty() ? "01~No company is open for an offer to buy" : "99~" + json(offers);
    }

    /** 99~message~purchases JSON~cash pay-in~F&O pay-in~SEBI ageing date~next trading day */
    private String ageingAcrossYear(Map<String, String> p) throws SQLException {
        String firm = p.get("lcFirmNumber");
        String code = p.get("lcClientcode");
        LocalDate day;
        try {
            day = date(p.get("lcTransactionDate"));
        } catch (DateTimeParseException e) {
            return "01~Invalid date";
        }
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        // Buys from 30 days before the day up to the day itself, both ends included; the amount is
        // quantity × rate + brokerage + charges.
        List<Map<String, Object>> buys = rows("SELECT T.CSCRIPCODE, S.CSCRIPNAME, T.DTRADEDATE, T.NQUANTITY, T.NRATE,"
                + " T.NQUANTITY * T.NRATE + T.NBROKERAGE + T.NCHARGES NAMOUNT FROM SAUDA T JOIN SCRIP S ON S.CSCRIPCODE = T.CSCRIPCODE"
                + " WHERE T.FIRMNUMBER = ? AND T.OOWNCODE = ? AND T.CBUYSELL = 'B' AND T.DTRADEDATE BETWEEN ? AND ?"
                + " ORDER BY T.DTRADEDATE, S.CSCRIPNAME", firm, code, sqlDate(day.minusDays(30)), sqlDate(day));
        for (Map<String, Object> b : buys) {
            // Ageing is whole days from trade to the day: a trade three days earlier gives 3 and
            // one on the day gives 0.
            b.put("NAGEINGDAYS", day.toEpochDay() - localDate(b.get("DTRADEDATE")).toEpochDay());
        }
        // The four trailing dates are the next working day twice, the fifth working day and the
        // next working day again, in the order of the doc comment.
        return String.join("~", "99", "Future Purchase Block as on " + DMY.format(day), json(buys),
                DMY.format(workingDay(day, 1)), DMY.format(workingDay(day, 1)), DMY.format(workingDay(day, 5)),
                DMY.format(workingDay(day, 1)));
    }

    private static LocalDate workingDay(LocalDate day, int count) {
        LocalDate d = day;
        // Moves forward and skips only Saturday and Sunday, so a Friday plus 1 gives the Monday
        // and a Monday plus 5 gives the next Monday. A count of 0 returns the day itself.
        while (count > 0) {
            d = d.plusDays(1);
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                count--;
            }
        }
        return d;
    }

    /** 99~message~funding JSON~as-on date~details JSON, or 01~message when the client has none */
    private String nbfcFunding(Map<String, String> p) throws SQLException {
        String firm = p.get("lcFirmNumber");
        String code = p.get("lcClientcode");
        LocalDate day;
        LocalDate start;
        try {
            day = date(p.get("lcTodaysDate"));
            start = p.get("lcStartdate").trim().isEmpty() ? LocalDate.of(1900, 1, 1) : date(p.get("lcStartdate"));
        } catch (DateTimeParseException e) {
            return "01~Invalid date";
        }
        if (client(firm, code) == null) {
            return "01~Client not found";
        }
        // Outstanding is a correlated sum of disbursed - repaid + interest up to the day, or 0
        // when there is none. The subquery's ? comes first, so the date argument leads.
        List<Map<String, Object>> info = rows("SELECT F.CNBFCNAME, F.NSANCTIONLIMIT, F.NINTERESTRATE, F.DSANCTIONDATE,"
                + " (SELECT NVL(SUM(D.NDISBURSED - D.NREPAID + D.NINTEREST), 0) FROM NBFCDETAIL D WHERE D.CFIRMNUMBER = F.CFIRMNUMBER"
                + " AND D.CCLIENTCODE = F.CCLIENTCODE AND D.DFUNDDATE <= ?) NOUTSTANDING FROM NBFCFUNDING F"
                + " WHERE F.CFIRMNUMBER = ? AND F.CCLIENTCODE = ?", sqlDate(day), firm, code);
        if (info.isEmpty()) {
            return "01~No NBFC funding found for this client";
        }
        for (Map<String, Object> f : info) {
            // Available is the limit minus outstanding and may be negative: a limit of 500000 with
            // 520000 outstanding gives -20000.00.
            f.put("NAVAILABLE", money(((BigDecimal) f.get("NSANCTIONLIMIT")).subtract((BigDecimal) f.get("NOUTSTANDING"))));
        }
        // The details JSON covers the start date to the day, where an empty start means the fixed
        // early date.
        return String.join("~", "99", "NBFC Funding as on " + DMY.format(day), json(info), DMY.format(day),
                json(rows("SELECT DFUNDDATE, CNARRATION, NDISBURSED, NREPAID, NINTEREST FROM NBFCDETAIL"
                        + " WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ? AND DFUNDDATE BETWEEN ? AND ? ORDER BY DFUNDDATE",
                        firm, code, sqlDate(start), sqlDate(day))));
    }

    private String ipvStatus(Map<String, String> p) throws SQLException {
        if (client(p.get("lcFirmnumber"), p.get("tcClientcode")) == null) {
            return "01~Client not found";
        }
        List<Map<String, Object>> ipv = rows("SELECT CSTATUS FROM IPV WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ?",
                p.get("lcFirmnumber"), p.get("tcClientcode"));
        // Only the first IPV row's status is sent, as 99~status.
        return ipv.isEmpty() ? "01~No In-Person Verification request found" : "99~" + ipv.get(0).get("CSTATUS");
    }

    /** 99~OTP~message lines joined by |~document mode~mobile; the OTP is kept with the request. */
    private String ipvOtp(Map<String, String> p) throws SQLException {
        String firm = p.get("lcFirmnumber");
        String code = p.get("tcClientcode");
        Map<String, Object> client = client(firm, code);
        if (client == null) {
            return "01~Client not found";
        }
        // Six digits with leading zeros, from 000000 to 999999.
        String otp = String.format("%06d", random.nextInt(1000000));
        // Update first and insert only when no row changed, so each client keeps one IPV row with
        // the latest OTP and its time.
        if (update("UPDATE IPV SET COTP = ?, DOTPTIME = LOCALTIMESTAMP WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ?", otp, firm, code) == 0) {
            update("INSERT INTO IPV VALUES (?, ?, 'OTP sent, video verification pending', ?, LOCALTIMESTAMP)", firm, code, otp);
        }
        String mobile = (String) client.get("CMOBILENO");
        // All but the last four digits become a fixed six X: a number ending 3210 shows as
        // XXXXXX3210. Four digits or fewer, including the "" rows() gives for a NULL, are shown as
        // they are.
        String shown = mobile.length() > 4 ? "XXXXXX" + mobile.substring(mobile.length() - 4) : mobile;
        return String.join("~", "99", otp, "An OTP has been sent to your registered mobile " + shown
                        + "|Enter it to start the in-person verification|Keep your " + client.get("CDOCUMENTMODE") + " ready",
                (String) client.get("CDOCUMENTMODE"), mobile);
    }

    // ---------------------------------------------------------------- helpers (also used by TradeBook)

    Map<String, Object> client(String firm, String code) throws SQLException {
        // Returns the first matching row or null. Callers treat null as client not found, and some
        // read other fields from the row.
        List<Map<String, Object>> r = rows("SELECT * FROM CLIENT WHERE CFIRMNUMBER = ? AND CCLIENTCODE = ?", firm, code);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Runs a query; text columns that are NULL come back as "". */
    List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // Arguments are bound by position, in the order their ? appear in sql.
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        int type = md.getColumnType(i);
                        // Only VARCHAR and CHAR NULLs become ""; NULL numbers and dates stay null,
                        // which json() writes as null and writeXml() leaves out.
                        if (v == null && (type == Types.VARCHAR || type == Types.CHAR)) {
                            v = "";
                        } else if (v instanceof BigDecimal && md.getScale(i) > 0) {
                            // Decimals are padded to the column's declared scale, so 5 in a
                            // NUMBER(12,2) column comes back as 5.00 and prints that way.
                            v = ((BigDecimal) v).setScale(md.getScale(i), RoundingMode.HALF_UP);
                        }
                        // Keys are labels exactly as the database reports them, and LinkedHashMap
                        // keeps the select-list order, which is the order the JSON and XML use.
                        row.put(md.getColumnLabel(i), v);
                    }
                    out.add(row);
                }
                return out;
            }
        }
    }

    int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            // Returns the number of rows changed; ipvOtp() relies on 0 to decide to insert.
            return ps.executeUpdate();
        }
    }

    /** The dates the app sends: dd/MM/yyyy (single-digit day or month taken too). */
    static LocalDate date(String text) {
        // Trims first; any text that does not match, or names an impossible date, throws
        // DateTimeParseException, which each caller turns into an 01~ reply.
        return LocalDate.parse(text.trim(), DMY_IN);
    }

    static java.sql.Date sqlDate(LocalDate d) {
        return java.sql.Date.valueOf(d);
    }

    /**
     * Covers what JDBC returns for DATE and TIMESTAMP columns plus LocalDate itself. null passes
     * through as null, and any other type throws ClassCastException.
     */
    static LocalDate localDate(Object v) {
        if (v instanceof Timestamp) {
            return ((Timestamp) v).toLocalDateTime().toLocalDate();
        } else if (v instanceof java.sql.Date) {
            return ((java.sql.Date) v).toLocalDate();
        } else if (v instanceof LocalDateTime) {
            return ((LocalDateTime) v).toLocalDate();
        }
        return (LocalDate) v;
    }

    static BigDecimal money(BigDecimal v) {
        // Two places, half away from zero: 12.345 gives 12.35 and -12.345 gives -12.35.
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    Path pdfDir() {
        return pdfDir;
    }

    String nextFileNumber() {
        // Local time to the second plus the shared counter, as fourteen digits, an underscore and
        // the count; the counter alone keeps names apart within one second.
        return LocalDateTime.now().format(STAMP) + "_" + fileNumber.incrementAndGet();
    }

    /** Writes rows as <NewDataSet><Ldtbl><COLUMN>value</COLUMN>...</Ldtbl>...</NewDataSet> into Download/. */
    String writeXml(String prefix, List<Map<String, Object>> table) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
        for (Map<String, Object> row : table) {
            xml.append("  <Ldtbl>\n");
            for (Map.Entry<String, Object> e : row.entrySet()) {
                // Null values are left out, so a row may lack some elements. Text NULLs from
                // rows() arrive as "" and give empty elements.
                if (e.getValue() != null) {
                    // Keys become element names as they are; only values pass through xmlText().
                    xml.append("    <").append(e.getKey()).append('>').append(xmlText(text(e.getValue())))
                            .append("</").append(e.getKey()).append(">\n");
                }
            }
            xml.append("  </Ldtbl>\n");
        }
        xml.append("</NewDataSet>\n");
        // The file goes into Download/, where handle() serves it by name, and only the name is
        // returned for the reply.
        String name = prefix + "_" + nextFileNumber() + ".xml";
        Files.write(downloadDir.resolve(name), xml.toString().getBytes(StandardCharsets.UTF_8));
        return name;
    }

    /** {"GT":[{...},...]}: strings quoted ("~" escaped so replies split on it stay whole), numbers plain, dates as yyyy-MM-ddTHH:mm:ss. */
    static String json(List<Map<String, Object>> table) {
        StringBuilder s = new StringBuilder("{\"GT\":[");
        for (int i = 0; i < table.size(); i++) {
            s.append(i == 0 ? "{" : ",{");
            int j = 0;
            for (Map.Entry<String, Object> e : table.get(i).entrySet()) {
                // A comma goes before every entry but the first, in both the row and the key
                // loops.
                s.append(j++ == 0 ? "" : ",");
                quote(s, e.getKey());
                s.append(':');
                Object v = e.getValue();
                if (v == null) {
                    s.append("null");
                } else if (v instanceof Number) {
                    // Numbers, including the Long ageing days, are written unquoted, and
                    // BigDecimal uses plain notation rather than exponent form.
                    s.append(text(v));
                } else {
                    quote(s, text(v));
                }
            }
            s.append('}');
        }
        return s.append("]}").toString();
    }

    private static void quote(StringBuilder s, String text) {
        s.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                s.append('\\').append(c);
            } else if (c < 0x20 || c == '~') {
                s.append(String.format("\\u%04x", (int) c));
            } else {
                s.append(c);
            }
        }
        s.append('"');
    }

    static String text(Object v) {
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        } else if (v instanceof Timestamp || v instanceof java.sql.Date || v instanceof LocalDateTime || v instanceof LocalDate) {
            LocalDateTime t = v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime()
                    : v instanceof LocalDateTime ? (LocalDateTime) v : localDate(v).atStartOfDay();
            return t.format(ISO);
        }
        return String.valueOf(v);
    }

    static String xmlText(String text) {
        // & is replaced first, so the entities added for < and > are not escaped again. Quotes are
        // left as they are, since output only goes into element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
