/*
 * Shows the image held by BitmapHelper and classifies it on the device with a TensorFlow Lite
 * model the user picks. onCreate scales the image to 224x224 and opens a non-cancelable
 * ModelSelectionDialog; the chosen option loads a model and its labels. When the scanning-bar
 * animation starts, it launches ClassifyFrameTask on a background thread. A non-empty label string
 * leads to a BestMatchesFragment in frameLayout; any other outcome shows an error toast and
 * finishes the activity.
 */
package com.mm.dogidentifier.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.databinding.ActivityResultBinding;
import com.mm.dogidentifier.managers.InAppBillingManager;
import com.mm.dogidentifier.tensorflow.Classifier;
import com.mm.dogidentifier.tensorflow.tensorFlowLite.ImageClassifierLite;
import com.mm.dogidentifier.ui.fragments.BestMatchesFragment;
import com.mm.dogidentifier.utils.BitmapHelper;
import com.mm.dogidentifier.utils.ParcelableClassifierRecognition;
import com.mm.dogidentifier.utils.TensorFlowLiteUtils;

import java.util.ArrayList;

public class ResultActivity extends AppCompatActivity {

    /**
     * Starts at 299, but onCreate sets it to 224 before it is read.
     */
    private static int INPUT_SIZE = 299;
    private ImageClassifierLite imageClassifierLite;
    Animation animation;
    PreferenceManager preferenceManager;
    Bitmap bitmap;
    String imageName;
    View view;
    /**
     * Set when the scan animation starts and cleared only on a successful result; onBackPressed
     * reads it to block leaving mid-scan.
     */
    boolean isClassifierRunning = false;
    private Classifier classifier;
    ArrayList<ParcelableClassifierRecognition> labelsList = new ArrayList<>();
    /**
     * Stays empty until a classification succeeds; onPostExecute treats an empty value as failure.
     */
    private String labels = "";
    /**
     * Static and reassigned in every onCreate; onPostExecute commits the results fragment through
     * it.
     */
    private static FragmentManager fragmentManager;
    Bitmap bitmapForClassifier;
    ActivityResultBinding binding;
    ModelSelectionDialog modelSelectionDialog;
    String uri;

