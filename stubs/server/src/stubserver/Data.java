/*
 * Loads the tab-separated data files from one folder when constructed, builds every fund and index
 * as a Product with a seeded random daily series ending today, and derives each fund's row of
 * figures and its one-year rank from that series. The constructor's order matters: companies and
 * sectors must be read before row() looks up their names, rows must exist before rankAll() reads
 * Return1Y, and byCode is filled only after both funds and indexes are listed. The concurrent
 * collections below hold what requests store, and they are kept only in memory.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The data files under stubs/server/data, the generated series, and what requests have stored (in memory). */
final class Data {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final int[] FUND_TYPES = {0, 1, 8, 10};

    /**
     * Fixed when the object is built, so every series ends on this date even if the process keeps
     * running into later days.
     */
    final LocalDate today = LocalDate.now();
    /**
     * Iteration walks a snapshot of the list, so userByName and userByCid can scan it while
     * another request appends a user.
     */
    final List<Map<String, String>> users = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Keyed by InternalUserID; a later line with the same id replaces an earlier one.
     */
    final Map<String, Map<String, String>> trade = new HashMap<>();
    final Map<String, String> companies = new LinkedHashMap<>();
    final Map<String, String> sectors = new HashMap<>();
    final List<Product> products = new ArrayList<>();
    /**
     * Funds are added before indexes, so if a fund and an index share a code, the index wins.
     */
    final Map<String, Product> byCode = new HashMap<>();
    final List<Map<String, String>> ads = new ArrayList<>();
    final List<Map<String, String>> themes = new ArrayList<>();
    final List<Map<String, String>> messages = new ArrayList<>();
    final Map<String, String> version = new HashMap<>();

    // state kept from earlier requests
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();          // session id -> cid
    final Map<String, List<Sector>> mySectors = new ConcurrentHashMap<>();    // UserID -> sectors
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();           // mobile -> last code
    final Set<String> readMsgs = ConcurrentHashMap.newKeySet();               // cid/msgID
    final Set<String> deletedMsgs = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();              // file id -> bytes
    final Map<Integer, byte[]> portraits = new ConcurrentHashMap<>();
    final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    /**
     * Not guarded by any lock here, unlike nextId, which only newId changes under the object's
     * lock.
     */
    int nextCid = 2001;
    int nextId = 1;

    static final class Sector {
        String guid, name, type;
        final List<String> codes = new ArrayList<>();
    }

    /** One fund, product or index with its generated daily series (weekdays only). */
    static final class Product {
        /**
         * Indexes keep type -1 and never get a row; money is set only for funds.
         */
        Map<String, String> f;
        String code, name;
        int type = -1, searchType;
        boolean money;
        int[] dates;
        double[] vals;
        Map<String, Object> row;

        /**
         * An empty series (setup date after today) gives 0.
         */
        double last() { return vals.length == 0 ? 0 : vals[vals.length - 1]; }

        /** The value of the last point on or before the date (yyyyMMdd), NaN if none. */
        double at(int ymd) {
            // Dates are ascending, so the loop stops at the first date after ymd. With dates
            // 20240101 and 20240102 holding 1.0 and 1.1, at(20240101) is 1.0, at(20240105) is 1.1
            // and at(20231231) is NaN.
            double v = Double.NaN;
            for (int i = 0; i < dates.length && dates[i] <= ymd; i++) v = vals[i];
            return v;
        }
    }

