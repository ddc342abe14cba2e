/*
 * Store: the in-memory data of the backend stand-in (see KhataServer). Callers hold the store's lock.
 */
package server;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        int id; String phone, name = "", country = "", countryCode = "", currencyCode = "";
        String fcmToken, image = "", message = "1", notification = "1", payment = "0";
        int points;
    }
    static final class Khata {
        int id, userId; String category, name, businessName, created;
        String phone, tag, address, email; // business card, null until set
    }
    static final class Customer {
        int id, khataId; String name, phone, address, created; boolean closed;
    }
    static final class Entry {
        int id, khataId, customerId; String date, comment, image = "", phone, created;
        BigDecimal debit = BigDecimal.ZERO, credit = BigDecimal.ZERO;
    }
    static final class Group {
        int id, userId; String name, status = "0", created, updated;
    }
    static final class Member {
        int id, groupId; String name, phone, type;
    }
    static final class GroupTxn {
        int id, groupId, memberId; long amount; String msg, created;
    }
    record Image(String contentType, byte[] bytes) {}
    record Sms(String phone, String msg, String sent) {}

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Khata> khatas = new LinkedHashMap<>();
    final Map<Integer, Customer> customers = new LinkedHashMap<>();
    final Map<Integer, Entry> entries = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, GroupTxn> groupTxns = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();   // bearer token -> user id
    final Map<String, Image> images = new LinkedHashMap<>();      // file name -> bytes
    final List<Sms> outbox = new ArrayList<>();
    private int nextId = 1;

    int newId() { return nextId++; }

    static String now() { return LocalDateTime.now().format(STAMP); }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The user with this phone, created when there is none. */
    User userFor(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            u = new User();
            u.id = newId();
            u.phone = phone;
            users.put(u.id, u);
        }
        return u;
    }

    boolean hasKhata(int userId) {
        return khatas.values().stream().anyMatch(k -> k.userId == userId);
    }

    List<Customer> customersOf(int khataId, boolean closed) {
        List<Customer> out = new ArrayList<>();
        for (Customer c : customers.values()) if (c.khataId == khataId && c.closed == closed) out.add(c);
        return out;
    }

    List<Entry> entriesOf(int customerId) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) if (e.customerId == customerId) out.add(e);
        return out;
    }

    /** {credit sum, debit sum} of one customer's entries. */
    BigDecimal[] sums(int customerId) {
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
        for (Entry e : entriesOf(customerId)) { credit = credit.add(e.credit); debit = debit.add(e.debit); }
        return new BigDecimal[] {credit, debit};
    }

    void deleteCustomer(int customerId) {
        customers.remove(customerId);
        entries.values().removeIf(e -> e.customerId == customerId);
    }

    List<Member> membersOf(int groupId) {
        List<Member> out = new ArrayList<>();
        for (Member m : members.values()) if (m.groupId == groupId) out.add(m);
        return out;
    }

    boolean isMember(Group g, User u) {
        return g.userId == u.id || membersOf(g.id).stream().anyMatch(m -> m.phone.equals(u.phone));
    }

    /** A number as the app wants it: "0" for zero, no trailing zeros, never exponent notation. */
    static String amount(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }
}
