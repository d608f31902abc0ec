/*
 * Hosts the counselling screen as three tabs, Pasien, Umum and Chat, each backed by a fragment and
 * paged with a ViewPager. onCreate fills the nested ViewPagerAdapter, binds it to the TabLayout
 * and then sets an icon on each tab by position. The rest of the class repeats the shared
 * lifecycle checks of the counselling screens. Those checks use Global.LockKeamanan,
 * Global.ItIsBackPressed and Global.DI_ToHome to decide when to open KeamananActivity, finish, or
 * restart the app.
 */
package com.talnetia.talnetia.ActivityKonseling;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.talnetia.talnetia.ActivityKeamanan.KeamananActivity;
import com.talnetia.talnetia.Fragment.ChatFragment;
import com.talnetia.talnetia.Fragment.PasienFragment;
import com.talnetia.talnetia.Fragment.UmumFragment;
import com.talnetia.talnetia.HomeActivity;
import com.talnetia.talnetia.R;
import com.talnetia.talnetia.SplashScreenActivity;
import com.talnetia.talnetia.StaticClass.Global;
import com.talnetia.talnetia.StaticClass.VoidIO;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class KonselingApotekerActivity extends AppCompatActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu,menu);
        return true;
    }

    @Override
    protected void onRestart() {
        // When signed in with an empty Global.primeInfoUser id, the task is cleared and the app
        // starts again at SplashScreenActivity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            if (Global.primeInfoUser.id.equals("")){
                Intent intent = new Intent(getApplicationContext(),SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        super.onRestart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the info item both finish; the info item also sets Global.DI_ToHome so the
        // screens below finish in their own onResume.
        switch (item.getItemId()){
            case android.R.id.home:
                if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
                finish();
                return true;
            case R.id.info_id:
                Global.DI_ToHome = true;
                if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // After VoidIO.VoidLoadAll, the checks run in order. A signed-in user with an empty id
        // goes to HomeActivity on a cleared task, and DI_ToHome finishes this screen. Otherwise a
        // signed-in user with the lock set and no back-press mark gets KeamananActivity, and a
        // signed-in user who passes has both flags cleared.
        VoidIO.VoidLoadAll(getApplicationContext());
        if (FirebaseAuth.getInstance().getCurrentUser() != null && Global.primeInfoUser.id.equals("")){
            Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Global.ItIsBackPressed = true;
            startActivity(intent);
            finish();
        } else if (Global.DI_ToHome){
            Global.ItIsBackPressed = true;
            finish();
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null){
            if (Global.LockKeamanan && !Global.ItIsBackPressed){
                Global.ItIsBackPressed = false;
                Intent intent = new Intent(getApplicationContext(),KeamananActivity.class);
                startActivity(intent);
            }else{
                Global.ItIsBackPressed = false;
                Global.LockKeamanan = false;
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only for a signed-in user, marks the return as in-app navigation so the resumed screen
        // does not ask for KeamananActivity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.ItIsBackPressed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arms the lock when a signed-in user leaves this screen.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) Global.LockKeamanan = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konseling_apoteker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Konseling");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout's action_name text also shows "Konseling", separately from the action bar
        // title.
        TextView nameAction = findViewById(R.id.action_name);
        nameAction.setText("Konseling");

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Tabs appear in the order of the addFragment calls, and the icon positions 0, 1 and 2
        // below depend on this order.
        viewPagerAdapter.addFragment(new PasienFragment(),"Pasien");
        viewPagerAdapter.addFragment(new UmumFragment(),"Umum");
        viewPagerAdapter.addFragment(new ChatFragment(),"Chat");
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, using getPageTitle for their
        // titles, so icons can only be set after it runs; getTabAt returns null for any position
        // beyond the three tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_person_outline_white_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_person_white_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_chat_white_24dp);
    }
    /**
     * Pager adapter over two parallel lists in which fragments and titles share indexes.
     * addFragment is the only method that appends to them, so the two lists always have the same
     * length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter{
        private ArrayList<Fragment> fragments;
        private ArrayList<String>titles;
        public ViewPagerAdapter(FragmentManager fm){
            super(fm);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment for that position is not
            // yet attached, and the instance stored here is returned as it is.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, which is three in onCreate.
            return fragments.size();
        }
        public void addFragment(Fragment fragment,String title){
            fragments.add(fragment);
            titles.add(title);
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The title at the same index as the fragment; TabLayout uses it as the tab label.
            return titles.get(position);
        }
    }
}
