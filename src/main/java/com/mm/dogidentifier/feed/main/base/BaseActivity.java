/*
 * Generic base for screens driven by a presenter. onCreate builds the presenter through
 * createPresenter and attaches this activity as its view. onDestroy hides the progress and
 * detaches, so the presenter's ifViewAttached drops replies that arrive after the screen closed.
 * The overridden setContentView turns a toolbar with the id toolbar into the action bar, so
 * subclasses call setContentView after super.onCreate and only then use actionBar.
 */
package com.mm.dogidentifier.feed.main.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.mm.dogidentifier.R;

/**
 * Base of the presenter-driven screens: creates the presenter and attaches this screen to it, uses
 * the layout's toolbar as the action bar, and shows progress and messages.
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity implements BaseView {

    protected P presenter;
    protected ActionBar actionBar;
    private ProgressDialog progressDialog;

    public abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Unchecked cast: each subclass must itself implement V, or the presenter later receives a
        // view of the wrong type.
        presenter.attachView((V) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Null when the layout has no toolbar and the theme gives no action bar, which is why
        // subclasses check it.
        actionBar = getSupportActionBar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity is destroyed keeps a showing dialog from being left
        // attached to a dead window.
        hideProgress();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        // Created lazily on the first call and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so only hideProgress closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSnackBar(int messageId) {
        showSnackBar(getString(messageId));
    }

    public void showSnackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
