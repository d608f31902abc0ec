/*
 * Shows one post whose name, description and photo arrive as intent extras, so nothing is looked
 * up in Global or the database. onCreate fills two TextViews and, unless the photo value is
 * "default", loads the photo into an ImageView with Glide. The menu and lifecycle handlers match
 * those of InformasiUmumActivity and share its static flags in Global. Leaving by back or up
 * therefore keeps the screen underneath from opening KeamananActivity.
 */
package com.talnetia.talnetia.ActivityInformasiUmum;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;

public class LookPostActivity extends AppCompatActivity {

    TextView txt_nama,txt_desc;
    ImageView img_post;

    /**
     * The extras are read once in onCreate, and a missing key yields an empty string.
     */
    private String idIntent;
    private String namaIntent;
    private String descIntent;
    private String photoIntent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    /**
     * A signed-in user with an empty Global.primeInfoUser.id is restarted at SplashScreenActivity
     * in a cleared task when this screen comes back from the stopped state.
     */
    @Override
    protected void onRestart() {
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            if (Global.primeInfoUser.id.equals("")){
                Intent intent= new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        super.onRestart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                    Global.ItIsBackPressed=true;
                }
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome=true;
                if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                    Global.ItIsBackPressed=true;
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in the same order as in the other screens. An empty primeInfoUser.id goes to
     * HomeActivity, and a set DI_ToHome finishes this screen. Otherwise, LockKeamanan without a
     * back step opens KeamananActivity.
     */
    @Override
    protected void onResume() {
        VoidIO.VoidLoadAll(getApplicationContext());
        if (FirebaseAuth.getInstance().getCurrentUser()!=null && Global.primeInfoUser.id.equals("")){
            Intent intent= new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.ItIsBackPressed=true;
            startActivity(intent);
            finish();
        }else if(Global.DI_ToHome){
            Global.ItIsBackPressed=true;
            finish();
        } else if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            if (Global.LockKeamanan&&!Global.ItIsBackPressed){
                Global.ItIsBackPressed=false;
                startActivity(new Intent(getApplicationContext(), KeamananActivity.class));
            }else {
                Global.ItIsBackPressed=false;
                Global.LockKeamanan=false;
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // ItIsBackPressed is set after the default handling so the screen that resumes underneath
        // resets the flags.
        super.onBackPressed();
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            Global.ItIsBackPressed=true;
        }
    }

    @Override
    protected void onStop() {
        // Every stop while signed in sets LockKeamanan, so a later resume without a back step
        // opens KeamananActivity.
        super.onStop();
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            Global.LockKeamanan=true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_post);

        // The keys differ from the list screens: the name, description and photo use nama_pos,
        // desc_pos and photo_pos.
        idIntent=getIntent().getExtras().getString("id","");
        namaIntent=getIntent().getExtras().getString("nama_pos","");
        descIntent=getIntent().getExtras().getString("desc_pos","");
        photoIntent=getIntent().getExtras().getString("photo_pos","");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lihat Post");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txt_nama=findViewById(R.id.txt_nama_pos);
        txt_desc=findViewById(R.id.txt_desc_pos);

        txt_nama.setText(namaIntent);
        // The description goes through Html.fromHtml, so HTML tags in deskripsi are rendered as
        // formatting rather than shown as text.
        txt_desc.setText(Html.fromHtml(descIntent));

        img_post=findViewById(R.id.img_post);

        // The literal "default" means no photo, so Glide is not called and img_post keeps what the
        // layout gives it. An empty value from a missing extra is not "default" and is still
        // passed to Glide.
        if (!photoIntent.equals("default")){
            Glide.with(getApplicationContext()).load(photoIntent).into(img_post);
        }
    }
}
