/*
 * Builds layered avatar images from small records of indices and from per-gender catalogues of
 * part images and colours. An Avatar holds indices into the arrays of the AvatarBase chosen by
 * isMale. drawAvatar parses an Avatar from JSON, turns each index into a resource name and a
 * colour entry, and stacks the parts onto a new square bitmap. avatarPartDrawableFor loads each
 * part once and keeps the plain and recoloured drawables in one shared cache. randomAvatar fills
 * every index from a catalogue, and toJSON and fromJSON carry an Avatar to and from JSON; fromJSON
 * reads its keys at the top level, so it takes the object that toJSON nests under "value".
 */
package pt.wm.timetoquiz.managers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import org.json.JSONObject
import org.json.JSONStringer
import pt.synotor.walkmebase.drawable
import pt.synotor.walkmebase.randomIndex
import pt.synotor.walkmebase.supers.BaseApp
import pt.synotor.walkmebase.utils.Utils

object AvatarMaker {

    /**
     * Holds two kinds of entry: plain drawables keyed by resource name alone, and drawables ready
     * for use keyed "gender-name-index". Entries are never removed.
     */
    private val cacheDrawable = HashMap<String, Drawable>()

    /**
     * Returns null for an empty resource name, which is how the "none" entries at index 0 of the
     * hair and beard catalogues produce no layer. Otherwise it loads the base image once under its
     * bare name, then builds and caches a drawable for this gender and colour index. Later calls
     * with the same three values return that same instance.
     */
    fun avatarPartDrawableFor(gender: String, baseResourceName: String, index: Int, avatarColours: Array<AvatarColour>): Drawable? {
        if (baseResourceName == "")
            return null
        // For example, male eyes style 1 with colour index 2 uses the key
        // "male-avatar_male_eyes_style_1-2".
        if (cacheDrawable["$gender-$baseResourceName-$index"] == null) {
            if (cacheDrawable[baseResourceName] == null) {
                // The cast throws ClassCastException if the resource is not a BitmapDrawable, and
                // nothing is cached in that case.
                cacheDrawable[baseResourceName] = drawable(baseResourceName) as BitmapDrawable
            }
            // Entry 0's base, highlight and extra colours are passed as the colours to replace,
            // and the selected entry's base and highlight colours are passed as their
            // replacements. With male eye colour index 2, "#25a7de" goes to "#4f3b28". Index 0
            // still produces a new drawable, mapping entry 0 onto itself. An index past the array
            // end throws ArrayIndexOutOfBoundsException, and Color.parseColor throws on an
            // unparsable string.
            if (!avatarColours.isEmpty()) {
                // The base image is drawn in the first colour; recolour it to the selected one
                cacheDrawable["$gender-$baseResourceName-$index"] =
                    BitmapDrawable(BaseApp.myResources,
                        Utils.changePixelColour((cacheDrawable[baseResourceName] as BitmapDrawable).bitmap,
                            Color.parseColor(avatarColours[0].baseColour),
                            avatarColours[0].highlightColour?.let { Color.parseColor(it) },
                            avatarColours[0].extraBaseColour?.let { Color.parseColor(it) },
                            Color.parseColor(avatarColours[index].baseColour),
                            avatarColours[index].highlightColour?.let { Color.parseColor(it) })
                    )
            } else {
                // With no colour list, the composite key shares the plain drawable instance, so
                // every index maps to the same object. For example, any male mouth colour index
                // does this, because MaleAvatar has no mouth colours.
                cacheDrawable["$gender-$baseResourceName-$index"] = cacheDrawable[baseResourceName]!!
            }
        }
        return cacheDrawable["$gender-$baseResourceName-$index"]!!
    }