    Data(Path dir) throws IOException {
        users.addAll(read(dir.resolve("users.tsv"), "UserID", "Password", "InternalUserID", "UserName", "UserCompany", "UserEmail",
                "UserPhone", "UserMPhone", "SalesName", "SalesEmail", "SalesMPhone", "Activated", "TradeFlag", "FundTradeFlag",
                "ValidDateTo", "IsHadRecommend", "IsHadPortfolio", "Credit"));
        for (Map<String, String> t : read(dir.resolve("trade.tsv"), "InternalUserID", "LDFE", "Amount", "Drawed", "Available",
                "Subscribe", "Submit", "Completed", "Sum", "Payments", "UnPayments"))
            trade.put(t.get("InternalUserID"), t);
        for (Map<String, String> c : read(dir.resolve("companies.tsv"), "ID", "Name")) companies.put(c.get("ID"), c.get("Name"));
        for (Map<String, String> s : read(dir.resolve("sectors.tsv"), "SectorID", "SectorName")) sectors.put(s.get("SectorID"), s.get("SectorName"));
        for (Map<String, String> f : read(dir.resolve("funds.tsv"), "BetaCode", "FundSName", "ProductType", "FundCompanyID", "SectorID",
                "ComRating", "BetaRating", "RiskLevel", "Scale", "SetupDate", "Chosen", "MarketingChannel", "MyBank", "Seed",
                "StartNav", "Drift", "Vol", "Extra")) {
            Product p = new Product();
            p.f = f;
            p.code = f.get("BetaCode");
            p.name = f.get("FundSName");
            p.type = Integer.parseInt(f.get("ProductType"));
            // ProductType indexes this table, so 3 gives search type 6; a type outside 0..10
            // throws and stops loading.
            p.searchType = new int[]{2, 2, 100, 6, 15, 16, 9, 2, 2, 5, 2}[p.type];
            String sid = f.get("SectorID");
            // Money funds are found by these sector prefixes; row() then shows NetValue 1.0 and
            // fills Yield7D and Income10K for them.
            p.money = sid.startsWith("20107") || sid.startsWith("50105") || sid.startsWith("40105");
            // Fund values are rounded to 4 decimals; indexes use 2.
            series(p, setup(f.get("SetupDate")), Long.parseLong(f.get("Seed")), Double.parseDouble(f.get("StartNav")),
                    Double.parseDouble(f.get("Drift")), Double.parseDouble(f.get("Vol")), 4);
            products.add(p);
        }
        for (Map<String, String> f : read(dir.resolve("indexes.tsv"), "Code", "Name", "SearchType", "Seed", "Start", "Drift", "Vol")) {
            Product p = new Product();
            p.f = f;
            p.code = f.get("Code");
            p.name = f.get("Name");
            p.searchType = Integer.parseInt(f.get("SearchType"));
            // Indexes have no setup date, so their walk always starts 400 days back.
            series(p, today.minusDays(400), Long.parseLong(f.get("Seed")), Double.parseDouble(f.get("Start")),
                    Double.parseDouble(f.get("Drift")), Double.parseDouble(f.get("Vol")), 2);
            products.add(p);
        }
        for (Product p : products) byCode.put(p.code, p);
        // Only funds get rows; this must follow rankAll's input being ready and the company and
        // sector maps being filled.
        for (Product p : products) if (p.type >= 0) p.row = row(p);
        rankAll();
        for (Map<String, String> s : read(dir.resolve("mysectors.tsv"), "UserID", "Guid", "Name", "Type", "Funds")) {
            Sector sec = new Sector();
            sec.guid = s.get("Guid");
            sec.name = s.get("Name");
            sec.type = s.get("Type");
            // An empty Funds column splits into one empty string, which is skipped, leaving the
            // group with no codes.
            for (String c : s.get("Funds").split(",")) if (!c.isEmpty()) sec.codes.add(c);
            sectorsOf(s.get("UserID")).add(sec);
        }
        ads.addAll(read(dir.resolve("ads.tsv"), "ID", "AdType", "Title", "Text", "Description", "ReadCount", "Url", "DurationMs", "ExpireDays", "Color"));
        themes.addAll(read(dir.resolve("themes.tsv"), "sector", "sname", "name", "desc", "Text", "Funds"));
        messages.addAll(read(dir.resolve("messages.tsv"), "ID", "Cid", "Kind", "MType", "SendPType", "DaysAgo", "Title", "Content", "Url"));
        for (String line : Files.readAllLines(dir.resolve("version.txt"), StandardCharsets.UTF_8)) {
            // A line whose '=' is missing or comes first is skipped; a literal backslash-n in the
            // value becomes a real line break.
            int i = line.indexOf('=');
            if (!line.startsWith("#") && i > 0) version.put(line.substring(0, i).trim(), line.substring(i + 1).trim().replace("\\n", "\n"));
        }
    }

