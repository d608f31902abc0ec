/*
 * Shows the category grid and keeps three shared caches in Global filled from the Firebase
 * Realtime Database. onCreate builds a two-column RecyclerView over categoryList. GetCategory and
 * GetPost then attach value listeners on "Kategori" and "Posts", which fill Global.GlobalCategory,
 * Global.GlobalPost and Global.Global_id_category and write them out through the three Save
 * methods via VoidIO. onDestroy detaches both listeners. The lifecycle handlers share static flags
 * in Global with the other screens of this package: onStop sets LockKeamanan, back and up set
 * ItIsBackPressed, and onResume reads both to decide whether to open KeamananActivity.
 */
package com.talnetia.talnetia.ActivityInformasiUmum;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Adapter.CategoryAdapter;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.Model.Category;
import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.JsonModify;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class InformasiUmumActivity extends AppCompatActivity {

    /**
     * categoryList is the list the adapter holds. It is assigned once in onCreate and after that
     * only cleared and refilled in place, so the adapter always sees the same instance.
     */
    RecyclerView myrv;
    CategoryAdapter myAdapter;
    List<Category> categoryList;
    /**
     * Both listeners are kept so onDestroy can detach the exact objects that GetCategory and
     * GetPost registered.
     */
    ValueEventListener categoryListener, postListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    /**
     * A signed-in user whose Global.primeInfoUser.id is empty is sent to SplashScreenActivity in a
     * cleared task when this screen comes back from the stopped state, and this screen finishes.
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

    /**
     * The up arrow and the info_id item both finish this screen. info_id also sets DI_ToHome,
     * which makes each of these screens finish in its onResume, so the back stack unwinds one
     * screen at a time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Setting ItIsBackPressed makes the screen resumed next take the else branch in
                // its onResume, which resets the flags instead of opening KeamananActivity.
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
    protected void onResume() {
        // VoidLoadAll runs first, so the Global fields tested below are read after it has run.
        VoidIO.VoidLoadAll(getApplicationContext());
        // The cases are tried in this order. First, a signed-in user with an empty
        // primeInfoUser.id restarts at HomeActivity in a new task. Second, a pending DI_ToHome
        // finishes this screen as well. Third, a signed-in user is checked against the lock flags.
        // A signed-out user with no DI_ToHome changes nothing.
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
            // For example, opening a child screen stops this one, so onStop sets LockKeamanan.
            // Leaving the child by back or up sets ItIsBackPressed, so here both flags are only
            // reset. Resuming after a stop with no such step leaves ItIsBackPressed false, and
            // KeamananActivity opens.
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
     * The default handling runs first and finishes this screen. The flag is then set for a
     * signed-in user so the screen underneath does not open KeamananActivity.
     */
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

    /**
     * The listeners are removed from the same "Kategori" and "Posts" paths they were added on.
     * onCreate registers both unconditionally, so neither field is null here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference().child("Kategori").removeEventListener(categoryListener);
        FirebaseDatabase.getInstance().getReference().child("Posts").removeEventListener(postListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi_umum);

        getSupportActionBar().setTitle("Informasi Umum");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        categoryList = new ArrayList<>();


        myrv=findViewById(R.id.recyclerview_id);
        myrv.setHasFixedSize(true);
        myAdapter= new CategoryAdapter(this,categoryList);
        myrv.setLayoutManager(new GridLayoutManager(this,2));
        myrv.setAdapter(myAdapter);

        // Data arrives through the listener callbacks. Until the first callback, the grid shows
        // only what GetCategory copied from Global.GlobalCategory.
        GetCategory();
        GetPost();

    }

    public void GetCategory(){
        categoryList.clear();

        // The cached categories are copied first so the grid is not blank while waiting for the
        // database. An empty cache leaves the list empty until the listener fires.
        if (Global.GlobalCategory.size()>0){
            for (int i=0;i<Global.GlobalCategory.size();i++){
                categoryList.add(Global.GlobalCategory.get(i));
            }
            myAdapter.notifyDataSetChanged();
        }

        DatabaseReference categoryRef= FirebaseDatabase.getInstance().getReference().child("Kategori");
        // addValueEventListener stays attached until onDestroy and runs again on every change under
        // "Kategori". Each run rebuilds the lists from the whole snapshot.
        categoryListener = categoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // categoryList and GlobalCategory end up holding the same Category objects in the
                // same order.
                categoryList.clear();
                Global.GlobalCategory.clear();
                for (DataSnapshot ds: dataSnapshot.getChildren()) {

                    // Each child of "Kategori" becomes one Category. A missing id, nama or icon
                    // child leaves that field null.
                    Category category=new Category();
                    category.id=ds.child("id").getValue(String.class);
                    category.nama=ds.child("nama").getValue(String.class);
                    category.icon=ds.child("icon").getValue(String.class);

                    Global.GlobalCategory.add(category);
                    categoryList.add(category);


                }
                myAdapter.notifyDataSetChanged();
                // Saving runs after every rebuild, so the stored text follows the latest snapshot.
                SaveCategory();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * "Posts" is nested one level by category key: each direct child is keyed by a category, and
     * its own children are the posts.
     */
    public void GetPost(){
        DatabaseReference postRef= FirebaseDatabase.getInstance().getReference().child("Posts");
        postListener = postRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Global.GlobalPost.clear();
                // GlobalPost and Global_id_category are parallel lists. Each post and its category
                // key are added in the same iteration, so index i of one matches index i of the
                // other, which LookCategoryActivity and PostFloToday rely on. Example: Posts/k1
                // holding p1 and p2 and Posts/k2 holding p3 give GlobalPost [p1, p2, p3] and
                // Global_id_category [k1, k1, k2].
                Global.Global_id_category.clear();
                for (DataSnapshot ds: dataSnapshot.getChildren()) {

                    for (DataSnapshot ds2:ds.getChildren()){
                        // The category comes from the outer node's key, not from any field of the
                        // post.
                        String id_category= ds.getKey();

                        Post post=new Post();
                        post.id=ds2.child("id").getValue(String.class);
                        post.nama=ds2.child("nama").getValue(String.class);
                        post.deskripsi=ds2.child("deskripsi").getValue(String.class);
                        post.photo=ds2.child("photo").getValue(String.class);

                        Global.GlobalPost.add(post);
                        Global.Global_id_category.add(id_category);
                    }
                }
                // SavePost and SaveIdCategory run together so the two stored lists keep the same
                // length and order.
                SavePost();
                SaveIdCategory();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Joins each category's toString() with commas before InBrackets. For example, two categories give
     * "A,B", where A and B are their strings; no categories give an empty string.
     */
    public void SaveCategory(){
        String VoidStr="";
        for (int i=0;i<Global.GlobalCategory.size();i++){
            if (i==0){
                VoidStr=VoidStr+Global.GlobalCategory.get(i).toString();
            }else {
                VoidStr=VoidStr+","+Global.GlobalCategory.get(i).toString();
            }
        }
        String SavedStr= JsonModify.InBrackets(VoidStr);
        VoidIO.VoidSave(Global.txt_GlobalCategory,SavedStr,getApplicationContext());
    }
    /**
     * This uses the same comma join as SaveCategory. Before each post's toString is taken, its
     * arr_newline is set from deskripsi through str_of_int_newline. The assignment changes the
     * shared objects in Global.GlobalPost, not copies.
     */
    public void SavePost(){
        String VoidStr="";
        for (int i=0;i<Global.GlobalPost.size();i++){
            if (i==0){
                Global.GlobalPost.get(i).arr_newline=JsonModify.str_of_int_newline(Global.GlobalPost.get(i).deskripsi);
                VoidStr=VoidStr+Global.GlobalPost.get(i).toString();
            }else {
                Global.GlobalPost.get(i).arr_newline=JsonModify.str_of_int_newline(Global.GlobalPost.get(i).deskripsi);
                VoidStr=VoidStr+","+Global.GlobalPost.get(i).toString();
            }
        }
        String SavedStr= JsonModify.InBrackets(VoidStr);
        VoidIO.VoidSave(Global.txt_GlobalPost,SavedStr,getApplicationContext());
    }
    /**
     * One entry is written per element of Global_id_category, so this saves as many entries as
     * SavePost saves posts, in the same order.
     */
    public void SaveIdCategory(){
        String VoidStr="";
        for (int i=0;i<Global.Global_id_category.size();i++){
            if (i==0){
                // Each category key is wrapped as an "id" entry through Quote, KeyValue and InBraces, as the
                // models are, in the same order as GlobalPost.
                VoidStr=VoidStr+JsonModify.InBraces(JsonModify.KeyValue(JsonModify.Quote("id"),JsonModify.Quote(Global.Global_id_category.get(i))));
            }else {
                VoidStr=VoidStr+","+JsonModify.InBraces(JsonModify.KeyValue(JsonModify.Quote("id"),JsonModify.Quote(Global.Global_id_category.get(i))));
            }
        }
        String SavedStr= JsonModify.InBrackets(VoidStr);
        VoidIO.VoidSave(Global.txt_Global_id_category,SavedStr,getApplicationContext());
    }
}
