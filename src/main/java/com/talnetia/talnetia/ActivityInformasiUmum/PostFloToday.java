/*
 * Lists the posts of one category, chosen by the "id" extra, under the fixed title "Flo. Today",
 * using PostFloTodayAdapter in a single-column RecyclerView. Like LookCategoryActivity, it builds
 * the list once in onCreate from the cached Global.GlobalPost and Global.Global_id_category lists,
 * without reading the database. Its menu, back, restart, resume and stop handlers match the other
 * screens of this package and read and write the same static flags in Global.
 */
package com.talnetia.talnetia.ActivityInformasiUmum;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Adapter.PostFloTodayAdapter;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class PostFloToday extends AppCompatActivity {

    RecyclerView myrv;
    PostFloTodayAdapter myAdapter;
    List<Post> postList;

    /**
     * idIntent is the category key matched in GetPost.
     */
    private String idIntent;
    private String namaIntent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    /**
     * Up finishes this screen. info_id also sets DI_ToHome, so each of these screens resumed next
     * finishes in its onResume.
     */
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

    @Override
    protected void onRestart() {
        // A signed-in user with an empty Global.primeInfoUser.id is restarted at
        // SplashScreenActivity in a cleared task, and this screen finishes.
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
    protected void onResume() {
        // The checks for an empty primeInfoUser.id and for DI_ToHome come before the LockKeamanan
        // check. A redirect or finish therefore wins over opening KeamananActivity.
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
            // Example: if this screen was stopped while signed in (LockKeamanan true) and resumes
            // without a back or up step (ItIsBackPressed false), it opens KeamananActivity. After
            // a back step, both flags are cleared instead.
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

    /**
     * A back step is marked for a signed-in user so the screen underneath resets the flags instead
     * of opening KeamananActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            Global.ItIsBackPressed=true;
        }
    }

    @Override
    protected void onStop() {
        // Every stop while signed in sets LockKeamanan, including when another screen opens on top
        // of this one.
        super.onStop();
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            Global.LockKeamanan=true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_flo_today);

        // The intent must carry extras, and a missing "id" becomes an empty string.
        idIntent=getIntent().getExtras().getString("id","");
        namaIntent=getIntent().getExtras().getString("nama","");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Flo. Today");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        postList = new ArrayList<>();

        myrv=findViewById(R.id.recyclerview_id);
        myrv.setHasFixedSize(true);
        myAdapter= new PostFloTodayAdapter(this,postList);
        myrv.setLayoutManager(new LinearLayoutManager(this));
        myrv.setAdapter(myAdapter);

        GetPost();
    }

    /**
     * This is the same filter as LookCategoryActivity.GetPost. Global_id_category.get(i) is
     * compared with idIntent for each index of GlobalPost, so the two lists must be the same
     * length. Matching posts are copied field by field into new Post objects for the adapter.
     */
    public void GetPost(){
        postList.clear();
        for (int i=0;i<Global.GlobalPost.size();i++){
            if (Global.Global_id_category.get(i).equals(idIntent)){
                Post post=new Post();

                post.id=Global.GlobalPost.get(i).id;
                post.nama=Global.GlobalPost.get(i).nama;
                post.deskripsi=Global.GlobalPost.get(i).deskripsi;
                post.photo=Global.GlobalPost.get(i).photo;

                postList.add(post);
            }
        }

        // The list is rebuilt from scratch, so the whole adapter is refreshed.
        myAdapter.notifyDataSetChanged();
    }
}
