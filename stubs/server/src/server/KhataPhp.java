/*
 * KhataPhp: the backend stand-in's (see KhataServer) POST khata.php, routed by the "type" field. Every
 * answer is the envelope {"status": "true"|"false", "respones": ..., "Message": ...}; a refusal is
 * HTTP 200 with status "false".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import server.Req.Refused;
import server.Store.Customer;
import server.Store.Entry;
import server.Store.Khata;
import server.Store.User;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static server.KhataServer.obj;

/**
 * Answers every POST khata.php request by looking up the handler for its "type" in a map filled
 * once by the constructor, and each handler reads or changes the shared Store (users, khata books,
 * customers, entries, images and the SMS outbox). Handlers refuse a request by throwing Refused,
 * and handle turns that into the status "false" envelope. The private lookups (user, khata,
 * customer, entry) check that ids exist and that a customer belongs to the given book and an entry
 * to that customer, so the handlers can assume a consistent chain of records. Amounts are
 * BigDecimal values formatted with Store.amount, and dates are yyyy-MM-dd strings.
 */
final class KhataPhp {
    /** Types whose "respones" is a text the app toasts, also when refused. */
    private static final Set<String> TEXT_TYPES = Set.of("update_user_name", "update_profile", "update_business",
            "update_business_card", "update_user_image", "user_token_update", "update_notification", "send_msg",
            "delete_khata", "update_khata_user", "delete_khata_user", "disable_khata_user", "app_paid");

    /**
     * Each row is name, dialling code and currency code, listed in this order by countries(); the
     * dialling code "1" appears twice, so codes do not identify a country.
     */
    private static final String[][] COUNTRIES = {
        {"India", "91", "INR"}, {"United States", "1", "USD"}, {"United Kingdom", "44", "GBP"},
        {"Pakistan", "92", "PKR"}, {"Nepal", "977", "NPR"}, {"Bangladesh", "880", "BDT"},
        {"Sri Lanka", "94", "LKR"}, {"United Arab Emirates", "971", "AED"}, {"Saudi Arabia", "966", "SAR"},
        {"Canada", "1", "CAD"}, {"Australia", "61", "AUD"}, {"Singapore", "65", "SGD"},
    };

    private final Store store;
    /**
     * Keyed by the request's "type" value; handle only reads it after the constructor has filled
     * it.
     */
    private final Map<String, Function<Req, JsonObject>> types = new HashMap<>();

    KhataPhp(Store store) {
        this.store = store;
        types.put("login_user", this::loginUser);
        types.put("country", r -> ok(countries(), "Countries"));
        types.put("app_paid", r -> done("The app is paid")); // the purchase check stays in force
        // Java evaluates user(...) before the right-hand side, so an unknown id is refused before
        // the token field is read; the same order holds on the next line and for update_profile
        // and update_business.
        types.put("user_token_update", r -> { user(r.needId("id")).fcmToken = r.need("token"); return done("Token updated successfully"); });
        types.put("update_user_name", r -> { user(r.needId("id")).name = r.need("name"); return done("Name updated successfully"); });
        types.put("khata_type", this::createKhata);
        types.put("all_khata_books", this::allKhataBooks);
        types.put("delete_khata", this::deleteKhata);
        types.put("update_profile", r -> { khata(r.needId("id")).name = r.need("khata_name"); return done("Khata name updated successfully"); });
        types.put("update_business", r -> { khata(r.needId("id")).businessName = r.need("business_name"); return done("Business name updated successfully"); });
        types.put("get_user", this::getUser);
        types.put("full_ammount", this::fullAmount);
        // The boolean passed to customerList picks the closed accounts (true) or the others
        // (false), and the next type differs only in that.
        types.put("all_child_khata", r -> ok(customerList(khata(r.needId("khata_id")).id, false), "Customers"));
        types.put("disabled_khata_users", r -> ok(customerList(khata(r.needId("khata_id")).id, true), "Closed accounts"));
        types.put("khata_contacts", this::addCustomer);
        types.put("update_khata_user", this::updateCustomer);
        // customer() first checks that the id belongs to the book in "khata_id", so a customer of
        // another book cannot be deleted through this one.
        types.put("delete_khata_user", r -> { store.deleteCustomer(customer(r, "id").id); return done("Customer deleted successfully"); });
        types.put("disable_khata_user", this::disableCustomer);
        types.put("all_transaction", this::allTransactions);
        // The side says which column carries the amount, and the update flag makes saveEntry edit
        // an existing entry instead of adding one.
        types.put("add_ammount_debit", r -> saveEntry(r, "debit", false));
        types.put("add_ammount_credit", r -> saveEntry(r, "credit", false));
        types.put("update_ammount_debit", r -> saveEntry(r, "debit", true));
        types.put("update_ammount_credit", r -> saveEntry(r, "credit", true));
        types.put("delete_transaction", this::deleteEntry);
        types.put("all_transactionbydate", this::report);
        types.put("get_khata", this::businessCard);
        types.put("update_business_card", this::updateBusinessCard);
        types.put("update_user_image", this::updateUserImage);
        types.put("transactions", this::notifications);
        types.put("update_notification", this::updateNotification);
        // The message is only queued in store.outbox with the current time; this handler sends
        // nothing itself.
        types.put("send_msg", r -> { store.outbox.add(new Store.Sms(r.need("phone_no"), r.need("msg"), Store.now())); return done("Message sent successfully"); });
    }

