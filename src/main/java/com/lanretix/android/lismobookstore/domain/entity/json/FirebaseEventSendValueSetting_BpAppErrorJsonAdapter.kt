/*
 * Converts the BpAppError section between JSON and its entity as a flat object of 18 optional
 * strings, all read and written through one shared String adapter. fromJson walks the object's
 * keys, matches each against options by position, skips any key it does not know, and builds the
 * entity from whatever it found. toJson writes all 18 keys back in the order they appear in
 * options. The JSON keys are snake_case while the properties are camelCase. The name list, the
 * when branches and the write calls must therefore be changed together.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FirebaseEventSendValueSetting_BpAppErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FirebaseEventSendValueSetting.BpAppError>() {
    /**
     * Each key's index here is the number in its when branch: 0 is coretoken, 5 is lines, 17 is
     * disk. Inserting a key in the middle shifts every later index, so the branches below must be
     * renumbered with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("coretoken", "screen_id",
            "screen_name", "screen_class", "method", "lines", "error_code", "api_code",
            "api_result", "error_message", "exception", "exception_info", "token_error_code",
            "network", "request", "response", "memory", "disk")

    /**
     * Shared by all 18 fields. It returns null for a JSON null and fails with a Moshi exception
     * when a value is an object or an array.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "coreToken")

    /**
     * No key is required, so {} gives an entity with all 18 properties null. With
     * {"error_code":"500","foo":true}, only errorCode is set, to "500", and foo is skipped.
     */
    override fun fromJson(reader: JsonReader): FirebaseEventSendValueSetting.BpAppError {
        reader.beginObject()
        // Each variable stays null unless its key appears. If a key repeats, the last value read
        // wins.
        var coreToken: String? = null
        var screenId: String? = null
        var screenName: String? = null
        var screenClass: String? = null
        var method: String? = null
        var lines: String? = null
        var errorCode: String? = null
        var apiCode: String? = null
        var apiResult: String? = null
        var errorMessage: String? = null
        var exception: String? = null
        var exceptionInfo: String? = null
        var tokenErrorCode: String? = null
        var network: String? = null
        var request: String? = null
        var response: String? = null
        var memory: String? = null
        var disk: String? = null
        while (reader.hasNext()) {
            // A matched key is already consumed by selectName, so each branch only has to read the
            // value.
            when (reader.selectName(options)) {
                0 -> coreToken = stringAdapter.fromJson(reader)
                1 -> screenId = stringAdapter.fromJson(reader)
                2 -> screenName = stringAdapter.fromJson(reader)
                3 -> screenClass = stringAdapter.fromJson(reader)
                4 -> method = stringAdapter.fromJson(reader)
                5 -> lines = stringAdapter.fromJson(reader)
                6 -> errorCode = stringAdapter.fromJson(reader)
                7 -> apiCode = stringAdapter.fromJson(reader)
                8 -> apiResult = stringAdapter.fromJson(reader)
                9 -> errorMessage = stringAdapter.fromJson(reader)
                10 -> exception = stringAdapter.fromJson(reader)
                11 -> exceptionInfo = stringAdapter.fromJson(reader)
                12 -> tokenErrorCode = stringAdapter.fromJson(reader)
                13 -> network = stringAdapter.fromJson(reader)
                14 -> request = stringAdapter.fromJson(reader)
                15 -> response = stringAdapter.fromJson(reader)
                16 -> memory = stringAdapter.fromJson(reader)
                17 -> disk = stringAdapter.fromJson(reader)
                -1 -> {
                    // After selectName returns -1 the unknown name is still pending, so skipName
                    // must come first. skipValue then discards the whole value, whether it is a
                    // single value or a nested structure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. Without it, the caller's reader would still be positioned
        // inside this object.
        reader.endObject()
        // All 18 values are passed as named arguments, null where a key was absent or held null.
        return FirebaseEventSendValueSetting.BpAppError(
                coreToken = coreToken,
                screenId = screenId,
                screenName = screenName,
                screenClass = screenClass,
                method = method,
                lines = lines,
                errorCode = errorCode,
                apiCode = apiCode,
                apiResult = apiResult,
                errorMessage = errorMessage,
                exception = exception,
                exceptionInfo = exceptionInfo,
                tokenErrorCode = tokenErrorCode,
                network = network,
                request = request,
                response = response,
                memory = memory,
                disk = disk
                )
    }

    /**
     * Always writes all 18 keys in options order, each followed by one string value, whether or
     * not the property is set.
     */
    override fun toJson(writer: JsonWriter,
            value_: FirebaseEventSendValueSetting.BpAppError?) {
        // A null section is refused outright. Writing it as null is left to a nullSafe() wrapper
        // around this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("coretoken")
        // A null property is written as JSON null. By default Moshi's writer drops that value
        // together with the pending name unless serializeNulls is on, so an error with few fields
        // set produces a small object.
        stringAdapter.toJson(writer, value_.coreToken)
        writer.name("screen_id")
        stringAdapter.toJson(writer, value_.screenId)
        writer.name("screen_name")
        stringAdapter.toJson(writer, value_.screenName)
        writer.name("screen_class")
        stringAdapter.toJson(writer, value_.screenClass)
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("lines")
        stringAdapter.toJson(writer, value_.lines)
        writer.name("error_code")
        stringAdapter.toJson(writer, value_.errorCode)
        writer.name("api_code")
        stringAdapter.toJson(writer, value_.apiCode)
        writer.name("api_result")
        stringAdapter.toJson(writer, value_.apiResult)
        writer.name("error_message")
        stringAdapter.toJson(writer, value_.errorMessage)
        writer.name("exception")
        stringAdapter.toJson(writer, value_.exception)
        writer.name("exception_info")
        stringAdapter.toJson(writer, value_.exceptionInfo)
        writer.name("token_error_code")
        stringAdapter.toJson(writer, value_.tokenErrorCode)
        writer.name("network")
        stringAdapter.toJson(writer, value_.network)
        writer.name("request")
        stringAdapter.toJson(writer, value_.request)
        writer.name("response")
        stringAdapter.toJson(writer, value_.response)
        writer.name("memory")
        stringAdapter.toJson(writer, value_.memory)
        writer.name("disk")
        stringAdapter.toJson(writer, value_.disk)
        writer.endObject()
    }

    /**
     * 62 is the exact length of the result: 21 for the prefix, 40 for
     * "FirebaseEventSendValueSetting.BpAppError" and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(62) {
        append("GeneratedJsonAdapter(").append("FirebaseEventSendValueSetting.BpAppError").append(')')
    }
}
