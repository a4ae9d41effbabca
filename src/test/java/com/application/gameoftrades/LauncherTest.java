/*
 * Checks that the app's launcher entry resolves to LoginActivity and that the sign-in screen shows
 * its fields, its button and three links with text. It then renders that screen into a PNG. Native
 * graphics mode lets the decor view draw real pixels into the bitmap instead of an empty image.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.application.gameoftrades.LoginAndRegistration.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The app's start: the launcher activity opens the login screen; a screenshot of it goes to target/screenshots. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        // Only activities of this app's package that answer MAIN with the LAUNCHER category are
        // queried, so a launcher from another package cannot come first.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
        // The first match must be LoginActivity. An empty result fails here with an index error,
        // not an assertion message.
        assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);

        // A copy of the launcher intent is made explicit for LoginActivity, so the screen starts
        // as it would from the home screen.
        LoginActivity login = start(LoginActivity.class, new Intent(main).setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName()));
        EditText mobile = login.findViewById(R.id.activity_login_et_mobile);
        EditText password = login.findViewById(R.id.activity_login_et_password);
        Button signIn = login.findViewById(R.id.activity_login_cbtn_signin);
        assertTrue(mobile.isShown() && password.isShown() && signIn.isShown());
        assertTrue(signIn.getText().length() > 0);
        for (int id : new int[]{R.id.activity_login_tv_forgot_password, R.id.activity_login_tv_new_user_register, R.id.activity_login_tv_invited_by_friend}) {
            assertTrue(((TextView) login.findViewById(id)).getText().length() > 0);
        }

        View root = login.getWindow().getDecorView();
        // The EXACTLY specs and the layout at 1080×1920 give the view tree the same size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screenshots");
        // mkdirs returns false when the directory already exists, and its result is ignored. A
        // real failure surfaces when the stream opens.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "launcher.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
