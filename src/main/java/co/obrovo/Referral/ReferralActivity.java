/*
 * Shows the referral screen as two tabs, one for info and one for history, when a user is signed
 * in. Otherwise it shows a dialog that cannot be cancelled and offers login, close or
 * registration, and every choice finishes this activity. The tabs come from a FragmentPagerAdapter
 * that keeps fragments and titles in two parallel lists, and the TabLayout reads its labels from
 * it.
 */
package co.obrovo.Referral;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.obrovo.DaftarActivity;
import co.obrovo.GueUtils;
import co.obrovo.LoginActivity;
import co.obrovo.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ReferralActivity extends AppCompatActivity {
    ViewPager viewPager;
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // "none" means no signed-in user. The pager is never set up in this case, so neither
        // fragment is created or loads data.
        if (GueUtils.id_user(this).equals("none")){
            new AlertDialog.Builder(this)
                    .setMessage("Silahkan login atau daftar terlebih dulu")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ReferralActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setNeutralButton("Tutup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("Daftar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ReferralActivity.this, DaftarActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).setCancelable(false).setIcon(R.drawable.ic_info_black_24dp).show();
        }else{
            // This path runs only for a signed-in user. The adapter must be attached to the
            // ViewPager before setupWithViewPager, so the tabs can take their titles from it.
            viewPager = findViewById(R.id.tabref_list);
            setupViewPager(viewPager);

            TabLayout tabLayout = findViewById(R.id.tabref_info);
            tabLayout.setupWithViewPager(viewPager);
        }
    }
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new InfoReferralFragment(), "Info Referral");
        adapter.addFragment(new RiwayatReferralFragment(), "Riwayat Referral");
        // A limit of 2 keeps both pages alive from the start. As a result, each fragment's load
        // request in onViewCreated runs when the activity opens, not only when its tab is first
        // selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }
    /**
     * Holds fragments and titles in two lists where index i of one matches index i of the other.
     * addFragment is the only method that adds to them, which keeps them the same length. Pages
     * must be added before the adapter is set on the pager.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen. The item is still passed to the superclass after that.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
