package com.mm.dogidentifier.feed.main.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.views.ProfileFragment;

/**
 * A user's profile (ProfileFragment) for the user id it is given.
 */
public class ProfileActivity extends AppCompatActivity {
    public static final String USER_ID_EXTRA_KEY = "ProfileActivity.USER_ID_EXTRA_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            ProfileFragment profileFragment = new ProfileFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ProfileFragment.USER_ID_EXTRA_KEY, getIntent().getStringExtra(USER_ID_EXTRA_KEY));
            profileFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, profileFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ProfileFragment postpones the enter transition when its view is made; it is shown now.
        supportStartPostponedEnterTransition();
    }
}
