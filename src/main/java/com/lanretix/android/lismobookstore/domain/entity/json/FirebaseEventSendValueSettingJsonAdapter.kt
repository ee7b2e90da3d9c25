/*
 * Converts JSON objects to FirebaseEventSendValueSetting values and back using Moshi. The
 * constructor looks up one adapter for the version string and one adapter for each of the 17
 * nested section types. fromJson reads the object key by key, matches each key against a prepared
 * name list, and hands its value to the adapter at the same position. toJson writes every key back
 * in one fixed order through those same adapters. A key's position in options is the only link
 * between that key and its when branch, so the name list and the branches must be edited together.
 * version is the only required key; any section may be missing.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Every child adapter is fetched from the Moshi instance once, when this adapter is constructed,
 * and reused for every read and write. If the given Moshi cannot create an adapter for any of the
 * section types, construction throws before this adapter can be used.
 */
class FirebaseEventSendValueSettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirebaseEventSendValueSetting>() {
    /**
     * Lists the 18 accepted JSON keys. selectName returns a key's position in this list, so index
     * 0 is version and index 17 is BpAppLoadSynapseFinished, matching the numbers in the when
     * branches of fromJson. Matching is exact and case-sensitive, so a key such as "bpAppError"
     * does not match and is skipped as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("version", "BpAppError",
            "BpAppStartupTimeFirst", "BpAppStartupTimeTotal", "BpAppStartupTimeNoCache",
            "BpAppStartupTime", "BpAppStartupTimeOk", "BpAppStartupTimeDisplayRecommend",
            "BpScreenView", "BpFpsScroll", "BpFpsDisplay", "BpFpsAnimation", "BpAppAddCartPlace",
            "BpAppScreenScroll", "BpAppStartProcedure", "BpAppWithdrawalrateAfterSecond","BpAppStartSubmitSignIn",
            "BpAppLoadSynapseFinished")

    /**
     * Adapter for the required version string. The third argument is the property name Moshi
     * reports if the lookup fails. It is separate from the JSON key, which is why it can be lower
     * camel case here while the section keys are capitalised.
     */
    private val versionAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "version")

    /**
     * Each section type gets its own adapter, looked up by class. The 17 lookups below all run in
     * the constructor, in order.
     */
    private val bpAppErrorAdapter: JsonAdapter<FirebaseEventSendValueSetting.BpAppError> =
            moshi.adapter<FirebaseEventSendValueSetting.BpAppError>(
                    FirebaseEventSendValueSetting.BpAppError::class.java, emptySet(),
                    "bpAppError")

    private val bpAppStartupTimeFirstAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeFirst> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartupTimeFirst>(
                            FirebaseEventSendValueSetting.BpAppStartupTimeFirst::class.java, emptySet(),
                            "bpAppStartupTimeFirst")

    private val bpAppStartupTimeTotalAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeTotal> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartupTimeTotal>(
                            FirebaseEventSendValueSetting.BpAppStartupTimeTotal::class.java, emptySet(),
                            "bpAppStartupTimeTotal")

    private val bpAppStartupTimeNoCacheAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeNoCache> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartupTimeNoCache>(
                            FirebaseEventSendValueSetting.BpAppStartupTimeNoCache::class.java, emptySet(),
                            "bpAppStartupTimeNoCache")

    private val bpAppStartupTimeAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTime> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartupTime>(
                            FirebaseEventSendValueSetting.BpAppStartupTime::class.java, emptySet(),
                            "bpAppStartupTime")

    private val bpAppStartupTimeOkAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeOk> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartupTimeOk>(
                            FirebaseEventSendValueSetting.BpAppStartupTimeOk::class.java, emptySet(),
                            "bpAppStartupTimeOk")

    private val bpAppStartupTimeDisplayRecommendAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend> = moshi.adapter<
            FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend>(
                    FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend::class.java, emptySet(),
                    "bpAppStartupTimeDisplayRecommend")

    private val bpScreenViewAdapter: JsonAdapter<FirebaseEventSendValueSetting.BpScreenView> =
            moshi.adapter<FirebaseEventSendValueSetting.BpScreenView>(
                    FirebaseEventSendValueSetting.BpScreenView::class.java,
                    emptySet(), "bpScreenView")

    private val bpFpsScrollAdapter: JsonAdapter<FirebaseEventSendValueSetting.BpFpsScroll> =
            moshi.adapter<FirebaseEventSendValueSetting.BpFpsScroll>(
                    FirebaseEventSendValueSetting.BpFpsScroll::class.java,
                    emptySet(), "bpFpsScroll")

    private val bpFpsDisplayAdapter: JsonAdapter<FirebaseEventSendValueSetting.BpFpsDisplay> =
            moshi.adapter<FirebaseEventSendValueSetting.BpFpsDisplay>(
                    FirebaseEventSendValueSetting.BpFpsDisplay::class.java,
                    emptySet(), "bpFpsDisplay")

    private val bpFpsAnimationAdapter: JsonAdapter<FirebaseEventSendValueSetting.BpFpsAnimation> =
            moshi.adapter<FirebaseEventSendValueSetting.BpFpsAnimation>(
                    FirebaseEventSendValueSetting.BpFpsAnimation::class.java,
                    emptySet(), "bpFpsAnimation")

    private val bpAppAddCartPlaceAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppAddCartPlace> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppAddCartPlace>(
                            FirebaseEventSendValueSetting.BpAppAddCartPlace::class.java, emptySet(),
                            "bpAppAddCartPlace")

    private val bpAppScreenScrollAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppScreenScroll> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppScreenScroll>(
                            FirebaseEventSendValueSetting.BpAppScreenScroll::class.java, emptySet(),
                            "bpAppScreenScroll")

    private val bpAppStartProcedureAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartProcedure> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartProcedure>(
                            FirebaseEventSendValueSetting.BpAppStartProcedure::class.java, emptySet(),
                            "bpAppStartProcedure")

    private val bpAppWithdrawalrateAfterSecondAdapter: JsonAdapter<
            FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond>(
                    FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond::class.java, emptySet(),
                    "bpAppWithdrawalrateAfterSecond")

    private val bpAppStartSubmitSignInAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppStartSubmitSignIn> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppStartSubmitSignIn>(
                    FirebaseEventSendValueSetting.BpAppStartSubmitSignIn::class.java,
                    emptySet(), "bpAppStartSubmitSignIn")

    private val bpAppLoadSynapseFinishedAdapter:
            JsonAdapter<FirebaseEventSendValueSetting.BpAppLoadSynapseFinished> =
                    moshi.adapter<FirebaseEventSendValueSetting.BpAppLoadSynapseFinished>(
                    FirebaseEventSendValueSetting.BpAppLoadSynapseFinished::class.java,
                    emptySet(), "bpAppLoadSynapseFinished")

    /**
     * Fields may arrive in any order. Each branch simply reassigns its variable, so a repeated key
     * keeps the last value read. For example, {"version":"3","BpScreenView":{...},"x":1} yields
     * version "3" and the bpScreenView built by the nested adapter. The unknown key x is skipped,
     * and the other 16 sections stay null.
     */
    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting {
        // Throws a Moshi exception if the next token is not an object, so an array or bare value
        // here is rejected before any field is read.
        reader.beginObject()
        // Every property starts as null. After the loop, a null means the key never appeared, or,
        // for a section, that the nested adapter returned null.
        var version: String? = null
        var bpAppError: FirebaseEventSendValueSetting.BpAppError? = null
        var bpAppStartupTimeFirst: FirebaseEventSendValueSetting.BpAppStartupTimeFirst? = null
        var bpAppStartupTimeTotal: FirebaseEventSendValueSetting.BpAppStartupTimeTotal? = null
        var bpAppStartupTimeNoCache: FirebaseEventSendValueSetting.BpAppStartupTimeNoCache? = null
        var bpAppStartupTime: FirebaseEventSendValueSetting.BpAppStartupTime? = null
        var bpAppStartupTimeOk: FirebaseEventSendValueSetting.BpAppStartupTimeOk? = null
        var bpAppStartupTimeDisplayRecommend:
                FirebaseEventSendValueSetting.BpAppStartupTimeDisplayRecommend? = null
        var bpScreenView: FirebaseEventSendValueSetting.BpScreenView? = null
        var bpFpsScroll: FirebaseEventSendValueSetting.BpFpsScroll? = null
        var bpFpsDisplay: FirebaseEventSendValueSetting.BpFpsDisplay? = null
        var bpFpsAnimation: FirebaseEventSendValueSetting.BpFpsAnimation? = null
        var bpAppAddCartPlace: FirebaseEventSendValueSetting.BpAppAddCartPlace? = null
        var bpAppScreenScroll: FirebaseEventSendValueSetting.BpAppScreenScroll? = null
        var bpAppStartProcedure: FirebaseEventSendValueSetting.BpAppStartProcedure? = null
        var bpAppWithdrawalrateAfterSecond:
                FirebaseEventSendValueSetting.BpAppWithdrawalrateAfterSecond? = null
        var bpAppStartSubmitSignIn:
                FirebaseEventSendValueSetting.BpAppStartSubmitSignIn? = null
        var bpAppLoadSynapseFinished:
                FirebaseEventSendValueSetting.BpAppLoadSynapseFinished? = null
        // Runs until the closing brace. For an empty object {}, hasNext is false at once, version
        // stays null, and the build step below throws a missing-property error.
        while (reader.hasNext()) {
            // On a match, selectName consumes the key and returns its index. On -1 the key is left
            // unread, which is why the -1 branch must call skipName before skipValue.
            when (reader.selectName(options)) {
                // The string adapter turns a JSON null into null rather than failing, so an
                // explicit null version must be rejected here. Util.unexpectedNull throws at this
                // point, in the middle of the object.
                0 -> version = versionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "version", "version", reader)
                // Sections are stored exactly as the nested adapter returns them, with no null
                // check, so a null result simply leaves that property null.
                1 -> bpAppError = bpAppErrorAdapter.fromJson(reader)
                2 -> bpAppStartupTimeFirst = bpAppStartupTimeFirstAdapter.fromJson(reader)
                3 -> bpAppStartupTimeTotal = bpAppStartupTimeTotalAdapter.fromJson(reader)
                4 -> bpAppStartupTimeNoCache = bpAppStartupTimeNoCacheAdapter.fromJson(reader)
                5 -> bpAppStartupTime = bpAppStartupTimeAdapter.fromJson(reader)
                6 -> bpAppStartupTimeOk = bpAppStartupTimeOkAdapter.fromJson(reader)
                7 -> bpAppStartupTimeDisplayRecommend =
                        bpAppStartupTimeDisplayRecommendAdapter.fromJson(reader)
                8 -> bpScreenView = bpScreenViewAdapter.fromJson(reader)
                9 -> bpFpsScroll = bpFpsScrollAdapter.fromJson(reader)
                10 -> bpFpsDisplay = bpFpsDisplayAdapter.fromJson(reader)
                11 -> bpFpsAnimation = bpFpsAnimationAdapter.fromJson(reader)
                12 -> bpAppAddCartPlace = bpAppAddCartPlaceAdapter.fromJson(reader)
                13 -> bpAppScreenScroll = bpAppScreenScrollAdapter.fromJson(reader)
                14 -> bpAppStartProcedure = bpAppStartProcedureAdapter.fromJson(reader)
                15 -> bpAppWithdrawalrateAfterSecond =
                        bpAppWithdrawalrateAfterSecondAdapter.fromJson(reader)
                16 -> bpAppStartSubmitSignIn = bpAppStartSubmitSignInAdapter.fromJson(reader)
                17 -> bpAppLoadSynapseFinished = bpAppLoadSynapseFinishedAdapter.fromJson(reader)
                -1 -> {
                    // Discards the unrecognised key and then its whole value, including any nested
                    // object or array, so extra fields in the payload are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. The missing-version check below runs only after this, so it
        // fires only once the whole object has been read.
        reader.endObject()
        // Builds the result with named arguments. A version that never appeared raises
        // Util.missingProperty. Every section is passed through as read, null included.
        return FirebaseEventSendValueSetting(
            version = version ?: throw Util.missingProperty("version", "version", reader),
                bpAppError = bpAppError,
                bpAppStartupTimeFirst = bpAppStartupTimeFirst,
                bpAppStartupTimeTotal = bpAppStartupTimeTotal,
                bpAppStartupTimeNoCache = bpAppStartupTimeNoCache,
                bpAppStartupTime = bpAppStartupTime,
                bpAppStartupTimeOk = bpAppStartupTimeOk,
                bpAppStartupTimeDisplayRecommend = bpAppStartupTimeDisplayRecommend,
                bpScreenView = bpScreenView,
                bpFpsScroll = bpFpsScroll,
                bpFpsDisplay = bpFpsDisplay,
                bpFpsAnimation = bpFpsAnimation,
                bpAppAddCartPlace = bpAppAddCartPlace,
                bpAppScreenScroll = bpAppScreenScroll,
                bpAppStartProcedure = bpAppStartProcedure,
                bpAppWithdrawalrateAfterSecond = bpAppWithdrawalrateAfterSecond,
                bpAppStartSubmitSignIn = bpAppStartSubmitSignIn,
                bpAppLoadSynapseFinished = bpAppLoadSynapseFinished
                    )
    }

    /**
     * Writes one object containing all 18 keys, in the same order as options and with the same
     * capitalised spelling that fromJson accepts. The output order does not depend on the order in
     * which the keys were originally read.
     */
    override fun toJson(writer: JsonWriter, value_: FirebaseEventSendValueSetting?) {
        // A null top-level value is refused rather than written as JSON null. A nullSafe() wrapper
        // around this adapter handles null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name call must be followed by exactly one value from a child adapter. Two names in
        // a row put the writer into an invalid state, and it throws.
        writer.name("version")
        versionAdapter.toJson(writer, value_.version)
        writer.name("BpAppError")
        // Sections may be null. Whether the key then appears with a null value or is dropped
        // depends on the adapter Moshi supplied for that type and on the writer's serializeNulls
        // setting.
        bpAppErrorAdapter.toJson(writer, value_.bpAppError)
        writer.name("BpAppStartupTimeFirst")
        bpAppStartupTimeFirstAdapter.toJson(writer, value_.bpAppStartupTimeFirst)
        writer.name("BpAppStartupTimeTotal")
        bpAppStartupTimeTotalAdapter.toJson(writer, value_.bpAppStartupTimeTotal)
        writer.name("BpAppStartupTimeNoCache")
        bpAppStartupTimeNoCacheAdapter.toJson(writer, value_.bpAppStartupTimeNoCache)
        writer.name("BpAppStartupTime")
        bpAppStartupTimeAdapter.toJson(writer, value_.bpAppStartupTime)
        writer.name("BpAppStartupTimeOk")
        bpAppStartupTimeOkAdapter.toJson(writer, value_.bpAppStartupTimeOk)
        writer.name("BpAppStartupTimeDisplayRecommend")
        bpAppStartupTimeDisplayRecommendAdapter.toJson(writer, value_.bpAppStartupTimeDisplayRecommend)
        writer.name("BpScreenView")
        bpScreenViewAdapter.toJson(writer, value_.bpScreenView)
        writer.name("BpFpsScroll")
        bpFpsScrollAdapter.toJson(writer, value_.bpFpsScroll)
        writer.name("BpFpsDisplay")
        bpFpsDisplayAdapter.toJson(writer, value_.bpFpsDisplay)
        writer.name("BpFpsAnimation")
        bpFpsAnimationAdapter.toJson(writer, value_.bpFpsAnimation)
        writer.name("BpAppAddCartPlace")
        bpAppAddCartPlaceAdapter.toJson(writer, value_.bpAppAddCartPlace)
        writer.name("BpAppScreenScroll")
        bpAppScreenScrollAdapter.toJson(writer, value_.bpAppScreenScroll)
        writer.name("BpAppStartProcedure")
        bpAppStartProcedureAdapter.toJson(writer, value_.bpAppStartProcedure)
        writer.name("BpAppWithdrawalrateAfterSecond")
        bpAppWithdrawalrateAfterSecondAdapter.toJson(writer, value_.bpAppWithdrawalrateAfterSecond)
        writer.name("BpAppStartSubmitSignIn")
        bpAppStartSubmitSignInAdapter.toJson(writer, value_.bpAppStartSubmitSignIn)
        writer.name("BpAppLoadSynapseFinished")
        bpAppLoadSynapseFinishedAdapter.toJson(writer, value_.bpAppLoadSynapseFinished)
        writer.endObject()
    }

    /**
     * The capacity 51 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 29 for "FirebaseEventSendValueSetting" and 1 for the closing
     * parenthesis. The builder therefore never has to grow.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("FirebaseEventSendValueSetting").append(')')
    }
}
