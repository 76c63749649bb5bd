/*
 * Stand-in for the shop's PHP back end, which cannot be had here: every path the app calls, with state kept in
 * memory (seeded from stubs/server/seed.json with what a shop admin creates) and replies computed from that state
 * and the request. HTTP on the port given (default 18080) for R.string.helpclient, HTTPS on 443 for the absolute
 * hosts the app names (routed here by stubs/server/hosts). Admin work (payment accepted, shipping) is done by
 * the admin routes /admin/*.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

    public static final String HOST_UPLOAD = "https://storage1.upload.example";
    static final TimeZone WIB = TimeZone.getTimeZone("GMT+07:00");
    static final String[] BULAN = {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Ags", "Sep", "Okt", "Nov", "Des"};

    private final JSONObject toko;
    private final JSONObject seed;
    private final Map<String, JSONObject> produk = new LinkedHashMap<>();
    private final Map<String, JSONObject> user = new LinkedHashMap<>();
    private final Map<String, JSONObject> pesanan = new LinkedHashMap<>();
    private final List<JSONObject> keranjang = new ArrayList<>();
    private final List<JSONObject> favorit = new ArrayList<>();
    private final List<JSONObject> alamat = new ArrayList<>();
    private final List<JSONObject> ulasan = new ArrayList<>();
    private final List<JSONObject> testimoni = new ArrayList<>();
    private final List<JSONObject> chat = new ArrayList<>();
    private final List<JSONObject> topup = new ArrayList<>();
    private final List<JSONObject> konfirmasi = new ArrayList<>();
    private final List<JSONObject> log = new ArrayList<>();
    private final Map<String, List<String>> dibaca = new HashMap<>();
    private final Map<String, byte[]> upload = new HashMap<>();
    private int nomor = 1000;
    private HttpServer http;
    private HttpsServer https;

    public ShopServer(String seedText) throws JSONException {
        seed = new JSONObject(seedText);
        toko = seed.optJSONObject("toko");
        for (JSONObject p : list(seed.optJSONArray("produk"))) {
            produk.put(p.optString("id_barang"), p);
            for (String g : strings(p.optJSONArray("gambar"))) {
                upload.put("/uploads/produk/" + g, png(new Color(Math.abs(g.hashCode()) % 0xFFFFFF)));
            }
        }
        upload.put("/uploads/produk/promo.png", png(Color.ORANGE));
        for (JSONObject u : list(seed.optJSONArray("user"))) {
            user.put(u.optString("id_user"), u);
        }
        for (JSONObject o : list(seed.optJSONArray("pesanan"))) {
            if (o.optString("tanggal").equals("baru")) {
                o.put("tanggal", waktu(-3600000L));
            }
            pesanan.put(o.optString("nomor_pembayaran"), o);
        }
        alamat.addAll(list(seed.optJSONArray("alamat")));
        ulasan.addAll(list(seed.optJSONArray("ulasan")));
        testimoni.addAll(list(seed.optJSONArray("testimoni")));
        for (JSONObject c : list(seed.optJSONArray("chat"))) {
            c.put("urut", nomor++);
            chat.add(c);
        }
        JSONObject baca = seed.optJSONObject("notif_dibaca");
        for (String id : keys(baca)) {
            dibaca.put(id, new ArrayList<>(strings(baca.optJSONArray(id))));
        }
    }

    // ---- start ----------------------------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ShopServer server = new ShopServer(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        server.start(port, 443);
        System.out.println("Stand-in shop server on http://127.0.0.1:" + port + "/ and https port 443");
    }

    public void start(int port, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        if (httpsPort > 0) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(Paths.get("stubs/server/server.p12").toFile())) {
                keyStore.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        try {
            if (ex.getRequestMethod().equals("GET") && upload.containsKey(path)) {
                body = upload.get(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, String> f = new HashMap<>();
                byte[] file = parse(ex, f);
                Object reply;
                synchronized (this) {
                    reply = route(path.replaceFirst("^/", ""), f, file);
                }
                if (reply == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = ("{\"status\":\"gagal\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads form fields into f; returns the bytes of the first file part of a multipart request, or null. */
    static byte[] parse(HttpExchange ex, Map<String, String> f) throws IOException {
        byte[] data = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, f);
        }
        if (!type.startsWith("multipart/")) {
            form(new String(data, StandardCharsets.UTF_8), f);
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(data, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                if (file == null) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                }
            } else {
                f.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    static void form(String s, Map<String, String> f) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            f.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] png(Color color) {
        try {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    img.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optString(i));
        }
        return l;
    }

    static List<String> keys(JSONObject o) throws JSONException {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            l.add(it.next());
        }
        return l;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return o;
    }

    static JSONArray arr(Object... items) throws JSONException {
        JSONArray a = new JSONArray();
        for (Object i : items) {
            a.put(i);
        }
        return a;
    }

    static JSONObject status(String key, String status) throws JSONException {
        return obj(key, arr(obj("status", status)));
    }

    static JSONObject status(String status) throws JSONException {
        return status("data", status);
    }

    static JSONObject data(List<JSONObject> rows) throws JSONException {
        return rows.isEmpty() ? status("none") : obj("data", new JSONArray(rows));
    }

    static String waktu(long geser) throws JSONException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(WIB);
        return f.format(new Date(System.currentTimeMillis() + geser));
    }

    static String sekarang(String pola) throws JSONException {
        SimpleDateFormat f = new SimpleDateFormat(pola, Locale.US);
        f.setTimeZone(WIB);
        return f.format(new Date());
    }

    /** "2024-05-06..." as "06 Mei 2024". */
    static String tampil(String tanggal) throws JSONException {
        return tanggal.substring(8, 10) + " " + BULAN[Integer.parseInt(tanggal.substring(5, 7)) - 1] + " " + tanggal.substring(0, 4);
    }

    static long millis(String tanggal) throws JSONException {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(WIB);
            return f.parse(tanggal).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static String jsonText(Object value) throws JSONException {
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * The logged-in user of the request: id_user, or the digits after the shop id in nomor_identifikasi, when the
     * request's token is that user's.
     */
    JSONObject siapa(Map<String, String> f) throws JSONException {
        String id = f.get("id_user");
        if ((id == null || !user.containsKey(id)) && f.containsKey("nomor_identifikasi")) {
            id = f.get("nomor_identifikasi").replaceFirst("^" + toko.optString("r") + ":?", "");
        }
        JSONObject u = id == null ? null : user.get(id);
        return u == null || !u.optString("token").equals(f.get("token")) ? null : u;
    }

    JSONObject setelanLanjutan() throws JSONException {
        return toko.optJSONObject("setting_aplikasi").optJSONObject("pengaturan_lanjutan");
    }

    JSONObject kecamatan(String id) throws JSONException {
        for (JSONObject k : list(seed.optJSONArray("kecamatan"))) {
            if (k.optString("subdistrict_id").equals(id)) {
                return k;
            }
        }
        return null;
    }

    JSONObject kota(String id) throws JSONException {
        return cari(seed.optJSONArray("kota"), "city_id", id);
    }

    JSONObject provinsi(String id) throws JSONException {
        return cari(seed.optJSONArray("provinsi"), "province_id", id);
    }

    static JSONObject cari(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    JSONObject origin(String id) throws JSONException {
        return cari(seed.optJSONArray("origin"), "id_origin", id);
    }

    JSONObject varian(JSONObject p, String idVarian) throws JSONException {
        return p.has("varian") ? cari(p.optJSONArray("varian"), "id_varian", idVarian) : null;
    }

    String url(String path) throws JSONException {
        return HOST_UPLOAD + path;
    }

    String gambar(JSONObject p) throws JSONException {
        return url("/uploads/produk/" + p.optJSONArray("gambar").optString(0));
    }

    /** Variants in the app's shape (opsi_varian as text), or null when the product has none. */
    JSONArray varianApp(JSONObject p) throws JSONException {
        if (!p.has("varian")) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (JSONObject v : list(p.optJSONArray("varian"))) {
            JSONObject c = new JSONObject(v.toString());
            c.put("opsi_varian", v.optJSONArray("opsi_varian").toString());
            out.put(c);
        }
        return out;
    }

    static String teksArray(JSONArray a) throws JSONException {
        return a == null || a.length() == 0 ? "" : a.toString();
    }

    int harga(JSONObject p, String idVarian) throws JSONException {
        JSONObject v = varian(p, idVarian);
        return v != null ? v.optInt("harga_varian") : p.optInt("harga_barang");
    }

    int stok(JSONObject p, String idVarian) throws JSONException {
        JSONObject v = varian(p, idVarian);
        return v != null ? v.optInt("stok_varian") : p.optInt("stok_barang");
    }

    /** Line price by wholesale tier: the price of the highest tier whose quantity is reached. */
    int hargaGrosir(JSONObject p, String idVarian, int jumlah) throws JSONException {
        int h = harga(p, idVarian);
        for (JSONObject g : list(p.optJSONArray("grosir"))) {
            if (jumlah >= g.optInt("jumlah")) {
                h = g.optInt("harga");
            }
        }
        return h;
    }

    String idCart(String idUser, String idBarang, String idVarian) throws JSONException {
        return idUser + idBarang + idVarian;
    }

    // ---- routes ---------------------------------------------------------------------------------------------

    Object route(String path, Map<String, String> f, byte[] file) throws Exception {
        JSONObject u = siapa(f);
        String uid = u == null ? "none" : u.optString("id_user");
        switch (path) {
            case "saldo.php":
                return saldo(u);
            case "get_badge.php":
                return badge(uid);
            case "get_popup.php":
                return popup();
            case "rooted.php":
                log.add(obj("jenis", "rooted", "id_user", uid, "waktu", waktu(0)));
                return status("ok");
            case "get_tampilan.php":
                return tampilan(f.get("tipe"));
            case "detail_barang.php":
                return detailBarang(f.get("id_barang"));
            case "transaksi/cart.php":
                return cart(u, f);
            case "transaksi/get_cart.php":
                return getCart(uid);
            case "transaksi/update_catatan_new_v2.php":
                return simpanCart(uid, f);
            case "transaksi/konfirmasi_pembayaran.php":
                return konfirmasiPembayaran(uid, f);
            case "transaksi/get_transaksi.php": {
                JSONObject o = pesanan.get(f.get("nomor_pembayaran"));
                if (o != null && o.optString("id_user").equals(f.get("otomatis")) && o.optString("status_bayar").equals("pending")) {
                    o.put("status_bayar", "di konfirmasi");
                }
                return status("ok");
            }
            case "akun/favorite.php":
                return favorite(uid, f);
            case "akun/get_notif.php":
                return notif(uid, f);
            case "akun/get_rekening.php":
                return rekening(uid, f);
            case "akun/simpan_topup.php":
                return simpanTopup(uid, f);
            case "akun/get_alamat.php":
                return alamat(uid, f);
            case "akun/info_akun.php":
                return infoAkun(u, f);
            case "akun/get_halaman.php": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject h : list(seed.optJSONArray("halaman"))) {
                    if (h.optString("status").equals("aktif")) {
                        rows.add(h);
                    }
                }
                rows.sort((a, b) -> Integer.compare(a.optInt("posisi"), b.optInt("posisi")));
                return data(rows);
            }
            case "akun/chat.php":
                return chat(u, f);
            case "akun/get_chat_barang.php":
                return chatBarang(uid, f);
            case "akun/chat_new_gambar.php":
                return chatGambar(uid, f);
            case "akun/getDataVerif.php":
                return dataVerif(u);
            case "akun/saveDataVerif.php":
                return simpanVerif(u, f);
            case "akun/akun.php":
                return akun(u);
            case "ongkir/get_alamat_utama.php": {
                JSONObject a = alamatUtama(uid);
                if (a == null) {
                    return status("alamat_user", "none");
                }
                JSONObject k = kecamatan(a.optString("id_kecamatan"));
                JSONObject c = kota(k.optString("city_id"));
                return obj("alamat_user", arr(obj("provinsi", provinsi(c.optString("province_id")).optString("province"),
                        "kota", c.optString("city_name"), "kecamatan", k.optString("subdistrict_name"), "nomor_destinasi", k.optString("subdistrict_id"))));
            }
            case "ongkir/get_kota.php":
                return lokasi("kota", "province_id", f.get("id_provinsi"), "city_id", "city_name");
            case "ongkir/get_kecamatan.php":
                return lokasi("kecamatan", "city_id", f.get("city_id"), "subdistrict_id", "subdistrict_name");
            case "ongkir/new_api/cek_ongkir_new.php":
                return ongkir(f);
            case "ulasan/get_ulasan_produk.php":
                return ulasanProduk(u, f.get("id_barang"));
            case "ulasan/get_semua_ulasan.php":
                return semuaUlasan(f.get("id_barang"), parseInt(f.get("sort")));
            case "ulasan/get_ulasan.php":
                return getUlasan(uid, f);
            case "ulasan/set_ulasan.php":
                return setUlasan(uid, f);
            case "ulasan/get_semua_testimoni.php":
                return semuaTestimoni(parseInt(f.get("sort")));
            case "ulasan/get_testimoni.php":
                return obj("status", u == null || !u.optString("status_akun").equals("aktif") ? "failed" : testimoniDari(uid) != null ? "sudah_ada" : "ok");
            case "ulasan/set_testimoni.php":
                return setTestimoni(u, f);
            case "referral/get_referral_info.php":
                return referralInfo(u);
            case "referral/set_referral.php":
                return setReferral(u);
            case "referral/kostum_ref.php":
                return kostumRef(u, f.get("kode_ref"));
            case "referral/get_riwayat_referral.php":
                return riwayatReferral(u);
            case "riwayat_transaksi/list_transaksi.php":
                return listTransaksi(uid);
            case "riwayat_transaksi/get_detail.php":
                return detailPesanan(uid, f.get("nomor_pembayaran"));
            case "riwayat_transaksi/konfirmasi_terima.php":
                return terima(uid, f);
            case "riwayat_transaksi/hapus_transaksi.php":
                return batal(uid, f.get("nomor_pembayaran"), false);
            case "riwayat_transaksi/autobatal.php":
                return batal(uid, f.get("nomor_pembayaran"), true);
            case "upload_api/add_userimage.php":
                return simpanUpload(uid, f, file, "bukti", "path");
            case "upload_api/add_fotoprofil.php":
                return simpanUpload(uid, f, file, "profil", "path");
            case "upload_api/add_chat_img.php":
                return simpanUpload(uid, f, file, "chat", "file_name");
            case "upload_api/ulasan_produk.php":
                return simpanUpload(uid, f, file, "ulasan", "path");
            case "log/user":
                log.add(obj("jenis", "perangkat", "id_user", f.get("id_user"), "merek", f.get("merek"), "waktu", waktu(0)));
                return status("ok");
            case "admin/toko/transaksi/get_resi.php":
                return resi(f.get("resi"));
            case "admin/toko/transaksi/get_resi_v2.php":
                return resiV2(f.get("resi"));
            case "admin/pesanan.php":
                return adminPesanan(f);
            case "admin/chat.php":
                chat.add(obj("id_user", f.get("id_user"), "id_barang", f.get("id_barang"), "dari", "c", "pesan_teks", f.get("pesan_teks"),
                        "tanggal", waktu(0), "status_baca", "terkirim", "urut", nomor++));
                return status("ok");
            default:
                return null;
        }
    }

    static int parseInt(String s) throws JSONException {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // 3.1
    JSONObject saldo(JSONObject u) throws JSONException {
        JSONObject setelan = new JSONObject(toko.optJSONObject("setting_aplikasi").toString());
        String hari = sekarang("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance(WIB);
        int isoHari = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        JSONObject jam = toko.optJSONObject("jam_buka").optJSONObject(String.valueOf(isoHari));
        setelan.put("hari_buka_new", jam == null ? new JSONObject() : obj(hari, jam));
        setelan.put("pesan_libur", toko.optString("pesan_libur"));
        return obj("data", arr(obj("setting_aplikasi", setelan,
                "jumlah_saldo", u == null ? null : String.valueOf(u.optInt("saldo")),
                "nama_saldo", toko.optString("nama_saldo"),
                "tanggal_sekarang", hari, "jam_skrng", sekarang("HH:mm"),
                "status_premium", toko.optString("status_premium"),
                "versi_tampilan", toko.optString("versi_tampilan"), "versi_popup", toko.optString("versi_popup"))
                .putOpt("jenkins", toko.opt("jenkins"))));
    }

    // 3.2
    JSONObject badge(String uid) throws JSONException {
        int cart = 0, pesanChat = 0;
        for (JSONObject c : keranjang) {
            if (c.optString("id_user").equals(uid)) {
                cart++;
            }
        }
        for (JSONObject c : chat) {
            if (c.optString("id_user").equals(uid) && c.optString("dari").equals("c") && !c.optString("status_baca").equals("dibaca")) {
                pesanChat++;
            }
        }
        return obj("cart", arr(obj("total_cart", cart)), "chat", arr(obj("total_chat", pesanChat)),
                "notif", arr(obj("total_notif", notifUser(uid, false).size())));
    }

    // 3.3
    JSONObject popup() throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject p : list(seed.optJSONArray("popup"))) {
            data.put(obj("id_popup", p.optString("id_popup"), "id_aplikasi", toko.optString("r"),
                    "url_gambar_popup", p.optString("url_gambar_popup"), "data_popup", p.optJSONObject("data_popup")));
        }
        JSONArray brand = seed.optJSONArray("brand");
        return obj("data", data.length() == 0 ? arr(obj("status", "none")) : data,
                "brand", brand.length() == 0 ? arr(obj("status", "none")) : brand);
    }

    /** A tab's page: a card for each product the shop admin chose for it, from the product's current state. */
    JSONObject tampilan(String tipe) throws JSONException {
        JSONArray kartu = new JSONArray();
        for (String id : strings(seed.optJSONObject("tampilan").optJSONArray(String.valueOf(tipe)))) {
            JSONObject p = produk.get(id);
            if (p == null || p.optInt("dihapus") == 1
                    || (p.optInt("stok_barang") <= 0 && toko.optJSONObject("setting_aplikasi").optInt("show_empty_product") != 1)) {
                continue;
            }
            JSONObject asal = kota(kecamatan(origin(p.optString("id_origin")).optString("nomor_origin")).optString("city_id"));
            kartu.put(obj("id_barang", id, "nama_barang", p.optString("nama_barang"), "harga_barang", String.valueOf(p.optInt("harga_barang")),
                    "harga_asli", String.valueOf(p.optInt("harga_barang_asli")), "kondisi_barang", p.optString("kondisi_barang"),
                    "url_gambar_barang", gambar(p), "provinsi", provinsi(asal.optString("province_id")).optString("province"),
                    "grosir", jsonText(nonEmpty(p.optJSONArray("grosir")))));
        }
        return obj("data", kartu);
    }

    // 3.5
    JSONObject detailBarang(String id) throws JSONException {
        JSONObject p = produk.get(id);
        if (p == null) {
            return status("none");
        }
        JSONArray gambar = new JSONArray();
        for (String g : strings(p.optJSONArray("gambar"))) {
            gambar.put(obj("url_gambar_barang", url("/uploads/produk/" + g)));
        }
        JSONObject o = origin(p.optString("id_origin"));
        JSONArray ekspedisi = new JSONArray();
        for (String e : strings(o.optJSONArray("ekspedisi"))) {
            ekspedisi.put(obj("nama_ekspedisi", e, "delivery_setting", o.opt("delivery_setting"), "nomor_origin", o.optString("nomor_origin")));
        }
        JSONArray varian = varianApp(p);
        return obj("data", arr(obj("dihapus", p.optInt("dihapus"), "nama_barang", p.optString("nama_barang"),
                "harga_barang", String.valueOf(p.optInt("harga_barang")), "harga_barang_asli", String.valueOf(p.optInt("harga_barang_asli")),
                "kondisi_barang", p.optString("kondisi_barang"), "deskripsi_singkat", p.optString("deskripsi_singkat"),
                "deskripsi_panjang", p.optString("deskripsi_panjang"), "stok_barang", p.optInt("stok_barang"), "sku", p.optString("sku"),
                "merek", p.opt("merek"), "dalam_kotak", p.opt("dalam_kotak"), "warna", jsonText(nonEmpty(p.optJSONArray("warna"))),
                "ukuran", jsonText(nonEmpty(p.optJSONArray("ukuran"))), "berat", String.valueOf(p.optInt("berat")), "garansi", p.opt("garansi"),
                "tanggal", p.optString("tanggal"), "harga_grosir", jsonText(nonEmpty(p.optJSONArray("grosir"))),
                "setting_barang", jsonText(p.opt("setting_barang")), "id_origin", p.optString("id_origin"))),
                "gambar", gambar, "varian", varian == null ? arr(obj("status", "none")) : varian, "ekspedisi", ekspedisi);
    }

    static JSONArray nonEmpty(JSONArray a) throws JSONException {
        return a == null || a.length() == 0 ? null : a;
    }

    // 3.6 and the cart line delete
    JSONObject cart(JSONObject u, Map<String, String> f) throws JSONException {
        if (u == null || !u.optString("status_akun").equals("aktif")) {
            return status("cart", "gagal");
        }
        String uid = u.optString("id_user");
        if ("hapus".equals(f.get("aksi"))) {
            keranjang.removeIf(c -> c.optString("id_user").equals(uid) && c.optString("id_cart").equals(f.get("id_cart")));
            return status("cart", "ok");
        }
        JSONObject p = produk.get(f.get("id_barang"));
        String idVarian = f.containsKey("id_varian") && !"null".equals(f.get("id_varian")) ? f.get("id_varian") : "";
        if (p == null || p.optInt("dihapus") == 1 || (!idVarian.isEmpty() && varian(p, idVarian) == null) || stok(p, idVarian) <= 0) {
            return status("cart", "gagal");
        }
        String id = idCart(uid, p.optString("id_barang"), idVarian);
        JSONObject setting = p.optJSONObject("setting_barang");
        int minimal = Math.max(1, setting == null ? 1 : setting.optInt("min_beli", 1));
        int jumlah = f.containsKey("jumlah") ? Math.max(minimal, parseInt(f.get("jumlah"))) : minimal;
        for (JSONObject c : keranjang) {
            if (c.optString("id_cart").equals(id)) {
                c.put("jumlah", c.optInt("jumlah") + (f.containsKey("jumlah") ? jumlah : 1));
                if (f.containsKey("catatan")) {
                    c.put("catatan", f.get("catatan"));
                }
                return status("cart", "ok");
            }
        }
        keranjang.add(obj("id_cart", id, "id_user", uid, "id_barang", p.optString("id_barang"), "id_varian", idVarian,
                "jumlah", jumlah, "catatan", f.containsKey("catatan") ? f.get("catatan") : "", "data_opsi", "", "tanggal", waktu(0)));
        return status("cart", "ok");
    }

    // 3.7
    JSONObject getCart(String uid) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : keranjang) {
            JSONObject p = produk.get(c.optString("id_barang"));
            if (!c.optString("id_user").equals(uid) || p.optInt("dihapus") == 1) {
                continue;
            }
            JSONObject row = obj("id_cart", c.optString("id_cart"), "id_barang", p.optString("id_barang"), "jumlah_barang", c.optInt("jumlah"),
                    "tanggal", tampil(c.optString("tanggal")), "nama_barang", p.optString("nama_barang"),
                    "stok_barang", p.optInt("stok_barang"), "harga_barang", p.optInt("harga_barang"), "url_gambar_barang", gambar(p),
                    "catatan_cart", c.optString("catatan"), "harga_grosir", teksArray(p.optJSONArray("grosir")),
                    "warna", teksArray(p.optJSONArray("warna")), "ukuran", teksArray(p.optJSONArray("ukuran")),
                    "setting_barang", p.isNull("setting_barang") ? "" : p.get("setting_barang").toString(),
                    "id_varian", c.optString("id_varian"), "data_opsi", c.optString("data_opsi"));
            if (p.has("varian")) {
                row.put("varian", varianApp(p));
            }
            rows.add(row);
        }
        return data(rows);
    }

    // 3.8
    JSONObject simpanCart(String uid, Map<String, String> f) throws JSONException {
        boolean lanjut = true;
        for (JSONObject baris : list(new JSONArray(f.get("data_cart")))) {
            JSONObject c = null;
            for (JSONObject k : keranjang) {
                if (k.optString("id_user").equals(uid) && k.optString("id_cart").equals(baris.optString("id_cart"))) {
                    c = k;
                }
            }
            if (c == null) {
                continue;
            }
            c.put("catatan", baris.optString("catatan"));
            c.put("jumlah", Math.max(1, parseInt(baris.optString("jumlah"))));
            if (baris.has("id_varian")) {
                c.put("id_varian", baris.optString("id_varian"));
            }
            if (baris.has("opsi")) {
                c.put("data_opsi", baris.optString("opsi"));
            }
            if (baris.has("id_baru")) {
                String baru = baris.optString("id_baru");
                JSONObject ada = null;
                for (JSONObject k : keranjang) {
                    if (k.optString("id_cart").equals(baru)) {
                        ada = k;
                    }
                }
                if (ada != null && ada != c) {
                    ada.put("jumlah", ada.optInt("jumlah") + c.optInt("jumlah"));
                    keranjang.remove(c);
                    c = ada;
                } else {
                    c.put("id_cart", baru);
                }
            }
            JSONObject p = produk.get(c.optString("id_barang"));
            JSONObject setting = p.optJSONObject("setting_barang");
            JSONObject digital = setting == null ? null : setting.optJSONObject("digital");
            if (c.optInt("jumlah") > stok(p, c.optString("id_varian")) || c.optInt("jumlah") < (setting == null ? 1 : setting.optInt("min_beli", 1))
                    || (digital != null && digital.optBoolean("wajib_isi") && c.optString("catatan").trim().isEmpty())) {
                lanjut = false;
            }
        }
        return status(lanjut ? "lanjut_konfirmasi" : "stok_kurang");
    }

    JSONArray daftarRekening(String bankPesanan) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> rek = list(seed.optJSONArray("rekening"));
        rek.sort((a, b) -> Boolean.compare(!a.optString("nama_bank").equals(bankPesanan), !b.optString("nama_bank").equals(bankPesanan)));
        for (JSONObject r : rek) {
            out.put(obj("nama_bank", r.optString("nama_bank") + " " + r.optString("nomor_rekening") + " a.n. " + r.optString("atas_nama")));
        }
        return out;
    }

    // 3.9
    JSONObject konfirmasiPembayaran(String uid, Map<String, String> f) throws JSONException {
        if ("simpan".equals(f.get("request"))) {
            JSONObject o = pesanan.get(f.get("nomor_pembayaran"));
            if (o != null && o.optString("id_user").equals(uid) && o.optString("status_bayar").equals("pending")
                    && !isBlank(f.get("nama_pengirim")) && !isBlank(f.get("bank_tujuan"))) {
                konfirmasi.add(obj("nomor_pembayaran", o.optString("nomor_pembayaran"), "nama_pengirim", f.get("nama_pengirim"),
                        "bank_tujuan", f.get("bank_tujuan"), "url_path", f.get("url_path"), "tanggal", f.get("tanggal"), "waktu", waktu(0)));
                o.put("status_bayar", "di konfirmasi");
                return status("ok");
            }
            return obj("data", daftarRekening(o == null ? "" : o.optString("nama_bank")));
        }
        return obj("data", daftarRekening(String.valueOf(f.get("nama_bank"))));
    }

    static boolean isBlank(String s) throws JSONException {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    // 3.11 and the favourite delete
    JSONObject favorite(String uid, Map<String, String> f) throws JSONException {
        if ("get".equals(f.get("aksi"))) {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = favorit.size() - 1; i >= 0; i--) {
                JSONObject fav = favorit.get(i);
                JSONObject p = produk.get(fav.optString("id_barang"));
                if (!fav.optString("id_user").equals(uid) || p.optInt("dihapus") == 1) {
                    continue;
                }
                JSONObject row = obj("id_favorit", fav.optString("id_favorit"), "id_barang", p.optString("id_barang"),
                        "nama_barang", p.optString("nama_barang"), "harga_barang", String.valueOf(p.optInt("harga_barang")),
                        "kondisi_barang", p.optString("kondisi_barang"), "url_gambar_barang", gambar(p),
                        "berat", String.valueOf(p.optInt("berat")), "stok_barang", p.optInt("stok_barang"),
                        "warna", p.optJSONArray("warna").toString(), "ukuran", p.optJSONArray("ukuran").toString(),
                        "setting_barang", p.isNull("setting_barang") ? "" : p.get("setting_barang").toString());
                if (p.has("varian")) {
                    row.put("varian", varianApp(p));
                }
                rows.add(row);
            }
            return data(rows);
        }
        if (!user.containsKey(uid) || !produk.containsKey(f.get("id_barang"))) {
            return status("gagal");
        }
        for (JSONObject fav : favorit) {
            if (fav.optString("id_user").equals(uid) && fav.optString("id_barang").equals(f.get("id_barang"))) {
                if ("hapus".equals(f.get("aksi"))) {
                    favorit.remove(fav);
                    return status("ok");
                }
                return status("duplikat");
            }
        }
        if ("hapus".equals(f.get("aksi"))) {
            return status("gagal");
        }
        favorit.add(obj("id_favorit", String.valueOf(nomor++), "id_user", uid, "id_barang", f.get("id_barang")));
        return status("ok");
    }

    List<JSONObject> notifUser(String uid, boolean sudah) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        List<String> baca = dibaca.getOrDefault(uid, new ArrayList<>());
        for (JSONObject n : list(seed.optJSONArray("notifikasi"))) {
            String untuk = n.optString("untuk");
            if ((untuk.equals("semua") || untuk.equals(uid)) && baca.contains(n.optString("id_notifikasi")) == sudah && user.containsKey(uid)) {
                rows.add(n);
            }
        }
        rows.sort((a, b) -> b.optString("tanggal").compareTo(a.optString("tanggal")));
        return rows;
    }

    // 3.12
    JSONObject notif(String uid, Map<String, String> f) throws JSONException {
        if (f.containsKey("id_notifikasi")) {
            JSONObject n = cari(seed.optJSONArray("notifikasi"), "id_notifikasi", f.get("id_notifikasi"));
            if (n == null) {
                return status("none");
            }
            if (user.containsKey(uid)) {
                dibaca.computeIfAbsent(uid, k -> new ArrayList<>()).remove(n.optString("id_notifikasi"));
                dibaca.get(uid).add(n.optString("id_notifikasi"));
            }
            return obj("data", arr(obj("tipe_tujuan", n.optString("tipe_tujuan"), "tujuan", n.optString("tujuan"),
                    "judul_notif", n.optString("judul_notif"), "isi_notif", n.optString("isi_notif"))));
        }
        List<JSONObject> semua = notifUser(uid, !"belum_dibaca".equals(f.get("status")));
        int sort = parseInt(f.get("sort"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = sort; i < Math.min(sort + 8, semua.size()); i++) {
            JSONObject n = semua.get(i);
            rows.add(obj("id_notifikasi", n.optString("id_notifikasi"), "judul_notif", n.optString("judul_notif"),
                    "isi_notif", n.optString("isi_notif"), "tipe_tujuan", n.optString("tipe_tujuan"), "tujuan", n.optString("tujuan"),
                    "tanggal", tampil(n.optString("tanggal"))));
        }
        return data(rows);
    }

    // 3.13
    JSONObject rekening(String uid, Map<String, String> f) throws JSONException {
        JSONArray rek = seed.optJSONArray("rekening");
        JSONObject out = obj("rekening", rek.length() == 0 ? arr(obj("status", "none")) : rek);
        if (f.containsKey("batasi")) {
            boolean ada = false;
            for (JSONObject t : topup) {
                ada |= t.optString("id_user").equals(uid) && t.optString("status").equals("pending");
            }
            out.put("batas", arr(obj("status", ada ? "block" : "ok")));
        }
        return out;
    }

    // 3.14
    JSONObject simpanTopup(String uid, Map<String, String> f) throws JSONException {
        int jumlah = parseInt(f.get("jumlah"));
        JSONObject lanjutan = setelanLanjutan();
        boolean pending = false;
        for (JSONObject t : topup) {
            pending |= t.optString("id_user").equals(uid) && t.optString("status").equals("pending");
        }
        if (!user.containsKey(uid) || jumlah <= 0 || (lanjutan.optBoolean("wajib_topup_pic") && isBlank(f.get("url_topup")))
                || (lanjutan.optBoolean("batasi_topup") && pending)) {
            return status("gagal");
        }
        topup.add(obj("id_user", uid, "jumlah", jumlah, "kode_unik", parseInt(f.get("kode_unik_topup")),
                "url_topup", f.get("url_topup"), "status", "pending", "waktu", waktu(0)));
        return status("ok");
    }

    JSONObject alamatUtama(String uid) throws JSONException {
        for (JSONObject a : alamat) {
            if (a.optString("id_user").equals(uid) && a.optBoolean("utama")) {
                return a;
            }
        }
        return null;
    }

    // 3.15 and the address changes
    JSONObject alamat(String uid, Map<String, String> f) throws JSONException {
        String aksi = String.valueOf(f.get("aksi"));
        JSONObject a = null;
        for (JSONObject x : alamat) {
            if (x.optString("id_user").equals(uid) && String.valueOf(x.optInt("id_alamat")).equals(f.get("id_alamat"))) {
                a = x;
            }
        }
        switch (aksi) {
            case "hapus":
                if (a == null) {
                    return status("gagal");
                }
                for (JSONObject o : pesanan.values()) {
                    if (o.optString("id_user").equals(uid) && o.optInt("id_alamat", -1) == a.optInt("id_alamat") && !selesai(o)) {
                        return status("duplikat");
                    }
                }
                alamat.remove(a);
                if (a.optBoolean("utama")) {
                    for (JSONObject x : alamat) {
                        if (x.optString("id_user").equals(uid)) {
                            x.put("utama", true);
                            break;
                        }
                    }
                }
                return status("ok");
            case "utama":
                if (a == null) {
                    return status("gagal");
                }
                for (JSONObject x : alamat) {
                    if (x.optString("id_user").equals(uid)) {
                        x.put("utama", x == a);
                    }
                }
                return status("ok");
            case "tambah":
                JSONObject k = kecamatan(f.get("id_kecamatan"));
                if (!user.containsKey(uid) || k == null || isBlank(f.get("nama_penerima")) || isBlank(f.get("nomor_telepon")) || isBlank(f.get("alamat_lengkap"))) {
                    return status("gagal");
                }
                alamat.add(obj("id_alamat", nomor++, "id_user", uid, "id_kecamatan", k.optString("subdistrict_id"),
                        "kode_pos", isBlank(f.get("kode_pos")) ? k.optString("kode_pos") : f.get("kode_pos"),
                        "alamat_lengkap", f.get("alamat_lengkap"), "nama_penerima", f.get("nama_penerima"),
                        "nomor_telepon", f.get("nomor_telepon"), "utama", alamatUtama(uid) == null));
                return status("ok");
            default:
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject x : alamat) {
                    if (!x.optString("id_user").equals(uid)) {
                        continue;
                    }
                    JSONObject kc = kecamatan(x.optString("id_kecamatan"));
                    JSONObject c = kota(kc.optString("city_id"));
                    JSONObject row = obj("id_alamat", x.optInt("id_alamat"), "kecamatan", kc.optString("subdistrict_name"),
                            "kota", c.optString("city_name"), "provinsi", provinsi(c.optString("province_id")).optString("province"),
                            "kode_pos", x.optString("kode_pos"), "alamat_lengkap", x.optString("alamat_lengkap"),
                            "nama_penerima", x.optString("nama_penerima"), "nomor_telepon", x.optString("nomor_telepon"),
                            "default_ekspedisi", x.optBoolean("utama") ? 1 : 0);
                    rows.add(x.optBoolean("utama") ? 0 : rows.size(), row);
                }
                return data(rows);
        }
    }

    // 3.16
    JSONObject infoAkun(JSONObject u, Map<String, String> f) throws JSONException {
        if (u == null) {
            return status("failed");
        }
        if ("ya".equals(f.get("simpan"))) {
            for (String k : new String[]{"nama_user", "tanggal_lahir", "jenis_kelamin", "nomor_telepon"}) {
                if (isBlank(f.get(k))) {
                    return status("failed");
                }
            }
            if (u.optString("no_valid").equals("2") && !f.get("nomor_telepon").equals(u.optString("nomor_telepon"))) {
                return status("failed");
            }
            for (String k : new String[]{"nama_user", "tanggal_lahir", "jenis_kelamin", "nomor_telepon"}) {
                u.put(k, f.get(k));
            }
            if (!isBlank(f.get("url_path"))) {
                u.put("foto_profil", f.get("url_path"));
            }
            return status("ok");
        }
        return obj("data", arr(obj("nama_user", u.optString("nama_user"), "nomor_telepon", u.optString("nomor_telepon"),
                "email_user", u.optString("email_user"), "tanggal_lahir", u.opt("tanggal_lahir"), "jenis_kelamin", u.optString("jenis_kelamin"),
                "foto_profil", u.isNull("foto_profil") ? "" : u.optString("foto_profil"))));
    }

    // 3.18
    JSONObject chat(JSONObject u, Map<String, String> f) throws JSONException {
        String uid = u == null ? "none" : u.optString("id_user");
        String idBarang = f.get("id_barang");
        List<JSONObject> percakapan = new ArrayList<>();
        for (JSONObject c : chat) {
            if (c.optString("id_user").equals(uid) && c.optString("id_barang").equals(idBarang)) {
                percakapan.add(c);
            }
        }
        String r = toko.optString("r");
        if (f.containsKey("pesan_teks")) {
            if (u == null || !u.optString("token").equals(f.get("cif73ks")) || isBlank(f.get("pesan_teks"))) {
                return status("chat", "gagal");
            }
            chat.add(obj("id_user", uid, "id_barang", idBarang, "dari", "u", "pesan_teks", f.get("pesan_teks"), "tanggal", waktu(0),
                    "status_baca", "dikirim", "urut", nomor++));
            return status("chat", "ok");
        }
        if (f.containsKey("update")) {
            for (int i = percakapan.size() - 1; i >= 0; i--) {
                JSONObject c = percakapan.get(i);
                if (c.optString("dari").equals("c")) {
                    c.put("status_baca", "dibaca");
                    return obj("pesan_teks", c.optString("pesan_teks"), "status_baca", "dibaca", "total_pesan", percakapan.size());
                }
            }
            return obj("status", "none");
        }
        int sort = parseInt(f.get("sort"));
        int akhir = percakapan.size() - sort;
        List<JSONObject> rows = new ArrayList<>();
        for (int i = Math.max(0, akhir - 30); i < akhir; i++) {
            JSONObject c = percakapan.get(i);
            if (c.optString("dari").equals("c")) {
                c.put("status_baca", "dibaca");
            }
            JSONObject row = obj("no_identifikasi_pesan", r + ":" + uid, "pesan_teks", c.optString("pesan_teks"),
                    "dari", c.optString("dari").equals("u") ? "u" + uid : "c" + r, "tanggal_pesan", c.optString("tanggal"),
                    "status_baca", c.optString("status_baca"), "total_pesan", percakapan.size());
            if (c.optBoolean("gambar")) {
                row.put("tipe", "gambar");
            }
            rows.add(row);
        }
        return data(rows);
    }

    // 3.19 and the chat list
    JSONObject chatBarang(String uid, Map<String, String> f) throws JSONException {
        if ("hapus".equals(f.get("aksi"))) {
            boolean ada = chat.removeIf(c -> c.optString("id_user").equals(uid) && c.optString("id_barang").equals(f.get("id_barang")));
            return status("chat", ada ? "ok" : "gagal");
        }
        Map<String, JSONObject> terakhir = new LinkedHashMap<>();
        Map<String, Integer> belum = new HashMap<>();
        for (JSONObject c : chat) {
            if (c.optString("id_user").equals(uid)) {
                terakhir.remove(c.optString("id_barang"));
                terakhir.put(c.optString("id_barang"), c);
                if (c.optString("dari").equals("c") && !c.optString("status_baca").equals("dibaca")) {
                    belum.merge(c.optString("id_barang"), 1, Integer::sum);
                }
            }
        }
        JSONArray rows = new JSONArray();
        List<String> ids = new ArrayList<>(terakhir.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            JSONObject c = terakhir.get(ids.get(i));
            JSONObject p = produk.get(ids.get(i));
            rows.put(obj("id_barang", ids.get(i), "nama_barang", p == null ? "Chat ke Admin" : p.optString("nama_barang"),
                    "pesan_teks", c.optString("pesan_teks"), "tanggal_pesan", c.optString("tanggal"), "belum_dibaca", belum.getOrDefault(ids.get(i), 0)));
        }
        return rows.length() == 0 ? status("chat", "none") : obj("chat", rows);
    }

    // 3.20
    JSONObject chatGambar(String uid, Map<String, String> f) throws JSONException {
        String path = "/uploads/chat/" + f.get("nama_file");
        if (!user.containsKey(uid) || !upload.containsKey(path)) {
            return status("chat", "gagal");
        }
        chat.add(obj("id_user", uid, "id_barang", f.get("id_barang"), "dari", "u", "pesan_teks", url(path), "tanggal", waktu(0),
                "status_baca", "dikirim", "gambar", true, "urut", nomor++));
        return status("chat", "ok");
    }

    // 3.21
    JSONObject dataVerif(JSONObject u) throws JSONException {
        JSONObject setelan = toko.optJSONObject("setting_aplikasi");
        return obj("setting_aplikasi", obj("verif_hp", setelan.optBoolean("verif_hp")), "status_premium", toko.optString("status_premium"),
                "status_referral", seed.optJSONObject("referral").optBoolean("aktif") ? "aktif" : "tidak_aktif",
                "no_valid", u == null ? "0" : u.optString("no_valid"), "hp", u == null ? "" : u.optString("nomor_telepon"));
    }

    // 3.22
    JSONObject simpanVerif(JSONObject u, Map<String, String> f) throws JSONException {
        JSONObject out = new JSONObject();
        if (u == null) {
            return out.put("verifikasi_hp", "gagal");
        }
        String hp = String.valueOf(f.get("nomor_hp")).replaceAll("[^0-9]", "");
        boolean dipakai = false;
        for (JSONObject lain : user.values()) {
            dipakai |= lain != u && lain.optString("no_valid").equals("2") && lain.optString("nomor_telepon").replaceAll("[^0-9]", "").equals(hp);
        }
        if (hp.length() < 10 || dipakai) {
            out.put("verifikasi_hp", "gagal");
        } else if (f.containsKey("verify") && !f.get("verify").equals(toko.optString("web_client_id"))) {
            out.put("verifikasi_hp", "gagalid");
        } else {
            u.put("nomor_telepon", f.get("nomor_hp"));
            u.put("no_valid", f.containsKey("verify") ? "2" : "0");
            out.put("verifikasi_hp", "ok");
        }
        if (!isBlank(f.get("kode_referral"))) {
            JSONObject upline = null;
            for (JSONObject lain : user.values()) {
                if (lain != u && lain.optString("status_referral").equals("2") && f.get("kode_referral").equalsIgnoreCase(lain.optString("kode_referral"))) {
                    upline = lain;
                }
            }
            boolean sudah = false;
            for (JSONObject lain : user.values()) {
                sudah |= f.get("id_android") != null && f.get("id_android").equals(lain.optString("id_android", null));
            }
            if (upline == null) {
                out.put("status_referral", "invalid_ref");
            } else if (sudah) {
                out.put("status_referral", "duplikat");
            } else {
                u.put("upline", upline.optString("kode_referral"));
                u.put("id_android", f.get("id_android"));
                out.put("status_referral", "ok");
            }
        }
        return out;
    }

    boolean selesai(JSONObject o) throws JSONException {
        for (JSONObject k : list(o.optJSONArray("kiriman"))) {
            if (!k.optString("status_pengiriman").equals("selesai")) {
                return false;
            }
        }
        return true;
    }

    String statusKirim(JSONObject o) throws JSONException {
        return o.optJSONArray("kiriman").optJSONObject(0).optString("status_pengiriman");
    }

    // 3.23
    JSONObject akun(JSONObject u) throws JSONException {
        if (u == null) {
            return obj("data", arr(obj("nama_user", null)));
        }
        int invoice = 0, dikirim = 0, sukses = 0;
        for (JSONObject o : pesanan.values()) {
            if (!o.optString("id_user").equals(u.optString("id_user"))) {
                continue;
            }
            if (o.optString("status_bayar").equals("pending")) {
                invoice++;
            } else if (statusKirim(o).equals("dikirim")) {
                dikirim++;
            } else if (statusKirim(o).equals("selesai") && !o.optString("status_bayar").equals("di batalkan")) {
                sukses++;
            }
        }
        return obj("data", arr(obj("nama_user", u.optString("nama_user"), "invoice", String.valueOf(invoice), "dikirim", String.valueOf(dikirim),
                "sukses", String.valueOf(sukses), "foto_profil", u.opt("foto_profil"), "nomor_telepon", u.optString("nomor_telepon"),
                "status_akun", u.optString("status_akun"), "status_email", u.optString("status_email"), "no_valid", u.optString("no_valid"))));
    }

    // 3.25, 3.26
    JSONObject lokasi(String jenis, String induk, String id, String idKey, String namaKey) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list(seed.optJSONArray(jenis))) {
            if (o.optString(induk).equals(id)) {
                rows.add(obj(idKey, o.optString(idKey), namaKey, o.optString(namaKey)));
            }
        }
        rows.sort((a, b) -> a.optString(namaKey).compareTo(b.optString(namaKey)));
        return obj("rajaongkir", obj("results", new JSONArray(rows)));
    }

    // 3.27
    JSONObject ongkir(Map<String, String> f) throws JSONException {
        JSONObject tujuan = kecamatan(f.get("nomor_destinasi"));
        JSONObject asal = kecamatan(f.get("nomor_origin"));
        JSONObject origin = origin(f.get("id_origin"));
        if (tujuan == null || asal == null || origin == null) {
            return obj("status", "gagal");
        }
        int kg = Math.max(1, (int) Math.ceil(parseInt(f.get("berat")) / 1000.0));
        String zona = asal.optString("city_id").equals(tujuan.optString("city_id")) ? "kota"
                : kota(asal.optString("city_id")).optString("province_id").equals(kota(tujuan.optString("city_id")).optString("province_id")) ? "provinsi" : "lain";
        Map<String, JSONArray> perKurir = new LinkedHashMap<>();
        boolean kurirToko = false;
        for (String e : strings(origin.optJSONArray("ekspedisi"))) {
            if (e.equals("KOSTUM")) {
                kurirToko = true;
                continue;
            }
            for (JSONObject l : list(seed.optJSONArray("layanan_kurir"))) {
                if (l.optString("code").equalsIgnoreCase(e)) {
                    perKurir.computeIfAbsent(l.optString("code"), k -> new JSONArray()).put(obj("service", l.optString("service"),
                            "cost", arr(obj("value", l.optJSONObject("per_kg").optInt(zona) * kg, "etd", l.optString("etd")))));
                }
            }
        }
        if (perKurir.isEmpty() && !kurirToko) {
            return obj("status", "gagal");
        }
        JSONArray results = new JSONArray();
        for (Map.Entry<String, JSONArray> e : perKurir.entrySet()) {
            results.put(obj("code", e.getKey(), "costs", e.getValue()));
        }
        JSONObject toko = seed.optJSONObject("kurir_toko");
        return obj("rajaongkir", obj("results", results),
                "data_jne", obj("setting_jne", seed.optJSONObject("filter_layanan").optJSONObject("jne")).toString(),
                "kostum", kurirToko ? obj("nama_kostum_ekspedisi", toko.optString("nama"), "harga_kostum_ongkir",
                        String.valueOf(toko.optInt("per_kg") * kg)).toString() : "none");
    }

    int totalTransaksi(String uid, String idBarang) throws JSONException {
        int n = 0;
        for (JSONObject o : pesanan.values()) {
            if (!o.optString("id_user").equals(uid) || o.optString("status_bayar").equals("di batalkan")) {
                continue;
            }
            for (JSONObject k : list(o.optJSONArray("kiriman"))) {
                String s = k.optString("status_pengiriman");
                for (JSONObject i : list(k.optJSONArray("item"))) {
                    if (i.optString("id_barang").equals(idBarang) && (s.equals("diterima") || s.equals("selesai"))) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    JSONObject ulasanDari(String uid, String idBarang) throws JSONException {
        for (JSONObject r : ulasan) {
            if (r.optString("id_user").equals(uid) && r.optString("id_barang").equals(idBarang)) {
                return r;
            }
        }
        return null;
    }

    JSONObject ulasanApp(JSONObject r) throws JSONException {
        JSONObject u = user.get(r.optString("id_user"));
        return obj("id_ulasan", r.optString("id_ulasan"), "isi_ulasan", r.optString("isi_ulasan"), "tanggal_ulasan", tampil(r.optString("tanggal")),
                "url_gambar_ulasan", r.opt("url_gambar_ulasan"), "nama_user", u.optString("nama_user"), "foto_profil", u.opt("foto_profil"),
                "anonim", r.optString("anonim"), "rating", r.optInt("rating"), "balasan_admin", r.opt("balasan_admin"));
    }

    List<JSONObject> ulasanBarang(String idBarang) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : ulasan) {
            if (r.optString("id_barang").equals(idBarang)) {
                rows.add(0, r);
            }
        }
        rows.sort((a, b) -> b.optString("tanggal").compareTo(a.optString("tanggal")));
        return rows;
    }

    JSONObject totalRating(List<JSONObject> rows) throws JSONException {
        int[] n = new int[6];
        for (JSONObject r : rows) {
            n[r.optInt("rating")]++;
        }
        return obj("ra5", n[5], "ra4", n[4], "ra3", n[3], "ra2", n[2], "ra1", n[1]);
    }

    // 3.28
    JSONObject ulasanProduk(JSONObject u, String idBarang) throws JSONException {
        List<JSONObject> rows = ulasanBarang(idBarang);
        Object saya = "none";
        if (u != null) {
            JSONObject r = ulasanDari(u.optString("id_user"), idBarang);
            JSONObject s = r == null ? new JSONObject() : ulasanApp(r);
            s.put("total_transaksi", totalTransaksi(u.optString("id_user"), idBarang));
            s.put("rating", r == null ? JSONObject.NULL : r.optInt("rating"));
            saya = s;
        }
        JSONArray semua = new JSONArray();
        for (int i = 0; i < Math.min(5, rows.size()); i++) {
            semua.put(ulasanApp(rows.get(i)));
        }
        return obj("ulasan_saya", saya, "total_rating", totalRating(rows), "semua_ulasan", semua.length() == 0 ? "none" : semua);
    }

    // 3.29
    JSONObject semuaUlasan(String idBarang, int sort) throws JSONException {
        List<JSONObject> rows = ulasanBarang(idBarang);
        JSONArray page = new JSONArray();
        for (int i = sort; i < Math.min(sort + 10, rows.size()); i++) {
            page.put(ulasanApp(rows.get(i)));
        }
        return obj("total_rating", totalRating(rows), "semua_ulasan", page.length() == 0 ? "none" : page);
    }

    // 3.30
    JSONObject getUlasan(String uid, Map<String, String> f) throws JSONException {
        List<String> ids = new ArrayList<>();
        if (!isBlank(f.get("id_barang"))) {
            if (totalTransaksi(uid, f.get("id_barang")) > 0 || ulasanDari(uid, f.get("id_barang")) != null) {
                ids.add(f.get("id_barang"));
            }
        } else {
            JSONObject o = pesanan.get(f.get("nomor_pembayaran"));
            if (o != null && o.optString("id_user").equals(uid)) {
                for (JSONObject k : list(o.optJSONArray("kiriman"))) {
                    String s = k.optString("status_pengiriman");
                    for (JSONObject i : list(k.optJSONArray("item"))) {
                        if ((s.equals("diterima") || s.equals("selesai")) && !ids.contains(i.optString("id_barang"))) {
                            ids.add(i.optString("id_barang"));
                        }
                    }
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (String id : ids) {
            JSONObject p = produk.get(id);
            JSONObject r = ulasanDari(uid, id);
            rows.put(obj("id_barang", id, "nama_barang", p.optString("nama_barang"), "url_gambar_barang", gambar(p),
                    "rating", r == null ? null : r.optInt("rating"), "url_gambar_ulasan", r == null || r.isNull("url_gambar_ulasan") ? "" : r.optString("url_gambar_ulasan"),
                    "isi_ulasan", r == null ? null : r.optString("isi_ulasan"), "anonim", r == null ? null : parseInt(r.optString("anonim"))));
        }
        return obj("data_barang", rows.length() == 0 ? "none" : rows);
    }

    // 3.31
    JSONObject setUlasan(String uid, Map<String, String> f) throws JSONException {
        String idBarang = f.get("id_barang");
        int rating = parseInt(f.get("rating"));
        JSONObject r = ulasanDari(uid, idBarang);
        if (!user.containsKey(uid) || rating < 1 || rating > 5 || (r == null && totalTransaksi(uid, idBarang) == 0)) {
            return status("gagal");
        }
        if (r == null) {
            r = obj("id_ulasan", String.valueOf(nomor++), "id_user", uid, "id_barang", idBarang, "balasan_admin", null);
            ulasan.add(r);
        }
        r.put("rating", rating);
        r.put("anonim", "1".equals(f.get("anonim")) ? "1" : "0");
        r.put("isi_ulasan", f.containsKey("ulasan") ? f.get("ulasan") : "");
        r.put("url_gambar_ulasan", isBlank(f.get("path_gambar")) ? JSONObject.NULL : f.get("path_gambar"));
        r.put("tanggal", waktu(0));
        return status("ok");
    }

    JSONObject testimoniDari(String uid) throws JSONException {
        for (JSONObject t : testimoni) {
            if (t.optString("id_user").equals(uid)) {
                return t;
            }
        }
        return null;
    }

    // 3.32
    JSONObject semuaTestimoni(int sort) throws JSONException {
        List<JSONObject> rows = new ArrayList<>(testimoni);
        rows.sort((a, b) -> b.optString("tanggal").compareTo(a.optString("tanggal")));
        JSONArray page = new JSONArray();
        for (int i = sort; i < Math.min(sort + 10, rows.size()); i++) {
            JSONObject t = rows.get(i);
            JSONObject u = user.get(t.optString("id_user"));
            page.put(obj("id_user", u.optString("id_user"), "tanggal_testimoni", tampil(t.optString("tanggal")), "isi_testimoni", t.optString("isi_testimoni"),
                    "tingkat_kepuasan", t.optString("tingkat_kepuasan"), "url_gambar_testimoni", t.opt("url_gambar_testimoni"),
                    "nama_user", u.optString("nama_user"), "foto_profil", u.opt("foto_profil")));
        }
        return obj("data", page.length() == 0 ? "none" : page);
    }

    // 3.34
    JSONObject setTestimoni(JSONObject u, Map<String, String> f) throws JSONException {
        String isi = String.valueOf(f.get("testimoni")).trim();
        String puas = f.get("tingkat_kepuasan");
        if (u == null || testimoniDari(u.optString("id_user")) != null || isi.length() < 40 || !("puas".equals(puas) || "kurang_puas".equals(puas))) {
            return status("gagal");
        }
        testimoni.add(obj("id_user", u.optString("id_user"), "isi_testimoni", isi, "tingkat_kepuasan", puas,
                "url_gambar_testimoni", isBlank(f.get("path_gambar")) ? null : f.get("path_gambar"), "tanggal", waktu(0)));
        return status("ok");
    }

    List<JSONObject> downline(JSONObject u) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        String kode = jsonText(u.opt("kode_referral"));
        for (JSONObject lain : user.values()) {
            if (kode != null && kode.length() > 0 && kode.equals(lain.optString("upline"))) {
                rows.add(0, lain);
            }
        }
        return rows;
    }

    int transaksiSelesai(String uid) throws JSONException {
        int n = 0;
        for (JSONObject o : pesanan.values()) {
            if (o.optString("id_user").equals(uid) && selesai(o) && !o.optString("status_bayar").equals("di batalkan")) {
                n++;
            }
        }
        return n;
    }

    // 3.35
    JSONObject referralInfo(JSONObject u) throws JSONException {
        JSONObject ref = seed.optJSONObject("referral");
        if (!ref.optBoolean("aktif") || u == null) {
            return obj("setting_app", obj("status", "none"), "setting_user", new JSONObject(), "batasan_ref", "none");
        }
        return obj("setting_app", obj("status", "ok", "status_referral", "aktif", "tipe_daftar", ref.optString("tipe_daftar"),
                "max_downline", ref.optInt("max_downline"), "min_transaksi", ref.optInt("min_transaksi"), "kostum_nama", ref.optString("kostum_nama")),
                "setting_user", obj("status_akun", u.optString("status_akun"), "kode_referral", u.opt("kode_referral"),
                        "status_referral", u.optString("status_referral")),
                "batasan_ref", obj("total_riwayat", downline(u).size(), "total_transaksi", transaksiSelesai(u.optString("id_user"))));
    }

    // 3.36
    JSONObject setReferral(JSONObject u) throws JSONException {
        JSONObject ref = seed.optJSONObject("referral");
        if (u == null || !ref.optBoolean("aktif") || ref.optString("tipe_daftar").equals("pilih_sendiri") || !u.optString("status_akun").equals("aktif")) {
            return status("gagal");
        }
        if (ref.optString("tipe_daftar").equals("otomatis")) {
            u.put("status_referral", "2");
            u.put("kode_referral", (u.optString("nama_user").replaceAll("[^A-Za-z]", "") + u.optString("id_user")).toUpperCase());
        } else {
            u.put("status_referral", "1");
        }
        return status("ok");
    }

    // 3.37
    JSONObject kostumRef(JSONObject u, String kode) throws JSONException {
        if (u == null || !u.optString("status_referral").equals("2") || !seed.optJSONObject("referral").optString("kostum_nama").equals("1")
                || kode == null || kode.length() < 3) {
            return status("gagal");
        }
        for (JSONObject lain : user.values()) {
            if (lain != u && kode.equalsIgnoreCase(lain.optString("kode_referral"))) {
                return status("duplikat");
            }
        }
        for (JSONObject lain : downline(u)) {
            lain.put("upline", kode.toUpperCase());
        }
        u.put("kode_referral", kode.toUpperCase());
        return status("ok");
    }

    // 3.38
    JSONObject riwayatReferral(JSONObject u) throws JSONException {
        if (u == null) {
            return status("none");
        }
        int min = seed.optJSONObject("referral").optInt("min_transaksi");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : downline(u)) {
            int butuh = d.optString("status_email").equals("0") ? 1 : transaksiSelesai(u.optString("id_user")) < min ? 3 : 0;
            rows.add(obj("nama_user", d.optString("nama_user"), "tanggal_daftar", tampil(d.optString("tanggal_daftar")),
                    "hasil_komisi_upline", String.valueOf(seed.optJSONObject("referral").optInt("komisi")), "butuh_konfirmasi", butuh));
        }
        return data(rows);
    }

    // 3.39
    JSONObject listTransaksi(String uid) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : pesanan.values()) {
            if (!o.optString("id_user").equals(uid)) {
                continue;
            }
            int item = 0;
            JSONObject pertama = null;
            for (JSONObject k : list(o.optJSONArray("kiriman"))) {
                for (JSONObject i : list(k.optJSONArray("item"))) {
                    item++;
                    pertama = pertama == null ? i : pertama;
                }
            }
            JSONObject p = produk.get(pertama.optString("id_barang"));
            rows.add(obj("nama_barang", p.optString("nama_barang"), "nomor_pembayaran", o.optString("nomor_pembayaran"), "total", String.valueOf(item),
                    "url_gambar_barang", gambar(p), "status_bayar", o.optString("status_bayar"), "status_pengiriman", statusKirim(o), "tanggal", o.optString("tanggal")));
        }
        rows.sort((a, b) -> b.optString("tanggal").compareTo(a.optString("tanggal")));
        return data(rows);
    }

    // 3.40
    JSONObject detailPesanan(String uid, String nomorPembayaran) throws JSONException {
        JSONObject o = pesanan.get(nomorPembayaran);
        if (o == null || (user.containsKey(uid) && !o.optString("id_user").equals(uid))) {
            return status("transaksi", "none");
        }
        JSONArray rows = new JSONArray(), cashback = new JSONArray();
        JSONObject a = o.optJSONObject("alamat");
        JSONObject setting;
        for (JSONObject k : list(o.optJSONArray("kiriman"))) {
            for (JSONObject i : list(k.optJSONArray("item"))) {
                JSONObject p = produk.get(i.optString("id_barang"));
                int total = hargaGrosir(p, i.optString("id_varian"), i.optInt("jumlah")) * i.optInt("jumlah");
                rows.put(obj("id_transaksi", i.optString("id_transaksi"), "nomor_keranjang", k.optString("nomor_keranjang"),
                        "nomor_pembayaran", nomorPembayaran, "ongkos_kirim", k.optInt("ongkos_kirim"), "ekspedisi", k.optString("ekspedisi"),
                        "nama_barang", p.optString("nama_barang"), "jumlah_barang", String.valueOf(i.optInt("jumlah")), "harga_barang", total,
                        "url_gambar_barang", gambar(p), "id_barang", p.optString("id_barang"), "catatan", i.optString("catatan"),
                        "nama_pengirim", a.optString("nama_penerima"), "provinsi", a.optString("provinsi"), "kota", a.optString("kota"),
                        "kode_pos", a.optString("kode_pos"), "no_hp", a.optString("nomor_telepon"), "nomor_resi", k.optString("nomor_resi"),
                        "status_pengiriman", k.optString("status_pengiriman"), "dihapus", p.optInt("dihapus"), "delivery_data", "",
                        "data_dropship", o.isNull("dropship") ? "" : o.get("dropship").toString(), "nama_bank", o.optString("nama_bank"),
                        "otomatis", o.optInt("otomatis"), "potongan", o.optInt("potongan"), "tanggal", o.optString("tanggal"),
                        "tgl_skrng", waktu(0), "status_bayar", o.optString("status_bayar")));
                setting = p.optJSONObject("setting_barang");
                JSONObject cb = setting == null ? null : setting.optJSONObject("cashback");
                if (cb != null && total >= parseInt(cb.optString("minimum_pembelian"))) {
                    cashback.put(obj("id_transaksi", i.optString("id_transaksi"), "hasil_cashback", cb.optString("jumlah_cashback"),
                            "status", selesai(o) ? "selesai" : "pending"));
                }
            }
        }
        return obj("transaksi", rows, "cashback", cashback, "alamat", arr(a));
    }

    // 3.41
    JSONObject terima(String uid, Map<String, String> f) throws JSONException {
        JSONObject o = pesanan.get(f.get("nomor_pembayaran"));
        if (o == null || !o.optString("id_user").equals(uid)) {
            return status("gagal");
        }
        boolean jadi = false;
        for (JSONObject k : list(o.optJSONArray("kiriman"))) {
            if (k.optString("status_pengiriman").equals("dikirim")) {
                k.put("status_pengiriman", "selesai".equals(f.get("metode")) ? "selesai" : "diterima");
                jadi = true;
            }
        }
        if (jadi && selesai(o)) {
            JSONObject detail = detailPesanan(uid, o.optString("nomor_pembayaran"));
            JSONObject u = user.get(uid);
            for (JSONObject cb : list(detail.optJSONArray("cashback"))) {
                u.put("saldo", u.optInt("saldo") + parseInt(cb.optString("hasil_cashback")));
            }
        }
        return status(jadi ? "ok" : "gagal");
    }

    // 3.42, 3.43
    JSONObject batal(String uid, String nomorPembayaran, boolean otomatis) throws JSONException {
        JSONObject o = pesanan.get(nomorPembayaran);
        if (o == null || (user.containsKey(uid) && !o.optString("id_user").equals(uid))) {
            return status("gagal");
        }
        String bayar = o.optString("status_bayar");
        boolean cod = o.optJSONArray("kiriman").optJSONObject(0).optString("ekspedisi").contains("COD");
        boolean boleh = otomatis
                ? bayar.equals("pending") && setelanLanjutan().optBoolean("auto_batal")
                && System.currentTimeMillis() >= millis(o.optString("tanggal")) + setelanLanjutan().optInt("jam_batal") * 3600000L
                : bayar.equals("pending") || (cod && bayar.equals("di konfirmasi") && statusKirim(o).equals("belum diproses"));
        if (!boleh) {
            return status("gagal");
        }
        o.put("status_bayar", "di batalkan");
        for (JSONObject k : list(o.optJSONArray("kiriman"))) {
            k.put("status_pengiriman", "selesai");
            for (JSONObject i : list(k.optJSONArray("item"))) {
                JSONObject p = produk.get(i.optString("id_barang"));
                JSONObject v = varian(p, i.optString("id_varian"));
                if (v != null) {
                    v.put("stok_varian", v.optInt("stok_varian") + i.optInt("jumlah"));
                } else {
                    p.put("stok_barang", p.optInt("stok_barang") + i.optInt("jumlah"));
                }
            }
        }
        return status("ok");
    }

    // 4.1 - 4.4
    JSONObject simpanUpload(String uid, Map<String, String> f, byte[] file, String jenis, String kunci) throws JSONException {
        if (file == null || file.length == 0 || !user.containsKey(uid) || !user.get(uid).optString("token").equals(f.get("tkn"))) {
            return obj("status", "gagal");
        }
        String nama = jenis.charAt(0) + uid + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        upload.put("/uploads/" + jenis + "/" + nama, file);
        return obj("status", "ok", kunci, kunci.equals("path") ? url("/uploads/" + jenis + "/" + nama) : nama);
    }

    // 4.6, 4.7
    JSONObject resi(String resi) throws JSONException {
        JSONArray events = seed.optJSONObject("lacak").optJSONArray(resi);
        if (events == null) {
            return obj("rajaongkir", obj("status", obj("code", 400, "description", "Invalid")));
        }
        JSONArray manifest = new JSONArray();
        for (int i = events.length() - 1; i >= 0; i--) {
            JSONObject e = events.optJSONObject(i);
            manifest.put(obj("manifest_description", e.optString("desc"), "manifest_date", e.optString("tanggal").substring(0, 10),
                    "manifest_time", e.optString("tanggal").substring(11), "city_name", e.optString("kota")));
        }
        return obj("rajaongkir", obj("status", obj("code", 200, "description", "OK"), "result", obj("manifest", manifest)));
    }

    JSONObject resiV2(String resi) throws JSONException {
        JSONArray events = seed.optJSONObject("lacak").optJSONArray(resi);
        if (events == null) {
            return obj("result", false);
        }
        JSONArray tracking = new JSONArray();
        for (int i = events.length() - 1; i >= 0; i--) {
            tracking.put(obj("desc", events.optJSONObject(i).optString("desc"), "date", events.optJSONObject(i).optString("tanggal")));
        }
        return obj("result", true, "data", obj("tracking", tracking));
    }

    /** Admin: sets an order's payment or shipping state, and a tracking number with its first event. */
    JSONObject adminPesanan(Map<String, String> f) throws JSONException {
        JSONObject o = pesanan.get(f.get("nomor_pembayaran"));
        if (o == null) {
            return status("gagal");
        }
        if (f.containsKey("status_bayar")) {
            o.put("status_bayar", f.get("status_bayar"));
        }
        for (JSONObject k : list(o.optJSONArray("kiriman"))) {
            if (f.containsKey("status_pengiriman")) {
                k.put("status_pengiriman", f.get("status_pengiriman"));
            }
            if (f.containsKey("nomor_resi")) {
                k.put("nomor_resi", f.get("nomor_resi"));
                seed.optJSONObject("lacak").put(f.get("nomor_resi"), arr(obj("desc", "Manifested", "tanggal", waktu(0).substring(0, 16), "kota", o.optJSONObject("alamat").optString("kota"))));
            }
        }
        return status("ok");
    }

    /** Test support: the current state of one kind, as JSON text. */
    public synchronized String state(String kind) {
        switch (kind) {
            case "keranjang": return new JSONArray(keranjang).toString();
            case "favorit": return new JSONArray(favorit).toString();
            case "alamat": return new JSONArray(alamat).toString();
            case "topup": return new JSONArray(topup).toString();
            case "konfirmasi": return new JSONArray(konfirmasi).toString();
            case "log": return new JSONArray(log).toString();
            case "pesanan": return new JSONArray(pesanan.values()).toString();
            case "user": return new JSONArray(user.values()).toString();
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** Test support: adds one admin-made row (a review, a testimonial or a notification), as JSON text. */
    public synchronized void tambah(String kind, String json) throws JSONException {
        JSONObject row = new JSONObject(json);
        switch (kind) {
            case "ulasan": ulasan.add(row); break;
            case "testimoni": testimoni.add(row); break;
            case "notifikasi": seed.optJSONArray("notifikasi").put(row); break;
            default: throw new IllegalArgumentException(kind);
        }
    }

    /** Billing: the shop-platform subscription; this stand-in keeps it "free" unless test code sets it. */
    public synchronized void setStatusPremium(String status) throws JSONException {
        toko.put("status_premium", status);
    }

    public synchronized JSONObject toko() {
        return toko;
    }
}