    /**
     * The canvas supplies only its size; nothing is drawn on it. The result is a new drawable
     * built on a fresh bitmap. Each part index is used directly on the catalogue arrays, so an
     * out-of-range value in the JSON throws here.
     */
    fun drawAvatar(json: JSONObject, canvas: Canvas): Drawable {
        val avatar = Avatar.fromJSON(json)

        // The output is square, with the side equal to the smaller canvas dimension. For example,
        // a 300x200 canvas gives a 200x200 bitmap, and parts are bounded to 200x200 below.
        val width = Math.min(canvas.width, canvas.height)
        val height = width

        // A JSON object without "gender" is read as not male, so it draws with FemaleAvatar.
        val base : AvatarBase = if(avatar.isMale) MaleAvatar else FemaleAvatar

        // The skin resource name comes from the avatar record, not from the catalogue. A missing
        // "skin" key reads as an empty string, so no skin layer is drawn.
        val skinDrawable = avatarPartDrawableFor(base.gender, avatar.skin, avatar.skinColour, base.skinColours)
        // Bounds are set on the cached instance, so this size stays on that drawable until its
        // next setBounds call.
        skinDrawable?.setBounds(0, 0, width, height)

        val mouthDrawable = avatarPartDrawableFor(base.gender, base.mouths[avatar.mouth].image, avatar.mouthColour, base.mouthColours)
        mouthDrawable?.setBounds(0, 0, width, height)

        // Noses and clothing are never recoloured, so they always use colour index 0 and the key
        // ends in "-0".
        val noseDrawable = avatarPartDrawableFor(base.gender, base.noses[avatar.nose].image, 0, emptyArray())
        noseDrawable?.setBounds(0, 0, width, height)

        val eyesDrawable = avatarPartDrawableFor(base.gender, base.eyes[avatar.eyes].image, avatar.eyesColour, base.eyesColours)
        eyesDrawable?.setBounds(0, 0, width, height)

        val eyebrowsDrawable = avatarPartDrawableFor(base.gender, base.eyebrows[avatar.eyebrows].image, avatar.eyebrowsColour, base.eyebrowsColours)
        eyebrowsDrawable?.setBounds(0, 0, width, height)

        val clothingDrawable = avatarPartDrawableFor(base.gender, base.clothing[avatar.clothing].image, 0, emptyArray())
        clothingDrawable?.setBounds(0, 0, width, height)

        // Hair index 0 has an empty image name, so it yields null and no hair is drawn.
        val hairDrawable = avatarPartDrawableFor(base.gender, base.hairs[avatar.hair].image, avatar.hairColour, base.hairColours)
        hairDrawable?.setBounds(0, 0, width, height)

        // FemaleAvatar has no beards, so beard data is ignored for it. For MaleAvatar a null beard
        // falls back to index 0, the "none" entry, which yields no layer.
        val beardDrawable = if(base.beards.isNotEmpty()){
            avatarPartDrawableFor(base.gender, base.beards[avatar.beard?: 0].image, avatar.beardColour?:0, base.beardColours)
        }else{
            null
        }
        beardDrawable?.setBounds(0, 0, width, height)

        // A zero width or height, from a canvas with an empty side, makes createBitmap throw
        // IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canv = Canvas(bitmap)

        // Draw order sets the stacking: each later part covers the earlier ones where they
        // overlap, so hair and beard sit above clothing and the face.
        skinDrawable?.draw(canv)
        mouthDrawable?.draw(canv)
        noseDrawable?.draw(canv)
        eyesDrawable?.draw(canv)
        eyebrowsDrawable?.draw(canv)
        clothingDrawable?.draw(canv)
        hairDrawable?.draw(canv)
        beardDrawable?.draw(canv)

        return BitmapDrawable(BaseApp.myResources, bitmap)
    }

