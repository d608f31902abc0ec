/*
 * Lists the posts of one category, chosen by the "id" extra, in a single-column RecyclerView
 * titled with the "nama" extra. It reads no database: GetPost filters the shared Global.GlobalPost
 * cache and uses the parallel Global.Global_id_category list to match each post's category key.
 * The menu, back, restart, resume and stop handlers match those of InformasiUmumActivity and share
 * the same static flags in Global. The KeamananActivity check therefore behaves the same across
 * these screens.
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
import com.talnetia.talnetia.Adapter.PostAdapter;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class LookCategoryActivity extends AppCompatActivity {

    RecyclerView myrv;
    PostAdapter myAdapter;
    List<Post> postList;

    /**
     * idIntent is the category key compared against Global_id_category. namaIntent is only shown
     * as the title.
     */
    private String idIntent;
    private String namaIntent;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    /**
     * Up and info_id both finish this screen. info_id also sets DI_ToHome, so each of these
     * screens resumed afterwards finishes too.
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
        // VoidLoadAll runs on every resume, but the post list is built only in onCreate. It
        // therefore keeps the posts matched when the screen was created.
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
        super.onBackPressed();
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            Global.ItIsBackPressed=true;
        }
    }

    /**
     * Every stop while signed in sets LockKeamanan, including when another screen opens on top of
     * this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            Global.LockKeamanan=true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_category);

        // The starting intent must carry extras. A missing "id" or "nama" becomes an empty string,
        // and an empty id matches only posts stored under an empty key.
        idIntent=getIntent().getExtras().getString("id","");
        namaIntent=getIntent().getExtras().getString("nama","");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(namaIntent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        postList = new ArrayList<>();

        myrv=findViewById(R.id.recyclerview_id);
        myrv.setHasFixedSize(true);
        myAdapter= new PostAdapter(this,postList);
        myrv.setLayoutManager(new LinearLayoutManager(this));
        myrv.setAdapter(myAdapter);

        GetPost();

    }

    /**
     * Matching posts are copied into new Post objects that carry only id, nama, deskripsi and
     * photo. Index i is used in both lists, so Global.GlobalPost and Global.Global_id_category
     * must be the same length; InformasiUmumActivity.GetPost and its Save methods fill them
     * together. Example: with keys [k1, k1, k2] and idIntent k1, the first two posts are listed.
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

        // A full refresh is used because the whole list is rebuilt on each call.
        myAdapter.notifyDataSetChanged();
    }
}
