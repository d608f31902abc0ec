/*
 * Robolectric tests that drive the app from its launcher through health information, counselling
 * chat, the about page with its admin chat, and the questionnaire dialog. Each test writes one
 * JSON state file (database nodes, auth accounts and the signed-in user), points Host.reset at it
 * and launches; what the app then writes is read back from the same file through db and messages.
 * Lists are read by binding rows straight from each RecyclerView's adapter, so checks don't depend
 * on layout passes. Restarts that must show cached data use controller, which resumes a screen
 * without running the main looper.
 */
package com.talnetia.talnetia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseStandIn;
import com.google.firebase.database.FirebaseDatabase;
import com.talnetia.talnetia.ActivityAkun.StartLoginRegisterActivity;
import com.talnetia.talnetia.ActivityAkun.VerifikasiAkunActivity;
import com.talnetia.talnetia.ActivityInformasiUmum.LookCategoryActivity;
import com.talnetia.talnetia.ActivityInformasiUmum.LookPostActivity;
import com.talnetia.talnetia.ActivityInformasiUmum.PostFloToday;
import com.talnetia.talnetia.ActivityKonseling.ChatActivity;
import com.talnetia.talnetia.ActivityKonseling.LihatPasienActivity;
import com.talnetia.talnetia.ActivityKonseling.PilihApotekerActivity;
import com.talnetia.talnetia.ActivityTentangAplikasi.ChatAdminActivity;
import com.talnetia.talnetia.ActivityTentangAplikasi.InfoActivity;
import com.talnetia.talnetia.Fragment.ChatFragment;
import com.talnetia.talnetia.Fragment.PasienFragment;
import com.talnetia.talnetia.Fragment.UmumFragment;
import com.talnetia.talnetia.StaticClass.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Health information, counselling chat, about page and admin chat, questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class InfoChatTest {
    /**
     * Drawable names appended to this prefix give resource URIs, used as the icon and photo values
     * in HEALTH.
     */
    private static final String RES = "android.resource://com.talnetia.talnetia/drawable/";
    /**
     * Flat triples of id, display name and posisi; write walks it three at a time, so the length
     * must stay a multiple of three. Order is visible in tests: apt1 before apt2 makes row 0 of
     * the pharmacist list "Apoteker Sari".
     */
    private static final String[] USERS = {"pas1", "Budi", "pasien", "umu1", "Umi", "umum",
            "apt1", "Apoteker Sari", "apoteker", "apt2", "Apoteker Joko", "apoteker"};
    /**
     * Database JSON without outer braces, spliced into the database object by write. Posts are
     * keyed by category id, then post id; p1 has a "default" photo and a six-line HTML description
     * for the read-more check, p3 a real picture for the image-reuse check.
     */
    private static final String HEALTH = "\"Kategori\":{"
            + "\"k1\":{\"id\":\"k1\",\"nama\":\"Flo. Today\",\"icon\":\"" + RES + "icon_app\"},"
            + "\"k2 obat\":{\"id\":\"k2 obat\",\"nama\":\"Obat\",\"icon\":\"" + RES + "ic_filter_vintage_green_24dp\"}},"
            + "\"Posts\":{\"k1\":{\"p1\":{\"id\":\"p1\",\"nama\":\"Minum air putih\",\"photo\":\"default\","
            + "\"deskripsi\":\"<b>Delapan</b> gelas sehari.<br>Dua<br>Tiga<br>Empat<br>Lima<br>Enam\"},"
            + "\"p3\":{\"id\":\"p3\",\"nama\":\"Cuci tangan\",\"photo\":\"" + RES + "icon_app\",\"deskripsi\":\"Pakai sabun.\"}},"
            + "\"k2 obat\":{\"p2\":{\"id\":\"p2\",\"nama\":\"Minum obat tepat waktu\",\"photo\":\"default\","
            + "\"deskripsi\":\"Pasang <b>alarm</b> agar tidak lupa.\"}}}";
    /**
     * Indexed by Calendar.MONTH, which counts from zero, so index 10 is the eleventh name.
     */
    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};

    /**
     * A new temp file per test; write fills it and db reads it back after the app has saved.
     */
    private Path file;

    @Before
    public void setUp() throws Exception {
        // Created empty; nothing reads it until launch or write fills it.
        file = Files.createTempFile("flo-info-chat", ".json");
        // No data file yet, so the state starts empty; launch writes the file and resets again.
        Host.reset(null);
    }

    // ---- health information; "k2 obat" is an id that only reads back from the cache as a JSON string ----

    @Test
    public void categoriesFromDatabaseShownAndCachedForOffline() throws Exception {
        // Signed out; the verified flag only matters for a signed-in account.
        Activity home = launch(null, true, HEALTH);
        Activity info = tap(home, R.id.cv_informasi_umum);
        assertEquals("Informasi Umum", title(info));
        assertEquals(Arrays.asList("Flo. Today", "Obat"), rows(list(info, R.id.recyclerview_id)));

        // restarted without the database answering: categories and their posts come from the caches
        Host.reset(file.toString());
        // Unlike Host.launch this neither idles nor follows, so the launcher's request for the
        // home screen stays queued for next().
        offline(launchIntent());
        // Each screen is resumed without idling, so only what it reads before the database answers
        // can appear.
        home = offline(next());
        home.findViewById(R.id.cv_informasi_umum).performClick();
        info = offline(next());
        assertEquals(Arrays.asList("Flo. Today", "Obat"), rows(list(info, R.id.recyclerview_id)));
        // Row 1 is category "k2 obat", whose id contains a space.
        row(list(info, R.id.recyclerview_id), 1).performClick();
        Activity category = offline(next());
        assertEquals(Arrays.asList("Minum obat tepat waktu"), rows(list(category, R.id.recyclerview_id)));
    }

    @Test
    public void categoryPostsAndPostPage() throws Exception {
        Activity info = tap(launch(null, true, HEALTH), R.id.cv_informasi_umum);
        row(list(info, R.id.recyclerview_id), 1).performClick();
        // The category tap sets this shared flag; Host.reset puts it back to false before each
        // test.
        assertTrue(Global.ItIsBackPressed);
        // Host.next idles after setup, so the category's posts have arrived from the database.
        Activity category = Host.next();
        assertTrue(category instanceof LookCategoryActivity);
        assertEquals("Obat", title(category));
        assertEquals(Arrays.asList("Minum obat tepat waktu"), rows(list(category, R.id.recyclerview_id)));

        row(list(category, R.id.recyclerview_id), 0).performClick();
        Activity post = Host.next();
        assertTrue(post instanceof LookPostActivity);
        assertEquals("Lihat Post", title(post));
        assertEquals("Minum obat tepat waktu", text(post, R.id.txt_nama_pos));
        // The HTML tags of the stored description are not in the shown text.
        assertEquals("Pasang alarm agar tidak lupa.", text(post, R.id.txt_desc_pos));
    }

    @Test
    public void floTodayReadMoreAndLess() throws Exception {
        Activity info = tap(launch(null, true, HEALTH), R.id.cv_informasi_umum);
        row(list(info, R.id.recyclerview_id), 0).performClick();
        Activity flo = Host.next();
        assertTrue(flo instanceof PostFloToday);
        assertEquals("Flo. Today", title(flo));

        // Row 0 is p1, the first post of k1 in key order.
        View post = row(list(flo, R.id.recyclerview_id), 0);
        TextView desc = post.findViewById(R.id.txt_desc2_pos), more = post.findViewById(R.id.txt_readmore);
        assertEquals("Minum air putih", text(post, R.id.txt_nama_pos));
        // The b tags are dropped and each br becomes a newline.
        assertTrue(desc.getText().toString().startsWith("Delapan gelas sehari.\nDua"));
        // Collapsed at four lines; each tap on the read-more text toggles between four and
        // Integer.MAX_VALUE and swaps its label.
        assertEquals(4, desc.getMaxLines());
        assertEquals("... (Baca selengkapnya)", more.getText().toString());
        more.performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        assertEquals("(Lebih sedikit)", more.getText().toString());
        more.performClick();
        assertEquals(4, desc.getMaxLines());
        assertEquals("... (Baca selengkapnya)", more.getText().toString());

        // the row that showed p3's picture, reused for p1 (default photo), shows no picture
        RecyclerView shown = list(flo, R.id.recyclerview_id);
        // Unlike row(), this is the holder actually laid out at position 1, which shows p3.
        RecyclerView.ViewHolder holder = shown.findViewHolderForAdapterPosition(1);
        ImageView image = holder.itemView.findViewById(R.id.img_post);
        // The picture loads off the main thread; waits at most 50 × 100 ms = 5 s, idling the main
        // looper each round so a posted result is delivered.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        assertTrue("p3's picture loaded", image.getDrawable() != null);
        // Rebinding the same holder to p1, whose photo is "default", must not leave p3's drawable
        // in place.
        shown.getAdapter().bindViewHolder(holder, 0);
        assertNull(image.getDrawable());
    }

    // ---- counselling ----

    @Test
    public void patientPicksPharmacistAndSends() throws Exception {
        // A patient's counselling tap opens the pharmacist picker.
        Activity pilih = tap(launch("pas1", true, ""), R.id.cv_konseling);
        assertTrue(pilih instanceof PilihApotekerActivity);
        assertEquals("Pilih Apoteker", title(pilih));
        // The UsersApoteker entries, in USERS order.
        assertEquals(Arrays.asList("Apoteker Sari", "Apoteker Joko"), rows(list(pilih, R.id.recyclerview_id)));

        row(list(pilih, R.id.recyclerview_id), 0).performClick();
        assertTrue(Global.ItIsBackPressed);
        Activity chat = Host.next();
        assertTrue(chat instanceof ChatActivity);
        assertEquals("Chat Konseling", title(chat));
        assertEquals(Arrays.asList(), rows(list(chat, R.id.recycler_view)));

        // An empty message only raises a toast: the initial state has no Chats node, and none is
        // created.
        send(chat, "");
        assertEquals("Kamu Tidak Bisa Mengirim Pesan Kosong", ShadowToast.getTextOfLatestToast());
        assertNull(db("Chats"));

        send(chat, "Halo, Bu");
        List<String> shown = rows(list(chat, R.id.recycler_view));
        assertEquals(2, shown.size());
        // The message is stamped with the current time, so its day header is today's.
        assertEquals(today(), shown.get(0));
        // "> " marks a right-aligned row, the user's own message, followed by an HH:MM time.
        assertTrue(shown.get(1), shown.get(1).matches("> Halo, Bu\\|\\d\\d:\\d\\d"));
        // The same message is stored under the sender's and the receiver's Chats nodes.
        assertEquals(Arrays.asList("pas1>apt1 Halo, Bu"), messages("Chats/pas1"));
        assertEquals(Arrays.asList("pas1>apt1 Halo, Bu"), messages("Chats/apt1"));
    }

    @Test
    public void pharmacistSeesPatientOpensProfileAndAnswers() throws Exception {
        // apt1 is signed in and already has one message from pas1 under its own Chats node.
        Activity konseling = tap(launch("apt1", true, "\"Chats\":{\"apt1\":{\"1\":"
                + chat("pas1", "apt1", "Halo apoteker", "09:15:3:10:2024") + "}}"), R.id.cv_konseling);
        assertEquals("Konseling", title(konseling));
        TabLayout tabs = konseling.findViewById(R.id.tab_layout);
        // A pharmacist's counselling screen has three tabs; tabs 0 and 2 must also carry icons.
        assertEquals("Pasien Umum Chat", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertTrue(tabs.getTabAt(0).getIcon() != null && tabs.getTabAt(2).getIcon() != null);
        // The fragment's root view is itself the RecyclerView.
        assertEquals(Arrays.asList("Budi"), rows((RecyclerView) fragment(konseling, PasienFragment.class).getView()));

        // The chat tab's fragment loads its data only after the looper runs.
        tabs.getTabAt(2).select();
        Host.idle();
        RecyclerView chats = (RecyclerView) fragment(konseling, ChatFragment.class).getView();
        // A chat row shows the partner's name, then the last message.
        assertEquals(Arrays.asList("Budi|Halo apoteker"), rows(chats));
        // No IsSeen entry exists for this chat, so the unread mark shows.
        assertEquals(View.VISIBLE, row(chats, 0).findViewById(R.id.is_seen).getVisibility());

        tabs.getTabAt(0).select();
        Host.idle();
        row((RecyclerView) fragment(konseling, PasienFragment.class).getView(), 0).performClick();
        Activity profil = Host.next();
        assertTrue(profil instanceof LihatPasienActivity);
        assertEquals("Budi", text(profil, R.id.txt_nama));
        // user() derives each email from the id, here pas1 + "@flo.test".
        assertEquals("pas1@flo.test", text(profil, R.id.txt_email));

        profil.findViewById(R.id.btn_chat_konseling).performClick();
        Activity chat = Host.next();
        // Traced from "09:15:3:10:2024": hour 09, minute 15, day 3, month 10 read from zero as
        // BULAN[10], year 2024; the sender is pas1, so the row is left-aligned "< ".
        assertEquals(Arrays.asList("3 November 2024", "< Halo apoteker|09:15"), rows(list(chat, R.id.recycler_view)));
        send(chat, "Halo Budi");
        List<String> shown = rows(list(chat, R.id.recycler_view));
        // Index 2 is a new day header for today, between the stored message and the reply.
        assertEquals(today(), shown.get(2));
        assertTrue(shown.get(3), shown.get(3).matches("> Halo Budi\\|\\d\\d:\\d\\d"));
        // pas1's Chats node started empty, so the reply is its only entry.
        assertEquals(Arrays.asList("apt1>pas1 Halo Budi"), messages("Chats/pas1"));
    }

    // ---- about page and admin chat ----

    @Test
    public void aboutPageSendsSignedOutAndUnverifiedUsersToTheirWay() throws Exception {
        // The test's own next() returns the intent without starting it; signed out, the admin chat
        // leads to sign-in.
        Activity info = tap(launch(null, true, ""), R.id.cv_info);
        assertTrue(info instanceof InfoActivity);
        assertEquals("Tentang Aplikasi", title(info));
        info.findViewById(R.id.cv_chat_admin).performClick();
        assertEquals(StartLoginRegisterActivity.class.getName(), next().getComponent().getClassName());

        // write marks only the signed-in account unverified, so pas1 is sent to verification
        // instead.
        info = tap(launch("pas1", false, ""), R.id.cv_info);
        info.findViewById(R.id.cv_chat_admin).performClick();
        assertEquals(VerifikasiAkunActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void adminChatShowsCachedMessagesFirstAndSends() throws Exception {
        // Message "1" is written into both state files, so it is both cached and in the database.
        String hello = "\"1\":" + chat("admin", "pas1", "Selamat datang", "10:00:3:10:2024");
        Activity info = tap(launch("pas1", true, "\"ChatsAdmin\":{\"pas1\":{" + hello + "}}"), R.id.cv_info);
        info.findViewById(R.id.cv_chat_admin).performClick();
        Activity admin = Host.next();
        assertEquals("Chat Admin", title(admin));
        assertEquals(Arrays.asList("3 November 2024", "< Selamat datang|10:00"), rows(list(admin, R.id.recycler_view)));

        // the admin answered while the app was closed; the cache shows before the database answers
        write("pas1", true, "\"ChatsAdmin\":{\"pas1\":{" + hello + ",\"2\":"
                + chat("admin", "pas1", "Ada yang bisa dibantu?", "08:30:4:10:2024") + "}}");
        // Re-reads the rewritten file, which now holds message "2" as well.
        Host.reset(file.toString());
        info = tap(Host.launch(), R.id.cv_info);
        info.findViewById(R.id.cv_chat_admin).performClick();
        // Resumed without being shown or idled, so only the cached message is listed.
        ActivityController<? extends Activity> c = controller(next());
        RecyclerView list = list(c.get(), R.id.recycler_view);
        assertEquals(Arrays.asList("3 November 2024", "< Selamat datang|10:00"), rows(list));
        // Showing the screen and idling delivers the database answer, which adds message 2 under
        // its own day header.
        c.visible();
        Host.idle();
        assertEquals(Arrays.asList("3 November 2024", "< Selamat datang|10:00", "4 November 2024",
                "< Ada yang bisa dibantu?|08:30"), rows(list));

        send(c.get(), "Terima kasih");
        List<String> shown = rows(list);
        assertEquals(today(), shown.get(4));
        assertTrue(shown.get(5), shown.get(5).matches("> Terima kasih\\|\\d\\d:\\d\\d"));
        // Index 2: the reply follows the admin's two messages in key order.
        assertEquals("pas1>admin Terima kasih", messages("ChatsAdmin/pas1").get(2));
        // Sending to the admin sets the user's IsSeensAdmin flag to false.
        assertEquals(false, db("IsSeensAdmin/pas1"));
    }

    // ---- questionnaire ----

    @Test
    public void questionnaireOnItsDateRecordsTheUserForEitherButton() throws Exception {
        // Written as day:month:year with Calendar.MONTH counting from zero, so the questionnaire
        // date is today and the dialog shows at start.
        Calendar now = Calendar.getInstance();
        String kuisioner = "\"Kuisioner\":{\"tanggal\":\"" + now.get(Calendar.DATE) + ":" + now.get(Calendar.MONTH)
                + ":" + now.get(Calendar.YEAR) + "\",\"link\":\"https://example.org/kuisioner\"}";
        // launch rewrites the file each round, so the second round starts with no KuisionerUser
        // entry again.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            launch("pas1", true, kuisioner);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Whichever button is pressed, the positive one is labelled "Isi Kuisioner".
            assertEquals("Isi Kuisioner", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(button).performClick();
            Host.idle();
            // Either button records the user under KuisionerUser.
            assertEquals(true, db("KuisionerUser/pas1"));
            // Only the positive button asks for an activity, a view of the link; after the
            // negative one next() is null.
            Intent link = next();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? Uri.parse("https://example.org/kuisioner") : null,
                    link == null ? null : link.getData());
        }
        // answered: the next start shows no dialog
        Host.reset(file.toString());
        // Clears the dialog remembered from the loop, so a null latest dialog means none was
        // shown.
        ShadowDialog.reset();
        // The file still holds KuisionerUser/pas1 from the last round.
        Host.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- rules ----

    @Test
    public void chatTabListsPartnersByLatestMessage() throws Exception {
        // Messages 1, 2 and 4 are sent to apt1 and message 3 is from apt1 to pas1; x9 is in no
        // user list.
        Activity konseling = tap(launch("apt1", true, "\"Chats\":{\"apt1\":{"
                + "\"1\":" + chat("pas1", "apt1", "a", "09:00:3:10:2024") + ","
                + "\"2\":" + chat("umu1", "apt1", "b", "09:01:3:10:2024") + ","
                + "\"3\":" + chat("apt1", "pas1", "c", "09:02:3:10:2024") + ","
                + "\"4\":" + chat("x9", "apt1", "d", "09:03:3:10:2024") + "}}"), R.id.cv_konseling);
        ((TabLayout) konseling.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.idle();
        // The Umum tab lists only umu1.
        assertEquals(Arrays.asList("Umi"), rows((RecyclerView) fragment(konseling, UmumFragment.class).getView()));
        RecyclerView chats = (RecyclerView) fragment(konseling, ChatFragment.class).getView();
        // One row per partner, newest first: pas1's latest is "c" at 09:02, umu1's is "b" at
        // 09:01; x9 has no row.
        assertEquals(Arrays.asList("Budi|c", "Umi|b"), rows(chats));

        Map<String, Object> m = new HashMap<>();
        m.put("id_pengirim", "umu1");
        m.put("id_penerima", "apt1");
        m.put("pesan", "e");
        m.put("date", "09:04:3:10:2024");
        // A later message from umu1, written as its own chat screen would, arrives through the
        // database listener.
        FirebaseDatabase.getInstance().getReference("Chats").child("apt1").push().setValue(m);
        Host.idle();
        // umu1 moves to the top with its new last message.
        assertEquals(Arrays.asList("Umi|e", "Budi|c"), rows(chats));
    }

    @Test
    public void seenFlagsFollowReadingAndSending() throws Exception {
        // pas1 has seen apt1's chat, while apt2's message has no IsSeen entry.
        Activity home = launch("pas1", true, "\"IsSeen\":{\"pas1\":{\"apt1\":true}},\"Chats\":{\"pas1\":{\"1\":"
                + chat("apt2", "pas1", "Sudah minum obat?", "09:15:3:10:2024") + "}}");
        home.findViewById(R.id.cv_konseling).performClick();
        // Shown and idled so the list and its seen marks load.
        ActivityController<? extends Activity> pilih = controller(next()).visible();
        Host.idle();
        List<Integer> before = marks(list(pilih.get(), R.id.recyclerview_id));

        // Row 1 is apt2; pausing and stopping the picker mimics leaving it for the chat.
        row(list(pilih.get(), R.id.recyclerview_id), 1).performClick();
        pilih.pause().stop();
        Activity chat = Host.next();
        // Opening the chat marks pas1's view of apt2 as seen.
        assertEquals(true, db("IsSeen/pas1/apt2"));
        send(chat, "Sudah");
        // Sending marks the receiver's flag for this chat unread.
        assertEquals(false, db("IsSeen/apt2/pas1"));
        chat.onBackPressed();
        // The picker comes back through restart so it reads the flags again.
        pilih.restart().start().resume();
        Host.idle();
        List<Integer> after = marks(list(pilih.get(), R.id.recyclerview_id));

        // Before: apt1 seen, apt2 unread; after reading apt2's chat, both are seen.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), before);
        assertEquals(Arrays.asList(View.GONE, View.GONE), after);
    }

    @Test
    public void chatScreenMarksTheCounterpartsMessagesSeenWhileOpenOnly() throws Exception {
        // Row 0 of the picker is apt1.
        row(list(tap(launch("pas1", true, ""), R.id.cv_konseling), R.id.recyclerview_id), 0).performClick();
        ActivityController<? extends Activity> chat = controller(next());
        Host.idle();
        // fromApt1 sets the flag to false; the open chat screen sets it back to true.
        fromApt1("Sudah minum obat?");
        assertEquals(Arrays.asList("3 November 2024", "< Sudah minum obat?|09:15"), rows(list(chat.get(), R.id.recycler_view)));
        assertEquals(true, db("IsSeen/pas1/apt1"));

        // Once the screen is destroyed, nothing resets the flag after the next message.
        chat.pause().stop().destroy();
        fromApt1("Jangan lupa");
        assertEquals(false, db("IsSeen/pas1/apt1"));
    }

    @Test
    public void closedOrPausedScreensKeepNoExtraDatabaseListeners() throws Exception {
        Activity home = launch("apt1", true, HEALTH), info = tap(home, R.id.cv_info);
        // The baseline includes the listeners of the home and about screens, which stay alive.
        int listeners = FirebaseStandIn.registrations().size();
        info.findViewById(R.id.cv_chat_admin).performClick();
        controller(next()).pause().stop().destroy();
        home.findViewById(R.id.cv_informasi_umum).performClick();
        controller(next()).pause().stop().destroy();
        home.findViewById(R.id.cv_konseling).performClick();
        ActivityController<? extends Activity> konseling = controller(next()).visible();
        ((TabLayout) konseling.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.idle();
        // A pause and resume in between must not leave an extra listener once the screen is
        // destroyed.
        konseling.pause().resume().pause().stop().destroy();
        assertEquals(listeners, FirebaseStandIn.registrations().size());
    }

    @Test
    public void counsellingCachesReadBackAfterRestart() throws Exception {
        // This first run only loads the data from the database so later screens can read it back
        // offline.
        launch("pas1", true, "\"Chats\":{\"pas1\":{\"1\":" + chat("apt1", "pas1", "Selamat pagi", "09:15:3:10:2024") + "}}");
        Host.reset(file.toString());
        offline(launchIntent());
        Activity home = offline(next());
        home.findViewById(R.id.cv_konseling).performClick();
        Activity pilih = offline(next());
        // The pharmacist list is read from the cache.
        assertEquals(Arrays.asList("Apoteker Sari", "Apoteker Joko"), rows(list(pilih, R.id.recyclerview_id)));
        row(list(pilih, R.id.recyclerview_id), 0).performClick();
        Activity chat = offline(next());
        assertEquals(Arrays.asList("3 November 2024", "< Selamat pagi|09:15"), rows(list(chat, R.id.recycler_view)));
    }

    // ---- helpers ----

    private static String user(String id, String nama, String posisi) {
        // Every user gets the same kode_keamanan, age and sex values; the email is built from the
        // id.
        return "{\"id\":\"" + id + "\",\"nama\":\"" + nama + "\",\"email\":\"" + id + "@flo.test\",\"usia\":\"2\","
                + "\"jenis_kelamin\":\"1\",\"posisi\":\"" + posisi + "\",\"kode_keamanan\":\"123456\",\"photo\":\"default\"}";
    }

    private static String chat(String from, String to, String pesan, String date) {
        // Values are not escaped, so message text must not contain quotes or backslashes.
        return "{\"id_pengirim\":\"" + from + "\",\"id_penerima\":\"" + to + "\",\"pesan\":\"" + pesan
                + "\",\"date\":\"" + date + "\"}";
    }

    /** The state file: the four users (Users, UsersPasien/Umum/Apoteker, accounts), the given nodes, who is signed in. */
    private void write(String signedIn, boolean verified, String nodes) throws Exception {
        // users fills the Users node, accounts the auth accounts, and lists holds one builder per
        // posisi.
        StringBuilder users = new StringBuilder(), accounts = new StringBuilder();
        Map<String, StringBuilder> lists = new HashMap<>();
        // Steps over the id, name and posisi triples of USERS.
        for (int i = 0; i < USERS.length; i += 3) {
            String u = "\"" + USERS[i] + "\":" + user(USERS[i], USERS[i + 1], USERS[i + 2]);
            users.append(i == 0 ? "" : ",").append(u);
            // Users are grouped by posisi into the builder for that list node.
            StringBuilder l = lists.computeIfAbsent(USERS[i + 2], k -> new StringBuilder());
            l.append(l.length() == 0 ? "" : ",").append(u);
            // The verified flag is false only for the signed-in account when verified is false.
            accounts.append(i == 0 ? "" : ",").append("\"").append(USERS[i]).append("\":{\"email\":\"").append(USERS[i])
                    .append("@flo.test\",\"password\":\"rahasia1\",\"verified\":")
                    .append(!USERS[i].equals(signedIn) || verified).append("}");
        }
        // Each of the three posisi values must occur in USERS, or lists.get yields null and that
        // node's body is the text null.
        String db = "{\"Users\":{" + users + "},\"UsersPasien\":{" + lists.get("pasien") + "},\"UsersUmum\":{"
                + lists.get("umum") + "},\"UsersApoteker\":{" + lists.get("apoteker") + "}"
                + (nodes.isEmpty() ? "" : "," + nodes) + "}";
        // Without a signed-in user, currentUser is left out and the app starts signed out.
        String auth = "{\"accounts\":{" + accounts + "}" + (signedIn == null ? "" : ",\"currentUser\":\"" + signedIn + "\"") + "}";
        // The top-level object holds the database and auth sections that Host.reset is pointed at.
        Files.write(file, ("{\"database\":" + db + ",\"auth\":" + auth + "}").getBytes(UTF_8));
    }

    private Activity launch(String signedIn, boolean verified, String nodes) throws Exception {
        // Rewrites the whole file, so state saved by an earlier launch in the same test is
        // replaced.
        write(signedIn, verified, nodes);
        Host.reset(file.toString());
        // Follows every screen the launcher opens, entering the security code where one is asked
        // for.
        return Host.launch();
    }

    /** The value at a path of the database as the stand-in saved it, or null. */
    private Object db(String path) throws Exception {
        // Parsed again on each call, so it reflects the latest saved state.
        Object o = new JSONObject(new String(Files.readAllBytes(file), UTF_8)).getJSONObject("database");
        // A missing key, or a non-object partway along the path, gives null.
        for (String k : path.split("/")) o = o instanceof JSONObject ? ((JSONObject) o).opt(k) : null;
        return o;
    }

    /** "from>to pesan" for each message under the path, in key order. */
    private List<String> messages(String path) throws Exception {
        // The path must name an object; a missing node makes the next line throw.
        JSONObject node = (JSONObject) db(path);
        List<String> keys = new ArrayList<>(), out = new ArrayList<>();
        node.keys().forEachRemaining(keys::add);
        // Sorted with the key order the database class exposes, so pushed messages come out in the
        // order sent.
        keys.sort(FirebaseStandIn.KEY_ORDER);
        for (String k : keys) {
            JSONObject m = node.getJSONObject(k);
            out.add(m.getString("id_pengirim") + ">" + m.getString("id_penerima") + " " + m.getString("pesan"));
        }
        return out;
    }

    /** apt1 writes to pas1 as its chat screen would. */
    private static void fromApt1(String pesan) {
        Map<String, Object> m = new HashMap<>();
        m.put("id_pengirim", "apt1");
        m.put("id_penerima", "pas1");
        m.put("pesan", pesan);
        m.put("date", "09:15:3:10:2024");
        // The message is written before the flag, as apt1's own sending would do.
        FirebaseDatabase.getInstance().getReference("Chats/pas1").push().setValue(m);
        // Marks the chat unread from pas1's side.
        FirebaseDatabase.getInstance().getReference("IsSeen/pas1/apt1").setValue(false);
        Host.idle();
    }

    private static Intent launchIntent() {
        return Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
    }

    private static Intent next() {
        // Returns the requested intent without starting it, unlike Host.next.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Created, started and resumed, but not shown and the main looper not run: before the database answers. */
    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        // postCreate(null) completes creation, but the activity is never made visible and the
        // looper is not idled.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).create().start().postCreate(null).resume();
    }

    private static Activity offline(Intent intent) throws Exception {
        return controller(intent).get();
    }

    /**
     * Host.next starts the opened activity with setup and idles the looper.
     */
    private static Activity tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return Host.next();
    }

    private static void send(Activity chat, String message) {
        ((TextView) chat.findViewById(R.id.text_send)).setText(message);
        chat.findViewById(R.id.btn_send).performClick();
        Host.idle();
    }

    private static String title(Activity a) {
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getTitle());
    }

    private static String text(Object in, int id) {
        // Accepts either an activity or a row view.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static Fragment fragment(Activity a, Class<? extends Fragment> cls) {
        // Returns the first attached fragment of the class; fails the test if the tab's fragment
        // was never created.
        for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The row the list's adapter makes for a position (as the RecyclerView would lay it out). */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Each call builds and binds a fresh holder that is not attached to the list, so its views
        // differ from those on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Each row's visible texts joined by '|'; a message row starts with "> " (own, right) or "< " (other's, left). */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            String side = "";
            // Only message rows have a time view; other rows such as day headers get no side
            // prefix.
            if (row.findViewById(R.id.txt_time) != null) {
                // The row root must be a LinearLayout; resolving with left-to-right direction
                // turns start and end into left and right.
                int g = Gravity.getAbsoluteGravity(((LinearLayout) row).getGravity(), View.LAYOUT_DIRECTION_LTR);
                side = (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "> " : "< ";
            }
            out.add(side + String.join("|", texts));
        }
        return out;
    }

    private static void collect(View v, List<String> texts) {
        // Hidden subtrees are skipped, so gone views add no text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so no blank entry appears between the | separators.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** The unread mark's visibility on each row. */
    private static List<Integer> marks(RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        // Every row must contain an is_seen view, or findViewById returns null and this throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(row(list, i).findViewById(R.id.is_seen).getVisibility());
        return out;
    }

    /** Today's day header, e.g. "3 November 2024". */
    private static String today() {
        Calendar c = Calendar.getInstance();
        // The same day, month name and year layout the chat screens show as their day header.
        return c.get(Calendar.DATE) + " " + BULAN[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }
}