    JsonObject handle(Req r) {
        String type = r.field("type");
        Function<Req, JsonObject> h = type == null ? null : types.get(type);
        try {
            if (h == null) throw new Refused(type == null ? "Missing field: type" : "Unknown type: " + type);
            return h.apply(r);
        } catch (Refused e) {
            // Only types in TEXT_TYPES also get the refusal text under "respones", matching what
            // their success envelope (done) puts there.
            return TEXT_TYPES.contains(type) ? obj("status", "false", "respones", e.getMessage(), "Message", e.getMessage())
                    : obj("status", "false", "Message", e.getMessage());
        }
    }

    // ---- users -------------------------------------------------------------------------------

    private JsonObject loginUser(Req r) {
        // The three optional fields are overwritten only when sent non-empty, so a login without
        // them keeps the user's earlier values.
        User u = store.userFor(r.need("phone_no"));
        if (notBlank(r.field("country"))) u.country = r.field("country");
        if (notBlank(r.field("country_code"))) u.countryCode = r.field("country_code");
        if (notBlank(r.field("currency_code"))) u.currencyCode = r.field("currency_code");
        String khata = store.hasKhata(u.id) ? "1" : "0";
        JsonObject env = ok(obj("id", String.valueOf(u.id), "reff_code", referralCode(u), "payment", u.payment,
                "khata", khata, "name", u.name, "currency_code", u.currencyCode, "country", u.country,
                "country_code", u.countryCode), "Login successful");
        // The same "0"/"1" flag is also put at the envelope's top level, outside "respones".
        env.addProperty("account", khata);
        return env;
    }

    /** "R" + the user id + the last 4 digits of the phone, e.g. "R7-3210". */
    private static String referralCode(User u) {
        // Non-digits are dropped first: user 7 with phone "+91 98765 43210" gives digits
        // "919876543210" and the code "R7-3210"; a phone with fewer than four digits keeps them
        // all, e.g. "12" gives "R7-12".
        String digits = u.phone.replaceAll("\\D", "");
        return "R" + u.id + "-" + digits.substring(Math.max(0, digits.length() - 4));
    }

    private static JsonArray countries() {
        JsonArray list = new JsonArray();
        for (String[] c : COUNTRIES) list.add(obj("countryName", c[0], "diallingCode", c[1], "currencyCode", c[2]));
        return list;
    }

