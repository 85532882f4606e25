/*
 * Lets the user edit their display name and build a layered cartoon avatar, then saves both to
 * App.user. The avatar state lives in selectedAvatar, a set of indexes into the arrays of the
 * current AvatarMaker.AvatarBase held in selectedGender. updateGender builds one picker grid per
 * feature from those arrays, and each picker's callback writes one index and calls updateAvatar
 * for just that layer. Switching gender through doButtonSkin must replace selectedAvatar before
 * the grids and layers are rebuilt, because old indexes may not fit the other base's arrays.
 * Saving compares against originalAvatar and the stored name, and writes through App.user.update()
 * only when something differs.
 */
package pt.wm.timetoquiz

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import pt.synotor.walkmebase.drawableId
import pt.synotor.walkmebase.localize
import pt.synotor.walkmebase.utils.MediaUtils
import pt.synotor.walkmebase.views.extended.FixedRecyclerView
import pt.synotor.walkmebase.views.extended.LetterImageView
import pt.synotor.walkmebase.views.extended.RoundedImageView
import pt.wm.timetoquiz.managers.AvatarMaker
import pt.wm.timetoquiz.managers.db.models.User
import pt.wm.timetoquiz.supers.App
import pt.wm.timetoquiz.supers.SuperActivity

/**
 * Registered as the click listener for the close button, both gender selectors and the save
 * button; taps inside the picker grids go through the adapters' callbacks instead.
 */
class EditProfileActivity : SuperActivity(), View.OnClickListener {
    /**
     * Captured once at construction; doPostCreateInit reads its "type" and "value" strings to fill
     * the small profile image.
     */
    private val currentPhoto = App.user.photo
    /**
     * Set to true only inside doButtonSaveChanges when the avatar or the name differs; it decides
     * between RESULT_OK and RESULT_CANCELED.
     */
    private var hasChanges = false
    /**
     * For an avatarMaker user, the stored avatar JSON's "gender" decides the base, and any value
     * other than "male", including a missing key, gives FemaleAvatar. Any other avatar type gets a
     * base picked by the parity of the current time in milliseconds.
     */
    private var selectedGender : AvatarMaker.AvatarBase = if (App.user.getAvatarType() == "avatarMaker") {
        if (JSONObject(App.user.getAvatarUrl()).optString("gender") == "male") {
            AvatarMaker.MaleAvatar
        } else {
            AvatarMaker.FemaleAvatar
        }
    } else {
        if (System.currentTimeMillis() % 2 == 0L) AvatarMaker.MaleAvatar else AvatarMaker.FemaleAvatar
    }
    /**
     * Null when the user had no avatarMaker avatar. Kotlin runs property initializers in
     * declaration order, so this null is assigned first and the assignments inside
     * selectedAvatar's initializer overwrite it; moving this declaration below selectedAvatar
     * would reset it to null.
     */
    private var originalAvatar: AvatarMaker.Avatar? = null
    /**
     * Parses the stored JSON a second time rather than reusing originalAvatar, because the picker
     * callbacks change selectedAvatar's fields in place and doButtonSaveChanges compares the two
     * objects.
     */
    private var selectedAvatar = if (App.user.getAvatarType() == "avatarMaker") {
        originalAvatar = AvatarMaker.Avatar.fromJSON(JSONObject(App.user.getAvatarUrl()))
        AvatarMaker.Avatar.fromJSON(JSONObject(App.user.getAvatarUrl()))
    } else {
        originalAvatar = null
        // A user without an avatarMaker avatar starts from a random avatar of the base chosen
        // above.
        AvatarMaker.randomAvatar(selectedGender)
    }

