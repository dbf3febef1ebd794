/*
 * Checks FileHelper reading an asset into bytes and copying it over an existing file. For a
 * missing asset it expects an empty array, a failed copy and a storage permission request.
 */
package com.ixriza.utils

import android.Manifest
import android.app.Activity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The game's file helper on its assets (test data: game.txt). */
@RunWith(RobolectricTestRunner::class)
class FileHelperTest {

    @Test
    fun loadsAndCopiesAnAsset() {
        FileHelper.Init(RuntimeEnvironment.getApplication())
        assertEquals("game data\n", String(FileHelper.LoadFile("game.txt")))
        val out = File(RuntimeEnvironment.getApplication().filesDir, "copy.txt")
        // The old text, at 14 characters, is longer than the 10-character asset, so the read-back
        // also proves the copy replaces the whole file rather than only its start.
        out.writeText("old and longer")
        assertTrue(FileHelper.CopyFileTo("game.txt", out.path))
        assertEquals("game data\n", out.readText())
    }

    @Test
    fun aMissingFileAsksForStorageAndGivesNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before the calls; the assertion below reads the permission request back from this
        // activity's shadow.
        UnityPlayer.currentActivity = activity
        FileHelper.Init(activity)
        assertArrayEquals(ByteArray(0), FileHelper.LoadFile("missing.bin"))
        assertFalse(FileHelper.CopyFileTo("missing.bin", File(activity.filesDir, "x").path))
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }
}