    private JsonObject getUser(Req r) {
        User u = user(r.needId("id"));
        return ok(obj("name", u.name, "image", u.image, "point", String.valueOf(u.points), "message", u.message,
                "notification", u.notification), "User details");
    }

    private JsonObject updateUserImage(Req r) {
        User u = user(r.needId("id"));
        Req.Upload img = r.files.get("image");
        // An absent upload or one with zero bytes is refused, and the user's image is left as it
        // was.
        if (img == null || img.bytes().length == 0) throw new Refused("Missing image");
        u.image = storeImage(img);
        return done("Image updated successfully");
    }

    private JsonObject updateNotification(Req r) {
        User u = user(r.needId("id"));
        u.message = flag(r, "message");
        u.notification = flag(r, "notification");
        return done("Settings updated successfully");
    }

    // ---- khata books -------------------------------------------------------------------------

    private JsonObject createKhata(Req r) {
        User u = user(r.needId("user_id"));
        Khata k = new Khata();
        k.id = store.newId();
        k.userId = u.id;
        k.name = r.need("khata_name");
        // An absent business name becomes "", while an absent or empty category becomes "0".
        k.businessName = r.field("business_name") == null ? "" : r.field("business_name");
        k.category = notBlank(r.field("category")) ? r.field("category") : "0";
        k.created = Store.now();
        store.khatas.put(k.id, k);
        return ok(khataJson(k), "Khata book created successfully");
    }

    private JsonObject allKhataBooks(Req r) {
        User u = user(r.needId("user_id"));
        JsonArray list = new JsonArray();
        for (Khata k : store.khatas.values()) if (k.userId == u.id) list.add(khataJson(k));
        // An empty list is still a success; only the message changes.
        return ok(list, list.size() == 0 ? "No khata book found" : "Khata books");
    }

    private JsonObject deleteKhata(Req r) {
        Khata k = khata(r.needId("khata_id"));
        // The book is looked up first, so an unknown book is reported before a wrong owner.
        if (k.userId != r.needId("user_id")) throw new Refused("This khata book belongs to another user");
        // Iterates a copy because deleteCustomer works on the same store while the loop runs.
        for (Customer c : List.copyOf(store.customers.values())) if (c.khataId == k.id) store.deleteCustomer(c.id);
        store.khatas.remove(k.id);
        return done("Khata book deleted successfully");
    }

    private JsonObject businessCard(Req r) {
        Khata k = khata(r.needId("id"));
        return ok(obj("phone", k.phone, "tag", k.tag, "address", k.address, "email", k.email), "Business card");
    }

    private JsonObject updateBusinessCard(Req r) {
        Khata k = khata(r.needId("id"));
        // All four fields are replaced, so a field left out of the request is cleared to whatever
        // r.field gives for it.
        k.tag = r.field("tag");
        k.email = r.field("email");
        k.phone = r.field("phone");
        k.address = r.field("address");
        return done("Business card updated successfully");
    }

    private static JsonObject khataJson(Khata k) {
        return obj("id", String.valueOf(k.id), "category", k.category, "user_id", String.valueOf(k.userId),
                "khata_name", k.name, "business_name", k.businessName, "created", k.created);
    }

    // ---- customers ---------------------------------------------------------------------------

    private JsonObject addCustomer(Req r) {
        Khata k = khata(r.needId("khata_id"));
        if (k.userId != r.needId("user_id")) throw new Refused("This khata book belongs to another user");
        Customer c = new Customer();
        c.id = store.newId();
        c.khataId = k.id;
        c.name = r.need("name");
        c.phone = orEmpty(r.field("phone"));
        c.address = orEmpty(r.field("address"));
        c.created = Store.now();
        // The opening balance becomes the customer's first entry; debit and credit may each be
        // absent (zero), and both are validated, with the date, before anything is stored.
        Entry e = new Entry();
        e.debit = amount(r, "debit", true);
        e.credit = amount(r, "credit", true);
        e.date = date(r);
        e.comment = orEmpty(r.field("comment"));
        e.phone = c.phone;
        // The customer is put into the store only after every amount and date check has passed, so
        // a refused request leaves no customer behind.
        store.customers.put(c.id, c);
        addEntry(c, e);
        return done("Customer added successfully");
    }

