package today.betters.artofgoodlife.data

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Utility to resolve media asset locations (Local Storage vs Cloud CDN)
 * Supports media placed across external storage volumes.
 */
object MediaResolver {

    /**
     * Scans all available external storage locations to find a local file.
     * Priority:
     * 1. App-specific external storage (all volumes)
     * 2. Found manually on external volumes (a "media" folder under each mount point)
     * 3. App-specific internal storage
     */
    fun getLocalFile(context: Context, chapterNumber: Int, filename: String?): File? {
        // Null or empty filename means no lookup is possible; resolveUri then falls through to
        // remote or CDN paths.
        if (filename.isNullOrEmpty()) return null

        // 1. Check all candidates from getExternalFilesDirs
        try {
            // Entries may be null for volumes that are currently unavailable, hence the null check
            // below.
            val candidates = context.getExternalFilesDirs("media")
            for (root in candidates) {
                if (root != null && root.exists()) {
                    // Flat check
                    val flatFile = File(root, "chapter_$chapterNumber/$filename")
                    // Files of 1024 bytes or less are treated as absent, so a truncated or
                    // placeholder download is skipped and lookup continues to later roots.
                    if (flatFile.exists() && flatFile.length() > 1024) return flatFile
                    
                    // Structured check (by book slug)
                    root.listFiles()?.forEach { 
                        if (it.isDirectory) {
                            val subFile = File(it, "chapter_$chapterNumber/$filename")
                            if (subFile.exists() && subFile.length() > 1024) return subFile
                        }
                    }
                }
            }
        } catch (e: Exception) { }

        // 2. Scan common volume mount points for manually placed folders (Sideloading)
        val manualScanRoots = listOf(
            File("/storage"),
            File("/mnt/usb_storage"),
            File("/mnt/media_rw"),
            File("/storage/usbotg")
        )
        
        // Each root has its own try so an unreadable mount point does not stop the remaining roots
        // from being scanned.
        for (root in manualScanRoots) {
            try {
                if (root.exists() && root.isDirectory) {
                    // Each child is treated as a mounted volume, e.g.
                    // /storage/XXXX/media/chapter_3/a.mp3 or
                    // /storage/XXXX/media/book/chapter_3/a.mp3.
                    root.listFiles()?.forEach { volume ->
                        val mediaDir = File(volume, "media")
                        if (mediaDir.exists() && mediaDir.isDirectory) {
                            // Try flat layout
                            val chapterFile = File(mediaDir, "chapter_$chapterNumber/$filename")
                            if (chapterFile.exists() && chapterFile.length() > 1024) return chapterFile
                            
                            // Try subfolders (book slug)
                            mediaDir.listFiles()?.forEach { bookDir ->
                                if (bookDir.isDirectory) {
                                    val subFile = File(bookDir, "chapter_$chapterNumber/$filename")
                                    if (subFile.exists() && subFile.length() > 1024) return subFile
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) { }
        }
        
        // 3. Fallback to internal storage
        val internalDir = File(context.filesDir, "media")
        if (internalDir.exists()) {
            val file = File(internalDir, "chapter_$chapterNumber/$filename")
            if (file.exists() && file.length() > 1024) return file
            internalDir.listFiles()?.forEach { 
                if (it.isDirectory) {
                    val f = File(it, "chapter_$chapterNumber/$filename")
                    if (f.exists() && f.length() > 1024) return f
                }
            }
        }

        return null
    }

    /**
     * Resolves a URI for an artifact, prioritizing discovered local files.
     */
    fun resolveUri(context: Context, chapterNumber: Int, artifact: Artifact, bookSlug: String = "stoic-handbook"): Uri {
        // Check discovered local files first.
        val localFile = getLocalFile(context, chapterNumber, artifact.filename)
        if (localFile != null) {
            return Uri.fromFile(localFile)
        }
        
        // Fallback to remote if available
        if (!artifact.remoteUrl.isNullOrEmpty() && artifact.remoteUrl.startsWith("http")) {
            return Uri.parse(artifact.remoteUrl)
        }

        // Use the manifest url if it is remote
        if (artifact.url.startsWith("http")) {
            return Uri.parse(artifact.url)
        }
        
        // Otherwise build a CDN path from the asset path, guessing it if not provided
        val path = artifact.assetPath ?: "media/$bookSlug/chapter_$chapterNumber/${artifact.filename ?: "ch_${chapterNumber}_${artifact.id}.mp3"}"
        // Always yields a URI, so callers never receive null even when no local file or remote URL
        // exists; the host is a fixed CDN base.
        return Uri.parse("https://cdn.example/$path")
    }

    /**
     * Gets the remote download URL for an artifact.
     */
    fun getRemoteDownloadUrl(artifact: Artifact, bookSlug: String = "stoic-handbook", chapterNumber: Int): String {
        if (!artifact.remoteUrl.isNullOrEmpty() && (artifact.remoteUrl.startsWith("http://") || artifact.remoteUrl.startsWith("https://"))) {
            return artifact.remoteUrl
        }
        if (artifact.url.startsWith("http://") || artifact.url.startsWith("https://")) {
            return artifact.url
        }
        val path = artifact.assetPath ?: "media/$bookSlug/chapter_$chapterNumber/${artifact.filename ?: "ch_${chapterNumber}_${artifact.id}.mp3"}"
        return "https://cdn.example/$path"
    }

    /**
     * Checks if a file is actually available on the device.
     */
    fun isOfflineAvailable(context: Context, chapterNumber: Int, artifact: Artifact): Boolean {
        return getLocalFile(context, chapterNumber, artifact.filename) != null
    }

    /**
     * Checks if ALL artifacts for a chapter are downloaded locally.
     */
    fun isChapterFullyDownloaded(context: Context, chapter: Chapter): Boolean {
        // A chapter with no artifacts counts as not downloaded rather than vacuously complete.
        if (chapter.artifacts.isEmpty()) return false
        return chapter.artifacts.all { artifact ->
            isOfflineAvailable(context, chapter.chapterNumber, artifact)
        }
    }

    /**
     * Gets the total downloaded bytes for a chapter.
     */
    fun getChapterDownloadedBytes(context: Context, chapter: Chapter): Long {
        var total = 0L
        chapter.artifacts.forEach { artifact ->
            val file = getLocalFile(context, chapter.chapterNumber, artifact.filename)
            // Every file returned by getLocalFile already exists and exceeds 1024 bytes; files
            // below that threshold add nothing to the total.
            if (file != null && file.exists()) {
                total += file.length()
            }
        }
        return total
    }

    /**
     * Provides a common directory path for storing artifacts locally.
     */
    fun getStorageDirectory(context: Context, bookSlug: String, chapterNumber: Int): File {
        val external = context.getExternalFilesDir("media")
        if (external != null) {
            val dir = File(external, "$bookSlug/chapter_$chapterNumber")
            // Uses the primary external volume only; if it is unavailable or the directory cannot
            // be created, internal storage is used instead.
            if (dir.exists() || dir.mkdirs()) return dir
        }
        
        val fallback = File(context.filesDir, "media/$bookSlug/chapter_$chapterNumber")
        // The result of mkdirs is not checked, so the returned directory may not exist.
        if (!fallback.exists()) fallback.mkdirs()
        return fallback
    }
}
