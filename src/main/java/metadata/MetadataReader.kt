package metadata

import java.io.InputStream

import proto.ModuleProto
import serialization.ExtensionRegistry

/**
 * Reads module metadata from this stream and closes it.
 *
 * @return Pair of the metadata, or null if the version is incompatible, and its format version.
 */
fun InputStream.readMetadata(): Pair<ModuleProto?, MetadataVersion> {
    fun InputStream.tryRead(version: MetadataVersion) =
        if (version.isCompatible()) {
            ExtensionRegistry.newInstance().run {
                ExtensionRegistrar.register(this)
                ModuleProto.parseFrom(this@tryRead, this)
            }
        } else null
    fun InputStream.readWithVersion() = use {
        val version = MetadataVersion.read(this)
        tryRead(version) to version
    }
    return readWithVersion()
}