    private JsonObject updateCustomer(Req r) {
        Customer c = customer(r, "id");
        c.name = r.need("name");
        // Phone and address change only when the field is sent; an empty string does replace them.
        if (r.field("phone") != null) c.phone = r.field("phone");
        if (r.field("address") != null) c.address = r.field("address");
        return done("Customer updated successfully");
    }

    private JsonObject disableCustomer(Req r) {
        Customer c = customer(r, "id");
        // flag accepts only "0" or "1"; "1" closes the account and "0" reopens it.
        c.closed = flag(r, "status").equals("1");
        return done(c.closed ? "Account closed successfully" : "Account opened again successfully");
    }

    private JsonArray customerList(int khataId, boolean closed) {
        JsonArray list = new JsonArray();
        for (Customer c : store.customersOf(khataId, closed)) {
            // sums gives the credit total at index 0 and the debit total at index 1.
            BigDecimal[] s = store.sums(c.id);
            list.add(obj("id", String.valueOf(c.id), "name", c.name, "phone", c.phone, "address", c.address,
                    "credit", Store.amount(s[0]), "debit", Store.amount(s[1]), "created", c.created));
        }
        return list;
    }

    private JsonObject fullAmount(Req r) {
        Khata k = khata(r.needId("khata_id"));
        JsonArray list = new JsonArray();
        // Only open accounts are totalled, and each item is credit minus debit without a customer
        // id: credit 500 and debit 200 give a total of 300.
        for (Customer c : store.customersOf(k.id, false)) {
            BigDecimal[] s = store.sums(c.id);
            list.add(obj("total", Store.amount(s[0].subtract(s[1]))));
        }
        return ok(list, "Totals");
    }

    // ---- entries -----------------------------------------------------------------------------

    private JsonObject allTransactions(Req r) {
        Customer c = customer(r, "child_id");
        JsonArray list = new JsonArray();
        store.entriesOf(c.id).stream().sorted(NEWEST_FIRST).forEach(e -> list.add(obj("id", String.valueOf(e.id),
                "date", e.date, "debit", Store.amount(e.debit), "credit", Store.amount(e.credit),
                "comment", e.comment, "image", e.image)));
        return ok(list, "Transactions");
    }

    /** add_ammount_* (update=false) and update_ammount_* (update=true); side is "debit" or "credit". */
    private JsonObject saveEntry(Req r, String side, boolean update) {
        // On update the other side is set to zero, so an entry holds only a debit or only a
        // credit; sending update_ammount_credit for a debit entry rewrites it as a credit.
        Customer c = customer(r, "child_id");
        Entry e = update ? entry(r, c) : new Entry();
        BigDecimal value = amount(r, side, false);
        e.debit = side.equals("debit") ? value : BigDecimal.ZERO;
        e.credit = side.equals("credit") ? value : BigDecimal.ZERO;
        // Comment and date are reset on every save, including updates: a missing comment becomes
        // "" and a missing date becomes today.
        e.comment = orEmpty(r.field("comment"));
        e.date = date(r);
        if (r.field("phone") != null) e.phone = r.field("phone");
        Req.Upload img = r.files.get("image");
        if (img != null && img.bytes().length > 0) e.image = storeImage(img); // absent: keep the old one
        // An update changes the stored entry in place, since entry() returns the object held in
        // store.entries; a new entry is added only after all checks have passed.
        if (!update) addEntry(c, e);
        // The returned sums already include the change just made.
        return ok(sumsJson(c), update ? "Record updated successfully" : "Amount added successfully");
    }

    private JsonObject deleteEntry(Req r) {
        Customer c = customer(r, "child_id");
        store.entries.remove(entry(r, c).id);
        return ok(sumsJson(c), "Transaction deleted successfully");
    }

