/*
 * Tests the profile editor end to end, along with the avatar drawing it relies on. One test draws
 * a random avatar on a wide canvas and checks the square bounds of a skin part. The other opens
 * Main, then Profile, then the editor, which Profile starts for a result. It picks avatar parts
 * and a name, saves, and then reads the stored user row and its avatar JSON. Profile and Main are
 * resumed to see the new name, and a last profile opening lets its sync carry the edit to the
 * server, which the test polls for.
 */
package pt.wm.timetoquiz.accounts

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.ImageView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.wm.timetoquiz.*
import pt.wm.timetoquiz.api.apis.UserAPI
import pt.wm.timetoquiz.dev.Device
import pt.wm.timetoquiz.managers.AvatarMaker
import pt.wm.timetoquiz.supers.App

/** Edit profile: avatar maker and name, saved to UserDB, shown on Profile and Main, sent on the next sync. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @Before
    fun server() {
        Device.startServer()
    }

    /**
     * A grid's first child is the ViewGroup holding the items; this clicks the item at position,
     * so it depends on that layout.
     */
    private fun Activity.pick(grid: Int, position: Int) =
        (findViewById<ViewGroup>(grid).getChildAt(0) as ViewGroup).getChildAt(position).performClick()

    @Test
    fun anAvatarOnAWideCanvasIsDrawnToItsSquare() {
        val avatar = AvatarMaker.randomAvatar(AvatarMaker.FemaleAvatar)
        // Canvas is 300×200; the skin part's expected bounds are 0,0,200,200, a square whose side
        // is the shorter dimension, placed at the top left.
        AvatarMaker.drawAvatar(avatar.toJSON().getJSONObject("value"), Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)))
        val skin = AvatarMaker.avatarPartDrawableFor("female", avatar.skin, avatar.skinColour, AvatarMaker.FemaleAvatar.skinColours)!!
        assertEquals(Rect(0, 0, 200, 200), skin.bounds)
    }

    @Test
    fun editedAvatarAndNameAreSavedShownAndSynced() {
        loggedIn("Eva", "eva@mail.example")
        val main = openMain()
        main.get().click(R.id.profileButton)
        val profile = next(main.get(), ProfileActivity::class.java)
        // Main is paused as it would be under Profile; the settle lets the profile's sync finish
        // before editing starts.
        main.pause()
        Device.settle(1000) // the profile's own sync
        profile.get().click(R.id.editProfileButton)
        // Profile starts the editor for a result with request code 1. Robolectric only records the
        // intent, so the editor is built from it by hand.
        val started = shadowOf(profile.get()).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, started.intent).setup().get()
        profile.pause()
        // These choices must come back in the saved avatar: skin type 2 as gender "female", skin
        // colour index 3, hair style 2, hair colour 1.
        edit.click(R.id.skinType2ImageView)
        edit.pick(R.id.skinColorGridView, 3)
        edit.pick(R.id.hairStyleGridView, 2)
        edit.pick(R.id.hairColorGridView, 1)
        edit.type(R.id.userNameEditText, "Eva Maria")
        edit.click(R.id.saveChangesButton)
        // Saving finishes the editor with RESULT_OK, which is what Profile waits for.
        assertEquals(true to Activity.RESULT_OK, edit.isFinishing to shadowOf(edit).resultCode)

        val saved = App.UserDB().userDao().getUser(App.user.id)!!
        // The avatar is stored as a JSON string in the avatar URL field, so it is parsed back
        // before its fields are read.
        val avatar = JSONObject(saved.getAvatarUrl())
        assertEquals(listOf("Eva Maria", "female", 3, 2, 1),
            listOf(saved.name) + listOf("gender", "skinColour", "hair", "hairColour").map { avatar.get(it) })
        // Resuming Profile must show the new name. Drawing its image forces the avatar to render
        // before the drawable is checked.
        profile.resume()
        assertEquals("Eva Maria", profile.get().text(R.id.userNameTextView))
        val image = profile.get().findViewById<ImageView>(R.id.userImageView)
        image.draw(Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)))
        assertNotNull(image.drawable)
        profile.pause()
        main.resume()
        assertEquals("Eva Maria", main.get().text(R.id.userNameTextView))

        // A new profile opening runs its sync, which sends the edited name; until polls the
        // server's record of the user.
        main.get().click(R.id.profileButton)
        next(main.get(), ProfileActivity::class.java)
        until { UserAPI.api().get(App.user.id)?.name == "Eva Maria" }
    }
}
