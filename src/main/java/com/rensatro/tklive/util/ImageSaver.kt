/*
 * Downloads images with Glide into local files, then copies them either into the shared gallery or
 * into a subfolder of the app's external cache or files directory, reporting through SaveCallback.
 * Each public entry point builds one RxJava chain: the download is emitted on an IO thread, the
 * copy or MediaStore write also runs on an IO thread, and every callback except onStart arrives on
 * the main thread. Batch calls merge one download per URL and count successes with an
 * AtomicInteger. The most recently started chain is kept in disposable so that cancel can stop it.
 */
package com.rensatro.tklive.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * 保存图片到相册
 *
 * Android Q 以下：传统写入公共目录（ContentValues）
 * Android Q 及以上：MediaStore API
 */
class ImageSaver {
    /**
     * Holds only the latest chain; each save call overwrites it, so cancel stops just that one
     * while earlier chains keep running.
     */
    private var disposable: Disposable? = null

    /**
     * saveImage 回调
     */
    interface SaveCallback {
        /**
         * 开始时回调
         */
        fun onStart() {}

        /**
         * 保存成功
         * @param url 原始图片地址
         * @param absolutePath 保存路径
         * @param uri 保存后的 Uri
         * @param qty 成功条数
         */
        fun onSaved(url: String, absolutePath: String, uri: Uri?, qty: Int)

        /**
         * 保存错误
         */
        fun onError()

        /**
         * 全部完成时回调
         */
        fun onFinish() {}
    }


    /**
     * onStart runs on the caller's thread before anything is downloaded. A failure in Glide or in
     * saveToGallery reaches onError, and onFinish is then skipped, because an Rx stream ends with
     * either an error or completion, never both. On success, onSaved gets qty 1 and is followed by
     * onFinish.
     */
    fun saveImage(context: Context, imgUrl: String, callback: SaveCallback?) {
        if (callback != null) {
            callback.onStart()
        }
        disposable = Observable
            .create { emitter: ObservableEmitter<File> -> downloadToFile(context, imgUrl, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()) // 保持在 IO 线程（文件拷贝 + MediaStore insert）
            .map<Pair<String, Uri?>> { file -> saveDownloadedFile(context, imgUrl, file) }
            .observeOn(AndroidSchedulers.mainThread()) // 回到主线程
            .subscribe(
                { result -> notifySaved(callback, imgUrl, result) },
                { e -> notifyError(callback, e) },
                { notifyFinish(callback) }
            )
    }

    /**
     * 取消保存
     */
    fun cancel() {
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    /**
     * mergeArray subscribes all downloads at once, so saves and onSaved calls follow completion
     * order, not list order. The first failed URL ends the merged stream with onError, disposes
     * the downloads still running and skips onFinish. An empty list completes at once, giving
     * onFinish with no onSaved.
     */
    @SuppressLint("CheckResult")
    fun saveAllImages(context: Context, imgUrls: List<String>, callback: SaveCallback?) {
        if (callback != null) {
            callback.onStart()
        }

        val downloads: MutableList<ObservableSource<Pair<String, File>>> = ArrayList()

        for (url in imgUrls) {
            val downloader = Observable
                .create { emitter: ObservableEmitter<Pair<String, File>> -> downloadForBatch(context, url, emitter) }
                .subscribeOn(Schedulers.io())
            downloads.add(downloader)
        }

        // Counts successful saves and is only touched on the main thread, so onSaved sees a
        // running total, e.g. 1, 2, 3 for three URLs.
        val qty = AtomicInteger()
        disposable = Observable
            .mergeArray<Pair<String, File>>(*downloads.toTypedArray())
            .observeOn(Schedulers.io())
            .map<Triple<String, String, Uri?>> { pair -> saveDownloaded(context, pair) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> notifyDownloadSaved(qty, callback, result) },
                { e -> notifyDownloadError(callback, e) },
                { notifyDownloadFinish(callback) }
            )
    }

    /**
     * Uses the same merge, ordering and error behaviour as saveAllImages. Each file is instead
     * copied into subDir under the external cache directory when useCache is true, or under the
     * external files directory otherwise. The files are never registered with the gallery.
     */
    @SuppressLint("CheckResult")
    fun saveAllToDir(
        context: Context,
        imgUrls: List<String>,
        useCache: Boolean,
        subDir: String,
        callback: SaveCallback?
    ) {
        if (callback != null) {
            callback.onStart()
        }

        val downloads: MutableList<ObservableSource<Pair<String, File>>> = ArrayList()

        for (url in imgUrls) {
            val downloader = Observable
                .create { emitter: ObservableEmitter<Pair<String, File>> -> downloadForShare(context, url, emitter) }
                .subscribeOn(Schedulers.io())
            downloads.add(downloader)
        }

        val qty = AtomicInteger()
        disposable = Observable
            .mergeArray<Pair<String, File>>(*downloads.toTypedArray())
            .observeOn(Schedulers.io())
            .map<Triple<String, String, Uri?>> { pair -> saveBatchItem(context, useCache, subDir, pair) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> notifyShareSaved(qty, callback, result) },
                { e -> notifyShareError(callback, e) },
                { notifyShareFinish(callback) }
            )
    }

