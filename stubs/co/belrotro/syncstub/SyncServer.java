/*
 * STAND-IN for the app's sync server (AppMAn.server_url) and its hidden-admin host
 * (AppMAn.hiddenAdmin_url), which can't be had. A small plain-Java program, not the product's
 * server: it keeps users, devices, accounts, transactions, shares and reports in memory and
 * answers every request the app builds (AppMAn, Syncdesk) over the protocol of
 * co.belrotro.ncengine.NCEngineWorker: JSON arrays, one a line, [id, cmd, body].
 * - Sign-in is a plain stand-in: a code request prints a 4-digit code (lastCode offers it to a
 *   test); no SMS or mail is sent. The right code signs the device in as that contact's user.
 * - It never grants premium: check premiumState / payment / voucher answer "0" / "-1" / "dis"
 *   unless a test's own call (setPremium, recordPurchase, addVoucher) recorded otherwise.
 * - Admin over HTTPS with a self-signed certificate made by the JDK's keytool at start:
 *   POST /ticksmserror (id, pass) -> [["1"]] or [["0"]];
 *   POST /listsmserror (pass) -> [["1"], [id, tel, body, user_id, user_name]...] (unchecked reports).
 * Run: java -cp <app classes>:<android-all jar, for org.json> co.belrotro.syncstub.SyncServer
 *      [port] [adminPort] [adminPass]   (0 = any free port; both listen on 127.0.0.1 only)
 */
