/*
 * Runs the home screen: it starts the background services, fills a slide carousel with page dots,
 * sends each menu tap to a screen chosen by sign-in state, email verification and role, and
 * mirrors several Firebase Realtime Database paths into Global lists that are also written to
 * local files through VoidIO. onCreate sets everything up once, and the order matters:
 * setViewPager must run before GetSlide, and setAccountUser must run before every method that
 * reads firebaseUser. Global.LockKeamanan, Global.ItIsBackPressed and Global.DI_ToHome are shared
 * with other screens. onStop arms the lock, each in-app navigation sets ItIsBackPressed, and
 * onResume reads both to decide whether to open KeamananActivity. Two Handler loops write the
 * last-online time and the local alarm and schedule lists to the user's database node every 60
 * seconds while the activity is not destroyed.
 */
package com.talnetia.talnetia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityAkun.ProfilAkunApotekerActivity;
import com.talnetia.talnetia.ActivityAkun.ProfilAkunPasienActivity;
import com.talnetia.talnetia.ActivityAkun.StartLoginRegisterActivity;
import com.talnetia.talnetia.ActivityAkun.VerifikasiAkunActivity;
import com.talnetia.talnetia.ActivityAlarm.SetAlarmActivity;
import com.talnetia.talnetia.ActivityInformasiUmum.InformasiUmumActivity;
import com.talnetia.talnetia.ActivityJadwal.SetJadwalActivity;
import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.ActivityKonseling.DirectLoginRegisterActivity;
import com.talnetia.talnetia.ActivityKonseling.DirectVerifikasiAkunActivity;
import com.talnetia.talnetia.ActivityKonseling.KonselingApotekerActivity;
import com.talnetia.talnetia.ActivityKonseling.PilihApotekerActivity;
import com.talnetia.talnetia.ActivityTentangAplikasi.InfoActivity;
import com.talnetia.talnetia.Adapter.SlideHomeAdapter;
import com.talnetia.talnetia.Model.Chat;
import com.talnetia.talnetia.Model.Slider;
import com.talnetia.talnetia.Models2.IsSeenClass;
import com.talnetia.talnetia.Models2.PrimeInfoUser;
import com.talnetia.talnetia.Service.AlarmService;
import com.talnetia.talnetia.Service.DailyService;
import com.talnetia.talnetia.Service.JadwalService;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.talnetia.talnetia.StaticClass.WatchTime;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends AppCompatActivity
{
    // for slider
    List<Slider> sliderList ;
    /**
     * Bound to myadapter in setViewPager and fed by GetSlide, which changes the shared sliderList
     * in place and then calls notifyDataSetChanged.
     */
    private ViewPager viewPager ;
    /**
     * Built on the same sliderList object that GetSlide clears and refills, so
     * notifyDataSetChanged is enough to show new slides.
     */
    private SlideHomeAdapter myadapter;

    // for dots
    private ImageView[] dots ;
    /**
     * Row that holds the dot ImageViews. Both dot-building passes in GetSlide add to it, and the
     * listener pass empties it first.
     */
    private LinearLayout dots_slider ;
    /**
     * Number of dots last built. onPageSelected loops up to this value, so it has to match
     * dots.length, and both passes in GetSlide set the two together.
     */
    private int datacount;

    // firebase
    FirebaseUser firebaseUser ;


    /**
     * A signed-in user whose Global.primeInfoUser.id is empty is sent back to SplashScreenActivity
     * and does not return to this screen. onResume repeats the same check because onRestart does
     * not run on every resume.
     */
    @Override
    protected void onRestart()
    {
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            if(Global.primeInfoUser.id.equals(""))
            {
                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and everything else in
                // the task, so Back from the splash screen cannot come back here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();
    }

    /**
     * Leaving the screen while signed in arms the security lock. The next onResume then either
     * honours the lock or clears it.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            Global.LockKeamanan = true;
        }
    }

    /**
     * Takes one of three paths. It restarts at the splash screen when a signed-in user has an
     * empty profile id. It consumes a one-shot DI_ToHome request by clearing all three flags.
     * Otherwise it opens KeamananActivity only when the lock is armed and the return did not come
     * from an in-app navigation.
     */
    @Override
    protected void onResume()
    {
        // Called before the id check, so the check sees whatever VoidLoadAll has put into Global.
        VoidIO.VoidLoadAll(getApplicationContext());

        if(FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals(""))
        {
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Marks this exit the same way the menu taps do, so a later lock check takes the
            // clearing branch.
            Global.ItIsBackPressed = true ;
            startActivity(intent);
            finish();
        }

        else if(Global.DI_ToHome)
        {
            // Cleared at once so the request affects a single resume only.
            Global.DI_ToHome = false ;
            Global.ItIsBackPressed = false ;
            Global.LockKeamanan = false ;
        }

        else
        {
            if(FirebaseAuth.getInstance().getCurrentUser() != null )
            {
                // For example, the user presses Home: onStop sets LockKeamanan, ItIsBackPressed
                // stays false, and the return opens KeamananActivity. After a menu tap,
                // ItIsBackPressed is true, so the return goes to the else branch and both flags
                // are reset.
                if(Global.LockKeamanan && !Global.ItIsBackPressed)
                {
                    Global.ItIsBackPressed = false ;
                    startActivity(new Intent(getApplicationContext(),KeamananActivity.class));
                }
                else
                {
                    Global.ItIsBackPressed = false ;
                    Global.LockKeamanan = false ;
                }

            }
        }


        super.onResume();
    }

    /**
     * On API 23 and above, and only when the package is not already exempt, opens the system
     * prompt that asks to ignore battery optimisation. The package is passed as a package: URI in
     * the intent data.
     */
    void LetAppAlwaysRunInBackground()
    {
        if(Build.VERSION.SDK_INT>=23)
        {
            Intent intent = new Intent();
            String packageName = HomeActivity.this.getPackageName();
            PowerManager pm = (PowerManager) HomeActivity.this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName))
            {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar().setTitle("Home");

        // Fixed to portrait, so the carousel and menu are never rebuilt by a rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PowerManager.WakeLock wakeLock = null;

        try
        {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock
            // is acquired rather than only keeping it on.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "My Tag");

            // The timed acquire releases itself after 60 000 ms, so no release call is needed. Any
            // failure to get the service or the lock is ignored and the screen still loads.
            wakeLock.acquire(60 * 1000L);
        }
        catch (Exception e)
        {
        }

        // setViewPager creates the list and adapter that GetSlide uses. setAccountUser fills
        // firebaseUser, which the later loaders, changeText, the click handlers, the Handler loops
        // and GetKuisioner all test.
        startAllService();
        setViewPager();
        setAccountUser();
        // Called again after the user is cached and before getInverseUsers and the other loaders
        // read Global.
        VoidIO.VoidLoadAll(getApplicationContext());
        getInverseUsers();
        GetSlide();
        setViewPagerListener();
        GetGlobalChat();
        getIsSeen();
        changeText();
        clickAkun();
        clickKonseling();
        clickSetAlarm();
        clickSetJadwal();
        clickInformasiUmum();
        clickTentangAplikasi();
        // Runs after every listener and view is set up. When the launching intent asks for it, it
        // finishes the activity right away.
        handleAlarmTransition();
        alarmAndJadwalToDatabase();
        lastOnlineToDatabase();
        GetKuisioner();

    }

    /**
     * Sets the two-line menu captions. Only the account caption varies: no user gives "Masuk", an
     * unverified email gives "Verifikasi", and a verified one gives "Lihat". It uses firebaseUser
     * as cached when onCreate calls this, its only caller here.
     */
    public void changeText()
    {
        TextView teks_akun = findViewById(R.id.teks_akun);
        TextView teks_konseling = findViewById(R.id.teks_konseling);
        TextView teks_alarm = findViewById(R.id.teks_alarm);
        TextView teks_jadwal = findViewById(R.id.teks_jadwal);
        TextView teks_informasi_umum= findViewById(R.id.teks_informasi_umum);
        TextView teks_info = findViewById(R.id.teks_app);

        teks_alarm.setText("Atur\nAlarm");
        teks_jadwal.setText("Atur\nJadwal");
        teks_informasi_umum.setText("Informasi\nUmum");
        teks_info.setText("Tentang\nAplikasi");
        teks_konseling.setText("Konseling\nApoteker");

        if(firebaseUser == null)
        {
            teks_akun.setText("Masuk\nAkun");
        }
        else
        {
            if(!firebaseUser.isEmailVerified())
            {
                teks_akun.setText("Verifikasi\nAkun");
            }

            else
            {
                teks_akun.setText("Lihat\nAkun");
            }
        }
    }

    /**
     * Shows slides at once from the Global.GlobalSlider cache, or a single placeholder
     * Slider("","std") when the cache is empty. It then attaches two listeners on Slides: the
     * first rebuilds the list, the cache and its saved file, and the second rebuilds the dots.
     */
    public void GetSlide()
    {
        // sliderList is the adapter's own list, so it is cleared and refilled in place rather than
        // replaced.
        sliderList.clear();
        if( Global.GlobalSlider.size() >  0)
        {
            for(int i = 0; i<Global.GlobalSlider.size();i++)
            {
                sliderList.add(Global.GlobalSlider.get(i));
            }

            myadapter.notifyDataSetChanged();
        }
        else
        {
            // A single placeholder keeps the pager non-empty and gives the first dot pass one
            // entry to draw.
            sliderList.add(new Slider("","std"));
            myadapter.notifyDataSetChanged();
        }

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Slides");
        // Fires with the current data and again on every change while the activity lives. Each
        // call rebuilds the list and Global.GlobalSlider from scratch, so removed slides disappear
        // and no slide is added twice.
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {

                sliderList.clear();
                Global.GlobalSlider.clear();
                for (DataSnapshot dsp: snapshot.getChildren())
                {
                    Slider mySlider = new Slider();
                    mySlider.id = dsp.child("id").getValue(String.class);
                    mySlider.image= dsp.child("photo").getValue(String.class);

                    Global.GlobalSlider.add(mySlider);
                    sliderList.add(mySlider);
                }

                myadapter.notifyDataSetChanged();
                // Persists the fresh cache, which is what the next start shows before the database
                // answers.
                SaveSlide();

            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // This pass counts dots from the list as it stands before any callback. For example, three
        // cached slides give three dots, and an empty cache gives one dot for the placeholder.
        datacount = sliderList.size();
        dots = new ImageView[datacount] ;
        dots_slider = findViewById(R.id.dots_slider);
        for (int i = 0 ; i < datacount ; i++)
        {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.nonactive_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4,0,4,0);
            dots_slider.addView(dots[i],params);
        }

        // Index 0 exists here because both branches above leave the list with at least one entry.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
        // Second listener on the same Slides path. It reads sliderList.size(), so its dot count
        // depends on the first listener having already refilled the list for the same change.
        FirebaseDatabase.getInstance().getReference("Slides").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                // Old dots are removed before new ones are added, so the row holds only this
                // pass's dots. For example, going from three slides to two leaves two dots.
                dots_slider.removeAllViewsInLayout();

                datacount = sliderList.size();
                dots = new ImageView[datacount] ;
                dots_slider = findViewById(R.id.dots_slider);
                for (int i = 0 ; i < datacount ; i++)
                {
                    dots[i] = new ImageView(getApplicationContext());
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.nonactive_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(4,0,4,0);
                    dots_slider.addView(dots[i],params);
                }

                // no slides in the database leaves no dot to highlight
                if (datacount > 0)
                {
                    dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Joins each cached slide's toString with commas, with none before the first, wraps the text
     * with JsonModify.InBrackets, and writes it to Global.txt_GlobalSlider. For slides A and B the
     * joined text is "A,B", and an empty cache wraps an empty string.
     */
    public void SaveSlide()
    {
        String DataToSave = "";

        for(int i = 0 ; i < Global.GlobalSlider.size(); i++)
        {
            if (i == 0)
            {
                DataToSave+= Global.GlobalSlider.get(i).toString();
            }

            else
            {
                DataToSave += ","+ Global.GlobalSlider.get(i).toString();
            }
        }

        DataToSave = JsonModify.InBrackets(DataToSave);
        VoidIO.VoidSave(Global.txt_GlobalSlider,DataToSave,getApplicationContext());

    }

    /**
     * Only for a signed-in user, listens to Chats under Global.primeInfoUser.id rather than the
     * auth uid. On every change it replaces Global.chatsUsers with one Chat per child and saves
     * the result. Nothing is registered when firebaseUser is null.
     */
    public void GetGlobalChat()
    {
        if(firebaseUser != null)
        {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Chats").child(Global.primeInfoUser.id);

            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot)
                {

                    // Cleared first so each snapshot fully replaces the list. A child that lacks
                    // one of the four fields yields null for that field in its Chat.
                    Global.chatsUsers.clear();
                    for (DataSnapshot dsp: snapshot.getChildren())
                    {
                        Chat myChat = new Chat() ;
                        String id_penerima = dsp.child("id_penerima").getValue(String.class);
                        String id_pengirim = dsp.child("id_pengirim").getValue(String.class);
                        String pesan = dsp.child("pesan").getValue(String.class);
                        String date = dsp.child("date").getValue(String.class);

                        myChat.id_pengirim = id_pengirim;
                        myChat.id_penerima = id_penerima;
                        myChat.pesan = pesan;
                        myChat.date = date;

                        Global.chatsUsers.add(myChat);
                    }
                    SaveGlobalChat();
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error)
                {

                }
            });
        }
    }

    /**
     * Uses the same comma join and InBrackets wrap as SaveSlide and writes to
     * Global.chatsUsersFile. It is called after every chat snapshot, so the file follows the
     * latest list.
     */
    public void SaveGlobalChat()
    {
        String DataToSave = "";
        for (int i = 0 ; i < Global.chatsUsers.size(); i++)
        {
            if (i == 0)
            {
                DataToSave += Global.chatsUsers.get(i).toString();
            }

            else
            {
                DataToSave += "," + Global.chatsUsers.get(i).toString();
            }
        }

        DataToSave = JsonModify.InBrackets(DataToSave);
        VoidIO.VoidSave(Global.chatsUsersFile,DataToSave,getApplicationContext());
    }

    /**
     * Mirrors the IsSeen entries under the user's profile id into Global.listIsSeenUsers as key
     * and boolean pairs, then saves the whole list through VoidIO after each change.
     */
    public void getIsSeen()
    {
        if(firebaseUser != null)
        {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("IsSeen").child(Global.primeInfoUser.id);
            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot)
                {
                    Global.listIsSeenUsers.clear();
                    for (DataSnapshot dsp: snapshot.getChildren())
                    {
                        String id  = dsp.getKey();
                        boolean status;

                        try
                        {
                            // A child with no Boolean value yields null, and unboxing it into the
                            // primitive throws NullPointerException. That exception is mapped to
                            // false, so a missing or non-boolean flag counts as false.
                            status = dsp.getValue(Boolean.class);
                        }
                        catch (NullPointerException e)
                        {
                            status=false;
                        }

                        IsSeenClass isc = new IsSeenClass(id,status);
                        Global.listIsSeenUsers.add(isc);
                    }
                    VoidIO.VoidSaveListIsSeenUsers(getApplicationContext());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error)
                {

                }
            });
        }
    }

    /**
     * The menu layout and the card get the same routing. No user opens StartLoginRegisterActivity,
     * and an unverified email opens VerifikasiAkunActivity. A verified user opens the patient
     * profile when posisi is "pasien" or "umum", and the pharmacist profile for any other posisi.
     * firebaseUser is read at tap time, so a reload that finished after creation is seen here.
     */
    public void clickAkun()
    {
        LinearLayout ll_akun = findViewById(R.id.menu_akun);
        ll_akun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(firebaseUser == null)
                {
                    Intent intent = new Intent(HomeActivity.this, StartLoginRegisterActivity.class);
                    // Every navigation from this screen sets ItIsBackPressed before starting the
                    // next activity. On return, onResume then clears the lock instead of opening
                    // KeamananActivity.
                    Global.ItIsBackPressed = true ;
                    startActivity(intent);
                }
                else
                {
                    if(firebaseUser.isEmailVerified())
                    {
                        // Any posisi other than these two strings, including an empty one, goes to
                        // the pharmacist profile.
                        if(Global.primeInfoUser.posisi.equals("pasien")||Global.primeInfoUser.posisi.equals("umum"))
                        {
                            Intent intent = new Intent(HomeActivity.this, ProfilAkunPasienActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(HomeActivity.this, ProfilAkunApotekerActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(HomeActivity.this, VerifikasiAkunActivity.class);
                        Global.ItIsBackPressed = true ;
                        startActivity(intent);
                    }
                }
            }
        });

        // Repeats the routing above for the card view so both tap targets act alike. A change to
        // one listener has to be made in the other too.
        CardView cv_akun = findViewById(R.id.cv_akun);
        cv_akun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(firebaseUser == null)
                {
                    Intent intent = new Intent(HomeActivity.this, StartLoginRegisterActivity.class);
                    Global.ItIsBackPressed = true ;
                    startActivity(intent);
                }
                else
                {
                    if(firebaseUser.isEmailVerified())
                    {
                        if(Global.primeInfoUser.posisi.equals("pasien")||Global.primeInfoUser.posisi.equals("umum"))
                        {
                            Intent intent = new Intent(HomeActivity.this, ProfilAkunPasienActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(HomeActivity.this, ProfilAkunApotekerActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(HomeActivity.this, VerifikasiAkunActivity.class);
                        Global.ItIsBackPressed = true ;
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Uses the same three-way check as clickAkun with the counselling screens. No user opens
     * DirectLoginRegisterActivity and an unverified email opens DirectVerifikasiAkunActivity.
     * posisi "pasien" or "umum" opens PilihApotekerActivity, and any other posisi opens
     * KonselingApotekerActivity.
     */
    public void clickKonseling()
    {
        LinearLayout ll_konseling = findViewById(R.id.menu_konseling);
        ll_konseling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(firebaseUser == null)
                {
                    Intent intent = new Intent(HomeActivity.this, DirectLoginRegisterActivity.class);
                    Global.ItIsBackPressed = true ;
                    startActivity(intent);
                }

                else
                {
                    if(firebaseUser.isEmailVerified())
                    {
                        if(Global.primeInfoUser.posisi.equals("pasien")||Global.primeInfoUser.posisi.equals("umum"))
                        {
                            Intent intent = new Intent(HomeActivity.this, PilihApotekerActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(HomeActivity.this, KonselingApotekerActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                    }

                    else
                    {
                        Intent intent = new Intent(HomeActivity.this, DirectVerifikasiAkunActivity.class);
                        Global.ItIsBackPressed = true ;
                        startActivity(intent);
                    }
                }
            }
        });

        // Repeats the routing above for the card view, so the two listeners must be kept in step.
        CardView cv_konseling = findViewById(R.id.cv_konseling);
        cv_konseling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(firebaseUser == null)
                {
                    Intent intent = new Intent(HomeActivity.this, DirectLoginRegisterActivity.class);
                    Global.ItIsBackPressed = true ;
                    startActivity(intent);
                }

                else
                {
                    if(firebaseUser.isEmailVerified())
                    {
                        if(Global.primeInfoUser.posisi.equals("pasien")||Global.primeInfoUser.posisi.equals("umum"))
                        {
                            Intent intent = new Intent(HomeActivity.this, PilihApotekerActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(HomeActivity.this, KonselingApotekerActivity.class);
                            Global.ItIsBackPressed = true ;
                            startActivity(intent);
                        }
                    }

                    else
                    {
                        Intent intent = new Intent(HomeActivity.this, DirectVerifikasiAkunActivity.class);
                        Global.ItIsBackPressed = true ;
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * One Intent is built up front and shared by both listeners. Each tap sets ItIsBackPressed and
     * starts SetAlarmActivity with it.
     */
    public void clickSetAlarm()
    {
        Intent intent = new Intent(HomeActivity.this, SetAlarmActivity.class);

        CardView cv_set_alarm = findViewById(R.id.cv_set_alarm);
        cv_set_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });

        LinearLayout ll_set_alarm = findViewById(R.id.ll_set_alarm);
        ll_set_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike clickSetAlarm, builds a fresh Intent on each tap. Both views open SetJadwalActivity
     * after setting ItIsBackPressed.
     */
    public void clickSetJadwal()
    {
        CardView cv_set_jadwal = findViewById(R.id.cv_set_jadwal);
        cv_set_jadwal .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this,SetJadwalActivity.class);
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });

        LinearLayout ll_jadwal = findViewById(R.id.ll_set_jadwal);
        ll_jadwal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this,SetJadwalActivity.class);
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });
    }

    /**
     * Both the card and the layout open InformasiUmumActivity, each with a new Intent and with
     * ItIsBackPressed set first.
     */
    public void clickInformasiUmum()
    {
        CardView cv_informasi_umum = findViewById(R.id.cv_informasi_umum);
        cv_informasi_umum .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this, InformasiUmumActivity.class);
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });

        LinearLayout ll_informasi_umum = findViewById(R.id.ll_informasi_umum);
        ll_informasi_umum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this, InformasiUmumActivity.class);
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });
    }

    /**
     * One Intent for InfoActivity is shared by the card and the layout, the same way clickSetAlarm
     * does it.
     */
    public void clickTentangAplikasi()
    {
        Intent intent = new Intent(HomeActivity.this, InfoActivity.class);

        CardView cv_info= findViewById(R.id.cv_info);
        cv_info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });

        LinearLayout ll_info = findViewById(R.id.ll_info);
        ll_info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Global.ItIsBackPressed = true ;
                startActivity(intent);
            }
        });
    }

    /**
     * Starts a repeating task on a Handler created in onCreate. The first run comes 60000 ms after
     * creation and then every 60000 ms. The task re-posts itself only while the activity is not
     * destroyed, so the loop ends at the first tick after onDestroy.
     */
    public void lastOnlineToDatabase()
    {
        final Handler h = new Handler();
        final int delay = 60000;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(firebaseUser != null)
                {
                    try
                    {
                        // The uid comes from the live auth state, not the cached firebaseUser. If
                        // the user has signed out since creation, getCurrentUser returns null, and
                        // the NullPointerException is caught, so that tick writes nothing.
                        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(id).child("online");
                        HashMap<String, Object> hashMap = new HashMap<>();
                        String hour =  WatchTime.HourMinute();
                        String date =  WatchTime.DateMonthYear();

                        hashMap.put("hour", hour);
                        hashMap.put("date", date);

                        // updateChildren sets only hour and date under online and leaves any other
                        // children there untouched. Both values are read from WatchTime at the
                        // moment of the tick.
                        reference.updateChildren(hashMap);
                    }

                    catch (NullPointerException ex)
                    {

                    }
                }
                if(!isDestroyed()) h.postDelayed(this, delay);
            }
        }, delay);
    }

    /**
     * Each minute, replaces Users/<uid>/alarm and Users/<uid>/jadwal with the alarms and schedules
     * stored locally. Each node is removed and then one pushed child is written per local entry,
     * for indices 0 up to the count returned by VoidIO. The start delay, re-post and destroyed
     * check match lastOnlineToDatabase.
     */
    public void alarmAndJadwalToDatabase()
    {
        final Handler h = new Handler();
        final int delay = 60000;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Alarm
                int numberOfAlarm = VoidIO.VoidLoadNumberAlarm(getApplicationContext());
                if(firebaseUser != null)
                {
                    try
                    {
                        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(id).child("alarm");
                        // Removing first keeps the node from piling up entries, because push
                        // creates a new key on every tick.
                        reference.removeValue();

                        for(int i = 0 ;  i < numberOfAlarm ; i++)
                        {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            String txtAlarm = VoidIO.VoidLoad(Global.getAlarmFile(i),getApplicationContext());
                            String txtObat = VoidIO.VoidLoad(Global.getObatFile(i),getApplicationContext());
                            // Only the first two colon-separated fields are sent. For example, a
                            // stored 07:30:1 is written as 07:30.
                            String[] AlarmArr = txtAlarm.split(":");
                            txtAlarm = AlarmArr[0]+":"+ AlarmArr[1];
                            hashMap.put("alarm",txtAlarm);
                            hashMap.put("obat",txtObat);
                            // Each alarm becomes its own pushed child holding an alarm time and an
                            // obat text read from the matching index.
                            reference.push().setValue(hashMap);

                        }
                    }

                    catch (NullPointerException ex)
                    {

                    }
                }

                //Jadwal

                int numberOfJadwal = VoidIO.VoidLoadNumberJadwal(getApplicationContext());
                if(firebaseUser != null)
                {
                    try
                    {
                        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users").child(id).child("jadwal");
                        // Cleared for the same reason as the alarm node, before the schedules are
                        // pushed again.
                        reference.removeValue();

                        for(int i = 0 ;  i < numberOfJadwal ; i++)
                        {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            String txtJadwal = VoidIO.VoidLoad(Global.getJadwalFile(i),getApplicationContext());
                            String txtCatatan = VoidIO.VoidLoad(Global.getCatatanFile(i),getApplicationContext());
                            // Keeps the first seven colon-separated fields and drops any after
                            // them, so a stored value with nine fields loses its last two.
                            String[] JadwalArr = txtJadwal.split(":");
                            txtJadwal = JadwalArr[0]+":"+ JadwalArr[1]+":"+ JadwalArr[2]+":"+ JadwalArr[3]+":"+ JadwalArr[4]+":"+ JadwalArr[5]+":"+ JadwalArr[6];
                            hashMap.put("jadwal",txtJadwal);
                            hashMap.put("catatan",txtCatatan);
                            reference.push().setValue(hashMap);
                        }
                    }

                    catch (NullPointerException ex)
                    {

                    }
                }

                // Re-posted at the end, so a tick that took time still waits another full 60000
                // ms.
                if(!isDestroyed()) h.postDelayed(this, delay);
            }
        }, delay);

    }

    /**
     * Starts each of the three services only when its static RunningCount is 0. Recreating this
     * screen therefore does not start another copy of a service already counted as running.
     */
    public void startAllService()
    {
        if(AlarmService.RunningCount == 0)
        {
            Intent in = new Intent(this, AlarmService.class);
            startService(in);
        }

        if(JadwalService.RunningCount == 0)
        {
            Intent in2 = new Intent(this, JadwalService.class);
            startService(in2);
        }

        if (DailyService.RunningCount == 0)
        {
            Intent in3= new Intent(this, DailyService.class);
            startService(in3);
        }
    }

    /**
     * Creates sliderList and the adapter bound to it. This must run before GetSlide and
     * setViewPagerListener, which use both.
     */
    public void setViewPager()
    {
        sliderList = new ArrayList<>();
        viewPager = findViewById(R.id.viewhomepager);
        myadapter = new SlideHomeAdapter(this,sliderList);
        viewPager.setAdapter(myadapter);
    }

    /**
     * Caches the signed-in user, if any, and starts an asynchronous reload. The field is replaced
     * when the reload succeeds, so later reads in the click handlers and Handler ticks see
     * refreshed state such as isEmailVerified. The calls that follow right after in onCreate still
     * see the cached user.
     */
    public void setAccountUser()
    {
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if(firebaseUser != null)
        {
            firebaseUser.reload().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                }
            });

            if(getIntent().getExtras() != null)
            {
                Bundle extras = getIntent().getExtras();
                try
                {
                    // When the launching intent carries transisiKeamanan equal to "callKeamanan",
                    // the security screen opens over this one. This only happens for a signed-in
                    // user. A missing key gives null, and the resulting exception is swallowed.
                    String keamanan = extras.getString("transisiKeamanan");
                    {
                        if(keamanan.equals("callKeamanan"))
                        {
                            {
                                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
                            }
                        }
                    }
                }

                catch (Exception h)
                {

                }


            }
        }
    }

    /**
     * On each page selection, all datacount dots are set inactive and the one at the selected
     * position is set active. This relies on dots matching the adapter's page count, which the dot
     * passes in GetSlide maintain.
     */
    public void setViewPagerListener()
    {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0 ; i < datacount ; i++)
                {
                    // Resetting every dot first means only one dot is active after a swipe. For
                    // example, moving from page 0 to page 2 turns dot 0 off and dot 2 on.
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.nonactive_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the transisiAlarm extra. Missing extras throw, and the catch treats that as false.
     * When the extra is true, it clears ItIsBackPressed and finishes the activity at the end of
     * onCreate.
     */
    public void handleAlarmTransition()
    {
        boolean AlarmTransisi;
        try
        {
            Bundle extras = getIntent().getExtras();
            AlarmTransisi = extras.getBoolean("transisiAlarm");
        }

        catch (Exception e)
        {
            AlarmTransisi = false ;
        }

        if(AlarmTransisi)
        {
            Global.ItIsBackPressed = false ;
            finish();
        }
    }

    /**
     * For a signed-in user, listens on Kuisioner. On each change it reads KuisionerUser once and
     * shows the survey dialog only when the user's profile id has no entry there and the tanggal
     * child exactly equals today's WatchTime.DateMonthYear string. After an answer, that entry
     * exists, so later changes show nothing.
     */
    public void GetKuisioner()
    {
        if(firebaseUser != null)
        {
            DatabaseReference reference1 = FirebaseDatabase.getInstance().getReference("Kuisioner");
            reference1.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                {
                            DatabaseReference reference2 = FirebaseDatabase.getInstance().getReference("KuisionerUser");
                            reference2.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot)
                                {

                                    // dataSnapshot is the outer Kuisioner snapshot held by this
                                    // inner callback, so tanggal and link come from the change
                                    // that triggered this read.
                                    if(!snapshot.child(Global.primeInfoUser.id).exists())
                                    {
                                        String tanggal = dataSnapshot.child("tanggal").getValue(String.class);
                                        String link = dataSnapshot.child("link").getValue(String.class);

                                        String tanggalsekarang = WatchTime.DateMonthYear();

                                        // A missing tanggal makes equals return false, so a survey
                                        // without a date is never shown.
                                        if(tanggalsekarang.equals(tanggal))
                                        {
                                            AlertShow(link,reference2);
                                        }
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error)
                                {

                                }
                            });

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error)
                {

                }
            });
        }
    }

    /**
     * Builds a dialog that cannot be dismissed without a button. Both buttons write true under the
     * user's id in the KuisionerUser reference, which is the entry GetKuisioner checks before
     * showing the dialog again.
     */
    public void AlertShow(String link, DatabaseReference referenceKuisionerUser)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

        builder.setTitle("Kuisioner");
        builder.setMessage("Untuk meningkatkan kualitas pelayanan aplikasi Flo. mari isi kuisioner evaluasi berikut ini : ")
                .setCancelable(false)
                .setIcon(R.drawable.icon_app)
                .setNegativeButton("Sudah", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // "Sudah" only closes the dialog and records the answer, without opening
                        // the link.
                        dialog.cancel();
                        referenceKuisionerUser.child(Global.primeInfoUser.id).setValue(true);
                    }
                })
                .setPositiveButton("Isi Kuisioner", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A null or unparseable link, or no app able to open it, is swallowed, and
                        // the answered flag below is still written.
                        try {
                            Uri uri = Uri.parse(link);
                            Intent intentLink = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intentLink);
                        } catch (Exception e) {

                        }
                        referenceKuisionerUser.child(Global.primeInfoUser.id).setValue(true);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads the users on the other side of the pharmacist relationship. A user whose posisi is
     * "apoteker" gets the umum and pasien lists, and anyone else gets the apoteker list. Each list
     * is first filled from its local JSON file so it can be used at once. A database listener then
     * replaces its contents on every change and saves it back to the same file.
     */
    public void getInverseUsers()
    {
        if(firebaseUser != null)
        {
            if(Global.primeInfoUser.posisi.equals("apoteker"))
            {
                // if user is apoteker
                String jsonfile = VoidIO.VoidLoad(Global.listOfUmumFile,getApplicationContext());
                // setByJsonArray receives whatever VoidLoad returns for the file, including on a
                // first start before anything has been saved.
                Global.listOfUmum.setByJsonArray(jsonfile);
                String jsonfile2 = VoidIO.VoidLoad(Global.listOfPasienFile,getApplicationContext());
                Global.listOfPasien.setByJsonArray(jsonfile2);
            }
            // if user is not apoteker
            else
            {
                String jsonfile = VoidIO.VoidLoad(Global.listOfApotekerFile,getApplicationContext());
                Global.listOfApoteker.setByJsonArray(jsonfile);
            }

            //get inverse from database was done by database async
            // if user is apoteker
            if(Global.primeInfoUser.posisi.equals("apoteker"))
            {
                // Every change under UsersPasien rebuilds Global.listOfPasien from all its
                // children and overwrites listOfPasienFile.
                FirebaseDatabase.getInstance().getReference("UsersPasien").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot)
                    {
                        // Cleared before refilling so users deleted in the database also leave the
                        // list and the saved file.
                        Global.listOfPasien.infoUserArrayList.clear();
                        for (DataSnapshot dsp: snapshot.getChildren())
                        {
                            PrimeInfoUser primeInfoUser = new PrimeInfoUser() ;
                            primeInfoUser.id =  dsp.child("id").getValue(String.class);
                            primeInfoUser.nama = dsp.child("nama").getValue(String.class);
                            primeInfoUser.email =  dsp.child("email").getValue(String.class);
                            primeInfoUser.usia =  dsp.child("usia").getValue(String.class);
                            primeInfoUser.jenisKelamin =  dsp.child("jenis_kelamin").getValue(String.class);
                            primeInfoUser.posisi =  dsp.child("posisi").getValue(String.class);
                            // another user's security code is not kept on this device
                            primeInfoUser.kodeKeamanan = "";
                            primeInfoUser.photo =  dsp.child("photo").getValue(String.class);
                            Global.listOfPasien.infoUserArrayList.add(primeInfoUser);
                        }
                        // The toStringJsonArray output written here is what setByJsonArray reads
                        // from the same file on the next start.
                        VoidIO.VoidSave(Global.listOfPasienFile,Global.listOfPasien.toStringJsonArray(),getApplicationContext());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error)
                    {

                    }

                });

                // Same rebuild-and-save cycle for UsersUmum into Global.listOfUmum and
                // listOfUmumFile.
                FirebaseDatabase.getInstance().getReference("UsersUmum").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot)
                    {
                        Global.listOfUmum.infoUserArrayList.clear();
                        for (DataSnapshot dsp: snapshot.getChildren())
                        {
                            PrimeInfoUser primeInfoUser = new PrimeInfoUser() ;
                            primeInfoUser.id =  dsp.child("id").getValue(String.class);
                            primeInfoUser.nama = dsp.child("nama").getValue(String.class);
                            primeInfoUser.email =  dsp.child("email").getValue(String.class);
                            primeInfoUser.usia =  dsp.child("usia").getValue(String.class);
                            primeInfoUser.jenisKelamin =  dsp.child("jenis_kelamin").getValue(String.class);
                            primeInfoUser.posisi =  dsp.child("posisi").getValue(String.class);
                            // another user's security code is not kept on this device
                            primeInfoUser.kodeKeamanan = "";
                            primeInfoUser.photo =  dsp.child("photo").getValue(String.class);
                            Global.listOfUmum.infoUserArrayList.add(primeInfoUser);
                        }
                        VoidIO.VoidSave(Global.listOfUmumFile,Global.listOfUmum.toStringJsonArray(),getApplicationContext());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error)
                    {

                    }
                });
            }

            else
            {
                // Non-pharmacist users mirror UsersApoteker into Global.listOfApoteker, with the
                // same clear, refill and save steps as the two lists above.
                FirebaseDatabase.getInstance().getReference("UsersApoteker").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Global.listOfApoteker.infoUserArrayList.clear();
                        for (DataSnapshot dsp : snapshot.getChildren()) {
                            PrimeInfoUser primeInfoUser = new PrimeInfoUser();
                            primeInfoUser.id = dsp.child("id").getValue(String.class);
                            primeInfoUser.nama = dsp.child("nama").getValue(String.class);
                            primeInfoUser.email = dsp.child("email").getValue(String.class);
                            primeInfoUser.usia = dsp.child("usia").getValue(String.class);
                            primeInfoUser.jenisKelamin = dsp.child("jenis_kelamin").getValue(String.class);
                            primeInfoUser.posisi = dsp.child("posisi").getValue(String.class);
                            // another user's security code is not kept on this device
                            primeInfoUser.kodeKeamanan = "";
                            primeInfoUser.photo = dsp.child("photo").getValue(String.class);
                            Global.listOfApoteker.infoUserArrayList.add(primeInfoUser);
                        }

                        // Saved after the loop so the file always holds one complete snapshot
                        // rather than a partly rebuilt list.
                        VoidIO.VoidSave(Global.listOfApotekerFile, Global.listOfApoteker.toStringJsonArray(), getApplicationContext());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }

                });
            }

        }
    }

}
