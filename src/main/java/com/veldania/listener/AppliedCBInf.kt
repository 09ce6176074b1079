/*
 * Callback pair: implementers receive a VolleyResponse on success, or onError with no error
 * details.
 */
package com.veldania.listener

import com.veldania.bean.VolleyResponse

interface AppliedCBInf {

    fun getAppliedCBData(response: VolleyResponse)

    fun onError()
}
