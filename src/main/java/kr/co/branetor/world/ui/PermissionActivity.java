/*
 * Shows a one-time permission notice and returns RESULT_OK to the caller when the user confirms or
 * backs out. Confirming stores "OK" under a private preference key, which IntroActivity reads
 * through isPrefConfirmed to skip this screen on later launches. On the first layout pass, the
 * content's three sections are stretched to fill the scrolling area.
 */
package kr.co.branetor.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import kr.co.branetor.world.KBSWorldAppManager;
import kr.co.branetor.world.R;
import kr.co.branetor.world.utils.SelfPermission;

public class PermissionActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "PermissionActivity";
    SelfPermission perm;
    private static String PREF_CONFIRM = "__confirm__";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        findViewById(R.id.permButton).setOnClickListener(this);

        perm = new SelfPermission(this, SelfPermission.predefineAllPermission(), SelfPermission.REQUEST_CODE_ALL,
                new SelfPermission.PermissionCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onNotGranted() {
                    }
                }
        );

        // If the notice was already confirmed, the activity finishes right after needPermissions,
        // without waiting for a tap.
        perm.needPermissions();

        if (isPrefConfirmed())
            startMainActivity();


        final View v = findViewById(R.id.permSVContents);
        // 뷰 수정될 때 호출될 메시지의 콜백을 설정한다.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the resize runs only once, on the first
                // layout pass.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int scrollHeight = v.getMeasuredHeight();

                ConstraintLayout topLayout = (ConstraintLayout)findViewById(R.id.clTop);
                ConstraintLayout centerLayout = (ConstraintLayout)findViewById(R.id.clCenter);
                ConstraintLayout bottomLayout = (ConstraintLayout)findViewById(R.id.clBottom);

                LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
                LinearLayout.LayoutParams centerParam = (LinearLayout.LayoutParams)centerLayout.getLayoutParams();
                LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();

                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) ((LinearLayout)topLayout.getParent()).getLayoutParams();

                int prevHeight = topLayout.getMeasuredHeight() + centerLayout.getMeasuredHeight() + bottomLayout.getMeasuredHeight();
                // Spare height is shared in proportion to each section's measured height: a 1200
                // px area with sections of 200, 500 and 300 leaves a 200 px gap and adds 40, 100
                // and 60 to their layout heights. Nothing changes when the sections already fill
                // or overflow the area.
                int heightGap = scrollHeight - prevHeight;
                if (heightGap > 0) {
                    topParam.height = (int) (topParam.height + (heightGap * topLayout.getMeasuredHeight()) / (float)prevHeight);
                    centerParam.height = (int) (centerParam.height + (heightGap * centerLayout.getMeasuredHeight()) / (float)prevHeight);
                    bottomParam.height = (int) (bottomParam.height + (heightGap * bottomLayout.getMeasuredHeight()) / (float)prevHeight);
                    topLayout.setLayoutParams(topParam);
                    centerLayout.setLayoutParams(centerParam);
                    bottomLayout.setLayoutParams(bottomParam);
                }
            }
        });
    }

    /**
     * Reads the "pref" preferences through the app context, so it works without an instance of
     * this activity; any stored value other than "OK", including the empty default, counts as not
     * confirmed.
     */
    public static Boolean isPrefConfirmed() {
        return "OK" .equals(getPrefConfirm());
    }

    public static String getPrefConfirm() {
        SharedPreferences pref = KBSWorldAppManager.getContext().getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString(PREF_CONFIRM, "");
    }

    public static void setPrefConfirm(String value) {
        SharedPreferences pref = KBSWorldAppManager.getContext().getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(PREF_CONFIRM,value);
        // commit writes synchronously, so the value is in place before IntroActivity checks it on
        // a later launch.
        edit.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permButton) {
            setPrefConfirm("OK");
            startMainActivity();
        }
    }

    /**
     * Backing out also returns RESULT_OK but leaves the preference unset, so the screen appears
     * again on the next launch.
     */
    @Override
    public void onBackPressed() {
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
