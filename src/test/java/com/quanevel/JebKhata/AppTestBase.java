package com.quanevel.JebKhata;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.Dexter;
import com.squareup.picasso.PicassoProvider;
import com.quanevel.JebKhata.Utils.PreferenceConnector;
import com.quanevel.JebKhata.WebServices.ApiClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import server.KhataServer;

/**
 * Runs each test against stubs/server, started in-process once on a free port, with the Firebase
 * stand-in's AppData pointed at it. Each test starts with empty preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static KhataServer server;
    protected static String baseUrl;

    protected String userId, khataId;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = KhataServer.start(0);
            baseUrl = "http://127.0.0.1:" + server.port() + "/";
            String data = new String(Files.readAllBytes(new File("stubs/firebase/database.json").toPath()), StandardCharsets.UTF_8)
                    .replace("http://127.0.0.1:8080/", baseUrl);
            File file = File.createTempFile("database", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
            System.setProperty("firebase.database", file.getPath());
        }
        PreferenceConnector.instance = null;
        // Dexter allows one permission request at a time, kept in a static. A screen that an earlier
        // test opened without the permission left its request waiting for Dexter's own screen.
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        ApiClient.baseUrl = baseUrl;
        ApiClient.baseUrlSplitwise = baseUrl;
        // A device creates the manifest's providers when the app starts; Picasso takes its context there.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quanevel.JebKhata.com.squareup.picasso");
        // FileProvider keeps the roots it found for the process, and each test has its own files.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Runs the main looper until the condition holds, as the app's callbacks arrive from the server.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /**
     * Posts a form to khata.php, as the app does, and returns the answer.
     */
    protected static JsonObject post(String type, String... fields) throws Exception {
        StringBuilder body = new StringBuilder("type=").append(URLEncoder.encode(type, "UTF-8"));
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "khata.php").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    protected static PreferenceConnector prefs() {
        return PreferenceConnector.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Signs a user in on the server and saves the preferences a logged-in user has, as the login
     * screen does, then answers the user's id.
     */
    protected static String loginAs(String phone) throws Exception {
        JsonObject user = post("login_user", "phone_no", "+91" + phone, "country", "India",
                "country_code", "+91", "currency_code", "INR").getAsJsonObject("respones");
        PreferenceConnector preferences = prefs();
        preferences.savePreferences("is_login", "yes");
        preferences.savePreferences("userid", user.get("id").getAsString());
        preferences.savePreferences("mobile", phone);
        preferences.savePreferences("country_code", "+91");
        preferences.savePreferences("currency", "INR");
        preferences.savePreferences("username", user.get("name").getAsString());
        JsonObject token = call("POST", "login", "{\"phone_no\":\"+91" + phone + "\"}", null);
        preferences.savePreferences("user_token", token.get("access_token").getAsString());
        return user.get("id").getAsString();
    }

    /** Makes a khata book of the user on the server and answers its id. */
    protected static String createKhata(String userId, String name, String businessName, String category) throws Exception {
        return post("khata_type", "user_id", userId, "khata_name", name, "business_name", businessName, "category", category)
                .getAsJsonObject("respones").get("id").getAsString();
    }

    /**
     * Signs in as loginAs does, names the user when a name is given, as the name dialog does, and
     * selects a new khata book, as KhataNameActivity leaves it.
     */
    protected void openKhata(String phone, String name, String khataName, String businessName, String category) throws Exception {
        userId = loginAs(phone);
        if (name != null) {
            post("update_user_name", "id", userId, "name", name);
            prefs().savePreferences("username", name);
        }
        khataId = createKhata(userId, khataName, businessName, category);
        prefs().savePreferences("khata_id", khataId);
        prefs().savePreferences("khata_name", khataName);
        prefs().savePreferences("business_name", businessName);
        prefs().savePreferences("type", category);
        prefs().savePreferences("khata_created", "1");
    }

    /** An api/ call, with the bearer token when one is given. */
    protected static JsonObject call(String method, String path, String json, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Gives the phone these contacts (name, number, name, number...) and lets the app read them. */
    protected static void contacts(String... nameNumber) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).rows = nameNumber;
    }

    /** The phone's contacts, as the contact pickers read them. */
    public static class Contacts extends ContentProvider {
        String[] rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            for (int i = 0; i < rows.length; i += 2) cursor.addRow(new Object[] {rows[i], rows[i + 1]});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
