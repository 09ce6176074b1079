package com.payu.payuanalytics.analytics.manager

import android.content.Context

private var appContext: Context? = null

fun setAppContext(context: Context?) {
    appContext = context
}

/**
 * Initializes or retrieves the application context. If `appContext` is not already set,
 * dynamically retrieves the current application instance using reflection and assigns it to `appContext`.
 *
 * @return The application context.
 * @throws Exception if reflection fails or `currentApplication()` is not available.
 */
fun getAppContext(): Context {
    // The reflection fallback covers the case where no provider has set the context. A successful
    // lookup is cached, so it runs once.
    return appContext ?: resolveCurrentApplication()
}

/**
 * currentApplication is static, hence invoke(null). A null result fails the cast and throws.
 */
private fun resolveCurrentApplication(): Context {
    //if currentApplication is null throw exception
    return (Class.forName("android.app.ActivityThread")
        .getDeclaredMethod("currentApplication")
        .invoke(null) as Context)
        .also { appContext = it }
}