    private TensorFlowLiteUtils tensorFlowLiteUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_result);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragmentManager = getSupportFragmentManager();

        preferenceManager = PreferenceManager.getInstance(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.image_scanning_anim);
        // The image comes from the BitmapHelper singleton and may be null; the scaling below and
        // the animation start both check for that.
        bitmap = BitmapHelper.getInstance().getBitmap();
        binding.imageView.setImageBitmap(bitmap);

        INPUT_SIZE = 224;
        // These static sizes are set before any classifier is built, so every classifier created
        // in this activity expects 224x224 input.
        ImageClassifierLite.DIM_IMG_SIZE_X = INPUT_SIZE;
        ImageClassifierLite.DIM_IMG_SIZE_Y = INPUT_SIZE;

        if (bitmap != null)
            bitmapForClassifier = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, false);

        tensorFlowLiteUtils = new TensorFlowLiteUtils();

        // Nothing is classified until the user picks a model in this dialog.
        showModelSelectionDialog();
    }

    private void showModelSelectionDialog() {
        modelSelectionDialog = new ModelSelectionDialog(this, new ModelSelectionDialog.OnClickListener() {
            @Override
            public void onClick(String selectedOption) {
                // Classification is started first, and the dialog is dismissed only if it is still
                // showing.
                classifyImage(selectedOption);

                if (modelSelectionDialog.isShowing()) {
                    modelSelectionDialog.dismiss();
                }
            }
        });
        modelSelectionDialog.setCancelable(false);
        modelSelectionDialog.show();
    }

    private void classifyImage(String selectedOption) {
        // Maps each option to a model file and a label file loaded through TensorFlowLiteUtils. An
        // unmatched option leaves imageClassifierLite unchanged, which is null on a first pick, so
        // nothing runs.
        switch (selectedOption) {
            case "BUTTERFLY":
                imageClassifierLite = tensorFlowLiteUtils.getClassifier(ResultActivity.this, "BUTTERFLY.lite", "BUTTERFLY_LABELS.txt");
                break;
            case "INSECT":
                imageClassifierLite = tensorFlowLiteUtils.getClassifier(ResultActivity.this, "INSECT.lite", "INSECT_LABELS.txt");
                break;
            case "SPIDER":
                imageClassifierLite = tensorFlowLiteUtils.getClassifier(ResultActivity.this, "SPIDER.lite", "SPIDER_LABELS.txt");
                break;
        }

        if (imageClassifierLite != null) {
            doClassification();
        }
    }

    private void doClassification() {

        // The listener is attached before startAnimation, so onAnimationStart fires and starts the
        // background task; classification runs alongside the animation rather than after it.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isClassifierRunning = true;
                //TensorFlow Lite Classifier

                if (bitmap != null && bitmapForClassifier != null) {
                    new ClassifyFrameTask(imageClassifierLite).execute(bitmapForClassifier);
                    binding.relativeLayout2.setVisibility(View.INVISIBLE);
                } else {
                    // With no image, the activity shows an error and closes.
                    Toast.makeText(ResultActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        binding.bar.setVisibility(View.VISIBLE);
        binding.bar.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each classifier is closed when it was made.
        if (classifier != null) {
            classifier.close();
        }
        if (imageClassifierLite != null) {
            imageClassifierLite.close();
        }
    }


    @Override
    public void onBackPressed() {
        // While scanning, back only shows a wait message. Otherwise it pops a fragment from the
        // back stack, or closes the activity when the stack is empty.
        if (isClassifierRunning) {
            Toast.makeText(this, getString(R.string.wait_scanning), Toast.LENGTH_SHORT).show();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As in MainActivity, the superclass handler runs only when the billing manager returns
        // true.
        if (InAppBillingManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * doInBackground runs off the UI thread and onPostExecute runs back on it. Both use the outer
     * activity's labels, bitmap and binding fields.
     */
    public class ClassifyFrameTask extends AsyncTask<Bitmap, Void, Void> {

        ImageClassifierLite imageClassifierLite;

        ClassifyFrameTask(ImageClassifierLite classifierLite) {
            imageClassifierLite = classifierLite;
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            try {
                // A one-element array keeps the latest result across loop iterations.
                String labelsResult[] = new String[1];
                // Run the classifier 16 times and keep the last result
                for (int i = 0; i < 16; i++) {
                    labelsResult[0] = imageClassifierLite.classifyFrame(bitmaps[0]);
                    Log.d("classifier", "run:  iteration" + i + "   Result :" + labelsResult[0]);
                }
                // Only the last of the repeated results reaches labels; the earlier ones are only
                // logged.
                labels = labelsResult[0];
            } catch (NullPointerException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ResultActivity.this, "" + App.getInstance().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Success needs both a source image and a non-empty label string; only then is
            // isClassifierRunning cleared, so back works again.
            if (bitmap != null && !labels.isEmpty()) {
                isClassifierRunning = false;
                binding.bar.setVisibility(View.GONE);
                binding.constraintLayout2.setVisibility(View.GONE);
                binding.frameLayout.setVisibility(View.VISIBLE);

                uri = preferenceManager.getString(PreferenceManager.Key.IMAGE_PATH, "");
                uri = "file:///" + uri;
                Bundle bundle = new Bundle();
                bundle.putString("labels", labels);
                Log.d("LAbelsss", "run:  after annimation end " + labels);
                bundle.putString("uri", String.valueOf(uri));

                BestMatchesFragment fragment = new BestMatchesFragment();
                fragment.setArguments(bundle);

                // commitAllowingStateLoss lets the swap go through even if the activity state was
                // already saved, for example when the task ends while the app is in the
                // background.
                fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss();

            } else {
                // With no usable result, the activity shows the error and closes.
                Toast.makeText(ResultActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
