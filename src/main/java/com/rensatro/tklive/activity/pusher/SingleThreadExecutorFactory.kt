/*
 * Each invocation creates a new single-thread executor, for any place that expects a () ->
 * ExecutorService factory.
 */
package com.rensatro.tklive.activity.pusher

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory :() -> ExecutorService{
    override fun invoke(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

}
