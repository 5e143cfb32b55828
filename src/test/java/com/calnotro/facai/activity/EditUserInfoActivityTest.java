/*
 * Tests two profile flows from the me tab. In the first, a nickname typed on the name screen is
 * passed back through newIntent to the profile screen and saved on back. The me tab then shows it.
 * In the second, a picture is taken with the camera and then picked from the gallery, with the
 * test acting as the camera and the crop tool. Each time it writes the expected files, answers the
 * started intents and waits until the uploaded bytes can be read back. It then checks that the
 * user's HeadPicture names the cropped file. Finally it waits for the me tab's avatar to show a
 * Glide bitmap with a black centre.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The me tab's profile entry: the nickname typed on EditUserNameActivity comes back to
 * EditUserInfoActivity, is saved on leaving it and shows on the me tab; a picture from the camera
 * or the gallery, cropped, is uploaded and saved as the avatar, and the me tab shows it from the
 * image host's address that it builds (reached through the stub server as the JVM's proxy).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded pictures keep their pixels
public class EditUserInfoActivityTest {

    @Test
    public void newNicknameShowsOnMeTab() throws Exception {
        login("13900000000", "654321");
        String nick = "观光" + (int) (Math.random() * 10000);
        // Extra index 4 opens MainActivity on the tab holding MeFragment, which both tests read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        ActivityController<EditUserInfoActivity> info = Robolectric.buildActivity(EditUserInfoActivity.class,
                AccountTestSupport.clickStarts(main, R.id.iv_edituserinfo)).setup();
        // Clicking the name field starts EditUserNameActivity.
        Intent toName = AccountTestSupport.clickStarts(info.get(), R.id.et_settingd_name);

        EditUserNameActivity name = Robolectric.buildActivity(EditUserNameActivity.class, toName).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText(nick);
        // The intent from the name screen's ok button is delivered to the profile screen as a new
        // intent, as when it is brought back to the front.
        info.newIntent(AccountTestSupport.clickStarts(name, R.id.btn_ok));
        // Back is what saves the profile, so the test waits for the screen to finish.
        info.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(idleUntil(info.get()::isFinishing));

        // Searches the attached fragments for a MeFragment with a view whose name label shows the
        // new nickname.
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment && f.getView() != null)
                .anyMatch(f -> nick.contentEquals(((TextView) f.getView().findViewById(R.id.tv_name)).getText()))));
    }

    @Test
    public void cameraAndGalleryPicturesBecomeAvatar() throws Exception {
        login("13900000000", "654321");
        // Granting these permissions up front lets the camera and gallery choices go ahead without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        File photo = ReturnListActivityTest.photo();
        for (int choice : new int[]{1, 0}) { // "照相机", then "手机相册"
            ActivityController<EditUserInfoActivity> info = Robolectric.buildActivity(EditUserInfoActivity.class,
                    AccountTestSupport.clickStarts(main, R.id.iv_edituserinfo)).setup();
            AccountTestSupport.click(info.get().findViewById(R.id.settingd_head));
            // The clicked position picks the source in the picture dialog's list.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
            // This is the camera or gallery intent the choice started.
            Intent take = shadowOf(info.get()).getNextStartedActivity();
            Intent picked = new Intent().setData(Uri.fromFile(photo));
            if (choice == 1) { // the camera writes its picture where it is asked to and returns no data
                try (OutputStream out = info.get().getContentResolver().openOutputStream(
                        (Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    Files.copy(photo.toPath(), out);
                }
                // A null result makes the screen read the picture from the output it asked for.
                picked = null;
            }
            shadowOf(info.get()).receiveResult(take, Activity.RESULT_OK, picked);
            // Receiving the picture starts the crop intent.
            Intent crop = shadowOf(info.get()).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // so does the crop
            File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // The crop's input is copied to its output, so the cropped file holds the same bytes
            // as the photo.
            try (InputStream in = info.get().getContentResolver().openInputStream(crop.getData())) {
                Files.write(cropped.toPath(), in.readAllBytes());
            }
            // These bytes are what the uploaded file must hold.
            byte[] bytes = Files.readAllBytes(photo.toPath());
            shadowOf(info.get()).receiveResult(crop, Activity.RESULT_OK, null);

            // The upload is read back under the base URL's /img/ path, named after the cropped
            // file with .png appended.
            URL kept = new URL(RuntimeEnvironment.getApplication().getString(R.string.http_base_url)
                    + "/img/" + cropped.getName() + ".png");
            // Read failures count as not uploaded yet, and polling goes on until the served bytes
            // equal the photo's.
            assertTrue(idleUntil(() -> {
                try (InputStream in = kept.openStream()) {
                    return Arrays.equals(bytes, in.readAllBytes());
                } catch (Exception e) {
                    return false;
                }
            }));
            info.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(idleUntil(info.get()::isFinishing));
            // The saved avatar is the cropped file's name, not a URL.
            assertEquals(cropped.getName(), App.getUserModel().HeadPicture);
        }
        // the picture is black; the placeholder and the stub's pictures of files it lacks are not
        ImageView avatar = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).findFirst().get().getView().findViewById(R.id.iv_touxiang);
        // Waits until the avatar shows a decoded Glide bitmap.
        assertTrue(idleUntil(() -> {
            Drawable shown = avatar.getDrawable();
            if (shown instanceof TransitionDrawable) { // Glide's cross-fade into the loaded picture
                shown = ((TransitionDrawable) shown).getDrawable(1).getCurrent(); // (a SquaringDrawable)
            }
            if (!(shown instanceof GlideBitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
            // Only the centre pixel is compared. Black there separates the uploaded picture from
            // the other images.
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.BLACK;
        }));
    }
}
