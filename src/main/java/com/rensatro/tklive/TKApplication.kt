/*
 * Sets up the app once per process, but only where the process name contains the app's package
 * string, so other processes skip all setup. MultiDex is installed in attachBaseContext, which
 * runs before onCreate. onCreate then configures networking, preferences, logging, JSON parsing
 * and pull-to-refresh defaults, and finally starts a timer that repeatedly runs a stat check. The
 * companion also exposes a video cache proxy that is built on first use.
 */
package com.rensatro.tklive

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDex
import com.rensatro.tklive.common.JsonStringTypeAdapterFactory
import com.rensatro.tklive.common.LoadingDialogHelper
import com.rensatro.tklive.http.OkHttpConfigurator
import com.rensatro.tklive.model.StatResp
import com.rensatro.tklive.util.BUtils
import com.rensatro.tklive.util.PrefsHelper
import com.rensatro.tklive.util.UserPrefs
import com.rensatro.tklive.network.NetworkMonitorManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.file.FileNameGenerator
import com.didichuxing.doraemonkit.DoraemonKit
import com.google.gson.GsonBuilder
import com.google.gson.internal.bind.TypeAdapters
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.sdyjjj.yjys.R
import com.landalin.xlib.AppContext
import com.landalin.xlib.gson.GsonTypeAdapters
import com.landalin.xlib.http.ApiClient
import com.landalin.xlib.progress.ProgressManager
import com.danikula.videocache.ProxyCacheUtils
import java.util.Timer
import java.util.TimerTask

class TKApplication : AppContext() {

    /**
     * Function object passed to lazy as the initializer for cacheProxy, so invoke runs once, on
     * first access, and its server is then shared.
     */
    private class CacheProxyFactory : () -> HttpProxyCacheServer {

        class Mp4NameGenerator : FileNameGenerator {
            override fun generate(url: String?): String {
                if (url == null) {
                    return ""
                }

                // Cache key is the URL without its query string
                val end = url.indexOf("?")
                val key = if (end >= 0) url.substring(0, end) else url
                // Every cached file gets the ".mp4" suffix, whatever the URL actually serves.
                return ProxyCacheUtils.computeMD5(key) + ".mp4"
            }
        }

        override fun invoke(): HttpProxyCacheServer {
            val builder = HttpProxyCacheServer.Builder(appContext)
            builder.fileNameGenerator(Mp4NameGenerator())
            // The first factor is a Long, so the product is computed as a Long: 1,073,741,824
            // bytes, or 1 GiB.
            builder.maxCacheSize(1024L * 1024 * 1024)
            return builder.build()
        }

        companion object {
            val instance = CacheProxyFactory()
        }
    }

    /**
     * A single shared instance is handed to BUtils.doCheck on every timer tick.
     */
    private class StatCallback : (StatResp) -> Unit {
        override fun invoke(result: StatResp) {
            onStatResult(result)
        }

        private fun onStatResult(info: StatResp) {
        }

        companion object {
            val instance = StatCallback()
        }
    }

    private class StatTimerTask : TimerTask() {
        override fun run() {
            // java.util.Timer runs this on its own background thread, not the main thread.
            BUtils.doCheck(StatCallback.instance)
        }
    }

    override fun attachBaseContext(ctx: Context?) {
        super.attachBaseContext(ctx)
        // Runs here rather than in onCreate so that classes from secondary dex files can be loaded
        // before onCreate executes.
        MultiDex.install(this)
    }