    private void addEntry(Customer c, Entry e) {
        e.id = store.newId();
        // The book id is copied from the customer so that report can filter entries by book
        // without looking up the customer.
        e.khataId = c.khataId;
        e.customerId = c.id;
        e.created = Store.now();
        store.entries.put(e.id, e);
    }

    private JsonObject sumsJson(Customer c) {
        BigDecimal[] s = store.sums(c.id);
        return obj("credit_sum", Store.amount(s[0]), "debit_sum", Store.amount(s[1]));
    }

    /**
     * Dates are yyyy-MM-dd strings, so string order equals calendar order; ties go by id, and
     * reversing the whole comparator puts the later date first and, within a day, the higher id
     * first.
     */
    private static final Comparator<Entry> NEWEST_FIRST =
            Comparator.comparing((Entry e) -> e.date).thenComparingInt(e -> e.id).reversed();

    /** all_transactionbydate: the khata's entries between start and end (both "" = all time); none is refused. */
    private JsonObject report(Req r) {
        Khata k = khata(r.needId("khata_id"));
        // Both bounds are inclusive and each is optional: a start with an empty end gives every
        // entry dated on or after the start.
        String start = orEmpty(r.field("start")), end = orEmpty(r.field("end"));
        if (!start.isEmpty()) checkDate(start);
        if (!end.isEmpty()) checkDate(end);
        List<Entry> rows = store.entries.values().stream()
                .filter(e -> e.khataId == k.id)
                .filter(e -> (start.isEmpty() || e.date.compareTo(start) >= 0) && (end.isEmpty() || e.date.compareTo(end) <= 0))
                .sorted(NEWEST_FIRST).collect(Collectors.toList());
        // Unlike allKhataBooks, an empty result here is a refusal.
        if (rows.isEmpty()) throw new Refused("No record found");
        JsonArray list = new JsonArray();
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
        for (Entry e : rows) {
            list.add(obj("date", e.date, "name", store.customers.get(e.customerId).name,
                    "credit", Store.amount(e.credit), "debit", Store.amount(e.debit)));
            credit = credit.add(e.credit);
            debit = debit.add(e.debit);
        }
        // The credit and debit totals of the listed rows are added at the top level of the
        // envelope, next to "respones".
        JsonObject env = ok(list, "Report");
        env.addProperty("credit", Store.amount(credit));
        env.addProperty("debit", Store.amount(debit));
        return env;
    }

    /** transactions: entries any khata recorded against a customer with this phone, newest first. */
    private JsonObject notifications(Req r) {
        String phone = r.need("phone");
        JsonArray list = new JsonArray();
        // Matches the exact phone string against customers of every book, skips entries whose
        // debit and credit are both zero (such as an opening balance with no amounts), and sorts
        // by creation time, not by entry date.
        store.entries.values().stream()
                .filter(e -> phone.equals(store.customers.get(e.customerId).phone))
                .filter(e -> e.debit.signum() != 0 || e.credit.signum() != 0)
                .sorted(Comparator.comparing((Entry e) -> e.created).thenComparingInt(e -> e.id).reversed())
                .forEach(e -> {
                    Khata k = store.khatas.get(e.khataId);
                    String currency = store.users.get(k.userId).currencyCode;
                    // A non-zero credit decides the label; the currency prefix is left out when
                    // the owner's currency code is empty.
                    boolean credit = e.credit.signum() != 0;
                    list.add(obj("msg", k.name + " recorded a " + (credit ? "credit" : "debit") + " of "
                            + (currency.isEmpty() ? "" : currency + " ") + Store.amount(credit ? e.credit : e.debit)
                            + " in your account on " + e.date + ".", "created_at", e.created));
                });
        return ok(list, list.size() == 0 ? "No transactions found" : "Transactions");
    }

    // ---- lookups and small helpers -----------------------------------------------------------

    private User user(int id) {
        User u = store.users.get(id);
        if (u == null) throw new Refused("Unknown user");
        return u;
    }

