package com.ralladex.android.apps.bonustrade.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralladex.android.apps.bonustrade.AppHost;
import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J23: the account line's real-money offer opens FullAppActivity, which downloads the full app for the installer. */
@RunWith(RobolectricTestRunner.class)
public class FullAppDownloadTest {

    @Test
    public void downloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        File apk = File.createTempFile("full", ".apk");
        byte[] bytes = new byte[100000];
        new Random(23).nextBytes(bytes);
        Files.write(apk.toPath(), bytes);
        StubServer.setApkFile(apk);
        MainActivity main = (MainActivity) AppHost.launch();
        main.accountText.performClick();
        AppHost.runUntil(main, 1, null);
        dialog(main, "DialogSelectAccount").getView().findViewById(R.id.buttonSwitchToRealMoney).performClick();
        AppHost.runUntil(main, 1, null);
        dialog(main, "DialogRealMoneyAccount").getView().findViewById(R.id.buttonPositive).performClick();
        FullAppActivity full = Robolectric.buildActivity(FullAppActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ClickableSpan[] links = ((Spanned) ((TextView) full.findViewById(R.id.troubleshooting)).getText())
                .getSpans(0, 100, ClickableSpan.class);
        links[0].onClick(full.findViewById(R.id.troubleshooting));
        assertEquals(full.getString(R.string.BonusTradeAppDownloadUrl),
                shadowOf(full).getNextStartedActivity().getDataString());

        // Asked for the storage permission, the user grants it; a folder stands where the file goes.
        File target = new File(full.getFilesDir(), "BonusTrade.apk");
        assertTrue(target.mkdirs());
        Button button = full.findViewById(R.id.buttonDownload);
        button.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(full).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(full.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        full.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppHost.runUntil(full, 10, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(full.getString(R.string.FullAppActivity_Download_Failure), ShadowToast.getTextOfLatestToast());
        assertEquals(full.getString(R.string.FullAppActivity_Download_Restart), button.getText().toString());

        // Without that folder and with an installer on the device, the download goes through.
        assertTrue(target.delete());
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(full.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(full.getPackageManager()).addIntentFilterForActivity(installer, filter);
        List<String> texts = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        button.performClick();
        String again = full.getString(R.string.FullAppActivity_Download_Restart);
        assertTrue(AppHost.runUntil(full, 10, () -> texts.contains(again)));
        assertEquals(full.getString(R.string.FullAppActivity_Download_Wait), texts.get(0));
        assertTrue(texts.toString(), texts.contains(full.getString(R.string.FullAppActivity_Download_Downloading, "100%")));
        Intent install;
        while (!Intent.ACTION_VIEW.equals((install = shadowOf(full).getNextStartedActivity()).getAction())) ;
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the app's own file through the app's provider, not a file of shared storage.
        assertEquals("content://" + full.getPackageName() + ".fileprovider/files/BonusTrade.apk", install.getDataString());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
