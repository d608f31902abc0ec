/*
 * Robolectric tests that walk the account screens as a user would. Each test seeds a JSON state
 * file with account(), whose path goes to Host.reset. The test then launches Home, follows each
 * started activity with Host.next, and checks toasts, database nodes, cached files and the shared
 * Global flags. Every helper click idles the main looper, so work posted by the click has run
 * before the next assertion.
 */
package com.talnetia.talnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.talnetia.talnetia.ActivityAkun.LoginActivity;
import com.talnetia.talnetia.ActivityAkun.ProfilAkunApotekerActivity;
import com.talnetia.talnetia.ActivityAkun.ProfilAkunPasienActivity;
import com.talnetia.talnetia.ActivityAkun.RegisterActivity;
import com.talnetia.talnetia.ActivityAkun.VerifikasiAkunActivity;
import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.ActivityKeamanan.ResetPasswordActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in, reset password, verify, own profile, security lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * JUnit deletes this folder after each test, so accounts written by one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept as a field so a test can rewrite the state while it runs, as the verify test does.
     */
    private File data;

    @Before
    public void setUp() {
        // Runs before every test with no file. A test that needs an account calls account(), which
        // resets again with its own path.
        Host.reset(null);
    }

    /** A state file with one account "u1" (budi@flo.id / rahasia1, code 123456, one alarm), signed in or not, and pharmacist a1. */
    private void account(boolean signedIn, boolean verified, String posisi, String photo) throws Exception {
        String user = "{'id':'u1','nama':'Budi','email':'budi@flo.id','usia':'2','jenis_kelamin':'1','posisi':'" + posisi
                + "','kode_keamanan':'123456','photo':'" + photo + "','alarm':{'a':{'alarm':'07:30','obat':'Parasetamol'}}}";
        // verified is spliced in as a bare JSON boolean. currentUser is added only when signedIn,
        // and its presence is what gives FirebaseAuth a current user.
        String json = "{'database':{'Users':{'u1':" + user + "},'UsersApoteker':{'a1':{'id':'a1','nama':'Sari','kode_keamanan':'999999'}}},'auth':{'accounts':{'u1':{'email':'budi@flo.id',"
                + "'password':'rahasia1','verified':" + verified + "}}" + (signedIn ? ",'currentUser':'u1'" : "") + "}}";
        data = tmp.newFile("firebase.json");
        Files.write(data.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Resets again, now with the path, only after the file is fully written.
        Host.reset(data.getPath());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets listener callbacks and posted work finish, so toasts and
        // started activities are in place for the next check.
        Host.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Object db(String... path) {
        // Reads the database tree while holding FirebaseStandIn.LOCK. The varargs name nested
        // nodes in order, for example ("Users", uid, "nama").
        synchronized (FirebaseStandIn.LOCK) {
            return FirebaseStandIn.get(FirebaseStandIn.getDatabase(), Arrays.asList(path));
        }
    }

    /** The Password node keeps "salt:hash" of the password (PBKDF2-HMAC-SHA1, 10000 rounds), never the password. */
    private static void assertHashOf(String password, Object stored) throws Exception {
        // Splits the stored text at the colon into a Base64 salt and a Base64 hash.
        String[] part = ((String) stored).split(":");
        byte[] salt = Base64.getDecoder().decode(part[0]);
        // Recomputes the hash with that salt and the same parameters as JsonModify.HashPassword.
        // The java.util and Android NO_WRAP Base64 encodings give the same text, so the strings
        // can be compared directly.
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        assertEquals(Base64.getEncoder().encodeToString(hash), part[1]);
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idle();
    }

    /** The local files a signed-out install has: no profile. */
    private static void assertSignedOut() {
        // All three must hold: no current user, an empty cached profile file, and an empty id in
        // memory.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", VoidIO.VoidLoad(Global.primeInfoUserFile, Host.app()));
        assertEquals("", Global.primeInfoUser.id);
    }

    @Test
    public void registerRefusesIncompleteFormsThenMakesTheAccount() throws Exception {
        Activity home = Host.launch();
        click(home, R.id.cv_akun);
        Activity start = Host.next();
        click(start, R.id.cv_register);
        Activity register = Host.next();
        assertTrue(register instanceof RegisterActivity);

        // An empty form is refused first. Each later fix clears one rule so the next one's toast
        // shows: the password needs 6 characters, then the security code needs 6 digits.
        click(register, R.id.cv_register);
        assertEquals("Semua Kolom Harus Diisi", toast());
        type(register, R.id.username, "Ani");
        type(register, R.id.email, "ani@flo.id");
        type(register, R.id.password, "12345");
        click(register, R.id.cv_register);
        assertEquals("Password minimal harus 6 karakter", toast());
        type(register, R.id.password, "rahasia1");
        type(register, R.id.kode_keamanan, "123");
        click(register, R.id.cv_register);
        assertEquals("Kode Keamanan harus 6 digit angka", toast());
        // None of the refused attempts created an account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(register, R.id.kode_keamanan, "654321");
        // usia_3 carries the code "3", and the Users node stores that code, not the words.
        click(register, R.id.usia_3);
        click(register, R.id.kel_umum);
        click(register, R.id.cv_register);
        // A current user existing at all shows the last attempt passed every rule.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertHashOf("rahasia1", db("Password", uid, "password"));
        assertEquals("Ani", db("Users", uid, "nama"));
        assertEquals("3", db("Users", uid, "usia"));
        // A general user is written under UsersUmum and not under UsersPasien.
        assertEquals("umum", db("UsersUmum", uid, "posisi"));
        assertNull(db("UsersPasien", uid));
        assertTrue(VoidIO.VoidLoad(Global.primeInfoUserFile, Host.app()).contains("654321"));
        assertTrue(register.isFinishing());
        Activity next = Host.next();
        assertTrue(next instanceof HomeActivity);
        // A new account is not yet verified, so Home's account tile offers verification.
        assertEquals("Verifikasi\nAkun", text(next, R.id.teks_akun));
    }

    @Test
    public void signInFromCounsellingRefusesWrongPasswordThenCopiesTheUser() throws Exception {
        // The account exists and is verified, but no one is signed in.
        account(false, true, "pasien", "default");
        Activity home = Host.launch();
        click(home, R.id.cv_konseling);
        Activity direct = Host.next();
        click(direct, R.id.cv_tologinregister);
        click(Host.next(), R.id.cv_login);
        Activity login = Host.next();
        assertTrue(login instanceof LoginActivity);

        click(login, R.id.cv_masuk);
        assertEquals("Semua Kolom Harus Diisi", toast());
        type(login, R.id.email, "budi@flo.id");
        type(login, R.id.password, "salah123");
        click(login, R.id.cv_masuk);
        // A wrong password gets the generic error and leaves no one signed in.
        assertEquals("Terjadi Kesalahan", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.password, "rahasia1");
        click(login, R.id.cv_masuk);
        assertEquals("u1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // account() writes no Password node, so this hash comes from the sign-in itself.
        assertHashOf("rahasia1", db("Password", "u1", "password"));
        assertEquals("Budi", Global.primeInfoUser.nama);
        assertTrue(VoidIO.VoidLoad(Global.primeInfoUserFile, Host.app()).contains("123456"));
        // The user's single alarm node becomes local alarm slot 0. Its time "07:30" is stored with
        // a snooze count of 0 appended, giving "07:30:0", and the medicine goes to its own file.
        assertEquals("1", VoidIO.VoidLoad(Global.nAlarmFile, Host.app()));
        assertEquals("07:30:0", VoidIO.VoidLoad(Global.getAlarmFile(0), Host.app()));
        assertEquals("Parasetamol", VoidIO.VoidLoad(Global.getObatFile(0), Host.app()));
        Activity next = Host.next();
        assertTrue(next instanceof HomeActivity);
        // A verified account shows the profile label on Home.
        assertEquals("Lihat\nAkun", text(next, R.id.teks_akun));
    }

    @Test
    public void resetPasswordSendsOnlyForAKnownEmail() throws Exception {
        account(false, true, "pasien", "default");
        click(Host.launch(), R.id.cv_akun);
        click(Host.next(), R.id.cv_login);
        click(Host.next(), R.id.forgot_password);
        Activity reset = Host.next();
        assertTrue(reset instanceof ResetPasswordActivity);

        click(reset, R.id.cv_reset);
        assertEquals("Email Harus Diisi", toast());
        // An email with no account gets the error, and the screen stays open for another try.
        type(reset, R.id.send_email, "siapa@flo.id");
        click(reset, R.id.cv_reset);
        assertEquals("Terjadi Kesalahan", toast());
        assertFalse(reset.isFinishing());
        type(reset, R.id.send_email, "budi@flo.id");
        click(reset, R.id.cv_reset);
        assertEquals("Silahkan Cek Email Kamu", toast());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void verifyFromCounsellingRefusesUntilTheMailLinkWasFollowed() throws Exception {
        // Signed in but not verified, so Home shows the verify label and counselling leads to
        // verification.
        account(true, false, "pasien", "default");
        Activity home = Host.launch();
        assertEquals("Verifikasi\nAkun", text(home, R.id.teks_akun));
        click(home, R.id.cv_konseling);
        click(Host.next(), R.id.cv_verifikasiemail);
        Activity verify = Host.next();
        assertTrue(verify instanceof VerifikasiAkunActivity);

        click(verify, R.id.cv_emailverif);
        assertEquals("Email Verifikasi Telah Terkirim", toast());
        click(verify, R.id.cv_reload);
        assertEquals("Email Kamu Belum Diverifikasi", toast());
        // Reloading before the mail link was followed starts no screen.
        assertNull(Host.next());

        String state = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Sets verified to true in the state file, which the next reload reads. The regex allows
        // whitespace after the colon.
        Files.write(data.toPath(), state.replaceAll("\"verified\":\\s*false", "\"verified\":true").getBytes(StandardCharsets.UTF_8));
        click(verify, R.id.cv_reload);
        assertTrue(verify.isFinishing());
        Activity next = Host.next();
        assertTrue(next instanceof HomeActivity);
        assertEquals("Lihat\nAkun", text(next, R.id.teks_akun));
    }

    @Test
    public void signOutFromVerifyAsksFirstThenClearsTheLocalFiles() throws Exception {
        account(true, false, "pasien", "default");
        click(Host.launch(), R.id.cv_akun);
        Activity verify = Host.next();
        click(verify, R.id.cv_logout);
        // Cancelling the dialog leaves the user signed in and the screen open.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("u1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertFalse(verify.isFinishing());

        click(verify, R.id.cv_logout);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertSignedOut();
        assertTrue(Host.next() instanceof HomeActivity);
    }

    @Test
    public void profileShowsTheSavedUserInWords() throws Exception {
        account(true, true, "pasien", "default");
        click(Host.launch(), R.id.cv_akun);
        Activity profil = Host.next();
        assertEquals(ProfilAkunPasienActivity.class, profil.getClass());
        assertEquals("Budi", text(profil, R.id.txt_nama));
        assertEquals("budi@flo.id", text(profil, R.id.txt_email));
        assertEquals("Pria", text(profil, R.id.txt_jenis_kelamin));
        assertEquals("20 - 30 tahun", text(profil, R.id.txt_usia));
        // The title comes from the action bar, not from a layout view.
        assertEquals("Profil Akun", ((AppCompatActivity) profil).getSupportActionBar().getTitle());
        String pharmacists = VoidIO.VoidLoad(Global.listOfApotekerFile, Host.app());
        assertTrue(pharmacists.contains("Sari"));
        // The cached pharmacist list keeps the name but not that user's security code.
        assertFalse("another user's code is not kept", pharmacists.contains("999999"));
    }

    @Test
    public void homeWithoutTheSavedProfileGoesBackThroughTheSplash() throws Exception {
        account(true, true, "pasien", "default");
        // Home is started directly while the profile cache is empty. It hands over to the splash,
        // which reads Users/u1 back and, with a user signed in, ends at the lock screen.
        Host.start(new Intent(Host.app(), HomeActivity.class));
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.follow(Host.start(next)) instanceof KeamananActivity);
        assertEquals("Budi", Global.primeInfoUser.nama);
    }

    @Test
    public void pharmacistProfileOpensThePhotoAndSignsOut() throws Exception {
        // A photo URL instead of "default", so the profile image opens the photo viewer.
        account(true, true, "apoteker", "https://foto.flo.id/budi.png");
        click(Host.launch(), R.id.cv_akun);
        Activity profil = Host.next();
        assertEquals(ProfilAkunApotekerActivity.class, profil.getClass());
        click(profil, R.id.profile_image);
        Activity photo = Host.next();
        assertTrue(photo instanceof LookPhotoActivity);
        // The viewer gets the URL in the url_str extra.
        assertEquals("https://foto.flo.id/budi.png", photo.getIntent().getStringExtra("url_str"));

        click(profil, R.id.cv_logout);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertSignedOut();
        assertTrue(Host.next() instanceof HomeActivity);
    }

    @Test
    public void lockAsksOnAColdStartAndAfterTheAppWasLeftAndOnlyTheRightCodePasses() throws Exception {
        account(true, true, "pasien", "default");
        // Cold start from the launcher intent. The splash restores the profile, then Home opens
        // with the lock on top.
        Host.start(Host.launcher());
        Activity home = Host.next();
        assertTrue(home instanceof HomeActivity);
        Activity lock = Host.next();
        assertTrue(lock instanceof KeamananActivity);
        // Home is paused and stopped by hand, as it would be under the lock screen.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(home);
        in.callActivityOnStop(home);

        click(lock, R.id.cv_masuk);
        assertEquals("Kode Keamanan Harus Diisi", toast());
        type(lock, R.id.kode_keamanan, "111111");
        click(lock, R.id.cv_masuk);
        assertEquals("Kode Keamanan Salah", toast());
        // Back does not close the lock, and LockKeamanan stays set until the right code is
        // entered.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertTrue(Global.LockKeamanan);
        type(lock, R.id.kode_keamanan, "123456");
        click(lock, R.id.cv_masuk);
        assertTrue(lock.isFinishing());
        // Home comes back after the right code. It starts no new lock, and both flags have been
        // cleared.
        in.callActivityOnRestart(home);
        in.callActivityOnStart(home);
        in.callActivityOnResume(home);
        assertNull(Host.next());
        assertFalse(Global.LockKeamanan);
        assertFalse(Global.ItIsBackPressed);

        // A bare stop and restart, with no move inside the app flagged first, counts as leaving
        // the app, so the lock is asked again.
        in.callActivityOnPause(home);
        in.callActivityOnStop(home);
        in.callActivityOnRestart(home);
        in.callActivityOnStart(home);
        in.callActivityOnResume(home);
        lock = Host.next();
        assertTrue(lock instanceof KeamananActivity);
        type(lock, R.id.kode_keamanan, "123456");
        click(lock, R.id.cv_masuk);
        in.callActivityOnRestart(home);
        in.callActivityOnResume(home);
        // After the right code, Home's return starts no further lock.
        assertNull(Host.next());
    }
}
