/*
 * Signs the user in with Google and registers the account as a profile on the app's backend.
 * onCreate builds the Google client and wires the sign-in button to signInWithGoogle, whose result
 * comes back through onActivityResult to handleGoogleSignInResult. That method posts a Profile
 * built from the account through Retrofit. handleProfileResponse then stores the login state in
 * shared preferences, subscribes to new posts, registers the push token and finishes. The Firebase
 * path (initFirebaseAuth, firebaseAuthWithCredentials, checkIsProfileExist) uses mAuth, which only
 * initFirebaseAuth assigns, so that method must run first. The Google client is connected in
 * onStart and disconnected in onStop.
 */
package com.mm.dogidentifier.feed.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.main.editProfile.createProfile.CreateProfileActivity;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.interactors.ProfileInteractor;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.helpers.GoogleApiHelper;
import com.mm.dogidentifier.feed.repositories.managers.helpers.LogoutHelper;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectExistListener;
import com.mm.dogidentifier.feed.utils.LogUtil;
import com.mm.dogidentifier.feed.utils.PreferencesUtil;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.NetworkUtil;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginUserActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = LoginUserActivity.class.getSimpleName();
  /**
   * Request code tying the intent started in signInWithGoogle to its result in onActivityResult.
   */
  private static final int SIGN_IN_GOOGLE = 9001;

  public static final int LOGIN_REQUEST_CODE = 10001;

  private FirebaseAuth mAuth;
  private FirebaseAuth.AuthStateListener mAuthListener;
  private GoogleApiClient mGoogleApiClient;
  /**
   * Set after a successful Google sign-in and handed to CreateProfileActivity as an extra; it
   * stays null until then.
   */
  private String profilePhotoUrlLarge;
  /**
   * Created in onCreate; handleProfileResponse and checkIsProfileExist call replaceProfileFragment
   * on this instance just before finishing.
   */
  MainActivity mainActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_login);

    mainActivity = new MainActivity();
    initGoogleSignIn();
  }

  private void initGoogleSignIn() {
      // With no network the client is not built and the button gets no listener, so
      // mGoogleApiClient stays null; the null checks in onStart and onStop depend on this.
      if (!NetworkUtil.isNetWorkAvailable(App.getInstance())) {
        Toast.makeText(LoginUserActivity.this, "" + getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
      } else {
        mGoogleApiClient = GoogleApiHelper.createGoogleApiClient(this);
        findViewById(R.id.googleSignInButton).setOnClickListener((View v)-> {
          signInWithGoogle();
          Toast.makeText(LoginUserActivity.this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        });
      }

  }

  /**
   * Only a successful result creates a profile; a failed one is only logged and the user stays
   * here.
   */
  public void handleGoogleSignInResult(GoogleSignInResult result) {
    if (result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();

      Log.d("_profile", "Id: " + acct.getId());
      Log.d("_profile", "Display Name: " + acct.getDisplayName());
      Log.d("_profile", "Family Name: " + acct.getFamilyName());
      Log.d("_profile", "Given Name: " + acct.getGivenName());
      Log.d("_profile", "Photo Url: " + acct.getPhotoUrl());
      Log.d("_profile", "Email: " + acct.getEmail());

      createUserProfile(acct);
      setProfilePhotoUrl(buildGooglePhotoUrl(acct.getPhotoUrl()));
      LogUtil.logDebug(TAG, "firebaseAuthWithGoogle:" + acct.getId());
    } else {
      LogUtil.logDebug(TAG, "SIGN_IN_GOOGLE failed :" + result);
    }
  }

  private void createUserProfile(GoogleSignInAccount acct) {

    Profile profile = new Profile();
    // The email serves as the profile id and later as the stored USER_ID and the id for token
    // registration.
    profile.setId(acct.getEmail());
    profile.setEmail(acct.getEmail());
    profile.setUsername(acct.getDisplayName());
    // A Google account without a photo sends a null photo URL.
    profile.setPhotoUrl(acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null);

    // A success and a 409 are handled the same way: both carry the profile with its token, a 409
    // in the error body, since Retrofit gives no body for it. Any other error code or a network
    // failure is only logged, and the user stays on this screen.
    Common.getProfileServices().createUserProfile(profile).enqueue(new Callback<Profile>() {
      @Override
      public void onResponse(Call<Profile> call, Response<Profile> response) {
        // Logs "null" for a non-2xx reply, since the body is then empty.
        Log.d("_profile", String.valueOf(response.body()));
        if (response.isSuccessful()) {
          handleProfileResponse(response.body());
        } else {
          // 409: the profile already exists on the server
          if (response.code() == 409) {
            // The error body's JSON is read as a Profile, so a 409 needs the same shape as a
            // success reply.
            handleProfileResponse(new Gson().fromJson(response.errorBody().charStream(), Profile.class));
          }
        }
      }

      @Override
      public void onFailure(Call<Profile> call, Throwable t) {
        Log.d("_profile", String.valueOf(t.getMessage()));
      }
    });
  }

  /**
   * Runs on a success or a 409 reply. The stored token, serialized profile and email are what
   * later requests and LogoutActivity work with. The activity finishes without waiting for the
   * instance-id task below.
   */
  private void handleProfileResponse(Profile profile) {
    SharedPreferencesManager.getInstance().setBoolean(AppConstants.IS_USER_LOGGED_IN, true);
    SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, profile.getToken());
    SharedPreferencesManager.getInstance().setString(AppConstants.CURRENT_USER, new Gson().toJson(profile));
    SharedPreferencesManager.getInstance().setString(AppConstants.USER_ID, profile.getEmail());
    // Copied to a local so the completion listener can capture it.
    String userId = profile.getEmail();
    // The signed-in user hears of new posts on the feed's topic
    PostInteractor.getInstance(App.getInstance()).subscribeToNewPosts();
    FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override
          public void onComplete(Task<InstanceIdResult> task) {
            // If the instance id can't be fetched, no registration token is sent and nothing is
            // retried.
            if (!task.isSuccessful()) {
              return;
            }

            String token = task.getResult().getToken();
            ProfileInteractor.getInstance(App.getInstance()).addRegistrationToken(token, userId);
          }
        });

      mainActivity.replaceProfileFragment();
      finish();
    }

  public void setProfilePhotoUrl(String url) {
    profilePhotoUrlLarge = url;
  }

  /**
   * Fills the string resource's format placeholders with the photo Uri and the size 1280, in that
   * order.
   */
  private String buildGooglePhotoUrl(Uri uri) {
    return String.format(getString(R.string.google_large_image_url_pattern), uri, 1280);
  }

  /**
   * Needs mAuth from initFirebaseAuth. Only a failed sign-in is acted on here; a success is only
   * logged.
   */
  public void firebaseAuthWithCredentials(AuthCredential credential) {
    mAuth.signInWithCredential(credential)
        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            LogUtil.logDebug(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

            if (!task.isSuccessful()) {
              handleAuthError(task);
            }
          }
        });
  }

  public void handleAuthError(Task<AuthResult> task) {
    Exception e = task.getException();
    LogUtil.logError(TAG, "signInWithCredential", e);
  }

  /**
   * A user who is already signed in is signed out first. The listener built here calls
   * checkIsProfileExist and sets RESULT_OK on each sign-in, but this method only builds it and
   * does not register it with mAuth.
   */
  private void initFirebaseAuth() {
    mAuth = FirebaseAuth.getInstance();

    if (mAuth.getCurrentUser() != null) {
      LogoutHelper.signOut(mGoogleApiClient,this);
    }

    mAuthListener = firebaseAuth -> {
      FirebaseUser currentUser = firebaseAuth.getCurrentUser();

      if (currentUser != null) {
        // User is signed in
        LogUtil.logDebug(TAG, "onAuthStateChanged:signed_in:" + currentUser.getUid());
        checkIsProfileExist(currentUser.getUid());
        setResult(RESULT_OK);
      } else {
        // User is signed out
        LogUtil.logDebug(TAG, "onAuthStateChanged:signed_out");
      }
    };
  }

  /**
   * A missing profile opens CreateProfileActivity. An existing one is marked as created and gets
   * the current push token registered. In both cases the main screen switches to the profile
   * fragment and this activity finishes.
   */
  public void checkIsProfileExist(String uid) {
    ProfileManager.getInstance(this).isProfileExist(uid,
        new OnObjectExistListener<Profile>() {
          @Override
          public void onDataChanged(boolean exist) {
            if (!exist)
              startCreateProfileActivity();
            else {
              PreferencesUtil.setProfileCreated(LoginUserActivity.this, true);
              ProfileInteractor.getInstance(App.getInstance()).addRegistrationToken(FirebaseInstanceId.getInstance().getToken(), uid);
            }

            mainActivity.replaceProfileFragment();
            finish();
          }
        });
  }

  public void startCreateProfileActivity() {
    Intent intent = new Intent(this, CreateProfileActivity.class);
    // The key string must match the one CreateProfileActivity reads. The value is null if no
    // Google sign-in has succeeded.
    intent.putExtra("CreateProfileActivity.LARGE_IMAGE_URL_EXTRA_KEY", profilePhotoUrlLarge);
    startActivity(intent);
  }

  public void signInWithGoogle() {
    // Only reachable through the button listener, which is set only after mGoogleApiClient has
    // been built.
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    startActivityForResult(signInIntent, SIGN_IN_GOOGLE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other request codes only pass through to super.
    if(requestCode == SIGN_IN_GOOGLE){
    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    handleGoogleSignInResult(result);
    }
  }

  /**
   * Asks the Facebook LoginManager for the email and public_profile read permissions.
   */
  public void signInWithFacebook() {
    LoginManager.getInstance().
        logInWithReadPermissions(this,
            Arrays.asList("email",
                "public_profile"));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Null when the activity was created without a network.
    if (mGoogleApiClient != null) {
      mGoogleApiClient.connect();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // Only a connected client is released; otherwise nothing is done.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      mGoogleApiClient.stopAutoManage(this);
      mGoogleApiClient.disconnect();
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    LogUtil.logDebug(TAG, "onConnectionFailed:" + connectionResult);
  }
}
