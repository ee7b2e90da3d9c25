package metadata

import java.io.InputStream

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

/**
 * Reads the built-ins metadata (a package fragment of Kotlin's metadata protobuf, read with
 * kotlin-reflect's classes) from this stream and closes it.
 *
 * @return Pair of the metadata, or null if the version is incompatible, and its format version.
 */
fun InputStream.readMetadata(): Pair<ProtoBuf.PackageFragment?, MetadataVersion> {
    fun InputStream.tryRead(version: MetadataVersion) =
        if (version.isCompatible()) {
            ExtensionRegistryLite.newInstance().run {
                BuiltInsProtoBuf.registerAllExtensions(this)
                ProtoBuf.PackageFragment.parseFrom(this@tryRead, this)
            }
        } else null
    fun InputStream.readWithVersion() = use {
        val version = MetadataVersion.read(this)
        tryRead(version) to version
    }
    return readWithVersion()
}
