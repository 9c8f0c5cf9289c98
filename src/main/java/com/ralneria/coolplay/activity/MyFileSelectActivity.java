/*
 * Hosts MyFileRepositoryDialog as a full-screen picker for videos and pictures. A caller starts it
 * for a result with per-type limits, a one-type flag and any earlier selection. Those values go
 * through the intent into the picker. When the user confirms, the chosen videos and pictures are
 * returned as two lists under "videoFiles" and "pictureFiles" with RESULT_OK, and the activity
 * finishes. Leaving without confirming returns Android's default cancelled result with no data.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.widget.MyFileRepositoryDialog;

import java.util.ArrayList;

/**
 * 视频或图片选择页
 */
public class MyFileSelectActivity extends BaseActivity {

    /**
     * The request code lets the calling activity recognise this result in its onActivityResult.
     */
    public static void startActivity(Activity activity,
                                     int videoLimit,
                                     int pictureLimit,
                                     boolean isSelectOneType,
                                     ArrayList<MyFile> historySelectFile,
                                     int requestCode) {
        Intent intent = new Intent(activity, MyFileSelectActivity.class);
        intent.putExtra("videoLimit", videoLimit);
        intent.putExtra("pictureLimit", pictureLimit);
        intent.putExtra("isSelectOneType", isSelectOneType);
        intent.putExtra("historySelectFile", historySelectFile);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file_select);

        // If the caller left out the extras, the limits are 1 video and 9 pictures, and mixed
        // types are allowed.
        int videoLimit = getIntent().getIntExtra("videoLimit", 1);
        int pictureLimit = getIntent().getIntExtra("pictureLimit", 9);
        boolean isSelectOneType = getIntent().getBooleanExtra("isSelectOneType", false);
        ArrayList<MyFile> historySelectFile = getIntent().getParcelableArrayListExtra("historySelectFile");
        // A picker restored after the activity is recreated is kept and only gets the listener again.
        MyFileRepositoryDialog restored = (MyFileRepositoryDialog) getSupportFragmentManager().findFragmentById(R.id.cl_container);
        MyFileRepositoryDialog fragment = restored != null ? restored : MyFileRepositoryDialog.newInstance(videoLimit, pictureLimit, isSelectOneType, historySelectFile);
        // The listener is set on both a restored picker and a new one, because confirming must
        // always reach this activity instance to set the result and finish.
        fragment.setListener(new MyFileRepositoryDialog.InteractionListener() {
            @Override
            public void onConfirm(ArrayList<MyFile> videoFiles, ArrayList<MyFile> pictureFiles) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("videoFiles", videoFiles);
                intent.putParcelableArrayListExtra("pictureFiles", pictureFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // A new picker is added only when none was restored; adding another would put a second
        // picker in the same container.
        if (restored == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cl_container, fragment, "")
                    .commit();
        }
    }

}
