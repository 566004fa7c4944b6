/*
 * Checks under Robolectric that the asset helpers see the packaged assets. An asset is copied byte
 * for byte into the app's files directory, and a missing asset makes the copy return false. For
 * the path shown, the game path lookup gives an empty string.
 */
package com.dornebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import com.dornebex.readAssets.AssetsUtil;
import com.dornebex.readAssets.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resources and assets that the build packages reach the SDK under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void assetHelpersReadTheShippedAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String to = context.getFilesDir() + "/res/per.cnf";
        assertTrue(FileUtils.copyAssetDirToFiles(context, "per.cnf", to));
        try (InputStream in = context.getAssets().open("per.cnf")) {
            // Compares the copy with a fresh read of the same asset, so a truncated or altered
            // copy fails here and not only through the boolean above.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(to).toPath()));
        }
        assertFalse(FileUtils.copyAssetDirToFiles(context, "missing.cnf", context.getFilesDir() + "/missing.cnf"));
        assertEquals("", AssetsUtil.getGameDwPath(context, "game/shansu"));
    }
}