    private Khata khata(int id) {
        Khata k = store.khatas.get(id);
        if (k == null) throw new Refused("Unknown khata book");
        return k;
    }

    /** The customer named by the given field, which must belong to the khata in "khata_id". */
    private Customer customer(Req r, String idField) {
        // The book is checked first, and a customer that exists under another book is refused as
        // unknown, just like a missing one.
        Khata k = khata(r.needId("khata_id"));
        Customer c = store.customers.get(r.needId(idField));
        if (c == null || c.khataId != k.id) throw new Refused("Unknown customer");
        return c;
    }

    private Entry entry(Req r, Customer c) {
        Entry e = store.entries.get(r.needId("id"));
        // The entry must belong to the customer already checked, so an entry id from another
        // customer is refused.
        if (e == null || e.customerId != c.id) throw new Refused("Unknown transaction");
        return e;
    }

    private String storeImage(Req.Upload img) {
        // Takes the lowercased text after the last dot: "Photo.JPEG" gives "jpeg", "a.tar.gz"
        // gives "gz", and "scan" gives "", which the next check replaces with "jpg".
        String ext = img.fileName().contains(".") ? img.fileName().substring(img.fileName().lastIndexOf('.') + 1).toLowerCase() : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
        // An upload's own type is kept only when it starts with "image/"; otherwise "png" maps to
        // image/png and every other extension to image/jpeg.
        String type = img.contentType() != null && img.contentType().startsWith("image/") ? img.contentType()
                : ext.equals("png") ? "image/png" : "image/jpeg";
        // The name takes an id from the same counter as the records, so it cannot collide with
        // another stored image.
        String name = "img" + store.newId() + "." + ext;
        store.images.put(name, new Store.Image(type, img.bytes()));
        return name;
    }

    /** A non-negative amount; "" or absent is refused, or is zero when zeroIfAbsent. */
    private static BigDecimal amount(Req r, String field, boolean zeroIfAbsent) {
        String v = r.field(field);
        if (v == null || v.isEmpty()) {
            if (zeroIfAbsent) return BigDecimal.ZERO;
            throw new Refused("Missing field: " + field);
        }
        try {
            // BigDecimal accepts forms such as "12.50" and "1e3" (1E+3); "-1" is refused as
            // negative and "abc" as invalid.
            BigDecimal d = new BigDecimal(v);
            if (d.signum() < 0) throw new Refused("The amount must not be negative");
            return d;
        } catch (NumberFormatException e) {
            throw new Refused("Invalid amount: " + v);
        }
    }

    /** The "date" field (yyyy-MM-dd), today when absent or blank. */
    private static String date(Req r) {
        String d = r.field("date");
        // A given date is normalised through LocalDate; an absent one is today's date from the
        // server's default clock.
        return d == null || d.isEmpty() ? LocalDate.now().toString() : checkDate(d);
    }

    private static String checkDate(String d) {
        try {
            // LocalDate.parse uses strict ISO rules, so a missing zero pad or a day past the end
            // of its month is refused.
            return LocalDate.parse(d).toString();
        } catch (DateTimeParseException e) {
            throw new Refused("Invalid date (yyyy-MM-dd): " + d);
        }
    }

    private static String flag(Req r, String field) {
        // The field must be present and exactly "0" or "1"; " 1" or "true" is refused.
        String v = r.need(field);
        if (!v.equals("0") && !v.equals("1")) throw new Refused(field + " must be \"0\" or \"1\"");
        return v;
    }

    private static boolean notBlank(String s) { return s != null && !s.isEmpty(); }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    /**
     * The message itself becomes "respones", which is how the TEXT_TYPES get their toast text on
     * success.
     */
    private static JsonObject done(String message) { return ok(new JsonPrimitive(message), message); }

    private static JsonObject ok(JsonElement respones, String message) {
        return obj("status", "true", "respones", respones, "Message", message);
    }
}