    /**
     * With a null base, the parity of the current time in milliseconds picks the gender. Every
     * part and colour index comes from randomIndex on the matching catalogue array. Hair and beard
     * can land on index 0, which draws nothing.
     */
    fun randomAvatar(base: AvatarBase?): Avatar {
        val avatarBase = base ?: if(System.currentTimeMillis() % 2 == 0L) MaleAvatar else FemaleAvatar
        // The background is the fully transparent "#00FFFFFF" and clothingColour is null, the same
        // values fromJSON gives. Beard fields are null when the catalogue has no beards, as with
        // FemaleAvatar.
        return AvatarMaker.Avatar(
            avatarBase.gender == "male",
            "#00FFFFFF",
            avatarBase.skin, avatarBase.skinColours.randomIndex(), avatarBase.hairs.randomIndex(),
            avatarBase.hairColours.randomIndex(), avatarBase.eyes.randomIndex(), avatarBase.eyesColours.randomIndex(),
            avatarBase.eyebrows.randomIndex(), avatarBase.eyebrowsColours.randomIndex(), avatarBase.noses.randomIndex(),
            avatarBase.mouths.randomIndex(), avatarBase.mouthColours.randomIndex(), avatarBase.clothing.randomIndex(),
            null, if (avatarBase.beards.isEmpty()) null else avatarBase.beards.randomIndex(),
            if (avatarBase.beardColours.isEmpty()) null else avatarBase.beardColours.randomIndex()
        )
    }

    /**
     * Each Avatar index field points into the array of the same part here. In each colour array,
     * entry 0 is the colour the images are drawn in and the colour that recolouring replaces. An
     * empty colour array means that part is never recoloured.
     */
    interface AvatarBase {
        val gender: String
        val skin: String
        val skinColours: Array<AvatarColour>
        val hairs: Array<AvatarPartHolder>
        val hairColours: Array<AvatarColour>
        val eyebrows: Array<AvatarPartHolder>
        val eyebrowsColours: Array<AvatarColour>
        val eyes: Array<AvatarPartHolder>
        val eyesColours: Array<AvatarColour>
        val noses: Array<AvatarPartHolder>
        val mouths: Array<AvatarPartHolder>
        val mouthColours: Array<AvatarColour>
        val clothing: Array<AvatarPartHolder>
        val beards: Array<AvatarPartHolder>
        val beardColours: Array<AvatarColour>
    }

