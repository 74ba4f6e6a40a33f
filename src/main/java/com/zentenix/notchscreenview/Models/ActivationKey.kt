/*
 * Serializable holder of key user and end date strings, both initially null.
 */
package com.zentenix.notchscreenview.Models

import java.io.Serializable

class ActivationKey : Serializable {
    private var keyUser: String? = null
    private var endDate: String? = null

}