    fun shareImages(context: Context, imgUrls: List<String>, callback: SaveCallback?) {
        // Copies into the external cache subfolder shareCache; the uri passed to onSaved comes
        // from copyIntoDir.
        saveAllToDir(context, imgUrls, true, "shareCache", callback)
    }

    // region saveImage chain helpers

    /** 步骤1：Glide 下载图片到本地文件 */
    private fun downloadToFile(context: Context, imgUrl: String, emitter: ObservableEmitter<File>) {
        // downloadOnly makes Glide fetch the source bytes into a File instead of decoding a
        // bitmap. submit starts the request without a view target, and the listener passes its
        // result into the emitter.
        Glide.with(context)
            .downloadOnly()
            .load(imgUrl)
            .listener(object : RequestListener<File> {
                override fun onResourceReady(resource: File, model: Any?, target: Target<File?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    emitter.onNext(resource)
                    emitter.onComplete()
                    return false
                }
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File?>?, isFirstResource: Boolean): Boolean {
                    // The GlideException itself is not passed on; subscribers only see a generic
                    // Exception, which the callback reduces to onError.
                    emitter.onError(Exception("Glide load failed"))
                    return false
                }
            })
            .submit()
    }

    /** 步骤2：保存已下载的文件到相册（在 IO 线程运行，Android Q+ 使用 MediaStore） */
    private fun saveDownloadedFile(context: Context, imgUrl: String, file: File): Pair<String, Uri?> {
        return saveToGallery(context, file, imgUrl)
    }

    /** 步骤3：通知调用方保存成功（在主线程运行） */
    private fun notifySaved(callback: SaveCallback?, imgUrl: String, result: Pair<String, Uri?>) {
        // qty is always 1 here because this chain saves a single image.
        callback?.onSaved(imgUrl, result.first, result.second, 1)
    }

    /** 错误处理（在主线程运行） */
    private fun notifyError(callback: SaveCallback?, e: Throwable) {
        callback?.onError()
    }

    /** 完成通知（在主线程运行） */
    private fun notifyFinish(callback: SaveCallback?) {
        callback?.onFinish()
    }

    // endregion

    // region saveAllImages helpers

    /** 步骤1：Glide 下载图片到本地文件（仅下载，不保存） */
    private fun downloadForBatch(context: Context, url: String, emitter: ObservableEmitter<Pair<String, File>>) {
        Glide.with(context)
            .downloadOnly()
            .load(url)
            .listener(object : RequestListener<File> {
                override fun onResourceReady(resource: File, model: Any?, target: Target<File?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // The URL travels with the file because merged results arrive out of order,
                    // and the save step needs it for the file name and for the url given to
                    // onSaved.
                    emitter.onNext(url to resource)
                    emitter.onComplete()
                    return false
                }
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File?>?, isFirstResource: Boolean): Boolean {
                    emitter.onError(Exception("Glide load failed"))
                    return false
                }
            })
            .submit()
    }

    /** 步骤2：将下载的文件保存到相册（在 IO 线程运行） */
    private fun saveDownloaded(context: Context, pair: Pair<String, File>): Triple<String, String, Uri?> {
        val result = saveToGallery(context, pair.second, pair.first)
        // Repacks the result as source url, saved path and uri for notifyDownloadSaved.
        return Triple(pair.first, result.first, result.second)
    }

    /** 步骤3：通知保存成功（在主线程运行） */
    private fun notifyDownloadSaved(qty: AtomicInteger, callback: SaveCallback?, result: Triple<String, String, Uri?>) {
        qty.addAndGet(1)
        callback?.onSaved(result.first, result.second, result.third, qty.get())
    }

    /** 错误处理（在主线程运行） */
    private fun notifyDownloadError(callback: SaveCallback?, e: Throwable) {
        callback?.onError()
    }

    /** 完成通知（在主线程运行） */
    private fun notifyDownloadFinish(callback: SaveCallback?) {
        callback?.onFinish()
    }

    // endregion

    // region saveAllToDir helpers

    /** Glide 下载图片到本地文件（仅下载，不保存） */
    private fun downloadForShare(context: Context, url: String, emitter: ObservableEmitter<Pair<String, File>>) {
        Glide.with(context)
            .downloadOnly()
            .load(url)
            .listener(object : RequestListener<File> {
                override fun onResourceReady(resource: File, model: Any?, target: Target<File?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    emitter.onNext(url to resource)
                    emitter.onComplete()
                    return false
                }
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File?>?, isFirstResource: Boolean): Boolean {
                    emitter.onError(Exception("Glide load failed"))
                    return false
                }
            })
            .submit()
    }

    /** 保存批量项到指定目录（在 IO 线程运行） */
    private fun saveBatchItem(context: Context, useCache: Boolean, subDir: String, pair: Pair<String, File>): Triple<String, String, Uri?> {
        val result = copyIntoDir(context, pair.second, pair.first, useCache, subDir)
        return Triple(pair.first, result.first, result.second)
    }

    /** 通知分享保存成功（在主线程运行） */
    private fun notifyShareSaved(qty: AtomicInteger, callback: SaveCallback?, result: Triple<String, String, Uri?>) {
        qty.addAndGet(1)
        callback?.onSaved(result.first, result.second, result.third, qty.get())
    }

    /** 错误处理（在主线程运行） */
    private fun notifyShareError(callback: SaveCallback?, e: Throwable) {
        callback?.onError()
    }

    /** 完成通知（在主线程运行） */
    private fun notifyShareFinish(callback: SaveCallback?) {
        callback?.onFinish()
    }

    // endregion

    // region 文件操作工具方法

    /**
     * 复制文件
     */
    private fun copyFile(srcFile: File, destFile: File) {
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            bis = BufferedInputStream(FileInputStream(srcFile))
            // Both streams use 128 KiB buffers. An existing destFile is truncated and overwritten,
            // and closing bos in finally flushes whatever is still buffered.
            bos = BufferedOutputStream(FileOutputStream(destFile), 128 * 1024)

            val buffer = ByteArray(128 * 1024)
            var len: Int
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the > 0 test
            // stops only at the end.
            while (bis.read(buffer).also { len = it } > 0) {
                bos.write(buffer, 0, len)
            }
        } finally {
            bis?.close()
            bos?.close()
        }
    }

    /**
     * 将文件复制到应用的缓存或文件目录下
     *
     * @return Pair(absolutePath, uri)
     */
    private fun copyIntoDir(context: Context, srcFile: File, url: String, useCache: Boolean, subDir: String): Pair<String, Uri> {
        // The destination is baseDir/subDir/fileName, so two URLs whose paths end in the same file
        // name overwrite each other.
        val destFile = createFileWithParents(getBaseDir(context, useCache, subDir), getFileName(url))
        copyFile(srcFile, destFile)
        // The downloaded source file is deleted once its bytes are copied.
        srcFile.delete()
        val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(destFile)
        } else {
            FileProvider.getUriForFile(context, "com.sdyjjj.yjys.file.provider", destFile)
        }
        return destFile.absolutePath to uri
    }

    /**
     * 保存图片到相册
     *
     * Android Q 以下：写入 {PICTURES}/CommunityLive/，兼容公共目录
     * Android Q 及以上：MediaStore API
     *
     * @return Pair(path, uri) -- Android Q 以下为绝对路径，Q 及以上为相对路径
     */
    private fun saveToGallery(context: Context, srcFile: File, imgUrl: String): Pair<String, Uri?> {
        // As getPicturesDir returns, this is an absolute directory below Q and a MediaStore
        // relative path on Q and above.
        val relativePath = getPicturesDir()
        val fileName = getFileName(imgUrl)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // --- Android Q 以下：传统写入公共目录 ---
            val destFile = createFileWithParents(relativePath, fileName)
            copyFile(srcFile, destFile)
            srcFile.delete()

            val path = destFile.absolutePath
            // An existing MediaStore row for the same absolute path is reused, so saving the same
            // URL again adds no second gallery entry.
            var uri = findImageUri(context, path)
            if (uri == null) {
                val values = ContentValues()
                // The MIME type comes from the lower-cased extension, e.g. cat.PNG gives
                // image/png; an unknown extension yields null.
                values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.').lowercase()))
                values.put(MediaStore.Images.Media.DATA, destFile.absolutePath)
                uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                // If the insert fails, the file is still on disk, and a file or FileProvider uri
                // is returned instead of a gallery uri.
                if (uri == null) {
                    uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri.fromFile(destFile)
                    } else {
                        FileProvider.getUriForFile(context, "com.sdyjjj.yjys.file.provider", destFile)
                    }
                }
            }
            return path to uri!!
        } else {
            // --- Android Q+：MediaStore API ---
            var uri: Uri? = findImageUriByName(context, relativePath, fileName)
            // If an image with the same name already exists in that folder, its uri is returned
            // and the new download is not written, so the existing content stays.
            if (uri == null) {
                uri = insertMediaStoreImage(context, relativePath, fileName)
                if (uri != null) {
                    var bis: BufferedInputStream? = null
                    var os: java.io.OutputStream? = null
                    try {
                        bis = BufferedInputStream(FileInputStream(srcFile))
                        os = context.contentResolver.openOutputStream(uri)
                        // openOutputStream can return null, in which case the row exists but no
                        // bytes are written to it.
                        if (os != null) {
                            val buffer = ByteArray(128 * 1024)
                            var len: Int
                            while (bis.read(buffer).also { len = it } != -1) {
                                os.write(buffer, 0, len)
                            }
                            os.flush()
                        }
                    } finally {
                        bis?.close()
                        os?.close()
                    }
                } else {
                    // This reaches the subscriber as onError.
                    throw RuntimeException("create file uri field")
                }
            }
            // The source is deleted on every path, including when an existing entry was reused.
            // The returned path is relative, e.g. Pictures/CommunityLive/cat.jpg.
            srcFile.delete()
            // Q+ 无 absolutePath，用相对路径返回
            return "$relativePath${File.separator}$fileName" to uri
        }
    }

    /**
     * 从 URL 取文件名，没有扩展名的追加 .jpg
     */
    private fun getFileName(url: String): String {
        // Only the URL path is used, so a query string is ignored, and an unparseable string
        // throws MalformedURLException, which ends the chain with onError. A path /img/cat.png
        // gives cat.png, /img/cat gives cat.jpg, and a path ending in / gives .jpg.
        val name = URL(url).path
        var fileName = name.substring(name.lastIndexOf("/") + 1)
        if (!fileName.contains(".")) {
            fileName += ".jpg"
        }
        return fileName
    }

    /**
     * 插入 MediaStore 图片
     * @return content:// Uri
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun insertMediaStoreImage(context: Context, path: String, name: String): Uri? {
        val value = ContentValues()
        value.put(MediaStore.Images.Media.DESCRIPTION, name)
        value.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        value.put(MediaStore.Images.Media.TITLE, name)
        value.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.').lowercase()))
        // RELATIVE_PATH puts the new row under Pictures/CommunityLive on shared storage.
        value.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value)
    }

    /**
     * 创建文件（含父目录）
     */
    private fun createFileWithParents(dirPath: String, fileName: String): File {
        val file = File(dirPath, fileName)
        val parent = file.parentFile
        // Only the parent directories are created, and the result of mkdirs is not checked. The
        // file itself appears when copyFile opens it for writing.
        if (!parent!!.exists()) {
            parent.mkdirs()
        }
        return file
    }

    /**
     * 获取基础目录绝对路径
     */
    private fun getBaseDir(context: Context, useCache: Boolean, subDir: String): String {
        // useCache picks externalCacheDir; otherwise getExternalFilesDir is used. Both are
        // app-specific external folders.
        return if (useCache) {
            File(context.externalCacheDir, subDir).absolutePath
        } else {
            File(context.getExternalFilesDir(""), subDir).absolutePath
        }
    }

    /**
     * 获取图片目录：Android Q 以下为绝对路径，Q 及以上为相对路径
     */
    private fun getPicturesDir(): String {
        // Below Q the public Pictures directory is written directly, so an absolute path is
        // needed. On Q and above MediaStore takes a path relative to the volume, i.e.
        // Pictures/CommunityLive.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            File(picturesDir, "CommunityLive").absolutePath
        } else {
            Environment.DIRECTORY_PICTURES + File.separator + "CommunityLive"
        }
    }

    /**
     * 根据文件名查找已存在的 MediaStore 图片（避免重复插入）
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun findImageUriByName(context: Context, relativePath: String, fileName: String): Uri? {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME}=? AND (${MediaStore.MediaColumns.RELATIVE_PATH}=? OR ${MediaStore.MediaColumns.RELATIVE_PATH}=?)"
        // RELATIVE_PATH is matched both with and without a trailing separator, so either stored
        // form counts as a hit.
        val selectionArgs = arrayOf(fileName, relativePath, relativePath + File.separator)

        return context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) null
            else {
                // Only the first matching row is used to build the content uri.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
    }

    /**
     * 根据路径查找已存在的 MediaStore 图片（避免重复插入）
     * 仅 Android Q 以下使用，Q+ 时走 findImageUriByName
     */
    private fun findImageUri(context: Context, path: String): Uri? {
        val projection = arrayOf(MediaStore.Images.Media._ID)
        // Matches on the DATA column, which holds the absolute file path written by saveToGallery
        // below Q.
        val selection = "${MediaStore.Images.Media.DATA}=?"
        val selectionArgs = arrayOf(path)

        return context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) null
            else {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
    }

    // endregion
}
