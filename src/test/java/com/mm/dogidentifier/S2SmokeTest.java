package com.mm.dogidentifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class S2SmokeTest {
    @Test
    public void createLikeCommentDelete() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
                AppHost.startBackend();
        Profile author = new Profile();
        author.setId("ann@mail.example"); author.setEmail("ann@mail.example"); author.setUsername("Ann");
        Profile p = Common.getProfileServices().createUserProfile(author).execute().body();
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, p.getToken());
        SharedPreferencesManager.getInstance().setBoolean(AppConstants.IS_USER_LOGGED_IN, true);
        SharedPreferencesManager.getInstance().setString(AppConstants.USER_ID, p.getEmail());
        SharedPreferencesManager.getInstance().setString(AppConstants.CURRENT_USER, new Gson().toJson(p));
        Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4caf50);
        File image = new File(App.getInstance().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); }

        Profile bob = new Profile();
        bob.setId("bob@mail.example"); bob.setEmail("bob@mail.example"); bob.setUsername("Bob");
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, "x");
        Common.getProfileServices().createUserProfile(bob).execute();
        SharedPreferencesManager.getInstance().setString(AppConstants.AUTH_TOKEN, p.getToken());
        Activity prof = AppHost.start(new Intent().setClassName(App.getInstance(), "com.mm.dogidentifier.feed.main.profile.ProfileActivity")
                .putExtra("ProfileActivity.USER_ID_EXTRA_KEY", "bob@mail.example"));
        android.widget.Button fb = prof.findViewById(R.id.followButton);
        System.out.println("SMOKE bob btn=" + fb.getText() + " vis=" + fb.getVisibility());
        fb.performClick();
        AppHost.settle(); AppHost.settle();
        System.out.println("SMOKE bob after=" + fb.getText() + " followers=" + ((TextView) prof.findViewById(R.id.followersCounterTextView)).getText());
        AppHost.screenshot(prof, "s2_bob");
        Activity create = AppHost.start(new Intent().setClassName(App.getInstance(), "com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity"));
        create.findViewById(R.id.imageView).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(create).clickMenuItem(R.id.post);
        AppHost.settle();
        System.out.println("SMOKE err title=" + ((EditText) create.findViewById(R.id.titleEditText)).getError());
        ((EditText) create.findViewById(R.id.titleEditText)).setText("Husky at the lake");
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("Who can tell?");
        RecyclerView filters = create.findViewById(R.id.filterRecyclerView);
        filters.getChildAt(2).performClick();
        AppHost.settle();
        RecyclerView subs = create.findViewById(R.id.subFilterRecyclerView);
        subs.getChildAt(1).performClick();
        ((EditText) create.findViewById(R.id.locationTextView)).setText("Berlin");
        shadowOf(create).clickMenuItem(R.id.post);
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        AppHost.screenshot(create, "s2_create_done");
        String posts = Common.getPostService().getFilteredPosts("all", "all", -1, 1).execute().body().string();
        System.out.println("SMOKE posts=" + posts);
        Post post = new Gson().fromJson(new org.json.JSONObject(posts).getJSONArray("posts").get(0).toString(), Post.class);

        Activity details = AppHost.start(new Intent().setClassName(App.getInstance(), "com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity")
                .putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", post.getId()));
        Object lc = org.robolectric.util.ReflectionHelpers.getField(details, "likeController");
        System.out.println("SMOKE lc=" + lc + " upd=" + (lc == null ? null : ((com.mm.dogidentifier.feed.controllers.LikeController) lc).isUpdatingLikeCounter()));
        System.out.println("SMOKE click=" + details.findViewById(R.id.likesContainer).performClick() + " hasL=" + details.findViewById(R.id.likesContainer).hasOnClickListeners());
        AppHost.settle();
        System.out.println("SMOKE mid upd=" + ((com.mm.dogidentifier.feed.controllers.LikeController) lc).isUpdatingLikeCounter());
        ((com.mm.dogidentifier.feed.controllers.LikeController) lc).likeClickAction(0);
        System.out.println("SMOKE direct upd=" + ((com.mm.dogidentifier.feed.controllers.LikeController) lc).isUpdatingLikeCounter());
        com.mm.dogidentifier.feed.repositories.managers.PostManager.getInstance(App.getInstance()).getSinglePostValue(post.getId(), new com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener() {
            public void onObjectChanged(Post obj) { System.out.println("SMOKE single ok " + obj.getLikesCount()); }
            public void onError(String e) { System.out.println("SMOKE single err " + e); }
        });
        AppHost.settle();
        System.out.println("SMOKE toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " next=" + shadowOf(details).peekNextStartedActivity());
        System.out.println("SMOKE after click upd=" + (lc == null ? null : ((com.mm.dogidentifier.feed.controllers.LikeController) lc).isUpdatingLikeCounter()) + " text=" + ((TextView) details.findViewById(R.id.likeCounterTextView)).getText());
        ((EditText) details.findViewById(R.id.commentEditText)).setText("Looks like a husky");
        details.findViewById(R.id.sendButton).performClick();
        AppHost.until(() -> ((TextView) details.findViewById(R.id.commentsCountTextView)).getText().toString().startsWith("1"), 8000);
        AppHost.settle();
        AppHost.screenshot(details, "s2_details_done");
        System.out.println("SMOKE likes=" + ((TextView) details.findViewById(R.id.likeCounterTextView)).getText()
                + " comments=" + ((TextView) details.findViewById(R.id.commentsCountTextView)).getText());
        shadowOf(details).clickMenuItem(R.id.delete_post);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.until(details::isFinishing, 8000);
        System.out.println("SMOKE finishing=" + details.isFinishing() + " result=" + shadowOf(details).getResultCode()
                + " after=" + Common.getPostService().getFilteredPosts("all", "all", -1, 1).execute().body().string());
    }
}