    /** Reads a tab-separated file: lines starting with # are comments, columns are named by the caller. */
    static List<Map<String, String>> read(Path file, String... cols) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The -1 limit keeps trailing empty columns; short lines are padded with "" and extra
            // columns are dropped.
            String[] v = line.split("\t", -1);
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) m.put(cols[i], i < v.length ? v[i].trim() : "");
            out.add(m);
        }
        return out;
    }

    /**
     * A leading minus means days relative to today ("-30" is 30 days ago); anything else must be
     * yyyy-MM-dd, so "30" throws.
     */
    private LocalDate setup(String s) {
        return s.startsWith("-") ? today.plusDays(Long.parseLong(s)) : LocalDate.parse(s, YMD);
    }

    /**
     * 2024-03-05 becomes 20240305; date() below reverses this.
     */
    static int ymd(LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    static LocalDate date(int ymd) {
        return LocalDate.of(ymd / 10000, ymd / 100 % 100, ymd % 100);
    }

    /** A deterministic random walk over the weekdays from max(setup, today-400) to today. */
    private void series(Product p, LocalDate setup, long seed, double start, double drift, double vol, int scale) {
        // The same seed and the same start day always give the same values.
        Random r = new Random(seed);
        List<Integer> ds = new ArrayList<>();
        List<Double> vs = new ArrayList<>();
        LocalDate d = today.minusDays(400);
        if (setup.isAfter(d)) d = setup;
        double v = start;
        double f = Math.pow(10, scale);
        // Saturdays and Sundays get no point, and a setup date after today gives empty arrays.
        for (; !d.isAfter(today); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            // The first point is the start value; each later one is multiplied by a step that
            // assumes 250 trading days a year. With drift 0.05 and vol 0, each step is ×1.0002.
            if (!ds.isEmpty()) v *= 1 + drift / 250 + vol / Math.sqrt(250) * r.nextGaussian();
            ds.add(ymd(d));
            // Only the stored point is rounded (1.23456 at scale 4 becomes 1.2346); v keeps full
            // precision for the next step.
            vs.add(Math.round(v * f) / f);
        }
        p.dates = ds.stream().mapToInt(Integer::intValue).toArray();
        p.vals = vs.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private Object ret(Product p, LocalDate from) {
        double base = p.at(ymd(from));
        // Gives "" when the series has no point on or before from. Otherwise it returns a
        // fraction, not a percent: a last value of 1.1 over a base of 1.0 gives 0.1.
        if (Double.isNaN(base) || p.dates.length == 0 || p.dates[0] > ymd(from)) return "";
        return p.last() / base - 1;
    }

    /** The Rank row of a product (see "Rank rows" at the top of StubServer.java). */
    private Map<String, Object> row(Product p) {
        Map<String, String> f = p.f;
        Map<String, Object> m = new LinkedHashMap<>();
        int n = p.vals.length;
        // An empty series falls back to today, so the period returns below all become "".
        LocalDate lastDay = n == 0 ? today : date(p.dates[n - 1]);
        m.put("BetaCode", p.code);
        m.put("FundSName", p.name);
        m.put("ProductType", p.type);
        m.put("LatestTradeDate", lastDay.format(YMD));
        m.put("NetValue", p.money ? 1.0 : p.last());
        long seed = Long.parseLong(f.get("Seed"));
        // Adds 0, 0.05, 0.10 or 0.15 by seed; seed 7 adds 0.15.
        m.put("AccNetValue", p.money ? 1.0 : p.last() + (seed % 4) * 0.05);
        // Casting to Object makes the conditional box the double instead of mixing String and
        // double; "" when there are fewer than two points.
        m.put("DayGrowth", n < 2 ? "" : (Object) (p.vals[n - 1] / p.vals[n - 2] - 1));
        m.put("Return1M", ret(p, lastDay.minusMonths(1)));
        m.put("Return3M", ret(p, lastDay.minusMonths(3)));
        m.put("Return6M", ret(p, lastDay.minusMonths(6)));
        // Year to date is measured from the last point on or before December 31 of the previous
        // year.
        m.put("ReturnYTD", ret(p, LocalDate.of(lastDay.getYear() - 1, 12, 31)));
        m.put("Return1Y", ret(p, lastDay.minusYears(1)));
        // Left blank here; rankAll fills it for funds that have a one-year return.
        m.put("Rank1Y", "");
        // An empty or non-numeric column makes parseInt throw, which aborts loading.
        m.put("ComRating", Integer.parseInt(f.get("ComRating")));
        m.put("BetaRating", Integer.parseInt(f.get("BetaRating")));
        m.put("FundCompanyID", f.get("FundCompanyID"));
        m.put("FundCompanyName", companies.getOrDefault(f.get("FundCompanyID"), ""));
        m.put("SectorID", f.get("SectorID"));
        m.put("SectorName", sectors.getOrDefault(f.get("SectorID"), ""));
        m.put("RiskLevel", Integer.parseInt(f.get("RiskLevel")));
        m.put("Scale", Double.parseDouble(f.get("Scale")));
        m.put("SetupDate", setup(f.get("SetupDate")).format(YMD));
        m.put("Chosen", Integer.parseInt(f.get("Chosen")));
        m.put("MarketingChannel", f.get("MarketingChannel"));
        m.put("MyBank", Integer.parseInt(f.get("MyBank")));
        if (p.money && n > 1) {
            double w = p.at(ymd(lastDay.minusDays(7)));
            // Compounds seven calendar days to a year: a ratio of 1.0005 gives 1.0005^(365/7) − 1,
            // about 0.0264.
            m.put("Yield7D", Double.isNaN(w) ? "" : (Object) (Math.pow(p.last() / w, 365.0 / 7) - 1));
            // The last day's growth per 10000; growth of 0.0001 gives 1.0.
            m.put("Income10K", 10000 * (p.vals[n - 1] / p.vals[n - 2] - 1));
        } else {
            m.put("Yield7D", "");
            m.put("Income10K", "");
        }
        // These keys start blank so every row has them, and Extra below may overwrite them.
        for (String k : new String[]{"ExpectedYield", "Term", "MinAmount", "MapBetaCode", "FinancialBaoName", "FMName",
                "FMRatingClass", "ManageYears", "BankFinancingName", "InsuranceName"})
            m.put(k, "");
        // Extra holds pairs separated by ";" written as key=value; pairs with no '=' or an empty
        // key are skipped.
        for (String kv : f.get("Extra").split(";")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = kv.substring(i + 1);
            try {
                // Numeric values become Double ("Term=3" gives 3.0). Keys starting with "Map" stay
                // text, so a code like 000001 keeps its zeros. A value such as "1.2.3" matches the
                // pattern, but Double.valueOf rejects it, and the catch stores it as text.
                m.put(kv.substring(0, i), v.matches("-?[0-9.]+") && !kv.startsWith("Map") ? (Object) Double.valueOf(v) : v);
            } catch (NumberFormatException e) {
                m.put(kv.substring(0, i), v);
            }
        }
        return m;
    }

    /** Fills Rank1Y ("n/m" within the product type by Return1Y). */
    void rankAll() {
        Map<Integer, List<Product>> byType = new HashMap<>();
        for (Product p : products)
            if (p.type >= 0 && p.row.get("Return1Y") instanceof Double) byType.computeIfAbsent(p.type == 8 ? 0 : p.type, k -> new ArrayList<>()).add(p);
        for (List<Product> l : byType.values()) {
            // Sorted in descending order, so returns of 0.2, 0.1 and -0.05 give "1/3", "2/3" and
            // "3/3".
            l.sort((a, b) -> Double.compare((Double) b.row.get("Return1Y"), (Double) a.row.get("Return1Y")));
            for (int i = 0; i < l.size(); i++) l.get(i).row.put("Rank1Y", (i + 1) + "/" + l.size());
        }
    }

    List<Sector> sectorsOf(String userId) {
        // computeIfAbsent on the concurrent map creates each user's list once, even when requests
        // race.
        return mySectors.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    Map<String, String> userByName(String name) {
        for (Map<String, String> u : users)
            if (u.get("UserID").equalsIgnoreCase(name) || u.get("UserMPhone").equals(name)) return u;
        return null;
    }

    Map<String, String> userByCid(int cid) {
        // Compares text, so a cid of 2001 does not match a stored "02001".
        for (Map<String, String> u : users) if (u.get("InternalUserID").equals(String.valueOf(cid))) return u;
        return null;
    }

    synchronized String newId(String prefix) {
        // Successive calls give prefix1, prefix2 and so on, with one counter shared across all
        // prefixes.
        return prefix + (nextId++);
    }

    static boolean isFundType(int t) {
        for (int x : FUND_TYPES) if (x == t) return true;
        return false;
    }

    static Set<String> set(String... s) {
        return new HashSet<>(java.util.Arrays.asList(s));
    }

    static long ms(LocalDate d) {
        // Midnight of that day in the server's default time zone, as epoch milliseconds.
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