    /**
     * Scans the running processes linearly. It returns an empty name if the list is null or the
     * pid is not found, so onCreate then skips initialization.
     */
    fun getProcessName(context: Context, pid: Int): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = am.runningAppProcesses ?: return ""
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return ""
    }

    override fun onCreate() {
        super.onCreate()
        val processName = getProcessName(this, Process.myPid())
        // A substring match, so a secondary process named like "com.sdyjjj.yjys:push" also passes
        // and runs the full setup.
        val isAppProcess = processName.contains("com.sdyjjj.yjys", ignoreCase = false)
        if (isAppProcess) {
            NetworkMonitorManager.getInstance().init(this)
            ProgressManager.getInstance().setDisplay(LoadingDialogHelper())
            UserPrefs.init(this)
            AppLogger.setDebug(false)

            DoraemonKit.install(this)
            initApiUrl()
            initUtilCode()
            initGson()
            initSmartRefresh()
            startStatTimer()
        }
    }

    fun startStatTimer() {
        val timer = Timer()
        // The first run is after 10,000 ms, then every 300,000 ms (5 minutes) with fixed delay.
        // Each call creates a new Timer thread, and no reference to it is kept.
        timer.schedule(StatTimerTask(), 10000, 300L * 1000L)
    }

    private fun initUtilCode() {
        val config = LogUtils.getConfig()
        config.setGlobalTag("Tcc")
        config.setLogSwitch(false)
    }

    /**
     * The HTTP configurator is attached before the base URL is chosen.
     */
    private fun initApiUrl() {
        ApiClient.getInstance().setConfig(OkHttpConfigurator())
        if (TextUtils.isEmpty(PrefsHelper.getPref("platform_api", ""))) {
            ApiClient.getInstance().setBaseUrl("https://service.example/platform/api/")
        } else {
            ApiClient.getInstance()
                .setBaseUrl(PrefsHelper.getPref("platform_api", "") + "/")
        }

    }

    private fun initGson() {
        // Nulls are written out and HTML characters are left unescaped. Each newFactory pair
        // covers both the primitive and the boxed class, so int and Integer fields both use the
        // custom adapter. User-registered factories are consulted before Gson's built-in ones.
        val gson = GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(
                    Short::class.java,
                    Short::class.javaObjectType,
                    GsonTypeAdapters.SHORT_ADAPTER
                )
            )
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(
                    Int::class.java,
                    Int::class.javaObjectType,
                    GsonTypeAdapters.INTEGER_ADAPTER
                )
            )
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(
                    Long::class.java,
                    Long::class.javaObjectType,
                    GsonTypeAdapters.LONG_ADAPTER
                )
            )
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(
                    Float::class.java,
                    Float::class.javaObjectType,
                    GsonTypeAdapters.FLOAT_ADAPTER
                )
            )
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(
                    Double::class.java,
                    Double::class.javaObjectType,
                    GsonTypeAdapters.DOUBLE_ADAPTER
                )
            )
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(
                    Boolean::class.java,
                    Boolean::class.javaObjectType,
                    GsonTypeAdapters.BOOLEAN_ADAPTER
                )
            )
            .registerTypeAdapterFactory(
                TypeAdapters.newFactory(String::class.java, GsonTypeAdapters.STRING_ADAPTER)
            )
            .registerTypeAdapterFactory(JsonStringTypeAdapterFactory())
            .create()
        // GsonUtils calls throughout the app use this configured instance instead of their
        // default.
        GsonUtils.setGsonDelegate(gson)
    }

    private fun initSmartRefresh() {
        // These static creators apply to any SmartRefreshLayout created afterwards that lacks its
        // own header or footer, hence setting them during startup.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            createRefreshHeader(context, layout)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout ->
            createRefreshFooter(context, layout)
        }
    }

    private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        // Sets a transparent background with text_black_lesser as the accent color.
        layout.setPrimaryColorsId(android.R.color.transparent, R.color.text_black_lesser)
        return ClassicsHeader(context).apply {
            setEnableLastTime(false)
        }
    }

    private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter =
        ClassicsFooter(context).apply { setDrawableSize(20f) }

    companion object {
        /**
         * The first access builds the proxy server, and every later access returns that same
         * instance.
         */
        val cacheProxy: HttpProxyCacheServer by lazy(CacheProxyFactory.instance)

        /**
         * Re-reads AppContext.getContext() on every access rather than caching it.
         */
        val appContext: Context
            get() = AppContext.getContext()

    }
}
