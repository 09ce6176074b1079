package com.moengage.pushbase.internal.permission

import android.content.Context
import android.os.Bundle
import com.moengage.core.internal.SdkRegistry
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.logger.Logger
import com.moengage.pushbase.internal.PushBaseController
import com.moengage.pushbase.internal.repository.PushRepository
import com.moengage.pushbase.listener.PermissionListener

/** Notify registered listeners asynchronously */
fun notifyListenersAsync(isPermissionGranted: Boolean) {
    // Listeners are read and posted from an executor thread, so the caller returns at once.
    GlobalState.executor().execute {
        notifyListeners(isPermissionGranted)
    }
}

/**
 * Notify all registered listeners through the handler
 * @param isPermissionGranted current permission state
 */
private fun notifyListeners(isPermissionGranted: Boolean) {
    try {
        PushRepository.listeners.forEach { listener ->
            GlobalState.mainHandler().post {
                invokeListener(listener, isPermissionGranted)
            }
        }
    } catch (t: Throwable) {
        Logger.log(1, t) {
            "PushBase_6.6.0_PermissionHandler notifyListeners() : "
        }
    }
}

/**
 * Invoke permission listener callback
 * @param isGranted result of permission request
 */
private fun invokeListener(
    listener: PermissionListener,
    isGranted: Boolean
) {
    listener.onPermissionChanged(isGranted)
}

/** Handle permission denial with default flow */
fun onPermissionDenied(context: Context) {
    try {
        Logger.log {
            "PushBase_6.6.0_PermissionHandler onPermissionDenied() : "
        }
        // Default metadata for this entry point. Callers with their own metadata use
        // onPermissionDeniedWithBundle directly, where the bundle may be null.
        val bundle = Bundle().apply { putString("flow", "self") }
        onPermissionDeniedWithBundle(context, bundle)
    } catch (t: Throwable) {
        Logger.log(1, t) {
            "PushBase_6.6.0_PermissionHandler onPermissionDenied() : "
        }
    }
}

/**
 * Update permission state as denied with additional metadata
 * @param bundle metadata describing permission flow
 */
fun onPermissionDeniedWithBundle(context: Context, bundle: Bundle?) {
    try {
        Logger.log {
            "PushBase_6.6.0_PermissionHandler onPermissionDenied() : "
        }
        // This only schedules the update, so the state may not be stored yet when this returns.
        updatePermissionStateAsync(
            context = context,
            isGranted = false,
            attributeBundle = bundle
        )
    } catch (t: Throwable) {
        Logger.log(1, t) {
            "PushBase_6.6.0_PermissionHandler onPermissionDenied() : "
        }
    }
}

/** Handle permission granted with default flow */
fun onPermissionGranted(context: Context) {
    try {
        Logger.log {
            "PushBase_6.6.0_PermissionHandler onPermissionGranted() : "
        }

        val bundle = Bundle().apply { putString("flow", "self") }

        onPermissionGrantedWithBundle(context, bundle)
    } catch (t: Throwable) {
        Logger.log(1, t) {
            "PushBase_6.6.0_PermissionHandler onPermissionGranted() : "
        }
    }
}

/**
 * Update permission state as granted and refresh push status
 * @param bundle metadata describing permission flow
 */
fun onPermissionGrantedWithBundle(context: Context, bundle: Bundle?) {
    try {
        Logger.log {
            "PushBase_6.6.0_PermissionHandler onPermissionGranted() : "
        }
        updatePermissionStateAsync(
            context = context,
            isGranted = true,
            attributeBundle = bundle
        )
        // Runs on the caller's thread right after submitting. It is not ordered after the
        // scheduled permission update.
        PushBaseController.instance.updateStatus(context)
    } catch (t: Throwable) {
        Logger.log(1, t) {
            "PushBase_6.6.0_PermissionHandler onPermissionGranted() : "
        }
    }
}

/** Update permission state in background thread */
private fun updatePermissionStateAsync(
    context: Context,
    isGranted: Boolean,
    attributeBundle: Bundle?
) {
    // The returned Future is dropped. Failures are logged inside the task instead.
    GlobalState.executor().submit {
        updatePermissionStateAcrossInstances(context, isGranted, attributeBundle)
    }
}

/** Update permission state for all registered SDK instances */
private fun updatePermissionStateAcrossInstances(
    context: Context,
    isGranted: Boolean,
    attributeBundle: Bundle?
) {
    // One try wraps the whole loop, so a failure for one instance skips the instances after it.
    try {
        // Iterate through all registered SDK instances and update permission state
        SdkRegistry.instances.values.forEach { instance ->
            PermissionStateUpdater(instance).updatePermissionState(
                context,
                isGranted,
                "dialog",
                attributeBundle
            )
        }
    } catch (t: Throwable) {
        Logger.log(1, t) {
            "PushBase_6.6.0_PermissionHandler updatePermissionStateAcrossInstances() : "
        }
    }
}