    /**
     * The content view must be set before any findViewById. updateAvatar(ALL) draws every layer
     * from selectedAvatar, then updateGender builds the pickers and sets the beard and
     * mouth-colour visibility for the current base.
     */
    override fun doPostCreateInit(savedInstanceState: Bundle?) {
        super.doPostCreateInit(savedInstanceState)
        setContentView(getLayoutId())

        setListeners()

        findViewById<EditText>(R.id.userNameEditText).setText(App.user.name)
        updateAvatar(AvatarMaker.AvatarPart.ALL)
        updateGender()

        User.setImageToImageView(App.user.id, currentPhoto.getString("type"), currentPhoto.getString("value"), App.user.authPicture, true, findViewById<LetterImageView>(R.id.userImageView))
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.closeButton).setOnClickListener(this)
        findViewById<ImageView>(R.id.skinType1ImageView).setOnClickListener(this)
        findViewById<ImageView>(R.id.skinType2ImageView).setOnClickListener(this)
        findViewById<Button>(R.id.saveChangesButton).setOnClickListener(this)
    }

    /**
     * Sets only text: the titles, the name hint, the button label and the close button's
     * accessibility description, each through localize(). Nothing here reads or changes avatar
     * state.
     */
    override fun refreshView() {
        findViewById<TextView>(R.id.editProfileTitleTextView).text = R.string.editProfile.localize()
        findViewById<TextView>(R.id.createAvatarTextView).text = R.string.createYourAvatar.localize()
        findViewById<EditText>(R.id.userNameEditText).hint = R.string.name.localize()
        findViewById<Button>(R.id.saveChangesButton).text = R.string.save.localize()
        findViewById<TextView>(R.id.skinTitleTexView).text = R.string.skin.localize()
        findViewById<TextView>(R.id.hairTitleTexView).text = R.string.hair.localize()
        findViewById<TextView>(R.id.eyesTitleTexView).text = R.string.eyes.localize()
        findViewById<TextView>(R.id.eyebrowsTitleTexView).text = R.string.eyebrows.localize()
        findViewById<TextView>(R.id.noseTitleTexView).text = R.string.nose.localize()
        findViewById<TextView>(R.id.mouthTitleTexView).text = R.string.mouth.localize()
        findViewById<TextView>(R.id.beardTitleTexView).text = R.string.beard.localize()
        findViewById<TextView>(R.id.clothingTitleTexView).text = R.string.clothes.localize()
        findViewById<ImageView>(R.id.closeButton).contentDescription = R.string.close.localize()
    }

    /**
     * Rebuilds every picker for selectedGender by replacing each grid's adapter, so it must run
     * only after selectedGender and selectedAvatar agree. Each callback ignores a tap on the value
     * already chosen; otherwise it stores the tapped position in the matching selectedAvatar field
     * and redraws only that layer. For example, tapping hair colour 3 while 1 is set stores 3 and
     * calls updateAvatar(HAIR). The apply block preselects the current value.
     */
    private fun updateGender() {
        findViewById<FixedRecyclerView>(R.id.skinColorGridView).setAdapter(ColourAdapter(selectedGender.skinColours) {
            if (selectedAvatar.skinColour != it) {
                selectedAvatar.skinColour = it
                updateAvatar(AvatarMaker.AvatarPart.SKIN)
            }
        }.apply { selectedIndex = selectedAvatar.skinColour })

        findViewById<FixedRecyclerView>(R.id.hairColorGridView).setAdapter(ColourAdapter(selectedGender.hairColours) {
            if (selectedAvatar.hairColour != it) {
                selectedAvatar.hairColour = it
                updateAvatar(AvatarMaker.AvatarPart.HAIR)
            }
        }.apply { selectedIndex = selectedAvatar.hairColour })

        findViewById<FixedRecyclerView>(R.id.hairStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.hairs) {
            if (selectedAvatar.hair != it) {
                selectedAvatar.hair = it
                updateAvatar(AvatarMaker.AvatarPart.HAIR)
            }
        }.apply { selectedIndex = selectedAvatar.hair })

        findViewById<FixedRecyclerView>(R.id.eyesColorGridView).setAdapter(ColourAdapter(selectedGender.eyesColours) {
            if (selectedAvatar.eyesColour != it) {
                selectedAvatar.eyesColour = it
                updateAvatar(AvatarMaker.AvatarPart.EYES)
            }
        }.apply { selectedIndex = selectedAvatar.eyesColour })

        findViewById<FixedRecyclerView>(R.id.eyesStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.eyes) {
            if (selectedAvatar.eyes != it) {
                selectedAvatar.eyes = it
                updateAvatar(AvatarMaker.AvatarPart.EYES)
            }
        }.apply { selectedIndex = selectedAvatar.eyes })

        findViewById<FixedRecyclerView>(R.id.eyebrowsColorGridView).setAdapter(ColourAdapter(selectedGender.eyebrowsColours) {
            if (selectedAvatar.eyebrowsColour != it) {
                selectedAvatar.eyebrowsColour = it
                updateAvatar(AvatarMaker.AvatarPart.EYEBROWS)
            }
        }.apply { selectedIndex = selectedAvatar.eyebrowsColour })

        findViewById<FixedRecyclerView>(R.id.eyebrowsStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.eyebrows) {
            if (selectedAvatar.eyebrows != it) {
                selectedAvatar.eyebrows = it
                updateAvatar(AvatarMaker.AvatarPart.EYEBROWS)
            }
        }.apply { selectedIndex = selectedAvatar.eyebrows })

        // A base without mouth colours hides this grid, and its previous adapter is left in place.
        if (selectedGender.mouthColours.isEmpty()) {
            findViewById<FixedRecyclerView>(R.id.mouthColorGridView).visibility = View.GONE
        } else {
            findViewById<FixedRecyclerView>(R.id.mouthColorGridView).visibility = View.VISIBLE
            findViewById<FixedRecyclerView>(R.id.mouthColorGridView).setAdapter(ColourAdapter(selectedGender.mouthColours) {
                if (selectedAvatar.mouthColour != it) {
                    selectedAvatar.mouthColour = it
                    updateAvatar(AvatarMaker.AvatarPart.MOUTH)
                }
            }.apply { selectedIndex = selectedAvatar.mouthColour })
        }

        findViewById<FixedRecyclerView>(R.id.mouthStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.mouths) {
            if (selectedAvatar.mouth != it) {
                selectedAvatar.mouth = it
                updateAvatar(AvatarMaker.AvatarPart.MOUTH)
            }
        }.apply { selectedIndex = selectedAvatar.mouth })

        findViewById<FixedRecyclerView>(R.id.noseStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.noses) {
            if (selectedAvatar.nose != it) {
                selectedAvatar.nose = it
                updateAvatar(AvatarMaker.AvatarPart.NOSE)
            }
        }.apply { selectedIndex = selectedAvatar.nose })

        findViewById<FixedRecyclerView>(R.id.clothingStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.clothing) {
            if (selectedAvatar.clothing != it) {
                selectedAvatar.clothing = it
                updateAvatar(AvatarMaker.AvatarPart.CLOTHING)
            }
        }.apply { selectedIndex = selectedAvatar.clothing })

        // The beard title row, both beard grids and the beard layer are shown only when the base
        // has beard colours.
        if (selectedGender.beardColours.isEmpty()) {
            findViewById<TableRow>(R.id.beardTitleContainer).visibility = View.GONE
            findViewById<FixedRecyclerView>(R.id.beardColorGridView).visibility = View.GONE
            findViewById<FixedRecyclerView>(R.id.beardStyleGridView).visibility = View.GONE
            findViewById<ImageView>(R.id.userAvatarBeardImageView).visibility = View.GONE
        } else {
            findViewById<TableRow>(R.id.beardTitleContainer).visibility = View.VISIBLE
            findViewById<FixedRecyclerView>(R.id.beardColorGridView).visibility = View.VISIBLE
            findViewById<FixedRecyclerView>(R.id.beardStyleGridView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.userAvatarBeardImageView).visibility = View.VISIBLE

            findViewById<FixedRecyclerView>(R.id.beardColorGridView).setAdapter(ColourAdapter(selectedGender.beardColours) {
                // beardColour and beard are nullable. A null value always counts as a change, and
                // the highlight falls back to position 0.
                if (selectedAvatar.beardColour == null || selectedAvatar.beardColour != it) {
                    selectedAvatar.beardColour = it
                    updateAvatar(AvatarMaker.AvatarPart.BEARD)
                }
            }.apply { selectedIndex = selectedAvatar.beardColour ?: 0 })

            findViewById<FixedRecyclerView>(R.id.beardStyleGridView).setAdapter(AvatarPartAdapter(selectedGender.beards) {
                if (selectedAvatar.beard == null || selectedAvatar.beard != it) {
                    selectedAvatar.beard = it
                    updateAvatar(AvatarMaker.AvatarPart.BEARD)
                }
            }.apply { selectedIndex = selectedAvatar.beard ?: 0 })
        }
    }

    /**
     * Each layer is an ImageView whose image is cleared and whose background is set to the
     * drawable from AvatarMaker.avatarPartDrawableFor, so only the computed layer shows. ALL
     * redraws every layer; any other part redraws only its own block. Lookups such as
     * mouths[selectedAvatar.mouth] throw IndexOutOfBoundsException if selectedAvatar holds indexes
     * for a different base, so doButtonSkin replaces the avatar before calling here.
     */
    private fun updateAvatar(avatarPart: AvatarMaker.AvatarPart) {
        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.SKIN) {
            findViewById<RoundedImageView>(R.id.userAvatarSkinImageView).setImageDrawable(null)
            // Skin passes selectedAvatar.skin directly, while the other layers look up an image
            // through an index into the base's arrays.
            findViewById<RoundedImageView>(R.id.userAvatarSkinImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedAvatar.skin,
                selectedAvatar.skinColour,
                selectedGender.skinColours
            )

            // The skin block also moves the gender highlight. onClick maps skinType1ImageView to
            // MaleAvatar and skinType2ImageView to FemaleAvatar, so a "male" base highlights the
            // first selector.
            if (selectedGender.gender == "male") {
                findViewById<ImageView>(R.id.skinType1ImageView).setBackgroundResource(R.drawable.avatar_maker_element_selected_background)
                findViewById<ImageView>(R.id.skinType2ImageView).background = null
            } else {
                findViewById<ImageView>(R.id.skinType1ImageView).background = null
                findViewById<ImageView>(R.id.skinType2ImageView).setBackgroundResource(R.drawable.avatar_maker_element_selected_background)
            }
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.MOUTH) {
            findViewById<ImageView>(R.id.userAvatarMouthImageView).setImageDrawable(null)
            findViewById<ImageView>(R.id.userAvatarMouthImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedGender.mouths[selectedAvatar.mouth].image,
                selectedAvatar.mouthColour,
                selectedGender.mouthColours
            )
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.NOSE) {
            findViewById<ImageView>(R.id.userAvatarNoseImageView).setImageDrawable(null)
            // Nose and clothing have no palette, so they pass colour index 0 and an empty colour
            // array.
            findViewById<ImageView>(R.id.userAvatarNoseImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedGender.noses[selectedAvatar.nose].image,
                0,
                arrayOf()
            )
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.EYES) {
            findViewById<ImageView>(R.id.userAvatarEyesImageView).setImageDrawable(null)
            findViewById<ImageView>(R.id.userAvatarEyesImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedGender.eyes[selectedAvatar.eyes].image,
                selectedAvatar.eyesColour,
                selectedGender.eyesColours
            )
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.EYEBROWS) {
            findViewById<ImageView>(R.id.userAvatarEyebrowsImageView).setImageDrawable(null)
            findViewById<ImageView>(R.id.userAvatarEyebrowsImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedGender.eyebrows[selectedAvatar.eyebrows].image,
                selectedAvatar.eyebrowsColour,
                selectedGender.eyebrowsColours
            )
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.CLOTHING) {
            findViewById<ImageView>(R.id.userAvatarWearImageView).setImageDrawable(null)
            findViewById<ImageView>(R.id.userAvatarWearImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedGender.clothing[selectedAvatar.clothing].image,
                0,
                arrayOf()
            )
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.HAIR) {
            findViewById<ImageView>(R.id.userAvatarHairImageView).setImageDrawable(null)
            findViewById<ImageView>(R.id.userAvatarHairImageView).background = AvatarMaker.avatarPartDrawableFor(
                selectedGender.gender,
                selectedGender.hairs[selectedAvatar.hair].image,
                selectedAvatar.hairColour,
                selectedGender.hairColours
            )
        }

        if (avatarPart == AvatarMaker.AvatarPart.ALL || avatarPart == AvatarMaker.AvatarPart.BEARD) {
            // Skipped when the base has no beard styles. A missing beard or beard colour is drawn
            // as index 0.
            if (selectedGender.beards.isNotEmpty()) {
                findViewById<ImageView>(R.id.userAvatarBeardImageView).setImageDrawable(null)
                findViewById<ImageView>(R.id.userAvatarBeardImageView).background = AvatarMaker.avatarPartDrawableFor(
                    selectedGender.gender,
                    selectedGender.beards[selectedAvatar.beard?:0].image,
                    selectedAvatar.beardColour?:0,
                    selectedGender.beardColours
                )
            }
        }
    }

    /**
     * The click sound plays only when userInteractionOn is set, but the button action runs either
     * way.
     */
    override fun onClick(v: View?) {
        if (userInteractionOn) {
            MediaUtils.play("click")
        }

        when (v?.id) {
            R.id.closeButton -> {
                // Close saves nothing; it reports RESULT_OK only if hasChanges was already set by
                // a save.
                setResult(if (hasChanges) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                doButtonBack()
            }

            R.id.skinType1ImageView -> doButtonSkin(AvatarMaker.MaleAvatar)
            R.id.skinType2ImageView -> doButtonSkin(AvatarMaker.FemaleAvatar)
            R.id.saveChangesButton -> {
                doButtonSaveChanges()
            }
        }
    }

    /**
     * needsNewAvatar is true when the tapped base has the same gender as the current one, and that
     * case draws a fresh random avatar. Tapping the other gender restores the stored avatarMaker
     * avatar only when its isMale matches the new base; otherwise it draws a random one. Example:
     * the stored avatar is female and the screen shows male. Tapping skinType2 means the genders
     * differ, so the stored female avatar is parsed and reused. Tapping skinType2 again draws a
     * random female avatar.
     */
    private fun doButtonSkin(avatarBase: AvatarMaker.AvatarBase) {
        val needsNewAvatar = avatarBase.gender == selectedGender.gender
        selectedGender = avatarBase

        var newAvatarSet = false
        if (!needsNewAvatar) {
            if (App.user.getAvatarType() == "avatarMaker") {
                val avatar = AvatarMaker.Avatar.fromJSON(JSONObject(App.user.getAvatarUrl()))

                // Se (queremos homem e o original é homem) ou (queremos mulher e o original é mulher) então copiamos
                if ((avatar.isMale && selectedGender.gender == "male") || (!avatar.isMale && selectedGender.gender == "female")) {
                    selectedAvatar = avatar
                    newAvatarSet = true
                }
            }
        }

        if (!newAvatarSet) {
            // Reached for a same-gender tap, for a user without an avatarMaker avatar, or when the
            // stored avatar has the other gender.
            selectedAvatar = AvatarMaker.randomAvatar(selectedGender)
        }

        // selectedAvatar already matches the new base here, so the grids and layers can safely
        // index into its arrays.
        updateGender()
        updateAvatar(AvatarMaker.AvatarPart.ALL)
    }

    /**
     * The layout that doPostCreateInit inflates.
     */
    fun getLayoutId(): Int {
        return R.layout.popup_edit_profile
    }

    /**
     * Writes only while hasChanges is still false. The avatar counts as changed when
     * isSame(originalAvatar) returns false, and its JSON then replaces both photo and
     * customAvatar. The name is compared as raw text, so a trailing space counts as a change.
     * App.user.update() runs at most once, after both checks, and the activity always finishes
     * afterwards.
     */
    private fun doButtonSaveChanges() {
        if (!hasChanges) {
            if (!selectedAvatar.isSame(originalAvatar)) {
                App.user.photo = selectedAvatar.toJSON()
                App.user.customAvatar = App.user.photo
                hasChanges = true
            }

            val newName = findViewById<EditText>(R.id.userNameEditText).text.toString()
            if (newName != App.user.name) {
                App.user.name = newName
                hasChanges = true
            }

            if (hasChanges) {
                App.user.update()
            }
        }

        // Ou mudou foto, ou mudou o nome
        setResult(if (hasChanges) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        /**
         * Grid of colour swatches. selectedIndex marks the highlighted swatch, and every
         * assignment triggers a full rebind of all rows.
         */
        private class ColourAdapter(
            private val colours: Array<AvatarMaker.AvatarColour>,
            private val changeColourCallback: (index: Int) -> Unit
        ) : RecyclerView.Adapter<ColourAdapter.ViewHolder>() {
            var selectedIndex = 0
                set(value) {
                    field = value
                    notifyDataSetChanged()
                }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_maker_color_selection, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
                viewHolder.updateColour(colours[position], position)
            }

            override fun getItemCount(): Int {
                return colours.size
            }

            inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), View.OnClickListener {
                /**
                 * The position captured at bind time, which a click then reports to the callback.
                 */
                private var currentColourIndex = 0
                private val colorSelectionImageView = itemLayoutView.findViewById<ImageView>(R.id.colorSelectionImageView)

                init {
                    itemLayoutView.setOnClickListener(this)
                }

                fun updateColour(colour: AvatarMaker.AvatarColour, position: Int) {
                    currentColourIndex = position
                    // The selected swatch is the one set to disabled, so the StateListDrawable
                    // shows its disabled-state child for that swatch only.
                    colorSelectionImageView.isEnabled = position != selectedIndex
                    // parseColor throws IllegalArgumentException for a malformed baseColour
                    // string.
                    val color = Color.parseColor(colour.baseColour)
                    // mutate() gives this view its own drawable state, so recolouring one swatch
                    // does not recolour other views that share the same resource. The casts throw
                    // if the layout's drawable is not a StateListDrawable.
                    val drawableContainerState = (colorSelectionImageView.drawable.mutate() as StateListDrawable).constantState as DrawableContainer.DrawableContainerState
                    // The first two state drawables keep their own colour; the rest take the swatch colour
                    drawableContainerState.children.forEachIndexed { index, drawable ->
                        if (index >= 2) {
                            (drawable as? GradientDrawable)?.setColor(color)
                        }
                    }
                }

                /**
                 * The callback runs first. If it throws, for example on an index error inside
                 * updateAvatar, the exception is only printed and selectedIndex stays on the old
                 * swatch.
                 */
                override fun onClick(v: View) {
                    try {
                        changeColourCallback(currentColourIndex)
                        selectedIndex = currentColourIndex
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Follows the same flow as ColourAdapter but for shapes, and shows the selection with the
         * selected background resource instead of the enabled state.
         */
        private class AvatarPartAdapter(
            private val avatarParts: Array<AvatarMaker.AvatarPartHolder>,
            private val changePartCallback: (index: Int) -> Unit
        ) : RecyclerView.Adapter<AvatarPartAdapter.ViewHolder>() {
            var selectedIndex = 0
                set(value) {
                    field = value
                    notifyDataSetChanged()
                }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_maker_element, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
                viewHolder.updateAvatarPart(avatarParts[position], position)
            }

            override fun getItemCount(): Int {
                return avatarParts.size
            }

            inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), View.OnClickListener {
                /**
                 * The position captured at bind time, which a click then reports to
                 * changePartCallback.
                 */
                private var currentAvatarPartIndex = 0
                private val colorSelectionImageView = itemLayoutView.findViewById<ImageView>(R.id.colorSelectionImageView)

                init {
                    itemLayoutView.setOnClickListener(this)
                }

                fun updateAvatarPart(avatarPart: AvatarMaker.AvatarPartHolder, position: Int) {
                    currentAvatarPartIndex = position
                    if (position == selectedIndex) {
                        colorSelectionImageView.setBackgroundResource(R.drawable.avatar_maker_element_selected_background)
                    } else {
                        colorSelectionImageView.background = null
                    }
                    // The thumbnail is used when present. When thumbnail is null or drawableId()
                    // returns null, the part's full image is used instead.
                    avatarPart.thumbnail?.drawableId()?.let {
                        colorSelectionImageView.setImageResource(it)
                    }?:run {
                        colorSelectionImageView.setImageResource(avatarPart.image.drawableId())
                    }
                }

                /**
                 * If changePartCallback throws, the exception is only printed and the highlight
                 * does not move to the tapped part.
                 */
                override fun onClick(v: View) {
                    try {
                        changePartCallback(currentAvatarPartIndex)
                        selectedIndex = currentAvatarPartIndex
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