    /**
     * Every image, thumbnail and skin value is a resource name that avatarPartDrawableFor loads
     * with drawable(name).
     */
    object MaleAvatar : AvatarBase {
        override val gender: String = "male"
        override val skin: String = "avatar_male_skin"
        override val skinColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#F6D7D5", "#f1c4c4"),
            AvatarColour("#e2bdaa", "#dcb09b"),
            AvatarColour("#eed2ab", "#e0c5a7"),
            AvatarColour("#946a54", "#845d4b")
        )
        /**
         * Entry 0 is the "none" choice, with an empty image and only a thumbnail. The hair entries
         * after it have no thumbnail.
         */
        override val hairs: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("",  "avatar_none_thumbnail"),
            AvatarPartHolder("avatar_male_hair_style_1"),
            AvatarPartHolder("avatar_male_hair_style_2"),
            AvatarPartHolder("avatar_male_hair_style_3"),
            AvatarPartHolder("avatar_male_hair_style_4"),
            AvatarPartHolder("avatar_male_hair_style_5")
        )
        override val hairColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#291216"),
            AvatarColour("#d19a26"),
            AvatarColour("#c97323"),
            AvatarColour("#925e35"),
            AvatarColour("#9f452b")
        )
        override val eyebrows: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_male_eyebrows_style_1","avatar_male_eyebrows_style_1_thumbnail"),
            AvatarPartHolder("avatar_male_eyebrows_style_2","avatar_male_eyebrows_style_2_thumbnail"),
            AvatarPartHolder("avatar_male_eyebrows_style_3","avatar_male_eyebrows_style_3_thumbnail"),
            AvatarPartHolder("avatar_male_eyebrows_style_4","avatar_male_eyebrows_style_4_thumbnail")
        )
        override val eyebrowsColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#29191c"),
            AvatarColour("#d19a26"),
            AvatarColour("#c97323"),
            AvatarColour("#946a54"),
            AvatarColour("#9f452b")
        )
        override val eyes: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_male_eyes_style_1","avatar_male_eyes_style_1_thumbnail"),
            AvatarPartHolder("avatar_male_eyes_style_2","avatar_male_eyes_style_2_thumbnail"),
            AvatarPartHolder("avatar_male_eyes_style_3","avatar_male_eyes_style_3_thumbnail"),
            AvatarPartHolder("avatar_male_eyes_style_4","avatar_male_eyes_style_4_thumbnail")
        )
        override val eyesColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#25a7de"),
            AvatarColour("#769633"),
            AvatarColour("#4f3b28"),
            AvatarColour("#98775a")
        )
        override val noses: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_male_nose_style_1","avatar_male_nose_style_1_thumbnail"),
            AvatarPartHolder("avatar_male_nose_style_2","avatar_male_nose_style_2_thumbnail"),
            AvatarPartHolder("avatar_male_nose_style_3","avatar_male_nose_style_3_thumbnail"),
            AvatarPartHolder("avatar_male_nose_style_4","avatar_male_nose_style_4_thumbnail")
        )
        override val mouths: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_male_mouth_style_1","avatar_male_mouth_style_1_thumbnail"),
            AvatarPartHolder("avatar_male_mouth_style_2","avatar_male_mouth_style_2_thumbnail"),
            AvatarPartHolder("avatar_male_mouth_style_3","avatar_male_mouth_style_3_thumbnail"),
            AvatarPartHolder("avatar_male_mouth_style_4","avatar_male_mouth_style_4_thumbnail")
        )
        /**
         * Empty, so male mouths keep their drawn colours whatever mouthColour holds.
         */
        override val mouthColours: Array<AvatarColour> = emptyArray()
        override val clothing: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_male_wear_style_1","avatar_male_wear_style_1_thumbnail"),
            AvatarPartHolder("avatar_male_wear_style_2","avatar_male_wear_style_2_thumbnail"),
            AvatarPartHolder("avatar_male_wear_style_3","avatar_male_wear_style_3_thumbnail"),
            AvatarPartHolder("avatar_male_wear_style_4","avatar_male_wear_style_4_thumbnail")
        )
        /**
         * Entry 0 is the "none" choice, which draws no beard.
         */
        override val beards: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("", "avatar_none_thumbnail"),
            AvatarPartHolder("avatar_male_beard_style_1","avatar_male_beard_style_1_thumbnail"),
            AvatarPartHolder("avatar_male_beard_style_2","avatar_male_beard_style_2_thumbnail"),
            AvatarPartHolder("avatar_male_beard_style_3","avatar_male_beard_style_3_thumbnail"),
            AvatarPartHolder("avatar_male_beard_style_4","avatar_male_beard_style_4_thumbnail"),
            AvatarPartHolder("avatar_male_beard_style_5","avatar_male_beard_style_5_thumbnail")
        )
        override val beardColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#291216"),
            AvatarColour("#d19a26"),
            AvatarColour("#c97323"),
            AvatarColour("#925e35"),
            AvatarColour("#9f452b")
        )
    }

    /**
     * Matches MaleAvatar in skin, hair, eyebrow and eye colours. It has one more hair style, its
     * own mouth colours, and no beards.
     */
    object FemaleAvatar : AvatarBase {
        override val gender: String = "female"
        override val skin: String = "avatar_female_skin"
        override val skinColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#F6D7D5", "#f1c4c4"),
            AvatarColour("#e2bdaa", "#dcb09b"),
            AvatarColour("#eed2ab", "#e0c5a7"),
            AvatarColour("#946a54", "#845d4b")
        )
        override val hairs: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("",  "avatar_none_thumbnail"),
            AvatarPartHolder("avatar_female_hair_style_1"),
            AvatarPartHolder("avatar_female_hair_style_2"),
            AvatarPartHolder("avatar_female_hair_style_3"),
            AvatarPartHolder("avatar_female_hair_style_4"),
            AvatarPartHolder("avatar_female_hair_style_5"),
            AvatarPartHolder("avatar_female_hair_style_6")
        )
        override val hairColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#291216"),
            AvatarColour("#d19a26"),
            AvatarColour("#c97323"),
            AvatarColour("#925e35"),
            AvatarColour("#9f452b")
        )
        override val eyebrows: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_female_eyebrows_style_1","avatar_female_eyebrows_style_1_thumbnail"),
            AvatarPartHolder("avatar_female_eyebrows_style_2","avatar_female_eyebrows_style_2_thumbnail"),
            AvatarPartHolder("avatar_female_eyebrows_style_3","avatar_female_eyebrows_style_3_thumbnail"),
            AvatarPartHolder("avatar_female_eyebrows_style_4","avatar_female_eyebrows_style_4_thumbnail")
        )
        override val eyebrowsColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#29191c"),
            AvatarColour("#d19a26"),
            AvatarColour("#c97323"),
            AvatarColour("#946a54"),
            AvatarColour("#9f452b")
        )
        override val eyes: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_female_eyes_style_1","avatar_female_eyes_style_1_thumbnail"),
            AvatarPartHolder("avatar_female_eyes_style_2","avatar_female_eyes_style_2_thumbnail"),
            AvatarPartHolder("avatar_female_eyes_style_3","avatar_female_eyes_style_3_thumbnail"),
            AvatarPartHolder("avatar_female_eyes_style_4","avatar_female_eyes_style_4_thumbnail")
        )
        override val eyesColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#25a7de"),
            AvatarColour("#769633"),
            AvatarColour("#4f3b28"),
            AvatarColour("#98775a")
        )
        override val noses: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_female_nose_style_1","avatar_female_nose_style_1_thumbnail"),
            AvatarPartHolder("avatar_female_nose_style_2","avatar_female_nose_style_2_thumbnail"),
            AvatarPartHolder("avatar_female_nose_style_3","avatar_female_nose_style_3_thumbnail"),
            AvatarPartHolder("avatar_female_nose_style_4","avatar_female_nose_style_4_thumbnail")
        )
        override val mouths: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_female_mouth_style_1","avatar_female_mouth_style_1_thumbnail"),
            AvatarPartHolder("avatar_female_mouth_style_2","avatar_female_mouth_style_2_thumbnail"),
            AvatarPartHolder("avatar_female_mouth_style_3","avatar_female_mouth_style_3_thumbnail"),
            AvatarPartHolder("avatar_female_mouth_style_4","avatar_female_mouth_style_4_thumbnail")
        )
        /**
         * Only entry 0 has a third value, and it becomes the extra colour to replace. Extra
         * colours from other entries are never read.
         */
        override val mouthColours: Array<AvatarColour> = arrayOf(
            AvatarColour("#f07b90","#ed637c","#f28a9d"),
            AvatarColour("#b17a70","#bc8d85"),
            AvatarColour("#c38655","#cc986d"),
            AvatarColour("#b12b3d","#ba4259")
        )
        override val clothing: Array<AvatarPartHolder> = arrayOf(
            AvatarPartHolder("avatar_female_wear_style_1","avatar_female_wear_style_1_thumbnail"),
            AvatarPartHolder("avatar_female_wear_style_2","avatar_female_wear_style_2_thumbnail"),
            AvatarPartHolder("avatar_female_wear_style_3","avatar_female_wear_style_3_thumbnail"),
            AvatarPartHolder("avatar_female_wear_style_4","avatar_female_wear_style_4_thumbnail")
        )
        /**
         * Empty, so drawAvatar skips the beard layer and randomAvatar sets both beard fields to
         * null.
         */
        override val beards: Array<AvatarPartHolder> = emptyArray()
        override val beardColours: Array<AvatarColour> = emptyArray()
    }

    enum class AvatarPart {
        ALL,
        SKIN,
        HAIR,
        EYEBROWS,
        EYES,
        NOSE,
        MOUTH,
        CLOTHING,
        BEARD
    }

    /**
     * Holds colour strings in a form Color.parseColor accepts. avatarPartDrawableFor reads all
     * three from entry 0, but only base and highlight from the selected entry.
     */
    data class AvatarColour(
        val baseColour: String,
        val highlightColour: String? = null,
        val extraBaseColour: String? = null
    )

    /**
     * An empty image means the part draws nothing. The thumbnail is optional and is not read by
     * the drawing code.
     */
    data class AvatarPartHolder(
        val image: String,
        val thumbnail: String? = null
    )

    /**
     * Every Int is an index into the matching array of MaleAvatar or FemaleAvatar, picked by
     * isMale. skin is a resource name instead. backgroundColour and clothingColour are private and
     * toJSON never writes them. They still count in the data-class equals, but not in isSame.
     */
    data class Avatar(
        val isMale : Boolean,
        private val backgroundColour : String,
        val skin : String,
        var skinColour : Int,
        var hair : Int,
        var hairColour : Int,
        var eyes : Int,
        var eyesColour : Int,
        var eyebrows : Int,
        var eyebrowsColour : Int,
        var nose : Int,
        var mouth : Int,
        var mouthColour : Int,
        var clothing : Int,
        private val clothingColour : Int?,
        var beard : Int?,
        var beardColour : Int?
    ) {

        companion object {
            /**
             * Missing integer fields default to 0, which is always a valid first index. Beard
             * fields become null when the key is absent or holds JSON null. The keys "eyeColour"
             * and "eyebrowColour" are singular, unlike the property names, and must match the keys
             * written by toJSON. Indices are not range-checked here. An out-of-range value fails
             * later, when drawAvatar indexes the arrays. toJSON writes no background, so it comes
             * back as the transparent one randomAvatar gives.
             */
            fun fromJSON(json : JSONObject) : Avatar {
                // clothingColour is always null here, matching what toJSON leaves out.
                return Avatar(
                    json.optString("gender") == "male",
                    "#00FFFFFF",
                    json.optString("skin"),
                    json.optInt("skinColour", 0),
                    json.optInt("hair", 0),
                    json.optInt("hairColour", 0),
                    json.optInt("eyes", 0),
                    json.optInt("eyeColour", 0),
                    json.optInt("eyebrows", 0),
                    json.optInt("eyebrowColour", 0),
                    json.optInt("nose", 0),
                    json.optInt("mouth", 0),
                    json.optInt("mouthColour", 0),
                    json.optInt("clothing", 0),
                    null,
                    if(!json.has("beard") ||  json.isNull("beard")) null else json.optInt("beard", 0),
                    if(!json.has("beardColour") ||  json.isNull("beardColour")) null else json.optInt("beardColour", 0)
                )
            }
        }

        /**
         * Wraps the fields as {"type":"avatarMaker","value":{...}}. Only the inner "value" object
         * has the layout that fromJSON and drawAvatar read. Null beard fields are written as JSON
         * null, which fromJSON reads back as null. The keys "eyeColour" and "eyebrowColour" are
         * singular and must stay paired with fromJSON.
         */
        fun toJSON() : JSONObject {
            return JSONObject(JSONStringer()
                .`object`()
                .key("type").value("avatarMaker")
                .key("value").`object`()
                    .key("gender").value(if(isMale) "male" else "female")
                    .key("skin").value(skin)
                    .key("skinColour").value(skinColour)
                    .key("hair").value(hair)
                    .key("hairColour").value(hairColour)
                    .key("eyes").value(eyes)
                    .key("eyeColour").value(eyesColour)
                    .key("eyebrows").value(eyebrows)
                    .key("eyebrowColour").value(eyebrowsColour)
                    .key("nose").value(nose)
                    .key("mouth").value(mouth)
                    .key("mouthColour").value(mouthColour)
                    .key("clothing").value(clothing)
                    .key("beard").value(beard)
                    .key("beardColour").value(beardColour)
                .endObject()
            .endObject()
            .toString())
        }

        /**
         * Compares the serialised forms, so two avatars that differ only in backgroundColour or
         * clothingColour count as the same. A null argument gives the string "null", which never
         * equals a JSON object, so the result is false.
         */
        fun isSame(avatar: Avatar?): Boolean {
            return this.toJSON().toString() == avatar?.toJSON().toString()
        }

    }
}
