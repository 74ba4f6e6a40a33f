package com.zentenix.notchscreenview.iapmodels

import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ErrorType

/** A failed billing request: the error kind, the store response code, and its message. */
class BillingResponse(
    val errorType: ErrorType,
    val responseCode: Int,
    val subCode: Int,
    val message: String
)