package co.belrotro.syncstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncServer {

    public static final String KEYSTORE_PASS = "syncstub";
    // account row: [nsid, num, cart, parent, name, share, sendmail, scode, bankid]
    private static final String[] ACC_ROW = {null, "acc_num", "acc_cart", "acc_parent", "acc_name", null, "acc_sendmail", null, "acc_bankid"};
    // transaction row: [nsid, nsaccid, type, money, clock, date, cash, tag, desc, maintex, scode, location]
    private static final String[] TR_ROW = {null, null, "tr_type", "tr_money", "tr_clock", "tr_date", "tr_cash", "tr_tag", "tr_desc", "tr_maintex", null, "tr_location"};
    // user row: [nsid, fname, lname, email, tel, gender, regdate, birthday, picurl, scode]
    private static final String[] USER_KEYS = {null, "us_fname", "us_lname", "us_email", "us_tel", "us_gender", "us_regdate", "us_birthday", "us_picurl"};

    private static class Row {
        int id, acc;
        String scode;
        JSONObject v;
        List<String> share = new ArrayList<>();
        boolean removed;
    }

    private static class Session {
        Socket socket;
        Writer out;
        String user, device;
    }

    private final String adminPass;
    private final Random random = new Random();
    private ServerSocket server;
    private HttpsServer admin;
    private File keyStoreFile;
    private SSLContext trust;
    private int lastId = 0;
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, List<JSONArray>> queues = new HashMap<>();
    private final Map<Integer, Row> accounts = new HashMap<>();
    private final Map<Integer, Row> transactions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String[]> contactChanges = new HashMap<>();
    private final Map<String, String[]> premium = new HashMap<>();
    private final Map<String, String[]> purchases = new HashMap<>();
    private final Map<String, String> vouchers = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Set<String> toPush = new HashSet<>();
    private String[] sheets = null;

    public SyncServer(String adminPass) {
        this.adminPass = adminPass;
    }

    public static void main(String[] args) throws Exception {
        SyncServer s = new SyncServer(args.length > 2 ? args[2] : "");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("sync stand-in on 127.0.0.1:" + s.port() + ", admin https on 127.0.0.1:" + s.adminPort()
                + ", trust store " + s.keyStorePath() + " (password " + KEYSTORE_PASS + ")");
    }

    public void start(int port, int adminPort) throws Exception {
        keyStoreFile = File.createTempFile("syncstub", ".p12");
        keyStoreFile.delete();
        keyStoreFile.deleteOnExit();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "syncstub", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", KEYSTORE_PASS, "-keypass", KEYSTORE_PASS).redirectErrorStream(true).start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, KEYSTORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        trust = SSLContext.getInstance("TLS");
        trust.init(null, tmf.getTrustManagers(), null);

        InetAddress lo = InetAddress.getLoopbackAddress();
        admin = HttpsServer.create(new InetSocketAddress(lo, adminPort), 0);
        admin.setHttpsConfigurator(new HttpsConfigurator(ssl));
        admin.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                adminRequest(ex);
            }
        });
        admin.start();
        server = new ServerSocket(port, 50, lo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true)
                        serve(server.accept());
                } catch (Exception e) {}
            }
        }, "syncstub_accept").start();
    }

    public void stop() {
        try {
            server.close();
        } catch (Exception e) {}
        admin.stop(0);
        synchronized (this) {
            for (Session s : sessions)
                try {
                    s.socket.close();
                } catch (Exception e) {}
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public int adminPort() {
        return admin.getAddress().getPort();
    }

    /** The certificate's store, usable as -Djavax.net.ssl.trustStore (password KEYSTORE_PASS). */
    public String keyStorePath() {
        return keyStoreFile.getPath();
    }

    /** A client context that trusts this server's certificate (and nothing else). */
    public SSLContext trustContext() {
        return trust;
    }

    //----------------------------------- calls for tests -------------------------------------//

    public synchronized String lastCode(String contact) {
        return codes.get(contact);
    }

    /** Pushes topic to every connected device of user, or of everyone when user is null. */
    public synchronized void push(String user, String topic, JSONArray body) {
        for (Session s : sessions)
            if (s.device != null && (user == null || user.equals(s.user)))
                send(s, new JSONArray().put("push").put(topic).put(body));
    }

    public synchronized void setPremium(String user, String start, String expiry, String token) {
        premium.put(user, new String[]{start, expiry, token});
    }

    public synchronized void recordPurchase(String token, String start, String expiry) {
        purchases.put(token, new String[]{start, expiry});
    }

    public synchronized void addVoucher(String code, String discount) {
        vouchers.put(code, discount);
    }

    /** The SMS error reports, or else the contact-us and rating messages, received: [id, subject or tel, text, user, name, checked]. */
    public synchronized List<String[]> messages(boolean smsReports) {
        return new ArrayList<>(smsReports ? reports : messages);
    }

    public synchronized void setSheets(String version, String bankInfo, String patterns, String actionsheet) {
        sheets = new String[]{version, bankInfo, patterns, actionsheet};
    }

    //------------------------------------- connections ---------------------------------------//

    private void serve(final Socket socket) {
        final Session s = new Session();
        s.socket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    synchronized (SyncServer.this) {
                        sessions.add(s);
                    }
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (SyncServer.this) {
                            JSONArray frame = new JSONArray(line), reply;
                            try {
                                reply = frame(s, frame.getString(1), frame.optJSONArray(2));
                            } catch (Exception e) {
                                System.out.println("syncstub: bad request " + line + ": " + e);
                                reply = reply("-1");
                            }
                            if (reply != null)
                                send(s, new JSONArray().put(frame.get(0)).put("resp").put(reply));
                            for (Session o : sessions)
                                if (o != s && toPush.contains(o.device))
                                    send(o, new JSONArray().put("push").put("syncdesk").put(new JSONArray()));
                            toPush.clear();
                        }
                    }
                } catch (Exception e) {}
                synchronized (SyncServer.this) {
                    sessions.remove(s);
                }
                try {
                    socket.close();
                } catch (Exception e) {}
            }
        }, "syncstub_session").start();
    }

    private void send(Session s, JSONArray frame) {
        try {
            s.out.write(frame.toString() + "\n");
            s.out.flush();
        } catch (Exception e) {}
    }

    private JSONArray frame(Session s, String cmd, JSONArray b) throws Exception {
        if (cmd.equals("hello")) {
            String user = devices.get(b.optString(2));
            if (user != null && user.equals(b.optString(1))) {
                s.user = user;
                s.device = b.optString(2);
                return reply("1");
            }
            return reply("0");
        } else if (cmd.equals("code")) {
            newCode(b.getString(1), "sign-in");
            return reply("1");
        } else if (cmd.equals("activate")) {
            String type = b.getString(0), contact = b.getString(1);
            if (!b.getString(2).equals(codes.get(contact)))
                return reply("0");
            codes.remove(contact);
            String[] u = findUser(type, contact);
            if (u == null) {
                u = new String[]{String.valueOf(1000000000000000L + users.size() + 1), "", "", "", "", "", "", "", "", newScode()};
                u[type.equals("t") ? 4 : 3] = contact;
                users.put(u[0], u);
            }
            s.user = u[0];
            s.device = UUID.randomUUID().toString();
            devices.put(s.device, s.user);
            // no changes kept for it yet: its first load answers "-1", so it compares all rows
            queues.put(s.device, null);
            return reply("1", s.user, s.device);
        } else if (cmd.equals("req")) {
            return request(s, b.optString(0) + " " + b.optString(1), b.opt(2));
        }
        return null;
    }

    private JSONArray request(Session s, String cmd, Object arg) throws Exception {
        JSONArray a = arg instanceof JSONArray ? (JSONArray) arg : null;
        if (cmd.equals("updates nlEngineSheets"))
            return sheets == null || sheets[0].equals(String.valueOf(arg)) ? reply("1") : reply(sheets);
        String[] me = users.get(s.user);
        if (me == null && java.util.Arrays.asList("user", "contact", "search", "share", "merge", "message", "check", "syncdesk").contains(cmd.split(" ")[0]))
            return reply("-1");
        switch (cmd) {
            case "user getInfo":
                String[] u = users.get(String.valueOf(arg));
                if (u == null)
                    return new JSONArray();
                return u == me ? reply(u) : reply(u[0], u[1], u[2], u[5], u[8], u[9]);
            case "user checkActivation":
                return reply("1");
            case "contact state":
                String[] c = contactChanges.get(s.user);
                return reply(c == null ? "0" : c[0].equals("t") ? "3" : "2");
            case "contact changeReq":
                String[] other = findUser(a.getString(0), a.getString(1));
                if (other != null && other != me)
                    return reply("0");
                contactChanges.put(s.user, new String[]{a.getString(0), a.getString(1)});
                newCode(a.getString(1), "contact");
                return reply("1");
            case "contact changeResp":
                String[] ch = contactChanges.get(s.user);
                if (ch == null || !ch[0].equals(a.getString(0)) || !ch[1].equals(a.getString(1)) || !a.getString(2).equals(codes.get(ch[1])))
                    return reply("0");
                contactChanges.remove(s.user);
                codes.remove(ch[1]);
                me[ch[0].equals("t") ? 4 : 3] = ch[1];
                me[9] = newScode();
                queueTo(s, s.user, userChange(me));
                return reply("1");
            case "search us":
                JSONArray found = new JSONArray();
                JSONArray keys = a.getJSONArray(1);
                int skip = a.getInt(0);
                for (String[] p : users.values())
                    for (int i = 0; p != me && i < keys.length(); i++)
                        if (!keys.optString(i).equals("") && (keys.optString(i).equals(p[3]) || keys.optString(i).equals(p[4]))) {
                            if (skip-- <= 0)
                                found.put(reply(p[0], p[1], p[2], p[5], p[8], p[9]));
                            break;
                        }
                return found;
            case "share acc":
            case "share del":
                return share(s, cmd.equals("share acc"), visible(s.user, a.getInt(0)), a.getString(1));
            case "merge acc":
                Row child = visible(s.user, a.getInt(0));
                if (child == null || visible(s.user, a.getInt(1)) == null)
                    return reply("0");
                child.v.put("acc_parent", String.valueOf(a.getInt(1)));
                changed(s, child, "e");
                return reply("1");
            case "message contactUS":
            case "message smsErrorReport":
            case "message userRate":
                String[] m = {String.valueOf(++lastId), a != null ? a.optString(0) : "", a != null ? a.optString(1) : String.valueOf(arg),
                        s.user, (me[1] + " " + me[2]).trim(), "0"};
                (cmd.equals("message smsErrorReport") ? reports : messages).add(m);
                System.out.println("syncstub " + cmd + ": " + m[1] + " / " + m[2]);
                return reply("1");
            case "check premiumState":
                return premium.containsKey(s.user) ? reply(premium.get(s.user)) : reply("0");
            case "check payment":
                String[] paid = purchases.get(a.getString(0));
                if (paid == null)
                    return reply("-1");
                premium.put(s.user, new String[]{paid[0], paid[1], a.getString(0)});
                return reply("1", paid[0], paid[1]);
            case "check voucher":
                return reply(vouchers.containsKey(String.valueOf(arg)) ? vouchers.get(String.valueOf(arg)) : "dis");
            case "syncdesk chScode":
                JSONArray accs = new JSONArray(), trs = new JSONArray();
                for (Row r : accounts.values())
                    if (visible(s.user, r.id) != null)
                        accs.put(reply(String.valueOf(r.id), r.scode));
                for (Row r : transactions.values())
                    if (!r.removed && visible(s.user, r.acc) != null)
                        trs.put(reply(String.valueOf(r.id), r.scode));
                return new JSONArray().put(new JSONArray().put("tbl_acc").put(accs)).put(new JSONArray().put("tbl_transaction").put(trs));
            case "syncdesk get":
            case "syncdesk getall":
                return rows(s.user, a);
            case "syncdesk load":
                List<JSONArray> q = queues.get(s.device);
                if (q == null)
                    queues.put(s.device, new ArrayList<JSONArray>());
                if (q == null || q.isEmpty())
                    return reply(q == null ? "-1" : "1");
                JSONArray changes = new JSONArray(q);
                q.clear();
                return changes;
            case "syncdesk set":
                JSONArray done = new JSONArray();
                for (int i = 0; i < a.length(); i++)
                    try {
                        set(s, a.getJSONArray(i), done);
                    } catch (Exception e) {
                        System.out.println("syncstub: bad row " + a.opt(i) + ": " + e);
                    }
                return done;
        }
        System.out.println("syncstub: unknown request " + cmd + ", left unanswered");
        return null;
    }

    //---------------------------------------- sync ------------------------------------------//

    /** The live account id when user is one of its owners, else null. */
    private Row visible(String user, int id) {
        Row r = accounts.get(id);
        return r != null && !r.removed && r.share.contains(user) ? r : null;
    }

    private JSONArray share(Session s, boolean add, Row acc, String user) throws Exception {
        if (acc == null || !users.containsKey(user))
            return reply("0");
        if (add) {
            if (!acc.share.get(0).equals(s.user))
                return reply("0");
            if (!acc.share.contains(user)) {
                acc.share.add(user);
                changed(s, acc, "e");
                queueTo(s, user, change(acc, "w"));
                for (Row t : transactions.values())
                    if (t.acc == acc.id && !t.removed)
                        queueTo(s, user, change(t, "w"));
            }
            return reply("1");
        }
        // the owner removes a co-owner, or a co-owner leaves
        if (user.equals(acc.share.get(0)) || !acc.share.contains(user) || !(s.user.equals(acc.share.get(0)) || s.user.equals(user)))
            return reply("0");
        acc.share.remove(user);
        queueTo(s, user, new JSONArray().put("de").put("tbl_acc").put(String.valueOf(acc.id)));
        changed(s, acc, "e");
        return reply("1");
    }

    private void set(Session s, JSONArray item, JSONArray done) throws Exception {
        String op = item.getString(0), table = item.getString(1);
        JSONObject v = item.optJSONObject(op.equals("wr") ? 2 : 3);
        if (table.equals("tbl_users")) {
            String[] me = users.get(s.user);
            if (!op.equals("ed") || !item.getString(2).equals(s.user))
                return;
            for (int k = 1; k < USER_KEYS.length; k++)
                if (v.has(USER_KEYS[k]))
                    me[k] = v.getString(USER_KEYS[k]);
            me[9] = v.getString("us_scode");
            queueTo(s, s.user, userChange(me));
            done.put(reply("ed", v.getString("us_ncid"), me[9]));
            return;
        }
        boolean acc = table.equals("tbl_acc");
        String ncid = v == null ? "" : v.optString(acc ? "acc_ncid" : "tr_ncid");
        Row r;
        if (op.equals("wr")) {
            int accId = acc ? 0 : v.optInt("tr_nsaccid", -1);
            if (!acc && visible(s.user, accId) == null)
                return;
            // The same account number or SMS sent again (say, by the user's other device) is the
            // row already here: "tttt" makes the device fetch it.
            String same = v.optString(acc ? "acc_num" : "tr_maintex");
            for (Row o : (acc ? accounts : transactions).values())
                if (!same.equals("") && !o.removed && same.equals(o.v.optString(acc ? "acc_num" : "tr_maintex"))
                        && (acc ? visible(s.user, o.id) != null : o.acc == accId)) {
                    done.put(reply("wr", ncid, "tttt", String.valueOf(o.id)));
                    return;
                }
            r = new Row();
            r.id = ++lastId;
            r.acc = accId;
            r.v = v;
            if (acc) {
                JSONArray sh = v.optJSONArray("acc_share");
                for (int i = 0; sh != null && i < sh.length(); i++)
                    if (!r.share.contains(sh.getString(i)) && users.containsKey(sh.getString(i)))
                        r.share.add(sh.getString(i));
                r.share.remove(s.user);
                r.share.add(0, s.user);
                accounts.put(r.id, r);
            } else
                transactions.put(r.id, r);
        } else {
            int id = item.getInt(2);
            r = acc ? visible(s.user, id) : transactions.get(id);
            if (!acc && op.equals("rm") && r != null) {
                // confirmed, so the device sends it once; removed when the user owns its account
                // (removed a moment before, say): the other devices of its owners fetch the row
                // again ("tttt") and the fetch brings its "r1111"
                done.put(reply("rm", String.valueOf(id)));
                if (!r.removed && accounts.get(r.acc).share.contains(s.user)) {
                    r.removed = true;
                    r.scode = "r1111";
                    for (String user : accounts.get(r.acc).share)
                        queueTo(s, user, change(r, "e").put(0, "etttt"));
                }
                return;
            }
            if (r == null || r.removed || (!acc && visible(s.user, r.acc) == null))
                return;
            if (op.equals("rm")) {
                done.put(reply("rm", String.valueOf(id)));
                if (acc && !r.share.get(0).equals(s.user)) {
                    share(s, false, r, s.user);
                    return;
                }
                for (String user : acc ? r.share : new ArrayList<String>())
                    queueTo(s, user, new JSONArray().put("de").put("tbl_acc").put(String.valueOf(id)));
                r.removed = true;
                return;
            }
            for (String k : keys(v))
                if (!k.equals("acc_share"))
                    r.v.put(k, v.get(k));
        }
        r.scode = v.getString(acc ? "acc_scode" : "tr_scode");
        if (op.equals("wr"))
            done.put(reply("wr", ncid, r.scode, String.valueOf(r.id)));
        else
            done.put(reply("ed", ncid, r.scode));
        changed(s, r, op.substring(0, 1).equals("w") ? "w" : "e");
    }

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); )
            l.add(it.next());
        return l;
    }

    /** The row's change, as processSyncList reads it: [kind + scode, table, nsid, values]. */
    private JSONArray change(Row r, String kind) throws Exception {
        JSONObject values = new JSONObject(r.v.toString());
        boolean acc = r.acc == 0;
        if (acc)
            values.put("acc_share", new JSONArray(r.share).toString());
        else
            values.put("tr_nsaccid", String.valueOf(r.acc));
        return new JSONArray().put(kind + r.scode).put(acc ? "tbl_acc" : "tbl_transaction").put(String.valueOf(r.id)).put(values);
    }

    private JSONArray userChange(String[] u) throws Exception {
        JSONObject values = new JSONObject();
        for (int k = 1; k < USER_KEYS.length; k++)
            values.put(USER_KEYS[k], u[k]);
        return new JSONArray().put("e" + u[9]).put("tbl_users").put(u[0]).put(values);
    }

    /** Queues the change of r for every device of its owners but the sender. */
    private void changed(Session s, Row r, String kind) throws Exception {
        for (String user : (r.acc == 0 ? r : accounts.get(r.acc)).share)
            queueTo(s, user, change(r, kind));
    }

    private void queueTo(Session s, String user, JSONArray change) {
        for (Map.Entry<String, String> d : devices.entrySet())
            if (d.getValue().equals(user) && !d.getKey().equals(s.device) && queues.get(d.getKey()) != null) {
                queues.get(d.getKey()).add(change);
                toPush.add(d.getKey());
            }
    }

    /** The rows of the asked ids (all the user's rows when ids is null), with their owners. */
    private JSONArray rows(String user, JSONArray ids) throws Exception {
        JSONArray accRows = new JSONArray(), trRows = new JSONArray(), userRows = new JSONArray();
        Set<String> owners = new HashSet<>();
        owners.add(user);
        for (int k = 0; k < 2; k++) {
            boolean acc = k == 0;
            List<Integer> want = new ArrayList<>();
            for (int i = 0; ids != null && i < ids.length(); i++)
                if (ids.getJSONArray(i).getString(0).equals(acc ? "tbl_acc" : "tbl_transaction"))
                    for (int j = 0; j < ids.getJSONArray(i).getJSONArray(1).length(); j++)
                        want.add(ids.getJSONArray(i).getJSONArray(1).getInt(j));
            for (Row r : (acc ? accounts : transactions).values()) {
                // a removed transaction asked for by id goes down with its "r1111"
                boolean gone = !acc && r.removed && ids != null && accounts.get(r.acc).share.contains(user);
                if (!gone && (r.removed || visible(user, acc ? r.id : r.acc) == null) || (ids != null && !want.contains(r.id)))
                    continue;
                String[] layout = acc ? ACC_ROW : TR_ROW;
                JSONArray row = new JSONArray();
                for (int i = 0; i < layout.length; i++)
                    row.put(layout[i] != null ? r.v.optString(layout[i]) : "");
                row.put(0, String.valueOf(r.id));
                if (acc) {
                    row.put(5, new JSONArray(r.share).toString());
                    row.put(7, r.scode);
                    owners.addAll(r.share);
                    accRows.put(row);
                } else {
                    row.put(1, String.valueOf(r.acc));
                    row.put(10, r.scode);
                    trRows.put(row);
                }
            }
        }
        for (String id : owners) {
            String[] u = users.get(id).clone();
            if (!id.equals(user))
                u[3] = u[4] = "";
            userRows.put(reply(u));
        }
        return new JSONArray().put(new JSONArray().put("tbl_acc").put(accRows))
                .put(new JSONArray().put("tbl_transaction").put(trRows)).put(new JSONArray().put("tbl_users").put(userRows));
    }

    //--------------------------------------- helpers -----------------------------------------//

    private static JSONArray reply(String... values) {
        JSONArray a = new JSONArray();
        for (String v : values)
            a.put(v);
        return a;
    }

    private String[] findUser(String type, String contact) {
        for (String[] u : users.values())
            if (contact.equals(u[type.equals("t") ? 4 : 3]))
                return u;
        return null;
    }

    private void newCode(String contact, String what) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(contact, code);
        System.out.println("syncstub " + what + " code for " + contact + ": " + code);
    }

    private String newScode() {
        return Integer.toHexString(0x1000 + random.nextInt(0xefff));
    }

    private void adminRequest(HttpExchange ex) {
        try {
            Map<String, String> form = new HashMap<>();
            String body = new String(readAll(ex), "UTF-8");
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            JSONArray out = new JSONArray().put(reply("0"));
            synchronized (this) {
                boolean pass = !adminPass.equals("") && adminPass.equals(form.get("pass"));
                String path = ex.getRequestURI().getPath();
                if (pass && path.equals("/listsmserror")) {
                    out = new JSONArray().put(reply("1"));
                    for (String[] r : reports)
                        if (r[5].equals("0"))
                            out.put(reply(r[0], r[1], r[2], r[3], r[4]));
                } else if (pass && path.equals("/ticksmserror")) {
                    for (String[] r : reports)
                        if (r[0].equals(form.get("id"))) {
                            r[5] = "1";
                            out = new JSONArray().put(reply("1"));
                        }
                }
            }
            byte[] bytes = out.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private static byte[] readAll(HttpExchange ex) throws Exception {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = ex.getRequestBody().read(b)) > 0)
            buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
